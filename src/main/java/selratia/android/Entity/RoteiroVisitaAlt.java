/*
 * Records a change to a visit-route appointment. It copies the appointment and client codes from a
 * RoteiroVisita and stamps the current App user's id at construction, then leaves start, end and
 * change dates and the type to be set afterwards.
 */
package selratia.android.Entity;

import java.util.Date;

import selratia.android.App;

public class RoteiroVisitaAlt {

    public int codigoCompromisso;
    public int codigoCliente;
    public int codigoUsuario;
    public Date dataInicio;
    public Date dataTermino;
    public Date dataAlteracao;
    public int tipo;

    /**
     * _rotinaAtiva must be non-null. The user id is read from App.getUsuario() once, so a later
     * change of user does not update this object.
     */
    public RoteiroVisitaAlt(RoteiroVisita _rotinaAtiva){
        this.codigoCompromisso = _rotinaAtiva.getCodigo();
        this.codigoCliente = _rotinaAtiva.getCodigoCliente();
        this.codigoUsuario = App.getUsuario().getId();
    }

    public int getCodigoCompromisso() {
        return codigoCompromisso;
    }

    public int getCodigoCliente() { return codigoCliente; }

    public int getCodigoUsuario() {
        return codigoUsuario;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    /**
     * The Date reference is stored as passed, not copied, so mutating it afterwards also changes
     * this object's value.
     */
    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataTermino() {
        return dataTermino;
    }

    public void setDataTermino(Date dataTermino) {
        this.dataTermino = dataTermino;
    }

    public Date getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(Date dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
