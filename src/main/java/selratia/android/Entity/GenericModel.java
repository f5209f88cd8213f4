package selratia.android.Entity;

/**
 * A code and a name, such as a sales professional of the order. Shown as "code - name".
 */
public class GenericModel {

	public int codigo;
	public String nome;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return codigo + " - " + nome;
	}
}
