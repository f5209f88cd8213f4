/*
 * Imports a database in the background and reports the outcome through callbacks. importarBase
 * first shows the loading state. It then calls Configuracoes.importarBaseDados with the source
 * path, destination, file to unpack, version and database name. A true result leads to
 * executarImportarSucesso, a false result to a "no backup file" alert, and an exception to a
 * generic error alert. The callbacks are invoked on the doAsync background thread, so any UI work
 * in them has to switch to the main thread itself.
 */
package selratia.android.activities

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import org.jetbrains.anko.doAsync

import selratia.android.R

class ImportarBaseAsync (val callBack: InterfaceImportarBaseAsync, val context: Context, val caminho: String, val destino: String, val arquivoDescompactar: String,
                          val Versao: String, val dbName: String,  private val instalacaoInicial: Boolean)
{
    fun importarBase()
    {
        // This is called on the caller's thread before the background work starts.
        callBack.mostrarCarregando()

        doAsync {

            try {

                if (selratia.android.BLL.Configuracoes.importarBaseDados(this@ImportarBaseAsync.caminho,
                                this@ImportarBaseAsync.destino,
                                this@ImportarBaseAsync.arquivoDescompactar,
                                this@ImportarBaseAsync.Versao,
                                this@ImportarBaseAsync.dbName)) {

                    callBack.executarImportarSucesso()
                } else {
                    // A false return is reported to the user as a missing backup file.
                    callBack.mostrarAlertaDialogoResposta("Erro",
                            "Não existe arquivo de backup!!", "OK",
                            ContextCompat.getDrawable(context, R.drawable.ic_circulo_info)!!, null)
                }
            } catch (e:Exception) {
                callBack.mostrarAlertaDialogoResposta("Erro",
                        "Ocorreu um erro ao importar a base de dados!",
                        "OK", ContextCompat.getDrawable(context, R.drawable.ic_circulo_info)!!,
                        null)
            }finally {
                // Being in finally, the loading state is hidden after success, after a false
                // result and after an exception alike.
                callBack.esconderCarregando()
            }
        }
    }
    // CALLBACKS
    interface InterfaceImportarBaseAsync {
        fun mostrarAlertaDialogoResposta(titulo: String, mensagem: String, textoBtnPositivo: String,
                                         icone: Drawable?, cliknListener: DialogInterface.OnClickListener?)
        fun mostrarCarregando()
        fun esconderCarregando()
        fun executarImportarSucesso()
    }
}
