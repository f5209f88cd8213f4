package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.ArrayList;

/**
 * An indemnity (indenização) on an order already invoiced: the products and values refunded to
 * the client. It is saved as an indemnity order. percentualMaxIndenizacaoPedido is the cap on the
 * order total, in percent (5 is 5%).
 */
public class Indenizacao implements Serializable {

	public enum AlertasIndenizacaoTipos {
		Alerta,
		Erro
	}

	/**
	 * A problem found in the indemnity; an Erro blocks saving it.
	 */
	public class AlertasIndenizacao implements Serializable {

		public int codigo;
		public String descricao;
		public AlertasIndenizacaoTipos tipo;

		public AlertasIndenizacao(int codigo, String descricao, AlertasIndenizacaoTipos tipo) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.tipo = tipo;
		}

		public String getDescricao() {
			return descricao;
		}

		public AlertasIndenizacaoTipos getTipo() {
			return tipo;
		}
	}

	public long numIndenizacao;
	public Date data;
	public String tipoIndenizacao;
	public long numPedido;
	public Cliente cliente;
	public Representante representante;
	public Filial filial;
	public List<Filial> filiaisDisponiveis;
	public String observacao;
	public double valorTotal;
	public double percentualMaxIndenizacaoPedido;
	public ArrayList<IndenizacaoItem> itens = new ArrayList<IndenizacaoItem>();
	public List<AlertasIndenizacao> alertas = new java.util.ArrayList<AlertasIndenizacao>();

	public boolean isEmpty() {
		return itens.isEmpty();
	}

	/**
	 * The indemnity total over the order total, as a fraction; 0 for an order without value.
	 */
	public double getPercentualIndenizacao(Pedido pedido) {
		if (pedido == null || pedido.getValorTotal() == 0)
			return 0;
		return valorTotal / pedido.getValorTotal();
	}

	public ArrayList<IndenizacaoItem> getItens() {
		return itens;
	}

	public List<AlertasIndenizacao> getAlertas() {
		return alertas;
	}

	public long getNumIndenizacao() {
		return numIndenizacao;
	}

	public void setNumIndenizacao(long numIndenizacao) {
		this.numIndenizacao = numIndenizacao;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setTipoIndenizacao(String tipoIndenizacao) {
		this.tipoIndenizacao = tipoIndenizacao;
	}

	public long getNumPedido() {
		return numPedido;
	}

	public void setNumPedido(long numPedido) {
		this.numPedido = numPedido;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public void setRepresentante(Representante representante) {
		this.representante = representante;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public List<Filial> getFiliaisDisponiveis() {
		return filiaisDisponiveis;
	}

	public void setFiliaisDisponiveis(List<Filial> filiaisDisponiveis) {
		this.filiaisDisponiveis = filiaisDisponiveis;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getPercentualMaxIndenizacaoPedido() {
		return percentualMaxIndenizacaoPedido;
	}

	public void setPercentualMaxIndenizacaoPedido(double percentualMaxIndenizacaoPedido) {
		this.percentualMaxIndenizacaoPedido = percentualMaxIndenizacaoPedido;
	}
}
