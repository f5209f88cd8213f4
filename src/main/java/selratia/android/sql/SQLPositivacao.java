/*
 * Builds SQL text for client and order-history reports, which the caller runs. The queries list
 * clients with no finished order in a date range, list clients with flags for positivado and
 * same-day orders, total products bought per client, and look up products and product lines.
 * Besides named parameters such as :dtinicial, :dtfinal and :dtatual, most methods leave braced
 * tokens like {FILTRO_PRODUTOS} or {ORDERBY} in the text. The caller must replace these before the
 * SQL can run. The classificarFornecedor flag chooses between adding supplier columns and
 * ordering, or plain client ordering.
 */
package selratia.android.sql;

public abstract class SQLPositivacao {
    /**
     * Returns distinct clients whose code is not among the clients with a finished order in the
     * date range. When classificarFornecedor is true, supplier name and code come from left joins
     * through the client's whole order history, with no date filter, so a client appears once for
     * each distinct supplier found.
     */
    public static String ListarClientesNaoPositivados(boolean classificarFornecedor) {

        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT   DISTINCT mxsclient.codcli AS codigo, mxsclient.cliente AS nome, mxsclient.cliente , mxsclient.codcli  \n");

        // The flag is tested twice because the supplier columns must precede FROM while the LEFT
        // JOINs must follow it.
        if (classificarFornecedor) {
            // A client with no history, or whose products have no supplier, gets '[SEM
            // FORNECEDOR]' as its supplier name.
            sql.append("  , CASE WHEN mxsfornec.fornecedor IS NULL THEN '[SEM FORNECEDOR]' ELSE  mxsfornec.fornecedor END AS fornecedor  \n");
            sql.append("  ,  mxsfornec.codfornec  \n");
            sql.append("    FROM   mxsclient\n");

        } else {
            sql.append("    FROM   mxsclient ,mxsfornec {INNERJOIN_LINHA_PROD} \n");
        }

        if (classificarFornecedor) {
            sql.append("   LEFT JOIN mxshistoricopedc hc ON (hc.codcli = mxsclient.codcli)  \n");
            sql.append("   LEFT JOIN mxshistoricopedi hi ON (hc.numped = hi.numped) \n");
            sql.append("   LEFT JOIN mxsprodut ON (hi.codprod = mxsprodut.codprod)  \n");
            sql.append("   LEFT JOIN mxsfornec ON (mxsfornec.codfornec = mxsprodut.codfornec)  \n");
        }

        // The subquery collects clients with an order joined to a product and a supplier. date()
        // drops the time part, so an order at 23:59 on :dtfinal still counts. The product and
        // supplier tokens narrow this set, so a client who bought only other products in the range
        // is still listed.
        sql.append("   WHERE mxsclient.codcli NOT IN \n");
        sql.append("          (SELECT   DISTINCT hc.codcli \n");
        sql.append("             FROM  mxshistoricopedi hi \n");
        sql.append("              INNER JOIN mxshistoricopedc hc  ON (hi.numped = hc.numped) \n");
        sql.append("              INNER JOIN mxsprodut ON (hi.codprod = mxsprodut.codprod) \n");
        sql.append("              INNER JOIN mxsfornec ON (mxsprodut.codfornec = mxsfornec.codfornec) \n");
        sql.append("           WHERE   date(hc.data) BETWEEN :dtinicial AND :dtfinal {FILTRO_PRODUTOS} {FILTRO_FORNECEDORES}\n");
        // Only orders with posicao 'F' count, so clients whose orders in the range have any other
        // posicao are still listed.
        sql.append("              and hc.posicao = 'F')\n");
        sql.append("      {CLIENTES_ROTA}  \n");
        sql.append(" {FILTRO_FORNEC_PRINC} \n");
        sql.append(" {FILTRO_LINHA_PROD} \n");

        // The CASE sorts rows with a null supplier after all named suppliers, then by supplier
        // name, then by client name; this puts the '[SEM FORNECEDOR]' group last.
        if (classificarFornecedor) {
            sql.append("ORDER BY  CASE WHEN mxsfornec.fornecedor IS NULL THEN 1 ELSE 0 END, mxsfornec.fornecedor, mxsclient.cliente");
        } else {
            sql.append("ORDER BY   mxsclient.cliente");
        }

        return sql.toString();
    }

