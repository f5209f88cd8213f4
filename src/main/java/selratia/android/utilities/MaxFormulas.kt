/*
 * Evaluates price formulas as JavaScript with Duktape after filling placeholders by plain text
 * replacement. It also finds the pre-tax price that produces a given final price by bisection over
 * the formula. Every Duktape context is created per call and closed in finally, and variable
 * discovery is delegated to MotorFormula.buscarVariaveisFormulas.
 */
package selratia.android.utilities

import android.util.Log
import com.squareup.duktape.Duktape
import selratia.android.Sync.MotorFormula

class MaxFormulas {

    companion object{

        fun executarFormulaPrecoSemImposto(formula: String, nomeFormula : String, precoSemImposto: Double) :Double{

            val formulaCompletaFinal = formula
                    .replace("#NOME_FORMULA#", nomeFormula)
                    .replace("[PRECOSEMIMPOSTO]", precoSemImposto.toString())

            val duktape = Duktape.create()
            try {

            val result = duktape.evaluate(formulaCompletaFinal)

            val precoFinal =  result.toString().toDouble()

            return precoFinal
            } finally {
                duktape.close()
            }

        }

        /**
         * Returns the formula's single variable name. It throws unless exactly one variable is
         * found, so the loop always returns its first and only key.
         */
        @Throws(IllegalArgumentException::class)
        fun checarFormulaReverso(formula: String): String {

            val variaveis = MotorFormula.buscarVariaveisFormulas(formula)

            if (variaveis.size != 1) throw IllegalArgumentException("Verificar a formula pois ela contém mais de uma variável para poder achar o Reverso")

            var varaivelSelecionada = ""

            for ( (v, k) in variaveis) {
                varaivelSelecionada  = v
                return v
            }

            return varaivelSelecionada
        }

        /**
         * Each variable name is replaced as raw text by its mapped value. A name missing from
         * variaveis makes getValue throw NoSuchElementException, which is only logged, and the
         * name stays in the formula.
         */
        fun getFormulaImpostos(formula: String, variaveis: HashMap<String, String>): String {
            var formulaReverso = formula

            val variaveisFormula = MotorFormula.buscarVariaveisFormulas(formula)

            for ( (v, k) in variaveisFormula) {

                try{
                    formulaReverso = formulaReverso.replace(v, variaveis.getValue(v))

                }catch (e: Exception){
                    Log.e("MotorFormula",e.toString())
                }

            }
            return formulaReverso
        }

        /**
         * Bisection over [0, precoFinal] assumes the formula rises with the input. For x*1.2 and
         * 120, the steps go 60→72, so the lower bound moves, then 90→108, and they converge on
         * 100. When the result is always below the input, as with x*0.8, the lower bound climbs
         * toward precoFinal without ever meeting EPSILON, and -1.0 is returned after 1000
         * iterations.
         */
        fun calcularPrecoSemImpostoNew(precoFinal: Double , formula: String, nomeFomrula :String ): Double{
            var precoSemImposto = -1.0
            val EPSILON = 0.0000001

            val formulaCompletaFinal = formula.replace("#NOME_FORMULA#", nomeFomrula)

            val duktape = Duktape.create()
            try {

            var varaivelSelecionada = checarFormulaReverso(formulaCompletaFinal)

            if (varaivelSelecionada == ""){
                return precoSemImposto
            }

            var limiteInf = 0.0
            var limiteSup = precoFinal
            var i = 0

            // Bisection search for the price without taxes
            while (true) {
                precoSemImposto = (limiteInf + limiteSup) / 2.0

                val resultadoFinal = MotorFormula.executarReverso(formulaCompletaFinal,precoSemImposto,"[PRECOSEMIMPOSTO]", duktape)
                val diff = resultadoFinal - precoFinal

                // Verifica se a diferença está dentro da margem de erro especificada
                if (Math.abs(diff) <= EPSILON) {
                    break
                }

                // A NaN diff moves neither bound, so it runs to the iteration limit.
                if (diff < 0.0) {
                    limiteInf = precoSemImposto
                } else if (diff > 0.0) {
                    limiteSup = precoSemImposto
                }

                i++

                if (i > 999){
                    precoSemImposto = -1.0
                    break
                }

            }


            return precoSemImposto
            } finally {
                duktape.close()
            }
        }


    }
}
