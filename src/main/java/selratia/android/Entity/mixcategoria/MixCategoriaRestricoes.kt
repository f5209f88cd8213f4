package selratia.android.Entity.mixcategoria

/**
 * Classe que representa as restrições do mix de categoria.
 */
class MixCategoriaRestricoes(

	val codmixcategoria: Int,
	val tipovalidacao: TipoValidacao?,
	val tiporestricao: TipoRestricao?,
	val codigo: Int
) {

	/**
	 * Reordering these constants changes their ordinal() and compareTo results.
	 */
	enum class TipoValidacao { EXCLUSIVO, RESTRITIVO }

	enum class TipoRestricao { REGIAO, CLIENTE, RAMODEATIVIDADE, SUPERVISOR, VENDEDOR }
}
