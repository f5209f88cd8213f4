/*
 * Thin business layer over the campaign data-access object: it forwards goal calculation for a
 * representative or supervisor over a date range, and lists campaigns. Listing can prepend a
 * synthetic "all campaigns" entry for selection lists.
 */
package selratia.android.BLL;

import java.util.Date;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Campanha;
import selratia.android.Entity.ObjetivoVendaCampanha;
import selratia.android.R;

public class Campanhas {

	public Campanhas() {

	}

	public selratia.android.DAL.Campanhas oCampanhasDAL = new selratia.android.DAL.Campanhas();
	
	public void Dispose() {
		oCampanhasDAL.Dispose();
	}
	
	
	public List<ObjetivoVendaCampanha> ApurarCampanhas(int codigoRepresentante, int codigoSupervisor, Date dataAtual, Date dataFinal){
		return oCampanhasDAL.ApurarCampanhas(codigoRepresentante, codigoSupervisor, dataAtual, dataFinal);
	}

	/**
	 * The synthetic entry has code 0 and a localized name, and it goes at index 0. The list
	 * returned by the DAL must therefore be mutable.
	 */
	public List<Campanha> Listar(Boolean incluirTodas) {
		List<Campanha> listaCampanha = oCampanhasDAL.Listar();
		if (incluirTodas) {
			Campanha oCampanha = new Campanha();
			oCampanha.setCodCampanha(0);
			oCampanha.setNome(App.getAppContext().getString(
					R.string.BLL_TODAS_CAMPANHAS));
			listaCampanha.add(0, oCampanha);
		}

		return listaCampanha;
	}

}
