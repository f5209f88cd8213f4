package selratia.android.Entity.Consultas;

import java.util.Date;

import selratia.android.Entity.Filial;
import selratia.android.Entity.Praca;
import selratia.android.Entity.Produto;

/**
 * A quantity-discount policy of the price policies query: the discount (a fraction, 0.05 is 5%)
 * given on a product when the quantity lies in the interval. Praça and branch are null when the
 * policy does not restrict them; showAdvancedInfo is the row's expanded state in the list.
 */
public class PoliticaDescontoQuantidade {

	public int codigo;
	public Date dataInicio;
	public Date dataTermino;
	public double qtdeInicio;
	public double qtdeTermino;
	public double percDesconto;
	public Produto produto;
	public Praca praca;
	public Filial filial;
	public boolean showAdvancedInfo;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataTermino() {
		return dataTermino;
	}

	public void setDataTermino(Date dataTermino) {
		this.dataTermino = dataTermino;
	}

	public double getQtdeInicio() {
		return qtdeInicio;
	}

	public void setQtdeInicio(double qtdeInicio) {
		this.qtdeInicio = qtdeInicio;
	}

	public double getQtdeTermino() {
		return qtdeTermino;
	}

	public void setQtdeTermino(double qtdeTermino) {
		this.qtdeTermino = qtdeTermino;
	}

	public double getPercDesconto() {
		return percDesconto;
	}

	public void setPercDesconto(double percDesconto) {
		this.percDesconto = percDesconto;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Praca getPraca() {
		return praca;
	}

	public void setPraca(Praca praca) {
		this.praca = praca;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}
}
