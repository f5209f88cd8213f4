package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import java.util.List;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.BLLProdutPicking;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Lotes;
import selratia.android.Entity.Lote;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.OnDimissDialog;

/**
 * A single instance listens for focus, clicks, branch-pickup dismissal and check changes on the
 * product-entry dialog's views.
 */
@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener,
        View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public boolean AlterarFilialRetira = true;
    public Button btnAdicionarProduto, btnFilialRetira, btnComissao;
    public ToggleButton toggleButtonItemBonificado;
    public boolean vBloqueiaAlteracaoPedBonific;
    public EditText editTextQuantidade;
    public EditText editTextDesconto;
    public EditText editTextValor;
    public boolean habilitarQtTemporeal;
    public ImageButton btnExibirCalculadora;
    public ImageView imvMenosQuantidade;
    public ImageView imvMenosDesconto;
    public ImageView imvMenosValor;
    public ImageView imvMaisQuantidade;
    public ImageView imvMaisDesconto;
    public ImageView imvMaisValor;
    public LinearLayout linpedidoTabelaDetalheDialogComissao;
    public TextView txtlote, txtvalidade;
    public LinearLayout linearlote;
    public LinearLayout linearMultiploQtde;
    public double valorAnteriorEdtQuantidade;
    public boolean notificacaoBrinde;
    public Activity oCurrentActivity;
    public OnDimissDialog mOnDimissDialog;
    public IInsertProdutosMultSelecao telaTabelaMultSelecao;
    public Dialog dialog = null;
    public Produto oProduto;
    public boolean exibirCaixaFechada;
    public LinearLayout linearLayoutCaixaFechada;
    public TextView textViewValorCaixaFechada;
    public int tamanhoFontePadrao;

    public EditText editTextValorUnidadeOuTotal;
    public TextView txtValorUnidadeOuTotal;
    public boolean ExibirValorTotal = true;
    public boolean ExibirPrecoDescMinMax = false;
    public LinearLayout linearPreco;

    public int codOperacaoTeclado = -1;

    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
    public LinearLayout linearDescAcresc;
    public boolean exibirSugestaoPrecoComissao;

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

}
