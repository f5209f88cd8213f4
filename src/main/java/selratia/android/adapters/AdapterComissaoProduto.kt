/*
 * Lists the progressive commission steps of a product, one row per ComissaoProgressivaProduto,
 * showing discounted price, price difference, commission percentage and extra discount, each
 * rounded to numCasasDecimais places.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.math.BigDecimal
import java.math.RoundingMode

import selratia.android.Entity.ComissaoProgressivaProduto
import selratia.android.R

class AdapterComissaoProduto(private val contexto: Context,
                             private val comissaoProgressivaProduto: List<ComissaoProgressivaProduto>,
                             private val numCasasDecimais: Int) : BaseAdapter() {
    private val inflater = contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    /**
     * A new row is inflated on every call and view is never reused, so nothing carries over
     * between rows.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val itemComissaoProgressiva = getItem(i) as ComissaoProgressivaProduto
        val view = inflater.inflate(R.layout.adapter_pedido_comissao, viewGroup, false)
        val textPreco: TextView = view.findViewById(R.id.textViewPrecoComissao)
        val textDiferenca: TextView = view.findViewById(R.id.textViewPrecoDiferenca)
        val textDesconto: TextView = view.findViewById(R.id.textViewDesconto)
        val textPercom: TextView = view.findViewById(R.id.txtPercom)
        // The discounted price is precoTabela × (1 − perdescfim / 100); precoTabela 50 and
        // perdescfim 10 give 45.0, shown as "R$ 45.00" when numCasasDecimais is 2.
        val preco: BigDecimal = BigDecimal.valueOf(itemComissaoProgressiva.precoTabela * (1 - (itemComissaoProgressiva.perdescfim / 100.0))).setScale(numCasasDecimais, RoundingMode.HALF_EVEN)
        // percom is held as a fraction and shown as a percentage: 0.025 becomes 2.5, shown as
        // "2.50" with two places.
        val percom: BigDecimal = BigDecimal.valueOf(itemComissaoProgressiva.percom * 100.0).setScale(numCasasDecimais, RoundingMode.HALF_EVEN)
        // BigDecimal.valueOf(double) takes the decimal form of the value. setScale then rounds it,
        // so ties go to the even digit.
        val descontoExtra = BigDecimal.valueOf(itemComissaoProgressiva.perdescfim).setScale(numCasasDecimais, RoundingMode.HALF_EVEN)
        val precoDifenca: BigDecimal = BigDecimal.valueOf(itemComissaoProgressiva.diferencaPreco).setScale(numCasasDecimais, RoundingMode.HALF_EVEN)

        textPreco.text = String.format("R$ $preco")
        textDiferenca.text = String.format("R$ $precoDifenca")
        textPercom.text = String.format("$percom")
        textDesconto.text = String.format("$descontoExtra")

        return view
    }

    override fun getItem(i: Int): Any? {
        return comissaoProgressivaProduto[i]
    }

    override fun getCount(): Int {
        return comissaoProgressivaProduto.size
    }

    override fun getItemId(i: Int): Long {
        // The position doubles as the id, so an id refers to a slot, not to a particular
        // commission step.
        return i.toLong()
    }
}
