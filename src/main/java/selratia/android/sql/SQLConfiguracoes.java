/*
 * Builds SQL text for reading configuration and parameters from the local database; each method
 * only returns a string and runs nothing, leaving execution and the binding of named placeholders
 * such as :nome, :codfilial and :chave to the caller. One query reads many branch parameters at
 * once as the columns of a single row. The lookup queries resolve one value with a fallback: a
 * branch's own row before the row stored under branch '99', or a key-specific value before the
 * parameter's own value. The last two methods handle the branch restriction table, which must
 * exist before its rows can be counted.
 */
package selratia.android.sql;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class SQLConfiguracoes {

	/**
	 * Returns a query that yields the general parameters stored in MXSPARAMFILIAL under branch
	 * '99' as the columns of a single row. Each column is a scalar subquery, so a caller reads
	 * every setting by its alias from one cursor row.
	 */
	public static String CarregarConfiguracoesGerais() {

		StringBuilder _sql = new StringBuilder();

		// Each NOME LIKE pattern begins with '%', so it matches any stored name that ends in the
		// given text, whatever its prefix. IFNULL only replaces a NULL VALOR on a matching row;
		// when no row matches, the subquery yields NULL and the column is NULL, not the default.
		// If several rows match, SQLite uses the first row returned.
		_sql.append("SELECT * FROM (SELECT (SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USATRIBUTACAOPORUF' AND CODFILIAL = '99') as con_usatributacaoporuf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PEDIDOPORDISTRIB' AND CODFILIAL = '99') as con_pedidopordistrib, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_CALCULARSTCOMIPI' AND CODFILIAL = '99') as con_calcularstcomipi, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_CALCSTPF' AND CODFILIAL = '99') as con_calcstpf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_CALCSTFONTEPF' AND CODFILIAL = '99') as con_calcstfontepf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TIPOCALCST' AND CODFILIAL = '99') as con_tipocalcst, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TIPOCALCIPI' AND CODFILIAL = '99') as con_tipocalcipi, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TIPOCALCSULFRAMA' AND CODFILIAL = '99') as con_tipocalcsulframa, \n");
		// Percentages are stored as whole numbers and scaled here to a fraction: a stored '15'
		// becomes 15 / 100 = 0.15, and a NULL VALOR becomes 0.0. The CAST to REAL makes the
		// division real rather than integer, so 15 does not become 0.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) / 100   FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PERMAXVENDA' AND CODFILIAL = '99') as con_permaxvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_INCLUIRCOMISSAOCMVVENDA' AND CODFILIAL = '99') as con_incluircomissaocmvvenda, \n");
		// Defaulted to the text '0'; unlike the REAL columns, no CAST is applied, so the value
		// keeps whatever type VALOR is stored with.
		_sql.append("(SELECT IFNULL(VALOR, '0') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PRAZOMAXDTENTREGA' AND CODFILIAL = '99') as con_prazomaxdtentrega, \n");
		_sql.append("(SELECT IFNULL(VALOR, '0') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PRAZOVALIDADEORCAMENTO' AND CODFILIAL = '99') as con_prazovalidadeorcamento, \n");
		// The default here is '1' rather than a Y/N flag.
		_sql.append("(SELECT IFNULL(VALOR, '1') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ORDEMAVALIACAOCOMISSAORCA' AND CODFILIAL = '99') as con_ordemavaliacaocomissaorca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USACOMISSAOPORCLIENTE' AND CODFILIAL = '99') as con_usacomissaoporcliente, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USACOMISSAOPORRCA' AND CODFILIAL = '99') as con_usacomissaoporrca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_COMISSAORCATIPOVENDA' AND CODFILIAL = '99') as con_comissaorcatipovenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_LIBERARPEDIDOPENDENTE' AND CODFILIAL = '99') as con_liberarpedidopendente, \n");
		// Scaled to a fraction in the same way as con_permaxvenda; for example, a stored '2.5'
		// gives 0.025.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) / 100 FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TXVENDA' AND CODFILIAL = '99') as con_txvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ABATERIMPOSTOSCOMISSAORCA' AND CODFILIAL = '99') as con_abaterimpostoscomissaorca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACEITAVENDABLOQ' AND CODFILIAL = '99') as con_aceitavendabloq, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VERIFICALIMCREDCODCOBD' AND CODFILIAL = '99') as con_verificalimcredcodcobd, \n");
		// Monetary limits are cast to REAL without the /100 scaling, so a stored '500' reads as
		// 500.0.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMAXPEDIDOPF' AND CODFILIAL = '99') as con_vlmaxpedidopf, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMAXVENDAPF' AND CODFILIAL = '99') as con_vlmaxvendapf, \n");
		// The pattern must end at CON_VLMAXVENDA, so despite the leading '%' it does not match the
		// longer names CON_VLMAXVENDAPF and CON_VLMAXVENDABNF, which are read in their own
		// columns.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMAXVENDA' AND CODFILIAL = '99') as con_vlmaxvenda, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMAXVENDABNF' AND CODFILIAL = '99') as con_vlmaxvendabnf, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMINVENDA' AND CODFILIAL = '99') as con_vlminvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PERMITEPLPAGTOSUPERIOR' AND CODFILIAL = '99') as con_permiteplpagtosuperior, \n");
		// This column and con_tipomovccrca default to a two-letter code rather than 'N', so their
		// values are not plain Y/N flags.
		_sql.append("(SELECT IFNULL(VALOR, 'VT') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TIPOVLMINVENDABK' AND CODFILIAL = '99') as con_tipovlminvendabk, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_UTILIZAPERCFINPRECOPROM' AND CODFILIAL = '99') as con_utilizapercfinprecoprom, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_SOMAQTPEDVENDA' AND CODFILIAL = '99') as con_somaqtpedvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USADESCPORQUANT' AND CODFILIAL = '99') as con_usadescporquant, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_EXIBIRPVENDA' AND CODFILIAL = '99') as con_exibirpvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_GERARBRINDEPEDBONIFIC' AND CODFILIAL = '99') as con_gerarbrindepedbonific, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VALIDAPRECOMINIMO' AND CODFILIAL = '99') as con_validaprecominimo, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USACOMISSAOPORLINHAPROD' AND CODFILIAL = '99') as con_usacomissaoporlinhaprod, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_INCLUIDESPRODAPENF' AND CODFILIAL = '99') as con_incluidesprodapenf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ALTERARPRECOPLPAGAMENTO' AND CODFILIAL = '99') as con_alterarprecoplpagamento, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BLOQUEIAVENDAESTPENDENTE' AND CODFILIAL = '99') as con_bloqueiavendaestpendente, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USACHAVETRIPLAPCPEDI' AND CODFILIAL = '99') as con_usachavetriplapcpedi, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USACREDRCA' AND CODFILIAL = '99') as con_usacredrca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BONIFICALTDEBCREDRCA' AND CODFILIAL = '99') as con_bonificaltdebcredrca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USASALDOCONTACORRENTEDESCFIN' AND CODFILIAL = '99') as con_usasaldocontacorrentedescfin, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'VV') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TIPOMOVCCRCA' AND CODFILIAL = '99') as con_tipomovccrca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_GRAVAROBSCLIENTENOPEDIDO' AND CODFILIAL = '99') as con_gravarobsclientenopedido, \n");
		// Decimal-place counts are defaulted to the text '0' and left uncast, like the other count
		// columns.
		_sql.append("(SELECT IFNULL(VALOR, '0') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_NUMCASASDECESTOQUE' AND CODFILIAL = '99') as con_numcasasdecestoque, \n");
		_sql.append("(SELECT IFNULL(VALOR, '0') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_NUMCASASDECVENDA' AND CODFILIAL = '99') as con_numcasasdecvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACEITAPFCONTRIBUINTE' AND CODFILIAL = '99') as con_aceitapfcontribuinte, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_CONSIDERAISENTOSCOMOPF' AND CODFILIAL = '99') as con_consideraisentoscomopf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_UTILIZAPERCBASEREDPF' AND CODFILIAL = '99') as con_utilizapercbaseredpf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_APLICARINDICECMV' AND CODFILIAL = '99') as con_aplicarindicecmv, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VALIDAPVENDABONIFIC' AND CODFILIAL = '99') as con_validapvendabonific, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_USAPTABELACOMOBASE' AND CODFILIAL = '99') as con_usaptabelacomobase, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BLOQUEARPEDBONIFIC' AND CODFILIAL = '99') as con_bloquearpedbonific, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VALIDARVLMINVENDAAPOSCORTE' AND CODFILIAL = '99') as con_validarvlminvendaaposcorte, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BONIFICALTDEBCREDRCA' AND CODFILIAL = '99') as con_bonificaltdebcredrca, \n");
		// This pattern has no CON_ prefix; the leading '%' still matches any stored prefix before
		// the name.
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%DEFINIRTIPODOCVENDA' AND CODFILIAL = '99') as definirtipodocvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_UTILIZAVENDAPOREMBALAGEM' AND CODFILIAL = '99') as con_utilizavendaporembalagem, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PRECOPOREMBALAGEM' AND CODFILIAL = '99') as con_precoporembalagem, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_VLMINVENDABNF' AND CODFILIAL = '99') as con_vlminvendabnf, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACEITADESCTMK' AND CODFILIAL = '99') as con_aceitadesctmk, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACEITADESCBALCAORESERVA' AND CODFILIAL = '99') as con_aceitadescbalcaoreserva, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACEITAVENDABALCAOESTNEG' AND CODFILIAL = '99') as con_aceitavendabalcaoestneg, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TRAVAVENDAPF' AND CODFILIAL = '99') as con_travavendapf, \n");
		_sql.append("(SELECT IFNULL(VALOR, '0') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_NUMDIASMINVENDABK' AND CODFILIAL = '99') as con_numdiasminvendabk, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ABATEFRETEVENDABALCAO' AND CODFILIAL = '99') as con_abatefretevendabalcao, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_INFORMARECEBEDORVENDA' AND CODFILIAL = '99') as con_informarecebedorvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_UTILIZAPCUSURFORNEC' AND CODFILIAL = '99') as con_utilizapcusurfornec, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%USABNFLIMITECREDITO' AND CODFILIAL = '99') as usabnflimitecredito, \n");
		// Each taxa column is read by its own subquery and cast to REAL without the /100 scaling
		// used for the percentage columns.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA0' AND CODFILIAL = '99') as con_taxa0, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA7' AND CODFILIAL = '99') as con_taxa7, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA14' AND CODFILIAL = '99') as con_taxa14, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA21' AND CODFILIAL = '99') as con_taxa21, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA28' AND CODFILIAL = '99') as con_taxa28, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA35' AND CODFILIAL = '99') as con_taxa35, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TAXA42' AND CODFILIAL = '99') as con_taxa42, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_ACRESCIMOPFCOMIE' AND CODFILIAL = '99') as con_acrescimopfcomie, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_APLICAACRESCPJISENTA' AND CODFILIAL = '99') as con_aplicaacrescpjisenta, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_DIGITARPEDIDOCLIENTEALVARAVENCIDO' AND CODFILIAL = '99') as con_digitarpedidoclientealvaravencido, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_TROCAALTDEBCREDRCA' AND CODFILIAL = '99') as con_trocaaltdebcredrca, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BLOQPRAZOMDVENDA' AND CODFILIAL = '99') as con_bloqprazomdvenda, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%VERIFICABLOQUEIOSEFAZ' AND CODFILIAL = '99') as verificabloqueiosefaz, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_BLOQPEDLIMCRED' AND CODFILIAL = '99') as con_bloqpedlimcred, \n");
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_PERCACRESCIMOBALCAO' AND CODFILIAL = '99') as con_percacrescimobalcao, \n");
		_sql.append("(SELECT IFNULL(VALOR, 'N') FROM MXSPARAMFILIAL WHERE NOME LIKE '%NAOVALIDARMARGEMPRECOFIXO' AND CODFILIAL = '99') as naovalidarmargemprecofixo, \n");
		// The final column carries no trailing comma because the column list ends here; it uses
		// the same /100 scaling, so a stored '10' gives 0.10.
		_sql.append("(SELECT  CAST(IFNULL(VALOR, 0) as REAL) / 100 FROM MXSPARAMFILIAL WHERE NOME LIKE '%CON_MARGEMMIN' AND CODFILIAL = '99') as con_margemmin \n");
		_sql.append(" \n");
		// The outer SELECT over MXSPARAMFILIAL with LIMIT 1 only supplies a row to carry the
		// subquery columns. If the table is empty, the query returns no rows; otherwise it returns
		// exactly one row, whatever the table size.
		_sql.append("FROM MXSPARAMFILIAL limit 1) \n");
		_sql.append(" ");

		return _sql.toString();
	}

	/**
	 * Resolves one MXSFILIALCONFIG value by exact NOME. The row for :codfilial is tagged priority
	 * 1 and the branch '99' row priority 2, and ORDER BY with LIMIT 1 keeps the branch's own value
	 * when present. For example, with rows for branches '3' and '99', binding '3' returns branch
	 * 3's value and binding '5' returns the '99' value; with neither row, the result is empty.
	 */
	public static String ObterConfiguracaoMaximaFilial() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT valor, 1 as prioridade from MXSFILIALCONFIG where NOME = :nome AND  CODFILIAL = :codfilial \n");
		// UNION removes duplicate rows, but the differing prioridade literal keeps the two rows
		// apart even when their values are equal.
		sql.append("UNION \n");
		sql.append("SELECT valor, 2 as prioridade from MXSFILIALCONFIG where NOME = :nome AND  CODFILIAL = '99' \n");
		sql.append("ORDER BY prioridade ASC \n");
		sql.append("LIMIT 1");
		return sql.toString();
	}

	/**
	 * Returns the value bound to :chave for each parameter whose name matches :nome, falling back
	 * to the parameter's own value. The LEFT JOIN keeps the parameter row when no
	 * MXSPARAMETROVALOR row has that key, which leaves V.valor NULL so that IFNULL picks P.valor.
	 */
	public static String ObterParametro() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		sql.append("  IFNULL(V.valor, P.valor) valor \n");
		sql.append("FROM \n");
		sql.append("  MXSPARAMETRO P \n");
		// The key test sits in the ON clause rather than in WHERE; in WHERE, parameters with no
		// value for the key would be dropped instead of falling back.
		sql.append("LEFT JOIN MXSPARAMETROVALOR V ON V.codparametro = P.codparametro AND v.chave = :chave \n");
		sql.append("WHERE \n");
		// LIKE lets the caller pass wildcards. A name matching several parameters, or several
		// value rows for one key, yields several rows.
		sql.append("  P.nome like  :nome");
		return sql.toString();
	}

	/**
	 * Uses the same branch-then-'99' fallback as ObterConfiguracaoMaximaFilial, but reads
	 * MXSPARAMFILIAL and matches NOME with LIKE. A pattern bound to :nome may therefore match
	 * several names, yet LIMIT 1 still returns a single row ordered by prioridade.
	 */
	public static String ObterParametroFilial() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT valor, 1 as prioridade from MXSPARAMFILIAL where NOME like :nome AND  CODFILIAL = :codfilial \n");
		sql.append("UNION \n");
		sql.append("SELECT valor, 2 as prioridade from MXSPARAMFILIAL where NOME like :nome AND  CODFILIAL = '99' \n");
		sql.append("ORDER BY prioridade ASC \n");
		sql.append("LIMIT 1");
		return sql.toString();
	}


    /**
     * Counts every row of mxsfilialrestricao with no filter, so a result of 0 means no restriction
     * is stored for any branch. The table must already exist, which needs the statement from
     * ValidaTabelaRestricaoFilial to have run first; otherwise the query fails.
     */
    public static String ValidaRestricaoTipovenda()
    {

        StringBuilder _sql = new StringBuilder();
        _sql.append("select count(*) from  mxsfilialrestricao \n");
        _sql.append(" ");
        return _sql.toString();

    }

    /**
     * Creates mxsfilialrestricao only when it is absent, so the statement can run repeatedly
     * without error or loss of rows. The composite primary key makes each (codfilial,
     * tiporestricao, restricao) triple unique, so inserting the same triple twice fails. SQLite
     * gives the varchar2(4000) columns text affinity and does not enforce the length.
     */
    public static String ValidaTabelaRestricaoFilial()
    {

        StringBuilder _sql = new StringBuilder();
        _sql.append("CREATE TABLE IF NOT EXISTS mxsfilialrestricao(codfilial varchar2(4000) not null, tiporestricao varchar2(4000) not null, restricao varchar2(4000) not null, primary key (codfilial,tiporestricao,restricao))");
       return _sql.toString();

    }


}
