/*
 * Shows a "continue as" screen for a user whose login result arrives in the CONTINUAR_COMO extra,
 * with a swipeable pager of news items. Pressing continue turns that result into JSON, stores it
 * through UtilLib under a target package name and the user's email, marks the user as logged in
 * and returns the result to the caller. Switching user opens the login screen through MaxMenuLib.
 * A successful login result coming back under request code 9100 is returned the same way, but
 * without the save step.
 */
package br.com.norvavan.maxmenu.lib.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.norvavan.maxmenu.lib.login.modelo.ContinuarComoVO
import br.com.norvavan.maxmenu.lib.login.modelo.NovidadeVO
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoVO
import br.com.norvavan.maxmenu.lib.util.MaxMenuLib
import br.com.norvavan.maxmenu.lib.util.UtilLib
import br.com.norvavan.maxmenu.lib.util.permissaoArmazenamentoConcebida
import br.com.norvavan.mxsolucoes.R
import br.com.norvavan.portalmxs.ScreenSlidePageFragment

import com.google.gson.Gson
import com.pixelcan.inkpageindicator.InkPageIndicator

class ContinuarComoActivity : AppCompatActivity() {

    /**
     * Set from the intent in onCreate. continuar reads the user's email from it, whatever result
     * it is passed.
     */
    lateinit var continuarComoVO: ContinuarComoVO
    /**
     * Package name under which continuar stores the login JSON. The default applies unless the
     * caller sends a replacement extra.
     */
    private var packageNameItent = "br.com.norvavan.maxportal"

    private lateinit var pageAdapter: PagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuar_como)
        this.permissaoArmazenamentoConcebida()

        if (intent == null) {
            continuar(Activity.RESULT_CANCELED, ResultadoComunicacaoVO())
        } else {
            continuarComoVO = intent.getParcelableExtra<ContinuarComoVO>("CONTINUAR_COMO") as ContinuarComoVO
            // The extra's key is the same string as the default value, and a missing extra keeps
            // the default.
            packageNameItent = intent.getStringExtra("br.com.norvavan.maxportal") ?: packageNameItent
            val texto = "Continuar como " + continuarComoVO.resultadoComunicacaoVO.data.usuario.nome

            findViewById<TextView>(R.id.activity_continuar_como_txv_texto).text = StringBuilder(texto!!).toString()

            // An empty list falls back to UtilLib.getNovidadesPadrao(), so the pager shows the
            // default news when the caller sends none.
            var novidades = if (!continuarComoVO.novidades.isEmpty()) continuarComoVO.novidades else UtilLib.getNovidadesPadrao()
            pageAdapter = ScreenSlidePagerAdapter(supportFragmentManager, novidades)
            val pager = findViewById<ViewPager>(R.id.pager)
            pager.adapter = pageAdapter
            findViewById<InkPageIndicator>(R.id.indicator).setViewPager(pager);

            findViewById<TextView>(R.id.activity_continuar_como_txv_trocar_usuario).setOnClickListener {
                MaxMenuLib.exibirTelaLogin(this)
            }
            findViewById<LinearLayout>(R.id.activity_continuar_como_btn_continuar).setOnClickListener {
                continuar(Activity.RESULT_OK, continuarComoVO.resultadoComunicacaoVO)
            }
            findViewById<TextView>(R.id.activity_continuar_como_nome_cliente).text = continuarComoVO.resultadoComunicacaoVO.data.cliente.nome
            findViewById<TextView>(R.id.activity_continuar_como_nome_usuario).text = continuarComoVO.resultadoComunicacaoVO.data.usuario.nome

        }
    }

    /**
     * The result is returned and the logged-in preference set only when the save succeeds. On
     * failure a dialog is shown and the screen stays open for another try. The finish() call
     * inside enviarResultado does not stop this method, so setPrefLogado still runs after it.
     */
    fun continuar(resultado: Int, resultadoComunicacaoVO: ResultadoComunicacaoVO) {

        val usuario = continuarComoVO.resultadoComunicacaoVO.data.usuario.email

        val jsonLoginVO: String = Gson().toJson(resultadoComunicacaoVO)

        if (UtilLib.salvarResultadoLoginVOComPackageName(this,
                packageNameItent, usuario, jsonLoginVO)) {
            enviarResultado(resultado, resultadoComunicacaoVO)
            UtilLib.setPrefLogado(this, true)
        } else {
            exibirMensagem(this, "Não foi possível salvar o arquivo de login. Tente novamente.")
        }
    }

    /**
     * Reuses the launching intent, so every extra the caller sent, CONTINUAR_COMO included, goes
     * back along with RESULTADO.
     */
    fun enviarResultado(res: Int, resultadoComunicacaoVO: ResultadoComunicacaoVO) {
        val intent = this.intent // intent que me chamou e ja existe
        intent.putExtra("RESULTADO", resultadoComunicacaoVO) // atribuo os valores ao intent chamador
        this.setResult(res, intent) // this.. context desta activity atual informo o resultado e o intent a ser devolvido com os valores atribuidos
        this.finish()
    }

    /**
     * Any other request code, a result that is not OK or a missing RESULTADO extra leaves this
     * screen open. Unlike continuar, this path neither saves the login JSON nor sets the logged-in
     * preference.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Retorno da tela de login
        if (9100 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data!!.hasExtra("RESULTADO")) {
                    Log.e("ResultMenuLib", "valor: ${data.getParcelableExtra<ResultadoComunicacaoVO>("RESULTADO")}")
                    val resultadoComunicacaoVO = data.getParcelableExtra<ResultadoComunicacaoVO>("RESULTADO")

                    enviarResultado(Activity.RESULT_OK, resultadoComunicacaoVO as ResultadoComunicacaoVO)
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or a tap outside it. The OK button has no listener
     * and only closes it.
     */
    fun exibirMensagem(context: Context, msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setTitle(getString(R.string.titulo_aviso))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.label_OK), null)
        builder.show()
    }

    /**
     * Creates one page per NovidadeVO, each a ScreenSlidePageFragment built from its titulo and
     * mensagem. The state adapter lets off-screen pages be destroyed and rebuilt from the list.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var list: List<NovidadeVO>) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Fragment =
            ScreenSlidePageFragment.newInstance(list[position].titulo, list[position].mensagem)
    }

}
