/*
 * Lists product categories from the local database, either for a department, region and activity
 * code or narrowed to a set of section codes. Both methods fill a {PARAMS} placeholder in the SQL
 * text before running it. They then map each row to a CategoriaProduto and close the reader.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.CategoriaProduto;
import selratia.android.sql.SQLCategoriasProduto;

public class CategoriasProduto extends DataAccessLayerBase {
    /**
     * {PARAMS} is always replaced with an empty string here, so the filtering comes only from the
     * three bound values. The idcentral argument is bound under the name codativ.
     */
    public List<CategoriaProduto> ListarPorDepartamento(String departamento, String numregiao, String idcentral) {
        DataReader dr;
        DataCommand cmd = this.DBManager().GetCommand();

        String sql = SQLCategoriasProduto.ListarPorDepartamento();

        String addParams = "";

        cmd.setCommandText(sql.replace("{PARAMS}", addParams));
        cmd.Parameters.add("codepto", DataParameter.DataType.STRING, departamento);
        cmd.Parameters.add("numregiao", DataParameter.DataType.STRING, numregiao);
        cmd.Parameters.add("codativ", DataParameter.DataType.STRING, idcentral);

        dr = this.DBManager().getDbReader(cmd);

        List<CategoriaProduto> result = new ArrayList<>();
        while (dr.Read()) {
            CategoriaProduto categoria = new CategoriaProduto();
            categoria.setCodigo(dr.getInt("codcategoria"));
            categoria.setNome(dr.getString("categoria"));
            categoria.setCodSec(dr.getInt("codsec"));
            result.add(categoria);
        }
        dr.close();
        return result;
    }

    public List<CategoriaProduto> Listar(List<Integer> seccoes) {
        DataCommand cmd = this.DBManager().GetCommand();

        String sql = SQLCategoriasProduto.Listar();

        String addParams = "";
        // A null or empty list leaves the query unfiltered. Otherwise the codes are joined with
        // commas, so [3, 7] becomes " AND cat.codsec in (3,7) ". The values are Integer text, so
        // only numbers enter the SQL.
        if (seccoes != null && seccoes.size() > 0) {
            addParams = " AND cat.codsec in (";
            for (int i = 0; i < seccoes.size(); i++) {
                addParams += seccoes.get(i).toString();
                if (i + 1 < seccoes.size())
                    addParams += ",";
            }
            addParams += ") ";
        }

        cmd.setCommandText(sql.replace("{PARAMS}", addParams));
        DataReader dr = this.DBManager().getDbReader(cmd);

        List<CategoriaProduto> result = new ArrayList<>();
        while (dr.Read()) {
            // The section code is not set on categories from this query, unlike
            // ListarPorDepartamento.
            CategoriaProduto categoria = new CategoriaProduto();
            categoria.setCodigo(dr.getInt("codcategoria"));
            categoria.setNome(dr.getString("categoria"));
            result.add(categoria);
        }
        dr.close();

        return result;
    }
}
