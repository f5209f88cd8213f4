/*
 * Shows a chain of modal circular message dialogs in an Activity: an optional text from the
 * MSGCIRCULAR setting, then each loaded message followed by its attachments, one dialog at a time.
 * Callers call criar with the Activity, then ExibirMensagemCircular. Each OK button opens the next
 * dialog, so callbacks drive the chain by passing the message index i and attachment index z,
 * while listMensagens is shared state read at every step. Each dialog inflates a fresh layout and
 * rebinds the view fields. Attachments render as video for mp4 and as a Glide-loaded image
 * otherwise.
 */
package selratia.android.utilities

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide

import norvavan.android.Data.Utilities.Primitives
import norvavan.android.Util.Log

import selratia.android.BLL.Configuracoes
import selratia.android.BLL.MensagemCircularPersonalizadaBll
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.R

class GerenciadorDeMensagemCircular {
    /**
     * Set by criar; until it is set, ExibirMensagemCircular returns without showing anything.
     */
    lateinit var act: Activity

    /**
     * Read once when the object is built, with an empty-string default. It is shown when the list
     * is empty, or as the fallback for a lone id-1 entry with empty text.
     */
    val mensagemCircular = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MSGCIRCULAR", "")
    val msgsCircularesPersonalizadas = MensagemCircularPersonalizadaBll().carregaMensagensCircularesPersonalizadas()

    lateinit var linearLayout: ScrollView
    lateinit var imageView: ImageView
    lateinit var videoView: VideoView
    lateinit var videoControllerFrame: FrameLayout
    lateinit var progressBar: ProgressBar
    /**
     * Records whether a tap opened the video controls; the touch listener in
     * configuraVideoViewCircularPersonalizada toggles it.
     */
    var exibindoMenuVideoCircular = false
    lateinit var mensagem: TextView
    lateinit var contatadorMensagem: TextView
    lateinit var mediaController: MediaController

    /**
     * A var because ExibirMensagemCircular can replace it with a filtered copy; every later step
     * indexes into whatever it holds at that moment.
     */
    var listMensagens = MensagemCircularPersonalizadaBll().carregaMensagensCircularesComAnexo()

    fun semMenuPorPadrao(): GerenciadorDeMensagemCircular {
        exibindoMenuVideoCircular = false
        return this
    }

    /**
     * Must run before ExibirMensagemCircular; it returns this so the calls can be chained.
     */
    fun criar(atividade: Activity): GerenciadorDeMensagemCircular {
        act = atividade
        return this
    }

