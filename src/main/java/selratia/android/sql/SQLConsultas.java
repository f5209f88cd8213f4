/*
 * Builds SQLite query text for contact birthdays, gift campaigns with their prizes, validations
 * and restrictions, promotions, quantity discounts and fixed promotional prices. Every method is
 * static, builds one string with a StringBuilder and returns it without opening a database. The
 * :name tokens are SQLite named parameters. The {TOKEN} placeholders are not valid SQL, so the
 * text must have them replaced before it can run. Most campaign queries keep a campaign only while
 * today lies between its start and end dates and vendafv is not 'N'. One shared restriction filter
 * is appended to two queries, and CampanhaBrindeValida repeats the same logic for a single
 * campaign.
 */
package selratia.android.sql;

/**
 * Abstract only so that no instance is made. Every member is static and holds no state, so the
 * methods can be called in any order, and each call returns a newly built string.
 */
public abstract class SQLConsultas {

    /**
     * Lists contacts with a birth date whose month and day fall within the month-day span of
     * :datainicio and :datafim. The client's code, name and trade name come from a LEFT JOIN, so
     * they are NULL when the client row is absent.
     */
    public static String CarregarAniversariantes(){
        StringBuilder select = new StringBuilder();
        // DIASFALTAM rebuilds the birthday in the current year by joining this year with the
        // stored '-MM-DD', subtracts the current local time in seconds and divides by 86400 to get
        // days. It then adds 1 plus the length of the coming year and takes the remainder by that
        // length, which wraps a past birthday into next year. Ignoring the fraction from the time
        // of day, a birthday 10 days ago in a 365-day year gives -10 + 1 + 365 = 356, and 356 %
        // 365 = 356. One 9 days ahead gives 375 % 365 = 10.
        select.append("SELECT  \n")
                .append("    B.CODCLI AS CODIGOCLIENTE, \n")
                .append("    B.CLIENTE AS NOMECLIENTE, \n")
                .append("    A.NOMECONTATO,  \n")
                .append("    A.DTNASCIMENTO AS DATAANIVERSARIO, \n")
                .append("   ((strftime('%s',strftime('%Y', 'now','localtime')||strftime('-%m-%d', A.DTNASCIMENTO))-strftime('%s','now','localtime'))/86400.0+1+((strftime('%s','now', 'localtime','+1 year')-strftime('%s','now',  'localtime'))/86400.0)) % ((strftime('%s','now', 'localtime','+1 year')-strftime('%s','now',  'localtime'))/86400.0) AS DIASFALTAM,     \n")
                .append("    CAST(strftime('%m%d',A.DTNASCIMENTO) as INTEGER )AS nasc,   \n")
                .append("    CAST(strftime('%m%d',:datainicio)as INTEGER) AS inicio, \n")
                .append("    CAST(strftime('%m%d', :datafim)as INTEGER) AS fim,     \n")
                .append("    A.cargo, \n")
                .append("    A.tipocontato, \n")
                .append("    B.fantasia, \n")
                .append("    A.telefone \n")
                .append(" FROM MXSCONTATO A LEFT JOIN MXSCLIENT B ON A.CODCLI = B.CODCLI \n")
                .append("    WHERE A.DTNASCIMENTO IS NOT NULL    \n")
                .append("    AND nasc BETWEEN inicio and fim \n")
                .append("    {VADITIONALPARAMS}");

        // Month and day are compared as integers MMDD, so March 5 becomes 305 and December 20
        // becomes 1220. The WHERE uses the result aliases nasc, inicio and fim, which SQLite
        // accepts. A span crossing the new year, such as 1220 to 105, leaves BETWEEN empty and
        // returns no rows. {VADITIONALPARAMS} stays in the text and must be replaced before the
        // query runs.
        return select.toString();
    }

    /**
     * Lists the contacts of client :codcli whose birthday is today, comparing day and month
     * separately so the birth year is ignored.
     */
    public static String CarregarAniversariantesContatos(){
        StringBuilder select = new StringBuilder();
        // 'now' has no 'localtime' modifier here, so today is the UTC date, unlike in
        // CarregarAniversariantes, and near midnight the two can name different days. The WHERE
        // refers to the alias dataaniversario for C.DTNASCIMENTO.
        select.append("SELECT \n")
                .append("  C.NOMECONTATO, \n")
                .append("  C.DTNASCIMENTO AS dataaniversario, \n")
                .append("  C.CARGO as cargo, \n")
                .append("  C.TIPOCONTATO as tipocontato \n")
                .append("FROM MXSCONTATO C \n")
                .append("WHERE C.CODCLI = :codcli \n")
                .append("      and C.DTNASCIMENTO IS NOT NULL \n")
                .append("      AND strftime('%d', dataaniversario) = strftime('%d', 'now') \n")
                .append("      AND strftime('%m', dataaniversario) = strftime('%m', 'now')");
        return select.toString();
    }

    /**
     * Returns the header of campaign :codbrex. It returns no row when today is outside the
     * campaign's dates or its vendafv is 'N' or NULL.
     */
    public static String CarregarPoliticaBrindeex(){
        StringBuilder select = new StringBuilder();
        // Both ends of BETWEEN are inclusive, so a campaign is active on its first and its last
        // day. vendafv <> 'N' also drops rows whose vendafv is NULL, because a comparison with
        // NULL is not true.
        select.append("select codbrex, \n")
                .append("        descricao, \n")
                .append("        dtinicio, \n")
                .append("        dtfim, \n")
                .append("        movccrca, \n")
                .append("        acumulativa, \n")
                .append("        qtmaxbrindes, \n")
                .append("        usaalienacao, \n")
                .append("        abaterdev \n")
                .append("    from MXSBRINDEEX \n")
                .append("    where (Date('Now') BETWEEN date(MXSBRINDEEX.dtinicio) AND date(MXSBRINDEEX.dtfim)) \n")
                .append("    and CODBREX = :codbrex AND MXSBRINDEEX.vendafv <> 'N'");
        return select.toString();
    }

    /**
     * Lists the products and quantities of promotion :codigo from mxspromi, ordered by product
     * description.
     */
    public static String CarregarPoliticasBrindesDetail(){
        StringBuilder select = new StringBuilder();
        // The join compares each product's main code, or its own code when it has none. One
        // mxspromi row therefore brings in every product sharing that main code. For example,
        // products 11 and 12 with codprodprinc 10, and product 10 whose codprodprinc is NULL, all
        // match a row with codprod 10.
        select.append("  SELECT mxsprodut.codprod, mxsprodut.descricao, mxspromi.qt \n")
                .append("    FROM mxspromi INNER JOIN mxsprodut ON ifnull(mxsprodut.codprodprinc, mxsprodut.codprod) = mxspromi.codprod \n")
                .append("   WHERE mxspromi.codigo = :codigo \n")
                .append("ORDER BY mxsprodut.descricao");
        return select.toString();
    }

