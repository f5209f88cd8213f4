/*
 * Shows suppliers as a multi-choice list on one tab of the advanced order filter, loaded on a
 * worker thread behind a progress dialog and bound on the UI thread. Radio buttons switch between
 * no supplier filter, with the list hidden, and filtering by the checked suppliers, stored through
 * App.getFiltroProdutos(). Each row tap saves that supplier's filter flag through Fornecedores,
 * and the activity's supplier block flag then follows whether any rows are checked.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.Fornecedor;
import selratia.android.R;
import selratia.android.activities.ActPedidoFiltroAdv;
import selratia.android.interfaces.ITabConfig;

public class FragPedidoFiltroAdvFornecedor extends ListFragment implements View.OnClickListener, ITabConfig {

    public RadioButton radioButtonTodos, radioButtonSelecionados;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pedido_filtro_adv_aba, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioButtonTodos = view.findViewById(R.id.radioButtonTodos);
        radioButtonSelecionados = view.findViewById(R.id.radioButtonSelecionados);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity is captured on the UI thread before loading starts and reused from the
        // worker thread for both runOnUiThread and dismissing the dialog.
        final FragmentActivity activity = getActivity();
        App.ProgressDialogShow(activity, "Carregando Fornecedores. Aguarde...");
        new Thread() {
            @Override
            public void run() {
                Fornecedores fornecedores = new Fornecedores();
                // Boolean.FALSE is the only query argument here; unlike the department tab, no
                // order is passed.
                final List<Fornecedor> alFornecedor = fornecedores.ListarFornecedores(Boolean.FALSE);
                fornecedores.Dispose();

                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        App.ProgressDialogDismiss(activity);
                        LoadUI(alFornecedor);
                    }
                });
            }
        }.start();
    }

    public final void LoadUI(List<Fornecedor> alFornecedor) {
        // isAdded() covers a fragment that left its activity between starting the load and this
        // UI-thread call.
        if(isAdded() && getListView() != null) {
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, alFornecedor));
            ListView listView = getListView();
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            radioButtonTodos.setText("Todos os fornecedores");
            radioButtonSelecionados.setText("Somente fornecedores selecionados");

            radioButtonTodos.setOnClickListener(this);
            radioButtonSelecionados.setOnClickListener(this);

            // When the supplier filter is already active, each supplier's stored isFiltro()
            // re-checks its row, so row i matches element i of alFornecedor.
            if (App.getFiltroProdutos().isFiltroPorFornecedorAtivo()) {
                radioButtonTodos.setChecked(false);
                radioButtonSelecionados.setChecked(true);
                getListView().setVisibility(View.VISIBLE);
                for (int i = 0; i < alFornecedor.size(); i++) {
                    getListView().setItemChecked(i, alFornecedor.get(i).isFiltro());
                }
            } else {
                radioButtonTodos.setChecked(true);
                radioButtonSelecionados.setChecked(false);
                getListView().setVisibility(View.INVISIBLE);
                // Without a supplier filter the tab is unblocked; in the active branch the block
                // flag stays as it was until a row or radio button is tapped.
                ActPedidoFiltroAdv.setBlockFor(false);
            }

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row state is already toggled when this runs, so an unchecked row tapped once
                    // reads true and true is saved for that supplier's code.
                    boolean flag = getListView().getCheckedItemPositions().get(position);

                    Fornecedores fornecedores = new Fornecedores();
                    fornecedores.AtualizarFlagFiltro(((Fornecedor) getListAdapter().getItem(position)).getCodigo(), flag);
                    fornecedores.Dispose();

                    VerificarBloqueio();
                }
            });
        }
    }

    /**
     * Hides the list but leaves its checks and the stored flags as they are.
     */
    public final void radioButtonTodos_onClick(@NonNull View v) {
        getListView().setVisibility(View.INVISIBLE);
        App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
        ActPedidoFiltroAdv.setBlockFor(false);
    }

    /**
     * Checks the block at once, so choosing selected mode with nothing checked sets the block.
     */
    public final void radioButtonSelecionados_onClick(@NonNull View v) {
        getListView().setVisibility(View.VISIBLE);
        App.getFiltroProdutos().setFiltroPorFornecedorAtivo(true);
        VerificarBloqueio();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioButtonTodos:
                radioButtonTodos_onClick(v);
                break;
            case R.id.radioButtonSelecionados:
                radioButtonSelecionados_onClick(v);
                break;
        }
    }

    /**
     * Sets the supplier block on ActPedidoFiltroAdv to true when the list reports no checked item
     * ids, and to false when it reports any.
     */
    public final void VerificarBloqueio() {
        if (getListView().getCheckItemIds().length > 0) {
            ActPedidoFiltroAdv.setBlockFor(false);
        } else {
            ActPedidoFiltroAdv.setBlockFor(true);
        }
    }

    @Override
    public String getTabName() {
        return "Fornecedor";
    }
}
