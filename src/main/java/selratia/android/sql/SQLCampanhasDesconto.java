/*
 * Holds SQL text for the discount campaign screens. Static methods return plain strings with
 * SQLite named parameters (:name) and brace tokens such as {ADITIONALPARAMS}, which the caller has
 * to replace before running because braces are not valid SQLite. The three listing queries share
 * one eligibility filter: today must fall between the start and end dates, and for each
 * restriction tipo either a mxsdescontorestricao row matches the bound value or the campaign has
 * no rows of that tipo. The remaining queries read one campaign's items, count campaign flags
 * inside a combo group, or pick the best group or continuous-combo discount for a product.
 */
package selratia.android.sql;

/**
 * Abstract with only static members, so it cannot be instantiated directly and serves as a holder
 * of query strings. Each call builds a new string, and no state is shared between calls.
 */
public abstract class SQLCampanhasDesconto {
    /**
     * Lists active non-SQP campaigns that have at least one item, with two counts per campaign
     * taken from the LEFT JOIN on MXSDESCONTOI and grouped by c.codigo. qtitens counts item rows
     * and qtitensunicos counts distinct products, so items 10, 10 and 20 give 3 and 2. Restriction
     * tipos 1 and 7 compare the text column codigoa and the rest compare codigon. Tipo 6 binds
     * :p_codcliprinc when the campaign's utilizacodcliprinc is 'S', else :p_codcli.
     * {FORNECEDORES}, {ADITIONALPARAMS}, {FILTROFILIAL} and {MEGADESCONTOZERADO} sit between AND
     * conditions, so each replacement has to be empty or start with a connective.
     */
    public static String ListarCampanhasDesconto() {
        return "SELECT \n"
                + "DISTINCT \n"
                + "  c.codigo, \n"
                + "  c.descricao, \n"
                + "  c.dtinicio, \n"
                + "  c.dtfim, \n"
                + "  c.tipopatrocinio, \n"
                + "  c.tipocampanha, \n"
                + "  c.tipodesconto, \n"
                + "  c.utilizacodprodprinc, \n"
                + "  c.utilizacodcliprinc, \n"
                + "  c.metodologia, \n"
                + "  ifnull (c.combocontinuo, 'N') as combocontinuo, \n"
                + "  ifnull (c.naodebitccrca, 'S') as naodebitccrca, \n"
                + "  ifnull (c.creditapolitica, 'N') as creditapolitica, \n"
                + "  ifnull(count(ii.codprod), 0) as qtitens, \n"
                + "  ifnull(count(distinct ii.codprod), 0) as qtitensunicos \n"
                + "FROM MXSDESCONTOC c \n"
                + " {INNERS_JOIN_FORNEC} \n"
                + "LEFT JOIN MXSDESCONTOI ii ON c.codigo = ii.codigo \n"
                + "WHERE exists (SELECT 1 FROM MXSDESCONTOI WHERE codigo = c.codigo) \n"
                + "and  date('Now') BETWEEN date(c.dtinicio) AND date(c.dtfim) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1 and r.codigoa = :p_codfilial) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7 and r.codigoa = :p_coddistrib) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2 and r.codigon = :p_numregiao) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3 and r.codigon = :p_codativ) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4 and r.codigon = :p_codsupervisor) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5 and r.codigon = :p_codusur) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6 and r.codigon = (CASE \n"
                + "                                                                                                           WHEN c.utilizacodcliprinc = 'S' \n"
                + "                                                                                                           THEN \n"
                + "                                                                                                              :p_codcliprinc \n"
                + "                                                                                                           ELSE \n"
                + "                                                                                                              :p_codcli \n"
                + "                                                                                                        END)) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8 and r.codigon = :p_codplpag) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 9 and r.codigon = :p_codrede) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 9) = 0) \n"
                + "{FORNECEDORES}\n"
                + "and c.tipocampanha <> 'SQP' \n"
                + "{ADITIONALPARAMS} \n"
                + "{FILTROFILIAL} \n"
                + "{MEGADESCONTOZERADO} \n"
                + "GROUP BY c.codigo \n"
                + "ORDER BY 1 ASC";
    }

