/*
 * Reads and writes visit-route data in the local database: route appointments for a day or a date
 * range, visit reasons, and visit records that are saved with status 0 and later read back and
 * switched to status 1. Each method takes a fresh command from DBManager(), sets its text and
 * named parameters, and either runs it or walks a DataReader and closes it. A visit is saved by
 * first running the delete for its client and then inserting a new row, with the route change
 * stored as JSON text that ListarVisitasPendentes decodes again. Several checks return true when a
 * count is positive or a query returns any row.
 */
package selratia.android.DAL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.MotivoVisita;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Entity.RoteiroVisitaAlt;
import selratia.android.Entity.User;
import selratia.android.Entity.Visita;
import selratia.android.sql.SQLRoteiroVisitas;

public class RoteiroVisitas extends DataAccessLayerBase {
    /**
     * Maps each appointment row for the given date into a RoteiroVisita; the date is bound as a
     * STRING parameter, unlike the DATETIME range used by the overload below.
     */
    public List<RoteiroVisita> ListarRoteiroVisita(String data) {
        List<RoteiroVisita> lista = new ArrayList<RoteiroVisita>();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.Listar());
        cmd.Parameters.add("datavisita", DataParameter.DataType.STRING, data);
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            RoteiroVisita item = new RoteiroVisita();
            item.setCodigo(reader.getInt("codcompromisso"));
            item.setCodigoCliente(reader.getInt("codcli"));
            item.setNomeCliente(reader.getString("cliente"));
            item.setDataInicio(reader.getDate("dtinicio"));
            item.setDataTermino(reader.getDate("dttermino"));
            item.setObs(reader.getString("observacoes"));
            // Status is a bit mask: 1 when the appointment has a change row (codclialt) or any
            // visit, 2 when it has any order, so values run from 0 to 3; for example codclialt 0,
            // qtvisitas 2 and qtpedidos 1 give 1 | 2 = 3.
            int podeAlterar = (reader.getInt("codclialt") > 0 ? 1 : 0) | (reader.getInt("qtvisitas") > 0 ? 1 : 0) | (reader.getInt("qtpedidos") > 0 ? 2 : 0);
            item.setStatus(podeAlterar);
            lista.add(item);
        }
        reader.close();
        return lista;
    }

    /**
     * Same row mapping as the single-date overload, but over a DATETIME range bound to dataInicio
     * and dataFim; the status mask is built the same way from the QtVisitas and QtPedidos columns.
     */
    public List<RoteiroVisita> ListarRoteiroVisita(Date dataInicio, Date dataFinal) {
        List<RoteiroVisita> lista = new ArrayList<RoteiroVisita>();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.ListarEntreDatas());
        cmd.Parameters.add("dataInicio", DataParameter.DataType.DATETIME, dataInicio);
        cmd.Parameters.add("dataFim", DataParameter.DataType.DATETIME, dataFinal);
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            RoteiroVisita item = new RoteiroVisita();
            item.setCodigo(reader.getInt("codcompromisso"));
            item.setCodigoCliente(reader.getInt("codcli"));
            item.setNomeCliente(reader.getString("cliente"));
            item.setDataInicio(reader.getDate("dtinicio"));
            item.setDataTermino(reader.getDate("dttermino"));
            item.setObs(reader.getString("observacoes"));
            int podeAlterar = (reader.getInt("codclialt") > 0 ? 1 : 0) | (reader.getInt("QtVisitas") > 0 ? 1 : 0) | (reader.getInt("QtPedidos") > 0 ? 2 : 0);
            item.setStatus(podeAlterar);
            lista.add(item);
        }
        reader.close();
        return lista;
    }

    /**
     * Counts visit rows for the client whose dttermino text matches data in its first ten
     * characters only, so data must be given in the same leading date form the column is stored
     * in. The client code is concatenated into the SQL while the date is bound.
     */
    public int consultarQuantidadeJustificativasCliente(int codCliente, String data) {

        String sql = "SELECT COUNT(*) AS QUANTIDADE FROM MXSVISITAS WHERE codcli = " + codCliente +
                     " AND substr(dttermino, 1, 10) = :data;";

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("data", DataParameter.DataType.STRING, data);

        return cmd.ExecuteScalarInteger();
    }

    /**
     * A null scalar counts as no pending route, so the method returns false instead of failing.
     */
    public boolean verificaRoteiroClientePendente() {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VerificaRoteiroClientePendente());

        Integer result = cmd.ExecuteScalarInteger();

        return result != null && result > 0;
    }

    /**
     * Builds the reason list from the no-purchase reasons query, one MotivoVisita with code and
     * description per row.
     */
    public List<MotivoVisita> ListarMotivosVisita() {
        List<MotivoVisita> lista = new ArrayList<MotivoVisita>();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.ListarMotivosNaoCompra());
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            MotivoVisita codMotivo = new MotivoVisita();
            codMotivo.setCodigo(reader.getInt("codmotivo"));
            codMotivo.setDescricao(reader.getString("descricao"));
            lista.add(codMotivo);
        }
        reader.close();
        return lista;
    }

    /**
     * Builds an unsaved visit in memory: the client comes from a separate Clientes object, which
     * is disposed right after loading, and the start time is the current moment. Nothing is
     * written until SalvarVisita.
     */
    public Visita NovaVisita(int codigoCliente, User usuario) {
        Visita visita = new Visita();
        Clientes clientes = new Clientes();
        visita.setCliente(clientes.CarregarClienteSimplificado(codigoCliente));
        clientes.Dispose();
        visita.setUsuario(usuario);
        visita.setDtInicio(new Date());
        return visita;
    }

    public Boolean VerificarVisitaExistente(int codigoCliente) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VerificaVisitaExistente());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);
        return cmd.ExecuteScalarInteger() > 0;
    }

    /**
     * Reads every row but keeps only the last result value; with no rows it returns 0.
     */
    public int VerificarVisitaExistenteForaRota() {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VerificaVisitaExistenteForaRota());
        DataReader reader = DBManager().getDbReader(cmd);
        int result = 0;
        while (reader.Read()) {
            result = reader.getInt("result");
        }
        reader.close();
        return result;
    }

    public void SalvarVisita(Visita visita) {
        DataCommand cmd = DBManager().GetCommand();
        // The delete for this client runs before the insert, so saving replaces whatever that
        // delete removes; the insert then uses the same command object, adding the remaining
        // parameters to it.
        cmd.setCommandText(SQLRoteiroVisitas.VisitaExcluir());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, visita.getCliente().getCodigo());
        cmd.ExecuteNonQuery();
        cmd.setCommandText(SQLRoteiroVisitas.VisitaSalvar());
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, visita.getUsuario().getId());
        cmd.Parameters.add("dtinicio", DataParameter.DataType.DATETIME, visita.getDtInicio());
        cmd.Parameters.add("dttermino", DataParameter.DataType.DATETIME, visita.getDtTermino());
        cmd.Parameters.add("codcompromisso", DataParameter.DataType.STRING, visita.getCodcompromisso());
        // Without a geolocation both coordinates are saved as empty strings, which CarregarVisita
        // and ListarVisitasPendentes read back as no location.
        String latitude = "", longitude = "";
        if (visita.getGeolocalizacao() != null) {
            latitude = String.valueOf(visita.getGeolocalizacao().getLatitude());
            longitude = String.valueOf(visita.getGeolocalizacao().getLongitude());

        }
        cmd.Parameters.add("latitude", DataParameter.DataType.STRING, latitude);
        cmd.Parameters.add("longitude", DataParameter.DataType.STRING, longitude);
        cmd.Parameters.add("codmotivo", DataParameter.DataType.NUMBER, visita.getCodmotivo());
        cmd.Parameters.add("assunto", DataParameter.DataType.STRING, visita.getAssunto());
        cmd.Parameters.add("status", DataParameter.DataType.STRING, "0"); //adiciona como pendente ao salvar
        // The route change is stored as Gson JSON text, or as an empty string when absent;
        // ListarVisitasPendentes skips empty text and decodes the rest into RoteiroVisitaAlt.
        cmd.Parameters.add("roteirovisitaalt", DataParameter.DataType.STRING, visita.getRoteiroVisitaAl() != null? new Gson().toJson(visita.getRoteiroVisitaAl()): "");

        cmd.ExecuteNonQuery();
    }

    /**
     * Returns null when no visit row exists for the client; otherwise only the first row is
     * mapped, and the given user is attached rather than one read from the row.
     */
    public Visita CarregarVisita(int codCliente, User usuario) {
        Visita visita = null;
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VisitaCarregar());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCliente);
        DataReader reader = DBManager().getDbReader(cmd);
        if (reader.Read()) {
            visita = new Visita();
            visita.setCliente(new Cliente());
            visita.getCliente().setCodigo(reader.getInt("codcli"));
            visita.getCliente().setNome(reader.getString("cliente"));
            visita.setUsuario(usuario);
            visita.setAssunto(reader.getString("Assunto"));
            visita.setCodmotivo(reader.getInt("codmotivo"));
            visita.setDtInicio(reader.getDate("dtinicio"));
            visita.setDtTermino(reader.getDate("dttermino"));

            String latitude = reader.getStringOrNull("latitude");
            String longitude = reader.getStringOrNull("longitude");
            double lat = 0, log = 0;
            // A location is set only when both texts parse and lie within latitude -90..90 and
            // longitude -180..180; for example "-23.5" and "-46.6" are kept, while latitude "91"
            // is dropped without a log. A parse failure is logged, using the method name when the
            // exception has no message, and the visit is still returned without a location.
            if (!Primitives.IsNullOrEmpty(latitude) && !Primitives.IsNullOrEmpty(longitude)) {
                try {
                    lat = Double.parseDouble(latitude);
                    log = Double.parseDouble(longitude);
                    if ((lat >= -90 && lat <= 90) && (log >= -180 && log <= 180)) {
                        GeoLocation geoLocation = new GeoLocation();
                        geoLocation.setLatitude(lat);
                        geoLocation.setLongitude(log);
                        visita.setGeolocalizacao(geoLocation);
                    }
                } catch (Exception e) {
                    Log.e("RoteiroVisitas.DAL", e.getMessage() != null ? e.getMessage() : "CarregarVisita");
                }
            }

        }
        reader.close();
        return visita;
    }

    /**
     * Maps every pending visit row into a Visita carrying the client code and CNPJ and a User that
     * holds only its id and RCA code.
     */
    public List<Visita> ListarVisitasPendentes() {
        List<Visita> visitas = new ArrayList<Visita>();
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText(SQLRoteiroVisitas.ListarVisitasPendentes());

        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            Visita visita = new Visita();
            visita.setCodmotivo(reader.getInt("codmotivo"));
            visita.setDtInicio(reader.getDate("dtinicio"));
            visita.setDtTermino(reader.getDate("dttermino"));
            visita.setAssunto(reader.getString("assunto"));
            visita.setCliente(new Cliente());
            visita.getCliente().setCodigo(reader.getInt("codcli"));
            visita.getCliente().setCnpj(reader.getString("cgcent"));
            visita.setUsuario(new User());
            visita.getUsuario().setId(reader.getInt("codusuario"));
            visita.getUsuario().setRcaId(reader.getInt("codusur"));

            String latitude = reader.getStringOrNull("latitude");
            String longitude = reader.getStringOrNull("longitude");
            String roteiroJson = reader.getStringOrNull("roteirovisitaalt");

            // Null or empty text leaves the route change unset; non-empty text is parsed by Gson
            // into RoteiroVisitaAlt, and a parse error from it is not caught here.
            if(roteiroJson != null && !roteiroJson.isEmpty()){
                RoteiroVisitaAlt roteiroVisitaAlt = new Gson().fromJson(roteiroJson, RoteiroVisitaAlt.class);
                visita.setRoteiroVisitaAl(roteiroVisitaAlt);
            }

            double lat = 0, log = 0;
            // Same coordinate rule as CarregarVisita: both texts must parse and lie in range,
            // otherwise the visit is still listed without a location.
            if (!Primitives.IsNullOrEmpty(latitude) && !Primitives.IsNullOrEmpty(longitude)) {
                try {
                    lat = Double.parseDouble(latitude);
                    log = Double.parseDouble(longitude);
                    if ((lat >= -90 && lat <= 90) && (log >= -180 && log <= 180)) {
                        GeoLocation geoLocation = new GeoLocation();
                        geoLocation.setLatitude(lat);
                        geoLocation.setLongitude(log);
                        visita.setGeolocalizacao(geoLocation);
                    }
                } catch (Exception e) {
                    Log.e("RoteiroVisitas.DAL", e.getMessage() != null ? e.getMessage() : "ListarVisitasPendentes");
                }
            }

            visitas.add(visita);
        }
        reader.close();
        return visitas;
    }

    public void AlterarStatusVisitas(String status) {
        DataCommand cmd = DBManager().GetCommand();
        // Switches every visit with status '0', the value SalvarVisita writes, to '1' in a single
        // statement.
        cmd.setCommandText("update mxsvisitas set status = '1' where status = '0'");
        cmd.ExecuteNonQuery();
    }

    public void registrarAlteracao(RoteiroVisitaAlt roteiroAlt) {

        DataCommand cmd = DBManager().GetCommand();

        // Parameters are added before the command text is set; their names carry the colon prefix
        // used in the SQL below.
        cmd.Parameters.add(":codcompromisso", DataParameter.DataType.NUMBER, roteiroAlt.getCodigoCompromisso());
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, roteiroAlt.getCodigoCliente());
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, roteiroAlt.getCodigoUsuario());
        cmd.Parameters.add(":dtinicio", DataParameter.DataType.DATETIME, roteiroAlt.getDataInicio());
        cmd.Parameters.add(":dttermino", DataParameter.DataType.DATETIME, roteiroAlt.getDataTermino());
        cmd.Parameters.add(":dtalteracao", DataParameter.DataType.DATETIME, roteiroAlt.getDataAlteracao());
        cmd.Parameters.add(":tipo", DataParameter.DataType.NUMBER, roteiroAlt.getTipo());

        // INSERT OR REPLACE is SQLite's upsert form: a row that clashes with an existing one on a
        // unique or primary key replaces it, so registering the same change again overwrites
        // instead of failing.
        String sql = "INSERT or REPLACE INTO mxscompromissosalt(" +
                "codcompromisso, codcli, codusuario, dtinicio, dttermino, dtalteracao, tipo) " +
                "values (:codcompromisso, :codcli, :codusuario, :dtinicio, :dttermino, :dtalteracao, :tipo)";
        cmd.setCommandText(sql);

        cmd.ExecuteNonQuery();
    }

    public boolean VerificarAtendido(int codCli) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VerificaPedidosHoje());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCli);
        return cmd.ExecuteScalarInteger() > 0;
    }

    public boolean verificaAtendimentoRotasAnteriores(int codigoCliente, int quantDays) {
        DataCommand cmd = DBManager().GetCommand();

        // Builds a quoted SQLite date modifier for the {DIASATRAS} placeholder: 1 gives '-1 day'
        // and 7 gives '-7 days'. The number is put into the SQL text, not bound.
        String diasAtras = quantDays == 1 ? "'-1 day'" : "'-" + quantDays + " days'";

        cmd.setCommandText(SQLRoteiroVisitas.VerificaAtendimentoRotasAnteriores().replace("{DIASATRAS}", diasAtras));
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);

        return cmd.ExecuteScalarInteger() > 0;
    }

    /**
     * True as soon as the query returns any row; no column value is read.
     */
    public boolean verificaAtendidoOuJustificadoHoje(int codCli) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQLRoteiroVisitas.VerificaAtendidoOuJustificadoHoje());
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCli);

        DataReader reader = DBManager().getDbReader(cmd);
        boolean result = reader.Read();
        reader.close();

        return result;
    }

    /**
     * True when the client has an appointment with GERADO_AVULSO = 1 that starts today; SQLite's
     * DATE('now') is the current UTC date, so near midnight the day compared can differ from the
     * local date.
     */
    public boolean verificaVistaAvulsa(int codCli) {
        DataCommand cmd = DBManager().GetCommand();

        String sql = "SELECT GERADO_AVULSO FROM MXSCOMPROMISSOS WHERE CODCLI = " + Integer.toString(codCli)
                   + " AND GERADO_AVULSO = 1 AND DATE(DTINICIO) = DATE('now')";

        cmd.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cmd);
        boolean result = reader.Read();
        reader.close();

        return result;
    }
}
