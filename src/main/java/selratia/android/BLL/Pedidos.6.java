package selratia.android.BLL;

import static selratia.android.Entity.OrigemConfiguracoes.SelraTia;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.pedido.ConfiguracoesPedido;

/**
 * Business-layer helper for order settings. It declares no fields, so it keeps no state between
 * calls.
 */
public class Pedidos {

    // Loads the general order settings, reading each flag and value from the configuration sources
    // into the order settings object.
    public ConfiguracoesPedido carregarConfigsGerais(ConfiguracoesPedido pConfigsPedido) {
        // A null argument gets a fresh settings object. Otherwise the caller's object is filled in
        // place, and the same instance is returned.
        if (pConfigsPedido == null)
            pConfigsPedido = new ConfiguracoesPedido();

        // The configuration engine is opened before the first read, because every lookup below
        // depends on it. It stays open until the matching close just before the return.
        Configuracoes.AbrirMotorConfiguracoes();

        // The shared loader runs before any of the reads below. If it fills a field that this
        // method also sets, the value read here is the one that remains.
        Configuracoes.carregarConfigsGerais(pConfigsPedido);
        // Both conditions must hold: the ERP flag and a parameter looked up with the current
        // user's id as its key. Because && short-circuits, the per-user parameter is only read
        // when the ERP flag is true, so App.getUsuario() is only reached in that case.
        pConfigsPedido.setPermiteItemBnfTv1(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "PERMITEITEMBNFTV1", false) && Configuracoes.obterParametro("PERMITE_ITEM_BNFTV1", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, Boolean.TRUE));
        // Either source is enough to block: the ERP key or the portal key. For example, ERP
        // "false" with portal "true" still blocks.
        pConfigsPedido.setBloquearPrazoMedioVenda(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_BLOQPRAZOMDVENDA", false) || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQPRAZOMDVENDA_FV", false));
        pConfigsPedido.setBloqueiaVendaSemEstoque(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", false));


        // The default is null, so an unset position reaches the settings object as null, and
        // readers of getPosicaoPadrao must allow for that.
        pConfigsPedido.setPosicaoPadrao(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "POSICAOPEDIDO", null));
        pConfigsPedido.setUsaNomeEcommerce(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", false));
        pConfigsPedido.setUsaCadastroEmbalagemEmProdutosFrios(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USACADEMBALAGEMPROCFRIOS", false));
        pConfigsPedido.setUsaFilialNFClienteParaDefinirTributacao(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_FILIALNF_CLIENTE_PARA_DEFINIR_TRIBUTACAO", false));
        pConfigsPedido.setTruncarItemPedido(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "TRUNCAR_ITEM_PCPEDI", false));
        pConfigsPedido.setUsaEmbalagemUnidadePadrao(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_EMBALAGEM_UNIDADE_PADRAO", true));
        pConfigsPedido.setObrigarPrevisaoFaturamento(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGAR_PREVISAO_FATURAMENTO", false));
        // The window defaults to 7 when the key is absent.
        pConfigsPedido.setQuantidadeDiasPrevisaoFaturamento(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "PRAZO_VALIDADE_PREVISAOFATURAMENTO", 7));
        // The default is "S", so this option is on unless the key is stored with another value.
        // The comparison is exact and case-sensitive, so "s" or "Y" turns it off.
        pConfigsPedido.setPermiteDescontarBonifiCCNegativa(
                Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERMITE_DESCONTAR_BONIF_CC_NEGATIVA", "S").equals("S"));
        // Both limits default to 0 when their keys are absent. They are read as doubles, so
        // fractional limits such as 12.5 are kept.
        pConfigsPedido.setVolumeMaximoPedido(
                Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, "LIMITA_VOLUME_PEDIDO", 0d));
        pConfigsPedido.setPesoMaximoPedido(
                Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, "LIMITA_PESO_PEDIDO", 0d));
        pConfigsPedido.setCodigoProdutoSemCadastro(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CODPRODSEMCADORCAMENTO", 0));
        pConfigsPedido.setCarregarPlanoPagamentoBnfAntesCobranca(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGAR_PLANOBNF_ANTES_COBRACA", false));

        // These "S"/"N" string keys default to "N". Only an exact uppercase "S" turns an option
        // on; anything else, including "s", reads as false.
        pConfigsPedido.setListProdUsaPmc(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PMC", "N").equals("S"));
        pConfigsPedido.setListProdUsaPf(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PF", "N").equals("S"));
        pConfigsPedido.setListProdUsaPercPF(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S"));
        pConfigsPedido.setGerarDadosPosProdutos(
                Configuracoes.ObterConfiguracaoString(SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S"));
        pConfigsPedido.setMostrarColunaPVendaNaListagem(
                Configuracoes.ObterConfiguracaoString(SelraTia, "MOSTRAR_COLUNA_PVENDA_NA_LISTAGEM", "N").equals("S"));
        pConfigsPedido.setMostrarColunaPvendaSemImposto(
                Configuracoes.ObterConfiguracaoString(SelraTia, "MOSTRAR_COLUNA_PVENDASEMIMPOSTO_NA_LISTAGEM", "N").equals("S"));
        pConfigsPedido.setMostrarCasasDecimaisVendaListagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CASAS_DEC_VENDA_LISTAGEM", false));
        // The decimal count comes from the ERP side and defaults to 2. The flag just above is a
        // separate portal key that is read independently.
        pConfigsPedido.setNumeroDeCasasDecimais(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "CON_NUMCASASDECVENDA", 2));

        pConfigsPedido.setOcultarPrecoRevista(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_PRECO_REVISTA", false));
        pConfigsPedido.setExibirDescricao2(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VISUALIZAR_DESCRICAO2_PRODUTOS", false));
        pConfigsPedido.setOcultarEstoqueContabil(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_ESTOQUE_CONTABIL_LIST", false));
        pConfigsPedido.setExibirEmbalagemMaster(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LISTAR_PROD_EMB_MASTER", false));
        pConfigsPedido.setOcultarPrecoVenda(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_OCULTA_PVENDA", "N").equals("S"));
        pConfigsPedido.setExibirCodigoDeBarras(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S"));
        pConfigsPedido.setExibePrecoUnitarioListagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_PRECO_UNIT_LISTAGEM", false));
        pConfigsPedido.setExibeInformacoesTecnicas(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false));
        pConfigsPedido.setExibirMarca(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S"));
        pConfigsPedido.setListProdFieldEstoque(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S"));
        pConfigsPedido.setApresentarNumOriginal(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APRESENTAR_NUM_ORIGINAL", false));
        pConfigsPedido.setExibirCodigoDeFabirca(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", true));
        pConfigsPedido.setOcultarEmbalagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_EMBALAGEM_LISTAGEM", false));
        pConfigsPedido.setExibirUnidadeDproduto(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LIST_PROD_UND", true));
        pConfigsPedido.setLayoutSimplicado(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LAYOUT_TABELA_SIMPLIFICADO", false));


        // Turns the 0 default from CODPRODSEMCADORCAMENTO into null, so "not configured" is always
        // null downstream. A key explicitly stored as 0 is treated the same way. This must run
        // after that field is set above, or the check would see whatever value the object held
        // before.
        if (pConfigsPedido.getCodigoProdutoSemCadastro() == 0)
            pConfigsPedido.setCodigoProdutoSemCadastro(null);

        // When the key is unset, the default string is stored unchanged, with no validation at
        // this point.
        pConfigsPedido.setTipoFretePadrao(Configuracoes.ObterConfiguracaoString(SelraTia, "TIPOFRETEPADRAO", "PPPP"));
        // Defaults to 0 when the key is absent.
        pConfigsPedido.setQuantidaMaximaEstoque(Configuracoes.ObterConfiguracaoInteger(SelraTia, "QUANTIDADE_MAXIMA_ESTOQUE", 0));
        pConfigsPedido.setEmbalagemPadraoCaixa(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EMBALAGEM_PADRAO_CAIXA", false));

        // Defaults to true, so the reduction is applied unless the key is explicitly false.
        pConfigsPedido.setAplicaReducaoCMVretorno(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APLICA_REDCMV_RETORNO", true));

        // This value is read from the ERP source as an "S"/"N" string, and only an exact "S"
        // enables it.
        pConfigsPedido.setUsatrocacomprecovenda(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_USATROCACOMPRECOVENDA", "N").equals("S"));

        pConfigsPedido.setZerarFonteST28(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ZERAR_STFONTE_V28", false));

        pConfigsPedido.setArredondaryng(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_YANGZI", false));

        pConfigsPedido.setUsaPrecoVendaSemImposto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_PRECOVENDA_SEM_IMPOSTO", false));

        pConfigsPedido.setHabilitarOpcaoPedidoComplementar(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_OPCAO_PEDIDO_COMPLEMENTAR", false));

        // This value also comes from the ERP source as an "S"/"N" string, defaulting to "N".
        pConfigsPedido.setUtilizaTributacaoPorEnderecoEntrega(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "UTILIZATRIBENDENT", "N").equals("S"));

        pConfigsPedido.setConsideraPvendaSaldoCCdesc(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONSIDERAPVENDA_SALDOCC_DESC", false));

        // This flag is read from the ERP source, not the portal, and defaults to false.
        pConfigsPedido.setUtilizapmcuf(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "UTILIZAPMCUF", false));

        pConfigsPedido.setNaoAplicarAcrescPFprecoOrig(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_APLICAR_ACRESC_PF_PRECO_ORIG", false));

        pConfigsPedido.setNaoalteraptabelacopal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_ALTERAR_PTABELA_SIMPLES_NASC", false));

        pConfigsPedido.setUsaApenasUnidMasterFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_APENAS_UNID_MASTER_FRIOS", false));
        pConfigsPedido.setUsaQtUnitEmbFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_QT_UNIT_EMB_FRIOS", false));
        pConfigsPedido.setHabilitaVlUnitEmbalagemProcFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_VLUNIT_EMBALAGEM_FRIOS", false));

        pConfigsPedido.setAplicdescpriorit(Configuracoes.ObterConfiguracaoString(SelraTia, "APLICAR_CAMPANHA_DESCONTO_PRIORITARIA", "N").equals("S"));

        pConfigsPedido.setBloqinseriritemsemest(Configuracoes.ObterConfiguracaoString(SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", "N").equals("S"));

        pConfigsPedido.setBloqvendaacimaest(Configuracoes.ObterConfiguracaoString(SelraTia, "BLOQUEAR_VENDA_ACIMA_DO_ESTOQUE", "N").equals("S"));

        pConfigsPedido.setPesquisamarca(Configuracoes.ObterConfiguracaoString(SelraTia, "SEARCH_PEDIDO_FORCAR_MARCA", "N").equals("S"));

        pConfigsPedido.setValidarfilialretiradiferente(Configuracoes.ObterConfiguracaoString(SelraTia, "VALIDAR_FILIALRETIRADIFERENTE", "N").equals("S"));

        pConfigsPedido.setVendaeq(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_VENDA_PRODUTOS_EQ", false));

        pConfigsPedido.setValidacaoMultiploDisdal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_MULT_DISDAL", false));

        // Defaults to 0 when unset, and is read as a double like the volume and weight limits.
        pConfigsPedido.setValorMaximoVendaConsumidorFinal(Configuracoes.ObterConfiguracaoDouble(SelraTia, "VALOR_MAXIMO_CONSUMIDORFINAL", 0d));

        pConfigsPedido.setLimitepfinclusao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_LIMITE_PF_INCLUSAO", false));

        pConfigsPedido.setForcarUtilizacaoFreteCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "FORCAR_UTILIZACAO_FRETE_CLIENTE", "N").equals("S"));

        pConfigsPedido.setHabilitaClienteRecemCadastrado(Configuracoes.ObterConfiguracaoString(SelraTia, "HABILITA_PED_CLI_NAO_SINC", "N").equals("S"));

        pConfigsPedido.setTopBirraXGH(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TOPBIRRAXGH", false));

        // Defaults to true, so the exemption is used unless the key is stored as false.
        pConfigsPedido.setUsaIsencaoICMSVP(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_INSENCAO_ICMS_VP", true));

        pConfigsPedido.setNaoUtilizarCalcReverso(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_UTILIZAR_CALC_REVERSO", false));


        pConfigsPedido.setExibeQtUnitAbrirProduto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_QTUNIT_ABRIR_PRODUTO", false));


        pConfigsPedido.setCalcularMxstabprcesta(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULAR_MXSTABPRCESTA", false));

        pConfigsPedido.setValidarRepasseMed(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_REPASSE_MED_ANIMAL", false));

        pConfigsPedido.setValidaprecominimo201(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_PRECO_MINIMO_201", false));

        // The value is trimmed so that stray spaces around the stored supplier code do not take
        // part in later comparisons. When the key is absent, the field is the empty string.
        pConfigsPedido.setCodfornecpeg(Configuracoes.ObterConfiguracaoString(SelraTia, "CODIGOFORNECPEG", "").trim());

        pConfigsPedido.setPowerPEG(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "POWER_SKUS_PEG", false));

        // Kept as a string with default "0". No conversion to a number happens here.
        pConfigsPedido.setDefineFilialRetiraPadrao(Configuracoes.ObterConfiguracaoString(SelraTia, "DEFINE_FILIAL_RETIRA_PADRAO", "0"));

        // Unlike its neighbours, this value comes from a dedicated check in Configuracoes rather
        // than from reading a single key.
        pConfigsPedido.setValidaRestricaoTipovenda(Configuracoes.ValidaRestricaoVenda());

        pConfigsPedido.setUsarQTUnitProdExibicao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_QT_UNIT_PROD_EXIBICAO", false));

        pConfigsPedido.setPERMITE_LUCRATIVIDADE_NEGATIVA(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_LUCRATIVIDADE_NEGATIVA", false));

        pConfigsPedido.setPrecoMaxConsum316Farias(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECO_MAX_CONSUM_316_FARIAS", false));

        pConfigsPedido.setFiltrarDadosRCA(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "FILTRAR_DADOS_RCA", false));

        // Defaults to true, so min/max prices are checked against the table price without tax
        // unless the key is turned off.
        pConfigsPedido.setPRECO_MIN_MAX_TABELA_SEM_IMPOSTO(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECO_MIN_MAX_TABELA_SEM_IMPOSTO", true));

        // Defaults to true when the key is absent.
        pConfigsPedido.setMaximaValidarprecific(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MXS_VALORMEDIOSTPRECIFIC", true));

        pConfigsPedido.setValidarRetiraAdmin(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_RETIRA_ADMIN", false));

        pConfigsPedido.setValidaMultDisdal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_MULT_DISDAL", false));

        pConfigsPedido.setUsarMultiploQte(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_MULTIPLO_QTDE", false));

        pConfigsPedido.setIniciaQtdeUm(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIA_QTDE_UM", false));

        pConfigsPedido.setValidarestricaoest(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_RESTRICAO_ESTOQUE", false));

        pConfigsPedido.setRestPesqMarca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "REST_PESQ_MARCA", false));

        // This group of display and conversion flags defaults to true. Each stays on unless its
        // key is stored as false.
        pConfigsPedido.setExibeEstoqueFilial(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_ESTOQUE_FILIAL", true));

        pConfigsPedido.setExibeCampanhaPontos(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_PONTOS_PROD_LISTAGEM", true));

        pConfigsPedido.setExibeValidadeProdutoWMS(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_VALIDADE_PRODUTO_WMS", true));

        pConfigsPedido.setValidarPtabelaPctabPr(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_PTABELA_PCTABPR", false));

        pConfigsPedido.setConverterFatorEmbalagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONVERTER_FATOR_EMBALAGEM", true));

        pConfigsPedido.setForcaAplcTxFinan(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "FORCA_APLC_TX_FINAN", false));

        pConfigsPedido.setRemoveVlstVlIpiPrecoTabelaBase(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "REMOVE_VLST_VLIPI_PRECOTABELABASE", false));

        pConfigsPedido.setCarregarPlanoPagamentoBnfAntesCobranca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CARREGAR_PLANOBNF_ANTES_COBRACA", false));

        pConfigsPedido.setUsaPlpagTipoPrazon(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_PLPAG_TIPOPRAZON", false));

        pConfigsPedido.setUsaLetraPlPag(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_RESTRICAO_LETRAPLPAG", false));

        pConfigsPedido.setPrecificadoWinthor23Venda22(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECIFICADOWINTHOR23VENDA22", false));

        pConfigsPedido.setArredondarPrecoSemImposto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_PRECOSEMIMPOSTO", false));

        pConfigsPedido.setTotalizaEstoqueListagemProduto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", false));
        pConfigsPedido.setUsaQtUnitEmbFrios((Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_QT_UNIT_EMB_FRIOS", false)));

        pConfigsPedido.setUsarMaiorUnidFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_MAIOR_UNID_FRIOS", false));

        pConfigsPedido.setExibirStFontePrecoVenda(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_ST_FONTE_PRECO_VENDA", false));

        // Defaults to true, so admin access stays restricted unless the key is explicitly false.
        pConfigsPedido.setRestringirAcessosAdmin(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "RESTRINGIR_ACESSOS_ADMIN",true));

        pConfigsPedido.setPermiteVendaProdutosEq(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_VENDA_PRODUTOS_EQ", false));

        pConfigsPedido.setIniciarNegociacaoQtdeMultiplo(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIAR_NEGOCIACAO_QTDE_MULTIPLO", false));

        pConfigsPedido.setAplicarPercBaseRed(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APLICAR_PERCBASERED", false));

        pConfigsPedido.setiniciarcomunidade(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIAR_UNIDADE", false));

        pConfigsPedido.setValidaPrazoMedioCobAvista(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_PRAZO_MEDIO_AVISTA", false));

        pConfigsPedido.setBloqueiaVendaEstLoja(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false));

        pConfigsPedido.setValidarEstoqueBloqueado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_ESTOQUE_BLOQUEADO", false));

        pConfigsPedido.setNaoRevalidarEstoquePedidoEnviado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_REVALIDAR_EST_EDICAO", false));

        pConfigsPedido.setOcultarProdutoSemEstoqueCB(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_PRODUTO_SEM_ESTOQUE_CB", false));

        pConfigsPedido.setUsaMetaPrevisaoVendas(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_META_PREVISAO_VENDAS", false));

        pConfigsPedido.setOrdenaCorPrePedido(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ORDENA_COR_PREPEDIDO", false));

        pConfigsPedido.setConsideraPosCliente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONSIDERA_POS_CLIENTE", false));

        pConfigsPedido.setExibirEstoqueBloqueado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_ESTOQUE_BLOQUEADO", false));

        pConfigsPedido.setDesabilitaAlertaEstoque(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "DESABILITA_ALERTA_ESTOQUE", false));

        pConfigsPedido.setRestringirProdutos392(Configuracoes.ObterConfiguracaoString(SelraTia, "RESTRINGIR_PRODUTOS_391", "N").equals("S"));

        pConfigsPedido.setMostrarTbMesmoSemEstoque(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MOSTRAR_TB_MESMO_SEM_ESTOQUE", false));

        pConfigsPedido.setListarPrecoVendaAtacado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LISTAR_PRECO_VENDA_ATACADO", false));

        pConfigsPedido.setUtilizaLimitDistribucao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_LIMIT_DISTRIBUCAO", false));

        pConfigsPedido.setLogFatorPreco(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LOG_FATOR_PRECO", false));

        pConfigsPedido.setExibePrecoFixoListagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_PRECOFIXO_LISTAGEM", false));

        pConfigsPedido.setCalculaLucroComoInclusao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULA_SEMPRE_INCLUSAO", false));

        pConfigsPedido.setMostrarLoteNegociacao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MOSTRAR_LOTE_NEGOCIACAO", false));

        pConfigsPedido.setNaoAlterarInformacoesClienteJaExistente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NOTIFICACAOCLI_NAO_ALTERAR", false));

        pConfigsPedido.setHabilitarMaxCatalago(Configuracoes.ObterConfiguracaoString(SelraTia, "HABILITA_MAXCATALOGO", "N").equals("S"));
        pConfigsPedido.setListarEstoqueProdFilialRetira(Configuracoes.ObterConfiguracaoString(SelraTia, "LISTAR_PROD_EST_RETIRA", "N").equals("S"));

        pConfigsPedido.setBloquearPedidoClienteSemLimite(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_SEMLIMITE", false));

        pConfigsPedido.setBloquearPedidoClienteInadimplente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_INADIMPLENTE", false));

        // No configuration key feeds this field. It is always set to the empty string here,
        // whatever is stored.
        pConfigsPedido.setNaoCalcularFECP("");

        pConfigsPedido.setCalcularImpostosPrecoMinMax(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULAR_IMPOSTOS_PRECO_MIN_MAX", false));

        // This flag goes through the branch-level ERP lookup instead of ObterConfiguracaoBoolean.
        // It can therefore differ from a plain ERP key with the same name.
        pConfigsPedido.setMontarKitAutomaticamente(Configuracoes.verificarParametrosErpFilialBoolean(OrigemConfiguracoes.ERP, "FIL_MONTARKITAUTOMATICAMENTE", false));

        pConfigsPedido.setNaoUtilizarMaskEstoque(Configuracoes.ObterConfiguracaoString(SelraTia, "NAO_UTILIZAR_MASK_EST", "N").equals("S"));

        pConfigsPedido.setBloquearTrocaCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "OCULTAR_TROCA_CLIENTE", "N").equals("S"));

        pConfigsPedido.setSempreHabilitarManterQtdTrocaCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "TROCAR_CLIENTE_SEMPRE_MANTER_QTD", "N").equals("S"));

        pConfigsPedido.setImpostoSomadoDesconto(Configuracoes.ObterConfiguracaoString(SelraTia, "SOMAR_IMPOSTO_DESCONTO", "N").equals("S"));

        pConfigsPedido.setUtilizarFormulas(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZAR_FORMULAS", false));

        pConfigsPedido.setCarregarProdutosClickAba(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CARREGAR_PRODUTOS_CLICK_ABA", false));

        pConfigsPedido.setAplicarDescontoPrecoTabela(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "DESCONTO_PRECO_TABELA", false));

        pConfigsPedido.setArredondarDescInformado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_DESC_INFO", false));

        pConfigsPedido.setOrdernarCobranca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ORDENA_COBRANCA", false));

        pConfigsPedido.setArredondarPunitEmbalagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TEMP_ARREDONDAR_PRECO_UNITARIO_EMBALAGEM_TEMP", false));

        // These two flags come from ERP keys with the CON_ prefix and default to false.
        pConfigsPedido.setvUsaDescPorLinhaProd(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_USADESCPORLINHAPROD", false));

        pConfigsPedido.setvAceitaDescFlexProdMonitorado(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_ACEITADESCFLEXPRODMONITORADO", false));

        pConfigsPedido.setARREDONDAR_YANGZI(Configuracoes.ObterConfiguracaoBoolean(SelraTia,  "ARREDONDAR_YANGZI", false));


        // Closes the engine opened at the top of the method. Any new read must be placed above
        // this call.
        Configuracoes.FecharMotorConfiguracoes();

        return pConfigsPedido;
    }
}
