package selratia.android.DAL;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.Search;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {
    public List<Cliente.MixCliente> ObterMixCliente(Cliente cliente, Search search) {
        User supervisor = App.getUsuario();
        List<Cliente.MixCliente> mixClientes = new ArrayList<>();

        StringBuilder sbFiltroFornecedor = new StringBuilder();

        Boolean boolIgnoraEmbMixCli = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_EMB_MIXCLI", false);
        Boolean boolPadraoFilialEmb = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
        Boolean boolTemConfigFiltrarRca = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA", false);

        String strQueryMixClientes = SQLProdutos.ListarMixProdutosCliente();
        if (boolIgnoraEmbMixCli) {
            strQueryMixClientes = strQueryMixClientes.replace("{COD_AUXILIAR}", "").replace("{JOINEMB}", "LEFT").replace("{JOINTABPR}", "INNER").replace("{IGNORAFILTROREGIAO}", " AND (mxstabpr.numregiao = :numregiao) \n");
        }
        else if (!boolPadraoFilialEmb) {
            strQueryMixClientes = strQueryMixClientes.replace("{COD_AUXILIAR}", " and (ifnull(MXSMIXCLIENTES.codauxiliar,-1) = ifnull(mxsprodut.codauxiliar,-1))").replace("{JOINEMB}", "LEFT").replace("{JOINTABPR}", "INNER").replace("{IGNORAFILTROREGIAO}", " AND (mxstabpr.numregiao = :numregiao) \n");
        }
        else {
            strQueryMixClientes = strQueryMixClientes.replace("{COD_AUXILIAR}", "").replace("{JOINEMB}", "INNER").replace("{JOINTABPR}", "LEFT").replace("{IGNORAFILTROREGIAO}", " AND (mxstabpr.numregiao = :numregiao or ((mxsembalagem.pvenda) > 0)) \n");
        }

        strQueryMixClientes = strQueryMixClientes.replace("{INDEXPRECO}", Integer.toString(search.getIndicePreco()));

        if (search.isOcultarProdutosSemEmbalagem()) {
            strQueryMixClientes = strQueryMixClientes.replace("{EXIBIR_SEM_EMBALAGEM}", "AND EXISTS (SELECT 1 FROM MXSEMBALAGEM WHERE codprod = mxsprodut.codprod AND mxsembalagem.dtinativo IS NULL)");
        } else {
            strQueryMixClientes = strQueryMixClientes.replace("{EXIBIR_SEM_EMBALAGEM}", "");
        }

        if (boolTemConfigFiltrarRca) {
            StringBuilder sbFiltroRca = new StringBuilder();
            if (!Primitives.IsNullOrEmpty(search.getCodigoDistribuicao()) && !App.getRepresentante().isPermiteProdSemDistribuicao()) {
                final String QUERY_EXIBIR_PRODUTOS_SEM_DISTRIBUICAO = " AND IFNULL(MXSFORNEC.CODDISTRIB, MXSPRODUT.CODDISTRIB) = '%s' ";
                sbFiltroRca.append(String.format(QUERY_EXIBIR_PRODUTOS_SEM_DISTRIBUICAO, search.getCodigoDistribuicao().replace("'", "''")));
            }

            if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) || supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                sbFiltroRca.append(" AND (");

                if (App.getConfiguracoesPedido().isRestringirAcessosAdmin()) {
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                        sbFiltroRca.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", supervisor.getId()));
                    }
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                        sbFiltroRca.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ",
                                supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "AND" : "", supervisor.getId()));
                    }
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                        sbFiltroRca.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ",
                                supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "AND" : "", supervisor.getId()));
                    }
                } else {
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                        sbFiltroRca.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", supervisor.getId()));
                    }
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                        sbFiltroRca.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ",
                                supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "OR" : "", supervisor.getId()));
                    }
                    if (supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                        sbFiltroRca.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ",
                                supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || supervisor.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "OR" : "", supervisor.getId()));
                    }
                }

                sbFiltroRca.append(") ");
            }

            strQueryMixClientes = strQueryMixClientes.replace("{FILTRAR_MIX_PRO_RCA}", sbFiltroRca);
        }
        else {
            strQueryMixClientes = strQueryMixClientes.replace("{FILTRAR_MIX_PRO_RCA}", "");
        }

        final DataCommand command = DBManager().GetCommand();

        command.Parameters.add("codfilial", DataParameter.DataType.STRING, search.getFilial());
        command.Parameters.add("numregiao", DataParameter.DataType.NUMBER, search.getRegiao());
        command.Parameters.add("codusur", DataParameter.DataType.NUMBER, search.getRca());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, supervisor.getId());
        command.Parameters.add("utilizafilialretira", DataParameter.DataType.STRING, search.isUtilizaFilialRetira() ? "S" : "N");
        command.Parameters.add("percpolcom", DataParameter.DataType.NUMBER, search.getPercPoliticaComercialGlobal());
        command.Parameters.add("codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());

        Boolean boolTemConfigFiltrarFilialMix = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_FILIAL_MIX", true);
        if (boolTemConfigFiltrarFilialMix) {
            String valor_filial_mix = "and MXSMIXCLIENTES.codfilial = :codfilial";
            strQueryMixClientes = strQueryMixClientes.replace("{MIXFILIAL}", valor_filial_mix);
        }
        else {
            strQueryMixClientes = strQueryMixClientes.replace("{MIXFILIAL}", "");
        }

        if (search.getCodigo() != null) {
            sbFiltroFornecedor.append(" AND MXSPRODUT.CODPROD = :codprod ");
            command.Parameters.add("codprod", DataParameter.DataType.NUMBER, search.getCodigo());
        }

        if (!Primitives.IsNullOrEmpty(search.getDescricao())) {
            search.setDescricao(search.getDescricao().replace("'", ""));
            final String QUERY_PESQUISA_2_NOMEECOMMERCE = "((MXSPRODUT.DESCRICAO" + " LIKE '%2$s%1$s%%'" +
                    " OR MXSPRODUT.NOMEECOMMERCE" + " LIKE '%2$s%1$s%%'" +
                    ") or (MXSPRODUT.DESCRICAO2" + " LIKE '%2$s%1$s%%'" +
                    " OR MXSPRODUT.NOMEECOMMERCE" + " LIKE '%2$s%1$s%%'" + "))";
            final String QUERY_PESQUISA_4_FORNECEDOR_CODIGO = "MXSPRODUT.CODFORNEC" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_4_FORNECEDOR = "(MXSFORNEC.FORNECEDOR" + " LIKE '%2$s%1$s%%'"
                    + "  OR MXSPRODUT.CODFORNEC" + " LIKE '%2$s%1$s%%'" + ")";
            final String QUERY_PESQUISA_5_DEPARTAMENTO = "MXSDEPTO.DESCRICAO" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_6_SECAO = "MXSSECAO.DESCRICAO" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_7_PRODUTO_COD_BARRAS = "(MXSPRODUT.CODAUXILIAR" + " LIKE '%2$s%1$s%%'"
                    + " OR MXSPRODUT.CODAUXILIAR2" + " LIKE '%2$s%1$s%%'" + ")";
            final String QUERY_PESQUISA_8_PRINCIPATIVO = "MXSPRINCIPATIVO.DESCRICAO" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_9_MARCA = "MXSMARCA.MARCA" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_11_CODFAB = "MXSPRODUT.CODFAB" + " LIKE '%2$s%1$s%%'";
            final String QUERY_PESQUISA_12_NOMEECOMMERCE = "((MXSPRODUT.DESCRICAO" + " LIKE '%2$s%1$s%%'" +
                    " OR INFORMACOESTECNICAS" + " LIKE '%2$s%1$s%%'" + ") or (MXSPRODUT.DESCRICAO2" + " LIKE '%2$s%1$s%%'" +
                    " OR INFORMACOESTECNICAS" + " LIKE '%2$s%1$s%%'" + "))";
            final String QUERY_PESQUISA_13_MARCA = search.getMarca() == null ? "((MXSPRODUT.DESCRICAO" + " LIKE '%2$s%1$s%%'" +
                    " OR MXSMARCA.MARCA" + " LIKE '%2$s%1$s%%'" +
                    ") or (MXSPRODUT.DESCRICAO2" + " LIKE '%2$s%1$s%%'" +
                    " OR MXSMARCA.MARCA" + " LIKE '%2$s%1$s%%'" +
                    "))" : QUERY_PESQUISA_2_NOMEECOMMERCE;
            final String QUERY_PESQUISA_14_LINHAPROD_DESCRICAO = "MXSLINHAPROD.DESCRICAO" + " LIKE '%2$s%1$s%%'";

            String query = null;
            String pesquisa = search.getDescricao();

            // The search mode is a bit set; the first matching flag picks the filter
            if ((search.getModoPesquisa() & 2) == 2) {
                query = QUERY_PESQUISA_2_NOMEECOMMERCE;
            } else if ((search.getModoPesquisa() & 0x1000) == 0x1000) {
                query = QUERY_PESQUISA_4_FORNECEDOR_CODIGO;
            } else if ((search.getModoPesquisa() & 0x800) == 0x800) {
                query = "MXSPRODUT.CODPRODPRINC" + " LIKE '%2$s%1$s%%'";
            } else if ((search.getModoPesquisa() & 4) == 4) {
                query = QUERY_PESQUISA_4_FORNECEDOR;
            } else if ((search.getModoPesquisa() & 8) == 8) {
                query = QUERY_PESQUISA_5_DEPARTAMENTO;
            } else if ((search.getModoPesquisa() & 0x10) == 0x10) {
                query = QUERY_PESQUISA_6_SECAO;
            } else if ((search.getModoPesquisa() & 0x20) == 0x20) {
                query = QUERY_PESQUISA_7_PRODUTO_COD_BARRAS;
            } else if ((search.getModoPesquisa() & 0x40) == 0x40) {
                query = QUERY_PESQUISA_8_PRINCIPATIVO;
            } else if ((search.getModoPesquisa() & 0x80) == 0x80) {
                query = QUERY_PESQUISA_9_MARCA;
            } else if ((search.getModoPesquisa() & 0x200) == 0x200) {
                query = QUERY_PESQUISA_11_CODFAB;
            } else if ((search.getModoPesquisa() & 0x100) == 0x100) {
                query = QUERY_PESQUISA_12_NOMEECOMMERCE;
            } else if ((search.getModoPesquisa() & 0x2000) == 0x2000) {
                query = QUERY_PESQUISA_13_MARCA;
            } else if ((search.getModoPesquisa() & 0x4000) == 0x4000) {
                query = QUERY_PESQUISA_14_LINHAPROD_DESCRICAO;
            }

            if ((search.getModoPesquisa() & 1) == 1) {
                pesquisa = search.getDescricao().replace(" ", "%");
            }

            sbFiltroFornecedor.append(String.format(" AND " + query, pesquisa.toUpperCase(),
                    ((Boolean) search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PesquisaParcial)) && (search.getModoPesquisa() & 1) == 1 ? "%" : ""));
        }

        if (search.getFornecedor() != null) {
            sbFiltroFornecedor.append(" AND MXSFORNEC.CODFORNEC = :CODFORNEC ");
            command.Parameters.add("CODFORNEC", DataParameter.DataType.NUMBER, search.getFornecedor());
        }

        if (search.getDepartamento() != null) {
            sbFiltroFornecedor.append(" AND mxsdepto.CODEPTO = :CODEPTO ");
            command.Parameters.add("codepto", DataParameter.DataType.NUMBER, search.getDepartamento());
        }

        Boolean boolTemConfigFiltrarRcaMixVendido = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA_MIXVENDIDO", false);
        if (boolTemConfigFiltrarRcaMixVendido) {
            String valor_filraar_dados_rca_mixvendido = " AND (MXSMIXCLIENTES.codusur = :codusur) ";
            sbFiltroFornecedor.append(valor_filraar_dados_rca_mixvendido);
            command.Parameters.add("codusur", DataParameter.DataType.NUMBER, App.getRepresentante().getCodigo());
        }

        if (search.getSecao() != null) {
            sbFiltroFornecedor.append(" AND mxssecao.CODSEC = :CODSEC ");
            command.Parameters.add("CODSEC", DataParameter.DataType.NUMBER, search.getSecao());
        }

        String innerProdutFornec;
        if (search.isRestringirFornecedores() && search.isRestringirFornecedor()) {
            innerProdutFornec = " LEFT JOIN mxsusurfornec "
                    + "ON mxsusurfornec.codfornec = mxsfornec.codfornec "
                    + "AND mxsusurfornec.codusur = :codusur ";

            sbFiltroFornecedor.append(" AND (CASE WHEN MXSUSURFORNEC.codfornec IS NULL THEN 'N' ELSE 'S' END) = 'S' ");
        } else {
            innerProdutFornec = " ";
        }
        strQueryMixClientes = strQueryMixClientes.replace("{PRODUTFORNEC}", innerProdutFornec);


        if (!Primitives.IsNullOrEmpty(search.getCodigoDistribuicao()) && !App.getRepresentante().isPermiteProdSemDistribuicao()) {
            final String QUERY_EXIBIR_PRODUTOS_SEM_DISTRIBUICAO = " AND IFNULL(MXSFORNEC.CODDISTRIB, MXSPRODUT.CODDISTRIB) = '%s' ";
            sbFiltroFornecedor.append(String.format(QUERY_EXIBIR_PRODUTOS_SEM_DISTRIBUICAO, search.getCodigoDistribuicao().replace("'", "''")));
        }


        if (search.isUtilizaRestricaoDeptoSecao()) {
            sbFiltroFornecedor.append(" AND MXSUSURDEPSEC.CODEPTO IS NOT NULL " +
                    "AND MXSUSURDEPSEC.CODSEC IS NOT NULL ");
        }

        strQueryMixClientes = strQueryMixClientes.replace("{VADITIONALPARAMS}", sbFiltroFornecedor.toString());

        String queryEstoque;
        if (search.getTipoVenda() != 14) {
            Boolean estoqueFilial = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(supervisor.getId()), false, true);

            String valor_estpend_loja = "";
            Boolean bloquearVendaEstLoja = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false);
            if (bloquearVendaEstLoja) {
                valor_estpend_loja = " - ifnull (mxsest.qtfrenteloja, 0)";
            }

            String codigo_filial_retira = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();

            command.Parameters.add(":codfilialretira", DataParameter.DataType.STRING, codigo_filial_retira);

            String filial;
            if (search.isTotalizaEstoqueListagemProduto()) {
                if (estoqueFilial) {
                    filial = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ")";
                } else {
                    filial = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ")";
                }
            } else if (!"0".equals(codigo_filial_retira)) {
                String strListaFiliaisPermitidas = SQLFiliais.ObterFiliaisPermitidas();
                filial = " AND mxsest.codfilial in (ifnull((" + strListaFiliaisPermitidas.toLowerCase() + " AND codfilial = :codfilialretira), (" + strListaFiliaisPermitidas.toLowerCase() + ")))";
            } else {
                filial = search.isUtilizaFilialRetira() ?
                        " AND mxsest.codfilial in (ifnull((select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial), :codfilial)) " :
                        " AND mxsest.codfilial = :codfilial ";
            }

            queryEstoque = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  " +
                    "mxsest.codprod = mxsprodut.codprod {REPLACE}) ";

            queryEstoque = queryEstoque.replace("{REPLACE}", filial);

            String estpend = "";
            if (search.isConsideraEstoquePendente()) {
                estpend = " - IFNULL(mxsest.qtpendente,0) ";
                queryEstoque = queryEstoque.replace("{ESTPEND}", estpend);
            } else {
                queryEstoque = queryEstoque.replace("{ESTPEND}", "");
            }

            queryEstoque = queryEstoque.replace("{BLOQUEIA_VENDA_EST_LOJA}", valor_estpend_loja);
        } else {
            queryEstoque = " (max (mxsestmanif.qtest + mxsestmanif.qtpedido - mxsestmanif.qtreserv, 0)) ";
        }

        boolean utilizaMetaPrevisaoVendas = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();

        if (utilizaMetaPrevisaoVendas){
            String strCamposMeta = " , IFNULL(dadosMeta.volumeprevisto,0) volumeprevisto, IFNULL(dadosMeta.qtdevenda,0) qtdevendameta";
            strQueryMixClientes = strQueryMixClientes.replace("{CAMPOS_MXSESTPREVISAOVENDAS}", strCamposMeta);

            String strLeftJoinMeta = "\t   \t    LEFT JOIN   (SELECT SUM(volumeprevisto) volumeprevisto, SUM(q.qtdevenda) qtdevenda,  mxsestprevisaovendas.codprod\n" +
                                      "\t                    FROM  mxsestprevisaovendas\n" +
                                      "\t                    LEFT JOIN mxsqtdeprodvendarca q ON (q.codprod = mxsestprevisaovendas.codprod\n" +
                                      "\t                                                        and q.codusuario = :codusuario\n" +
                                      "\t                                                        and q.data = mxsestprevisaovendas.data\n" +
                                      "\t                                                        and ((strftime('%m', q.data) / 2) + strftime('%m', q.data) % 2) =  ((strftime('%m', date('now')) / 2) + strftime('%m', date('now')) % 2)\n" +
                                      "\t                                                        and strftime('%Y', q.data)  = strftime('%Y', date('now')) )\n" +
                                      "\t                    WHERE ((strftime('%m', mxsestprevisaovendas.data) / 2) + strftime('%m', mxsestprevisaovendas.data) % 2) =  ((strftime('%m', date('now')) / 2) + strftime('%m', date('now')) % 2)\n" +
                                      "\t                    GROUP BY mxsestprevisaovendas.codprod\n" +
                                      "\t                )\tdadosMeta on dadosMeta.codprod = mxsprodut.codprod";

            strQueryMixClientes = strQueryMixClientes.replace("{LEFT_JOIN_MXSESTPREVISAOVENDAS}", strLeftJoinMeta);
        } else{
            String strCamposMeta = "";
            String strLeftJoinMeta = "";

            strQueryMixClientes = strQueryMixClientes.replace("{CAMPOS_MXSESTPREVISAOVENDAS}", strCamposMeta);
            strQueryMixClientes = strQueryMixClientes.replace("{LEFT_JOIN_MXSESTPREVISAOVENDAS}", strLeftJoinMeta);
        }

        strQueryMixClientes = strQueryMixClientes.replace("{ESTOQUEDISP}", queryEstoque + " as estoquedisp ");

        strQueryMixClientes = strQueryMixClientes.replace("{OCULTAR_ITEM_SEM_ESTOQUE}", search.isOcultarItemMixSemEstoque() ? " AND estoquedisp > 0 " : "");

        command.setCommandText(strQueryMixClientes);

        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            Cliente.MixCliente mixCliente = cliente.new MixCliente();
            mixCliente.setProdutoVenda(new Produto());
            mixCliente.getProdutoVenda().setCodigo(reader.getInt("codprod"));
            mixCliente.getProdutoVenda().setDescricao(reader.getString("descricao"));
            mixCliente.getProdutoVenda().setEmbalagem(reader.getString("embalagem"));
            mixCliente.getProdutoVenda().setUnidade(reader.getString("unidade"));
            mixCliente.getProdutoVenda().setCodigoBarras(reader.getLong("codauxiliar"));
            mixCliente.getProdutoVenda().setMarca(reader.getString("marca"));
            mixCliente.setFilialVenda(new Filial());
            mixCliente.getFilialVenda().setCodigo(reader.getString("codfilial"));
            mixCliente.setPlanoPagamentoVenda(new PlanoPagamento());
            mixCliente.getPlanoPagamentoVenda().setCodigo(reader.getInt("codplpag"));
            mixCliente.getPlanoPagamentoVenda().setDescricao(reader.getString("planopagto"));
            mixCliente.setCodCobranca(reader.getString("codcob"));
            mixCliente.setDataVenda(reader.getDate("dtsaida"));
            mixCliente.setQuantidade(reader.getDouble("qt"));
            mixCliente.setPrecoTabela(reader.getDouble("ptabela"));
            mixCliente.setPrecoVenda(reader.getDouble("punit"));
            mixCliente.setEstoqueDisponivel(reader.getDouble("estoquedisp"));
            if (utilizaMetaPrevisaoVendas){
                mixCliente.setVolumePrevistoMeta(reader.getDouble("volumeprevisto"));
                mixCliente.setQuantidadeAtingidaMeta(reader.getDouble("qtdevendameta"));
            }
            mixClientes.add(mixCliente);
        }
        reader.close();
        return mixClientes;
    }

}
