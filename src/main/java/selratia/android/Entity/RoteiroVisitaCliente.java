/*
 * Holds one client's visit schedule entry: a user code, a weekday string, start, end and
 * next-visit dates, a week number and a periodicity. Field names start with capitals and are
 * public, and the setters store values unchanged.
 */
package selratia.android.Entity;

import java.util.Date;

public class RoteiroVisitaCliente {
    public int CodUsur;
    public String DiaSemana;
    public Date DataInicio;
    public Date DataFinal;
    public Date DataProximaVisita;
    /**
     * NumSemana is a primitive int that defaults to 0, while Periodicidade is a boxed Integer that
     * stays null until set, so callers that unbox it must handle null.
     */
    public int NumSemana;
    public Integer Periodicidade;

    public void setCodUsur(int codUsur) {
        CodUsur = codUsur;
    }

    public void setDiaSemana(String diaSemana) {
        DiaSemana = diaSemana;
    }

    public Date getDataInicio() {
        return DataInicio;
    }

    /**
     * Stores the caller's Date reference, so later mutation of that Date is visible here.
     */
    public void setDataInicio(Date dataInicio) {
        DataInicio = dataInicio;
    }

    public Date getDataFinal() {
        return DataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        DataFinal = dataFinal;
    }

    public Date getDataProximaVisita() {
        return DataProximaVisita;
    }

    public void setDataProximaVisita(Date dataProximaVisita) {
        DataProximaVisita = dataProximaVisita;
    }

    public int getNumSemana() {
        return NumSemana;
    }

    public void setNumSemana(int numSemana) {
        NumSemana = numSemana;
    }

    public Integer getPeriodicidade() {
        return Periodicidade;
    }

    public void setPeriodicidade(Integer periodicidade) {
        Periodicidade = periodicidade;
    }
}
