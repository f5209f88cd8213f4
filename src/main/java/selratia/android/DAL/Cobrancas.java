/*
 * Reads payment-method (cobranca) rows from the local database and maps them into Cobranca
 * entities, scoping each query to the logged-in user's id taken from App. Queries are built from
 * SQLCobrancas templates plus named parameters. getDbReaderCobrancaVendaNormal also replaces the
 * {PRAZOMEDIO}, {CARTAOCREDITO} and {ORDERBYCOB} placeholders before running. The getDbReader
 * methods return an open reader that the caller must iterate and close; listarCobrancasBroker and
 * ListarCobrancas do this and map each row through carregarCobranca. Those two methods and
 * ListarCobrancasEspeciais keep BNF-family codes only for sale types 5 and 11, and keep all other
 * codes only for the remaining types.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Pedido;
import selratia.android.sql.SQLCobrancas;

public class Cobrancas extends DataAccessLayerBase {

    public Cobrancas() { }

    /**
     * Loads a single cobranca by branch and code, reading only the first row, and returns null
     * when the query yields no row. Unlike carregarCobranca, it does not set the maximum sale term
     * (prazo maximo venda).
     */
    public Cobranca CarregarCobranca(String codfilial, String codCob) {

        String sql = SQLCobrancas.CarregarCobranca();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codfilial);
        // App.getUsuario() must be non-null here; the id is bound as a number in every query of
        // this class.
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        cmd.Parameters.add("codcob", DataParameter.DataType.STRING, codCob);

        DataReader dr = DBManager().getDbReader(cmd);
        Cobranca cb = null;
        if (dr.Read()) {
            cb = new Cobranca();
            cb.setCodigo(dr.getString("codcob"));
            cb.setDescricao(dr.getString("cobranca"));
            cb.setNivelVenda(dr.getShort("nivelvenda"));
            // Flag columns hold "S" for true; any other text maps to false, and the comparison is
            // case-sensitive.
            cb.setCartao(dr.getString("cartao").equals("S"));
            cb.setBoleto(dr.getString("Boleto").equals("S"));
            cb.setValorMinimoPedido(dr.getDouble("vlminpedido"));
            // The column is a count of payment-plan restrictions; any nonzero count, for example
            // 3, becomes true.
            cb.setPossuiRestricaoPlanoPagto(dr.getInt("qtrestricoesplpag") != 0);
            cb.setNaovalidaprazomedio(dr.getString("naovalidaprazomedio").equals("S"));
            cb.setCobSupplierCard(dr.getString("cobsuppliercard").equals("S"));
            cb.setCodCobFilial(dr.getString("codcobfilial"));
        }
        // Closed on both paths, whether a row was found or not.
        dr.close();

        return cb;
    }

    /**
     * Returns the reader still open, positioned before the first row; the caller must call Read
     * and close it, as listarCobrancasBroker does. The broker flag parameter is always bound as
     * "S".
     */
    public final DataReader getDbReaderCobrancaBroker(String codfilial) {
        String sql = SQLCobrancas.ListarCobrancasBroker();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("cobrancabroker", DataParameter.DataType.STRING, "S");
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codfilial);
        DataReader cursor = DBManager().getDbReader(cmd);
        return cursor;
    }

    /**
     * cobrancaNaoValidaPrazoMedio must be non-null because its flag is read unconditionally. The
     * SQL string is rewritten after the command is created, so the final text is assigned again
     * before execution.
     */
    public final DataReader getDbReaderCobrancaVendaNormal(Pedido pedido, String codFilial, int nivelcob, double prazoMaximoVenda, Cobranca cobrancaNaoValidaPrazoMedio,  boolean isvCliNota) {
        String sql = SQLCobrancas.ListarCobrancas();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        // For sale types 5 and 11 (isvCliNota) the level is bound as 0 instead of nivelcob.
        cmd.Parameters.add("nivelvenda", DataParameter.DataType.NUMBER, isvCliNota ? 0 : nivelcob);
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        // Reads the order held globally by App, not the pedido argument; sale type code 5 is the
        // case tested here.
        boolean isGPS = App.getPedido() != null && App.getPedido().getTipoVenda() != null && App.getPedido().getTipoVenda().getCodigo() == 5;

        // The term filter is added only when the given cobranca validates the average term and the
        // App order is not type 5. Example: with prazoMaximoVenda 30, rows with 45, null or 0
        // pass, and a row with 20 is dropped.
        if (!cobrancaNaoValidaPrazoMedio.isNaovalidaprazomedio() && !isGPS) {
            sql = sql.replace("{PRAZOMEDIO}", "AND" +
                    "(mxscob.prazomaximovenda >=:prazomaximovenda" +
                    " or mxscob.prazomaximovenda is null" +
                    " or mxscob.prazomaximovenda = 0)");

            // This parameter is bound only in this branch, matching the :prazomaximovenda text
            // inserted just above.
            cmd.Parameters.add("prazomaximovenda", DataParameter.DataType.NUMBER, prazoMaximoVenda);
        } else {
            // Each placeholder is replaced on both branches, so no brace token is left in the SQL
            // that runs.
            sql = sql.replace("{PRAZOMEDIO}", " ");
        }

        // The null check short-circuits before verificaTipoVendaPermiteCartao, which dereferences
        // the order; when it returns true, rows whose cartao is 'S' are filtered out.
        if(pedido != null && verificaTipoVendaPermiteCartao(pedido)) {
            sql = sql.replace("{CARTAOCREDITO}", "AND (cartao is not 'S') \n ");
        } else {
            sql = sql.replace("{CARTAOCREDITO}", "");
        }

        // Sorting by description happens only when the order's configuration asks for it;
        // otherwise the template's own order stands.
        if (pedido != null && pedido.getConfiguracoes() != null && pedido.getConfiguracoes().isOrdernarCobranca())
            sql = sql.replace("{ORDERBYCOB}", "ORDER BY MXSCOB.COBRANCA ASC \n ");
        else
            sql = sql.replace("{ORDERBYCOB}", "");

        // Needed because sql was rebuilt after the first setCommandText; without it the raw
        // template with placeholders would be executed.
        cmd.setCommandText(sql);
        DataReader cursor = DBManager().getDbReader(cmd);
        return cursor;
    }

    /**
     * Returns false for sale type 1, and also for type 7 when the branch configuration
     * PERMITIR_VENDA_CARTAO_TV7 is on. Example: type 7 gives false with the setting on and true
     * with it off. The order's branch and sale type must be non-null.
     */
    public final boolean verificaTipoVendaPermiteCartao(Pedido pedido){
        String codigoFilialPedido = pedido.getFilial().getCodigo();
        if(selratia.android.BLL.Configuracoes.obterConfiguracaoMaximaFilial(codigoFilialPedido,"PERMITIR_VENDA_CARTAO_TV7",false, false)){
            return (pedido.getTipoVenda().getCodigo() != 1 && pedido.getTipoVenda().getCodigo() != 7);
        }else{
            return (pedido.getTipoVenda().getCodigo() != 1);
        }
    }

    /**
     * Sale types 5 and 11 keep only BNF-family codes; every other type keeps only the non-BNF
     * codes.
     */
    public List<Cobranca> listarCobrancasBroker(int tipoVenda, String codfilial) {
        DataReader dr = getDbReaderCobrancaBroker(codfilial);
        Boolean isvCliNota = tipoVenda == 5 || tipoVenda == 11;
        List<Cobranca> listaCobrancas = new ArrayList<>();
        while (dr.Read()) {
            Boolean isBNF = isvCobrancaBNF(dr.getString("CODCOB"));
            // && binds tighter than ||, so a row is kept exactly when isBNF equals isvCliNota.
            // Example: "BNF" with type 5 is kept, while "BNF" with type 1 is dropped.
            if(isBNF && isvCliNota || (!isBNF && !isvCliNota)){
                listaCobrancas.add(carregarCobranca(dr));
            }
        }
        dr.close();
        return  listaCobrancas;
    }

    /**
     * Maps the reader's current row without advancing or closing it, so the caller must have
     * called Read. cobsuppliercard is compared ignoring case, while the other flags need an exact
     * "S". prazomaximovenda may be null.
     */
    public final Cobranca carregarCobranca(DataReader dr){
        Cobranca cb = new Cobranca();
        cb.setCodigo(dr.getString("codcob"));
        cb.setDescricao(dr.getString("cobranca"));
        cb.setNivelVenda(dr.getShort("nivelvenda"));
        cb.setCartao(dr.getString("cartao").equals("S"));
        cb.setBoleto(dr.getString("Boleto").equals("S"));
        cb.setValorMinimoPedido(dr.getDouble("vlminpedido"));
        cb.setPossuiRestricaoPlanoPagto(dr.getInt("qtrestricoesplpag") != 0);
        cb.setPrazoMaximoVenda(dr.getIntOrNull("prazomaximovenda"));
        cb.setCobSupplierCard(dr.getString("cobsuppliercard").equalsIgnoreCase("S"));
        cb.setNaovalidaprazomedio(dr.getString("naovalidaprazomedio").equals("S"));
        cb.setCodCobFilial(dr.getString("codcobfilial"));

        return cb;
    }

    /**
     * isvCliNota is passed on so the reader binds level 0 for types 5 and 11, and then the same
     * BNF rule filters the rows.
     */
    public List<Cobranca> ListarCobrancas(Pedido pedido, String codfilial, int nivelcob, int tipovenda, double prazoMaximoVenda, Cobranca cobrancaNaoValidaPrazoMedio) {
        Boolean isvCliNota = tipovenda == 5 || tipovenda == 11;
        List<Cobranca> listaCobrancas = new ArrayList<>();
        DataReader dr;

        dr = getDbReaderCobrancaVendaNormal(pedido, codfilial, nivelcob, prazoMaximoVenda, cobrancaNaoValidaPrazoMedio, isvCliNota);
        while (dr.Read()) {
            Boolean isBNF = isvCobrancaBNF(dr.getString("CODCOB"));
            if(isBNF && isvCliNota || (!isBNF && !isvCliNota)){
                listaCobrancas.add(carregarCobranca(dr));
            }
        }
        dr.close();
        return  listaCobrancas;
    }

    /**
     * Matches five fixed codes exactly and with case; a null code would throw
     * NullPointerException.
     */
    public final boolean isvCobrancaBNF(String codigoCobranca) {
        //as cobrancas BNF somente sao exibidas para pedidos do TV 5 ou TV 11
        if (codigoCobranca.equals("BNF") || codigoCobranca.equals("BNFR") || codigoCobranca.equals("BNTR")
                || codigoCobranca.equals("BNFT") || codigoCobranca.equals("BNRP"))
            return true;
        else
            return false;
    }

    /**
     * Per-client variant. It binds nivelcob as given, with no zeroing for types 5 and 11, and maps
     * each kept row inline with the same fields as carregarCobranca.
     */
    public List<Cobranca> ListarCobrancasEspeciais(int codcli, String codfilial, int nivelcob, int tipovenda) {
        String sql = SQLCobrancas.ListarCobrancasEspeciais();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codfilial);
        cmd.Parameters.add("nivelvenda", DataParameter.DataType.NUMBER, nivelcob);
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER,  codcli);

        Boolean isvCliNota = tipovenda == 5 || tipovenda == 11;
        List<Cobranca> listaCobrancas = new ArrayList<Cobranca>();
        DataReader cursor = DBManager().getDbReader(cmd);

        while (cursor.Read()) {
            Boolean isBNF = isvCobrancaBNF(cursor.getString("CODCOB"));

            if(isBNF && isvCliNota || (!isBNF && !isvCliNota)){
                Cobranca cb = new Cobranca();
                cb.setCodigo(cursor.getString("codcob"));
                cb.setDescricao(cursor.getString("cobranca"));
                cb.setNivelVenda(cursor.getShort("nivelvenda"));
                cb.setCartao(cursor.getString("cartao").equals("S"));
                cb.setBoleto(cursor.getString("Boleto").equals("S"));
                cb.setValorMinimoPedido(cursor.getDouble("vlminpedido"));
                cb.setPossuiRestricaoPlanoPagto(cursor.getInt("qtrestricoesplpag") != 0);
                cb.setPrazoMaximoVenda(cursor.getIntOrNull("prazomaximovenda"));
                cb.setNaovalidaprazomedio(cursor.getString("naovalidaprazomedio").equals("S"));
                cb.setCobSupplierCard(cursor.getString("cobsuppliercard").equalsIgnoreCase("S"));
                cb.setCodCobFilial(cursor.getString("codcobfilial"));

                listaCobrancas.add(cb);
            }
        }
        cursor.close();

        return listaCobrancas;
    }

    /**
     * Lists every cobranca visible to the user with no BNF filter; level, card, boleto, minimum
     * value and restriction fields are left unset.
     */
    public List<Cobranca> ListarCobrancas() {
        List<Cobranca> lstCobrancas = new ArrayList<Cobranca>();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLCobrancas.Listar());
        // This parameter name carries the leading colon, unlike the other parameters in this
        // class.
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        DataReader cursor = DBManager().getDbReader(cmd);

        while (cursor.Read()) {

            Cobranca cb = new Cobranca();
            cb.setCodigo(cursor.getString("CODCOB"));
            cb.setDescricao(cursor.getString("COBRANCA"));
            cb.setPrazoMaximoVenda(cursor.getIntOrNull("prazomaximovenda"));
            cb.setNaovalidaprazomedio(cursor.getString("naovalidaprazomedio").equals("S"));
            cb.setCobSupplierCard(cursor.getString("cobsuppliercard").equalsIgnoreCase("S"));
            cb.setCodCobFilial(cursor.getString("codcobfilial"));

            lstCobrancas.add(cb);
        }
        cursor.close();
        return lstCobrancas;
    }
}
