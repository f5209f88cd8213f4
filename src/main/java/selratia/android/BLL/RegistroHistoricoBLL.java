/*
 * Business-layer access to history records; it creates its DAL on construction and returns its
 * list unchanged.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.DAL.RegistroHistoricoDAL;
import selratia.android.model.RegistroHistorico;

public class RegistroHistoricoBLL {

    public RegistroHistoricoDAL dal;

    public RegistroHistoricoBLL() {
        dal = new RegistroHistoricoDAL();
    }

    public List<RegistroHistorico> obterRegistrosDoHistorico() {
        return dal.obterRegistrosDoHistorico();
    }
}
