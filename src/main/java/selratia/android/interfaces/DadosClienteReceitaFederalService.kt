/*
 * Retrofit GET that puts the CNPJ into the relative path cnpj/{cnpjCliente} and maps the reply to
 * DadosClienteReceitaFederal.
 */
package selratia.android.interfaces

import selratia.android.Entity.DadosClienteReceitaFederal

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface DadosClienteReceitaFederalService {
    @GET("cnpj/{cnpjCliente}")
    fun getDadosReceitaFederalFromCnpj(@Path("cnpjCliente") cnpj: String?): Call<DadosClienteReceitaFederal>
}
