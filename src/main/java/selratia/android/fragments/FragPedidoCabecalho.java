package selratia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Pedido;
import selratia.android.R;
import selratia.android.activities.FiltroGenericoActivity;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.enums.FiltroGenericoEnum;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

/**
 * Header screen of an order, made of collapsible cards. It reacts to order reloads, to the
 * future-delivery order choice and to checkbox changes, and it handles the TV8 client link.
 */
public class FragPedidoCabecalho extends FragAba implements
        IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    // Global
    public Activity oCurrentActivity;
    public SharedPreferences settings;
    public List<Integer> positionFilialBackup = new ArrayList<Integer>();
    public ProcessaAtualizacaoSpinner asyncTask;
    public UtilitiesManipulacaoPedido oPedidoManipulacao;
    public Pedido pedido;

    public boolean vExibirDebCredRCA = true;
    public boolean vConfirmarAlteracaoPlanoPagto = true;
    public boolean vOcultarManterPrecoInformado = false;
    public boolean vOcultarManterDescontoInformado = false;
    public boolean vOcultarUtilizarPrecoTabela = false;
    public boolean vUsaClienteAutorizado = false;
    /**
     * -1 is the starting value before any order number is chosen. It lies outside the range of
     * real order numbers handled through this field.
     */
    public long vNumPedidoSelecionado = -1;

    // Códigos dos spinners
    public final int COD_SPINNER_FILIAL;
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
    public TextView txtFreteDespacho;
    public TextView txtFreteRedespacho;
    public TextView txtTransportDespacho;
    public TextView txtTransportRedespacho;
    public TextView txtCodCliRecebedor;
    public TextView txtCodCliRecebedorTitulo;
    public EditText editTextNumeroPedidoTv7;
    public LinearLayout layoutNumeroPedidoTv7;
    public ImageButton btnPesquisarClienteTv8;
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
    public ArrayAdapter<Filial> spinnerArrayAdapterFilial;
    public ArrayAdapter<Filial> spinnerArrayAdapterFilialNF;

    public LinearLayout linearLayoutDescontoCabecalho;
    public LinearLayout linearLayoutFilialNF;

    public Spinner spinnerFilial;
    public Spinner spinnerTipoVenda;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerCobranca;
    public Spinner spinnerFilialNF;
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

    public List<String> listaFretesDespacho;
    public List<String> listaFretesRedespacho;

    public ImageButton btnConfigPlanoPagto;
    public ImageButton btnConfigurarFrete;
    public ImageButton btnConfigurarDescontoCabecalho;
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

    public int posicaoPlanoPagamentoAnterior;
    public boolean utilizaFilialRetiraCabecalho;
    public boolean utilizamegadesconto;
    public boolean habilitar_maxcatalogo;
    public boolean utilizaSugestao;
    public boolean alterarFilialRetira;
    public boolean vendaGarantida;
    public boolean isProcessouTipoBonificacao = false;
    public boolean EXIBIR_SALDOCC_DISPONIVEL;
    public boolean pedidoPossuiItensInseridos3306;
    public boolean bloquearPlanoCob3306;
    public int indiceSugestaoSelecionado;

    /**
     * The spinner codes are fixed here as 0 to 9. Each spinner must keep a distinct code so that
     * code paths keyed on them can tell the spinners apart. bloquearPlanoCob3306 starts true, so
     * the block is active until something clears it. indiceSugestaoSelecionado starts at -1, which
     * is outside any list position.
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
        // The block flag starts on, unlike the other flags here, so plan and charge selection stay
        // locked until code explicitly releases them.
        bloquearPlanoCob3306 = true;
        indiceSugestaoSelecionado = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing true would attach it a second time.
        return inflater.inflate(R.layout.frag_cabecalho_cardview, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base fragment setup runs before the views are looked up, so the subclass works on a
        // fully initialised fragment.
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
        // Position 0 is appended every time the view is built. This list is a field, so it
        // survives view recreation, and each rebuild adds one more entry instead of resetting it.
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

        // The conta ordem section starts hidden and is shown only when the current order exists
        // and is flagged as a conta ordem sale.
        linearTitleVendaOrdem.setVisibility(View.GONE);

        if(App.getPedido() != null && App.getPedido().isVendaContaOrdem() ){
            linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            // The value row is shown for every conta ordem order, even before a TV8 client is
            // chosen. The label appears only once a client is linked or the box is checked.
            linearlayoutContaOrdemValue.setVisibility(View.VISIBLE);
            // Setting this title visible a second time has no further effect; the row was already
            // shown two lines above.
            linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            // The TV8 client code is a boxed number, so it is tested for null before it is
            // compared with 0. Null and 0 both mean no client is linked. When a client is already
            // linked, the box is forced on and disabled, so the user cannot undo the conta ordem
            // link from here.
            if(App.getPedido().getCodigoClienteTV8() != null && App.getPedido().getCodigoClienteTV8() !=0){
                checkBoxContaOrdem.setChecked(true);
                labelContaOrdem.setVisibility(View.VISIBLE);
                checkBoxContaOrdem.setEnabled(false);
            }
        }

        btnPesquisarClienteTv8 = (ImageButton) view.findViewById(R.id.btnPesquisarClienteTv8);

        // The listener is attached only after the initial setChecked(true) above, so that
        // programmatic check never reaches it. This is why the label and value rows are made
        // visible by hand in the block above. Attaching it earlier would run the same visibility
        // switch during setup.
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

        btnPesquisarClienteTv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(getContext(), FiltroGenericoActivity.class);
            // The picker opens for a single choice, lists clients only, and is narrowed to TV8
            // clients, because exactly one such client is linked to the order.
            intent.putExtra("MULTIPLA_SELECAO", false);
            intent.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES);
            intent.putExtra("FILTRAR_APENAS_CLIENTE_TV8", true);
            // The picker is started through the host activity with request code 100, not through
            // the fragment. Its result therefore arrives in the activity's onActivityResult, and
            // the activity must recognise code 100 and pass the chosen client back to this screen.
            FragPedidoCabecalho.this.getActivity().startActivityForResult(intent,100);
            }
        });

        // The stored TV8 description is shown when the order has one. Otherwise a prompt asks the
        // user to pick the client.
        if(App.getPedido().getDescricaoClienteTV8() != null){
            txtNomeClienteTV8.setText(App.getPedido().getDescricaoClienteTV8());
        }else{
            txtNomeClienteTV8.setText("Selecione o cliente!");
        }

        // Transportadoras para despacho e redespacho
        linearLayoutTransp = (CardView) view.findViewById(R.id.linearLayoutTransp);

        // Cardviews
        cardViewDadosPedido = (CardView) view.findViewById(R.id.cardViewDadosPedido);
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

        // These run last, after every view field above has been looked up.
        exibirSugestaoMaxPromotor();
        exibirInsercaoDeProdutosDoOrcamento();
    }

    /**
     * Unlinks the current order from a parent order. The text is cleared, the parent code is set
     * to 0, and the opening date is put back from its backup. The method reads the pedido field
     * and a view found in onViewCreated, so both must be set before it is called. It is final, so
     * subclasses cannot change this reset.
     */
    public final void zerarViewsEhDadosDoPedidoComplementar(){
        fragCabecalhoCardviewTxtPedidoComplementar.setText(null);
        // 0 stands for no parent here. The same 0 is passed on the next call, so both places agree
        // on the empty link.
        this.pedido.setCodigoPaiPedidoComplementar(0L);
        this.pedido.setDataAberturaPedido(this.pedido.getDataAberturaPedidoBackup());
        // A null parent with code 0 tells the marking routine to record that the order has no
        // parent.
        marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(null,0L);
    }
}
