/*
 * Searches the products for the order held by App.getPedidoDaIndenizacao and lists them in a tab,
 * where tapping a row opens a detail popup through UtilitiesManipulacaoIndenizacao. The search
 * mode is an int bit mask stored in the PESalesPrefs preferences under ProductSearchMode. A long
 * press on the name field opens a dialog that edits the mask, saves it, relabels the field and
 * searches again. pesquisar fills the shared App.getFiltroProdutos filter from the typed code, the
 * typed text, the mode and the order, then runs Produtos.ListarProdutos on a worker thread. The
 * worker hands the result back to the UI thread to refill the adapter, and the views bound in
 * onViewCreated must exist before onStart wires the adapter and listeners.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.PesquisaDinamica;
import selratia.android.utilities.UtilitiesManipulacaoIndenizacao;

/**
 * Serves as the long-click listener for the name field and as the IPesquisaDinamica handed to
 * PesquisaDinamica.
 */
public class FragIndenizacaoTabela extends ListFragment implements View.OnLongClickListener, IPesquisaDinamica, ITabConfig, IReloadableFragment {

    public EditText txtProdutoCodigo;
    public EditText txtProdutoNome;
    public ProdutoAdapter adapterProduto;
    public ProgressBar progressBar;
    /**
     * Backing list given to the adapter in onStart; in this fragment, results reach the adapter
     * only through adapterProduto.cleanAndAddAll on the UI thread.
     */
    public List<Produto> alProduto = new ArrayList<>();
    /**
     * Text watcher for both search fields. It is dropped in onStop and rebuilt in onStart, which
     * is why onResume checks it for null before use.
     */
    public PesquisaDinamica pesquisaDinamica = new PesquisaDinamica(this);
    public ImageButton buttonPesquisar;

    /**
     * Search mode bit mask. Bit 1 is the wildcard box, and 2, 4, 8, 0x10, 0x20, 0x200, 0x40, 0x80
     * and 0x100 each match one field option in the dialog. Example: 3 means wildcard on with the
     * rbDescricao option.
     */
    public int vModoPesquisa;
    public UtilitiesManipulacaoIndenizacao oActIndenizacaoUtilities;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.indenizacao_tabela, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtProdutoCodigo = view.findViewById(R.id.txtProdutoCodigo);
        txtProdutoNome = view.findViewById(R.id.txtProdutoNome);
        buttonPesquisar = view.findViewById(R.id.ButtonPesquisar);
        progressBar = view.findViewById(R.id.ProductProgressBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The utilities and adapter are rebuilt on each start, so ProdutoAdapter re-reads its
        // marca setting every time the fragment starts.
        oActIndenizacaoUtilities = new UtilitiesManipulacaoIndenizacao(getActivity());
        adapterProduto = new ProdutoAdapter(getActivity(), R.layout.adapter_indenizacao_tabela, alProduto);
        setListAdapter(adapterProduto);
        txtProdutoNome.setOnLongClickListener(this);

        if (pesquisaDinamica == null)
            pesquisaDinamica = new PesquisaDinamica(this);

        txtProdutoCodigo.addTextChangedListener(pesquisaDinamica);
        txtProdutoNome.addTextChangedListener(pesquisaDinamica);

        // Mode 2, the rbDescricao option without wildcard, applies when nothing has been saved
        // yet; LoadSearchMode stores it and sets the name field's hint.
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            LoadSearchMode(prefs.getInt("ProductSearchMode", 2));
        }

