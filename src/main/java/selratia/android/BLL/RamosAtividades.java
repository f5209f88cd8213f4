/*
 * Business-layer wrapper that passes activity-branch queries (parent id, branch id, search text)
 * straight to the DAL.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.RamoAtividade;

public class RamosAtividades {
	public selratia.android.DAL.RamosAtividades oRamosDAL;
	
	public RamosAtividades(){
		this.oRamosDAL = new selratia.android.DAL.RamosAtividades();
	}

	public List<RamoAtividade> listarRamoAtividades(int idparent, int ramoId, String searchText){
		return this.oRamosDAL.listarRamoAtividades(idparent, ramoId, searchText);
	}

	/**
	 * The body is empty, so calling it releases nothing.
	 */
	public void Dispose(){
	}
}
