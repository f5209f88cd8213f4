package selratia.android.Entity.Consultas;

import java.util.Date;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Praca;
import selratia.android.Entity.Produto;
import selratia.android.Entity.RamoAtividade;
import selratia.android.Entity.Representante;
import selratia.android.Entity.Supervisor;

/**
 * A fixed-price policy (MXSPRECOPROM) of the price policies query: the product's price during the
 * validity. Client, RCA, praça, supervisor, branch and activity are null when the policy does not
 * restrict them; showAdvancedInfo is the row's expanded state in the list.
 */
public class PoliticaPrecoFixo {

	public int codigo;
	public Date inicioVigencia;
	public Date terminoVigencia;
	public double precoFixo;
	public Produto produto;
	public Cliente cliente;
	public Representante representante;
	public Praca praca;
	public Supervisor supervisor;
	public Filial filial;
	public RamoAtividade ramoAtividade;
	public boolean showAdvancedInfo;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Date getInicioVigencia() {
		return inicioVigencia;
	}

	public void setInicioVigencia(Date inicioVigencia) {
		this.inicioVigencia = inicioVigencia;
	}

	public Date getTerminoVigencia() {
		return terminoVigencia;
	}

	public void setTerminoVigencia(Date terminoVigencia) {
		this.terminoVigencia = terminoVigencia;
	}

	public double getPrecoFixo() {
		return precoFixo;
	}

	public void setPrecoFixo(double precoFixo) {
		this.precoFixo = precoFixo;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Representante getRepresentante() {
		return representante;
	}

	public void setRepresentante(Representante representante) {
		this.representante = representante;
	}

	public Praca getPraca() {
		return praca;
	}

	public void setPraca(Praca praca) {
		this.praca = praca;
	}

	public Supervisor getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(Supervisor supervisor) {
		this.supervisor = supervisor;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public RamoAtividade getRamoAtividade() {
		return ramoAtividade;
	}

	public void setRamoAtividade(RamoAtividade ramoAtividade) {
		this.ramoAtividade = ramoAtividade;
	}
}
