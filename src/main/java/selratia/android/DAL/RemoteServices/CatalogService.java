/*
 * Reads catalog and product data through the base class's database manager. Each method builds a
 * command, runs it through a reader, copies the rows it needs into plain values or entities, and
 * closes the reader before returning. The results are the excluded catalog ids as a primitive
 * array, a single product's code and description, and the product codes that match a search. The
 * search matches either an exact numeric code or a text pattern on two name columns.
 */
package selratia.android.DAL.RemoteServices;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.DAL.DataAccessLayerBase;
import selratia.android.sql.SQLCatalogService;
import selratia.remoteservices.Entity.Produto;

public class CatalogService extends DataAccessLayerBase {

    /**
     * The row count isn't known in advance, so ids are first collected in a list and then copied
     * into an int array of exactly that size. No rows gives a zero-length array.
     */
    public int[] listarCatalogosExcluidos() {
        List<Integer> registros = new ArrayList<>();

        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLCatalogService.ListarCatalogosExcluidos());
        DataReader dataReader = this.DBManager().getDbReader(command);
        dataReader.moveToFirst();
        while (dataReader.Read()) {
            registros.add(dataReader.getInt("catalog_id"));
        }
        dataReader.close();
        int tamanho = registros.size();
        int values[] = new int[tamanho];
        for (int i = 0; i < tamanho; i++) {
            values[i] = registros.get(i);
        }
        return values;
    }

    /**
     * Returns null when no row matches. If several rows came back, the last one read wins, because
     * each pass replaces produto.
     */
    public Produto obterDadoMarcacaoProduto(long codprod) {
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText("select codprod, descricao from mxsprodut where codprod = :codprod");
        command.Parameters.add("codprod", DataParameter.DataType.NUMBER, codprod);
        DataReader dr = this.DBManager().getDbReader(command);
        Produto produto = null;
        while (dr.Read()) {
            produto = new Produto();
            produto.setCodigo(dr.getString("codprod"));
            produto.setDescricao(dr.getString("descricao"));
        }
        dr.close();
        return produto;
    }

    /**
     * Text that parses as an int after trimming is matched exactly as a code: " 42 " becomes
     * codprod 42. Anything else goes to the name search, including "12a" or a number beyond int
     * range: "caneta" becomes "%CANETA%".
     */
    public List<Long> pesquisarProdutosCod(String text) {
        List<Long> produtos = new ArrayList<>();
        Integer codigoProduto = null;
        try {
            codigoProduto = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            codigoProduto = null;
        }
        StringBuilder pesquisa = new StringBuilder();
        String queryString = SQLCatalogService.ListarProdutos();
        DataCommand command = this.DBManager().GetCommand();
        if (codigoProduto != null) {
            pesquisa.append("MXSPRODUT.CODPROD = :codprod ");
            command.Parameters.add("codprod", DataParameter.DataType.NUMBER, codigoProduto);
        } else {
            String sql = new StringBuilder().append("(")
                    .append("MXSPRODUT.DESCRICAO")
                    .append(" LIKE :descricao")
                    .append(" OR MXSPRODUT.NOMEECOMMERCE")
                    .append(" LIKE :nomeecommerce")
                    .append(")").toString();
            // Search text is bound as a parameter, wrapped for a "contains" match
            String filtro = "%" + text.toUpperCase() + "%";
            // The same pattern is bound to both placeholders, so a hit in either DESCRICAO or
            // NOMEECOMMERCE returns the product.
            command.Parameters.add("descricao", DataParameter.DataType.STRING, filtro);
            command.Parameters.add("nomeecommerce", DataParameter.DataType.STRING, filtro);
            pesquisa.append(sql);
        }
        // Only the chosen condition text is spliced into the placeholder. The user's text itself
        // reaches the query as bound parameters.
        command.setCommandText(queryString.replace("{VADITIONALPARAMS}", pesquisa.toString()));
        DataReader dataReader = this.DBManager().getDbReader(command);
        while (dataReader.Read()) {
            long codprod = dataReader.getLong("codprod");
            produtos.add(codprod);
        }
        dataReader.close();
        return produtos;
    }
}
