/*
 * Stateless formula helpers: one substitutes a known number into a formula and evaluates it with
 * the given Duktape engine, the other collects the formula's bracketed variable names.
 */
package selratia.android.Sync

import com.squareup.duktape.Duktape

import java.util.HashMap
import java.util.regex.Pattern

class MotorFormula{
    companion object{
        //substitui a variavel pelo valor conhecido e avalia a formula
        fun executarReverso(formula: String, vNumeroConhecido : Double, variavelReversa : String,
                            duktape: Duktape): Double{
            val equacaoFinal = formula.replace(variavelReversa,vNumeroConhecido.toString(),false)
            val ret = duktape.evaluate(equacaoFinal)
            return ret.toString().toDouble()
        }

        fun buscarVariaveisFormulas(formula: String): HashMap<String,String>{
            val vRetorno = HashMap<String,String>()
            val patern = Pattern.compile("\\[(.*?)\\]")
            val matcher = patern.matcher(formula)
            while(matcher.find()){
                // group() keeps the brackets, so "[A]*[B]+[A]" yields the keys "[A]" and "[B]",
                // each mapped to an empty string.
                vRetorno[matcher.group()] = ""
            }
            return vRetorno
        }
    }
}
