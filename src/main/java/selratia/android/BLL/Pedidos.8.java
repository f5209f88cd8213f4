package selratia.android.BLL;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Frete;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.utilities.DateUtils;

/**
 * Business rules for starting and editing an order. Most methods call oPedidosDAL, so it must be
 * assigned before use. Dispose releases it only when it is set.
 */
public class Pedidos {
    public selratia.android.DAL.Pedidos oPedidosDAL;

    /**
     * Picks the order's branch in this order: an explicit code first. If none is given and the
     * client has a NF branch, the config may force that branch. After that comes the default
     * branch, then the first available branch. Throws when no branches are available.
     */
    public final void DefineFilialPedido(Pedido pedido, String codigoFilial) throws OrderGeneralException {
        Filial filial = null;
        Cliente cliente = pedido.getCliente();

        if (pedido.getFiliaisDisponiveis().isEmpty())
            throw new OrderGeneralException(
                    App.getAppContext().getString(R.string.BLL_ErrPedidoFalhaInicializacaoFiliais));

        DeviceConfig config = Configuracoes.ObterConfiguracoesRegistro();
        SharedPreferences sharedPrefsPE = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        String filialPadraoDispositivo = "";
        // The device default is read only for users without access 200/16. Its key includes the
        // licence database name, so each database keeps its own default.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 16))
            filialPadraoDispositivo = sharedPrefsPE.getString("codigoFilialPadrao" + config.getLicenca().getNomeDb(), "");
        String filialPadraoLoja = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "COD_FILIAL_PADRAO", "");
        // The store-level default always wins over the device default.
        String filialPadrao = !filialPadraoLoja.isEmpty() ? filialPadraoLoja : filialPadraoDispositivo;
        //Se o cliente possuir uma filialNF
        if ((!Primitives.IsNullOrEmpty(cliente.getFilialNF())) || !Primitives.IsNullOrEmpty(codigoFilial)) {
            String codigoFilialBusca = codigoFilial;
            if (codigoFilial == null) {
                String configIgualFilialNF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                        "FILIALNF_DEFINE_FILIAL_PEDIDO", "N");
                if (configIgualFilialNF.equals("S")) {
                    String filialCliente = cliente.getFilialNF();
                    // When the NF-branch rule replaces a different default, the user is told why
                    // the default was ignored.
                    if (!"".equals(filialPadrao) && !filialCliente.equals(filialPadrao)) {
                        pedido.getListMensagensValidacaoPedido().add(String.format(
                                "N\u00e3o foi poss\u00edvel selecionar a filial padr\u00e3o %s, pois est\u00e1 sendo utilizada a configura\u00e7\u00e3o para filial NF definir a filial do pedido.",
                                filialPadrao));
                    }
                    filialPadrao = filialCliente;
                }
                // When neither the config nor the defaults give a code, the first available branch
                // is used.
                codigoFilialBusca = filialPadrao != null && !"".equals(filialPadrao) ? filialPadrao : pedido.getFiliaisDisponiveis().get(0).getCodigo();
            }
            for (Filial oFilialDisp : pedido.getFiliaisDisponiveis()) {
                if (oFilialDisp.getCodigo().equals(codigoFilialBusca)) {
                    filial = oFilialDisp;
                    break;
                }
            }
            // With no explicit code, the error names the client's NF branch. Otherwise it names
            // the requested code.
            if (filial == null) {
                if (Primitives.IsNullOrEmpty(codigoFilial)) {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoErrUsoFilialCliente),
                                    cliente.getFilialNF()));
                } else {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoCarregamentoFilial),
                                    codigoFilial));
                }
            }
            //Define o pedido.filial
            pedido.setFilial(filial);
        }
        //Se o cliente não possuir uma filialNF configurada e foi possível obter a filial padrão somente via configuração
        else if (!"".equals(filialPadrao)) {
            //Tentar iniciar pedido com a filial padrão
            for (Filial oFilialDisp : pedido.getFiliaisDisponiveis()) {
                if (oFilialDisp.getCodigo().equals(filialPadrao)) {
                    pedido.setFilial(oFilialDisp);
                    break;
                }
            }
            //Se não conseguir iniciar pedido com filial padrão, irá utilizar a primeira filial disponível
            if (pedido.getFilial() == null) {
                pedido.setFilial(pedido.getFiliaisDisponiveis().get(0));
            }
            // Warns whenever the final branch differs from the default, including the fallback
            // cases.
            if (!pedido.getFilial().getCodigo().equals(filialPadrao))
                pedido.getListMensagensValidacaoPedido().add(String.format(
                        "N\u00e3o foi poss\u00edvel definir a filial padr\u00e3o %s, essa filial n\u00e3o est\u00e1 dispon\u00edvel para esse pedido.",
                        filialPadrao));
        }
        //Filial padrão não encontra e cliente não possui filialNF
        else {
            pedido.setFilial(pedido.getFiliaisDisponiveis().get(0));
        }

        // ICMS sharing is recomputed from the order after the branch changes. DefineFilialPedidoNF
        // does the same at its end.
        pedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(pedido)));
    }

    /**
     * Sets the branch that issues the invoice. A non-null filialNF, even an empty one, forces a
     * lookup. Null on the order means no fixed NF branch.
     */
    public final void DefineFilialPedidoNF(Pedido pedido, String filialNF) throws OrderGeneralException {
        Filial filialNotaFiscal = null;
        Cliente cliente = pedido.getCliente();

        if (pedido.getFiliaisDisponiveis().isEmpty())
            throw new OrderGeneralException(
                    App.getAppContext().getString(R.string.BLL_ErrPedidoFalhaInicializacaoFiliais));

        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGUALAR_FILIALNF_AO_ALTERAR_FILIAL", "N").equals("S")
                && Primitives.IsNullOrEmpty(filialNF)) {
            // With this config and no code given, the NF branch mirrors the order branch. This is
            // why DefineFilialPedido must run first.
            pedido.setFilialNF(pedido.getFilial());
        } else if (filialNF != null || !Primitives.IsNullOrEmpty(cliente.getFilialNF())) {
            // Se o cliente possui uma Filial NF definida ou o objCliente.FilialNF for diferente de "", então a NF será emitida somente por esta filial
            String codigoFilialNotaFiscal = filialNF != null ? filialNF : pedido.getCliente().getFilialNF();
            for (Filial filial : pedido.getFiliaisDisponiveis()) {
                if (filial.getCodigo().equals(codigoFilialNotaFiscal)) {
                    filialNotaFiscal = filial;
                    break;
                }
            }

            if (filialNotaFiscal == null) {
                if (Primitives.IsNullOrEmpty(filialNF)) {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoErrUsoFilialCliente),
                                    pedido.getCliente().getFilialNF()));
                } else {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoCarregamentoFilial),
                                    filialNF));
                }
            }

            pedido.setFilialNF(filialNotaFiscal);
        }
        else {
            pedido.setFilialNF(null);
        }

        pedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(pedido)));
    }

    /*
     * Procedure que define a política comercial do pedido baseando-se no plano de
     * pagto e ramo de atividade do cliente.
     */
    public final void DefinePercentualPoliticaComercial(Pedido objPedido) {
        double percRamo;
        double percPlano;
        double percGlobal;

        percPlano = objPedido.getPlanoPagamento().getPercTaxaFinanceira();
        percRamo = objPedido.getCliente().getRamoAtividade().getPercDesconto();
        // Compounds the plan rate with the activity discount and flips the sign. For example, 0.02
        // and 0.05 give -(1.02 × 1.05 − 1) = -0.071.
        percGlobal = (((percPlano + 1.0) * 1.0 * (percRamo + 1.0)) - 1.0) * -1.0;
        objPedido.setPercPoliticaComercialGlobal(percGlobal);
        objPedido.getConfiguracoes().setUtilizaRestricaoDeptoSecao(oPedidosDAL.UtilizaRestricaoDeptoSecao()); // Indica se a
                                                                                                    // restrição por depto e
                                                                                                    // seção está ativa
    }

    public Boolean UtilizaRestricaoDeptoSecao() {
        return oPedidosDAL.UtilizaRestricaoDeptoSecao();
    }

    public void DefineTipoVendaPedido(Pedido pedido, Integer codigoTipoVenda) {
        TipoVenda tipoVenda = null;

        for (TipoVenda tipoVendaDisp : pedido.getTiposVendaDisponiveis()) {
            // A null code means code 1. Type 30 also matches for a "Venda Conta e Ordem" order,
            // and getTipoVenda is only read in that case. The first match in list order wins.
            if (tipoVendaDisp.getCodigo() == (codigoTipoVenda != null ? codigoTipoVenda : 1) ||
                    (tipoVendaDisp.getCodigo() == 30 && pedido.isVendaContaOrdem()
                            && pedido.getTipoVenda().getDescricao().equals("Venda Conta e Ordem"))) {
                tipoVenda = tipoVendaDisp;
                break;
            }
        }

        // Falls back to the first available type. The list must not be empty.
        pedido.setTipoVenda(tipoVenda == null ? pedido.getTiposVendaDisponiveis().get(0) : tipoVenda);
    }

    /**
     * With porCodigo set, only matching carriers are assigned and unmatched ones keep their
     * current value. One carrier can fill both roles. Otherwise both roles start from the first
     * available carrier.
     */
    public final void DefineTransportadoras(Pedido pedido, Boolean porCodigo, Integer codTranspDespacho,
                                       Integer codTranspRedespacho) {
        Boolean encontrouTranspDespacho = false;
        Boolean encontrouTranspRedespacho = false;

        if (porCodigo) {
            for (Transportadora transportadora : pedido.getTransportadorasDisponiveis()) {
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspDespacho)) {
                    pedido.setTransportadoraDespacho(transportadora);
                    encontrouTranspDespacho = true;
                }
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspRedespacho)) {
                    pedido.setTransportadoraRedespacho(transportadora);
                    encontrouTranspRedespacho = true;
                }
                if (encontrouTranspDespacho && encontrouTranspRedespacho)
                    break;
            }
            return;
        }

        pedido.setTransportadoraDespacho(pedido.getTransportadorasDisponiveis().get(0));
        pedido.setTransportadoraRedespacho(pedido.getTransportadorasDisponiveis().get(0));

        // The client's carrier takes precedence over codTranspDespacho. Redispatch always stays on
        // the first available carrier.
        Integer codTranspCliente = pedido.getCliente().getTransportadora() != null
                ? pedido.getCliente().getTransportadora().getCodigo()
                : codTranspDespacho;
        if (codTranspCliente != null) {
            for (Transportadora transportadora : pedido.getTransportadorasDisponiveis()) {
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspCliente)) {
                    pedido.setTransportadoraDespacho(transportadora);
                    break;
                }
            }
        }
    }

    /**
     * A null code falls back to the client's charge type, which must then be set.
     */
    public void DefinirCobrancaPedido(Pedido pedido, String codigoCobranca) {
        Cobranca cobranca = null;

        if (codigoCobranca == null)
            codigoCobranca = pedido.getCliente().getCobranca().getCodigo();

        for (Cobranca oCobrancaDisp : pedido.getCobrancasDisponiveis()) {
            // Matches the requested code only for entries whose codCobFilial is "-1". Any entry
            // whose code equals its own codCobFilial matches regardless of the requested code. The
            // first hit in list order wins.
            if ((oCobrancaDisp.getCodigo().equals(codigoCobranca) && oCobrancaDisp.getCodCobFilial().equals("-1"))
                    || oCobrancaDisp.getCodigo().equals(oCobrancaDisp.getCodCobFilial())) {
                cobranca = oCobrancaDisp;
                break;
            }
        }
        pedido.setCobranca(cobranca != null ? cobranca : pedido.getCobrancasDisponiveis().get(0));

        // These adjustments change the result only when nothing matched, because a matched charge
        // is reassigned to itself.
        if (pedido.getTipoVenda().getCodigo() == 11 && pedido.getCobrancasDisponiveis().size() > 1) {
            if (!pedido.getCobrancasDisponiveis().get(1).getCodigo().equals("BNF")) // Resolve o caso de quando o
                                                                                    // cliente usa cobrança com o tipo de
                                                                                    // venda bonificação, que este não vá
                                                                                    // pra cobrança BNF
                pedido.setCobranca(cobranca != null ? cobranca : pedido.getCobrancasDisponiveis().get(1));
        }

        if (pedido.getTipoVenda().getCodigo() == 5 && pedido.getCobrancasDisponiveis().size() > 1) {
            if (pedido.getCobrancasDisponiveis().get(1).getCodigo().equals("BNF"))// Resolve o caso de quando o cliente
                                                                                  // usa cobrança com o tipo de venda not
                                                                                  // asset, que este não vá pra cobrança
                                                                                  // BNF
                pedido.setCobranca(cobranca == null ? pedido.getCobrancasDisponiveis().get(1) : cobranca);
        }
    }

    /**
     * A null value leaves that amount unchanged. The freight object is created on first use, and
     * the user value is stamped with the current time.
     */
    public void DefinirDespesasRodapePedido(Pedido pedido, Double valorFrete, Double valorOutrasDespesas) {
        if (valorFrete != null) {
            if (pedido.getFrete() == null)
                pedido.setFrete(new Frete());

            pedido.setValorFrete(valorFrete);
            pedido.getFrete().setValorFreteUsuario(valorFrete);
            pedido.getFrete().setDataCalculoFreteUsuario(new Date());
        }

        if (valorOutrasDespesas != null) {
            pedido.setValorOutrasDespesas(valorOutrasDespesas);
        }

        // Totals and alerts are recalculated even when both values are null.
        calcularTotalizadoresPedido(pedido);
        CalcularAlertasPedido(pedido);
    }

    /**
     * Switching plans keeps the variable due dates when the current plan splits by "V" or has no
     * split form. The list is copied before the switch and put onto the new plan.
     */
    public void DefinirPlanoPagamentoPedido(Pedido pPedido, Integer pCodigoPlano) throws OrderGeneralException {
        if (pPedido.getPlanoPagamento() != null && (pPedido.getPlanoPagamento().getFormaParcelamento() == null
                || pPedido.getPlanoPagamento().getFormaParcelamento().equals("V"))) {
            ArrayList vencimentosVariaveis = new ArrayList<>(
                    pPedido.getPlanoPagamento().getVencimentosVariaveis());
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
            pPedido.getPlanoPagamento().setVencimentosVariaveis(vencimentosVariaveis);
        } else if ((pPedido.getPlanoPagamento() != null) && (pPedido.getPlanoPagamento().getCodigo() == 99)) {
            // For plan 99 the terms are always restored onto the new plan. The average term is
            // restored only if the new plan is also 99.
            Integer[] prazos = pPedido.getPlanoPagamento().getPrazos().clone();
            short prazoMedio = pPedido.getPlanoPagamento().getPrazoMedio();
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
            if (pPedido.getPlanoPagamento().getCodigo() == 99) {
                pPedido.getPlanoPagamento().setPrazoMedio(prazoMedio);
            }
            pPedido.getPlanoPagamento().setPrazos(prazos);
        } else {
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
        }

    }

    public final void AlterarPlanoPagamento(Pedido pedido, Integer codigoPlano) throws OrderGeneralException {
        PlanoPagamento planoPagamento = null;
        // A null code falls back to the client's plan code, or stays null when the client has no
        // plan.
        codigoPlano = (codigoPlano == null) ? pedido.getCliente().getPlanoPagamento() != null
                ? pedido.getCliente().getPlanoPagamento().getCodigo()
                : null : codigoPlano;

        if (codigoPlano != null) {
            for (PlanoPagamento planoPagtoDisp : pedido.getPlanosPagamentoDisponiveis()) {
                if (planoPagtoDisp.getCodigo() == codigoPlano) {
                    planoPagamento = planoPagtoDisp;
                    break;
                }
            }
        }

        if (planoPagamento != null) {
            pedido.setPlanoPagamento(planoPagamento);
        } else {
            // Without a match the first available plan is used, and the charge types are reloaded
            // only in this path. The list must not be empty.
            pedido.setPlanoPagamento(pedido.getPlanosPagamentoDisponiveis().get(0));
            carregarCobrancasDisponiveis(pedido);
        }
    }

    public void DefinirRepresentantePedido(Pedido pedido, Integer codigoRepresentante) {
        Representantes oRepresentantesDAL = new Representantes();
        // A null code means the logged-in user's RCA id.
        pedido.setRepresentante(oRepresentantesDAL.ObterRepresentante(
                codigoRepresentante != null ? codigoRepresentante : App.getUsuario().getRcaId()));

        oRepresentantesDAL.Dispose();
    }

    public void Dispose() {
        if (oPedidosDAL != null)
            oPedidosDAL.Dispose();
    }

    public void ExcluirPedido(Pedido pPedido) {
        // The stored order is loaded and its future-delivery stock returned before deletion,
        // because the reload needs the order to still exist.
        if (pPedido.getTipoVenda().getCodigo() == 8 && (pPedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado
                || pPedido.getStatus().getValor() == StatusEnvioEnum.Pendente)) {
            adicionarEstoqueEntregaFutura(oPedidosDAL.CarregarPedido(pPedido.getNumPedido(), 0L));
        }

        // Quota reservations are released only for blocked or pending orders.
        if (pPedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado
                || pPedido.getStatus().getValor() == StatusEnvioEnum.Pendente) {
            oPedidosDAL.removerPedidoQuantidadeCota(pPedido.getNumPedido());
        }

        oPedidosDAL.ExcluirPedido(pPedido.getNumPedido());
    }

    public Pedido IniciarNovoPedido(Cliente pCliente, boolean broker, String tipoBroker, char pModoProcessamento, Pedido pedidoLembrarUltimasEscolhas)
            throws OrderGeneralException {
        // Items left from a previous order are cleared before the new order is built.
        limparItensPedido(null);

        oPedidosDAL.limparRestricoesVendaIndevidas();

        Pedido pedido = new Pedido();
        pedido.setTipoBroker(tipoBroker);
        pedido.setBroker(broker);

        pedido.setConfiguracoes(new ConfiguracoesPedido());
        pedido.getConfiguracoes().setModoProcessamentoPedido(pModoProcessamento);

        pedido.setForcarUtilizacaoFreteCliente(App.getConfiguracoesPedido().isForcarUtilizacaoFreteCliente());
        pedido.setCodUsuario(App.getUsuario().getId());
        pedido.setCliente(pCliente);
        pedido.setSequenciaAtual(0);
        pedido.setEdicaoPedido(false);
        pedido.setDuplicPedido(false);

        // Remembered choices seed the charge type and plan. The later Definir calls then use them
        // as the starting values.
        if (pedidoLembrarUltimasEscolhas != null) {
            pedido.setCobranca(pedidoLembrarUltimasEscolhas.getCobranca());
            pedido.setPlanoPagamento(pedidoLembrarUltimasEscolhas.getPlanoPagamento());
        }

        //Valida a data de vencimento da suframa, gerando exception
        Date dataVenc = pedido.getCliente().getConfiguracoes().getSulframaDtVenc();
        if (dataVenc != null) {
            boolean suframaVencida = DateUtils.compararDatas(new LocalDate().toDate(), dataVenc, false) == -1;
            if (suframaVencida) {
                String dataVencStr = DateUtils.formataData(dataVenc, "dd/MM/yyyy");
                throw new OrderGeneralException(String.format(
                        App.getAppContext().getString(R.string.BLL_ErrSuframaInvalido), dataVencStr));
            }
        }

        // filial padrao do pedido
        carregarFiliaisDisponiveis(pedido);
        // The order branch must be set before the NF branch, because the NF branch may copy it.
        // The region is defined after both.
        DefineFilialPedido(pedido, null);             // selecionar a filial da nota do pedido
        DefineFilialPedidoNF(pedido, null);
        DefineRegiaoPedido(pedido);

        // gera novo numero de pedido
        pedido.setNumPedido(oPedidosDAL.ObterNumeroPedido());

        pedido.setData(new LocalDate().toDate());

        // representante padrao do pedido
        DefinirRepresentantePedido(pedido, null);

        // tipo de venda padrao do pedido
        // o pedido instancia os tipos de venda de acordo com a filial
        carregarTiposDeVendaDisponiveis(pedido);
        // A null code selects sale type 1 or the first available type.
        DefineTipoVendaPedido(pedido, null);

        // cobrança padrão do pedido
        // a cobrança depende do cliente e da filial do pedido
        carregarCobrancasDisponiveis(pedido);

        // plano de pagto padrao
        HashMap<String, Boolean> flags = new HashMap<>();
        CarregarPlanosPagamentoDisponiveis(pedido, flags);

        carregarTransportadorasDisponiveis(pedido, true);

        // Runs after the plans are loaded, passing the remembered charge code when there is one.
        DefinirCobrancaPedido(pedido, pedido.getCobranca() != null ? pedido.getCobranca().getCodigo() : null);
        DefinirPlanoPagamentoPedido(pedido, null);

        // valida a alteração da cobrança alterado no método "DefinirCobrancaPedido"
        if (pedido.getCobranca().isPossuiRestricaoPlanoPagto()) {
            AlterarCobranca(pedido, pedido.getCobranca(), true);
        }

        DefineTransportadoras(pedido, false, null, null);

        // This replaces the settings object created above, so the processing mode is set again.
        pedido.setConfiguracoes(App.getConfiguracoesPedido());
        pedido.getConfiguracoes().setModoProcessamentoPedido(pModoProcessamento);
        // carrega informações adicionais da filial
        carregarConfiguracoesPedido(pedido);

        // Changes the app-wide totals format to match this order's decimal places.
        App.currencyFormatTotais.setMaximumFractionDigits(pedido.getConfiguracoes().getNumCasasDecimaisVenda());

        // data previsao faturamento
        LocalDate dataEmissao = LocalDate.now();
        // When the forecast is not mandatory, it defaults to today plus the configured delivery
        // days. For example, 3 days gives today + 3.
        if (!pedido.getConfiguracoes().isObrigarPrevisaoFaturamento()) {
            int diasentrega = oPedidosDAL.ObterPrevisaoDeFaturamento().getDiasentrega();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, diasentrega);
            pedido.setDataPrevisaoFaturamento(LocalDate.fromCalendarFields(c).toDate());
        }

        // produtos controlados
        if (!pedido.getConfiguracoes().isDigitarPedidoClienteAlvaraVencido()) {
            java.text.DateFormat dateFormat = java.text.DateFormat
                    .getDateInstance(java.text.DateFormat.SHORT);
            if (pedido.getCliente().isAlvaraSUSVencido()) {
                // A missing due date shows today's date in the message.
                LocalDate date = pedido.getCliente().getAlvaraSUS().getDataVencimento() == null ? new LocalDate(new LocalDate())
                        : new LocalDate(pedido.getCliente().getAlvaraSUS().getDataVencimento());
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraSUSVencido), dateFormat.format(date.toDate())));
            } else if (pedido.getFilial().isUtilizaControleMedicamentos()) {
                // With medicine control, the operating licence is checked here only when it is not
                // validated per item. An expired SUS licence is checked first.
                if (!Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "VALIDAALVARAPORITEM", false)
                        && pedido.getCliente().isAlvaraFuncionamentoVencido()) {

                    LocalDate date = pedido.getCliente().getAlvaraFuncionamento().getDataVencimento() == null ? new LocalDate(new LocalDate())
                            : new LocalDate(pedido.getCliente().getAlvaraFuncionamento().getDataVencimento());
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraFuncionamentoVencido), dateFormat.format(date.toDate())));
                }
            } else if (pedido.getCliente().isAlvaraFuncionamentoVencido()) {

                LocalDate date = pedido.getCliente().getAlvaraFuncionamento().getDataVencimento() == null ? new LocalDate(new LocalDate())
                        : new LocalDate(pedido.getCliente().getAlvaraFuncionamento().getDataVencimento());
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraFuncionamentoVencido), dateFormat.format(date.toDate())));
            }
        }

        // Verifica se o cliente é recém cadastro e precisa aguardar liberação do
        // portal
        if (pedido.getCliente().getConfiguracoes().isClienteRecemCadastrado()
                && !App.getConfiguracoesPedido().isHabilitaClienteRecemCadastrado()) {
            throw new OrderGeneralException(
                    "N\u00e3o foi poss\u00edvel confeccionar pedidos para clientes sem que antes seu cadastro seja aprovado pela empresa.");
        }

        // Verifica se o cliente é pessoa fisica e se está habilitada esta trava do
        // portal
        if (pCliente.isPessoaFisica() && pedido.getConfiguracoes().isBloquearVendaPessoaFisica()) {
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrTravaErroPessoaFisica));
        }

        // defini política comercial global
        DefinePercentualPoliticaComercial(pedido);

        if (pedido.getConfiguracoes().isGravarObsClienteNoPedido()) {
            pedido.setObservacao(pedido.getCliente().getObservacaoPedido());
        }

        pedido.setObservacaoEntrega(pedido.getCliente().getObservacaoEntrega());

        DefineTipoVendaPedido(pedido, null);
        CalcularAlertasPedido(pedido);

        // The two timestamps come from separate now() calls and can differ by a few milliseconds.
        pedido.setDataAberturaPedido(DateTime.now().toDate());
        pedido.setDataAberturaPedidoBackup(DateTime.now().toDate());

        CalcularFretePedido(pedido);

        carregarProfissionalVenda(pedido);

        return pedido;
    }
}
