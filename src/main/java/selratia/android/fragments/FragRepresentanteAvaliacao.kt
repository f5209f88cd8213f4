/*
 * Shows a gauge with a seller's evaluation score over a date range the user picks. When the view
 * is created, the gauge's three colored bands and its range are read from the stored evaluation
 * scale. The button opens the start-date picker; confirming it opens the end-date picker, and
 * confirming that writes both dates to the labels and starts a background load. The load computes
 * the score for the current user's rcaId on a worker thread, animates the gauge on the UI thread,
 * and keeps a progress dialog up until the thread finishes. dataInicio and dataFim are lateinit
 * and only the pickers set them, so the load can run only after that dialog chain.
 */
package selratia.android.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.github.anastr.speedviewlib.SpeedView

import norvavan.android.Util.DatePickerDialog

import org.joda.time.LocalDate

import selratia.android.App
import selratia.android.BLL.AvaliacaoEscalaBLL
import selratia.android.BLL.AvaliacaoEscalaDesempenhoBLL
import selratia.android.BLL.AvaliacaoResultadoBll
import selratia.android.R
import selratia.android.utilities.DateUtils
import selratia.android.utilities.FragAba

class FragRepresentanteAvaliacao : FragAba() {

    /**
     * Duration in milliseconds of each needle animation passed to speedTo.
     */
    private val SPEED_TIME = 5000L

    /**
     * Lazy, so each picker is built on first use in onViewCreated, when context and
     * fragmentManager are available.
     */
    private val dataInicioDialog: DatePickerDialog by lazy { DatePickerDialog(context, fragmentManager) }
    private val dataFimDialog: DatePickerDialog by lazy { DatePickerDialog(context, fragmentManager) }

