/*
 * Holds one Serializable row of sales figures identified by an int codigo and a nome. Actual
 * figures for value, mix, cliPos, quantity, weight and volume each sit beside a Prev counterpart.
 * Two working-day counts and an int tipo are stored alongside them. Three nested enums name
 * ordering choices, data groupings and numbered periods. Every field is public with a plain
 * accessor, and no method relates one value to another.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class ObjetivoVendaFDS implements Serializable {

	public int codigo;
	public String nome;
	public double vlVenda;
	public double mix;
	public double cliPos;
	public double qtVenda;
	public double qtPeso;

	/**
	 * Each Prev field pairs with the like-named actual above (vlVenda with vlVendaPrev, and so
	 * on); qtVolume and qtVolumePrev are declared together just below.
	 */
	public double vlVendaPrev;
	public double mixPrev;
	public double cliPosPrev;
	public double qtVendaPrev;
	public double qtPesoPrev;
	public double qtVolume;
	public double qtVolumePrev;
	/**
	 * Both day counts are plain ints that nothing here relates to each other or to the figures.
	 */
	public int qtdeDiasUteis;
	public int qtdeDiasUteisDecorridos;
	/**
	 * A bare int; no code in this class maps it to a TipoDados constant.
	 */
	public int tipo;

	public int getQtdeDiasUteis() {
		return qtdeDiasUteis;
	}

	public void setQtdeDiasUteis(int qtdeDiasUteis) {
		this.qtdeDiasUteis = qtdeDiasUteis;
	}

	public int getQtdeDiasUteisDecorridos() {
		return qtdeDiasUteisDecorridos;
	}

	public void setQtdeDiasUteisDecorridos(int qtdeDiasUteisDecorridos) {
		this.qtdeDiasUteisDecorridos = qtdeDiasUteisDecorridos;
	}

	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}

	public double getVlVenda() {
		return vlVenda;
	}
	public void setVlVenda(double vlVenda) {
		this.vlVenda = vlVenda;
	}
	public double getMix() {
		return mix;
	}
	public void setMix(double mix) {
		this.mix = mix;
	}
	public double getCliPos() {
		return cliPos;
	}
	public void setCliPos(double cliPos) {
		this.cliPos = cliPos;
	}
	public double getQtVenda() {
		return qtVenda;
	}
	public void setQtVenda(double qtVenda) {
		this.qtVenda = qtVenda;
	}
	public double getQtPeso() {
		return qtPeso;
	}
	public void setQtPeso(double qtPeso) {
		this.qtPeso = qtPeso;
	}

	public double getVlVendaPrev() {
		return vlVendaPrev;
	}
	public void setVlVendaPrev(double vlVendaPrev) {
		this.vlVendaPrev = vlVendaPrev;
	}
	public double getMixPrev() {
		return mixPrev;
	}
	public void setMixPrev(double mixPrev) {
		this.mixPrev = mixPrev;
	}
	public double getCliPosPrev() {
		return cliPosPrev;
	}
	public void setCliPosPrev(double cliPosPrev) {
		this.cliPosPrev = cliPosPrev;
	}
	public double getQtVendaPrev() {
		return qtVendaPrev;
	}
	public void setQtVendaPrev(double qtVendaPrev) {
		this.qtVendaPrev = qtVendaPrev;
	}
	public double getQtPesoPrev() {
		return qtPesoPrev;
	}
	public void setQtPesoPrev(double qtPesoPrev) {
		this.qtPesoPrev = qtPesoPrev;
	}

	public double getQtVolume() {
		return qtVolume;
	}

	public void setQtVolume(double qtVolume) {
		this.qtVolume = qtVolume;
	}

	public double getQtVolumePrev() {
		return qtVolumePrev;
	}

	public void setQtVolumePrev(double qtVolumePrev) {
		this.qtVolumePrev = qtVolumePrev;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	/**
	 * Two ordering choices, by name or by code.
	 */
	public static enum OrderBy {
		Nome, Codigo
	}

	public static enum TipoDados {
		Fornecedor, Departamento, Secao, FornecedorPrincipal, Categoria, Produto, Mensal
	}

	/**
	 * Each period carries an explicit code: MesAtual is 1, MesAnterior1 is 2, MesAnterior2 is 3
	 * and MesAnterior3 is 4. The codes equal ordinal()+1 but do not depend on declaration order.
	 */
	public static enum PeriodoDados {
		MesAtual(1),
		MesAnterior1(2),
		MesAnterior2(3),
		MesAnterior3(4);

		public int codigo;

		private PeriodoDados(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}
	}
}
