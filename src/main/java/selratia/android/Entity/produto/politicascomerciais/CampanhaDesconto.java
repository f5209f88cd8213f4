/*
 * Holds a discount campaign's settings together with the state it takes on for one order: the
 * ordered quantity, the selected rule and the applied percentage. For campaigns typed "MIQ", the
 * quantity intervals gathered through adicionarIntervalo drive the discount. setQtPedido finds the
 * interval that fits the quantity, and alterarIntervalo copies that interval's minimum, maximum
 * and percentage into the campaign's own fields. It also lowers the applied percentage when that
 * exceeds the new limit. The interval list must therefore be filled, in ascending quantity order,
 * before an MIQ quantity is set.
 */
package selratia.android.Entity.produto.politicascomerciais;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CampanhaDesconto implements Serializable, Cloneable {

    public int codigo;
    public int sequencia;
    public String tipoPatrocinio;
    public String tipoCampanha;
    public String descricao;
    public Date dataInicio;
    public Date dataTermino;
    /**
     * COD PRODUTO
     */
    public int codigoProduto;
    /**
     * DESCRICAO DO PRODUTO
     */
    public String descricaoProduto;
    /**
     * QUANTIDADE MINIMA, MAXIMA E PERCENTUAL DE DESCONTO
     * NO TIPO MIQ SAO ATUALIZADOS CONFORME O INTERVALO DA QUANTIDADE DO PEDIDO
     */
    public double qtMinima;
    public double qtMaxima;
    public double percDesconto;
    public int proporcao;
    public boolean proporcionalidade;
    public boolean utilizaCodProdPrincipal;
    /**
     * Verifica se o produto principal existe na base ou não.
     */
    public boolean existeOprodutoPrincipalNaBase = false;
    public boolean alterarPtabela;
    public boolean comboContinuo;
    public boolean naoDebitCCRCA;
    // Indica se o desconto pode ser creditado na política comercial
    public boolean creditaPolitica;

    public boolean isExisteOprodutoPrincipalNaBase() {
        return this.existeOprodutoPrincipalNaBase;
    }

    public void setExisteOprodutoPrincipalNaBase(boolean existeOprodutoPrincipalNaBase) {
        this.existeOprodutoPrincipalNaBase = existeOprodutoPrincipalNaBase;
    }

    public boolean isAlterarPtabela() {
        return this.alterarPtabela;
    }

    public void setAlterarPtabela(boolean alterarPtabela) {
        this.alterarPtabela = alterarPtabela;
    }

    public void setComboContinuo(boolean comboContinuo) {
        this.comboContinuo = comboContinuo;
    }

    public boolean isNaoDebitCCRCA() {
        return this.naoDebitCCRCA;
    }

    public void setNaoDebitCCRCA(boolean naoDebitCCRCA) {
        this.naoDebitCCRCA = naoDebitCCRCA;
    }

    public boolean isCreditaPolitica() {
        return this.creditaPolitica;
    }

    public void setCreditaPolitica(boolean creditaPolitica) {
        this.creditaPolitica = creditaPolitica;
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

    public void setTipoPatrocinio(String tipoPatrocinio) {
        this.tipoPatrocinio = tipoPatrocinio;
    }

    public String getTipoCampanha() {
        return tipoCampanha;
    }

    public void setTipoCampanha(String tipoCampanha) {
        this.tipoCampanha = tipoCampanha;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataTermino() {
        return dataTermino;
    }

    public void setDataTermino(Date dataTermino) {
        this.dataTermino = dataTermino;
    }

    public int getCodigoProduto() {
        return codigoProduto;
    }

    public void setCodigoProduto(int codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public double getQtMinima() {
        return qtMinima;
    }

    public void setQtMinima(double qtMinima) {
        this.qtMinima = qtMinima;
    }

    public double getQtMaxima() {
        return qtMaxima;
    }

    public void setQtMaxima(double qtMaxima) {
        this.qtMaxima = qtMaxima;
    }

    public double getPercDesconto() {
        return percDesconto;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public boolean isUtilizaCodProdPrincipal() {
        return this.utilizaCodProdPrincipal;
    }

    public void setUtilizaCodProdPrincipal(boolean utilizaCodProdPrincipal) {
        this.utilizaCodProdPrincipal = utilizaCodProdPrincipal;
    }


    /**
     * Boxed, so it can be null when no interval-based percentage has been set.
     */
    public Double percDescontoAplicadoIntervalo;


    /**
     * Returns the selected rule's discount, or 0 when no rule has been chosen, so callers can add
     * it without a null check.
     */
    public double getDescontoRegraCampanhaSqpSelecionada() {
        double desconto = 0;
        if (mRegraCampanhaSqpSelecionada != null) {
            desconto = mRegraCampanhaSqpSelecionada.getDesconto();
        }
        return desconto;
    }


    public TipoRegra getRegraCampanhaSqpSelecionada() {
        return mRegraCampanhaSqpSelecionada;
    }

    public void setRegraCampanhaSqpSelecionada(TipoRegra regra) {
        this.mRegraCampanhaSqpSelecionada = regra;
    }

    /**
     * Null until setRegraCampanhaSqpSelecionada is called; getDescontoRegraCampanhaSqpSelecionada
     * reads it.
     */
    public TipoRegra mRegraCampanhaSqpSelecionada;
    public double qtPedido;
    public int qtdProdutos;

    public double getQtPedido() {
        return qtPedido;
    }

    public void setQtdProdutos(int qtdProdutos) {
        this.qtdProdutos = qtdProdutos;
    }

    /**
     * The discount actually used on the order. alterarIntervalo only lowers it, to the current
     * interval's percentage, and only when it is above that value.
     */
    public double percDescontoAplicado;

    public double getPercDescontoAplicado() {
        return percDescontoAplicado;
    }

    public void setPercDescontoAplicado(double percDescontoAplicado) {
        this.percDescontoAplicado = percDescontoAplicado;
    }

    /**
     * Stores the quantity and, for MIQ campaigns, moves to an interval. Below the first interval's
     * minimum it takes the first; above the last interval's maximum it takes the last; otherwise
     * it takes the interval containing the quantity, the last one if several overlap. Example with
     * intervals 1–10 at 5% and 11–20 at 8%: 25 selects 8%, 0.5 selects 5%, and 10.5 falls in the
     * gap, so the previous values stay. An empty list makes getMenorQuantidade throw
     * IndexOutOfBoundsException.
     */
    public void setQtPedido(double qtPedido) {
        this.qtPedido = qtPedido;
        if ("MIQ".equals(tipoCampanha)) {
            double qtPedidoMenorIntervalo = getMenorQuantidade();
            if (qtPedido < qtPedidoMenorIntervalo) {
                alterarIntervalo(0); // Primeiro intervalo
            }
            double qtPedidoMaiorIntervalo = getMaiorQuantidade();
            if (qtPedido > qtPedidoMaiorIntervalo) {
                alterarIntervalo(intervalos.size() - 1); // Ultimo intervalo
            }
            for (int i = 0; i < intervalos.size(); i++) {
                IntervaloQuantidade intervalo = intervalos.get(i);
                if ((qtPedido >= intervalo.qtMinima)
                        && (qtPedido <= intervalo.qtMaxima)) {
                    alterarIntervalo(i);
                }
            }
        }
    }


    /**
     * Copies the interval at index into qtMinima, qtMaxima and percDesconto. For example, if 8%
     * was applied and the new interval allows 5%, percDescontoAplicado drops to 5. It reads the
     * intervalos field directly, so the list must already exist and the index must be in range.
     */
    public final void alterarIntervalo(int index) {
        IntervaloQuantidade intervalo = intervalos.get(index);
        qtMaxima = intervalo.qtMaxima;
        qtMinima = intervalo.qtMinima;
        this.percDesconto = intervalo.percDesconto;
        if (percDescontoAplicado > percDesconto) {
            percDescontoAplicado = percDesconto;
        }
    }


    /**
     * Descricao do produto
     */

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public int getSequencia() {
        return sequencia;
    }

    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
    }

    public boolean isProporcionalidade() {
        return proporcionalidade;
    }

    public void setProporcionalidade(boolean proporcionalidade) {
        this.proporcionalidade = proporcionalidade;
    }

    public int getProporcao() {
        return proporcao;
    }

    public void setProporcao(int proporcao) {
        this.proporcao = proporcao;
    }


    /**
     * Null until getIntervalos or adicionarIntervalo creates it. getMenorQuantidade and
     * getMaiorQuantidade treat it as ordered by quantity.
     */
    public List<IntervaloQuantidade> intervalos;

    public List<IntervaloQuantidade> getIntervalos() {
        if (intervalos == null) {
            intervalos = new ArrayList<IntervaloQuantidade>();
        }
        return intervalos;
    }

    /**
     * Adds an interval unless one with the same three values is already present, so loading the
     * same data again does not duplicate it. Insertion order is the order that setQtPedido relies
     * on.
     */
    public void adicionarIntervalo(double qtMinima, double qtMaxima, double percDesconto) {
        IntervaloQuantidade intervalo = new IntervaloQuantidade(qtMinima, qtMaxima, percDesconto);
        if (!contemIntervalo(intervalo)) {
            getIntervalos().add(intervalo);
        }
    }

    /**
     * Uses exact double equality, so 10.0 and 10.000001 count as different intervals.
     */
    private boolean contemIntervalo(IntervaloQuantidade intervalo) {
        for (IntervaloQuantidade existente : getIntervalos()) {
            if (existente.qtMinima == intervalo.qtMinima
                    && existente.qtMaxima == intervalo.qtMaxima
                    && existente.percDesconto == intervalo.percDesconto) {
                return true;
            }
        }
        return false;
    }


    public IntervaloQuantidade intervaloAplicado;

    public void setIntervaloAplicado(IntervaloQuantidade intervalo) {
        this.intervaloAplicado = intervalo;
    }

    public Double getPercDescontoAplicadoIntervalo() {
        return percDescontoAplicadoIntervalo;
    }

    public void setPercDescontoAplicadoIntervalo(Double percDescontoAplicadoIntervalo) {
        this.percDescontoAplicadoIntervalo = percDescontoAplicadoIntervalo;
    }


    /**
     * Returns the first interval's minimum; throws IndexOutOfBoundsException when the list is
     * empty.
     */
    public double getMenorQuantidade() {
        return getIntervalos().get(0).qtMinima;
    }

    /**
     * Returns the last interval's maximum, chosen by position rather than by searching for the
     * largest value.
     */
    public double getMaiorQuantidade() {
        return getIntervalos().get(getIntervalos().size() - 1).qtMaxima;
    }


    /**
     * One quantity band with its discount. Its fields are primitives, so clone gives a fully
     * independent copy.
     */
    public static class IntervaloQuantidade implements Cloneable, Serializable {
        public double qtMinima;
        public double qtMaxima;
        public double percDesconto;

        public IntervaloQuantidade(double qtMinima, double qtMaxima, double percDesconto) {
            this.qtMinima = qtMinima;
            this.qtMaxima = qtMaxima;
            this.percDesconto = percDesconto;
        }

        public double getQtMinima() {
            return qtMinima;
        }

        public double getQtMaxima() {
            return qtMaxima;
        }

        public double getPercDesconto() {
            return percDesconto;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Object.clone makes a shallow copy. Primitives are copied, but intervalos, intervaloAplicado,
     * the dates and the selected rule remain the same objects as in the original, so adding an
     * interval through the copy also changes the original's list.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int qtdProdutosUnicos;

    public int getQtdProdutosUnicos() {
        return qtdProdutosUnicos;
    }

    public void setQtdProdutosUnicos(int qtdProdutosUnicos) {
        this.qtdProdutosUnicos = qtdProdutosUnicos;
    }

    public double qtunit;

    public double getQtunit() {
        return qtunit;
    }

    public void setQtunit(double qtunit) {
        this.qtunit = qtunit;
    }
}
