package selratia.android.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A note (recado) or e-mail written by the user to other users, kept in MXSRECADO until the sync
 * sends it. status "0" is pending; the server answers with a status and a critica.
 */
public class Recado implements Serializable {

	public long codigo;
	public int codUsuario;
	public int codRCA;
	public Date data;
	public String assunto;
	public String mensagem;
	public String status;
	public String critica;
	public boolean email;
	/**
	 * Seconds the recipient took to read the note.
	 */
	public long tempoLeitura;
	public List<Destinatario> destinatarios = new ArrayList<Destinatario>();

	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public int getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}

	public int getCodRCA() {
		return codRCA;
	}

	public void setCodRCA(int codRCA) {
		this.codRCA = codRCA;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCritica() {
		return critica;
	}

	public void setCritica(String critica) {
		this.critica = critica;
	}

	public boolean isEmail() {
		return email;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}

	public long getTempoLeitura() {
		return tempoLeitura;
	}

	public void setTempoLeitura(long tempoLeitura) {
		this.tempoLeitura = tempoLeitura;
	}

	public List<Destinatario> getDestinatarios() {
		return destinatarios;
	}

	public void setDestinatarios(List<Destinatario> destinatarios) {
		this.destinatarios = destinatarios;
	}

	/**
	 * The recipients' names separated by commas. With a maximum, only that many names are shown
	 * and " ..." marks the rest; null shows them all.
	 */
	public String getDestinatariosFormat(Integer maximo) {
		StringBuilder sb = new StringBuilder();
		if (destinatarios == null)
			return "";
		for (int i = 0; i < destinatarios.size(); i++) {
			if (maximo != null && i >= maximo) {
				sb.append(" ...");
				break;
			}
			if (i > 0)
				sb.append(", ");
			sb.append(destinatarios.get(i).getNome());
		}
		return sb.toString();
	}
}
