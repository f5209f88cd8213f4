/*
 * Loads product lines from mxslinhaprod sorted by descricao and inserts a code-0 entry at the
 * front, so callers always receive at least one item.
 */
package selratia.android.DAL

import java.util.ArrayList

import selratia.android.Entity.LinhaProdutoEntity

class LinhaProdutoDao: DataAccessLayerBase(){
    fun Listar(): MutableList<LinhaProdutoEntity> {
        val linhaProdutoList = ArrayList<LinhaProdutoEntity>();
        val dr = DBManager().getDbReader("select codlinha, descricao from mxslinhaprod order by descricao ASC");

        while (dr.Read()) {
            // Rows whose descricao is empty are left out of the list.
            if(dr.getString("descricao") != "" && dr.getInt("codlinha").toString() != "")
                linhaProdutoList.add(
                        LinhaProdutoEntity(
                            codigoLinhaProduto = dr.getInt("codlinha"),
                            descricaoProdutoLinha  = dr.getString("descricao")
                        )
                )
        }
        dr.close()

        // Index 0 holds a code-0 entry whose text depends on whether any line was read. For
        // example, three rows read give a list of four, with the "Todas" entry first, while no
        // rows give a single "Nenhum registro" entry.
        if (linhaProdutoList.size > 0)
            linhaProdutoList.add(0, LinhaProdutoEntity(0, "Todas Linha de Produto"))
        else
            linhaProdutoList.add(0, LinhaProdutoEntity(0, "Nenhum registro encontrado"))

        return linhaProdutoList
    }
}
