/*
 * Reads the MXSJORNADAREST rows of one TIPO into entity objects. The entity shares this class's
 * simple name, which is why it is written with its full package.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

public class JornadaRest extends DataAccessLayerBase{
    public List<selratia.android.Entity.JornadaRest> ListarLocalizacoes(String tipo) {
        List<selratia.android.Entity.JornadaRest> jornadaList = new ArrayList<>();
        DataCommand dbCommand = DBManager().GetCommand();
        String vSql = "SELECT * FROM MXSJORNADAREST " + " WHERE TIPO = :tipo";
        dbCommand.setCommandText(vSql);
        dbCommand.Parameters.add("tipo", DataParameter.DataType.STRING, tipo);
        DataReader dbReader = DBManager().getDbReader(dbCommand);
        while (dbReader.Read()) {
            selratia.android.Entity.JornadaRest jornadaRest = new selratia.android.Entity.JornadaRest();
            jornadaRest.setCodigo(dbReader.getInt("CODIGO"));
            jornadaRest.setTipo(dbReader.getString("TIPO"));
            // A NULL coordinate becomes the text "0", so callers never get a null latitude or
            // longitude. The value stays a string and is not parsed.
            jornadaRest.setLatitude(dbReader.getStringOrNull("LATITUDE") == null ? "0" : dbReader.getString("LATITUDE"));
            jornadaRest.setLongitude(dbReader.getStringOrNull("LONGITUDE") == null ? "0" : dbReader.getString("LONGITUDE"));
            jornadaList.add(jornadaRest);
        }
        dbReader.close();
        return jornadaList;
    }
}
