/*
 * Builds SQLite query text that pairs each sales goal in mxsmeta with the sales figures in
 * mxsvenda for one goal kind, selected by the tipometa letter and bound to the named :tipo
 * parameter. Every query returns the same aliased columns (code, name except in the monthly query,
 * six planned values, six achieved values, tipo, and two working-day counts), so their rows can be
 * read the same way. Each query uses the same DESCONSIDERAR_METAS_ZERADAS setting to drop zero
 * goals. All but the monthly query end with a literal {ADITIONALPARAMS} marker that must be
 * substituted before execution.
 */
package selratia.android.sql;

/**
 * Holds only static methods that return fresh query strings, so no state is shared between calls;
 * being abstract, it cannot be instantiated directly, and callers use the methods through the
 * class name.
 */
public abstract class SQLMetas {
    /**
     * Category goals (tipometa 'A') joined to sales on user, tipo, kind and code; a codfilial of
     * '99' on either the goal or the sale side matches any branch. The inner join to mxscategoria
     * drops goals whose code has no category row, which supplies the name. diasuteis counts
     * MXSCHARTMETAS rows with tipo 1 and diautil 'S' from the first to the last day of the current
     * month. diasuteisdecorridos stops at yesterday, so on the 10th it covers the 1st to the 9th.
     * The setting defaults to 'N' when absent. A goal with vlvendaprev 0 and mixprev 5 is kept
     * under 'S' and 'T' but dropped under 'N'. Any other value drops every row.
     */
    public static String ListarMetasCategoria() {
        return "SELECT a.codigo AS codigo, \n" +
                "        c.categoria AS nome, \n" +
                "        a.vlvendaprev, \n" +
                "        a.mixprev, \n" +
                "        a.cliposprev, \n" +
                "        a.qtvendaprev, \n" +
                "        a.qtpesoprev, \n" +
                "        a.volumeprev, \n" +
                "        b.vlvenda, \n" +
                "        b.qtdemix, \n" +
                "        b.qtdecliente, \n" +
                "        b.qtdevenda, \n" +
                "        b.qtdepeso, \n" +
                "        b.qtdevolume, \n" +
                "        b.tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM mxsmeta a \n" +
                "    LEFT JOIN mxsvenda b ON b.codusuario = a.codusuario \n" +
                "                            AND b.tipo = a.tipo \n" +
                "                            AND b.tipovenda = a.tipometa \n" +
                "                            AND b.codigo = a.codigo \n" +
                "                            AND ((b.codfilial = a.codfilial) or (a.codfilial = '99') or (b.codfilial = '99')) \n" +
                "    INNER JOIN mxscategoria c ON c.codcategoria = a.codigo \n" +
                "WHERE a.tipo = :tipo \n" +
                "    AND a.tipometa = 'A' \n" +
                "    and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "           and \n" +
                "           (a.vlvendaprev != 0 or a.mixprev != 0 or a.qtvendaprev != 0 or a.qtpesoprev != 0 or a.cliposprev != 0 or a.volumeprev != 0)) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and a.vlvendaprev != 0 ) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "{ADITIONALPARAMS} ";
    }

