/*
 * Carries search criteria for listing orders. These cover client identifiers, a date range with
 * two boolean date-search flags, status, position, filial, sale origin, sort settings, and row
 * count and offset. It holds no logic. Boxed fields such as codigoCliente, numRows, offset,
 * statusPedido and tpOrdenacao stay null until set, so a caller can tell a missing criterion from
 * zero. The boolean flags default to false.
 */
package selratia.android.Entity.pedido;

import java.util.Date;

public class PedidoFilter {

	/**
	 * The client can be given by cnpjCliente, codigoCliente, nomeCliente or the nomeClientes
	 * array; the class fills in none of these from another.
	 */
	public String cnpjCliente;

	public Long codigoCliente;

	/**
	 * dataInicio and dataFim are stored and returned by reference, so later changes to those Date
	 * objects change this filter.
	 */
	public Date dataFim;

	public Date dataInicio;
	
	public boolean pesquisaDataDigitacaoPedido;
	
	public boolean pesquisaDataFaturamento;
	
	public boolean mostrarOrcamentosUtilizados;

	public String nomeCliente;

	/**
	 * Boxed, so null means no value was set. Nothing checks that numRows or offset are
	 * non-negative.
	 */
	public Integer numRows;

	public Integer offset;

	/**
	 * statusPedido is an Integer code and posicaoPedido is a String; neither is converted to
	 * PosicaoPedidoEnum or StatusEnvioEnum here.
	 */
	public Integer statusPedido;

	public String posicaoPedido;

	public String codigoFilial;

	public boolean verificarFC;
	
	public Long codigoPedido;
	
	public boolean permitePedidosPendentes;
	
	/**
	 * The field name starts with "is", so its getter is isAbaHistPedido and its setter is
	 * setAbaHistPedido. JavaBeans tools see this as a property named abaHistPedido.
	 */
	public boolean isAbaHistPedido;
	
	/**
	 * tpOrdenacao stays null until set, and decrescente is false unless set.
	 */
	public Integer tpOrdenacao;
	
	public boolean decrescente;
	
	public String origemVenda;

    public String[] nomeClientes;

	public boolean pedidoGarantia;

	public boolean isPesquisaDataDigitacaoPedido() {
		return pesquisaDataDigitacaoPedido;
	}

	public void setPesquisaDataDigitacaoPedido(
			boolean pesquisaDataDigitacaoPedido) {
		this.pesquisaDataDigitacaoPedido = pesquisaDataDigitacaoPedido;
	}

	public boolean isPesquisaDataFaturamento() {
		return pesquisaDataFaturamento;
	}

	public void setPesquisaDataFaturamento(boolean pesquisaDataFaturamento) {
		this.pesquisaDataFaturamento = pesquisaDataFaturamento;
	}

	public boolean isMostrarOrcamentosUtilizados() {
		return mostrarOrcamentosUtilizados;
	}

	public void setMostrarOrcamentosUtilizados(boolean mostrarOrcamentosUtilizados) {
		this.mostrarOrcamentosUtilizados = mostrarOrcamentosUtilizados;
	}

	public String getCnpjCliente() {
		return cnpjCliente;
	}

	public Long getCodigoCliente() {
		return codigoCliente;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public Integer getNumRows() {
		return numRows;
	}

	public Integer getOffset() {
		return offset;
	}

	public Integer getStatusPedido() {
		return statusPedido;
	}

	/**
	 * Here and in setCodigoCliente the parameter names differ from the fields, but each setter
	 * stores its argument unchanged.
	 */
	public void setCnpjCliente(String cnpj) {
		this.cnpjCliente = cnpj;
	}

	public void setCodigoCliente(Long codigo) {
		this.codigoCliente = codigo;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public void setNumRows(Integer numRows) {
		this.numRows = numRows;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public String getPosicaoPedido() {
		return posicaoPedido;
	}

	public void setStatusPedido(Integer statusPedido) {
		this.statusPedido = statusPedido;
	}

	public void setPosicaoPedido(String posicaoPedido) {
		this.posicaoPedido = posicaoPedido;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public boolean isVerificarFC() {
		return verificarFC;
	}

	public void setVerificarFC(boolean verificarFC) {
		this.verificarFC = verificarFC;
	}

	public Long getCodigoPedido() {
		return codigoPedido;
	}

	public void setCodigoPedido(Long codigoPedido) {
		this.codigoPedido = codigoPedido;
	}

	public boolean isPermitePedidosPendentes() {
		return permitePedidosPendentes;
	}

	public void setPermitePedidosPendentes(boolean permitePedidosPendentes) {
		this.permitePedidosPendentes = permitePedidosPendentes;
	}

	public boolean isAbaHistPedido() {
		return isAbaHistPedido;
	}

	public void setAbaHistPedido(boolean isAbaHistPedido) {
		this.isAbaHistPedido = isAbaHistPedido;
	}

	public Integer getTpOrdenacao() {
		return tpOrdenacao;
	}

	public void setTpOrdenacao(Integer tpOrdenacao) {
		this.tpOrdenacao = tpOrdenacao;
	}

	public boolean isDecrescente() {
		return decrescente;
	}

	public void setDecrescente(boolean decrescente) {
		this.decrescente = decrescente;
	}
	
	public String getOrigemVenda() {
		return origemVenda;
	}
	
	public void setOrigemVenda(String origemVenda) {
		this.origemVenda = origemVenda;
	}

    public String[] getNomeClientes() {
        return nomeClientes;
    }

    /**
     * Stores the caller's array itself, not a copy, so edits made to it after the call show up in
     * the filter.
     */
    public void setNomeClientes(String[] nomeClientes) {
        this.nomeClientes = nomeClientes;
    }

	public boolean isPedidoGarantia() {
		return pedidoGarantia;
	}

	public void setPedidoGarantia(boolean pedidoGarantia) {
		this.pedidoGarantia = pedidoGarantia;
	}



}
