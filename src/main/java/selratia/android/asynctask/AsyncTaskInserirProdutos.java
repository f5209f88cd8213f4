/*
 * Adds a set of products to an order in the background while an indeterminate progress dialog
 * relays messages from the Pedidos business layer. doInBackground registers a listener that turns
 * each PrePedido event into a progress message, fills the insertion flags and lets Pedidos add the
 * products. Pedidos returns the rejected products, keyed like the input array, each with a reason.
 * onPostExecute either lists those rejections in a dialog or, when a campaign dialog was supplied,
 * validates the combo campaign and recomputes the order totals before closing that dialog. Any
 * exception cancels the task, so onCancelled shows a generic error instead. The optional
 * multi-selection and Bluetooth listeners must be set before execute, because doInBackground reads
 * them to build the flags.
 */
package selratia.android.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;

import java.util.HashMap;

import selratia.android.App;
import selratia.android.BLL.Events.PrePedidoEvent;
import selratia.android.BLL.Events.PrePedidoEventListener;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.interfaces.IInsertProdutosMultSelecao;

public class AsyncTaskInserirProdutos extends AsyncTask<Object, String, LongSparseArray<String>> {

    private Context mContexto;
    /**
     * Products to add, keyed the same way as the rejection array so the adapter can find each
     * rejected product; it must hold at least one entry.
     */
    private LongSparseArray<Produto> mProdutosParaAdicao;
    private Dialog mDialogCampanha;
    private ProgressDialog mProgressDialog;
    private IInsertProdutosMultSelecao mIInsertProdutosMultSelecao;
    private HashMap<String, Boolean> mParametros;
    private Pedido mPedido;
    private PrePedidoEventListener mListenerPrePedido;
    /**
     * Combo campaign code taken from the first product, 0 when it has none; onPostExecute reads it
     * back to validate the combo.
     */
    private int mCodTerceiroCombo;
    /**
     * Set only by the catch in doInBackground; onCancelled shows the error dialog only when this
     * is non-null, so a cancel from outside stays silent.
     */
    private Exception mErro;
    ActPedido.PrePedidoBluetoothListener mListenerBluetooth;

    public AsyncTaskInserirProdutos(final Context contexto, final Pedido pedido,
                                    final LongSparseArray<Produto> produtosParaAdicao, final Dialog dialogCampanha,
                                    final HashMap<String, Boolean> parametros) {
        mPedido = pedido;
        mContexto = contexto;
        mProdutosParaAdicao = produtosParaAdicao;
        mDialogCampanha = dialogCampanha;
        mParametros = parametros;
    }


    public void setIInsertProdutosMultSelecao(IInsertProdutosMultSelecao iInsertProdutosMultSelecao) {
        mIInsertProdutosMultSelecao = iInsertProdutosMultSelecao;
    }

    public void setPrePedidoBluetoothListener(ActPedido.PrePedidoBluetoothListener actPedido) {
        mListenerBluetooth = actPedido;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContexto);

