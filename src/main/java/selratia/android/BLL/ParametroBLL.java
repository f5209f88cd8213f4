/*
 * Looks up parameter items by descriptor and a letter-matching option, delegating to a DAO.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.DAL.ParametroDAO;
import selratia.android.Entity.ItemParametro;

public class ParametroBLL {

    public ParametroDAO parametroDAO;

    //#region | [Construtor] |
    public ParametroBLL(){
        // At construction time the field has no value yet, so a new DAO is created here.
        if(parametroDAO == null){
            parametroDAO = new ParametroDAO();
        }
    }
    //#endregion

    //#region | [Methods] |
    public List<ItemParametro> localizar(String desriptor, int usarUmaOuMaisLetras){
        return this.parametroDAO.localizar(desriptor, usarUmaOuMaisLetras);
    }
    //#endregion
}
