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

/**
 * One instance can be registered as the focus, click, check-change and DialogFilialRetira dismiss
 * listener for many views at once, so all screen state sits in shared public fields.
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
    public double valorAnteriorEdtQuantidade, valorAnteriorEdtDesconto;
    public double valorAnteriorEdtValor, valorAnteriorEdtValorUnidadeOuTotal;
    public boolean vSempreExibirVlUnit, vExibirPrecoUnitInformacoesExtra;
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
    public boolean vDesabilitaAlertaEstoque = false;
    /**
     * Read when the object is constructed, so App.getAppContext() must already be set by then.
     * Mode 0 opens the "PESalesPrefs" file as private to this app.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public Produto produtoPendenteDeAdicao;
    //Regex pra verificar se a String é numérica
    public Pattern pattern = Pattern.compile("[0-9]+$");
    public boolean vBloqueiaAlteracaoPedBonific;
    public int tempoPesquisa = 1000;
    public int tempoPesquisavalor = 500;
    public boolean rodaconsulta = false;
    public Matcher matcher;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. That thread must
     * have a Looper, or construction throws a RuntimeException.
     */
    public Handler handler = new Handler();
    public boolean rodandoBusca = false;
    /**
     * Stays null until the first search stores a timestamp.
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

    public boolean finalizouRecalculo;
    /**
     * This is boxed, so it stays null until it is assigned. Unboxing it in a condition before then
     * throws a NullPointerException.
     */
    public Boolean isModoEdit;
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
    public boolean vIgnorarUltimaFilialRetira;
    public int vQuantidadeMaximaEstoque;
    public boolean considerarAdicaoDeQuantidadeMultipla;
    public boolean notificarProdutoCampanha3306;
    public boolean ABRIR_PRODUTO_NA_MULTSELECAO;
    public boolean notificacaoBrinde;
    public boolean exibirMargem;
}