    /**
     * Returns one list from two sources. The first is new-client rows from mxscadclientes, filled
     * with constant values for location, address and other columns that table does not supply. The
     * second is full client rows from mxsclient. Both selects must keep the same columns in the
     * same order for the UNION to work.
     */
    public static String ListarClientesPositivacao(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT \n");
        sql.append("    codigo codcli, \n");
        sql.append("    0 latde, \n");
        sql.append("    0 longde, \n");
        sql.append("    cliente, \n");
        sql.append("    'N' bloqueio, \n");
        sql.append("    cgcent, \n");
        sql.append("    'Cadastro Cliente Novo' bairro, \n");
        sql.append("    74000 cep, \n");
        sql.append("    'Cadastro Cliente Novo' cidade, \n");
        sql.append("    'Cadastro Cliente Novo' complemento, \n");
        sql.append("    'Cadastro Cliente Novo' endereco, \n");
        sql.append("    0 numero, \n");
        sql.append("    'x' estado, \n");
        sql.append("    'x' telefone, \n");
        sql.append("    'x' pais, \n");
        sql.append("    'Cadastro Cliente Novo' ramoatividade, \n");
        sql.append("    'N' positivado, \n");
        sql.append("    '' dtultcomp, \n");
        sql.append("    fantasia, \n");
        sql.append("    CASE \n");
        // atendido is 'S' when the left-joined same-day MXSPEDIDO row has status 0. A client with
        // several orders that day yields one row per order, and UNION merges only rows that are
        // fully identical.
        sql.append("        WHEN mxspedido.status == 0 then 'S' \n");
        sql.append("        ELSE 'N' END atendido, \n");
        sql.append("   'N' as plpagamentoespecial, \n");
        sql.append("    0 as diasatraso \n");
        sql.append("FROM mxscadclientes \n");
        // strftime turns DATA into YYYY-MM-DD, so :dtatual must use that same form to match.
        sql.append(" LEFT JOIN MXSPEDIDO ON MXSPEDIDO.CODCLI = mxscadclientes.codigo AND strftime('%Y-%m-%d', MXSPEDIDO.DATA) = :dtatual \n");
        sql.append(" \n");
        // The bound :PERMITEPEDCLINOVO switches the whole new-client half on or off: any value
        // other than 'S' returns none of its rows.
        sql.append("   where mxscadclientes.status = 0 and :PERMITEPEDCLINOVO = 'S' \n");
        sql.append(" \n");
        sql.append("UNION \n");
        sql.append("SELECT DISTINCT \n");
        sql.append(" mxsclient.codcli, \n");
        sql.append(" mxsclient.latitude latde, mxsclient.longitude longde, \n");
        // The {PARAMCLIENT} token supplies the expression used for the cliente column.
        sql.append(" {PARAMCLIENT} cliente, \n");
        sql.append(" mxsclient.bloqueio, \n");
        sql.append(" mxsclient.cgcent, \n");
        sql.append(" mxsclient.bairrocom bairro, \n");
        sql.append(" mxsclient.cepcom cep, \n");
        sql.append(" mxsclient.municcom cidade, \n");
        sql.append(" mxsclient.complementocom complemento, \n");
        sql.append(" mxsclient.endercom endereco, \n");
        sql.append(" mxsclient.numerocom numero, \n");
        sql.append(" mxsclient.estcom estado, \n");
        sql.append(" mxsclient.telcom telefone, \n");
        sql.append("    mxsclient.paisent pais,  mxsativi.ramo AS ramoatividade, \n");
        // positivado is 'S' when mxsclientpos holds a row for the client, and 'N' when it does
        // not.
        sql.append(" case when mxsclientpos.codcli is null then 'N' else 'S' end positivado, \n");
        sql.append(" mxsclient.dtultcomp, \n");
        sql.append(" mxsclient.fantasia, \n");
        sql.append("    CASE \n");
        sql.append("        WHEN mxspedido.status == 0 then 'S' \n");
        sql.append("        ELSE 'N' END atendido, \n");
        sql.append("    mxsclient.plpagneg as plpagamentoespecial, \n");
        // The derived table keeps only titles with vencido = 'S' and takes each client's largest
        // diasatraso; for example, titles 5 and 12 days late give 12. A client with no such title
        // finds no match in the left join, so the derived columns are null for that client.
        sql.append("     CASE \n");
        sql.append("         WHEN mxstitulosabertos.vencido = 'N' \n");
        sql.append("         THEN \n");
        sql.append("            0 \n");
        sql.append("         ELSE \n");
        sql.append("            mxstitulosabertos.diasatraso \n");
        sql.append("      END \n");
        sql.append("         AS diasatraso \n");
        sql.append("    FROM \n");
        sql.append(" mxsclient \n");
        sql.append("    LEFT JOIN mxsclientpos ON mxsclientpos.codcli = mxsclient.codcli \n");
        sql.append("    LEFT JOIN mxsativi on mxsativi.codativ = mxsclient.codatv1 \n");
        sql.append("    LEFT JOIN MXSPEDIDO ON MXSPEDIDO.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSPEDIDO.DATA) = :dtatual \n");
        sql.append("    LEFT JOIN (SELECT MAX(diasatraso) diasatraso, codcli, vencido from mxstitulosabertos where vencido = 'S' group by codcli, vencido) mxstitulosabertos on (mxstitulosabertos.codcli = mxsclient.codcli) \n");
        sql.append("WHERE \n");
        // The always-true 0 = 0 lets {VADITIONALPARAMS} and {FILTRO_PESQUISA} each start with AND,
        // or be empty.
        sql.append(" 0 = 0 \n");
        sql.append(" {VADITIONALPARAMS} \n");
        sql.append(" {FILTRO_PESQUISA} \n");
        // The {ORDERBY} token comes after both halves, so it sorts the combined union result.
        sql.append("{ORDERBY} ");

        return sql.toString();
    }

