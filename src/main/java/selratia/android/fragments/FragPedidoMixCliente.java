/*
 * Lists the current client's product mix in a tab of the order screen and filters it by a product
 * code and a description field. Each row shows the product's last sale: date, payment plan,
 * billing, branch, quantity, prices, discount, stock and brand. onStart wires the views, the
 * adapter, the saved search mode and a listener on the order's items. pesquisar then copies the
 * order's data into the Search filter held by App and hands it to the adapter. The adapter cancels
 * any load still running and starts ListarProdutosMixAsyncTask, whose result replaces
 * mArrayMixCliente before the list is redrawn. Each bound row also starts its own monthly-sales
 * load and opens the add-product dialog when tapped.
 */
package selratia.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import norvavan.android.Util.Log;
import norvavan.android.barcode.IntentIntegrator;
import norvavan.android.barcode.IntentResult;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.DAL.Produtos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.QuantidadeVendaMes;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActPedidoTabelaImagens;
import selratia.android.adapters.AdapterQuantidadeVendasProduto;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.PesquisaDinamica;
import selratia.android.utilities.UtilImagemProduto;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

/**
 * A single fragment answers several callers. As View.OnClickListener it handles the search button
 * and the barcode icon. As OnLongClickListener it opens the search-mode dialog from the
 * description field. Through IPesquisaDinamica it swaps the search button icon. Dismissing the
 * color legend dialog reruns the search, and ITabConfig supplies the tab's title.
 */
public class FragPedidoMixCliente extends Fragment implements View.OnClickListener, View.OnLongClickListener, IPesquisaDinamica, ITabConfig, DialogLegendaCor.DialogLegendaDismiss, IReloadableFragment {
    /**
     * Stays null until onStart's setup assigns it. The load task treats null as a first load: it
     * shows the progress bar and skips the adapter refresh.
     */
    public ListView mListViewMixCliente;
    public TextView empty_view;
    /**
     * The list the adapter reads for its count, items and rows. A finished load replaces the whole
     * list rather than changing it in place. Before the first load it is empty, so the list shows
     * no rows.
     */
    public List<Cliente.MixCliente> mArrayMixCliente = new ArrayList<>();
    /**
     * Read when the field is created and again in onCreate. When products are listed by packaging
     * and this is true, a row tap checks the order for the product by code alone, with a null
     * barcode.
     */
    public boolean IgnoraEmbalagemMIXcli = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_EMB_MIXCLI", false);
    /**
     * When true, every row hides both the packaging label and its value. The flag is read once in
     * onCreate, so rows never need to show them again.
     */
    public boolean ocultarEmbalagem;

    /**
     * Caches one row's views so findViewById runs once per inflated row; a recycled row gets its
     * holder back from the row's tag. mRecyclerViewTotalMes also carries, as its tag, the latest
     * monthly-sales task started for that row.
     */
    public static class ViewHolderItem {
        public TextView txtHistorico;
        public View layoutDescricaoProduto;
        public ImageView imageViewMediaIndicator;
        public AppCompatImageView appCompatImageViewExpand;
        public RecyclerView mRecyclerViewTotalMes;
        public LinearLayout mLinearLayoutTotalMes;
        public LinearLayout linearLayoutMetas;
        public LinearLayout linearLayoutPercAting;
        public MaterialProgressBar progressBarMaterial;
        public TextView txtMetaPrevista;
        public TextView txtMetaAtingida;
        public TextView txtPercAtingido;
    }

    /**
     * Key of the search-mode bit mask in the "PESalesPrefs" file. When nothing is saved, onStart
     * loads 2, the description mode.
     */
    private static final String SEARCH_MODE_KEY = "ProductSearchMode";
    //region Members

