package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.adapters.AdapterCampanhaDescontoComercial;
import selratia.android.adapters.AdapterCampanhaDescontoQuantidade;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.OnDimissDialog;
import android.text.Editable;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import norvavan.android.Util.Log;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import android.graphics.Paint;
import selratia.android.R;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import selratia.android.BLL.BLLProdutPicking;
import selratia.android.BLL.Lotes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Carcaca;
import selratia.android.Entity.Lote;
import selratia.android.activities.ActPedido;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.OpenKitAberto;
import android.content.Context;
import android.graphics.Typeface;
import java.util.List;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import norvavan.android.Data.Utilities.Primitives;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Exceptions.BLLGeneralException;
import android.content.Intent;
import android.os.AsyncTask;
import selratia.android.BLL.Consultas;
import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.activities.ActConsultaPoliticasComBrindesItens;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import android.widget.ListView;
import java.text.DateFormat;
import selratia.android.Entity.Pedido;
import selratia.android.adapters.AdapterPervisaoEntrega;
import selratia.android.BLL.CampanhaDeBrindeProgresso;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import java.util.ArrayList;
import norvavan.android.Util.DialogUtil;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.activities.CampanhaDeBrindeProgressoActivity;
import android.graphics.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import norvavan.android.Data.Utilities.Holder;
import selratia.android.BLL.Produtos.TipoRecalculoPreco;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import java.text.NumberFormat;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.BLL.Sugestao;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.activities.ActComissaoProgressivaProduto;
import selratia.android.activities.ActPedidoTabelaImagens;
import selratia.android.activities.ActPedidoTabelaProdutosSimilares;
import selratia.android.activities.ActProdutosGrade;
import selratia.android.dialogs.DialogColeta;
import selratia.android.dialogs.DialogListPicker;
import selratia.android.dialogs.DialogSugestaoVenda;
import selratia.android.BLL.ProdutoCestaBll;
import selratia.android.Entity.ProdutoCesta;
import selratia.android.adapters.AdapterCampanhasPontos;
import selratia.android.adapters.AdapterEstoqueFiliais;
import selratia.android.adapters.AdapterValidadeProdutosWMS;
import selratia.android.BLL.Cotacoes;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.Cotacao;
import selratia.android.activities.ActProdutoEstoqueTotal;
import selratia.android.adapters.AdapterComissaoProduto;
import selratia.android.adapters.AdapterCotacaoConcorrente;
import android.graphics.drawable.ColorDrawable;
import android.app.ProgressDialog;
import androidx.appcompat.app.AppCompatActivity;
import selratia.android.dialogs.DialogPrePedido;
import selratia.android.fragments.FragPedidoProduto;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.adapters.AdapterProdutosFilhos;
import com.bugsense.trace.BugSenseHandler;
import java.util.HashMap;
import java.util.Map;
import selratia.android.BLL.MixIdealSugestao;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Events.OnClickConsumidorFinal;
import selratia.android.Exceptions.OrderDiscountAuthorizationException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import selratia.android.dialogs.DialogConsumidorFinal;
import android.view.LayoutInflater;
import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

/**
 * One instance can be registered as the focus, click, check-change and DialogFilialRetira dismiss
 * listener for many views at once, so all screen state sits in shared public fields.
 *
 * Holds the display, permission and format flags for entering products into the current order,
 * read once at construction. It also owns the debounced text watchers that trigger price
 * recalculation.
 *
 * Holds the views of the add-product dialog and wires their behaviour. This instance is itself
 * registered as the click listener of the extra-information button.
 *
 * Holds the views of the product entry layout and wires them up; it registers itself as the focus
 * listener of the unit/total field and the click listener of the pickup branch button.
 *
 * A single instance listens for focus, clicks, branch-pickup dismissal and check changes on the
 * product-entry dialog's views.
 *
 * Drives the product insert or edit dialog of an order. Its public widgets and flags decide which
 * sections are shown and how values are formatted.
 *
 * Screen helper for order product items. Its public fields are filled by the caller, and
 * oCurrentActivity must be set before any method that shows a dialog or starts an activity.
 *
 * Holds the product and the views it fills as public fields. Callers must set oCurrentActivity
 * before opening a popup, and the four unit TextViews before atualizaInformacoesEmbalagem.
 *
 * Fills and drives the insert/edit product dialog of an order. The public views, flags and
 * formatters must be set before abrirProduto is called. The class also listens for focus, clicks,
 * the branch-pickup dialog and the carcass toggle.
 *
 * Shared helper for the product item dialog: applies the edit locks from bonification, commercial
 * conditions, pre-order, campaigns and simulator to the fields set on this instance, and asks
 * about priority discount policies.
 *
 * Binds and fills the "Informações Adicionais" dialog for one order product. Callers set
 * oCurrentActivity, oProduto and the exibir* flags before opening the dialog, because the flags
 * are read while the views are bound.
 *
 * Builds the long-press product menus of the order screens and runs the chosen action.
 * oCurrentActivity must be set before any option fires, since every action launches from it.
 *
 * Every method reads oProduto and oCurrentActivity, so both must be set before any dialog is
 * opened; nothing here assigns them.
 *
 * Handles the product item fields of an order: focus changes on the quantity, discount and value
 * fields, and the commission, competitor quote and stock dialogs. The fields must be assigned
 * before any listener fires.
 *
 * Handles clicks, focus changes, checkbox changes and the pickup branch dialog dismissal for the
 * product entry fields of an order.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null until a listener is assigned, so it must be checked before invoking.
     */
    public OnDimissDialog mOnDimissDialog;
    public Button btnAdicionarProduto;
    public int tamanhoFontePadrao;
    public Activity oCurrentActivity;
    public LinearLayout linearLayoutCaixaFechada, linearLayoutExtraEmbalagem,
            linearProdImportado;
    public TextView txtComprimentoEmbalagem, txtAlturaEmbalagem, txtLarguraEmbalagem,
            txtViewVolumeEmbalagem;

    public IInsertProdutosMultSelecao telaTabelaMultSelecao;
    public Spinner spinnerEmbalagem;
    public Button btnCancelar;
    //Elementos graficos do layout produtos
    public EditText editTextQuantidade, editTextDesconto, editTextValor, editTextValorUnidadeOuTotal;
    public boolean vHabilitaFocusQtdProduto = false, vListMarcaField = false, vAlertaLimiteCredito = false,
            vAlertaSaldoCCInsuficiente = false;
    public boolean vAlertaLimitePesoPedido, vAlertaLimiteVolumePedido;
    /**
     * Stays null until a dialog is assigned, so callers must check for null before dismissing or
     * querying it.
     */
    public Dialog dialog = null;
    public LinearLayout llNumeroPedidoCliente, linearLayoutPrecoRevista;
    public LinearLayout linearLayoutLote;
    public boolean exibirProdImportado, exibirCaixaFechada, exibirUltimaCompra,
            exibirBNFVenda, exibirDescCaixaNaVenda, exibirPrecoOriginal, exibirValorCC,
            exibirPrecoBaseCC, exibirSugestaoPrecoComissao;
    public LinearLayout linearLayoutDetalhe, linearMultiploQtde, linearlote,
            linearCodBarrasNegociacao, ll_motivo;
    public EditText editNumeroItemPedidoCliente;
    /**
     * mSenderID starts at 0 until a caller sets it.
     */
    public int vNumCasasDecimaisVenda, mSenderID = 0;
    public boolean BloquearAlteracoesComerciaisProduto, exibeCodBarras;
    public int codOperacaoTeclado = -1;
    public boolean mDescontoAtivoQtdEmbalagem = false;

    public boolean vAbaterImpostosComissao;
    public String vLastFilialRetira = "", vLastFilialPedido = "";
    public boolean utilizaFilialRetiraCabecalho, ExibirDebCredRCA, ExibirEstoque = true, mostrarMensagemFECP;
    /**
     * The four previous values are taken when a field gains focus. When it loses focus, the price
     * is recalculated only if the text differs from them, so moving focus through the fields
     * without editing triggers no recalculation.
     */
    // valores anteriores para a verificacao se ocorreu alteracao ou nao.
    public double valorAnteriorEdtQuantidade, valorAnteriorEdtDesconto;
    /**
     * Last values accepted per field. A recalculation runs only when the current text parses to a
     * different number.
     */
    public double valorAnteriorEdtValor, valorAnteriorEdtValorUnidadeOuTotal;
    public boolean vSempreExibirVlUnit, vExibirPrecoUnitInformacoesExtra;
    /* Objetos deste contexto */
    public Produto oProduto;
    public TextView txtEstoqueBloqueado;
    public TextView txtPrecoMinMax, txtXLPrecoMax, txtDescontoCaixaFechada, txtPrecoVendidoUltimaCompra, txtDataUltimaCompra, txtQuantidadeUltimaCompra, txtTotalUltimaCompra, txtUnidadeCaixa;
    public TextView txtLabelEstoqueBloqueado;
    public LinearLayout linearUltimaCompra, linearPreco, linearPrecoBaseCC;
    public LinearLayout linearPrecoUnitario;
    public TextView editTextPrecoUnitario;
    public TextView textViewValorCaixaFechada, textViewUniUnidade, textViewUniEmbalagem, textViewLarguraUnidade;
    public TextView textViewAlturaEmbalagem, textViewComprimentoEmbalagem;
    public TextView txtIEPrecoCaixa;
    public boolean exibirEstoqueBloqueado = false;

    public TextView txtPVendaComiss, txtPVendaComissMenor;
    public TextView txtDescProduto, txtMarca, txtEmbalagem, txtUnidade, txtEstoque,
            txtMultiploQtde, txtObservacao;
    public TextView txtIEMargem, txtClasseComissao, txtFaixaComiss, txtFaixaComissMenor;
    public TextView txtIECCTotal, txtIECCVal, txtIECCPerc, txtIEPrecoBaseCC, txtItemBonificado, txtDescontoBonif;
    //region Variáveis para formulário
    public TextView txtIEPrecoVendaUnTotal, txtIELucratividade, txtIELucratividadeCampo, txtVolumeEmb, lblIEPrecoOriginal, lblIEPmc, txtIEPrecoOriginal, txtIEPmc;
    public LinearLayout layoutEstoqueContabil, lPMC, LinearLayoutPrecoFabrica, linearValorCC,
            linearPrecoOriginal, linearEstoqueBloqueado, linearClasseComissao, linearBNFVenda, linearDescVendaCaixa,
            linearEmbalagem, pedido_tabela_detalhe_ll_valor, pedido_tabela_detalhe_ll_numero_pedido_cliente, pedido_tabela_detalhe_ll_bonificacao, linPrecoKg;
    public LinearLayout linSugestaoVendaComissao, linSugestaoVendaComissaoMenor, linearDescAcresc,
            linearLayoutInfoExtra, linearLayoutLucratividade, linearLayoutMargem;
    public TextView txtlote, txtvalidade, textPrecoKg;
    public TextView txtpf, txtprecofabrica, txtProdImportado, txtLabelEstoqueContabil, txtIEAcresMax;
    public TextView txtValorUnidadeOuTotal, txtIEDescVal, txtIEDescMax,
            txtDescAcresMax, txtPedidoProdutoComissao;
    public TextView edtLabelQuantidade, edtLabelDesconto, edtLabelValor, txtLabelEstoque, txtXLAcresMax;
    public TextView txtIEDescPer, txtIEDescTotal, txtIEPrecoTab, txtIEComissaoVal, txtIEComissaoPerc, txtIEPrecoUnitario, txtIEValTotal;
    public LinearLayout llayoutComissao;
    public LinearLayout linearPrecoPrecificado;
    public TextView txtIEPrecoRevista;
    public TextView txtIEPrecoMin, txtIEPrecoMinPrecificado, txtIEPrecoMax;
    public TextView txtInfoFECP, txtAlicFECP;
    public TextView txtVlRepasse;
    public LinearLayout llayoutVlRepasse, llayoutIEDescontoPFab, llayoutIEPMCPFAB;
    public LinearLayout linpedidoTabelaDetalheDialogComissao,
            linFECP;
    public TextView txtEstoqueContabil;
    public boolean ExibirEstoqueContabil;
    public TextView txtCodBarras1Negociacao, txtCodBarras2Negociacao;

    public boolean ExibirLucratividade = false, exibirClasseComissao = false;
    public boolean ExibirInforLucratividadeProduto;
    public boolean validarEstoqueBloqueado = false;
    public boolean permiteAdicionarSemEstoquePedidoTV7 = false;
    public double pvendaAux, pDescontoAux;
    public boolean ExibirPrecoDescMinMax = false;
    public boolean vDesabilitaToastProduto = false;
    // Indica se deve ou não alertar sobre estoque
    public boolean vDesabilitaAlertaEstoque = false;
    /**
     * Read when the object is constructed, so App.getAppContext() must already be set by then.
     * Mode 0 opens the "PESalesPrefs" file as private to this app.
     *
     * Mode 0 is Context.MODE_PRIVATE, and this initializer runs before the constructor body.
     */
    /* Preferencias de usuário */
    /**
     * Mode 0 is MODE_PRIVATE. This is read when the object is built, so the App context must
     * already exist.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public Produto produtoPendenteDeAdicao;
    //Regex pra verificar se a String é numérica
    /**
     * Matches text that ends in a digit. Because find() is used, "1.5" passes, while "12.", "-"
     * and "" fail and the field is reset.
     *
     * With find(), the text only has to end in at least one digit. For example, "12.5" and "3"
     * match, while "12.", "-" and "" do not.
     */
    public Pattern pattern = Pattern.compile("[0-9]+$");
    public boolean vBloqueiaAlteracaoPedBonific;
    public int tempoPesquisa = 1000;
    public int tempoPesquisavalor = 500;
    public boolean rodaconsulta = false;
    public Matcher matcher;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. That thread must
     * have a Looper, or construction throws a RuntimeException.
     *
     * The no-argument Handler binds to the looper of the constructing thread, so the object must
     * be built on a thread that has one. The debounced recalculations run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * One flag is shared by all three watchers. While any debounce chain is pending, edits to the
     * other fields start no chain of their own.
     */
    public boolean rodandoBusca = false;
    /**
     * Stays null until the first search stores a timestamp.
     *
     * Must be set before any of the three debounce runnables runs, since they dereference it
     * without a null check.
     */
    public Date offSetPesquisa;

    public boolean usaMultiploQtde, exibePrecoKg;
    public boolean habilitarQtTemporeal;
    public Animation animBlink;

    public boolean ExibirFilialRetira = true, AlterarFilialRetira = true, ExibirValorTotal = true, exibirQuantidadeFormatoInteiro;
    public ToggleButton toggleButtonItemBonificado;

    public Button btnInformacaoExtra; //botão que exibe a informação extra de determinado produto
    public Button btnComissao, btnFilialRetira;

    //botões de "mais" e "menos"
    public ImageView imvMaisQuantidade, imvMenosQuantidade, imvMaisValor, imvMenosValor;

    //botão de valor e desconto + e -
    public ImageView imvMenosDesconto, imvMaisDesconto;
    public ImageView ButtonLessDesc, ButtonMoreDesc;

    public ImageButton btnExibirCalculadora;

    public boolean ExibirComissao;

    public CheckBox ckbOcultarPrecoMinMax;
    public LinearLayout linearLayoutBotaoOcultarPrecoMinMax;

    public LinearLayout linearPrecMinMaxDescAcrescMax;

    public Spinner spinnerGarantia;
    public ToggleButton mAtivarDevolucaoCarcacaBtn;
    public LinearLayout mLinearLayoutDevCarcaca;

    public AdapterCampanhaDescontoComercial oCampanhaDescontoComercialAdapter;
    public AdapterCampanhaDescontoQuantidade oCampanhaDescontoQuantidadeAdapter;

    public boolean finalizouRecalculo = true;
    public Boolean isModoEdit = Boolean.FALSE;
    /**
     * Keep one fixed instance in each of these fields. Handler.removeCallbacks only cancels a post
     * made with the identical Runnable object.
     */
    public Runnable contador;
    public Runnable desconto;
    public Runnable contadorValor;
    /**
     * Kept so the same watcher can later be detached with removeTextChangedListener. A new
     * instance would not match the one already attached.
     */
    public TextWatcher quantidadeWatcher;
    public TextWatcher descontoWatcher;
    public TextWatcher valorWatcher;
    /**
     * DecimalFormat is not thread-safe, so these should only be used from one thread, such as the
     * one the handler posts to.
     */
    public DecimalFormat oDecimalFormat;
    public DecimalFormat oDecimalFormatDesc;
    public boolean vCalculaDescontoSobrePF;
 // Ultima filial de retira do pedido
    public boolean vIgnorarUltimaFilialRetira;
    public int vQuantidadeMaximaEstoque;
    public boolean considerarAdicaoDeQuantidadeMultipla;
    public boolean notificarProdutoCampanha3306;
    public boolean ABRIR_PRODUTO_NA_MULTSELECAO;
    public boolean notificacaoBrinde;
    public boolean exibirMargem;

    /**
     * Reads App.getPedido() and App.getUsuario() directly, so a current order and user must exist
     * when this is called.
     */
    public UtilitiesPedidoProdutos(Activity oCurrentActivity){

        habilitarQtTemporeal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_QT_TEMPOREAL", Boolean.FALSE);
        ExibirEstoqueContabil = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ESTOQUE_CONTABIL", Boolean.TRUE);
        exibirQuantidadeFormatoInteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORMATAR_QTD_INTEIRO", Boolean.FALSE);

        // Aguarda o fim da digitação da quantidade antes de recalcular o preço
        contador = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                // Set before the time check so that edits arriving while this chain is waiting do
                // not start a second chain.
                rodandoBusca = true;
                // Fires only once tempoPesquisa ms have passed since offSetPesquisa. For example,
                // with the offset at 10000 ms and a 1000 ms window, a run at 10400 reposts and a
                // run at 11400 recalculates.
                if (offSetPesquisa.getTime() + tempoPesquisa < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contador);
                    recalcularPrecoProduto(0, false);
                    rodandoBusca = false;
                } else {
                    // The chain keeps reposting itself until the window has elapsed. rodandoBusca
                    // stays true the whole time.
                    handler.postDelayed(this, tempoPesquisa);
                }
            }
        };

        // Aguarda o fim da digitação do desconto antes de recalcular o preço
        desconto = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                rodandoBusca = true;
                if (offSetPesquisa.getTime() + tempoPesquisa < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contador);
                    // Uses the sender id and packaging-discount flag current at firing time, not
                    // at typing time, so both must be set before the window ends.
                    recalcularPrecoProduto(mSenderID, mDescontoAtivoQtdEmbalagem);
                    rodandoBusca = false;
                } else {
                    handler.postDelayed(this, tempoPesquisa);
                }
            }
        };

        // Aguarda o fim da digitação do valor antes de recalcular o preço
        contadorValor = new Runnable() {
            @Override
            public void run() {
                Calendar agora = Calendar.getInstance();
                rodandoBusca = true;
                // Uses a shorter window than quantity and discount (500 ms by default) and
                // recalculates with sender 2.
                if (offSetPesquisa.getTime() + tempoPesquisavalor < agora.getTimeInMillis()) {
                    handler.removeCallbacks(contadorValor);
                    recalcularPrecoProduto(2, false);
                    rodandoBusca = false;
                } else {
                    handler.postDelayed(this, tempoPesquisavalor);
                }
            }
        };

        quantidadeWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    // getMessage() may be null, so a fixed text is logged instead. A failure here
                    // does not stop the debounce from starting.
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                // Only the first edit starts the chain. Later edits just reach TempoParaPesquisa
                // while the chain is pending.
                if (!rodandoBusca) {
                    contador.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        descontoWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                if (!rodandoBusca) {
                    desconto.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        valorWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    TempoParaPesquisa();
                } catch (Exception e) {
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "afterTextChanged");
                }
                if (!rodandoBusca) {
                    contadorValor.run();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };

        this.oCurrentActivity = oCurrentActivity;
        // A nonzero display precision takes priority over the sale precision. Zero means it is not
        // set.
        if(App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao() != 0){
            vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao();
        }
        else{
            vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
        }
        // Discount values keep at least 4 fraction digits even when the sale precision is lower.
        int valorCasaDecimalDesc = Math.max(4, vNumCasasDecimaisVenda);
        // Builds "0." followed by N zeros from N NUL chars, so N=2 gives "0.00" and 3.5 formats as
        // "3.50". Locale.ENGLISH keeps '.' as the separator whatever the device locale.
        oDecimalFormat = new DecimalFormat("0." + new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
        oDecimalFormat.setMaximumFractionDigits(vNumCasasDecimaisVenda);

        oDecimalFormatDesc = new DecimalFormat("0." + new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
        // Minimum digits follow the sale precision, maximum follows the discount precision. With
        // N=2, 12.5 gives "12.50" and 12.345678 gives "12.3457".
        oDecimalFormatDesc.setMaximumFractionDigits(valorCasaDecimalDesc);

        // Only the exact string "S" enables these flags. Any other value, including lowercase,
        // leaves them off.
        vDesabilitaToastProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "DESABILITA_TOAST_PRODUTO", "N").equals("S");
        vCalculaDescontoSobrePF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");
        vIgnorarUltimaFilialRetira = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORAR_ULTIMA_FILIAL_RETIRA_SELECIONADA", Boolean.FALSE);

        utilizaFilialRetiraCabecalho = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_FILIAL_RETIRA_CABECALHO", Boolean.FALSE);

        // Configurações
        vQuantidadeMaximaEstoque = App.getPedido().getConfiguracoes().getQuantidaMaximaEstoque();
        // Starts as the order's own branch code.
        vLastFilialPedido = App.getPedido().getFilial().getCodigo();
        vAbaterImpostosComissao = App.getPedido().getConfiguracoes().isAbaterImpostoComissaoRCA();
        vSempreExibirVlUnit = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBIR_VALOR_UNITARIO", "N").equals("S");
        vExibirPrecoUnitInformacoesExtra = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_UNITARIO_INF_EXTRA", Boolean.TRUE);
        vBloqueiaAlteracaoPedBonific = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_ALTERACAO_PED_BONIFIC","N").equals("S");
        usaMultiploQtde = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_MULTIPLO_QTDE", Boolean.FALSE);
        exibePrecoKg = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBE_PRECO_KG", Boolean.TRUE);
        considerarAdicaoDeQuantidadeMultipla = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CONSIDERAR_ADICAO_DE_QUANTIDADE_MULTIPLA", Boolean.TRUE);

        // Called here, after the other settings, and it overwrites the permission-driven flags
        // each time it runs.
        checarPermissoes();

        notificarProdutoCampanha3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICAR_PRODUTO_CAMPANHA_3306", Boolean.FALSE);
        ABRIR_PRODUTO_NA_MULTSELECAO = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ABRIR_PRODUTO_NA_MULTSELECAO", Boolean.FALSE);
        vHabilitaFocusQtdProduto = this.settings.getBoolean("habilitarFocoQuantidade", false);

        notificacaoBrinde = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICACAO_BRINDE", Boolean.FALSE);
        exibirMargem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MOSTRAR_MARGEM_VLCUSTO", Boolean.FALSE);
    }

    public final void checarPermissoes() {
        User user = App.getUsuario();
        // This path can only turn stock display off. A later call never turns it back on once it
        // is false.
        if(!user.CheckIfAccessIsGranted(200, 2)){
            ExibirEstoque = false;
        }
        exibirClasseComissao = user.CheckIfAccessIsGranted(200, 44);
        exibirEstoqueBloqueado = App.getConfiguracoesPedido().isExibirEstoqueBloqueado();
        // Blocked stock is validated only when it is also displayed.
        validarEstoqueBloqueado = App.getConfiguracoesPedido().isValidarEstoqueBloqueado() && exibirEstoqueBloqueado;
        permiteAdicionarSemEstoquePedidoTV7 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"NAO_BLOQ_ESTOQUE_TV7",Boolean.FALSE);
        // Granting these accesses hides the item, so the flag is the negation of the check.
        ExibirFilialRetira = !user.CheckIfAccessIsGranted(200, 5);
        AlterarFilialRetira = user.CheckIfAccessIsGranted(200, 11);
        ExibirValorTotal = user.CheckIfAccessIsGranted(200, 17);
        ExibirDebCredRCA = !user.CheckIfAccessIsGranted(200, 19);
        ExibirInforLucratividadeProduto = user.CheckIfAccessIsGranted(200, 43);
        ExibirComissao = user.CheckIfAccessIsGranted(200, 8);
        exibirSugestaoPrecoComissao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBIR_SUGESTAO_PRECO_COMISSAO", Boolean.FALSE);
        BloquearAlteracoesComerciaisProduto = user.CheckIfAccessIsGranted(200, 23);
        ExibirPrecoDescMinMax = !App.getUsuario().CheckIfAccessIsGranted(200, 24);
        vListMarcaField = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", Boolean.FALSE);
        vDesabilitaAlertaEstoque = App.getConfiguracoesPedido().isDesabilitaAlertaEstoque();
        exibeCodBarras = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", Boolean.FALSE);

        exibirPrecoOriginal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_ORIGINAL_NA_VENDA", Boolean.TRUE);
        exibirPrecoBaseCC = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_PRECO_BASE_NA_VENDA", Boolean.TRUE);
        exibirValorCC = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VALOR_CC_NA_VENDA", Boolean.TRUE);
        exibirBNFVenda = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_BNF_NA_VENDA", Boolean.TRUE);

        exibirDescCaixaNaVenda = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_DESC_CAIXA_NA_VENDA", Boolean.TRUE);
        exibirCaixaFechada = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_CAIXA_FECHADA", Boolean.FALSE);

        exibirUltimaCompra = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ULTIMA_COMPRA", Boolean.TRUE);
        exibirProdImportado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_INFO_PROD_IMPORTADO", Boolean.FALSE);
    }

	/**
	 * Binds every field from this.dialog, so the dialog's layout must already be set before this
	 * runs. Views that are used right after lookup (the add button, the package views) must exist
	 * in that layout, or a NullPointerException stops the rest of the setup.
	 */
	public final void carregarComponentesDaTela() {
		// Used as the log text when a caught exception has no message.
		final String mensagemPadrao = "abrirDialogAdicionarProduto";
		// Painel da Compra - inicio
		this.linearUltimaCompra = (LinearLayout) this.dialog.findViewById(R.id.linearoriginal_pedidodetalhe);
		this.txtDataUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtDataUltimaCompra);
		this.txtQuantidadeUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtQuantidadeUltimaCompra);
		this.txtPrecoVendidoUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtPrecoVendidoUltimaCompra);
		this.txtTotalUltimaCompra = (TextView) this.dialog.findViewById(R.id.textViewDecontoVendedor);

		this.btnComissao = (Button) this.dialog.findViewById(R.id.button_ie_comissao_dialog);
		this.llayoutComissao =(LinearLayout) this.dialog.findViewById(R.id.layout_ie_comissao);
		this.txtIEComissaoVal = (TextView) this.dialog.findViewById(R.id.txt_ie_comissao_dialog);
		this.txtIEComissaoPerc = (TextView) this.dialog.findViewById(R.id.txt_ie_comissaoperc_dialog);
		this.txtPVendaComiss = (TextView) this.dialog.findViewById(R.id.txt_comissao_pvenda_dialog);
		this.txtFaixaComiss = (TextView) this.dialog.findViewById(R.id.txt_comissao_faixa_dialog);
		this.linSugestaoVendaComissao = (LinearLayout) this.dialog.findViewById(R.id.LinearLayout_preco_maior_comissao);
		this.txtPVendaComissMenor = (TextView) this.dialog.findViewById(R.id.txt_comissao_pvenda_menor_dialog);
		this.txtFaixaComissMenor = (TextView) this.dialog.findViewById(R.id.txt_comissao_faixa_menor_dialog);
		this.linSugestaoVendaComissaoMenor = (LinearLayout) this.dialog.findViewById(R.id.LinearLayout_preco_menor_comissao);
		this.linpedidoTabelaDetalheDialogComissao = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_dialog_GrupoComissao);

		this.linearLayoutPrecoRevista = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_preco_revista);
		this.txtIEPrecoRevista = (TextView) this.dialog.findViewById(R.id.txt_ie_preco_revista);
		this.txtItemBonificado = (TextView) this.dialog.findViewById(R.id.textViewAplicarBonificacao);
		this.toggleButtonItemBonificado = (ToggleButton) this.dialog.findViewById(R.id.item_bonificado);
		this.linearLayoutLucratividade = (LinearLayout) this.dialog.findViewById(R.id.linearLayoutLucratividade);
		this.txtIELucratividade = (TextView) this.dialog.findViewById(R.id.txtIELucratividade);
		this.txtIELucratividadeCampo = this.dialog.findViewById(R.id.txtIELucratividadeCampo);
		this.txtIEDescMax = (TextView) this.dialog.findViewById(R.id.txt_ie_descmax);
		this.txtIEAcresMax = (TextView) this.dialog.findViewById(R.id.txt_ie_acresmax);

		this.linearLayoutMargem = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_margem);
		this.txtIEMargem = (TextView) this.dialog.findViewById(R.id.txt_ie_margem);

		this.mLinearLayoutDevCarcaca = dialog.findViewById(R.id.linearLayoutDevCarcaca);
		// Painel da Compra - fim

		this.btnAdicionarProduto = (Button) this.dialog.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto);
		// Enabled on every load, whatever state the button had before.
		this.btnAdicionarProduto.setEnabled(true);
		this.btnExibirCalculadora = (ImageButton) this.dialog.findViewById(R.id.btnExibirCalculadora);
		this.editTextQuantidade = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etQuantidade);
		this.edtLabelQuantidade = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Quantidade);
		this.edtLabelDesconto = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Desconto);
		this.edtLabelValor = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Valor);
		// The watcher is attached only when habilitarQtTemporeal is set. Android keeps every added
		// TextWatcher, so each repeated call on the same dialog adds another copy, and each copy
		// fires on every edit.
		if(habilitarQtTemporeal) {
			this.editTextQuantidade.addTextChangedListener(quantidadeWatcher);
		}
		this.editTextPrecoUnitario = (TextView) dialog.findViewById(R.id.tabela_detalhe_etPrecoUnitario);
		this.editNumeroItemPedidoCliente = (EditText) this.dialog.findViewById(R.id.pedido_tabela_detalhe_numero_pedido_cliente);
		this.textPrecoKg = (TextView) this.dialog.findViewById(R.id.text_prekKilo);
		this.txtprecofabrica =  (TextView) this.dialog.findViewById(R.id.txt_ie_prefabrica_dialog);
		this.LinearLayoutPrecoFabrica = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_prefabrica);
		this.llayoutIEDescontoPFab = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_desconto_pfabrica);
		this.txtpf = (TextView) this.dialog.findViewById(R.id.txt_ie_desconto_pedido);
		this.linearPrecoUnitario = (LinearLayout) this.dialog.findViewById(R.id.produto_tabela_detalhe_linearPrecoUnitario);
		this.linearlote= (LinearLayout) this.dialog.findViewById(R.id.lote);
		this.linPrecoKg = (LinearLayout) this.dialog.findViewById(R.id.lin_prekKilo);
		this.editTextDesconto = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etDesconto);
		this.editTextValor = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etValor);
		this.editTextValorUnidadeOuTotal = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etValorUnidadeOuTotal);
		this.linearEmbalagem = (LinearLayout) dialog.findViewById(R.id.pedido_tabela_detalhe_layoutEmbalagem);
		this.txtEmbalagem = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_Embalagem);
		this.txtDescProduto = (TextView) dialog.findViewById(R.id.textViewProdutoTitulo);
		this.textViewUniEmbalagem = (TextView) dialog.findViewById(R.id.textViewUniEmbalagem);
		this.textViewAlturaEmbalagem = (TextView) dialog.findViewById(R.id.textViewAlturaEmbalagem);
		this.textViewLarguraUnidade = (TextView) dialog.findViewById(R.id.textViewLarguraUnidade);
		this.textViewComprimentoEmbalagem = (TextView) dialog.findViewById(R.id.textViewComprimentoEmbalagem);
		this.txtViewVolumeEmbalagem = (TextView) dialog.findViewById(R.id.txtViewVolumeEmbalagem);
		this.txtAlturaEmbalagem = (TextView) dialog.findViewById(R.id.txt_alturaembalagem_dialog);
		this.txtLarguraEmbalagem = (TextView) dialog.findViewById(R.id.txt_larguraembalagem_dialog);
		this.txtComprimentoEmbalagem = (TextView) dialog.findViewById(R.id.txt_comprimentoembalagem_dialog);
		this.txtVolumeEmb = (TextView) dialog.findViewById(R.id.txt_volumeembalagem_dialog);
		this.linearLayoutExtraEmbalagem = (LinearLayout) dialog.findViewById(R.id.layout_ie_embalagem);
		this.txtUnidade = (TextView) dialog.findViewById(R.id.txt_unidade);
		this.textViewUniUnidade = (TextView) dialog.findViewById(R.id.textViewUniUnidade);
		this.txtUnidadeCaixa = (TextView) dialog.findViewById(R.id.txt_unidade_caixa);
		this.txtObservacao = (TextView) dialog.findViewById(R.id.txt_ie_observacao);
		this.txtLabelEstoque = (TextView) dialog.findViewById(R.id.txtLabel_estoque);
		this.txtLabelEstoqueBloqueado = (TextView) dialog.findViewById(R.id.txtLabel_EstoqueBloqueado);
		this.txtLabelEstoqueContabil = (TextView) dialog.findViewById(R.id.txtLabel_EstoqueContabil);
		this.txtEstoque = (TextView) dialog.findViewById(R.id.txt_estoque);
		this.txtEstoqueBloqueado = (TextView) dialog.findViewById(R.id.txt_EstoqueBloqueado);
		this.txtEstoqueContabil = (TextView) dialog.findViewById(R.id.txt_EstoqueContabil);
		this.linearEstoqueBloqueado = (LinearLayout) dialog.findViewById(R.id.LinearLayout_EstoqueBloqueado);
		this.layoutEstoqueContabil = (LinearLayout) dialog.findViewById(R.id.LinearLayout_EstoqueContabil);
		this.txtValorUnidadeOuTotal = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_ValorUnidadeOuTotal);
		this.txtMarca = (TextView) dialog.findViewById(R.id.txt_marca);
		this.spinnerEmbalagem = (Spinner) dialog.findViewById(R.id.pedido_tabela_spinnerEmbalagem);
		this.btnFilialRetira = (Button) this.dialog.findViewById(R.id.pedido_tabela_detalhe_btn_filial_retira);
		this.linearLayoutDetalhe = (LinearLayout) this.dialog.findViewById(R.id.linearLayoutDetalhe);
		// Caixa fechada
		this.textViewValorCaixaFechada = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_ValorCaixaFechada);
		this.linearLayoutCaixaFechada = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_caixafechada);
		// produto negociacao
		this.linearCodBarrasNegociacao = (LinearLayout) dialog.findViewById(R.id.LinearLayout_codbarras_negociacao);
		this.txtCodBarras1Negociacao = (TextView) dialog.findViewById(R.id.txt_codbarras1_negociacao);
		this.txtCodBarras2Negociacao = (TextView) dialog.findViewById(R.id.txt_codbarras2_negociacao);
		this.txtlote = (TextView) dialog.findViewById(R.id.txt_lote);
		this.txtvalidade =  (TextView) this.dialog.findViewById(R.id.txt_vencimento);
		// FECP
		this.txtAlicFECP =  (TextView) this.dialog.findViewById(R.id.txt_alicFECP);
		this.txtInfoFECP =  (TextView) this.dialog.findViewById(R.id.txt_infoFECP);

		this.llNumeroPedidoCliente = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_numero_pedido_cliente);
		this.ckbOcultarPrecoMinMax = (CheckBox) this.dialog.findViewById(R.id.ocultar_preco_min_max_ckb);
		this.linearLayoutBotaoOcultarPrecoMinMax = (LinearLayout) this.dialog.findViewById(R.id.ocultar_preco_min_max_lnl);
		this.linFECP = (LinearLayout) this.dialog.findViewById(R.id.linFECP);

		// Oculta layout de embalagens
		this.linearLayoutExtraEmbalagem.setVisibility(View.GONE);
		this.txtAlturaEmbalagem.setVisibility(View.GONE);
		this.txtLarguraEmbalagem.setVisibility(View.GONE);
		this.txtComprimentoEmbalagem.setVisibility(View.GONE);
		this.txtVolumeEmb.setVisibility(View.GONE);
		this.textViewLarguraUnidade.setVisibility(View.GONE);
		this.textViewComprimentoEmbalagem.setVisibility(View.GONE);
		this.txtViewVolumeEmbalagem.setVisibility(View.GONE);		
		this.txtAlturaEmbalagem.setVisibility(View.GONE);
		this.textViewAlturaEmbalagem.setVisibility(View.GONE);

		// A layout whose view has another type makes the cast throw. The error is logged, the
		// fields are left unassigned, and setup goes on.
		try {
			this.linearPreco  = (LinearLayout) dialog.findViewById(R.id.linearPreco);
			this.linearDescAcresc  = (LinearLayout) dialog.findViewById(R.id.linearDescAcresc);
		} catch (Exception e) {
			Log.e("ERROR",e.toString());
		}

		this.linearMultiploQtde = (LinearLayout) dialog.findViewById(R.id.linearMultiploQtde);
		this.txtMultiploQtde = (TextView) dialog.findViewById(R.id.txtMultiploQtde);
		this.imvMenosQuantidade = (ImageView) this.dialog.findViewById(R.id.imvDiminuirQT);
		this.imvMaisQuantidade = (ImageView) this.dialog.findViewById(R.id.imvAdicionarQT);
		this.imvMenosDesconto = (ImageView) this.dialog.findViewById(R.id.imvDiminuirDesc);
		this.imvMaisDesconto = (ImageView) this.dialog.findViewById(R.id.imvAdicionarDesc);
		this.imvMenosValor = (ImageView) this.dialog.findViewById(R.id.imvDiminuirValor);
		this.imvMaisValor = (ImageView) this.dialog.findViewById(R.id.imvAdicionarValor);

		try{
			this.txtPrecoMinMax  = (TextView) dialog.findViewById(R.id.txtPrecoMinMax);
			this.txtDescAcresMax = (TextView) dialog.findViewById(R.id.txtDescAcresMax);
			//Margem extra e lucratividade
			this.txtXLPrecoMax = (TextView) dialog.findViewById(R.id.textView_XLprecoMax);
			this.txtXLAcresMax = (TextView) dialog.findViewById(R.id.textView_XLAcresMax);
			this.txtIEPrecoMin = (TextView) dialog.findViewById(R.id.txt_ie_precomin);
			this.txtIEPrecoMax =  (TextView) dialog.findViewById(R.id.txt_ie_precomax);
			// OR-ing the flag underlines the min and max price labels as tappable while keeping
			// their existing paint flags.
			txtIEPrecoMin.setPaintFlags(txtIEPrecoMin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtIEPrecoMax.setPaintFlags(txtIEPrecoMax.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// One of two paths, depending on whether minimum-price validation is on. If it is, the
			// minimum price is copied into the value field and recalculated in mode 2. If not, the
			// maximum discount is copied into the discount field and recalculated in mode 1.
			txtIEPrecoMin.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					try {
						if(App.getPedido().getConfiguracoes().isValidarPrecoMinimo()) {

							// The label must hold dot-decimal text; "2,50" makes parseDouble
							// throw, and the tap then only logs.
							double valorPrecoMin = Double.parseDouble(txtIEPrecoMin.getText().toString());

							// The label holds a per-unit price, scaled here to the selected
							// package. For example, 2.5 with factor 12 gives 30.0. With no package
							// selected, the unit price is used as is.
							if(oProduto.getEmbalagemSelecionada() != null)
								valorPrecoMin = Double.parseDouble(txtIEPrecoMin.getText().toString()) * oProduto.getEmbalagemSelecionada().getFator();

							editTextValor.setText(String.valueOf(valorPrecoMin));
							editTextDesconto.requestFocus();

							recalcularPrecoProduto(2, false);

						}else {

							// Turns the label into a parseable number: "5,00%" becomes "5.00".
							editTextDesconto.setText((txtIEDescMax.getText().toString().replace(",",".")).replace("%",""));
							editTextDesconto.requestFocus();

							// The discount field has already been changed at this point. If the
							// label was empty or not numeric, the parse throws, the field keeps
							// the new text and the product is not updated.
							double descontoSelec = Double.valueOf(editTextDesconto.getText().toString());
							oProduto.setPercDescontoInformado(descontoSelec);

							recalcularPrecoProduto(1, false);

						}
					}catch (Exception e){
						Log.e("UtilitiesPedidoProduto",e.toString());
					}
				}
			});

			// Mirrors the minimum-price handler. When validation is off, the maximum increase is
			// entered as a negative discount.
			txtIEPrecoMax.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					try {
						if(App.getPedido().getConfiguracoes().isValidarPrecoMinimo()) {

							double valorPrecoMax = Double.parseDouble(txtIEPrecoMax.getText().toString());

							if(oProduto.getEmbalagemSelecionada() != null)
								valorPrecoMax = Double.parseDouble(txtIEPrecoMax.getText().toString()) * oProduto.getEmbalagemSelecionada().getFator();

							editTextValor.setText(String.valueOf(valorPrecoMax));
							editTextDesconto.requestFocus();

							recalcularPrecoProduto(2, false);

						}else {
							// The leading minus makes the increase a negative discount: "3,5%"
							// becomes "-3.5".
							editTextDesconto.setText("-"+(txtIEAcresMax.getText().toString().replace(",",".")).replace("%",""));
							editTextDesconto.requestFocus();

							double descontoSelec = Double.valueOf(editTextDesconto.getText().toString());
							oProduto.setPercDescontoInformado(descontoSelec);

							recalcularPrecoProduto(1, false);

						}
					}catch (Exception e){
						Log.e("UtilitiesPedidoProduto", e.toString());
					}
				}
			});


		}catch (Exception e){}
		try{
			// Valor Extra se configurado
			this.linearLayoutInfoExtra =
					(LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_info_extra);
			// The extra-information panel is optional per layout; its fields are loaded only when
			// the panel is present.
			if(linearLayoutInfoExtra != null)
			{
				this.CarregarCamposInformacaoExtra(this.dialog);
			}
		} catch (Exception e) {
			Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : mensagemPadrao);
		}
		try {

			this.btnInformacaoExtra = (Button) this.dialog.findViewById(R.id.pedido_tabela_Informacao_Extra_dialog);
			// The button is optional; clicks go to this instance's onClick.
			if(this.btnInformacaoExtra != null) {
				btnInformacaoExtra.setOnClickListener(this);
			}

		} catch (Exception e) {
			Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : mensagemPadrao);
		}

		// These fields hold the same views as imvMenosDesconto and imvMaisDesconto.
		this.ButtonLessDesc = (ImageView) dialog.findViewById(R.id.imvDiminuirDesc);
		this.ButtonMoreDesc = (ImageView) dialog.findViewById(R.id.imvAdicionarDesc);
		this.pedido_tabela_detalhe_ll_valor = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_valor);
		this.pedido_tabela_detalhe_ll_numero_pedido_cliente = (LinearLayout)  this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_numero_pedido_cliente);
		// Holds the same view as linearlote.
		this.linearLayoutLote = (LinearLayout) dialog.findViewById(R.id.lote);
		this.pedido_tabela_detalhe_ll_bonificacao = (LinearLayout)  this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_bonificacao);
		// Motivo Venda Garantia - inicio
		this.spinnerGarantia = (Spinner) dialog.findViewById(R.id.textViewMotivo);
		// The reason row stays visible only when all three conditions hold:
		// HABILITA_VENDA_GARANTIA is true (default false), an order exists, and the sale type
		// description contains "GARANTIA", compared in upper case. The null check on the order
		// comes before getTipoVenda, so short-circuiting stops at a null order.
		if(!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_GARANTIA", false)
				|| App.getPedido() == null
				|| !App.getPedido().getTipoVenda().getDescricao().toUpperCase().contains("GARANTIA")) {
			// ll_motivo is assigned only in this branch, so when the row stays visible the field
			// keeps whatever value it had before.
			this.ll_motivo = (LinearLayout) this.dialog.findViewById(R.id.textViewMotivoLinear);
			this.ll_motivo.setVisibility(View.GONE);
		}
		// Motivo Venda Garantia - fim
		this.mAtivarDevolucaoCarcacaBtn = (ToggleButton) this.dialog.findViewById(R.id.ativar_devolucao_carcaca_btn);
	}


    /**
     * Only hides the return section, never shows it. A null product leaves it as it is.
     */
    public final void configurarLayoutCarcaca(Produto produto) {
        if (produto != null) {
            if (!produto.isAceitaTrocaInservivel() || !isCarcacaValida()) {
                mLinearLayoutDevCarcaca.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Uses the current client's movement; it is valid only when one exists and is not overdue.
     */
    public final boolean isCarcacaValida() {
        Carcaca carcaca = new Produtos().PegarMovimentacaoCarcaca(App.getCliente().getCodigo());
        return carcaca != null && !carcaca.getTemMovimentacaoVencida();
    }

    public final double carregarValorCarcaca(int codigoProduto) {
        Produtos produtos = new Produtos();
        return produtos.PegarPrecoCarcaca(codigoProduto);
    }
    /**
     * Method 0 turns carcass fees and return off, and 1 turns both on. Other values change
     * nothing. Both clear the minimum price before recalculating.
     */
    public final void recalcularPrecoTabelaCarcaca(int metodo, Produto produto){
        switch (metodo){
            case 0:
                produto.setAplicandoTaxasCarcaca(false);
                produto.setDevolvendoCarcaca(false);
                produto.setPrecoMinimo(null);
                recalcularPrecoProduto(0,false);
                break;
            case 1:
                produto.setAplicandoTaxasCarcaca(true);
                produto.setDevolvendoCarcaca(true);
                produto.setPrecoMinimo(null);
                recalcularPrecoProduto(0,false);
                break;
        }
    }

    /**
     * Takes a View visibility constant. Views checked for null may be missing from the layout; the
     * rest must be bound. Per-kg price display is switched off whatever value is passed.
     */
    public final void ocultarViewsGarantia(int exibirOcultar) {
        edtLabelDesconto.setVisibility(exibirOcultar);
        editTextDesconto.setVisibility(exibirOcultar);
        ButtonLessDesc.setVisibility(exibirOcultar);
        ButtonMoreDesc.setVisibility(exibirOcultar);
        linearMultiploQtde.setVisibility(exibirOcultar);
        if (edtLabelValor != null)
            edtLabelValor.setVisibility(exibirOcultar);

        if (txtValorUnidadeOuTotal != null)
            txtValorUnidadeOuTotal.setVisibility(exibirOcultar);

        if (pedido_tabela_detalhe_ll_valor != null)
            pedido_tabela_detalhe_ll_valor.setVisibility(exibirOcultar);

        if (pedido_tabela_detalhe_ll_numero_pedido_cliente != null)
            pedido_tabela_detalhe_ll_numero_pedido_cliente.setVisibility(exibirOcultar);

        linearLayoutLote.setVisibility(exibirOcultar);
        pedido_tabela_detalhe_ll_bonificacao.setVisibility(exibirOcultar);

        imvMenosValor.setVisibility(exibirOcultar);
        imvMaisValor.setVisibility(exibirOcultar);
        editTextValor.setVisibility(exibirOcultar);
        editTextValorUnidadeOuTotal.setVisibility(exibirOcultar);
        btnInformacaoExtra.setVisibility(exibirOcultar);
        btnExibirCalculadora.setVisibility(exibirOcultar);
        linearPreco.setVisibility(exibirOcultar);
        linearPrecoUnitario.setVisibility(exibirOcultar);
        linPrecoKg.setVisibility(exibirOcultar);
        btnFilialRetira.setVisibility(exibirOcultar);
        exibePrecoKg = false;

        if (linearLayoutInfoExtra != null)
            linearLayoutInfoExtra.setVisibility(exibirOcultar);

        if (linearLayoutLucratividade != null)
            linearLayoutLucratividade.setVisibility(exibirOcultar);

    }

    /**
     * Sets the edit mode, then delegates. The other overload keeps whatever isModoEdit was set
     * before.
     */
    public void abrirDialogAdicionarProduto(final int codigoProduto, final Long controleGrade, final Integer qtdeAdicionar, final Boolean vQtdePadraoMultEmbalagem, final Boolean blnAlterandoFragPedidoTabela, final OnDimissDialog oOnDimissDialog, final IInsertProdutosMultSelecao oInsertProdutosMultSelecao, final Boolean isModoEdit, OpenKitAberto openKitAberto) {
        this.isModoEdit = isModoEdit;
        abrirDialogAdicionarProduto(codigoProduto, controleGrade, qtdeAdicionar, vQtdePadraoMultEmbalagem, blnAlterandoFragPedidoTabela, oOnDimissDialog, oInsertProdutosMultSelecao, openKitAberto);
    }



    public void abrirDialogAdicionarProduto(final int codigoProduto, final Long controleGrade, final Integer qtdeAdicionar, final Boolean vQtdePadraoMultEmbalagem, final Boolean blnAlterandoFragPedidoTabela, final OnDimissDialog oOnDimissDialog, final IInsertProdutosMultSelecao oInsertProdutosMultSelecao, OpenKitAberto openKitAberto) {

        telaTabelaMultSelecao = oInsertProdutosMultSelecao;
        this.mOnDimissDialog = oOnDimissDialog;

        // Only one dialog at a time: a second call while it is showing opens nothing, but the two
        // callbacks assigned above have already been replaced by then.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Cleared so that every later oProduto check reflects only what abrirProduto loads in this
        // call; if nothing loads, those blocks are skipped.
        oProduto = null;
        dialog = new Dialog(oCurrentActivity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("Inserir Produto");
        dialog.setContentView(R.layout.pedido_tabela_detalhe);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (oCurrentActivity instanceof ActPedido) {
                    if (codOperacaoTeclado == -1)
                        codOperacaoTeclado = 0;
                    if (((ActPedido) oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
                        oCurrentActivity.moveTaskToBack(true);
                        ((ActPedido) oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
                    }
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                FragPedidoTabela oFragPedidoTabela = new FragPedidoTabela();
                // Android calls the cancel listener before dismiss on a cancel, so a cancelled
                // dialog arrives here as 0 and any other dismiss as 1, unless the code was set
                // elsewhere first.
                if (codOperacaoTeclado == -1)
                    codOperacaoTeclado = 1;

                try {
                    if (oOnDimissDialog != null)
                        oOnDimissDialog.OnDimissDialog();

                    // The cast assumes ActPedido; in another activity it throws, the catch below
                    // logs it, and only the dismiss callback above has run.
                    for (Fragment objFragment : ((ActPedido) oCurrentActivity).getSupportFragmentManager().getFragments()) {
                        if (objFragment instanceof FragPedidoTabela) {
                            if (objFragment.isMenuVisible()) {
                                ((FragPedidoTabela) objFragment).regainFocusCodProd(codOperacaoTeclado);
                                if (!settings.getBoolean("exibirTecladoCodigo", false)) {
                                    if (oFragPedidoTabela.txtProdutoCodigo != null)
                                        oFragPedidoTabela.txtProdutoCodigo.setText("");
                                    oFragPedidoTabela.atualizar();
                                    oFragPedidoTabela.vPesqCodigo = false;
                                }
                                final boolean vPermiteAlterarFiltroMarca = Configuracoes.ObterConfiguracaoBoolean(
                                        OrigemConfiguracoes.SelraTia,
                                        "PERMITE_ALTERAR_FILTRO_MARCA",
                                        false
                                );
                                // The brand filter is locked once the order has products, unless
                                // PERMITE_ALTERAR_FILTRO_MARCA allows changing it.
                                if (((FragPedidoTabela) objFragment).oSpinnerMarca != null && App.getPedido() != null && !vPermiteAlterarFiltroMarca) {
                                    if (!App.getPedido().getListProdutoBase().isEmpty())
                                        ((FragPedidoTabela) objFragment).oSpinnerMarca.setEnabled(false);
                                    else ((FragPedidoTabela) objFragment).oSpinnerMarca.setEnabled(true);
                                }
                            }
                            // Only the first FragPedidoTabela found is considered, whether or not
                            // its menu is visible.
                            break;
                        }
                    }

                    oFragPedidoTabela.atualizar();

                    // Resets to "not set" (-1) so the next dismiss gets its own code.
                    codOperacaoTeclado = -1;
                } catch (Exception e) {
                    // getMessage() can be null, so the method name is logged instead.
                    Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "abrirDialogAdicionarProduto");
                }


            }
        });

        // Binds the view fields; every step below that touches a view depends on this running
        // first.
        carregarComponentesDaTela();

        if (App.getPedido().getTipoVenda().getCodigo() == 5 && vBloqueiaAlteracaoPedBonific) {
            validarBloqueioDeEdicaoPorBonificacao();
        }

        if (App.getPedido().isPedidoGarantia()) {
            // Later steps can show some of these again, such as the quantity-multiple row when the
            // product uses a multiple.
            ocultarViewsGarantia(View.GONE);
        }

        // evento
        editTextQuantidade.setOnFocusChangeListener(this);
        editTextDesconto.setOnFocusChangeListener(this);
        editTextValor.setOnFocusChangeListener(this);
        btnAdicionarProduto.setOnClickListener(this);
        btnExibirCalculadora.setOnClickListener(this);

        if(exibirSugestaoPrecoComissao){
            linpedidoTabelaDetalheDialogComissao.setVisibility(View.VISIBLE);
            btnComissao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirDialogComissaoProduto();
                }
            });
        }else
            linpedidoTabelaDetalheDialogComissao.setVisibility(View.GONE);


        if (!App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()) {
            setBonificadoVisibilidade(false);
        } else {
            // Sale type code 5 never shows the bonus toggle, even when the configuration allows
            // bonus items.
            if (App.getPedido().getTipoVenda().getCodigo() == 5) {
                setBonificadoVisibilidade(false);
            } else {
                setBonificadoVisibilidade(true);
            }
        }

        // Registered before the automatic setChecked(true) further down, so pre-checking the
        // toggle also marks the product as bonus.
        toggleButtonItemBonificado.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (oProduto != null)
                    oProduto.setItemBonificado(isChecked);
            }
        });

        tamanhoFontePadrao = settings.getInt("tamanhoFontePadrao", 12);
        // The layout already matches the default size 12, so resizing runs only for other values.
        if (tamanhoFontePadrao != 12)
            TamanhoFonte();

        boolean blnOcultarPrecMinMax = settings != null ? settings.getBoolean("OcultarPrecMinMaxManPedido", false) : false;
        // The min/max price row shows only when enabled here and not hidden by the user
        // preference.
        if (!ExibirPrecoDescMinMax || blnOcultarPrecMinMax) {
            if (this.linearPreco != null) {
                this.linearPreco.setVisibility(View.GONE);
                if (this.linearDescAcresc != null)
                    this.linearDescAcresc.setVisibility(View.GONE);
            }
        }
        // With real-time quantity enabled, the quantity field keeps its default focus order.
        if (!habilitarQtTemporeal)
            editTextQuantidade.setNextFocusDownId(editTextDesconto.getId());

        editTextDesconto.setNextFocusDownId(editTextValor.getId());

        editTextValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the value field acts like pressing the add button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnAdicionarProduto.performClick();
                    return true;
                }
                return false;
            }
        });

        this.abrirProduto(codigoProduto, controleGrade, qtdeAdicionar, vQtdePadraoMultEmbalagem, blnAlterandoFragPedidoTabela, openKitAberto);
        validarBloqueioDeEdicaoPorCondicoesComerciais();

        if (oProduto != null) {
            boolean blnTestarMultiplo = false;

            // Non-bonus sales take the multiple rule from the client settings; bonus sales take it
            // from the product flag.
            if (!App.getPedido().getTipoVenda().isBonificacao() &&
                    App.getPedido().getCliente().getConfiguracoes().isValidarMultiploVenda()) {
                blnTestarMultiplo = true;
            }

            if (App.getPedido().getTipoVenda().isBonificacao() &&
                    oProduto.isChecarMultiploVendaBonificacao()) {
                blnTestarMultiplo = true;
            }

            if (settings.getBoolean("exibirBotoesMaisMenos", false) || settings.getBoolean("exibirBotoesMaisMenosDesconto", false) || settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
                ValidarBotoesmaismenos(blnTestarMultiplo, codigoProduto);
            }

            if(App.getPedido().getConfiguracoes().isMostrarLoteNegociacao()) {
                linearlote.setVisibility(View.VISIBLE);
                Lotes oLotes = new Lotes();
                Lote oLote = oLotes.carregarLote(oProduto.getCodigo(),App.getUsuario().getId());
                if(oLote != null) {

                    // Day-month-year with dashes and zero padding.
                    String dataValidade = new SimpleDateFormat("dd-MM-yyyy").format(oLote.getDtValidade());

                    txtlote.setText(oLote.getNumLote());
                    txtvalidade.setText(dataValidade);
                } else {
                    txtlote.setText(" - ");
                    txtvalidade.setText(" - ");
                }
            }
            // Unlike the discount and value buttons, the quantity buttons are hidden only when a
            // product was loaded. Minus is removed from the layout while plus keeps its space.
            if (!settings.getBoolean("exibirBotoesMaisMenos", false)) {
                imvMenosQuantidade.setVisibility(View.GONE);
                imvMaisQuantidade.setVisibility(View.INVISIBLE);
            }
        }
        validarBloqueioEdicaoPrePedido();

        if (!settings.getBoolean("exibirBotoesMaisMenosDesconto", false)) {
            imvMenosDesconto.setVisibility(View.GONE);
            imvMaisDesconto.setVisibility(View.INVISIBLE);
        }
        if (!settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
            imvMenosValor.setVisibility(View.GONE);
            imvMaisValor.setVisibility(View.INVISIBLE);
        }
        if(oProduto != null){
            if( oProduto.getPrecoBonificado() > 0 ){
                // Items with a bonus price open with the toggle on, which also marks the product
                // through the listener above.
                toggleButtonItemBonificado.setChecked(true);
            }
        }

        if (!ExibirValorTotal) {
            // Products with stock type "FR" never get the unit/total field as an editable stop.
            if(oProduto != null && !oProduto.getTipoEstoque().equals("FR"))
                editTextValorUnidadeOuTotal.setOnFocusChangeListener(this);
        }

        if (!ExibirValorTotal && oProduto != null && !oProduto.getTipoEstoque().equals("FR")) {
            editTextValor.setNextFocusDownId(editTextValorUnidadeOuTotal.getId());
            editTextValorUnidadeOuTotal.setNextFocusDownId(btnAdicionarProduto.getId());
        } else {
            // With no unit/total step, focus goes straight from the value field to the add button,
            // and the field is locked and labelled as total.
            editTextValor.setNextFocusDownId(btnAdicionarProduto.getId());
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
            txtValorUnidadeOuTotal.setText("Vl Total:");
        }

        BLLProdutPicking objBLLProdutPicking = new BLLProdutPicking();
        String tipo = objBLLProdutPicking.getTipo(codigoProduto);

        if (tipo != null) {
            // Picking type "M" shows "Sim", and any other non-null type shows "Não". A null type
            // leaves the text and visibility untouched.
            if (tipo.equalsIgnoreCase("M"))
                textViewValorCaixaFechada.setText("Sim");
            else {
                textViewValorCaixaFechada.setText("Não");
            }
            if (exibirCaixaFechada) {
                linearLayoutCaixaFechada.setVisibility(View.VISIBLE);
                textViewValorCaixaFechada.setVisibility(View.VISIBLE);
            }
        }

        // Released whether or not a type was found.
        objBLLProdutPicking.Dispose();
        if (oProduto != null) {
            // Holds the quantity the dialog opened with.
            valorAnteriorEdtQuantidade = oProduto.getQuantidade();
            if (oProduto.isUsaMultiploQtde())
                linearMultiploQtde.setVisibility(View.VISIBLE);
        }
        notificacaoBrinde();
    }

    /**
     * Edit fields are always styled; the four labels are resized only when edtLabelValor is set,
     * so that one check gates all of them.
     */
    public final void TamanhoFonte() {
    	
		editTextQuantidade.setTypeface(null, Typeface.BOLD);
		editTextQuantidade.setTextSize(tamanhoFontePadrao);
		editTextValor.setTypeface(null, Typeface.BOLD);
		editTextValor.setTextSize(tamanhoFontePadrao);
        editTextValorUnidadeOuTotal.setTypeface(null, Typeface.BOLD);
        editTextValorUnidadeOuTotal.setTextSize(tamanhoFontePadrao);
        editTextDesconto.setTypeface(null, Typeface.BOLD);
        editTextDesconto.setTextSize(tamanhoFontePadrao);
        if(edtLabelValor!= null){
        	edtLabelQuantidade.setTextSize(tamanhoFontePadrao);
        	edtLabelDesconto.setTextSize(tamanhoFontePadrao);
        	edtLabelValor.setTextSize(tamanhoFontePadrao);
            txtValorUnidadeOuTotal.setTextSize(tamanhoFontePadrao);
        }
    }
    
    /**
     * Each group of plus/minus buttons gets handlers only when its preference is on; with the
     * preference off, the buttons keep whatever listener they already had.
     */
    public final void ValidarBotoesmaismenos(boolean multiploQtde, int contadorProdutos) {
        if (settings.getBoolean("exibirBotoesMaisMenos", false)) {

            imvMenosQuantidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks are ignored while rodandoBusca is set.
                    if (!rodandoBusca) {

                        String novoValor;
                        // An empty field becomes 1, because parsing an empty string would throw
                        // NumberFormatException.
                        if (editTextQuantidade.getText().toString().equals("")) {
                            editTextQuantidade.setText(formataQuantidade("1.0"));
                            recalcularPrecoProduto(0, false);
                        } else {

                            // Only values above 1 are decreased; 1 or less is left as is, though
                            // 1.5 still drops to 0.5.
                            if (Double.parseDouble(editTextQuantidade.getText().toString()) > 1) {
                                double dNovoValor = Double.parseDouble(editTextQuantidade.getText().toString());
                                if (multiploQtde && considerarAdicaoDeQuantidadeMultipla) {
                                    // This is 1 whenever the multiple is non-zero.
                                    double qtdUnitaria = (oProduto.getMultiplo() / oProduto.getMultiplo());
                                    double fator = 1;
                                    // A packaging factor of 0 falls back to 1, so the step is
                                    // never divided by zero.
                                    if (oProduto.getFatorEmabalagem() != 0) {
                                        fator = oProduto.getFatorEmabalagem();
                                    }
                                    if (dNovoValor != 0) {
                                        dNovoValor = (dNovoValor / (oProduto.getMultiplo() / fator));
                                    }
                                    // Moves by one step of multiple/factor without snapping. With
                                    // multiple 12 and factor 1, 24 becomes 12, but 25 becomes 13.
                                    // With factor 6 the step is 2, so 4 becomes 2.
                                    dNovoValor = (dNovoValor - qtdUnitaria) * (oProduto.getMultiplo() / fator);
                                } else {
                                    dNovoValor = dNovoValor - 1;
                                }
                                novoValor = formataQuantidade(dNovoValor);
                                editTextQuantidade.setText(novoValor);
                                recalcularPrecoProduto(0, false);
                            }
                        }
                    }
                }
            });
            imvMaisQuantidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!rodandoBusca) {

                        String novoValor;
                        if (editTextQuantidade.getText().toString().equals("")) {
                            editTextQuantidade.setText(formataQuantidade("1.0"));
                            recalcularPrecoProduto(0, false);
                        } else {

                            double dNovoValor = Double.parseDouble(editTextQuantidade.getText().toString());
                            if (multiploQtde && considerarAdicaoDeQuantidadeMultipla) {
                                double qtdUnitaria = (oProduto.getMultiplo() / oProduto.getMultiplo());
                                double fator = 1;
                                if (oProduto.getFatorEmabalagem() != 0) {
                                    fator = oProduto.getFatorEmabalagem();
                                }
                                // Starting from 0 the division is skipped, and the plus button
                                // yields one full step.
                                if (dNovoValor != 0) {
                                    dNovoValor = (dNovoValor / (oProduto.getMultiplo() / fator));
                                }
                                // Same step rule as the minus button: with multiple 12 and factor
                                // 1, 24 becomes 36.
                                dNovoValor = (dNovoValor + qtdUnitaria) * (oProduto.getMultiplo() / fator);
                            } else {
                                dNovoValor = dNovoValor + 1;
                            }
                            novoValor = formataQuantidade(dNovoValor);
                            editTextQuantidade.setText(novoValor);
                            recalcularPrecoProduto(0, false);
                        }
                    }
                }
            });
        }
        if (settings.getBoolean("exibirBotoesMaisMenosDesconto", false)) {

            imvMenosDesconto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTextDesconto.requestFocus();
                    editTextDesconto.setText(formataQuantidade(Double.parseDouble(editTextDesconto.getText().toString()) - 1));
                    // Snapshots quantity and discount as the previous values, so the quantity
                    // field must hold a number here.
                    valorAnteriorEdtQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
                    valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());
                    oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);
                    // Set to 1 here, while the plus button starting from an empty field sets 0.
                    mSenderID = 1;
                    mDescontoAtivoQtdEmbalagem = false;
                    editTextDesconto.addTextChangedListener(descontoWatcher);
                }
            });
            imvMaisDesconto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextDesconto.getText().toString().equals("")) {
                        editTextDesconto.requestFocus();
                        editTextDesconto.setText(formataQuantidade("1.0"));
                        valorAnteriorEdtQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
                        valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());
                        oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);
                        // 0 only on this path; the other discount paths set 1.
                        mSenderID = 0;
                        mDescontoAtivoQtdEmbalagem = false;
                        editTextDesconto.addTextChangedListener(descontoWatcher);
                    } else {
                        editTextDesconto.requestFocus();
                        editTextDesconto.setText(formataQuantidade(Double.parseDouble(editTextDesconto.getText().toString()) + 1));
                        valorAnteriorEdtQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
                        valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());
                        oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);
                        mSenderID = 1;
                        mDescontoAtivoQtdEmbalagem = false;
                        editTextDesconto.addTextChangedListener(descontoWatcher);
                    }
                }
            });
        }
        if (settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
            imvMenosValor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTextValor.requestFocus();
                    // The price moves in steps of 0.01.
                    editTextValor.setText(formataQuantidade(Double.parseDouble(editTextValor.getText().toString()) - 0.01));
                    editTextValor.addTextChangedListener(valorWatcher);

                }
            });
            imvMaisValor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTextValor.requestFocus();
                    editTextValor.setText(formataQuantidade(Double.parseDouble(editTextValor.getText().toString()) + 0.01));
                    editTextValor.addTextChangedListener(valorWatcher);
                }
            });
        }
        // The minus button collapses with GONE, but the plus button keeps its space with
        // INVISIBLE.
        if (!settings.getBoolean("exibirBotoesMaisMenosDesconto", false)) {
            imvMenosDesconto.setVisibility(View.GONE);
            imvMaisDesconto.setVisibility(View.INVISIBLE);
        }
        if (!settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
            imvMenosValor.setVisibility(View.GONE);
            imvMaisValor.setVisibility(View.INVISIBLE);
        }
        // Only ever checks the bonus toggle, never unchecks it.
        if (oProduto != null && oProduto.getPrecoBonificado() > 0)
            toggleButtonItemBonificado.setChecked(true);

        if (!ExibirValorTotal) {
            // A stock type of "FR" gets no focus listener on the unit/total field.
            if (oProduto != null && !oProduto.getTipoEstoque().equals("FR")) {
                editTextValorUnidadeOuTotal.setOnFocusChangeListener(this);
            }
        }
        // When the unit/total field is editable, focus runs price, then unit/total, then the add
        // button. Otherwise, including a null product, price jumps straight to the add button and
        // the field is locked and labelled as total.
        if (!ExibirValorTotal && oProduto != null && !oProduto.getTipoEstoque().equals("FR")) {
            editTextValor.setNextFocusDownId(editTextValorUnidadeOuTotal.getId());
            editTextValorUnidadeOuTotal.setNextFocusDownId(btnAdicionarProduto.getId());
        } else {
            editTextValor.setNextFocusDownId(btnAdicionarProduto.getId());
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
            txtValorUnidadeOuTotal.setText("Vl Total:");
        }

        BLLProdutPicking bProdutPicking = new BLLProdutPicking();
        // A null type leaves the closed box row untouched. Otherwise "M" (any case) shows "Sim"
        // and anything else shows "Não".
        String tipo = bProdutPicking.getTipo(contadorProdutos);
        if (tipo != null) {
            if (tipo.equalsIgnoreCase("M")) {
                textViewValorCaixaFechada.setText("Sim");
            } else {
                textViewValorCaixaFechada.setText("Não");
            }

            // This only shows the row; it never hides it.
            if (exibirCaixaFechada) {
                linearLayoutCaixaFechada.setVisibility(View.VISIBLE);
                textViewValorCaixaFechada.setVisibility(View.VISIBLE);
            }
        }
        // Released whether or not a type was found.
        bProdutPicking.Dispose();
        if (oProduto != null) {
            // Seeds the previous-quantity baseline from the product before any edit.
            valorAnteriorEdtQuantidade = oProduto.getQuantidade();
            if (oProduto.isUsaMultiploQtde()) {
                linearMultiploQtde.setVisibility(View.VISIBLE);
            }
        }
        // Runs last, after all views are configured.
        notificacaoBrinde();
    }

    /**
     * In both branches the button is enabled only when there is a product, the pickup branch is
     * not taken from the header, the order is not a broker order, AlterarFilialRetira is set, and
     * the branch uses closed-depot stock.
     */
    public final void alteraBotaoFilialRetira() {
    	
    	String usuario = String.valueOf((App.getUsuario().getId()));
    	// Read per user id, defaulting to false.
    	Boolean utilizafilialEstoque = Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", usuario,Boolean.FALSE, true);
    	
        if(oProduto.getPermiteAlterarFilialRetira() == false && (utilizafilialEstoque == false)){
	        if (oProduto != null && !utilizaFilialRetiraCabecalho && !App.getPedido().isBroker() && AlterarFilialRetira && App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
	            btnFilialRetira.setEnabled(true);
	            btnFilialRetira.setFocusable(true);
	        } else {
	            btnFilialRetira.setEnabled(false);
	            btnFilialRetira.setFocusable(false);
	        }
	        if (AlterarFilialRetira && App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
	            // The click listener is attached even when the button was just disabled.
	            btnFilialRetira.setOnClickListener(this);
	        }
        }else{
        	if (oProduto != null && (oProduto.getPermiteAlterarFilialRetira() == true || (utilizafilialEstoque == true)) && !utilizaFilialRetiraCabecalho && !App.getPedido().isBroker() && AlterarFilialRetira && App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
	            btnFilialRetira.setEnabled(true);
	            btnFilialRetira.setFocusable(true);
	        } else {
	            btnFilialRetira.setEnabled(false);
	            btnFilialRetira.setFocusable(false);
	        }
	        if (AlterarFilialRetira && App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
	            btnFilialRetira.setOnClickListener(this);
	        }
        }
    }

    /**
     * Abre o dialog com o produto a ser inserido no pedido.
     *
     * @param pProduto Objeto produto para ser inserido no pedido
     */
    public void abrirDialogAddProdutoColeta(Produto pProduto, Long vTipoVenda, Integer vCliBonificacaoLivre, Boolean vGravaAplicaOferta, Boolean vVisualizarListaEmail, final OnDimissDialog onDimissDialog, IInsertProdutosMultSelecao vTelaPedidoTabela) {
        int codigoProduto = pProduto.getCodigo();
        telaTabelaMultSelecao = vTelaPedidoTabela;
        mOnDimissDialog = onDimissDialog;
        // Opens no second dialog while one is showing. The multi-selection screen and dismiss
        // callback fields above are already replaced by the time this returns.
        if (dialog != null && dialog.isShowing()) return;

        // Cleared so a product from an earlier dialog is not carried over. Every null check on
        // oProduto further down treats null as no product loaded for this call.
        oProduto = null;

        dialog = new Dialog(oCurrentActivity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("Inserir Produto");
        dialog.setContentView(R.layout.pedido_tabela_detalhe);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (oCurrentActivity instanceof ActPedido) {
                            // Cancelling a dialog also dismisses it, and this listener runs before
                            // the dismiss listener. Setting 0 here keeps the dismiss listener from
                            // setting 1, so the table fragment can tell a cancel (0) from a plain
                            // dismiss (1).
                            if(codOperacaoTeclado == -1) {
                                codOperacaoTeclado = 0;
                            }
                            if (((ActPedido) oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
                                oCurrentActivity.moveTaskToBack(true);
                                ((ActPedido) oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
                            }
                        }
                    }
                });

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragPedidoTabela tabela = new FragPedidoTabela();
                        if (codOperacaoTeclado == -1) {
                            codOperacaoTeclado = 1;
                        }
                        try{

                            List<Fragment> fragments = null;
                            if (onDimissDialog != null) {
                                onDimissDialog.OnDimissDialog();
                            }
                            // Unlike the cancel listener, this cast is not guarded by an
                            // instanceof check. Any exception goes to the catch below, which skips
                            // the reset of codOperacaoTeclado.
                            fragments = ((ActPedido) oCurrentActivity).getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragments) {
                                if (fragment instanceof FragPedidoTabela) {
                                    if (fragment.isMenuVisible()) {
                                        ((FragPedidoTabela) fragment).regainFocusCodProd(codOperacaoTeclado);
                                        if (!settings.getBoolean("exibirTecladoCodigo", false)) {
                                            if (tabela.txtProdutoCodigo != null) {
                                                tabela.txtProdutoCodigo.setText("");
                                            }
                                            tabela.atualizar();
                                            tabela.vPesqCodigo = false;
                                        }
                                        boolean vPermiteAlterarFiltroMarca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ALTERAR_FILTRO_MARCA", false);
                                        // The brand filter stays locked once the order has
                                        // products, unless PERMITE_ALTERAR_FILTRO_MARCA allows
                                        // changing it.
                                        if (((FragPedidoTabela) fragment).oSpinnerMarca != null && App.getPedido() != null && !vPermiteAlterarFiltroMarca) {
                                            if(!App.getPedido().getListProdutoBase().isEmpty()){
                                                ((FragPedidoTabela) fragment).oSpinnerMarca.setEnabled(false);
                                            }
                                            else{
                                                ((FragPedidoTabela) fragment).oSpinnerMarca.setEnabled(true);
                                            }
                                        }
                                    }
                                    // Stops at the first FragPedidoTabela found, whether or not
                                    // its menu is visible, so any later table fragments are never
                                    // examined.
                                    break;
                                }
                            }

                            tabela.atualizar();
                            // Resets to -1, meaning no operation recorded, so the next dialog
                            // starts clean. This runs only when the try block finishes without an
                            // exception.
                            codOperacaoTeclado = -1;
                        } catch (Exception ex){
                            // getMessage() can return null, so the method name is logged in its
                            // place.
                            Log.e("UtilitiesPedidoProdutos", ex.getMessage() != null ? ex.getMessage() : "abrirDialogAdicionarProduto");
                        }
                    }
                });

        carregarComponentesDaTela();

        // Tipo venda code 5 also hides the bonus toggle below. Editing is locked only when
        // vBloqueiaAlteracaoPedBonific is set as well.
        if (App.getPedido().getTipoVenda().getCodigo() == 5 && vBloqueiaAlteracaoPedBonific) {
            validarBloqueioDeEdicaoPorBonificacao();
        }
        Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "IMPEDIR_ALTER_COMERCIAL_PRODUTO", false, true);
        if (App.getPedido().isPedidoGarantia()) {
            ocultarViewsGarantia(View.GONE);
        }
        validarBloqueioDeEdicaoPorCondicoesComerciais();

        editTextQuantidade.setOnFocusChangeListener(this);
        editTextDesconto.setOnFocusChangeListener(this);
        editTextValor.setOnFocusChangeListener(this);
        btnAdicionarProduto.setOnClickListener(this);
        btnExibirCalculadora.setOnClickListener(this);

        if(exibirSugestaoPrecoComissao) {
            linpedidoTabelaDetalheDialogComissao.setVisibility(View.VISIBLE);
            btnComissao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirDialogComissaoProduto();
                }
            });
        } else{
            linpedidoTabelaDetalheDialogComissao.setVisibility(View.GONE);
        }

        // Habilita/Desabilita a opção de tornar o Produto bonificado (somente se o pedido não for bonificação).
        if (!App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()) {
            setBonificadoVisibilidade(false);
        } else if (App.getPedido().getTipoVenda().getCodigo() == 5){
            setBonificadoVisibilidade(false);
        }else{
            setBonificadoVisibilidade(true);
        }
        toggleButtonItemBonificado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The toggle can change before a product is loaded, and before that there is
                // nothing to mark.
                if (oProduto != null) {
                    oProduto.setItemBonificado(isChecked);
                }
            }
        });

        tamanhoFontePadrao = settings.getInt("tamanhoFontePadrao", 12);

        // Resizing runs only when the stored font size differs from the default of 12.
        if (tamanhoFontePadrao != 12) {
            TamanhoFonte();
        }

        boolean _ocultarPrecoMinMaxPedido = false;
        if(settings != null) {
            _ocultarPrecoMinMaxPedido = settings.getBoolean("OcultarPrecMinMaxManPedido", false);
        }

        if (!ExibirPrecoDescMinMax || _ocultarPrecoMinMaxPedido) {
            if (linearPreco != null) {
                linearPreco.setVisibility(View.GONE);
                // The discount/increase row is hidden only when the price row exists.
                if (linearDescAcresc != null) {
                    linearDescAcresc.setVisibility(View.GONE);
                }
            }
        }

        // With real-time quantity on, no next-focus target is set from quantity to discount.
        if (!habilitarQtTemporeal) {
            editTextQuantidade.setNextFocusDownId(editTextDesconto.getId());
        }
        editTextDesconto.setNextFocusDownId(editTextValor.getId());

        boolean vFilialRetira = false;

        // The button is enabled only for non-broker orders whose branch uses closed-deposit stock,
        // and only when AlterarFilialRetira allows it.
        if (!App.getPedido().isBroker() && AlterarFilialRetira) {
            if (App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
                vFilialRetira = true;
            }
        }

        btnFilialRetira.setEnabled(vFilialRetira);
        btnFilialRetira.setFocusable(vFilialRetira);

        if (AlterarFilialRetira) {
            if(App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
                // This listener is attached without the broker check, but for broker orders the
                // button is already disabled above.
                btnFilialRetira.setOnClickListener(this);
            }
        }

        //region Botão Adicionar Produto
        editTextValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard in the value field does the same thing as tapping
                // the add button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnAdicionarProduto.performClick();
                    return true;
                }
                return false;
            }
        });
        //endregion

        coletaAbrirProduto(vTipoVenda, vCliBonificacaoLivre, vGravaAplicaOferta, vVisualizarListaEmail, codigoProduto, pProduto.getQuantidade());

        if (oProduto != null) {
            // The quantity passed in overrides the quantity on the loaded product and is also the
            // starting value for valorAnteriorEdtQuantidade.
            oProduto.setQuantidade(pProduto.getQuantidade());
            // Multiple-of-sale checking depends on the sale type. Non-bonus sales follow the
            // client's setting, while bonus sales follow the product's own flag.
            boolean checarMultiploVenda = (!App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().getCliente().getConfiguracoes().isValidarMultiploVenda()) || (App.getPedido().getTipoVenda().isBonificacao() && oProduto.isChecarMultiploVendaBonificacao());
            // Botões para adicionar unidade e desconto
            if (settings.getBoolean("exibirBotoesMaisMenos", false) || settings.getBoolean("exibirBotoesMaisMenosDesconto", false)
                    || settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
                ValidarBotoesmaismenos(checarMultiploVenda, codigoProduto);
            }
            if (App.getPedido().getConfiguracoes().isMostrarLoteNegociacao()) {
                linearlote.setVisibility(View.VISIBLE);
                Lotes vLotes = new Lotes();
                Lote vLote = vLotes.carregarLote(oProduto.getCodigo(), App.getUsuario().getId());
                if (vLote != null) {
                    String formatDate = "dd-MM-yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
                    String formattedDate = sdf.format(vLote.getDtValidade());
                    txtlote.setText(vLote.getNumLote());
                    txtvalidade.setText(formattedDate);
                } else {
                    txtlote.setText(" - ");
                    txtvalidade.setText(" - ");
                }
            }

            // Quando é false, oculta os dois botões
            if (!settings.getBoolean("exibirBotoesMaisMenos", false)) {
                imvMenosQuantidade.setVisibility(View.GONE);
                imvMaisQuantidade.setVisibility(View.INVISIBLE);
            }
        }
        // Quando é false, oculta os dois botões
        if (!settings.getBoolean("exibirBotoesMaisMenosDesconto", false)) {
            imvMenosDesconto.setVisibility(View.GONE);
            imvMaisDesconto.setVisibility(View.INVISIBLE);
        }
        if (!settings.getBoolean("exibirBotoesMaisMenosValor", false)) {
            imvMenosValor.setVisibility(View.GONE);
            imvMaisValor.setVisibility(View.INVISIBLE);
        }

        if ((oProduto != null) && (oProduto.getPrecoBonificado() > 0)) {
            // Checking the toggle fires its change listener, which marks the product as a bonus
            // item. This only ever switches the toggle on, never off.
            toggleButtonItemBonificado.setChecked(true);
        }

        if (!ExibirValorTotal)
            if(oProduto != null){
                if(!oProduto.getTipoEstoque().equals("FR"))
                    editTextValorUnidadeOuTotal.setOnFocusChangeListener(this);
            }

        // Stock type "FR", or a dialog that shows the total, makes the unit/total field read-only.
        // Focus then goes from the value field straight to the add button.
        if (!ExibirValorTotal && oProduto != null && !oProduto.getTipoEstoque().equals("FR")) {
            editTextValor.setNextFocusDownId(editTextValorUnidadeOuTotal.getId());
            editTextValorUnidadeOuTotal.setNextFocusDownId(btnAdicionarProduto.getId());
        }
        else {
            editTextValor.setNextFocusDownId(btnAdicionarProduto.getId());
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
            txtValorUnidadeOuTotal.setText("Vl Total:");
        }
        BLLProdutPicking oBLLProdutPicking = new BLLProdutPicking();
        String sCodigoPicking = oBLLProdutPicking.getTipo(codigoProduto);
        if(sCodigoPicking != null){
            // Picking type "M" shows "Sim" and any other type shows "Não". A null type leaves the
            // closed-box row untouched.
            if(sCodigoPicking.equalsIgnoreCase("M")){
                textViewValorCaixaFechada.setText("Sim");
            } else {
                textViewValorCaixaFechada.setText("Não");
            }
            if (exibirCaixaFechada) {
                linearLayoutCaixaFechada.setVisibility(View.VISIBLE);
                textViewValorCaixaFechada.setVisibility(View.VISIBLE);
            }
        }
        // Released on every path, whether or not a picking type was found.
        oBLLProdutPicking.Dispose();
        if(oProduto != null) {
            // Baseline quantity, set only when a product was loaded.
            valorAnteriorEdtQuantidade = oProduto.getQuantidade();
            if(oProduto.isUsaMultiploQtde())
                linearMultiploQtde.setVisibility(View.VISIBLE);
        }
        notificacaoBrinde();

    }

   /**
    * Loads the product for the insert or edit dialog, fills every field on the UI thread, then
    * offers the combo-campaign and gift-campaign prompts. BLL errors are shown in an alert.
    */
   public final void coletaAbrirProduto(final Long pCodProduto, final Integer pTabelaPreco,
         final Boolean pPreviamenteInserido, final Boolean pEditandoFragPedidoTabela,
         final int pNumFragDestino,
         final Double pQuantidadeAntes)
   {
      linearLayoutDetalhe.requestFocus();

      App.ProgressDialogShow(oCurrentActivity, "Aguarde...");

      try
      {
         Produtos oProdutosBLL = new Produtos();
         try
         {
            oProduto = oProdutosBLL.CarregarProduto(App.getPedido(),pNumFragDestino,pTabelaPreco, null, false,false, null, pCodProduto, false, pPreviamenteInserido,  pEditandoFragPedidoTabela,false,false,false ,false,false, false);

            // A product with no positive unit quantity is treated as unloadable. The BLL is
            // disposed here because the Dispose after the price calculations is skipped by the
            // throw.
            if ((oProduto == null)||(oProduto.getQtUnit() <= 0))
            {
               oProdutosBLL.Dispose();
               throw new BLLGeneralException("Não foi possível carregar o produto. Solicite verificação do cadastro e tente novamente");
            }

            // Minimum and maximum prices are set before the first recalculation below.
            oProdutosBLL.CalcularPrecoMinimo(App.getPedido(), oProduto);
            oProdutosBLL.CalcularPrecoMaximo(App.getPedido(), oProduto);

            oProduto.setUltimaCompra(oProdutosBLL.obtemUltimaCompra(oProduto.getCodigo(), App.getPedido().getCliente().getCodigo()));

            oProdutosBLL.Dispose();

            recalcularPrecoProduto(1, false);

            configurarLayoutCarcaca(oProduto);

            if(oProduto != null){
               if(oProduto.isDevolvendoCarcaca()) {
                  mAtivarDevolucaoCarcacaBtn.setChecked(true);
               } else {
                  mAtivarDevolucaoCarcacaBtn.setChecked(false);
               }
            }

            // The listener is attached after the initial setChecked, so on the first opening the
            // preset carcass state does not reach onCheckedChanged. Later openings already have it
            // attached.
            mAtivarDevolucaoCarcacaBtn.setOnCheckedChangeListener(this);


            // When this method runs on the UI thread, the Runnable runs at once. From any other
            // thread it is queued, so the campaign prompts and the finally block below may run
            // before the dialog fields are filled.
            oCurrentActivity.runOnUiThread(new Runnable()
            {


               @Override
               public void run()
               {

                  dialog.setTitle((oProduto.isPreviamenteInseridoPedido()) ? "Editar produto" : "Inserir produto");

                  // The FECP warning applies only when the order's sale-without-tax setting is
                  // "P".
                  if (("P").equals(App.getPedido().getpVendaSemImposto()))
                  {
                     if ((mostrarMensagemFECP) && (linFECP != null))
                     {
                        // A failure to load or start the blink animation is ignored so the rest of
                        // the dialog still opens.
                        try
                        {
                           animBlink = AnimationUtils.loadAnimation(oCurrentActivity, R.anim.blink);
                           txtInfoFECP.startAnimation(animBlink);
                        }
                        catch (Exception ex)
                        {
                        }

                        // The FECP rate is a fraction, so 0.02 is shown as "2%". The row appears
                        // only when the rate is positive.
                        if((100 * oProduto.getTributacao().getSt().getAliquotaFECP()) > 0)
                        {
                           linFECP.setVisibility(View.VISIBLE);
                           txtAlicFECP.setText(App.numFormatDecimals.format(100 * oProduto.getTributacao().getSt().getAliquotaFECP()) + "%");
                        }

                     }
                  }
                  if(App.getPedido().isPedidoGarantia()){
                     spinnerGarantia.setVisibility(View.VISIBLE);

                     Pedidos pedidos = new Pedidos();
                     // The selection index is looked up in motivos but applied to the adapter
                     // built from itens. Both come from the same call, so their order must match
                     // for the right reason to be selected.
                     List<Garantia.GarantiaMotivo> motivos = pedidos.listarMotivosGarantia();
                     List<Garantia.GarantiaMotivo> itens = pedidos.listarMotivosGarantia();
                     pedidos.Dispose();

                     ArrayAdapter<Garantia.GarantiaMotivo> dataAdapter = new ArrayAdapter<Garantia.GarantiaMotivo>(oCurrentActivity, android.R.layout.simple_spinner_item, itens);
                     dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                     spinnerGarantia.setPrompt("Selecione um motivo");
                     spinnerGarantia.setAdapter(dataAdapter);
                     if (itens.size() >1)
                     {
                        spinnerGarantia.setEnabled(true);
                        spinnerGarantia.setVisibility(View.VISIBLE);
                     }
                     else
                     {
                        spinnerGarantia.setEnabled(false);
                        spinnerGarantia.setVisibility(View.GONE);
                        spinnerGarantia.setVisibility(View.VISIBLE);
                     }
                     if (spinnerGarantia.getVisibility() == View.GONE && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null))
                     {
                        linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                        if (oProduto.getCodBarras1() != null)
                        {
                           SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                           oCodBarrasBuilder.append("Cód. Barras: ");
                           // The bold span covers the 12 characters of "Cód. Barras:" and leaves
                           // the trailing space and the code plain. The second label's span is 14
                           // characters for "Cód. Barras 2:".
                           oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                           oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras1()));

                           txtCodBarras1Negociacao.setText(oCodBarrasBuilder);
                        }

                        if (oProduto.getCodBarras2() != null)
                        {
                           SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                           oCodBarrasBuilder.append("Cód. Barras 2: ");
                           oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                           oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras2()));

                           txtCodBarras2Negociacao.setText(oCodBarrasBuilder);
                        }
                     }
                     else
                     {
                        linearCodBarrasNegociacao.setVisibility(View.GONE);
                     }

                     spinnerGarantia.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
                     {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {

                           Garantia.GarantiaMotivo item = (Garantia.GarantiaMotivo)spinnerGarantia.getSelectedItem();

                           // The product is written only when the chosen reason differs from the
                           // one it already holds.
                           if (item.getCodigoGarantia() != oProduto.getCodigoMotivoGarantia())
                           {
                              oProduto.setCodigoMotivoGarantia(item.getCodigoGarantia());
                           }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                     });

                     // The code stored on the product wins when it is non-zero. Otherwise the
                     // spinner's current item is kept. With no match, the selection is left as is.
                     int motivoAtual = (spinnerGarantia != null && spinnerGarantia.getSelectedItem() != null) ?
                                       ((Garantia.GarantiaMotivo)spinnerGarantia.getSelectedItem()).getCodigoGarantia() : 0;

                     if(oProduto.getCodigoMotivoGarantia() != 0)
                     {
                        motivoAtual = oProduto.getCodigoMotivoGarantia();
                     }
                     for(int i = 0; i < motivos.size(); i++)
                     {
                        if(motivos.get(i).getCodigoGarantia() == motivoAtual)
                        {
                           spinnerGarantia.setSelection(i);
                           break;
                        }
                     }
                  }

                  txtDescProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));

                  atualizaInformacoesEmbalagem();

                  txtObservacao.setText(oProduto.getObs());

                  btnAdicionarProduto.setEnabled(true);

                  if (ExibirEstoque  && !App.getPedido().isBroker() )
                  {
                     atualizarEstoque();
                  }
                  else
                  {
                     txtEstoque.setVisibility(View.INVISIBLE);
                     txtLabelEstoque.setVisibility(View.INVISIBLE);
                  }

                  if(exibirEstoqueBloqueado)
                     linearEstoqueBloqueado.setVisibility(View.VISIBLE);

                  // Displayed blocked stock is capped at "+99999". Below that it uses up to two
                  // decimals, so 3 shows as "3" and 12.5 as "12.5".
                  String strEstBloqueado = oProduto.getEstoqueBloqueado() > 99999 ? "+99999" : new DecimalFormat("#.##").format(oProduto.getEstoqueBloqueado());
                  txtEstoqueBloqueado.setText(strEstBloqueado);

                  if(ExibirEstoqueContabil)
                     atualizarEstoqueContabil();
                  else
                     layoutEstoqueContabil.setVisibility(View.GONE);

                  editTextQuantidade.setText(formataQuantidade(pQuantidadeAntes));
                  editTextQuantidade.selectAll();

                  // The customer's item number is filled in only when editing an item that already
                  // has a positive number.
                  if(pPreviamenteInserido && oProduto.getNumeroItemPedidoCliente() > 0)
                     editNumeroItemPedidoCliente.setText(String.valueOf(oProduto.getNumeroItemPedidoCliente()));

                  // Under medicine control, with discount calculated on PF, the PF discount
                  // fraction is shown as a percentage instead of the regular discount.
                  if(App.getPedido().getFilial().isUtilizaControleMedicamentos() && vCalculaDescontoSobrePF && oProduto.getPercDescontoPF() != null)
                  {
                     editTextDesconto.setText(oDecimalFormatDesc.format(oProduto.getPercDescontoPF() * 100));
                  }
                  else
                  {
                     // The discount is shown with at least 4 decimals, whatever the sale
                     // precision. For example, a fraction of 0.123456 is displayed as 12.3456.
                     int numCasas = Math.max(4, vNumCasasDecimaisVenda);
                     editTextDesconto.setText(oDecimalFormatDesc.format(norvavan.android.Data.Utilities.Math.round(oProduto.getPercDesconto() * 100, numCasas, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                  }

                  // Flexible discount or surcharge over the automatic value is evaluated only for
                  // items already in the order or when editing an order.
                  if(oProduto.isPreviamenteInseridoPedido() || App.getPedido().isEdicaoPedido())
                  {
                     PermiteDescOuAcresFlexivelSobAutomatico(oProduto, App.getPedido(), oProduto.getQuantidade(), oProduto.getPrecoVenda());
                  }

                  editTextValor.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao()));

                  // When the total is hidden and the stock type is not "FR", this field shows the
                  // price per unit: the package price divided by the package unit count, with 0
                  // treated as 1. For example, 24.00 for a package of 12 shows 2.00.
                  if (!ExibirValorTotal && !oProduto.getTipoEstoque().equals("FR"))
                     editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() / (oProduto.getEmbalagemSelecionada().getQtUnit() != 0.0 ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1.0)));
                  else
                  {
                     // With a quantity multiple, the total is price × quantity × multiple. When
                     // the price already refers to the package, it is price × quantity.
                     if(oProduto.isUsaMultiploQtde())
                     {
                        editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade() * oProduto.getMultiplo()));
                     }
                     else if (oProduto.isPrecoVendaComEmbalagem())
                     {
                        editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade()));
                     }
                     else
                     {
                        // Only "FR" products multiply by the selected package's unit count; all
                        // others use 1. The price is first rounded half away from zero to
                        // vNumCasasDecimaisVenda places. For example, with 2 places, 1.235 becomes
                        // 1.24, then × 5 units × 2 gives 12.40.
                        double qtUnit = (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR")) ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1;

                        editTextValorUnidadeOuTotal
                              .setText(oDecimalFormat
                                    .format(norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao(), vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * qtUnit * oProduto.getQuantidade()));
                     }
                  }

                  ArrayAdapter<EmbalagemProduto> dataAdapter =
                        new ArrayAdapter<EmbalagemProduto>(oCurrentActivity, android.R.layout.simple_spinner_item, oProduto.getEmbalagensDisponiveis());
                  dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                  spinnerEmbalagem.setPrompt("Selecione uma Embalagem");
                  spinnerEmbalagem.setAdapter(dataAdapter);

                  // With several packages, the spinner replaces the fixed package label. The
                  // product stops counting as "in edit" when the triple PCPEDI key is used without
                  // item truncation, or when it is the product-without-registration code. That
                  // second case does not apply if SUBSTITUI_PRODUTO_EDICAO is on. A null code
                  // compares as 0.
                  if (oProduto.getEmbalagensDisponiveis().size() >1)
                  {
                     spinnerEmbalagem.setEnabled(true);
                     spinnerEmbalagem.setVisibility(View.VISIBLE);
                     linearEmbalagem.setVisibility(View.GONE);
                     boolean substituiProdutoEdicao = false;
                     substituiProdutoEdicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                                                      "SUBSTITUI_PRODUTO_EDICAO", false);

                     boolean usaChavePCPEDI = App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido();
                     boolean prodSemCad = (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null ? App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProduto.getCodigo() && !substituiProdutoEdicao;

                     oProduto.setProdutoEmEdicao(!(usaChavePCPEDI || prodSemCad));
                  }
                  else
                  {
                     spinnerEmbalagem.setEnabled(false);
                     spinnerEmbalagem.setVisibility(View.GONE);
                     linearEmbalagem.setVisibility(View.VISIBLE);
                  }
                  // Barcodes are shown only when the package spinner is hidden, so the two never
                  // share the row.
                  if (spinnerEmbalagem.getVisibility() == View.GONE && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null))
                  {
                     linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                     if (oProduto.getCodBarras1() != null)
                     {
                        SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                        oCodBarrasBuilder.append("Cód. Barras: ");
                        oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras1()));

                        txtCodBarras1Negociacao.setText(oCodBarrasBuilder);
                     }

                     if (oProduto.getCodBarras2() != null)
                     {
                        SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                        oCodBarrasBuilder.append("Cód. Barras 2: ");
                        oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras2()));

                        txtCodBarras2Negociacao.setText(oCodBarrasBuilder);
                     }
                  }
                  else
                  {
                     linearCodBarrasNegociacao.setVisibility(View.GONE);
                  }

                  // A non-default package is matched through equalsEmbalagemPor, while the default
                  // package is matched by its name. If nothing matches, the spinner keeps position
                  // 0.
                  if(oProduto.getEmbalagemSelecionada() != null && !oProduto.isEmbpadrao())
                  {
                     for (int i = 0; i< oProduto.getEmbalagensDisponiveis().size(); i++)
                     {
                        if (equalsEmbalagemPor(i))
                        {
                           txtEmbalagem.setText(oProduto.getEmbalagensDisponiveis().get(i).getEmbalagem());
                           spinnerEmbalagem.setSelection(i);
                           break;
                        }

                     }
                  }
                  else if (oProduto.getEmbalagemSelecionada() != null){
                     for (int i = 0; i< oProduto.getEmbalagensDisponiveis().size(); i++)
                     {
                        if (oProduto.getEmbalagensDisponiveis().get(i).getEmbalagem().equals(oProduto.getEmbalagemSelecionada().getEmbalagem()))
                        {
                           txtEmbalagem.setText(oProduto.getEmbalagemSelecionada().getEmbalagem());
                           spinnerEmbalagem.setSelection(i);
                           break;
                        }
                     }
                  }


                  spinnerEmbalagem.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
                  {

                     @Override
                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                     {

                        EmbalagemProduto item = (EmbalagemProduto)spinnerEmbalagem.getSelectedItem();

                        boolean utilizandoPoliticaDesconto = false;

                        oProduto.setUtilizandoPrecoAtacado(false);
                        // The spinner also reports the selection made while the dialog is being
                        // set up. This check returns early when the package did not change, so
                        // opening the dialog does not reprice the item. The wholesale-price flag
                        // above is still cleared on every callback, including that first one.
                        if (item.equals(oProduto.getEmbalagemSelecionada()))
                        {
                           return;
                        }

                        Produtos produtosBLL = new Produtos();
                        try
                        {
                           if((!oProduto.getTipoEstoque().equals("FR")) || (App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()))
                           {
                              // When editing from the table fragment, quantity and price restart
                              // from the multiple and the table price, and are then scaled by the
                              // new package's factor. For example, a multiple of 1 with a factor
                              // of 12 gives 12.
                              if((pEditandoFragPedidoTabela))
                              {
                                 oProduto.setQuantidade(oProduto.getMultiplo());
                                 oProduto.setPrecoVenda(oProduto.getPrecoTabela());
                              }

                              oProduto.setQuantidade(oProduto.getQuantidade() * item.getFator());
                              boolean substituiProdutoEdicao = false;
                              substituiProdutoEdicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                                    "SUBSTITUI_PRODUTO_EDICAO", false);

                              boolean usaChavePCPEDI = App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido();

                              boolean prodSemCad = (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null ? App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProduto.getCodigo() && !substituiProdutoEdicao;

                              oProduto.setProdutoEmEdicao(!(usaChavePCPEDI || prodSemCad));
                           }

                           // Having a quantity-discount policy changes how the mode 4
                           // recalculation below treats the new package.
                           if(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null)
                           {
                              utilizandoPoliticaDesconto = true;
                           }

                           produtosBLL.defineEmbalagem(App.getPedido(), oProduto, item, null, false, true, false, true);
                        }
                        catch(BLLGeneralException oEx)
                        {
                           AlertDialog.Builder b = new AlertDialog.Builder(oCurrentActivity);

                           b.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                           b.setTitle("Erro");
                           b.setMessage(oEx.getMessage());
                           b.setNeutralButton("OK", null);
                           AlertDialog alerta = b.create();
                           alerta.show();
                        }
                        finally
                        {
                           produtosBLL.Dispose();
                        }

                        txtEmbalagem.setText(item.getEmbalagem());

                        atualizaInformacoesEmbalagem();
                        recalcularPrecoProduto(4, utilizandoPoliticaDesconto);
                     }

                     @Override
                     public void onNothingSelected(AdapterView<?> parent)
                     {

                     }
                  });

                  vLastFilialPedido = App.getPedido().getFilial().getCodigo();

                  // The last pickup branch is reused unless ignored, taken from the header, or
                  // empty.
                  if (!vIgnorarUltimaFilialRetira && !utilizaFilialRetiraCabecalho && vLastFilialRetira != null && vLastFilialPedido != null &&
                        !vLastFilialRetira.equals("") && vLastFilialPedido.equals(App.getPedido().getFilial().getCodigo()))
                     oProduto.setFilialRetira(vLastFilialRetira);

                  // For sale type 14, or when hidden by configuration, the pickup-branch button is
                  // removed and the package spinner takes the full row width.
                  if(ExibirFilialRetira && App.getPedido().getTipoVenda().getCodigo() != 14)
                  {
                     String strFiliaRetira = oProdutosBLL.getFilialRetiraDisponivel(App.getPedido(), oProduto);
                     btnFilialRetira.setText(String.format("F. Ret.: %s", strFiliaRetira));

                     Produtos oProdRegras = new Produtos();
                     oProdRegras.DefineFilialRetira(App.getPedido(), oProduto, strFiliaRetira);
                     oProdRegras.Dispose();
                  }
                  else
                  {
                     LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                     spinnerEmbalagem.setLayoutParams(layoutParams);

                     btnFilialRetira.setVisibility(View.GONE);
                  }

                  if (vListMarcaField && !Primitives.IsNullOrEmpty(oProduto.getMarca()))
                  {
                     txtMarca.setText(Html.fromHtml("<b>" + "Marca: </b>" + oProduto.getMarca()));
                  }
                  else
                  {
                     txtMarca.setVisibility(View.GONE);
                  }

                  dialog.show();

                  SharedPreferences settings = UtilitiesPedidoProdutos.this.settings;

                  validarBloqueioDeEdicaoPorCampanha();

                  if (linearUltimaCompra != null && oProduto != null && oProduto.getUltimaCompra() != null &&  exibirUltimaCompra)
                  {

                     linearUltimaCompra.setVisibility(View.VISIBLE);
                     txtDataUltimaCompra.setText(App.dtFormatMediumNone.format(oProduto.getUltimaCompra().getData()));
                     txtPrecoVendidoUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getPreco()));
                     txtQuantidadeUltimaCompra.setText(oProduto.getUltimaCompra().getQuantidade().toString());

                     txtTotalUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getTotal()));
                  }
                  else
                  {
                     linearUltimaCompra.setVisibility(View.GONE);
                  }

                  if (App.getPedido().getCliente().isUtilizaPedidoClienteNfe() &&
                        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_NUMEROPEDIDO_CLIENTE", false))
                  {
                     llNumeroPedidoCliente.setVisibility(View.VISIBLE);
                  }
                  else
                     llNumeroPedidoCliente.setVisibility(View.GONE);

                  editTextQuantidade.selectAll();
               }
            });

            // The combo-campaign prompt is offered only when editing from the table fragment with
            // the notification enabled, and never for sale types 5, 8 or 11.
            if(oProduto.getPoliticasComerciais() != null &&
                  oProduto.getPoliticasComerciais().getListaCampanhasDesconto() != null &&
                  !oProduto.getPoliticasComerciais().getListaCampanhasDesconto().isEmpty() &&
                  pEditandoFragPedidoTabela &&
                  notificarProdutoCampanha3306 &&
                  App.getPedido().getTipoVenda().getCodigo() != 5 && App.getPedido()
                  .getTipoVenda().getCodigo() != 8 && App.getPedido()
                  .getTipoVenda().getCodigo() != 11)
            {
               AlertDialog.Builder
                     builder =
                     new AlertDialog.Builder(oCurrentActivity);
               builder.setIconAttribute(android.R.attr.alertDialogIcon);
               builder.setTitle("Atenção");
               builder.setMessage("Este produto está contido em uma ou mais campanhas de desconto combo, deseja realizar a negociação deste item a partir do menu campanha?");
               builder.setPositiveButton("Sim", new DialogInterface.OnClickListener()
               {

                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     try
                     {
                        // This dialog is closed before switching to the campaign tab and searching
                        // by the product code.
                        UtilitiesPedidoProdutos.this.dialog.dismiss();
                        int numFrag = ((ActPedido) oCurrentActivity).listaDeAbas.indexOf(((ActPedido) oCurrentActivity).fragPedidoCampanhas);
                        ((ActPedido) oCurrentActivity).getViewPager().setCurrentItem(numFrag);
                        ((ActPedido) oCurrentActivity).fragPedidoCampanhas.pesquisar((String.valueOf(oProduto.getCodigo())));
                     }
                     catch (NullPointerException e)
                     {
                        // A null exception message falls back to a fixed text, so the log call
                        // always gets a string.
                        Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "abrirPopUpHistCompra");
                     }
                  }
               });

               builder.setNegativeButton("Não", new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     // User cancelled the dialog
                  }
               });
               builder.create().show();
            }

            if(notificacaoBrinde && oProduto != null && !oProduto.isProdutoEmEdicao()) {
               // The bit with value 4 in obterLegenda's result triggers the gift campaign alert.
               // It is only checked when the product is not in edit.
               if((oProdutosBLL.obterLegenda(App.getPedido(), oProduto) & 4) != 0) {
                  new AlertDialog.Builder(oCurrentActivity).setTitle(oCurrentActivity.getString(R.string.atencao))
                        .setIcon(R.drawable.ic_informacao)
                        .setMessage(R.string.alerta_produto_em_campanha_de_brinde)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which)
                           {
                              abrirProgressoDeCampanhaDeBrinde();
                           }
                        }).setNegativeButton("Não", null).show();
               }
            }

            // On success the progress dialog closes here. On BLLGeneralException, the error
            // Runnable closes it before showing the message.
            App.ProgressDialogDismiss(oCurrentActivity);

         }
         catch (BLLGeneralException e)
         {
            oCurrentActivity.runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  App.ProgressDialogDismiss(oCurrentActivity);
                  AlertDialog.Builder
                        builderErro =
                        new AlertDialog.Builder(oCurrentActivity);
                  builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                  builderErro.setTitle("Erro");
                  builderErro.setMessage(e.getMessage());
                  builderErro.setNeutralButton("OK", null);
                  AlertDialog alerta = builderErro.create();
                  alerta.show();
               }
            });

         }
      }
      finally
      {
         // This runs even when loading failed. In multi-select mode, a quantity typed in the grid
         // replaces the field and clears the informed discount before the first recalculation. A
         // discount derived from a typed value is then applied, and a second recalculation runs
         // with mode 1.
         if(App.getPedido().isMultSelecao() && ABRIR_PRODUTO_NA_MULTSELECAO && telaTabelaMultSelecao != null){
            Double quantidadeInseridoMultSelecao = telaTabelaMultSelecao.getQuantidadeInseridoMultSelecao();
            Double descontoInseridoMultSelecaoCalculadoPeloValor = telaTabelaMultSelecao.getDescontoInseridoMultSelecaoCalculadoPeloValor(oProduto);
            if(quantidadeInseridoMultSelecao != null && quantidadeInseridoMultSelecao > 0)
            {
               if(oProduto != null)
                  oProduto.setPercDescontoInformado(null);
               editTextQuantidade.setText(String.valueOf(quantidadeInseridoMultSelecao));
            }
            recalcularPrecoProduto(0, false);
            if(descontoInseridoMultSelecaoCalculadoPeloValor != null && descontoInseridoMultSelecaoCalculadoPeloValor != 0)
            {
               oProduto.setPercDescontoInformado(descontoInseridoMultSelecaoCalculadoPeloValor);
               editTextDesconto.setText(String.valueOf(descontoInseridoMultSelecaoCalculadoPeloValor));
            }
            recalcularPrecoProduto(1, false);
         }
      }
   }

    /**
     * Shows a gift campaign notice for oProduto. It does nothing unless NOTIFICACAO_BRINDE is on,
     * a product is set, it is not being edited, and at least one campaign applies. Confirming
     * opens the only campaign directly, or a chooser when there are several.
     */
    public final void notificacaoBrinde() {
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICACAO_BRINDE", false)) {
            if (oProduto != null && !oProduto.isProdutoEmEdicao()) {
                Produtos produtos = new Produtos();
                List<BrindeInfo> brindeInfo = produtos.carregarInformacaoBrinde(oProduto, App.getPedido());
                if (!brindeInfo.isEmpty()) {
                    // Tipos de venda 5, 8 e 11 não exibem a notificação de brinde
                    if (App.getPedido().getTipoVenda().getCodigo() != 5 && App.getPedido().getTipoVenda().getCodigo() != 8 && App.getPedido().getTipoVenda().getCodigo() != 11) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                        builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_alerta));
                        builder.setTitle("Atenção!");
                        // Only the first campaign's message is shown, even when several apply.
                        builder.setMessage(brindeInfo.get(0).getMsg());
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a single campaign the chooser is skipped.
                                if (brindeInfo.size() == 1) {
                                    Intent intent = new Intent(oCurrentActivity, ActConsultaPoliticasComBrindesItens.class);
                                    intent.putExtra("COD_POLITICA_BRINDE", brindeInfo.get(0).getCodBrinde());
                                    oCurrentActivity.startActivity(intent);
                                } else {
                                    String[] opcoes = new String[brindeInfo.size()];
                                    for (int i = 0; i < brindeInfo.size(); ++i) {
                                        opcoes[i] = brindeInfo.get(i).toString();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                                    builder.setTitle("Escolha a campanha de brinde:");
                                    // Back and outside touches do not close the chooser; it closes
                                    // only when a campaign is picked.
                                    builder.setCancelable(false);
                                    builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(oCurrentActivity, ActConsultaPoliticasComBrindesItens.class);
                                            // which indexes opcoes, which was filled in the same
                                            // order as brindeInfo, so it picks the matching
                                            // campaign.
                                            intent.putExtra("COD_POLITICA_BRINDE", brindeInfo.get(which).getCodBrinde());
                                            oCurrentActivity.startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });
                        // A null listener just closes the dialog.
                        builder.setNegativeButton("Não", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * The toggle and its label are always shown or hidden together; GONE also frees their layout
     * space.
     */
    public final void setBonificadoVisibilidade(boolean visibility) {
        if (visibility) {
            toggleButtonItemBonificado.setVisibility(View.VISIBLE);
            txtItemBonificado.setVisibility(View.VISIBLE);
        } else {
            toggleButtonItemBonificado.setVisibility(View.GONE);
            txtItemBonificado.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the product's additional data in the background, then shows it in a dialog, hiding
     * rows that have no value.
     */
    public void abrirPopUpInfoAdicional(int codProd) {
        ExecuteProcess process = new ExecuteProcess(oCurrentActivity, "Carregando dados adicionais...", 3);
        process.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object objResult) {
                final AlertDialog alert = new AlertDialog.Builder(oCurrentActivity,
                        R.style.MyAlertDialogStyle)
                        .setTitle("Dados Adicionais")
                        .setView(R.layout.pedido_tabela_info_adicional).create();

                // The dialog's content view is only inflated once show() runs, so every
                // findViewById below has to come after this call or it returns null.
                alert.show();

                TextView txtCodigo = alert.findViewById(R.id.pedido_tabela_info_adicional_codigo);
                TextView txtNomeFornecedor = alert.findViewById(R.id.textView_nome_fornecedor);
                TextView txtDescricao = alert.findViewById(R.id.pedido_tabela_info_adicional_descricao);
                View llPanelFornecedor = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_fornecedor);
                TextView txtDadosTecnicos = alert.findViewById(R.id.pedido_tabela_info_adicional_dados_tecnicos);
                TextView txtDadosInformacoesTecnicas = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas);
                TextView tvInformacoesTecnicas = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas_title);
                TextView tvInformacoesTecnicasAux = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas_title);
                TextView txtCodFabrica = alert.findViewById(R.id.pedido_tabela_info_adicional_cod_fabrica);
                TextView txtCodBarras = alert.findViewById(R.id.pedido_tabela_info_adicional_cod_barras);
                TextView txtPrincipioAtivo = alert.findViewById(R.id.pedido_tabela_info_adicional_principio_ativo);
                TextView txtMarca = alert.findViewById(R.id.pedido_tabela_info_adicional_marca);
                TextView txtDataVencimento = alert.findViewById(R.id.pedido_tabela_info_adicional_data_vencimento);
                TextView txtEmbalagem = alert.findViewById(R.id.pedido_tabela_info_adicional_embalagem);
                TextView txtEmbalagemMaster = alert.findViewById(R.id.pedido_tabela_info_adicional_embalagem_master);
                TextView txtPesoBruto = alert.findViewById(R.id.pedido_tabela_info_adicional_peso_bruto);
                TextView txtPesoLiquido = alert.findViewById(R.id.pedido_tabela_info_adicional_peso_liquido);
                TextView txtAltura = alert.findViewById(R.id.pedido_tabela_info_adicional_altura);
                TextView txtClassificacaoFiscal = alert.findViewById(R.id.pedido_tabela_info_adicional_classificacao_fiscal);
                TextView txtNumOriginal = alert.findViewById(R.id.pedido_tabela_info_adicional_num_original);
                TextView txtNbm = alert.findViewById(R.id.pedido_tabela_info_adicional_nbm);

                View llCodFabrica = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_cod_fabrica);
                View llCodBarras = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_cod_barras);
                View llPrincipioAtivo = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_principio_ativo);
                View llMarca = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_marca);
                View llEmbalagem = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_embalagem);
                View llEmbalagemMaster = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_embalagem_master);
                View llPesoBruto = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_peso_bruto);
                View llPesoLiquido = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_peso_liquido);
                View llAltura = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_altura);
                View llClassificacaoFiscal = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_classificacao_fiscal);
                View llNumOriginal = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_num_original);
                View llNbm = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_nbm);

                // The process result is expected to be the product's DadosAdicionaisProduto for
                // codProd.
                DadosAdicionaisProduto dados = (DadosAdicionaisProduto) objResult;

                // The supplier lookup runs on the UI thread inside onPostExecute and is disposed
                // of right after that single call.
                Fornecedores fornecedor = new Fornecedores();
                Fornecedor fornecedorProduto = fornecedor.ObterFornecedorDoProduto(dados.getCodProd());
                fornecedor.Dispose();

                boolean ocultarFornecedorDadosAdicionais = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FORNECEDOR_DADOS_ADICIONAIS", false);

                // The supplier panel is hidden when the product has no supplier or when
                // OCULTAR_FORNECEDOR_DADOS_ADICIONAIS is on.
                if (fornecedorProduto != null && !ocultarFornecedorDadosAdicionais) {
                    txtCodigo.setText(String.valueOf(fornecedorProduto.getCodigo()));
                    txtNomeFornecedor.setText(fornecedorProduto.getNome());
                } else {
                    llPanelFornecedor.setVisibility(View.GONE);
                }

                if (txtDescricao != null) {
                    txtDescricao.setText(dados.getDescricao());
                }

                if (txtDadosTecnicos != null) {
                    txtDadosTecnicos.setText(dados.getDadosTecnicos());
                }

                if (txtDadosInformacoesTecnicas != null) {
                    // Technical information and its title stay visible only when
                    // LIST_PROD_FIELD_INFTECNICAS is on.
                    if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false)) {
                        txtDadosInformacoesTecnicas.setText(dados.getInformacoesTecnicas());
                    } else {
                        txtDadosInformacoesTecnicas.setVisibility(View.GONE);
                        tvInformacoesTecnicasAux.setVisibility(View.GONE);
                        tvInformacoesTecnicas.setVisibility(View.GONE);
                    }
                }

                // A missing due date keeps the row and shows "Não Cadastrada" instead of hiding
                // it.
                if (txtDataVencimento != null) {
                    if (dados.getDataVencimento() != null)
                        txtDataVencimento.setText(App.dtFormatMediumNone.format(dados.getDataVencimento()));
                    else
                        txtDataVencimento.setText("Não Cadastrada");
                }

                // Unlike the other optional rows, an empty active ingredient does not hide the
                // row; it shows the "not registered" text instead.
                if (llPrincipioAtivo != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getPrincipioAtivo())) {
                        if (txtPrincipioAtivo != null) {
                            llPrincipioAtivo.setVisibility(View.VISIBLE);
                            txtPrincipioAtivo.setText(dados.getPrincipioAtivo());
                        }
                    } else {
                        txtPrincipioAtivo.setText(App.getAppContext().getString(R.string.Naocadastrado));
                    }
                }

                // Each optional row follows one pattern: a non-empty value makes the row visible
                // and fills it, an empty value removes it with GONE, and a view missing from the
                // layout leaves the field untouched.
                if (llCodFabrica != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getCodFabrica())) {
                        if (txtCodFabrica != null) {
                            llCodFabrica.setVisibility(View.VISIBLE);
                            txtCodFabrica.setText(dados.getCodFabrica());
                        }
                    } else {
                        llCodFabrica.setVisibility(View.GONE);
                    }
                }

                if (llCodBarras != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getCodBarras())) {
                        if (txtCodBarras != null) {
                            llCodBarras.setVisibility(View.VISIBLE);
                            txtCodBarras.setText(dados.getCodBarras());
                        }
                    } else {
                        llCodBarras.setVisibility(View.GONE);
                    }
                }

                if (llMarca != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getMarca())) {
                        if (txtMarca != null) {
                            llMarca.setVisibility(View.VISIBLE);
                            txtMarca.setText(dados.getMarca());
                        }
                    } else {
                        llMarca.setVisibility(View.GONE);
                    }
                }

                if (llEmbalagem != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getEmbalagem())) {
                        if (txtEmbalagem != null) {
                            llEmbalagem.setVisibility(View.VISIBLE);
                            txtEmbalagem.setText(dados.getEmbalagem());
                        }
                    } else {
                        llEmbalagem.setVisibility(View.GONE);
                    }
                }

                if (llEmbalagemMaster != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getEmbalagemMaster())) {
                        if (txtEmbalagem != null) {
                            llEmbalagemMaster.setVisibility(View.VISIBLE);
                            txtEmbalagemMaster.setText(dados.getEmbalagemMaster());
                        }
                    } else {
                        llEmbalagemMaster.setVisibility(View.GONE);
                    }
                }

                if (llPesoBruto != null) {
                    // The value is turned to text with toString(), so getPesoBruto() must not be
                    // null here; the emptiness check runs on that text. Liquid weight, height and
                    // fiscal classification follow the same rule.
                    if (!Primitives.IsNullOrEmpty(dados.getPesoBruto().toString())) {
                        if (txtPesoBruto != null) {
                            llPesoBruto.setVisibility(View.VISIBLE);
                            txtPesoBruto.setText(dados.getPesoBruto().toString());
                        }
                    } else {
                        llPesoBruto.setVisibility(View.GONE);
                    }
                }

                if (llPesoLiquido != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getPesoLiquido().toString())) {
                        if (txtPesoLiquido != null) {
                            llPesoLiquido.setVisibility(View.VISIBLE);
                            txtPesoLiquido.setText(dados.getPesoLiquido().toString());
                        }
                    } else {
                        llPesoLiquido.setVisibility(View.GONE);
                    }
                }

                if (llAltura != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getAltura().toString())) {
                        if (txtAltura != null) {
                            llAltura.setVisibility(View.VISIBLE);
                            txtAltura.setText(dados.getAltura().toString());
                        }
                    } else {
                        llAltura.setVisibility(View.GONE);
                    }
                }

                if (llClassificacaoFiscal != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getClassificacaoFiscal().toString())) {
                        if (txtClassificacaoFiscal != null) {
                            llClassificacaoFiscal.setVisibility(View.VISIBLE);
                            txtClassificacaoFiscal.setText(dados.getClassificacaoFiscal().toString());
                        }
                    } else {
                        llClassificacaoFiscal.setVisibility(View.GONE);
                    }
                }

                // This row and the NBM row below only fill in text and hide when empty. They never
                // force VISIBLE, so a filled row shows only if the layout has it visible by
                // default.
                if (llNumOriginal != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getNumOriginal())) {
                        if (txtNumOriginal != null) {
                            txtNumOriginal.setText(dados.getNumOriginal());
                        }
                    } else {
                        llNumOriginal.setVisibility(View.GONE);
                    }
                }

                if (llNbm != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getNBM())) {
                        if (txtNbm != null) {
                            txtNbm.setText(dados.getNBM());
                        }
                    } else {
                        llNbm.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing on the default serial executor; codProd is the only parameter passed to the
        // process.
        process.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codProd);
    }

    /**
     * Gathers brinde and brindeex data for the product, then opens the current commercial policies
     * screen, or an information dialog when no policy applies.
     */
    public void abrirPopUpPolComerciaisVigentes() {
        // Everything below is set on the result of Produto.Copy, and that object is what gets
        // handed to App.setProduto.
        Produto produto = Produto.Copy(oProduto);

        Produtos produtos = new Produtos();

        // Brinde policies are filtered by product, the client's activity branch, the order region
        // and the representative's supervisor.
        List<PoliticaBrinde> brindes = produtos.CarregarPoliticasBrinde(produto.getCodigo(),
                App.getPedido().getCliente().getRamoAtividade().getCodigo(),
                App.getPedido().getNumRegiao(),
                App.getPedido().getRepresentante().getSupervisor().getCodigo());

        // The BLL object is disposed of as soon as its single query returns; Consultas below
        // follows the same rule.
        produtos.Dispose();

        produto.getPoliticasComerciais().setPoliticasBrinde(brindes);

        Consultas consultas = new Consultas();

        // The flag passed is the inverse of LISTAGEM_VALIDAR_RESTRICAO_BRINDE: with that setting
        // true, false is passed.
        produto.setListCodigoBrindeex(consultas.obterListaBrindeexPorProduto(
                App.getPedido(), produto.getCodigo(),
                !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                        "LISTAGEM_VALIDAR_RESTRICAO_BRINDE", false)));

        consultas.Dispose();

        // The screen opens if any policy is non-null or the brindeex list has concatenated codes.
        // The brinde policies were just set from the query, so a non-null list counts here even
        // when it is empty.
        if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null
                || produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null
                || produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null
                || produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null
                || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticasBrinde() != null
                || produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor() != null
                || (produto.getListCodigoBrindeex() != null && produto.getListCodigoBrindeex() != null
                && !produto.getListCodigoBrindeex().getCodProdConcatenados().isEmpty())) {

            // The target screen reads the product from App and this instance from its static
            // field, so both must be set before startActivity.
            App.setProduto(produto);
            ActPedidoTabelaPoliticasComerciaisVigentes.utilitiesPedidoProdutos = this;
            oCurrentActivity.startActivity(new Intent(oCurrentActivity, ActPedidoTabelaPoliticasComerciaisVigentes.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
            builder.setTitle("Informação");
            builder.setMessage("Nenhuma política comercial foi vinculada a este produto.");
            builder.setNeutralButton("OK", null);
            builder.create().show();
        }
    }

    public void abrirPopUpHistCompra(int codProduto) {
        Produtos produtoBLL = new Produtos();

        try{
            //Carregar um produto com o historio de compra para ser utilizado na janela
            Pedido pedido = App.getPedido();
            Boolean falso = Boolean.FALSE;
            // Loads the product with every optional argument null or false; only its code and
            // description are used here.
            oProduto = produtoBLL.CarregarProduto(pedido, codProduto, null, null, falso, falso, null, null, falso, falso, falso, falso, false, false, false, false, false);
            // The history is loaded through the same BLL instance, so this must come before
            // Dispose.
            oProduto.setHistoricoVenda(produtoBLL.CarregarHistoricoDeVendaProduto(oProduto));
            produtoBLL.Dispose();

            // A null history means there is nothing to list, so a plain alert replaces the table.
            if(oProduto.getHistoricoVenda() == null){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.oCurrentActivity);

                alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialogBuilder.setTitle("Alerta");
                alertDialogBuilder.setMessage("Não existe histórico de compras cadastrado para esse produto.");
                alertDialogBuilder.setNeutralButton("OK", null);

                alertDialogBuilder.create().show();
            } else {
                Dialog oDialog;
                final AlertDialog histCompra;

                oDialog = new AlertDialog.Builder(this.oCurrentActivity, R.style.MyAlertDialogStyle).setTitle("Histórico de Compras").setView(R.layout.pedido_tabela_hist_compra).create();

                histCompra = (AlertDialog) oDialog;

                // The layout passed by id is only inflated when the dialog is created on show().
                // Looking the views up before this line would return null.
                histCompra.show();

                TextView txtDescricao = ((TextView) histCompra.findViewById(R.id.txtProdCompra));
                TextView txtQtdeMesAtual = ((TextView) histCompra.findViewById(R.id.txtQtdeMesAtual));
                TextView txtMediaQtdeUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaQtdeUltTrimestre));
                TextView txtMediaVendaUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaVendaUltTrimestre));
                TextView txtMediaPercDescUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaPercDescUltTrimestre));
                TextView txtDtUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtDtUltimaCompra));
                TextView txtQtdeUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtQtdeUltimaCompra));
                TextView txtValorUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtValorUltimaCompra));
                TextView txtPercDescUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtPercDescUltimaCompra));
                TextView txtPlanoPagto = ((TextView) histCompra.findViewById(R.id.txtPlanoPagto));
                TextView txtFilial = ((TextView) histCompra.findViewById(R.id.txtFilial));
                LinearLayout layoutHistorico = ((LinearLayout) histCompra.findViewById(R.id.aphptc_llHist));

                // Each field is filled only if the layout has that id; a missing view is skipped
                // instead of failing.
                if(txtDescricao != null){
                    txtDescricao.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                }

                if(txtQtdeMesAtual != null){
                    // Uses the default locale, so 3.5 shows as "3.50 unidade(s)" or "3,50
                    // unidade(s)" depending on the device.
                    txtQtdeMesAtual.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getQtdeCompraMesAtual()));
                }

                if(txtMediaQtdeUltTrimestre != null){
                    txtMediaQtdeUltTrimestre.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getMediaCompraUltTrimestre()));
                }

                if(txtMediaVendaUltTrimestre != null){
                    txtMediaVendaUltTrimestre.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getMediaVendaUltimoTrimestre()));
                }

                if(txtMediaPercDescUltTrimestre != null){
                    // The stored discount is a fraction: 0.125 becomes "12.50%". The "%%" prints a
                    // literal percent sign.
                    txtMediaPercDescUltTrimestre.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getMediaPercDescontoUltimoTrimestre() * 100));
                }

                if(txtDtUltimaCompra != null){
                    // A null date leaves the field empty. Otherwise it uses the long date style of
                    // the device locale.
                    txtDtUltimaCompra.setText(oProduto.getHistoricoVenda().getDtUltimaCompra() != null ? DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(oProduto.getHistoricoVenda().getDtUltimaCompra()) : "");
                }

                if(txtQtdeUltimaCompra != null){
                    txtQtdeUltimaCompra.setText(String.format("%.2f unidade(s)",oProduto.getHistoricoVenda().getQtdeUltimaCompra()));
                }

                if(txtValorUltimaCompra != null){
                    txtValorUltimaCompra.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getValorUltimaCompra()));
                }

                if(txtPercDescUltimaCompra != null){
                    txtPercDescUltimaCompra.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getPercDescontoUltimaCompra()*100));
                }

                if(txtPlanoPagto != null){
                    txtPlanoPagto.setText(String.format("%d - %s", oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getCodigo(), oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getDescricao()));
                }

                if(txtFilial != null){
                    txtFilial.setText(String.format("%s", oProduto.getHistoricoVenda().getFilial()));
                }
            }

        } catch (BLLGeneralException e) {
            // Falls back to the method name when the exception has no message.
            Log.e("UtilitiesPedidoProdutos", (e.getMessage() != null) ? e.getMessage() : "abrirPopUpHistCompra");
            produtoBLL.Dispose();
            App.showSimpleAlert(this.oCurrentActivity, "Erro", e.getMessage());
        }
    }

    /*
    * Método para chamar valores de previsão de recebimento
    * */
    public void abrirPopUpPrevisaoRecebimento(Produto oProduto) {
        // Defaults to "N"; only the exact value "S" includes deliveries from all branches.
        String configuracao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ENVIA_NOTIFICACAO_ESTOQUE_TODAS_FILIAIS", "N");
        boolean enviaTodasFiliais = configuracao.equals("S");
        Produtos oProdutoBll = new Produtos();
        oProdutoBll.CarregarPrevisoesEntrega(oProduto, enviaTodasFiliais);
        oProdutoBll.Dispose();

        // An empty delivery list shows a message instead of the table.
        if (oProduto.getEntregas().size() >= 1) {
            Dialog oDialog;
            final AlertDialog alerta;

            oDialog = new AlertDialog.Builder(this.oCurrentActivity, R.style.MyAlertDialogStyle).setTitle("Previsões de Recebimento").setView(R.layout.pedido_tabela_prev_entrega).create();

            alerta = (AlertDialog) oDialog;
            alerta.show();

            AdapterPervisaoEntrega entregasAdapter = new AdapterPervisaoEntrega(oCurrentActivity, R.layout.pedido_tabela_prev_entrega, oProduto.getEntregas());

            TextView txtDescricao = (TextView) alerta.findViewById(R.id.aphpte_txtProduto);

            if(txtDescricao != null){
                // Uses "%s" for the code, unlike "%d" in the history popup, so any code type
                // formats.
                txtDescricao.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));
            }

            ListView oListView = (ListView) alerta.findViewById(R.id.aphpte_lvPrevEntrega);

            oListView.setAdapter(entregasAdapter);
            oListView.setEmptyView(alerta.findViewById(R.id.emptyLinearLayout));
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.oCurrentActivity);

            alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialogBuilder.setTitle(oCurrentActivity.getString(R.string.atencao));
            alertDialogBuilder.setMessage("Nenhuma entrega prevista encontrada.");
            alertDialogBuilder.setNeutralButton("OK", null);

            alertDialogBuilder.create().show();
        }
    }

    /**
    * Define os valores dos TextView que indicam as quantidades do produto por Caixa e Unidade
    **/
    public final void atualizaInformacoesEmbalagem() {
        //Atualizar as informações de embalagem
        this.txtUnidade.setText(Double.toString(this.oProduto.getQtUnit()));
        // Double.toString keeps the decimal part, so a box of 12 shows "12.0".
        this.txtUnidadeCaixa.setText(Double.toString(this.oProduto.getQtUnitCX()));

        this.textViewUniEmbalagem.setVisibility(View.VISIBLE);
        this.textViewUniUnidade.setVisibility(View.VISIBLE);
        this.txtUnidade.setVisibility(View.VISIBLE);
        this.txtUnidadeCaixa.setVisibility(View.VISIBLE);
    }

    /*
    * Aplica a quantidade e, se não ignorado, o desconto da politica comercial, recalculando o preço do produto
    * */
    public void executarUtilizacaoPoliticaComercialPorQuantidade(double quantidade, double percentualDesconto, boolean ignorarPercentualDesconto) {
        editTextQuantidade.setText(String.valueOf(quantidade));
        // The quantity is written and the price recalculated first, so the later discount
        // recalculation works from the new quantity.
        recalcularPrecoProduto(0, false);
        if (!ignorarPercentualDesconto) {
            // The discount is stored on the product and mirrored in the field before the second
            // recalculation reads them.
            oProduto.setPercDescontoInformado(percentualDesconto);
            editTextDesconto.setText(String.valueOf(percentualDesconto));
            recalcularPrecoProduto(1, false);
        }
    }

    /**
     * Metodo que abri a tela de Detalhe do Produto e seta os datos do mesmo.
     *
     * @param codigoProduto  Codigo do Produto a ser buscado.
     */
    public final void abrirProduto(final int codigoProduto, final Long seqPedi, final Integer codPlPag,
                                   Boolean previamenteInserido, Boolean editandoFragPedidoTabela, OpenKitAberto openKitAberto) {
        // Moves focus to the detail container before the fields are refilled, so no input keeps
        // focus while its text is replaced.
        linearLayoutDetalhe.requestFocus();

        // Only two places close this progress dialog: the end of the inner try and the
        // BLLGeneralException handler.
        App.ProgressDialogShow(oCurrentActivity, "Aguarde...");

        // The outer try/finally wraps the inner catch, so the multi-selection step runs on both
        // success and BLLGeneralException. Any other exception skips the inner catch but still
        // reaches the finally.
        try {
            try {
                Produtos oProdutosBLL = new Produtos();

                //Recebe o produto
                oProduto = oProdutosBLL.CarregarProduto(App.getPedido(), codigoProduto,
                        codPlPag, null, false,
                        false, null, seqPedi, false,
                        previamenteInserido, editandoFragPedidoTabela, false, false, false, false, false, false);

                // A product with zero or negative qtUnit counts as not loaded. The BLL is disposed
                // on both branches, so the throw does not leave it open.
                if (oProduto != null && oProduto.getQtUnit() > 0) {
                    oProdutosBLL.CalcularPrecoMinimo(App.getPedido(), oProduto);
                    oProdutosBLL.CalcularPrecoMaximo(App.getPedido(), oProduto);
                    oProduto.setUltimaCompra(oProdutosBLL.obtemUltimaCompra(oProduto.getCodigo(), App.getPedido().getCliente().getCodigo()));
                    oProdutosBLL.Dispose();
                } else {
                    oProdutosBLL.Dispose();
                    throw new BLLGeneralException("Não foi possível carregar o produto. Solicite verificação do cadastro e tente novamente");
                }

                // An item of the order is recalculated with its own quantity, not the empty field's 1.
                if (oProduto.isPreviamenteInseridoPedido())
                    editTextQuantidade.setText(formataQuantidade(oProduto.getQuantidade()));
                //Recalcula o preço do produto
                recalcularPrecoProduto(1, false);

                // Verifica se o produto é um produto que pode ter a carcaça devolvida
                configurarLayoutCarcaca(oProduto);
                if (oProduto != null) {

                    if (oProduto.isDevolvendoCarcaca()) {
                        mAtivarDevolucaoCarcacaBtn.setChecked(true);
                    } else {
                        mAtivarDevolucaoCarcacaBtn.setChecked(false);
                    }

                }
                // The listener is attached only after the toggle's initial state is set. On a
                // first open, the programmatic setChecked above does not reach onCheckedChanged.
                // On later opens the listener from the earlier call is already attached.
                mAtivarDevolucaoCarcacaBtn.setOnCheckedChangeListener(this);

                //Altera o título do dialog e atualiza o detalhes dos produto.
                oCurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.setTitle((oProduto.isPreviamenteInseridoPedido() ? "Editar" : "Inserir") + " produto");

                        // The FECP notice needs pVendaSemImposto equal to "P", the message flag,
                        // and a linFECP view. A failure loading or starting the blink animation is
                        // swallowed so the rest of the dialog still fills.
                        if ("P".equals(App.getPedido().getpVendaSemImposto()) && mostrarMensagemFECP && linFECP != null) {
                            try {
                                animBlink = AnimationUtils.loadAnimation(oCurrentActivity,
                                        R.anim.blink);
                                txtInfoFECP.startAnimation(animBlink);
                            } catch (Exception ex) {
                            }
                            // The rate is a fraction shown times 100, so 0.02 shows as 2 with a
                            // percent sign. Only a positive rate makes the panel visible here.
                            if ((oProduto.getTributacao().getSt().getAliquotaFECP() * 100) > 0) {
                                linFECP.setVisibility(View.VISIBLE);
                                double perc = oProduto.getTributacao().getSt().getAliquotaFECP() * 100;
                                txtAlicFECP.setText(App.numFormatDecimals.format(perc) + "%");
                            }

                        }

                        if (App.getPedido().isPedidoGarantia()) {
                            spinnerGarantia.setVisibility(View.VISIBLE);

                            // Motives are listed twice from one Pedidos instance. One list feeds
                            // the adapter, the other the index lookup below.
                            Pedidos pedidos = new Pedidos();
                            List<Garantia.GarantiaMotivo> garantiaMotivos = pedidos.listarMotivosGarantia();
                            List<Garantia.GarantiaMotivo> garantia = pedidos.listarMotivosGarantia();
                            pedidos.Dispose();

                            ArrayAdapter<Garantia.GarantiaMotivo> embalagensAdapter = new ArrayAdapter<Garantia.GarantiaMotivo>(oCurrentActivity, android.R.layout.simple_spinner_item, garantia);
                            embalagensAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spinnerGarantia.setPrompt("Selecione um motivo");
                            spinnerGarantia.setAdapter(embalagensAdapter);

                            if (garantia.size() > 1) {
                                spinnerGarantia.setEnabled(true);
                                spinnerGarantia.setVisibility(View.VISIBLE);
                            } else {
                                spinnerGarantia.setEnabled(false);
                                spinnerGarantia.setVisibility(View.GONE);
                                spinnerGarantia.setVisibility(View.VISIBLE);
                            }

                            if (spinnerGarantia.getVisibility() == View.GONE
                                    && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null)) {
                                linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                                if (oProduto.getCodBarras1() != null) {
                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    sb.append("Cód. Barras: ");
                                    // The bold span ends at index 12, just before the trailing
                                    // space. The barcode is appended at index 13, so it stays
                                    // plain even though the span is end-inclusive. The second
                                    // label uses 14 for the same reason.
                                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    sb.append(String.valueOf(oProduto.getCodBarras1()));
                                    txtCodBarras1Negociacao.setText(sb);
                                }

                                if (oProduto.getCodBarras2() != null) {
                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    sb.append("Cód. Barras 2: ");
                                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    sb.append(String.valueOf(oProduto.getCodBarras2()));
                                    txtCodBarras2Negociacao.setText(sb);
                                }


                            } else {
                                linearCodBarrasNegociacao.setVisibility(View.GONE);
                            }

                            spinnerGarantia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    Garantia.GarantiaMotivo garantiaMotivo = (Garantia.GarantiaMotivo) spinnerGarantia.getSelectedItem();
                                    // A selection equal to the stored motive code writes nothing.
                                    if (garantiaMotivo.getCodigoGarantia() == oProduto.getCodigoMotivoGarantia())
                                        return;
                                    oProduto.setCodigoMotivoGarantia(garantiaMotivo.getCodigoGarantia());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                            // Starts from the spinner's current item, or 0 when there is none. A
                            // nonzero motive code already on the product takes precedence, and 0
                            // means none is stored. If no listed motive has that code, the
                            // selection stays where it is.
                            int codigoMotivo = spinnerGarantia == null
                                    || spinnerGarantia.getSelectedItem() == null ? 0 : ((Garantia.GarantiaMotivo) spinnerGarantia.getSelectedItem()).getCodigoGarantia();
                            if (oProduto.getCodigoMotivoGarantia() != 0)
                                codigoMotivo = oProduto.getCodigoMotivoGarantia();

                            // Indexes come from garantiaMotivos, while the adapter holds a second
                            // list from the same query. Both must come back in the same order for
                            // the index to select the right item.
                            for (int indice = 0; indice < garantiaMotivos.size(); indice++) {
                                if (garantiaMotivos.get(indice).getCodigoGarantia() == codigoMotivo) {
                                    spinnerGarantia.setSelection(indice);
                                    break;
                                }
                            }
                        }

                        txtDescProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));

                        atualizaInformacoesEmbalagem();

                        txtObservacao.setText(oProduto.getObs());
                        //Habilita o botão adicionar.
                        btnAdicionarProduto.setEnabled(true);

                        //Altera a cor dos dados do estoque.
                        if (ExibirEstoque && !App.getPedido().isBroker()) {
                            atualizarEstoque();
                        } else {
                            txtEstoque.setVisibility(View.INVISIBLE);
                            txtLabelEstoque.setVisibility(View.INVISIBLE);
                        }

                        if (exibirEstoqueBloqueado) {
                            linearEstoqueBloqueado.setVisibility(View.VISIBLE);
                        }

                        // Values above 99999 show as "+99999". Otherwise up to two decimals are
                        // shown with no trailing zeros: 1234.567 becomes "1234.57" and 3.0 becomes
                        // "3".
                        txtEstoqueBloqueado.setText((oProduto.getEstoqueBloqueado() > 99999 ? "+99999" : new DecimalFormat("#.##").format(oProduto.getEstoqueBloqueado())));

                        if (ExibirEstoqueContabil){
                            atualizarEstoqueContabil();
                        }else{
                            layoutEstoqueContabil.setVisibility(View.GONE);
                        }

                        // Selecting all lets typing replace the quantity. The selection is
                        // repeated at the end of this block, after the dialog is shown.
                        editTextQuantidade.setText(formataQuantidade(oProduto.getQuantidade()));
                        editTextQuantidade.selectAll();

                        if (previamenteInserido && oProduto.getNumeroItemPedidoCliente() > 0) {
                            editNumeroItemPedidoCliente.setText(String.valueOf(oProduto.getNumeroItemPedidoCliente()));
                        }


                        if (App.getPedido().getFilial().isUtilizaControleMedicamentos() && vCalculaDescontoSobrePF && oProduto.getPercDescontoPF() != null) {
                            // The PF discount is used only when the order's branch controls
                            // medicines, discount-over-PF is on, and the product has a PF
                            // percentage. It is also a fraction times 100.
                            editTextDesconto.setText(oDecimalFormatDesc.format(oProduto.getPercDescontoPF() * 100.0));
                        } else {
                            final int vNumCasasDecimais = Math.max(4, vNumCasasDecimaisVenda);
                            // The discount is stored as a fraction and shown as a percentage,
                            // rounded to at least 4 places, away from zero, before
                            // oDecimalFormatDesc formats it. For example, 0.0512345 becomes
                            // 5.12345, then 5.1235. A larger vNumCasasDecimaisVenda raises the
                            // number of places.
                            editTextDesconto.setText(oDecimalFormatDesc.format(norvavan.android.Data.Utilities.Math.round(oProduto.getPercDesconto() * 100.0,
                                    vNumCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                        }

                        // For items already in the order, or when the whole order is being edited,
                        // the flexible discount/increase check runs with the loaded quantity and
                        // price before the price field is filled.
                        if (oProduto.isPreviamenteInseridoPedido() || App.getPedido().isEdicaoPedido()) {
                            PermiteDescOuAcresFlexivelSobAutomatico(oProduto, App.getPedido(), oProduto.getQuantidade(), oProduto.getPrecoVenda());
                        }

                        editTextValor.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao()));

                        if (!ExibirValorTotal && !oProduto.getTipoEstoque().equals("FR")) {
                            // Per-unit mode divides the display price by the selected package's
                            // qtUnit, and a qtUnit of 0 is treated as 1. For example, 24.00 for a
                            // package of 12 shows 2.00.
                            editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() / (oProduto.getEmbalagemSelecionada().getQtUnit() != 0 ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1)));
                        } else {
                            if (oProduto.isUsaMultiploQtde()) {
                                // With quantity multiples the total is price × quantity ×
                                // multiple, e.g. 2.50 × 3 × 6 = 45.00.
                                editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade() * oProduto.getMultiplo()));
                            } else if (oProduto.isPrecoVendaComEmbalagem()) {
                                editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade()));
                            } else {
                                double qtUnit = (oProduto.getTipoEstoque() != null) && oProduto.getTipoEstoque().equals("FR") ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1;
                                // The display price is rounded to vNumCasasDecimaisVenda places,
                                // away from zero, before multiplying, so the total matches the
                                // shown unit price. For example, 1.235 at 2 places becomes 1.24,
                                // and times 10 units gives 12.40. qtUnit is the selected package's
                                // qtUnit only for "FR" stock, otherwise 1.
                                editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao(), vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * qtUnit * oProduto.getQuantidade()));
                            }
                        }

                        // More than one package shows the spinner and hides the static package
                        // label. One or none shows the label instead.
                        ArrayAdapter<EmbalagemProduto> embalagensAdapter = new ArrayAdapter<EmbalagemProduto>(oCurrentActivity, android.R.layout.simple_spinner_item, oProduto.getEmbalagensDisponiveis());
                        embalagensAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerEmbalagem.setPrompt("Selecione uma Embalagem");
                        spinnerEmbalagem.setAdapter(embalagensAdapter);

                        if (oProduto.getEmbalagensDisponiveis().size() > 1) {
                            spinnerEmbalagem.setEnabled(true);
                            spinnerEmbalagem.setVisibility(View.VISIBLE);
                            linearEmbalagem.setVisibility(View.GONE);

                            boolean substituirProdutoEditando = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

                            if (App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido()) {

                            } else {
                                int prodNaoCadGen = 0;
                                if (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null) {
                                    prodNaoCadGen = App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro();
                                }
                                int prodCodigo = oProduto.getCodigo();
                                boolean editarProduto = ((prodNaoCadGen == prodCodigo) && (!substituirProdutoEditando));
                            }

                            // Only the multi-package branch marks the product as in edition,
                            // taking the previously inserted flag.
                            oProduto.setProdutoEmEdicao(previamenteInserido);
                        } else {
                            spinnerEmbalagem.setEnabled(false);
                            spinnerEmbalagem.setVisibility(View.GONE);
                            linearEmbalagem.setVisibility(View.VISIBLE);

                        }

                        // Barcodes appear only when the package spinner is hidden, barcode display
                        // is on, and at least one barcode is present. Otherwise the block is
                        // hidden.
                        if (spinnerEmbalagem.getVisibility() == View.GONE
                                && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null)) {
                            linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                            if (oProduto.getCodBarras1() != null) {
                                SpannableStringBuilder sb = new SpannableStringBuilder();
                                sb.append("Cód. Barras: ");
                                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                sb.append(String.valueOf(oProduto.getCodBarras1()));
                                txtCodBarras1Negociacao.setText(sb);
                            }

                            if (oProduto.getCodBarras2() != null) {
                                SpannableStringBuilder sb = new SpannableStringBuilder();
                                sb.append("Cód. Barras 2: ");
                                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                sb.append(String.valueOf(oProduto.getCodBarras2()));
                                txtCodBarras2Negociacao.setText(sb);
                            }
                        } else {
                            linearCodBarrasNegociacao.setVisibility(View.GONE);
                        }

                        // A non-default package is matched through equalsEmbalagemPor, and the
                        // default one by package name. With no match, the spinner keeps its first
                        // position and the label is not set.
                        if (oProduto.getEmbalagemSelecionada() != null && !oProduto.isEmbpadrao()) {

                            for (int indice = 0; indice < oProduto.getEmbalagensDisponiveis().size(); indice++) {
                                if (equalsEmbalagemPor(indice)) {
                                    txtEmbalagem.setText(oProduto.getEmbalagensDisponiveis().get(indice).getEmbalagem());
                                    spinnerEmbalagem.setSelection(indice);
                                    break;
                                }
                            }
                        } else {
                            if (oProduto.getEmbalagemSelecionada() != null) {
                                EmbalagemProduto embalagemSelecionada = oProduto.getEmbalagemSelecionada();
                                for (int indice = 0; indice < oProduto.getEmbalagensDisponiveis().size(); indice++) {
                                    if (oProduto.getEmbalagensDisponiveis().get(indice).getEmbalagem().equals(embalagemSelecionada.getEmbalagem())) {
                                        txtEmbalagem.setText(oProduto.getEmbalagemSelecionada().getEmbalagem());
                                        spinnerEmbalagem.setSelection(indice);
                                        break;
                                    }
                                }

                            }
                        }

                        spinnerEmbalagem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                                boolean prodEquivalenteEmPromocao = false;

                                EmbalagemProduto embalagemSelecionada = (EmbalagemProduto) spinnerEmbalagem.getSelectedItem();

                                // The wholesale-price flag is cleared on every selection callback,
                                // before the early return. Re-selecting the current package still
                                // clears it.
                                oProduto.setUtilizandoPrecoAtacado(false);

                                // Spinner also reports its initial and programmatic selections
                                // here, not only user picks. When the chosen package equals the
                                // product's current one, the callback stops, so restoring the
                                // saved package above does not reprice the item.
                                if (embalagemSelecionada.equals(oProduto.getEmbalagemSelecionada()))
                                    return;

                                Produtos oProdutosBLL = new Produtos();
                                try {
                                    // On a package change, the edit flag is recomputed for
                                    // non-"FR" stock, or for "FR" stock when packages are
                                    // registered for it. When editing from the table fragment,
                                    // quantity resets to the multiple and price to the table price
                                    // first.
                                    if (!oProduto.getTipoEstoque().equals("FR") || App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {
                                        if (editandoFragPedidoTabela) {
                                            oProduto.setQuantidade(oProduto.getMultiplo());
                                            oProduto.setPrecoVenda(oProduto.getPrecoTabela());
                                        }

                                        boolean substituirProdutoEditando = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

                                        boolean editarProduto;

                                        if (App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido()) {
                                            editarProduto = true;
                                        } else {
                                            int prodNaoCadGen = 0;
                                            if (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null) {
                                                prodNaoCadGen = App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro();
                                            }
                                            int prodCodigo = oProduto.getCodigo();
                                            // A null no-register product code counts as 0. With
                                            // the triple key and no truncation, editarProduto is
                                            // always true, and the product is then marked as not
                                            // in edition.
                                            editarProduto = ((prodNaoCadGen == prodCodigo) && (!substituirProdutoEditando));
                                        }
                                        oProduto.setProdutoEmEdicao(!editarProduto);
                                    }

                                    // Read before defineEmbalagem runs, and passed to the mode-4
                                    // recalculation below.
                                    prodEquivalenteEmPromocao = oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null;

                                    oProdutosBLL.defineEmbalagem(App.getPedido(), oProduto, embalagemSelecionada, null, false, true, false, true);
                                } catch (BLLGeneralException e) {
                                    AlertDialog.Builder builderErroSalvar = new AlertDialog.Builder(oCurrentActivity);
                                    builderErroSalvar.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                                    builderErroSalvar.setTitle("Erro");
                                    builderErroSalvar.setMessage(e.getMessage());
                                    builderErroSalvar.setNeutralButton("OK", null);
                                    builderErroSalvar.create().show();
                                } finally {
                                    oProdutosBLL.Dispose();
                                }

                                txtEmbalagem.setText(embalagemSelecionada.getEmbalagem());
                                atualizaInformacoesEmbalagem();
                                recalcularPrecoProduto(4, prodEquivalenteEmPromocao);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });

                        vLastFilialPedido = App.getPedido().getFilial().getCodigo();
                        // Verifica se está configurada para utilizar a última filial retira incluida de acordo com a filial do pedido
                        if (!vIgnorarUltimaFilialRetira && !utilizaFilialRetiraCabecalho && !oProduto.isPreviamenteInseridoPedido()
                                && vLastFilialRetira != null && vLastFilialPedido != null && !vLastFilialRetira.equals("") && vLastFilialPedido.equals(App.getPedido().getFilial().getCodigo())) {
                            oProduto.setFilialRetira(vLastFilialRetira);
                        }


                        // Sale type 11 locks the branch-pickup button unless
                        // PERMITE_RETIRA_DIFERENTE_TV11 is on.
                        if (ExibirFilialRetira && App.getPedido().getTipoVenda().getCodigo() == 11 && !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_RETIRA_DIFERENTE_TV11", false)) {
                            btnFilialRetira.setEnabled(false);
                        }

                        // Sale type 14, or hidden branch pickup, removes the button and lets the
                        // package spinner take the full row width.
                        if (ExibirFilialRetira && App.getPedido().getTipoVenda().getCodigo() != 14) {
                            String filialRetira = oProdutosBLL.getFilialRetiraDisponivel(App.getPedido(), oProduto);

                            btnFilialRetira.setText(String.format("F. Ret.: %s", filialRetira));
                            Produtos produtosFilialRetira = new Produtos();

                            produtosFilialRetira.DefineFilialRetira(App.getPedido(), oProduto, filialRetira);

                            produtosFilialRetira.Dispose();

                            if (txtEstoque != null) {
                                // The stock label is written again after DefineFilialRetira, with
                                // the same +99999 cap.
                                txtEstoque.setText((oProduto.getEstoqueDisponivelCaixa() > 99999 ? "+99999" : new DecimalFormat("#.##").format(oProduto
                                        .getEstoqueDisponivelCaixa())));
                            }
                            alteraBotaoFilialRetira();
                        } else {
                            LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            spinnerEmbalagem.setLayoutParams(lpLeft);
                            btnFilialRetira.setVisibility(View.GONE);
                        }

                        if (vListMarcaField && !Primitives.IsNullOrEmpty(oProduto.getMarca())) {
                            txtMarca.setText(Html.fromHtml("<b>Marca: </b>" + oProduto.getMarca()));
                        } else {
                            txtMarca.setVisibility(View.GONE);
                        }
                        //Abre o dialog
                        dialog.show();

                        validarBloqueioDeEdicaoPorCampanha();

                        // The last-purchase panel needs the setting on and a loaded last purchase.
                        if (linearUltimaCompra != null && oProduto != null && oProduto.getUltimaCompra() != null && exibirUltimaCompra) {
                            linearUltimaCompra.setVisibility(View.VISIBLE);
                            txtDataUltimaCompra.setText(App.dtFormatMediumNone.format(oProduto.getUltimaCompra().getData()));
                            txtPrecoVendidoUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getPreco()));
                            txtQuantidadeUltimaCompra.setText(oProduto.getUltimaCompra().getQuantidade().toString());
                            txtTotalUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getTotal()));

                        } else {
                            linearUltimaCompra.setVisibility(View.GONE);
                        }

                        // The customer order number field needs the customer to use NF-e order
                        // numbers and USA_NUMEROPEDIDO_CLIENTE to be on.
                        if (App.getPedido().getCliente().isUtilizaPedidoClienteNfe() && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_NUMEROPEDIDO_CLIENTE", false)) {
                            llNumeroPedidoCliente.setVisibility(View.VISIBLE);
                        } else {
                            llNumeroPedidoCliente.setVisibility(View.GONE);
                        }
                        editTextQuantidade.selectAll();
                    }
                });

                // A product tied to a kit and in edition cannot be edited here. This alert cannot
                // be cancelled, and OK closes the product dialog. A NullPointerException in the
                // handler is only logged.
                if (oProduto.getCodigoKit() != null && oProduto.isProdutoEmEdicao()) {
                    AlertDialog.Builder alertaKitAberto = new AlertDialog.Builder(oCurrentActivity);

                    alertaKitAberto.setIconAttribute(android.R.attr.alertDialogIcon);
                    alertaKitAberto.setTitle("Atenção");
                    alertaKitAberto.setCancelable(false);
                    alertaKitAberto.setMessage(String.format("Este produto faz parte de um Kit Aberto, para realizar a edição do produto é necessário remover o kit %d do pedido.", oProduto.getCodigoKit()));
                    alertaKitAberto.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            try {
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                                fecharDialogAdicionarProduto();
                            } catch (NullPointerException e) {
                                Log.e("UtilitiesPedidoProdutos", (e.getMessage() != null) ? e.getMessage() : "abrirPopUpHistCompra");
                            }
                        }
                    });
                    AlertDialog alerta = alertaKitAberto.create();
                    alerta.show();
                }

                // Independent of the alert above, so both can appear. "Sim" hands the product to
                // the openKitAberto callback, and "Não" closes the product dialog.
                if (oProduto.isKitOpen()) {
                    AlertDialog.Builder alertaKitAberto = new AlertDialog.Builder(oCurrentActivity);

                    alertaKitAberto.setIconAttribute(android.R.attr.alertDialogIcon);
                    alertaKitAberto.setTitle("Atenção");
                    alertaKitAberto.setCancelable(false);
                    alertaKitAberto.setMessage("Este produto faz parte de um Kit Aberto, deseja abrir o Kit?");
                    alertaKitAberto.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            try {
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                                openKitAberto.abrirKitAberto(oProduto);
                            } catch (NullPointerException e) {
                                Log.e("UtilitiesPedidoProdutos", (e.getMessage() != null) ? e.getMessage() : "abrirPopUpHistCompra");
                            }
                        }
                    });
                    alertaKitAberto.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            fecharDialogAdicionarProduto();
                        }
                    });
                    AlertDialog alerta = alertaKitAberto.create();
                    alerta.show();
                }

                if (oProduto.getPoliticasComerciais() != null && ((oProduto.getPoliticasComerciais().getListaCampanhasDesconto() != null
                        && !oProduto.getPoliticasComerciais().getListaCampanhasDesconto().isEmpty())
                        || oProduto.getPoliticasComerciais().isPossuiCampanhaSQP())) {
                    // The campaign prompt needs discount campaigns or an SQP campaign, editing
                    // from the table fragment, the notify flag, and a sale type other than 5, 8 or
                    // 11.
                    if (editandoFragPedidoTabela && notificarProdutoCampanha3306
                            && App.getPedido().getTipoVenda().getCodigo() != 5
                            && App.getPedido().getTipoVenda().getCodigo() != 8
                            && App.getPedido().getTipoVenda().getCodigo() != 11) {
                        AlertDialog.Builder alertaCampanha3306 = new AlertDialog.Builder(oCurrentActivity);

                        alertaCampanha3306.setIconAttribute(android.R.attr.alertDialogIcon);
                        alertaCampanha3306.setTitle("Atenção");
                        alertaCampanha3306.setMessage("Este produto está contido em uma ou mais campanhas de desconto combo, deseja realizar a negociação deste item a partir do menu " +
                                "campanha?");
                        alertaCampanha3306.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                try {
                                    UtilitiesPedidoProdutos.this.dialog.dismiss();
                                    // The casts require oCurrentActivity to be an ActPedido. Only
                                    // NullPointerException is caught and logged here.
                                    int indexOf = ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).listaDeAbas.indexOf(
                                            ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).fragPedidoCampanhas);
                                    ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).getViewPager().setCurrentItem(indexOf);
                                    // The SQP-only flag is set before alterarAdapter so the
                                    // rebuilt adapter uses it. The search by product code and the
                                    // reload follow.
                                    if (oProduto.getPoliticasComerciais().isPossuiCampanhaSQP()) {
                                        ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).fragPedidoCampanhas.isApenasCampanhaSqp = true;

                                        //atualiza o adapatador do fragCampanha
                                        ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).fragPedidoCampanhas.alterarAdapter();
                                    }

                                    ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).fragPedidoCampanhas.pesquisar(String.valueOf(oProduto.getCodigo()));
                                    ((ActPedido) UtilitiesPedidoProdutos.this.oCurrentActivity).fragPedidoCampanhas.reload();
                                } catch (NullPointerException e) {
                                    Log.e("UtilitiesPedidoProdutos", (e.getMessage() != null) ? e.getMessage() : "abrirPopUpHistCompra");
                                }
                            }
                        });
                        alertaCampanha3306.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        });
                        AlertDialog alerta = alertaCampanha3306.create();
                        alerta.show();
                    }
                }

                if (notificacaoBrinde) {
                    CampanhaDeBrindeProgresso campanhaDeBrindeProgresso = new CampanhaDeBrindeProgresso();
                    List<PoliticaBrindeex> politicaBrindeex = campanhaDeBrindeProgresso.filtrarPoliticas();

                    // The gift alert needs at least one restriction returned for the order and a
                    // product not in edition. "Sim" opens the gift campaign progress.
                    if (!campanhaDeBrindeProgresso.validarRestricoes(App.getPedido(), politicaBrindeex).isEmpty() && notificacaoBrinde && oProduto != null && !oProduto.isProdutoEmEdicao()) {
                        int legenda = oProdutosBLL.obterLegenda(App.getPedido(), oProduto);
                        // Bit 4 da legenda indica produto em campanha de brinde
                        if ((legenda & 4) != 0) {
                            new AlertDialog.Builder(oCurrentActivity)
                                    .setTitle(oCurrentActivity.getString(R.string.atencao))
                                    .setIcon(R.drawable.ic_informacao)
                                    .setMessage(R.string.alerta_produto_em_campanha_de_brinde)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            abrirProgressoDeCampanhaDeBrinde();
                                        }
                                    })
                                    .setNegativeButton("Não", null)
                                    .show();
                        }
                    }
                }


                // Closes the progress dialog once the UI block is posted. Off the UI thread it may
                // close before the product dialog is filled.
                App.ProgressDialogDismiss(oCurrentActivity);
            } catch (BLLGeneralException e) {
                // On a business error only the message is shown, and the product dialog is not
                // opened in this path.
                oCurrentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        //Exibe o erro.
                        App.ProgressDialogDismiss(oCurrentActivity);
                        AlertDialog.Builder builderErroSalvar = new AlertDialog.Builder(oCurrentActivity);
                        builderErroSalvar.setIconAttribute(android.R.attr.alertDialogIcon);
                        builderErroSalvar.setTitle("Erro");
                        builderErroSalvar.setMessage(e.getMessage());
                        builderErroSalvar.setNeutralButton("OK", null);
                        AlertDialog alertaErroSalvar = builderErroSalvar.create();
                        alertaErroSalvar.show();
                    }
                });
            }
        } finally {
            // This multi-selection prefill runs in the finally block, so it runs after a failed
            // load as well. There, oProduto is whatever the load left and may be null. The
            // discount is read at 662 from the product as it stands, before the quantity below
            // changes it.
            if (App.getPedido().isMultSelecao()) {
                if (ABRIR_PRODUTO_NA_MULTSELECAO && telaTabelaMultSelecao != null) {
                    Double quantidadeInseridoMultSelecao = telaTabelaMultSelecao.getQuantidadeInseridoMultSelecao();

                    Double descontoInsereidoMultSelecao = telaTabelaMultSelecao.getDescontoInseridoMultSelecaoCalculadoPeloValor(oProduto);

                    // A positive quantity from the multi-selection screen clears any informed
                    // discount before it replaces the field, so the mode-0 recalculation starts
                    // without it.
                    if (quantidadeInseridoMultSelecao != null && quantidadeInseridoMultSelecao > 0) {
                        if(oProduto!=null){
                            oProduto.setPercDescontoInformado(null);
                        }
                        editTextQuantidade.setText(String.valueOf(quantidadeInseridoMultSelecao));
                    }

                    recalcularPrecoProduto(0, false);

                    // The discount is applied only when nonzero, after the quantity recalculation.
                    // The field gets the raw value, not oDecimalFormatDesc, and a second
                    // recalculation in mode 1 follows.
                    if (descontoInsereidoMultSelecao != null && descontoInsereidoMultSelecao != 0d) {
                        oProduto.setPercDescontoInformado(descontoInsereidoMultSelecao);
                        editTextDesconto.setText(String.valueOf(descontoInsereidoMultSelecao));
                    }

                    recalcularPrecoProduto(1, false);
                }
            }
        }
    }

    public final boolean equalsEmbalagemPor(int position) {
        // With the cold-products package setting, packages are matched by barcode; otherwise by
        // package name. position must be a valid index into the available packages.
        if(App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())
            return ((EmbalagemProduto) oProduto.getEmbalagensDisponiveis().get(position)).getCodBarras() == oProduto.getEmbalagemSelecionada().getCodBarras();
        else
            return ((EmbalagemProduto) oProduto.getEmbalagensDisponiveis().get(position)).getEmbalagem().equals(oProduto.getEmbalagemSelecionada().getEmbalagem());
    }

    public final void abrirProgressoDeCampanhaDeBrinde() {
        App.setProduto(oProduto);
        // Set before starting the activity so the order data is not reloaded on return.
        App.naoRecarregarDadosAoVoltar = true;
        oCurrentActivity.startActivity(new Intent(oCurrentActivity, CampanhaDeBrindeProgressoActivity.class));
    }

    public final void validarBloqueioDeEdicaoPorBonificacao() {
        // Locks only when the sale type code is 5 and the flag is set; nothing is re-enabled here.
        if (App.getPedido().getTipoVenda().getCodigo() == 5 && vBloqueiaAlteracaoPedBonific) {
            editTextDesconto.setEnabled(false);
            editTextDesconto.setFocusable(false);
            editTextValor.setEnabled(false);
            editTextValor.setFocusable(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
        }
    }

    public final void validarBloqueioDeEdicaoPorCondicoesComerciais() {
        String codFilial = App.getPedido().getFilial().getCodigo();
        // A product picked up at another branch is checked against that branch's setting, not the
        // order's branch.
        if (oProduto != null && oProduto.getFilialRetira() != null) {
            codFilial = oProduto.getFilialRetira();
        }
        boolean impedirAlteracao = Configuracoes.obterConfiguracaoMaximaFilial(codFilial, "IMPEDIR_ALTER_COMERCIAL_PRODUTO", false, true);

        // Either the local flag or the branch setting locks the fields; this method only disables
        // and never re-enables.
        if (BloquearAlteracoesComerciaisProduto || impedirAlteracao) {
            // The price labels may not be present in every layout, so both must be set before they
            // are touched.
            if (txtIEPrecoMax != null && txtIEPrecoMin != null) {
                txtIEPrecoMax.setEnabled(false);
                txtIEPrecoMax.setClickable(false);
                txtIEPrecoMin.setEnabled(false);
                txtIEPrecoMin.setClickable(false);
            }
            editTextDesconto.setEnabled(false);
            editTextDesconto.setFocusable(false);
            editTextValor.setEnabled(false);
            editTextValor.setFocusable(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
        }
    }

    public final void validarBloqueioEdicaoPrePedido() {
        if (oProduto != null && oProduto.isCheckedPrePedido()) {
            // Uses the order's branch even when the product has a pickup branch.
            boolean editaQuantidade = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "EDITA_QUANTIDADE_PRE_PEDIDO", false, true);
            editTextQuantidade.setEnabled(editaQuantidade);
            editTextQuantidade.setFocusable(editaQuantidade);
        }
    }

    public final void validarBloqueioDeEdicaoPorCampanha() {
        if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
            // Tipo desconto "F" keeps the discount and value fields editable under a discount
            // campaign.
            if (!"F".equals(oProduto.getTipoDesconto())) {
                editTextDesconto.setEnabled(false);
                imvMenosDesconto.setEnabled(false);
                imvMaisDesconto.setEnabled(false);
                editTextValor.setEnabled(false);
                imvMaisValor.setEnabled(false);
                imvMenosValor.setEnabled(false);
                editTextValorUnidadeOuTotal.setEnabled(false);
            }
            // Runs after the "F" check on purpose: for SQP campaigns the discount field and its
            // buttons are enabled again even when the previous block disabled them, while quantity
            // and value stay locked.
            if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha().equals("SQP")) {
                editTextQuantidade.setEnabled(false);
                imvMaisQuantidade.setEnabled(false);
                imvMenosQuantidade.setEnabled(false);
                editTextDesconto.setEnabled(true);
                imvMenosDesconto.setEnabled(true);
                imvMaisDesconto.setEnabled(true);
                editTextValor.setEnabled(false);
                imvMenosValor.setEnabled(false);
                imvMaisValor.setEnabled(false);
                editTextValorUnidadeOuTotal.setEnabled(false);
            }
            // With sale by package enabled, the package cannot be changed while a campaign
            // applies.
            if (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem()) {
                spinnerEmbalagem.setEnabled(false);
            } else {
                spinnerEmbalagem.setEnabled(true);
            }
            CampanhaDesconto campanhaDesconto = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto();
            // Proportional campaigns fix the quantity; the alert is shown each time this method
            // runs for such a product.
            if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade()) {
                editTextQuantidade.setEnabled(false);
                imvMaisQuantidade.setEnabled(false);
                imvMenosQuantidade.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle("Campanha por Proporcionalidade.");
                builder.setMessage(oCurrentActivity.getResources().getString(R.string.alerta_item_campanha_proporcional, campanhaDesconto.getCodigo(), campanhaDesconto.getDescricao()));
                builder.setNeutralButton("OK", null);
                AlertDialog oAlertDialog = builder.create();
                oAlertDialog.show();
            }
        } else if (((oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && "S".equals(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))
                || oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) && !oProduto.isProdutoEmEdicao()) {
            //existe uma campanha de desconto para este produto, agora renderizar a view de questionamento
            List<DescontoOuAcrescimoPorQuantidade> listaFiltradaPorQuantidadePrioritaria = new ArrayList<>();
            if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
                for (DescontoOuAcrescimoPorQuantidade campanhaPorQuantidade : oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
                    if (campanhaPorQuantidade.isPrioritaria() && "S".equalsIgnoreCase(campanhaPorQuantidade.getQuestionaUsoPrioritaria())) {
                        listaFiltradaPorQuantidadePrioritaria.add(campanhaPorQuantidade);
                    }
                }
            }
            // The quantity list can be non-null yet hold no entry that is both prioritária and
            // questionable, so the dialog opens only when such an entry exists or the commercial
            // policy asks with "S".
            if (!listaFiltradaPorQuantidadePrioritaria.isEmpty() || (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && "S".equals(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))) {
                //anula o flag de cancelar
                oProduto.setCancelouQuestionamentoPolitica(false);
                //campanha por quantidades prioritarias
                ApresentaDialogoCampanhasDesconto(oProduto, listaFiltradaPorQuantidadePrioritaria);
            }
        } else {
            // Only reached when no campaign applies and no question is shown.
            if (vHabilitaFocusQtdProduto) {
                DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
            }
        }
        // Runs after every other rule in this method, so a simulator discount locks the fields
        // even where the SQP block re-enabled them, and also blocks adding the item.
        if (oProduto.isUtilizandoDescontoSimulador()) {//desconto vindo do simulador, desabilita os campos comerciais
            editTextQuantidade.setEnabled(false);
            imvMaisQuantidade.setEnabled(false);
            imvMenosQuantidade.setEnabled(false);
            editTextDesconto.setEnabled(false);
            imvMaisDesconto.setEnabled(false);
            imvMenosDesconto.setEnabled(false);
            editTextValor.setEnabled(false);
            imvMaisValor.setEnabled(false);
            imvMenosValor.setEnabled(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            btnAdicionarProduto.setEnabled(false);
        }
    }

    /**
     * Builds a non-cancelable dialog with the priority policies. When the commercial policy asks
     * ("S"), it wins and the quantity list is ignored. Selection results go to oProduto and to the
     * adapter fields of this instance.
     */
    public final void ApresentaDialogoCampanhasDesconto(final Produto oProduto, final List<DescontoOuAcrescimoPorQuantidade> listaPorQuantidade) {
        final Dialog dlgCampDesconto = new Dialog(oCurrentActivity);
        dlgCampDesconto.setContentView(R.layout.pedido_tabela_detalhe_campanha_desconto);
        dlgCampDesconto.setTitle("Campanhas de Desconto");
        // Not cancelable, so the user has to choose apply or cancel.
        dlgCampDesconto.setCancelable(false);

        if (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria().equals("S")) {
            // The commercial policy is shown as a single-entry list so it can use the same list
            // view as the quantity policies.
            final norvavan.android.Util.ArrayList<DescontoOuAcrescimoComercial> arrayListDescontoOuAcrescimoComercial = new norvavan.android.Util.ArrayList<>();
            arrayListDescontoOuAcrescimoComercial.add(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial());

            oCampanhaDescontoComercialAdapter = new AdapterCampanhaDescontoComercial(oCurrentActivity, R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, arrayListDescontoOuAcrescimoComercial, oProduto);
            ListView vListView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_listView_promocoes);
            vListView.setAdapter(oCampanhaDescontoComercialAdapter);

            TextView vTextView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_txtView_nomeCampanha);
            vTextView.setText("Existe uma política de desconto prioritária para este produto. O uso desta política desconsiderará outras existentes. Selecione a opção desejada:");
        } else if (listaPorQuantidade != null && !listaPorQuantidade.isEmpty()) {
            final norvavan.android.Util.ArrayList<DescontoOuAcrescimoPorQuantidade> arrayListDescOuAcrescPorQuatidade = new norvavan.android.Util.ArrayList<>();
            oCampanhaDescontoQuantidadeAdapter = new AdapterCampanhaDescontoQuantidade(oCurrentActivity, R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, listaPorQuantidade, oProduto);
            ListView vListView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_listView_promocoes);
            vListView.setAdapter(oCampanhaDescontoQuantidadeAdapter);

            TextView vTextView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_txtView_nomeCampanha);
            vTextView.setText("Existe uma política de desconto prioritária para este produto. O uso desta política desconsiderará outras existentes. Selecione a opção desejada:");
        }

        final Button btnAplicarPolitica = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_btn_aplicarpolitica);
        Button btnCancelar = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_btn_cancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog closes only when one of the adapters was set; with neither, only the
                // keyboard handling runs.
                if (oCampanhaDescontoComercialAdapter != null || oCampanhaDescontoQuantidadeAdapter != null) {
                    oProduto.setCancelouQuestionamentoPolitica(true);
                    Produtos oProdutos = new Produtos();
                    // On cancel the flexible maximum is recomputed from the regular rules instead
                    // of the offered policy before the price is recalculated.
                    oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                    recalcularPrecoProduto(5, false);
                    dlgCampDesconto.dismiss();
                }
                if (vHabilitaFocusQtdProduto) {
                    DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                }
            }
        });

        btnAplicarPolitica.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                oProduto.setAplicarCampanhaDescontoPrioritaria(true);

                if (oCampanhaDescontoComercialAdapter != null) {
                    if (oCampanhaDescontoComercialAdapter.getSelectedCampanhaDesconto() != null) {
                        DescontoOuAcrescimoComercial descontoOuAcrescimoComercial = oCampanhaDescontoComercialAdapter.getSelectedCampanhaDesconto();
                        oProduto.setPercDescontoFlexivelMax(descontoOuAcrescimoComercial.getPercentualDesconto());
                        // Policy percentages are stored as fractions and shown ×100, e.g. 0.05
                        // becomes 5 in the discount field.
                        double valor = descontoOuAcrescimoComercial.getPercentualDesconto() * 100;
                        // Kept equal to the value written into the discount field.
                        valorAnteriorEdtDesconto = valor;
                        editTextDesconto.setText(oDecimalFormatDesc.format(valor));

                        oProduto.setPercDescontoInformado(valor);
                        recalcularPrecoProduto(1, false);
                    } else {
                        oProduto.setCancelouQuestionamentoPolitica(true);
                        Produtos oProdutos = new Produtos();
                        oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                        recalcularPrecoProduto(5, false);
                    }
                } else if (oCampanhaDescontoQuantidadeAdapter != null) {
                    if (oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto() != null) {
                        oProduto.setPercDescontoFlexivelMax(oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto().getPercentualDesconto());
                    } else {
                        oProduto.setCancelouQuestionamentoPolitica(true);
                        Produtos oProdutos = new Produtos();
                        oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                    }
                    recalcularPrecoProduto(5, false);
                    // Unlike the commercial branch, the priority flag is set back to false after
                    // recalculating for quantity policies.
                    oProduto.setAplicarCampanhaDescontoPrioritaria(false);
                    // Set before the check below, so a chosen quantity policy always fills the
                    // discount field and shows the keyboard.
                    vHabilitaFocusQtdProduto = true;
                }

                dlgCampDesconto.dismiss();
                // Reads the adapter after dismiss; the selection is still held by the adapter.
                if (oCampanhaDescontoQuantidadeAdapter != null && oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto() != null) {
                    double valor = oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto().getPercentualDesconto() * 100;

                    if (vHabilitaFocusQtdProduto) {
                        editTextDesconto.setText(oDecimalFormatDesc.format(valor));
                        oProduto.setPercDescontoInformado(valor);
                        DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                    }
                } else if (!vHabilitaFocusQtdProduto) {
                    DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                }
            }
        });
        dlgCampDesconto.show();
    }

    public void TempoParaPesquisa() {
        // Records when the search was started.
        offSetPesquisa = Calendar.getInstance().getTime();
    }

    /**
     * Recomputes the price from the field the user changed. pIndCampo picks the recalculation
     * type: 0 quantity, 1 discount, 2 value, 3 unit-or-total value, 4 packaging, 5 discount
     * campaign, 6 carcass price. Any other value returns after the fields are normalised, without
     * recalculating. Synchronized, so calls on the same instance never interleave their field
     * writes.
     */
    public final synchronized void recalcularPrecoProduto(int pIndCampo, boolean vibrarAlerta) {
        TipoRecalculoPreco vTipoRecalculoPreco;
        double vPercDesconto;
        double vValor;
        double vValorUnidadeOuTotal;
        double vQuantidade;
        Pedido oPedidoAtual = App.getPedido();
        // Must run before the Double.valueOf parses below. It turns blank fields, or a lone "-" or
        // "." in discount, into parseable defaults, which would otherwise throw and end in the
        // catch.
        ValidarCampos();
        try {
            Holder<Double> pDesconto = new Holder<>(0.0);
            Holder<Double> pQuantidade = new Holder<>(0.0);

            // A campaign call with no campaign discount policy resets the discount to zero before
            // it is parsed.
            if (pIndCampo == 5 && oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)
                editTextDesconto.setText("0");

            vPercDesconto = Double.valueOf(editTextDesconto.getText().toString());
            vValor = Double.valueOf(editTextValor.getText().toString());
            vValorUnidadeOuTotal = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());

            // Rounding to the multiple happens only when quantity is the edited field, and before
            // the quantity is read, so the rounded value is what gets recalculated.
            if (pIndCampo == 0 && oPedidoAtual.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo())
                editTextQuantidade.setText(formataQuantidade(Produtos.ArredondarQuantidadeInformada(oPedidoAtual, oProduto, Double.valueOf(editTextQuantidade.getText().toString()))));

            vQuantidade = Double.valueOf(editTextQuantidade.getText().toString());

            // A zero quantity is never passed on: it falls back to the product's stored quantity,
            // or to 1 when that is also zero.
            if (vQuantidade == 0) {
                if (oProduto.getQuantidade() == 0) {
                    editTextQuantidade.setText(formataQuantidade("1"));
                    vQuantidade = 1;
                } else {
                    vQuantidade = oProduto.getQuantidade();
                    editTextQuantidade.setText(formataQuantidade(vQuantidade));
                }
            }
            switch (pIndCampo) {
                case 0: //Quantidade
                    vTipoRecalculoPreco = TipoRecalculoPreco.Quantidade;
                    break;
                case 1: //Desconto
                    vTipoRecalculoPreco = TipoRecalculoPreco.PercDesconto;
                    // Editing the discount clears the product's pending price authorisation flag.
                    oProduto.setSolicitandoAutorizacaoPreco(false);
                    break;
                case 2: //Valor
                    vTipoRecalculoPreco = TipoRecalculoPreco.Valor;
                    break;
                case 3: //ValorUnidadeOuTotal
                    vTipoRecalculoPreco = TipoRecalculoPreco.ValorUnitario;
                    break;
                case 4: //Embalagem
                    vTipoRecalculoPreco = TipoRecalculoPreco.Embalagem;
                    break;
                case 5: //Indica que foi chamado pela aplicação de uma Campanha de Desconto
                    vTipoRecalculoPreco = TipoRecalculoPreco.CampanhaDeDesconto;
                    break;
                case 6: //Preço Carcaça (Inservivel)
                    vTipoRecalculoPreco = TipoRecalculoPreco.PrecoCarcaca;
                    break;
                default: //Quantidade
                    vTipoRecalculoPreco = TipoRecalculoPreco.Quantidade;
                    return;
            }

            if (oProduto == null)
                return;

            // The carcass price is reloaded on every recalculation, before initial values are
            // redefined and the price is recalculated.
            oProduto.setPrecoCarcaca(carregarValorCarcaca(oProduto.getCodInservivel()));

            //Se não está devolvendo carcaça e aceita troca por inservivel
            if (!oProduto.isDevolvendoCarcaca() && oProduto.isAceitaTrocaInservivel()) {
                Produtos produtos = new Produtos();
                produtos.defineValoresIniciaisDoProduto(oProduto,
                        App.getPedido(),
                        oProduto.getQuantidade(),
                        oProduto.getCodigoBarras(),
                        Boolean.FALSE,
                        Boolean.FALSE,
                        false);
                produtos.Dispose();
            }

            Holder<Produto> holderProduto = new Holder<>(oProduto);

            // The discount is calculated from the factory price only when all hold: the setting is
            // on, the branch uses medication control, a factory price exists, and the merchandise
            // type is "M" or "MA".
            boolean calcularAPartirPrecoFabrica = this.vCalculaDescontoSobrePF &&
                    oPedidoAtual.getFilial().isUtilizaControleMedicamentos() &&
                    oProduto.getPrecoFabrica() != null &&
                    (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"));

            Boolean resultado = Produtos.RecalcularPrecoProduto(oPedidoAtual, holderProduto, vQuantidade, vPercDesconto, vValor, vValorUnidadeOuTotal, vNumCasasDecimaisVenda,
                    pDesconto, pQuantidade, vTipoRecalculoPreco, calcularAPartirPrecoFabrica, oProduto.isItemBonificado(), vibrarAlerta);

            // The recalculation may replace the product through the holder, so the field is
            // reassigned before any further read.
            oProduto = holderProduto.value;

            // When the recalculation returns false, the entered values are shown back. The
            // discount becomes a fraction (10 becomes 0.1), which is multiplied by 100 again for
            // display.
            if (!resultado) {
                pDesconto.value = vPercDesconto / 100;
                pQuantidade.value = vQuantidade;
            }

            editTextQuantidade.setText(formataQuantidade(pQuantidade.value));
            editTextQuantidade.selectAll();
            editTextValor.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao()));

            oProduto.setQuantidade(pQuantidade.value);

            if (usaMultiploQtde) {
                // BigDecimal at scale 6 keeps binary noise out of the label. With quantity 3 and
                // multiple 0.1 it shows "x 0.1 = 0.3", not 0.30000000000000004.
                final BigDecimal quantidadeMultiplo = new BigDecimal(pQuantidade.value).multiply(new BigDecimal(oProduto.getMultiplo())).setScale(6, RoundingMode.HALF_UP);
                txtMultiploQtde.setText("x " +
                        oProduto.getMultiplo() + " = " +
                        quantidadeMultiplo.doubleValue());
            }
            // Unit mode, except "FR" stock: the display price is divided by the packaging unit
            // quantity, with 0 treated as 1 to avoid dividing by zero. A price of 12.00 with
            // QtUnit 6 shows 2.00.
            if (!ExibirValorTotal && !oProduto.getTipoEstoque().equals("FR")) {
                double indice = 0;
                if (oProduto.getEmbalagemSelecionada().getQtUnit() != 0)
                    indice = oProduto.getEmbalagemSelecionada().getQtUnit();
                else
                    indice = 1;
                final double valorCalculado = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao() / indice, vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
                editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(valorCalculado));
            } else {
                // Total mode uses the quantity read before recalculation, for example 2.50 × 4 ×
                // multiple 6 = 60.00.
                if (oProduto.isUsaMultiploQtde()) {
                    final String valorCalculado = oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * vQuantidade * oProduto.getMultiplo());
                    editTextValorUnidadeOuTotal.setText(valorCalculado);
                } else if (oProduto.isPrecoVendaComEmbalagem() && oProduto.getEmbalagemSelecionada() == null) {
                    final String valorCalculado = oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * vQuantidade);
                    editTextValorUnidadeOuTotal.setText(valorCalculado);
                } else {

                    // For "FR" stock the rounded price is also multiplied by the packaging unit
                    // quantity. For other stock types that factor is 1.
                    double indice = 1;
                    if (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR")) {
                        indice = oProduto.getEmbalagemSelecionada().getQtUnit();
                    }
                    final String valorCalculado = oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao(), vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * indice * vQuantidade);
                    editTextValorUnidadeOuTotal.setText(valorCalculado);
                }
            }
            // With 6 sale decimals and minimum-price validation, the discount is written
            // unformatted, so the discount format cannot round it.
            if (this.vNumCasasDecimaisVenda == 6 && App.getConfiguracoesPedido().isValidarPrecoMinimo()) {
                //valor sem arredondamento
                editTextDesconto.setText(String.valueOf(pDesconto.value * 100));
            } else {
                editTextDesconto.setText(oDecimalFormatDesc.format(pDesconto.value * 100));
            }
            atualizarEstoque();

            recalcularInformacaoExtra(pQuantidade.value);
            // The value text is red when the discount is positive, green when negative, and black
            // when zero.
            if (oProduto.getPercDesconto() > 0)
                editTextValorUnidadeOuTotal.setTextColor(Color.parseColor("#dd0000"));
            else if (oProduto.getPercDesconto() < 0)
                editTextValorUnidadeOuTotal.setTextColor(Color.parseColor("#00b100"));
            else
                editTextValorUnidadeOuTotal.setTextColor(Color.BLACK);
        } catch (Exception ex) {
            // On any failure the add button is re-enabled and the message is shown in a dialog.
            // Fields already written keep their new text.
            btnAdicionarProduto.setEnabled(true);
            String msg = "Erro ao tentar converter valores: " + ex.getMessage();
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle("Erro");
            builder.setMessage(msg);
            builder.setNeutralButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Only empty fields, and a lone "-" or "." in discount, are replaced. Other text is left for
     * the parse to handle.
     */
    public final void ValidarCampos() {
        if (Primitives.IsNullOrEmpty(editTextQuantidade.getText().toString())) {
            editTextQuantidade.setText(formataQuantidade("1"));
        }
        if (Primitives.IsNullOrEmpty(editTextDesconto.getText().toString()) ||
                editTextDesconto.getText().toString().equals("-") ||
                editTextDesconto.getText().toString().equals(".")) {
            editTextDesconto.setText("0");
        }
        if (Primitives.IsNullOrEmpty(editTextValor.getText().toString())) {
            editTextValor.setText("0");
        }
        if (Primitives.IsNullOrEmpty(editTextValorUnidadeOuTotal.getText().toString())) {
            editTextValorUnidadeOuTotal.setText("0");
        }
    }

    /**
     * Disables the discount field when an automatic quantity-range discount or surcharge policy
     * covers vQuantidade (bounds inclusive) and the configuration forbids flexing over it. A
     * discount policy counts only with a positive percentage.
     */
    public final void PermiteDescOuAcresFlexivelSobAutomatico(Produto produto, Pedido pedido,
                                                              double vQuantidade, double vValor) {

        // Política automática por quantidade aplicada e sem permissão de flex sobre ela
        boolean isDescontoBloqueado = !pedido.getConfiguracoes().isPermiteDescFlexSobAutomatico() &&
                produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null &&
                produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeInicial() <= vQuantidade &&
                produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeFinal() >= vQuantidade &&
                produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() > 0 &&
                produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela();

        boolean isAcrescimoBloqueado = !pedido.getConfiguracoes().isPermiteAcresFlexSobAutomatico() &&
                produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null &&
                produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getQuantidadeInicial() <= vQuantidade &&
                produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getQuantidadeFinal() >= vQuantidade &&
                produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAlteraPrecoTabela();

        // Defaults to true. It becomes false only when the field is blocked and vValor is below
        // the table price, where an informed table price takes precedence.
        pedido.setPermiteDescOuAcresFlexivelSobAutomatico(true);

        if (!isAcrescimoBloqueado && !isDescontoBloqueado)
            editTextDesconto.setEnabled(true);
        else {
            editTextDesconto.setEnabled(false);
            if (vValor < (produto.getPrecoTabelaInformado() == null ? produto.getPrecoTabela()
                    : produto.getPrecoTabelaInformado().doubleValue())) {

                pedido.setPermiteDescOuAcresFlexivelSobAutomatico(false);
            }
        }
    }

    public final void reabrirPopUp() {
        dialog.show();
    }

    public void atualizarFilialRetira() {
        this.btnFilialRetira.setText(String.format("F. Ret.: %s", oProduto.getFilialRetira()));
        atualizarEstoque();
    }

    public void atualizarEstoque() {
        // A positive maximum hides any larger stock behind "Normal". Otherwise the number is
        // capped at "+9999999" or "+99999", depending on the mask setting, with at most two
        // decimals and no trailing zeros.
        if (vQuantidadeMaximaEstoque > 0 && oProduto.getEstoqueDisponivelCaixa() > vQuantidadeMaximaEstoque) {
            txtEstoque.setText("Normal");
        } else if (App.getConfiguracoesPedido() != null && App.getConfiguracoesPedido().isNaoUtilizarMaskEstoque()) {
            txtEstoque.setText(oProduto.getEstoqueDisponivelCaixa() > 9999999 ? "+9999999" :
                    new DecimalFormat("#.##").format(oProduto.getEstoqueDisponivelCaixa()));
        } else {
            txtEstoque.setText(oProduto.getEstoqueDisponivelCaixa() > 99999 ? "+99999" :
                    new DecimalFormat("#.##").format(oProduto.getEstoqueDisponivelCaixa()));
        }
    }

    public void atualizarEstoqueContabil() {
        // This view is optional, so nothing is written when it is absent.
        if (txtEstoqueContabil != null) {
            txtEstoqueContabil.setText(oProduto.getEstoqueDisponivelCaixaContabil() > 99999 ? "+99999" :
                    new DecimalFormat("#.##").format(oProduto.getEstoqueDisponivelCaixaContabil()));
        }
    }

    /**
     * Passes no quantity. recalcularInformacaoExtra passes the recalculated one.
     */
    public final void CarregarInformacaoExtra(Produto pProduto) throws BLLGeneralException {
        ApresentarValoresInformacaoExtra(pProduto, null);
    }

    public final void recalcularInformacaoExtra(Double pQuantidade) throws BLLGeneralException {
        ApresentarValoresInformacaoExtra(oProduto, pQuantidade);
    }

    /**
     * Recalculates the product for the current order off the UI thread, then fills every
     * extra-info view that exists. Null views are skipped, so one instance serves layouts with
     * different subsets.
     */
    public final void ApresentarValoresInformacaoExtra(final Produto prod, final Double pQtde) {
        ExecuteProcess ep = new ExecuteProcess(oCurrentActivity, "Calculando dados do produto...", 2);
        ep.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object result) {
                // The background result is a recalculated copy. Only commission rate and financial
                // cost are copied back to oProduto, and most views read from prodExtra.
                Produto prodExtra = (Produto) result;
                Pedido pedido = App.getPedido();
                oProduto.setPercComissao(prodExtra.getPercComissao());
                oProduto.setCustoFinanceiro(prodExtra.getCustoFinanceiro());
                Produtos produtos = new Produtos();
                boolean existeLucratividade = produtos.getExisteLucratividade();
                String _precoMin;
                String _precoMax;
                String _precoMaxConsumidor;
                String _precoTab;
                String _precoOriginal;
                NumberFormat nf = null;
                // The last purchase is fetched once and cached on oProduto, so later calls reuse
                // it.
                if (oProduto.getUltimaCompra() == null) {
                    oProduto.setUltimaCompra(produtos.obtemUltimaCompra(oProduto.getCodigo(), App.getPedido().getCliente().getCodigo()));
                }
                // A value above zero switches min/max, original, table and PMC prices to this many
                // decimals with nf. Every other value keeps vNumCasasDecimaisVenda.
                int numDecTruncados = produtos.getTruncarPrecosVisualizacao();
                if (numDecTruncados > 0) {
                    String character = "0";
                    // new char[n] holds n NUL characters, each replaced by "0". For example, 3
                    // builds the pattern "0.000".
                    String character2 = new String(new char[numDecTruncados]).replace("\0", character);
                    nf = new DecimalFormat(
                            "0." + character2,
                            new DecimalFormatSymbols(Locale.ENGLISH));
                }

                double _precoTabela = prodExtra.getPrecoTabela();
                double _preco = prodExtra.getPrecoVendaBase();
                double _precoBase = prodExtra.getPrecoBase();
                double _precoVenda = prodExtra.getPrecoVenda();

                // When the sale price is per package and the unit value must always be shown,
                // prices are divided by the package factor. For example, 120 with factor 12
                // becomes 10.
                if (prodExtra.isPrecoVendaComEmbalagem() && vSempreExibirVlUnit) {
                    _precoTabela = _precoTabela / prodExtra.getEmbalagemSelecionada().getFator();
                    _preco = _preco / prodExtra.getEmbalagemSelecionada().getFator();
                    _precoBase = _precoBase / prodExtra.getEmbalagemSelecionada().getFator();
                    _precoVenda = _precoVenda / prodExtra.getEmbalagemSelecionada().getFator();
                }

                // The min/max block runs only while the min price view is visible. The flexible
                // max percentages are stored on prodExtra before it is passed to the min and max
                // price calculations.
                if (txtIEPrecoMin != null && txtIEPrecoMin.getVisibility() == View.VISIBLE) {
                    prodExtra.setPercAcrescimoFlexivelMax(produtos.ObterPercentualAcrescimoFlexivelMaximo(pedido, prodExtra, false));
                    // Under a priority discount campaign the max discount is not recomputed, and
                    // prodExtra keeps its current value.
                    if (!oProduto.isAplicarCampanhaDescontoPrioritaria())
                        prodExtra.setPercDescontoFlexivelMax(produtos.ObterPercentualDescontoFlexivelMaximo(pedido, prodExtra, false));

                    double _precoMinDbl = produtos.CalcularPrecoMinimo(pedido, prodExtra);
                    double _precoMaxDbl = produtos.CalcularPrecoMaximo(pedido, prodExtra);

                    if (prodExtra.isPrecoVendaComEmbalagem() && vSempreExibirVlUnit) {
                        _precoMinDbl = _precoMinDbl / prodExtra.getEmbalagemSelecionada().getFator();
                        _precoMaxDbl = _precoMaxDbl / prodExtra.getEmbalagemSelecionada().getFator();
                    }

                    if (nf == null) {
                        // AWAY_FROM_ZERO sends halves outward. For example, 2.125 at two decimals
                        // becomes 2.13.
                        _precoMin = oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoMinDbl, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                        _precoMax = oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoMaxDbl, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                    } else {
                        _precoMin = nf.format(norvavan.android.Data.Utilities.Math.round(_precoMinDbl, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO));
                        _precoMax = nf.format(norvavan.android.Data.Utilities.Math.round(_precoMaxDbl, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO));
                    }

                    if (txtIEPrecoMin != null)
                        txtIEPrecoMin.setText(_precoMin);

                    // The priced minimum appears only when positive; otherwise its row is hidden.
                    if (txtIEPrecoMinPrecificado != null && prodExtra.getPrecoMinimo() != null && prodExtra.getPrecoMinimo() > 0) {
                        txtIEPrecoMinPrecificado.setText(String.valueOf(prodExtra.getPrecoMinimo()));
                    } else {
                        if (linearPrecoPrecificado != null)
                            linearPrecoPrecificado.setVisibility(View.GONE);
                    }

                    // With access 200/42 granted, only the minimum price and max discount are
                    // shown, and the max price and max increase views are hidden.
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 42)) {
                        if (txtPrecoMinMax != null)
                            txtPrecoMinMax.setText("Preço Mín.: ");
                        if (txtDescAcresMax != null)
                            txtDescAcresMax.setText("Desc. Máx.: ");
                        if (txtIEPrecoMax != null)
                            txtIEPrecoMax.setVisibility(View.GONE);
                        if (txtIEAcresMax != null)
                            txtIEAcresMax.setVisibility(View.GONE);
                        if (txtXLPrecoMax != null)
                            txtXLPrecoMax.setVisibility(View.GONE);
                        if (txtXLAcresMax != null)
                            txtXLAcresMax.setVisibility(View.GONE);
                    } else {
                        if (txtPrecoMinMax != null)
                            txtPrecoMinMax.setText("Preço Mín./Máx.: ");
                        if (txtDescAcresMax != null)
                            txtDescAcresMax.setText("Desc./Acrés. Máx.: ");
                        if (txtIEPrecoMax != null) {
                            txtIEPrecoMax.setVisibility(View.VISIBLE);
                            txtIEPrecoMax.setText(_precoMax);
                        }
                        if (txtIEAcresMax != null) {
                            txtIEAcresMax.setVisibility(View.VISIBLE);
                            // Percentages are held as fractions, so 0.05 is shown as "5%".
                            txtIEAcresMax.setText((App.numFormat.format(prodExtra.getPercAcrescimoFlexivelMax() * 100) + "%"));
                        }
                        if (txtXLPrecoMax != null)
                            txtXLPrecoMax.setVisibility(View.VISIBLE);
                        if (txtXLAcresMax != null)
                            txtXLAcresMax.setVisibility(View.VISIBLE);
                    }
                    if (txtIEDescMax != null)
                        txtIEDescMax.setText((App.numFormat.format(prodExtra.getPercDescontoFlexivelMax() * 100) + "%"));
                }

                // The last purchase row needs exibirUltimaCompra and a cached purchase; otherwise
                // it is hidden.
                if (linearUltimaCompra != null) {
                    if ((oProduto != null) && (oProduto.getUltimaCompra() != null) && (exibirUltimaCompra)) {
                        linearUltimaCompra.setVisibility(View.VISIBLE);
                        txtDataUltimaCompra.setText(App.dtFormatMediumNone.format(oProduto.getUltimaCompra().getData()));
                        txtPrecoVendidoUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getPreco()));
                        txtQuantidadeUltimaCompra.setText(oProduto.getUltimaCompra().getQuantidade().toString());
                        txtTotalUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getTotal()));
                    } else
                        linearUltimaCompra.setVisibility(View.GONE);
                }

                if (nf == null) {
                    _preco = norvavan.android.Data.Utilities.Math.round(_preco, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoOriginal = oDecimalFormat.format(_preco);
                    _precoTabela = norvavan.android.Data.Utilities.Math.round(_precoTabela, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoTab = oDecimalFormat.format(_precoTabela);
                    double _pmc = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoMaximoConsumidor(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoMaxConsumidor = oDecimalFormat.format(_pmc);
                } else {
                    _preco = norvavan.android.Data.Utilities.Math.round(_preco, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoOriginal = nf.format(_preco);
                    _precoTabela = norvavan.android.Data.Utilities.Math.round(_precoTabela, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoTab = nf.format(_precoTabela);
                    double _pmc = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoMaximoConsumidor(), numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoMaxConsumidor = nf.format(_pmc);
                }

                if (txtIEPrecoOriginal != null && txtIEPrecoOriginal.getVisibility() == View.VISIBLE) {
                    txtIEPrecoOriginal.setText(_precoOriginal);
                }

                if (txtIEPmc != null && txtIEPmc.getVisibility() == View.VISIBLE) {
                    // PMC is written from prodExtra unformatted via String.valueOf.
                    txtIEPmc.setText(String.valueOf(prodExtra.getPrecoMaximoConsumidor()));
                }

                if (txtIEPrecoTab != null)
                    txtIEPrecoTab.setText(_precoTab);

                if (ExibirDebCredRCA) {
                    if (txtIEPrecoTab != null) {
                        // The base price always uses vNumCasasDecimaisVenda, even when truncation
                        // digits are configured.
                        txtIEPrecoBaseCC.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoBase, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else if (txtIEPrecoBaseCC != null) {
                        txtIEPrecoBaseCC.setText("----");
                    }
                }

                // Each dimension row is made visible only when its value is non-null and is never
                // hidden here, so rows keep whatever visibility they already had.
                if (pedido.getUtilizaVendaPorEmbalagem()) {
                    if (prodExtra.getEmbalagemSelecionada() != null) {
                        linearLayoutExtraEmbalagem.setVisibility(View.VISIBLE);

                        if (prodExtra.getEmbalagemSelecionada().getVolumeEmbalagem() != null) {
                            txtVolumeEmb.setVisibility(View.VISIBLE);
                            txtViewVolumeEmbalagem.setVisibility(View.VISIBLE);
                            txtVolumeEmb.setText(prodExtra.getEmbalagemSelecionada().getVolumeEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getAlturaEmbalagem() != null) {
                            txtAlturaEmbalagem.setVisibility(View.VISIBLE);
                            textViewAlturaEmbalagem.setVisibility(View.VISIBLE);
                            txtAlturaEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getAlturaEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getComprimentoEmbalagem() != null) {
                            txtComprimentoEmbalagem.setVisibility(View.VISIBLE);
                            textViewComprimentoEmbalagem.setVisibility(View.VISIBLE);
                            txtComprimentoEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getComprimentoEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getLarguraEmbalagem() != null) {
                            txtLarguraEmbalagem.setVisibility(View.VISIBLE);
                            textViewLarguraUnidade.setVisibility(View.VISIBLE);
                            txtLarguraEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getLarguraEmbalagem().toString());
                        }
                    }
                }

                // Profitability is never shown on guarantee orders. Neither flag hides it; both
                // flags show the coloured percentage; existeLucratividade alone shows only the
                // swatch; ExibirInforLucratividadeProduto alone shows the percentage without
                // colour.
                if (linearLayoutLucratividade != null && !pedido.isPedidoGarantia()) {
                    if (!existeLucratividade && !ExibirInforLucratividadeProduto)
                        linearLayoutLucratividade.setVisibility(View.GONE);
                    if (ExibirInforLucratividadeProduto && existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            // The financial cost is rounded to the sale decimals and written back
                            // to oProduto.
                            oProduto.setCustoFinanceiro(norvavan.android.Data.Utilities.Math.round(prodExtra.getCustoFinanceiro(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                            txtIELucratividade.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPercLucratividade() * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                        }
                        // A colour of 0 (fully transparent) means no profitability colour, so the
                        // default text colour of txtUnidadeCaixa is used. If reading it throws,
                        // txtEstoque's colour is used instead.
                        if (prodExtra.getCorLucratividade() != 0) {
                            if (txtIELucratividade != null) {
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                            }
                            if (txtIELucratividadeCampo != null) {
                                txtIELucratividadeCampo.setTextColor(prodExtra.getCorLucratividade());
                            }
                        } else {
                            if (txtIELucratividade != null) {
                                try {
                                    txtIELucratividade.setTextColor(txtUnidadeCaixa.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividade.setTextColor(txtEstoque.getTextColors().getDefaultColor());
                                }
                            }
                            if (txtIELucratividadeCampo != null) {
                                try {
                                    txtIELucratividadeCampo.setTextColor(txtUnidadeCaixa.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividadeCampo.setTextColor(txtEstoque.getTextColors().getDefaultColor());
                                }
                            }
                        }


                    } else if (!ExibirInforLucratividadeProduto && existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            try {
                                // Eight spaces, with a background span over indices 0–6, draw a
                                // colour swatch instead of the percentage when only the
                                // profitability colour may be shown.
                                Spannable wordtoSpan = new SpannableString("        ");
                                wordtoSpan.setSpan(new BackgroundColorSpan(prodExtra.getCorLucratividade()), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtIELucratividade.setText(wordtoSpan);
                            } catch (Exception ex) {
                                txtIELucratividade.setText("----");
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                                Log.e("UtilitiesPedidoProdutos", ex.getMessage() != null ? ex.getMessage() : "ApresentarValoresInformacaoExtra");
                            }
                        }
                        if (prodExtra.getCorLucratividade() != 0) {
                            if (txtIELucratividade != null) {
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                            }
                            if (txtIELucratividadeCampo != null) {
                                txtIELucratividadeCampo.setTextColor(prodExtra.getCorLucratividade());
                            }
                        } else {
                            // The fallback colour comes from txtIEPrecoOriginal, or from
                            // R.color.gray if reading it throws.
                            if (txtIELucratividade != null && txtIEPrecoOriginal != null) {
                                try {
                                    txtIELucratividade.setTextColor(txtIEPrecoOriginal.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividade.setTextColor(txtIEPrecoOriginal.getResources().getColor(R.color.gray));
                                }
                            }
                        }

                    } else if (ExibirInforLucratividadeProduto && !existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            txtIELucratividade.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPercLucratividade() * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                        }
                    }
                }

                // Margin is (sale price − last attempted value) / sale price × 100. For example,
                // 100 and 80 give 20%; a last attempt of 0 or less shows "--".
                if (exibirMargem) {
                    double ultTentativa = oProduto.getProdutoValorUltTent();
                    linearLayoutMargem.setVisibility(View.VISIBLE);
                    if (ultTentativa > 0)
                        txtIEMargem.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(((prodExtra.getPrecoVenda() - ultTentativa) / prodExtra.getPrecoVenda()) * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                    else
                        txtIEMargem.setText("--");
                }

                if (linearLayoutPrecoRevista != null) {
                    if (prodExtra.getPrecoRevista() != 0) {
                        linearLayoutPrecoRevista.setVisibility(View.VISIBLE);
                        // "%.2f" always uses two decimals and the default locale's separator,
                        // independent of vNumCasasDecimaisVenda.
                        txtIEPrecoRevista.setText(String.format("%.2f", prodExtra.getPrecoRevista()));
                    } else {
                        linearLayoutPrecoRevista.setVisibility(View.GONE);
                    }
                }

                if (llayoutComissao != null) {
                    if (ExibirComissao) {
                        // Commission is (sale price − ST − IPI, taxes only when
                        // vAbaterImpostosComissao) × rate. For example, (100 − 10) × 0.05 = 4.50.
                        txtIEComissaoVal.setText(oDecimalFormat.format(
                                norvavan.android.Data.Utilities.Math.round(((prodExtra.getPrecoVenda() - (vAbaterImpostosComissao ? (prodExtra.getImpostos().getValorST() + prodExtra.getImpostos().getValorIPI()) : 0)) * prodExtra.getPercComissao()), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        if (txtIEComissaoPerc != null)
                            txtIEComissaoPerc.setText(App.numFormat.format(prodExtra.getPercComissao() * 100) + "%");
                        llayoutComissao.setVisibility(View.VISIBLE);
                    } else {
                        llayoutComissao.setVisibility(View.GONE);
                    }
                }

                if (txtIEPrecoVendaUnTotal != null) {
                    txtIEPrecoVendaUnTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoVenda, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }

                // A zero package factor is rewritten to 1 on prodExtra, so the fatPrecoVenda and
                // qtUnit divisions below never divide by zero. The per-package divisions above run
                // before this guard.
                if (prodExtra.getEmbalagemSelecionada().getFator() == 0) {
                    prodExtra.getEmbalagemSelecionada().setFator(1);
                }

                // The divisor for the unit price is the package factor when the price is per
                // package, otherwise the product's QtUnit.
                double fatPrecoVenda = prodExtra.isPrecoVendaComEmbalagem() ? prodExtra.getEmbalagemSelecionada().getFator() : prodExtra.getQtUnit();

                boolean filUtilizaVendaPorEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
                boolean usarQTUnitProdExibicao = App.getPedido().getConfiguracoes().isUsarQTUnitProdExibicao();
                // The sale price is divided by fatPrecoVenda only when this returns true;
                // otherwise the divisor is 1.
                boolean precoUnitarioEmbFrios = ValidarPrecoUnitarioEmbFrios(prodExtra, filUtilizaVendaPorEmbalagem);
                boolean tributacaoUtilizaMotorCalculo = produtos.isTributacaoUtilizaMotorCalculo(prodExtra);

                double _precoCalc;

                // A QtUnit of 0 is treated as 1, and a package factor above 1 overrides it. For
                // example, sale price 60 with factor 6 gives 10.
                if (usarQTUnitProdExibicao) {
                    double qtUnit = prodExtra.getQtUnit() == 0 ? 1 : prodExtra.getQtUnit();
                    if (prodExtra.getEmbalagemSelecionada() != null && prodExtra.getEmbalagemSelecionada().getFator() > 1) {
                        qtUnit = prodExtra.getEmbalagemSelecionada().getFator();
                    }

                    // Under the tax calculation engine the unit price keeps 6 decimals instead of
                    // vNumCasasDecimaisVenda. For example, 10 / 3 gives 3.333333.
                    if (!tributacaoUtilizaMotorCalculo) {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / qtUnit), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    } else {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / qtUnit), 6, MidpointRounding.AWAY_FROM_ZERO);
                    }
                } else {
                    if (!tributacaoUtilizaMotorCalculo) {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / (precoUnitarioEmbFrios ? fatPrecoVenda : 1)), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    } else {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / (precoUnitarioEmbFrios ? fatPrecoVenda : 1)), 6, MidpointRounding.AWAY_FROM_ZERO);
                    }

                }

                if (editTextPrecoUnitario != null) {
                    // String.valueOf writes the raw double with a dot, such as "3.333333", not
                    // oDecimalFormat's format.
                    editTextPrecoUnitario.setText(String.valueOf(_precoCalc));

                    // INVISIBLE keeps the row's space. If txtIEPrecoUnitario is also present, the
                    // GONE below runs later and wins.
                    if (!vExibirPrecoUnitInformacoesExtra)
                        linearPrecoUnitario.setVisibility(View.INVISIBLE);
                }

                if (txtIEPrecoUnitario != null) {
                    if (!tributacaoUtilizaMotorCalculo)
                        txtIEPrecoUnitario.setText(oDecimalFormat.format(_precoCalc));
                    else
                        txtIEPrecoUnitario.setText(String.valueOf(_precoCalc));
                    if (!vExibirPrecoUnitInformacoesExtra)
                        linearPrecoUnitario.setVisibility(View.GONE);
                }

                if (exibePrecoKg && linPrecoKg != null && textPrecoKg != null) {
                    linPrecoKg.setVisibility(View.VISIBLE);
                    // A net weight of 0 counts as 1, so the price per kg then equals the unit
                    // price. For example, 10 at 0.5 kg gives 20.
                    double _precoKg = norvavan.android.Data.Utilities.Math.round(_precoCalc / (prodExtra.getPesoLiquido() == 0 ? 1 : prodExtra.getPesoLiquido()), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    textPrecoKg.setText(oDecimalFormat.format(_precoKg));
                }

                // The factory price row appears only when the branch controls medicines and the
                // factory price is non-null and non-zero.
                if ((LinearLayoutPrecoFabrica != null) && (llayoutIEDescontoPFab != null) && (App.getPedido() != null) && (App.getPedido().getFilial() != null)
                        && (App.getPedido().getFilial().isUtilizaControleMedicamentos()) && oProduto.getPrecoFabrica() != null
                        && (oProduto.getPrecoFabrica() != 0) && (oProduto.getPrecoFabrica() != 0)) {
                    LinearLayoutPrecoFabrica.setVisibility(View.VISIBLE);
                    llayoutIEDescontoPFab.setVisibility(View.VISIBLE);

                    // The discount from factory price is (PF − original) / PF × 100. For example,
                    // PF 50 with original 40 gives 20%.
                    txtprecofabrica.setText(String.format("%s%%", App.numFormat.format(((oProduto.getPrecoFabrica()) - oProduto.getPrecoOriginal()) / oProduto.getPrecoFabrica() * (100))));
                    txtpf.setText(App.numFormat.format(oProduto.getPrecoFabrica()));
                }

                // The box price is rounded per unit before it is multiplied, so rounding error is
                // multiplied too. For example, 10 / 3 with two decimals gives 3.33, and × 3 units
                // shows 9.99, not 10.00.
                if (txtIEPrecoCaixa != null) {
                    double qtUnit = prodExtra.getQtUnit() == 0 ? 1 : prodExtra.getQtUnit();
                    if (usarQTUnitProdExibicao && prodExtra.getEmbalagemSelecionada() != null && prodExtra.getEmbalagemSelecionada().getFator() > 1) {
                        qtUnit = prodExtra.getEmbalagemSelecionada().getFator();
                    }
                    double ValorCaixa = prodExtra.getPrecoVenda() / qtUnit;
                    ValorCaixa = norvavan.android.Data.Utilities.Math.round(ValorCaixa, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    // For stock types FR and PA, units per box come from QtUnitCX. Every other
                    // type uses the selected package's QtUnit.
                    double unidadeCaixa = (prodExtra.getTipoEstoque().equals("FR") || prodExtra.getTipoEstoque().equals("PA")) ? prodExtra.getQtUnitCX() : prodExtra.getEmbalagemSelecionada().getQtUnit();
                    txtIEPrecoCaixa.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(ValorCaixa * unidadeCaixa, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }
                // produtos is released here, so any new call on it must go above this line.
                produtos.Dispose();

                double vlDescontoReal, vlDescontoReal2, vlDescontoCC, percDescontoReal, percDescontoReal2, percDescontoCC;
                percDescontoReal = prodExtra.getPercDescontoExibicao();
                // The discount value is table price × display percentage, for example 50 × 0.10 =
                // 5. With a per-package price it is the table price minus the packaged-discount
                // result.
                vlDescontoReal = prodExtra.getPrecoTabela() * percDescontoReal;

                if (prodExtra.isPrecoVendaComEmbalagem()) {
                    vlDescontoReal = (prodExtra.getPrecoTabela() - aplicarDescontoVendaEmbalagem(prodExtra.getPrecoTabela(), percDescontoReal,
                            prodExtra.getEmbalagemSelecionada().getFator(), vNumCasasDecimaisVenda));
                }

                // With ICMS reduction active only the shown percentage changes; the discount value
                // computed above stays.
                if (prodExtra.getImpostos().isReducaoICMSAtiva()) {
                    percDescontoReal = prodExtra.getPercDesconto();
                }

                // The CC percentage is negated for display. For example, PercDescontoCC 0.02 on
                // base 100 gives a value of −2 and −2%; negative values are painted red below.
                vlDescontoCC = prodExtra.getPrecoBase() * (-1 * prodExtra.getPercDescontoCC());

                percDescontoCC = -1 * prodExtra.getPercDescontoCC();

                if ((prodExtra.getPrecoFabrica() != null) && (prodExtra.getPrecoFabrica() != 0) && (("M".equals(prodExtra.getTipoMercadoria()) || ("MA".equals(prodExtra.getTipoMercadoria()))))) {
                    vlDescontoReal2 = prodExtra.getPrecoFabrica() - prodExtra.getPrecoVenda();
                    percDescontoReal2 = vlDescontoReal2 / prodExtra.getPrecoFabrica();
                }

                if (txtIEDescVal != null) {
                    txtIEDescVal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(vlDescontoReal, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }
                if (txtIEDescPer != null) {
                    txtIEDescPer.setText((App.numFormat.format(percDescontoReal * 100) + "%"));
                }

                if (ExibirDebCredRCA) {
                    if (txtIECCVal != null) {
                        txtIECCVal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(vlDescontoCC, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setText((App.numFormat.format((percDescontoCC) * 100) + "%"));
                    }
                    // Totals multiply the per-unit value by pQtde, or by the product quantity when
                    // pQtde is null. FR stock under package sale also multiplies by the package
                    // QtUnit, and multiple-quantity products multiply by the multiple. For
                    // example, 2 × 12 × 3 = 72.
                    if (txtIECCTotal != null) {
                        if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                            if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")) {

                                txtIECCTotal.setText(oDecimalFormat.format(
                                        norvavan.android.Data.Utilities.Math.round((vlDescontoCC * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                            } else {

                                txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                        vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                            }
                        } else if (prodExtra.isUsaMultiploQtde()) {
                            txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    }

                } else {
                    if (txtIECCVal != null) {
                        txtIECCVal.setText("----");
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setText("----");
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setText("----");
                    }
                }

                if ((prodExtra.getPercBonificVenda() != null) && (prodExtra.getPercBonificVenda() != 0)) {
                    if ((txtDescontoBonif != null)) {
                        // intValue truncates, so 2.7 shows "2%".
                        txtDescontoBonif.setText(prodExtra.getPercBonificVenda().intValue() + "%");
                    }
                } else if ((txtDescontoBonif != null)) {
                    txtDescontoBonif.setText("0%");
                }

                if (txtDescontoCaixaFechada != null) {
                    // Plain double concatenation prints 0.05 × 100 as "5.0%", without
                    // oDecimalFormat.
                    txtDescontoCaixaFechada.setText(String.valueOf((prodExtra.getPercDescCaixaFechada() * 100) + "%"));
                }

                if (txtProdImportado != null) {
                    txtProdImportado.setText(prodExtra.isImportado() ? "Sim" : "Não");
                }

                if (txtVlRepasse != null) {
                    txtVlRepasse.setText(oDecimalFormat.format(prodExtra.getValorRepasse()));
                }

                if (linearClasseComissao != null && exibirClasseComissao) {
                    linearClasseComissao.setVisibility(View.VISIBLE);

                    if (txtClasseComissao != null && prodExtra.getClasseComissao() != null && !prodExtra.getClasseComissao().isEmpty())
                        txtClasseComissao.setText(prodExtra.getClasseComissao());
                }

                // Unlike the CC and discount totals, the FR package multiplier here is skipped
                // when packages are registered for FR products.
                if (txtIEValTotal != null) {
                    if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                        if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")
                                && !App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {
                            txtIEValTotal.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPrecoVenda() * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                            vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIEValTotal.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPrecoVenda() * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                            vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    } else if (prodExtra.isUsaMultiploQtde()) {
                        txtIEValTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else {
                        txtIEValTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                }

                if (txtIEDescTotal != null) {
                    // Rounding vlDescontoReal here also changes the colour test further down, but
                    // only when txtIEDescTotal exists. For example, 0.004 rounds to 0 with two
                    // decimals and turns grey; without this view it stays 0.004 and turns red.
                    vlDescontoReal = norvavan.android.Data.Utilities.Math.round(vlDescontoReal, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                        if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")) {
                            txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    } else if (prodExtra.isUsaMultiploQtde()) {
                        txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else {
                        txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                }

                // A positive discount is painted red; zero or negative is grey (181,181,181).
                if (vlDescontoReal > 0) {
                    if (txtIEDescVal != null) {
                        txtIEDescVal.setTextColor(Color.RED);
                    }
                    if (txtIEDescPer != null) {
                        txtIEDescPer.setTextColor(Color.RED);
                    }
                    if (txtIEDescTotal != null) {
                        txtIEDescTotal.setTextColor(Color.RED);
                    }
                } else {
                    if (txtIEDescVal != null) {
                        txtIEDescVal.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIEDescPer != null) {
                        txtIEDescPer.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIEDescTotal != null) {
                        txtIEDescTotal.setTextColor(Color.rgb(181, 181, 181));
                    }
                }
                // CC is red only when it is negative and CC display is enabled.
                if (vlDescontoCC < 0 && ExibirDebCredRCA) {
                    if (txtIECCVal != null) {
                        txtIECCVal.setTextColor(Color.RED);
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setTextColor(Color.RED);
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setTextColor(Color.RED);
                    }
                } else {
                    if (txtIECCVal != null) {
                        txtIECCVal.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setTextColor(Color.rgb(181, 181, 181));
                    }
                }

                // Set true only at the very end, after every view is filled; nothing here resets
                // it.
                finalizouRecalculo = true;
            }
        });
        // On the shared thread pool, overlapping calls can run concurrently, and whichever
        // finishes last overwrites the views.
        ep.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                App.getPedido(),
                prod);
    }

    //endregion

    // Frozen products ("FR") with a selected packaging factor always show the unit price
    public final boolean ValidarPrecoUnitarioEmbFrios(Produto produto, boolean exibirPrecoUnitario) {
        // "FR".equals tolerates a null stock type. A null packaging or a factor of 0 leaves the
        // caller's flag unchanged.
        if (!exibirPrecoUnitario && produto.getEmbalagemSelecionada() != null && produto.getEmbalagemSelecionada().getFator() > 0.0
                && "FR".equals(produto.getTipoEstoque())) {
            return true;
        }
        return exibirPrecoUnitario;
    }

    /**
     * Rebinds every field to the views of the given dialog, so each newly opened dialog needs this
     * call before any field is written. Only linearDescVendaCaixa, the price-original views and
     * lPMC are null-checked. The other views must exist in the layout or the setVisibility calls
     * throw.
     */
    public final void CarregarCamposInformacaoExtra(Dialog d) {
        txtIEPrecoMin = (TextView) d.findViewById(R.id.txtIEPrecoMin);
        txtIEPrecoMinPrecificado = (TextView) d.findViewById(R.id.txtIEPrecoMinPrecificado);
        txtIEPrecoMax = (TextView) d.findViewById(R.id.txtIEPrecoUnitarioMax);
        txtIEDescMax = (TextView) d.findViewById(R.id.txtDescMax);
        txtIEAcresMax = (TextView) d.findViewById(R.id.txtAcresMax);
        txtIEPrecoOriginal = (TextView) d.findViewById(R.id.txtIEPrecoOriginal);
        lblIEPrecoOriginal = (TextView) d.findViewById(R.id.lblIEPrecoOriginal);
        txtIEPmc = (TextView) d.findViewById(R.id.txtIEPMC);
        lblIEPmc = (TextView) d.findViewById(R.id.lblIEPMC);
        txtIEPrecoTab = (TextView) d.findViewById(R.id.txtIEPrecoTab);
        lPMC = (LinearLayout) d.findViewById(R.id.lPMC);
        txtIEPrecoBaseCC = (TextView) d.findViewById(R.id.txtIEPrecoBaseCC);
        txtIEPrecoVendaUnTotal = (TextView) d.findViewById(R.id.txtIEPrecoVendaUnTotal);
        txtIEPrecoUnitario = (TextView) d.findViewById(R.id.txtIEPrecoUnitario);
        this.txtIEPrecoCaixa = (TextView) d.findViewById(R.id.txtIEPrecoCaixa);
        txtIEDescVal = (TextView) d.findViewById(R.id.txtIEDescVal);
        txtIEDescPer = (TextView) d.findViewById(R.id.txtIEDescPer);
        txtIECCVal = (TextView) d.findViewById(R.id.txtIECCVal);
        txtIECCPerc = (TextView) d.findViewById(R.id.txtIECCPerc);
        txtIEValTotal = (TextView) d.findViewById(R.id.txtIEValTotal);
        txtIEDescTotal = (TextView) d.findViewById(R.id.txtIEDescTotal);
        txtIECCTotal = (TextView) d.findViewById(R.id.txtIECCTotal);
        txtIEComissaoVal = (TextView) d.findViewById(R.id.txtIEComissaoVal);
        txtIEComissaoPerc = (TextView) d.findViewById(R.id.txtIECComissaoPerc);
        txtVlRepasse = (TextView) d.findViewById(R.id.txtVlRepasse);
        txtClasseComissao = (TextView) d.findViewById(R.id.txtClasseComissao);
        linearClasseComissao = (LinearLayout) d.findViewById(R.id.lClasseComissao);
        txtDescontoBonif = (TextView) d.findViewById(R.id.txtDescontoBonif);
        txtDescontoCaixaFechada = (TextView) d.findViewById(R.id.txtDescontoCaixaFechada);
        linearUltimaCompra = (LinearLayout) d.findViewById(R.id.linearUltimaCompra);
        LinearLayoutPrecoFabrica = (LinearLayout) d.findViewById(R.id.LinearLayoutPrecoFabrica);

        txtDataUltimaCompra = (TextView) d.findViewById(R.id.txtDataUltimaCompra);
        txtQuantidadeUltimaCompra = (TextView) d.findViewById(R.id.txtQuantidadeUltimaCompra);
        txtPrecoVendidoUltimaCompra = (TextView) d.findViewById(R.id.txtPrecoVendidoUltimaCompra);
        txtTotalUltimaCompra = (TextView) d.findViewById(R.id.txtTotalUltimaCompra);
        linearLayoutPrecoRevista = (LinearLayout) d.findViewById(R.id.lPrecoRevista);
        linearPrecoUnitario = (LinearLayout) d.findViewById(R.id.linearPrecoUnitario);
        txtIEPrecoRevista = (TextView) d.findViewById(R.id.txtIEPrecoRevista);
        llayoutIEDescontoPFab = (LinearLayout) d.findViewById(R.id.llayoutIEDescontoPFab);
        txtprecofabrica = (TextView) d.findViewById(R.id.txtIEPrecoFAB);
        txtpf = (TextView) d.findViewById(R.id.lblIEPrecoFAB);
        txtProdImportado = (TextView) d.findViewById(R.id.txtProdImportado);
        llayoutIEPMCPFAB = (LinearLayout) d.findViewById(R.id.llayoutIEPMCPFab);
        linearLayoutLucratividade = (LinearLayout) d.findViewById(R.id.linearLayoutLucratividade);
        llayoutComissao = (LinearLayout) d.findViewById(R.id.llayoutComissao);
        llayoutVlRepasse = (LinearLayout) d.findViewById(R.id.llayoutVlRepasse);
        linearDescAcresc = (LinearLayout) d.findViewById(R.id.llayoutDescAcres);
        txtIELucratividade = d.findViewById(R.id.txtIELucratividade);
        txtIELucratividadeCampo = d.findViewById(R.id.txtIELucratividadeCampo);

        linearPrecMinMaxDescAcrescMax = (LinearLayout) d.findViewById(R.id.linearPrecMinMaxDescAcrescMax);
        linearPreco = (LinearLayout) d.findViewById(R.id.linearPreco);
        linearPrecoPrecificado = (LinearLayout) d.findViewById(R.id.linearPrecoPrecificado);
        linearPrecoOriginal = (LinearLayout) d.findViewById(R.id.linearPrecoOriginalcorreto);
        linearProdImportado = (LinearLayout) d.findViewById(R.id.linearProdImportado);
        linearPrecoBaseCC = (LinearLayout) d.findViewById(R.id.linearPrecoBaseCC);
        linearValorCC = (LinearLayout) d.findViewById(R.id.linearValorCC);
        linearBNFVenda = (LinearLayout) d.findViewById(R.id.linearBNFVenda);
        this.linearDescVendaCaixa = (LinearLayout) d.findViewById(R.id.linearDescVendaCaixa);


        if (exibirPrecoOriginal) {
            linearPrecoOriginal.setVisibility(View.VISIBLE);
        } else {
            linearPrecoOriginal.setVisibility(View.GONE);
        }

        if (exibirProdImportado) {
            linearProdImportado.setVisibility(View.VISIBLE);
        } else {
            linearProdImportado.setVisibility(View.GONE);
        }

        if (exibirPrecoBaseCC) {
            linearPrecoBaseCC.setVisibility(View.VISIBLE);
        } else {
            linearPrecoBaseCC.setVisibility(View.GONE);
        }

        if (exibirValorCC) {
            linearValorCC.setVisibility(View.VISIBLE);
        } else {
            linearValorCC.setVisibility(View.GONE);
        }

        if (exibirBNFVenda) {
            linearBNFVenda.setVisibility(View.VISIBLE);
        } else {
            linearBNFVenda.setVisibility(View.GONE);
        }

        if (vExibirPrecoUnitInformacoesExtra) {
            linearPrecoUnitario.setVisibility(View.VISIBLE);
        } else {
            linearPrecoUnitario.setVisibility(View.GONE);
        }

        if (linearDescVendaCaixa != null) {
            if (exibirDescCaixaNaVenda) {
                linearDescVendaCaixa.setVisibility(View.VISIBLE);
            } else {
                linearDescVendaCaixa.setVisibility(View.GONE);
            }
        }

        // If no preferences are available, both manual overrides stay off and only
        // ExibirPrecoDescMinMax decides.
        boolean OcultarPrecMinMaxManPedido = false;
        boolean OcultarDescMinMaxManPedido = false;
        if (settings != null) {
            OcultarPrecMinMaxManPedido = settings.getBoolean("OcultarPrecMinMaxManPedido", false);
            OcultarDescMinMaxManPedido = settings.getBoolean("OcultarDescMinMaxManPedido", false);
        }

        validarOcultacaoPrecoDescMaxMin(OcultarDescMinMaxManPedido, OcultarPrecMinMaxManPedido);

        // Unlike the two settings below, this one defaults to "S", so the priced minimum stays
        // hidden unless the setting is exactly "N".
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_MINIMO_201", "S").equals("S") || OcultarPrecMinMaxManPedido) {
            linearPrecoPrecificado.setVisibility(View.GONE);
        }

        // Defaults to "N", so the row shows when the setting is absent. Any value other than "N",
        // not just "S", hides it.
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_ORIG_PROD", "N").equals("N")) {
            if (this.lblIEPrecoOriginal != null) {
                lblIEPrecoOriginal.setVisibility(View.GONE);
            }
            if (this.txtIEPrecoOriginal != null) {
                this.txtIEPrecoOriginal.setVisibility(View.GONE);
            }
        }

        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PMC_PROD", "N").equals("N")) {
            if (lblIEPmc != null) {
                lPMC.setVisibility(View.GONE);
            }
        }

        // The pass-through value shows only when the branch uses medicine control and the client
        // is a pass-through client. The current order must have both a branch and a client here.
        if (!App.getPedido().getFilial().isUtilizaControleMedicamentos() ||
                !App.getPedido().getCliente().isRepasse()) {
            llayoutVlRepasse.setVisibility(View.GONE);
        }

        // The percentage is stored as a fraction, so 0.05 displays as "5.0%". When no product is
        // set, the label keeps its layout text.
        if (oProduto != null)
            txtDescontoCaixaFechada.setText(String.valueOf(oProduto.getPercDescCaixaFechada() * 100.0) + "%");

    }

    /**
     * This only ever hides rows and never sets VISIBLE, so a row shown by default stays shown
     * unless one of these conditions hides it. Each group hides when the master switch is off or
     * its own manual override is on.
     */
    public final void validarOcultacaoPrecoDescMaxMin(boolean OcultarDescMinMaxManPedido, boolean OcultarPrecMinMaxManPedido) {
        if (!ExibirPrecoDescMinMax || OcultarDescMinMaxManPedido) {
            if (linearDescAcresc != null) {
                linearDescAcresc.setVisibility(View.GONE);
            }
        }

        if (!ExibirPrecoDescMinMax || OcultarPrecMinMaxManPedido) {
            if (linearPreco != null) {
                linearPreco.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The price and discount calculation runs off the UI thread. The dialog is built only once the
     * result arrives, so nothing shows while it is computing.
     */
    public final void abrirDialogInformacaoExtra() {
        ExecuteProcess processCaculaPrecoDescontoAcresc = new ExecuteProcess(oCurrentActivity, "Calculando dados do produto...", 2);
        processCaculaPrecoDescontoAcresc.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object result) {

                AlertDialog dialog = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
                        .setTitle("Informações Adicionais")
                        .setView(R.layout.pedido_tabela_detalhe_extra)
                        .create();
                // show() must come before findViewById. AlertDialog inflates the view passed to
                // setView only when it is shown, so earlier lookups return null.
                dialog.show();

                TextView txtIEProduto = (TextView) dialog.findViewById(R.id.txtIEProduto);
                // The header uses the oProduto field. The values below come from the task's
                // result.
                txtIEProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));

                // The views must be bound and their visibility applied before
                // CarregarInformacaoExtra writes values into them.
                CarregarCamposInformacaoExtra(dialog);

                try {
                    CarregarInformacaoExtra((Produto) result);
                } catch (BLLGeneralException er) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(oCurrentActivity);
                    alertBuilder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    alertBuilder.setTitle("Erro");
                    alertBuilder.setMessage(er.getMessage());
                    alertBuilder.setNeutralButton("OK", null);
                    AlertDialog alerta = alertBuilder.create();
                    alerta.show();

                }
            }
        });
        // The task is given the order and the result of Produto.Copy rather than oProduto itself.
        // Its result reaches onPostExecute as Object and is cast back to Produto.
        processCaculaPrecoDescontoAcresc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, App.getPedido(), Produto.Copy(this.oProduto));
    }

    /**
     * Returns a listener that builds the menu fresh on each long press, so option visibility
     * reflects the product and settings at that moment. parametrosAdicionais must be non-null
     * whenever isTabProdutos is true and external links exist.
     */
    public View.OnLongClickListener ObterLongClickListenerProduto(final Context context, final Produto oProduto, final boolean isTabProdutos, final Bundle parametrosAdicionais) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Parallel lists: the title at position N belongs to the option id at position N.
                // Always add to both together and in the same order, or a tap runs the wrong
                // action.
                final norvavan.android.Util.ArrayList mnOpcoesID = new norvavan.android.Util.ArrayList<>(),
                        listaTitulos = new norvavan.android.Util.ArrayList<>();
                mnOpcoesID.add(0);
                listaTitulos.add("Dados Adicionais");
                mnOpcoesID.add(1);
                listaTitulos.add("Histórico de Compras");
                mnOpcoesID.add(2);
                listaTitulos.add("Previsões de Recebimento");
                // Stock collection is offered only outside the products tab and only when the
                // user-level PER_COLETA_EST_CLI parameter is on.
                if (!isTabProdutos && Configuracoes.obterParametro("PER_COLETA_EST_CLI", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true)) {
                    mnOpcoesID.add(8);
                    listaTitulos.add("Coletar Estoque");
                }
                if (isTabProdutos) {
                    mnOpcoesID.add(3);
                    listaTitulos.add("Produtos Similares");
                }
                if (oProduto.isPossuiMedia()) {
                    mnOpcoesID.add(4);
                    listaTitulos.add("Imagens");
                }
                if (oProduto.isPreviamenteInseridoPedido()) {
                    mnOpcoesID.add(5);
                    listaTitulos.add("Excluir Produto");
                }

                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_COMISSAO_PROGRESSIVA", Boolean.FALSE)) {
                    mnOpcoesID.add(6);
                    listaTitulos.add("Comissão Progressiva");
                }
                // Links are re-read on every long press. The menu entry appears only on the
                // products tab and only when at least one link exists.
                final List<LinkAcessoExterno> listaMenu = (new LinksAcessosExternos()).listarLinks(LinkAcessoExterno.TipoContexto.NegociacaoPedidoProduto);
                if (isTabProdutos && listaMenu.size() > 0) {
                    mnOpcoesID.add(7);
                    listaTitulos.add("Integração Terceiro");
                    // The caller's Bundle is changed in place: codprod and codauxiliar are
                    // replaced with the pressed product's codes, so any later link opened with
                    // this Bundle carries this product.
                    if (parametrosAdicionais.containsKey("codprod"))
                        parametrosAdicionais.remove("codprod");
                    if (parametrosAdicionais.containsKey("codauxiliar"))
                        parametrosAdicionais.remove("codauxiliar");
                    parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
                    parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Selecione uma opção:");
                builder.setItems((CharSequence[]) listaTitulos.toArray(new String[listaTitulos.size()]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog reports the tapped row position, not the option id; the id is
                        // looked up in mnOpcoesID because rows are left out conditionally. For
                        // example, with no media and no similar products, row 3 is id 5.
                        switch ((int) mnOpcoesID.get(which)) {

                            case 0:
                                abrirPopUpInfoAdicional(oProduto.getCodigo());
                                break;
                            case 1:
                                // Products of merchandise type "CB" have no purchase history, so
                                // an alert is shown instead. A null type falls through to the
                                // history popup.
                                if (oProduto.getTipoMercadoria() != null && oProduto.getTipoMercadoria().equals("CB"))
                                    abrirDialogCestaBasica();
                                else
                                    abrirPopUpHistCompra(oProduto.getCodigo());
                                break;
                            case 2:
                                abrirPopUpPrevisaoRecebimento(oProduto);
                                break;
                            case 3: { //Produtos Similares
                                Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaProdutosSimilares.class);
                                intent.putExtra("ProdSelecionado", oProduto);
                                oCurrentActivity.startActivity(intent);
                                // The flag is set only after the similar-products and images
                                // screens, not after the progressive commission screen.
                                App.naoRecarregarDadosAoVoltar = true;
                                break;
                            }
                            case 4: { //Imagens
                                Intent it = new Intent(oCurrentActivity, ActPedidoTabelaImagens.class);
                                it.putExtra("PRODUTO_KEY", oProduto.getCodigo());
                                oCurrentActivity.startActivity(it);
                                App.naoRecarregarDadosAoVoltar = true;
                                break;
                            }
                            case 5:
                                removerItemDoPedido(oProduto);
                                break;
                            case 6: {
                                Produtos produtos = new Produtos();
                                List comissoesProgressivas = produtos.listarComissaoProgressivaProduto(App.getPedido(), oProduto);
                                // An empty commission list shows a centred toast instead of
                                // opening a screen with nothing to list.
                                if (comissoesProgressivas.size() > 0) {
                                    Intent intComissaoProduto = new Intent(oCurrentActivity, ActComissaoProgressivaProduto.class);
                                    intComissaoProduto.putExtra("PEDIDO", App.getPedido());
                                    intComissaoProduto.putExtra("PRODUTO", oProduto);
                                    oCurrentActivity.startActivity(intComissaoProduto);
                                } else {
                                    Toast toast = Toast.makeText(oCurrentActivity.getApplicationContext(),
                                            "Não existe comissão progressiva cadastrada para este produto!",
                                            Toast.LENGTH_LONG);

                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                break;
                            }
                            case 7: {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setTitle("Integração Terceiro");
                                List<String> lista = new ArrayList<>();
                                // Titles are added in listaMenu order so the tapped position
                                // indexes straight back into listaMenu.
                                for (LinkAcessoExterno link : listaMenu)
                                    lista.add(link.getTitulo());
                                builder1.setItems(lista.toArray(new String[lista.size()]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        LinkAcessoExterno link = listaMenu.get(which);
                                        Integracoes.abrirUrl(context, link.getUrl(), parametrosAdicionais);
                                    }
                                });
                                builder1.show();
                                break;
                            }
                            case 8: { //Coletar Estoque
                                // Suggestions for this client and product take priority. When any
                                // exist, the suggestion dialog is offered and stock collection is
                                // skipped.
                                final List sugestoes = new Sugestao().get(String.valueOf(App.getPedido().getCliente().getCodigo()), oProduto);
                                if (sugestoes.size() > 0) {
                                    AlertDialog.Builder builderSugestao = new AlertDialog.Builder(context);
                                    builderSugestao.setMessage(isTabProdutos ? "Deseja abrir Sugestão de Venda?" : "Deseja iniciar a coleta de estoque?")
                                            .setCancelable(false)
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNegativeButton("Não", null)
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DialogSugestaoVenda dialogSugestaoVenda = new DialogSugestaoVenda();
                                                    dialogSugestaoVenda.setAbaMixCliente(!isTabProdutos);
                                                    dialogSugestaoVenda.setDados(sugestoes);
                                                    dialogSugestaoVenda.setCancelable(false);
                                                    // Requires oCurrentActivity to be an ActPedido; any
                                                    // other activity throws ClassCastException here.
                                                    dialogSugestaoVenda.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "Dialog_escolha_certa");
                                                }
                                            }).setTitle("Confirmação");
                                    builderSugestao.create().show();
                                    break;
                                }
                                // Produtos is disposed right after the list is read, before the
                                // confirmation dialog opens.
                                Produtos produtos = new Produtos();
                                AlertDialog.Builder builderColeta = new AlertDialog.Builder(context);
                                final List produtosColeta = produtos.listarProdutosColetaEstoque(oProduto);
                                produtos.Dispose();
                                // With neither suggestions nor collectable products, the option
                                // does nothing and shows no message.
                                if (produtosColeta.size() > 0) {
                                    builderColeta.setMessage("Deseja iniciar a coleta de estoque?")
                                            .setCancelable(false)
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNegativeButton("Não", null)
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DialogColeta dialogColeta = new DialogColeta(null);
                                                    dialogColeta.setDados(produtosColeta);
                                                    dialogColeta.setCancelable(false);
                                                    dialogColeta.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "Dialog_escolha_certa");
                                                }
                                            }).setTitle("Confirmação");
                                    builderColeta.create().show();
                                }
                                break;
                            }
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };
    }

    /**
     * Informs the user that "CB" (cesta básica) products keep no purchase history; it only shows
     * an alert.
     */
    public void abrirDialogCestaBasica() {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle("Alerta");
        builder.setMessage("Não existe histórico de compras para produtos do tipo Cesta Básica.");
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Same menu as ObterLongClickListenerProduto, but shown immediately rather than wrapped in a
     * listener, and without the Coletar Estoque option (id 8).
     */
    public void ObterLongClickAdapterAgrupadoProduto(final Activity context, final Produto oProduto, final boolean isTabProdutos, final Bundle parametrosAdicionais) {
        final norvavan.android.Util.ArrayList mnOpcoesID = new norvavan.android.Util.ArrayList<>(),
                listaTitulos = new norvavan.android.Util.ArrayList<>();
        mnOpcoesID.add(0);
        listaTitulos.add("Dados Adicionais");
        mnOpcoesID.add(1);
        listaTitulos.add("Histórico de Compras");
        mnOpcoesID.add(2);
        listaTitulos.add("Previsões de Recebimento");
        if (isTabProdutos) {
            mnOpcoesID.add(3);
            listaTitulos.add("Produtos Similares");
        }
        if (oProduto.isPossuiMedia()) {
            mnOpcoesID.add(4);
            listaTitulos.add("Imagens");
        }
        if (oProduto.isPreviamenteInseridoPedido()) {
            mnOpcoesID.add(5);
            listaTitulos.add("Excluir Produto");
        }

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_COMISSAO_PROGRESSIVA", Boolean.FALSE)) {
            mnOpcoesID.add(6);
            listaTitulos.add("Comissão Progressiva");
        }
        final List<LinkAcessoExterno> listaMenu = (new LinksAcessosExternos()).listarLinks(LinkAcessoExterno.TipoContexto.NegociacaoPedidoProduto);
        if (isTabProdutos && listaMenu.size() > 0) {
            mnOpcoesID.add(7);
            listaTitulos.add("Integração Terceiro");
            if (parametrosAdicionais.containsKey("codprod"))
                parametrosAdicionais.remove("codprod");
            if (parametrosAdicionais.containsKey("codauxiliar"))
                parametrosAdicionais.remove("codauxiliar");
            parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
            parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Selecione uma opção:");
        builder.setItems((CharSequence[]) listaTitulos.toArray(new String[listaTitulos.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row position is mapped to the option id through the parallel lists, as in the
                // listener version.
                switch ((int) mnOpcoesID.get(which)) {

                    case 0:
                        abrirPopUpInfoAdicional(oProduto.getCodigo());
                        break;
                    case 1:
                        if (oProduto.getTipoMercadoria() != null && oProduto.getTipoMercadoria().equals("CB"))
                            abrirDialogCestaBasica();
                        else
                            abrirPopUpHistCompra(oProduto.getCodigo());
                        break;
                    case 2:
                        abrirPopUpPrevisaoRecebimento(oProduto);
                        break;
                    case 3: //Produtos Similares
                        Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaProdutosSimilares.class);
                        intent.putExtra("ProdSelecionado", oProduto);
                        oCurrentActivity.startActivity(intent);
                        App.naoRecarregarDadosAoVoltar = true;
                        break;
                    case 4: //Imagens
                        Intent it = new Intent(oCurrentActivity, ActPedidoTabelaImagens.class);
                        it.putExtra("PRODUTO_KEY", oProduto.getCodigo());
                        oCurrentActivity.startActivity(it);
                        App.naoRecarregarDadosAoVoltar = true;
                        break;
                    case 5:
                        removerItemDoPedido(oProduto);
                        break;
                    case 6:
                        Produtos produtos = new Produtos();
                        List comissoesProgressivas = produtos.listarComissaoProgressivaProduto(App.getPedido(), oProduto);
                        if (comissoesProgressivas.size() > 0) {
                            Intent intComissaoProduto = new Intent(oCurrentActivity, ActComissaoProgressivaProduto.class);
                            intComissaoProduto.putExtra("PEDIDO", App.getPedido());
                            intComissaoProduto.putExtra("PRODUTO", oProduto);
                            oCurrentActivity.startActivity(intComissaoProduto);
                        } else {
                            Toast toast = Toast.makeText(oCurrentActivity.getApplicationContext(),
                                    "Não existe comissão progressiva cadastrada para este produto!",
                                    Toast.LENGTH_LONG);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;


                    case 7: {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        builder1.setTitle("Integração Terceiro");
                        List<String> lista = new ArrayList<>();
                        for (LinkAcessoExterno link : listaMenu)
                            lista.add(link.getTitulo());
                        builder1.setItems(lista.toArray(new String[lista.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                LinkAcessoExterno link = listaMenu.get(which);
                                Integracoes.abrirUrl(context, link.getUrl(), parametrosAdicionais);
                            }
                        });
                        builder1.show();
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes a product already in the order. For sale type 11, when both exchange operations
     * exist for it, the user first chooses which side to delete.
     */
    public void removerItemDoPedido(final Produto produto) {
        // Stops without any message when the pre-order check refuses the deletion.
        if (!podeExcluirProdutoCasoSejaPrePedido(oCurrentActivity, produto.getCodigo())) return;

        boolean verificarExistenciaAmbasOperacoesTroca = false;
        // Only sale type 11 queries the exchange operations; every other type goes straight to
        // removal.
        if (App.getPedido().getTipoVenda().getCodigo() == 11) {
            Pedidos pedidos = new Pedidos();
            verificarExistenciaAmbasOperacoesTroca = pedidos.verificarExistenciaAmbasOperacoesTroca(produto);
            pedidos.Dispose();
        }
        final ProdutoBase produtoBase = new ProdutoBase(produto);

        if (verificarExistenciaAmbasOperacoesTroca) {
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setMessage("Deseja excluir o produto a recolher ou enviar?");
            builder.setCancelable(true);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            // The exchange operation is set on produtoBase before removerItem: 2 for Recolher, 1
            // for Enviar.
            builder.setNegativeButton("Recolher", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    produtoBase.setTipoOperacaoTroca(2);
                    removerItem(produtoBase);
                }
            });

            builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    produtoBase.setTipoOperacaoTroca(1);
                    removerItem(produtoBase);
                }
            });
            builder.setTitle("Tipo de Venda 11.");
            Dialog alertDialog = builder.create();
            // The dialog can still be cancelled with Back, which deletes nothing; only touching
            // outside it is blocked.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else removerItem(produtoBase);
    }

    /**
     * Removal goes through DialogListPicker, which receives only the product code under
     * "CodigoProduto"; this method deletes nothing itself.
     */
    public final void removerItem(ProdutoBase produto) {
        Pedidos pedidos = new Pedidos();
        DialogListPicker dialogListPicker = new DialogListPicker();
        Bundle bundle = new Bundle();

        bundle.putInt("CodigoProduto", produto.getCodigo());
        dialogListPicker.setArguments(bundle);
        // The activity must be an ActProdutosGrade or an ActPedido; any other activity throws
        // ClassCastException here.
        if (oCurrentActivity instanceof ActProdutosGrade)
            dialogListPicker.show(((ActProdutosGrade) oCurrentActivity).getSupportFragmentManager(), "DialogListPicker");
        else
            dialogListPicker.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "DialogListPicker");
        pedidos.Dispose();
    }

	public final void abrirDialogTributacaoProduto() {
		final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
				.setTitle("Tributação do Produto")
				.setView(R.layout.pedido_tabela_tributacao)
				.create();

		// The dialog must be shown before the lookups below, because the layout passed to setView
		// is only inflated when the dialog is created on show, and findViewById returns null
		// before that.
		alertaBuilder.show();

		TextView txtCodigoST = (TextView) alertaBuilder.findViewById(R.id.txtCodigoST);
		TextView txtAliquotaICMS1 = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaICMS1);
		TextView txtAliquotaICMS2 = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaICMS2);
		TextView txtPercIVA = (TextView) alertaBuilder.findViewById(R.id.txtPercIVA);
		TextView txtAliquotaIPI = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaIPI);
		TextView txtValorPautaIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorPautaIPI);
		TextView txtValorKgIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorKgIPI);
		TextView txtPercPIS = (TextView) alertaBuilder.findViewById(R.id.txtPercPIS);
		TextView txtPercCofins = (TextView) alertaBuilder.findViewById(R.id.txtPercCofins);
		TextView txtPercSuframa = (TextView) alertaBuilder.findViewById(R.id.txtPercSuframa);
		TextView txtPercPISSuframa = (TextView) alertaBuilder.findViewById(R.id.txtPercPISSuframa);
		TextView txtValorPauta = (TextView) alertaBuilder.findViewById(R.id.txtValorPauta);
		TextView txtAliquotaFECP = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaFECP);


		// Tax rates are held as fractions and multiplied by 100 for display, so 0.18 is shown as
		// "18%" in App.numFormatDecimals.
		txtCodigoST.setText(App.numFormat.format(oProduto.getTributacao().getCodST()));

		//Tributações ST
		if (oProduto.getTributacao().getSt() != null) {
			txtAliquotaICMS1.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS1() * 100d) + "%");
			txtAliquotaICMS2.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS2() * 100d) + "%");
			txtPercIVA.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getPercIVA() * 100d) + "%");
			txtValorPauta.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getValorPauta()));
			txtAliquotaFECP.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaFECP() * 100d) + "%");
		} else {
			// Without an ST record the FECP rate is not written, so it keeps whatever text the
			// layout defines.
			txtAliquotaICMS1.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtAliquotaICMS2.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercIVA.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorPauta.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//Tributações IPI
		if (oProduto.getTributacao().getIpi() != null) {
			// Each IPI value is checked on its own because the getters return boxed numbers that
			// may be null, and unboxing a null for the multiplication would throw a
			// NullPointerException.
			if (oProduto.getTributacao().getIpi().getPerc() != null) {
				txtAliquotaIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getPerc() * 100d) + "%");
			} else {
				txtAliquotaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}

			if (oProduto.getTributacao().getIpi().getValorPauta() != null) {
				txtValorPautaIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorPauta()));
			} else {
				txtValorPautaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}

			if (oProduto.getTributacao().getIpi().getValorKg() != null) {
				txtValorKgIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorKg()));
			} else {
				txtValorKgIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}
		} else {
			txtAliquotaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorPautaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorKgIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//PIS / COFINS
		if (oProduto.getTributacao().getPisCofins() != null) {
			txtPercPIS.setText(App.numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoPIS() * 100d) + "%");
			txtPercCofins.setText(App.numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoCofins() * 100d) + "%");
		} else {
			txtPercPIS.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercCofins.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//SUFRAMA
		if (oProduto.getTributacao().getSuframa() != null) {
			txtPercSuframa.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoSuframa() * 100d) + "%");
			txtPercPISSuframa.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoPISSuframa() * 100d) + "%");
		} else {
			txtPercSuframa.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercPISSuframa.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}
	}

	public final void abrirDialogListagemDeLotes() {
		// Lots are loaded for this product and the logged-in user on every call.
		List<Lote> listaLote = new Lotes().carregarLotes(oProduto.getCodigo(), App.getUsuario().getId());

		// An empty list shows an information message instead of the table.
		if (listaLote.size() >= 1) {
			final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
					.setTitle("Listagem de Lotes")
					.setView(R.layout.pedido_tabela_lista_lote)
					.create();

			alertaBuilder.show();

			LinearLayout layoutListarLotes = (LinearLayout) alertaBuilder.findViewById(R.id.layoutListarLotes);
			ListView listViewLotes = (ListView) alertaBuilder.findViewById(R.id.lsvListaLotes);

			LoteAdapter adapterLotes = new LoteAdapter(oCurrentActivity, R.layout.adapter_lote_listagem, listaLote);

			listViewLotes.setAdapter(adapterLotes);

		} else {
			AlertDialog.Builder myBuider = new AlertDialog.Builder(oCurrentActivity);
			myBuider.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
			myBuider.setTitle("Informação");
			myBuider.setMessage("Não existem informações sobre lotes para este produto.");
			myBuider.setNeutralButton("OK", null);
			myBuider.create().show();
		}
	}

	/**
	 * Builds the tax breakdown for oProduto. All values use the product's current price and taxes,
	 * and the package factor is applied only when the sale price is per package.
	 */
	public final void abrirDialogDetalhesImpostos() {
		final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
				.setTitle("Detalhes de Impostos do Produto")
				.setView(R.layout.pedido_tabela_detalhe_impostos)
				.create();
		// Shown first so the views from the layout can be found below.
		alertaBuilder.show();

		boolean exibirPercentualST = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_DETALHE_PERCENTUAL_ST", false);

		TextView txtDescProd = (TextView) alertaBuilder.findViewById(R.id.txtDescricaoFilial);
		TextView txtPrecoSemST = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemST);
		TextView txtPrecoComST = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComST);
		TextView txtValorST = (TextView) alertaBuilder.findViewById(R.id.txtValorST);
		LinearLayout layoutPercentualSt = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPercentualSt);
		TextView txtPercentualSt = (TextView) alertaBuilder.findViewById(R.id.txtPercentualSt);

		TextView txtPrecoSemIPI = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemIPI);
		TextView txtPrecoComIPI = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComIPI);
		TextView txtValorIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorIPI);

		TextView txtIVA = (TextView) alertaBuilder.findViewById(R.id.txtPercIVA);
		TextView txtAliqIcms1 = (TextView) alertaBuilder.findViewById(R.id.txtAliqIcms1);
		TextView txtAliqIcms2 = (TextView) alertaBuilder.findViewById(R.id.txtAliqIcms2);

		TextView txtDescAcresc = (TextView) alertaBuilder.findViewById(R.id.txtDescAcresc);
		TextView txtValorRepasse = (TextView) alertaBuilder.findViewById(R.id.txtValorRepasse);
		TextView txtTotalImpostos = (TextView) alertaBuilder.findViewById(R.id.txtTotalImpostos);
		TextView txtPrecoConsumidor = (TextView) alertaBuilder.findViewById(R.id.txtPrecoConsumidor);

		LinearLayout layoutListarLotes = (LinearLayout) alertaBuilder.findViewById(R.id.layoutListarLotes);
		LinearLayout llLayoutTributacaoProd = (LinearLayout) alertaBuilder.findViewById(R.id.llLayoutTributacaoProd);

		LinearLayout layoutPartilha = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha);
		LinearLayout layoutPartilha1 = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha1);
		LinearLayout layoutPartilha2 = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha2);

		TextView txtValorIcmsPartilha = (TextView) alertaBuilder.findViewById(R.id.txtValorIcmsPartilha);
		TextView txtPrecoSemImpostosPartilha = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemImpostosPartilha);
		TextView txtPrecoComPartilha = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComPartilha);

		View layoutRepasse = (View) alertaBuilder.findViewById(R.id.layoutRepasse);

		TextView txtValorFecp = (TextView) alertaBuilder.findViewById(R.id.txtValorFecp);

		// Repasse is hidden only when it is exactly 0.0; any other value, including a negative
		// one, stays visible.
		if (oProduto.getValorRepasse() == 0.0) {
			layoutRepasse.setVisibility(View.GONE);
		}

		// ********************** Início do Cálculo da Partilha dos impostos **********************
		// Início do Cálculo do valor do Totais do detalhe de impostos;
		double valorST = 0.0;
		// ST is rounded per unit and then scaled back to the package, so the total matches
		// unit-by-unit rounding. For example, ST 10.00 with factor 3 gives 3.3333 per unit; with
		// two decimals and rounding to nearest that is 3.33, and 3.33 × 3 = 9.99.
		if (oProduto.isPrecoVendaComEmbalagem())
			valorST = Produtos.CalculoArredondamento((oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator()), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), App.getPedido().getConfiguracoes().getTipoCalculoST()) * oProduto.getEmbalagemSelecionada().getFator();
		else
			valorST = oProduto.getImpostos().getValorST();

		// The total adds ST, IPI, FECP and repasse. The ICMS partilha is added below only when it
		// exists and is not negative.
		double valorTotalImpostos = valorST + oProduto.getImpostos().getValorIPI() + oProduto.getImpostos().getValorFecp() + oProduto.getValorRepasse();

		// With no partilha, or a negative one, both partilha prices show the sale price and the
		// partilha value is shown as zero.
		if ((oProduto.getImpostos().getPartilhaIcms() == null) || (oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha() < 0.0))
		{
			txtPrecoSemImpostosPartilha.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtPrecoComPartilha.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtValorIcmsPartilha.setText(App.currencyFormat.format(0.0));
		}
		else
		{
			txtPrecoSemImpostosPartilha.setText(App.currencyFormat.format(oProduto.getPrecoSemImpostos()));
			txtPrecoComPartilha.setText(App.currencyFormat.format(oProduto.getPrecoSemImpostos() + oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha()));
			txtValorIcmsPartilha.setText(App.currencyFormat.format(oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha()));

			valorTotalImpostos += oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha();
		}

		txtDescProd.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));

		double valorSTArredondado;
		double valorIPIEmbalagem;
		if (oProduto.isPrecoVendaComEmbalagem()) {
			// Pego o Produto solicitado pelo usuário, divido o ST pelo fator e multiplico novamente pelo fator após fazer o arredondamento.
			valorSTArredondado = Produtos.CalculoArredondamento(
					oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator(),
					App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(),
					App.getPedido().getConfiguracoes().getTipoCalculoST()) * oProduto.getEmbalagemSelecionada().getFator();
			valorIPIEmbalagem = oProduto.getImpostos().getValorIPI() * oProduto.getEmbalagemSelecionada().getFator();
		} else {
			// Without a package, FECP is added into the ST figure used for the prices below; with
			// a package it is not, and IPI is multiplied by the factor instead.
			valorSTArredondado = oProduto.getImpostos().getValorST() + oProduto.getImpostos().getValorFecp();
			valorIPIEmbalagem = oProduto.getImpostos().getValorIPI();
		}

		if (oProduto.isPrecoVendaSemST()) // O preço que o cliente coloca é o preço sem ST. Portanto o calculo é: O preco do Cliente mais o ST.
		{
			txtPrecoSemST.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtPrecoComST.setText(App.currencyFormat.format(oProduto.getPrecoVenda() + valorSTArredondado));
			txtPrecoConsumidor.setText(App.currencyFormat.format(oProduto.getPrecoVenda() + valorSTArredondado));
		} else // O preço que o cliente coloca é com ST. Portanto o calculo é: O preco do Cliente menos o ST.
		{
			txtPrecoSemST.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - valorSTArredondado));
			txtPrecoComST.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			// When the price already includes ST, the consumer price also subtracts IPI; in the
			// branch above it does not.
			txtPrecoConsumidor.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - valorSTArredondado - valorIPIEmbalagem));
		}

		// The ST field shows ST alone, without FECP, in both branches; only the package case gets
		// per-unit rounding.
		if (oProduto.isPrecoVendaComEmbalagem()) {
			// Pego o Produto solicitado pelo usuário, divido o ST pelo fator e multiplico novamente pelo fator após fazer o arredondamento.
			double valorSTArredondadoUnitario = Produtos.CalculoArredondamento((oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator()), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), App.getPedido().getConfiguracoes().getTipoCalculoST());
			txtValorST.setText(App.currencyFormat.format(valorSTArredondadoUnitario * oProduto.getEmbalagemSelecionada().getFator()));
		} else {
			txtValorST.setText(App.currencyFormat.format(oProduto.getImpostos().getValorST()));
		}

		txtValorFecp.setText(App.currencyFormat.format(oProduto.getImpostos().getValorFecp()));

		//Exibir Percentual do ST na tela de detalhe de impostos
		if (exibirPercentualST) {
			layoutPercentualSt.setVisibility(View.VISIBLE);
			txtPercentualSt.setText(App.numFormatDecimals.format(calcularPercentualST(oProduto)) + "%");
		} else {
			layoutPercentualSt.setVisibility(View.GONE);
		}



		// These IPI prices use the raw IPI value and are not scaled by the package factor.
		txtPrecoSemIPI.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - oProduto.getImpostos().getValorIPI()));
		txtPrecoComIPI.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
		txtValorIPI.setText(App.currencyFormat.format(oProduto.getImpostos().getValorIPI()));
		txtDescAcresc.setText(App.currencyFormat.format(oProduto.getImpostos().getValorDescAcrescPlanoPagamento()));
		txtValorRepasse.setText(App.currencyFormat.format(oProduto.getValorRepasse()));

		txtTotalImpostos.setText(App.currencyFormat.format(valorTotalImpostos));

		// Final do Cálculo da Partilha dos impostos **********************

		llLayoutTributacaoProd.setVisibility(View.VISIBLE);
		//Tributações ST
		if (oProduto.getTributacao().getSt() != null) {
			// Same fraction-to-percent display as in the tributação dialog.
			txtIVA.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getPercIVA() * 100d) + "%");
			txtAliqIcms1.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS1() * 100d) + "%");
			txtAliqIcms2.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS2() * 100d) + "%");
		} else {
			txtIVA.setText("Não Cadastrado");
			txtAliqIcms1.setText("Não Cadastrado");
			txtAliqIcms2.setText("Não Cadastrado");
		}
	}

	/**
	 * Calcula o percentual de ST do valor de ST informado
	 */
	public final double calcularPercentualST(Produto produto) {
		// Double division by zero does not throw; it yields Infinity or NaN. So the catch only
		// covers failures such as a missing Impostos object, and a zero base still reaches the
		// screen as Infinity or NaN.
		try {
			double precoBase;
			double percentualCalculado;

			// The base is the price without IPI and without ST. For example, price 110, IPI 0 and
			// ST 10 with ST included gives a base of 100, so 10 × 100 / 100 = 10%. The same ST on
			// a price of 100 entered without ST also gives 10%.
			if (produto.isPrecoVendaSemST()) {
				precoBase = produto.getPrecoVenda() - produto.getImpostos().getValorIPI();
				percentualCalculado = (produto.getImpostos().getValorST() * 100) / precoBase;
			} else {
				precoBase = produto.getPrecoVenda() - produto.getImpostos().getValorIPI() - produto.getImpostos().getValorST();
				percentualCalculado = (produto.getImpostos().getValorST() * 100) / precoBase;
			}

			return percentualCalculado;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Lists per-branch stock from oProduto.getListEstoqueFilial() in a dialog titled with the
	 * product.
	 */
	public final void AbrirPopUpEstoqueFiliais(){
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity,R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("Detalhe do Estoque do Produto");
		builder.setView(R.layout.pedido_tabela_estoque_filial);

		final AlertDialog alerta = builder.create();

		alerta.show();



		TextView txtDescAcresc = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		txtDescAcresc.setText(oProduto.getDescricao());

		AdapterEstoqueFiliais adapterEstoqueFiliais = new AdapterEstoqueFiliais(oCurrentActivity,oCurrentActivity,R.layout.pedido_tabela_estoque_filial,oProduto.getListEstoqueFilial());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		if(txtTituloProduto != null)
		{
			txtTituloProduto.setText(String.format("%s - %s",oProduto.getCodigo(),oProduto.getDescricao()));
		}

		ListView lsvFilial = (ListView) alerta.findViewById(R.id.LsvFiliais);
		lsvFilial.setAdapter(adapterEstoqueFiliais);
	}

	/**
	 * Same pattern as the stock dialog, listing WMS validity entries for the product.
	 */
	public final void AbrirPopUpValidadeProdutosWMS() {
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("Validade Produtos WMS");
		builder.setView(R.layout.pedido_tabela_validade_produto_wms);

		final AlertDialog alerta = builder.create();

		alerta.show();


		TextView txtDescAcresc = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		txtDescAcresc.setText(oProduto.getDescricao());

		AdapterValidadeProdutosWMS adapterListaValidadeProdutosWMS = new AdapterValidadeProdutosWMS(oCurrentActivity, oCurrentActivity,
				R.layout.pedido_tabela_validade_produto_wms, oProduto.getListValidadeProdutosWMS());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		if (txtTituloProduto != null) {
			txtTituloProduto.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));
		}

		ListView lsvFilial = (ListView) alerta.findViewById(R.id.LsvFiliais);
		lsvFilial.setAdapter(adapterListaValidadeProdutosWMS);
	}

	/**
	 * Shows the product's points campaigns. The leading spaces in the title are the only centering
	 * applied.
	 */
	public final void AbrirPopUpCampanhaPontos(){
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity,R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("                 PONTUAÇÃO DE PRODUTOS");
		builder.setView(R.layout.pedido_tabela_campanha_pontos);
		//cria o AlertDialog


		final AlertDialog oDialog = builder.create();

		// Shown before the lookups so the inflated views exist.
		oDialog.show();

		TextView txtDescricaoFilial = (TextView)oDialog.findViewById(R.id.txtDescricaoFilial);
		txtDescricaoFilial.setText(oProduto.getDescricao());
		AdapterCampanhasPontos AdapterCampanhasPontos = new AdapterCampanhasPontos(oCurrentActivity,oCurrentActivity,R.layout.pedido_tabela_campanha_pontos,oProduto.getListcampanhasponto());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView)oDialog.findViewById(R.id.txtDescricaoFilial);
		if(txtTituloProduto != null)
		{
			txtTituloProduto.setText(String.format("%s - %s",oProduto.getCodigo(),oProduto.getDescricao()));
		}

		ListView lsvListaCampanhaPontos = (ListView) oDialog.findViewById(R.id.LsvListaCampanhaProdutos);
		lsvListaCampanhaPontos.setAdapter(AdapterCampanhasPontos);

		Button btnOk = (Button)oDialog.findViewById(R.id.btnOk);
		// The layout has its own OK button. oDialog is final so this listener can close it.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oDialog.dismiss();
			}
		});
	}

	/**
	 * Lists the basket items of the product by their toString text.
	 */
	public final void AbrirProdutosDaCesta() {

		List<ProdutoCesta> produtoCestaList = new ProdutoCestaBll().listarProdutos(oProduto.getCodigo());

		CharSequence[] itens = new CharSequence[produtoCestaList.size()];

		for (int i = 0; i < produtoCestaList.size(); i++) {
			itens[i] = produtoCestaList.get(i).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
		builder.setTitle(oCurrentActivity.getString(R.string.text_produtos_cesta_basica));
		// An empty basket shows a message instead of an empty list.
		if (itens.length > 0) {
			// No listener is given, so tapping an item only closes the dialog.
			builder.setItems(itens, null);
		} else {
			builder.setMessage(oCurrentActivity.getString(R.string.text_nenhum_produto_encontrado_na_cesta_basica));
		}
		builder.show();
	}

    /**
     * Abre um dialogo com a tabela de comissão do
     * produto
     */
    public final void abrirDialogComissaoProduto() {

        // The dialog is not cancelable, so it closes only through the Cancel button or by choosing
        // a band.
        AlertDialog dlgFaixaComissao = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
                .setTitle("Tabela de Comissões")
                .setCancelable(false)
                .setView(R.layout.dialog_pedido_comissao)
                .create();

        // The dialog is shown before its views are looked up because a layout given by resource id
        // to setView is only inflated on show(); looked up earlier, findViewById would return
        // null.
        dlgFaixaComissao.show();


        pvendaAux = oProduto.getPrecoVenda();
        pDescontoAux = oProduto.getPercDesconto();

        txtPedidoProdutoComissao = (TextView) dlgFaixaComissao.findViewById(R.id.edtPedidoProdutoComissao);
        btnCancelar = (Button) dlgFaixaComissao.findViewById(R.id.btnCancelar);

        txtPedidoProdutoComissao.setText(String.valueOf(oProduto.getCodigo()));
        List<ComissaoProgressivaProduto> faixaComissao = calcularPrecoVendaComFaixaComissao(oProduto, oProduto.getComissoes().getFaixaComissoesPlanoPagamento());

        // The commission routine code chooses which band list is shown. Any other code keeps the
        // payment-plan list computed above.
        if (oProduto.getOrigemComissao().getCodRotinaComis().equals("583")) {
            faixaComissao = oProduto.getComissoes().getFaixaComissoesPlanoPagamento();
        } else if (oProduto.getOrigemComissao().getCodRotinaComis().equals("363"))
            faixaComissao = oProduto.getComissoes().getFaixacomissoesRegiao();
        else if (oProduto.getOrigemComissao().getCodRotinaComis().equals("517"))
            faixaComissao = oProduto.getComissoes().getFaixaComissaoRCA();

        List<ComissaoProgressivaProduto> faixas = filtrarComissaoPrecoMinimoProduto(calcularPrecoVendaComFaixaComissao(oProduto, faixaComissao));

        AdapterComissaoProduto adapter = new AdapterComissaoProduto(App.getAppContext(), faixas, vNumCasasDecimaisVenda);

        // Exibe a lista
        ListView clientes = (ListView) dlgFaixaComissao.findViewById(R.id.listPedidoComissaoProduto);
        clientes.setAdapter(adapter);

        // Configura o clique de um item
        clientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ComissaoProgressivaProduto faixaSelecionada = (ComissaoProgressivaProduto) parent.getAdapter().getItem(position);

                // Choosing a band applies its end discount as the informed discount and
                // recalculates in mode 1, the same mode used when the discount field is edited.
                oProduto.setPercDescontoInformado(faixaSelecionada.getPerdescfim());
                recalcularPrecoProduto(1, false);

                editTextDesconto.setText(String.valueOf(faixaSelecionada.getPerdescfim()));
                dlgFaixaComissao.dismiss();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgFaixaComissao.dismiss();
            }
        });
    }

    /**
     * Returns a new list holding only the bands whose discounted price is not below the product's
     * minimum price. An empty input gives an empty list.
     */
    public final List<ComissaoProgressivaProduto> filtrarComissaoPrecoMinimoProduto(List<ComissaoProgressivaProduto> faixas) {

        List<ComissaoProgressivaProduto> faixasAux = new ArrayList<>();

        // The minimum price is computed only when it is null or zero, and it is stored on
        // oProduto, so later calls reuse it.
        if (oProduto.getPrecoMinimo() == null || oProduto.getPrecoMinimo() == 0.0) {
            Produtos produtos = new Produtos();
            Double precoMinimo = produtos.CalcularPrecoMinimo(App.getPedido(), oProduto);
            oProduto.setPrecoMinimo(precoMinimo);
        }

        BigDecimal precoMinimoProduto = new BigDecimal(oProduto.getPrecoMinimo()).setScale(vNumCasasDecimaisVenda, RoundingMode.HALF_EVEN);
        double calcularPrecoMinimo = 0d;
        BigDecimal calcularPrecoMinimoBd = null;
        for (ComissaoProgressivaProduto faixa : faixas) {

            // Price after the band's end discount, for example a table price of 10.00 at 15% gives
            // 8.50. Both sides are rounded half-even to vNumCasasDecimaisVenda before comparing,
            // so a band whose price only reaches the minimum by rounding is kept.
            calcularPrecoMinimo = faixa.getPrecoTabela() * (1 - (faixa.getPerdescfim() / 100));
            calcularPrecoMinimoBd = new BigDecimal(calcularPrecoMinimo).setScale(vNumCasasDecimaisVenda, RoundingMode.HALF_EVEN);

            if (calcularPrecoMinimoBd.compareTo(precoMinimoProduto) >= 0)
                faixasAux.add(faixa);
        }

        return faixasAux;
    }

    public final List<ComissaoProgressivaProduto> calcularPrecoVendaComFaixaComissao(Produto produto, List<ComissaoProgressivaProduto> faixas) {
        List<ComissaoProgressivaProduto> faixasAux = new ArrayList<>();
        // Every band is simulated on pAux rather than on produto. The caller's product keeps its
        // price and discount, and those are only changed when the user picks a band.
        Produto pAux = Produto.Copy(produto);
        // Holds the starting price, so each band's price difference is measured from the price
        // before any band was applied, not from the previous band. It shadows the field of the
        // same name.
        double pvendaAux = pAux.getPrecoVenda();
        for (ComissaoProgressivaProduto faixa : faixas) {
            try {
                pAux.setPercDescontoInformado(faixa.getPerdescfim());
                Produtos.RecalcularPrecoProduto(App.getPedido(), new Holder<>(pAux), pAux.getQuantidade(),
                        faixa.getPerdescfim(), pAux.getPrecoTabela(), pAux.getPrecoVenda(), vNumCasasDecimaisVenda,
                        new Holder<>(faixa.getPerdescfim()), new Holder<>(pAux.getQuantidade()), Produtos.TipoRecalculoPreco.PercDesconto,
                        false, pAux.isItemBonificado(), Boolean.FALSE);

                // The band objects of the input list are updated in place, so the returned list
                // holds those same objects.
                faixa.setDiferencaPreco(pAux.getPrecoVenda() - pvendaAux);
                faixa.setPrecoTabela(pAux.getPrecoTabela());
                faixasAux.add(faixa);
            } catch (BLLGeneralException e) {
                e.printStackTrace();
            }
        }

        return faixasAux;
    }



    public final void abrirDialogCotacoesFornecedores() {

        // Buscar dados de cotação do item do pedido
        Cotacoes cotacoes = new Cotacoes();
        Cotacao.CotacaoItem oDadosCotacao = cotacoes.ObterCotacaoItem(App.getPedido(), oProduto);
        // Dispose is called right after the read, and each button handler opens its own Cotacoes
        // instance.
        cotacoes.Dispose();

        AlertDialog dlgCotacaoConcorrentes = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
                .setTitle("Cotação com Concorrentes")
                .setCancelable(false)
                .setView(R.layout.dialog_pedido_tabela_cotacao)
                .create();

        dlgCotacaoConcorrentes.show();

        AdapterCotacaoConcorrente adapterCotacaoConcorrente = new AdapterCotacaoConcorrente(
                oCurrentActivity, oCurrentActivity, oProduto, oDecimalFormat, dlgCotacaoConcorrentes,
                R.layout.dialog_pedido_tabela_cotacao, oDadosCotacao, oDadosCotacao.getDados());

        ListView listView = (ListView) dlgCotacaoConcorrentes.findViewById(R.id.lvCotacoes);
        listView.setAdapter(adapterCotacaoConcorrente);

        // Configurar título
        TextView tvTitulo = (TextView) dlgCotacaoConcorrentes.findViewById(R.id.tvTitulo);
        // %,d groups the code's digits with the default locale's separator, for example 12345 as
        // "12,345" in an English locale.
        tvTitulo.setText(String.format("%,d - %s, %s", oProduto.getCodigo(), oProduto.getDescricao(), oProduto.getEmbalagemSelecionada().getEmbalagem()));

        Button btCalcularMelhorPreco = (Button) dlgCotacaoConcorrentes.findViewById(R.id.btCalcularMelhorPreco);
        Button btCancelar = (Button) dlgCotacaoConcorrentes.findViewById(R.id.btnCancelar);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderCotacao = new AlertDialog.Builder(oCurrentActivity);
                builderCotacao.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builderCotacao.setTitle("Confirmação");
                builderCotacao.setMessage("Deseja cancelar a cotação desse item?");

                builderCotacao.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling removes the quote from the order when it has no items, so an
                        // empty quote is not left on the order.
                        if (App.getPedido().getCotacao().getItens().size() == 0) {
                            App.getPedido().setCotacao(null);
                        }

                        dlgCotacaoConcorrentes.dismiss();

                    }
                });
                builderCotacao.setNegativeButton("Não", null);
                builderCotacao.create().show();
            }
        });


        btCalcularMelhorPreco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cotacoes cotacoes = new Cotacoes();
                // Saving happens only through this button. Cancel discards the item's quote.
                cotacoes.SalvarCotacaoItem(App.getPedido(), oDadosCotacao);
                cotacoes.Dispose();

                dlgCotacaoConcorrentes.dismiss();
            }
        });

        // Runs after both buttons are wired and the list is bound to the open dialog.
        adapterCotacaoConcorrente.cotacaoCalcularMelhorPreco(dlgCotacaoConcorrentes, oDadosCotacao);
    }

    public final void abrirPopUpDetalharEstoqueTodasFiliais() {
        // The product is placed on App before the total-stock screen is started.
        App.setProduto(oProduto);

        // Sales are blocked on pending stock if either the branch setting or the order's
        // configuration asks for it.
        boolean apiWinSel = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", Boolean.FALSE);
        if (apiWinSel || App.getPedido().getConfiguracoes().isBloqueiaVendaEstoquePendente()) {
            apiWinSel = true;
        }

        Produtos produtos = new Produtos();

        // If there is no stock data, an information dialog is shown instead of opening the screen.
        if (!produtos.CarregarEstoqueTotal(oProduto, apiWinSel).isEmpty()) {
            Intent i = new Intent(oCurrentActivity, ActProdutoEstoqueTotal.class);
            oCurrentActivity.startActivity(i);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
            builder.setTitle("Informação");
            builder.setMessage("Nenhuma Informação de estoque disponível para este produto.");

            builder.setNeutralButton("OK", null);
            // Exibir mensagem e botão
            builder.create().show();
        }
    }

    /**
     * Formata o valor da quantidade 0000.0000, sem notação científica.
     *
     * @param quantidade quantidade a formatar
     * @return a quantidade formatada
     */
    public final String formataQuantidade(double quantidade) {
        // The decimal separator is forced to '.' whatever the locale, so the text can be read back
        // with Double.valueOf in onFocusChange.
        DecimalFormatSymbols simbolo = new DecimalFormatSymbols(Locale.getDefault());
        // Definindo o ponto como separador decimal
        simbolo.setDecimalSeparator('.');
        // At least two and at most twelve decimals, with no exponent: 3 gives "3.00" and 1.23456
        // gives "1.23456".
        DecimalFormat formatoDecimal = new DecimalFormat("#0.00##########", simbolo);
        String q = Double.toString(quantidade);
        if (exibirQuantidadeFormatoInteiro) {
            q = UtilFuncoes.formataQuantidadeParaInteiro(q);
            // In integer display mode the decimals become optional, so 3 gives "3".
            formatoDecimal.applyPattern("##.############");
        }

        return formatoDecimal.format(Double.parseDouble(q));
    }

    /**
     * Formata o valor da quantidade 0000.0000, sem notação científica.
     *
     * @param quantidade - string contendo a quantidade; nula vale zero
     * @return a quantidade formatada
     */
    public final String formataQuantidade(String quantidade) {
        // A null quantity is formatted as zero, giving "0.00".
        if (quantidade == null)
            quantidade = "0";

        return formataQuantidade(Double.parseDouble(quantidade));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.tabela_detalhe_etQuantidade:
                matcher = pattern.matcher(editTextQuantidade.getText());
                if (!matcher.find())
                    editTextQuantidade.setText(formataQuantidade("0.0"));

                if ((editTextQuantidade.getText() == null) || (ValidadorDeCampo.isEmpty(editTextQuantidade.getText().toString())))
                    editTextQuantidade.setText(formataQuantidade("0.0"));

                // Without a product, only selection happens and nothing is recalculated.
                if (oProduto == null)
                    editTextQuantidade.selectAll();
                else {
                    if (editTextQuantidade.isFocused()) {
                        valorAnteriorEdtQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
                        editTextQuantidade.selectAll();
                    } else {
                        // The discount field is reapplied as the informed discount before the mode
                        // 0 recalculation, so a quantity change keeps the discount the user typed.
                        if (valorAnteriorEdtQuantidade != Double.valueOf(editTextQuantidade.getText().toString())) {

                            valorAnteriorEdtQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
                            valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());

                            oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);

                            // With habilitarQtTemporeal set, losing focus stores the new quantity
                            // but does not recalculate.
                            if (!habilitarQtTemporeal)
                                recalcularPrecoProduto(0, false);
                        }

                    }
                }
                break;
            case R.id.tabela_detalhe_etDesconto:
                // Verifica se é válido
                matcher = pattern.matcher(editTextDesconto.getText());
                if (!matcher.find())
                    editTextDesconto.setText("0.0");

                if (
                        (null == editTextDesconto.getText() || ValidadorDeCampo.isEmpty(editTextDesconto.getText().toString()))
                                || editTextDesconto.getText().toString().equals("-")
                                || editTextDesconto.getText().toString().equals(".")
                )
                    editTextDesconto.setText("0.0");


                if (editTextDesconto.isFocused()) {
                    valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());
                    editTextDesconto.selectAll();
                } else {
                    // For an SQP campaign the typed discount may equal the selected rule's
                    // discount but not exceed it. A larger value restores the previous text and
                    // shows an alert without recalculating.
                    if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha().equals("SQP")) {
                        double valorRegraSelecionada = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getDescontoRegraCampanhaSqpSelecionada();
                        double valorInformado = UtilFuncoes.toDouble(editTextDesconto.getText().toString());

                        if (valorRegraSelecionada >= valorInformado && valorInformado != valorAnteriorEdtDesconto) {
                            valorAnteriorEdtDesconto = valorInformado;

                            oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);

                            recalcularPrecoProduto(1, false);

                        } else if (valorRegraSelecionada < valorInformado) {
                            editTextDesconto.setText(String.valueOf(valorAnteriorEdtDesconto));

                            new AlertDialog.Builder(oCurrentActivity)
                                    .setTitle("Desconto excedido")
                                    .setMessage(String.format("Desconto não pode ser superior a %.2f%%", valorRegraSelecionada))
                                    .show();
                        }
                    } else {
                        boolean fDescontoRateio = valorAnteriorEdtDesconto != Double.valueOf(editTextDesconto.getText().toString());

                        if (valorAnteriorEdtDesconto != Double.valueOf(editTextDesconto.getText().toString())) {
                            double percDesc = 0;

                            percDesc = norvavan.android.Data.Utilities.Math.round((oProduto.getPercDescontoCalculado() * 100), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                            double NewpercDesc = norvavan.android.Data.Utilities.Math.round((Double.valueOf(editTextDesconto.getText().toString()) / 100), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

                            if (percDesc != NewpercDesc || fDescontoRateio) {
                                valorAnteriorEdtDesconto = Double.valueOf(editTextDesconto.getText().toString());
                                oProduto.setPercDescontoInformado(valorAnteriorEdtDesconto);
                                recalcularPrecoProduto(1, false);
                            }
                        }
                    }
                }
                break;
            case R.id.tabela_detalhe_etValor:
                matcher = pattern.matcher(editTextValor.getText());
                if (!matcher.find())
                    editTextValor.setText("");

                if ((editTextValor.getText() == null) || (ValidadorDeCampo.isEmpty(editTextValor.getText().toString())))
                    editTextValor.setText("0.0");

                if (editTextValor.isFocused()) {
                    valorAnteriorEdtValor = Double.valueOf(editTextValor.getText().toString());
                    editTextValor.selectAll();
                } else {
                    if (valorAnteriorEdtValor != Double.valueOf(editTextValor.getText().toString())) {

                        valorAnteriorEdtValor = Double.valueOf(editTextValor.getText().toString());
                        // A typed price clears the informed discount, so the recalculation (mode 2
                        // here, mode 3 for the unit-or-total field) starts from the price.
                        oProduto.setPercDescontoInformado(null);
                        recalcularPrecoProduto(2, false);
                    }
                }
                break;
            case R.id.tabela_detalhe_etValorUnidadeOuTotal:
                matcher = pattern.matcher(editTextValorUnidadeOuTotal.getText());
                if (!matcher.find())
                    editTextValorUnidadeOuTotal.setText("");

                if ((editTextValorUnidadeOuTotal.getText() == null) || (ValidadorDeCampo.isEmpty(editTextValorUnidadeOuTotal.getText().toString())))
                    editTextValorUnidadeOuTotal.setText("0.0");
                if (editTextValorUnidadeOuTotal.isFocused()) {
                    valorAnteriorEdtValorUnidadeOuTotal = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());
                    editTextValorUnidadeOuTotal.selectAll();
                } else {
                    if (valorAnteriorEdtValorUnidadeOuTotal != Double.valueOf(editTextValorUnidadeOuTotal.getText().toString())) {
                        valorAnteriorEdtValorUnidadeOuTotal = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());
                        oProduto.setPercDescontoInformado(null);
                        recalcularPrecoProduto(3, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnExibirCalculadora:

                abrirCalculadora();
                break;

            case R.id.pedido_tabela_detalhe_btn_filial_retira:
                // With sale type 11, the pickup branch can only be changed when
                // PERMITE_RETIRA_DIFERENTE_TV11 is enabled; its default is false.
                if (App.getPedido().getTipoVenda().getCodigo() == 11 && !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_RETIRA_DIFERENTE_TV11", false)) {
                    Toast.makeText(App.getAppContext(), "Não é permitido alterar a filial retira!", Toast.LENGTH_LONG).show();
                } else {
                    DialogFilialRetira dialogFilialRetira = new DialogFilialRetira();
                    Bundle data = new Bundle();
                    // The dialog gets the current product through its arguments under the key
                    // "PRODUTO".
                    data.putSerializable("PRODUTO", this.oProduto);
                    dialogFilialRetira.setArguments(data);
                    dialogFilialRetira.show(((MasterActivity) oCurrentActivity).getSupportFragmentManager(), "TAG_DIALOG_FILIAL_RETIRA");
                    // This object is registered as the dismiss callback, so it is told when the
                    // pickup branch dialog closes.
                    dialogFilialRetira.setOnDismissCallBack(this);
                }

                break;

            case R.id.pedido_tabela_Informacao_Extra_dialog:

                AlertDialog.Builder builder = new AlertDialog.Builder(this.oCurrentActivity);

                builder.setTitle("Selecione a ação a ser tomada:");

                final norvavan.android.Util.ArrayList<Integer> mnOpcoesID = new norvavan.android.Util.ArrayList<Integer>();
                norvavan.android.Util.ArrayList<String> mnOpcoes = new norvavan.android.Util.ArrayList<String>();

                // "Informações Adicionais" is offered only when there is no inline extra-info
                // layout to show the data.
                if (this.linearLayoutInfoExtra == null) {
                    mnOpcoesID.add(1);
                    mnOpcoes.add("Informações Adicionais");
                }

                mnOpcoesID.add(2);
                mnOpcoes.add("Políticas Comerciais");

                mnOpcoesID.add(3);
                mnOpcoes.add("Cotação com Concorrentes");

                mnOpcoesID.add(4);
                mnOpcoes.add("Tributação do Produto");

                mnOpcoesID.add(5);
                mnOpcoes.add("Detalhar Impostos");

                // Each of these options appears only when its setting equals "S".
                // EXIBE_ESTOQUE_FILIAL and EXIBE_VALIDADE_PRODUTO_WMS default to "S", while the
                // others default to "N".
                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_INFO_LOTES", "N").equals("S")) {
                    mnOpcoesID.add(6);
                    mnOpcoes.add("Listar Lotes");
                }

                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ENVIA_ESTOQUE_TODAS_FILIAIS", "N").equals("S")) {
                    mnOpcoesID.add(7);
                    mnOpcoes.add("Detalhar Estoque");
                }

                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBE_ESTOQUE_FILIAL", "S").equals("S")) {
                    mnOpcoesID.add(8);
                    mnOpcoes.add("Estoque de Filiais");
                }

                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBE_VALIDADE_PRODUTO_WMS", "S").equals("S")) {
                    mnOpcoesID.add(9);
                    mnOpcoes.add("Validade Produtos WMS");
                }

                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBIR_PONTOS_PROD_LISTAGEM", "N").equals("S")) {
                    mnOpcoesID.add(16);
                    mnOpcoes.add("Campanha por Pontuação");
                }


                // The basic-basket option is shown only for products whose goods type is "CB".
                if (oProduto.getTipoMercadoria().equals("CB")) {
                    mnOpcoesID.add(17);
                    mnOpcoes.add("Produtos da Cesta Básica");
                }

                builder.setItems(mnOpcoes.toArray(new String[mnOpcoes.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index is looked up in mnOpcoesID, so both lists must
                        // always be appended together and in the same order; adding a label
                        // without its ID shifts every later option to the wrong action.
                        int opcao = mnOpcoesID.get(which);

                        switch (opcao) {
                            case 1:
                                abrirDialogInformacaoExtra();
                                break;
                            case 2:
                                abrirPopUpPolComerciaisVigentes();
                                break;
                            case 3:
                                abrirDialogCotacoesFornecedores();
                                break;
                            case 4:
                                abrirDialogTributacaoProduto();
                                break;
                            case 5:
                                abrirDialogDetalhesImpostos();
                                break;
                            case 6:
                                abrirDialogListagemDeLotes();
                                break;
                            case 7:
                                abrirPopUpDetalharEstoqueTodasFiliais();
                                break;
                            case 8:
                                AbrirPopUpEstoqueFiliais();
                                break;
                            case 9:
                                AbrirPopUpValidadeProdutosWMS();
                                break;
                            case 16:
                                AbrirPopUpCampanhaPontos();
                                break;
                            case 17:
                                AbrirProdutosDaCesta();
                                break;
                        }

                    }
                });

                AlertDialog alert = builder.create();
                // Sets a dark gray divider 2 pixels high between the menu options.
                alert.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(oCurrentActivity, R.color.dark_gray)));
                alert.getListView().setDividerHeight(2);

                alert.show();

                break;

            case R.id.pedido_tabela_detalhe_btnAdicionarProduto:


                // Returns before the progress dialog is shown or the button is disabled, so the
                // screen stays usable.
                if (this.utilizandoDescontoSimulador())
                    return;

                // The expiry alert does not block the flow; calculation continues while it is
                // showing.
                exibirAlertaDataValidade();

                App.ProgressDialogShow(this.oCurrentActivity, "Aguarde..\n Calculando dados do produto");
                this.btnAdicionarProduto.setEnabled(false);

                final Pedido pedido = App.getPedido();

                // Quando a configuração estiver ativa, a quantidade informada é arredondada
                if (pedido.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo()) {
                    // Rounding happens before the focus check, so the change comparison below sees
                    // the rounded quantity.
                    this.editTextQuantidade.setText(formataQuantidade(Produtos.ArredondarQuantidadeInformada(pedido, oProduto, Double.valueOf(editTextQuantidade.getText().toString()))));
                }

                Produtos.TipoRecalculoPreco tipoRecalculo;

                tipoRecalculo = Produtos.TipoRecalculoPreco.Outros;

                // Only the field that has focus is checked. When its value is unchanged,
                // tipoRecalculo stays Outros and no recalculation starts.
                switch (this.focoAtual()) {
                    case R.id.tabela_detalhe_etQuantidade:

                        this.matcher = this.pattern.matcher(this.editTextQuantidade.getText());

                        if (!matcher.find())
                            this.editTextQuantidade.setText(formataQuantidade("0.0"));

                        if (this.editTextQuantidade.getText() == null || ValidadorDeCampo.isEmpty(this.editTextQuantidade.getText().toString())) {
                            this.editTextQuantidade.setText(formataQuantidade("0.0"));
                        }

                        if (this.oProduto != null) {

                            // A quantity change records the current discount along with the new
                            // quantity, so the recalculation keeps the discount the user typed. No
                            // recalculation starts here, and finalizouRecalculo keeps whatever
                            // value it already had.
                            if (this.valorAnteriorEdtQuantidade != Double.valueOf(this.editTextQuantidade.getText().toString())) {
                                this.valorAnteriorEdtQuantidade = Double.valueOf(this.editTextQuantidade.getText().toString());
                                this.valorAnteriorEdtDesconto = Double.valueOf(this.editTextDesconto.getText().toString());
                                this.oProduto.setPercDescontoInformado(this.valorAnteriorEdtDesconto);
                                tipoRecalculo = Produtos.TipoRecalculoPreco.Quantidade;
                            }


                        } else {

                            editTextQuantidade.selectAll();
                        }


                        break;

                    case R.id.tabela_detalhe_etValor:

                        // Essa etapa verifica se ocorreu alteração de algum valor, desconto, quantidade ou valor.
                        this.matcher = this.pattern.matcher(this.editTextValor.getText());

                        // Text that does not end in a digit is cleared here and then turned into
                        // "0.0" by the empty check below.
                        if (!matcher.find())
                            this.editTextValor.setText("");

                        if (this.editTextValor.getText() == null || ValidadorDeCampo.isEmpty(this.editTextValor.getText().toString())) {
                            this.editTextValor.setText("0.0");
                        }


                        // This is an exact double comparison, so any difference from the last
                        // stored value starts a recalculation.
                        if (this.valorAnteriorEdtValor != Double.valueOf(this.editTextValor.getText().toString())) {

                            // The flag is cleared before the recalculation starts, so the code
                            // after the switch waits until finalizouRecalculo becomes true again
                            // before finishing the item.
                            this.finalizouRecalculo = false;
                            this.valorAnteriorEdtValor = Double.valueOf(this.editTextValor.getText().toString());
                            // Clears the typed discount percentage, so the recalculation works
                            // from the edited value rather than from a percentage.
                            this.oProduto.setPercDescontoInformado(null);
                            tipoRecalculo = Produtos.TipoRecalculoPreco.Valor;
                            // Mode 2 recalculates from the value field, mode 3 from the
                            // unit-or-total field and mode 1 from the discount.
                            this.recalcularPrecoProduto(2, false);

                        }
                        break;

                    case R.id.tabela_detalhe_etValorUnidadeOuTotal:

                        // Essa etapa verifica se ocorreu alteração de algum valor, desconto, quantidade ou valor.

                        this.matcher = this.pattern.matcher(this.editTextValorUnidadeOuTotal.getText());

                        if (!matcher.find())
                            this.editTextValorUnidadeOuTotal.setText("");

                        if (this.editTextValorUnidadeOuTotal.getText() == null || ValidadorDeCampo.isEmpty(this.editTextValorUnidadeOuTotal.getText().toString())) {
                            this.editTextValorUnidadeOuTotal.setText("0.0");
                        }

                        if (this.valorAnteriorEdtValorUnidadeOuTotal != Double.valueOf(this.editTextValorUnidadeOuTotal.getText().toString())) {

                            this.finalizouRecalculo = false;
                            this.valorAnteriorEdtValorUnidadeOuTotal = Double.valueOf(this.editTextValorUnidadeOuTotal.getText().toString());
                            this.oProduto.setPercDescontoInformado(null);
                            tipoRecalculo = Produtos.TipoRecalculoPreco.ValorUnitario;
                            this.recalcularPrecoProduto(3, false);

                        }
                        break;

                    case R.id.tabela_detalhe_etDesconto:
                        // Essa etapa verifica se ocorreu alteração de algum valor, desconto, quantidade ou valor.
                        this.matcher = this.pattern.matcher(this.editTextDesconto.getText());

                        if (!matcher.find())
                            this.editTextDesconto.setText("0.0");

                        if (this.editTextDesconto.getText() == null || ValidadorDeCampo.isEmpty(this.editTextDesconto.getText().toString()) || editTextDesconto.getText().toString().equals("-") || editTextDesconto.getText().toString().equals("."))
                            this.editTextDesconto.setText("0.0");

                        double valorAtualEdtDesc = UtilFuncoes.toDouble(this.editTextDesconto.getText().toString());

                        if (this.oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null
                                && this.oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha().equals("SQP")) {
                            double descontoMaximoPermitido = this.oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getDescontoRegraCampanhaSqpSelecionada();
                            // With an SQP campaign, the typed discount must be strictly below the
                            // campaign maximum. For example, with a maximum of 10.00, typing 10 is
                            // rejected with "Desconto não pode ser superior a 10.00%".
                            if (descontoMaximoPermitido > valorAtualEdtDesc) {
                                this.finalizouRecalculo = false;
                                this.valorAnteriorEdtDesconto = valorAtualEdtDesc;
                                this.oProduto.setPercDescontoInformado(this.valorAnteriorEdtDesconto);
                                tipoRecalculo = Produtos.TipoRecalculoPreco.PercDesconto;
                                this.recalcularPrecoProduto(1, false);
                            } else {
                                // On rejection, the progress dialog is closed, the field goes back
                                // to the last accepted discount and the button is enabled again.
                                // The method returns before any finalization.
                                App.ProgressDialogDismiss(this.oCurrentActivity);
                                this.editTextDesconto.setText(String.valueOf(this.valorAnteriorEdtDesconto));
                                AlertDialog.Builder form = new AlertDialog.Builder(this.oCurrentActivity)
                                        .setTitle("Desconto excedido")
                                        .setMessage(String.format("Desconto não pode ser superior a %.2f%%", descontoMaximoPermitido));
                                form.show();
                                this.btnAdicionarProduto.setEnabled(true);
                                return;
                            }
                        } else if (norvavan.android.Data.Utilities.Math.round(this.oProduto.getPercDescontoCalculado() * 100, this.vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)
                                != norvavan.android.Data.Utilities.Math.round(valorAtualEdtDesc / 100, this.vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)) {
                            this.finalizouRecalculo = false; //Sempre iniciar como FALSE para entrar no IF abaixo.
                            this.valorAnteriorEdtDesconto = valorAtualEdtDesc;
                            this.oProduto.setPercDescontoInformado(this.valorAnteriorEdtDesconto);
                            tipoRecalculo = Produtos.TipoRecalculoPreco.PercDesconto;
                            this.recalcularPrecoProduto(1, false);
                        }
                        break;
                }

                // Copied into a final local because the anonymous Runnables below can only capture
                // effectively final variables.
                final Produtos.TipoRecalculoPreco tipoRecalculoTemp = tipoRecalculo;

                if (!this.finalizouRecalculo) {
                    // Polls every 50 ms until finalizouRecalculo turns true. Finalization then
                    // runs on the UI thread, so the item is only completed after the price
                    // recalculation has finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!finalizouRecalculo) {
                                try {
                                    Thread.sleep(50);
                                    btnAdicionarProduto.setEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finalizouRecalculo = true;
                                    btnAdicionarProduto.setEnabled(true);
                                }
                            }

                            oCurrentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    executarFinalizacaoCadastro(tipoRecalculoTemp, App.getPedido(), v);
                                    btnAdicionarProduto.setEnabled(true);
                                }
                            });

                        }
                    }).start();
                } else {
                    // The recalculation has already finished, so finalization is posted straight
                    // to the UI thread without waiting.
                    oCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            executarFinalizacaoCadastro(tipoRecalculoTemp, App.getPedido(), v);
                            btnAdicionarProduto.setEnabled(false);
                        }
                    });
                    btnAdicionarProduto.setEnabled(true);
                }


                break;

        }

    }

    public final void exibirAlertaDataValidade() {

        // A negative setting, including the default -1, turns the expiry alert off.
        int numeroDeDiasProximoDaValidade = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMDIAS_ALERTA_VALIDADE", -1);

        if (numeroDeDiasProximoDaValidade >= 0) {
            Produtos produtos = new Produtos();
            Date dataValidadeProximaDaAtual = produtos.obterValidadeMaisProxima(this.oProduto.getCodigo());
            // The Produtos instance is disposed right after the single query.
            produtos.Dispose();

            // Alerts when the nearest expiry date is today or falls within the configured number
            // of days ahead. A null date means no alert.
            if (dataValidadeProximaDaAtual != null && (DateUtils.isToday(dataValidadeProximaDaAtual) || DateUtils.isWithinDaysFuture(dataValidadeProximaDaAtual, numeroDeDiasProximoDaValidade))) {
                // The date is shown as day/month/year with a four-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dataFormatadaValidadeProximaDaAtual = simpleDateFormat.format(dataValidadeProximaDaAtual);
                new AlertDialog.Builder(this.oCurrentActivity)
                        .setTitle(this.oCurrentActivity.getString(R.string.informacao))
                        .setMessage(this.oCurrentActivity.getString(R.string.produto_proximo_validade, dataFormatadaValidadeProximaDaAtual))
                        .setNeutralButton(this.oCurrentActivity.getString(R.string.ok), null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Recalculates the price unless the type is Outros, then stores the customer item number. It
     * then either prompts about master packages, prompts about an item already in the order, or
     * saves directly. The edit fields must hold numeric text: empty text makes Double.valueOf
     * throw.
     */
    public final void executarFinalizacaoCadastro(Produtos.TipoRecalculoPreco tipoRecalculoPreco, final Pedido oPedido, View view) {
        if (tipoRecalculoPreco != Produtos.TipoRecalculoPreco.Outros) {
            Holder<Produto> oProdutoRef = new Holder<>(oProduto);
            double vQuantidadeFinal = Double.valueOf(editTextQuantidade.getText().toString());
            double vDescontoPercentual = Double.valueOf(editTextDesconto.getText().toString());
            double vDescontoValor = Double.valueOf(editTextValor.getText().toString());
            double vPrecoFixo = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());
            // Factory-price discount applies only when the flag is on, the branch controls
            // medicines, a factory price exists and the goods type is M or MA.
            boolean vSobrePrecoFabrica = this.vCalculaDescontoSobrePF && oPedido.getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                    (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"));

            try {
                Produtos.RecalcularPrecoProduto(oPedido, oProdutoRef, vQuantidadeFinal, vDescontoPercentual, vDescontoValor, vPrecoFixo,
                        vNumCasasDecimaisVenda, new Holder<>(), new Holder<>(), tipoRecalculoPreco, vSobrePrecoFabrica, oProduto.isItemBonificado(), Boolean.FALSE);
            } catch (BLLGeneralException e) {
                Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "onClick");
                // After a failed recalculation the button is enabled again. The flow still
                // continues with whatever the holder contains.
                if (!btnAdicionarProduto.isEnabled()) {
                    btnAdicionarProduto.setEnabled(true);
                }
            }
            // The recalculation may have replaced the product through the holder, so the field is
            // refreshed from it.
            oProduto = oProdutoRef.value;
        }
        long numeroItemPedidoCliente = UtilFuncoes.toLong(editNumeroItemPedidoCliente.getText().toString());
        oProduto.setNumeroItemPedidoCliente(numeroItemPedidoCliente);


        OrigemConfiguracoes origemConfiguracoes = OrigemConfiguracoes.SelraTia;
        if (Configuracoes.ObterConfiguracaoBoolean(origemConfiguracoes, "ATIVAR_NOTIFICACAO_EMBALAGEM_MASTER", false)) {

            final double percentualConfiguracao = Configuracoes.ObterConfiguracaoDouble(origemConfiguracoes, "PERCENTUAL_NOTIFICACAO_EMBALAGEM_MASTER", 50.0);

            double qtdInserida = Double.valueOf(editTextQuantidade.getText().toString());
            // Worked example with QtUnitCX 12 and 31 typed: saldo 7, qtdInseridaEMais 5,
            // qtdMasters (31 + 5) / 12 = 3, divisao 58.33. With 30 typed, divisao is 50, so the
            // default 50 does not prompt. A QtUnitCX of zero makes saldo NaN.
            final double saldo = qtdInserida % oProduto.getQtUnitCX();
            final double qtdInseridaEMais = oProduto.getQtUnitCX() - saldo;
            final double qtdMasters = (qtdInserida + qtdInseridaEMais) / oProduto.getQtUnitCX();
            final double divisao = (saldo * 100) / oProduto.getQtUnitCX();

            // && binds tighter than ||. So a zero percentage prompts on any remainder; otherwise
            // the remainder must exceed the percentage of one master package.
            if (saldo != 0 && divisao > percentualConfiguracao || saldo != 0 && percentualConfiguracao == 0)
            {
                AlertDialog.Builder dlg = new AlertDialog.Builder(oCurrentActivity);

                dlg.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_alerta));
                dlg.setTitle("Atenção!");
                dlg.setMessage(String.format("Deseja adicionar mais ( %s ) unidades para completar ( %s ) embalagem(s) master ( %s ) ?", qtdInseridaEMais, qtdMasters, oProduto.getQtUnitCX()));
                dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        editTextQuantidade.setText(formataQuantidade(qtdInserida + qtdInseridaEMais));
                        recalcularPrecoProduto(0, false);
                        editTextQuantidade.requestFocus();
                    }
                });
                dlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.ProgressDialogDismiss(oCurrentActivity);
                        oProduto.setQuantidade(qtdInserida);
                        new SalvarProduto().Processar();
                        UtilitiesPedidoProdutos.this.dialog.dismiss();
                    }
                });
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        App.ProgressDialogDismiss(oCurrentActivity);
                    }
                });
                dlg.create().show();
                // The save happens only from the dialog buttons. "Não" saves the typed quantity
                // directly and never reaches the duplicate-item prompt below. "Sim" reopens the
                // entry popup with the rounded-up quantity so the user confirms again.
                return;
            }
        }

        // The duplicate-item prompt applies only when quantities are summed and either sale by
        // package is on or the triple key is off.
        if (oPedido.getConfiguracoes().isSomaqtvenda() && (oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() || !oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI())) {
            // Products with children skip the duplicate prompt.
            if (oProduto.getFilhos() == null || oProduto.getFilhos().size() <= 0) {
                if (new Pedidos().obterProdutoPedidoUsaEmbalagem(oPedido, oProduto) != null) {
                    App.ProgressDialogDismiss(oCurrentActivity);
                    App.HideSoftKeyboard(view);
                    final Produto produto = new Pedidos().obterProdutoPedidoUsaEmbalagem(App.getPedido(), oProduto);
                    // This local builder shadows the dialog field, which is why the listeners
                    // reach the entry dialog through UtilitiesPedidoProdutos.this.dialog.
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
                    dialog.setIconAttribute(android.R.attr.dialogIcon);
                    dialog.setTitle(oCurrentActivity.getString(R.string.atencao));
                    dialog.setMessage("Este item já foi adicionado ao pedido. Deseja somar à quantidade de itens informada ?");
                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            oProduto.setQuantidade(Double.parseDouble(String.valueOf(editTextQuantidade.getText())));
                            // "Não" keeps only the typed quantity; the order line is not summed.
                            if (isQtdeAcimaMaximaCampanhaDesconto(oProduto))
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            else {
                                double vDesconto = Double.parseDouble(editTextDesconto.getText().toString());
                                if (oProduto.getPercDescontoInformado() != vDesconto)
                                    oProduto.setPercDescontoInformado(vDesconto);
                                App.ProgressDialogDismiss(oCurrentActivity);
                                oProduto.setSomaQuantidade(false);
                                new SalvarProduto().Processar();
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            }
                        }

                    });

                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // When the product uses multiple quantities, it keeps the quantity
                            // already set on it and is not summed here.
                            if (!oProduto.isUsaMultiploQtde()) {
                                // Sale by package takes the selected package's factor; otherwise
                                // the product's packing factor is used.
                                double fator = !App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() ? produto.getFatorEmabalagem() : produto.getEmbalagemSelecionada().getFator();
                                Double vQuantidadePedidoAdicional = getQuantidadeAdicional(produto, fator);
                                oProduto.setQuantidade(vQuantidadePedidoAdicional);
                            }
                            double vDesconto = Double.parseDouble(editTextDesconto.getText().toString());
                            if (oProduto.getPercDescontoInformado() != vDesconto)
                                oProduto.setPercDescontoInformado(vDesconto);

                            oProduto.setSomaQuantidade(true);
                            // On a campaign violation the alert is shown and the entry dialog
                            // closes without saving.
                            if (isQtdeAcimaMaximaCampanhaDesconto(oProduto)) {
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            } else {
                                App.ProgressDialogDismiss(oCurrentActivity);
                                Produtos produtos = new Produtos();
                                try {
                                    produtos.CalcularPrecosProduto(App.getPedido(), oProduto, oProduto.getQuantidade(), true, false, false, true);
                                } catch (BLLGeneralException e) {
                                    e.printStackTrace();
                                }
                                new SalvarProduto().Processar();
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            }
                        }
                    });

                    // Showing is posted to the UI thread.
                    oCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.create().show();
                        }
                    });
                } else
                    dimissProduto(view, dialog);
            } else
                dimissProduto(view, dialog);
        } else
            dimissProduto(view, dialog);
    }

    /**
     * Adds the quantity already in the order, converted by the sale factor, to the typed quantity.
     * Example: typed 2, existing 24, factor 12 gives 2 + 24 / 12 = 4. With factor 1.0 both
     * branches give the same sum. A null factor throws when unboxed.
     */
    public final Double getQuantidadeAdicional(Produto pProduto, Double vMultipuloVenda) {
        Boolean vSemprInicarMultiplo = isSempreIniciarMultiplo();
        Boolean zeraQtde = isZeraMultiplo();

        double quantidadeAtual = Double.parseDouble(String.valueOf(editTextQuantidade.getText()));
        double QuantidadePedidoAdicional;
        if (zeraQtde && !vSemprInicarMultiplo && vMultipuloVenda == 1.0) {
            QuantidadePedidoAdicional = quantidadeAtual + pProduto.getQuantidade();
        } else {
            QuantidadePedidoAdicional = quantidadeAtual + (pProduto.getQuantidade() / vMultipuloVenda);
        }
        return QuantidadePedidoAdicional;
    }

    /**
     * Returns false when the order has no configuration.
     */
    public final Boolean isSempreIniciarMultiplo() {
        if (App.getPedido().getConfiguracoes() != null) {
            return App.getPedido().getConfiguracoes().isIniciarNegociacaoQtdeMultiplo();
        }

        return false;
    }

    public final Boolean isZeraMultiplo() {
        // True only for stock types FR or PA with a multiple below 1.
        if ((oProduto.getTipoEstoque().equals("FR") || oProduto.getTipoEstoque().equals("PA")) && (oProduto.getMultiplo() < 1))
            return true;

        return false;
    }

    /**
     * Shows an alert and returns true when prod plus other items of the same discount campaign
     * fall outside the campaign's limits. Returns false when prod has no campaign.
     */
    public final boolean isQtdeAcimaMaximaCampanhaDesconto(Produto prod) {
        AlertDialog.Builder oDialogBox = null;
        CampanhaDesconto vCampanhaDesconto = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto();

        oDialogBox = new AlertDialog.Builder(oCurrentActivity);
        oDialogBox.setIconAttribute(android.R.attr.dialogIcon);
        oDialogBox.setTitle(oCurrentActivity.getString(R.string.atencao));
        oDialogBox.setNeutralButton("Ok", null);

        Pedido oPedido = App.getPedido();
        int qtVendida = 0;
        // Calcula a quantidade de todos os produtos que usam a mesma política comercial
        for (int index = 0; index < oPedido.getListProdutoBase().size(); index++) {
            ProdutoBase vProduto = oPedido.getListProdutoBase().get(index);
            if (vCampanhaDesconto != null && vProduto != null) {
                if (vProduto.getCodigoCampanhaDesconto() == vCampanhaDesconto.getCodigo()) {
                    // Lines with the same product code are skipped, so an existing line of this
                    // product is not counted on top of prod's own quantity.
                    if (vProduto.getCodigo() == prod.getCodigo())
                        continue;
                    // Compound assignment into an int truncates each fractional quantity as it is
                    // added, e.g. 2.5 adds 2.
                    qtVendida += vProduto.getQuantidade();
                }
            }
        }

        String vMsg = null;
        if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
            // A maximum of zero or less means no upper limit. The minimum is checked only when the
            // maximum was not exceeded.
            if ((prod.getQuantidade() + qtVendida) > vCampanhaDesconto.getQtMaxima() && vCampanhaDesconto.getQtMaxima() > 0) {
                vMsg = String.format("Quantidade inválida, não digite uma quantidade superior a (%.2f).", vCampanhaDesconto.getQtMaxima());
            } else {
                if ((prod.getQuantidade() + qtVendida) < vCampanhaDesconto.getQtMinima()) {
                    vMsg = String.format("Quantidade inválida, não digite uma quantidade inferior a (%.2f).", vCampanhaDesconto.getQtMinima());
                }
            }

            if (vMsg != null) {
                oDialogBox.create();
                oDialogBox.setMessage(vMsg);
                oDialogBox.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Saves with the typed quantity, then closes the dialog passed in.
     */
    public void dimissProduto(View view, Dialog dialog) {
        oProduto.setQuantidade(Double.parseDouble(String.valueOf(editTextQuantidade.getText())));
        App.ProgressDialogDismiss(oCurrentActivity);
        new SalvarProduto().Processar();
        App.HideSoftKeyboard(view);
        dialog.dismiss();
    }

    public final void abrirCalculadora() {
        try {
            CalculadoraPadrao calculadoraPadrao = new CalculadoraPadrao();
            if (!calculadoraPadrao.abrirCalculadoraAndroid(this.oCurrentActivity)) {
                Toast.makeText(oCurrentActivity, "Não foi possivel abrir a Calculadora. Provavelmente o dispositivo não possui este aplicativo instalado.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "abrirCalculadora");
        }
    }

    @Override
    public void onDialogDismiss() {
        atualizarFilialRetira();
    }

    /**
     * Returns the id of the first focused field that has no text selection, or -1 when none
     * qualifies.
     */
    public final int focoAtual() {

        if (editTextQuantidade.hasFocus() && !editTextQuantidade.hasSelection()) {

            return editTextQuantidade.getId();

        } else if (editTextDesconto.hasFocus() && !editTextDesconto.hasSelection()) {

            return editTextDesconto.getId();

        } else if (editTextValor.hasFocus() && !editTextValor.hasSelection()) {

            return editTextValor.getId();

        } else if (editTextValorUnidadeOuTotal.hasFocus() && !editTextValorUnidadeOuTotal.hasSelection()) {

            return editTextValorUnidadeOuTotal.getId();

        } else {

            return -1;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            recalcularPrecoTabelaCarcaca(1, oProduto);
        } else {
            recalcularPrecoTabelaCarcaca(0, oProduto);
        }
    }

    /**
     * Aplica o percentual de desconto, divide pelo fator e multiplica pelo fator arredondado.
     */
    public final double aplicarDescontoVendaEmbalagem(double vQuantidadeFinal, double vQuantidadeUm, double vQuantidadeDois, int numDecimais) {

        norvavan.android.Data.Utilities.Math.MidpointRounding typeRound = norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
        double vPrecoUn = norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(vQuantidadeFinal, numDecimais, vQuantidadeUm);

        // The price is divided by the unrounded factor and multiplied by the rounded one. Example
        // with 2 decimals: 10 / 2.999 = 3.3344, times 3.00 = 10.0033, stored as 10.00.
        double vDesconto = vPrecoUn / vQuantidadeDois;
        vQuantidadeDois = norvavan.android.Data.Utilities.Math.round(vQuantidadeDois, numDecimais, typeRound);
        vDesconto *= vQuantidadeDois;

        return norvavan.android.Data.Utilities.Math.round(vDesconto, numDecimais, typeRound);
    }

    public void recalcularCampanha() {
        Pedidos mPedidos = new Pedidos();
        try {
            mPedidos.validarTerceiroCombo();
            mPedidos.calcularTotalizadoresPedido(App.getPedido());
            mPedidos.Dispose();

        } catch (Exception ex) {
            Log.e("UtilitiesPedidoProdutos", ex.getMessage() != null ? ex.getMessage() : "recalcularCampanha");
        }
    }

    public void limparFilialRetira(){
        this.vLastFilialRetira = "";
    }

    /*
        Valida se existe algum item no pedido utilizando o desconto do simulador
     */
    public final boolean utilizandoDescontoSimulador() {
        if (App.getPedido().temProdutosUtilizandoSimulador()) {
            AlertDialog.Builder oDialog = new AlertDialog.Builder(oCurrentActivity);
            oDialog.setIcon(R.drawable.ic_alerta);
            oDialog.setTitle("Itens com desconto Simulador");
            oDialog.setMessage("Existe(m) item(s) com desconto de simulador. O(s) desconto(s) concedido(s) será(ão) removido(s)");
            oDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removerDescontoSimuladorDosProdutos();
                }
            });
            oDialog.setNeutralButton("Cancelar", null);
            oDialog.show();
            return true;
        }

        return false;
    }

    public final void removerDescontoSimuladorDosProdutos() {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(oCurrentActivity);
                progressDialog.setIcon(R.drawable.ic_informacao);
                // Not cancelable, so the user cannot act on the order while the background removal
                // runs.
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Removendo descontos");
                progressDialog.setMessage("Aguarde...");
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Pedidos oPedidos = new Pedidos();
                boolean sucesso = oPedidos.removerDescontoSimuladorDosProdutos();
                oPedidos.Dispose();
                return sucesso;
            }

            @Override
            protected void onPostExecute(Boolean sucesso) {
                super.onPostExecute(sucesso);
                progressDialog.dismiss();
                if (sucesso) {
                    // On success the add button is clicked again to retry the addition after the
                    // discounts were removed.
                    btnAdicionarProduto.performClick();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Returns true when the product may be removed right away; otherwise shows the matching pre-order dialog.
    public static boolean podeExcluirProdutoCasoSejaPrePedido(final Context context, int codigoProduto) {
        Produtos produtos = new Produtos();
        boolean jaConsultadoPrePedido = produtos.verificarUtilizacaoPrePedido(App.getPedido());
        produtos.Dispose();
        // Removal is allowed at once when ordering by pre-order colour is on, the pre-order was
        // not used for this order, or the product is not flagged as a pre-order item.
        if (App.getConfiguracoesPedido().isOrdenaCorPrePedido() || !jaConsultadoPrePedido || !produtoPertencePrePedido(codigoProduto))
            return true;

        boolean permiteEditar = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "EDITA_PRODUTOS_PRE_PEDIDO", false, true);
        boolean cancelaPrePedido = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "CANCELA_PRE_PEDIDO", false, true);
        // Both flags allowed means removal goes ahead; cancel only asks to confirm dropping every
        // pre-order item; edit only also drops them all, then reopens the pre-order; neither
        // blocks removal.
        if (cancelaPrePedido) {
            if (permiteEditar) {
                return true;
            }
            new AlertDialog.Builder(context)
                    .setTitle("Excluir itens adicionado pelo Pré-Pedido?")
                    .setMessage("O produto selecionado foi adicionado pelo pré-pedido, caso excluído todos os outros produtos adicionados pelo pré-pedido também serão removidos.")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(context.getString(R.string.excluir), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removerProduto(context);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancelar), null)
                    .create()
                    .show();
            // Returning false does not mean the item stays: removal, if confirmed, happens later
            // in the button callback, so the caller must not delete it itself.
            return false;
        } else {
            if (permiteEditar) {
                new AlertDialog.Builder(context)
                        .setTitle("Excluir itens adicionado pelo Pré-Pedido?")
                        .setMessage("O produto selecionado foi adicionado pelo pré-pedido, caso excluído todos os outros produtos adicionados pelo pré-pedido também serão removidos.\nComo o pré-pedido é obrigatório será carregada a tela do pré-pedido para ser adicionado novamente.")
                        .setCancelable(false)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(context.getString(R.string.excluir), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removerProduto(context);
                                abrirDialogPrePedido(context);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancelar), null)
                        .create()
                        .show();
                return false;
            }
            new AlertDialog.Builder(context)
                    .setTitle("Produto adicionado pelo Pré-Pedido")
                    .setMessage("O produto selecionado não pode ser excluido pois foi adicionado pelo pré-pedido.")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNeutralButton("Ok", null)
                    .create()
                    .show();
            return false;
        }
    }

    /**
     * The first product with a matching code decides; if no product matches, the answer is false.
     */
    public static boolean produtoPertencePrePedido(long codigoProduto) {
        List<ProdutoBase> produtos = App.getPedido().getListProdutoBase();
        for (int i = 0; i < produtos.size(); i++) {
            if (produtos.get(i).getCodigo() == codigoProduto)
                return produtos.get(i).isCheckedPrePedido();
        }
        return false;
    }

    public static void removerProduto(final Context context) {
        Pedidos pedidos = new Pedidos();
        // This removes every pre-order item of the current order, not only the selected product.
        pedidos.removerItensPrePedido(App.getPedido());
        pedidos.Dispose();
        // The context must be an AppCompatActivity or this cast throws; only product fragments
        // whose menu is visible are reloaded.
        for (Fragment fragment : ((AppCompatActivity) context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragPedidoProduto && fragment.isMenuVisible())
                ((FragPedidoProduto) fragment).reload();
        }
    }

    public static void abrirDialogPrePedido(final Context context) {
        if (context instanceof ActPedido) {
            // Switches to page 2 for broker orders and 1 otherwise before the dialog opens.
            int index = App.getPedido().isBroker() ? 2 : 1;
            ((ActPedido) context).getViewPager().setCurrentItem(index);
        }
        DialogPrePedido dialogPrePedido = new DialogPrePedido();
        dialogPrePedido.setPedido(App.getPedido());
        // Not cancelable, so the user has to finish the pre-order dialog rather than dismiss it.
        dialogPrePedido.setCancelable(false);
        dialogPrePedido.show(((AppCompatActivity) context).getSupportFragmentManager(), "DIALOG_PRE_PEDIDO");
    }

    public final void fecharDialogAdicionarProduto() {
        // The field is read once, so the null check and the dismiss act on the same instance.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Processos para salvar o produto escolhido
     *
		 * Inner class that reads oProduto, oCurrentActivity and produtoPendenteDeAdicao of the
		 * enclosing instance when called, so these must be set first.
     */
    public class SalvarProduto {
        /**
         * Bit mask of checks already passed: bit 1 skips the sale type 11 branch and bit 2 skips
         * the grade children branch. Bits are only ever OR-ed in here, never cleared, so a step
         * passed once stays skipped on later calls.
         */
        public int vCurrentSaveCheckOptions = 0;

        /**
         * Re-entry point after each sub-flow. Pass the option bit of the step just finished so the
         * same branch does not catch the call again.
         */
        public void Processar(Integer... pCheckOptions) {
            // With no product selected nothing is cloned, validated or saved.
            if (oProduto == null)
                return;

            // Produto pendente para adicionar ao pedido sem perder a referencia
            // original do produto e permitir sua reutilização sem duplicação de dados
            produtoPendenteDeAdicao = UtilFuncoes.clonar(oProduto, Produto.class);

            // Setando dados no produto
            setDadosProduto();

            // Verificando se esta usando CheckOptions
            if (pCheckOptions != null && pCheckOptions.length > 0) {
                // Only the first option is read; any further values are ignored.
                vCurrentSaveCheckOptions |= pCheckOptions[0];
            }

            // Valida se deve aplicar o valor máximo de conta corrente por filial
            double vValorMaximo = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(),
                    "VALOR_MAXIMO_CC", -1, false);
            // Verificando se permite vender sem estoque
            boolean PermiteVenderProdutoSemEstoque = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITA_INSERIR_PRODUTO_SEM_ESTOQUE_CB", Boolean.FALSE);
            // Permite inserir produto do tipo CB sem estoque
            boolean isItemBonificado =
                    PermiteVenderProdutoSemEstoque &&
                            oProduto.getTipoMercadoria().equals("CB");

            // The default of -1 means no limit is configured, so zero or a negative value skips
            // the current account check entirely.
            if (vValorMaximo > 0) {
                // Obtendo o saldo de conta corrente do pedido
                double vValorTotalPedido = App.getPedido().getValorSaldoCC();
                Pedidos oPedido = new Pedidos();

                // The same product already in the order. Its current account share is added back
                // so the new quantity replaces it instead of being counted on top.
                Produto oProdutoAux = oPedido.obterProdutoPedido(App.getPedido(), oProduto, false);
                oPedido.Dispose();

                if (oProdutoAux != null) {
                    // Caso queira adicionar uma quantidade diferente do
                    // que consta no pedido, deve adicionar o total

                    // Adicionando o valor total dos itens
                    vValorTotalPedido += oProdutoAux.getPrecoBase() * oProdutoAux.getPercDescontoCC() * oProdutoAux.getQuantidade();
                }

                // Removendo o valor do novo item da soma, pois quer-se usar a quantidade adicionada de acordo
                vValorTotalPedido -= oProduto.getPrecoBase() * oProduto.getPercDescontoCC() * oProduto.getQuantidade();
                // The balance is negative when consumed, so negating gives the amount used.
                // Example: saldo -30, existing item 10 * 0.5 * 2 = 10 gives -20, new item 10 * 0.5
                // * 4 = 20 gives -40, negated 40; with a limit of 35 the alert is shown.
                vValorTotalPedido *= -1; // Convert do valor

                // Verificando se valor ultrapassou o limite máximo
                if (vValorTotalPedido > vValorMaximo) {
                    // Mostrando Messagem
                    AlertDialog.Builder adb = new AlertDialog.Builder(oCurrentActivity);

                    adb.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    adb.setTitle("Adicionar Produto");
                    adb.setCancelable(true);
                    adb.setNeutralButton("OK", new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    // SETANDO AS MESSAGENS
                    adb.setMessage("Existe definido um limite de Conta Corrente para essa filial e o conta corrente usado nesse item ultrapassa o limite."
                            + String.format("%n Filial: %s", App.getPedido().getFilial().getCodigo())
                            + String.format("%n Limite: %.2f", vValorMaximo)
                            + String.format("%n Total do Pedido: %.2f", vValorTotalPedido));
                    // Showing the alert does not stop the method: the later stock checks still run
                    // and may save the item.
                    adb.create().show();

                    // Evitar perder foco
                    editTextValor.requestFocus();
                }

                //Atualizando o fragmento do pedido para atualizar o Conta Corrente
                new FragPedidoTabela().atualizar();
            }

            //valida vlr máximo de bonificação parametrizado
            double vlrMaxVendaBonificacao = Configuracoes.ObterConfiguracaoFilialDouble(App.getPedido().getFilial().getCodigo(), "CON_VLMAXVENDABNF", 0);
            //total dos itens + item adicionado
            double vlrTotalItens = App.getPedido().getValorTotal() + (oProduto.getPrecoVenda() * oProduto.getQuantidade());

            //Verifica se permite descontar CCR de bonificações
            boolean permitirLancarBonificacaoCC = (App.getPedido().getTipoBonificObjeto() == null || App.getPedido().getTipoBonificObjeto() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() == null || App.getPedido().getTipoBonificObjeto() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA());
            // Produto já existente no pedido, obtido apenas quando a bonificação altera o saldo do RCA
            Produto produtoBonificadoCCRCA = null;
            // The existing item is fetched only when the bonificação moves the RCA balance,
            // negative CC discounting is not allowed and the bonificação type allows CC movement.
            // Otherwise it stays null and nothing is added back.
            if(App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca() && !App.getPedido().getConfiguracoes().isPermiteDescontarBonifiCCNegativa() && permitirLancarBonificacaoCC) {
                Pedidos oPedidos = new Pedidos();
                produtoBonificadoCCRCA = oPedidos.obterProdutoPedido(App.getPedido(), oProduto, false);
                oPedidos.Dispose();
            }
            // Projected RCA balance after this item. Example: saldo RCA 100 + order CC 20 - (5 *
            // 10) = 70.
            double vValorSaldoCC = App.getRepresentante().getSaldoCcRca() + App.getPedido().getValorSaldoCC() - (produtoPendenteDeAdicao.getPrecoBase() * produtoPendenteDeAdicao.getQuantidade());

            // Adicionando total de produto do pedido, pois irá adicionar uma quantidade sobre a outra.
            // Então se considera o total.
            if (produtoBonificadoCCRCA != null) {
                // Adds the existing item's value back. Example: 70 + (5 * 4) = 90 when 4 units are
                // already in the order.
                vValorSaldoCC += produtoBonificadoCCRCA.getPrecoBase() * produtoBonificadoCCRCA.getQuantidade();
            }

            // Adicionando compatibilidade com embalagem a preços.
            double mQuantidadeProduto = produtoPendenteDeAdicao.getQuantidade();

            // Regras para caso use embalagem
            // C,B,Q    >      Considerar o qt * fator para considerar o produto sem embalagem.
            // F        >      Se o tipo estoque for frios sem embalagem da filial, deve considerar
            //      o qt * qtUnit, pois o usuário já repassou o vendido como se ele pegasse várias
            //      embalagem unitárias para o cliente.
            if(produtoPendenteDeAdicao.isPrecoVendaComEmbalagem()){

                // Adicionando validação para embalagem a preço
                if(!App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produtoPendenteDeAdicao.getTipoEstoque().equals("FR")) {
                    // Cold items without a packaging register count unit quantity times the
                    // quantity sold. Example: qtUnit 12 * 3 = 36 units. With no packaging selected
                    // the factor is 1.
                    mQuantidadeProduto =
                            ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getQtUnit() : 1) *
                                    produtoPendenteDeAdicao.getQuantidade();
                }
                else {

                    // Other stock types use the packaging factor. Example: fator 6 * 3 = 18 units.
                    mQuantidadeProduto =
                            ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getFator() : 1) *
                                    produtoPendenteDeAdicao.getQuantidade();
                }
            }
            else if(!produtoPendenteDeAdicao.isAplicadoFatorFrios() && !App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produtoPendenteDeAdicao.getTipoEstoque().equals("FR")){
                // Applied only when the cold factor was not applied already, so the quantity is
                // never multiplied twice.
                mQuantidadeProduto =
                        ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getQtUnit() : 1) *
                                produtoPendenteDeAdicao.getQuantidade();
            }

            // Verificando se a call não foi do Tipo Venda 11
            // Se tudo estiver certo, vai para o processamento de produto filho
            if ((vCurrentSaveCheckOptions & 1) != 1 && App.getPedido().getTipoVenda().getCodigo() == 11) {
                // Each branch returns here. The flow continues only when the sub-flow calls
                // Processar again with its bit set.
                ProcessarTipoVenda11();
                return;
            } else if ((vCurrentSaveCheckOptions & 2) != 2 && App.getPedido().getFilial().isUsaVendaPorGrade() && oProduto.getFilhos() != null) {
                ProcessarProdutosFilhos();
                return;
            }
            // Validação para processar a venda assistida
            else if ((vCurrentSaveCheckOptions & 3) != 3 && App.getPedido().getVendaAssistida() != null && App.getPedido().getVendaAssistida()) {
                // The mask is tested for 3, so this branch is skipped only when both bit 1 and bit
                // 2 are set.
                processarVendaAssistida();
                return;
            }

            // Proteção para evitar tentar adicionar mais do que
            // a quantidade em estoque para o simples entrega
            if (App.getPedido().getTipoVenda().getCodigo() == 8 && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto)) {

                // Caso seja essa a mensagem é diferente
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialog.setTitle("Estoque Simples Entrega");

                // Shows the converted quantity, so with packaging it can differ from the quantity
                // the user typed.
                alertDialog.setMessage(String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) para esse pedido.\n" +
                                "A quantidade vendida em pedidos Simples Entrega não deve ultrapasar a quantidade do pedido Entrega Futura.",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel()));
                alertDialog.setNeutralButton("Ok", null);

                alertDialog.create().show();

                // The item is not added, and this dialog has no button action, so the popup is not
                // reopened.
                return;
            }

            //validação quantidade produto estoque vs estoque disponível
            else if (!App.getPedido().isBroker() && !vDesabilitaAlertaEstoque && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto) && !App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque() && !"CB".equals(oProduto.getTipoMercadoria())) {
                // Mudado o titulo da mensagem para respeitar o padrão visual do sistema
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));

                alertDialog.setTitle("Adicionar Produto");

                alertDialog.setMessage(
                        getMensagemSemEstoque(mQuantidadeProduto));

                // Final copies are needed because the values are used inside the anonymous
                // listener.
                final double finalVlrMaxVendaBonificacao = vlrMaxVendaBonificacao;
                final double finalVlrTotalItens = vlrTotalItens;
                final double finalVlrSaldoCC = vValorSaldoCC;
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // verifica tipo de venda para validar bonificados
                        if (App.getPedido().getTipoVenda().isBonificacao()) {
                            validaInclusaoItemBonificado(finalVlrMaxVendaBonificacao, finalVlrTotalItens, finalVlrSaldoCC);
                        } else {
                            //adiciona o produto no pedido
                            SalvaProdutoPedido();
                            // Only this direct-save branch notifies mOnDimissDialog here.
                            if (mOnDimissDialog != null) {
                                mOnDimissDialog.OnDimissDialog();
                            }
                        }
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        if (!habilitarQtTemporeal)
                            editTextQuantidade.requestFocus();
                    }
                });

                // The dialog is posted to the UI thread, and the method returns before the user
                // answers. The choice is handled only in the two listeners.
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.create();
                        alertDialog.show();
                    }
                });
            }
            // Bloqueia quando não é broker diferente do padrão, o estoque é insuficiente e
            // o sistema está configurado para bloquear venda sem estoque
            else if (!(App.getPedido().isBroker() && (!App.getPedido().isBroker() || !App.getPedido().getTipoBroker().equals("PAD")))
                    && !vDesabilitaAlertaEstoque
                    && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto)
                    && App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque()
                    && !isItemBonificado
                    && !(validarEstoqueBloqueado && oProduto.getEstoqueBloqueado() > 0 && (oProduto.getEstoqueBloqueado() + oProduto.getEstoqueDisponivel()) >= mQuantidadeProduto)
                    && !(permiteAdicionarSemEstoquePedidoTV7 && App.getPedido().getTipoVenda().getCodigo() == 7)) {
                // The third placeholder exists only when validarEstoqueBloqueado is set.
                // String.format ignores extra arguments, so passing the blocked stock every time
                // is harmless.
                String mMessage = "A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) " +
                        (validarEstoqueBloqueado ? "e bloqueada ( %s ) " : "") +
                        "para esse pedido. O sistema está parametrizado para não aceitar itens com estoque acima do disponível.";

                // Caso seja essa a mensagem é diferente
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialog.setTitle("Estoque Indisponível");
                alertDialog.setMessage(String.format(mMessage, mQuantidadeProduto, oProduto.getEstoqueDisponivel(), oProduto.getEstoqueBloqueado()));
                alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        editTextQuantidade.requestFocus();
                    }
                });
                alertDialog.create().show();

            } else {
                // Reached only when no stock rule stopped the item. When flexible discount or
                // surcharge is not allowed, the item is not saved and focus returns to the value
                // field.
                if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {

                    // Mostrando Messagem
                    AlertDialog.Builder adb = new AlertDialog.Builder(oCurrentActivity);

                    adb.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    adb.setTitle("Adicionar Produto");
                    adb.setCancelable(true);
                    adb.setNeutralButton("OK", new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    // SETANDO AS MESSAGENS
                    adb.setMessage(String.format("O valor informado não pode ser inferior ao da política comercial aplicada para o produto."));
                    adb.create().show();

                    // Evitar perder foco
                    editTextValor.requestFocus();

                }
                // Verificando se é o tipo de venda bonificado ou item bonificado
                // para validar o valor maximo de bonificados
                else if (App.getPedido().getTipoVenda().isBonificacao() || oProduto.isItemBonificado()) {
                    // Validando itens bonificados do carrinho
                    validaInclusaoItemBonificado(vlrMaxVendaBonificacao, vlrTotalItens, vValorSaldoCC);
                } else {
                    // Chamando função auxiliar
                    SalvaProdutoPedido();
                }
            }
        }

        /**
         * Obter a mensagem de quantidade incorreta
         *
         * @param mQuantidadeProduto quantidade informada
         * @return mensagem de estoque insuficiente
         */
        public final String getMensagemSemEstoque(double mQuantidadeProduto) {
            // The first format has a single placeholder, so the stock argument passed to it is
            // ignored. Only the branch for a zero or negative maximum shows the available stock.
            if (vQuantidadeMaximaEstoque > 0) {
                return String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível " +
                                "para este produto. " +
                                "Deseja adicioná-lo mesmo assim?",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel());
            } else {
                return String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) " +
                                "para este produto. " +
                                "Deseja adicioná-lo mesmo assim?",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel());
            }
        }
        /**
         * Saves a bonus item only if the typed value is within the maximum and the RCA account
         * rules allow it; otherwise it shows an alert whose OK reopens the main dialog.
         */
        public final void validaInclusaoItemBonificado(double dValorMaximo, double dValorInformado, double dSaldoCCRca) {
            //Indica se o tipo de bonificacao movimenta a conta corrente do RCA
            boolean bMovimentaCCRCA = !(App.getPedido().getTipoBonificObjeto() != null
                    && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() != null
                    && !App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA().booleanValue());
            // A maximum of zero or less means no cap. With a maximum of 100, a value of 120 is
            // refused, but with a maximum of 0 any value passes.
            if (dValorMaximo > 0.0 && dValorInformado > dValorMaximo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Adicionar Produto");
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK reopens the product dialog, so the outer dialog field must be set.
                        // Dismissing the alert with back does not reopen it.
                        ReabrirPopUp();
                    }
                });
                builder.setMessage(App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA01, dValorMaximo));
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
                // This runs right away on the calling thread, while the alert is only queued on
                // the UI thread.
                editTextValor.requestFocus();
            } else if (!App.getPedido().getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()
                    && !App.getPedido().getTipoVenda().isTroca()
                    || App.getPedido().getConfiguracoes().isPermiteDescontarBonifiCCNegativa()
                    || !(dSaldoCCRca + App.getRepresentante().getLimiteCcRca() < 0.0)
                    || !App.getRepresentante().isUsaDebitoCreditoRCA()
                    || !App.getPedido().getCliente().isUsaDebCredRCA() || App.getPedido().getTipoVenda().isTroca()
                    && !App.getPedido().getConfiguracoes().isUsarDebCredRCAVendasTroca() || !bMovimentaCCRCA) {
                // Because && binds tighter than ||, the item is saved when any one exemption
                // holds. For example, a balance of -50 plus a limit of 100 gives 50, which is not
                // below zero, so the item is saved. A balance of -150 with the same limit gives
                // -50, and that exemption fails.
                SalvaProdutoPedido();
            } else {
                //Bonificacao excede o credito do RCA
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Adicionar Produto");
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReabrirPopUp();
                    }
                });
                // This is reached only when every exemption fails, meaning the bonus would push
                // the RCA balance past its limit.
                builder.setMessage(App.getAppContext().getString(R.string.BLL_BNF_EXCEDEU_CREDITO_RCA));
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }




        /**
         * Requires the dialog field to be non-null. The show is posted to the UI thread so it can
         * be called from any thread.
         */
        public final void ReabrirPopUp() {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }




        /**
         * Only sale type 11 asks whether the item is sent (1) or collected (2). Every path ends in
         * Processar(1), except when the choice dialog is closed without pressing a button.
         */
        public final void ProcessarTipoVenda11() {
            //Venda com Troca
            if (App.getPedido().getTipoVenda().getCodigo() == 11) {
                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                        "EXIBE_MSG_REC_ENV_TV11", true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    builder.setTitle("Venda com Troca - Opera\u00E7\u00E3o a ser realizada");
                    builder.setMessage(String.format("Selecione abaixo o tipo de opera\u00E7\u00E3o que dever\u00E1 ser realizada " +
                            "para esse produto:\r\n\r\n%,d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                    builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Enviar stores operation 1 and Recolher stores operation 2.
                            oProduto.setTipoOperacaoTroca(1);
                            Processar(1);
                        }
                    });
                    builder.setNegativeButton("Recolher", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oProduto.setTipoOperacaoTroca(2);
                            Processar(1);
                        }
                    });
                    oCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            builder.create().show();
                        }
                    });
                } else {
                    // With the message turned off, the operation defaults to sending (1).
                    oProduto.setTipoOperacaoTroca(1);
                    Processar(1);
                }
            } else {
                Processar(1);
            }
        }




        /**
         * Grade selection runs only when the branch sells by grade and the product has a child
         * list. An empty list still opens the dialog.
         */
        public final void ProcessarProdutosFilhos() {
            //Seleciona os produtos filhos caso existam
            if(App.getPedido().getFilial().isUsaVendaPorGrade() && oProduto.getFilhos() != null) {
                final Dialog dlgProdutosFilhos = new Dialog(oCurrentActivity);
                dlgProdutosFilhos.setContentView(R.layout.pedido_tabela_detalhe_produtofilho);
                dlgProdutosFilhos.setTitle("Itens Filhos");
                // Not cancelable, so the dialog closes only through OK or Cancelar.
                dlgProdutosFilhos.setCancelable(false);
                AdapterProdutosFilhos oAdapter = new AdapterProdutosFilhos(oCurrentActivity,
                        R.layout.adapter_pedido_tabela_detalhe_produtofilho, oProduto);
                ListView oListView = dlgProdutosFilhos.findViewById(R.id.listViewProdutosFilhos);
                oListView.setItemsCanFocus(true);
                oListView.setAdapter(oAdapter);
                //Atualiza o titulo
                ((TextView) dlgProdutosFilhos.findViewById(R.id.textViewTitulo))
                        .setText(String.format("%,d - %s, %s", oProduto.getCodigo(), oProduto.getDescricao(),
                                oProduto.getEmbalagemSelecionada().getEmbalagem()));
                //Trata o botao OK
                ((Button) dlgProdutosFilhos.findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Throws NumberFormatException if the quantity field is empty or not
                        // numeric.
                        double dQtdProdutoPai = Double.parseDouble(editTextQuantidade.getText().toString());
                        double dQtdProdutosFilhos = 0;
                        //Soma a quantidade de todos os produtos filhos
                        for (ProdutoFilho oProdutoFilho: oProduto.getFilhos()) {
                            dQtdProdutosFilhos += oProdutoFilho.getQuantidade();
                        }
                        //Valida se a quantidade do produto pai é igual a soma da quantidade dos produtos filhos
                        if(dQtdProdutosFilhos != dQtdProdutoPai) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                            builder.setTitle(oCurrentActivity.getString(R.string.atencao));
                            builder.setMessage(String.format("A soma das quantidades do produto vinculado (%.2f unds) deve ser igual à quantidade informada para o produto principal (%.2f unds.)",
                                    dQtdProdutosFilhos, dQtdProdutoPai));
                            builder.setNeutralButton("OK", null);
                            builder.create().show();
                        } else {
                            dlgProdutosFilhos.dismiss();
                            Processar(2);
                        }
                    }
                });
                //Trata o botao Cancelar
                ((Button) dlgProdutosFilhos.findViewById(R.id.buttonCancelar)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelar closes the dialog without calling Processar(2), so the flow
                        // stops here.
                        dlgProdutosFilhos.dismiss();
                    }
                });
                // Shown directly rather than through runOnUiThread, so this must be called on the
                // UI thread.
                dlgProdutosFilhos.show();

            } else {
                Processar(2);
            }
        }




        public final void processarVendaAssistida() {
            // Only sale type 7 asks for the delivery type. RP, EN and RI each store their code,
            // then call Processar(3).
            if(App.getPedido().getTipoVenda().getCodigo() == 7) {
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Venda Assistida - Opera\u00E7\u00E3o a ser realizada");
                builder.setMessage(String.format("Selecione abaixo o tipo de opera\u00E7\u00E3o que dever\u00E1 ser realizada " +
                        "para esse produto:\r\n\r\n%,d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                builder.setPositiveButton("RP - Retira Posterior", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("RP");
                        Processar(3);
                    }
                });
                builder.setNegativeButton("EN - Entrega", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("EN");
                        Processar(3);
                    }
                });
                builder.setNeutralButton("RI - Entrega Imediata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("RI");
                        Processar(3);
                    }
                });
                // Shown directly, so this must run on the UI thread.
                builder.create().show();
            } else {
                // For other sale types, the assisted-sale data and delivery type are cleared so
                // values from earlier choices do not carry over.
                App.getPedido().setVendaAssistida(null);
                oProduto.setTipoEntrega(null);
                Processar(3);
            }
        }

		public final void SalvaProdutoPedido() {
			// Cleared on every save attempt; only the "NOVO PEDIDO" and "Sim" buttons of the
			// new-order dialog set it back to true, just before SalvarPedido.
			App.getPedido().setIniciarNovoPedidoPessoaFisica(false);

			// A pending move-to-back request is taken over here and cleared on the utilities
			// object. From then on it belongs to this method. At most one alert dialog takes it
			// and runs it when closed. If no alert takes it, it runs at the end of the method.
			boolean fMoveTaskToBack = false;
			if (oCurrentActivity instanceof ActPedido) {
				if (((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
					((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
					fMoveTaskToBack = true;
				}
			}

			try {
				Pedidos mBLLPedidos = new Pedidos();
				try {
				// isModoEdit is unboxed here. It is reset
				// to false only after validation succeeds. If validation throws, edit mode stays
				// on, so a retry from the discount-authorization dialog validates the item as an
				// edit again.
				if (isModoEdit) {
					produtoPendenteDeAdicao.setProdutoEmEdicao(true);
					mBLLPedidos.validarAdicionarItemPedido(
							App.getPedido(), produtoPendenteDeAdicao, false);
					isModoEdit = false;
				} else {
					produtoPendenteDeAdicao.setProdutoEmEdicao(false);
					mBLLPedidos.validarAdicionarItemPedido(
							App.getPedido(), produtoPendenteDeAdicao, false);
				}
				} finally {
					mBLLPedidos.Dispose();
				}

				// Only the first item saved fixes the order's pickup branch; later items never
				// overwrite it.
				if (App.getPedido().getFilialRetiraInserida() == null) {
					App.getPedido().setFilialRetiraInserida(
							produtoPendenteDeAdicao.getFilialRetira());
				}
				if (produtoPendenteDeAdicao.getFilialRetira() != null) {
					vLastFilialRetira = produtoPendenteDeAdicao
							.getFilialRetira();
					vLastFilialPedido = produtoPendenteDeAdicao.getFilial();
				}
				vAlertaLimiteVolumePedido = false;
				vAlertaLimitePesoPedido = false;
				boolean existeAlertaCredito = false;
				boolean existeAlertaSaldoCCInsuficiente = false;
				// Alert codes handled: 3.0 credit limit, 3.1 insufficient current-account balance,
				// 22.0 order volume limit, 22.1 order weight limit. Other codes are ignored here.
				for (AlertasPedido alertaPedido : App.getPedido().getAlertas()) {
					if (alertaPedido.getCodigo() == 3.0) {
						existeAlertaCredito = true;
					} else if (alertaPedido.getCodigo() == 3.1) {
						existeAlertaSaldoCCInsuficiente = true;
					} else if (alertaPedido.getCodigo() == 22.0) {
						vAlertaLimiteVolumePedido = true;
					} else if (alertaPedido.getCodigo() == 22.1) {
						vAlertaLimitePesoPedido = true;
					}

				}

				// o primeiro alerta exibido assume o moveTaskToBack pendente
				boolean fAlertDialogUsed = false;
				if (!vAlertaLimiteCredito && existeAlertaCredito && !App.getPedido().isMostrouAlertaClienteSemCredito()) {
					vAlertaLimiteCredito = true;
					final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack;
					// The credit alert is checked first, so it has first claim on the pending
					// move-to-back.
					if (fMoveTaskToBack) {
						fMoveTaskToBack = false;
						fAlertDialogUsed = true;
					}
					// Dialogs and focus changes are posted to the UI thread, so they appear after
					// this method has returned.
					oCurrentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									oCurrentActivity);
							mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
							mBuilder.setTitle(oCurrentActivity
									.getString(R.string.atencao));
							mBuilder.setMessage("Limite de crédito do cliente excedido.");
							mBuilder.setNeutralButton("OK",
									fMoveTaskToBackWhenFinished ? createMoveTaskToBackOnClickListener() : null);
							if (fMoveTaskToBackWhenFinished)
								mBuilder.setOnCancelListener(createMoveTaskToBackCancelListener());
							mBuilder.create().show();
							editTextQuantidade.requestFocus();
							App.getPedido().setMostrouAlertaClienteSemCredito(true);
						}
					});
				} else if (vAlertaLimiteCredito && !existeAlertaCredito) {
					vAlertaLimiteCredito = false;
				}

				// The state flag is set even when no dialog is shown. A null policy, or a
				// quantity-discount policy using the RCA debit/credit base, therefore suppresses
				// this alert until a save without alert 3.1 resets it.
				if (!vAlertaSaldoCCInsuficiente && existeAlertaSaldoCCInsuficiente) {
					vAlertaSaldoCCInsuficiente = true;

					// so mostra o alerta de saldo insuficiente quando a politica de desconto por quantidade nao usa base de debito/credito do RCA
					if (oProduto.getPoliticasComerciais() != null){
						if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null){
							if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isBaseDebCredRCA() == false){
								// If the credit dialog already took the move-to-back, this dialog
								// closes normally.
								final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack && !fAlertDialogUsed;
								if (fMoveTaskToBackWhenFinished) {
									fMoveTaskToBack = false;
									fAlertDialogUsed = true;
								}
								oCurrentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder mBuilder = new AlertDialog.Builder(
												oCurrentActivity);
										mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
										mBuilder.setTitle(oCurrentActivity
												.getString(R.string.atencao));
										mBuilder.setMessage("O Saldo da Conta Corrente é insuficiente");
										mBuilder.setNeutralButton(
												"OK",
												fMoveTaskToBackWhenFinished ? createMoveTaskToBackOnClickListener() : null);
										if (fMoveTaskToBackWhenFinished)
											mBuilder.setOnCancelListener(createMoveTaskToBackCancelListener());
										mBuilder.create().show();
										editTextQuantidade.requestFocus();
									}
								});
							}					
						}
						
					}
					
				} else if (vAlertaSaldoCCInsuficiente && !existeAlertaSaldoCCInsuficiente) {
					vAlertaSaldoCCInsuficiente = false;
				}

				// Runs once validation has succeeded. Alert dialogs queued above are shown after
				// this callback.
				if (mOnDimissDialog != null)
					mOnDimissDialog.OnDimissDialog();

				// Deleting the mix suggestion runs only when the toast is enabled.
				if (!vDesabilitaToastProduto) {
					// exibir toast de sucesso e apagar sugestao do banco
					oCurrentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// "%,d" adds grouping separators by locale, e.g. 12345 becomes
							// "12,345" or "12.345".
							Toast.makeText(oCurrentActivity.getApplicationContext(), String.format("Produto %,d "
									+ (produtoPendenteDeAdicao.isPreviamenteInseridoPedido() ? "alterado" : "inserido")
									+ " com sucesso", produtoPendenteDeAdicao.getCodigo()), Toast.LENGTH_SHORT).show();

							MixIdealSugestao mMixIdealBLL = new MixIdealSugestao();
							selratia.android.Entity.MixIdealSugestao mMixIdealSugestao = mMixIdealBLL.buscar(
									String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()), 
									String.valueOf(App.getPedido().getNumRegiao()), 
									String.valueOf(App.getPedido().getCliente().getCodigo()), 
									String.valueOf(produtoPendenteDeAdicao.getCodigo()));
							if (mMixIdealSugestao != null) {
								mMixIdealBLL.delete(mMixIdealSugestao);
							}
							mMixIdealBLL.Dispose();
						}
					});
				}

				// Unlike the credit and balance alerts, this one appears on every save while alert
				// 22.0 or 22.1 is present. When both are present, the message names only the
				// volume limit.
				if (vAlertaLimiteVolumePedido
						|| vAlertaLimitePesoPedido) {
					// This alert gets the move-to-back only if neither earlier dialog took it.
					final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack && !fAlertDialogUsed;
					if (fMoveTaskToBackWhenFinished)
						fMoveTaskToBack = false;

					oCurrentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									oCurrentActivity);
							mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
							mBuilder.setTitle(oCurrentActivity
									.getString(R.string.atencao));
							mBuilder.setMessage(String
									.format((vAlertaLimiteVolumePedido ? "O volume"
											: "O peso")
											+ " do pedido é superior ao máximo permitido (%s). Faça outro pedido para continuar adicionando produtos.",
											String.valueOf(vAlertaLimiteVolumePedido ? App
													.getPedido()
													.getConfiguracoes()
													.getVolumeMaximoPedido()
													: App.getPedido()
															.getConfiguracoes()
															.getPesoMaximoPedido())));
							mBuilder.setNeutralButton("OK",
									fMoveTaskToBackWhenFinished ? createMoveTaskToBackOnClickListener() : null);
							if (fMoveTaskToBackWhenFinished)
								mBuilder.setOnCancelListener(createMoveTaskToBackCancelListener());
							mBuilder.create().show();
						}
					});
				}

				// This check sees only a request raised again during this save, because the
				// earlier one was cleared at the top.
				if (oCurrentActivity instanceof ActPedido) {
					if (((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
						oCurrentActivity.moveTaskToBack(true);
						((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
					}	
				}
			} catch (final BLLGeneralException ex) {

				oCurrentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								oCurrentActivity);
						mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
						mBuilder.setTitle("Atenção");
						String mMessage = ex.getMessage();

						mBuilder.setMessage(mMessage);

						if (ex instanceof OrderNovoPedidoException) {
							// The CPF option is offered only for client codes 1, 2 or 3. The
							// client must also be a final consumer with no final-consumer data
							// yet. Otherwise a plain yes/no new-order prompt appears.
							if ((App.getPedido().getCliente().getCodigo()==1 || App.getPedido().getCliente().getCodigo()==2 || App.getPedido().getCliente().getCodigo()==3) &&
									App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() && App.getPedido().getDadosConsumidorFinal() == null) {
								mBuilder.setPositiveButton("INFORMAR CPF",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												cadastroConsumidorFinal();
											}
										});

								mBuilder.setNegativeButton("NOVO PEDIDO",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(true);
												new UtilitiesManipulacaoPedido(
														oCurrentActivity)
														.SalvarPedido();
											}
										});

							} else {
								mBuilder.setPositiveButton("Sim",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(true);
												new UtilitiesManipulacaoPedido(
														oCurrentActivity)
														.SalvarPedido();
											}
										});

								mBuilder.setNegativeButton("Não",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(false);
												reabrirPopUp();
											}
										});
							}
						} else if (ex instanceof OrderDiscountAuthorizationException) {

							// "Sim" marks the item as requesting price authorization and runs the
							// whole save again.
							mBuilder.setPositiveButton("Sim",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											produtoPendenteDeAdicao
													.setSolicitandoAutorizacaoPreco(true);
											SalvaProdutoPedido();
										}
									});

							mBuilder.setNegativeButton("Não",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											reabrirPopUp();
										}
									});

						} else {
							mBuilder.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											reabrirPopUp();
										}
									});
						}

						AlertDialog alerta = mBuilder.create();
						alerta.show();
					}
				});
			} catch (NumberFormatException e) {
				oCurrentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								oCurrentActivity);
						mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
						mBuilder.setTitle("Atenção");
						mBuilder.setMessage("Valor de entrada inválido. Verifique as informações digitadas e tente novamente.");
						mBuilder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Map<String, String> mMap = new HashMap<String, String>();

										mMap.put("Cod_Produto",
												Integer.toString(oProduto
														.getCodigo()));
										mMap.put("Field_Qtde",
												editTextQuantidade.getText()
														.toString());
										mMap.put("Field_Desc",
												editTextDesconto.getText()
														.toString());
										mMap.put("Field_Valor",
												editTextValor.getText()
														.toString());
										mMap.put("Field_ValorUn",
												editTextValorUnidadeOuTotal.getText()
														.toString());
										// The exception goes to BugSense before the product popup
										// is reopened.
										BugSenseHandler
												.sendExceptionMessage(
														"PEDIDOUTILS",
														"PESALES_HANDLED_ADDPRODUTO",
														e);

										reabrirPopUp();
									}
								});

						AlertDialog alerta = mBuilder.create();
						alerta.show();
					}
				});
			}

			// Also reached after either catch block, so a pending move-to-back is carried out even
			// when an error dialog was queued.
			if (fMoveTaskToBack) {
				oCurrentActivity.moveTaskToBack(true);
			}
		}

		/**
		 * Not shown for guarantee orders. The dialog cannot be cancelled, so the user must pick
		 * one of its buttons.
		 */
		public final void cadastroConsumidorFinal() {
			if (!App.getPedido().isPedidoGarantia()) {
				DialogConsumidorFinal dcf = new DialogConsumidorFinal();
				dcf.setOnClickConsumidorFinal(new OnClickConsumidorFinal() {
					@Override
					public void onClickSalvarConsumidorFinal() {

					}

					@Override
					public void onClickCancelarConsumidorFinal() {

					}
				});
				dcf.setCancelable(false);
				dcf.show(((AppCompatActivity) oCurrentActivity).getSupportFragmentManager(), "dialog_consumidor_final");
			}

		}
				public final DialogInterface.OnCancelListener createMoveTaskToBackCancelListener() {
						return new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
										// Sends the whole task to the background instead of
										// finishing the activity.
										oCurrentActivity.moveTaskToBack(true);
								}
						};
				}

				public final DialogInterface.OnClickListener createMoveTaskToBackOnClickListener() {
						return new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										oCurrentActivity.moveTaskToBack(true);
								}
						};
				}

				public final void setDadosProduto() {
						// Does nothing until a product is pending, so the pending quantity is left
						// unchanged.
						if (produtoPendenteDeAdicao == null) {
								return;
						}

						double dQuantidade = 0;
						try {
								if (!oProduto.isUsaMultiploQtde()) {
										dQuantidade = Double.parseDouble(String.valueOf(oProduto.getQuantidade()));
								}
						} catch (NumberFormatException exception) {
						}

						if (produtoPendenteDeAdicao.isUsaMultiploQtde()) {
								// Quantity is counted in multiples: 3 at a multiple of 12 gives
								// 36, and with 10 already in the order and summing on, 46. This
								// parse is outside the try, so a non-numeric quantity throws here.
								dQuantidade = Double.parseDouble(String.valueOf(oProduto.getQuantidade())) * oProduto.getMultiplo();
								if (oProduto.isPreviamenteInseridoPedido() && oProduto.isSomaQuantidade()) {
										// Soma a quantidade já existente no pedido
										dQuantidade = (Double.parseDouble(String.valueOf(oProduto.getQuantidade())) * oProduto.getMultiplo())
												+ new Pedidos().obterProdutoPedido(App.getPedido(), new ProdutoBase(oProduto), false).getQuantidade();
								}
								produtoPendenteDeAdicao.setQuantidade(dQuantidade);
						} else {
								produtoPendenteDeAdicao.setQuantidade(oProduto.getQuantidade());
						}

						// Runs after both quantity paths, so the sign is flipped on the final
						// value, whether it came from the multiple or was copied as is.
						if ((App.getPedido().getTipoVenda().getCodigo() == 11) && (oProduto.getTipoOperacaoTroca() == 2)) {
								produtoPendenteDeAdicao.setQuantidade(produtoPendenteDeAdicao.getQuantidade() * -1);
						}
				}
    } // fim public class SalvarProduto

		public class LoteAdapter extends ArrayAdapterMaxima<Lote> {
				public LoteAdapter(final Context context,
													 final int textViewResourceId, final List<Lote> objects) {
						super(context, textViewResourceId, objects);
				}

				@Override
				public View getView(final int position, View convertView, final ViewGroup parent) {
						// Inflates only when no recycled row is given; otherwise the row's views
						// are reused and every field is overwritten below.
						if (convertView == null) {
								final LayoutInflater vi = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								convertView = vi.inflate(R.layout.adapter_lote_listagem, null);
						}
						final Lote lote = items.get(position);
						final TextView numLote = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_codigo);
						final TextView qteLote = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_quantidade);
						final TextView dtValidade = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_dtvalidade);
						final TextView codFilial = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_codfilial);
						numLote.setText(lote.getNumLote());
						qteLote.setText(String.valueOf(lote.getQt()));
						dtValidade.setText(App.dtFormatShortNone.format(lote.getDtValidade()));
						codFilial.setText(lote.getCodFilial());
						return convertView;
				}
		}
}
