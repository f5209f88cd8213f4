/*
 * Lists product subcategories using the query template from SQLSubcategoriasProduto.listar(),
 * optionally narrowed to a set of section codes or a set of category codes. Both methods build a
 * WHERE clause and put it in place of the template's {PARAMS} token. They run the result through
 * the inherited DBManager(), map each row to a SubcategoriaProduto, and close the reader before
 * returning the list.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.sql.SQLSubcategoriasProduto;

public class SubcategoriasProduto extends DataAccessLayerBase {
    public List<SubcategoriaProduto> ListarSubcategoriaParaSecoes(List<Integer> codSecao){
        DataCommand command = this.DBManager().GetCommand();
        String sql = SQLSubcategoriasProduto.listar();

        // Empty by default, so a null or empty list replaces {PARAMS} with nothing and every
        // subcategory is returned. For [3, 7] the loop yields " WHERE sub.codsec in (3,7) "; the
        // counter i leaves out the comma after the last code.
        String params = "";
        if(codSecao != null && codSecao.size() > 0) {
            int i = 0;
            params = " WHERE sub.codsec in (";
            for(Integer item: codSecao){
                params += item.toString();
                i++;
                if(i < codSecao.size())
                    params += ",";
            }
            params += ") ";
        }

        // String.replace swaps every occurrence of the token. If the template has no such token,
        // the text stays as it is and no filter applies.
        sql = sql.replace("{PARAMS}", params);
        command.setCommandText(sql);
        DataReader reader = this.DBManager().getDbReader(command);


        List<SubcategoriaProduto> subcategorias = new ArrayList<SubcategoriaProduto>();
        while (reader.Read()) {
            SubcategoriaProduto subcategoria = new SubcategoriaProduto();
            subcategoria.setCodigo(reader.getInt("codsubcategoria"));
            subcategoria.setCodCategoria(reader.getInt("codcategoria"));
            subcategoria.setNome(reader.getString("subcategoria"));
            subcategoria.setCodSecao(reader.getInt("codsec"));
            subcategorias.add(subcategoria);
        }
        reader.close();
        return subcategorias;
    }

    public List<SubcategoriaProduto> ListarSubcategoriaParaCategorias(List<Integer> codCategoria) {
        DataCommand command = this.DBManager().GetCommand();
        String sql = SQLSubcategoriasProduto.listar();

        // Same construction as ListarSubcategoriaParaSecoes, but the IN list is matched against
        // sub.codcategoria; a null or empty list again means no filter.
        String params = "";
        if(codCategoria != null && codCategoria.size() > 0) {
            int i = 0;
            params = " WHERE sub.codcategoria in (";
            for(Integer item: codCategoria){
                params += item.toString();
                i++;
                if(i < codCategoria.size())
                    params += ",";
            }
            params += ") ";
        }

        sql = sql.replace("{PARAMS}", params);
        command.setCommandText(sql);
        DataReader reader = this.DBManager().getDbReader(command);


        List<SubcategoriaProduto> subcategorias = new ArrayList<SubcategoriaProduto>();
        // Each row supplies the subcategory, category and section codes plus the name, and the
        // list keeps the reader's row order.
        while (reader.Read()) {
            SubcategoriaProduto subcategoria = new SubcategoriaProduto();
            subcategoria.setCodigo(reader.getInt("codsubcategoria"));
            subcategoria.setCodCategoria(reader.getInt("codcategoria"));
            subcategoria.setNome(reader.getString("subcategoria"));
            subcategoria.setCodSecao(reader.getInt("codsec"));
            subcategorias.add(subcategoria);
        }
        reader.close();
        return subcategorias;
    }
}
