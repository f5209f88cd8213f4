/*
 * Shows product departments as a multi-choice list on one tab of the advanced order filter,
 * loading them on a worker thread behind a progress dialog and building the list back on the UI
 * thread. Two radio buttons switch between no department filter, with the list hidden, and
 * filtering by the checked departments. The choice is stored in App.getFiltroProdutos() and under
 * FILTRO_POR_DEPTO in the extras bundle. Each row tap saves that department's filter flag through
 * DepartamentosProduto, and the activity's department block flag then follows whether any rows are
 * checked.
 */
package selratia.android.fragments;

import android.app.Activity;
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
import androidx.fragment.app.ListFragment;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.R;
import selratia.android.activities.ActPedidoFiltroAdv;
import selratia.android.interfaces.ITabConfig;

public class FragPedidoFiltroAdvDepartamento extends ListFragment implements View.OnClickListener, ITabConfig {

    /**
     * Set from the "extras" argument in onStart; the radio handlers write FILTRO_POR_DEPTO into
     * it, so they depend on onStart having run with that argument present.
     */
    public Bundle extras;
    /**
     * Bound in onViewCreated, but this class gives them labels and click listeners only inside
     * LoadUI, once the department list has loaded.
     */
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
        // Read again on every start; getArguments() must hold an "extras" bundle, otherwise extras
        // stays null.
        extras = getArguments().getBundle("extras");

        App.ProgressDialogShow(getActivity(), "Carregando Departamentos. Aguarde...");
        // The department query runs off the UI thread, and its result is passed back through
        // runOnUiThread because adapters and views may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                DepartamentosProduto departamentosProduto = new DepartamentosProduto();
                // The query gets Boolean.FALSE and the current order from App.getPedido(); Dispose
                // follows at once, before any UI work.
                final List<DepartamentoProduto> alDepartamento = departamentosProduto.ListarDepartamentos(Boolean.FALSE, App.getPedido());
                departamentosProduto.Dispose();

                // If the fragment was detached while loading, getActivity() is null and the result
                // is dropped without dismissing the dialog.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        App.ProgressDialogDismiss(activity);
                        LoadUI(alDepartamento);
                    }
                });
            }
        }.start();
    }

    /**
     * Binds the loaded list and restores its state; isAdded() covers a fragment that left its
     * activity between the load and this UI-thread call.
     */
    public final void LoadUI(List<DepartamentoProduto> alDepartamento) {
        if(isAdded() && getListView() != null) {
            // Falls back to the application context when no activity is attached; rows use the
            // platform multiple-choice layout, showing each item's toString().
            setListAdapter(new ArrayAdapter<>((getActivity() != null? getActivity() : App.getAppContext()), android.R.layout.simple_list_item_multiple_choice, alDepartamento));
            ListView listView = getListView();
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            radioButtonTodos.setText("Todos os departamentos");
            radioButtonSelecionados.setText("Somente deptos. selecionados");

            radioButtonTodos.setOnClickListener(this);
            radioButtonSelecionados.setOnClickListener(this);

            // With the department filter already active, each department's stored isFiltro()
            // re-checks its row, so row i matches element i of alDepartamento.
            if (App.getFiltroProdutos().isFiltroPorDeptoAtivo()) {
                radioButtonTodos.setChecked(false);
                radioButtonSelecionados.setChecked(true);
                getListView().setVisibility(View.VISIBLE);
                for (int i = 0; i < alDepartamento.size(); i++) {
                    getListView().setItemChecked(i, alDepartamento.get(i).isFiltro());
                }
            } else {
                radioButtonTodos.setChecked(true);
                radioButtonSelecionados.setChecked(false);
                getListView().setVisibility(View.INVISIBLE);
                // With no department filter the tab is unblocked; in the active branch the block
                // flag is left unchanged until a row or radio button is tapped.
                ActPedidoFiltroAdv.setBlockDep(false);
            }

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The ListView has already toggled the row when onItemClick runs, so this
                    // reads the new state: tapping an unchecked row gives true, and true is saved
                    // for that department's code.
                    boolean flag = getListView().getCheckedItemPositions().get(position);

                    DepartamentosProduto departamentosProduto = new DepartamentosProduto();
                    departamentosProduto.AtualizarFlagFiltro(((DepartamentoProduto) getListAdapter().getItem(position)).getCodigo(), flag);
                    departamentosProduto.Dispose();

                    VerificarBloqueio();
                }
            });
        }
    }

    /**
     * Hides the list without clearing its checks or the stored per-department flags.
     */
    public final void radioButtonTodos_onClick(View v) {
        getListView().setVisibility(View.INVISIBLE);
        App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
        ActPedidoFiltroAdv.setBlockDep(false);
        extras.putBoolean("FILTRO_POR_DEPTO", false);
    }

    /**
     * Re-evaluates the block at once, so switching to selected mode with no rows checked sets the
     * block.
     */
    public final void radioButtonSelecionados_onClick(View v) {
        getListView().setVisibility(View.VISIBLE);
        App.getFiltroProdutos().setFiltroPorDeptoAtivo(true);
        VerificarBloqueio();
        extras.putBoolean("FILTRO_POR_DEPTO", true);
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
     * Sets the department block on ActPedidoFiltroAdv to true when the list reports no checked
     * item ids, and to false when it reports any.
     */
    public final void VerificarBloqueio() {
        if (getListView().getCheckItemIds().length > 0) {
            ActPedidoFiltroAdv.setBlockDep(false);
        } else {
            ActPedidoFiltroAdv.setBlockDep(true);
        }
    }

    @Override
    public String getTabName() {
        return "Departamento";
    }
}
