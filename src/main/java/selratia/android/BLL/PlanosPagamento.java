package selratia.android.BLL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * Business rules for payment plans over a DAL instance this object owns. Call Dispose when done to
 * release it.
 */
public class PlanosPagamento
{
	public selratia.android.DAL.PlanosPagamento oPlanosPagamentoDAL;

	public PlanosPagamento()
	{
		oPlanosPagamentoDAL = new selratia.android.DAL.PlanosPagamento();
	}

	public void Dispose()
	{
		if (oPlanosPagamentoDAL != null)
			oPlanosPagamentoDAL.Dispose();
	}

	/**
	 * Filters the plans by the PLANO_DE_PAGAMENTO_PADRAO_CADASTRO_CLIENTE parameter. If the
	 * default plan has a prazo médio of 30, plans with 0, 15 or 30 days are kept and a 45-day plan
	 * is dropped.
	 */
	public List<PlanoPagamento> ListarPlanosPagamento()
	{
		List<PlanoPagamento> planosPagamentoList = oPlanosPagamentoDAL.ListarPlanosPagamento();
		List<PlanoPagamento> planosPermitidos = new ArrayList<>();
		String strUserId = String.valueOf(App.getUsuario().getId());
		// Obtém o parâmetro PLANO_DE_PAGAMENTO_PADRAO_CADASTRO_CLIENTE
		int planoPagamentoPadrao = Configuracoes.obterParametro(
				"PLANO_DE_PAGAMENTO_PADRAO_CADASTRO_CLIENTE",
				strUserId,
				0,
				true
		);
		
		// If the default code is not in the list, this stays 0, so only plans with a prazo médio
		// of 0 or less survive.
		short prazoMedio = 0;
		
		if (planoPagamentoPadrao != 0) {
			
			for (final PlanoPagamento p : planosPagamentoList)
			{
				if (p.getCodigo() == planoPagamentoPadrao) {
					prazoMedio = p.getPrazoMedio();
					break;
				}
			}
		} else {
			// A parameter of 0 means no default is set. The full list is returned unfiltered,
			// including "B" plans.
			return planosPagamentoList;
		}
		
		// Mantém os planos com prazo médio até o do plano padrão, exceto os do tipo "B"
		for (final PlanoPagamento p : planosPagamentoList)
		{
			if (p.getPrazoMedio() <= prazoMedio && !"B".equals(p.getTipoPrazo())) {
				planosPermitidos.add(p);
			}
		}
		return planosPermitidos;
	}

	public List<PlanoPagamento> ListarPlanosPagamentoProd()
	{
		return oPlanosPagamentoDAL.ListarPlanosPagamentoProd();
	}

	//region ListarPlanosPagamento

