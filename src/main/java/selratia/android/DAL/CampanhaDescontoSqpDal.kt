/*
 * Loads the rule tiers of a discount campaign. CarregarRegras binds the campaign code to the query
 * from CampanhaDescontoSqpSql and maps each returned row into a TipoRegra with its sequence, type,
 * interval bounds, discount and packaging fields. It closes the reader before returning the list.
 */
package selratia.android.DAL

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter

import selratia.android.Entity.produto.politicascomerciais.TipoRegra
import selratia.android.sql.CampanhaDescontoSqpSql

class CampanhaDescontoSqpDal() {

    /**
     * Rules are returned in query order, and the list is empty when the campaign has no rows.
     */
    fun CarregarRegras(codigocampanha: Int): List<TipoRegra> {
        var retorno = ArrayList<TipoRegra>()
        val query = CampanhaDescontoSqpSql.CarregarRegras()
        var command = DataManager().GetCommand()
        command.commandText = query
        command.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, codigocampanha)
        var reader = DataManager().getDbReader(command)
        while (reader.Read()) {
            var regra = TipoRegra()
            regra.codigoCampanha = reader.getInt("codigocampanha")
            regra.sequencia = reader.getInt("sequencia")
            regra.tipo = reader.getString("tipo")
            regra.tipoValor = reader.getDouble("tipovalor")
            regra.faixaInicio = reader.getDouble("iniciointervalo")
            regra.faixaFim = reader.getDouble("fimintervalo")
            regra.desconto = reader.getDouble("desconto")
            regra.embalagem_unica = reader.getString("embalagem_unica")
            regra.unidade_embalagem = reader.getString("unidade_embalagem")


            retorno.add(regra)
        }
        // The reader is closed only after the loop has read every row.
        reader.close()

        return retorno
    }
}