    /**
     * Returns the header of promotion :codigo with a readable campaign type, when the promotion is
     * active today or has no dates at all.
     */
    public static String CarregarPoliticasBrindesHeader(){
        StringBuilder select = new StringBuilder();
        // The CASE first turns a NULL tipocampanha into 'XX', then checks codfornec, then
        // grupocampanha, and otherwise falls back to mix. A known two-letter code maps to its own
        // text, and any other code gives NULL. For example, a NULL tipocampanha with codfornec 12
        // yields 'CAMPANHA POR FORNECEDOR', and 'VL' yields 'CAMPANHA POR VALOR TOTAL'. A
        // promotion with only one of its two dates set fails both date branches and is not
        // returned.
        select.append("  SELECT mxspromc.codigo, \n")
                .append("         mxspromc.descricao AS campanha, \n")
                .append("         mxspromc.codprod, \n")
                .append("         mxsprodut.descricao, \n")
                .append("         mxspromc.dtinicio, \n")
                .append("         mxspromc.dtfim, \n")
                .append("         mxspromc.obs1, \n")
                .append("         mxspromc.obs2, \n")
                .append("        (CASE  ifnull(mxspromc.tipocampanha, 'XX') WHEN 'XX' THEN \n")
                .append("                    CASE WHEN mxspromc.codfornec IS NOT NULL THEN \n")
                .append("                      'CAMPANHA POR FORNECEDOR' \n")
                .append("                    WHEN  mxspromc.grupocampanha IS NOT NULL THEN \n")
                .append("                      'GRUPO DE FORNECEDOR' \n")
                .append("                    ELSE \n")
                .append("                     'CAMPANHA POR MIX' \n")
                .append("                     END \n")
                .append("          WHEN 'QT' THEN \n")
                .append("           'QUANTIDADE TOTAL' \n")
                .append("          WHEN 'VL' THEN \n")
                .append("           'CAMPANHA POR VALOR TOTAL' \n")
                .append(" \n")
                .append("          WHEN 'QV' THEN \n")
                .append("           'QUANTIDADE E VALOR TOTAL' \n")
                .append("          WHEN 'OU' THEN \n")
                .append("           'QUANTIDADE OU VALOR TOTAL' \n")
                .append("          WHEN 'VO' THEN \n")
                .append("           'VALOR TOTAL E QUANTIDADE OBRIGAT\u00d3RIA' \n")
                .append("          WHEN 'VR' THEN \n")
                .append("           'VALOR TOTAL COM RESTRI\u00c7\u00d5ES' \n")
                .append("         END ) destipocampanha, \n")
                .append("         tipocampanha, \n")
                .append("         mxspromc.qttotvenda, \n")
                .append("         mxspromc.qtbrinde \n")
                .append("    FROM mxspromc LEFT JOIN mxsprodut ON mxsprodut.codprod = mxspromc.codprod \n")
                .append("   WHERE mxspromc.codigo = :codigo \n")
                .append("   AND ((date('Now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio is null AND mxspromc.dtfim is null))");
        return  select.toString();
    }

    /**
     * Lists the prize products of active campaign :codbrex, with the campaign's description and
     * dates and, when the product exists in MXSPRODUT, its description.
     */
    public static String ListarBrindeexPremios(){
        StringBuilder select = new StringBuilder();
        // {VADITIONALPARAMS3} follows the last column with no comma, so text placed there has to
        // begin with a comma to add columns. {VADITIONALPARAMS2} and {VADITIONALPARAMS4} sit
        // between the joins and can carry further join clauses. {VADITIONALPARAMS} follows the
        // :codbrex filter and extends the WHERE. DISTINCT removes repeated rows that such joins
        // can bring, and rows come out in product-code order.
        select.append("SELECT DISTINCT p.CODBREX, \n")
                .append("         p.CODPROD, \n")
                .append("         t.descricao, \n")
                .append("         MXSBRINDEEX.descricao as descricaobrinde, \n")
                .append("         MXSBRINDEEX.dtinicio, \n")
                .append("         MXSBRINDEEX.dtfim, \n")
                .append("         p.QT, \n")
                .append("         p.GRUPOREGRA, \n")
                .append("         p.QTMAXBRINDES, \n")
                .append("         p.QTBRINDESDISP, \n")
                .append("         p.ACEITAMULTIPLO, \n")
                .append("         p.QTMAXMULTIPLO, \n")
                .append("         p.SUBSTBRINDEPORSIMILAR, \n")
                .append("         p.QTMAXBRINDESCLI \n")
                .append("         {VADITIONALPARAMS3} \n")
                .append("  FROM      MXSBRINDEEXPREMIO p \n")
                .append("         INNER JOIN \n")
                .append("            mxsbrindeex \n")
                .append("         ON mxsbrindeex.codbrex = p.codbrex AND mxsbrindeex.vendafv <> 'N'\n")
                .append("         {VADITIONALPARAMS2} \n")
                .append("         {VADITIONALPARAMS4} \n")
                .append("         LEFT JOIN MXSPRODUT t on t.codprod = p.CODPROD \n")
                .append("    where (Date('Now') BETWEEN date(MXSBRINDEEX.dtinicio) AND date(MXSBRINDEEX.dtfim)) \n")
                .append("      and p.CODBREX = :codbrex \n")
                .append("      {VADITIONALPARAMS} \n")
                .append("      order by p.CODPROD");
        return select.toString();
    }

