package selratia.android.DAL;
import android.util.Log;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.maxformulas.Seguranca;
import selratia.android.sql.SQLProdutos;
import selratia.android.utilities.MaxFormulas;

	/**
	 * Data access for product taxation, filled column by column from SQLProdutos queries into
	 * TributacaoProduto and its nested parameter groups.
	 */
	public class Produtos extends DataAccessLayerBase
	{
        /**
         * Loads the product's taxation for one region and branch. Only the first row returned is
         * used. The result is null when no row matches, or when the row uses the calculation
         * engine and any of its formulas is missing.
         */
        public TributacaoProduto CarregarTributacaoProdutoPorRegiao(Produto produto, String codFilial, int pNumRegiao)
        {
            TributacaoProduto tributacaoProduto = null;
            String qsSql = SQLProdutos.CarregarTributacaoProdutoPorRegiao();
            DataReader Reader = null;
            DataCommand cmd = DBManager().GetCommand();
            cmd.setCommandText(qsSql);
            cmd.Parameters.add("numregiao", DataType.NUMBER, pNumRegiao);
            cmd.Parameters.add("codprod", DataType.NUMBER, produto.getCodigo());
            cmd.Parameters.add("codfilial", DataType.STRING, codFilial);

            Reader = DBManager().getDbReader(cmd);

            // One row per product, region and branch is expected here. Any extra rows are ignored.
            if (Reader.Read())
            {
                tributacaoProduto = new TributacaoProduto();
                TributacaoProduto.ParamIPI ipi = tributacaoProduto.new ParamIPI();
                ipi.setValorPauta(Reader.getDoubleOrNull("vlpauta"));
                ipi.setValorKg(Reader.getDoubleOrNull("vlipiporkg"));
                ipi.setPerc(Reader.getDoubleOrNull("percipi"));
                // Flag columns count as true only for the exact value "S". Any other value counts
                // as false.
                ipi.setMostrarPrecoVendaSemIPI(Reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
                ipi.setValorIPIEntrada(Reader.getDoubleOrNull("VLIPI"));
                tributacaoProduto.setIpi(ipi);
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                // The original ST code is kept apart from CODST as the code used for pricing.
                tributacaoProduto.setCodSTPrecificacao(Reader.getInt("codstoriginal"));
                tributacaoProduto.setCodFiscal(Reader.getIntOrNull("CODFISCAL"));
                tributacaoProduto.setCodFiscalInterestadual(Reader.getIntOrNull("CODFISCALINTER"));
                tributacaoProduto.setCodIcmPF(Reader.getDoubleOrNull("CODICMPF"));
                tributacaoProduto.setCodIcmPJ(Reader.getDoubleOrNull("CODICM"));
                tributacaoProduto.setCodIcmRural(Reader.getDoubleOrNull("CODICMPRODRURAL"));
                tributacaoProduto.setPercDiferencaAliquotas(Reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
                tributacaoProduto.setCodIcmSimplesNacional(Reader.getDoubleOrNull("CODICMSIMPLESNAC"));
                tributacaoProduto.setCodIcmTabSimpNasc(Reader.getDoubleOrNull("CODICMTABSIMPNASC"));
                tributacaoProduto.setCodIcmTAB(Reader.getDoubleOrNull("CODICMTAB"));
                tributacaoProduto.setCodIcmTABPF(Reader.getDoubleOrNull("CODICMTABPF"));
                tributacaoProduto.setCodIcmDifer(Reader.getDoubleOrNull("CODICMDIFER"));
                tributacaoProduto.setCodIcmTABBonif(Reader.getDoubleOrNull("CODICMTABBONIF"));
                tributacaoProduto.setCodIcmTABPFBonif(Reader.getDoubleOrNull("CODICMTABPFBONIF"));
                tributacaoProduto.setSitTributaria(Reader.getString("SITTRIBUT"));
                tributacaoProduto.setPercDescontoCusto(Reader.getDouble("PERDESCCUSTO"));
                tributacaoProduto.setPercDescontoIsentoICMS(Reader.getDouble("PERDESCICMISENCAO"));
                tributacaoProduto.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                tributacaoProduto.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPercacrescbenffis(Reader.getDouble("PERCACRESCBENFFIS"));
                tributacaoProduto.setTipoCalculoGNRE(Reader.getString("TIPOCALCULOGNRE"));
                tributacaoProduto.setPercDescRepasse(Reader.getDouble("PERDESCREPASSE"));
                tributacaoProduto.setPercReducaoBase(Reader.getDouble("PERCBASERED"));
                // This column is read with the null-tolerant getter and compared as "S".equals, so
                // a null value becomes false.
                tributacaoProduto.setAplicaAcresPFJuridica("S".equals(Reader.getStringOrNull("APLICAACRESPFJURIDICA")));
                tributacaoProduto.setUsaIsencaoICMSVP(Reader.getString("usaisencaoicmsvp").equals("S"));
                tributacaoProduto.setPercAcrescimoFUNCEP(Reader.getDouble("PERACRESCIMOFUNCEP"));
                // The ST group is built in full before the engine check, but it is attached to the
                // product only after that check passes.
                TributacaoProduto.ParamST ST = tributacaoProduto.new ParamST();
                ST.setAliquotaICMS1(Reader.getDouble("ALIQICMS1"));
                ST.setAliquotaICMS2(Reader.getDouble("ALIQICMS2"));
                ST.setValorPauta(Reader.getDouble("PAUTA"));
                ST.setPercReducaoBaseCalculo(Reader.getDouble("PERCBASEREDST"));
                ST.setPercIVA(Reader.getDouble("PERCIVA"));
                // PERCIVA fills both the working IVA and its Original copy, so both start equal.
                // The same applies to PERCBASEREDST and PERCBASEREDSTFONTE below.
                ST.setPercIVAOriginal(Reader.getDouble("PERCIVA"));
                ST.setValorUltimaEntrada(Reader.getDouble("VALORULTENT"));
                ST.setUsarValorUltEntradaBaseST(Reader.getString("USAVALORULTENTBASEST").equals("S"));
                ST.setUsarValorUltEntradaBaseST2(Reader.getString("USAVALORULTENTBASEST2").equals("S"));
                ST.setUsarValorUltimaEntradaMediaBaseST(Reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
                ST.setMostrarPrecoVendaSemST(Reader.getString("MOSTRARPVENDASEMST").equals("S"));
                ST.setValorSTEntrada(Reader.getDouble("VLST"));
                ST.setPercCreditoVendasSimplesNacional(Reader.getDouble("PERCREDPVENDASIMPLESNAC"));
                ST.setPercDescontoSimplesNacional(Reader.getDouble("PERCDESCSIMPLESNAC"));
                ST.setPercBaseSTRJ(Reader.getDouble("PERCBASESTRJ"));
                ST.setPercAcresICMSPFPI(Reader.getDouble("PERCACRESICMSPF_PI"));
                ST.setIsentoStRioLog(Reader.getString("RIOLOGISENTOST").equals("S"));
                ST.setPercAcrescimoSimplesNacional(Reader.getDouble("PERACRESCISMOSIMPNAC"));
                // PERCBASERED feeds both the product-level base reduction and the ST ICMS base
                // reduction, so both start with the same value.
                ST.setPercBaseRedICMS(Reader.getDouble("PERCBASERED"));
                ST.setCompararPautaComST(Reader.getString("COMPARARPAUTACOMST").equals("S"));
                ST.setUsaPMCBaseEstado(Reader.getString("USAPMCBASEST").equals("S"));
                ST.setTv9IsentoST(Reader.getString("TV9ISENTOST").equals("S"));
                ST.setPercReducaoBaseCalculoOriginal(Reader.getDouble("PERCBASEREDST"));
                ST.setPercReducaoBaseCalculoFonteOriginal(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercReducaoBaseCalculoFonte(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercIVAFonte(Reader.getDouble("IVAFONTE"));
                ST.setAliquotaICMS1Fonte(Reader.getDouble("ALIQICMS1FONTE"));
                ST.setAliquotaICMS2Fonte(Reader.getDouble("ALIQICMS2FONTE"));
                ST.setPercReducaoBaseNRPA(Reader.getDouble("PERBASEREDNRPA"));
                ST.setPercReducaoBaseConsumidor(Reader.getDouble("PERCBASEREDCONSUMIDOR"));
                ST.setUtilizaPercBaseReducaoPF(Reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
                ST.setUtilizavalorstfonte(Reader.getString("usavalorstfonte").equals("S"));
                // These MG and MT base indices and the FECP rate are read as plain doubles. Their
                // use depends on the formulas and calculations that consume this object.
                ST.setIndicecompbasestmg(Reader.getDouble("indicecompbasestmg"));
                ST.setPercredbcstclisn(Reader.getDouble("percredbcstclisn"));
                ST.setAliquotaFECP(Reader.getDouble("aliqicmsfecp"));
                ST.setIndicecompbasestmt(Reader.getDouble("indicecompbasestmt"));
                ST.setFormulapvenda(Reader.getString("formulapvenda"));
                ST.setUtilizamotorcalculo(Reader.getString("utilizamotorcalculo").equals("S"));
                ST.setValorFECPEntrada(Reader.getDouble("vlfcpst"));
                ST.setCalcularFECP_STVenda(Reader.getString("calcularfecpstvenda").equals("S"));
                ST.setAlteraFatorAjusteIvaSN(Reader.getString("alterafatorajusteivasn").equals("S"));
                ST.setUsaBaseIcmsReduzida(Reader.getString("usabaseicmsreduzida").equals("S"));

                // The engine path is taken only when utilizamotorcalculo is "S". Otherwise the
                // fixed ST fields above are used without formulas.
                if (ST.isUtilizamotorcalculo())
                {
                    carregarVariaveisMotor(tributacaoProduto, Reader, produto, false, null);
                    try
                    {
                        // The stored formula is decrypted with Seguranca, then its variables are
                        // substituted using the reverse variable map. carregarVariaveisMotor runs
                        // first because both values are read from tributacaoProduto after that
                        // call. If decryption throws, only the stack trace is printed,
                        // formulaSubstituida stays unset and loading continues.
                        tributacaoProduto.setFormulaSubstituida(MaxFormulas.Companion.getFormulaImpostos(new Seguranca().descriptografar(tributacaoProduto.getFormula()),tributacaoProduto.getVariaveisTributacaoReverso()));
                    }
                    catch (Seguranca.SegurancaException e)
                    {
                        e.printStackTrace();
                    }
                    // A row that uses the calculation engine is rejected as a whole when the main
                    // formula is null or empty, or when the base ST, ST, IPI or FECP formula is
                    // empty. The partly filled object is dropped and the caller gets null, the
                    // same result as when no row is found.
                    if (tributacaoProduto.getFormula() == null || tributacaoProduto.getFormula().isEmpty()
                            || tributacaoProduto.getFormulabasest().isEmpty()
                            || tributacaoProduto.getFormulast().isEmpty()
                            || tributacaoProduto.getFormulaipi().isEmpty()
                            || tributacaoProduto.getFormulafecp().isEmpty())
                    {
                        return null;
                    }
                }

                // ST, PIS/Cofins and SUFRAMA are attached only after the engine check passes. When
                // the check fails, the object is discarded anyway.
                tributacaoProduto.setSt(ST);
                TributacaoProduto.ParamPISCofins PISCofins = tributacaoProduto.new ParamPISCofins();
                // The PIS and Cofins discounts are read again from the same columns used above, so
                // the product and its ParamPISCofins hold equal values.
                PISCofins.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                PISCofins.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPisCofins(PISCofins);
                TributacaoProduto.ParamSUFRAMA Suframa = tributacaoProduto.new ParamSUFRAMA();
                Suframa.setPercDescontoSuframa(Reader.getDouble("PERDESCSUFRAMA"));
                Suframa.setPercDescontoPISSuframa(Reader.getDouble("PERDESCPISSUFRAMA"));
                tributacaoProduto.setSuframa(Suframa);
                tributacaoProduto.setPercAcrescimoPessoaFisica(Reader.getDouble("PERACRESCISMOPF"));
                tributacaoProduto.setPercacrescbenffis(Reader.getDouble("PERCACRESCBENFFIS"));
                tributacaoProduto.setAplicaAcrescimoPessoaJuridicaIsenta(Reader.getString("APLICAACRESCPJISENTA").equals("S"));
            }
            Reader.close();

            return tributacaoProduto;
        }

        /**
         * Returns true only when mxsest has at least one row for this branch and product. Any
         * exception during the count is logged and treated as false.
         */
        public boolean validarFilialNfTrib(Produto produto, String codFilialNf)
        {
            DataCommand cmd = DBManager().GetCommand();
            cmd.Parameters.add("codfilial", DataType.STRING, codFilialNf);
            cmd.Parameters.add("codprod", DataType.STRING, produto.getCodigo());
            String qsSql = "select count(*) from mxsest where codfilial = :codfilial and codprod = :codprod";
            cmd.setCommandText(qsSql);
            try
            {
                // A count of zero means the branch holds no stock record for this product, so the
                // method returns false.
                int count = cmd.ExecuteScalarInteger();
                if (count > 0)
                    return true;
            }
            catch (Exception ex)
            {
                Log.e("Produtos", "Erro ao carregar filial", ex);
            }

            return false;
        }

        /**
         * Loads the taxation used for pricing, with the ST code chosen by pCodStPrecificacao. It
         * returns null when no row is found, or when the row uses the calculation engine and a
         * formula is missing. When the engine flag is set, tributacaoBase must be non-null because
         * its ST is read, and it may be modified.
         */
        public TributacaoProduto CarregarTributacaoProdutoPrecificacao(TributacaoProduto tributacaoBase, Produto produto, String codFilial, int pNumRegiao, int pCodStPrecificacao)
        {
            TributacaoProduto tributacaoProduto = null;
            String qsSql = SQLProdutos.CarregarTributacaoProdutoPrecificacao();
            DataReader Reader = null;
            DataCommand cmd = DBManager().GetCommand();
            cmd.setCommandText(qsSql);
            cmd.Parameters.add("numregiao", DataType.STRING, pNumRegiao);
            cmd.Parameters.add("codprod", DataType.STRING, produto.getCodigo());
            cmd.Parameters.add("codstprecificacao", DataType.NUMBER, pCodStPrecificacao);
            cmd.Parameters.add("codfilial", DataType.STRING, codFilial);

            Reader = DBManager().getDbReader(cmd);

            // As in the regional load, only the first row is read, and null is returned when there
            // is none.
            if (Reader.Read())
            {
                tributacaoProduto = new TributacaoProduto();
                // The IPI values use the null-tolerant getters, so a missing pauta, per-kg value
                // or percentage stays null instead of becoming zero.
                TributacaoProduto.ParamIPI ipi = tributacaoProduto.new ParamIPI();
                ipi.setValorPauta(Reader.getDoubleOrNull("vlpauta"));
                ipi.setValorKg(Reader.getDoubleOrNull("vlipiporkg"));
                ipi.setPerc(Reader.getDoubleOrNull("percipi"));
                ipi.setMostrarPrecoVendaSemIPI(Reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
                ipi.setValorIPIEntrada(Reader.getDoubleOrNull("VLIPI"));
                tributacaoProduto.setIpi(ipi);
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                tributacaoProduto.setCodFiscal(Reader.getIntOrNull("CODFISCAL"));
                tributacaoProduto.setCodFiscalInterestadual(Reader.getIntOrNull("CODFISCALINTER"));
                tributacaoProduto.setCodIcmPF(Reader.getDoubleOrNull("CODICMPF"));
                tributacaoProduto.setCodIcmPJ(Reader.getDoubleOrNull("CODICM"));
                tributacaoProduto.setCodIcmRural(Reader.getDoubleOrNull("CODICMPRODRURAL"));
                tributacaoProduto.setPercDiferencaAliquotas(Reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
                tributacaoProduto.setCodIcmSimplesNacional(Reader.getDoubleOrNull("CODICMSIMPLESNAC"));
                tributacaoProduto.setCodIcmTabSimpNasc(Reader.getDoubleOrNull("CODICMTABSIMPNASC"));
                tributacaoProduto.setCodIcmTAB(Reader.getDoubleOrNull("CODICMTAB"));
                tributacaoProduto.setCodIcmTABPF(Reader.getDoubleOrNull("CODICMTABPF"));
                tributacaoProduto.setCodIcmDifer(Reader.getDoubleOrNull("CODICMDIFER"));
                tributacaoProduto.setCodIcmTABBonif(Reader.getDoubleOrNull("CODICMTABBONIF"));
                tributacaoProduto.setCodIcmTABPFBonif(Reader.getDoubleOrNull("CODICMTABPFBONIF"));
                tributacaoProduto.setSitTributaria(Reader.getString("SITTRIBUT"));
                tributacaoProduto.setPercDescontoCusto(Reader.getDouble("PERDESCCUSTO"));
                tributacaoProduto.setPercDescontoIsentoICMS(Reader.getDouble("PERDESCICMISENCAO"));
                tributacaoProduto.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                tributacaoProduto.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setTipoCalculoGNRE(Reader.getString("TIPOCALCULOGNRE"));
                tributacaoProduto.setPercDescRepasse(Reader.getDouble("PERDESCREPASSE"));
                tributacaoProduto.setPercReducaoBase(Reader.getDouble("PERCBASERED"));
                tributacaoProduto.setAplicaAcresPFJuridica("S".equals(Reader.getStringOrNull("APLICAACRESPFJURIDICA")));
                tributacaoProduto.setUsaIsencaoICMSVP(Reader.getString("usaisencaoicmsvp").equals("S"));

                TributacaoProduto.ParamST ST = tributacaoProduto.new ParamST();
                ST.setAliquotaICMS1(Reader.getDouble("ALIQICMS1"));
                ST.setAliquotaICMS2(Reader.getDouble("ALIQICMS2"));
                ST.setValorPauta(Reader.getDouble("PAUTA"));
                ST.setPercReducaoBaseCalculo(Reader.getDouble("PERCBASEREDST"));
                ST.setPercIVA(Reader.getDouble("PERCIVA"));
                ST.setPercIVAOriginal(Reader.getDouble("PERCIVA"));
                ST.setValorUltimaEntrada(Reader.getDouble("VALORULTENT"));
                ST.setUsarValorUltEntradaBaseST(Reader.getString("USAVALORULTENTBASEST").equals("S"));
                ST.setUsarValorUltEntradaBaseST2(Reader.getString("USAVALORULTENTBASEST2").equals("S"));
                ST.setUsarValorUltimaEntradaMediaBaseST(Reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
                ST.setMostrarPrecoVendaSemST(Reader.getString("MOSTRARPVENDASEMST").equals("S"));
                ST.setValorSTEntrada(Reader.getDouble("VLST"));
                ST.setPercCreditoVendasSimplesNacional(Reader.getDouble("PERCREDPVENDASIMPLESNAC"));
                ST.setPercDescontoSimplesNacional(Reader.getDouble("PERCDESCSIMPLESNAC"));
                ST.setPercBaseSTRJ(Reader.getDouble("PERCBASESTRJ"));
                ST.setPercAcresICMSPFPI(Reader.getDouble("PERCACRESICMSPF_PI"));
                ST.setIsentoStRioLog(Reader.getString("RIOLOGISENTOST").equals("S"));
                ST.setPercAcrescimoSimplesNacional(Reader.getDouble("PERACRESCISMOSIMPNAC"));
                ST.setPercBaseRedICMS(Reader.getDouble("PERCBASERED"));
                ST.setCompararPautaComST(Reader.getString("COMPARARPAUTACOMST").equals("S"));
                ST.setIndicecompbasestmg(Reader.getDouble("indicecompbasestmg"));
                ST.setPercredbcstclisn(Reader.getDouble("percredbcstclisn"));
                ST.setAliquotaFECP(Reader.getDouble("aliqicmsfecp"));
                ST.setIndicecompbasestmt(Reader.getDouble("indicecompbasestmt"));
                ST.setFormulapvenda(Reader.getString("formulapvenda"));
                ST.setUtilizamotorcalculo(Reader.getString("utilizamotorcalculo").equals("S"));
                ST.setValorFECPEntrada(Reader.getDouble("vlfcpst"));
                ST.setCalcularFECP_STVenda(Reader.getString("calcularfecpstvenda").equals("S"));

                if (ST.isUtilizamotorcalculo())
                {
                    // Unlike the regional load, this call passes true and the base taxation. It
                    // runs before the base is inspected, so the formula and variables copied into
                    // the base come from this pricing row.
                    carregarVariaveisMotor(tributacaoProduto, Reader, produto, true, tributacaoBase);

                    // When the base does not use the calculation engine, the pricing row's engine
                    // formula, variables, price formula and ST base reduction are copied into
                    // tributacaoBase, and its substituted formula is rebuilt. This mutates the
                    // caller's object before the empty-formula check below, so the base keeps
                    // these values even when this method returns null.
                    if (!tributacaoBase.getSt().isUtilizamotorcalculo())
                    {
                        tributacaoBase.getSt().setFormulapvenda(ST.getFormulapvenda());
                        tributacaoBase.setVariaveisTributacao(tributacaoProduto.getVariaveisTributacao());
                        tributacaoBase.setVariaveisTributacaoReverso(tributacaoBase.getVariaveisTributacaoReverso());
                        tributacaoBase.setFormula(tributacaoProduto.getFormula());
                        tributacaoBase.getSt().setPercReducaoBaseCalculo(ST.getPercReducaoBaseCalculo());
                        try
                        {
                            tributacaoBase.setFormulaSubstituida(MaxFormulas.Companion.getFormulaImpostos(new Seguranca().descriptografar(tributacaoBase.getFormula()),tributacaoBase.getVariaveisTributacaoReverso()));
                        }
                        catch (Seguranca.SegurancaException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (tributacaoProduto.getFormula() == null || tributacaoProduto.getFormula().isEmpty()
                            || tributacaoProduto.getFormulabasest().isEmpty()
                            || tributacaoProduto.getFormulast().isEmpty()
                            || tributacaoProduto.getFormulaipi().isEmpty()
                            || tributacaoProduto.getFormulafecp().isEmpty())
                    {
                        return null;
                    }
                }

                // In this method these source, consumer and PMC fields are read after the engine
                // step. Rows rejected by the formula check never reach them.
                ST.setUsaPMCBaseEstado(Reader.getString("USAPMCBASEST").equals("S"));
                ST.setPercReducaoBaseCalculoFonte(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercIVAFonte(Reader.getDouble("IVAFONTE"));
                ST.setAliquotaICMS1Fonte(Reader.getDouble("ALIQICMS1FONTE"));
                ST.setAliquotaICMS2Fonte(Reader.getDouble("ALIQICMS2FONTE"));
                ST.setPercReducaoBaseNRPA(Reader.getDouble("PERBASEREDNRPA"));
                ST.setPercReducaoBaseConsumidor(Reader.getDouble("PERCBASEREDCONSUMIDOR"));
                ST.setUtilizaPercBaseReducaoPF(Reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
                ST.setUtilizavalorstfonte(Reader.getString("usavalorstfonte").equals("S"));
                ST.setTv9IsentoST(Reader.getString("TV9ISENTOST").equals("S"));
                tributacaoProduto.setSt(ST);
                TributacaoProduto.ParamPISCofins PISCofins = tributacaoProduto.new ParamPISCofins();
                PISCofins.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                PISCofins.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPisCofins(PISCofins);
                TributacaoProduto.ParamSUFRAMA Suframa = tributacaoProduto.new ParamSUFRAMA();
                Suframa.setPercDescontoSuframa(Reader.getDouble("PERDESCSUFRAMA"));
                Suframa.setPercDescontoPISSuframa(Reader.getDouble("PERDESCPISSUFRAMA"));
                tributacaoProduto.setSuframa(Suframa);
                tributacaoProduto.setPercAcrescimoPessoaFisica(Reader.getDouble("PERACRESCISMOPF"));
                tributacaoProduto.setAplicaAcrescimoPessoaJuridicaIsenta(Reader.getString("APLICAACRESCPJISENTA").equals("S"));
            }
            Reader.close();

            return tributacaoProduto;
        }
	}
