package selratia.android.BLL;
import android.util.Log;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroFECP;

import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Carcaca;
import selratia.android.Entity.CodigosExtra;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.maxformulas.Seguranca;
import selratia.android.utilities.MaxFormulas;

/**
 * Business layer for products. It applies commercial and quantity discounts and builds RCA base
 * prices with IPI, ST and FECP. Plain lookups go straight to oProdutosDAL, which must be set
 * before any of them are called.
 */
public class Produtos {
    public selratia.android.DAL.Produtos oProdutosDAL;


    /**
     * The same policy goes into all three commercial discount slots. The policy percentage is a
     * fraction and is stored times 100, so 0.05 becomes 5.
     */
    public final void aplicarDescCom(Produto produto, DescontoOuAcrescimoComercial descontoOuAcrescimoComercial) {
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialCC(descontoOuAcrescimoComercial);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercial(descontoOuAcrescimoComercial);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialAA(descontoOuAcrescimoComercial);
        produto.setPercDescontoInformado(
                descontoOuAcrescimoComercial.getPercentualDesconto() * 100);

        // The fixed-price check only runs when the product is fixed-price or carries a fixed-price
        // policy. Otherwise the informed discount set above stays as it is.
        if (produto.isPrecoFixo() || produto.getPoliticasComerciais()
                .getPoliticaPrecoFixo() != null) {
            final double vPrecoVendaAntigo;
            double vPrecoTabelaAntigo;
            final double vPrecoVendaDescontoMinimoNovo;
            final double vPrecoVendaMaximoNovo;
            boolean blExecutouCalculoFinanceiro = false;
            Pedido oPedido = App.getPedido();
            double vPrecoBase = (produto.getPrecoVendaInformado() != null)
                    ? produto.getPrecoVendaInformado()
                    : produto.getPrecoVenda();
            int NumeroCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
            double vValorPrecoFixo = getvValorPrecoFixo(oPedido, produto, NumeroCasasDecimaisVenda);

            vValorPrecoFixo = norvavan.android.Data.Utilities.Math.round(vValorPrecoFixo, NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            vPrecoVendaMaximoNovo = norvavan.android.Data.Utilities.Math.round(vPrecoBase * (1 - produto.getPercDescontoInformado()), NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            vPrecoTabelaAntigo = (produto.getPrecoTabelaInformado() != null) ? produto.getPrecoTabelaInformado() : produto.getPrecoTabela();

            double vValorImpostosOcultos = getValorImpostosOcultos(produto);

            vPrecoVendaDescontoMinimoNovo = norvavan.android.Data.Utilities.Math.round(vPrecoBase - vValorImpostosOcultos, NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            // The comparison price is the price without taxes when hidden taxes exist, and the
            // table price when they are zero.
            vPrecoVendaAntigo = (vValorImpostosOcultos != 0) ? produto.getPrecoSemImpostos() : vPrecoTabelaAntigo;
            boolean aceitaDescontoPrecoFixo = aceitaDescontoPrecoFixo(oPedido,
                    produto, NumeroCasasDecimaisVenda, vPrecoVendaAntigo, vPrecoVendaDescontoMinimoNovo,
                    vValorPrecoFixo, vPrecoVendaMaximoNovo, blExecutouCalculoFinanceiro);

            // Only the informed percentage is reset here. The three policies set above stay
            // attached to the product.
            if (!aceitaDescontoPrecoFixo) {
                produto.setPercDescontoInformado(0.0);
            }
        }
    }

    /**
     * A quantity discount clears all three commercial discount slots, so the two kinds never stay
     * on the product together.
     */
    public final void aplicarDescQuant(Produto produto, DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade) {
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialCC(null);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercial(null);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialAA(null);
        produto.setPercDescontoInformado(
                descontoOuAcrescimoPorQuantidade.getPercentualDesconto() * 100);
    }






    public Double getNumItensProdutosNoPedido(int codigo){
        return oProdutosDAL.getNumItensProdutosNoPedido(codigo);
    }

    public boolean ExisteProdutoNaBase(int codprod){
        return oProdutosDAL.ExisteProdutoNaBase(codprod);
    }

    public int obterLegenda(Pedido oPedido, Produto oProduto){
        return oProdutosDAL.obterLegenda(oPedido, oProduto);
    }

    public List<ProdutoAlteracaoPreco> getAlteracaoPreco(Integer codigo){
        return oProdutosDAL.getAlteracaoPreco(codigo);
    }

    public double PegarPrecoCarcaca(int codProd){ return oProdutosDAL.PegarPrecoCarcaca(codProd);}

    public Carcaca PegarMovimentacaoCarcaca(int codProd){ return oProdutosDAL.listarMovimentacaoCarcaca(codProd);}

    /**
     * Returns {ST, FECP}. Both stay 0.0 unless the product uses the sale price for reduction
     * calculations.
     */
    public final Double[] calcularSTFECPPrecoBaseRCA(Produto oProduto,Pedido oPedido,
                                                              boolean incluirDesconto,
                                                              double vPercDescontoSelecionado,
                                                              double vValorImpostosOcultos) throws BLLGeneralException {
        double vValorImpostos;
        int numCasasDecimais = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        Holder<Double> vfecp = new Holder<>(0.0);
        Holder<Double> vst = new Holder<>(0.0);
        Double[] st = new Double[]{0.0, 0.0};
        // From here on, the value passed as vPercDescontoSelecionado is treated as the sale price.
        Double vPrecoVenda = vPercDescontoSelecionado;

        if(oProduto.isUtilizarPrecoVendaCalculoReducoes()){
            // Suframa, PIS and Cofins base reductions come off before any ST base is built.
            vPrecoVenda = vPrecoVenda - (oProduto.getSuframaPBase()+oProduto.getPisPBase()+oProduto.getConfinsPBase());

            double vValorDiferencaAliquota = carregarDiferencaDeAliquotasPrecoBaseRCA(oPedido, oProduto, vPrecoVenda);
            boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, oProduto));
            //Caso cliente não recolha IPI
            if(isIsentoIPI){
                //st no preço de venda menos o valor da diferença de aliquotas
                if(!CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda - vValorDiferencaAliquota, 0, incluirDesconto)) {
                    // A failed ST calculation here aborts the whole price build.
                    // calcularImpostosPrecoBaseRCA then falls back to the untaxed price.
                    throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");
                }
                st[0] = vst.value;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, 0.0, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
            }
            else{
                if(!CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda, vValorImpostosOcultos, incluirDesconto)) {
                    throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");
                }
                st[0] = vst.value;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda, vfecp.value);
            }

