/*
 * Reads progressive-discount campaign data from the database and maps rows into campaign, family,
 * tier, product and accelerator-item objects, or returns scalar totals. Each method builds its own
 * command from a CampanhaDescontoProgressivoSql query, binds named parameters and reads through a
 * new DataManager reader, so no state is kept between calls. Some methods build on others:
 * obterValorTotalVendaPeriodoCampanha adds the family totals from obterValorTotalFamilias, which
 * counts rows from obterVariedadesProdutosFamiliasPedido. obterProdutosItemAcelerador always ends
 * by calling carregarProdutosSemItemAcelerador, which appends families that have no accelerator
 * item.
 */
package selratia.android.DAL

import norvavan.android.Data.DataManager
import norvavan.android.Data.DataParameter

import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa
import selratia.android.Entity.FamiliaCampanhaProgressiva
import selratia.android.Entity.ItemAcelerador
import selratia.android.Entity.Produto
import selratia.android.Entity.TipoCampanha
import selratia.android.sql.CampanhaDescontoProgressivoSql

class CampanhaDescontoProgressivoDal : DataAccessLayerBase() {

    /**
     * Each row read overwrites the previous result, so when the query returns several rows the
     * last one wins, and null is returned when it returns none.
     */
    fun obterCampanha(codcampanha: Int): CampanhaDescontoProgressivo? {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterCampanha()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        var campDescontoProg: CampanhaDescontoProgressivo? = null
        val reader = DataManager().getDbReader(cmd)

        while (reader.Read()) {
            val codigo = reader.getInt("codcampanha")
            val descricao = reader.getString("descricao")
            val metodologia = reader.getString("metodologia")
            val tipo = reader.getInt("tipo")
            // Only tipo 1 maps to ACUMULATIVA; any other value, including 0, maps to PEDIDO.
            val tipoCampanha = when (tipo) {
                1 -> TipoCampanha.ACUMULATIVA
                else -> TipoCampanha.PEDIDO
            }

            val codfilial = reader.getString("codfilial")
            val dtinicio = reader.getDate("dtinicio")
            val dtfim = reader.getDate("dtfim")
            // qtdfamilia and percfamilia reach the entity as nullable values, unlike the two
            // monetary limits below.
            val qtdfamilia = reader.getIntOrNull("qtdfamilia")
            val percfamilia = reader.getDoubleOrNull("percfamilia")
            val valorminimo = reader.getDoubleOrNull("valorminimo")
            val vlmaximodesc = reader.getDoubleOrNull("vlmaximodesc")
            // A NULL minimum value or maximum discount becomes 0.0, so a row with vlmaximodesc
            // NULL produces a campaign whose maximum is 0.0 rather than null.
            val nullReplacedvalorminimo = valorminimo ?: 0.0
            val nullReplacedvalormaximo = vlmaximodesc ?: 0.0
            campDescontoProg = CampanhaDescontoProgressivo(
                    codigo,
                    descricao,
                    metodologia,
                    tipoCampanha,
                    codfilial,
                    dtinicio,
                    dtfim,
                    qtdfamilia,
                    percfamilia,
                    nullReplacedvalorminimo,
                    nullReplacedvalormaximo
            )
        }

        return campDescontoProg
    }

    /**
     * Builds one FamiliaCampanhaProgressiva per row in query order and returns an empty list when
     * the campaign has no families; the sixth constructor argument is false for every row.
     */
    fun obterDetalhesFamilias(codcampanha: Int): java.util.ArrayList<FamiliaCampanhaProgressiva> {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterDetalhesFamilia()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        val listaDetalhes = ArrayList<FamiliaCampanhaProgressiva>()
        val reader = DataManager().getDbReader(cmd)

        while(reader.Read()){

            val p = FamiliaCampanhaProgressiva(
                    reader.getInt("codfamilia"),
                    reader.getString("descricao"),
                    reader.getInt("qtdminima"),
                    reader.getDouble("valorminimo"),
                    reader.getString("cor"),
                    false,
                    when (reader.getInt("tipo")) {
                        // Same mapping as in obterCampanha: 1 gives ACUMULATIVA, anything else
                        // gives PEDIDO.
                        1 -> TipoCampanha.ACUMULATIVA
                        else -> TipoCampanha.PEDIDO
                    }
            )

            listaDetalhes.add(p)
        }
        return listaDetalhes
    }


