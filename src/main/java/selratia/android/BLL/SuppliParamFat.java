/*
 * Forwards the client code unchanged to the data-layer query and returns its list of
 * SuppliParamFat entities as received.
 */
package selratia.android.BLL;

import java.util.List;

public class SuppliParamFat {
    selratia.android.DAL.SuppliParamFat oSuppliParamFatDAL = new selratia.android.DAL.SuppliParamFat();

    public List<selratia.android.Entity.SuppliParamFat> Carregar(String codCli) {
        return oSuppliParamFatDAL.Carregar(codCli);
    }
}
