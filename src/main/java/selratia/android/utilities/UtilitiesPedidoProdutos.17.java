package selratia.android.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Cotacoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActProdutoEstoqueTotal;
import selratia.android.adapters.AdapterComissaoProduto;
import selratia.android.adapters.AdapterCotacaoConcorrente;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Handles the product item fields of an order: focus changes on the quantity, discount and value
 * fields, and the commission, competitor quote and stock dialogs. The fields must be assigned
 * before any listener fires.
 */
public class UtilitiesPedidoProdutos implements
        View.OnFocusChangeListener,
        View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Matches text that ends in a digit. Because find() is used, "1.5" passes, while "12.", "-"
     * and "" fail and the field is reset.
     */
    public Pattern pattern = Pattern.compile("[0-9]+$");
    public Matcher matcher;

    public Produto oProduto;
    public boolean habilitarQtTemporeal;
    public boolean exibirQuantidadeFormatoInteiro;
    /**
     * The four previous values are taken when a field gains focus. When it loses focus, the price
     * is recalculated only if the text differs from them, so moving focus through the fields
     * without editing triggers no recalculation.
     */
    public double valorAnteriorEdtDesconto;
    public double valorAnteriorEdtQuantidade;
    public double valorAnteriorEdtValor;
    public double valorAnteriorEdtValorUnidadeOuTotal;

    public EditText editTextDesconto;
    public EditText editTextQuantidade;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;

    public TextView txtPedidoProdutoComissao;
    public Button btnCancelar;

    public double pDescontoAux, pvendaAux;

    public Activity oCurrentActivity;
    public int vNumCasasDecimaisVenda;
    public DecimalFormat oDecimalFormat;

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
            case R.id.edtViewPedidoProdutoQuantidade:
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
            case R.id.edtViewPedidoProdutoDesconto:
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
            case R.id.edtViewPedidoProdutoValorUnitario:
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
            case R.id.edtViewPedidoProdutoValorUnidadeOuTotal:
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

}
