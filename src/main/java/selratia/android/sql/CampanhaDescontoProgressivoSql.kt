/*
 * Returns SQL text for a progressive discount campaign. The queries read the campaign
 * (MXSCAMPROG), its families with minimum quantity and value (MXSCAMPROGFAMILIA), and the current
 * order's items (MXSITEMPEDIDO joined to MXSFAMILIAITENS on product and auxiliary code). They also
 * read accelerator items and the client's campaign history (MXSCAMPROGHIST, MXSCAMPROGHISTITENS).
 * Parameters such as :codcampanha, :codcli, :codfamilia and :codpedido are bound by the caller;
 * nothing here runs a query or keeps state. One query comes from GetSQL, and two public names
 * forward to the ...Text functions.
 */
package selratia.android.sql

import norvavan.android.Data.Utilities.Resources.GetSQL

object CampanhaDescontoProgressivoSql {

    /**
     * Delegates to GetSQL with the array ["CampanhaProgressiva"] and the name
     * "ObterMaiorFaixa.sql"; the SQL is not written in this file.
     */
    fun queryObterMaiorFaixaDesconto(): String {
        return GetSQL(arrayOf("CampanhaProgressiva"), "ObterMaiorFaixa.sql")
    }

    /**
     * Returns exactly the text of queryTotalFamiliasVendaAtualText.
     */
    fun queryTotalFamiliasVendaAtual(): String {
        return queryTotalFamiliasVendaAtualText()
    }

    /**
     * Returns exactly the text of queryObterValorTotalFamiliaAcumuladaText.
     */
    fun queryObterValorTotalFamiliaAcumulada(): String {
        return queryObterValorTotalFamiliaAcumuladaText()
    }

    /**
     * Counts the distinct products (one group per codprod) in the client's history for one
     * campaign family. Products whose code is already in mxsitempedido are skipped. For example,
     * history rows for products 10, 10 and 20, with 20 in the order, leave the group {10}, giving
     * 1.
     */
    fun obterQuantidadeTotalPeriodoPorFamiliaCliente(): String {
        return "select COUNT(*) from (select * from MXSCAMPROGHISTITENS\n" +
                " inner join MXSCAMPROG on MXSCAMPROGHISTITENS.codcampanha = MXSCAMPROG.codcampanha\n" +
                " WHERE MXSCAMPROGHISTITENS.CODCAMPANHA = :codcampanha\n" +
                " and MXSCAMPROGHISTITENS.CODFAMILIA = :codfamilia \n" +
                " and MXSCAMPROGHISTITENS.CODCLI = :codcli\n" +
                " and MXSCAMPROGHISTITENS.CODPROD not in (select codigo from mxsitempedido where codigo = MXSCAMPROGHISTITENS.codprod)" +
                "group by MXSCAMPROGHISTITENS.codprod)"
    }
    /**
     * Returns every column of the campaign rows for :codcampanha.
     */
    fun queryObterCampanha(): String {
        return "SELECT * \n" +
                "FROM MXSCAMPROG \n" +
                "WHERE CODCAMPANHA = :codcampanha"
    }

    /**
     * Returns one row per campaign family, with its description and color from MXSFAMILIA and its
     * minimum quantity and value. The campaign tipo is repeated on each row. The inner join drops
     * families missing from MXSFAMILIA.
     */
    fun queryObterDetalhesFamilia(): String {
        return "SELECT MXSCAMPROGFAMILIA.codfamilia, MXSFAMILIA.descricao as descricao, " +
                "MXSCAMPROGFAMILIA.qtdminima as qtdminima, MXSCAMPROGFAMILIA.valorminimo as valorminimo,  MXSFAMILIA.cor as cor, mxscamprog.tipo as tipo  \n" +
                "FROM MXSCAMPROG \n" +
                "inner join MXSCAMPROGFAMILIA on mxscamprog.codcampanha = MXSCAMPROGFAMILIA.codcampanha\n" +
                " inner join MXSFAMILIA on MXSCAMPROGFAMILIA.codfamilia = MXSFAMILIA.codfamilia\n" +
                " WHERE MXSCAMPROG.CODCAMPANHA = :codcampanha\n"
    }

