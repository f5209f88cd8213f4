package qualalor.com.br.lib.arquitetura;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own settings, kept in the preferences file MaxGPSLib: whether the user is being
 * tracked and which user, so GPSService resumes tracking when the system restarts it.
 */
public class Configuracao {

    private static final String PREFERENCIAS = "MaxGPSLib";
    private static final String RASTREAR_USUARIO = "rastrear_usuario";
    private static final String CODIGO_USUARIO = "codigo_usuario";

    private final SharedPreferences preferencias;

    public Configuracao(Context context) {
        preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    public boolean isRastrearUsuario() {
        return preferencias.getBoolean(RASTREAR_USUARIO, false);
    }

    public String getCodigoUsuario() {
        return preferencias.getString(CODIGO_USUARIO, null);
    }

    public void setRastreamento(boolean rastrearUsuario, String codigoUsuario) {
        preferencias.edit().putBoolean(RASTREAR_USUARIO, rastrearUsuario).putString(CODIGO_USUARIO, codigoUsuario).apply();
    }
}
