/*
 * Holds one sales representative's record as a Serializable data object: identity and contact
 * strings, a Supervisor link, blocking and restriction flags, commission and sale percentages, a
 * minimum order value and a set of CcRca balance and limit values. All fields are public, so
 * callers can read and write them directly as well as through the accessors. Every accessor is a
 * plain read or write except getSupervisor, which creates a Supervisor on demand. Nothing here
 * validates or relates one value to another; whatever a caller stores is returned unchanged.
 */
package selratia.android.Entity;

import java.io.Serializable;

/**
 * Default Java serialization writes every non-transient field, so a non-null supervisor is
 * serialized along with this object and its type must be serializable too.
 */
public class Representante implements Serializable {

    public int codigo;
    public String nome;
    public String telefone;
    public String email;
    public String areaAtuacao;
    public String tipoVendedor;
    public String codigoDistribuicao;
    /**
     * Can be null when read directly; only getSupervisor guarantees a non-null value.
     */
    public Supervisor supervisor;
    public boolean bloqueado;
    /**
     * The boxed Double fields start as null rather than 0.0, and unboxing an unset one in
     * arithmetic throws NullPointerException; the primitive double fields start at 0.0.
     */
    public Double percComissaoVP;
    public Double percComissaoVV;
    public double percMaxVenda;
    public boolean restringeFornecedores;
    public double valorMinimoPedido;
    /**
     * saldoCcRca and saldoCcRcaOriginal have independent setters and nothing in this class copies
     * one into the other, so a caller that needs both must set both.
     */
    public Double saldoCcRca;
    public Double saldoCcRcaOriginal;
    public boolean aceitaDescontoAcrescimoPrecoFixo;
    public Double limiteCcRca;
    public double percAcrescimoFV;
    public double percMaxVendaPF;
    public Double saldoDisponivelCcRca;
    public boolean permiteProdSemDistribuicao;

    public boolean usaDebitoCreditoRCA;

    public String getAreaAtuacao() {
        return areaAtuacao;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getCodigoDistribuicao() { return codigoDistribuicao; }

    public String getNome() {
        return nome;
    }

    /**
     * Returns null if the value was never set, because the field is a boxed Double.
     */
    public Double getPercComissaoVP() { return percComissaoVP; }

    public Double getPercComissaoVV() { return percComissaoVV; }

    public double getPercMaxVenda() { return percMaxVenda; }

    public Double getSaldoCcRca() { return saldoCcRca; }

    // Creates an empty supervisor on first access
    public Supervisor getSupervisor() {
        // Also covers an explicit setSupervisor(null): the next call stores a fresh Supervisor,
        // and later calls return that same instance.
        if(supervisor == null)
            supervisor = new Supervisor();

        return supervisor;
    }

    public String getTipoVendedor() {
        return tipoVendedor;
    }

    public double getValorMinimoPedido() { return valorMinimoPedido; }

    public boolean isBloqueado() { return bloqueado; }

    public boolean isReStringeFornecedores() { return restringeFornecedores; }

    public boolean isUsaDebitoCreditoRCA() { return usaDebitoCreditoRCA; }

    public void setAreaAtuacao(String areaAtuacao) {
        this.areaAtuacao = areaAtuacao;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setCodigoDistribuicao(String codigoDistribuicao) {
        this.codigoDistribuicao = codigoDistribuicao;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Accepts null, which later getters return as-is.
     */
    public void setPercComissaoVP(Double percComissaoVP) {
        this.percComissaoVP = percComissaoVP;
    }

    public void setPercComissaoVV(Double percComissaoVV) {
        this.percComissaoVV = percComissaoVV;
    }

    public void setPercMaxVenda(double percMaxVenda) {
        this.percMaxVenda = percMaxVenda;
    }

    public void setRestringeFornecedores(boolean restringeFornecedores) {
        this.restringeFornecedores = restringeFornecedores;
    }

    public void setSaldoCcRca(Double saldoCcRca) {
        this.saldoCcRca = saldoCcRca;
    }

    public void setSupervisor(Supervisor supervisor) {
        this.supervisor = supervisor;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTipoVendedor(String tipoVendedor) {
        this.tipoVendedor = tipoVendedor;
    }

    public void setUsaDebitoCreditoRCA(boolean usaDebitoCreditoRCA) { this.usaDebitoCreditoRCA = usaDebitoCreditoRCA; }

    public void setValorMinimoPedido(double valorMinimoPedido) { this.valorMinimoPedido = valorMinimoPedido; }

    public boolean isAceitaDescontoAcrescimoPrecoFixo() {
        return aceitaDescontoAcrescimoPrecoFixo;
    }
    public void setAceitaDescontoAcrescimoPrecoFixo(boolean aceitaDescontoAcrescimoPrecoFixo) {
        this.aceitaDescontoAcrescimoPrecoFixo = aceitaDescontoAcrescimoPrecoFixo;
    }

    /**
     * limiteCcRca, saldoCcRca and saldoDisponivelCcRca are stored separately; no available-balance
     * value is derived here from limit and balance.
     */
    public void setLimiteCcRca(Double limiteCcRca) {
        this.limiteCcRca = limiteCcRca;
    }

    public Double getLimiteCcRca() {
        return limiteCcRca;
    }

    public double getPercAcrescimoFV() {
        return percAcrescimoFV;
    }

    public void setPercAcrescimoFV(double percAcrescimoFV) {
        this.percAcrescimoFV = percAcrescimoFV;
    }

    public Double getSaldoCcRcaOriginal() {
        return saldoCcRcaOriginal;
    }

    public void setSaldoCcRcaOriginal(Double saldoCcRcaOriginal) {
        this.saldoCcRcaOriginal = saldoCcRcaOriginal;
    }

    public double getPercMaxVendaPF() {
        return percMaxVendaPF;
    }

    public void setPercMaxVendaPF(double percMaxVendaPF) { this.percMaxVendaPF = percMaxVendaPF;
    }

    public Double getSaldoDisponivelCcRca() {
        return saldoDisponivelCcRca;
    }

    public void setSaldoDisponivelCcRca(Double saldoDisponivelCcRca) {
        this.saldoDisponivelCcRca = saldoDisponivelCcRca;
    }

    public boolean isPermiteProdSemDistribuicao() {
        return permiteProdSemDistribuicao;
    }

    public void setPermiteProdSemDistribuicao(boolean permiteProdSemDistribuicao) {
        this.permiteProdSemDistribuicao = permiteProdSemDistribuicao;
    }
}
