/*
 * Delegates location listing by type straight to its DAL object.
 */
package selratia.android.BLL;

import java.util.List;

public class JornadaRest
{
    public selratia.android.DAL.JornadaRest oJornadaDal = new selratia.android.DAL.JornadaRest();

    public List<selratia.android.Entity.JornadaRest> ListarLocalizacoes(String strtipoLocalizacao)
    {
        return oJornadaDal.ListarLocalizacoes(strtipoLocalizacao);
    }
}
