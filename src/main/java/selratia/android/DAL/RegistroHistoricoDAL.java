/*
 * Reads the patch database's change log for client and product tables into RegistroHistorico
 * entries, or returns an empty list when the patch file is absent. Each call first deletes
 * PATCH_DATA rows for other tables.
 */
package selratia.android.DAL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataReader;

import selratia.android.model.RegistroHistorico;

public class RegistroHistoricoDAL extends DataAccessLayerBase {

    public List<RegistroHistorico> obterRegistrosDoHistorico() {
        List<RegistroHistorico> list = new ArrayList<>();
        if(new File(DataManager.getPatchDBFilePath()).exists()) {
            // The DELETE runs through getDbReader, and its reader is closed at once. LIKE without
            // wildcards compares the whole name, ignoring ASCII case, so only rows named exactly
            // MXSPRODUT or MXSCLIENT survive.
            DBManagerPatch().getDbReader("DELETE FROM patch_data WHERE TABLENAME not like 'MXSPRODUT' AND TABLENAME not like 'MXSCLIENT'").close();
            DataReader dataReader = DBManagerPatch().getDbReader("SELECT TABLENAME, CODOPERACAO, UPDATEDATA FROM PATCH_DATA WHERE TABLENAME LIKE '%mxsprodut%' OR TABLENAME LIKE '%mxsclient%'");
            while (dataReader.Read()){
                RegistroHistorico registroHistorico = new RegistroHistorico();
                Boolean isCliente = null;
                // The kind comes from the text in UPDATEDATA, not from TABLENAME. Client is tested
                // first, so text naming both counts as client, and text naming neither leaves
                // isCliente null.
                if(dataReader.getString("UPDATEDATA").toUpperCase().contains("MXSCLIENT".toUpperCase())){
                    isCliente = true;
                } else if(dataReader.getString("UPDATEDATA").toUpperCase().contains("MXSPRODUT".toUpperCase())){
                    isCliente = false;
                }
                registroHistorico.setIsCliente(isCliente);
                registroHistorico.setCodigoOperacao(dataReader.getInt("CODOPERACAO"));
                list.add(registroHistorico);
            }
            dataReader.close();
        }
        return list;
    }
}
