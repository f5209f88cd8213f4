/*
 * Drives the order header tab. onViewCreated binds the views, and onStart reads settings, wires
 * the listeners and fills the spinners from the order held by App. A change on the branch, NF
 * branch, sale type, payment plan or billing spinner starts a new ProcessaAtualizacaoSpinner. That
 * task snapshots the selected items on the UI thread, applies the change through the Pedidos BLL
 * in the background, and records in a bit mask which spinners onPostExecute must refill through
 * AtualizarSpinner. A payment plan change on an order with items takes two passes: the first only
 * shows a dialog, and the user's answer starts another task. Dialogs for transport, header
 * discount, order options, professional commission, bonus type and complementary orders write
 * straight into the shared Pedido and usually notify its observable.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;
import norvavan.android.Widgets.AdapterView.OnItemSelectedListenerWrapper;
import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.ClientesAutorizados;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.FiltroSugestao;
import selratia.android.BLL.Fretes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.Profissionais;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.SugestaoMaxPromotorBll;
import selratia.android.BLL.TiposVenda;
import selratia.android.BLL.Tributacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ClienteAutorizado;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.CodigoFiscalOperacao;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.GenericModel;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoSugerido;
import selratia.android.Entity.Representante;
import selratia.android.Entity.TipoBonificacao;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.DatabaseMismatchException;
import selratia.android.Exceptions.DuplicarProdutoException;
import selratia.android.Exceptions.LoginFailedException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.activities.ActDadosCartao;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActPedidoCabecalhoPlanoPgtoFlex;
import selratia.android.activities.ActPedidoCabecalhoPlanoPgtoVenc;
import selratia.android.activities.ActPedidoCabecalhoTransportePesquisar;
import selratia.android.activities.FiltroGenericoActivity;
import selratia.android.activities.SugestaoDeVendaMaxPromotorActivity;
import selratia.android.adapters.AdaptarArrayTransp;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.enums.FiltroGenericoEnum;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.SalvarPedidoEmAndamento;
import selratia.android.utilities.UtilAlertas;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

/**
 * Header screen of an order, made of collapsible cards. It reacts to order reloads, to the
 * future-delivery order choice and to checkbox changes, and it handles the TV8 client link.
 * <p>
 * Header tab of the order screen. All listeners and spinner fills are set up in onStart, and only
 * when App.naoRecarregarDadosAoVoltar is false. With that flag set, coming back to the screen
 * leaves the widgets and order state untouched.
 * <p>
 * Header tab of the order. atualizarDados reloads the order, branch, client and representative
 * data into the views, and every view it touches may be unbound.
 * <p>
 * Header tab of the order screen. It keeps the header spinners in step with the order held by App
 * and edits the per-user order options.
 */
