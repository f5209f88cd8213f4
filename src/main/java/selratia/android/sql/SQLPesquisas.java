/*
 * Holds the SQL text for a field survey and its three kinds of item rows: competitor products, the
 * priority mix on the shelf and the priority mix at the checkout. Each kind has an insert, an
 * update, a load and an existence count, and the survey header also has a query for its highest
 * code. Item rows carry the survey code, so a new survey is inserted first, its code is read back
 * with ObterCodigoUltimaPesquisaInserida, and that code is then bound when inserting its items.
 * Item updates and counts key on the pair of survey code and EAN. Each method builds into its own
 * local builder, so no state carries between calls.
 */
package selratia.android.sql;

public abstract class SQLPesquisas
{
    public static StringBuilder query = new StringBuilder();

    public static String ObterCodigoUltimaPesquisaInserida()
    {
        StringBuilder query = new StringBuilder();

        // Returns one row; on an empty table its value is null rather than 0. It names the survey
        // just inserted only if new codes are larger than old ones and no other survey is inserted
        // between the two calls.
        query.append("SELECT MAX(codpesquisa) FROM MXSPESQUISA");

        return query.toString();
    }

    public static String SalvarPesquisa()
    {
        StringBuilder query = new StringBuilder();

        // codpesquisa is not in the column list, so the table supplies the code; the placeholder
        // names differ from the columns, as :CODIGODAROTA fills codrota and :CODIGODOVENDEDOR
        // fills codusuario.
        query.append("INSERT INTO MXSPESQUISA (codrota, \n");
        query.append("                       codusuario, \n");
        query.append("                       codcli, \n");
        query.append("                       vendanavisita, \n");
        query.append("                       visitaplanejadapelarota, \n");
        query.append("                       quantidadeexpositores, \n");
        query.append("                       data, \n");
        query.append("                       status) \n");
        query.append("     VALUES (:CODIGODAROTA, \n");
        query.append("             :CODIGODOVENDEDOR, \n");
        query.append("             :CODIGODOCLIENTE, \n");
        query.append("             :VENDANAVISITA, \n");
        query.append("             :VISITAPLANEJADAPELAROTA, \n");
        query.append("             :QUANTIDADEEXPOSITORES, \n");
        query.append("             :DATA, \n");
        query.append("             :STATUS)");

        return query.toString();
    }

    public static String SalvarProdutoConcorrencia()
    {
        StringBuilder query = new StringBuilder();

        // Each item row takes its survey code through :CODIGOPESQUISA and is later matched by that
        // code together with codean.
        query.append("INSERT INTO MXSPRODUTOCONCORRENCIA (codpesquisa, \n");
        query.append("                       codean, \n");
        query.append("                       quantidadeemexibicao, \n");
        query.append("                       preco, \n");
        query.append("                       descricao, \n");
        query.append("                       codfaixapreco) \n");
        query.append("     VALUES (:CODIGOPESQUISA, \n");
        query.append("             :CODIGOEAN, \n");
        query.append("             :QUANTIDADEEMEXIBICAO, \n");
        query.append("             :PRECO, \n");
        query.append("             :DESCRICAO, \n");
        query.append("             :CODFAIXAPRECO)");

        return query.toString();
    }

    public static String SalvarMixPrioritarioNaGondola()
    {
        StringBuilder query = new StringBuilder();

        // Same layout as the competitor insert, with codtipomaterial in place of descricao.
        query.append("INSERT INTO MXSMIXNAGONDOLA (codpesquisa, \n");
        query.append("                       codean, \n");
        query.append("                       quantidadeemexibicao, \n");
        query.append("                       preco, \n");
        query.append("                       codtipomaterial, \n");
        query.append("                       codfaixapreco) \n");
        query.append("     VALUES (:CODIGOPESQUISA, \n");
        query.append("             :CODIGOEAN, \n");
        query.append("             :QUANTIDADEEMEXIBICAO, \n");
        query.append("             :PRECO, \n");
        query.append("             :CODTIPOMATERIAL, \n");
        query.append("             :CODFAIXAPRECO)");

        return query.toString();
    }

