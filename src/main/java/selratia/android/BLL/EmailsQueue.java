/*
 * Thin layer over the e-mail queue data object that queues messages, builds new queue entries and
 * loads critique documents.
 */
package selratia.android.BLL;

import selratia.android.Entity.EmailQueue;

public class EmailsQueue {
    public selratia.android.DAL.EmailsQueue oEmailsQueueDAL = new selratia.android.DAL.EmailsQueue();

    public void Dispose() {
        this.oEmailsQueueDAL.Dispose();
    }

    public void SendMail(EmailQueue email) {
        this.oEmailsQueueDAL.SendMail(email);
    }

    public EmailQueue GetNewMailQueue() {
        // Each new entry takes its code from the data object's ObterNumeroEmail before it is
        // returned. Its other fields keep their defaults.
        EmailQueue email = new EmailQueue();
        email.setCodigo(this.oEmailsQueueDAL.ObterNumeroEmail());

        return email;
    }

    public String LoadCriticaDocumento(int tipoOperacao, long idPedido, String numPedidoWeb) {
        return this.oEmailsQueueDAL.LoadCriticaDocumento(tipoOperacao, idPedido, numPedidoWeb);
    }

}