    /**
     * Reading either date before a picker callback has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataInicio: LocalDate
    private lateinit var dataFim: LocalDate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.frag_representante_avaliacao, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btnAlterar).setOnClickListener { dataInicioDialog.show() }

        // The setup calls only register callbacks, so running them after the click listener is
        // attached changes nothing until the user presses the button.
        setupConfiguracoesIniciais()
        setupDataInicio()
        setupDataFim()
    }

    /**
     * Maps the scale's low, medium and high bands to gauge colors and thresholds. Any exception,
     * including one from a !! on a missing color or limit, becomes a toast and leaves the gauge as
     * the layout defined it.
     */
    private fun setupConfiguracoesIniciais() {
        try {
            val bll = AvaliacaoEscalaBLL()
            // Dispose runs in finally, so the BLL is released even when buscar throws; the outer
            // catch then shows the toast.
            val avaliacaoEscala = try { bll.buscar() } finally { bll.Dispose() }
            // A scale without codAvaliacao leaves the gauge unchanged and shows no message.
            if (avaliacaoEscala.codAvaliacao != null){
                val avaliacaoEscalaDesempenho = AvaliacaoEscalaDesempenhoBLL(avaliacaoEscala)
                // color is passed to resources.getColor below, so it holds a color resource id
                // that is resolved there to an ARGB value.
                val baixa = avaliacaoEscalaDesempenho.valorBaixaVelocidade.cor!!.color
                val media = avaliacaoEscalaDesempenho.valorMediaVelocidade.cor!!.color
                val alta = avaliacaoEscalaDesempenho.valorAltaVelocidade.cor!!.color
                requireView().findViewById<SpeedView>(R.id.speedview_avaliacao).apply {
                    lowSpeedColor = activity!!.resources.getColor(baixa)
                    mediumSpeedColor = activity!!.resources.getColor(media)
                    highSpeedColor = activity!!.resources.getColor(alta)
                    // The band limits are percentages of the gauge range. With min 0, max 10 and
                    // lowSpeedPercent 40, the low band ends at 4; the high band covers everything
                    // above mediumSpeedPercent.
                    lowSpeedPercent = avaliacaoEscalaDesempenho.valorBaixaVelocidade.maximoValor!!
                    mediumSpeedPercent = avaliacaoEscalaDesempenho.valorMediaVelocidade.maximoValor!!
                    setMinMaxSpeed(avaliacaoEscala.minFaixaIndicador!!.toFloat(), avaliacaoEscala.maxFaixaIndicador!!.toFloat())
                }

            }
        }
        catch (ex: Exception){
            Toast.makeText(context, getString(R.string.frag_representante_erro_busca_resultado), Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupDataInicio() {
        // Year is hidden and month typing is disabled; each callback stores dataInicio, closes
        // this picker and opens the end picker.
        dataInicioDialog.apply {
            setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false)
            setVisibleField(DatePickerDialog.FieldDatePicker.YEAR, View.GONE)
            setTile(getString(R.string.frag_representante_dialog_titulo))

            // mes is raised by one before building the LocalDate, which takes months 1 to 12, so
            // mes 0 gives January.
            setClick({ dataInicio = LocalDate(this.ano, this.mes+1, this.dia); this.dismiss(); dataFimDialog.show() },
                    {_,_,_,_ -> dataInicio = dataInicioDialog.selectedDate; this.dismiss(); dataFimDialog.show()})
        }
    }

    private fun setupDataFim() {
        // Each callback stores dataFim, closes this picker, then refreshes the labels and reloads
        // the score.
        dataFimDialog.apply {
            setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false)
            setVisibleField(DatePickerDialog.FieldDatePicker.YEAR, View.GONE)
            setTile(getString(R.string.frag_representante_dialog_fim_titulo))

            // An end date before the start date only warns the user; the dates are still applied
            setClick({
                dataFim = LocalDate(dataFimDialog.ano, dataFimDialog.mes+1, dataFimDialog.dia)
                val data = LocalDate(dataFimDialog.ano, dataFimDialog.mes+1, dataFimDialog.dia)
                // LocalDate's compareTo is used here, so an end date equal to the start date
                // raises no alert.
                if (data < dataInicio) alertaUsuario()
                dataFim = data
                this.dismiss()
                atualizarDatas()
            }, {_, _, _, _ ->
                dataFim = LocalDate(dataFimDialog.ano, dataFimDialog.mes, dataFimDialog.dia)
                val data = LocalDate(dataFimDialog.ano, dataFimDialog.mes, dataFimDialog.dia)
                if (data < dataInicio) alertaUsuario()
                dataFim = data
                this.dismiss()
                atualizarDatas()
            })
        }
    }

    private fun carregarAvaliacao() {
        // The dialog is shown on the calling UI thread and the score work goes to a new thread so
        // the UI does not block.
        App.ProgressDialogShow(activity, getString(R.string.frag_represenante_dialog_carregando))
        object: Thread() {
            override fun run() {
                super.run()
                // The BLL is built and the score computed on this worker thread; setarDadosUI
                // posts the gauge update to the UI thread.
                val bll = AvaliacaoResultadoBll()
                setarDadosUI(bll)
                // Posted after setarDadosUI returns, including after a failure, since setarDadosUI
                // catches its own exceptions; if the activity is gone by then, nothing is posted.
                activity?.runOnUiThread { App.ProgressDialogDismiss(activity) }
            }
        }.start()
    }

    /**
     * Runs on the worker thread. On success the needle moves to the score; on any exception it
     * moves back to 0 and a toast is shown.
     */
    private fun setarDadosUI(bll: AvaliacaoResultadoBll) {
        try {
            // toDate turns the Joda dates into java.util.Date for the BLL.
            val nota = bll.calcularNotaVendedor(App.getUsuario().rcaId, dataInicio.toDate(), dataFim.toDate())
            activity?.runOnUiThread {
                view?.findViewById<SpeedView>(R.id.speedview_avaliacao)?.apply {
                    speedTo(nota, SPEED_TIME)
                }
            }
        }
        catch (ex: Exception){
            activity?.runOnUiThread {
                view?.findViewById<SpeedView>(R.id.speedview_avaliacao)?.speedTo(0f, SPEED_TIME)
                Toast.makeText(context, getString(R.string.frag_representante_erro_busca_resultado), Toast.LENGTH_SHORT).show()
            }
        }
        finally {
            // Runs after the UI updates are posted, not after they have run.
            bll.Dispose()
        }
    }

    private fun atualizarDatas() {
        // Both labels use a two-digit day, a two-digit month and a four-digit year separated by
        // slashes; the reload starts only after both are set.
        requireView().findViewById<TextView>(R.id.txtDataInicial)?.text = DateUtils.formataDataToString(dataInicio.toDate(), "dd/MM/yyyy")
        requireView().findViewById<TextView>(R.id.txtDataFinal)?.text = DateUtils.formataDataToString(dataFim.toDate(), "dd/MM/yyyy")
        carregarAvaliacao()
    }

    private fun alertaUsuario() {
        val alerta = AlertDialog.Builder(context)
        alerta.setTitle(R.string.frag_representante_dialog_alerta_titulo)
        alerta.setMessage(R.string.frag_representante_dialog_alerta_mensagem)
        // The OK button has no listener and only closes the alert; show does not block, so the
        // caller goes on at once.
        alerta.setNeutralButton("OK", null)
        alerta.create().show()
    }

    override fun getTabName(): String = "Avaliação Representante"

    override fun onDestroyView() = super.onDestroyView()

}
