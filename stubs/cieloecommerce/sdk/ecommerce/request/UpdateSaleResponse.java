// Stand-in for the Cielo e-commerce SDK's UpdateSaleResponse (cieloecommerce.sdk.ecommerce.request; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce.request;

public class UpdateSaleResponse {

    private final String returnCode;
    private final String returnMessage;

    public UpdateSaleResponse(String returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
