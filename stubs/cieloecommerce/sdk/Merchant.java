// Stand-in for the Cielo e-commerce SDK's Merchant (cieloecommerce.sdk; a payment service, not rebuilt).
package cieloecommerce.sdk;

/** The merchant's credentials at Cielo. */
public class Merchant {

    final String id;
    final String key;

    public Merchant(String id, String key) {
        this.id = id;
        this.key = key;
    }
}
