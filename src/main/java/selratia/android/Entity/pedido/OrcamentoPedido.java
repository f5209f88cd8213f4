/*
 * Serializable record that links an orcamento number, its validade date and an importado flag to a
 * pedido number, with plain accessors.
 */
package selratia.android.Entity.pedido;

import java.io.Serializable;
import java.util.Date;

public class OrcamentoPedido implements Serializable {

	/**
	 * Both numbers are boxed Long, so they stay null until set; importado defaults to false.
	 */
	public Long numOrcamento;
	
	public Date validade;
	
	public boolean importado;
	
	public Long numPedido;
	
	public Long getNumOrcamento() {	
		return numOrcamento;
	}


	public Long getNumPedido() {
		return numPedido;
	}

		
	public Date getValidade() {
		return validade;
	}
	

	public boolean isImportado() {
		return importado;
	}

	

	public void setImportado(boolean importado) {
		this.importado = importado;
	}


	public void setNumOrcamento(Long numOrcamento) {
		this.numOrcamento = numOrcamento;
	}


	public void setNumPedido(Long numPedido) {
		this.numPedido = numPedido;
	}

	
	public void setValidade(Date validade) {
		this.validade = validade;
	}
	
	
	
	
}
