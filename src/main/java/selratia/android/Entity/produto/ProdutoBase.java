/*
 * Holds a mutable, serializable snapshot of one order item. It is filled either field by field,
 * through public fields and setters, or copied once from a Produto. Two derived prices subtract
 * the SUFRAMA, PIS and Cofins reductions from the table price or the sale price, and the
 * sale-price version can scale those reductions by the discount. Identity rests on codigo and
 * codigoBarras: hashCode and toKey use only these two, and equals also needs a matching sequencia
 * or a shared nonzero tipoOperacaoTroca. Any two objects that equals accepts therefore share a
 * hash code.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.CodigosExtra;
import selratia.android.Entity.Produto;

/***
 * Entidade que representa um produto, com os dados copiados de um {@link Produto}.
 * Os valores dos campos entram diretamente nos cálculos de preço e reduções.
 */

public class ProdutoBase implements Serializable {

    /**
     * Together with codigoBarras, this forms the identity used by equals, hashCode and toKey.
     */
    public int codigo;
    public String descricao;
    public String descricao2;
    public long codigoBarras;
    public String embalagem;
    /**
     * Once codigo and codigoBarras match, a matching sequencia alone makes equals return true.
     */
    public int sequencia;
    public double quantidade;
    public String unidade;
    public double precoTabela;
    public double precoVenda;
    /**
     * getPrecoVendaReducoes reads this as a fraction when utilizarPrecoVendaCalculoReducoes is on:
     * each reduction is multiplied by 1 minus this value, so 0.1 keeps 90% of each reduction.
     */
    public double percDesconto;
    public double fatorEmbalagem;
    public double estoqueDisponivel;
    public double estoqueBloqueado;
    /**
     * In equals, zero never makes two items equal; only a nonzero value held by both can join
     * items whose sequencia differs.
     */
    public int tipoOperacaoTroca;
    public boolean itemBonificado;
    public boolean politicaPrecoFixo;
    /**
     * Any value above zero makes isUtilizandoDescontoSimulador return true.
     */
    public long mCodigoDescontoSimulador;
    public double custoFinanceiro;
    public int codigoCampanhaDesconto;
    /**
     * The Produto constructor leaves the three reductions at zero when that Produto has no
     * impostos. Both Reducoes getters subtract them from a price.
     */
    public double reducaoPis;
    public double reducaoCofins;
    public double reducaoSuframa;
    /**
     * Boxed, so it stays null until set; callers that unbox it must check for null first.
     */
    public Integer codigoKit;
    public EmbalagemProduto embalagemSelecionada;

    public double reducaoSuframaBase;
    public double descontoICMSInsencaoOriginal;


    public double pbonific;

    public CategoriaProduto categoria;

    /**
     * Chooses the formula in getPrecoVendaReducoes: false subtracts the reductions in full, and
     * true scales them by 1 minus percDesconto.
     */
    public boolean utilizarPrecoVendaCalculoReducoes;
    public boolean reducaoICMSAtiva = false;
    /**
     * The Produto constructor sets at most one of codTerceiroCombo and comboContinuo, depending on
     * whether the continuous combo is a third-party one; the other stays zero.
     */
    public int codTerceiroCombo;
    public int comboContinuo;
    public int codigoMotivoGarantia;
    public boolean isCancelouQuestionamentoPolitica;
    public double qtDevolvida;
    /**
     * Starts as an empty string, but the Produto constructor replaces it with the value that
     * Produto returns.
     */
    public String numeroPrePedido = "";
    public long codlinhaprod;
    public boolean campanhaDescontoProgressivo = false;
    public boolean checkedPrePedido = false;
    public boolean campanhaSQP;

    public boolean ignoraValidacaoCodBarras;

    public int escalonamento;

    public int tkpromocao;


    public boolean aplicadoDescontoEscalonado;

    public String filial;

    public String filialRetira;

    public String getFilial() {
        return filial;
    }

    public String getFilialRetira() {
        return filialRetira;
    }


    public EmbalagemProduto getEmbalagemSelecionada() {
        return embalagemSelecionada;
    }


    public double getPBonific() {

        return pbonific;

    }


    public void setPbonific(double pbonific) {
        this.pbonific = pbonific;
    }

