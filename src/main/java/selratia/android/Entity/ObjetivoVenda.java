/*
 * Stores one dated row of sales figures in four groups: value, items, clients and orders. Each
 * group has a target (meta), an achieved figure, and a Running counterpart of each, which gives
 * four doubles per group. A separate net-sales figure and a working-day flag complete the row.
 * Every member is a public field with a plain accessor, and no method computes or cross-checks one
 * figure from another. Unlike several sibling entities, the class is not Serializable.
 */
package selratia.android.Entity;

import java.util.Date;

public class ObjetivoVenda {

	/**
	 * Null until setData is called; the getter returns the same Date reference that was stored.
	 */
	public Date data;
	/**
	 * Stored only; the class holds no calendar logic to decide it.
	 */
	public boolean diaUtil;
	
	/**
	 * The value group is the first of four that share this layout: target, achieved, and their
	 * Running partners. No setter updates a partner, so a caller that changes valor must set
	 * valorRunning itself if the two are to agree.
	 */
	public double metaValor;
	public double valor;
	public double metaValorRunning;
	public double valorRunning;
	/**
	 * Stands outside the four-field pattern, with no target or Running partner.
	 */
	public double vendaLiquida;
	
	/**
	 * Item, client and order counts are doubles like the money fields, so fractional targets and
	 * results are kept without rounding.
	 */
	public double metaItens;
	public double itens;
	public double metaItensRunning;
	public double itensRunning;
	
	public double metaClientes;
	public double clientes;
	public double metaClientesRunning;
	public double clientesRunning;
	
	public double metaPedidos;
	public double pedidos;
	public double metaPedidosRunning;
	public double pedidosRunning;

	public double getVendaLiquida() {
		return vendaLiquida;
	}

	public void setVendaLiquida(double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}

	public double getClientes() {
		return clientes;
	}

	public double getClientesRunning() {
		return clientesRunning;
	}

	public Date getData() {
		return data;
	}

	public double getItens() {
		return itens;
	}

	public double getItensRunning() {
		return itensRunning;
	}

	public double getMetaClientes() {
		return metaClientes;
	}

	public double getMetaClientesRunning() {
		return metaClientesRunning;
	}

	public double getMetaItens() {
		return metaItens;
	}

	public double getMetaItensRunning() {
		return metaItensRunning;
	}

	public double getMetaPedidos() {
		return metaPedidos;
	}

	public double getMetaPedidosRunning() {
		return metaPedidosRunning;
	}

	public double getMetaValor() {
		return metaValor;
	}

	public double getMetaValorRunning() {
		return metaValorRunning;
	}

	public double getPedidos() {
		return pedidos;
	}

	public double getPedidosRunning() {
		return pedidosRunning;
	}

	public double getValor() {
		return valor;
	}

	public double getValorRunning() {
		return valorRunning;
	}

	public boolean isDiaUtil() {
		return diaUtil;
	}

	public void setClientes(double clientes) {
		this.clientes = clientes;
	}

	public void setClientesRunning(double clientesRunning) {
		this.clientesRunning = clientesRunning;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setDiaUtil(boolean diaUtil) {
		this.diaUtil = diaUtil;
	}

	public void setItens(double itens) {
		this.itens = itens;
	}

	public void setItensRunning(double itensRunning) {
		this.itensRunning = itensRunning;
	}

	public void setMetaClientes(double metaClientes) {
		this.metaClientes = metaClientes;
	}

	public void setMetaClientesRunning(double metaClientesRunning) {
		this.metaClientesRunning = metaClientesRunning;
	}

	public void setMetaItens(double metaItens) {
		this.metaItens = metaItens;
	}

	public void setMetaItensRunning(double metaItensRunning) {
		this.metaItensRunning = metaItensRunning;
	}

	public void setMetaPedidos(double metaPedidos) {
		this.metaPedidos = metaPedidos;
	}

	public void setMetaPedidosRunning(double metaPedidosRunning) {
		this.metaPedidosRunning = metaPedidosRunning;
	}

	public void setMetaValor(double metaValor) {
		this.metaValor = metaValor;
	}

	public void setMetaValorRunning(double metaValorRunning) {
		this.metaValorRunning = metaValorRunning;
	}

	public void setPedidos(double pedidos) {
		this.pedidos = pedidos;
	}

	public void setPedidosRunning(double pedidosRunning) {
		this.pedidosRunning = pedidosRunning;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public void setValorRunning(double valorRunning) {
		this.valorRunning = valorRunning;
	}
	
	
	
}