    /**
     * Lists order items in any family of the campaign. An item matches only when both CODIGO and
     * CODIGOBARRAS equal the family item's CODPROD and CODAUXILIAR. An item listed in two campaign
     * families appears twice.
     */
    fun queryObterProdutosAdicionadosCampanha(): String {
        return "SELECT ITEMPED.CODIGO, ITEMPED.CODIGOBARRAS, ITEMPED.QUANTIDADE, ITEMPED.PRECOTABELA, ITEMPED.PRECOVENDA \n, ITEMPED.PERDESC, FITEM.CODFAMILIA \n" +
                "FROM MXSITEMPEDIDO  ITEMPED \n" +
                "INNER JOIN  MXSFAMILIAITENS FITEM ON FITEM.CODPROD = ITEMPED.CODIGO AND FITEM.CODAUXILIAR = ITEMPED.CODIGOBARRAS \n" +
                "WHERE FITEM.CODFAMILIA  IN (SELECT CODFAMILIA \n" +
                "FROM MXSCAMPROGFAMILIA \n" +
                "WHERE CODCAMPANHA = :codcampanha) "
    }

    /**
     * Returns the same rows as queryObterProdutosAdicionadosCampanha, with the join written from
     * the family side. There is no GROUP BY, so each matched item and family pair is its own row.
     */
    fun queryObterProdutosAdicionadosCampanhaAgrupadoFamilia(): String {
        return "SELECT CODIGO, CODIGOBARRAS, QUANTIDADE, PRECOTABELA, PRECOVENDA, PERDESC, CODFAMILIA\n" +
                "FROM MXSFAMILIAITENS \n" +
                "INNER JOIN MXSITEMPEDIDO ON MXSFAMILIAITENS.CODPROD = MXSITEMPEDIDO.CODIGO AND MXSFAMILIAITENS.CODAUXILIAR = MXSITEMPEDIDO.CODIGOBARRAS \n" +
                "WHERE CODFAMILIA IN (SELECT CODFAMILIA \n" +
                "                        FROM MXSCAMPROGFAMILIA \n" +
                "                        WHERE CODCAMPANHA = :codcampanha)"
    }

    /**
     * Lists the accelerator products of every campaign family. ITEM_AC_NO_PEDIDO is 'S' when order
     * :codpedido has the product with PRECOVENDA * QUANTIDADE at least IAC.vlminimo (null counts
     * as 0); otherwise it is 'N'. For example, vlminimo 100 and an item of 3 × 30 = 90 gives 'N'.
     * Null family VALORMINIMO and product vlminimo come back as 0.
     */
    fun queryObterProdutosItemAcelerador(): String {
        return "SELECT * FROM (SELECT DISTINCT IAC.CODFAMILIA, FM.DESCRICAO DESC_FAMILIA,  FM.PERCDESC, IAC.CODPROD, PROD.DESCRICAO DESC_PRODUTO \n" +
                ",CASE WHEN ITENS.CODIGO  IS NULL THEN 'N' ELSE 'S' END ITEM_AC_NO_PEDIDO, FM.DESCRICAO NOME_FAMILIA, " +
                "ifnull(CAMPF.VALORMINIMO, 0), CAMPF.QTDMINIMA, ifnull(IAC.vlminimo, 0) \n" +
                "FROM MXSITEMACELERADOR IAC \n" +
                "INNER JOIN MXSCAMPROGFAMILIA CAMPF  ON IAC.CODFAMILIA =  CAMPF.CODFAMILIA \n" +
                "INNER JOIN MXSFAMILIA FM ON IAC.CODFAMILIA = FM.CODFAMILIA \n" +
                "INNER JOIN MXSPRODUT  PROD ON IAC.CODPROD = PROD.CODPROD \n" +
                "LEFT JOIN MXSITEMPEDIDO ITENS ON IAC.CODPROD = ITENS.CODIGO AND ITENS.NUMPED = :codpedido AND ITENS.PRECOVENDA * ITENS.QUANTIDADE >= IFNULL(IAC.VLMINIMO, 0) \n" +
                "WHERE CAMPF.CODCAMPANHA = :codcampanha ) \n"
    }

