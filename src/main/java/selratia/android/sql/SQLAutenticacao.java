/*
 * Builds SQL text for user login and permission lookups; each method returns a string and runs
 * nothing, so the caller executes it and binds the named parameters. Both user queries join
 * mxsusuarios to mxsusuari and compute senhaexpirada, while both permission queries list every
 * data key or routine with acesso set to 1 or 0 for the user in :codusuario.
 */
package selratia.android.sql;

public abstract class SQLAutenticacao {

    // Inclui a verificação de data de expiração da senha ( senhaexpirada ).
    public static String CarregarUsuario(){

        StringBuilder SQL = new StringBuilder();
            SQL.append("SELECT \n");
            SQL.append("  mxsusuarios.nome, \n");
            SQL.append("  mxsusuarios.chartschema, \n");
            SQL.append("  mxsusuarios.dtultimologon, \n");
            SQL.append("  mxsusuarios.dtcadastro, \n");
            SQL.append("  mxsusuarios.dtexpirasenha, \n");
            SQL.append("  mxsusuarios.email, \n");
            SQL.append("  mxsusuarios.codusuario AS id, \n");
            SQL.append("  mxsusuarios.login, \n");
            SQL.append("  mxsusuarios.senha, \n");
            SQL.append("  ifnull(mxsusuarios.codusur, 0) AS codusur, \n");
            SQL.append("  mxsusuarios.mostrarnovidades, \n");
            SQL.append("  mxsusuarios.tipousuario, \n");
            SQL.append("  mxsusuarios.status, \n");
            SQL.append("  mxsusuarios.codperfil, \n");
            SQL.append("  mxsusuarios.prazoexpirasenha, \n");
            // codvendedor, vendedor and codsupervisor are the columns this query has over
            // CarregarUsuarioSemNovasColunas.
            SQL.append("  mxsusuarios.codvendedor, \n");
            SQL.append("  mxsusuarios.vendedor, \n");
            SQL.append("  mxsusuarios.codsupervisor, \n");

            SQL.append("  CASE \n");
            // Compares against the device's local current time; a null dtexpirasenha makes the
            // comparison null, so the CASE falls to 'N'.
            SQL.append("  WHEN mxsusuarios.dtexpirasenha < datetime('Now', 'localtime') \n");
            SQL.append("  THEN \n");
            SQL.append("    'S' \n");
            SQL.append("  ELSE \n");
            SQL.append("  'N' \n");
            SQL.append("  END \n");
            SQL.append("    AS senhaexpirada \n");

            SQL.append("FROM mxsusuarios \n");
            // The inner join drops a user whose codusur has no row in mxsusuari, so that user
            // yields no row at all.
            SQL.append("  INNER JOIN mxsusuari ON mxsusuarios.codusur = mxsusuari.codusur");

        return SQL.toString();
    }

    /**
     * Same query without codvendedor, vendedor and codsupervisor; the senhaexpirada flag and the
     * join are identical.
     */
    public static String CarregarUsuarioSemNovasColunas(){
        StringBuilder SQL = new StringBuilder();
        SQL.append("SELECT \n");
        SQL.append("  mxsusuarios.nome, \n");
        SQL.append("  mxsusuarios.chartschema, \n");
        SQL.append("  mxsusuarios.dtultimologon, \n");
        SQL.append("  mxsusuarios.dtcadastro, \n");
        SQL.append("  mxsusuarios.dtexpirasenha, \n");
        SQL.append("  mxsusuarios.email, \n");
        SQL.append("  mxsusuarios.codusuario AS id, \n");
        SQL.append("  mxsusuarios.login, \n");
        SQL.append("  mxsusuarios.senha, \n");
        SQL.append("  ifnull(mxsusuarios.codusur, 0) AS codusur, \n");
        SQL.append("  mxsusuarios.mostrarnovidades, \n");
        SQL.append("  mxsusuarios.tipousuario, \n");
        SQL.append("  mxsusuarios.status, \n");
        SQL.append("  mxsusuarios.codperfil, \n");
        SQL.append("  mxsusuarios.prazoexpirasenha, \n");

        SQL.append("  CASE \n");
        SQL.append("  WHEN mxsusuarios.dtexpirasenha < datetime('Now', 'localtime') \n");
        SQL.append("  THEN \n");
        SQL.append("    'S' \n");
        SQL.append("  ELSE \n");
        SQL.append("  'N' \n");
        SQL.append("  END \n");
        SQL.append("    AS senhaexpirada \n");

        SQL.append("FROM mxsusuarios \n");
        SQL.append("  INNER JOIN mxsusuari ON mxsusuarios.codusur = mxsusuari.codusur");

        return SQL.toString();
    }

    public static String CarregarPermissoesAcessoDados() {

        StringBuilder SQL = new StringBuilder();
        SQL.append("SELECT a.coddados, \n");
        SQL.append("       a.chavedados, \n");
        // A matched grant leaves b.coddados non-null and gives 1; no match leaves it null, ifnull
        // makes it 0, and acesso is 0, as it also is for a matched coddados of 0.
        SQL.append("       CASE WHEN ifnull (b.coddados, 0) = 0 THEN 0 ELSE 1 END AS acesso \n");
        SQL.append("  FROM    mxsdados a \n");
        SQL.append("       LEFT JOIN \n");
        SQL.append("          mxsacessodados b \n");
        SQL.append("       ON a.coddados = b.coddados \n");
        SQL.append("      AND a.chavedados = b.chavedados \n");
        // The user filter sits in the ON clause, not WHERE, so mxsdados rows without a grant for
        // :codusuario still appear with acesso 0.
        SQL.append("      AND b.codusuario = :codusuario");

        return SQL.toString();

    }

    public static String CarregarPermissoesAcessoRotinas() {

        StringBuilder SQL = new StringBuilder();
        SQL.append("  SELECT a.codmodulo, \n");
        SQL.append("         a.codrotina, \n");
        SQL.append("         a.codacesso, \n");
        // Same rule as the data query: acesso is 1 only when a grant matched and its codacesso is
        // non-zero.
        SQL.append("         CASE WHEN ifnull (b.codacesso, 0) = 0 THEN 0 ELSE 1 END AS acesso \n");
        SQL.append("    FROM    mxsrotinasi a \n");
        SQL.append("         LEFT JOIN \n");
        SQL.append("            mxsacessorotinas b \n");
        SQL.append("         ON a.tipomodulo = b.tipomodulo \n");
        SQL.append("        AND a.codmodulo = b.codmodulo \n");
        SQL.append("        AND a.codrotina = b.codrotina \n");
        SQL.append("        AND a.codacesso = b.codacesso \n");
        // Keeping the user filter in the join preserves every routine; :tipousuario then limits
        // rows by a.tipomodulo, and the ORDER BY keeps each routine's access codes together.
        SQL.append("        AND b.codusuario = :codusuario \n");
        SQL.append("   WHERE a.tipomodulo = :tipousuario \n");
        SQL.append("ORDER BY a.codrotina, a.codacesso");

        return SQL.toString();

    }

}
