/*
 * Pairs a workday user with a list of point records; the constructor stores both references as
 * given, with no copy or null check, and the getters return those same references.
 */
package selratia.android.Jornada;

import java.util.List;

public class PojoSincronizacao {

    public UsuarioJornada usuarioJornada;
    public List<RegistroPonto> registroPonto;

    public PojoSincronizacao(UsuarioJornada usuarioJornada, List<RegistroPonto> registroPonto) {
        this.usuarioJornada = usuarioJornada;
        this.registroPonto = registroPonto;
    }

    public UsuarioJornada getUsuarioJornada() {
        return usuarioJornada;
    }

    public List<RegistroPonto> getRegistroPonto() {
        return registroPonto;
    }
}
