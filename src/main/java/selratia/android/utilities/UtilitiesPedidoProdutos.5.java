package selratia.android.utilities;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import selratia.android.App;
import selratia.android.BLL.BLLProdutPicking;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Produto;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Holds the views of the product entry layout and wires them up; it registers itself as the focus
 * listener of the unit/total field and the click listener of the pickup branch button.
 */
public class UtilitiesPedidoProdutos 
implements
android.view.View.OnFocusChangeListener,
android.view.View.OnClickListener,
DialogFilialRetira.OnDismissCallBack,
CompoundButton.OnCheckedChangeListener {

    public int mSenderID = 0;
    public boolean mDescontoAtivoQtdEmbalagem = false;
    public int tamanhoFontePadrao;

    //Elementos graficos do layout produtos
    public EditText editTextQuantidade;
    public EditText editTextValor;
    public EditText editTextDesconto;
    public TextView edtLabelQuantidade;
    public TextView edtLabelDesconto;
    public TextView edtLabelValor;
    public LinearLayout linearLayoutCaixaFechada;
    public LinearLayout linearMultiploQtde;
    public ImageView imvMenosQuantidade;
    public ImageView imvMaisQuantidade;
    public ImageView imvMenosDesconto;
    public ImageView imvMaisDesconto;
    public ToggleButton toggleButtonItemBonificado;
    public TextView txtValorUnidadeOuTotal;
    public EditText editTextValorUnidadeOuTotal;
    public Button btnAdicionarProduto;
    public ImageView imvMenosValor;
    public ImageView imvMaisValor;
    public TextView textViewValorCaixaFechada;
    public boolean exibirCaixaFechada;
    public boolean considerarAdicaoDeQuantidadeMultipla;
    public boolean notificacaoBrinde;

    /* Objetos deste contexto */
    public Produto oProduto;
    public boolean AlterarFilialRetira = true;
    /* Preferencias de usuário */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences(
            "PESalesPrefs", Context.MODE_PRIVATE);
    public boolean ExibirValorTotal = true;
    public double valorAnteriorEdtQuantidade;
    public double valorAnteriorEdtDesconto;
    
    public  boolean rodandoBusca = false;
    
    
    public TextWatcher descontoWatcher;
    public TextWatcher valorWatcher;

    public Button btnFilialRetira;
    
    public boolean utilizaFilialRetiraCabecalho;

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
}
