package selratia.android.DAL;

import android.os.Environment;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.ProdutoExclusionStrategy;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.sql.SQLPedidos;

public class Pedidos
        extends DataAccessLayerBase {
	
	/**
	 * Both backup folders are resolved once, when the class loads. When App.isApi33() is true they
	 * sit under the app's own external Documents directory; otherwise they sit under the root of
	 * shared external storage.
	 */
	public static final String PASTA_BACKUP_PEDIDOS = App.isApi33()
			? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Pedidos" :
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Pedidos";
	public static final String PASTA_BACKUP_ORCAMENTOS = App.isApi33()
			? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Orcamentos" :
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Orcamentos";
		
	public static String TAG = "DAL.Pedidos";

	
	public Filiais filialDAL = new Filiais();
	
	
	public boolean adicionarItemPedido(long lnumero, Produto item, double valorCcPadrao, int TipoOperacao, double valorCcAcrescimo) {
		boolean usarAcrescimoCredito =  (valorCcAcrescimo != 0 &&  selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ACRESC_CRED_FAT", false)) ;
		byte[] produtoSerializado = null ;
		try {
			// Serialization runs before the transaction opens, so a failure here returns false
			// without touching the database.
			produtoSerializado = JSONSerializationManager.SerializeAndGZipObject(item, new ProdutoExclusionStrategy());
		}catch (Exception ex) {
			Log.e(TAG, ex.toString());
			return false;
		}

		// The insert or update and the later write of the serialized product run in one
		// transaction, so they commit together or roll back together.
		this.DBManager().TransactionBegin();
		try {
			StringBuilder sql = new StringBuilder();
			DataCommand cmd = this.DBManager().GetCommand();
			// 1 inserts and 2 updates. Any other value leaves the command text empty.
			switch (TipoOperacao) {
				// Inserir
				case 1:
					sql.append(SQLPedidos.InserirItemPedido());
					break;
				// Atualizar
				case 2:
					sql.append(SQLPedidos.AtualizarItemPedido());
					break;
			}
			
			// Zero means no scaled quantity discount. Both values stay 0 when the list is empty or
			// no entry has a nonzero escalonamento.
			int escalonamento = 0;
			int tkpromocao = 0;

			long numeroAutorizacao = 0;
			if (item.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
				numeroAutorizacao = item.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao();
			}

				// Usa o primeiro desconto por quantidade com escalonamento informado
				if (item.getPoliticasComerciais() != null &&
					item.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
					for (DescontoOuAcrescimoPorQuantidade itemDescQtd : item.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
						if (itemDescQtd.getEscalonamento() != 0) {
							escalonamento = itemDescQtd.getEscalonamento();
							tkpromocao = itemDescQtd.getTkpromocao();
							break;
						}
					}
				}

				// Only on update, this marks the current order as having edited a product with a
				// scaled discount applied.
				if (TipoOperacao == 2 && item.isAplicadoDescontoEscalonado()) {
					App.getPedido().setEditouProdDescEscalonado(true);
				}
			
				double valorST = item.getImpostos().getValorST();
				OrigemConfiguracoes origem = OrigemConfiguracoes.ERP;
				// ST is rounded to CON_NUMCASASDECVENDA decimal places (default 2), using the
				// CON_TIPOCALCST mode (default "N"), before it is stored.
				valorST = selratia.android.BLL.Produtos.CalculoArredondamento(valorST, selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(origem, "CON_NUMCASASDECVENDA", 2), selratia.android.BLL.Configuracoes.ObterConfiguracaoString(origem, "CON_TIPOCALCST", "N"));

				cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, lnumero);
				cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, item.getCodigo());
				cmd.Parameters.add(":codigokit", DataParameter.DataType.NUMBER, item.getCodigoKit());
				cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, item.getCodigoBarrasEmbalagem());
				cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, item.getSequencia());
				cmd.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, item.getQuantidade());
				cmd.Parameters.add(":fatorembalagem", DataParameter.DataType.NUMBER, item.getFatorEmabalagem());
				cmd.Parameters.add(":precovenda", DataParameter.DataType.NUMBER, item.getPrecoVenda());
				cmd.Parameters.add(":precotabela", DataParameter.DataType.NUMBER, item.getPrecoTabela());
				cmd.Parameters.add(":perdesc", DataParameter.DataType.NUMBER, item.getPercDesconto());
				cmd.Parameters.add(":precobaserca", DataParameter.DataType.NUMBER, item.getPrecoBase());
				cmd.Parameters.add(":perccomissao", DataParameter.DataType.NUMBER, item.getPercComissao());
				cmd.Parameters.add(":st", DataParameter.DataType.NUMBER, valorST);
				cmd.Parameters.add(":ipi", DataParameter.DataType.NUMBER, item.getImpostos().getValorIPI());
				cmd.Parameters.add(":icms", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoICMSInsencao());
				cmd.Parameters.add(":pis", DataParameter.DataType.NUMBER, item.getImpostos().getDescontoReducaoPISEntrada());
				cmd.Parameters.add(":cofins", DataParameter.DataType.NUMBER, item.getImpostos().getDescontoReducaoCofinsEntrada());
				cmd.Parameters.add(":suframa", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoSUFRAMAEntrada());
				cmd.Parameters.add(":suframabase", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoSUFRAMABASE());
				cmd.Parameters.add(":custocontabil", DataParameter.DataType.NUMBER, item.getCustoContabil());
				cmd.Parameters.add(":custofinanceiro", DataParameter.DataType.NUMBER, item.getCustoFinanceiro());
				cmd.Parameters.add(":custoreal", DataParameter.DataType.NUMBER, item.getCustoReal());
				cmd.Parameters.add(":custoreposicao", DataParameter.DataType.NUMBER, item.getCustoReposicao());
				cmd.Parameters.add(":pesobruto", DataParameter.DataType.NUMBER, item.getPesoBruto());
				// Stored as the unit value times the quantity, e.g. 2.50 × 4 = 10.00.
				cmd.Parameters.add(":vlultcompra", DataParameter.DataType.NUMBER, item.getProdutoValorUltTent() * item.getQuantidade());
				cmd.Parameters.add(":pesoliquido", DataParameter.DataType.NUMBER, item.getPesoLiquido());
				cmd.Parameters.add(":valorbasest", DataParameter.DataType.NUMBER, item.getImpostos().getValorBaseST());
				cmd.Parameters.add(":volume", DataParameter.DataType.NUMBER, item.getVolume());

				if (usarAcrescimoCredito)
					cmd.Parameters.add(":valorccitem", DataParameter.DataType.NUMBER, valorCcAcrescimo);
				else
					cmd.Parameters.add(":valorccitem", DataParameter.DataType.NUMBER, valorCcPadrao);

				cmd.Parameters.add(":produto", DataParameter.DataType.STRING, "P");
				cmd.Parameters.add(":autorizacaovenda", DataParameter.DataType.NUMBER, numeroAutorizacao);
				cmd.Parameters.add(":tipooperacaotroca", DataParameter.DataType.NUMBER, item.getTipoOperacaoTroca());
				String politicaPrecoFixo = item.getPoliticasComerciais().getPoliticaPrecoFixo() != null ? "S" : "N";
				cmd.Parameters.add(":politicaprecofixo", DataParameter.DataType.STRING, politicaPrecoFixo);
				cmd.Parameters.add(":coddescontosimulador", DataParameter.DataType.NUMBER, item.getCodigoDescontoSimulador());
				cmd.Parameters.add(":fecp", DataParameter.DataType.NUMBER, item.getImpostos().getValorFecp());
				String utilizarPrecoVendaCalculoReducoes = item.isUtilizarPrecoVendaCalculoReducoes() ? "S":"N";
				cmd.Parameters.add(":utilizaprecovendareducoes", DataParameter.DataType.STRING, utilizarPrecoVendaCalculoReducoes);
				cmd.Parameters.add(":motocicloDescontoInformadoapk", DataParameter.DataType.NUMBER, item.getPercDescontoInformadoMotoCiclo());

                cmd.Parameters.add(":mercadoriatipo", DataParameter.DataType.STRING, item.getTipoMercadoria());
                cmd.Parameters.add(":campanhadescontoprogressivo", DataParameter.DataType.STRING, item.isCampanhaDescontoProgressivo() ? "S" : "N");

				cmd.Parameters.add(":escalonamento", DataParameter.DataType.NUMBER, escalonamento);
				cmd.Parameters.add(":tkpromocao", DataParameter.DataType.NUMBER, tkpromocao);
				cmd.Parameters.add(":aplicadodescescalonado", DataParameter.DataType.STRING, item.isAplicadoDescontoEscalonado() ? "S" : "N");
				cmd.Parameters.add(":vendacampanhasqp", DataParameter.DataType.STRING, item.isCampanhaSQP() ? "S" : "N");

				if (item.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
					cmd.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
					if (item.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade())
						cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getPoliticaCampanhaDesconto().getProporcao());
					else
						cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, 1);
				} else {
					// -1 marks an item without a discount campaign. Proportionality then falls
					// back to 1, the same value used when the campaign is not proportional.
					cmd.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, -1);
					cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, 1);
				}

				// At most one of codterceirocombo and combocontinuo is nonzero. Both are 0 when
				// the item has no continuous combo.
				if (item.getPoliticasComerciais().getComboContinuo() != null) {
					if (item.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
						cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo());
						cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, 0);
					} else {
						cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, 0);
						cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getComboContinuo().getCodigoCampanha());
					}
				} else {
					cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, 0);
					cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, 0);
				}

				cmd.Parameters.add(":pbonific", DataParameter.DataType.NUMBER, item.getPrecoBonificado());
				cmd.Parameters.add(":codigo_motivo", DataParameter.DataType.NUMBER, item.getCodigoMotivoGarantia());
				cmd.Parameters.add(":aplicardescisencao", DataParameter.DataType.STRING, item.getImpostos().isReducaoICMSAtiva() ? "S" : "N");
				cmd.Parameters.add(":descicmsisencao", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoICMSInsencaoOriginal());

				cmd.setCommandText(sql.toString());
				cmd.ExecuteNonQuery();

			// SQLite numbers named parameters in the order they first appear, and execSQL binds
			// these arguments by position. The array order must therefore follow the statement:
			// produto, numped, codigo, codigobarras, sequencia.
			Object[] update = {produtoSerializado, lnumero, item.getCodigo(), item.getCodigoBarrasEmbalagem(), item.getSequencia()};
			this.DBManager().GetConnection().execSQL("UPDATE MXSITEMPEDIDO SET produto =:produto where numped = :numped and codigo =:codigo and codigobarras =:codigobarras and sequencia = :sequencia", update);

			this.DBManager().TransactionCommit();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			this.DBManager().TransactionRollback();
		}
		return true;
	}


	/**
	 * The first 10 characters of each stored data value are compared to data, so the argument must
	 * be a 10-character date in the same format as the stored values.
	 */
	public int consultarQuantidadePedidosCliente(int codigoCliente, String data) {
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("SELECT COUNT(*) AS QUANTIDADE FROM MXSPEDIDO WHERE codcli = ").append(codigoCliente).append(" AND substr(data, 1, 10) = :data;");
		cmd.Parameters.add(":data", DataParameter.DataType.STRING, data);
		cmd.setCommandText(comando.toString());
		int quantidade = cmd.ExecuteScalarInteger();
		return quantidade;
	}

	
	/**
	 * This always filters by order and product. The barcode filter is added only when the barcode
	 * is nonzero, and the sequence filter only when the sequence is positive. Without them, every
	 * row of the product in the order is deleted.
	 */
	public void removerItemPedido(long lNumeroPedido, ProdutoBase produto){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("DELETE FROM MXSITEMPEDIDO where numped = :numped and codigo =:codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, lNumeroPedido);
		cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, produto.getCodigo());
		if(produto.getCodigoBarras() != 0){
			comando.append("\n and codigobarras = :codigobarras");
			cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, produto.getCodigoBarras());
		}
		if(produto.getSequencia() > 0){
			comando.append("\n and sequencia = :sequencia");
			cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, produto.getSequencia());
		}
		cmd.setCommandText(comando.toString());
		cmd.ExecuteNonQuery();
	}

	/**
	 *
	 * @param lNumeroPedido			Número do pedido
	 * @param produto				Produto
	 * @param filtraCodbarras 		True - Filtra o código de barras na consulta
	 * @param ignoraSequencia 		True - Não utiliza a sequencia para identificar se o item já existe
	 * @param filtraBonificacao		True - Filtra a bonificação
	 * @return ProdutoBase existente nos itens do pedido
	 */
	public ProdutoBase obtemProdutoBaseExistente(long lNumeroPedido, Produto produto, boolean filtraCodbarras, boolean ignoraSequencia, boolean filtraBonificacao){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		// custoFinanceiro and codigo_motivo are aliased as custof and cod_motivo_garantia, and the
		// reader below reads them by those names.
		comando.append("SELECT  custoFinanceiro as custof, codigo_motivo as cod_motivo_garantia, * FROM  MXSITEMPEDIDO");
		comando.append("\n where numped = :numped");
		comando.append("\n and codigo = :codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, lNumeroPedido);
		cmd.Parameters.add("codigo", DataParameter.DataType.NUMBER, produto.getCodigo());

		// Exchange items (type 1 or 2) are matched by operation type alone. The barcode and
		// sequence filters are skipped for them.
		if (produto.getTipoOperacaoTroca() == 1 || produto.getTipoOperacaoTroca() == 2) {
			comando.append("\n and tipooperacaotroca = :tipooperacaotroca");
			cmd.Parameters.add("tipooperacaotroca", DataParameter.DataType.NUMBER, produto.getTipoOperacaoTroca());
		} else {
			if (filtraCodbarras) {
				// Sequence is used only when it is not ignored and is nonzero. The barcode filter
				// is still applied either way.
				if (!ignoraSequencia && (produto.getSequencia() != 0 && filtraCodbarras)) {
					comando.append("\n and sequencia = :sequencia");
					cmd.Parameters.add("sequencia", DataParameter.DataType.NUMBER, produto.getSequencia());
				}
				comando.append("\n and codigobarras = " + produto.getCodigoBarrasEmbalagem() + " \n");
			}
		}
		// When filtraCodbarras is false, this block adds no condition.
		if (filtraBonificacao) {
			if (produto.isItemBonificado() && filtraCodbarras)
				comando.append(" and pbonific <> 0.0");
			else
				if (filtraCodbarras)
					comando.append(" and precovenda = " + produto.getPrecoVenda() + " and pbonific = 0.0 and sequencia = " + produto.getSequencia() + " and quantidade = " + produto.getQuantidade());
		}
		
		cmd.setCommandText(comando.toString());
	
		DataReader reader = this.DBManager().getDbReader(cmd);
		ProdutoBase produtoItemPedido = null;
		// If several rows match, the last one read is returned. The result is null when nothing
		// matches.
		while(reader.Read()){
			produtoItemPedido = new ProdutoBase();
			produtoItemPedido.setCodigo(reader.getInt("codigo"));
			produtoItemPedido.setCodigoKit(reader.getInt("codigokit"));
			produtoItemPedido.setCodigoBarras(reader.getLong("codigobarras"));
			produtoItemPedido.setFatorEmbalagem(reader.getDouble("fatorembalagem"));
			produtoItemPedido.setSequencia(reader.getInt("sequencia"));
			produtoItemPedido.setQuantidade(reader.getDouble("quantidade"));
			produtoItemPedido.setPrecoVenda(reader.getDouble("precovenda"));
			produtoItemPedido.setPrecoTabela(reader.getDouble("precotabela"));
			produtoItemPedido.setCodigoCampanhaDesconto(reader.getInt("campanhadesconto"));
			produtoItemPedido.setReducaoSuframa(reader.getDouble("suframa"));
			produtoItemPedido.setReducaoSuframaBase(reader.getDouble("suframabase"));
			produtoItemPedido.setReducaoPis(reader.getDouble("pis"));
			produtoItemPedido.setReducaoCofins(reader.getDouble("cofins"));
			produtoItemPedido.setPbonific(reader.getDouble("pbonific"));
			produtoItemPedido.setPoliticaPrecoFixo(reader.getString("politicaprecofixo").equals("S"));
			produtoItemPedido.setCustoFinanceiro(reader.getDouble("custof"));
			produtoItemPedido.setCodigoMotivoGarantia(reader.getInt("cod_motivo_garantia"));
            // A null column value reads as false here.
            produtoItemPedido.setCampanhaDescontoProgressivo("S".equals(reader.getString("campanhadescontoprogressivo")));
		}
		reader.close();
		return produtoItemPedido;
	}

	/**
	 * This removes the item rows of every order in the table, not of a single order.
	 */
	public void limparItensPedido(){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("DELETE FROM MXSITEMPEDIDO");
		cmd.setCommandText(comando.toString());
		cmd.ExecuteNonQuery();
	}

}
