/*
 * Reads sales-area (praça) records from the local database into Praca objects, and also offers a
 * city lookup that reuses the same entity. Each method takes a fresh command from DBManager(),
 * sets SQL from SQLPracas or inline text, binds named parameters, reads rows through a DataReader
 * and closes it before returning. The list methods put their filter text into a placeholder of the
 * base query and can put a code-0 placeholder entry first. CarregarPracaDefault finds a configured
 * code for the current user and passes it to CarregarPraca.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Praca;
import selratia.android.sql.SQLPracas;

public class Pracas extends DataAccessLayerBase {

    /**
     * Builds the optional filters into the {CONDICOES} placeholder, so with no filters the base
     * query runs unchanged. When habilitarNenhum is set, a code-0 "[Nenhum]" entry is inserted at
     * index 0 after all rows have been read.
     */
    public List<Praca> listarPracas(boolean habilitarNenhum, int cod_praca, String descricao, boolean somente_pracas_com_clientes, boolean somenteDeRegioesAtivas) {
    	List<Praca> listaPraca = new ArrayList<Praca>();
        DataCommand command = DBManager().GetCommand();

        String SQL = SQLPracas.listar();
        // The narrower query for active regions is used only when the caller asks for it and this
        // setting, which defaults to false, is on. In every other case somenteDeRegioesAtivas has
        // no effect.
        Boolean ocultarPracasBloqueadas = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PRACAS_INATIVAS_CADASTRO", false);

        if (somenteDeRegioesAtivas && ocultarPracasBloqueadas)
            SQL = SQLPracas.listarSomenteDeRegioesAtivas();
        StringBuilder parametros = new StringBuilder("");
        // Zero means no code filter. Otherwise the code is matched as a suffix, e.g. 5 gives LIKE
        // '%5' and matches codes 5, 15 and 25.
        if (cod_praca != 0) {
            parametros.append(" AND codpraca LIKE '%" +cod_praca+ "'  ");
        }
        if (descricao != null && !descricao.trim().isEmpty()) {
            parametros.append(" AND praca LIKE :descricao ");
            // The description is bound as a parameter wrapped in %, so "sul" matches any name that
            // contains it.
            command.Parameters.add("descricao", DataParameter.DataType.STRING, "%" + descricao + "%");
        }
        if (somente_pracas_com_clientes){
            parametros.append(" AND codpraca in ( select distinct(codpraca) from mxsclient )");
        }
        command.setCommandText(SQL.replace("{CONDICOES}",parametros.toString()));
        DataReader reader = DBManager().getDbReader(command);

        Praca praca;
        while (reader.Read()) {
        	praca = new Praca();
        	praca.setCodigo(reader.getInt("CODPRACA"));
        	praca.setDescricao(reader.getString("PRACA"));
            // Only the region's code is filled from the row, on the object returned by
            // getRegiao().
            praca.getRegiao().setCodigo(reader.getInt("numregiao"));
        	listaPraca.add(praca);
        }
        reader.close();
        if (habilitarNenhum) {
            praca = new Praca();
            praca.setCodigo(0);
            praca.setDescricao("[Nenhum]");
            listaPraca.add(0, praca);
        }

        return listaPraca;
    }

    /**
     * Returns null when no row matches. If several rows matched, the loop would keep the last one.
     */
    public Praca CarregarPraca(int codigoPraca){
        DataCommand command = DBManager().GetCommand();
        Praca praca = null;
        command.setCommandText("SELECT * FROM MXSPRACA WHERE CODPRACA = :CODPRACA");
        command.Parameters.add(":CODPRACA", DataParameter.DataType.NUMBER, codigoPraca);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            praca = new Praca();
            praca.setCodigo(reader.getInt("CODPRACA"));
            praca.setDescricao(reader.getString("PRACA"));
            praca.getRegiao().setCodigo(reader.getInt("NUMREGIAO"));
        }

        reader.close();

        return praca;
    }

    /**
     * Returns cities, not praças: each row's CODCIDADE, NOMECIDADE and CODIBGE go into the code,
     * description and city code of a Praca. With habilitarNenhum, a code-0 "[Nenhuma Cidade]"
     * entry is put first.
     */
    public List<Praca> ListarPracasIBGE(String nomeCidade, Integer codigoCidade, boolean habilitarNenhum) {
        List<Praca> lista = new ArrayList<Praca>();
        StringBuilder parameters = new StringBuilder();
        DataCommand command = DBManager().GetCommand();
        String SQL = SQLPracas.ListarIBGE();
        // Stays true while no WHERE has been written yet, so the second filter knows whether to
        // open the clause or extend it.
        boolean and = true;

        if (nomeCidade != null && !nomeCidade.equals("")) {
            and = false;
            parameters.append(" WHERE mxscidade.nomecidade LIKE :nomecidade");
            command.Parameters.add("nomecidade", DataParameter.DataType.STRING, "%" + nomeCidade + "%");
        }

        if (codigoCidade != null) {
            if (and)
                parameters.append(" WHERE ");
            else
                parameters.append(" AND ");

            // E.g. name "São" and code 123 give " WHERE mxscidade.nomecidade LIKE :nomecidade AND
            // MXSCIDADE.CODIBGE =123". With only the code, the text starts with WHERE.
            parameters.append(" MXSCIDADE.CODIBGE =").append(codigoCidade);
        }

        command.setCommandText(SQL.replace("{ADITIONALPARAMS}",parameters.toString()));

        DataReader reader = DBManager().getDbReader(command);

        Praca praca;
        while (reader.Read()) {
            praca = new Praca();
            praca.setCodigo(reader.getInt("CODCIDADE"));
            praca.setDescricao(reader.getString("NOMECIDADE"));
            praca.setCodigoCidade(reader.getInt("CODIBGE"));
            lista.add(praca);
        }
        reader.close();
        if (habilitarNenhum) {
            praca = new Praca();
            praca.setCodigo(0);
            praca.setDescricao("[Nenhuma Cidade]");
            praca.setCodigoCidade(0);
            lista.add(0, praca);
        }
        return lista;
    }

	/**
	 * Formats the result as code, dash and name, e.g. 12 with name Centro gives "12 - Centro".
	 * When no row exists the name part is empty, giving "12 - ".
	 */
	public String getInfoBasicaPraca(int codigoPraca) {
		DataCommand command = DBManager().GetCommand();
		command.setCommandText("SELECT PRACA FROM MXSPRACA WHERE CODPRACA = :CODPRACA");
		command.Parameters.add("CODPRACA", DataParameter.DataType.NUMBER, codigoPraca);
	
		DataReader reader = DBManager().getDbReader(command);
		String descPraca = "";
		String retorno = codigoPraca + " - %s";	
	
		if(reader.Read())
			descPraca += String.format(retorno, reader.getString(0));		
		else
			descPraca = String.format(retorno, "");
		reader.close();
		
		return descPraca;
	}

    /**
     * Looks up COD_PRACA_PADRAO keyed by the logged-in user's id, with 0 as the default. A result
     * of 0 means there is no default, and the method returns null without querying.
     */
    public Praca CarregarPracaDefault() {
        int codigoPraca = selratia.android.BLL.Configuracoes.obterParametro("COD_PRACA_PADRAO",
                String.valueOf(App.getUsuario().getId()),
                0, true);
        if (codigoPraca != 0)
            return CarregarPraca(codigoPraca);
        else
            return null;
    }
}
