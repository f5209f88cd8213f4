/*
 * Commission band for an RCA. It holds product, department and section codes as strings, plus a
 * start bound, an end bound and a commission value, all as boxed Doubles.
 */
package selratia.android.Entity;

public class ComissaoProgressivaRCA {

    public String mProduto;

    public String mDepto;

    public String mSecao;

    public Double mFaixaInicial;

    public Double mFaixaFinal;

    public Double mComissao;

    /**
     * Leaves every field null, so callers unboxing the Double getters must handle null.
     */
    public ComissaoProgressivaRCA(){}

    /**
     * Arguments are stored as given, with no check that faixaInicial is below faixaFinal.
     */
    public ComissaoProgressivaRCA(String produto, String depto, String secao, Double faixaInicial, Double faixaFinal, Double comissao){
        mProduto        = produto;
        mDepto          = depto;
        mSecao          = secao;
        mFaixaInicial   = faixaInicial;
        mFaixaFinal     = faixaFinal;
        mComissao       = comissao;
    }

    public String getmProduto() {
        return mProduto;
    }

    public String getmDepto() {
        return mDepto;
    }

    public String getmSecao() {
        return mSecao;
    }

    public Double getmFaixaInicial() {
        return mFaixaInicial;
    }

    public Double getmFaixaFinal() {
        return mFaixaFinal;
    }

    public Double getmComissao() {
        return mComissao;
    }

}