            // With GNRE type "C", ST is zeroed and only FECP is kept, computed on price minus the
            // aliquot difference. If the proxy returns false, the values from the branch above are
            // left unchanged and no error is raised.
            if("C".equals(oProduto.getTributacao().getTipoCalculoGNRE())){
               if(CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda - vValorDiferencaAliquota, vValorImpostosOcultos, incluirDesconto)){
                   st[0] = 0.0;
                   st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
               }
            }


            double vSTProd = 0;
            // ST at source is zeroed when the client is flagged for source ST but does not
            // calculate ST, or when ZERAR_STFONTE_V28 is on (default false).
            vSTProd = CalcularSTProxy.calcularSTFonte(oProduto, oPedido, vfecp, vPrecoVenda, vValorImpostosOcultos);
            if((oPedido.getCliente().getConfiguracoes().isFonteST() && !oPedido.getCliente().getConfiguracoes().isCalculaST()) ||
                    Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ZERAR_STFONTE_V28", false)){
                vSTProd = 0;
            }

            if(oPedido.getCliente().getConfiguracoes().isFonteST() && oPedido.getCliente().getConfiguracoes().isCalculaST() && oProduto.getTributacao().getSt().isUtilizavalorstfonte()){
                st[0] = vSTProd;
            }

            // A nonzero source ST replaces both results. A negative value is clamped to 0, yet
            // FECP is still recomputed.
            if (vSTProd != 0) {

                if (vSTProd < 0) {
                    vSTProd = 0;
                }
                st[0] = vSTProd;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
            }
            else {
                // The Piauí surcharge for individuals applies only when there is no source ST. For
                // example, price 100 × 0.05 gives an ST of 5 before rounding.
                if ((oPedido.getFilial().getEndereco().getUf().equals("PI")) &&
                        (oProduto.getTributacao().getSt().getPercAcresICMSPFPI() != 0) &&
                        (oPedido.getCliente().isPessoaFisica())) {
                    vValorImpostos = vPrecoVenda * oProduto.getTributacao().getSt().getPercAcresICMSPFPI();

                    st[0] = CalculoArredondamento(vValorImpostos, numCasasDecimais, oPedido.getConfiguracoes().getTipoCalculoST());
                }
            }
        }

        return st;
    }

    /**
     * Returns 0 unless the product already has a positive ST value and its ST uses the calculation
     * engine. Callers pass the FECP holder value as vBaseST.
     */
    public double CalcularFecpPrecoBaseRCA(Produto produto, Pedido oPedido, double vValorImpostosOcultos, double vPrecoVenda, double vBaseST) {
        double vValorFECP = 0.0;
        double vValorST = produto.getImpostos().getValorST();
        if (vValorST > 0 && produto.getTributacao() != null && produto.getTributacao().getSt() != null && produto.getTributacao().getSt().isUtilizamotorcalculo()) {
            ParametroFECP parametroFECP = ParametroFactory.construirParametrosFECP(produto, oPedido);
            double vICMSProd = vValorImpostosOcultos;
            // Packaged prices are computed per unit, rounded, then scaled back up. For example,
            // 120 with factor 12 is computed on 10, and the rounded FECP is multiplied by 12.
            if (produto.isPrecoVendaComEmbalagem()) {
                vPrecoVenda = vPrecoVenda / produto.getEmbalagemSelecionada().getFator();
                vICMSProd = vValorImpostosOcultos / produto.getEmbalagemSelecionada().getFator();
            }
            parametroFECP.setBaseST(vBaseST);
            vValorFECP = CalculoArredondamento(Tributar.calcularFECP(vPrecoVenda, vICMSProd, parametroFECP).getFecp(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), oPedido.getConfiguracoes().getTipoCalculoST());
            if (produto.isPrecoVendaComEmbalagem()) {
                vValorFECP = vValorFECP * produto.getEmbalagemSelecionada().getFator();
            }
        }
        return vValorFECP;
    }

    /**
     * Returns price + ST + IPI + FECP. If any step throws BLLGeneralException, the input price is
     * returned with no taxes.
     */
    public double calcularImpostosPrecoBaseRCA(Produto produto, Pedido oPedido, double vPercDescontoSelecionado) {
        try {
        double vPrecoFinal = 0;
        double vValorIPI;
        double vValorST = 0;
        double vValorFECP = 0;
        boolean isentaST =CalcularSTProxy.isIsentoST(oPedido, produto) || isentaSTporRamoAtiv(produto, oPedido);
        boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, produto));
        Double[] IPI = {0.0, 0.0};
        Double[] FecpESt = {0.0,0.0};
        // This runs before the tax steps below, which read the product's Suframa, PIS and Cofins
        // base values.
        atualizarSuframaPisConfisPBaseRCA(produto, oPedido, vPercDescontoSelecionado);

        if(!isTributacaoUtilizaMotorCalculo(produto)){
            if(isIsentoIPI){
                vValorIPI = 0.0;
                IPI[0] = vValorIPI;
                IPI[1] = vValorIPI;
            }
            else{
                IPI = calcularIPIPrecoBaseRCA(produto, oPedido, vPercDescontoSelecionado);
            }

            if(isentaST){
                vValorST = 0.0;
                vValorFECP = 0.0;
                FecpESt[0] = vValorST;
                FecpESt[1] = vValorFECP;
            }
            else{
                // The unrounded IPI (IPI[0]) feeds the ST base, while the rounded IPI (IPI[1]) is
                // what gets added to the price.
                FecpESt = calcularSTFECPPrecoBaseRCA(produto, oPedido, true, vPercDescontoSelecionado, IPI[0]);
            }

            vValorIPI = IPI[1];
            vValorST = FecpESt[0];
            vValorFECP = FecpESt[1];

        }
        else{

            if(isIsentoIPI){
                vValorIPI = 0.0;
                IPI[0] = vValorIPI;
                IPI[1] = vValorIPI;
            }
            else{
                  vValorIPI = novoCalcularIPIPrecoBase(produto, oPedido, vPercDescontoSelecionado, oPedido.getConfiguracoes().getNumCasasDecimaisVenda());

                  if(produto.isPrecoVendaComEmbalagem()){
                      vValorIPI = CalculoArredondamento(vValorIPI/produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                              oPedido.getConfiguracoes().getTipoCalculoIPI()) * produto.getEmbalagemSelecionada().getFator();
                  }

                  IPI[0] = vValorIPI;

                  IPI[1] = CalculoArredondamento(vValorIPI, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                                  oPedido.getConfiguracoes().getTipoCalculoIPI());
            }

            if(isentaST){
                vValorST = 0.0;
                vValorFECP = 0.0;
                FecpESt[0] = vValorST;
                FecpESt[1] = vValorFECP;
            }
            else{
                FecpESt = novoCalcularSTRetorno(produto, vPercDescontoSelecionado, oPedido);
            }

            vValorIPI = IPI[1];
            vValorST = FecpESt[0];
            vValorFECP = FecpESt[1];

        }

        // The two paths round differently. The engine path multiplies by the factor and then
        // rounds. The other path rounds the unit value and then multiplies. For example, unit sum
        // 1.2345, factor 12, 2 decimals: the engine path gives 14.81, the other gives 1.23 × 12 =
        // 14.76.
        if (produto.isPrecoVendaComEmbalagem()) {
            double vLiquida = (vPercDescontoSelecionado / produto.getEmbalagemSelecionada().getFator()) + (vValorST / produto.getEmbalagemSelecionada().getFator()) +
                    (vValorIPI / produto.getEmbalagemSelecionada().getFator()) + (vValorFECP / produto.getEmbalagemSelecionada().getFator());

            if (isTributacaoUtilizaMotorCalculo(produto)) {
                vPrecoFinal = norvavan.android.Data.Utilities.Math.round(vLiquida * produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
            } else {
                vPrecoFinal = norvavan.android.Data.Utilities.Math.round(vLiquida, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO) * produto.getEmbalagemSelecionada().getFator();
            }
        } else {
            vPrecoFinal = vValorST + vPercDescontoSelecionado + vValorIPI + vValorFECP;
        }

        return vPrecoFinal;
        }
        catch (BLLGeneralException e){
            return vPercDescontoSelecionado;
        }
    }

    /**
     * Returns 0 when the client is exempt or the percentage is null or zero. The result is always
     * rounded to 6 decimals, whatever the configured sale decimals. For example, 100 × 0.04 gives
     * 4.000000.
     */
    public final double carregarDiferencaDeAliquotasPrecoBaseRCA(Pedido oPedido, Produto oProduto, double vPrecoBase) {
        double vValorDiferencaAliquotas = 0;
        if (!oPedido.getCliente().getConfiguracoes().isIsentoDiferencaAliquotas()) {
            double vPercDiferencaAliquotas = oProduto.getTributacao().getPercDiferencaAliquotas() != null ? oProduto.getTributacao().getPercDiferencaAliquotas() : 0;

            if(vPercDiferencaAliquotas != 0){
                vPercDiferencaAliquotas = oProduto.getTributacao().getPercDiferencaAliquotas() != null ? oProduto.getTributacao().getPercDiferencaAliquotas() : 0;
                vValorDiferencaAliquotas = norvavan.android.Data.Utilities.Math.round(vPrecoBase * vPercDiferencaAliquotas, 6, MidpointRounding.AWAY_FROM_ZERO);
            }
        }

        return vValorDiferencaAliquotas;
    }

    /**
     * Returns {raw IPI, rounded IPI}, or {0, 0} when exempt. For packaged prices the rounding
     * happens per unit first, then the result is multiplied by the factor.
     */
    public final Double[] calcularIPIPrecoBaseRCA(Produto produto, Pedido oPedido, double vPercDescontoSelecionado) {
        Double[] IPI = {0.0,0.0};
        double vValorIPI;
        boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, produto));

        if(!isIsentoIPI){
            vValorIPI = CalcularIPIProduto(produto, oPedido, vPercDescontoSelecionado);
            double vValorIPIEmbalagem = vValorIPI;
            if (produto.isPrecoVendaComEmbalagem()) {
                vValorIPIEmbalagem = CalculoArredondamento(vValorIPI/produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                        oPedido.getConfiguracoes().getTipoCalculoIPI()) * produto.getEmbalagemSelecionada().getFator();
            }
            IPI[0] = vValorIPI;
            IPI[1] = CalculoArredondamento(vValorIPIEmbalagem, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                    oPedido.getConfiguracoes().getTipoCalculoIPI());

        }
        else{
            vValorIPI = 0.0;
            IPI[0] = vValorIPI;
            IPI[1] = vValorIPI;
        }

        return IPI;
    }

    public CodigosExtra obterCodigosExtra(int codigo){
        return oProdutosDAL.obterCodigosExtra(codigo);
    }

    /**
     * True if either the product's tax setup or its pricing tax setup uses the engine.
     * getTributacao().getSt() must not be null.
     */
    public boolean isTributacaoUtilizaMotorCalculo(Produto produto) {
        return produto.getTributacao().getSt().isUtilizamotorcalculo() ||
                (produto.getTributacaoPrecificacao() != null &&
                        produto.getTributacaoPrecificacao().getSt().isUtilizamotorcalculo());
    }

    /**
     * Reverse calculation from the table price. An empty formula falls back to the stored price
     * without taxes.
     */
    public double calcularPrecoSemImpostoReversoTabelaBase(Produto produto, Pedido oPedido) throws BLLGeneralException {
        if(!"".equals(produto.getTributacao().getFormula())){
            boolean temDesconto;
            try {
                // The decrypted, substituted formula is cached on the tributacao. Only the first
                // call, or a call after the cache is cleared, pays for decryption.
                if("".equals(produto.getTributacao().getFormulaSubstituidaTabelaBase()) || produto.getTributacao().getFormulaSubstituidaTabelaBase() == null) {
                    ParametroFactory.construirParametrosPrecoSemImpostosMotor(produto, oPedido, true, true);
                    try {
                        String formulaDescriptografada = new Seguranca().descriptografar(produto.getTributacao().getFormula());
                        produto.getTributacao().setFormulaSubstituidaTabelaBase(MaxFormulas.Companion.getFormulaImpostos(formulaDescriptografada, produto.getTributacao().getVariaveisTributacaoReverso()));
                    } catch (Seguranca.SegurancaException ex) {
                        // This wrapper is thrown inside the outer try. The outer catch replaces it
                        // with its own generic message.
                        throw new BLLGeneralException("Não foi possível buscar o cálculo reverso.");
                    }
                }

                  // [APLICADODESC] becomes 'S' when the product has any discount and 'N'
                  // otherwise. The cached formula itself is never modified.
                  temDesconto = produto.getTributacao().getFormulaSubstituidaTabelaBase().contains("[APLICADODESC]");
                  String aux = produto.getTributacao().getFormulaSubstituidaTabelaBase();
                  if(temDesconto){
                      if(produto.getPercDesconto() > 0){
                          aux = produto.getTributacao().getFormulaSubstituidaTabelaBase().replace("[APLICADODESC]", "'S'");
                      }
                      else{
                          aux = produto.getTributacao().getFormulaSubstituidaTabelaBase().replace("[APLICADODESC]", "'N'");
                      }
                  }
                  double vPrecoSemImpostosAux =  MaxFormulas.Companion.calcularPrecoSemImpostoNew(produto.getPrecoTabela(), aux, produto.getTributacao().getSt().getFormulapvenda() + "()");
                  // The result is capped at the table price, so the untaxed price never exceeds
                  // it.
                  if(vPrecoSemImpostosAux > produto.getPrecoTabela()){
                      return produto.getPrecoTabela();
                  }
                  else{
                      return  vPrecoSemImpostosAux;
                  }
            }
            catch (Exception ex){
                throw new BLLGeneralException("Não foi possível executar o cálculo reverso.");
            }

        }
        else{
            return produto.getPrecoSemImpostos();
        }
    }

    /**
     * Uses getFormulaSubstituida, which this method never builds, so it must already be filled. An
     * empty formula returns the stored price without taxes.
     */
    public double calcularPrecoSemImpostoReverso(Produto produto, Pedido oPedido, double vPrecoVenda) throws BLLGeneralException {
        double vPrecoSemImpostosAux;
        if(!"".equals(produto.getTributacao().getFormula())){
            // For packaged prices the reverse calculation is done per unit. The value returned
            // stays per unit in every branch.
            if(produto.isPrecoVendaComEmbalagem()){
                vPrecoVenda = vPrecoVenda/produto.getEmbalagemSelecionada().getFator();
            }
            boolean temDesconto;
                  temDesconto = produto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]");
                  String aux = produto.getTributacao().getFormulaSubstituida();
                  if(temDesconto){
                      if(produto.getPercDesconto() > 0){
                          aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                      }
                      else{
                          aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                      }
                  }
                try {
                    vPrecoSemImpostosAux =  MaxFormulas.Companion.calcularPrecoSemImpostoNew(vPrecoVenda, aux, produto.getTributacao().getSt().getFormulapvenda() + "()");
                }
                catch (Exception ex){
                    throw new BLLGeneralException(ex.getMessage());
                }
                  // The result is capped at the (per-unit) sale price given.
                  if(vPrecoSemImpostosAux > vPrecoVenda){
                      return vPrecoVenda;
                  }
                  else{
                      return vPrecoSemImpostosAux;
                  }
        }
        else{
            return produto.getPrecoSemImpostos();
        }
    }

    /**
     * Any failure is only logged, and the method returns 0.
     */
    public double novoCalcularIPI(Produto produto, Pedido oPedido, double vPercDescontoSelecionado, int numCasasDecimais, boolean ehTabelaPreco) {
        double IPI = 0;
        if(!"".equals(produto.getTributacao().getFormulaipi()) && !"".equals(produto.getTributacao().getFormulaipi())) {
            try{
                double vlrBaseIPI = 0.0;
                vlrBaseIPI = vPercDescontoSelecionado;
                // For table prices the Suframa, PIS and Cofins entry discounts are subtracted in
                // full. Otherwise they are scaled by (1 - percDesconto). For example, 3 with a 0.1
                // discount becomes 2.7.
                vlrBaseIPI = vlrBaseIPI - (
                        ehTabelaPreco
                                ? (produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada())
                                : ((produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada()) * (1 - produto.getPercDesconto())));

                boolean temDesconto = produto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]");
                String aux = produto.getTributacao().getFormulaSubstituida();
                if (temDesconto) {
                    if (produto.getPercDesconto() > 0) {
                        aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                    } else {
                        aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                    }
                }

                double vPrecoSemImposto = MaxFormulas.Companion.executarFormulaPrecoSemImposto(aux, produto.getTributacao().getFormulaipi(), vlrBaseIPI);
                IPI = vPrecoSemImposto;
            }
            catch (Exception e){
                Log.e("ERRO", "ERRO AO EXECUTAR O IPI");
            }
        }


        return IPI;
    }
}
