package selratia.android.Entity;

import java.util.Date;

/**
 * A sales period of the company calendar (MXSCALENDARIO): its name and dates.
 */
public class Calendario {

	public String descricao;
	public Date dtInicio;
	public Date dtFim;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDtInicio() {
		return dtInicio;
	}

	public void setDtInicio(Date dtInicio) {
		this.dtInicio = dtInicio;
	}

	public Date getDtFim() {
		return dtFim;
	}

	public void setDtFim(Date dtFim) {
		this.dtFim = dtFim;
	}
}
