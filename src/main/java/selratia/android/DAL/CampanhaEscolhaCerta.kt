/*
 * Reads EscolhaCerta data for a client from the local database: a discount percentage,
 * participating product codes, codes from ObterItensanteriores and SKU product codes. Each method
 * takes SQL text from EscolhaCertaSql and gets a command from DataManager. It binds the client and
 * other keys as named parameters, reads the rows and maps each one to an EscolhaCerta or an Int.
 * The first two methods also rewrite placeholders in the SQL based on the configuration of
 * App.pedido, so their results depend on that shared state when they are called. Every method
 * builds its own command and reader and closes the reader before returning.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter

import selratia.android.App
import selratia.android.Entity.EscolhaCerta
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.produto.ProdutoBase
import selratia.android.sql.EscolhaCertaSql

class CampanhaEscolhaCerta {

    /**
     * Returns a list with at most one EscolhaCerta. Its percentualDesconto comes from the first
     * column of the first row, and any further rows are ignored. An empty list means the query
     * returned no row.
     */
    fun ObterPercdescMegaDesc(codcli: Int, codfilial: String, produtos: ArrayList<ProdutoBase>, codativ: Int, numregiao: Int): ArrayList<EscolhaCerta> {
        val cartoesEscolhaCertas = ArrayList<EscolhaCerta>()

        var sql: String = EscolhaCertaSql.ObterPercdescMegaDesc()


        // The condition is checked against App.pedido at call time, and with no current order the
        // plain table is used. Example: with chave tripla on and truncar off, a CODIGO found on
        // two lines with quantities 2 and 3 appears once with QUANTIDADE 5.
        val distinct = if (App.pedido != null
                && App.pedido!!.configuracoes.isUsarChaveTriplaPCPEDI
                && !App.pedido!!.configuracoes.isTruncarItemPedido)
            "(SELECT SUM(QUANTIDADE) QUANTIDADE, CODIGO FROM MXSITEMPEDIDO where PBONIFIC = 0 GROUP BY CODIGO)"
        else
            "MXSITEMPEDIDO "

        // Must use the same condition as distinct. The subquery already filters on PBONIFIC, so
        // the extra filter is added only for the plain table, never both or neither.
        val pbonific = if(App.pedido != null
                && App.pedido!!.configuracoes.isUsarChaveTriplaPCPEDI
                && !App.pedido!!.configuracoes.isTruncarItemPedido)
            ""
        else
            "AND PBONIFIC = 0 "

        // Com chave tripla (sem truncar itens) as quantidades são somadas por código; caso contrário filtra itens não bonificados
        sql = sql.replace("{DISTINCT}", distinct).replace("{PBONIFC}", pbonific)

        val command = DataManager().GetCommand()

        command.commandText = sql
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)
        command.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codativ)
        command.Parameters.add(":p_numregiao", DataParameter.DataType.NUMBER, numregiao)
        val dr = DataManager().getDbReader(command)
        if (dr.Read()) {
            val cartoesEscolhaCerta = EscolhaCerta()
            cartoesEscolhaCerta.percentualDesconto = dr.getDoubleOrNull(0).toDouble()

            cartoesEscolhaCertas.add(cartoesEscolhaCerta)
        }
        dr.close()
        return cartoesEscolhaCertas
    }

    /**
     * Returns one EscolhaCerta per row, in query order, with codigoprodutoComprado taken from
     * column 0. It applies the same {DISTINCT} and {PBONIFC} rewriting as ObterPercdescMegaDesc,
     * so the two methods stay consistent only if they are edited together.
     */
    fun ObterListaParticipantes(codcli: Int, codativ: Int): ArrayList<EscolhaCerta> {
        val cartoesEscolhaCertas = ArrayList<EscolhaCerta>()
        var sql: String = EscolhaCertaSql.ObterListaParticipantes()

        val distinct = if (App.pedido != null
                && App.pedido!!.configuracoes.isUsarChaveTriplaPCPEDI
                && !App.pedido!!.configuracoes.isTruncarItemPedido)
            "(SELECT SUM(QUANTIDADE) QUANTIDADE, CODIGO FROM MXSITEMPEDIDO where PBONIFIC = 0 GROUP BY CODIGO)"
        else
            "MXSITEMPEDIDO "

        val pbonific = if(App.pedido != null
            && App.pedido!!.configuracoes.isUsarChaveTriplaPCPEDI
            && !App.pedido!!.configuracoes.isTruncarItemPedido)
            ""
        else
            "AND PBONIFIC = 0 "

        // Com chave tripla (sem truncar itens) as quantidades são somadas por código; caso contrário filtra itens não bonificados
        sql = sql.replace("{DISTINCT}", distinct).replace("{PBONIFC}", pbonific)

        val command = DataManager().GetCommand()
        command.commandText= sql
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        command.Parameters.add(":CODATIV", DataParameter.DataType.NUMBER , codativ)

        val dr = DataManager().getDbReader(command)
        while (dr.Read()) {
            val cartoesEscolhaCerta = EscolhaCerta()
            cartoesEscolhaCerta.codigoprodutoComprado = dr.getInt(0)
            cartoesEscolhaCertas.add(cartoesEscolhaCerta)
        }
        dr.close()
        return cartoesEscolhaCertas
    }

    /**
     * Takes codigoprodutoComprado from the codprod column by name rather than by position. No
     * placeholders are rewritten here, so App.pedido does not affect this result.
     */
    fun ObterItensanteriores(codcli: Int, codfilial: String): ArrayList<EscolhaCerta> {
        val cartoesEscolhaCertas = ArrayList<EscolhaCerta>()
        val sql: String = EscolhaCertaSql.ObterItensanteriores()

        val command = DataManager().GetCommand()
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)

        command.commandText = sql

        val dr = DataManager().getDbReader(command)
        while (dr.Read()) {
            val cartoesEscolhaCerta = EscolhaCerta()
            cartoesEscolhaCerta.codigoprodutoComprado = dr.getInt("codprod")
            cartoesEscolhaCertas.add(cartoesEscolhaCerta)
        }
        dr.close()
        return cartoesEscolhaCertas
    }

    fun ObterItensSKU(codcli: Int, codfilial: String): List<Int> {
        val produtosSku = ArrayList<Int>()

        // The APLICA_DESC_EXTRA_COMBO setting from the SelraTia origin, with false as the default,
        // only chooses which query text runs. Binding and reading are the same for both queries:
        // one Int per row, read from column 0.
        val aplicaDescExtraCombo: Boolean = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APLICA_DESC_EXTRA_COMBO", false);
        val sql: String = if(aplicaDescExtraCombo) {
            EscolhaCertaSql.ObterItensSKU()
        } else {
            EscolhaCertaSql.ObterItensSKUsem3306()
        }

        val command = DataManager().GetCommand()
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)

        command.commandText = sql

        val dr = DataManager().getDbReader(command)
        while (dr.Read()) {
            produtosSku.add(dr.getInt(0))
        }
        dr.close()
        return produtosSku
    }

}
