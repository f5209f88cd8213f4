/*
 * Describes a commercial discount or surcharge policy: its percentage, validity dates, priority
 * and application flags, optional value limits and commissions. It also holds an optional
 * Restricao naming the product groups the policy targets. produtoDentroDaRestricao checks a
 * Produto against that Restricao. No Restricao gives false, a Restricao with every criterion empty
 * gives true, and otherwise any single matching criterion is enough. Two comparators sort policies
 * by percentualDesconto, highest first for discounts and lowest first for surcharges. Restricao
 * also formats each criterion as "code - description" for display.
 */
package selratia.android.Entity.produto.politicascomerciais;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import selratia.android.Entity.Produto;

/**
 * DESCONTO E ACRESCIMOS COMERCIAIS
 */

public class DescontoOuAcrescimoComercial implements Serializable {

    public long codigoPolitica;
    /**
     * Serves as both the discount and the surcharge percentage; the two comparators order policies
     * by this value.
     */
    public double percentualDesconto;
    public double qtdaplicacoesdesc;
    public double qtminestparadesc;
    public String plPag;

    /**
     * Boxed, so an absent commission stays null instead of 0.
     */
    public Double percentualComissao;

    public Date dataInicio;
    public Date dataFim;

    public boolean prioritaria;
    public boolean prioritariaGeral;

    public String descricao;
    public String questionaUsoPrioritaria;
    public boolean aplicacaoAutomatica;

    public boolean creditaSobrePolitica;
    public boolean baseDebCredRCA;
    public boolean alteraPrecoTabela;
    /**
     * Both value limits are boxed and may be null when no limit is set.
     */
    public Double vlrminimo;
    public Double vlrmaximo;

    /**
     * Holds the value given to setValorDescontoInformadoNoSimulador; it is 0 until then.
     */
    public double mValorDescontoInformadoNoSimulador;

    public double getQtdaplicacoesdesc() {
        return qtdaplicacoesdesc;
    }

    public void setQtdaplicacoesdesc(double qtdaplicacoesdesc) {
        this.qtdaplicacoesdesc = qtdaplicacoesdesc;
    }

    public double getQtminestparadesc() {
        return qtminestparadesc;
    }

    public void setQtminestparadesc(double qtminestparadesc) {
        this.qtminestparadesc = qtminestparadesc;
    }

    public Double getVlrminimo() {
        return vlrminimo;
    }

    public void setVlrminimo(Double vlrminimo) {
        this.vlrminimo = vlrminimo;
    }

    public Double getVlrmaximo() {
        return vlrmaximo;
    }

    public void setVlrmaximo(Double vlrmaximo) {
        this.vlrmaximo = vlrmaximo;
    }

    public long getCodigoPolitica() {
        return codigoPolitica;
    }

    public Date getDataFim() {
        return this.dataFim;
    }

    public Date getDataInicio() {
        return this.dataInicio;
    }

    public Double getPercentualComissao() {
        return this.percentualComissao;
    }

