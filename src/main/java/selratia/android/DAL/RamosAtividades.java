/*
 * Lists lines of business with optional code and name filters. Each row becomes a RamoAtividade,
 * and a code-0 placeholder can be put at the top.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.RamoAtividade;
import selratia.android.sql.SQLRamoAtividades;

public class RamosAtividades extends DataAccessLayerBase {

	public List<RamoAtividade> listarRamoAtividades(int HabilitarNenhum, int cod_ramo, String ramo) {

        List<RamoAtividade> listaRamoAtividades = new ArrayList<RamoAtividade>();
        RamoAtividade ramoAtividade;
        DataCommand command = DBManager().GetCommand();
        String SQL = SQLRamoAtividades.listar();
        StringBuilder parametros = new StringBuilder("");
              // This is a suffix match, so cod_ramo 7 gives LIKE '%7' and matches codes 7, 17 and
              // 107. A value of 0 skips the filter.
              if (cod_ramo != 0) {
            parametros.append(" AND codativ LIKE '%" +cod_ramo+ "'  ");
        }
        if (ramo != null && !ramo.trim().isEmpty()) {
            parametros.append(" AND ramo LIKE :ramo ");
            command.Parameters.add("ramo", DataParameter.DataType.STRING, "%" + ramo + "%");
        }

        command.setCommandText(SQL.replace("{CONDICOES}",parametros.toString()));


        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            ramoAtividade = new RamoAtividade();
            ramoAtividade.setCodigo(reader.getInt("CODATIV"));
            ramoAtividade.setDescricao(reader.getString("RAMO"));
            // Only the exact text "S" marks the branch as calculating ST. "N", any other text or a
            // null column give false, because the literal is the receiver of equals.
            ramoAtividade.setCalculaST("S".equals(reader.getString("calculast")));
            listaRamoAtividades.add(ramoAtividade);
        }
        reader.close();

        switch (HabilitarNenhum){
            case 1:
                ramoAtividade = new RamoAtividade();
                ramoAtividade.setCodigo(0);
                ramoAtividade.setDescricao("[Todos os Ramos de Atividade]");
                listaRamoAtividades.add(0, ramoAtividade);
                break;
            case 2:
                ramoAtividade = new RamoAtividade();
                ramoAtividade.setCodigo(0);
                ramoAtividade.setDescricao("[Nenhum]");
                listaRamoAtividades.add(0, ramoAtividade);
                break;
        }
        return listaRamoAtividades;
    }
}