    /**
     * Lists every restriction of active campaign :codbrex with a readable description of what it
     * targets, looked up according to its TIPO.
     */
    public static String ListarBrindeexRestricoes(){
        StringBuilder select = new StringBuilder();
        // Each WHEN runs a scalar subquery on the table for that type. SQLite takes the first row
        // when several match, and IFNULL puts the fixed fallback text in place when none does. A
        // TIPO outside the listed ones matches no WHEN, so descricaotipo is NULL. The 'F' branch
        // qualifies p.CODIGOA because MXSFILIAL has its own CODIGO column, which an unqualified
        // name would resolve to.
        select.append("SELECT   p.CODBREX, \n")
                .append("         p.VALIDACAO, \n")
                .append("         p.TIPO, \n")
                .append("         p.CODIGO, \n")
                .append("         p.CODIGOA, \n")
                .append("         p.GRUPOREGRA, \n")

                .append("CASE \n")
                .append("  WHEN TIPO == 'R' \n")
                .append("      THEN (IFNULL((SELECT REGIAO FROM MXSREGIAO WHERE NUMREGIAO = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO'))\n")
                .append("  WHEN TIPO == 'RC'\n")
                .append("      THEN (IFNULL((SELECT DESCRICAO FROM MXSREDECLIENTE WHERE CODREDE = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'CP' \n")
                .append("      THEN (IFNULL((SELECT FANTASIA FROM MXSCLIENT WHERE CODCLIPRINC = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'CL'\n")
                .append("      THEN (IFNULL((SELECT CLASSEVENDA FROM MXSCLIENT WHERE CODCLI = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'C'\n")
                .append("      THEN (IFNULL((SELECT FANTASIA FROM MXSCLIENT WHERE CODCLI = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'F'\n")
                .append("      THEN (IFNULL((SELECT RAZAOSOCIAL FROM MXSFILIAL WHERE CODIGO = p.CODIGOA),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'RA'\n")
                .append("      THEN (IFNULL((SELECT RAMO FROM MXSATIVI WHERE CODATIV = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO')) \n")
                .append("  WHEN TIPO == 'P'\n")
                .append("      THEN (IFNULL((SELECT PRACA FROM MXSPRACA WHERE CODPRACA = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO'))\n")
                .append("  WHEN TIPO == 'RX'\n")
                .append("      THEN (IFNULL((SELECT NOME FROM MXSUSUARI WHERE CODUSUR = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO'))\n")
                .append("  WHEN TIPO == 'SP'\n")
                .append("      THEN (IFNULL((SELECT NOME FROM MXSSUPERV WHERE CODSUPERVISOR = CODIGO),'INDISPON\u00cdVEL PARA SEU USU\u00c1RIO'))\n")
                .append("END\n")
                .append("AS descricaotipo \n")

                .append("  FROM   MXSBRINDEEXRESTRICOES p \n")
                .append("    INNER JOIN \n")
                .append("            mxsbrindeex \n")
                .append("         ON mxsbrindeex.codbrex = p.codbrex AND mxsbrindeex.vendafv <> 'N' \n")
                .append("    where (Date('Now') BETWEEN date(MXSBRINDEEX.dtinicio) AND date(MXSBRINDEEX.dtfim)) \n")
                .append("      and p.CODBREX = :codbrex");
        return select.toString();
    }

    /**
     * Lists the validation rules of active campaign :codbrex, ordered by TIPO. Packaging data is
     * added when the rule's codauxiliar matches a packaging whose qtunit is not 1.
     */
    public static String ListarBrindeexValidacoes(){
        StringBuilder select = new StringBuilder();
        // codauxiliar and hasembalagem are the same expression: the matched packaging code, or 0
        // when the LEFT JOIN finds none. No match happens for packagings with qtunit 1 or NULL. A
        // rule pointing to a packaging of 12 units gets that code in both columns, and one
        // pointing to a single-unit packaging gets 0 in both.
        select.append("SELECT   p.CODBREX, \n")
                .append("         p.TIPO, \n")
                .append("         p.CODIGO, \n")
                .append("         p.TIPOVALOR, \n")
                .append("         p.VLMIN, \n")
                .append("         p.VLMAX, \n")
                .append("         p.GRUPOREGRA, \n")
                .append("         p.QTMINREGRASATENDER, \n")
                .append("         p.GRPREGRACAMP, \n")
                .append("         p.BASECALCULO, \n")
                .append("         IFNULL (emb.codauxiliar,0) as codauxiliar, \n")
                .append("         IFNULL(emb.codauxiliar, 0) as hasembalagem \n")
                .append("  FROM      mxsbrindeexvalidacoes p \n")
                .append("         INNER JOIN \n")
                .append("            mxsbrindeex \n")
                .append("         ON mxsbrindeex.codbrex = p.codbrex AND mxsbrindeex.vendafv <> 'N'\n")
                .append("         LEFT JOIN \n")
                .append("            mxsembalagem emb \n")
                .append("          ON emb.codauxiliar = p.codauxiliar and emb.qtunit <> 1\n")
                .append("    where (Date('Now') BETWEEN date(MXSBRINDEEX.dtinicio) AND date(MXSBRINDEEX.dtfim)) \n")
                .append("      and p.CODBREX = :codbrex \n")
                .append("      order by p.TIPO");
        return select.toString();
    }

    /**
     * Lists the items of campaign group :codigo_grupo whose group header has type :tipo. The INNER
     * JOIN drops every item when no header with that code and type exists.
     */
    public static String listarItensDoGrupoDeCampanha() {
        StringBuilder listarItensDoGrupoDeCampanha = new StringBuilder();

        listarItensDoGrupoDeCampanha
                .append("SELECT MXSGRUPOSCAMPANHAI.codgrupo, MXSGRUPOSCAMPANHAI.coditem \n")
                .append("FROM MXSGRUPOSCAMPANHAI \n")
                .append("INNER JOIN MXSGRUPOSCAMPANHAC ON MXSGRUPOSCAMPANHAC.codgrupo = MXSGRUPOSCAMPANHAI.codgrupo \n")
                .append("WHERE MXSGRUPOSCAMPANHAC.codgrupo = :codigo_grupo \n")
                .append("AND MXSGRUPOSCAMPANHAC.tipo = :tipo \n");

        return listarItensDoGrupoDeCampanha.toString();
    }

