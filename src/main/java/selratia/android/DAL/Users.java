/*
 * Handles per-user settings: reads and saves the email templates for quotes and orders, sets the
 * cloud-server flag, and loads entity-access permissions. The save methods first count the user's
 * template rows on a command. They then switch that same command's text to an insert or an update,
 * add the template value and execute it.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.User;
import selratia.android.sql.SQLUsers;

public class Users extends DataAccessLayerBase {


    public String ObterTemplateEmailOrcamento(int codusuario) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.ObterTemplateEmailOrcamento());
        command.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, codusuario);
        // The result is the query's single scalar value, returned as a string.
        return command.ExecuteScalarString();
    }

    public void SalvarTemplateEmailOrcamento(int codusuario, String orcamento) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.ObterTotalTemplateEmail());
        command.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, codusuario);
        // A count of 0 means the user has no template row yet, so it is inserted; any other count
        // updates it. The command object is reused and its parameters are never cleared. The
        // :CODUSUARIO added for the count is therefore still present when the insert or update
        // executes.
        if (command.ExecuteScalarInteger().equals(0))
            command.setCommandText(SQLUsers.InserirTemplateEmailOrcamento());
        else
            command.setCommandText(SQLUsers.AtualizarTemplateEmailOrcamento());
        command.Parameters.add(":ORCAMENTO", DataParameter.DataType.STRING, orcamento);
        command.ExecuteNonQuery();
    }

    public String ObterTemplateEmailPedido(int codusuario) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.ObterTemplateEmailPedido());
        command.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, codusuario);
        return command.ExecuteScalarString();
    }

    /**
     * Same count-then-insert-or-update sequence as the quote template, binding :PEDIDO instead of
     * :ORCAMENTO.
     */
    public void SalvarTemplateEmailPedido(int codusuario, String pedido) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.ObterTotalTemplateEmail());
        command.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, codusuario);
        if (command.ExecuteScalarInteger().equals(0))
            command.setCommandText(SQLUsers.InserirTemplateEmailPedido());
        else
            command.setCommandText(SQLUsers.AtualizarTemplateEmailPedido());
        command.Parameters.add(":PEDIDO", DataParameter.DataType.STRING, pedido);
        command.ExecuteNonQuery();
    }

    public void utilizarServidorNuvem(int codusuario, boolean utilizanuvem) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.UtilizarServidorNuvem());
        // The boolean is stored as "S" or "N".
        command.Parameters.add(":UTILIZANUVEM", DataParameter.DataType.STRING, utilizanuvem ? "S" : "N");
        command.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, codusuario);
        command.ExecuteNonQuery();
    }

    /**
     * Each CODENTIDADE row is mapped through ObterEntidadePermissao in reader order. Duplicate
     * codes produce duplicate entries.
     */
    public List<User.AcessoEntidade> CarregarPermissoesEntidades(int codUsuario) {
        List<User.AcessoEntidade> acessoEntidades = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLUsers.CarregarPermissoesEntidades());
        command.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, codUsuario);
        DataReader dr = DBManager().getDbReader(command);
        while (dr.Read()) {
            int codentidade = dr.getInt("CODENTIDADE");
            acessoEntidades.add(ObterEntidadePermissao(codentidade));
        }
        dr.close();
        return acessoEntidades;
    }

    /**
     * Maps numeric entity codes to access kinds: 1 Regiao, 2 Fornecedor, 3 Departamento, 4 Secao.
     * Code 5 and any unrecognized code, such as 0 or 9, fall through to Transportadora.
     */
    public final User.AcessoEntidade ObterEntidadePermissao(int val) {
        switch (val) {
            case 1:
                return User.AcessoEntidade.Regiao;
            case 2:
                return User.AcessoEntidade.Fornecedor;
            case 3:
                return User.AcessoEntidade.Departamento;
            case 4:
                return User.AcessoEntidade.Secao;
            case 5:
            default:
                return User.AcessoEntidade.Transportadora;
        }
    }
}
