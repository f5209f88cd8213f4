/*
 * Returns the picking type stored for one product code, read as a single scalar from
 * MXSPRODUTPICKING with the code bound as a parameter.
 */
package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;

public class DALProdutPicking extends DataAccessLayerBase {
    public String getTipo(int codprod){
        DataCommand cmm = this.DBManager().GetCommand();

        cmm.setCommandText("SELECT tipo FROM MXSPRODUTPICKING where codprod = :codprod");
        cmm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);

        return cmm.ExecuteScalarString();

    }
}
