/*
 * Holds one alert attached to an order: a numeric codigo, text, an AlertasPedidoTipos severity
 * and, depending on the constructor, either a titulo or a produto. It is Serializable.
 */
package selratia.android.Entity.pedido;

import java.io.Serializable;

public class AlertasPedido implements Serializable {
	public double codigo;
	public String descricao;
	public AlertasPedidoTipos tipo;
	public String titulo;
	public int produto;

	/**
	 * titulo stays null and produto stays 0 here. Each constructor likewise leaves whichever of
	 * those two it does not take at its default.
	 */
	public AlertasPedido(double codigo, String descricao, AlertasPedidoTipos tipo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.tipo = tipo;
	}

	public AlertasPedido(double codigo, String titulo, String descricao, AlertasPedidoTipos tipo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.tipo = tipo;
		this.titulo = titulo;
	}

	public AlertasPedido(double codigo, String descricao, AlertasPedidoTipos tipo, int produto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.tipo = tipo;
		this.produto = produto;
	}

	public double getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public AlertasPedidoTipos getTipo() {
		return tipo;
	}

	public void setTipo(AlertasPedidoTipos tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getProduto() {
		return produto;
	}

}