    /**
     * Leaves every field at its default, with booleans false, numbers zero and numeroPrePedido
     * empty, for callers that fill the fields afterwards.
     */
    public ProdutoBase() {

    }

    public boolean isItemBonificado() {
        return itemBonificado;
    }

    public void setItemBonificado(boolean itemBonificado) {
        this.itemBonificado = itemBonificado;
    }

    /**
     * Sets only fields that equals and hashCode read. tipoOperacaoTroca stays 0, so an instance
     * built here equals another item only when codigo, codigoBarras and sequencia all match.
     */
    public ProdutoBase(int codigo, long codigoBarras, int sequencia) {
        this.codigo = codigo;
        this.codigoBarras = codigoBarras;
        this.sequencia = sequencia;
    }

    /**
     * getPoliticasComerciais() is called several times without a null check, so produto must
     * return a non-null value there. getImpostos() is checked, and when it is null the three
     * reductions stay zero.
     */
    public ProdutoBase(Produto produto) {
        this.codigo = produto.getCodigo();
        this.descricao = produto.getDescricao();
        this.descricao2 = produto.getDescricao2();
        this.codigoBarras = produto.getCodigoBarrasEmbalagem();
        // Uses the selected packaging's name when a packaging is selected, and otherwise falls
        // back to the product's own embalagem.
        this.embalagem = (produto.getEmbalagemSelecionada() != null) ? produto.getEmbalagemSelecionada().getEmbalagem() : produto.getEmbalagem();
        this.embalagemSelecionada = produto.getEmbalagemSelecionada();
        this.sequencia = produto.getSequencia();
        this.quantidade = produto.getQuantidade();
        this.precoTabela = produto.getPrecoTabela();
        this.precoVenda = produto.getPrecoVenda();
        this.percDesconto = produto.getPercDesconto();
        this.fatorEmbalagem = produto.getFatorEmabalagem();
        this.estoqueDisponivel = produto.getEstoqueDisponivel();
        this.estoqueBloqueado = produto.getEstoqueBloqueado();
        this.tipoOperacaoTroca = produto.getTipoOperacaoTroca();
        this.itemBonificado = produto.isItemBonificado();
        // True whenever a fixed-price policy object is present, whatever it contains.
        this.politicaPrecoFixo = produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null;
        this.mCodigoDescontoSimulador = produto.getCodigoDescontoSimulador();
        this.custoFinanceiro = produto.getCustoFinanceiro();
        // Zero stands for no discount campaign.
        this.codigoCampanhaDesconto = (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) ? produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo() : 0;
        if (produto.getImpostos() != null) {
            this.reducaoSuframa = produto.getImpostos().getValorDescontoSUFRAMAEntrada();
            this.reducaoPis = produto.getImpostos().getDescontoReducaoPISEntrada();
            this.reducaoCofins = produto.getImpostos().getDescontoReducaoCofinsEntrada();
        }
        this.utilizarPrecoVendaCalculoReducoes = produto.isUtilizarPrecoVendaCalculoReducoes();
        this.pbonific = produto.getPrecoBonificado();
        // A combo marked as third-party fills codTerceiroCombo and any other combo fills
        // comboContinuo; with no combo both stay 0.
        if (produto.getPoliticasComerciais().getComboContinuo() != null) {
            if (produto.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
                codTerceiroCombo = produto.getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo();
            } else {
                comboContinuo = produto.getPoliticasComerciais().getComboContinuo().getCodigoCampanha();
            }
        }
        this.codigoMotivoGarantia = produto.getCodigoMotivoGarantia();
        this.isCancelouQuestionamentoPolitica = produto.isCancelouQuestionamentoPolitica();
        this.numeroPrePedido = produto.getNumeroPrePedido();
        this.setCodlinhaprod(produto.getCodlinhaprod());
        this.campanhaDescontoProgressivo = produto.isCampanhaDescontoProgressivo();
        this.checkedPrePedido = produto.isCheckedPrePedido();
        this.categoria = produto.getCategoria();
        this.filial =produto.getFilial();
        this.filialRetira = produto.getFilialRetira();
        this.campanhaSQP = produto.isCampanhaSQP();
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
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

    public long getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(long codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public String getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public int getSequencia() {
        return sequencia;
    }

    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public double getPrecoTabela() {
        return precoTabela;
    }

    public void setPrecoTabela(double precoTabela) {
        this.precoTabela = precoTabela;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPercDesconto() {
        return percDesconto;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public double getFatorEmbalagem() {
        return fatorEmbalagem;
    }

    public void setFatorEmbalagem(double fatorEmbalagem) {
        this.fatorEmbalagem = fatorEmbalagem;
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

    public int getTipoOperacaoTroca() {
        return tipoOperacaoTroca;
    }

    public void setTipoOperacaoTroca(int tipoOperacaoTroca) {
        this.tipoOperacaoTroca = tipoOperacaoTroca;
    }

    public void setIgnoraValidacaoCodBarras(boolean ignoraValidacaoCodBarras) {
        this.ignoraValidacaoCodBarras = ignoraValidacaoCodBarras;
    }

    public int getCodigoCampanhaDesconto() {
        return codigoCampanhaDesconto;
    }

    public void setCodigoCampanhaDesconto(int codigoCampanhaDesconto) {
        this.codigoCampanhaDesconto = codigoCampanhaDesconto;
    }

    public double getReducaoPis() {
        return reducaoPis;
    }

    public void setReducaoPis(double reducaoPis) {
        this.reducaoPis = reducaoPis;
    }

    public double getReducaoCofins() {
        return reducaoCofins;
    }

    public void setReducaoCofins(double reducaoCofins) {
        this.reducaoCofins = reducaoCofins;
    }

    public double getReducaoSuframa() {
        return reducaoSuframa;
    }

    public void setReducaoSuframa(double reducaoSuframa) {
        this.reducaoSuframa = reducaoSuframa;
    }

    public void setReducaoSuframaBase(double reducaoSuframaBase) {
        this.reducaoSuframaBase = reducaoSuframaBase;
    }

    public Integer getCodigoKit() {
        return codigoKit;
    }

    public void setCodigoKit(Integer codigoKit) {
        this.codigoKit = codigoKit;
    }

    /**
     * Always subtracts the reductions in full, unlike getPrecoVendaReducoes. Example: precoTabela
     * 100 with SUFRAMA 5, PIS 1 and Cofins 2 gives 100 - 5 - 1 - 2 = 92.
     */
    public double getPrecoTabelaReducoes() {
        return precoTabela - getReducaoSuframa() - getReducaoPis() - getReducaoCofins();
    }

    public void setDescontoICMSInsencaoOriginal(double descontoICMSInsencaoOriginal) {
        this.descontoICMSInsencaoOriginal = descontoICMSInsencaoOriginal;
    }

    public void setReducaoICMSAtiva(boolean reducaoICMSAtiva) {
        this.reducaoICMSAtiva = reducaoICMSAtiva;
    }

    /**
     * Example with precoVenda 90, percDesconto 0.1 and reductions 5, 1 and 2. With the flag off
     * the result is 90 - 8 = 82. With the flag on each reduction is scaled by 0.9, giving 90 - 4.5
     * - 0.9 - 1.8 = 82.8.
     */
    public double getPrecoVendaReducoes() {
        double percDesconto = getPercDesconto();
        double precoVenda = getPrecoVenda();

        if (!utilizarPrecoVendaCalculoReducoes) {
            return (precoVenda - getReducaoSuframa() - getReducaoPis() - getReducaoCofins());

        } else {
            return (precoVenda - (getReducaoSuframa() * (1 - percDesconto)) - (getReducaoPis() * (1 - percDesconto)) - (getReducaoCofins() * (1 - percDesconto)));
        }
    }

    public void setUtilizarPrecoVendaCalculoReducoes(boolean utilizarPrecoVendaCalculoReducoes) {
        this.utilizarPrecoVendaCalculoReducoes = utilizarPrecoVendaCalculoReducoes;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain ProdutoBase.
     * Example with codigo 10 and barcode 789 on both sides but sequencia 1 and 2: if both carry
     * tipoOperacaoTroca 3 the items are equal, and if both carry 0 they are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProdutoBase produto = (ProdutoBase) o;

        if (codigo != produto.codigo) return false;
        if (codigoBarras != produto.getCodigoBarras()) return false;
        if (sequencia == produto.sequencia) return true;
        return tipoOperacaoTroca != 0 && tipoOperacaoTroca == produto.tipoOperacaoTroca;
    }

    /**
     * Uses only codigo and codigoBarras, which equals requires to match, so equal items always
     * share a hash. The long barcode is folded into an int by XOR-ing its high 32 bits with its
     * low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = codigo;
        result = 31 * result + (int) (codigoBarras ^ (codigoBarras >>> 32));
        return result;
    }

    public int getComboContinuo() {
        return comboContinuo;
    }

    public int getCodTerceiroCombo() {
        return codTerceiroCombo;
    }

    public double getQtDevolvida() {
        return qtDevolvida;
    }

    public void setQtDevolvida(double qtDevolvida) {
        this.qtDevolvida = qtDevolvida;
    }


    public boolean isPoliticaPrecoFixo() {
        return politicaPrecoFixo;
    }

    public void setPoliticaPrecoFixo(boolean politicaPrecoFixo) {
        this.politicaPrecoFixo = politicaPrecoFixo;
    }

    public double getCustoFinanceiro() {
        return custoFinanceiro;
    }

    public void setCustoFinanceiro(double custoFinanceiro) {
        this.custoFinanceiro = custoFinanceiro;
    }


    public void setCodigoMotivoGarantia(int codigoMotivoGarantia) {
        this.codigoMotivoGarantia = codigoMotivoGarantia;
    }

    public void setCodigoDescontoSimulador(long mCodigoDescontoSimulador) {
        this.mCodigoDescontoSimulador = mCodigoDescontoSimulador;
    }

    /**
     * Zero and negative codes both count as not using the simulator.
     */
    public boolean isUtilizandoDescontoSimulador() {
        return mCodigoDescontoSimulador > 0;
    }

    /**
     * The Produto constructor does not copy this field; it is set only through
     * setCodigosExtrasDoProduto or by direct assignment.
     */
    public CodigosExtra mCodigosExtrasDoProduto;

    public void setCodigosExtrasDoProduto(CodigosExtra mCodigosExtrasDoProduto) {
        this.mCodigosExtrasDoProduto = mCodigosExtrasDoProduto;
    }

    public CodigosExtra getCodigosExtrasDoProduto() {
        return this.mCodigosExtrasDoProduto;
    }

    public long getCodlinhaprod() {
        return codlinhaprod;
    }

    public void setCodlinhaprod(long codlinhaprod) {
        this.codlinhaprod = codlinhaprod;
    }

    public boolean isCampanhaDescontoProgressivo() {
        return campanhaDescontoProgressivo;
    }

    public void setCampanhaDescontoProgressivo(boolean campanhaDescontoProgressivo) {
        this.campanhaDescontoProgressivo = campanhaDescontoProgressivo;
    }

    public boolean isCheckedPrePedido() {
        return checkedPrePedido;
    }

    /**
     * Carries the same two fields that hashCode uses, leaving out sequencia and tipoOperacaoTroca,
     * so separate lines of one product yield Keys with identical contents.
     */
    public Key toKey() {
        return new Key(codigo, codigoBarras);
    }

    public int getEscalonamento() {
        return escalonamento;
    }

    public void setEscalonamento(int escalonamento) {
        this.escalonamento = escalonamento;
    }

    public void setTkpromocao(int tkpromocao) {
        this.tkpromocao = tkpromocao;
    }

    public boolean isAplicadoDescontoEscalonado() {
        return aplicadoDescontoEscalonado;
    }

    public void setAplicadoDescontoEscalonado(boolean aplicadoDescontoEscalonado) {
        this.aplicadoDescontoEscalonado = aplicadoDescontoEscalonado;
    }

    public CategoriaProduto getCategoria() {
        return categoria;
    }

    public void setCategoria(CategoriaProduto categoria) {
        this.categoria = categoria;
    }

    public boolean isCampanhaSQP() {
        return campanhaSQP;
    }

    public void setCampanhaSQP(boolean campanhaSQP) {
        this.campanhaSQP = campanhaSQP;
    }
}
