/*
 * Loads the rows linked to one codprodacab code: the query text comes from ProdutoCestaSql, its
 * :codprodacab placeholder is bound to the given number, and each reader row is mapped into a
 * ProdutoCesta, in reader order, until Read returns false.
 */
package selratia.android.DAL

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter.DataType

import selratia.android.Entity.ProdutoCesta
import selratia.android.sql.ProdutoCestaSql

class ProdutoCestaDal : DataAccessLayerBase() {


    fun listarProdutos(codigoProdAcab: Int): List<ProdutoCesta> {

        val sql = ProdutoCestaSql.produtosDaCesta()

        val command = DataManager().GetCommand()
        command.setCommandText(sql)
        command.Parameters.add(":codprodacab", DataType.NUMBER, codigoProdAcab)

        val dataReader = DBManager().getDbReader(command)

        val produtos = mutableListOf<ProdutoCesta>()

        while (dataReader.Read()) {
            val produtoCesta = ProdutoCesta()
            produtoCesta.setCodigoCesta(dataReader.getInt("codprodacab"))
            produtoCesta.setCodigoProduto(dataReader.getInt("codprodmp"))
            produtoCesta.setQtProdAcab(dataReader.getDouble("qtprodacab"))
            produtoCesta.setQuantidadeProduto(dataReader.getDouble("qtprodmp"))
            // If getString yields null for descricao, the !! throws a NullPointerException out of
            // this method instead of adding the row.
            produtoCesta.setDescricao(dataReader.getString("descricao")!!)
            produtos.add(produtoCesta)
        }
        // Closed only after the loop has read every row.
        dataReader.close()

        return produtos

    }
}
