/*
 * Builds SQLite text for per-user data, namely the e-mail templates in mxsmailtemplates, the
 * entity permissions and the cloud-server flag, each keyed by :codusuario.
 */
package selratia.android.sql;

public abstract class SQLUsers {
    /**
     * Changes only the budget column, so a stored order template survives; if the user has no row,
     * nothing is updated.
     */
    public static String AtualizarTemplateEmailOrcamento() {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE  \n");
        query.append(" mxsmailtemplates \n");
        query.append("SET  \n");
        query.append(" orcamento = :orcamento \n");
        query.append("WHERE  \n");
        query.append(" codusuario = :codusuario");
        return query.toString();
    }

    public static String AtualizarTemplateEmailPedido() {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE  \n");
        query.append(" mxsmailtemplates \n");
        query.append("SET  \n");
        query.append(" pedido = :pedido \n");
        query.append("WHERE  \n");
        query.append(" codusuario = :codusuario");
        return query.toString();
    }

    public static String CarregarPermissoesEntidades() {
        StringBuilder query = new StringBuilder();
        // GROUP BY returns each entity code once, even when the user has several access rows for
        // it.
        query.append("select codentidade from mxsacessoentidades where codusuario = :codusuario group by codentidade");
        return query.toString();
    }

    /**
     * Creates the row with pedido NULL, so it suits a user who has no row yet; for an existing
     * row, the Atualizar methods keep the other column.
     */
    public static String InserirTemplateEmailOrcamento() {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO mxsmailtemplates (codusuario, orcamento, pedido) \n");
        query.append("     VALUES (:codusuario, :orcamento, null)");
        return query.toString();
    }

    /**
     * Mirrors the budget insert, with orcamento NULL.
     */
    public static String InserirTemplateEmailPedido() {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO mxsmailtemplates (codusuario, orcamento, pedido) \n");
        query.append("     VALUES (:codusuario, null, :pedido)");
        return query.toString();
    }

    public static String ObterTemplateEmailOrcamento() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT orcamento \n");
        query.append("  FROM mxsmailtemplates \n");
        query.append(" WHERE codusuario = :codusuario");
        return query.toString();
    }

    public static String ObterTemplateEmailPedido() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT pedido \n");
        query.append("  FROM mxsmailtemplates \n");
        query.append(" WHERE codusuario = :codusuario");
        return query.toString();
    }

    /**
     * Returns the number of template rows for the user: zero means the Inserir methods apply, and
     * anything else means the Atualizar ones.
     */
    public static String ObterTotalTemplateEmail() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT (*) \n");
        query.append("  FROM mxsmailtemplates \n");
        query.append(" WHERE codusuario = :codusuario");
        return query.toString();
    }

    /**
     * Sets the cloud flag to whatever :utilizanuvem is bound to, for that one user only.
     */
    public static String UtilizarServidorNuvem() {
        StringBuilder query = new StringBuilder();
        query.append("update mxsusuarios set utilizanuvem = :utilizanuvem \n");
        query.append(" WHERE codusuario = :codusuario");
        return query.toString();
    }
}
