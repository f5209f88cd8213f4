package selratia.android.utilities

import selratia.android.App

fun Double.formatarPontuacao(): String {
    return App.numFormatDecimals.format(this)
}

fun Double.formatarParaPeso(): String {
    return "${App.numFormatDecimals.format(this)} KG"
}

/**
 * All three formats share App.numFormatDecimals, so decimals and separators come from that one
 * formatter.
 */
fun Double.formatarParaReal(): String {
    return "R$ ${App.numFormatDecimals.format(this)}"
}
