package qualalor.com.br.lib.model;

import org.joda.time.DateTime;

/**
 * An event of the user (table gps_evento), with where and when it was captured.
 */
public class Evento extends BaseModel {

    private String codigoUsuario;
    private String tipo;
    private String hash;
    private Double latitude;
    private Double longitude;
    private String informacoesAdicionais;
    private DateTime dataHoraCaptura;
    private DateTime dataHoraEnvio;

    @Override
    public String getNomeTabela() {
        return "gps_evento";
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public String getTipo() {
        return tipo;
    }

    public String getHash() {
        return hash;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getInformacoesAdicionais() {
        return informacoesAdicionais;
    }

    public DateTime getDataHoraCaptura() {
        return dataHoraCaptura;
    }

    public DateTime getDataHoraEnvio() {
        return dataHoraEnvio;
    }
}
