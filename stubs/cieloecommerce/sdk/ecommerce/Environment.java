// Stand-in for the Cielo e-commerce SDK's Environment (cieloecommerce.sdk.ecommerce; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce;

public enum Environment {
    SANDBOX,
    PRODUCTION
}
