/*
 * Callback that receives the collected Produto list when stock collection finishes.
 */
package selratia.android.interfaces;

import java.util.List;

import selratia.android.Entity.Produto;

public interface FinalizarColetaEstoque {
    void finalizar(List<Produto> listProduto);
}
