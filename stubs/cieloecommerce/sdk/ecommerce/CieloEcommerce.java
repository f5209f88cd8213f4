// Stand-in for the Cielo e-commerce SDK's CieloEcommerce (cieloecommerce.sdk.ecommerce): a payment service,
// not rebuilt. No payment is made here: every sale is declined, unless a test's own call to
// setApprovalForTests(true) lets sales be authorised. Sales are kept in memory so that they can be queried and
// cancelled.
package cieloecommerce.sdk.ecommerce;

import cieloecommerce.sdk.Merchant;
import cieloecommerce.sdk.ecommerce.request.CieloError;
import cieloecommerce.sdk.ecommerce.request.CieloRequestException;
import cieloecommerce.sdk.ecommerce.request.UpdateSaleResponse;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class CieloEcommerce {

    private static final Map<String, Sale> SALES = new ConcurrentHashMap<>();
    private static volatile boolean approval;

    final Merchant merchant;
    final Environment environment;

    public CieloEcommerce(Merchant merchant, Environment environment) {
        this.merchant = merchant;
        this.environment = environment;
    }

    /** For tests only: whether sales sent from now on are authorised (false, declined, by default). */
    public static void setApprovalForTests(boolean approve) {
        approval = approve;
    }

    public Sale createSale(Sale sale) throws ExecutionException, InterruptedException, CieloRequestException {
        Payment payment = sale.getPayment();
        if (payment == null || payment.creditCard == null) throw new CieloRequestException(new CieloError(126, "Payment with credit card is required"));
        payment.paymentId = UUID.randomUUID().toString();
        if (approval) {
            payment.returnCode = "00";
            payment.returnMessage = "Transacao autorizada";
            payment.status = 1;
            payment.proofOfSale = payment.paymentId.substring(0, 6);
            payment.authorizationCode = payment.paymentId.substring(30);
        } else {
            payment.returnCode = "NP";
            payment.returnMessage = "Pagamento nao realizado: nenhum servico de pagamento neste ambiente";
            payment.status = 3;
        }
        SALES.put(payment.paymentId, sale);
        return sale;
    }

    public Sale querySale(String paymentId) throws ExecutionException, InterruptedException, CieloRequestException {
        return find(paymentId);
    }

    /** Cancels an authorised payment. */
    public UpdateSaleResponse cancelSale(String paymentId, Integer amount) throws ExecutionException, InterruptedException, CieloRequestException {
        Payment payment = find(paymentId).getPayment();
        if (payment.status != 1) throw new CieloRequestException(new CieloError(309, "Payment was not authorised, so it cannot be cancelled"));
        payment.status = Payment.CANCELLED;
        return new UpdateSaleResponse(payment.status, "9", "Operation Successful");
    }

    private static Sale find(String paymentId) throws CieloRequestException {
        Sale sale = paymentId == null ? null : SALES.get(paymentId);
        if (sale == null) throw new CieloRequestException(new CieloError(308, "Payment not found"));
        return sale;
    }
}
