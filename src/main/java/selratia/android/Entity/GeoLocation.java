package selratia.android.Entity;

import android.location.Location;

import java.io.Serializable;
import java.util.Date;

import qualalor.com.br.lib.model.Rastreamento;

/**
 * A position of the device (table mxslocation), either a plain GPS fix or one tied to an event:
 * check-in / check-out at a client (tipo "Checkin" / "Checkout"), an order, a visit. It is sent
 * as JSON to the Geo web service and kept as JSON in the tracking record's informacoes adicionais.
 */
public class GeoLocation implements Serializable {

    public int codUsuario;
    public int codusur;
    public Date data;
    public String provider;
    public float accuracy;
    public double altitude;
    public float bearing;
    public double latitude;
    public double longitude;
    public float speed;
    public long time;
    public int codcli;
    public long numped;
    public String tipo;
    public double distancia;
    public String agrupador;
    public double vltotal;
    public Date dtaberturapedpalm;
    public int codjustificativa;
    /**
     * "S" when the fix came from a mock location provider.
     */
    public String mock;
    /**
     * True when the position was read to be sent by the GPS job straight to the Geo web service,
     * false when it goes with the synchronization.
     */
    public boolean enviar;
    /**
     * Whether the user confirmed updating the client's coordinates with this position; null when
     * not asked.
     */
    public Boolean updateLocationConfirmed;
    /**
     * The tracking record this position came from. Callers clear it before the position is
     * serialized.
     */
    public Rastreamento rastreamento;

    public GeoLocation() {
    }

    public GeoLocation(User usuario, Location location) {
        this.codUsuario = usuario.getId();
        this.codusur = usuario.getRcaId();
        this.provider = location.getProvider();
        this.accuracy = location.getAccuracy();
        this.altitude = location.getAltitude();
        this.bearing = location.getBearing();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.speed = location.getSpeed();
        this.time = location.getTime();
        this.data = new Date(location.getTime());
        this.mock = location.isFromMockProvider() ? "S" : "N";
    }

    public GeoLocation(User usuario, Rastreamento rastreamento) {
        this(usuario, rastreamento, false);
    }

    public GeoLocation(User usuario, Rastreamento rastreamento, boolean enviar) {
        this.codUsuario = usuario.getId();
        this.codusur = usuario.getRcaId();
        this.latitude = rastreamento.getLatitude();
        this.longitude = rastreamento.getLongitude();
        this.speed = (float) rastreamento.getVelocidade();
        this.accuracy = (float) rastreamento.getAcuracia();
        this.distancia = rastreamento.getDistancia();
        this.mock = rastreamento.getMock();
        if (rastreamento.getDataHoraCaptura() != null) {
            this.data = rastreamento.getDataHoraCaptura().toDate();
            this.time = this.data.getTime();
        }
        this.enviar = enviar;
        this.rastreamento = rastreamento;
    }

    public int getCodUsuario() {
        return codUsuario;
    }

    public void setCodUsuario(int codUsuario) {
        this.codUsuario = codUsuario;
    }

    public int getCodusur() {
        return codusur;
    }

    public void setCodusur(int codusur) {
        this.codusur = codusur;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCodcli() {
        return codcli;
    }

    public void setCodcli(int codcli) {
        this.codcli = codcli;
    }

    public long getNumped() {
        return numped;
    }

    public void setNumped(long numped) {
        this.numped = numped;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    public String getAgrupador() {
        return agrupador;
    }

    public void setAgrupador(String agrupador) {
        this.agrupador = agrupador;
    }

    public double getVltotal() {
        return vltotal;
    }

    public void setVltotal(double vltotal) {
        this.vltotal = vltotal;
    }

    public Date getDtaberturapedpalm() {
        return dtaberturapedpalm;
    }

    public void setDtaberturapedpalm(Date dtaberturapedpalm) {
        this.dtaberturapedpalm = dtaberturapedpalm;
    }

    public int getCodjustificativa() {
        return codjustificativa;
    }

    public void setCodjustificativa(int codjustificativa) {
        this.codjustificativa = codjustificativa;
    }

    public String getMock() {
        return mock;
    }

    public void setUpdateLocationConfirmed(Boolean updateLocationConfirmed) {
        this.updateLocationConfirmed = updateLocationConfirmed;
    }

    public Rastreamento getRastreamento() {
        return rastreamento;
    }

    public void setRastreamento(Rastreamento rastreamento) {
        this.rastreamento = rastreamento;
    }
}
