/*
 * Builds the query for one product line of an indemnity drawn from a past order. It returns the
 * quantity and price from that order's items alongside the current table price for the region, the
 * unit count, and the product's indemnity percentage and deadline. The caller must replace the
 * curly-brace markers in the text and bind the named parameters before running it.
 */
package selratia.android.sql;

public abstract class SQLIndenizacoes {

    public static String CarregarItemIndenizacao()
    {
        StringBuilder Query = new StringBuilder();

        Query.append("SELECT  \n");
        Query.append(" mxsprodut.codprod, \n");
        Query.append("  hprd.qt AS qtpedido, \n");
        Query.append(" TRIM (mxsprodut.descricao) AS descricao, \n");
        // {INDEXPRECO} is substituted into the column name, selecting which pvenda column of
        // mxstabpr is read.
        Query.append(" mxstabpr.pvenda{INDEXPRECO} AS pvenda, \n");
        Query.append(" hprd.pvenda  AS hist_pvenda, \n");
        // A null or zero unit count reads as 1.
        Query.append(" CASE WHEN IFNULL (mxsprodut.qtunit, 0) = 0 THEN 1 ELSE mxsprodut.qtunit END qtunit, \n");
        // The stored percentage is divided by 100, and a null gives 0.
        Query.append(" IFNULL (mxsprodut.perindeniz / 100, 0) as perindeniz, \n");
        Query.append(" IFNULL (mxsprodut.prazomaxindenizacao , 0) as prazomaxindenizacao  \n");
        Query.append("FROM  \n");
        Query.append(" mxsprodut \n");
        Query.append(" inner join mxstabpr on mxstabpr.codprod = mxsprodut.codprod \n");
        // Joining on :numped limits the result to products present in that order's items (hprd).
        Query.append(" inner join mxshistoricopedc hped on hped.numped = :numped  \n");
        Query.append(" inner join mxshistoricopedi hprd on hprd.codprod = mxsprodut.codprod AND hprd.numped = hped.numped  \n");
        Query.append(" inner join mxsfornec on mxsfornec.codfornec = mxsprodut.codfornec \n");
        Query.append(" left join mxsprodfilial on mxsprodfilial.codprod = mxsprodut.codprod and mxsprodfilial.codfilial = :codfilial \n");
        Query.append(" left join mxsusurfornec on mxsusurfornec.codfornec = mxsfornec.codfornec AND mxsusurfornec.codusur = :codusur \n");
        Query.append("WHERE  \n");
        Query.append(" mxstabpr.numregiao = :numregiao \n");
        Query.append(" AND mxsprodut.codprod = :codprod \n");
        Query.append(" {FILTRAR_OBS_PRODUTO} \n");
        // The product must be for resale and not deleted. A missing mxsprodfilial row passes,
        // because the IFNULL defaults read as allowed and not banned.
        Query.append(" AND IFNULL (mxsprodut.revenda, 'S') = 'S' \n");
        Query.append(" AND mxsprodut.dtexclusao IS NULL \n");
        Query.append(" AND IFNULL(mxsprodfilial.enviarforcavendas, 'S') = 'S'  \n");
        Query.append(" AND IFNULL(mxsprodfilial.proibidavenda, 'N') = 'N' \n");
        Query.append(" {VADITIONALPARAM}");

        return Query.toString();
    }
}