    // The client's restrictions on a gift campaign, shared by ListarItensBrindeexPorProduto and
    // ListarItensBrindeexValidandoRestricao: the campaign passes its 'E' rows and no 'P' row excludes it.
    // A campaign is dropped when it has a 'P' row whose own type's code equals the bound
    // value. The CASE turns the other types into 0, which always passes. Example: a 'P' row
    // with tipo 'R' and codigo 5 removes the campaign when :regiao is 5 and keeps it when
    // :regiao is 7. Parameters go through cast, so a code bound as a string still compares as
    // an integer. classe and filial are compared as text against '0'.
    private static final String FILTRO_RESTRICOES_BRINDEEX =
            "  LEFT OUTER JOIN \n" +
            "  ( \n" +
            "    select pc.codbrex, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'R' and codbrex = pc.codbrex order by codigo = cast(:regiao as int) desc),0) regiao, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'RC' and codbrex = pc.codbrex order by codigo = cast(:rede as int) desc),0) rede, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'CP' and codbrex = pc.codbrex order by codigo = cast(:cliprinc as int) desc),0) cliprinc, \n" +
            "      ifnull((select codigoa from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'CL' and codbrex = pc.codbrex order by codigoa = cast(:classe as text) desc),'0') classe, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'C' and codbrex = pc.codbrex order by codigo = cast(:codcli as int) desc),0) cliente, \n" +
            "      ifnull((select codigoa from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'F' and codbrex = pc.codbrex order by codigoa = cast(:filial as text) desc),'0') filial, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'RA' and codbrex = pc.codbrex order by codigo = cast(:ramo as int) desc),0) ramo, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'P' and codbrex = pc.codbrex order by codigo = cast(:praca as int) desc),0) praca, \n" +
            "      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'SP' and codbrex = pc.codbrex order by codigo = cast(:supervisor as int) desc),0) supervisor \n" +
            "    from mxsbrindeex pc \n" +
            "  )  libera \n" +
            "where ( ( \n" +
            "          libera.regiao in (cast(:regiao as int),0) and \n" +
            "          libera.rede in (cast(:rede as int),0) and \n" +
            "          libera.cliprinc in (cast(:cliprinc as int),0) and \n" +
            "          libera.classe in (cast(:classe as text),'0') and \n" +
            "          libera.cliente in (cast(:codcli as int),0) and \n" +
            "          libera.filial in (cast(:filial as text),'0') and \n" +
            "          libera.ramo in (cast(:ramo as int),0) and \n" +
            "          libera.praca in (cast(:praca as int),0) and \n" +
            "          libera.supervisor in (cast(:supervisor as int),0) and \n" +
            "          libera.codbrex = mxsbrindeex.codbrex \n" +
            "        ) \n" +
            "        OR NOT EXISTS (SELECT 'X' FROM mxsbrindeexrestricoes WHERE codbrex = mxsbrindeex.codbrex and validacao = 'E') \n" +
            "      ) \n" +
            "      and \n" +
            "      ( mxsbrindeex.codbrex  NOT IN \n" +
            "        ( \n" +
            "          select codbrex \n" +
            "          from mxsbrindeexrestricoes \n" +
            "          where \n" +
            "            ( \n" +
            "              validacao = 'P' and \n" +
            "              ( (case when tipo = 'R' then codigo else 0 end) in (cast(:regiao as int),0) and \n" +
            "                (case when tipo = 'RC' then codigo else 0 end) in (cast(:rede as int),0) and \n" +
            "                (case when tipo = 'CP' then codigo else 0 end) in (cast(:cliprinc as int),0) and \n" +
            "                (case when tipo = 'CL' then codigoa else '0' end) in (cast(:classe as text),'0') and \n" +
            "                (case when tipo = 'C' then codigo else 0 end) in (cast(:codcli as int),0) and \n" +
            "                (case when tipo = 'F' then codigoa else '0' end) in (cast(:filial as text),'0') and \n" +
            "                (case when tipo = 'RA' then codigo else 0 end) in (cast(:ramo as int),0) and \n" +
            "                (case when tipo = 'SP' then codigo else 0 end) in (cast(:supervisor as int),0) and \n" +
            "                (case when tipo = 'P' then codigo else 0 end) in (cast(:praca as int),0)  \n" +
            "              ) \n" +
            " \n" +
            "            ) \n" +
            "        ) \n" +
            "        OR NOT EXISTS (SELECT 'X' FROM mxsbrindeexrestricoes WHERE codbrex = mxsbrindeex.codbrex and validacao = 'P') \n" +
            "      ) \n";

    /**
     * Returns one row whose codbrex is a comma-separated list of the active campaigns whose
     * validation rules cover :codprod. The product can match by code, supplier, section,
     * department, main product or campaign group. With no GROUP BY, the aggregate always returns
     * exactly one row, and codbrex is NULL when nothing matches. A campaign passes the 'E' check
     * when it has no 'E' restrictions. Otherwise, every restriction type must hold either 0 (no
     * restriction of that type) or the bound value. The subquery for each type yields one code,
     * preferring a row equal to the bound value, so when a campaign has several 'E' rows of the
     * same type, any of them can match.
     */
    public static String ListarItensBrindeexPorProduto(){
        // Products reach campaigns only when they have a row in mxstabpr and the campaign has a
        // prize row in mxsbrindeexpremio, because both are INNER JOINs. A campaign with several
        // prize or validation rows is joined once per row, and the DISTINCT inside group_concat
        // absorbs the repeats.
        StringBuilder select = new StringBuilder();
        // FILTRO_RESTRICOES_BRINDEEX opens with a LEFT OUTER JOIN and closes with the whole WHERE
        // clause, so it has to follow the last join, and the product condition after it must begin
        // with AND. For example, a product covered by validations of campaigns 4 and 9 gives the
        // single value '4,9'. The outer DISTINCT acts on that one aggregate row.
        select.append("SELECT DISTINCT group_concat(DISTINCT mxsbrindeex.codbrex) as codbrex \n")
                .append("FROM mxsprodut \n")
                .append("  INNER JOIN mxstabpr ON mxsprodut.codprod = mxstabpr.codprod\n")
                .append("  INNER JOIN MXSBRINDEEXVALIDACOES bv ON  ((bv.tipo = 'P' and mxsprodut.codprod = bv.codigo) \n")
                .append("  or    (bv.tipo = 'F' and mxsprodut.codfornec = bv.codigo) \n")
                .append("  or    (bv.tipo = 'S' and mxsprodut.codsec = bv.codigo) \n")
                .append("  or    (bv.tipo = 'D' and mxsprodut.codepto = bv.codigo) \n")
                .append("  or    (bv.tipo = 'PP' and mxsprodut.codprodprinc = bv.codigo)) \n")
                .append("                            or    (bv.tipo = 'GP' and i.coditem = mxsprodut.codprod)  \n")
                .append("                            LEFT JOIN mxsgruposcampanhac c ON (bv.codigo = c.codgrupo and c.tipo = bv.tipo) \n")
                .append("                            LEFT JOIN mxsgruposcampanhaI i on (c.codgrupo = i.codgrupo)  \n")
                .append("  INNER JOIN mxsbrindeexpremio ON bv.codbrex = mxsbrindeexpremio.codbrex \n")
                .append("  INNER JOIN mxsbrindeex ON mxsbrindeexpremio.codbrex = mxsbrindeex.codbrex and date('now') between date(mxsbrindeex.dtinicio) and date(mxsbrindeex.dtfim) AND mxsbrindeex.vendafv <> 'N'\n")
                .append(FILTRO_RESTRICOES_BRINDEEX)
                .append("      AND mxstabpr.codprod = :codprod");
        return select.toString();
    }

    /**
     * Returns a WHERE fragment, not a full query. It starts with 'and b.codbrex in (', so it fits
     * only a query whose campaign table is aliased b and that already has a WHERE clause.
     */
    public static String ListarItensBrindeexValidandoRestricao(){
        StringBuilder select = new StringBuilder();
        // Here products reach campaigns as prize products through mxsbrindeexpremio.codprod, not
        // through validation rules as in ListarItensBrindeexPorProduto. {CODIGO_PRODS} must become
        // a comma-separated list of product codes such as 10,11,12. The final ')' closes the IN
        // subquery that the fragment opens.
        select.append("and b.codbrex in (SELECT DISTINCT mxsbrindeex.codbrex as codbrex \n")
                .append("FROM mxsprodut \n")
                .append("  INNER JOIN mxstabpr ON mxsprodut.codprod = mxstabpr.codprod \n")
                .append("  INNER JOIN mxsbrindeexpremio ON mxsprodut.codprod = mxsbrindeexpremio.codprod \n")
                .append("  INNER JOIN mxsbrindeex ON mxsbrindeexpremio.codbrex = mxsbrindeex.codbrex and date('now') between date(mxsbrindeex.dtinicio) and date(mxsbrindeex.dtfim) AND mxsbrindeex.vendafv <> 'N'\n")
                .append(FILTRO_RESTRICOES_BRINDEEX)
                .append("      AND mxstabpr.codprod in ({CODIGO_PRODS}) )");
        return select.toString();
    }

