package selratia.android.BLL;
import android.content.SharedPreferences;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;

import org.joda.time.DateTime;
import org.joda.time.Days;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import selratia.android.R;

public class Pedidos {
    public boolean removendoDescontoSimulador = false;

    public selratia.android.DAL.Pedidos oPedidosDAL;

    public List<Pedido> listarPedidos(Boolean blnListarHistorico, Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, Integer statusPedido, String posicaoPedido, String filial,
                                      boolean buscaVariasFiliais, Long pedido, boolean exibirCancelados, boolean abaHistPedido, boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean tpOrdenacaoCresc, boolean pedidoGarantia) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(statusPedido);
        oPedidoFilter.setPosicaoPedido(posicaoPedido);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setVerificarFC(buscaVariasFiliais);
        oPedidoFilter.setCodigoPedido(pedido);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setAbaHistPedido(abaHistPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(tpOrdenacaoCresc);
        oPedidoFilter.setPedidoGarantia(pedidoGarantia);

        if (blnListarHistorico) {
            // The history query is called with its last flag false here.
            return oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, exibirCancelados, false);
        } else {
            return oPedidosDAL.ListarPedidos(oPedidoFilter);
        }
    }

    public double listarTotalPedidosMensalPF(int CodigoCliente, boolean historico) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setCodigoCliente((long) CodigoCliente);

        //obtem a data inicial e final do mes atual
        Calendar oCalendar = Calendar.getInstance();
        // The start keeps the current time of day; only the day is moved to the 1st.
        oCalendar.set(Calendar.DAY_OF_MONTH, 1);
        oPedidoFilter.setDataInicio(oCalendar.getTime());
        // The end is the last day of the current month at the same time of day, for example the
        // 30th in a 30-day month.
        oCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        oPedidoFilter.setDataFim(oCalendar.getTime());

        // Outside history mode only orders in position "F" are summed.
        if (!historico)
            oPedidoFilter.setPosicaoPedido("F");

        List<Pedido> Pedidos = oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, false, historico);
        double vlrTotal = 0.0;

        // An empty result sums to 0.0.
        if (Pedidos.size() > 0) {
            for (Pedido pedido : Pedidos) {
                vlrTotal += pedido.getValorAtendidoHistorico();
            }
        }

        return vlrTotal;
    }


    public List<String> listarTotalPedidos(Boolean blnListarHistorico, Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, Integer statusPedido, String posicaoPedido, String filial,
                                           boolean buscaVariasFiliais, Long pedido, boolean exibirCancelados, boolean abaHistPedido, boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean tpOrdenacaoCresc, boolean pedidoGarantia) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(statusPedido);
        oPedidoFilter.setPosicaoPedido(posicaoPedido);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setVerificarFC(buscaVariasFiliais);
        oPedidoFilter.setCodigoPedido(pedido);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setAbaHistPedido(abaHistPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(tpOrdenacaoCresc);
        oPedidoFilter.setPedidoGarantia(pedidoGarantia);

        return oPedidosDAL.ListarTotalPedidos(oPedidoFilter);
    }

    public List<String> ListarPedidosStatusEntregaPendentes() {
        return oPedidosDAL.ListarPedidosStatusEntregaPendentes();
    }

    /*metodos proprios da aba historico*/

    public Integer ObterQuantidadePedidosHistorico(
            PedidoFilter oPedidoFilter) {
        return oPedidosDAL.ObterQuantidadePedidosHistorico(oPedidoFilter);
    }

    public List<Pair<Pair<Cliente, double[]>, List<Pedido>>> ObterPedidosAgrupadosHistorico(PedidoFilter oPedidoFilter,
                                                                                            Holder<Double> pesoBrutoTotal, Holder<Double> valorTotal, Holder<Double> valorSemSt,
                                                                                            Holder<Integer> QtdPedidoCliente, Holder<Double> valorTotalAtendido, Holder<Double> valorTotalFaturado,
                                                                                            Holder<Double> valorTotalTransferencia) {
        valorSemSt.value = valorTotal.value = pesoBrutoTotal.value = 0.0d;
        // After the loop this holds the count of the last client processed, not a sum over all
        // clients.
        QtdPedidoCliente.value = 0;
        valorTotalAtendido.value = 0.0d;
        valorTotalFaturado.value = 0.0d;
        valorTotalTransferencia.value = 0.0d;

        double stTotal = 0.0d;

        List<Pedido> Pedidos = oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, false, false);
        // The sort by client must come before the grouping loop below; it reorders the DAL's list
        // in place.
        Collections.sort(Pedidos, Pedido.getComparatorCliente());

        Pair<Pair<Cliente, double[]>, List<Pedido>> clientePedido = null;
        List<Pair<Pair<Cliente, double[]>, List<Pedido>>> retorno = new ArrayList<Pair<Pair<Cliente, double[]>, List<Pedido>>>();

        int codCliente = -1;

        // The filter's client code is overwritten on every new client to count that client's
        // orders, so the caller's value is saved here and put back after the loop.
        Long codClienteMantido = oPedidoFilter.getCodigoCliente();

        // Groups are built in one pass and rely on the sort above: each change of client code
        // closes the previous group, so an unsorted list would split one client into several
        // groups.
        for (Pedido pedido : Pedidos) {
            if (codCliente != pedido.getCliente().getCodigo()) {
                codCliente = pedido.getCliente().getCodigo();
                oPedidoFilter.setCodigoCliente((long) codCliente);
                QtdPedidoCliente.value = oPedidosDAL.ObterQuantidadePedidosHistorico(oPedidoFilter);
                if (clientePedido != null) {
                    retorno.add(clientePedido);
                }

                Cliente client = pedido.getCliente();
                Pair<Cliente, double[]> p = new Pair<Cliente, double[]>(client, new double[]{0.0d, 0.0d, 0.0d});
                clientePedido = new Pair<Pair<Cliente, double[]>, List<Pedido>>(p, new ArrayList<Pedido>());
            }

            if (clientePedido != null) {
                clientePedido.second.add(pedido);
                // Slot 0 holds the client's order count from the DAL, slot 1 the sum of order
                // totals, and slot 2 the served value excluding orders whose position reads
                // "Cancelado".
                clientePedido.first.second[0] = (double) QtdPedidoCliente.value;
                clientePedido.first.second[1] += pedido.getValorTotal();
                if (!pedido.getPosicao().getValor().toString().equals("Cancelado"))
                    clientePedido.first.second[2] += pedido.getValorAtendidoHistorico();
            }

            // Only origins "F" and "T" get their own totals; orders of any other origin still
            // count in the overall total below.
            if (pedido.getOrigemPedido().equals("F")) {
                valorTotalFaturado.value += pedido.getValorTotal();
            } else if (pedido.getOrigemPedido().equals("T")) {
                valorTotalTransferencia.value += pedido.getValorTotal();
            }

            valorTotal.value += pedido.getValorTotal();
            stTotal += pedido.getValorST();
            pesoBrutoTotal.value += pedido.getPesoBruto();

            if (!pedido.getPosicao().getValor().toString().equals("Cancelado")) {
                valorTotalAtendido.value += pedido.getValorAtendidoHistorico();
            }
        }
        // Restores the caller's client code even when the list was empty and the loop never ran.
        oPedidoFilter.setCodigoCliente(codClienteMantido);

        // Example: totals of 1000.0 with 120.0 of ST give 880.0 without ST.
        valorSemSt.value = valorTotal.value - stTotal;

        // The last client's group is only closed here, since no later client change closes it
        // inside the loop; an empty list returns an empty result.
        if (clientePedido != null) {
            retorno.add(clientePedido);
        }

        return retorno;
    }

    /*fim dos metodos proprios*/

    public List<Pedido> listarPedidosBonificacao(int codigoCliente) {
        PedidoFilter pedidofilter = new PedidoFilter();
        pedidofilter.setCodigoCliente((long) codigoCliente);
        // Pending orders are allowed only when this setting is on; it defaults to false.
        pedidofilter.setPermitePedidosPendentes(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_VINCULAR_TV5_COM_TV1_PENDENTE", Boolean.FALSE));
        return oPedidosDAL.ListarPedidosBonificacao(pedidofilter);
    }

    public List<Pedido> listarOrcamentos(Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, int orcamentosAbertos, boolean orcamentosUtilizados, String filial,
                                         boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean crecordecre) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(orcamentosAbertos);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setMostrarOrcamentosUtilizados(orcamentosUtilizados);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(crecordecre);
        return oPedidosDAL.ListarOrcamentos(oPedidoFilter);
    }

    public List<String> listarTotalOrcamentos(Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, int orcamentosAbertos, boolean orcamentosUtilizados, String filial,
                                              boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean crecordecre) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(orcamentosAbertos);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setMostrarOrcamentosUtilizados(orcamentosUtilizados);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(crecordecre);
        return oPedidosDAL.ListarTotalOrcamentos(oPedidoFilter);
    }

    public void removerItemPedido(final Pedido oPedido, ProdutoBase ProdBase) {

        // Obtém a posição do item na lista
        int index = oPedido.getListProdutoBase().indexOf(ProdBase);

        // Caso não encontre, não executa a rotina
        if (index < 0)
            return;

        // Itens de troca usam a instância guardada na lista
        if (ProdBase.getTipoOperacaoTroca() != 0)
            ProdBase = oPedido.getListProdutoBase().get(index);

        // The flag is set before the item leaves the list, while its tiered state can still be
        // read.
        if (ProdBase.isAplicadoDescontoEscalonado()) {
            oPedido.setEditouProdDescEscalonado(true);
        }

        // The product is loaded before the DAL delete so that its data can still be read; it is
        // used later to drop its alerts.
        Produto produto = obterProdutoPedido(oPedido, ProdBase, removendoDescontoSimulador);
        // The database row goes first and the in-memory entry after, by the index found above.
        oPedidosDAL.removerItemPedido(oPedido.getNumPedido(), ProdBase);
        oPedido.getListProdutoBase().remove(index);

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_LOG_ALTERACAO_PEDIDO", Boolean.FALSE)) {
            oPedidosDAL.gravarItemExcluidoPedido(oPedido.getNumPedido(), ProdBase.getCodigo());
        }

        // Totals are recalculated before the order alerts, which may depend on them.
        calcularTotalizadoresPedido(oPedido);
        removerAlertasItem(oPedido, produto);
        CalcularAlertasPedido(oPedido);
        atualizaQuantidadeProdutoCota(ProdBase.getCodigo(), oPedido.getNumPedido());

        oPedido.getObservable().disparaNotificacaoDoObserver();

        // With no items left, the pickup branch chosen for the order is cleared.
        if (oPedido.getListProdutoBase().isEmpty()) {
            oPedido.setFilialRetiraInserida(null);
        }

    }

    public void aplicarDescontoEscalonado() {
        // The item list is locked for the whole pass, and notifyAll at the end needs this monitor
        // to be held.
        synchronized (App.getPedido().getListProdutoBase()) {

            ArrayList<ProdutoBase> list = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            HashMap<Integer, Double> listaQtEscalonamento = getListaQtEscalonamento(App.getPedido());

            for (int i = 0; i < list.size(); i++) {
                ProdutoBase oProdutoBase = list.get(i);
                // Items with group 0 take no part in the tiered discount.
                if (oProdutoBase.getEscalonamento() == 0) {
                    continue;
                }

                try {

                    Produto oProduto = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, false);
                    //Seta o Percentual de Desconto Escalonado
                    if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
                        // An item with a discount that did not come from tiering keeps it and is
                        // skipped.
                        if (oProdutoBase.getPercDesconto() != 0 && !oProdutoBase.isAplicadoDescontoEscalonado()) {
                            //Pula Produto
                            continue;
                        }

                        //Realiza o acumulo das quantidades e das politicas
                        double qtTotalEscalonagem = 0;
                        double novoPerDesconto = 0;

                        qtTotalEscalonagem = oProduto.getQuantidade();
                        // The quantity is swapped for the whole group's total so the policy is
                        // chosen by group volume, then restored below from the saved value.
                        oProduto.setQuantidade(listaQtEscalonamento.get(oProdutoBase.getEscalonamento()));

                        //Busca Desconto Escalonado
                        final Produtos oProdutoNegocio = new Produtos();
                        oProdutoNegocio.DefinePoliticaDescontoPorQuantidadeVigente(App.getPedido(), oProduto, false);

                        //Define percentual de acordo com as politicas
                        oProdutoNegocio.DefinePoliticaAcrescimoPorQuantidadeVigente(App.getPedido(), oProduto);

                        if (oProduto.getPoliticasComerciais() != null) {
                            if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) {
                                // The policy percentage is multiplied by 100 here, and the item's
                                // own percentage is multiplied the same way below, so both are
                                // compared on the same scale.
                                novoPerDesconto = oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() * 100;
                            }
                        }

                        //Mantem o maior percentual
                        if ((oProdutoBase.getPercDesconto() > 0 && (oProdutoBase.getPercDesconto() * 100) < novoPerDesconto)
                                || (!oProdutoBase.isAplicadoDescontoEscalonado() && oProdutoBase.getPercDesconto() > 0)) {
                            // The item's existing percentage wins when it is larger. Example:
                            // existing 0.05 gives 5, policy 0.03 gives 3, so 5 is kept.
                            novoPerDesconto = oProdutoBase.getPercDesconto() * 100;
                        }

                        oProduto.setQuantidade(qtTotalEscalonagem);
                        oProduto.setAplicadoDescontoEscalonado(true);
                        oProduto.setPercDescontoEscalonado(novoPerDesconto);

                        //Calcula novo valor do desconto e por conseguinte o valor final liquido
                        alterarPercentualDesconto(oProduto, oProdutoBase, novoPerDesconto);
                        App.getPedido().setAplicouDescEscalonado(true);
                        oProdutoNegocio.Dispose();
                    }
                } catch (Exception ex) {
                    String msg = "";
                    if (ex.getMessage() != null) {
                        msg = ex.getMessage();
                    } else {
                        msg = "validarTerceiroCombo";
                    }
                    norvavan.android.Util.Log.e("Pedidos.BLL", msg);
                }
            }

            App.getPedido().getListProdutoBase().notifyAll();
        }
    }


    public HashMap<Integer, Double> getListaQtEscalonamento(final Pedido pedido) {
        return oPedidosDAL.getListaQtEscalonamento(pedido);
    }

    public void atualizaQuantidadeProdutoCota(long codProduto, long numPedido) {
        final Produtos oProduto = new Produtos();
        oProduto.removerProdutoQuantidadeCota(numPedido, codProduto);
        oProduto.Dispose();
    }

    /**
     * Fills products if empty, validates, stamps the closing date, resolves the charge for alert
     * 15, then saves the quote and the order inside one transaction.
     */
    public void SalvarPedido(Pedido pedido) throws OrderGeneralException, GeneralValidationException, OrderNovoPedidoException {
        if (pedido.getProdutos().isEmpty())
            preencherListaProdutoPedido(pedido);

        if (pedido.isPedidoGarantia())
            pedido.getStatus().setValor(StatusEnvioEnum.Pendente);

        //Método para "reabilitar" a confirmação de duplicação de pedidos
        final SharedPreferences.Editor activityEditor = App.getAppContext().getSharedPreferences("PESalesPrefs",
                0).edit();
        // Clearing this preference lets the duplicate-order confirmation be asked again.
        activityEditor.putBoolean("duplicacao", false);
        activityEditor.commit();

        // Valida Pedido antes de fazer qualquer ação
        ValidarPedido(pedido);

        // Data de fechamento do pedido
        pedido.setDataFechamentoPedido(DateTime.now().toDate());

        Boolean blnAlerta15 = false;

        // Valida se o Pedido possui o alerta 15
        for (final AlertasPedido alertasPedido : pedido.getAlertas()) {
            // Only alert 15 of type Informacao requires the "CH" charge for the order's branch;
            // with no such charge the save stops before the transaction opens.
            if (alertasPedido.getCodigo() == 15) {
                if (alertasPedido.getTipo() == AlertasPedidoTipos.Informacao) {
                    blnAlerta15 = true;
                    break;
                }
            }
        }

        // Valida cobrança
        if (blnAlerta15) {
            Cobrancas bllCobranca = new Cobrancas();
            Cobranca oCobranca = bllCobranca.CarregarCobranca(pedido.getFilial().getCodigo(), "CH");
            bllCobranca.Dispose();

            if (oCobranca == null)
                throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_3));

            pedido.setCobranca(oCobranca);
        }

        new CampanhaEscolhaCerta();

        //GERANDO LOCALIZAÇÃO GEOGRAFICA DA VENDA
        pedido.setGeoLocalizacao(App.getGeoLocalizacaoAtual());

        // Abre conexão do pedido
        oPedidosDAL.DBManager().TransactionBegin();

        try {
            // The quote is saved before the order and then cleared from the order.
            if (pedido.getCotacao() != null) {
                oPedidosDAL.SalvarCotacao(pedido.getCotacao());
                pedido.setCotacao(null);
            }

            // Salva o pedido
            pedido.setEditado(pedido.isEdicaoPedido());
            oPedidosDAL.SalvarPedido(pedido);

            // Future-delivery stock is removed only for sale type code 8.
            if (pedido.getTipoVenda().getCodigo() == 8) {
                removerEstoqueEntregaFutura(pedido);
            }
        } catch (final Exception ex) {
            // On any failure the transaction is rolled back; validation errors are rethrown
            // unchanged and any other exception is wrapped in a RuntimeException.
            oPedidosDAL.DBManager().TransactionRollback();

            if (ex instanceof GeneralValidationException) {
                throw (GeneralValidationException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    public final int getDaysBetween(Date start, Date end) {

        // jodatime
        DateTime dtNow = new DateTime(start);
        DateTime dtStartTo = new DateTime(end);

        // Calcula o período entre datas
        Days dtValidadePedido = Days.daysBetween(dtNow, dtStartTo);
        // Counts whole days only, so 47 hours give 1. The result is negative when end is before
        // start.
        return dtValidadePedido.getDays();
    }

}
