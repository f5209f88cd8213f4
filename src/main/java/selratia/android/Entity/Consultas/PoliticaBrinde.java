package selratia.android.Entity.Consultas;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import selratia.android.Entity.Produto;

/**
 * A gift campaign (política de brinde): buying the campaign's products earns the gift product
 * (brinde). tipo is the campaign kind code (QT, QV, OU, ...), tipoCampanha its description. The
 * items are the products that count for the campaign.
 */
public class PoliticaBrinde implements Serializable {

	public int codigo;
	public String descricao;
	public Date dataInicio;
	public Date dataFim;
	public String obs1;
	public String obs2;
	public String tipo;
	public String tipoCampanha;
	public int quantidadeTotal;
	public int quantidadeBrinde;
	public Produto brinde;
	public List<PoliticaBrindesItem> itens;

	/**
	 * A product of the campaign with the quantity it takes. Inner class: created as
	 * politica.new PoliticaBrindesItem().
	 */
	public class PoliticaBrindesItem implements Serializable {

		public int codigo;
		public String descricao;
		public double quantidade;

		public int getCodigo() {
			return codigo;
		}

		public void setCodigo(int codigo) {
			this.codigo = codigo;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public double getQuantidade() {
			return quantidade;
		}

		public void setQuantidade(double quantidade) {
			this.quantidade = quantidade;
		}
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public String getObs1() {
		return obs1;
	}

	public void setObs1(String obs1) {
		this.obs1 = obs1;
	}

	public String getObs2() {
		return obs2;
	}

	public void setObs2(String obs2) {
		this.obs2 = obs2;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipoCampanha() {
		return tipoCampanha;
	}

	public void setTipoCampanha(String tipoCampanha) {
		this.tipoCampanha = tipoCampanha;
	}

	public int getQuantidadeTotal() {
		return quantidadeTotal;
	}

	public void setQuantidadeTotal(int quantidadeTotal) {
		this.quantidadeTotal = quantidadeTotal;
	}

	public int getQuantidadeBrinde() {
		return quantidadeBrinde;
	}

	public void setQuantidadeBrinde(int quantidadeBrinde) {
		this.quantidadeBrinde = quantidadeBrinde;
	}

	public Produto getBrinde() {
		return brinde;
	}

	public void setBrinde(Produto brinde) {
		this.brinde = brinde;
	}

	public List<PoliticaBrindesItem> getItens() {
		return itens;
	}

	public void setItens(List<PoliticaBrindesItem> itens) {
		this.itens = itens;
	}
}
