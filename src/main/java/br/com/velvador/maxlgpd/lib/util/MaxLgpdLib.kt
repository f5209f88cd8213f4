package br.com.velvador.maxlgpd.lib.util

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import br.com.velvador.maxlgpd.lib.data.Preferences
import br.com.velvador.maxlgpd.lib.model.Dados
import br.com.velvador.maxlgpd.lib.model.Login

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The terms of use (LGPD): which data and permissions the app uses, with a link to the full text.
 * The user and company are given through the builder calls; the acceptance is kept with them and
 * its date in the library's preferences, and limparDados forgets it.
 */
class MaxLgpdLib(private val contexto: Context) {

  private val preferences = Preferences(contexto)
  private val dados = Dados()
  private var producao = false
  private var nomeUsuario = ""
  private var loginUsuario = ""
  private var codigoUsuario = ""
  private var nomeEmpresa = ""
  private var codigoEmpresa = ""
  private var codigoMaxima = ""
  private var nomeProduto = ""

  fun modoProducao(producao: Boolean) = apply { this.producao = producao }
  fun nomeUsuario(nome: String?) = apply { nomeUsuario = nome ?: "" }
  fun loginUsuario(login: String?) = apply { loginUsuario = login ?: "" }
  fun codigoUsuario(codigo: String?) = apply { codigoUsuario = codigo ?: "" }
  fun nomeEmpresa(nome: String?) = apply { nomeEmpresa = nome ?: "" }
  fun codigoEmpresa(codigo: String?) = apply { codigoEmpresa = codigo ?: "" }
  fun codigoMaxima(codigo: String?) = apply { codigoMaxima = codigo ?: "" }
  fun nomeProduto(nome: String?) = apply { nomeProduto = nome ?: "" }

  fun limparDados() = preferences.limparDados()

  /**
   * Shows the terms; contexto must be an Activity. Until they are accepted the dialog asks for the
   * acceptance, afterwards it shows when they were accepted. aoAceitar runs once they are
   * accepted, at once when they already were.
   */
  fun validarAceiteTermos(aoAceitar: (() -> Unit)?) {
    val aceite = if (preferences.termosAceitos) preferences.dadosLogin else null
    val mensagem = StringBuilder(nomeProduto.ifEmpty { dados.nomeApp })
      .append(" usa:\n")
    dados.permissoes.forEach { mensagem.append("\n• ").append(it) }
    mensagem.append("\n\nOs termos completos estão em ").append(dados.linkTermos)
    if (aceite != null) mensagem.append("\n\nAceitos em ").append(aceite.dataAceite)

    val builder = AlertDialog.Builder(contexto)
      .setTitle("Termos de uso")
      .setMessage(mensagem.toString())
      .setNeutralButton("Ler termos") { _, _ -> abrirTermos() }
    if (preferences.termosAceitos) {
      builder.setPositiveButton("OK", null)
      aoAceitar?.invoke()
    } else {
      builder.setCancelable(false)
        .setNegativeButton("Agora não", null)
        .setPositiveButton("Aceito") { _, _ ->
          preferences.dadosLogin = Login(nomeUsuario, loginUsuario, codigoUsuario, nomeEmpresa, codigoEmpresa, codigoMaxima,
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date()), nomeProduto, producao)
          preferences.termosAceitos = true
          aoAceitar?.invoke()
        }
    }
    builder.show()
  }

  private fun abrirTermos() {
    try {
      contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dados.linkTermos)))
    } catch (e: ActivityNotFoundException) {
      android.widget.Toast.makeText(contexto, dados.linkTermos, android.widget.Toast.LENGTH_LONG).show()
    }
  }
}
