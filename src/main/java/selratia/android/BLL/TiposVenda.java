/*
 * Loads sale types from the DAL and replaces each description with a localized string resource
 * found by the type code; Dispose releases the DAL object.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.TipoVenda;

public class TiposVenda
{
    public selratia.android.DAL.TiposVenda oTiposVendaDAL;

    public TiposVenda() {
        oTiposVendaDAL = new selratia.android.DAL.TiposVenda();
    }

    public void Dispose() {
        if (oTiposVendaDAL != null) {
            oTiposVendaDAL.Dispose();
        }
    }

    /***
     * Retorna a lista de tipos de venda disponíveis para este usuário
     */
    public List<TipoVenda> obterTiposDeVendaDisponiveisParaEsteUsuario(Cliente pCliente, boolean isVerificarRestricaoCliente, String prmTipoVendaVarejo)
    {
        List<TipoVenda> listaTmp = oTiposVendaDAL.obterTiposVenda(pCliente,isVerificarRestricaoCliente,prmTipoVendaVarejo);

        for (TipoVenda tipoVenda : listaTmp){
            // The resource name is built from the code, so code 3 gives "BLL_TV3"; getIdentifier
            // returns 0 when no such string exists, and getString then throws
            // Resources.NotFoundException.
            int id = App.getAppContext().getResources().getIdentifier("BLL_TV" + tipoVenda.getCodigo(), "string", "selratia.android");
            tipoVenda.setDescricao(App.getAppContext().getString(id));
        }

        return listaTmp;
    }
}
