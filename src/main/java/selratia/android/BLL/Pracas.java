package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Praca;

/**
 * Business layer over a praça DAL this object owns.
 */
public class Pracas {
	
	public selratia.android.DAL.Pracas oPracaDAL;
	
	public Pracas(){
		this.oPracaDAL = new selratia.android.DAL.Pracas();
	}
	
	public void Dispose(){
		if (oPracaDAL != null)
			oPracaDAL.Dispose();
	}
	
	/**
	 * Retorna a lista de praças do usuário (Padrão sem regiao)
	 * @param incluirInativas Incluir inativas na lista
	 * @return Lista de praças
	 */
	public List<Praca> listarPracas(boolean incluirInativas, boolean codigoMobile){
		// Uses region 0, no search text and exibirTodasPracas false as the defaults.
		return this.listarPracas(incluirInativas, 0, null, codigoMobile, false);
	}
	
	/**
	 * Retorna a lista de praças do usuário, porém com a possibilidade de se definir a região ou descrição da praça
	 * @param incluirInativas Incluir inativas na lista
	 * @param codigoRegiao Código da região
	 * @param searchtext Descrição da praça
	 * @return Lista de praças
	 */
	public List<Praca> listarPracas(boolean incluirInativas, int codigoRegiao, String searchtext, boolean codigoMobile, boolean exibirTodasPracas){
		// All filtering is done by the DAL with these arguments.
		return this.oPracaDAL.listarPracas(incluirInativas, codigoRegiao, searchtext, codigoMobile, exibirTodasPracas);
	}
	
	 //region ListarPracasIBGE

	 /**
	  * Retorna a lista de praças do IBGE
	  * @param searchtext Texto de pesquisa
	  * @param codigoibge Código IBGE
	  * @param incluirInativas Incluir inativas na lista
	  * @return Lista de praças
	  */
	 public List<Praca> ListarPracasIBGE(String searchtext, Integer codigoibge, boolean incluirInativas)
	 {
		 return oPracaDAL.ListarPracasIBGE(searchtext, codigoibge, incluirInativas);
	 }
	 //endregion

	 //region CarregarPracaDefault

	 /**
	  * Carrega a praça padrão.
	  * @return objeto com a praça */
	 public Praca CarregarPracaDefault()
	 {
		 // Returns whatever the DAL loads as the default praça.
		 return oPracaDAL.CarregarPracaDefault();
	 }
	 //endregion
	 
}
