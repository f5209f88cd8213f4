/*
 * Holds one profitability authorization rule: a code, a range type, a priority and three start/end
 * pairs of nullable Double bounds, for blocking, authorization and recording. Every value is set
 * once through the constructor, and the fields stay public, so they can also be read or changed
 * directly.
 */
package selratia.android.Entity;

public class AutorizacaoLucratividade {
    public String codigo;
    public String tipoFaixa;
    public int prioridade;
    public Double inicioBloquear;
    public Double fimBloquear;
    public Double inicioAutorizacao;
    public Double fimAutorizacao;
    public Double inicioGravacao;
    public Double fimGravacao;

    /**
     * Each argument is stored as given. Null bounds stay null, and no start is compared with its
     * end.
     */
    public AutorizacaoLucratividade(String codigo, String tipoFaixa, int prioridade, Double inicioBloquear, Double fimBloquear, Double inicioAutorizacao, Double fimAutorizacao, Double inicioGravacao, Double fimGravacao) {
        this.codigo = codigo;
        this.tipoFaixa = tipoFaixa;
        this.prioridade = prioridade;
        this.inicioBloquear = inicioBloquear;
        this.fimBloquear = fimBloquear;
        this.inicioAutorizacao = inicioAutorizacao;
        this.fimAutorizacao = fimAutorizacao;
        this.inicioGravacao = inicioGravacao;
        this.fimGravacao = fimGravacao;
    }

    public Double getInicioBloquear() {
        return inicioBloquear;
    }

    public Double getFimBloquear() {
        return fimBloquear;
    }

    public Double getInicioAutorizacao() {
        return inicioAutorizacao;
    }

    public Double getFimAutorizacao() {
        return fimAutorizacao;
    }

    public Double getInicioGravacao() {
        return inicioGravacao;
    }

}