    /**
     * Lists active campaigns whose validation rules cover product :codprod, applying only the
     * branch ('F') restrictions and ignoring every other restriction type.
     */
    public static String ListarItensBrindeexPorProdutoSemFiltros(){
        StringBuilder select = new StringBuilder();
        // A restriction joins only when its type is 'F' and it is either an 'E' row or names
        // :filial. With :filial '2', a campaign with no 'F' rows, or only 'P' rows for other
        // branches, joins nothing and passes. A 'P' row for '2' joins and fails. 'E' rows for '1'
        // and '2' join twice, and the row for '2' passes. An 'E' row only for '1' joins and fails.
        // Because of the GROUP BY, group_concat runs per campaign, so each row holds one code and
        // no row returns when nothing matches.
        select.append("SELECT DISTINCT group_concat(DISTINCT b.codbrex) as codbrex \n")
                .append("                       FROM mxsbrindeex b \n")
                .append("                          INNER JOIN mxsbrindeexvalidacoes bv ON b.codbrex = bv.codbrex \n")
                .append("                          INNER JOIN mxsprodut p on ((bv.tipo = 'P' and p.codprod = bv.codigo) \n")
                .append("                            or    (bv.tipo = 'F' and p.codfornec = bv.codigo) \n")
                .append("                            or    (bv.tipo = 'S' and p.codsec = bv.codigo) \n")
                .append("                            or    (bv.tipo = 'D' and p.codepto = bv.codigo) \n")
                .append("                            or    (bv.tipo = 'PP' and p.codprodprinc = bv.codigo)) \n")
                .append("                            or    (bv.tipo = 'GP' and i.coditem = p.codprod)  \n")
                .append("                            LEFT JOIN mxsgruposcampanhac c ON (bv.codigo = c.codgrupo and c.tipo = bv.tipo) \n")
                .append("                            LEFT JOIN mxsgruposcampanhaI i on (c.codgrupo = i.codgrupo)  \n")
                .append("                            LEFT JOIN MXSBRINDEEXRESTRICOES ON  MXSBRINDEEXRESTRICOES.codbrex = b.codbrex AND MXSBRINDEEXRESTRICOES.tipo = 'F' AND (MXSBRINDEEXRESTRICOES.codigoa = :filial OR MXSBRINDEEXRESTRICOES.validacao = 'E')\n")
                .append("                          where date('now') between date(b.dtinicio) and date(b.dtfim)  AND b.vendafv <> 'N' \n")
                .append("                            and p.codprod = :codprod \n")
                .append("          AND  (MXSBRINDEEXRESTRICOES.codbrex IS NULL \n")
                .append("  OR (MXSBRINDEEXRESTRICOES.validacao = 'E' AND MXSBRINDEEXRESTRICOES.codigoa = :filial)) \n")
                .append("          GROUP BY  b.codbrex \n");
        return select.toString();
    }

    /**
     * Only campaigns with at least one validation row are returned, because of the INNER JOIN.
     * DISTINCT leaves one row per campaign and distinct V.codauxiliar, so a campaign whose rules
     * name two packagings appears twice.
     */
    public static String ListarPoliticasBrindeex(){
        StringBuilder select = new StringBuilder();
        // {DATA_ATUAL} sits inside DATE('...'), so it is replaced by the date text alone, without
        // quotes. {RESTRICOES} follows the WHERE and has to start with AND when it adds
        // conditions.
        select.append("select DISTINCT MXSBRINDEEX.codbrex, \n")
                .append("        descricao, \n")
                .append("        dtinicio, \n")
                .append("        dtfim, \n")
                .append("        movccrca, \n")
                .append("        acumulativa, \n")
                .append("        qtmaxbrindes, \n")
                .append("        usaalienacao, \n")
                .append("        abaterdev, \n")
                .append("        V.codauxiliar \n")
                .append("    from MXSBRINDEEX \n")
                .append("    INNER JOIN MXSBRINDEEXVALIDACOES V ON V.codbrex = MXSBRINDEEX.codbrex \n")
                .append("    WHERE (DATE('{DATA_ATUAL}') BETWEEN DATE(dtinicio) AND DATE(dtfim))  AND MXSBRINDEEX.vendafv <> 'N' \n")
                .append("    {RESTRICOES} \n");
        return select.toString();
    }

    /**
     * Loads the headers of several active campaigns at once. {CODBREX} goes inside IN (...) and
     * must become a comma-separated list such as 3,7. Listed codes that are past their dates or
     * have vendafv 'N' or NULL are left out without any error.
     */
    public static String ListarPoliticasBrindeexPorCodigo(){
        StringBuilder select = new StringBuilder();
        select.append("select codbrex, \n")
                .append("        descricao, \n")
                .append("        dtinicio, \n")
                .append("        dtfim, \n")
                .append("        movccrca, \n")
                .append("        acumulativa, \n")
                .append("        qtmaxbrindes, \n")
                .append("        usaalienacao, \n")
                .append("        abaterdev \n")
                .append("    from MXSBRINDEEX \n")
                .append("    where (Date('Now') BETWEEN date(MXSBRINDEEX.dtinicio) AND date(MXSBRINDEEX.dtfim)) AND MXSBRINDEEX.vendafv <> 'N' \n")
                .append("    and codbrex in ({CODBREX})");
        return select.toString();

    }

    /**
     * Lists promotions active today that user :CODUSUARIO may see, ordered by promotion code.
     */
    public static String ListarPoliticasBrindes(){
        StringBuilder select = new StringBuilder();
        // A promotion passes the branch check when it has no codfilial, when codfilial is among
        // the user's access keys with coddados 6, or when codfilial is '99'. It passes the
        // supervisor check when it has no supervisor or has the one set for the user in mxsusuari.
        // If the user has no mxsusuari row, the subquery is NULL and every promotion tied to a
        // supervisor is dropped. Both uses of :CODUSUARIO share one SQLite parameter, so one
        // binding serves both.
        select.append(" SELECT mxspromc.codigo, \n")
                .append("         mxspromc.descricao AS campanha, \n")
                .append("         mxspromc.codprod, \n")
                .append("         mxsprodut.descricao,  \n")
                .append("         mxspromc.dtinicio, \n")
                .append("         mxspromc.dtfim, \n")
                .append("         mxspromc.obs1, \n")
                .append("         mxspromc.obs2 \n")
                .append("    FROM mxspromc LEFT JOIN mxsprodut ON mxsprodut.codprod = mxspromc.codprod \n")
                .append("    WHERE \n")
                .append("         CASE WHEN  \n")
                .append("         (mxspromc.codfilial IS NULL) OR mxspromc.codfilial IN   \n")
                .append("         (SELECT mxsacessodados.chavedados AS codfilial \n")
                .append("          FROM mxsacessodados \n")
                .append("          WHERE mxsacessodados.coddados = 6 \n")
                .append("          AND mxsacessodados.codusuario = :CODUSUARIO) \n")
                .append("          OR mxspromc.codfilial  = '99' \n")
                .append("          THEN 1 \n")
                .append("          ELSE 0 \n")
                .append("          END = 1 \n")
                .append("    AND \n")
                .append("         CASE WHEN \n")
                .append("         (mxspromc.codsupervisor IS NULL) OR  \n")
                .append("          mxspromc.codsupervisor =  \n")
                .append("         (SELECT codsupervisor FROM mxsusuari where codusur = :CODUSUARIO) \n")
                .append("         THEN 1 \n")
                .append("         ELSE 0 \n")
                .append("         END = 1 \n")
                .append("    AND mxspromc.dtinicio is not null \n")
                .append("    AND mxspromc.dtfim is not null \n")
                .append("   AND ((date('Now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio is null AND mxspromc.dtfim is null)) \n")
                .append("ORDER BY mxspromc.codigo \n")
                .append(" \n")
                .append(" ");

        return select.toString();
    }

