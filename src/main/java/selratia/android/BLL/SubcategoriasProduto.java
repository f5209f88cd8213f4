/*
 * Lists product subcategories for chosen section or category codes through the data layer. When
 * asked, it puts an "all subcategories" entry with code 0 at the top of a non-empty list. Dispose
 * releases the data layer.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.SubcategoriaProduto;

public class SubcategoriasProduto {

	public selratia.android.DAL.SubcategoriasProduto oSubcategoriasProdutoDAL;

	public SubcategoriasProduto() {
		oSubcategoriasProdutoDAL = new selratia.android.DAL.SubcategoriasProduto();
	}

	public List<SubcategoriaProduto> ListarSubcategoriaParaSecoes(List<Integer> codigosSecoes, boolean mostrarSelecioneTodas) {

		List<SubcategoriaProduto> subcategorias = this.oSubcategoriasProdutoDAL.ListarSubcategoriaParaSecoes(codigosSecoes);

		// The "all" entry is added only when at least one subcategory exists, so an empty result
		// stays empty.
		if (mostrarSelecioneTodas && subcategorias.size() > 0) {
			SubcategoriaProduto item = new SubcategoriaProduto();
			item.setCodigo(0);
			// The entry has code 0 and section code 0, and the list from the data layer must allow
			// insertion.
			item.setCodSecao(0);
			item.setCodSecao(0);
			item.setNome("[Todas as Subcategorias]");
			subcategorias.add(0, item);
		}

		return subcategorias;
	}

	public List<SubcategoriaProduto> ListarSubcategoriaParaCategorias(List<Integer> codigosCategorias, boolean mostrarSelecioneTodas) {

		List<SubcategoriaProduto> subcategorias = this.oSubcategoriasProdutoDAL.ListarSubcategoriaParaCategorias(codigosCategorias);

		if (mostrarSelecioneTodas && subcategorias.size() > 0) {
			SubcategoriaProduto item = new SubcategoriaProduto();
			item.setCodigo(0);
			item.setCodSecao(0);
			item.setCodSecao(0);
			item.setNome("[Todas as Subcategorias]");
			subcategorias.add(0, item);
		}

		return subcategorias;
	}

	public void Dispose() {
		if (this.oSubcategoriasProdutoDAL != null) {
			this.oSubcategoriasProdutoDAL.Dispose();
		}
	}

}
