/*
 * Lists the products similar to one product passed in the launching intent, using the app-wide
 * product filter from App and the current order from App.getPedido(). onCreate reads settings,
 * puts the similar-product code on that shared filter, wires the two search fields, loads the
 * saved search mode and registers an order listener before it runs the first search.
 * PesquisarProdutos copies the field text and the order's data into the filter, queries on a
 * background thread and hands the result to the adapter on the UI thread. A long press on the name
 * field opens a dialog that picks a bit-mask search mode, saved in shared preferences. The inner
 * adapter draws each row, coloring it by whether the product is already in the order or out of
 * stock, and shows optional price and code fields as configuration allows.
 */
package selratia.android;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class ActPedidoTabelaProdSimilares extends ListActivity implements AbsListView.OnScrollListener, View.OnLongClickListener {
        private static final String EMPTY_STRING = "";
        /**
         * Bit mask of the current search mode, set only through LoadSearchMode. Bit 1 is the
         * wildcard flag; the other bits pick what the name field searches.
         */
        private int vModoPesquisa;

        private EditText txtProdutoCodigo;
        private EditText txtProdutoNome;
        /**
         * Set by PesquisarProdutos when the last search used a non-blank code or a non-blank
         * description. The focus listeners read these flags to clear the field the last search did
         * not use.
         */
        private boolean vPesqCodigo;
        private boolean vPesqDescricao;
        private ProdutoAdapter adapterProduto;
        /**
         * Backing list handed to the adapter; searches replace its contents through
         * cleanAndAddAll.
         */
        private List<Produto> alProduto = new ArrayList<Produto>();

        Produto oProduto;
        private boolean isOcultarPrecoVenda = false;
        private LinearLayout linearLayoutTabela;
        private PedidoProdutosUtilities oPedidoProdutosUtilities;
        private boolean vExibirCodFabrica = false;
        private boolean vSomenteEstoqueProdutosAcimaGiro;
        private boolean vListarProdutosPorEmbalagem;
        private boolean vExibirCodBarras = false;
        private Produto oProdutoSelecionado;
        private ImageButton btnPesquisar;
        private boolean vUtilizaFiltroCodPrincipal = false;
        private PedidoItemsChangedEventListener oPedidosItemsChangeListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restores App's shared state before any call below reads App.getPedido() or
            // App.getFiltroProdutos().
            App.restoreInstanceData(savedInstanceState, this);
            setContentView(R.layout.pedido_tabela_produtos_similares);
            setTitle("Produtos Similares");

            this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Configuration flags arrive as "S"/"N" strings, and only "S" turns the option on.
            // With the default "N", the sale price is shown.
            isOcultarPrecoVenda = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_OCULTA_PVENDA", "N").equals("S");

            vUtilizaFiltroCodPrincipal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZAR_CODPRODPRINC_BUSCA_SIMILAR", false);

            Bundle extras = getIntent().getExtras();
            // The product whose similar items are listed must come as the "ProdSelecionado" extra.
            if (extras != null && extras.containsKey("ProdSelecionado")) {
                oProdutoSelecionado = (Produto) getIntent().getExtras().get("ProdSelecionado");
            } else {
                finish();
            }

            TextView txtProdSelected = (TextView) findViewById(R.id.txtProdSelected);
            txtProdSelected.setText(String.format("%s - %s", oProdutoSelecionado.getCodigo(), oProdutoSelecionado.getDescricao()));
            txtProdSelected.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));

            // The similar-product filter key is the selected product's main code when
            // UTILIZAR_CODPRODPRINC_BUSCA_SIMILAR is on, and otherwise its own code. It stays on
            // the shared filter until onBackPressed clears it.
            App.getFiltroProdutos().setCodigoProdSimilares(vUtilizaFiltroCodPrincipal ? oProdutoSelecionado.getCodigoPrincipal() : oProdutoSelecionado.getCodigo());
            adapterProduto = new ProdutoAdapter(this, R.layout.pedido_tabela_row, alProduto);
            setListAdapter(adapterProduto);

            this.getListView().setOnScrollListener(this);

            oPedidoProdutosUtilities = new PedidoProdutosUtilities(this, false);

            linearLayoutTabela = (LinearLayout) findViewById(R.id.linearLayoutTabela);
            txtProdutoCodigo = (EditText) findViewById(R.id.txtCodProduto);
            txtProdutoNome = (EditText) findViewById(R.id.txtNomeProduto);
            // Only the name field opens the search mode dialog on long press; see onLongClick.
            txtProdutoNome.setOnLongClickListener(this);

            // hasFocus is ignored, so this runs on both gaining and losing focus. If the last
            // search used only the description, moving to the code field clears the description,
            // so the two fields do not mix in the next search.
            txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (vPesqDescricao && !vPesqCodigo) {
                        txtProdutoNome.setText(EMPTY_STRING);
                        vPesqDescricao = false;
                    }
                }
            });

            // Mirror of the listener above: after a code-only search, touching the name field
            // clears the code.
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
                public void onClick(View view) {
                    PesquisarProdutos();
                }
            });

            SharedPreferences settings;
            settings = App.getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
            if (settings != null) {
                // With no saved value the mode is 2, the description search.
                LoadSearchMode(settings.getInt("ProductSearchMode", 2));
            }

            // When items are added to or deleted from the order, the rows are redrawn so getView
            // re-checks isProdutoExistente and recolors them. Other operations are ignored. The
            // update is posted with runOnUiThread so the adapter is touched on the UI thread
            // whatever thread raises the event.
            oPedidosItemsChangeListener = new PedidoItemsChangedEventListener() {
                public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            switch (evt.getOperation()) {
                                case ADD:
                                case DELETE:
                                    adapterProduto.notifyDataSetChanged();
                                    break;
                            }
                        }
                    });

                }
            };

            // Registered on the current order; onDestroy removes it so the order keeps no
            // reference to this activity.
            App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);

            vListarProdutosPorEmbalagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S");
            vSomenteEstoqueProdutosAcimaGiro = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S");
            // These filter flags must be set before the first search at the end of onCreate,
            // because PesquisarProdutos does not set them itself.
            App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(vSomenteEstoqueProdutosAcimaGiro);
            App.getFiltroProdutos().setListarProdPorEmbalagens(vListarProdutosPorEmbalagem);
            vExibirCodFabrica = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", "S").equals("S");

            // Initial search, with both fields empty and the mode loaded above.
            PesquisarProdutos();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // App's state is saved alongside the Bundle so onCreate can restore it with
            // App.restoreInstanceData.
            App.saveInstanceData(savedInstanceState);

            super.onSaveInstanceState(savedInstanceState);
        }

        @Override
        protected void onDestroy() {
            // The order may already be gone; in that case there is no listener left to remove.
            if (App.getPedido() != null)
                App.getPedido().removeItemsChangedListener(oPedidosItemsChangeListener);
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Reacts only to a successful result for request code 1, refreshing data through the
            // shared PedidoProdutosUtilities.
            if ((requestCode == 1)
                    && (resultCode == RESULT_OK)) {
                oPedidoProdutosUtilities.AtualizarFilialRetira();
            }
        }

        @Override
        public void onBackPressed() {
            // Only the back key clears the similar-product code on the shared filter; otherwise it
            // keeps the value set in onCreate.
            App.getFiltroProdutos().setCodigoProdSimilares(null);
            finish();
        }

        @Override
        public boolean onLongClick(View v) {
            // Builds the search mode dialog. The controls start from vModoPesquisa, and OK saves,
            // applies and searches with the new mode.
            final Dialog dialog = new Dialog(ActPedidoTabelaProdSimilares.this);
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

            // Search mode is a bit mask; each option owns one bit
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

            // The active-ingredient option exists only for branches that use medicine control. If
            // the saved mode had it checked, the dialog falls back to description; for example,
            // mode 65 (wildcard + active ingredient) opens with wildcard and description checked.
            if (!App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
                rbPrincAtivo.setVisibility(View.GONE);
                if (rbPrincAtivo.isChecked()) rbDescricao.setChecked(true);
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the mask from the controls, one bit per checked option; for
                    // example, description with wildcard gives 2 | 1 = 3. The bit values match the
                    // ones read when the dialog opens and the ones LoadSearchMode tests.
                    int vSelectedSearchMode = 0;
                    if (rbDescricao.isChecked()) {
                        vSelectedSearchMode |= 2;
                    }
                    if (rbFornecedor.isChecked()) {
                        vSelectedSearchMode |= 4;
                    }
                    if (rbDepartamento.isChecked()) {
                        vSelectedSearchMode |= 8;
                    }
                    if (rbSecao.isChecked()) {
                        vSelectedSearchMode |= 16;
                    }
                    if (rbCodBarras.isChecked()) {
                        vSelectedSearchMode |= 32;
                    }
                    if (rbCodFabrica.isChecked()) {
                        vSelectedSearchMode |= 512;
                    }
                    if (rbPrincAtivo.isChecked()) {
                        vSelectedSearchMode |= 64;
                    }
                    if (rbMarca.isChecked()) {
                        vSelectedSearchMode |= 128;
                    }
                    if (rbInfTecnicas.isChecked()) {
                        vSelectedSearchMode |= 256;
                    }
                    if (chkCuringa.isChecked()) {
                        vSelectedSearchMode |= 1;
                    }

                    SharedPreferences settings;
                    settings = App.getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("ProductSearchMode", vSelectedSearchMode);
                    // commit writes synchronously, so the next onCreate reads the new mode from
                    // the same "ProductSearchMode" key.
                    editor.commit();

                    // Applies the mode before searching, because PesquisarProdutos copies
                    // vModoPesquisa into the filter.
                    LoadSearchMode(vSelectedSearchMode);
                    PesquisarProdutos();
                    dialog.dismiss();
                }
            });

            dialog.show();

            // Returning true consumes the long press.
            return true;
        }

        /**
         * Stores the mask and sets the name field's hint from the first matching bit, in this
         * order: 2, 4, 8, 16, 32, 512, 64, 128, 256. Bit 512 is tested before 64. A mask with only
         * the wildcard bit, such as 1, matches none and leaves the hint unchanged; mode 3 shows
         * "Produto".
         */
        private void LoadSearchMode(int pSearchMode) {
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
         * Runs one search: it fills the shared filter from the fields and the current order, then
         * queries on a worker thread. The progress dialog shown here is dismissed either on the
         * parse-failure path or after the results reach the adapter.
         */
        protected void PesquisarProdutos() {

            final Pedido pedido = App.getPedido();
            final Produto.Search filtroProdutos = App.getFiltroProdutos();

            // Both flags start false and are set again only for the fields that are used, so the
            // focus listeners see the state of this search.
            vPesqDescricao = false;
            vPesqCodigo = false;

            App.ProgressDialogShow(ActPedidoTabelaProdSimilares.this, "Pesquisando produtos similares. Aguarde...");

            if (txtProdutoCodigo.getText().toString().trim().length() > 0) {
                // The code field is parsed as a long. Text that is not a whole number a long can
                // hold, such as "12a", is no product's code, so the search ends at once with an
                // empty list. The description is lower-cased before it goes to the filter.
                try {
                    filtroProdutos.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
                    App.ProgressDialogDimiss(ActPedidoTabelaProdSimilares.this);
                    return;
                }
                vPesqCodigo = true;
            } else {
                filtroProdutos.setCodigo(null);
            }

            if (txtProdutoNome.getText().toString().trim().length() > 0) {
                // Emptiness is checked on trimmed text, but the filter receives the untrimmed,
                // lower-cased text.
                filtroProdutos.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
                vPesqDescricao = true;
            } else {
                filtroProdutos.setDescricao(null);
            }

            filtroProdutos.setModoPesquisa(vModoPesquisa);

            // All of these values come from the current order, so the order, its branch, client,
            // payment plan, representative, configuration and sale type must be present before a
            // search.
            filtroProdutos.setFilial(pedido.getFilial().getCodigo());
            filtroProdutos.setRegiao(pedido.getNumRegiao());
            filtroProdutos.setPraca(pedido.getCliente().getPraca().getCodigo());
            filtroProdutos.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
            filtroProdutos.setRca((short) pedido.getRepresentante().getCodigo());
            filtroProdutos.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
            filtroProdutos.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
            filtroProdutos.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
            filtroProdutos.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
            filtroProdutos.setConsideraEstoquePendente(pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
            filtroProdutos.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
            filtroProdutos.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
            // Wholesale pricing is on only when the branch's pricing type equals "A".
            filtroProdutos.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
            filtroProdutos.setTipoVenda(pedido.getTipoVenda().getCodigo());
            filtroProdutos.setUtilizaCodProdPrincBuscaSimilar(vUtilizaFiltroCodPrincipal);

            new Thread() {
                public void run() {
                    // This value is read on the worker thread just before the query, unlike the
                    // other filter fields, which are set on the UI thread.
                    filtroProdutos.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
                    final Produtos oProdutosBLL = new Produtos();
                    // The query and Dispose run off the UI thread; only the results are posted
                    // back.
                    final List<Produto> oProdutos = oProdutosBLL.ListarProdutos(filtroProdutos);
                    oProdutosBLL.Dispose();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the list, closes the progress dialog, hides the keyboard
                            // and scrolls back to the first row.
                            adapterProduto.cleanAndAddAll(oProdutos);
                            App.ProgressDialogDimiss(ActPedidoTabelaProdSimilares.this);
                            App.HideSoftKeyboard(btnPesquisar);
                            linearLayoutTabela.requestFocus();
                            getListView().setSelection(0);
                        }
                    });
                }
            }.start();
        }

        /**
         * Required by OnScrollListener; both scroll callbacks do nothing here.
         */
        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {

        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }

        /**
         * Row adapter for the search results. Its Boolean flags read configuration once, when the
         * adapter is created in onCreate.
         */
        private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {

            Boolean vIsFieldVisible_MARCA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S");
            Boolean vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
            Boolean vIsFieldVisible_PMC = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PMC", "N").equals("S");
            Boolean vIsFieldVisible_PF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PF", "N").equals("S");
            Boolean vIsFieldVisible_PercPF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S");

            public ProdutoAdapter(Context context, int textViewResourceId,
                                  List<Produto> items) {
                super(context, textViewResourceId, items);
                // Sets the activity's bar-code flag rather than an adapter field; getView reads it
                // for every row.
                vExibirCodBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are recycled, so every branch below sets visibility and text both ways, or
                // a reused row would keep the previous product's state.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.pedido_tabela_row, null);
                }
                final Produto oProduto = items.get(position);
                TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodProduto);
                TextView txtNome = (TextView) v.findViewById(R.id.txtNomeProduto);
                TextView txtEmbalagem = (TextView) v.findViewById(R.id.txtEmbalagem);
                TextView txtUnidade = (TextView) v.findViewById(R.id.txtUnidade);
                TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
                TextView txtMarca = (TextView) v.findViewById(R.id.txtMarca);
                TextView txtPMC = (TextView) v.findViewById(R.id.txtPMC);
                TextView txtPF = (TextView) v.findViewById(R.id.txtPF);
                TextView txtPercPF = (TextView) v.findViewById(R.id.txtPercPF);
                TextView txtCodFabrica = (TextView) v.findViewById(R.id.txtCodFabrica);
                TextView txtCodBarras = (TextView) v.findViewById(R.id.txtCodBarras);
                LinearLayout lLayoutMarca = (LinearLayout) v.findViewById(R.id.linearLayoutMarca);
                LinearLayout lLayoutPMC = (LinearLayout) v.findViewById(R.id.linearLayoutPMC);
                LinearLayout lLayoutPF = (LinearLayout) v.findViewById(R.id.linearLayoutPF);
                LinearLayout lLayoutPercPF = (LinearLayout) v.findViewById(R.id.linearLayoutPercPF);
                LinearLayout lLayoutCodFabrica = (LinearLayout) v.findViewById(R.id.linearCodFabrica);
                LinearLayout lLayoutCodBarras = (LinearLayout) v.findViewById(R.id.linearLayoutCodBarras);
                LinearLayout linearPrecoVenda = (LinearLayout) v.findViewById(R.id.linearPrecoVenda);

                if (isOcultarPrecoVenda) {
                    linearPrecoVenda.setVisibility(View.GONE);
                } else {
                    linearPrecoVenda.setVisibility(View.VISIBLE);
                }

                if (txtCodigo != null) {
                    // "%,d" groups digits with the default locale's separator; for example, 12345
                    // shows as 12,345 or 12.345.
                    txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
                }

                if (txtNome != null) {
                    txtNome.setText(oProduto.getDescricao());

                    Boolean isProdutoInserido = false;

                    // When products are listed by packaging, a product counts as in the order only
                    // if its code and bar code both match; otherwise the code alone decides.
                    if (!App.getFiltroProdutos().isListarProdPorEmbalagens()){
                        isProdutoInserido = App.getPedido().isProdutoExistente(oProduto.getCodigo());
                    }else{
                        isProdutoInserido = App.getPedido().isProdutoExistente(oProduto.getCodigo(), oProduto.getCodigoBarras());
                    }

                    // Color priority: already in the order, then no available stock (zero or less,
                    // shown in red), then the normal style.
                    if (isProdutoInserido) {
                        txtCodigo.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);
                        txtNome.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);

                    } else if (oProduto.getEstoqueDisponivel() <= 0.0d) {
                        txtCodigo.setTextColor(Color.RED);
                        txtNome.setTextColor(Color.RED);
                    } else {
                        txtCodigo.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                        txtNome.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                    }
                    if (vIsUsaNomeEcommerce) {
                        txtNome.setMaxLines(3);
                        txtNome.setSingleLine(false);
                    }
                }

                // The factory code shows only when the search mode has bit 512 set and the
                // HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB setting is on.
                if (((vModoPesquisa & 512) == 512)
                        && txtCodFabrica != null && vExibirCodFabrica) {
                    txtCodFabrica.setText(oProduto.getCodFabrica());
                    lLayoutCodFabrica.setVisibility(View.VISIBLE);

                } else {
                    lLayoutCodFabrica.setVisibility(View.GONE);
                }

                if (txtEmbalagem != null) {
                    txtEmbalagem.setText(oProduto.getEmbalagem());
                }

                if (txtUnidade != null) {
                    txtUnidade.setText(oProduto.getUnidade());
                }

                if (txtValor != null) {
                    txtValor.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
                }

                if (lLayoutMarca != null) {
                    if (vIsFieldVisible_MARCA) {
                        lLayoutMarca.setVisibility(View.VISIBLE);
                        if (txtMarca != null) {
                            txtMarca.setText(oProduto.getMarca());
                        }

                    } else {
                        lLayoutMarca.setVisibility(View.GONE);
                    }
                }

                // PMC needs the setting, a branch with medicine control and a non-null value.
                if (vIsFieldVisible_PMC && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoMaximoConsumidor() != null) {
                    lLayoutPMC.setVisibility(View.VISIBLE);
                    if (txtPMC != null) {

                        txtPMC.setText(App.currencyFormat.format(oProduto.getPrecoMaximoConsumidor()));
                    }
                } else {
                    lLayoutPMC.setVisibility(View.GONE);
                }
                // Factory price adds a further rule: the product's goods type must be "M" or "MA".
                if (vIsFieldVisible_PF && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                        (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {
                    lLayoutPF.setVisibility(View.VISIBLE);
                    if (txtPF != null) {
                        txtPF.setText(App.currencyFormat.format(oProduto.getPrecoFabrica()));
                    }
                } else {
                    lLayoutPF.setVisibility(View.GONE);
                }

                if (vIsFieldVisible_PercPF && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                        (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {
                    lLayoutPercPF.setVisibility(View.VISIBLE);
                    if (txtPercPF != null) {
                        // Percentage below factory price: (PF − table) / PF × 100. For example, PF
                        // 10.00 and table 8.00 give (10 − 8) / 10 × 100 = 20, shown as "20%"; a
                        // table price of 12.00 gives -20%.
                        txtPercPF.setText(String.format("%s%%", App.numFormat.format(((oProduto.getPrecoFabrica() - oProduto.getPrecoTabela()) / oProduto.getPrecoFabrica()) * 100)));
                    }
                } else {
                    lLayoutPercPF.setVisibility(View.GONE);
                }

                if (vExibirCodBarras && oProduto.getCodigoBarras() != null) {
                    lLayoutCodBarras.setVisibility(View.VISIBLE);
                    if (txtCodBarras != null) {
                        txtCodBarras.setText(oProduto.getCodigoBarras().toString());
                    }
                } else {
                    lLayoutCodBarras.setVisibility(View.GONE);
                }

                // Sets the row's policy image from the product's mask value.
                DefinirMascaraPolitica(v, oProduto.getMskPoliticasComm());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A tap opens the product details with its code, bar code and sequence; a
                        // long press uses the listener built by PedidoProdutosUtilities.
                        oPedidoProdutosUtilities.AbrirPopUpDetalhes(oProduto.getCodigo(), oProduto.getCodigoBarras(), oProduto.getSequencia());
                    }
                });

                v.setOnLongClickListener(oPedidoProdutosUtilities.ObterLongClickListenerProduto(ActPedidoTabelaProdSimilares.this, oProduto));
                return v;
            }

            /**
             * Values 1 to 15 each select their own drawable, mascaraproduto1 to mascaraproduto15.
             * Any other value hides the image with INVISIBLE, so it still takes its space in the
             * row.
             */
            private void DefinirMascaraPolitica(View v, int mskPoliticasComm) {
                ImageView imageViewMskPolitica = (ImageView) v.findViewById(R.id.imageViewMskPolitica);
                // Made visible first because a recycled row may have been left INVISIBLE by the
                // default case.
                imageViewMskPolitica.setVisibility(View.VISIBLE);
                switch (mskPoliticasComm) {
                    case 1:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto1));
                        break;
                    case 2:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto2));
                        break;
                    case 3:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto3));
                        break;
                    case 4:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto4));
                        break;
                    case 5:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto5));
                        break;
                    case 6:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto6));
                        break;
                    case 7:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto7));
                        break;
                    case 8:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto8));
                        break;
                    case 9:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto9));
                        break;
                    case 10:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto10));
                        break;
                    case 11:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto11));
                        break;
                    case 12:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto12));
                        break;
                    case 13:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto13));
                        break;
                    case 14:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto14));
                        break;
                    case 15:
                        imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto15));
                        break;
                    default:
                        imageViewMskPolitica.setVisibility(View.INVISIBLE);
                        break;
                }

            }
        }

    }
