/*
 * Shows the delivery status of one order: a header with driver, times and durations, a five-step
 * truck timeline, and a list of per-product delivery occurrences. onCreate binds the views, reads
 * the order code from the intent and tries the local store first. When that yields nothing, it
 * starts a remote fetch with the refresh spinner shown, and a swipe also triggers the fetch. Every
 * load path ends in atualizarView, which rebuilds the list, writes the current data back to the
 * local store and redraws the header and timeline from entregasSync, the one shared piece of
 * state. Before fetching, a battery-saver check may ask the user to confirm.
 */
package selratia.android.activities

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.text.SimpleDateFormat
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import selratia.android.App
import selratia.android.BLL.Entregas
import selratia.android.R
import selratia.android.maxpedido.arquitetura.PedidoEnvioHelper
import selratia.android.model.entregas.EntregasSync
import selratia.android.model.entregas.OcorrenciasEntregaTela

class EntregaActivity : AppCompatActivity() {

    /**
     * All these views are bound in configurarBindView, which onCreate calls right after
     * setContentView; because they are lateinit, reading any of them before that call throws.
     */
    lateinit var textViewEntregaMotoristaDescricao: TextView
    lateinit var textViewEntregaPrevisaoChegadaDescricao: TextView
    lateinit var textViewEntregaHorarioTempoEsperaDescricao: TextView
    lateinit var textViewEntregaHorarioSaidaDescricao: TextView
    lateinit var textViewEntregaHorarioTerminoDescricao: TextView
    lateinit var textViewEntregaHorarioChegadaDescricao: TextView
    lateinit var textViewEntregaTempoMedioAtendimentoDescricao: TextView
    lateinit var textViewTimelineEntregaStatus: TextView

    lateinit var imageViewEntregaCaminhaoUm: ImageView
    lateinit var imageViewEntregaCaminhaoDois: ImageView
    lateinit var imageViewEntregaCaminhaoTres: ImageView
    lateinit var imageViewEntregaCaminhaoQuatro: ImageView
    lateinit var imageViewEntregaCaminhaoCinco: ImageView

    lateinit var imageViewEntregaCaminhaoStepUm: ImageView
    lateinit var imageViewEntregaCaminhaoStepDois: ImageView
    lateinit var imageViewEntregaCaminhaoStepTres: ImageView
    lateinit var imageViewEntregaCaminhaoStepQuatro: ImageView

    lateinit var recyclerViewEntrega: RecyclerView
    lateinit var entregaSwipe: SwipeRefreshLayout

