package selratia.android.Entity;

import java.io.Serializable;

/**
 * The supervisor of a sales representative (RCA).
 */
public class Supervisor implements Serializable {

	public int codigo;
	public String nome;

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
}
