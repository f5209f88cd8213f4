/*
 * Builds the SQLite query texts that pick MXSPROMC rows applying to one order's MXSITEMPEDIDO rows
 * (:NUMPED), read their MXSPROMI detail rows, and write a result row into mxsbrindeqts. Each
 * static method only returns a SQL string and holds no state, so the caller opens the database,
 * binds every :NAME parameter and reads the lowercase column aliases. Most order-level queries
 * share the same gates. Today must fall between DTINICIO and DTFIM. CLASSEVENDA, CODATIV,
 * NUMREGIAO, CODFILIAL and CODSUPERVISOR must each match the bound value or be left open. The
 * variants then split MXSPROMC rows by TIPOCAMPANHA, PRODUTOPRINC, OBRIGAVENDAMIX, CODFORNEC and
 * GRUPOCAMPANHA, while the detail queries are keyed by one :CODIGO.
 */
package selratia.android.sql;

/**
 * Declared abstract and given only static methods and no fields, so nothing is kept between calls
 * and every query text depends only on which method is called.
 */
public abstract class SQLBrindes {

    /**
     * Returns one row per MXSPROMC row that has CODFORNEC set and CODPROD null, with vlvenda
     * summing QUANTIDADE times PRECOVENDA over the order's items whose product carries that same
     * CODFORNEC.
     */
    public static String ListarCampanhaBrindesForncedorValor(){
        // The comma joins are cross joins filtered in WHERE, so each matching order item pairs
        // with each qualifying MXSPROMC row of its supplier. If two items of supplier 10 are 3 x
        // 5.00 and 2 x 7.50, every qualifying MXSPROMC row with CODFORNEC 10 gets vlvenda 30.00.
        // No price filter applies here, so a zero-price line adds 0. :NUMPED appears twice, but
        // SQLite gives a repeated named parameter a single index, so one binding fills both. An
        // unknown :CODCLI matches no MXSCLIENT row and empties the result.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,MXSPROMC.CODFORNEC as codfornec \n" +
                "      ,IFNULL(MXSPROMC.MULTIPLO, 'N') as multiplo \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE * MXSITEMPEDIDO.PRECOVENDA) as vlvenda \n" +
                "      ,TRIM(UPPER(MXSPROMC.OBS1)) as obs1 \n" +
                "      ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N') as usadebcredrcabrind \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSFORNEC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (MXSPRODUT.CODFORNEC = MXSPROMC.CODFORNEC) \n" +
                "AND    (MXSPROMC.CODPROD IS NULL) \n" +
                "AND    MXSPRODUT.CODFORNEC = MXSFORNEC.CODFORNEC \n" +
                "AND    ((MXSPROMC.GRUPOCAMPANHA IS NULL) OR \n" +
                "      (MXSPROMC.GRUPOCAMPANHA = MXSFORNEC.GRUPOCAMPANHA)) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    MXSITEMPEDIDO.NUMPED = :NUMPED \n" +
                "       \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,MXSPROMC.CODFORNEC \n" +
                "         ,IFNULL(MXSPROMC.MULTIPLO, 'N') \n" +
                "         ,TRIM(UPPER(MXSPROMC.OBS1)) \n" +
                "         ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N')";
    }
    /**
     * Same shape as ListarCampanhaBrindesForncedorValor, but it does not tie the product's
     * CODFORNEC to MXSPROMC.CODFORNEC and it groups by GRUPOCAMPANHA. It also requires CODATIV to
     * match or be null, and it skips order lines whose PRECOTABELA or PRECOVENDA is zero or null.
     */
    public static String ListarCampanhaBrindesForncedorValorGrupo(){
        // Because only the supplier's GRUPOCAMPANHA links products to the MXSPROMC row, a row with
        // a null GRUPOCAMPANHA sums every priced order item whose product has a MXSFORNEC row. A
        // row with GRUPOCAMPANHA 'A' sums only items whose supplier's GRUPOCAMPANHA is 'A'. For
        // example, items of supplier groups A (40.00) and B (25.00) give 65.00 to a null-group row
        // and 40.00 to an 'A' row.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,MXSPROMC.GRUPOCAMPANHA as grupocampanha \n" +
                "      ,IFNULL(MXSPROMC.MULTIPLO, 'N') as multiplo \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE * MXSITEMPEDIDO.PRECOVENDA) as vlvenda \n" +
                "      ,TRIM(UPPER(MXSPROMC.OBS1)) as obs1 \n" +
                "      ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N') as usadebcredrcabrind \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSFORNEC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (MXSPROMC.CODPROD IS NULL) \n" +
                "AND    MXSPRODUT.CODFORNEC = MXSFORNEC.CODFORNEC \n" +
                "AND    ((MXSPROMC.GRUPOCAMPANHA IS NULL) OR \n" +
                "       (MXSPROMC.GRUPOCAMPANHA = MXSFORNEC.GRUPOCAMPANHA)) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    MXSITEMPEDIDO.NUMPED = :NUMPED \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                " \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,MXSPROMC.GRUPOCAMPANHA \n" +
                "         ,IFNULL(MXSPROMC.MULTIPLO, 'N') \n" +
                "         ,TRIM(UPPER(MXSPROMC.OBS1)) \n" +
                "         ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N')\n";
    }
    /**
     * Returns the largest VLVENDAMAX among the MXSPROMI rows of one CODIGO, as the single column
     * vlvendamaxgeral.
     */
    public static String ListarCampanhaBrindesForncedorValorMaiorValor(){
        // An aggregate without GROUP BY always yields exactly one row. When the CODIGO has no
        // MXSPROMI rows, or all their VLVENDAMAX values are null, the value is NULL rather than an
        // empty result, so the reader must handle null.
        return "SELECT MAX(VLVENDAMAX) as vlvendamaxgeral \n" +
                "FROM   MXSPROMI \n" +
                "WHERE  CODIGO = :CODIGO";
    }
    /**
     * Lists the MXSPROMI rows of one CODIGO with their quantity and sale-value limits. The two
     * restriction columns are reported as 0 when null, so a reader can compare them numerically
     * without null checks.
     */
    public static String ListarCampanhaBrindesItens(){
        // Ordering by VLVENDAMAX DESC puts the highest upper value first. SQLite sorts NULL below
        // every value, so rows with a null VLVENDAMAX come last. Rows with equal VLVENDAMAX have
        // no defined order between them.
        return "SELECT CODPROD as codprod \n" +
                "      ,QT as qt \n" +
                "      ,VLVENDAMIN as vlvendamin \n" +
                "      ,VLVENDAMAX as vlvendamax \n" +
                "      ,IFNULL(RESTRICAOVALORMIN, 0) as restricaovalormin \n" +
                "      ,IFNULL(RESTRICAOQTMIN, 0) as restricaoqtmin \n" +
                "FROM   MXSPROMI \n" +
                "WHERE  CODIGO = :CODIGO \n" +
                "ORDER  BY VLVENDAMAX DESC";
    }
    /**
     * Aggregates the lines of one product (:CODIGOPRODUTO) in one order. qt is the total quantity
     * over all of those lines, while total is the largest single rounded line value, not the sum.
     */
    public static String ListarCampanhaBrindesPedidoItemPedido(){
        return "SELECT \n" +
                "      SUM(QUANTIDADE) as qt \n" +
                "      ,MAX (ROUND (QUANTIDADE * PRECOVENDA, 2)) as total \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "WHERE  NUMPED = :NUMPED \n" +
                "AND    CODIGO = :CODIGOPRODUTO";
    }
    /**
     * Like ListarCampanhaBrindesItens but keeps only MXSPROMI rows flagged PRODOBRIG 'S', in the
     * same VLVENDAMAX DESC order and without the restriction columns.
     */
    public static String ListarCampanhaBrindesPedidoItensObrigatorio(){
        // IFNULL maps a null PRODOBRIG to 'N', so only an explicit 'S' marks a row. Any other
        // value, lowercase 's' included, leaves it out.
        return "SELECT CODPROD as codprod \n" +
                "      ,QT as qt \n" +
                "      ,VLVENDAMIN as vlvendamin \n" +
                "      ,VLVENDAMAX as vlvendamax \n" +
                "FROM   MXSPROMI \n" +
                "WHERE  CODIGO = :CODIGO \n" +
                "AND   IFNULL(PRODOBRIG,'N') = 'S' \n" +
                "ORDER  BY VLVENDAMAX DESC";
    }
    /**
     * Groups, per MXSPROMC row, the order items that are listed directly in its MXSPROMI rows
     * (exact product code). It only considers rows with no GRUPOCAMPANHA, no CODFORNEC,
     * PRODUTOPRINC 'N' and a TIPOCAMPANHA that is null or a single space. It returns qtbrinde and
     * variosbrinde with 0 and 'N' defaults.
     */
    public static String ListarCampanhaBrindesPedidoMix(){
        // qtprod counts distinct CODPRODPRINC over all MXSPROMI items of the row, ordered or not,
        // so items A and B under principal P plus C under Q give 2. qtprodmax counts the order
        // lines reaching their MXSPROMI.QT. qtprodzero counts QT = 0 items matching a line's
        // principal code. The outer filter also requires MXSPROMC.NUMREGIAO IS NULL, so the region
        // gate passes only when the row has no MXSPROMCREGIAO entries or lists :NUMREGIAO there.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') as variosbrinde \n" +
                "      ,(SELECT COUNT(DISTINCT(P.CODPRODPRINC)) \n" +
                "        FROM   MXSPROMI  I \n" +
                "              ,MXSPRODUT P \n" +
                "        WHERE  I.CODIGO = MXSPROMC.CODIGO \n" +
                "        AND    I.CODPROD = P.CODPROD) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSITEMPEDIDO \n" +
                "                 ,MXSPROMI \n" +
                "                 ,MXSPRODUT \n" +
                "                 ,MXSPROMC C \n" +
                "           WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "           AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPROD) \n" +
                "           AND    (MXSPROMI.CODIGO = C.CODIGO) \n" +
                "           AND    (C.CODIGO = MXSPROMC.CODIGO) \n" +
                "           AND    (C.DTINICIO <= DATE('Now', 'start of day')) \n" +
                "           AND    (C.DTFIM >= DATE('Now', 'start of day')) \n" +
                "           AND    (C.CODFORNEC IS NULL) \n" +
                "           AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "           AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT))) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI  I \n" +
                "                 ,MXSPRODUT P \n" +
                "           WHERE  I.CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    I.CODPROD = P.CODPRODPRINC \n" +
                "           AND    P.CODPROD = MXSITEMPEDIDO.CODIGO \n" +
                "           AND    I.QT = 0)) as qtprodzero \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    ((MXSPROMC.NUMREGIAO IS NULL)) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = ' ') \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N')";
    }
    /**
     * Selects quantity-type ('QT') MXSPROMC rows with PRODUTOPRINC 'S' and TIPOTOTALPRODPRINC 'G',
     * matching order items to MXSPROMI through the product's CODPRODPRINC, so every variant of a
     * listed principal code counts.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincGeral(){
        // qt and qtvenda are the same sum, exposed under both names. qtprod counts the distinct
        // principal codes that were ordered, and qtprodmax is the total MXSPROMI item count of the
        // row; the MAX only collapses a value that is constant per group. A null
        // TIPOTOTALPRODPRINC defaults to 'I', so such rows appear only in
        // ListarCampanhaBrindesPedidoProdPrincIndividual.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') as obrigavendamix \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,COUNT(DISTINCT(MXSPRODUT.CODPRODPRINC)) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI  I \n" +
                "                 ,MXSPRODUT P \n" +
                "           WHERE  I.CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    I.CODPROD = P.CODPRODPRINC \n" +
                "           AND    P.CODPROD = MXSITEMPEDIDO.CODIGO \n" +
                "           AND    I.QT = 0)) as qtprodzero \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPRODPRINC) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN \n" +
                "      (SELECT NUMREGIAO \n" +
                "          FROM   MXSPROMCREGIAO \n" +
                "          WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "       \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = 'QT') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOTOTALPRODPRINC, 'I') = 'G') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO";
    }
    /**
     * Breaks one CODIGO down by principal code, giving the MXSPROMI quantity target next to the
     * order's summed quantity and the number of distinct ordered variants under that principal.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincGeralItens(){
        // For principal P with QT 10, ordered variants P1 x 4 and P2 x 7 give qtvenda 11 and
        // qtprod 2. Only the date window, CODFORNEC null and :NUMPED filter here; client, region,
        // branch and price gates are not repeated. A principal with no ordered variant produces no
        // row.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,MXSPRODUT.CODPRODPRINC as codprodprinc \n" +
                "      ,MXSPROMI.QT as qt \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPRODPRINC) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (MXSPROMC.CODIGO = :CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,MXSPRODUT.CODPRODPRINC \n" +
                "         ,MXSPROMI.QT";
    }
    /**
     * Same query as ListarCampanhaBrindesPedidoProdPrincGeral except that it takes
     * TIPOTOTALPRODPRINC 'I'. Because null defaults to 'I', rows without that column set land
     * here.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincIndividual(){
        // Columns and their meaning match the 'G' variant. Since an MXSPROMC row has a single
        // TIPOTOTALPRODPRINC, a given CODIGO can appear in at most one of the two results.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') as obrigavendamix \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,COUNT(DISTINCT(MXSPRODUT.CODPRODPRINC)) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI  I \n" +
                "                 ,MXSPRODUT P \n" +
                "           WHERE  I.CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    I.CODPROD = P.CODPRODPRINC \n" +
                "           AND    P.CODPROD = MXSITEMPEDIDO.CODIGO \n" +
                "           AND    I.QT = 0)) as qtprodzero \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPRODPRINC) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN \n" +
                "      (SELECT NUMREGIAO \n" +
                "          FROM   MXSPROMCREGIAO \n" +
                "          WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "       \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = 'QT') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOTOTALPRODPRINC, 'I') = 'I') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO";
    }
    /**
     * Per-principal breakdown for one CODIGO, identical to
     * ListarCampanhaBrindesPedidoProdPrincGeralItens but also requiring PRODUTOPRINC 'S'.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincIndividualItens(){
        // If the bound CODIGO has PRODUTOPRINC 'N' or null, this returns no rows even when its
        // items were ordered, whereas the Geral variant would still list them.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,MXSPRODUT.CODPRODPRINC as codprodprinc \n" +
                "      ,MXSPROMI.QT as qt \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPRODPRINC) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (MXSPROMC.CODIGO = :CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,MXSPRODUT.CODPRODPRINC \n" +
                "         ,MXSPROMI.QT";
    }
    /**
     * One of four queries split by PRODUTOPRINC and OBRIGAVENDAMIX. This one takes 'N' for both,
     * with the TIPOCAMPANHA value supplied by the caller. Items match by exact product code, and a
     * line counts only if its QUANTIDADE reaches the item's MXSPROMI.QT.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincNMixN(){
        // With three MXSPROMI items at QT 5 and order lines A x 6, B x 2, C x 5, line B is
        // dropped. That gives qt_vendida 11, qtprod_vend 2 and qtprod_camp 3. A stored null
        // TIPOCAMPANHA compares as a single space, so binding ' ' selects those rows.
        // valor_vendido treats null quantity or price as 0.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N') as obrigavendamix \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt_vendida \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor_vendido \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod_vend \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprod_camp \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') = 'N') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = :TIPOCAMPANHA) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N')";
    }
    /**
     * Differs from ListarCampanhaBrindesPedidoProdPrincNMixN only in requiring OBRIGAVENDAMIX 'S'.
     * For one TIPOCAMPANHA, the two split the PRODUTOPRINC 'N' rows with no overlap.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincNMixS(){
        // The column list and aliases are identical to the NMixN query, so one reader can parse
        // either result. The per-line QT threshold, price filters and region, branch and
        // supervisor gates are the same.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N') as obrigavendamix \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt_vendida \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor_vendido \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod_vend \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprod_camp \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') = 'S') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = :TIPOCAMPANHA) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N')";
    }
    /**
     * The PRODUTOPRINC 'S', OBRIGAVENDAMIX 'N' member of the four-way split. Matching stays by
     * exact product code (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD), not by CODPRODPRINC as in the
     * ProdPrincGeral and ProdPrincIndividual queries.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincSMixN(){
        // The extra MXSPRODUT join on MXSPROMI.CODPROD keeps only items whose product exists in
        // MXSPRODUT; it adds no column and no principal-code matching. Aggregates follow the NMixN
        // example, so a line below its QT is left out of every count and sum.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N') as obrigavendamix \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt_vendida \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor_vendido \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod_vend \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprod_camp \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "      ,MXSPRODUT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') = 'N') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = :TIPOCAMPANHA) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N')";
    }
    /**
     * The PRODUTOPRINC 'S', OBRIGAVENDAMIX 'S' member of the split. Apart from those two flags it
     * equals ListarCampanhaBrindesPedidoProdPrincSMixN.
     */
    public static String ListarCampanhaBrindesPedidoProdPrincSMixS(){
        // As in the other three variants, grouping on the IFNULL forms of the MXSPROMC columns
        // yields exactly one row per CODIGO, with the same defaults returned in the select list.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N') as obrigavendamix \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt_vendida \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor_vendido \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod_vend \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprod_camp \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "      ,MXSPRODUT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') = 'S') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = :TIPOCAMPANHA) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE,'N') \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX,'N')";
    }
    /**
     * Selects quantity-type ('QT') MXSPROMC rows with PRODUTOPRINC 'N', matching order lines by
     * exact product code where the line quantity reaches MXSPROMI.QT. It reports totals plus
     * qtminbrinde, the smallest ratio of line quantity to item QT.
     */
    public static String ListarCampanhaBrindesPedidoQT(){
        // The CASE divides by 1 when QT is 0, where SQLite would otherwise return NULL for the
        // division. If quantities are integers, SQLite truncates the quotient: 7 over QT 3 gives 2
        // and 9 over QT 4 gives 2, so qtminbrinde is 2. With real values the results are 2.33 and
        // 2.25, so it is 2.25. qtprodzero counts QT = 0 items of the exact product. Unlike the VL
        // query, no price filter applies here.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') as obrigavendamix \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0) as qttotvenda \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    CODPROD = MXSITEMPEDIDO.CODIGO \n" +
                "           AND    QT = 0)) as qtprodzero \n" +
                "      ,MIN((MXSITEMPEDIDO.QUANTIDADE / (CASE \n" +
                "             WHEN IFNULL(MXSPROMI.QT, 0) = 0 THEN \n" +
                "              1 \n" +
                "             ELSE \n" +
                "              MXSPROMI.QT \n" +
                "           END))) as qtminbrinde \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN \n" +
                "      (SELECT NUMREGIAO \n" +
                "          FROM   MXSPROMCREGIAO \n" +
                "          WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "       \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = 'QT') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') \n" +
                "      ,IFNULL(MXSPROMC.QTTOTVENDA,0)";
    }
    /**
     * Selects MXSPROMC rows whose TIPOCAMPANHA is exactly 'VO' and sums the rounded line values of
     * the order's items. When CODFORNEC is set, only that supplier's products count; when it is
     * null, every line counts.
     */
    public static String ListarCampanhaBrindesPedidoValorTotItemObrigatorio(){
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.MULTIPLO, 'N') as multiplo \n" +
                "      ,MXSPROMC.VLTOTVENDA as vltotvenda \n" +
                "      ,MXSPROMC.CODPROD as codprod \n" +
                "      ,MXSPROMC.QTBRINDE as qtbrinde \n" +
                "      ,SUM(ROUND(MXSITEMPEDIDO.QUANTIDADE * MXSITEMPEDIDO.PRECOVENDA, 2)) as tot_itens \n" +
                "      ,TRIM(UPPER(MXSPROMC.OBS1)) as obs1 \n" +
                "      ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N') as usadebcredrcabrind \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "       \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    ((MXSPROMC.CODFORNEC IS NULL) OR \n" +
                "      (MXSPRODUT.CODFORNEC = MXSPROMC.CODFORNEC)) \n" +
                "AND    (MXSPROMC.TIPOCAMPANHA = 'VO') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN \n" +
                "      (SELECT NUMREGIAO \n" +
                "          FROM   MXSPROMCREGIAO \n" +
                "          WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                " \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,IFNULL(MXSPROMC.MULTIPLO, 'N') \n" +
                "         ,MXSPROMC.VLTOTVENDA \n" +
                "         ,MXSPROMC.CODPROD \n" +
                "         ,MXSPROMC.QTBRINDE \n" +
                "         ,TRIM(UPPER(MXSPROMC.OBS1)) \n" +
                "         ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N')";
    }
    /**
     * Selects 'VR' MXSPROMC rows with PRODUTOPRINC 'N' and returns tot_itens, computed as in
     * ListarCampanhaBrindesPedidoValorTotItemObrigatorio, together with the row's minimum value
     * and quantity restriction figures.
     */
    public static String ListarCampanhaBrindesPedidoValorTotRestricao(){
        // VLTOTVENDA, QTBRINDE and both restriction columns default to 0 here, so a missing limit
        // reads as 0 instead of null. CODPROD is still returned raw. The supplier rule is the
        // same: a null CODFORNEC counts every order line, and a set one counts only that
        // supplier's products.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.MULTIPLO, 'N') as multiplo \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA,0) as vltotvenda \n" +
                "      ,MXSPROMC.CODPROD as codprod \n" +
                "      ,IFNULL(MXSPROMC.QTBRINDE,0) as qtbrinde \n" +
                "      ,IFNULL(MXSPROMC.RESTRICAOVALORMIN,0) as restricaovalormin \n" +
                "      ,IFNULL(MXSPROMC.RESTRICAOQTMIN,0) as restricaoqtmin \n" +
                "      ,SUM(ROUND(MXSITEMPEDIDO.QUANTIDADE * MXSITEMPEDIDO.PRECOVENDA, 2)) as tot_itens \n" +
                "      ,TRIM(UPPER(MXSPROMC.OBS1)) as obs1 \n" +
                "      ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N') as usadebcredrcabrind \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPRODUT \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    ((MXSPROMC.CODFORNEC IS NULL) OR \n" +
                "      (MXSPRODUT.CODFORNEC = MXSPROMC.CODFORNEC)) \n" +
                "AND    (MXSPROMC.TIPOCAMPANHA = 'VR') \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,IFNULL(MXSPROMC.MULTIPLO, 'N') \n" +
                "         ,IFNULL(MXSPROMC.VLTOTVENDA,0) \n" +
                "         ,MXSPROMC.CODPROD \n" +
                "         ,IFNULL(MXSPROMC.QTBRINDE,0) \n" +
                "         ,IFNULL(MXSPROMC.RESTRICAOVALORMIN,0) \n" +
                "         ,IFNULL(MXSPROMC.RESTRICAOQTMIN,0) \n" +
                "         ,TRIM(UPPER(MXSPROMC.OBS1)) \n" +
                "         ,IFNULL(MXSPROMC.USADEBCREDRCABRIND, 'N')";
    }
    /**
     * Selects value-type ('VL') MXSPROMC rows with PRODUTOPRINC 'N', matching lines by exact
     * product where the quantity reaches MXSPROMI.QT. It returns the value thresholds with the
     * summed quantity, the summed value and per-row item counts.
     */
    public static String ListarCampanhaBrindesPedidoVL(){
        // valor is the sum of quantity times price with nulls as 0; lines with zero or null
        // PRECOTABELA or PRECOVENDA are already excluded. vltotvenda and vltotvendamax default to
        // 0. qtminbrinde follows the same division rule as the QT query, including truncation when
        // both operands are integers.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') as obrigavendamix \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA, 0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDAMAX, 0) as vltotvendamax \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    CODPROD = MXSITEMPEDIDO.CODIGO \n" +
                "           AND    QT = 0)) as qtprodzero \n" +
                "      ,MIN((MXSITEMPEDIDO.QUANTIDADE / \n" +
                "           (CASE \n" +
                "             WHEN IFNULL(MXSPROMI.QT, 0) = 0 THEN \n" +
                "              1 \n" +
                "             ELSE \n" +
                "              MXSPROMI.QT \n" +
                "           END)  )) as qtminbrinde \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "  \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'N') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = 'VL') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA, 0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDAMAX, 0)";
    }
    /**
     * Value-type ('VL') variant for PRODUTOPRINC 'S'. The line must equal an MXSPROMI product, and
     * that product must be the CODPRODPRINC of the line's own MXSPRODUT row.
     */
    public static String ListarCampanhaBrindesPedidoVLProdPrinc(){
        // Both join conditions hold only when a product's CODPROD equals its own CODPRODPRINC, so
        // a variant ordered under a different principal code yields no row here. For qtprodzero,
        // the QT = 0 item may match either the product code or its principal code, looked up by
        // the scalar subquery.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') as obrigavendamix \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') as variosbrinde \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA, 0) as vltotvenda \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDAMAX, 0) as vltotvendamax \n" +
                "      ,SUM(MXSITEMPEDIDO.QUANTIDADE) as qt \n" +
                "      ,SUM(IFNULL(MXSITEMPEDIDO.QUANTIDADE, 0) * \n" +
                "           IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0)) as valor \n" +
                "      ,COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO)) as qtprodmax \n" +
                "      ,MAX((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMI \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO \n" +
                "           AND    ((CODPROD = MXSITEMPEDIDO.CODIGO) OR \n" +
                "                 (CODPROD = \n" +
                "                 (SELECT P.CODPRODPRINC \n" +
                "                     FROM   MXSPRODUT P \n" +
                "                     WHERE  P.CODPROD = MXSITEMPEDIDO.CODIGO))) \n" +
                "           AND    QT = 0)) as qtprodzero \n" +
                "      ,MIN((MXSITEMPEDIDO.QUANTIDADE / (CASE \n" +
                "             WHEN IFNULL(MXSPROMI.QT, 0) = 0 THEN \n" +
                "              1 \n" +
                "             ELSE \n" +
                "              MXSPROMI.QT \n" +
                "           END))) AS qtminbrinde \n" +
                "FROM   MXSITEMPEDIDO \n" +
                "      ,MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "      ,MXSCLIENT \n" +
                "      ,MXSPRODUT \n" +
                "WHERE  (MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) \n" +
                "AND    (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CODPROD) \n" +
                "AND    (MXSCLIENT.CODCLI = :CODCLI) \n" +
                "AND    ((MXSPROMC.CLASSEVENDA = MXSCLIENT.CLASSEVENDA) OR \n" +
                "      (MXSPROMC.CLASSEVENDA IS NULL)) \n" +
                "AND    (MXSPROMI.CODPROD = MXSPRODUT.CODPRODPRINC) \n" +
                "AND    ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                "AND    (((MXSPROMC.NUMREGIAO IS NULL) AND \n" +
                "      ((SELECT COUNT(*) \n" +
                "           FROM   MXSPROMCREGIAO \n" +
                "           WHERE  CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "      (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "      (:NUMREGIAO IN (SELECT NUMREGIAO \n" +
                "                        FROM   MXSPROMCREGIAO \n" +
                "                        WHERE  CODIGO = MXSPROMC.CODIGO))) \n" +
                "AND    (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "AND    (MXSITEMPEDIDO.QUANTIDADE >= MXSPROMI.QT) \n" +
                "AND    (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (IFNULL(MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "AND    (IFNULL(MXSPROMC.TIPOCAMPANHA, ' ') = 'VL') \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "AND    (MXSPROMC.GRUPOCAMPANHA IS NULL) \n" +
                "AND    (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOTABELA, 0) <> 0 \n" +
                "AND    IFNULL(MXSITEMPEDIDO.PRECOVENDA, 0) <> 0 \n" +
                "AND    ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR \n" +
                "      (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "      ,IFNULL(MXSPROMC.OBRIGAVENDAMIX, 'N') \n" +
                "      ,IFNULL(MXSPROMC.VARIOSBRINDE, 'N') \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDA, 0) \n" +
                "      ,IFNULL(MXSPROMC.VLTOTVENDAMAX, 0)";
    }
    /**
     * For one CODIGO, lists each MXSPROMI product with its summed QT and what the order holds of
     * that exact product. Products not ordered still appear, with qtvenda 0.
     */
    public static String ListarCampanhaBrindesQTBrinde(){
        // qt sums all MXSPROMI rows sharing a product, so two rows of QT 2 and 3 give 5. qtprod is
        // a distinct count restricted to a single product code, so it is only 0 or 1. Only the
        // date window and CODFORNEC null are checked; client, region and branch gates do not
        // apply.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                "      ,MXSPROMI.CODPROD as codprod \n" +
                "      ,SUM(MXSPROMI.QT) as qt \n" +
                "      ,(SELECT IFNULL(SUM(MXSITEMPEDIDO.QUANTIDADE), 0) \n" +
                "        FROM   MXSITEMPEDIDO \n" +
                "        WHERE  NUMPED = :NUMPED \n" +
                "        AND    MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) as qtvenda \n" +
                "      ,(SELECT COUNT(DISTINCT(MXSITEMPEDIDO.CODIGO)) \n" +
                "        FROM   MXSITEMPEDIDO \n" +
                "        WHERE  NUMPED = :NUMPED \n" +
                "        AND    MXSITEMPEDIDO.CODIGO = MXSPROMI.CODPROD) as qtprod \n" +
                "FROM   MXSPROMI \n" +
                "      ,MXSPROMC \n" +
                "WHERE  (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "AND    (MXSPROMC.CODIGO = :CODIGO) \n" +
                "AND    (DATE(MXSPROMC.DTINICIO) <= DATE('Now', 'start of day')) \n" +
                "AND    (DATE(MXSPROMC.DTFIM) >= DATE('Now', 'start of day')) \n" +
                "AND    (MXSPROMC.CODFORNEC IS NULL) \n" +
                "GROUP  BY MXSPROMC.CODIGO \n" +
                "         ,MXSPROMI.CODPROD";
    }

    /**
     * Returns a single count that is 1 when at least one mxsbrindeex row in its date range passes
     * a value or product validation, and 0 otherwise. COUNT(DISTINCT 1) collapses any number of
     * joined rows to 1.
     */
    public static String ListarCampanhasBrinde3306() {

        // {CODIGO_PRODS} (twice) and {VALIDAR_RESTRICAO} are plain-text markers, not SQL
        // parameters. The caller must replace every occurrence before compiling, and the product
        // list must not be empty, since IN () would not parse. The LEFT JOIN keeps rows with no
        // matching 'E' restriction, their mr columns being null, so any effect of mr comes from
        // the text put into {VALIDAR_RESTRICAO}. The bv.tipo codes map to product columns: P
        // codprod, F codfornec, S codsec, D codepto, PP codprodprinc. BETWEEN is inclusive: with
        // vlmin 100 and vlmax 200, a :valorTotal of 200 passes.
        return
                "SELECT COUNT(DISTINCT 1) \n" +
                "           FROM mxsbrindeex b \n" +
                "              INNER JOIN mxsbrindeexvalidacoes bv ON b.codbrex = bv.codbrex \n" +
                "LEFT JOIN MXSBRINDEEXRESTRICOES mr on ((mr.tipo = 'F' and mr.codigoa = :filial and mr.validacao = 'E' AND mr.codbrex = b.codbrex ) \n" +
                "              \t\tor (mr.tipo = 'R' and mr.codigo = :regiao and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'RC' and mr.codigo = :rede and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'CP' and mr.codigo = :codprinc and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'CL' and mr.codigoa = :classe and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'C' and mr.codigo = :codcli and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'RA' and mr.codigo = :ramo and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'P' and mr.codigo = :praca and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'SP' and mr.codigo = :codsupervisor and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\t)\n"+
                "              LEFT JOIN mxsprodut p on ((bv.tipo = 'P' and p.codprod = bv.codigo) \n" +
                "                or    (bv.tipo = 'F' and p.codfornec = bv.codigo) \n" +
                "                or    (bv.tipo = 'S' and p.codsec = bv.codigo) \n" +
                "                or    (bv.tipo = 'D' and p.codepto = bv.codigo) \n" +
                "                or    (bv.tipo = 'PP' and p.codprodprinc = bv.codigo)) \n" +
                "        \t  LEFT JOIN mxsgruposcampanhac c ON (bv.codigo = c.codgrupo and c.tipo = bv.tipo) \n" +
                "        \t  LEFT JOIN mxsgruposcampanhaI i on (c.codgrupo = i.codgrupo) \n" +
                "              where date('now') between date(b.dtinicio) and date(b.dtfim) \n" +
                "                and ((bv.tipo = 'VL' and :valorTotal between bv.vlmin and bv.vlmax)\tor  p.codprod in ({CODIGO_PRODS}) or (bv.tipo = 'GP' and i.coditem in({CODIGO_PRODS}))) {VALIDAR_RESTRICAO} "
                ;
    }

    /**
     * Same check as ListarCampanhasBrinde3306 but limited to one mxsbrindeex row through :codbrex,
     * so the 0 or 1 result answers for that single codbrex.
     */
    public static String ListarCampanhasBrinde3306ByCodproduto(){
        // The appended b.codbrex filter follows the {VALIDAR_RESTRICAO} marker, so the text
        // substituted there must end with a complete condition, or be empty, for the trailing AND
        // to parse. The same placeholder replacement and non-empty product list rules apply.
        return
                "SELECT COUNT(DISTINCT 1) \n" +
                "           FROM mxsbrindeex b \n" +
                "              INNER JOIN mxsbrindeexvalidacoes bv ON b.codbrex = bv.codbrex \n" +
                "LEFT JOIN MXSBRINDEEXRESTRICOES mr on ((mr.tipo = 'F' and mr.codigoa = :filial and mr.validacao = 'E' AND mr.codbrex = b.codbrex ) \n" +
                "              \t\tor (mr.tipo = 'R' and mr.codigo = :regiao and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'RC' and mr.codigo = :rede and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'CP' and mr.codigo = :codprinc and mr.validacao = 'E' AND mr.codbrex = b.codbrex) \n" +
                "              \t\tor (mr.tipo = 'CL' and mr.codigoa = :classe and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'C' and mr.codigo = :codcli and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'RA' and mr.codigo = :ramo and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'P' and mr.codigo = :praca and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\tor (mr.tipo = 'SP' and mr.codigo = :codsupervisor and mr.validacao = 'E' AND mr.codbrex = b.codbrex)\n" +
                "              \t\t)\n"+
                "              LEFT JOIN mxsprodut p on ((bv.tipo = 'P' and p.codprod = bv.codigo) \n" +
                "                or    (bv.tipo = 'F' and p.codfornec = bv.codigo) \n" +
                "                or    (bv.tipo = 'S' and p.codsec = bv.codigo) \n" +
                "                or    (bv.tipo = 'D' and p.codepto = bv.codigo) \n" +
                "                or    (bv.tipo = 'PP' and p.codprodprinc = bv.codigo)) \n" +
                "        \t  LEFT JOIN mxsgruposcampanhac c ON (bv.codigo = c.codgrupo and c.tipo = bv.tipo) \n" +
                "        \t  LEFT JOIN mxsgruposcampanhaI i on (c.codgrupo = i.codgrupo) \n" +
                "              where date('now') between date(b.dtinicio) and date(b.dtfim) \n" +
                "                and ((bv.tipo = 'VL' and :valorTotal between bv.vlmin and bv.vlmax)\tor  p.codprod in ({CODIGO_PRODS}) or (bv.tipo = 'GP' and i.coditem in({CODIGO_PRODS}))) {VALIDAR_RESTRICAO} and b.codbrex = :codbrex "
                ;
    }

    /**
     * Per-CODIGO totals for PRODUTOPRINC 'S' MXSPROMC rows whose TIPOCAMPANHA is null or a single
     * space, with order items matched through CODPRODPRINC. The result has the same qtvenda,
     * qtprod and qtprodzero columns as ListarCampanhaBrindesPedidoMix.
     */
    public static String Mix1() {
        // This query has no MXSCLIENT join and no CLASSEVENDA filter, so :CODCLI is not needed.
        // Its date check compares DTINICIO and DTFIM directly with the date string rather than
        // through DATE(). qtprod counts distinct principal codes over all MXSPROMI items of the
        // row, reached through each item's product, whether ordered or not.
        return "SELECT MXSPROMC.CODIGO as codigo \n" +
                ",SUM (MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                ",(SELECT COUNT (DISTINCT (P.codprodprinc)) FROM MXSPROMI i, MXSPRODUT p WHERE I.codigo = MXSPROMC.codigo AND i.codprod = p.codprod) as qtprod \n"+
                ",MAX ((SELECT COUNT (*) \n" +
                "FROM MXSPROMI I, MXSPRODUT P \n" +
                "WHERE I.CODIGO = MXSPROMC.CODIGO \n" +
                "                    AND I.CodProd = P.CodProdPRINC \n" +
                "                    AND P.CodProd = MXSITEMPEDIDO.CODIGO \n" +
                "                    AND I.QT = 0)) as qtprodzero \n" +
                "      FROM MXSITEMPEDIDO, MXSPROMI, MXSPRODUT, MXSPROMC \n" +
                "     WHERE (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CodProd) \n" +
                "       AND (MXSPROMI.CodProd = MXSPRODUT.CodProdPRINC) \n" +
                "       AND (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "       AND ((MXSPROMC.CODATIV = :CODATIV) OR (MXSPROMC.CODATIV IS NULL)) \n" +
                " \n"+
                " \n"+
                " \n"+
                "      AND  (((MXSPROMC.NUMREGIAO IS NULL) AND ((SELECT COUNT(*) FROM MXSPROMCREGIAO \n" +
                "                                                WHERE CODIGO = MXSPROMC.CODIGO) = 0)) OR \n" +
                "             (MXSPROMC.NUMREGIAO = :NUMREGIAO) OR \n" +
                "             (:NUMREGIAO IN (SELECT NUMREGIAO FROM MXSPROMCREGIAO \n" +
                "                                    WHERE CODIGO = MXSPROMC.CODIGO)) \n" +
                "           ) \n" +
                " \n" +
                " \n" +
                "       AND (IFNULL(MXSPROMC.CODFILIAL, '99') IN (:CODFILIAL, '99')) \n" +
                "       AND (MXSPROMC.DTINICIO <= DATE('Now', 'start of day')) \n" +
                "       AND (MXSPROMC.DTFIM >= DATE('Now', 'start of day')) \n" +
                "       AND (IFNULL (MXSPROMC.PRODUTOPRINC, 'N') = 'S') \n" +
                "       AND (IFNULL(MXSPROMC.TIPOCAMPANHA,' ') = ' ') \n" +
                "       AND (MXSPROMC.CODFORNEC IS NULL) \n" +
                "       AND (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "       AND IFNULL(MXSITEMPEDIDO.PRECOTABELA,0) <> 0 \n" +
                "       AND IFNULL(MXSITEMPEDIDO.PRECOVENDA,0) <> 0 \n" +
                "       AND ((MXSPROMC.CODSUPERVISOR = :CODSUPERVISOR) OR (MXSPROMC.CODSUPERVISOR IS NULL)) \n" +
                "    GROUP BY MXSPROMC.CODIGO";
    }

    /**
     * Lists, for one CODIGO, each principal code with the summed order quantity and the MXSPROMI
     * QT. UNION ALL appends the campaign's principal codes absent from the order with qt_venda 0,
     * so ordered and missing principals come back together.
     */
    public static String Mix2() {
        // If principal P (QT 5) was ordered as variants 2 and 4, and principal Q (QT 3) was not
        // ordered, the rows are (P, 6, 5) and (Q, 0, 3). The first part's column keeps the name
        // CodProdPRINC, with no alias. Both parts group by principal and QT, so one principal with
        // two distinct QT values yields two rows.
        return "SELECT MXSPRODUT.CodProdPRINC, \n" +
                "       SUM(MXSITEMPEDIDO.QUANTIDADE) as qt_venda, \n" +
                "       IFNULL(MXSPROMI.QT, 0) as qt_promo \n" +
                "  FROM MXSITEMPEDIDO, MXSPROMI, MXSPRODUT, MXSPROMC C \n" +
                " WHERE (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "   AND (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CodProd) \n" +
                "   AND (MXSPROMI.CodProd = MXSPRODUT.CodProdPRINC) \n" +
                "   AND (MXSPROMI.CODIGO = C.CODIGO) \n" +
                "   AND (C.CODIGO = :CODIGO) \n" +
                "   AND (C.DTINICIO <= DATE('Now', 'start of day')) \n" +
                "   AND (C.DTFIM >= DATE('Now', 'start of day')) \n" +
                "   AND (C.CODFORNEC IS NULL) \n" +
                " GROUP BY MXSPRODUT.CodProdPRINC, MXSPROMI.QT \n" +
                "UNION ALL \n" +
                "SELECT MXSPRODUT.CodProdPRINC, \n" +
                "       0 as qt_venda, \n" +
                "       IFNULL(MXSPROMI.QT, 0) as qt_promo \n" +
                "  FROM MXSPROMI, MXSPRODUT \n" +
                " WHERE MXSPROMI.CODIGO = :CODIGO \n" +
                "   AND MXSPROMI.CodProd = MXSPRODUT.CodProd \n" +
                "   AND MXSPRODUT.CodProdPRINC NOT IN (SELECT P.CodProdPRINC \n" +
                "                                   FROM MXSITEMPEDIDO I, MXSPRODUT P \n" +
                "                                  WHERE I.NUMPED = :NUMPED \n" +
                "                                    AND I.CODIGO = P.CodProd) \n" +
                "GROUP BY MXSPRODUT.CodProdPRINC, MXSPROMI.QT";
    }

    /**
     * Reads the descriptive fields of one MXSPROMC row, including its gift product, quantities,
     * OBS1 text and the USADEBCREDRCABRIND flag defaulting to 'N'.
     */
    public static String Mix3() {
        // The inner join on CodProd returns nothing when MXSPROMC.CodProd is null or not found in
        // MXSPRODUT. DESCPRODUTO repeats MXSPROMC.DESCRICAO and is not read from MXSPRODUT.
        // Unaliased columns keep their source names, such as CODIGO and QTBRINDE.
        return "SELECT MXSPROMC.CODIGO \n" +
                "      ,MXSPROMC.DESCRICAO \n" +
                "      ,MXSPROMC.CodProd \n" +
                "      ,MXSPROMC.QTBRINDE \n" +
                "      ,MXSPROMC.QTTOTVENDA \n" +
                "      ,MXSPROMC.VARIOSBRINDE \n" +
                "      ,MXSPROMC.DESCRICAO DESCPRODUTO \n" +
                "      ,TRIM((MXSPROMC.OBS1)) OBS1 \n" +
                "      ,IFNULL(MXSPROMC.USADEBCREDRCABRIND,'N') USADEBCREDRCABRIND \n" +
                "      FROM MXSPROMC, MXSPRODUT \n" +
                "      WHERE (MXSPROMC.CodProd = MXSPRODUT.CodProd) \n" +
                "      AND (MXSPROMC.CODIGO = :CODIGO)";
    }

    /**
     * Per-principal breakdown of one CODIGO for the order. It matches
     * ListarCampanhaBrindesPedidoProdPrincGeralItens, but the columns come back without lowercase
     * aliases: CODIGO, CodProdPRINC and QT.
     */
    public static String Mix4() {
        // As in ListarCampanhaBrindesPedidoProdPrincGeralItens, principal P with QT 10 and
        // variants ordered x 4 and x 7 gives qtvenda 11 and qtprod 2. The date window compares the
        // stored DTINICIO and DTFIM directly, without DATE(), as in Mix1.
        return "SELECT MXSPROMC.CODIGO \n" +
                "      ,MXSPRODUT.CodProdPRINC \n" +
                "      ,MXSPROMI.QT \n" +
                "      ,SUM (MXSITEMPEDIDO.QUANTIDADE) as qtvenda \n" +
                "      ,COUNT (DISTINCT (MXSITEMPEDIDO.CODIGO)) as qtprod \n" +
                "  FROM MXSITEMPEDIDO, MXSPROMI, MXSPRODUT, MXSPROMC \n" +
                " WHERE (MXSITEMPEDIDO.CODIGO = MXSPRODUT.CodProd) \n" +
                "   AND (MXSPROMI.CodProd = MXSPRODUT.CodProdPRINC) \n" +
                "   AND (MXSPROMI.CODIGO = MXSPROMC.CODIGO) \n" +
                "   AND (MXSPROMC.CODIGO = :CODIGO) \n" +
                "   AND (MXSPROMC.DTINICIO <= DATE('Now', 'start of day')) \n" +
                "   AND (MXSPROMC.DTFIM >= DATE('Now', 'start of day')) \n" +
                "   AND (MXSPROMC.CODFORNEC IS NULL) \n" +
                "   AND (MXSITEMPEDIDO.NUMPED = :NUMPED) \n" +
                "GROUP BY MXSPROMC.CODIGO, MXSPRODUT.CodProdPRINC, MXSPROMI.QT";
    }

    /**
     * Inserts one row into mxsbrindeqts recording an order, client, product, MXSPROMC code and
     * quantity.
     */
    public static String InserirBrindePremio(){
        // All five values are named parameters in lowercase (:numped, :codcli, :codprod,
        // :codpromocao, :quantidade), so binding must use those exact names. Each execution adds
        // one row, and nothing here checks for an existing row with the same values.
        return "INSERT INTO mxsbrindeqts(numped, \n" +
                "                       codcli, \n" +
                "                       codprod, \n" +
                "                       codpromocao, \n" +
                "                       quantidade) \n" +
                "     VALUES(:numped, \n" +
                "              :codcli, \n" +
                "              :codprod, \n" +
                "              :codpromocao, \n" +
                "              :quantidade) \n";
    }

}
