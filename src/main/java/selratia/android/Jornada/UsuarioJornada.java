/*
 * Workday user holding its code, name, ERP code and Jornada definition as public fields.
 */
package selratia.android.Jornada;

public class UsuarioJornada {
    public long Codigo;
    public String Nome;
    public Jornada Jornada;
    public long CodUsuarioERP;
}
