/*
 * Builds the SQL text for recording critiques. Two inserts take the same seven named parameters:
 * one writes to mxscriticaorcamento with numorca and numorca_erp, the other to mxscriticapedido
 * with numped and numped_erp. A third writes an error to LOG_DELETE. Each call returns a new
 * string, and callers bind the :name parameters.
 */
package selratia.android.sql;

public abstract class SQLCriticas {

	public static String OrcamentosSalvar()
	{
		final StringBuilder sql = new StringBuilder();
		
		sql.append("INSERT INTO mxscriticaorcamento (numcritica, \n");
		sql.append(" data, \n");
		sql.append(" codusuario, \n");
		sql.append(" numorca, \n");
		sql.append(" numorca_erp, \n");
		sql.append(" tipocritica, \n");
		sql.append(" dadoscritica) \n");
		sql.append("     VALUES (:numcritica, \n");
		sql.append(" :data, \n");
		sql.append(" :codusuario, \n");
		sql.append(" :numorca, \n");
		sql.append(" :numorca_erp, \n");
		sql.append(" :tipocritica, \n");
		sql.append(" :dadoscritica)");
		
		return sql.toString();
	}
	
	public static String PedidosErroCriticaSalvar()
	{
		final StringBuilder sql = new StringBuilder();
		// The insert has no column list, so LOG_DELETE must have exactly three columns. The error
		// text goes into the first column and empty strings go into the other two.
		sql.append("INSERT INTO LOG_DELETE VALUES (:erro, '', '')");
		return sql.toString();
		
	}
	
	
	public static String PedidosSalvar()
	{
		final StringBuilder sql = new StringBuilder();
		
		sql.append("INSERT INTO mxscriticapedido (numcritica, \n");
		sql.append(" data, \n");
		sql.append(" codusuario, \n");
		sql.append(" numped, \n");
		sql.append(" numped_erp, \n");
		sql.append(" tipocritica, \n");
		sql.append(" dadoscritica) \n");
		sql.append("     VALUES (:numcritica, \n");
		sql.append(" :data, \n");
		sql.append(" :codusuario, \n");
		sql.append(" :numped, \n");
		sql.append(" :numped_erp, \n");
		sql.append(" :tipocritica, \n");
		sql.append(" :dadoscritica)");
		
		return sql.toString();
	}

}
