package selratia.android.Entity;

import java.io.Serializable;

/**
 * A competitor whose prices are noted in a price survey (cotação).
 */
public class Concorrente implements Serializable {

	public String nome;
	public String codigo;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
