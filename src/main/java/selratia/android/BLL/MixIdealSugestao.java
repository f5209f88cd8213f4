/*
 * Looks up, inserts or deletes ideal-mix suggestions by client, product, region and branch through
 * its DAL object.
 */
package selratia.android.BLL;

import selratia.android.DAL.DataAccessLayerBase;
import selratia.android.DAL.MixIdealsugestao;

public class MixIdealSugestao
{
    public MixIdealsugestao oMixIdealI = new MixIdealsugestao();

    public selratia.android.Entity.MixIdealSugestao buscar(String codCliente, String codProduto, String numRegiao, String codFilial)
    {
        return oMixIdealI.buscar(codCliente, codProduto, numRegiao, codFilial);
    }

    public void inserir(selratia.android.Entity.MixIdealSugestao mixIdealSugestao)
    {
        oMixIdealI.inserir(mixIdealSugestao);
    }

    public void delete(selratia.android.Entity.MixIdealSugestao mixIdealSugestao)
    {
        oMixIdealI.delete(mixIdealSugestao);
    }

    public void Dispose()
    {
        // Skips disposal when the field was cleared.
        if (oMixIdealI != null)
        {
            oMixIdealI.Dispose();
        }
    }
}
