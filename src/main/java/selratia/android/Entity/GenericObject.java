package selratia.android.Entity;

/**
 * A name with a value, such as a discount campaign with the total sold under it.
 */
public class GenericObject {

	public String nome;
	public Double valor;

	public GenericObject(String nome, Double valor) {
		this.nome = nome;
		this.valor = valor;
	}

	public String getNome() {
		return nome;
	}

	public Double getValor() {
		return valor;
	}
}
