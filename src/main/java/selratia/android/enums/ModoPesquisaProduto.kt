/*
 * Enumerates the product search modes, each paired with a numeric code from 1 to 14 in declaration
 * order.
 */
package selratia.android.enums

/**
 * Because valor is a var, reassigning it changes the code for every user of that constant.
 */
enum class ModoPesquisaProduto(var valor: Int) {
    DESCRICAO(1),
    DESCRICAO_E_INF_TECNICAS(2),
    PRINCIPIO_ATIVO(3),
    FORNECEDOR(4),
    CODIGO_FORNECEDOR(5),
    DEPARTAMENTO(6),
    SECAO(7),
    CODIGO_DE_BARRAS(8),
    CODIGO_DE_FABRICA(9),
    MARCA(10),
    NUMERO_ORIGINAL(11),
    CODIGO_PRODUTO_PRINCIPAL(12),
    DESCRICAO_E_MARCA(13),
    LINHA_DE_PRODUTO(14)
}
