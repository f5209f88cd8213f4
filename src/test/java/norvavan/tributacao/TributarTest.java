package norvavan.tributacao;

import static org.junit.Assert.assertEquals;

import norvavan.tributacao.parametros.ParametroPrecoSemImpostos;
import norvavan.tributacao.parametros.ParametroST;
import norvavan.tributacao.retornos.RetornoST;

import org.junit.Test;

public class TributarTest {

    /**
     * Sale price 125.72 with IPI 10%, IVA 40%, ICMS 18% inside and 12% across: the price without
     * taxes is 125.72 / (1.1 + 1.4 x 0.18 x 1.1 - 0.12) = 100; IPI is 10; the ST base is
     * 110 x 1.4 = 154 and ST is 0.18 x 154 - 0.12 x 100 = 15.72, which add up to the sale price again.
     */
    @Test
    public void precoSemImpostosIpiESTSomamOPrecoDeVenda() {
        ParametroPrecoSemImpostos parametro = new ParametroPrecoSemImpostos();
        parametro.setPrecoVenda(125.72);
        parametro.setPorcentagemIPI(0.1);
        parametro.setIVA(0.4);
        parametro.setAliquotaICMS1(0.18);
        parametro.setAliquotaICMS2(0.12);

        double precoSemImpostos = Tributar.calcularPrecoSemImpostos(parametro);
        double ipi = Tributar.calcularIPI(precoSemImpostos, parametro);

        ParametroST parametroST = new ParametroST();
        parametroST.setIva(0.4);
        parametroST.setAliquotaICMS1(0.18);
        parametroST.setAliquotaICMS2(0.12);
        parametroST.setTipoCalculoST("A2");
        parametroST.setUsaValorUltEntBaseST(false);
        parametroST.setUsaValorUltEntBaseST2(false);
        parametroST.setUsarValorUltimaEntradaMediaBaseST(false);
        RetornoST st = Tributar.calcularST(precoSemImpostos, ipi, parametroST);

        assertEquals(100.0, precoSemImpostos, 1e-9);
        assertEquals(10.0, ipi, 1e-9);
        assertEquals(154.0, st.getBaseST(), 1e-9);
        assertEquals(15.72, st.getSt(), 1e-9);
        assertEquals(125.72, precoSemImpostos + ipi + st.getSt(), 1e-9);
    }

    /**
     * Formula PVENDA_ICMS_RED_FECP_SEM_FUNCEP (ST base reduced to 50%, own ICMS reduced to 50%):
     * 117.86 / (1.1 + 0.18 x 1.4 x 1.1 x 0.5 - 0.5 x 0.12) = 100; the ST base is 110 x 1.4 x 0.5 = 77
     * and ST is 0.18 x 77 - 0.5 x 100 x 0.12 = 7.86, which with IPI 10 add up to the sale price again.
     */
    @Test
    public void precoSemImpostosDaFormulaComICMSReduzidoSomaOPrecoDeVenda() {
        ParametroPrecoSemImpostos parametro = new ParametroPrecoSemImpostos();
        parametro.setPrecoVenda(117.86);
        parametro.setPorcentagemIPI(0.1);
        parametro.setIVA(0.4);
        parametro.setAliquotaICMS1(0.18);
        parametro.setAliquotaICMS2(0.12);
        parametro.setPorcentagemBaseReducaoST(0.5);
        parametro.setPercRedBaseICMS(0.5);
        parametro.setFormula("PVENDA_ICMS_RED_FECP_SEM_FUNCEP");

        double precoSemImpostos = Tributar.calcularPrecoSemImpostos(parametro);

        ParametroST parametroST = new ParametroST();
        parametroST.setIva(0.4);
        parametroST.setAliquotaICMS1(0.18);
        parametroST.setAliquotaICMS2(0.12);
        parametroST.setPorcentagemBaseRedST(0.5);
        parametroST.setPercBaseRedICMS(0.5);
        parametroST.setFormula("PVENDA_ICMS_RED_FECP_SEM_FUNCEP");
        parametroST.setTipoCalculoST("A2");
        parametroST.setUsaValorUltEntBaseST(false);
        parametroST.setUsaValorUltEntBaseST2(false);
        parametroST.setUsarValorUltimaEntradaMediaBaseST(false);
        RetornoST st = Tributar.calcularST(precoSemImpostos, Tributar.calcularIPI(precoSemImpostos, parametro), parametroST);

        assertEquals(100.0, precoSemImpostos, 1e-9);
        assertEquals(7.86, st.getSt(), 1e-9);
    }
}
