/*
 * Carries a flat set of flags, rates, prices and text settings, on top of what AvaliaUF provides,
 * for a caller to fill through setters and read back through getters or the public fields. It
 * performs no calculation. Its only logic is in the setters that take a boxed Double: most turn
 * null into 0.0, and the two reduction-percentage setters replace null, zero, negative or NaN
 * input with 1. Because every field is public, a direct field write skips that normalisation. A
 * value never set keeps the Java default of false, 0 or null.
 */
package norvavan.tributacao.parametros;

import norvavan.tributacao.AvaliaUF;

public class ParametroSTFonte extends AvaliaUF
{
    /**
     * Booleans start false, so a flag that is never set reads as off.
     */
    public boolean contribuinte;
    public boolean aceitaPessoaFisicaContribuinte;
    public boolean calculaSTPessoaFisica;
    public boolean clienteFonteST;
    public boolean considerarIsentoComoPessoaFisica;
    public boolean isentoICMS;
    public boolean pessoaFisica;
    public boolean usaPMCBaseST;
    public boolean utilizaPorcentagemBaseReducaoPessoaFisica;
    public boolean utilizaPorcentagemBaseReducaoPessoaFisicaTributacao;
    public boolean usaValorUltimaEntradaBaseST;
    public boolean usaValorUltimaEntradaBaseST2;
    public boolean utilizaIESimplificada;
    /**
     * Doubles start at 0.0. Setters that take a Double keep them at 0.0 when null is passed, so a
     * caller cannot tell "not supplied" from a real zero.
     */
    public double aliquotaICMSFonte1;
    public double aliquotaICMSFonte2;
    public double custoNotaFiscalSemST;
    public double codicm;
    public double ivaFonte;
    public double IVAFonteCliente;
    public double precoSemImposto;
    /**
     * Once set through its setter this value is always greater than 0, but a fresh object holds
     * 0.0 here until that setter runs.
     */
    public double porcentagemReducaoBaseCalculoFonte;
    public double porcentagemAliquotaICMS1;
    public double porcentagemAliquotaICMS2;
    /**
     * Follows the same rule as porcentagemReducaoBaseCalculoFonte: positive after the setter, 0.0
     * before it.
     */
    public double porcentagemBaseReducaoConsumidor;
    public double porcentagemBaseSTRJ;
    public double precoMaximoConsumidor;
    public double percBaseRedICMS;
    public double valorUltEntrada;
    /**
     * Stored as given, with no range check.
     */
    public int condicaoVenda;
    /**
     * Held as text rather than a boolean, and stored without checking, so it may be null or any
     * string.
     */
    public String usaIVAFonteDiferenciado;
    public String tipoEmpresa;
    public String inscricaoEstadual;
    /**
     * Accepted unchecked, so zero or a negative count is stored as is.
     */
    public int numeroCasasDecimais;
    public String formula;
    public String tipoCalculoST;

    /**
     * Sets nothing, leaving every field at its Java default until the caller fills it.
     */
    public ParametroSTFonte()
    {
    }

    public double getAliquotaICMSFonte1()
    {
        return aliquotaICMSFonte1;
    }

    public double getAliquotaICMSFonte2()
    {
        return aliquotaICMSFonte2;
    }

    public int getCondicaoVenda()
    {
        return condicaoVenda;
    }

    public double getCustoNotaFiscalSemST()
    {
        return custoNotaFiscalSemST;
    }

    public String getInscricaoEstadual()
    {
        return inscricaoEstadual;
    }

    public double getIvaFonte()
    {
        return ivaFonte;
    }

    public double getIVAFonteCliente()
    {
        return IVAFonteCliente;
    }

    public int getNumeroCasasDecimais()
    {
        return numeroCasasDecimais;
    }

    public double getPorcentagemBaseSTRJ()
    {
        return porcentagemBaseSTRJ;
    }

    public double getPorcentagemReducaoBaseCalculoFonte()
    {
        return porcentagemReducaoBaseCalculoFonte;
    }

