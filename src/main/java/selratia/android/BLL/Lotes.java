/*
 * Thin pass-through to the lot DAL: all lots of a product in a branch, or one lot by branch and
 * code.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Lote;

public class Lotes
{
    public selratia.android.DAL.Lotes oLotesDAL = new selratia.android.DAL.Lotes();

    public List<Lote> carregarLotes(int codProduto,int codFilial)
    {
        return oLotesDAL.carregarLotes(codProduto, codFilial);
    }

    public Lote carregarLote(int codFilial, int codLote)
    {
        return oLotesDAL.carregarLote(codFilial, codLote);
    }

}
