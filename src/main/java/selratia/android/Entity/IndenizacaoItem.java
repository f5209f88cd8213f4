package selratia.android.Entity;

import java.io.Serializable;

/**
 * A product of an indemnity (indenização): the part of the sale price refunded per unit
 * (valorIndenizacao) for a quantity of the product bought in the order. Percentages are
 * fractions, 0.05 is 5%. The list keeps base units; the item dialog works in sale packages
 * (qtUnit units each).
 */
public class IndenizacaoItem implements Serializable {

	public int codigo;
	public String descricao;
	public double precoVenda;
	public double qtUnit;
	public double quantidade;
	public double qtPedido;
	public double valorIndenizacao;
	public double percentualMaximoIndenizacao;
	/**
	 * Days after the order within which the product may be indemnified; 0 is no limit.
	 */
	public int prazoMaxIndenizacao;
	/**
	 * True when the item is already in the indemnity and is being edited.
	 */
	public boolean previamenteInserido;

	/**
	 * A new item with the same values, so edits do not touch the listed item.
	 */
	public static IndenizacaoItem Copy(IndenizacaoItem item) {
		IndenizacaoItem copia = new IndenizacaoItem();
		copia.codigo = item.codigo;
		copia.descricao = item.descricao;
		copia.precoVenda = item.precoVenda;
		copia.qtUnit = item.qtUnit;
		copia.quantidade = item.quantidade;
		copia.qtPedido = item.qtPedido;
		copia.valorIndenizacao = item.valorIndenizacao;
		copia.percentualMaximoIndenizacao = item.percentualMaximoIndenizacao;
		copia.prazoMaxIndenizacao = item.prazoMaxIndenizacao;
		copia.previamenteInserido = item.previamenteInserido;
		return copia;
	}

	/**
	 * The refunded part of the sale price, as a fraction; 0 when the product has no price.
	 */
	public double getPercentualIndenizacao() {
		if (precoVenda == 0)
			return 0;
		return valorIndenizacao / precoVenda;
	}

	/**
	 * The same fraction, unrounded, as the item dialog shows it.
	 */
	public double getPercentualIndenizacaoNormal() {
		return getPercentualIndenizacao();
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

	public double getPrecoVenda() {
		return precoVenda;
	}

	public void setPrecoVenda(double precoVenda) {
		this.precoVenda = precoVenda;
	}

	public double getQtUnit() {
		return qtUnit;
	}

	public void setQtUnit(double qtUnit) {
		this.qtUnit = qtUnit;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public double getQtPedido() {
		return qtPedido;
	}

	public void setQtPedido(double qtPedido) {
		this.qtPedido = qtPedido;
	}

	public double getValorIndenizacao() {
		return valorIndenizacao;
	}

	public void setValorIndenizacao(double valorIndenizacao) {
		this.valorIndenizacao = valorIndenizacao;
	}

	public double getPercentualMaximoIndenizacao() {
		return percentualMaximoIndenizacao;
	}

	public void setPercentualMaximoIndenizacao(double percentualMaximoIndenizacao) {
		this.percentualMaximoIndenizacao = percentualMaximoIndenizacao;
	}

	public int getPrazoMaxIndenizacao() {
		return prazoMaxIndenizacao;
	}

	public void setPrazoMaxIndenizacao(int prazoMaxIndenizacao) {
		this.prazoMaxIndenizacao = prazoMaxIndenizacao;
	}

	public boolean isPreviamenteInserido() {
		return previamenteInserido;
	}

	public void setPreviamenteInserido(boolean previamenteInserido) {
		this.previamenteInserido = previamenteInserido;
	}
}
