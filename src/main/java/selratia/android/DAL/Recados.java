/*
 * Stores and reads internal messages (recados), their recipients and the sectors used to find
 * recipients. A message keeps its recipients as a comma-separated list of matrículas in one
 * column. SalvarRecado writes that list, and ListarDestinatariosRecado turns it back into
 * Destinatario objects through a second query; ListarRecados runs this for every message it
 * returns. New message numbers come from a counter in MXSCONFIGMOBILE, read and advanced by
 * ObterNumeroRecado. Status and critique updates are written in bulk by ProcessarCriticasRecados.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Setor;
import selratia.android.sql.SQLRecados;

public class Recados extends DataAccessLayerBase {

    /**
     * Returns every sector row from the query as a Setor with its code and description.
     */
    public List<Setor> listarSetores() {
        List<Setor> lista = new ArrayList<Setor>();
        Setor setor;
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.ListarSetoresRecados());

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            setor = new Setor();
            setor.setCodigo(reader.getInt("codsetor"));
            setor.setDescricao(reader.getString("descricao"));
            lista.add(setor);
        }

        reader.close();

        return lista;
    }

    /**
     * Runs two queries on the same command. The first fetches the stored comma-separated
     * matrículas, and the second puts that text into {DESTINATARIOS}. NUMRECADO stays bound on the
     * command while the second query runs.
     */
    public List<Destinatario> ListarDestinatariosRecado(long numRecado) {
        List<Destinatario> lista = new ArrayList<Destinatario>();
        DataCommand command = DBManager().GetCommand();
        String destinatarios = "";
        String SQL = SQLRecados.ListarDestinatariosRecado();
        String sqlDestinatarios =  SQLRecados.ListarDestinatariosRecadoMatr();

        command.setCommandText(SQL);
        command.Parameters.add("NUMRECADO", DataParameter.DataType.NUMBER, numRecado);
        DataReader reader = DBManager().getDbReader(command);

        if (reader.Read())
            destinatarios = reader.getString("DESTINATARIOS");

        reader.close();

        // With no stored recipients, the second query never runs and an empty list is returned.
        if (destinatarios.equals(""))
            return lista;

        command.setCommandText(sqlDestinatarios.replace("{DESTINATARIOS}",destinatarios));

        reader = DBManager().getDbReader(command);

        Destinatario dest;
        while (reader.Read()) {
            dest = new Destinatario();
            dest.setMatricula(reader.getInt("matricula"));
            dest.setNome(reader.getString("nome").trim());
            dest.setEmail(reader.isNull("email") ? null: reader.getString("email").trim().toLowerCase());
            lista.add(dest);
        }
        reader.close();

        return lista;
    }

    /**
     * Lists recipients of one sector whose name contains nomeDestinatario; the name filter is
     * always added to {ADITIONALPARAMS}. Emails are trimmed but keep their case.
     */
    public List<Destinatario> ListarDestinatarios(int codigoSetor, String nomeDestinatario) {
        List<Destinatario> lista = new ArrayList<Destinatario>();
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLRecados.ListaDestinatario().replace("{ADITIONALPARAMS}", " AND nome LIKE :nomedestinatario "));
        command.Parameters.add("codsetor", DataParameter.DataType.NUMBER, codigoSetor);
        command.Parameters.add("nomedestinatario", DataParameter.DataType.STRING, "%" + nomeDestinatario + "%");

        DataReader reader = DBManager().getDbReader(command);

        Destinatario dest;
        while (reader.Read()) {
            dest = new Destinatario();
            dest.setMatricula(reader.getInt("matricula"));
            dest.setNome(reader.getString("nome").trim());
            dest.setEmail(reader.getString("email").trim());

            lista.add(dest);
        }
        reader.close();

        return lista;
    }

    /**
     * Also binds the user code and an S/N flag for email-only recipients, and attaches each row's
     * sector to its recipient. Unlike the two-argument overload, it checks the email column for
     * null and lowercases emails.
     */
    public List<Destinatario> ListarDestinatarios(int codigoSetor, int codigoUsuario, String nomeDestinatario, boolean somenteEmails) {
        List<Destinatario> lista = new ArrayList<Destinatario>();
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLRecados.ListarDestinatarios().replace("{ADITIONALPARAMS}", " AND nome LIKE :nomedestinatario "));
        command.Parameters.add("codsetor", DataParameter.DataType.NUMBER, codigoSetor);
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codigoUsuario);
        command.Parameters.add("somenteemails", DataParameter.DataType.STRING, somenteEmails ? "S" : "N");
        command.Parameters.add("nomedestinatario", DataParameter.DataType.STRING, "%" + nomeDestinatario + "%");

        DataReader reader = DBManager().getDbReader(command);
        Destinatario dest;

        while (reader.Read()) {
            dest = new Destinatario();
            dest.setMatricula(reader.getInt("matricula"));
            dest.setNome(reader.getString("nome").trim());
            dest.setEmail(reader.isNull("email") ? null: reader.getString("email").trim().toLowerCase());

            Setor setor = new Setor();
            setor.setCodigo(reader.getInt("codsetor"));
            setor.setDescricao(reader.getString("descricao"));
            dest.setSetor(setor);
            lista.add(dest);
        }
        reader.close();

        return lista;
    }

    /**
     * Reads the current counter and then increments it, so the number returned is the value before
     * the update. With 41 stored, the call returns 41 and leaves 42.
     */
    public long ObterNumeroRecado() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT proxnumrecado FROM MXSCONFIGMOBILE");

        long numero = command.ExecuteScalarLong();

        command.setCommandText("UPDATE MXSCONFIGMOBILE SET proxnumrecado = proxnumrecado + 1");
        command.ExecuteNonQuery();

        return numero;
    }

    public void SalvarRecado(Recado recado) {
        String destinatarios = "";
        // Joins the matrículas with commas and no trailing comma, e.g. 10, 20 and 30 give
        // "10,20,30". An empty recipient list gives an empty string.
        for (int i=0; i<recado.getDestinatarios().size(); i++) {
            destinatarios += String.valueOf(recado.getDestinatarios().get(i).getMatricula());
            if ((i+1)<recado.getDestinatarios().size())
                destinatarios += ",";
        }

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.SalvarRecado());
        command.Parameters.add("numrecado", DataParameter.DataType.NUMBER, recado.getCodigo());
        command.Parameters.add("data", DataParameter.DataType.DATETIME, recado.getData());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, recado.getCodUsuario());
        command.Parameters.add("codusur", DataParameter.DataType.NUMBER, recado.getCodRCA());
        command.Parameters.add("destinatarios", DataParameter.DataType.STRING, destinatarios);
        command.Parameters.add("assunto", DataParameter.DataType.STRING, recado.getAssunto());
        command.Parameters.add("mensagem", DataParameter.DataType.STRING, recado.getMensagem());
        command.Parameters.add("status", DataParameter.DataType.STRING, recado.getStatus());
        // Booleans are stored as "S"/"N", and ListarRecados reads ISEMAIL back by comparing with
        // "S".
        command.Parameters.add("isemail", DataParameter.DataType.STRING, recado.isEmail() ? "S" : "N");

        command.ExecuteNonQuery();
    }

    public List<Recado> ListarRecados(Boolean somenteNaoLidos) {
        // When somenteNaoLidos is true, only rows with STATUS '0' are returned. Otherwise the
        // placeholder is emptied and all messages come back.
        String condicoes = !somenteNaoLidos ? "" : " WHERE STATUS = '0' ";

        List<Recado> lista = new ArrayList<Recado>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.ListarRecados().replace("{ADITIONALPARAMS}", condicoes));

        DataReader reader = DBManager().getDbReader(command);

        Recado recado;
        while (reader.Read()) {
            recado = new Recado();
            recado.setCodigo(reader.getLong("NUMRECADO"));
            recado.setCodUsuario(reader.getInt("CODUSUARIO"));
            recado.setCodRCA(reader.getInt("CODUSUR"));
            recado.setData(reader.getDate("DATA"));
            recado.setAssunto(reader.getString("ASSUNTO"));
            recado.setMensagem(reader.getString("MENSAGEM"));
            recado.setStatus(reader.getString("STATUS"));
            recado.setCritica(reader.getString("CRITICA"));
            recado.setEmail(reader.getString("ISEMAIL").equals("S"));
            recado.setTempoLeitura(reader.getLong("TEMPOLEITURA"));

            // Each message triggers ListarDestinatariosRecado, which means up to two more queries
            // per row while this reader is still open.
            recado.setDestinatarios(ListarDestinatariosRecado(recado.getCodigo()));

            lista.add(recado);
        }
        reader.close();

        return lista;
    }

    public void ExcluirRecado(long numeroRecado) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.ExcluirRecado());
        command.Parameters.add("numrecado", DataParameter.DataType.NUMBER, numeroRecado);
        command.ExecuteNonQuery();
    }

    /**
     * The statement and its three parameters are set up once. For each message only the values
     * change before the update runs, so an empty list runs no update.
     */
    public void ProcessarCriticasRecados(List<Recado> lista) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.AlterarStatus());
        command.Parameters.add("numrecado", DataParameter.DataType.NUMBER);
        command.Parameters.add("critica", DataParameter.DataType.STRING);
        command.Parameters.add("status", DataParameter.DataType.STRING);

        for (Recado recado: lista) {
            command.Parameters.get("numrecado").setValue(recado.getCodigo());
            command.Parameters.get("critica").setValue(recado.getCritica());
            command.Parameters.get("status").setValue(recado.getStatus());
            command.ExecuteNonQuery();
        }
    }

    /**
     * Looks up one recipient by user code and email. Returns null when nothing matches; otherwise
     * only the first row is used, and its sector is attached.
     */
    public Destinatario CarregarDestinatario(int codigoDestinatario, String email) {
        Destinatario destinatario = null;
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLRecados.CarregarDestinatario());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codigoDestinatario);
        command.Parameters.add("email", DataParameter.DataType.STRING, email);

        DataReader reader = DBManager().getDbReader(command);

        if (reader.Read()) {
            destinatario = new Destinatario();
            destinatario.setMatricula(reader.getInt("matricula"));
            destinatario.setNome(reader.getString("nome").trim());
            destinatario.setEmail(reader.getString("email").trim().toLowerCase());

            Setor setor = new Setor();
            setor.setCodigo(reader.getInt("codsetor"));
            setor.setDescricao(reader.getString("descricao"));

            destinatario.setSetor(setor);
        }
        reader.close();

        return destinatario;
    }

    /**
     * Writes the reading time for the given message number through
     * SQLRecados.SalvarTempoLeitura(); both values are bound as numbers.
     */
    public void SalvarTempoLeitura(long numeroRecado, long tempoLeitura) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRecados.SalvarTempoLeitura());
        command.Parameters.add("numrecado", DataParameter.DataType.NUMBER, numeroRecado);
        command.Parameters.add("tempoleitura", DataParameter.DataType.NUMBER, tempoLeitura);
        command.ExecuteNonQuery();
    }
}
