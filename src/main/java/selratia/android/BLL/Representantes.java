/*
 * Loads representative data through the data layer and adjusts it with configuration values.
 * ObterRepresentante adds offline current-account movements to the balance.
 * obterValorMaximoVendaPf works out the remaining allowance for individual-customer sales. It uses
 * branch settings, the sales summaries for the current and previous month, and order totals.
 * obterQuantidadePedidoForaPeriodoAtual returns how many out-of-period orders are still allowed.
 * Each helper business object these methods create is disposed right after its single query.
 */
package selratia.android.BLL;

import selratia.android.App;
import selratia.android.Entity.GraficoVenda.PeriodoGrafico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Representante;
import selratia.android.Entity.ResumoVendas;

public class Representantes {

	public selratia.android.DAL.Representantes oRepresentantesDAL;

	public Representantes() {
		oRepresentantesDAL = new selratia.android.DAL.Representantes();
	}

	public void Dispose() {
		if (oRepresentantesDAL != null) {
			oRepresentantesDAL.Dispose();
		}
	}

	public Representante ObterRepresentante(int codigo) {
		Representante oRepresentante = oRepresentantesDAL.obterRepresentante(codigo);

		// The flag counts as on only for exactly "S"; any other value, including the default "N",
		// skips the offline adjustment.
		boolean descontaSaldoCCRCAOffline = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
				"DESCONTA_SALDOCCRCA_OFFLINE", "N").equals("S");
		if (oRepresentante != null) {
			if (oRepresentante.isUsaDebitoCreditoRCA() && descontaSaldoCCRCAOffline) {
				String tipoMovimento = "VV";
				// The movement type defaults to "VV" when the ERP setting is absent.
				tipoMovimento = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_TIPOMOVCCRCA", tipoMovimento);
				double totalOffline = ObterSaldoCCOffline(codigo, tipoMovimento);
				// The balance is rebuilt from the original value each time, so repeated calls do
				// not add the offline amount twice. Example: original 100 and offline -30 give 70;
				// with a limit of 50 the available balance becomes 120.
				oRepresentante.setSaldoCcRca(oRepresentante.getSaldoCcRcaOriginal() + totalOffline);
				oRepresentante.setSaldoDisponivelCcRca(oRepresentante.getSaldoCcRca() + oRepresentante.getLimiteCcRca());
			}
			// Runs for every representative found, whether or not the offline adjustment applied.
			// It needs a logged-in user from App.getUsuario().
			oRepresentante.setPercMaxVendaPF(Configuracoes.obterParametro("PERC_MAX_VENDA_PF", String.valueOf(App.getUsuario().getId()), Double.valueOf(0.0), true));
		}