    /**
     * Lists active campaigns that contain product :codprod, with the same campaign columns as the
     * general listing but without item counts or grouping. A campaign with utilizacodprodprinc =
     * 'S' also matches through the product's principal code: if product 500 has codprodprinc 100
     * in mxsprodut, a campaign listing item 100 is returned. :codprod appears twice, and both uses
     * take the same bound value. Restrictions cover tipos 1 to 8 only and tipocampanha is not
     * filtered, so SQP campaigns can appear here. Only {ADITIONALPARAMS} and {FILTROFILIAL} need
     * replacing.
     */
    public static String ListarCampanhasDescontoProduto() {
        return "SELECT \n"
                + "DISTINCT \n"
                + "  c.codigo, \n"
                + "  c.descricao, \n"
                + "  c.dtinicio, \n"
                + "  c.dtfim, \n"
                + "  c.tipopatrocinio, \n"
                + "  c.tipocampanha, \n"
                + "  c.tipodesconto, \n"
                + "  c.utilizacodprodprinc, \n"
                + "  c.utilizacodcliprinc, \n"
                + "  c.metodologia, \n"
                + "  ifnull (c.combocontinuo, 'N') as combocontinuo, \n"
                + "  ifnull (c.naodebitccrca, 'S') as naodebitccrca, \n"
                + "  ifnull (c.creditapolitica, 'N') as creditapolitica \n"
                + "FROM MXSDESCONTOC c \n"
                + "WHERE exists (SELECT 1 FROM MXSDESCONTOI \n"
                + "                    WHERE codigo = c.codigo \n"
                + "                    AND (codprod = :codprod \n"
                + "                    OR (c.utilizacodprodprinc = 'S' AND codprod in (select codprodprinc from mxsprodut where codprod = :codprod)))) \n"
                + "and  date('Now') BETWEEN date(c.dtinicio) AND date(c.dtfim) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1 and r.codigoa = :p_codfilial) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7 and r.codigoa = :p_coddistrib) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2 and r.codigon = :p_numregiao) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3 and r.codigon = :p_codativ) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4 and r.codigon = :p_codsupervisor) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5 and r.codigon = :p_codusur) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6 and r.codigon = (CASE \n"
                + "                                                                                                           WHEN c.utilizacodcliprinc = 'S' \n"
                + "                                                                                                           THEN \n"
                + "                                                                                                              :p_codcliprinc \n"
                + "                                                                                                           ELSE \n"
                + "                                                                                                              :p_codcli \n"
                + "                                                                                                        END)) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8 and r.codigon = :p_codplpag) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8) = 0) \n"
                + "{ADITIONALPARAMS} \n"
                + "{FILTROFILIAL} \n"
                + "ORDER BY 1 ASC";
    }

