/*
 * Holds one sellable item: identification, package choice, prices, costs, stock, tax and
 * commission data, mostly as public fields with plain accessors. A group of methods derive values
 * from that shared state. Discount fractions compare precoTabela or precoBase with precoVenda
 * after rounding to numeroCasasDecimais. Display prices subtract ST, FECP and IPI amounts read
 * from impostos, depending on flags in tributacao and in configuration. Stock, quantity and prices
 * are converted with the selected package factor, so numeroCasasDecimais, impostos, tributacao and
 * embalagemSelecionada should be set before those methods run.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DeepCopy;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.produto.ComissoesProduto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.FreteProduto;
import selratia.android.Entity.produto.HistoricoVendaProduto;
import selratia.android.Entity.produto.ImpostosProduto;
import selratia.android.Entity.produto.OrigemComissao;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.PrevisaoEntrega;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.UltimaCompra;
import selratia.android.Entity.produto.UltimaEntrada;

/**
 * Serializable, so every object reachable from its fields (packages, taxes, lists, nested
 * entities) must also be serializable for an instance to be written out as a whole.
 */
public class Produto implements Serializable {
    public String codigoDistribuicao;
    public int codigo;
    public int codProdMaster;
    public double codigoIcmTab;
    /**
     * Last package factor recorded by getFatorEmabalagem, which overwrites it as a side effect and
     * only on its branch that uses getFator.
     */
    public double emb;
    public long codigoBarras;
    public String descricao;
    public String descricao2;
    public String embalagem;
    /**
     * The chosen package. Its getFator() drives stock conversion, per-unit price math,
     * profitability and display prices, and its barcode takes part in equals. Several of those
     * paths dereference it without a null check when precoVendaComEmbalagem or the matching flag
     * is set.
     */
    public EmbalagemProduto embalagemSelecionada;
    public List<EmbalagemProduto> embalagensDisponiveis;
    /**
     * Written directly by the ProdutoBase constructor or through setSequencia; only the setter
     * also refreshes sequenciaOrdenacao.
     */
    public int sequencia;
    public int totalEmbalagensDisponiveis;
    /**
     * Ordered amount in the units of the selected package; getQuantidadeEmbalagem multiplies it by
     * the package factor to get base units.
     */
    public double quantidade;
    /**
     * Table price; getPercDesconto and getPercDescontoExibicao measure the discount of precoVenda
     * against it after rounding both to numeroCasasDecimais.
     */
    public double precoTabela;
    /**
     * Sale price actually charged, the starting point for display prices, profitability and every
     * discount fraction in this class.
     */
    public double precoVenda;

    public double precoVendabkp;
    public double estoqueDisponivel;
    public double estoqueBloqueado;
    public int tipoOperacaoTroca;
    public long codlinhaprod;

    public String unidade;
    public CategoriaProduto categoria;
    public String filial;
    public String filialRetira;
    public boolean permiteAlterarFilialRetira;

    public int corLucratividade;
    public String motivoNaoVendaPrePedido;

    public String classeComissao;
    public boolean checkedPrePedido;
    public int codigoPrePedido;
    public String aceitaVendaFracionada;
    public boolean itemBonificado;
    public boolean checkedParaMultSelecao;

    public boolean manterDescontoInformado;
    public boolean aplicadoFatorFrios;
    public boolean brinde;
    public String classe;
    public boolean semCadastro;
    public boolean importado;
    public String importadoValue;

    public int codigoMarca;
    public Date dataCadastro;
    public boolean produtoEmEdicao;

    public int codigoPrincipal;

    public List<CampanhasPontos> listcampanhasponto;
    public List<EstoqueFilial> listEstoqueFilial;
    public List<ValidadeProdutoWMS> listValidadeProdutoWms;
    public SubcategoriaProduto subCategoria;
    public boolean previamenteInseridoPedido;
    public boolean utilizandoPrecoAtacado;
    public boolean usaPmcBaseSt;
    public double produtoUltimaCompra = 0;
    public double produtoValorUltTent;

    public UltimaCompra ultimaCompra;
    public UltimaEntrada ultimaEntrada;
    public ComissoesProduto comissoes;
    /**
     * Costs come in current and original pairs (custoReal with custoRealOriginal, and so on); this
     * class only stores them, and getPercLucratividade reads custoFinanceiro alone.
     */
    public double custoContabil;
    public double custoContabilOriginal;
    public double custoFinanceiro;
    public double custoReposicaoZonaFranca;
    public double valorRepasse;
    public double percBonificVenda;
    public double custoFinanceiroEstoque;
    public double custoFinanceiroEstoqueOriginal;
    public double custoFinanceiroOriginal;
    public double custoFinanceiroOriginalSemSt;
    public double custoNotaFiscalSemSt_St;
    public double custoReal;
    public double custoRealOriginal;
    public double custoReposicao;
    public double custoReposicaoOriginal;
    /**
     * Defaults to 1, so an item with no package conversion behaves as single units; it is only
     * read and written through its accessors here.
     */
    public double fatorEmbalagemAtual = 1;
    public DepartamentoProduto departamento;
    public Fornecedor fornecedor;
    public FreteProduto frete;
    public HistoricoVendaProduto historicoVenda;
    public ImpostosProduto impostos;
    public String marca;
    public double multiplo;
    public String obs;
    public double percAcrescimoFlexivelMax;
    public double percComissao;
    public PoliticasComerciaisProduto politicasComerciais;
    public double pesoBruto;
    public double pesoLiquido;
    /**
     * Boxed, so it stays null until set, which callers can tell apart from a zero term.
     */
    public Long prazoMedioVenda;
    public double precoBase;
    public double precoBonificado;
    /**
     * The Double price fields around here stay null until assigned; the methods here treat a null
     * precoTabelaInformado, precoVendaInformado or precoFabrica as not given and fall back to
     * other values.
     */
    public Double precoBaseInformado;
    public Double precoMinimo;
    public double precoOriginal;
    public double precoSemImpostos;
    public double precoSemImpostosBase;
    public double precoSemImpostostemp;
    public Double precoTabelaBaseInformado;
    public Double precoTabelaInformado;
    public double precoVendaBase;
    public Double precoVendaInformado;
    /**
     * Manual discount in percent units, so 15 means 15%, and readers divide by 100. A non-null
     * value passed to setPercDescontoInformado or setPercDescontoCalculado clears the other field
     * of this pair.
     */
    public Double percDescontoInformado;
    /**
     * Calculated discount; getPercDesconto returns it as stored, while getPercDescontoCalculado
     * divides it by 100 first.
     */
    public Double percDescontoCalculado;
    public double qtUnit;
    public double qtUnitCX;
    public double quantidadeTv7;
    public double quantidadeFalta;
    public double getQtItensCestaBasica() {
        return qtItensCestaBasica;
    }
    public void setQtItensCestaBasica(double qtItensCestaBasica) {
        this.qtItensCestaBasica = qtItensCestaBasica;
    }
    public double qtItensCestaBasica;
    public boolean pesoVariavel;
    public boolean precoVendaComEmbalagem;
    public SecaoProduto secao;
    public String sequenciaOrdenacao;
    public String tipoComissao;
    public String tipoEstoque;
    public String tipoMercadoria;
    public String naturezaProduto;
    /**
     * Boxed flag separate from the primitive utilizaPrecomaxConsumidor declared a few lines below;
     * IsUtilizaPrecomaxConsumidor and its setter touch only the primitive one.
     */
    public Boolean UtilizaPrecomaxConsumidor = false;
    public double precoMaxConsum;
    public double precoMaxConsumTab;
    public boolean utilizaPrecomaxConsumidor;
    /**
     * Tax setup for display: getPrecoVendaExibicao and getPrecoTabelaSemImpostos read
     * tributacao.getIpi() directly, so it must be non-null before they run; getTributacao creates
     * an empty one on first access.
     */
    public TributacaoProduto tributacao;
    public TributacaoProduto tributacaoPrecificacao;
    public TributacaoProduto tributacaoDestino;
    public boolean foraDeLinha;
    public Long prazoMaxVenda;
    public String tipoDesconto;
    public Integer codigoKit;
    public Long codBarras1;
    public Long codBarras2;
    public Double precoVendaSemImpostoBanco;
    public String embalagemMaster;
    public String informacoesTecnicas;
    public Double precoColunaPVenda;
    public Double precoColunaPVendaSemImposto;
    public Double precoFabrica;
    public Double qtMinimaAtacado;
    public double precoTabelaIdx;
    public Double precoTabelaAtacadoIdx;

    public boolean utilizandoPrecoEmbalagem;
    // referencia
    public String numeroOriginal;
    public long mNumeroItemPedidoCliente;
    public int codigoMotivoGarantia;
    /**
     * Copy of percDescontoInformado as a fraction, kept in step only by setPercDescontoInformado.
     */
    public double PercDescontoInformadoMotoCiclo;
    public double PercMargemMinima;
    public boolean aplicarCampanhaDescontoPrioritaria;
    public double estoqueContabilDisponivel;
    public double estoqueContabilDisponivelLista;

    public double valorDescontoSemImposto;

    /**
     * Per-unit reductions that getPrecoBaseReducoes subtracts from precoBase, together with
     * pisPBase and confinsPBase.
     */
    public double suframaPBase;
    public double pisPBase;
    public double confinsPBase;

    public boolean usaMultiplo;

    public boolean campanhaSQP;

