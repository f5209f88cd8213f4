/*
 * Reads product lot rows for a product code and a user code into Lote objects, using the base
 * class's database manager and SQL text from SQLLotes. Both methods bind the same two numeric
 * parameters and map the same six columns. One gathers every row; the other keeps a single lot.
 */
package selratia.android.DAL;

import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.Entity.Lote;
import selratia.android.sql.SQLLotes;

public class Lotes extends DataAccessLayerBase {

    /**
     * Builds one Lote per result row, in the order the query returns them. When there are no rows,
     * the list comes back empty.
     */
    public List<Lote> carregarLotes(int codProd, int codUsuario) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLLotes.CarregarLotes());
        command.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
        List<Lote> lotes = new ArrayList<>();
        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            Lote lote = new Lote();

            // The lot's codigo is filled from the codprod column.
            lote.setCodigo(reader.getInt("codprod"));
            lote.setCodFilial(reader.getString("codfilial"));
            lote.setQt(reader.getDouble("qt"));
            lote.setDataFabricacao(reader.getDate("datafabricacao"));
            lote.setDtValidade(reader.getDate("dtvalidade"));
            lote.setNumLote(reader.getString("numlote"));

            lotes.add(lote);
        }

        reader.close();

        return lotes;
    }

    /**
     * Each row overwrites lote, so the result is the last row read, or null when the query returns
     * no rows.
     */
    public Lote carregarLote(int codProd, int codUsuario) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLLotes.CarregarLote());
        command.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
        DataReader reader = DBManager().getDbReader(command);
        Lote lote = null;

        while (reader.Read()) {
            lote = new Lote();

            lote.setCodigo(reader.getInt("codprod"));
            lote.setCodFilial(reader.getString("codfilial"));
            lote.setQt(reader.getDouble("qt"));
            lote.setDataFabricacao(reader.getDate("datafabricacao"));
            lote.setDtValidade(reader.getDate("dtvalidade"));
            lote.setNumLote(reader.getString("numlote"));
        }

        reader.close();

        return lote;
    }

}
