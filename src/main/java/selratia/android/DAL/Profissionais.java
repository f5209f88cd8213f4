/*
 * Loads professionals as GenericModel code/name pairs: a list for a client and a single record by
 * user code. Both are read from query results, and the reader is closed before returning.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.GenericModel;
import selratia.android.sql.SQLProfissionais;

public class Profissionais extends DataAccessLayerBase {

    /**
     * The user code is put into {USER_COD} as plain text before the command is built. The client
     * code is bound as the codcli parameter instead.
     */
    public List<GenericModel> listarProfissionais(int codCliente, String codUsuario) {
        List<GenericModel> listaProfissionais = new ArrayList<>();
        GenericModel profissional;
        String sql = SQLProfissionais.ListarProfissionais();
        sql = sql.replace("{USER_COD}", codUsuario);
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCliente);
        command.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            profissional = new GenericModel();
            profissional.setCodigo(reader.getInt("CODUSUR"));
            profissional.setNome(reader.getString("NOME"));
            listaProfissionais.add(profissional);
        }
        reader.close();

        return listaProfissionais;
    }

    /**
     * Always returns an object. When no row matches, its code and name stay at GenericModel's
     * defaults, so callers cannot test for null. With several rows, the last one wins.
     */
    public GenericModel carregarProfissional(Integer codigo) {

        GenericModel profissional = new GenericModel();


        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, codigo);
        command.setCommandText("SELECT * FROM MXSNOMEPROFISSIONAL WHERE CODUSUR = :codusur");

        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            profissional.setCodigo(reader.getInt("CODUSUR"));
            profissional.setNome(reader.getString("NOME"));
        }
        reader.close();

        return profissional;
    }
}