        buttonPesquisar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pesquisar();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        pesquisaDinamica = null;
    }

    @Override
    public boolean onLongClick(View v) {
        // A fresh dialog is built on each long press, and returning true marks the long press as
        // consumed.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_pedido_produto_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);

        final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        final CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.chkCuringa);
        final RadioButton rbDescricao = (RadioButton) dialog.findViewById(R.id.rbDescricao);
        final RadioButton rbFornecedor = (RadioButton) dialog.findViewById(R.id.rbFornecedor);
        final RadioButton rbDepartamento = (RadioButton) dialog.findViewById(R.id.rbDepartamento);
        final RadioButton rbSecao = (RadioButton) dialog.findViewById(R.id.rbSecao);
        final RadioButton rbCodBarras = (RadioButton) dialog.findViewById(R.id.rbCodBarras);
        final RadioButton rbCodFabrica = (RadioButton) dialog.findViewById(R.id.rbCodFabrica);
        final RadioButton rbPrincAtivo = (RadioButton) dialog.findViewById(R.id.rbPrincAtivo);
        final RadioButton rbMarca = (RadioButton) dialog.findViewById(R.id.rbMarca);
        final RadioButton rbInfTecnicas = (RadioButton) dialog.findViewById(R.id.rbInfTecnicas);

        // Each control is checked from its own bit in the current mask; for example, mask 0x21
        // checks the wildcard box and the barcode option.
        chkCuringa.setChecked((vModoPesquisa & 1) == 1);
        rbDescricao.setChecked((vModoPesquisa & 2) == 2);
        rbFornecedor.setChecked((vModoPesquisa & 4) == 4);
        rbDepartamento.setChecked((vModoPesquisa & 8) == 8);
        rbSecao.setChecked((vModoPesquisa & 0x10) == 0x10);
        rbCodBarras.setChecked((vModoPesquisa & 0x20) == 0x20);
        rbCodFabrica.setChecked((vModoPesquisa & 0x200) == 0x200);
        rbPrincAtivo.setChecked((vModoPesquisa & 0x40) == 0x40);
        rbMarca.setChecked((vModoPesquisa & 0x80) == 0x80);
        rbInfTecnicas.setChecked((vModoPesquisa & 0x100) == 0x100);

        // When an order is present and its branch does not use medicine control, the
        // active-ingredient option is hidden. If that option was the saved choice, the description
        // option is also checked.
        if ((App.getPedido() != null) && (!App.getPedido().getFilial().isUtilizaControleMedicamentos())) {
            rbPrincAtivo.setVisibility(View.GONE);
            if (rbPrincAtivo.isChecked()) {
                rbDescricao.setChecked(true);
            }
        }

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mask is rebuilt from zero using only the controls, so bits the dialog does
                // not show are dropped. With nothing checked it is 0, which LoadSearchMode stores
                // without changing the hint.
                int vModoPesquisa = 0;
                if (rbDescricao.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 2;
                }
                if (rbFornecedor.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 4;
                }
                if (rbDepartamento.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 8;
                }
                if (rbSecao.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x10;
                }
                if (rbCodBarras.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x20;
                }
                if (rbCodFabrica.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x200;
                }
                if (rbPrincAtivo.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x40;
                }
                if (rbMarca.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x80;
                }
                if (rbInfTecnicas.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 0x100;
                }
                if (chkCuringa.isChecked()) {
                    vModoPesquisa = vModoPesquisa | 1;
                }
                // commit writes synchronously before the new mode is applied and a search runs
                // with it.
                SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ProductSearchMode", vModoPesquisa);
                editor.commit();
                LoadSearchMode(vModoPesquisa);
                pesquisar();
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Stores the mask and labels the name field after the first field bit found, in the order
     * tested here, where 0x200 is tested before 0x40. The wildcard bit never affects the hint.
     * Example: 0x24 has bits 4 and 0x20, so the hint is Fornecedor. A mask with no field bit
     * leaves the previous hint in place.
     */
    public final void LoadSearchMode(int vModoPesquisa) {
        this.vModoPesquisa = vModoPesquisa;
        if ((vModoPesquisa & 2) == 2) {
            txtProdutoNome.setHint("Produto");
        } else if ((vModoPesquisa & 4) == 4) {
            txtProdutoNome.setHint("Fornecedor");
        } else if ((vModoPesquisa & 8) == 8) {
            txtProdutoNome.setHint("Departamento");
        } else if ((vModoPesquisa & 0x10) == 0x10) {
            txtProdutoNome.setHint("Seção");
        } else if ((vModoPesquisa & 0x20) == 0x20) {
            txtProdutoNome.setHint("Código de Barras");
        } else if ((vModoPesquisa & 0x200) == 0x200) {
            txtProdutoNome.setHint("Código de Fábrica");
        } else if ((vModoPesquisa & 0x40) == 0x40) {
            txtProdutoNome.setHint("Princípio Ativo");
        } else if ((vModoPesquisa & 0x80) == 0x80) {
            txtProdutoNome.setHint("Marca");
        } else if ((vModoPesquisa & 0x100) == 0x100) {
            txtProdutoNome.setHint("Produto + Inf. Técnicas");
        }
    }


    @Override
    public void pesquisar() {
        // The filter is a shared object from App that is changed in place, so each field below is
        // set again on every call.
        final Search filtroProdutos = App.getFiltroProdutos();
        Pedido pedidoDaIndenizacao = App.getPedidoDaIndenizacao();
        // The progress bar is shown before the code is parsed, so the early return below has to
        // dismiss it again.
        App.ProgressBarShow(getListView(), progressBar);

        // Only the trimmed length decides whether a code was typed; input made only of spaces
        // counts as none and clears the code filter.
        boolean pesquisaPorCodigo = (txtProdutoCodigo.getText().toString().trim().length() > 0);
        if (pesquisaPorCodigo) {
            // Text that is not a whole number a long can hold, such as "12a" or twenty digits, is
            // no product's code, so the search ends at once with an empty list.
            try {
                filtroProdutos.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
            } catch (NumberFormatException e) {
                adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
                App.ProgressBarDimiss(getListView(), progressBar);
                return;
            }
        } else {
            filtroProdutos.setCodigo(null);
        }

        boolean pesquisaPorDescricao = (txtProdutoNome.getText().toString().trim().length() > 0);
        if (pesquisaPorDescricao) {
            // The text is lowercased but not trimmed, so surrounding spaces reach the filter,
            // while emptiness is judged on the trimmed text.
            filtroProdutos.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
        } else {
            filtroProdutos.setDescricao(null);
        }

        filtroProdutos.setModoPesquisa(vModoPesquisa);
        filtroProdutos.setTodosProdutos(true);
        // From here the filter takes branch, region, price index, sales rep and pricing rules from
        // the indemnity order; the price index and rep code are narrowed to short.
        filtroProdutos.setNumPedHistInden(App.getPedidoDaIndenizacao().getNumPedidoERP());
        filtroProdutos.setFilial(pedidoDaIndenizacao.getFilial().getCodigo());
        filtroProdutos.setRegiao(pedidoDaIndenizacao.getNumRegiao());
        filtroProdutos.setPraca(pedidoDaIndenizacao.getCliente().getPraca().getCodigo());
        filtroProdutos.setIndicePreco((short) pedidoDaIndenizacao.getPlanoPagamento().getIndicePrazo());
        filtroProdutos.setRca((short) pedidoDaIndenizacao.getRepresentante().getCodigo());
        filtroProdutos.setRestringirFornecedores(pedidoDaIndenizacao.getRepresentante().isReStringeFornecedores());
        filtroProdutos.setUtilizaFilialRetira(pedidoDaIndenizacao.getFilial().isUtilizaEstoqueDepositoFechado());
        filtroProdutos.setPercPoliticaComercialGlobal(pedidoDaIndenizacao.getPercPoliticaComercialGlobal());
        filtroProdutos.setCodigoDistribuicao(pedidoDaIndenizacao.getConfiguracoes().getCodigoDistribuicao());
        // Pending stock is considered when either the branch setting BLOQUEIAVENDAESTPENDENTE or
        // the order's own configuration says so.
        filtroProdutos.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(pedidoDaIndenizacao.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", Boolean.FALSE)
                || pedidoDaIndenizacao.getConfiguracoes().isBloqueiaVendaEstoquePendente());
        // Wholesale pricing applies only when the branch pricing type equals "A".
        filtroProdutos.setUsaPrecoAtacado(pedidoDaIndenizacao.getFilial().getTipoPrecificacao().equals("A"));
        filtroProdutos.setTipoVenda(pedidoDaIndenizacao.getTipoVenda().getCodigo());

        // When a code or text was typed, the query keeps products without packaging so they can be
        // filtered and reported afterwards. With no text, the query itself hides them whenever the
        // order sells by packaging.
        if (pesquisaPorCodigo || pesquisaPorDescricao) {
            filtroProdutos.setOcultarProdutosSemEmbalagem(false);
        } else {
            filtroProdutos.setOcultarProdutosSemEmbalagem(pedidoDaIndenizacao.getUtilizaVendaPorEmbalagem());
        }

        // True only when the order sells by packaging and the query was narrowed by code or text;
        // in that case the worker drops every product with zero available packagings.
        final boolean removerProdutosSemEmbalagemAposConsulta = (pedidoDaIndenizacao.getUtilizaVendaPorEmbalagem()) && ((pesquisaPorCodigo || pesquisaPorDescricao));
        Thread t = new Thread() {

            public void run() {
                Produtos produtos = new Produtos();
                // The query runs off the UI thread, and Dispose is called right after it, before
                // the list is filtered.
                final List<Produto> oProdutos = produtos.ListarProdutos(filtroProdutos, false);
                produtos.Dispose();
                boolean removeuProdutosSemEmbalagemAposConsulta = false;
                if (removerProdutosSemEmbalagemAposConsulta) {
                    for (Iterator<Produto> iterator = oProdutos.iterator(); iterator.hasNext(); ) {
                        Produto produto = iterator.next();
                        if (produto.getTotalEmbalagensDisponiveis() == 0) {
                            removeuProdutosSemEmbalagemAposConsulta = true;
                            iterator.remove();
                        }
                    }
                }
                // The toast appears only when filtering emptied the list. For example, if two
                // matches both have zero packagings, both are removed and the toast shows; a query
                // that found nothing shows no toast.
                final boolean mostrarToastProdutoSemEmbalagem = (removeuProdutosSemEmbalagemAposConsulta && oProdutos.size() == 0);
                // The adapter and progress bar are touched only on the UI thread, and not at all
                // once the fragment has left its screen.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mostrarToastProdutoSemEmbalagem) {
                            Toast.makeText(App.getAppContext().getApplicationContext(), "Produto não localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
                        }
                        adapterProduto.cleanAndAddAll(oProdutos);
                        App.ProgressBarDimiss(getListView(), progressBar);
                    }
                });
            }
        };
        t.start();
    }

    public class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {
        /**
         * Read once when the adapter is built: "S" shows the marca row, and any other value,
         * including the default "N", hides it.
         */
        public Boolean vIsFieldVisible_MARCA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S");

        public ProdutoAdapter(Context context, int textViewResourceId, List<Produto> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused as is; each visible field is set again below for the
            // product at this position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.adapter_indenizacao_tabela, null);
            } else {
                view = convertView;
            }

            final Produto oProduto = items.get(position);

            TextView txtCodigo = (TextView) view.findViewById(R.id.txtCodigo);
            TextView txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
            TextView txtEmbalagem = (TextView) view.findViewById(R.id.txtEmbalagem);
            TextView txtUnidade = (TextView) view.findViewById(R.id.txtUnidade);
            TextView txtPreco = (TextView) view.findViewById(R.id.txtPreco);
            TextView txtMarca = (TextView) view.findViewById(R.id.txtMarca);

            LinearLayout layoutMarca = (LinearLayout) view.findViewById(R.id.layoutMarca);

            // Each view is checked for null so a row can still be bound if the inflated layout
            // lacks that field. The code is grouped by the default locale, so 12345 shows as
            // 12,345 under English settings.
            if (txtCodigo != null)
                txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));

            if (txtDescricao != null)
                txtDescricao.setText(oProduto.getDescricao());

            if (txtEmbalagem != null)
                txtEmbalagem.setText(oProduto.getEmbalagem());

            if (txtUnidade != null)
                txtUnidade.setText(oProduto.getUnidade());

            if (txtPreco != null)
                txtPreco.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));

            if (layoutMarca != null) {
                if (vIsFieldVisible_MARCA) {
                    layoutMarca.setVisibility(View.VISIBLE);
                    if (txtMarca != null)
                        txtMarca.setText(oProduto.getMarca());
                } else {
                    layoutMarca.setVisibility(View.GONE);
                }
            }

            // A new listener is attached on every bind and captures this position's product, so a
            // recycled row opens the details of the product it now shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    oActIndenizacaoUtilities.AbrirPopUpDetalhes(oProduto.getCodigo(), FragIndenizacaoTabela.this);
                }
            });
            return view;
        }

    }

    /**
     * Sets the search button to the clear icon; trocarXPorLupa sets it back to the magnifier.
     */
    @Override
    public void trocarLupaPorX() {
        buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public void trocarXPorLupa() {
        buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pesquisaDinamica != null)
            pesquisaDinamica.setIconePesquisa();
    }

    @Override
    public void reload() {
        // Redraws the rows from the current list without running the query again.
        this.adapterProduto.notifyDataSetChanged();
    }

    @Override
    public String getTabName() {
        return "Tabela";
    }


}
