/*
 * Saves client annotations to the server and deletes them there through asynchronous Retrofit
 * calls, reporting each outcome to an optional AnotacaoClienteInterface. Device and license
 * settings are read once at construction, and each call builds a client for the last server
 * address at its port plus one. After a successful save, the annotations the server returns are
 * marked as sent, get dataHora parsed from their text date, and are stored locally before the
 * listener is told.
 */
package selratia.android.Services

import java.util.Date

import selratia.android.BLL.AnotacaoClienteBll
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.AnotacaoCliente
import selratia.android.Entity.configuracao.DeviceConfig
import selratia.android.Entity.configuracao.LicenseConfig
import selratia.android.interfaces.AnotacaoClienteInterface
import selratia.android.interfaces.AnotacaoClienteInterfaceRetroft
import selratia.android.retrofit.MaximaRetrofit
import selratia.android.utilities.DateUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnotacaoClienteServiceWeb(private var mInterface: AnotacaoClienteInterface?) {

    /**
     * This is read once per instance, so later configuration changes are not seen by an existing
     * service.
     */
    private val configuracoesDispositivo: DeviceConfig = Configuracoes.ObterConfiguracoesRegistro()
    private val dadosLicenca: LicenseConfig = configuracoesDispositivo.licenca

    fun salvarAnotacaoCliente(anotacoesClientes: List<AnotacaoCliente>) {
        // The service port is the licensed port plus one; for example, 8080 becomes "8081".
        val aci = MaximaRetrofit.Rf.getRetrofitInstance(
            dadosLicenca.lastServer1Address,
            (dadosLicenca.lastServer1Port + 1).toString()
        ).create(AnotacaoClienteInterfaceRetroft::class.java)

        aci.salvarAnotacaoCliente(anotacoesClientes).enqueue(object : Callback<List<AnotacaoCliente>> {
            override fun onFailure(call: Call<List<AnotacaoCliente>>?, t: Throwable?) {
                // On a network failure the listener receives the list that was sent, not a server
                // response.
                mInterface?.onSalvouAnotacaoNoServidor(false, anotacoesClientes)
            }

            override fun onResponse(call: Call<List<AnotacaoCliente>>?, response: Response<List<AnotacaoCliente>>?) {
                // A null body becomes an empty list, so an unsuccessful response reports no
                // annotations.
                var anotacoesSalvas : List<AnotacaoCliente> = response?.body() ?: ArrayList()
                if (response != null && response.isSuccessful) {

                    val anotacaoClienteBLL = AnotacaoClienteBll()
                    // Only the annotations the server echoed back are stored locally as enviado.
                    anotacoesSalvas.forEach{
                        val data: Date = DateUtils.formataData(it.data, "dd/MM/yyyy HH:mm:ss")
                        it.dataHora = data
                        it.enviado = true
                        anotacaoClienteBLL.salvarAnotacao(it)
                    }
                }
                // A null response counts as failure.
                mInterface?.onSalvouAnotacaoNoServidor(response?.isSuccessful ?: false, anotacoesSalvas)
            }
        })
    }

    fun excluirAnotacaoCliente(anotacaoCliente: AnotacaoCliente) {
        val aci = MaximaRetrofit.Rf.getRetrofitInstance(
            dadosLicenca.lastServer1Address,
            (dadosLicenca.lastServer1Port + 1).toString()
        ).create(AnotacaoClienteInterfaceRetroft::class.java)

        aci.excluirAnotacaoCliente(anotacaoCliente).enqueue(object : Callback<Boolean> {
            override fun onFailure(call: Call<Boolean>?, t: Throwable?) {
                mInterface?.onRemoveuAnotacaoNoServidor(false, anotacaoCliente)
            }

            override fun onResponse(call: Call<Boolean>?, response: Response<Boolean>?) {
                // Elvis binds tighter than &&, so removal counts only when the HTTP status
                // succeeds and the body is true; a null body counts as false.
                mInterface?.onRemoveuAnotacaoNoServidor(
                    response!!.isSuccessful && response.body() ?: false,
                    anotacaoCliente
                )
            }
        })
    }

}