    /**
     * Applies the same columns and 'S'/'N' rule as queryObterProdutosItemAcelerador, but filters
     * by :codfamilia instead of the campaign. Rows from different campaigns holding the family
     * merge under DISTINCT only when all their values match. VALORMINIMO is returned as stored, so
     * it may be null.
     */
    fun queryObterProdutosItemAceleradorPorFamilia(): String {
        return "SELECT * FROM (SELECT DISTINCT IAC.CODFAMILIA, FM.DESCRICAO DESC_FAMILIA,  FM.PERCDESC, IAC.CODPROD, PROD.DESCRICAO DESC_PRODUTO \n" +
                ",CASE WHEN ITENS.CODIGO  IS NULL THEN 'N' ELSE 'S' END ITEM_AC_NO_PEDIDO, FM.DESCRICAO NOME_FAMILIA, " +
                "CAMPF.VALORMINIMO, CAMPF.QTDMINIMA, ifnull(IAC.vlminimo, 0) \n" +
                "FROM MXSITEMACELERADOR IAC \n" +
                "INNER JOIN MXSCAMPROGFAMILIA CAMPF  ON IAC.CODFAMILIA =  CAMPF.CODFAMILIA \n" +
                "INNER JOIN MXSFAMILIA FM ON IAC.CODFAMILIA = FM.CODFAMILIA \n" +
                "INNER JOIN MXSPRODUT  PROD ON IAC.CODPROD = PROD.CODPROD \n" +
                "LEFT JOIN MXSITEMPEDIDO ITENS ON IAC.CODPROD = ITENS.CODIGO AND ITENS.NUMPED = :codpedido AND ITENS.PRECOVENDA * ITENS.QUANTIDADE >= IFNULL(IAC.VLMINIMO, 0) \n" +
                "WHERE CAMPF.CODFAMILIA = :codfamilia ) \n"
    }

    /**
     * Gives rows for every campaign family that has products in both MXSFAMILIAITENS and
     * MXSPRODUT, with CODPROD fixed at 0 and SEMITEMACELERADOR fixed at 'S'. It does not read
     * MXSITEMACELERADOR. The inner DISTINCT keeps PROD.DESCRICAO, so a family yields one row per
     * distinct product description.
     */
    fun queryObterProdutosSemItemAcelerador(): String {
        return "SELECT DISTINCT CODFAMILIA,\n" +
                "DESCRICAO,\n" +
                "PERCDESC,\n" +
                "CODPROD,\n" +
                "DESCRICAO,\n" +
                "SEMITEMACELERADOR,\n" +
                "DESCRICAO AS NOME_FAMILIA,\n" +
                "VALORMINIMO,\n" +
                "QTDMINIMA FROM (\n" +
                "SELECT DISTINCT FM.CODFAMILIA,\n" +
                "FM.DESCRICAO,\n" +
                "FM.PERCDESC,\n" +
                "0 AS CODPROD,\n" +
                "PROD.DESCRICAO,\n" +
                "'S' AS SEMITEMACELERADOR,\n" +
                "FM.DESCRICAO AS NOME_FAMILIA,\n" +
                "CAMPF.VALORMINIMO,\n" +
                "CAMPF.QTDMINIMA\n" +
                "FROM MXSFAMILIA FM\n" +
                "INNER JOIN MXSCAMPROGFAMILIA CAMPF  ON FM.CODFAMILIA =  CAMPF.CODFAMILIA \n" +
                "INNER JOIN MXSFAMILIAITENS FI ON FI.CODFAMILIA = FM.CODFAMILIA\n" +
                "INNER JOIN MXSPRODUT  PROD ON FI.CODPROD = PROD.CODPROD \n" +
                "WHERE CAMPF.CODCAMPANHA = :codcampanha)"
    }

