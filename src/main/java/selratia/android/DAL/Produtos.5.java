package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

    public TributacaoProduto CarregarTributacaoProdutoPorEstado(Produto produto, String codFilial, int regiao, String uf, String codFilialRetira) {
        String SQL = SQLProdutos.CarregarTributacaoProdutoPorEstado();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQL);

        cmd.Parameters.add("numregiao",  DataParameter.DataType.NUMBER, regiao);
        cmd.Parameters.add("codprod",    DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilialretira", DataParameter.DataType.STRING, codFilialRetira);
        cmd.Parameters.add("codfilialnf", DataParameter.DataType.STRING, codFilial);
        cmd.Parameters.add("uf",         DataParameter.DataType.STRING, uf);
        // Sends "S" when the current order uses sale by packaging, either in its settings or on
        // its branch. Sends "N" when there is no current order.
        cmd.Parameters.add("usaemb",      DataParameter.DataType.STRING,
                (App.getPedido() != null && (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() ||
                        (App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())
                )) ? "S" : "N");

        // Every branch below rewrites the command text and replaces all three placeholders. Any
        // new placeholder in the template must be replaced in all three branches, or it stays in
        // the SQL. The parameter defaults to false, and the current user must be set.
        if (selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true).booleanValue()) {
            // When the parameter is on, codFilial must not be null, because equals is called on
            // it.
            if (!codFilial.equals(codFilialRetira)) {
                // The pickup branch differs from the invoicing branch, so stock is left-joined on
                // the pickup branch. The ifnull falls back to the regular stock row when the
                // pickup branch has no row for this product.
                cmd.setCommandText(
                    SQL.replace("{ MXSESTFILIAL }", " LEFT JOIN mxsestfilial on mxsestfilial.codprod  = mxsprodut.codprod and mxsestfilial.codfilial = :codfilialretira")
                            .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " ifnull (mxsestfilial.codfilial, mxsest.codfilial)")
                            .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " ifnull (mxsestfilial.codprod, mxsest.codprod)")
                );
            }
            else {
                cmd.setCommandText(SQL.replace("{ MXSESTFILIAL }", "")
                        .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " mxsest.codfilial")
                        .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " mxsest.codprod"));
            }
        }
        else {
            cmd.setCommandText(SQL.replace("{ MXSESTFILIAL }", "")
                    .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " mxsest.codfilial")
                    .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " mxsest.codprod"));
        }

        DataReader reader = DBManager().getDbReader(cmd);
        TributacaoProduto trib = null;
        // Only the first row is read. When the query returns no row, the method returns null.
        if (reader.Read()) {
            trib = new TributacaoProduto();

            // IPI
            TributacaoProduto.ParamIPI ipi = trib.new ParamIPI();

            ipi.setValorPauta(reader.getDoubleOrNull("vlpauta"));
            ipi.setValorKg(reader.getDoubleOrNull("vlipiporkg"));
            ipi.setPerc(reader.getDoubleOrNull("percipi"));
            // These flags use getString().equals("S"), so the column must not be null.
            // APLICAACRESPFJURIDICA is read with getStringOrNull, so for that column null simply
            // means false.
            ipi.setMostrarPrecoVendaSemIPI(reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
            ipi.setValorIPIEntrada(reader.getDoubleOrNull("VLIPI"));

            trib.setIpi(ipi);

            //CODST
            int codSTPrecificacao = defineCodStPrecificacao(produto.getCodigo(), regiao, codFilialRetira, uf);
            // A result of zero means no pricing ST was found for this product, region, pickup
            // branch and state. In that case the query's own codstoriginal is used.
            if (codSTPrecificacao == 0) {
                trib.setCodSTPrecificacao(reader.getInt("codstoriginal"));
            } else {
                trib.setCodSTPrecificacao(codSTPrecificacao);
            }

            trib.setCodST(reader.getInt("CODST"));
            trib.setCodFiscal(reader.getIntOrNull("CODFISCAL"));
            trib.setCodFiscalInterestadual(reader.getIntOrNull("CODFISCALINTER"));

            trib.setCodIcmPF(reader.getDoubleOrNull("CODICMPF"));
            trib.setCodIcmPJ(reader.getDoubleOrNull("CODICM"));
            trib.setCodIcmRural(reader.getDoubleOrNull("CODICMPRODRURAL"));
            trib.setPercDiferencaAliquotas(reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
            trib.setCodIcmSimplesNacional(reader.getDoubleOrNull("CODICMSIMPLESNAC"));
            trib.setCodIcmTabSimpNasc(reader.getDoubleOrNull("CODICMTABSIMPNASC"));
            trib.setCodIcmTAB(reader.getDoubleOrNull("CODICMTAB"));
            trib.setCodIcmTABPF(reader.getDoubleOrNull("CODICMTABPF"));
            trib.setCodIcmDifer(reader.getDoubleOrNull("CODICMDIFER"));
            trib.setCodIcmTABBonif(reader.getDoubleOrNull("CODICMTABBONIF"));
            trib.setCodIcmTABPFBonif(reader.getDoubleOrNull("CODICMTABPFBONIF"));

            trib.setSitTributaria(reader.getString("SITTRIBUT"));

            trib.setPercDescontoCusto(reader.getDouble("PERDESCCUSTO"));
            trib.setPercDescontoIsentoICMS(reader.getDouble("PERDESCICMISENCAO"));

            trib.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            trib.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));
            trib.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            trib.setTipoCalculoGNRE(reader.getString("TIPOCALCULOGNRE"));
            trib.setPercDescRepasse(reader.getDouble("PERDESCREPASSE"));
            trib.setPercReducaoBase(reader.getDouble("PERCBASERED"));
            trib.setAplicaAcresPFJuridica("S".equals(reader.getStringOrNull("APLICAACRESPFJURIDICA")));
            trib.setUsaIsencaoICMSVP(reader.getString("usaisencaoicmsvp").equals("S"));
            trib.setPercAcrescimoFUNCEP(reader.getDouble("PERACRESCIMOFUNCEP"));

            // ST
            TributacaoProduto.ParamST st = trib.new ParamST();
            st.setAliquotaICMS1(reader.getDouble("ALIQICMS1"));
            st.setAliquotaICMS2(reader.getDouble("ALIQICMS2"));
            st.setValorPauta(reader.getDouble("PAUTA"));
            st.setPercReducaoBaseCalculo(reader.getDouble("PERCBASEREDST"));
            st.setPercIVA(reader.getDouble("PERCIVA"));
            // The IVA and its original copy start from the same column. This keeps the loaded
            // value available even if the working IVA is changed later.
            st.setPercIVAOriginal(reader.getDouble("PERCIVA"));
            st.setValorUltimaEntrada(reader.getDouble("VALORULTENT"));
            st.setUsarValorUltEntradaBaseST(reader.getString("USAVALORULTENTBASEST").equals("S"));
            st.setUsarValorUltEntradaBaseST2(reader.getString("USAVALORULTENTBASEST2").equals("S"));
            st.setUsarValorUltimaEntradaMediaBaseST(reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
            st.setMostrarPrecoVendaSemST(reader.getString("MOSTRARPVENDASEMST").equals("S"));
            st.setValorSTEntrada(reader.getDouble("VLST"));
            st.setPercCreditoVendasSimplesNacional(reader.getDouble("PERCREDPVENDASIMPLESNAC"));
            st.setPercDescontoSimplesNacional(reader.getDouble("PERCDESCSIMPLESNAC"));
            st.setPercBaseSTRJ(reader.getDouble("PERCBASESTRJ"));
            st.setPercAcresICMSPFPI(reader.getDouble("PERCACRESICMSPF_PI"));
            st.setIsentoStRioLog(reader.getString("RIOLOGISENTOST").equals("S"));
            st.setPercAcrescimoSimplesNacional(reader.getDouble("PERACRESCISMOSIMPNAC"));
            st.setPercBaseRedICMS(reader.getDouble("PERCBASERED"));
            st.setCompararPautaComST(reader.getString("COMPARARPAUTACOMST").equals("S"));

            st.setIndicecompbasestmg(reader.getDouble("indicecompbasestmg"));
            st.setPercredbcstclisn(reader.getDouble("percredbcstclisn"));
            st.setAliquotaFECP(reader.getDouble("aliqicmsfecp"));
            st.setIndicecompbasestmt(reader.getDouble("indicecompbasestmt"));
            st.setFormulapvenda(reader.getString("formulapvenda"));
            st.setUtilizamotorcalculo(reader.getString("utilizamotorcalculo").equals("S"));
            st.setValorFECPEntrada(reader.getDouble("vlfcpst"));
            st.setAlteraFatorAjusteIvaSN(reader.getString("alterafatorajusteivasn").equals("S"));
            st.setUsaBaseIcmsReduzida(reader.getString("usabaseicmsreduzida").equals("S"));
            st.setCalcularFECP_STVenda(reader.getString("calcularfecpstvenda").equals("S"));

            // With the calculation engine enabled, a product is usable only if the main, ST base,
            // ST, IPI and FECP formulas are all non-empty. If any is missing, the reader is closed
            // and null is returned, just as when no row is found.
            if (st.isUtilizamotorcalculo()) {
                carregarVariaveisMotor(trib, reader, produto, false, null);
                // Verificar se fórmula foi preenchida
                if ((trib.getFormula() != null && !trib.getFormula().isEmpty()) &&
                        (!trib.getFormulabasest().isEmpty()) &&
                        (!trib.getFormulast().isEmpty()) &&
                        (!trib.getFormulaipi().isEmpty()) &&
                        (!trib.getFormulafecp().isEmpty())) {
                } else {
                    reader.close();
                    return null;
                }

            }

            st.setUsaPMCBaseEstado(reader.getString("USAPMCBASEST").equals("S"));

            //ST FONTE
            st.setPercReducaoBaseCalculoOriginal(reader.getDouble("PERCBASEREDST"));
            st.setPercReducaoBaseCalculoFonteOriginal(reader.getDouble("PERCBASEREDSTFONTE"));
            st.setPercReducaoBaseCalculoFonte(reader.getDouble("PERCBASEREDSTFONTE"));
            st.setPercIVAFonte(reader.getDouble("IVAFONTE"));
            st.setAliquotaICMS1Fonte(reader.getDouble("ALIQICMS1FONTE"));
            st.setAliquotaICMS2Fonte(reader.getDouble("ALIQICMS2FONTE"));
            st.setPercReducaoBaseNRPA(reader.getDouble("PERBASEREDNRPA"));
            st.setPercReducaoBaseConsumidor(reader.getDouble("PERCBASEREDCONSUMIDOR"));
            st.setUtilizaPercBaseReducaoPF(reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
            st.setUtilizavalorstfonte(reader.getString("usavalorstfonte").equals("S"));
            st.setTv9IsentoST(reader.getString("TV9ISENTOST").equals("S"));
            trib.setSt(st);

            // PIS COFINS
            TributacaoProduto.ParamPISCofins pis = trib.new ParamPISCofins();

            // PIS and COFINS discounts reuse the same columns already stored directly on trib. The
            // two copies hold the same values.
            pis.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            pis.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));

            trib.setPisCofins(pis);

            // SUFRAMA
            TributacaoProduto.ParamSUFRAMA suframa = trib.new ParamSUFRAMA();

            suframa.setPercDescontoSuframa(reader.getDouble("PERDESCSUFRAMA"));
            suframa.setPercDescontoPISSuframa(reader.getDouble("PERDESCPISSUFRAMA"));

            trib.setSuframa(suframa);

            trib.setPercAcrescimoPessoaFisica(reader.getDouble("PERACRESCISMOPF"));
            trib.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            trib.setAplicaAcrescimoPessoaJuridicaIsenta(reader.getString("APLICAACRESCPJISENTA").equals("S"));
        }
        // Also reached with trib still null when the query returns no row.
        reader.close();

        return trib;
    }
}
