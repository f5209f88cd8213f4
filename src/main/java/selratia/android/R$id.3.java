package selratia.android;

// View resource identifiers.
public final class R$id {
   /**
    * Every field from here down to txtTotalItensCampanha has no initializer. Each is a blank final
    * that the static block at the end of the class assigns exactly once. Leaving one unassigned,
    * or assigning one twice, is a compile error. Because these fields are not compile-time
    * constants, they cannot be used as switch case labels or annotation values. Reading one also
    * forces this class to be initialized first.
    */
   public static final int activity_campanha_de_brinde_progresso_rcy;
   public static final int adicionarItens;
   public static final int btnAlterar;
   public static final int buttonPesquisar;
   public static final int campanha_de_brinde_progresso_header_cdv_icone;
   public static final int campanha_de_brinde_progresso_header_imv_icone;
   public static final int campanha_de_brinde_progresso_header_txt_linha1;
   public static final int campanha_de_brinde_progresso_header_txt_linha2;
   public static final int campanha_de_brinde_progresso_item_lnl_resumo;
   public static final int campanha_de_brinde_progresso_item_txt_situacao_resumo;
   public static final int campanha_de_brinde_progresso_item_txt_tipo;
   public static final int campanha_de_brinde_progresso_item_txt_tipo_codigo;
   public static final int campanha_de_brinde_progresso_item_txt_tipo_medida_total;
   public static final int campanha_de_brinde_progresso_item_txt_valor_atendido;
   public static final int campanha_de_brinde_progresso_item_txt_valor_max;
   public static final int campanha_de_brinde_progresso_item_txt_valor_min;
   public static final int campanha_de_brinde_progresso_item_txt_valor_restante;
   public static final int cardCabecalho;
   public static final int cardDetalhesCampanha;
   public static final int cardMetodologia;
   public static final int cardTotais;
   public static final int cardViewFamilias;
   public static final int checkBoxIncluidoFamilia;
   public static final int checkboxLegenda;
   public static final int descricaoLegenda;
   public static final int dtVirgencia;
   public static final int editDescKit;
   public static final int editTextCodigo;
   public static final int editTextDescricao;
   public static final int emptyView;
   public static final int expandableListView;
   public static final int filtro_de_produtos_com_abas_btn_cancelar;
   public static final int filtro_de_produtos_com_abas_btn_ok;
   public static final int filtro_de_produtos_com_abas_tbl;
   public static final int filtro_de_produtos_com_abas_vpg;
   public static final int frag_legendas_produto_btn_avancado;
   public static final int frag_legendas_produto_btn_limpar;
   public static final int frag_legendas_produto_rcy;
   public static final int frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo;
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
   public static final int iconeLegenda;
   public static final int imgButtonDetailsFamily;
   public static final int item_campanha_sqp_tv_data_fim;
   public static final int item_campanha_sqp_tv_data_inicio;
   public static final int item_campanha_sqp_tv_descricao;
   public static final int linearLayoutDescMax;
   public static final int linearQuantidadeAcumulativa;
   public static final int listDetalhesFamilias;
   public static final int loading;
   public static final int progressBar;
   public static final int progressBarFamiliaDetalhes;
   public static final int rclFamiliaDetalhes;
   public static final int recyclerViewSortimentos;
   public static final int speedview_avaliacao;
   public static final int textViewDescricaoFamilia;
   public static final int textViewNomeSortimento;
   public static final int textViewOnEmptyList;
   public static final int textViewOnError;
   public static final int textViewQtdeMinFamilia;
   public static final int textViewValorMinFamilia;
   public static final int titleCabecalho;
   public static final int titleDetalhesCampanha;
   public static final int titleMetodologia;
   public static final int titleViewTotais;
   public static final int txtCodigo;
   public static final int txtDataFinal;
   public static final int txtDataInicial;
   public static final int txtDescontoAtigindo;
   public static final int txtDescricao;
   public static final int txtLabelNomeCmapanha;
   public static final int txtMetodologia;
   public static final int txtQtdProdutos;
   public static final int txtQuantidadeAcumulado;
   public static final int txtQuantidadeFamiliasVendaAtual;
   public static final int txtTotalDescontoCampanha;
   public static final int txtTotalItensCampanha;
   /**
    * From here on, every field is initialized in place, so each is a compile-time constant.
    * Classes that use these fields copy the number into their own code when they are compiled.
    * Editing a value here therefore changes nothing for classes already compiled against the old
    * value.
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
   public static final int txtValorIndeniz = 2131299306;
   public static final int txtValorIndenizacao = 2131299307;
   /**
    * This field is a blank final, unlike the constants around it. The static block gives it
    * 2131299308, which fills the step between txtValorIndenizacao at 2131299307 and txtValorKG at
    * 2131299309. Because it is not a constant, it cannot appear as a case label, while its
    * neighbours can.
    */
   public static final int txtValorItensComDesconto;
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
    * This field is a blank final and is set to 2131299420 in the static block. That keeps the
    * sequence unbroken between valorHint at 2131299419 and the next field.
    */
   public static final int valorMaximoDescontoProgressivo;
   /**
    * This field is a blank final and is set to 2131299421 in the static block. valorTotalItemKIT
    * follows at 2131299422.
    */
   public static final int valorPrecoMinimoAcumulado;
   public static final int valorTotalItemKIT = 2131299422;
   /**
    * This field is a blank final and is set to 2131299423 in the static block. That fills the step
    * between valorTotalItemKIT at 2131299422 and valorVendaItemKit at 2131299424.
    */
   public static final int valorTotalPedidoCliente;
   public static final int valorVendaItemKit = 2131299424;
   public static final int valor_venda = 2131299425;
   public static final int value = 2131299426;
   public static final int vencimento = 2131299427;
   public static final int vertical = 2131299428;
   public static final int vertical_only = 2131299429;
   public static final int view1 = 2131299430;
   public static final int view2 = 2131299431;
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
   public static final int visible = 2131299466;
   public static final int webViewIntegracao = 2131299467;
   public static final int webViewLoadReport = 2131299468;
   public static final int web_view = 2131299469;
   public static final int wednesday = 2131299470;
   public static final int weekGroup = 2131299471;
   public static final int weekGroup2 = 2131299472;
   public static final int weekView = 2131299473;
   public static final int west = 2131299474;
   public static final int wide = 2131299475;
   public static final int withText = 2131299476;
   public static final int wrap = 2131299477;
   public static final int wrap_content = 2131299478;
   public static final int wrap_content_constrained = 2131299479;
   public static final int x_left = 2131299480;
   public static final int x_right = 2131299481;
   public static final int year_label = 2131299482;

