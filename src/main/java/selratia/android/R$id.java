package selratia.android;

/**
 * View id constants for the app's layouts and menus. Each value follows the Android resource id
 * layout 0xPPTTEEEE: 0x7f is the package byte, 0x09 is the type byte that every entry here shares,
 * and the low 16 bits are the entry index. For example, edit_query = 0x7f0902f0 is entry 0x02f0,
 * which is 752.
 */
public final class R$id {
    /**
     * This is the lowest entry index in this block, 0x02f0. Each later initialized field is one
     * higher than the field before it.
     */
    public static final int edit_query = 0x7f0902f0;
    public static final int edtChave = 0x7f0902f1;
    public static final int edtLabelDesconto = 0x7f0902f2;
    public static final int edtLabelQuantidade = 0x7f0902f3;
    public static final int edtLabelValor = 0x7f0902f4;
    public static final int edtQtdeConcedida = 0x7f0902f5;
    public static final int edtQtdeMaxPermitida = 0x7f0902f6;
    public static final int edtQuantidadeParcelas = 0x7f0902f7;
    /**
     * The name sorts after every "edt" name because 'm' follows 'd', so its value comes right
     * after edtQuantidadeParcelas (0x7f0902f7 + 1 = 0x7f0902f8).
     */
    public static final int email = 0x7f0902f8;
    public static final int embalagemItemKit = 0x7f0902f9;
    public static final int embalagemProduto = 0x7f0902fa;
    public static final int embalagemProdutoCampanhaDesconto = 0x7f0902fb;
    public static final int empty = 0x7f0902fc;
    public static final int emptyView;
    public static final int empty_item = 0x7f0902fe;
    public static final int empty_view = 0x7f0902ff;
    public static final int encolher = 0x7f090300;
    public static final int end = 0x7f090301;
    public static final int endCount = 0x7f090302;
    public static final int endDate = 0x7f090303;
    public static final int endGroup = 0x7f090304;
    public static final int endSpinner = 0x7f090305;
    public static final int end_padder = 0x7f090306;
    public static final int enterAlways = 0x7f090307;
    public static final int enterAlwaysCollapsed = 0x7f090308;
    public static final int entregaSwipe = 0x7f090309;
    public static final int enviar_email = 0x7f09030a;
    public static final int enviar_foto = 0x7f09030b;
    public static final int erroAgrupamentoFornecedor = 0x7f09030c;
    public static final int error = 0x7f09030d;
    public static final int estoque = 0x7f09030e;
    public static final int estoqueProduto = 0x7f09030f;
    public static final int estoqueProdutoCampanhaDesconto = 0x7f090310;
    public static final int estoque_produto = 0x7f090311;
    public static final int etSenha = 0x7f090312;
    public static final int etUsuario = 0x7f090313;
    public static final int etxtQuantidade = 0x7f090314;
    public static final int excedeu_acao = 0x7f090315;
    public static final int excluir_sugestao = 0x7f090316;
    public static final int exibir_inf = 0x7f090317;
    public static final int exitUntilCollapsed = 0x7f090318;
    public static final int expand_activities_button = 0x7f090319;
    public static final int expandableListView;
    public static final int expandedListItem = 0x7f09031b;
    public static final int expanded_menu = 0x7f09031c;
    public static final int expandir = 0x7f09031d;
    public static final int expiration_picker = 0x7f09031e;
    public static final int expiration_seperator = 0x7f09031f;
    public static final int exportar = 0x7f090320;
    public static final int exportar_bd = 0x7f090321;
    public static final int fabOK = 0x7f090322;
    public static final int fab_label = 0x7f090323;
    public static final int faixaCampanhaDesconto = 0x7f090324;
    public static final int fill = 0x7f090325;
    public static final int fill_horizontal = 0x7f090326;
    public static final int fill_vertical = 0x7f090327;
    public static final int filled = 0x7f090328;
    public static final int filtro = 0x7f090329;
    public static final int filtroPositivacao = 0x7f09032a;
    public static final int filtro_cliente = 0x7f09032b;
    public static final int filtro_cliente_naoPositivado = 0x7f09032c;
    public static final int filtro_cliente_positivado = 0x7f09032d;
    public static final int filtro_de_produtos_com_abas_btn_cancelar;
    public static final int filtro_de_produtos_com_abas_btn_ok;
    public static final int filtro_de_produtos_com_abas_ll_abas = 0x7f090330;
    public static final int filtro_de_produtos_com_abas_ll_botoes = 0x7f090331;
    public static final int filtro_de_produtos_com_abas_tbl;
    public static final int filtro_de_produtos_com_abas_vpg;
    public static final int filtro_representante_spn_data_fixa = 0x7f090334;
    public static final int filtro_representante_spn_filial = 0x7f090335;
    public static final int filtro_representante_tv_data_final = 0x7f090336;
    public static final int filtro_representante_tv_data_inicio = 0x7f090337;
    public static final int filtro_todos_cliente = 0x7f090338;
    public static final int first = 0x7f090339;
    public static final int fitCenter = 0x7f09033a;
    public static final int fitEnd = 0x7f09033b;
    public static final int fitStart = 0x7f09033c;
    public static final int fitXY = 0x7f09033d;
    public static final int fixed = 0x7f09033e;
    public static final int flip = 0x7f09033f;
    public static final int float_ac_filtro = 0x7f090340;
    public static final int focusCrop = 0x7f090341;
    public static final int forever = 0x7f090342;
    public static final int fourth = 0x7f090343;
    /**
     * The long prefixed names tie each id to the layout that declares it. The shared prefix keeps
     * the three pedido_complementar ids together at 0x344 to 0x346.
     */
    public static final int frag_cabecalho_cardview_chk_pedido_complementar = 0x7f090344;
    public static final int frag_cabecalho_cardview_lnl_pedido_complementar = 0x7f090345;
    public static final int frag_cabecalho_cardview_txt_pedido_complementar = 0x7f090346;
    public static final int frag_legendas_produto_btn_avancado;
    public static final int frag_legendas_produto_btn_limpar;
    public static final int frag_legendas_produto_ll_botoes = 0x7f090349;
    public static final int frag_legendas_produto_rcy;
    public static final int frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo;
    public static final int frag_modo_pesquisa_produto_ll_botoes = 0x7f09034c;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_de_barras;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_de_fabrica;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_fornecedor;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_produto_principal;
    public static final int frag_modo_pesquisa_produto_rdb_departamento;
    public static final int frag_modo_pesquisa_produto_rdb_descricao;
    public static final int frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas;
    public static final int frag_modo_pesquisa_produto_rdb_descricao_e_marca;
    public static final int frag_modo_pesquisa_produto_rdb_fornecedor;
    public static final int frag_modo_pesquisa_produto_rdb_linha_de_produto;
    public static final int frag_modo_pesquisa_produto_rdb_marca;
    public static final int frag_modo_pesquisa_produto_rdb_numero_original;
    public static final int frag_modo_pesquisa_produto_rdb_principio_ativo;
    public static final int frag_modo_pesquisa_produto_rdb_secao;
    public static final int frag_modo_pesquisa_produto_rdg;
    public static final int frag_representante_resumo_floatbt = 0x7f09035c;
    public static final int frag_representante_resumo_swiperefresh = 0x7f09035d;
    public static final int frag_representante_resumo_txt_data_ultima_atualizacao = 0x7f09035e;
    public static final int frag_representante_resumo_txt_filial = 0x7f09035f;
    public static final int frag_representante_resumo_txt_filial_ultima_atualizacao = 0x7f090360;
    public static final int frag_representante_resumo_txt_periodo = 0x7f090361;
    public static final int frag_representante_resumo_txt_periodo_ultima_atualizacao = 0x7f090362;
    /**
     * These fragment_dados_cadastrais ids sort after every "frag_" name because 'm' follows '_' in
     * character order.
     */
    public static final int fragment_dados_cadastrais_btn_excluir = 0x7f090363;
    public static final int fragment_dados_cadastrais_btn_selecionar_foto = 0x7f090364;
    public static final int fragment_mesanges_maxpromotor_rcy_mensagens = 0x7f090365;
    public static final int frameLayout = 0x7f090366;
    public static final int frame_entrega = 0x7f090367;
    public static final int freqSpinner = 0x7f090368;
    public static final int friday = 0x7f090369;
    public static final int frl_img_cliente = 0x7f09036a;
    public static final int frost = 0x7f09036b;
    public static final int gerenciar_carteira = 0x7f09036c;
    /**
     * Like the other tag keys, this value must be unique across the whole app. Two keys with the
     * same id would overwrite each other's tag on the same view.
     */
    public static final int ghost_view = 0x7f09036d;
    /**
     * This id is used as a key for View.setTag(int, Object). Tag keys must be real app resource
     * ids, so the value has to keep the 0x7f package byte.
     */
    public static final int glide_custom_view_target_tag = 0x7f09036e;
    public static final int gone = 0x7f09036f;
    public static final int graph = 0x7f090370;
    public static final int graph_wrap = 0x7f090371;
    public static final int group_divider = 0x7f090372;
    public static final int grouping = 0x7f090373;
    public static final int groups = 0x7f090374;
    public static final int grpListDestinatarios = 0x7f090375;
    public static final int grpListPedidos = 0x7f090376;
    public static final int grpListTitulos = 0x7f090377;
    public static final int grupo_pre_pedido_txt_titulo = 0x7f090378;
    public static final int headLabelKit = 0x7f090379;
    public static final int header = 0x7f09037a;
    public static final int headerContainer = 0x7f09037b;
    public static final int historicoPedidos = 0x7f09037c;
    public static final int hms_picker = 0x7f09037d;
    public static final int hms_text = 0x7f09037e;
    public static final int home = 0x7f09037f;
    public static final int homeAsUp = 0x7f090380;
    public static final int honorRequest = 0x7f090381;
    public static final int hora_acao = 0x7f090382;
    public static final int horizontal = 0x7f090383;
    public static final int horizontal_only = 0x7f090384;
    public static final int horizontal_scroll_view = 0x7f090385;
    public static final int hour_space = 0x7f090386;
    public static final int hours = 0x7f090387;
    public static final int hours_label = 0x7f090388;
    public static final int hours_ones = 0x7f090389;
    public static final int hours_seperator = 0x7f09038a;
    public static final int hours_tens = 0x7f09038b;
    /**
     * The id number carries no meaning beyond identity. Comparisons must use the constant, not
     * ranges of values.
     */
    public static final int html = 0x7f09038c;
    public static final int hybrid = 0x7f09038d;
    public static final int ic_share_photo = 0x7f09038e;
    public static final int icon = 0x7f09038f;
    public static final int icon_group = 0x7f090390;
    public static final int icon_only = 0x7f090391;
    public static final int icon_uri = 0x7f090392;
    public static final int iconeLegenda;
    public static final int ideal = 0x7f090394;
    public static final int idealPositivado = 0x7f090395;
    public static final int idtermo = 0x7f090396;
    public static final int ifRoom = 0x7f090397;
    public static final int ignore = 0x7f090398;
    public static final int ignoreRequest = 0x7f090399;
    public static final int image = 0x7f09039a;
    public static final int imageButtonCenterMap = 0x7f09039b;
    public static final int imageView = 0x7f09039c;
    public static final int imageView2 = 0x7f09039d;
    public static final int imageView3 = 0x7f09039e;
    public static final int imageView5 = 0x7f09039f;
    public static final int imageView8 = 0x7f0903a0;
    public static final int imageViewAvatar = 0x7f0903a1;
    public static final int imageViewAvatarRCA = 0x7f0903a2;
    public static final int imageViewButtom = 0x7f0903a3;
    /**
     * The numbered step images use spelled-out words (Um, Dois, Tres...). They therefore sort
     * alphabetically, not in step order: Cinco comes first at 0x3a4 and Um comes last at 0x3ac.
     */
    public static final int imageViewEntregaCaminhaoCinco = 0x7f0903a4;
    public static final int imageViewEntregaCaminhaoDois = 0x7f0903a5;
    public static final int imageViewEntregaCaminhaoQuatro = 0x7f0903a6;
    public static final int imageViewEntregaCaminhaoStepDois = 0x7f0903a7;
    /**
     * The "Step" variants sort between Quatro and Tres because 'S' follows 'Q' and precedes 'T'.
     * Any loop over these ids needs an explicit list in the wanted order.
     */
    public static final int imageViewEntregaCaminhaoStepQuatro = 0x7f0903a8;
    public static final int imageViewEntregaCaminhaoStepTres = 0x7f0903a9;
    public static final int imageViewEntregaCaminhaoStepUm = 0x7f0903aa;
    public static final int imageViewEntregaCaminhaoTres = 0x7f0903ab;
    public static final int imageViewEntregaCaminhaoUm = 0x7f0903ac;
    public static final int imageViewIcon = 0x7f0903ad;
    public static final int imageViewLegendaCor = 0x7f0903ae;
    public static final int imageViewLetter = 0x7f0903af;
    public static final int imageViewMediaIndicator = 0x7f0903b0;
    public static final int imageViewPesquisar = 0x7f0903b1;
    public static final int imageViewPesquisarPorCodigoDeBarras = 0x7f0903b2;
    public static final int imageViewRequired = 0x7f0903b3;
    public static final int imageViewRodape = 0x7f0903b4;
    public static final int imageViewStatus = 0x7f0903b5;
    public static final int imageViewTopo = 0x7f0903b6;
    public static final int imgAtendidoRoteiro = 0x7f0903b7;
    public static final int imgBadge = 0x7f0903b8;
    public static final int imgBtnAbaixo = 0x7f0903b9;
    public static final int imgBtnAcima = 0x7f0903ba;
    public static final int imgBtnAdicionar = 0x7f0903bb;
    public static final int imgBtnExcluir = 0x7f0903bc;
    public static final int imgButtonDetailsFamily;
    public static final int imgCamera = 0x7f0903be;
    public static final int imgDevice = 0x7f0903bf;
    public static final int imgDiaNaoUtil = 0x7f0903c0;
    public static final int imgDiaUtil = 0x7f0903c1;
    public static final int imgPin = 0x7f0903c2;
    public static final int imgPositivado = 0x7f0903c3;
    public static final int imgPrinter = 0x7f0903c4;
    public static final int imgSearchTitle = 0x7f0903c5;
    public static final int imgStatus = 0x7f0903c6;
    public static final int imgTipoAlerta = 0x7f0903c7;
    public static final int immediateStop = 0x7f0903c8;
    public static final int importar_banco = 0x7f0903c9;
    public static final int imv_icone_entrega_timeline = 0x7f0903ca;
    public static final int imv_legenda_pedido_complementar = 0x7f0903cb;
    public static final int imv_legenda_pedido_origem = 0x7f0903cc;
    public static final int imv_letra_entrega_timeline = 0x7f0903cd;
    public static final int included = 0x7f0903ce;
    public static final int index_entity_types = 0x7f0903cf;
    public static final int indicator = 0x7f0903d0;
    public static final int info = 0x7f0903d1;
    public static final int infoContainer = 0x7f0903d2;
    public static final int info_desc = 0x7f0903d3;
    public static final int info_header = 0x7f0903d4;
    public static final int info_img = 0x7f0903d5;
    public static final int informacoes_cliente = 0x7f0903d6;
    public static final int inputLayoutCodigo = 0x7f0903d7;
    public static final int inputLayoutDescricao = 0x7f0903d8;
    public static final int inputLayoutSenha = 0x7f0903d9;
    public static final int inputLayoutUsuario = 0x7f0903da;
    public static final int input_layout_password = 0x7f0903db;
    public static final int instant_message = 0x7f0903dc;
    public static final int intent_action = 0x7f0903dd;
    public static final int intent_activity = 0x7f0903de;
    public static final int intent_data = 0x7f0903df;
    public static final int intent_data_id = 0x7f0903e0;
    public static final int intent_extra_data = 0x7f0903e1;
    public static final int interval = 0x7f0903e2;
    public static final int intervalGroup = 0x7f0903e3;
    public static final int intervalPostText = 0x7f0903e4;
    public static final int intervalPreText = 0x7f0903e5;
    public static final int invisible = 0x7f0903e6;
    public static final int italic = 0x7f0903e7;
    /**
     * item1 to item4 sit at 0x3e8 to 0x3eb. Their consecutive values come only from name order, so
     * code must not step through them by adding 1.
     */
    public static final int item1 = 0x7f0903e8;
    public static final int item2 = 0x7f0903e9;
    public static final int item3 = 0x7f0903ea;
    public static final int item4 = 0x7f0903eb;
    public static final int itemEntregaOcorrenciasProduto = 0x7f0903ec;
    public static final int itemEntregaOcorrenciasQt = 0x7f0903ed;
    public static final int itemEntregaOcorrenciasQtdAvaria = 0x7f0903ee;
    public static final int itemEntregaOcorrenciasQtdDevolucao = 0x7f0903ef;
    public static final int itemEntregaOcorrenciasQtdFalta = 0x7f0903f0;
    public static final int item_acelerador_valor_minimo = 0x7f0903f1;
    public static final int item_aniversariantes_adapter_ll_contatos = 0x7f0903f2;
    public static final int item_aniversariantes_adapter_ll_icone = 0x7f0903f3;
    public static final int item_aniversariantes_adapter_txv_cliente = 0x7f0903f4;
    public static final int item_aniversariantes_adapter_txv_fantasia = 0x7f0903f5;
    public static final int item_anotacao_cliente_chk_marcado = 0x7f0903f6;
    public static final int item_anotacao_cliente_imv_status = 0x7f0903f7;
    public static final int item_anotacao_cliente_txv_data = 0x7f0903f8;
    public static final int item_anotacao_cliente_txv_descricao = 0x7f0903f9;
    public static final int item_bonificado = 0x7f0903fa;
    public static final int item_bonificado_campo = 0x7f0903fb;
    public static final int item_campanha_item_acelerador_ck_item_no_pedido = 0x7f0903fc;
    public static final int item_campanha_item_acelerador_tv_codigo = 0x7f0903fd;
    public static final int item_campanha_item_acelerador_tv_descricao = 0x7f0903fe;
    public static final int item_campanha_item_acelerador_tv_perc_desconto = 0x7f0903ff;
    public static final int item_campanha_sqp_tv_data_fim;
    public static final int item_campanha_sqp_tv_data_inicio;
    public static final int item_campanha_sqp_tv_descricao;
    public static final int item_carcaca = 0x7f090403;
    public static final int item_carcaca_campo = 0x7f090404;
    public static final int item_fragment_mensagem_maxpromotor_txv_titulo = 0x7f090405;
    public static final int item_parametros_tv_parametro = 0x7f090406;
    public static final int item_parametros_tv_tabela = 0x7f090407;
    public static final int item_parametros_tv_valor = 0x7f090408;
    public static final int item_seletor_fotos_dados_cadastrais_cliente_card = 0x7f090409;
    public static final int item_seletor_fotos_dados_cadastrais_cliente_img = 0x7f09040a;
    public static final int item_seletor_fotos_dados_cadastrais_cliente_ll = 0x7f09040b;
    public static final int item_seletor_fotos_dados_cadastrais_cliente_txt = 0x7f09040c;
    public static final int item_simulador_de_desconto_btn_aplicar_desconto = 0x7f09040d;
    public static final int item_simulador_de_desconto_edt_desconto_informado = 0x7f09040e;
    public static final int item_simulador_de_desconto_txv_codigo_desconto = 0x7f09040f;
    public static final int item_simulador_de_desconto_txv_data_fim = 0x7f090410;
    public static final int item_simulador_de_desconto_txv_data_inicio = 0x7f090411;
    public static final int item_simulador_de_desconto_txv_mais_informacoes = 0x7f090412;
    public static final int item_simulador_de_desconto_txv_valor_desconto = 0x7f090413;
    public static final int item_simulador_de_desconto_txv_valor_max_pedido = 0x7f090414;
    public static final int item_simulador_de_desconto_txv_valor_min_pedido = 0x7f090415;
    public static final int item_sugestao_de_venda_maxpromotor_btn_adicionar_quantidade = 0x7f090416;
    public static final int item_sugestao_de_venda_maxpromotor_btn_diminuir_quantidade = 0x7f090417;
    public static final int item_sugestao_de_venda_maxpromotor_chk_inserir = 0x7f090418;
    public static final int item_sugestao_de_venda_maxpromotor_edt_quantidade = 0x7f090419;
    public static final int item_sugestao_de_venda_maxpromotor_txv_label_produto = 0x7f09041a;
    public static final int item_sugestao_de_venda_maxpromotor_txv_produto = 0x7f09041b;
    public static final int item_tipo_regra_txv_codigo = 0x7f09041c;
    public static final int item_tipo_regra_txv_desconto = 0x7f09041d;
    public static final int item_tipo_regra_txv_faixa_fim = 0x7f09041e;
    public static final int item_tipo_regra_txv_faixa_inicio = 0x7f09041f;
    public static final int item_tipo_regra_txv_tipo = 0x7f090420;
    /**
     * This id is a per-view tag key. A view's elevation is stored under it so it can be restored
     * later. Renaming the field changes its sorted position and therefore its number, but not how
     * it is used.
     */
    public static final int item_touch_helper_previous_elevation = 0x7f090421;
    public static final int ivCheckin = 0x7f090422;
    public static final int ivGroupIndicator = 0x7f090423;
    public static final int ivLegenda = 0x7f090424;
    public static final int ivLogo = 0x7f090425;
    public static final int jumpToEnd = 0x7f090426;
    public static final int jumpToStart = 0x7f090427;
    public static final int justificativaAtrasoJornada = 0x7f090428;
    /**
     * Ids are unique within the app, but a layout can reuse the same id on several views.
     * findViewById returns the first match in the searched tree.
     */
    public static final int key_left = 0x7f090429;
    public static final int key_middle = 0x7f09042a;
    public static final int key_right = 0x7f09042b;
    public static final int keyboard_indicator = 0x7f09042c;
    public static final int keyboard_pager = 0x7f09042d;
    /**
     * Names sort by character code, not case-insensitively. 'L' (0x4c) comes before 'a' (0x61), so
     * lLayoutIndenizacao (0x7f09042e) and lLayoutPosicaoERP sit before label (0x7f090430).
     */
    public static final int lLayoutIndenizacao = 0x7f09042e;
    public static final int lLayoutPosicaoERP = 0x7f09042f;
    public static final int label = 0x7f090430;
    public static final int labelBroker = 0x7f090431;
    public static final int labelFornecedor = 0x7f090432;
    public static final int labelFornecedorIdeal = 0x7f090433;
    public static final int labelFornecedorPositivadosIdeal = 0x7f090434;
    public static final int labelFornecedorProdutosPositivados = 0x7f090435;
    public static final int labelNameKit = 0x7f090436;
    public static final int labelPlPagto = 0x7f090437;
    public static final int labelPrecoUnit = 0x7f090438;
    public static final int labelQuantidade = 0x7f090439;
    public static final int labelQuantidadeEmb = 0x7f09043a;
    public static final int labelQuantidadeTotal = 0x7f09043b;
    /**
     * Within the "label" prefix, uppercase letters sort first, then '_' (0x5f), then lowercase. So
     * labelSaldoDisponivelCCRca (0x43c) comes before label_desconto (0x43d), which comes before
     * labeled (0x444).
     */
    public static final int labelSaldoDisponivelCCRca = 0x7f09043c;
    public static final int label_desconto = 0x7f09043d;
    public static final int label_embalagem = 0x7f09043e;
    public static final int label_item_bonificacao = 0x7f09043f;
    public static final int label_item_devolvido = 0x7f090440;
    public static final int label_preco_tabela = 0x7f090441;
    public static final int label_valor_total = 0x7f090442;
    public static final int label_valor_unidade = 0x7f090443;
    public static final int labeled = 0x7f090444;
    /**
     * labelfilho follows labeled because 'f' follows 'e'. labelfornecedorTotalSku follows
     * labelfilho because 'o' follows 'i', giving 0x445 then 0x446.
     */
    public static final int labelfilho = 0x7f090445;
    public static final int labelfornecedorTotalSku = 0x7f090446;
    /**
     * This name is kept exactly as spelled. Correcting the spelling would move it in sort order
     * and change its value.
     */
    public static final int lables = 0x7f090447;
    public static final int largeLabel = 0x7f090448;
    public static final int large_icon_uri = 0x7f090449;
    public static final int layout = 0x7f09044a;
    public static final int layout1 = 0x7f09044b;
    public static final int layoutAcrescComercial = 0x7f09044c;
    public static final int layoutAcrescDescComercial = 0x7f09044d;
    public static final int layoutAcrescDescPorQtde = 0x7f09044e;
    public static final int layoutAcrescDescPorQtdeList = 0x7f09044f;
    public static final int layoutAutrzVenda = 0x7f090450;
    public static final int layoutBrinde = 0x7f090451;
    public static final int layoutCampDesc_Alguma = 0x7f090452;
    public static final int layoutCampDesc_Nenhuma = 0x7f090453;
    public static final int layoutDadosCliente = 0x7f090454;
    public static final int layoutDadosPedido = 0x7f090455;
    public static final int layoutDadosTransporte = 0x7f090456;
    public static final int layoutDescComercial = 0x7f090457;
    public static final int layoutEdit = 0x7f090458;
    public static final int layoutEstoqueContabil = 0x7f090459;
    public static final int layoutInfoGerais = 0x7f09045a;
    public static final int layoutInfoPedido = 0x7f09045b;
    public static final int layoutMulta = 0x7f09045c;
    public static final int layoutNumeroPedidoTv7 = 0x7f09045d;
    public static final int layoutOpcoesPedido = 0x7f09045e;
    /**
     * This is the highest entry in this block, 0x045f. There are 0x045f − 0x02f0 + 1 = 368 entry
     * slots between it and edit_query.
     */
    public static final int layoutPaginacao = 0x7f09045f;

}
