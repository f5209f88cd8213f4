package selratia.android.Entity;

/**
 * A parameter of the sales-force settings (MXSPARAMETRO and the per-RCA ones), shown by the
 * parameters screen: its name, title, value, description, data type and the table it comes from.
 */
public class ItemParametro {

	public String titulo;
	public String nome;
	public String valor;
	public String descricao;
	public int tipoDado;
	public String tipoParametro;
	public String tabela;
	public String codRca;

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setTipoDado(int tipoDado) {
		this.tipoDado = tipoDado;
	}

	public String getTipoParametro() {
		return tipoParametro;
	}

	public void setTipoParametro(String tipoParametro) {
		this.tipoParametro = tipoParametro;
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	public void setCodRca(String codRca) {
		this.codRca = codRca;
	}
}
