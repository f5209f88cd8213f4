/*
 * Reads every row of the evaluation-scale query, with its {PARAMS} placeholder left empty so that
 * no filter applies. Each row's green, yellow and red minimum and maximum values, plus the
 * indicator range, are mapped into an AvaliacaoEscala.
 */
package selratia.android.DAL

import java.util.ArrayList

import selratia.android.Entity.AvaliacaoEscala
import selratia.android.sql.SQLAvaliacaoEscala

class AvaliacaoEscalaDal : DataAccessLayerBase() {

    /**
     * Holds the object being filled in listar; afterwards it refers to the last row read. Reading
     * it before any row has been read throws.
     */
    lateinit var oAvaliacaoEscala: AvaliacaoEscala

    fun listar(): List<AvaliacaoEscala> {
        val cmd = DBManager().GetCommand()
        cmd.setCommandText(SQLAvaliacaoEscala.listar().replace("{PARAMS}", ""))
        val reader = DBManager().getDbReader(cmd)
        val listaAvaliacoes = ArrayList<AvaliacaoEscala>()
        while (reader.Read()) {
            // Creating a new instance per row keeps the list entries distinct despite the shared
            // field.
            oAvaliacaoEscala = AvaliacaoEscala()
            oAvaliacaoEscala.codAvaliacao = reader.getInt("codAvaliacao")
            oAvaliacaoEscala.minimoVerde = reader.getInt("minimoVerde")
            oAvaliacaoEscala.maximoVerde = reader.getInt("maximoVerde")
            oAvaliacaoEscala.minimoAmarelo = reader.getInt("minimoAmarelo")
            oAvaliacaoEscala.maximoAmarelo= reader.getInt("maximoAmarelo")
            oAvaliacaoEscala.minimoVermelho = reader.getInt("minimovermelho")
            oAvaliacaoEscala.maximoVermelho = reader.getInt("maximoVermelho")
            oAvaliacaoEscala.minFaixaIndicador = reader.getInt("minFaixaIndicador")
            oAvaliacaoEscala.maxFaixaIndicador = reader.getInt("maxFaixaIndicador")
            listaAvaliacoes.add(oAvaliacaoEscala)
        }

        return listaAvaliacoes
    }
}
