/*
 * Declares the Retrofit endpoints of the login library. Each endpoint posts a JSON body to a path
 * relative to the base URL that ApiServiceLib builds, and returns a Call that has not been run
 * yet.
 */
package br.com.norvavan.maxmenu.lib.api

import br.com.norvavan.maxmenu.lib.login.modelo.ListaImagensComunicacaoVO
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoTokenFcmVO
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoVO
import br.com.norvavan.maxmenu.lib.login.modelo.TokenFcmVO
import br.com.norvavan.maxmenu.lib.login.modelo.UsuarioLoginVO

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiLib {

    /**
     * logar and redefinirSenha send the same UsuarioLoginVO body, and both expect a
     * ResultadoComunicacaoVO back.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("conta/")
    fun logar(@Body usuario: UsuarioLoginVO): Call<ResultadoComunicacaoVO>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("change-password/")
    fun redefinirSenha(@Body usuario: UsuarioLoginVO): Call<ResultadoComunicacaoVO>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("imagens-produtos/")
    fun obterImagens(@Body usuario: UsuarioLoginVO): Call<ListaImagensComunicacaoVO>

    /**
     * This is the only endpoint whose body is a TokenFcmVO rather than the user's login data.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("salvarDadosFCM/")
    fun salvarTokenDoFCM(@Body token : TokenFcmVO): Call<ResultadoComunicacaoTokenFcmVO>
}
