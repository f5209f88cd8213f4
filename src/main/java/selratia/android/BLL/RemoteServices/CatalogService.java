/*
 * Business-layer wrapper that forwards catalog queries to a DAL CatalogService created in the
 * constructor and held until Dispose releases it.
 */
package selratia.android.BLL.RemoteServices;

import java.util.ArrayList;
import java.util.List;

import selratia.android.DAL.DataAccessLayerBase;
import selratia.remoteservices.Entity.Produto;

public class CatalogService
{
    public selratia.android.DAL.RemoteServices.CatalogService oCatalogServiceDAL;

    public CatalogService()
    {
        this.oCatalogServiceDAL = new selratia.android.DAL.RemoteServices.CatalogService();
    }

    public void Dispose()
    {
        DataAccessLayerBase catalogServiceDAL = this.oCatalogServiceDAL;
        // The field is public and can be cleared from outside, so the null check keeps Dispose
        // from throwing in that case.
        if (catalogServiceDAL != null) catalogServiceDAL.Dispose();
    }

    public int[] listarCatalogosExcluidos()
    {

        return this.oCatalogServiceDAL.listarCatalogosExcluidos();
    }

    /**
     * Looks up each code one at a time and keeps only non-null results, so unknown products are
     * dropped and the list follows input order; an empty array gives an empty list.
     */
    public List<Produto> obterDadosMarcacoesProdutos(long[] codigos)
    {
    	List<Produto> produtosDadosMarcacoes = new ArrayList<Produto>();
    	for(long codigo : codigos){
    		Produto p = this.oCatalogServiceDAL.obterDadoMarcacaoProduto(codigo);
    		if(p != null){
    			produtosDadosMarcacoes.add(p);
    		}
    	}
        return produtosDadosMarcacoes;
    }
    
    public List<Long> pesquisarProdutosCod(String textoPesquisa){
    	return this.oCatalogServiceDAL.pesquisarProdutosCod(textoPesquisa); 
    }

}