    /**
     * Lists active SQP campaigns only, with the same columns, item counts and restriction checks
     * as the general listing. WHERE 1 = 1 takes the place of the item-existence test, so a
     * campaign with no MXSDESCONTOI rows still appears with qtitens and qtitensunicos of 0 from
     * the LEFT JOIN, and every later condition can start with and. Here the tipo 9 restriction is
     * bound to :p_redecliente instead of :p_codrede, so code that binds parameters for this
     * listing must supply that name. The tokens to replace are {INNERS_JOIN_FORNEC},
     * {ADITIONALPARAMS} and {FILTROFILIAL}.
     */
    public static String ListarCampanhasDescontoSqp() {
        return "SELECT \n"
                + "DISTINCT \n"
                + "  c.codigo, \n"
                + "  c.descricao, \n"
                + "  c.dtinicio, \n"
                + "  c.dtfim, \n"
                + "  c.tipopatrocinio, \n"
                + "  c.tipocampanha, \n"
                + "  c.tipodesconto, \n"
                + "  c.utilizacodprodprinc, \n"
                + "  c.utilizacodcliprinc, \n"
                + "  c.metodologia, \n"
                + "  ifnull (c.combocontinuo, 'N') as combocontinuo, \n"
                + "  ifnull (c.naodebitccrca, 'S') as naodebitccrca, \n"
                + "  ifnull (c.creditapolitica, 'N') as creditapolitica, \n"
                + "  ifnull(count(ii.codprod), 0) as qtitens, \n"
                + "  ifnull(count(distinct ii.codprod), 0) as qtitensunicos \n"
                + "FROM MXSDESCONTOC c \n"
                + " {INNERS_JOIN_FORNEC} \n"
                + "LEFT JOIN MXSDESCONTOI ii ON c.codigo = ii.codigo \n"
                + "WHERE 1 = 1 \n"
                + "and  date('Now') BETWEEN date(c.dtinicio) AND date(c.dtfim) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1 and r.codigoa = :p_codfilial) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 1) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7 and r.codigoa = :p_coddistrib) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 7) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2 and r.codigon = :p_numregiao) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 2) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3 and r.codigon = :p_codativ) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 3) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4 and r.codigon = :p_codsupervisor) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 4) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5 and r.codigon = :p_codusur) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 5) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6 and r.codigon = (CASE \n"
                + "                                                                                                           WHEN c.utilizacodcliprinc = 'S' \n"
                + "                                                                                                           THEN \n"
                + "                                                                                                              :p_codcliprinc \n"
                + "                                                                                                           ELSE \n"
                + "                                                                                                              :p_codcli \n"
                + "                                                                                                        END)) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 6) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8 and r.codigon = :p_codplpag) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 8) = 0) \n"
                + "and (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 9 and r.codigon = :p_redecliente) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = c.codigo and r.tipo = 9) = 0) \n"
                + "and c.tipocampanha = 'SQP' \n"
                + "{ADITIONALPARAMS} \n"
                + "{FILTROFILIAL} \n"
                + "GROUP BY c.codigo \n"
                + "ORDER BY 1 ASC";
    }

    /**
     * Reads the items of campaign :codCampanha while it is within its date range, one row per
     * MXSDESCONTOI row joined to its product description and ordered by product code. The three
     * tables are joined in the WHERE clause, so an item whose product is missing from mxsprodut is
     * dropped. {QTMINIMA} and {QTMAXIMA} sit in the column list just before
     * mxsdescontoi.sequencia, so each replacement must be empty or end with a comma.
     * {EMBALAGEMCAMAPANHA} goes between the FROM list and WHERE, and the text before it ends in a
     * space rather than a newline.
     */
    public static String ListarDetalhesCampanhaDesconto() {
        return "  SELECT mxsdescontoc.codigo, \n"
                + "         mxsdescontoc.descricao, \n"
                + "         mxsdescontoc.tipopatrocinio, \n"
                + "         mxsdescontoc.tipocampanha, \n"
                + "         mxsdescontoc.utilizacodprodprinc, \n"
                + "         mxsdescontoi.codprod, \n"
                + "         mxsprodut.descricao as descricaoproduto, \n"
                + "         {QTMINIMA} \n"
                + "         {QTMAXIMA} \n"
                + "         mxsdescontoi.sequencia, \n"
                + "         ifnull (mxsdescontoc.combocontinuo, 'N') as combocontinuo, \n"
                + "         ifnull (mxsdescontoc.naodebitccrca, 'S') as naodebitccrca, \n"
                + "         ifnull (mxsdescontoc.creditapolitica, 'N') as creditapolitica, \n"
                + "       ifnull (mxsdescontoc.alterarptabela, 'N') as alterarptabela \n"
                + "    FROM mxsdescontoc, mxsdescontoi, mxsprodut \n"
                + " {EMBALAGEMCAMAPANHA} "
                + "   WHERE mxsprodut.codprod = mxsdescontoi.codprod and mxsdescontoi.codigo = mxsdescontoc.codigo \n"
                + "   AND date('Now') BETWEEN date(mxsdescontoc.dtinicio) AND date(mxsdescontoc.dtfim) \n"
                + "  AND mxsdescontoc.codigo = :codCampanha \n"
                + "  {PARAMS} \n"
                + "ORDER BY mxsdescontoi.codprod";
    }

