/*
 * Reads city records from the local database for pickers and lookups. It can list the cities of
 * one state, list all cities for autocomplete, build a "name - UF" label for one code, or find a
 * city code from its IBGE code. The two list methods can put a "[Nenhum]" entry with code 0 ahead
 * of the rows sorted by name.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Cidade;
import selratia.android.Entity.CidadeAutoCompleteView;

public class Cidades extends DataAccessLayerBase {
    /**
     * Returns the cities of the given state sorted by name. With addNenhum the placeholder is
     * inserted at index 0 after reading, so rows A, B become [Nenhum], A, B.
     */
    public List<Cidade> ListarCidades(String UF, boolean addNenhum) {
        List<Cidade> objs = new ArrayList<>();

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText("SELECT CODCIDADE,NOMECIDADE,CODIBGE,UF FROM MXSCIDADE  WHERE UF = :uf ORDER BY NOMECIDADE");
        cmd.Parameters.add("uf", DataParameter.DataType.STRING, UF);

        DataReader dr = this.DBManager().getDbReader(cmd);
        Cidade cidade;
        while (dr.Read()) {
            cidade = new Cidade();
            cidade.setCodigo(dr.getInt("CODCIDADE"));
            cidade.setDescricao(dr.getString("NOMECIDADE"));
            cidade.setUF(dr.getString("UF"));
            // A null IBGE code becomes 0 instead of being read as a number.
            cidade.setCodIbge(!dr.isNull("CODIBGE") ? dr.getInt("CODIBGE") : 0);
            objs.add(cidade);
        }
        dr.close();

        if (addNenhum) {
            cidade = new Cidade();
            cidade.setCodigo(0);
            cidade.setDescricao("[Nenhum]");
            objs.add(0, cidade);
        }

        return objs;
    }

    /**
     * Uses the same mapping as the state version, but over all cities and into the autocomplete
     * view type.
     */
    public List<CidadeAutoCompleteView> ListarCidades(boolean addNenhum) {
        List<CidadeAutoCompleteView> objs = new ArrayList<>();

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText("SELECT CODCIDADE,NOMECIDADE,CODIBGE,UF FROM MXSCIDADE ORDER BY NOMECIDADE");

        DataReader dr = this.DBManager().getDbReader(cmd);
        CidadeAutoCompleteView cidade;
        while (dr.Read()) {
            cidade = new CidadeAutoCompleteView();
            cidade.setCodigo(dr.getInt("CODCIDADE"));
            cidade.setDescricao(dr.getString("NOMECIDADE"));
            cidade.setUF(dr.getString("UF"));
            cidade.setCodIbge(!dr.isNull("CODIBGE") ? dr.getInt("CODIBGE") : 0);
            objs.add(cidade);
        }
        dr.close();

        if (addNenhum) {
            cidade = new CidadeAutoCompleteView();
            cidade.setCodigo(0);
            cidade.setDescricao("[Nenhum]");
            objs.add(0, cidade);
        }

        return objs;
    }

    /**
     * The numeric code is appended directly to the SQL text. Returns "" when no city matches; if
     * several rows come back, it returns the label of the last one, in the form "Campinas - SP".
     */
    public String listarCidadeUF(long codigo) {
        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText("SELECT CODCIDADE, NOMECIDADE, UF  FROM MXSCIDADE WHERE CODCIDADE = " + codigo);

        DataReader dr = this.DBManager().getDbReader(cmd);
        String objs = "";

        while (dr.Read()) {
            objs = dr.getString("NOMECIDADE") + " - " + dr.getString("UF");
        }
        dr.close();
        return objs;
    }

    /**
     * Returns null when no city has this IBGE code. With several matches, the last row read wins.
     */
    public Long buscarCodigoCidadePorIbge(long codIbge) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT CODCIDADE FROM MXSCIDADE WHERE codibge = " + codIbge);

        DataReader dr = this.DBManager().getDbReader(cmd);

        Long codCidade = null;
        while (dr.Read()) {
            codCidade = dr.getLong("CODCIDADE");
        }

        dr.close();

        return codCidade;
    }
}