    /**
     * Merges three discount sources into one list of product, discount code, quantity range,
     * percent, praça and branch. UNION ALL is used, so overlapping rows from different sources are
     * all kept.
     */
    public static String ListarPoliticasDescQuantidade(){
        StringBuilder select = new StringBuilder();

        // Column names come from this first SELECT, and the later branches only have to line up by
        // position. This branch reads mxsdescquant and divides percdesc by -100, so a stored 5.0
        // comes out as -0.05. The MXSDESCONTO branch divides by 100 instead, giving 0.05, and
        // keeps only rows whose qtini and qtfim are both above 0. {VADITIONALPARAMSDESCQT} here
        // and {VADITIONALPARAMS} in the second branch give each branch its own extra conditions.
        // The third branch has no token.
        select.append("SELECT mxsprodut.codprod as codprod, \n")
                .append("  mxsprodut.descricao as descricao, \n")
                .append("  mxsdescquant.coddesconto as coddesconto, \n")
                .append("  mxsdescquant.dtinicio as dtinicio, \n")
                .append("  mxsdescquant.dtfim as dtfim, \n")
                .append("  mxsdescquant.iniciointervalo as iniciointervalo, \n")
                .append("  mxsdescquant.fimintervalo as fimintervalo, \n")
                .append("  (mxsdescquant.percdesc / -100) as percdesc, \n")
                .append("  mxspraca.codpraca as codpraca, \n")
                .append("  mxspraca.praca as praca, \n")
                .append("  mxsfilial.codigo AS codfilial, \n")
                .append("  mxsfilial.razaosocial AS filial \n")
                .append("FROM mxsdescquant \n")
                .append("  INNER JOIN mxsprodut ON mxsprodut.codprod = mxsdescquant.codprod \n")
                .append("  LEFT JOIN mxspraca   ON mxspraca.codpraca = mxsdescquant.codpraca \n")
                .append("  LEFT JOIN mxsfilial  ON mxsfilial.codigo = mxsdescquant.codfilial \n")
                .append("WHERE \n")
                .append("  CASE WHEN \n")
                .append("    (mxsdescquant.codfilial IS NULL) OR mxsdescquant.codfilial IN \n")
                .append("                                        (SELECT mxsacessodados.chavedados AS codfilial \n")
                .append("                                         FROM mxsacessodados \n")
                .append("                                         WHERE mxsacessodados.coddados = 6 \n")
                .append("                                               AND mxsacessodados.codusuario = :codusuario) \n")
                .append("  THEN 1 \n")
                .append("  ELSE 0 \n")
                .append("  END = 1 \n")
                .append("  AND date('now') BETWEEN date(mxsdescquant.dtinicio) and date(mxsdescquant.dtfim) \n")
                .append(" {VADITIONALPARAMSDESCQT} \n")
                .append("union all \n")
                .append(" \n")
                .append("select prod.codprod, \n")
                .append("  prod.descricao, \n")
                .append("  MXSDESCONTO.coddesconto, \n")
                .append("  MXSDESCONTO.dtinicio, \n")
                .append("  MXSDESCONTO.dtfim, \n")
                .append("  MXSDESCONTO.qtini as iniciointervalo, \n")
                .append("  MXSDESCONTO.qtfim as fimintervalo, \n")
                .append("  (MXSDESCONTO.percdesc /100) percdesc, \n")
                .append("  MXSDESCONTO.codpraca, \n")
                .append("  null as praca, \n")
                .append("  MXSDESCONTO.codfilial, \n")
                .append("  null as filial \n")
                .append("  from MXSDESCONTO \n")
                .append("inner join MXSPRODUT prod on (MXSDESCONTO.codprod = prod.codprod OR MXSDESCONTO.codprodprinc = prod.codprod) \n")
                .append("where MXSDESCONTO.qtini > 0 and MXSDESCONTO.qtfim > 0 \n")
                .append("  AND \n")
                .append("  CASE WHEN \n")
                .append("    (MXSDESCONTO.codfilial IS NULL) OR MXSDESCONTO.codfilial IN \n")
                .append("                                        (SELECT mxsacessodados.chavedados AS codfilial \n")
                .append("                                         FROM mxsacessodados \n")
                .append("                                         WHERE mxsacessodados.coddados = 6 \n")
                .append("                                               AND mxsacessodados.codusuario = :codusuario) \n")
                .append("  THEN 1 \n")
                .append("  ELSE 0 \n")
                .append("  END = 1 \n")
                .append("  AND date('now') BETWEEN date(MXSDESCONTO.dtinicio) and date(MXSDESCONTO.dtfim) \n")
                .append("  {VADITIONALPARAMS} \n")
                .append("union all \n")
                .append(" \n")
                .append("select DISTINCT i.codprod, \n")
                .append("  prod.descricao, \n")
                .append("  c.codigo as coddesconto, \n")
                .append("  c.dtinicio, \n")
                .append("  c.dtfim, \n")
                .append("  i.qtminima as iniciointervalo, \n")
                .append("  i.qtmaxima as fimintervalo, \n")
                .append("  (i.perdesc / 100) perdesc, \n")
                .append("  null as codpraca, \n")
                .append("  null as praca, \n")
                .append("  null as codfilial, \n")
                .append("  null as filial \n")
                .append("from  ( SELECT mxsdescontoc.codigo as codigo, \n")
                .append("                 (select COUNT (codigo) from mxsdescontorestricao where mxsdescontorestricao.codigo = MXSDESCONTOC.codigo) as qt_rest_geral, \n")
                .append("                 COUNT (DISTINCT restricao_especifica.tipo) as qt_rest_especifica \n")
                .append("            FROM mxsdescontoc \n")
                .append("                 INNER JOIN mxsdescontoi \n")
                .append("                    ON mxsdescontoi.codigo = mxsdescontoc.codigo \n")
                .append("                 LEFT JOIN mxsdescontorestricao restricao_especifica \n")
                .append("                    ON restricao_especifica.codigo = mxsdescontoc.codigo \n")
                .append("                     AND restricao_especifica.codigon = (CASE WHEN restricao_especifica.tipo = 5 THEN :codusur ELSE 0 END) \n")
                .append("                       WHERE datetime ('Now', 'localtime') BETWEEN mxsdescontoc.dtinicio AND datetime(mxsdescontoc.dtfim, '+1 day') \n")
                .append("                       GROUP BY mxsdescontoc.codigo) dados \n")
                .append("  inner join MXSDESCONTOC c  ON c.codigo = dados.codigo \n")
                .append("  inner join MXSDESCONTOi i    ON i.codigo = dados.codigo \n")
                .append("  inner join MXSPRODUT prod on i.codprod = prod.codprod \n")
                .append("  left join mxsdescontorestricao on (mxsdescontorestricao.codigo = c.codigo and codigon = (CASE WHEN tipo = 5  THEN  :codusur ELSE 0 END)) \n")
                .append("  WHERE date('now') BETWEEN date(c.dtinicio) and date(c.dtfim) \n")
                .append("  AND (dados.qt_rest_geral = 0 OR dados.qt_rest_especifica > 0) \n")
                .append("  AND CASE WHEN (c.codfilial IS NULL) OR c.codfilial IN ( SELECT mxsacessodados.chavedados AS codfilial FROM mxsacessodados WHERE mxsacessodados.coddados = 6 AND mxsacessodados.codusuario = :codusuario)\n")
                .append("  THEN 1 ELSE 0 END = 1 \n")
                .append("ORDER BY prod.descricao, i.codprod, coddesconto");

        // In the third branch, dados counts, for each active discount header, all its restriction
        // rows (qt_rest_geral) and the distinct types among rows that match. A type-5 row matches
        // when codigon equals :codusur, and any other type matches when codigon is 0. A header
        // passes when it has no restrictions or at least one match. For example, a single type-5
        // row with codigon 42 passes for :codusur 42 and fails for 7. The later LEFT JOIN on
        // mxsdescontorestricao adds no column, and DISTINCT collapses the extra rows it creates.
        return select.toString();
    }

