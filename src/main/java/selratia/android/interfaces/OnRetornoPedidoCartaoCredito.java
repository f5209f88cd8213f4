/*
 * Credit card order result callback: either save the order by number, with a restore flag, or
 * cancel it.
 */
package selratia.android.interfaces;

public interface OnRetornoPedidoCartaoCredito {
    public void OnSalvarPedido(String numeroPedido, boolean bRestorePedido);
    public void OnCancelarPedido();
}
