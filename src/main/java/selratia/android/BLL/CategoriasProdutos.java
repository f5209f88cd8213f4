/*
 * Lists product categories through the data-access object and prepares them for selection lists,
 * optionally prefixing an "all" entry with code 0. The filtered listing, given an empty result,
 * adds a "none" entry with code -1.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.DAL.CategoriasProduto;
import selratia.android.Entity.CategoriaProduto;

public class CategoriasProdutos {

	public CategoriasProduto oCategoriasProdutoDAL = new CategoriasProduto();
	
	public CategoriasProdutos(){
		
	}

	/**
	 * Results: with categories and the flag, [Todas] (0) plus the categories. With categories and
	 * no flag, only the categories. With no categories, [Nenhuma] (-1) regardless of the flag.
	 */
	public List<CategoriaProduto> Listar(List<Integer> listaCategoria, boolean adicionarUmaOpcaoDeTodas)
	{
		List<CategoriaProduto> listaRetorno = oCategoriasProdutoDAL.Listar(listaCategoria);
		
		if(adicionarUmaOpcaoDeTodas && listaRetorno.size() > 0)
		{
			CategoriaProduto oCategoriaProduto = new CategoriaProduto();
			oCategoriaProduto.setCodigo(0);
			oCategoriaProduto.setNome("[Todas as Categorias]");
			listaRetorno.add(0, oCategoriaProduto);
		}else if(listaRetorno.isEmpty()){
			CategoriaProduto oCategoriaProduto = new CategoriaProduto();
			oCategoriaProduto.setCodigo(-1);
			oCategoriaProduto.setNome("[Nenhuma Categoria]");
			listaRetorno.add(0, oCategoriaProduto);
		}
		
		return listaRetorno;
	}
	
	public List<CategoriaProduto> ListarPorDepartamento(String codDepartamento, String codSecao, String codGrupo, boolean incluirTodas){
		List<CategoriaProduto> listaRetorno = oCategoriasProdutoDAL.ListarPorDepartamento(codDepartamento, codSecao, codGrupo);
		// Unlike Listar, an empty result is returned empty, without a placeholder entry.
		if(incluirTodas && listaRetorno.size() > 0){
			 CategoriaProduto categoriaTodas = new CategoriaProduto();
			 categoriaTodas.setCodigo(0);
			 categoriaTodas.setNome("[Todas as Categorias]");
			 listaRetorno.add(0, categoriaTodas);
		}
		return listaRetorno;
	}

	/**
	 * Null check guards the DAL, since the field is public and may have been cleared.
	 */
	public void Dispose() {
		if(oCategoriasProdutoDAL != null)
			oCategoriasProdutoDAL.Dispose();
	}
}