		return oRepresentante;
	}

	public String obterChaveInstalacao() {
		return oRepresentantesDAL.getChaveInstalacao();
	}

	public double ObterSaldoContaCorrente(int codigo) {
		return oRepresentantesDAL.ObterSaldoContaCorrente(codigo);
	}

	public double ObterSaldoDisponivelContaCorrente(int codigo) {
		return oRepresentantesDAL.ObterSaldoDisponivelContaCorrente(codigo);
	}

	public int qtdeLimitePedidosPendentesParaEnvio(int codigo) {
		return oRepresentantesDAL.qtdeLimitePedidosPendentesParaEnvio(codigo);
	}

	public int qtdePedidosPendentesDeEnvio(int codigo, boolean considerarPedidosPendentesEnvioErp) {
		// A Pedidos object is created and disposed within the call. The codigo argument does not
		// affect the count.
		Pedidos oPedidosBLL = new Pedidos();
		int qtde = oPedidosBLL.ObterQuantidadePedidosPendentes(considerarPedidosPendentesEnvioErp);
		oPedidosBLL.Dispose();
		return qtde;
	}

	public double ObterSaldoCCOffline(int codigo, String tipoMovimento) {
		return oRepresentantesDAL.ObterSaldoCCOffline(codigo, tipoMovimento);
	}

	public double obterValorMaximoVendaPf(Pedido pedido, boolean buscarVlMaxPorCliente) {
		// First sets the branch VLMAXVENDAPF value, or 0.0 when it is missing, as the monthly
		// ceiling.
		pedido.getConfiguracoes().setValorMaximoVendaMesPf(
				Configuracoes.ObterConfiguracaoFilialDouble(
						pedido.getFilial().getCodigo(), "VLMAXVENDAPF", 0.0));

		// The integer setting is truncated with intValue and replaces the ceiling above only when
		// it is positive.
		double vlMaxVendaMesPfConfigFilial = Configuracoes.ObterConfiguracaoFilialInteger(
				pedido.getFilial().getCodigo(), "CON_VLMAXVENDAPF", 0).intValue();

		// Setar o vl max venda pf nas configurações da filial
		if (vlMaxVendaMesPfConfigFilial > 0) {
			pedido.getConfiguracoes().setValorMaximoVendaMesPf(vlMaxVendaMesPfConfigFilial);
		}

		GraficosVendas mGraficosVendasMesAtual = new GraficosVendas(
				PeriodoGrafico.MesAtual);
		ResumoVendas resumoVendas = mGraficosVendasMesAtual.ObterDadosResumo();
		mGraficosVendasMesAtual.Dispose();

		GraficosVendas mGraficosVendasMesAnterior = new GraficosVendas(
				PeriodoGrafico.MesAnterior1);
		ResumoVendas resumoVendasAnterior = mGraficosVendasMesAnterior.ObterDadosResumo();
		mGraficosVendasMesAnterior.Dispose();

		Pedidos mPedidos = new Pedidos();
		double totalEmPedidos = mPedidos.listarTotalPedidosMensalPF(
				pedido.getCliente().getCodigo(),
				buscarVlMaxPorCliente
		);
		mPedidos.Dispose();

		double vlMaxVenda;
		if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VLMAXVENDAPF_USUARIO", Boolean.TRUE)) {
			// A percentage of zero or less returns 0 at once and skips the subtraction at the end.
			if (pedido.getRepresentante().getPercMaxVendaPF() <= 0) {
				return 0;
			} else {
				double vlVendaMes = 0;

				// Uses the larger of the two months' invoiced sales. If both are zero it uses the
				// configured ceiling. Example: current 5000 and previous 8000 give a base of 8000;
				// at 10% the limit is 800.
				if (resumoVendas.getVlVendaFaturada() == 0 && resumoVendasAnterior.getVlVendaFaturada() == 0) {
					vlVendaMes = pedido.getConfiguracoes().getValorMaximoVendaMesPf();
					vlMaxVenda = (vlVendaMes * pedido.getRepresentante().getPercMaxVendaPF()) / 100;
				} else if (resumoVendas.getVlVendaFaturada() <= resumoVendasAnterior.getVlVendaFaturada()) {
					vlVendaMes = resumoVendasAnterior.getVlVendaFaturada();
					vlMaxVenda = (vlVendaMes * pedido.getRepresentante().getPercMaxVendaPF()) / 100;
				} else {
					vlVendaMes = resumoVendas.getVlVendaFaturada();
					vlMaxVenda = (vlVendaMes * pedido.getRepresentante().getPercMaxVendaPF()) / 100;
				}
			}

		} else {
			// With the per-user setting off, the configured ceiling is the limit with no
			// percentage applied.
			vlMaxVenda = pedido.getConfiguracoes().getValorMaximoVendaMesPf();
		}

		// With "S", orders already placed for the customer are subtracted; otherwise this month's
		// individual-customer sales are. The result can be negative.
		if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VLMAXVENDAPF_POR_CLIENTE", "N").equals("S")) {
			return vlMaxVenda - totalEmPedidos;
		} else {
			return vlMaxVenda - resumoVendas.getVlVendaPf();
		}
	}

	public int obterQuantidadePedidoForaPeriodoAtual(){
		// Access right 202/9 changes how the data layer counts out-of-period orders.
		Boolean b = App.getUsuario().CheckIfAccessIsGranted(202, 9);
		int pedidosForaPeriodoAtual = oRepresentantesDAL.obterQuantidadePedidoForaPeriodoAtual(b);
		int qtdMaxPedForaRota = Configuracoes.obterParametro("QTD_MAX_PED_FORA_ROTA", String.valueOf(App.getUsuario().getId()), Integer.valueOf(0), true).intValue();
		// Remaining quota is the maximum minus the orders counted. With the default maximum 0 the
		// result is never positive; for example, a maximum of 3 with 5 orders gives -2.
		return qtdMaxPedForaRota - pedidosForaPeriodoAtual;
	}
}
