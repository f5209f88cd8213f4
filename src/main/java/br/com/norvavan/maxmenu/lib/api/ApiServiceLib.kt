/*
 * Builds the ApiLib client for the login library from stored address settings, which an optional
 * UsuarioVO can override. All setup runs once in the service initializer: the fields are loaded
 * from ConfiguracaoLib, replaced one by one by any non-null user values, joined into a base URL
 * and handed to Retrofit with a lenient Gson converter.
 */
package br.com.norvavan.maxmenu.lib.api

import android.util.Log

import br.com.norvavan.maxmenu.lib.login.modelo.UsuarioVO
import br.com.norvavan.maxmenu.lib.util.ConfiguracaoLib
import br.com.norvavan.maxmenu.lib.util.MaxMenuLib

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceLib(usarServidorPadrao: Boolean = false, usuarioVO: UsuarioVO? = null) {

    val service: ApiLib = run {
        val httpClient = OkHttpClient.Builder()
        val gson: Gson = GsonBuilder().setLenient().create()

        // This must run before the overrides below, because it fills the lateinit fields they
        // replace. Assigning them inside this initializer works because lateinit fields have no
        // initializer of their own that could run later.
        inicializarrValoresEndereco()

        // Valores do usuario sobrescrevem os da configuracao
        usuarioVO?.endereco?.let { endereco = it }
        usuarioVO?.porta?.let { porta = it }
        usuarioVO?.baseRest?.let { baseRest = it }
        usuarioVO?.versaoApi?.let { versaoApi = it }

        Log.e("Endereco", "e: $endereco, p: $porta, b: $baseRest, v: $versaoApi")

        var BASE_URL = ""

        if (usarServidorPadrao) {
            BASE_URL = "http://servidor.example:" + "81" + File.separator
        } else {
            // Sem protocolo informado, assume http
            BASE_URL = if (endereco.contains("http://", true) || endereco.contains("https://", true)) {
                BASE_URL + "$endereco:"
            } else {
                BASE_URL + "http://$endereco:"
            }

            BASE_URL = BASE_URL + "$porta" + File.separator
        }

        // An empty baseRest adds no segment, so the version follows the port directly. The
        // separator after versaoApi ends the base URL with the slash Retrofit requires.
        if (baseRest != "") {
            BASE_URL = BASE_URL + "$baseRest" + File.separator
        }

        BASE_URL = BASE_URL + "$versaoApi" + File.separator

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(
                httpClient
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build())
            .build()
        retrofit.create(ApiLib::class.java)
    }

    lateinit var endereco: String
    lateinit var porta: String
    lateinit var baseRest: String
    lateinit var versaoApi: String

    fun inicializarrValoresEndereco() {
        val configLib : ConfiguracaoLib = ConfiguracaoLib(MaxMenuLib.contexto)

        endereco = configLib.endereco
        porta = configLib.porta
        baseRest = configLib.baseRest
        versaoApi = configLib.versaoApi
    }

}