    public double getPercentualDesconto() {
        return this.percentualDesconto;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public String getQuestionaUsoPrioritaria() {
        return this.questionaUsoPrioritaria;
    }

    public boolean isAlteraPrecoTabela() {
        return this.alteraPrecoTabela;
    }

    public boolean isAplicacaoAutomatica() {
        return this.aplicacaoAutomatica;
    }

    public boolean isBaseDebCredRCA() {
        return this.baseDebCredRCA;
    }

    public boolean isCreditaSobrePolitica() {
        return this.creditaSobrePolitica;
    }

    public boolean isPrioritaria() {
        return this.prioritaria;
    }


    public void setAlteraPrecoTabela(boolean alteraPrecoTabela) {
        this.alteraPrecoTabela = alteraPrecoTabela;
    }

    public void setAplicacaoAutomatica(boolean aplicacaoAutomatica) {
        this.aplicacaoAutomatica = aplicacaoAutomatica;
    }

    public void setBaseDebCredRCA(boolean baseDebCredRCA) {
        this.baseDebCredRCA = baseDebCredRCA;
    }

    public void setCodigoPolitica(long codigoPolitica) {
        this.codigoPolitica = codigoPolitica;
    }

    public void setCreditaSobrePolitica(boolean creditaSobrePolitica) {
        this.creditaSobrePolitica = creditaSobrePolitica;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public void setPercentualComissao(Double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public void setPrioritaria(boolean prioritaria) {
        this.prioritaria = prioritaria;
    }

    public boolean isPrioritariaGeral() {
        return prioritariaGeral;
    }

    public void setPrioritariaGeral(boolean prioritariaGeral) {
        this.prioritariaGeral = prioritariaGeral;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setQuestionaUsoPrioritaria(String questionaUsoPrioritaria) {
        this.questionaUsoPrioritaria = questionaUsoPrioritaria;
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

    /**
     * PERCENTUAL DE COMISSÃO SOBRE O REPRESENTANTE
     */
    public Double perComRep;

    /**
     * Classe para comparar o percetual de desconto
     */
    public class CompararPercentualDesconto implements Comparator<DescontoOuAcrescimoComercial> {

        @Override
        public int compare(DescontoOuAcrescimoComercial o1, DescontoOuAcrescimoComercial o2) {
            // Returns -1 when o1 has the larger percentage, so sorting puts the biggest discount
            // first; for example, 10% against 5% gives -1, and 10% sorts ahead. This is an inner
            // class, so an instance must be created from an existing policy, as in policy.new
            // CompararPercentualDesconto().
            if (o1.getPercentualDesconto() == o2.getPercentualDesconto()) {
                return 0;
            } else if (o1.getPercentualDesconto() > o2.getPercentualDesconto()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Classe para comparar o percetual de acréscimo
     */
    public class CompararPercentualAcrescimo implements Comparator<DescontoOuAcrescimoComercial> {

        @Override
        public int compare(DescontoOuAcrescimoComercial o1, DescontoOuAcrescimoComercial o2) {
            // Mirrors the discount comparator: the smaller percentage gives -1, so 5% sorts ahead
            // of 10% and the lowest surcharge comes first. Equal percentages give 0 and keep their
            // relative order under a stable sort such as Collections.sort.
            if (o1.getPercentualDesconto() == o2.getPercentualDesconto()) {
                return 0;
            } else if (o1.getPercentualDesconto() < o2.getPercentualDesconto()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    public double getValorDescontoInformadoNoSimulador() {
        return mValorDescontoInformadoNoSimulador;
    }

    public void setValorDescontoInformadoNoSimulador(double valor) {
        mValorDescontoInformadoNoSimulador = valor;
    }

    /**
     * Returns the Restricao object itself, so changes made through it alter this policy's filter.
     */
    public Restricao getRestricao() {
        return mRestricao;
    }

    public void setRestricao(Restricao restricao) {
        this.mRestricao = restricao;
    }

    /**
     * Null means the policy has no Restricao, and produtoDentroDaRestricao then matches no
     * product.
     */
    public Restricao mRestricao;

    /**
     * An inner, non-static class, so each Restricao keeps a reference to the policy that created
     * it, and serializing one also serializes that policy. A code of 0, or a null or empty
     * classeProduto, marks a criterion as unset.
     */
    public class Restricao implements Serializable {
        public int codigoDesconto;
        public int codigoDepartamento;
        public String descricaoDepartamento;
        public int codigoSecao;
        public String descricaoSecao;
        public int codigoCategoria;
        public String descricaoCategoria;
        public int codigoFornecedor;
        public String descricaoFornecedor;
        /**
         * Text criterion; both null and empty mean unset, in produtoDentroDaRestricao and in
         * classeProdutoToString alike.
         */
        public String classeProduto;
        public int codigoProdutoPrincipal;
        public String descricaoProdutoPrincipal;
        public int codigoProduto;
        public String descricaoProduto;

        public void setCodigoDesconto(int codigoDesconto) {
            this.codigoDesconto = codigoDesconto;
        }

        public int getCodigoDepartamento() {
            return this.codigoDepartamento;
        }

        public void setCodigoDepartamento(int codigoDepartamento) {
            this.codigoDepartamento = codigoDepartamento;
        }

        /**
         * Shows "code - description" only for a positive code and "Não informado" otherwise. A
         * null description prints as "null", so code 5 with no description gives "5 - null".
         */
        public String departamentoToString() {
            String departamento = "Não informado";
            if (codigoDepartamento > 0) {
                departamento = codigoDepartamento + " - " + descricaoDepartamento;
            }
            return departamento;
        }

        public void setDescricaoDepartamento(String descricaoDepartamento) {
            this.descricaoDepartamento = descricaoDepartamento;
        }

        public int getCodigoSecao() {
            return this.codigoSecao;
        }

        public void setCodigoSecao(int codigoSecao) {
            this.codigoSecao = codigoSecao;
        }

        public void setDescricaoSecao(String descricaoSecao) {
            this.descricaoSecao = descricaoSecao;
        }

        public String secaoToString() {
            String secao = "Não informado";
            if (codigoSecao > 0) {
                secao = codigoSecao + " - " + descricaoSecao;
            }
            return secao;
        }

        public int getCodigoCategoria() {
            return this.codigoCategoria;
        }

        public void setCodigoCategoria(int codigoCategoria) {
            this.codigoCategoria = codigoCategoria;
        }

        public void setDescricaoCategoria(String descricaoCategoria) {
            this.descricaoCategoria = descricaoCategoria;
        }

        public String categoriaToString() {
            String categoria = "Não informado";
            if (codigoCategoria > 0) {
                categoria = codigoCategoria + " - " + descricaoCategoria;
            }
            return categoria;
        }

        public int getCodigoFornecedor() {
            return this.codigoFornecedor;
        }

        public void setCodigoFornecedor(int codigoFornecedor) {
            this.codigoFornecedor = codigoFornecedor;
        }

        public void setDescricaoFornecedor(String descricaoFornecedor) {
            this.descricaoFornecedor = descricaoFornecedor;
        }

        public String fornecedorToString() {
            String fornecedor = "Não informado";
            if (codigoFornecedor > 0) {
                fornecedor = codigoFornecedor + " - " + descricaoFornecedor;
            }
            return fornecedor;
        }

        public String getClasseProduto() {
            return this.classeProduto;
        }

        public void setClasseProduto(String classeProduto) {
            this.classeProduto = classeProduto;
        }

        /**
         * The class criterion has no numeric code, so it is shown as is whenever it is non-empty.
         */
        public String classeProdutoToString() {
            String classeProduto = "Não informado";
            if (this.classeProduto != null && !this.classeProduto.isEmpty()) {
                classeProduto = this.classeProduto;
            }
            return classeProduto;
        }

        public int getCodigoProdutoPrincipal() {
            return this.codigoProdutoPrincipal;
        }

        public void setCodigoProdutoPrincipal(int codigoProdutoPrincipal) {
            this.codigoProdutoPrincipal = codigoProdutoPrincipal;
        }

        public void setDescricaoProdutoPrincipal(String descricaoProdutoPrincipal) {
            this.descricaoProdutoPrincipal = descricaoProdutoPrincipal;
        }

        public String produtoPrincipalToString() {
            String produtoPrincipal = "Não informado";
            if (codigoProdutoPrincipal > 0) {
                produtoPrincipal = codigoProdutoPrincipal + " - " + descricaoProdutoPrincipal;
            }
            return produtoPrincipal;
        }

        public int getCodigoProduto() {
            return this.codigoProduto;
        }

        public void setCodigoProduto(int codigoProduto) {
            this.codigoProduto = codigoProduto;
        }

        public void setDescricaoProduto(String descricaoProduto) {
            this.descricaoProduto = descricaoProduto;
        }

        public String produtoToString() {
            String produto = "Não informado";
            if (codigoProduto > 0) {
                produto = codigoProduto + " - " + descricaoProduto;
            }
            return produto;
        }
    }

    /**
     * Verifica se o produto pertence a uma ou mais opções da restrição informada
     *
     * @param produto produto a verificar
     * @return true se o produto atender a alguma das opções informadas na restrição
     */
    public boolean produtoDentroDaRestricao(Produto produto) {
        // ******************************************
        //    SE A RESTRIÇÃO NÃO FOR INFORMADA
        // ******************************************
        if (mRestricao == null) {
            // Without a Restricao the product is not examined and the answer is false, so produto
            // may be null on this path.
            return false;
        }
        // **********************************************************************
        //   SE NÃO INFORMAR NENHUMA RESTRIÇÃO, CONSIDERAR TRUE AUTOMATICAMENTE
        // **********************************************************************
        if (mRestricao.getCodigoProduto() == 0 && mRestricao.getCodigoProdutoPrincipal() == 0
                && mRestricao.getCodigoCategoria() == 0 && mRestricao.getCodigoDepartamento() == 0
                && mRestricao.getCodigoFornecedor() == 0
                && mRestricao.getCodigoSecao() == 0
                && (mRestricao.getClasseProduto() == null || mRestricao.getClasseProduto().isEmpty())) {
            // Every criterion is unset, so the policy applies to all products; produto is not read
            // on this path either.
            return true;
        }

        // Criteria are combined with OR: result turns true on the first match, and no later check
        // resets it. Example: supplier 12 and section 3, checked against a product with supplier
        // 12 and section 7, gives true.
        boolean result = false;

        // ****************************************
        // VERIFICA SE ALGUMA RESTRIÇÃO É VALIDA
        // ****************************************
        if (naoZero(mRestricao.getCodigoProduto())) {
            // Codes are compared as ints, so a product whose code equals the criterion matches
            // regardless of the other criteria.
            if (mRestricao.getCodigoProduto() == produto.getCodigo()) {
                result = true;
            }
        }
        // Matches on produto.getCodigoPrincipal(), so different products that share one main code
        // all match.
        if (naoZero(mRestricao.getCodigoProdutoPrincipal())) {
            if (mRestricao.getCodigoProdutoPrincipal() == produto.getCodigoPrincipal()) {
                result = true;
            }
        }
        // Each nested lookup on produto (category, department, supplier, section) runs only when
        // its criterion is set.
        if (naoZero(mRestricao.getCodigoCategoria())) {
            if (mRestricao.getCodigoCategoria() == produto.getCategoria().getCodigo()) {
                result = true;
            }
        }
        if (naoZero(mRestricao.getCodigoDepartamento())) {
            if (mRestricao.getCodigoDepartamento() == produto.getDepartamento().getCodigo()) {
                result = true;
            }
        }
        if (naoZero(mRestricao.getCodigoFornecedor())) {
            if (mRestricao.getCodigoFornecedor() == produto.getFornecedor().getCodigo()) {
                result = true;
            }
        }
        if (naoZero(mRestricao.getCodigoSecao())) {
            if (mRestricao.getCodigoSecao() == produto.getSecao().getCodigo()) {
                result = true;
            }
        }
        // Compared case-insensitively, so "a" matches "A". A product whose class is null does not
        // match, because equalsIgnoreCase returns false for null.
        if (mRestricao.getClasseProduto() != null) {
            if (!mRestricao.getClasseProduto().isEmpty()) {
                if (mRestricao.getClasseProduto().equalsIgnoreCase(produto.getClasse())) {
                    result = true;
                }
            }
        }
        // *********************************************
        //   RETORNA O RESULTADO DE TODAS AS COMPARAÇÕES
        // *********************************************
        return result;
    }

    /**
     * Any nonzero code, including a negative one, counts as a set criterion, whereas the Restricao
     * display methods show a code only when it is positive.
     */
    public final boolean naoZero(int val) {
        return val != 0;
    }
}
