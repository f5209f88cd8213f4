/*
 * Wraps one LinhaProdutoDao created with the object: listar returns its Listar result and dispose
 * calls its Dispose.
 */
package selratia.android.BLL

import selratia.android.DAL.LinhaProdutoDao
import selratia.android.Entity.LinhaProdutoEntity

class LinhaProduto {
    private var dao: LinhaProdutoDao? = LinhaProdutoDao()

    fun listar(): List<LinhaProdutoEntity>{
        return dao!!.Listar()
    }

    fun dispose() {
        if (dao != null) {
            dao!!.Dispose()
        }
    }
}
