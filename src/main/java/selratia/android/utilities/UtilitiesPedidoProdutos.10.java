package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.text.DecimalFormat;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.CampanhaDeBrindeProgresso;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.OpenKitAberto;

/**
 * Fills and drives the insert/edit product dialog of an order. The public views, flags and
 * formatters must be set before abrirProduto is called. The class also listens for focus, clicks,
 * the branch-pickup dialog and the carcass toggle.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public Produto oProduto;
    public EditText editTextQuantidade;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;
    public EditText editNumeroItemPedidoCliente;
    public EditText editTextDesconto;
    public Button btnFilialRetira;
    public TextView txtDescProduto;
    public TextView txtObservacao;
    public TextView txtMarca;
    public Button btnAdicionarProduto;
    public TextView txtEstoque;
    public TextView txtEstoqueBloqueado;
    public TextView txtDataUltimaCompra;
    public TextView txtPrecoVendidoUltimaCompra;
    public TextView txtQuantidadeUltimaCompra;
    public TextView txtTotalUltimaCompra;
    public TextView txtCodBarras1Negociacao;
    public TextView txtCodBarras2Negociacao;
    public Animation animBlink;
    public ToggleButton mAtivarDevolucaoCarcacaBtn;
    public boolean ABRIR_PRODUTO_NA_MULTSELECAO;
    public LinearLayout linearEstoqueBloqueado;
    public LinearLayout linearLayoutDetalhe;
    public LinearLayout linearEmbalagem;
    public LinearLayout linearCodBarrasNegociacao;
    public LinearLayout linearUltimaCompra;
    public LinearLayout llNumeroPedidoCliente;
    public LinearLayout layoutEstoqueContabil;
    public Spinner spinnerEmbalagem;
    public Spinner spinnerGarantia;
    public TextView txtLabelEstoque;
    public TextView txtEmbalagem;
    public DecimalFormat oDecimalFormat;

    public TextView txtInfoFECP;
    public TextView txtAlicFECP;
    public LinearLayout linFECP;

    public boolean notificarProdutoCampanha3306;
    public boolean vListMarcaField = false;
    public boolean vCalculaDescontoSobrePF;
    public Dialog dialog = null;
    public boolean exibeCodBarras;
    public boolean exibirUltimaCompra;
    public boolean exibirEstoqueBloqueado = false;
    public boolean ExibirValorTotal = true;
    public Activity oCurrentActivity;
    public int vNumCasasDecimaisVenda;
    public String vLastFilialRetira = "";
    public String vLastFilialPedido = "";
    public boolean ExibirEstoque = true;
    public boolean ExibirFilialRetira = true;
    public boolean utilizaFilialRetiraCabecalho;
    public boolean vIgnorarUltimaFilialRetira;
    public IInsertProdutosMultSelecao telaTabelaMultSelecao;
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public DecimalFormat oDecimalFormatDesc;
    public boolean mostrarMensagemFECP;
    public boolean ExibirEstoqueContabil = false;
    public boolean notificacaoBrinde;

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

}
