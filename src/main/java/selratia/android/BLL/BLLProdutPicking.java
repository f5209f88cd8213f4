/*
 * Returns the type string for a code from its DAL object; Dispose releases that object.
 */
package selratia.android.BLL;

import selratia.android.DAL.DALProdutPicking;

public class BLLProdutPicking {
    public DALProdutPicking dalProdutPicking;

    public BLLProdutPicking() {
        this.dalProdutPicking = new DALProdutPicking();
    }

    public String getTipo(int codigo) {
        return dalProdutPicking.getTipo(codigo);
    }

    public void Dispose() {
        dalProdutPicking.Dispose();
    }
}
