/*
 * Product-section facade over a data-layer SecoesProduto. The list methods can put an "all
 * sections" entry with code 0 at the top, and the flag methods update or clear the filter markers
 * stored by the data layer.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.SecaoProduto;
import selratia.android.R;

public class SecoesProduto {

	public selratia.android.DAL.SecoesProduto oSecoesProdutosDAL;

	public SecoesProduto() {
		oSecoesProdutosDAL = new selratia.android.DAL.SecoesProduto();
	}
	
	public void AtualizarFlagFiltro(int codigoSecao, Boolean utilizado) {
		oSecoesProdutosDAL.AtualizarFlagFiltro(codigoSecao, utilizado);
	}
	
	public void LimpaFlagFiltro() {
		oSecoesProdutosDAL.LimpaFlagFiltro();
	}

	public void Dispose() {
		// Only clears the reference and does not dispose the data layer. Any later call on this
		// instance throws a NullPointerException.
		if (oSecoesProdutosDAL != null)
			oSecoesProdutosDAL = null;
	}

	public List<SecaoProduto> ListarSecoes(Boolean adTodas) {

		List<SecaoProduto> secoes = oSecoesProdutosDAL.ListarSecoes();

		// The Boolean is unboxed, so a null argument throws a NullPointerException.
		if (adTodas == true) {
			SecaoProduto item = new SecaoProduto();
			// The entry uses code 0 and a localized name, and it is added even when the list is
			// empty.
			item.setCodigo(0);
			item.setNome(App.getAppContext().getString(R.string.BLL_TODAS_SECOES));
			secoes.add(0, item);
		}

		return secoes;
	}

	public List<SecaoProduto> ListarSecoesDeptos(Boolean adTodas, List<Integer> deptos) {

		List<SecaoProduto> secoes = oSecoesProdutosDAL.ListarSecoesDeptos(deptos);

		// Unlike the other two list methods, this one adds the "all" entry only when at least one
		// section was found.
		if (adTodas == true && secoes.size() > 0) {
			SecaoProduto item = new SecaoProduto();
			item.setCodigo(0);
			item.setNome(App.getAppContext().getString(R.string.BLL_TODAS_SECOES));
			secoes.add(0, item);
		}

		return secoes;
	}

	public List<SecaoProduto> ListarSecoesDeptosFiltros(Boolean adTodas) {

		List<SecaoProduto> secoes = oSecoesProdutosDAL.ListarSecoesDeptosFiltros();

		if (adTodas) {
			SecaoProduto item = new SecaoProduto();
			item.setCodigo(0);
			item.setNome(App.getAppContext().getString(R.string.BLL_TODAS_SECOES));
			secoes.add(0, item);
		}

		return secoes;
	}

}
