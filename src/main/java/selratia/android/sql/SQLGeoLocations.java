/*
 * Builds SQL for the mxslocation table: an insert of one location record, and a query for today's
 * check-ins that have no later check-out for the same client. Both methods return text only.
 * Salvar's :name parameters must be bound by the caller, while CheckInPendente takes none.
 */
package selratia.android.sql;

public abstract class SQLGeoLocations {

    /**
     * The column list and the VALUES list follow the same order, twenty-two entries each, and each
     * parameter has the name of its column, so a new column needs an entry in both lists.
     * datalocalizacao and datasincronizacao, which CheckInPendente reads, are not set by this
     * insert.
     */
    public static String Salvar() {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO mxslocation (codusuario, \n");
        sql.append("                                       data, \n");
        sql.append("                                       provider, \n");
        sql.append("                                       accuracy, \n");
        sql.append("                                       altitude, \n");
        sql.append("                                       bearing, \n");
        sql.append("                                       latitude, \n");
        sql.append("                                       longitude, \n");
        sql.append("                                       speed, \n");
        sql.append("                                       time, \n");
        sql.append("                                       codcli, \n");
        sql.append("                                       numped, \n");
        sql.append("            tipo, \n");
        sql.append("            distancia, \n");
        sql.append("            codusur, \n");
        sql.append("            id, \n");
        sql.append("            justificativa, \n");
        sql.append("            valortotalpedido, \n");
        sql.append("            vltotal, \n");
        sql.append("            dtaberturapedpalm, \n");
        sql.append("            codjustificativa, \n");
        sql.append("            agrupador) \n");
        sql.append("     VALUES (:codusuario, \n");
        sql.append("             :data, \n");
        sql.append("             :provider, \n");
        sql.append("             :accuracy, \n");
        sql.append("             :altitude, \n");
        sql.append("             :bearing, \n");
        sql.append("             :latitude, \n");
        sql.append("             :longitude, \n");
        sql.append("             :speed, \n");
        sql.append("             :time, \n");
        sql.append("             :codcli, \n");
        sql.append("             :numped, \n");
        sql.append("             :tipo, \n");
        sql.append("             :distancia, \n");
        sql.append("             :codusur, \n");
        sql.append("             :id, \n");
        sql.append("             :justificativa, \n");
        sql.append("             :valortotalpedido, \n");
        sql.append("             :vltotal, \n");
        sql.append("             :dtaberturapedpalm, \n");
        sql.append("             :codjustificativa, \n");
        sql.append("             :agrupador)");

        return sql.toString();
    }

    /**
     * Returns each check-in dated today in local time, unless the same client has a check-out
     * today at or after it. Example: for one client, check-in 09:00, check-out 10:00 and check-in
     * 11:00 return only the 11:00 check-in.
     */
    public static String CheckInPendente() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT loc.codusuario as codusuario, \n");
        sql.append("        loc.data as data, \n");
        sql.append("        loc.provider as provider, \n");
        sql.append("        loc.accuracy as accuracy, \n");
        sql.append("        loc.altitude as altitude, \n");
        sql.append("        loc.bearing as bearing, \n");
        sql.append("        loc.latitude as latitude, \n");
        sql.append("        loc.longitude as longitude, \n");
        sql.append("        loc.speed as speed, \n");
        sql.append("        loc.time as time, \n");
        sql.append("        loc.codcli as codcli, \n");
        sql.append("        loc.numped as numped, \n");
        sql.append("        loc.tipo as tipo, \n");
        sql.append("        loc.datalocalizacao as datalocalizacao, \n");
        sql.append("        loc.codusur as codusur, \n");
        sql.append("        loc.distancia as distancia, \n");
        sql.append("        loc.datasincronizacao as datasincronizacao, \n");
        sql.append("        loc.id as id, \n");
        sql.append("        loc.agrupador as agrupador \n");
        // tipo must match 'Checkin' and 'Checkout' exactly, since SQLite's = compares text
        // case-sensitively by default.
        sql.append("        FROM (select * from mxslocation where date(data) = date('now','localtime') and tipo = 'Checkin') loc \n");
        // Finds the latest check-out per client today, used as the cut-off for that client's
        // check-ins.
        sql.append("        LEFT JOIN (select max(data) as ultimocheckout, codcli from mxslocation where date(data) = date('now','localtime') and tipo = 'Checkout' group by codcli) loc2 on (loc.codcli = loc2.codcli) \n");
        // A client with no check-out today gets null from the LEFT JOIN and is kept by the is-null
        // test. Otherwise the comparison needs data stored in a form that sorts by time, such as
        // ISO-8601 text, which date(data) also requires.
        sql.append("        WHERE (loc.data > loc2.ultimocheckout or loc2.codcli is null)");

        return sql.toString();
    }
}
