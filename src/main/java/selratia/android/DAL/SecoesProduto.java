/*
 * Reads product sections from MXSSECAO and keeps a per-section filter flag stored as "S" or "N",
 * which each listing turns into a boolean. The listing methods take a SQL template from SQLSecoes
 * and replace its placeholders with text, including, when the current user has section-level
 * access control, a subquery that keeps only the sections granted in MXSACESSOENTIDADES.
 * ListarSecoesDeptos also fills the template with the open order's client, region, payment and
 * other settings from App when an order with a client exists.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.User;
import selratia.android.sql.SQLSecoes;

public class SecoesProduto extends DataAccessLayerBase {
    public SecoesProduto() {
    }

    /**
     * filtro is unboxed, so it must not be null; true is written as "S" and false as "N".
     */
    public void AtualizarFlagFiltro(int codigoSecao, Boolean filtro) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLSecoes.AtualizarFlagFiltro());
        cmd.Parameters.add("codsec", DataParameter.DataType.NUMBER, codigoSecao);
        cmd.Parameters.add("filtro", DataParameter.DataType.STRING, filtro ? "S" : "N");
        cmd.ExecuteNonQuery();
    }

    public void LimpaFlagFiltro() {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLSecoes.LimpaFlagFiltro());
        cmd.ExecuteNonQuery();
    }

    public List<SecaoProduto> ListarSecoes() {
        List<SecaoProduto> lista = new ArrayList<SecaoProduto>();
        DataCommand cmd = DBManager().GetCommand();

        // Reads the logged-in user from App; it must be set, since its entity access list is
        // checked next.
        User usuario = App.getUsuario();

        String sql = SQLSecoes.ListarDefault();

        StringBuilder query = new StringBuilder();

        // When section access is restricted, only sections listed for this user under entity code
        // 4 remain; otherwise {ADITIONALPARAMS} becomes an empty string and no restriction
        // applies.
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
            query.append(String.format(" AND MXSSECAO.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4)",
                    usuario.getId()));
        }

        sql = sql.replace("{ADITIONALPARAMS}", query.toString());

        cmd.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            SecaoProduto item = new SecaoProduto();
            item.setCodigo(reader.getInt("CODSEC"));
            item.setNome(reader.getString("DESCRICAO"));
            // Only the exact text "S" gives true; any other value gives false.
            item.setFiltro(reader.getString("FILTRO").equals("S"));
            lista.add(item);

        }

        reader.close();
        return lista;
    }

    /**
     * @param departamentos
     * @return lista de secoes
     */
    public List<SecaoProduto> ListarSecoesDeptos(List<Integer> departamentos) {
        // Uses the order-aware template when an order with a client is open, else the products-tab
        // template, then appends the department and access filters.
        User usuario = App.getUsuario();

        StringBuilder query = new StringBuilder();
        List<SecaoProduto> lista = new ArrayList<SecaoProduto>();

        DataCommand cmd = DBManager().GetCommand();

        int i = 0;

        // Joins the department codes into an extra clause; for [10, 20] it yields " AND
        // mxssecao.codepto in (10,20)". A null or empty list adds no department clause to
        // {ADITIONALPARAMS}.
        if (departamentos != null && departamentos.size() > 0) {
            query.append("" + "  AND   mxssecao.codepto in (");
            for (i = 0; i < departamentos.size(); i++) {
                query.append(departamentos.get(i).toString());
                if (i + 1 < departamentos.size()) {
                    query.append(",");
                }
            }
            query.append(")");
        }

        String sql;
        if (App.getPedido() != null && App.getPedido().getCliente() != null) {
            sql = SQLSecoes.Listar();

            StringBuilder DepStr = new StringBuilder();
            // The order template gets the same codes for {codepto}, or a subquery over every
            // mxsdepto code when no departments are given, so the parentheses are never empty.
            if (departamentos != null && departamentos.size() > 0) {
                DepStr.append("" + " (");
                for (i = 0; i < departamentos.size(); i++) {
                    DepStr.append(departamentos.get(i).toString());
                    if (i + 1 < departamentos.size()) {
                        DepStr.append(",");
                    }
                }
                DepStr.append(")");
            } else {
                DepStr.append(" (select codepto from mxsdepto) ");
            }

            sql = sql.replace("{codepto}", DepStr.toString());

            // Each placeholder is filled with text from the open order and user; the order's
            // region, sale type, branch, payment plan and billing, and the client's activity and
            // settings, are all dereferenced, so each must be set.
            sql = sql.replace("{codcli}", String.valueOf(App.getPedido().getCliente().getCodigo()));
            sql = sql.replace("{codregiao}", String.valueOf(App.getPedido().getRegiao().getCodigo()));
            sql = sql.replace("{codusur}", String.valueOf(App.getUsuario().getCodVendedor()));
            sql = sql.replace("{codativ}", String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()));
            sql = sql.replace("{codigoSupervisor}", String.valueOf(App.getUsuario().getCodigoSupervisor()));
            sql = sql.replace("{tipofj}", App.getPedido().getCliente().getConfiguracoes().getTipoFJ());
            sql = sql.replace("{origemped}", App.getPedido().getOrigemPedido());
            sql = sql.replace("{fretedespacho}", App.getPedido().getFreteDespacho());
            sql = sql.replace("{pcondvenda}", String.valueOf(App.getPedido().getTipoVenda().getCodigo()));
            sql = sql.replace("{codfilial}", App.getPedido().getFilial().getCodigo());
            sql = sql.replace("{codplpag}", String.valueOf(App.getPedido().getPlanoPagamento().getCodigo()));
            sql = sql.replace("{codcob}", App.getPedido().getCobranca().getCodigo());
        } else {
            sql = SQLSecoes.ListarAbaProdutos();
        }
        // The access clause is appended after any department clause, so both go into
        // {ADITIONALPARAMS} together.
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
            query.append(String.format(" AND MXSSECAO.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ", usuario.getId()));
        }
        sql = sql.replace("{ADITIONALPARAMS}", query.toString());

        cmd.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            SecaoProduto item = new SecaoProduto();
            item.setCodigo(reader.getInt("CODSEC"));
            item.setNome(reader.getString("DESCRICAO"));
            item.setFiltro(reader.getString("FILTRO").equals("S"));
            lista.add(item);
        }
        reader.close();
        return lista;
    }

    /**
     * Lists sections from the filter query with the same row mapping as the other listings.
     */
    public List<SecaoProduto> ListarSecoesDeptosFiltros() {
        List<SecaoProduto> lista = new ArrayList<SecaoProduto>();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLSecoes.ListarSecDeptosFiltros());
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            SecaoProduto item = new SecaoProduto();
            item.setCodigo(reader.getInt("CODSEC"));
            item.setNome(reader.getString("DESCRICAO"));
            item.setFiltro(reader.getString("FILTRO").equals("S"));
            lista.add(item);
        }
        reader.close();
        return lista;
    }

    public String getInfoBasicaSecao(int codigoSecao) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT DESCRICAO FROM MXSSECAO WHERE CODSEC = :CODSEC");
        cmd.Parameters.add("CODSEC", DataParameter.DataType.NUMBER, codigoSecao);

        DataReader reader = DBManager().getDbReader(cmd);
        // The result is "code - description", with the description taken from the first column;
        // for code 12 with description Frios it is "12 - Frios", and with no row it stays "12 - ".
        // The description is passed as a format argument, so a percent sign in it is copied
        // unchanged.
        String dataAndCodigo = codigoSecao + " - %s";
        String retorno = String.format(dataAndCodigo, "");
        if (reader.Read()) {
            retorno = String.format(dataAndCodigo, reader.getString(0));
        }
        reader.close();

        return retorno;
    }
}
