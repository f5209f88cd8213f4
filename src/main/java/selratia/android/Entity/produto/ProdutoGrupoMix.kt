package selratia.android.Entity.produto

import java.io.Serializable

/**
 * Classe que representa a entidade PRODUTOGRUPOMIX.
 */
class ProdutoGrupoMix(
	var codmix: Int = 0,
	var descricao: String = "",
	var codprod: Int = 0,
	var codaux: Long = 0
) : Serializable {

	/**
	 * Returns a new Key on each call, equal to any Key with the same codprod and codaux.
	 */
	fun toKey(): Key {
		return Key(codprod, codaux)
	}


}
