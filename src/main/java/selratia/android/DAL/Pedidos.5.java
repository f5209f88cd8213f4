package selratia.android.DAL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.sql.SQLPedidos;

/**
 * Data access for orders. Most queries start from a SQLPedidos template and fill its
 * {PLACEHOLDERS} by text replacement; any placeholder left unreplaced stays in the SQL as literal
 * text.
 */
public class Pedidos extends DataAccessLayerBase {

    /**
     * Returns a flat list with two entries per result row, columns 0 and 1 read as doubles and
     * turned into text (1500 becomes "1500.0"). Callers must read the entries in pairs.
     */
    public List<String> ListarTotalPedidos(PedidoFilter filter) {
        List<String> totalPedido = new java.util.ArrayList<>();

        String sSQL = SQLPedidos.ListarValorTotalPedidos();
        StringBuilder orcamentoWinthor = new StringBuilder();
        String parametro = "";

        String MOSTRAR_VALOR_HISTORICO_LISTAGEM = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", "N");
        // With order splitting on, the ERP-number join filters are blanked. The history number is
        // used directly, and showing history values is forced on whatever the configuration says.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USA_DESMEMBRAMENTO_PEDIDO", "N").equals("S")) {
            parametro = " ";
            sSQL = sSQL.replace("{FILTRARPED}", parametro);

            parametro = " mxshistoricopedc.numped as numpedwinthor, ";
            sSQL = sSQL.replace("{FILTERHISTORICO}", parametro);

            parametro = " ";
            sSQL = sSQL.replace("{FILTRARNUMPEDERPPEDIDO}", parametro);
            // This override must stay before the parameter is bound below, or the configured value
            // is sent instead.
            MOSTRAR_VALOR_HISTORICO_LISTAGEM = "S";
        } else {
            parametro = " AND (ifnull(ultimonumpederpcritica, mxspedido.numped_erp) = mxshistoricopedc.numped or " +
                    "( mxspedido.numped = mxshistoricopedc.numpedrca and (ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) = mxshistoricopedc.numped) and " +
                    "(mxspedido.codcli = mxshistoricopedc.codcli and mxspedido.codfilial = mxshistoricopedc.codfilial)) or " +
                    "mxspedido.status = 0 or brinde = 'S') ";
            sSQL = sSQL.replace("{FILTRARPED}", parametro);

            parametro = " (case when ((mxspedido.numped_erp) == 0) THEN ifnull(mxshistoricopedc.numped, mxspedido.numped_erp) ELSE ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) end) as numpedwinthor, ";
            sSQL = sSQL.replace("{FILTERHISTORICO}", parametro);

            parametro = " AND (mxshistoricopedc.numped = mxspedido.numped_erp or brinde = 'S')";
            sSQL = sSQL.replace("{FILTRARNUMPEDERPPEDIDO}", parametro);
        }

        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        comm.Parameters.add(":MOSTRAR_VALOR_HISTORICO_LISTAGEM", DataParameter.DataType.STRING, MOSTRAR_VALOR_HISTORICO_LISTAGEM);


        // Checks whether the user id appears anywhere in the configured text. The result only
        // chooses the literal 'S' or 'N' put into the template.
        boolean usuario_usa_exclusao_brinde = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim().contains(String.valueOf(App.getUsuario().getId()));
        if (usuario_usa_exclusao_brinde) {
            sSQL = sSQL.replace("{COD_USUR_USA_INTEGRADORA}", "'S'");
        } else {
            sSQL = sSQL.replace("{COD_USUR_USA_INTEGRADORA}", "'N'");
        }

