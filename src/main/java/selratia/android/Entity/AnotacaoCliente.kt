package selratia.android.Entity

import java.io.Serializable
import java.util.Date

/**
 * A note about a client, kept locally (codigoMobile) and on the server (codigoAnotacao). data is
 * dataHora as text, "dd/MM/yyyy HH:mm:ss", which is what the server sends back; marcado is the
 * list's check box and is not stored.
 */
class AnotacaoCliente(
        var codigoMobile: Int,
        var codigoAnotacao: Int,
        var codigoCliente: Int,
        var codigoUsuario: Int,
        var descricao: String?,
        var dataHora: Date?,
        var data: String?,
        var enviado: Boolean,
        var marcado: Boolean = false
) : Serializable {

    companion object {
        const val FLAG = "ANOTACAO_CLIENTE"
    }
}
