/*
 * Holds the SQL text the app runs to read branch data: branch registers with their per-branch
 * settings, branches a user may reach, pickup branches for a sales branch, commission calculation
 * order and stock per branch. Each method only returns a query string, and the caller binds the
 * named parameters (such as :codusuario, :codcli, :codfilial, :codprod) and runs it. Several
 * strings contain brace placeholders such as {CLAUSULAFILIALBROKER}, {ESTOQUE}, {JOIN} and
 * {JOIN_QUERY}. These are not valid SQL, so the caller must replace them with text or an empty
 * string before executing.
 */
package selratia.android.sql;

/**
 * Declared abstract and holding only static methods, so it acts as a namespace and is never
 * instantiated. Every method body is a concatenation of literals, which Java folds into one
 * compile-time constant, so repeated calls return the same string at no cost.
 */
public abstract class SQLFiliais {

    /**
     * Lists every branch the user in :codusuario has access to, with no client filter, one row per
     * branch ordered by code and excluding code '99'. Branches are reached through mxsacessodados
     * rows with coddados = 6 whose chavedados equals the branch code.
     */
    public static String ListarFiliaisGenericas() {
        // mxsconfigerp is joined by comma with no condition, so every branch row is paired with
        // each configuration row. Each IFNULL gives a default when the column is empty, so callers
        // always see a value such as 'N', 1, '0' or 'P'. Each per-branch parameter comes from a
        // correlated subquery on mxsparamfilial matched by NOME and branch code, falling back to
        // 'N', '0' or 'V' when that branch has no such parameter. For utilizavendaporembalagem the
        // branch value wins, then the ERP value, then 'N'. With branch NULL and ERP 'S', the
        // result is 'S'. numregiao is returned as NULL only so the column list has the same
        // aliases as ListarFiliaisEspecificas. percacrescimobalcao is divided by 100 to turn a
        // percentage into a fraction, so a REAL 5.0 becomes 0.05.
        return "SELECT \n"
                + " distinct \n"
                + " mxsfilial.codigo as codigo, \n"
                + " mxsfilial.razaosocial as razaosocial, \n"
                + " mxsfilial.cgc as cgc, \n"
                + " mxsfilial.ie as ie, \n"
                + " mxsfilial.endereco as endereco, \n"
                + " mxsfilial.bairro as bairro, \n"
                + " mxsfilial.cidade as cidade, \n"
                + " mxsfilial.uf as uf, \n"
                + " mxsfilial.cep as cep, \n"
                + " mxsfilial.telefone as telefone, \n"
                + " mxsfilial.fax as fax, \n"
                + " ifnull(mxsfilial.tipobroker, 'N') as tipobroker, \n"
                + " IFNULL (mxsfilial.tipoavaliacaocomissao, 1) AS tipoavaliacaocomissao, \n"
                + " IFNULL (mxsfilial.considerarcomissaozero, 'N') AS considerarcomissaozero, \n"
                + " NULL AS numregiao, \n"
                + " IFNULL (mxsfilial.bloquearpedidosabaixovlminimo, 'N') AS bloquearpedidosabaixovlminimo, \n"
                + " IFNULL (mxsfilial.alterarcobbkchautomatico, 'N') AS alterarcobkchautomatico, \n"
                + " IFNULL (IFNULL (mxsfilial.utilizavendaporembalagem, mxsconfigerp.utilizavendaporembalagem), 'N') AS utilizavendaporembalagem, \n"
                + " IFNULL (mxsfilial.tipofreteauto, 'N') AS tipofreteauto, \n"
                + " IFNULL (mxsfilial.lancarfretepesoautfat, 'N') AS lancarfretepesoautfat, \n"
                + " IFNULL (mxsfilial.utilizanfe, 'N') AS utilizanfe, \n"
                + " IFNULL (mxsfilial.calcularipivenda, 'N') AS calcularipivenda, \n"
                + " IFNULL (mxsfilial.usaestoquedepfechado, 'N') AS usaestoquedepfechado, \n"
                + " IFNULL (mxsfilial.usawms, 'N') AS usawms, \n"
                + " ifnull (mxsfilial.autoservico, 'N') as autoservico, \n"
                + " IFNULL ((SELECT valor FROM mxsparamfilial WHERE NOME = 'ACEITAVENDASEMESTFV' AND codfilial = mxsfilial.codigo), 'N') AS aceitavendasemest, \n"
                + " ifnull ((SELECT valor FROM mxsparamfilial WHERE NOME = 'ACEITAVENDARCASEMSALDOFV' AND codfilial = mxsfilial.codigo), 'N') AS aceitavendarcasemsaldo, \n"
                + " IFNULL ((SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME = 'ACEITADESCTMKFV' AND CODFILIAL = MXSFILIAL.CODIGO), 'N') AS aceitadescontomaiorflexivel, \n"
                + " IFNULL ((SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME = 'USADESCSIMPLESNAC' AND CODFILIAL = MXSFILIAL.CODIGO), 'N') AS usadescsimplesnac, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'UTILIZACONTROLEMEDICAMENTOS' and codfilial = mxsfilial.codigo), 'N') as utilizacontrolemedicamentos, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'PERCMAXABATIMENTO' and codfilial = mxsfilial.codigo), '0') as percmaxabatimento, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'USAABATIMENTO' and codfilial = mxsfilial.codigo), 'N') as usaabatimento, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'FIL_ORIGEMCUSTOFILIALRETIRA' and codfilial = mxsfilial.codigo), 'V') as origemcustofilialretira, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_NUMMAXITENSNFE' and codfilial = mxsfilial.codigo), '0') as nummaxitensnfe, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_BLOQVENDAPF' and codfilial = mxsfilial.codigo), '0') as bloquearvendapf, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_PRECOPOREMBALAGEM' and codfilial = mxsfilial.codigo), '0') as precoporembalagem, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'PERCACRESCVENDACUPOM' and codfilial = mxsfilial.codigo), 'N') as percacrescvendacupom, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'OBRIGATORIOVINCULARTV5COMTV1' and codfilial = mxsfilial.codigo), 'N') as obrigatoriovinculartv5comtv1, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'VENDAPORGRADE' and codfilial = mxsfilial.codigo), 'N') as vendaporgrade, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'UTILIZARPROCESSOCONTAEORDEM' and codfilial = mxsfilial.codigo), 'N') as iscontaordem, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'FIL_UTILIZAALIQREDVLPAUTADOS' and codfilial = mxsfilial.codigo), 'N') as utilizaaliqredvlpautados, \n"
                + " IFNULL (TIPOPRECIFICACAO , 'P') as tipoprecificacao, \n"
                + "    ifnull (mxsfilial.broker, 'N') as broker, \n"
                + " (ifnull(mxsfilial.percacrescimobalcao, 0) / 100) as percacrescimobalcao \n"
                + "FROM  \n"
                + " mxsfilial \n"
                + " inner join mxsacessodados on mxsacessodados.chavedados = mxsfilial.codigo and coddados = 6 AND codusuario = :codusuario, \n"
                + " mxsconfigerp \n"
                + "WHERE \n"
                + " codigo != '99' \n"
                + " {CLAUSULAFILIALBROKER} \n"
                + "ORDER BY  \n"
                + " mxsfilial.codigo";
    }

