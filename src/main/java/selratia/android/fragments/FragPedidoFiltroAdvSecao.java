/*
 * Shows product sections as a multi-choice list on one tab of the advanced order filter. Which
 * sections are loaded depends on the FILTRO_POR_DEPTO value read from the "extras" argument at
 * each start, the same key the department tab writes. Loading runs on a worker thread behind a
 * progress dialog, and the list is bound on the UI thread. Radio buttons switch between no section
 * filter and filtering by checked sections, stored through App.getFiltroProdutos(). Row taps save
 * each section's flag through SecoesProduto and update the activity's section block flag.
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
import selratia.android.BLL.SecoesProduto;
import selratia.android.Entity.SecaoProduto;
import selratia.android.R;
import selratia.android.activities.ActPedidoFiltroAdv;
import selratia.android.interfaces.ITabConfig;

public class FragPedidoFiltroAdvSecao extends ListFragment implements View.OnClickListener, ITabConfig {

    /**
     * Starts true but is overwritten in every onStart; getBoolean returns false for an absent key,
     * so a missing entry selects the plain section query.
     */
    public boolean FILTRO_POR_DEPTO = true;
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
        // Requires an "extras" bundle in the arguments before the fragment starts.
        FILTRO_POR_DEPTO = getArguments().getBundle("extras").getBoolean("FILTRO_POR_DEPTO");

        App.ProgressDialogShow(getActivity(), "Carregando Seções. Aguarde...");
        new Thread() {
            @Override
            public void run() {
                SecoesProduto secoesProduto = new SecoesProduto();
                // When FILTRO_POR_DEPTO is true, ListarSecoesDeptosFiltros is queried; when it is
                // false, ListarSecoes is used. Both get Boolean.FALSE.
                final List<SecaoProduto> alSecao = (!FILTRO_POR_DEPTO ? secoesProduto.ListarSecoes(Boolean.FALSE) : secoesProduto.ListarSecoesDeptosFiltros(Boolean.FALSE));
                secoesProduto.Dispose();

                // A detached fragment has no activity, so the loaded sections are dropped and the
                // dialog is left showing.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        App.ProgressDialogDismiss(activity);
                        LoadUI(alSecao);
                    }
                });
            }
        }.start();
    }

    /**
     * isAdded() guards against a fragment that was removed while the sections were loading.
     */
    public final void LoadUI(List<SecaoProduto> alSecao) {
        if(isAdded() && getListView() != null) {
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, alSecao));
            ListView listView = getListView();
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            radioButtonTodos.setText("Todos as Seções");
            radioButtonSelecionados.setText("Somente seções selecionadas");

            radioButtonTodos.setOnClickListener(this);
            radioButtonSelecionados.setOnClickListener(this);

            // With the section filter active, each section's stored isFiltro() re-checks row i to
            // match element i of alSecao.
            if (App.getFiltroProdutos().isFiltroPorSecaoAtivo()) {
                radioButtonTodos.setChecked(false);
                radioButtonSelecionados.setChecked(true);
                getListView().setVisibility(View.VISIBLE);
                for (int i = 0; i < alSecao.size(); i++) {
                    getListView().setItemChecked(i, alSecao.get(i).isFiltro());
                }
            } else {
                radioButtonTodos.setChecked(true);
                radioButtonSelecionados.setChecked(false);
                getListView().setVisibility(View.INVISIBLE);
                // With no section filter the tab is unblocked; in the active branch the flag stays
                // unchanged until the user taps something.
                ActPedidoFiltroAdv.setBlockSec(false);
            }

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The ListView toggles the row before this listener runs, so the value read
                    // and saved is the row's new state.
                    boolean flag = getListView().getCheckedItemPositions().get(position);

                    SecoesProduto secoesProduto = new SecoesProduto();
                    secoesProduto.AtualizarFlagFiltro(((SecaoProduto) getListAdapter().getItem(position)).getCodigo(), flag);
                    secoesProduto.Dispose();

                    VerificarBloqueio();
                }
            });
        }
    }

    /**
     * Hides the list, keeping its checks and the stored section flags.
     */
    public final void radioButtonTodos_onClick(View v) {
        getListView().setVisibility(View.INVISIBLE);
        App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
        ActPedidoFiltroAdv.setBlockSec(false);
    }

    /**
     * Checks the block straight away, so selected mode with no rows checked sets the section
     * block.
     */
    public final void radioButtonSelecionados_onClick(View v) {
        getListView().setVisibility(View.VISIBLE);
        App.getFiltroProdutos().setFiltroPorSecaoAtivo(true);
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
     * Sets the section block on ActPedidoFiltroAdv to true when the list reports no checked item
     * ids, and to false when it reports any.
     */
    public final void VerificarBloqueio() {
        if (getListView().getCheckItemIds().length > 0) {
            ActPedidoFiltroAdv.setBlockSec(false);
        } else {
            ActPedidoFiltroAdv.setBlockSec(true);
        }
    }

    @Override
    public String getTabName() {
        return "Seção";
    }
}
