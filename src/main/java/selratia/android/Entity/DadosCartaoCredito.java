/*
 * Mutable holder for the card data of a credit payment: number, holder name, expiry, CVC,
 * instalment count and card brand. Every value is a plain field with a getter and setter, and
 * nothing here validates or formats them. Unlike ComprovanteCartao, it is neither Parcelable nor
 * Serializable.
 */
package selratia.android.Entity;

public class DadosCartaoCredito {
    public String numeroCartaoCredito;
    public String nomeProprietario;
    /**
     * The expiry is kept as a raw String, so no date parsing or format check happens here.
     */
    public String dataExpCartao;
    public String codigoCVC;
    /**
     * An int that defaults to 0 when never set; nothing enforces a minimum of 1.
     */
    public int numeroParcelas;
    public String bandeira;

    /**
     * Leaves all Strings null and numeroParcelas at 0.
     */
    public DadosCartaoCredito() {
    }

    public String getNumeroCartaoCredito() {
        return numeroCartaoCredito;
    }

    public void setNumeroCartaoCredito(String numeroCartaoCredito) {
        this.numeroCartaoCredito = numeroCartaoCredito;
    }

    public String getNomeProprietario() {
        return nomeProprietario;
    }

    public void setNomeProprietario(String nomeProprietario) {
        this.nomeProprietario = nomeProprietario;
    }

    public String getDataExpCartao() {
        return dataExpCartao;
    }

    public void setDataExpCartao(String dataExpCartao) {
        this.dataExpCartao = dataExpCartao;
    }

    public String getCodigoCVC() {
        return codigoCVC;
    }

    public void setCodigoCVC(String codigoCVC) {
        this.codigoCVC = codigoCVC;
    }

    public int getNumeroParcelas() {
        return numeroParcelas;
    }

    public void setNumeroParcelas(int numeroParcelas) {
        this.numeroParcelas = numeroParcelas;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }
}
