package selratia.android.Entity.pedido;

import java.io.Serializable;

/**
 * The settings an order is typed under: the ERP parameters (CON_*) read by
 * Configuracoes.carregarConfigsGerais, the sales-force settings and the branch values that
 * Pedidos.carregarConfigsGerais adds, and the processing mode of the order. Percentages are
 * fractions unless a name says otherwise.
 */
public class ConfiguracoesPedido implements Serializable {

	public boolean abateFreteVendaBalcao;
	public boolean abaterImpostoComissaoRCA;
	public boolean aceitaAcrescimoPrecoFixo;
	public boolean aceitaDescontoAcimaPermitidoBalcaoReserva;
	public boolean aceitaDescontoAcimaPermitidoTelemarketing;
	public boolean aceitaDescontoMaiorFlexivel;
	public boolean aceitaDescontoPrecoFixo;
	public boolean aceitaPessoaFisicaContribuinte;
	public boolean aceitaVendaBalcaoEstoqueNegativo;
	public boolean aceitaVendaBloqueada;
	public boolean aceitaVendaBloqueadaClienteBloqueado;
	public boolean acrescimoPessoaFisicaComInscricaoEstadual;
	public boolean aplicarAcrescimoPessoaJuridicaIsenta;
	public boolean aplicarDescontoPrecoTabela;
	public boolean aplicaReducaoCMVretorno;
	public boolean aplicarIndiceCMV;
	public boolean aplicarPercBaseRed;
	public boolean aplicdescpriorit;
	public boolean apresentarNumOriginal;
	public boolean ARREDONDAR_YANGZI;
	public boolean arredondarDescInformado;
	public boolean arredondarPrecoSemImposto;
	public boolean arredondarPunitEmbalagem;
	public boolean arredondaryng;
	public boolean bloqinseriritemsemest;
	public boolean bloquearPedidoClienteInadimplente;
	public boolean bloquearPedidoClienteSemLimite;
	public boolean bloquearPedidosComValorAcimaFV;
	public boolean bloquearPedidoVendaBonificado;
	public boolean bloquearPrazoMedioVenda;
	public boolean bloquearSolicAutorDescPrecoFixo;
	public boolean bloquearTrocaCliente;
	public boolean bloquearVendaPessoaFisica;
	public boolean bloqueiaVendaEstLoja;
	public boolean bloqueiaVendaEstoquePendente;
	public boolean bloqueiaVendaSemEstoque;
	public boolean bloqvendaacimaest;
	public boolean bonificacaoAlteraSaldoDebitoCreditoRca;
	public boolean calculaLucroComoInclusao;
	public boolean calcularImpostosPrecoMinMax;
	public boolean calcularMxstabprcesta;
	public boolean calcularSTComIPI;
	public boolean calcularSTFontePessoaFisica;
	public boolean calcularSTPessoaFisica;
	public boolean carregarPlanoPagamentoBnfAntesCobranca;
	public boolean carregarProdutosClickAba;
	public String codfornecpeg;
	public String codigoDistribuicao;
	public Integer codigoProdutoSemCadastro;
	public boolean confirmarAlteracaoPlanoPagto;
	public boolean consideraIsentoComoPF;
	public boolean consideraPosCliente;
	public boolean consideraPvendaSaldoCCdesc;
	public boolean controlarComissaoTipoVenda;
	public boolean controlarSaldoRCA;
	public boolean converterFatorEmbalagem;
	public String defineFilialRetiraPadrao;
	public boolean definirTipoDocumentoVenda;
	public boolean desabilitaAlertaEstoque;
	public boolean digitarPedidoClienteAlvaraVencido;
	public boolean embalagemPadraoCaixa;
	public boolean exibeCampanhaPontos;
	public boolean exibeEstoqueFilial;
	public boolean exibeInformacoesTecnicas;
	public boolean exibePrecoFixoListagem;
	public boolean exibePrecoUnitarioListagem;
	public boolean exibeQtUnitAbrirProduto;
	public boolean exibeValidadeProdutoWMS;
	public boolean exibirCodigoDeBarras;
	public boolean exibirCodigoDeFabirca;
	public boolean exibirDescricao2;
	public boolean exibirEmbalagemMaster;
	public boolean exibirEstoqueBloqueado;
	public boolean exibirMarca;
	public String exibirPrecoVenda;
	public boolean exibirStFontePrecoVenda;
	public boolean exibirUnidadeDproduto;
	public boolean filtrarDadosRCA;
	public boolean forcaAplcTxFinan;
	public boolean forcarUtilizacaoFreteCliente;
	public boolean gerarDadosPosProdutos;
	public boolean gerarPedidoBnfComBrindes;
	public boolean gravarObsClienteNoPedido;
	public boolean habilitaClienteRecemCadastrado;
	public boolean habilitarMaxCatalago;
	public boolean habilitarOpcaoPedidoComplementar;
	public boolean habilitaVlUnitEmbalagemProcFrios;
	public boolean impostoSomadoDesconto;
	public boolean incluirComissaoCMVVenda;
	public boolean incluirDespesasRodapeNF;
	public boolean informarRecebedorVenda;
	public boolean iniciaQtdeUm;
	public boolean iniciarcomunidade;
	public boolean iniciarNegociacaoQtdeMultiplo;
	public boolean layoutSimplicado;
	public boolean liberarPedidoPendente;
	public boolean limitepfinclusao;
	public boolean listarEstoqueProdFilialRetira;
	public boolean listarPrecoVendaAtacado;
	public boolean listProdFieldEstoque;
	public boolean listProdUsaPercPF;
	public boolean listProdUsaPf;
	public boolean listProdUsaPmc;
	public boolean logFatorPreco;
	public double margemMinLucratividade;
	public boolean maximaValidarprecific;
	public char modoProcessamentoPedido;
	public boolean montarKitAutomaticamente;
	public boolean mostrarCasasDecimaisVendaListagem;
	public boolean mostrarColunaPVendaNaListagem;
	public boolean mostrarColunaPvendaSemImposto;
	public boolean mostrarLoteNegociacao;
	public boolean mostrarTbMesmoSemEstoque;
	public boolean naoalteraptabelacopal;
	public boolean naoAlterarInformacoesClienteJaExistente;
	public boolean naoAplicarAcrescPFprecoOrig;
	public String naoCalcularFECP;
	public boolean naoRevalidarEstoquePedidoEnviado;
	public boolean naoUtilizarCalcReverso;
	public boolean naoUtilizarMaskEstoque;
	public boolean naoValidarMargemPrecoFixo;
	public int numCasasDecimaisEstoque;
	public int numCasasDecimaisExibicao;
	public int numCasasDecimaisVenda;
	public int numDiasMinimoParaVendaBK;
	public int numeroDeCasasDecimais;
	public boolean obrigarPrevisaoFaturamento;
	public boolean ocultarEmbalagem;
	public boolean ocultarEstoqueContabil;
	public boolean ocultarPrecoRevista;
	public boolean ocultarPrecoVenda;
	public boolean ocultarProdutoSemEstoqueCB;
	public int ordemAvaliacaoComissaoRCA;
	public boolean ordenaCorPrePedido;
	public boolean ordernarCobranca;
	public double percAcrescimoBalcao;
	public double percImpostoFederal;
	public double percMaximoDescontoMedio;
	public double percMaxVenda;
	public boolean PERMITE_LUCRATIVIDADE_NEGATIVA;
	public boolean permiteAcresFlexSobAutomatico;
	public boolean permiteDescFlexSobAutomatico;
	public boolean permiteDescontarBonifiCCNegativa;
	public boolean permiteItemBnfTv1;
	public boolean permitePlanoPagamentoSuperior;
	public boolean permiteVendaProdutosEq;
	public double pesoMaximoPedido;
	public boolean pesquisamarca;
	public String posicaoPadrao;
	public boolean powerPEG;
	public int prazoMaximoDataEntrega;
	public int prazoValidadeOrcamento;
	public boolean precificadoWinthor23Venda22;
	public boolean PRECO_MIN_MAX_TABELA_SEM_IMPOSTO;
	public boolean precoMaxConsum316Farias;
	public int quantidadeDiasPrevisaoFaturamento;
	public int quantidaMaximaEstoque;
	public boolean removeVlstVlIpiPrecoTabelaBase;
	public boolean restPesqMarca;
	public boolean restringirAcessosAdmin;
	public boolean restringirFornecedoresPorUsuario;
	public boolean restringirProdutos392;
	public boolean sempreHabilitarManterQtdTrocaCliente;
	public boolean somaqtvenda;
	public double taxa0;
	public double taxa14;
	public double taxa21;
	public double taxa28;
	public double taxa35;
	public double taxa42;
	public double taxa7;
	public String tipoCalculoIPI;
	public String tipoCalculoST;
	public String tipoCalculoSUFRAMA;
	public String tipoDocumentoVenda;
	public String tipoFretePadrao;
	public String tipoMovimentacaoContaCorrenteRCA;
	public String tipoValorMinimoVendaBoleto;
	public boolean topBirraXGH;
	public boolean totalizaEstoqueListagemProduto;
	public boolean truncarItemPedido;
	public boolean usaApenasUnidMasterFrios;
	public boolean usaCadastroEmbalagemEmProdutosFrios;
	public boolean usaEmbalagemUnidadePadrao;
	public boolean usaFilialNFClienteParaDefinirTributacao;
	public boolean usaIsencaoICMSVP;
	public boolean usaLetraPlPag;
	public boolean usaMetaPrevisaoVendas;
	public boolean usaNomeEcommerce;
	public boolean usaPlpagTipoPrazon;
	public boolean usaPrecoVendaSemImposto;
	public boolean usaQtUnitEmbFrios;
	public boolean usarArredondamentoAutomaticoMultiplo;
	public boolean usarBonificLimCredito;
	public boolean usarChaveTriplaPCPEDI;
	public boolean usarComissaoPorCliente;
	public boolean usarComissaoPorLinhaDeProdutos;
	public boolean usarComissaoPorRCA;
	public boolean usarControleCaixaFechada;
	public boolean usarDebCredRCAVendasBonificadas;
	public boolean usarDebCredRCAVendasTroca;
	public boolean usarDescontoPorQuantidade;
	public boolean usarMaiorUnidFrios;
	public boolean usarMultiploQte;
	public boolean usarPedidoPorDistribuicao;
	public boolean usarPercBaseReducaoPF;
	public boolean usarPercFinanceiroPrecoPromocional;
	public boolean usarPrecoTabelaComoBase;
	public boolean usarQTUnitProdExibicao;
	public boolean usarRestricoesVenda;
	public boolean usarTributacaoPorUF;
	public boolean usaSaldoContaCorrenteDescontoFinanceiro;
	public boolean usatrocacomprecovenda;
	public boolean utilizaLimitDistribucao;
	public boolean utilizapmcuf;
	public boolean utilizaPrecoPorEmbalagem;
	public Boolean utilizaRestricaoDeptoSecao;
	public boolean utilizarFormulas;
	public boolean utilizaTributacaoPorEnderecoEntrega;
	public boolean utilizaVendaPorEmbalagem;
	public boolean vAceitaDescFlexProdMonitorado;
	public boolean validacaoMultiploDisdal;
	public boolean validaMultDisdal;
	public boolean validaPrazoMedioCobAvista;
	public boolean validaprecominimo201;
	public boolean validarEstoqueBloqueado;
	public boolean validarestricaoest;
	public Boolean validaRestricaoTipovenda;
	public boolean validarfilialretiradiferente;
	public boolean validarPrecoMinimo;
	public boolean validarPrecoVendaBonificacao;
	public boolean validarPtabelaPctabPr;
	public boolean validarRepasseMed;
	public boolean validarRetiraAdmin;
	public boolean validarValorMinimoPedidoAposFalta;
	public double valorMaximoPedidoVenda;
	public double valorMaximoPedidoVendaBonificacao;
	public double valorMaximoPedidoVendaPF;
	public double valorMaximoVendaConsumidorFinal;
	public double valorMaximoVendaMesPf;
	public double valorMinimoPedidoVenda;
	public double valorMinimoPedidoVendaBonificacao;
	public double valorMinimoVendaBoleto;
	public boolean vendaeq;
	public boolean verificarBloqueioSefaz;
	public boolean verificarLimiteCreditoCobrancaDinheiro;
	public double volumeMaximoPedido;
	public boolean vUsaDescPorLinhaProd;
	public boolean zerarFonteST28;

