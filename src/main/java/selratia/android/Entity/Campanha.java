package selratia.android.Entity;

/**
 * A points campaign, offered by the campaign objectives filter.
 */
public class Campanha {

	public int codCampanha;
	public String nome;

	public int getCodCampanha() {
		return codCampanha;
	}

	public void setCodCampanha(int codCampanha) {
		this.codCampanha = codCampanha;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Label shown by the campaigns spinner.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
