/*
 * Fixed values describing the app: the permission labels shown to the user and a terms-of-use
 * link.
 */
package br.com.velvador.maxlgpd.lib.model

class Dados {
  val nomeApp: String = ""
  val permissoes: List<String> = mutableListOf(
    "Internet",
    "Leitura/Escrita de arquivos ",
    "Câmera",
    "Localização"
  )
  val linkTermos: String = "https://terms.example/termos-de-uso-app.html"
}
