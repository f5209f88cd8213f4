/*
 * Plain data holder passed to salvarJustificativaAtraso by AsyncTaskEnviarJustificativaAtraso.
 */
package selratia.android.Jornada

class JustificativaAtraso(
    val data: String,
    val hora: String,
    val usuario: String,
    val codigousuario: Int,
    val justificativa: String
) {
}