    /**
     * A UNION of two department selects (tipometa 'D'), with duplicate result rows removed. The
     * first starts from goals, joins sales where the branch matches or the goal's branch is '99',
     * and limits departments to the user's MXSACESSOENTIDADES rows with CODENTIDADE 3. It skips
     * that limit when no CODENTIDADE 3 rows exist at all. The second starts from sales summed per
     * user, tipo, kind and code, so departments with sales but no goal still appear, with NULL
     * goal columns. Those NULL comparisons fail the 'S' and 'N' tests, so such rows survive only
     * under 'T' or when the code is 999999 and a department row exists for it.
     */
    public static String ListarMetasDepartamento() {
        return " SELECT a.codigo AS codigo,                                                                                                                                                                                                                         \n" +
                "                 c.descricao AS nome,                                                                                                                                                                                                               \n" +
                "                 a.vlvendaprev  as vlvendaprev,                                                                                                                                                                                                                     \n" +
                "                 a.mixprev as mixprev,                                                                                                                                                                                                                         \n" +
                "                 a.cliposprev  as cliposprev,                                                                                                                                                                                                                      \n" +
                "                 a.qtvendaprev as qtvendaprev,                                                                                                                                                                                                                     \n" +
                "                 a.qtpesoprev as qtpesoprev,                                                                                                                                                                                                                      \n" +
                "                 a.volumeprev  as volumeprev,                                                                                                                                                                                                                      \n" +
                "                 b.vlvenda as vlvenda,                                                                                                                                                                                                                         \n" +
                "                 b.qtdemix as qtdemix,                                                                                                                                                                                                                         \n" +
                "                 b.qtdecliente  as qtdecliente,                                                                                                                                                                                                                     \n" +
                "                 b.qtdevenda as qtdevenda,                                                                                                                                                                                                                       \n" +
                "                 b.qtdepeso as qtdepeso,                                                                                                                                                                                                                       \n" +
                "                 b.qtdevolume as qtdevolume,                                                                                                                                                                                                                      \n" +
                "                 b.tipo as tipo,                                                                                                                                                                                                                            \n" +
                "               (select count(diautil) from MXSCHARTMETAS                                                                                                                                                                                            \n" +
                "               where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis,                                                                           \n" +
                "              (select count(diautil) from MXSCHARTMETAS                                                                                                                                                                                             \n" +
                "               where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos                                                                                                \n" +
                "         FROM mxsmeta a                                                                                                                                                                                                                             \n" +
                "             LEFT JOIN mxsvenda b ON b.codusuario = a.codusuario                                                                                                                                                                                    \n" +
                "                                     AND b.tipo = a.tipo                                                                                                                                                                                            \n" +
                "                                     AND b.tipovenda = a.tipometa                                                                                                                                                                                   \n" +
                "                                     AND ((b.codfilial = a.codfilial) or (a.codfilial = '99'))                                                                                                                                                      \n" +
                "                                     AND b.codigo = a.codigo                                                                                                                                                                                        \n" +
                "                                     AND b.codusuario = a.codusuario                                                                                                                                                                                \n" +
                "             INNER JOIN mxsdepto c ON c.codepto = a.codigo                                                                                                                                                                                          \n" +
                "         WHERE a.tipo = :tipo                                                                                                                                                                                                                       \n" +
                "             AND a.tipometa = 'D'                                                                                                                                                                                                                   \n" +
                "             AND (c.codepto IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = b.codusuario AND CODENTIDADE = 3) OR (SELECT COUNT(*) FROM MXSACESSOENTIDADES WHERE CODENTIDADE = 3) = 0) \n" +
                "            and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "                    and\n" +
                "                    (a.vlvendaprev != 0 or a.mixprev != 0 or a.qtvendaprev != 0 or a.qtpesoprev != 0 or a.cliposprev != 0 or a.volumeprev != 0))\n" +
                "                    OR \n" +
                "                    (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and a.vlvendaprev != 0 )\n" +
                "                    OR\n" +
                "                    (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' ))\n" +
                " UNION\n" +
                "         SELECT mxsdepto.codepto AS codigo,\n" +
                "                 mxsdepto.descricao AS nome,\n" +
                "                 mxsmeta.vlvendaprev as vlvendaprev,\n" +
                "                 mxsmeta.mixprev as mixprev,\n" +
                "                 mxsmeta.cliposprev as cliposprev,\n" +
                "                 mxsmeta.qtvendaprev as qtvendaprev,\n" +
                "                 mxsmeta.qtpesoprev as qtpesoprev,\n" +
                "                 mxsmeta.volumeprev as volumeprev,\n" +
                "                 mxsvenda.vlvenda as vlvenda,\n" +
                "                 mxsvenda.qtdemix as qtdemix,\n" +
                "                 mxsvenda.qtdecliente as qtdecliente,\n" +
                "                 mxsvenda.qtdevenda as qtdevenda,\n" +
                "                 mxsvenda.qtdepeso as qtdepeso,\n" +
                "                 mxsvenda.qtdevolume as qtdevolume,\n" +
                "                 mxsvenda.tipo as tipo,\n" +
                "               (select count(diautil) from MXSCHARTMETAS\n" +
                "               where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis,\n" +
                "              (select count(diautil) from MXSCHARTMETAS\n" +
                "               where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos\n" +
                "         FROM (select sum(mxsvenda.vlvenda) vlvenda,\n" +
                "                      sum(mxsvenda.qtdemix) qtdemix,\n" +
                "                      sum(mxsvenda.qtdecliente) qtdecliente,\n" +
                "                      sum(mxsvenda.qtdevenda) qtdevenda,\n" +
                "                      sum(mxsvenda.qtdepeso) qtdepeso,\n" +
                "                      sum(mxsvenda.qtdevolume) qtdevolume,\n" +
                "                      codusuario,\n" +
                "                      tipo,\n" +
                "                      tipovenda,\n" +
                "                      codigo\n" +
                "                 from mxsvenda\n" +
                "                where tipovenda = 'D'\n" +
                "                group by codusuario, tipo, tipovenda, codigo) mxsvenda\n" +
                "         INNER JOIN mxsdepto ON mxsdepto.codepto = mxsvenda.codigo\n" +
                "         LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario\n" +
                "                          AND mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "                          AND mxsvenda.codigo = mxsmeta.codigo\n" +
                "                          and mxsvenda.tipo = mxsmeta.tipo\n" +
                "                          and mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "         WHERE mxsvenda.tipo = :tipo\n" +
                "             and (((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S'\n" +
                "                     and\n" +
                "                     (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0))\n" +
                "                     OR\n" +
                "                     (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 )\n" +
                "                     OR\n" +
                "                     (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' ))\n" +
                "                     OR mxsvenda.codigo = 999999)\n" +
                " {ADITIONALPARAMS} \n";
    }

