/*
 * Supplies four SQL strings over the mxsprovedor table: a list, an insert, a delete by id and a
 * row count. Each method builds fresh text, and the caller binds the :name placeholders.
 */
package selratia.android.sql;

public abstract class SQLProvedores {
	
	public static String ListaProvedores() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT codusuario, \n");
		sql.append("         data, \n");
		sql.append("         provedor, \n");
		sql.append("         status, \n");
		sql.append("         id \n");
		sql.append("    FROM mxsprovedor \n");
		// Ascending date order with LIMIT 25 returns the 25 oldest rows, not the newest.
		sql.append("ORDER BY data \n");
		sql.append("LIMIT 25");

		return sql.toString();
	}
        
	public static String Salvar(){
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO mxsprovedor (codusuario, \n");
		sql.append("                         data, \n");
		sql.append("                         provedor, \n");
		sql.append("                         status, \n");
		sql.append("                         id) \n");
		sql.append("     VALUES (:codusuario, \n");
		sql.append("             :data, \n");
		sql.append("             :provedor, \n");
		sql.append("             :status, \n");
		sql.append("             :id)");
		
		return sql.toString();
	}
	
	public static String Excluir(){
		StringBuilder sql = new StringBuilder();
		sql.append("delete from mxsprovedor where id = :id");
		
		return sql.toString();
	}
	
	public static String PossuiDadosPendentes(){
		StringBuilder sql = new StringBuilder();
		// Counts every row with no filter, so any stored record makes the result non-zero.
		sql.append("select count(*) from mxsprovedor");
		
		return sql.toString();
	}
}
