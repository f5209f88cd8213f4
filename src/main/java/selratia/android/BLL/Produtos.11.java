package selratia.android.BLL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * Business layer for products. Covers the pickup filial, taxation, and commercial discount and
 * increase policies, with queries delegated to the DAL.
 */
public class Produtos  {

	/**
	 * Must be assigned before calling any method that queries it. This class never creates it.
	 */
	public selratia.android.DAL.Produtos oProdutosDAL = null;

/**
 * Método que retorna a filial de onde será retirado o produto.<br>
 * Em pedidos do tipo de venda 11, sem a configuração PERMITE_RETIRA_DIFERENTE_TV11,<br>
 * a filial de retirada deve ser a mesma do pedido.
 * @param pedido
 * @param produto
 * @return código da filial de retirada ou, se não houver, o código da filial do pedido.
 */
public String getFilialRetiraDisponivel(Pedido pedido, Produto produto){
	
	boolean pedidoMesmoCodigoFilialRetira = false;
	
	// Sale type 11 without PERMITE_RETIRA_DIFERENTE_TV11 (false when unset) restricts pickup to
	// the order's filial. It also disables the fallback to the first listed filial.
	pedidoMesmoCodigoFilialRetira =  pedido.getTipoVenda().getCodigo() == 11
			&& !Configuracoes.ObterConfiguracaoBoolean(
					OrigemConfiguracoes.SelraTia,
					"PERMITE_RETIRA_DIFERENTE_TV11",
					Boolean.FALSE);
	
	String filialRetiraSelecionada = null;
	
	if (produto.getFilialRetira() != null
			&& produto.getFiliaisRetira() != null 
			&& produto.getFiliaisRetira().size() > 0){
		// The loop only confirms that the product's chosen pickup filial appears in its list.
		// Under the restriction, a match can still leave the selection null.
		for (int i = 0; i < produto.getFiliaisRetira().size(); i++) {
			if (produto.getFiliaisRetira().get(i).getCodigo().equals(produto.getFilialRetira())){
				if (pedidoMesmoCodigoFilialRetira){
					if (produto.getFilialRetira() == pedido.getFilial().getCodigo()) {
						filialRetiraSelecionada = produto.getFilialRetira();
						break;
					}
				} else {
					filialRetiraSelecionada = produto.getFilialRetira();
					break;
				}
			}
		}
	}
	
	// Without a match, the first filial in the list is used, but only when pickup is unrestricted.
	if (filialRetiraSelecionada == null 
			&& produto.getFiliaisRetira() != null
			&& produto.getFiliaisRetira().size() > 0 
			&& !pedidoMesmoCodigoFilialRetira)
		filialRetiraSelecionada = produto.getFiliaisRetira().get(0).getCodigo();
	
	// A null or empty choice falls back to the order's filial.
	if (filialRetiraSelecionada == null || filialRetiraSelecionada.isEmpty())
		return pedido.getFilial().getCodigo();
	
	return filialRetiraSelecionada;
}

/**
 * Método para carregar a tabela de tributação do produto.<br/>
 * Também define a tributação de precificação do produto quando houver tributação.
* @param pedido - pedido de onde são obtidas a filial, a região e a UF utilizadas na busca.
* @param produto - referência do produto que estará recebendo a tributação  
* @return - Instância do objeto TributacaoProduto se o produto possui tributação, caso contrario retorna null.
*/
public TributacaoProduto ObterTributacaoProduto(Pedido pedido, Produto produto){
	
	TributacaoProduto tributacao;
	String codigoFilialTributacao = ObterFilialTributacao(pedido);
	String filialNf;
	
	// The order's own filial stands in when the order has no NF filial. It is used only by
	// validarFilialNfTrib.
	if(pedido.getFilialNF() == null){
		filialNf = pedido.getFilial().getCodigo();
	}else{
		filialNf = pedido.getFilialNF().getCodigo();
	}
	
	int codRegiao = pedido.getNumRegiao();
	String uf = pedido.getCliente().getEndereco().getUf();
	
	// The delivery address overrides the UF only when it has a state, the config flag is on and
	// the client has at least one delivery address. A delivery region of 0 keeps the order's
	// region.
	if (pedido.getEnderecoEntrega() != null)
		if ((pedido.getEnderecoEntrega().getEstado() != null)
				&& (pedido.getConfiguracoes().isUtilizaTributacaoPorEnderecoEntrega())) 
			if (pedido.getCliente().getEnderecosEntrega().size() > 0)
			{
				if (pedido.getEnderecoEntrega().getNumRegiao() != 0) 
					codRegiao = pedido.getEnderecoEntrega().getNumRegiao();

				uf = pedido.getEnderecoEntrega().getEstado();
			}
	
	if (pedido.getConfiguracoes().isUsarTributacaoPorUF())
	{
		// The per-UF lookup uses the product's pickup filial, or the order's filial when pickup is
		// null or empty, together with the taxation filial.
		String codigoFilial = (produto.getFilialRetira() != null && !"".equals(produto.getFilialRetira())) ? produto.getFilialRetira() : pedido.getFilial().getCodigo();
		tributacao =  oProdutosDAL.CarregarTributacaoProdutoPorEstado(produto, codigoFilialTributacao, codRegiao, uf, codigoFilial);
		// Pricing taxation is set only when a taxation is found. Otherwise the product keeps
		// whatever it had.
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, codigoFilialTributacao, codRegiao, tributacao.getCodSTPrecificacao()));
		}
		
	}
	else if(!oProdutosDAL.validarFilialNfTrib(produto, filialNf)){
		// When validarFilialNfTrib returns false, the lookup uses the order's filial instead of
		// the taxation filial.
		tributacao = oProdutosDAL.CarregarTributacaoProdutoPorRegiao(produto, pedido.getFilial().getCodigo(), codRegiao);
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, pedido.getFilial().getCodigo(), codRegiao, tributacao.getCodSTPrecificacao()));
		}
	}else {
		tributacao = oProdutosDAL.CarregarTributacaoProdutoPorRegiao(produto, codigoFilialTributacao, codRegiao);
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, codigoFilialTributacao, codRegiao, tributacao.getCodSTPrecificacao()));
		}
	}	
	
	return tributacao;
}

