/*
 * Data access for client notes: saves a note by inserting or updating it, deletes notes, and lists
 * notes that match a filter. Commands come from AnotacaoClienteSql templates, with values either
 * bound as parameters or spliced into {CONDICAO} or {FILTRO}. A zero codmobile marks a note that
 * is not yet stored locally.
 */
package selratia.android.DAL

import java.text.SimpleDateFormat
import java.util.ArrayList

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter

import selratia.android.Entity.AnotacaoCliente
import selratia.android.Entity.AnotacaoClienteFiltro
import selratia.android.sql.AnotacaoClienteSql
import selratia.android.utilities.DateUtils

class AnotacaoClienteDal : DataAccessLayerBase() {
    /**
     * Returns true only when every step completes. Any exception is caught and gives false, and
     * codigoMobile keeps its old value if the key was not read back.
     */
    fun salvarAnotacao(anotacaoCliente: AnotacaoCliente): Boolean {
        var retorno = false
        try {

            // When the note has a server code, the update targets the local row whether its
            // codanotacao is still 0 or already carries that code. For example, codigoMobile 5
            // with codigoAnotacao 12 matches codmobile 5 with codanotacao 0 or 12. Without a
            // server code, only codmobile is matched.
            val condicao: String = if (anotacaoCliente.codigoAnotacao > 0) "AND (mxsanotacaocliente.codmobile = ${anotacaoCliente.codigoMobile} AND mxsanotacaocliente.codanotacao = 0) \nOR (mxsanotacaocliente.codmobile = ${anotacaoCliente.codigoMobile} AND mxsanotacaocliente.codanotacao = ${anotacaoCliente.codigoAnotacao}) \n" else "AND mxsanotacaocliente.codmobile = ${anotacaoCliente.codigoMobile} \n"

            // A zero codmobile selects the insert template; any other value selects the update
            // template with the condition spliced in.
            val sql: String = if (anotacaoCliente.codigoMobile == 0) AnotacaoClienteSql.salvarAnotacaoCliente() else AnotacaoClienteSql.atualizarAnotacaoCliente().replace("{CONDICAO}", condicao)

            val command = DataManager().GetCommand()
            command.setCommandText(sql)
            command.Parameters.add(":codanotacao", DataParameter.DataType.NUMBER, anotacaoCliente.codigoAnotacao)
            command.Parameters.add(":codcliente", DataParameter.DataType.NUMBER, anotacaoCliente.codigoCliente)
            command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, anotacaoCliente.codigoUsuario)
            command.Parameters.add(":descricao", DataParameter.DataType.STRING, anotacaoCliente.descricao)
            command.Parameters.add(":datahora", DataParameter.DataType.DATETIME, anotacaoCliente.dataHora)
            command.Parameters.add(":enviado", DataParameter.DataType.STRING, if (anotacaoCliente.enviado) "S" else "N")
            command.ExecuteNonQuery()
            // After an insert, the new key is read back as the largest codmobile in the table and
            // stored on the object. Parameters are cleared because this query has no placeholders.
            if (anotacaoCliente.codigoMobile == 0) {
                command.setCommandText("SELECT MAX(mxsanotacaocliente.codmobile) AS id FROM mxsanotacaocliente")
                command.Parameters.clear()
                anotacaoCliente.codigoMobile = command.ExecuteScalarInteger()
            }
            retorno = true
        } catch (ignored: Exception) {
        }
        return retorno
    }

    /**
     * Returns true whenever the delete runs. Unlike salvarAnotacao, it catches nothing, so a
     * database error reaches the caller.
     */
    fun removerAnotacao(anotacaoCliente: AnotacaoCliente): Boolean {
        val command = DataManager().GetCommand()
        command.setCommandText(AnotacaoClienteSql.removerAnotacao())
        command.Parameters.add(":codmobile", DataParameter.DataType.NUMBER, anotacaoCliente.codigoMobile)
        command.Parameters.add(":codanotacao", DataParameter.DataType.NUMBER, anotacaoCliente.codigoAnotacao)
        command.Parameters.add(":codcliente", DataParameter.DataType.NUMBER, anotacaoCliente.codigoCliente)
        command.ExecuteNonQuery()
        return true
    }

    fun listarAnotacoes(anotacaoFiltro: AnotacaoClienteFiltro): ArrayList<AnotacaoCliente> {

        val sqlListar = AnotacaoClienteSql.listarAnotacoes()
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The date range is always applied and compares whole days. The yyyy-MM-dd format drops
        // the time, so both end days are included.
        val filtro: StringBuilder = StringBuilder("AND DATE(mxsanotacaocliente.datahora) BETWEEN DATE('${sdf.format(anotacaoFiltro.dataInicio)}') AND DATE('${sdf.format(anotacaoFiltro.dataFim)}') \n")

        // Each numeric filter is added only when its code is above zero, so zero means any value;
        // for example, codigoCliente 0 lists the notes of all clients.
        if (anotacaoFiltro.codigoMobile > 0) {
            filtro.append("AND mxsanotacaocliente.codmobile = ${anotacaoFiltro.codigoMobile} \n")
        }

        if (anotacaoFiltro.codigoAnotacao > 0) {
            filtro.append("AND mxsanotacaocliente.codanotacao = ${anotacaoFiltro.codigoAnotacao} \n")
        }

        if (anotacaoFiltro.codigoCliente > 0) {
            filtro.append("AND mxsanotacaocliente.codcliente = ${anotacaoFiltro.codigoCliente} \n")
        }

        if (anotacaoFiltro.codigoUsuario > 0) {
            filtro.append("AND mxsanotacaocliente.codusuario = ${anotacaoFiltro.codigoUsuario} \n")
        }

        // Case-insensitive substring match on the description, skipped when the text is empty.
        if (anotacaoFiltro.descricao.isNotEmpty()) {
            // aspas simples escapadas para não quebrar o literal SQL
            filtro.append("AND UPPER(mxsanotacaocliente.descricao) LIKE UPPER('%${anotacaoFiltro.descricao.replace("'", "''")}%') \n")
        }

        // enviadoEhNaoEnviado lists both sent and unsent notes; otherwise the enviado flag selects
        // only S or only N.
        if (anotacaoFiltro.enviadoEhNaoEnviado) {
            filtro.append("AND mxsanotacaocliente.enviado IN ('S', 'N') \n")
        } else {
            if (anotacaoFiltro.enviado) {
                filtro.append("AND mxsanotacaocliente.enviado = 'S' \n")
            } else {
                filtro.append("AND mxsanotacaocliente.enviado = 'N' \n")
            }
        }

        val filtroFinal: String = filtro.toString()
        val sqlListarFinal: String = sqlListar.replace("{FILTRO}", filtroFinal)

        val command = DataManager().GetCommand()
        command.setCommandText(sqlListarFinal)
        val reader = DBManager().getDbReader(command)

        val lista = ArrayList<AnotacaoCliente>()
        try {
            while (reader.Read()) {
                // datahora is read twice, once as a Date and once as dd/MM/yyyy HH:mm:ss text, and
                // enviado becomes true only for exactly S.
                lista.add(AnotacaoCliente(
                        reader.getInt("codmobile"),
                        reader.getInt("codanotacao"),
                        reader.getInt("codcliente"),
                        reader.getInt("codusuario"),
                        reader.getString("descricao"),
                        reader.getDate("datahora"),
                        DateUtils.formataData(reader.getDate("datahora"), "dd/MM/yyyy HH:mm:ss"),
                        reader.getString("enviado").equals("S")
                ))
            }
        } finally {
            reader.close()
        }
        return lista
    }

}
