/*
 * Reads all rows of the FaixaSortimentoSql query and builds one FaixaSortimento per row from
 * codfaixa and cor, in the order the query returns them. No parameters are bound, and an empty
 * result yields an empty list.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager

import selratia.android.Entity.FaixaSortimento
import selratia.android.sql.FaixaSortimentoSql

class FaixaSortimentoDAL: DataAccessLayerBase(){

    fun getFaixasSortimento(): ArrayList<FaixaSortimento>{
        val sql = FaixaSortimentoSql.queryObterFaixasSortimento()

        val command = DataManager().GetCommand()
        command.commandText = sql

        val dr = DataManager().getDbReader(command)
        var faixasSortimento: ArrayList<FaixaSortimento> = ArrayList()

        while(dr.Read()){
            val faixaSortimento = FaixaSortimento(dr.getInt("codfaixa"),dr.getString("cor"))
            faixasSortimento.add(faixaSortimento)
        }
        dr.close()

        return faixasSortimento
    }

}