    /**
     * Lists fixed promotional prices valid today, with names from mxsclient, mxsusuari, mxspraca,
     * mxssuperv, mxsfilial and mxsativi. Each of these names is NULL when its code is empty or
     * unmatched.
     */
    public static String ListarPoliticasPrecoFixo(){
        StringBuilder select = new StringBuilder();
        // The client join requires a non-NULL codcli, and the WHERE then keeps a price tied to a
        // client only when that client exists in mxsclient. Prices with no client always pass this
        // check. IFNULL turns a missing precofixo into 0. The branch check binds :CODUSUARIO and
        // the supervisor check binds :codusur, so both values have to be supplied.
        // {VADITIONALPARAMS} is placed after the date filter and before ORDER BY.
        select.append("  SELECT mxsprecoprom.codprecoprom AS codprecoprom, \n")
                .append("         mxsprecoprom.dtiniciovigencia as dtiniciovigencia, \n")
                .append("         mxsprecoprom.dtfimvigencia as dtfimvigencia, \n")
                .append("         mxsprecoprom.codprod as codprod, \n")
                .append("         mxsprodut.descricao as descricao, \n")
                .append("         IFNULL(mxsprecoprom.precofixo,0)   precofixo, \n")
                .append("         mxsclient.codcli as codcli, \n")
                .append("         mxsclient.cliente as cliente, \n")
                .append("         mxsusuari.codusur as codusur, \n")
                .append("         mxsusuari.nome AS rca, \n")
                .append("         mxspraca.codpraca as codpraca, \n")
                .append("         mxspraca.praca as praca, \n")
                .append("         mxssuperv.codsupervisor as codsupervisor, \n")
                .append("         mxssuperv.nome AS supervisor, \n")
                .append("         mxsfilial.codigo AS codfilial, \n")
                .append("         mxsfilial.razaosocial AS filial, \n")
                .append("         mxsativi.codativ as codativ, \n")
                .append("         mxsativi.ramo AS ramoatividade \n")
                .append("    FROM mxsprecoprom \n")
                .append("         INNER JOIN mxsprodut ON mxsprodut.codprod = mxsprecoprom.codprod \n")
                .append("         LEFT JOIN mxsclient  ON mxsprecoprom.codcli not null and mxsprecoprom.codcli = mxsclient.codcli \n")
                .append("         LEFT JOIN mxsusuari  ON mxsusuari.codusur = mxsprecoprom.codusur \n")
                .append("         LEFT JOIN mxspraca   ON mxspraca.codpraca = mxsprecoprom.codpraca \n")
                .append("         LEFT JOIN mxssuperv  ON mxssuperv.codsupervisor = mxsprecoprom.codsupervisor \n")
                .append("         LEFT JOIN mxsfilial  ON mxsfilial.codigo = mxsprecoprom.codfilial \n")
                .append("         LEFT JOIN mxsativi   ON mxsativi.codativ = mxsprecoprom.codativ \n")
                .append("    WHERE \n")
                .append("         (mxsprecoprom.codcli IS NULL OR (mxsprecoprom.codcli IS NOT NULL and mxsclient.codcli IS NOT NULL)) \n")
                .append("  AND \n")
                .append("         CASE WHEN  \n")
                .append("         (mxsprecoprom.codfilial IS NULL) OR mxsprecoprom.codfilial IN   \n")
                .append("         (SELECT mxsacessodados.chavedados AS codfilial \n")
                .append("          FROM mxsacessodados \n")
                .append("          WHERE mxsacessodados.coddados = 6 \n")
                .append("          AND mxsacessodados.codusuario = :CODUSUARIO) \n")
                .append("          THEN 1 \n")
                .append("          ELSE 0 \n")
                .append("          END = 1 \n")
                .append(" AND \n")
                .append("         CASE WHEN \n")
                .append("         (mxsprecoprom.codsupervisor IS NULL) OR  \n")
                .append("          mxsprecoprom.codsupervisor =  \n")
                .append("         (SELECT codsupervisor FROM mxsusuari where codusur = :codusur) \n")
                .append("         THEN 1 \n")
                .append("         ELSE 0 \n")
                .append("         END = 1 \n")
                .append("  AND date('now') BETWEEN date(mxsprecoprom.dtiniciovigencia) and date(mxsprecoprom.dtfimvigencia) \n")
                .append("         {VADITIONALPARAMS} \n")
                .append("ORDER BY mxsprodut.descricao \n")
                .append(" ");
        return select.toString();
    }