    public EditText txtProdutoCodigo, txtProdutoNome;
    public ImageButton btnPesquisar;
    public ListView listView;
    public TextInputLayout inputLayoutCodigo, inputLayoutDescricao;
    public ProgressBar progressBar;
    public ImageView imageViewPesquisarPorCodigoDeBarras;
    /**
     * Created with the fragment, set to null in onStop, and recreated in onStart only when dynamic
     * search is enabled. It is attached as a text watcher to both search fields.
     */
    public PesquisaDinamica pesquisaDinamica = new PesquisaDinamica(this);
    /**
     * Private preferences file that holds the search mode and the filter, focus and keyboard
     * options. It is separate from the default shared preferences, which hold the extra-info
     * toggle.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
    /**
     * These three options are reloaded from settings each time onStart runs its setup. Defaults:
     * keep the filter, no dynamic search, hide the keyboard.
     */
    public boolean apagaFiltroAposPesquisa, utilizaPesquisaDinamica, ocultarTecladoAposPesquisaProd;
    public boolean filtrarmix, exibirQuantidadeVendaMes;
    /**
     * Order setting read in onStart. When it is above zero, a row whose available stock exceeds it
     * shows "Normal" instead of the number.
     */
    public int vQuantidadeMaximaEstoque;
    /**
     * Recomputed in onStart; when true, every row hides its stock block.
     */
    public boolean isOcultarEstoqueDisponivel = false;
    /**
     * Created once, the first time the list has no adapter. Later starts reuse it, together with
     * the per-position extra-info choices it holds.
     */
    public MixClienteAdapter oMixClienteAdapter;
    /**
     * Kept in a field so the next onStart and onDestroy can remove exactly the listener that was
     * registered on the order.
     */
    public PedidoItemsChangedEventListener oPedidosItemsChangeListener;
    /**
     * Maps each search option to whether it is enabled; filled in onStart. LoadSearchMode and the
     * mode dialog use each value as a boolean, so every key they read must have an entry.
     */
    public HashMap<PesquisaProdutos, Boolean> oConfPesProd;
    /**
     * Set by pesquisar just before a load starts, so the task shows the progress bar. It is
     * cleared once the result arrives.
     */
    public boolean isPesquisa = false;
    public boolean vUsaEstPrevisaoVendas;
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;
    public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
    //endregion
    //region Métodos
    public View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            txtProdutoCodigo.setText("");
            txtProdutoNome.setText("");

        }
    };
    /**
     * Empties both fields and then puts back the magnifier icon, with this fragment as the click
     * handler that runs the search.
     */
    public View.OnClickListener listenerLimpar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            txtProdutoCodigo.setText("");
            txtProdutoNome.setText("");
            trocarXPorLupa();

        }
    };
    /**
     * Bit mask of the search mode: 1 partial, 2 description, 4 supplier, 8 department, 0x10
     * section, 0x20 barcode, 0x40 active ingredient, 0x80 brand, 0x100 technical info, 0x200
     * factory code, 0x400 original number, 0x800 main product code, 0x1000 supplier code, 0x2000
     * description plus brand. For example, description with partial search is 2 | 1 = 3.
     */
    public int vModoPesquisa;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setHasOptionsMenu is what makes the framework call this fragment's onCreateOptionsMenu
        // and onPrepareOptionsMenu.
        super.onCreate(savedInstanceState);
        //habilita menu deste fragment
        setHasOptionsMenu(true);


        // These configuration flags are read once per fragment creation. Rows and the menu use
        // them for the fragment's whole life.
        this.exibirQuantidadeVendaMes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VENDA_MES", false);

        this.filtrarmix = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA_MIXVENDIDO", false);
        this.vUsaEstPrevisaoVendas = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();

        this.ocultarEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_EMBALAGEM_LISTAGEM", false);

        // Re-reads the same setting as the field initializer, so the value in force is the one
        // read here.
        this.IgnoraEmbalagemMIXcli = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_EMB_MIXCLI", false);


    }

    //endregion
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up in onViewCreated.
        View v = inflater.inflate(R.layout.frag_pedido_mix, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view references taken here are used by onStart and by pesquisar. Both depend on the
        // framework calling onViewCreated before them.
        super.onViewCreated(view, savedInstanceState);

        //region Obtendo referencia dos objetos de layout

        listView = view.findViewById(R.id.ListViewPedidoProdutos);
        txtProdutoCodigo = view.findViewById(R.id.EditTextProdutoCodigo);
        txtProdutoNome = view.findViewById(R.id.EditTextProdutoDescricao);
        empty_view = view.findViewById(R.id.txt_empty);
        btnPesquisar = view.findViewById(R.id.ButtonPesquisarProdutos);
        progressBar = view.findViewById(R.id.progressBar);
        inputLayoutCodigo = view.findViewById(R.id.input_layout_codigo);
        inputLayoutDescricao = view.findViewById(R.id.input_layout_descricao);
        imageViewPesquisarPorCodigoDeBarras = view.findViewById(R.id.imageViewPesquisarPorCodigoDeBarras);
        //endregion
        inputLayoutCodigo.setHint("Código");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_pedido_mix, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu item may be absent, hence the null check further down. The two filter entries
        // are hidden before that check.
        MenuItem exibirInfExtras = menu.findItem(R.id.exibir_inf_extras);

        // These two filter entries do not apply to this tab.
        menu.findItem(R.id.menuFiltroCurvaTres).setVisible(false);
        menu.findItem(R.id.menuFiltroTotalMes).setVisible(false);

        if (exibirInfExtras == null)
            return;

        // With month sales always shown, the toggle has nothing to do and is disabled. Without it,
        // and without mix filtering, the toggle is hidden. In every case the title is then set
        // again from the stored preference.
        if (this.exibirQuantidadeVendaMes) {
            exibirInfExtras.setEnabled(false);
            exibirInfExtras.setTitle(R.string.ocultar_inf_extras);
        } else if (!filtrarmix) {
            exibirInfExtras.setVisible(false);
        }

        if (isPrefExibirExtras()) {
            exibirInfExtras.setTitle(R.string.ocultar_inf_extras);
        } else {
            exibirInfExtras.setTitle(R.string.exibir_inf_extras);
        }

        // Runs whenever the menu is prepared, so a changed branch reloads the list then as well as
        // on start.
        if (App.getPedido().getFilialAlterada()) {
            pesquisar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the stored extra-info preference. It then clears the per-position overrides so
        // every row falls back to the new value, and redraws. The adapter is null until onStart
        // has run.
        switch (item.getItemId()) {
            case R.id.exibir_inf_extras:
                if (isPrefExibirExtras()) {
                    item.setTitle(R.string.ocultar_inf_extras);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(getString(R.string.pref_exibir_inf_extras), false).apply();
                } else {
                    item.setTitle(R.string.exibir_inf_extras);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(getString(R.string.pref_exibir_inf_extras), true).apply();
                }

                if (oMixClienteAdapter != null) {
                    oMixClienteAdapter.limparConfiguracoes();
                    oMixClienteAdapter.notifyDataSetChanged();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Defaults to true: extra info is shown while the preference has never been saved.
     */
    public final boolean isPrefExibirExtras() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.pref_exibir_inf_extras), true);
    }

    //region Eventos

    public void onStart() {
        super.onStart();

        // abrirImagem sets this flag before opening the image screen. While it is set, the setup
        // below is skipped and only the branch check at the end runs.
        if (!App.naoRecarregarDadosAoVoltar) {
            // Oculta o estoque quando não configurado para exibi-lo e sem acesso à rotina 500
            this.isOcultarEstoqueDisponivel = !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S") && !App.getUsuario().CheckIfAccessIsGranted(500, 2);

            // From here on mListViewMixCliente is non-null. The load task reads that as "setup has
            // run" and refreshes the adapter when a result arrives.
            mListViewMixCliente = listView;
            vQuantidadeMaximaEstoque = App.getPedido().getConfiguracoes().getQuantidaMaximaEstoque();

            // Only the first start creates the adapter. Later starts keep the same adapter and its
            // current list.
            if (listView.getAdapter() == null) {
                oMixClienteAdapter = new MixClienteAdapter(getActivity());
                listView.setAdapter(oMixClienteAdapter);
            }

            //region Obtendo configuração do modo de pesquisa do produto
            oConfPesProd = Configuracoes.ObterConfiguracaoPesquisaProdutos();

            //endregion

            oPedidoProdutosUtilities = ((ActPedido) getActivity()).getUtilitiesPedidoProdutos();
            // Both utilities come from the host activity, which must be an ActPedido for these
            // casts to succeed.
            this.oPedidoManipulacaoUtilities = ((ActPedido) getActivity()).getUtilitiesManipulacaoPedido();
            oPedidoManipulacaoUtilities.carregarAlertasInicial();

            //region Pesquisa Rápida
            txtProdutoNome.setOnLongClickListener(this);

            // These listeners fire on both gaining and losing focus. If the last search used only
            // the description, touching the code field clears the description. The reverse also
            // applies: if the last search used only the code, the description field clears the
            // code.
            txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (vPesqDescricao && !vPesqCodigo) {
                        txtProdutoNome.setText("");
                        vPesqDescricao = false;
                    }
                }
            });

            txtProdutoNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!vPesqDescricao && vPesqCodigo) {
                        txtProdutoCodigo.setText("");
                        vPesqCodigo = false;
                    }
                }
            });

            // Missing values fall back to the same defaults as the else branch: keep the filter,
            // no dynamic search, hide the keyboard.
            if (settings != null) {
                apagaFiltroAposPesquisa = settings.getBoolean("apagaFiltroAposPesquisa", false);
                utilizaPesquisaDinamica = settings.getBoolean("utilizaPesquisaDinamica", false);
                ocultarTecladoAposPesquisaProd = settings.getBoolean("ocultarTecladoAposPesquisaProd", true);
            } else {
                apagaFiltroAposPesquisa = false;
                utilizaPesquisaDinamica = false;
                ocultarTecladoAposPesquisaProd = true;
            }

            //region Obtendo configuração do modo de pesquisa salvo nas preferências
            if (settings != null) {
                // LoadSearchMode reads oConfPesProd and the input views, so it must run after both
                // are set above.
                LoadSearchMode(settings.getInt(SEARCH_MODE_KEY, 2));
            }
            //endregion

            // A start that runs this setup again replaces the listener of the previous one.
            App.getPedido().removeItemsChangedListener(oPedidosItemsChangeListener);
            // The event may come from any thread, so the redraw is posted to the UI thread. Only
            // ADD and DELETE redraw, which lets getView recolor a row green once its product is in
            // the order.
            oPedidosItemsChangeListener = new PedidoItemsChangedEventListener() {
                @Override
                public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt) {
                    // Once the fragment is detached, getActivity is null and the event is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (evt != null && oMixClienteAdapter != null && evt.getOperation() != null
                                        && (PedidoItemsChangedEventType.ADD == evt.getOperation() || PedidoItemsChangedEventType.DELETE == evt.getOperation())) {
                                    oMixClienteAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            };
            App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);

            //region Pesquisa Dinâmica
            if (utilizaPesquisaDinamica) {
                // onStop sets the watcher to null, so a restart builds a new one before attaching
                // it to both fields.
                if (pesquisaDinamica == null)
                    pesquisaDinamica = new PesquisaDinamica(this);
                txtProdutoNome.addTextChangedListener(pesquisaDinamica);
                txtProdutoCodigo.addTextChangedListener(pesquisaDinamica);
            }
            //endregion
            //region Pesquisa

            btnPesquisar.setOnClickListener(this);
            imageViewPesquisarPorCodigoDeBarras.setOnClickListener(this);
            //endregion
        }

        // This check runs even when the setup above was skipped, so a branch change still reloads
        // the list.
        if (App.getPedido().getFilialAlterada()) {
            pesquisar();
        }
    }
    //endregion

    //region Outros
    public boolean vPesqDescricao, vPesqCodigo;


    public void onStop() {
        super.onStop();
        // onResume checks for null before refreshing the search icon, so the watcher's icon is
        // only refreshed after onStart has rebuilt it.
        pesquisaDinamica = null;
    }

    /**
     * The order outlives this tab, so the listener added in onStart goes with it; a closed order
     * (null) needs no removal.
     */
    @Override
    public void onDestroy() {
        if (App.getPedido() != null)
            App.getPedido().removeItemsChangedListener(oPedidosItemsChangeListener);
        super.onDestroy();
    }

    //endregion

    //region Métodos

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request 50 with GPS required and not blocked hands control back to the order utilities
        // so the paused order flow can continue.
        if (requestCode == 50 && oPedidoManipulacaoUtilities.isGpsRequired() && !oPedidoManipulacaoUtilities.isBloqueiaUsoGPS()) {
            oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
        }

        //region Leitura de código de barras pela câmera
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            // Any NullPointerException from filling the field or searching is logged. The log
            // falls back to "onActivityResult" when the exception has no message.
            try {
                txtProdutoNome.setText(scanResult.getContents());
                pesquisar();
            } catch (NullPointerException ex) {
                Log.e("FragPedidoMixCliente", ex.getMessage() != null ? ex.getMessage() : "onActivityResult");
            }
        }
        //endregion
    }

    /**
     * Opens a dialog with one choice per enabled search option, checked from the current mask. OK
     * rebuilds the mask, saves it, applies it and searches again. Returning true consumes the long
     * press.
     */
    public boolean onLongClick(View view) {

        //cria objeto para o dialogo
        final Dialog dialog = new Dialog(getActivity());

        //seta o layout do dialog
        dialog.setContentView(R.layout.dialog_pedido_produto_modo_pesquisa);

        //dá um titulo para o dialogo
        dialog.setTitle("Modo de Pesquisa");

        //seta o botão para cancelar a caixa de dialogo com o atributo
        //se o atributo for passado com o parametro "true" o dialogo poderá ser cancelado
        //se o parametro for passado com o parametro "false" o dialogo não vai ser cancelado
        // clicando na parte escura da janela principal da aplicação
        dialog.setCancelable(true);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        CheckBox chkParcial = dialog.findViewById(R.id.ckCuringa);

        RadioButton rbModoPesquisaDescricao = dialog.findViewById(R.id.rbModoPesquisaDescricao);
        RadioButton rbModoPesquisaFornecedor = dialog.findViewById(R.id.rbModoPesquisaFornecedor);
        RadioButton rbModoPesquisaDepartamento = dialog.findViewById(R.id.rbModoPesquisaDepartamento);
        RadioButton rbModoPesquisaSecao = dialog.findViewById(R.id.rbModoPesquisaSecao);
        RadioButton rbModoPesquisaCodBarras = dialog.findViewById(R.id.rbModoPesquisaCodigoDeBarras);
        RadioButton rbModoPesquisaCodFabrica = dialog.findViewById(R.id.rbModoPesquisaCodigoFabrica);
        RadioButton rbModoPesquisaPrincAtivo = dialog.findViewById(R.id.rbModoPesquisaPrincipioAtivo);
        RadioButton rbModoPesquisaMarca = dialog.findViewById(R.id.rbModoPesquisaMarca);
        RadioButton rbModoPesquisaInfTecnicas = dialog.findViewById(R.id.rbModoPesquisaInfTecnicas);
        RadioButton rbModoPesquisaNumOriginal = dialog.findViewById(R.id.rbModoPesquisaNumOriginal);
        RadioButton rbModoPesquisaCodProdPrincipal = dialog.findViewById(R.id.rbModoPesquisaCodProdPrincipal);
        final RadioButton rbModoPesquisaCodFornecedor = dialog.findViewById(R.id.rbModoPesquisaCodFornecedor);
        RadioButton rbModoPesquisaDescricaoMarca = dialog.findViewById(R.id.rbModoPesquisaDescricaoMarca);

        // Each get is used as a boolean, so the option must have an entry in the configuration
        // map. An enabled option is checked when its bit is set in vModoPesquisa. A disabled
        // option is unchecked and hidden.
        if (oConfPesProd.get(PesquisaProdutos.PesquisaParcial)) {
            chkParcial.setChecked((vModoPesquisa & 1) == 1);
        } else {
            chkParcial.setChecked(false);
            chkParcial.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.Secao)) {
            rbModoPesquisaSecao.setChecked((vModoPesquisa & 0x10) == 0x10);
        } else {
            rbModoPesquisaSecao.setChecked(false);
            rbModoPesquisaSecao.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.CodBarras)) {
            rbModoPesquisaCodBarras.setChecked((vModoPesquisa & 0x20) == 0x20);
            // The barcode choice is the only one made explicitly visible; the others keep their
            // layout visibility when enabled.
            rbModoPesquisaCodBarras.setVisibility(View.VISIBLE);
        } else {
            rbModoPesquisaCodBarras.setChecked(false);
            rbModoPesquisaCodBarras.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.PrincipioAtivo)) {
            rbModoPesquisaPrincAtivo.setChecked((vModoPesquisa & 0x40) == 0x40);
        } else {
            rbModoPesquisaPrincAtivo.setChecked(false);
            rbModoPesquisaPrincAtivo.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.Marca)) {
            rbModoPesquisaMarca.setChecked((vModoPesquisa & 0x80) == 0x80);
        } else {
            rbModoPesquisaMarca.setChecked(false);
            rbModoPesquisaMarca.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.InfTecnicas)) {
            rbModoPesquisaInfTecnicas.setChecked((vModoPesquisa & 0x100) == 0x100);
        } else {
            rbModoPesquisaInfTecnicas.setChecked(false);
            rbModoPesquisaInfTecnicas.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.CodProdPrincipal)) {
            rbModoPesquisaCodProdPrincipal.setChecked((vModoPesquisa & 0x800) == 0x800);
        } else {
            rbModoPesquisaCodProdPrincipal.setChecked(false);
            rbModoPesquisaCodProdPrincipal.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.Departamento)) {
            rbModoPesquisaDepartamento.setChecked((vModoPesquisa & 8) == 8);
        } else {
            rbModoPesquisaDepartamento.setChecked(false);
            rbModoPesquisaDepartamento.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.NumeroOriginal)) {
            rbModoPesquisaNumOriginal.setChecked((vModoPesquisa & 0x400) == 0x400);
        } else {
            rbModoPesquisaNumOriginal.setChecked(false);
            rbModoPesquisaNumOriginal.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.CodFabrica)) {
            rbModoPesquisaCodFabrica.setChecked((vModoPesquisa & 0x200) == 0x200);
        } else {
            rbModoPesquisaCodFabrica.setChecked(false);
            rbModoPesquisaCodFabrica.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.Descricao)) {
            rbModoPesquisaDescricao.setChecked((vModoPesquisa & 2) == 2);
        } else {
            rbModoPesquisaDescricao.setChecked(false);
            rbModoPesquisaDescricao.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.Fornecedor)) {
            rbModoPesquisaFornecedor.setChecked((vModoPesquisa & 4) == 4);
        } else {
            rbModoPesquisaFornecedor.setChecked(false);
            rbModoPesquisaFornecedor.setVisibility(View.GONE);
        }
        if (oConfPesProd.get(PesquisaProdutos.CodFornec)) {
            rbModoPesquisaCodFornecedor.setChecked((vModoPesquisa & 0x1000) == 0x1000);
        } else {
            rbModoPesquisaCodFornecedor.setChecked(false);
            rbModoPesquisaCodFornecedor.setVisibility(View.GONE);
        }

        if (oConfPesProd.get(PesquisaProdutos.DescricaoMarca)) {
            rbModoPesquisaDescricaoMarca.setChecked((vModoPesquisa & 0x2000) == 0x2000);
        } else {
            rbModoPesquisaDescricaoMarca.setChecked(false);
            rbModoPesquisaDescricaoMarca.setVisibility(View.GONE);
        }

        // When every choice except description is hidden, description is checked, so the user
        // always has a selection to confirm.
        if (rbModoPesquisaFornecedor.getVisibility() == View.GONE && rbModoPesquisaCodBarras.getVisibility() == View.GONE &&
                rbModoPesquisaCodFabrica.getVisibility() == View.GONE && rbModoPesquisaCodProdPrincipal.getVisibility() == View.GONE &&
                rbModoPesquisaDepartamento.getVisibility() == View.GONE && rbModoPesquisaInfTecnicas.getVisibility() == View.GONE &&
                rbModoPesquisaMarca.getVisibility() == View.GONE && rbModoPesquisaNumOriginal.getVisibility() == View.GONE &&
                rbModoPesquisaPrincAtivo.getVisibility() == View.GONE && rbModoPesquisaSecao.getVisibility() == View.GONE &&
                rbModoPesquisaDescricaoMarca.getVisibility() == View.GONE && rbModoPesquisaCodFornecedor.getVisibility() == View.GONE)
            rbModoPesquisaDescricao.setChecked(true);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This local mask starts from zero and shadows the field; the field is only
                // updated through LoadSearchMode below. For example, description with partial
                // checked gives 2 | 1 = 3.
                int vModoPesquisa = 0;

                if (rbModoPesquisaDescricao.isChecked())
                    vModoPesquisa |= 2;
                if (rbModoPesquisaFornecedor.isChecked())
                    vModoPesquisa |= 4;
                if (rbModoPesquisaCodFornecedor.isChecked())
                    vModoPesquisa |= 0x1000;
                if (rbModoPesquisaDepartamento.isChecked())
                    vModoPesquisa |= 8;
                if (rbModoPesquisaSecao.isChecked())
                    vModoPesquisa |= 0x10;
                // The barcode icon is shown only while barcode mode is chosen. LoadSearchMode sets
                // it again from the final mask.
                if (rbModoPesquisaCodBarras.isChecked()) {
                    vModoPesquisa |= 0x20;
                    imageViewPesquisarPorCodigoDeBarras.setVisibility(View.VISIBLE);
                } else {
                    imageViewPesquisarPorCodigoDeBarras.setVisibility(View.GONE);
                }
                if (rbModoPesquisaCodFabrica.isChecked())
                    vModoPesquisa |= 0x200;
                if (rbModoPesquisaPrincAtivo.isChecked())
                    vModoPesquisa |= 0x40;
                if (rbModoPesquisaMarca.isChecked())
                    vModoPesquisa |= 0x80;
                if (rbModoPesquisaInfTecnicas.isChecked())
                    vModoPesquisa |= 0x100;
                if (rbModoPesquisaNumOriginal.isChecked())
                    vModoPesquisa |= 0x400;
                if (rbModoPesquisaCodProdPrincipal.isChecked())
                    vModoPesquisa |= 0x800;
                if (rbModoPesquisaDescricaoMarca.isChecked())
                    vModoPesquisa |= 0x2000;
                if (chkParcial.isChecked())
                    vModoPesquisa |= 1;

                //salva o valor
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putInt(SEARCH_MODE_KEY, vModoPesquisa);
                prefEditor.apply();

                LoadSearchMode(vModoPesquisa);

                pesquisar();
                dialog.dismiss();
            }
        });
        dialog.show();

        return true;
    }

    /**
     * Stores the mask, then picks the hint from the first enabled mode whose bit is set, in this
     * fixed order. If none matches, the mask becomes 2 and the partial bit is lost. For example,
     * 0x21 with barcode enabled shows "Código de Barras" and keeps 0x21. With barcode disabled,
     * the same value falls through and becomes 2.
     */
    public final void LoadSearchMode(int value) {
        vModoPesquisa = value;

        if (oConfPesProd.get(PesquisaProdutos.Descricao) && (vModoPesquisa & 2) == 2) {
            inputLayoutDescricao.setHint("Produto");
        } else if (oConfPesProd.get(PesquisaProdutos.Fornecedor) && (vModoPesquisa & 4) == 4) {
            inputLayoutDescricao.setHint("Fornecedor + Fantasia Fornec.");
        } else if (oConfPesProd.get(PesquisaProdutos.CodFornec) && (vModoPesquisa & 0x1000) == 0x1000) {
            inputLayoutDescricao.setHint("Cód. do Fornecedor");
        } else if (oConfPesProd.get(PesquisaProdutos.Departamento) && (vModoPesquisa & 8) == 8) {
            inputLayoutDescricao.setHint("Departamento");
        } else if (oConfPesProd.get(PesquisaProdutos.Secao) && (vModoPesquisa & 0x10) == 0x10) {
            inputLayoutDescricao.setHint("Seção");
        } else if (oConfPesProd.get(PesquisaProdutos.CodBarras) && (vModoPesquisa & 0x20) == 0x20) {
            inputLayoutDescricao.setHint("Código de Barras");
        } else if (oConfPesProd.get(PesquisaProdutos.CodFabrica) && (vModoPesquisa & 0x200) == 0x200) {
            inputLayoutDescricao.setHint("Código de Fábrica");
        } else if (oConfPesProd.get(PesquisaProdutos.PrincipioAtivo) && (vModoPesquisa & 0x40) == 0x40) {
            inputLayoutDescricao.setHint("Princípio Ativo");
        } else if (oConfPesProd.get(PesquisaProdutos.Marca) && (vModoPesquisa & 0x80) == 0x80) {
            inputLayoutDescricao.setHint("Marca");
        } else if (oConfPesProd.get(PesquisaProdutos.InfTecnicas) && (vModoPesquisa & 0x100) == 0x100) {
            inputLayoutDescricao.setHint("Prod. + Inf. Técnicas");
        } else if (oConfPesProd.get(PesquisaProdutos.NumeroOriginal) && (vModoPesquisa & 0x400) == 0x400) {
            inputLayoutDescricao.setHint("Num. Original");
        } else if (oConfPesProd.get(PesquisaProdutos.CodProdPrincipal) && (vModoPesquisa & 0x800) == 0x800) {
            inputLayoutDescricao.setHint("Cód. Prod. Principal");
        } else if (oConfPesProd.get(PesquisaProdutos.DescricaoMarca) && (vModoPesquisa & 0x2000) == 0x2000) {
            inputLayoutDescricao.setHint("Descrição + Marca");
        } else {
            vModoPesquisa = 2;
            inputLayoutDescricao.setHint("Produto");
        }
        // The icon follows the final mask, so a fallback to 2 hides it even when the saved value
        // had the barcode bit.
        if ((vModoPesquisa & 0x20) == 0x20) {
            imageViewPesquisarPorCodigoDeBarras.setVisibility(View.VISIBLE);
        } else {
            imageViewPesquisarPorCodigoDeBarras.setVisibility(View.GONE);
        }
    }

    /**
     * Since the first test already requires a broker, the condition holds for a broker order whose
     * type is not "PAD" and whose broker price table is not selected. That case shows an alert and
     * does not search. For example, a "PAD" broker order searches normally.
     */
    public void pesquisar() {

        //region Verificação de preenchimento dos dados do broker mabel e da tabela
        Pedido oPedido = App.getPedido();

        if (oPedido.isBroker() && (!oPedido.isBroker() || !oPedido.getTipoBroker().equals("PAD")) &&
                !oPedido.isTabelaPrecoVendaBrokerSelecionada()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getActivity().getString(R.string.atencao));
            builder.setMessage("Informe primeiramente os dados do Estabelecimento e da Tabela do Broker Mabel!");
            builder.setNeutralButton("OK", null);
            builder.create().show();
        } else {
            //endregion
            //region Pesquisa de Produtos
            Search oFiltroPesquisa = App.getFiltroProdutos();

            // Both flags are reset, then set for each field that had text. onClick uses them to
            // clear fields, and the focus listeners use them to decide what to clear.
            vPesqDescricao = false;
            vPesqCodigo = false;

            // The text is trimmed before parsing. Text that is not a whole number a long can hold,
            // such as "12a" or twenty digits, is no product's code: the search runs for
            // Long.MAX_VALUE, which no product's int code equals, and ends with an empty list.
            if (txtProdutoCodigo.getText().toString().trim().length() > 0) {
                try {
                    oFiltroPesquisa.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    oFiltroPesquisa.setCodigo(Long.MAX_VALUE);
                }
                vPesqCodigo = true;
            } else {
                oFiltroPesquisa.setCodigo(null);
            }
            // The description is lower-cased but not trimmed, unlike the code, so " arroz "
            // reaches the filter with its spaces. A blank field sets the description to null.
            if (txtProdutoNome.getText().toString().trim().length() > 0) {
                oFiltroPesquisa.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
                vPesqDescricao = true;
            } else
                oFiltroPesquisa.setDescricao(null);
            // All remaining fields come from the current order. The order must already have a
            // branch, a client with a praça, a payment plan, a representative and a sale type. The
            // price index and the representative code are narrowed to short, so values above 32767
            // wrap.
            oFiltroPesquisa.setModoPesquisa(vModoPesquisa);
            oFiltroPesquisa.setFilial(oPedido.getFilial().getCodigo());
            oFiltroPesquisa.setRegiao(oPedido.getNumRegiao());
            oFiltroPesquisa.setPraca(oPedido.getCliente().getPraca().getCodigo());
            oFiltroPesquisa.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());
            oFiltroPesquisa.setRca((short) oPedido.getRepresentante().getCodigo());
            oFiltroPesquisa.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());
            oFiltroPesquisa.setRestringirFornecedor(oPedido.getConfiguracoes().isRestringirFornecedoresPorUsuario());
            oFiltroPesquisa.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
            oFiltroPesquisa.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
            oFiltroPesquisa.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
            // Pending stock counts if either the branch setting or the order configuration asks
            // for it.
            oFiltroPesquisa.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
            oFiltroPesquisa.setObsPlanoPagamento(oPedido.getPlanoPagamento().getObs());
            oFiltroPesquisa.setUsaNomeEcommerce(oPedido.getConfiguracoes().isUsaNomeEcommerce());
            // Processing mode 'R' marks a counter-reservation order, and branch pricing type "A"
            // turns on wholesale pricing.
            oFiltroPesquisa.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
            oFiltroPesquisa.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));
            oFiltroPesquisa.setTipoVenda(oPedido.getTipoVenda().getCodigo());


            //region Setando Campo Filtro pelo Departamento
            oFiltroPesquisa.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
            //endregion

            //region Setando Filtro que deve ocultar produtos sem embalagem
            oFiltroPesquisa.setOcultarProdutosSemEmbalagem(oPedido.getUtilizaVendaPorEmbalagem());
            //endregion

            isPesquisa = true;

            // The adapter cancels any load still running and starts a new one. The list changes
            // only when that load's onPostExecute runs on the UI thread.
            oMixClienteAdapter.listarProdutos(oFiltroPesquisa);
        }
    }

    @Override
    public void trocarLupaPorX() {
        // While dynamic search shows the X, tapping it clears the fields through clearListener.
        // trocarXPorLupa restores the magnifier and this fragment as the click handler.
        btnPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        btnPesquisar.setOnClickListener(this.clearListener);
    }

    @Override
    public void trocarXPorLupa() {
        btnPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
        btnPesquisar.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the image screen skips the reload. Otherwise each resume searches again.
        // If onStart also searched for a branch change, listarProdutos cancels that earlier load.
        if (!App.naoRecarregarDadosAoVoltar) {
            if (pesquisaDinamica != null) {
                pesquisaDinamica.setIconePesquisa();
            }
            pesquisar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App state is written into the bundle before the fragment's own state.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void callbackDialogLegenda() {
        // Closing the color legend dialog reruns the search, so rows are redrawn after it is
        // dismissed.
        pesquisar();
    }

    /**
     * Searches first, because pesquisar sets the flags that decide which fields to clear. With
     * apagaFiltroAposPesquisa, the fields used are emptied, and both flags are reset either way.
     * Unless the code keyboard is preferred, focus moves to the button.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ButtonPesquisarProdutos:
                pesquisar();
                if (vPesqCodigo) {
                    if (apagaFiltroAposPesquisa)
                        txtProdutoCodigo.setText("");
                    vPesqCodigo = false;
                }
                if (vPesqDescricao) {
                    if (apagaFiltroAposPesquisa)
                        txtProdutoNome.setText("");
                    vPesqDescricao = false;
                }

                boolean pref_code = settings.getBoolean("exibirTecladoCodigo", false);
                if (!pref_code) {
                    btnPesquisar.requestFocus();
                    txtProdutoNome.clearFocus();

                }

                break;
            case R.id.imageViewPesquisarPorCodigoDeBarras:
                // Starts the camera scan; the result arrives in onActivityResult, which fills the
                // description and searches.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan();
                break;
        }

    }

    public void reload() {
        if (this.oMixClienteAdapter != null) {
            this.oMixClienteAdapter.isEmpty();
        }
    }

    /**
     * Clearing and then requesting focus makes the same view gain focus again, which runs its
     * focus listeners once more.
     */
    public final void regainFocus(final View view) {
        view.clearFocus();
        view.requestFocus();
    }

    /**
     * If the description field has focus, the keyboard is shown for it and it is refocused.
     * Otherwise the keyboard is shown and focus moves to the code field. The input service is
     * checked for null before each use.
     */
    public void regainFocusCodProd() {


        if (this.txtProdutoNome.isFocused()) {


            if (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) != null)
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.txtProdutoNome, 0);

            this.txtProdutoNome.clearFocus();
            this.txtProdutoNome.requestFocus();

        } else {
            App.ShowSoftKeyboard();

            if (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) != null)
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.txtProdutoCodigo, 0);

            this.txtProdutoCodigo.clearFocus();
            this.txtProdutoCodigo.requestFocus();
        }
    }

    @Override
    public String getTabName() {
        return "Mix do Cliente";
    }

    /**
     * params[0] is the order's client, passed by listarProdutos, and the filter is captured at
     * construction. Any exception in the query yields an empty list, so the tab shows no rows. In
     * that case Dispose is not called.
     */
    public class ListarProdutosMixAsyncTask extends AsyncTask<Object, Void, List<Cliente.MixCliente>> {

        public Search oFiltroPesquisa;

        public ListarProdutosMixAsyncTask(Search olFiltroPesquisa) {
            this.oFiltroPesquisa = olFiltroPesquisa;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress bar appears on the first load, before setup has aliased the list, and
            // on each explicit search.
            if (mListViewMixCliente == null || isPesquisa) {
                App.ProgressBarShow(listView, progressBar);
            }
        }

        @Override
        public List<Cliente.MixCliente> doInBackground(Object... params) {
            selratia.android.BLL.Produtos oBLLProduto = new selratia.android.BLL.Produtos();
            List<Cliente.MixCliente> arrayMixCliente = new ArrayList<Cliente.MixCliente>();

            try {
                arrayMixCliente = oBLLProduto.ObterMixCliente((Cliente) params[0], this.oFiltroPesquisa);
                oBLLProduto.Dispose();
            } catch (Exception e) {
            }

            return arrayMixCliente;
        }

        @Override
        public void onPostExecute(List<Cliente.MixCliente> arrayMixCliente) {
            // A load superseded by listarProdutos leaves the list, progress bar and flags
            // untouched; the newer load handles them.
            if (isCancelled()) return;

            // The list is replaced even when the refresh below is skipped, so the next redraw
            // shows it.
            mArrayMixCliente = arrayMixCliente;

            if (mListViewMixCliente != null) {
                oMixClienteAdapter.notifyDataSetChanged();
            }

            App.ProgressBarDimiss(listView, progressBar);

            isPesquisa = false;

            // With dynamic search on, focus is left alone so typing can go on. Otherwise the
            // keyboard is hidden when configured, or the focused field is refocused.
            if (ocultarTecladoAposPesquisaProd && !utilizaPesquisaDinamica)
                App.HideSoftKeyboard(btnPesquisar);
            else if (!utilizaPesquisaDinamica) {

                if (txtProdutoNome.isFocused()) {

                    regainFocus(txtProdutoNome);


                } else {

                    regainFocus(txtProdutoCodigo);

                }
            }

            // With the code-keyboard preference and no dynamic search, focus and the keyboard
            // return to the code field after every load.
            boolean pref_code = settings.getBoolean("exibirTecladoCodigo", false);

            if (pref_code && !utilizaPesquisaDinamica) {

                regainFocusCodProd();
            }
        }
    }

    /**
     * Rows come from the outer mArrayMixCliente. hashMapExibirInfExtras records per position
     * whether the user opened or closed a row's extra info.
     */
    public class MixClienteAdapter extends BaseAdapter {

        public Context contexto;
        public boolean vIsFieldVisible_MARCA;
        public boolean vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
        /**
         * Keyed by row position, not product. After a new search, a position keeps the choice made
         * for whatever product was there before, until limparConfiguracoes clears the map.
         */
        public LinkedHashMap<Integer, Boolean> hashMapExibirInfExtras = new LinkedHashMap<>();
        public AsyncTask<Object, Void, List<Cliente.MixCliente>> listarProdutosMixAsyncTask;
        public Search oFiltroPesquisa;

        public MixClienteAdapter(Context olContexto) {
            this.contexto = olContexto;
            this.vIsFieldVisible_MARCA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S");
        }

        /**
         * cancel(false) lets a running query finish, but its onPostExecute then returns early.
         * Only the newest task updates the list, and the order's client is passed as its
         * parameter.
         */
        public void listarProdutos(Search olFiltroPesquisa) {
            if (listarProdutosMixAsyncTask != null) {
                this.listarProdutosMixAsyncTask.cancel(false);
            }
            this.oFiltroPesquisa = olFiltroPesquisa;
            this.listarProdutosMixAsyncTask = new ListarProdutosMixAsyncTask(oFiltroPesquisa);
            this.listarProdutosMixAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, App.getPedido().getCliente());
        }

        @Override
        public int getCount() {
            return mArrayMixCliente.size();
        }

        @Override
        public Cliente.MixCliente getItem(int position) {
            return mArrayMixCliente.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        public final void limparConfiguracoes() {
            this.hashMapExibirInfExtras.clear();
        }


        /**
         * params[0] is the client code (0 without a client) and params[1] the product code. A
         * failed query yields an empty list, which shows the no-history text.
         */
        public class TaskCarregarVendaMes extends AsyncTask<Integer, Void, ArrayList<QuantidadeVendaMes>> {

            public ViewHolderItem viewHolderItem;

            public TaskCarregarVendaMes(ViewHolderItem viewHolderItem) {
                this.viewHolderItem = viewHolderItem;
            }

            @Override

            public void onPreExecute() {
                super.onPreExecute();
                viewHolderItem.txtHistorico.setVisibility(View.GONE);
                viewHolderItem.progressBarMaterial.setVisibility(View.VISIBLE);
            }

            @Override
            public ArrayList<QuantidadeVendaMes> doInBackground(Integer... params) {
                try {
                    Produtos olProdutos = new Produtos();
                    return olProdutos.carregarQuantidadeVendidaMes(params[0], params[1]);
                } catch (Exception olException) {
                    return new ArrayList<>();
                }
            }

            @Override
            public void onPostExecute(ArrayList<QuantidadeVendaMes> arrayListInformacoes) {
                super.onPostExecute(arrayListInformacoes);
                // A recycled row's RecyclerView carries the task started by its latest bind. An
                // older task that finishes later returns here and leaves the row to the newer one.
                if (viewHolderItem.mRecyclerViewTotalMes.getTag() != this) {
                    return;
                }
                viewHolderItem.progressBarMaterial.setVisibility(View.GONE);
                if (arrayListInformacoes.size() == 0) {
                    viewHolderItem.txtHistorico.setVisibility(View.VISIBLE);
                } else viewHolderItem.txtHistorico.setVisibility(View.GONE);
                AdapterQuantidadeVendasProduto adapter = new AdapterQuantidadeVendasProduto(arrayListInformacoes);
                viewHolderItem.mRecyclerViewTotalMes.setAdapter(adapter);
            }
        }

        /**
         * Exibi as informacões extras do produtos e retorna se deve exibir a flag para ocultar
         */
        public final boolean exibirInfExtras(int position, ViewHolderItem olViewHolder) {
            // The month-sales setting wins over everything. Otherwise the per-position choice
            // decides, and without one the extra-info preference does, defaulting to shown. Every
            // path sets both the panel and the arrow, because the row may be recycled.
            if (exibirQuantidadeVendaMes) {
                olViewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                return true;
            } else if (this.hashMapExibirInfExtras.get(position) != null) {
                if ((boolean) this.hashMapExibirInfExtras.get(position)) {
                    olViewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                    olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    return true;
                } else {
                    olViewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                    olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    return false;
                }
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.pref_exibir_inf_extras), true)) {
                    olViewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                    olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    return true;
                } else {
                    olViewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                    olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    return false;
                }
            }
        }

        /**
         * With month sales always shown, the panel stays open. Otherwise the panel flips based on
         * its current visibility, and the new state is recorded for this position so rebinding
         * keeps it.
         */
        public final void toggleInfExtras(int position, ViewHolderItem olViewHolder) {
            if (exibirQuantidadeVendaMes) {
                olViewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
            } else if (olViewHolder.mLinearLayoutTotalMes.getVisibility() == View.VISIBLE) {
                olViewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                this.hashMapExibirInfExtras.put(position, false);
            } else {
                olViewHolder.mLinearLayoutTotalMes.setVisibility(View.VISIBLE);
                olViewHolder.appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                this.hashMapExibirInfExtras.put(position, true);
            }
        }

        /**
         * Reuses the holder of a recycled row, applies the extra-info state and binds the item's
         * fields. It then wires the tap and long-press handlers and starts the monthly-sales load
         * for the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final ViewHolderItem olViewHolder;
            if (rowView == null) {
                olViewHolder = new ViewHolderItem();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.pedido_mix_row, null);
                olViewHolder.mRecyclerViewTotalMes = rowView.findViewById(R.id.mRecyclerViewTotalMes);
                olViewHolder.mLinearLayoutTotalMes = rowView.findViewById(R.id.mLinearLayoutTotalMes);
                olViewHolder.txtHistorico = rowView.findViewById(R.id.historicoVenda);
                olViewHolder.progressBarMaterial = rowView.findViewById(R.id.progressBarMaterial);
                olViewHolder.layoutDescricaoProduto = rowView.findViewById(R.id.layoutDescricaoProduto);
                olViewHolder.imageViewMediaIndicator = rowView.findViewById(R.id.imageViewMediaIndicator);
                olViewHolder.linearLayoutMetas = rowView.findViewById(R.id.mLinearLayoutMetas);
                olViewHolder.linearLayoutPercAting = rowView.findViewById(R.id.mLinearLayoutPercAting);
                olViewHolder.txtMetaPrevista = rowView.findViewById(R.id.txtMetaPrevista);
                olViewHolder.txtMetaAtingida = rowView.findViewById(R.id.txtMetaAtingida);
                olViewHolder.txtPercAtingido = rowView.findViewById(R.id.txtPercAtingido);
                olViewHolder.appCompatImageViewExpand = rowView.findViewById(R.id.appCompatImageViewExpand);
                rowView.setTag(olViewHolder);
            } else {
                olViewHolder = (ViewHolderItem) convertView.getTag();
            }

            // Runs before the click wiring so a recycled row first takes this position's panel
            // state.
            exibirInfExtras(position, olViewHolder);

            // The listener is recreated on each bind so it carries the current position. Without
            // month sales and without mix filtering, the description area is not clickable and the
            // panel and arrow are hidden.
            if (exibirQuantidadeVendaMes) {
                olViewHolder.layoutDescricaoProduto.setOnClickListener(new ItemClick(position) {
                    @Override
                    public void onClick(int position, View v) {
                        super.onClick(position, v);
                        toggleInfExtras(position, olViewHolder);
                    }
                });
            } else if (!filtrarmix) {
                olViewHolder.layoutDescricaoProduto.setClickable(false);
                olViewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
                olViewHolder.appCompatImageViewExpand.setVisibility(View.GONE);
            }

            // region Obtenhando referências das views
            TextView txtCodigo = rowView.findViewById(R.id.txtProdutoCodigo);
            TextView txtCodBarras = rowView.findViewById(R.id.txtCodBarras);
            TextView txtDescricao = rowView.findViewById(R.id.txtProdutoDescricao);
            TextView txtData = rowView.findViewById(R.id.txtData);
            TextView lblPlanoPagamento = rowView.findViewById(R.id.txtPlanoPagamento);
            TextView txtPlanoPagamento = rowView.findViewById(R.id.txtProdutoPlanoPagamento);
            TextView txtCodCobranca = rowView.findViewById(R.id.txtCodCobranca);
            TextView txtFilial = rowView.findViewById(R.id.txtFilial);
            TextView txtQuantidade = rowView.findViewById(R.id.txtProdutoQuantidade);
            TextView txtPrecoVenda = rowView.findViewById(R.id.txtProdutoPrecoVenda);
            TextView txtPrecoTabela = rowView.findViewById(R.id.txtProdutoPrecoTabela);
            TextView txtDesconto = rowView.findViewById(R.id.txtDesconto);
            TextView txtOutro = rowView.findViewById(R.id.txtParaPosteriores2);
            TextView txtEstoque = rowView.findViewById(R.id.txtProdutoEstoque);
            TextView txtMarca = rowView.findViewById(R.id.txtValueMarca);

            LinearLayout layoutMarca = rowView.findViewById(R.id.layoutMarca);

            LinearLayout layoutEstoque = rowView.findViewById(R.id.layout_estoque);
            TextView txtEmbalagem = rowView.findViewById(R.id.txtValueEmbalagem);
            TextView lblEmbalagem = rowView.findViewById(R.id.txtLabelEmbalagem);

            if (ocultarEmbalagem) {
                lblEmbalagem.setVisibility(View.GONE);
                txtEmbalagem.setVisibility(View.GONE);
            }

            //endregion
            final Cliente.MixCliente oMixCliente = getItem(position);

            if (txtEmbalagem != null && lblEmbalagem != null) {
                txtEmbalagem.setText(oMixCliente.getProdutoVenda().getEmbalagem());
            }

            // Stock is hidden when configured or for a broker order. Otherwise a maximum above
            // zero turns larger stock into "Normal": with a maximum of 500, 800 shows "Normal".
            // Stock above 99999 shows "99.999". Any other value is rounded to one decimal away
            // from zero, so 12.35 becomes 12.4.
            if (isOcultarEstoqueDisponivel || (App.getPedido() != null && App.getPedido().isBroker())) {
                layoutEstoque.setVisibility(View.GONE);
            } else {
                layoutEstoque.setVisibility(View.VISIBLE);
            // Exibe "Normal" quando o estoque ultrapassa a quantidade máxima configurada
            if (vQuantidadeMaximaEstoque > 0 && oMixCliente.getEstoqueDisponivel() > vQuantidadeMaximaEstoque) {
                txtEstoque.setText("Normal");
            } else {
                String txtEstoqueText = "";

                if (oMixCliente.getEstoqueDisponivel() > 99999) {
                    txtEstoqueText = "99.999";
                } else {
                    txtEstoqueText = String.valueOf(App.numFormat.format(norvavan.android.Data.Utilities.Math.round(oMixCliente.getEstoqueDisponivel(), 1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                }

                txtEstoque.setText(txtEstoqueText);
            }
            }

            // Preenchendo informações dos textviews
            if (txtCodigo != null)
                txtCodigo.setText(String.format("%d", oMixCliente.getProdutoVenda().getCodigo()));

            // The raw barcode number is shown, including -1, which the tap handler treats as no
            // barcode.
            if (txtCodBarras != null)
                txtCodBarras.setText(String.valueOf(oMixCliente.getProdutoVenda().getCodigoBarras()));

            if (vIsUsaNomeEcommerce) {
                txtDescricao.setMaxLines(3);
                txtDescricao.setSingleLine(false);
            }

            // Goals show only when forecast goals are in use and either value is positive. With no
            // positive forecast, the percentage block is invisible but keeps its space. With
            // nothing attained, it shows 0%. Otherwise it shows attained over forecast times 100.
            if (((oMixCliente.getVolumePrevistoMeta()) > 0 || oMixCliente.getQuantidadeAtingidaMeta() > 0) && vUsaEstPrevisaoVendas) {
                olViewHolder.linearLayoutMetas.setVisibility(View.VISIBLE);
                olViewHolder.txtMetaPrevista.setText(String.valueOf(oMixCliente.getVolumePrevistoMeta()));
                olViewHolder.txtMetaAtingida.setText(String.valueOf(oMixCliente.getQuantidadeAtingidaMeta()));

                if (oMixCliente.getVolumePrevistoMeta() <= 0) {
                    olViewHolder.linearLayoutPercAting.setVisibility(View.INVISIBLE);
                } else if (oMixCliente.getQuantidadeAtingidaMeta() == 0) {
                    olViewHolder.linearLayoutPercAting.setVisibility(View.VISIBLE);
                    olViewHolder.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(0)));
                } else {
                    olViewHolder.linearLayoutPercAting.setVisibility(View.VISIBLE);
                    olViewHolder.txtPercAtingido.setText(String.format("%s%%", App.numFormatDecimals.format(((oMixCliente.getQuantidadeAtingidaMeta() / oMixCliente.getVolumePrevistoMeta()) * 100))));
                }
            } else {
                olViewHolder.linearLayoutMetas.setVisibility(View.GONE);
            }


            if (txtDescricao != null) {
                txtDescricao.setText(oMixCliente.getProdutoVenda().getDescricao());

                boolean vProduto;

                // The product counts as in the order by code, or by code and barcode when products
                // are listed by packaging. Each color branch sets both views, since a recycled row
                // may still carry another row's color. The order is green, then red for no stock
                // outside a broker order, then black.
                if (!App.getFiltroProdutos().isListarProdPorEmbalagens())
                    vProduto = App.getPedido() != null ? App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo()) : false;
                else
                    vProduto = App.getPedido() != null ? App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo(), Long.valueOf(oMixCliente.getProdutoVenda().getCodigoBarras())) : false;

                if (txtCodigo != null) {
                    if (vProduto) {
                        txtCodigo.setTextColor(getResources().getColor(R.color.verde));
                        txtDescricao.setTextColor(getResources().getColor(R.color.verde));
                    } else if (oMixCliente.getEstoqueDisponivel() <= 0 && App.getPedido() != null && !App.getPedido().isBroker()) {
                        txtCodigo.setTextColor(Color.RED);
                        txtDescricao.setTextColor(Color.RED);
                    } else {
                        txtCodigo.setTextColor(getResources().getColor(android.R.color.black));
                        txtDescricao.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }
            }

            if (txtData != null) {
                // The sale date uses App's short date format.
                txtData.setText(App.dtFormatShortNone.format(oMixCliente.getDataVenda()));
            }

            if (txtPlanoPagamento != null) {

                // An empty payment plan description is replaced on the item itself, and the plan
                // fields are hidden but keep their space. Otherwise they show, as the row may be
                // reused from a hidden one.
                if (oMixCliente.getPlanoPagamentoVenda().getDescricao() == null || oMixCliente.getPlanoPagamentoVenda().getDescricao().equals("")) {
                    oMixCliente.getPlanoPagamentoVenda().setDescricao("Desconhecido");
                    lblPlanoPagamento.setVisibility(View.INVISIBLE);
                    txtPlanoPagamento.setVisibility(View.INVISIBLE);
                } else {
                    lblPlanoPagamento.setVisibility(View.VISIBLE);
                    txtPlanoPagamento.setVisibility(View.VISIBLE);
                }

                // The text reads "code - description". For an empty plan description that is "code
                // - Desconhecido", even though the field is hidden.
                txtPlanoPagamento.setText(String.format("%s - %s", oMixCliente.getPlanoPagamentoVenda().getCodigo(), oMixCliente.getPlanoPagamentoVenda().getDescricao()));
            }

            if (txtCodCobranca != null)
                txtCodCobranca.setText(oMixCliente.getCodCobranca());

            if (txtFilial != null)
                txtFilial.setText(oMixCliente.getFilialVenda().getCodigo());

            if (txtQuantidade != null)
                txtQuantidade.setText(String.valueOf(oMixCliente.getQuantidade()));

            if (txtPrecoTabela != null)
                txtPrecoTabela.setText(App.currencyFormat.format(oMixCliente.getPrecoTabela()));

            if (txtPrecoVenda != null)
                txtPrecoVenda.setText(App.currencyFormat.format(oMixCliente.getPrecoVenda()));

            if (txtDesconto != null)
                txtDesconto.setText(String.format("%.2f%% ", (Double.valueOf(oMixCliente.getPercDesconto()) * 100)));

            String vMarca = oMixCliente.getProdutoVenda().getMarca();

            // The brand shows only when the brand field is enabled in configuration and the
            // product has a non-empty brand.
            if (vMarca != null && vMarca.length() > 0 && vIsFieldVisible_MARCA) {
                layoutMarca.setVisibility(View.VISIBLE);
                txtMarca.setText(vMarca);
            } else layoutMarca.setVisibility(View.GONE);

            if (olViewHolder.imageViewMediaIndicator != null) {
                // The device's image paths are looked up again on every bind and stored on the
                // product. The first path is loaded with a placeholder, and a tap on it offers the
                // open and share options.
                oMixCliente.getProdutoVenda().setListaPathImagens(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(oMixCliente.getProdutoVenda().getCodigo()));
                if (oMixCliente.getProdutoVenda().getListaPathImagens().size() > 0) {
                    Glide.with(getContext()).load(oMixCliente.getProdutoVenda().getListaPathImagens().get(0)).apply(new RequestOptions().placeholder(R.drawable.ic_empty)).into(olViewHolder.imageViewMediaIndicator);
                    olViewHolder.imageViewMediaIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exibirOpcoesDaImagemDoProduto(oMixCliente.getProdutoVenda());
                        }
                    });
                    olViewHolder.imageViewMediaIndicator.setVisibility(View.VISIBLE);
                } else {
                    olViewHolder.imageViewMediaIndicator.setVisibility(View.GONE);
                }
            }

            //regiao itemclick
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isProdutoExistente;

                    if (!App.getFiltroProdutos().isListarProdPorEmbalagens()) {

                        isProdutoExistente = App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo());

                    } else {

                        if (!IgnoraEmbalagemMIXcli) {


                            isProdutoExistente = App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo(), Long.valueOf(oMixCliente.getProdutoVenda().getCodigoBarras()));
                        } else {

                            isProdutoExistente = App.getPedido().isProdutoExistente(oMixCliente.getProdutoVenda().getCodigo(), null);

                        }


                    }


                    oPedidoProdutosUtilities.abrirDialogAdicionarProduto(
                            oMixCliente.getProdutoVenda().getCodigo(),
                            oMixCliente.getProdutoVenda().getCodigoBarras() != -1 ? Long.valueOf(oMixCliente.getProdutoVenda().getCodigoBarras()) : null,
                            oMixCliente.getProdutoVenda().getSequencia(),
                            isProdutoExistente,
                            true, null, null, null);


                }
            });

            // Bundle para o estoque detalhado
            Bundle args = new Bundle();
            // These keys feed the long-press detailed stock screen. Without an order the bundle
            // stays empty.
            if (App.getPedido() != null) {
                args.putInt("codcli", App.getCliente().getCodigo());
                args.putString("codfilial", App.getPedido().getFilial().getCodigo());
                args.putString("codcob", App.getPedido().getCobranca().getCodigo());
                args.putInt("codplpag", App.getPedido().getPlanoPagamento().getCodigo());
                args.putInt("tv", App.getPedido().getTipoVenda().getCodigo());
            }

            // The long-press handler comes from the order utilities and gets the row's product and
            // this bundle.
            rowView.setOnLongClickListener(oPedidoProdutosUtilities.ObterLongClickListenerProduto(getActivity(), oMixCliente.getProdutoVenda(), false, args));

            // A horizontal layout manager is set on every bind, before the monthly-sales adapter
            // arrives.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            olViewHolder.mRecyclerViewTotalMes.setLayoutManager(layoutManager);

            // The tag is set before the task starts, so its own onPostExecute passes the check
            // while any earlier task for this row is ignored.
            TaskCarregarVendaMes taskVendaMes = new TaskCarregarVendaMes(olViewHolder);
            olViewHolder.mRecyclerViewTotalMes.setTag(taskVendaMes);
            taskVendaMes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{App.getCliente() != null ? App.getCliente().getCodigo() : 0, oMixCliente.getProdutoVenda().getCodigo()});

            return rowView;
        }

        /**
         * Shares only the first image found for the product; with none on the device, an alert
         * says so.
         */
        public final void compartilharImagem(Produto produto) {
            List<String> imagens = FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo());
            if (imagens.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                builder.setTitle("Compartilhar Imagem")
                        .setMessage("Nenhuma foto encontrada no aparelho")
                        .setIcon(R.drawable.ic_alerta)
                        .show();
            } else {
                File file = new File(imagens.get(0));
                final UtilImagemProduto.Companion util = UtilImagemProduto.Companion;
                util.compartilharImagem(file, contexto);
            }
        }

        /**
         * Setting naoRecarregarDadosAoVoltar before leaving makes the return skip onStart's setup
         * and onResume's search.
         */
        public final void abrirImagem(Produto produto) {
            Intent intent = new Intent(contexto, ActPedidoTabelaImagens.class);
            intent.putExtra("PRODUTO_KEY", produto.getCodigo());
            contexto.startActivity(intent);
            App.naoRecarregarDadosAoVoltar = true;
        }

        /**
         * Item 0 opens the image screen and item 1 shares the first image.
         */
        public final void exibirOpcoesDaImagemDoProduto(final Produto produto) {
            final String[] opcoes = {"Abrir", "Compartilhar"};
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle("Opções da Imagem");
            builder.setIcon(R.drawable.ic_informacao);
            builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            abrirImagem(produto);
                            break;
                        case 1:
                            compartilharImagem(produto);
                            break;
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Captures the row position when created. The final onClick forwards that position to the
     * two-argument onClick, which does nothing unless overridden, as getView does to toggle the
     * extra info.
     */
    public class ItemClick implements View.OnClickListener {

        public int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            onClick(position, v);
        }

        public void onClick(int position, View v) {

        }
    }

}
