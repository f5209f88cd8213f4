/*
 * Holds user and company identifiers plus the terms-acceptance date. It is Serializable, so it can
 * travel in Bundles and Intents. toStringJson and fromJson make a round trip through a flat JSON
 * object, and Preferences stores the string form.
 */
package br.com.velvador.maxlgpd.lib.model

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class Login(
  var nomeUsuario: String = "",
  var loginUsuario: String = "",
  var codigoUsuario: String = "",
  var nomeEmpresa: String = "",
  var codigoEmpresa: String = "",
  var codigoMaxima: String = "",
  val dataAceite: String = "",
  var nomeProduto: String = "",
  var producao: Boolean = false
) : Serializable {

  /**
   * Every field is written, with producao as a JSON boolean, so the output (ending
   * …,"producao":true}) always has all nine keys that fromJson requires.
   */
  fun toStringJson(): String {
    val jsonObject = JSONObject()
    jsonObject.put("nomeUsuario", nomeUsuario)
    jsonObject.put("loginUsuario", loginUsuario)
    jsonObject.put("codigoUsuario", codigoUsuario)
    jsonObject.put("nomeEmpresa", nomeEmpresa)
    jsonObject.put("codigoEmpresa", codigoEmpresa)
    jsonObject.put("codigoMaxima", codigoMaxima)
    jsonObject.put("dataAceite", dataAceite)
    jsonObject.put("nomeProduto", nomeProduto)
    jsonObject.put("producao", producao)
    return jsonObject.toString()
  }

  companion object {
    /**
     * Each key is read with getString or getBoolean, which throw JSONException when the key is
     * absent, so partial JSON fails as a whole instead of using the defaults. getString coerces
     * other values, so a numeric codigoUsuario of 42 comes back as "42".
     */
    @Throws(JSONException::class)
    fun fromJson(jsonString: String): Login {
      val jsonObject = JSONObject(jsonString)
      return Login(
        nomeUsuario = jsonObject.getString("nomeUsuario"),
        loginUsuario = jsonObject.getString("loginUsuario"),
        codigoUsuario = jsonObject.getString("codigoUsuario"),
        nomeEmpresa = jsonObject.getString("nomeEmpresa"),
        codigoEmpresa = jsonObject.getString("codigoEmpresa"),
        codigoMaxima = jsonObject.getString("codigoMaxima"),
        dataAceite = jsonObject.getString("dataAceite"),
        nomeProduto = jsonObject.getString("nomeProduto"),
        producao = jsonObject.getBoolean("producao")
      )
    }
  }
}
