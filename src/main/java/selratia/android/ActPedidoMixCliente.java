/*
 * Shows the products the current order's client has bought before (the client's mix) in a paged
 * list, and lets the user filter that list by product code or by text. onCreate creates the
 * adapter, whose reloadData starts a background LoadData task for page 1 of the order's client.
 * Each task asks the Produtos layer for one page of 100 rows, and its onPostExecute replaces or
 * appends rows and attaches the adapter to the list view on the first result. PesquisarProdutos
 * fills the app-wide product filter with the typed text, the search-mode bit mask and order data,
 * sets isPesquisa and reloads. A listener registered on the order refreshes the rows when items
 * are added or deleted, and onDestroy removes it.
 */
package selratia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Widgets.ListView.GroupingAdapter;
import norvavan.android.Widgets.ListView.GroupingListView;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cliente.MixCliente;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

/**
 * Only the product name field is registered for long clicks, so onLongClick always opens the
 * search-mode dialog for that field.
 */
public class ActPedidoMixCliente extends Activity implements
        View.OnLongClickListener {

    private static final String EMPTY_STRING = "";
    private EditText txtProdutoCodigo;
    private EditText txtProdutoNome;
    private ImageButton btnPesquisar;
    private PedidoProdutosUtilities oPedidoProdutosUtilities;
    private PedidoManipulacaoUtilities oPedidoManipulacaoUtilities;
    private GroupingListView oListViewMixCliente;
    private MixClienteAdapter oMixClienteAdapter;
    /**
     * Record which field fed the last search. The focus listeners use them to clear the other
     * field once the user moves between the two.
     */
    private boolean vPesqDescricao, vPesqCodigo;
    /**
     * Search-mode bit mask, saved under ProductSearchMode. Bit 1 is the wildcard checkbox. The
     * other bits match the dialog options: 2 description, 4 supplier, 8 department, 16 section, 32
     * barcode, 64 active principle, 128 brand, 256 technical info, 512 factory code.
     */
    private int vModoPesquisa;
    /**
     * True from PesquisarProdutos until the next delivered result. While it is set, LoadData uses
     * the app-wide filter, shows the search progress text and replaces the list instead of
     * appending to it.
     */
    private boolean isPesquisa = false;
    private boolean isOcultarEstoqueDisponivel = false;
    private PedidoItemsChangedEventListener oPedidosItemsChangeListener;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.pedido_mix);
        // Only the value "S" for LIST_PROD_FIELD_ESTOQUE shows the stock column. Any other value,
        // including the default "N", hides it.
        isOcultarEstoqueDisponivel = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S") ? false : true;

        // Carrega produtos do MIX do cliente
        oMixClienteAdapter = new MixClienteAdapter();
        // The first load starts before the list view is looked up. Because oListViewMixCliente is
        // still null, LoadData shows the progress dialog, and onPostExecute later finds the list
        // view and gives it this adapter.
        oMixClienteAdapter.reloadData();

        oPedidoProdutosUtilities = new PedidoProdutosUtilities(this, false);
        oPedidoManipulacaoUtilities = new PedidoManipulacaoUtilities(this, null, true);
        txtProdutoCodigo = (EditText) findViewById(R.id.txtCodProduto);
        txtProdutoNome = (EditText) findViewById(R.id.txtNomeProduto);
        txtProdutoNome.setOnLongClickListener(this);

        // hasFocus is ignored, so the listener acts on both gaining and losing focus. If the last
        // search used only the name, touching the code field clears the name and its flag.
        txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (vPesqDescricao && !vPesqCodigo) {
                    txtProdutoNome.setText(EMPTY_STRING);
                    vPesqDescricao = false;
                }
            }
        });

        // Mirror of the code-field listener: if the last search used only the code, focus changes
        // on the name field clear the code.
        txtProdutoNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!vPesqDescricao && vPesqCodigo) {
                    txtProdutoCodigo.setText(EMPTY_STRING);
                    vPesqCodigo = false;
                }
            }
        });

        btnPesquisar = (ImageButton) findViewById(R.id.BtnPesquisarProduto);
        btnPesquisar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActPedidoMixCliente.this.PesquisarProdutos();
            }
        });

        // Listener para alterações na lista ITENS do Pedido
        oPedidosItemsChangeListener = new PedidoItemsChangedEventListener() {
            @Override
            public void pedidoItemsChangedOccurred(
                    PedidoItemsChangedEvent evt) {
                // The event may be raised off the UI thread, and adapter notifications must run on
                // it, so the work is posted through runOnUiThread.
                ActPedidoMixCliente.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only ADD and DELETE trigger a refresh, and other operations leave the
                        // list as it is. The refresh redraws the rows, so getGroupingView re-runs
                        // isProdutoExistente and recolors products that entered or left the order.
                        switch (evt.getOperation()) {
                            case ADD:
                            case DELETE:
                                oMixClienteAdapter.notifyDataSetChanged(); // Refresh na lista de produtos do MIX
                                break;
                        }
                    }
                });
            }
        };
        App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);

        // This preferences file is the same one the long-press dialog writes to. When nothing is
        // saved, mode 2 is used, which is a description search without wildcard.
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
        if (settings != null) {
            //Search+ Description
            int vSearchSettings = settings.getInt("ProductSearchMode", 2);
            LoadSearchMode(vSearchSettings);
        }

    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Retornou da ativivity do GPS
        if (request == 50 && oPedidoManipulacaoUtilities.isGpsRequired()) {
            // Continua utilizacao no Pedido (tratar se GPS invalido)
            oPedidoManipulacaoUtilities.ContinuarProcessoAfterGPSEnabled();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The order outlives this screen, so the listener added in onCreate goes with it; a
        // closed order (null) needs no removal.
        if (App.getPedido() != null)
            App.getPedido().removeItemsChangedListener(oPedidosItemsChangeListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the order helper's CancelarPedido instead of the default handling, so
        // whether this screen closes depends on that call.
        oPedidoManipulacaoUtilities.CancelarPedido();
    }


    /*
     * Long Click (Produtos) - Modo de Pesquisa
     */
    public boolean onLongClick(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pedido_produto_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);

        Button btnOk = (Button) dialog.findViewById(R.id.buttonOK);
        final CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.chkUtilizaCuringa);

        final RadioButton rbDescricao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDescricao);
        final RadioButton rbFornecedor = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaFornecedor);
        final RadioButton rbDepartamento = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDepartamento);
        final RadioButton rbSecao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaSecao);
        final RadioButton rbCodBarras = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodBarras);
        final RadioButton rbCodFabrica = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodFabrica);
        final RadioButton rbPrincAtivo = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaPrincipioAtivo);
        final RadioButton rbMarca = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaMarca);
        final RadioButton rbInfTecnicas = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaInfTecnicas);

        // Each control is set from its own bit. For example, a saved mode of 3 checks the wildcard
        // box and the description option.
        chkCuringa.setChecked((vModoPesquisa & 1) == 1);
        rbDescricao.setChecked((vModoPesquisa & 2) == 2);
        rbFornecedor.setChecked((vModoPesquisa & 4) == 4);
        rbDepartamento.setChecked((vModoPesquisa & 8) == 8);
        rbSecao.setChecked((vModoPesquisa & 16) == 16);
        rbCodBarras.setChecked((vModoPesquisa & 32) == 32);
        rbPrincAtivo.setChecked((vModoPesquisa & 64) == 64);
        rbMarca.setChecked((vModoPesquisa & 128) == 128);
        rbInfTecnicas.setChecked((vModoPesquisa & 256) == 256);
        rbCodFabrica.setChecked((vModoPesquisa & 512) == 512);

        // Apenas exibe esta pesquisa de Princ.Ativo, quando o cliente estiver numa distribuidora q trabalha com Controle Medicamentos.
        if (!App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
            rbPrincAtivo.setVisibility(View.GONE);
            if (!rbPrincAtivo.isChecked()) {
            } else {
                rbDescricao.setChecked(true);
            }
        }
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The mask is rebuilt from the controls rather than edited. For example, brand
                // plus wildcard gives 128 | 1 = 129.
                int vSelectedSearchMode = 0;

                if (rbDescricao.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 2;
                }
                if (rbFornecedor.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 4;
                }
                if (rbDepartamento.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 8;
                }
                if (rbSecao.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 16;
                }
                if (rbCodBarras.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 32;
                }
                if (rbCodFabrica.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 512;
                }
                if (rbPrincAtivo.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 64;
                }
                if (rbMarca.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 128;
                }
                if (rbInfTecnicas.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 256;
                }
                if (chkCuringa.isChecked()) {
                    vSelectedSearchMode = vSelectedSearchMode | 1;
                }

                SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ProductSearchMode", vSelectedSearchMode);
                // commit writes synchronously, so the new mode is stored before the search below
                // runs, and the next onCreate reads it back.
                editor.commit();

                // The mode is applied before the search so that the hint and vModoPesquisa already
                // hold the new value when PesquisarProdutos copies the mask into the filter.
                LoadSearchMode(vSelectedSearchMode);

                PesquisarProdutos();

                dialog.dismiss();
            }
        });

        dialog.show();
        // Returning true marks the long press as consumed, so the field does not handle it any
        // further.
        return true;
    }

    /*
     * carrega o modo de pesquisa dos produtos.
     */
    private void LoadSearchMode(int pSearchMode) {

        // The hint follows the first set bit in the order 2, 4, 8, 16, 32, 512, 64, 128, 256. Bit
        // 1 never changes the hint, and a mask of 0 or 1 keeps the previous hint. For example, 129
        // shows "Marca".
        vModoPesquisa = pSearchMode;

        if ((vModoPesquisa & 2) == 2) {
            txtProdutoNome.setHint("Produto");
        } else if ((vModoPesquisa & 4) == 4) {
            txtProdutoNome.setHint("Fornecedor");
        } else if ((vModoPesquisa & 8) == 8) {
            txtProdutoNome.setHint("Departamento");
        } else if ((vModoPesquisa & 16) == 16) {
            txtProdutoNome.setHint("Seção");
        } else if ((vModoPesquisa & 32) == 32) {
            txtProdutoNome.setHint("Código de Barras");
        } else if ((vModoPesquisa & 512) == 512) {
            txtProdutoNome.setHint("Código de Fábrica");
        } else if ((vModoPesquisa & 64) == 64) {
            txtProdutoNome.setHint("Princípio Ativo");
        } else if ((vModoPesquisa & 128) == 128) {
            txtProdutoNome.setHint("Marca");
        } else if ((vModoPesquisa & 256) == 256) {
            txtProdutoNome.setHint("Prod. + Inf. Técnicas");
        }
    }

    /**
     * Writes into the app-wide filter object from App.getFiltroProdutos(), which LoadData reads
     * while isPesquisa is set. Both search flags are reset first, so only a field that is not
     * blank marks itself as used.
     */
    protected void PesquisarProdutos() {
        // Obtem informacoes modelo
        Pedido oPedido = App.getPedido();
        Produto.Search oFiltroProdutos = App.getFiltroProdutos();

        vPesqDescricao = false;
        vPesqCodigo = false;

        // Código
        if (txtProdutoCodigo.getText().toString().trim().length() > 0) {
            // The text is trimmed before parsing. Text that is not a whole number a long can hold,
            // such as "12a" or twenty digits, is no product's code: the search runs for
            // Long.MAX_VALUE, which no product's int code equals, and ends with an empty list.
            try {
                oFiltroProdutos.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
            } catch (NumberFormatException e) {
                oFiltroProdutos.setCodigo(Long.MAX_VALUE);
            }
            vPesqCodigo = true;
        } else {
            oFiltroProdutos.setCodigo(null);
        }

        // Nome
        if (txtProdutoNome.getText().toString().trim().length() > 0) {
            // Only the blank check trims the text. The stored description is lowercased but keeps
            // its spaces, so " Arroz " becomes " arroz ".
            oFiltroProdutos.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
            vPesqDescricao = true;
        } else {
            oFiltroProdutos.setDescricao(null);
        }

        // Modo Pesquisa
        oFiltroProdutos.setModoPesquisa(vModoPesquisa);

        // Informacoes diversas para obtencao dos produtos
        oFiltroProdutos.setFilial(oPedido.getFilial().getCodigo());
        oFiltroProdutos.setRegiao(oPedido.getNumRegiao());
        oFiltroProdutos.setPraca(oPedido.getCliente().getPraca().getCodigo());
        // The price index and the representative code are cast to short to fit the filter's
        // setters.
        oFiltroProdutos.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());
        oFiltroProdutos.setRca((short) oPedido.getRepresentante().getCodigo());
        oFiltroProdutos.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());
        oFiltroProdutos.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
        oFiltroProdutos.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
        oFiltroProdutos.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
        oFiltroProdutos.setConsideraEstoquePendente(oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
        oFiltroProdutos.setObsPlanoPagamento(oPedido.getPlanoPagamento().getObs());
        oFiltroProdutos.setUsaNomeEcommerce(oPedido.getConfiguracoes().isUsaNomeEcommerce());
        // Two flags are derived by comparison: processing mode 'R' sets balcão reserva, and
        // pricing type "A" sets wholesale prices.
        oFiltroProdutos.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
        oFiltroProdutos.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));

        // Tipo de Pedido.
        oFiltroProdutos.setTipoVenda(oPedido.getTipoVenda().getCodigo());

        oFiltroProdutos.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());

        // The flag is set before reloadData so that the new task's doInBackground already sees the
        // search.
        isPesquisa = true;
        // Refresh dos produtos e obtencao de novo resultado
        oMixClienteAdapter.reloadData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // App saves its state before the framework's own state, and onCreate restores it through
        // App.restoreInstanceData before anything reads App.getPedido().
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Holds the loaded rows in oListDadosMIX and serves them to the grouping list view. Pages are
     * numbered from 1, and each page request starts a new LoadData task that replaces the task
     * running before it.
     */
    class MixClienteAdapter extends GroupingAdapter {
        /**
         * Page p starts at row offset (p - 1) * 100. Page 1 starts at offset 0 and page 3 at
         * offset 200.
         */
        private static final int vPageSize = 100;
        // Declarations
        List<MixCliente> oListDadosMIX = new ArrayList<MixCliente>();
        Produto.Search oFiltroPesquisa;
        private AsyncTask<Object, Void, List<MixCliente>> backgroundTask;

        /**
         * Any running task is cancelled first, so its rows are never delivered. Paging is then
         * reset and page 1 is requested. Rows are cleared only when a search result arrives in
         * onPostExecute.
         */
        public void reloadData() {
            if (backgroundTask != null) {
                backgroundTask.cancel(false);
            }
            setInitialPage(0);
            resetPage();
            backgroundTask = new LoadData();
            backgroundTask.execute(App.getPedido().getCliente(), 1);
        }

        @Override
        public int getCount() {
            return oListDadosMIX.size();
        }

        @Override
        public MixCliente getItem(int position) {
            return oListDadosMIX.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id is not tied to a product and changes when the
            // list is replaced.
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {
            Log.d(TAG, "Got onNextPageRequested page=" + page);
            if (backgroundTask != null) {
                backgroundTask.cancel(false);
            }
            backgroundTask = new LoadData();
            backgroundTask.execute(App.getPedido().getCliente(), page);
        }

        /**
         * No section headers are used. The section methods below return 0 and an empty array, so
         * all rows form one group and nothing is pinned.
         */
        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
        }

        @Override
        public View getGroupingView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused when offered, and a row is inflated only when convertView
            // is null.
            View res = convertView;

            if (res == null) {
                res = getLayoutInflater().inflate(R.layout.pedido_mix_row, null);
            }

            // Componentes
            TextView txtCodProduto = (TextView) res.findViewById(R.id.txtCodProduto);
            TextView txtNomeProduto = (TextView) res.findViewById(R.id.txtNomeProduto);
            TextView txtData = (TextView) res.findViewById(R.id.txtData);
            TextView txtPlPagto = (TextView) res.findViewById(R.id.txtPlPagto);
            TextView txtCobranca = (TextView) res.findViewById(R.id.txtCobranca);
            TextView txtFilial = (TextView) res.findViewById(R.id.txtFilial);
            TextView txtQtde = (TextView) res.findViewById(R.id.txtQtde);
            TextView txtValorVenda = (TextView) res.findViewById(R.id.txtValorVenda);
            TextView txtValorTabela = (TextView) res.findViewById(R.id.txtValorTabela);
            TextView txtPercDesc = (TextView) res.findViewById(R.id.txtPercDesc);
            TextView view = (TextView) res.findViewById(R.id.lblPrecoVenda);

            TextView txtestDisponivel = (TextView) res.findViewById(R.id.txtestDisponivel);
            LinearLayout linearEstoque = (LinearLayout) res.findViewById(R.id.linearEstoque);

            final MixCliente oMixCliente = getItem(position);

            //Controle de exibição de estoque na tela dos produtos
            if (isOcultarEstoqueDisponivel) {
                linearEstoque.setVisibility(View.GONE);
            } else {
                linearEstoque.setVisibility(View.VISIBLE);
                // Stock above 99999 shows the fixed text "99.999". Otherwise it is rounded to one
                // decimal with midpoints away from zero before formatting, so 12.25 shows as 12.3.
                txtestDisponivel.setText((oMixCliente.getEstoqueDisponivel() > 99999) ? "99.999" : String.valueOf(App.numFormat.format(Math.round(oMixCliente.getEstoqueDisponivel(), 1, MidpointRounding.AWAY_FROM_ZERO))));
            }

            if (txtCodProduto != null) {
                txtCodProduto.setText(String.format("%,d",
                        oMixCliente.getProdutoVenda().getCodigo()));
            }

            if (txtNomeProduto != null) {
                txtNomeProduto.setText(oMixCliente.getProdutoVenda().getDescricao());
                // When the filter lists products by packaging, presence in the order is checked by
                // code and barcode together. Otherwise the code alone is used.
                Boolean isProdutoInserido = false;
                if (!App.getFiltroProdutos().isListarProdPorEmbalagens()) {
                    isProdutoInserido = App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo());
                } else {
                    isProdutoInserido = App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo(), oMixCliente.getProdutoVenda().getCodigoBarras());
                }
                // Presence in the order takes priority: a product already in the order gets the
                // present style even when it has no stock. Red marks products with zero or
                // negative stock that are not in the order.
                if (isProdutoInserido) {
                    txtCodProduto.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);
                    txtNomeProduto.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);
                } else if (oMixCliente.getEstoqueDisponivel() <= 0) {
                    // Sem estoque disponivel
                    txtCodProduto.setTextColor(Color.RED);
                    txtNomeProduto.setTextColor(Color.RED);
                } else {
                    // Marca normal
                    txtCodProduto.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                    txtNomeProduto.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                }
            }

            if (txtData != null) {
                txtData.setText(App.dtFormatShortNone.format(oMixCliente.getDataVenda()));
            }

            if (txtPlPagto != null) {
                txtPlPagto.setText(String.format("%s - %s",
                        oMixCliente.getPlanoPagamentoVenda().getCodigo(),
                        oMixCliente.getPlanoPagamentoVenda().getDescricao()
                ));
            }

            if (txtCobranca != null) {
                txtCobranca.setText(oMixCliente.getCobrancaVenda().getCodigo());
            }

            if (txtFilial != null) {
                txtFilial.setText(oMixCliente.getFilialVenda().getCodigo());
            }

            if (txtQtde != null) {
                // The quantity is shown unformatted, so 2 appears as "2.0".
                txtQtde.setText(Double.toString(oMixCliente.getQuantidade()));
            }

            if (txtValorTabela != null) {
                txtValorTabela.setText(App.currencyFormat.format(oMixCliente.getPrecoTabela()));
            }

            if (txtValorVenda != null) {
                txtValorVenda.setText(App.currencyFormat.format(oMixCliente.getPrecoVenda()));
            }

            if (txtPercDesc != null) {
                // The discount is stored as a fraction and shown as a percentage with two
                // decimals, so 0.125 shows as "12.50% ".
                txtPercDesc.setText(String.format("%.2f%% ", oMixCliente.getPercDesconto() * 100.00D));
            }

            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A barcode of -1 is passed to the detail pop-up as null.
                    oPedidoProdutosUtilities.AbrirPopUpDetalhes(oMixCliente.getProdutoVenda().getCodigo(),
                            (oMixCliente.getProdutoVenda().getCodigoBarras() == -1L ? null : oMixCliente.getProdutoVenda().getCodigoBarras()),
                            oMixCliente.getProdutoVenda().getSequencia());
                }
            });
            // The long-press behavior of each row comes from the product helper and is built for
            // that row's product.
            res.setOnLongClickListener(oPedidoProdutosUtilities.ObterLongClickListenerProduto(ActPedidoMixCliente.this, oMixCliente.getProdutoVenda()));

            return res;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return new String[0];
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
        }

        // Tarefa que vai obter os MIX do cliente
        private class LoadData extends AsyncTask<Object, Void, List<MixCliente>> {
            @Override
            protected List<MixCliente> doInBackground(Object... params) {
                Pedido oPedido = App.getPedido();
                // params[1] holds the page number, boxed as an Integer. Page 2 gives an offset of
                // (2 - 1) * 100 = 100.
                int vPageIni = (((int) params[1] - 1) * vPageSize); // Paginacao

                // The dialog appears only for the first load, while the list view is not yet
                // attached, or for a search. Later page loads show the list's loading view
                // instead. The dialog has to be shown on the UI thread, which is why the call goes
                // through runOnUiThread.
                if (oListViewMixCliente == null || isPesquisa) {
                    runOnUiThread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (!isPesquisa)
                                        App.ProgressDialogShow(ActPedidoMixCliente.this, "Carregado Mix do cliente.\r\nAguarde...");
                                    else
                                        App.ProgressDialogShow(ActPedidoMixCliente.this, "Pesquisando produtos.\r\nAguarde...");
                                }
                            }
                    );
                }

                ///Obtem filtro da pesquisa
                if (!isPesquisa && (int) params[1] == 1) {
                    oFiltroPesquisa = (new Produto()).new Search();

                    oFiltroPesquisa.setFilial(oPedido.getFilial().getCodigo());
                    oFiltroPesquisa.setRegiao(oPedido.getNumRegiao());
                    oFiltroPesquisa.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());

                    oFiltroPesquisa.setRca((short) oPedido.getRepresentante().getCodigo());
                    oFiltroPesquisa.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());

                    oFiltroPesquisa.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
                    oFiltroPesquisa.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
                    oFiltroPesquisa.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
                    oFiltroPesquisa.setConsideraEstoquePendente(oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
                    oFiltroPesquisa.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
                    oFiltroPesquisa.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));

                    // Tipo de Pedido.
                    oFiltroPesquisa.setTipoVenda(oPedido.getTipoVenda().getCodigo());
                    oFiltroPesquisa.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
                } else if (isPesquisa)
                    oFiltroPesquisa = App.getFiltroProdutos();

                // Obtem dados
                Produtos oProdutosBLL = new Produtos();
                // The client from params[0] and the chosen filter select the rows, and the offset
                // and page size select the page. The BLL object is disposed right after the query.
                List<MixCliente> oRetObj = oProdutosBLL.ObterMixCliente(((Cliente) params[0]), oFiltroPesquisa, vPageIni, vPageSize);
                oProdutosBLL.Dispose();

                return oRetObj;
            }

            protected void onPostExecute(List<MixCliente> result) {
                // Results of a cancelled task are dropped, so only the most recently started task
                // changes the list.
                if (!isCancelled()) {
                    // A search result replaces the list. A later page load appends its rows. Both
                    // move the adapter to the next page.
                    if (isPesquisa) {
                        oListDadosMIX.clear();
                        oListDadosMIX.addAll(result);
                        nextPage();
                    } else {
                        oListDadosMIX.addAll(result);
                        nextPage();
                    }

                    // The first delivered result looks up the list view, sets its empty and
                    // loading views and attaches this adapter. Later results only notify the list
                    // of the change.
                    if (oListViewMixCliente == null) {
                        oListViewMixCliente = (GroupingListView) findViewById(R.id.grpListMixCliente);
                        oListViewMixCliente.setEmptyView(findViewById(R.id.empty_view));
                        oListViewMixCliente.setLoadingView(getLayoutInflater().inflate(R.layout.loading_view, null));
                        oListViewMixCliente.setAdapter(MixClienteAdapter.this);
                    } else {
                        notifyDataSetChanged();
                    }

                    // A short page ends paging. With 250 matching rows, the pages hold 100, 100
                    // and 50, and paging stops after the third. A page of exactly 100 allows one
                    // more request, which may come back empty.
                    if (result.size() < vPageSize)
                        notifyNoMorePages();
                    else
                        notifyMayHaveMorePages();

                    // Fecha progress dialog
                    App.ProgressDialogDimiss(ActPedidoMixCliente.this);

                    // The search flag is cleared only after a result that was not cancelled is
                    // delivered. It therefore covers just one load, and later page requests reuse
                    // the filter of that load.
                    isPesquisa = false;
                }
            }
        }
    }

}
