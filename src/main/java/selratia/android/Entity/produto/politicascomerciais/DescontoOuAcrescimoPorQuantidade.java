/*
 * Holds one quantity-based discount or surcharge rule of a commercial policy as plain public
 * fields with getters and setters, plus two comparators that order rules by percentualDesconto.
 * Nothing in the class validates or links the fields; callers fill and read them directly or
 * through the accessors. The comparators are inner classes, so an instance must be created from an
 * existing rule, as in rule.new CompararPercentualDesconto(), and they read only
 * percentualDesconto through its getter.
 */
package selratia.android.Entity.produto.politicascomerciais;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Serializable works for the whole rule because every field is a primitive, a boxed number, a
 * String or a Date, and all of these are serializable.
 */
public class DescontoOuAcrescimoPorQuantidade implements Serializable {
    public long codigoPolitica;
    public double percentualDesconto;
    /**
     * Boxed so it can be null, unlike percentualDesconto; a caller that unboxes a null value here
     * gets a NullPointerException.
     */
    public Double percentualDescontoMaximo;
    /**
     * Together with quantidadeInicial this bounds the quantity band; no code here checks that the
     * start is not above the end.
     */
    public double quantidadeFinal;
    public double quantidadeInicial;
    public boolean aplicacaoAutomatica;
    public boolean creditaSobrePrecoTabela;
    public boolean prioritaria;
    public boolean baseDebCredRCA;
    /**
     * Together with dataInicio this is the rule's validity window; either may be null, and no code
     * here compares them with each other or with the current date.
     */
    public Date dataInicio;
    public Date dataTermino;
    public String codAuxiliar;
    public String descricao;
    public String questionaUsoPrioritaria;
    public boolean creditaSobrePolitica;
    /**
     * Boxed like percentualDescontoMaximo and perComRep, so null is a possible value distinct from
     * zero.
     */
    public Double percentualComissao;
    public boolean alteraPrecoTabela;
    public boolean prioritariaGeral;
    public String plPag;
    public Double perComRep;
    public int escalonamento;
    public int tkpromocao;

    public String getCodAuxiliar() {
        return codAuxiliar;
    }

    public void setCodAuxiliar(String codAuxiliar) {
        this.codAuxiliar = codAuxiliar;
    }

    /**
     * Returns the stored Date object itself, so changing it through the result changes this rule
     * too.
     */
    public Date getDataInicio() {
        return dataInicio;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getQuestionaUsoPrioritaria() {
        return questionaUsoPrioritaria;
    }
    public void setQuestionaUsoPrioritaria(String questionaUsoPrioritaria) {
        this.questionaUsoPrioritaria = questionaUsoPrioritaria;
    }

    public boolean isCreditaSobrePolitica() {
        return creditaSobrePolitica;
    }

    public void setCreditaSobrePolitica(boolean creditaSobrePolitica) {
        this.creditaSobrePolitica = creditaSobrePolitica;
    }

    public long getCodigoPolitica() {
        return codigoPolitica;
    }
    public void setCodigoPolitica(long codigoPolitica) {
        this.codigoPolitica = codigoPolitica;
    }
    public double getPercentualDesconto() {
        return percentualDesconto;
    }
    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public Double getPercentualDescontoMaximo() {
        return percentualDescontoMaximo;
    }

    public void setPercentualDescontoMaximo(Double percentualDescontoMaximo) {
        this.percentualDescontoMaximo = percentualDescontoMaximo;
    }

    public double getQuantidadeFinal() {
        return quantidadeFinal;
    }
    public void setQuantidadeFinal(double quantidadeFinal) {
        this.quantidadeFinal = quantidadeFinal;
    }
    public double getQuantidadeInicial() {
        return quantidadeInicial;
    }
    public void setQuantidadeInicial(double quantidadeInicial) {
        this.quantidadeInicial = quantidadeInicial;
    }
    public boolean isAplicacaoAutomatica() {
        return aplicacaoAutomatica;
    }
    public void setAplicacaoAutomatica(boolean aplicacaoAutomatica) {
        this.aplicacaoAutomatica = aplicacaoAutomatica;
    }
    public void setCreditaSobrePrecoTabela(boolean creditaSobrePrecoTabela) {
        this.creditaSobrePrecoTabela = creditaSobrePrecoTabela;
    }

    public boolean isPrioritaria() {
        return prioritaria;
    }
    public void setPrioritaria(boolean prioritaria) {
        this.prioritaria = prioritaria;
    }

    public boolean isBaseDebCredRCA() {
        return baseDebCredRCA;
    }
    public void setBaseDebCredRCA(boolean baseDebCredRCA) {
        this.baseDebCredRCA = baseDebCredRCA;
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

    public Double getPercentualComissao() {
        return percentualComissao;
    }

    public void setPercentualComissao(Double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public boolean isAlteraPrecoTabela() {
        return alteraPrecoTabela;
    }

    public void setAlteraPrecoTabela(boolean alteraPrecoTabela) {
        this.alteraPrecoTabela = alteraPrecoTabela;
    }

    public boolean isPrioritariaGeral() {
        return prioritariaGeral;
    }

    public void setPrioritariaGeral(boolean prioritariaGeral) {
        this.prioritariaGeral = prioritariaGeral;
    }

    public String getPlPag() {
        return plPag;
    }

    public void setPlPag(String plPag) {
        this.plPag = plPag;
    }

    public Double getPerComRep() {
        return perComRep;
    }

    public void setPerComRep(Double perComRep) {
        this.perComRep = perComRep;
    }

    public int getEscalonamento() {
        return escalonamento;
    }

    public void setEscalonamento(int escalonamento) {
        this.escalonamento = escalonamento;
    }

    public int getTkpromocao() {
        return tkpromocao;
    }

    public void setTkpromocao(int tkpromocao) {
        this.tkpromocao = tkpromocao;
    }

    /**
     * Because it is a non-static inner class, each instance holds a reference to the rule it was
     * created from, though compare never uses it.
     */
    public class CompararPercentualDesconto implements Comparator<DescontoOuAcrescimoPorQuantidade> {
            /*
             * Ordena do maior para o menor percentual de desconto.
             */
        @Override
        public int compare(DescontoOuAcrescimoPorQuantidade esquerda, DescontoOuAcrescimoPorQuantidade direita){
            // Example: compare(10, 5) returns -1, so 10 sorts first. Equal values return 0, which
            // keeps their relative order under a stable sort such as List.sort.
            if ( esquerda.getPercentualDesconto() == direita.getPercentualDesconto() ) {
                return 0;
            } else if ( esquerda.getPercentualDesconto() > direita.getPercentualDesconto() ) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Reads the same percentualDesconto field as the other comparator but with the signs reversed,
     * giving ascending order.
     */
    public class CompararPercentualAcrescimo implements Comparator<DescontoOuAcrescimoPorQuantidade> {
            /*
             * Ordena do menor para o maior percentual.
             */
        @Override
        public int compare(DescontoOuAcrescimoPorQuantidade esquerda, DescontoOuAcrescimoPorQuantidade direita){
            // Example: compare(5, 10) fails both tests and returns -1, so 5 sorts before 10.
            if ( esquerda.getPercentualDesconto() == direita.getPercentualDesconto() ) {
                return 0;
            } else if ( esquerda.getPercentualDesconto() > direita.getPercentualDesconto() ) {
                return 1;
            }
            return -1;
        }
    }

}
