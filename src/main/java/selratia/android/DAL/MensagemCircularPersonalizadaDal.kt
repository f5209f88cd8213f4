/*
 * Builds circular messages together with their attached media.
 * carregaMensagensCircularesPersonalizadas reads the media rows, with their id, ordem, nome,
 * descricao, link and extensao. carregarMensagensAnexo calls it first, then reads the message rows
 * and gives each message the media whose id equals the message id. When no message rows come back
 * but media exist, it instead returns one message built from the MSGCIRCULAR setting that carries
 * every media item.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager

import selratia.android.Entity.MensagemCircular
import selratia.android.Entity.MensagemCircularPersonalizada
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.sql.MensagemCircularPersonalizadaSql

class MensagemCircularPersonalizadaDal : DataAccessLayerBase() {

    fun carregaMensagensCircularesPersonalizadas(): List<MensagemCircularPersonalizada> {
        val dados = ArrayList<MensagemCircularPersonalizada>()
        val queryMensagem =  MensagemCircularPersonalizadaSql.listarMidiaMensagemCircular()

        val command = DataManager().GetCommand()
        command.commandText = queryMensagem
        val dr = DataManager().getDbReader(command)
        try {
            while (dr.Read()) {
                val item = MensagemCircularPersonalizada()
                item.id = dr.getInt("id")
                item.ordem = dr.getInt("ordem")
                item.nome = dr.getString("nome")
                item.descricao = dr.getString("descricao")
                item.link = dr.getString("link")
                item.extensao = dr.getString("extensao")
                dados.add(item)
            }
        } catch (ex: Exception) {
            // em caso de erro retorna os itens lidos até o momento
        } finally {
            // The finally block closes the reader on both the normal path and the exception path.
            dr.close()
        }
        return dados
    }

    fun carregarMensagensAnexo(): List<MensagemCircular> {
        // The media are loaded once, before the message query runs, and then shared across all the
        // messages.
        val mensagemCircularPersonalizadaList = carregaMensagensCircularesPersonalizadas()
        val mensagens = ArrayList<MensagemCircular>()

        val queryMensagemAnexo =  MensagemCircularPersonalizadaSql.listagemMensagemPorAnexo()
        val command = DBManager().GetCommand()
        command.commandText = queryMensagemAnexo
        val dr = DBManager().getDbReader(command)

        try {
            while (dr.Read()) {
                val id :Int? = dr.getIntOrNull(dr.getColumnIndex("id"))
                val midiasAnexo = ArrayList<MensagemCircularPersonalizada>()
                // Scans the whole media list for every message, so m messages and n media cost m ×
                // n comparisons. Example: media with ids 1, 1 and 2 and a message with id 1 give
                // that message two media.
                for(mensagemAnexo in mensagemCircularPersonalizadaList){
                    if (id != null && mensagemAnexo.id == id){
                        midiasAnexo.add(mensagemAnexo)
                    }
                }
                val item = MensagemCircular(
                        id = id!!,
                        mensagem = dr.getString(dr.getColumnIndex("mensagem")),
                        midiaMensagem = midiasAnexo
                )
                mensagens.add(item)
            }
        } catch (ex: Exception) {
            // An exception stops the reading, but the messages built before it are kept and still
            // returned.
            ex.printStackTrace();
        } finally {
            dr.close()
        }

        // usada apenas quando nao existem mensagens por anexo
        if (mensagens.size == 0 && mensagemCircularPersonalizadaList.isNotEmpty() ){
            // The fallback message uses the fixed id 2 and the MSGCIRCULAR text, which defaults to
            // empty. It receives the whole media list regardless of each item's id.
            val msgCircular = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MSGCIRCULAR", "")
            mensagens.add(
                    MensagemCircular(
                            id = 2,
                            mensagem = msgCircular,
                            midiaMensagem = mensagemCircularPersonalizadaList
                    ))
        }
        return mensagens
    }

}