    public double getPrecoMaximoConsumidor()
    {
        return precoMaximoConsumidor;
    }

    public String getTipoCalculoST()
    {
        return tipoCalculoST;
    }

    public String getUsaIVAFonteDiferenciado()
    {
        return usaIVAFonteDiferenciado;
    }

    public boolean isAceitaPessoaFisicaContribuinte()
    {
        return aceitaPessoaFisicaContribuinte;
    }

    public boolean isCalculaSTPessoaFisica()
    {
        return calculaSTPessoaFisica;
    }

    public boolean isClienteFonteST()
    {
        return clienteFonteST;
    }

    public boolean isConsiderarIsentoComoPessoaFisica()
    {
        return considerarIsentoComoPessoaFisica;
    }

    public boolean isContribuinte()
    {
        return contribuinte;
    }

    public boolean isIsentoICMS()
    {
        return isentoICMS;
    }

    public boolean isPessoaFisica()
    {
        return pessoaFisica;
    }

    public boolean isUsaPMCBaseST()
    {
        return usaPMCBaseST;
    }

    public boolean isUsaValorUltimaEntradaBaseST()
    {
        return usaValorUltimaEntradaBaseST;
    }

    public boolean isUsaValorUltimaEntradaBaseST2()
    {
        return usaValorUltimaEntradaBaseST2;
    }

    public boolean isUtilizaIESimplificada()
    {
        return utilizaIESimplificada;
    }

    public boolean isUtilizaPorcentagemBaseReducaoPessoaFisica()
    {
        return utilizaPorcentagemBaseReducaoPessoaFisica;
    }

    public boolean isUtilizaPorcentagemBaseReducaoPessoaFisicaTributacao()
    {
        return utilizaPorcentagemBaseReducaoPessoaFisicaTributacao;
    }

    public void setAceitaPessoaFisicaContribuinte(boolean aceitaPessoaFisicaContribuinte)
    {
        this.aceitaPessoaFisicaContribuinte = aceitaPessoaFisicaContribuinte;
    }

    /**
     * A null input becomes 0.0, and any other value is unboxed and stored unchanged. For example,
     * null stores 0.0 and 18.0 stores 18.0.
     */
    public void setAliquotaICMSFonte1(Double aliquotaICMSFonte1)
    {
        if (aliquotaICMSFonte1 == null)
        {
            // The field is a primitive double, so it cannot hold null. Unboxing a null Double here
            // would throw NullPointerException, which is why null is checked first.
            this.aliquotaICMSFonte1 = 0.0;
        }
        else
        {
            this.aliquotaICMSFonte1 = aliquotaICMSFonte1;
        }
    }

    /**
     * Same null-to-0.0 rule as setAliquotaICMSFonte1. Negative values are not rejected.
     */
    public void setAliquotaICMSFonte2(Double aliquotaICMSFonte2)
    {
        if (aliquotaICMSFonte2 == null)
        {
            this.aliquotaICMSFonte2 = 0.0;
        }
        else
        {
            this.aliquotaICMSFonte2 = aliquotaICMSFonte2;
        }
    }

    public void setCalculaSTPessoaFisica(boolean calculaSTPessoaFisica)
    {
        this.calculaSTPessoaFisica = calculaSTPessoaFisica;
    }

    public void setClienteFonteST(boolean clienteFonteST)
    {
        this.clienteFonteST = clienteFonteST;
    }

    public void setCondicaoVenda(int condicaoVenda)
    {
        this.condicaoVenda = condicaoVenda;
    }

    public void setConsiderarIsentoComoPessoaFisica(boolean considerarIsentoComoPessoaFisica)
    {
        this.considerarIsentoComoPessoaFisica = considerarIsentoComoPessoaFisica;
    }

    public void setContribuinte(boolean contribuinte)
    {
        this.contribuinte = contribuinte;
    }

