/*
 * Builds SQL text with named parameters for reading charge types from mxscob. Every query keeps
 * only the charges that user :codusuario may see, through mxsacessodados rows with coddados = 2
 * whose chavedados equals the charge code. A charge's branch is resolved by preferring
 * MXSCOBRANCAFILIAL.CODFILIAL over mxscob.codfilial. codcobfilial reports -1 when no
 * MXSCOBRANCAFILIAL row matches. Because that link is a LEFT JOIN, a charge with several branch
 * rows comes back once per row. The methods only return strings; the caller binds the parameters
 * and runs the SQL.
 */
package selratia.android.sql;

public abstract class SQLCobrancas {
    /**
     * Loads a single charge by :codcob. It gives zero rows when the user has no access row for the
     * charge or the branch rule rejects it.
     */
    public static String CarregarCobranca() {
        // A row passes when the resolved branch equals :codfilial or is '99'. It also passes when
        // the branch is null, because the outer IFNULL then falls back to :codfilial itself. For
        // example, with :codfilial '1', a resolved '1' or null passes and '2' fails.
        // qtrestricoesplpag counts the charge's rows in mxscobplpag.
        return "SELECT \n" +
                " mxscob.codcob, \n" +
                " TRIM (mxscob.cobranca) AS cobranca, \n" +
                " IFNULL (mxscob.nivelvenda, 0) nivelvenda, \n" +
                " IFNULL (mxscob.cartao, 'N') AS cartao, \n" +
                " IFNULL (mxscob.boleto, 'N') AS boleto, \n" +
                " IFNULL (mxscob.vlminpedido, 0) AS vlminpedido, \n" +
                "    (SELECT COUNT(codcob) FROM mxscobplpag where codcob = mxscob.codcob) as qtrestricoesplpag, \n" +
                " IFNULL (mxscob.naovalidaprazomedio, 'N') AS naovalidaprazomedio, \n" +
                " IFNULL (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n" +
                " IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, -1) AS codcobfilial \n" +
                "FROM \n" +
                " mxscob \n" +
                " INNER JOIN mxsacessodados ON mxsacessodados.chavedados = mxscob.codcob \n" +
                " LEFT JOIN MXSCOBRANCAFILIAL ON mxscob.codcob = MXSCOBRANCAFILIAL.CODCOB \n" +
                "WHERE \n" +
                "   (IFNULL (IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial), :codfilial) = :codfilial or  IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) = '99') \n" +
                " AND mxsacessodados.coddados = 2 \n" +
                " AND mxsacessodados.codusuario = :codusuario \n" +
                " AND mxscob.codcob = :codcob";
    }

    /**
     * This list takes no :codfilial. The resolved branch must instead match some chavedados of an
     * mxsacessodados row with coddados = 6, be '99', or be null. That subquery does not filter by
     * codusuario. Codes BNF and BNFT are left out, and rows are sorted by charge name.
     */
    public static String Listar() {
        // Unlike the other lists, this one defaults prazomaximovenda to 0 and returns cobranca
        // untrimmed.
        return "select  \n" +
                "    mxscob.codcob, \n" +
                "    mxscob.cobranca, \n" +
                "    ifnull(mxscob.prazomaximovenda,0) prazomaximovenda, \n" +
                "    IFNULL (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n" +
                "    ifnull (mxscob.naovalidaprazomedio, 'N')  naovalidaprazomedio, \n" +
                "    IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, -1) AS codcobfilial \n" +
                "from \n" +
                "    mxscob, mxsacessodados \n" +
                "   LEFT JOIN MXSCOBRANCAFILIAL ON mxscob.codcob = MXSCOBRANCAFILIAL.CODCOB \n" +
                " where \n" +
                "    mxsacessodados.chavedados = mxscob.codcob \n" +
                "    and mxsacessodados.coddados = 2 \n" +
                "    and mxscob.codcob not in ('BNF', 'BNFT') \n" +
                "    and mxsacessodados.codusuario = :codusuario \n" +
                "     AND ((IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) in (select chavedados from MXSACESSODADOS where coddados = 6)) \n" +
                "     OR (IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) = '99') OR (IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) is null)) \n" +
                "order by \n" +
                "    mxscob.cobranca";
    }

