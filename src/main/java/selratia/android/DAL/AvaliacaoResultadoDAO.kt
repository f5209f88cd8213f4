/*
 * Sums the weights of evaluation results with one query. Its {PARAMS} placeholder receives
 * optional filters for user, date range and yes-only answers.
 */
package selratia.android.DAL

import java.util.Date

import norvavan.android.Data.DataParameter

import selratia.android.sql.SQLAvaliacaoResultado
import selratia.android.utilities.DateUtils

class AvaliacaoResultadoDAO : DataAccessLayerBase() {

    fun getSumPesos(codUsuario:Int?, dataInicial:Date?, dataFinal:Date?, apenasSim:Boolean):Int? {
        val cmd  = DBManager().GetCommand()
        val sbFiltro = StringBuilder()

        // Each filter fragment and its bound parameter are added under the same condition, so
        // every placeholder in the text gets a value. A null or non-positive user drops the user
        // filter.
        if(codUsuario != null && codUsuario > 0) sbFiltro.append(" AND ar.codusuario = :codusuario ")

        // Both dates are required, and if either is null no date filter applies. They are bound as
        // yyyy-MM-dd text and compared with date(), so both end days count.
        if (dataInicial != null && dataFinal != null) {
            sbFiltro.append(" AND (date(ar.dataavaliacao) >= date(:datainicial)  AND date(ar.dataavaliacao) <= date(:datafinal) ) ")
        }

        if (apenasSim) {
            sbFiltro.append(" AND UPPER(ar.resposta) = 'SIM' ")
        }

        cmd.setCommandText(SQLAvaliacaoResultado.getSumPeso().replace("{PARAMS}", sbFiltro.toString()))

        if(codUsuario != null && codUsuario > 0) cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codUsuario)

        if (dataInicial != null && dataFinal != null) {
            cmd.Parameters.add(":datainicial", DataParameter.DataType.STRING, DateUtils.formataDataToString(dataInicial,"yyyy-MM-dd"))
            cmd.Parameters.add(":datafinal", DataParameter.DataType.STRING, DateUtils.formataDataToString(dataFinal,"yyyy-MM-dd"))
        }

        val reader = DBManager().getDbReader(cmd)
        var sum:Int? = null
        // Returns null when there is no row or when getIntOrNull yields null for somapeso.
        if(reader.Read()) {
            sum = reader.getIntOrNull("somapeso")
        }
        reader.close()
        return sum
    }
}
