/*
 * Builds SQL text for the mxscotacao table, deleting or inserting quote rows by order number;
 * callers bind the named placeholders.
 */
package selratia.android.sql;

public abstract class SQLCotacoes {

	/**
	 * Removes every row that shares :numped, clearing all entries for that order.
	 */
	public static String Excluir()
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM mxscotacao \n");
		_sql.append(" WHERE numped = :numped");

		return _sql.toString();
	}

	public static String Salvar() 
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO mxscotacao (codusuario, \n");
		_sql.append(" numped, \n");
		_sql.append(" data, \n");
		_sql.append(" codcli, \n");
		_sql.append(" status, \n");
		_sql.append(" dadoscotacao) \n");
		_sql.append("     VALUES (:codusuario, \n");
		_sql.append(" :numped, \n");
		_sql.append(" :data, \n");
		_sql.append(" :codcli, \n");
		_sql.append(" :status, \n");
		_sql.append(" :dadoscotacao)");
		return _sql.toString();
	}

	


}
