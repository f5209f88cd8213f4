package selratia.android.DAL;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

    /**
     * LISTA OS PRODUTOS QUE FAZEM PARTE DA CAMPANHA DE DESCONTO
     */
    public Map<Long, List<Produto>> listarProdutosCampanhaDescontoSaborelle(final CampanhaDesconto desconto) throws CarregarCampanhaException {
        // Keeps keys in the order rows are read.
        Map<Long, List<Produto>> map = new LinkedHashMap<>();
        Set<Integer> produtosNaoEncontradosNaCampanha = new HashSet<>();

        List<String> filiaisRetira = new Filiais().ObterFiliaisRetiraFilial(App.getFiltroProdutos().getFilial());
        final String sqlGetCurrentVersao3 = SQLProdutos.ListarProdutosCampanhaDescontoSaborelle();
        // "99" is used when no pickup branches are returned. Otherwise it becomes a quoted list,
        // e.g. ["1","2"] gives '1','2'.
        String filiais = "99";
        if (filiaisRetira != null) {
            StringBuilder builderFiliaisRetirant = new StringBuilder();
            for (String filial : filiaisRetira) {
                builderFiliaisRetirant.append("'" + filial + "',");
            }
            filiais = builderFiliaisRetirant.substring(0, builderFiliaisRetirant.length() - 1);
        }

        String sqlTemp = sqlGetCurrentVersao3.replace("{FILIALRETIRA}", filiais);

        DataCommand command = DBManager().GetCommand();
        Log.e("PRINT_GET_VARIAVEIS", desconto.getCodigo() + " " + App.getFiltroProdutos().getFilial() + " " + App.getFiltroProdutos().isUtilizaFilialRetira());
        command.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, desconto.getCodigo());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getFiltroProdutos().getFilial());
        // The query expects 'S' or 'N' for this flag.
        command.Parameters.add(":utilizafilialretira", DataParameter.DataType.STRING, App.getFiltroProdutos().isUtilizaFilialRetira() ? "S" : "N");

        boolean utilizaEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false);
        boolean utilizaVendaPorEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
        boolean bEmbProdFilho = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_EMB_PROD_FILHO", false);

        // The packaging templates replace the whole query, so the {FILIALRETIRA} substitution made
        // above is dropped on these paths. The two variants differ only in the packaging column
        // source.
        if (utilizaEmbalagem && utilizaVendaPorEmbalagem && !bEmbProdFilho) {
            sqlTemp = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto().replace("{PARAMENTS_EMBALAGEM}",SQLProdutos.CarregarEmbalagem())
                    .replace("{PARAMENTS_INNER_EMBALAGEM}","INNER JOIN mxsembalagem emb on emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null)").replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
        }else if(utilizaEmbalagem && utilizaVendaPorEmbalagem && bEmbProdFilho){
            sqlTemp = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto().replace("{PARAMENTS_EMBALAGEM}",SQLProdutos.CarregarEmbalagemFilhos())
                    .replace("{PARAMENTS_INNER_EMBALAGEM}","INNER JOIN mxsembalagem emb on emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null)").replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
        }

        // Without principal grouping, item rows are limited to the matching barcode.
        if(!desconto.isUtilizaCodProdPrincipal()){
            sqlTemp = sqlTemp.replace("{USAVENDAEMBALAGEM}", " AND item.codauxiliar = embaux.codauxiliar ");
        }

        else{
            sqlTemp = sqlTemp.replace("{USAVENDAEMBALAGEM}", " ");
        }

        String complementoEstoqueFrenteLoja = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false) ? " - ifnull (mxsest.qtfrenteloja, 0)" : "";
        String defineFilialRetirada = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        command.Parameters.add(":codfilialretira", DataParameter.DataType.STRING, defineFilialRetirada);
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        command.Parameters.add(":regiao", DataParameter.DataType.NUMBER, App.getPedido().getNumRegiao());

        // estoque somado sobre as filiais filtradas em {REPLACE}
        String query = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  mxsest.codprod = prod.codprod {REPLACE}) ";
        String complemento = "";
        String queryTemp = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
        boolean isEntrouNoVariosEstoques = false;

        // Branch priority: totalized listing first, then a default pickup branch other than "0",
        // then the sale-to-pickup branch mapping. With none of them, stock comes from the row's
        // own est.
        if (App.getFiltroProdutos().isTotalizaEstoqueListagemProduto()) {

            if (selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true)) {
                complemento = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ";
            } else {
                complemento = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
            }

            queryTemp = query.replace("{REPLACE}", complemento);
            isEntrouNoVariosEstoques = true;
        } else if (!"0".equals(defineFilialRetirada)) {
            // Narrows to the permitted branch equal to :codfilialretira, falling back to the whole
            // permitted list when that lookup yields null.
            complemento = " AND mxsest.codfilial in (ifnull((" + SQLFiliais.ObterFiliaisPermitidas().toLowerCase() + " AND codfilial = :codfilialretira), (" + SQLFiliais.ObterFiliaisPermitidas().toLowerCase() + ")))";
            queryTemp = query.replace("{REPLACE}", complemento);
            isEntrouNoVariosEstoques = true;

        } else if (App.getFiltroProdutos().isUtilizaFilialRetira()) {
            // Uses the pickup branch mapped to the sale branch, or the sale branch itself when no
            // mapping exists.
            complemento = " AND mxsest.codfilial in (ifnull((select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial), :codfilial)) ";
            queryTemp = query.replace("{REPLACE}", complemento);
            isEntrouNoVariosEstoques = true;
        }

        // Pending stock must name mxsest inside the summed subquery, but the outer alias est when
        // no multi-branch branch was taken. The front-store deduction applies in both cases.
        sqlTemp = sqlTemp.replace("{ESTOQUEDISP}", (App.getFiltroProdutos().isConsideraEstoquePendente() ? (isEntrouNoVariosEstoques ? queryTemp.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ") : queryTemp.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ")) : queryTemp.replace("{ESTPEND}", "")).replace("{BLOQUEIA_VENDA_EST_LOJA}", complementoEstoqueFrenteLoja) + " as estoquedisp ");

        command.setCommandText(sqlTemp);
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            int codigoProdutoPrincipal = reader.getInt("codprodprinc");
            boolean isProdutoPrincipal = reader.getString("prodprincipal").equals("S");

            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setCodigoPrincipal(codigoProdutoPrincipal);


            produto.setCodigoBarras(reader.getLong("codauxiliar"));

            // In the child-packaging mode the embalagemfilho column fills both packaging fields.
            if (utilizaEmbalagem && utilizaVendaPorEmbalagem && bEmbProdFilho) {
                produto.setEmbalagem(reader.getString("embalagemfilho"));
                produto.setEmbalagemfilho(reader.getString("embalagemfilho"));
            } else {
                produto.setEmbalagem(reader.getString("embalagem"));
            }
            produto.setDescricao(reader.getStringOrNull("descricao"));
            produto.setPercDescontoCalculado(reader.getDouble("perdesc"));
            produto.setEstoqueDisponivel(reader.getDouble("estoquedisp"));
            produto.setTipoDesconto(reader.getString("tipodesconto"));
            produto.setPercDescontoFlexivel(reader.getDouble("perdescmax"));

            if (utilizaEmbalagem && utilizaVendaPorEmbalagem) {
                EmbalagemProduto embalagemProduto = new EmbalagemProduto();
                embalagemProduto.setCodBarras(reader.getLong("CODAUXILIAR"));
                embalagemProduto.setEmbalagem(reader.getString("EMBALAGEM"));
                // A zero QTUNIT or FATORPRECO falls back to 1 for the factors, while setQtUnit
                // below keeps the raw value, which can still be 0.
                embalagemProduto.setFator(reader.getDouble("QTUNIT") == 0 ? 1 : reader.getDouble("QTUNIT"));
                embalagemProduto.setFatorPreco(reader.getDouble("FATORPRECO") == 0 ? 1 : reader.getDouble("FATORPRECO"));
                embalagemProduto.setQtUnit(reader.getDouble("QTUNIT"));
                embalagemProduto.setPrecoTabela(reader.getDoubleOrNull("PTABELA"));
                embalagemProduto.setPrecoVenda(reader.getDoubleOrNull("PVENDA"));
                embalagemProduto.setPrecoOferta(reader.getDoubleOrNull("POFERTA"));
                embalagemProduto.setPrecoTabelaAtac(reader.getDoubleOrNull("PTABELAATAC"));
                embalagemProduto.setPrecoVendaAtac(reader.getDoubleOrNull("PVENDAATAC"));
                embalagemProduto.setPrecoOfertaAtac(reader.getDoubleOrNull("POFERTAATAC"));
                embalagemProduto.setQtMaximaVenda(reader.getDoubleOrNull("QTMAXVENDA"));
                embalagemProduto.setQtMinimaAtacado(reader.getDoubleOrNull("QTMINIMAATACADO"));
                embalagemProduto.setPermiteMultiplicacao(reader.getString("PERMITEMULTIPLICACAO").equals("S") ? true : false);
                embalagemProduto.setPermiteVendaAtacado(reader.getString("PERMITEVENDAATACADO").equals("S") ? true : false);
                embalagemProduto.setTipoEmbalagem(reader.getString("TIPOEMBALAGEM"));
                embalagemProduto.setDataOfertaInicio(reader.getDateOrNull("DTOFERTAINI"));
                embalagemProduto.setDataOfertaFim(reader.getDateOrNull("DTOFERTAFIM"));
                embalagemProduto.setDataOfertaAtacadoInicio(reader.getDateOrNull("DTOFERTAATACINI"));
                embalagemProduto.setDataOfertaAtacadoFim(reader.getDateOrNull("DTOFERTAATACFIM"));
                embalagemProduto.setUnidade(reader.getString("UNIDADE"));

                // se utiliza venda por embalagem
                produto.setEmbalagemSelecionada(embalagemProduto);
            }

            // Each product gets its own copy of the campaign, so the per-row limits set below do
            // not overwrite the shared campaign or other products.
            CampanhaDesconto campanhaDescontoTemp = null;
            try {
                campanhaDescontoTemp = (CampanhaDesconto) desconto.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // The campaign minimum is the starting quantity only when products are not grouped by
            // principal.
            if (!campanhaDescontoTemp.isUtilizaCodProdPrincipal()) {
                produto.setQuantidade(reader.getDouble("qtminima"));
            }

            // A quantity already entered overrides the one set from qtminima. With packaging it is
            // converted to packs, e.g. 24 with a factor of 12 gives 2.
            Double qtMinima = reader.getDoubleOrNull("qtinserida");
            if (qtMinima != null && qtMinima > 0) {
                if (utilizaVendaPorEmbalagem && produto.getEmbalagemSelecionada() != null) {
                    produto.setQuantidade(qtMinima / produto.getFatorEmabalagem());
                } else {
                    produto.setQuantidade(qtMinima);
                }
            }

            campanhaDescontoTemp.setQtMinima(reader.getDouble("qtminima"));
            campanhaDescontoTemp.setQtMaxima(reader.getDouble("qtmaxima"));
            campanhaDescontoTemp.setPercDesconto(reader.getDouble("perdesc"));
            campanhaDescontoTemp.setProporcionalidade(reader.getString("proporcional").equals("S") ? true : false);
            campanhaDescontoTemp.setCodigoProduto(produto.getCodigo());

            // Runs after this row's minimum, maximum and percent are set on the copy.
            if ("MIQ".equals(campanhaDescontoTemp.getTipoCampanha())) {
                adicionarIntervalos(campanhaDescontoTemp);
            }

            campanhaDescontoTemp.setProporcao(reader.getInt("proporcionalidade"));

            // A proportion of 0 is treated as 1.
            if (campanhaDescontoTemp.getProporcao() == 0) {
                campanhaDescontoTemp.setProporcao(1);
            }

            produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(campanhaDescontoTemp);

            // When grouping by principal product, a principal row starts or extends the list under
            // its own code. A child row joins only a list its principal row has already started;
            // otherwise its principal code is recorded and the load fails below.
            if (desconto.isUtilizaCodProdPrincipal()) {
                if (isProdutoPrincipal) {
                    /** quando for principal e ainda não existir no map inicia a lista **/
                    if (map.get(((long) codigoProdutoPrincipal)) == null) {
                        map.put(((long) codigoProdutoPrincipal), new ArrayList<>());
                        map.get(((long) codigoProdutoPrincipal)).add(produto);

                    } else {
                        map.get(((long) codigoProdutoPrincipal)).add(produto);
                    }
                } else {
                    if (map.get((long) codigoProdutoPrincipal) != null) {
                        map.get((long) codigoProdutoPrincipal).add(produto);
                    } else {
                        produtosNaoEncontradosNaCampanha.add(codigoProdutoPrincipal);
                    }
                }
            } else {
                // Each kept row starts a new one-item list under its product code, replacing any
                // earlier list for that code.
                if (!"MIQ".equals(campanhaDescontoTemp.getTipoCampanha()) || map.get((long) produto.getCodigoBarras()) == null) {
                    map.put(((long) produto.getCodigo()), new ArrayList<>());
                    map.get(((long) produto.getCodigo())).add(produto);
                }
            }
        }

        // Thrown only after every row is read, so the exception carries all principal codes that
        // had no list, not just the first.
        if (!produtosNaoEncontradosNaCampanha.isEmpty()) {
            throw new CarregarCampanhaException(produtosNaoEncontradosNaCampanha);
        }

        return map;
    }

}
