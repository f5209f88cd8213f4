/*
 * Business layer for promoter suggestions that forwards to SugestaoMaxPromotorDal and adds two
 * rules. Saving first checks whether a suggestion already exists. Removing deletes the messages
 * for the filter's date before deleting the suggestions.
 */
package selratia.android.BLL

import selratia.android.DAL.SugestaoMaxPromotorDal
import selratia.android.Entity.MensagemSugestao
import selratia.android.Entity.ProdutoSugerido

class SugestaoMaxPromotorBll {
    var mSugestaoMaxPromotorDal: SugestaoMaxPromotorDal = SugestaoMaxPromotorDal()

    /**
     * An existing suggestion is not written again and returns false, the same result as a failed
     * save.
     */
    fun salvarProduto(produtoSugerido: ProdutoSugerido): Boolean {
        if (!existeSugestao(produtoSugerido)) {
            return mSugestaoMaxPromotorDal.salvarProduto(produtoSugerido)
        }
        return false
    }

    /**
     * Every item is attempted even after one succeeds. The result is true if at least one item was
     * saved, so an empty list or a list of duplicates gives false.
     */
    fun salvarProduto(produtosSugeridos: List<ProdutoSugerido>): Boolean {
        var salvou: Boolean = false

        for (produtoSugerido: ProdutoSugerido in produtosSugeridos) {
            val salvo: Boolean = salvarProduto(produtoSugerido)
            salvou = if (salvou) true else salvo
        }
        return salvou
    }

    fun SalvarMensagem(mensagem: MensagemSugestao): Boolean {
        return mSugestaoMaxPromotorDal.salvarMensagem(mensagem)
    }

    fun listarMensagensDeSugestao(): ArrayList<MensagemSugestao> {
        return mSugestaoMaxPromotorDal.listarMensagensDeSugestao()
    }

    fun listarProdutos(filtro: FiltroSugestao): ArrayList<ProdutoSugerido> {
        return mSugestaoMaxPromotorDal.listarProdutos(filtro)
    }

    fun listarDatasDeSugestoes(filtro: FiltroSugestao): ArrayList<String> {
        return mSugestaoMaxPromotorDal.listarDatasDeSugestoes(filtro)
    }

    /**
     * The result of the message removal is not used; only the suggestion removal decides the
     * return value.
     */
    fun RemoverSugestao(filtro: FiltroSugestao): Boolean {
        mSugestaoMaxPromotorDal.RemoverMensagem(filtro.data)
        return mSugestaoMaxPromotorDal.RemoverSugestao(filtro)
    }

    fun existeSugestao(produtoSugerido: ProdutoSugerido): Boolean {
        return mSugestaoMaxPromotorDal.existeSugestao(produtoSugerido)
    }
}