    /**
     * Returns one row with column credit: the number of campaigns in combo group :codigocampanha
     * whose creditapolitica is 'N' or null, because ifnull maps null to 'N' as the listings do.
     * The parameter is compared with mxsgrupocomboclii.codgrupocomboclic, the group code, and a
     * group with no member campaigns gives 0.
     */
    public static String TerceiroComboMovimentaCC() {
        return "select count(*) as credit \n"
                +   "    from mxsdescontoc d \n"
                +   "    inner join mxsgrupocomboclii i on i.codigocampanha = d.codigo \n"
                +   "    where ifnull(creditapolitica, 'N') = 'N' \n"
                +   "    and i.codgrupocomboclic = :codigocampanha";
    }

    /**
     * Has the same shape as TerceiroComboMovimentaCC but returns column debit, counting the
     * group's campaigns whose naodebitccrca is 'S' or null. Null counts here because ifnull maps
     * it to 'S'. :codigocampanha again holds the group code.
     */
    public static String CalculaSaldoCCTerceiroCombo() {
        return "select count(*) as debit \n"
                + "  from mxsdescontoc d \n"
                + "  inner join mxsgrupocomboclii i on i.codigocampanha = d.codigo \n"
                + "  where ifnull(naodebitccrca, 'S') = 'S' \n"
                + "  and i.codgrupocomboclic = :codigocampanha";
    }

    /**
     * Finds tipo 'C' combo groups of branch :codfilial that are active today and include campaign
     * :campanhadesconto, returning the perdesc stored for that campaign in each group, highest
     * first. A group qualifies only once its qtmincombo is reached, counting this campaign plus
     * the other distinct campaigns of the group already on mxsitempedido rows; the <> test keeps
     * this campaign from being counted twice. Example: with qtmincombo 3 and items already
     * carrying campaigns 11 and 12 from the group, evaluating 13 gives 1 + 2 = 3, so the group
     * qualifies even if 13 is on items too.
     */
    public static String CarregarTerceiroCombo() {
        return "select  c.codigo as codigo, \n"
                + "        i.perdesc as perdesc, \n"
                + "        c.qtmincombo as qtmincombo \n"
                + "from \n"
                + "    mxsgrupocomboclic c \n"
                + "inner join \n"
                + "    mxsgrupocomboclii i on i.codgrupocomboclic = c.codigo \n"
                + "where \n"
                + "    date('now') between date(c.dataini) and date(c.datafim) \n"
                + "    and c.tipo = 'C' \n"
                + "    and c.codfilial = :codfilial \n"
                + "    and i.codigocampanha = :campanhadesconto \n"
                + "    and c.qtmincombo <= (1 + (select count(distinct campanhadesconto) \n"
                + "            from mxsitempedido \n"
                + "            where campanhadesconto is not null \n"
                + "                and campanhadesconto <> :campanhadesconto \n"
                + "                and campanhadesconto in (select codigocampanha from mxsgrupocomboclii where codgrupocomboclic = c.codigo))) \n"
                + "order by perdesc desc";
    }

