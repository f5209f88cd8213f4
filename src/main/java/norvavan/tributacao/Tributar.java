/*
 * Tax routines for a sale item. calcularPrecoSemImpostos works backwards from a sale price to the
 * price before IPI and ST, while calcularST, calcularSTFonte, calcularFECP, calcularPartilhaIcms,
 * calcularCMVProduto and calcularIPI work forwards from that price into Retorno result objects,
 * and isIsentoST, isIsentoIPI and isCalcularPartilha decide which taxes apply. Branches are chosen
 * by flags on each parameter object and by a formula name string; calcularST and calcularSTFonte
 * hand over to getSTFormula, which returns null for names it does not know.
 * calcularPrecoSemImpostos can check its candidate through verificarPreco, which reruns
 * calcularIPI, calcularSTFonte and calcularST and compares the rounded total with the sale price.
 * The only state shared between calls lives in the parameter objects: the ST routines store the
 * price they are given with setPrecoSemImposto, and getSTFormula and getParam read it back.
 */
package norvavan.tributacao;

import norvavan.tributacao.parametros.ParametroCMV;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;
import norvavan.tributacao.parametros.ParametroCalcularST;
import norvavan.tributacao.parametros.ParametroFECP;
import norvavan.tributacao.parametros.ParametroIsentoIPI;
import norvavan.tributacao.parametros.ParametroPartilhaIcms;
import norvavan.tributacao.parametros.ParametroPrecoSemImpostos;
import norvavan.tributacao.parametros.ParametroST;
import norvavan.tributacao.parametros.ParametroSTFonte;
import norvavan.tributacao.retornos.RetornoCMV;
import norvavan.tributacao.retornos.RetornoFECP;
import norvavan.tributacao.retornos.RetornoIcmsPartilha;
import norvavan.tributacao.retornos.RetornoST;
import norvavan.tributacao.retornos.RetornoSTFonte;
import norvavan.tributacao.util.MathUtils;

/**
 * Has no fields and only static methods. The ST, FECP and price routines treat rates as fractions,
 * since they add 1 to them (0.18 for an 18% rate), while calcularPartilhaIcms works in percentages
 * divided by 100.
 */
public class Tributar {

    /**
     * Solves for the pre-tax price that, once ST and IPI are added back, gives precoVenda. Every
     * block below tests its own case and, when it matches, overwrites stComIpi, so the last
     * matching block wins and the order of the blocks is part of the rule set. A matched formula
     * name can replace the result at the end, and the result is then capped at precoVenda.
     */
    public static double calcularPrecoSemImpostos(ParametroPrecoSemImpostos parametro) {

        final double precoVenda = parametro.getPrecoVenda();
        double precoSemImpostos = parametro.getPrecoSemImpostos();
        final double porcentagemIPI = parametro.getPorcentagemIPI();
        final double valorPauta = parametro.getValorPautaIPIVenda();
        final double valorIPIKg = parametro.getValorIPIPorKgVenda();
        final double pauta = parametro.getPauta();
        final double vl_icmarec = parametro.getPorcentagemDiferencaAliquotas();
        final double iva = parametro.getIVA();
        final double reducaoBaseST = parametro.getPorcentagemBaseReducaoST();
        final boolean usarValorUltimaEntrada = parametro.isUsarValorUltimaEntradaST();
        final double valorUltimaEntrada = parametro.getValorUltimaEntrada();
        final boolean usarValorUltimaEntrada2 = parametro.isUsarValorUltimaEntradaST2();
        final double pesoBruto = parametro.getPesoBruto();
        final boolean usarPrecoMaximoConsumidor = parametro.isUsaPMCBaseST();
        final double precoMaximoConsumidor = parametro.getPrecoMaximoConsumidor();
        final double percBaseSTRJ = parametro.getPorcentagemBaseSTRJ();
        final boolean usarValorMedioBaseST = parametro.isUsarValorUltimaEntradaMedioBaseST();
        final double basereducaoicms = parametro.getPercRedBaseICMS();
        final boolean comparaPautaComST = parametro.isCompararPautaComST();
        final boolean precoFixo = parametro.isPrecoFixo();
        final double percfecp = parametro.getAliqcFECP();
        final double vlPrecoFixo = parametro.getVlPrecoFixo();

        double stComIpi;

        // A fixed price short-circuits everything: when considerarPrecoFixo is set and vlPrecoFixo
        // is positive, it is returned as is, without the cap at precoVenda applied at the end.
        if (parametro.isConsiderarPrecoFixo() && vlPrecoFixo > 0) {
            return vlPrecoFixo;
        }


        // Base case for IPI as a percentage, with no IPI value per unit or per kg. ST is ICMS1 on
        // price × (1+IPI) × (1+iva) × reducaoBaseST minus ICMS2 on price, so every term is
        // proportional to the price and precoVenda is divided by the sum of the factors. Example:
        // precoVenda 118, IPI 0, vl_icmarec 0, iva 0.4, ICMS1 0.18, ICMS2 0.12, reduction 1 gives
        // 118 / (1 + 0.252 − 0.12) = 118 / 1.132 ≈ 104.24, whose ST of 0.132 × 104.24 ≈ 13.76 adds
        // back to 118. When this case fails, precoSemImpostos keeps the value read from the
        // parameter.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0) {

            if (pauta == 0 || comparaPautaComST) {

                if (basereducaoicms > 0) {
                    // With an ICMS base reduction, basereducaoicms takes the place of the 1 in
                    // (IPI + 1) inside the ST base and also scales the ICMS2 credit.
                    precoSemImpostos = precoVenda / (porcentagemIPI + 1 + vl_icmarec + (((iva + 1) * parametro.getAliquotaICMS1() * (basereducaoicms + porcentagemIPI) * reducaoBaseST) - basereducaoicms * parametro.getAliquotaICMS2()));
                } else {
                    precoSemImpostos = precoVenda / (porcentagemIPI + 1 + vl_icmarec + (((iva + 1) * parametro.getAliquotaICMS1() * (porcentagemIPI + 1) * reducaoBaseST) - parametro.getAliquotaICMS2()));

                }
            }
        }


        // stComIpi starts from the base result, so that when none of the cases below match, this
        // value is what reaches the checks and the cap at the end.
        stComIpi = precoSemImpostos;

        // With a pauta, the ST base no longer depends on the price: pauta × reducaoBaseST × ICMS1
        // is a constant taken out of precoVenda, and only the ICMS2 credit and the IPI rate stay
        // in the divisor. Example: precoVenda 118, pauta 150, ICMS1 0.18, ICMS2 0.12, reduction 1,
        // no IPI: (118 − 27) / 0.88 ≈ 103.41, whose ST 27 − 12.41 = 14.59 adds back to 118.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && pauta > 0) {
            // IPI EM VALOR PARA VENDA E PAUTA SAO EXCLUSIVOS
            stComIpi = ((precoVenda - (pauta * reducaoBaseST * parametro.getAliquotaICMS1())) / (1 + vl_icmarec + porcentagemIPI - parametro.getAliquotaICMS2()));