    public static String SalvarMixPrioritarioNoCheckout()
    {
        StringBuilder query = new StringBuilder();

        // Adds numerocheckout to the shelf layout; all three item tables otherwise share the
        // survey code, EAN, quantity shown, price and codfaixapreco.
        query.append("INSERT INTO MXSMIXNOCHECKOUT (codpesquisa, \n");
        query.append("                       codean, \n");
        query.append("                       quantidadeemexibicao, \n");
        query.append("                       preco, \n");
        query.append("                       numerocheckout, \n");
        query.append("                       codtipomaterial, \n");
        query.append("                       codfaixapreco) \n");
        query.append("     VALUES (:CODIGOPESQUISA, \n");
        query.append("             :CODIGOEAN, \n");
        query.append("             :QUANTIDADEEMEXIBICAO, \n");
        query.append("             :PRECO, \n");
        query.append("             :NUMEROCHECKOUT, \n");
        query.append("             :CODTIPOMATERIAL, \n");
        query.append("             :CODFAIXAPRECO)");

        return query.toString();
    }

    public static String CarregarPesquisa()
    {
        StringBuilder query = new StringBuilder();

        // Loads by :CODPESQUISA, while the inserts and updates call the same value
        // :CODIGOPESQUISA, so each statement is bound with its own spelling; SELECT * returns the
        // columns in table order.
        query.append("SELECT * \n");
        query.append("  FROM MXSPESQUISA \n");
        query.append(" WHERE MXSPESQUISA.codpesquisa = :CODPESQUISA");

        return query.toString();
    }

    public static String CarregarProdutosConcorrencia()
    {
        StringBuilder query = new StringBuilder();

        // Returns every item of the survey, which may be zero or more rows.
        query.append("SELECT * \n");
        query.append("  FROM MXSPRODUTOCONCORRENCIA \n");
        query.append(" WHERE codpesquisa = :CODPESQUISA");

        return query.toString();
    }

    public static String CarregarMixPrioritarioNaGondola()
    {
        StringBuilder query = new StringBuilder();

        query.append("SELECT * \n");
        query.append("  FROM MXSMIXNAGONDOLA \n");
        query.append(" WHERE codpesquisa = :CODPESQUISA");

        return query.toString();
    }

    public static String CarregarMixPrioritarioNoCheckout()
    {
        StringBuilder query = new StringBuilder();

        query.append("SELECT * \n");
        query.append("  FROM MXSMIXNOCHECKOUT \n");
        query.append(" WHERE codpesquisa = :CODPESQUISA");

        return query.toString();
    }

    public static String AtualizarPesquisa()
    {
        StringBuilder query = new StringBuilder();

        query.append("UPDATE MXSPESQUISA \n");
        // codpesquisa is set and matched from the same :CODIGOPESQUISA value, so it never changes;
        // status is not in the SET list, so only SalvarPesquisa writes it.
        query.append("SET    codpesquisa           = :CODIGOPESQUISA, \n");
        query.append("       codrota             = :CODIGODAROTA, \n");
        query.append("       codusuario         = :CODIGODOVENDEDOR, \n");
        query.append("       codcli          = :CODIGODOCLIENTE, \n");
        query.append("       vendanavisita            = :VENDANAVISITA, \n");
        query.append("       visitaplanejadapelarota  = :VISITAPLANEJADAPELAROTA, \n");
        query.append("       quantidadeexpositores    = :QUANTIDADEEXPOSITORES, \n");
        query.append("       data                     = :DATA \n");
        query.append("WHERE  codpesquisa           = :CODIGOPESQUISA");

        return query.toString();
    }

    public static String AtualizarProdutoConcorrencia()
    {
        StringBuilder query = new StringBuilder();

        query.append("UPDATE MXSPRODUTOCONCORRENCIA \n");
        // The key pair codean and codpesquisa is also written in SET from the same values, so it
        // stays unchanged; every row with that pair is updated, and none if the pair is absent.
        query.append("SET    codpesquisa        = :CODIGOPESQUISA, \n");
        query.append("       codean             = :CODIGOEAN, \n");
        query.append("       quantidadeemexibicao  = :QUANTIDADEEMEXIBICAO, \n");
        query.append("       preco                 = :PRECO, \n");
        query.append("       descricao             = :DESCRICAO, \n");
        query.append("       codfaixapreco         = :CODFAIXAPRECO \n");
        query.append("WHERE  codean             = :CODIGOEAN \n");
        query.append("  AND  codpesquisa        = :CODIGOPESQUISA");

        return query.toString();
    }

