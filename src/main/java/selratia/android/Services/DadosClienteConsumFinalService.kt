/*
 * Looks up consumidor final data by CPF/CNPJ through an asynchronous Retrofit call and routes the
 * outcome to one of three callback methods: loaded, not found, or error. The pending call is kept
 * in a field so cancelarRequsicao can abort it, and a cancelled call produces no error callback.
 * Connection settings are read once at construction, and the client targets the last server
 * address at its port plus one.
 */
package selratia.android.Services

import android.content.Context

import selratia.android.BLL.Configuracoes
import selratia.android.Entity.DadosConsumidorFinal
import selratia.android.Entity.configuracao.DeviceConfig
import selratia.android.Entity.configuracao.LicenseConfig
import selratia.android.R
import selratia.android.interfaces.CarregarConsumidorFinalCallBack
import selratia.android.interfaces.ConsumidorFinalInterface
import selratia.android.retrofit.MaximaRetrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DadosClienteConsumFinalService(val callback : CarregarConsumidorFinalCallBack, val contexto: Context) {


    private val configuracoesDispositivo: DeviceConfig = Configuracoes.ObterConfiguracoesRegistro()
    private val dadosLicenca: LicenseConfig = configuracoesDispositivo.licenca
    /**
     * Holds only the latest request; calling getDadosConsumFinal again replaces it, so
     * cancelarRequsicao affects only that one.
     */
    private var call : Call<DadosConsumidorFinal>? = null
    fun cancelarRequsicao(){
        call?.cancel()
    }

    fun getDadosConsumFinal(cpfCnpj: String) {
        val cri = MaximaRetrofit.Rf.getRetrofitInstance(
            dadosLicenca.lastServer1Address,
            (dadosLicenca.lastServer1Port + 1).toString()
        ).create(ConsumidorFinalInterface::class.java)

        call =  cri.getDadosConsumidorFinal(cpfCnpj)
        call?.enqueue(object : Callback<DadosConsumidorFinal> {
            override fun onFailure(call: Call<DadosConsumidorFinal>?, t: Throwable?) {
                // Cancelling delivers onFailure, and the isCanceled check keeps a user abort from
                // being reported as an error.
                if(call!=null){
                    if(!call.isCanceled){
                        callback.erro(Exception(contexto.getString(R.string.alerta_consulta_nao_realizada)))
                    }
                }
                else{
                    callback.erro(Exception(contexto.getString(R.string.alerta_consulta_nao_realizada)))
                }

            }

            override fun onResponse(
                call: Call<DadosConsumidorFinal>?,
                response: Response<DadosConsumidorFinal>?
            ) {
                // A body whose cpfCnpj is null means the server answered but has no such client.
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.cpfCnpj != null) {
                        callback.clientCarregado(response.body()!!)
                    } else {
                        callback.clienteNaoEncontrado("Cliente não encontrado")
                    }
                }else{
                    // HTTP errors and empty bodies produce the same error message as network
                    // failures.
                    callback.erro(Exception(contexto.getString(R.string.alerta_consulta_nao_realizada)))
                }

            }
        })
    }


}