    public static String ListarMetasFornecedor() {
        return   "SELECT mxsfornec.codfornec AS codigo, \n" +
                "        mxsfornec.fornecedor AS nome, \n" +
                "        mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "        mxsmeta.mixprev as mixprev, \n" +
                "        mxsmeta.cliposprev as cliposprev, \n" +
                "        mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "        mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "        mxsmeta.volumeprev as volumeprev, \n" +
                "        mxsvenda.vlvenda as vlvenda, \n" +
                "        mxsvenda.qtdemix as qtdemix, \n" +
                "        mxsvenda.qtdecliente as qtdecliente, \n" +
                "        mxsvenda.qtdevenda as qtdevenda, \n" +
                "        mxsvenda.qtdepeso as qtdepeso, \n" +
                "        mxsvenda.qtdevolume as qtdevolume, \n" +
                "        mxsmeta.tipo as tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM mxsmeta  \n" +
                "LEFT JOIN mxsvenda ON mxsvenda.codusuario = mxsmeta.codusuario  \n" +
                "                    AND mxsvenda.tipo = mxsmeta.tipo \n" +
                "                    AND mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "                    AND mxsvenda.codigo = mxsmeta.codigo \n" +
                "                    AND mxsmeta.codusuario = mxsvenda.codusuario  \n" +
                "INNER JOIN mxsfornec ON mxsfornec.codfornec = mxsmeta.codigo \n" +
                "WHERE     mxsmeta.tipo = :tipo \n" +
                "    AND   mxsmeta.tipometa = 'F' \n" +
                "    AND   mxsfornec.codfornec != 999999 \n" +
                "    and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "            and \n" +
                "            (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0)) \n" +
                "            OR \n" +
                "            (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 ) \n" +
                "            OR \n" +
                "            (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "  UNION \n" +
                "  SELECT mxsfornec.codfornec AS codigo, \n" +
                "        mxsfornec.fornecedor AS nome, \n" +
                "        mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "        mxsmeta.mixprev as mixprev, \n" +
                "        mxsmeta.cliposprev as cliposprev, \n" +
                "        mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "        mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "        mxsmeta.volumeprev as volumeprev, \n" +
                "        mxsvenda.vlvenda as vlvenda, \n" +
                "        mxsvenda.qtdemix as qtdemix, \n" +
                "        mxsvenda.qtdecliente as qtdecliente, \n" +
                "        mxsvenda.qtdevenda as qtdevenda, \n" +
                "        mxsvenda.qtdepeso as qtdepeso, \n" +
                "        mxsvenda.qtdevolume as qtdevolume, \n" +
                "        mxsvenda.tipo as tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM (select sum(mxsvenda.vlvenda) vlvenda,\n" +
                "             sum(mxsvenda.qtdemix) qtdemix,\n" +
                "             sum(mxsvenda.qtdecliente) qtdecliente,\n" +
                "             sum(mxsvenda.qtdevenda) qtdevenda,\n" +
                "             sum(mxsvenda.qtdepeso) qtdepeso,\n" +
                "             sum(mxsvenda.qtdevolume) qtdevolume,\n" +
                "             codusuario,\n" +
                "             tipo,\n" +
                "             tipovenda,\n" +
                "             codigo\n" +
                "        from mxsvenda\n" +
                "       where tipovenda = 'F'\n" +
                "       group by codusuario, tipo, tipovenda, codigo) mxsvenda  \n" +
                "  INNER JOIN mxsfornec ON mxsfornec.codfornec = mxsvenda.codigo  \n" +
                "  LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario  \n" +
                "                 AND mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "                 AND mxsvenda.codigo = mxsmeta.codigo\n" +
                "                 and mxsvenda.tipo = mxsmeta.tipo\n" +
                "                 and mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "  WHERE mxsvenda.tipo = :tipo\n" +
                "    and mxsfornec.codfornec != 999999\n" +
                "    and (((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "            and \n" +
                "            (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0)) \n" +
                "            OR \n" +
                "            (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 ) \n" +
                "            OR \n" +
                "            (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' ))) \n" +
                "  union  "+
                " SELECT  999999 AS codigo, \n" +
                "        'Todos Fornecedores' AS nome, \n" +
                "        mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "        mxsmeta.mixprev as mixprev, \n" +
                "        mxsmeta.cliposprev as cliposprev, \n" +
                "        mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "        mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "        mxsmeta.volumeprev as volumeprev, \n" +
                "        mxsvenda.vlvenda as vlvenda, \n" +
                "        mxsvenda.qtdemix as qtdemix, \n" +
                "        mxsvenda.qtdecliente as qtdecliente, \n" +
                "        mxsvenda.qtdevenda as qtdevenda, \n" +
                "        mxsvenda.qtdepeso as qtdepeso, \n" +
                "        mxsvenda.qtdevolume as qtdevolume, \n" +
                "        mxsvenda.tipo as tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                " FROM (select sum(mxsvenda.vlvenda) vlvenda,\n" +
                "             sum(mxsvenda.qtdemix) qtdemix,\n" +
                "             sum(mxsvenda.qtdecliente) qtdecliente,\n" +
                "             sum(mxsvenda.qtdevenda) qtdevenda,\n" +
                "             sum(mxsvenda.qtdepeso) qtdepeso,\n" +
                "             sum(mxsvenda.qtdevolume) qtdevolume,\n" +
                "             codusuario,\n" +
                "             tipo,\n" +
                "             tipovenda,\n" +
                "             codigo\n" +
                "        from mxsvenda\n" +
                "       where tipovenda = 'F'\n" +
                "       and codigo = 999999\n" +
                "       group by codusuario, tipo, tipovenda, codigo) mxsvenda\n" +
                " left JOIN mxsfornec ON (mxsfornec.codfornec = mxsvenda.codigo)\n" +
                " LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario\n" +
                "                 AND mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "                 AND mxsvenda.codigo = mxsmeta.codigo\n" +
                "                 and mxsvenda.tipo = mxsmeta.tipo\n" +
                "                 and mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                " WHERE mxsvenda.tipo = :tipo\n" +
                " {ADITIONALPARAMS}";
    }

    public static String ListarMetasFornecedorPrincipal() {
        return "SELECT mxsfornec.codfornec AS codigo, \n" +
                "        mxsfornec.fornecedor AS nome, \n" +
                "        mxsmeta.vlvendaprev AS vlvendaprev, \n" +
                "        mxsmeta.mixprev AS mixprev, \n" +
                "        mxsmeta.cliposprev AS cliposprev, \n" +
                "        mxsmeta.qtvendaprev AS qtvendaprev, \n" +
                "        mxsmeta.qtpesoprev AS qtpesoprev, \n" +
                "        mxsmeta.volumeprev AS volumeprev, \n" +
                "        mxsvenda.vlvenda AS vlvenda, \n" +
                "        mxsvenda.qtdemix AS qtdemix, \n" +
                "        mxsvenda.qtdecliente AS qtdecliente, \n" +
                "        mxsvenda.qtdevenda AS qtdevenda, \n" +
                "        mxsvenda.qtdepeso AS qtdepeso, \n" +
                "        mxsvenda.qtdevolume AS qtdevolume, \n" +
                "        mxsmeta.tipo AS tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM mxsmeta  \n" +
                "LEFT JOIN mxsvenda ON mxsvenda.codusuario = mxsmeta.codusuario  \n" +
                "                    AND mxsvenda.tipo = mxsmeta.tipo \n" +
                "                    AND mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "                    AND mxsvenda.codigo = mxsmeta.codigo \n" +
                "INNER JOIN mxsfornec ON mxsfornec.codfornec = mxsmeta.codigo \n" +
                "WHERE mxsmeta.tipo = :tipo \n" +
                "    AND mxsmeta.tipometa = 'B' \n" +
                "     and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "             and \n" +
                "             (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0)) \n" +
                "             OR \n" +
                "             (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 ) \n" +
                "             OR \n" +
                "            (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "          UNION \n" +
                "          SELECT mxsfornec.codfornec AS codigo, \n" +
                "                mxsfornec.fornecedor AS nome, \n" +
                "                mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "                mxsmeta.mixprev as mixprev, \n" +
                "                mxsmeta.cliposprev as cliposprev, \n" +
                "                mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "                mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "                mxsmeta.volumeprev as volumeprev, \n" +
                "                mxsvenda.vlvenda as vlvenda, \n" +
                "                mxsvenda.qtdemix as qtdemix, \n" +
                "                mxsvenda.qtdecliente as qtdecliente, \n" +
                "                mxsvenda.qtdevenda as qtdevenda, \n" +
                "                mxsvenda.qtdepeso as qtdepeso, \n" +
                "                mxsvenda.qtdevolume as qtdevolume, \n" +
                "                mxsvenda.tipo as tipo, \n" +
                "              (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "             (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "        FROM (select sum(mxsvenda.vlvenda) vlvenda, \n" +
                "                     sum(mxsvenda.qtdemix) qtdemix, \n" +
                "                     sum(mxsvenda.qtdecliente) qtdecliente, \n" +
                "                     sum(mxsvenda.qtdevenda) qtdevenda, \n" +
                "                     sum(mxsvenda.qtdepeso) qtdepeso, \n" +
                "                     sum(mxsvenda.qtdevolume) qtdevolume, \n" +
                "                     codusuario, \n" +
                "                     tipo, \n" +
                "                     tipovenda, \n" +
                "                     codigo \n" +
                "                from mxsvenda \n" +
                "               where tipovenda = 'B' \n" +
                "               group by codusuario, tipo, tipovenda, codigo) mxsvenda  \n" +
                "          INNER JOIN mxsfornec ON mxsfornec.codfornec = mxsvenda.codigo  \n" +
                "          LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario  \n" +
                "                         AND mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "                         AND mxsvenda.codigo = mxsmeta.codigo \n" +
                "                         and mxsvenda.tipo = mxsmeta.tipo \n" +
                "                         and mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "          WHERE mxsvenda.tipo = :tipo \n" +
                "            and mxsfornec.codfornec != 999999  \n" +
                "            and (((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S'  \n" +
                "                    and \n" +
                "                    (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0))  \n" +
                "                    OR  \n" +
                " (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 ) \n" +
                " OR \n" +
                " (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' ))) \n" +
                " union  \n" +
                "         SELECT  999999 AS codigo, \n" +
                "                'Todos Fornecedores' AS nome, \n" +
                "                mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "                mxsmeta.mixprev as mixprev, \n" +
                "                mxsmeta.cliposprev as cliposprev, \n" +
                "                mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "                mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "                mxsmeta.volumeprev as volumeprev, \n" +
                "                mxsvenda.vlvenda as vlvenda, \n" +
                "                mxsvenda.qtdemix as qtdemix, \n" +
                "                mxsvenda.qtdecliente as qtdecliente, \n" +
                "                mxsvenda.qtdevenda as qtdevenda, \n" +
                "                mxsvenda.qtdepeso as qtdepeso, \n" +
                "                mxsvenda.qtdevolume as qtdevolume, \n" +
                "                mxsvenda.tipo as tipo, \n" +
                "              (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "             (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "         FROM (select sum(mxsvenda.vlvenda) vlvenda, \n" +
                "                     sum(mxsvenda.qtdemix) qtdemix, \n" +
                "                     sum(mxsvenda.qtdecliente) qtdecliente, \n" +
                "                     sum(mxsvenda.qtdevenda) qtdevenda, \n" +
                "                     sum(mxsvenda.qtdepeso) qtdepeso, \n" +
                "                     sum(mxsvenda.qtdevolume) qtdevolume, \n" +
                "                     codusuario, \n" +
                "                     tipo, \n" +
                "                     tipovenda, \n" +
                "                     codigo \n" +
                "                from mxsvenda \n" +
                "               where tipovenda = 'B' \n" +
                "               and codigo = 999999 \n" +
                "               group by codusuario, tipo, tipovenda, codigo) mxsvenda \n" +
                "         left JOIN mxsfornec ON (mxsfornec.codfornec = mxsvenda.codigo) \n" +
                "         LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario \n" +
                "                         AND mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "                         AND mxsvenda.codigo = mxsmeta.codigo \n" +
                "                         and mxsvenda.tipo = mxsmeta.tipo \n" +
                "    and mxsvenda.tipovenda = mxsmeta.tipometa \n" +
                "         WHERE mxsvenda.tipo = :tipo \n" +
                "{ADITIONALPARAMS}";
    }

    /**
     * Monthly goals (tipometa 'M') are read straight from mxsmeta with no description join, so the
     * rows have no nome column. Every goal row that passes the zero-goal setting is kept, and its
     * sales columns are NULL when no sale matches. A '99' branch on either side matches any
     * branch, as in the category query. The text ends after the zero-goal filter and has no
     * {ADITIONALPARAMS} marker, so nothing can be substituted into it; any extra clause must be
     * appended.
     */
    public static String ListarMetasMensal() {
        return "SELECT a.codigo AS codigo, \n" +
                "        a.vlvendaprev AS vlvendaprev, \n" +
                "        a.mixprev AS mixprev, \n" +
                "        a.cliposprev AS cliposprev, \n" +
                "        a.qtvendaprev AS qtvendaprev, \n" +
                "        a.qtpesoprev AS qtpesoprev, \n" +
                "        a.volumeprev AS volumeprev, \n" +
                "        b.vlvenda AS vlvenda, \n" +
                "        b.qtdemix AS qtdemix, \n" +
                "        b.qtdecliente AS qtdecliente, \n" +
                "        b.qtdevenda AS qtdevenda, \n" +
                "        b.qtdepeso AS qtdepeso, \n" +
                "        b.qtdevolume AS qtdevolume, \n" +
                "        b.tipo AS tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM mxsmeta a \n" +
                "    LEFT JOIN mxsvenda b ON b.codusuario = a.codusuario \n" +
                "                            AND b.tipo = a.tipo \n" +
                "                            AND b.tipovenda = a.tipometa \n" +
                "                            AND ((b.codfilial = a.codfilial) or (a.codfilial = '99') or (b.codfilial = '99')) \n" +
                "                            AND b.codigo = a.codigo \n" +
                "WHERE a.tipo = :tipo \n" +
                "    AND a.tipometa = 'M' \n" +
                "   and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "           and \n" +
                "           (a.vlvendaprev != 0 or a.mixprev != 0 or a.qtvendaprev != 0 or a.qtpesoprev != 0 or a.cliposprev != 0 or a.volumeprev != 0)) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and a.vlvendaprev != 0 ) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) ";
    }

    /**
     * Product goals (tipometa 'P') take their name from mxsprodut. The inner join is done before
     * the sales left join, so goals without a product row disappear, whatever sales exist. Sales
     * match on user, tipo, kind, code and branch, with '99' on either side acting as any branch.
     * More than one matching sales row would repeat the goal row, because this query does not sum
     * sales. The marker is placed right after the zero-goal filter, so a substituted clause must
     * begin with its own AND or OR.
     */
    public static String ListarMetasProduto() {
        return "SELECT a.codigo AS codigo, \n" +
                "       p.descricao as nome, \n" +
                "        a.vlvendaprev as vlvendaprev, \n" +
                "        a.mixprev as mixprev, \n" +
                "        a.cliposprev as cliposprev, \n" +
                "        a.qtvendaprev as qtvendaprev, \n" +
                "        a.qtpesoprev as qtpesoprev, \n" +
                "        a.volumeprev as volumeprev, \n" +
                "        b.vlvenda as vlvenda, \n" +
                "        b.qtdemix as qtdemix, \n" +
                "        b.qtdecliente as qtdecliente, \n" +
                "        b.qtdevenda as qtdevenda, \n" +
                "        b.qtdepeso as qtdepeso, \n" +
                "        b.qtdevolume as qtdevolume, \n" +
                "        b.tipo as tipo, \n" +
                "      (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "     (select count(diautil) from MXSCHARTMETAS \n" +
                "      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "FROM mxsmeta a \n" +
                "    INNER JOIN mxsprodut p ON p.codprod = a.codigo \n" +
                "    LEFT JOIN mxsvenda b ON b.codusuario = a.codusuario \n" +
                "                            AND b.tipo = a.tipo \n" +
                "                            AND b.tipovenda = a.tipometa \n" +
                "                            AND ((b.codfilial = a.codfilial) or (a.codfilial = '99') or (b.codfilial = '99')) \n" +
                "                            AND b.codigo = a.codigo \n" +
                "WHERE a.tipo = :tipo \n" +
                "    AND a.tipometa = 'P' \n" +
                "   and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "           and \n" +
                "           (a.vlvendaprev != 0 or a.mixprev != 0 or a.qtvendaprev != 0 or a.qtpesoprev != 0 or a.cliposprev != 0 or a.volumeprev != 0)) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and a.vlvendaprev != 0 ) \n" +
                "           OR \n" +
                "           (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "           {ADITIONALPARAMS} ";
    }

    /**
     * Section goals (tipometa 'S') follow the department pattern without the access-entity limit.
     * The first select is goal-driven, joining unsummed sales on code, user, tipo, kind and a
     * branch match where only a goal branch of '99' acts as a wildcard. The second select sums
     * sales per user, tipo, kind and code, and joins mxssecao for the name, so sections with sales
     * but no goal are listed. Its filter lets code 999999 through whatever the setting. UNION
     * collapses identical rows produced by both parts.
     */
    public static String ListarMetasSecao() {
        return " SELECT \n" +
                "            a.codigo as codigo, \n" +
                "            c.descricao as nome, \n" +
                "            a.vlvendaprev as vlvendaprev, \n" +
                "            a.mixprev as mixprev, \n" +
                "            a.cliposprev as cliposprev, \n" +
                "            a.qtvendaprev as qtvendaprev, \n" +
                "            a.qtpesoprev as qtpesoprev, \n" +
                "            a.volumeprev as volumeprev, \n" +
                "            b.vlvenda as vlvenda, \n" +
                "            b.qtdemix as qtdemix, \n" +
                "            b.qtdecliente as qtdecliente, \n" +
                "            b.qtdevenda as qtdevenda, \n" +
                "            b.qtdepeso as qtdepeso, \n" +
                "            b.qtdevolume as qtdevolume, \n" +
                "            b.tipo as tipo, \n" +
                "              (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "             (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "        FROM  \n" +
                "            mxsmeta a  \n" +
                "            LEFT JOIN mxsvenda b ON a.codigo = b.codigo AND a.codusuario = b.codusuario AND a.tipo = b.tipo AND a.tipometa = b.tipovenda AND ((a.codfilial = b.codfilial) or (a.codfilial = '99')) \n" +
                "            INNER JOIN mxssecao c ON c.codsec = a.codigo \n" +
                "        WHERE a.tipo = :tipo \n" +
                "            and a.tipometa = 'S' \n" +
                "           and ((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "                   and \n" +
                "                   (a.vlvendaprev != 0 or a.mixprev != 0 or a.qtvendaprev != 0 or a.qtpesoprev != 0 or a.cliposprev != 0 or a.volumeprev != 0)) \n" +
                "                   OR \n" +
                "                   (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and a.vlvendaprev != 0 ) \n" +
                "                    OR \n" +
                "                   (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "UNION \n" +
                "        SELECT mxssecao.codsec AS codigo, \n" +
                "                mxssecao.descricao AS nome, \n" +
                "                mxsmeta.vlvendaprev as vlvendaprev, \n" +
                "                mxsmeta.mixprev as mixprev, \n" +
                "                mxsmeta.cliposprev as cliposprev, \n" +
                "                mxsmeta.qtvendaprev as qtvendaprev, \n" +
                "                mxsmeta.qtpesoprev as qtpesoprev, \n" +
                "                mxsmeta.volumeprev as volumeprev, \n" +
                "                mxsvenda.vlvenda as vlvenda, \n" +
                "                mxsvenda.qtdemix as qtdemix, \n" +
                "                mxsvenda.qtdecliente as qtdecliente, \n" +
                "                mxsvenda.qtdevenda as qtdevenda, \n" +
                "                mxsvenda.qtdepeso as qtdepeso, \n" +
                "                mxsvenda.qtdevolume as qtdevolume, \n" +
                "                mxsvenda.tipo as tipo, \n" +
                "              (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n" +
                "             (select count(diautil) from MXSCHARTMETAS \n" +
                "              where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n" +
                "        FROM (select sum(mxsvenda.vlvenda) vlvenda,\n" +
                "                     sum(mxsvenda.qtdemix) qtdemix,\n" +
                "                     sum(mxsvenda.qtdecliente) qtdecliente,\n" +
                "                     sum(mxsvenda.qtdevenda) qtdevenda,\n" +
                "                     sum(mxsvenda.qtdepeso) qtdepeso,\n" +
                "                     sum(mxsvenda.qtdevolume) qtdevolume,\n" +
                "                     codusuario,\n" +
                "                     tipo,\n" +
                "                     tipovenda,\n" +
                "                     codigo\n" +
                "                from mxsvenda\n" +
                "               where tipovenda = 'S'\n" +
                "               group by codusuario, tipo, tipovenda, codigo) mxsvenda\n" +
                "        INNER JOIN mxssecao ON mxssecao.codsec = mxsvenda.codigo\n" +
                "        LEFT JOIN mxsmeta ON mxsvenda.codusuario = mxsmeta.codusuario\n" +
                "                         AND mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "                         AND mxsvenda.codigo = mxsmeta.codigo\n" +
                "                         and mxsvenda.tipo = mxsmeta.tipo\n" +
                "                         and mxsvenda.tipovenda = mxsmeta.tipometa\n" +
                "        WHERE mxsvenda.tipo = :tipo\n" +
                "            and (((ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'S' \n" +
                "                    and \n" +
                "                    (mxsmeta.vlvendaprev != 0 or mxsmeta.mixprev != 0 or mxsmeta.qtvendaprev != 0 or mxsmeta.qtpesoprev != 0 or mxsmeta.cliposprev != 0 or mxsmeta.volumeprev != 0)) \n" +
                "                    OR \n" +
                "                    (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'N' and mxsmeta.vlvendaprev != 0 ) \n" +
                "                    OR \n" +
                "                    (ifnull((select valor from mxsconfigdata where nome = 'DESCONSIDERAR_METAS_ZERADAS'),'N') = 'T' )) \n" +
                "                    OR mxsvenda.codigo = 999999) \n" +
                "{ADITIONALPARAMS}  ";
    }
}