	/**
	 * Lista todos os planos de pagamento ativos de acordo com os parâmetros passados
	 *
	 * @param controlaVisitaRotaEspecial
	 * @param codfilial
	 * @param permiteAlterarPlPagVenda
	 * @param tipoDescontoPedido
	 * @param prazomediopedido
	 * @param codcob
	 * @param validarPrazoMedio
	 * @param idProfissional
	 * @param isTelaPedidoNegociacaoFinanceira
	 * @param isPedidoSuppliecard
	 * @return Lista de planos de pagamento
	 */
	public List<PlanoPagamento> ListarPlanosPagamento(
			int controlaVisitaRotaEspecial,
			String codfilial,
			boolean permiteAlterarPlPagVenda,
			int tipoDescontoPedido,
			Short prazomediopedido,
			String codcob,
			boolean validarPrazoMedio,
			int idProfissional, boolean isTelaPedidoNegociacaoFinanceira, boolean isPedidoSuppliecard, boolean isCobrancaObrigatoria, Cliente oClienteAtivo)
	{
		// Suppliecard orders skip every filter below and return the DAL list as is.
		List<PlanoPagamento> listPlanosPagamento = new ArrayList<>();

		if (isPedidoSuppliecard)
		{
			listPlanosPagamento = ListarPlanosSuppliecard();
		}
		else
		{
			// Obtem a Lista PlanosPagamentos Cobrancas
			List<Integer> listPlanosPagamentoCobranca = null;

			List<PlanoPagamento> planosPagamentoEspeciais = oPlanosPagamentoDAL.ListarPlanosPagamentoEspeciais(controlaVisitaRotaEspecial, null);
			List<PlanoPagamento> planosPagamentoDisponiveis;
			Boolean bPlanoPagamentoCliente;

			// Restringe aos planos do usuário quando há planos especiais (exceto broker "PAD" com tipo de desconto 4)
			// ou quando não é permitido alterar o plano de pagamento na venda
			if ((!planosPagamentoEspeciais.isEmpty() && (tipoDescontoPedido != 4 || !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
					"MXS_TIPOBROKER",
					"N").equals("PAD"))) ||
					!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_PERMITEALTPLPAGVENDA", "S").equals("S"))
			{
				// Reached with no special plans only when CON_PERMITEALTPLPAGVENDA is not "S".
				// oClienteAtivo and its plan must then be non-null.
				if (planosPagamentoEspeciais.isEmpty())
				{
					// Sem planos especiais, restringe ao plano de pagamento do cliente
					planosPagamentoDisponiveis = restringePlanosPagamentoDoUsuario(oPlanosPagamentoDAL.ListarPlanosPagamento(codfilial, permiteAlterarPlPagVenda, null), App.getUsuario().getId(), oClienteAtivo.getPlanoPagamento().getCodigo());
					// Setting this true makes the prazo médio checks in the final condition pass
					// for every plan.
					bPlanoPagamentoCliente = true;
				}
				else
				{
					planosPagamentoDisponiveis = restringePlanosPagamentoDoUsuario(planosPagamentoEspeciais, App.getUsuario().getId());
					bPlanoPagamentoCliente = true;
				}
			} else {
				planosPagamentoDisponiveis = oPlanosPagamentoDAL.ListarPlanosPagamento(codfilial, permiteAlterarPlPagVenda, null);
				bPlanoPagamentoCliente = false;
			}

			// Verifica se deve buscar os planos de prazo do tipo "B"
			Boolean bBuscarListaPlanosPagamentosSimuladorVisita = tipoDescontoPedido == 5 || tipoDescontoPedido == 11;
			OrigemConfiguracoes origemPre = OrigemConfiguracoes.SelraTia;
			boolean validarRestricoesPlPagCobBNF = Configuracoes.ObterConfiguracaoBoolean(origemPre,
					"VALIDAR_RESTRICOES_PLPAGCOB_BNF",
					true);
			// A null codcob gives a null list, and a null or empty list accepts every plan.
			if (validarRestricoesPlPagCobBNF || !bBuscarListaPlanosPagamentosSimuladorVisita || isCobrancaObrigatoria)
				listPlanosPagamentoCobranca = ObterPlanosPagamentoCobranca(codcob);

			// Validar filial quando necessário
			String configValidarCodFilial = Configuracoes.ObterConfiguracaoString(origemPre,
					"VALIDAR_CODFILIAL_PLPAG_ESPECIAL",
					"N");
			boolean validarCodFilial = configValidarCodFilial.equals("S");

			Boolean filialInvalida;

			// False when the order has no prazo médio or the ERP allows plans with a longer term.
			// Either way the prazo check is skipped.
			Boolean validarPrazo = prazomediopedido != null &&
					!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_PERMITEPLPAGTOSUPERIOR", false);

			// Filtra os planos de pagamento
			for (PlanoPagamento pp : planosPagamentoDisponiveis)
			{
				//region Verificar se algum vencimento está definido
				boolean verificacaoVencimentos =
						pp.getVencimentos()[0] != null ||
								pp.getVencimentos()[1] != null ||
								pp.getVencimentos()[2] != null
						;
				//endregion

				//region Verificações do plano de pagamento
				boolean aceitaPrazoMedio = isTelaPedidoNegociacaoFinanceira ||
						(prazomediopedido != null && prazomediopedido >= pp.getPrazoMedio());

				// Plans of tipo "B" are offered only for discount types 5 and 11, and are excluded
				// otherwise. getTipoPrazo must not be null.
				boolean aceitaTipoPrazo =
						(bBuscarListaPlanosPagamentosSimuladorVisita && pp.getTipoPrazo().equals("B")) ||
								(!bBuscarListaPlanosPagamentosSimuladorVisita && !pp.getTipoPrazo().equals("B"));

				//Só verifica a lista das cobranças se tiver itens
				boolean aceitaCobranca = listPlanosPagamentoCobranca == null ||
						listPlanosPagamentoCobranca.isEmpty() ||
						listPlanosPagamentoCobranca.contains(pp.getCodigo());
				
				// Plans restricted by "RA" pass only when the DAL confirms the link for
				// idProfissional.
				boolean aceitaPlanoPagamentoRca = true;
				if (pp.getTipoRestricao() != null && pp.getTipoRestricao().equals("RA")) {
					aceitaPlanoPagamentoRca = oPlanosPagamentoDAL.possuiRestricaoPlanoPagamento(pp.getCodigo(), "RA", idProfissional);
				}
				
				// Plans restricted by "CL" are checked against the value of
				// controlaVisitaRotaEspecial.
				boolean aceitaPlanoPagamentoCliente = true;
				if (pp.getTipoRestricao() != null && pp.getTipoRestricao().equals("CL")) {
					aceitaPlanoPagamentoCliente = oPlanosPagamentoDAL.possuiRestricaoPlanoPagamento(pp.getCodigo(), "CL", controlaVisitaRotaEspecial);
				}
				
				// Validar o codigo da filial
				filialInvalida = validarCodFilial && pp.getCodfilial() != null && !pp.getCodfilial().equals(codfilial) && !pp.getCodfilial().equals("99");
				//endregion

				if (
						(bPlanoPagamentoCliente ||
								!validarPrazo ||
								!validarPrazoMedio ||
								aceitaPrazoMedio ||
								verificacaoVencimentos) &&
								aceitaTipoPrazo &&
								aceitaCobranca &&
								aceitaPlanoPagamentoRca &&
								aceitaPlanoPagamentoCliente &&
								!filialInvalida)
				{
					// A plan is rejected on prazo only if all five prazo flags fail. Having any
					// fixed due date among the first three is enough to pass.
					listPlanosPagamento.add(pp);
				}
			}
		}
		return listPlanosPagamento;
	}
	//endregion

