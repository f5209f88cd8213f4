// Stand-in for the Cielo e-commerce SDK's CieloRequestException (cieloecommerce.sdk.ecommerce.request; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce.request;

/** Cielo refused a request. */
public class CieloRequestException extends Exception {

    private final CieloError error;

    public CieloRequestException(CieloError error) {
        super(error.getCode() + " " + error.getMessage());
        this.error = error;
    }

    public CieloError getError() {
        return error;
    }
}
