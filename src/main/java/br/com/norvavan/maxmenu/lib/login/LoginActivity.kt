package br.com.norvavan.maxmenu.lib.login

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import br.com.norvavan.maxmenu.lib.api.ApiServiceLib
import br.com.norvavan.maxmenu.lib.login.modelo.ResultadoComunicacaoVO
import br.com.norvavan.maxmenu.lib.login.modelo.UsuarioLoginVO
import br.com.norvavan.maxmenu.lib.util.MaxMenuLib
import br.com.norvavan.maxmenu.lib.util.UtilLib
import br.com.norvavan.maxmenu.lib.util.permissaoArmazenamentoConcebida

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The portal login, started by MaxMenuLib.exibirTelaLogin for request 9100. The login and password
 * go to the portal's conta/ service; on success the result is saved as the login file of the
 * package named in the "br.com.norvavan.maxportal" extra, and returned as RESULTADO with RESULT_OK.
 */
class LoginActivity : AppCompatActivity() {

    private var packageNameIntent = "br.com.norvavan.maxportal"
    private lateinit var edtLogin: EditText
    private lateinit var edtSenha: EditText
    private lateinit var btnEntrar: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MaxMenuLib.contexto = applicationContext
        intent?.getStringExtra("br.com.norvavan.maxportal")?.let { packageNameIntent = it }

        edtLogin = EditText(this).apply {
            hint = "Login"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        edtSenha = EditText(this).apply {
            hint = "Senha"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        btnEntrar = Button(this).apply {
            text = "Entrar"
            setOnClickListener { logar() }
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(32, 32, 32, 32)
        layout.addView(edtLogin)
        layout.addView(edtSenha)
        layout.addView(btnEntrar)
        setContentView(layout)

        this.permissaoArmazenamentoConcebida()
    }

    private fun logar() {
        val login = edtLogin.text.toString().trim()
        val senha = edtSenha.text.toString()
        if (login.isEmpty() || senha.isEmpty()) {
            exibirMensagem("Informe o login e a senha.")
            return
        }
        btnEntrar.isEnabled = false
        ApiServiceLib().service.logar(UsuarioLoginVO(login, senha)).enqueue(object : Callback<ResultadoComunicacaoVO> {
            override fun onResponse(call: Call<ResultadoComunicacaoVO>, response: Response<ResultadoComunicacaoVO>) {
                btnEntrar.isEnabled = true
                val resultado = response.body()
                if (response.isSuccessful && resultado != null && resultado.success) {
                    concluir(resultado)
                } else {
                    val erros = resultado?.errors?.joinToString("\n") ?: ""
                    exibirMensagem(if (erros.isEmpty()) "Login ou senha inválidos." else erros)
                }
            }

            override fun onFailure(call: Call<ResultadoComunicacaoVO>, t: Throwable) {
                btnEntrar.isEnabled = true
                exibirMensagem("Não foi possível conectar ao servidor. " + (t.message ?: ""))
            }
        })
    }

    private fun concluir(resultado: ResultadoComunicacaoVO) {
        if (UtilLib.salvarResultadoLoginVOComPackageName(this, packageNameIntent, resultado.data.usuario.email, Gson().toJson(resultado))) {
            UtilLib.setPrefLogado(this, true)
            setResult(Activity.RESULT_OK, intent.putExtra("RESULTADO", resultado))
            finish()
        } else {
            exibirMensagem("Não foi possível salvar o arquivo de login. Tente novamente.")
        }
    }

    private fun exibirMensagem(msg: String) {
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton("OK", null)
            .show()
    }
}
