/*
 * Pairs a codigoPDV string with a list of ProdutoVO entries, both exposed through getters only.
 */
package selratia.android.Entity;

import java.util.List;

public class PedidoVO {

    public String codigoPDV;
    public List<ProdutoVO> produtos;

    public String getCodigoPDV() {
        return codigoPDV;
    }

    public List<ProdutoVO> getProdutos() {
        return produtos;
    }
}
