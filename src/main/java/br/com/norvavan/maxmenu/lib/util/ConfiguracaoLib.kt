/*
 * Keeps the server connection settings in the private MAX_MENU_LIB preferences file, one String
 * property per setting, each keyed by a string resource. A getter returns a built-in default when
 * nothing is stored. A setter saves with apply(), which writes in the background.
 */
package br.com.norvavan.maxmenu.lib.util

import android.content.Context
import android.content.SharedPreferences

import br.com.norvavan.mxsolucoes.R

class ConfiguracaoLib(private val contexto: Context) {
    private val sharedPreferences: SharedPreferences = contexto.getSharedPreferences("MAX_MENU_LIB", Context.MODE_PRIVATE)

    var endereco: String
        get() = sharedPreferences.getString(contexto.getString(R.string.prefs_endereco), "http://servidor.example")
        set(endereco) = sharedPreferences.edit().putString(contexto.getString(R.string.prefs_endereco), endereco).apply()

    /**
     * The port is stored as text rather than a number; it defaults to "8081".
     */
    var porta: String
        get() = sharedPreferences.getString(contexto.getString(R.string.prefs_porta), "8081")
        set(porta) = sharedPreferences.edit().putString(contexto.getString(R.string.prefs_porta), porta).apply()

    /**
     * Unlike the other settings, this one defaults to an empty string.
     */
    var baseRest: String
        get() = sharedPreferences.getString(contexto.getString(R.string.prefs_base_rest), "")
        set(baseRest) = sharedPreferences.edit().putString(contexto.getString(R.string.prefs_base_rest), baseRest).apply()

    var versaoApi: String
        get() = sharedPreferences.getString(contexto.getString(R.string.prefs_versao_rest), "v1")
        set(versao) = sharedPreferences.edit().putString(contexto.getString(R.string.prefs_versao_rest), versao).apply()

}
