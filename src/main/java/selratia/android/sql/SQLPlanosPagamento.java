/*
 * Builds SQL text for reading payment plans from mxsplpag and its link tables; each static method
 * returns a new string and runs nothing. Named parameters such as :codusuario, :codfilial,
 * :codcli, :codcob and :codplpag stay in the text for the caller to bind.
 * listarPlanosPagamentoEspeciaisUnionPt1 and listarPlanosPagamentoEspeciaisUnionPt2TipoPrazon are
 * two halves of one statement: the first has no closing clause and the second opens with UNION, so
 * they must be joined in that order. Their select lists line up column for column.
 * ListarPlanosSuppliecard reuses getSelectDefault and appends only its WHERE clause.
 */
package selratia.android.sql;

/**
 * Holds only static builders and keeps no state, so each call is independent of the others.
 */
public abstract class SQLPlanosPagamento {

    /**
     * Returns the plans that :codusuario may see. The user is linked to plan codes through
     * mxsacessodados rows with coddados = 1, where chavedados holds the plan code. IFNULL gives
     * nullable columns a fixed value: numdias 0, vlminpedido 0, indiceprazo (from numpr) 1,
     * tipoentrada 0, tipovenda 'VP', formaparcelamento 'C' and numitensminimo 0. margemmin and
     * pertxfim are divided by 100 inside the query.
     */
    public static String ListarPlanosPagamento() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsplpag.codplpag, \n");
        sql.append("          trim (mxsplpag.descricao) as descricao, \n");
        sql.append("          ifnull (mxsplpag.numdias, 0) as numdias, \n");
        sql.append("          mxsplpag.dtvenc1, \n");
        sql.append("          mxsplpag.dtvenc2, \n");
        sql.append("          mxsplpag.dtvenc3, \n");
        sql.append("          mxsplpag.prazo1, \n");
        sql.append("          mxsplpag.prazo2, \n");
        sql.append("          mxsplpag.prazo3, \n");
        sql.append("          mxsplpag.prazo4, \n");
        sql.append("          mxsplpag.prazo5, \n");
        sql.append("          mxsplpag.prazo6, \n");
        sql.append("          mxsplpag.prazo7, \n");
        sql.append("          mxsplpag.prazo8, \n");
        sql.append("          mxsplpag.prazo9, \n");
        sql.append("          mxsplpag.prazo10, \n");
        sql.append("          mxsplpag.prazo11, \n");
        sql.append("          mxsplpag.prazo12, \n");
        sql.append("          ifnull (mxsplpag.vlminpedido, 0) AS vlminpedido, \n");
        sql.append("          ifnull (mxsplpag.numpr, 1) AS indiceprazo, \n");
        sql.append("          mxsplpag.obs, \n");
        sql.append("          mxsplpag.tiporestricao, \n");
        sql.append("          mxsplpag.codrestricao, \n");
        sql.append("          IFNULL(mxsplpag.tipoentrada,0) tipoentrada, \n");
        sql.append("          ifnull (mxsplpag.tipovenda, 'VP') AS tipovenda, \n");
        sql.append("          ifnull (mxsplpag.margemmin, 0) / 100 AS margemmin, \n");
        sql.append("          (ifnull (mxsplpag.pertxfim, 0) / 100) AS pertxfim, \n");
        sql.append("          mxsplpag.vendabk, mxsplpag.tipoprazo, \n");
        sql.append("          ifnull(mxsplpag.formaparcelamento, 'C') as formaparcelamento,  \n");
        sql.append("          mxsplpag.vlminparcela,  \n");
        sql.append("          mxsplpag.diasminparcela,  \n");
        sql.append("          mxsplpag.diasmaxparcela,  \n");
        sql.append("          mxsplpag.numparcelas, \n");
        sql.append("          IFNULL (mxsplpag.numitensminimo, 0) numitensminimo, \n");
        sql.append("          mxsplpag.letraplpag letraplano \n");
        sql.append("     FROM mxsplpag, mxsacessodados \n");
        sql.append("    WHERE mxsacessodados.codusuario = :codusuario \n");
        sql.append("      AND mxsacessodados.coddados = 1 \n");
        sql.append("      AND mxsacessodados.chavedados = mxsplpag.codplpag \n");
        // A null usasupplicard counts as 'N', so only plans flagged 'S' are dropped. A null
        // tipoprazo is mapped to 'X' because a plain != against NULL yields NULL and would drop
        // the row, so only plans of type 'I' are excluded.
        sql.append("      AND ifnull(mxsplpag.usasupplicard, 'N') = 'N' \n");
        sql.append("      AND ifnull (mxsplpag.tipoprazo, 'X') != 'I' \n");
        // If USAMULTIFILIAL is null or 'N', the plan passes when its codfilial is null, equals
        // :codfilial, or is '99'; a null codfilial passes because IFNULL puts :codfilial in its
        // place. If USAMULTIFILIAL is 'S', the plan passes only when mxsplpagfilial links it to
        // :codfilial. For example, a plan with codfilial '2' and :codfilial '1' is dropped. Plans
        // with any other USAMULTIFILIAL value match neither branch.
        sql.append("      AND (( ifnull(mxsplpag.USAMULTIFILIAL, 'N') = 'N' AND (ifnull (mxsplpag.codfilial, :codfilial) = :codfilial or mxsplpag.codfilial = '99')) \n");
        sql.append("      OR (( ifnull(mxsplpag.USAMULTIFILIAL, 'N') = 'S' and \n");
        sql.append("              EXISTS ( \n");
        sql.append("                             SELECT 1 \n");
        sql.append("                                  FROM  mxsplpagfilial \n");
        sql.append("                                  WHERE mxsplpagfilial.codfilial = :codfilial \n");
        sql.append("                                    AND mxsplpagfilial.codplpag = mxsplpag.CODPLPAG) \n");
        sql.append("      )))");
        return sql.toString();
    }

    /**
     * Returns only the plan codes that mxscobplpag links to :codcob, with one row per link row.
     */
    public static String ListarPlanosPagamentoCobranca() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  \n");
        sql.append("       codplpag \n");
        sql.append("  FROM  \n");
        sql.append("       mxscobplpag \n");
        sql.append(" WHERE  \n");
        sql.append("       mxscobplpag.codcob = :codcob");
        return sql.toString();
    }

    /**
     * First half of the union. It returns the plans linked to client :codcli through MXSPLPAGCLI,
     * leaving out plans whose usasupplicard is 'S'. No user-access or branch condition applies
     * here. Unlike ListarPlanosPagamento, it also selects codfilial and does not trim descricao.
     * The text ends in a space, so the half below can be appended directly.
     */
    public static String listarPlanosPagamentoEspeciaisUnionPt1() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT mxsplpag.codplpag as codplpag, \n");
        sql.append("      descricao,  \n");
        sql.append("    IFNULL (numdias, 0) AS numdias,  \n");
        sql.append("    dtvenc1,  \n");
        sql.append("   dtvenc2,  \n");
        sql.append("   dtvenc3,  \n");
        sql.append("   prazo1, \n ");
        sql.append("    prazo2, \n ");
        sql.append("   prazo3,  \n");
        sql.append("  prazo4,  \n");
        sql.append("   prazo5, \n ");
        sql.append("   prazo6,  \n");
        sql.append("   prazo7, \n ");
        sql.append("   prazo8,  \n");
        sql.append("   prazo9,  \n");
        sql.append("   prazo10,  \n");
        sql.append("   prazo11,  \n");
        sql.append("   prazo12,  \n");
        sql.append("   IFNULL (vlminpedido, 0) AS vlminpedido,  \n");
        sql.append("  IFNULL (numpr, 1) AS indiceprazo,  \n");
        sql.append("  obs,  \n");
        sql.append("   tiporestricao,  \n");
        sql.append("   codrestricao,  \n");
        sql.append("   IFNULL(tipoentrada,0) tipoentrada,  \n");
        sql.append("  IFNULL (tipovenda, 'VP') AS tipovenda,  \n");
        sql.append("  IFNULL (margemmin, 0) / 100 AS margemmin, \n ");
        sql.append("   IFNULL (pertxfim, 0) / 100 AS pertxfim,  \n");
        sql.append("   vendabk, tipoprazo,  \n");
        sql.append("  IFNULL(formaparcelamento, 'C') as formaparcelamento,  \n ");
        sql.append("  vlminparcela,  \n ");
        sql.append("  diasminparcela,   \n");
        sql.append("   diasmaxparcela,  \n ");
        sql.append("   numparcelas, \n  ");
        sql.append("   codfilial, \n");
        sql.append("  IFNULL (numitensminimo, 0) numitensminimo,  \n");
        sql.append("  letraplpag letraplano  \n");
        sql.append("  FROM mxsplpag  \n");
        sql.append("  INNER JOIN MXSPLPAGCLI ON MXSPLPAGCLI.CODPLPAG = MXSPLPAG.CODPLPAG \n");
        sql.append("  WHERE mxsplpagcli.codcli = :codcli \n");
        sql.append("  AND ifnull(mxsplpag.usasupplicard, 'N') = 'N' ");

        return sql.toString();
    }

    /**
     * Second half: it begins with UNION and is not valid SQL on its own. It adds every plan with
     * tipoprazo = 'N', whatever its client link, Supplicard flag or branch. UNION removes rows
     * that are identical in both halves, so a plan linked to the client whose tipoprazo is 'N' is
     * listed once. The trailing newline lets further clauses follow.
     */
    public static String listarPlanosPagamentoEspeciaisUnionPt2TipoPrazon() {
        StringBuilder sql = new StringBuilder();
        sql.append("     UNION \n");
        sql.append("        SELECT mxsplpag.codplpag as codplpag, \n");
        sql.append("          descricao,  \n");
        sql.append("          IFNULL (numdias, 0) AS numdias,  \n");
        sql.append("          dtvenc1,  \n");
        sql.append("          dtvenc2,  \n");
        sql.append("          dtvenc3,  \n");
        sql.append("          prazo1,  \n");
        sql.append("          prazo2,  \n");
        sql.append("          prazo3,  \n");
        sql.append("          prazo4,  \n");
        sql.append("          prazo5, \n");
        sql.append("          prazo6,  \n");
        sql.append("          prazo7,  \n");
        sql.append("          prazo8,  \n");
        sql.append("          prazo9,  \n");
        sql.append("          prazo10,  \n");
        sql.append("          prazo11, \n");
        sql.append("          prazo12,  \n");
        sql.append("          IFNULL (vlminpedido, 0) AS vlminpedido,  \n");
        sql.append("          IFNULL (numpr, 1) AS indiceprazo,  \n");
        sql.append("          obs,  \n");
        sql.append("          tiporestricao,  \n");
        sql.append("          codrestricao,\n");
        sql.append("          IFNULL(tipoentrada,0) tipoentrada,  \n");
        sql.append("          IFNULL (tipovenda, 'VP') AS tipovenda,  \n");
        sql.append("          IFNULL (margemmin, 0) / 100 AS margemmin,  \n");
        sql.append("          IFNULL (pertxfim, 0) / 100 AS pertxfim,  \n");
        sql.append("          vendabk, tipoprazo,  \n");
        sql.append("          IFNULL(formaparcelamento, 'C') as formaparcelamento,   \n");
        sql.append("          vlminparcela,   \n");
        sql.append("          diasminparcela, \n");
        sql.append("          diasmaxparcela,  \n");
        sql.append("          numparcelas,  \n");
        sql.append("          codfilial,  \n");
        sql.append("          IFNULL (numitensminimo, 0) numitensminimo,  \n");
        sql.append("          letraplpag letraplano  \n");
        sql.append("          FROM mxsplpag  \n");
        sql.append("         WHERE mxsplpag.tipoprazo = 'N' \n");
        return sql.toString();
    }

    /**
     * Smaller column set for the same user-access join (coddados = 1 and :codusuario). Branch
     * codes come from mxsacessodados rows with coddados = 6 instead of a bound :codfilial, so this
     * query takes no branch parameter.
     */
    public static String ListarPlanosPagamentoSimples() {
        StringBuilder sql = new StringBuilder();
        sql.append("  SELECT  \n");
        sql.append("  mxsplpag.codplpag,  \n");
        sql.append("  mxsplpag.descricao,  \n");
        sql.append("  IFNULL(mxsplpag.numdias, 0) numdias,  \n");
        sql.append("  IFNULL (mxsplpag.numpr, 1) indiceprazo, \n");
        sql.append("  mxsplpag.letraplpag letraplano, \n");
        sql.append("  mxsplpag.tipoprazo \n");
        sql.append("    FROM mxsplpag, mxsacessodados \n");
        sql.append("   WHERE mxsplpag.codplpag = mxsacessodados.chavedados \n");
        sql.append("     AND mxsacessodados.coddados = 1 \n");
        sql.append("     AND mxsacessodados.codusuario = :codusuario \n");
        sql.append("     AND ifnull(mxsplpag.usasupplicard, 'N') = 'N' \n");
        // Unlike the IFNULL test in ListarPlanosPagamento, this compares tipoprazo directly, so a
        // plan with a null tipoprazo gives a NULL result and is filtered out along with type 'B'.
        sql.append("     AND mxsplpag.tipoprazo != 'B' \n");
        // A plan with USAMULTIFILIAL null or 'N' passes when its codfilial is in the coddados = 6
        // set, is '99', or is null. A plan with 'S' needs an mxsplpagfilial row for this plan
        // whose branch is in that same set.
        sql.append("     AND (( ifnull(mxsplpag.USAMULTIFILIAL, 'N') = 'N' \n");
        sql.append("                AND ((MXSPLPAG.codfilial in (select chavedados from MXSACESSODADOS where coddados = 6)) \n");
        sql.append("                   OR (MXSPLPAG.codfilial = '99') OR (MXSPLPAG.codfilial is null))) \n");
        sql.append("                  OR (ifnull(mxsplpag.USAMULTIFILIAL, 'N') = 'S' \n");
        sql.append("                  AND \n");
        sql.append("                    EXISTS ( \n");
        sql.append("                            SELECT 1 \n");
        sql.append("                            FROM  mxsplpagfilial \n");
        sql.append("                            WHERE mxsplpagfilial.codfilial in (select chavedados from MXSACESSODADOS where coddados = 6) \n");
        sql.append("                            AND mxsplpagfilial.codplpag = mxsplpag.CODPLPAG \n");
        sql.append("                           ) \n");
        sql.append("             ) \n");
        sql.append("         ) ");
        return sql.toString();
    }

    /**
     * Takes the largest percdesc among the rows for :codplpag whose inclusive range from
     * prazomedioinicial to prazomediofinal contains :prazomedio. MAX over no rows gives NULL,
     * which IFNULL turns into 0. Example: ranges 0-30 with 2 and 25-45 with 3; prazomedio 28
     * matches both and returns 3, 30 also returns 3, and 60 returns 0.
     */
    public static String ObterPercJurosPlanoPagtoVariavel(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL (MAX (percdesc), 0) \n");
        sql.append("  FROM mxsplpagvariaveljuros \n");
        sql.append(" WHERE codplpag = :codplpag \n");
        sql.append("   AND :prazomedio BETWEEN prazomedioinicial AND prazomediofinal");
        return sql.toString();
    }

    /**
     * Counts the mxsplpagrestricao rows that match all three bound values. 0 means no match, and
     * duplicate rows push the count above 1.
     */
    public static String ValidarRestricoesPlanoPagamento(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT (*) \n");
        sql.append("  FROM mxsplpagrestricao \n");
        sql.append(" WHERE codplpag = :codplpag \n");
        sql.append("   AND codrestricao = :codrestricao \n");
        sql.append("   AND tiporestricao = :tiporestricao");
        return sql.toString();
    }

    /**
     * Uses getSelectDefault, which ends just after FROM, and adds the WHERE clause. Plans with a
     * null usasupplicard are not equal to 'S' and are left out.
     */
    public static String ListarPlanosSuppliecard(){
        StringBuilder sql = new StringBuilder(getSelectDefault());
        sql.append("WHERE mxsplpag.usasupplicard = 'S'");
        return sql.toString();
    }

    /**
     * Counts link rows in mxsplpagcli rather than distinct plans, so the same plan linked twice to
     * :codcli counts twice.
     */
    public static String VerificarQtdePlanoPagamentoEspecial() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*)\n");
        sql.append("  FROM mxsplpagcli \n");
        sql.append(" WHERE mxsplpagcli.codcli = :codcli \n");
        return sql.toString();
    }

    /**
     * Shared select of raw plan columns with no defaults, except usasupplicard, which becomes 'N'
     * when null. numpr keeps its own name, not indiceprazo, and letraplpag is not selected. The
     * text stops after FROM with a newline, so callers append their own WHERE.
     */
    public static String getSelectDefault(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsplpag.codplpag, mxsplpag.descricao, mxsplpag.numdias, mxsplpag.dtvenc1, mxsplpag.dtvenc2, mxsplpag.dtvenc3, mxsplpag.prazo1, \n");
        sql.append("  mxsplpag.prazo2, mxsplpag.prazo3, mxsplpag.prazo4, mxsplpag.prazo5, mxsplpag.prazo6, mxsplpag.prazo7, mxsplpag.prazo8, mxsplpag.prazo9, mxsplpag.prazo10, \n");
        sql.append("  mxsplpag.prazo11, mxsplpag.prazo12, mxsplpag.vlminpedido, mxsplpag.numpr, mxsplpag.obs, mxsplpag.tiporestricao, mxsplpag.codrestricao, \n");
        sql.append("  mxsplpag.tipovenda, mxsplpag.margemmin, mxsplpag.pertxfim, mxsplpag.tipoprazo, mxsplpag.codfilial, mxsplpag.tipoentrada, mxsplpag.vendabk, \n");
        sql.append("  mxsplpag.formaparcelamento, mxsplpag.vlminparcela, mxsplpag.diasminparcela, mxsplpag.diasmaxparcela, mxsplpag.numparcelas, \n");
        sql.append("  mxsplpag.numitensminimo, mxsplpag.usamultifilial, IFNULL(mxsplpag.usasupplicard, 'N') AS usasupplicard \n");
        sql.append("FROM mxsplpag \n");
        return sql.toString();
    }

}