            // With comparaPautaComST, the lower of the pauta result and the iva-based result is
            // kept. This matches calcularST, which keeps the higher of the two ST bases: a higher
            // ST leaves a lower pre-tax price.
            if (comparaPautaComST) {

                if (precoSemImpostos < stComIpi) {
                    stComIpi = precoSemImpostos;
                }
            }
        }


        // Same UF with the last-entry base: the ST base uses valorUltimaEntrada instead of the
        // price, so base × ICMS1 is subtracted as a constant. The IPI part of the base (baseipi)
        // still grows with the price, so it stays in the divisor.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && pauta == 0 && usarValorUltimaEntrada && parametro.isUfsIguais()) {
            final double base = ((valorUltimaEntrada * (iva + 1)) * reducaoBaseST);
            final double baseipi = (porcentagemIPI * (iva + 1) * reducaoBaseST);
            final double precoUltimaEntrada = (precoVenda - base * parametro.getAliquotaICMS1()) / (1 + vl_icmarec + porcentagemIPI - parametro.getAliquotaICMS2() + (baseipi * parametro.getAliquotaICMS1()));

            // When percBaseSTRJ is set, a second candidate is solved in which the ST is base ×
            // percBaseSTRJ with no ICMS credit. The negated comparison keeps stComIpi only when it
            // is below precoUltimaEntrada, so the smaller of the two wins, and a NaN falls back to
            // precoUltimaEntrada.
            if (percBaseSTRJ != 0) {
                // Verifica a formula do ST RJ ( nesse caso ST - ST = 0 )
                stComIpi = (precoVenda - base * percBaseSTRJ) / (1 + porcentagemIPI + vl_icmarec + (baseipi * percBaseSTRJ));
                if (!(stComIpi < precoUltimaEntrada)) {
                    stComIpi = precoUltimaEntrada;
                }
            } else {
                stComIpi = precoUltimaEntrada;
            }
        }

        // With the second last-entry flag, the ICMS2 credit is also taken on valorUltimaEntrada,
        // so both ST terms are constants and move to the numerator. Example: precoVenda 118, entry
        // 80, iva 0.4, reduction 1, ICMS1 0.18, ICMS2 0.12, no IPI: 118 + (0.12 − 0.252) × 80 =
        // 107.44, and the ST of 10.56 on the entry restores 118. This case also applies across UFs
        // when isDefinePrecoTabelaBase is set.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && (parametro.isUfsIguais() || parametro.isDefinePrecoTabelaBase())) {
            final double base = (iva + 1) * reducaoBaseST;
            final double baseipi = base * porcentagemIPI;

            stComIpi = ((precoVenda + (parametro.getAliquotaICMS2() - base * parametro.getAliquotaICMS1()) * valorUltimaEntrada)
                    / (1 + vl_icmarec + porcentagemIPI + (baseipi * parametro.getAliquotaICMS1())));
        }

        // IPI as a fixed value (valorPauta) without a pauta: the IPI is part of both the sale
        // price and the ST base, so (m + 1) × valorPauta is removed from precoVenda, where m is
        // the ST rate on the base, (1+iva) × reducaoBaseST × ICMS1.
        if (valorPauta > 0 && pauta == 0) {
            // IPI EM VALOR SEM PAUTA
            double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
            // With an ICMS base reduction, the price-dependent parts of the ST base and of the
            // ICMS2 credit are scaled by basereducaoicms in the divisor, while the IPI terms in
            // the numerator stay whole.
            if (basereducaoicms > 0) {
                stComIpi = (precoVenda - valorPauta - (m * valorPauta)) / (1 + vl_icmarec + ((basereducaoicms * reducaoBaseST * (iva + 1) * parametro.getAliquotaICMS1()) - (basereducaoicms * parametro.getAliquotaICMS2())));
            } else {
                stComIpi = ((precoVenda - ((m + 1) * valorPauta)) / (1 + vl_icmarec - parametro.getAliquotaICMS2() + m));
            }
        }

        // Pauta and fixed IPI together: the ST comes from the pauta alone, so only the pauta ST
        // and the IPI value are subtracted, and no IPI rate appears in the divisor.
        if (valorPauta > 0 && pauta > 0) {
            // PAUTA E IPI EM VALOR
            stComIpi = ((precoVenda - (pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - valorPauta) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));

            if (comparaPautaComST) {

                if (precoSemImpostos < stComIpi) {
                    stComIpi = precoSemImpostos;
                }
            }
        }

        // Fixed IPI with the last-entry base in the same UF: the ST on both the IPI value and
        // valorUltimaEntrada is a constant (b times each), leaving only the ICMS2 credit
        // proportional to the price.
        if (valorPauta > 0 && usarValorUltimaEntrada && pauta == 0 && parametro.isUfsIguais()) {
            double b = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();

            double substitute = ((b * valorPauta) + (b * valorUltimaEntrada)); // ENCONTRADO POR SUBSTITUIÇÃO (EXCLUSIVO O IPI)

            stComIpi = ((precoVenda - (valorPauta + substitute)) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
        }

        // With both last-entry flags, the ICMS2 credit also comes from valorUltimaEntrada, so only
        // 1 + vl_icmarec divides. This runs after the block above and replaces its result when
        // both match.
        if (valorPauta > 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && parametro.isUfsIguais()) {
            // PEGAR O ST AJUSTA INCLUINDO O IPI DA ENTRADA NA BASE DO ST (IPI DE ENTRADA)
            final double base = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();

            stComIpi = ((precoVenda - ((base * valorPauta) + valorPauta + ((base - parametro.getAliquotaICMS2()) * valorUltimaEntrada))) / (1 + vl_icmarec));
        }

        //------------------------- with IPI KG -------------------------

        if (valorIPIKg > 0 && pauta == 0) {
            // IPI EM KG SEM PAUTA
            if (basereducaoicms > 0) {

                // IPI per kg becomes a value through pesoBruto and is then handled like the fixed
                // IPI value above: it leaves the price both on its own and through the ST it adds
                // to the base.
                double vlmrcdamercBaseIpi = valorIPIKg * pesoBruto;
                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
                stComIpi = ((precoVenda - vlmrcdamercBaseIpi - (vlmrcdamercBaseIpi * m)) / (1 + vl_icmarec + (basereducaoicms * reducaoBaseST * (iva + 1) * parametro.getAliquotaICMS1()) - (basereducaoicms * parametro.getAliquotaICMS2())));
            } else {

                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
                // Without ICMS reduction, (valorIPIKg × pesoBruto) × (1 + m) is taken out of
                // precoVenda, and 1 + vl_icmarec − ICMS2 + m remains as the price factor. Example:
                // 2 per kg on 10 kg with m 0.252 removes 20 × 1.252 = 25.04 first.
                stComIpi = ((precoVenda - ((valorIPIKg * pesoBruto) * (1 + m))) / (1 + vl_icmarec - parametro.getAliquotaICMS2() + m));
            }
        }

        // Per-kg IPI with a pauta: as in the fixed-IPI pauta case, the pauta ST and the kg IPI
        // value are constants. comparaPautaComST again keeps the lower candidate.
        if (valorIPIKg > 0 && pauta > 0) {
            // IPI EM KG E PAUTA
            double precoPauta = (precoVenda - (pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorIPIKg * pesoBruto)) / (1 + vl_icmarec - parametro.getAliquotaICMS2());

            if (comparaPautaComST) {
                if (precoSemImpostos < precoPauta) {
                    precoPauta = precoSemImpostos;
                }
            }
            stComIpi = precoPauta;
        }

        // Per-kg IPI with the last-entry base in the same UF: the ST on the kg IPI value and on
        // valorUltimaEntrada is subtracted, and the divisor keeps only the ICMS2 credit.
        if (valorIPIKg > 0 && usarValorUltimaEntrada && pauta == 0 && parametro.isUfsIguais()) {
            // IPI EM KG COM ULTIMA ENTRADA
            double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
            stComIpi = ((precoVenda - (((valorIPIKg * pesoBruto) * (1 + m)) + (m * valorUltimaEntrada))) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
        }

        // With both last-entry flags, the ICMS2 credit is taken on valorUltimaEntrada too, so (m −
        // ICMS2) × valorUltimaEntrada joins the constants and only 1 + vl_icmarec divides.
        if (valorIPIKg > 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && parametro.isUfsIguais()) {
            // PEGAR O ST AJUSTA INCLUINDO O IPI DA ENTRADA NA BASE DO ST (IPI DE ENTRADA)
            double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
            stComIpi = ((precoVenda - ((valorIPIKg * pesoBruto) * (1 + m) + ((m - parametro.getAliquotaICMS2()) * valorUltimaEntrada))) / (1 + vl_icmarec));
        }

        //------------------------- with PMC-------------------------

        if (usarPrecoMaximoConsumidor && precoMaximoConsumidor > 0 && !parametro.isDefinindoprecobase()) {
            // PMC base: the ST is ICMS1 on precoMaximoConsumidor × reducaoBaseST, a constant, and
            // the divisor keeps only the ICMS2 credit, with no IPI term. It replaces every case
            // above and is skipped while isDefinindoprecobase is set.
            stComIpi = ((precoVenda - (precoMaximoConsumidor * reducaoBaseST * parametro.getAliquotaICMS1())) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
        }

        // Percentage IPI with a pauta and both last-entry flags in the same UF: the pauta ST minus
        // the ICMS2 credit on valorUltimaEntrada is a constant. Because this block follows the PMC
        // one, it replaces the PMC result when both match.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && pauta > 0 && parametro.isUfsIguais()) {
            stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorUltimaEntrada * parametro.getAliquotaICMS2())))
                    / (1 + vl_icmarec + porcentagemIPI));
        }

        // As above, but with a fixed IPI value, which is subtracted as a constant instead of
        // adding its rate to the divisor.
        if (valorPauta > 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && pauta > 0 && parametro.isUfsIguais()) {
            stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorUltimaEntrada * parametro.getAliquotaICMS2())) - valorPauta)
                    / (1 + vl_icmarec));
        }

        // Per-kg IPI with a pauta and the last-entry base; it needs only the first last-entry
        // flag, unlike the two blocks above, and takes the ICMS2 credit on valorUltimaEntrada.
        if (valorIPIKg > 0 && usarValorUltimaEntrada && pauta > 0 && parametro.isUfsIguais()) {
            stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorUltimaEntrada * parametro.getAliquotaICMS2()))
                    - (valorIPIKg * pesoBruto))
                    / (1 + vl_icmarec));
        }

        // Starts true, so the fallback blocks below run only when a verification was made and
        // failed.
        boolean precoEncontrado = true;

        // The candidate is checked only when usarValorUltimaEntradaMedioBaseST is set:
        // verificarPreco recomputes IPI and ST on stComIpi and compares their sum with precoVenda.
        if (usarValorMedioBaseST) {
            precoEncontrado = verificarPreco(stComIpi, parametro, parametro.getParamST(), parametro.getParamSTFonte(), precoFixo);
        }

        // When the check fails with percentage IPI and both last-entry flags, the all-constant
        // last-entry formula is used, this time without the UF condition applied earlier.
        if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && usarValorUltimaEntrada && usarValorUltimaEntrada2 && !precoEncontrado) {

            final double base = (iva + 1) * reducaoBaseST;
            final double baseipi = base * porcentagemIPI;

            stComIpi = ((precoVenda + (parametro.getAliquotaICMS2() - base * parametro.getAliquotaICMS1()) * valorUltimaEntrada)
                    / (1 + vl_icmarec + porcentagemIPI + (baseipi * parametro.getAliquotaICMS1())));
        }

        // Second fallback set, again in order with the last matching block winning. Each block
        // re-solves the price with the ICMS2 credit on valorUltimaEntrada for one IPI kind, with
        // or without a pauta, and the set ends with the PMC case.
        if (usarValorMedioBaseST && !precoEncontrado) {

            if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0) {
                // For a fixed price, the last-entry result is lowered by base × valorUltimaEntrada
                // × percfecp. Example: base 1.4, entry 80, percfecp 0.02 takes off 2.24.
                if (precoFixo) {
                    final double base = (iva + 1) * reducaoBaseST;
                    final double baseipi = base * porcentagemIPI;

                    stComIpi = ((precoVenda + (parametro.getAliquotaICMS2() - base * parametro.getAliquotaICMS1()) * valorUltimaEntrada)
                            / (1 + vl_icmarec + porcentagemIPI + (baseipi * parametro.getAliquotaICMS1()))) - (base * valorUltimaEntrada * percfecp);

                } else {
                    final double base = (iva + 1) * reducaoBaseST;
                    final double baseipi = base * porcentagemIPI;

                    stComIpi = ((precoVenda + (parametro.getAliquotaICMS2() - base * parametro.getAliquotaICMS1()) * valorUltimaEntrada)
                            / (1 + vl_icmarec + porcentagemIPI + (baseipi * parametro.getAliquotaICMS1())));
                }
            }

            // Fixed IPI without a pauta: the ST on both valorPauta and valorUltimaEntrada is a
            // constant, and the divisor keeps the ICMS2 credit.
            if (valorPauta > 0 && pauta == 0) {
                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();

                double substitute = ((m * valorPauta) + (m * valorUltimaEntrada)); // ENCONTRADO POR SUBSTITUIÇÃO (EXCLUSIVO O IPI)
                stComIpi = ((precoVenda - (valorPauta + substitute)) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
            }

            // Fixed IPI with the ICMS2 credit on valorUltimaEntrada as well, leaving 1 +
            // vl_icmarec as the divisor. It applies with or without a pauta and, coming after the
            // block above, takes precedence when both match.
            if (valorPauta > 0) {
                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
                stComIpi = ((precoVenda - ((m * valorPauta) + valorPauta + ((m - parametro.getAliquotaICMS2()) * valorUltimaEntrada))) / (1 + vl_icmarec));
            }

            //------------------------- with IPI KG -------------------------

            if (valorIPIKg > 0 && pauta == 0) {
                // Per-kg analogue of the fixed-IPI block at 240, with valorIPIKg × pesoBruto in
                // place of valorPauta; the next block mirrors the one at 247 in the same way.
                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
                stComIpi = ((precoVenda - ((valorIPIKg * pesoBruto) * (1 + m) + (m * valorUltimaEntrada))) / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
            }

            if (valorIPIKg > 0) {
                // PEGAR O ST AJUSTA INCLUINDO O IPI DA ENTRADA NA BASE DO ST (IPI DE ENTRADA)
                double m = (iva + 1) * reducaoBaseST * parametro.getAliquotaICMS1();
                stComIpi = ((precoVenda - ((valorIPIKg * pesoBruto) * (1 + m) + ((m - parametro.getAliquotaICMS2()) * valorUltimaEntrada))) / (1 + vl_icmarec));
            }

            if (porcentagemIPI >= 0 && valorPauta == 0 && valorIPIKg == 0 && pauta > 0) {

                // Percentage IPI with a pauta: for a fixed price, percfecp × pauta is also
                // subtracted.
                if (precoFixo) {
                    stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorUltimaEntrada * parametro.getAliquotaICMS2()))) / (1 + vl_icmarec + porcentagemIPI)) - (percfecp * pauta);

                } else {
                    stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1()) - (valorUltimaEntrada * parametro.getAliquotaICMS2()))) / (1 + vl_icmarec + porcentagemIPI));
                }
            }

            // Pauta with a fixed IPI value: that value is a constant beside the pauta ST and the
            // ICMS2 credit on valorUltimaEntrada. The next block does the same for per-kg IPI.
            if (valorPauta > 0 && pauta > 0) {
                stComIpi = ((precoVenda - ((pauta * reducaoBaseST * parametro.getAliquotaICMS1())
                        - (valorUltimaEntrada * parametro.getAliquotaICMS2()))
                        - valorPauta) / (1 + vl_icmarec));
            }

            if (valorIPIKg > 0 && pauta > 0) {
                stComIpi = ((precoVenda - (pauta * reducaoBaseST * parametro.getAliquotaICMS1() - valorUltimaEntrada * parametro.getAliquotaICMS2())
                        - (valorIPIKg * pesoBruto))
                        / (1 + vl_icmarec));

            }

            // The PMC case is last in the fallback too, so with a positive PMC and usaPMCBaseST it
            // replaces every fallback result.
            if (usarPrecoMaximoConsumidor && precoMaximoConsumidor > 0 && !parametro.isDefinindoprecobase()) {
                stComIpi = ((precoVenda - (precoMaximoConsumidor * reducaoBaseST * parametro.getAliquotaICMS1()))
                        / (1 + vl_icmarec - parametro.getAliquotaICMS2()));
            }

        }

        // Four formula names replace the result with a closed formula, whatever was computed
        // above, fallback included; other names leave stComIpi alone. The first pair puts
        // basereducaoicms in place of 1 in the ST base (basereducaoicms + IPI). The second keeps
        // (1 + IPI) and scales the ICMS2 credit by basereducaoicms instead.
        if ("PVENDA_BASE_RED_ICMS_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_FECP_RED_BASE_RED_ICMS".equals(parametro.getFormula())) {
            stComIpi = precoVenda / (porcentagemIPI + 1 + vl_icmarec + (((iva + 1) * parametro.getAliquotaICMS1() * (basereducaoicms + porcentagemIPI) * reducaoBaseST) - parametro.getAliquotaICMS2()));
        } else if ("PVENDA_FECP_ICMS_RED_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED_FECP_SEM_FUNCEP".equals(parametro.getFormula())) {

            stComIpi = precoVenda / (porcentagemIPI + 1 + vl_icmarec + (parametro.getAliquotaICMS1() * (iva + 1) * (1 + porcentagemIPI) * reducaoBaseST - basereducaoicms * parametro.getAliquotaICMS2()));
        }

        // A pre-tax price above the sale price would mean negative taxes, for example when the
        // ICMS2 credit exceeds the ST rate and the divisor drops below 1. The cap keeps the result
        // within precoVenda.
        if (stComIpi > precoVenda) {
            stComIpi = precoVenda;
        }

        return stComIpi;
    }

    /**
     * Computes ST and its base for a pre-tax price and an IPI value. It chooses, in order, the MT
     * calculation, a PMC base, or pauta, last-entry and iva bases, split by whether IPI is zero.
     * In those last two branches, getSTFormula replaces both values when it knows parametroST's
     * formula. An exception zeroes both and marks the result as failed, and baseST and st are
     * written into the returned RetornoST only while isResultado() holds.
     */
    public static RetornoST calcularST(final double precoSemImposto, final double valorIPI, final ParametroST parametroST) {

        final RetornoST retornoST = new RetornoST();
        double st;
        double baseST;
        double precoSemImpostoFinal = precoSemImposto;
        try {

            // Stores the original price on the parameter before any substitution. getSTFormula
            // reads it back through getPrecoSemImposto in several formulas, so those see this
            // price even when precoSemImpostoFinal is replaced below.
            parametroST.setPrecoSemImposto(precoSemImposto);

            // Same UF with the second last-entry flag: the price used for the credit and the base
            // becomes custoNFSemST. The next check runs second, so with a pauta it can replace
            // this again with valorUltEntrada.
            if (parametroST.isUfsIguais() && parametroST.getUsaValorUltEntBaseST2()) {
                precoSemImpostoFinal = parametroST.getCustoNFSemST();
            }
            if (parametroST.getUsarValorUltimaEntradaMediaBaseST()
                    && parametroST.getPauta() > 0) {
                precoSemImpostoFinal = parametroST.getValorUltEntrada();
            }
            double substitute, valor, valorRJ;
            // MT calculation: the ST is (valorIPI + price) × percCargaTributariaMedia, multiplied
            // by the MVA only in the same UF. The base is derived back by dividing ST plus own
            // ICMS (ICMS1 in the same UF, ICMS2 otherwise, on the price) by ICMS1. Example, same
            // UF: price 100, IPI 0, mva 1.2, carga 0.1, ICMS1 0.18 gives st 12 and base (18 + 12)
            // / 0.18 ≈ 166.67. A zero ICMS1 gives an infinite or NaN base, since double division
            // does not throw.
            if (parametroST.isCalculoStMt()) {
                if (parametroST.isUfsIguais()) {
                    substitute = parametroST.getAliquotaICMS1() * precoSemImpostoFinal;
                    valor = (valorIPI + precoSemImpostoFinal) * parametroST.getMva() * parametroST.getPercCargaTributariaMedia();
                } else {
                    substitute = parametroST.getAliquotaICMS2() * precoSemImpostoFinal;
                    valor = (valorIPI + precoSemImpostoFinal) * parametroST.getPercCargaTributariaMedia();
                }
                st = valor;
                baseST = (substitute + valor) / parametroST.getAliquotaICMS1();
            } else if (parametroST.isUsaPMCBaseST()
                    && parametroST.getPrecoMaximoConsumidor() > 0) {

                // PMC base: precoMaximoConsumidor × porcentagemBaseRedST, with no iva markup and
                // no IPI, less the ICMS2 credit on the price. getSTFormula is not consulted in
                // this branch.
                baseST = (parametroST.getPrecoMaximoConsumidor()) * parametroST.getPorcentagemBaseRedST();

                st = (parametroST.getAliquotaICMS1() * baseST)
                        - (parametroST.getAliquotaICMS2() * precoSemImpostoFinal);

            } else if (valorIPI == 0) {

                // No IPI and no pauta: three bases are tried in order. First custoNFSemST, in the
                // same UF with the first last-entry flag; then valorUltEntrada, with the average
                // last-entry flag; then the price itself.
                if (parametroST.getPauta() == 0) {

                    if (parametroST.getUsaValorUltEntBaseST() && parametroST.isUfsIguais()) {

                        baseST = parametroST.getCustoNFSemST() * (parametroST.getIva() + 1)
                                * parametroST.getPorcentagemBaseRedST();

                        // percBaseSTRJ sets a floor: when ICMS1 on the base minus the ICMS2 credit
                        // is below base × percBaseSTRJ, the floor is used. With percBaseSTRJ 0 the
                        // floor is 0, so only a negative ST is raised.
                        valorRJ = baseST * parametroST.getPercBaseSTRJ();
                        st = (parametroST.getAliquotaICMS1() * baseST)
                                - (parametroST.getAliquotaICMS2() * precoSemImpostoFinal);
                        if (st < valorRJ) {
                            st = valorRJ;
                        }

                    } else if (parametroST.getUsarValorUltimaEntradaMediaBaseST()) {
                        baseST = parametroST.getValorUltEntrada() * (parametroST.getIva() + 1)
                                * parametroST.getPorcentagemBaseRedST();

                        // Here the ICMS2 credit is also taken on valorUltEntrada, not on the
                        // price.
                        st = (parametroST.getAliquotaICMS1() * baseST) - (parametroST.getValorUltEntrada() * parametroST.getAliquotaICMS2());
                    } else {
                        baseST = (parametroST.getIva() + 1) * precoSemImpostoFinal
                                * parametroST.getPorcentagemBaseRedST();

                        st = (parametroST.getAliquotaICMS1() * baseST) - (parametroST.getAliquotaICMS2() * precoSemImpostoFinal);

                        // A positive ICMS base reduction scales both ST and base afterwards; a
                        // value of 0 means no reduction rather than a zero result.
                        if (parametroST.getPercBaseRedICMS() > 0) {
                            st = st * parametroST.getPercBaseRedICMS();
                            baseST = baseST * parametroST.getPercBaseRedICMS();
                        }
                    }

                } else {

                    // With a pauta, the base is the reduced pauta, and compararPautaComST raises
                    // it to the iva-based base when that is larger. Example: pauta 150, price 110,
                    // iva 0.4, reduction 1: the iva base 154 exceeds 150, so 154 is used.
                    baseST = parametroST.getPauta() * parametroST.getPorcentagemBaseRedST();

                    if (parametroST.isCompararPautaComST()) {
                        double comparaST = (((parametroST.getIva()) + 1) * precoSemImpostoFinal) * parametroST.getPorcentagemBaseRedST();
                        if (comparaST > baseST) {
                            baseST = comparaST;
                        }
                    }

                    // Unlike the no-pauta case, any positive percBaseSTRJ replaces the ST outright
                    // with base × percBaseSTRJ, whether that is higher or lower.
                    valorRJ = baseST * parametroST.getPercBaseSTRJ();
                    st = (parametroST.getAliquotaICMS1() * baseST) - (parametroST.getAliquotaICMS2() * precoSemImpostoFinal);

                    if (valorRJ > 0) {
                        st = valorRJ;
                    }
                }

                // A recognised formula name overrides the branch results. Null means no formula
                // matched, and the values above stand.
                RetornoST retornoFormula = getSTFormula(precoSemImpostoFinal, valorIPI, parametroST);
                if (retornoFormula != null) {
                    st = retornoFormula.getSt();
                    baseST = retornoFormula.getBaseST();
                }
            } else {

                // IPI present: the same three no-pauta bases, with valorIPI added before the iva
                // markup. The ICMS2 credit stays on the price or on valorUltEntrada and excludes
                // IPI, except in the case below.
                if (parametroST.getPauta() == 0) {

                    if (parametroST.getUsaValorUltEntBaseST() && parametroST.isUfsIguais()) {

                        baseST = (parametroST.getCustoNFSemST() + valorIPI) * (parametroST.getIva() + 1)
                                * parametroST.getPorcentagemBaseRedST();

                        valorRJ = baseST * parametroST.getPercBaseSTRJ();
                        // With the second last-entry flag, the ICMS2 credit includes IPI, as
                        // (price + IPI) × ICMS2; otherwise it is on the price alone.
                        st = (parametroST.getAliquotaICMS1() * baseST)
                                - (parametroST.getUsaValorUltEntBaseST2()
                                ? (precoSemImpostoFinal + valorIPI) * parametroST.getAliquotaICMS2()
                                : parametroST.getAliquotaICMS2() * precoSemImpostoFinal);

                        if (st < valorRJ) {
                            st = valorRJ;
                        }

                    } else if (parametroST.getUsarValorUltimaEntradaMediaBaseST()) {
                        baseST = (parametroST.getValorUltEntrada() + valorIPI) * (parametroST.getIva() + 1)
                                * parametroST.getPorcentagemBaseRedST();

                        st = (parametroST.getAliquotaICMS1() * baseST) - (parametroST.getValorUltEntrada() * parametroST.getAliquotaICMS2());

                    } else {
                        baseST = (precoSemImpostoFinal + valorIPI) * (parametroST.getIva() + 1)
                                * parametroST.getPorcentagemBaseRedST();

                        st = (parametroST.getAliquotaICMS1() * baseST) - (parametroST.getAliquotaICMS2() * precoSemImpostoFinal);
                        if (parametroST.getPercBaseRedICMS() > 0) {

                            st = st * parametroST.getPercBaseRedICMS();
                            baseST = baseST * parametroST.getPercBaseRedICMS();
                        }

                    }

                } else {

                    // valorIPI enters neither the pauta base nor the iva comparison base, so this
                    // pauta branch computes the same values as the no-IPI one.
                    baseST = parametroST.getPauta() * parametroST.getPorcentagemBaseRedST();

                    if (parametroST.isCompararPautaComST()) {

                        double comparaST = ((parametroST.getIva()) + 1) * precoSemImpostoFinal * parametroST.getPorcentagemBaseRedST();

                        if (comparaST > baseST) {
                            baseST = comparaST;
                        }
                    }
                    valorRJ = baseST * parametroST.getPercBaseSTRJ();
                    st = parametroST.getAliquotaICMS1() * baseST - parametroST.getAliquotaICMS2() * precoSemImpostoFinal;

                    if (valorRJ > 0) {
                        st = valorRJ;
                    }

                }

                // As above, a formula match replaces st and baseST; getSTFormula receives
                // precoSemImpostoFinal and the IPI.
                RetornoST retornoFormula = getSTFormula(precoSemImpostoFinal, valorIPI, parametroST);
                if (retornoFormula != null) {
                    st = (retornoFormula.getSt());
                    baseST = (retornoFormula.getBaseST());
                }
            }
        } catch (Exception e) {
            // Failure path: both values are zeroed and resultado is set to false, which keeps them
            // out of the returned RetornoST.
            st = 0;
            baseST = 0;
            retornoST.setResultado(false);
        }

        try {

            // With no PMC, pauta or iva absent, and both ICMS rates zero, st and base are forced
            // to zero before rounding.
            if (parametroST.getPrecoMaximoConsumidor() <= 0 && !parametroST.isUsaPMCBaseST()
                    && (parametroST.getPauta() == 0 || parametroST.getIva() == 0)
                    && parametroST.getAliquotaICMS1() == 0 && parametroST.getAliquotaICMS2() == 0) {
                st = 0;
                baseST = 0;
            }
            // Rounding to numeroCasasDecVenda places, in the mode named by tipoCalculoST, happens
            // before the sign and zero checks, so those checks see the rounded value.
            st = MathUtils.calculoArredondamento(st, parametroST.getNumeroCasasDecVenda(), parametroST.getTipoCalculoST());


            if (st < 0) {
                st = 0;
            }

            // A zero ST comes with a zero base, and both are zeroed when precoSemImpostoFinal is
            // zero.
            if (st == 0) {
                baseST = 0;
            }

            if (precoSemImpostoFinal == 0) {
                st = 0;
                baseST = 0;
            }


        } catch (Exception e) {
            retornoST.setResultado(false);
        }

        // Values are written only when neither block failed; on failure the RetornoST keeps
        // whatever its constructor set.
        if (retornoST.isResultado()) {
            retornoST.setBaseST(baseST);
            retornoST.setSt(Math.max(st, 0));
        }

        return retornoST;
    }

    /**
     * Calcula o ST pela formula informada no parametro.
     *
     * @return RetornoST, ou null quando a formula nao e tratada
     */
    public static RetornoST getSTFormula(final double precoSemImposto, final double valorIPI, final ParametroST parametro) {
        double baseST, substitute, subst, base, st;

        // Each branch fills and returns its own RetornoST. Matching compares constants against the
        // formula, so a null formula matches nothing and ends in the null return. The PVENDA,
        // PVENDA_FECP_ICMS_RED, pauta and RJ_ULT_ENT branches read the price from
        // parametro.getPrecoSemImposto(), the others from the precoSemImposto argument; the two
        // differ when calcularST has replaced the price with a cost or last-entry value.
        RetornoST retorno = new RetornoST();
        /**
         * ********************************
         *
         *
         * FORMULAS DA BASE DE ST + IPI
         *
         *
         * *********************************
         */
        if ("PVENDA_FECP_ICMS_RED_SEM_FUNCEP_RED".equals(parametro.getFormula())) {

            // A positive, enabled PMC takes priority for the base; otherwise (price + IPI) is
            // marked up by iva and reduced. The ICMS2 credit is on the price after the ICMS
            // reduction, and percBaseSTRJ sets a floor, so st is the larger of the two.
            final double vl_pmcst = (parametro.getPrecoMaximoConsumidor());

            if (vl_pmcst > 0 && parametro.isUsaPMCBaseST()) {
                baseST = (vl_pmcst) * parametro.getPorcentagemBaseRedST();
            } else {
                baseST = ((valorIPI + precoSemImposto) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            }

            subst = precoSemImposto * parametro.getPercBaseRedICMS();

            final double st_rj = baseST * parametro.getPercBaseSTRJ();

            substitute = (parametro.getAliquotaICMS1() * baseST) - (subst * parametro.getAliquotaICMS2());

            st = ((substitute < st_rj) ? st_rj : substitute);

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;

        } else if ("PVENDA_ICMS_RED_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED_BASE_RED_ICMS".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED_BASE_RED_ICMS_SEM_FUNCEP".equals(parametro.getFormula())) {

            // VALOR COM REDUCAO DO ICMS
            baseST = (((parametro.getPercBaseRedICMS() * precoSemImposto) + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            // Reduced-ICMS group: the price is reduced by percBaseRedICMS both in the ST base,
            // before IPI is added, and in the ICMS2 credit. Example: price 100, reduction 0.6, IPI
            // 0, iva 0.4, ICMS1 0.18, ICMS2 0.12 gives base 84 and st 15.12 − 7.2 = 7.92.
            subst = (precoSemImposto * parametro.getPercBaseRedICMS());

            st = ((parametro.getAliquotaICMS1() * baseST) - (subst * parametro.getAliquotaICMS2()));

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;
        } else if ("PVENDA_RJ_ULT_ENT_RED_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_RJ_ULT_ENT_RIO_LOG_RED_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_RJ_ULT_ENT_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_RJ_ULT_ENT_RIO_LOG_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_RJ_ULT_ENT_RIO_LOG".equals(parametro.getFormula())) {
            // RJ last-entry group: the base starts from custoNFSemST plus IPI instead of the
            // price, the credit is on the price argument, and base × percBaseSTRJ is a floor.
            baseST = ((parametro.getCustoNFSemST() + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            final double baseSTRJ = baseST * parametro.getPercBaseSTRJ();

            substitute = (parametro.getAliquotaICMS1() * baseST) - (precoSemImposto * parametro.getAliquotaICMS2());

            st = ((substitute < baseSTRJ) ? baseSTRJ : substitute);

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;

        } else if ("PVENDA_BASE_RED_ICMS_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_FECP_RED_BASE_RED_ICMS".equals(parametro.getFormula())
                || "PVENDA_FECP_RED_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(parametro.getFormula())) {
            // Base reduction group: the base is built as in the reduced-ICMS group, but the ICMS2
            // credit is on the full price.
            baseST = ((parametro.getPercBaseRedICMS() * precoSemImposto) + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST();
            st = (parametro.getAliquotaICMS1() * baseST) - (precoSemImposto * parametro.getAliquotaICMS2());

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;
        } else if ("PVENDA_ST_PAUTA".equals(parametro.getFormula())
                || "PVENDA_ST_PAUTA_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_ST_PAUTA_RED_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_ST_PAUTA_SEM_FUNCEP".equals(parametro.getFormula())) {
            // Pauta group: the base is the reduced pauta with no iva, the credit uses the price
            // stored on the parameter, and percBaseSTRJ again sets a floor.
            baseST = (parametro.getPauta() * parametro.getPorcentagemBaseRedST());

            final double baseSTRJ = baseST * parametro.getPercBaseSTRJ();

            substitute = (parametro.getAliquotaICMS1() * baseST) - (parametro.getPrecoSemImposto() * parametro.getAliquotaICMS2());

            st = ((substitute < baseSTRJ) ? baseSTRJ : substitute);

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;

        } else if ("PVENDA".equals(parametro.getFormula())
                || "PVENDA_FECP_RED_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_FECP_RED".equals(parametro.getFormula())
                || "PVENDA_SEM_FUNCEP_RED".equals(parametro.getFormula())) {
            // Plain group: (stored price + IPI) × (1 + iva) × ST reduction, with the credit on the
            // stored price. A positive percBaseRedICMS then scales both, as in calcularST's
            // default branch.
            baseST = ((parametro.getPrecoSemImposto() + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            st = (parametro.getAliquotaICMS1() * baseST) - (parametro.getPrecoSemImposto() * parametro.getAliquotaICMS2());

            if (parametro.getPercBaseRedICMS() > 0) {
                st *= parametro.getPercBaseRedICMS();
                baseST *= parametro.getPercBaseRedICMS();
            }

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;

        } else if ("PVENDA_FECP_ICMS_RED".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED_FECP_SEM_FUNCEP".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED".equals(parametro.getFormula())
                || "PVENDA_ICMS_RED_FECP_SEM_FUNCEP_RED".equals(parametro.getFormula())
                || "PVENDA_FECP_ICMS_RED_SEM_FUNCEP".equals(parametro.getFormula())) {
            // ICMS-reduced group: full base, but the ICMS2 credit is on stored price ×
            // percBaseRedICMS, so a percBaseRedICMS of 0 removes the credit here.
            base = ((parametro.getPrecoSemImposto() + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            st = (parametro.getAliquotaICMS1() * base) - (parametro.getPrecoSemImposto() * parametro.getPercBaseRedICMS() * parametro.getAliquotaICMS2());

            retorno.setBaseST(base);
            retorno.setSt(st);

            return retorno;
        } else if ("PVENDA_RJ_ULT_ENT".equals(parametro.getFormula())) {
            // RJ last entry with no floor: a cost-based base, with the credit on the stored price.
            baseST = ((parametro.getCustoNFSemST() + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            st = (parametro.getAliquotaICMS1() * baseST) - (parametro.getPrecoSemImposto() * parametro.getAliquotaICMS2());

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;

        } else if ("PVENDA_RJ_ULT_ENT_NO_ST2".equals(parametro.getFormula())) {

            // Same base, but the credit is also on custoNFSemST, so the stored price does not
            // enter this formula.
            baseST = ((parametro.getCustoNFSemST() + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST());
            st = (parametro.getAliquotaICMS1() * baseST) - (parametro.getCustoNFSemST() * parametro.getAliquotaICMS2());

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;
        } else if ("PVENDA_MG_BASE_RED_ICMS".equals(parametro.getFormula())
                || "PVENDA_MG_BASE_RED_ICMS_SEM_FUNCEP".equals(parametro.getFormula())) {
            // MG group: compares the month's last-entry base, scaled by indiceComBaseSTMG, with
            // pauta × percBaseRedICMS. When the scaled entry base is larger, the base is pauta ×
            // percBaseRedICMS; otherwise it is the unscaled entry base × ST reduction. The credit
            // is on vlUltEntMes. Example: entry 50, reduction 0.6, IPI 0, iva 0.4, ST reduction 1,
            // index 1, pauta 100: 42 is not above 60, so the base is 42.
            if (((parametro.getVlUltEntMes() * parametro.getPercBaseRedICMS()) + valorIPI) * (parametro.getIva() + 1) * parametro.getPorcentagemBaseRedST() * parametro.getIndiceComBaseSTMG()
                    > parametro.getPauta() * parametro.getPercBaseRedICMS()) {
                substitute = parametro.getPauta();
                subst = parametro.getPercBaseRedICMS();
            } else {
                substitute = ((parametro.getVlUltEntMes() * parametro.getPercBaseRedICMS()) + valorIPI) * (parametro.getIva() + 1);
                subst = parametro.getPorcentagemBaseRedST();
            }
            baseST = substitute * subst;
            st = ((parametro.getAliquotaICMS1() * baseST) - (parametro.getVlUltEntMes() * parametro.getAliquotaICMS2()));

            retorno.setBaseST(baseST);
            retorno.setSt(st);

            return retorno;
        }
        // Reached for formula names not listed above and for a null formula; callers then keep
        // their own results.
        return null;
    }

    /**
     * Computes source ST for the customer. It first decides whether the customer counts as a final
     * consumer. Then, for a source-ST client with a positive source rate who is not excluded as
     * such a consumer, it builds the base from price, cost or PMC plus IPI, applies reduction and
     * iva, subtracts the source ICMS2 credit and applies the RJ floor, and getSTFormula may
     * replace the result. Outside that case, st and base stay zero.
     */
    public static RetornoSTFonte calcularSTFonte(final ParametroSTFonte parametro, double precoSemImposto, final double valorIPI) {

        double st = 0, baseST = 0;

        RetornoSTFonte retornoSTFonte = new RetornoSTFonte();

        // A natural person is treated as a non-contributor unless the parameter accepts natural
        // persons as contributors.
        Boolean isClienteContribuinte = parametro.isContribuinte();
        Boolean consumidorPF;

        if (!parametro.isAceitaPessoaFisicaContribuinte() && parametro.isPessoaFisica()) {
            isClienteContribuinte = Boolean.FALSE;
        }

        // The original price is stored on the parameter before it may be replaced below. getParam
        // copies it, so getSTFormula's stored-price formulas see this value.
        parametro.setPrecoSemImposto(precoSemImposto);

        // consumidorPF holds for non-contributors who are natural persons without simplified IE,
        // or, when isento-as-natural-person is enabled, whose inscricaoEstadual is empty, ISENTO
        // or ISENTA.
        consumidorPF = !isClienteContribuinte && ((parametro.isPessoaFisica() && !parametro.isUtilizaIESimplificada())
                || (parametro.isConsiderarIsentoComoPessoaFisica() && (parametro.getInscricaoEstadual().equals("") || parametro.getInscricaoEstadual().equals("ISENTO") || parametro.getInscricaoEstadual().equals("ISENTA"))));

        // Calculation needs a source-ST client with a positive source rate and, for such a
        // consumer, calculaSTPessoaFisica.
        if ((parametro.isClienteFonteST() && (parametro.getAliquotaICMSFonte1() > 0 || parametro.getAliquotaICMSFonte2() > 0))
                && (parametro.isCalculaSTPessoaFisica() || !consumidorPF)) {

            double precoBaseCalculo = precoSemImposto;
            double baseTmp = 0;
            double fonteTmp = 0;
            // precoBaseCalculo feeds the ST base and precoSemImposto feeds the ICMS2 credit. In
            // the same UF, the first last-entry flag changes only the base and the second only the
            // credit, each to custoNotaFiscalSemST. The PMC check comes last, so it wins for the
            // base.
            if (parametro.isUsaValorUltimaEntradaBaseST() && parametro.isUfsIguais()) {
                precoBaseCalculo = parametro.getCustoNotaFiscalSemST();
            }

            if (parametro.isUfsIguais() && parametro.isUsaValorUltimaEntradaBaseST2()) {
                precoSemImposto = parametro.getCustoNotaFiscalSemST();
            }

            if (parametro.getPrecoMaximoConsumidor() > 0 && parametro.isUsaPMCBaseST()) {
                precoBaseCalculo = parametro.getPrecoMaximoConsumidor();
            }
            baseTmp = precoBaseCalculo + valorIPI;

            // Reduction of the source base. Each of the three checks below can set it to zero, and
            // zero means the base is not reduced.
            Double redFonte = parametro.getPorcentagemReducaoBaseCalculoFonte();
            /*
            se for pessoa fisica com IE simplificada e o cliente nao for contribuinte nao deve calcular reduçao
            Devido a isso sera considerado reduçao 0.00
             */

            if ((parametro.isUtilizaIESimplificada() && parametro.isPessoaFisica() && !isClienteContribuinte)) {
                redFonte = 0.00;
            }


            /*
            se for pessoa fisica e a precisar de redução para tributaçao pessoa fisica, e cliente nao utilizar redução deve desconsiderar a redução
             */
            if (consumidorPF && !(parametro.isUtilizaPorcentagemBaseReducaoPessoaFisica() && parametro.isUtilizaPorcentagemBaseReducaoPessoaFisicaTributacao())) {
                redFonte = 0.00;
            }

            /**
             * ********* Desconsidera a redução de base se o cliente for isento
             * de ICMS ou a condicao de venda for 7 ***
             */
            if (parametro.isIsentoICMS() || parametro.getCondicaoVenda() == 7) {

                redFonte = 0.00;
            }

            // The first character of usaIVAFonteDiferenciado picks the iva: S takes the
            // customer's, M the larger of product and customer, N the product's. Any other
            // character leaves ivaUsado at 0, so no markup.
            char numero = (parametro.getUsaIVAFonteDiferenciado().toCharArray())[0];

            double ivaUsado = 0;

            switch (numero) {

                case 'S':
                    ivaUsado = parametro.getIVAFonteCliente();
                    break;
                case 'M':
                    if (parametro.getIvaFonte() > parametro.getIVAFonteCliente()) {
                        ivaUsado = parametro.getIvaFonte();
                    } else {
                        ivaUsado = parametro.getIVAFonteCliente();
                    }
                    break;
                case 'N':
                    ivaUsado = parametro.getIvaFonte();
                    break;
            }
            // Reduction first, then iva; a PMC base gets no iva markup. Example: cost 100, IPI 10,
            // reduction 0.8, iva 0.5 gives 110 × 0.8 × 1.5 = 132.
            if (redFonte > 0) {
                baseTmp *= redFonte;
            }

            if (!(parametro.getPrecoMaximoConsumidor() > 0 && parametro.isUsaPMCBaseST())) {
                baseTmp *= (ivaUsado + 1);
            }

            double redBaseICMS = parametro.getPercBaseRedICMS();

            // The RJ floor is taken from the base before percBaseRedICMS scales the tax, and it
            // replaces the tax only when positive and larger.
            final double rjStBaseFonte = baseTmp * parametro.getPorcentagemBaseSTRJ();

            // Source ICMS1 on the base minus source ICMS2 on precoSemImposto, which may by now be
            // custoNotaFiscalSemST. A positive percBaseRedICMS scales the tax but not the base.
            fonteTmp = ((parametro.getAliquotaICMSFonte1() * baseTmp) - (parametro.getAliquotaICMSFonte2() * precoSemImposto));

            if (parametro.getPercBaseRedICMS() > 0) {
                fonteTmp = fonteTmp * redBaseICMS;
            }

            if (fonteTmp < rjStBaseFonte && rjStBaseFonte > 0) {
                fonteTmp = rjStBaseFonte;
            }

            //CALCULAR ST VIA FORMULA

            RetornoST retornoST = getSTFormula(precoSemImposto, valorIPI, getParam(parametro));

            // A formula match replaces both values. getParam passes ivaFonte and the stored
            // reduction, so the S or M iva choice and the zeroed reductions above do not reach the
            // formula path.
            if (retornoST != null) {
                fonteTmp = retornoST.getSt();
                baseTmp = retornoST.getBaseST();
            }

            st = fonteTmp;
            baseST = baseTmp;

            // Rounded to numeroCasasDecimais in the tipoCalculoST mode. A negative result passes
            // through; only an exact zero after rounding clears the base.
            st = MathUtils.calculoArredondamento(st, parametro.getNumeroCasasDecimais(), parametro.getTipoCalculoST());

            if (st == 0) {
                baseST = 0;
            }

        }
        // With both source rates zero, the base reported is zero.
        if (parametro.getAliquotaICMSFonte1() == 0 && parametro.getAliquotaICMSFonte2() == 0) {
            baseST = 0;
        }
        retornoSTFonte.setBaseICST(baseST);
        retornoSTFonte.setStFonte(st);

        return retornoSTFonte;
    }

    /**
     * Returns true when ST is exempt. Checks run in order, and the first one that returns decides.
     */
    public static boolean isIsentoST(final ParametroCalcularST parametro) {

        // A Sulframa customer gets false before any other check runs.
        if (parametro.isSulframa()) {
            return false;
        }

        // Side effect: when usaIvaDiferenciado is "S", the parameter's ivaFonte is overwritten by
        // ivaDiferenciado. This happens before the source-data checks below read it, and the
        // caller sees the change afterwards.
        if (parametro.getUsaIvaDiferenciado().equals("S")) {
            parametro.setIvaFonte(parametro.getIvaDiferenciado());
        }

        // RioLog customers are exempt only when isentoStRioLog is also set.
        if (parametro.isRioLog() && parametro.isIsentoStRioLog()) {
            return true;
        }

        // Natural persons: when source ST is not calculated for them but source data exist, the
        // sale is exempt unless normal ST is enabled for them and ST data exist. When normal ST is
        // disabled for them and ST data exist, it is exempt as well. A natural person allowed
        // through goes on to the Confaz checks.
        if (parametro.isPessoaFisica() && !parametro.isCalculaSTFontePessoaFisica()
                && possuiDadosCalculoSTFonte(parametro)) {
            if (parametro.isPessoaFisica() && parametro.isCalculaSTPessoaFisica() && possuiDadosCalculoST(parametro)) {
                // Permitir calculo de ST
            } else {
                return true;
            }
        } else if (parametro.isPessoaFisica() && !parametro.isCalculaSTPessoaFisica()
                && possuiDadosCalculoST(parametro)) {
            return true;
        }
        // Confaz "N" cases: exempt when both data sets exist but the customer is not a source-ST
        // client and ST is not calculated; when only ST data exist and ST is not calculated; or
        // when only source data exist and the customer is not a source-ST client.
        if (possuiDadosCalculoST(parametro) && possuiDadosCalculoSTFonte(parametro)
                && !parametro.isClienteFonteST() && !parametro.isCalculaST()
                && parametro.getConfaz().equals("N")) {
            return true;
        }
        if (possuiDadosCalculoST(parametro) && parametro.getIvaFonte() <= 0
                && parametro.getAliquotaICMS1Fonte() <= 0 && parametro.getAliquotaICMS2Fonte() <= 0
                && !parametro.isCalculaST() && parametro.getConfaz().equals("N")) {
            return true;
        }
        if (parametro.getIva() <= 0 && parametro.getAliquotaICMS1() <= 0 && parametro.getAliquotaICMS2() <= 0
                && parametro.getPauta() <= 0 && possuiDadosCalculoSTFonte(parametro)
                && !parametro.isClienteFonteST() && parametro.getConfaz().equals("N")) {
            return true;
        }

        return false;
    }

    /**
     * True when iva, either ICMS rate or pauta is positive; zero or negative values count as
     * absent.
     */
    public static boolean possuiDadosCalculoST(final ParametroCalcularST parametro) {
        return parametro.getIva() > 0 || parametro.getAliquotaICMS1() > 0 || parametro.getAliquotaICMS2() > 0 || parametro.getPauta() > 0;
    }

    /**
     * Source counterpart: source iva or either source ICMS rate positive. A pauta does not count
     * here.
     */
    public static boolean possuiDadosCalculoSTFonte(final ParametroCalcularST parametroCalcularST) {
        return parametroCalcularST.getIvaFonte() > 0 || parametroCalcularST.getAliquotaICMS1Fonte() > 0 || parametroCalcularST.getAliquotaICMS2Fonte() > 0;
    }

    // CALCULO CMV
    public static RetornoCMV calcularCMVProduto(final ParametroCMV parametroCMV) {
        // Builds the item cost: the stored cost less its discount, plus federal tax, commission
        // and freight, plus codIcmTABFin on the price net of ST, IPI and rate difference, plus
        // those three added back. Example: price 100, ST 10, IPI 5, cost 50, discount 0.1, federal
        // 0.0365, commission 0.03 with abatement, freight 0.02, rate 0.12: 45 + 3.65 + 2.55 + 2 +
        // 10.2 + 15 = 78.4.
        final double codIcmTABFin;

        // Freight percentage comes from the special freight when that flag is set, otherwise from
        // third-party freight.
        double percFreteCMV = 0;
        if (parametroCMV.getFreteEspecial()) {
            percFreteCMV = parametroCMV.getPorcentagemFreteEspecial();
        } else {
            percFreteCMV = parametroCMV.getPorcentagemFreteTerceiros();
        }

        // The natural-person rate applies only to natural persons and only when present; otherwise
        // codIcmTAB is used, with null read as 0.
        if (parametroCMV.isPessoaFisica() && parametroCMV.getCodIcmTABPF() != null) {
            if (parametroCMV.getCodIcmTABPF() != null) {
                codIcmTABFin = parametroCMV.getCodIcmTABPF();
            } else {
                codIcmTABFin = 0;
            }
        } else {
            if (parametroCMV.getCodIcmTAB() != null) {
                codIcmTABFin = parametroCMV.getCodIcmTAB();
            } else {
                codIcmTABFin = 0;
            }
        }
        final double vendaBase;

        // custoFinanceiroEstoque holds the original financial cost, and the discount value at the
        // end is computed from it.
        final RetornoCMV retornoCMV = new RetornoCMV();
        retornoCMV.setCustoFinanceiroEstoque(parametroCMV.getCustoFinanceiroOriginal());
        retornoCMV.setPorcentagemImpostoFederal(parametroCMV.getPorcentagemImpostoFederal());
        retornoCMV.setPorcentagemDescontoCustoItem(parametroCMV.getPorcentagemDescontoCusto());
        retornoCMV.setPorcentagemFreteCMV(percFreteCMV);
        retornoCMV.setCodigoICMTabItem(codIcmTABFin);

        // With abaterImpostoComissaoRCA, commission is charged on the price net of ST, IPI and
        // rate difference; otherwise on the full price.
        if (parametroCMV.getAbaterImpostoComissaoRCA()) {
            vendaBase = parametroCMV.getPrecoVenda()
                    - parametroCMV.getValorST()
                    - parametroCMV.getValorIPI()
                    - 0
                    - parametroCMV.getValorDiferencaAliquotas();
        } else {
            vendaBase = parametroCMV.getPrecoVenda();
        }

        // Both branches compute the real cost the same way. They differ only in the financial
        // cost, which starts from custoFinanceiroOriginal here and from custoFinanceiroSemST
        // otherwise.
        if (parametroCMV.getAplicarIndiceCMV()) {

            retornoCMV.setValorCustoReal(parametroCMV.getCustoRealOriginal()
                    - (parametroCMV.getCustoRealOriginal() * parametroCMV.getPorcentagemDescontoCusto())
                    + (parametroCMV.getPrecoVenda() * parametroCMV.getPorcentagemImpostoFederal())
                    + (vendaBase * parametroCMV.getPorcentagemComissao())
                    + (parametroCMV.getPrecoVenda() * percFreteCMV)
                    + ((parametroCMV.getPrecoVenda()
                    - parametroCMV.getValorST()
                    - parametroCMV.getValorIPI()
                    - 0
                    - parametroCMV.getValorDiferencaAliquotas()) * 1 * codIcmTABFin)
                    + parametroCMV.getValorST()
                    + parametroCMV.getValorIPI()
                    + 0
                    + parametroCMV.getValorDiferencaAliquotas());

            retornoCMV.setValorCustoFinanceiro(parametroCMV.getCustoFinanceiroOriginal()
                    - (parametroCMV.getCustoFinanceiroOriginal() * parametroCMV.getPorcentagemDescontoCusto())
                    + (parametroCMV.getPrecoVenda() * parametroCMV.getPorcentagemImpostoFederal())
                    + (vendaBase * parametroCMV.getPorcentagemComissao())
                    + (parametroCMV.getPrecoVenda() * percFreteCMV)
                    + ((parametroCMV.getPrecoVenda()
                    - parametroCMV.getValorST()
                    - parametroCMV.getValorIPI()
                    - 0
                    - parametroCMV.getValorDiferencaAliquotas()) * 1 * codIcmTABFin)
                    + parametroCMV.getValorST()
                    + parametroCMV.getValorIPI()
                    + 0
                    + parametroCMV.getValorDiferencaAliquotas());

        } else {
            retornoCMV.setValorCustoReal(parametroCMV.getCustoRealOriginal()
                    - (parametroCMV.getCustoRealOriginal() * parametroCMV.getPorcentagemDescontoCusto())
                    + (parametroCMV.getPrecoVenda() * parametroCMV.getPorcentagemImpostoFederal())
                    + (vendaBase * parametroCMV.getPorcentagemComissao())
                    + (parametroCMV.getPrecoVenda() * percFreteCMV)
                    + ((parametroCMV.getPrecoVenda()
                    - parametroCMV.getValorST()
                    - parametroCMV.getValorIPI()
                    - 0
                    - parametroCMV.getValorDiferencaAliquotas()) * codIcmTABFin)
                    + parametroCMV.getValorST()
                    + parametroCMV.getValorIPI()
                    + 0
                    + parametroCMV.getValorDiferencaAliquotas());

            retornoCMV.setValorCustoFinanceiro(parametroCMV.getCustoFinanceiroSemST()
                    - (parametroCMV.getCustoFinanceiroSemST() * parametroCMV.getPorcentagemDescontoCusto())
                    + (parametroCMV.getPrecoVenda() * parametroCMV.getPorcentagemImpostoFederal())
                    + (vendaBase * parametroCMV.getPorcentagemComissao())
                    + (parametroCMV.getPrecoVenda() * percFreteCMV)
                    + ((parametroCMV.getPrecoVenda()
                    - parametroCMV.getValorST()
                    - parametroCMV.getValorIPI()
                    - 0
                    - parametroCMV.getValorDiferencaAliquotas()) * codIcmTABFin)
                    + parametroCMV.getValorST()
                    + parametroCMV.getValorIPI()
                    + 0
                    + parametroCMV.getValorDiferencaAliquotas());

        }
        // Discount value on the original financial cost, rounded to 2 places with halves rounded
        // away from zero.
        retornoCMV.setValorDescontoCustoCMV(
                MathUtils.round(retornoCMV.getCustoFinanceiroEstoque() * retornoCMV.getPorcentagemDescontoCustoItem(), 2, MathUtils.MidpointRounding.AWAY_FROM_ZERO));

        return retornoCMV;
    }

    /**
     * Exempt when the client flag is set, or when a non-empty sulFrama value is given for a
     * product that is not imported. A null or empty sulFrama leaves the client flag as the answer.
     */
    public static boolean isIsentoIPI(ParametroIsentoIPI param) {
        boolean isIsentoIpi = param.isClienteIsento();

        if (param.getSulFrama() != null && !param.getSulFrama().equals("") ) {
            if (!param.isProdutoImportado()) {
                isIsentoIpi = true;
            }

        }
        return isIsentoIpi;
    }

    /**
     * Partilha runs only when it is enabled, for a non-contributor final consumer, between two
     * known and different UFs, and when it is added to the base price; each guard returns false as
     * soon as it fails.
     */
    public static boolean isCalcularPartilha(ParametroCalcularPartilha param) {

        if (!param.isCalcularPartilha()) {
            return false;
        }
        if (!param.isConsumidorFinal()) {
            return false;
        }
        if (param.isContribuinte()) {
            return false;
        }
        if (param.getUfDestrino() == null || param.getUfOrigem() == null
                || param.getUfDestrino().equals(param.getUfOrigem())) {
            return false;
        }

        return param.isAgregaPartilhaPrecoBase();
    }

    /**
     * Splits the ICMS rate difference between destination and origin, with rates as percentages.
     * Example: price 100, origin 12, destination 18, FUNCEP 2, no reduction, participation 60:
     * base 100 / 1.12 / 0.80 ≈ 111.61, partilha ≈ 11.61, FUNCEP ≈ 2.23, difference 6% ≈ 6.70,
     * destination ≈ 4.02, origin ≈ 2.68.
     */
    public static RetornoIcmsPartilha calcularPartilhaIcms(ParametroPartilhaIcms param) {

        RetornoIcmsPartilha retornoIcmsPartilha = new RetornoIcmsPartilha();

        double valorDestino = 0;
        double valorOrigem = 0;
        double valorAliquota = 0;
        double valorPartilha = 0;
        double precoBase = 0;
        double precoBaseTemp = 0;
        double valorFUNCEP = 0;

        double aliquotaUsada = 0;

        // The difference uses the origin rate, or aliquotaParametro when the origin rate is zero
        // or less; the gross-up below still uses getAliquotaOrigem directly.
        if (param.getAliquotaOrigem() <= 0) {
            aliquotaUsada = param.getAliquotaParametro();
        } else {
            aliquotaUsada = param.getAliquotaOrigem();

        }

        // When the partilha is added to the base price, the price is grossed up by the origin rate
        // and by the destination rate plus FUNCEP. valorPartilha is the increase, clamped at zero.
        if (param.isAgregaPartilhaPrecoBase()) {

            precoBase = param.getPrecoSemImpostos() / (1 + (param.getAliquotaOrigem() / 100))
                    / ((100 - param.getAliquotaDestino() - param.getPorcentagemAcrescimoFUNCEP()) / 100);

            valorPartilha = precoBase - param.getPrecoSemImpostos();
            if (valorPartilha < 0) {
                valorPartilha = 0;
            }

        } else {
            precoBase = param.getPrecoSemImpostos();
        }

        precoBaseTemp = precoBase;

        // A positive reduction percentage scales the base for FUNCEP and for the difference;
        // valorPartilha is already fixed from the unreduced base.
        if (param.getPorcentagemBaseReducao() > 0) {

            precoBaseTemp = precoBaseTemp * param.getPorcentagemBaseReducao() / 100;
        }
        valorFUNCEP = (param.getPorcentagemAcrescimoFUNCEP() * precoBaseTemp) / 100;

        // Destination rate minus the rate in use, on the base, clamped at zero, so an origin rate
        // above the destination leaves nothing to split.
        valorAliquota = ((param.getAliquotaDestino() * precoBaseTemp) / 100) - (aliquotaUsada * precoBaseTemp) / 100;

        if (valorAliquota < 0) {

            valorAliquota = 0;
        }

        // getPoercentagemParticipacao is the destination share in percent. The origin gets the
        // remainder, or nothing when the origin rate is zero or less.
        valorDestino = ((param.getPoercentagemParticipacao() * valorAliquota) / 100);

        if (param.getAliquotaOrigem() <= 0) {

            valorOrigem = 0;
        } else {
            valorOrigem = (valorAliquota - valorDestino);
        }

        retornoIcmsPartilha.setValorBasePartilha(precoBaseTemp);
        retornoIcmsPartilha.setValorPartilha(valorPartilha);
        retornoIcmsPartilha.setValorPartilhaDestino(valorDestino);
        retornoIcmsPartilha.setValorPartilhaOrigem(valorOrigem);
        retornoIcmsPartilha.setDiferencaAliquota(valorAliquota);
        retornoIcmsPartilha.setValorPartilhaFUNCEP(valorFUNCEP);

        return retornoIcmsPartilha;
    }

    /**
     * Computes FECP and its base. A default is prepared first: pauta or ST base times the FECP
     * rate, rebuilt for MT. An empty formula returns zeros, a listed formula computes its own
     * values, and any other formula, null included, returns the default. Many branches subtract a
     * FUNCEP credit, percAcresFUNCEP on the price or reduced price, from the gross FECP.
     */
    public static RetornoFECP calcularFECP(double precoSemImposto, double valorIPI, ParametroFECP fecpParam) {

        double fecp, vlrAux, tmp1;

        RetornoFECP retornoFECP = new RetornoFECP();

        double base = 0;

        // Default base: a non-zero pauta wins over the ST base.
        if (fecpParam.getPauta() != 0) {
            base = fecpParam.getPauta();
        } else {
            base = fecpParam.getBaseST();
        }

        double vlr_pisc = base * fecpParam.getAliquotaFECP();

        // MT: rebuilds the base from the ST value plus own ICMS, divided by ICMS1, as calcularST's
        // MT branch does.
        if (fecpParam.isCalculoStMt()) {
            if (fecpParam.isUfsIguais()) {
                base = (fecpParam.getValorST() + precoSemImposto * fecpParam.getAliquotaICMS1()) / fecpParam.getAliquotaICMS1();
                vlr_pisc = base * fecpParam.getAliquotaFECP();
            } else {
                base = (fecpParam.getValorST() + precoSemImposto * fecpParam.getAliquotaICMS2()) / fecpParam.getAliquotaICMS1();
                vlr_pisc = base * fecpParam.getAliquotaFECP();
            }
        }

        if (fecpParam.getClienteUF().equals("RJ")) {

            if ("".equals(fecpParam.getFormula())) {
                precoSemImposto = fecpParam.getValorUltEntrada() * fecpParam.getPorcentagemBaseRedST();
                tmp1 = precoSemImposto + valorIPI;
                tmp1 = tmp1 * (fecpParam.getIva() * fecpParam.getPercredbcstclisn() / 100 + 1);
                vlr_pisc = fecpParam.getAliquotaFECP() * tmp1;
            }

        }

        // An empty formula yields zero FECP and base, and the call ends here.
        if ("".equals(fecpParam.getFormula())) {

            retornoFECP.setBaseFECP(0);
            retornoFECP.setFecp(0);

            return retornoFECP;

        }


        // A negative FECP after the credit is clamped to zero with a zero base. Otherwise the base
        // reported is vlrAux, the reduced price, not the gross amount held in base.
        if ("PVENDA_RJ_ULT_ENT_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {
            base = ((fecpParam.getValorUltEntrada() + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getAliquotaFECP());
            vlrAux = (fecpParam.getPercBaseRedICMS() * precoSemImposto);
            fecp = base - fecpParam.getPercAcresFUNCEP() * vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(vlrAux);
            }
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_RJ_ULT_ENT_RED_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {

            // The gross FECP is the supplied ST base times the FECP rate, and the reported base is
            // again vlrAux.
            base = fecpParam.getBaseST() * fecpParam.getAliquotaFECP();
            vlrAux = (fecpParam.getPercBaseRedICMS() * precoSemImposto);
            fecp = base - fecpParam.getPercAcresFUNCEP() * vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(vlrAux);
            }
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_FECP_ICMS_RED_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {
            // The ST base is the FECP base, with the credit on the reduced price.
            base = fecpParam.getBaseST();

            fecp = (base * fecpParam.getAliquotaFECP()) - (fecpParam.getPercBaseRedICMS() * precoSemImposto * fecpParam.getPercAcresFUNCEP());

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_FECP_ICMS_RED_SEM_FUNCEP".equals(fecpParam.getFormula()) || "PVENDA_FECP_RED_SEM_FUNCEP".equals(fecpParam.getFormula())) {
            // Base rebuilt from price and IPI with iva and ST reduction; the credit is on the full
            // price.
            base = ((precoSemImposto + valorIPI) * (fecpParam.getIva() + 1)) * fecpParam.getPorcentagemBaseRedST();
            fecp = (base * fecpParam.getAliquotaFECP()) - (precoSemImposto * fecpParam.getPercAcresFUNCEP());

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);
        } else if ("PVENDA_ST_PAUTA_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {
            // The larger of ST base and pauta is the base; the credit is on the reduced price.
            if (fecpParam.getBaseST() > fecpParam.getPauta()) {
                base = fecpParam.getBaseST();
            } else {
                base = fecpParam.getPauta();
            }
            vlrAux = fecpParam.getPercBaseRedICMS() * precoSemImposto;
            fecp = fecpParam.getAliquotaFECP() * base - fecpParam.getPercAcresFUNCEP() * vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_ICMS_RED_FECP_SEM_FUNCEP".equals(fecpParam.getFormula()) || "PVENDA_SEM_FUNCEP".equals(fecpParam.getFormula())) {
            // No ST reduction in the base. The credit is on the pauta when one is set, otherwise
            // on the price. Example: price 100, IPI 0, iva 0.4, FECP 0.02, FUNCEP 0.02 gives 2.8 −
            // 2 = 0.8.
            base = ((precoSemImposto + valorIPI) * (fecpParam.getIva() + 1));

            if (fecpParam.getPauta() > 0) {
                vlrAux = fecpParam.getPauta() * fecpParam.getPercAcresFUNCEP();
            } else {
                vlrAux = fecpParam.getPercAcresFUNCEP() * precoSemImposto;
            }

            fecp = (base * fecpParam.getAliquotaFECP()) - vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);
        } else if ("PVENDA_ICMS_RED_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(fecpParam.getFormula()) || "PVENDA_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {
            // Reduced price in both the base and the credit. There is no clamp here, so a credit
            // larger than the gross FECP gives a negative value.
            base = ((fecpParam.getPercBaseRedICMS() * precoSemImposto + valorIPI) * (fecpParam.getIva() + 1));
            vlrAux = fecpParam.getPercBaseRedICMS() * precoSemImposto;
            fecp = fecpParam.getAliquotaFECP() * base - vlrAux * fecpParam.getPercAcresFUNCEP();
            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_ICMS_RED_BASE_RED_ICMS".equals(fecpParam.getFormula())) {
            // Gross FECP on the reduced price plus IPI with iva, and no credit.
            base = ((fecpParam.getPercBaseRedICMS() * precoSemImposto) + valorIPI) * (fecpParam.getIva() + 1);
            fecp = base * fecpParam.getAliquotaFECP();
            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_FECP_ICMS_RED".equals(fecpParam.getFormula())
                || "PVENDA_FECP_RED".equals(fecpParam.getFormula())) {
            // Full base with ST reduction, and no credit.
            base = ((precoSemImposto + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());
            fecp = base * fecpParam.getAliquotaFECP();
            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_SEM_FUNCEP_RED".equals(fecpParam.getFormula())
                || "PVENDA_ICMS_RED_FECP_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {
            // Full base without ST reduction, with the credit on the reduced price and no clamp.
            base = ((precoSemImposto + valorIPI) * (fecpParam.getIva() + 1));
            fecp = base * fecpParam.getAliquotaFECP() - fecpParam.getPercBaseRedICMS() * precoSemImposto * fecpParam.getPercAcresFUNCEP();
            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_FECP_RED_BASE_RED_ICMS".equals(fecpParam.getFormula())) {
            // Reduced price, IPI, iva and ST reduction, and no credit.
            base = ((fecpParam.getPercBaseRedICMS() * precoSemImposto) + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST();
            fecp = base * fecpParam.getAliquotaFECP();
            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_RJ_ULT_ENT_RIO_LOG_RED_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {

            // RIO_LOG: the base is zeroed when ICMS1 on it minus the ICMS2 credit falls below base
            // × percBaseSTRJ, the case where calcularST's RJ floor would apply; otherwise the
            // reduced cost base stays. A negative fecp is clamped, but the base is reported as is.
            vlrAux = fecpParam.getPercBaseRedICMS() * precoSemImposto * fecpParam.getPercAcresFUNCEP();

            base = ((fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());
            if ((fecpParam.getAliquotaICMS1() * base - fecpParam.getAliquotaICMS2() * precoSemImposto) < (base * fecpParam.getPercBaseSTRJ())) {
                base = 0;
            } else {
                base = (fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST();
            }

            fecp = fecpParam.getAliquotaFECP() * base - vlrAux;

            if (fecp < 0) {

                fecp = 0;
            }

            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_RJ_ULT_ENT".equals(fecpParam.getFormula())
                || "PVENDA_RJ_ULT_ENT_NO_ST2".equals(fecpParam.getFormula())) {
            // Cost plus IPI with iva, with no ST reduction and no credit.
            base = (fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1);
            fecp = base * fecpParam.getAliquotaFECP();

            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_ST_PAUTA_SEM_FUNCEP".equals(fecpParam.getFormula())) {

            // The iva base counts only for a positive iva, and a larger pauta replaces it; there
            // is no clamp.
            base = 0;

            if (fecpParam.getIva() > 0) {
                base = (fecpParam.getIva() + 1) * (precoSemImposto + valorIPI);
            }

            if (fecpParam.getPauta() > base) {
                base = fecpParam.getPauta();
            }

            vlrAux = fecpParam.getPercAcresFUNCEP() * precoSemImposto;

            fecp = fecpParam.getAliquotaFECP() * base - vlrAux;

            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_BASE_RED_ICMS_SEM_FUNCEP".equals(fecpParam.getFormula())
                || "PVENDA_ICMS_RED_BASE_RED_ICMS_SEM_FUNCEP".equals(fecpParam.getFormula())) {

            // Reduced price and IPI with iva; the credit is on the pauta when one is set,
            // otherwise on the price.
            base = ((fecpParam.getPercBaseRedICMS() * precoSemImposto + valorIPI) * (fecpParam.getIva() + 1));

            if (fecpParam.getPauta() > 0) {
                vlrAux = fecpParam.getPauta() * fecpParam.getPercAcresFUNCEP();
            } else {
                vlrAux = fecpParam.getPercAcresFUNCEP() * precoSemImposto;
            }

            fecp = (fecpParam.getAliquotaFECP() * base) - vlrAux;

            retornoFECP.setBaseFECP(base);
            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_RJ_ULT_ENT_RIO_LOG_SEM_FUNCEP".equals(fecpParam.getFormula())) {

            // Same test as the RED variant, but the base kept when the test passes drops the ST
            // reduction.
            base = ((fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());
            if ((fecpParam.getAliquotaICMS1() * base - fecpParam.getAliquotaICMS2() * precoSemImposto) < (base * fecpParam.getPercBaseSTRJ())) {
                base = 0;
            } else {
                base = (fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1);
            }

            if (fecpParam.getPauta() > 0) {
                vlrAux = fecpParam.getPauta() * fecpParam.getPercAcresFUNCEP();
            } else {
                vlrAux = fecpParam.getPercAcresFUNCEP() * precoSemImposto;
            }

            fecp = fecpParam.getAliquotaFECP() * base - vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_RJ_ULT_ENT_RIO_LOG".equals(fecpParam.getFormula())) {

            // As above, with no FUNCEP credit; the clamp is kept.
            base = ((fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());
            if ((fecpParam.getAliquotaICMS1() * base - fecpParam.getAliquotaICMS2() * precoSemImposto) < (base * fecpParam.getPercBaseSTRJ())) {
                base = 0;
            } else {
                base = (fecpParam.getCustoNotaFiscalSemSt_St() + valorIPI) * (fecpParam.getIva() + 1);
            }

            fecp = fecpParam.getAliquotaFECP() * base;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_FECP_RED_BASE_RED_ICMS_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {

            // Reduced price and IPI with iva and ST reduction; the credit is on the reduced price.
            base = ((fecpParam.getPercBaseRedICMS() * precoSemImposto + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());

            vlrAux = fecpParam.getPercBaseRedICMS() * precoSemImposto * fecpParam.getPercAcresFUNCEP();

            fecp = fecpParam.getAliquotaFECP() * base - vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_ST_PAUTA_RED_SEM_FUNCEP_RED".equals(fecpParam.getFormula())) {

            // The iva base is raised to the reduced pauta when it is below it.
            base = ((precoSemImposto + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST());

            if (base < fecpParam.getPauta() * fecpParam.getPorcentagemBaseRedST()) {
                base = fecpParam.getPauta() * fecpParam.getPorcentagemBaseRedST();
            }

            vlrAux = fecpParam.getPercBaseRedICMS() * precoSemImposto * fecpParam.getPercAcresFUNCEP();

            fecp = fecpParam.getAliquotaFECP() * base - vlrAux;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_MG_BASE_RED_ICMS".equals(fecpParam.getFormula())) {

            // Same base choice as getSTFormula's MG group: pauta × percBaseRedICMS when the
            // index-scaled entry base is larger, otherwise entry base × ST reduction. vlrAux and
            // base briefly hold the two factors.
            if (((fecpParam.getVlUltEntMes() * fecpParam.getPercBaseRedICMS()) + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST() * fecpParam.getIndiceComBaseSTMG()
                    > fecpParam.getPauta() * fecpParam.getPercBaseRedICMS()) {
                vlrAux = fecpParam.getPauta();
                base = fecpParam.getPercBaseRedICMS();
            } else {
                vlrAux = ((fecpParam.getVlUltEntMes() * fecpParam.getPercBaseRedICMS()) + valorIPI) * (fecpParam.getIva() + 1);
                base = fecpParam.getPorcentagemBaseRedST();
            }

            base = vlrAux * base;

            fecp = fecpParam.getAliquotaFECP() * base;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else if ("PVENDA_MG_BASE_RED_ICMS_SEM_FUNCEP".equals(fecpParam.getFormula())) {

            if (((fecpParam.getVlUltEntMes() * fecpParam.getPercBaseRedICMS()) + valorIPI) * (fecpParam.getIva() + 1) * fecpParam.getPorcentagemBaseRedST() * fecpParam.getIndiceComBaseSTMG()
                    > fecpParam.getPauta() * fecpParam.getPercBaseRedICMS()) {
                vlrAux = fecpParam.getPauta();
                base = fecpParam.getPercBaseRedICMS();
            } else {
                vlrAux = ((fecpParam.getVlUltEntMes() * fecpParam.getPercBaseRedICMS()) + valorIPI) * (fecpParam.getIva() + 1);
                base = fecpParam.getPorcentagemBaseRedST();
            }

            base = vlrAux * base;

            // The credit here is on valorUltEntrada, not on vlUltEntMes or the price.
            double vlr = fecpParam.getValorUltEntrada() * fecpParam.getPercAcresFUNCEP();

            fecp = fecpParam.getAliquotaFECP() * base - vlr;

            if (fecp < 0) {
                fecp = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(fecp);

        } else {
            // Unlisted formulas, and a null one, return the default vlr_pisc, clamped at zero with
            // a zero base.
            if (vlr_pisc < 0) {
                vlr_pisc = 0;
                retornoFECP.setBaseFECP(0);
            } else {
                retornoFECP.setBaseFECP(base);
            }

            retornoFECP.setFecp(vlr_pisc);

        }

        return retornoFECP;
    }

    /**
     * Copies the source rates, reductions, iva, PMC settings, codicm, formula and stored price
     * into a new ParametroST for getSTFormula. Fields not copied, such as pauta, custoNFSemST and
     * vlUltEntMes, keep the value a new ParametroST starts with.
     */
    public static ParametroST getParam(ParametroSTFonte fonte) {
        ParametroST param = new ParametroST();

        param.setAliquotaICMS1(fonte.getAliquotaICMSFonte1());
        param.setAliquotaICMS2(fonte.getAliquotaICMSFonte2());
        param.setPercBaseSTRJ(fonte.getPorcentagemBaseSTRJ());
        param.setPercBaseRedICMS(fonte.getPercBaseRedICMS());
        param.setPorcentagemBaseRedST(fonte.getPorcentagemReducaoBaseCalculoFonte());
        param.setIva(fonte.getIvaFonte());
        param.setUsaPMCBaseST(fonte.isUsaPMCBaseST());
        param.setPrecoMaximoConsumidor(fonte.getPrecoMaximoConsumidor());
        param.setCodicm(fonte.getCodicm());
        param.setFormula(fonte.getFormula());
        param.setPrecoSemImposto(fonte.getPrecoSemImposto());
        return param;
    }

    /**
     * Tests a candidate for calcularPrecoSemImpostos. Source ST is tried first, and normal ST only
     * when that is zero or no source parameter is given. calcularSTFonte and calcularST both store
     * the candidate as the price on the parameter objects passed in.
     */
    public static boolean verificarPreco(final double precoSemImpostos,
            final ParametroPrecoSemImpostos parametroPrecoSemImposto,
            final ParametroST parametroST, ParametroSTFonte parametroSTFonte, boolean precoFixo) {

        // Verifica se o preco sem impostos somado ao ST e ao IPI reproduz o preco de venda.
        double st;
        // IPI for the candidate follows the same precedence that calcularPrecoSemImpostos assumed.
        double valorIPI = calcularIPI(precoSemImpostos, parametroPrecoSemImposto);

        if (parametroSTFonte != null) {
            st = calcularSTFonte(parametroSTFonte, precoSemImpostos, valorIPI).getStFonte();

        } else {
            st = 0;
        }

        // se st da fonte for 0 deve calcular o st
        if (st == 0) {
            st = calcularST(precoSemImpostos, valorIPI, parametroST).getSt();
        }

        final double valor = precoSemImpostos + st + valorIPI;

        // The sum is rounded to 2 and to 6 places in PV mode and compared exactly with precoVenda.
        // A fixed price must match at 6 places; otherwise a match at either rounding is accepted.
        final double valorRounTwoDigits = MathUtils.calculoArredondamento(valor, 2, "PV");

        final double valorRounSixDigits = MathUtils.calculoArredondamento(valor, 6, "PV");

        if (precoFixo) {
            return valorRounSixDigits == parametroPrecoSemImposto.getPrecoVenda();
        } else {
            return (valorRounTwoDigits == parametroPrecoSemImposto.getPrecoVenda()
                    || valorRounSixDigits == parametroPrecoSemImposto.getPrecoVenda());
        }

    }

    /**
     * IPI precedence: a non-zero valorPautaIPIVenda wins, then valorIPIPorKgVenda × pesoBruto,
     * then the percentage on the price. Example: 0.1 on 200 gives 20, and 1.5 per kg on 12 kg
     * gives 18.
     */
    public static double calcularIPI(final double precoSemImpostos, final ParametroPrecoSemImpostos parametro) {
        double ipi;
        final double valor;
        if (parametro.getValorPautaIPIVenda() != 0) {
            ipi = parametro.getValorPautaIPIVenda();
        } else {
            if (parametro.getValorIPIPorKgVenda() != 0) {
                valor = parametro.getPesoBruto();
                ipi = valor * parametro.getValorIPIPorKgVenda();
            } else {
                if (parametro.getPorcentagemIPI() == 0) {
                    ipi = 0;
                } else {
                    valor = precoSemImpostos;
                    ipi = valor * parametro.getPorcentagemIPI();
                }
            }
        }
        return ipi;
    }
}