	public void setAbateFreteVendaBalcao(boolean abateFreteVendaBalcao) { this.abateFreteVendaBalcao = abateFreteVendaBalcao; }
	public boolean isAbateFreteVendaBalcao() { return abateFreteVendaBalcao; }
	public void setAbaterImpostoComissaoRCA(boolean abaterImpostoComissaoRCA) { this.abaterImpostoComissaoRCA = abaterImpostoComissaoRCA; }
	public boolean isAbaterImpostoComissaoRCA() { return abaterImpostoComissaoRCA; }
	public void setAceitaAcrescimoPrecoFixo(boolean aceitaAcrescimoPrecoFixo) { this.aceitaAcrescimoPrecoFixo = aceitaAcrescimoPrecoFixo; }
	public boolean isAceitaAcrescimoPrecoFixo() { return aceitaAcrescimoPrecoFixo; }
	public void setAceitaDescontoAcimaPermitidoBalcaoReserva(boolean aceitaDescontoAcimaPermitidoBalcaoReserva) { this.aceitaDescontoAcimaPermitidoBalcaoReserva = aceitaDescontoAcimaPermitidoBalcaoReserva; }
	public boolean isAceitaDescontoAcimaPermitidoBalcaoReserva() { return aceitaDescontoAcimaPermitidoBalcaoReserva; }
	public void setAceitaDescontoAcimaPermitidoTelemarketing(boolean aceitaDescontoAcimaPermitidoTelemarketing) { this.aceitaDescontoAcimaPermitidoTelemarketing = aceitaDescontoAcimaPermitidoTelemarketing; }
	public boolean isAceitaDescontoAcimaPermitidoTelemarketing() { return aceitaDescontoAcimaPermitidoTelemarketing; }
	public void setAceitaDescontoMaiorFlexivel(boolean aceitaDescontoMaiorFlexivel) { this.aceitaDescontoMaiorFlexivel = aceitaDescontoMaiorFlexivel; }
	public boolean isAceitaDescontoMaiorFlexivel() { return aceitaDescontoMaiorFlexivel; }
	public void setAceitaDescontoPrecoFixo(boolean aceitaDescontoPrecoFixo) { this.aceitaDescontoPrecoFixo = aceitaDescontoPrecoFixo; }
	public boolean isAceitaDescontoPrecoFixo() { return aceitaDescontoPrecoFixo; }
	public void setAceitaPessoaFisicaContribuinte(boolean aceitaPessoaFisicaContribuinte) { this.aceitaPessoaFisicaContribuinte = aceitaPessoaFisicaContribuinte; }
	public boolean isAceitaPessoaFisicaContribuinte() { return aceitaPessoaFisicaContribuinte; }
	public void setAceitaVendaBalcaoEstoqueNegativo(boolean aceitaVendaBalcaoEstoqueNegativo) { this.aceitaVendaBalcaoEstoqueNegativo = aceitaVendaBalcaoEstoqueNegativo; }
	public void setAceitaVendaBloqueada(boolean aceitaVendaBloqueada) { this.aceitaVendaBloqueada = aceitaVendaBloqueada; }
	public boolean isAceitaVendaBloqueada() { return aceitaVendaBloqueada; }
	public void setAceitaVendaBloqueadaClienteBloqueado(boolean aceitaVendaBloqueadaClienteBloqueado) { this.aceitaVendaBloqueadaClienteBloqueado = aceitaVendaBloqueadaClienteBloqueado; }
	public boolean isAceitaVendaBloqueadaClienteBloqueado() { return aceitaVendaBloqueadaClienteBloqueado; }
	public void setAcrescimoPessoaFisicaComInscricaoEstadual(boolean acrescimoPessoaFisicaComInscricaoEstadual) { this.acrescimoPessoaFisicaComInscricaoEstadual = acrescimoPessoaFisicaComInscricaoEstadual; }
	public boolean isAcrescimoPessoaFisicaComInscricaoEstadual() { return acrescimoPessoaFisicaComInscricaoEstadual; }
	public void setAplicarAcrescimoPessoaJuridicaIsenta(boolean aplicarAcrescimoPessoaJuridicaIsenta) { this.aplicarAcrescimoPessoaJuridicaIsenta = aplicarAcrescimoPessoaJuridicaIsenta; }
	public void setAplicarDescontoPrecoTabela(boolean aplicarDescontoPrecoTabela) { this.aplicarDescontoPrecoTabela = aplicarDescontoPrecoTabela; }
	public boolean isAplicarDescontoPrecoTabela() { return aplicarDescontoPrecoTabela; }
	public void setAplicaReducaoCMVretorno(boolean aplicaReducaoCMVretorno) { this.aplicaReducaoCMVretorno = aplicaReducaoCMVretorno; }
	public boolean isAplicaReducaoCMVretorno() { return aplicaReducaoCMVretorno; }
	public void setAplicarIndiceCMV(boolean aplicarIndiceCMV) { this.aplicarIndiceCMV = aplicarIndiceCMV; }
	public boolean isAplicarIndiceCMV() { return aplicarIndiceCMV; }
	public void setAplicarPercBaseRed(boolean aplicarPercBaseRed) { this.aplicarPercBaseRed = aplicarPercBaseRed; }
	public boolean isAplicarPercBaseRed() { return aplicarPercBaseRed; }
	public void setAplicdescpriorit(boolean aplicdescpriorit) { this.aplicdescpriorit = aplicdescpriorit; }
	public boolean isAplicdescpriorit() { return aplicdescpriorit; }
	public void setApresentarNumOriginal(boolean apresentarNumOriginal) { this.apresentarNumOriginal = apresentarNumOriginal; }
	public boolean isApresentarNumOriginal() { return apresentarNumOriginal; }
	public void setARREDONDAR_YANGZI(boolean ARREDONDAR_YANGZI) { this.ARREDONDAR_YANGZI = ARREDONDAR_YANGZI; }
	public boolean isARREDONDAR_YANGZI() { return ARREDONDAR_YANGZI; }
	public void setArredondarDescInformado(boolean arredondarDescInformado) { this.arredondarDescInformado = arredondarDescInformado; }
	public boolean isArredondarDescInformado() { return arredondarDescInformado; }
	public void setArredondarPrecoSemImposto(boolean arredondarPrecoSemImposto) { this.arredondarPrecoSemImposto = arredondarPrecoSemImposto; }
	public boolean isArredondarPrecoSemImposto() { return arredondarPrecoSemImposto; }
	public void setArredondarPunitEmbalagem(boolean arredondarPunitEmbalagem) { this.arredondarPunitEmbalagem = arredondarPunitEmbalagem; }
	public boolean isArredondarPunitEmbalagem() { return arredondarPunitEmbalagem; }
	public void setArredondaryng(boolean arredondaryng) { this.arredondaryng = arredondaryng; }
	public boolean isArredondaryng() { return arredondaryng; }
	public void setBloqinseriritemsemest(boolean bloqinseriritemsemest) { this.bloqinseriritemsemest = bloqinseriritemsemest; }
	public void setBloquearPedidoClienteInadimplente(boolean bloquearPedidoClienteInadimplente) { this.bloquearPedidoClienteInadimplente = bloquearPedidoClienteInadimplente; }
	public void setBloquearPedidoClienteSemLimite(boolean bloquearPedidoClienteSemLimite) { this.bloquearPedidoClienteSemLimite = bloquearPedidoClienteSemLimite; }
	public void setBloquearPedidosComValorAcimaFV(boolean bloquearPedidosComValorAcimaFV) { this.bloquearPedidosComValorAcimaFV = bloquearPedidosComValorAcimaFV; }
	public boolean isBloquearPedidosComValorAcimaFV() { return bloquearPedidosComValorAcimaFV; }
	public void setBloquearPedidoVendaBonificado(boolean bloquearPedidoVendaBonificado) { this.bloquearPedidoVendaBonificado = bloquearPedidoVendaBonificado; }
	public void setBloquearPrazoMedioVenda(boolean bloquearPrazoMedioVenda) { this.bloquearPrazoMedioVenda = bloquearPrazoMedioVenda; }
	public boolean isBloquearPrazoMedioVenda() { return bloquearPrazoMedioVenda; }
	public void setBloquearSolicAutorDescPrecoFixo(boolean bloquearSolicAutorDescPrecoFixo) { this.bloquearSolicAutorDescPrecoFixo = bloquearSolicAutorDescPrecoFixo; }
	public boolean isBloquearSolicAutorDescPrecoFixo() { return bloquearSolicAutorDescPrecoFixo; }
	public void setBloquearTrocaCliente(boolean bloquearTrocaCliente) { this.bloquearTrocaCliente = bloquearTrocaCliente; }
	public boolean isBloquearTrocaCliente() { return bloquearTrocaCliente; }
	public void setBloquearVendaPessoaFisica(boolean bloquearVendaPessoaFisica) { this.bloquearVendaPessoaFisica = bloquearVendaPessoaFisica; }
	public boolean isBloquearVendaPessoaFisica() { return bloquearVendaPessoaFisica; }
	public void setBloqueiaVendaEstLoja(boolean bloqueiaVendaEstLoja) { this.bloqueiaVendaEstLoja = bloqueiaVendaEstLoja; }
	public boolean isBloqueiaVendaEstLoja() { return bloqueiaVendaEstLoja; }
	public void setBloqueiaVendaEstoquePendente(boolean bloqueiaVendaEstoquePendente) { this.bloqueiaVendaEstoquePendente = bloqueiaVendaEstoquePendente; }
	public boolean isBloqueiaVendaEstoquePendente() { return bloqueiaVendaEstoquePendente; }
	public void setBloqueiaVendaSemEstoque(boolean bloqueiaVendaSemEstoque) { this.bloqueiaVendaSemEstoque = bloqueiaVendaSemEstoque; }
	public boolean isBloqueiaVendaSemEstoque() { return bloqueiaVendaSemEstoque; }
	public void setBloqvendaacimaest(boolean bloqvendaacimaest) { this.bloqvendaacimaest = bloqvendaacimaest; }
	public void setBonificacaoAlteraSaldoDebitoCreditoRca(boolean bonificacaoAlteraSaldoDebitoCreditoRca) { this.bonificacaoAlteraSaldoDebitoCreditoRca = bonificacaoAlteraSaldoDebitoCreditoRca; }
	public boolean isBonificacaoAlteraSaldoDebitoCreditoRca() { return bonificacaoAlteraSaldoDebitoCreditoRca; }
	public void setCalculaLucroComoInclusao(boolean calculaLucroComoInclusao) { this.calculaLucroComoInclusao = calculaLucroComoInclusao; }
	public boolean isCalculaLucroComoInclusao() { return calculaLucroComoInclusao; }
	public void setCalcularImpostosPrecoMinMax(boolean calcularImpostosPrecoMinMax) { this.calcularImpostosPrecoMinMax = calcularImpostosPrecoMinMax; }
	public boolean isCalcularImpostosPrecoMinMax() { return calcularImpostosPrecoMinMax; }
	public void setCalcularMxstabprcesta(boolean calcularMxstabprcesta) { this.calcularMxstabprcesta = calcularMxstabprcesta; }
	public void setCalcularSTComIPI(boolean calcularSTComIPI) { this.calcularSTComIPI = calcularSTComIPI; }
	public boolean isCalcularSTComIPI() { return calcularSTComIPI; }
	public void setCalcularSTFontePessoaFisica(boolean calcularSTFontePessoaFisica) { this.calcularSTFontePessoaFisica = calcularSTFontePessoaFisica; }
	public void setCalcularSTPessoaFisica(boolean calcularSTPessoaFisica) { this.calcularSTPessoaFisica = calcularSTPessoaFisica; }
	public boolean getCalcularSTPessoaFisica() { return calcularSTPessoaFisica; }
	public void setCarregarPlanoPagamentoBnfAntesCobranca(boolean carregarPlanoPagamentoBnfAntesCobranca) { this.carregarPlanoPagamentoBnfAntesCobranca = carregarPlanoPagamentoBnfAntesCobranca; }
	public boolean isCarregarPlanoPagamentoBnfAntesCobranca() { return carregarPlanoPagamentoBnfAntesCobranca; }
	public void setCarregarProdutosClickAba(boolean carregarProdutosClickAba) { this.carregarProdutosClickAba = carregarProdutosClickAba; }
	public boolean isCarregarProdutosClickAba() { return carregarProdutosClickAba; }
	public void setCodfornecpeg(String codfornecpeg) { this.codfornecpeg = codfornecpeg; }
	public String getCodfornecpeg() { return codfornecpeg; }
	public void setCodigoDistribuicao(String codigoDistribuicao) { this.codigoDistribuicao = codigoDistribuicao; }
	public String getCodigoDistribuicao() { return codigoDistribuicao; }
	public void setCodigoProdutoSemCadastro(Integer codigoProdutoSemCadastro) { this.codigoProdutoSemCadastro = codigoProdutoSemCadastro; }
	public Integer getCodigoProdutoSemCadastro() { return codigoProdutoSemCadastro; }
	public void setConfirmarAlteracaoPlanoPagto(boolean confirmarAlteracaoPlanoPagto) { this.confirmarAlteracaoPlanoPagto = confirmarAlteracaoPlanoPagto; }
	public void setConsideraIsentoComoPF(boolean consideraIsentoComoPF) { this.consideraIsentoComoPF = consideraIsentoComoPF; }
	public boolean isConsideraIsentoComoPF() { return consideraIsentoComoPF; }
	public void setConsideraPosCliente(boolean consideraPosCliente) { this.consideraPosCliente = consideraPosCliente; }
	public boolean isConsideraPosCliente() { return consideraPosCliente; }
	public void setConsideraPvendaSaldoCCdesc(boolean consideraPvendaSaldoCCdesc) { this.consideraPvendaSaldoCCdesc = consideraPvendaSaldoCCdesc; }
	public void setControlarComissaoTipoVenda(boolean controlarComissaoTipoVenda) { this.controlarComissaoTipoVenda = controlarComissaoTipoVenda; }
	public boolean isControlarComissaoTipoVenda() { return controlarComissaoTipoVenda; }
	public void setControlarSaldoRCA(boolean controlarSaldoRCA) { this.controlarSaldoRCA = controlarSaldoRCA; }
	public boolean isControlarSaldoRCA() { return controlarSaldoRCA; }
	public void setConverterFatorEmbalagem(boolean converterFatorEmbalagem) { this.converterFatorEmbalagem = converterFatorEmbalagem; }
	public boolean isConverterFatorEmbalagem() { return converterFatorEmbalagem; }
	public void setDefineFilialRetiraPadrao(String defineFilialRetiraPadrao) { this.defineFilialRetiraPadrao = defineFilialRetiraPadrao; }
	public String getDefineFilialRetiraPadrao() { return defineFilialRetiraPadrao; }
	public void setDefinirTipoDocumentoVenda(boolean definirTipoDocumentoVenda) { this.definirTipoDocumentoVenda = definirTipoDocumentoVenda; }
	public boolean isDefinirTipoDocumentoVenda() { return definirTipoDocumentoVenda; }
	public void setDesabilitaAlertaEstoque(boolean desabilitaAlertaEstoque) { this.desabilitaAlertaEstoque = desabilitaAlertaEstoque; }
	public boolean isDesabilitaAlertaEstoque() { return desabilitaAlertaEstoque; }
	public void setDigitarPedidoClienteAlvaraVencido(boolean digitarPedidoClienteAlvaraVencido) { this.digitarPedidoClienteAlvaraVencido = digitarPedidoClienteAlvaraVencido; }
	public boolean isDigitarPedidoClienteAlvaraVencido() { return digitarPedidoClienteAlvaraVencido; }
	public void setEmbalagemPadraoCaixa(boolean embalagemPadraoCaixa) { this.embalagemPadraoCaixa = embalagemPadraoCaixa; }
	public boolean isEmbalagemPadraoCaixa() { return embalagemPadraoCaixa; }
	public void setExibeCampanhaPontos(boolean exibeCampanhaPontos) { this.exibeCampanhaPontos = exibeCampanhaPontos; }
	public boolean isExibeCampanhaPontos() { return exibeCampanhaPontos; }
	public void setExibeEstoqueFilial(boolean exibeEstoqueFilial) { this.exibeEstoqueFilial = exibeEstoqueFilial; }
	public boolean isExibeEstoqueFilial() { return exibeEstoqueFilial; }
	public void setExibeInformacoesTecnicas(boolean exibeInformacoesTecnicas) { this.exibeInformacoesTecnicas = exibeInformacoesTecnicas; }
	public boolean isExibeInformacoesTecnicas() { return exibeInformacoesTecnicas; }
	public void setExibePrecoFixoListagem(boolean exibePrecoFixoListagem) { this.exibePrecoFixoListagem = exibePrecoFixoListagem; }
	public boolean isExibePrecoFixoListagem() { return exibePrecoFixoListagem; }
	public void setExibePrecoUnitarioListagem(boolean exibePrecoUnitarioListagem) { this.exibePrecoUnitarioListagem = exibePrecoUnitarioListagem; }
	public boolean isExibePrecoUnitarioListagem() { return exibePrecoUnitarioListagem; }
	public void setExibeQtUnitAbrirProduto(boolean exibeQtUnitAbrirProduto) { this.exibeQtUnitAbrirProduto = exibeQtUnitAbrirProduto; }
	public void setExibeValidadeProdutoWMS(boolean exibeValidadeProdutoWMS) { this.exibeValidadeProdutoWMS = exibeValidadeProdutoWMS; }
	public boolean isExibeValidadeProdutoWMS() { return exibeValidadeProdutoWMS; }
	public void setExibirCodigoDeBarras(boolean exibirCodigoDeBarras) { this.exibirCodigoDeBarras = exibirCodigoDeBarras; }
	public boolean isExibirCodigoDeBarras() { return exibirCodigoDeBarras; }
	public void setExibirCodigoDeFabirca(boolean exibirCodigoDeFabirca) { this.exibirCodigoDeFabirca = exibirCodigoDeFabirca; }
	public boolean isExibirCodigoDeFabirca() { return exibirCodigoDeFabirca; }
	public void setExibirDescricao2(boolean exibirDescricao2) { this.exibirDescricao2 = exibirDescricao2; }
	public boolean isExibirDescricao2() { return exibirDescricao2; }
	public void setExibirEmbalagemMaster(boolean exibirEmbalagemMaster) { this.exibirEmbalagemMaster = exibirEmbalagemMaster; }
	public boolean isExibirEmbalagemMaster() { return exibirEmbalagemMaster; }
	public void setExibirEstoqueBloqueado(boolean exibirEstoqueBloqueado) { this.exibirEstoqueBloqueado = exibirEstoqueBloqueado; }
	public boolean isExibirEstoqueBloqueado() { return exibirEstoqueBloqueado; }
	public void setExibirMarca(boolean exibirMarca) { this.exibirMarca = exibirMarca; }
	public boolean isExibirMarca() { return exibirMarca; }
	public void setExibirPrecoVenda(String exibirPrecoVenda) { this.exibirPrecoVenda = exibirPrecoVenda; }
	public String getExibirPrecoVenda() { return exibirPrecoVenda; }
	public void setExibirStFontePrecoVenda(boolean exibirStFontePrecoVenda) { this.exibirStFontePrecoVenda = exibirStFontePrecoVenda; }
	public boolean isExibirStFontePrecoVenda() { return exibirStFontePrecoVenda; }
	public void setExibirUnidadeDproduto(boolean exibirUnidadeDproduto) { this.exibirUnidadeDproduto = exibirUnidadeDproduto; }
	public boolean isExibirUnidadeDproduto() { return exibirUnidadeDproduto; }
	public boolean isFilrarDadosRCA() { return filtrarDadosRCA; }
	public void setFiltrarDadosRCA(boolean filtrarDadosRCA) { this.filtrarDadosRCA = filtrarDadosRCA; }
	public void setForcaAplcTxFinan(boolean forcaAplcTxFinan) { this.forcaAplcTxFinan = forcaAplcTxFinan; }
	public boolean isForcaAplcTxFinan() { return forcaAplcTxFinan; }
	public void setForcarUtilizacaoFreteCliente(boolean forcarUtilizacaoFreteCliente) { this.forcarUtilizacaoFreteCliente = forcarUtilizacaoFreteCliente; }
	public boolean isForcarUtilizacaoFreteCliente() { return forcarUtilizacaoFreteCliente; }
	public void setGerarDadosPosProdutos(boolean gerarDadosPosProdutos) { this.gerarDadosPosProdutos = gerarDadosPosProdutos; }
	public boolean isGerarDadosPosProdutos() { return gerarDadosPosProdutos; }
	public void setGerarPedidoBnfComBrindes(boolean gerarPedidoBnfComBrindes) { this.gerarPedidoBnfComBrindes = gerarPedidoBnfComBrindes; }
	public void setGravarObsClienteNoPedido(boolean gravarObsClienteNoPedido) { this.gravarObsClienteNoPedido = gravarObsClienteNoPedido; }
	public boolean isGravarObsClienteNoPedido() { return gravarObsClienteNoPedido; }
	public void setHabilitaClienteRecemCadastrado(boolean habilitaClienteRecemCadastrado) { this.habilitaClienteRecemCadastrado = habilitaClienteRecemCadastrado; }
	public boolean isHabilitaClienteRecemCadastrado() { return habilitaClienteRecemCadastrado; }
	public void setHabilitarMaxCatalago(boolean habilitarMaxCatalago) { this.habilitarMaxCatalago = habilitarMaxCatalago; }
	public void setHabilitarOpcaoPedidoComplementar(boolean habilitarOpcaoPedidoComplementar) { this.habilitarOpcaoPedidoComplementar = habilitarOpcaoPedidoComplementar; }
	public boolean isHabilitarOpcaoPedidoComplementar() { return habilitarOpcaoPedidoComplementar; }
	public void setHabilitaVlUnitEmbalagemProcFrios(boolean habilitaVlUnitEmbalagemProcFrios) { this.habilitaVlUnitEmbalagemProcFrios = habilitaVlUnitEmbalagemProcFrios; }
	public boolean isHabilitaVlUnitEmbalagemProcFrios() { return habilitaVlUnitEmbalagemProcFrios; }
	public void setImpostoSomadoDesconto(boolean impostoSomadoDesconto) { this.impostoSomadoDesconto = impostoSomadoDesconto; }
	public boolean isImpostoSomadoDesconto() { return impostoSomadoDesconto; }
	public void setIncluirComissaoCMVVenda(boolean incluirComissaoCMVVenda) { this.incluirComissaoCMVVenda = incluirComissaoCMVVenda; }
	public boolean isIncluirComissaoCMVVenda() { return incluirComissaoCMVVenda; }
	public void setIncluirDespesasRodapeNF(boolean incluirDespesasRodapeNF) { this.incluirDespesasRodapeNF = incluirDespesasRodapeNF; }
	public void setInformarRecebedorVenda(boolean informarRecebedorVenda) { this.informarRecebedorVenda = informarRecebedorVenda; }
	public boolean isInformarRecebedorVenda() { return informarRecebedorVenda; }
	public void setIniciaQtdeUm(boolean iniciaQtdeUm) { this.iniciaQtdeUm = iniciaQtdeUm; }
	public boolean isIniciaQtdeUm() { return iniciaQtdeUm; }
	public boolean isIniciarcomunidade() { return iniciarcomunidade; }
	public void setiniciarcomunidade(boolean iniciarcomunidade) { this.iniciarcomunidade = iniciarcomunidade; }
	public void setIniciarNegociacaoQtdeMultiplo(boolean iniciarNegociacaoQtdeMultiplo) { this.iniciarNegociacaoQtdeMultiplo = iniciarNegociacaoQtdeMultiplo; }
	public boolean isIniciarNegociacaoQtdeMultiplo() { return iniciarNegociacaoQtdeMultiplo; }
	public void setLayoutSimplicado(boolean layoutSimplicado) { this.layoutSimplicado = layoutSimplicado; }
	public boolean isLayoutSimplicado() { return layoutSimplicado; }
	public void setLiberarPedidoPendente(boolean liberarPedidoPendente) { this.liberarPedidoPendente = liberarPedidoPendente; }
	public void setLimitepfinclusao(boolean limitepfinclusao) { this.limitepfinclusao = limitepfinclusao; }
	public boolean isLimitepfinclusao() { return limitepfinclusao; }
	public void setListarEstoqueProdFilialRetira(boolean listarEstoqueProdFilialRetira) { this.listarEstoqueProdFilialRetira = listarEstoqueProdFilialRetira; }
	public boolean isListarEstoqueProdFilialRetira() { return listarEstoqueProdFilialRetira; }
	public void setListarPrecoVendaAtacado(boolean listarPrecoVendaAtacado) { this.listarPrecoVendaAtacado = listarPrecoVendaAtacado; }
	public boolean isListarPrecoVendaAtacado() { return listarPrecoVendaAtacado; }
	public void setListProdFieldEstoque(boolean listProdFieldEstoque) { this.listProdFieldEstoque = listProdFieldEstoque; }
	public boolean isListProdFieldEstoque() { return listProdFieldEstoque; }
	public void setListProdUsaPercPF(boolean listProdUsaPercPF) { this.listProdUsaPercPF = listProdUsaPercPF; }
	public boolean isListProdUsaPercPF() { return listProdUsaPercPF; }
	public void setListProdUsaPf(boolean listProdUsaPf) { this.listProdUsaPf = listProdUsaPf; }
	public boolean isListProdUsaPf() { return listProdUsaPf; }
	public void setListProdUsaPmc(boolean listProdUsaPmc) { this.listProdUsaPmc = listProdUsaPmc; }
	public boolean isListProdUsaPmc() { return listProdUsaPmc; }
	public void setLogFatorPreco(boolean logFatorPreco) { this.logFatorPreco = logFatorPreco; }
	public boolean isLogFatorPreco() { return logFatorPreco; }
	public void setMargemMinLucratividade(double margemMinLucratividade) { this.margemMinLucratividade = margemMinLucratividade; }
	public double getMargemMinLucratividade() { return margemMinLucratividade; }
	public void setMaximaValidarprecific(boolean maximaValidarprecific) { this.maximaValidarprecific = maximaValidarprecific; }
	public boolean isMaximaValidarprecific() { return maximaValidarprecific; }
	public void setModoProcessamentoPedido(char modoProcessamentoPedido) { this.modoProcessamentoPedido = modoProcessamentoPedido; }
	public char getModoProcessamentoPedido() { return modoProcessamentoPedido; }
	public void setMontarKitAutomaticamente(boolean montarKitAutomaticamente) { this.montarKitAutomaticamente = montarKitAutomaticamente; }
	public void setMostrarCasasDecimaisVendaListagem(boolean mostrarCasasDecimaisVendaListagem) { this.mostrarCasasDecimaisVendaListagem = mostrarCasasDecimaisVendaListagem; }
	public boolean isMostrarCasasDecimaisVendaListagem() { return mostrarCasasDecimaisVendaListagem; }
	public void setMostrarColunaPVendaNaListagem(boolean mostrarColunaPVendaNaListagem) { this.mostrarColunaPVendaNaListagem = mostrarColunaPVendaNaListagem; }
	public boolean isMostrarColunaPVendaNaListagem() { return mostrarColunaPVendaNaListagem; }
	public void setMostrarColunaPvendaSemImposto(boolean mostrarColunaPvendaSemImposto) { this.mostrarColunaPvendaSemImposto = mostrarColunaPvendaSemImposto; }
	public boolean isMostrarColunaPvendaSemImposto() { return mostrarColunaPvendaSemImposto; }
	public void setMostrarLoteNegociacao(boolean mostrarLoteNegociacao) { this.mostrarLoteNegociacao = mostrarLoteNegociacao; }
	public boolean isMostrarLoteNegociacao() { return mostrarLoteNegociacao; }
	public void setMostrarTbMesmoSemEstoque(boolean mostrarTbMesmoSemEstoque) { this.mostrarTbMesmoSemEstoque = mostrarTbMesmoSemEstoque; }
	public boolean isMostrarTbMesmoSemEstoque() { return mostrarTbMesmoSemEstoque; }
	public void setNaoalteraptabelacopal(boolean naoalteraptabelacopal) { this.naoalteraptabelacopal = naoalteraptabelacopal; }
	public boolean isNaoalteraptabelacopal() { return naoalteraptabelacopal; }
	public void setNaoAlterarInformacoesClienteJaExistente(boolean naoAlterarInformacoesClienteJaExistente) { this.naoAlterarInformacoesClienteJaExistente = naoAlterarInformacoesClienteJaExistente; }
	public void setNaoAplicarAcrescPFprecoOrig(boolean naoAplicarAcrescPFprecoOrig) { this.naoAplicarAcrescPFprecoOrig = naoAplicarAcrescPFprecoOrig; }
	public boolean isNaoAplicarAcrescPFprecoOrig() { return naoAplicarAcrescPFprecoOrig; }
	public void setNaoCalcularFECP(String naoCalcularFECP) { this.naoCalcularFECP = naoCalcularFECP; }
	public String getNaoCalcularFECP() { return naoCalcularFECP; }
	public void setNaoRevalidarEstoquePedidoEnviado(boolean naoRevalidarEstoquePedidoEnviado) { this.naoRevalidarEstoquePedidoEnviado = naoRevalidarEstoquePedidoEnviado; }
	public boolean isNaoRevalidarEstoquePedidoEnviado() { return naoRevalidarEstoquePedidoEnviado; }
	public void setNaoUtilizarCalcReverso(boolean naoUtilizarCalcReverso) { this.naoUtilizarCalcReverso = naoUtilizarCalcReverso; }
	public boolean isNaoUtilizarCalcReverso() { return naoUtilizarCalcReverso; }
	public void setNaoUtilizarMaskEstoque(boolean naoUtilizarMaskEstoque) { this.naoUtilizarMaskEstoque = naoUtilizarMaskEstoque; }
	public boolean isNaoUtilizarMaskEstoque() { return naoUtilizarMaskEstoque; }
	public void setNaoValidarMargemPrecoFixo(boolean naoValidarMargemPrecoFixo) { this.naoValidarMargemPrecoFixo = naoValidarMargemPrecoFixo; }
	public boolean isNaoValidarMargemPrecoFixo() { return naoValidarMargemPrecoFixo; }
	public void setNumCasasDecimaisEstoque(int numCasasDecimaisEstoque) { this.numCasasDecimaisEstoque = numCasasDecimaisEstoque; }
	public int getNumCasasDecimaisEstoque() { return numCasasDecimaisEstoque; }
	public void setNumCasasDecimaisExibicao(int numCasasDecimaisExibicao) { this.numCasasDecimaisExibicao = numCasasDecimaisExibicao; }
	public int getNumCasasDecimaisExibicao() { return numCasasDecimaisExibicao; }
	public void setNumCasasDecimaisVenda(int numCasasDecimaisVenda) { this.numCasasDecimaisVenda = numCasasDecimaisVenda; }
	public int getNumCasasDecimaisVenda() { return numCasasDecimaisVenda; }
	public void setNumDiasMinimoParaVendaBK(int numDiasMinimoParaVendaBK) { this.numDiasMinimoParaVendaBK = numDiasMinimoParaVendaBK; }
	public void setNumeroDeCasasDecimais(int numeroDeCasasDecimais) { this.numeroDeCasasDecimais = numeroDeCasasDecimais; }
	public int getNumeroDeCasasDecimais() { return numeroDeCasasDecimais; }
	public void setObrigarPrevisaoFaturamento(boolean obrigarPrevisaoFaturamento) { this.obrigarPrevisaoFaturamento = obrigarPrevisaoFaturamento; }
	public boolean isObrigarPrevisaoFaturamento() { return obrigarPrevisaoFaturamento; }
	public void setOcultarEmbalagem(boolean ocultarEmbalagem) { this.ocultarEmbalagem = ocultarEmbalagem; }
	public boolean isOcultarEmbalagem() { return ocultarEmbalagem; }
	public void setOcultarEstoqueContabil(boolean ocultarEstoqueContabil) { this.ocultarEstoqueContabil = ocultarEstoqueContabil; }
	public boolean isOcultarEstoqueContabil() { return ocultarEstoqueContabil; }
	public void setOcultarPrecoRevista(boolean ocultarPrecoRevista) { this.ocultarPrecoRevista = ocultarPrecoRevista; }
	public boolean isOcultarPrecoRevista() { return ocultarPrecoRevista; }
	public void setOcultarPrecoVenda(boolean ocultarPrecoVenda) { this.ocultarPrecoVenda = ocultarPrecoVenda; }
	public boolean isOcultarPrecoVenda() { return ocultarPrecoVenda; }
	public void setOcultarProdutoSemEstoqueCB(boolean ocultarProdutoSemEstoqueCB) { this.ocultarProdutoSemEstoqueCB = ocultarProdutoSemEstoqueCB; }
	public boolean isOcultarProdutoSemEstoqueCB() { return ocultarProdutoSemEstoqueCB; }
	public void setOrdemAvaliacaoComissaoRCA(int ordemAvaliacaoComissaoRCA) { this.ordemAvaliacaoComissaoRCA = ordemAvaliacaoComissaoRCA; }
	public int getOrdemAvaliacaoComissaoRCA() { return ordemAvaliacaoComissaoRCA; }
	public void setOrdenaCorPrePedido(boolean ordenaCorPrePedido) { this.ordenaCorPrePedido = ordenaCorPrePedido; }
	public boolean isOrdenaCorPrePedido() { return ordenaCorPrePedido; }
	public void setOrdernarCobranca(boolean ordernarCobranca) { this.ordernarCobranca = ordernarCobranca; }
	public boolean isOrdernarCobranca() { return ordernarCobranca; }
	public void setPercAcrescimoBalcao(double percAcrescimoBalcao) { this.percAcrescimoBalcao = percAcrescimoBalcao; }
	public double getPercAcrescimoBalcao() { return percAcrescimoBalcao; }
	public void setPercImpostoFederal(double percImpostoFederal) { this.percImpostoFederal = percImpostoFederal; }
	public double getPercImpostoFederal() { return percImpostoFederal; }
	public void setPercMaximoDescontoMedio(double percMaximoDescontoMedio) { this.percMaximoDescontoMedio = percMaximoDescontoMedio; }
	public double getPercMaximoDescontoMedio() { return percMaximoDescontoMedio; }
	public void setPercMaxVenda(double percMaxVenda) { this.percMaxVenda = percMaxVenda; }
	public double getPercMaxVenda() { return percMaxVenda; }
	public void setPERMITE_LUCRATIVIDADE_NEGATIVA(boolean PERMITE_LUCRATIVIDADE_NEGATIVA) { this.PERMITE_LUCRATIVIDADE_NEGATIVA = PERMITE_LUCRATIVIDADE_NEGATIVA; }
	public boolean isPERMITE_LUCRATIVIDADE_NEGATIVA() { return PERMITE_LUCRATIVIDADE_NEGATIVA; }
	public void setPermiteAcresFlexSobAutomatico(boolean permiteAcresFlexSobAutomatico) { this.permiteAcresFlexSobAutomatico = permiteAcresFlexSobAutomatico; }
	public boolean isPermiteAcresFlexSobAutomatico() { return permiteAcresFlexSobAutomatico; }
	public void setPermiteDescFlexSobAutomatico(boolean permiteDescFlexSobAutomatico) { this.permiteDescFlexSobAutomatico = permiteDescFlexSobAutomatico; }
	public boolean isPermiteDescFlexSobAutomatico() { return permiteDescFlexSobAutomatico; }
	public void setPermiteDescontarBonifiCCNegativa(boolean permiteDescontarBonifiCCNegativa) { this.permiteDescontarBonifiCCNegativa = permiteDescontarBonifiCCNegativa; }
	public boolean isPermiteDescontarBonifiCCNegativa() { return permiteDescontarBonifiCCNegativa; }
	public void setPermiteItemBnfTv1(boolean permiteItemBnfTv1) { this.permiteItemBnfTv1 = permiteItemBnfTv1; }
	public boolean isPermiteItemBnfTv1() { return permiteItemBnfTv1; }
	public void setPermitePlanoPagamentoSuperior(boolean permitePlanoPagamentoSuperior) { this.permitePlanoPagamentoSuperior = permitePlanoPagamentoSuperior; }
	public boolean isPermitePlanoPagamentoSuperior() { return permitePlanoPagamentoSuperior; }
	public void setPermiteVendaProdutosEq(boolean permiteVendaProdutosEq) { this.permiteVendaProdutosEq = permiteVendaProdutosEq; }
	public boolean isPermiteVendaProdutosEq() { return permiteVendaProdutosEq; }
	public void setPesoMaximoPedido(double pesoMaximoPedido) { this.pesoMaximoPedido = pesoMaximoPedido; }
	public double getPesoMaximoPedido() { return pesoMaximoPedido; }
	public void setPesquisamarca(boolean pesquisamarca) { this.pesquisamarca = pesquisamarca; }
	public void setPosicaoPadrao(String posicaoPadrao) { this.posicaoPadrao = posicaoPadrao; }
	public void setPowerPEG(boolean powerPEG) { this.powerPEG = powerPEG; }
	public boolean isPowerPEG() { return powerPEG; }
	public void setPrazoMaximoDataEntrega(int prazoMaximoDataEntrega) { this.prazoMaximoDataEntrega = prazoMaximoDataEntrega; }
	public void setPrazoValidadeOrcamento(int prazoValidadeOrcamento) { this.prazoValidadeOrcamento = prazoValidadeOrcamento; }
	public int getPrazoValidadeOrcamento() { return prazoValidadeOrcamento; }
	public void setPrecificadoWinthor23Venda22(boolean precificadoWinthor23Venda22) { this.precificadoWinthor23Venda22 = precificadoWinthor23Venda22; }
	public boolean isPrecificadoWinthor23Venda22() { return precificadoWinthor23Venda22; }
	public void setPRECO_MIN_MAX_TABELA_SEM_IMPOSTO(boolean PRECO_MIN_MAX_TABELA_SEM_IMPOSTO) { this.PRECO_MIN_MAX_TABELA_SEM_IMPOSTO = PRECO_MIN_MAX_TABELA_SEM_IMPOSTO; }
	public boolean isPRECO_MIN_MAX_TABELA_SEM_IMPOSTO() { return PRECO_MIN_MAX_TABELA_SEM_IMPOSTO; }
	public void setPrecoMaxConsum316Farias(boolean precoMaxConsum316Farias) { this.precoMaxConsum316Farias = precoMaxConsum316Farias; }
	public boolean isPrecoMaxConsum316Farias() { return precoMaxConsum316Farias; }
	public void setQuantidadeDiasPrevisaoFaturamento(int quantidadeDiasPrevisaoFaturamento) { this.quantidadeDiasPrevisaoFaturamento = quantidadeDiasPrevisaoFaturamento; }
	public int getQuantidadeDiasPrevisaoFaturamento() { return quantidadeDiasPrevisaoFaturamento; }
	public void setQuantidaMaximaEstoque(int quantidaMaximaEstoque) { this.quantidaMaximaEstoque = quantidaMaximaEstoque; }
	public int getQuantidaMaximaEstoque() { return quantidaMaximaEstoque; }
	public void setRemoveVlstVlIpiPrecoTabelaBase(boolean removeVlstVlIpiPrecoTabelaBase) { this.removeVlstVlIpiPrecoTabelaBase = removeVlstVlIpiPrecoTabelaBase; }
	public boolean isRemoveVlstVlIpiPrecoTabelaBase() { return removeVlstVlIpiPrecoTabelaBase; }
	public void setRestPesqMarca(boolean restPesqMarca) { this.restPesqMarca = restPesqMarca; }
	public boolean isRestPesqMarca() { return restPesqMarca; }
	public void setRestringirAcessosAdmin(boolean restringirAcessosAdmin) { this.restringirAcessosAdmin = restringirAcessosAdmin; }
	public boolean isRestringirAcessosAdmin() { return restringirAcessosAdmin; }
	public void setRestringirFornecedoresPorUsuario(boolean restringirFornecedoresPorUsuario) { this.restringirFornecedoresPorUsuario = restringirFornecedoresPorUsuario; }
	public boolean isRestringirFornecedoresPorUsuario() { return restringirFornecedoresPorUsuario; }
	public void setRestringirProdutos392(boolean restringirProdutos392) { this.restringirProdutos392 = restringirProdutos392; }
	public void setSempreHabilitarManterQtdTrocaCliente(boolean sempreHabilitarManterQtdTrocaCliente) { this.sempreHabilitarManterQtdTrocaCliente = sempreHabilitarManterQtdTrocaCliente; }
	public boolean isSempreHabilitarManterQtdTrocaCliente() { return sempreHabilitarManterQtdTrocaCliente; }
	public void setSomaqtvenda(boolean somaqtvenda) { this.somaqtvenda = somaqtvenda; }
	public boolean isSomaqtvenda() { return somaqtvenda; }
	public void setTaxa0(double taxa0) { this.taxa0 = taxa0; }
	public void setTaxa14(double taxa14) { this.taxa14 = taxa14; }
	public void setTaxa21(double taxa21) { this.taxa21 = taxa21; }
	public void setTaxa28(double taxa28) { this.taxa28 = taxa28; }
	public void setTaxa35(double taxa35) { this.taxa35 = taxa35; }
	public void setTaxa42(double taxa42) { this.taxa42 = taxa42; }
	public void setTaxa7(double taxa7) { this.taxa7 = taxa7; }
	public void setTipoCalculoIPI(String tipoCalculoIPI) { this.tipoCalculoIPI = tipoCalculoIPI; }
	public String getTipoCalculoIPI() { return tipoCalculoIPI; }
	public void setTipoCalculoST(String tipoCalculoST) { this.tipoCalculoST = tipoCalculoST; }
	public String getTipoCalculoST() { return tipoCalculoST; }
	public void setTipoCalculoSUFRAMA(String tipoCalculoSUFRAMA) { this.tipoCalculoSUFRAMA = tipoCalculoSUFRAMA; }
	public String getTipoCalculoSUFRAMA() { return tipoCalculoSUFRAMA; }
	public void setTipoDocumentoVenda(String tipoDocumentoVenda) { this.tipoDocumentoVenda = tipoDocumentoVenda; }
	public String getTipoDocumentoVenda() { return tipoDocumentoVenda; }
	public void setTipoFretePadrao(String tipoFretePadrao) { this.tipoFretePadrao = tipoFretePadrao; }
	public String getTipoFretePadrao() { return tipoFretePadrao; }
	public void setTipoMovimentacaoContaCorrenteRCA(String tipoMovimentacaoContaCorrenteRCA) { this.tipoMovimentacaoContaCorrenteRCA = tipoMovimentacaoContaCorrenteRCA; }
	public String getTipoMovimentacaoContaCorrenteRCA() { return tipoMovimentacaoContaCorrenteRCA; }
	public void setTipoValorMinimoVendaBoleto(String tipoValorMinimoVendaBoleto) { this.tipoValorMinimoVendaBoleto = tipoValorMinimoVendaBoleto; }
	public String getTipoValorMinimoVendaBoleto() { return tipoValorMinimoVendaBoleto; }
	public void setTopBirraXGH(boolean topBirraXGH) { this.topBirraXGH = topBirraXGH; }
	public boolean isTopBirraXGH() { return topBirraXGH; }
	public void setTotalizaEstoqueListagemProduto(boolean totalizaEstoqueListagemProduto) { this.totalizaEstoqueListagemProduto = totalizaEstoqueListagemProduto; }
	public boolean isTotalizaEstoqueListagemProduto() { return totalizaEstoqueListagemProduto; }
	public void setTruncarItemPedido(boolean truncarItemPedido) { this.truncarItemPedido = truncarItemPedido; }
	public boolean isTruncarItemPedido() { return truncarItemPedido; }
	public void setUsaApenasUnidMasterFrios(boolean usaApenasUnidMasterFrios) { this.usaApenasUnidMasterFrios = usaApenasUnidMasterFrios; }
	public boolean isUsaApenasUnidMasterFrios() { return usaApenasUnidMasterFrios; }
	public void setUsaCadastroEmbalagemEmProdutosFrios(boolean usaCadastroEmbalagemEmProdutosFrios) { this.usaCadastroEmbalagemEmProdutosFrios = usaCadastroEmbalagemEmProdutosFrios; }
	public boolean isUsaCadastroEmbalagemEmProdutosFrios() { return usaCadastroEmbalagemEmProdutosFrios; }
	public void setUsaEmbalagemUnidadePadrao(boolean usaEmbalagemUnidadePadrao) { this.usaEmbalagemUnidadePadrao = usaEmbalagemUnidadePadrao; }
	public boolean isUsaEmbalagemUnidadePadrao() { return usaEmbalagemUnidadePadrao; }
	public void setUsaFilialNFClienteParaDefinirTributacao(boolean usaFilialNFClienteParaDefinirTributacao) { this.usaFilialNFClienteParaDefinirTributacao = usaFilialNFClienteParaDefinirTributacao; }
	public boolean isUsaFilialNFClienteParaDefinirTributacao() { return usaFilialNFClienteParaDefinirTributacao; }
	public void setUsaIsencaoICMSVP(boolean usaIsencaoICMSVP) { this.usaIsencaoICMSVP = usaIsencaoICMSVP; }
	public boolean isUsaIsencaoICMSVP() { return usaIsencaoICMSVP; }
	public void setUsaLetraPlPag(boolean usaLetraPlPag) { this.usaLetraPlPag = usaLetraPlPag; }
	public boolean isUsaLetraPlPag() { return usaLetraPlPag; }
	public void setUsaMetaPrevisaoVendas(boolean usaMetaPrevisaoVendas) { this.usaMetaPrevisaoVendas = usaMetaPrevisaoVendas; }
	public boolean isUsaMetaPrevisaoVendas() { return usaMetaPrevisaoVendas; }
	public void setUsaNomeEcommerce(boolean usaNomeEcommerce) { this.usaNomeEcommerce = usaNomeEcommerce; }
	public boolean isUsaNomeEcommerce() { return usaNomeEcommerce; }
	public void setUsaPlpagTipoPrazon(boolean usaPlpagTipoPrazon) { this.usaPlpagTipoPrazon = usaPlpagTipoPrazon; }
	public boolean isUsaPlpagTipoPrazon() { return usaPlpagTipoPrazon; }
	public void setUsaPrecoVendaSemImposto(boolean usaPrecoVendaSemImposto) { this.usaPrecoVendaSemImposto = usaPrecoVendaSemImposto; }
	public boolean isUsaPrecoVendaSemImposto() { return usaPrecoVendaSemImposto; }
	public void setUsaQtUnitEmbFrios(boolean usaQtUnitEmbFrios) { this.usaQtUnitEmbFrios = usaQtUnitEmbFrios; }
	public boolean isUsaQtUnitEmbFrios() { return usaQtUnitEmbFrios; }
	public void setUsarArredondamentoAutomaticoMultiplo(boolean usarArredondamentoAutomaticoMultiplo) { this.usarArredondamentoAutomaticoMultiplo = usarArredondamentoAutomaticoMultiplo; }
	public boolean isUsarArredondamentoAutomaticoMultiplo() { return usarArredondamentoAutomaticoMultiplo; }
	public void setUsarBonificLimCredito(boolean usarBonificLimCredito) { this.usarBonificLimCredito = usarBonificLimCredito; }
	public boolean isUsarBonificLimCredito() { return usarBonificLimCredito; }
	public void setUsarChaveTriplaPCPEDI(boolean usarChaveTriplaPCPEDI) { this.usarChaveTriplaPCPEDI = usarChaveTriplaPCPEDI; }
	public boolean isUsarChaveTriplaPCPEDI() { return usarChaveTriplaPCPEDI; }
	public void setUsarComissaoPorCliente(boolean usarComissaoPorCliente) { this.usarComissaoPorCliente = usarComissaoPorCliente; }
	public boolean isUsarComissaoPorCliente() { return usarComissaoPorCliente; }
	public void setUsarComissaoPorLinhaDeProdutos(boolean usarComissaoPorLinhaDeProdutos) { this.usarComissaoPorLinhaDeProdutos = usarComissaoPorLinhaDeProdutos; }
	public boolean isUsarComissaoPorLinhaDeProdutos() { return usarComissaoPorLinhaDeProdutos; }
	public void setUsarComissaoPorRCA(boolean usarComissaoPorRCA) { this.usarComissaoPorRCA = usarComissaoPorRCA; }
	public boolean isUsarComissaoPorRCA() { return usarComissaoPorRCA; }
	public void setUsarControleCaixaFechada(boolean usarControleCaixaFechada) { this.usarControleCaixaFechada = usarControleCaixaFechada; }
	public boolean isUsarControleCaixaFechada() { return usarControleCaixaFechada; }
	public void setUsarDebCredRCAVendasBonificadas(boolean usarDebCredRCAVendasBonificadas) { this.usarDebCredRCAVendasBonificadas = usarDebCredRCAVendasBonificadas; }
	public void setUsarDebCredRCAVendasTroca(boolean usarDebCredRCAVendasTroca) { this.usarDebCredRCAVendasTroca = usarDebCredRCAVendasTroca; }
	public boolean isUsarDebCredRCAVendasTroca() { return usarDebCredRCAVendasTroca; }
	public void setUsarDescontoPorQuantidade(boolean usarDescontoPorQuantidade) { this.usarDescontoPorQuantidade = usarDescontoPorQuantidade; }
	public boolean isUsarDescontoPorQuantidade() { return usarDescontoPorQuantidade; }
	public void setUsarMaiorUnidFrios(boolean usarMaiorUnidFrios) { this.usarMaiorUnidFrios = usarMaiorUnidFrios; }
	public boolean isUsarMaiorUnidFrios() { return usarMaiorUnidFrios; }
	public void setUsarMultiploQte(boolean usarMultiploQte) { this.usarMultiploQte = usarMultiploQte; }
	public boolean isUsarMultiploQte() { return usarMultiploQte; }
	public void setUsarPedidoPorDistribuicao(boolean usarPedidoPorDistribuicao) { this.usarPedidoPorDistribuicao = usarPedidoPorDistribuicao; }
	public boolean isUsarPedidoPorDistribuicao() { return usarPedidoPorDistribuicao; }
	public void setUsarPercBaseReducaoPF(boolean usarPercBaseReducaoPF) { this.usarPercBaseReducaoPF = usarPercBaseReducaoPF; }
	public boolean isUsarPercBaseReducaoPF() { return usarPercBaseReducaoPF; }
	public void setUsarPercFinanceiroPrecoPromocional(boolean usarPercFinanceiroPrecoPromocional) { this.usarPercFinanceiroPrecoPromocional = usarPercFinanceiroPrecoPromocional; }
	public boolean isUsarPercFinanceiroPrecoPromocional() { return usarPercFinanceiroPrecoPromocional; }
	public void setUsarPrecoTabelaComoBase(boolean usarPrecoTabelaComoBase) { this.usarPrecoTabelaComoBase = usarPrecoTabelaComoBase; }
	public boolean isUsarPrecoTabelaComoBase() { return usarPrecoTabelaComoBase; }
	public void setUsarQTUnitProdExibicao(boolean usarQTUnitProdExibicao) { this.usarQTUnitProdExibicao = usarQTUnitProdExibicao; }
	public boolean isUsarQTUnitProdExibicao() { return usarQTUnitProdExibicao; }
	public void setUsarRestricoesVenda(boolean usarRestricoesVenda) { this.usarRestricoesVenda = usarRestricoesVenda; }
	public boolean isUsarRestricoesVenda() { return usarRestricoesVenda; }
	public void setUsarTributacaoPorUF(boolean usarTributacaoPorUF) { this.usarTributacaoPorUF = usarTributacaoPorUF; }
	public boolean isUsarTributacaoPorUF() { return usarTributacaoPorUF; }
	public void setUsaSaldoContaCorrenteDescontoFinanceiro(boolean usaSaldoContaCorrenteDescontoFinanceiro) { this.usaSaldoContaCorrenteDescontoFinanceiro = usaSaldoContaCorrenteDescontoFinanceiro; }
	public void setUsatrocacomprecovenda(boolean usatrocacomprecovenda) { this.usatrocacomprecovenda = usatrocacomprecovenda; }
	public boolean isUsatrocacomprecovenda() { return usatrocacomprecovenda; }
	public void setUtilizaLimitDistribucao(boolean utilizaLimitDistribucao) { this.utilizaLimitDistribucao = utilizaLimitDistribucao; }
	public boolean isUtilizaLimitDistribucao() { return utilizaLimitDistribucao; }
	public void setUtilizapmcuf(boolean utilizapmcuf) { this.utilizapmcuf = utilizapmcuf; }
	public boolean isUtilizapmcuf() { return utilizapmcuf; }
	public void setUtilizaPrecoPorEmbalagem(boolean utilizaPrecoPorEmbalagem) { this.utilizaPrecoPorEmbalagem = utilizaPrecoPorEmbalagem; }
	public boolean isUtilizaPrecoPorEmbalagem() { return utilizaPrecoPorEmbalagem; }
	public void setUtilizaRestricaoDeptoSecao(Boolean utilizaRestricaoDeptoSecao) { this.utilizaRestricaoDeptoSecao = utilizaRestricaoDeptoSecao; }
	public Boolean getUtilizaRestricaoDeptoSecao() { return utilizaRestricaoDeptoSecao; }
	public void setUtilizarFormulas(boolean utilizarFormulas) { this.utilizarFormulas = utilizarFormulas; }
	public void setUtilizaTributacaoPorEnderecoEntrega(boolean utilizaTributacaoPorEnderecoEntrega) { this.utilizaTributacaoPorEnderecoEntrega = utilizaTributacaoPorEnderecoEntrega; }
	public boolean isUtilizaTributacaoPorEnderecoEntrega() { return utilizaTributacaoPorEnderecoEntrega; }
	public void setUtilizaVendaPorEmbalagem(boolean utilizaVendaPorEmbalagem) { this.utilizaVendaPorEmbalagem = utilizaVendaPorEmbalagem; }
	public boolean isUtilizaVendaPorEmbalagem() { return utilizaVendaPorEmbalagem; }
	public void setvAceitaDescFlexProdMonitorado(boolean vAceitaDescFlexProdMonitorado) { this.vAceitaDescFlexProdMonitorado = vAceitaDescFlexProdMonitorado; }
	public boolean isvAceitaDescFlexProdMonitorado() { return vAceitaDescFlexProdMonitorado; }
	public void setValidacaoMultiploDisdal(boolean validacaoMultiploDisdal) { this.validacaoMultiploDisdal = validacaoMultiploDisdal; }
	public void setValidaMultDisdal(boolean validaMultDisdal) { this.validaMultDisdal = validaMultDisdal; }
	public boolean isValidaMultDisdal() { return validaMultDisdal; }
	public void setValidaPrazoMedioCobAvista(boolean validaPrazoMedioCobAvista) { this.validaPrazoMedioCobAvista = validaPrazoMedioCobAvista; }
	public void setValidaprecominimo201(boolean validaprecominimo201) { this.validaprecominimo201 = validaprecominimo201; }
	public boolean isValidaprecominimo201() { return validaprecominimo201; }
	public void setValidarEstoqueBloqueado(boolean validarEstoqueBloqueado) { this.validarEstoqueBloqueado = validarEstoqueBloqueado; }
	public boolean isValidarEstoqueBloqueado() { return validarEstoqueBloqueado; }
	public void setValidarestricaoest(boolean validarestricaoest) { this.validarestricaoest = validarestricaoest; }
	public boolean isValidarestricaoest() { return validarestricaoest; }
	public void setValidaRestricaoTipovenda(Boolean validaRestricaoTipovenda) { this.validaRestricaoTipovenda = validaRestricaoTipovenda; }
	public Boolean isValidaRestricaoTipovenda() { return validaRestricaoTipovenda; }
	public void setValidarfilialretiradiferente(boolean validarfilialretiradiferente) { this.validarfilialretiradiferente = validarfilialretiradiferente; }
	public boolean isValidarfilialretiradiferente() { return validarfilialretiradiferente; }
	public void setValidarPrecoMinimo(boolean validarPrecoMinimo) { this.validarPrecoMinimo = validarPrecoMinimo; }
	public boolean isValidarPrecoMinimo() { return validarPrecoMinimo; }
	public void setValidarPrecoVendaBonificacao(boolean validarPrecoVendaBonificacao) { this.validarPrecoVendaBonificacao = validarPrecoVendaBonificacao; }
	public boolean isValidarPrecoVendaBonificacao() { return validarPrecoVendaBonificacao; }
	public void setValidarPtabelaPctabPr(boolean validarPtabelaPctabPr) { this.validarPtabelaPctabPr = validarPtabelaPctabPr; }
	public boolean isValidarPtabelaPctabPr() { return validarPtabelaPctabPr; }
	public void setValidarRepasseMed(boolean validarRepasseMed) { this.validarRepasseMed = validarRepasseMed; }
	public boolean isValidarRepasseMed() { return validarRepasseMed; }
	public void setValidarRetiraAdmin(boolean validarRetiraAdmin) { this.validarRetiraAdmin = validarRetiraAdmin; }
	public boolean isValidarRetiraAdmin() { return validarRetiraAdmin; }
	public void setValidarValorMinimoPedidoAposFalta(boolean validarValorMinimoPedidoAposFalta) { this.validarValorMinimoPedidoAposFalta = validarValorMinimoPedidoAposFalta; }
	public void setValorMaximoPedidoVenda(double valorMaximoPedidoVenda) { this.valorMaximoPedidoVenda = valorMaximoPedidoVenda; }
	public double getValorMaximoPedidoVenda() { return valorMaximoPedidoVenda; }
	public void setValorMaximoPedidoVendaBonificacao(double valorMaximoPedidoVendaBonificacao) { this.valorMaximoPedidoVendaBonificacao = valorMaximoPedidoVendaBonificacao; }
	public double getValorMaximoPedidoVendaBonificacao() { return valorMaximoPedidoVendaBonificacao; }
	public void setValorMaximoPedidoVendaPF(double valorMaximoPedidoVendaPF) { this.valorMaximoPedidoVendaPF = valorMaximoPedidoVendaPF; }
	public double getValorMaximoPedidoVendaPF() { return valorMaximoPedidoVendaPF; }
	public void setValorMaximoVendaConsumidorFinal(double valorMaximoVendaConsumidorFinal) { this.valorMaximoVendaConsumidorFinal = valorMaximoVendaConsumidorFinal; }
	public double getValorMaximoVendaConsumidorFinal() { return valorMaximoVendaConsumidorFinal; }
	public void setValorMaximoVendaMesPf(double valorMaximoVendaMesPf) { this.valorMaximoVendaMesPf = valorMaximoVendaMesPf; }
	public double getValorMaximoVendaMesPf() { return valorMaximoVendaMesPf; }
	public void setValorMinimoPedidoVenda(double valorMinimoPedidoVenda) { this.valorMinimoPedidoVenda = valorMinimoPedidoVenda; }
	public double getValorMinimoPedidoVenda() { return valorMinimoPedidoVenda; }
	public void setValorMinimoPedidoVendaBonificacao(double valorMinimoPedidoVendaBonificacao) { this.valorMinimoPedidoVendaBonificacao = valorMinimoPedidoVendaBonificacao; }
	public double getValorMinimoPedidoVendaBonificacao() { return valorMinimoPedidoVendaBonificacao; }
	public void setValorMinimoVendaBoleto(double valorMinimoVendaBoleto) { this.valorMinimoVendaBoleto = valorMinimoVendaBoleto; }
	public double getValorMinimoVendaBoleto() { return valorMinimoVendaBoleto; }
	public void setVendaeq(boolean vendaeq) { this.vendaeq = vendaeq; }
	public boolean isVendaeq() { return vendaeq; }
	public void setVerificarBloqueioSefaz(boolean verificarBloqueioSefaz) { this.verificarBloqueioSefaz = verificarBloqueioSefaz; }
	public void setVerificarLimiteCreditoCobrancaDinheiro(boolean verificarLimiteCreditoCobrancaDinheiro) { this.verificarLimiteCreditoCobrancaDinheiro = verificarLimiteCreditoCobrancaDinheiro; }
	public boolean isVerificarLimiteCreditoCobrancaDinheiro() { return verificarLimiteCreditoCobrancaDinheiro; }
	public void setVolumeMaximoPedido(double volumeMaximoPedido) { this.volumeMaximoPedido = volumeMaximoPedido; }
	public double getVolumeMaximoPedido() { return volumeMaximoPedido; }
	public void setvUsaDescPorLinhaProd(boolean vUsaDescPorLinhaProd) { this.vUsaDescPorLinhaProd = vUsaDescPorLinhaProd; }
	public boolean isvUsaDescPorLinhaProd() { return vUsaDescPorLinhaProd; }
	public void setZerarFonteST28(boolean zerarFonteST28) { this.zerarFonteST28 = zerarFonteST28; }
}