        // For a billing-date search, the general date range is widened to 1970-01-01..2099-12-31
        // (Calendar months are zero-based, so 0 and 11 are January and December). The real filter
        // is then the delivery date bound to the _fat parameters. Calendar.set leaves the current
        // time of day in both bounds.
        if (filter.isPesquisaDataFaturamento()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 0, 1);
            Date dataIni = calendar.getTime();
            calendar.set(2099, 11, 31);
            Date dtFin = calendar.getTime();
            parametro = " AND mxspedido.dtentrega between :pdatainicio_fat AND :pdatafim_fat ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, dataIni);
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, dtFin);

            comm.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, filter.getDataFim());
        } else if (filter.isPesquisaDataDigitacaoPedido()) {
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, filter.getDataFim());
        } else {
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, filter.getDataFim());
        }
        // A null or zero order number means no number filter.
        if (filter.getCodigoPedido() != null && filter.getCodigoPedido() != 0) {
            parametro = " AND  mxspedido.numped = :numped";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, filter.getCodigoPedido());
        }
        if (filter.getCodigoCliente() != null) {
            parametro = " AND MXSCLIENT.CODCLI = :CODCLI ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, filter.getCodigoCliente());

        }
        if (filter.getNomeCliente() != null) {
            // The name is upper-cased and bound twice under two names, so it matches either the
            // legal name or the trade name.
            parametro = " AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%' || :NOMECLIENTE || '%'" +
                    " OR UPPER(MXSCLIENT.FANTASIA) LIKE '%' || :FANTASIACLIENTE || '%')";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":NOMECLIENTE", DataParameter.DataType.STRING, filter.getNomeCliente().toUpperCase());
            comm.Parameters.add(":FANTASIACLIENTE", DataParameter.DataType.STRING, filter.getNomeCliente().toUpperCase());
        }

        if (filter.getCnpjCliente() != null) {
            // Both sides have '-', '/' and '.' stripped, so formatted and bare CNPJ text compare
            // equal. No '%' is added, so the match is exact unless the caller supplies wildcards.
            parametro = " AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CGCENT, '-',''), '/',''),'.','') ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CGCENT", DataParameter.DataType.STRING, filter.getCnpjCliente());
        }

        // Status 3 adds no status clause, so every status is listed.
        if (filter.getStatusPedido() != null && filter.getStatusPedido() != 3) {
            parametro = " AND MXSPEDIDO.STATUS = :STATUS ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, filter.getStatusPedido());
        }
        // An empty position or "T" adds no position clause.
        if (filter.getPosicaoPedido() != null && !filter.getPosicaoPedido().equals("")) {
            if (!filter.getPosicaoPedido().equals("T")) {
                parametro = " AND POSICAO_ERP = :POSICAO_ERP ";
                orcamentoWinthor.append(parametro);
                comm.Parameters.add(":POSICAO_ERP", DataParameter.DataType.STRING, filter.getPosicaoPedido());
            }
        }
        // Branch "0" adds no branch clause.
        if (filter.getCodigoFilial() != null && !filter.getCodigoFilial().equals("0")) {
            parametro = " AND MXSPEDIDO.CODFILIAL = :CODFILIAL_FILTRO";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CODFILIAL_FILTRO", DataParameter.DataType.STRING, filter.getCodigoFilial());
        }

        // Exactly one of these clauses is always added, so a listing holds either only CONDVENDA
        // 150 orders or none of them.
        if (filter.isPedidoGarantia()) {
            parametro = " AND MXSPEDIDO.CONDVENDA = 150 ";
            orcamentoWinthor.append(parametro);
        } else {
            parametro = " AND MXSPEDIDO.CONDVENDA <> 150 ";
            orcamentoWinthor.append(parametro);
        }

        // Sorting is by date when no sort type is set or when the type is the date type.
        boolean ordenarPorData = (filter.getTpOrdenacao() != null && filter.getTpOrdenacao() != selratia.android.BLL.Pedidos.TPORDENACAO_DATA) ?
                false : true;
        String ordenacao = (filter.isDecrescente()) ? "DESC" : "ASC";

        boolean filtrarDataHist = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_PEDIDOS_DATA_HIST", false);
        if (filtrarDataHist) {
            // The day count is concatenated into the SQL. With the default of 90 this gives
            // date('now', '-90 days').
            sSQL = sSQL.replace("{FILTRODATA}", "AND date(mxspedido.data) >= date('now', '-" + selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 90) + " days') ");
        } else {
            sSQL = sSQL.replace("{FILTRODATA}", "");
        }

        boolean naoFiltrarCodusurHist = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAO_FILTRAR_CODUSUR_HIST", false);
        // Both branches replace the placeholder so the template never keeps it.
        if (naoFiltrarCodusurHist) sSQL = sSQL.replace("{FILTRACODUSUR}", "");
        else
            sSQL = sSQL.replace("{FILTRACODUSUR}", "AND mxshistoricopedc.codusur = mxspedido.codusur");

        // ORDER BY is appended after every filter clause and before LIMIT/OFFSET. This order is
        // required for valid SQL, so new filters must be appended above this point. Paged listings
        // add client name as a tie-break.
        if (filter.getNumRows() != null) {
            if (ordenarPorData) {
                orcamentoWinthor.append(" ORDER BY date(mxspedido.data) " + ordenacao + ", cliente ASC, mxspedido.numped DESC");
            } else {
                orcamentoWinthor.append(" ORDER BY mxspedido.numped " + ordenacao + ", cliente ASC");
            }
        } else {
            if (ordenarPorData) {
                orcamentoWinthor.append(" ORDER BY date(mxspedido.data) " + ordenacao + ", mxspedido.numped DESC");
            } else {
                orcamentoWinthor.append(" ORDER BY mxspedido.numped " + ordenacao);
            }
        }

        // A row count of -1 means no limit. OFFSET is only emitted together with LIMIT, because
        // SQLite does not accept OFFSET on its own.
        if (filter.getNumRows() != null) {
            if (filter.getNumRows() != -1) {
                orcamentoWinthor.append(String.format(" LIMIT %d", filter.getNumRows()));

                if (filter.getOffset() != null) {
                    orcamentoWinthor.append(String.format(" OFFSET %d", filter.getOffset()));
                }
            }
        }
        // Every optional filter, the ordering and the paging go into this single placeholder.
        sSQL = sSQL.replace("{ADITIONALPARAM}", orcamentoWinthor.toString());

        comm.setCommandText(sSQL);
        DataReader dr = DBManager().getDbReader(comm);
        try {
            while (dr.Read()) {
                String totalfim;
                String totalnum = new String();
                totalfim = new String();

                totalnum = String.valueOf(dr.getDouble(0));
                totalfim = String.valueOf(dr.getDouble(1));

                totalPedido.add(totalnum);
                totalPedido.add(totalfim);
            }
        } finally {
            dr.close();
        }
        return totalPedido;
    }

    /**
     * True when the scalar count for this order and client is at least one.
     */
    public final boolean gerouBrinde(Pedido p) {
        boolean result = false;
        DataCommand comm = DBManager().GetCommand();
        String sql = SQLPedidos.verificarPedidoGerouBrinde();
        comm.setCommandText(sql);
        comm.Parameters.add(":numpedido", DataParameter.DataType.NUMBER, p.getNumPedido());
        comm.Parameters.add(":codclient", DataParameter.DataType.NUMBER, p.getCliente().getCodigo());
        int totalCampanha = comm.ExecuteScalarInteger();

        if (totalCampanha >= 1) {
            result = true;
        }
        return result;
    }

    /**
     * Returns history order numbers (C.NUMPED), not local ones. It selects orders from the last 7
     * days that have an ERP number and a history position other than 'C', and whose delivery
     * status is not 4. A missing delivery row counts as status 0, so it is included.
     */
    public List<String> ListarPedidosStatusEntregaPendentes() {
        List<String> pedidos = new java.util.ArrayList<>();

        StringBuilder SQLPedido = new StringBuilder()
                .append("SELECT c.numped FROM MXSPEDIDO\n")
                .append("INNER JOIN MXSHISTORICOPEDC C ON C.NUMPEDRCA = MXSPEDIDO.NUMPED\n")
                .append("LEFT JOIN mxsdadosentrega_maxpedido entrega on entrega.id_pedido_nuvem = C.NUMPED\n")
                .append("WHERE NUMPED_ERP <> 0 AND C.POSICAO <> 'C' and ifnull(entrega.status, 0) <> 4\n")
                .append("AND mxspedido.data >= DATE('now', '-7 days')\n");

        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLPedido.toString());
        DataReader dr = DBManager().getDbReader(comm);

        try {
            while (dr.Read()) {
                pedidos.add(String.valueOf(dr.getLong(0)));
            }
        } finally {
            dr.close();
        }

        return pedidos;
    }

    public List<Pedido> ListarPedidosBonificacao(PedidoFilter pedidoFilter) {
        List<Pedido> retval = new java.util.ArrayList<>();
        String sql = SQLPedidos.ListarBonificacao();

        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedidoFilter.getCodigoCliente());

        comm.Parameters.add(":permitepedidospendentes", DataParameter.DataType.STRING, pedidoFilter.isPermitePedidosPendentes() ? "S" : "N");

        int qtdeDias = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTDE_DIAS_VINCULO_TV1_COM_TV5", 0);

        // Zero or a negative day count adds no date limit. A positive count limits both the order
        // date and the history date, e.g. 30 gives date('now', '-30 days').
        if (qtdeDias > 0) {
            sql = sql.replace("{VALIDADATA}", " AND date(data) > date('now', '-" + qtdeDias + " days')");
            sql = sql.replace("{VALIDADATAHIST}", " AND date(mxshistoricopedc.data) > date('now', '-" + qtdeDias + " days')");
        } else {
            sql = sql.replace("{VALIDADATA}", "");
            sql = sql.replace("{VALIDADATAHIST}", "");
        }

        // Uses the sales rep id, not the user id used elsewhere in this class.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA", false)) {
            sql = sql.replace("{PARAM}", " and mxshistoricopedc.codusur = :codusur");
            comm.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        } else {
            sql = sql.replace("{PARAM}", "");
        }

        // Reads the branch of the order currently open in App, so an order must be open when this
        // setting is on.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_FILIAL_BONIFICACAO", false)) {
            sql = sql.replace("{FILIALP}", " and mxshistoricopedc.codfilial = :codfilial");
            comm.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
        } else {
            sql = sql.replace("{FILIALP}", "");
        }

        comm.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(comm);

        try {
            while (dr.Read()) {
                Pedido p = new Pedido();
                p.setData(dr.getDate("DATA"));
                p.setNumPedido(dr.getLong("NUMPED"));
                p.setValorTotal(dr.getDouble("VALOR"));
                StatusEnvio status = new StatusEnvio();
                status.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
                p.setStatus(status);
                retval.add(p);
            }
            // The return happens inside try, and the finally block still closes the reader.
            return retval;
        } finally {
            dr.close();
        }
    }

    /**
     * Returns an empty Pedido when no row matches. If several rows match, the last one read wins.
     */
    public Pedido ListarPedidoBonificacaoValorLimite(long numero_pedido, int cod_cliente) {
        Pedido pedido = new Pedido();
        String sql = SQLPedidos.ListarBonificacaoValorLimite();
        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, numero_pedido);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cod_cliente);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {

            while (dr.Read()) {
                pedido.setData(dr.getDate("DATA"));
                pedido.setNumPedido(dr.getLong("NUMPED"));
                pedido.setValorTotal(dr.getDouble("VALOR"));
            }

        } finally {
            dr.close();
        }

        return pedido;
    }

    /**
     * Returns 0.0 when the query yields no row. Otherwise it returns the value from the last row
     * read.
     */
    public double ListarValorPedidosTv5JaVinculado(long numPedido, int codCliente) {
        double limite = 0.0;
        String sql = SQLPedidos.ListarLimiteBonificPorPedido();
        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":numpedtv1", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCliente);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {

            while (dr.Read()) {
                limite = dr.getDouble("limite");
            }

        } finally {
            dr.close();
        }

        return limite;
    }

    /**
     * The value comes from a separate scalar execution of the same command. The reader only
     * decides whether it runs, and 0.0 is returned when there is no row.
     */
    public double ValorTotalPedidosBonificadoParaTV1(long numped_tv1, long codcli) {
        double retval = 0.0;
        String sql = SQLPedidos.ValorTotalPedidosBonificadoParaTV1();
        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":num_pedido_tv1", DataParameter.DataType.NUMBER, numped_tv1);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {
            if (dr.Read()) {
                retval = comm.ExecuteScalarDouble();
            }

        } finally {
            dr.close();
        }

        return retval;
    }

    /**
     * Counts the history listing by wrapping its SQL in a subquery, so the same filters apply.
     * Returns null when no row is read or the count is null.
     */
    public Integer ObterQuantidadePedidosHistorico(PedidoFilter pedidoFilter) {
        Integer retval = null;
        DataCommand command = DBManager().GetCommand();
        String sql = obterSqlListarHistorico(command, pedidoFilter, false, false, false);

        sql = "SELECT COUNT(*) FROM (" + sql + ")";
        command.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(command);

        try {
            while (reader.Read()) {
                retval = reader.getIntOrNull(0);
            }
        } finally {
            reader.close();
        }

        return retval;
    }

}
