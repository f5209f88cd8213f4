/*
 * Lists product brands that are not blocked by sales restrictions for the current order, and
 * stores a position per order number in mxsmarcapedido. Listar takes its context from App's
 * current order and user. Numeric codes are pasted into the SQL text in place of {…} tokens, while
 * string values and the department and section lists are bound as named parameters. The two
 * private helpers turn a comma list such as ('1','2') into values and matching markers.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.MarcaProduto;

public class MarcasProdutos extends DataAccessLayerBase {

    /**
     * codepto and codsec must be non-null, since equals is called on them; an empty string means
     * no filter on that column. App must hold a user and an order with client, region, activity,
     * sale type, payment plan, branch and charging set.
     */
    public List<MarcaProduto> Listar(String codepto, String codsec) {
        ArrayList<MarcaProduto> retorno = new ArrayList<>();

        StringBuilder sql = new StringBuilder();

        sql.append("select * from mxsmarca \n");
        // A restriction row blocks a brand when each of its columns either matches the order or is
        // NULL, so NULL acts as a wildcard. ifnull turns a NULL codmarca into 0, because under SQL
        // rules a NULL inside NOT IN makes the test unknown and would drop every brand.
        sql.append(" where codmarca not in ( select ifnull(codmarca, 0) from \n");
        sql.append("mxsrestricaovenda r\n");
        sql.append("WHERE ((codcli = {codcli})\n");
        sql.append(" OR (r.codcli IS NULL))\n");
        sql.append("AND ((r.codepto in {codepto})\n");
        sql.append("OR (r.codepto IS NULL))\n");
        sql.append("AND ((r.codsec in  {codsec} )\n");
        sql.append(" OR (r.codsec IS NULL))\n");
        sql.append("AND ((r.numregiao = {codregiao})\n");
        sql.append("OR (r.numregiao IS NULL))\n");
        sql.append("AND ((r.codusur = {codusur})\n");
        sql.append("OR (r.codusur IS NULL))\n");
        sql.append("AND ((r.codativ = {codativ})\n");
        sql.append("OR (r.codativ IS NULL))\n");
        sql.append(" AND ((r.codsupervisor = {codigoSupervisor})\n");
        sql.append("OR (r.codsupervisor IS NULL))\n");
        sql.append("AND ((ifnull (tipofj, ' ') = :tipofj)\n");
        sql.append("OR (r.tipofj IS NULL))\n");
        // A restriction with origemped 'O' or fretedespacho 'T' also matches whatever the order
        // holds.
        sql.append("AND ((r.origemped = :origemped)\n");
        sql.append("OR (r.origemped IS NULL)\n");
        sql.append("OR (r.origemped = 'O'))\n");
        sql.append("AND ((r.fretedespacho = :fretedespacho )\n");
        sql.append("OR (r.fretedespacho IS NULL)\n");
        sql.append("OR (r.fretedespacho = 'T'))\n");
        sql.append("AND ((r.condvenda = {pcondvenda})\n");
        sql.append("OR (r.condvenda IS NULL))\n");
        sql.append("AND ((r.codfilial = :codfilial)\n");
        sql.append("OR (r.codfilial IS NULL))\n");
        sql.append("AND ((r.codplpag = {codplpag})\n");
        sql.append("OR (r.codplpag IS NULL))\n");
        sql.append("AND ((r.codcob = :codcob)\n");
        sql.append("OR (r.codcob IS NULL)) \n");
        sql.append(" )\n");
        sql.append("  order by marca asc ");

        // The lists are parsed here, before codepto and codsec are overwritten with their SQL
        // replacement text below.
        List<String> itensDepto = codepto.equals("") ? new ArrayList<String>() : itensLista(codepto);
        List<String> itensSec = codsec.equals("") ? new ArrayList<String>() : itensLista(codsec);

        // With a non-empty list, e.g. codepto "('1','2')", itensDepto is [1, 2] and the token
        // becomes (:codepto0, :codepto1). With an empty string the token becomes a subquery over
        // every department or section.
        codepto = codepto.equals("") ? "(select codepto from mxsdepto)" : marcadores("codepto", itensDepto.size());
        codsec = codsec.equals("") ? "(select codsec from mxssecao)" : marcadores("codsec", itensSec.size());

        // String.replace swaps each token wherever it occurs; these codes go into the SQL as text
        // rather than as bound values.
        sql = new StringBuilder(sql
                .toString()
                .replace("{codepto}", codepto)
                .replace("{codsec}", codsec)
                .replace("{codcli}", String.valueOf(App.getPedido().getCliente().getCodigo()))
                .replace("{codregiao}", String.valueOf(App.getPedido().getRegiao().getCodigo()))
                .replace("{codusur}", String.valueOf(App.getUsuario().getCodVendedor()))
                .replace("{codativ}", String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()))
                .replace("{codigoSupervisor}", String.valueOf(App.getUsuario().getCodigoSupervisor()))
                .replace("{pcondvenda}", String.valueOf(App.getPedido().getTipoVenda().getCodigo()))
                .replace("{codplpag}", String.valueOf(App.getPedido().getPlanoPagamento().getCodigo())));

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql.toString());
        // Binds one value per marker, using the same index as marcadores, so :codepto1 gets
        // itensDepto.get(1).
        for (int i = 0; i < itensDepto.size(); i++) {
            command.Parameters.add(":codepto" + i, DataParameter.DataType.STRING, itensDepto.get(i));
        }
        for (int i = 0; i < itensSec.size(); i++) {
            command.Parameters.add(":codsec" + i, DataParameter.DataType.STRING, itensSec.get(i));
        }
        command.Parameters.add(":tipofj", DataParameter.DataType.STRING, App.getPedido().getCliente().getConfiguracoes().getTipoFJ());
        command.Parameters.add(":origemped", DataParameter.DataType.STRING, App.getPedido().getOrigemPedido());
        command.Parameters.add(":fretedespacho", DataParameter.DataType.STRING, App.getPedido().getFreteDespacho());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
        command.Parameters.add(":codcob", DataParameter.DataType.STRING, App.getPedido().getCobranca().getCodigo());

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            MarcaProduto marca = new MarcaProduto();

            marca.setCodigoMarca(reader.getInt("codmarca"));
            marca.setDescricaoMarca(reader.getString("marca"));

            retorno.add(marca);
        }

        reader.close();

        return retorno;
    }

    /**
     * Strips one pair of outer parentheses, splits on commas, trims each item and drops one pair
     * of surrounding single quotes. Example: " ('10', 20 ) " gives [10, 20]. A string of only
     * spaces gives one empty item, since split returns the whole string when there is no comma.
     */
    private static List<String> itensLista(String valores) {
        String lista = valores.trim();
        if (lista.startsWith("(") && lista.endsWith(")")) {
            lista = lista.substring(1, lista.length() - 1);
        }
        List<String> itens = new ArrayList<>();
        for (String item : lista.split(",")) {
            String valor = item.trim();
            if (valor.length() >= 2 && valor.startsWith("'") && valor.endsWith("'")) {
                valor = valor.substring(1, valor.length() - 1);
            }
            itens.add(valor);
        }
        return itens;
    }

    /**
     * Writes quantidade markers, each named nome plus its index, inside parentheses. For example,
     * ("codsec", 3) gives (:codsec0, :codsec1, :codsec2), and 0 gives ().
     */
    private static String marcadores(String nome, int quantidade) {
        StringBuilder marcadores = new StringBuilder("(");
        for (int i = 0; i < quantidade; i++) {
            if (i > 0) {
                marcadores.append(", ");
            }
            marcadores.append(":").append(nome).append(i);
        }
        return marcadores.append(")").toString();
    }

    /**
     * insert or replace overwrites a row that clashes with a unique key of mxsmarcapedido instead
     * of failing. Values go in column order, order number then position, and the change is
     * committed at once.
     */
    public void SalvarMarca(int pedido, int posicao) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("insert or replace into mxsmarcapedido values (:numped,:posicao)");
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido);
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao);
        command.ExecuteNonQuery();
        DBManager().TransactionCommit();
    }

    /**
     * Changes only an existing row for the order; if none exists, nothing is written, though the
     * commit still runs.
     */
    public void AtualizarMarca(int pedido, int posicao) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("update mxsmarcapedido set posicao = :posicao where numped = :numped");
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido);
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao);
        command.ExecuteNonQuery();
        DBManager().TransactionCommit();
    }

    /**
     * Returns the first row's position, or 0 when the order has no stored row.
     */
    public int BuscarMarca(int pedido) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select posicao from mxsmarcapedido where numped = :numped");
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido);
        int posicao = 0;
        DataReader reader = DBManager().getDbReader(command);
        if (reader.Read()) {
           posicao = reader.getInt(0);
        }
        reader.close();

        return posicao;
    }
}
