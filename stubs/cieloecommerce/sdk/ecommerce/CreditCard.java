// Stand-in for the Cielo e-commerce SDK's CreditCard (cieloecommerce.sdk.ecommerce; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce;

public class CreditCard {

    final String securityCode;
    final String brand;
    String expirationDate;
    String cardNumber;
    String holder;

    CreditCard(String securityCode, String brand) {
        this.securityCode = securityCode;
        this.brand = brand;
    }

    public CreditCard setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public CreditCard setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CreditCard setHolder(String holder) {
        this.holder = holder;
        return this;
    }
}
