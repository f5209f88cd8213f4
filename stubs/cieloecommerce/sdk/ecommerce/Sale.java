// Stand-in for the Cielo e-commerce SDK's Sale (cieloecommerce.sdk.ecommerce; a payment service, not rebuilt).
package cieloecommerce.sdk.ecommerce;

/** An order to be paid: its customer and its payment. */
public class Sale {

    final String merchantOrderId;
    String customer;
    Payment payment;

    public Sale(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void customer(String name) {
        customer = name;
    }

    /** Starts the payment of the amount in cents. */
    public Payment payment(Integer amount) {
        payment = new Payment(amount);
        return payment;
    }

    public Payment getPayment() {
        return payment;
    }
}
