/*
 * Helpers for the stored login. They find a per-package folder on external storage, save the login
 * JSON as one .mxs file after passing it through Seguranca, read it back as a
 * ResultadoComunicacaoVO, and delete it. Each method without a package name calls its
 * ComPackageName twin with a fixed default package. The logged-in flag lives in the same
 * preferences file as ConfiguracaoLib.
 */
package br.com.norvavan.maxmenu.lib.util

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast

import br.com.norvavan.maxmenu.lib.login.modelo.NovidadeVO
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoVO
import br.com.norvavan.maxseguranca.lib.Seguranca
import br.com.norvavan.mxsolucoes.R

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

 class UtilLib {

    companion object {

        /**
         * Builds a new list of five fixed entries on every call.
         */
        fun getNovidadesPadrao(): java.util.ArrayList<NovidadeVO> {
            val novidades = java.util.ArrayList<NovidadeVO>()
            novidades.add(NovidadeVO("Bem-vindo", "Líder em soluções de mobilidade para força de vendas, gestão comercial, logística e trade marketing, a Empresa Modelo contribui para a gestão do negócio de atacadistas distribuidores desde 2009."))
            novidades.add(NovidadeVO("Vendas", "Soluções para o vendedor do atacado distribuidor."))
            novidades.add(NovidadeVO("Gestão Comercial", "Soluções para o diretor, gerente e supervisor comercial."))
            novidades.add(NovidadeVO("Logística", "Soluções para o motorista e gestor de logística."))
            novidades.add(NovidadeVO("Trade Marketing", "Soluções para o promotor de venda."))

            return novidades
        }

        fun getPastaApp(contexto: Context, pastaExterna: Boolean, criarPasta: Boolean): String {
            return getPastaAppComPackageName(contexto, pastaExterna, criarPasta, "br.com.norvavan.maxportal")
        }

        /**
         * When pastaExterna is false, it returns the internal files path and ignores criarPasta
         * and packageName. Otherwise it returns the external path, or an empty string if
         * criarPasta is set and mkdirs fails. When criarPasta is false, the path comes back even
         * if the folder does not exist.
         */
        fun getPastaAppComPackageName(contexto: Context, pastaExterna: Boolean, criarPasta: Boolean, packageName:String): String {
            if (!pastaExterna) {
                return contexto.filesDir.path
            } else {

                val caminho = montarCaminhoPastaAppComPackageName(packageName)
                val pasta = File(caminho)

                if (criarPasta && !pasta.exists()) {
                    if (!pasta.mkdirs()) {
                        return ""
                    }
                }

                return caminho
            }
        }

        /**
         * The path always ends with a separator. For example, package "a.b" gives
         * root/<fixed>/<fixed>/a.b/, and an empty package name stops after the second fixed level.
         */
        fun montarCaminhoPastaAppComPackageName(packageName: String): String {
            var path = Environment.getExternalStorageDirectory().path + File.separator + "Maxima Sistemas" + File.separator + "maxSolucoes" + File.separator
            if (packageName.isNotEmpty()) {
                path = path + packageName + File.separator
            }
            return path
        }

        fun getDiretorioPadrao(contexto: Context, criarPasta: Boolean) : String {
            return getDiretorio(contexto, criarPasta, "br.com.norvavan.maxportal")
        }

        fun getDiretorio(contexto: Context, criarPasta: Boolean, packageName: String) : String {
            // An empty packageName falls back to the default "br.com.norvavan.maxportal"
            // folder.
            if (packageName.isEmpty()) {
                return getPastaApp(contexto, true, criarPasta)
            } else {
                return getPastaAppComPackageName(contexto, true, criarPasta, packageName)
            }
        }

        fun getArquivoLogin(contexto: Context): File? {
           return getArquivoLoginComPackageName(contexto, "br.com.norvavan.maxportal")
        }

        /**
         * Only lists the folder and never creates it. Returns the first .mxs file in listFiles
         * order, which is unsorted. Returns null when the folder is missing or unreadable, or when
         * it holds no .mxs file.
         */
        fun getArquivoLoginComPackageName(contexto: Context, packageName : String): File? {
            var arquivoLoginTemp:File?
            val diretorioPadrao = if (packageName.isEmpty()) File(getDiretorioPadrao(contexto, false)) else File(getDiretorio(contexto, false, packageName))
            for (arquivoLogin in diretorioPadrao.listFiles() ?: return null) {
                arquivoLoginTemp = arquivoLogin
                if (arquivoLogin.name.endsWith(".mxs")) {
                    return arquivoLoginTemp
                }
            }
            return null
        }

        fun getNomeArquivoLogin(contexto: Context): String?{
            return getNomeArquivoLoginComPackageName(contexto, "br.com.norvavan.maxportal")
        }

        fun getNomeArquivoLoginComPackageName(contexto: Context, packageName: String) : String? {
            val arquivoLogin = getArquivoLoginComPackageName(contexto, packageName)

            return arquivoLogin?.name
        }

        fun getResultadoArquivoLogin(contexto: Context): ResultadoComunicacaoVO? {
            return getResultadoArquivoLoginComPackageName(contexto, "br.com.norvavan.maxportal")
        }

        /**
         * Reads the login file, decrypts its text with Seguranca.descriptografar and parses the
         * result with Gson. Any exception is logged and turned into null, including the one
         * lerArquivo throws when no login file exists, so callers only need a null check.
         */
        fun getResultadoArquivoLoginComPackageName(contexto: Context, packageName: String) : ResultadoComunicacaoVO? {
            val seguranca = Seguranca()
            try {
                val arquivoLogin = if (packageName.isEmpty()) UtilLib.getArquivoLogin(contexto) else getArquivoLoginComPackageName(contexto, packageName)
                val jsonResultadoCriptografado = lerArquivo(arquivoLogin)
                val jsonResultado = seguranca.descriptografar(jsonResultadoCriptografado)

                return Gson().fromJson(jsonResultado, ResultadoComunicacaoVO::class.java)
            } catch (ex: Exception) {
                Log.e(UtilLib::class.java.simpleName, "Erro ao carregar o arquivo. Detalhes: " + ex.message)
                return null
            }
        }

        @Throws(IOException::class)
        fun lerArquivo(arquivo: File?): String {
            val bufferedReader = BufferedReader(FileReader(arquivo!!.absoluteFile))
            val conteudo = StringBuilder()
            bufferedReader.forEachLine { conteudo.append(it) }
            bufferedReader.close()
            return conteudo.toString()
        }

        fun setPrefLogado(contexto: Context, logado: Boolean) {
            val sharedPreferences = contexto.getSharedPreferences("MAX_MENU_LIB", Context.MODE_PRIVATE)

            sharedPreferences.edit().putBoolean(contexto.getString(R.string.prefs_login_logado), logado).apply()
        }

        /**
         * Deletes every .mxs file in the package folder, then marks the user as logged out, even
         * if no file existed.
         */
        fun excluirArquivoLoginComPackageName(contexto: Context, packageName: String) {
                val pastaApp : File = File(UtilLib.getDiretorio(contexto, false, packageName))
                pastaApp.listFiles()?.forEach { f -> if (f.name.endsWith(".mxs")) f.delete() }
                setPrefLogado(contexto, false)
        }

        fun salvarResultadoLoginVO(contexto: Context, razaoSocial: String?, resultadoJson: String): Boolean {
            return salvarResultadoLoginVOComPackageName(contexto, "br.com.norvavan.maxportal", razaoSocial, resultadoJson)
        }

        /**
         * Returns false if the folder cannot be created or if any step throws. When something
         * throws, the error text is also shown in a Toast.
         */
        fun salvarResultadoLoginVOComPackageName(contexto: Context, packageName: String, razaoSocial: String?, resultadoJson: String): Boolean {
                try {
                    // Clearing the old .mxs files keeps a single login file, because lookups
                    // return the first one they find.
                    UtilLib?.excluirArquivoLoginComPackageName(contexto, packageName)
                    val diretorio = UtilLib.getDiretorio(contexto, true, packageName)
                    val diretorioVO = File(diretorio)
                    // getDiretorio returns an empty string if it fails to create the folder.
                    // File("") does not exist and cannot be made, so that case ends here with
                    // false.
                    if (!diretorioVO.exists()) {
                        if (!diretorioVO.mkdirs()) {
                            return false
                        }
                    }
                    // Strips all whitespace from razaoSocial and appends the result to the folder
                    // path, which already ends with a separator. For example, "Loja Azul" becomes
                    // <folder>LojaAzul.mxs.
                    val arquivoPath = diretorio + razaoSocial?.replace("\\s".toRegex(), "") + ".mxs"
                    val arquivo = File(arquivoPath)
                    val seguranca = Seguranca()
                    val resultadoJsonCriptografado = seguranca.criptografar(resultadoJson)
                    arquivo.writeText(resultadoJsonCriptografado)
                } catch (ex: Exception) {
                    Toast.makeText(contexto, ex.toString(), Toast.LENGTH_SHORT).show()
                    return false
                }
                return true
            }

        /**
         * Closes the raw body, the error body and the raw response in that order. Each close has
         * its own try, so a RuntimeException from one does not skip the rest. A null response or
         * body is skipped.
         */
        fun <T>  fecharChamada(chamada: Response<T>?) {
            try {
                chamada?.raw()?.body()?.close()
            } catch (e: RuntimeException) {
            }

            try {
                chamada?.errorBody()?.close()
            } catch (e: RuntimeException) {
            }


            try {
                chamada?.raw()?.close()
            } catch (e: RuntimeException) {
            }
        }
    }
}
