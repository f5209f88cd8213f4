/*
 * Mutable record of a basket product, filled through setters and rendered as three labelled lines
 * by toString.
 */
package selratia.android.Entity

import java.util.Locale

class ProdutoCesta {

    private var mCodProdAcab = 0

    private var mCodProdMp = 0

    private var mQtProdAcab = 0.0

    private var mQtProdMp = 0.0

    var mDescricao : String = ""

    fun setCodigoCesta(codigoCesta: Int) {
        this.mCodProdAcab = codigoCesta
    }

    fun setCodigoProduto(codigoProduto: Int) {
        this.mCodProdMp = codigoProduto
    }

    fun setQtProdAcab(quantidadeAcabado: Double) {
        this.mQtProdAcab = quantidadeAcabado
    }

    fun setQuantidadeProduto(quantidadeProduto: Double) {
        this.mQtProdMp = quantidadeProduto
    }

    fun setDescricao(descricao: String) {
        this.mDescricao = descricao
    }

    /**
     * Only the component code, description and quantity are shown; the basket code and the
     * finished quantity are not used here.
     */
    override fun toString(): String {
         var codigo = this.mCodProdMp
         var descricao = this.mDescricao
         // The pt-BR format rounds to two places with a comma, which is then turned into a dot:
         // 1234.5 becomes 1234,50 and then 1234.50.
         var quantidade = this.mQtProdMp
         // remove o separador de milhar e usa ponto como separador decimal
         val quantidadeFormatada = String.format(Locale("pt", "BR"), "%.2f", *arrayOf(quantidade))
                 .replace(".", "")
                 .replace(",", ".")
        return "Cod: $codigo\nDesc: $descricao\nQtd: $quantidadeFormatada\n"
    }
}
