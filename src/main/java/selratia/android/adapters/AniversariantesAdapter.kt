/*
 * Adapts a list of Cliente objects to list rows. It inflates item_aniversariantes_adapter once per
 * row and reuses that row through a holder kept in the view tag. Each bind writes the code, name
 * and fantasia, toggles the route icon, and rebuilds the contact lines with one TextView per
 * contact from criarViewContato. valorNull supplies fallbacks for null strings throughout.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import selratia.android.Entity.Cliente
import selratia.android.R

class AniversariantesAdapter(contexto: Context, clientes: List<Cliente>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val cliente = mClientes[position]
        val holder: AniversarianteViewHolder
        var view: View
        // A null convertView means there is no row to recycle. The layout is inflated without
        // attaching, and its holder is stored in the tag so recycled rows skip the view lookups.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_aniversariantes_adapter, parent, false)
            holder = AniversarianteViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as AniversarianteViewHolder
        }
        // Contact lines are rebuilt on every bind, since a reused row may hold another client's.
        holder.llAniversariantes.removeAllViews()
        for (contato in cliente.contatos) {
            holder.llAniversariantes.addView(criarViewContato(contato))
        }
        holder.txvCliente.text = "Cliente: ${cliente.codigo} - ${cliente.nome}"
        holder.txvNomeFantaisa.text = "Fantasia: ${valorNull(cliente.fantasia, "--")}"
        // Both branches set visibility because a recycled row keeps whatever its previous client
        // left; GONE also frees the icon's space.
        if (!cliente.isAtendidoRoteiroAtual) {
            holder.llIconeRota.visibility = View.GONE
        } else {
            holder.llIconeRota.visibility = View.VISIBLE
        }
        return view
    }

    fun criarViewContato(contato: Cliente.ContatoCliente): View {
        // Cargo opens a parenthesis and telefone closes it, joined by a bar when both exist. With
        // cargo "Gerente" and telefone "123" the line reads "N (Gerente |Telefone: 123)"; with
        // neither, it is the name followed by two spaces.
        val cargo: String = if (valorNull(contato.cargo, "").isNotEmpty()) {
            "(" + valorNull(contato.cargo, "")
        } else ""
        val telefone: String = if (valorNull(contato.telefone, "").isNotEmpty()) {
            if (cargo.isNotEmpty()) {
                "|Telefone: ${contato.telefone})"
            } else {
                "(Telefone: ${contato.telefone})"
            }
        } else {
            // When only cargo is present, a lone ")" closes the parenthesis that cargo opened.
            if (cargo.isNotEmpty()) ")"
            else ""
        }
        val textView = TextView(mContext)
        textView.text = "${valorNull(contato.nome, "")} $cargo $telefone"
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.preto))
        textView.textSize = 16f
        return textView
    }

    override fun getItem(idx: Int): Cliente {
        return mClientes[idx]
    }

    override fun getItemId(id: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return mClientes.size
    }

    /**
     * Only null is replaced; an empty string passes through unchanged, which is why callers test
     * isNotEmpty afterwards.
     */
    fun valorNull(str: String?, valorPadrao: String): String {
        return str ?: valorPadrao
    }

    private val mContext = contexto
    private val mClientes = clientes

    class AniversarianteViewHolder(view: View) {
        val txvCliente: TextView = view.findViewById(R.id.txtCliente)
        val txvNomeFantaisa: TextView = view.findViewById(R.id.txtFornecedor)
        val llAniversariantes: LinearLayout = view.findViewById(R.id.llCliAniversariantes)
        val llIconeRota: LinearLayout = view.findViewById(R.id.llIconeRota)
    }
}
