/*
 * Callback that opens an open kit for the given Produto.
 */
package selratia.android.interfaces;

import selratia.android.Entity.Produto;

public interface OpenKitAberto {
    void abrirKitAberto(Produto produto);
}
