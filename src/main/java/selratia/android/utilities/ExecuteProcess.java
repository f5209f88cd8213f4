/*
 * Runs one of three product jobs off the UI thread, chosen by the code passed to the constructor,
 * and reports back on the UI thread. onPreExecute shows a progress dialog or the loading view,
 * doInBackground runs the job and returns either its result or the exception it hit, and
 * onPostExecute hides the indicator and then shows an error alert or hands the result to the
 * listener. vViewLoading and the listener must be set before execute, because both callbacks read
 * them.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * Classe utilizada sempre que houver uma necessidade de executar algum processo pesado em segundo plano
 * e seja necessário informar ao usuario algum status.
 */

public class  ExecuteProcess extends AsyncTask<Object, Object, Object>{

    public int vExecuteProcess = -1;
    /**
     * Read from configuration in the constructor; when true, onPreExecute shows no progress
     * indicator at all.
     */
    public boolean habilitarQtTemporeal = false;
    public Activity oActivity;
    public View vViewLoading;
    public String vMensagem = "Executanto. Aguarde...";
    public OnPostExecuteListener onPostExecuteListener;

    public ExecuteProcess(Activity oActivity, String pMensagem, int pExecuteProcess){

        this.habilitarQtTemporeal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_QT_TEMPOREAL", false);
        this.vExecuteProcess = pExecuteProcess;
        this.vMensagem = pMensagem;
        this.oActivity = oActivity;

    }

    public OnPostExecuteListener getOnPostExecuteListener() {
        return onPostExecuteListener;
    }
    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
    }

    public static interface OnPostExecuteListener {
        void onPostExecute(Object result);
    }

    @Override
    public void onPreExecute(){

        if (vViewLoading == null && !habilitarQtTemporeal)
            App.ProgressDialogShow(this.oActivity, this.vMensagem);
        else
            if ((vViewLoading != null) && !habilitarQtTemporeal)
                this.vViewLoading.setVisibility(View.VISIBLE);

    }

    @Override
    public Object doInBackground(Object... params){

        try {

        // Code 1 applies the packaging and AplicarFatorFrios factors and then recalculates, code 2
        // only recalculates, both taking params as Pedido then Produto and returning the updated
        // Produto; code 3 takes an Integer product code in params[0] and returns its additional
        // data. Any other code returns null.
        switch (vExecuteProcess){

            case 1:{ //EXECUTE_CALCULO_IMPOSTOS:

                Pedido oPedido = (Pedido)params[0];
                Produto oProduto = (Produto)params[1];

                calcularImpostosProduto(oPedido, oProduto);

                return oProduto;

            }

            case 2:{ //EXECUTE_CALCULO_DADOS:

                Pedido oPedido = (Pedido)params[0];
                Produto oProduto = (Produto)params[1];

                // realiza dados do produto
                calcularDadosProduto(oPedido, oProduto);

                return oProduto;
            }

            case 3:{ //CARREGAR_DADOS_ADICIONAIS_PRODUTO:
                Produtos cProdutos = new Produtos();
                DadosAdicionaisProduto oDados;
                // Dispose runs in finally so the Produtos instance is released even when loading
                // throws.
                try {
                    oDados = cProdutos.CarregarDadosAdicionaisProduto((Integer) params[0]);
                } finally {
                    cProdutos.Dispose();
                }

                return oDados;

            }

            default:

                return null;

        }

        } catch (Exception e) {
            // Exceptions are returned rather than thrown so onPostExecute, on the UI thread, can
            // show them; a ClassCastException from wrongly ordered params ends up here too.
            return e;
        }

    }

    @Override
    public void onPostExecute(Object result) {

        if (vViewLoading == null)
            App.ProgressDialogDismiss(this.oActivity);
        else
            this.vViewLoading.setVisibility(View.GONE);

        // The listener is skipped on error, so it receives only results, which are null for an
        // unknown process code.
        if (result instanceof Exception)
            App.showSimpleAlert(this.oActivity, "Erro", ((Exception)result).getMessage());
        else
            if (getOnPostExecuteListener() != null)
                getOnPostExecuteListener().onPostExecute(result);

    }

    /**
     * Order matters: the selected packaging's factor is applied first, then AplicarFatorFrios, and
     * calcularDadosProduto runs only after the Produtos instance used for the factors is disposed.
     */
    public final void calcularImpostosProduto(Pedido oPedido, Produto oProduto) throws BLLGeneralException
    {

        Log.v("PESA_ExecuteProcess", "EXECUTE_CALCULO_IMPOSTOS");

        Produtos cProdutos = new Produtos();

        try {
        Log.v("PESALES_BLL", "Aplicação do fator de embalagem");
        cProdutos.AplicarFatorEmbalagem(oProduto, oProduto.getEmbalagemSelecionada().getFator(), true, true, false);
        Log.v("PESALES_BLL", "Concluido");

        Log.v("PESALES_BLL", "Aplicação do fator frios");
        cProdutos.AplicarFatorFrios(oProduto, oPedido);
        Log.v("PESALES_BLL", "Concluido");

        } finally {
        cProdutos.Dispose();
        }

        // realiza os calculos dos produtos
        calcularDadosProduto(oPedido, oProduto);
    }

    /**
     * Calculates using the order's profit-as-inclusion setting, then sets the product's
     * profitability color from the resulting percentage; the Produtos instance is disposed in
     * finally either way.
     */
    public final void calcularDadosProduto(Pedido oPedido, Produto oProduto) throws BLLGeneralException {

        Log.v("PESA_ExecuteProcess", "EXECUTE_CALCULO_DADOS");

        Produtos cProdutos = new Produtos();

        try {
        Log.v("PESALES_BLL", "Calculando dados do produto...");
        cProdutos.CalcularDadosProduto(oPedido, oProduto, false, oPedido.getConfiguracoes().isCalculaLucroComoInclusao());
        Log.v("PESALES_BLL", "Concluído!");

        oProduto.setCorLucratividade(cProdutos.getCorLucratividade("LUCRATIVIDADE", oProduto.getPercLucratividade()));

        } finally {
        cProdutos.Dispose();
        }
    }

}