    public static String AtualizarMixPrioritarioNaGondola()
    {
        StringBuilder query = new StringBuilder();

        query.append("UPDATE MXSMIXNAGONDOLA \n");
        // Keyed on the same survey-and-EAN pair as the competitor update, with codtipomaterial
        // written instead of descricao.
        query.append("SET    codpesquisa        = :CODIGOPESQUISA, \n");
        query.append("       codean             = :CODIGOEAN, \n");
        query.append("       quantidadeemexibicao  = :QUANTIDADEEMEXIBICAO, \n");
        query.append("       preco                 = :PRECO, \n");
        query.append("       codtipomaterial       = :CODTIPOMATERIAL, \n");
        query.append("       codfaixapreco         = :CODFAIXAPRECO \n");
        query.append("WHERE  codean             = :CODIGOEAN \n");
        query.append("  AND  codpesquisa        = :CODIGOPESQUISA");

        return query.toString();
    }

    public static String AtualizarMixPrioritarioNoCheckout()
    {
        StringBuilder query = new StringBuilder();

        query.append("UPDATE MXSMIXNOCHECKOUT \n");
        // Also writes numerocheckout, but rows are matched by survey and EAN only, so every row
        // with that pair receives the same checkout number.
        query.append("SET    codpesquisa        = :CODIGOPESQUISA, \n");
        query.append("       codean             = :CODIGOEAN, \n");
        query.append("       quantidadeemexibicao  = :QUANTIDADEEMEXIBICAO, \n");
        query.append("       preco                 = :PRECO, \n");
        query.append("       numerocheckout        = :NUMEROCHECKOUT, \n");
        query.append("       codtipomaterial       = :CODTIPOMATERIAL, \n");
        query.append("       codfaixapreco         = :CODFAIXAPRECO \n");
        query.append("WHERE  codean             = :CODIGOEAN \n");
        query.append("  AND  codpesquisa        = :CODIGOPESQUISA");

        return query.toString();
    }

    public static String VerificarExistenciaPesquisa()
    {
        StringBuilder query = new StringBuilder();

        // Binds :codigoPesquisa in mixed case, unlike the other statements here; a count of 0
        // means no survey has that code.
        query.append("SELECT COUNT (*) \n");
        query.append("  FROM MXSPESQUISA \n");
        query.append(" WHERE MXSPESQUISA.codpesquisa = :codigoPesquisa");

        return query.toString();
    }

    public static String VerificarExistenciaProdutoDaConcorrencia()
    {
        StringBuilder query = new StringBuilder();

        // Counts on the same survey-and-EAN pair the matching update uses, so 0 means that update
        // would change no row.
        query.append("SELECT COUNT (*) \n");
        query.append("  FROM mxsprodutoconcorrencia \n");
        query.append(" WHERE codpesquisa = :CODIGOPESQUISA \n");
        query.append(" AND codean = :CODIGOEAN");

        return query.toString();
    }

    public static String VerificarExistenciaMixPrioritarioNaGondola()
    {
        StringBuilder query = new StringBuilder();

        // Same pair check for the shelf table; a count above 1 means the matching update would
        // change several rows at once.
        query.append("SELECT COUNT (*) \n");
        query.append("  FROM MXSMIXNAGONDOLA \n");
        query.append(" WHERE codpesquisa = :CODIGOPESQUISA \n");
        query.append(" AND codean = :CODIGOEAN");

        return query.toString();
    }

    public static String VerificarExistenciaMixPrioritarioNoCheckout()
    {
        StringBuilder query = new StringBuilder();

        // Same pair check for the checkout table, whose numerocheckout plays no part in the match.
        query.append("SELECT COUNT (*) \n");
        query.append("  FROM MXSMIXNOCHECKOUT \n");
        query.append(" WHERE codpesquisa = :CODIGOPESQUISA \n");
        query.append(" AND codean = :CODIGOEAN");

        return query.toString();
    }
}