   /**
    * The constructor is private because the class only holds static values and is never meant to
    * have instances.
    */
   private R$id() {
   }

   static {
      // This block runs once, when the class is first initialized, and is the only place the blank
      // finals get their values. No assignment reads another field, so the order of the lines has
      // no effect. Every blank final declared above needs exactly one line here. A value chosen
      // here must not repeat any constant in the class.
      activity_campanha_de_brinde_progresso_rcy = 2131296448;
      adicionarItens = 2131296486;
      btnAlterar = 2131296587;
      buttonPesquisar = 2131296669;
      campanha_de_brinde_progresso_header_cdv_icone = 2131296691;
      campanha_de_brinde_progresso_header_imv_icone = 2131296692;
      campanha_de_brinde_progresso_header_txt_linha1 = 2131296693;
      campanha_de_brinde_progresso_header_txt_linha2 = 2131296694;
      campanha_de_brinde_progresso_item_lnl_resumo = 2131296695;
      campanha_de_brinde_progresso_item_txt_situacao_resumo = 2131296696;
      campanha_de_brinde_progresso_item_txt_tipo = 2131296697;
      campanha_de_brinde_progresso_item_txt_tipo_codigo = 2131296698;
      campanha_de_brinde_progresso_item_txt_tipo_medida_total = 2131296699;
      campanha_de_brinde_progresso_item_txt_valor_atendido = 2131296700;
      campanha_de_brinde_progresso_item_txt_valor_max = 2131296701;
      campanha_de_brinde_progresso_item_txt_valor_min = 2131296702;
      campanha_de_brinde_progresso_item_txt_valor_restante = 2131296703;
      cardCabecalho = 2131296710;
      cardDetalhesCampanha = 2131296711;
      cardMetodologia = 2131296712;
      cardTotais = 2131296713;
      cardViewFamilias = 2131296716;
      checkBoxIncluidoFamilia = 2131296750;
      checkboxLegenda = 2131296769;
      descricaoLegenda = 2131296899;
      dtVirgencia = 2131296940;
      editDescKit = 2131296946;
      editTextCodigo = 2131296959;
      editTextDescricao = 2131296961;
      emptyView = 2131297021;
      expandableListView = 2131297050;
      filtro_de_produtos_com_abas_btn_cancelar = 2131297070;
      filtro_de_produtos_com_abas_btn_ok = 2131297071;
      filtro_de_produtos_com_abas_tbl = 2131297074;
      filtro_de_produtos_com_abas_vpg = 2131297075;
      frag_legendas_produto_btn_avancado = 2131297095;
      frag_legendas_produto_btn_limpar = 2131297096;
      frag_legendas_produto_rcy = 2131297098;
      frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo = 2131297099;
      frag_modo_pesquisa_produto_rdb_codigo_de_barras = 2131297101;
      frag_modo_pesquisa_produto_rdb_codigo_de_fabrica = 2131297102;
      frag_modo_pesquisa_produto_rdb_codigo_fornecedor = 2131297103;
      frag_modo_pesquisa_produto_rdb_codigo_produto_principal = 2131297104;
      frag_modo_pesquisa_produto_rdb_departamento = 2131297105;
      frag_modo_pesquisa_produto_rdb_descricao = 2131297106;
      frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas = 2131297107;
      frag_modo_pesquisa_produto_rdb_descricao_e_marca = 2131297108;
      frag_modo_pesquisa_produto_rdb_fornecedor = 2131297109;
      frag_modo_pesquisa_produto_rdb_linha_de_produto = 2131297110;
      frag_modo_pesquisa_produto_rdb_marca = 2131297111;
      frag_modo_pesquisa_produto_rdb_numero_original = 2131297112;
      frag_modo_pesquisa_produto_rdb_principio_ativo = 2131297113;
      frag_modo_pesquisa_produto_rdb_secao = 2131297114;
      frag_modo_pesquisa_produto_rdg = 2131297115;
      iconeLegenda = 2131297171;
      imgButtonDetailsFamily = 2131297213;
      item_campanha_sqp_tv_data_fim = 2131297280;
      item_campanha_sqp_tv_data_inicio = 2131297281;
      item_campanha_sqp_tv_descricao = 2131297282;
      linearLayoutDescMax = 2131297603;
      linearQuantidadeAcumulativa = 2131297669;
      listDetalhesFamilias = 2131297698;
      loading = 2131297782;
      progressBar = 2131297953;
      progressBarFamiliaDetalhes = 2131297958;
      rclFamiliaDetalhes = 2131298019;
      recyclerViewSortimentos = 2131298037;
      speedview_avaliacao = 2131298162;
      textViewDescricaoFamilia = 2131298400;
      textViewNomeSortimento = 2131298444;
      textViewOnEmptyList = 2131298449;
      textViewOnError = 2131298450;
      textViewQtdeMinFamilia = 2131298468;
      textViewValorMinFamilia = 2131298494;
      titleCabecalho = 2131298547;
      titleDetalhesCampanha = 2131298548;
      titleMetodologia = 2131298550;
      titleViewTotais = 2131298552;
      txtCodigo = 2131298803;
      txtDataFinal = 2131298834;
      txtDataInicial = 2131298837;
      txtDescontoAtigindo = 2131298853;
      txtDescricao = 2131298859;
      txtLabelNomeCmapanha = 2131299006;
      txtMetodologia = 2131299029;
      txtQtdProdutos = 2131299192;
      txtQuantidadeAcumulado = 2131299203;
      txtQuantidadeFamiliasVendaAtual = 2131299207;
      txtTotalDescontoCampanha = 2131299269;
      txtTotalItensCampanha = 2131299270;
      // This value must equal the slot between txtValorIndenizacao at 2131299307 and txtValorKG at
      // 2131299309. Changing it to any other number would collide with or break the run declared
      // above.
      txtValorItensComDesconto = 2131299308;
      // Together with the next two lines, this fills 2131299420, 2131299421 and 2131299423 around
      // the constant valorTotalItemKIT at 2131299422. Any change must keep these numbers apart
      // from those of valorHint and valorVendaItemKit.
      valorMaximoDescontoProgressivo = 2131299420;
      valorPrecoMinimoAcumulado = 2131299421;
      valorTotalPedidoCliente = 2131299423;
   }
}
