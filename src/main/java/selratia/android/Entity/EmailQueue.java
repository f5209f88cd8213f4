package selratia.android.Entity;

import java.util.Date;

/**
 * An e-mail waiting to be sent by the server (MXSEMAILQUEUE), usually an order or a quote
 * (tipoDocumento, numDocumento) sent to the client. status "0" is pending; the sync sends it.
 */
public class EmailQueue {

	public String assunto;
	public int codUsuario;
	public Date dataEnvio;
	public String destinatarios;
	public String status;
	public boolean html;
	public String mensagem;
	public long numDocumento;
	public String tipoDocumento;
	public boolean mostrarObs;
	public boolean enviarCopiaRemetente;
	public long codigo;
	public Date dtAberturaPedPalm;
	public int codigoUsuario;
	public long numped;
	public long numpedRca;
	public int codCli;

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public int getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}

	public String getDestinatarios() {
		return destinatarios;
	}

	public void setDestinatarios(String destinatarios) {
		this.destinatarios = destinatarios;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public long getNumDocumento() {
		return numDocumento;
	}

	public void setNumDocumento(long numDocumento) {
		this.numDocumento = numDocumento;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public boolean isMostrarObs() {
		return mostrarObs;
	}

	public void setMostrarObs(boolean mostrarObs) {
		this.mostrarObs = mostrarObs;
	}

	public boolean isEnviarCopiaRemetente() {
		return enviarCopiaRemetente;
	}

	public void setEnviarCopiaRemetente(boolean enviarCopiaRemetente) {
		this.enviarCopiaRemetente = enviarCopiaRemetente;
	}

	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public Date getDtAberturaPedPalm() {
		return dtAberturaPedPalm;
	}

	public void setDtAberturaPedPalm(Date dtAberturaPedPalm) {
		this.dtAberturaPedPalm = dtAberturaPedPalm;
	}

	public int getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(int codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public long getNumped() {
		return numped;
	}

	public void setNumped(long numped) {
		this.numped = numped;
	}

	public long getNumpedRca() {
		return numpedRca;
	}

	public void setNumpedRca(long numpedRca) {
		this.numpedRca = numpedRca;
	}

	public int getCodCli() {
		return codCli;
	}

	public void setCodCli(int codCli) {
		this.codCli = codCli;
	}
}
