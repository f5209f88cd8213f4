package selratia.android.Entity;

/**
 * A product of a PedidoVO. Nothing in the app reads its contents.
 */
public class ProdutoVO {
}
