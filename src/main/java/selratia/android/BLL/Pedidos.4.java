package selratia.android.BLL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.R;
import selratia.android.utilities.GrupoMixHelper;

public class Pedidos {

    // --- config / session flags ---
    public boolean validadtvenclimcredinicio;
    /**
     * Both are set by the caller. When either is true, an expired credit-limit date raises no
     * alert.
     */
    public boolean salvarPedidoLimiteCreditoVencido;


    /**
     * Rebuilds the list of alerts for an order, covering credit limit, default, margin,
     * minimum values, volume and weight checks.
     */
    public void CalcularAlertasPedido(Pedido objPedido) {
        // Warranty orders end with no alerts. The credit and default flags keep whatever value an
        // earlier call left.
        if (objPedido.isPedidoGarantia()) {
            objPedido.getAlertasPedido().clear();
            return;
        }

        boolean aceitaVendaBloqueada = objPedido.getConfiguracoes().isAceitaVendaBloqueada();
        boolean aceitaVendaBloqueadaClienteBloqueado = objPedido.getConfiguracoes().isAceitaVendaBloqueadaClienteBloqueado();
        boolean bloqPedACimaLimCred = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_ENVIO_PEDIDO_ACIMA_LIMITE", false);
        // This writes the branch flag onto the order's configuration before any early return. The
        // credit-limit severity below reads it back.
        objPedido.getConfiguracoes().setBloquearPedidosComValorAcimaFV(Configuracoes.ObterConfiguracaoFilialBoolean(objPedido.getFilial().getCodigo(), "BLOQPEDLIMCRED", false));
        boolean validaLimiteCreditoConnect = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_LIMITE_CREDITO_WINTHOR", false);
        double valorMaximoBonificacao = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_VLBNFMAXTV1", 0.0D);
        double valorMinimoBonificacao = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_VLMINTV1BNF", 0.0D);
        // True when the plan's average term is zero, which makes it a cash plan for the
        // blocked-client exemption below.
        Boolean podeTipoVenda = objPedido.getPlanoPagamento().getPrazoMedio() == 0;
        Boolean BnfPlanoPagamentoAVistaBloq = Configuracoes.verificarParametrosErpFilialBoolean(OrigemConfiguracoes.ERP, "ACEITAVENDAAVISTACLIBLOQ",
                false)
                && podeTipoVenda;
        // Every call rebuilds the list from scratch, so alerts from an earlier call never survive.
        objPedido.getAlertasPedido().clear();

        // Complementary orders get only the empty-order, missing-number and optional credit
        // checks. They return before the 98/99 summary header is inserted.
        if (objPedido.isPedidoComplementar()) {
            objPedido.getAlertasPedido().clear();
            if (objPedido.getListProdutoBase().isEmpty()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(1.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01_1), AlertasPedidoTipos.Erro));
            }
            if (!objPedido.isPedidoComplementarSelcionado()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(1.2, "É necessário selecionar um Número de pedido para seu pedido complementar", AlertasPedidoTipos.Erro));
            }

            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_ALERTA_LIMITE_CREDITO_PEDIDO_COMPLEMENTAR", false)) {
                validaBloqueioLimiteCredito(objPedido, true);
                objPedido.isBloqueadoPorLimiteCredito();
            }
            return;
        }

        // False only for exchange orders with the setting explicitly "N". The default "S" keeps
        // validation on.
        boolean validarLimCredCliTV11 = !objPedido.getTipoVenda().isTroca() || !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_LIM_CRED_CLI_TV11", "S").equals("N");

        // The flag is written on both paths so a stale block from a previous call is cleared.
        // Exchange orders skip this when VALIDAR_LIM_CRED_CLI_TV11 is "N", and cash plans skip it
        // when the ERP allows cash sales to blocked clients.
        if (isBloquearPedidoClienteSemLimite(objPedido.getValorTotal(), objPedido.getCliente().getCredito().getDisponivel()) &&
                !BnfPlanoPagamentoAVistaBloq &&
                validarLimCredCliTV11) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.alerta_cliente_sem_limite_credito), AlertasPedidoTipos.Alerta));
            objPedido.setBloqueadoPorLimiteCredito(true);
        } else {
            objPedido.setBloqueadoPorLimiteCredito(false);
        }

        // An empty list is passed, so the default check gets no extra codes.
        if (isBloquearPedidoClienteInadimplente(objPedido.getCliente().getCodigo(), new ArrayList<Integer>())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.alerta_cliente_inadimplente), AlertasPedidoTipos.Alerta));
            objPedido.setBloqueadoPorInadimplencia(true);
        } else {
            objPedido.setBloqueadoPorInadimplencia(false);
        }

        if (objPedido.getRepresentante().isBloqueado()) {
            // A blocked representative is an Erro unless blocked sales are accepted.
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if (objPedido.isEmpty()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01_1), AlertasPedidoTipos.Erro));
        }
        boolean aceitarDigitarClienteBloqueado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITAR_DIGITAR_PEDIDO_CLIREDEBLOQUEADO", false);
        boolean permiteOrcamentoClienteBloq = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ORCAMENTO_CLIENTE_BLOQ", false);
        if (objPedido.getCliente().getStatus().isBloqueado()) {
            // Erro only when none of the four blocked-client allowances applies. Otherwise Alerta.
            objPedido.getAlertasPedido().add(new AlertasPedido(2.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA02), (!aceitaVendaBloqueadaClienteBloqueado && !aceitarDigitarClienteBloqueado && !permiteOrcamentoClienteBloq && !BnfPlanoPagamentoAVistaBloq) ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta));
        }

        // Applies to network members whose principal client is blocked, when the branch enables
        // network checks.
        if ((objPedido.getCliente().getCodigo() != objPedido.getCliente().getCodigoPrincipal()) &&
                objPedido.getCliente().isStatusCodPrincipalBloqueado() &&
                Configuracoes.ObterConfiguracaoFilialBoolean(objPedido.getFilial().getCodigo(), "CON_VERIFICARCLIENTESREDE", false)) {
            objPedido.getAlertasPedido().add(new AlertasPedido(2.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA02_1), (!aceitaVendaBloqueada && !aceitarDigitarClienteBloqueado) ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta));
        }

        boolean obterPedidosLiberadosVlMaxPf = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBTER_PEDIDOS_LIBERADOS_VLMAX_PF", false);

        if (objPedido.getCliente().isPessoaFisica()) {
            if (objPedido.getCliente().getConfiguracoes().isValidaMaxVendaPF()) {
                // A maximum of zero means no per-order limit. This compares the total alone, while
                // the check at 184 adds other expenses.
                if ((objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0) &&
                        (objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF())) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF), AlertasPedidoTipos.Erro));
                }

                Representantes representantes = new Representantes();
                double maxPedPF = representantes.obterValorMaximoVendaPf(objPedido, obterPedidosLiberadosVlMaxPf);
                representantes.Dispose();

                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VLMAXVENDAPF_USUARIO", true)) {
                    // With per-user limits on (the default), the check applies only when the
                    // representative has a nonzero percentage. Example: maxPedPF 1000 and total
                    // 1200 give -200, so Erro.
                    if ((objPedido.getRepresentante().getPercMaxVendaPF() != 0.0D) && maxPedPF - objPedido.getValorTotal() < 0) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF_REPRESENTANTE, App.numFormatDecimals.format(maxPedPF)), AlertasPedidoTipos.Erro));
                    }
                } else {
                    if ((maxPedPF - objPedido.getValorTotal()) < 0) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF_REPRESENTANTE, App.numFormatDecimals.format(maxPedPF)), AlertasPedidoTipos.Erro));
                    }
                }
            }
        }

        Boolean podeAbaterCobranca = objPedido.getCobranca().getCodigo().equals("D") || objPedido.getCobranca().getCodigo().equals("DH") || objPedido.getCobranca().isCartao() || objPedido.getCobranca().getCodigo().equals("CAR");
        Boolean podeAbaterLimCred = objPedido.getValorTotal() > objPedido.getCliente().getCredito().getDisponivel();

        if (objPedido.getCobranca() != null && objPedido.getCobranca().getCobSupplierCard()) {
            Clientes clientes = new Clientes();
            // The client held in App takes precedence over the order's client when looking up the
            // partner limit.
            double limiteCredito = clientes.ObterLimiteParceiro(App.getCliente() != null ? App.getCliente().getCodigo() : objPedido.getCliente().getCodigo());
            double totPedVenda = objPedido.getValorTotal();

            // A partner limit of zero or less skips the check. Example: limit 500, total 600 gives
            // the alert.
            if (limiteCredito > 0 && limiteCredito < totPedVenda) {
                objPedido.getAlertasPedido().add(new AlertasPedido(3, "Limite de crédito SupplierCard do cliente excedido.", aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }

        } else if (objPedido.isTipoVendaValidaLimiteCredito(validarBloqueioLimiteCreditoVendaBroker())) {
            if (!objPedido.getTipoVenda().isBonificacao() || objPedido.getConfiguracoes().isUsarBonificLimCredito()) {
                // Alert when the total exceeds available credit and either the collection cannot
                // absorb it, or it can but cash collections are configured to be verified too.
                if (((objPedido.getConfiguracoes().isVerificarLimiteCreditoCobrancaDinheiro() && podeAbaterCobranca && podeAbaterLimCred)) ||
                        (!podeAbaterCobranca && podeAbaterLimCred)) {

                    if (bloqPedACimaLimCred || validaLimiteCreditoConnect) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(3.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03), (aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : objPedido.getConfiguracoes().isBloquearPedidosComValorAcimaFV() ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta)));
                    } else {
                        objPedido.getAlertasPedido().add(new AlertasPedido(3.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03), aceitaVendaBloqueada || objPedido.getConfiguracoes().isBloquearPedidosComValorAcimaFV() ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
                    }
                }
            }
        }

        boolean impedirAbatimentoSemSaldoRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IMPEDIR_ABATIMENTO_SEMSALDORCA", false);
        boolean bloquearSalvarPedidoSemSaldoRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_SALVAR_PEDIDO_SEMSALDORCA", false);

        double abatimento = 0.0;

        // Stored negative so it is subtracted from the balances below. It applies only while
        // abatement without balance is restricted.
        if (impedirAbatimentoSemSaldoRCA && objPedido.getValorAbatimento() > 0) {
            abatimento = objPedido.getValorAbatimento() * -1;
        }

        // Movement type "FF" skips the balance check entirely.
        if (objPedido.getConfiguracoes().isControlarSaldoRCA() && !objPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("FF")) {
            // Balance is stored balance plus limit plus this order's effect plus the negated
            // abatement. It is rounded to 2 places away from zero before the sign test, so -0.004
            // becomes zero and passes, while -0.005 becomes -0.01 and fails.
            double saldoCC = objPedido.getRepresentante().getSaldoCcRca() + objPedido.getRepresentante().getLimiteCcRca() + objPedido.getValorSaldoCC() + abatimento;
            double saldoCCDebito = objPedido.getRepresentante().getSaldoCcRca() + objPedido.getRepresentante().getLimiteCcRca() + objPedido.getValorSaldoCCDebito() + abatimento;
            norvavan.android.Data.Utilities.Math.MidpointRounding rnd = norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
            saldoCC = norvavan.android.Data.Utilities.Math.round(saldoCC, 2, rnd);
            saldoCCDebito = norvavan.android.Data.Utilities.Math.round(saldoCCDebito, 2, rnd);

            // Requires a negative debit balance, and also a negative credit balance when the
            // movement type is "VV". For any other type the debit balance alone decides.
            if ((saldoCC < 0 || !objPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VV")) && saldoCCDebito < 0) {
                // && binds tighter than ||, so Erro means a positive abatement while abatement is
                // restricted, or saving without balance is blocked. Otherwise the same message is
                // only Informacao.
                if (impedirAbatimentoSemSaldoRCA && objPedido.getValorAbatimento() > 0 || bloquearSalvarPedidoSemSaldoRCA) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(3.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03_1), AlertasPedidoTipos.Erro));
                }
                else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(3.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03_1), AlertasPedidoTipos.Informacao));
                }
            }
        }

        if (objPedido.getCliente().getConfiguracoes().isValidaMaxVendaPF() || !objPedido.getCliente().isPessoaFisica()) {
            // && binds before ||: non-bonus orders use the sales maximum and bonus orders the
            // bonus maximum. A maximum of zero disables each.
            if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMaximoPedidoVenda() > 0 && objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVenda() || objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMaximoPedidoVendaBonificacao() > 0 && objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVendaBonificacao()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(4, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA04), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }

            // Example: limit 1000, total 950, expenses 60 gives 1010, which exceeds the limit.
            if (objPedido.getCliente().isPessoaFisica() && objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0 && objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() < (objPedido.getValorTotal() + objPedido.getValorOutrasDespesas())) {
                objPedido.getAlertasPedido().add(new AlertasPedido(4, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA04_1), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }
        }

        // Percentages are fractions and are scaled by 100 only for the message, so 0.15 shows as
        // 15. A maximum of zero disables the check.
        if ((objPedido.getConfiguracoes().getPercMaximoDescontoMedio() != 0.0D) && (objPedido.getConfiguracoes().getPercMaximoDescontoMedio() < objPedido.getPercDC())) {
            if (!objPedido.getTipoVenda().isBonificacao()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(50.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA50), objPedido.getPercDC() * 100, objPedido.getConfiguracoes().getPercMaximoDescontoMedio() * 100), AlertasPedidoTipos.Erro));
            }
        }

        if ((objPedido.getRepresentante().getValorMinimoPedido() > 0) && (objPedido.getValorTotal() < objPedido.getRepresentante().getValorMinimoPedido()) && !objPedido.getTipoVenda().isBonificacao()) {
            // Alerta only when the branch blocks below-minimum orders and blocked sales are
            // accepted. Every other combination is Erro.
            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(8.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA08), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(8.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA08), AlertasPedidoTipos.Erro));
            }
        }

        if (objPedido.getCobranca().getValorMinimoPedido() > 0 && objPedido.getValorTotal() < objPedido.getCobranca().getValorMinimoPedido()) {
            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(9.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA09), objPedido.getCobranca().getCodigo()), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(9.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA09), objPedido.getCobranca().getCodigo()), AlertasPedidoTipos.Erro));
            }
        }

        PlanoPagamento planoPagamento = objPedido.getPlanoPagamento();

        // The payment-plan minimum compares the total after abatement. Example: total 120,
        // abatement 30, minimum 100 gives 90, so the alert.
        if (planoPagamento.getValorMinimoPedido() > 0 &&
                (objPedido.getValorTotal() - objPedido.getValorAbatimento()) < planoPagamento.getValorMinimoPedido() &&
                !objPedido.getTipoVenda().isBonificacao()) {

            boolean possuiFlagValorPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "BLOQUEAR_PEDIDO_ABAIXO_MIN_PLANO_PAGAMENTO", false);

            // BLOQUEAR_PEDIDO_ABAIXO_MIN_PLANO_PAGAMENTO forces Erro regardless of the branch and
            // blocked-sale settings.
            if (!possuiFlagValorPedido && objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10), planoPagamento.getDescricao()), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10), planoPagamento.getDescricao()), AlertasPedidoTipos.Erro));
            }
        }

        // Counts entries in the product list, not quantities.
        if (planoPagamento.getNumeroMinimoItens() > 0 && objPedido.getListProdutoBase().size() < planoPagamento.getNumeroMinimoItens()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_1), planoPagamento.getDescricao(), planoPagamento.getNumeroMinimoItens()), AlertasPedidoTipos.Erro));
        }

        boolean validarPrazoMedioCobrancaDH = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_PRAZOMEDIO_COBRANCA_DH", true);

        // Term plans cannot use collections D, DH or CHV while VALIDAR_PRAZOMEDIO_COBRANCA_DH is
        // on, which is its default.
        if (planoPagamento.isVendaPrazo() &&
                (objPedido.getCobranca().getCodigo().equals("D") ||
                        objPedido.getCobranca().getCodigo().equals("DH") ||
                        objPedido.getCobranca().getCodigo().equals("CHV")) &&
                validarPrazoMedioCobrancaDH) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_2), AlertasPedidoTipos.Erro));
        }

        if (!planoPagamento.isAceitaVendaBoleto() && objPedido.getCobranca().isBoleto() && !objPedido.getCobranca().isCartao()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_3), AlertasPedidoTipos.Erro));
        }

        short prazoMedioPlanoPagamentoCliente = 0;
        PlanoPagamento planoPagamentoCliente = objPedido.getCliente().getPlanoPagamento();

        if (planoPagamentoCliente != null) {
            prazoMedioPlanoPagamentoCliente = planoPagamentoCliente.getPrazoMedio();
        }

        // Needs at least three due-date slots, all empty. A missing client plan counts as term 0,
        // so any plan with a positive term exceeds it. The same term comparison runs again at 13.x
        // with a different exemption, so one order can get both alerts.
        if (objPedido.getConfiguracoes().isBloquearPrazoMedioVenda() &&
                (planoPagamento.getPrazoMedio() > prazoMedioPlanoPagamentoCliente) && !objPedido.getCobranca().isNaovalidaprazomedio()
                && (planoPagamento.getVencimentos()[0] == null && planoPagamento.getVencimentos()[1]
                == null && planoPagamento.getVencimentos()[2] == null)) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_4), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if ((planoPagamento.getMargemMinima() > 0) && (objPedido.getPercLucratividade() < planoPagamento.getMargemMinima())) {

            boolean NaoTemAcessoModuloBonificacao = !App.getUsuario().CheckIfAccessIsGranted(200, 30);

            // Alerta only when blocked sales are accepted and the user lacks the access checked
            // above. Otherwise Erro.
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_5), aceitaVendaBloqueada && NaoTemAcessoModuloBonificacao ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        /**
         * Essa não valida abaixo da margem winthor.
         */
        boolean NaoValidaMargemMinWinthor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAOVALIDA_MARGEMIN_WINTHOR", false);

        // All-fixed-price orders are exempt only when NaoValidarMargemPrecoFixo is set. Mixed
        // orders are always checked.
        if (!objPedido.getTipoVenda().isBonificacao() && (objPedido.getConfiguracoes().getMargemMinLucratividade() > 0) && (objPedido.getPercLucratividade() < objPedido.getConfiguracoes().getMargemMinLucratividade()) && !NaoValidaMargemMinWinthor &&
                ((objPedido.allItensIsPrecoFixo() && !objPedido.getConfiguracoes().isNaoValidarMargemPrecoFixo())
                        || !objPedido.allItensIsPrecoFixo())) {

            boolean NaoTemAcessoModuloBonificacao = !App.getUsuario().CheckIfAccessIsGranted(200, 30);

            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_6), aceitaVendaBloqueada && NaoTemAcessoModuloBonificacao ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        // Exact double equality: fires only when the whole total is bonified, for example total 50
        // and bonified 50.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getValorTotalBonificado() > 0 && (objPedido.getValorTotal() - objPedido.getValorTotalBonificado()) == 0) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_B), AlertasPedidoTipos.Erro));
        }

        // The ERP values default to 0.0, which disables both bonus limits.
        if (!objPedido.getTipoVenda().isBonificacao() && valorMaximoBonificacao > 0 && objPedido.getValorTotalBonificado() > valorMaximoBonificacao) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA02, valorMaximoBonificacao), AlertasPedidoTipos.Erro));
        }

        // The sold part must reach the minimum. Example: total 300, bonified 100, minimum 250
        // leaves 200, so Erro.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getValorTotalBonificado() > 0 && valorMinimoBonificacao > 0 && (objPedido.getValorTotal() - objPedido.getValorTotalBonificado()) < valorMinimoBonificacao) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA03, valorMinimoBonificacao), AlertasPedidoTipos.Erro));
        }
        // Unlike for bonus orders, the configuration minimum for sales applies only when the
        // representative has no minimum of their own (zero). For non-bonus orders this keeps 8.0
        // and 11.0 from both firing.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getRepresentante().getValorMinimoPedido() == 0
                && objPedido.getConfiguracoes().getValorMinimoPedidoVenda() > 0
                && objPedido.getValorTotal() < objPedido.getConfiguracoes().getValorMinimoPedidoVenda()
                || objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMinimoPedidoVendaBonificacao() > 0
                && objPedido.getValorTotal() < objPedido.getConfiguracoes().getValorMinimoPedidoVendaBonificacao()) {

            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(11.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA11), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(11.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA11), AlertasPedidoTipos.Erro));
            }
        }

        // An overdue earliest due date wins. The average-term check below runs only when that date
        // is not in the past.
        if (planoPagamento.getFormaParcelamento() != null && planoPagamento.oVencimentoMaisAntigoEMenorQue(new Date())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_1), AlertasPedidoTipos.Erro));
        }
        else if (objPedido.getConfiguracoes().isBloquearPrazoMedioVenda() &&
                (planoPagamento.getPrazoMedio() > prazoMedioPlanoPagamentoCliente) && (!objPedido.getCliente().getConfiguracoes().isPlanoPagamentoNegociado())
                && (planoPagamento.getVencimentos()[0] == null && planoPagamento.getVencimentos()[1]
                == null && planoPagamento.getVencimentos()[2] == null)) {

            if (!objPedido.getConfiguracoes().isPermitePlanoPagamentoSuperior()) {
                // Sale type code 5 and collections exempt from the average-term check get Alerta
                // instead of Erro.
                if (!objPedido.getCobranca().isNaovalidaprazomedio() && objPedido.getTipoVenda().getCodigo() != 5) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_2), AlertasPedidoTipos.Erro));
                } else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_3), AlertasPedidoTipos.Alerta));
                }
            } else {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_3), AlertasPedidoTipos.Alerta));
            }
        }

        // The size check guards the division. Example: total 300 over 4 installments is 75, below
        // a 100 minimum, so Erro.
        if ("V".equals(planoPagamento.getFormaParcelamento())) {
            if (planoPagamento.getVencimentosVariaveis() == null || planoPagamento.getVencimentosVariaveis().size() == 0) {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_4), AlertasPedidoTipos.Erro));
            } else if ((objPedido.getValorTotal() / planoPagamento.getVencimentosVariaveis().size()) < planoPagamento.getValorMinimoParcela()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_5), AlertasPedidoTipos.Erro));
            }
        }

        // Only client freight "F" or "G" is enforced. The order's freight must then match exactly.
        if (!Primitives.IsNullOrEmpty(objPedido.getCliente().getFreteDespacho()) && (objPedido.getCliente().getFreteDespacho().equals("F") || objPedido.getCliente().getFreteDespacho().equals("G"))) {
            if (!objPedido.getFreteDespacho().equals(objPedido.getCliente().getFreteDespacho()))
                objPedido.getAlertasPedido().add(new AlertasPedido(14.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA14), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }


        if (objPedido.getCobranca().getCodigo().equals("BK") || objPedido.getCobranca().isBoleto()) {
            double valor = objPedido.getValorTotal();

            // "VP" compares one installment instead of the whole total. Example: 500 over 5
            // installments is 100.
            if (objPedido.getConfiguracoes().getTipoValorMinimoVendaBoleto().equals("VP")) {
                valor = objPedido.getValorTotal() / planoPagamento.GetNumeroParcelas();
            }

            if (valor < objPedido.getConfiguracoes().getValorMinimoVendaBoleto()) {
                // When the branch switches boleto to cheque automatically, this is informational
                // only.
                if (objPedido.getFilial().isAlterarCobrancaBoletoParaChequeAutomaticamente()) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_1), AlertasPedidoTipos.Informacao));
                } else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_2), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
                }

            }
        }

        // >= means a total equal to the broker minimum also fails. Boleto uses the Bk threshold
        // and every other collection the Ch one.
        if (objPedido.isBroker() && objPedido.getCobranca().isBoleto() && objPedido.getRegiaoTabelaPrecoBroker() != null && objPedido.getRegiaoTabelaPrecoBroker().getValorMinimoFaturaBk() >= objPedido.getValorTotal()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_6), AlertasPedidoTipos.Erro));
        }
        if (objPedido.isBroker() && !objPedido.getCobranca().isBoleto() && objPedido.getRegiaoTabelaPrecoBroker() != null && objPedido.getRegiaoTabelaPrecoBroker().getValorMinimoFaturaCh() >= objPedido.getValorTotal()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_7), AlertasPedidoTipos.Erro));
        }

        if ((planoPagamento.getMargemMinima() > 0) && (objPedido.getPercLucratividade() < planoPagamento.getMargemMinima())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(16.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA16), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if (objPedido.getCliente().getCredito().getDtvenclimcred() != null) {

            // Joda's LocalDate gives today at midnight, so before() flags only dates strictly
            // earlier than today. A limit expiring today still passes.
            Date hoje = LocalDate.now().toDate();

            // Either public flag set by the caller suppresses the expired-limit alert.
            if ((objPedido.getCliente().getCredito().getDtvenclimcred().before(hoje)) && !validadtvenclimcredinicio && !salvarPedidoLimiteCreditoVencido) {
                objPedido.getAlertasPedido().add(new AlertasPedido(100.0, App.getAppContext().getString(R.string.BLL_LMCRED_VENC), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }
        }

        if (objPedido.getCobranca().isBoleto() && (!planoPagamento.isAceitaVendaBoleto() && !objPedido.getCobranca().isCartao())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(90.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA90), AlertasPedidoTipos.Erro));
        }

        boolean aceitaLimiteWinthorVolume = false;

        // Volume exactly equal to a positive limit leaves this false and also fails the strict
        // check below, so such an order gets neither the volume error nor the weight check. Weight
        // is checked only when there is no volume limit or the volume is strictly under it, so an
        // order over volume reports only the volume error.
        if (objPedido.getConfiguracoes().getVolumeMaximoPedido() > 0 && objPedido.getConfiguracoes().getVolumeMaximoPedido() > objPedido.getVolume() ||
                objPedido.getConfiguracoes().getVolumeMaximoPedido() == 0) {
            aceitaLimiteWinthorVolume = true;
        }

        if (objPedido.getConfiguracoes().getVolumeMaximoPedido() > 0 &&
                objPedido.getConfiguracoes().getVolumeMaximoPedido() < objPedido.getVolume()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(22.0, App.getAppContext().getString(R.string.BLL_PEDVOLUME_LIMITE), AlertasPedidoTipos.Erro));
        }

        if (objPedido.getConfiguracoes().getPesoMaximoPedido() > 0 &&
                objPedido.getConfiguracoes().getPesoMaximoPedido() < objPedido.getPesoBruto() && aceitaLimiteWinthorVolume) {
            objPedido.getAlertasPedido().add(new AlertasPedido(22.1, App.getAppContext().getString(R.string.BLL_PEDPESO_LIMITE), AlertasPedidoTipos.Erro));
        }

        // A null or zero maximum term means no limit.
        if (objPedido.getCobranca().getPrazoMaximoVenda() != null && objPedido.getCobranca().getPrazoMaximoVenda() < planoPagamento.getPrazoMedio() && objPedido.getCobranca().getPrazoMaximoVenda() != 0) {
            objPedido.getAlertas().add(new AlertasPedido(23.0, String.format(App.getAppContext().getString(R.string.BLL_PRAZOMAXVENDA_MAIOR), objPedido.getCobranca().getPrazoMaximoVenda(), planoPagamento.getPrazoMedio()), AlertasPedidoTipos.Erro));
        }

        // The summary goes at index 0 and counts only Erro and Alerta entries. Alerts added after
        // this block (500, 401, 999) are not counted, so an order whose only error comes from them
        // gets no 99 header.
        if (!objPedido.getAlertasPedido().isEmpty()) {
            int errorsCount = 0;
            int warningsCount = 0;

            for (AlertasPedido objAlertasPedido : objPedido.getAlertasPedido()) {
                if (objAlertasPedido.getTipo() == AlertasPedidoTipos.Erro) {
                    errorsCount++;
                }
                else if (objAlertasPedido.getTipo() == AlertasPedidoTipos.Alerta) {
                    warningsCount++;
                }
            }

            if (errorsCount == 0 && warningsCount > 0) {
                objPedido.getAlertasPedido().add(0, new AlertasPedido(98.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA98), AlertasPedidoTipos.Informacao));
            }
            else if (errorsCount > 0) {
                objPedido.getAlertasPedido().add(0, new AlertasPedido(99.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA99), AlertasPedidoTipos.Informacao));
            }
        }

        // Sale type 8 orders must use collection SENT.
        if (objPedido.getTipoVenda().getCodigo() == 8) {
            if (!objPedido.getCobranca().getCodigo().equals("SENT")) {
                objPedido.getAlertasPedido().add(new AlertasPedido(500.0, "Pedidos Tv8-Simples Entrega só pode ser salvo com cobrança SENT", AlertasPedidoTipos.Erro));
            }
        }

        if(objPedido.isForaDeRota()) {
            Representantes representantes = new Representantes();
            // The returned count appears in the message as the number of off-route orders still
            // allowed. The alert is Informacao and never blocks.
            int qtdMaxDePedidosForaDeRota = representantes.obterQuantidadePedidoForaPeriodoAtual();
            representantes.Dispose();
            objPedido.getAlertasPedido().add(new AlertasPedido(401.0, String.format("Pedido fora de rota.\n Ainda podem ser salvos %d pedidos fora de rota.", qtdMaxDePedidosForaDeRota), AlertasPedidoTipos.Informacao));
        }

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MIX_PRODUTOS_VENDA", false)) {
            // Each missing mandatory mix product goes on its own line of a single Erro alert.
            List<String> produtosForaMix = GrupoMixHelper.INSTANCE.obterProdutosObrigatoriosMix(objPedido.getListProdutoBase(), objPedido);

            StringBuilder builder = new StringBuilder();

            if (!produtosForaMix.isEmpty()) {
                builder.append("Mix de produtos obrigatórios no pedido: \n\n");
                for (String key : produtosForaMix){
                    builder.append(key).append("\n");
                }

                objPedido.getAlertasPedido().add(new AlertasPedido(999.0, builder.toString(), AlertasPedidoTipos.Erro));
            }
        }


    }

}
