package selratia.android.Entity;

import java.util.Date;

/**
 * A visit to a client (MXSVISITA): when it started and ended, the reason (codmotivo) when nothing
 * was sold, the notes (assunto), the position, the commitment it fulfils and, when the route was
 * changed, the route alteration.
 */
public class Visita {

	public Cliente cliente;
	public User usuario;
	public Date dtInicio;
	public Date dtTermino;
	public String codcompromisso;
	public int codmotivo;
	public String assunto;
	public GeoLocation geolocalizacao;
	public RoteiroVisitaAlt roteiroVisitaAl;

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public User getUsuario() {
		return usuario;
	}

	public void setUsuario(User usuario) {
		this.usuario = usuario;
	}

	public Date getDtInicio() {
		return dtInicio;
	}

	public void setDtInicio(Date dtInicio) {
		this.dtInicio = dtInicio;
	}

	public Date getDtTermino() {
		return dtTermino;
	}

	public void setDtTermino(Date dtTermino) {
		this.dtTermino = dtTermino;
	}

	public String getCodcompromisso() {
		return codcompromisso;
	}

	public void setCodcompromisso(String codcompromisso) {
		this.codcompromisso = codcompromisso;
	}

	public int getCodmotivo() {
		return codmotivo;
	}

	public void setCodmotivo(int codmotivo) {
		this.codmotivo = codmotivo;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public GeoLocation getGeolocalizacao() {
		return geolocalizacao;
	}

	public void setGeolocalizacao(GeoLocation geolocalizacao) {
		this.geolocalizacao = geolocalizacao;
	}

	public RoteiroVisitaAlt getRoteiroVisitaAl() {
		return roteiroVisitaAl;
	}

	public void setRoteiroVisitaAl(RoteiroVisitaAlt roteiroVisitaAl) {
		this.roteiroVisitaAl = roteiroVisitaAl;
	}
}