    /**
     * Same branch query, narrowed to branches that have a mxstabprcli row for the client in
     * :codcli, joined on codfilialnf. It also needs :codusuario for the access join and has the
     * same {CLAUSULAFILIALBROKER} placeholder.
     */
    public static String ListarFiliaisEspecificas() {
        // numregiao here comes from mxstabprcli rather than being NULL. Because one client may
        // have several mxstabprcli rows for the same branch, DISTINCT only collapses rows that are
        // identical in every column, so different numregiao values still give separate rows. The
        // aliases match ListarFiliaisGenericas, but tipobroker and iscontaordem sit at different
        // positions, so reading results by alias keeps the two queries interchangeable where
        // reading by index would not.
        return "SELECT \n"
                + " distinct  \n"
                + " mxsfilial.codigo as codigo, \n"
                + " mxsfilial.razaosocial as razaosocial, \n"
                + " mxsfilial.cgc as cgc, \n"
                + " mxsfilial.ie as ie, \n"
                + " mxsfilial.endereco as endereco, \n"
                + " mxsfilial.bairro as bairro, \n"
                + " mxsfilial.cidade as cidade, \n"
                + " mxsfilial.uf as uf, \n"
                + " ifnull(mxsfilial.tipobroker, 'N') as tipobroker, \n"
                + " mxsfilial.cep as cep, \n"
                + " mxsfilial.telefone as telefone, \n"
                + " mxsfilial.fax as fax, \n"
                + "    ifnull(mxsfilial.tipoavaliacaocomissao,1) as tipoavaliacaocomissao, \n"
                + "    ifnull(mxsfilial.considerarcomissaozero,'N') as considerarcomissaozero, \n"
                + "    mxstabprcli.numregiao as numregiao, \n"
                + "    ifnull(mxsfilial.bloquearpedidosabaixovlminimo,'N') as bloquearpedidosabaixovlminimo, \n"
                + "    ifnull(mxsfilial.alterarcobbkchautomatico,'N') as alterarcobkchautomatico, \n"
                + "    ifnull( ifnull(mxsfilial.utilizavendaporembalagem, mxsconfigerp.utilizavendaporembalagem), 'N') as utilizavendaporembalagem, \n"
                + "    ifnull(mxsfilial.tipofreteauto, 'N') as tipofreteauto, \n"
                + "    ifnull( mxsfilial.lancarfretepesoautfat, 'N') as lancarfretepesoautfat, \n"
                + "    ifnull( mxsfilial.utilizanfe, 'N') as utilizanfe, \n"
                + "    ifnull( mxsfilial.calcularipivenda, 'N') as calcularipivenda, \n"
                + "    ifnull( mxsfilial.usaestoquedepfechado, 'N') as usaestoquedepfechado, \n"
                + "    ifnull( mxsfilial.usawms, 'N') as usawms, \n"
                + " ifnull (mxsfilial.autoservico, 'N') as autoservico, \n"
                + " IFNULL ((SELECT valor FROM mxsparamfilial WHERE NOME = 'ACEITAVENDASEMESTFV' AND codfilial = mxsfilial.codigo), 'N') AS aceitavendasemest, \n"
                + " ifnull ((SELECT valor FROM mxsparamfilial WHERE NOME = 'ACEITAVENDARCASEMSALDOFV' AND codfilial = mxsfilial.codigo), 'N') AS aceitavendarcasemsaldo, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'ACEITADESCTMKFV' and codfilial = mxsfilial.codigo), 'N') as aceitadescontomaiorflexivel, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'USADESCSIMPLESNAC' and codfilial = mxsfilial.codigo), 'N') as usadescsimplesnac, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'UTILIZACONTROLEMEDICAMENTOS' and codfilial = mxsfilial.codigo), 'N') as utilizacontrolemedicamentos, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'PERCMAXABATIMENTO' and codfilial = mxsfilial.codigo), '0') as percmaxabatimento, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'USAABATIMENTO' and codfilial = mxsfilial.codigo), 'N') as usaabatimento, \n"
                + " IFNULL ((select valor from mxsparamfilial where nome = 'FIL_ORIGEMCUSTOFILIALRETIRA' and codfilial = mxsfilial.codigo), 'V') as origemcustofilialretira, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_NUMMAXITENSNFE' and codfilial = mxsfilial.codigo), '0') as nummaxitensnfe, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_BLOQVENDAPF' and codfilial = mxsfilial.codigo), '0') as bloquearvendapf, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'UTILIZARPROCESSOCONTAEORDEM' and codfilial = mxsfilial.codigo), 'N') as iscontaordem, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'FIL_PRECOPOREMBALAGEM' and codfilial = mxsfilial.codigo), '0') as precoporembalagem, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'PERCACRESCVENDACUPOM' and codfilial = mxsfilial.codigo), 'N') as percacrescvendacupom, \n"
                + " ifnull ((select valor from mxsparamfilial where nome = 'OBRIGATORIOVINCULARTV5COMTV1' and codfilial = mxsfilial.codigo), 'N') as obrigatoriovinculartv5comtv1, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'VENDAPORGRADE' and codfilial = mxsfilial.codigo), 'N') as vendaporgrade, \n"
                + "    ifnull ((select valor from mxsparamfilial where nome = 'FIL_UTILIZAALIQREDVLPAUTADOS' and codfilial = mxsfilial.codigo), 'N') as utilizaaliqredvlpautados, \n"
                + " ifnull (tipoprecificacao , 'P') as tipoprecificacao, \n"
                + "    ifnull (mxsfilial.broker, 'N') as broker, \n"
                + " (ifnull(mxsfilial.percacrescimobalcao, 0) / 100) as percacrescimobalcao \n"
                + "from \n"
                + "    mxsfilial  \n"
                + "    inner join mxstabprcli on mxsfilial.codigo = mxstabprcli.codfilialnf \n"
                + "    inner join mxsacessodados on mxsfilial.codigo = mxsacessodados.chavedados and coddados = 6 and codusuario = :codusuario, \n"
                + "    mxsconfigerp \n"
                + "where \n"
                + "    mxsfilial.codigo != '99'  \n"
                + "    and mxstabprcli.codcli = :codcli \n"
                + "    {CLAUSULAFILIALBROKER} \n"
                + "order by \n"
                + "    mxsfilial.codigo";
    }

