/*
 * Callback that receives the ClientesProdutosFornecedor list produced for positivação.
 */
package selratia.android.interfaces;

import java.util.List;

import selratia.android.Entity.ClientesProdutosFornecedor;

public interface OnListPositivacaoCliProd {
    public void OnResultListPostivacaoCliProd(List<ClientesProdutosFornecedor> list);
}
