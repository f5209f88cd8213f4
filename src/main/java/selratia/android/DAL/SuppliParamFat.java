/*
 * Runs a query over the client code and turns each result row into an entity. The query text is
 * loaded from a resource and the code is bound as a string parameter. Each row's plano,
 * qtdiasvencparcela1 and condfinanc columns are copied into a new entity, and the list keeps the
 * reader's row order.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Resources;

public class SuppliParamFat extends DataAccessLayerBase {


    public List<selratia.android.Entity.SuppliParamFat> Carregar(String codcli)
    {
        // The SQL comes from the "Listar.sql" resource looked up under "SuppliParamFat", so the
        // column names read below must match that script.
        String vSQL = Resources.GetSQL(new String[]{"SuppliParamFat"}, "Listar.sql");
        DataCommand DbCommand = this.DBManager().GetCommand();
        DbCommand.setCommandText(vSQL);
        // The script must refer to the parameter by the name codcli.
        DbCommand.Parameters.add("codcli", DataParameter.DataType.STRING, codcli);

        List<selratia.android.Entity.SuppliParamFat> fats = new ArrayList<>();
        DataReader DbReader = this.DBManager().getDbReader(DbCommand);
        // Zero rows give an empty list, never null.
        while (DbReader.Read()) {
            selratia.android.Entity.SuppliParamFat supply = new selratia.android.Entity.SuppliParamFat();
            supply.setPlano(DbReader.getInt("plano"));
            supply.setQtDiasVencParcela1(DbReader.getInt("qtdiasvencparcela1"));
            supply.setCondFinanc(DbReader.getString("condfinanc"));
            fats.add(supply);
        }
        // Closed only after every row has been copied into its own entity, so the returned list
        // does not depend on the reader.
        DbReader.close();
        return fats;
    }
}
