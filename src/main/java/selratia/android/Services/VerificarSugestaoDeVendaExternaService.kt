/*
 * Background service that fetches external sales suggestions, stores them, records summary
 * messages and notifies the user. onHandleIntent reads the suggestion type from the intent and
 * starts the async task on the thread pool with this service as its listener. It then blocks on a
 * latch until OnResultadoSugestoes counts it down or a minute passes. The callback saves the
 * products, writes one message per run of equal order hashes and posts a single notification
 * listing the distinct client codes. mTipoSugestao is set for each intent and is read by
 * tipoDeSugestao to build the message titles.
 */
package selratia.android.Services

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build

import androidx.core.app.NotificationCompat

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import selratia.android.BLL.SugestaoMaxPromotorBll
import selratia.android.Entity.MensagemSugestao
import selratia.android.Entity.ProdutoSugerido
import selratia.android.R
import selratia.android.activities.ActSplashScreen
import selratia.android.asynctask.VerificarSugestaoDeVendaExternaAsyncTask
import selratia.android.interfaces.VerificarSugestoesListener
import selratia.android.utilities.ConstantesFirestore

class VerificarSugestaoDeVendaExternaService : IntentService("SUGESTOES"), VerificarSugestoesListener {
    /**
     * Used when the intent carries no type; it also decides the message title.
     */
    var mTipoSugestao: String = "MAX_PROMOTOR"
    /**
     * Null until the first intent arrives; the callback uses a safe call, so a missing latch is
     * simply skipped.
     */
    private var fimDaVerificacao: CountDownLatch? = null

    override fun onHandleIntent(intent: Intent?) {
        val extras = intent?.extras
        mTipoSugestao = extras?.getString("TIPO_SUGESTAO_MAX_FIREBASE")
            ?: "MAX_PROMOTOR"
        val asyncTask = VerificarSugestaoDeVendaExternaAsyncTask(this, mTipoSugestao)
        asyncTask.addListenerResultados(this)
        // The latch is created before the task starts, so an answer that arrives early still finds
        // it.
        fimDaVerificacao = CountDownLatch(1)
        // get() only waits for the task's own background work; the suggestions arrive separately
        // through the listener.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get()
        // The Firestore answer reaches OnResultadoSugestoes later, on the main thread; the service
        // waits for it (no answer comes offline or without a database, hence the limit).
        fimDaVerificacao?.await(1, TimeUnit.MINUTES)
    }

    override fun OnResultadoSugestoes(sugestoes: List<ProdutoSugerido>?) {
        try {
            // An empty result still releases the latch through finally, so the service does not
            // wait the full minute.
            if (sugestoes.isNullOrEmpty()) return

            // If saving reports false, no message is written and no notification is posted.
            val boolean = SugestaoMaxPromotorBll().salvarProduto(sugestoes)
            if (!boolean) return

            salvarMensagemDeSugestao(sugestoes)
            exibirNotificacao(sugestoes)
        } finally {
            // Runs on every path, including exceptions, so onHandleIntent always stops waiting.
            fimDaVerificacao?.countDown()
        }
    }

    fun salvarMensagemDeSugestao(sugestoes: List<ProdutoSugerido>) {
        // Relies on the caller's non-empty check and on non-null hashes; a null hashPedido throws.
        var dataSugestao = sugestoes[0].dataHoraCriacao
        var hashPedido = sugestoes[0].hashPedido!!
        var lista = "Produtos sugeridos: \n"
        // Grouping assumes equal hashes are adjacent; hashes A, A, B give two messages, one with
        // two lines dated by the first A and one with B's line.
        for (sugestao in sugestoes) {
            //Quando alterar o HASH salva a mensagem com os produtos. Inicializa o hash e a lista. Esse seguimento é para soubermos quais produtos fazem parte do mesmo pedido.
            if (!hashPedido.contentEquals(sugestao.hashPedido!!)) {

                val strMensagem = MensagemSugestao()
                strMensagem.titulo = "Sugestão de Venda $tipoDeSugestao"
                strMensagem.mensagem = lista
                strMensagem.dataSugestao = dataSugestao
                SugestaoMaxPromotorBll().SalvarMensagem(strMensagem)

                // Each new group takes its date from its first item.
                dataSugestao = sugestao.dataHoraCriacao
                hashPedido = sugestao.hashPedido!!
                lista = "Produtos sugeridos: \n"
            }

            lista += "Cliente: "+sugestao.codigoCliente + " | Produto: "+sugestao.codigoProduto+ " -> "+sugestao.descricao + " | Qt: " + sugestao.quantidade+ " \n"

        }

        // The last group never causes a hash change inside the loop, so it is saved here; every
        // call therefore saves at least one message.
        val strMensagem = MensagemSugestao()
        strMensagem.titulo = "Sugestão de Venda $tipoDeSugestao"
        strMensagem.mensagem = lista
        strMensagem.dataSugestao = dataSugestao
        SugestaoMaxPromotorBll().SalvarMensagem(strMensagem)
    }

    fun exibirNotificacao(mProdutoSugeridos: List<ProdutoSugerido>) {

        val msgBigText = obterClientes(mProdutoSugeridos)

        val style = NotificationCompat.InboxStyle()
        style.addLine("Sugestões de vendas para os seguintes clientes:")
        style.addLine(msgBigText);
        style.addLine("Acesse o aplicativo Pedido de Vendas para efetuar o pedido");

        val notificationIntent = Intent(this, ActSplashScreen::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time; Android
        // 12 and later require a mutability flag.
        val contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val actionIntent = NotificationCompat.Action(R.mipmap.ic_check_ok, "ABRIR", contentIntent)
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Android 8+ shows only a notification posted on a channel.
        val canal = packageName + "_sugestoes"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(canal, "Sugestões de venda", NotificationManager.IMPORTANCE_HIGH))
        val notificationBuilder = NotificationCompat.Builder(this, canal)
        notificationBuilder.setSmallIcon(R.drawable.ic_pedido_venda_branco)
        notificationBuilder.setContentTitle("Novas Sugestões de Venda")
        notificationBuilder.setContentText("Existem novas sugestões de venda")
        notificationBuilder.setAutoCancel(true)
        // The pattern alternates wait and vibrate in milliseconds, starting with a wait, so seven
        // entries give three 300 ms pulses.
        notificationBuilder.setVibrate(longArrayOf(300, 300, 300, 300, 300, 300, 300))
        notificationBuilder.setSound(sound)
        notificationBuilder.setStyle(style)
        notificationBuilder.addAction(actionIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(ConstantesFirestore.COD_NOTIFICACAO_SUGESTAO_MAXPROMOTOR, notificationBuilder.build())
    }

    fun obterClientes(produtoSugerido: List<ProdutoSugerido>): String {

        val codigoClientes = ArrayList<Int>()
        for (sugestao in produtoSugerido) {
            // Keeps the order in which clients are first seen; contains is a linear scan.
            if (!codigoClientes.contains(sugestao.codigoCliente)) {
                codigoClientes.add(sugestao.codigoCliente)
            }
        }

        // For example, codes [12, 7] print as "[12, 7]" and become "12, 7" once the brackets are
        // removed.
        var clientes = codigoClientes.toString()
        clientes = clientes.replace("[", "")
        clientes = clientes.replace("]", "")

        return clientes
    }


    val tipoDeSugestao: String
        get() {

            // An unknown type is titled MaxPromotor, the same as the default.
            when (mTipoSugestao) {
                "MAX_PROMOTOR" -> return "MaxPromotor"
                "MAX_CATALOGO" -> return "MaxCatálogo"
                else -> return "MaxPromotor"
            }
        }

}
