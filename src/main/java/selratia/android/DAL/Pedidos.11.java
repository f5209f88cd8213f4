package selratia.android.DAL;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.AutorizacaoLucratividade;
import selratia.android.Entity.Garantia$GarantiaMotivo;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.GarantiaSql;
import selratia.android.sql.SQLPedidos;

/**
 * Data access for orders kept in the local database. Each reader is closed after its loop, and
 * each query runs through a command from DBManager().
 */
public class Pedidos extends DataAccessLayerBase
{
    public static String TAG = "DAL.Pedidos";

    public List<ProdutoBase> listarProdutosBaseInseridosPelaCampanha(Pedido pedido, int codigoCampanha)
    {
        List<ProdutoBase> list = new ArrayList<>();

        DataCommand dcItensPedido = DBManager().GetCommand();

        String sql = "SELECT * FROM mxsitempedido WHERE numped = :numped and campanhadesconto = :codigocampanha";

        dcItensPedido.setCommandText(sql);
        // Only items of this order that came from the given discount campaign are returned. The
        // list is empty when there are none.
        dcItensPedido.Parameters.add(":numped", DataType.NUMBER, pedido.getNumPedido());
        dcItensPedido.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        DataReader dr = DBManager().getDbReader(dcItensPedido);

        while (dr.Read()) {
            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dr.getInt("codigo"));
            produtoBase.setCodigoBarras(dr.getLong("codigobarras"));
            produtoBase.setFatorEmbalagem(dr.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dr.getInt("sequencia"));
            produtoBase.setQuantidade(dr.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dr.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dr.getDouble("precotabela"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setCodigoCampanhaDesconto(dr.getInt("campanhadesconto"));
            // "S".equals treats a null flag as false instead of throwing.
            produtoBase.setCampanhaDescontoProgressivo("S".equals(dr.getString("campanhadescontoprogressivo")));

            list.add(produtoBase);
        }

        dr.close();

        return list;
    }

    public boolean verificarExistenciaCampanhaPedido(long numeroPedido, int codigoCampanha)
    {
        DataCommand cmdVerificarExistencia = DBManager().GetCommand();

        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("SELECT ");
        sbSQL.append(" count(1) ");
        sbSQL.append("FROM ");
        sbSQL.append(" MXSITEMPEDIDO where numped = :numpedido and campanhadesconto = :codigocampanha");

        cmdVerificarExistencia.Parameters.add(":numpedido", DataType.NUMBER, numeroPedido);
        cmdVerificarExistencia.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        cmdVerificarExistencia.setCommandText(sbSQL.toString());

        // A count above zero means the order holds at least one item from the campaign.
        return cmdVerificarExistencia.ExecuteScalarInteger() > 0;
    }

    /**
     * This returns the campaign codes linked to the given combo group. The list is empty when the
     * group has none.
     */
    public List<Integer> obterCampanhasDescontoTerceiroCombo(int codigoGrupoComboClic){

        List<Integer> list = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        StringBuilder sb = new StringBuilder();

        command.Parameters.add(":codgrupocomboclic", DataParameter.DataType.NUMBER, codigoGrupoComboClic);

        sb.append("SELECT codigocampanha as codigo from mxsgrupocomboclii where codgrupocomboclic = :codgrupocomboclic");

        command.setCommandText(sb.toString());

        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()){

            list.add(dr.getInt("codigo"));
        }

        dr.close();

        return list;
    }

    public java.util.ArrayList<ProdutoBase> listarProdutosBaseInseridosForaCampanha(long numPedido, int codigoCampanha)
    {
        java.util.ArrayList<ProdutoBase> listProdutoBaseRetorno = new ArrayList<>();

        DataCommand dataCommand = DBManager().GetCommand();

        String sql = SQLPedidos.ListarProdutosBaseInseridosForaCampanha();

        // The {PARAMENTS_ITEM_PEDIDO} placeholder is always replaced, either with the extra
        // barcode join or with an empty string. The raw marker therefore never reaches the
        // database. This reads the branch from App.getPedido(), so an order must be open.
        if (Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false))
            sql = sql.replace("{PARAMENTS_ITEM_PEDIDO}", "and ped.codigobarras = des.codauxiliar");
        else
            sql = sql.replace("{PARAMENTS_ITEM_PEDIDO}", "");

        dataCommand.setCommandText(sql);
        dataCommand.Parameters.add(":numped", DataType.NUMBER, numPedido);
        dataCommand.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        DataReader dataReader = DBManager().getDbReader(dataCommand);

