/*
 * Supplies the SQL text for a queue of outgoing e-mails in mxsemailqueue. Salvar inserts a message
 * with a codemail chosen by the caller, and ListarRecadosPendentes reads every row still at status
 * '0'. ObterDetalhesCritica reads the send attempts and critique of one message, and
 * ObterNumeroUltimaCritica finds the highest codemail for a document.
 */
package selratia.android.sql;

public abstract class SQLEmailsQueue {

	public static String ListarRecadosPendentes()
	{
		final StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT codemail, \n");
		sql.append("       codusuario, \n");
		sql.append("       dtenvio, \n");
		sql.append("       tipodocumento, \n");
		sql.append("       numdocumento, \n");
		sql.append("       destinatarios, \n");
		sql.append("       assunto, \n");
		sql.append("       mensagem, \n");
		sql.append("       ishtml, \n");
		sql.append("       numtentativasenvio, \n");
		sql.append("       dtultimatentativa, \n");
		sql.append("       status, \n");
		sql.append("       critica, \n");
		sql.append("    enviarcopiaremetente, \n");
		sql.append("    mostrarobservacoes, dtaberturapedpalm, codigousuario, numped, numpedrca, codcli \n");
		sql.append("  FROM mxsemailqueue \n");
		// Only rows whose status equals the text '0' are returned. Salvar writes status from its
		// :status parameter, so the caller decides which rows count as pending.
		sql.append(" WHERE status = '0'");
		
		return sql.toString();
	}

	public static String ObterDetalhesCritica()
	{
		final StringBuilder sql = new StringBuilder();
		
		// Reads only the delivery fields for one codemail, without the recipients or the message
		// body.
		sql.append("SELECT codemail, \n");
		sql.append("       dtenvio, \n");
		sql.append("       numdocumento, \n");
		sql.append("       status, \n");
		sql.append("       numtentativasenvio, \n");
		sql.append("       dtultimatentativa, \n");
		sql.append("       critica \n");
		sql.append("  FROM mxsemailqueue \n");
		sql.append(" WHERE codemail = :codemail");
		
		return sql.toString();
	}
	
	/**
	 * Retorna o numero da ultima critica gerada
	 */
	public static String ObterNumeroUltimaCritica()
	{
		final StringBuilder sql = new StringBuilder();
		
		// MAX returns one row holding NULL when nothing matches, so callers get a null rather than
		// no row.
		sql.append("SELECT MAX (codemail) \n");
		sql.append("  FROM mxsemailqueue \n");
		sql.append(" WHERE numdocumento = :numdocumento \n");
		// The user is bound as :pcodusuario here, not as :codusuario as in Salvar.
		sql.append("   AND codusuario = :pcodusuario \n");
		// Only the first two characters of the stored tipodocumento are compared, so
		// :tipodocumento must be a two-character prefix: a stored 'ABC' matches 'AB'.
		sql.append("   AND SUBSTR (tipodocumento, 1, 2) = :tipodocumento");

		return sql.toString();
	}
	
	public static String Salvar()
	{
		final StringBuilder sql = new StringBuilder();
		
		// Seventeen columns are set. numtentativasenvio, dtultimatentativa and critica are not
		// set, so a new row gets their column defaults.
		sql.append("INSERT INTO mxsemailqueue (codemail, \n");
		sql.append("                           codusuario, \n");
		sql.append("                           dtenvio, \n");
		sql.append("                           tipodocumento, \n");
		sql.append("                           numdocumento, \n");
		sql.append("                           destinatarios, \n");
		sql.append("                           assunto, \n");
		sql.append("                           mensagem, \n");
		sql.append("                           ishtml, \n");
		sql.append("                           status,  \n");
		sql.append("                           enviarcopiaremetente, \n");
		sql.append("                           mostrarobservacoes, \n");
		sql.append("                           dtaberturapedpalm, \n");
		sql.append("                           codigousuario, \n");
		sql.append("                           numped, \n");
		sql.append("                           numpedrca, \n");
		sql.append("                           codcli) \n");
		sql.append("     VALUES (:codemail, \n");
		sql.append("             :codusuario, \n");
		sql.append("             :dtenvio, \n");
		sql.append("             :tipodocumento, \n");
		sql.append("             :numdocumento, \n");
		sql.append("             :destinatarios, \n");
		sql.append("             :assunto, \n");
		sql.append("             :mensagem, \n");
		sql.append("             :ishtml, \n");
		sql.append("             :status,  \n");
		sql.append("             :enviarcopiaremetente, \n");
		sql.append("             :mostrarobservacoes, \n");
		sql.append("             :dtaberturapedpalm, \n");
		sql.append("             :codigousuario, \n");
		sql.append("             :numped, \n");
		sql.append("             :numpedrca, \n");
		sql.append("             :codcli) ");
		

		return sql.toString();
	}


}
