/*
 * Business-layer wrapper over the professionals DAL: lists entries by sector type and filter, and
 * loads one by id, passing each call straight through.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.GenericModel;

public class Profissionais
{
	/**
	 * Created with the instance, so Dispose calls it without a null check.
	 */
	public selratia.android.DAL.Profissionais oProfissionais = new selratia.android.DAL.Profissionais();
	
	
	public List<GenericModel> listarProfissionais(int tiposetor, String filtro){
		return oProfissionais.listarProfissionais(tiposetor, filtro);
	}
	
	public GenericModel getProfissional(Integer idprofissional){
		return oProfissionais.carregarProfissional(idprofissional);
	}

	public void Dispose()
	{
		oProfissionais.Dispose();
	}
}
