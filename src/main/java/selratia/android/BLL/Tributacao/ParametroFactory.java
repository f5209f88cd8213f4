/*
 * Builds the parameter objects that the norvavan.tributacao calculators take: regular ST, ST at
 * source, price without taxes, cost of goods sold, FECP, IPI exemption and the interstate ICMS
 * split. Most builders combine the product's tax profile (Produto.getTributacao) with the order's
 * branch, client and configuration, and each one except the engine variant returns a new parameter
 * object. The engine variant instead writes string values into the product's reverse-variable map.
 * Several values are set and then overwritten by later checks, so the order of steps inside a
 * builder decides the result. The ICMS split needs construirParamentroCalcularPartilha first,
 * because construirParametroPartilhaIcms reads its origin and destination UFs, and the price
 * builders call construirParametroIsentoIPI for their IPI exemption test.
 */
package selratia.android.BLL.Tributacao;

import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroCMV;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;
import norvavan.tributacao.parametros.ParametroCalcularST;
import norvavan.tributacao.parametros.ParametroFECP;
import norvavan.tributacao.parametros.ParametroIsentoIPI;
import norvavan.tributacao.parametros.ParametroPartilhaIcms;
import norvavan.tributacao.parametros.ParametroPrecoSemImpostos;
import norvavan.tributacao.parametros.ParametroST;
import norvavan.tributacao.parametros.ParametroSTFonte;

import org.joda.time.LocalDate;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

/**
 * Holds no fields: every method is static and uses only the Produto and Pedido it is given, plus
 * the configuration lookups some of them make.
 */
public class ParametroFactory {