public class FragPedidoCabecalho extends FragAba implements
        IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    // Global
    public Activity oCurrentActivity;
    /**
     * Preferences file "PESalesPrefs", opened in onStart. DialogOpcoesManipulacaoPedido reads and
     * writes its two option flags only when this is non-null; while it is null, that dialog shows
     * unchecked boxes and its Save button neither stores anything nor closes the dialog.
     */
    public SharedPreferences settings;
    /**
     * History of branch spinner positions. onViewCreated seeds it with 0, and the branch listener
     * appends the new position on every real change. voltarFilial restores the entry before the
     * last one, so it undoes the most recent change.
     */
    public List<Integer> positionFilialBackup = new ArrayList<Integer>();
    /**
     * Only this instance is cancelled by onPause. The spinner listeners start their own new
     * ProcessaAtualizacaoSpinner objects, which are not kept here.
     */
    public ProcessaAtualizacaoSpinner asyncTask;
    /**
     * Comes from ActPedido in onStart. onActivityResult uses it for request 50, so it must have
     * been set by an onStart that ran with the reload flag false.
     */
    public UtilitiesManipulacaoPedido oPedidoManipulacao;
    /**
     * Order cached from App.getPedido() in onStart. Some methods use this field and others read
     * App.getPedido() again; both refer to the same object only while App keeps holding the order
     * cached here.
     */
    public Pedido pedido;

    /**
     * Set in checarPermissoes from access check 200/19. atualizarDados uses it to decide whether
     * the RCA balance is printed or replaced by "----", and whether a non-positive balance turns
     * red.
     */
    public boolean vExibirDebCredRCA = true;
    /**
     * Read from CONFIRMAR_ALTERACAO_PLANO_PAGTO (default "S"). Together with the three hide flags
     * below, it decides whether a plan change on an order with items offers the action menu or a
     * plain yes/no question.
     */
    public boolean vConfirmarAlteracaoPlanoPagto = true;
    /**
     * When this flag and the next two are all true, the action menu would be empty, so the plain
     * yes/no question is shown instead.
     */
    public boolean vOcultarManterPrecoInformado = false;
    public boolean vOcultarManterDescontoInformado = false;
    public boolean vOcultarUtilizarPrecoTabela = false;
    /**
     * Set in checarPermissoes from access check 200/31. onStart runs checarPermissoes before
     * processaDadosSpinnerClienteAutorizado, so the authorized-client row sees the current value.
     */
    public boolean vUsaClienteAutorizado = false;
    public long vNumPedidoSelecionado = -1;

    // Códigos dos spinners
    public final int COD_SPINNER_FILIAL;
    /**
     * Together with COD_SPINNER_FILIAL, the constructor assigns these the values 0 to 9. They
     * match the tipo cases of AtualizarSpinner and the first argument of
     * ProcessaAtualizacaoSpinner, but the calls in this class pass the numbers directly.
     */
    public final int COD_SPINNER_TIPO_VENDA;
    public final int COD_SPINNER_PLANO_PAGAMENTO;
    public final int COD_SPINNER_COBRANCA;
    public final int COD_SPINNER_TIPO_FRETE_DESPACHO;
    public final int COD_SPINNER_TIPO_FRETE_REDESPACHO;
    public final int COD_SPINNER_TRANSPORTADORAS_DESPACHO;
    public final int COD_SPINNER_TRANSPORTADORAS_REDESPACHO;
    public final int COD_SPINNER_FILIAL_NF;
    public final int COD_SPINNER_TURNO_ENTREGA;

    // View's Area
    public CardView linearLayoutTransp;
    public CardView cardViewDadosPedido, cardViewDadosCliente, cardViewInformacoesPedido, cardViewOpcoesPedido;
    public ImageButton btnOpcoesManPedido;
    public ImageButton buttonPesqTransDesp, buttonPesqTransRed;
    public Button buttonTranspConfirmar, buttonTranspCancelar;
    public TextView txtNumPedido;
    public TextView txtNumPedidoLabel;
    public TextView txtData;
    public TextView txtCliente;
    public TextView txtNomeClienteTV8;
    /**
     * The freight and carrier summary text views are filled by CarregarDadosTransporte, not by the
     * transport dialog itself.
     */
    public TextView txtFreteDespacho;
    public TextView txtFreteRedespacho;
    public TextView txtTransportDespacho;
    public TextView txtTransportRedespacho;
    /**
     * Receiver client code and its title. onStart shows them only when the order's configuration
     * asks for a receiver; CarregarDadosTransporte fills the value.
     */
    public TextView txtCodCliRecebedor;
    public TextView txtCodCliRecebedorTitulo;
    /**
     * Visible only for sale type 8. Touching it opens DialogEntregaFutura, and the chosen order
     * arrives through onPedidoSelecionado.
     */
    public EditText editTextNumeroPedidoTv7;
    public LinearLayout layoutNumeroPedidoTv7;
    public ImageButton btnPesquisarClienteTv8;
    /**
     * Shown as checked and locked once a TV8 client code other than 0 is set. Its own listener
     * only toggles the value row and label, and never writes to the order.
     */
    public CheckBox checkBoxContaOrdem;
    public LinearLayout linearCobranca;
    public LinearLayout linearFretes;
    public LinearLayout linearDescontoCab;
    public LinearLayout linearClienteRecebedor;
    public LinearLayout linearPlanoPagamento;
    public LinearLayout linearPlanoPagamentoPrazo;
    public LinearLayout linearTitleVendaOrdem;
    public LinearLayout labelContaOrdem;
    public LinearLayout linearlayoutContaOrdemValue;

    public LinearLayout linearLayoutSaldoCcRca;
    public LinearLayout linearLayoutSaldoCcRcaRotulo;
    public LinearLayout layoutTurnoEntrega;
    public LinearLayout linearLayoutFilialRetira;

    public TextView txtSaldoCCRca;
    public TextView txtSaldoDisponivelCCRca;
    public TextView labelSaldoDisponivelCCRca;
    public LinearLayout linearLayoutControleCxFechada;
    public LinearLayout layoutDadosPedido;
    public LinearLayout layoutDadosCliente;
    public LinearLayout layoutInfoPedido;
    public LinearLayout layoutDadosTransporte;
    public LinearLayout layoutOpcoesPedido;
    public CheckBox checkDadosPedido;
    public CheckBox checkDadosCliente;
    public CheckBox checkInfoPedido;
    public CheckBox checkDadosTransporte;
    public CheckBox checkOpcoesPedido;
    /**
     * Built in onStart directly over the order's available branch lists. AtualizarSpinner(0)
     * reuses these instead of creating new adapters, so it can run only after onStart has built
     * them.
     */
    public ArrayAdapter<Filial> spinnerArrayAdapterFilial;
    public ArrayAdapter<Filial> spinnerArrayAdapterFilialNF;

    public LinearLayout linearLayoutDescontoCabecalho;
    public LinearLayout linearLayoutFilialNF;

    public Spinner spinnerFilial;
    public Spinner spinnerTipoVenda;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerCobranca;
    public Spinner spinnerFilialNF;
    /**
     * The freight, carrier and receiver spinners live inside the transport dialog. They are looked
     * up again each time that dialog opens, so after it closes these fields still point at the
     * last dialog's views, which onActivityResult request 0 uses.
     */
    public Spinner spinnerFreteDespacho;
    public Spinner spinnerFreteRedespacho;
    public Spinner spinnerTranspDespacho;
    public Spinner spinnerTranspRedespacho;
    public Spinner spinnerClienteRecebedor;
    public Spinner spinnerFilialRetira;
    public Spinner spinnerTurnoEntrega;
    public Spinner spinnerClienteAutorizado;

    public CheckBox chkControleCaixaFechada;
    public CheckBox chkArredondamentoAutomaticoMultiplo;

    public TextView txtLimiteCliente;
    public TextView txtLimiteDisponivel;
    public TextView txtLimiteParceiros;
    public TextView txtCreditoCliente;
    public TextView txtEmailNfe;
    public TextView txtCobranca;
    public TextView txtPlanoPagtoPrazoMedio;
    public TextView txtPlanoPagtoValorMinimo;

    public LinearLayout linearLayoutLimiteCredito;
    public LinearLayout linearLayoutLimiteCreditoRotulos;
    public LinearLayout linearEmailNfe;
    public LinearLayout linearCreditoCliente;
    public LinearLayout linearCreditoClienteRotulos;
    public LinearLayout linearLayoutPrazoMedio;
    public EditText edtValorEntrada;
    public TextView lblValorEntrada;

    /**
     * Allowed freight codes, loaded on first use and then kept for the life of the fragment.
     * Spinner position i in the transport dialog corresponds to entry i of these lists.
     */
    public List<String> listaFretesDespacho;
    public List<String> listaFretesRedespacho;

    public ImageButton btnConfigPlanoPagto;
    public ImageButton btnConfigurarFrete;
    public ImageButton btnConfigurarDescontoCabecalho;
    /**
     * Botão que abre a tela de dados do cartão de crédito.
     */
    public ImageButton btnConfigCobranca;
    public ImageButton btnTipoBonif;
    public TextView tvVendaAssistida;
    public TextView txtTipoPedido;
    public RadioGroup rgVendaAssistida;
    public RadioButton rbVASim;
    public RadioButton rbVANao;
    public LinearLayout linearClienteAutorizado;
    public ImageButton btnOpcoeComissaoProfissional;
    public CheckBox fragCabecalhoCardviewChkPedidoComplementar;
    public TextView fragCabecalhoCardviewTxtPedidoComplementar;
    public LinearLayout linearOpcoesComissaoProfissional;

    /**
     * Position of the order's plan found by AtualizarSpinner(2). The "Não" answer of the plan
     * change question selects it again to undo the visible choice.
     */
    public int posicaoPlanoPagamentoAnterior;
    /**
     * Set in onStart. The filial retira row appears only when this config, alterarFilialRetira and
     * the branch's closed-deposit stock flag are all true.
     */
    public boolean utilizaFilialRetiraCabecalho;
    public boolean utilizamegadesconto;
    public boolean habilitar_maxcatalogo;
    public boolean utilizaSugestao;
    public boolean alterarFilialRetira;
    public boolean vendaGarantida;
    /**
     * Set by the sale type branch of doInBackground. onPostExecute uses it to auto-click the bonus
     * button once, and then clears it.
     */
    public boolean isProcessouTipoBonificacao = false;
    /**
     * Reread from configuration at each atualizarDados. Decides whether the available RCA balance
     * row can be shown.
     */
    public boolean EXIBIR_SALDOCC_DISPONIVEL;
    public boolean pedidoPossuiItensInseridos3306;
    /**
     * Defaults to true in the constructor and is reread from BLOQUEAR_PLANO_COB_3306 in onStart.
     * It gates the rule from desabilitarPlanoCobranca3306 in both onStart and reload.
     */
    public boolean bloquearPlanoCob3306;
    /**
     * Index chosen in the suggestion list, with -1 meaning nothing chosen.
     * exibirSugestaoMaxPromotor resets it each time it opens the list.
     */
    public int indiceSugestaoSelecionado;

    /**
     * The spinner codes are final instance fields, so they are assigned here; the remaining flags
     * get their starting values before onStart reads configuration.
     */
    public FragPedidoCabecalho() {
        COD_SPINNER_FILIAL = 0;
        COD_SPINNER_TIPO_VENDA = 1;
        COD_SPINNER_PLANO_PAGAMENTO = 2;
        COD_SPINNER_COBRANCA = 3;
        COD_SPINNER_TIPO_FRETE_DESPACHO = 4;
        COD_SPINNER_TIPO_FRETE_REDESPACHO = 5;
        COD_SPINNER_TRANSPORTADORAS_DESPACHO = 6;
        COD_SPINNER_TRANSPORTADORAS_REDESPACHO = 7;
        COD_SPINNER_FILIAL_NF = 8;
        COD_SPINNER_TURNO_ENTREGA = 9;
        EXIBIR_SALDOCC_DISPONIVEL = false;
        pedidoPossuiItensInseridos3306 = false;
        bloquearPlanoCob3306 = true;
        indiceSugestaoSelecionado = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_cabecalho_cardview, container,
                false);
    }

    /**
     * Only looks up views and sets the conta e ordem, TV8, suggestion and budget import state.
     * Listeners that depend on settings and permissions are attached later in onStart.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnOpcoesManPedido = (ImageButton) view.findViewById(R.id.btnOpcoesManPedido);
        txtNumPedido = (TextView) view.findViewById(R.id.txtNumPedido);
        txtNumPedidoLabel = (TextView) view.findViewById(R.id.txtNumPedidoLabel);
        txtData = (TextView) view.findViewById(R.id.txtData);
        txtCliente = (TextView) view.findViewById(R.id.txtCliente);
        txtLimiteCliente = (TextView) view.findViewById(R.id.txtLimiteCliente);
        txtLimiteDisponivel = (TextView) view.findViewById(R.id.txtLimiteDisponivel);
        txtLimiteParceiros = (TextView) view.findViewById(R.id.txtLimiteParceiros);
        txtSaldoCCRca = (TextView) view.findViewById(R.id.txtSaldoCCRca);
        txtSaldoDisponivelCCRca = (TextView) view.findViewById(R.id.txtSaldoDisponivelCCRca);
        labelSaldoDisponivelCCRca = (TextView) view.findViewById(R.id.labelSaldoDisponivelCCRca);

        txtPlanoPagtoPrazoMedio = (TextView) view.findViewById(R.id.txtPlanoPagtoPrazoMedio);
        txtPlanoPagtoValorMinimo = (TextView) view.findViewById(R.id.txtPlanoPagtoValorMinimo);
        txtEmailNfe = (TextView) view.findViewById(R.id.txtEmailNfe);
        txtCreditoCliente = (TextView) view.findViewById(R.id.txtCreditoCliente);

        txtFreteDespacho = (TextView) view.findViewById(R.id.txtFreteDespacho);
        txtFreteRedespacho = (TextView) view.findViewById(R.id.txtFreteRedespacho);
        txtCodCliRecebedor = (TextView) view.findViewById(R.id.txtCodClienteRecebedor);
        txtCodCliRecebedorTitulo = (TextView) view.findViewById(R.id.txtCodClienteRecebedorTitulo);
        txtTransportDespacho = (TextView) view.findViewById(R.id.txtTransportDespacho);
        txtTransportRedespacho = (TextView) view.findViewById(R.id.txtTransportRedespacho);
        chkControleCaixaFechada = (CheckBox) view.findViewById(R.id.chkControleCaixaFechada);
        chkArredondamentoAutomaticoMultiplo = (CheckBox) view.findViewById(R.id.chkArredondamentoAutomaticoMultiplo);
        spinnerFilial = (Spinner) view.findViewById(R.id.spinnerFilial);
        spinnerFilialRetira = (Spinner) view.findViewById(R.id.spinnerFilialRetira);
        // Each view creation appends a 0, so voltarFilial always has at least one earlier entry
        // once a branch change has been recorded.
        positionFilialBackup.add(0);
        spinnerFilialNF = (Spinner) view.findViewById(R.id.spinnerFilialNF);
        spinnerTipoVenda = (Spinner) view.findViewById(R.id.spinnerTipoVenda);
        spinnerPlanoPagto = (Spinner) view.findViewById(R.id.spinnerPlanoPagto);
        spinnerCobranca = (Spinner) view.findViewById(R.id.spinnerCobranca);
        spinnerTurnoEntrega = (Spinner) view.findViewById(R.id.spinnerTurnoEntrega);
        spinnerClienteAutorizado = (Spinner) view.findViewById(R.id.spinnerClienteAutorizado);
        edtValorEntrada = (EditText) view.findViewById(R.id.edtValorEntrada);
        lblValorEntrada = (TextView) view.findViewById(R.id.lblValorEntrada);
        btnConfigPlanoPagto = (ImageButton) view.findViewById(R.id.btnConfigPlanoPagto);
        btnConfigurarFrete = (ImageButton) view.findViewById(R.id.btnConfigurarFrete);
        btnConfigurarDescontoCabecalho = (ImageButton) view.findViewById(R.id.btnConfigurarDescontoCabecalho);
        btnConfigCobranca = (ImageButton) view.findViewById(R.id.btnConfigCobranca);
        linearLayoutControleCxFechada = (LinearLayout) view.findViewById(R.id.linearLayoutControleCxFechada);
        linearLayoutDescontoCabecalho = (LinearLayout) view.findViewById(R.id.linearLayoutDescontoCabecalho);
        linearLayoutFilialRetira = (LinearLayout) view.findViewById(R.id.linearLayoutFilialRetira);
        linearLayoutFilialNF = (LinearLayout) view.findViewById(R.id.linearLayoutFilialNF);
        linearClienteAutorizado = (LinearLayout) view.findViewById(R.id.linearClienteAutorizado);
        editTextNumeroPedidoTv7 = (EditText) view.findViewById(R.id.fragCabecalhoCardViewNumpedidotv7);
        btnTipoBonif=view.findViewById(R.id.btnTipoBonif);
        txtTipoPedido = (TextView) view.findViewById(R.id.txtTipoPedido);

        tvVendaAssistida = (TextView) view.findViewById(R.id.tvVendaAssistida);
        rgVendaAssistida = (RadioGroup) view.findViewById(R.id.rgVendaAssistida);
        rbVASim = (RadioButton) view.findViewById(R.id.rbVASim);
        rbVANao = (RadioButton) view.findViewById(R.id.rbVANao);

        btnOpcoeComissaoProfissional=view.findViewById(R.id.btnOpcoeComissaoProfissional);
        linearOpcoesComissaoProfissional=view.findViewById(R.id.linearOpcoesComissaoProfissional);

        layoutNumeroPedidoTv7=view.findViewById(R.id.layoutNumeroPedidoTv7);
        linearTitleVendaOrdem=view.findViewById(R.id.linearTitleVendaOrdem);
        labelContaOrdem=view.findViewById(R.id.labelContaOrdem);
        linearlayoutContaOrdemValue=view.findViewById(R.id.linearlayoutContaOrdemValue);
        checkBoxContaOrdem = (CheckBox) view.findViewById(R.id.checkBoxContaOrdem);
        txtNomeClienteTV8=view.findViewById(R.id.txtNomeClienteTv8);

        // The conta e ordem title starts hidden and is shown only for an order already marked as
        // conta e ordem. With a TV8 client code that is non-null and non-zero, the box is checked
        // and locked so the chosen client cannot be unlinked here.
        linearTitleVendaOrdem.setVisibility(View.GONE);

        if(App.getPedido() != null && App.getPedido().isVendaContaOrdem() ){
            linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            linearlayoutContaOrdemValue.setVisibility(View.VISIBLE);
            linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            if(App.getPedido().getCodigoClienteTV8() != null && App.getPedido().getCodigoClienteTV8() !=0){
                checkBoxContaOrdem.setChecked(true);
                labelContaOrdem.setVisibility(View.VISIBLE);
                checkBoxContaOrdem.setEnabled(false);
            }
        }

        btnPesquisarClienteTv8 = (ImageButton) view.findViewById(R.id.btnPesquisarClienteTv8);

        // Only switches the value row and label between visible and gone; the order's conta e
        // ordem flag is set by the sale type listener and atualizarDados.
        checkBoxContaOrdem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    linearlayoutContaOrdemValue.setVisibility((View.VISIBLE));
                    labelContaOrdem.setVisibility(View.VISIBLE);
                }else{
                    linearlayoutContaOrdemValue.setVisibility((View.GONE));
                    labelContaOrdem.setVisibility(View.GONE);
                }
            }
        });

        // Opens the generic filter in single selection mode, limited to TV8 clients. It starts
        // through the activity with request 100, so the answer goes to the activity; this
        // fragment's onActivityResult has no case for 100.
        btnPesquisarClienteTv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(getContext(), FiltroGenericoActivity.class);
            intent.putExtra("MULTIPLA_SELECAO", false);
            intent.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES);
            intent.putExtra("FILTRAR_APENAS_CLIENTE_TV8", true);
            FragPedidoCabecalho.this.getActivity().startActivityForResult(intent,100);
            }
        });

        // Shows the stored TV8 client name, or a prompt when none is set.
        if(App.getPedido().getDescricaoClienteTV8() != null){
            txtNomeClienteTV8.setText(App.getPedido().getDescricaoClienteTV8());
        }else{
            txtNomeClienteTV8.setText("Selecione o cliente!");
        }

        // Transportadoras para despacho e redespacho
        linearLayoutTransp = (CardView) view.findViewById(R.id.linearLayoutTransp);

        // Cardviews
        cardViewDadosPedido = (CardView) view.findViewById(R.id.cardViewDadosPedido);
        // These card and section lookups give checarPermissoes and the card toggles in
        // onCheckedChanged the containers they hide or show.
        cardViewDadosCliente = (CardView) view.findViewById(R.id.cardViewDadosCliente);
        cardViewInformacoesPedido = (CardView) view.findViewById(R.id.cardViewInfPedido);
        cardViewOpcoesPedido = (CardView) view.findViewById(R.id.cardViewOpcoesPedido);

        linearCobranca = (LinearLayout) view.findViewById(R.id.linearCobranca);
        linearFretes = (LinearLayout) view.findViewById(R.id.linearFretes);
        linearDescontoCab = (LinearLayout) view.findViewById(R.id.linearDescontoCab);

        linearPlanoPagamento = (LinearLayout) view.findViewById(R.id.linearPlanoPagamento);
        linearPlanoPagamentoPrazo = (LinearLayout) view.findViewById(R.id.linearPlanoPagamentoPrazo);

        linearLayoutSaldoCcRca = (LinearLayout) view.findViewById(R.id.linearLayoutSaldoCcRca);
        linearLayoutSaldoCcRcaRotulo = (LinearLayout) view.findViewById(R.id.linearLayoutSaldoCcRcaRotulo);

        layoutTurnoEntrega = (LinearLayout) view.findViewById(R.id.layoutTurnoEntrega);

        linearLayoutLimiteCreditoRotulos = (LinearLayout) view.findViewById(R.id.linearLayoutLimiteCreditoRotulos);
        linearLayoutLimiteCredito = (LinearLayout) view.findViewById(R.id.linearLayoutLimiteCredito);
        linearLayoutPrazoMedio = (LinearLayout) view.findViewById(R.id.linearLayoutPrazoMedio);

        linearEmailNfe = (LinearLayout) view.findViewById(R.id.linearEmailNfe);
        linearCreditoCliente = (LinearLayout) view.findViewById(R.id.linearCreditoCliente);
        linearCreditoClienteRotulos = (LinearLayout) view.findViewById(R.id.linearCreditoClienteRotulos);

        txtCobranca = (TextView) view.findViewById(R.id.txtCobranca);

        // The five check boxes fold and unfold the header sections; onStart routes all of them to
        // this fragment's onCheckedChanged.
        checkDadosPedido = (CheckBox) view.findViewById(R.id.checkDadosPedido);
        checkDadosCliente = (CheckBox) view.findViewById(R.id.checkDadosCliente);
        checkInfoPedido = (CheckBox) view.findViewById(R.id.checkInfoPedido);
        checkDadosTransporte = (CheckBox) view.findViewById(R.id.checkDadosTransporte);
        checkOpcoesPedido = (CheckBox) view.findViewById(R.id.checkOpcoesPedido);

        layoutDadosPedido = (LinearLayout) view.findViewById(R.id.layoutDadosPedido);
        layoutDadosCliente = (LinearLayout) view.findViewById(R.id.layoutDadosCliente);
        layoutInfoPedido = (LinearLayout) view.findViewById(R.id.layoutInfoPedido);
        layoutDadosTransporte = (LinearLayout) view.findViewById(R.id.layoutDadosTransporte);
        layoutOpcoesPedido = (LinearLayout) view.findViewById(R.id.layoutOpcoesPedido);

        fragCabecalhoCardviewChkPedidoComplementar = (CheckBox) view.findViewById(R.id.fragCabecalhoCardviewChkPedidoComplementar);
        fragCabecalhoCardviewTxtPedidoComplementar = (TextView) view.findViewById(R.id.fragCabecalhoCardviewTxtPedidoComplementar);

        // Both run on every view creation. If the client has saved suggestions, their list opens
        // at once, and an order being imported from a budget gets its items inserted again.
        exibirSugestaoMaxPromotor();
        exibirInsercaoDeProdutosDoOrcamento();
    }

    /**
     * Clears the parent link of a complementary order. The opening date comes back from its
     * backup, and passing null to marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual enables
     * the plan and billing spinners again; the two branch spinners stay disabled.
     */
    public final void zerarViewsEhDadosDoPedidoComplementar(){
        fragCabecalhoCardviewTxtPedidoComplementar.setText(null);
        this.pedido.setCodigoPaiPedidoComplementar(0L);
        this.pedido.setDataAberturaPedido(this.pedido.getDataAberturaPedidoBackup());
        marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(null,0L);
    }

    /**
     * Lists the client's orders as (RCA number, ERP number) pairs. Choosing one makes it the
     * parent of this complementary order, and the dialog's listener maps the clicked row back to
     * the same pair list.
     */
    public final void exibirPedidosDoCliente() {
        Pedidos pedidos = new Pedidos();
        List<Pair<Long, Long>> listaPedidos = null;
        listaPedidos = pedidos.getPedidosDoClienteString(String.valueOf( pedido.getCliente().getCodigo() ));
        pedidos.Dispose();



        /*aqui exibe a lista de pedidos e direciona a classe para marcar o pedido em uso para complementar*/

        String[] listaString = new String[listaPedidos.size()];
        // An empty pair list gets a single placeholder row; the click listener ignores it because
        // it finds no pair to use.
        if(listaPedidos.size() == 0){
            listaString = new String[] {"Nenhum Pedido encontrado"};
        } else {
            int i = 0;
            for (Pair<Long, Long> codigoPedido : listaPedidos) {
                // Arrays.toString on a one-element array gives the text inside brackets, and the
                // two replace calls strip them. For the pair (1234, 987), the row reads "Nº
                // RCA/ERP: 1234 / 987".
                listaString[i] = Arrays.toString(new String[] {"Nº RCA/ERP: " +  codigoPedido.first + " / " +  codigoPedido.second }).replace("[", "").replace("]", "");
                i++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setIcon(R.drawable.ic_informacao);
        builder.setTitle("Selecionar Pedido");
        builder.setItems(listaString, getListenerPedidoComplementar(listaPedidos));
        builder.show();
    }

    /**
     * Rows were built in the same order as the list, so the dialog's which index picks the
     * matching pair. After marking the parent, the alerts are recalculated.
     */
    public final DialogInterface.OnClickListener getListenerPedidoComplementar(final List<Pair<Long, Long>> codigoPedidosHistorico){
        DialogInterface.OnClickListener  onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards the placeholder row, which is shown when the list is empty.
                if(codigoPedidosHistorico != null && codigoPedidosHistorico.size() > 0){
                    marcarPedidoSelecionado(codigoPedidosHistorico.get(which).first.toString(), codigoPedidosHistorico.get(which).second.toString());
                    validarAlertas( );
                }
            }
        };
        return onClickListener;
    }

    /**
     * codigoRca is stored as the parent code and shown on screen, while the ERP number is used to
     * load the parent order, first from the history.
     */
    public final void marcarPedidoSelecionado(String codigoRca, String numeroPedidoErp) {

        // A code that UtilFuncoes.longValido rejects clears all complementary data instead of
        // loading anything.
        if(!UtilFuncoes.longValido(codigoRca)){
            zerarViewsEhDadosDoPedidoComplementar();
            return;
        }

        Pedidos oPedidoBll;
        UtilFuncoes.toLong(codigoRca);
        Pedido pedidoSelecionado = null;
        Long numeroPedidoERP = UtilFuncoes.toLong(numeroPedidoErp);
        oPedidoBll = new Pedidos();
        try {
            pedidoSelecionado = oPedidoBll.carregarPedidoDoHistorico(numeroPedidoERP, null);
            if (pedidoSelecionado == null)
                pedidoSelecionado = oPedidoBll.carregarPedido(numeroPedidoERP, false, pedidoSelecionado.getNumPedidoERP());//pedido não enviado
            // On success, the current order takes the parent's opening date, shows the RCA code,
            // and copies the parent's billing and plan.
            if(pedidoSelecionado != null){
                pedido.setDataAberturaPedido(pedidoSelecionado.getDataAberturaPedido());
                fragCabecalhoCardviewTxtPedidoComplementar.setText(codigoRca);
                marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(pedidoSelecionado, UtilFuncoes.toLong(codigoRca));
            }
        }
        catch (BLLGeneralException e) {
            // A BLL failure is only logged, and the order goes back to having no parent.
            Log.i("FALHA PEDIDO COMPLEMENTAR 0.0:", e.getMessage());
            zerarViewsEhDadosDoPedidoComplementar();
        }
        finally {
            // Releases the BLL whether the lookup succeeded or failed.
            oPedidoBll.Dispose();
        }
    }

    /**
     * Only sets the flag; the parent link is handled by marcarPedidoSelecionado and
     * zerarViewsEhDadosDoPedidoComplementar.
     */
    public final void marcarPedidoComoComplementar(boolean entregaFutura) {
        pedido.setPedidoComplementar(entregaFutura);
    }

    /**
     * The parent number text, which opens the order list when tapped, is shown only while the
     * complementary box is checked.
     */
    public final void validarExibicaoTextViewPedidoComplementar(boolean entregaFutura) {
        if(entregaFutura  ) {
            fragCabecalhoCardviewTxtPedidoComplementar.setVisibility(View.VISIBLE);
        }
        else {

            fragCabecalhoCardviewTxtPedidoComplementar.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling keeps the current check state, while disabling also unchecks the box. Once onStart
     * has attached its listener, that uncheck also clears the parent data.
     */
    public final void habilitarCheckboxPedidoComplementar(boolean habilitar) {
        if(fragCabecalhoCardviewChkPedidoComplementar != null) {
            fragCabecalhoCardviewChkPedidoComplementar.setChecked(habilitar ? fragCabecalhoCardviewChkPedidoComplementar.isChecked() : false);
            fragCabecalhoCardviewChkPedidoComplementar.setEnabled(habilitar);
        }
    }

    /**
     * Copies the parent order's parent code, number, billing, plan and original billing into the
     * current order. It then refills the plan and billing spinners so they show the copied values,
     * and locks them. Both branch spinners end up disabled in either case.
     */
    public final void marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(Pedido pedidoComplementar, long codigoPaiSelecionado) {
        if (pedidoComplementar != null && codigoPaiSelecionado > 0) {
            this.pedido.setCodigoPaiPedidoComplementar(codigoPaiSelecionado);
            this.pedido.setCodigoPaiPedidoERPComplementar(pedidoComplementar.getNumPedido());
            this.pedido.setCobranca(pedidoComplementar.getCobranca());
            this.pedido.setPlanoPagamento(pedidoComplementar.getPlanoPagamento());
            this.pedido.setCobOriginal(pedidoComplementar.getCobOriginal());

            // Refill happens before locking so the spinners display the parent's plan and billing
            // and not a stale choice.
            AtualizarSpinner(2);
            AtualizarSpinner(3);

            spinnerCobranca.setEnabled(false);
            spinnerPlanoPagto.setEnabled(false);
            spinnerFilial.setEnabled(false);
            spinnerFilialNF.setEnabled(false);

        } else {
            spinnerCobranca.setEnabled(true);
            spinnerPlanoPagto.setEnabled(true);
            spinnerFilial.setEnabled(false);
            spinnerFilialNF.setEnabled(false);
        }
    }

    /**
     * Recalculates the order's alerts in the BLL after the complementary state changes.
     */
    public final void validarAlertas(  ) {
        Pedidos pedidosBLL;
        pedidosBLL = new Pedidos();
        pedidosBLL.CalcularAlertasPedido(pedido);
        pedidosBLL.Dispose();
    }

    /**
     * Configuration flags are read on every start, but listeners, adapters and data loading run
     * only when the reload flag is false.
     */
    @Override
    public void onStart() {
        super.onStart();

        oCurrentActivity = getActivity();
        pedido = App.getPedido();
        setHasOptionsMenu(true);

        habilitar_maxcatalogo = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "HABILITA_MAXCATALOGO", "N").equals("S");

        // True only when HABILITA_VENDA_GARANTIA is "S" and the current sale type's description
        // contains "Garantia".
        vendaGarantida = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_GARANTIA", "N").equals("S") &&
                pedido.getTipoVenda().getDescricao().contains("Garantia");

        // Either suggestion setting turns on the suggestions menu item in onCreateOptionsMenu.
        utilizaSugestao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXPROMOTOR", false)
                || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXCATALOGO", false);

        bloquearPlanoCob3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_PLANO_COB_3306", true);

        utilizamegadesconto = App.getConfiguracoesPedido().isPowerPEG();

        utilizaFilialRetiraCabecalho = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_FILIAL_RETIRA_CABECALHO", false);
        // Permission from access check 200/11; it is one of the three conditions in
        // atualizaSpinnerFilialRetira.
        alterarFilialRetira = App.getUsuario().CheckIfAccessIsGranted(200, 11);

        if (!App.naoRecarregarDadosAoVoltar) {
            // All five section toggles share this fragment's onCheckedChanged, which tells them
            // apart by view id.
            checkDadosPedido.setOnCheckedChangeListener(this);
            checkDadosCliente.setOnCheckedChangeListener(this);
            checkInfoPedido.setOnCheckedChangeListener(this);
            checkDadosTransporte.setOnCheckedChangeListener(this);
            checkOpcoesPedido.setOnCheckedChangeListener(this);
            settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
            asyncTask = new FragPedidoCabecalho.ProcessaAtualizacaoSpinner();

            // The receiver row in the header follows the same configuration flag that the
            // transport dialog checks.
            if (pedido != null
                    && pedido.getConfiguracoes() != null
                    && pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                txtCodCliRecebedor.setVisibility(View.VISIBLE);
                txtCodCliRecebedorTitulo.setVisibility(View.VISIBLE);
            } else {
                txtCodCliRecebedor.setVisibility(View.GONE);
                txtCodCliRecebedorTitulo.setVisibility(View.GONE);
            }

            btnOpcoesManPedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogOpcoesManipulacaoPedido();
                }
            });

            btnOpcoeComissaoProfissional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogOpcoesComissaoProfissional();
                }
            });

            // A single builder is kept for the closed-box error. Each failure sets its fields
            // again and creates a new dialog from it.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            // A plain listener, so it also fires for selections made in code. It compares the
            // picked branch with the order's branch, so reselecting the current branch does
            // nothing. A real change records the position, processes the branch in the background
            // and clears the filial retira in the products tab.
            spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (!pedido.getFilial().getCodigo().equals(((Filial) adapterView.getItemAtPosition(position)).getCodigo())) {
                        positionFilialBackup.add(position);
                        new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(0);
                        ((ActPedido) getActivity()).getUtilitiesPedidoProdutos().limparFilialRetira();
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The NF branch listener exists only for orders that use a specific branch; otherwise
            // that spinner's changes are not processed.
            if (pedido.isUsaFilialEspecifica()) {
                spinnerFilialNF.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(8);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }));
            }


            // Bonus authorization is reset on every change. Sale types 30 and 7 at a branch that
            // uses the conta e ordem process mark the order as conta e ordem. Type 7 also drops
            // the TV8 client and offers an unchecked box, type 30 shows only the label, and other
            // types clear the flag and the TV8 code. The background task then reloads sale type
            // and billing.
            spinnerTipoVenda.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    if (App.getPedido() != null)
                        App.getPedido().setAutorizacaoBonificacao(false);

                    // The spinner position is used as an index into getTiposVendaDisponiveis. This
                    // holds because AtualizarSpinner(1) builds the adapter from that same list in
                    // the same order.
                    if (App.getPedido().getTiposVendaDisponiveis() != null &&
                            App.getPedido().getTiposVendaDisponiveis().size() > 0 &&
                            (App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 30 || App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 7) &&
                            App.getPedido().getFilial().isUtilizarprocessocontaeordem()) {
                        App.getPedido().setVendaContaOrdem(true);
                        if (App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 7) {
                            pedido.setCodigoClienteTV8(null);
                            pedido.setDescricaoClienteTV8(null);
                            if (txtNomeClienteTV8 != null) {
                                txtNomeClienteTV8.setText("Selecione o cliente!");
                            }

                            linearTitleVendaOrdem.setVisibility(View.VISIBLE);

                            checkBoxContaOrdem.setEnabled(true);
                            checkBoxContaOrdem.setChecked(false);

                            linearlayoutContaOrdemValue.setVisibility(View.GONE);
                            labelContaOrdem.setVisibility(View.GONE);
                        } else {
                            linearTitleVendaOrdem.setVisibility(View.GONE);
                            labelContaOrdem.setVisibility(View.VISIBLE);

                        }
                    } else {
                        App.getPedido().setVendaContaOrdem(false);
                        App.getPedido().setCodigoClienteTV8(null);
                        linearTitleVendaOrdem.setVisibility(View.GONE);
                        linearlayoutContaOrdemValue.setVisibility(View.GONE);
                        linearTitleVendaOrdem.setVisibility(View.GONE);
                        labelContaOrdem.setVisibility(View.GONE);
                    }

                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(1);
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }));

            // A plan that needs no down payment resets the value to zero in both the field and the
            // order. A plan that needs one shows and enables the field. The second argument 0 asks
            // the background task for a first pass, which either applies the plan directly or asks
            // the user how to recalculate.
            spinnerPlanoPagto.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                    PlanoPagamento plano = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();

                    // Keeps the plan configuration button in step with the newly selected plan.
                    ValidaApresentacaoBotaoConfigPlanoPagto((PlanoPagamento) spinnerPlanoPagto.getSelectedItem());

                    if (!plano.isPrecisaInformarValorEntrada()) {
                        edtValorEntrada.setText("0.00");
                        pedido.setValorEntrada(0);
                    }

                    if (plano.isPrecisaInformarValorEntrada()) {
                        lblValorEntrada.setVisibility(View.VISIBLE);
                        edtValorEntrada.setVisibility(View.VISIBLE);
                        edtValorEntrada.setEnabled(true);

                    } else {
                        lblValorEntrada.setVisibility(View.GONE);
                        edtValorEntrada.setVisibility(View.GONE);
                    }

                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(2, 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }));

            spinnerCobranca.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // For billing, only the first argument matters; the task ignores any second
                    // value.
                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(3, 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }));

            // Delivery shift control comes from the ERP settings source, while most other flags
            // here come from SelraTia.
            boolean ctrlTurnoEntrega = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CONTROLATURNOENTREGA", false);

            if (ctrlTurnoEntrega) {
                layoutTurnoEntrega.setVisibility(View.VISIBLE);

                // Preselects the shift before the listener is attached, so this selection is not
                // written back to the order.
                AtualizarSpinner(9);

                spinnerTurnoEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Every entry other than "Nenhum" stores the text before the first "-",
                        // trimmed; an entry "MT - x" stores "MT". "Nenhum" stores an empty string.
                        // Each change then notifies the order's observers.
                        if (!spinnerTurnoEntrega.getItemAtPosition(position).toString().equals("Nenhum")) {
                            String valorSelecionadoSpinner = spinnerTurnoEntrega.getItemAtPosition(position).toString();
                            String[] turnoEntregaSeparado = valorSelecionadoSpinner.split("-");
                            pedido.setTurnoEntrega(turnoEntregaSeparado[0].trim());
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        } else {
                            pedido.setTurnoEntrega("");
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            // Each edit writes the down payment into the order. Empty text stores 0, and "12.5"
            // stores 12.5.
            edtValorEntrada.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    double valorEntrada = 0;
                    if (!TextUtils.isEmpty(s) && !s.equals(""))
                        valorEntrada = Double.valueOf(s.toString());
                    pedido.setValorEntrada(valorEntrada);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Configurar Plano de Pagamento
            btnConfigPlanoPagto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plans with parcelamento "V" open the due-date screen under request 6, and
                    // the others open the flexible screen under request 5. Only request 5 has a
                    // result case, which refreshes the average term.
                    if (pedido.getPlanoPagamento().getFormaParcelamento().equals("V")) {
                        Intent it = new Intent(getActivity(), ActPedidoCabecalhoPlanoPgtoVenc.class);
                        startActivityForResult(it, 6);
                    } else {
                        Intent it = new Intent(getActivity(), ActPedidoCabecalhoPlanoPgtoFlex.class);
                        startActivityForResult(it, 5);
                    }
                }
            });

            // Configurar Transporte
            btnConfigurarFrete.setOnClickListener(new View.OnClickListener() {
                // The dialog is shown before its views are looked up, because an AlertDialog
                // creates its content only when it is shown.
                @Override
                public void onClick(View v) {
                    // Monta layout de transporte e cria alerta com layout do
                    // mesmo
                    final AlertDialog dialogTransp = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setView(R.layout.pedido_cabecalho_transporte)
                            .setCancelable(false).setTitle("Dados de Transporte").setCancelable(false)
                            .show();

                    // Freight lists are loaded from the BLL only the first time they are needed;
                    // later dialogs reuse them.
                    if (listaFretesDespacho == null || listaFretesRedespacho == null) {
                        Fretes fretes = new Fretes();
                        listaFretesDespacho = fretes.listarFretesDespachoPermitidos();
                        listaFretesRedespacho = fretes.listarFretesRedespachoPermitidos();
                    }

                    // When the order has a carrier list with two entries or fewer, it is reloaded
                    // through the BLL before the spinners are filled.
                    if(pedido.getTransportadorasDisponiveis() != null && pedido.getTransportadorasDisponiveis().size() <= 2){
                        Pedidos pedidos = new Pedidos();
                        pedidos.carregarTransportadorasDisponiveis(pedido, false);
                        pedidos.Dispose();
                    }

                    linearClienteRecebedor = dialogTransp.findViewById(R.id.linear_dados_transporte_cliente_recebedor);
                    spinnerFreteDespacho = dialogTransp.findViewById(R.id.spinner_frete_despacho);
                    spinnerClienteRecebedor = dialogTransp.findViewById(R.id.spinner_dados_transporte_cliente_recebedor);
                    spinnerFreteRedespacho = dialogTransp.findViewById(R.id.spinner_frete_redespacho);
                    spinnerTranspDespacho = dialogTransp.findViewById(R.id.spinner_transportadora_despacho);
                    spinnerTranspRedespacho = dialogTransp.findViewById(R.id.spinner_transportadora_redespacho);
                    buttonTranspConfirmar = dialogTransp.findViewById(R.id.button_alerta_pedido_transporte_confirmar);
                    buttonTranspCancelar = dialogTransp.findViewById(R.id.button_alerta_pedido_transporte_cancelar);
                    buttonPesqTransDesp = dialogTransp.findViewById(R.id.button_transpotadora_despacho_pesquisar);
                    buttonPesqTransRed = dialogTransp.findViewById(R.id.button_transpotadora_redespacho_pesquisar);

                    // With receivers enabled, the spinner lists the clients of the order client's
                    // network. It preselects the stored receiver, or the order's own client when
                    // none is stored.
                    if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                        linearClienteRecebedor.setVisibility(View.VISIBLE);
                        Clientes clientes = new Clientes();
                        List<Cliente> clientesRede = clientes.ListarClientesRede(pedido.getCliente().getCodigoRede(), pedido.getCliente().getCodigo());
                        clientes.Dispose();
                        ArrayAdapter<Cliente> clientesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, clientesRede);
                        clientesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerClienteRecebedor.setPrompt("Selecione um Cliente da Rede");
                        spinnerClienteRecebedor.setAdapter(clientesAdapter);

                        int selected = pedido.getCodCliRecebedor() == null ? pedido.getCliente().getCodigo() : pedido.getCodCliRecebedor();

                        for (int i = 0; i < spinnerClienteRecebedor.getCount(); i++)
                            if (selected == ((Cliente) spinnerClienteRecebedor.getItemAtPosition(i)).getCodigo()) {
                                spinnerClienteRecebedor.setSelection(i, true);
                                break;
                            }
                    } else {
                        linearClienteRecebedor.setVisibility(View.GONE);
                    }

                    // A despacho carrier that does not require redespacho, or the entry with a
                    // null code, disables redespacho and resets it to position 0. Any other
                    // carrier enables it.
                    spinnerTranspDespacho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapter, View view, int position,
                                                   long id) {

                            Transportadora item = (Transportadora) spinnerTranspDespacho.getAdapter().getItem(position);

                            if (!item.isExigeRedespacho() || item.getCodigo() == null) {
                                spinnerTranspRedespacho.setEnabled(false);
                                buttonPesqTransRed.setEnabled(false);
                                spinnerTranspRedespacho.setSelection(0);
                            } else {
                                spinnerTranspRedespacho.setEnabled(true);
                                buttonPesqTransRed.setEnabled(true);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogTransp.dismiss();
                        }
                    });

                    // Freight codes are taken by spinner position from the code lists. This
                    // matches because AtualizarSpinner(4) and (5) build the description lists from
                    // those lists in the same order. The carriers and the optional receiver are
                    // stored, then the summary is refreshed and observers are notified.
                    buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            pedido.setFreteDespacho(listaFretesDespacho.get(spinnerFreteDespacho
                                    .getSelectedItemPosition()));
                            pedido.setFreteRedespacho(listaFretesRedespacho
                                    .get(spinnerFreteRedespacho.getSelectedItemPosition()));
                            pedido.setTransportadoraDespacho((Transportadora) spinnerTranspDespacho
                                    .getSelectedItem());
                            pedido.setTransportadoraRedespacho((Transportadora) spinnerTranspRedespacho
                                    .getSelectedItem());

                            if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                                Cliente cliente = (Cliente) spinnerClienteRecebedor.getSelectedItem();
                                if (cliente != null) {
                                    pedido.setCodCliRecebedor(cliente.getCodigo());
                                }
                            }

                            // Refreshes the summary text views and recalculates the order totals
                            // before the dialog closes.
                            CarregarDadosTransporte();

                            dialogTransp.dismiss();
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        }
                    });

                    // Both search buttons share one listener. It sends 'D' or 'R' as TIPO_PESQUISA
                    // under request 0, and onActivityResult reads that value back to know which
                    // spinner to set.
                    View.OnClickListener llisPesqTransp = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), ActPedidoCabecalhoTransportePesquisar.class);

                            if (v == buttonPesqTransDesp)
                                i.putExtra("TIPO_PESQUISA", 'D');
                            else
                                i.putExtra("TIPO_PESQUISA", 'R');

                            startActivityForResult(i, 0);
                        }
                    };

                    buttonPesqTransDesp.setOnClickListener(llisPesqTransp);
                    buttonPesqTransRed.setOnClickListener(llisPesqTransp);

                    // processa os preenchimentos
                    // Fretes - Seleciona o frete exatamente como está sendo usado
                    // nesse pedido
                    AtualizarSpinner(4);
                    // Each refill rebuilds an adapter and selects the order's value: freight by
                    // code, and carriers by code (despacho) or from the filtered list
                    // (redespacho).
                    AtualizarSpinner(5);
                    AtualizarSpinner(6);
                    AtualizarSpinner(7);

                    // After the selection by code, carriers are matched again by name, ignoring
                    // case, and the first match wins.
                    for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
                        Transportadora o = (Transportadora) spinnerTranspDespacho.getAdapter().getItem(
                                i);
                        if (App.getPedido().getTransportadoraDespacho().getNome().equalsIgnoreCase(o.getNome())) {
                            spinnerTranspDespacho.setSelection(i);
                            break;
                        }
                    }

                    for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
                        Transportadora o = (Transportadora) spinnerTranspRedespacho.getAdapter().getItem(
                                i);
                        if (App.getPedido().getTransportadoraRedespacho().getNome().equalsIgnoreCase(o.getNome())) {

                            spinnerTranspRedespacho.setSelection(i);
                            break;
                        }
                    }

                    // processa os preenchimentos FIM
                    dialogTransp.show();

                }
            });

            // Configurar Desconto de Cabeçalho
            btnConfigurarDescontoCabecalho.setOnClickListener(new View.OnClickListener() {
                // The header discount is entered as a percentage and stored as a fraction.
                @Override
                public void onClick(View v) {
                    // Monta layout de desconto e cria alerta com layout do
                    // mesmo
                    final AlertDialog dialogDescCab = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setView(R.layout.pedido_cabecalho_desconto)
                            .setCancelable(false).setTitle("Desconto de cabeçalho").show();

                    final TextView editValorDescontoCabecalho = dialogDescCab.findViewById(R.id.editText_alerta_desconto_cabecalho);
                    // Reuses the transport button fields, so after this dialog opens they point at
                    // the discount dialog's buttons.
                    buttonTranspConfirmar = dialogDescCab.findViewById(R.id.button_alerta_pedido_transporte_confirmar);
                    buttonTranspCancelar = dialogDescCab.findViewById(R.id.button_alerta_pedido_transporte_cancelar);

                    buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDescCab.dismiss();
                        }
                    });

                    buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The input is divided by 100, so "5" stores 0.05. Empty or unparsable
                            // text stores 0, and observers are notified either way.
                            if (!Primitives.IsNullOrEmpty(editValorDescontoCabecalho.getText().toString().trim())) {
                                try {
                                    pedido.setPercDescontoCabecalho(Double
                                            .valueOf(editValorDescontoCabecalho.getText().toString()) / 100);
                                } catch (Exception e) {
                                    pedido.setPercDescontoCabecalho(0);
                                }
                            } else {
                                pedido.setPercDescontoCabecalho(0);
                            }
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                            dialogDescCab.dismiss();
                        }
                    });

                    // Shows the stored fraction as a percentage: 0.05 appears as "5.0".
                    editValorDescontoCabecalho.setText(Double.toString(pedido
                            .getPercDescontoCabecalho() * 100));

                    dialogDescCab.show();
                }
            });

            // Controle caixa fechada
            chkControleCaixaFechada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                // Checking runs the closed-box validation over the order's products. On failure it
                // shows the error, stores false and unchecks the box; unchecking calls this
                // listener again with false, which saves 0 and notifies. The return keeps the
                // failed true case from being saved.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Pedidos ordersBLL = new Pedidos();
                        Boolean isCaixaValida = ordersBLL.validarCaixaFechadaProdutosPedido(pedido);
                        ordersBLL.Dispose();

                        if (!isCaixaValida) {
                            dialog.setTitle("Erro");
                            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                            dialog.setMessage("Existem produtos com caixas fracionadas nesse pedido." +
                                    " Não é possivel ativar o 'Controle de Caixa Fechada'");

                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();

                            pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
                            buttonView.setChecked(false);
                            return;
                        }

                        pedido.getConfiguracoes().setUsarControleCaixaFechada(true);
                    } else {
                        pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
                    }

                    // The choice is also saved in the configuration registry as 1 or 0, then
                    // observers are notified.
                    Configuracoes.SalvarConfiguracaoRegistroInt("UsarControleCaixaFechada", isChecked ? 1 : 0);
                    App.getPedido().getObservable().disparaNotificacaoDoObserver();
                }
            });

            //Arredondamento automático para multiplo de x
            chkArredondamentoAutomaticoMultiplo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The rounding choice goes into the order and the registry, without notifying
                    // observers.
                    pedido.getConfiguracoes().setUsarArredondamentoAutomaticoMultiplo(isChecked);

                    Configuracoes.SalvarConfiguracaoRegistroInt("UsarArredondamentoAutomaticoMultiplo", isChecked ? 1 : 0);
                }
            });

            // The rounding box is hidden only when HABILITAR_ARREDONDAMENTO_MULTIPLO is "N"; its
            // default is "S".
            if(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "HABILITAR_ARREDONDAMENTO_MULTIPLO","S").equals("N")){
                chkArredondamentoAutomaticoMultiplo.setVisibility(View.GONE);
            }

            // Once the initial setup of the processing type finishes, the type label is refreshed,
            // and the transport summary is refreshed when access check 200/14 allows it.
            UtilitiesManipulacaoPedido.TipoProcessamentoPedidoAlteradoEventListener listener = new UtilitiesManipulacaoPedido.TipoProcessamentoPedidoAlteradoEventListener() {
                @Override
                public void InitialConfigFinished() {
                    CarregarTipoPedido();
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 14)) {
                        CarregarDadosTransporte();
                    }
                }
            };

            // Obtém a referência dessa classes menipuladora de processamentos especiais
            // dos pedidos (vendas, assistência, etc)
            oPedidoManipulacao = ((ActPedido) getActivity()).getUtilitiesManipulacaoPedido();
            // The listener is registered before the initial alerts load, so it can react to that
            // load.
            oPedidoManipulacao.addTipoProcessamentoPedidoAlteradoEventListener(listener);
            oPedidoManipulacao.carregarAlertasInicial();

            // Without access check 200/14, checarPermissoes hides the transport card and its
            // summary is never filled.
            if (App.getUsuario().CheckIfAccessIsGranted(200, 14))
                CarregarDadosTransporte();

            // These adapters wrap the order's lists directly; AtualizarSpinner(0) attaches them.
            spinnerArrayAdapterFilial = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pedido.getFiliaisDisponiveis());
            spinnerArrayAdapterFilialNF = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pedido.getFiliaisNFDisponiveis());

            // Refills branch, sale type, plan and billing in that order, before checarPermissoes
            // and atualizarDados adjust the enable states and fill the text.
            AtualizarSpinner(0);
            AtualizarSpinner(1);
            AtualizarSpinner(2);
            AtualizarSpinner(3);

            // checarPermissoes sets vExibirDebCredRCA and vUsaClienteAutorizado, so it must run
            // before atualizarDados and the authorized-client setup that read them.
            checarPermissoes();
            atualizarDados();

            // Checa se a restrição de planos de cobrança está habilitada.
            if (bloquearPlanoCob3306 && spinnerPlanoPagto != null && spinnerCobranca != null) {
                Pedido pedido = App.getPedido();
                User usuario = App.getUsuario();

                // This rule overrides the enable states from checarPermissoes. A true result
                // enables the plan spinner; billing also needs the user to lack access check
                // 200/27.
                boolean habilitarComponentes = desabilitarPlanoCobranca3306 (usuario, pedido);

                spinnerPlanoPagto.setEnabled(habilitarComponentes);
                spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27) && habilitarComponentes);
            }

            //Alterar FilialNF e filialEntrega quando tiver Dados do Cliente Autorizado
            processaDadosSpinnerClienteAutorizado();

            // Pending validation messages are shown once each, then cleared so they do not appear
            // again on a later start.
            for (String mensagem : pedido.getListMensagensValidacaoPedido()) {
                App.showSimpleAlert(getActivity(), "Informações do Pedido", mensagem);
            }

            pedido.getListMensagensValidacaoPedido().clear();

            CarregarTipoPedido();

            // The bonus type dialog opens only while the order has no items.
            btnTipoBonif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pedido.getListProdutoBase().isEmpty()) {
                        processarTipoBonificacao();
                    }
                }
            });

            // Both methods read the selected item of spinnerCobranca, so they must run after
            // AtualizarSpinner(3) has filled it.
            carregaSupplier();
            carregaDadosCartaoCredito();

            // The complementary order box is usable only when that option is on, the billing is
            // not a card and the sale type is not a bonus. Otherwise it is disabled and unchecked.
            if (App.getPedido().getConfiguracoes().isHabilitarOpcaoPedidoComplementar() && !App.getPedido().getCobranca().isCartao() && !App.getPedido().getTipoVenda().isBonificacao()) {
                habilitarCheckboxPedidoComplementar(true);
            } else {
                habilitarCheckboxPedidoComplementar(false);
            }

            // Attached after the initial enable call, so that call does not clear the
            // complementary data. Checking shows the parent field, marks the order and
            // recalculates alerts; unchecking also clears the parent link.
            fragCabecalhoCardviewChkPedidoComplementar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    validarExibicaoTextViewPedidoComplementar(checked);
                    marcarPedidoComoComplementar(checked);
                    validarAlertas();
                    if (!checked) {
                        zerarViewsEhDadosDoPedidoComplementar();
                    }
                }
            });

            fragCabecalhoCardviewTxtPedidoComplementar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exibirPedidosDoCliente();
                }
            });

            // Restores the stored flag. Going from unchecked to checked fires the listener above,
            // which shows the parent field and recalculates alerts.
            fragCabecalhoCardviewChkPedidoComplementar.setChecked(pedido.isPedidoComplementar());

            // Marca o pedido pai quando o pedido é complementar
            if (pedido != null && pedido.isPedidoComplementar() && pedido.getCodigoPaiPedidoComplementar() > 0) {
                // A complementary order that already has a parent is linked again. The parent code
                // goes in as the RCA code, and the current order's number is used for the lookup.
                marcarPedidoSelecionado(String.valueOf(pedido.getCodigoPaiPedidoComplementar()), String.valueOf(pedido.getNumPedido()));
            }
        }
    }

    /**
     * Carrega o supplier
     */
    public void carregaSupplier() {
        // Both branches write the client's partner limit. A supplier card billing also hides the
        // card data button.
        if (((Cobranca)spinnerCobranca.getSelectedItem()).getCobSupplierCard()) {
            if (txtLimiteParceiros != null)
                txtLimiteParceiros.setText(App.currencyFormat.format(new Clientes().ObterLimiteParceiro(App.getCliente().getCodigo())));
            btnConfigCobranca.setVisibility(View.GONE);
        } else {
            if (txtLimiteParceiros != null)
                txtLimiteParceiros.setText(App.currencyFormat.format(new Clientes().ObterLimiteParceiro(App.getCliente().getCodigo())));
        }
    }

    /**
     * Método que carrega os dados do cartão de crédito
     */
    public void carregaDadosCartaoCredito() {
        // The card data button is shown only when all of these hold: the selected billing is not a
        // supplier card, the order's billing is a card, the sale type is 1 or 7, the processing
        // mode is 'T', and the branch setting PERMITIR_VENDA_CARTAO_CREDITO allows it.
        boolean exibirDadosCartao = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false);
        if (!((Cobranca)spinnerCobranca.getSelectedItem()).getCobSupplierCard() && App.getPedido().getCobranca().isCartao() && (App.getPedido().getTipoVenda().getCodigo() == 1 || App.getPedido().getTipoVenda().getCodigo() == 7) && App.getPedido().getConfiguracoes().getModoProcessamentoPedido() == 'T' && exibirDadosCartao) {
            btnConfigCobranca.setVisibility(View.VISIBLE);
            btnConfigCobranca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ActDadosCartao.class);
                    startActivity(i);
                }
            });
        } else {
            btnConfigCobranca.setVisibility(View.GONE);
        }
    }

    /**
     * Guarantee orders skip this method. The authorized-client spinner appears only when the
     * client has such entries and vUsaClienteAutorizado is true. Otherwise the row is hidden and
     * the order's authorized client is cleared.
     */
    public final void processaDadosSpinnerClienteAutorizado() {
        if (this.pedido.isPedidoGarantia())
            return;
        final Pedido pedido = App.getPedido();
        final List<ClienteAutorizado> vClientesAutorizados = new ClientesAutorizados().listarClientesAutorizados(pedido.getCliente().getCodigo());
        if (!vClientesAutorizados.isEmpty() && vUsaClienteAutorizado) {
            linearClienteAutorizado.setVisibility(View.VISIBLE);
            ArrayAdapter<ClienteAutorizado> dataAdapterClientesAutorizados = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, vClientesAutorizados);
            dataAdapterClientesAutorizados.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerClienteAutorizado.setAdapter(dataAdapterClientesAutorizados);
            // A stored code is found with indexOf against a temporary object that carries only
            // that code. With no stored code, the first entry is selected.
            if (pedido.getCodClienteAutorizado() != null) {
                ClienteAutorizado vClienteTemp = new ClienteAutorizado();
                vClienteTemp.setCodCliNF(pedido.getCodClienteAutorizado());
                int posicao = vClientesAutorizados.indexOf(vClienteTemp);
                spinnerClienteAutorizado.setSelection(posicao);
            } else
                spinnerClienteAutorizado.setSelection(0);
            spinnerClienteAutorizado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each selection stores the entry's NF client code, and having no selection
                    // stores null.
                    pedido.setCodClienteAutorizado(vClientesAutorizados.get(i).getCodCliNF());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    pedido.setCodClienteAutorizado(null);
                }
            });
        } else {
            linearClienteAutorizado.setVisibility(View.GONE);
            pedido.setCodClienteAutorizado(null);
        }
    }

    /**
     * Mode 'T' shows "Broker" or "Normal" from the order's broker flag, and mode 'R' shows "Balcão
     * Reserva". Other modes leave the label unchanged, and any exception is ignored, which also
     * leaves the label as it was.
     */
    public final void CarregarTipoPedido() {
        try {
            final char modoProcessamentoPedido = this.pedido.getConfiguracoes().getModoProcessamentoPedido();
            if (modoProcessamentoPedido == 'T') {
                if (this.pedido.isBroker()) {
                    txtTipoPedido.setText("Broker");
                } else {
                    txtTipoPedido.setText("Normal");
                }
            } else if (modoProcessamentoPedido == 'R') {
                txtTipoPedido.setText("Balcão Reserva");
            }
        } catch (Exception ex) {
            //Do nothing...
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
        // When data may be reloaded, it refreshes the header and the enable rules. The branch can
        // change only with no items and without access check 200/16. The filial retira can change
        // only with no items, and the sale type 8 number field locks once items exist.
        if (!App.naoRecarregarDadosAoVoltar) {
            atualizarDados();
            CarregarTipoPedido();
            if (spinnerFilial != null) {
                if (App.getPedido() != null) {
                    if (App.getPedido().getListProdutoBase().isEmpty() && !App.getUsuario().CheckIfAccessIsGranted(200, 16)) {
                        spinnerFilial.setEnabled(true);
                    } else {
                        spinnerFilial.setEnabled(false);
                    }
                }
            }

            if (spinnerFilialRetira != null) {
                if (App.getPedido() != null) {
                    if (App.getPedido().getListProdutoBase().isEmpty()) {
                        spinnerFilialRetira.setEnabled(true);
                    } else {
                        spinnerFilialRetira.setEnabled(false);
                    }
                }

            }

            if (pedido != null) {
                if (pedido.getTipoVenda().getCodigo() == 8) {
                    if (pedido.getListProdutoBase().size() > 0) {
                        editTextNumeroPedidoTv7.setEnabled(false);
                    } else
                        editTextNumeroPedidoTv7.setEnabled(true);
                }
            }

            habilitarComissaoVenda();
        }
        // Runs even when the reload flag skips the block above, so the plan and billing enable
        // rule is applied on every reload.
        if (bloquearPlanoCob3306 && spinnerPlanoPagto != null && spinnerCobranca != null) { //Se estiveram nulos, segurança de NullPointer
            Pedido pedido = App.getPedido();
            User usuario = App.getUsuario();
            boolean habilitarPlano = desabilitarPlanoCobranca3306(usuario, pedido);
            spinnerPlanoPagto.setEnabled(habilitarPlano);
            spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27) && habilitarPlano);
        }
    }

    /**
     * Método que avalia se o plano de cobrança ao trocar no cabecalho dos pedidos deve ser desabilitado
     *
     * @param usuario {@link User}
     * @param pedido {@link Pedido}
     * @return {@link Boolean} true habilita false desabilita
     */
    public boolean desabilitarPlanoCobranca3306(User usuario, Pedido pedido) {
        // The name says disable, but callers pass the result to setEnabled, so true enables. Users
        // with access check 200/10 get false. Others get true unless some item has a discount
        // campaign code above 0. With items carrying campaign codes 0, 0 and 12, the result is
        // false; an empty order gives true.
        boolean desabilitar = false;
        if (!usuario.CheckIfAccessIsGranted(200, 10)){
            desabilitar = true;
            if (!pedido.getListProdutoBase().isEmpty()){
                for (ProdutoBase prod : pedido.getListProdutoBase()){
                    if (prod.getCodigoCampanhaDesconto() > 0){
                        desabilitar = false;
                        break;
                    }
                }
            }
        }
        return desabilitar;
    }

    @Override
    public void onPause() {
        // Cancels only the tracked task; tasks started by the listeners keep running.
        super.onPause();
        if (asyncTask != null)
            asyncTask.cancel(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 50 resumes the GPS flow only when GPS is required and not blocked, and then
        // stops; any other request 50 case falls through to the checks below.
        if (requestCode == 50) {
            if (oPedidoManipulacao.isGpsRequired() && !oPedidoManipulacao.isBloqueiaUsoGPS()) {
                oPedidoManipulacao.continuarProcessoAfterGPSEnabled();
                return;
            }
        }
        // The carrier search reply is handled only with data present and a result code other than
        // RESULT_OK. The code -1 selects the first entry, and any other code selects the carrier
        // with that code in the spinner named by TIPO_PESQUISA.
        if (data != null && requestCode == 0 && resultCode != Activity.RESULT_OK) {
            // Bundle.getInt returns 0 when COD_TRANSP is missing, and 0 is then looked up like any
            // other code.
            Integer codTransp = data.getExtras().getInt("COD_TRANSP");
            if (data.getExtras().getChar("TIPO_PESQUISA") == 'D') {
                if (codTransp == -1) {
                    spinnerTranspDespacho.setSelection(0, true);
                } else {
                    for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
                        if (codTransp.equals(((Transportadora) spinnerTranspDespacho.getItemAtPosition(i)).getCodigo())) {
                            spinnerTranspDespacho.setSelection(i, true);
                            break;
                        }
                    }
                }
            } else {
                if (codTransp == -1) {
                    spinnerTranspRedespacho.setSelection(0, true);
                } else {
                    for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
                        if (codTransp.equals(((Transportadora) spinnerTranspRedespacho.getItemAtPosition(i)).getCodigo())) {
                            spinnerTranspRedespacho.setSelection(i, true);
                            break;
                        }
                    }
                }
            }
        }  else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // After the flexible plan screen returns OK, only the average term text is refreshed,
            // as "N dias".
            txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", App.getPedido().getPlanoPagamento().getPrazoMedio()));
        }
        // Adiciona os produtos sugeridos e esconde o teclado
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            this.efetuarAdicaoDeProdutosSugeridos(data);
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Guarantee orders skip this method. A saved freight code that is not in the allowed list is
     * replaced by the list's first entry and written back to the order. With saved "X" and allowed
     * ["C","F"], the order gets "C" and the view shows "CIF". The receiver defaults to the order's
     * client, and the totals are recalculated.
     */
    public final void CarregarDadosTransporte() {
        final Pedido pedido = App.getPedido();
        if (pedido.isPedidoGarantia())
            return;
        if (listaFretesDespacho == null) {
            listaFretesDespacho = new Fretes().listarFretesDespachoPermitidos();
        }
        if (listaFretesRedespacho == null) {
            listaFretesRedespacho = new Fretes().listarFretesRedespachoPermitidos();
        }

        String freteDespachoSalvo = pedido.getFreteDespacho();
        String freteRedespachoSalvo = pedido.getFreteRedespacho();
        if (!listaFretesDespacho.contains(freteDespachoSalvo))
            freteDespachoSalvo = listaFretesDespacho.get(0);
        if (!listaFretesRedespacho.contains(freteRedespachoSalvo))
            freteRedespachoSalvo = listaFretesRedespacho.get(0);

        pedido.setFreteDespacho(freteDespachoSalvo);
        // The index from the code list is reused on the description list. This works because
        // obterDescricoesTipoFrete keeps one description per known code, in the same order.
        txtFreteDespacho.setText(obterDescricoesTipoFrete(listaFretesDespacho).get(listaFretesDespacho.indexOf(freteDespachoSalvo)));
        pedido.setFreteRedespacho(freteRedespachoSalvo);
        txtFreteRedespacho.setText(obterDescricoesTipoFrete(listaFretesRedespacho).get(listaFretesRedespacho.indexOf(freteRedespachoSalvo)));

        txtTransportDespacho.setText(pedido.getTransportadoraDespacho().getNome());
        txtTransportRedespacho.setText(pedido.getTransportadoraRedespacho().getNome());

        // With no receiver set, the order's own client becomes the receiver, both on screen and in
        // the order.
        if (pedido.getCodCliRecebedor() == null) {
            txtCodCliRecebedor.setText(String.format("%s", pedido.getCliente().getCodigo()));
            pedido.setCodCliRecebedor(pedido.getCliente().getCodigo());
        } else
            txtCodCliRecebedor.setText(String.format("%s", pedido.getCodCliRecebedor()));
        // recalcula os totalizadores do pedido
        Pedidos pedidos = new Pedidos();
        pedidos.calcularTotalizadoresPedido(App.getPedido());
        pedidos.Dispose();

    }

    public final void checarPermissoes() {
        final User usuario = App.getUsuario();
        // Access check 200/10 locks both plan and billing. Without it, billing is locked only by
        // access check 200/27.
        if (usuario.CheckIfAccessIsGranted(200, 10)) {
            spinnerPlanoPagto.setEnabled(false);
            spinnerCobranca.setEnabled(false);
        } else {
            spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27));
        }
        if (usuario.CheckIfAccessIsGranted(200, 16)) {
            spinnerFilial.setEnabled(false);
        }
        // Without access check 200/13, the closed-box row is hidden and the option is forced off,
        // both in the registry and in the order.
        if (!usuario.CheckIfAccessIsGranted(200, 13)) {
            linearLayoutControleCxFechada.setVisibility(View.GONE);
            Configuracoes.SalvarConfiguracaoRegistroInt("UsarControleCaixaFechada", 0);
            pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
        }
        if (!usuario.CheckIfAccessIsGranted(200, 14)) {
            this.linearLayoutTransp.setVisibility(View.GONE);
        }
        if (!usuario.CheckIfAccessIsGranted(200, 18)) {
            linearLayoutDescontoCabecalho.setVisibility(View.GONE);
        }
        // The NF branch row is hidden when the order does not use a specific branch, the user
        // lacks access check 200/22, or there are no NF branches.
        if (!pedido.isUsaFilialEspecifica() || !usuario.CheckIfAccessIsGranted(200, 22) || pedido.getFiliaisNFDisponiveis().isEmpty()) {
            linearLayoutFilialNF.setVisibility(View.GONE);
        }
        vExibirDebCredRCA = !usuario.CheckIfAccessIsGranted(200, 19);
        // These configuration flags shape the plan change dialogs in ProcessSpinnerPlanoPagamento.
        vConfirmarAlteracaoPlanoPagto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMAR_ALTERACAO_PLANO_PAGTO", "S").equals("S");
        vOcultarManterPrecoInformado = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_MANTER_PRECO_INFO", "N").equals("S");
        vOcultarManterDescontoInformado = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_MANTER_DESC_INF", "N").equals("S");
        vOcultarUtilizarPrecoTabela = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_UTILIZAR_PRECO_TAB", "N").equals("S");
        vUsaClienteAutorizado = usuario.CheckIfAccessIsGranted(200, 31);
        // A sale type described as "Garantia" (ignoring case) marks the order as a guarantee,
        // relabels the number and hides the billing, transport, discount, plan, options and
        // balance sections. It then recalculates the alerts.
        if (txtNumPedidoLabel != null && "Garantia".equalsIgnoreCase(App.getPedido().getTipoVenda().getDescricao())) {
            pedido.setPedidoGarantia(true);
            txtNumPedidoLabel.setText("Nº Garantia: ");
            linearCobranca.setVisibility(View.GONE);
            layoutDadosTransporte.setVisibility(View.GONE);
            linearLayoutDescontoCabecalho.setVisibility(View.GONE);
            linearPlanoPagamento.setVisibility(View.GONE);
            linearPlanoPagamentoPrazo.setVisibility(View.GONE);
            chkControleCaixaFechada.setVisibility(View.GONE);
            chkArredondamentoAutomaticoMultiplo.setVisibility(View.GONE);
            linearEmailNfe.setVisibility(View.GONE);
            if (linearCreditoCliente != null)
                linearCreditoCliente.setVisibility(View.VISIBLE);
            if (linearCreditoClienteRotulos != null)
                linearCreditoClienteRotulos.setVisibility(View.VISIBLE);
            if (linearLayoutTransp != null)
                linearLayoutTransp.setVisibility(View.VISIBLE);
            cardViewOpcoesPedido.setVisibility(View.GONE);
            linearClienteAutorizado.setVisibility(View.GONE);
            linearLayoutSaldoCcRca.setVisibility(View.GONE);
            linearLayoutLimiteCreditoRotulos.setVisibility(View.GONE);
            linearLayoutLimiteCredito.setVisibility(View.GONE);
            linearLayoutPrazoMedio.setVisibility(View.GONE);
            linearLayoutSaldoCcRcaRotulo.setVisibility(View.GONE);
            new Pedidos().CalcularAlertasPedido(pedido);
        }
    }

    //</editor-fold>


    //</editor-fold>

    //<editor-fold desc="Fragment callbacks">
    /// <summary>
    /// Recarrega dados da tela.
    /// Atualiza dados do Pedido, da filial, e do cliente.
    /// </summary>
    public void atualizarDados() {
        // Pushes the order, representative and client data into the views. Most views are checked
        // for null because this can run through reload before the views exist.
        Pedido pedido = App.getPedido();
        if (pedido != null && pedido.getDescricaoClienteTV8() != null && txtNomeClienteTV8 != null) {
            txtNomeClienteTV8.setText(pedido.getDescricaoClienteTV8());
        }

        // The && binds tighter than ||, so this reads: the types list exists, and either the sale
        // type is 30, or it is 7 at a branch using the conta e ordem process. Type 30 counts at
        // any branch, while type 7 needs the branch flag.
        if (pedido.getTiposVendaDisponiveis() != null && (pedido.getTipoVenda().getCodigo() == 30 ||  pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem())) {
            pedido.setVendaContaOrdem(true);

            if (linearTitleVendaOrdem != null && pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem()) {
                linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            }

            if (checkBoxContaOrdem != null) {
                checkBoxContaOrdem.setEnabled(true);
            }

            // The label is shown only while the conta e ordem box is checked.
            if (labelContaOrdem != null && checkBoxContaOrdem.isChecked()) {
                labelContaOrdem.setVisibility(View.VISIBLE);
            }

            // The value row is shown for type 30, or for type 7 at a branch with the process when
            // the box is checked.
            if (linearlayoutContaOrdemValue != null &&
                    (
                            checkBoxContaOrdem.isChecked() && pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem() || pedido.getTipoVenda().getCodigo() == 30
                    )) {
                linearlayoutContaOrdemValue.setVisibility(View.VISIBLE);
            }

        } else {
            // Any other sale type removes the conta e ordem flag and the TV8 client from the
            // order, and hides every related view.
            pedido.setCodigoClienteTV8(null);
            pedido.setVendaContaOrdem(false);
            pedido.setDescricaoClienteTV8(null);

            if (txtNomeClienteTV8 != null) {
                txtNomeClienteTV8.setText("Selecione o cliente!");
            }

            if (linearTitleVendaOrdem != null) {
                linearTitleVendaOrdem.setVisibility(View.GONE);
            }

            if (linearlayoutContaOrdemValue != null) {
                linearlayoutContaOrdemValue.setVisibility(View.GONE);
            }

            if (linearTitleVendaOrdem != null) {
                linearTitleVendaOrdem.setVisibility(View.GONE);
            }

            if (labelContaOrdem != null) {
                labelContaOrdem.setVisibility(View.GONE);
            }
        }

        //Atualiza dados do Representante
        Representantes representantes = new Representantes();
        // Reloads the representative from the database on every refresh, so the balances shown
        // below are current.
        App.setRepresentante(representantes.ObterRepresentante(App.getUsuario().getRcaId()));
        representantes.Dispose();

        EXIBIR_SALDOCC_DISPONIVEL = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_SALDOCC_DISPONIVEL", false);
        Representante representante = App.getRepresentante();

        if (txtNumPedido != null) {
            // The preposto number takes precedence when present. "%,d" groups digits by locale, so
            // 1234567 prints as "1,234,567" in an English locale.
            if (pedido.getNumPedidoPreposto() != null)
                txtNumPedido.setText(String.format("%,d", pedido.getNumPedidoPreposto()));
            else
                txtNumPedido.setText(String.format("%,d", pedido.getNumPedido()));
        }
        if (txtData != null)
            txtData.setText(App.dtFormatShortNone.format(pedido.getData()));
        if (txtCliente != null)
            txtCliente.setText(String.format("%,d - %s", pedido.getCliente().getCodigo(), pedido.getCliente().getNome()));

        if (txtLimiteCliente != null)
            txtLimiteCliente.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getLimite()));

        if (txtLimiteDisponivel != null)
            txtLimiteDisponivel.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getDisponivel()));

        if (txtSaldoCCRca != null) {
            // The RCA balance is printed only when the CON_USACREDRCA setting read for "99" is
            // true, the representative uses debit/credit and vExibirDebCredRCA allows it;
            // otherwise the text is "----". The red color depends only on vExibirDebCredRCA and a
            // balance of 0 or less.
            if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)) {
                if(representante.isUsaDebitoCreditoRCA())
                {
                    if (vExibirDebCredRCA) {
                        txtSaldoCCRca.setText(App.currencyFormat.format(representante.getSaldoCcRca()));
                    } else {
                        txtSaldoCCRca.setText("----");
                    }
                } else {
                    txtSaldoCCRca.setText("----");
                }
            } else {
                txtSaldoCCRca.setText("----");
            }
            if(vExibirDebCredRCA && representante.getSaldoCcRca() <= 0) {
                txtSaldoCCRca.setTextColor(Color.RED);
            }
        }

        // The available balance row follows EXIBIR_SALDOCC_DISPONIVEL, the same CON_USACREDRCA
        // setting and the representative's debit/credit flag. A value of 0 or less is shown in
        // red.
        if (EXIBIR_SALDOCC_DISPONIVEL) {
            if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true) && representante.isUsaDebitoCreditoRCA()) {
                this.txtSaldoDisponivelCCRca.setVisibility(View.VISIBLE);
                this.labelSaldoDisponivelCCRca.setVisibility(View.VISIBLE);
                this.txtSaldoDisponivelCCRca.setText(App.currencyFormat.format(representante.getSaldoDisponivelCcRca()));
                if(representante.getSaldoDisponivelCcRca() <= 0) {
                    this.txtSaldoDisponivelCCRca.setTextColor(Color.RED);
                }
            } else {
                this.txtSaldoDisponivelCCRca.setText("----");
                this.txtSaldoDisponivelCCRca.setVisibility(View.GONE);
            this.labelSaldoDisponivelCCRca.setVisibility(View.GONE);
            }
        } else {
            if (this.txtSaldoDisponivelCCRca != null) {
                this.txtSaldoDisponivelCCRca.setText("----");
                this.txtSaldoDisponivelCCRca.setVisibility(View.GONE);
            }
            if (this.labelSaldoDisponivelCCRca != null) {
                this.labelSaldoDisponivelCCRca.setVisibility(View.GONE);
            }
        }

        if (txtCreditoCliente != null) {
            // Access check 200/28 hides the client's granted credit behind "----".
            if (App.getUsuario().CheckIfAccessIsGranted(200, 28)) {
                txtCreditoCliente.setText("----");
            } else {
                txtCreditoCliente.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getConcedidos()));
            }
        }

        if (txtEmailNfe != null)
            txtEmailNfe.setText(pedido.getCliente().getEmailNFE());

        if (chkControleCaixaFechada != null) {
            // The forcing setting checks and locks the box. Checking it fires the closed-box
            // listener, which runs the validation and may uncheck it again.
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCAR_CONTROLE_CAIXA_FECHADA", false)) {
                chkControleCaixaFechada.setChecked(true);
                chkControleCaixaFechada.setEnabled(false);
            } else {
                chkControleCaixaFechada.setChecked(pedido.getConfiguracoes().isUsarControleCaixaFechada());
            }
        }

        if (chkArredondamentoAutomaticoMultiplo != null)
            chkArredondamentoAutomaticoMultiplo.setChecked(pedido.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo());

        // String.valueOf on the stored double prints 0 as "0.0".
        if (edtValorEntrada != null) {
            edtValorEntrada.setText(String.valueOf( pedido.getValorEntrada()));
        }

        // A filial só pode ser trocada com o pedido sem produtos e sem a restrição de acesso 200/16
        if (spinnerFilial != null && App.getPedido() != null) {
            if ((App.getPedido().getListProdutoBase().isEmpty() && !App.getUsuario().CheckIfAccessIsGranted(200, 16))) {
                spinnerFilial.setEnabled(true);
            } else {
                spinnerFilial.setEnabled(false);
            }
        }

        // The filial retira can be changed only while the order has no items.
        if (spinnerFilialRetira != null && App.getPedido() != null) {
            if (!App.getPedido().getListProdutoBase().isEmpty()) {
                spinnerFilialRetira.setEnabled(false);
            } else {
                spinnerFilialRetira.setEnabled(true);
            }
        }
    }


    /// <summary>
    /// Atualiza dados do plano de pagamento na tela
    /// </summary>
    public final void AtualizadDadosPlanoPagto(PlanoPagamento planoPagamento) {
         // Shows the plan's minimum order value and average term (30 becomes "30 dias"), then
         // updates the configuration button.
         this.txtPlanoPagtoValorMinimo.setText(App.currencyFormat.format(planoPagamento.getValorMinimoPedido()));
         this.txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", planoPagamento.getPrazoMedio()));
         ValidaApresentacaoBotaoConfigPlanoPagto(planoPagamento);
    }


    /**
     * Guarantee orders never show the button. Otherwise it is shown for plan code 99 or for
     * parcelamento "V". A plan with code 10 and "V" shows it; code 10 with any other form hides
     * it.
     */
    public final void ValidaApresentacaoBotaoConfigPlanoPagto(PlanoPagamento planoPagamento)
    {
        //SE PEDIDO FOR DE GARANTIA, OCULTA O BOTAO PLANO DE PAGAMENTO
        if(App.getPedido().isPedidoGarantia()) {
            btnConfigPlanoPagto.setVisibility(View.GONE);
        }
        else if(planoPagamento.getCodigo() != 99 && !planoPagamento.getFormaParcelamento().equals("V")) {
            btnConfigPlanoPagto.setVisibility(View.GONE);
        }
        else {
            btnConfigPlanoPagto.setVisibility(View.VISIBLE);

        }
    }



    /**
     * Converte o código do tipo de frete para sua descrição.
     *
     * @param codigos - Lista com os códigos dos tipos de frete.
     * @return - Lista com a descrição dos tipos de frete.
     */
    public final List<String> obterDescricoesTipoFrete(List<String> codigos) {
        // Codes with no case here are dropped, so the result can be shorter than the input:
        // ["C","X","F"] gives ["CIF","FOB"]. Callers that match positions between the two lists
        // rely on every code being known.
        List<String> descricoes = new ArrayList<String>();

        for (String codigo : codigos) {
            String descricao = "";

            switch (codigo) {
                case "C":
                    descricao = "CIF";
                    break;
                case "R":
                    descricao = "Próprio CIF";
                    break;
                case "T":
                    descricao = "Terceiro";
                    break;
                case "F":
                    descricao = "FOB";
                    break;
                case "D":
                    descricao = "Próprio FOB";
                    break;
                case "G":
                    descricao = "Gratuito";
                    break;
                case "N":
                    descricao = "Nenhum";
                    break;
            }

            if (!"".equals(descricao)) {
                descricoes.add(descricao);
            }
        }

        return descricoes;
    }

    /**
     * Rebuilds one spinner's adapter from the order's current lists and selects the order's
     * current value. The commission row is refreshed first. tipo uses the same numbers as
     * ProcessaAtualizacaoSpinner.
     */
    public final void AtualizarSpinner(int tipo) {
        Pedido pedido = App.getPedido();
        habilitarComissaoVenda();
        int codigo;
        switch (tipo) {
            //Filiais
            case 0:
                spinnerArrayAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerFilial.setPrompt("Selecione uma Filial");
                spinnerFilial.setAdapter(spinnerArrayAdapterFilial);
                String codigoFilial = pedido.getFilial().getCodigo();
                // The list is searched only when the spinner does not already show the order's
                // branch. Finding it also reloads the order's sale professional for the new
                // branch.
                if (!codigoFilial.equals(((Filial) this.spinnerFilial.getSelectedItem()).getCodigo())) {
                    for (int counterId = 0; counterId < this.spinnerFilial.getCount(); counterId++) {
                        if (codigoFilial.equals(((Filial) this.spinnerFilial.getItemAtPosition(counterId)).getCodigo())) {
                            spinnerFilial.setSelection(counterId, true);
                            habilitarComissaoVenda();

                            Pedidos pedidos = new Pedidos();
                            pedidos.carregarProfissionalVenda(App.getPedido());
                            pedidos.Dispose();

                            break;
                        }
                    }
                }
                // The NF branch spinner is filled only when it is usable. An order without an NF
                // branch defaults to its main branch.
                if (pedido.isUsaFilialEspecifica() && App.getUsuario().CheckIfAccessIsGranted(200,22)
                        && !pedido.getFiliaisNFDisponiveis().isEmpty()){

                    spinnerArrayAdapterFilialNF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerFilialNF.setPrompt("Selecione uma Filial p/ Emissão de NF");
                    spinnerFilialNF.setAdapter(this.spinnerArrayAdapterFilialNF);
                    if (pedido.getFilialNF() == null){
                        pedido.setFilialNF(pedido.getFilial());
                    }
                    String codigoFilialNF = pedido.getFilialNF().getCodigo();
                    if (!codigoFilialNF.equals(((Filial) this.spinnerFilialNF.getSelectedItem()).getCodigo())){
                        for (int counterId = 0; counterId < this.spinnerFilialNF.getCount(); counterId++) {
                            if (codigoFilialNF.equals(((Filial) this.spinnerFilialNF.getItemAtPosition(counterId)).getCodigo())) {
                                this.spinnerFilialNF.setSelection(counterId, true);
                                break;
                            }
                        }
                    }
                }
                atualizaSpinnerFilialRetira();

                break;

            //Tipo de vendas
            case 1:
                // Falls back to the application context when the fragment is detached, since
                // onPostExecute can call this after the activity is gone.
                ArrayAdapter<TipoVenda> spinnerArrayAdapterTipoVenda = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_item, pedido.getTiposVendaDisponiveis());

                spinnerArrayAdapterTipoVenda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerTipoVenda.setPrompt("Selecione um Tipo de Venda");
                spinnerTipoVenda.setAdapter(spinnerArrayAdapterTipoVenda);

                codigo = pedido.getTipoVenda().getCodigo();
                for (int counterId = 0; counterId < spinnerTipoVenda.getCount(); counterId++) {

                    if (codigo == ((TipoVenda) spinnerTipoVenda.getItemAtPosition(counterId)).getCodigo()) {

                        spinnerTipoVenda.setSelection(counterId, true);
                        break;

                    }
                }

                // Rebuilds the options menu after the sale type list changes.
                getActivity().supportInvalidateOptionsMenu();

                break;

            //Plano de Pagamento
            case 2:
                ArrayAdapter<PlanoPagamento> spinnerArrayAdapterPlanoPagto = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() :
                        getActivity(), android.R.layout.simple_spinner_item, pedido.getPlanosPagamentoDisponiveis());
                spinnerArrayAdapterPlanoPagto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPlanoPagto.setPrompt("Selecione uma Plano de Pagamento");
                spinnerPlanoPagto.setAdapter(spinnerArrayAdapterPlanoPagto);

                if (pedido.getPlanoPagamento() != null) {
                    int codigoPlanoPagamento = pedido.getPlanoPagamento().getCodigo();
                    for (int counterId = 0; counterId < spinnerPlanoPagto.getCount(); counterId++) {
                        if (codigoPlanoPagamento == ((PlanoPagamento) spinnerPlanoPagto.getItemAtPosition(counterId)).getCodigo()) {
                            // Remembers the position of the order's plan so a declined plan change
                            // can restore it, then refreshes the plan details.
                            posicaoPlanoPagamentoAnterior = counterId;
                            spinnerPlanoPagto.setSelection(counterId, true);
                            AtualizadDadosPlanoPagto(pedido.getPlanoPagamento());
                            break;
                        }
                    }
                }
                break;

            //Tipo de Cobranca
            case 3:
                ArrayAdapter<Cobranca> spinnerArrayAdapterTipoCobranca = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_item, pedido.getCobrancasDisponiveis());
                spinnerArrayAdapterTipoCobranca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerCobranca.setPrompt("Selecione um Tipo de Cobrança");
                spinnerCobranca.setAdapter(spinnerArrayAdapterTipoCobranca);

                // Billing is matched by its string code.
                String codigoTipoCobranca = pedido.getCobranca().getCodigo();
                for (int counterId = 0; counterId < spinnerCobranca.getCount(); counterId++) {
                    if (codigoTipoCobranca.equals(((Cobranca) spinnerCobranca.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerCobranca.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            case 4:
                if (listaFretesDespacho == null) {
                    listaFretesDespacho = new Fretes().listarFretesDespachoPermitidos();
                }

                // The spinner shows descriptions but selects by the position of the order's code
                // in the code list; a code not in the list selects position 0.
                List<String> descricoesFreteDespacho = obterDescricoesTipoFrete(listaFretesDespacho);
                ArrayAdapter<String> arrayAdapterFreteDespacho = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_dropdown_item, descricoesFreteDespacho);
                spinnerFreteDespacho.setAdapter(arrayAdapterFreteDespacho);

                int indexFreteDespacho = listaFretesDespacho.indexOf(pedido.getFreteDespacho());
                if (indexFreteDespacho < 0) {
                    spinnerFreteDespacho.setSelection(0);
                } else {
                    spinnerFreteDespacho.setSelection(indexFreteDespacho);
                }

                break;

            case 5:
                if (listaFretesRedespacho == null) {
                    listaFretesRedespacho = new Fretes().listarFretesRedespachoPermitidos();
                }

                List<String> descricoesFreteRedespacho = obterDescricoesTipoFrete(listaFretesRedespacho);
                ArrayAdapter<String> arrayAdapterFreteRedespacho = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_dropdown_item, descricoesFreteRedespacho);
                spinnerFreteRedespacho.setAdapter(arrayAdapterFreteRedespacho);

                int indexFreteRedespacho = listaFretesRedespacho.indexOf(pedido.getFreteRedespacho());
                if (indexFreteRedespacho < 0) {
                    spinnerFreteRedespacho.setSelection(0);
                } else {
                    spinnerFreteRedespacho.setSelection(indexFreteRedespacho);
                }

                break;

            //Transportadoras Despacho
            case 6:
                // Objects.equals lets a null order carrier code match the list entry whose code is
                // null.
                AdaptarArrayTransp<Transportadora> arrayAdapterTransportadoraDespacho = new AdaptarArrayTransp<>(getActivity() == null ? App.getAppContext() : getActivity(), R.layout.spinner_code_and_description_item, pedido.getTransportadorasDisponiveis());
                arrayAdapterTransportadoraDespacho.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);

                spinnerTranspDespacho.setAdapter(arrayAdapterTransportadoraDespacho);

                Integer codigoTranspDespacho = pedido.getTransportadoraDespacho().getCodigo();

                for (int counterId = 0; counterId < spinnerTranspDespacho.getCount(); counterId++) {
                    if (Objects.equals(codigoTranspDespacho, ((Transportadora) spinnerTranspDespacho.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerTranspDespacho.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            //Transportadoras Redespacho
            case 7:
                // Redespacho offers only carriers flagged for redespacho, plus the entry with a
                // null code.
                List<Transportadora> transportadoras = new ArrayList<>();
                for (Transportadora transportadora: pedido.getTransportadorasDisponiveis()){
                    if (transportadora.isRedespacho() || transportadora.getCodigo() == null){
                        transportadoras.add(transportadora);
                    }
                }
                AdaptarArrayTransp<Transportadora> arrayAdapterTransportadoraRedespacho = new AdaptarArrayTransp<>(getActivity() == null ? App.getAppContext() : getActivity(), R.layout.spinner_code_and_description_item, transportadoras);
                arrayAdapterTransportadoraRedespacho.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);

                spinnerTranspRedespacho.setAdapter(arrayAdapterTransportadoraRedespacho);

                Integer codigoTranspRedespacho = pedido.getTransportadoraRedespacho().getCodigo();

                for (int counterId = 0; counterId < spinnerTranspRedespacho.getCount(); counterId++) {
                    if (Objects.equals(codigoTranspRedespacho, ((Transportadora) spinnerTranspRedespacho.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerTranspRedespacho.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            case 9:
                String turnoEntrega = "";
                // The order's shift wins unless it is an empty string, in which case the client's
                // shift is used. The switch maps "" to 0, MT to 1, MN to 2, TN to 3, M to 4, T to
                // 5 and N to 6. Any other code leaves the selection as it is.
                if (!"".equals(pedido.getTurnoEntrega())) {
                    turnoEntrega = pedido.getTurnoEntrega();
                } else {
                    turnoEntrega = pedido.getCliente().getTurnoEntrega();
                }

                switch (turnoEntrega) {
                    case "M":
                        spinnerTurnoEntrega.setSelection(4);
                        break;
                    case "N":
                        spinnerTurnoEntrega.setSelection(6);
                        break;
                    case "MT":
                        spinnerTurnoEntrega.setSelection(1);
                        break;
                    case "MN":
                        spinnerTurnoEntrega.setSelection(2);
                        break;
                    case "T":
                        spinnerTurnoEntrega.setSelection(5);
                        break;
                    case "TN":
                        spinnerTurnoEntrega.setSelection(3);
                        break;
                    case "":
                        spinnerTurnoEntrega.setSelection(0);
                        break;
                }
                break;
        }

    }

    public final void atualizaSpinnerFilialRetira() {
        // The filial retira row is shown only when the cabeçalho setting is on, the user may
        // change it, and the branch uses closed-deposit stock. An empty option list, or any of
        // those conditions failing, clears the order's filial retira and hides the row.
        if (utilizaFilialRetiraCabecalho && alterarFilialRetira && pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {

            linearLayoutFilialRetira.setVisibility(View.VISIBLE);
            Filiais filiais = new Filiais();
            List<FilialRetira> filialRetirasDisponiveis = filiais.obterFiliaisRetiraPedido(App.getUsuario().getId(), pedido.getFilial().getCodigo());
            filiais.Dispose();
            if (filialRetirasDisponiveis.isEmpty()) {
                App.getPedido().setFilialRetiraSelecionada("");
                linearLayoutFilialRetira.setVisibility(View.GONE);
            } else {

                ArrayAdapter<FilialRetira> arrayAdapterFilialRetira = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, filialRetirasDisponiveis);
                arrayAdapterFilialRetira.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerFilialRetira.setPrompt("Selecione a Filial Retira");
                spinnerFilialRetira.setAdapter(arrayAdapterFilialRetira);
                spinnerFilialRetira.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Every selection writes the chosen entry's code into the order.
                        App.getPedido().setFilialRetiraSelecionada(((FilialRetira) parent.getItemAtPosition(position)).getCodigo());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            // A stored code is selected again by searching the options. The loop does not stop at
            // a match, so with repeated codes the last one wins.
            if (!App.getPedido().getFilialRetiraSelecionada().isEmpty()){
                for (int i = 0; i < filialRetirasDisponiveis.size(); i++){
                    if (App.getPedido().getFilialRetiraSelecionada().equals(filialRetirasDisponiveis.get(i).getCodigo())){
                        spinnerFilialRetira.setSelection(i);
                    }
                }
            }
        } else {
            App.getPedido().setFilialRetiraSelecionada("");
            linearLayoutFilialRetira.setVisibility(View.GONE);
        }

    }

    public final void DialogOpcoesManipulacaoPedido() {
        // Without access check 200/24, only a toast is shown.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 24)) {
            Toast.makeText(getActivity(), "Você não possui permissão para editar essas opções!", Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setView(R.layout.pedido_cabecalho_opcoes_manipulacao)
                .setCancelable(false)
                .setTitle("Opções do Pedido")
                .show();

        final Button btnSalvar = dialog.findViewById(R.id.btnSalvarOpcoesManipulacaoPedido);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelarOpcoesManipulacaoPedido);
        final EditText txtSenha = dialog.findViewById(R.id.txtSenhaOpcoesManipulacaoPedido);
        final LinearLayout linearChkOcultarPrecoMinMax = dialog.findViewById(R.id.linearChkOcultarPrecoMinMax);
        final LinearLayout linearChkOcultarDescMinMax = dialog.findViewById(R.id.linearChkOcultarDescMinMax);
        final CheckBox chkOcultarPrecoMinMax = dialog.findViewById(R.id.chkOcultarPrecoMinMax);
        final CheckBox chkOcultarDescMinMax = dialog.findViewById(R.id.chkOcultarDescMinMax);

        // Shows the two stored option flags, which default to unchecked.
        if (settings != null) {
            chkOcultarPrecoMinMax.setChecked(settings.getBoolean("OcultarPrecMinMaxManPedido", false));
            chkOcultarDescMinMax.setChecked(settings.getBoolean("OcultarDescMinMaxManPedido", false));
        }

        // Tapping a row toggles its checkbox
        View.OnClickListener onLayoutSenhaClick;
        // Tapping either row toggles its check box, so the whole row works as the touch target.
        onLayoutSenhaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == linearChkOcultarPrecoMinMax) {
                    chkOcultarPrecoMinMax.setChecked(!chkOcultarPrecoMinMax.isChecked());
                } else if (v == linearChkOcultarDescMinMax) {
                    chkOcultarDescMinMax.setChecked(!chkOcultarDescMinMax.isChecked());
                }
            }
        };

        linearChkOcultarPrecoMinMax.setOnClickListener(onLayoutSenhaClick);
        linearChkOcultarDescMinMax.setOnClickListener(onLayoutSenhaClick);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save first authenticates the user with the typed password. A
                // LoginFailedException marks the field and keeps the dialog open. A
                // DatabaseMismatchException is ignored, which also keeps it open. Only after
                // authentication are the flags committed and the dialog closed.
                if (view == btnSalvar) {
                    try {
                        Autenticacao autenticacao = new Autenticacao();
                        autenticacao.AutenticarRepresentante(App.getUsuario(), txtSenha.getText().toString());
                        autenticacao.Dispose();

                        if (settings != null) {
                            SharedPreferences.Editor prefsEditor = settings.edit();

                            prefsEditor.putBoolean("OcultarPrecMinMaxManPedido", chkOcultarPrecoMinMax.isChecked());
                            prefsEditor.putBoolean("OcultarDescMinMaxManPedido", chkOcultarDescMinMax.isChecked());
                            prefsEditor.commit();

                            Toast.makeText(getActivity(), "Opções salvas com sucesso!", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }
                    } catch (LoginFailedException e) {
                        txtSenha.setError("Senha Inválida!");
                        txtSenha.selectAll();
                    } catch (DatabaseMismatchException d) {
                    }

                } else if (view == btnCancelar) {
                    dialog.dismiss();
                }
            }
        };

        btnSalvar.setOnClickListener(onClickListener);
        btnCancelar.setOnClickListener(onClickListener);

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Three AutoCompleteTextViews pick up to three professionals, each from its own list
     * (listarProfissionais with "", "2" and "3"). Confirm stores, for each field with text, the
     * last code picked or prefilled, and null for an empty field.
     */
    public void DialogOpcoesComissaoProfissional() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setView(R.layout.dialog_profissional_venda)
                .setTitle("Comissão de Profissional")
                .show();

        // One-element arrays give the anonymous listeners a slot they can write, since captured
        // locals must be effectively final.
        final Integer[] codProfissional = new Integer[1];
        final Integer[] codProfissional2 = new Integer[1];
        final Integer[] codProfissional3 = new Integer[1];

        final AutoCompleteTextView autoProfissional1 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional1);
        final AutoCompleteTextView autoProfissional2 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional2);
        final AutoCompleteTextView autoProfissional3 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional3);

        final ArrayAdapter<GenericModel> adapterProfissional = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final ArrayAdapter<GenericModel> adapterProfissional2 = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final ArrayAdapter<GenericModel> adapterProfissional3 = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final Profissionais profissionais = new Profissionais();

        if (App.getPedido().getCodProfissionalVenda() != null ||
                App.getPedido().getCodProfissionalVenda2() != null ||
                App.getPedido().getCodProfissionalVenda3() != null
        ) {

            GenericModel prof1 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda());
            // A lookup that prints as "0 - null" is treated as "no professional", and its field
            // stays empty.
            if (!prof1.toString().equals("0 - null")) {
                autoProfissional1.setText(prof1.toString());
                codProfissional[0] = prof1.getCodigo();
            }

            GenericModel prof2 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda2());
            if (!prof2.toString().equals("0 - null")) {
                autoProfissional2.setText(prof2.toString());
                codProfissional2[0] = prof2.getCodigo();
            }

            GenericModel prof3 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda3());
            if (!prof3.toString().equals("0 - null")) {
                autoProfissional3.setText(prof3.toString());
                codProfissional3[0] = prof3.getCodigo();
            }

        }
        final int codCliente = App.getPedido().getCliente().getCodigo();

        //traz lista de profissionais
        List<GenericModel> listaProfissionais = profissionais.listarProfissionais(codCliente, "");
        adapterProfissional.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional.add(profissional);
        }

        //traz lista de profissionais
        listaProfissionais = profissionais.listarProfissionais(codCliente, "2");
        adapterProfissional2.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional2.add(profissional);
        }

        //traz lista de profissionais
        listaProfissionais = profissionais.listarProfissionais(codCliente, "3");
        adapterProfissional3.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional3.add(profissional);
        }

        // Threshold 1 suggests after one character, and the focus listeners below show the full
        // list when a field is focused while empty.
        autoProfissional1.setThreshold(1);
        autoProfissional1.setAdapter(adapterProfissional);

        autoProfissional2.setThreshold(1);
        autoProfissional2.setAdapter(adapterProfissional2);

        autoProfissional3.setThreshold(1);
        autoProfissional3.setAdapter(adapterProfissional3);

        autoProfissional1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional[0] = item.getCodigo();
            }
        });

        autoProfissional2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional2[0] = item.getCodigo();
            }
        });

        autoProfissional3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional3[0] = item.getCodigo();
            }
        });

        autoProfissional1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional1.getText().toString().equals("")) {
                        autoProfissional1.showDropDown();
                    }
                }
            }
        });

        autoProfissional2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional2.getText().toString().equals("")) {
                        autoProfissional2.showDropDown();
                    }
                }
            }
        });

        autoProfissional3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional3.getText().toString().equals("")) {
                        autoProfissional3.showDropDown();
                    }
                }
            }
        });

        Button btnConfimar = (Button) dialog.findViewById(R.id.btnConfimar);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

        btnConfimar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sizeProfissional = autoProfissional1.getText().toString();
                String sizeProfissional2 = autoProfissional2.getText().toString();
                String sizeProfissional3 = autoProfissional3.getText().toString();

                // Text typed without picking a suggestion keeps whatever code was last picked or
                // prefilled, which may be null.
                if (!sizeProfissional.equals("")) {
                    App.getPedido().setCodProfissionalVenda(codProfissional[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda(null);
                }

                if (!sizeProfissional2.equals("")) {
                    App.getPedido().setCodProfissionalVenda2(codProfissional2[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda2(null);
                }

                if (!sizeProfissional3.equals("")) {
                    App.getPedido().setCodProfissionalVenda3(codProfissional3[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda3(null);
                }

                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App writes its own state into the bundle before the fragment's state is saved.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPedidoSelecionado(Pedido p) {
        // DialogEntregaFutura calls this through the target fragment set when the field is
        // touched. The chosen order's number goes into both the field and the order's TV7 number.
        editTextNumeroPedidoTv7.setText(String.valueOf(p.getNumPedido()));
        App.getPedido().setNumPedidoTV7(p.getNumPedido());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each section check box shows its layout when checked and hides it when unchecked.
        switch (buttonView.getId()) {

            case R.id.checkInfoPedido:
                layoutInfoPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkDadosCliente:
                layoutDadosCliente.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkDadosTransporte:
                layoutDadosTransporte.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkDadosPedido:
                layoutDadosPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkOpcoesPedido:
                layoutOpcoesPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public void voltarBackupAnterior(String errorMsgId) {
        // The undo runs only for the "no payment plan available" message; other errors just close
        // the dialog.
        if (errorMsgId.equals(getString(R.string.BLL_ErrPedidoNenhumPlanoPagtoDisponivel)))
            this.voltarBackupAnterior();
    }

    public final void voltarBackupAnterior() {
        try {
            // If restoring the previous branch throws, the branch spinner falls back to position
            // 0.
            this.voltarFilial();
        } catch (Exception e) {
            spinnerFilial.setSelection(0);
        }
    }

    public final void voltarFilial() {
        // Selects the entry before the last one. With history [0, 0, 3], index 1 is used and
        // position 0 is selected. With a single entry, the index is -1, get throws, and
        // voltarBackupAnterior selects 0 instead. The selection fires the branch listener again.
        int filialBackupAnterior = positionFilialBackup.size() - 1;
        Integer positionAnterior = positionFilialBackup.get(filialBackupAnterior - 1);
        spinnerFilial.setSelection(positionAnterior);
    }

    public void setCliente(Integer idCliente, String descricaoCliente) {
        Pedido pedido = App.getPedido();

        // A client id that is non-null and not 0, together with a name, is stored as the TV8
        // client. SalvarPedidoEmAndamento is constructed with the order, the header is refreshed
        // and the conta e ordem box is locked. Anything else only resets the prompt text.
        if (idCliente != null && idCliente != 0 && descricaoCliente != null) {
            pedido.setDescricaoClienteTV8(descricaoCliente);
            pedido.setCodigoClienteTV8(idCliente);

            new SalvarPedidoEmAndamento(pedido);

            atualizarDados();
            checkBoxContaOrdem.setEnabled(false);
        } else
            txtNomeClienteTV8.setText("Selecione o cliente!");
    }

    /**
     * Returned to the error dialog's OK button so that closing it can undo a branch change.
     */
    public final DialogInterface.OnClickListener reset(final String errorMsgId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                voltarBackupAnterior(errorMsgId);
            }
        };
    }

    /**
     * Caps the card installments at the plan's count. The plan's count is its installment number
     * when set, or the count derived from its terms. A card set to 6 under a 3-installment plan
     * becomes 3; a plan count of 0 leaves the card unchanged.
     */
    public final void validarParcelasPlanoPagamentoEhCartaoDePredito() {
        final DadosCartaoCredito dadosCartao = App.getPedido().getDadosCartaoCredito();

        if (dadosCartao != null) {
            final PlanoPagamento planoPagamento = App.getPedido().getPlanoPagamento();

            int numeroParcelasPlano = planoPagamento.getNumeroParcelas() != null ?
                    planoPagamento.getNumeroParcelas() :
                    planoPagamento.getNumeroParcelasPorPrazo();

            if (dadosCartao.getNumeroParcelas() > numeroParcelasPlano && numeroParcelasPlano > 0) {
                dadosCartao.setNumeroParcelas(numeroParcelasPlano);
            }
        }
    }

    public void addListenerOnRadio() {
        // A null assisted sale value leaves both buttons as they are.
        if (App.getPedido().getVendaAssistida() != null) {
            if (App.getPedido().getVendaAssistida())
                rbVASim.setChecked(true);
            else
                rbVANao.setChecked(true);
        }

        // The child index decides the value: the first radio stores true and the second stores
        // false, so the buttons must stay in that order in the layout.
        rgVendaAssistida.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                View radioButton = rgVendaAssistida.findViewById(checkedId);
                int index = rgVendaAssistida.indexOfChild(radioButton);

                switch (index) {
                    case 0: // first button
                        rbVASim.setChecked(true);
                        App.getPedido().setVendaAssistida(true);
                        break;
                    case 1: // secondbutton
                        rbVANao.setChecked(true);
                        App.getPedido().setVendaAssistida(false);
                        break;
                }
            }
        });

    }

    /**
     * With items in the order, the commission row is hidden. With no items, it is shown only when
     * the branch's FIL_INFORMARPROFISSIONALVENDA setting is on; otherwise its visibility is left
     * as it was.
     */
    public void habilitarComissaoVenda() {
        if (App.getPedido() == null)
            return;
        if (linearOpcoesComissaoProfissional == null)
            return;

        //se existir uma lista de produtos bases...
        if (!App.getPedido().getListProdutoBase().isEmpty()) {
            linearOpcoesComissaoProfissional.setVisibility(View.GONE);
        } else {
            //verificar na configuração de filial habilitar comissao
            Boolean habilitarComissaoVenda = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(),
                    "FIL_INFORMARPROFISSIONALVENDA", false);

            if (habilitarComissaoVenda) {
                linearOpcoesComissaoProfissional.setVisibility(View.VISIBLE);
            }
        }
    }


    public void processarTipoBonificacao() {
        final Dialog dialog = new Dialog(getActivity());

        // The dialog is built only for users without access check 200/32; for the others, this
        // method does nothing.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 32)) {
            dialog.setContentView(R.layout.pedido_tipo_bonificacao);
            dialog.setTitle("Tipo do Pedido de Bonificação");
            dialog.setCanceledOnTouchOutside(false);

            final Spinner spinnerTipoBonificacao = (Spinner) dialog.findViewById(R.id.spinnerTipoBonificacao);
            final Spinner spinnerCFOPBonificacao = (Spinner) dialog.findViewById(R.id.spinnerCFOPBonificacao);

            Button btnConfirmar = (Button) dialog.findViewById(R.id.btnConfirmar);
            Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

            Tributacoes tributacoes = new Tributacoes();
            List<?> listaTipoBonificacao = tributacoes.CarregarTiposBonificacao();
            boolean isEstadosIguais;

            try {
                // Compares the branch's state with the client's to choose the CFOP list; if either
                // address is missing, the states are treated as equal.
                isEstadosIguais = pedido.getFilial().getEndereco().getUf().equals(pedido.getCliente().getEndereco().getUf());
            } catch (Exception e) {
                android.util.Log.e("Portal Executivo Sales", "Eror ao verificar estados do cliente e da filial", e);
                isEstadosIguais = true;
            }
            List<?> listaCFOPS = tributacoes.CarregarListaCFOPs("SB", isEstadosIguais);
            tributacoes.Dispose();

            // preencher com os tipos de bonificação
            ArrayAdapter<?> adapterTipoBonifica = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, listaTipoBonificacao);
            adapterTipoBonifica.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTipoBonificacao.setPrompt("Selecione o Tipo de Bonificação");
            spinnerTipoBonificacao.setAdapter(adapterTipoBonifica);

            //preenchendo o spinner cfop
            ArrayAdapter<?> adapterCFOP = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, listaCFOPS);
            adapterCFOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCFOPBonificacao.setPrompt("Selecione o Código de Operação");
            spinnerCFOPBonificacao.setAdapter(adapterCFOP);

            spinnerTipoBonificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    //verificar se o tipo de bonificação é 4. Se for devera habilitar o spinner CFOP
                    Integer codigoBonificacao = Integer.valueOf(((TipoBonificacao) spinnerTipoBonificacao.getSelectedItem()).getCodigoBonificacao());
                    // Only bonus type 4 allows choosing a CFOP. Any other type disables the
                    // spinner and resets it to position 0.
                    if (codigoBonificacao.equals(4)) {
                        spinnerCFOPBonificacao.setEnabled(true);
                    } else {
                        spinnerCFOPBonificacao.setEnabled(false);
                        spinnerCFOPBonificacao.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinnerCFOPBonificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    CodigoFiscalOperacao cfop = ((CodigoFiscalOperacao) spinnerCFOPBonificacao.getSelectedItem());

                    Integer codigoFiscal = cfop.getCodigoFiscal();
                    // Every CFOP selection is written straight into the order, including the reset
                    // to position 0 when the type is not 4.
                    pedido.setCFOPBonificacao(codigoFiscal);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Se ja teve preenchido repinta a tela
            if (pedido.getTipoBonificacao() != null) {
                for (int i = 0; i < spinnerTipoBonificacao.getCount(); i++) {
                    if (pedido.getTipoBonificacao().equals(((TipoBonificacao) spinnerTipoBonificacao.getItemAtPosition(i)).getCodigoBonificacao())) {
                        spinnerTipoBonificacao.setSelection(i, true);
                        break;
                    }
                }
            }

            if (pedido.getCFOPBonificacao() != null) {
                for (int i = 0; i < spinnerCFOPBonificacao.getCount(); i++) {
                    if (pedido.getCFOPBonificacao().equals(((CodigoFiscalOperacao) spinnerCFOPBonificacao.getItemAtPosition(i)).getCodigoFiscal())) {
                        spinnerCFOPBonificacao.setSelection(i, true);
                        break;
                    }
                }
            }

            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm stores the selected type and closes only when the type is set and
                    // either is not 4, or is 4 with a CFOP set. Otherwise it shows a warning and
                    // keeps the dialog open.
                    pedido.setTipoBonificObjeto((TipoBonificacao) spinnerTipoBonificacao.getSelectedItem());
                    pedido.setTipoBonificacao(pedido.getTipoBonificObjeto().getCodigoBonificacao());

                    if (pedido.getTipoBonificacao() != null
                            && ((!pedido.getTipoBonificacao().equals(4)) ||
                            (pedido.getTipoBonificacao().equals(4)
                                    && (pedido.getCFOPBonificacao() != null)))) {
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(getActivity().getString(R.string.atencao));
                        builder.setMessage("Informe os dados do Tipo de Bonificação.");
                        builder.setNeutralButton("OK", null);
                        AlertDialog d = builder.create();
                        d.show();

                    }
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel applies the same rule to the data already in the order, so the dialog
                    // can be left only once the order holds a valid bonus type.
                    if (pedido.getTipoBonificacao() != null
                            && ((!pedido.getTipoBonificacao().equals(4)) ||
                            (pedido.getTipoBonificacao().equals(4)
                                    && (pedido.getCFOPBonificacao() != null)))) {
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(getActivity().getString(R.string.atencao));
                        builder.setMessage("Informe os dados do Tipo de Bonificação.");
                        builder.setNeutralButton("OK", null);
                        AlertDialog d = builder.create();
                        d.show();
                    }
                }


            });


            // The dialog does not close when tapped outside, so it can be left only through the
            // two buttons.
            dialog.show();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cabecalho, menu);

        // The three items' visibility follows flags computed in onStart.
        if (habilitar_maxcatalogo)
            menu.findItem(R.id.menuItemMaxMaxcatalogo).setVisible(true);
        else
            menu.findItem(R.id.menuItemMaxMaxcatalogo).setVisible(false);

        if (utilizaSugestao)
            menu.findItem(R.id.action_SugestoesMaxPromotor).setVisible(true);
        else
            menu.findItem(R.id.action_SugestoesMaxPromotor).setVisible(false);

        if (utilizamegadesconto)
            menu.findItem(R.id.menuItemMegaDesconto).setVisible(true);
        else
            menu.findItem(R.id.menuItemMegaDesconto).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Only the suggestions item is handled here; returning true for every item stops the menu
        // event from being passed on.
        if (item.getItemId() == R.id.action_SugestoesMaxPromotor)
        {
            exibirSugestaoMaxPromotor();
        }
        return true;
    }

    public final void exibirInsercaoDeProdutosDoOrcamento()
    {
        Pedido pedido = App.getPedido();

        // An order being imported from a budget has its items cleared and then inserted again in
        // the background. Price, discount and quantity are kept, and partial insertion is allowed.
        if (pedido.isImportandoOrcamento())
        {
            //Limpar pedido;
            Pedidos pedidoBLL = new Pedidos();

            pedidoBLL.limparItensPedido(pedido);

            pedidoBLL.Dispose();

            LongSparseArray<Produto> produtos = new LongSparseArray<>();

            for (Produto produto : pedido.getProdutos())
            {
                if (produto.getEmbalagemSelecionada() != null)
                {
                    produto.setPrecoVendaComEmbalagem(true);

                    // Products with a selected packaging are priced by packaging, and their
                    // quantity is converted: 24 units with a factor of 12 become 2.
                    produto.setQuantidade(produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator());
                }

                // The key is the packaging barcode when positive, otherwise the product code. put
                // replaces an existing key, so two products with the same key leave only the last
                // one.
                long codigo = produto.getCodigoBarrasEmbalagem();
                if (codigo <= 0)
                    codigo = (long) produto.getCodigo();

                produtos.put(codigo, produto);
            }

            HashMap<String, Boolean> params = new HashMap<>();
            params.put("MANTER_DESCONTO", true);
            params.put("MANTER_PRECO", true);
            params.put("MANTER_QUANTIDADE", true);
            params.put("INSERIR_PARCIAL", true);

            new AsyncTaskInserirProdutos(getContext(), pedido, produtos, null, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Lists the client's saved suggestion entries in a single-choice dialog. "Abrir" opens the
     * chosen one under request 33, and "Excluir" removes it. Pressing either with no choice shows
     * a toast and reopens the list.
     */
    public final void exibirSugestaoMaxPromotor()
    {
        indiceSugestaoSelecionado = -1;

        final SugestaoMaxPromotorBll oSugestaoBll = new SugestaoMaxPromotorBll();

        FiltroSugestao oFiltroSugestao = new FiltroSugestao();
        oFiltroSugestao.setCodigoCliente(App.getPedido().getCliente().getCodigo());

        final ArrayList<String> sugestoes = oSugestaoBll.listarDatasDeSugestoes(oFiltroSugestao);

        //cria lista de dados a ser exibida
        final CharSequence charDatas[] = new CharSequence[sugestoes.size()];

        // toArray copies the strings into the CharSequence array that the dialog expects.
        sugestoes.toArray(charDatas);

        if (sugestoes.size() > 0)
        {
            //exibe lista de sugestões para seleção
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Sugestões pedidos");

            builder.setSingleChoiceItems(charDatas, -1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    indiceSugestaoSelecionado = which;
                }
            });

            builder.setPositiveButton("Abrir", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (indiceSugestaoSelecionado >= 0)
                    {
                        // Turns the entry text from day/month/year into year-month-day before
                        // passing it on.
                        String data = DateUtils.formatDate(charDatas[indiceSugestaoSelecionado].toString(), "dd/MM/yyyy", "yyyy-MM-dd");

                        Intent intent = new Intent(getContext(), SugestaoDeVendaMaxPromotorActivity.class);
                        intent.putExtra("TIPO_SUGESTAO", getTipoSugestao());
                        intent.putExtra("DATA_SUGESTAO", data);
                        intent.putExtra("CODIGO_CLIENTE", App.getPedido().getCliente().getCodigo());

                        startActivityForResult(intent, 33);
                    }
                    else
                    {
                        Toast.makeText(oCurrentActivity, "Selecione alguma data para abrir", Toast.LENGTH_SHORT).show();
                        exibirSugestaoMaxPromotor();
                    }
                }

                // Entries whose text ends with "maxPromotor" send type 0; all others send 1.
                private int getTipoSugestao()
                {

                    String sItem = charDatas[indiceSugestaoSelecionado].toString();

                    if (sItem.endsWith("maxPromotor"))
                    {
                        return 0;
                    }

                    return 1;

                }
            });
            builder.setNegativeButton("Excluir", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (indiceSugestaoSelecionado >= 0)
                    {
                        String data = DateUtils.formatDate(charDatas[indiceSugestaoSelecionado].toString(), "dd/MM/yyyy", "yyyy-MM-dd");

                        FiltroSugestao oFiltroSugestao = new FiltroSugestao();
                        oFiltroSugestao.setData(data);
                        oFiltroSugestao.setCodigoCliente(App.getPedido().getCliente().getCodigo());
                        // Removes the client's suggestion for the chosen date; the list is not
                        // reopened afterwards.
                        new SugestaoMaxPromotorBll().RemoverSugestao(oFiltroSugestao);
                    }
                    else
                    {
                        Toast.makeText(oCurrentActivity, "Selecione alguma data para excluir", Toast.LENGTH_SHORT).show();
                        exibirSugestaoMaxPromotor();
                    }

                }
            });
            builder.setNeutralButton("Cancelar", null);
            builder.show();
        }
        else
        {
            Toast.makeText(this.getContext(), "Este cliente não possui sugestões de pedido", Toast.LENGTH_LONG).show();
        }

    }

    public final void efetuarAdicaoDeProdutosSugeridos(Intent data)
    {
        // The intent from request 33 is passed to the task, which reads the product list in the
        // background.
        new InsercaoMaxPromotorAsyncTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Looks up each suggested product in the background with the order's search filter, then
     * inserts the found ones through AsyncTaskInserirProdutos. When none is found, it lists the
     * codes that failed; missing codes are not reported when at least one product was found.
     */
    public class InsercaoMaxPromotorAsyncTask extends AsyncTask<Intent, Void, LongSparseArray>
    {
        public ProgressDialog mProgressDialog;
        public Context mContexto;
        /**
         * Codes of suggested products that the search did not find; read in onPostExecute.
         */
        public List<String> produtosNaovalidados = new ArrayList<>();

        public InsercaoMaxPromotorAsyncTask(Context contexto)
        {
            mContexto = contexto;

        }

        @Override
        public void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(mContexto);
            mProgressDialog.setTitle("Cadastro itens MaxPromotor");
            mProgressDialog.setMessage("Efetuando cadastro\nAguarde...");
            mProgressDialog.show();
        }

        @Override
        public LongSparseArray doInBackground(Intent... intents)
        {
            // The suggested products come from the intent under the key defined by
            // SugestaoDeVendaMaxPromotorActivity.
            List<ProdutoSugerido> produtosSugeridos = intents[0].getParcelableArrayListExtra(SugestaoDeVendaMaxPromotorActivity.Companion.getPRODUTOS_PARA_CADASTRO());

            LongSparseArray produtosCarga = new LongSparseArray<>();

            // A single filter is built once; only its product code changes in the loop.
            Search filtro = carregarFiltroPesquisa();

            for (ProdutoSugerido produtoSugerido : produtosSugeridos)
            {
                filtro.setCodigo((long) produtoSugerido.getCodigoProduto());

                // The first match for the code is used, with its quantity and pre-order hash taken
                // from the suggestion.
                List<Produto> produtos = new Produtos().ListarProdutos(filtro, false);
                if (produtos.size() > 0)
                {
                    Produto produtoEncontrado = produtos.get(0);
                    produtoEncontrado.setQuantidade(produtoSugerido.getQuantidade());
                    produtoEncontrado.setNumeroPrePedido(produtoSugerido.getHashPedido());

                    produtosCarga.put(produtoEncontrado.getCodigo(), produtoEncontrado);
                }
                else
                {
                    produtosNaovalidados.add(String.valueOf(produtoSugerido.getCodigoProduto()));

                }
            }

            return produtosCarga;
        }

        @Override
        public void onPostExecute(LongSparseArray produtos)
        {
            mProgressDialog.dismiss();

            // Found products are inserted keeping their quantity, with partial insertion allowed.
            if (produtos.size() > 0)
            {
                HashMap<String, Boolean> parametros = new HashMap<>();
                parametros.put("MANTER_QUANTIDADE", true);
                parametros.put("INSERIR_PARCIAL", true);

                new AsyncTaskInserirProdutos(getContext(), App.getPedido(), produtos, null, parametros).execute();
            }
            else
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(getActivity().getString(R.string.atencao));
                dialog.setMessage("Os produtos: " + produtosNaovalidados.toString() + " não passaram na validação e não foram inseridos no pedido!");
                dialog.setCancelable(false);
                dialog.setNeutralButton("OK", null);
                dialog.show();
            }
        }
    }

    /**
     * Fills the Search from App.getFiltroProdutos() with the order's branch, plan, client,
     * representative and settings. The listing limit defaults to 50. Any exception, such as a
     * missing client or plan, returns an empty new Search.
     */
    public final Search carregarFiltroPesquisa()
    {
        try
        {
            final Pedido oPedido = App.getPedido();
            final Search filtroProdutos = App.getFiltroProdutos();
            filtroProdutos.setLimitIniciar(0);
            filtroProdutos.setDescricao(null);
            filtroProdutos.setMarca(null);
            filtroProdutos.setFilial(oPedido.getFilial().getCodigo());
            filtroProdutos.setBroker(oPedido.isBroker());
            filtroProdutos.setRegiao(oPedido.getNumRegiao());
            filtroProdutos.setPraca(oPedido.getCliente().getPraca().getCodigo());
            filtroProdutos.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());
            filtroProdutos.setRca((short) oPedido.getRepresentante().getCodigo());
            filtroProdutos.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());
            filtroProdutos.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
            filtroProdutos.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
            filtroProdutos.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
            filtroProdutos.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
            filtroProdutos.setObsPlanoPagamento(oPedido.getPlanoPagamento().getObs());
            filtroProdutos.setUsaNomeEcommerce(oPedido.getConfiguracoes().isUsaNomeEcommerce());
            filtroProdutos.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
            filtroProdutos.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));
            filtroProdutos.setTipoVenda(oPedido.getTipoVenda().getCodigo());
            filtroProdutos.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
            filtroProdutos.setRamo(oPedido.getCliente().getRamoAtividade().getCodigo());
            filtroProdutos.setOcultarProdutosSemEmbalagem(oPedido.getUtilizaVendaPorEmbalagem());
            filtroProdutos.setLimitTotal(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS", 50));

            filtroProdutos.setCodcli(oPedido.getCliente().getCodigo());
            filtroProdutos.setCodativ(oPedido.getCliente().getRamoAtividade().getCodigo());
            filtroProdutos.setListObjectBrindeex(null);

            filtroProdutos.setOrdenarPorEstoque(false);

            filtroProdutos.setCodigoClientePrincipal(oPedido.getCliente().getCodigoPrincipal());
            filtroProdutos.setCodigoSupervisor(oPedido.getRepresentante().getSupervisor().getCodigo());
            filtroProdutos.setOrigemPedido(oPedido.getOrigemPedido());
            filtroProdutos.setCodRede(oPedido.getCliente().getCodigoRede());

            filtroProdutos.setClasseVenda(oPedido.getCliente().getClasseVenda());
            filtroProdutos.setCodplpagmax(oPedido.getPlanoPagamento().getCodigo());
            return filtroProdutos;
        }
        catch (Exception ex)
        {
            return new Search();
        }
    }

    @Override
    public String getTabName()
    {
        // Tab title shown by the order screen.
        return "Cabeçalho";
    }

    public final void zerarDadosCartaoDeCredito()
    {
        // Called after a plan change that recalculates prices, so card data entered for the old
        // plan is dropped.
        App.getPedido().setDadosCartaoCredito(null);
    }

	/**
	 * Params are (tipo, mode): tipo matches AtualizarSpinner, and mode is used only for the plan.
	 * The process methods OR bits into vSpinnersToUpdate: 1 branch, 2 NF branch, 4 sale type, 8
	 * plan, 16 billing. onPostExecute refills those spinners. A cancelled task runs onCancelled
	 * instead, so nothing is refilled.
	 */
	public class ProcessaAtualizacaoSpinner extends AsyncTask<Integer, String, Boolean> {

		/**
		 * Snapshots of the spinners' selected items taken on the UI thread, so doInBackground
		 * never reads views.
		 */
		public Cobranca oCobrancaSelected;
		public Filial oFilialNFSelected;
		public Filial oFilialSelected;
		public PlanoPagamento oPlanoPgtoSelected;
		public ProgressDialog oProgressDialog;
		public TipoVenda oTipoVendaSelected;
		/**
		 * Bit mask of spinners to refill after the work; see the class comment for the bit values.
		 */
		public int vSpinnersToUpdate = 0;
		/**
		 * Error message; when no confirmation message is set, its OK button runs reset with this
		 * text.
		 */
		public String vErrorMessage = null;
		public String vConfirmMessage = null;
		/**
		 * First execute argument, the tipo being processed.
		 */
		public Integer paramUpdated = null;

		@Override
		public void onPreExecute() {
			oFilialSelected = (Filial) spinnerFilial.getSelectedItem();
			// May be null when the NF branch spinner has no adapter; ProcessSpinnerFilialNF reads
			// it.
			oFilialNFSelected = (Filial) spinnerFilialNF.getSelectedItem();
			oTipoVendaSelected = (TipoVenda) spinnerTipoVenda.getSelectedItem();
			oPlanoPgtoSelected = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();
			oCobrancaSelected = (Cobranca) spinnerCobranca.getSelectedItem();
		}

		@Override
		public void onPostExecute(Boolean result) {
			fecharProgressDialog();

			// se informou os parâmetros, exibe a dialog
			if (this.vErrorMessage != null || this.vConfirmMessage != null) {
				AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(getActivity());

				// A confirmation message wins over an error message when both are set.
				if (this.vConfirmMessage != null) {
					oAlertDialogBuilder.setTitle("Confirmação");
					oAlertDialogBuilder.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_circulo_info));
					oAlertDialogBuilder.setMessage(this.vConfirmMessage);
					oAlertDialogBuilder.setNeutralButton("OK", null);
				} else {
					oAlertDialogBuilder.setTitle("Alerta");
					oAlertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
					oAlertDialogBuilder.setMessage(this.vErrorMessage);
					oAlertDialogBuilder.setNeutralButton("OK", reset(this.vErrorMessage));
				}

				oAlertDialogBuilder.create().show();

			}
			// The card button is refreshed after every completed run, whatever was processed.
			FragPedidoCabecalho.this.carregaDadosCartaoCredito();
			// Bits 1 or 2 both refill the branch spinner, which also refills the NF branch spinner
			// and the filial retira.
			if ((this.vSpinnersToUpdate & 1) != 0 || (this.vSpinnersToUpdate & 2) != 0)
				AtualizarSpinner(0);

			// A sale type change refills its spinner and the whole header, since conta e ordem and
			// the balances may change.
			if ((this.vSpinnersToUpdate & 4) != 0) {
				AtualizarSpinner(1);
				atualizarDados();
			}

			if ((this.vSpinnersToUpdate & 8) != 0)
				AtualizarSpinner(2);

			if ((this.vSpinnersToUpdate & 16) != 0)
				AtualizarSpinner(3);

			// tipo de venda 8: exibe o número do pedido de entrega futura
			if (pedido.getTipoVenda().getCodigo() == 8) {
				// Sale type 8 shows the TV7 number field with the stored number.
				editTextNumeroPedidoTv7.setVisibility(View.VISIBLE);
				layoutNumeroPedidoTv7.setVisibility(View.VISIBLE);
				
				if(pedido.getNumPedidoTV7() != null)  {
					editTextNumeroPedidoTv7.setText(String.valueOf(pedido.getNumPedidoTV7()));
				}
				
				// ACTION_DOWN is consumed so the field never opens the keyboard. With no items, it
				// opens DialogEntregaFutura, which answers through onPedidoSelecionado under
				// request 1; with items, it shows a warning.
				editTextNumeroPedidoTv7.setOnTouchListener(new View.OnTouchListener () {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) {
							 if (pedido.getListProdutoBase().size() == 0) {
								 DialogEntregaFutura dialogEntregaFutura = new DialogEntregaFutura();
								 Bundle arguments = new Bundle();
								 arguments.putSerializable("cliente", pedido.getCliente());
								 dialogEntregaFutura.setArguments(arguments);
								 dialogEntregaFutura.setTargetFragment(FragPedidoCabecalho.this, 1);
								 dialogEntregaFutura.show(getFragmentManager(), "DialogEntregaFutura");
							 } else {
								 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								 builder.setTitle("Venda Simples Entrega");
								 builder.setIconAttribute(android.R.attr.alertDialogIcon);
								 builder.setMessage("Impossível alterar o número do pedido Entrega Futura em um pedido Simples Entrega que já possuí itens inseridos.");
								 builder.setNeutralButton("Ok", null);
								 builder.create().show();
							 }
						 
							return true;
						}
						return false;
					}
					
				});
				
				// Uses the same lock rule as reload: the number is editable only with no items.
				if (FragPedidoCabecalho.this.pedido != null && FragPedidoCabecalho.this.pedido.getTipoVenda().getCodigo() == 8) {
					if (FragPedidoCabecalho.this.pedido.getListProdutoBase().size() > 0) {
						editTextNumeroPedidoTv7.setEnabled(false);
					} else {
						editTextNumeroPedidoTv7.setEnabled(true);
					}
				}
			} else {
				// Any other sale type hides the field and clears the TV7 number from the order.
				editTextNumeroPedidoTv7.setVisibility(View.GONE);
				layoutNumeroPedidoTv7.setVisibility(View.GONE);
				editTextNumeroPedidoTv7.setText("");
				pedido.setNumPedidoTV7(null);
			}

			// atualiza a visibilidade do botão de Bonificação
			if(pedido.getTipoVenda().isOnlyBonificacao() && !App.getUsuario().CheckIfAccessIsGranted(200, 32)){

				// After a sale type change, a bonus-only type clicks the bonus button once; the
				// click opens the dialog only for an empty order.
				btnTipoBonif.setVisibility(View.VISIBLE);
				if (isProcessouTipoBonificacao){
					if (pedido.getTipoVenda().isOnlyBonificacao()){
						btnTipoBonif.performClick();
						isProcessouTipoBonificacao = false;
					}
				}

			} else {
				btnTipoBonif.setVisibility(View.GONE);
				isProcessouTipoBonificacao = false;
			}
			
			// Assisted sale choice appears only for sale type 7 when HABILITA_VENDA_ASSISTIDA is
			// on; otherwise the order's value is reset to null.
			boolean habilitaVendaAssistida = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_ASSISTIDA", false);
			if (pedido.getTipoVenda().getCodigo() == 7 && habilitaVendaAssistida) {
				tvVendaAssistida.setVisibility(View.VISIBLE);
				rgVendaAssistida.setVisibility(View.VISIBLE);
				addListenerOnRadio();
			} else {
				tvVendaAssistida.setVisibility(View.GONE);
				rgVendaAssistida.setVisibility(View.GONE);
				pedido.setVendaAssistida(null);
			}

            // Observer notification closes the run; any exception it throws is ignored.
            try {
                App.getPedido().getObservable().disparaNotificacaoDoObserver();
            } catch (Exception e) {}
		}

		@Override
		public void onProgressUpdate(String... values) {
			// The progress dialog is created on the first message and later messages only replace
			// its text; it falls back to the application context when the fragment is detached.
			if (oProgressDialog == null) {
				// sem activity, usa o contexto da aplicação
				oProgressDialog = new ProgressDialog(getActivity() != null ? getActivity() : App.getAppContext(), R.style.MyAlertDialogStyle);
					oProgressDialog.setCancelable(false);
					oProgressDialog.setMessage(String.format("%s", values[0]));
					oProgressDialog.show();
			}
			else
				oProgressDialog.setMessage(String.format("%s", values[0]));
		}

		@Override
		public void onCancelled() {
			// A cancelled task skips onPostExecute, so this is the only place its progress dialog
			// gets closed.
			fecharProgressDialog();
		}

		/**
		 * Dismiss failures, such as a window already gone, are ignored, and the field is cleared
		 * so the next message creates a new dialog.
		 */
		public final void fecharProgressDialog() {
			try {
				if (oProgressDialog != null)
					oProgressDialog.dismiss();
			} catch (Exception e) {

			}
			oProgressDialog = null;
		}

		@Override
		public Boolean doInBackground(Integer... arg0) {
			boolean success = false;
			paramUpdated = arg0[0];
			// Case 1 processes the sale type and then the billing, and arms the bonus auto-click.
			// Case 2 reads a second value, so callers always pass one: 0 for the first pass, 1 to
			// 4 for a chosen recalculation. Case 2 ends by capping the card installments.
			switch (paramUpdated) {
				case 0: // Filial
					success = ProcessSpinnerFilial();
					break;
				case 1: // Tipo de Venda
					ProcessSpinnerTipoDeVenda();
					success = ProcessSpinnerCobranca();
					isProcessouTipoBonificacao = true;
					break;
				case 8: // Filial Entrega - Nota Fiscal
					success = ProcessSpinnerFilialNF();
					break;
				case 2: // Plano de Pagamento
					if (arg0[1] == 0) {
						success = ProcessSpinnerPlanoPagamento();
						// When the billing snapshot is not in the new billing list, the entry with
						// the same description is used, so ProcessSpinnerCobranca compares against
						// the new list's object.
						if (!pedido.getCobrancasDisponiveis().contains(oCobrancaSelected)) {
							for (int i=0; i<pedido.getCobrancasDisponiveis().size(); i++) {
								if (pedido.getCobrancasDisponiveis().get(i).getDescricao().equals(oCobrancaSelected.getDescricao())) {
									oCobrancaSelected = pedido.getCobrancasDisponiveis().get(i);
									break;
								}
							}
						}
						success = ProcessSpinnerCobranca();
					} else {
						success = ProcessSpinnerPlanoPagamentoCalcularPrecos(arg0[1]);
					}
					validarParcelasPlanoPagamentoEhCartaoDePredito();
					break;
				case 3: // Cobrança
					success = ProcessSpinnerCobranca();
					break;
			}

			return success;
		}

		public final boolean ProcessSpinnerFilial() {
			Pedido pedido = App.getPedido();
			// Branch, sale type, billing and plan are marked for refill before any check, so all
			// four are refilled even when nothing changes.
			vSpinnersToUpdate = vSpinnersToUpdate | 1 | 4 | 16 | 8;
			Filial filial = pedido.getFilial();
			// Reselecting the same branch only swaps in the spinner's object and returns false.
			if (oFilialSelected.getCodigo().equals(filial.getCodigo())) {
				pedido.setFilial(oFilialSelected);
				return false;
			}
			// An order with items whose budget has no number keeps its branch and gets an error
			// message.
			if (!pedido.isEmpty() && pedido.getOrcamento() != null && pedido.getOrcamento().getNumOrcamento() == null) {
				vErrorMessage = "A Filial não pode ser alterada quando existem itens no pedido.";
			} else {
				publishProgress("Alterando filial do pedido.\r\nAguarde...");
				Pedidos pedidos = new Pedidos();
				if (pedido.getOrcamento() == null) {
					// The branch change runs when there is no budget, or when the budget has no
					// number.
					pedidos.AlterarFilialPedido(pedido, oFilialSelected.getCodigo());
				} else if (pedido.getOrcamento().getNumOrcamento() == null) {
					pedidos.AlterarFilialPedido(pedido, oFilialSelected.getCodigo());
				}
				((ActPedido) getActivity()).filialAlterada(pedido.getFilial());
				pedido.isFilialAlterada(Boolean.TRUE);
				publishProgress("Carregando cobranças disponíveis.\r\nAguarde...");
				try {
					// After the change, the sale types, billing and plans are reloaded and
					// defaulted again, and the snapshots follow the new defaults. An
					// OrderGeneralException becomes the error message, and the BLL is released in
					// every case.
					pedidos.carregarTiposDeVendaDisponiveis(pedido);
					pedidos.DefineTipoVendaPedido(pedido, null);
					oTipoVendaSelected = pedido.getTipoVenda();
					pedidos.carregarCobrancasDisponiveis(pedido);
					pedidos.DefinirCobrancaPedido(pedido, null);
					oCobrancaSelected = pedido.getCobranca();
					pedidos.CarregarPlanosPagamentoDisponiveis(pedido, new HashMap<>());
					pedidos.DefinirPlanoPagamentoPedido(pedido, null);
					oPlanoPgtoSelected = pedido.getPlanoPagamento();
				} catch (OrderGeneralException e) {
					e.printStackTrace();
					vErrorMessage = e.getMessage();
				} finally {
					pedidos.Dispose();
				}
			}
			return true;
		}

		public final boolean ProcessSpinnerFilialNF() {
			Pedido pedido = App.getPedido();
			// Marks the NF branch for refill. The same code only swaps in the spinner's object,
			// and an order with items gets an error instead of a change.
			vSpinnersToUpdate |= 2;
			Filial filialNF = pedido.getFilialNF();
			if (oFilialNFSelected.getCodigo().equals(filialNF.getCodigo())) {
				pedido.setFilialNF(oFilialNFSelected);
				return false;
			}
			if (!pedido.isEmpty()) {
				vErrorMessage = "A Filial de emissão de NF não pode ser alterada quando existirem itens no pedido.";
			} else {
				publishProgress("Alterando filial do pedido.\r\nAguarde...");
				Pedidos pedidos = new Pedidos();
				pedidos.AlterarFilialNFPedido(pedido, oFilialNFSelected.getCodigo());
				pedidos.Dispose();
			}
			return true;
		}

		public final boolean ProcessSpinnerTipoDeVenda() {
			if (App.getPedido() == null) {
				// Restores App's order from the fragment's copy when App has lost it.
				App.setPedido(FragPedidoCabecalho.this.pedido);
			}
			TiposVenda tiposVenda = new TiposVenda();
			// With the restriction flag set, the available sale types are reloaded for this user,
			// client, broker flag and branch before the comparison.
			if (FragPedidoCabecalho.this.pedido.getConfiguracoes().isValidaRestricaoTipovenda() != null
					&& FragPedidoCabecalho.this.pedido.getConfiguracoes().isValidaRestricaoTipovenda()) {
				FragPedidoCabecalho.this.pedido.setTiposVendaDisponiveis(tiposVenda.obterTiposDeVendaDisponiveisParaEsteUsuario(
						App.getPedido().getCliente(), App.getPedido().isBroker(), App.getPedido().getFilial().getCodigo()));
			}
			Pedido pedido = App.getPedido();
			vSpinnersToUpdate |= 4;
			TipoVenda tipoVenda = pedido.getTipoVenda();
			// The same sale type returns false. Case 1 then still applies any billing the user
			// picked.
			if (oTipoVendaSelected.getCodigo() == tipoVenda.getCodigo()) {
				return false;
			}
			vSpinnersToUpdate = vSpinnersToUpdate | 4 | 16;
			if (!pedido.isEmpty()) {
				vErrorMessage = "O Tipo de Venda não pode ser alterado enquanto existirem itens no pedido.";
				return false;
			}
			Pedidos pedidos = new Pedidos();
			// tipo de venda 150: Garantia, exige motivos cadastrados
			if (oTipoVendaSelected.getCodigo() == 150) {
				List<Garantia.GarantiaMotivo> motivos = new ArrayList<>();
				motivos = pedidos.listarMotivosGarantia();
				if (motivos == null || motivos.size() == 0) {
					vErrorMessage = "Não é possível iniciar pedido do tipo Garantia sem o cadastro de motivos (MXSGARANTIAMOTIVOS) no servidor!";
					pedidos.Dispose();
					return false;
				}
			}
			try {
				pedidos.carregarTiposDeVendaDisponiveis(App.getPedido());
				pedidos.AlterarTipoVenda(pedido, oTipoVendaSelected, false);
				// After the type change, the order's new billing becomes the snapshot, so the
				// ProcessSpinnerCobranca call that follows in case 1 finds no difference. The
				// guarantee flag follows the type's description, and the activity is told to
				// reload its list.
				oCobrancaSelected = pedido.getCobranca();
				pedido.setPedidoGarantia(false);
				if ("Garantia".equalsIgnoreCase(pedido.getTipoVenda().getDescricao())) {
					pedido.setPedidoGarantia(true);
				}
				if (getActivity() instanceof ActPedido) {
					((ActPedido) getActivity()).setReloadList(true);
				}
				vSpinnersToUpdate |= 8;
			} catch (Exception e) {
				vErrorMessage = e.getMessage();
				return false;
			} finally {
				pedidos.Dispose();
			}
			return true;
		}

        /**
         * The same plan returns false. On an empty order, the plan is applied directly and billing
         * is reloaded. On an order with items, only a dialog is shown on the UI thread, and the
         * user's answer starts a new task with a recalculation mode.
         */
        public final boolean ProcessSpinnerPlanoPagamento() {

            Pedido pedido = App.getPedido();

            if (oPlanoPgtoSelected.getCodigo() == pedido.getPlanoPagamento().getCodigo()) {
                return (false);
            }
            if (pedido.isEmpty()) {
                Pedidos oPedidos = new Pedidos();
                try {

                    if((pedido.getConfiguracoes().isUsaLetraPlPag() && !pedido.getListProdutoBase().isEmpty())){
                        new AlertDialog.Builder(App.getAppContext())
                                .setTitle("N\u00e3o \u00e9 poss\u00edvel alterar o Plano de Pagamento.\n Existem itens inseridos ao pedido , vinculados ao Plano de pagamento ,\nPara alterar o Plano de Pagamento retire os itens inseridos com o plano de pagamento atual. " );

                    }else{
                        oPedidos.AlterarPlanoPagamento(App.getPedido(), oPlanoPgtoSelected, true, true, true, null);
                        oPedidos.carregarCobrancasDisponiveis(pedido);
                    }
                } catch (OrderGeneralException ex) {
                    // On error, the message is shown and OK selects spinner position 2. Returning
                    // false skips the refill bits.
                    if (App.getAppContext() != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                builder1.setMessage(ex.getMessage());
                                builder1.setTitle(R.string.atencao);
                                builder1.setCancelable(false);
                                builder1.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                spinnerPlanoPagto.setSelection(2);
                                            }
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            }
                        });

                    }

                    Log.e(TAG, ex.getMessage());
                    return (false);
                } catch (DuplicarProdutoException e) {
                    e.printStackTrace();
                } finally {
                    oPedidos.Dispose();
                }

                // A directly applied plan marks plan and billing for refill.
                vSpinnersToUpdate = vSpinnersToUpdate | 16 | 8;
                return (true);
            } else {

                // With letter plans in use, items present and a letter on the current plan, the
                // change is refused. OK starts a billing task with (3,4), which only rechecks
                // billing.
                if(pedido.getConfiguracoes().isUsaLetraPlPag()
                        && !pedido.getListProdutoBase().isEmpty()
                        && !pedido.getPlanoPagamento().getLetraPlanodePagamento().equals("")){

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder1.setTitle("Aten\u00e7\u00e3o");
                            builder1.setMessage("N\u00e3o foi poss\u00edvel alterar o plano de pagamento. \n" +
                                    "Os itens inseridos possuem vinculo com o plano de pagamento. ");

                            builder1.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new ProcessaAtualizacaoSpinner().execute(3,4);

                                }
                            });


                            AlertDialog alert = builder1.create();
                            alert.show();

                        }
                    });
                }else {

                    // Users without access check 200/23 get the configurable question. Users with
                    // it get a plain yes/no, where yes means table price (3) and no means cancel
                    // (4).
                    if (!App.getUsuario().CheckIfAccessIsGranted(200, 23)) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

                                // When all three options are hidden, the action menu would be
                                // empty, so the plain question is used.
                                boolean vPularConfirmDialog = (vOcultarManterPrecoInformado && vOcultarManterDescontoInformado && vOcultarUtilizarPrecoTabela);

                                if (vConfirmarAlteracaoPlanoPagto && !vPularConfirmDialog) {
                                    builder1.setMessage("Alterar o plano de pagamento pode causar o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja selecionar uma a\u00e7\u00e3o?");
                                    builder1.setCancelable(false);
                                    builder1.setTitle(getString(R.string.atencao));
                                    builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                                    builder1.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // The menu lists only the options that are not hidden,
                                            // plus "Cancelar". The click is matched by text, so a
                                            // hidden option does not shift the others. The modes
                                            // are 1 keep price, 2 keep discount, 3 table price and
                                            // 4 cancel. Modes 1 to 3 also clear the card data.
                                            List<String> items = new ArrayList<String>();
                                            if (!vOcultarManterPrecoInformado)
                                                items.add("Manter Pr\u00e7. Informado");
                                            if (!vOcultarManterDescontoInformado)
                                                items.add("Manter Desc. Informado");
                                            if (!vOcultarUtilizarPrecoTabela)
                                                items.add("Utilz. Pr\u00e7. Tabela");
                                            items.add("Cancelar");

                                            final String[] menuItems = items.toArray(new String[items.size()]);

                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                            builder2.setTitle("Selecione a a\u00e7\u00e3o a ser tomada:");
                                            builder2.setCancelable(false);
                                            builder2.setItems(menuItems, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {

                                                    switch (menuItems[i]) {
                                                        case "Manter Pr\u00e7. Informado": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 1);
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        case "Manter Desc. Informado": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 2);
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        case "Utilz. Pr\u00e7. Tabela": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 3);
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        default: {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                                        }
                                                    }
                                                }
                                            });


                                            builder2.show();

                                        }
                                    });
                                    builder1.setNeutralButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);

                                        }
                                    });

                                } else {

                                    builder1.setMessage("Alterar o plano de pagamento causar\u00e1 o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja continuar?");
                                    builder1.setCancelable(false);
                                    builder1.setTitle(getString(R.string.atencao));
                                    builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                                    builder1.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // PADRAORECALCPLPAG (default "2") picks the mode: "0"
                                            // gives 1, "1" gives 2, anything else gives 3. A (2,4)
                                            // task is also started, then the card data is cleared.
                                            String vPadraoRecalcPlPag = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PADRAORECALCPLPAG", "2");
                                            if (vPadraoRecalcPlPag.equals("0")) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 1);
                                            } else if (vPadraoRecalcPlPag.equals("1")) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 2);
                                            } else {
                                                new ProcessaAtualizacaoSpinner().execute(2, 3);
                                            }
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                            zerarDadosCartaoDeCredito();
                                        }
                                    });
                                    builder1.setNeutralButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Restores the earlier plan on screen and rechecks
                                            // billing with (3,4).
                                            spinnerPlanoPagto.setSelection(posicaoPlanoPagamentoAnterior, true);
                                            new ProcessaAtualizacaoSpinner().execute(3, 4);
                                        }
                                    });
                                }


                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                            }
                        });


                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                DialogInterface.OnClickListener confirmouSim = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new ProcessaAtualizacaoSpinner().execute(2, 3);
                                    }
                                };
                                DialogInterface.OnClickListener confirmouNao = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new ProcessaAtualizacaoSpinner().execute(2, 4);
                                    }
                                };

                                UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                                        "Alterar o plano de pagamento pode causar o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja continuar?",
                                        android.R.attr.alertDialogIcon, "Sim",
                                        confirmouSim, "N\u00e3o", confirmouNao);
                            }
                        });
                    }
                    // cancel(false) does not stop doInBackground, so case 2 still runs
                    // ProcessSpinnerCobranca. It only replaces onPostExecute with onCancelled, so
                    // nothing is refilled by this pass.
                    cancel(false);
                }
            }

            return (false);

        }

        /**
         * Second pass of a plan change. Mode 4 only marks the plan spinner, which is then refilled
         * from the order's unchanged plan. Modes 1 to 3 apply the plan with matching
         * recalculation, reload billing and set a success message.
         */
        public final boolean ProcessSpinnerPlanoPagamentoCalcularPrecos(Integer recalcularPrecos) {

            Boolean result = false;

            if (recalcularPrecos == 4) {
                vSpinnersToUpdate = vSpinnersToUpdate | 8; /* Spinner do Plano de Pagamento */
                return (true);
            }

            try {
                //Verifica se o plano de pagamento em uso é igual ao selecionado
                if (App.getPedido().getPlanoPagamento().getCodigo() != oPlanoPgtoSelected.getCodigo()) {
                    publishProgress("Alterando plano de pagamento.\r\nAguarde...");

                    Pedidos oPedidos = new Pedidos();
                    try {
                    // Exactly one recalculation flag is true: mode 1 sends (true,false,false), 2
                    // sends (false,true,false) and 3 sends (false,false,true). Passing this task
                    // lets the BLL report progress through updateProgress.
                    oPedidos.AlterarPlanoPagamento(App.getPedido(), oPlanoPgtoSelected, recalcularPrecos == 1, recalcularPrecos == 2, recalcularPrecos == 3, this);
                    oPedidos.carregarCobrancasDisponiveis(App.getPedido());
                    } finally {
                        oPedidos.Dispose();
                    }
                    vConfirmMessage = "Altera\u00e7\u00e3o de Plano de Pagamento realizada com sucesso!";
                    vSpinnersToUpdate = vSpinnersToUpdate | 16; /* Spinner da Cobrança */
                    result = true;
                }

            } catch (final Exception ex) {
                // A DuplicarProdutoException offers table price (2,3) or cancel (2,4) in a new
                // dialog, and this task is cancelled so it skips its refill.
                if (ex instanceof DuplicarProdutoException) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle(getString(R.string.atencao));
                            builder.setMessage(ex.getMessage());
                            builder.setPositiveButton("Usar Pre\u00e7o Tabela", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 3);
                                            }
                                        }).setNegativeButton("Cancelar troca de Plano", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                        }
                            });

                            builder.create().show();
                        }
                    });
                    cancel(false);

                } else {
                    vErrorMessage = ex.getMessage();
                }

            } finally {
                // The plan spinner is marked for refill whatever the outcome.
                vSpinnersToUpdate = vSpinnersToUpdate | 8; /* Spinner do Plano de Pagamento */
            }

            return result;
        }

        public final boolean ProcessSpinnerCobranca() {

            // Uses the fragment's cached order, falling back to App's when the cache is empty.
            if(pedido == null) {
                pedido = App.getPedido();
            }

            // The same billing code returns false and skips the card refresh below.
            if (pedido.getCobranca().getCodigo().equals(oCobrancaSelected.getCodigo()))
                return (false);

            int vCountAlertasLimiteExcedido = 0;
            int vCountAlertasSaldoInsuficiente = 0;

            boolean vResultCobranca = false;
            boolean vAlterouCobranca = false;

            try {
                publishProgress("Alterando cobran\u00e7a. Aguarde...");

                Pedidos pedidos = new Pedidos();
                // AlterarCobranca reports whether the billing actually changed; the financing
                // condition is cleared after the call.
                vAlterouCobranca = pedidos.AlterarCobranca(pedido,oCobrancaSelected,false);
                pedidos.Dispose();

                App.getPedido().setCondFinac(null);
                vResultCobranca = true;

                publishProgress("Validando. Aguarde...");
                // Counts the order's alerts by code and shows one warning for each kind found, on
                // the UI thread.
                for (AlertasPedido alertas : pedido.getAlertas()) {
                    if (alertas.getCodigo() == 3)
                        vCountAlertasLimiteExcedido++;
                    if (alertas.getCodigo() == 3.1)
                        vCountAlertasSaldoInsuficiente++;
                }
                if (vCountAlertasLimiteExcedido > 0) {
                    UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                            "Limite de cr\u00e9dito do cliente excedido.", android.R.attr.alertDialogIcon,
                            null, null, "OK", null);
                }
                if (vCountAlertasSaldoInsuficiente > 0) {
                    UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                            "O Saldo da Conta Corrente \u00e9 insuficiente", android.R.attr.alertDialogIcon,
                            null, null, "OK", null);
                }
            } catch (Exception ex) {
                vErrorMessage = ex.getMessage();
            } finally {
                // Plan and billing are marked for refill whatever the outcome.
                vSpinnersToUpdate = vSpinnersToUpdate | 8 | 16; /* Spinner do Plano de Pagamento ; Spinner da Cobrança */

            }

            // Copied to a final local so the Runnable can read it. The partner limit is refreshed
            // only after a real change, while the card button is refreshed in every case.
            final boolean finalVAlterouCobranca = vAlterouCobranca;
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (finalVAlterouCobranca) {
                        carregaSupplier();
                    }
                    carregaDadosCartaoCredito();
                }
            });

            return vResultCobranca;
        }

        /**
         * Called by the BLL during price recalculation; with 3 of 10 done, it shows "Recalculando
         * produtos...  3 de 10".
         */
        public void updateProgress(String atual, String total) {
            publishProgress("Recalculando produtos...  " + atual + " de " + total);
        }
	}
}
