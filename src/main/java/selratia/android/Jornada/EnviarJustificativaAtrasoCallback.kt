/*
 * Receives the combined success flag from AsyncTaskEnviarJustificativaAtraso. It is nullable to
 * match onPostExecute.
 */
package selratia.android.Jornada

interface EnviarJustificativaAtrasoCallback {
    fun onResult(sucesso: Boolean?)
}
