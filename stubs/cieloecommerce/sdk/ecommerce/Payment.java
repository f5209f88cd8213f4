// Stand-in for the Cielo e-commerce SDK's Payment (cieloecommerce.sdk.ecommerce; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce;

/** A card payment and, once sent, Cielo's answer to it. */
public class Payment {

    /** The status of a cancelled payment. */
    static final int CANCELLED = 10;

    final Integer amount;
    Integer installments;
    CreditCard creditCard;
    String paymentId;
    String returnCode;
    String returnMessage;
    String proofOfSale;
    String authorizationCode;
    Integer status;

    Payment(Integer amount) {
        this.amount = amount;
    }

    public Payment setInstallments(Integer installments) {
        this.installments = installments;
        return this;
    }

    public CreditCard creditCard(String securityCode, String brand) {
        creditCard = new CreditCard(securityCode, brand);
        return creditCard;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public String getProofOfSale() {
        return proofOfSale;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Integer getStatus() {
        return status;
    }
}