public ArrayList<DescontoOuAcrescimoComercial> listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(Pedido pedido) {
	// Integer-valued and String-valued filters go in separate maps for the DAL.
	HashMap<String, Integer> mapCampos = new HashMap<>();
	mapCampos.put("COD_CLIENTE", pedido.getCliente().getCodigo());
	mapCampos.put("COD_RCA", pedido.getRepresentante().getCodigo());
	mapCampos.put("COD_SUPERVISOR", pedido.getRepresentante().getSupervisor().getCodigo());
	mapCampos.put("COD_NUM_REGIAO", pedido.getNumRegiao());
	mapCampos.put("COD_ATIVIDADE", pedido.getCliente().getRamoAtividade().getCodigo());
	mapCampos.put("COD_PLANO_PAGAMENTO", pedido.getPlanoPagamento().getCodigo());
	mapCampos.put("COD_REDE", pedido.getCliente().getCodigoRede());
			
	HashMap<String, String> mapCampos1 = new HashMap<>();
	mapCampos1.put("ORIGEM_PEDIDO",pedido.getOrigemPedido());
	mapCampos1.put("CLASSE_VENDA",pedido.getCliente().getClasseVenda());
	mapCampos1.put("COD_FILIAL", pedido.getFilial().getCodigo());
	mapCampos1.put("TIPO_PESSOA", pedido.getCliente().getConfiguracoes().getTipoFJ());
	
	return oProdutosDAL.listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(mapCampos, mapCampos1);
}

	/**
	 * Procura por políticas de descontos e acréscimos para um determinado produto.<br/>
	 * Caso encontre, com base nelas preenche as políticas comerciais do produto;<br/>
	 * caso contrário, remove as políticas de desconto e acréscimo do produto.<br/>
	 * @param pedido
	 * @param produto
	 */
	public void CarregarPoliticasDeDesconto(Pedido pedido, Produto produto)
	{  		
		HashMap<String, Integer> mapCampos = new HashMap<String, Integer>();
		mapCampos.put("COD_DEPARTAMENTO",produto.getDepartamento().getCodigo());
		mapCampos.put("COD_SECAO",produto.getSecao().getCodigo());
		mapCampos.put("COD_CATEGORIA",produto.getCategoria().getCodigo());
		mapCampos.put("COD_PRODUTO",produto.getCodigo());
		mapCampos.put("COD_PRODUTO_PRINCIPAL",produto.getCodigoPrincipal());
		mapCampos.put("COD_FORNECEDOR",produto.getFornecedor().getCodigo());
		mapCampos.put("COD_RCA",pedido.getRepresentante().getCodigo());
		mapCampos.put("COD_SUPERVISOR",pedido.getRepresentante().getSupervisor().getCodigo());
		mapCampos.put("COD_CLIENTE",pedido.getCliente().getCodigo());
		mapCampos.put("COD_CLIENTE_PRINCIPAL",pedido.getCliente().getCodigoPrincipal());
		mapCampos.put("COD_NUM_REGIAO",pedido.getNumRegiao());
		mapCampos.put("COD_ATIVIDADE",pedido.getCliente().getRamoAtividade().getCodigo());
		mapCampos.put("COD_SUBCATEGORIA",produto.getSubCategoria().getCodigo());
		mapCampos.put("COD_PRACA",pedido.getCliente().getPraca().getCodigo());
		mapCampos.put("COD_PLANO_PAGAMENTO",pedido.getPlanoPagamento().getCodigo());
		// The average term is truncated, so 29.9 days becomes 29.
		mapCampos.put("COD_NUM_DIAS",(int)pedido.getPlanoPagamento().getPrazoMedio());
		mapCampos.put("COD_REDE",pedido.getCliente().getCodigoRede());
		mapCampos.put("COD_MARCA", produto.getCodigoMarca());		
		
		HashMap<String, Long> mapCampos2 = new HashMap<String, Long>();
		// The auxiliary barcode key is added only with package selling and a selected package.
		// Otherwise this map stays empty.
		if(pedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null){
			mapCampos2.put("COD_CODAUXILIAR",produto.getEmbalagemSelecionada().getCodBarras());
		}	
		
		HashMap<String, String> mapCampos1 = new HashMap<String, String>();
		mapCampos1.put("ORIGEM_PEDIDO",pedido.getOrigemPedido());
		mapCampos1.put("CLASSE_VENDA",pedido.getCliente().getClasseVenda());
		mapCampos1.put("AREA_ATUACAO",pedido.getRepresentante().getAreaAtuacao());
		mapCampos1.put("COD_FILIAL",pedido.getFilial().getCodigo());
		mapCampos1.put("TIPO_VENDEDOR",pedido.getRepresentante().getTipoVendedor());
		mapCampos1.put("SIMPLES_NACIONAL",pedido.getCliente().getConfiguracoes().isSimplesNacional() ? "S" : "N");
		mapCampos1.put("TIPO_PESSOA", pedido.getCliente().getConfiguracoes().getTipoFJ());
		mapCampos1.put("CLASSE_PROD", produto.getClasse());		
		
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo =	oProdutosDAL.CarregarPoliticasDescontoOuAcrescimoComercial(mapCampos, mapCampos1, mapCampos2);
			
		// A null result clears every policy. An empty list clears nothing, because the configure
		// methods only set fields and leave earlier values in place when no policy matches.
		if (listPoliticasDescontoAcrescimo != null) {					
			// Order matters here. Both methods may set the value-range list, and a non-empty list
			// from the increase side replaces the one set by the discount side.
			configurarPoliticaDeDesconto(produto, listPoliticasDescontoAcrescimo);
			configurarPoliticaDeAcrescimo(produto, listPoliticasDescontoAcrescimo);
		} else {
			removerPoliticaDeDescontoAcrescimo(produto);
		}
	}

	/**
	 * Clears the policies and the value-range list, but not the maximum percentages or the
	 * campaign flag.
	 */
	public final void removerPoliticaDeDescontoAcrescimo(Produto produto) {
		if (produto.getPoliticasComerciais() != null) {
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercial(null);
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercialAA(null);
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercialCC(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercial(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
			produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(null);
			produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(null);
			produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(null);
		}
	}

	public final void configurarPoliticaDeAcrescimo(Produto produto, List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo) {
		List<DescontoOuAcrescimoComercial> listPoliticaAA = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticasPrioritarias = new ArrayList<>();
		
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			// A percentage of zero or less marks an increase. Zero also passes the >= 0 discount
			// filters, so such a policy can serve both sides. Tiers: general-priority first, then
			// priority, then every increase policy. A lower tier is used only when the tier above
			// found nothing.
			if (politicaDescontoOuAcrescimoComercial.isPrioritariaGeral() && 
					politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)				
				listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);
			
		}
		
		if(listPoliticasPrioritarias.isEmpty()){
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
				if (politicaDescontoOuAcrescimoComercial.isPrioritaria() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)				
					listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);				
			}
		}
		
		if(listPoliticasPrioritarias.isEmpty()){
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
				if (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)
					listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);
			}
		}
		
		if (listPoliticasPrioritarias.isEmpty() == false) {
			// The comparator is an inner class, so a throwaway instance is created just to build
			// it. After sorting, the first element is taken.
			Collections.sort(listPoliticasPrioritarias, new DescontoOuAcrescimoComercial().new CompararPercentualAcrescimo());
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercial((DescontoOuAcrescimoComercial) listPoliticasPrioritarias.get(0));			
				
			// The automatic-application and value-range lists are built from the full list, not
			// from the selected tier.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
				if (politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)
					listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);							
				
				if ((politicaDescontoOuAcrescimoComercial.getVlrminimo()  > 0) 
						&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0)
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0))
					listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);				
			}
						
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);
			}
	
			// When present, the automatic policy also replaces the tier's first choice as the main
			// increase policy.
			if (listPoliticaAA.isEmpty() == false) {
				Collections.sort(listPoliticaAA, new DescontoOuAcrescimoComercial().new CompararPercentualAcrescimo());
				produto.getPoliticasComerciais().setPoliticaAcrescimoComercialAA((DescontoOuAcrescimoComercial) listPoliticaAA.get(0));
				produto.getPoliticasComerciais().setPoliticaAcrescimoComercial((DescontoOuAcrescimoComercial) listPoliticaAA.get(0));
			}

			// An automatic policy that changes the table price gets a maximum of 0. Any other
			// policy's own percentage becomes the maximum.
			if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
				produto.getPoliticasComerciais().setPercentualMaximoAcrescimoComercial(
						produto.getPoliticasComerciais().getPoliticaAcrescimoComercial().isAplicacaoAutomatica()
								&& produto.getPoliticasComerciais().getPoliticaAcrescimoComercial().isAlteraPrecoTabela() ?
								0
								: produto.getPoliticasComerciais().getPoliticaAcrescimoComercial()
										.getPercentualDesconto());
			}
			
			// The CC increase is the first tier policy based on RCA debit/credit that changes the
			// table price and is not automatic.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasPrioritarias) {
				if (politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA() && politicaDescontoOuAcrescimoComercial.isAlteraPrecoTabela() && !politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica()) {
					produto.getPoliticasComerciais().setPoliticaAcrescimoComercialCC(politicaDescontoOuAcrescimoComercial);
					break;
				}
			}
		}
	}

	public final void configurarPoliticaDeDesconto(Produto produto, List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo) {
		List<DescontoOuAcrescimoComercial> listPoliticaAA = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor = new ArrayList<>();
		
		// Sorts the caller's list in place, so the list must be mutable.
		// configurarPoliticaDeAcrescimo later runs on this same list and sees it already in
		// discount order.
		Collections.sort(listPoliticasDescontoAcrescimo, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
		
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoPrioritariaGeral(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor);
			
		if (listPoliticaDescontoValor.isEmpty() == false) {
			produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
		}			
		
		// Falls back to priority policies, then to all discount policies, only while the tier
		// above found nothing.
		if(listPoliticasDescontoPrioritarias.isEmpty()){
			listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoPrioritaria(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor, !listPoliticaDescontoValor.isEmpty());		
			
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
			}
		}						
		
		if(listPoliticasDescontoPrioritarias.isEmpty()){
			listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoNaoPrioritarias(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor, !listPoliticaDescontoValor.isEmpty());
			
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
			}	
		}		
		
		if (listPoliticasDescontoPrioritarias.isEmpty() == false) {
			Collections.sort(listPoliticasDescontoPrioritarias, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
			
			//Política de maior desconto sem faixa de valor.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {																												
				// The first policy in sorted order with no value range (both limits 0) that also
				// meets its stock limit becomes both the main and the largest discount.
				if (politicaDescontoOuAcrescimoComercial.getVlrminimo() == 0 && 
						politicaDescontoOuAcrescimoComercial.getVlrmaximo() == 0) {
					if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
						// A stock limit applies only when both limits are positive. Example:
						// minimum stock 10, applications 5, available stock 12. Quantity 3
						// qualifies, while quantity 6 moves on to the next policy in sorted order.
						if (produto.getEstoqueDisponivel() >= politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
								produto.getQuantidade() <= politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc()) {
							produto.getPoliticasComerciais().setPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
							produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
							break;
						}						
					} else {
						produto.getPoliticasComerciais().setPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
						produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
						break;
					}																														
				}
			}												

			//Política com Aplicação Automática:
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {							
				// Automatic policies are taken regardless of value range, and a percentage of 0 is
				// included.
				if (politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {
					if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
						if (produto.getEstoqueDisponivel() >= politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
								produto.getQuantidade() <= politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc()) {
							listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);
						}											
					} else {
						listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);
					}																														
				}								
			}
			
			if (listPoliticaAA.isEmpty() == false) {
				Collections.sort(listPoliticaAA, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
				produto.getPoliticasComerciais().setPoliticaDescontoComercialAA((DescontoOuAcrescimoComercial) listPoliticaAA.get(0));
			}
			
			//Percentual máximo de desconto da política selecionada:
			if (produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null) {				
				boolean promocaoDeMenorPreco = produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAplicacaoAutomatica() && 
						produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAlteraPrecoTabela();
				// Example: an automatic 8% policy that changes the table price yields a maximum of
				// 0, while a manual 8% policy yields 8.
				double percentualMaximoDescontoComercial = promocaoDeMenorPreco ? 0 : 
						produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto();					
				produto.getPoliticasComerciais().setPercentualMaximoDescontoComercial(percentualMaximoDescontoComercial);
				
				// The campaign flag is only ever set to true here. Nothing in this class resets
				// it.
				if (promocaoDeMenorPreco && produto.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
					produto.setAplicarCampanhaDescontoPrioritaria(true);
				}													
			}
									
			//Política de CC.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {
				if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
					// These comparisons are strict, unlike the >= and <= used for the main and
					// automatic policies. With a minimum stock of 10 and available stock of 10, a
					// policy passes those checks but fails this one.
					if (produto.getEstoqueDisponivel() > politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
							produto.getQuantidade() < politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() &&
							politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA()) {
						produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(politicaDescontoOuAcrescimoComercial);	
						break;
					}								
				} else {
					if (politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA()) {
						produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(politicaDescontoOuAcrescimoComercial);
						break;
					}
				}																									
			}			
		}
	}

	public List<ProdutoFilho> carregarProdutosFilhos(Produto produto) {
		return oProdutosDAL.CarregarProdutosFilhos(produto);
	}

	/**
	 * Collects every policy with a percentage of at least 0, whatever its priority.
	 */
	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoNaoPrioritarias(List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor, boolean possuiPoliticaDescontoValor) {
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
			
			if (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				if (!possuiPoliticaDescontoValor
						&& ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0))
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}				
		}
		return listPoliticasDescontoPrioritarias;
	}

	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoPrioritaria(List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor, boolean possuiPoliticaDescontoValor) {
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			if (politicaDescontoOuAcrescimoComercial.isPrioritaria() && 
				politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {					
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				if (!possuiPoliticaDescontoValor
						&& ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0))
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}
			
		}
		return listPoliticasDescontoPrioritarias;
	}

	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoPrioritariaGeral(
			List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor) 
	{
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			if (politicaDescontoOuAcrescimoComercial.isPrioritariaGeral() && 
				politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {					
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				// This tier always collects its value-range policies. The lower tiers add them
				// only when their flag says none were collected yet.
				if ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0)
							&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}
			
		}
		return listPoliticasDescontoPrioritarias;
		}

	
	/**
	 * Seta os valores padrão de um produto para ser inserido na lista de itens do pedido.<br/>
	 * Alguns métodos chamados:<br/>
	 * {@link DefinePrecoTabelaBase()}<br/>
	 * {@link CalcularPrecosProduto()}<br/>
	 * {@link CalcularImpostosProduto()}<br/>
	 * {@link defineEmbalagem()}<br/>
	 * {@link DefineProcessoFrios()}<br/>
	 * {@link AplicarArredondamentoProduto}<br/>
	 * @param produto Produto a ser inserido.
	 * @param quantidade Quantidade do produto.
	 * @throws BLLGeneralException  
	 */
	public void defineValoresIniciaisDoProduto(Produto produto, Pedido pedido, Double quantidade, Long codEmbalagem, Boolean insercaoParaManter, Boolean inseridoCampanhaDesconto, boolean definirQtdParaEmbalagem) throws BLLGeneralException
	{	
		produto.setInseridoCampanhaDesconto(inseridoCampanhaDesconto);
		
		DefinePrecoTabelaBase(pedido, produto);
		
		CalcularPrecosProduto(pedido, produto, quantidade, true, false, definirQtdParaEmbalagem, false);
				
		CalcularImpostosProduto(pedido, produto);
				
		// Available packages are loaded only when absent, so a list loaded earlier is reused.
		if ((pedido.getUtilizaVendaPorEmbalagem()) && (produto.getEmbalagensDisponiveis() == null)) {
			produto.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(produto, pedido.getFilial().getCodigo(), false, pedido.getTipoVenda().getCodigo(), false));										
		  }
				
		defineEmbalagem(pedido, produto, produto.getEmbalagemSelecionada(), codEmbalagem, false, true, definirQtdParaEmbalagem, false);
				
		// Unboxed here, so inseridoCampanhaDesconto must not be null. Cold-process handling is
		// skipped for products inserted by a discount campaign.
		if(!inseridoCampanhaDesconto){				
			DefineProcessoFrios(produto, quantidade, insercaoParaManter);
		}
		
		// Rounding runs last, after price, taxes, package and cold process have been set.
		AplicarArredondamentoProduto(pedido, produto);		
	}	
		
	public final String ObterFilialTributacao(Pedido pedido)
	{
		// The client's NF filial wins when the config flag is on and the value is non-empty.
		// Otherwise the order's NF filial is used, then the order's filial.
		if (pedido.getConfiguracoes().isUsaFilialNFClienteParaDefinirTributacao() && 
				!Primitives.IsNullOrEmpty(pedido.getCliente().getFilialNF())) {
			return pedido.getCliente().getFilialNF();
		} else {
			return ((pedido.getFilialNF() != null) ? 
					pedido.getFilialNF() 
					: pedido.getFilial()).getCodigo();
		}
	}

}
