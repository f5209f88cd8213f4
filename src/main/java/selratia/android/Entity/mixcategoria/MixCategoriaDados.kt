package selratia.android.Entity.mixcategoria

import selratia.android.Entity.CategoriaProduto

/**
 * Classe que representa os dados do mix de categoria.
 */
class MixCategoriaDados(
	val codmixcategoria: Int,
	val categoria: CategoriaProduto,
	val qtdeminima: Double,
	val prods: Map<Int, Double>
)
