/*
 * Mutable, Serializable pair of search settings, defaulting to ModoPesquisaProduto.DESCRICAO and
 * false for qualquerParteDoCampo.
 */
package selratia.android.fragments

import java.io.Serializable

import selratia.android.enums.ModoPesquisaProduto

data class ModoPesquisaSelecionado(
        var modoPesquisa: ModoPesquisaProduto = ModoPesquisaProduto.DESCRICAO,
        var qualquerParteDoCampo: Boolean = false
) : Serializable