    /**
     * The order code from the intent extra, kept as text; every use converts it back with toLong.
     * A missing extra gives 0 and so the text "0".
     */
    lateinit var codigoNuvem: String
    /**
     * Current delivery data, null until the local load or a remote fetch succeeds. Everything
     * atualizarView draws is read from it.
     */
    var entregasSync: EntregasSync? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrega)

        configurarBindView()
        val bundle = intent.extras
        codigoNuvem = bundle?.getLong("codigoNuvem", 0).toString()


        try {
            entregasSync = Entregas().carregarEntregaPedido(codigoNuvem.toLong())
        } catch (e: Exception) {
            // nothing stored locally; the remote lookup below handles it
        }

        // Each swipe refetches the same order; entregasSync is replaced only when the fetch
        // returns data.
        entregaSwipe.setOnRefreshListener {
            consultarPedidoEspecifico(codigoNuvem.toLong())
        }
        // The spinner is turned on before the fetch because every exit of atualizarDados(token,
        // url, codigo), and the battery dialog's cancel, turn it off again.
        if (entregasSync == null) {
            entregaSwipe.isRefreshing = true
            consultarPedidoEspecifico(codigoNuvem.toLong())
        }

        // This runs at once even while the fetch is pending, so a fresh screen first shows only
        // the label row and a dimmed first step. The fetch result then calls atualizarView again.
        atualizarView()
    }

    fun configurarBindView() {
        entregaSwipe = findViewById(R.id.entregaSwipe)
        recyclerViewEntrega = findViewById(R.id.recyclerViewEntrega)

        imageViewEntregaCaminhaoUm = findViewById(R.id.imageViewEntregaCaminhaoUm)
        imageViewEntregaCaminhaoDois = findViewById(R.id.imageViewEntregaCaminhaoDois)
        imageViewEntregaCaminhaoTres = findViewById(R.id.imageViewEntregaCaminhaoTres)
        imageViewEntregaCaminhaoQuatro = findViewById(R.id.imageViewEntregaCaminhaoQuatro)
        imageViewEntregaCaminhaoCinco = findViewById(R.id.imageViewEntregaCaminhaoCinco)

        imageViewEntregaCaminhaoStepUm = findViewById(R.id.imageViewEntregaCaminhaoStepUm)
        imageViewEntregaCaminhaoStepDois = findViewById(R.id.imageViewEntregaCaminhaoStepDois)
        imageViewEntregaCaminhaoStepTres = findViewById(R.id.imageViewEntregaCaminhaoStepTres)
        imageViewEntregaCaminhaoStepQuatro = findViewById(R.id.imageViewEntregaCaminhaoStepQuatro)

        textViewEntregaMotoristaDescricao = findViewById(R.id.textViewEntregaMotoristaDescricao)
        textViewEntregaHorarioSaidaDescricao =
            findViewById(R.id.textViewEntregaHorarioSaidaDescricao)
        textViewEntregaPrevisaoChegadaDescricao =
            findViewById(R.id.textViewEntregaPrevisaoChegadaDescricao)
        textViewEntregaHorarioChegadaDescricao =
            findViewById(R.id.textViewEntregaHorarioChegadaDescricao)
        textViewEntregaHorarioTerminoDescricao =
            findViewById(R.id.textViewEntregaHorarioTerminoDescricao)
        textViewEntregaHorarioTempoEsperaDescricao =
            findViewById(R.id.textViewEntregaHorarioTempoEsperaDescricao)
        textViewEntregaTempoMedioAtendimentoDescricao =
            findViewById(R.id.textViewEntregaTempoMedioAtendimentoDescricao)
        textViewTimelineEntregaStatus =
            findViewById(R.id.textViewTimelineEntregaStatus)

    }

    fun atualizarView() {
        // The first row is a label row built from fixed strings, so the adapter gets the labels
        // plus one row per occurrence; with no data the list holds only this row.
        val listaOcorrenciasEntrega = arrayListOf<OcorrenciasEntregaTela>()
        listaOcorrenciasEntrega.add(
            OcorrenciasEntregaTela(
                codProd = "",
                descricaoProd = "Produto",
                quantidade = "Qt.",
                quantidadeFalta = "Qtd. Falta",
                quantidadeAvaria = "Qtd. Avaria",
                quantidadeDevolucao = "Qtd. Devolução"
            )
        )
        entregasSync?.ocorrenciasEntrega?.forEach {
            listaOcorrenciasEntrega.add(
                OcorrenciasEntregaTela(
                    codProd = it.codProd.toString(),
                    descricaoProd = it.descricaoProd.toString(),
                    quantidade = it.quantidade.toString(),
                    quantidadeFalta = it.quantidadeFalta.toString(),
                    quantidadeAvaria = it.quantidadeAvaria.toString(),
                    quantidadeDevolucao = it.quantidadeDevolucao.toString()
                )
            )
        }
        // Persisting happens on every redraw, including the one in onCreate with data just read
        // from the store.
        atualizarDados()
        preencherDadosCabecalho()
        timeline()
        // The divider decoration is added only once, however often atualizarView runs.
        recyclerViewEntrega.layoutManager = LinearLayoutManager(this)
        if (recyclerViewEntrega.itemDecorationCount == 0) {
            recyclerViewEntrega.addItemDecoration(
                DividerItemDecoration(
                    recyclerViewEntrega.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        recyclerViewEntrega.adapter = EntregaAdapter(listaOcorrenciasEntrega)
    }

    /**
     * Chooses between update and insert by what verificarEntregaPedido returns for this order
     * code. Zero or more takes the update path with entregasSync as it is; a negative value
     * inserts, and only when entregasSync is non-null.
     */
    fun atualizarDados() {

        if (Entregas().verificarEntregaPedido((codigoNuvem.toLong())) >= 0) {
            Entregas().updateEntregaPedido(entregasSync)
        } else {
            entregasSync?.let { Entregas().inserirEntregaPedido(it) }
        }
    }


    fun consultarPedidoEspecifico(codigo: Long) {
        val sf = getSharedPreferences("PESalesPrefs", MODE_PRIVATE)
        // With no stored token, atualizarDados(token, url, codigo) only clears the spinner.
        val token = sf.getString("TOKENDADOSENTREGA", null)

        // Base address passed to PedidoEnvioHelper together with the token and the order code.
        val url ="https://entregas-api.example/v1"

        // On Xiaomi devices the vendor setting read by isPowerSaveModeHuaweiXiaomi decides; on
        // every other device the platform PowerManager flag decides. In both cases an active saver
        // shows a dialog that lets the user continue, and otherwise the fetch starts directly.
        if (isDeviceXiaomi()) {
            if (isPowerSaveModeHuaweiXiaomi(this)) {
                showBatterySaverAlert(this,token,url,codigo)
            } else {
                atualizarDados(token,url,codigo)
            }
        } else {
            if (isBatterySaverOn(this)) {
                showBatterySaverAlert(this, token,url,codigo)
            } else {
                atualizarDados(token,url,codigo)
            }
        }
    }

    /**
     * The fetch requires a non-null token and an available network. A null token skips the fetch
     * and only clears the spinner.
     */
    fun atualizarDados(token: String?, url: String?,codigo:Long) {

        if (token != null) {
            // With no network a dialog is shown and the spinner cleared; no request is made.
            val carregamento = App.isNetworkAvailable()
            if (carregamento) {
                // The network call runs off the main thread. Storing the result, the database write
                // and the view updates run inside uiThread.
                doAsync {
                    // A null url skips the request and ends in the not-found toast.
                    val responseString = if (url != null) {
                        PedidoEnvioHelper().consultarStatusEntregaPedidoSync(url, token, codigo)
                    } else {
                        null
                    }
                    uiThread {
                        if (responseString != null) {
                            entregasSync = responseString
                            // The fetched data is persisted and the whole screen, product list
                            // included, is rebuilt on the main thread.
                            atualizarView()
                            Toast.makeText(applicationContext, "Dados Atualizados!", Toast.LENGTH_LONG).show()
                        } else
                            Toast.makeText(
                                applicationContext,
                                "Nenhum registro foi encontrado!",
                                Toast.LENGTH_LONG
                            ).show()
                        // The spinner is cleared for both a successful and an empty result.
                        entregaSwipe.isRefreshing = false
                    }
                }
            } else {
                showNoInternetDialog(this)
                entregaSwipe.isRefreshing = false
            }
        } else {
            entregaSwipe.isRefreshing = false
        }
    }

    /**
     * Reads vendor-specific integer keys from Settings.System, where a value of 1 counts as power
     * saving on. A key that is absent on the device raises SettingNotFoundException, which is
     * taken as off. Manufacturers other than the two named return false.
     */
    fun isPowerSaveModeHuaweiXiaomi(context: Context): Boolean {
        return when {
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) -> {
                try {
                    Settings.System.getInt(
                        context.contentResolver,
                        "POWER_SAVE_MODE_OPEN"
                    ) == 1
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            }

            Build.MANUFACTURER.equals("Huawei", ignoreCase = true) -> {
                try {
                    Settings.System.getInt(
                        context.contentResolver,
                        "SmartModeStatus"
                    ) == 1
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Confirming runs atualizarDados(token, link, codigo), which clears the spinner itself.
     * Backing out or tapping outside fires the cancel listener, which clears it here. The dialog
     * has no negative button.
     */
    fun showBatterySaverAlert(context: Context, token: String?, link: String, codigo:Long) {
        AlertDialog.Builder(context)
            .setTitle("Modo de Economia de Bateria Ativado")
            .setMessage("O modo de economia de bateria está ativado. Isso pode afetar a sincronização dos dados. Considere desativá-lo para melhor desempenho.")
            .setPositiveButton("Continuar") { _, _ ->
                atualizarDados(token,link,codigo)
            }
            .setOnCancelListener {
                entregaSwipe.isRefreshing = false
            }
           .show()
    }

    /**
     * The comparison ignores case, so any casing of the manufacturer name matches.
     */
    fun isDeviceXiaomi(): Boolean {
        return "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    /**
     * Uses the framework's PowerManager.isPowerSaveMode, which reflects the system-wide battery
     * saver.
     */
    fun isBatterySaverOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    fun showNoInternetDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Sem Conexão")
            .setMessage("Verifique sua conexão com a internet e tente novamente.")
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Raises to 0.9 the alpha of each step the status has reached. The thresholds do not follow
     * step order: Tres needs 4 and Quatro needs 3, so status 3 lights Um, Dois and Quatro, and
     * status 4 lights Um to Quatro. Cinco has no step marker and needs 5 or more. Views below
     * their threshold keep their current alpha. With no data, only Um and its marker are set, to
     * 0.1.
     */
    fun timeline() {
        if (entregasSync != null) {
            if (entregasSync!!.status >= 1) {
                imageViewEntregaCaminhaoUm.alpha = 0.9F
                imageViewEntregaCaminhaoStepUm.alpha = 0.9F
            }
            if (entregasSync!!.status >= 2) {
                imageViewEntregaCaminhaoDois.alpha = 0.9F
                imageViewEntregaCaminhaoStepDois.alpha = 0.9F
            }
            if (entregasSync!!.status >= 4) {
                imageViewEntregaCaminhaoTres.alpha = 0.9F
                imageViewEntregaCaminhaoStepTres.alpha = 0.9F
            }
            if (entregasSync!!.status >= 3) {
                imageViewEntregaCaminhaoQuatro.alpha = 0.9F
                imageViewEntregaCaminhaoStepQuatro.alpha = 0.9F
            }
            if (entregasSync!!.status >= 5) {
                imageViewEntregaCaminhaoCinco.alpha = 0.9F
            }
        } else {
            imageViewEntregaCaminhaoUm.alpha = 0.1F
            imageViewEntregaCaminhaoStepUm.alpha = 0.1F
        }
    }

    /**
     * Every header field is reset first, to "--" and the status to empty, so values from an
     * earlier load do not linger when the new data lacks them. Departure and expected arrival are
     * shown through toString, while arrival and end times go through the pattern below.
     */
    fun preencherDadosCabecalho() {
        // SimpleDateFormat built this way uses the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        textViewEntregaMotoristaDescricao.text = "--"
        textViewEntregaHorarioSaidaDescricao.text = "--"
        textViewEntregaPrevisaoChegadaDescricao.text = "--"
        textViewEntregaHorarioChegadaDescricao.text = "--"
        textViewEntregaHorarioTerminoDescricao.text = "--"
        textViewEntregaHorarioTempoEsperaDescricao.text = "--"
        textViewEntregaTempoMedioAtendimentoDescricao.text = "--"
        textViewTimelineEntregaStatus.text = ""

        if (entregasSync != null) {
            val entrega = entregasSync!!
            if (entrega.motorista != null) {
                textViewEntregaMotoristaDescricao.text = entrega.motorista
            }
            if (entrega.dataSaida != null) {
                textViewEntregaHorarioSaidaDescricao.text = entrega.dataSaida.toString()
            }
            if (entrega.previsaoChegada != null) {
                textViewEntregaPrevisaoChegadaDescricao.text = entrega.previsaoChegada.toString()
            }
            if (entrega.dataChegada != null) {
                textViewEntregaHorarioChegadaDescricao.text =
                    simpleDateFormat.format(entrega.dataChegada).toString()
            }
            if (entrega.dataTermino != null) {
                textViewEntregaHorarioTerminoDescricao.text =
                    simpleDateFormat.format(entrega.dataTermino).toString()
            }
            // These two fields are always set from their minute counts, zero included.
            textViewEntregaHorarioTempoEsperaDescricao.text =
                calculaHoraMinuto(entrega.tempoEsperaMinutos)
            textViewEntregaTempoMedioAtendimentoDescricao.text =
                calculaHoraMinuto(entrega.tempoMedioAtendimentoMinutos)


            // Codes 0 to 4 have labels; any other code, 5 included, leaves the status text empty.
            textViewTimelineEntregaStatus.text = when (entrega.status) {
                0 -> {
                    "Nenhum"
                }
                1 -> {
                    "Saiu para entrega"
                }
                2 -> {
                    "Chegou no cliente"
                }
                3 -> {
                    "Ocorrencia na entrega"
                }
                4 -> {
                    "Entrega Finalizada"
                }
                else -> {
                    ""
                }
            }

        }
    }

    /**
     * Turns a minute count into Portuguese hour and minute text. For example, 125 splits into 2
     * and 5 and gives "2 horas e 5 minutos", 60 gives "1 hora" with no minutes part, and 61 gives
     * "1 hora e 1 minuto". Below 60 only the singular or plural choice applies, so 0 and 1 both
     * use "minuto", and a negative count is printed as it is, for example -5 gives "-5 minuto".
     */
    fun calculaHoraMinuto(minutos: Int): String {
        var hora = ""
        if (minutos >= 60) {
            val horas = minutos / 60
            val minutosRestantes = minutos % 60
            if (horas > 0) {
                hora += if (horas > 1) "$horas horas" else "$horas hora"
            }
            // The joining " e " is added only when both an hour part and a minute part will
            // appear.
            if (horas > 0 && minutosRestantes > 0) {
                hora += " e "
            }
            if (minutosRestantes > 0) {
                hora += if (minutosRestantes > 1) "$minutosRestantes minutos" else "$minutosRestantes minuto"
            }
        } else {
            hora += if (minutos > 1) "$minutos minutos" else "$minutos minuto"
        }
        return hora
    }
}
