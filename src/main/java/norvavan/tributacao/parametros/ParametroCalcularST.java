/*
 * Holds the inputs for an ST calculation: boolean switches, a set of rates and values stored as
 * Double, and two String fields. The primitive booleans start false, and the Double and String
 * fields start null. There is no logic, so callers must set every value the calculation reads.
 */
package norvavan.tributacao.parametros;

public class ParametroCalcularST {
    public boolean calculaST;
    public boolean pessoaFisica;
    /**
     * Kept as free text; no value is checked or converted here.
     */
    public String confaz;
    /**
     * iva and ivaFonte are separate fields set independently; setting one leaves the other
     * unchanged.
     */
    public Double iva;
    public Double ivaFonte;
    public Double pauta;
    /**
     * The Fonte rates and the plain aliquotaICMS1 and aliquotaICMS2 are four independent fields.
     */
    public Double aliquotaICMS1Fonte;
    public Double aliquotaICMS2Fonte;
    public Double aliquotaICMS1;
    public Double aliquotaICMS2;
    public boolean clienteFonteST;
    /**
     * A String alongside the Double ivaDiferenciado; nothing here ties the two together or parses
     * this text.
     */
    public String usaIvaDiferenciado;
    public Double ivaDiferenciado;
    public boolean calculaSTPessoaFisica;
    public boolean calculaSTFontePessoaFisica;
    public boolean sulframa;
    public boolean rioLog;
    public boolean isentoStRioLog;

    /**
     * Sets nothing, so the booleans are false and the Double and String fields are null.
     */
    public ParametroCalcularST() {
    }

    public Double getIvaDiferenciado() {
        return ivaDiferenciado;
    }

    public void setIvaDiferenciado(Double ivaDiferenciado) {
        this.ivaDiferenciado = ivaDiferenciado;
    }

    public String getConfaz() {
        return confaz;
    }

    public void setConfaz(String confaz) {
        this.confaz = confaz;
    }

    public Double getIva() {
        return iva;
    }

    public void setIva(Double iva) {
        this.iva = iva;
    }

    public Double getIvaFonte() {
        return ivaFonte;
    }

    public void setIvaFonte(Double ivaFonte) {
        this.ivaFonte = ivaFonte;
    }

    /**
     * Returns null while never set, like the other Double getters.
     */
    public Double getPauta() {
        return pauta;
    }


    public void setPauta(Double pauta) {
        this.pauta = pauta;
    }

    public Double getAliquotaICMS1() {
        return aliquotaICMS1;
    }

    public void setAliquotaICMS1(Double aliquotaICMS1) {
        this.aliquotaICMS1 = aliquotaICMS1;
    }

    public Double getAliquotaICMS2() {
        return aliquotaICMS2;
    }

    public void setAliquotaICMS2(Double aliquotaICMS2) {
        this.aliquotaICMS2 = aliquotaICMS2;
    }

    public Double getAliquotaICMS1Fonte() {
        return aliquotaICMS1Fonte;
    }

    public void setAliquotaICMS1Fonte(Double aliquotaICMS1Fonte) {
        this.aliquotaICMS1Fonte = aliquotaICMS1Fonte;
    }

    public Double getAliquotaICMS2Fonte() {
        return aliquotaICMS2Fonte;
    }

    public void setAliquotaICMS2Fonte(Double aliquotaICMS2Fonte) {
        this.aliquotaICMS2Fonte = aliquotaICMS2Fonte;
    }

    public boolean isCalculaST() {
        return calculaST;
    }

    public void setCalculaST(boolean calculaST) {
        this.calculaST = calculaST;
    }

    public boolean isClienteFonteST() {
        return clienteFonteST;
    }

    public void setClienteFonteST(boolean clienteFonteST) {
        this.clienteFonteST = clienteFonteST;
    }

    public String getUsaIvaDiferenciado() {
        return usaIvaDiferenciado;
    }
    public void setUsaIvaDiferenciado(String usaIvaDiferenciado) {
        this.usaIvaDiferenciado = usaIvaDiferenciado;
    }

    public boolean isPessoaFisica() {
        return pessoaFisica;
    }

    public void setPessoaFisica(boolean pessoaFisica) {
        this.pessoaFisica = pessoaFisica;
    }

    public boolean isCalculaSTPessoaFisica() {
        return calculaSTPessoaFisica;
    }

    public void setCalculaSTPessoaFisica(boolean calculaSTPessoaFisica) {
        this.calculaSTPessoaFisica = calculaSTPessoaFisica;
    }

    public boolean isCalculaSTFontePessoaFisica() {
        return calculaSTFontePessoaFisica;
    }

    public void setCalculaSTFontePessoaFisica(boolean calculaSTFontePessoaFisica) {
        this.calculaSTFontePessoaFisica = calculaSTFontePessoaFisica;
    }

    /**
     * Stored as a boolean here, while ParametroIsentoIPI keeps sulFrama as a String.
     */
    public boolean isSulframa() {
        return sulframa;
    }

    public void setSulframa(boolean sulframa) {
        this.sulframa = sulframa;
    }

    public boolean isRioLog() {
        return rioLog;
    }

    public void setRioLog(boolean rioLog) {
        this.rioLog = rioLog;
    }

    public boolean isIsentoStRioLog() {
        return isentoStRioLog;
    }

    public void setIsentoStRioLog(boolean isentoStRioLog) {
        this.isentoStRioLog = isentoStRioLog;
    }
}
