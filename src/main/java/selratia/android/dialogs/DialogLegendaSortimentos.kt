package selratia.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selratia.android.Entity.FaixaSortimento
import selratia.android.R
import selratia.android.adapters.AdapterFaixaSortimento
import selratia.android.interfaces.IFaixasSortimento

/**
 * Lists the sortment ranges. The list and the callback must be set through newInstance before the
 * dialog is shown, because onResume reads both lateinit fields; the list is kept in the arguments.
 */
class DialogLegendaSortimentos : AppCompatDialogFragment() {

    lateinit var legendas: ArrayList<FaixaSortimento>
    lateinit var iFaixasSortimento: IFaixasSortimento

    companion object {
        var TAG = "Dialog_Sortimento"
    }

    /**
     * Sets the fields on this same instance and returns it, so it is called on a dialog already
     * created, as in DialogLegendaSortimentos().newInstance(lista, callback).
     */
    fun newInstance(legendas: ArrayList<FaixaSortimento>, iFaixasSortimento: IFaixasSortimento): DialogLegendaSortimentos {
        this.legendas = legendas
        this.iFaixasSortimento = iFaixasSortimento
        arguments = Bundle().apply { putSerializable("LEGENDAS", legendas) }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog gets its list back from the arguments and its
        // callback from the screen that hosts it.
        @Suppress("UNCHECKED_CAST")
        legendas = arguments?.getSerializable("LEGENDAS") as ArrayList<FaixaSortimento>
        if (!::iFaixasSortimento.isInitialized)
            iFaixasSortimento = activity as IFaixasSortimento
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        dialog?.setTitle("Legendas Sortimento")
        return inflater.inflate(R.layout.dialog_legenda_sortimentos, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The adapter is rebuilt on every resume, so the list always shows the current contents of
        // legendas.
        initAdapter(legendas, iFaixasSortimento)
    }

    fun initAdapter(list: ArrayList<FaixaSortimento>, iFaixasSortimento: IFaixasSortimento) {
        view!!.let {
            val recyclerView = it.findViewById<RecyclerView>(R.id.recyclerViewSortimentos)
            if (recyclerView != null) {
                recyclerView.layoutManager = LinearLayoutManager(context);
                // With no context the adapter stays null and the list shows nothing.
                var mAdapter: AdapterFaixaSortimento? = context?.let { context ->
                    AdapterFaixaSortimento(
                            list, context, iFaixasSortimento, this)
                }
                recyclerView.adapter = mAdapter
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
