/*
 * Provides the SQL behind two report paths. One uses MXSREPORT definitions, their MXSREPORTPARAMS
 * parameters and the generated files kept in mxsreportdata. The other lists the "800" reports from
 * mxsrelatorio that the user may access, with their mxsrelatorioparam inputs. Generated files from
 * both paths share mxsreportdata and are told apart by the reportname text. Column aliases drop
 * underscores, so mapped results use names such as reportid rather than report_id.
 */
package selratia.android.sql;

public abstract class SQLReports {
		
	public static String loadReportParams() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		sql.append("    report_id as reportid, \n");  
		sql.append("    parameter_name as parametername, \n");  
		sql.append("    parameter_type as parametertype, \n");  
		sql.append("    parameter_query as parameterquery, \n");  
		sql.append("    is_required as isrequired, \n");  
		sql.append("    is_multiselection as ismultiselection, \n");  
		sql.append("    allow_wildcard as allowwildcard, \n");  
		sql.append("    min_value as minvalue, \n");  
		sql.append("    max_value as maxvalue, \n");  
		sql.append("    min_lenght as minlenght, \n");  
		sql.append("    max_lenght as maxlenght, \n"); 
		sql.append("    parameter_title as parametertitle, \n");
		sql.append("    parameter_errmsg as parametererrmsg \n");
		sql.append("FROM \n");
		sql.append("    MXSREPORTPARAMS \n");
		sql.append("WHERE \n");
		sql.append("    report_id = :reportId \n");
		// Parameters of type FIXED are left out; the rest follow parameter_order.
		sql.append("    AND parameter_type <> 'FIXED' \n");
		sql.append("ORDER BY \n");
		sql.append("    parameter_order ASC");

		return sql.toString();
	}
	
	public static String loadReports() {
		StringBuilder sql = new StringBuilder();		
		sql.append("SELECT \n");
		sql.append("    report_id as reportid, \n");
		sql.append("    report_guid as reportguid, \n");
		sql.append("    report_title as reporttitle, \n");
		sql.append("    report_font as reportfont, \n");
		sql.append("    include_total as includetotal, \n");
		sql.append("    query, \n");
		sql.append("    description, \n");
		sql.append("    lastrequest \n");
		sql.append("FROM \n");
		// No filter is applied, so every stored report definition comes back, including its query
		// text.
		sql.append("    MXSREPORT");

		return sql.toString();
	}
	
	public static String loadReportData() {
		StringBuilder sql = new StringBuilder("");	
		sql.append("SELECT \n");
		sql.append("  reportdataid, \n");
		sql.append("  reportid, \n");
		sql.append("  filename, \n");
		sql.append("  reportname, \n");
		sql.append("  totalpages, \n");
		sql.append("  date, \n");
		sql.append("  isread \n");
		sql.append("FROM \n");
		sql.append("  mxsreportdata \n");
		// Excludes rows whose reportname equals this exact message; loadReportData800 picks those
		// rows up through its LIKE prefix instead.
		sql.append(" WHERE reportname <> 'Relatório 800 gerado com sucesso!' \n");		
		sql.append("ORDER BY date DESC");	
				
		return sql.toString();
	}
	
	public static String loadReportData800() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		sql.append("  reportdataid, \n");
		sql.append("  reportid, \n");
		sql.append("  filename, \n");
		sql.append("  reportname, \n");
		sql.append("  totalpages, \n");
		sql.append("  date, \n");
		sql.append("  isread \n");
		sql.append("FROM \n");
		sql.append("  mxsreportdata \n");
		// The inner join keeps only files whose reportid matches an mxsrelatorio code, and the
		// LIKE keeps only names starting with the fixed prefix. A row must meet both conditions.
		sql.append(" INNER JOIN mxsrelatorio r on (r.codigo = mxsreportdata.reportid) \n");
		sql.append("  WHERE REPORTNAME  like 'Relatório 800%' \n");
		sql.append("ORDER BY date DESC");

		return sql.toString();
	}
	
	public static String loadLastThirtyDays() {
		StringBuilder sql = new StringBuilder();		
		sql.append("SELECT \n");
		sql.append("  reportdataid, \n");
		sql.append("  reportid, \n");
		sql.append("  filename, \n");
		sql.append("  reportname, \n");
		sql.append("  totalpages, \n");
		sql.append("  date, \n");
		sql.append("  isread \n");
		sql.append("FROM \n");
		sql.append("  mxsreportdata \n");
		sql.append("WHERE \n");
		// Returns rows dated on or before :datainicio, newest first. The comparison runs on the
		// stored value, so the bound value must use the same format as the date column.
		sql.append("  date <= :datainicio \n");
		sql.append("ORDER BY date DESC");

		return sql.toString();
	}	
	
	public static String saveReportData() {
		StringBuilder sql = new StringBuilder();		
		// Stores one generated-file row; the three load queries above read these same columns
		// back.
		sql.append("INSERT INTO mxsreportdata (reportid, filename, reportname, totalpages, date, isread) VALUES (:reportid, :filename, :reportname, :totalpages, :date, :isread)");

		return sql.toString();
	}
	
	public static String listarRelatorios800() {
	    StringBuilder sql = new StringBuilder();
	    sql.append("SELECT\n");
        sql.append("    report.codigo as codigo\n");
        // Builds a display label; for example, codigo 12 with nomerotina 'Vendas' gives '12 -
        // Vendas'.
        sql.append("    ,(report.codigo || ' - ' || report.nomerotina) as nome\n");
        sql.append("    ,report.datasolicitacao as datasolicitacao\n");
        sql.append("    ,report.datarelatorio as datarelatorio\n");
        sql.append("    ,report.dataleitura as dataleitura\n");
        sql.append("    ,report.codigoarquivo as codigoarquivo\n");
	    sql.append("FROM\n");
	    sql.append("    mxsrelatorio report\n");
	    sql.append("    INNER JOIN mxsrelatoriousuario acesso on report.codigo = acesso.chave\n");
	    sql.append("WHERE\n");
	    // A null temacesso counts as access granted, and only an explicit non-'S' value hides the
	    // report. A report appears once per matching access row.
	    sql.append("    ifnull(acesso.temacesso, 'S') = 'S'\n");
	    sql.append("    ORDER BY codigo");
	    return sql.toString();
	}

	public static String listarRelatorioParametros800() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT   nome AS nome,\n");
		sql.append("           componente AS componente,\n");
		sql.append("           legenda AS legenda,\n");
		sql.append("           valor AS valor,\n");
		sql.append("           itens AS itens,\n");
		sql.append("           consulta AS consulta,\n");
		sql.append("           obrigatorio AS obrigatorio,\n");
		sql.append("           ordem AS ordem\n");
		sql.append("    FROM   mxsrelatorioparam\n");
		// Returns the inputs of one 800 report, ordered by ordem.
		sql.append("   WHERE   codrelatorio = :codrelatorio\n");
		sql.append("ORDER BY   ordem\n");
		return sql.toString();
	}
}
