package selratia.android;

/**
 * Integer ids of views, as nested class id of R. Each value is laid out as 0xPPTTEEEE: the top
 * byte 0x7f is the package, the next byte 0x09 is the type shared by every id here, and the low 16
 * bits are the entry index. For example, 0x7f090460 splits into package 0x7f, type 0x09 and entry
 * 0x0460 (1120). The numbers must match the resource table packaged with the app.
 * View.findViewById returns null when no view in the searched hierarchy carries the given id. A
 * static final int with a constant initializer is copied into every class that reads it at compile
 * time, so a changed value here is not seen by callers until they are recompiled.
 */
public final class R$id {
    /**
     * The entry index rises by exactly one per line in byte order of the names. This first entry
     * sits at 0x0460, so the entry for a name can be found by counting lines from here.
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
    /**
     * This name sorts ahead of lblAssunto because ordering is by byte value and case-sensitive:
     * after the shared "lb", uppercase 'L' (0x4C) comes before lowercase 'l' (0x6C).
     */
    public static final int lbLOBS=0x7f09046c;
    public static final int lblAssunto=0x7f09046d;
    public static final int lblAte=0x7f09046e;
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
     * lblCLIENTE (0x7f090479) and lblCliente (0x7f090493) are separate ids that differ only in
     * case. A lookup that mixes them up finds a different view or none.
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
    /**
     * Uppercase names sort before mixed-case ones, which is why this entry comes 0x1a entries
     * after lblCLIENTE despite the similar spelling.
     */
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
    /**
     * lblFANTASIA (0x7f0904aa) and lblFantasia (0x7f0904ae) are distinct ids. The same applies to
     * lblORGAORG and lblOrgaoRG further down.
     */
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
     * lblNUMCCONRRENTE2 (0x7f0904bf) and lblNUMCCORRENTE2 (0x7f0904c1) are two different ids
     * despite the near-identical names. Each layout reference resolves only to the exact spelling
     * it uses.
     */
    public static final int lblNUMCCONRRENTE2=0x7f0904bf;
    public static final int lblNUMCCORRENTE1=0x7f0904c0;
    public static final int lblNUMCCORRENTE2=0x7f0904c1;
    public static final int lblNUMEROCOB=0x7f0904c2;
    public static final int lblNUMEROCOM=0x7f0904c3;
    public static final int lblNUMEROENT=0x7f0904c4;
    public static final int lblOBSENTREGA=0x7f0904c5;
    public static final int lblOBSGERENCIAL=0x7f0904c6;
    public static final int lblORGAORG=0x7f0904c7;
    public static final int lblObservacoes=0x7f0904c8;
    /**
     * lblOrgaoRG (0x7f0904c9) is two entries after lblORGAORG (0x7f0904c7) because lblObservacoes
     * sorts between them in byte order.
     */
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
    /**
     * The name is used exactly as spelled. Code referring to a corrected spelling would not
     * compile against this class.
     */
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
     * The unsuffixed linearLayout sorts before linearLayout1..7, so it takes 0x052f and the
     * numbered ones follow it as 0x0530..0x0536.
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
     * Names with a numeric suffix sort by character, not numeric value. That holds here only
     * because each suffix is a single digit.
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
    public static final int linearLayoutDescMax;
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
    public static final int linearQuantidadeAcumulativa;
    public static final int linearRamoAtividade=0x7f090586;
    public static final int linearRecalculando=0x7f090587;
    /**
     * The name is used exactly as spelled. Layout references must use the same spelling to resolve
     * to 0x7f090588.
     */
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
    public static final int listDetalhesFamilias;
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
     * This is the last entry shown, at 0x05d7. From 0x0460 through 0x05d7 there are 0x177 + 1 =
     * 376 consecutive entry indexes.
     */
    public static final int llPlPagDescComercial=0x7f0905d7;
}
