// Stand-in for the Cielo e-commerce SDK's UpdateSaleResponse (cieloecommerce.sdk.ecommerce.request; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce.request;

public class UpdateSaleResponse {

    private final Integer status;
    private final String returnCode;
    private final String returnMessage;

    public UpdateSaleResponse(Integer status, String returnCode, String returnMessage) {
        this.status = status;
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }

    public Integer getStatus() {
        return status;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
