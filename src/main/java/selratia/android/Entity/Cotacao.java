/*
 * Models a price survey tied to an order number, user, client, region, branch and payment plan. It
 * holds survey items, and each item holds per-competitor price entries. The three levels are
 * nested non-static inner classes, so an item belongs to one Cotacao instance and an entry belongs
 * to one item. sequencia works as a counter that getSequencia advances on each call, which lets
 * callers number items in the order they create them.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.ArrayList;

public class Cotacao implements Serializable {
	public Date data;
	public long numPedido;
	public int codigoUsuario;
	public int codigoCliente;
	public int codigoRegiao;
	public String codigoFilial;
	public int codigoPlanoPagamento;
	/**
	 * Stays null until getItens is first called or the field is assigned directly.
	 */
	public List<CotacaoItem> itens;

	/**
	 * Counter state read through getSequencia, not a plain property; it starts at 0 for a new
	 * object.
	 */
	public int sequencia;

	//**************************************************
	// GETs/SETs
	//**************************************************
	public List<CotacaoItem> getItens() {
		// Creates the list on first access, so callers can add items without checking for null.
		// The list type comes from norvavan.android.Util, not java.util.
		if (itens == null)
			itens = new ArrayList<>();
		
		return itens;
	}

	public int getSequencia() {
		// Pre-increments, so every call changes the object. On a fresh Cotacao the first call
		// returns 1 and the second returns 2. Calling it only to inspect the value skips a number.
		return ++sequencia;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public long getNumPedido() {
		
		return numPedido;
	}

	public void setNumPedido(long numPedido) {
		this.numPedido = numPedido;
	}

	public void setCodigoUsuario(int codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public int getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public void setCodigoRegiao(int codigoRegiao) {
		this.codigoRegiao = codigoRegiao;
	}

	//**************************************************
	// Class
	//**************************************************
	public class CotacaoItem implements Serializable {
		/**
		 * CotacaoItem is an inner, non-static class, so it can only be created through an existing
		 * Cotacao (cotacao.new CotacaoItem()). It keeps a hidden reference to that Cotacao, and
		 * Java serialization of an item also serializes the enclosing Cotacao.
		 */
		public int codigoProduto;
		public int sequencia;
		/**
		 * Unlike Cotacao.itens, this list is never created lazily, so getDados returns null until
		 * setDados is called.
		 */
		public List<CotacaoItemDados> dados;
		public double precoUnitario;
		public double precoTabela;
		public double custoFinanceiro;
		public double custoReal;
		/**
		 * Stored as a long, so any leading zeros in a barcode are not kept.
		 */
		public long codigoBarras;

		//**************************************************
		// GETs/SETs
		//**************************************************
		public int getCodigoProduto() {
			return codigoProduto;
		}

		public void setCodigoProduto(int codigoProduto) {
			this.codigoProduto = codigoProduto;
		}

		public void setSequencia(int sequencia) {
			this.sequencia = sequencia;
		}

		public void setPrecoUnitario(double precoUnitario) {
			this.precoUnitario = precoUnitario;
		}

		public void setPrecoTabela(double precoTabela) {
			this.precoTabela = precoTabela;
		}

		public void setCustoFinanceiro(double custoFinanceiro) {
			this.custoFinanceiro = custoFinanceiro;
		}

		public void setCustoReal(double custoReal) {
			this.custoReal = custoReal;
		}

		public long getCodigoBarras() {
			return codigoBarras;
		}

		public void setCodigoBarras(long codigoBarras) {
			this.codigoBarras = codigoBarras;
		}

		public List<CotacaoItemDados> getDados() {
			return dados;
		}

		public void setDados(List<CotacaoItemDados> dados) {
			this.dados = dados;
		}

		//**************************************************
		// Class
		//**************************************************
		public class CotacaoItemDados implements Serializable {
			/**
			 * CotacaoItemDados is nested inside CotacaoItem as another inner class, so each entry
			 * needs an item instance to be created and carries references to both that item and
			 * its Cotacao.
			 */
			public Concorrente concorrente;
			public double preco;
			public String observacao;

			//**************************************************
			// GETs/SETs
			//**************************************************
			public Concorrente getConcorrente() {
                return concorrente;
            }

            public void setConcorrente(Concorrente concorrente) {
                this.concorrente = concorrente;
            }

			public double getPreco() {
				return preco;
			}

			public void setPreco(double preco) {
				this.preco = preco;
			}

			public String getObservacao() {
				return observacao;
			}

			public void setObservacao(String observacao) {
				this.observacao = observacao;
			}
		}
	}

	public void setCodigoPlanoPagamento(int codigoPlanoPagamento) {
		this.codigoPlanoPagamento = codigoPlanoPagamento;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
}