    /**
     * Returns a template rather than runnable SQL. The caller must replace the {CARTAOCREDITO},
     * {PRAZOMEDIO} and {ORDERBYCOB} tokens before execution, since the braces are not valid SQL.
     */
    public static String ListarCobrancas() {
        // The level filter compares the raw nivelvenda column. A charge with null nivelvenda is
        // therefore excluded, even though the select list would show it as 0. For example,
        // :nivelvenda 2 keeps levels 2 and above.
        return " SELECT mxscob.codcob as codcob, \n" +
                "       TRIM (mxscob.cobranca) AS cobranca, \n" +
                "       IFNULL (mxscob.nivelvenda, 0) nivelvenda, \n" +
                "       ifnull (mxscob.cartao, 'N') AS cartao, \n" +
                "       ifnull (mxscob.boleto, 'N') AS boleto, \n" +
                "       ifnull (mxscob.vlminpedido, 0) AS vlminpedido, \n" +
                "  (SELECT COUNT(codcob) FROM mxscobplpag where codcob = mxscob.codcob) as qtrestricoesplpag, \n" +
                "  mxscob.prazomaximovenda as prazomaximovenda, \n" +
                "  IFNULL (mxscob.naovalidaprazomedio, 'N') AS naovalidaprazomedio, \n" +
                "  IFNULL (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n" +
                "  IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, -1) AS codcobfilial \n" +
                "  FROM    mxscob  INNER JOIN    mxsacessodados      ON mxsacessodados.chavedados = mxscob.codcob \n" +
                " LEFT JOIN MXSCOBRANCAFILIAL ON mxscob.codcob = MXSCOBRANCAFILIAL.CODCOB \n" +
                " WHERE mxscob.nivelvenda >= :nivelvenda \n" +
                "   AND (IFNULL (IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial), :codfilial) = :codfilial or  IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) = '99') \n" +
                "   AND mxsacessodados.coddados = 2 \n" +
                "   AND mxsacessodados.codusuario = :codusuario \n" +
                "  {CARTAOCREDITO} \n" +
                "  {PRAZOMEDIO} \n" +
                " {ORDERBYCOB} \n";
    }

    /**
     * Lists charges whose cobrancabroker equals :cobrancabroker. The COALESCE applies the same
     * branch rule as the nested IFNULL used elsewhere. Like the other lists, access rows are
     * limited to coddados = 2.
     */
    public static String ListarCobrancasBroker() {
        // Results are sorted by the untrimmed cobranca column. prazomaximovenda is returned
        // without a default, so it can be null.
        return "SELECT mxscob.codcob as codcob, \n" +
                "       TRIM (mxscob.cobranca) AS cobranca, \n" +
                "       IFNULL (mxscob.nivelvenda, 0) nivelvenda, \n" +
                "       ifnull (mxscob.cartao, 'N') AS cartao, \n" +
                "       ifnull (mxscob.boleto, 'N') AS boleto, \n" +
                "       ifnull (mxscob.vlminpedido, 0) AS vlminpedido, \n" +
                "       ifnull (mxscob.naovalidaprazomedio, 'N') AS naovalidaprazomedio, \n" +
                "    (SELECT COUNT(codcob) FROM mxscobplpag where codcob = mxscob.codcob) as qtrestricoesplpag, \n" +
                "    mxscob.prazomaximovenda as prazomaximovenda, \n" +
                "    IFNULL (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n" +
                "    IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, -1) AS codcobfilial \n" +
                "  FROM    mxscob \n" +
                " LEFT JOIN MXSCOBRANCAFILIAL ON mxscob.codcob = MXSCOBRANCAFILIAL.CODCOB \n" +
                "       INNER JOIN \n" +
                "          mxsacessodados \n" +
                "       ON mxsacessodados.chavedados = mxscob.codcob \n" +
                " WHERE mxscob.cobrancabroker = :cobrancabroker \n" +
                "   AND mxsacessodados.coddados = 2 \n" +
                "   AND mxsacessodados.codusuario = :codusuario \n" +
                "   AND (COALESCE(MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial, :codfilial) = :codfilial or IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) = '99') \n" +
                "ORDER BY mxscob.cobranca";
    }

    /**
     * Lists only the charges linked to client :codcli in mxscobcli. The client condition sits in
     * that INNER JOIN's ON clause, where it filters just as a WHERE condition would. The branch
     * and access rules match CarregarCobranca.
     */
    public static String ListarCobrancasEspeciais() {
        // Rows are ordered by the untrimmed cobranca column while the output column is trimmed, so
        // leading spaces still affect the order.
        return "SELECT \n" +
                " mxscob.codcob, \n" +
                " TRIM (mxscob.cobranca) AS cobranca, \n" +
                " IFNULL (mxscob.nivelvenda, 0) nivelvenda, \n" +
                " IFNULL (mxscob.cartao, 'N') AS cartao, \n" +
                " IFNULL (mxscob.boleto, 'N') AS boleto, \n" +
                " IFNULL (mxscob.vlminpedido, 0) AS vlminpedido, \n" +
                " (SELECT COUNT(codcob) FROM mxscobplpag where codcob = mxscob.codcob) as qtrestricoesplpag, \n" +
                " mxscob.prazomaximovenda, \n" +
                " IFNULL (mxscob.naovalidaprazomedio, 'N') AS naovalidaprazomedio, \n" +
                " IFNULL (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n" +
                " IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, -1) AS codcobfilial \n" +
                "FROM  \n" +
                " mxscob \n" +
                " INNER JOIN mxscobcli ON mxscob.codcob = mxscobcli.codcob and mxscobcli.codcli = :codcli \n" +
                " INNER JOIN mxsacessodados ON mxsacessodados.chavedados = mxscob.codcob \n" +
                " LEFT JOIN MXSCOBRANCAFILIAL ON mxscob.codcob = MXSCOBRANCAFILIAL.CODCOB \n" +
                "WHERE \n" +
                " (IFNULL (IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial), :codfilial) = :codfilial or  IFNULL (MXSCOBRANCAFILIAL.CODFILIAL, mxscob.codfilial) = '99') \n" +
                " AND mxsacessodados.coddados = 2 \n" +
                " AND mxsacessodados.codusuario = :codusuario \n" +
                "ORDER BY mxscob.cobranca ";
    }
}