    public double quantidadeMaximaPorPedido;
    /**
     * Returns the discount as a fraction, 0.10 for 10%. An informed percent wins and is divided by
     * 100; otherwise a stored calculated value is returned unchanged; otherwise the fraction comes
     * from the table and sale prices. Example with numeroCasasDecimais 2: precoTabela 10.00 and
     * precoVenda 8.50 give (10.00 - 8.50) / 10.00 = 0.15, kept at 4 decimals.
     */
    public double getPercDesconto() {
        if (percDescontoInformado != null) {
            return percDescontoInformado / 100;
        } else if (percDescontoCalculado != null) {
            return percDescontoCalculado;
        }
        // Both prices are rounded to the configured decimals first, so a floating residue such as
        // 9.999999 does not show up as a tiny discount.
        double dbPrecoTabela  = norvavan.android.Data.Utilities.Math.round(precoTabela, numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        double dbPrecoVenda   = norvavan.android.Data.Utilities.Math.round(precoVenda, numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        // Zero on either side returns 0 instead of dividing by zero or reporting a 100% discount.
        // The quotient is set to numeroCasasDecimais + 2 decimals with HALF_EVEN, a percentage
        // with as many decimals as prices. A sale price above the table price yields a negative
        // fraction.
        return (dbPrecoTabela == 0 || dbPrecoVenda == 0) ? 0 : (new BigDecimal((dbPrecoTabela - dbPrecoVenda) / dbPrecoTabela)).setScale(numeroCasasDecimais  + 2, RoundingMode.HALF_EVEN).doubleValue();
    }

    public String unidadePadrao;
    public String unidaderest;

    public double quantidadeMaximaPorVenda;
    /**
     * When true, display prices drop the ST and FECP amounts; see getPrecoVendaExibicao and
     * getPrecoTabelaSemImpostos.
     */
    public boolean mostrarValorSemSt;

    public void setProdutoUltimaCompra(double produtoUltimaCompra) {
    	this.produtoUltimaCompra = produtoUltimaCompra;
    }
    public double getPrecoBonificado() {
        return precoBonificado;
    }

    public void setPrecoBonificado(double precoBonificado) {
    	this.precoBonificado = precoBonificado;
    }


    public boolean produtoPrecificadoEmbalagem = false;

   /**
    * Available stock expressed in the selected package. Conversion happens only when a package is
    * chosen, its factor is nonzero and converterFatorEmbalagem is set; the zero test prevents a
    * division by zero. Example: estoqueDisponivel 125 units, factor 12 and 2 stock decimals give
    * 10.42 packages.
    */
   public double getEstoqueDisponivelCaixa(){
       final boolean utilizaEmbalagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S");
       final boolean utilizaQtdFracionada = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_UTILIZAQTFRACIONADACONF", "N").equals("S");

       if (this.embalagemSelecionada != null && this.embalagemSelecionada.getFator() != 0 && converterFatorEmbalagem) {
               if (utilizaEmbalagem && !utilizaQtdFracionada)
                   return norvavan.android.Data.Utilities.Math.round(estoqueDisponivel / this.embalagemSelecionada.getFator(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
               else
                   return norvavan.android.Data.Utilities.Math.round(estoqueDisponivel / this.embalagemSelecionada.getFator(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
       } else {
           // With no package, a zero factor or conversion disabled, stock is returned in base
           // units and unrounded.
           return estoqueDisponivel;
       }
    }

    public void setProdutoPrecificadoEmbalagem(boolean produtoPrecificadoEmbalagem){
        this.produtoPrecificadoEmbalagem = produtoPrecificadoEmbalagem;
    }
    public boolean isProdutoPrecificadoEmbalagem(){
        return produtoPrecificadoEmbalagem;
    }

    public boolean inseridoCampanhaDesconto = false;
    public boolean recalculoQuantidade ;
    /**
     * Enables the package conversion in getEstoqueDisponivelCaixa; it is false by default, so that
     * method returns raw units until setConverterFatorEmbalagem(true) is called.
     */
    public boolean converterFatorEmbalagem;
    public double quantidadePecas;
    public double quantidadeCaixas;
    public double precoCarcaca;

    public double percentualComissaoInterna;
    public double percentualComissaoExterna;
    public double percentualComissaoRepresentante;

    public List<PrevisaoEntrega> entregas;
    public Double precoMaximoConsumidor;

    public int codigoColetaEstoque ;
    public List<ProdutoFilho> filhos;

    public OrigemComissao origemComissao;

    public List<FilialRetira> filiaisRetira;

    public int positivacao;
    public boolean possuiMedia;
    public boolean modoDeAplicarDesconto;
    public String confaz;
    public double volume;
    public boolean embpadrao;
    public double percDescontoCusto;
    public double percDescontoFlexivel;
    public double percDescontoFlexivelMax;
    public double percFreteCmv;
    public double percImpostoFederal;
    public boolean precoFixo;
    public boolean somaQuantidade;

    /**
     * Leaves every field at its Java default or at the initializer on its declaration, for example
     * fatorEmbalagemAtual 1 and numeroCasasDecimais 0.
     */
    public Produto() {
    }

    /**
     * Builds a product from the lighter ProdutoBase by copying identification, package, quantity,
     * the two main prices, stock, exchange type, line, campaign and pre-order flags, unit,
     * category and branches. Every other field keeps its default, so values such as precoBase,
     * impostos and tributacao must be filled before the calculation methods are used.
     */
    public Produto(ProdutoBase base) {
        codigo = base.getCodigo();
        descricao = base.getDescricao();
        descricao2 = base.getDescricao2();
        codigoBarras = base.getCodigoBarras();
        embalagem = base.getEmbalagem();
        embalagemSelecionada = base.getEmbalagemSelecionada();
        // Assigned directly, so sequenciaOrdenacao is not derived here the way setSequencia would
        // do it.
        sequencia = base.getSequencia();
        quantidade = base.getQuantidade();
        precoTabela = base.getPrecoTabela();
        precoVenda = base.getPrecoVenda();
        estoqueDisponivel = base.getEstoqueDisponivel();
        estoqueBloqueado = base.getEstoqueBloqueado();
        tipoOperacaoTroca = base.getTipoOperacaoTroca();
        codlinhaprod = base.getCodlinhaprod();
        campanhaDescontoProgressivo = base.isCampanhaDescontoProgressivo();
        checkedPrePedido = base.isCheckedPrePedido();
        aplicadoDescontoEscalonado = base.isAplicadoDescontoEscalonado();
        unidade = base.getUnidade();
        categoria = base.getCategoria();
        filial = base.getFilial();
        filialRetira = base.getFilialRetira();
    }

    /**
     * Creates and stores an empty FreteProduto on first access, so it never returns null and later
     * calls return the same object.
     */
    public FreteProduto getFrete() {
        if(frete == null)
            frete = new FreteProduto();
        return frete;
    }
    public void setFrete(FreteProduto frete) {
        this.frete = frete;
    }
    public double getQtUnitCX() {
        return qtUnitCX;
    }
    public void setQtUnitCX(double qtUnitCX) {
        this.qtUnitCX = qtUnitCX;
    }
    public double getQtUnit() {
        return qtUnit;
    }
    public void setQtUnit(double qtUnit) {
        this.qtUnit = qtUnit;
    }
    public int getCorLucratividade() {
        return corLucratividade;
    }
    public void setCorLucratividade(int corLucratividade) {
        this.corLucratividade = corLucratividade;
    }
    public String getMotivoNaoVendaPrePedido() {
        return motivoNaoVendaPrePedido;
    }
    public void setMotivoNaoVendaPrePedido(String motivoNaoVendaPrePedido) {
        this.motivoNaoVendaPrePedido = motivoNaoVendaPrePedido;
    }
    public String getClasseComissao() {
        return classeComissao;
    }
    public void setClasseComissao(String classeComissao) {
        this.classeComissao = classeComissao;
    }
    public boolean isCheckedPrePedido() {
        return checkedPrePedido;
    }
    public void setCheckedPrePedido(boolean checkedPrePedido) {
        this.checkedPrePedido = checkedPrePedido;
    }
    public int getCodigoPrePedido() {
        return codigoPrePedido;
    }
    public void setCodigoPrePedido(int codigoPrePedido) {
        this.codigoPrePedido = codigoPrePedido;
    }
    public String getAceitaVendaFracionada() {
        return aceitaVendaFracionada;
    }
    public void setAceitaVendaFracionada(String aceitaVendaFracionada) {
        this.aceitaVendaFracionada = aceitaVendaFracionada;
    }
    public boolean isItemBonificado() {
        return itemBonificado;
    }
    public void setItemBonificado(boolean itemBonificado) {
        this.itemBonificado = itemBonificado;
    }
    public CategoriaProduto getCategoria() {
        return categoria;
    }
    public void setCategoria(CategoriaProduto categoria) {
        this.categoria = categoria;
    }
    public void setCheckedParaMultSelecao(boolean checkedParaMultSelecao) {
        this.checkedParaMultSelecao = checkedParaMultSelecao;
    }
    public boolean isCheckedParaMultSelecao(){
        return this.checkedParaMultSelecao;
    }
    public SubcategoriaProduto getSubCategoria() {
        // A null subcategory yields a fresh empty object that is not stored, so changes made to
        // the returned instance are lost while subCategoria stays null.
        return subCategoria == null ? new SubcategoriaProduto() : subCategoria;
    }
    public void setSubCategoria(SubcategoriaProduto subCategoria) {
        this.subCategoria = subCategoria;
    }

    public boolean isManterDescontoInformado() {
        return manterDescontoInformado;
    }
    public void setManterDescontoInformado(boolean manterDescontoInformado) {
        this.manterDescontoInformado = manterDescontoInformado;
    }
    public String getClasse() {
        return classe;
    }
    public void setClasse(String classe) {
        this.classe = classe;
    }
    public boolean isSemCadastro() {
        return semCadastro;
    }
    public void setSemCadastro(boolean semCadastro) {
        this.semCadastro = semCadastro;
    }
    public int getCodigo() {
        return codigo;
    }
    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }
    public void setCodProdMaster(int codProdMaster) {
        this.codProdMaster = codProdMaster;
    }
    public long getCodigoBarras() {
        return codigoBarras;
    }
    public void setCodigoBarras(long codigoBarras) {
        this.codigoBarras = codigoBarras;
    }
    /**
     * Barcode of the chosen package when one is selected, falling back to the product's own
     * barcode; this matches the key that equals compares.
     */
    public long getCodigoBarrasEmbalagem() {
        if (embalagemSelecionada != null)
            return embalagemSelecionada.getCodBarras();
        return codigoBarras;
    }
    public boolean isKitOpen() {
        return kitOpen;
    }
    public void setKitOpen(boolean kitOpen) {
        this.kitOpen = kitOpen;
    }
    public Integer getCodigoKit() {
        return codigoKit;
    }
    public String getCodigoDistribuicao() {
        return codigoDistribuicao;
    }
    public void setCodigoDistribuicao(String codigoDistribuicao) {
        this.codigoDistribuicao = codigoDistribuicao;
    }
    public void setCodigoIcmTab(double codigoIcmTab) {
        this.codigoIcmTab = codigoIcmTab;
    }
    public void setCodigoKit(Integer codigoKit) {
        this.codigoKit = codigoKit;
    }
    public boolean isEmbpadrao() {
        return embpadrao;
    }
    public void setEmbpadrao(boolean embpadrao) {
        this.embpadrao = embpadrao;
    }

    public int getCodigoPrincipal() {
        return codigoPrincipal;
    }
    public void setCodigoPrincipal(int codigoPrincipal) {
        this.codigoPrincipal = codigoPrincipal;
    }
    /**
     * Lazily creates and stores an empty ComissoesProduto, the same pattern as getFrete and
     * getImpostos.
     */
    public ComissoesProduto getComissoes() {
        if (comissoes == null)
            comissoes = new ComissoesProduto();
        return comissoes;
    }
    public double getCustoContabil() {
        return custoContabil;
    }
    public void setCustoContabil(double custoContabil) {
        this.custoContabil = custoContabil;
    }
    public void setCustoContabilOriginal(double custoContabilOriginal) {
        this.custoContabilOriginal = custoContabilOriginal;
    }
    public double getCustoFinanceiro() {
        return custoFinanceiro;
    }
    public void setCustoFinanceiro(double custoFinanceiro) {
        this.custoFinanceiro = custoFinanceiro;
    }
    public void setCustoReposicaoZonaFranca(double custoReposicaoZonaFranca) {
        this.custoReposicaoZonaFranca = custoReposicaoZonaFranca;
    }
    public double getValorRepasse() {
        return valorRepasse;
    }
    public void setValorRepasse(double valorRepasse) {
        this.valorRepasse = valorRepasse;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getPercBonificVenda() { return percBonificVenda; }
    public void setPercBonificVenda(double percBonificVenda) {
        this.percBonificVenda = percBonificVenda;
    }
    public void setCustoFinanceiroEstoque(double custoFinanceiroEstoque) {
        this.custoFinanceiroEstoque = custoFinanceiroEstoque;
    }
    public void setCustoFinanceiroEstoqueOriginal(double custoFinanceiroEstoqueOriginal) {
        this.custoFinanceiroEstoqueOriginal = custoFinanceiroEstoqueOriginal;
    }
    public double getCustoFinanceiroOriginal() {
        return custoFinanceiroOriginal;
    }
    public void setCustoFinanceiroOriginal(double custoFinanceiroOriginal) {
        this.custoFinanceiroOriginal = custoFinanceiroOriginal;
    }
    public double getCustoNotaFiscalSemSt_St() {
        return custoNotaFiscalSemSt_St;
    }
    public void setCustoNotaFiscalSemSt_St(double custoNotaFiscalSemSt_St) {
        this.custoNotaFiscalSemSt_St = custoNotaFiscalSemSt_St;
    }
    public double getCustoReal() {
        return custoReal;
    }
    public void setCustoReal(double custoReal) {
        this.custoReal = custoReal;
    }
    public double getCustoRealOriginal() {
        return custoRealOriginal;
    }
    public void setCustoRealOriginal(double custoRealOriginal) {
        this.custoRealOriginal = custoRealOriginal;
    }
    public double getCustoReposicao() {
        return custoReposicao;
    }
    public void setCustoReposicao(double custoReposicao) {
        this.custoReposicao = custoReposicao;
    }
    public void setCustoReposicaoOriginal(double custoReposicaoOriginal) {
        this.custoReposicaoOriginal = custoReposicaoOriginal;
    }
    public DepartamentoProduto getDepartamento() {
        return departamento;
    }
    public void setDepartamento(DepartamentoProduto departamento) {
        this.departamento = departamento;
    }
    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
    public String getDescricao2() {
        return descricao2;
    }
    public void setDescricao2(String descricao2) {
        this.descricao2 = descricao2;
    }
    public String getEmbalagem() {
        return embalagem;
    }
    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }
    public String getUnidade() {
        return unidade;
    }
    public String getUnidadePadrao() {
        return unidadePadrao;
    }
    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
    public void setUnidadePadrao(String unidadepadrao) {
        this.unidadePadrao  = unidadepadrao;
    }

    public void setUnidadeRest(String unidaderest) {
        this.unidaderest  = unidaderest;
    }
    public boolean isSomaQuantidade() {
        return somaQuantidade;
    }
    public void setSomaQuantidade(boolean somaQuantidade) {
        this.somaQuantidade = somaQuantidade;
    }

    public String getUnidadeRest() {
        return unidaderest;
    }


    public boolean descontoCampanhaAplicadoComZero = false;
    public boolean isDescontoCampanhaAplicadoComZero() {
        return descontoCampanhaAplicadoComZero;
    }
    public void setDescontoCampanhaAplicadoComZero(boolean descontoCampanhaAplicadoComZero) {
        this.descontoCampanhaAplicadoComZero = descontoCampanhaAplicadoComZero;
    }
    public EmbalagemProduto getEmbalagemSelecionada() {
        return embalagemSelecionada;
    }
    public void setEmbalagemSelecionada(EmbalagemProduto embalagemSelecionada) {
        this.embalagemSelecionada = embalagemSelecionada;
    }
    public List<EmbalagemProduto> getEmbalagensDisponiveis() {
        return embalagensDisponiveis;
    }
    public void setEmbalagensDisponiveis(List<EmbalagemProduto> embalagensDisponiveis) {
        this.embalagensDisponiveis = embalagensDisponiveis;
    }
    public double getEstoqueDisponivel() {
        return estoqueDisponivel;
    }
    public void setEstoqueDisponivel(double estoqueDisponivel) {
        this.estoqueDisponivel = estoqueDisponivel;
    }

    public double getEstoqueBloqueado() {
        return estoqueBloqueado;
    }
    public void setEstoqueBloqueado(double estoqueBloqueado) {
        this.estoqueBloqueado = estoqueBloqueado;
    }
    public double getEstoqueContabilDisponivel() {
        return estoqueContabilDisponivel;
    }
    public void setEstoqueContabilDisponivel(double estoqueContabilDisponivel) {
        this.estoqueContabilDisponivel = estoqueContabilDisponivel;
    }
    public void setEstoqueContabilDisponivelLista(double estoqueContabilDisponivelLista) {
        this.estoqueContabilDisponivelLista = estoqueContabilDisponivelLista;
    }
    public double getEstoqueDisponivelCaixaContabil(){
        return estoqueContabilDisponivel;
    }
    public String getFilial() {
        return filial;
    }
    public void setFilial(String filial) {
        this.filial = filial;
    }
    public String getFilialRetira() {
        return filialRetira;
    }
    public void setFilialRetira(String filialRetira) {
        this.filialRetira = filialRetira;
    }
    public List<FilialRetira> getFiliaisRetira() {
        return filiaisRetira;
    }
    public void setFiliaisRetira(List<FilialRetira> filiaisRetira) {
        this.filiaisRetira = filiaisRetira;
    }
    public Fornecedor getFornecedor() {
        return fornecedor;
    }
    public void setFornecedor(Fornecedor fornecedor) {
        this.fornecedor = fornecedor;
    }
    public HistoricoVendaProduto getHistoricoVenda() {
        return historicoVenda;
    }
    public void setHistoricoVenda(HistoricoVendaProduto historicoVenda) {
        this.historicoVenda = historicoVenda;
    }
    /**
     * Lazy creation only protects callers of this getter; getPrecoVendaExibicao,
     * getPrecoTabelaSemImpostos, getPrecoVendaReducoes and getPrecoVendSemImpostos read the
     * impostos field directly.
     */
    public ImpostosProduto getImpostos() {
        if(impostos == null)
            impostos = new ImpostosProduto();
        return impostos;
    }
    public String getMarca() {
        return marca;
    }
    public void setMarca(String marca) {
        this.marca = marca;
    }
    public double getMultiplo() {
        return multiplo;
    }
    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }
    public String getObs() {
        return obs;
    }
    public void setObs(String obs) {
        this.obs = obs;
    }
    public double getPercAcrescimoFlexivelMax() {
        return percAcrescimoFlexivelMax;
    }
    public void setPercAcrescimoFlexivelMax(double percAcrescimoFlexivelMax) {
        this.percAcrescimoFlexivelMax = percAcrescimoFlexivelMax;
    }
    public double getPercComissao() {
        return percComissao;
    }
    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    /**
     * Discount against the factory price as a fraction, or null when there is no factory price or
     * it is zero. Example: precoFabrica 20.00 and precoVenda 17.00 give 0.15. Unlike
     * getPercDesconto, the prices are not rounded before dividing.
     */
    public Double getPercDescontoPF(){
        if(precoFabrica == null || precoFabrica == 0)
            return null;
        else
            return (new BigDecimal(((precoFabrica - precoVenda) / precoFabrica))).setScale(numeroCasasDecimais + 2, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Discount fraction for display, consistent with getPrecoVendaExibicao. All three prices are
     * first rounded to numeroCasasDecimais with AWAY_FROM_ZERO. When the display price equals the
     * sale price, an informed percent is used if present, otherwise table against sale. When they
     * differ, the informed percent is not consulted. A zero table price returns 0.
     */
    public double getPercDescontoExibicao(){
    	double VlvendaTab = precoTabela;
    	double vlvenda = precoVenda;
    	double valdesc = 0;
    	VlvendaTab = norvavan.android.Data.Utilities.Math.round(VlvendaTab, numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
    	vlvenda = norvavan.android.Data.Utilities.Math.round(vlvenda, numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
    	// Calls getPrecoVendaExibicao, which needs impostos and tributacao set and reads
    	// configuration.
    	double vlvendaExibicao = norvavan.android.Data.Utilities.Math.round(getPrecoVendaExibicao(), numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

    	if(vlvenda == vlvendaExibicao)
    	{
    		if(percDescontoInformado != null)
    			valdesc = percDescontoInformado / 100;
    		else  if(VlvendaTab != 0)
       		 	valdesc = (new BigDecimal((VlvendaTab - vlvenda) / VlvendaTab)).setScale(numeroCasasDecimais  + 2, RoundingMode.HALF_EVEN).doubleValue();

    	}else
    	{
    		// Example: table 100.00, sale 95.00 and display 90.00 after removing 5.00 of ST give
    		// diferenca 5.00, so (100.00 - 5.00 - 90.00) / 100.00 = 0.05, the same discount the
    		// full prices show; removing the tax does not change the percentage.
    		double diferenca = vlvenda - vlvendaExibicao;
    		if(VlvendaTab != 0)
    	       	valdesc = (new BigDecimal(((VlvendaTab - diferenca - vlvendaExibicao) / VlvendaTab))).setScale(numeroCasasDecimais  + 2, RoundingMode.HALF_EVEN).doubleValue();
    	}

    	return valdesc;
    }

    /**
     * When both informed prices are present, returns the unrounded fraction (tabela - venda) /
     * tabela, or 0 when the informed table price is 0; 50.00 and 45.00 give 0.1. If either is null
     * it defers to getPercDesconto.
     */
    public double getPercDescontoInformadoCalc(){
        return (precoTabelaInformado != null && precoVendaInformado != null) ? (precoTabelaInformado != 0 ? ((precoTabelaInformado - precoVendaInformado) / precoTabelaInformado) : 0) : getPercDesconto();
    }

    /**
     * Discount of precoVenda against precoBase, positive when selling below base and negative
     * above it. A zero base returns 0 before any division. Example without package pricing: base
     * 100.00 and sale 90.00 give -((90 - 100) / 100) = 0.10, rounded to numeroCasasDecimais + 2
     * decimals.
     */
    public double getPercDescontoCC(){
        if (precoBase == 0)
            return 0;

        double percDesconto;

        // Package-priced items compare per-unit prices, each rounded to numeroCasasDecimais, and
        // embalagemSelecionada must be non-null here. Example with factor 12 and 2 decimals: sale
        // 120.00 and base 132.00 become 10.00 and 11.00, giving -((10 - 11) / 11) = 0.0909.
        if (isPrecoVendaComEmbalagem()) {
        	if (precoBase == 0)
                percDesconto = 0;
            else
            	percDesconto = -(norvavan.android.Data.Utilities.Math.round((norvavan.android.Data.Utilities.Math.round(precoVenda / embalagemSelecionada.getFator(), numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) -
            	   norvavan.android.Data.Utilities.Math.round(precoBase / embalagemSelecionada.getFator(), numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)) /
            	   norvavan.android.Data.Utilities.Math.round(precoBase / embalagemSelecionada.getFator(), numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO), numeroCasasDecimais + 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));

        } else {
        	percDesconto = norvavan.android.Data.Utilities.Math.round(
        	   (precoVenda - precoBase) / precoBase,
        	  numeroCasasDecimais + 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * -1;
        }

        return percDesconto;

    }

    public void setPercDescontoCusto(double percDescontoCusto) {
        this.percDescontoCusto = percDescontoCusto;
    }

    public double getPercDescontoFlexivel() {
        return percDescontoFlexivel;
    }
    public void setPercDescontoFlexivel(double percDescontoFlexivel) {
        this.percDescontoFlexivel = percDescontoFlexivel;
    }
    public double getPercDescontoFlexivelMax() {
        return percDescontoFlexivelMax;
    }
    public void setPercDescontoFlexivelMax(double percDescontoFlexivelMax) {
        this.percDescontoFlexivelMax = percDescontoFlexivelMax;
    }
    public void setPercFreteCmv(double percFreteCmv) {
        this.percFreteCmv = percFreteCmv;
    }
    public void setPercImpostoFederal(double percImpostoFederal) {
        this.percImpostoFederal = percImpostoFederal;
    }
    /**
     * Gross margin of the sale price over custoFinanceiro, as a fraction. Unregistered items and a
     * zero sale price return 0, which also avoids dividing by zero. Example: sale 10.00 and cost
     * 7.00 give 0.30.
     */
    public double getPercLucratividade() {
        if (semCadastro || precoVenda == 0)
            return 0;
        // When the price is per package, the unit cost is first scaled by the package factor: sale
        // 120.00, cost 8.00 and factor 12 give (120 - 96) / 120 = 0.20. That branch needs
        // embalagemSelecionada to be non-null.
        return (precoVendaComEmbalagem) ? ((precoVenda - (custoFinanceiro * embalagemSelecionada.getFator())) / precoVenda) : ((precoVenda - custoFinanceiro) / precoVenda);
    }
    public double getPesoBruto() {
        return pesoBruto;
    }
    public void setPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }
    public double getPesoLiquido() {
        return pesoLiquido;
    }
    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public boolean cancelouQuestionamentoPolitica = false;
    public boolean isCancelouQuestionamentoPolitica() {
        return cancelouQuestionamentoPolitica;
    }
    public void setCancelouQuestionamentoPolitica(boolean cancelouQuestionamentoPolitica) {
        this.cancelouQuestionamentoPolitica = cancelouQuestionamentoPolitica;
    }
    /**
     * When the policy question was cancelled and no priority discount campaign applies, each call
     * returns a new PoliticasComerciaisProduto built from that flag, and it is never stored, so
     * changes to it do not persist. Otherwise the stored object is created once and reused.
     */
    public PoliticasComerciaisProduto getPoliticasComerciais() {

        if( isCancelouQuestionamentoPolitica() && !aplicarCampanhaDescontoPrioritaria )
    	return  new PoliticasComerciaisProduto(isCancelouQuestionamentoPolitica());


        if (politicasComerciais == null)
            politicasComerciais = new PoliticasComerciaisProduto();
        return politicasComerciais;
    }

    public Long getPrazoMedioVenda() {
        return prazoMedioVenda;
    }

    public void setPrazoMedioVenda(Long prazoMedioVenda) {
        this.prazoMedioVenda = prazoMedioVenda;
    }

    public double getPrecoBase() {
        return precoBase;
    }

    /**
     * Base price minus the SUFRAMA, COFINS and PIS base reductions, for example 100.00 - 7.00 -
     * 3.00 - 0.65 = 89.35.
     */
    public double getPrecoBaseReducoes() {
       return precoBase - suframaPBase - confinsPBase - pisPBase;
    }

    /**
     * Valor PTabela.
     */
    public double pTabela;

    public void setpTabela(double pTabela){
        this.pTabela = pTabela;
    }

    /**
     * Returns the primitive pTabela boxed, never null.
     */
    public Double getpTabela(){
        return this.pTabela;
    }

    public void setPrecoBase(double precoBase) {
        this.precoBase = precoBase;
    }
    public Double getPrecoBaseInformado() {
        return precoBaseInformado;
    }
    public void setPrecoBaseInformado(Double precoBaseInformado) {
        this.precoBaseInformado = precoBaseInformado;
    }
    public Double getPrecoMinimo() {
        return precoMinimo;
    }
    public void setPrecoMinimo(Double precoMinimo) {
        this.precoMinimo = precoMinimo;
    }
    public double getPrecoOriginal() {
        return precoOriginal;
    }
    public void setPrecoOriginal(double precoOriginal) {
        this.precoOriginal = precoOriginal;
    }
    public double getPrecoSemImpostos() {
        return precoSemImpostos;
    }
    public void setPrecoSemImpostos(double precoSemImpostos) {
        this.precoSemImpostos = precoSemImpostos;
    }

    public double getPrecoSemImpostosBase() {
        return precoSemImpostosBase;
    }
    public void setPrecoSemImpostosBase(double precoSemImpostosBase) {
        this.precoSemImpostosBase = precoSemImpostosBase;
    }

    public void setPrecoSemImpostostemp(double precoSemImpostostemp) {
        this.precoSemImpostostemp = precoSemImpostostemp;
    }

    public double getPrecoTabela() {
        return precoTabela;
    }
    public void setPrecoTabela(double precoTabela) {
        this.precoTabela = precoTabela;
    }

    /**
     * Chooses how getPrecoVendaReducoes applies the reductions: false subtracts them in full, true
     * scales each by the share left after the discount.
     */
    public boolean utilizarPrecoVendaCalculoReducoes;
    /**
     * Sale price net of the SUFRAMA, PIS and COFINS entry reductions taken from impostos, which
     * must be non-null. Example: sale 100.00 with reductions 7.00, 1.00 and 3.00 gives 89.00 with
     * the flag off. With the flag on and getPercDesconto 0.10, each reduction is scaled by 0.90,
     * giving 100 - 6.30 - 0.90 - 2.70 = 90.10.
     */
    public double getPrecoVendaReducoes() {
        double precoVenda = getPrecoVenda();
        double preco_venda_reducao = (!utilizarPrecoVendaCalculoReducoes)
                                               ?
                                                 (precoVenda
                                                 - impostos.getValorDescontoSUFRAMAEntrada()
                                                 - (impostos.getDescontoReducaoPISEntrada())
                                                 - (impostos.getDescontoReducaoCofinsEntrada()))
                                               :
                                                 (precoVenda
                                                 - (impostos.getValorDescontoSUFRAMAEntrada()
                                                   * (1 - getPercDesconto()))
                                                 - ((impostos.getDescontoReducaoPISEntrada())
                                                   * (1 - getPercDesconto()))
                                                 - ((impostos.getDescontoReducaoCofinsEntrada())
                                                   * (1 - getPercDesconto())));

        return preco_venda_reducao ;
    }
    //<editor-fold  desc="PrecoTabelaBase">
    public double precoTabelaBase;
    public double getPrecoTabelaBase() {
        return precoTabelaBase;
    }
    public void setPrecoTabelaBase(double precoTabelaBase) {
        this.precoTabelaBase = precoTabelaBase;
    }
    public Double getPrecoTabelaInformado() {
        return precoTabelaInformado;
    }
    public void setPrecoTabelaInformado(Double precoTabelaInformado) {
        this.precoTabelaInformado = precoTabelaInformado;
    }
    //</editor-fold>
    //<editor-fold  desc="PrecoVenda">
    public double getPrecoVenda() {
        return precoVenda;
    }
    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }
    public double getPrecoVendabkp() {
        return precoVendabkp;
    }
    public void setPrecoVendabkp(double precoVendabkp) {
        this.precoVendabkp = precoVendabkp;
    }
    /**
     * Price shown to the user. Starting from precoVenda, it removes ST and FECP when
     * mostrarValorSemSt is set and IPI when the product's IPI setup says so; impostos and
     * tributacao must both be non-null. Example: 110.00 with ST 8.00, FECP 2.00 and IPI 5.00, both
     * flags on, shows 95.00.
     */
    public double getPrecoVendaExibicao() {
        double precoVenda = this.precoVenda;
        if (isMostrarValorSemSt())
            precoVenda = precoVenda - impostos.getValorST() - impostos.getValorFecp();

        if (tributacao.getIpi().isMostrarPrecoVendaSemIPI())
            precoVenda -= impostos.getValorIPI();

        // Read from configuration on each call, so the result can change between calls without any
        // field changing.
        boolean validar_repasse_session = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_REPASSE_MED_ANIMAL", false);

        // With that setting on, an informed price that differs from the table price replaces
        // everything computed above, tax deductions included, unless the quantity is exactly 1.
        // The unboxing cast is reached only after the null check to its left, because && evaluates
        // left to right.
        if (validar_repasse_session && precoVendaInformado != null && ( double)precoVendaInformado != precoTabela && quantidade != 1)
            precoVenda = precoVendaInformado;

        return precoVenda;
    }

    /**
     * Table price for display without taxes. An informed table price takes priority over
     * precoTabela, and the table-side ST, FECP and IPI amounts are subtracted under the same flags
     * that getPrecoVendaExibicao uses.
     */
    public double getPrecoTabelaSemImpostos() {
        double precotabela = precoTabelaInformado != null ? precoTabelaInformado : precoTabela;

        if (isMostrarValorSemSt())
            precotabela = precotabela - impostos.getValorST_Tabela() - impostos.getValorFECP_Tabela();

        if (tributacao.getIpi().isMostrarPrecoVendaSemIPI())
            precotabela -= impostos.getValorIPI_Tabela();

        // A positive ICMS exemption discount is added back, reduced by the current discount
        // fraction and rounded; 4.00 calculated with getPercDesconto 0.25 adds 3.00.
        if (impostos.getValorDescontoICMSInsencao() > 0)
            precotabela += norvavan.android.Data.Utilities.Math.round(impostos.getValorDescontoICMSInsencaoCalculado() * (1 - getPercDesconto()), numeroCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        return precotabela;
    }

    //</editor-fold>
    //<editor-fold  desc="PrecoVenda1">
    public double precoVenda1;
    public void setPrecoVenda1(double precoVenda1) {
        this.precoVenda1 = precoVenda1;
    }
    public double getPrecoVendaBase() {
        return precoVendaBase;
    }
    public void setPrecoVendaBase(double precoVendaBase) {
        this.precoVendaBase = precoVendaBase;
    }
    public Double getPrecoVendaInformado() {
        return precoVendaInformado;
    }
    public void setPrecoVendaInformado(Double precoVendaInformado) {
        this.precoVendaInformado = precoVendaInformado;
    }
    public Double getPrecoTabelaBaseInformado() {
        return precoTabelaBaseInformado;
    }
    public void setPrecoTabelaBaseInformado(Double precoTabelaBaseInformado) {
        this.precoTabelaBaseInformado = precoTabelaBaseInformado;
    }
    //</editor-fold>
    public double getQuantidade() {
        return quantidade;
    }
    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getQuantidadeTv7() {
        return quantidadeTv7;
    }
    public void setQuantidadeTv7(double quantidadeTv7) {
        this.quantidadeTv7 = quantidadeTv7;
    }

    public double getQuantidadeFalta() {
        return quantidadeFalta;
    }
    public void setQuantidadeFalta(double qtdfalta) {
        this.quantidadeFalta = qtdfalta;
    }

    public boolean isPrecoVendaComEmbalagem() {
        return precoVendaComEmbalagem;
    }
    public void setPrecoVendaComEmbalagem(boolean precoVendaComEmbalagem) {
        this.precoVendaComEmbalagem = precoVendaComEmbalagem;
    }
    public boolean isAplicarCampanhaDescontoPrioritaria() {
        return aplicarCampanhaDescontoPrioritaria;
    }
    public void setAplicarCampanhaDescontoPrioritaria(boolean aplicarCampanhaDescontoPrioritaria) {
        this.aplicarCampanhaDescontoPrioritaria = aplicarCampanhaDescontoPrioritaria;
    }

    public SecaoProduto getSecao() {
        return secao;
    }
    public void setSecao(SecaoProduto secao) {
        this.secao = secao;
    }
    public int getSequencia() {
        return sequencia;
    }
    /**
     * Keeps sequenciaOrdenacao as the text form of sequencia, so 7 becomes the string 7; assigning
     * the field directly skips this.
     */
    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
        sequenciaOrdenacao = String.valueOf(sequencia);
    }
    public String getTipoComissao() {
        return tipoComissao;
    }
    public void setTipoComissao(String tipoComissao) {
        this.tipoComissao = tipoComissao;
    }
    public String getTipoEstoque() {
        return tipoEstoque;
    }
    public void setTipoEstoque(String tipoEstoque) {
        this.tipoEstoque = tipoEstoque;
    }
    public String getTipoMercadoria() {
        return tipoMercadoria;
    }
    public void setTipoMercadoria(String tipoMercadoria) {
        this.tipoMercadoria = tipoMercadoria;
    }
    public String getNaturezaProduto() {
        return naturezaProduto;
    }
    public void setNaturezaProduto(String naturezaProduto) {
        this.naturezaProduto = naturezaProduto;
    }
    public boolean IsUtilizaPrecomaxConsumidor() {
        return utilizaPrecomaxConsumidor;
    }
    public void setUtilizaPrecomaxConsumidor(boolean utilizaPrecomaxConsumidor) {
        this.utilizaPrecomaxConsumidor = utilizaPrecomaxConsumidor;
    }
    //<editor-fold  desc="TributacaoProduto">
    public TributacaoProduto getTributacao() {
        if (tributacao == null)
            tributacao = new TributacaoProduto();
        return tributacao;
    }
    public void setTributacao(TributacaoProduto tributacao) {
        this.tributacao = tributacao;
    }
    public TributacaoProduto getTributacaoDestino() {
        return tributacaoDestino;
    }
    public void setTributacaoDestino(TributacaoProduto tributacaoDestino) {
        this.tributacaoDestino = tributacaoDestino;
    }
    public TributacaoProduto getTributacaoPrecificacao() {
        return tributacaoPrecificacao;
    }
    public void setTributacaoPrecificacao(TributacaoProduto tributacaoPrecificacao) {
        this.tributacaoPrecificacao = tributacaoPrecificacao;
    }
    public void setBrinde(boolean Brinde) {
        this.brinde = Brinde;
    }
    //</editor-fold>
    public boolean isImportado() {
        return importado;
    }
    public void setImportado(boolean importado) {
        this.importado = importado;
    }
    public int getTipoOperacaoTroca() {
        return tipoOperacaoTroca;
    }
    public void setTipoOperacaoTroca(int tipoOperacaoTroca) {
        this.tipoOperacaoTroca = tipoOperacaoTroca;
    }
    public Double getPrecoFabrica() {
        return precoFabrica;
    }
    public void setPrecoFabrica(Double precoFabrica) {
        this.precoFabrica = precoFabrica;
    }
    public Double getQtMinimaAtacado() {
        return qtMinimaAtacado;
    }
    public void setQtMinimaAtacado(Double qtMinimaAtacado) {
        this.qtMinimaAtacado = qtMinimaAtacado;
    }
    public double getPrecoTabelaIdx() {
        return precoTabelaIdx;
    }
    public void setPrecoTabelaIdx(double precoTabelaIdx) {
        this.precoTabelaIdx = precoTabelaIdx;
    }
    public Double getPrecoTabelaAtacadoIdx() {
        return precoTabelaAtacadoIdx;
    }
    public void setPrecoTabelaAtacadoIdx(Double precoTabelaAtacadoIdx) {
        this.precoTabelaAtacadoIdx = precoTabelaAtacadoIdx;
    }
    public boolean isUtilizandoPrecoAtacado() {
        return utilizandoPrecoAtacado;
    }
    public void setUtilizandoPrecoAtacado(boolean utilizandoPrecoAtacado) {
        this.utilizandoPrecoAtacado = utilizandoPrecoAtacado;
    }
    public boolean isUsaPmcBaseSt() {
        return usaPmcBaseSt;
    }
    public void setUsaPmcBaseSt(boolean usaPmcBaseSt) {
        this.usaPmcBaseSt = usaPmcBaseSt;
    }
    public int getCodigoMarca() {
        return codigoMarca;
    }
    public void setCodigoMarca(int codigoMarca) {
        this.codigoMarca = codigoMarca;
    }
    public boolean psicotropico;
    public void setPsicotropico(boolean psicotropico){
    	this.psicotropico = psicotropico;
    }
    public double custoNotaFiscalSemSt;
    public double getCustoNotaFiscalSemSt() {
        return custoNotaFiscalSemSt;
    }
    public void setCustoNotaFiscalSemSt(double custoNotaFiscalSemSt) {
        this.custoNotaFiscalSemSt = custoNotaFiscalSemSt;
    }
    public double percDescontoFlexivelBalcao;
    public double getPercDescontoFlexivelBalcao() {
        return percDescontoFlexivelBalcao;
    }
    public void setPercDescontoFlexivelBalcao(double percDescontoFlexivelBalcao) {
        this.percDescontoFlexivelBalcao = percDescontoFlexivelBalcao;
    }
    public void setQuantidadeMaximaPorPedido(double quantidadeMaximaPorPedido) {
        this.quantidadeMaximaPorPedido = quantidadeMaximaPorPedido;
    }
    public String unidadeMaster;
    public String getUnidadeMaster() {
        return unidadeMaster;
    }
    public void setUnidadeMaster(String unidadeMaster) {
        this.unidadeMaster = unidadeMaster;
    }
    public double pesoPeca;
    public double getPesoPeca() {
        return pesoPeca;
    }
    public void setPesoPeca(double pesoPeca) {
        this.pesoPeca = pesoPeca;
    }
    public double pesoBrutoMaster;
    public double getPesoBrutoMaster() {
        return pesoBrutoMaster;
    }
    public void setPesoBrutoMaster(double pesoBrutoMaster) {
        this.pesoBrutoMaster = pesoBrutoMaster;
    }
    public void setPesoVariavel(boolean pesoVariavel) {
        this.pesoVariavel = pesoVariavel;
    }
    public double percDiferencaKgFrio;
    public void setPercDiferencaKgFrio(double percDiferencaKgFrio) {
        this.percDiferencaKgFrio = percDiferencaKgFrio;
    }
    public void setQuantidadePecas(double qtde) {
        this.quantidadePecas = qtde;
    }
    public void setQuantidadeCaixas(double qtde){this.quantidadeCaixas = qtde;}
    public List<PrevisaoEntrega> getEntregas() {
        return entregas;
    }
    public void setEntregas(List<PrevisaoEntrega> entregas) {
        this.entregas = entregas;
    }
    public Double getPrecoMaximoConsumidor() {
        return precoMaximoConsumidor;
    }
    public void setPrecoMaximoConsumidor(Double precoMaximoConsumidor) {
        this.precoMaximoConsumidor = precoMaximoConsumidor;
    }
    public List<ProdutoFilho> getFilhos() {
        return filhos;
    }
    public void setFilhos(List<ProdutoFilho> filhos) {
        this.filhos = filhos;
    }
    public boolean controladoIbama;
    public boolean isControladoIbama() {
        return controladoIbama;
    }
    public void setControladoIbama(boolean controladoIbama) {
        this.controladoIbama = controladoIbama;
    }
    public String codFabrica;
    public String getCodFabrica(){
        return codFabrica;
    }
    public void setCodFabrica(String codFabrica){
        this.codFabrica = codFabrica;
    }
    public double getQuantidadeMaximaPorVenda() {
        return quantidadeMaximaPorVenda;
    }
    /**
     * Takes a boxed Double and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setQuantidadeMaximaPorVenda(Double quantidadeMaximaPorVenda) {
        this.quantidadeMaximaPorVenda = quantidadeMaximaPorVenda;
    }
    public double getFatorEmbalagemAtual() {
        return fatorEmbalagemAtual;
    }
    public void setFatorEmbalagemAtual(double fatorEmbalagemAtual) {
        this.fatorEmbalagemAtual = fatorEmbalagemAtual;
    }
    public int getPositivacao() {
        return positivacao;
    }
    public void setPositivacao(int positivacao) {
        this.positivacao = positivacao;
    }
    public boolean isPossuiMedia() {
        return possuiMedia;
    }
    public void setPossuiMedia(boolean possuiMedia) {
        this.possuiMedia = possuiMedia;
    }

    /**
     * Quantity in base units, quantidade times getFatorEmabalagem, so 3 packages of 12 give 36. It
     * inherits that method's special cases for stock type FR and its side effect on emb.
     */
    public double getQuantidadeEmbalagem(){
       return quantidade * getFatorEmabalagem();
    }
    /**
     * Factor that converts one selected package into base units, or 1 when no package is selected.
     */
    public double getFatorEmabalagem() {
        double fatorEmbalagem = 1;
        // Stock type FR is matched exactly and case-sensitively, and a null type counts as not FR.
        boolean possuiTabelaSt = (tipoEstoque != null && tipoEstoque.equals("FR"));
        // The configuration is read only for FR items, because && stops when its left side is
        // false.
        boolean indicadorFatorEmbalagem = (possuiTabelaSt) && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_QUANTIDADE_SEM_FATOR_EMBALAGEM", false);

        if(this.embalagemSelecionada != null){
            // Estoque "FR" sem o indicador usa a quantidade unitária (ou o múltiplo, para "UN") no lugar do fator
            if (possuiTabelaSt && !indicadorFatorEmbalagem)
            {
                // For FR items without that setting, a package whose unit is not UN converts by
                // its qtUnit and a UN package by its multiplo; getUnidade() must be non-null here.
                if (!getEmbalagemSelecionada().getUnidade().equals("UN")) {
                    fatorEmbalagem = this.embalagemSelecionada.getQtUnit();
                } else
                {
                    fatorEmbalagem = this.embalagemSelecionada.getMultiplo();
                }
            }
            else {
               // Every other case, FR with the setting on included, uses the package factor and
               // records it in emb.
               fatorEmbalagem = this.embalagemSelecionada.getFator();
               emb = this.embalagemSelecionada.getFator();
            }
        }
        return fatorEmbalagem;
    }

    public String getObs2() {
        return obs2;
    }
    public void setObs2(String obs2) {
        this.obs2 = obs2;
    }
    public String obs2;


    /**
     * Informed percent as a fraction, or 0 when none was informed; 12.5 yields 0.125.
     */
    public double getPercDescontoInformado(){
        return (percDescontoInformado != null) ? percDescontoInformado / 100 : 0;
    }
    /**
     * A non-null value clears percDescontoCalculado, so getPercDesconto uses the informed one;
     * null leaves the calculated value alone. The fraction is copied into
     * PercDescontoInformadoMotoCiclo, with null copied as 0.
     */
    public void setPercDescontoInformado(Double percDescontoInformado){
        if (percDescontoInformado != null) {
            this.percDescontoCalculado = null;
        }
        this.percDescontoInformado = percDescontoInformado;
        this.setPercDescontoInformadoMotoCiclo((percDescontoInformado  == null ? 0 : (double) percDescontoInformado ) / 100);
    }

    public double getPercDescontoInformadoMotoCiclo()
    {
        return PercDescontoInformadoMotoCiclo;
    }

    public void setPercDescontoInformadoMotoCiclo(double percDescontoInformadoMotoCiclo){
        PercDescontoInformadoMotoCiclo = percDescontoInformadoMotoCiclo;
    }


    /**
     * Divides by 100, unlike the branch of getPercDesconto that returns percDescontoCalculado as
     * stored.
     */
    public double getPercDescontoCalculado(){
        return (percDescontoCalculado != null) ? percDescontoCalculado / 100 : 0;
    }
    /**
     * A non-null value clears percDescontoInformado; PercDescontoInformadoMotoCiclo is left
     * unchanged and keeps whatever setPercDescontoInformado last wrote.
     */
    public void setPercDescontoCalculado(Double percDescontoCalculado){
        if (percDescontoCalculado != null)
            this.percDescontoInformado = null;
        this.percDescontoCalculado = percDescontoCalculado;
    }
    public boolean isPrecoVendaSemST() {
        return precoVendaSemST;
    }
    public boolean precoVendaSemST;
    public boolean isMostrarValorSemSt() {
        return mostrarValorSemSt;
    }
    public void setMostrarValorSemSt(boolean mostrarValorSemSt) {
        this.mostrarValorSemSt = mostrarValorSemSt;
    }

    public double valorUltimaEntradaMes;
    public double getValorUltimaEntradaMes(){
        return valorUltimaEntradaMes;
    }
    public void setValorUltimaEntradaMes(double valorUltimaEntradaMes)
    {
        this.valorUltimaEntradaMes = valorUltimaEntradaMes;
    }
    public boolean isProdutoEmEdicao() {
        return produtoEmEdicao;
    }
    public void setProdutoEmEdicao(boolean produtoEmEdicao) {
        this.produtoEmEdicao = produtoEmEdicao;
    }
    public String getConfaz() {
        return this.confaz;
    }
    public void setConfaz(String confaz){
        this.confaz = confaz;
    }
    public void setDataCadastro(Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public List<EstoqueFilial> getListEstoqueFilial() {
        return listEstoqueFilial;
    }
    public void setListEstoqueFilial(List<EstoqueFilial> listEstoqueFilial) {
        this.listEstoqueFilial = listEstoqueFilial;
    }
    public List<ValidadeProdutoWMS> getListValidadeProdutosWMS() {
        return listValidadeProdutoWms;
    }
    public void setListValidadeProdutosWMS(List<ValidadeProdutoWMS> listValidadeProdutoWms) {
        this.listValidadeProdutoWms = listValidadeProdutoWms;
    }

    public List<CampanhasPontos> getListcampanhasponto() {
        return listcampanhasponto;
    }
    public void setListcampanhasponto(List<CampanhasPontos> listcampanhasponto) {
        this.listcampanhasponto = listcampanhasponto;
    }
    // Lançamento: produto cadastrado nos últimos 30 dias
    public boolean isLancamento() {

        // Without a registration date a product never counts as a launch.
        if(dataCadastro==null) return false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Subtracts 30 days from the current moment, time of day included; a date exactly at that
        // instant is not after it, so it falls outside.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        return dataCadastro.after(calendar.getTime());
    }
    public boolean isPreviamenteInseridoPedido() {
        return previamenteInseridoPedido;
    }
    public void setPreviamenteInseridoPedido(boolean previamenteInseridoPedido) {
        this.previamenteInseridoPedido = previamenteInseridoPedido;
    }
    public UltimaCompra getUltimaCompra() {
        return ultimaCompra;
    }
    public void setUltimaCompra(UltimaCompra ultimaCompra) {
        this.ultimaCompra = ultimaCompra;
    }
    public boolean isUtilizandoPrecoEmbalagem() {
        return utilizandoPrecoEmbalagem;
    }
    public void setUtilizandoPrecoEmbalagem(boolean utilizandoPrecoEmbalagem) {
        this.utilizandoPrecoEmbalagem = utilizandoPrecoEmbalagem;
    }
    public UltimaEntrada getUltimaEntrada() {
        return ultimaEntrada;
    }
    public void setUltimaEntrada(UltimaEntrada ultimaEntrada) {
        this.ultimaEntrada = ultimaEntrada;
    }

    public boolean utilizaQtdeSuperiorMultipla;
    public void setUtilizaQtdeSuperiorMultipla(boolean utilizaQtdeSuperiorMultipla){
    	this.utilizaQtdeSuperiorMultipla = utilizaQtdeSuperiorMultipla;
    }

    public boolean checarMultiploVendaBonificacao;
    public boolean isChecarMultiploVendaBonificacao() {
        return checarMultiploVendaBonificacao;
    }
    public void setChecarMultiploVendaBonificacao(boolean checarMultiploVendaBonificacao) {
        this.checarMultiploVendaBonificacao = checarMultiploVendaBonificacao;
    }
    public int mskPoliticasComm;
    public double valorDescontoCustoCmv;
    public void setValorDescontoCustoCmv(double valorDescontoCustoCmv) {
        this.valorDescontoCustoCmv = valorDescontoCustoCmv;
    }

    public double getVolume() {
        return volume;
    }
    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setNumeroCasasDecimais(int numCasasDecimais){
    	this.numeroCasasDecimais = numCasasDecimais;
    }

    /**
     * Decimal places used for prices, 0 by default. With 0, table 9.50 and sale 9.00 round
     * AWAY_FROM_ZERO to 10 and 9, so getPercDesconto reports 0.10 instead of about 0.053, and
     * percentages keep only 2 decimals. Set it before using any discount method.
     */
    public int numeroCasasDecimais = 0;

    public int getMskPoliticasComm() {
        return mskPoliticasComm;
    }
    public void setMskPoliticasComm(int mskPoliticasComm) {
        this.mskPoliticasComm = mskPoliticasComm;
    }

    public boolean isPrecoFixo() {
        return precoFixo;
    }
    public void setPrecoFixo(boolean precoFixo) {
        this.precoFixo = precoFixo;
    }

    public String getImportadoValue() {
        return importadoValue;
    }
    public void setImportadoValue(String importadoValue) {
        this.importadoValue = importadoValue;
    }

    public double getPrecoRevista() {
    	return precoRevista;
    }
    public void setPrecoRevista(double precoRevista) {
    	this.precoRevista = precoRevista;
    }

    public Double getPrecoColunaPVenda() {
    	return precoColunaPVenda;
    }
    public void setPrecoColunaPVenda(Double precoColunaPVenda) {
    	this.precoColunaPVenda = precoColunaPVenda;
    }

    public double precoRevista;

    public int getTotalEmbalagensDisponiveis() {
        return totalEmbalagensDisponiveis;
    }

    public void setTotalEmbalagensDisponiveis(int totalEmbalagensDisponiveis) {
        this.totalEmbalagensDisponiveis = totalEmbalagensDisponiveis;
    }

    /**
     * Discount fraction on prices without taxes: (precoSemImpostosBase -
     * getPrecoVendSemImpostos()) / precoSemImpostosBase, scaled to numeroCasasDecimais + 2 with
     * HALF_EVEN. A zero base makes the quotient infinite or NaN, and the BigDecimal constructor
     * then throws NumberFormatException.
     */
    public double getPercDescontoSemImpostos(){
        return (new BigDecimal((precoSemImpostosBase - getPrecoVendSemImpostos()) / getPrecoSemImpostosBase())).setScale(numeroCasasDecimais + 2, RoundingMode.HALF_EVEN).doubleValue();
    }
    /**
     * Subtracts ST, IPI and FECP from precoVenda whatever mostrarValorSemSt and the IPI display
     * flag say, unlike getPrecoVendaExibicao; impostos must be non-null.
     */
    public double getPrecoVendSemImpostos() {
        return precoVenda - impostos.getValorST() - impostos.getValorIPI() - impostos.getValorFecp();
    }

    public List<String> listaCodImagens;

    /**
     * Exposes listaCodImagens under the name getListaPathImagens; the setter writes the same
     * field.
     */
    public List<String> getListaPathImagens(){
        return listaCodImagens;
    }
    public void setListaPathImagens(List<String> listaCodImagens){
        this.listaCodImagens = listaCodImagens;
    }

    public boolean incluindo;

    public boolean isIncluindo(){
    	return this.incluindo;
    }
    public void setIncluindo(boolean b){
    	this.incluindo = b;
    }
    public Double getPrecoColunaPVendaSemImposto()
    {
        return precoColunaPVendaSemImposto;
    }
    public void setPrecoColunaPVendaSemImposto( Double precoColunaPVendaSemImposto )
    {
        this.precoColunaPVendaSemImposto = precoColunaPVendaSemImposto;
    }
    /**
     * Delegates to DeepCopy.copy and casts the result back to Produto; inside this method the
     * parameter name shadows the class name.
     */
    public static Produto Copy(Produto Produto) {
        return (Produto) DeepCopy.copy(Produto);
    }
    /**
     * Two products are equal when they share codigo and, if both have a selected package, the same
     * package barcode; if either has no package, the product barcodes decide. Example: code 10 in
     * a box with barcode 789 and code 10 in a unit pack with barcode 790 are different items.
     */
    @Override
    public boolean equals(Object o){
        if(this == o)
            return true;
        else if (!(o instanceof Produto))
            return false;
        else{
            final Produto produto = (Produto)o;
            if (codigo != produto.getCodigo())
                return false;
            else if(this.embalagemSelecionada != null && produto.getEmbalagemSelecionada() != null)
                return this.embalagemSelecionada.getCodBarras() == produto.getEmbalagemSelecionada().getCodBarras();
            else
                return codigoBarras == produto.getCodigoBarras();
        }
    }
    /**
     * Combines the selected package's own hashCode with codigo using the usual 31 multiplier.
     * Changing embalagemSelecionada or codigo while the object is a key in a hash map or set moves
     * it to a different bucket.
     */
    @Override
    public int hashCode(){
        int result = (this.embalagemSelecionada != null ? this.embalagemSelecionada.hashCode() : 0);
        result = 31 * result + codigo;
        return result;
    }
    public boolean reducaoSimplesNacional;
    public boolean isReducaoSimplesNacional() {
        return reducaoSimplesNacional;
    }
    public void setReducaoSimplesNacional(boolean reducaoSimplesNacional) {
        this.reducaoSimplesNacional = reducaoSimplesNacional;
    }

    public String corItemCapitao;
    public String getCorItemCapitao() {return corItemCapitao;}
    public void setCorItemCapitao(String corItemCapitao){this.corItemCapitao = corItemCapitao;}

    public Double getPrecoMinimoSemFator() {
        return precoMinimoSemFator;
    }

    public void setPrecoMinimoSemFator(Double precoMinimoSemFator) {
        this.precoMinimoSemFator = precoMinimoSemFator;
    }

    public Double precoMinimoSemFator;

    public Long getCodBarras1()
    {
        return codBarras1;
    }

    public void setCodBarras1( Long codBarras1 )
    {
        this.codBarras1 = codBarras1;
    }

    public Long getCodBarras2()
    {
        return codBarras2;
    }

    public void setCodBarras2( Long codBarras2 )
    {
        this.codBarras2 = codBarras2;
    }

    public void setPrecoVendaSemImpostoBanco(Double precoVendaSemImposto){this.precoVendaSemImpostoBanco = precoVendaSemImposto;}

    public String getInformacoesTecnicas() {
        return informacoesTecnicas;
    }

    public void setInformacoesTecnicas(String informacoesTecnicas) {
        this.informacoesTecnicas = informacoesTecnicas;
    }

    public double precoExibicaoBase;

    /**
     * The stored base display price is per unit; when the price is per package it is multiplied by
     * the factor, with a zero factor treated as 1. Example: 2.50 per unit with factor 12 shows
     * 30.00. The stored field is not changed.
     */
    public double getPrecoExibicaoBase()
    {
        double precoExibicaoBase = this.precoExibicaoBase;
        if (precoVendaComEmbalagem && embalagemSelecionada != null) {
            double fator = embalagemSelecionada.getFator() == 0
                    ? 1
                    : embalagemSelecionada.getFator();
            precoExibicaoBase *= fator;
        }
        return precoExibicaoBase;

    }

    public void setPrecoExibicaoBase(double PrecoExibicaoBase)
    {
        this.precoExibicaoBase = PrecoExibicaoBase;
    }

    public boolean isSolicitandoAutorizacaoPreco() {
        return solicitandoAutorizacaoPreco;
    }

    public void setSolicitandoAutorizacaoPreco(boolean solicitandoAutorizacaoPreco) {
        this.solicitandoAutorizacaoPreco = solicitandoAutorizacaoPreco;
    }
    public boolean solicitandoAutorizacaoPreco;

    public boolean verificaRamoAtividadeCalculoSt;

    public boolean isVerificaRamoAtividadeCalculoSt(){
        return verificaRamoAtividadeCalculoSt;
    }

    public void setVerificaRamoAtividadeCalculoSt(boolean verificaRamoAtividadeCalculoSt){
        this.verificaRamoAtividadeCalculoSt = verificaRamoAtividadeCalculoSt;
    }

    public boolean isAplicadoFatorFrios() {
        return aplicadoFatorFrios;
    }

    public void setAplicadoFatorFrios(boolean aplicadoFatorFrios) {
        this.aplicadoFatorFrios = aplicadoFatorFrios;
    }

    public double percDescCaixaFechada;
    public double getPercDescCaixaFechada() {
        return percDescCaixaFechada;
    }

    public void setPercDescCaixaFechada(double percDescCaixaFechada) {
        this.percDescCaixaFechada = percDescCaixaFechada;
    }

    public double volumePrevistoMeta;
    public double getVolumePrevistoMeta() {
        return volumePrevistoMeta;
    }

    public void setVolumePrevistoMeta(double volumePrevistoMeta) {
        this.volumePrevistoMeta = volumePrevistoMeta;
    }

    public double quantidadeAtingidaMeta;
    public double getQuantidadeAtingidaMeta() { return quantidadeAtingidaMeta; }

    public void setQuantidadeAtingidaMeta(double quantidadeAtingidaMeta) { this.quantidadeAtingidaMeta = quantidadeAtingidaMeta; }


    public boolean validaDescontoCaixaFechada;
    public boolean isValidaDescontoCaixaFechada() {
        return validaDescontoCaixaFechada;
    }

    public void setValidaDescontoCaixaFechada(boolean validaDescontoCaixaFechada) {
        this.validaDescontoCaixaFechada = validaDescontoCaixaFechada;
    }

    public String precoUtilizadoNfe;

    public String getPrecoUtilizadoNfe() {
        return precoUtilizadoNfe;
    }

    public void setPrecoUtilizadoNfe(String precoUtilizadoNfe) {
        this.precoUtilizadoNfe = precoUtilizadoNfe;
    }

    public boolean isUtilizarPrecoVendaCalculoReducoes()
    {
        return utilizarPrecoVendaCalculoReducoes;
    }

    public void setUtilizarPrecoVendaCalculoReducoes( boolean utilizarPrecoVendaCalculoReducoes)
    {
        this.utilizarPrecoVendaCalculoReducoes = utilizarPrecoVendaCalculoReducoes;
    }

    public boolean usaMultiploQtde;
    public boolean isUsaMultiploQtde()
    {
        return usaMultiploQtde;
    }
    public void setUsaMultiploQtde(boolean usaMultiploQtde){
        this.usaMultiploQtde = usaMultiploQtde;
    }

    public boolean precoFixoCestaBasica;

    public boolean isPrecoFixoCestaBasica() {
        return precoFixoCestaBasica;
    }

    public void setPrecoFixoCestaBasica(boolean precoFixoCestaBasica) {
        this.precoFixoCestaBasica = precoFixoCestaBasica;
    }

    public String getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(String tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    public String tipoEntrega;
    public String getTipoEntrega() {
        return tipoEntrega;
    }
    public void setTipoEntrega(String tipoEntrega) {
        this.tipoEntrega = tipoEntrega;
    }

    public OrigemComissao getOrigemComissao() {
        return origemComissao;
    }

    public void setOrigemComissao(OrigemComissao origemComissao) {
        this.origemComissao = origemComissao;
    }

    public void setPercentualComissao2(Double percentualComissao2) {
        this.percentualComissao2 = percentualComissao2;
    }

    public void setPercentualComissao3(Double percentualComissao3) {
        this.percentualComissao3 = percentualComissao3;
    }

    public void setPercentualComissao4(Double percentualComissao4) {
        this.percentualComissao4 = percentualComissao4;
    }

    public Double percentualComissao2;
    public Double percentualComissao3;
    public Double percentualComissao4;

    public boolean calcularIPI;

    public boolean isCalcularIPI() {
        return calcularIPI;
    }

    public void setCalcularIPI(boolean calcularIPI) {
        this.calcularIPI = calcularIPI;
    }

    public GenericObjectBrindeex listCodigoBrindeex;

    public GenericObjectBrindeex getListCodigoBrindeex() {
        return listCodigoBrindeex;
    }

    public void setListCodigoBrindeex(GenericObjectBrindeex listCodigoBrindeex) {
        this.listCodigoBrindeex = listCodigoBrindeex;
    }

    public int codMixIdeal;

    public int getCodMixIdeal() {
        return codMixIdeal;
    }

    @Override
    public String toString(){
    	return codigo + " - " + descricao;
    }

    public String corPrePedido;
    public String getCorPrePedido() {
        return corPrePedido;
    }

    public void setCorPrePedido(String corPrePedido) {
        this.corPrePedido = corPrePedido;
    }
    public void setConverterFatorEmbalagem(boolean converterFatorEmbalagem) {
        this.converterFatorEmbalagem = converterFatorEmbalagem;
    }
    public boolean kitOpen = false;

    public double getPrecoMaxConsum() {
        return precoMaxConsum;
    }

    public void setPrecoMaxConsum(double precoMaxConsum) {
        this.precoMaxConsum = precoMaxConsum;
    }

    public void setPrecoMaxConsumTab(double precoMaxConsumTab) {
        this.precoMaxConsumTab = precoMaxConsumTab;
    }

    public boolean isUsaMultiplo()
    {
        return usaMultiplo;
    }


    public void setUsaMultiplo(boolean usaMultiplo)
    {
        this.usaMultiplo = usaMultiplo;
    }
    public String getEmbalagemMaster() {
        return embalagemMaster;
    }

    public void setEmbalagemMaster(String embalagemMaster) {
        this.embalagemMaster = embalagemMaster;
    }
    public boolean isForaDeLinha()
    {
        return foraDeLinha;
    }

    public void setForaDeLinha(boolean foraDeLinha)
    {
        this.foraDeLinha = foraDeLinha;
    }

    public Long getPrazoMaxVenda() {
        return prazoMaxVenda;
    }
    public void setPrazoMaxVenda(Long prazoMaxVenda) {
        this.prazoMaxVenda = prazoMaxVenda;
    }
    public void setNumeroOriginal(String numeroOriginal){

        this.numeroOriginal = numeroOriginal;

    }

    public String getNumeroOriginal() {
        return this.numeroOriginal;
    }

	public boolean produtocombopeg = false;
	public void setprodutocombopeg(boolean produtocombopeg) {
		this.produtocombopeg = produtocombopeg;
	}
    public boolean isprodutocombopeg(){
        return this.produtocombopeg;
    }

    public long getNumeroItemPedidoCliente()
    {
        return mNumeroItemPedidoCliente;
    }

    public void setNumeroItemPedidoCliente(long value)
    {
        mNumeroItemPedidoCliente = value;
    }

    public int getCodigoMotivoGarantia(){
        return codigoMotivoGarantia;
    }
    public void setCodigoMotivoGarantia(int codigoMotivoGarantia){
        this.codigoMotivoGarantia = codigoMotivoGarantia;
    }

    public long codDescontoSimulador;
    public double mPercentualDescontoSimulador;
    public void setCodigoDescontoSimulador(long codDescontoSimulador){
        this.codDescontoSimulador = codDescontoSimulador;
    }
    public long getCodigoDescontoSimulador(){
        return codDescontoSimulador;
    }
    public void setPercentualDescontoSimulador(double percDesconto){
        this.mPercentualDescontoSimulador = percDesconto;
    }
    public double getPercentualDescontoSimulador(){
        return this.mPercentualDescontoSimulador;
    }
    /**
     * Any positive simulator code counts as using the simulator; 0, the default, and negative
     * codes do not.
     */
    public boolean isUtilizandoDescontoSimulador()
    {
        return this.codDescontoSimulador > 0;
    }
    public String embalagemfilho;

    public void setEmbalagemfilho(String embalagemfilho) {
        this.embalagemfilho = embalagemfilho;
    }
    public String calcularIpiProdFilial;

    /**
     * Returns the stored String unchanged, or null if it was never set.
     */
    public String isCalcularIpiProdFilial() {
        return calcularIpiProdFilial;
    }

    public void setCalcularIpiProdFilial(String calcularIpiProdFilial) { this.calcularIpiProdFilial = calcularIpiProdFilial; }
    public boolean aceitaTrocaInservivel = false;

    public boolean isAceitaTrocaInservivel() {
        return aceitaTrocaInservivel;
    }

    public void setAceitaTrocaInservivel(boolean aceitaTrocaInservivel) {
        this.aceitaTrocaInservivel = aceitaTrocaInservivel;
    }

    public boolean fornecedorEstrategico;

    public boolean isFornecedorEstrategico() {
        return fornecedorEstrategico;
    }

    public void setFornecedorEstrategico(boolean fornecedorEstrategico) {
        this.fornecedorEstrategico = fornecedorEstrategico;
    }

    public double realPrecoSemImpostos;
    public int codInservivel;

    public double getRealPrecoSemImpostos() { return this.realPrecoSemImpostos; }

    public int getCodInservivel() { return codInservivel; }

    public void setCodInservivel(int codInservivel) { this.codInservivel = codInservivel; }

    public boolean isDevolvendoCarcaca = false;

    public boolean isDevolvendoCarcaca() { return isDevolvendoCarcaca; }

    public void setDevolvendoCarcaca(boolean devolvendoCarcaca) { isDevolvendoCarcaca = devolvendoCarcaca; }

    public boolean isAplicandoTaxasCarcaca = false;

    public boolean isAplicandoTaxasCarcaca() { return isAplicandoTaxasCarcaca; }

    public void setAplicandoTaxasCarcaca(boolean aplicandoTaxasCarcaca) { isAplicandoTaxasCarcaca = aplicandoTaxasCarcaca; }

    public double getPrecoCarcaca() { return precoCarcaca; }

    public void setPrecoCarcaca(double precoCarcaca) { this.precoCarcaca = precoCarcaca; }

	public double getPercentualComissaoInterna() { return percentualComissaoInterna; }
	public void setRealPrecoSemImpostos(double realPrecoSemImpostos){ this.realPrecoSemImpostos = realPrecoSemImpostos; }

	/**
	 * When isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos is set, the stored package value
	 * is divided by the selected factor to give a unit value, so 60.00 with factor 12 gives 5.00,
	 * and embalagemSelecionada must be non-null. Otherwise the stored value is returned as it is.
	 */
	public double getTabelaBaseSemArredondamentoSemImpostos()
	{
	   if(isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos)
	   {
		 return tabelaBaseSemArredondamentoSemImpostos / getEmbalagemSelecionada().getFator();
	   }else

	   return tabelaBaseSemArredondamentoSemImpostos;
	}

	public void setTabelaBaseSemArredondamentoSemImpostos( double tabelaBaseSemArredondamentoSemImpostos )
	{
		this.tabelaBaseSemArredondamentoSemImpostos = tabelaBaseSemArredondamentoSemImpostos;
	}

	public void setPercentualComissaoInterna(double percentualComissaoInterna){ this.percentualComissaoInterna = percentualComissaoInterna; }

	public double getPercentualComissaoExterna() { return percentualComissaoExterna; }

	public void setPercentualComissaoExterna(double percentualComissaoExterna) { this.percentualComissaoExterna = percentualComissaoExterna; }

	public double getPercentualComissaoRepresentante() { return percentualComissaoRepresentante; }

	public void setPercentualComissaoRepresentante(double percentualComissaoRepresentante) { this.percentualComissaoRepresentante = percentualComissaoRepresentante; }

	// Verifica se alguma das comissões diferenciadas se aplica ao tipo do vendedor atual
	public boolean temComissaoDiferenciada(List<ComissaoDiferenciada> comissoesDiferenciadas)
	{
		// The vendor type is read once from App.getRepresentante() before the loop, even for an
		// empty list, which then returns false; a null list throws NullPointerException.
		final int size = comissoesDiferenciadas.size();
		final String tipoVendedor = App.getRepresentante().getTipoVendedor();

		for (int i = 0; i < size; i++) {
			// Stops at the first rule that matches.
			if(temComissaoPorTipo(tipoVendedor, comissoesDiferenciadas.get(i)))
				return true;
		}
		return false;
	}

	public final boolean temComissaoPorTipo(String tipoVendedor, ComissaoDiferenciada comissaoDiferenciada) {
		double comissao = comissaoDiferenciada.getComissao() / 100.0;
		switch (tipoVendedor) {
			case "E":
				return compararValor(comissao, comissaoDiferenciada.getOperador(), getPercentualComissaoExterna());

			case "I":
				return compararValor(comissao, comissaoDiferenciada.getOperador(), getPercentualComissaoInterna());

			case "R":
				return compararValor(comissao, comissaoDiferenciada.getOperador(), getPercentualComissaoRepresentante());

			default:
				return false;
		}
	}

	/**
	 * Reads as valorRight operador valorLeft, so the product's percentage goes on the left of the
	 * operator and the rule's value on the right. Both = and == mean exact double equality,
	 * unrecognised operators return false, and a null operador throws NullPointerException.
	 */
	public final boolean compararValor(final double valorLeft, String operador, final double valorRight) {
		switch (operador) {
			case "=":
			case "==":
				return valorRight == valorLeft;
			case ">":
				return valorRight > valorLeft;

			case "<":
				return valorRight < valorLeft;

			case "<=":
				return valorRight <= valorLeft;

			case ">=":
				return valorRight >= valorLeft;

			default:
				return false;
		}
	}

	public double getPercMargemMinima()	{
		return PercMargemMinima;
	}

	public void setPercMargemMinima(double percentMargmMinima){
		PercMargemMinima = percentMargmMinima;
	}

	/**
	 * Flag read by getTabelaBaseSemArredondamentoSemImpostos; its setter is named
	 * setPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos.
	 */
	public boolean isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos;

	public boolean isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos() {
		return isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos;
	}

	public void setPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos(
			boolean isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos) {
		this.isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos = isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos;
	}

	public double tabelaBaseSemArredondamentoSemImpostos;

	public boolean isInseridoCampanhaDesconto() {
		return inseridoCampanhaDesconto;
	}

	public void setInseridoCampanhaDesconto(boolean inseridoCampanhaDesconto) {
		this.inseridoCampanhaDesconto = inseridoCampanhaDesconto;
	}

	public double getValorUltEnt() {
		return valorUltEnt;
	}

	public void setValorUltEnt(double valorUltEnt) {
		this.valorUltEnt = valorUltEnt;
	}

	public double valorUltEnt;

	public double getValorDescontoSemImposto() {
		return valorDescontoSemImposto;
	}

	public void setValorDescontoSemImposto(double valorDescontoSemImposto) {
		this.valorDescontoSemImposto = valorDescontoSemImposto;
	}

	public double getValorDescontoImposto() {
		return valorDescontoImposto;
	}

	public void setValorDescontoImposto(double valorDescontoImposto) {
		this.valorDescontoImposto = valorDescontoImposto;
	}

	public double valorDescontoImposto;

	public double getSuframaPBase() {
		return suframaPBase;
	}

	public void setSuframaPBase(double suframaPBase) {
		this.suframaPBase = suframaPBase;
	}

	public double getPisPBase() {
		return pisPBase;
	}

	public void setPisPBase(double pisPBase) {
		this.pisPBase = pisPBase;
	}

	public double getConfinsPBase() {
		return confinsPBase;
	}

	public void setConfinsPBase(double confinsPBase) {
		this.confinsPBase = confinsPBase;
	}

	public void setModoDeAplicarDesconto(boolean modoDeAplicarDesconto) { this.modoDeAplicarDesconto = modoDeAplicarDesconto; }

	public void setCodigoColetaEstoque(int codigoColetaEstoque) {
		this.codigoColetaEstoque = codigoColetaEstoque;
	}

	/**
	 * Starts as an empty string, not null.
	 */
	public String numeroPrePedido = "";
	public String getNumeroPrePedido() {
		return numeroPrePedido;
	}
	public void setNumeroPrePedido(String numeroPrePedido){
		this.numeroPrePedido = numeroPrePedido;
	}

	public boolean isentostcozinhaindustrial = false;
	public boolean isIsentostcozinhaindustrial() {
		return isentostcozinhaindustrial;
	}

	public void setIsentostcozinhaindustrial(boolean isento){
		isentostcozinhaindustrial = isento;
	}

	public boolean precoCestaMontada = false;
	public boolean isPrecoCestaMontada(){
		return precoCestaMontada;
	}

	public void setPrecoCestaMontada(boolean precoMontado){
		this.precoCestaMontada = precoMontado;
	}

	public long getCodlinhaprod() {
		return codlinhaprod;
	}
	public void setCodlinhaprod(long codlinhaprod) {
		this.codlinhaprod = codlinhaprod;
	}

	public double vlultentcontsemst;
	public double getVlultentcontsemst() {
		return vlultentcontsemst;
	}
	public void setVlultentcontsemst(double vlultentcontsemst) {
		this.vlultentcontsemst = vlultentcontsemst;
	}

	/**
	 * Copied from ProdutoBase by the second constructor; comCampanhaDescontoProgressivo below is a
	 * separate flag with its own accessors.
	 */
	public boolean campanhaDescontoProgressivo = false;
	public boolean isCampanhaDescontoProgressivo() {
		return campanhaDescontoProgressivo;
	}
	public void setCampanhaDescontoProgressivo(boolean campanha) {
		this.campanhaDescontoProgressivo = campanha;
	}

	public double getCustoFinanceiroOriginalSemSt() {
		return custoFinanceiroOriginalSemSt;
	}
	public void setCustoFinanceiroOriginalSemSt(double custoFinanceiroOriginalSemSt) {
		this.custoFinanceiroOriginalSemSt = custoFinanceiroOriginalSemSt;
	}

	public boolean montandoCesta = false;
	public boolean isMontandoCesta() {
		return montandoCesta;
	}

	public void setMontandoCesta(boolean montandoCesta) {
		this.montandoCesta = montandoCesta;
	}

	public boolean comCampanhaDescontoProgressivo;

	public boolean isComCampanhaDescontoProgressivo() {
		return comCampanhaDescontoProgressivo;
	}

	public void setComCampanhaDescontoProgressivo(boolean comCampanhaDescontoProgressivo) {
		this.comCampanhaDescontoProgressivo = comCampanhaDescontoProgressivo;
	}

	public int getEscalonamento() {
		return escalonamento;
	}

	public void setEscalonamento(int escalonamento) {
		this.escalonamento = escalonamento;
	}

	public int escalonamento;
	/**
	 * Also copied from ProdutoBase by the second constructor.
	 */
	public boolean aplicadoDescontoEscalonado;

	public boolean isAplicadoDescontoEscalonado() {
		return aplicadoDescontoEscalonado;
	}

	public void setAplicadoDescontoEscalonado(boolean aplicadoDescontoEscalonado) {
		this.aplicadoDescontoEscalonado = aplicadoDescontoEscalonado;
	}

	public double percDescontoEscalonado;

	public void setPercDescontoEscalonado(double percDescontoEscalonado) { this.percDescontoEscalonado = percDescontoEscalonado; }

	/**
	 * Stored as a percent and returned as a fraction, so 7.5 gives 0.075.
	 */
	public double getPercDescontoEscalonado(){ return this.percDescontoEscalonado / 100.0; }

	public String corFamiliaItens;
    public String getCorFamiliaItens(){	return corFamiliaItens;}
    public void setCorFamiliaItens(String corfamiliaitens){this.corFamiliaItens = corfamiliaitens;}

	public boolean isRecalculoQuantidade() { return recalculoQuantidade; }

	public void setRecalculoQuantidade(boolean recalc) {
		this.recalculoQuantidade = recalc;
	}

	public Integer codigoFamilia;
	public Integer getCodigoFamilia() {
		return codigoFamilia;
	}

	public void setCodigoFamilia(Integer codigoFamilia) {
		this.codigoFamilia = codigoFamilia;
	}

	public void setPermiteAlterarFilialRetira(boolean permite){
        this.permiteAlterarFilialRetira = permite;
    }

    public boolean getPermiteAlterarFilialRetira(){
        return this.permiteAlterarFilialRetira;
    }

    public boolean isCampanhaSQP() {
        return campanhaSQP;
    }

    public void setCampanhaSQP(boolean campanhaSQP) {
        this.campanhaSQP = campanhaSQP;
    }

    public double getProdutoValorUltTent() {
        return produtoValorUltTent;
    }

    public void setProdutoValorUltTent(double produtoValorUltTent) {
        this.produtoValorUltTent = produtoValorUltTent;
    }

}
