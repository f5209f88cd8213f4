package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.BLLProdutPicking;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Lotes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Carcaca;
import selratia.android.Entity.Lote;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.interfaces.OpenKitAberto;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public Dialog dialog = null;
    public int codOperacaoTeclado = -1;
    public Produto oProduto;
    public Activity oCurrentActivity;
    public OnDimissDialog mOnDimissDialog;

    public Button btnAdicionarProduto;
    public Button btnComissao;

    public ImageButton btnExibirCalculadora;
    public EditText editTextQuantidade;
    public EditText editTextDesconto;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;
    public TextView edtLabelDesconto;
    public TextView edtLabelValor;
    public TextView textViewValorCaixaFechada;

    public LinearLayout linearMultiploQtde;
    public LinearLayout linearPreco;
    public LinearLayout linearPrecoUnitario;
    public LinearLayout linPrecoKg;
    public LinearLayout linearDescAcresc;
    public LinearLayout linpedidoTabelaDetalheDialogComissao;

    public ImageView ButtonMoreDesc;
    public ImageView ButtonLessDesc;
    public ImageView imvMenosQuantidade;
    public ImageView imvMaisQuantidade;
    public ImageView imvMenosDesconto;
    public ImageView imvMaisDesconto;
    public ImageView imvMenosValor;
    public ImageView imvMaisValor;

    public Button btnInformacaoExtra;
    public double valorAnteriorEdtQuantidade;
    public IInsertProdutosMultSelecao telaTabelaMultSelecao;
    public boolean ExibirValorTotal = true;
    public boolean ExibirPrecoDescMinMax = false;
    public TextView txtlote;
    public TextView txtvalidade;
    public Button btnFilialRetira;
    public boolean vBloqueiaAlteracaoPedBonific;
    public boolean exibirSugestaoPrecoComissao;

    public boolean exibePrecoKg;
    public boolean notificacaoBrinde;
    public boolean habilitarQtTemporeal;
    public int tamanhoFontePadrao;

    public LinearLayout linearlote;
    public LinearLayout linearLayoutLote;
    public LinearLayout linearLayoutInfoExtra;
    public LinearLayout linearLayoutLucratividade;
    public LinearLayout pedido_tabela_detalhe_ll_bonificacao;
    public LinearLayout pedido_tabela_detalhe_ll_numero_pedido_cliente;
    public LinearLayout linearLayoutCaixaFechada;
    public LinearLayout pedido_tabela_detalhe_ll_valor;

    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public TextView txtValorUnidadeOuTotal;

    public ToggleButton toggleButtonItemBonificado;
    public Boolean isModoEdit;
    public boolean exibirCaixaFechada;
    public LinearLayout mLinearLayoutDevCarcaca;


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
     * before, which may be null.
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
                    String obj = new SimpleDateFormat("dd-MM-yyyy").format(oLote.getDtValidade());

                    txtlote.setText(oLote.getNumLote());
                    txtvalidade.setText(obj);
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

}
