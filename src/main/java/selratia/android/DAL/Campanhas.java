/*
 * Reads sales-campaign data from the local database. One query gives a points tally per campaign
 * product over a date range, with optional supplier and campaign filters. The other gives the
 * plain list of campaigns with their code and description. Each method gets a command from
 * DBManager, maps every row to an entity and closes the reader.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Campanha;
import selratia.android.Entity.ObjetivoVendaCampanha;
import selratia.android.sql.SQLCampanhas;

public class Campanhas extends DataAccessLayerBase {
    /**
     * A zero codfornec or codcampanha means no filter on that field. Each non-zero one adds both
     * an AND clause and its parameter, so codfornec 12 with codcampanha 0 adds only the supplier
     * clause.
     */
    public List<ObjetivoVendaCampanha> ApurarCampanhas(int codcampanha, int codfornec, Date dtInicial, Date dtFinal) {
        List<ObjetivoVendaCampanha> campanhas = new ArrayList<>();

        String sql = SQLCampanhas.ApurarCampanhas();
        DataCommand cmd = this.DBManager().GetCommand();

        cmd.Parameters.add("dtIni", DataParameter.DataType.DATETIME, dtInicial);
        cmd.Parameters.add("dtFim", DataParameter.DataType.DATETIME, dtFinal);

        StringBuilder sb = new StringBuilder();
        if (codfornec != 0) {
            sb.append(" AND mxsapurarcampanhas.codfornec = :codfornecedor ");
            cmd.Parameters.add("codfornecedor", DataParameter.DataType.NUMBER, codfornec);
        }
        if (codcampanha != 0) {
            sb.append(" AND mxsapurarcampanhas.codpromocao = :codCampanha ");
            cmd.Parameters.add("codCampanha", DataParameter.DataType.NUMBER, codcampanha);
        }

        // Parameters are added before the text is set. When both filters are zero, the placeholder
        // becomes an empty string, which gives the query for the date range alone.
        cmd.setCommandText(sql.replace("{ADITIONALPARAMS}", sb.toString()));

        DataReader dr = this.DBManager().getDbReader(cmd);
        while(dr.Read()){
            ObjetivoVendaCampanha campanha = new ObjetivoVendaCampanha();
            campanha.setCodCampanha(dr.getInt("CODPROMOCAO"));
            campanha.setNomeProduto(dr.getString("NOMECAMPANHA"));
            campanha.setCodProduto(dr.getInt("CODPROD"));
            campanha.setNomeProduto(dr.getString("NOMEPRODUTO"));
            // Start and end dates may be null here, because the OrNull readers are used.
            campanha.setDtInicio(dr.getDateOrNull("DTINICIO"));
            campanha.setDtFim(dr.getDateOrNull("DTFIM"));
            campanha.setQtPontos(dr.getDouble("QTPONTOS"));
            campanha.setQtPontosValor(dr.getDouble("QTPONTOSVALOR"));
            campanha.setQtPontosCliente(dr.getDouble("QTPONTOSCLIENTE"));
            campanhas.add(campanha);
        }
        dr.close();

        return campanhas;
    }

    /**
     * Returns every campaign the query yields, with only its code and description filled.
     */
    public List<Campanha> Listar() {
        List<Campanha> result = new ArrayList<>();
        String sql = SQLCampanhas.Listar();

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        DataReader dr = this.DBManager().getDbReader(cmd);
        while(dr.Read()){
            Campanha campanha = new Campanha();
            campanha.setCodCampanha(dr.getInt("CODPROMOCAO"));
            campanha.setNome(dr.getString("DESCRICAO"));

            result.add(campanha);
        }
        dr.close();

        return result;
    }
}
