/*
 * Legend categories, each carrying an integer codigo from 0 to 5 in declaration order.
 */
package selratia.android.model;

public enum TIPO_LEGENDA{

    PRODUTO(0),
    PEDIDO(1),
    CLIENTE(2),
    TITULOS(3),
    ITENS(4),
    ROTEIRO(5);

    public int codigo;

    TIPO_LEGENDA(int codigo) {
        this.codigo = codigo;
    }
}
