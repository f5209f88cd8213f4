/*
 * Contract for multi-selection product insertion: signals the end of insertion, supplies the
 * inserted quantity and a per-product discount, and receives the selected item count.
 */
package selratia.android.interfaces;

import selratia.android.Entity.Produto;

public interface IInsertProdutosMultSelecao {

    void fimInsercaoItensMultiSelecao();

    Double getQuantidadeInseridoMultSelecao();

    Double getDescontoInseridoMultSelecaoCalculadoPeloValor(Produto produto);

    void setQuantidadeItensSelecionados(int positions);
}