	//region ListarPlanosSuppliecard

	/**
	 * Lista todos os planos de pagamento Suppliecard ativos
	 *
	 * @return Lista de planos de pagamento
	 */
	public List<PlanoPagamento> ListarPlanosSuppliecard()
	{
		return oPlanosPagamentoDAL.ListarPlanosSuppliecard();
	}
	//endregion

	//region restringePlanosPagamentoDoUsuario

	/**
	 * Restringe Planos Pagamento do Usuario restringindo pelo código do plano de pagamento.
	 *
	 * @param listPlanosPagamento
	 * @param pUserID             ID do usuário
	 * @return Lista de planos de pagamento
	 */
	public final List<PlanoPagamento> restringePlanosPagamentoDoUsuario(
			List<PlanoPagamento> listPlanosPagamento,
			long pUserID,
			int codigoPlanoPagamento
	)
	{
		// Returns at most the client's plan, and only if it is also in the user's allowed list. An
		// empty allowed list yields an empty result, not the full list.
		List<Integer> planosPagamentoUsuario = obterListaPlanosPagamentoPermitidos(pUserID);
		List<PlanoPagamento> planosPagamentoFiltrados = new ArrayList<>();

		if (!planosPagamentoUsuario.isEmpty())
		{
			for (PlanoPagamento pp : listPlanosPagamento)
			{
				if (planosPagamentoUsuario.contains(pp.getCodigo()) && pp.getCodigo() == codigoPlanoPagamento)
				{
					planosPagamentoFiltrados.add(pp);
				}
			}
		}

		return planosPagamentoFiltrados;
	}

