/*
 * Serializable filter for a representative report: user and branch codes, an optional date range
 * and the kind of grouping to query.
 */
package selratia.android.Entity

import java.io.Serializable
import java.util.Date

class ReportFiltroRepresentante : Serializable {

    var CodigoUsur: Int = 0
    var CodigoUsuario: Int = 0
    var CodigoFilial: Int = 0
    var DataInicio: Date? = null
    var DataFim: Date? = null
    var TipoFiltroConsulta: EnumFiltroConsulta? = null

    enum class EnumFiltroConsulta(codigo: Int) {
        Clientes(1),
        Fornecedores(2),
        Secoes(3),
        Produto(4),
        Mensal(5),
        Categoria(6),
        Departamento(7),
        FornecedorPrincipal(8)
    }
}
