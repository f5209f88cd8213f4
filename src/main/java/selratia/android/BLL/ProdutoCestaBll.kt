/*
 * Forwards a client code to ProdutoCestaDal and returns its basket product list unchanged.
 */
package selratia.android.BLL

import selratia.android.DAL.ProdutoCestaDal
import selratia.android.Entity.ProdutoCesta

class ProdutoCestaBll {
    var mProdutoCestaDal: ProdutoCestaDal = ProdutoCestaDal()

    fun listarProdutos(codigoCliente: Int): List<ProdutoCesta> {
        return mProdutoCestaDal.listarProdutos(codigoCliente);
    }
}
