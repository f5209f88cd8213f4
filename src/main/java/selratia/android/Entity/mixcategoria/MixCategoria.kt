package selratia.android.Entity.mixcategoria

import java.util.Date

/**
 * Data class que representa o mix de categoria.
 */
data class MixCategoria(
	val codmixcategoria: Int,
	val descricao: String,
	val codfilial: String,
	val dtinicio: Date,
	val dtfim: Date,
	val dados: ArrayList<MixCategoriaDados>,
	val restricoes: ArrayList<MixCategoriaRestricoes>
)