	/**
	 * Restringe Planos Pagamento do Usuario
	 *
	 * @param listPlanosPagamento
	 * @param pUserID             ID do usuário
	 * @return Lista de planos de pagamento
	 */
	public final List<PlanoPagamento> restringePlanosPagamentoDoUsuario(
			List<PlanoPagamento> listPlanosPagamento,
			long pUserID
	)
	{
		// An empty allowed list yields an empty result, so a user with no plan links sees nothing.
		List<Integer> planosPagamentoUsuario = obterListaPlanosPagamentoPermitidos(pUserID);
		List<PlanoPagamento> planosPagamentoFiltrados = new ArrayList<>();

		if (!planosPagamentoUsuario.isEmpty())
		{
			for (PlanoPagamento pp : listPlanosPagamento)
			{
				if (planosPagamentoUsuario.contains(pp.getCodigo()))
				{
					planosPagamentoFiltrados.add(pp);
				}
			}
		}

		return planosPagamentoFiltrados;
	}
	//endregion

	//region obterListaPlanosPagamentoPermitidos

	/**
	 * Obtém a lista de planos de pagamento permitidos para um usuário
	 *
	 * @param pUserID ID do usuário
	 */
	public final List<Integer> obterListaPlanosPagamentoPermitidos(long pUserID)
	{
		return oPlanosPagamentoDAL.obterListaPlanosPagamentoPermitidos(pUserID);
	}
	//endregion

	//region ObterPlanosPagamentoCobranca

	/**
	 * Obtem a lista de Planos de Pagamento por Cobrança
	 * @param codcob Código da cobrança
	 * @return Lista de planos de pagamento permitidos para este tipo de cobrança
	 */
	public final List<Integer> ObterPlanosPagamentoCobranca(String codcob)
	{
		List<Integer> listResult = null;
		// Null here tells ListarPlanosPagamento to apply no cobrança restriction.
		if (codcob != null)
		{
			listResult = oPlanosPagamentoDAL.ListarPlanosPagamentoCobranca(codcob);
		}
		return listResult;
	}
	//endregion

	//region ObterPlanoPagamento

	public PlanoPagamento ObterPlanoPagamento(String codfilial, boolean controlaVisitaRotaEspecial, int idplpag)
	{
		PlanoPagamento planoPagamento = null;
		List<PlanoPagamento> lstPlanoPagamento = oPlanosPagamentoDAL.ListarPlanosPagamento(codfilial, controlaVisitaRotaEspecial, idplpag);
		// Returns the first match, or null when the DAL finds nothing.
		if (lstPlanoPagamento.size() > 0)
			planoPagamento = lstPlanoPagamento.get(0);

		return planoPagamento;
	}
	//endregion

