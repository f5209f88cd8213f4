package selratia.android.Entity;

/**
 * Header of a supplier group in the order's product table: how many of the supplier's products are
 * in the pre-order (ideal) mix and how many of those the client has bought, then the same for all
 * of the supplier's products (SKUs).
 */
public class CabecalhoAgrupamentoFornecedor {

    private int ideal;
    private int idealPositivado;
    private int totalSku;
    private int totalSkuPositivado;

    public CabecalhoAgrupamentoFornecedor(int ideal, int idealPositivado, int totalSku, int totalSkuPositivado) {
        this.ideal = ideal;
        this.idealPositivado = idealPositivado;
        this.totalSku = totalSku;
        this.totalSkuPositivado = totalSkuPositivado;
    }

    public int getIdeal() {
        return ideal;
    }

    public int getIdealPositivado() {
        return idealPositivado;
    }

    public int getTotalSku() {
        return totalSku;
    }

    public int getTotalSkuPositivado() {
        return totalSkuPositivado;
    }
}