    /**
     * A null cost becomes 0.0. Any other value, including a negative one, is stored as passed.
     */
    public void setCustoNotaFiscalSemST(Double custoNotaFiscalSemST)
    {
        if (custoNotaFiscalSemST == null)
        {
            this.custoNotaFiscalSemST = 0.0;
        }
        else
        {
            this.custoNotaFiscalSemST = custoNotaFiscalSemST;
        }
    }

    /**
     * Stored without format or null check.
     */
    public void setInscricaoEstadual(String inscricaoEstadual)
    {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    public void setIsentoICMS(boolean isentoICMS)
    {
        this.isentoICMS = isentoICMS;
    }

    /**
     * A null input becomes 0.0, so 0.0 and "not given" look the same to any reader of ivaFonte.
     */
    public void setIvaFonte(Double ivaFonte)
    {
        if (ivaFonte == null)
        {
            this.ivaFonte = 0.0;
        }
        else
        {
            this.ivaFonte = ivaFonte;
        }
    }

    /**
     * Same null-to-0.0 rule, applied to the IVAFonteCliente field, which is separate from
     * ivaFonte.
     */
    public void setIVAFonteCliente(Double IVAFonteCliente)
    {
        if (IVAFonteCliente == null)
        {
            this.IVAFonteCliente = 0.0;
        }
        else
        {
            this.IVAFonteCliente = IVAFonteCliente;
        }
    }

    public void setNumeroCasasDecimais(int numeroCasasDecimais)
    {
        this.numeroCasasDecimais = numeroCasasDecimais;
    }

    public void setPessoaFisica(boolean pessoaFisica)
    {
        this.pessoaFisica = pessoaFisica;
    }

    /**
     * A null input becomes 0.0. This setter is the only method of the class that writes
     * porcentagemAliquotaICMS1.
     */
    public void setPorcentagemAliquotaICMS1(Double porcentagemAliquotaICMS1)
    {
        if (porcentagemAliquotaICMS1 == null)
        {
            this.porcentagemAliquotaICMS1 = 0.0;
        }
        else
        {
            this.porcentagemAliquotaICMS1 = porcentagemAliquotaICMS1;
        }
    }

    /**
     * Same null-to-0.0 rule, applied to porcentagemAliquotaICMS2.
     */
    public void setPorcentagemAliquotaICMS2(Double porcentagemAliquotaICMS2)
    {
        if (porcentagemAliquotaICMS2 == null)
        {
            this.porcentagemAliquotaICMS2 = 0.0;
        }
        else
        {
            this.porcentagemAliquotaICMS2 = porcentagemAliquotaICMS2;
        }
    }

    /**
     * Stores 1 whenever the input is null or not strictly positive, and otherwise keeps the input.
     * For example, null, 0.0 and -0.2 all store 1, while 0.8 stores 0.8.
     */
    public void setPorcentagemBaseReducaoConsumidor(Double porcentagemBaseReducaoConsumoidor)
    {
        if (porcentagemBaseReducaoConsumoidor == null ||
            !(porcentagemBaseReducaoConsumoidor > 0))
        {
            this.porcentagemBaseReducaoConsumidor = 1;
        }
        else
        {
            this.porcentagemBaseReducaoConsumidor = porcentagemBaseReducaoConsumoidor;
        }
    }

    /**
     * A null input becomes 0.0. Other values are kept unchanged.
     */
    public void setPorcentagemBaseSTRJ(Double porcentagemBaseSTRJ)
    {
        if (porcentagemBaseSTRJ == null)
        {
            this.porcentagemBaseSTRJ = 0.0;
        }
        else
        {
            this.porcentagemBaseSTRJ = porcentagemBaseSTRJ;
        }
    }

    /**
     * Same rule as setPorcentagemBaseReducaoConsumidor: null, zero, negative or NaN input stores
     * 1. For example, 0.35 stores 0.35 and 0.0 stores 1.
     */
    public void setPorcentagemReducaoBaseCalculoFonte(Double porcentagemReducaoBaseCalculoFonte)
    {
        if (porcentagemReducaoBaseCalculoFonte == null ||
            !(porcentagemReducaoBaseCalculoFonte > 0))
        {
            this.porcentagemReducaoBaseCalculoFonte = 1;
        }
        else
        {
            this.porcentagemReducaoBaseCalculoFonte = porcentagemReducaoBaseCalculoFonte;
        }
    }

    /**
     * A null price becomes 0.0, so reading precoMaximoConsumidor cannot separate a missing price
     * from a zero one.
     */
    public void setPrecoMaximoConsumidor(Double precoMaximoConsumidor)
    {
        if (precoMaximoConsumidor == null)
        {
            this.precoMaximoConsumidor = 0.0;
        }
        else
        {
            this.precoMaximoConsumidor = precoMaximoConsumidor;
        }
    }

    /**
     * Stored as given, with no check against a set of allowed values.
     */
    public void setTipoCalculoST(String tipoCalculoST)
    {
        this.tipoCalculoST = tipoCalculoST;
    }

    public void setTipoEmpresa(String tipoEmpresa)
    {
        this.tipoEmpresa = tipoEmpresa;
    }

    /**
     * Stored as text with no check, and may be null.
     */
    public void setUsaIVAFonteDiferenciado(String usaIVAFonteDiferenciado)
    {
        this.usaIVAFonteDiferenciado = usaIVAFonteDiferenciado;
    }

    public void setUsaPMCBaseST(boolean usaPMCBaseST)
    {
        this.usaPMCBaseST = usaPMCBaseST;
    }

    public void setUsaValorUltimaEntradaBaseST(boolean usaValorUltimaEntradaBaseST)
    {
        this.usaValorUltimaEntradaBaseST = usaValorUltimaEntradaBaseST;
    }

    public void setUsaValorUltimaEntradaBaseST2(boolean usaValorUltimaEntradaBaseST2)
    {
        this.usaValorUltimaEntradaBaseST2 = usaValorUltimaEntradaBaseST2;
    }

    public void setUtilizaIESimplificada(boolean utilizaIESimplificada)
    {
        this.utilizaIESimplificada = utilizaIESimplificada;
    }

    public void setUtilizaPorcentagemBaseReducaoPessoaFisica(boolean utilizaPorcentagemBaseReducaoPessoaFisica)
    {
        this.utilizaPorcentagemBaseReducaoPessoaFisica = utilizaPorcentagemBaseReducaoPessoaFisica;
    }

    public void setUtilizaPorcentagemBaseReducaoPessoaFisicaTributacao(boolean utilizaPorcentagemBaseReducaoPessoaFisicaTributacao)
    {
        this.utilizaPorcentagemBaseReducaoPessoaFisicaTributacao = utilizaPorcentagemBaseReducaoPessoaFisicaTributacao;
    }

    public double getPercBaseRedICMS()
    {
        return percBaseRedICMS;
    }

    /**
     * Takes a primitive double, so there is no null mapping here. Passing a null Double from a
     * caller throws NullPointerException during unboxing, before this method runs.
     */
    public void setPercBaseRedICMS(double percBaseRedICMS)
    {
        this.percBaseRedICMS = percBaseRedICMS;
    }

    public String getFormula()
    {
        return formula;
    }

    /**
     * The text is stored only; nothing in this class parses or evaluates it.
     */
    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    /**
     * A null input becomes 0, and the int literal widens to 0.0. Other values are unboxed and
     * stored.
     */
    public void setValorUltEntrada(Double valorUltEntrada)
    {
        if (valorUltEntrada == null)
        {
            this.valorUltEntrada = 0;
        }
        else
        {
            this.valorUltEntrada = valorUltEntrada;
        }
    }

    public double getPrecoSemImposto()
    {
        return precoSemImposto;
    }

    /**
     * Primitive parameter with no null handling, unlike the Double setters above.
     */
    public void setPrecoSemImposto(double precoSemImposto)
    {
        this.precoSemImposto = precoSemImposto;
    }

    public double getCodicm()
    {
        return codicm;
    }

    /**
     * A double field and parameter, stored as passed with no rounding or check.
     */
    public void setCodicm(double codicm)
    {
        this.codicm = codicm;
    }
}
