package qualalor.com.br.lib.model;

import android.location.Location;

import org.joda.time.DateTime;

/**
 * A captured position of the user (table gps_rastreamento). dataHoraEnvio stays null until the
 * position has been sent. informacoesAdicionais carries what the app attached to it (an order,
 * or a check-in as JSON); distancia is the distance in meters from the previous position.
 */
public class Rastreamento extends BaseModel {

    private String codigoUsuario;
    private String hash;
    private double latitude;
    private double longitude;
    private double velocidade;
    private double acuracia;
    private DateTime dataHoraCaptura;
    private DateTime dataHoraEnvio;
    private float distancia;
    private String informacoesAdicionais;
    private String mock;

    @Override
    public String getNomeTabela() {
        return "gps_rastreamento";
    }

    /**
     * Sets distancia to the distance from the previous position.
     */
    public void calculaDistancia(Rastreamento anterior) {
        float[] resultado = new float[1];
        Location.distanceBetween(anterior.getLatitude(), anterior.getLongitude(), latitude, longitude, resultado);
        distancia = resultado[0];
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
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

    public double getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(double velocidade) {
        this.velocidade = velocidade;
    }

    public double getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(double acuracia) {
        this.acuracia = acuracia;
    }

    public DateTime getDataHoraCaptura() {
        return dataHoraCaptura;
    }

    public void setDataHoraCaptura(DateTime dataHoraCaptura) {
        this.dataHoraCaptura = dataHoraCaptura;
    }

    public DateTime getDataHoraEnvio() {
        return dataHoraEnvio;
    }

    public void setDataHoraEnvio(DateTime dataHoraEnvio) {
        this.dataHoraEnvio = dataHoraEnvio;
    }

    public float getDistancia() {
        return distancia;
    }

    public void setDistancia(float distancia) {
        this.distancia = distancia;
    }

    public String getInformacoesAdicionais() {
        return informacoesAdicionais;
    }

    public void setInformacoesAdicionais(String informacoesAdicionais) {
        this.informacoesAdicionais = informacoesAdicionais;
    }

    public String getMock() {
        return mock;
    }

    public void setMock(String mock) {
        this.mock = mock;
    }
}
