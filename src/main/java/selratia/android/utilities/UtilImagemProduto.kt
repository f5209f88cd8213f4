/*
 * Copies a product photo to one fixed file in a folder under the external storage root, then
 * offers it to other apps through a send intent. compartilharImagem runs the copy and the share on
 * an AsyncTask pool thread, with a spinner dialog on screen until the task ends: onPreExecute
 * shows it and onPostExecute dismisses it. Each copy overwrites the same foto_temp.png, and
 * excluirFotoCompartilhada deletes that same path once sharing is no longer needed.
 */
package selratia.android.utilities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import norvavan.android.Util.Log

class UtilImagemProduto {

    companion object {
        @SuppressLint("StaticFieldLeak")
        fun compartilharImagem(caminhoFotoInterna: File, contexto: Context) {

            object : AsyncTask<Unit, Unit, Unit>() {

                /**
                 * The dialog is built lazily on its first use in onPreExecute, so the instance
                 * that is shown is the same one dismissed later.
                 */
                private val dialogo by lazy { ProgressDialog(contexto) }

                override fun doInBackground(vararg params: Unit?) {
                    try {

                        val caminhoTemporarioFotoCompartilhada = criarCopiaExterna(caminhoFotoInterna)
                        compartilhar(caminhoTemporarioFotoCompartilhada, contexto)

                    } catch (e: IOException) {
                        // An I/O failure while copying is only logged and nothing is shared;
                        // onPostExecute still closes the dialog.
                        Log.i("ERRO_COMPARTILHAR_IMAGEM", e.message ?: "Sem mensagem de erro")
                    }
                }

                override fun onPreExecute() {
                    super.onPreExecute()

                    with(dialogo) {
                        setTitle("Processando Imagem...")
                        setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        // Not cancelable, so the user cannot close the spinner while the copy is
                        // still running.
                        setCancelable(false)
                        show()
                    }
                }

                override fun onPostExecute(result: Unit?) {
                    super.onPostExecute(result)

                    dialogo.dismiss()
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


        }

        /**
         * FileNotFoundException is thrown when the source photo or the destination cannot be
         * opened. Other IOExceptions from the transfer also propagate to the caller. The result of
         * mkdir is ignored, so a folder that cannot be created shows up later as a failure to open
         * the destination.
         */
        @Throws(FileNotFoundException::class)
        fun criarCopiaExterna(foto: File): File {
            val pasta = run {
                val pastaTemporaria = Environment.getExternalStorageDirectory().toString() + File.separator + "Maxima Sistemas"
                val f = File(pastaTemporaria)
                if (!f.exists()) {
                    f.mkdir()
                }
                return@run f
            }

            return run {
                // The name is fixed, so each call replaces the previous shared copy.
                val arquivoDestino = File(pasta.path, "foto_temp.png")
                // use closes both channels even when the transfer throws. The transfer copies from
                // position 0 for the full source size.
                FileInputStream(foto).channel.use { origem ->
                    FileOutputStream(arquivoDestino).channel.use { destino ->
                        origem.transferTo(0, origem.size(), destino)
                    }
                }

                return@run arquivoDestino
            }
        }

        fun compartilhar(fotoTemporaria: File, contexto: Context) {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException if the file is outside the paths configured for that
            // provider.
            val uriCompat = FileProvider.getUriForFile(contexto, contexto.packageName + ".provider", fotoTemporaria)
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uriCompat)
                type = "image/*"
            }

            contexto.startActivity(intent)
        }

        /**
         * Rebuilds the same path that criarCopiaExterna writes to. The delete result is ignored,
         * so a missing file is not an error.
         */
        fun excluirFotoCompartilhada() {
            val pastaTemporaria = Environment.getExternalStorageDirectory().toString() + File.separator + "Maxima Sistemas"
            val fotoTemporariaASerExcluida = File(pastaTemporaria, "foto_temp.png")
            fotoTemporariaASerExcluida.delete()
        }
    }
}
