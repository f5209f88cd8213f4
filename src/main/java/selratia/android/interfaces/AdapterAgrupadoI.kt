/*
 * Callback contract with two events: a click identified by position and produtoTitulo plus table
 * and promotion flags, and a long click carrying a Produto, a Bundle of tables and a Context;
 * every listener parameter is nullable.
 */
package selratia.android.interfaces

import android.content.Context
import android.os.Bundle

import selratia.android.Entity.Produto

interface AdapterAgrupadoI {
    fun onClickProdutoAgrupado(
            posicao: Int, produtoTitulo: Long, buscarTabelaEspecifica: Int,
            tabelaEspecifica: Boolean, showInfoPromosEspecifico: Boolean,
            onDimissDialog: OnDimissDialog?, iInsertProdutosMultSelecao: IInsertProdutosMultSelecao?)

    fun onLongClickProduto(produto: Produto?, tabelas: Bundle?, context: Context?)
}