    /**
     * Gives one row for each product and client in the date range, with the total quantity and the
     * latest order date. Example: client 3 ordered product 7 twice, with qt 2 and 5, so quantidade
     * is 7 and data is the later date. The inner joins drop history rows whose product, client or
     * supplier is missing. The packaging join matches only rows with the same codauxiliar and a
     * null dtinativo; otherwise unidade is null.
     */
    public static String ListarClientesProdutos(boolean classificarFornecedor){
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT   hi.codprod codigo, \n");
        sql.append("           mxsprodut.descricao nome, \n");
        sql.append("           hc.codcli, \n");
        sql.append("           mxsclient.cliente, \n");
        sql.append("           mxsfornec.codfornec, \n");
        sql.append("           mxsfornec.fornecedor, \n");
        sql.append("           SUM(hi.qt) AS quantidade, \n");
        sql.append("           me.unidade, \n");
        sql.append("           MAX(hc.data) AS data \n");
        sql.append("    FROM   mxshistoricopedi hi \n");
        sql.append("      INNER JOIN mxshistoricopedc hc ON (hc.numped = hi.numped) \n");
        sql.append("      INNER JOIN mxsprodut ON (hi.codprod = mxsprodut.codprod) \n");
        sql.append("      INNER JOIN mxsclient ON (hc.codcli = mxsclient.codcli) \n");
        sql.append("      INNER JOIN mxsfornec ON (mxsfornec.codfornec = mxsprodut.codfornec) \n");
        sql.append("      LEFT JOIN mxsembalagem me ON (me.codauxiliar = hi.codauxiliar AND me.codprod = hi.codprod AND me.dtinativo IS NULL) \n");
        sql.append("   WHERE       date(hc.data) BETWEEN :dtinicial AND :dtfinal \n");
        sql.append("           {FILTRO_CLIENTES} \n");
        sql.append("           {FILTRO_PRODUTOS} \n");
        sql.append("           {FILTRO_FORNECEDORES} \n");
        sql.append(" {FILTRO_FORNEC_PRINC} \n");
        sql.append(" {FILTRO_LINHA_PROD} \n");
        sql.append("GROUP BY   hi.codprod, \n");
        sql.append("           mxsprodut.descricao, \n");
        sql.append("           hc.codcli, \n");
        sql.append("           mxsclient.cliente \n");

        // With supplier grouping, supplier name is inserted between the client keys and the
        // product description, and codprod breaks ties.
        if (classificarFornecedor) {
            sql.append("ORDER BY   mxsclient.cliente, mxsclient.codcli, mxsfornec.fornecedor, mxsprodut.descricao, mxsprodut.codprod ");
        } else {
            sql.append("ORDER BY   mxsclient.cliente, mxsclient.codcli, mxsprodut.descricao ");
        }
        return sql.toString();
    }

    /**
     * Lists products that have a supplier and at least one mxsprodfilial row. DISTINCT merges the
     * repeats caused by several branch rows for one product. 1 = 1 lets the tokens begin with AND.
     */
    public static String ListarProdutosFornecedores(){

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT  DISTINCT mxsprodut.codprod, descricao \n");
        sql.append("  FROM      mxsprodut \n");
        sql.append("         INNER JOIN \n");
        sql.append("            mxsfornec \n");
        sql.append("         ON (mxsprodut.codfornec = mxsfornec.codfornec) \n");
        sql.append("         INNER JOIN \n");
        sql.append("            mxsprodfilial \n");
        sql.append("         ON (mxsprodut.codprod = mxsprodfilial.codprod) \n");
        sql.append(" WHERE   1 = 1 \n");
        sql.append(" {FILTRO_FORNECEDORES} \n");
        sql.append(" {FILTRO_PESQUISA} \n");
        sql.append(" ORDER BY descricao");

        return sql.toString();

    }

    /**
     * Lists product line code and description, with {FILTRO_PESQUISA} appended after the
     * always-true 1 = 1.
     */
    public static String ListarLinhaProduto() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT  DISTINCT MXSLINHAPROD.codlinha as codlinha, MXSLINHAPROD.descricao as desclinha \n");
        sql.append("  FROM      MXSLINHAPROD \n");
        sql.append(" WHERE   1 = 1 \n");
        sql.append(" {FILTRO_PESQUISA} \n");
        sql.append(" ORDER BY MXSLINHAPROD.descricao");
        return sql.toString();
    }
}
