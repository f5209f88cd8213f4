/*
 * Records and reads location events in mxslocation, each tagged with client, order, user and a
 * type such as "Checkin". SalvarGeoLocalizacao assigns the next id, inserts the row and then
 * updates App's check-in flag. CarregarCheckinSemCheckout, also reached through
 * ConsultarCheckinAberto, lists the rows from the SQLGeoLocations.CheckInPendente query.
 * excluirCheckinCheckoutAnteriores prunes rows older than seven days, and consultaCheckoutHoje
 * counts today's checkouts for a client.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;
import selratia.android.sql.SQLGeoLocations;

public class GeoLocations extends DataAccessLayerBase {

    /**
     * Returns false when the insert throws, and in that case App's check-in flag is left
     * unchanged. Returns true on success.
     */
    public boolean SalvarGeoLocalizacao(GeoLocation geoLocation) {
        DataCommand command = DBManager().GetCommand();
        // The next id is the current maximum plus one, or 1 on an empty table; ids 1 to 5 give 6.
        // The same command is reused for the insert, and since this query added no parameters,
        // none carry over.
        command.setCommandText("select ifnull(max(id),0) + 1 from mxslocation");
        long proxId = command.ExecuteScalarLong();

        command.setCommandText(SQLGeoLocations.Salvar());
        command.Parameters.add("codusuario", DataType.NUMBER, geoLocation.getCodUsuario());
        command.Parameters.add("data", DataType.DATETIME, geoLocation.getData());
        // A null or empty provider is stored as "fused".
        if (geoLocation.getProvider() != null && !(geoLocation.getProvider().isEmpty())) {
            command.Parameters.add("provider", DataType.STRING, geoLocation.getProvider());
        } else {
            command.Parameters.add("provider", DataType.STRING, "fused");
        }

        command.Parameters.add("accuracy", DataType.NUMBER, geoLocation.getAccuracy());
        command.Parameters.add("altitude", DataType.STRING, geoLocation.getAltitude());
        command.Parameters.add("bearing", DataType.NUMBER, geoLocation.getBearing());
        command.Parameters.add("latitude", DataType.NUMBER, geoLocation.getLatitude());
        command.Parameters.add("longitude", DataType.NUMBER, geoLocation.getLongitude());
        command.Parameters.add("speed", DataType.NUMBER, geoLocation.getSpeed());
        command.Parameters.add("time", DataType.NUMBER, geoLocation.getTime());
        command.Parameters.add("dtaberturapedpalm", DataType.DATETIME, geoLocation.getDtaberturapedpalm());
        // justificativa and codjustificativa both receive the justification code. Likewise,
        // valortotalpedido and vltotal both receive getVltotal below, so either name used in the
        // statement gets the same value.
        command.Parameters.add("justificativa", DataType.NUMBER, geoLocation.getCodjustificativa());
        command.Parameters.add("codjustificativa", DataType.NUMBER, geoLocation.getCodjustificativa());
        command.Parameters.add("codcli", DataType.STRING, geoLocation.getCodcli());
        command.Parameters.add("numped", DataType.NUMBER, geoLocation.getNumped());
        command.Parameters.add("tipo", DataType.STRING, geoLocation.getTipo());
        command.Parameters.add("distancia", DataType.STRING, geoLocation.getDistancia());
        command.Parameters.add("codusur", DataType.STRING, geoLocation.getCodusur());
        command.Parameters.add("id", DataType.NUMBER, proxId);
        command.Parameters.add("agrupador", DataType.STRING, geoLocation.getAgrupador());
        command.Parameters.add("valortotalpedido", DataType.NUMBER, geoLocation.getVltotal());
        command.Parameters.add("vltotal", DataType.NUMBER, geoLocation.getVltotal());

        try {
            command.ExecuteNonQuery();
        } catch (Exception e) {
            return false;
        }
        // Set only after a successful insert: true when tipo is exactly "Checkin", and false for
        // any other type, such as "Checkout".
        App.setCheckinAndamento(geoLocation.getTipo().equals("Checkin"));
        return true;
    }

    /**
     * If any exception occurs while reading, the reader is closed and the rows collected so far
     * are returned. A partial or empty list is therefore possible instead of an error.
     */
    public List<GeoLocation> CarregarCheckinSemCheckout() {
        List<GeoLocation> result = new ArrayList<>();
        DataReader reader = null;
        try {
            String command = SQLGeoLocations.CheckInPendente();
            DataCommand cmd = DBManager().GetCommand();
            cmd.setCommandText(command);
            reader = DBManager().getDbReader(cmd);
            while (reader.Read()) {
                GeoLocation loc = new GeoLocation();
                loc.setCodUsuario(reader.getInt("CODUSUARIO"));
                loc.setData(reader.getDateOrNull("DATA"));
                loc.setProvider(reader.getString("PROVIDER"));
                loc.setAccuracy(reader.getFloat("ACCURACY"));
                loc.setAltitude(reader.getDouble("ALTITUDE"));
                loc.setBearing(reader.getFloat("BEARING"));
                loc.setLatitude(reader.getDouble("LATITUDE"));
                loc.setLongitude(reader.getDouble("LONGITUDE"));
                loc.setSpeed(reader.getFloat("SPEED"));
                loc.setTime(reader.getLong("TIME"));
                loc.setCodcli(reader.getInt("CODCLI"));
                loc.setNumped(reader.getLong("NUMPED"));
                loc.setCodusur(reader.getInt("CODUSUR"));
                loc.setAgrupador(reader.getString("AGRUPADOR"));
                loc.setDistancia(reader.getDouble("DISTANCIA"));
                loc.setTipo(reader.getString("TIPO"));
                result.add(loc);
            }
            reader.close();
        } catch (Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public void excluirCheckinCheckoutAnteriores(){
        DataCommand command = DBManager().GetCommand();
        // Compares local calendar days only. When today is day 10, rows dated day 2 or earlier are
        // deleted and rows from day 3 onward are kept.
        command.setCommandText("delete from mxslocation where date(data,'localtime') < date('now', '-7 days','localtime')");
        command.ExecuteNonQuery();
    }

    /**
     * True when a checkout of the client was recorded on today's local date.
     */
    public boolean consultaCheckoutHoje(int codcli) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select count(*) from mxslocation where codcli = :codcli and tipo = 'Checkout' and date(data) = date('now','localtime')");
        command.Parameters.add("codcli", DataType.NUMBER, codcli);
        return command.ExecuteScalarInteger() > 0;
    }

    /**
     * Gives the same result as CarregarCheckinSemCheckout, which it calls directly.
     */
    public List<GeoLocation> ConsultarCheckinAberto(){
        return CarregarCheckinSemCheckout();
    }
}
