package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Resources;

import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProntaEntrega.ItemEstoque;
import selratia.android.Entity.ProntaEntrega.NotaFiscalTV13;

/**
 * Reads and writes the local pronta entrega tables. Every SQL script named here is loaded from the
 * ProntaEntregas resource folder.
 */
public class ProntaEntregas extends DataAccessLayerBase
{
	/**
	 * Carrega a nota fiscal de pronta entrega do carregamento, número e série informados.
	 * 
	 * @param pNumCar
	 *            Carregamento.
	 * @param pNumNota
	 *            Número da nota fiscal.
	 * @param pSerieNota
	 *            Série da nota fiscal.
	 * @return Nota fiscal encontrada, ou null.
	 */
	public NotaFiscalTV13 CarregarNotaProntaEntrega(Integer pNumCar, Integer pNumNota, String pSerieNota)
	{
		// Stays null when no row matches the three keys, and callers use that null to detect a
		// missing note.
		NotaFiscalTV13 oNotaFiscalTV13 = null;

		DataCommand DbCommand = DBManager().GetCommand();

		String vSQL = Resources.GetSQL(new String[] { "ProntaEntregas" }, "CarregarNotaProntaEntrega.sql");

		DbCommand.setCommandText(vSQL);

		DbCommand.Parameters.add(":numcar", DataParameter.DataType.NUMBER, pNumCar);
		DbCommand.Parameters.add(":numnota", DataParameter.DataType.NUMBER, pNumNota);
		DbCommand.Parameters.add(":serie", DataParameter.DataType.STRING, pSerieNota);

		DataReader DbReader = DBManager().getDbReader(DbCommand);

		// Only the first row is read. If the script returns several, the rest are ignored.
		if (DbReader.Read())
		{
			oNotaFiscalTV13 = new NotaFiscalTV13();

			oNotaFiscalTV13.setNumcar(DbReader.getInt("numcar"));
			oNotaFiscalTV13.setNumNota(DbReader.getInt("numnota"));
			oNotaFiscalTV13.setSerie(DbReader.getString("serie"));
			oNotaFiscalTV13.setDataSaida(DbReader.getDate("dtsaida"));
			oNotaFiscalTV13.setValorTotal(DbReader.getDouble("vltotal"));
			oNotaFiscalTV13.setStatus(DbReader.getInt("status"));
		}
		DbReader.close();

		return oNotaFiscalTV13;
	}

	/**
	 * Obtém código do carregamento atual gravado na configuração local.
	 * 
	 * @return Número do carregamento.
	 */
	public Integer ObterNumCarregamentoAtual()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// There is no filter, so the result relies on mxsconfigmobile holding a single row.
		DbCommand.setCommandText("select numcarmanif from mxsconfigmobile");

