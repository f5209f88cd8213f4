package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Handles clicks, focus changes, checkbox changes and the pickup branch dialog dismissal for the
 * product entry fields of an order.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    public EditText editTextQuantidade;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;
    public EditText editTextDesconto;

    public Activity oCurrentActivity;
    public Dialog dialog = null;
    public Produto oProduto;
    public LinearLayout linearLayoutInfoExtra;
    public Button btnAdicionarProduto;

    // valores anteriores para a verificacao se ocorreu alteracao ou nao.
    public double valorAnteriorEdtQuantidade;
    /**
     * Last values accepted per field. A recalculation runs only when the current text parses to a
     * different number.
     */
    public double valorAnteriorEdtValor;
    public double valorAnteriorEdtDesconto;
    public double valorAnteriorEdtValorUnidadeOuTotal;
    public int vNumCasasDecimaisVenda;

    public Matcher matcher;
    /**
     * With find(), the text only has to end in at least one digit. For example, "12.5" and "3"
     * match, while "12.", "-" and "" do not.
     */
    public Pattern pattern = Pattern.compile("[0-9]+$");
    public boolean finalizouRecalculo;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layoutCalculadora:

                abrirCalculadora();
                break;

            case R.id.llFilialRetira:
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

            case R.id.btnMostrarMenuAcoesExtras:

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
                                UtilitiesPedidoProdutos._$$Nest$mabrirDialogInformacaoExtra(UtilitiesPedidoProdutos.this);
                                break;
                            case 2:
                                abrirPopUpPolComerciaisVigentes();
                                break;
                            case 3:
                                UtilitiesPedidoProdutos._$$Nest$mabrirDialogCotacoesFornecedores(UtilitiesPedidoProdutos.this);
                                break;
                            case 4:
                                UtilitiesPedidoProdutos._$$Nest$mabrirDialogTributacaoProduto(UtilitiesPedidoProdutos.this);
                                break;
                            case 5:
                                UtilitiesPedidoProdutos._$$Nest$mabrirDialogDetalhesImpostos(UtilitiesPedidoProdutos.this);
                                break;
                            case 6:
                                UtilitiesPedidoProdutos._$$Nest$mabrirDialogListagemDeLotes(UtilitiesPedidoProdutos.this);
                                break;
                            case 7:
                                UtilitiesPedidoProdutos._$$Nest$mabrirPopUpDetalharEstoqueTodasFiliais(UtilitiesPedidoProdutos.this);
                                break;
                            case 8:
                                UtilitiesPedidoProdutos._$$Nest$mAbrirPopUpEstoqueFiliais(UtilitiesPedidoProdutos.this);
                                break;
                            case 9:
                                UtilitiesPedidoProdutos._$$Nest$mAbrirPopUpValidadeProdutosWMS(UtilitiesPedidoProdutos.this);
                                break;
                            case 16:
                                UtilitiesPedidoProdutos._$$Nest$mAbrirPopUpCampanhaPontos(UtilitiesPedidoProdutos.this);
                                break;
                            case 17:
                                UtilitiesPedidoProdutos._$$Nest$mAbrirProdutosDaCesta(UtilitiesPedidoProdutos.this);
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

            case R.id.btnAdicionarProdutoAv:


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
                    case R.id.txtQuantidade:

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

                    case R.id.txtValor:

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

                    case R.id.txtValorUnidadeOuTotal:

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

                    case R.id.txtDescontoAv:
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
                                    UtilitiesPedidoProdutos._$$Nest$mexecutarFinalizacaoCadastro(UtilitiesPedidoProdutos.this, tipoRecalculoTemp, App.getPedido(), v);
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

                            UtilitiesPedidoProdutos._$$Nest$mexecutarFinalizacaoCadastro(UtilitiesPedidoProdutos.this, tipoRecalculoTemp, App.getPedido(), v);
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

}
