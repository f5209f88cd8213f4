/*
 * Data holder with public fields only, referenced through UsuarioJornada.Jornada.
 */
package selratia.android.Jornada;

import java.util.List;

public class Jornada {
    public List<ConfiguracaoJornada> ConfiguracoesJornada;
    public boolean ImpedirPrimeiraEntradaAntesDoHorario;
}
