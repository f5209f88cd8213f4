/*
 * Lists external access links for a context through a DAL object that Dispose releases.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.DAL.DataAccessLayerBase;
import selratia.android.Entity.LinkAcessoExterno;

public class LinksAcessosExternos
{
    public selratia.android.DAL.LinksAcessosExternos dal = new selratia.android.DAL.LinksAcessosExternos();

    public void Dispose()
    {
        // The null check allows Dispose on an instance whose field was cleared.
        if (dal != null)
        {
            dal.Dispose();
        }
    }

    public List<LinkAcessoExterno> listarLinks(LinkAcessoExterno.TipoContexto tipoContexto)
    {
        return dal.listarLinks(tipoContexto);
    }

}
