/*
 * Mutable holder for codControleFormula and its list of String comandos.
 */
package selratia.android.maxformulas

data class DadosFormula(var codControleFormula:Long, var comandos:MutableList<String>){
}
