package saf.tecnomix.integracaogps.servico;

/**
 * An event to register for Tecnomix: its type code, the code it refers to (an order, a client),
 * the client and a description.
 */
public class RegistroEvento {

	public int tipoEvento;
	public String codigoEvento;
	public String codigoCliente;
	public String observacao;

	public int getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(int tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public String getCodigoEvento() {
		return codigoEvento;
	}

	public void setCodigoEvento(String codigoEvento) {
		this.codigoEvento = codigoEvento;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
