package selratia.android.utilities

import selratia.android.App

fun Double.formatarPontuacao(): String {
    return App.numFormatDecimals.format(this)
}

fun Double.formatarParaPeso(): String {
    return "${App.numFormatDecimals.format(this)} KG"
}

fun Double.formatarParaReal(): String {
    return "R$ ${App.numFormatDecimals.format(this)}"
}

/**
 * JvmName is needed because each wrapper would otherwise compile to the same static signature as
 * the extension it calls.
 */
@JvmName("formatarValorPontuacao")
fun formatarPontuacao(valor: Double): String = valor.formatarPontuacao()

@JvmName("formatarValorParaPeso")
fun formatarParaPeso(valor: Double): String = valor.formatarParaPeso()

@JvmName("formatarValorParaReal")
fun formatarParaReal(valor: Double): String = valor.formatarParaReal()