    /**
     * Returns distinct (family, product) pairs from the current order within the campaign
     * families, highest codprod first. For example, two lines of product 5 and one of product 7 in
     * family 1 give (1,7) and (1,5), so rows per family equal its different products.
     */
    fun queryObterQuantidadeTotalFamilias(): String {
        return "SELECT CODFAMILIA AS codfamilia, CODPROD as codprod\n" +
                "FROM (SELECT CODFAMILIA, CODPROD \n" +
                "        FROM MXSFAMILIAITENS \n" +
                "        INNER JOIN MXSITEMPEDIDO ON MXSFAMILIAITENS.CODPROD = MXSITEMPEDIDO.CODIGO AND MXSFAMILIAITENS.CODAUXILIAR = MXSITEMPEDIDO.CODIGOBARRAS \n" +
                "        WHERE CODFAMILIA IN (SELECT CODFAMILIA \n" +
                "                                FROM MXSCAMPROGFAMILIA \n" +
                "                                WHERE CODCAMPANHA = :codcampanha)) \n" +
                "GROUP BY CODFAMILIA, CODPROD \n" +
                "ORDER BY CODPROD DESC"
    }

    /**
     * Sums VLDESCONTO over every client's history for the campaign, giving 0 when there are no
     * rows.
     */
    fun queryObterValorTotalDescontoPeriodoCampanha(): String {
        return "SELECT IFNULL(SUM(VLDESCONTO),0) FROM MXSCAMPROGHIST WHERE CODCAMPANHA = :codcampanha "
    }

    /**
     * Counts campaign families the client has met from history alone. A family counts when
     * QTDMINIMA is at most its number of history rows (not distinct products). When VALORMINIMO >
     * 0, the sum of VLVENDA * QUANTIDADE must also reach VALORMINIMO. A family without history
     * gives a null subquery, so it is not counted. For example, QTDMINIMA 3, VALORMINIMO 500, four
     * rows totalling 450 is not counted.
     */
    fun queryObterValorTotalFamiliaAcumuladaText(): String {
        return """
            SELECT COUNT(*) 
            FROM MXSCAMPROGFAMILIA CPFM 
            WHERE CODCAMPANHA = :codcampanha
            AND QTDMINIMA <= (SELECT COUNT(*) AS COUNT 
                                   FROM MXSCAMPROGHISTITENS
                                   WHERE CODCAMPANHA = :codcampanha AND CODCLI = :codcli
                                   AND CODFAMILIA = CPFM.CODFAMILIA
                                   GROUP BY CODFAMILIA )
            AND CASE WHEN VALORMINIMO > 0 
                   THEN (VALORMINIMO <= (SELECT SUM(VLVENDA * QUANTIDADE) AS PRECO 
                                           FROM MXSCAMPROGHISTITENS
                                           WHERE CODCAMPANHA = :codcampanha AND CODCLI = :codcli 
                                           AND CODFAMILIA = CPFM.CODFAMILIA
                                           GROUP BY CODFAMILIA)) 
                   ELSE 1 = 1 END

            """.trimIndent()
    }

