/*
 * Persists three things in the private MAXLGPD_PREFS SharedPreferences file: whether the terms
 * were accepted, the login data, and a sent flag. Each property reads straight from storage and
 * writes through apply(), so a later read sees the new value at once and it survives restarts.
 * limparDados wipes every key together.
 */
package br.com.velvador.maxlgpd.lib.data

import android.content.Context
import android.content.SharedPreferences

import br.com.velvador.maxlgpd.lib.model.Login

class Preferences(contexto: Context) {
  private var sharedPreferences: SharedPreferences =
    contexto.getSharedPreferences("MAXLGPD_PREFS", Context.MODE_PRIVATE)

  companion object {
    private const val PREFS_TERMOS_FORAM_ACEITOS: String = "prefs_termos_foram_aceitos"
    private const val PREFS_DADOS_LOGIN: String = "prefs_dados_login"
    private const val PREFS_DADOS_FORAM_ENVIADOS: String = "prefs_dados_foram_enviados"
  }

  fun limparDados() = this.sharedPreferences.edit().clear().apply()

  var termosAceitos: Boolean
    get() = this.sharedPreferences.getBoolean(PREFS_TERMOS_FORAM_ACEITOS, false)
    set(value) {
      sharedPreferences
        .edit()
        .putBoolean(PREFS_TERMOS_FORAM_ACEITOS, value)
        .apply()
    }

  /**
   * A missing key gives null, and its toString() is the text "null", which is not a JSON object.
   * fromJson then throws and the getter yields null, as it does for any malformed stored login.
   */
  var dadosLogin: Login?
    get() = try {
      val jsonLogin = sharedPreferences.getString(PREFS_DADOS_LOGIN, null)
      Login.fromJson(jsonLogin.toString())
    } catch (e: Exception) {
      null
    }
    set(value) {
      // Assigning null leaves the stored login in place; only limparDados removes it.
      if (value != null) {
        sharedPreferences
          .edit()
          .putString(PREFS_DADOS_LOGIN, value.toStringJson())
          .apply()
      }
    }

  var dadosEnviados: Boolean
    get() = this.sharedPreferences.getBoolean(PREFS_DADOS_FORAM_ENVIADOS, false)
    set(value) {
      this.sharedPreferences
        .edit()
        .putBoolean(PREFS_DADOS_FORAM_ENVIADOS, value)
        .apply()
    }
}
