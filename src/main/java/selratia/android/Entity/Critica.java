/*
 * Represents a processing result for an order. It holds its type, date, order numbers, ERP
 * position and client data, plus an ordered list of detail lines. TipoCritica maps integer codes
 * to result types and back through codigo and MapIntToEnum. CompararDetalhes sorts the detail
 * lines by ordem and then by codigo. DetalheCritica and CompararDetalhes are inner classes, so
 * both need a Critica instance to be created.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import selratia.android.Entity.pedido.PosicaoPedidoEnum;

public class Critica implements Serializable {
	public long numCritica;
	public TipoCritica tipo;
	public Date data;

	/*Dados do pedido*/
	public long numPedido;
	/**
	 * Boxed Long, unlike numPedido and numPedidoERP, so it can be null, and unboxing it without a
	 * check throws NullPointerException.
	 */
	public Long numPedidoPreposto;
	public long numPedidoERP;
	public PosicaoPedidoEnum posicaoPedidoERP;
	public String nomeCliente;
	/**
	 * Kept as a String, which getNomeCliente puts in front of the client name.
	 */
	public String codCli;
	public int codigoUsuario;

	public List<DetalheCritica> itens;

	//**************************************************
	// GETs/SETs
	//**************************************************
	public int getCodigoUsuario() {
		return codigoUsuario;
	}

	public Date getData() {
		return data;
	}

	public List<DetalheCritica> getItens() {
		// Lazily creates a java.util.ArrayList so callers can add detail lines without a null
		// check; later calls return that same list.
		if (itens == null)
			itens = new ArrayList<>();

		return itens;
	}

	public long getNumCritica() {
		return numCritica;
	}

	public long getNumPedido() {
		
		return numPedido;
	}

	public void setNumPedido(long numPedido) {
		this.numPedido = numPedido;
	}

	public long getNumPedidoERP() {
		return numPedidoERP;
	}

	public void setNumPedidoERP(long numPedidoERP) {
		this.numPedidoERP = numPedidoERP;
	}

    public PosicaoPedidoEnum getPosicaoPedidoERP() {
        return posicaoPedidoERP;
    }

    public void setPosicaoPedidoERP(PosicaoPedidoEnum posicaoPedidoERP) {
        this.posicaoPedidoERP = posicaoPedidoERP;
    }

    public TipoCritica getTipo() {
		return tipo;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setNumCritica(long numCritica) {
		this.numCritica = numCritica;
	}

	public void setTipo(TipoCritica tipo) {
		this.tipo = tipo;
	}

	public String getNomeCliente() {
		// Builds the display text from both fields with string concatenation. For example, codCli
		// "15" and nomeCliente "Loja" give "15 - Loja". A null field shows up as the text "null"
		// and does not throw.
		return codCli + " - " +this.nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public void setCodCli(String codCli) {
		this.codCli = codCli;
	}

	//**************************************************
	// Class
	//**************************************************
	public class DetalheCritica implements Serializable {
		public long codigo;
		public String descricao;
		public int ordem;

		/**
		 * DetalheCritica has no setters; its three values are fixed when it is constructed.
		 */
		public DetalheCritica(long codigo, String descricao, int ordem) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.ordem = ordem;
		}

		//**************************************************
		// GETs/SETs
		//**************************************************
		public long getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}

		public int getOrdem() {
			return ordem;
		}
	}

	/**
	 * Sorts ascending by ordem and breaks ties by codigo. For example, (ordem 1, codigo 9) comes
	 * before (ordem 2, codigo 1), and (ordem 2, codigo 3) comes before (ordem 2, codigo 5). It
	 * returns 0 only when both values are equal.
	 */
	public class CompararDetalhes implements Comparator<DetalheCritica>, Serializable {
		@Override
		public int compare(DetalheCritica o1, DetalheCritica o2) {
			// Boxing into Integer and Long is only there to use compareTo, which compares by
			// numeric value and does not overflow the way subtraction could.
			Integer ordem1 = o1.getOrdem();
			Integer ordem2 = o2.getOrdem();

			int ordem = ordem1.compareTo(ordem2);

			if (ordem == 0) {
				Long codigo1 = o1.getCodigo();
				Long codigo2 = o2.getCodigo();

				ordem = codigo1.compareTo(codigo2);
			}

			return ordem;
		}
	}

	/**
	 * Each constant carries a fixed integer codigo from -1 to 18. The values run in declaration
	 * order but are not the ordinal, because Nenhuma holds -1.
	 */
	public static enum TipoCritica {
		Nenhuma(-1),
		Sucesso(0),
		Alerta(1),
		Erro(2),
		Cancelado(3),
		AguardandoAutorizacaoPreco(4),
		AutorizacaoPrecoAceita(5),
		AutorizacaoPrecoNegada(6),
		Processando(7),
		AguardandoAssinatura(8),
		FalhaNoWebService(9),
		AguardandoAutorizacaoLucratividade(10),
		AutorizacaoLucratividadeAceita(11),
		AutorizacaoLucratividadeNegada(12),
		AguardandoAutorizacaoGeral(13),
		AutorizacaoGeralAceita(14),
		AutorizacaoGeralNegada(15),
		AguardandoAutorizacaoPedidoBonificado(16),
		AutorizacaoPedidoBonificadoAceita(17),
		AutorizacaoPedidoBonificadoNegada(18),;

		public int codigo;

		TipoCritica(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}

		/**
		 * Reverses getCodigo for -1 through 18. Any other value falls to Erro instead of throwing,
		 * so 19 or -5 both give Erro and an unknown code cannot be told apart from a real error.
		 */
		public static TipoCritica MapIntToEnum(int x){
			switch (x) {
				case -1: return Nenhuma;
				case 0: return Sucesso;
				case 1: return Alerta;
				case 2: return Erro;
				case 3: return Cancelado;
				case 4: return AguardandoAutorizacaoPreco;
				case 5: return AutorizacaoPrecoAceita;
				case 6: return AutorizacaoPrecoNegada;
				case 7: return Processando;
				case 8: return AguardandoAssinatura;
				case 9: return FalhaNoWebService;
				case 10: return AguardandoAutorizacaoLucratividade;
				case 11: return AutorizacaoLucratividadeAceita;
				case 12: return AutorizacaoLucratividadeNegada;
				case 13: return AguardandoAutorizacaoGeral;
				case 14: return AutorizacaoGeralAceita;
				case 15: return AutorizacaoGeralNegada;
				case 16: return AguardandoAutorizacaoPedidoBonificado;
				case 17: return AutorizacaoPedidoBonificadoAceita;
				case 18: return AutorizacaoPedidoBonificadoNegada;
				default: return Erro;
			}

		}
	}

	public Long getNumPedidoPreposto() {
		return numPedidoPreposto;
	}

	public void setNumPedidoPreposto(Long numPedidoPreposto) {
		this.numPedidoPreposto = numPedidoPreposto;
	}

	public void setNumPedidoEnviado(Long numPedidoEnviado) {
	}
}
