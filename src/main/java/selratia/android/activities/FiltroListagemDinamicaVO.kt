/*
 * Carries listing filter values, with defaults of code 0, an empty description and all flags
 * false.
 */
package selratia.android.activities

public data class FiltroListagemDinamicaVO (
        var codigo:Int = 0,
        var descricao:String = "",
        var vIspesquisaCod:Boolean = false,
        var vIsPesquisaNome:Boolean = false,
        val pIncludeAll:Boolean = false
        )
{
}