    /**
     * Returns a single count of mxstabprcli rows for :codcli. It counts rows, not distinct
     * branches, and gives 0 when the client has none.
     */
    public static String ContarFiliaisCliente() {
        return "SELECT COUNT (*) \n"
                + "  FROM mxstabprcli \n"
                + " WHERE codcli = :codcli";
    }

    /**
     * Lists the pickup branches configured in mxsfilialretira for the sales branch in :codfilial.
     */
    public static String ListarFiliaisRetira() {
        // The inner join with mxsest means nothing is returned unless mxsest has at least one row
        // for the sales branch. That join repeats each pickup row once per matching stock row,
        // which is why DISTINCT is needed.
        return "SELECT \n"
                + "  DISTINCT mxsfilialretira.codfilialretira \n"
                + "FROM mxsfilialretira \n"
                + "  INNER JOIN mxsest ON mxsest.codfilial = mxsfilialretira.codfilialvenda \n"
                + "WHERE mxsfilialretira.codfilialvenda = :codfilial \n"
                + "ORDER BY mxsfilialretira.codfilialretira";
    }

    /**
     * Returns commission codes for :codfilial in their configured order. BETWEEN is inclusive, so
     * codes 1 and 10 are included and anything outside that range is ignored.
     */
    public static String ListarOrdemApuracaoComissao() {
        return "  SELECT codcomis \n"
                + "    FROM mxsordemapuracaocomis \n"
                + "   WHERE codfilial = :codfilial AND codcomis BETWEEN 1 AND 10 \n"
                + "ORDER BY ordem";
    }

