/*
 * Forwards branch queries for a sales rep and region to the branch data object without changes.
 * These cover branch lists, permitted branch codes and pickup branches for an order. The Holder
 * arguments are handed to the data layer as they are.
 */
package selratia.android.BLL;

import java.util.List;

import norvavan.android.Data.Utilities.Holder;

import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;

public class Filiais {
    public selratia.android.DAL.Filiais oFiliaisDAL = new selratia.android.DAL.Filiais();

    /**
     * Null-checked because the public field can be reassigned after construction.
     */
    public void Dispose() {
        if (this.oFiliaisDAL != null)
            this.oFiliaisDAL.Dispose();
    }

    public List<Filial> ObterFiliais(int codRca, Integer nrRegiao, Holder<Boolean> usarParametro, Boolean incluirTodos, String filiaisNegadas) {
        return this.oFiliaisDAL.ObterFiliais(codRca, nrRegiao, usarParametro, incluirTodos, filiaisNegadas);
    }

    /**
     * Unlike ObterFiliais, takes no "all" flag and no list of denied branches.
     */
    public List<Filial> ObterFiliaisNovo(int codRca, Integer nrRegiao, Holder<Boolean> usarParametro) {
        return this.oFiliaisDAL.ObterFiliaisNovo(codRca, nrRegiao, usarParametro);
    }

    /**
     * Returns branch codes as strings, not Filial objects.
     */
    public List<String> obterCodigoFiliaisPermitidasRca(int nrRca){
        return oFiliaisDAL.obterCodigoFiliaisPermitidasRca(nrRca);
    }

    public List<Filial> ObterFiliaisNF(int codRca, Integer nrRegiao, Holder<Boolean> usarParametro) {
        return this.oFiliaisDAL.ObterFiliaisNF(codRca, nrRegiao, usarParametro);
    }

    public List<FilialRetira> obterFiliaisRetiraPedido(int numPedido, String codFilial) {
        return this.oFiliaisDAL.obterFiliaisRetiraPedido(numPedido, codFilial);
    }
}
