/*
 * Holds a reason record that links a pre-order code, a client code, a product code, a reason text,
 * a quantity and a barcode. It has setters only, so values are read through the public fields.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class JustificativaNaoVendaPrePedido implements Serializable {

    public int CodigoPrePedido;
    public String codigoCliente;
    public int CodigoProduto;
    public String MotivoNaoVenda;
    /**
     * Quantidade is kept as text, and CodigoBarras is a boxed Long that stays null until set.
     */
    public String Quantidade;
    public Long CodigoBarras;

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoPrePedido(int codigoPrePedido) {
        // No this. is needed, because the capitalized field name differs from the lower-case
        // parameter.
        CodigoPrePedido = codigoPrePedido;
    }

    public void setCodigoProduto(int codigoProduto) {
        CodigoProduto = codigoProduto;
    }

    public void setMotivoNaoVenda(String motivoNaoVenda) {
        MotivoNaoVenda = motivoNaoVenda;
    }

    public void setQuantidade(String quantidade) {
        Quantidade = quantidade;
    }

    public void setCodigoBarras(Long codigoBarras) {
        CodigoBarras = codigoBarras;
    }
}
