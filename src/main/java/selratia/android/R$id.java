/*
 * Holds named int constants for view and menu ids, so that code can write a name such as
 * edit_query wherever an id is needed instead of a raw number. Every field is public static final
 * with a literal initializer, which makes it a compile-time constant. The Java compiler copies
 * each number into every class that reads it, so the type keeps no runtime state and needs no
 * order of calls. The constants form two ascending runs, one written in hexadecimal and one in
 * decimal. Every value in both runs has 0x7f09 in its top two bytes.
 */
package selratia.android;

/**
 * View id constants for the app's layouts and menus. Each value follows the Android resource id
 * layout 0xPPTTEEEE: 0x7f is the package byte, 0x09 is the type byte that every entry here shares,
 * and the low 16 bits are the entry index. For example, edit_query = 0x7f0902f0 is entry 0x02f0,
 * which is 752.
 * This class stays out of the build: aapt's R.id has the same binary name. res/values/public.xml
 * pins every value here, so the generated R.id keeps them.
 */
public final class R$id {
    /**
     * The hexadecimal run starts here and ends at llPlPagDescComercial = 0x7f0905d7, which is
     * entry 1495. Its 744 fields fill entries 752 through 1495 with no gap and no repeat, one
     * value per field in declaration order. To compare a field here with the decimal ones further
     * down, add the entry to 2131296256, which is 0x7f090000. For example, edit_query is
     * 2131296256 + 752 = 2131297008.
     */
    public static final int edit_query = 0x7f0902f0;
    /**
     * A compile-time constant is copied into callers when they are compiled. If a value here
     * changes, every class that reads it must be compiled again, or that class keeps using the old
     * number.
     */
    public static final int edtChave = 0x7f0902f1;
    public static final int edtLabelDesconto = 0x7f0902f2;
    public static final int edtLabelQuantidade = 0x7f0902f3;
    public static final int edtLabelValor = 0x7f0902f4;
    public static final int edtQtdeConcedida = 0x7f0902f5;
    public static final int edtQtdeMaxPermitida = 0x7f0902f6;
    public static final int edtQuantidadeParcelas = 0x7f0902f7;
    public static final int email = 0x7f0902f8;
    public static final int embalagemItemKit = 0x7f0902f9;
    public static final int embalagemProduto = 0x7f0902fa;
    public static final int embalagemProdutoCampanhaDesconto = 0x7f0902fb;
    /**
     * empty, emptyView, empty_item and empty_view are four separate names with four separate ids,
     * 0x7f0902fc to 0x7f0902ff. Nothing links one of these values to another, so the code that
     * reads a view and the place that assigns the view its id must use exactly the same one of the
     * four spellings.
     */
    public static final int empty = 0x7f0902fc;
    public static final int emptyView = 0x7f0902fd;
    public static final int empty_item = 0x7f0902fe;
    public static final int empty_view = 0x7f0902ff;
    /**
     * Here the entry index carries from 0x2ff to 0x300, that is from entry 767 to 768, or from
     * 2131297023 to 2131297024 in decimal. The carry stays inside the low 16 bits, so the 0x7f and
     * 0x09 bytes above it do not change.
     */
    public static final int encolher = 0x7f090300;
    public static final int end = 0x7f090301;
    public static final int endCount = 0x7f090302;
    public static final int endDate = 0x7f090303;
    public static final int endGroup = 0x7f090304;
    public static final int endSpinner = 0x7f090305;
    public static final int end_padder = 0x7f090306;
    /**
     * enterAlways, enterAlwaysCollapsed and exitUntilCollapsed are full resource ids, not bit
     * flags. They cannot be OR-ed to combine meanings. For example, 0x7f090307 | 0x7f090308 gives
     * 0x7f09030f, which is simply the id of estoqueProduto.
     */
    public static final int enterAlways = 0x7f090307;
    public static final int enterAlwaysCollapsed = 0x7f090308;
    public static final int entregaSwipe = 0x7f090309;
    public static final int enviar_email = 0x7f09030a;
    public static final int enviar_foto = 0x7f09030b;
    public static final int erroAgrupamentoFornecedor = 0x7f09030c;
    public static final int error = 0x7f09030d;
    public static final int estoque = 0x7f09030e;
    /**
     * estoqueProduto (0x30f) and estoque_produto (0x311) differ only in spelling but are distinct
     * ids, with estoqueProdutoCampanhaDesconto at 0x310 between them. Putting one name in place of
     * the other still compiles, but it refers to a different id.
     */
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
    public static final int expandableListView = 0x7f09031a;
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
    /**
     * The six filtro_de_produtos_com_abas_ names hold consecutive entries 0x32e to 0x333, that is
     * 814 to 819. The shared prefix exists only in the names, because the value has no part that
     * records it. The next field, filtro_representante_spn_data_fixa, just continues the sequence
     * at 0x334.
     */
    public static final int filtro_de_produtos_com_abas_btn_cancelar = 0x7f09032e;
    public static final int filtro_de_produtos_com_abas_btn_ok = 0x7f09032f;
    public static final int filtro_de_produtos_com_abas_ll_abas = 0x7f090330;
    public static final int filtro_de_produtos_com_abas_ll_botoes = 0x7f090331;
    public static final int filtro_de_produtos_com_abas_tbl = 0x7f090332;
    public static final int filtro_de_produtos_com_abas_vpg = 0x7f090333;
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
    public static final int frag_cabecalho_cardview_chk_pedido_complementar = 0x7f090344;
    public static final int frag_cabecalho_cardview_lnl_pedido_complementar = 0x7f090345;
    public static final int frag_cabecalho_cardview_txt_pedido_complementar = 0x7f090346;
    public static final int frag_legendas_produto_btn_avancado = 0x7f090347;
    public static final int frag_legendas_produto_btn_limpar = 0x7f090348;
    public static final int frag_legendas_produto_ll_botoes = 0x7f090349;
    public static final int frag_legendas_produto_rcy = 0x7f09034a;
    /**
     * From here through frag_modo_pesquisa_produto_rdg, seventeen names share one prefix and take
     * entries 0x34b to 0x35b, that is 843 to 859. The fourteen rdb_ ids run from 0x34d to 0x35a.
     * Nothing in the values marks them as a group, so a test on that numeric range matches exactly
     * these fourteen only while every value in the range keeps its current name.
     */
    public static final int frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo = 0x7f09034b;
    public static final int frag_modo_pesquisa_produto_ll_botoes = 0x7f09034c;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_de_barras = 0x7f09034d;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_de_fabrica = 0x7f09034e;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_fornecedor = 0x7f09034f;
    public static final int frag_modo_pesquisa_produto_rdb_codigo_produto_principal = 0x7f090350;
    public static final int frag_modo_pesquisa_produto_rdb_departamento = 0x7f090351;
    public static final int frag_modo_pesquisa_produto_rdb_descricao = 0x7f090352;
    public static final int frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas = 0x7f090353;
    public static final int frag_modo_pesquisa_produto_rdb_descricao_e_marca = 0x7f090354;
    public static final int frag_modo_pesquisa_produto_rdb_fornecedor = 0x7f090355;
    public static final int frag_modo_pesquisa_produto_rdb_linha_de_produto = 0x7f090356;
    public static final int frag_modo_pesquisa_produto_rdb_marca = 0x7f090357;
    public static final int frag_modo_pesquisa_produto_rdb_numero_original = 0x7f090358;
    public static final int frag_modo_pesquisa_produto_rdb_principio_ativo = 0x7f090359;
    public static final int frag_modo_pesquisa_produto_rdb_secao = 0x7f09035a;
    public static final int frag_modo_pesquisa_produto_rdg = 0x7f09035b;
    public static final int frag_representante_resumo_floatbt = 0x7f09035c;
    public static final int frag_representante_resumo_swiperefresh = 0x7f09035d;
    public static final int frag_representante_resumo_txt_data_ultima_atualizacao = 0x7f09035e;
    public static final int frag_representante_resumo_txt_filial = 0x7f09035f;
    public static final int frag_representante_resumo_txt_filial_ultima_atualizacao = 0x7f090360;
    public static final int frag_representante_resumo_txt_periodo = 0x7f090361;
    public static final int frag_representante_resumo_txt_periodo_ultima_atualizacao = 0x7f090362;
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
    public static final int ghost_view = 0x7f09036d;
    public static final int glide_custom_view_target_tag = 0x7f09036e;
    /**
     * gone is a resource id here, 0x7f09036f, like its neighbours. The same holds for invisible at
     * 0x7f0903e6. Apart from the word, they share nothing with the visibility constants of
     * android.view.View.
     */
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
    public static final int html = 0x7f09038c;
    public static final int hybrid = 0x7f09038d;
    public static final int ic_share_photo = 0x7f09038e;
    public static final int icon = 0x7f09038f;
    public static final int icon_group = 0x7f090390;
    public static final int icon_only = 0x7f090391;
    public static final int icon_uri = 0x7f090392;
    public static final int iconeLegenda = 0x7f090393;
    public static final int ideal = 0x7f090394;
    public static final int idealPositivado = 0x7f090395;
    public static final int idtermo = 0x7f090396;
    public static final int ifRoom = 0x7f090397;
    public static final int ignore = 0x7f090398;
    public static final int ignoreRequest = 0x7f090399;
    public static final int image = 0x7f09039a;
    public static final int imageButtonCenterMap = 0x7f09039b;
    /**
     * imageView, imageView2, imageView3, imageView5 and imageView8 take consecutive entries 0x39c
     * to 0x3a0. The digit in a name is not an offset: imageView8 is imageView + 4, not + 8. So no
     * id can be worked out from the number in its name.
     */
    public static final int imageView = 0x7f09039c;
    public static final int imageView2 = 0x7f09039d;
    public static final int imageView3 = 0x7f09039e;
    public static final int imageView5 = 0x7f09039f;
    public static final int imageView8 = 0x7f0903a0;
    public static final int imageViewAvatar = 0x7f0903a1;
    public static final int imageViewAvatarRCA = 0x7f0903a2;
    public static final int imageViewButtom = 0x7f0903a3;
    public static final int imageViewEntregaCaminhaoCinco = 0x7f0903a4;
    public static final int imageViewEntregaCaminhaoDois = 0x7f0903a5;
    public static final int imageViewEntregaCaminhaoQuatro = 0x7f0903a6;
    public static final int imageViewEntregaCaminhaoStepDois = 0x7f0903a7;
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
    public static final int imgButtonDetailsFamily = 0x7f0903bd;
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
     * item1 through item4 sit at entries 1000 to 1003 (0x3e8 to 0x3eb). item1 is entry 1000, not
     * 1, so the digits in these names give no index into the entry range.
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
    /**
     * Entry 0x3ff on the line above, 1023, rolls over to 0x400, 1024, on this line. In decimal
     * this field is 2131297280. The top two bytes stay 0x7f09, as they do at every such carry in
     * this run.
     */
    public static final int item_campanha_sqp_tv_data_fim = 0x7f090400;
    public static final int item_campanha_sqp_tv_data_inicio = 0x7f090401;
    public static final int item_campanha_sqp_tv_descricao = 0x7f090402;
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
    public static final int item_touch_helper_previous_elevation = 0x7f090421;
    public static final int ivCheckin = 0x7f090422;
    public static final int ivGroupIndicator = 0x7f090423;
    public static final int ivLegenda = 0x7f090424;
    public static final int ivLogo = 0x7f090425;
    public static final int jumpToEnd = 0x7f090426;
    public static final int jumpToStart = 0x7f090427;
    public static final int justificativaAtrasoJornada = 0x7f090428;
    public static final int key_left = 0x7f090429;
    public static final int key_middle = 0x7f09042a;
    public static final int key_right = 0x7f09042b;
    public static final int keyboard_indicator = 0x7f09042c;
    public static final int keyboard_pager = 0x7f09042d;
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
    public static final int labelSaldoDisponivelCCRca = 0x7f09043c;
    public static final int label_desconto = 0x7f09043d;
    public static final int label_embalagem = 0x7f09043e;
    public static final int label_item_bonificacao = 0x7f09043f;
    public static final int label_item_devolvido = 0x7f090440;
    public static final int label_preco_tabela = 0x7f090441;
    public static final int label_valor_total = 0x7f090442;
    public static final int label_valor_unidade = 0x7f090443;
    public static final int labeled = 0x7f090444;
    public static final int labelfilho = 0x7f090445;
    public static final int labelfornecedorTotalSku = 0x7f090446;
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
    public static final int layoutPaginacao = 0x7f09045f;

