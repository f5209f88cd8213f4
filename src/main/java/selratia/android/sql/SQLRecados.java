/*
 * Holds the SQL for internal messages. It picks recipients among employees flagged enviafv = 'S'
 * and stores a message with its recipient list. Later queries read, re-flag, time or delete that
 * message by numrecado. Several queries carry brace tokens that the caller must substitute as text
 * before binding the :name parameters.
 */
package selratia.android.sql;

public abstract class SQLRecados {
	
	public static String ListaDestinatario() {
		StringBuilder sql = new StringBuilder();		
		sql.append("  SELECT mxsempr.matricula, mxsempr.nome, mxsempr.email \n");
		sql.append("    FROM mxsempr \n");		
		// {ADITIONALPARAMS} follows the last condition, so any substitute has to begin with AND
		// (or another connective) to keep the clause valid.
		sql.append("   WHERE mxsempr.codsetor = :codsetor AND enviafv = 'S' {ADITIONALPARAMS} \n");
		sql.append("ORDER BY nome");
			
		return sql.toString();
	}	
	
	public static String ListarDestinatarios() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT mxsempr.matricula, mxsempr.nome, mxsempr.email, mxssetor.codsetor, mxssetor.descricao \n");
		sql.append("    FROM mxsempr, mxssetor \n");
		// Only employees with an mxsacessodados row for this user, with coddados 7 and chavedados
		// equal to their matricula, are returned.
		sql.append("    inner join mxsacessodados on mxsacessodados.chavedados = mxsempr.matricula and coddados = 7 AND codusuario = :codusuario \n");
		sql.append("   WHERE mxssetor.codsetor = mxsempr.codsetor \n");
		// Binding :codsetor to -1 switches off the sector filter; for example -1 lists every
		// permitted sector, while 3 lists only sector 3.
		sql.append("      AND ((mxsempr.codsetor = :codsetor) OR (-1 = CAST(:codsetor as INTEGER))) \n");		
		sql.append("      AND mxsempr.enviafv = 'S' {ADITIONALPARAMS} \n");
		// With :somenteemails 'N' all rows pass; any other value drops employees whose email is
		// null.
		sql.append("      AND (:somenteemails = 'N' or mxsempr.email is not null) \n");
		sql.append("ORDER BY mxsempr.nome");
		
		return sql.toString();
	}
	
	public static String ListarDestinatariosRecado() {
		StringBuilder sql = new StringBuilder();
		// Returns the raw destinatarios text that SalvarRecado stored for one message.
		sql.append("SELECT DESTINATARIOS FROM MXSRECADOS WHERE NUMRECADO = :NUMRECADO");
		
		return sql.toString();
	}
	
	public static String ListarDestinatariosRecadoMatr() {
		StringBuilder sql = new StringBuilder();
		// {DESTINATARIOS} sits inside IN (...), so it must be replaced with a comma-separated list
		// of matricula values before execution.
		sql.append("SELECT NOME,MATRICULA,EMAIL FROM MXSEMPR WHERE MATRICULA IN ({DESTINATARIOS}) ORDER BY NOME");
		
		return sql.toString();
	}
	
	public static String CarregarDestinatario() {
		StringBuilder sql = new StringBuilder();		
		sql.append("    SELECT mxsempr.matricula, mxsempr.nome, mxsempr.email, mxssetor.codsetor, mxssetor.descricao\n");
		sql.append("    FROM mxsempr, mxssetor\n");		
		sql.append("    inner join mxsacessodados on mxsacessodados.chavedados = mxsempr.matricula and coddados = 7 AND codusuario = :codusuario\n");
		sql.append("   WHERE mxssetor.codsetor = mxsempr.codsetor\n");		
		sql.append("      AND mxsempr.enviafv = 'S'\n");
		// Uses the same access rule as ListarDestinatarios, but matches by exact email instead of
		// sector; several employees sharing one address all come back.
		sql.append("      AND mxsempr.email = :email\n");
		sql.append("ORDER BY mxsempr.nome");
		
		return sql.toString();
	}
		
	public static String ListarRecados() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT mxsrecados.numrecado, \n");
		sql.append("         mxsrecados.data, \n");
		sql.append("         mxsrecados.codusuario, \n");		
		sql.append("         mxsrecados.codusur, \n");
		sql.append("         mxsrecados.codfuncdest, \n");
		sql.append("         mxsrecados.assunto, \n");
		sql.append("         mxsrecados.mensagem, \n");
		sql.append("         mxsrecados.status, \n");
		sql.append("         mxsrecados.critica, \n");
		sql.append("         IFNULL(mxsrecados.tempoleitura, 0) tempoleitura, \n");
		sql.append("         IFNULL(mxsrecados.isemail,'N') as isemail \n");		
		sql.append("    FROM mxsrecados \n");
		// No WHERE precedes this token, so a filtering substitute must bring its own WHERE. Rows
		// come newest first and are capped at 200; a null tempoleitura reads as 0 and a null
		// isemail as 'N'.
		sql.append(" {ADITIONALPARAMS} \n");
		sql.append("ORDER BY mxsrecados.data DESC LIMIT 200");
		
		return sql.toString();
	}
	
	public static String ListarSetoresRecados() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT DISTINCT mxssetor.codsetor codsetor, mxssetor.descricao descricao \n");
		sql.append("    FROM mxssetor, mxsempr \n");
		// DISTINCT collapses the join to one row per sector that has at least one employee flagged
		// enviafv = 'S'.
		sql.append("   WHERE mxssetor.codsetor = mxsempr.codsetor AND mxsempr.enviafv = 'S' \n");
		sql.append("ORDER BY descricao ");
		
		return sql.toString();
	}	
	
	public static String SalvarRecado(){
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO mxsrecados (numrecado, \n");
		sql.append("                        data, \n");
		sql.append("                        codusuario,  \n");
		sql.append("                        codusur, \n");
		sql.append("                        destinatarios, \n");
		sql.append("                        assunto, \n");
		sql.append("                        mensagem, \n");
		sql.append("                        status, \n");
		sql.append("                        isemail) \n");
		sql.append("     VALUES (:numrecado, \n");
		sql.append("             :data, \n");
		sql.append("             :codusuario,  \n");
		sql.append("             :codusur, \n");
		sql.append("             :destinatarios, \n");
		sql.append("             :assunto, \n");
		sql.append("             :mensagem, \n");
		sql.append("             :status, \n");
		sql.append("             :isemail)");
		
		return sql.toString();
	}
	
	public static String AlterarStatus(){
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxsrecados \n");
		// Overwrites critica and status together for one numrecado.
		sql.append("   SET critica = :critica, status = :status \n");
		sql.append(" WHERE numrecado = :numrecado");
		
		return sql.toString();
	}
	
	public static String ExcluirRecado(){
		StringBuilder sql = new StringBuilder();
		sql.append("delete from mxsrecados where numrecado = :numrecado");
		
		return sql.toString();
	}
	
	public static String SalvarTempoLeitura(){
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxsrecados \n");
		sql.append("SET tempoleitura = :tempoleitura \n");
		sql.append("WHERE numrecado = :numrecado ");
		
		return sql.toString();
	}
	
	
}
