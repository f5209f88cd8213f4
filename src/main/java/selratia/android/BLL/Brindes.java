/*
 * Decides whether an order qualifies for any gift campaign by asking the data layer a series of
 * yes/no questions, and passes the chosen gift prizes to that same data layer to be stored. The
 * existeCampanhaBrinde3306 check runs first and on its own terms. The remaining campaign kinds are
 * queried only when the VALIDAR_BRINDES_349 setting is on. They run in a fixed order that stops at
 * the first match.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;

public class Brindes {

	public Brindes(){
		
	}
	
	/**
	 * Data-access object created with each instance and shared by the check and save methods; it
	 * is public, so callers may replace it.
	 */
	public selratia.android.DAL.Brindes oBrindeDal = new selratia.android.DAL.Brindes();

	/**
	 * Returns true as soon as one data-layer check reports a matching campaign, so later, possibly
	 * costlier queries are skipped. Every check after the setting test dereferences cliente, its
	 * ramoAtividade, filial, representante and its supervisor, so these must all be non-null on
	 * the order.
	 */
	public boolean existeBrinde(Pedido oPedido)
	{
		// Never reassigned, so both non-match exits return false.
		boolean existeBonificacao = false;
		
		//Esta campanha é sempre verificada, independente de configuração
		if(oBrindeDal.existeCampanhaBrinde3306(oPedido))
			return true;
		
		
		//As demais campanhas só são verificadas quando VALIDAR_BRINDES_349 está habilitado
		if(!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_BRINDES_349", false)) {
			return existeBonificacao;
		}
		
		// Most checks receive the same six filters: order number, client's activity branch,
		// client, region, branch office and the representative's supervisor.
		if(oBrindeDal.existeCampanhaPedidoQT(oPedido.getNumPedido(), 
											 oPedido.getCliente().getRamoAtividade().getCodigo(), 
						 					 oPedido.getCliente().getCodigo(),
						 					 oPedido.getNumRegiao(), 
						 					 oPedido.getFilial().getCodigo(), 
						 					 oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoVL(oPedido.getNumPedido(), 
											 oPedido.getCliente().getRamoAtividade().getCodigo(), 
						 					 oPedido.getCliente().getCodigo(),
						 					 oPedido.getNumRegiao(), 
						 					 oPedido.getFilial().getCodigo(), 
						 					 oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoVLProdPrinc(oPedido.getNumPedido(), 
				 									  oPedido.getCliente().getRamoAtividade().getCodigo(), 
				 									  oPedido.getCliente().getCodigo(),
				 									  oPedido.getNumRegiao(), 
				 									  oPedido.getFilial().getCodigo(), 
				 									  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoProdPrincIndividual(oPedido.getNumPedido(), 
				 									  		  oPedido.getCliente().getRamoAtividade().getCodigo(), 
				 									  		  oPedido.getCliente().getCodigo(),
				 									  		  oPedido.getNumRegiao(), 
				 									 		  oPedido.getFilial().getCodigo(), 
				 									  		  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if (oBrindeDal.existeCampanhaPedidoProdPrincGeral(oPedido.getNumPedido(), 
														  oPedido.getCliente().getRamoAtividade().getCodigo(), 
														  oPedido.getCliente().getCodigo(),
														  oPedido.getNumRegiao(), 
														  oPedido.getFilial().getCodigo(), 
														  oPedido.getRepresentante().getSupervisor().getCodigo())) 
			return true;
		
		
		// Unlike most checks, this one and the two starting at
		// existeCampanhaPedidoValorTotItemObrigatorio omit the activity-branch code, so they take
		// five filters.
		if(oBrindeDal.existeCampanhaPedidoFornecedorValor(oPedido.getNumPedido(), 
				 										  oPedido.getCliente().getCodigo(),
				 										  oPedido.getNumRegiao(), 
				 										  oPedido.getFilial().getCodigo(), 
				 										  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoFornecedorValorGrupo(oPedido.getNumPedido(), 
		 													   oPedido.getCliente().getRamoAtividade().getCodigo(), 
		 													   oPedido.getCliente().getCodigo(),
		 													   oPedido.getNumRegiao(), 
		 													   oPedido.getFilial().getCodigo(), 
		 													   oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoQV( oPedido.getNumPedido(), 
				  							  oPedido.getCliente().getRamoAtividade().getCodigo(), 
				  							  oPedido.getCliente().getCodigo(),
				  							  oPedido.getNumRegiao(), 
				  							  oPedido.getFilial().getCodigo(), 
				  							  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoOU(oPedido.getNumPedido(), 
				  							 oPedido.getCliente().getRamoAtividade().getCodigo(), 
				  					 		 oPedido.getCliente().getCodigo(),
				  					 		 oPedido.getNumRegiao(), 
				  					 		 oPedido.getFilial().getCodigo(), 
				  					 		 oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoValorTotItemObrigatorio(oPedido.getNumPedido(), 
				  							 					  oPedido.getCliente().getCodigo(),
				  							 					  oPedido.getNumRegiao(), 
				  							 					  oPedido.getFilial().getCodigo(), 
				  							 					  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		if(oBrindeDal.existeCampanhaPedidoValorTotRestricao(oPedido.getNumPedido(), 
				  							 				oPedido.getCliente().getCodigo(),
				  							 				oPedido.getNumRegiao(), 
				  							 				oPedido.getFilial().getCodigo(), 
				  							 				oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		
		
		if(oBrindeDal.existeCampanhaPedidoMix(oPedido.getNumPedido(), 
											  oPedido.getCliente().getRamoAtividade().getCodigo(), 
						 					  oPedido.getCliente().getCodigo(),
						 					  oPedido.getNumRegiao(), 
						 					  oPedido.getFilial().getCodigo(), 
						 					  oPedido.getRepresentante().getSupervisor().getCodigo()))
			return true;
		 
		
		// Reached only when every campaign query returned false.
		return existeBonificacao;
		
	}
	
	/**
	 * Delegates directly; no validation happens here, so callers are expected to have run
	 * existeBrinde and picked the prizes first.
	 */
	public void SalvarBrinde(Pedido oPedido, List<PoliticaBrindeex.PoliticaBrindeexPremio> oListBrinde) 
	{
		oBrindeDal.salvarBrinde(oPedido, oListBrinde);
		
	}
	

}
