/*
 * Runnable task that is given a product list and a flag for showing a toast about products without
 * packaging before it runs.
 */
package selratia.android.interfaces;

import java.util.List;

import selratia.android.Entity.Produto;

public interface IPesquisaProdutosResult extends Runnable {
    void setMostrarToastProdutoSemEmbalagem(boolean mostrarToastProdutoSemEmbalagem);

    void setProdutos(List<Produto> produtos);
}
