/*
 * Stores location check-ins and computes distances between points. SalvarGeoLocalizacao writes
 * each location twice: first a raw tracking record into the tracking SQLite store, with the whole
 * location as JSON, then the location itself through the DAL, whose result is returned. A grouping
 * key ties the records of one client visit together. It comes from an open check-in of the client,
 * else from the current order's location, else it is freshly generated. The check-in lookups scan
 * the open check-ins the DAL returns, and the distance helpers apply the haversine formula on a
 * 6371 km sphere and return meters.
 */
package selratia.android.BLL;

import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;

public class GeoLocations {

    public selratia.android.DAL.GeoLocations oGeoLocationsDAL;

    public GeoLocations() {
        oGeoLocationsDAL = new selratia.android.DAL.GeoLocations();
    }

    public void Dispose() {
        if (oGeoLocationsDAL != null) {
            oGeoLocationsDAL.Dispose();
        }
    }

    /**
     * Logs and returns false on any exception, including a failure in either write.
     */
    public boolean SalvarGeoLocalizacao(GeoLocation pGeoLocation) {
        try {
            Rastreamento rastreamento = pGeoLocation.getRastreamento();
            // Without an attached tracking record, builds one from the location's own coordinates,
            // speed and accuracy, with the current user's RCA id as user code.
            if (rastreamento == null) {
                rastreamento = new Rastreamento();
                rastreamento.setLatitude(pGeoLocation.getLatitude());
                rastreamento.setLongitude(pGeoLocation.getLongitude());
                rastreamento.setVelocidade((double) pGeoLocation.getSpeed());
                rastreamento.setCodigoUsuario(String.valueOf(App.getUsuario().getRcaId()));
                rastreamento.setHash(UUID.randomUUID().toString());
                rastreamento.setLatitude(pGeoLocation.getLatitude());
                rastreamento.setLongitude(pGeoLocation.getLongitude());
                rastreamento.setVelocidade(Double.parseDouble(Float.toString(pGeoLocation.getSpeed())));
                rastreamento.setAcuracia(Double.parseDouble(Float.toString(pGeoLocation.getAccuracy())));
            }

            // Detached before serializing so the JSON stored in the tracking record does not
            // contain the record itself.
            pGeoLocation.setRastreamento(null);
            pGeoLocation.setProvider("Fused");
            // Provider and grouping key are set before the Gson call so the stored JSON carries
            // them.
            pGeoLocation.setAgrupador(gerarAgrupador(pGeoLocation.getCodcli()));

            //Salvando os dados brutos do checkin
            rastreamento.setId(0);
            // Fresh hash, zero id, capture time now and no send time are applied even to an
            // attached record.
            rastreamento.setHash(UUID.randomUUID().toString());
            rastreamento.setDataHoraCaptura(new DateTime());
            rastreamento.setDataHoraEnvio(null);
            Gson gson = new Gson();
            String infosAdicionais = gson.toJson(pGeoLocation);
            rastreamento.setInformacoesAdicionais(infosAdicionais);
            new RastreamentoDaoSqlite().incluir(rastreamento);

            return oGeoLocationsDAL.SalvarGeoLocalizacao(pGeoLocation);
        } catch (Exception ex) {
            Log.e("GeoLocations", "N\u00e3o foi poss\u00edvel salvar a localiza\u00e7\u00e3o.", ex);
            return false;
        }
    }

    /**
     * Example: with no open check-in for the client and no current order location, each call
     * returns a new random UUID, so two saves start two separate groups; an order location with an
     * empty key is skipped.
     */
    public String gerarAgrupador(Integer codcli){
        GeoLocation checkin = ConsultarCheckinObj(codcli);
        if(checkin != null) {
            return checkin.getAgrupador();
        } else if(App.getPedido() != null && App.getPedido().getGeolocalizacao() != null
                && !App.getPedido().getGeolocalizacao().getAgrupador().equals("")) {
            return App.getPedido().getGeolocalizacao().getAgrupador();
        } else {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * True when any open check-in belongs to the client; each call queries the DAL afresh.
     */
    public boolean ConsultarCheckin(int pCodCli) {
        boolean retorno = false;
        for (GeoLocation geoLocation : oGeoLocationsDAL.ConsultarCheckinAberto()) {
            if (geoLocation.getCodcli() == pCodCli) {
                retorno = true;
                break;
            }
        }
        return retorno;
    }

    /**
     * Returns the first open check-in of the client, or null when there is none.
     */
    public GeoLocation ConsultarCheckinObj(int pCodCli) {
        GeoLocation retorno = null;
        for (GeoLocation geoLocation : oGeoLocationsDAL.ConsultarCheckinAberto()) {
            if (geoLocation.getCodcli() == pCodCli) {
                retorno = geoLocation;
                break;
            }
        }
        return retorno;
    }

    /**
     * Same scan and result as ConsultarCheckinObj.
     */
    public GeoLocation ConsultarCheckinAberto(int pCodCli) {
        GeoLocation retorno = null;
        for (GeoLocation geoLocation : oGeoLocationsDAL.ConsultarCheckinAberto()) {
            if (geoLocation.getCodcli() == pCodCli) {
                retorno = geoLocation;
                break;
            }
        }
        return retorno;
    }

    /**
     * True when a checkout of the client was recorded today.
     */
    public boolean consultaCheckoutHoje(int pCodCli) {
        return oGeoLocationsDAL.consultaCheckoutHoje(pCodCli);
    }

    public List<GeoLocation> CarregarCheckinSemCheckout()
    {
        return oGeoLocationsDAL.CarregarCheckinSemCheckout();
    }

    /**
     * Haversine distance in meters: a is the squared half-chord, c the central angle in radians,
     * scaled by 6371 km and 1000. Example: two points one degree of latitude apart on one meridian
     * give about 111195 m.
     */
    public static double calcularDistancia(Location point1, Location point2) {
        double lat1 = point1.getLatitude();
        double lon1 = point1.getLongitude();
        double lat2 = point2.getLatitude();
        double lon2 = point2.getLongitude();
        double R = 6371;
        double dLat = degreesToRadians(lat2-lat1);
        double dLon = degreesToRadians(lon2-lon1);
        lat1 = degreesToRadians(lat1);
        lat2 = degreesToRadians(lat2);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c * 1000;
    }

    /**
     * Same formula for two tracking records, read through their latitude and longitude getters.
     */
    public static double calcularDistancia(Rastreamento point1, Rastreamento point2) {
        double lat1 = point1.getLatitude();
        double lon1 = point1.getLongitude();
        double lat2 = point2.getLatitude();
        double lon2 = point2.getLongitude();
        double R = 6371;
        double dLat = degreesToRadians(lat2-lat1);
        double dLon = degreesToRadians(lon2-lon1);
        lat1 = degreesToRadians(lat1);
        lat2 = degreesToRadians(lat2);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c * 1000;
    }

    /**
     * Example: 180 degrees gives pi, 90 gives pi/2.
     */
    public static double degreesToRadians(double degrees){
        return degrees * Math.PI / 180.0;
    }
}
