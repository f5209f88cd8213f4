/*
 * Plain mutable holder of product, client and activity codes, an SKU count, a discount percentage
 * and combo data, all defaulting to zero or false.
 */
package selratia.android.Entity

class EscolhaCerta(
        var codigoProduto : Int = 0,
        var codigoprodutoComprado : Int = 0,
        var codigoCliente : Int = 0,
        var codigoRamoAtividade : Int = 0,
        var quantidadeSku : Int = 0,
        var percentualDesconto: Double = 0.0,
        var codgrupocombosku : Int = 0,
        var temcombo : Boolean = false
)
