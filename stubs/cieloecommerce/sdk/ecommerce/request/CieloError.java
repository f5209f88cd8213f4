// Stand-in for the Cielo e-commerce SDK's CieloError (cieloecommerce.sdk.ecommerce.request; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce.request;

public class CieloError {

    private final Integer code;
    private final String message;

    public CieloError(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
