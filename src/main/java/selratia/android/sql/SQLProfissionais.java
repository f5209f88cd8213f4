/*
 * Builds SQL listing the professionals tied to client :codcli with their names, sorted by name.
 */
package selratia.android.sql;

public abstract class SQLProfissionais {
	
	public static String ListarProfissionais() {
		StringBuilder sql = new StringBuilder();
		// Callers must replace both {USER_COD} tokens identically before running it.
		sql.append("SELECT MXSPROFISSIONALCLI.CODUSUR{USER_COD} as codusur, MXSNOMEPROFISSIONAL.NOME \n");
		sql.append("  FROM MXSPROFISSIONALCLI \n");
		sql.append("  INNER JOIN MXSNOMEPROFISSIONAL ON MXSPROFISSIONALCLI.CODUSUR{USER_COD} = MXSNOMEPROFISSIONAL.CODUSUR \n");
		sql.append("  WHERE MXSPROFISSIONALCLI.CODCLI = :codcli \n");
		sql.append("  ORDER BY MXSNOMEPROFISSIONAL.NOME");
		
		return sql.toString();
	}
	
}
