package selratia.android.DAL;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.sql.SQLOrcamentos;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

	/**
	 * Lista orçamentos
	 * 
	 * @param pfiltro
	 *            - Filtro
	 * @return - Lista de {@link Pedido}.
	 */
	public List<Pedido> ListarOrcamentos(PedidoFilter pfiltro) {
		List<Pedido> list = new java.util.ArrayList<>();
		String query = SQLOrcamentos.Listar();
		StringBuilder filtros = new StringBuilder();
		StringBuilder limites = new StringBuilder(" ");

		// Parameters are added as filter clauses are built, so each placeholder appended to
		// filtros has its value bound in the same branch.
		DataCommand command = DBManager().GetCommand();

		// informa data inicio e data fim da pesquisa ou informa um intervalo amplo para pegar todos os registro no tempo.
		if (pfiltro.isPesquisaDataFaturamento()) {
			Calendar cal = Calendar.getInstance();
			// With the billing-date search, the creation-date window is opened from 1970-01-01 to
			// 2099-12-31, so :pdatainicio and :pdatafim still get bound and the user's dates
			// filter DTENTREGA instead. Calendar.set keeps the current time of day, and months
			// start at zero, so 12 - 1 is December.
			cal.set(1970, 0, 1);

			Date datainicioap = cal.getTime();

			cal.set(2099, 12 - 1, 31);
			Date datafimap = cal.getTime();

			command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, datainicioap);
			command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, datafimap);

			filtros.append(" AND  mxsorcamento.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
			command.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, pfiltro.getDataInicio());
			command.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, pfiltro.getDataFim());

		} else {
			command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, pfiltro.getDataInicio());
			command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, pfiltro.getDataFim());
		}

		if (pfiltro.getCodigoCliente() != null) {
			filtros.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
			command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, pfiltro.getCodigoCliente());
		}

		if (pfiltro.getNomeCliente() != null) {
			// The name is upper-cased with single quotes doubled, and it is matched anywhere in
			// either the company name or the trade name.
			filtros.append("AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%" + pfiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%' OR UPPER(MXSCLIENT.FANTASIA) LIKE '%" + pfiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%')");
		}

		if (pfiltro.getCnpjCliente() != null) {
			// Both sides have '-', '/' and '.' stripped before LIKE, so formatted and bare input
			// match. For example, "12.345/6-7" and "1234567" both become "1234567".
			filtros.append(String.format(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE('%s', '-',''), '/',''),'.','') ", pfiltro.getCnpjCliente().replace("'", "''")));
		}

		// A status of 3 adds no condition, so rows of every status are listed.
		if (pfiltro.getStatusPedido() != 3) {
			filtros.append(" AND MXSORCAMENTO.STATUS = :STATUS ");
			command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, pfiltro.getStatusPedido());
		}

		if (!pfiltro.isMostrarOrcamentosUtilizados()) {
			filtros.append(" AND MXSORCAMENTO.NUMPED_ERP is null ");
		}

		// A branch code of "0" adds no branch condition, the same as null.
		if (pfiltro.getCodigoFilial() != null && !pfiltro.getCodigoFilial().equals("0")) {
			filtros.append(String.format(" AND MXSORCAMENTO.CODFILIAL = '%s'", pfiltro.getCodigoFilial().replace("'", "''")));
		}
		//Filtro de limite de resultados
		if (pfiltro.getNumRows() != null && pfiltro.getNumRows() != -1) {
			limites.append(String.format(" LIMIT %d", pfiltro.getNumRows()));
		}
		//filtro de ordenação crescente ou decrescente
		boolean isOrdenacaoData = pfiltro.getTpOrdenacao() == null || pfiltro.getTpOrdenacao().intValue() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
		String ordenacao = pfiltro.isDecrescente() ? "DESC" : "ASC";
		// ordenação para pegar o periodo
		if (pfiltro.getNumRows() != null) {
			if (isOrdenacaoData)
				filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", cliente ASC, mxsorcamento.numorca DESC");
			else
				filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao + ", cliente ASC");

		} else {
			if (isOrdenacaoData)
				filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", mxsorcamento.numorca DESC");
			else
				filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao);
		}

		// ORDER BY is appended after the AND conditions in filtros, so {ADITIONALPARAM} must sit
		// where both a trailing condition and an ORDER BY are valid. LIMIT goes separately into
		// {LIMITE}.
		String commandText = query.replace("{LIMITE}", limites).replace("{ADITIONALPARAM}", filtros.toString());
		command.setCommandText(commandText);

		DataReader dr = DBManager().getDbReader(command);

		while (dr.Read()) {
			Pedido pedido = new Pedido();
			pedido.setData(dr.getDate("DATA"));
			// If DTENTREGA cannot be read, the billing forecast falls back to the current date and
			// time.
			try {
				pedido.setDataPrevisaoFaturamento(dr.getDateOrNull("DTENTREGA"));
			} catch (Exception e) {
				pedido.setDataPrevisaoFaturamento(Calendar.getInstance().getTime());
			}
			pedido.setNumPedido(dr.getLong("NUMORCA"));
			pedido.setNumPedidoERP(dr.getLong("NUMORCA_ERP"));
			// Only "S" marks a broker quote. Any other value reads as false.
			pedido.setBroker(dr.getString("BROKER").equals("S"));

			Cliente cliente = new Cliente();
			cliente.setCodigo(dr.getInt("CODCLI"));
			cliente.setNome(dr.getString("CLIENTE"));
			pedido.setCliente(cliente);

			TipoVenda tipoVenda = new TipoVenda();
			tipoVenda.setCodigo(dr.getInt("CONDVENDA"));
			pedido.setTipoVenda(tipoVenda);
			PosicaoPedido posicao = new PosicaoPedido();
			posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(dr.getInt("POSICAO")));
			pedido.setPosicao(posicao);

			StatusEnvio statusEnvio = new StatusEnvio();
			statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
			pedido.setStatus(statusEnvio);
			pedido.setTotalReducoesSuframaPisCofins(dr.getDouble("totalreducoessuframapiscofins"));
			Critica critica = new Critica();
			critica.setTipo(Critica.TipoCritica.MapIntToEnum(dr.getInt("TIPOCRITICA")));
			pedido.setUltimaCritica(critica);
			pedido.setNumCarregamento(dr.getIntOrNull("NUMCAR"));
			pedido.setNumNotaFiscal(dr.getLongOrNull("NUMNOTA"));
			pedido.setQtdeItens(dr.getInt("QTITENS"));

			PlanoPagamento planoPagamento = new PlanoPagamento();
			planoPagamento.setCodigo(dr.getInt("CODPLPAG"));
			planoPagamento.setDescricao(dr.getString("PLPAG"));
			pedido.setPlanoPagamento(planoPagamento);
			Cobranca cobranca = new Cobranca();
			cobranca.setCodigo(dr.getString("CODCOB"));
			cobranca.setDescricao(dr.getString("CODCOB"));
			pedido.setCobranca(cobranca);
			pedido.setValorTotal(dr.getDouble("VLTOTAL"));
			pedido.setValorTabela(dr.getDouble("VLTABELA"));
			pedido.setPesoBruto(dr.getDouble("PESOBRUTO"));
			pedido.setOrcamento(new OrcamentoPedido());
			// A quote counts as imported when NUMPED is not null.
			pedido.getOrcamento().setImportado(dr.getIntOrNull("NUMPED") != null);
			pedido.getOrcamento().setValidade(dr.getDate("VALIDADE"));
			pedido.getOrcamento().setNumPedido(dr.getLongOrNull("NUMPED_ERP"));
			list.add(pedido);
		}
		dr.close();
		return list;
	}

    /**
     * Returns a flat list with two strings per row, the total value then the table value. For
     * example, one row gives [vltotal, vltabela], and two rows give four entries in that order.
     */
    public List<String> ListarTotalOrcamentos(PedidoFilter pedidofiltro) {
        List<String> list = new java.util.ArrayList<>();
        String query = SQLOrcamentos.ListarTotalOrcamento();

        StringBuilder filtros = new StringBuilder();
        StringBuilder limites = new StringBuilder(" ");

        DataCommand command = DBManager().GetCommand();

        if (pedidofiltro.isPesquisaDataFaturamento()) {
            Calendar cal = Calendar.getInstance();
            cal.set(1970, 0, 1);

            Date datainicioap = cal.getTime();

            cal.set(2099, 12 - 1, 31);
            Date datafimap = cal.getTime();

            command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, datainicioap);
            command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, datafimap);

            filtros.append(" AND  mxsorcamento.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
            command.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, pedidofiltro.getDataInicio());
            command.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, pedidofiltro.getDataFim());

        } else {
            command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, pedidofiltro.getDataInicio());
            command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, pedidofiltro.getDataFim());
        }

        // Cláusulas WHERE e ORDER BY são criadas de acordo com o preenchimento do objeto de filtro
        if (pedidofiltro.getCodigoCliente() != null) {
            filtros.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
            command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, pedidofiltro.getCodigoCliente());
        }

        if (pedidofiltro.getNomeCliente() != null) {
            filtros.append("AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%" + pedidofiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%' OR UPPER(MXSCLIENT.FANTASIA) LIKE '%" + pedidofiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%')");
        }

        if (pedidofiltro.getCnpjCliente() != null) {
            filtros.append(String.format(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE('%s', '-',''), '/',''),'.','') ", pedidofiltro.getCnpjCliente().replace("'", "''")));
        }

        if (pedidofiltro.getStatusPedido() != 3) {
            filtros.append(" AND MXSORCAMENTO.STATUS = :STATUS ");
            command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, pedidofiltro.getStatusPedido());
        }

        if(!pedidofiltro.isMostrarOrcamentosUtilizados()){
            filtros.append(" AND MXSORCAMENTO.NUMPED_ERP is null ");
        }

        if (pedidofiltro.getCodigoFilial() != null && !pedidofiltro.getCodigoFilial().equals("0")) {
            filtros.append(String.format(" AND MXSORCAMENTO.CODFILIAL = '%s'", pedidofiltro.getCodigoFilial().replace("'", "''")));
        }

        // Um limite de linhas pode ser especificado
        if (pedidofiltro.getNumRows() != null && pedidofiltro.getNumRows() != -1) {
            limites.append(String.format(" LIMIT %d", pedidofiltro.getNumRows()));
        }

        boolean isOrdenacaoData = pedidofiltro.getTpOrdenacao() == null || pedidofiltro.getTpOrdenacao().intValue() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
        String ordenacao = pedidofiltro.isDecrescente() ? "DESC" : "ASC";

        if (pedidofiltro.getNumRows() != null) {
            if (isOrdenacaoData) {
                filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", cliente ASC, mxsorcamento.numorca DESC");
            } else {
                filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao + ", cliente ASC");
            }
        } else {
            if (isOrdenacaoData) {
                filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", mxsorcamento.numorca DESC");
            } else {
                filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao);
            }
        }

        // Substitui parâmetros de limite e filtros dinâmicos na consulta padrão com os do respectivo objeto de filtro gerado acima
        String commandText = query.replace("{LIMITE}", limites).replace("{ADITIONALPARAM}", filtros.toString());
        command.setCommandText(commandText);
        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()) {
            String vltotal = new String();
            String vltabela = new String();
            vltotal = String.valueOf(dr.getDouble(0));
            vltabela = String.valueOf(dr.getDouble(1));
            list.add(vltotal);
            list.add(vltabela);
        }
        dr.close();
        return list;
    }

	/**
	 * Deletes by quote number. The parameter is named :NUMPED but is matched against NUMORCA.
	 */
	public void ExcluirOrcamento(long numorca) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numorca);
        command.setCommandText("DELETE FROM MXSORCAMENTO WHERE NUMORCA = :NUMPED");
        command.ExecuteNonQuery();
    }

    public void AtualizarStatusOrcamento(long numorca, int status){
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("UPDATE MXSORCAMENTO SET STATUS = :STATUS WHERE NUMORCA = :NUMORCA");
        command.Parameters.add(":NUMORCA", DataParameter.DataType.NUMBER, numorca);
        command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, status);
        command.ExecuteNonQuery();
    }

    /**
     * Unlike the two-argument overload, this one also stores the ERP number and the position,
     * using the SQL from SQLOrcamentos.AtualizarStatus.
     */
    public void AtualizarStatusOrcamento(long numorca, long numorcaerp, StatusEnvioEnum status, PosicaoPedidoEnum posicaoPedido) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLOrcamentos.AtualizarStatus());
        command.Parameters.add(":numorca", DataParameter.DataType.NUMBER, numorca);
        command.Parameters.add(":numorca_erp", DataParameter.DataType.NUMBER, numorcaerp);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicaoPedido.getCodigo());
        command.ExecuteNonQuery();
    }

    /**
     * Reads the gzipped JSON copy of the quote, then overwrites NUMPED, STATUS and POSICAO on it
     * with the current table columns. Returns null when no stored data exists. A read failure is
     * rethrown as BLLGeneralException.
     */
    public Pedido CarregarOrcamento(long numOrcamento) throws BLLGeneralException {
        DataCommand command = DBManager().GetCommand();
        //acessa tabela de orcamentos
        command.setCommandText(SQLOrcamentos.Carregar());
        command.Parameters.add(":NUMORCA", DataParameter.DataType.NUMBER, numOrcamento);
        byte[] data = command.ExecuteScalarByteArray();
        //caso nao haja orcamento, retorna nulo
        if (data == null) {
            return null;
        }
        Pedido pedido;
        try {
            //armazena dados em um objeto
            pedido = (Pedido) JSONSerializationManager.DeserializeAndUnGZipObject(data, Pedido.class);
        } catch (IOException e) {
            throw new BLLGeneralException("Erro ao recuperar orçamento", e);
        }

        // Reuses the same command, so the :NUMORCA value bound above still applies to this query.
        command.setCommandText("SELECT NUMPED, STATUS, POSICAO FROM MXSORCAMENTO WHERE NUMORCA = :NUMORCA");
        DataReader dr = DBManager().getDbReader(command);
        while (dr.Read()) {
            pedido.getOrcamento().setNumPedido(dr.getLongOrNull("NUMPED"));
            pedido.getOrcamento().setImportado(pedido.getOrcamento().getNumPedido() != null);
            PosicaoPedido posicao = new PosicaoPedido();
            posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(dr.getInt("POSICAO")));
            pedido.setPosicao(posicao);
            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
            pedido.setStatus(statusEnvio);
        }
        dr.close();
        return pedido;
    }

    //TODO validar onde é usado isTipoVendaRemessaFutura
    public int ObterQuantidadePedidosPendentes(boolean isTipoVendaRemessaFutura) {
        // Counts orders with STATUS below 1, or below 2 for future-delivery sales.
        int finalStatus = isTipoVendaRemessaFutura ? 2 : 1;
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM MXSPEDIDO WHERE STATUS < :PSTATUS");
        command.Parameters.add("PSTATUS", DataParameter.DataType.NUMBER, finalStatus);
        return command.ExecuteScalarInteger();
    }


    public Pedido ObterPrevisaoDeFaturamento() {
        Pedido pedido = new Pedido();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarDiasEnt());
        // Uses the client currently held by App. If no row is found, the returned Pedido keeps its
        // default delivery days.
        Integer ParametroCodCli = App.getCliente().getCodigo();
        command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, ParametroCodCli);
        DataReader dr = DBManager().getDbReader(command);

        if (dr.Read()) {
            int diaspraentrega = dr.getInt("DIASENTREGA");
			pedido.setDiasentrega(diaspraentrega);
        }
        dr.close();
        return pedido;
    }

	//TODO validar onde é usado isTipoVendaRemessaFutura
	public int ObterQuantidadeOrcamentosPendentes(boolean isTipoVendaRemessaFutura) {
		// Counts quotes with STATUS below 1, or below 2 for future-delivery sales.
		int finalStatus = isTipoVendaRemessaFutura ? 2 : 1;
		DataCommand command = DBManager().GetCommand();
		command.setCommandText("SELECT COUNT(*) FROM MXSORCAMENTO WHERE STATUS < :PSTATUS");
		command.Parameters.add("PSTATUS", DataParameter.DataType.NUMBER, finalStatus);
		return command.ExecuteScalarInteger();
	}
}
