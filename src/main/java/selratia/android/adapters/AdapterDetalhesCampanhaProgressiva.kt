/*
 * Fills a list view with one row per ItemAcelerador of a progressive-discount campaign. Each row
 * shows the entry's description, its minimum value and quantity, its accelerator counts, its
 * discount percentages and its money totals. Money values go through App.currencyFormat. Tapping
 * the accelerator count opens ActItemAcelerador for this campaign and family. The
 * campanhaSemItemAcelerador flag, together with the entry's product, decides whether the
 * accelerator and family sections stay visible.
 */
package selratia.android.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import selratia.android.App
import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.ItemAcelerador
import selratia.android.R
import selratia.android.activities.ActItemAcelerador

@Suppress("NullableProblems")
class AdapterDetalhesCampanhaProgressiva(private var list: List<ItemAcelerador>,
                                         private val contexto: Context,
                                         private var campanhaDescontoProgressivo: CampanhaDescontoProgressivo,
                                         private var campanhaSemItemAcelerador:Boolean)
    : BaseAdapter() {
    /**
     * Taken once from the constructor's context and reused for every row this adapter builds.
     */
    private val inflater: LayoutInflater = contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(i: Int): Any {
        return list[i]
    }

    override fun getItemId(i: Int): Long {
        // The id comes from the family code, not from the position, so two entries of the same
        // family report the same id.
        return list[i].codigoFamilia.toLong()
    }

    override fun getCount(): Int {
        return list.count()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh row is inflated on every call, so visibility changes made below start from the
        // layout's defaults and never have to be set back to VISIBLE.
        val rowView = inflater.inflate(R.layout.detalhes_campanha_progressiva, parent, false)
        val descricao = rowView.findViewById<TextView>(R.id.txtDescrica)
        val valorMinimoFamilia = rowView.findViewById<TextView>(R.id.txtValorMinimoFamilia)
        val __qtdtabela = rowView.findViewById<TextView>(R.id._qtdtabela)
        val __itensacelpedido = rowView.findViewById<TextView>(R.id._itensacelpedido)
        val __percprom = rowView.findViewById<TextView>(R.id._percprom)
        val __totaldesc = rowView.findViewById<TextView>(R.id._totaldesc)
        val __totalfamilia = rowView.findViewById<TextView>(R.id._totalfamilia)
        val __totalpedidodescontofamilia = rowView.findViewById<TextView>(R.id._totalpedidodescontofamilia)
        val detalheProdutosaceleradores = rowView.findViewById<LinearLayout>(R.id.detalhe_produtosaceleradores)
        val linearLayoutFamilia = rowView.findViewById<LinearLayout>(R.id.linearFamilia)

        val familia = list[i]
        descricao.text = familia.descricao
        valorMinimoFamilia.text = App.currencyFormat.format(familia.valorminimo).toString()
        __qtdtabela.text = "${familia.qtdminima}"
        // Shows items already in the order against all accelerator items; for example, 2 of 5
        // gives "2 / 5".
        __itensacelpedido.text = java.lang.String.format("%d / %d", familia.totalItensAceleradorPedido, familia.totalItensAceleradores)
        __itensacelpedido.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_black_24px, 0, 0, 0)
        // Both percentages are printed through string templates with a literal "%" appended, so no
        // rounding or locale formatting is applied.
        __percprom.text = "${familia.percentualDesconto}%"
        __totaldesc.text = "${familia.totalDescFamiliaAplicado}%"
        __totalfamilia.text = App.currencyFormat.format(familia.totalItensDaFamiliaPedido).toString()
        __totalpedidodescontofamilia.text = App.currencyFormat.format(familia.totalDescontoReal).toString()

        // The lambda captures this row's familia and the campaign code, so each row opens the
        // detail screen for its own family.
        __itensacelpedido.setOnClickListener {
            val intent = Intent(contexto.applicationContext, ActItemAcelerador::class.java)
            intent.putExtra("CODIGO_CAMPANHA", campanhaDescontoProgressivo.codigoCampanha)
            intent.putExtra("CODIGO_FAMILIA", familia.codigoFamilia)
            contexto.startActivity(intent)
        }

        // With accelerators in the campaign, the two sections are hidden only when a product
        // exists and its code is 0; a null product keeps them visible. Without accelerators, the
        // else branch hides them on every row.
        if (!campanhaSemItemAcelerador) {
            val produto = familia.produto
            if (produto != null && produto.codigo == 0) {
                detalheProdutosaceleradores.visibility = View.GONE
                linearLayoutFamilia.visibility = View.GONE
            }
        }
        else{
            detalheProdutosaceleradores.visibility = View.GONE
            linearLayoutFamilia.visibility = View.GONE
        }

        return rowView
    }
}
