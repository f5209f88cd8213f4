/*
 * Saves, lists and deletes suggested products and suggestion messages in the database. Each method
 * gets a fresh command from DataManager, takes its SQL text from SugestaoMaxPromotorSql, and then
 * either executes it or maps the reader rows into entities. The filtered methods splice a
 * condition fragment into a {CONDICAO_FILTRO} or {CONDICAO_REMOCAO} placeholder in the template.
 * In those fragments only the date is bound as :datafiltro; the client and origin codes are
 * concatenated into the text. The two save methods turn any exception into false, while the rest
 * let exceptions propagate, and no method keeps state between calls.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter.DataType

import selratia.android.BLL.FiltroSugestao
import selratia.android.Entity.MensagemSugestao
import selratia.android.Entity.ProdutoSugerido
import selratia.android.sql.SugestaoMaxPromotorSql
import selratia.android.utilities.DateUtils

class SugestaoMaxPromotorDal : DataAccessLayerBase() {
    /**
     * Binds each ProdutoSugerido field to its named parameter and runs the save statement; it
     * prints the stack trace and returns false if anything throws, otherwise true.
     */
    fun salvarProduto(produtoSugerido: ProdutoSugerido): Boolean {
        try {
            val command = DataManager().GetCommand()
            command.setCommandText(SugestaoMaxPromotorSql.SalvarProduto())
            command.Parameters.add(":codigopdv", DataType.NUMBER, produtoSugerido.codigoPdv)
            command.Parameters.add(":codigorca", DataType.NUMBER, produtoSugerido.codigoRca)
            command.Parameters.add(":codigoproduto", DataType.NUMBER, produtoSugerido.codigoProduto)
            command.Parameters.add(":codigoembalagem", DataType.STRING, produtoSugerido.codigoEmbalagem)
            command.Parameters.add(":descricao", DataType.STRING, produtoSugerido.descricao)
            command.Parameters.add(":hashpedido", DataType.STRING, produtoSugerido.hashPedido)
            command.Parameters.add(":quantidade", DataType.NUMBER, produtoSugerido.quantidade)
            command.Parameters.add(":codigocliente", DataType.NUMBER, produtoSugerido.codigoCliente)
            command.Parameters.add(":status", DataType.STRING, produtoSugerido.status)
            command.Parameters.add(":datahoracriacao", DataType.DATETIME, produtoSugerido.dataHoraCriacao)
            command.Parameters.add(":codigoorigemsugestao", DataType.NUMBER, produtoSugerido.codigoOrigemSugestao)
            command.ExecuteNonQuery()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Works like salvarProduto, but for a message: the title, the text and the suggestion date are
     * bound, and any exception gives false.
     */
    fun salvarMensagem(mensagem: MensagemSugestao): Boolean {
        try {
            val command = DataManager().GetCommand()
            command.setCommandText(SugestaoMaxPromotorSql.SalvarMensagemDeSugestao())
            command.Parameters.add(":titulo", DataType.STRING, mensagem.titulo)
            command.Parameters.add(":mensagem", DataType.STRING, mensagem.mensagem)
            command.Parameters.add(":datasugestao", DataType.DATETIME, mensagem.dataSugestao)
            command.ExecuteNonQuery()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Lists every message with no filter, filling codigo, titulo, mensagem and dataSugestao from
     * each row.
     */
    fun listarMensagensDeSugestao(): ArrayList<MensagemSugestao> {
        val mensagens = ArrayList<MensagemSugestao>()
        val command = DataManager().GetCommand()
        command.setCommandText(SugestaoMaxPromotorSql.ListarMensagensDeSugestao())
        val reader = DataManager().getDbReader(command)
        while (reader.Read()) {
            val mensagem = MensagemSugestao()
            mensagem.codigo = reader.getInt("codigo")
            mensagem.titulo = reader.getString("titulo")
            mensagem.mensagem = reader.getString("mensagem")
            mensagem.dataSugestao = reader.getDate("datasugestao")

            mensagens.add(mensagem)
        }

        reader.close()

        return mensagens
    }

    fun listarProdutos(filtro: FiltroSugestao): ArrayList<ProdutoSugerido> {
        val produtos = ArrayList<ProdutoSugerido>()
        var condicao = StringBuilder("")

        // An empty data skips both this date condition and the :datafiltro binding below, because
        // both check the same field; this keeps the placeholder and its parameter paired.
        if (filtro.data.isNotEmpty()) {
            condicao.append(" AND DATE(datahoracriacao) = DATE(:datafiltro) \n")
        }
        // A codigoCliente of zero or below means no client filter; a positive value such as 42
        // appends " AND codigopdv = 42".
        if (filtro.codigoCliente > 0) {
            condicao.append(" AND codigopdv = " + filtro.codigoCliente + " \n")
        }

        // The origin condition is always added, so the fragment is never empty; an origin of 1
        // appends "AND codigoorigemsugestao = 1".
        condicao.append("AND codigoorigemsugestao = " + filtro.codigoOrigemSugestao + "\n")

        // String.replace substitutes the whole fragment for every occurrence of {CONDICAO_FILTRO}
        // in the template.
        val sql = SugestaoMaxPromotorSql.ListarProdutos().replace("{CONDICAO_FILTRO}", condicao.toString())

        val command = DataManager().GetCommand()
        command.setCommandText(sql)
        if (filtro.data.isNotEmpty()) {
            command.Parameters.add(":datafiltro", DataType.STRING, filtro.data)
        }
        val reader = DataManager().getDbReader(command)
        while (reader.Read()) {
            val produto = ProdutoSugerido()
            produto.codigoPdv = reader.getInt("codigopdv")
            produto.codigoRca = reader.getInt("codigorca")
            produto.codigoProduto = reader.getInt("codigoproduto")
            produto.codigoEmbalagem = reader.getString("codigoembalagem")
            produto.descricao = reader.getString("descricao")
            produto.hashPedido = reader.getString("hashpedido")
            produto.quantidade = reader.getDouble("quantidade")
            produto.codigoCliente = reader.getInt("codigocliente")
            produto.status = reader.getString("status")
            produto.dataHoraCriacao = reader.getDate("datahoracriacao")
            produto.codigoOrigemSugestao = reader.getInt("codigoorigemsugestao")

            produtos.add(produto)
        }

        reader.close()

        return produtos
    }

    /**
     * Builds one label per row from datahoracriacao formatted as dd/MM/yyyy; the client filter
     * works as in listarProdutos, but with no date or origin condition.
     */
    fun listarDatasDeSugestoes(filtro: FiltroSugestao): ArrayList<String> {
        val datas = ArrayList<String>()
        var condicao = StringBuilder("")

        if (filtro.codigoCliente > 0) {
            condicao.append(" AND codigopdv = " + filtro.codigoCliente + " \n")
        }

        val sql = SugestaoMaxPromotorSql.listarDatasDeSugestao().replace("{CONDICAO_FILTRO}", condicao.toString())

        val command = DataManager().GetCommand()
        command.setCommandText(sql)

        val dataReader = DataManager().getDbReader(command)

        while (dataReader.Read()) {
            // Origin 0 gets the suffix " - maxPromotor" and origin 1 gets " - maxCatálogo"; any
            // other origin adds nothing, so the list can be shorter than the number of rows.
            when (dataReader.getInt("codigoorigemsugestao")) {
                0 -> datas.add(DateUtils.formatDate(dataReader.getString("datahoracriacao"), "dd/MM/yyyy") + " - maxPromotor")
                1 -> datas.add(DateUtils.formatDate(dataReader.getString("datahoracriacao"), "dd/MM/yyyy") + " - maxCatálogo")
            }
        }

        dataReader.close()

        return datas
    }

    /**
     * Deletes one client's products for one day and returns true whenever ExecuteNonQuery does not
     * throw; exceptions reach the caller.
     */
    fun RemoverSugestao(filtro: FiltroSugestao): Boolean {
        // Unlike the listing methods, the client condition is always present here, so a
        // codigoCliente of 0 yields "codigopdv = 0".
        val condicao = "DATE(datahoracriacao) = DATE(:datafiltro) AND codigopdv = " + filtro.codigoCliente
        val comandoRemocao = SugestaoMaxPromotorSql.RemoverProdutos().replace("{CONDICAO_REMOCAO}", condicao)
        val command = DataManager().GetCommand()
        command.setCommandText(comandoRemocao)
        command.Parameters.add(":datafiltro", DataType.STRING, filtro.data)
        command.ExecuteNonQuery()

        return true
    }

    /**
     * Removes messages whose datasugestao falls on the given date; the date string is bound, not
     * concatenated.
     */
    fun RemoverMensagem(dataSugestao: String): Boolean {
        val condicao = "DATE(datasugestao) = DATE(:datafiltro)"
        val comandoRemocao = SugestaoMaxPromotorSql.RemoverMensagem().replace("{CONDICAO_REMOCAO}", condicao)
        val command = DataManager().GetCommand()
        command.setCommandText(comandoRemocao)
        command.Parameters.add(":datafiltro", DataType.STRING, dataSugestao)
        command.ExecuteNonQuery()

        return true

    }

    /**
     * Counts the stored rows that share this hashpedido and codigoproduto; any count above zero
     * reports that the pair already exists.
     */
    fun existeSugestao(produtoSugerido: ProdutoSugerido): Boolean {
        val command = DataManager().GetCommand()
        command.setCommandText(SugestaoMaxPromotorSql.ExisteSugestao())
        command.Parameters.add(":hashpedido", DataType.STRING, produtoSugerido.hashPedido)
        command.Parameters.add(":codigoproduto", DataType.NUMBER, produtoSugerido.codigoProduto)

        return command.ExecuteScalarInteger() > 0
    }

}
