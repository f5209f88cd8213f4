package selratia.android.Entity;

import java.io.Serializable;

/**
 * The value typed for one parameter of a report (reports 800), sent with the report request.
 */
public class RelatorioParamValor800 implements Serializable {

	public String nome;
	public String componente;
	public String valor;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setComponente(String componente) {
		this.componente = componente;
	}
}
