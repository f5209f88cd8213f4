/*
 * Plain holder for the inputs of a CMV calculation: a sale price, cost figures, tax and freight
 * percentages, a commission percentage and four Boolean switches. It has no logic of its own, so
 * every value reaches a caller exactly as it was set. All fields are public, so the getters and
 * setters and direct field access reach the same storage.
 */
package norvavan.tributacao.parametros;

public class ParametroCMV {

    /**
     * Every field except porcentagemComissao is a wrapper type and starts null. A getter for a
     * value never set returns null, and unboxing that null into a primitive throws
     * NullPointerException.
     */
    public Double precoVenda;
    public Double porcentagemDescontoCusto;
    public Double codIcmTAB;
    public Double codIcmTABPF;
    public Double valorST;
    public Double valorIPI;
    /**
     * The only primitive field, so it starts at 0 rather than null and can never be null.
     */
    public double porcentagemComissao;
    public Double valorDiferencaAliquotas;
    public Double custoRealOriginal;
    public Double custoFinanceiroSemST;
    public Double custoFinanceiroOriginal;
    /**
     * These Boolean switches are three-state: true, false, or null when never set.
     */
    public Boolean aplicarIndiceCMV;
    public Boolean abaterImpostoComissaoRCA;
    public Boolean pessoaFisica;
    public Double porcentagemFreteTerceiros;
    public Double porcentagemFreteEspecial;
    public Double porcentagemImpostoFederal;
    public Boolean freteEspecial;

    /**
     * Sets nothing, so an instance starts with every wrapper field null and porcentagemComissao at
     * 0.
     */
    public ParametroCMV() {
    }

    public double getPorcentagemComissao() {
        return porcentagemComissao;
    }

    public void setPorcentagemComissao(double porcentagemComissao) {
        this.porcentagemComissao = porcentagemComissao;
    }

    public Double getPorcentagemFreteTerceiros() {
        return porcentagemFreteTerceiros;
    }

    public void setPorcentagemFreteTerceiros(Double porcentagemFreteTerceiros) {
        this.porcentagemFreteTerceiros = porcentagemFreteTerceiros;
    }

    public Double getPorcentagemFreteEspecial() {
        return porcentagemFreteEspecial;
    }

    public void setPorcentagemFreteEspecial(Double porcentagemFreteEspecial) {
        this.porcentagemFreteEspecial = porcentagemFreteEspecial;
    }

    /**
     * Returns the boxed Boolean, which is null until set. Testing it directly in a condition
     * throws NullPointerException while it is null.
     */
    public Boolean isPessoaFisica() {
        return pessoaFisica;
    }

    public void setPessoaFisica(Boolean pessoaFisica) {
        this.pessoaFisica = pessoaFisica;
    }

    public Double getPorcentagemImpostoFederal() {
        return porcentagemImpostoFederal;
    }

    public void setPorcentagemImpostoFederal(Double porcentagemImpostoFederal) {
        this.porcentagemImpostoFederal = porcentagemImpostoFederal;
    }

    /**
     * Named with get rather than is because the type is Boolean, not boolean; the same holds for
     * the other Boolean getters here.
     */
    public Boolean getAbaterImpostoComissaoRCA() {
        return abaterImpostoComissaoRCA;
    }

    public void setAbaterImpostoComissaoRCA(Boolean abaterImpostoComissaoRCA) {
        this.abaterImpostoComissaoRCA = abaterImpostoComissaoRCA;
    }

    public Boolean getAplicarIndiceCMV() {
        return aplicarIndiceCMV;
    }

    public void setAplicarIndiceCMV(Boolean aplicarIndiceCMV) {
        this.aplicarIndiceCMV = aplicarIndiceCMV;
    }

    public Boolean getFreteEspecial() {
        return freteEspecial;
    }

    public void setFreteEspecial(Boolean freteEspecial) {
        this.freteEspecial = freteEspecial;
    }

    /**
     * The three cost fields custoRealOriginal, custoFinanceiroOriginal and custoFinanceiroSemST
     * are independent. Setting one never derives or updates another.
     */
    public Double getCustoFinanceiroOriginal() {
        return custoFinanceiroOriginal;
    }

    public void setCustoFinanceiroOriginal(Double custoFinanceiroOriginal) {
        this.custoFinanceiroOriginal = custoFinanceiroOriginal;
    }

    public Double getPorcentagemDescontoCusto() {
        return porcentagemDescontoCusto;
    }

    public void setPorcentagemDescontoCusto(Double porcentagemDescontoCusto) {
        this.porcentagemDescontoCusto = porcentagemDescontoCusto;
    }

    public Double getCodIcmTAB() {
        return codIcmTAB;
    }

    public void setCodIcmTAB(Double codIcmTAB) {
        this.codIcmTAB = codIcmTAB;
    }

    public Double getCodIcmTABPF() {
        return codIcmTABPF;
    }

    public void setCodIcmTABPF(Double codIcmTABPF) {
        this.codIcmTABPF = codIcmTABPF;
    }

    public Double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(Double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public Double getValorST() {
        return valorST;
    }

    public void setValorST(Double valorST) {
        this.valorST = valorST;
    }

    public Double getValorIPI() {
        return valorIPI;
    }

    public void setValorIPI(Double valorIPI) {
        this.valorIPI = valorIPI;
    }

    public Double getValorDiferencaAliquotas() {
        return valorDiferencaAliquotas;
    }

    public void setValorDiferencaAliquotas(Double valorDiferencaAliquotas) {
        this.valorDiferencaAliquotas = valorDiferencaAliquotas;
    }

    public Double getCustoRealOriginal() {
        return custoRealOriginal;
    }

    public void setCustoRealOriginal(Double custoRealOriginal) {
        this.custoRealOriginal = custoRealOriginal;
    }

    public Double getCustoFinanceiroSemST() {
        return custoFinanceiroSemST;
    }

    public void setCustoFinanceiroSemST(Double custoFinanceiroSemST) {
        this.custoFinanceiroSemST = custoFinanceiroSemST;
    }
}
