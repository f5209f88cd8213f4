/*
 * Builds one CotacaoItemDados for each competitor row returned by the SQLConcorrentes query,
 * setting each entry's Concorrente to the row's code and name, and returns them in load order (an
 * empty list when there are no rows).
 */
package selratia.android.DAL;

import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.Entity.Concorrente;
import selratia.android.Entity.Cotacao;
import selratia.android.sql.SQLConcorrentes;

public class Cotacoes extends  DataAccessLayerBase {
    public List<Cotacao.CotacaoItem.CotacaoItemDados> ObterDadosConcorrentes(Cotacao.CotacaoItem cotacaoitem) {
        List<Cotacao.CotacaoItem.CotacaoItemDados> lstConcorrentes = new ArrayList<>();
        String sqlConcorrentes = SQLConcorrentes.CarregarConcorrentes();

        DataCommand cmd= DBManager().GetCommand();
        cmd.setCommandText(sqlConcorrentes);

        DataReader cursor = DBManager().getDbReader(cmd);
        while (cursor.Read()) {
            Concorrente cc = new Concorrente();
            cc.setCodigo(cursor.getString("CODCONC"));
            cc.setNome(cursor.getString("CONCORRENTE"));
            // Created as an inner instance of the given item, so every entry is bound to that same
            // cotacaoitem.
            Cotacao.CotacaoItem.CotacaoItemDados cid = cotacaoitem.new CotacaoItemDados();
            cid.setConcorrente(cc);
            lstConcorrentes.add(cid);
        }
        cursor.close();
        return lstConcorrentes;
    }
}
