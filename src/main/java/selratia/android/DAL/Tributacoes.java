/*
 * Loads tax lookup lists: bonification types, and the CFOP codes for an operation code and for
 * same-state or interstate use. Both methods run a fixed query from SQLTributacao through a
 * reader, map each row to an entity and close the reader before returning the list.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.CodigoFiscalOperacao;
import selratia.android.Entity.TipoBonificacao;
import selratia.android.sql.SQLTributacao;

public class Tributacoes extends DataAccessLayerBase {


    public List<TipoBonificacao> CarregarTiposBonificacao() {
        List<TipoBonificacao> result = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLTributacao.CarregarTiposBonificacao());

        DataReader drTiposBonificacao = this.DBManager().getDbReader(command);
        while (drTiposBonificacao.Read()) {
            TipoBonificacao tipoBonificacao = new TipoBonificacao();
            tipoBonificacao.setCodigoBonificacao(drTiposBonificacao.getInt("codbnf"));
            tipoBonificacao.setDescricao(drTiposBonificacao.getString("descricao"));
            // The three flags are tri-state. A null column stays null rather than becoming false,
            // "S" gives true, and any other value gives false. Each column is read twice, once for
            // the null check and once for the comparison.
            tipoBonificacao.setMovimentaCCRCA(drTiposBonificacao.getStringOrNull("movimentaccrca") == null ? null : drTiposBonificacao.getStringOrNull("movimentaccrca").equals("S"));
            tipoBonificacao.setBonifPadrao(drTiposBonificacao.getStringOrNull("bonifpadrao") == null ? null : drTiposBonificacao.getStringOrNull("bonifpadrao").equals("S"));
            tipoBonificacao.setCalculaIPI(drTiposBonificacao.getStringOrNull("calculaipi") == null ? null : drTiposBonificacao.getStringOrNull("calculaipi").equals("S"));
            result.add(tipoBonificacao);
        }
        drTiposBonificacao.close();
        return result;
    }

    public List<CodigoFiscalOperacao> CarregarListaCFOPs(String codoper, boolean mesmoestado) {
        List<CodigoFiscalOperacao> result = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLTributacao.CarregarListaCFOPs());

        command.Parameters.add(":codoper", DataParameter.DataType.STRING, codoper);
        // The boolean is bound as the string "S" or "N", the same flag convention used for the
        // other S/N columns here.
        command.Parameters.add(":mesmoestado", DataParameter.DataType.STRING, mesmoestado ? "S" : "N");

        DataReader drCFOP = this.DBManager().getDbReader(command);
        while (drCFOP.Read()) {
            CodigoFiscalOperacao CFO = new CodigoFiscalOperacao();
            // codfiscal and codoper are read with the OrNull getters, so missing values reach the
            // entity as null. desccfo is read with the plain getter.
            CFO.setCodigoFiscal(drCFOP.getIntOrNull("codfiscal"));
            CFO.setDescricao(drCFOP.getString("desccfo"));
            CFO.setCodigoOperacao(drCFOP.getStringOrNull("codoper"));
            result.add(CFO);
        }
        drCFOP.close();
        return result;
    }
}