    /**
     * Builds the input for the regular ST calculation. Product values come from the ST section of
     * the tax profile, UFs from the branch and client addresses, and the decimal places from the
     * order configuration; only the ICMS base reduction is chosen by the rules below.
     */
    public static ParametroST construirParametrosST(Produto produto, final Pedido pedido) {

        ParametroST parametro = new ParametroST();
        parametro.setTipoCalculoST(pedido.getConfiguracoes().getTipoCalculoST());
        parametro.setPauta(produto.getTributacao().getSt().getValorPauta());
        parametro.setIva(produto.getTributacao().getSt().getPercIVA());
        parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1());
        parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2());
        parametro.setPorcentagemBaseRedST(produto.getTributacao().getSt().getPercReducaoBaseCalculo());
        parametro.setNumeroCasasDecVenda(pedido.getConfiguracoes().getNumCasasDecimaisVenda());
        // Branch and client UFs come from their registered addresses, not from the delivery
        // address that the ICMS split builder considers.
        parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
        parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
        parametro.setUsaValorUltEntBaseST(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST());
        parametro.setUsaValorUltEntBaseST2(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2());
        parametro.setCustoNFSemST(produto.getCustoNotaFiscalSemSt_St());
        parametro.setPercBaseSTRJ(produto.getTributacao().getSt().getPercBaseSTRJ());
        parametro.setProdutoImportadoValue(produto.getImportadoValue());
        parametro.setAgregarIpiCalculoST(produto.getTributacao().isAgregarIPICalculoST());
        parametro.setUsaPMCBaseST(produto.isUsaPmcBaseSt());
        parametro.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        parametro.setUsarValorUltimaEntradaMediaBaseST(produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST());
        parametro.setValorUltEntrada(produto.getValorUltimaEntradaMes());
        // True only when the client is configured for the MT calculation and its address UF is
        // exactly "MT"; a client in another state with the flag set gets false.
        parametro.setCalculoStMt(pedido.getCliente().getConfiguracoes().isUsaCalculoStMt() && "MT".equals(pedido.getCliente().getEndereco().getUf()));
        // Both values are read through the CNAE of the client's activity, so the client's ramo de
        // atividade and its CNAE must be loaded before this call.
        parametro.setMva(pedido.getCliente().getRamoAtividade().getCnae().getMva());
        parametro.setPercCargaTributariaMedia(pedido.getCliente().getRamoAtividade().getCnae().getPercCargaTributariaMedia());
        parametro.setIndiceComBaseSTMG(produto.getTributacao().getSt().getIndicecompbasestmg());
        parametro.setVlUltEntMes(produto.getValorUltimaEntradaMes());

        // A missing PJ ICMS code is passed as 0 instead of null.
        parametro.setCodicm(produto.getTributacao().getCodIcmPJ() == null ? 0 : produto.getTributacao().getCodIcmPJ());
        parametro.setFormula(produto.getTributacao().getSt().getFormulapvenda());
        // The ICMS base reduction is copied when the order applies base reduction and the product
        // uses either the calculation engine or the reduced ICMS base, or when the product has a
        // formula other than the empty string and uses the engine; every other case gives 0.
        // Example: aplicarPercBaseRed false, engine true and formula "" gives 0.
        if ((pedido.getConfiguracoes().isAplicarPercBaseRed() && (produto.getTributacao().getSt().isUtilizamotorcalculo() || produto.getTributacao().getSt().isUsaBaseIcmsReduzida())) ||
                (!"".equals(parametro.getFormula()) && produto.getTributacao().getSt().isUtilizamotorcalculo())) {

            parametro.setPercBaseRedICMS(produto.getTributacao().getSt().getPercBaseRedICMS());
        } else {
            parametro.setPercBaseRedICMS(0);
        }

        // Runs after the choice above so it can override it: a natural-person client gets 0 unless
        // the product allows the base reduction for natural persons.
        if (!produto.getTributacao().getSt().isUtilizaPercBaseReducaoPF()) {
            if (pedido.getCliente().isPessoaFisica()) {
                parametro.setPercBaseRedICMS(0);
            }
        }

        parametro.setCompararPautaComST(produto.getTributacao().getSt().isCompararPautaComST());

        return parametro;
    }

    /**
     * Builds the input for ST charged at the source. It mixes the source ICMS rates and source IVA
     * with the regular ICMS rates, and copies the client's tax status flags (natural person,
     * taxpayer, ICMS exempt, simplified registration, company type) from the client and order
     * configuration.
     */
    public static ParametroSTFonte construirParametrosSTFonte(Produto produto, Pedido pedido) {
        ParametroSTFonte parametro = new ParametroSTFonte();
        parametro.setCondicaoVenda(pedido.getTipoVenda().getCodigo());
        parametro.setIvaFonte(produto.getTributacao().getSt().getPercIVAFonte());
        parametro.setAliquotaICMSFonte1(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
        parametro.setAliquotaICMSFonte2(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
        //Se for condição de venda 7 deve desconsiderar a redução da base de calculo da fonte
        if (pedido.getTipoVenda().getCodigo() == 7) {
            parametro.setPorcentagemReducaoBaseCalculoFonte(0d);
        } else {
            parametro.setPorcentagemReducaoBaseCalculoFonte(produto.getTributacao().getSt().getPercReducaoBaseCalculoFonte());
        }
        parametro.setPorcentagemBaseReducaoConsumidor(produto.getTributacao().getSt().getPercReducaoBaseConsumidor());
        parametro.setUtilizaPorcentagemBaseReducaoPessoaFisicaTributacao(produto.getTributacao().getSt().isUtilizaPercBaseReducaoPF());
        parametro.setTipoCalculoST(pedido.getConfiguracoes().getTipoCalculoST());
        parametro.setCalculaSTPessoaFisica(pedido.getConfiguracoes().getCalcularSTPessoaFisica());
        parametro.setUtilizaPorcentagemBaseReducaoPessoaFisica(pedido.getConfiguracoes().isUsarPercBaseReducaoPF());
        parametro.setClienteFonteST(pedido.getCliente().getConfiguracoes().isFonteST());
        parametro.setInscricaoEstadual(pedido.getCliente().getInscricaoEstadual());
        parametro.setPessoaFisica(pedido.getCliente().isPessoaFisica());
        parametro.setContribuinte(pedido.getCliente().getConfiguracoes().isContribuinte());
        parametro.setIsentoICMS(pedido.getCliente().getConfiguracoes().isIsentoICMS());
        parametro.setUtilizaIESimplificada(pedido.getCliente().getConfiguracoes().isUtilizaIESimplificada());
        parametro.setTipoEmpresa(pedido.getCliente().getConfiguracoes().getTipoEmpresa());
        parametro.setConsiderarIsentoComoPessoaFisica(pedido.getConfiguracoes().isConsideraIsentoComoPF());
        parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
        parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
        parametro.setUsaValorUltimaEntradaBaseST(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST());
        parametro.setUsaValorUltimaEntradaBaseST2(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2());
        parametro.setCustoNotaFiscalSemST(produto.getCustoNotaFiscalSemSt_St());
        // The client's own source IVA is copied together with its on/off flag, whatever value the
        // flag holds.
        parametro.setUsaIVAFonteDiferenciado(pedido.getCliente().getConfiguracoes().getUsaIVAFonteDiferenciado());
        parametro.setIVAFonteCliente(pedido.getCliente().getConfiguracoes().getPercIVAFonte());
        parametro.setAceitaPessoaFisicaContribuinte(pedido.getConfiguracoes().isAceitaPessoaFisicaContribuinte());
        parametro.setPorcentagemAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1());
        parametro.setPorcentagemAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2());
        parametro.setNumeroCasasDecimais(pedido.getConfiguracoes().getNumCasasDecimaisVenda());
        parametro.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        parametro.setUsaPMCBaseST(produto.isUsaPmcBaseSt());
        parametro.setPorcentagemBaseSTRJ(produto.getTributacao().getSt().getPercBaseSTRJ());
        parametro.setFormula(produto.getTributacao().getSt().getFormulapvenda());
        parametro.setCodicm(produto.getTributacao().getCodIcmPJ() == null ? 0 : produto.getTributacao().getCodIcmPJ());

        // Unlike the ST builder, only the formula decides here: any formula other than the empty
        // string copies the reduction, and since the test compares against the literal, a null
        // formula copies it too; an empty formula gives 0 and the order's base-reduction setting
        // is not consulted.
        if (!"".equals(parametro.getFormula())) {
            parametro.setPercBaseRedICMS(produto.getTributacao().getSt().getPercBaseRedICMS());
        } else {
            parametro.setPercBaseRedICMS(0);
        }

        // Same natural-person override as in the ST builder, applied last so it wins over the
        // formula rule.
        if (!produto.getTributacao().getSt().isUtilizaPercBaseReducaoPF()) {
            if (pedido.getCliente().isPessoaFisica()) {
                parametro.setPercBaseRedICMS(0);
            }
        }
        // The monthly last-entry value is passed unconditionally here, without the average-entry
        // and switch tests used by the price builders.
        parametro.setValorUltEntrada(produto.getValorUltimaEntradaMes());
        return parametro;
    }

    /**
     * Builds the input for the reverse calculation that starts from the client's desired net
     * price. It first loads the product's ST and IPI data, then a chain of checks zeroes or swaps
     * groups of values: IPI, ST rates, source rates, fixed price, the GNRE type and finally the
     * pricing tax profile. Each later block can overwrite what an earlier one set, so moving a
     * block changes the result. considerarParametrosPrincipais selects the original ST base
     * reduction and relaxes the formula test; calcularPrecificacao enables the last override.
     */
    public static ParametroPrecoSemImpostos construirParametrosPrecoSemImpostos(Produto produto, Pedido pedido, boolean produtoSemImpostoMFV, 
                                                                                double precoLiquidoDesejadoCliente, double percIVAFonte, boolean calcularPrecificacao, boolean considerarParametrosPrincipais) {
        ParametroPrecoSemImpostos parametro = new ParametroPrecoSemImpostos();
        parametro.setUtilizaMotor(produto.getTributacao().getSt().isUtilizamotorcalculo());
        parametro.setPauta(produto.getTributacao().getSt().getValorPauta());
        parametro.setPesoBruto(produto.getPesoBruto());
        parametro.setPorcentagemDiferencaAliquotas(produto.getTributacao().getPercDiferencaAliquotas() != null ?
                produto.getTributacao().getPercDiferencaAliquotas() : 0.0);
        // The IVA is the caller's percIVAFonte, not the product's; later blocks may replace it
        // with 0, the product's source IVA or the pricing profile's IVA.
        parametro.setIVA(percIVAFonte);
        parametro.setPorcentagemBaseReducaoST(considerarParametrosPrincipais ? produto.getTributacao().getSt().getPercReducaoBaseCalculoOriginal() : produto.getTributacao().getSt().getPercReducaoBaseCalculo());
        parametro.setPorcentagemBaseSTRJ(produto.getTributacao().getSt().getPercBaseSTRJ());
        parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1());
        parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2());
        parametro.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
        parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
        parametro.setUsarValorUltimaEntradaST(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST());
        parametro.setUsarValorUltimaEntradaST2(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2());
        parametro.setUsarValorUltimaEntradaMedioBaseST(produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST());
        parametro.setCalcularSTComIPI(pedido.getConfiguracoes().isCalcularSTComIPI());
        parametro.setUsaPMCBaseST(produto.isUsaPmcBaseSt());

        // True only when the order does not apply base reduction, the product uses neither the
        // engine nor the reduced ICMS base, and either considerarParametrosPrincipais is set or
        // the formula is none of the four listed names. Example: both product flags false, order
        // setting off, considerarParametrosPrincipais false and the formula equal to the first
        // listed name gives false, so the reduction and formula are kept.
        boolean atribuirZero = (!pedido.getConfiguracoes().isAplicarPercBaseRed()
                && !produto.getTributacao().getSt().isUtilizamotorcalculo()
                && !produto.getTributacao().getSt().isUsaBaseIcmsReduzida()
                && (considerarParametrosPrincipais
                || (!"PVENDA_BASE_RED_ICMS_SEM_FUNCEP".equals(produto.getTributacao().getSt().getFormulapvenda())
                && !"PVENDA_FECP_ICMS_RED_SEM_FUNCEP_RED".equals(produto.getTributacao().getSt().getFormulapvenda())
                && !"PVENDA_FECP_RED_BASE_RED_ICMS".equals(produto.getTributacao().getSt().getFormulapvenda())
                && !"PVENDA_ICMS_RED_FECP_SEM_FUNCEP".equals(produto.getTributacao().getSt().getFormulapvenda()))));

        // When zeroed, the formula is left unset on the parameter; it is copied only in the else
        // branch, together with the reduction.
        if (atribuirZero) {
            parametro.setPercRedBaseICMS(0d);
        } else {
            parametro.setPercRedBaseICMS(produto.getTributacao().getSt().getPercBaseRedICMS());
            parametro.setFormula(produto.getTributacao().getSt().getFormulapvenda());
        }

        parametro.setCompararPautaComST(produto.getTributacao().getSt().isCompararPautaComST());

        // Fraction of IPI credited for the client's activity; 0 leaves the product's IPI
        // percentage unchanged.
        double percOperacoesFederais = pedido.getCliente().getRamoAtividade().getPerCredAliqIpi();

        if(percOperacoesFederais != 0) {
            // Example: an IPI percentage of 10 with a credit of 0.3 gives 10 * (1 - 0.3) = 7.
            parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc() * (1 - percOperacoesFederais));
        } else {
            parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc());
        }
        parametro.setValorPautaIPIVenda(produto.getTributacao().getIpi().getValorPauta());
        parametro.setValorIPIPorKgVenda(produto.getTributacao().getIpi().getValorKg());

        /*Zera o IPI quando não for necessário calculá-lo*/
        if ((considerarParametrosPrincipais && (Produtos.precificadoComIPI(pedido, produto))) || (produto.getImpostos().getValorIPI() > 0)) {
            // IPI is kept only when (considerarParametrosPrincipais and the product is priced with
            // IPI) or the product already carries an IPI value above 0; within that, it is zeroed
            // only when a fixed-price policy exists and Tributar reports the sale as IPI exempt.
            // With no commercial policy the exemption is not checked here.
            if (produto.getPoliticasComerciais() == null || produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null || !Tributar.isIsentoIPI(construirParametroIsentoIPI(pedido, produto))) {

                if(percOperacoesFederais != 0) {
                    parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc() * (1 - percOperacoesFederais));
                } else {
                    parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc());
                }
                parametro.setValorPautaIPIVenda(produto.getTributacao().getIpi().getValorPauta());
                parametro.setValorIPIPorKgVenda(produto.getTributacao().getIpi().getValorKg());
            } else {
                parametro.setPorcentagemIPI(0d);
                parametro.setValorPautaIPIVenda(0d);
                parametro.setValorIPIPorKgVenda(0d);
            }
        } else {
            parametro.setPorcentagemIPI(0d);
            parametro.setValorPautaIPIVenda(0d);
            parametro.setValorIPIPorKgVenda(0d);
        }

        // Both the sale price and the price without taxes start at the desired net price, so the
        // calculator receives the same value in both fields.
        parametro.setPrecoVenda(precoLiquidoDesejadoCliente);
        parametro.setPrecoSemImpostos(precoLiquidoDesejadoCliente);

        // These two switches come from the order configuration here, whereas the source-ST price
        // variant reads topBirraXGH from the global configuration store.
        boolean topBirraXGH = pedido.getConfiguracoes().isTopBirraXGH();
        boolean precificadoWinthor23Venda22 = pedido.getConfiguracoes().isPrecificadoWinthor23Venda22();

        // The monthly last-entry value is used only when it is above 0 and either the product uses
        // the average last entry for the ST base, or it uses the last entry for the ST base while
        // produtoSemImpostoMFV and topBirraXGH are both true; otherwise the invoice cost without
        // ST is used. Example: a monthly value of 0 falls back to the invoice cost.
        if ((produto.getValorUltimaEntradaMes() > 0) &&
                (produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (produto.getTributacao().getSt().isUsarValorUltEntradaBaseST() && (produtoSemImpostoMFV) && topBirraXGH))) {

            parametro.setValorUltimaEntrada(produto.getValorUltimaEntradaMes());
        } else {
            parametro.setValorUltimaEntrada(produto.getCustoNotaFiscalSemSt_St());
        }

        // isentoSTPrecoFixo marks ST-exempt products whose fixed-price policy explicitly says not
        // to consider the price without taxes (a null flag does not count), and every fixed-price
        // basic-basket product; it is read only by the entry-ST test in the else-if below.
        boolean isentoST = CalcularSTProxy.isIsentoST(pedido, produto);
        boolean isentoSTPrecoFixo = false;
        if ((isentoST && (produto.getPoliticasComerciais() != null) && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null))
                && (!produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())) {

            isentoSTPrecoFixo = true;
        }
        if (produto.isPrecoFixoCestaBasica())
            isentoSTPrecoFixo = true;

        // Three exclusive outcomes follow. A fixed-price policy whose flag is explicitly true
        // passes its value as the fixed price. Otherwise, because && binds tighter than ||, the
        // else-if holds when (not ST exempt and (fixed price or not produtoSemImpostoMFV) and
        // (produtoSemImpostoMFV or (ST value non-zero and source ST inactive))), or when the entry
        // ST is non-zero and isentoSTPrecoFixo is false, or when the second switch read from the
        // order configuration is on. Any other case zeroes the ST rates and the rate difference.
        if ((produto.getPoliticasComerciais() != null) && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())) {

            parametro.setConsiderarPrecoFixo(true);
            parametro.setVlPrecoFixo(produto.getPoliticasComerciais().getPoliticaPrecoFixo().getValor());
        } else if (!CalcularSTProxy.isIsentoST(pedido, produto) && (produto.isPrecoFixo() || !produtoSemImpostoMFV)
                && (produtoSemImpostoMFV || (produto.getImpostos().getValorST() != 0 && !produto.getImpostos().isTributacaoFonteSTAtiva()))
                || (produto.getTributacao().getSt().getValorSTEntrada() != 0 && !isentoSTPrecoFixo)
                || precificadoWinthor23Venda22) {
            // Inside the ST branch the price is marked fixed, with the FECP rate, when the policy
            // flag is exactly Boolean.FALSE or the product itself is fixed-price;
            // Boolean.FALSE.equals treats a null flag as not false.
            if ((produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null
                    && Boolean.FALSE.equals(produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())) ||
                    produto.isPrecoFixo()) {

                parametro.setPrecoFixo(true);
                parametro.setAliqcFECP(produto.getTributacao().getSt().getAliquotaFECP());
            }
        } else {
            // This path zeroes both ICMS rates, the IVA, the RJ base and the rate difference,
            // leaving IPI and the base reductions as set above.
            parametro.setAliquotaICMS1(0.0);
            parametro.setAliquotaICMS2(0.0);
            parametro.setIVA(0.0);
            parametro.setPorcentagemBaseSTRJ(0.0);
            parametro.setPorcentagemDiferencaAliquotas(0.0);

        }

        // True only when a fixed-price policy exists with its flag explicitly false; a missing
        // policy or a null flag gives false.
        boolean consideraPrecoSemImposto = (produto.getPoliticasComerciais() != null) && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null)
                && (!produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto());

        // For a non-exempt product under such a policy with source ST active, the source ICMS
        // rates, source IVA and source base reduction replace the regular ones, and the rate
        // difference is copied again from the tax profile.
        if (!CalcularSTProxy.isIsentoST(pedido, produto) && (consideraPrecoSemImposto)
                && produto.getImpostos().isTributacaoFonteSTAtiva()) {
            parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
            parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
            parametro.setIVA(produto.getTributacao().getSt().getPercIVAFonte());
            parametro.setPorcentagemBaseReducaoST(produto.getTributacao().getSt().getPercReducaoBaseCalculoFonte());
            parametro.setPorcentagemDiferencaAliquotas(produto.getTributacao().getPercDiferencaAliquotas());
        }

        // A fixed-price product that is ST exempt gets its ST inputs zeroed here even if an
        // earlier block filled them.
        if ((produto.isPrecoFixo() && CalcularSTProxy.isIsentoST(pedido, produto))) {
            parametro.setAliquotaICMS1(0.0);
            parametro.setAliquotaICMS2(0.0);
            parametro.setIVA(0.0);
            parametro.setPorcentagemBaseSTRJ(0.0);
            parametro.setPorcentagemDiferencaAliquotas(0.0);
        }

        // Fixed-price products that Tributar reports as IPI exempt lose IPI here whatever the
        // earlier IPI block decided, including when no commercial policy exists.
        if ((produto.isPrecoFixo() && (Tributar.isIsentoIPI(construirParametroIsentoIPI(pedido, produto))))) {
            parametro.setPorcentagemIPI(0d);
            parametro.setValorPautaIPIVenda(0d);
            parametro.setValorIPIPorKgVenda(0d);
        }

        // GNRE calculation type "C" zeroes the two ICMS rates and the IVA only; the RJ base, the
        // rate difference and the base reductions keep their values.
        if ("C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
            parametro.setAliquotaICMS1(0d);
            parametro.setAliquotaICMS2(0d);
            parametro.setIVA(0d);
        }

        // Last override: with calcularPrecificacao set, a pricing tax profile present and the
        // product not a fixed-price basic-basket item, most ST and IPI inputs are reloaded from
        // the pricing profile, undoing any zeroing above, the exemption and GNRE blocks included.
        // The formula and the fixed-price fields are not touched.
        if (calcularPrecificacao && (produto.getTributacaoPrecificacao() != null) && (!produto.isPrecoFixoCestaBasica())) {

            parametro.setPauta(produto.getTributacaoPrecificacao().getSt().getValorPauta());
            parametro.setPesoBruto(produto.getPesoBruto());
            parametro.setPorcentagemDiferencaAliquotas(produto.getTributacaoPrecificacao().getPercDiferencaAliquotas() != null ?
                    produto.getTributacaoPrecificacao().getPercDiferencaAliquotas() : 0.0);
            parametro.setIVA(produto.getTributacaoPrecificacao().getSt().getPercIVA());
            parametro.setPorcentagemBaseReducaoST(produto.getTributacaoPrecificacao().getSt().getPercReducaoBaseCalculo());
            parametro.setPorcentagemBaseSTRJ(produto.getTributacaoPrecificacao().getSt().getPercBaseSTRJ());
            parametro.setAliquotaICMS1(produto.getTributacaoPrecificacao().getSt().getAliquotaICMS1());
            parametro.setAliquotaICMS2(produto.getTributacaoPrecificacao().getSt().getAliquotaICMS2());
            // The maximum consumer price is forced to 0 for pricing instead of being taken from
            // the product.
            parametro.setPrecoMaximoConsumidor(0d);
            parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
            parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
            parametro.setUsarValorUltimaEntradaST(produto.getTributacaoPrecificacao().getSt().isUsarValorUltEntradaBaseST());
            parametro.setUsarValorUltimaEntradaST2(produto.getTributacaoPrecificacao().getSt().isUsarValorUltEntradaBaseST2());
            parametro.setUsarValorUltimaEntradaMedioBaseST(produto.getTributacaoPrecificacao().getSt().isUsarValorUltimaEntradaMediaBaseST());
            parametro.setCalcularSTComIPI(pedido.getConfiguracoes().isCalcularSTComIPI());
            parametro.setUsaPMCBaseST(produto.isUsaPmcBaseSt());

            // Here only the order's base-reduction setting decides; the engine, reduced-base and
            // formula rules behind atribuirZero do not apply.
            if (pedido.getConfiguracoes().isAplicarPercBaseRed()) {
                parametro.setPercRedBaseICMS(produto.getTributacaoPrecificacao().getSt().getPercBaseRedICMS());
            } else {
                parametro.setPercRedBaseICMS(0d);
            }

            parametro.setCompararPautaComST(produto.getTributacaoPrecificacao().getSt().isCompararPautaComST());

            // Same IPI test as the earlier block, but the percentage comes straight from the
            // pricing profile with no credit from percOperacoesFederais.
            if ((considerarParametrosPrincipais && (Produtos.precificadoComIPI(pedido, produto))) || (produto.getImpostos().getValorIPI() > 0)) {
                if (produto.getPoliticasComerciais() == null || produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null || !Tributar.isIsentoIPI(construirParametroIsentoIPI(pedido, produto))) {

                    parametro.setPorcentagemIPI(produto.getTributacaoPrecificacao().getIpi().getPerc());
                    parametro.setValorPautaIPIVenda(produto.getTributacaoPrecificacao().getIpi().getValorPauta());
                    parametro.setValorIPIPorKgVenda(produto.getTributacaoPrecificacao().getIpi().getValorKg());
                } else {
                    parametro.setPorcentagemIPI(0d);
                    parametro.setValorPautaIPIVenda(0d);
                    parametro.setValorIPIPorKgVenda(0d);
                }
            } else {
                parametro.setPorcentagemIPI(0d);
                parametro.setValorPautaIPIVenda(0d);
                parametro.setValorIPIPorKgVenda(0d);
            }
        }

        return parametro;
    }

    //Usa as alíquotas de ICMS da fonte
    public static ParametroPrecoSemImpostos construirParametrosPrecoSemImpostosSTFonte(Produto produto, Pedido pedido, boolean produtoSemImpostoMFV, double precoLiquidoDesejadoCliente, double percIVAFonte) {
        // Smaller variant for source ST: it takes the source ICMS rates and the caller's IVA,
        // keeps the regular ST base reduction, sets no ICMS base reduction or formula, and skips
        // every fixed-price, exemption, GNRE and pricing-profile adjustment of the main builder.
        ParametroPrecoSemImpostos parametro = new ParametroPrecoSemImpostos();
        parametro.setPauta(produto.getTributacao().getSt().getValorPauta());
        parametro.setPesoBruto(produto.getPesoBruto());
        parametro.setPorcentagemDiferencaAliquotas(produto.getTributacao().getPercDiferencaAliquotas() != null ?
                produto.getTributacao().getPercDiferencaAliquotas() : 0.0);
        parametro.setIVA(percIVAFonte);
        parametro.setPorcentagemBaseReducaoST(produto.getTributacao().getSt().getPercReducaoBaseCalculo());
        parametro.setPorcentagemBaseSTRJ(produto.getTributacao().getSt().getPercBaseSTRJ());
        parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
        parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
        parametro.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
        parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
        parametro.setUsarValorUltimaEntradaST(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST());
        parametro.setUsarValorUltimaEntradaST2(produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2());
        parametro.setUsarValorUltimaEntradaMedioBaseST(produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST());
        parametro.setCalcularSTComIPI(pedido.getConfiguracoes().isCalcularSTComIPI());
        parametro.setUsaPMCBaseST(produto.isUsaPmcBaseSt());

        parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc());
        parametro.setValorPautaIPIVenda(produto.getTributacao().getIpi().getValorPauta());
        parametro.setValorIPIPorKgVenda(produto.getTributacao().getIpi().getValorKg());

        /*Zera o IPI quando o produto não for precificado com IPI*/
        if (Produtos.precificadoComIPI(pedido, produto) ) {
            // The final IPI values depend only on Produtos.precificadoComIPI here; an IPI value
            // already on the product or an IPI exemption does not count, unlike in the main
            // builder.
            parametro.setPorcentagemIPI(produto.getTributacao().getIpi().getPerc());
            parametro.setValorPautaIPIVenda(produto.getTributacao().getIpi().getValorPauta());
            parametro.setValorIPIPorKgVenda(produto.getTributacao().getIpi().getValorKg());
        } else {
            parametro.setPorcentagemIPI(0d);
            parametro.setValorPautaIPIVenda(0d);
            parametro.setValorIPIPorKgVenda(0d);
        }

        parametro.setPrecoVenda(precoLiquidoDesejadoCliente);
        parametro.setPrecoSemImpostos(precoLiquidoDesejadoCliente);

        // Unlike the main builder, topBirraXGH comes from the global configuration store with
        // false as the default, not from the order configuration.
        boolean topBirraXGH = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "TOPBIRRAXGH", false);
        boolean precificadoWinthor23Venda22 = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "PRECIFICADOWINTHOR23VENDA22", false);

        // Same last-entry choice as in the main price builder.
        if ((produto.getValorUltimaEntradaMes() > 0) &&
                (produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (produto.getTributacao().getSt().isUsarValorUltEntradaBaseST() && (produtoSemImpostoMFV) && topBirraXGH))) {

            parametro.setValorUltimaEntrada(produto.getValorUltimaEntradaMes());
        } else {
            parametro.setValorUltimaEntrada(produto.getCustoNotaFiscalSemSt_St());
        }

        return parametro;
    }

    /**
     * Collects the inputs for the cost of goods sold: freight percentages from the order's and
     * client's regions, federal tax and commission settings, the product's financial costs, the
     * ICMS table codes chosen by client type and sale type, and the taxes currently computed on
     * the product.
     */
    public static ParametroCMV construirParametrosCMVProduto(Pedido pedido, Produto produto, boolean considerarCompraIncentivoFiscal) {
        ParametroCMV parametro = new ParametroCMV();
        // Usa o frete de terceiros da região do pedido quando informado; senão o da região da praça do cliente
        if (pedido.getRegiao().getPercFreteTerceiros() != pedido.getCliente().getPraca().getRegiao().getPercFreteTerceiros()) {
            // Example: order region 0.05 and praça region 0.03 gives 0.05; order region 0 and
            // praça region 0.03 gives 0.03; equal values take the client's praça region, which is
            // the same number.
            if(pedido.getRegiao().getPercFreteTerceiros() != 0){
                parametro.setPorcentagemFreteTerceiros(pedido.getRegiao().getPercFreteTerceiros());
            } else {
                parametro.setPorcentagemFreteTerceiros(pedido.getCliente().getPraca().getRegiao().getPercFreteTerceiros());
            }
        }else{
            parametro.setPorcentagemFreteTerceiros(pedido.getCliente().getPraca().getRegiao().getPercFreteTerceiros());
        }
        // Special freight always comes from the client's praça region, never from the order's
        // region.
        parametro.setPorcentagemFreteEspecial(pedido.getCliente().getPraca().getRegiao().getPercFreteEspecial());
        parametro.setPorcentagemImpostoFederal(pedido.getConfiguracoes().getPercImpostoFederal());
        parametro.setPessoaFisica(pedido.getCliente().isPessoaFisica());
        parametro.setAbaterImpostoComissaoRCA(pedido.getConfiguracoes().isAbaterImpostoComissaoRCA());
        parametro.setAplicarIndiceCMV(pedido.getConfiguracoes().isAplicarIndiceCMV());

        // Commission enters the cost only when the order configuration asks for it; otherwise 0 is
        // passed.
        if (pedido.getConfiguracoes().isIncluirComissaoCMVVenda()) {
            parametro.setPorcentagemComissao(produto.getPercComissao());
        } else {
            parametro.setPorcentagemComissao(0);
        }
        parametro.setFreteEspecial(produto.getFrete().isFreteEspecial());
        parametro.setCustoFinanceiroOriginal(produto.getCustoFinanceiroOriginal());
        parametro.setCustoFinanceiroSemST(produto.getCustoFinanceiroOriginalSemSt());
        parametro.setPorcentagemDescontoCusto(produto.getTributacao().getPercDescontoCusto());

        // Caso ICM do simples nacional passar o ICM do simples nacional, caso contrário seguir com as regras de ICM regular
        if (pedido.getCliente().getConfiguracoes().getTipoEmpresa().equals("SN") && produto.getTributacao().getCodIcmTabSimpNasc() != null && produto.getTributacao().getCodIcmTabSimpNasc() > 0) {
                // Simples Nacional clients (type "SN") with a positive simplified code get that
                // one code in both the PJ and PF table slots; a null or zero code falls through to
                // the regular rules.
                parametro.setCodIcmTAB(produto.getTributacao().getCodIcmTabSimpNasc());
                parametro.setCodIcmTABPF(produto.getTributacao().getCodIcmTabSimpNasc());
        }
        else {
            // After the Simples Nacional case, a client with differentiated CMV uses
            // getCodIcmDifer for both slots; otherwise a bonus sale type uses the bonus codes, and
            // any other sale uses the regular PJ and PF table codes.
            if (pedido.getCliente().getConfiguracoes().isUsaCMVDiferenciado()) {
                parametro.setCodIcmTAB(produto.getTributacao().getCodIcmDifer());
                parametro.setCodIcmTABPF(produto.getTributacao().getCodIcmDifer());
            } else {
                if (pedido.getTipoVenda().isBonificacao()) {
                    parametro.setCodIcmTAB(produto.getTributacao().getCodIcmTABBonif());
                    parametro.setCodIcmTABPF(produto.getTributacao().getCodIcmTABPFBonif());
                } else {
                    parametro.setCodIcmTAB(produto.getTributacao().getCodIcmTAB());
                    parametro.setCodIcmTABPF(produto.getTributacao().getCodIcmTABPF());
                }
            }
        }
        // Uses the price after reductions, rounded to the order's number of sale decimal places
        // before it reaches the cost calculation.
        parametro.setPrecoVenda(norvavan.android.Data.Utilities.Math.round(produto.getPrecoVendaReducoes(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
        parametro.setValorST(produto.getImpostos().getValorST());
        parametro.setValorIPI(produto.getImpostos().getValorIPI());
        parametro.setValorDiferencaAliquotas(produto.getImpostos().getValorDiferencaAliquotas());
        parametro.setCustoRealOriginal(produto.getCustoRealOriginal());

        // With the global ACRESCICMSPARTILHAPRECO flag on and a split already computed for the
        // product, the split value is added to both financial costs, replacing the values set
        // earlier. Example: cost 50.00, cost without ST 45.00 and split 2.00 give 52.00 and 47.00.
        // A null split leaves the costs unchanged.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACRESCICMSPARTILHAPRECO", false)){
            if(produto.getImpostos().getPartilhaIcms() != null){
                double valorPartilha = produto.getImpostos().getPartilhaIcms().getValorIcmsPartilha();
                double valorCustoFin = produto.getCustoFinanceiroOriginal();
                double valorCustoFinSemSt = produto.getCustoFinanceiroOriginalSemSt();
                parametro.setCustoFinanceiroOriginal(valorCustoFin + valorPartilha);
                parametro.setCustoFinanceiroSemST(valorCustoFinSemSt + valorPartilha);
            }
        }

        return parametro;
    }

    /**
     * Builds the flags and rates that decide whether and how ST is calculated: regular and source
     * rates and IVA, the Confaz value, client type and ST settings, the client's differentiated
     * source IVA and the RioLog flags.
     */
    public static ParametroCalcularST construirParametrosCalcularST(Pedido pedido, Produto produto) {
        ParametroCalcularST parametro = new ParametroCalcularST();
        parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1());
        parametro.setAliquotaICMS1Fonte(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
        parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2());
        parametro.setAliquotaICMS2Fonte(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
        parametro.setIva(produto.getTributacao().getSt().getPercIVA());
        parametro.setIvaFonte(produto.getTributacao().getSt().getPercIVAFonte());
        parametro.setPauta(produto.getTributacao().getSt().getValorPauta());
        parametro.setConfaz(produto.getConfaz());
        parametro.setPessoaFisica(pedido.getCliente().isPessoaFisica());
        parametro.setCalculaST(pedido.getCliente().getConfiguracoes().isCalculaST());
        parametro.setClienteFonteST(pedido.getCliente().getConfiguracoes().isFonteST());
        parametro.setCalculaSTPessoaFisica(pedido.getConfiguracoes().getCalcularSTPessoaFisica());
        parametro.setCalculaSTFontePessoaFisica(pedido.getCliente().getConfiguracoes().isFonteST());
        parametro.setUsaIvaDiferenciado(pedido.getCliente().getConfiguracoes().getUsaIVAFonteDiferenciado());
        parametro.setIvaDiferenciado(pedido.getCliente().getConfiguracoes().getPercIVAFonte());
        parametro.setRioLog(pedido.getCliente().isRioLog());
        parametro.setIsentoStRioLog(produto.getTributacao().getSt().isIsentoStRioLog());
        // The Sulframa flag is set to true only when the client's Sulframa value is neither null
        // nor empty per Primitives.IsNullOrEmpty; otherwise the parameter keeps its default.
        if (!Primitives.IsNullOrEmpty(pedido.getCliente().getConfiguracoes().getSulframa())) {
            parametro.setSulframa(true);
        }
        return parametro;
    }

    /**
     * Inputs for Tributar.isIsentoIPI, which the price builders call before keeping or zeroing
     * IPI.
     */
    public static ParametroIsentoIPI construirParametroIsentoIPI(Pedido pedido, Produto produto) {
        ParametroIsentoIPI parametro = new ParametroIsentoIPI();
        // The client counts as exempt when its configuration says IPI exempt or when the product
        // is not marked for IPI calculation; the raw Sulframa value is passed on, not a boolean.
        parametro.setClienteIsento(pedido.getCliente().getConfiguracoes().isIsentoIPI() || !produto.isCalcularIPI() ? true : false);
        parametro.setProdutoImportado(produto.isImportado());
        parametro.setSulFrama(pedido.getCliente().getConfiguracoes().getSulframa());
        return parametro;
    }

    /**
     * Builds the interstate ICMS split settings for the whole order; the UFs chosen here are later
     * read by construirParametroPartilhaIcms.
     */
    public static ParametroCalcularPartilha construirParamentroCalcularPartilha(Pedido pedido) {
        ParametroCalcularPartilha parametro = new ParametroCalcularPartilha();
        String clienteUF = pedido.getCliente().getEndereco().getUf();
        // The destination starts as the client's UF and switches to the delivery address state
        // only when a delivery address with a non-null state exists.
        String destrinoUF = clienteUF;
        if (pedido.getEnderecoEntrega() != null && pedido.getEnderecoEntrega().getEstado() != null)
            destrinoUF = pedido.getEnderecoEntrega().getEstado();

        // Both switches in this method are read from the global configuration store with false as
        // the default.
        boolean flgCaulculaPartilha = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "CALCULA_ICMS_PARTILHA", false);

        parametro.setCalcularPartilha(flgCaulculaPartilha);
        parametro.setConsumidorFinal(pedido.getCliente().getConfiguracoes().isConsumidorFinal());
        parametro.setContribuinte(pedido.getCliente().getConfiguracoes().isContribuinte());
        parametro.setUfDestrino(destrinoUF);

        //define se a partilha é agregada ao preço base
        boolean agregaPartilhaPrecoBase = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "ACRESCICMSPARTILHAPRECO", false);
        parametro.setAgregaPartilhaPrecoBase(agregaPartilhaPrecoBase);

        //define o estado da origem do valor da partilha
        if (pedido.getFilialNF() != null && pedido.getFilialNF().getEndereco().getUf() != null) {
            // The invoicing branch's UF is preferred when that branch is set and has a UF;
            // otherwise the order's branch UF is used.
            parametro.setUfOrigem(pedido.getFilialNF().getEndereco().getUf());
        } else {
            parametro.setUfOrigem(pedido.getFilial().getEndereco().getUf());
        }
        return parametro;
    }

    /**
     * Builds the per-product ICMS split input: origin and destination rates chosen by client type,
     * the interstate rate from branch configuration, the participation percentage for the current
     * year, the destination FUNCEP increase and the base reduction. parametroCalcularPartilha must
     * come from construirParamentroCalcularPartilha, since only its UFs are read.
     */
    public static ParametroPartilhaIcms construirParametroPartilhaIcms(Pedido pedido, Produto produto, ParametroCalcularPartilha parametroCalcularPartilha, double precoLiquidoCliente) {
        ParametroPartilhaIcms parametroIcms = new ParametroPartilhaIcms();

        // This flag is read per branch of the order, whereas construirParamentroCalcularPartilha
        // reads the same key from the global store; each value lands on its own parameter object.
        boolean agregaPartilhaPrecoBase = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "ACRESCICMSPARTILHAPRECO", false);

        // The system clock's year picks the participation percentage: the three listed years give
        // 40, 60 and 80, and any other year, earlier or later, gives 100.
        int ano = LocalDate.now().getYear();
        double percentualParticipacao;

        switch (ano) {
            case 2016:
                percentualParticipacao = 40;
                break;
            case 2017:
                percentualParticipacao = 60;
                break;
            case 2018:
                percentualParticipacao = 80;
                break;
            default:
                percentualParticipacao = 100;
        }

        // Here "PR" is compared with the client's company type, not with a UF. This branch
        // dereferences getTributacaoDestino() with no null check; the other branches fall back to 0.
        if ("PR".equals(pedido.getCliente().getConfiguracoes().getTipoEmpresa())) {
            // Tax-profile codes are multiplied by 100 before being passed, so a code of 0.12
            // becomes 12.
            parametroIcms.setAliquotaDestino(produto.getTributacaoDestino().getCodIcmRural() * 100);
            parametroIcms.setAliquotaOrigem(produto.getTributacao().getCodIcmRural() * 100);
        } else if (pedido.getCliente().isPessoaFisica()) {
            // For natural persons the PF codes are used, and a null code, or a missing destination
            // profile, gives 0.
            if (produto.getTributacao().getCodIcmPF() != null)
                parametroIcms.setAliquotaOrigem(produto.getTributacao().getCodIcmPF() * 100);
            else
                parametroIcms.setAliquotaOrigem(0);
            if (produto.getTributacaoDestino() != null && produto.getTributacaoDestino().getCodIcmPF() != null)
                parametroIcms.setAliquotaDestino(produto.getTributacaoDestino().getCodIcmPF() * 100);
            else
                parametroIcms.setAliquotaDestino(0);
        } else {
            // Legal entities use the PJ codes with the same fallbacks to 0.
            if (produto.getTributacaoDestino() != null && produto.getTributacaoDestino().getCodIcmPJ() != null)
                parametroIcms.setAliquotaDestino(produto.getTributacaoDestino().getCodIcmPJ() * 100);
            else
                parametroIcms.setAliquotaDestino(0);
            if (produto.getTributacao().getCodIcmPJ() != null)
                parametroIcms.setAliquotaOrigem(produto.getTributacao().getCodIcmPJ() * 100);
            else
                parametroIcms.setAliquotaOrigem(0);
        }
        //Define o valor da aliquota atual apartir da configuração
        double aliquotaParametro = Configuracoes.ObterConfiguracaoFilialDouble(pedido.getFilial().getCodigo(),"ALIQINTERORIGPART",12.0);

        // Entre estados do Sul e Sudeste (exceto ES) usa a alíquota de 12
        if(aliquotaParametro > 4){
            // The override runs only when the configured rate is above 4: a configured 4 stays 4
            // even between two listed states, while a configured 7 from SP to RS becomes 12. Any
            // pair with one state outside the list keeps the configured value.
            List<String> estadosSudesete = Arrays.asList("MG", "RJ", "SP", "PR", "RS", "SC");
            if(estadosSudesete.contains(parametroCalcularPartilha.getUfOrigem())) {
                if(estadosSudesete.contains(parametroCalcularPartilha.getUfDestrino())) {
                    aliquotaParametro = 12.0;
                }
            }
        }

        parametroIcms.setAliquotaParametro(aliquotaParametro);
        parametroIcms.setPoercentagemParticipacao(percentualParticipacao);

        // Without a destination tax profile the FUNCEP increase is not set, so the parameter keeps
        // its default.
        if (produto.getTributacaoDestino() != null)
            parametroIcms.setPorcentagemAcrescimoFUNCEP(produto.getTributacaoDestino().getPercAcrescimoFUNCEP());

        // Natural-person clients get no base reduction unless the product allows it for them;
        // otherwise the profile's reduction is multiplied by 100, so 0.3 is passed as 30.
        if ((!produto.getTributacao().getSt().isUtilizaPercBaseReducaoPF()) &&
                (pedido.getCliente().isPessoaFisica())) {
            parametroIcms.setPorcentagemBaseReducao(0);
        } else {
            parametroIcms.setPorcentagemBaseReducao(produto.getTributacao().getPercReducaoBase() * 100);
        }

        // The price without taxes is the caller's net client price, and the per-branch
        // add-to-price flag travels with it.
        parametroIcms.setPrecoSemImpostos(precoLiquidoCliente);
        parametroIcms.setAgregaPartilhaPrecoBase(agregaPartilhaPrecoBase);

        return parametroIcms;
    }

    /**
     * Builds the FECP input from the product's ST profile and its current ST base and value;
     * unlike the ST builder, the ICMS base reduction is copied without checking the order's
     * settings or the formula, and only the natural-person rule below can zero it.
     */
    public static ParametroFECP construirParametrosFECP(Produto produto, Pedido pedido) {
       ParametroFECP parametro = new ParametroFECP();
       parametro.setPauta(produto.getTributacao().getSt().getValorPauta());
       parametro.setIva(produto.getTributacao().getSt().getPercIVA());
       parametro.setAliquotaICMS1(produto.getTributacao().getSt().getAliquotaICMS1());
       parametro.setAliquotaICMS2(produto.getTributacao().getSt().getAliquotaICMS2());
       parametro.setPorcentagemBaseRedST(produto.getTributacao().getSt().getPercReducaoBaseCalculo());
       parametro.setFilialUF(pedido.getFilial().getEndereco().getUf());
       parametro.setClienteUF(pedido.getCliente().getEndereco().getUf());
       parametro.setValorUltEntrada(produto.getValorUltimaEntradaMes());
       // Same MT rule as in the ST builder.
       parametro.setCalculoStMt(pedido.getCliente().getConfiguracoes().isUsaCalculoStMt() && "MT".equals(pedido.getCliente().getEndereco().getUf()));
       parametro.setPercredbcstclisn(produto.getTributacao().getSt().getPercredbcstclisn());
       parametro.setIndicecompbasestmg(produto.getTributacao().getSt().getIndicecompbasestmg());
       parametro.setAliquotaFECP(produto.getTributacao().getSt().getAliquotaFECP());
       // Base and value are read from the product's current tax results rather than its tax
       // profile, so they reflect whatever was last stored there.
       parametro.setBaseST(produto.getImpostos().getValorBaseST());
       parametro.setValorST(produto.getImpostos().getValorST());
       parametro.setFormula(produto.getTributacao().getSt().getFormulapvenda());
       parametro.setCodICM(produto.getTributacao().getCodIcmPJ() == null ? 0 : produto.getTributacao().getCodIcmPJ());
       parametro.setPercAcresFUNCEP(produto.getTributacao().getPercAcrescimoFUNCEP());
       parametro.setPercBaseRedICMS(produto.getTributacao().getSt().getPercBaseRedICMS());
       parametro.setCustoNotaFiscalSemSt_St(produto.getCustoNotaFiscalSemSt_St());
       parametro.setPercBaseSTRJ(produto.getTributacao().getSt().getPercBaseSTRJ());
       parametro.setIndiceComBaseSTMG(produto.getTributacao().getSt().getIndicecompbasestmg());
       parametro.setVlUltEntMes(produto.getValorUltimaEntradaMes());

        if (!produto.getTributacao().getSt().isUtilizaPercBaseReducaoPF()) {
            if (pedido.getCliente().isPessoaFisica()) {
                parametro.setPercBaseRedICMS(0);
            }
        }
       return parametro;
    }

    /**
     * Engine variant: instead of returning a parameter object it writes string values into the
     * product's reverse-variable map, starting from copies of the forward map and then zeroing or
     * replacing keys through checks close to those of the main price builder. Values computed here
     * from the profile are multiplied by 100 before being stored as strings.
     */
    public static void construirParametrosPrecoSemImpostosMotor(Produto produto, Pedido pedido, boolean produtoSemImpostoMFV, boolean calcularPrecificacao) {

        produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCIPIVENDATAB]", produto.getTributacao().getVariaveisTributacao().get("[PERCIPIVENDATAB]"));
        produto.getTributacao().getVariaveisTributacaoReverso().put("[VLPAUTAIPIVENDATAB]", produto.getTributacao().getVariaveisTributacao().get("[VLPAUTAIPIVENDATAB]"));
        produto.getTributacao().getVariaveisTributacaoReverso().put("[VLIPIPORKGVENDATAB]", produto.getTributacao().getVariaveisTributacao().get("[VLIPIPORKGVENDATAB]"));
        // The ST base reduction is stored as a percentage, and a reduction of 0 is stored as 100.0
        // rather than 0; example: 0.5 becomes "50.0" and 0 becomes "100.0".
        produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCBASEREDST]", String.valueOf(produto.getTributacao().getSt().getPercReducaoBaseCalculo() != 0 ? (100 * produto.getTributacao().getSt().getPercReducaoBaseCalculo()) : 100.0));

        // Same IPI rule as the main builder, with calcularPrecificacao in the role of
        // considerarParametrosPrincipais; when kept, the three IPI keys are copied from the
        // forward map again, otherwise set to "0.0".
        if ((calcularPrecificacao && (Produtos.precificadoComIPI(pedido, produto))) || (produto.getImpostos().getValorIPI() > 0)) {
            if (produto.getPoliticasComerciais() == null || produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null || !Tributar.isIsentoIPI(construirParametroIsentoIPI(pedido, produto))) {

                produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCIPIVENDATAB]", produto.getTributacao().getVariaveisTributacao().get("[PERCIPIVENDATAB]"));
                produto.getTributacao().getVariaveisTributacaoReverso().put("[VLPAUTAIPIVENDATAB]",produto.getTributacao().getVariaveisTributacao().get("[VLPAUTAIPIVENDATAB]"));
                produto.getTributacao().getVariaveisTributacaoReverso().put("[VLIPIPORKGVENDATAB]", produto.getTributacao().getVariaveisTributacao().get("[VLIPIPORKGVENDATAB]"));
            } else {
                produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCIPIVENDATAB]", String.valueOf(0.0));
                produto.getTributacao().getVariaveisTributacaoReverso().put("[VLPAUTAIPIVENDATAB]", String.valueOf(0.0));
                produto.getTributacao().getVariaveisTributacaoReverso().put("[VLIPIPORKGVENDATAB]", String.valueOf(0.0));
            }
        } else {
            produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCIPIVENDATAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[VLPAUTAIPIVENDATAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[VLIPIPORKGVENDATAB]", String.valueOf(0.0));
        }

        boolean topBirraXGH = pedido.getConfiguracoes().isTopBirraXGH();
        boolean precificadoWinthor23Venda22 = pedido.getConfiguracoes().isPrecificadoWinthor23Venda22();

        // isentoSTPrecoFixo is true only for an ST-exempt product whose fixed-price policy flag is
        // explicitly false; unlike the main builder, the basic-basket fixed price does not set it.
        boolean isentoST = CalcularSTProxy.isIsentoST(pedido, produto);
        boolean isentoSTPrecoFixo = false;
        if ((isentoST && (produto.getPoliticasComerciais() != null) && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null))
                && (!produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())) {

            isentoSTPrecoFixo = true;
        }

        // The ST keys are zeroed when (ST exempt, or not fixed-price with produtoSemImpostoMFV, or
        // without produtoSemImpostoMFV the ST value is 0 or source ST is active) and (entry ST is
        // 0 or isentoSTPrecoFixo) and the second order switch is off. Example: not exempt,
        // produtoSemImpostoMFV false, ST value 0, entry ST 0 and switch off zeroes all five keys.
        if ((CalcularSTProxy.isIsentoST(pedido, produto) || (!produto.isPrecoFixo() && produtoSemImpostoMFV)
                || (!produtoSemImpostoMFV && (produto.getImpostos().getValorST() == 0 || produto.getImpostos().isTributacaoFonteSTAtiva())))
                && (produto.getTributacao().getSt().getValorSTEntrada() == 0 || isentoSTPrecoFixo)
                && !precificadoWinthor23Venda22) {


            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS1TAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS2TAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[IVATAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCBASEREDST]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMSFECP]", String.valueOf(0.0));
        }

        boolean consideraPrecoSemImposto = (produto.getPoliticasComerciais() != null) && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
                && (produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null)
                && (!produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto());

        // Replaces the ST keys with the source values for a non-exempt product under an
        // explicit-false policy with source ST active; this can undo the zeroing just above.
        if (!CalcularSTProxy.isIsentoST(pedido, produto) && (consideraPrecoSemImposto)
                && produto.getImpostos().isTributacaoFonteSTAtiva()) {

            // Source ICMS rates and IVA are stored as percentages, and a source base reduction of
            // 0 is stored as 100.0, matching the rule at the top.
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS1TAB]", String.valueOf(produto.getTributacao().getSt().getAliquotaICMS1Fonte() * 100));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS2TAB]", String.valueOf(produto.getTributacao().getSt().getAliquotaICMS2Fonte() * 100));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[IVATAB]", String.valueOf(produto.getTributacao().getSt().getPercIVAFonte() * 100));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCBASEREDST]", String.valueOf(produto.getTributacao().getSt().getPercReducaoBaseCalculoFonte() != 0 ? (100 * produto.getTributacao().getSt().getPercReducaoBaseCalculoFonte()) : 100.0));
        }

        // GNRE type "C" zeroes all five ST keys, base reduction and FECP included, which is more
        // than the main builder zeroes for the same type.
        if ("C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS1TAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMS2TAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[IVATAB]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCBASEREDST]", String.valueOf(0.0));
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMSFECP]", String.valueOf(0.0));
        }

        // A non-exempt product with an explicit-false policy or a fixed price gets the last-entry
        // value without ST; otherwise FECP is zeroed when the product does not calculate FECP ST
        // on sale, and nothing changes when it does.
        if ((!CalcularSTProxy.isIsentoST(pedido, produto) && (consideraPrecoSemImposto || produto.isPrecoFixo()) )) {
            produto.getTributacao().getVariaveisTributacaoReverso().put("[VLULTENT]", String.valueOf(produto.getVlultentcontsemst()));
        } else if (!produto.getTributacao().getSt().isCalcularFECP_STVenda()) {
            produto.getTributacao().getVariaveisTributacaoReverso().put("[ALIQICMSFECP]", String.valueOf(0.0));
        }
        // Always stored as "100", whatever the product's profile holds.
        produto.getTributacao().getVariaveisTributacaoReverso().put("[PERCREDBCSTCLISN]", String.valueOf(100));
    }
}
