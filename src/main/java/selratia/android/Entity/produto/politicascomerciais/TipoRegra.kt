/*
 * Holds a rule's value range, discount and packaging fields, plus a short code derived from tipo.
 */
package selratia.android.Entity.produto.politicascomerciais

/**
 * Classe para representar a entidade TIPOREGRA.
 */
data class TipoRegra(
	var sequencia: Int = 0,
	var codigoCampanha: Int = 0,
	var tipo: String = "",
	var tipoValor: Double = 0.0,
	var faixaInicio: Double = 0.0,
	var faixaFim: Double = 0.0,
	var desconto: Double = 0.0,
	var embalagem_unica: String = "",
	var unidade_embalagem: String = ""
) {

	/**
	 * Text before the first hyphen, trimmed: "A - B" gives "A"; without a hyphen, all of tipo.
	 */
	val siglaTipo: String
		get() = tipo.split("-")[0].trim()
}
