/*
 * Lists the external links stored for one context type, sorted by title.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.LinkAcessoExterno;

public class LinksAcessosExternos extends DataAccessLayerBase {

    public List<LinkAcessoExterno> listarLinks(LinkAcessoExterno.TipoContexto pTipo) {
        List<LinkAcessoExterno> lista = new ArrayList<>();

        DataCommand dbCommand = DBManager().GetCommand();
        String Sql = "SELECT url,tipo,titulo FROM MXSLINKACESSOEXTERNO " +
                " WHERE tipo = :tipo ORDER BY titulo";
        dbCommand.setCommandText(Sql);
        // The value bound is the enum's getCodigo, not its ordinal, and MapIntToEnum turns it back
        // into the enum when the rows are read.
        dbCommand.Parameters.add("tipo", DataParameter.DataType.NUMBER, pTipo.getCodigo());
        DataReader dbReader = DBManager().getDbReader(dbCommand);
        while (dbReader.Read()) {
            LinkAcessoExterno link = new LinkAcessoExterno();
            // Columns are read by their position in the SELECT: 0 is url, 1 is tipo, 2 is titulo.
            // Changing that column list means changing these indexes.
            link.setTipo(LinkAcessoExterno.TipoContexto.MapIntToEnum(dbReader.getInt(1)));
            link.setTitulo(dbReader.getString(2));
            link.setUrl(dbReader.getString(0));
            lista.add(link);
        }
        dbReader.close();

        return lista;
    }

}
