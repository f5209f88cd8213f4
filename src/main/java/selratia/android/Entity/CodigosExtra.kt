/*
 * Bundles product, supplier, section, department and main-product codes with a weight, all
 * defaulting to zero, and compares by identity.
 */
package selratia.android.Entity

class CodigosExtra(val codProduto: Int = 0,
                   val codFornecedor: Int = 0,
                   val codSecao: Int = 0,
                   val codDepartamento: Int = 0,
                   val codProdutoPrincipal: Int = 0,
                   val peso: Double = 0.0)
