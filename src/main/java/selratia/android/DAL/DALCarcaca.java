/*
 * Returns the value of a carcass entry as peso times vlvenda from MXSINSERVIVEL for the given
 * code, or 0 when no row matches.
 */
package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

public class DALCarcaca extends DataAccessLayerBase {
    public double PegarPrecoCarcaca(int codigoCarcaca) {

        DataCommand cmd= DBManager().GetCommand();

        cmd.setCommandText("SELECT (peso * vlvenda) as result FROM MXSINSERVIVEL WHERE codinservivel = :codinservivel");
        cmd.Parameters.add(":codinservivel", DataParameter.DataType.NUMBER, codigoCarcaca);

        DataReader cursor = DBManager().getDbReader(cmd);

        double retorno = 0;

        // If several rows match, the value from the last row read is returned.
        while (cursor.Read()) {
            retorno = cursor.getDouble("result");
        }

        cursor.close();

        return retorno;
    }
}
