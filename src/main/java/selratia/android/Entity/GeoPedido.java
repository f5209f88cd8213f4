/*
 * Holds one order record with codusuario, codcli and codusur codes, coordinates, dates, the order
 * number, a value, a branch, a status and an agrupador. It is a mutable holder with public fields.
 * Only numpedido, vlatend, status and agrupador have getters; the rest are read through the
 * fields.
 */
package selratia.android.Entity;

import java.util.Date;

public class GeoPedido {
    /**
     * Separate from codusur below. Each has its own setter, and nothing here copies one into the
     * other.
     */
    public int codusuario;
    public int codcli;
    public int condvenda;
    /**
     * Latitude and longitude are plain doubles with no range check, and both default to 0.0 until
     * set.
     */
    public double latitude;
    public double longitude;
    /**
     * Both Date fields store the passed object by reference, so later changes to that Date change
     * this record.
     */
    public Date data;
    public long numpedido;
    public double vlatend;
    public int codusur;
    public String filial;
    public Date datafechamento;
    public int status;
    public String agrupador;

    public void setCodusuario(int codusuario) {
        this.codusuario = codusuario;
    }

    public void setCodcli(int codcli) {
        this.codcli = codcli;
    }

    public void setCondvenda(int condvenda) {
        this.condvenda = condvenda;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public long getNumpedido() {
        return numpedido;
    }

    public void setNumpedido(long numpedido) {
        this.numpedido = numpedido;
    }

    public double getVlatend() {
        return vlatend;
    }

    public void setVlatend(double vlatend) {
        this.vlatend = vlatend;
    }

    public void setCodusur(int codusur) {
        this.codusur = codusur;
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public void setDatafechamento(Date datafechamento) {
        this.datafechamento = datafechamento;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAgrupador() {
        return agrupador;
    }

    public void setAgrupador(String agrupador) {
        this.agrupador = agrupador;
    }
}
