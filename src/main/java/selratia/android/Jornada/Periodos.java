/*
 * A work period; JobJornadaSync parses HorarioEntrada and HorarioSaida as "HH:mm" and adds
 * QuantidadeMinutos as minutes.
 */
package selratia.android.Jornada;

public class Periodos {

    public String HorarioEntrada;
    public String HorarioSaida;
    public long QuantidadeMinutos;
    public String ToleranciaEntrada;
    public long TipoPeriodo;

    public int inicio = 0;
}