    /**
     * From here the declarations drop the spaces around the equals sign, but the values are
     * unaffected. The sequence goes on from layoutPaginacao at 0x45f, so this field is entry 1120,
     * which is 2131297376 in decimal.
     */
    public static final int layoutPrecoFixo=0x7f090460;
    public static final int layoutRepasse=0x7f090461;
    public static final int layoutTaxaJuros=0x7f090462;
    public static final int layoutTotalizadoresPesquisaProduto=0x7f090463;
    public static final int layoutTotalizadoresProduto=0x7f090464;
    public static final int layoutTurnoEntrega=0x7f090465;
    public static final int layoutUserPassword=0x7f090466;
    public static final int layoutVendaAssistida=0x7f090467;
    public static final int layout_button=0x7f090468;
    public static final int layout_legenda_consulta_pedido=0x7f090469;
    public static final int layout_rodape_pedido_ll=0x7f09046a;
    public static final int layout_rodape_pedido_tv_quantidade_total=0x7f09046b;
    public static final int lbLOBS=0x7f09046c;
    public static final int lblAssunto=0x7f09046d;
    public static final int lblAte=0x7f09046e;
    /**
     * The COB, COM and ENT suffixes recur on lbl names built on BAIRRO, CEP, COMPLEMENTO, ENDER,
     * EST, MUNIC, NUMERO and TEL. Each suffixed name is its own id: for BAIRRO the three are
     * 0x46f, 0x470 and 0x471. Code that handles all three variants needs all three constants.
     */
    public static final int lblBAIRROCOB=0x7f09046f;
    public static final int lblBAIRROCOM=0x7f090470;
    public static final int lblBAIRROENT=0x7f090471;
    public static final int lblCAIXAPOSTAL=0x7f090472;
    public static final int lblCEPCOB=0x7f090473;
    public static final int lblCEPCOM=0x7f090474;
    public static final int lblCEPENT=0x7f090475;
    public static final int lblCGCENT=0x7f090476;
    public static final int lblCGCENTENTREGA=0x7f090477;
    public static final int lblCLICONTRIBUINTE=0x7f090478;
    /**
     * lblCLIENTE at 0x479 and lblCliente at 0x493 differ only in letter case. Java identifiers are
     * case-sensitive, so these are two unrelated ids. The same holds for lblFANTASIA (0x4aa) and
     * lblFantasia (0x4ae).
     */
    public static final int lblCLIENTE=0x7f090479;
    public static final int lblCODATV1=0x7f09047a;
    public static final int lblCODCOB=0x7f09047b;
    public static final int lblCODPAISENTREGA=0x7f09047c;
    public static final int lblCODPLPAG=0x7f09047d;
    public static final int lblCODPRACA=0x7f09047e;
    public static final int lblCODPRACACOBRANCA=0x7f09047f;
    public static final int lblCOMPLEMENTOCOB=0x7f090480;
    public static final int lblCOMPLEMENTOCOM=0x7f090481;
    public static final int lblCOMPLEMENTOENT=0x7f090482;
    public static final int lblCONTATOCARGO=0x7f090483;
    public static final int lblCONTATOCELULAR=0x7f090484;
    public static final int lblCONTATOCNPJ=0x7f090485;
    public static final int lblCONTATOCOMPRADOR=0x7f090486;
    public static final int lblCONTATODATANASCIMENTO=0x7f090487;
    public static final int lblCONTATODATANASCIMENTOCON=0x7f090488;
    public static final int lblCONTATOEMAIL=0x7f090489;
    public static final int lblCONTATOFINANCEIRO=0x7f09048a;
    public static final int lblCONTATOHOBBIE=0x7f09048b;
    public static final int lblCONTATONOME=0x7f09048c;
    public static final int lblCONTATONOMECON=0x7f09048d;
    public static final int lblCONTATOREFER=0x7f09048e;
    public static final int lblCONTATOTELEFONE=0x7f09048f;
    public static final int lblCONTATOTIME=0x7f090490;
    public static final int lblCONTATOTIPO=0x7f090491;
    public static final int lblCRITICAENVIO=0x7f090492;
    public static final int lblCliente=0x7f090493;
    public static final int lblCodFrabrica=0x7f090494;
    public static final int lblDATAANIVERSARIOCOMPRADOR=0x7f090495;
    public static final int lblDTFINAL=0x7f090496;
    public static final int lblDTINICIAL=0x7f090497;
    public static final int lblDTPROXVISITA=0x7f090498;
    public static final int lblDataAte=0x7f090499;
    public static final int lblDataDe=0x7f09049a;
    public static final int lblDataFinal=0x7f09049b;
    public static final int lblDataHora=0x7f09049c;
    public static final int lblDataInicial=0x7f09049d;
    public static final int lblDe=0x7f09049e;
    public static final int lblDestinatario=0x7f09049f;
    public static final int lblEMAIL=0x7f0904a0;
    public static final int lblEMAILNFE=0x7f0904a1;
    public static final int lblEMPREFER=0x7f0904a2;
    public static final int lblENDERCOB=0x7f0904a3;
    public static final int lblENDERCOM=0x7f0904a4;
    public static final int lblENDERENT=0x7f0904a5;
    public static final int lblESTCOB=0x7f0904a6;
    public static final int lblESTCOM=0x7f0904a7;
    public static final int lblESTENT=0x7f0904a8;
    public static final int lblEmbalagem=0x7f0904a9;
    public static final int lblFANTASIA=0x7f0904aa;
    public static final int lblFAXCLI=0x7f0904ab;
    public static final int lblFAXCOM=0x7f0904ac;
    public static final int lblFILIALENTREGA=0x7f0904ad;
    public static final int lblFantasia=0x7f0904ae;
    public static final int lblHistPedidos=0x7f0904af;
    public static final int lblIBGE=0x7f0904b0;
    public static final int lblIEENT=0x7f0904b1;
    public static final int lblIEPmc=0x7f0904b2;
    public static final int lblIEPrecoOriginal=0x7f0904b3;
    public static final int lblIMENT=0x7f0904b4;
    public static final int lblMERCADO=0x7f0904b5;
    public static final int lblMUNICCOB=0x7f0904b6;
    public static final int lblMUNICCOM=0x7f0904b7;
    public static final int lblMUNICENT=0x7f0904b8;
    public static final int lblMotivo=0x7f0904b9;
    public static final int lblNUMAGENCIA1=0x7f0904ba;
    public static final int lblNUMAGENCIA2=0x7f0904bb;
    public static final int lblNUMASSENTOS=0x7f0904bc;
    public static final int lblNUMBANCO1=0x7f0904bd;
    public static final int lblNUMBANCO2=0x7f0904be;
    /**
     * lblNUMCCONRRENTE2 (0x4bf) and lblNUMCCORRENTE2 (0x4c1) are two separate names with two
     * separate ids, with lblNUMCCORRENTE1 at 0x4c0 between them. The code that reads a view and
     * the place that assigns its id must use the same one of the two spellings.
     */
    public static final int lblNUMCCONRRENTE2=0x7f0904bf;
    public static final int lblNUMCCORRENTE1=0x7f0904c0;
    public static final int lblNUMCCORRENTE2=0x7f0904c1;
    public static final int lblNUMEROCOB=0x7f0904c2;
    public static final int lblNUMEROCOM=0x7f0904c3;
    public static final int lblNUMEROENT=0x7f0904c4;
    public static final int lblOBSENTREGA=0x7f0904c5;
    public static final int lblOBSGERENCIAL=0x7f0904c6;
    /**
     * lblORGAORG at 0x4c7 and lblOrgaoRG at 0x4c9 are distinct ids, and lblObservacoes sits
     * between them at 0x4c8. Choosing between them by case alone selects a different number.
     */
    public static final int lblORGAORG=0x7f0904c7;
    public static final int lblObservacoes=0x7f0904c8;
    public static final int lblOrgaoRG=0x7f0904c9;
    public static final int lblPAISENT=0x7f0904ca;
    public static final int lblPERIODICIDADE=0x7f0904cb;
    public static final int lblPONTOREFER=0x7f0904cc;
    public static final int lblPRACAIBGE=0x7f0904cd;
    public static final int lblPREDIOPROPRIO=0x7f0904ce;
    public static final int lblPosicaoERP=0x7f0904cf;
    public static final int lblPrecoVenda=0x7f0904d0;
    public static final int lblQTCHECKOUT=0x7f0904d1;
    public static final int lblQTCHECKOUTVAREJO=0x7f0904d2;
    public static final int lblRG=0x7f0904d3;
    public static final int lblRecado=0x7f0904d4;
    public static final int lblSIMPLESNACIONAL=0x7f0904d5;
    public static final int lblSITE=0x7f0904d6;
    public static final int lblSetor=0x7f0904d7;
    public static final int lblTELCOB=0x7f0904d8;
    public static final int lblTELCOM=0x7f0904d9;
    public static final int lblTELENT=0x7f0904da;
    public static final int lblTELREFER=0x7f0904db;
    public static final int lblTICKETMEDIO=0x7f0904dc;
    public static final int lblTextViewAtigida=0x7f0904dd;
    public static final int lblTextViewEmbMaster=0x7f0904de;
    public static final int lblTextViewEst=0x7f0904df;
    public static final int lblTextViewEstBloq=0x7f0904e0;
    public static final int lblTextViewEstCont=0x7f0904e1;
    public static final int lblTextViewMeta=0x7f0904e2;
    public static final int lblTextViewNumOrig=0x7f0904e3;
    public static final int lblTextViewQtdVendaMes=0x7f0904e4;
    public static final int lblTitulo=0x7f0904e5;
    public static final int lblTituloContatos=0x7f0904e6;
    public static final int lblTituloRefComerciais=0x7f0904e7;
    public static final int lblTituloRefComercial=0x7f0904e8;
    public static final int lblUnidade=0x7f0904e9;
    public static final int lblValor=0x7f0904ea;
    public static final int lblValorEntrada=0x7f0904eb;
    public static final int lblVisitaDias=0x7f0904ec;
    public static final int lblWHATSAPPCOMERCIAL=0x7f0904ed;
    public static final int left=0x7f0904ee;
    public static final int legacy=0x7f0904ef;
    public static final int legendaCor=0x7f0904f0;
    public static final int legenda_cliente=0x7f0904f1;
    public static final int legenda_cliente_sortimento=0x7f0904f2;
    public static final int legenda_roteiro=0x7f0904f3;
    public static final int length_long=0x7f0904f4;
    public static final int length_short=0x7f0904f5;
    public static final int leyaoutPesquisaCpnCpf=0x7f0904f6;
    public static final int light=0x7f0904f7;
    public static final int linFECP=0x7f0904f8;
    public static final int linPrecoKg=0x7f0904f9;
    public static final int linPrecoUnitario=0x7f0904fa;
    public static final int linSugestaoVendaComissao=0x7f0904fb;
    public static final int linSugestaoVendaComissaoMenor=0x7f0904fc;
    public static final int line1=0x7f0904fd;
    public static final int line3=0x7f0904fe;
    public static final int linear=0x7f0904ff;
    /**
     * Entry 0x4ff on linear (1279) carries to 0x500 here (1280), which is 2131297536 in decimal.
     * The top two bytes stay 0x7f09 as before.
     */
    public static final int linearAltura=0x7f090500;
    public static final int linearBNFVenda=0x7f090501;
    public static final int linearBotoes=0x7f090502;
    public static final int linearBottom=0x7f090503;
    public static final int linearCCValor=0x7f090504;
    public static final int linearCategoria=0x7f090505;
    public static final int linearCheckinEfetuado=0x7f090506;
    public static final int linearChecks=0x7f090507;
    public static final int linearChkOcultarDescMinMax=0x7f090508;
    public static final int linearChkOcultarPrecoMinMax=0x7f090509;
    public static final int linearClasseComissao=0x7f09050a;
    public static final int linearClassificacaoFiscal=0x7f09050b;
    public static final int linearClienteAutorizado=0x7f09050c;
    public static final int linearClienteNomeFantasia=0x7f09050d;
    public static final int linearClienteRecebedor=0x7f09050e;
    public static final int linearCodBarras=0x7f09050f;
    public static final int linearCodBarrasNegociacao=0x7f090510;
    public static final int linearCodFabrica=0x7f090511;
    public static final int linearCodFabricante=0x7f090512;
    public static final int linearConsulta=0x7f090513;
    public static final int linearContainer=0x7f090514;
    public static final int linearContainerRows=0x7f090515;
    public static final int linearContato=0x7f090516;
    public static final int linearContatos=0x7f090517;
    public static final int linearDadosEntrega=0x7f090518;
    public static final int linearDataFaturamento=0x7f090519;
    public static final int linearDataVencimento=0x7f09051a;
    public static final int linearDepto=0x7f09051b;
    public static final int linearDescAcresc=0x7f09051c;
    public static final int linearDescAcrescMax=0x7f09051d;
    public static final int linearDescVendaCaixa=0x7f09051e;
    public static final int linearDetalhesFornec=0x7f09051f;
    public static final int linearDetalhesRefComerciais=0x7f090520;
    public static final int linearEmbalagem=0x7f090521;
    public static final int linearEmbalagemMaster=0x7f090522;
    public static final int linearEndEnt=0x7f090523;
    public static final int linearEstoque=0x7f090524;
    public static final int linearEstoqueBloqueado=0x7f090525;
    public static final int linearEstoqueContabil=0x7f090526;
    public static final int linearExibePrecoIPI=0x7f090527;
    public static final int linearFiltroFilial=0x7f090528;
    public static final int linearFiltroFornec=0x7f090529;
    public static final int linearFiltroPositivacao=0x7f09052a;
    public static final int linearHistoricoCompras=0x7f09052b;
    public static final int linearHost=0x7f09052c;
    public static final int linearInfoAdicionais=0x7f09052d;
    public static final int linearInfoAdicionaisBairro=0x7f09052e;
    /**
     * linearLayout through linearLayout7 hold 0x52f to 0x536. Here the digit happens to equal the
     * offset from linearLayout, but imageView8 above breaks that pattern, so it is no rule to
     * compute ids with.
     */
    public static final int linearLayout=0x7f09052f;
    public static final int linearLayout1=0x7f090530;
    public static final int linearLayout2=0x7f090531;
    public static final int linearLayout3=0x7f090532;
    public static final int linearLayout4=0x7f090533;
    public static final int linearLayout5=0x7f090534;
    public static final int linearLayout6=0x7f090535;
    public static final int linearLayout7=0x7f090536;
    /**
     * linearLayoutBlocoDeCores1 to 3 (0x537 to 0x539) and the viewBlocoDeCores names in the
     * decimal run are different ids, even where their digits match. For example, viewBlocoDeCores1
     * is 2131299432, entry 3176, far from 0x537, which is entry 1335.
     */
    public static final int linearLayoutBlocoDeCores1=0x7f090537;
    public static final int linearLayoutBlocoDeCores2=0x7f090538;
    public static final int linearLayoutBlocoDeCores3=0x7f090539;
    public static final int linearLayoutBotoes=0x7f09053a;
    public static final int linearLayoutBox=0x7f09053b;
    public static final int linearLayoutBtns=0x7f09053c;
    public static final int linearLayoutButtons=0x7f09053d;
    public static final int linearLayoutCaixaFechada=0x7f09053e;
    public static final int linearLayoutCodBarras=0x7f09053f;
    public static final int linearLayoutComissoes=0x7f090540;
    public static final int linearLayoutControleCxFechada=0x7f090541;
    public static final int linearLayoutDadosProduto=0x7f090542;
    public static final int linearLayoutDescMax=0x7f090543;
    public static final int linearLayoutDescontoCabecalho=0x7f090544;
    public static final int linearLayoutDetalhe=0x7f090545;
    public static final int linearLayoutDetalheGarantia=0x7f090546;
    public static final int linearLayoutDetalhesEmbalagem=0x7f090547;
    public static final int linearLayoutEmbMaster=0x7f090548;
    public static final int linearLayoutExtraEmbalagem=0x7f090549;
    public static final int linearLayoutFilialNF=0x7f09054a;
    public static final int linearLayoutFilialRetira=0x7f09054b;
    public static final int linearLayoutFiltro=0x7f09054c;
    public static final int linearLayoutFornecedor=0x7f09054d;
    public static final int linearLayoutGroup=0x7f09054e;
    public static final int linearLayoutHeader=0x7f09054f;
    public static final int linearLayoutInfoExtra=0x7f090550;
    public static final int linearLayoutItemBonificado=0x7f090551;
    public static final int linearLayoutLote=0x7f090552;
    public static final int linearLayoutLucratividade=0x7f090553;
    public static final int linearLayoutMain=0x7f090554;
    public static final int linearLayoutMarca=0x7f090555;
    public static final int linearLayoutMargem=0x7f090556;
    public static final int linearLayoutMenu=0x7f090557;
    public static final int linearLayoutMetas=0x7f090558;
    public static final int linearLayoutPF=0x7f090559;
    public static final int linearLayoutPMC=0x7f09055a;
    public static final int linearLayoutPartilha1=0x7f09055b;
    public static final int linearLayoutPartilha2=0x7f09055c;
    public static final int linearLayoutPartilha3=0x7f09055d;
    public static final int linearLayoutPercAting=0x7f09055e;
    public static final int linearLayoutPercPF=0x7f09055f;
    public static final int linearLayoutPesoMedio=0x7f090560;
    public static final int linearLayoutPesquisa=0x7f090561;
    public static final int linearLayoutPrecoRevista=0x7f090562;
    public static final int linearLayoutPrecoUnit=0x7f090563;
    public static final int linearLayoutRegiao=0x7f090564;
    public static final int linearLayoutReportParams=0x7f090565;
    public static final int linearLayoutTabela=0x7f090566;
    public static final int linearLayoutTabelaPreco=0x7f090567;
    public static final int linearLayoutTotalizadorCampanhadesconto=0x7f090568;
    public static final int linearLayoutTransp=0x7f090569;
    public static final int linearLayoutValorBoleto=0x7f09056a;
    public static final int linearLinhaProdutospinner=0x7f09056b;
    public static final int linearListItensKit=0x7f09056c;
    public static final int linearMarca=0x7f09056d;
    public static final int linearMarcaspinner=0x7f09056e;
    public static final int linearMotivo=0x7f09056f;
    public static final int linearMovimentacao=0x7f090570;
    public static final int linearMultiploQtde=0x7f090571;
    public static final int linearNBM=0x7f090572;
    public static final int linearNumOriginal=0x7f090573;
    public static final int linearObservacao=0x7f090574;
    public static final int linearOpcoesComissaoProfissional=0x7f090575;
    public static final int linearOpcoesManPedido=0x7f090576;
    public static final int linearPedidoTabelaInfoAdicional=0x7f090577;
    public static final int linearPesoBruto=0x7f090578;
    public static final int linearPesoLiquido=0x7f090579;
    public static final int linearPmc=0x7f09057a;
    public static final int linearPrecMinMaxDescAcrescMax=0x7f09057b;
    public static final int linearPreco=0x7f09057c;
    public static final int linearPrecoBaseCC=0x7f09057d;
    public static final int linearPrecoOriginal=0x7f09057e;
    public static final int linearPrecoPrecificado=0x7f09057f;
    public static final int linearPrecoVenda=0x7f090580;
    public static final int linearPrincAtivo=0x7f090581;
    public static final int linearProdImportado=0x7f090582;
    public static final int linearProgress=0x7f090583;
    public static final int linearQtde=0x7f090584;
    public static final int linearQuantidadeAcumulativa=0x7f090585;
    public static final int linearRamoAtividade=0x7f090586;
    public static final int linearRecalculando=0x7f090587;
    public static final int linearReferecnaisComerciais=0x7f090588;
    public static final int linearSecao=0x7f090589;
    public static final int linearSenha=0x7f09058a;
    public static final int linearStatusERP=0x7f09058b;
    public static final int linearSubcategoria=0x7f09058c;
    public static final int linearUltimaCompra=0x7f09058d;
    public static final int linearWatingLocation=0x7f09058e;
    public static final int linear_consulta_pedido_observacoes=0x7f09058f;
    public static final int linear_valor_minimo_acelerador=0x7f090590;
    public static final int linearlayout_cobranca=0x7f090591;
    public static final int linearlayout_conta_ordem_title=0x7f090592;
    public static final int linearlayout_conta_ordem_value=0x7f090593;
    public static final int linearlayout_credito_cliente=0x7f090594;
    public static final int linearlayout_credito_cliente_rotulos=0x7f090595;
    public static final int linearlayout_email_nfe=0x7f090596;
    public static final int linearlayout_limite_credito=0x7f090597;
    public static final int linearlayout_limite_credito_rotulos=0x7f090598;
    public static final int linearlayout_plano_pagto=0x7f090599;
    public static final int linearlayout_plano_pagto_prazo_medio=0x7f09059a;
    public static final int linearlayout_prazo_medio=0x7f09059b;
    public static final int linearlayout_saldo_cc=0x7f09059c;
    public static final int linearlayout_saldo_cc_rotulo=0x7f09059d;
    public static final int linearlayout_tipo_pedido=0x7f09059e;
    public static final int linearlayout_title_venda_ordem=0x7f09059f;
    public static final int linerLayoutScroll=0x7f0905a0;
    public static final int list=0x7f0905a1;
    public static final int listDetalhesFamilias=0x7f0905a2;
    public static final int listLote=0x7f0905a3;
    public static final int listMixNaGondola=0x7f0905a4;
    public static final int listMixPrioritarioNoCheckout=0x7f0905a5;
    public static final int listMode=0x7f0905a6;
    public static final int listPedidoComissaoProduto=0x7f0905a7;
    public static final int listProdutosConcorrencia=0x7f0905a8;
    public static final int listRegistros=0x7f0905a9;
    public static final int listTitle=0x7f0905aa;
    public static final int listView=0x7f0905ab;
    public static final int listViewCampanhasOfertas=0x7f0905ac;
    public static final int listViewChildKit=0x7f0905ad;
    public static final int listViewConcorrentes=0x7f0905ae;
    public static final int listViewConexoes=0x7f0905af;
    public static final int listViewContatos=0x7f0905b0;
    public static final int listViewEstoqueFilial=0x7f0905b1;
    public static final int listViewListaDeLegendas=0x7f0905b2;
    public static final int listViewLote=0x7f0905b3;
    public static final int listViewMsgInbox=0x7f0905b4;
    public static final int listViewPontosValor=0x7f0905b5;
    public static final int listViewProdutosFilhos=0x7f0905b6;
    public static final int listViewProxVisitas=0x7f0905b7;
    public static final int listViewRefComerciais=0x7f0905b8;
    public static final int listViewRestricoesBrindeex=0x7f0905b9;
    public static final int listViewValidacoesBrindeex=0x7f0905ba;
    public static final int listView_CampanhaDesconto_Produtos=0x7f0905bb;
    public static final int listView_ColetaEstoque_Produtos=0x7f0905bc;
    public static final int listView_Itens=0x7f0905bd;
    public static final int listView_Pedidos=0x7f0905be;
    public static final int listView_PrePedido_Produtos=0x7f0905bf;
    public static final int list_filiais=0x7f0905c0;
    public static final int list_item=0x7f0905c1;
    public static final int lista_acoes=0x7f0905c2;
    public static final int listreport=0x7f0905c3;
    public static final int llBTACAODATANASCIMENTO=0x7f0905c4;
    public static final int llBTACAODATANASCIMENTOCON=0x7f0905c5;
    public static final int llCONFIGINI=0x7f0905c6;
    public static final int llCpfCnpj=0x7f0905c7;
    public static final int llDATACONTATONASCIMENTO=0x7f0905c8;
    public static final int llEndereco=0x7f0905c9;
    public static final int llExcluirBase=0x7f0905ca;
    public static final int llExportarBase=0x7f0905cb;
    public static final int llExportarDados=0x7f0905cc;
    public static final int llFantasia=0x7f0905cd;
    public static final int llImportarBase=0x7f0905ce;
    public static final int llImportarDados=0x7f0905cf;
    public static final int llIntervalorValorDescComercial=0x7f0905d0;
    public static final int llLegendas=0x7f0905d1;
    public static final int llLegendas2=0x7f0905d2;
    public static final int llNumeroOriginal=0x7f0905d3;
    public static final int llPercComDescComercial=0x7f0905d4;
    public static final int llPercComDescQtde=0x7f0905d5;
    public static final int llPercComissao=0x7f0905d6;
    /**
     * This is the last field of the hexadecimal run: 0x7f0905d7, entry 1495, or 2131297751 in
     * decimal. The next larger value in the class is loading at 2131297782, entry 1526. So entries
     * 1496 to 1525 belong to no field here.
     */
    public static final int llPlPagDescComercial=0x7f0905d7;
   /**
    * The decimal run starts here. 2131296448 − 2131296256 = 192, so this value is 0x7f0900c0. The
    * run comes after the hexadecimal one in the source, yet its first entries, 192 through 705,
    * lie below edit_query's 752. Its later entries start above 1495, at loading. So no decimal
    * value equals a hexadecimal one, and declaration order says nothing about how values in the
    * two runs compare.
    */
   public static final int activity_campanha_de_brinde_progresso_rcy = 2131296448;
   public static final int adicionarItens = 2131296486;
   public static final int btnAlterar = 2131296587;
   public static final int buttonPesquisar = 2131296669;
   /**
    * The thirteen campanha_de_brinde_progresso_ names from here to the valor_restante field run
    * without a gap from 2131296691 to 2131296703, that is entries 435 to 447, or 0x1b3 to 0x1bf.
    */
   public static final int campanha_de_brinde_progresso_header_cdv_icone = 2131296691;
   public static final int campanha_de_brinde_progresso_header_imv_icone = 2131296692;
   public static final int campanha_de_brinde_progresso_header_txt_linha1 = 2131296693;
   public static final int campanha_de_brinde_progresso_header_txt_linha2 = 2131296694;
   public static final int campanha_de_brinde_progresso_item_lnl_resumo = 2131296695;
   public static final int campanha_de_brinde_progresso_item_txt_situacao_resumo = 2131296696;
   public static final int campanha_de_brinde_progresso_item_txt_tipo = 2131296697;
   public static final int campanha_de_brinde_progresso_item_txt_tipo_codigo = 2131296698;
   public static final int campanha_de_brinde_progresso_item_txt_tipo_medida_total = 2131296699;
   public static final int campanha_de_brinde_progresso_item_txt_valor_atendido = 2131296700;
   public static final int campanha_de_brinde_progresso_item_txt_valor_max = 2131296701;
   public static final int campanha_de_brinde_progresso_item_txt_valor_min = 2131296702;
   public static final int campanha_de_brinde_progresso_item_txt_valor_restante = 2131296703;
   /**
    * cardCabecalho through cardTotais hold entries 454 to 457 (0x1c6 to 0x1c9), and
    * cardViewFamilias follows at 460 (0x1cc). No field in this class holds entries 458 and 459.
    */
   public static final int cardCabecalho = 2131296710;
   public static final int cardDetalhesCampanha = 2131296711;
   public static final int cardMetodologia = 2131296712;
   public static final int cardTotais = 2131296713;
   public static final int cardViewFamilias = 2131296716;
   public static final int checkBoxIncluidoFamilia = 2131296750;
   public static final int checkboxLegenda = 2131296769;
   public static final int descricaoLegenda = 2131296899;
   public static final int dtVirgencia = 2131296940;
   public static final int editDescKit = 2131296946;
   public static final int editTextCodigo = 2131296959;
   /**
    * editTextDescricao at 2131296961 is entry 705, 0x2c1, the largest decimal value below the
    * hexadecimal run. Entries 706 to 751 then belong to no field here, up to edit_query at 752.
    */
   public static final int editTextDescricao = 2131296961;
   /**
    * 2131297782 − 2131296256 = 1526, so loading is 0x7f0905f6. That is 31 entries above
    * llPlPagDescComercial, the top of the hexadecimal run.
    */
   public static final int loading = 2131297782;
   /**
    * progressBar is entry 1697 (0x6a1) and progressBarFamiliaDetalhes is 1702 (0x6a6). The names
    * share a prefix, but the ids are five apart and unrelated.
    */
   public static final int progressBar = 2131297953;
   public static final int progressBarFamiliaDetalhes = 2131297958;
   public static final int rclFamiliaDetalhes = 2131298019;
   public static final int recyclerViewSortimentos = 2131298037;
   public static final int speedview_avaliacao = 2131298162;
   public static final int textViewDescricaoFamilia = 2131298400;
   public static final int textViewNomeSortimento = 2131298444;
   /**
    * textViewOnEmptyList (2131298449, entry 2193, 0x891) and textViewOnError (2131298450, entry
    * 2194) are adjacent ids. Each still needs its own name wherever it is used.
    */
   public static final int textViewOnEmptyList = 2131298449;
   public static final int textViewOnError = 2131298450;
   public static final int textViewQtdeMinFamilia = 2131298468;
   public static final int textViewValorMinFamilia = 2131298494;
   /**
    * The four title fields take entries 2291, 2292, 2294 and 2296 (0x8f3 to 0x8f8). No field in
    * this class holds 2293 or 2295.
    */
   public static final int titleCabecalho = 2131298547;
   public static final int titleDetalhesCampanha = 2131298548;
   public static final int titleMetodologia = 2131298550;
   public static final int titleViewTotais = 2131298552;
   /**
    * 2131298803 − 2131296256 = 2547, so txtCodigo is 0x7f0909f3. This conversion is how a decimal
    * field here lines up with a hexadecimal reference.
    */
   public static final int txtCodigo = 2131298803;
   public static final int txtDataFinal = 2131298834;
   public static final int txtDataInicial = 2131298837;
   public static final int txtDescontoAtigindo = 2131298853;
   public static final int txtDescricao = 2131298859;
   public static final int txtLabelNomeCmapanha = 2131299006;
   public static final int txtMetodologia = 2131299029;
   public static final int txtQtdProdutos = 2131299192;
   public static final int txtQuantidadeAcumulado = 2131299203;
   public static final int txtQuantidadeFamiliasVendaAtual = 2131299207;
   public static final int txtTotalDescontoCampanha = 2131299269;
   public static final int txtTotalItensCampanha = 2131299270;
   /**
    * From here to year_label, 188 fields fill entries 3039 to 3226 (0xbdf to 0xc9a) without a gap,
    * each value one above the one before. That includes the fields with their own doc comments. A
    * new field given a value in this range would collide with an existing one.
    */
   public static final int txtValorAtendidoPedidosCliente = 2131299295;
   public static final int txtValorBase = 2131299296;
   public static final int txtValorBoleto = 2131299297;
   public static final int txtValorComissao = 2131299298;
   public static final int txtValorComissaoListado = 2131299299;
   public static final int txtValorDiferenca = 2131299300;
   public static final int txtValorFecp = 2131299301;
   public static final int txtValorFinalProduto = 2131299302;
   public static final int txtValorIPI = 2131299303;
   public static final int txtValorImpostos = 2131299304;
   public static final int txtValorInadimplente = 2131299305;
   /**
    * txtValorIndeniz (2131299306, entry 3050) and txtValorIndenizacao (2131299307, entry 3051) are
    * separate ids. Either name compiles where the other is meant, but they resolve to different
    * numbers.
    */
   public static final int txtValorIndeniz = 2131299306;
   public static final int txtValorIndenizacao = 2131299307;
   /**
    * 2131299308 fills the step between txtValorIndenizacao at 2131299307 and txtValorKG at
    * 2131299309.
    */
   public static final int txtValorItensComDesconto = 2131299308;
   public static final int txtValorKG = 2131299309;
   public static final int txtValorMedioVenda = 2131299310;
   public static final int txtValorMinParc = 2131299311;
   public static final int txtValorMinimoFamiliaCampanha = 2131299312;
   public static final int txtValorMulta = 2131299313;
   public static final int txtValorPartilha = 2131299314;
   public static final int txtValorPedido = 2131299315;
   public static final int txtValorPrecoFixo = 2131299316;
   public static final int txtValorPrevisto = 2131299317;
   public static final int txtValorProduto = 2131299318;
   public static final int txtValorST = 2131299319;
   public static final int txtValorSemImpostos = 2131299320;
   public static final int txtValorTabela = 2131299321;
   public static final int txtValorTendencia = 2131299322;
   public static final int txtValorTotal = 2131299323;
   public static final int txtValorTotalForcaDeVendas = 2131299324;
   /**
    * txtValorTotalPedido (2131299325) and txtValorTotalPedidos (2131299326) differ by one trailing
    * letter and by one id step. Dropping or adding that letter still compiles, but it refers to
    * the neighbouring id.
    */
   public static final int txtValorTotalPedido = 2131299325;
   public static final int txtValorTotalPedidos = 2131299326;
   public static final int txtValorTotalPedidosCliente = 2131299327;
   public static final int txtValorTotalPedidosSemST = 2131299328;
   public static final int txtValorTotalTelemarketing = 2131299329;
   public static final int txtValorUnidade = 2131299330;
   public static final int txtValorUnidadeOuTotal = 2131299331;
   public static final int txtValorUnit = 2131299332;
   public static final int txtValorVencido = 2131299333;
   public static final int txtValorVenda = 2131299334;
   public static final int txtVencAlvara = 2131299335;
   public static final int txtVencAlvaraAnvisa = 2131299336;
   public static final int txtVencAlvaraFuncionamento = 2131299337;
   public static final int txtVencAlvaraSUS = 2131299338;
   public static final int txtVendaAcum = 2131299339;
   public static final int txtVendaDia = 2131299340;
   public static final int txtVendaFaturada = 2131299341;
   public static final int txtVendaFaturadaSemImpostos = 2131299342;
   public static final int txtVendaLiquida = 2131299343;
   public static final int txtVendaLiquidaSemImpostos = 2131299344;
   public static final int txtVendaPessoaFisica = 2131299345;
   public static final int txtVendaTransmitida = 2131299346;
   public static final int txtVersao = 2131299347;
   public static final int txtViewCodigo = 2131299348;
   public static final int txtViewInformacoesTecnicas = 2131299349;
   public static final int txtViewRestCodigo = 2131299350;
   public static final int txtViewRestDescricao = 2131299351;
   public static final int txtViewRestTipo = 2131299352;
   public static final int txtViewRestValidacao = 2131299353;
   public static final int txtViewRestruturacaoStatus = 2131299354;
   public static final int txtViewTipo = 2131299355;
   public static final int txtViewTipoValor = 2131299356;
   public static final int txtViewTitle = 2131299357;
   public static final int txtViewVlMax = 2131299358;
   public static final int txtViewVlMin = 2131299359;
   public static final int txtViewVolumeEmbalagem = 2131299360;
   public static final int txtVigenciaBrinde = 2131299361;
   public static final int txtVisitaPlanejada = 2131299362;
   public static final int txtVlRepasse = 2131299363;
   public static final int txtVlTabelaFornec = 2131299364;
   public static final int txtVlTotalFornec = 2131299365;
   public static final int txtVolumeEmb = 2131299366;
   public static final int txtWHATSAPPCOMERCIAL = 2131299367;
   public static final int txtWatingLocation = 2131299368;
   public static final int txtXLAcresMax = 2131299369;
   public static final int txtXLPrecoMax = 2131299370;
   public static final int txt_data_venda = 2131299371;
   public static final int txt_desconto_label = 2131299372;
   public static final int txt_embalagem_label = 2131299373;
   public static final int txt_meta_titulo = 2131299374;
   public static final int txt_preco_tabela_label = 2131299375;
   public static final int txt_preco_venda_label = 2131299376;
   public static final int txt_qte_venda = 2131299377;
   public static final int txt_titulo_tela = 2131299378;
   public static final int txt_valorAtual = 2131299379;
   public static final int txt_valor_desc = 2131299380;
   public static final int txt_valor_total_label = 2131299381;
   public static final int txt_valoratual_lbl = 2131299382;
   public static final int txt_vldesc_lbl = 2131299383;
   public static final int txtestDisponivel = 2131299384;
   public static final int txtestcontabilDisponivel = 2131299385;
   public static final int txtlote = 2131299386;
   public static final int txtmixpos = 2131299387;
   public static final int txtpercdescsku = 2131299388;
   public static final int txtreportdate = 2131299389;
   public static final int txtreportid = 2131299390;
   public static final int txtreportpages = 2131299391;
   public static final int txtreporttitle = 2131299392;
   public static final int txtskus = 2131299393;
   public static final int txtskuspedido = 2131299394;
   public static final int txtskutotal = 2131299395;
   public static final int txtvaloratual = 2131299396;
   public static final int txtvalorsku = 2131299397;
   public static final int txtvalortotalsku = 2131299398;
   /**
    * unchecked is entry 3143, that is 0x7f090c47, a resource id like its neighbours and not a
    * state value.
    */
   public static final int unchecked = 2131299399;
   public static final int underline = 2131299400;
   public static final int uniform = 2131299401;
   public static final int unlabeled = 2131299402;
   public static final int up = 2131299403;
   public static final int url = 2131299404;
   public static final int useLogo = 2131299405;
   public static final int usernameWrapper = 2131299406;
   public static final int usuarioMaxPromotorEditText = 2131299407;
   public static final int vAtendimentoRoteiro = 2131299408;
   public static final int vClienteInativo = 2131299409;
   public static final int vDivisor = 2131299410;
   public static final int vDivisor1 = 2131299411;
   public static final int vDivisorBackup = 2131299412;
   public static final int vLinha = 2131299413;
   public static final int vLinhaDireita = 2131299414;
   public static final int vLinhaEsquerda = 2131299415;
   public static final int vPedidoPendente = 2131299416;
   public static final int vPlPagamentoEspecial = 2131299417;
   public static final int vPositivado = 2131299418;
   public static final int valorHint = 2131299419;
   /**
    * 2131299420 keeps the sequence unbroken between valorHint at 2131299419 and the next field.
    */
   public static final int valorMaximoDescontoProgressivo = 2131299420;
   /**
    * valorTotalItemKIT follows at 2131299422.
    */
   public static final int valorPrecoMinimoAcumulado = 2131299421;
   public static final int valorTotalItemKIT = 2131299422;
   /**
    * 2131299423 fills the step between valorTotalItemKIT at 2131299422 and valorVendaItemKit at
    * 2131299424.
    */
   public static final int valorTotalPedidoCliente = 2131299423;
   /**
    * valorVendaItemKit ends in Kit, while valorTotalItemKIT at 2131299422 ends in KIT. Each
    * spelling must be written exactly, and the two ids are 3168 and 3166.
    */
   public static final int valorVendaItemKit = 2131299424;
   public static final int valor_venda = 2131299425;
   public static final int value = 2131299426;
   public static final int vencimento = 2131299427;
   public static final int vertical = 2131299428;
   public static final int vertical_only = 2131299429;
   public static final int view1 = 2131299430;
   public static final int view2 = 2131299431;
   /**
    * In this group, viewBlocoDeCores10MskLegenda (2131299433) comes before
    * viewBlocoDeCores1MskLegenda (2131299437). So the numbers in these names do not give their
    * order by value, and adding one to an id here does not reach the name with the next digit.
    */
   public static final int viewBlocoDeCores1 = 2131299432;
   public static final int viewBlocoDeCores10MskLegenda = 2131299433;
   public static final int viewBlocoDeCores11MskLegenda = 2131299434;
   public static final int viewBlocoDeCores12MskLegenda = 2131299435;
   public static final int viewBlocoDeCores13MskLegenda = 2131299436;
   public static final int viewBlocoDeCores1MskLegenda = 2131299437;
   public static final int viewBlocoDeCores2 = 2131299438;
   public static final int viewBlocoDeCores2MskLegenda = 2131299439;
   public static final int viewBlocoDeCores3 = 2131299440;
   public static final int viewBlocoDeCores3MskLegenda = 2131299441;
   public static final int viewBlocoDeCores4MskLegenda = 2131299442;
   public static final int viewBlocoDeCores5MskLegenda = 2131299443;
   public static final int viewBlocoDeCores6MskLegenda = 2131299444;
   public static final int viewBlocoDeCores7MskLegenda = 2131299445;
   public static final int viewBlocoDeCores8MskLegenda = 2131299446;
   public static final int viewBlocoDeCores9MskLegenda = 2131299447;
   public static final int viewDescItemAcelerador = 2131299448;
   public static final int viewItensAceleradores = 2131299449;
   public static final int viewPager = 2131299450;
   public static final int viewSaldoDisponivelRca = 2131299451;
   public static final int viewSeparador = 2131299452;
   public static final int viewTotalBonificado = 2131299453;
   public static final int viewTotalMenosBonificado = 2131299454;
   public static final int view_mensagem_circular_contador = 2131299455;
   public static final int view_mensagem_circular_personalizada_imv_imagem = 2131299456;
   public static final int view_mensagem_circular_personalizada_progressbar = 2131299457;
   public static final int view_mensagem_circular_personalizada_videoViewWrapper = 2131299458;
   public static final int view_mensagem_circular_personalizada_viv_video = 2131299459;
   public static final int view_offset_helper = 2131299460;
   public static final int view_texto_mensagem_customizada = 2131299461;
   public static final int view_transition = 2131299462;
   public static final int view_tree_lifecycle_owner = 2131299463;
   public static final int viewpump_layout_res = 2131299464;
   public static final int viewpump_tag_id = 2131299465;
   /**
    * visible is 2131299466, that is 0x7f090c8a, entry 3210. Like gone and invisible, it is a
    * resource id, not a visibility setting.
    */
   public static final int visible = 2131299466;
   public static final int webViewIntegracao = 2131299467;
   public static final int webViewLoadReport = 2131299468;
   public static final int web_view = 2131299469;
   /**
    * friday (0x7f090369, entry 873) and wednesday (0x7f090c8e, entry 3214) sit in different runs.
    * The difference between two of these ids has no meaning as a count of days.
    */
   public static final int wednesday = 2131299470;
   public static final int weekGroup = 2131299471;
   public static final int weekGroup2 = 2131299472;
   public static final int weekView = 2131299473;
   public static final int west = 2131299474;
   public static final int wide = 2131299475;
   public static final int withText = 2131299476;
   public static final int wrap = 2131299477;
   /**
    * wrap_content and wrap_content_constrained are ids 3222 and 3223 in this run, not layout size
    * values, so they are only valid where an id is expected.
    */
   public static final int wrap_content = 2131299478;
   public static final int wrap_content_constrained = 2131299479;
   public static final int x_left = 2131299480;
   public static final int x_right = 2131299481;
   /**
    * year_label is the largest value in the class: 2131299482 = 0x7f090c9a, entry 3226. Every
    * value here is a positive int, because the package byte 0x7f leaves the sign bit clear. No
    * field in this class holds 2131299483, one past year_label.
    */
   public static final int year_label = 2131299482;

   /**
    * Being private and empty, this constructor stops code outside the class from creating an
    * instance. All members are static, so callers read them through the class name, as in
    * R$id.year_label.
    */
   private R$id() {
   }
}
