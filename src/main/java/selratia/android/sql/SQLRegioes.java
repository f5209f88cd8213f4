/*
 * Holds the region lookups used for freight and price-table checks. It loads one region by number,
 * or through the client's price-table link for a billing branch, and lists regions. It also finds
 * a branch's fully configured regions and counts the price-table rows valid today for a product.
 * Percent columns come back already divided by 100.
 */
package selratia.android.sql;

public abstract class SQLRegioes {
	public static String Carregar() {
		StringBuilder sql = new StringBuilder();
		sql.append("select   numregiao, \n");
		sql.append("         regiao, \n");
		// Percentages are scaled to fractions and nulls become 0; for example, a stored perfrete
		// of 12.5 returns 0.125. regiaozfm defaults to 'N', and vlfretekgvenda is not scaled.
		sql.append("         ifnull (perfreteespecial, 0) / 100 perfreteespecial, \n");
		sql.append("         ifnull (perfreteterceiros, 0) / 100 perfreteterceiros, \n");
		sql.append("         ifnull (regiaozfm, 'N') AS regiaozfm, \n");
		sql.append("   ifnull (perfrete, 0) / 100 AS perfrete, \n");
		sql.append("   ifnull (vlfretekgvenda, 0) AS vlfretekgvenda \n");
		sql.append("from   mxsregiao \n");
		sql.append("where  numregiao = :numregiao");
		
		return sql.toString();
	}
	
	public static String CarregarRegiaoFilialNF() {
		StringBuilder sql = new StringBuilder();
		sql.append("select   mxsregiao.numregiao, \n");
		sql.append("         mxsregiao.regiao, \n");
		sql.append("         ifnull (mxsregiao.perfreteespecial, 0) / 100 perfreteespecial, \n");
		sql.append("         ifnull (mxsregiao.perfreteterceiros, 0) / 100 perfreteterceiros, \n");
		sql.append("         ifnull (mxsregiao.regiaozfm, 'N') AS regiaozfm, \n");
		sql.append("   ifnull (mxsregiao.perfrete, 0) / 100 AS perfrete, \n");
		sql.append("   ifnull (mxsregiao.vlfretekgvenda, 0) AS vlfretekgvenda \n");
		// The region is reached through mxstabprcli, so a row comes back only when this client has
		// an entry for the given codfilialnf. Several such entries give several rows.
		sql.append("from   mxsregiao inner join mxstabprcli on mxsregiao.numregiao = mxstabprcli.numregiao  \n");
		sql.append("where \n");
		sql.append("  mxstabprcli.codfilialnf = :codfilialnf \n");
		sql.append("  AND mxstabprcli.codcli = :codcli ");
		
		return sql.toString();
	}

	public static String Listar(){	    
	    StringBuilder sql = new StringBuilder();
	    sql.append("  SELECT DISTINCT mxsregiao.numregiao, mxsregiao.regiao \n");
	    sql.append("    FROM mxsregiao \n");	    
	    // WHERE 1 = 1 lets {ADITIONALPARAMS} be replaced by any number of AND clauses.
	    sql.append("    WHERE 1 = 1 \n");
	    sql.append(" {ADITIONALPARAMS} \n");
	    sql.append("ORDER BY regiao");

	    return sql.toString();
	}

	public static String RegiaoEstabelecimentoFilial(){
		StringBuilder sql = new StringBuilder();
		sql.append("select   mxsregiao.numregiao, \n");
		sql.append("         mxsregiao.regiao, \n");
		sql.append("         mxsregiao.codfilial, \n");
		sql.append("         mxsregiao.codestabelecimento, \n");
		sql.append("         mxsregiao.numtabela, \n");
		sql.append("         mxsregiao.codrepresentante, \n");
		sql.append("         mxsregiao.vlminfatbk, \n");
		sql.append("         mxsregiao.vlminfatch \n");
		sql.append("from   mxsregiao \n");
		sql.append("where  mxsregiao.codfilial = "
				+ ":codigoFilial \n");
		// Only regions of the branch with codestabelecimento, numtabela and codrepresentante all
		// filled are returned.
		sql.append("        and mxsregiao.codestabelecimento is not null \n");
		sql.append("        and mxsregiao.numtabela is not null \n");
		sql.append("        and mxsregiao.codrepresentante is not null ");
		
		return sql.toString();
	}
	
	public static String ValidadeTabelaPrecoDaRegiao(){
		StringBuilder sql = new StringBuilder();
		sql.append("select count(*) as quantidade \n");
		sql.append("    from mxstabpr \n");
		sql.append("where numregiao = :numregiao \n");
		sql.append("    and codprod = :codproduto \n");
		// A row counts when both validity dates are null, or when today falls within them
		// inclusively. A row with only one of the two dates set never counts, because the BETWEEN
		// on a null yields null.
		sql.append("    and ((dtiniciovalidade is null and  dtfimvalidade is null) \n");
		sql.append("        or (date('now') between date(dtiniciovalidade) and date(dtfimvalidade)))");

		return sql.toString();
	}
}