    /**
     * Finds tipo 'L' combo groups of branch :codfilial that are active today and whose product
     * relation rows include :codprod. The discount perdesc comes from MXSDESCONTOCPRODRELAC, not
     * from the group member row, and results are ordered highest first. The threshold counts all
     * distinct campaigns of the group found on mxsitempedido, with no +1 and no exclusion, so
     * qtmincombo 2 needs two of the group's campaigns already on item rows. Joining
     * mxsgrupocomboclii yields one row per member campaign, so the same group and discount can
     * repeat.
     */
    public static String CarregarTerceiroComboTipoL() {
        return "select  c.codigo as codigo, \n"
                + "        rel.perdesc as perdesc, \n"
                + "        c.qtmincombo as qtmincombo \n"
                + "from \n"
                + "    MXSDESCONTOCPRODRELAC rel \n"
                + "inner join \n"
                + "    mxsgrupocomboclii i on i.codgrupocomboclic = rel.codigogrupocombo \n"
                + "inner join \n"
                + "    mxsgrupocomboclic c on c.codigo = i.codgrupocomboclic \n"
                + "where \n"
                + "    date('now') between date(c.dataini) and date(c.datafim) \n"
                + "    and c.tipo = 'L' \n"
                + "    and c.codfilial = :codfilial \n"
                + "    and rel.codprod = :codprod \n"
                + "    and c.qtmincombo <= ((select count(distinct campanhadesconto) \n"
                + "            from mxsitempedido \n"
                + "            where campanhadesconto is not null \n"
                + "                and campanhadesconto in (select codigocampanha from mxsgrupocomboclii where codgrupocomboclic = c.codigo))) \n"
                + "order by perdesc desc";
    }

    /**
     * Returns at most one row: the highest discount for product :produto among continuous-combo
     * relations. When nothing matches it returns no row at all, since ifnull only fills nulls in a
     * row that exists. The first branch takes relations of campaigns linked to client :cliente
     * through MXSCOMBOCLI and active today. The second takes relations of campaigns already set on
     * mxsitempedido rows, with no date check. Each branch keeps the maximum perdesc per campaign,
     * product, auxiliary code and group, and UNION drops identical rows. Example: 5 from the first
     * branch and 8 from the second returns the row with 8.
     */
    public static String CarregarComboContinuo() {
        return "SELECT DISTINCT ifnull(codigocampanha, 0) as codigocampanha, \n"
                + "                ifnull(codprod, 0) as codprod, \n"
                + "                ifnull(perdesc, 0) as perdesc, \n"
                + "                ifnull(codauxiliar, 0) as codauxiliar, \n"
                + "                ifnull(codigogrupocombo, 0) as codigogrupocombo \n"
                + "FROM \n"
                + "  (SELECT rel.codigocampanha, \n"
                + "          rel.codprod, \n"
                + "          MAX (ifnull (rel.perdesc, 0)) perdesc, \n"
                + "          rel.codauxiliar, \n"
                + "          rel.codigogrupocombo \n"
                + "   FROM MXSDESCONTOCPRODRELAC rel \n"
                + "   INNER JOIN MXSCOMBOCLI combo ON combo.codcombo = rel.codigocampanha \n"
                + "   INNER JOIN MXSDESCONTOC des ON rel.codigocampanha = des.codigo \n"
                + "   WHERE combo.codcli = :cliente \n"
                + "     AND rel.codprod = :produto \n"
                + "     AND date ('now') BETWEEN date(des.dtinicio) AND date(des.dtfim) \n"
                + "   GROUP BY rel.codigocampanha, \n"
                + "            rel.codprod, \n"
                + "            rel.codauxiliar, \n"
                + "            rel.codigogrupocombo \n"
                + "   UNION SELECT rel.codigocampanha, \n"
                + "                rel.codprod, \n"
                + "                MAX (ifnull (rel.perdesc, 0)) perdesc, \n"
                + "                rel.codauxiliar, \n"
                + "                rel.codigogrupocombo \n"
                + "   FROM MXSDESCONTOCPRODRELAC rel \n"
                + "   INNER JOIN MXSITEMPEDIDO item ON rel.codigocampanha = item.campanhadesconto \n"
                + "   WHERE rel.codprod = :produto \n"
                + "   GROUP BY rel.codigocampanha, \n"
                + "            rel.codprod, \n"
                + "            rel.codauxiliar, \n"
                + "            rel.codigogrupocombo) \n"
                + "ORDER BY perdesc DESC \n"
                + "LIMIT 1;";
    }
}
