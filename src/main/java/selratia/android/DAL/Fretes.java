/*
 * Reads freight settings. ListarParametrosFrete maps one freight-rule row for a branch, client and
 * carrier into a Frete. listarFretesPermitidos lists the chavedados values in MXSACESSODADOS for
 * one of two data codes.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Frete;
import selratia.android.sql.SQLFretes;

public class Fretes extends DataAccessLayerBase {

    /**
     * Only the first row is mapped, and the method returns null when the query finds nothing.
     */
    public Frete ListarParametrosFrete(String codFilial, int codCli, int codfornec) {
        String sql = SQLFretes.ListarParametrosFrete();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);
        command.Parameters.add("codfornec", DataType.NUMBER, codfornec);
        command.Parameters.add("codfilial", DataType.STRING, codFilial);
        command.Parameters.add("codcli", DataType.NUMBER, codCli);
        DataReader reader = DBManager().getDbReader(command);
        Frete frete = null;
        if (reader.Read()) {
            frete = new Frete();
            frete.setCodigoFrete(reader.getInt("CODFRETE"));
            frete.setCodigoTransportadora(reader.getInt("CODFORNEC"));
            frete.setCodigoPracaOrigem(reader.getInt("CODPRACAORIGEM"));
            frete.setCodigoPracaDestino(reader.getInt("CODPRACADESTINO"));
            frete.setPercFrete(reader.getDouble("PERFRETE"));
            frete.setValorFreteKgExcedente(reader.getDouble("VLFRETEKGEXCEDENTE"));
            frete.setValorMinimo(reader.getDouble("VLMINIMO"));
            frete.setAliqICMS(reader.getDouble("ALIQICMS"));
        }
        reader.close();
        return frete;
    }

    public List<String> listarFretesPermitidos(boolean isNuvem){
        List<String> list = new ArrayList<>();
        // Data code 13 is read when isNuvem is true, and 14 otherwise.
        int cod = isNuvem ? 13 : 14;
        DataCommand command = DBManager().GetCommand();
        // UNION ALL places the non-"N" keys first and any "N" rows after them, so "N" ends up last
        // whenever other keys exist.
        command.setCommandText("SELECT chavedados FROM MXSACESSODADOS WHERE CODDADOS = :coddados AND CHAVEDADOS <> 'N' " +
                                "UNION ALL " +
                                "SELECT chavedados FROM MXSACESSODADOS WHERE CODDADOS = :coddados AND CHAVEDADOS = 'N' ");
        command.Parameters.add(":coddados", DataType.NUMBER, cod);
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()){
            list.add(reader.getString(0));
        }
        reader.close();
        // An empty result falls back to a single "N", so callers always get at least one entry.
        // For example, no rows for code 14 returns ["N"].
        if(list.isEmpty()){
            list.add("N");
        }
        return list;
    }
}
