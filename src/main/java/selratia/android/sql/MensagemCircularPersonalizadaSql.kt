/*
 * Reads personalised circular messages and their media for the user found in mxsusuarios. Rows
 * with no user link are also included.
 */
package selratia.android.sql

object MensagemCircularPersonalizadaSql {

    /**
     * DISTINCT applies to the whole (id, mensagem) row; the parentheses only group idmsg. Message
     * 1 is returned whatever its user link.
     */
    fun listagemMensagemPorAnexo(): String =
        "SELECT distinct(idmsg) as id, mensagem FROM MXSMSGCIRC msg INNER JOIN MXSMSGCIRCUSUR msgusur on msg.idmsg = msgusur.idmsgcirc WHERE msgusur.codusuario = (select codusuario from mxsusuarios) or msgusur.codusuario is null or msg.idmsg = 1"

    /**
     * Excludes media named 'Default' and orders the rest by ordem.
     */
    fun listarMidiaMensagemCircular(): String =
            "SELECT  mxsmensagemcircular.id,  mxsmensagemcircular.ordem,  mxsmensagemcircular.nome,  mxsmensagemcircular.descricao,  mxsmensagemcircular.link,  mxsmensagemcircular.extensao,  mxsmsgcircusur.codusuario  FROM mxsmensagemcircular  INNER JOIN mxsmsgcircusur ON mxsmensagemcircular.id = mxsmsgcircusur.idmsgcirc  WHERE nome != 'Default' and (codusuario = (select codusuario from mxsusuarios) or codusuario is null)  ORDER BY  mxsmensagemcircular.ordem asc"

}
