/*
 * Passes region queries through to the region DAL: search by text, load by code, resolve the
 * region for a praça and branch, and check whether a price table is valid for a region.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Regiao;

public class Regioes {

	public selratia.android.DAL.Regioes oRegioesDAL;

	public Regioes()
	{
		this.oRegioesDAL = new selratia.android.DAL.Regioes();
	}

	public void Dispose()
	{
		if (oRegioesDAL != null)
			oRegioesDAL.Dispose();

	}

	/**
	 * Calls the DAL's ListarRegioes; the lower-case listarRegioes below calls a different DAL
	 * method with the same argument.
	 */
	public List<Regiao> ListarRegioes(String searchtext)
	{
		return this.oRegioesDAL.ListarRegioes(searchtext);
	}
	
	public Regiao CarregarRegiao(int codRegiao)
	{
		return this.oRegioesDAL.CarregarRegiao(codRegiao);
	}
	
	public Regiao CarregarRegiaoFilialNF(int idPraca, String codFilial)
	{
		return this.oRegioesDAL.CarregarRegiaoFilialNF(idPraca, codFilial);
	}
	
	public List<Regiao> listarRegioes(String searchtext)
	{
		return this.oRegioesDAL.listarRegioes(searchtext);
	}
	/**
	 * Returns the DAL's answer unchanged.
	 */
	public boolean isTabelaPrecoValida(int codTabelaPreco, int regiaoId){
		return this.oRegioesDAL.isTabelaPrecoValida(codTabelaPreco, regiaoId);
	}

	
}
