/*
 * Shows the detail tab for the order that App.getPedidoDetalhes() returns. onViewCreated finds the
 * layout's views and stores them in public fields. Each time the fragment starts, onStart reads
 * the order again and writes formatted text into those fields. An order whose sale type
 * description is "Garantia" takes a shorter path: the number label is renamed, only identity
 * fields are filled, and the values, payment, position and indemnity sections are hidden. Every
 * other order fills each field. Most writes first check the view for null, so a missing id just
 * skips that field.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragConsultaPedidoDetalhe extends FragAba {

    public TextView txtNumPedido;
    public TextView txtData, txtDataFaturamento, txtCliente, txtDesconto, txtAbatimento, txtDescontoPerc;
    public TextView txtAbatimentoPerc, txtValorPedido, txtValorTabela, txtNomeFilial;
    public TextView txtTipoVenda, txtModoProcessamento, txtPlanoPagamento, txtCobranca;
    public TextView txtDetalheRCA, txtDetalheDigitador, txtSaldoCCVl;
    public TextView txtPosicaoERP, txtNumCargaERP, txtNumNotaERP, txtMorista, txtContatoMotorista, txtDetPedTransp;
    public TextView txtNumIndeniz;
    public TextView txtValorIndeniz;
    public TextView txtValorAtendido;
    public Pedido pedido;
    public LinearLayout lLayoutIndeniz;
    public LinearLayout lLayoutDigitador;
    public LinearLayout lLayoutPosicaoERP;
    public LinearLayout consulta_pedido_detalhe_ll_valores;
    public TableRow consulta_pedido_detalhe_row_plano_pagto;
    public TableRow consulta_pedido_detalhe_row_cobranca;
    public TextView consulta_pedido_detalhe_data_fat_rotulo;
    public TextView consulta_pedido_detalhe_numero_ped_rotulo;
    public TextView consulta_pedido_detalhe_transportadora_rotulo;

    /**
     * Recomputed in onStart for non-warranty orders from the user's access check (200, 19),
     * negated; when false, the current-account balance shows "----" instead of its amount.
     */
    public boolean vExibirDebCredRCA = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.consulta_pedido_detalhes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById returns null when the layout has no view with that id, which is why onStart
        // guards most of these fields before writing to them.
        txtNumPedido = (TextView)view.findViewById(R.id.txtNumPedido);
        txtData = (TextView)view.findViewById(R.id.txtData);
        txtDataFaturamento = view.findViewById(R.id.txtDataFaturamento);
        txtCliente = (TextView)view.findViewById(R.id.txtCliente);
        txtDesconto = (TextView)view.findViewById(R.id.txtDesconto);
        txtDescontoPerc = view.findViewById(R.id.txtDescontoPerc);
        txtAbatimento = view.findViewById(R.id.txtAbatimento);
        txtAbatimentoPerc = view.findViewById(R.id.txtAbatimentoPerc);
        txtValorPedido = (TextView)view.findViewById(R.id.txtValorPedido);
        txtValorTabela = (TextView)view.findViewById(R.id.txtValorTabela);
        txtValorAtendido = (TextView)view.findViewById(R.id.txtValorAtendido);
        txtNomeFilial = (TextView)view.findViewById(R.id.txtNomeFilial);
        txtTipoVenda = (TextView)view.findViewById(R.id.txtTipoVenda);
        txtModoProcessamento = (TextView)view.findViewById(R.id.txtModoProcessamento);
        txtPlanoPagamento = (TextView)view.findViewById(R.id.txtPlanoPagamento);
        txtCobranca = (TextView)view.findViewById(R.id.txtCobranca);
        txtDetalheRCA = view.findViewById(R.id.txtDetalheRCA);
        lLayoutDigitador = view.findViewById(R.id.lLayoutDigitador);
        txtDetalheDigitador = view.findViewById(R.id.txtDetalheDigitador);
        txtPosicaoERP = view.findViewById(R.id.txtPosicaoERP);
        txtNumCargaERP = view.findViewById(R.id.txtNumCargaERP);
        txtNumNotaERP = view.findViewById(R.id.txtNumNotaERP);
        txtMorista = view.findViewById(R.id.txtMorista);
        txtContatoMotorista = view.findViewById(R.id.txtContatoMotorista);
        txtDetPedTransp = view.findViewById(R.id.txtDetPedTransp);
        lLayoutIndeniz = view.findViewById(R.id.lLayoutIndeniz);
        txtNumIndeniz = view.findViewById(R.id.txtNumIndeniz);
        txtValorIndeniz = view.findViewById(R.id.txtValorIndeniz);
        txtSaldoCCVl = view.findViewById(R.id.txtSaldoCCVl);
        lLayoutPosicaoERP = view.findViewById(R.id.lLayoutPosicaoERP);
        consulta_pedido_detalhe_ll_valores = view.findViewById(R.id.consulta_pedido_detalhe_ll_valores);
        consulta_pedido_detalhe_row_plano_pagto = view.findViewById(R.id.consulta_pedido_detalhe_row_plano_pagto);
        consulta_pedido_detalhe_row_cobranca = view.findViewById(R.id.consulta_pedido_detalhe_row_cobranca);
        consulta_pedido_detalhe_data_fat_rotulo = view.findViewById(R.id.consulta_pedido_detalhe_data_fat_rotulo);
        consulta_pedido_detalhe_numero_ped_rotulo = view.findViewById(R.id.consulta_pedido_detalhe_numero_ped_rotulo);
        consulta_pedido_detalhe_transportadora_rotulo = view.findViewById(R.id.consulta_pedido_detalhe_transportadora_rotulo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The order is read from App on every start, so the tab shows whatever order App holds at
        // that moment. It must be non-null and have a sale type, since the next line reads its
        // description without a check.
        pedido = App.getPedidoDetalhes();

        // The sale type match ignores case. Warranty orders are flagged on the order object itself
        // before the reduced layout is filled.
        if ("Garantia".equalsIgnoreCase(pedido.getTipoVenda().getDescricao())) {
            pedido.setPedidoGarantia(true);
            preencherDetalhesGarantia();
        } else {
            vExibirDebCredRCA = !App.getUsuario().CheckIfAccessIsGranted(200, 19);

            if (txtNumPedido != null) {
                // The representative's (preposto) order number is shown when present, otherwise
                // the internal number. "%,d" adds the default locale's grouping separator; for
                // example, 1234567 becomes "1,234,567" in an English locale.
                if (pedido.getNumPedidoPreposto() != null) {
                    txtNumPedido.setText(String.format("%,d", pedido.getNumPedidoPreposto()));
                } else {
                    txtNumPedido.setText(String.format("%,d", pedido.getNumPedido()));
                }
            }

            // Nothing is written when the forecast date is null, even if a billing or delivery
            // date exists, so the view keeps its layout text. Otherwise the first available date
            // wins: billing date, then delivery date, then forecast date.
            if (txtDataFaturamento != null && pedido.getDataPrevisaoFaturamento() != null) {
                //Caso exista o pedido estar faturado e a data de faturamento esteja preenchida, a data de faturamento prioriza a data de entrega

                if (pedido.getMovimentacao() != null && pedido.getMovimentacao().getDataFaturamento() != null) {
                    txtDataFaturamento.setText(App.dtFormatMediumNone.format(pedido.getMovimentacao().getDataFaturamento()));
                } else if (pedido.getMovimentacao() != null && pedido.getMovimentacao().getDtEntrega() != null) {
                    txtDataFaturamento.setText(App.dtFormatMediumNone.format(pedido.getMovimentacao().getDtEntrega()));
                } else {
                    txtDataFaturamento.setText(App.dtFormatMediumNone.format(pedido.getDataPrevisaoFaturamento()));
                }
            }

            if (txtData != null)
                txtData.setText(App.dtFormatMediumNone.format(pedido.getData()));

            if (txtCliente != null)
                txtCliente.setText(pedido.getCliente().getNome());

            // When the historical served value is 0, the discount amount is the total minus the
            // reduced table value. Otherwise it is the reduced table value minus the served value;
            // for example, 200 - 180 = 20.
            double vl_desconto = 0;
            double perc_desconto = 0;

            //Calculamos o desconto
            vl_desconto = pedido.getValorAtendidoHistorico() == 0 ? pedido.getValorTotal() - pedido.getValorTabelaReducoes() : pedido.getValorTabelaReducoes() - pedido.getValorAtendidoHistorico();
            // The percentage is 0 unless the table value and the reduced table value are positive.
            // For example, reduced table 200 and total 150 give (200 - 150) / 200 * 100 = 25.00%.
            perc_desconto = pedido.getValorTabela() > 0 && pedido.getValorTabelaReducoes() > 0 ? ((pedido.getValorTabelaReducoes() - pedido.getValorTotal()) / (pedido.getValorTabelaReducoes()) * 100) : 0;

            if (txtDesconto != null)
                txtDesconto.setText(App.currencyFormat.format(vl_desconto));

            if (txtDescontoPerc != null)
                txtDescontoPerc.setText(String.format("%.2f%% ", perc_desconto));

            if (txtAbatimento != null)
                txtAbatimento.setText(App.currencyFormat.format(pedido.getValorAbatimento()));

            if (txtAbatimentoPerc != null)
                txtAbatimentoPerc.setText(String.format("%.2f%% ", (pedido.getPercAbatimento() * 100)));

            if (txtSaldoCCVl != null) {
                // The balance amount appears only if three things hold: the branch "99" setting
                // CON_USACREDRCA is on (it defaults to true), the order's representative uses
                // debit/credit, and vExibirDebCredRCA allows display. When the order has no
                // representative, the logged-in representative decides instead. In every other
                // case "----" is shown.
                boolean usaDebCredRCA = Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true);
                if (usaDebCredRCA) {
                    boolean usaSaldoCCRCA = pedido.getRepresentante() != null ? pedido.getRepresentante().isUsaDebitoCreditoRCA() : App.getRepresentante().isUsaDebitoCreditoRCA();
                    if (usaSaldoCCRCA) {
                        if (vExibirDebCredRCA) {
                            txtSaldoCCVl.setText(App.currencyFormat.format(pedido.getValorSaldoCC()));
                        } else {
                            txtSaldoCCVl.setText("----");
                        }
                    } else {
                        txtSaldoCCVl.setText("----");
                    }
                } else {
                    txtSaldoCCVl.setText("----");
                }
            }

            if (txtValorPedido != null) {

                double valorTotalExibido;
                // Only pending orders with a positive reduced total show that reduced total. For
                // example, a pending order with total 150 and reduced total 140 shows 140; the
                // same order in any other position shows 150.
                if (pedido.getValorTotalReducoes() > 0 && pedido.getPosicao().getValor().equals(PosicaoPedidoEnum.Pendente)) valorTotalExibido = pedido.getValorTotalReducoes();
                else valorTotalExibido = pedido.getValorTotal();

                txtValorPedido.setText(App.currencyFormat.format(valorTotalExibido));
            }

            if (txtValorTabela != null) {
                double vTabelaExibir;
                // Same rule as the order value: pending orders with a positive reduced table value
                // show it; otherwise the plain table value is shown.
                if (pedido.getValorTabelaReducoes() > 0 && pedido.getPosicao().getValor().equals(PosicaoPedidoEnum.Pendente)) vTabelaExibir = pedido.getValorTabelaReducoes();
                else vTabelaExibir = pedido.getValorTabela();
                txtValorTabela.setText(App.currencyFormat.format(vTabelaExibir));
            }

            if (txtValorAtendido != null)
                txtValorAtendido.setText(App.currencyFormat.format(pedido.getValorAtendidoHistorico()));

            if (txtNomeFilial != null)
                txtNomeFilial.setText(String.format("%s - %s", pedido.getFilial().getCodigo(), pedido.getFilial().getNome()));

            if (txtTipoVenda != null)
                txtTipoVenda.setText(pedido.getTipoVenda().getDescricao());

            // The whole block is skipped when the order carries no configuration, leaving the
            // layout text. 'R' maps to "Balcão Reserva". 'T' maps to "Broker" only for broker
            // orders. Any other character, and a non-broker 'T', map to "Venda Normal".
            if (txtModoProcessamento != null && pedido.getConfiguracoes() != null) {
                char tipoModoProcessogamento = pedido.getConfiguracoes().getModoProcessamentoPedido();
                switch (tipoModoProcessogamento) {
                    case 'R':
                        txtModoProcessamento.setText("Balc\u00e3o Reserva");
                        break;
                    case 'T':
                        if (pedido.isBroker()) {
                            txtModoProcessamento.setText("Broker");
                        } else {
                            txtModoProcessamento.setText("Venda Normal");
                        }
                        break;
                    default:
                        txtModoProcessamento.setText("Venda Normal");
                        break;
                }
            }

            // The payment plan and billing texts prefer the original text stored on the order and
            // fall back to the current entity's description only when that text is null.
            if (txtPlanoPagamento != null)
                txtPlanoPagamento.setText(pedido.getPlPagOriginal() != null ? pedido.getPlPagOriginal() : pedido.getPlanoPagamento().getDescricao());

            if (txtCobranca != null)
                txtCobranca.setText(pedido.getCobOriginal() != null ? pedido.getCobOriginal() : pedido.getCobranca().getDescricao());

            if (txtDetalheRCA != null) {
                if (pedido.getRepresentante() != null) {
                    txtDetalheRCA.setText(String.format("%s - %s", pedido.getRepresentante().getCodigo(), pedido.getRepresentante().getNome()));
                } else {
                    txtDetalheRCA.setText("Não Disponível");
                }
            }

            if (lLayoutDigitador != null) {
                // Typist codes 0 and 8888 hide the whole typist row. Any other code makes the row
                // visible and shows "code - name".
                if (pedido.getCodDigitador() == 0 || pedido.getCodDigitador() == 8888) {
                    lLayoutDigitador.setVisibility(View.GONE);
                } else {
                    lLayoutDigitador.setVisibility(View.VISIBLE);
                    txtDetalheDigitador.setText(String.format("%s - %s", pedido.getCodDigitador(), pedido.getDigitador()));
                }
            }

            if (txtDetPedTransp != null) {
                if (pedido.getTransportadoraDespacho() != null) {
                    txtDetPedTransp.setText(pedido.getTransportadoraDespacho().getNome());
                } else {
                    txtDetPedTransp.setText("");
                }
            }

            // The position is shown as the enum constant's name, not a translated label.
            if (txtPosicaoERP != null)
                txtPosicaoERP.setText(pedido.getPosicao().getValor().name());

            if (txtNumCargaERP != null) {
                // A null or zero load number both show "Não disponivel"; any other value goes
                // through App.numFormat.
                if (pedido.getNumCarregamento() == null || pedido.getNumCarregamento() == 0) {
                    txtNumCargaERP.setText("Não disponivel");
                } else {
                    txtNumCargaERP.setText(App.numFormat.format(pedido.getNumCarregamento()));
                }
            }

            if (txtNumNotaERP != null) {
                // Only null counts as unavailable here; an invoice number of 0 would be formatted
                // and shown.
                if (pedido.getNumNotaFiscal() == null) {
                    txtNumNotaERP.setText("Não disponivel");
                } else {
                    txtNumNotaERP.setText(App.numFormat.format(pedido.getNumNotaFiscal()));
                }
            }

            if (txtMorista != null)
                txtMorista.setText(pedido.getMotorista());

            if (txtContatoMotorista != null)
                txtContatoMotorista.setText(pedido.getContatoMotorista());

            // Unlike the fields above, the indemnity container is used without a null check, so
            // the layout must contain it. With no indemnity the section is hidden; otherwise its
            // number and total value are filled.
            if (pedido.getIndenizacao() == null) {
                lLayoutIndeniz.setVisibility(View.GONE);
            } else {
                if (txtNumIndeniz != null)
                    txtNumIndeniz.setText(App.numFormat.format(pedido.getIndenizacao().getNumIndenizacao()));

                if (txtValorIndeniz != null)
                    txtValorIndeniz.setText(App.currencyFormat.format(pedido.getIndenizacao().getValorTotal()));
            }
        }
    }

    @Override
    public String getTabName() {
        // Tab title used by the tab container.
        return "Detalhes";
    }

    /**
     * Called only from onStart, after pedido has been assigned. The label and container fields are
     * used without null checks, so it relies on onViewCreated having found each of them.
     * Visibility is only ever set to GONE here, never restored.
     */
    public final void preencherDetalhesGarantia() {
        consulta_pedido_detalhe_numero_ped_rotulo.setText("Cód. Garantia:");

        if (txtNumPedido != null) {
            // The ERP number is preferred when it is nonzero, otherwise the internal number is
            // used. It is boxed with Long.valueOf so "%,d" receives an integral object.
            if (pedido.getNumPedidoERP() != 0) {
                txtNumPedido.setText(String.format("%,d", Long.valueOf(pedido.getNumPedidoERP())));

            } else {
                txtNumPedido.setText(String.format("%,d", pedido.getNumPedido()));
            }
        }

        if (txtData != null)
            txtData.setText(App.dtFormatMediumNone.format(pedido.getData()));


        if (txtCliente != null)
            txtCliente.setText(pedido.getCliente().getNome());


        if (txtNomeFilial != null)
            txtNomeFilial.setText(String.format("%s - %s", pedido.getFilial().getCodigo(), pedido.getFilial().getNome()));


        if (txtTipoVenda != null)
            txtTipoVenda.setText(pedido.getTipoVenda().getDescricao());


        if (txtDetalheRCA != null) {
            if (pedido.getRepresentante() != null) {
                txtDetalheRCA.setText(String.format("%s - %s", pedido.getRepresentante().getCodigo(), pedido.getRepresentante().getNome()));
            } else {
                txtDetalheRCA.setText("Não Disponível");
            }
        }

        // The typist, indemnity, position, values, payment plan, billing, billing-date label and
        // carrier label sections are all hidden, so none of the non-warranty fields show stale or
        // empty data.
        lLayoutDigitador.setVisibility(View.GONE);

        if (txtPosicaoERP != null)
            txtPosicaoERP.setText(pedido.getPosicao().getValor().name());

        lLayoutIndeniz.setVisibility(View.GONE);
        lLayoutPosicaoERP.setVisibility(View.GONE);
        consulta_pedido_detalhe_ll_valores.setVisibility(View.GONE);
        consulta_pedido_detalhe_row_plano_pagto.setVisibility(View.GONE);
        consulta_pedido_detalhe_row_cobranca.setVisibility(View.GONE);
        consulta_pedido_detalhe_data_fat_rotulo.setVisibility(View.GONE);
        consulta_pedido_detalhe_transportadora_rotulo.setVisibility(View.GONE);
    }

}
