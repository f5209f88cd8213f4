/*
 * Turns every row of the ComissaoDiferenciadaSql.listar query into a ComissaoDiferenciada, pairing
 * operador with its comissao value, using a DBManager command and reader. The reader is closed
 * after the loop, and an empty result gives an empty list.
 */
package selratia.android.DAL

import java.util.ArrayList

import selratia.android.Entity.ComissaoDiferenciada
import selratia.android.sql.ComissaoDiferenciadaSql

class ComissaoDiferenciadaDal : DataAccessLayerBase() {

    fun listar(): List<ComissaoDiferenciada> {
        val itens = ArrayList<ComissaoDiferenciada>()

        val command = DBManager().GetCommand()
        command.commandText = ComissaoDiferenciadaSql.listar()
        val dr = DBManager().getDbReader(command)
        while (dr.Read()) {
            val comissao = ComissaoDiferenciada(
                    operador = dr.getString("operador"),
                    comissao = dr.getDouble("comissao")
            )

            itens.add(comissao)
        }
        dr.close()

        return itens
    }
}
