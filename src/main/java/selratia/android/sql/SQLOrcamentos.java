/*
 * Holds the SQL text for the quote table: a listing, a total and count over that listing, an
 * unfiltered export listing, an insert, a full update, partial updates of the order number and of
 * the status, a load of the stored data column and an existence count. The three listings repeat
 * one select list, join and derived columns, so a change to one usually has to be copied to the
 * other two. Every write, the load and the count key on numorca. Callers bind the colon-prefixed
 * names and replace the {ADITIONALPARAM} and {LIMITE} tokens where they appear.
 */
package selratia.android.sql;

public abstract class SQLOrcamentos
{
    /**
     * Consultar Pedidos/Orçamentos
     */
    public static String Listar()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT mxsorcamento.data, ").append("\n");
        sql.append("         mxsorcamento.dtentrega, ").append("\n");
        sql.append("         mxsorcamento.numorca, ").append("\n");
        sql.append("         mxsorcamento.numorca_erp, ").append("\n");
        sql.append("         mxsorcamento.numped, ").append("\n");
        sql.append("         mxsorcamento.numped_erp, ").append("\n");
        sql.append("         mxsorcamento.validade, ").append("\n");
        sql.append("         mxsorcamento.codfilial, ").append("\n");
        sql.append("         mxsorcamento.condvenda, ").append("\n");
        sql.append("         mxsorcamento.codcli, ").append("\n");
        // The name from mxscadclientes wins when a row with that code and status 0 exists;
        // otherwise the mxsclient name is used, and the result is null if neither table matches.
        sql.append("         IFNULL(mxscadclientes.cliente,mxsclient.cliente) cliente, ").append("\n");
        sql.append("         mxsorcamento.codplpag, ").append("\n");
        sql.append("         mxsplpag.descricao AS plpag, ").append("\n");
        sql.append("         mxsorcamento.codcob, ").append("\n");
        sql.append("         mxscob.cobranca, ").append("\n");
        sql.append("         mxsorcamento.pesobruto, ").append("\n");
        sql.append("         mxsorcamento.qtitens, ").append("\n");
        sql.append("         mxsorcamento.status, ").append("\n");
        // A null total reduction is returned as 0; the other two listings do not select this
        // column.
        sql.append("         IFNULL(mxsorcamento.totalreducoessuframapiscofins, 0) as totalreducoessuframapiscofins, ").append("\n");
        sql.append("         mxsorcamento.posicao, ").append("\n");
        sql.append("         mxsorcamento.vltabela, ").append("\n");
        sql.append("         mxsorcamento.vltotal, ").append("\n");
        // Takes the tipocritica of the critique with the highest numcritica for this quote: with
        // critiques 5 and 7 it is the one from 7, and with no critique it is -1.
        sql.append("         ifnull((select tipocritica from mxscriticaorcamento where numcritica = (select max(numcritica) from mxscriticaorcamento where numorca = mxsorcamento.numorca)),-1) tipocritica, ").append("\n");
        // A quote whose branch has no mxsfilial row, or has a null broker, reads as 'N'.
        sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxsorcamento.codfilial),'N') as broker ").append("\n");
        // mxsplpag and mxscob are joined through the WHERE conditions, so a quote whose codplpag
        // or codcob has no match is dropped, while a missing client only makes the name null.
        sql.append("    FROM mxsorcamento, ").append("\n");
        sql.append("         mxsplpag, ").append("\n");
        sql.append("         mxscob ").append("\n");
        sql.append("    LEFT JOIN mxsclient ").append("\n");
        sql.append("        ON mxsclient.codcli = mxsorcamento.codcli ").append("\n");
        sql.append("    LEFT JOIN mxscadclientes ").append("\n");
        sql.append("        ON (mxscadclientes.codigo = mxsorcamento.codcli AND mxscadclientes.status = 0) ").append("\n");
        sql.append("   WHERE mxscob.codcob = mxsorcamento.codcob ").append("\n");
        sql.append("     AND mxsplpag.codplpag = mxsorcamento.codplpag ").append("\n");
        // BETWEEN includes both bounds, so a quote whose data equals :pdatafim is listed.
        sql.append("     AND mxsorcamento.data BETWEEN :pdatainicio AND :pdatafim ").append("\n");
        // {ADITIONALPARAM} follows the last AND condition, so its replacement must begin with AND
        // or be empty; {LIMITE} ends the statement, and since no ORDER BY is written here, the row
        // order is not defined unless that replacement supplies one.
        sql.append("     {ADITIONALPARAM} ").append("\n");
        sql.append("{LIMITE}");

        return sql.toString();
    }

    /**
     * Wraps the same select in a subquery and returns one row with the sum of vltotal as
     * TOTALPEDIDOS and the row count as QTDPEDIDOS, so for the same bound dates and tokens the
     * figures match the rows Listar returns.
     */
    public static String ListarTotalOrcamento()
    {

        StringBuilder sql = new StringBuilder();

        // With no matching quote the row still comes back, with QTDPEDIDOS 0 and TOTALPEDIDOS
        // null, because SUM over no rows is null.
        sql.append("  select sum (vltotal) as TOTALPEDIDOS, count (*) as QTDPEDIDOS from (SELECT mxsorcamento.data, ").append("\n");
        sql.append("         mxsorcamento.dtentrega, ").append("\n");
        sql.append("         mxsorcamento.numorca, ").append("\n");
        sql.append("         mxsorcamento.numorca_erp, ").append("\n");
        sql.append("         mxsorcamento.numped, ").append("\n");
        sql.append("         mxsorcamento.numped_erp, ").append("\n");
        sql.append("         mxsorcamento.validade, ").append("\n");
        sql.append("         mxsorcamento.codfilial, ").append("\n");
        sql.append("         mxsorcamento.condvenda, ").append("\n");
        sql.append("         mxsorcamento.codcli, ").append("\n");
        sql.append("         IFNULL(mxscadclientes.cliente,mxsclient.cliente) cliente, ").append("\n");
        sql.append("         mxsorcamento.codplpag, ").append("\n");
        sql.append("         mxsplpag.descricao AS plpag, ").append("\n");
        sql.append("         mxsorcamento.codcob, ").append("\n");
        sql.append("         mxscob.cobranca, ").append("\n");
        sql.append("         mxsorcamento.pesobruto, ").append("\n");
        sql.append("         mxsorcamento.qtitens, ").append("\n");
        sql.append("         mxsorcamento.status, ").append("\n");
        sql.append("         mxsorcamento.posicao, ").append("\n");
        sql.append("         mxsorcamento.vltabela, ").append("\n");
        sql.append("         mxsorcamento.vltotal, ").append("\n");
        sql.append("         ifnull((select tipocritica from mxscriticaorcamento where numcritica = (select max(numcritica) from mxscriticaorcamento where numorca = mxsorcamento.numorca)),-1) tipocritica, ").append("\n");
        sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxsorcamento.codfilial),'N') as broker ").append("\n");
        sql.append("    FROM mxsorcamento, ").append("\n");
        sql.append("         mxsplpag, ").append("\n");
        sql.append("         mxscob ").append("\n");
        sql.append("    LEFT JOIN mxsclient ").append("\n");
        sql.append("        ON mxsclient.codcli = mxsorcamento.codcli ").append("\n");
        sql.append("    LEFT JOIN mxscadclientes ").append("\n");
        sql.append("        ON (mxscadclientes.codigo = mxsorcamento.codcli AND mxscadclientes.status = 0) ").append("\n");
        sql.append("   WHERE mxscob.codcob = mxsorcamento.codcob ").append("\n");
        sql.append("     AND mxsplpag.codplpag = mxsorcamento.codplpag ").append("\n");
        sql.append("     AND mxsorcamento.data BETWEEN :pdatainicio AND :pdatafim ").append("\n");
        sql.append("     {ADITIONALPARAM} ").append("\n");
        // {LIMITE} sits inside the parentheses, so whatever it restricts also restricts the
        // totals: if it keeps 50 of 80 quotes, QTDPEDIDOS is 50 and the sum covers only those 50.
        sql.append("{LIMITE} )");

        return sql.toString();
    }

    /**
     * Obter todos os pedidos para exportação dos dados.
     */
    public static String listarOrcamentosParaExportacao()
    {
        // Same select and joins as Listar, but with no date range, tokens, limit or order, so it
        // returns every quote that has a matching payment plan and charge type, and it binds no
        // parameters.
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT mxsorcamento.data, ").append("\n");
        sql.append("         mxsorcamento.dtentrega, ").append("\n");
        sql.append("         mxsorcamento.numorca, ").append("\n");
        sql.append("         mxsorcamento.numorca_erp, ").append("\n");
        sql.append("         mxsorcamento.numped, ").append("\n");
        sql.append("         mxsorcamento.numped_erp, ").append("\n");
        sql.append("         mxsorcamento.validade, ").append("\n");
        sql.append("         mxsorcamento.codfilial, ").append("\n");
        sql.append("         mxsorcamento.condvenda, ").append("\n");
        sql.append("         mxsorcamento.codcli, ").append("\n");
        sql.append("         IFNULL(mxscadclientes.cliente,mxsclient.cliente) cliente, ").append("\n");
        sql.append("         mxsorcamento.codplpag, ").append("\n");
        sql.append("         mxsplpag.descricao AS plpag, ").append("\n");
        sql.append("         mxsorcamento.codcob, ").append("\n");
        sql.append("         mxscob.cobranca, ").append("\n");
        sql.append("         mxsorcamento.pesobruto, ").append("\n");
        sql.append("         mxsorcamento.qtitens, ").append("\n");
        sql.append("         mxsorcamento.status, ").append("\n");
        sql.append("         mxsorcamento.posicao, ").append("\n");
        sql.append("         mxsorcamento.vltabela, ").append("\n");
        sql.append("         mxsorcamento.vltotal, ").append("\n");
        sql.append("         ifnull((select tipocritica from mxscriticaorcamento where numcritica = (select max(numcritica) from mxscriticaorcamento where numorca = mxsorcamento.numorca)),-1) tipocritica, ").append("\n");
        sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxsorcamento.codfilial),'N') as broker ").append("\n");
        sql.append("    FROM mxsorcamento, ").append("\n");
        sql.append("         mxsplpag, ").append("\n");
        sql.append("         mxscob ").append("\n");
        sql.append("    LEFT JOIN mxsclient ").append("\n");
        sql.append("        ON mxsclient.codcli = mxsorcamento.codcli ").append("\n");
        sql.append("    LEFT JOIN mxscadclientes ").append("\n");
        sql.append("        ON (mxscadclientes.codigo = mxsorcamento.codcli AND mxscadclientes.status = 0) ").append("\n");
        sql.append("   WHERE mxscob.codcob = mxsorcamento.codcob ").append("\n");
        sql.append("     AND mxsplpag.codplpag = mxsorcamento.codplpag ").append("\n");

        return sql.toString();
    }

    /**
     * Inserts a whole quote with 25 bound values named after their columns in lower case; numped
     * is not among them, so this insert leaves it unset until AtualizarNumPedido writes it.
     */
    public static String Salvar()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO mxsorcamento (codusuario, ").append("\n");
        sql.append("                          numorca, ").append("\n");
        sql.append("                          numorca_erp, ").append("\n");
        sql.append("                          numped_erp, ").append("\n");
        sql.append("                          data, ").append("\n");
        sql.append("                          dtentrega, ").append("\n");
        sql.append("                          codcli, ").append("\n");
        sql.append("                          codusur, ").append("\n");
        sql.append("                          codplpag, ").append("\n");
        sql.append("                          codcob, ").append("\n");
        sql.append("                          condvenda, ").append("\n");
        sql.append("                          codfilial, ").append("\n");
        sql.append("                          status, ").append("\n");
        sql.append("                          posicao, ").append("\n");
        sql.append("                          vltabela, ").append("\n");
        sql.append("                          vltotal, ").append("\n");
        sql.append("                          pesobruto, ").append("\n");
        sql.append("                          pesoliquido, ").append("\n");
        sql.append("                          valoripi, ").append("\n");
        sql.append("                          valorst, ").append("\n");
        sql.append("                          qtitens, ").append("\n");
        sql.append("                          qtvolumes, ").append("\n");
        sql.append("                          validade, ").append("\n");
        sql.append("                          dadosorcamento, ").append("\n");
        sql.append("                          totalreducoessuframapiscofins) ").append("\n");
        sql.append("     VALUES (:codusuario, ").append("\n");
        sql.append("             :numorca, ").append("\n");
        sql.append("             :numorca_erp, ").append("\n");
        sql.append("             :numped_erp, ").append("\n");
        sql.append("             :data, ").append("\n");
        sql.append("             :dtentrega, ").append("\n");
        sql.append("             :codcli, ").append("\n");
        sql.append("             :codusur, ").append("\n");
        sql.append("             :codplpag, ").append("\n");
        sql.append("             :codcob, ").append("\n");
        sql.append("             :condvenda, ").append("\n");
        sql.append("             :codfilial, ").append("\n");
        sql.append("             :status, ").append("\n");
        sql.append("             :posicao, ").append("\n");
        sql.append("             :vltabela, ").append("\n");
        sql.append("             :vltotal, ").append("\n");
        sql.append("             :pesobruto, ").append("\n");
        sql.append("             :pesoliquido, ").append("\n");
        sql.append("             :valoripi, ").append("\n");
        sql.append("             :valorst, ").append("\n");
        sql.append("             :qtitens, ").append("\n");
        sql.append("             :qtvolumes, ").append("\n");
        sql.append("             :validade, ").append("\n");
        sql.append("             :dadosorcamento, ").append("\n");
        sql.append("             :totalreducoessuframapiscofins)");

        return sql.toString();
    }

    /**
     * Reads back only the dadosorcamento column that Salvar and Atualizar write; an empty result
     * means no quote has that number.
     */
    public static String Carregar()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT DADOSORCAMENTO ").append("\n");
        sql.append("  FROM MXSORCAMENTO ").append("\n");
        sql.append(" WHERE NUMORCA = :NUMORCA");

        return sql.toString();
    }

    /**
     * Rewrites every column Salvar writes except numorca, which is the key in the WHERE, and
     * leaves numped alone; its parameter names are upper case, unlike Salvar, so each statement is
     * bound with its own spelling.
     */
    public static String Atualizar()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE MXSORCAMENTO  ").append("\n");
        sql.append("SET    CODUSUARIO     = :CODUSUARIO, ").append("\n");
        sql.append("       NUMORCA_ERP    = :NUMORCA_ERP, ").append("\n");
        sql.append("       NUMPED_ERP     = :NUMPED_ERP, ").append("\n");
        sql.append("       DATA           = :DATA, ").append("\n");
        sql.append("       DTENTREGA      = :DTENTREGA, ").append("\n");
        sql.append("       CODCLI         = :CODCLI, ").append("\n");
        sql.append("       CODUSUR        = :CODUSUR, ").append("\n");
        sql.append("       CODPLPAG       = :CODPLPAG, ").append("\n");
        sql.append("       CODCOB         = :CODCOB, ").append("\n");
        sql.append("       CONDVENDA      = :CONDVENDA, ").append("\n");
        sql.append("       CODFILIAL      = :CODFILIAL, ").append("\n");
        sql.append("       STATUS         = :STATUS, ").append("\n");
        sql.append("       POSICAO        = :POSICAO, ").append("\n");
        sql.append("       VLTABELA       = :VLTABELA, ").append("\n");
        sql.append("       VLTOTAL        = :VLTOTAL, ").append("\n");
        sql.append("       PESOBRUTO      = :PESOBRUTO, ").append("\n");
        sql.append("       PESOLIQUIDO    = :PESOLIQUIDO, ").append("\n");
        sql.append("       VALORIPI       = :VALORIPI, ").append("\n");
        sql.append("       VALORST        = :VALORST, ").append("\n");
        sql.append("       QTITENS        = :QTITENS, ").append("\n");
        sql.append("       QTVOLUMES      = :QTVOLUMES, ").append("\n");
        sql.append("       VALIDADE       = :VALIDADE, ").append("\n");
        sql.append("       totalreducoessuframapiscofins = :totalreducoessuframapiscofins, ").append("\n");
        sql.append("       DADOSORCAMENTO = :DADOSORCAMENTO ").append("\n");
        sql.append("WHERE  NUMORCA        = :NUMORCA");

        return sql.toString();
    }

    /**
     * Changes only numped, the one column that neither Salvar nor Atualizar writes.
     */
    public static String AtualizarNumPedido()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE MXSORCAMENTO ").append("\n");
        sql.append("SET        NUMPED     = :NUMPED ").append("\n");
        sql.append("WHERE  NUMORCA        = :NUMORCA ");

        return sql.toString();
    }

    /**
     * Sets numorca_erp, status and posicao together, so a caller changing only the status still
     * has to bind the current values of the other two, or they are overwritten.
     */
    public static String AtualizarStatus()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE mxsorcamento ").append("\n");
        sql.append("   SET numorca_erp = :numorca_erp, status = :status, posicao = :posicao ").append("\n");
        sql.append(" WHERE numorca = :numorca");

        return sql.toString();
    }

    /**
     * Returns a single count for the given number: 0 means no such quote, so the numorca-keyed
     * updates and Carregar would find no row.
     */
    public static String VerificarExistencia()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ").append("\n");
        sql.append("    COUNT(*) ").append("\n");
        sql.append("FROM ").append("\n");
        sql.append("    MXSORCAMENTO ").append("\n");
        sql.append("WHERE ").append("\n");
        sql.append("    MXSORCAMENTO.NUMORCA = :NUMORCA ");

        return sql.toString();
    }
}
