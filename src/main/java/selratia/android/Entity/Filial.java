/*
 * Holds one branch's registration data and its sales, pricing, freight, commission and stock
 * settings as a Serializable object. Java serialization writes the Endereco and the list of codes
 * along with it. Every field is public and has a setter, and many also have a getter; the rest are
 * read through the field itself. Most accessors copy a value without checks. toString builds a
 * label from codigo and nome. getPercAcrescimoBalcao returns the stored percentage with its sign
 * flipped. getComparatorCodigo orders branches numerically by codigo when both codes parse as
 * integers, and as text otherwise.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class Filial implements Serializable
{

    /**
     * Read by toString and by the comparator from getComparatorCodigo. An empty value makes
     * toString print only nome.
     */
    public String codigo;
    public String nome;
    /**
     * Has a setter but no getter, so reads go through this public field. The same holds for
     * utilizaNFE, autoServico, aceitaVendaRCASemSaldoCC, aceitaVendaSemEstoque and
     * aceitaDescontoMaiorFlexivel.
     */
    public String ie;
    public String cgc;
    public String telefone;
    public String fax;
    /**
     * Serializing a Filial also writes this object. A non-null value therefore needs Endereco to
     * be Serializable, or writing fails with NotSerializableException.
     */
    public Endereco endereco;
    /**
     * Boxed Integer, so it stays null until set. Unboxing an unset value into an int throws a
     * NullPointerException.
     */
    public Integer numRegiao;
    public String ordemAvaliacaoComissao;
    public int tipoAvalicacaoComissao;
    /**
     * Boolean flags from here on default to false until their setter runs. Nothing in this class
     * enforces any combination between them.
     */
    public boolean calcularIpiVenda;
    public boolean considerarComissaoZerada;
    public boolean lancarFretePesoAutomaticamente;
    public boolean bloquearPedidoAbaixoValorMinimo;
    public boolean utilizaNFE;
    public boolean utilizaEstoqueDepositoFechado;
    public boolean alterarCobrancaBoletoParaChequeAutomaticamente;
    public boolean usaDescontoSimplesNacional;
    public boolean utilizaVendaPorEmbalagem;
    /**
     * Stored as free text. Neither this setter nor the one for tipoPrecificacao checks the value.
     */
    public String tipoFreteAuto;
    public String tipoPrecificacao;
    public boolean utilizaControleMedicamentos;
    public boolean usaAbatimento;
    /**
     * The setter stores any double, negatives included. No range is enforced here.
     */
    public double percentualMaximoAbatimento;
    public String origemCustoFilialRetira;
    public boolean autoServico;
    /**
     * Defaults to 0 until set, and the setter applies no lower or upper bound.
     */
    public int numeroMaximoItensNF;
    public boolean bloquearVendaPessoaFisica;
    public boolean utilizaPrecoPorEmbalagem;
    public boolean utilizaAcrescimoVendaCupom;
    public boolean obrigatorioVincularTv5ComTv1;
    public boolean usaVendaPorGrade;
    public boolean aceitaVendaRCASemSaldoCC;
    /**
     * Stays null until setFiliaisRetira is called. The setter keeps the caller's list itself, so
     * later changes to that list show through this field. Serializing a Filial needs the runtime
     * list type to be Serializable.
     */
    public List<String> filiaisRetira;
    public boolean utilizaAliquotaReduzidaValoresPautados;
    public boolean broker;
    /**
     * Stored exactly as given to the setter. Only getPercAcrescimoBalcao changes its sign, when it
     * is read.
     */
    public double percAcrescimoBalcao;
    public boolean utilizarprocessocontaeordem;
    public boolean aceitaVendaSemEstoque;
    public boolean aceitaDescontoMaiorFlexivel;
    /**
     * Set independently of the broker flag. Nothing here ties this text to that boolean.
     */
    public String tipoBroker;

    public String getFax() {
        return fax;
    }

    public String getTipoBroker()
    {
        return tipoBroker;
    }

    public void setTipoBroker(String tipoBroker)
    {
        this.tipoBroker = tipoBroker;
    }

    public String getCodigo() {
        return codigo;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public String getNome() {
        return nome;
    }

    public Integer getNumRegiao() {
        return numRegiao;
    }

    public String getOrdemAvaliacaoComissao() {
        return ordemAvaliacaoComissao;
    }

    public int getTipoAvalicacaoComissao() {
        return tipoAvalicacaoComissao;
    }

    public String getTipoFreteAuto()
    {
        return tipoFreteAuto;
    }

    public boolean isAlterarCobrancaBoletoParaChequeAutomaticamente() {
        return alterarCobrancaBoletoParaChequeAutomaticamente;
    }

    public boolean isBloquearPedidoAbaixoValorMinimo() {
        return bloquearPedidoAbaixoValorMinimo;
    }

    public boolean isCalcularIpiVenda() {
        return calcularIpiVenda;
    }

    public boolean isConsiderarComissaoZerada() {
        return considerarComissaoZerada;
    }

    public boolean isLancarFretePesoAutomaticamente() {
        return lancarFretePesoAutomaticamente;
    }

    public boolean isUsaDescontoSimplesNacional()
    {
        return usaDescontoSimplesNacional;
    }

    public boolean isUtilizaEstoqueDepositoFechado() {
        return utilizaEstoqueDepositoFechado;
    }

    public boolean isUtilizaVendaPorEmbalagem() {
        return utilizaVendaPorEmbalagem;
    }

    public boolean isUtilizarprocessocontaeordem() {
        return utilizarprocessocontaeordem;
    }

    public void setUtilizarprocessocontaeordem(boolean utilizarprocessocontaeordem) {
        this.utilizarprocessocontaeordem = utilizarprocessocontaeordem;
    }

    public void setAceitaDescontoMaiorFlexivel(boolean aceitaDescontoMaiorFlexivel) {
        this.aceitaDescontoMaiorFlexivel = aceitaDescontoMaiorFlexivel;
    }

    public void setAceitaVendaSemEstoque(boolean aceitaVendaSemEstoque) {
        this.aceitaVendaSemEstoque = aceitaVendaSemEstoque;
    }

    public void setAlterarCobrancaBoletoParaChequeAutomaticamente(boolean alterarCobrancaBoletoParaChequeAutomaticamente) {
        this.alterarCobrancaBoletoParaChequeAutomaticamente = alterarCobrancaBoletoParaChequeAutomaticamente;
    }

    public void setBloquearPedidoAbaixoValorMinimo(boolean bloquearPedidoAbaixoValorMinimo) {
        this.bloquearPedidoAbaixoValorMinimo = bloquearPedidoAbaixoValorMinimo;
    }

    public void setCalcularIpiVenda(boolean calcularIpiVenda) {
        this.calcularIpiVenda = calcularIpiVenda;
    }

    public void setCgc(String cgc) {
        this.cgc = cgc;
    }

    public String getCgc() {
        return cgc;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setConsiderarComissaoZerada(boolean considerarComissaoZerada) {
        this.considerarComissaoZerada = considerarComissaoZerada;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public void setLancarFretePesoAutomaticamente(boolean lancarFretePesoAutomaticamente) {
        this.lancarFretePesoAutomaticamente = lancarFretePesoAutomaticamente;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNumRegiao(Integer numRegiao) {
        this.numRegiao = numRegiao;
    }

    public void setOrdemAvaliacaoComissao(String ordemAvaliacaoComissao) {
        this.ordemAvaliacaoComissao = ordemAvaliacaoComissao;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTipoAvalicacaoComissao(int tipoAvalicacaoComissao) {
        this.tipoAvalicacaoComissao = tipoAvalicacaoComissao;
    }

    public void setTipoFreteAuto(String tipoFreteAuto)
    {
        this.tipoFreteAuto = tipoFreteAuto;
    }

    public void setUsaDescontoSimplesNacional(boolean usaDescontoSimplesNacional)
    {
        this.usaDescontoSimplesNacional = usaDescontoSimplesNacional;
    }

    public void setUtilizaEstoqueDepositoFechado(boolean utilizaEstoqueDepositoFechado) {
        this.utilizaEstoqueDepositoFechado = utilizaEstoqueDepositoFechado;
    }

    public void setUtilizaNFE(boolean utilizaNFE)
    {
        this.utilizaNFE = utilizaNFE;
    }

    public void setUtilizaVendaPorEmbalagem(boolean utilizaVendaPorEmbalagem) {
        this.utilizaVendaPorEmbalagem = utilizaVendaPorEmbalagem;
    }

    @Override
    public String toString()
    {
        // An empty codigo prints nome alone: codigo "" with nome "Centro" gives "Centro".
        // Otherwise both are joined: "3" and "Centro" give "3 - Centro".
        return codigo.equals("") ? nome : String.format("%s - %s", codigo, nome);
    }

    public String getTipoPrecificacao()
    {
        return tipoPrecificacao;
    }

    public void setTipoPrecificacao(String tipoPrecificacao)
    {
        this.tipoPrecificacao = tipoPrecificacao;
    }

    public boolean isUtilizaControleMedicamentos() {
        return utilizaControleMedicamentos;
    }

    public void setUtilizaControleMedicamentos(boolean utilizaControleMedicamentos) {
        this.utilizaControleMedicamentos = utilizaControleMedicamentos;
    }

    public boolean isUsaAbatimento()
    {
        return usaAbatimento;
    }

    public void setUsaAbatimento(boolean usaAbatimento)
    {
        this.usaAbatimento = usaAbatimento;
    }

    public double getPercentualMaximoAbatimento()
    {
        return percentualMaximoAbatimento;
    }

    public void setPercentualMaximoAbatimento(double percentualMaximoAbatimento)
    {
        this.percentualMaximoAbatimento = percentualMaximoAbatimento;
    }

    public String getOrigemCustoFilialRetira() {
        return origemCustoFilialRetira;
    }

    public void setOrigemCustoFilialRetira(String origemCustoFilialRetira) {
        this.origemCustoFilialRetira = origemCustoFilialRetira;
    }

    public void setAutoServico(boolean autoServico) {
        this.autoServico = autoServico;
    }

    public int getNumeroMaximoItensNF() {
        return numeroMaximoItensNF;
    }

    public void setNumeroMaximoItensNF(int numeroMaximoItensNF) {
        this.numeroMaximoItensNF = numeroMaximoItensNF;
    }

    public boolean isBloquearVendaPessoaFisica() {
        return bloquearVendaPessoaFisica;
    }

    public void setBloquearVendaPessoaFisica(boolean bloquearVendaPessoaFisica) {
        this.bloquearVendaPessoaFisica = bloquearVendaPessoaFisica;
    }

    public void setUtilizaPrecoPorEmbalagem(boolean utilizaPrecoPorEmbalagem) {
        this.utilizaPrecoPorEmbalagem = utilizaPrecoPorEmbalagem;
    }

    public boolean isUtilizaPrecoPorEmbalagem() {
        return utilizaPrecoPorEmbalagem;
    }

    public void setUtilizaAcrescimoVendaCupom(boolean utilizaAcrescimoVendaCupom) {
        this.utilizaAcrescimoVendaCupom = utilizaAcrescimoVendaCupom;
    }

    public boolean isUtilizaAcrescimoVendaCupom() {
        return utilizaAcrescimoVendaCupom;
    }

    public boolean isObrigatorioVincularTv5ComTv1() {
        return obrigatorioVincularTv5ComTv1;
    }

    public void setObrigatorioVincularTv5ComTv1(boolean obrigatorioVincularTv5ComTv1) {
        this.obrigatorioVincularTv5ComTv1 = obrigatorioVincularTv5ComTv1;
    }

    public void setUsaVendaPorGrade(boolean usaVendaPorGrade) {
        this.usaVendaPorGrade = usaVendaPorGrade;
    }

    public boolean isUsaVendaPorGrade() {
        return usaVendaPorGrade;
    }

    public void setAceitaVendaRCASemSaldoCC(boolean aceitaVendaRCASemSaldoCC){
        this.aceitaVendaRCASemSaldoCC = aceitaVendaRCASemSaldoCC;
    }

    /**
     * Seta os códigos das filiais de onde a filial atual retira produtos
     *
     * @param filiaisRetira Lista com os códigos das filiais de retirada
     */
    public void setFiliaisRetira(List<String> filiaisRetira) {
        // Stores the given reference without copying, so the caller and this branch share one
        // list.
        this.filiaisRetira = filiaisRetira;
    }

    /**
     * Retorna os códigos das filiais de onde a filial atual retira produtos
     *
     * @return Lista com os códigos das filiais de retirada
     */
    public List<String> getFiliaisRetira() {
        // Returns the stored list itself, or null when none was set. Changes made through it alter
        // this branch's data.
        return filiaisRetira;
    }

    public boolean isUtilizaAliquotaReduzidaValoresPautados()
    {
        return utilizaAliquotaReduzidaValoresPautados;
    }

    public void setUtilizaAliquotaReduzidaValoresPautados(boolean utilizaAliquotaReduzidaValoresPautados)
    {
        this.utilizaAliquotaReduzidaValoresPautados = utilizaAliquotaReduzidaValoresPautados;
    }

    public boolean isBroker()
    {
        return broker;
    }

    public void setBroker(boolean broker)
    {
        this.broker = broker;
    }

    public double getPercAcrescimoBalcao() {
        // Returns the stored value negated, so setting 5.0 reads back as -5.0. Passing this
        // getter's result back into the setter flips the stored sign.
        return percAcrescimoBalcao * -1;
    }

    public void setPercAcrescimoBalcao(double percAcrescimoBalcao) {
        this.percAcrescimoBalcao = percAcrescimoBalcao;
    }

    /**
     * Builds a new stateless comparator on each call, so one returned instance can be reused
     * across any number of sorts.
     */
    public static Comparator<Filial> getComparatorCodigo() {
        return new Comparator<Filial>() {
            @Override
            public int compare(Filial filial1, Filial filial2) {

                try {
                    // Both codes must parse for the numeric path. If either throws, the whole
                    // comparison falls back to text. Numerically "2" sorts before "10", while as
                    // text "10" sorts before "2".
                    int filialCodigo1 = Integer.parseInt(filial1.getCodigo());
                    int filialCodigo2 = Integer.parseInt(filial2.getCodigo());

                    // Uses explicit comparisons instead of subtraction, so codes near the int
                    // limits cannot overflow the result. Leading zeros vanish in parsing, so "007"
                    // and "7" compare as equal.
                    if (filialCodigo1 < filialCodigo2)
                        return -1;
                    else if (filialCodigo1 == filialCodigo2)
                        return 0;
                    else
                        return 1;

                } catch (Exception e) {
                    // Códigos não numéricos são comparados como texto
                    return filial1.getCodigo().compareTo(filial2.getCodigo());
                }
            }
        };

    }
}