    /**
     * Binds branch, client, region, supervisor and user; like obterCampanha, only the last row
     * read is kept, and the result is null when no tier matches.
     */
    fun obterMaiorFaixaDesconto(codfilial:String,codcli:Int, codregiao:Int, codsupervisor:Int, codusuario:Int): CampanhaDescontoProgressivoFaixa? {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterMaiorFaixaDesconto()
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        cmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, codregiao)
        cmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codsupervisor)
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codusuario)

        var faixa: CampanhaDescontoProgressivoFaixa? = null
        val reader = DataManager().getDbReader(cmd)

        while (reader.Read()) {
            // Each tier gets a new empty accelerator list and a false flag, so accelerator items
            // are not loaded here.
            val listItemAcelerador = ArrayList<ItemAcelerador>()
            faixa = CampanhaDescontoProgressivoFaixa(
                    reader.getInt("codfaixa"),
                    reader.getInt("codcampanha"),
                    reader.getInt("qtdfamilia"),
                    reader.getDouble("percdesc"),
                    reader.getDouble("valorminimo"),
                    listItemAcelerador,
                    false
            )
        }
        return faixa
    }

    /**
     * Produces one Produto per row with code, barcode, quantity, both prices, the informed
     * discount and the family code set on the product itself.
     */
    fun obterProdutosAdicionadosCampanha(codcampanha: Int): List<Produto> {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterProdutosAdicionadosCampanha()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        val reader = DataManager().getDbReader(cmd)
        val listaProdutos = ArrayList<Produto>()
        while(reader.Read()){
            val produto = Produto()
            produto.codigo = reader.getInt("codigo")
            produto.codigoBarras = reader.getLong("codigobarras")
            produto.quantidade = reader.getDouble("quantidade")
            produto.precoTabela = reader.getDouble("precotabela")
            produto.precoVenda = reader.getDouble("precovenda")
            produto.percDescontoInformado = reader.getDouble("perdesc")
            produto.codigoFamilia = reader.getInt("codfamilia")

            listaProdutos.add(produto)
        }
        return listaProdutos
    }

    /**
     * Reads the same product columns, but returns the family code as the second element of each
     * Pair instead of setting it on Produto, so codigoFamilia on these products keeps its default.
     */
    fun obterProdutosAdicionadosCampanhaAgrupadoFamilia(codcampanha: Int): List<Pair<Produto, Int>> {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterProdutosAdicionadosCampanhaAgrupadoFamilia()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        val reader = DataManager().getDbReader(cmd)
        val listaProdutos = ArrayList<Pair<Produto, Int>>()
        while(reader.Read()){
            val produto = Produto()
            produto.codigo = reader.getInt("codigo")
            produto.codigoBarras = reader.getLong("codigobarras")
            produto.quantidade = reader.getDouble("quantidade")
            produto.precoTabela = reader.getDouble("precotabela")
            produto.precoVenda = reader.getDouble("precovenda")
            produto.percDescontoInformado = reader.getDouble("perdesc")

            listaProdutos.add(Pair(produto, reader.getInt("codfamilia")))
        }
        return listaProdutos
    }

    /**
     * Works in two passes. The first reads each family code with its "preco" column value. The
     * second counts, for each family, how many rows of obterVariedadesProdutosFamiliasPedido have
     * the same family code. For example, variety rows (10, 5.0), (10, 7.0), (20, 5.0) give family
     * 10 a count of 2.0 and family 20 a count of 1.0. A family with no variety rows gets 0.0.
     */
    fun obterValorTotalFamilias(codcampanha: Int): List<Triple<Int, Double, Double>> {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalFamilias()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        val reader = DataManager().getDbReader(cmd)

        val quantidades = ArrayList<Triple<Int, Double, Double>>()

        while (reader.Read()) {
            val codFamilia = reader.getInt("codfamilia")
            val volume = reader.getDouble("preco")
            // The 0.0 third element is only a placeholder; the result list below is rebuilt with
            // the counted value.
            quantidades.add(Triple(codFamilia, volume, 0.0))
        }

        val variedades = obterVariedadesProdutosFamiliasPedido(codcampanha)

        val resultado = ArrayList<Triple<Int, Double, Double>>()
        for (itemQuantidade in quantidades.indices) {
            // The count is kept as a Double to fit the Triple's third slot; every variety row is
            // checked against every family, so the cost grows with both list sizes.
            var numeroVariedades = 0.0
            for (itemVariedade in variedades.indices) {
                if (quantidades[itemQuantidade].first == variedades[itemVariedade].first) {
                    numeroVariedades += 1
                }
            }
            resultado.add(Triple(quantidades[itemQuantidade].first, quantidades[itemQuantidade].second, numeroVariedades))
        }

        return resultado
    }

    /**
     * Pairs each family code with the codprod column read as a Double; obterValorTotalFamilias
     * uses only the family code, counting one variety per returned row.
     */
    fun obterVariedadesProdutosFamiliasPedido(codcampanha: Int): List<Pair<Int, Double>> {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterQuantidadeTotalFamilias()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)

        val reader = DataManager().getDbReader(cmd)
        val listaProdutos = ArrayList<Pair<Int, Double>>()
        while(reader.Read()){
            listaProdutos.add(Pair(reader.getInt("codfamilia"), reader.getDouble("codprod")))
        }
        return listaProdutos
    }

    /**
     * Adds the campaign-wide scalar to the sum of the family totals. For example, a scalar of
     * 100.0 with family totals 30.0 and 20.0 returns 150.0; an empty family list adds 0.0.
     */
    fun obterValorTotalVendaPeriodoCampanha (codcampanha: Int, codcli: Int): Double {
        var cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalVendaPeriodoCampanha()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        val valortotalvendaSemFamilia = cmd.ExecuteScalarDouble()

        val listaVendaFamilia = obterValorTotalFamilias(codcampanha).map { it.second }
        val valorVendaFamilia = listaVendaFamilia.sum()

        return valortotalvendaSemFamilia + valorVendaFamilia

    }

    /**
     * Returns the query's single numeric value, with family, client and campaign bound as
     * parameters.
     */
    fun obterQuantidadeTotalPeriodoPorFamiliaCliente(codfamilia:Int, codcli:Int, codcampanha:Int): Double {
        var cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.obterQuantidadeTotalPeriodoPorFamiliaCliente()
        cmd.Parameters.add(":codfamilia", DataParameter.DataType.NUMBER, codfamilia)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        return cmd.ExecuteScalarDouble()
    }

    /**
     * Same parameter binding as the quantity method above, but runs the sales-value query.
     */
    fun obterValorTotalVendaPeriodoPorFamiliaCliente(codfamilia:Int, codcli:Int, codcampanha:Int): Double {
        var cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalVendaPeriodoPorFamiliaCliente()
        cmd.Parameters.add(":codfamilia", DataParameter.DataType.NUMBER, codfamilia)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        return cmd.ExecuteScalarDouble()
    }

    /**
     * Returns the per-client sales-value scalar, without adding the family totals that
     * obterValorTotalVendaPeriodoCampanha adds.
     */
    fun obterValorTotalVendaPeriodoCampanhaSemFamilia(codcampanha: Int, codcli: Int): Double {
        var cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalVendaPeriodoCampanhaPorCliente()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        return cmd.ExecuteScalarDouble()
    }

    /**
     * Only :codcampanha is bound to the command.
     */
    fun obterValorTotalDescontoPeriodoCampanha(codcampanha: Int, codcli: Int): Double {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalDescontoPeriodoCampanha()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        return cmd.ExecuteScalarDouble()
    }

    /**
     * Returns the query's scalar as an Int, bound by campaign and client.
     */
    fun obterTotalFamiliasVendaAtual(codcampanha: Int, codcli: Int): Int {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryTotalFamiliasVendaAtual()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        return cmd.ExecuteScalarInteger()
    }

    /**
     * The scalar is returned as an Int, not a Double.
     */
    fun obterValorTotalFamiliasAcumulada(codcampanha: Int, codcli: Int): Int {
        val cmd = DataManager().GetCommand()
        cmd.commandText = CampanhaDescontoProgressivoSql.queryObterValorTotalFamiliaAcumulada()
        cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli)
        return cmd.ExecuteScalarInteger()
    }

    /**
     * A nonzero codfamilia selects the per-family query, which binds :codfamilia and not
     * :codcampanha; zero selects the campaign-wide query. :codpedido is bound in both cases.
     * Columns are read by position, so both queries must return the same column order: 0 family, 2
     * discount percent, 3 product code, 4 product description, 5 in-order flag, 6 description, 7
     * minimum value, 8 minimum quantity, 9 accelerator minimum value.
     */
    fun obterProdutosItemAcelerador(codcampanha: Int, codpedido: Long, codfamilia: Int): List<Pair<ItemAcelerador, Int>> {
        val cmd = DataManager().GetCommand()
        if (codfamilia != 0) {
            cmd.commandText = CampanhaDescontoProgressivoSql.queryObterProdutosItemAceleradorPorFamilia()
            cmd.Parameters.add(":codfamilia", DataParameter.DataType.NUMBER, codfamilia)
        } else {
            cmd.commandText = CampanhaDescontoProgressivoSql.queryObterProdutosItemAcelerador()
            cmd.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
        }
        cmd.Parameters.add(":codpedido", DataParameter.DataType.NUMBER, codpedido)
        val reader = DataManager().getDbReader(cmd)
        val listaProdutos = ArrayList<Pair<ItemAcelerador, Int>>()
        while(reader.Read()) {
            val listaitem = Produto()
            val itemAcelerador = ItemAcelerador()
            listaitem.codigo = reader.getInt(3)
            listaitem.descricao = reader.getStringOrNull(4)
            itemAcelerador.percentualDesconto = reader.getDouble(2)
            itemAcelerador.produto = listaitem
            itemAcelerador.codigoFamilia = reader.getInt(0)
            // The flag is true only when column 5 is exactly "S"; NULL or any other text gives
            // false.
            itemAcelerador.itemNoPedido = "S" == reader.getStringOrNull(5)
            itemAcelerador.descricao = reader.getStringOrNull(6)
            itemAcelerador.valorminimo = reader.getDouble(7)
            itemAcelerador.qtdminima = reader.getInt(8)
            itemAcelerador.valorMinimoItemAcelerador = reader.getDouble(9)
            // The family code appears both on the item and as the Pair's second element.
            listaProdutos.add(Pair(itemAcelerador, reader.getInt(0)))
        }
        // Appends families that have no accelerator item, but only when codfamilia is 0.
        carregarProdutosSemItemAcelerador(codfamilia, codcampanha, listaProdutos)
        return listaProdutos
    }

    /**
     * Does nothing unless codfamilia is 0. The family codes are captured before the query runs, so
     * rows from this query are checked only against the items already in the list. For example,
     * with families 10 and 20 present and rows for 10 and 30 returned, only 30 is appended.
     */
    fun carregarProdutosSemItemAcelerador(codfamilia: Int, codcampanha: Int, listaProdutos: MutableList<Pair<ItemAcelerador, Int>>) {
        if (codfamilia == 0) {
            val listaFamilias = listaProdutos.map { it.first.codigoFamilia }

            val cmdP = DataManager().GetCommand()
            cmdP.commandText = CampanhaDescontoProgressivoSql.queryObterProdutosSemItemAcelerador()
            cmdP.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codcampanha)
            val readerP = DataManager().getDbReader(cmdP)

            while (readerP.Read()) {
                val listaitem1 = Produto()
                val itemAcelerador1 = ItemAcelerador()

                // The family code is read first because it decides whether the row is used at all.
                itemAcelerador1.codigoFamilia = readerP.getInt(0)

                // only families not already present in the list are added
                if (listaFamilias.indexOf(itemAcelerador1.codigoFamilia) == -1) {

                    listaitem1.descricao = readerP.getStringOrNull(1)
                    listaitem1.codigo = readerP.getInt(3)
                    itemAcelerador1.percentualDesconto = readerP.getDouble(2)
                    itemAcelerador1.produto = listaitem1
                    // Appended items are always marked as not in the order, and
                    // valorMinimoItemAcelerador keeps its default because column 9 is not read
                    // here.
                    itemAcelerador1.itemNoPedido = false
                    itemAcelerador1.descricao = readerP.getStringOrNull(6)
                    itemAcelerador1.valorminimo = readerP.getDouble(7)
                    itemAcelerador1.qtdminima = readerP.getInt(8)

                    listaProdutos.add(Pair(itemAcelerador1, readerP.getInt(0)))
                }

            }
        }
    }

}
