package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.Produtos.TipoRecalculoPreco;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.dialogs.DialogFilialRetira;

public class UtilitiesPedidoProdutos implements android.view.View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack {
    public Activity oCurrentActivity;
    public TextView txtEstoque;
    public TextView txtEstoqueContabil;
    public TextView txtMultiploQtde;
    public EditText editTextQuantidade;
    public EditText editTextDesconto;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;
    public Produto oProduto;
    public Button btnFilialRetira;
    public Button btnAdicionarProduto;
    public Dialog dialog = null;
    public boolean ExibirValorTotal = true;
    public int vNumCasasDecimaisVenda;
    public DecimalFormat oDecimalFormat;
    public DecimalFormat oDecimalFormatDesc;
    public boolean vCalculaDescontoSobrePF;
    public int vQuantidadeMaximaEstoque;
    public boolean usaMultiploQtde;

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

}
