/*
 * Groups per-user sales summary figures: invoiced, transmitted, blocked, not-invoiced and returned
 * amounts, averages, counts, tax amounts, margin and discount percentages, weight, working days
 * and a commission forecast. All fields are public primitives, so an instance that was never
 * filled reads as zeros, not nulls. The accessors only read and write fields and compute nothing,
 * so any relation between the figures, such as elapsed days against total working days, must be
 * kept by whoever fills the object.
 */
package selratia.android.Entity;

public class ResumoVendas {

    /**
     * Has only a setter here; read it through the public field.
     */
    public int codUsuario;
    public double vlVendaFaturada;
    public double vlVendaTransmitida;
    public double vlPedidosBloqueados;
    public double vlDevolucao;
    public double vlPedidosNaoFaturados;
    public double vlVendaPf;
    public double mediaItensPedido;
    public double mediaItensCliente;
    public double valorMedioVenda;
    /**
     * Held as double even though it is read as a count, so getQuantidadePedidos returns e.g. 12.0
     * for twelve orders.
     */
    public double quantidadePedidos;
    /**
     * The name starts with a capital letter; its accessors are getPositivacaomix and
     * setPositivacaomix.
     */
    public int Positivacaomix;
    public double quantidadeMixVendido;
    public double valorIPI;
    public double valorST;
    /**
     * Stored as int, so a caller passing a computed average must round or cast it before calling
     * setPrazoMedioVendas.
     */
    public int prazoMedioVendas;
    public double percMargemContribuicao;
    public double percDescontoGeral;
    public int positivacaoClientes;
    public double saldoCCRca;
    public double pesoGeral;
    /**
     * The two working-day counts are separate ints with no check here that the elapsed count stays
     * at or below the total.
     */
    public int qtdeDiasUteis;
    public int qtdeDiasUteisDecorridos;
    public double previsaoComissaoVenda;

    public double getPrevisaoComissaoVenda() {
        return previsaoComissaoVenda;
    }

    public void setPrevisaoComissaoVenda(double previsaoComissaoVenda) {
        this.previsaoComissaoVenda = previsaoComissaoVenda;
    }

    public double getVlDevolucao() { return vlDevolucao; }

    public double getVlPedidosBloqueados() { return vlPedidosBloqueados; }

    public double getVlPedidosNaoFaturados() { return vlPedidosNaoFaturados; }

    public double getVlVendaFaturada() { return vlVendaFaturada; }

    public double getVlVendaTransmitida() { return vlVendaTransmitida; }

    public void setCodUsuario(int codUsuario) {
        this.codUsuario = codUsuario;
    }

    public void setVlDevolucao(double vlDevolucao) { this.vlDevolucao = vlDevolucao; }

    public void setVlPedidosBloqueados(double vlPedidosBloqueados) { this.vlPedidosBloqueados = vlPedidosBloqueados; }

    public void setVlPedidosNaoFaturados(double vlPedidosNaoFaturados) { this.vlPedidosNaoFaturados = vlPedidosNaoFaturados; }

    public void setVlVendaFaturada(double vlVendaFaturada) { this.vlVendaFaturada = vlVendaFaturada; }

    public void setVlVendaTransmitida(double vlVendaTransmitida) { this.vlVendaTransmitida = vlVendaTransmitida; }

    public double getValorIPI() { return valorIPI; }

    public void setValorIPI(double valorIPI) { this.valorIPI = valorIPI; }

    public double getValorST() { return valorST; }

    public void setValorST(double valorST) { this.valorST = valorST; }

    public int getPrazoMedioVendas() { return prazoMedioVendas; }

    public void setPrazoMedioVendas(int prazoMedioVendas) { this.prazoMedioVendas = prazoMedioVendas; }

    public double getPercMargemContribuicao() { return percMargemContribuicao; }

    public void setPercMargemContribuicao(double percMargemContribuicao) { this.percMargemContribuicao = percMargemContribuicao; }

    public double getPercDescontoGeral() { return percDescontoGeral; }

    public void setPercDescontoGeral(double percDescontoGeral) { this.percDescontoGeral = percDescontoGeral; }

    /**
     * Returns the int field widened to double, so a stored 7 comes back as 7.0.
     */
    public double getPositivacaoClientes() {
        return positivacaoClientes;
    }

    public void setPositivacaoClientes(int positivacaoClientes) {
        this.positivacaoClientes = positivacaoClientes;
    }

    public double getSaldoCCRca() {
        return saldoCCRca;
    }

    public void setSaldoCCRca(double saldoCCRca) {
        this.saldoCCRca = saldoCCRca;
    }

    public double getPesoGeral() { return pesoGeral; }

    public void setPesoGeral(double pesoGeral) { this.pesoGeral = pesoGeral; }

    public int getQtdeDiasUteis() {
        return qtdeDiasUteis;
    }

    public void setQtdeDiasUteis(int qtdeDiasUteis) {
        this.qtdeDiasUteis = qtdeDiasUteis;
    }

    public int getQtdeDiasUteisDecorridos() {
        return qtdeDiasUteisDecorridos;
    }

    public void setQtdeDiasUteisDecorridos(int qtdeDiasUteisDecorridos) {
        this.qtdeDiasUteisDecorridos = qtdeDiasUteisDecorridos;
    }

    public double getVlVendaPf() { return vlVendaPf; }

    /**
     * The parameter is spelled vlVendaPF but writes the field vlVendaPf; this setter is its only
     * writer in the class.
     */
    public void setVlVendaPf(double vlVendaPF) { this.vlVendaPf = vlVendaPF; }

    public double getMediaItensPedido() { return mediaItensPedido; }

    public double getMediaItensCliente() { return mediaItensCliente; }

    public void setMediaItensPedido(double mediaItensPedido) { this.mediaItensPedido = mediaItensPedido; }

    public void setMediaItensCliente(double mediaItensCliente) { this.mediaItensCliente = mediaItensCliente; }

    public double getValorMedioVenda() { return valorMedioVenda; }

    public void setValorMedioVenda(double valorMedioVenda) { this.valorMedioVenda = valorMedioVenda; }

    public double getQuantidadePedidos() {
        return quantidadePedidos;
    }

    public void setQuantidadePedidos(double quantidadePedidos) {
        this.quantidadePedidos = quantidadePedidos;
    }

    public double getQuantidadeMixVendido() {
        return quantidadeMixVendido;
    }

    public void setQuantidadeMixVendido(double quantidadeMixVendido) { this.quantidadeMixVendido = quantidadeMixVendido; }

    public int getPositivacaomix() { return Positivacaomix; }

    /**
     * No this prefix is needed because Java is case-sensitive: the parameter positivacaomix and
     * the field Positivacaomix are different names.
     */
    public void setPositivacaomix(int positivacaomix) { Positivacaomix = positivacaomix; }
}
