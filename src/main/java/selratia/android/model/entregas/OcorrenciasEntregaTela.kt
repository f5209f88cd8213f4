package selratia.android.model.entregas

/**
 * One row of the delivery occurrences list, already as text; a row with an empty codProd is the
 * header.
 */
class OcorrenciasEntregaTela(
    var codProd: String,
    var descricaoProd: String,
    var quantidade: String,
    var quantidadeFalta: String,
    var quantidadeAvaria: String,
    var quantidadeDevolucao: String
)
