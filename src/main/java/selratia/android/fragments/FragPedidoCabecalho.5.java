package selratia.android.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Representante;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;

/**
 * Header tab of the order. atualizarDados reloads the order, branch, client and representative
 * data into the views, and every view it touches may be unbound.
 */
public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    //<editor-fold desc="Stage variables">
    public boolean vExibirDebCredRCA = true;
    public boolean EXIBIR_SALDOCC_DISPONIVEL = false;

    public EditText edtValorEntrada;

    //<editor-fold desc="Header views">
    public TextView txtNumPedido;
    public TextView txtData;
    public TextView txtCliente;
    public TextView txtLimiteDisponivel;
    public TextView txtLimiteCliente;
    public TextView txtCreditoCliente;
    public TextView txtPlanoPagtoValorMinimo;
    public TextView txtPlanoPagtoPrazoMedio;
    public ImageButton btnConfigPlanoPagto;
    public Spinner spinnerFilial;
    public Spinner spinnerFilialRetira;
    public TextView txtEmailNfe;
    public CheckBox chkControleCaixaFechada;
    public CheckBox chkArredondamentoAutomaticoMultiplo;
    public TextView txtSaldoCCRca;
    public TextView txtSaldoDisponivelCCRca;
    public TextView labelSaldoDisponivelCCRca;
    public TextView txtNomeClienteTV8;
    public CheckBox checkBoxContaOrdem;
    public LinearLayout linearTitleVendaOrdem;
    public LinearLayout linearlayoutContaOrdemValue;
    public LinearLayout labelContaOrdem;

    //</editor-fold>


    //</editor-fold>

    //<editor-fold desc="Fragment callbacks">
    /// <summary>
    /// Recarrega dados da tela.
    /// Atualiza dados do Pedido, da filial, e do cliente.
    /// </summary>
    public void atualizarDados() {
        Pedido pedido = App.getPedido();
        if (pedido != null && pedido.getDescricaoClienteTV8() != null && txtNomeClienteTV8 != null) {
            txtNomeClienteTV8.setText(pedido.getDescricaoClienteTV8());
        }

        // Because && binds tighter than ||, this branch runs for sale type 30 on its own, or for
        // type 7 only when the branch uses the conta-e-ordem process.
        if (pedido.getTiposVendaDisponiveis() != null && (pedido.getTipoVenda().getCodigo() == 30 ||  pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem())) {
            pedido.setVendaContaOrdem(true);

            // The title row is shown only for type 7; type 30 sets the conta-e-ordem flag without
            // showing it.
            if (linearTitleVendaOrdem != null && pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem()) {
                linearTitleVendaOrdem.setVisibility(View.VISIBLE);
            }

            if (checkBoxContaOrdem != null) {
                checkBoxContaOrdem.setEnabled(true);
            }

            if (labelContaOrdem != null && checkBoxContaOrdem.isChecked()) {
                labelContaOrdem.setVisibility(View.VISIBLE);
            }

            // The value panel always shows for type 30, but for type 7 only when the conta-e-ordem
            // box is checked and the branch uses the process.
            if (linearlayoutContaOrdemValue != null &&
                    (
                            checkBoxContaOrdem.isChecked() && pedido.getTipoVenda().getCodigo() == 7 && pedido.getFilial().isUtilizarprocessocontaeordem() || pedido.getTipoVenda().getCodigo() == 30
                    )) {
                linearlayoutContaOrdemValue.setVisibility(View.VISIBLE);
            }

        } else {
            // Outside those sale types the TV8 client and the conta-e-ordem flag are cleared on
            // every refresh, so a client picked under an eligible type is not kept after the type
            // changes.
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
        // The representative is reloaded on every refresh so the balances shown below are current.
        // Dispose releases the BLL right after.
        App.setRepresentante(representantes.ObterRepresentante(App.getUsuario().getRcaId()));
        representantes.Dispose();

        // Read again on every refresh, defaulting to false when not configured.
        EXIBIR_SALDOCC_DISPONIVEL = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_SALDOCC_DISPONIVEL", false);
        Representante representante = App.getRepresentante();

        // The representative's number wins when present. "%,d" groups digits by the default
        // locale, so 1234567 shows as 1,234,567 in a US locale.
        if (txtNumPedido != null) {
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
            // Red depends only on vExibirDebCredRCA and the balance, so a zero or negative balance
            // turns red even when the text shows "----".
            if(vExibirDebCredRCA && representante.getSaldoCcRca() <= 0) {
                txtSaldoCCRca.setTextColor(Color.RED);
            }
        }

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
            // Having access 200/28 hides the granted credit; only users without it see the amount.
            if (App.getUsuario().CheckIfAccessIsGranted(200, 28)) {
                txtCreditoCliente.setText("----");
            } else {
                txtCreditoCliente.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getConcedidos()));
            }
        }

        if (txtEmailNfe != null)
            txtEmailNfe.setText(pedido.getCliente().getEmailNFE());

        if (chkControleCaixaFechada != null) {
            // When forced, the box is checked and locked. Otherwise it mirrors the order's own
            // setting.
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCAR_CONTROLE_CAIXA_FECHADA", false)) {
                chkControleCaixaFechada.setChecked(true);
                chkControleCaixaFechada.setEnabled(false);
            } else {
                chkControleCaixaFechada.setChecked(pedido.getConfiguracoes().isUsarControleCaixaFechada());
            }
        }

        if (chkArredondamentoAutomaticoMultiplo != null)
            chkArredondamentoAutomaticoMultiplo.setChecked(pedido.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo());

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

        // The pickup branch locks as soon as the order has any product, with no access check.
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
         // Unlike atualizarDados, nothing here is null-checked, so the plan views and the button
         // must already be bound.
         this.txtPlanoPagtoValorMinimo.setText(App.currencyFormat.format(planoPagamento.getValorMinimoPedido()));
         // Average term in days, e.g. 30 becomes "30 dias".
         this.txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", planoPagamento.getPrazoMedio()));
         ValidaApresentacaoBotaoConfigPlanoPagto(planoPagamento);
    }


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

            // Codes outside the switch are dropped, so the result can be shorter than the input
            // and its positions need not match the input codes. A null code throws
            // NullPointerException at the switch.
            if (!"".equals(descricao)) {
                descricoes.add(descricao);
            }
        }

        return descricoes;
    }

}
