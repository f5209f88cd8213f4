/*
 * Defines the product fields shared by survey item types: barcode, quantity on display, price and
 * a price-range code. The class is abstract, so it is only used through subclasses such as
 * MixPrioritarioNoCheckOut.
 */
package selratia.android.Entity.pesquisa;

import java.io.Serializable;

abstract public class SubPesquisa implements Serializable{

    public String codigoEAN;

    public String getCodigoEAN() {
        return codigoEAN;
    }

    public void setCodigoEAN(String codigoEAN) {
        this.codigoEAN = codigoEAN;
    }

    /**
     * Primitive fields default to 0 (0.0 for preco) rather than null, so an unset value can't be
     * told apart from a real zero.
     */
    public int quantidadeEmExibicao;

    public int getQuantidadeEmExibicao() {
        return quantidadeEmExibicao;
    }

    public void setQuantidadeEmExibicao(int quantidadeEmExibicao) {
        this.quantidadeEmExibicao = quantidadeEmExibicao;
    }

    public double preco;

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public int codigoFaixaDePreco;

    public int getCodigoFaixaDePreco() {
        return codigoFaixaDePreco;
    }

    public void setCodigoFaixaDePreco(int codigoFaixaDePreco) {
        this.codigoFaixaDePreco = codigoFaixaDePreco;
    }
}