        while (dataReader.Read())
        {
            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dataReader.getInt("codigo"));
            produtoBase.setDescricao(dataReader.getString("descricao"));
            produtoBase.setCodigoBarras(dataReader.getLong("codigobarras"));
            produtoBase.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dataReader.getInt("sequencia"));
            produtoBase.setQuantidade(dataReader.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dataReader.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dataReader.getDouble("precotabela"));
            produtoBase.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));
            produtoBase.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S"));
            produtoBase.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            produtoBase.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));

            produtoBase.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")));

            listProdutoBaseRetorno.add(produtoBase);
        }

        dataReader.close();

        return listProdutoBaseRetorno;
    }

    public String listarPedidosPendentes()
    {
        DataCommand cmdListarPedidosPendentes = DBManager().GetCommand();

        cmdListarPedidosPendentes.setCommandText("SELECT NUMPED FROM MXSPEDIDO WHERE STATUS = 0");

        String numped = "";

        DataReader dr = DBManager().getDbReader(cmdListarPedidosPendentes);
        while (dr.Read())
        {
            // Order numbers are joined with commas, for example "101,102," becomes "101,102" after
            // the trim below. With no pending orders the result is an empty string.
            numped += dr.getString("NUMPED") + ",";
        }
        dr.close();

        if (numped.length() > 0)
            numped = numped.substring(0, numped.length() - 1);

        return numped;
    }

    public ArrayList<ProdutoBase> obterListaProdutoBaseCampanhas(long numero_pedido, String codigo_filial)
    {
        ArrayList<ProdutoBase> listaProdutoBase = new ArrayList<>();

        DataCommand dcItensPedido = DBManager().GetCommand();

        // Both the order number and the branch code are bound, so stock and tax values come from
        // that branch.
        String sqlItensPedidos = SQLPedidos.ListarProdutosBaseCampanhasPedido();

        dcItensPedido.setCommandText(sqlItensPedidos);
        dcItensPedido.Parameters.add(":numped", DataType.NUMBER, numero_pedido);
        dcItensPedido.Parameters.add(":codfilial", DataType.STRING, codigo_filial);

        DataReader dr = DBManager().getDbReader(dcItensPedido);

        while (dr.Read())
        {

            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dr.getInt("codigo"));
            produtoBase.setDescricao(dr.getString("descricao"));
            produtoBase.setCodigoBarras(dr.getLong("codigobarras"));
            produtoBase.setEmbalagem(dr.getString("emb"));
            produtoBase.setFatorEmbalagem(dr.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dr.getInt("sequencia"));
            produtoBase.setQuantidade(dr.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dr.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dr.getDouble("precotabela"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
            produtoBase.setEstoqueBloqueado(dr.getDouble("qtbloqueada"));
            produtoBase.setCodigoCampanhaDesconto(dr.getInt("campanhadesconto"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setReducaoSuframa(dr.getDouble("suframa"));
            produtoBase.setReducaoPis(dr.getDouble("pis"));
            produtoBase.setReducaoCofins(dr.getDouble("cofins"));
            produtoBase.setPbonific(dr.getDouble("pbonific"));
            produtoBase.setPoliticaPrecoFixo(dr.getString("politicaprecofixo").equals("S"));
            produtoBase.setCustoFinanceiro(dr.getDouble("custofinanceiro"));
            produtoBase.setCodigoDescontoSimulador(dr.getLong("coddescontosimulador"));
            produtoBase.setCampanhaDescontoProgressivo("S".equals(dr.getString("campanhadescontoprogressivo")));

            listaProdutoBase.add(produtoBase);
        }

        dr.close();

        return listaProdutoBase;
    }

    public int obterQuantidadeTotalPedidosBase()
    {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSPEDIDO");

        // This counts every order stored locally, whatever its status.
        return cmd.ExecuteScalarInteger();
    }

    public int obterQuantidadeTotalOrcamentosBase()
    {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSORCAMENTO");

        return cmd.ExecuteScalarInteger();
    }

    public Boolean existePedidosPendentesCartaoCredito()
    {
        DataCommand cmdPedidoPendente = DBManager().GetCommand();

        // Status 0 is the same pending status used by listarPedidosPendentes, further limited to
        // credit-card sales.
        String query = "SELECT COUNT(*) FROM MXSPEDIDO WHERE STATUS = 0 AND VENDACARTAOCREDITO = 'S'";

        cmdPedidoPendente.setCommandText(query);

        Integer i = cmdPedidoPendente.ExecuteScalarInteger();

        return i > 0;
    }

    public void excluirPedsAntigos() {
        try
        {
            DataCommand cmdExcluirPedidos = DBManager().GetCommand();

            // The age limit comes from CATALOGO_PEDIDOS_DIAS_SYNC and defaults to 90. With 90, the
            // condition becomes date('now', '-90 days'), which deletes every order dated more than
            // 90 days before today.
            String sql = "DELETE FROM mxspedido " +
                    "WHERE date(mxspedido.data) < date('now', '-" + Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 90) + " days')";

            cmdExcluirPedidos.setCommandText(sql);
            cmdExcluirPedidos.ExecuteNonQuery();
        }
        catch (Exception e)
        {
            // Failures are only logged and never rethrown, so a failed cleanup does not stop the
            // caller. The fixed text is used when the exception has no message.
            Log.e(TAG, e.getMessage() != null ? e.getMessage() : "deletarPedidos");
        }
    }

    public AutorizacaoLucratividade getAutorizacaoLucratividade(Pedido pedido)
    {
        DataCommand cmd = DBManager().GetCommand();

        AutorizacaoLucratividade autorizacaoLucratividade = null;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ps, codigo, tipofaixa, prioridade, ininaogravarpeddisp, fimnaogravarpeddisp, ");
        sb.append("inientrarfluxoaprov, fimentrarfluxoaprov, inipedenverp, fimpedenverp FROM ");
        sb.append("(");
        // Each faixa level gets a rank in ps: client 1, praca 2, region 3, branch 4, general 5.
        // Sorting on ps puts the most specific level that has any row first.
        sb.append("   SELECT 1 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codcli AND tipofaixa = 'C' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 2 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codpraca AND tipofaixa = 'P' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 3 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codregiao AND tipofaixa = 'R' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 4 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codfilial AND tipofaixa = 'F' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 5 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE tipofaixa = 'G' ORDER BY prioridade ASC) ");
        sb.append(") AS TAB ORDER BY ps ASC;");

        cmd.setCommandText(sb.toString());

        // The client, praca, region and branch codes are all read here, so the order must have a
        // client with a praca and region, and a branch.
        cmd.Parameters.add(":codcli", DataType.STRING, pedido.getCliente().getCodigo());
        cmd.Parameters.add(":codpraca", DataType.STRING, pedido.getCliente().getPraca().getCodigo());
        cmd.Parameters.add(":codregiao", DataType.STRING, pedido.getCliente().getPraca().getRegiao().getCodigo());
        cmd.Parameters.add(":codfilial", DataType.STRING, pedido.getFilial().getCodigo());

        DataReader dr = DBManager().getDbReader(cmd);

        // Only the first row is used, so a client band overrides a praca band, and so on down to
        // the general one. When no level matches, null is returned and callers must handle it.
        if (dr.Read())
        {
            autorizacaoLucratividade = new AutorizacaoLucratividade(
                dr.getString("codigo"),
                dr.getString("tipofaixa"),
                dr.getInt("prioridade"),
                dr.getDouble("ininaogravarpeddisp"),
                dr.getDouble("fimnaogravarpeddisp"),
                dr.getDouble("inientrarfluxoaprov"),
                dr.getDouble("fimentrarfluxoaprov"),
                dr.getDouble("inipedenverp"),
                dr.getDouble("fimpedenverp")
            );
        }

        dr.close();

        return autorizacaoLucratividade;
    }

    /**
     * Guarantee reasons are read with the query from GarantiaSql, taking codigo_gar and motivo_gar
     * from each row.
     */
    public List<Garantia$GarantiaMotivo> ListarMotivosGarantia() {

        List<Garantia$GarantiaMotivo> list = new java.util.ArrayList<>();

        String sql = GarantiaSql.CarregarGarantiaMotivos();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);

        DataReader dataReader = DBManager().getDbReader(cmd);

        while (dataReader.Read())
        {
            Garantia$GarantiaMotivo garantiaMotivo = new Garantia$GarantiaMotivo();
            garantiaMotivo.setCodigoGarantia(dataReader.getInt("codigo_gar"));
            garantiaMotivo.setMotivo(dataReader.getString("motivo_gar"));

            list.add(garantiaMotivo);
        }

        dataReader.close();

        return list;
    }

    public HashMap<Long, HashMap<String, Boolean>> carregarListaPedidosBloqueadosPorInadinplenciaECredito() {

        HashMap<Long, HashMap<String, Boolean>> pedidos = new HashMap<>();

        StringBuilder query = new StringBuilder();

        // IFNULL counts a missing flag as 'N'. Only orders with status 0, 2 or 3 that have at
        // least one flag set to 'S' come back.
        query.append("SELECT mxspedido.numped as numped, ")
                .append("IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') as limite_credito, ")
                .append("IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') as inadimplencia  ")
                .append("FROM mxspedido ")
                .append("WHERE status IN ('0', '3', '2') AND (IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') = 'S' ")
                .append("OR IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') = 'S') ");

        DataReader dataReader = DBManager().getDbReader(query.toString());

        while (dataReader.Read()) {

            // Column 0 is numped. The map is keyed by order number, so a repeated numped keeps the
            // flags of the last row read.
            long numPedido = dataReader.getLong(0);

            HashMap<String, Boolean> bloqueados = new HashMap<>();
            // The keys "LIMITE_CREDITO" and "INADIMPLENCIA" are what callers read back, so they
            // must stay in step with them.
            bloqueados.put("LIMITE_CREDITO", dataReader.getString("limite_credito").equals("S"));
            bloqueados.put("INADIMPLENCIA", dataReader.getString("inadimplencia").equals("S"));

            pedidos.put(numPedido, bloqueados);
        }

        dataReader.close();

        return pedidos;
    }

    public boolean atualizarPedidoInadimplenteEhCreditoNegativo(long numPedido, boolean limiteCredito, boolean inadimplencia) {

        StringBuilder query = new StringBuilder();

        // The values are put straight into the SQL. Only 'S'/'N' and a numeric long can appear,
        // because of the parameter types.
        query.append("UPDATE mxspedido SET bloqueado_por_limite_credito = '")
                .append(limiteCredito ? "S" : "N").append("', ")
                .append("bloqueado_por_inadimplencia = '").append(inadimplencia ? "S" : "N").append("' ")
                .append("WHERE numped = ").append(numPedido);

        DataCommand dataCommand = DBManager().GetCommand();
        dataCommand.setCommandText(query.toString());
        dataCommand.ExecuteNonQuery();

        // This always returns true. A database failure would surface as an exception from
        // ExecuteNonQuery rather than as false.
        return true;
    }

    public boolean existePedidoNaHistoricoPedC(long numPedido) {

        // numPedido is a long, so the concatenated WHERE clause only ever holds digits.
        String where = "WHERE numped = " + numPedido;

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(
                "SELECT COUNT(*) pedidos_encontrados \n" +
                        "FROM MXSHISTORICOPEDC \n" + where);

        return cmd.ExecuteScalarInteger() > 0;
    }

    public List<Produto> itensColetasObrigatorio(){

        DataCommand cmd = DBManager().GetCommand();

        StringBuilder query = new StringBuilder();
        List<Produto> list = new java.util.ArrayList<>();

        // Only collections active today are listed, and products already collected for this branch
        // within their collection window are left out.
        query.append("SELECT \n")
                .append("I.CODPROD AS CODPROD, \n")
                .append("I.CODAUXILIAR AS CODEMBALAGEM, \n")
                .append("ifnull(f.tipo, '') as tipo, \n")
                .append("ifnull(f.ID_REGISTRO, '') as byid, c.codigo \n")
                .append("FROM MXSITENSCOLETAESTI I \n")
                .append("LEFT JOIN mxsitenscoletaestc C ON C.CODIGO = I.CODIGO \n")
                .append("LEFT JOIN mxsitenscoletaestf F ON C.CODIGO = F.CODIGO \n")
                .append("WHERE \n")
                .append("DATE('NOW') BETWEEN DATE(C.DATAINI) AND DATE(C.DATAFIM) \n")
                .append("AND I.CODPROD NOT IN ( \n")
                .append("SELECT codprod FROM (SELECT CC.CODPROD FROM MXSITENSCOLETAESTI I\n")
                .append("INNER JOIN MXSESTCOLETACLIENTE CC ON CC.CODPROD = I.CODPROD AND CC.CODAUXILIAR = I.CODAUXILIAR\n")
                .append("INNER JOIN MXSITENSCOLETAESTC IC ON IC.CODIGO = I.CODIGO\n")
                .append("WHERE DATE(CC.DATACOLETA) BETWEEN DATE(IC.DATAINI) AND DATE(IC.DATAFIM) \n")
                .append("AND cc.codfilial = :codfilial)) \n");

        // Both parameters read the current order from App.getPedido(), so the order, its branch
        // and its client's ramo de atividade must be set before the call.
        cmd.Parameters.add(":codfilial", DataType.STRING,  App.getPedido().getFilial().getCodigo());
        cmd.Parameters.add(":codativclient", DataType.NUMBER, App.getPedido().getCliente().getRamoAtividade().getCodigo());

        cmd.setCommandText(query.toString());

        DataReader r = DBManager().getDbReader(cmd);

        while(r.Read()){
            // Rows are passed on only while the current order already has items. Otherwise the
            // result stays empty.
            if(App.getPedido() != null && App.getPedido().getListProdutoBase().size() > 0)
                verificarFiltros(list, Integer.parseInt(r.getString(0)), r.getLong(1), r.getInt(4));
        }

        r.close();

        return list;
    }
}
