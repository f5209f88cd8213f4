/*
 * Lets the user pick the broker price table (a region) for the current order and shows its table
 * number, establishment code and representative code. onStart takes the order from App.getPedido()
 * and starts a background load of the regions of the order's branch, with a placeholder first.
 * onPostExecute stores them in regioes, fills the spinner, selects the order's region if it has
 * one, and attaches the selection listener only when none is set. A new selection writes the
 * region to the order unless the order already has products, in which case the spinner reverts; a
 * branch change clears the order's region and loads the list again.
 */
package selratia.android.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Regioes;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Regiao;
import selratia.android.R;
import selratia.android.activities.pesquisa.CallBackFilialPedido;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.utilities.FragAba;

public class FragPedidoBrokerMabel extends FragAba implements IReloadableFragment, CallBackFilialPedido {

    /**
     * Order taken from App in onStart; it is written to when a table is picked or the branch
     * changes.
     */
    public Pedido pedido;
    /**
     * Branch used for the latest region load; it is set on the background thread.
     */
    public Filial filialPedido;
    /**
     * Spinner items: the placeholder with code 0 at index 0, then the branch's regions; the whole
     * list is replaced on each load.
     */
    public List<Regiao> regioes;

    public Spinner spinnerTabelaPreco;
    public TextView txtRepresentante;
    public TextView txtEstabelecimento;
    public TextView txtNumeroTabela;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_pedido_brokermabel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up here because the listener and the fill methods write to them
        // after the async load ends.
        spinnerTabelaPreco = view.findViewById(R.id.spinnerTabelaPreco);
        txtRepresentante = view.findViewById(R.id.txtRepresentante);
        txtEstabelecimento = view.findViewById(R.id.txtEstabelecimento);
        txtNumeroTabela = view.findViewById(R.id.txtNumeroTabela);
    }

    /**
     * Once the order has products the table is locked. The spinner reverts to the order's region
     * and a dialog explains why. The listener is removed first so setSelection does not re-enter
     * this callback, and set again right after, so a later change is locked too.
     */
    public final void carregarListeners() {
        spinnerTabelaPreco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Regiao regioaSelecionada = (Regiao) spinnerTabelaPreco.getSelectedItem();

                // A selection equal to the order's current region does nothing, so nothing is
                // reverted or rewritten.
                if (pedido.isMesmaRegiaoTabelaBroker(regioaSelecionada)) {
                    return;
                }

                if (isPedidoPossuiProduto()) {
                    spinnerTabelaPreco.setOnItemSelectedListener(null);

                    // Returns the spinner to the order's region, or to index 0 when the order has
                    // none.
                    spinnerTabelaPreco.setSelection(getIndiceDaRegiao(pedido.getRegiaoTabelaPrecoBroker()), true);
                    spinnerTabelaPreco.setOnItemSelectedListener(this);

                    abrirDialodAtencaoTrocarTabelaAposPedidoPreenchido();
                } else {
                    // Without products the new table is applied straight away.
                    carregarRegiaoSelecionada(regioaSelecionada);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Position in regioes of the region with the same code. Returns 0, the placeholder, when none
     * matches or the order has no region.
     */
    public final int getIndiceDaRegiao(Regiao regiao) {
        int posicaoRegiao = 0;

        for(int i = 0; i < regioes.size(); i++) {
            if (regiao != null && regioes.get(i).getCodigo() == regiao.getCodigo()) {
                posicaoRegiao = i;
                break;
            }
        }

        return posicaoRegiao;
    }

    private void abrirDialodAtencaoTrocarTabelaAposPedidoPreenchido() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getActivity().getString(R.string.atencao));
        builder.setMessage("Não é possível alterar tabela após adicionar um ou mais produtos ao pedido!");
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Codes above 0 are real tables; the placeholder (code 0, or any non-positive code) clears the
     * three fields and the order's region.
     */
    public final void carregarRegiaoSelecionada(Regiao regioaSelecionada) {
        if (regioaSelecionada.getCodigo() > 0) {
            atualizarDadosTabelaSelecionada(regioaSelecionada);
        }
        else {
            atualizarDadosTabelaSelecionada("", "", "");
            pedido.definirRegiaoTabelaPrecoBroker(null);
        }
    }

    /**
     * True once the order's base product list is non-empty; the table lock in the listener depends
     * on it.
     */
    public final Boolean isPedidoPossuiProduto() {
        return pedido.getListProdutoBase().size() > 0;
    }

    /**
     * Updates the screen first, then the order, so the fields and the order's region always match.
     */
    public final void atualizarDadosTabelaSelecionada(Regiao regioaSelecionada) {
        atualizarDadosTabelaSelecionada(
                regioaSelecionada.getNumeroTabela(),
                regioaSelecionada.getCodigoEstabelecimento(),
                regioaSelecionada.getCodigoRepresentante());
        pedido.definirRegiaoTabelaPrecoBroker(regioaSelecionada);
    }

    public final void atualizarDadosTabelaSelecionada(String numeroTabela, String estabelecimento, String representante) {
        txtNumeroTabela.setText(numeroTabela);
        txtEstabelecimento.setText(estabelecimento);
        txtRepresentante.setText(representante);
    }

    @Override
    public void onStart() {
        super.onStart();

        pedido = App.getPedido();
        atualizarListaTabelas();
    }

    /**
     * Runs on the thread-pool executor rather than the serial default, so this load does not wait
     * behind other AsyncTasks.
     */
    public void atualizarListaTabelas() {
        ProcessoAtualizacaoTabelaPrecoSpinner processoAtualizacaoTabelaPrecoSpinner = new ProcessoAtualizacaoTabelaPrecoSpinner();
        processoAtualizacaoTabelaPrecoSpinner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Left empty: this tab reloads from onStart and onFilialAlterada, not through
     * IReloadableFragment.
     */
    @Override
    public void reload() {
    }

    /**
     * Builds a new adapter on each load, over the list just stored in regioes.
     */
    public final void atualizarTabelaPreco() {
        RegiaoAdapter adapterRegioes = new RegiaoAdapter(getActivity(), android.R.layout.simple_spinner_item, regioes);
        adapterRegioes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTabelaPreco.setAdapter(adapterRegioes);

        // An order with no region keeps the placeholder at index 0 selected.
        if (pedido.getRegiaoTabelaPrecoBroker() != null) {
            atualiarTabelaPrecoBroker();
        }

        // The listener is attached only when none is set yet, so repeated loads never stack or
        // replace it.
        if (spinnerTabelaPreco.getOnItemSelectedListener() == null) {
            carregarListeners();
        }
    }

    public final void atualiarTabelaPrecoBroker() {
        // Walks regioes by index and reads the spinner's items, which come from that same list;
        // the first code match is selected and the fields are filled. With no match, the selection
        // and fields stay as they were.
        for (int i = 0; i < regioes.size(); i++) {
            if (pedido.getRegiaoTabelaPrecoBroker().getCodigo() == ((Regiao) spinnerTabelaPreco.getItemAtPosition(i)).getCodigo()) {
                spinnerTabelaPreco.setSelection(i, true);
                atualizarDadosTabelaSelecionada(pedido.getRegiaoTabelaPrecoBroker());

                break;
            }
        }
    }

    /**
     * Code 0 is the value carregarRegiaoSelecionada and getDescricaoTabelaPreco test to treat this
     * entry as "no table".
     */
    public final Regiao criarRegiaoSelecaoInicial() {
        Regiao regiaoSelecioneUmaTabela = new Regiao();
        regiaoSelecioneUmaTabela.setDescricao("Selecione uma tabela");
        regiaoSelecioneUmaTabela.setCodigo(0);
        regiaoSelecioneUmaTabela.setNumeroTabela("");
        return regiaoSelecioneUmaTabela;
    }

    @Override
    public void onFilialAlterada(Filial novaFilial) {
        // Regions belong to a branch, so the old region is cleared before the list for the new
        // branch is loaded.
        pedido.definirRegiaoTabelaPrecoBroker(null);
        atualizarListaTabelas();
    }

    public class RegiaoAdapter extends ArrayAdapterMaxima<Regiao> {

        public RegiaoAdapter(Context context, int textViewResourceId, List<Regiao> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Drop-down rows reuse the platform row and only replace its text with the formatted
         * description.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            Regiao regiao = (Regiao) getItem(position);

            TextView lblDescricao = v.findViewById(android.R.id.text1);
            lblDescricao.setText(getDescricaoTabelaPreco(regiao));

            return v;
        }

        /**
         * The placeholder shows only its own text, while a real table shows code, text and table
         * number; e.g. code 5, text "Sul", number "T10" gives "5-Sul - T10".
         */
        public final String getDescricaoTabelaPreco(Regiao regiao) {
            return (regiao.getCodigo() == 0) ? regiao.toString() :
                    regiao.getCodigo() + "-" + regiao.toString() + " - " + regiao.getNumeroTabela();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Closed-spinner view: inflates the platform item when there is nothing to recycle and
            // sets the same text as the drop-down.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_spinner_item, null);
            }

            TextView lblDescricao = v.findViewById(android.R.id.text1);
            Regiao regiao = (Regiao) getItem(position);

            lblDescricao.setText(getDescricaoTabelaPreco(regiao));

            return v;
        }
    }

    @Override
    public String getTabName() {
        return "Broker Mabel";
    }

    /**
     * Reads the regions off the UI thread; the spinner and regioes are only touched in
     * onPostExecute.
     */
    public class ProcessoAtualizacaoTabelaPrecoSpinner extends AsyncTask<Void, Void, List<Regiao>> {
        @Override
        public List<Regiao> doInBackground(Void... params) {
            Regioes bllRegioes = new Regioes();

            // A new list is filled here, placeholder first, then the regions of the order's
            // branch; it replaces the one the spinner shows only on the UI thread.
            List<Regiao> novasRegioes = new ArrayList<>();

            filialPedido = pedido.getFilial();
            novasRegioes.add(criarRegiaoSelecaoInicial());
            novasRegioes.addAll(bllRegioes.listarRegioes(filialPedido.getCodigo()));

            return novasRegioes;
        }

        @Override
        public void onPostExecute(List<Regiao> novasRegioes) {
            // A load that ends after the tab has left its screen is dropped; onStart loads again.
            if (getView() == null) {
                return;
            }
            regioes = novasRegioes;
            atualizarTabelaPreco();
        }
    }
}
