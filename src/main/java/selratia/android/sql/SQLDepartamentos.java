/*
 * Supplies the SQL text for listing departments and flagging them as filters. The listings keep
 * departments that have products and are not 9999, and they read a null filtro as 'N'. Listar also
 * drops departments hit by a matching sale restriction, while the bonus-sale query keeps only
 * departments that a restriction allows.
 */
package selratia.android.sql;

public abstract class SQLDepartamentos {

	public static String AtualizarFlagFiltro() {
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxsdepto \n");
		sql.append("   SET filtro = :filtro \n");
		sql.append(" WHERE codepto = :codepto");
		return sql.toString();
	}
	
	public static String Listar()
	{
		final StringBuilder sql = new StringBuilder();
		
		sql.append("  SELECT mxsdepto.codepto, mxsdepto.descricao, ifnull(mxsdepto.filtro, 'N') filtro \n");
		// The join to the distinct product departments returns each department once, and only if
		// at least one product uses it.
		sql.append("    FROM mxsdepto, (select distinct codepto from mxsprodut) dados \n");
		sql.append("   WHERE mxsdepto.codepto = dados.codepto and mxsdepto.codepto != 9999 \n");
		// ifnull turns a null codepto into 0 so that NOT IN never meets a NULL. A NULL in the list
		// would make the test unknown for every department and empty the result.
		sql.append("and mxsdepto.codepto not in  ( select ifnull(codepto, 0) from \n");
		sql.append("mxsrestricaovenda r\n");
		// Brace tokens are replaced as text, not bound. Quoted ones such as '{tipofj}' take a bare
		// value, unquoted ones take a number, and {codepto} takes a list in parentheses for IN.
		// Each restriction column matches its context value or NULL, and NULL acts as a wildcard.
		sql.append("WHERE ((codcli = {codcli})\n");
		sql.append(" OR (r.codcli IS NULL))\n");
		sql.append("AND ((r.codepto in {codepto})\n");
		sql.append("OR (r.codepto IS NULL))\n");
		sql.append("AND ((r.codsec = 0)\n");
		sql.append(" OR (r.codsec IS NULL))\n");
		sql.append("AND ((r.numregiao = {codregiao})\n");
		sql.append("OR (r.numregiao IS NULL))\n");
		sql.append("AND ((r.codusur = {codusur})\n");
		sql.append("OR (r.codusur IS NULL))\n");
		sql.append("AND ((r.codativ = {codativ})\n");
		sql.append("OR (r.codativ IS NULL))\n");
		sql.append(" AND ((r.codsupervisor = {codigoSupervisor})\n");
		sql.append("OR (r.codsupervisor IS NULL))\n");
		sql.append("AND ((ifnull (tipofj, ' ') = '{tipofj}')\n");
		sql.append("OR (r.tipofj IS NULL))\n");
		sql.append("AND ((r.origemped = '{origemped}')\n");
		sql.append("OR (r.origemped IS NULL)\n");
		sql.append("OR (r.origemped = 'O'))\n");
		sql.append("AND ((r.fretedespacho = '{fretedespacho}' )\n");
		sql.append("OR (r.fretedespacho IS NULL)\n");
		sql.append("OR (r.fretedespacho = 'T'))\n");
		sql.append("AND ((r.condvenda = {pcondvenda})\n");
		sql.append("OR (r.condvenda IS NULL))\n");
		sql.append("AND ((r.codfilial = '{codfilial}')\n");
		sql.append("OR (r.codfilial IS NULL))\n");
		sql.append("AND ((r.codplpag = {codplpag})\n");
		sql.append("OR (r.codplpag IS NULL))\n");
		sql.append("AND ((r.codcob = '{codcob}')\n");
		sql.append("OR (r.codcob IS NULL)) \n");
		// Only restrictions with no product count, so a product-level restriction never hides a
		// whole department.
		sql.append(" and r.codprod is null )\n");
		// Both tokens follow the WHERE conditions, so any extra text must begin with AND or be
		// empty.
		sql.append("   {ADITIONALPARAMS} \n");
		sql.append("{ORDER}");

		return sql.toString();
	}

	/**
	 * Outside an order there is no client to match the sale restrictions: only the departments
	 * with products are listed.
	 */
	public static String ListarAbaProdutos()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("  SELECT mxsdepto.codepto, mxsdepto.descricao, ifnull(mxsdepto.filtro, 'N') filtro \n");
		sql.append("    FROM mxsdepto, (select distinct codepto from mxsprodut) dados \n");
		sql.append("   WHERE mxsdepto.codepto = dados.codepto and mxsdepto.codepto != 9999 \n");
		sql.append("   {ADITIONALPARAMS} \n");
		sql.append("{ORDER}");

		return sql.toString();
	}

	public static String ListarDepartamentosVendaBonificada()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("SELECT mxsdepto.codepto, mxsdepto.descricao, ifnull(mxsdepto.filtro, 'N') filtro \n");
		sql.append("    FROM mxsdepto, (select distinct codepto from mxsprodut) dados \n");
		sql.append("   WHERE mxsdepto.codepto = dados.codepto \n");
		sql.append("         and mxsdepto.codepto != 9999 \n");
		sql.append("         and mxsdepto.codepto in \n");
		// Rows come from filial :codfilial if it has any rows, and from '99' otherwise. The count
		// ignores codtipovenda, so a filial with rows only for other sale types gets no fallback
		// and no departments.
		sql.append("         (SELECT r.coddepto FROM mxsrestricaovendabon r  WHERE r.codfilial = case \n");
		sql.append("                                                                              when (select count(*) from mxsrestricaovendabon where codfilial = :codfilial) > 0 \n");
		sql.append("                                                                                then    :codfilial \n");
		sql.append("                                                                                ELSE    '99' \n");
		sql.append("                                                                              END \n");
        sql.append("                                                               and r.codtipovenda = :codtipovenda ) \n");
		sql.append("{ADITIONALPARAMS} \n");
		sql.append("{ORDER}");

		return sql.toString();
	}

	public static String verificaExistenciaRestricao()
	{
		final StringBuilder sql = new StringBuilder();

		// Counts the departments that the bonus-sale list would allow, using the same filial
		// fallback. Duplicate coddepto rows are each counted.
		sql.append("SELECT count(r.coddepto) FROM mxsrestricaovendabon r  WHERE r.codfilial = case \n");
		sql.append("when (select count(*) from mxsrestricaovendabon where codfilial = :codfilial) > 0 \n");
		sql.append("then    :codfilial \n");
		sql.append("ELSE    '99' \n");
		sql.append("END \n");
		sql.append("and r.codtipovenda = :codtipovenda\n");

		return sql.toString();
	}

	public static String LimpaFlagFiltro() {
		final StringBuilder sql = new StringBuilder();
		// Leaves every filtro NULL, which the listings read back as 'N'.
		sql.append("update mxsdepto set filtro = NULL");
		return sql.toString();
	}

}