    /**
     * @param pPlanoPagamento plano de pagamento usado na validação
     * @param pVencimentosVariaveis listas de vencimentos definidos para o plano de pagamento,
     *                              com prazo médio deve ser no máximo igual ao prazo médio do plano de pagamento,
     *                              a diferença de dias entre vencimentos deve ser compreendido no intervalo do plano de pagamento,
     *                              a primeira parcela deve ter vencimento no intervalo de dias do plano de pagamento,
     *                              o número de parcelas não pode exceder o definido para o plano de pagamento
     *
	 */
    public void ValidarPlanoPagamentoVariavel(PlanoPagamento pPlanoPagamento,
                                     List<PlanoPagamento.PlanoPagamentoVencimentosVariaveis> pVencimentosVariaveis) throws BLLGeneralException {

		// Only plans with forma de parcelamento "V" are validated. Others return without being
		// changed.
		if (!pPlanoPagamento.getFormaParcelamento().equals("V"))
			return;
		if (pVencimentosVariaveis == null || pVencimentosVariaveis.size() == 0)
			throw new BLLGeneralException("A relação de vencimentos não foi definida.");
		//VALIDA PRIMEIRO VENCIMENTO
		DateTime dtz = new DateTime(DateTime.now().getYear(), DateTime.now().getMonthOfYear(), DateTime.now().getDayOfMonth(), 0, 0);
		// Local midnight today is the base for every day count below.
		Date dznh = dtz.toDate();
		DateTime dta = new DateTime(dznh);
		// A null minimum or maximum counts as 0 days. With both null, the first due date must fall
		// on today.
		Date dtMinimaPrimeiroVencimento = dta.plusDays(pPlanoPagamento.getDiasMinParcela() == null ? 0 : pPlanoPagamento.getDiasMinParcela()).toDate();
		Date dtMaximaPrimeiroVencimento = new DateTime(dznh).plusDays(pPlanoPagamento.getDiasMaxParcela() == null ? 0 : pPlanoPagamento.getDiasMaxParcela()).toDate();
		// Both bounds are inclusive. With minimum 7 and maximum 30, any first due date from
		// today+7 to today+30 at midnight is accepted.
		if (pVencimentosVariaveis.get(0).getDataVencimento().getTime() < dtMinimaPrimeiroVencimento.getTime() ||
				pVencimentosVariaveis.get(0).getDataVencimento().getTime() > dtMaximaPrimeiroVencimento.getTime())
			throw new BLLGeneralException(String.format("A data de vencimento da primeira parcela deve ser definida entre %s e %s.",
					App.dtFormatShortNone.format(dtMinimaPrimeiroVencimento),
					App.dtFormatShortNone.format(dtMaximaPrimeiroVencimento)));
		//VALIDA INTERVALOS ENTRE VENCIMENTOS (em dias inteiros)
		for (int i = 1; i < pVencimentosVariaveis.size(); i++) {
			// Long division by 86,400,000 truncates before the widening to double, so a 36-hour
			// gap counts as 1 day.
			double intervalo = (pVencimentosVariaveis.get(i).getDataVencimento().getTime() - pVencimentosVariaveis.get(i - 1).getDataVencimento().getTime()) / (1000 * 60 * 60 * 24);
			if (intervalo < (pPlanoPagamento.getDiasMinParcela() == null ? 0 : pPlanoPagamento.getDiasMinParcela()) || intervalo > (pPlanoPagamento.getDiasMaxParcela() == null ? 0 : pPlanoPagamento.getDiasMaxParcela()))
				throw new BLLGeneralException(String.format("O intervalo da parcela %d para a parcela anterior esta definido para %.0f dias, sendo que o intervalo deve ser compreendido entre %d e %d dias.", i, intervalo, pPlanoPagamento.getDiasMinParcela(), pPlanoPagamento.getDiasMaxParcela()));
		}
		//VALIDA PRAZO MÉDIO
		double tempTotal = 0;
		for (PlanoPagamento.PlanoPagamentoVencimentosVariaveis variavel : pVencimentosVariaveis) {
			// Each term is whole days from today's midnight, truncated. Due dates at 30, 60 and 90
			// days average to 60.
			tempTotal += (variavel.getDataVencimento().getTime() - DateTime.now().withTimeAtStartOfDay().toDate().getTime()) / (1000 * 60 * 60 * 24);
		}
		double prazoMedio = tempTotal / pVencimentosVariaveis.size();
		if (prazoMedio > pPlanoPagamento.getPrazoMedio())
			throw new BLLGeneralException(String.format("O prazo médio das parcelas (%.0f dias) excede o prazo médio definido para o plano de pagamento (%d dias)", prazoMedio, pPlanoPagamento.getPrazoMedio()));
		//VALIDA NUMERO DE PARCELAS
		if (pVencimentosVariaveis.size() > (pPlanoPagamento.getNumeroParcelas() == null ? 0 : pPlanoPagamento.getNumeroParcelas()))
			throw new BLLGeneralException(String.format("O número de parcelas informadas %d excede o máximo de parcelas permitidas %d.", pVencimentosVariaveis.size(), pPlanoPagamento.getNumeroParcelas() == null ? 0 : pPlanoPagamento.getNumeroParcelas()));
		//SETA OS VALORES DAS PARCELAS AO PLANO DE PAGAMENTO
		pPlanoPagamento.setVencimentosVariaveis(pVencimentosVariaveis);
		// The cast truncates, so an average of 45.67 is stored as 45.
		pPlanoPagamento.setPrazoMedioVariavel((short) prazoMedio);
		// The DAL value is a percentage, stored as a fraction: 2.5 becomes 0.025.
		pPlanoPagamento.setPercDescontoPlanoVariavel(oPlanosPagamentoDAL.ObterPercJurosPlanoPagtoVariavel(pPlanoPagamento.getCodigo(), pPlanoPagamento.getPrazoMedioVariavel()) / 100d);
	}
}
