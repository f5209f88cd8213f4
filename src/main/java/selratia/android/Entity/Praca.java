package selratia.android.Entity;

import java.io.Serializable;

/**
 * Service area (praça, MXSPRACA) of a client, with its region. The IBGE city lists reuse it:
 * codigo is then the city code and codigoCidade the IBGE code, which stays null when unknown.
 */
public class Praca implements Serializable, Cloneable {

	public int codigo;
	public String descricao;
	public Integer codigoCidade;
	public Regiao regiao = new Regiao();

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

	public Integer getCodigoCidade() {
		return codigoCidade;
	}

	public void setCodigoCidade(Integer codigoCidade) {
		this.codigoCidade = codigoCidade;
	}

	public Regiao getRegiao() {
		return regiao;
	}

	@Override
	public String toString() {
		return descricao;
	}

	@Override
	public Praca clone() {
		// Shallow copy: the clone shares the Regiao instance.
		try {
			return (Praca) super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
}