		return DbCommand.ExecuteScalarInteger();
	}

	/**
	 * Obtém código do carregamento atribuído ao usuário.
	 * 
	 * @return Número do carregamento.
	 */
	public Integer ObterNumCarregamentoAtribuido()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// There is no filter, so the result relies on mxsusuarios holding a single row.
		DbCommand.setCommandText("select numcarmanif from mxsusuarios");

		return DbCommand.ExecuteScalarInteger();
	}
	
	/**
	 * Limpa a tabela local de estoque (mxsestmanif).
	 */
	public void ZerarEstoque()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// Deletes every row, without any filter by carregamento.
		DbCommand.setCommandText("delete from mxsestmanif");
		DbCommand.ExecuteNonQuery();
	}

	/**
	 * Processa o estoque local a partir da nota fiscal do carregamento informado.
	 * 
	 * @param pNumCar
	 *            Carregamento atual.
	 */
	public void ProcessarEstoque(Integer pNumCar, Integer pNumNota, String pSerieNota)
	{
		DataCommand DbCommand = DBManager().GetCommand();

		String vSQL = Resources.GetSQL(new String[] { "ProntaEntregas" }, "ProcessarEstoqueTV13.sql");

		DbCommand.setCommandText(vSQL);

		DbCommand.Parameters.add(":numcar", DataParameter.DataType.NUMBER, pNumCar);
		DbCommand.Parameters.add(":numnota", DataParameter.DataType.NUMBER, pNumNota);
		DbCommand.Parameters.add(":serie", DataParameter.DataType.STRING, pSerieNota);
		// The three keys are bound under the same names that CarregarNotaProntaEntrega uses.
		DbCommand.ExecuteNonQuery();
	}
	
	/**
	 * Atualiza status da nota fiscal.
	 *
	 * @param pNumCar
	 *            Carregamento atual.
	 */
	public void AtualizarStatusNF(Integer pNumCar, Integer pNumNota, String pSerieNota, int pStatus)
	{
		DataCommand DbCommand = DBManager().GetCommand();

		String vSQL = Resources.GetSQL(new String[] { "ProntaEntregas" }, "AtualizarStatusNotaTV13.sql");

		DbCommand.setCommandText(vSQL);

		DbCommand.Parameters.add(":numcar", DataParameter.DataType.NUMBER, pNumCar);
		DbCommand.Parameters.add(":numnota", DataParameter.DataType.NUMBER, pNumNota);
		DbCommand.Parameters.add(":serie", DataParameter.DataType.STRING, pSerieNota);
		DbCommand.Parameters.add(":status", DataParameter.DataType.NUMBER, pStatus);
		DbCommand.ExecuteNonQuery();
	}
	
	/**
	 * Atualiza o valor do número do carregamento atual na tabela de configuração local do aplicativo móvel.
	 * 
	 * @param pNumCar
	 *            Carregamento atual.
	 */
	public void AtualizarNumCarregamentoAtual(Integer pNumCar)
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// There is no where clause, so every row of mxsconfigmobile gets the new value.
		DbCommand.setCommandText("update mxsconfigmobile set numcarmanif = :numcarmanif");

		DbCommand.Parameters.add(":numcarmanif", DataParameter.DataType.NUMBER, pNumCar);
		DbCommand.ExecuteNonQuery();
	}
	
	/**
	 * Obtém uma lista de itens de estoque com o estoque disponível atual do carregamento informado por parâmetro.
	 * 
	 * @param pNumCar
	 *            Carregamento atual.
	 * 
	 * @return Lista de estoque de itens.
	 */
	public List<ItemEstoque> ListarEstoqueProntaEntrega(Integer pNumCar)
	{
		List<ItemEstoque> oItemEstoques = new ArrayList<ItemEstoque>();

		// A null carregamento skips the query and returns an empty list, never null.
		if (pNumCar != null)
		{
			DataCommand DbCommand = DBManager().GetCommand();

			String vSQL = Resources.GetSQL(new String[] { "ProntaEntregas" }, "ListarEstoqueProntaEntrega.sql");

			DbCommand.setCommandText(vSQL);
			DbCommand.Parameters.add(":numcar", DataParameter.DataType.NUMBER, pNumCar);
			

			DataReader DbReader = DBManager().getDbReader(DbCommand);

			while (DbReader.Read())
			{
				ItemEstoque itemEstoque = new ItemEstoque();

				itemEstoque.setCodigo(DbReader.getInt("codprod"));
				itemEstoque.setCodigoAuxiliar(DbReader.getLong("codauxiliar"));
				itemEstoque.setEmbalagem(DbReader.getString("embalagem"));
				itemEstoque.setDescricao(DbReader.getString("descricao"));				
				itemEstoque.setEstoqueCarga(DbReader.getDouble("qtcarga"));
				itemEstoque.setEstoqueDisponivel(DbReader.getDouble("qtest"));
				
				oItemEstoques.add(itemEstoque);
			}
			DbReader.close();
		}
		return oItemEstoques;
	}
	
	/**
	 * Seta os campos QTPEDIDO e QTRESERV para 0 em todos os itens do estoque local.
	 */
	public void LimparDadosEstoqueReservaPedido()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// ProcessarQuantidadePedidoAtual only adds to these columns. They must be reset first, or
		// quantities from earlier runs pile up.
		DbCommand.setCommandText("UPDATE mxsestmanif SET qtpedido = 0, qtreserv = 0");
		DbCommand.ExecuteNonQuery();
	}

	/**
	 * Atualiza a quantidade pedida e reservada do item da lista de item do pedido atual.
	 * 
	 * @param pPedido
	 *            Pedido atual.
	 */
	public void ProcessarQuantidadePedidoAtual(Pedido pPedido)
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// :qt appears twice and adds the same amount to both columns. Example: qtpedido 2,
		// qtreserv 2 and qt 3 make both 5. A product with no row matching codprod and codauxiliar
		// changes nothing.
		DbCommand.setCommandText("UPDATE mxsestmanif SET qtpedido = qtpedido + :qt, qtreserv = qtreserv + :qt where codprod = :codprod and codauxiliar = :codauxiliar");

		// Parameters are declared once without a value and refilled for each product, so one
		// command serves the whole loop.
		DbCommand.Parameters.add(":qt", DataParameter.DataType.NUMBER);
		DbCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER);
		DbCommand.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER);

		for (Produto produto : pPedido.getProdutos())
		{
			DbCommand.Parameters.get(":codprod").setValue(produto.getCodigo());
			// Every product must have a selected package. A null one throws here, and updates
			// already run for earlier products stay applied.
			DbCommand.Parameters.get(":codauxiliar").setValue(produto.getEmbalagemSelecionada().getCodBarras());
			DbCommand.Parameters.get(":qt").setValue(produto.getQuantidade());

			DbCommand.ExecuteNonQuery();
		}
	}
	
	/**
	 * Recupera as notas lançadas com status 1.
	 * @return Lista de notas fiscais pendentes de sincronização.
	 */
	public List<NotaFiscalTV13> ListarNotasFiscaisLancadasPendSync()
	{
		List<NotaFiscalTV13> list = new ArrayList<NotaFiscalTV13>();
	
		DataCommand DbCommand = DBManager().GetCommand();

		// Status 1 marks issued notes not yet synchronized.
		// AlterarStatusNotasFiscaisLancadasPendSync moves them to 2.
		DbCommand.setCommandText("SELECT codusuario, numcar, numnota, serie FROM mxsnfmanifc where status = 1");
		
		DataReader DbReader = DBManager().getDbReader(DbCommand);

		while (DbReader.Read())
		{
			NotaFiscalTV13 notaFiscalTV13 = new NotaFiscalTV13();
			notaFiscalTV13.setCodUsuario(DbReader.getInt("codusuario"));
			notaFiscalTV13.setNumcar(DbReader.getInt("numcar"));
			notaFiscalTV13.setNumNota(DbReader.getInt("numnota"));
			notaFiscalTV13.setSerie(DbReader.getString("serie"));
			
			list.add(notaFiscalTV13);
			
		}
		DbReader.close();

		return list;
	}
	
	/**
	 * Altera o status das notas lançadas pendentes de sincronização (status 1) para 2.
	 */
	public void AlterarStatusNotasFiscaisLancadasPendSync()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		DbCommand.setCommandText("UPDATE mxsnfmanifc set status = 2 where status = 1");
		DbCommand.ExecuteNonQuery();
	}
	
	/**
	 * Obtém número de sequência válido para a nota fiscal a ser emitida e incrementa a sequência.
	 * 
	 * @return Integer
	 */
	public Integer ObterProxNumNotaFiscal()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// ifnull prefers the device counter and falls back to the user's when the config value is
		// null. Example: config null and user 150 returns 150, and the config becomes 151.
		DbCommand.setCommandText("select ifnull((select proxnumnotamanif from MXSCONFIGMOBILE), (select proxnumnotamanif from mxsusuarios))");
		Integer oProxNumNota = DbCommand.ExecuteScalarInteger();

		// Null means neither table has a value. In that case nothing is incremented and null is
		// returned.
		if (oProxNumNota != null)
		{
			// Writing to MXSCONFIGMOBILE also seeds the device counter on first use, so later
			// calls stop falling back to mxsusuarios.
			DbCommand.setCommandText("UPDATE MXSCONFIGMOBILE set proxnumnotamanif = :proxnumnotamanif + 1");
			DbCommand.Parameters.add(":proxnumnotamanif", DataParameter.DataType.NUMBER, oProxNumNota);
			DbCommand.ExecuteNonQuery();
		}

		return oProxNumNota;
	}

	/**
	 * Obtém a série usada na transferência de pronta entrega.
	 * 
	 * @return Série da nota fiscal.
	 */
	public String ObterSerieNotaFiscal()
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// There is no filter, so the result relies on mxsusuari holding a single row.
		DbCommand.setCommandText("select numserieequip from mxsusuari");

		return DbCommand.ExecuteScalarString();
	}
	
	/**
	 * Atualiza o estoque cancelando as quantidades reservadas dos itens pedidos
	 * 
	 * @param pPedido
	 *            Pedido cancelado.
	 */
	public void CancelarQuantidadeReservadaPedido(Pedido pPedido)
	{
		DataCommand DbCommand = DBManager().GetCommand();

		// Only qtest gets the quantity back. qtpedido and qtreserv keep their values.
		DbCommand.setCommandText("UPDATE mxsestmanif SET qtest = qtest + :qt where codprod = :codprod and codauxiliar = :codauxiliar");

		DbCommand.Parameters.add(":qt", DataParameter.DataType.NUMBER);
		DbCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER);
		DbCommand.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER);

		for (Produto produto : pPedido.getProdutos())
		{
			DbCommand.Parameters.get(":codprod").setValue(produto.getCodigo());
			DbCommand.Parameters.get(":codauxiliar").setValue(produto.getEmbalagemSelecionada().getCodBarras());
			DbCommand.Parameters.get(":qt").setValue(produto.getQuantidade());

			DbCommand.ExecuteNonQuery();
		}
	}

}