    /**
     * Counts campaign families met by the current order plus the client's history. Quantity uses
     * UNION of (product, family) pairs, so a product in both counts once. For example, QTDMINIMA
     * 2, order product 5, history products 5 and 8 gives 2 and passes. Value adds order
     * PRECOTABELA * QUANTIDADE to history VLVENDA * QUANTIDADE with UNION ALL. The last condition
     * requires an order item in the family, matched by product code only.
     */
    fun queryTotalFamiliasVendaAtualText(): String {
        return """
            SELECT COUNT(*)
            FROM MXSCAMPROGFAMILIA CPFM 
            WHERE CODCAMPANHA = :codcampanha
            AND QTDMINIMA <= (SELECT COUNT(*) AS COUNT 
                                   FROM (
                                       SELECT CODPROD, CODFAMILIA FROM MXSFAMILIAITENS 
                                       INNER JOIN MXSITEMPEDIDO ON MXSFAMILIAITENS.CODPROD = MXSITEMPEDIDO.CODIGO 
                                       AND MXSFAMILIAITENS.CODAUXILIAR = MXSITEMPEDIDO.CODIGOBARRAS 
                                       WHERE CODFAMILIA = CPFM.CODFAMILIA 
                                   UNION 
                                       SELECT CODPROD, CODFAMILIA FROM MXSCAMPROGHISTITENS
                                       WHERE CODCAMPANHA = :codcampanha AND CODCLI = :codcli
                                       AND CODFAMILIA = CPFM.CODFAMILIA
                               ) GROUP BY CODFAMILIA )
            AND CASE WHEN VALORMINIMO > 0 
               THEN (VALORMINIMO <= (SELECT SUM(PRECO) AS PRECO 
                                       FROM ( 
                                       SELECT CODPROD, CODFAMILIA, (PRECOTABELA * QUANTIDADE) AS PRECO 
                                               FROM MXSFAMILIAITENS 
                                               INNER JOIN MXSITEMPEDIDO ON MXSFAMILIAITENS.CODPROD = MXSITEMPEDIDO.CODIGO
                                               AND MXSFAMILIAITENS.CODAUXILIAR = MXSITEMPEDIDO.CODIGOBARRAS
                                       UNION ALL 
                                       SELECT CODPROD, CODFAMILIA, (VLVENDA * QUANTIDADE) AS PRECO
                                               FROM MXSCAMPROGHISTITENS
                                               WHERE CODCAMPANHA = :codcampanha AND CODCLI = :codcli) 
                                       WHERE CODFAMILIA = CPFM.CODFAMILIA
                                       GROUP BY CODFAMILIA)) 
               ELSE 1 = 1 END
            AND (SELECT COUNT(*) FROM MXSITEMPEDIDO P INNER JOIN MXSFAMILIAITENS I ON I.CODPROD = P.CODIGO WHERE I.CODFAMILIA = CPFM.CODFAMILIA) > 0

            """.trimIndent()
    }
    /**
     * Sums PRECOTABELA * QUANTIDADE per campaign family over matching order items, largest first;
     * it uses table price, not PRECOVENDA. For example, items 2 × 10 and 1 × 30 in family 4 give
     * (4, 50).
     */
    fun queryObterValorTotalFamilias(): String {
        return  "SELECT CODFAMILIA AS codfamilia, SUM(PRECO) AS preco\n" +
                "FROM (SELECT CODFAMILIA, (PRECOTABELA * QUANTIDADE) AS PRECO\n" +
                "        FROM MXSFAMILIAITENS \n" +
                "        INNER JOIN MXSITEMPEDIDO ON MXSFAMILIAITENS.CODPROD = MXSITEMPEDIDO.CODIGO AND MXSFAMILIAITENS.CODAUXILIAR = MXSITEMPEDIDO.CODIGOBARRAS \n" +
                "        WHERE CODFAMILIA IN (SELECT CODFAMILIA \n" +
                "                                FROM MXSCAMPROGFAMILIA \n" +
                "                                WHERE CODCAMPANHA = :codcampanha)) \n" +
                "GROUP BY CODFAMILIA \n" +
                "ORDER BY PRECO DESC"
    }
    /**
     * Sums VLVENDA in the client's campaign history, giving 0 when there are none. The text
     * matches queryObterValorTotalVendaPeriodoCampanhaPorCliente apart from a trailing space.
     */
    fun queryObterValorTotalVendaPeriodoCampanha(): String {
        return "SELECT IFNULL(SUM(VLVENDA),0) FROM MXSCAMPROGHIST WHERE CODCAMPANHA = :codcampanha and CODCLI = :codcli "
    }

    fun queryObterValorTotalVendaPeriodoCampanhaPorCliente(): String {
        return "SELECT IFNULL(SUM(VLVENDA),0) FROM MXSCAMPROGHIST WHERE CODCAMPANHA = :codcampanha and CODCLI = :codcli"
    }

    /**
     * Narrows the client's history sum to one :codfamilia, still giving 0 when there are no rows.
     */
    fun queryObterValorTotalVendaPeriodoPorFamiliaCliente(): String {
        return "SELECT IFNULL(SUM(VLVENDA),0) FROM MXSCAMPROGHIST WHERE CODCAMPANHA = :codcampanha  and CODFAMILIA = :codfamilia and CODCLI = :codcli "
    }

}