    fun ExibirMensagemCircular()
    {
        if (!::act.isInitialized) return;

        // The try covers only the synchronous part; the OK callbacks run later, outside it.
        try {
            if(listMensagens.isNotEmpty()) {
                // A lone entry with id 1 is shown as a plain dialog, falling back to the
                // MSGCIRCULAR setting when its text is empty. After OK, only that entry's
                // attachments follow.
                if(listMensagens.any{it.id == 1} && listMensagens.size == 1) {
                    if(!Primitives.IsNullOrEmpty(listMensagens[0].mensagem)) {
                        val builder = AlertDialog.Builder(act)
                        builder.setMessage(listMensagens[0].mensagem) // Mensagem
                            .setTitle("Mensagem Circular") // Titulo do dialog
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.dialogIcon)
                            .setNeutralButton("OK") { _, _ -> exibirDialogAnexo(0, 0)
                            }
                        builder.create().show()
                    } else if(!Primitives.IsNullOrEmpty(mensagemCircular)){
                        val builder = AlertDialog.Builder(act)
                        builder.setMessage(mensagemCircular) // Mensagem
                            .setTitle("Mensagem Circular") // Titulo do dialog
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.dialogIcon)
                            .setNeutralButton("OK") { _, _ -> exibeMensagensCircularesPersonalizadas(0)
                            }
                        builder.create().show()
                    }
                } else {
                    // With two or more entries, or one entry whose id is not 1, every id-1 entry
                    // is dropped. For example, ids [1,5,7] become [5,7], and the counter then
                    // reads "1 de 2".
                    listMensagens = listMensagens.filter { it.id != 1 }.toMutableList()
                    exibeMensagensCircularesPersonalizadas(0)
                }
            } else if(!Primitives.IsNullOrEmpty(mensagemCircular)){
                // With an empty list only the setting text appears; the chain call after OK finds
                // no index 0 and shows nothing more.
                val builder = AlertDialog.Builder(act)
                builder.setMessage(mensagemCircular) // Mensagem
                    .setTitle("Mensagem Circular") // Titulo do dialog
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.dialogIcon)
                    .setNeutralButton("OK") { _, _ ->
                        exibeMensagensCircularesPersonalizadas(0) // Clique e vai para a proxima mensagem
                    }
                builder.create().show()
            }
        } catch (e: Exception) {
            Log.e("PESALES","Problemas ao carregar mensagem circular")
        }
    }

    /**
     * Shows message i as a text dialog with a position counter, and its OK moves to the message's
     * first attachment. A message with empty text skips straight to its attachments. A message
     * with neither text nor attachments ends the chain, and so does an index at or past the end.
     */
    fun exibeMensagensCircularesPersonalizadas(i: Int) {

        if(listMensagens.size > i) {
            val builder = AlertDialog.Builder(act)
            // Inflating fresh views gives each dialog its own layout, so the fields point at the
            // one being shown.
            inicializaViewsMensagemCircularPersonalizada()
            if (listMensagens.isNotEmpty()) {
                if (listMensagens[i].mensagem.isNotEmpty()) {
                    mensagem.visibility = View.VISIBLE
                    mensagem.text = listMensagens[i].mensagem
                    // For i = 0 in a list of 3 this reads "1 de 3 Mensagens".
                    contatadorMensagem.text = "${i+1} de ${listMensagens.size} Mensagens"
                    builder.setView(linearLayout)
                        .setCancelable(false)
                        .setIconAttribute(android.R.attr.dialogIcon)
                        .setNeutralButton("OK") { _, _ ->
                            exibirDialogAnexo(i,0)
                        }
                    builder.create().show()
                } else if (listMensagens[i].listaAnexo.isNotEmpty()) {
                    exibirDialogAnexo(i, 0)
                }
            }
        }
    }

    /**
     * Shows attachment z of message i, and its OK asks for z+1; once z reaches the attachment
     * count it moves on to message i+1. For two attachments the calls run (i,0), (i,1), (i,2), and
     * the last call hands over to message i+1.
     */
    fun exibirDialogAnexo(i: Int, z: Int){
        inicializaViewsMensagemCircularPersonalizada()
        // Attachment dialogs reuse the message layout but hide its text.
        mensagem.visibility = View.GONE
        if (listMensagens[i].listaAnexo.size > z) {
            val builder = AlertDialog.Builder(act)

            if (listMensagens[i].listaAnexo.isNotEmpty()) {
                // An attachment with an empty link or extension still gets a dialog, only without
                // media, so the OK chain keeps going.
                if (listMensagens[i].listaAnexo[z].link!!.isNotEmpty()
                    && listMensagens[i].listaAnexo[z].extensao!!.isNotEmpty())
                {
                    configuraViewPersonalizada(i, z)
                }
                builder.setView(linearLayout)
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.dialogIcon)
                    .setNeutralButton("OK") { _, _ ->
                        exibirDialogAnexo(i, z + 1)
                    }
                builder.create().show()
            }
        } else exibeMensagensCircularesPersonalizadas(i + 1) // Sem mais anexos: segue para a proxima mensagem
    }

    fun inicializaViewsMensagemCircularPersonalizada() {
        linearLayout = LayoutInflater.from(act).inflate(R.layout.view_mensagem_circular_custom, null) as ScrollView
        imageView = linearLayout.findViewById(R.id.imgMensagem)
        videoView = linearLayout.findViewById(R.id.videoView)
        videoControllerFrame = linearLayout.findViewById(R.id.videoControllerFrame)
        progressBar = linearLayout.findViewById(R.id.progressBar)
        mensagem = linearLayout.findViewById(R.id.mensagem)
        contatadorMensagem = linearLayout.findViewById(R.id.contador_mensagem)
    }

    /**
     * Picks the media view by extension: "mp4" in any letter case plays in the VideoView, and
     * anything else is loaded from the link into the ImageView by Glide.
     */
    fun configuraViewPersonalizada(i:Int, z:Int){
        if (listMensagens[i].listaAnexo[z].link!!.isNotEmpty()
            && listMensagens[i].listaAnexo[z].extensao!!.isNotEmpty()
        ) {
            if("mp4".equals(listMensagens[i].listaAnexo[z].extensao, true)) {
                imageView.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                // The spinner stays until the player reports a video size.
                progressBar.visibility = View.VISIBLE

                val uri =
                    Uri.parse(listMensagens[i].listaAnexo[z].link)

                configuraVideoViewCircularPersonalizada(uri)

            } else {
                imageView.visibility = View.VISIBLE
                videoView.visibility = View.GONE
                Glide.with(act)
                    .load(listMensagens[i].listaAnexo[z].link)
                    .into(imageView)
            }
        }
    }

    /**
     * Playback starts as soon as the player is prepared, while the controls are wired only when a
     * video size is reported.
     */
    fun configuraVideoViewCircularPersonalizada (uri: Uri){
        // Draws the video surface above its window so it shows over the dialog.
        videoView.setZOrderOnTop(true)
        videoView.setVideoURI(uri)
        videoView.setOnPreparedListener { mediaPlayer: MediaPlayer ->
            mediaPlayer
                .setOnVideoSizeChangedListener { _, _, _ ->
                    progressBar.visibility = View.GONE

                    mediaController = MediaController(act)
                    videoView.setMediaController(mediaController)
                    mediaController.setAnchorView(videoView)
                    (mediaController.parent as ViewGroup).removeView(mediaController)
                    videoControllerFrame.addView(mediaController)
                    mediaController.visibility = View.GONE
                    exibindoMenuVideoCircular = false
                    videoView.setOnTouchListener { view, motionEvent ->
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            // The isShowing check covers the case where the controller already hid
                            // itself after its timeout while the flag was still true.
                            if (exibindoMenuVideoCircular && mediaController.isShowing) {
                                mediaController.hide()
                                mediaController.visibility = View.GONE
                                exibindoMenuVideoCircular = false
                            } else {
                                mediaController.visibility = View.VISIBLE
                                // The controller auto-hides after 2000 ms. The flag is not reset
                                // by that, so the showing state is checked as well.
                                mediaController.show(2000)
                                exibindoMenuVideoCircular = true
                            }
                        }
                        // performClick keeps accessibility click handling; returning true consumes
                        // the event, so VideoView's own onTouchEvent is skipped.
                        view.performClick()
                        true
                    }
                }
            videoView.start()
        }
    }
}