    /**
     * Lists the stock available per branch for product :codprod, limited to branches the user
     * :codusuario reaches through mxsacessodados with coddados = 10.
     */
    public static String EstoqueFiliais() {
        // {ESTOQUE} is replaced by an expression that is subtracted from the total stock. The
        // two-argument max is a scalar max that clamps the result at zero. For example, qtestger 8
        // minus 3 gives 5, while 2 minus 3 gives max(-1, 0) = 0. Sorting by the code cast to real
        // orders codes numerically, so '2' comes before '10', which a text sort would reverse.
        return "select codfilial as codfilial, \n"
                + "        max(IFNULL(qtestger, 0) - {ESTOQUE}, 0) as qt, \n"
                + "         razaosocial as razaosocial \n"
                + "         from mxsestfilial where codprod =:codprod and qt > 0 \n"
                + "         and (codfilial in (select chavedados from mxsacessodados where mxsacessodados.coddados = 10 and mxsacessodados.codusuario = :codusuario)) \n"
                + "         order by cast(codfilial as real) asc";
    }

    /**
     * Returns the branch codes the user may access as chavedados rows with coddados = 6. This is
     * the same condition the two branch listings join on. The parameter is spelled :CODUSUARIO
     * here, so it must be bound under that exact name.
     */
    public static String ObterFiliaisPermitidas() {
        return "SELECT mxsacessodados.chavedados AS codfilial \n"
                + "  FROM mxsacessodados \n"
                + "  WHERE mxsacessodados.coddados = 6 \n"
                + "  AND mxsacessodados.codusuario = :CODUSUARIO";
    }

