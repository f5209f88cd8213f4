/*
 * Searches parameter-style entries by name and returns them as ItemParametro objects. The tipo
 * argument selects the source. 0 reads MXSPARAMETRO and 1 reads MXSPARAMETROVALOR joined to its
 * MXSPARAMETRO definition and to MXSUSUARIOS. 2 reads MXSCONFIGDATA, and 3 reads a union of all
 * three with a tabela column naming each row's origin. paramNome is uppercased and used directly
 * as a LIKE pattern with no wildcards added. A pattern without % therefore matches only whole
 * names. Each branch fills the list in name order and then shares a single close of the reader.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.ItemParametro;

public class ParametroDAO extends DataAccessLayerBase {
    /**
     * paramNome must be non-null because toUpperCase is called on it. The result list is empty
     * when nothing matches.
     */
    public List<ItemParametro> localizar(String paramNome, int tipo) {
        List<ItemParametro> parametros = new ArrayList<>();

        DataCommand dc = DBManager().GetCommand();

        DataReader dr;

        if (tipo == 3) // MXSPARAMETRO, MXSPARAMETROVALOR and MXSCONFIGDATA
        {
            // All three SELECTs project twelve columns in the same order so UNION can line them
            // up. NULL fills whatever a source lacks: chave for MXSPARAMETRO, and everything but
            // nome, valor and descricao for MXSCONFIGDATA. UNION also drops rows that are
            // identical in every column. The final ORDER BY NOME sorts the combined result. IFNULL
            // falls back to the parameter's own valor when the per-user value is null.
            dc.setCommandText(
                      "SELECT 'MXSPARAMETRO' as tabela, codparametro, titulo, nome,  NULL, valor, descricao, tipodado, codcategoriaparametro, tipoparametro, oculto, tabelacombobox "
                    + "FROM MXSPARAMETRO WHERE UPPER(NOME) LIKE :nome "

                    + "UNION "

                    + "SELECT 'MXSPARAMETROVALOR' as tabela, P.codparametro, P.titulo, P.nome, V.chave, IFNULL(V.valor, P.valor) AS valor, P.descricao, P.tipodado, P.codcategoriaparametro, P.tipoparametro, P.oculto, P.tabelacombobox "
                    + "FROM MXSPARAMETROVALOR V "
                    + "INNER JOIN MXSPARAMETRO P ON V.codparametro = P.codparametro "
                    + "INNER JOIN MXSUSUARIOS U ON V.chave = U.codusuario "
                    + "WHERE P.NOME LIKE :nome "

                    + "UNION "

                    + "SELECT 'MXSCONFIGDATA' as tabela, NULL, NULL, nome, NULL, valor, descricao, NULL, NULL, NULL, NULL, NULL "
                    + "FROM MXSCONFIGDATA WHERE UPPER(NOME) LIKE :nome "

                    + "ORDER BY NOME ");
            // The one :nome binding serves all three occurrences in the union. It is uppercased so
            // it compares against UPPER(NOME).
            dc.Parameters.add(":nome", DataParameter.DataType.STRING, paramNome.toUpperCase());

            dr = DBManager().getDbReader(dc);

            while( dr.Read() )
            {
                ItemParametro parametro = new ItemParametro();
                // Only some of the selected columns are copied. The tabela value comes from the
                // literal string each SELECT puts in that column.
                parametro.setTitulo(dr.getString("titulo"));
                parametro.setNome(dr.getString("nome"));
                parametro.setValor(dr.getString("valor"));
                parametro.setDescricao(dr.getString("descricao"));
                parametro.setTipoDado(dr.getInt("tipodado"));
                parametro.setTipoParametro(dr.getString("tipoparametro"));
                parametro.setTabela(dr.getString("tabela"));
                parametros.add(parametro);
            }
        }
        else if (tipo == 0) // MXSPARAMETRO
        {
            dc.setCommandText(
                      "SELECT codparametro, titulo, nome, valor, descricao, tipodado, codcategoriaparametro, tipoparametro, oculto, tabelacombobox "
                    + "FROM MXSPARAMETRO WHERE UPPER(NOME) LIKE :nome "
                    + "ORDER BY NOME ");
            dc.Parameters.add(":nome", DataParameter.DataType.STRING, paramNome.toUpperCase());

            dr = DBManager().getDbReader(dc);

            while( dr.Read() )
            {
                ItemParametro parametro = new ItemParametro();
                parametro.setTitulo(dr.getString("titulo"));
                parametro.setNome(dr.getString("nome"));
                parametro.setValor(dr.getString("valor"));
                parametro.setDescricao(dr.getString("descricao"));
                parametro.setTipoDado(dr.getInt("tipodado"));
                parametro.setTipoParametro(dr.getString("tipoparametro"));
                // This query has no tabela column, so the source table name is set as a constant.
                parametro.setTabela("MXSPARAMETRO");
                parametros.add(parametro);
            }
        }
        else if (tipo == 1) // MXSPARAMETROVALOR
        {
            // Rows are returned only when a value row has both a matching parameter and a matching
            // user code in chave. A parameter with no value row does not appear at all.
            dc.setCommandText(
                      "SELECT P.codparametro, P.titulo, P.nome, V.chave, IFNULL(V.valor, P.valor) AS valor, P.descricao, P.tipodado, P.codcategoriaparametro, P.tipoparametro, P.oculto, P.tabelacombobox "
                    + "FROM MXSPARAMETROVALOR V "
                    + "INNER JOIN MXSPARAMETRO P ON V.codparametro = P.codparametro "
                    + "INNER JOIN MXSUSUARIOS U ON V.chave = U.codusuario "
                    + "WHERE UPPER(P.NOME) LIKE :nome "
                    + "ORDER BY NOME ");
            dc.Parameters.add(":nome", DataParameter.DataType.STRING, paramNome.toUpperCase());

            dr = DBManager().getDbReader(dc);

            while( dr.Read() )
            {
                ItemParametro parametro = new ItemParametro();
                parametro.setTitulo(dr.getString("titulo"));
                parametro.setNome(dr.getString("nome"));
                // chave is the user code that the join matched against MXSUSUARIOS.
                parametro.setCodRca(dr.getString("chave"));
                parametro.setValor(dr.getString("valor"));
                parametro.setDescricao(dr.getString("descricao"));
                parametro.setTipoDado(dr.getInt("tipodado"));
                parametro.setTipoParametro(dr.getString("tipoparametro"));
                parametro.setTabela("MXSPARAMETROVALOR");
                parametros.add(parametro);
            }
        }
        else if (tipo == 2) // MXSCONFIGDATA
        {
            // Only nome, valor and descricao are selected, so the other ItemParametro fields keep
            // whatever defaults the entity gives them.
            dc.setCommandText(
                      "SELECT nome, valor, descricao "
                    + "FROM MXSCONFIGDATA WHERE UPPER(NOME) like :nome "
                    + "ORDER BY NOME ");
            dc.Parameters.add(":nome", DataParameter.DataType.STRING, paramNome.toUpperCase());

            dr = DBManager().getDbReader(dc);

            while( dr.Read() )
            {
                ItemParametro parametro = new ItemParametro();
                parametro.setNome(dr.getString("nome"));
                parametro.setValor(dr.getString("valor"));
                parametro.setDescricao(dr.getString("descricao"));
                parametro.setTabela("MXSCONFIGDATA");
                parametros.add(parametro);
            }
        }
        else
        {
            dr = null;
        }

        // Closes the reader opened by the chosen branch, after every row has been copied into the
        // list.
        dr.close();

        return parametros;
    }

}