    /**
     * Returns one row per campaign and validation pair for branch ('F') restrictions. codigoa is
     * their comma-separated list. codigo and tipo come from one row of the group. The 'LOCALTIME'
     * modifier applies only to the current moment, and each stored date is compared as its own
     * day.
     */
    public static String CarregarRestricoes() {
        StringBuilder select = new StringBuilder();

        // The WHERE runs before grouping, so only 'F' rows reach group_concat. SQLite leaves the
        // order of group_concat elements arbitrary, so codigoa can list the same codes as '1,2' or
        // '2,1'. A campaign with both 'E' and 'P' branch rows yields two rows. Unlike the other
        // campaign queries, vendafv is not checked here.
        select.append("select br.codbrex, \n")
                .append("br.validacao, \n")
                .append("br.codigo, \n")
                .append("group_concat(br.codigoa) as codigoa, \n")
                .append("br.tipo \n")
                .append("from mxsbrindeexrestricoes br \n")
                .append("INNER JOIN MXSBRINDEEX b on b.codbrex = br.codbrex \n")
                .append("WHERE br.tipo = 'F' and (DATE('Now','LOCALTIME') BETWEEN DATE(b.dtinicio)  AND DATE(b.dtfim)) \n")
                .append("GROUP BY br.codbrex, br.validacao");

        return  select.toString();
    }

    /**
     * Lists the gift products, promotion codes and quantities stored for order :numped in
     * MXSBRINDEQTS. An order with no gifts returns no rows.
     */
    public static String listarBrindes() {
        StringBuilder select = new StringBuilder();

        select.append("SELECT codprod, codpromocao, quantidade \n")
                .append("  FROM      MXSBRINDEQTS \n")
                .append("    WHERE NUMPED = :numped \n");

        return select.toString();
    }

    /**
     * Returns a count that can only be 0 or 1, because both the campaign and the libera rows are
     * restricted to :codbrex. 1 means the campaign is active, sellable and passes the 'E' and 'P'
     * checks for the bound client attributes. Here each libera column equals the bound value when
     * an 'E' row with that exact code exists, another code when only other 'E' rows of that type
     * exist, and 0 when the type has none.
     */
    public static String CampanhaBrindeValida(){
        StringBuilder select = new StringBuilder();
        // Unlike FILTRO_RESTRICOES_BRINDEEX, the ORDER BY inside each libera subquery compares
        // against the parameter without a cast, while the IN lists cast it, and the 'P' subquery
        // is limited to :codbrex. With :regiao 5, 'E' rows of type 'R' for 3 and 5 give
        // libera.regiao 5 and pass, while an 'E' row for 3 alone gives 3 and makes the count 0. A
        // 'P' row of type 'C' with codigo 100 makes the count 0 when :codcli is 100.
        select.append("SELECT count(DISTINCT b.codbrex) as codbrex \n")
                .append("FROM mxsbrindeex b \n")
                .append("  LEFT OUTER JOIN \n")
                .append("  ( \n")
                .append("    select pc.codbrex, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'R' and codbrex = pc.codbrex order by codigo = :regiao desc),0) regiao, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'RC' and codbrex = pc.codbrex order by codigo = :rede desc),0) rede, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'CP' and codbrex = pc.codbrex order by codigo = :cliprinc desc),0) cliprinc, \n")
                .append("      ifnull((select codigoa from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'CL' and codbrex = pc.codbrex order by codigoa = :classe desc),'0') classe, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'C' and codbrex = pc.codbrex order by codigo = :codcli desc),0) cliente, \n")
                .append("      ifnull((select codigoa from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'F' and codbrex = pc.codbrex order by codigoa = :filial desc),'0') filial, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'RA' and codbrex = pc.codbrex order by codigo = :ramo desc),0) ramo, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'P' and codbrex = pc.codbrex order by codigo = :praca desc),0) praca, \n")
                .append("      ifnull((select codigo from mxsbrindeexrestricoes where validacao = 'E' and tipo = 'SP' and codbrex = pc.codbrex order by codigo = :supervisor desc),0) supervisor \n")
                .append("    from mxsbrindeex pc where pc.codbrex = :codbrex \n")
                .append("  )  libera \n")
                .append("where ( ( \n")
                .append("          libera.regiao in (cast(:regiao as int),0) and \n")
                .append("          libera.rede in (cast(:rede as int),0) and \n")
                .append("          libera.cliprinc in (cast(:cliprinc as int),0) and \n")
                .append("          libera.classe in (cast(:classe as text),'0') and \n")
                .append("          libera.cliente in (cast(:codcli as int),0) and \n")
                .append("          libera.filial in (cast(:filial as text),'0') and \n")
                .append("          libera.ramo in (cast(:ramo as int),0) and \n")
                .append("          libera.praca in (cast(:praca as int),0) and \n")
                .append("          libera.supervisor in (cast(:supervisor as int),0) and \n")
                .append("          libera.codbrex = b.codbrex \n")
                .append("        ) \n")
                .append("        OR NOT EXISTS (SELECT 'X' FROM mxsbrindeexrestricoes WHERE codbrex = b.codbrex and validacao = 'E') \n")
                .append("      ) \n")
                .append("      and \n")
                .append("      ( b.codbrex  NOT IN \n")
                .append("        ( \n")
                .append("          select codbrex \n")
                .append("          from mxsbrindeexrestricoes \n")
                .append("          where \n")
                .append("            ( \n")
                .append("              codbrex = :codbrex and validacao = 'P' and \n")
                .append("              ( (case when tipo = 'R' then codigo else 0 end) in (cast(:regiao as int),0) and  \n")
                .append("                (case when tipo = 'RC' then codigo else 0 end) in (cast(:rede as int),0) and \n")
                .append("                (case when tipo = 'CP' then codigo else 0 end) in (cast(:cliprinc as int),0) and \n")
                .append("                (case when tipo = 'CL' then codigoa else '0' end) in (cast(:classe as text),'0') and \n")
                .append("                (case when tipo = 'C' then codigo else 0 end) in (cast(:codcli as int),0) and \n")
                .append("                (case when tipo = 'F' then codigoa else '0' end) in (cast(:filial as text),'0') and \n")
                .append("                (case when tipo = 'RA' then codigo else 0 end) in (cast(:ramo as int),0) and \n")
                .append("                (case when tipo = 'P' then codigo else 0 end) in (cast(:praca as int),0) and \n")
                .append("                (case when tipo = 'SP' then codigo else 0 end) in (cast(:supervisor as int),0)  \n")
                .append("              ) \n")
                .append(" \n")
                .append("            ) \n")
                .append("        ) \n")
                .append("        OR NOT EXISTS (SELECT 'X' FROM mxsbrindeexrestricoes WHERE codbrex = b.codbrex and validacao = 'P') \n")
                .append("      ) \n")
                .append("      AND date('now') between date(b.dtinicio) and date(b.dtfim) \n")
                .append("      AND b.codbrex = :codbrex AND b.vendafv <> 'N'");

        return select.toString();
    }
}