    /**
     * Same shape as ObterFiliaisPermitidas but with coddados = 10, which is the set EstoqueFiliais
     * filters on.
     */
    public static String ObterFiliaisPermitidasEstoque() {
        return "SELECT mxsacessodados.chavedados AS codfilial \n"
                + "  FROM mxsacessodados \n"
                + "  WHERE mxsacessodados.coddados = 10 \n"
                + "  AND mxsacessodados.codusuario = :CODUSUARIO";
    }

    /**
     * Same shape again with coddados = 12, giving the codes as codfilial for the given
     * :CODUSUARIO.
     */
    public static String obterFiliaisRetiraPermitidas() {
        return "SELECT mxsacessodados.chavedados AS codfilial \n"
                + "  FROM mxsacessodados \n"
                + "  WHERE mxsacessodados.coddados = 12 \n"
                + "  AND mxsacessodados.codusuario = :CODUSUARIO";
    }

    /**
     * Lists code and company name of the pickup branches for the sales branch :codfilial, using a
     * comma join on mxsfilialretira. {JOIN} is placed directly before WHERE with no separator, so
     * its replacement must be empty or end in whitespace. {JOIN_QUERY} is appended after the last
     * WHERE condition, so its replacement must continue that clause or be empty.
     */
    public static String obterFiliaisRetiraPorFilialVenda() {
        return "SELECT DISTINCT mxsfilial.codigo, mxsfilial.razaosocial \n"
                + "FROM mxsfilial, mxsfilialretira \n"
                + "{JOIN}"
                + "WHERE \n"
                + "mxsfilialretira.codfilialvenda = :codfilial \n"
                + "AND mxsfilial.codigo = mxsfilialretira.codfilialretira \n"
                + "{JOIN_QUERY}";
    }

    /**
     * Same pickup lookup, but it reads code and name from mxsestfilial instead of mxsfilial, so
     * only branches present in the stock table appear. codfilial is aliased to codigo so rows have
     * the same column names as obterFiliaisRetiraPorFilialVenda, and the two placeholders follow
     * the same rules.
     */
    public static String obterFiliaisRetiraPorFilialVendaEstoque() {
        return "SELECT DISTINCT mxsestfilial.codfilial AS codigo, mxsestfilial.razaosocial \n"
                + "FROM mxsestfilial, mxsfilialretira \n"
                + "{JOIN}"
                + "WHERE \n"
                + "mxsfilialretira.codfilialvenda = :codfilial \n"
                + "AND mxsestfilial.codfilial = mxsfilialretira.codfilialretira \n"
                + "{JOIN_QUERY}";
    }
}
