/*
 * Holds one message's data (code, subject, sender, date, status, body, recipient address, reading
 * time and a selection flag) as public fields, each also reachable through a plain getter and
 * setter pair. It implements Serializable, so every field, the Date included, travels with Java
 * serialization. Nothing here validates or derives a value.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class Mensagem implements Serializable {
    public long Codigo;
    public String Assunto;
    public String Remetente;
    /**
     * Unset references such as this Date stay null, and the getter returns them exactly as stored.
     */
    public Date Data;
    public String Status;
    public String TextoMensagem;
    public String EmailDestinatario;
	// Tempo gasto lendo a mensagem
    public long tempoLeitura;
    /**
     * Per-instance flag that starts false and changes only through setSelected or direct field
     * access.
     */
    public boolean selected;

    public long getTempoLeitura() {
        return tempoLeitura;
    }

    public void setTempoLeitura(long tempoLeitura) {
        this.tempoLeitura = tempoLeitura;
    }

    public String getAssunto() {
        return Assunto;
    }

    public void setAssunto(String assunto) {
        Assunto = assunto;
    }

    public long getCodigo() {
        return Codigo;
    }

    public void setCodigo(long codigo) {
        Codigo = codigo;
    }

    public Date getData() {
        return Data;
    }

    public void setData(Date data) {
        Data = data;
    }

    public String getRemetente() {
        return Remetente;
    }

    public void setRemetente(String remetente) {
        Remetente = remetente;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTextoMensagem() {
        return TextoMensagem;
    }

    public void setTextoMensagem(String textoMensagem) {
        TextoMensagem = textoMensagem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getEmailDestinatario() {
        return EmailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
        EmailDestinatario = emailDestinatario;
    }
}
