/*
 * Holds only the PeriodoGrafico enum: eight period constants with no fields or behaviour.
 */
package selratia.android.Entity;

public class GraficoVenda {

    public enum PeriodoGrafico {
        MesAtual,
        MesAnterior1,
        MesAnterior2,
        MesAnterior3,
        UltimaSemana,
        UltimoMes,
        Hoje,
        Ontem
    }
}
