package selratia.android.Entity;

/**
 * A parameter of a report (reports 800): its name, the screen component that asks for it, the
 * caption, the default value, the list items or the lookup query, and whether it is required.
 */
public class RelatorioParam800 {

	public String nome;
	public String componente;
	public String legenda;
	public String valor;
	public String itens;
	public String consulta;
	public boolean obrigatorio;
	public int ordem;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getComponente() {
		return componente;
	}

	public void setComponente(String componente) {
		this.componente = componente;
	}

	public String getLegenda() {
		return legenda;
	}

	public void setLegenda(String legenda) {
		this.legenda = legenda;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getItens() {
		return itens;
	}

	public void setItens(String itens) {
		this.itens = itens;
	}

	public String getConsulta() {
		return consulta;
	}

	public void setConsulta(String consulta) {
		this.consulta = consulta;
	}

	public boolean isObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
}
