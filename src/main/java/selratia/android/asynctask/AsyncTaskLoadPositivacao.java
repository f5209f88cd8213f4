/*
 * Loads the client–product–supplier records matching a filter entity off the UI thread and hands
 * the list to a callback on the UI thread. The filter object is passed unchanged to
 * ListarClientesProdutosFornecedores, and whatever list that returns, null included, goes straight
 * to the listener.
 */
package selratia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import selratia.android.BLL.ClientesProdutosFornecedores;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.interfaces.OnListPositivacaoCliProd;

public class AsyncTaskLoadPositivacao extends AsyncTask<Void, Void, List<ClientesProdutosFornecedor>> {

    Context mContext;
    OnListPositivacaoCliProd onListPositivacaoCliProd;
    ClientesProdutosFornecedor mClientesProdutosFornecedor;


    public AsyncTaskLoadPositivacao(Context mContext, ClientesProdutosFornecedor mClientesProdutosFornecedor, OnListPositivacaoCliProd onListPositivacaoCliProd) {
        this.onListPositivacaoCliProd = onListPositivacaoCliProd;
        this.mContext = mContext;
        this.mClientesProdutosFornecedor = mClientesProdutosFornecedor;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ClientesProdutosFornecedor> doInBackground(Void... params) {
        ClientesProdutosFornecedores clientesProdutosFornecedores = new ClientesProdutosFornecedores();
        List<ClientesProdutosFornecedor> clientesProdutosFornecedors = clientesProdutosFornecedores.ListarClientesProdutosFornecedores(mClientesProdutosFornecedor);
        return clientesProdutosFornecedors;
    }

    @Override
    protected void onPostExecute(List<ClientesProdutosFornecedor> clientesProdutosFornecedors) {
        super.onPostExecute(clientesProdutosFornecedors);
        // The listener must be non-null, since it is invoked unconditionally once the load
        // finishes.
        onListPositivacaoCliProd.OnResultListPostivacaoCliProd(clientesProdutosFornecedors);
    }
}
