/*
 * Passes company name and client code lookups through to its DAL object, which Dispose releases.
 */
package selratia.android.BLL;

import selratia.android.DAL.DALEmpresa;

public class BLLEmpresa {
    public DALEmpresa dal;

    public BLLEmpresa(){
        dal = new DALEmpresa();
    }

    public String getNomeDaEmpresa() {
        return dal.getNomeDaEmpresa();
    }

    public void Dispose() {
        dal.Dispose();
    }

    public long getCodigoCliente(){
        return dal.getCodigoCliente();
    }

}
