package selratia.android.Entity

import java.util.Date

/**
 * Filter of the client notes list. A code of 0 or less and an empty descricao filter nothing;
 * enviadoEhNaoEnviado takes both sent and unsent notes, otherwise enviado picks one of them.
 */
class AnotacaoClienteFiltro(
        var codigoMobile: Int,
        var codigoAnotacao: Int,
        var codigoCliente: Int,
        var codigoUsuario: Int,
        var descricao: String,
        var enviadoEhNaoEnviado: Boolean,
        var enviado: Boolean,
        var dataInicio: Date,
        var dataFim: Date
)
