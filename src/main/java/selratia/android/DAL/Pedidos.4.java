package selratia.android.DAL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

    /**
     * Builds the order listing by filling the placeholders in SQLPedidos.Listar() from
     * configuration and by adding the filter, ordering and paging clauses from pedidoFilter. Every
     * placeholder must be replaced before the text is run.
     */
    public List<Pedido> ListarPedidos(PedidoFilter pedidoFilter) {
        List<Pedido> list = new java.util.ArrayList<Pedido>();

        String cmdText = SQLPedidos.Listar();

        StringBuilder sb = new StringBuilder();

        OrigemConfiguracoes portalExecExecutivos = OrigemConfiguracoes.SelraTia;
        String codUsuariosIntegradora = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
        boolean habilitarDadosEntrega = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "HABILITAR_DADOS_ENTREGA", false);

        if (codUsuariosIntegradora.contains(String.valueOf(App.getUsuario().getId()))) {
            cmdText = cmdText.replace("{COD_USUR_USA_INTEGRADORA}", "'S'");
        }
        else {
            cmdText = cmdText.replace("{COD_USUR_USA_INTEGRADORA}", "'N'");
        }

        String mostrarValorHistoricoListarPedidos = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", "N");
        // When orders are split, the history filters are dropped and the historical value is
        // always shown, whatever MOSTRAR_VALOR_HISTORICO_LISTAGEM says.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "USA_DESMEMBRAMENTO_PEDIDO", "N").equals("S")){
            cmdText = cmdText.replace("{FILTRARPED}", " ");
            cmdText = cmdText.replace("{FILTERHISTORICO}", " mxshistoricopedc.numped as numpedwinthor, ");
            cmdText = cmdText.replace("{FILTRARNUMPEDERPPEDIDO}", " ");
            mostrarValorHistoricoListarPedidos = "S";
        }
        else {
            cmdText = cmdText.replace("{FILTRARPED}", " AND (ifnull(ultimonumpederpcritica, mxspedido.numped_erp) = mxshistoricopedc.numped or ( mxspedido.numped = mxshistoricopedc.numpedrca and (ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) = mxshistoricopedc.numped) and (mxspedido.codcli = mxshistoricopedc.codcli and mxspedido.codfilial = mxshistoricopedc.codfilial)) or mxspedido.status = 0 or brinde = 'S') ");
            cmdText = cmdText.replace("{FILTERHISTORICO}", " (case when ((mxspedido.numped_erp) == 0) THEN ifnull(mxshistoricopedc.numped, mxspedido.numped_erp) end) as numpedwinthor, ");
            cmdText = cmdText.replace("{FILTRARNUMPEDERPPEDIDO}", " AND (mxshistoricopedc.numped = mxspedido.numped_erp or brinde = 'S')");
        }

        DataCommand dataCommand = DBManager().GetCommand();
        dataCommand.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
        dataCommand.Parameters.add(":MOSTRAR_VALOR_HISTORICO_LISTAGEM", DataType.STRING, mostrarValorHistoricoListarPedidos);

        // When searching by billing date, the typed-date range is opened to 1970 through 2099 so
        // it lets every row through. The real filter then runs on dtentrega using the _fat
        // parameters.
        if(pedidoFilter.isPesquisaDataFaturamento()) {
            Calendar dataNula = Calendar.getInstance();
            dataNula.set(1970, Calendar.JANUARY, 1);

            Date dataInicial = dataNula.getTime();

            Calendar dataFinal = Calendar.getInstance();
            dataFinal.set(2099, Calendar.DECEMBER, 31);

            Date dataFim = dataFinal.getTime();

            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, dataInicial);
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, dataFim);

            sb.append(" AND mxspedido.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
            
            dataCommand.Parameters.add(":pdatainicio_fat", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim_fat", DataType.DATETIME, pedidoFilter.getDataFim());
        }
        else if(pedidoFilter.isPesquisaDataDigitacaoPedido()) {
            // The typed-date search and the default case bind the same range.
            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, pedidoFilter.getDataFim());
        }
        else{
            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, pedidoFilter.getDataFim());
        }

        // An order code of 0 counts as no code, the same as null.
        if (pedidoFilter.getCodigoPedido() != null && pedidoFilter.getCodigoPedido().longValue() != 0) {
            sb.append(" AND  mxspedido.numped = :numped");
            dataCommand.Parameters.add(":numped", DataType.NUMBER, pedidoFilter.getCodigoPedido());
        }

        if (pedidoFilter.getCodigoCliente() != null) {
            sb.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
            dataCommand.Parameters.add(":CODCLI", DataType.NUMBER, pedidoFilter.getCodigoCliente());
        }

        if (pedidoFilter.getNomeCliente() != null) {
            // The same uppercased name is bound twice so that it matches either the company name
            // or the trade name.
            sb.append(" AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%' || :NOMECLIENTE || '%'" + " OR UPPER(MXSCLIENT.FANTASIA) LIKE '%' || :NOMEFANTASIA || '%')");
            dataCommand.Parameters.add(":NOMECLIENTE", DataType.STRING, pedidoFilter.getNomeCliente().toUpperCase());
            dataCommand.Parameters.add(":NOMEFANTASIA", DataType.STRING, pedidoFilter.getNomeCliente().toUpperCase());
        }

        if (pedidoFilter.getCnpjCliente() != null) {
            // Dashes, slashes and dots are stripped from both sides, so "12.345.678/0001-90" and
            // "12345678000190" compare equal. No wildcards are added, so only a full match passes
            // unless the caller supplies them.
            sb.append(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CNPJCLIENTE, '-',''), '/',''),'.','') ");
            dataCommand.Parameters.add(":CNPJCLIENTE", DataType.STRING, pedidoFilter.getCnpjCliente());
        }

        // A status of 3 adds no status filter.
        if (pedidoFilter.getStatusPedido() != null && pedidoFilter.getStatusPedido().intValue() != 3) {
            sb.append(" AND MXSPEDIDO.STATUS = :STATUS ");
            dataCommand.Parameters.add(":STATUS", DataType.NUMBER, pedidoFilter.getStatusPedido());
        }

        // An empty position or "T" adds no position filter.
        if (pedidoFilter.getPosicaoPedido() != null && !pedidoFilter.getPosicaoPedido().equals("") && !pedidoFilter.getPosicaoPedido().equals("T")) {
            sb.append(" AND POSICAO_ERP = :POSICAO_ERP ");
            dataCommand.Parameters.add(":POSICAO_ERP", DataType.STRING, pedidoFilter.getPosicaoPedido());
        }

        // Branch "0" adds no branch filter.
        if (pedidoFilter.getCodigoFilial() != null && !pedidoFilter.getCodigoFilial().equals("0")) {
            sb.append(" AND MXSPEDIDO.CODFILIAL = :CODFILIAL");
            dataCommand.Parameters.add(":CODFILIAL", DataType.STRING, pedidoFilter.getCodigoFilial());
        }

        // Exactly one of the two CONDVENDA conditions is always added, so guarantee orders and
        // other orders never show up together.
        if (pedidoFilter.isPedidoGarantia()) {
            sb.append(" AND MXSPEDIDO.CONDVENDA = 150 ");
        } else {
            sb.append(" AND MXSPEDIDO.CONDVENDA <> 150 ");
        }

        // Verifica se está ordenado por data ou por numero do pedido
        boolean isOrdenarData;
        // A null sort type falls back to ordering by date.
        if (pedidoFilter.getTpOrdenacao() != null && pedidoFilter.getTpOrdenacao().intValue() != selratia.android.BLL.Pedidos.TPORDENACAO_DATA) {
            isOrdenarData = false;
        } else {
            isOrdenarData = true;
        }

        String strOrdenacao = "ASC";
        // The direction applies only to the first sort key. The tie-breakers keep their fixed
        // directions.
        if (pedidoFilter.isDecrescente()) {
            strOrdenacao = "DESC";
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "FILTRAR_PEDIDOS_DATA_HIST", false)) {
            int dias = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(portalExecExecutivos, "CATALOGO_PEDIDOS_DIAS_SYNC", 90);
            // The day count goes straight into the SQL text, so 90 gives date('now', '-90 days').
            cmdText = cmdText.replace("{FILTRODATA}", "AND date(mxspedido.data) >= date('now', '-" + dias + " days') ");
        }
        else {
            cmdText = cmdText.replace("{FILTRODATA}", "");
        }

        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "NAO_FILTRAR_CODUSUR_HIST", false)){
            cmdText = cmdText.replace("{FILTRACODUSUR}", "");
        }
        else {
            cmdText = cmdText.replace("{FILTRACODUSUR}", "AND mxshistoricopedc.codusur = mxspedido.codusur " );
        }

        int numRows = -1;

        if (pedidoFilter.getNumRows() != null) {
            // With a row count set, cliente ASC also breaks ties, so rows with equal date or
            // number keep a fixed order across LIMIT/OFFSET pages.
            if (isOrdenarData) {//Ordena a consulta por data, cliente e numero do pedido.
                sb.append(" ORDER BY date(mxspedido.data) " + strOrdenacao + ", cliente ASC, mxspedido.numped DESC");
            }
            else {
                sb.append(" ORDER BY mxspedido.numped " + strOrdenacao + ", cliente ASC");
            }
        } else {

            if (isOrdenarData) {
                sb.append(" ORDER BY date(mxspedido.data) " + strOrdenacao + ", mxspedido.numped DESC");
            } else {
                sb.append(" ORDER BY mxspedido.numped " + strOrdenacao);
            }

        }

        if (pedidoFilter.getNumRows() != null) {
            numRows = pedidoFilter.getNumRows();
        }

        // A row count of -1 means no limit. OFFSET is only written after a LIMIT, because SQLite
        // accepts OFFSET only as part of a LIMIT clause.
        if (pedidoFilter.getNumRows() != null && pedidoFilter.getNumRows().intValue() != -1) {
            sb.append(String.format(" LIMIT %d", numRows));

            if (pedidoFilter.getOffset() != null) {
                sb.append(String.format(" OFFSET %d", pedidoFilter.getOffset()));
            }

        }

        // The sb clauses must stay in this order: filters, then ORDER BY, then LIMIT/OFFSET. They
        // all go into one placeholder, so a filter appended after the ORDER BY would produce
        // invalid SQL.
        cmdText = cmdText.replace("{ADITIONALPARAM}", sb.toString());
        dataCommand.setCommandText(cmdText);

        DataReader dataReader = DBManager().getDbReader(dataCommand);
        while (dataReader.Read()) {
            Pedido entity = new Pedido();
            try {
                // If DATA cannot be read, the current time is used instead. datahistorico is read
                // again in the catch because the exception may come before it was set.
                entity.setData(dataReader.getDate("DATA"));
                entity.setDataHistorico(dataReader.getString("datahistorico"));
            } catch (Exception ex) {
                entity.setData(Calendar.getInstance().getTime());
                entity.setDataHistorico(dataReader.getString("datahistorico"));
            }
            entity.setDataPrevisaoFaturamento(dataReader.getDateOrNull("DTENTREGA"));
            entity.setNumPedido(dataReader.getLong("NUMPED"));
            entity.setNumPedidoERP(dataReader.getLong("NUMPED_ERP"));
            entity.setNumPedidoPreposto(dataReader.getLong("NUMPEDPREPOSTO"));
            entity.setNumPedidoWinthor(dataReader.getLong("NUMPEDWINTHOR"));
            // These flag columns must not be null, because equals is called on the value that was
            // read.
            entity.setBroker(dataReader.getString("BROKER").equals("S"));
            entity.setPossuiDevolucaoNoERP(dataReader.getString("POSSUI_DEVOLUCAO_ERP").equals("S"));
            entity.setBloqueadoPorLimiteCredito(dataReader.getString("bloqueado_por_limite_credito").equals("S"));
            entity.setBloqueadoPorInadimplencia(dataReader.getString("bloqueado_por_inadimplencia").equals("S"));
            entity.setDataAberturaPedido(dataReader.getDateOrNull("dtaberturapedpalm"));

            Cliente objCliente = new Cliente();
            objCliente.setCodigo(dataReader.getInt("codcli"));
            objCliente.setNome(dataReader.getString("CLIENTE"));
            entity.setCliente(objCliente);
            entity.setComplementarOuOriginal(dataReader.getInt("ped_complementar"));

            entity.setCodEndEnt(dataReader.getInt("codendent"));

            TipoVenda objTipoVenda = new TipoVenda();
            objTipoVenda.setCodigo(dataReader.getInt("CONDVENDA"));
            entity.setTipoVenda(objTipoVenda);

            entity.setPedidoIndenizacao("S".equals(dataReader.getString("pedindenizacao")));
            entity.setNumIndenizacao(dataReader.getLongOrNull("numindenizacao"));

            PosicaoPedido posicaoPedido = new PosicaoPedido();
            // charAt(0) needs a non-empty POSICAO_ERP on every row.
            posicaoPedido.setValor(PosicaoPedidoEnum.MapCharToEnum(dataReader.getString("POSICAO_ERP").charAt(0)));
            entity.setPosicao(posicaoPedido);

            StatusEnvio status = new StatusEnvio();
            status.setValor(StatusEnvioEnum.MapIntToEnum(dataReader.getInt("STATUS")));
            entity.setStatus(status);

            entity.setTotalReducoesSuframaPisCofins(dataReader.getDouble("totalreducoessuframapiscofins"));

            // The gift flag is only computed for sent orders. For other statuses it is left at the
            // entity's default.
            if(status.getValor().name().equals("Enviado")){
                entity.setPedidoGerouBrinde(gerouBrinde(entity));
            }

            Critica objCritica = new Critica();
            objCritica.setTipo(Critica.TipoCritica.MapIntToEnum(dataReader.getInt("TIPOCRITICA")));
            entity.setUltimaCritica(objCritica);

            // Sem critica e sem data de historico, a posicao fica desconhecida.
            if (objCritica.getTipo() == Critica.TipoCritica.Nenhuma && Primitives.IsNullOrEmpty(entity.getDataHistorico())) {
                entity.getPosicao().setValor(PosicaoPedidoEnum.Desconhecido);
            }

            entity.setNumCarregamento(dataReader.getIntOrNull("NUMCAR"));
            entity.setNumNotaFiscal(dataReader.getLongOrNull("NUMNOTA"));
            entity.setQtdeItens(dataReader.getInt("QTITENS"));

            PlanoPagamento objPlanoPgto = new PlanoPagamento();
            objPlanoPgto.setCodigo(dataReader.getInt("CODPLPAG"));
            objPlanoPgto.setDescricao(dataReader.getString("PLPAG"));
            entity.setPlanoPagamento(objPlanoPgto);

            Cobranca objCobranca = new Cobranca();
            objCobranca.setCodigo(dataReader.getString("CODCOB"));
            objCobranca.setDescricao(dataReader.getString("COBRANCA"));
            objCobranca.setCartao("S".equals(dataReader.getString("CARTAO")));
            entity.setCobranca(objCobranca);

            entity.setValorTotal(dataReader.getDouble("VLTOTAL"));
            entity.setValorTabela(dataReader.getDouble("VLTABELA"));
            entity.setPesoBruto(dataReader.getDouble("PESOBRUTO"));
            // The cloud code is cast to int. It is -1 whenever delivery data is disabled.
            entity.setStatusEntrega(habilitarDadosEntrega ? (int) dataReader.getLong("codigo_pedido_nuvem") : -1);

            if (pedidoFilter.isVerificarFC()) {
                // These settings are read again for every row that has the check enabled.
                boolean usarIntegradoraPadrao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
                String codUsuariosIntegradoraPedido = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
                String userLogadoPlataforma = String.valueOf(App.getUsuario().getId());
                // The Winthor number is used for cuts and shortages when an integrator applies or
                // when that number is non-zero. Otherwise the local order number is used.
                if(usarIntegradoraPadrao || codUsuariosIntegradoraPedido.contains(userLogadoPlataforma) || entity.getNumPedidoWinthor() != 0L){
                    entity.setExistemCortes(ExistemCortes(entity.getNumPedidoWinthor()));
                    entity.setExistemFaltas(ExistemFaltas(entity.getNumPedidoWinthor()));
                }else{
                    entity.setExistemCortes(ExistemCortes(entity.getNumPedido()));
                    entity.setExistemFaltas(ExistemFaltas(entity.getNumPedido()));
                }
            }

            // The BRINDE column is read twice, once for the null check and once for the
            // comparison.
            entity.setBrindeHistorico(dataReader.getStringOrNull("BRINDE") != null && dataReader.getStringOrNull("BRINDE").equals("S"));
            // For a gift order whose Winthor number equals its ERP number, the first history row
            // with this numpedrca and condvenda 5 replaces the Winthor number. With no such row
            // the number stays as it was.
            if(entity.isBrindeHistorico() && entity.getNumPedidoWinthor() == entity.getNumPedidoERP()){
                DataCommand dataCmd = DBManager().GetCommand();
                dataCmd.setCommandText("select numped from mxshistoricopedc c where c.numpedrca = :numpedrca and condvenda = 5");
                dataCmd.Parameters.add(":numpedrca", DataType.NUMBER, entity.getNumPedido());
                DataReader dr = DBManager().getDbReader(dataCmd);
                if(dr.Read()){
                    entity.setNumPedidoWinthor(dr.getLong(0));
                }
                dr.close();
            }

            list.add(entity);
        }

        // trecho para popular os endereços de entrega na lista de pedidos
        selratia.android.BLL.Clientes clientesBLL = new selratia.android.BLL.Clientes();
        // Delivery addresses are loaded after all rows are read, with one lookup per order.
        for (Pedido p : list) {
            p.setEnderecoEntrega(clientesBLL.carregarEndEntrega(p.getCliente().getCodigo(), p.getCodEndEnt()));
        }

        clientesBLL.Dispose();
        dataReader.close();

        return list;
    }

}