        mProgressDialog.setMessage("Iniciando adição.\r\nAguarde...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    @Override
    protected LongSparseArray<String> doInBackground(Object... params) {
        LongSparseArray<String> produtosNaoInseridos = null;
        Pedidos oPedidos = null;

        try {
            // Kept in a field so the finally block can unregister this same instance from Pedidos.
            mListenerPrePedido = new PrePedidoEventListener() {
                @Override
                public void PrePedidoOccurred(PrePedidoEvent event) {
                    publishProgress("Aguarde...", event.getMensagem());
                }
            };

            publishProgress("Adicionando Itens", "Aguarde");

            oPedidos = new Pedidos();
            oPedidos.addPrePedidoChangedListener(mListenerPrePedido);


            // Only the first product is inspected for a continuous combo; an empty array throws
            // here and ends in the error path.
            if (mProdutosParaAdicao.valueAt(0).getPoliticasComerciais().getComboContinuo() != null) {
                mCodTerceiroCombo = mProdutosParaAdicao.valueAt(0).getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo();
            }

            // Caller parameters are optional. A null map is replaced so the three flags below can
            // always be added; when a map is given, the flags are written into the caller's own
            // map.
            if (mParametros == null) {
                mParametros = new HashMap<>();
            }

            // Tells Pedidos how the insertion started: true when a multi-selection interface or a
            // Bluetooth listener was set. Quantities are always kept.
            mParametros.put("INSERIR_VIA_MULTSELECAO", mIInsertProdutosMultSelecao != null);
            mParametros.put("ATIVAR_LISTENER_PRODUTOS", mListenerBluetooth != null);
            mParametros.put("MANTER_QUANTIDADE", true);

            // Returns the rejected products with their reasons; an empty array means every product
            // went in.
            produtosNaoInseridos = oPedidos.adicionarSparseArrayProdutos(mPedido, mProdutosParaAdicao, mParametros);

            oPedidos.Dispose();

            if (mCodTerceiroCombo > 0) {
                publishProgress("Validando inclusão do Combo de Campanhas", "Aguarde");
            }

        } catch (Exception e) {
            // On any failure the task is cancelled, so onCancelled runs instead of onPostExecute
            // and reports the error to the listener and the user.
            mErro = e;
            cancel(false);
            if (mProgressDialog != null) mProgressDialog.dismiss();
            return null;
        } finally {
            // Unregisters the relay listener whether adding succeeded or threw, so no further
            // events reach this task.
            if (oPedidos != null) {
                oPedidos.removePrePedidoListener(mListenerPrePedido);
                oPedidos.Dispose();
            }
        }

        return produtosNaoInseridos;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Every publishProgress call in this class passes exactly two strings, a heading and a
        // detail, and this format needs both.
        mProgressDialog.setMessage(String.format("%s\r %n %s...", values[0], values[1]));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask's onCancelled(result) calls this overload by default, so it also runs during
        // the overload below.
        doProgressDialogFinalization();
    }

    @Override
    protected void onCancelled(LongSparseArray<String> nonInserted) {
        super.onCancelled(nonInserted);
        doProgressDialogFinalization();
        if (mErro != null) {
            if (mListenerBluetooth != null) mListenerBluetooth.erro();
            new AlertDialog.Builder(mContexto)
                    .setMessage("Não foi possível adicionar os produtos.")
                    .setPositiveButton("Ok", null)
                    .show();
        }
    }

    @Override
    protected void onPostExecute(LongSparseArray<String> naoInseridos) {

        // Any rejection shows the list dialog and reports an error to the Bluetooth listener, even
        // when other products were inserted.
        if (naoInseridos != null && naoInseridos.size() > 0) {
            if (mListenerBluetooth != null) mListenerBluetooth.erro();
            doProgressDialogFinalization();
            buildDialogProdutosNaoInseridos(naoInseridos);
        } else {
            if (mDialogCampanha != null) {

                // Combo validation and total recalculation run only when a campaign dialog was
                // passed in, and they act on the order held by App rather than on mPedido.
                Pedidos oPedidos = new Pedidos();
                oPedidos.validarTerceiroCombo(mCodTerceiroCombo);
                oPedidos.calcularTotalizadoresPedido(App.getPedido());

                doProgressDialogFinalization();
                mDialogCampanha.dismiss();
            } else {
                doProgressDialogFinalization();
            }
            if (mListenerBluetooth != null) mListenerBluetooth.sucesso();
        }

        // Clears the budget-import flag after every completed insertion, whatever was rejected.
        if (App.getPedido().isImportandoOrcamento()) {
            App.getPedido().setImportandoOrcamento(false);
        }

        executarListenersEInterface(naoInseridos);
    }

    private void doProgressDialogFinalization() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field makes repeated calls harmless; the cancel path reaches this twice.
            mProgressDialog = null;
        }
    }

    private void executarListenersEInterface(LongSparseArray<String> naoInseridos) {
        //verificar se deve ser chamadoa interface que finaliza a Thread Inserir Produtos
        if (mProdutosParaAdicao.size() != naoInseridos.size()) {
            if (mIInsertProdutosMultSelecao != null) mIInsertProdutosMultSelecao.fimInsercaoItensMultiSelecao();
        }

    }

    private void buildDialogProdutosNaoInseridos(LongSparseArray<String> naoInseridos) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContexto);
        adb.setTitle("Produtos que não passaram na validação");
        // No click listener is given and the adapter disables every row, so the list is read-only.
        adb.setAdapter(new AdapterNaoInseridos(naoInseridos), null);
        adb.setCancelable(true);
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * Adaptador utilizado para montar o dialog que lista os produtos que não foram inseridos e o motivo.
     */
    public class AdapterNaoInseridos implements ListAdapter {

        /**
         * Rejection reasons keyed like mProdutosParaAdicao; the adapter never changes them and
         * ignores observers.
         */
        LongSparseArray<String> itens;

        public AdapterNaoInseridos(LongSparseArray<String> naoInseridos) {
            itens = naoInseridos;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so taps on rows do nothing.
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public Object getItem(int position) {
            return itens.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The key also serves as the product lookup key in getView.
            return itens.keyAt(position);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) mContexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.pre_pedido_nao_inseridos_row, parent, false);
            }

            TextView txtCodProduto = (TextView) convertView.findViewById(R.id.data_txt);
            TextView txtDescProduto = (TextView) convertView.findViewById(R.id.pedprazomed_txt);
            TextView txtRazao = (TextView) convertView.findViewById(R.id.sprod_txt);

            // Looks up the rejected key among the products being added. When no product matches,
            // the key and the reason are shown together in the reason view, and the other two
            // views are left untouched.
            Produto produto = mProdutosParaAdicao.get(getItemId(position));

            if (produto != null) {
                txtDescProduto.setText(produto.getDescricao());
                txtRazao.setText((String) getItem(position));
                txtCodProduto.setText(String.valueOf(produto.getCodigo()));
            } else {
                txtRazao.setText(String.valueOf(itens.keyAt(position)).concat("\r" + itens.valueAt(position))); //FIXME Verificar se deve concatenar na tela ou fixar na tabela
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even with zero rows; the dialog is built only when at least one
            // rejection exists.
            return false;
        }
    }
}
