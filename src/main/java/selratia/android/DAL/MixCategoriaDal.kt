/*
 * Loads a mix category definition for a category and branch, together with its data rows and
 * restrictions, and checks whether a client is exempt from it. listarMixCategoria reads the header
 * rows and, for each one, calls getDadosMixCategoria and getRestricoesMixCategoria, so every
 * header costs two more queries. It returns only the first header found. getDadosMixCategoria
 * expands product code lists into stock maps through Produtos. getRestricoesMixCategoria maps
 * short text codes to enum values. isClienteIsentoMixCategoria runs on its own and answers from a
 * scalar result.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter

import selratia.android.Entity.CategoriaProduto
import selratia.android.Entity.mixcategoria.MixCategoria
import selratia.android.Entity.mixcategoria.MixCategoriaDados
import selratia.android.Entity.mixcategoria.MixCategoriaRestricoes
import selratia.android.Entity.mixcategoria.MixCategoriaRestricoes.TipoRestricao
import selratia.android.Entity.mixcategoria.MixCategoriaRestricoes.TipoValidacao
import selratia.android.sql.MixCategoriaSql

class MixCategoriaDal : DataAccessLayerBase() {

    /**
     * Returns null both when no header row matches and when any exception occurs while reading,
     * including exceptions from the nested queries, so callers cannot tell the two cases apart.
     * All headers are built, but only the one at index 0 is returned.
     */
    fun listarMixCategoria(codcategoria: Int, codfilial: String, considerarEstoque: Boolean, considerarBonificacao: Boolean, codigodadoscategoria: Int): MixCategoria? {
        val sqlMixCategoria = MixCategoriaSql.listarMixCategoria()
        val command = DataManager().GetCommand()
        command.commandText = sqlMixCategoria

        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)
        command.Parameters.add(":codcategoria", DataParameter.DataType.NUMBER, codcategoria)

        val dr = DBManager().getDbReader(command)
        val retorno = ArrayList<MixCategoria>()

        try {
            while (dr.Read()) {
                val codmixcategoria = dr.getInt("codmixcategoria")
                val descricao = dr.getString("descricao")
                val filial = dr.getString("codfilial")
                val dtInicio = dr.getDate("dtinicio")
                val dtFim = dr.getDate("dtfim")
                // The data query uses the caller's codigodadoscategoria rather than a value from
                // this row, so every header is filtered by that same value plus its own
                // codmixcategoria.
                val dadosMixCategoria: ArrayList<MixCategoriaDados> = getDadosMixCategoria(codmixcategoria, codfilial, considerarEstoque, considerarBonificacao, codigodadoscategoria)
                val restricoesMixCategoria: ArrayList<MixCategoriaRestricoes> = getRestricoesMixCategoria(codmixcategoria)

                retorno.add(MixCategoria(codmixcategoria = codmixcategoria, descricao = descricao, codfilial = filial, dtinicio = dtInicio, dtfim = dtFim,
                        dados = dadosMixCategoria, restricoes = restricoesMixCategoria))
            }
        } catch (e: Exception) {
            // Returning from the catch still runs the finally block, so the reader is closed on
            // this path too.
            return null
        } finally {
            dr.close()
        }

        return if (retorno.size > 0) retorno[0] else null
    }

    fun isClienteIsentoMixCategoria(codcli: Int, codmixcategoria: Int, codfilial: String): Boolean{

        val sql = MixCategoriaSql.listarClienteIsentoMixCategoria()

        val command = DataManager().GetCommand()
        command.commandText = sql

        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)
        command.Parameters.add(":codcli", DataParameter.DataType.STRING, codcli)
        command.Parameters.add(":codmixcategoria", DataParameter.DataType.NUMBER, codmixcategoria)

        // Returns true only when the integer from the scalar query is above zero, so a result of 0
        // means the client is not exempt.
        return command.ExecuteScalarInteger() > 0
    }

    /**
     * Builds one MixCategoriaRestricoes per row, converting the text columns into enums.
     */
    fun getRestricoesMixCategoria(codmixcategoria: Int): ArrayList<MixCategoriaRestricoes> {
        val sql = MixCategoriaSql.listarRestricoesMixCategoria()

        val command = DataManager().GetCommand()
        command.commandText = sql

        command.Parameters.add(":codmixcategoria", DataParameter.DataType.NUMBER, codmixcategoria)

        val dr = DBManager().getDbReader(command)

        val list = ArrayList<MixCategoriaRestricoes>()
        while(dr.Read()) {

            //Tipo Validação
            var tipoValidacao: TipoValidacao? = null
            val stringTipoValidacao = dr.getString("tipovalidacao")
            // Any text other than exactly EX or RE, including a different letter case, leaves
            // tipoValidacao null, and the null is stored as is.
            if (stringTipoValidacao == "EX") {
                tipoValidacao = TipoValidacao.EXCLUSIVO
            } else if (stringTipoValidacao == "RE") {
                tipoValidacao = TipoValidacao.RESTRITIVO
            }

            //Tipo Restricao
            var tipoRestricao: TipoRestricao? = null
            val stringTipoRestriacao = dr.getString("tiporestricao")
            // Comparison is exact, so any code outside CLI, REG, SUP, VEN and RATV gives a null
            // tipoRestricao. For example, "ven" in lower case matches nothing.
            when (stringTipoRestriacao) {
                "CLI" -> {
                    tipoRestricao = TipoRestricao.CLIENTE
                }

                "REG" -> {
                    tipoRestricao = TipoRestricao.REGIAO
                }

                "SUP" -> {
                    tipoRestricao = TipoRestricao.SUPERVISOR
                }

                "VEN" -> {
                    tipoRestricao = TipoRestricao.VENDEDOR
                }

                "RATV" -> {
                    tipoRestricao = TipoRestricao.RAMODEATIVIDADE
                }
            }

            list.add(MixCategoriaRestricoes(
                codmixcategoria = dr.getInt("codmixcategoria"),
                tipovalidacao = tipoValidacao,
                tiporestricao = tipoRestricao,
                codigo = dr.getInt("codigo")
            ))
        }
        dr.close()
        return list
    }

    /**
     * Builds one MixCategoriaDados per row, whose prods maps each product code in codprods to its
     * stock. The try/finally closes the reader but lets any exception reach the caller, where
     * listarMixCategoria turns it into null.
     */
    fun getDadosMixCategoria(codmixcategoria: Int, codfilial: String?, considerarEstoque: Boolean, considerarBonificacao: Boolean, codigodadoscategoria: Int): ArrayList<MixCategoriaDados> {
        val sql = MixCategoriaSql.listarDadosMixCategoria()

        val command = DataManager().GetCommand()
        command.commandText = sql

        // A single Produtos instance is reused for every stock lookup made during this call.
        val produtos = Produtos()

        command.Parameters.add(":codmixcategoria", DataParameter.DataType.NUMBER, codmixcategoria)
        command.Parameters.add(":codigodadoscategoria", DataParameter.DataType.NUMBER, codigodadoscategoria)

        val dr = DBManager().getDbReader(command)

        val list = ArrayList<MixCategoriaDados>()
        try {
        while(dr.Read()) {
            val codprods = dr.getString("codprods")
            val produtosList: MutableMap<Int, Double> = mutableMapOf()

            // codprods is a comma-separated list of codes. For example, "10,25" yields two entries
            // and two stock lookups. An entry that is not a plain integer makes toInt throw.
            for (i in codprods.split(",")) {
                val estoque: Double = produtos.obterEstoqueProduto(i.toInt(), codfilial, considerarEstoque, considerarBonificacao, codfilial)
                // A repeated code overwrites its earlier entry, so the map keeps one stock value
                // per product.
                produtosList[i.toInt()] = estoque
            }

            val categoriaProduto = CategoriaProduto()
            categoriaProduto.nome = dr.getString("categoria")
            categoriaProduto.codigo = dr.getInt("codcategoria")

            list.add(MixCategoriaDados(
                    codmixcategoria = dr.getInt("codmixcategoria"),
                    categoria = categoriaProduto,
                    qtdeminima = dr.getDouble("qtdeminima"),
                    prods = produtosList
            ))
        }
        } finally {
            // Closing the reader in finally also covers a parse or stock lookup failure partway
            // through a row.
            dr.close()
        }

        return list
    }
}
