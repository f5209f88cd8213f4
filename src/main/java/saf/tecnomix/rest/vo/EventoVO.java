/*
 * Plain data holder for one event in the web service payload; EnviarEventoService fills it only
 * through the setters and adds it to an EventosWrapperVO.
 */
package saf.tecnomix.rest.vo;

import java.util.Date;

public class EventoVO {
    
    public double latitude;
    public double longitude;
    /**
     * The setter keeps the given Date reference rather than a copy.
     */
    public Date dataEvento;
    /**
     * Stays 0 if setTipoEvento is never called.
     */
    public int tipoEvento;
    public String codigo;
    public String observacao;
    public String codigoUsuario;
    public String codigoCliente;
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setDataEvento(Date dataEvento) {
        this.dataEvento = dataEvento;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
    public void setTipoEvento(int tipoEvento) {
        this.tipoEvento = tipoEvento;
    }
    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }
    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }
}
