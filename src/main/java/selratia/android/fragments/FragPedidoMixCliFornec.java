/*
 * Lets the user pick a supplier in a spinner, then loads the current client's product mix for that
 * supplier through Clientes.CarregarMixMinimo and lists App.getCliente().getListaProdutosMix().
 * Each new selection cancels a pending or running search and starts a PesquisarMix task on a
 * single-thread executor. The task shows a progress dialog, fills the adapter and updates the
 * product count label. It shares asyncTask with the fragment so a superseded task does not close
 * the newer task's dialog.
 */
package selratia.android.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import norvavan.android.Widgets.AdapterView.OnItemSelectedListenerWrapper;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.adapters.AdapterFragPedidoMixCliFornecProduto;
import selratia.android.interfaces.ITabConfig;

@SuppressWarnings({"unchecked", "unused", "deprecation"})
public class FragPedidoMixCliFornec extends ListFragment implements ITabConfig {

    public Spinner spinnerFornec;
    public TextView textViewTotalPesquisaProdutos;
    // Initial list given to the adapter in onStart; later results are loaded through
    // adapterProduto.cleanAndAddAll.
    public List<Produto> alProduto = new ArrayList<>();
    // Most recently started search; onCancelled compares against it to tell a superseded task from
    // the current one.
    public PesquisarMix asyncTask;
    public AdapterFragPedidoMixCliFornecProduto adapterProduto;
    // Static, so every instance of this fragment queues its searches on the same single thread.
    private static final Executor EXECUTOR_MIX = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mix_minimo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerFornec = view.findViewById(R.id.spinnerFornec);
        textViewTotalPesquisaProdutos = view.findViewById(R.id.textViewTotalPesquisaProdutos);
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);

        // The supplier list is queried synchronously on the UI thread before the selection
        // listener is attached.
        carregarFiltroFornecedor();

        //Faz o load do adapter
        setListAdapter(adapterProduto = new AdapterFragPedidoMixCliFornecProduto(getActivity(), R.layout.adapter_pedido_tabela, alProduto));

        spinnerFornec.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(Boolean.TRUE, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A cancelled AsyncTask never gets onPostExecute, so cancelling here means only
                // the newest selection fills the list.
                if (asyncTask != null) {
                    if (asyncTask.getStatus() == AsyncTask.Status.RUNNING || asyncTask.getStatus() == AsyncTask.Status.PENDING) {
                        asyncTask.cancel(true);
                    }
                }

                // No selected row gives INVALID_ROW_ID, and then no search is started.
                if (id != AdapterView.INVALID_ROW_ID) {
                    asyncTask = new PesquisarMix();
                    // A dedicated single-thread executor lets the search start without waiting
                    // behind the app's other AsyncTasks, and keeps searches from running in parallel.
                    asyncTask.executeOnExecutor(EXECUTOR_MIX);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the count label from the adapter's current items, but only when both the label
        // and the adapter are set.
        if(textViewTotalPesquisaProdutos != null && adapterProduto != null)
            textViewTotalPesquisaProdutos.setText(String.valueOf(adapterProduto.getItens().size()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the search; for the current task, onCancelled then dismisses
        // the dialog.
        if (asyncTask != null)
            asyncTask.cancel(true);
    }

    public final void carregarFiltroFornecedor() {
        Fornecedores fornecedores = new Fornecedores();
        // Runs on the calling thread; Boolean.FALSE matches the query used by the supplier filter
        // tab.
        ArrayAdapter<Fornecedor> forneAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, fornecedores.ListarFornecedores(Boolean.FALSE));
        forneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFornec.setPrompt("Selecione um Fornecedor");
        spinnerFornec.setAdapter(forneAdapter);
        fornecedores.Dispose();
    }

    public class PesquisarMix extends AsyncTask<Object, Object, Object> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // executeOnExecutor calls this on the UI thread before queuing the task, so a new
            // search shows its dialog at once.
            App.ProgressDialogShow(getActivity(), "Pesquisando produtos. Aguarde...");
        }

        @Override
        public Object doInBackground(Object... params) {
            // The spinner is read on the worker thread when the task actually starts, so a queued
            // task uses the supplier selected at that moment.
            Fornecedor forn = (Fornecedor) spinnerFornec.getSelectedItem();
            Clientes clientes = new Clientes();
            // Nothing is returned; onPostExecute reads the results back from App.getCliente().
            clientes.CarregarMixMinimo(App.getCliente(), forn.getCodigo());
            clientes.Dispose();
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // A replaced task is cancelled after its successor has already shown a dialog; this
            // check stops it from dismissing that dialog. For example, cancelling supplier A's
            // search when B is picked leaves B's dialog showing.
            if (asyncTask == this)
                App.ProgressDialogDismiss(getActivity());
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Replaces the adapter contents with the client's loaded mix.
            adapterProduto.cleanAndAddAll(App.getCliente().getListaProdutosMix());
            App.ProgressDialogDismiss(getActivity());
            App.HideSoftKeyboard(spinnerFornec);
            //passar o list view para o topo
            if(getListView() != null)
                getListView().setSelection(0);

            // update o label para mostrar o número de produtos pesquisados
            textViewTotalPesquisaProdutos.setText(String.valueOf(adapterProduto.getItens().size()));
        }
    }

    @Override
    public String getTabName() {
        return "Mix Fornec.";
    }
}
