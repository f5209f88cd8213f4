package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Carcaca;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.Produto;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.FreteProduto;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

    /**
     * Loads one product for the order's price table, region and branch. Filter fragments and
     * column variants are built from user access and order settings before the query runs, then
     * the initial quantity and pickup branch are derived. Returns null when no row matches.
     */
    public Produto CarregarProduto(Filial filial, int numRegiao, int tabelaPedido, int codigoProduto,
                                   Integer codFilial, Boolean semEstoque, int numCasasDecimaisVenda,
                                   int codUsuario, Boolean apenasFornecedorAtivos, Boolean retirarmesmofilial,
                                   String codDistrib, Long codauxiliar, boolean consideraFornecedor, boolean brokerconfigureted) {

        // Fragments collected here fill the {VADITIONALPARAM}, {PARAM} and {PARAMPMC} placeholders
        // of the base query. An empty builder removes its placeholder.
        StringBuilder VADITIONALPARAM = new StringBuilder();
        StringBuilder PARAM = new StringBuilder();
        StringBuilder PARAMPMC = new StringBuilder();
        final String comandoTxt = SQLProdutos.CarregarProduto();

        if (apenasFornecedorAtivos) {
            if (consideraFornecedor) {
                // The filter applies only when both flags are set, and it keeps only products
                // whose supplier matched a row in MXSUSURFORNEC.
                VADITIONALPARAM.append(" AND (CASE WHEN MXSUSURFORNEC.codfornec IS NULL THEN 'N' ELSE 'S' END) = 'S' ");
            }
        }

        if (!Primitives.IsNullOrEmpty(codDistrib)) {
            if(!App.getRepresentante().isPermiteProdSemDistribuicao()){
                // Single quotes are doubled so a quote inside the code stays part of the SQL
                // literal. The supplier's distribution code takes precedence, and the product's is
                // used only when the supplier has none.
                VADITIONALPARAM.append(String.format(" AND IFNULL(MXSFORNEC.CODDISTRIB, MXSPRODUT.CODDISTRIB) = '%s' ", codDistrib.replace("'", "''")));
            }
        }

        if(App.getPedido().getFilial().isUtilizaControleMedicamentos()){
            PARAM.append("inner join mxstribut on mxstribut.codst = mxstabpr.codst ");
            PARAMPMC.append("IFNULL(mxstribut.usapmcbasest, 'N') usapmcbasest,");
        }

        // Restrição de acesso do usuário por fornecedor, departamento e seção
        if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ||
                App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Secao)){

            VADITIONALPARAM.append(" AND (");

            // Com restrição de acessos admin as entidades são combinadas com AND, senão com OR
            if (App.getPedido() != null &&
                    App.getPedido().getConfiguracoes() != null &&
                    App.getPedido().getConfiguracoes().isRestringirAcessosAdmin()){

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                    // The code pairs CODENTIDADE 2 with supplier, 3 with department and 4 with
                    // section in MXSACESSOENTIDADES.
                    VADITIONALPARAM.append(String.format(
                            " MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) "
                            , App.getUsuario().getId()));
                }

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                    // The AND prefix appears only when an earlier entity clause was appended, so
                    // the first condition inside the parentheses never starts with an operator.
                    VADITIONALPARAM.append(String.format(
                            " %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) "
                                , (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) ? "AND" : "", App.getUsuario().getId()));
                }

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                    VADITIONALPARAM.append(String.format(
                            " %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) "
                                , (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                                    App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) ? "AND" : "", App.getUsuario().getId()));
                }

            }else{

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                    VADITIONALPARAM.append(String.format(
                            " MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) "
                            , App.getUsuario().getId()));
                }

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                    VADITIONALPARAM.append(String.format(
                            " %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) "
                                , (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) ? "OR" : "", App.getUsuario().getId()));
                }

                if (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                    VADITIONALPARAM.append(String.format(
                            " %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) "
                                , (App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                                App.getUsuario().getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) ? "OR" : "", App.getUsuario().getId()));
                }

            }

            VADITIONALPARAM.append(") ");
        }

        String colunaMultiplo;
        if((App.getPedido() != null
        && App.getPedido().getConfiguracoes() != null
        && App.getPedido().getConfiguracoes().isValidaMultDisdal()) ? true : false){
            if (App.getPedido() != null
                    && App.getPedido().getCliente() != null
                    && App.getPedido().getCliente().getConfiguracoes().isValidarMultiploVenda()){
                // With the DISDAL check on, a missing value falls back to 1 directly. The zero
                // check of the default branch is not applied here.
                colunaMultiplo = comandoTxt.replace("{MULTIPLO}", "IFNULL(mxsprodfilial.multiplo, 1) AS multiplo");
            } else {
                colunaMultiplo = comandoTxt.replace("{MULTIPLO}", "IFNULL(mxsprodut.multiplo,1) AS multiplo");
            }
        } else {
            // The branch value is preferred over the product value, and both null and 0 become 1.
            // Example: branch null with product 0 gives 1, and branch 6 gives 6.
            colunaMultiplo = comandoTxt.replace("{MULTIPLO}", "(case when IFNULL (mxsprodfilial.multiplo, mxsprodut.multiplo) = 0 then 1 else IFNULL (IFNULL (mxsprodfilial.multiplo, mxsprodut.multiplo), 1) end) AS multiplo");
        }

        String comandoTxtFiltroObsProduto = "";
        if((App.getPedido() != null
        && App.getPedido().getConfiguracoes() != null
        && App.getPedido().getConfiguracoes().isPermiteVendaProdutosEq()) ? true : false){
            //Nao filtrar EQ
            comandoTxtFiltroObsProduto = colunaMultiplo.replace("{FILTRAR_OBS_PRODUTO}", " AND IFNULL (mxsprodut.obs, 'XX') NOT IN ('PV') ");
        }else{
            //Filtrar EQ
            comandoTxtFiltroObsProduto = colunaMultiplo.replace("{FILTRAR_OBS_PRODUTO}", " AND IFNULL (mxsprodut.obs, 'XX') NOT IN ('PV', 'EQ') ");
        }

        if (App.getPedido().getConfiguracoes().isHabilitaVlUnitEmbalagemProcFrios()) {
            // This filter refers to :codfilial, which is bound from filial.getCodigo() further
            // down. Renaming either side breaks the query.
            comandoTxtFiltroObsProduto = comandoTxtFiltroObsProduto.replace("{FILTRO_MXSEMBALAGEM}", " and mxsembalagem.codfilial = :codfilial\n");
        } else {
            comandoTxtFiltroObsProduto = comandoTxtFiltroObsProduto.replace("{FILTRO_MXSEMBALAGEM}", " ");
        }

        DataCommand comando = DBManager().GetCommand();
        // {INDEXPRECO} is spliced in as text, which is possible only because tabelaPedido is an
        // int and yields digits only. Every other value goes through the named parameters below.
        comando.setCommandText(comandoTxtFiltroObsProduto
                    .replace("{INDEXPRECO}", Integer.toString(tabelaPedido))
                    .replace("{VADITIONALPARAM}", VADITIONALPARAM.toString())
                    .replace("{PARAM}", PARAM.toString())
                    .replace("{PARAMPMC}", PARAMPMC.toString())
        );
        comando.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        comando.Parameters.add("codprod", DataParameter.DataType.NUMBER, codigoProduto);
        comando.Parameters.add("codfilial", DataParameter.DataType.STRING, filial.getCodigo());
        comando.Parameters.add("numcasasdecvenda", DataParameter.DataType.NUMBER, numCasasDecimaisVenda);
        comando.Parameters.add("codusur", DataParameter.DataType.NUMBER, codUsuario);
        // These two are bound as "true"/"false" through String.valueOf, unlike broker and usaemb,
        // which use "S"/"N". The SQL comparisons must match each form.
        comando.Parameters.add("utilizavendaporembalagem", DataParameter.DataType.STRING, String.valueOf(filial.isUtilizaVendaPorEmbalagem()));

        //Verificar se representante e nova venda por embalagem (filial).
        comando.Parameters.add("precoporembalagem", DataParameter.DataType.STRING, String.valueOf(filial.isUtilizaPrecoPorEmbalagem()));

        comando.Parameters.add("broker", DataParameter.DataType.STRING, brokerconfigureted ? "S" : "N");

        //Verifica se representante é excessão de nova venda por embalagem e necessita usar campo preço por embalagem.
        if (App.getPedido() != null) {
            if (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem()
                    || (App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())) {
                comando.Parameters.add("usaemb", DataParameter.DataType.STRING, "S");
            } else {
                comando.Parameters.add("usaemb", DataParameter.DataType.STRING, "N");
            }
        } else {
            comando.Parameters.add("usaemb", DataParameter.DataType.STRING, "N");
        }

        //Parâmetros que interferem na quantidade inicial do produto.
        boolean isUsarMultiploQte = (App.getPedido() != null
                                        && App.getPedido().getConfiguracoes() != null
                                        && App.getPedido().getConfiguracoes().isUsarMultiploQte()
                                    );

        boolean isIniciaQtdeUm = (App.getPedido() != null
                                        && App.getPedido().getConfiguracoes() != null
                                        && App.getPedido().getConfiguracoes().isIniciaQtdeUm()
                                    );

        boolean isIniciarNegociacaoQtdeMultiplo = (App.getPedido() != null
                && App.getPedido().getConfiguracoes() != null
                && App.getPedido().getConfiguracoes().isIniciarNegociacaoQtdeMultiplo()
        );

        boolean isIniciarComunidade = (App.getPedido() != null
                && App.getPedido().getConfiguracoes() != null
                && App.getPedido().getConfiguracoes().isIniciarcomunidade()
        );


        DataReader dr = DBManager().getDbReader(comando);
        Produto p = null;
        boolean consideraMultiploMaiorQueUm;
        boolean consideraQuantidademaiorQueUm;
        // Each row overwrites p, so when the query returns several rows only the last one is
        // returned. When it returns none, p stays null and the retirement-branch block below is
        // skipped.
        while (dr.Read()) {
            p = new Produto();

            p.setCodigo(dr.getInt("codprod"));
            // Only the value 1 marks a product as priced by packaging.
            p.setProdutoPrecificadoEmbalagem(dr.getInt("precificadoembalagem") == 1);
            p.setCodigoPrincipal(dr.getInt("CODPRODPRINC"));
            p.setDescricao(dr.getString("descricao"));
            p.setEmbalagem(dr.getString("embalagem"));
            p.setMarca(dr.getString("marca"));
            p.setCodigoMarca(dr.getInt("codmarca"));
            p.setVolume(dr.getDouble("volume"));
            p.setpTabela(dr.getDouble("ptabela"));
            p.setEstoqueBloqueado(dr.getDouble("qtbloqueada"));
            p.setCalcularIPI(dr.getString("calcularipi").equals("S"));
            p.setCalcularIpiProdFilial(dr.getString("calculaipiprodfilial"));
            p.setPrecoMaxConsum(dr.getDouble("precomaxconsum"));
            p.setPrecoMaxConsumTab(dr.getDouble("precomaxconsumtab"));
            p.setUsaMultiplo(dr.getString("usamultiplo").equals("S"));
            p.setIsentostcozinhaindustrial(dr.getString("isentostcozinhaindustrial").equals("S"));

            p.setProdutoUltimaCompra(dr.getDouble("vlultpcompra"));
            p.setProdutoValorUltTent(dr.getDouble("valorultent"));

            p.setCodlinhaprod(dr.getLong("codlinhaprod"));

            // Prices are rounded to numCasasDecimaisVenda with halves away from zero. Example:
            // 0.125 at 2 places gives 0.13.
            p.setPrecoTabelaIdx(norvavan.android.Data.Utilities.Math.round(dr.getDouble("pvenda"), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
            // A null wholesale price stays null instead of being rounded to a number.
            if(dr.getDoubleOrNull("pvendaatac") != null)
                p.setPrecoTabelaAtacadoIdx(norvavan.android.Data.Utilities.Math.round(dr.getDoubleOrNull("pvendaatac").doubleValue(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
            else
                p.setPrecoTabelaAtacadoIdx(dr.getDoubleOrNull("pvendaatac"));
            p.setPrecoVenda1(norvavan.android.Data.Utilities.Math.round(dr.getDouble("pvenda1"), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
            p.setValorUltimaEntradaMes(dr.getDouble("vlultentmes"));
            p.setPrecoRevista(norvavan.android.Data.Utilities.Math.round(dr.getDouble("precorevista"), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
            p.setPrecoFabrica(dr.getDoubleOrNull("custorep"));
            p.setPrecoMaximoConsumidor(dr.getDoubleOrNull("precomaxconsum"));
            p.setClasseComissao(dr.getStringOrNull("classecomissao"));
            p.setCustoReposicaoZonaFranca(dr.getDouble("custorepzfm"));
            p.setUnidade(dr.getString("unidade"));
            p.setUnidadePadrao(dr.getString("unidadepadrao"));
            p.setUnidadeMaster(dr.getString("unidademaster"));
            p.setPesoPeca(dr.getDouble("pesopeca"));
            p.setPesoBrutoMaster(dr.getDouble("pesobrutomaster"));
            p.setPercDiferencaKgFrio(dr.getDouble("percdiferencakgfrio"));
            p.setPesoVariavel(dr.getString("unidade").equals("S"));
            p.setPercBonificVenda(dr.getDouble("percbonificvenda"));
            p.setPrecoMinimo(dr.getDoubleOrNull("PRECOMINIMOVENDA"));
            p.setPrecoMinimoSemFator(p.getPrecoMinimo());
            p.setFilial(dr.isNull("codfilial") == true ? null : dr.getString("codfilial"));
            p.setObs(dr.getString("obs"));
            p.setAceitaTrocaInservivel(dr.getString("aceitatrocainservivel").equals("S"));
            p.setCodInservivel(dr.getInt("codinservivel"));


            p.setClasse(dr.getString("classe"));
            p.setPrecoColunaPVenda(dr.getDouble("colunapvenda"));
            if (p.isAceitaTrocaInservivel() && p.getCodInservivel() != 0) {
                // The carcass price is looked up only when the product accepts the trade and has a
                // nonzero code. Otherwise it is left unset.
                p.setPrecoCarcaca(new Carcaca().pegarValorCarcaca(p.getCodInservivel()));
            }

            p.setClasse(dr.getString("classe"));
            p.setPrecoColunaPVenda(dr.getDouble("colunapvenda"));
            // A null precofixo counts as false, not as an error.
            p.setPrecoFixo(!(dr.isNull("precofixo")) && dr.getString("precofixo").equals("S"));
            p.setCodBarras1(dr.getLongOrNull("codbarras1"));
            p.setCodBarras2(dr.getLongOrNull("codbarras2"));
            p.setPrecoVendaSemImpostoBanco(dr.getDoubleOrNull("pvendasemimposto"));

            p.setPrecoFixo(dr.isNull("precofixo")?false : dr.getString("precofixo").equals("S"));
            p.setCodBarras1(dr.getLongOrNull("codbarras1"));
            p.setCodBarras2(dr.getLongOrNull("codbarras2"));
            p.setPrecoVendaSemImpostoBanco(dr.getDoubleOrNull("pvendasemimposto"));


            Fornecedor fornecedor = new Fornecedor();
            fornecedor.setCodigo(dr.getInt("codfornec"));
            fornecedor.setNome(dr.getString("fornecedor"));
            p.setFornecedor(fornecedor);

            DepartamentoProduto departamento = new DepartamentoProduto();
            departamento.setCodigo(dr.getInt("codepto"));
            departamento.setNome(dr.getString("depto"));
            p.setDepartamento(departamento);

            SecaoProduto secaoProduto = new SecaoProduto();
            secaoProduto.setCodigo(dr.getInt("codsec"));
            secaoProduto.setNome(dr.getString("secao"));
            p.setSecao(secaoProduto);

            CategoriaProduto categoriaProduto = new CategoriaProduto();
            categoriaProduto.setCodigo(dr.getInt("codcategoria"));
            categoriaProduto.setNome(dr.getString("categoria"));
            p.setCategoria(categoriaProduto);

            SubcategoriaProduto subcategoriaProduto = new SubcategoriaProduto();
            subcategoriaProduto.setCodigo(dr.getInt("codsubcategoria"));
            p.setSubCategoria(subcategoriaProduto);

            p.setPesoBruto(dr.getDouble("pesobruto"));
            p.setPesoLiquido(dr.getDouble("pesoliquido"));
            p.setPrazoMedioVenda(dr.getLongOrNull("PRAZOMEDIOVENDA"));
            p.setCodigoDistribuicao(dr.getString("CodDistribuicao"));
            p.setPercDescontoFlexivel(dr.getDouble("PERDESCMAX"));
            p.setPercDescontoFlexivelBalcao(dr.getDouble("PERDESCMAXBALCAO"));

            FreteProduto frete = new FreteProduto();
            frete.setFreteEspecial(dr.getString("FRETEESPECIAL").equals("S"));
            frete.setDescontaFrete(dr.getString("DESCONTAFRETE").equals("S"));
            frete.setPercFrete(dr.getDouble("PERFRETE"));
            frete.setPercDescontoFreteFOB(dr.getDouble("PERDESCFOB"));
            p.setFrete(frete);

            p.setQtUnit(dr.getDouble("QTUNIT"));
            p.setQtUnitCX(dr.getDouble("QTUNITCX"));
            p.setTipoEstoque(dr.getString("TIPOESTOQUE"));
            p.setTipoComissao(dr.getString("TIPOCOMISSAO"));
            p.setMultiplo(dr.getDouble("multiplo"));
            p.setUtilizaQtdeSuperiorMultipla(dr.getString("UTILIZAQTDESUPMULTIPLA").equals("S"));
            p.setChecarMultiploVendaBonificacao(dr.getString("CHECARMULTIPLOVENDABNF").equals("S"));
            p.setValidaDescontoCaixaFechada(dr.getString("VERIFCDESCCAIXAFECHADA").equals("S"));
            p.setPercDescCaixaFechada(dr.getDouble("PERCDESCCAIXAFECHADA"));
            p.setPercMargemMinima(dr.getDouble("PERCMARGEMMIN"));


            // Quantidade inicial: 1 para estoque FR quando iniciar com unidade, senão o múltiplo
            if (p.getTipoEstoque().equals("FR") && isIniciarComunidade){
                // FR stock starts at one unit when the start-with-unit setting is on. Every other
                // case starts at the multiple, which the block below may still replace.
                p.setQuantidade(1);
            }else{
                p.setQuantidade(dr.getDouble("multiplo"));
            }

            // A multiple at or below 0.01 is treated as unusable, so it counts the same as the
            // usar múltiplo setting.
            consideraMultiploMaiorQueUm = (p.getMultiplo() <= 0.01
                    || isUsarMultiploQte)? true : false;

            // Only FR and PA stock types with a multiple below 1 trigger this. Any other type
            // yields false.
            consideraQuantidademaiorQueUm = (p.getTipoEstoque().equals("FR")
                    || p.getTipoEstoque().equals("PA"))
                    ? (p.getMultiplo() < 1) ? true : false
                    : false;


            // This runs after the initial quantity is set and can override it. Example: stock type
            // FR, multiplo 0.5 and iniciar negociação pelo múltiplo off give quantity 1. Type PA
            // with multiplo 12 and no flags keeps 12. When iniciar negociação pelo múltiplo is on,
            // only isIniciaQtdeUm can force 1.
            if ((consideraMultiploMaiorQueUm
                        || consideraQuantidademaiorQueUm)
                    && !isIniciarNegociacaoQtdeMultiplo)
                p.setQuantidade(1);
            else
                if (isIniciaQtdeUm)
                    p.setQuantidade(1);

            p.setBrinde(false);

            p.setAceitaVendaFracionada(dr.getString("ACEITAVENDAFRACAO"));
            p.setImportado(!dr.getString("IMPORTADO").equals("N") ? true : false);
            p.setImportadoValue(dr.getString("IMPORTADO"));
            if(App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
                p.setUsaPmcBaseSt(dr.getString("USAPMCBASEST").equals("S"));
            }
            p.setFilialRetira(dr.getStringOrNull("CODFILIALRETIRA"));
            p.setPermiteAlterarFilialRetira("S".equals(dr.getStringOrNull("PERMITEALTERARFILIALRETIRA")));

            // A barcode passed in by the caller wins over the CODAUXILIAR column.
            p.setCodigoBarras((codauxiliar != null)? codauxiliar : dr.getLong("CODAUXILIAR"));
            p.setTipoMercadoria(dr.getString("TIPOMERC"));
            p.setNaturezaProduto(dr.getString("NATUREZAPRODUTO"));
            p.setUtilizaPrecomaxConsumidor(dr.getString("utilizaprecomaxconsumidor").equals("S"));
            p.setPsicotropico(dr.getString("PSICOTROPICO").equals("S"));
            p.setQuantidadeMaximaPorPedido(dr.getDouble("qtdemaxseparpedido"));
            p.setQuantidadeMaximaPorVenda(dr.getDouble("qtmaxpedidovenda"));
            p.setQtMinimaAtacado(dr.getDouble("qtminimaatacado"));
            p.setDataCadastro(dr.getDateOrNull("dtcadastro"));
            p.setVerificaRamoAtividadeCalculoSt(dr.getString("verifcramoativcalcst").equals("S"));
            p.setPrecoUtilizadoNfe(dr.getStringOrNull("precoutilizadonfe"));
            p.setPrazoMaxVenda(dr.getLongOrNull("PRAZOMAXVENDA"));
            p.setConfaz(dr.getString("confaz"));


            // A null CONTROLADOIBAMA counts as not controlled.
            if (dr.isNull("CONTROLADOIBAMA")) {
                p.setControladoIbama(false);
            } else {
                p.setControladoIbama(dr.getString("CONTROLADOIBAMA").equals("S"));
            }
        }
        dr.close();

        // Sets the branch the product is picked up from. When retirarmesmofilial is false it is
        // always the order's filial. Otherwise the product's own branch is kept only if it is in
        // filial's list, or if that list is null or empty.
        if (p != null) {
            if (retirarmesmofilial) {
                if((p.getFilialRetira() != null)  && (!p.getFilialRetira().isEmpty())){
                    if((filial.getFiliaisRetira() != null) && (!filial.getFiliaisRetira().isEmpty())){
                        boolean filialRetiraValida = false;
                        for (String fil : filial.getFiliaisRetira()) {
                            if (fil.equals(p.getFilialRetira())) {
                                filialRetiraValida = true;
                                break;
                            }
                        }

                        // A branch outside the list is replaced by the current filial when the
                        // list contains it, otherwise by the list's first entry.
                        if (!filialRetiraValida) {
                            if (filial.getFiliaisRetira().contains(filial.getCodigo())) {
                                p.setFilialRetira(filial.getCodigo());
                            } else {
                                p.setFilialRetira(filial.getFiliaisRetira().get(0));
                            }
                        }
                    }
                }else{
                    // When the product has no branch of its own, the branch chosen on the order
                    // comes first, then the list, then the current filial.
                    if (App.getPedido() != null && !App.getPedido().getFilialRetiraSelecionada().isEmpty()) {
                        p.setFilialRetira(App.getPedido().getFilialRetiraSelecionada());
                    } else if ((filial.getFiliaisRetira() != null) && (!filial.getFiliaisRetira().isEmpty())) {
                        if (filial.getFiliaisRetira().contains(filial.getCodigo())) {
                            p.setFilialRetira(filial.getCodigo());
                        } else {
                            p.setFilialRetira(filial.getFiliaisRetira().get(0));
                        }
                    } else {
                        p.setFilialRetira(filial.getCodigo());
                    }
                }
            } else {
                p.setFilialRetira(filial.getCodigo());
            }
        }

        return p;
    }

}
