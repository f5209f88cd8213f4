/*
 * Business rules for payment methods. Broker orders get their own list. Other orders prefer
 * client-specific special methods and fall back to the general list. The parameterless listing
 * applies a per-user default to cap the allowed maximum sale term.
 */
package selratia.android.BLL;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Pedido;

public class Cobrancas  {

	public selratia.android.DAL.Cobrancas oCobrancasDAL = new selratia.android.DAL.Cobrancas();
	
	public Cobrancas(){
		
	}

	public Cobranca CarregarCobranca(String codCobranca, String codCliente) {
		return oCobrancasDAL.CarregarCobranca(codCobranca, codCliente);
	}
	
	public void Dispose() {
		if(oCobrancasDAL != null)
			oCobrancasDAL.Dispose();
	}

	/**
	 * isPedidoBroker short-circuits every other filter. The company code is used only for the
	 * special-methods query.
	 */
	public List<Cobranca> ListarCobrancas(Pedido oPedido, int codEmpresa, String codCliente, int codRegiao, int codFilial, double totalPedido, boolean isPedidoBroker, Cobranca oCobrancaAtual){
		if(isPedidoBroker){
			return oCobrancasDAL.listarCobrancasBroker(codFilial, codCliente);
		}
		List<Cobranca> cobrancasEspeciais = oCobrancasDAL.ListarCobrancasEspeciais(codEmpresa, codCliente, codRegiao, codFilial);
		// Special methods fully replace the general list whenever at least one exists.
		if (cobrancasEspeciais.isEmpty()) {
			return oCobrancasDAL.ListarCobrancas(oPedido, codCliente, codRegiao, codFilial, totalPedido, oCobrancaAtual);
		}
		return cobrancasEspeciais;
	}



	/**
	 * Without a configured default, every method from the DAL is returned unfiltered.
	 */
	public List<Cobranca> ListarCobrancas() {
		List<Cobranca> cobrancas = oCobrancasDAL.ListarCobrancas();
		List<Cobranca> cobrancasFiltradas = new ArrayList<>();
		// "XX" is the default returned when no parameter exists for the current user's id, and it
		// marks "no restriction".
		String prazos = Configuracoes.obterParametro("TIPO_COBRANCA_PADRAO_CADASTRO_CLIENTE", String.valueOf(App.getUsuario().getId()), "XX", true);
		if(!"XX".equals(prazos)) {
			int maxXPrazoPermitido = 0;
			// The first method whose code equals the parameter sets the cap. If none matches, the
			// cap stays 0 and only methods with term 0 or less survive.
			for (Cobranca cobranca : cobrancas) {
				if(cobranca.getCodigo().equals(prazos)) {
					maxXPrazoPermitido = cobranca.getPrazoMaximoVenda();
					break;
				}
			}
			for (Cobranca cobranca : cobrancas) {
				// E.g. default code with maximum term 30: methods with terms 0, 15 and 30 are
				// kept, 45 is dropped, and BNF and BNFT are always excluded.
				if (cobranca.getPrazoMaximoVenda() <= maxXPrazoPermitido && !"BNF".equals(cobranca.getCodigo()) && !"BNFT".equals(cobranca.getCodigo())) {
					cobrancasFiltradas.add(cobranca);
				}
			}
			return cobrancasFiltradas;
		}
		return cobrancas;
	}

}
