package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.Search;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLItensCapitaes;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

    // Monta o comando de listagem de produtos a partir dos critérios da pesquisa
    public final DataCommand getCommandListarProdutos(Search pesquisa, boolean pesquisaPedido) {

        StringBuilder where = new StringBuilder();
        boolean temCliente = App.getPedido() != null && App.getPedido().getCliente() != null;
        boolean utilizaEstoqueFilial = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true);
        User user = App.getUsuario();

        int indicePreco = pesquisa.getIndicePreco();

        int codigoLegenda = 0;

        boolean utilizaValidarEstqBlqueado = App.getConfiguracoesPedido().isValidarEstoqueBloqueado();

        // Marca em maiúsculo e sem espaços nas bordas
        String marca = pesquisa.getMarca() == null ?
                pesquisa.getMarca() :
                pesquisa.getMarca().toUpperCase().trim();

        DataCommand listaCodigos = DBManager().GetCommand();
        listaCodigos.setCommandText(SQLItensCapitaes.ObterCodigoCampanhaItensCapitaes());
        listaCodigos.Parameters.add(":ramo", DataParameter.DataType.STRING, pesquisa.getRamo());

        List<Long> codigos = new ArrayList<>();
        DataReader reader = DBManager().getDbReader(listaCodigos);

        String itensCapitaes;

        while(reader.Read()) {
            codigos.add(reader.getLong("codigo"));
        }
        reader.close();

        DataCommand cmd = DBManager().GetCommand();

        if(!codigos.isEmpty()) {
            StringBuilder sbcod = new StringBuilder();
            for(Long l : codigos) {
                sbcod.append(l).append(",");
            }
            itensCapitaes = sbcod.substring(0, sbcod.length() - 1);
        } else {
            itensCapitaes = "0";
        }

        String commandText = "";
        if (!pesquisa.isListarProdPorEmbalagens() && pesquisa.getTipoVenda() != 14) {
            commandText += SQLProdutos.ListarProdutos(pesquisaPedido).replace("{INDEXPRECO}", Integer.toString(indicePreco));
        } else {
            commandText += SQLProdutos.ListarProdutosEmbalagem(pesquisaPedido).replace("{INDEXPRECO}", Integer.toString(indicePreco));
        }

        StringBuilder produtotemcampanhadescontoprogressivo = new StringBuilder();
        produtotemcampanhadescontoprogressivo.append("CASE WHEN (SELECT CODPROD FROM MXSFAMILIAITENS WHERE CODFAMILIA IN \n");
        produtotemcampanhadescontoprogressivo.append("    (SELECT DISTINCT CODFAMILIA FROM MXSCAMPROGFAMILIA WHERE CODCAMPANHA IN \n");
        produtotemcampanhadescontoprogressivo.append("    (SELECT CODCAMPANHA FROM MXSCAMPROG CP WHERE (CODFILIAL = '1' OR CODFILIAL = '99') \n");
        produtotemcampanhadescontoprogressivo.append("        AND DATE('NOW') BETWEEN DATE(DTINICIO) AND DATE(DTFIM) \n");
        produtotemcampanhadescontoprogressivo.append("        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                THEN( \n");
        produtotemcampanhadescontoprogressivo.append("                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1) = 1 \n");
        produtotemcampanhadescontoprogressivo.append("                        THEN ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1 AND CODREGISTRO = :codcli) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) ELSE ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1 AND CODREGISTRO = :codcli) = 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) \n");
        produtotemcampanhadescontoprogressivo.append("                    END \n");
        produtotemcampanhadescontoprogressivo.append("                ) \n");
        produtotemcampanhadescontoprogressivo.append("                ELSE 1 = 1 \n");
        produtotemcampanhadescontoprogressivo.append("            END \n");
        produtotemcampanhadescontoprogressivo.append("        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                THEN( \n");
        produtotemcampanhadescontoprogressivo.append("                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2) = 1 \n");
        produtotemcampanhadescontoprogressivo.append("                        THEN ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2 AND CODREGISTRO = :numregiao) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) ELSE ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2 AND CODREGISTRO = :numregiao) = 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) \n");
        produtotemcampanhadescontoprogressivo.append("                    END \n");
        produtotemcampanhadescontoprogressivo.append("                ) \n");
        produtotemcampanhadescontoprogressivo.append("                ELSE 1 = 1 \n");
        produtotemcampanhadescontoprogressivo.append("            END \n");
        produtotemcampanhadescontoprogressivo.append("        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                THEN( \n");
        produtotemcampanhadescontoprogressivo.append("                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3) = 1 \n");
        produtotemcampanhadescontoprogressivo.append("                        THEN ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3 AND CODREGISTRO = :codsupervisor) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) ELSE ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3 AND CODREGISTRO = :codsupervisor) = 0 \n");
        produtotemcampanhadescontoprogressivo.append("                        ) \n");
        produtotemcampanhadescontoprogressivo.append("                    END \n");
        produtotemcampanhadescontoprogressivo.append("                ) \n");
        produtotemcampanhadescontoprogressivo.append("                ELSE 1 = 1 \n");
        produtotemcampanhadescontoprogressivo.append("            END \n");
        produtotemcampanhadescontoprogressivo.append("        AND \n");
        produtotemcampanhadescontoprogressivo.append("     CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("         THEN( \n");
        produtotemcampanhadescontoprogressivo.append("         CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4) = 1 \n");
        produtotemcampanhadescontoprogressivo.append("                 THEN ( \n");
        produtotemcampanhadescontoprogressivo.append("                     (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4 AND CODREGISTRO = :codusuario) > 0 \n");
        produtotemcampanhadescontoprogressivo.append("                      ) ELSE ( \n");
        produtotemcampanhadescontoprogressivo.append("                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4 AND CODREGISTRO = :codusuario) = 0 \n");
        produtotemcampanhadescontoprogressivo.append("                      ) \n");
        produtotemcampanhadescontoprogressivo.append("                  END \n");
        produtotemcampanhadescontoprogressivo.append("         ) \n");
        produtotemcampanhadescontoprogressivo.append("         ELSE 1 = 1 \n");
        produtotemcampanhadescontoprogressivo.append("     END)\n");
        produtotemcampanhadescontoprogressivo.append("     )\n");
        if (!pesquisa.isListarProdPorEmbalagens() && pesquisa.getTipoVenda() != 14) {
            produtotemcampanhadescontoprogressivo.append("     AND CODPROD = MXSPRODUT.CODPROD AND CODAUXILIAR = MXSPRODUT.CODAUXILIAR \n");
        } else {
            produtotemcampanhadescontoprogressivo.append("     AND CODPROD = MXSPRODUT.CODPROD AND CODAUXILIAR = MXSEMBALAGEM.CODAUXILIAR \n");
        }
        produtotemcampanhadescontoprogressivo.append("     ) IS NOT NULL \n");
        produtotemcampanhadescontoprogressivo.append(" THEN 'S' \n");
        produtotemcampanhadescontoprogressivo.append(" ELSE 'N' \n");
        produtotemcampanhadescontoprogressivo.append("END AS temcampanhadescontoprogressivo");

        commandText = commandText.replace("{PRODUTO_CAMPANHA_DESC_PROGRESSIVO}", produtotemcampanhadescontoprogressivo);

        String qtindeniza = "";
        String hist_pvenda = "";
        StringBuilder joinIndenizacao = new StringBuilder();

        if (pesquisa.getNumPedHistInden() != 0) {

            qtindeniza = " ( IFNULL(hprod.qt, 0) - IFNULL(hprod.qt_devolvida, 0) - IFNULL(hfalta.qtfalta, 0) - IFNULL(hcorte.qtcortada, 0) )  as qtindeniza, \n";
            hist_pvenda = " IFNULL(hprod.pvenda , 0) AS hist_pvenda, \n";
            joinIndenizacao.append(" INNER JOIN mxshistoricopedc as hped ON hped.numped = :codpedidoindenizacao \n");
            joinIndenizacao.append(" INNER JOIN mxshistoricopedi as hprod ON hprod.numped = hped.numped AND hprod.codprod = mxsprodut.codprod  \n    \n");
            joinIndenizacao.append("  AND ( IFNULL(mxsprodut.prazomaxindenizacao ,0) = 0 OR cast(julianday('now') - julianday(hped.data) AS INTEGER) <= IFNULL(mxsprodut.prazomaxindenizacao ,0) )   \n");
            joinIndenizacao.append(" LEFT JOIN mxshistoricopedfalta as hfalta ON hfalta.numped = hped.numped AND hfalta.codprod = mxsprodut.codprod \n");
            joinIndenizacao.append(" LEFT JOIN mxshistoricopedcorte as hcorte ON hcorte.numped = hped.numped AND hcorte.codprod = mxsprodut.codprod \n");
            cmd.Parameters.add("codpedidoindenizacao", DataParameter.DataType.STRING, String.valueOf(pesquisa.getNumPedHistInden()));
        }

        String validacao_indenizacao = commandText.replace("{VALIDA_INDENIZACAO}", joinIndenizacao);
        commandText = validacao_indenizacao.replace("{VALIDA_INDENIZACAO_CAMPOS}", qtindeniza + hist_pvenda);

        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, pesquisa.getFilial());
        cmd.Parameters.add("marca", DataParameter.DataType.STRING, marca);
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, pesquisa.getRegiao());
        cmd.Parameters.add("codpraca", DataParameter.DataType.NUMBER, pesquisa.getPraca());
        cmd.Parameters.add("codusur", DataParameter.DataType.NUMBER, pesquisa.getRca());
        cmd.Parameters.add("UtilizaFilialRetira", DataParameter.DataType.STRING, pesquisa.isUtilizaFilialRetira() ? "S" : "N");
        cmd.Parameters.add("percpolcom", DataParameter.DataType.NUMBER, pesquisa.getPercPoliticaComercialGlobal());
        cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, user.getId());
        cmd.Parameters.add("pcondvenda", DataParameter.DataType.NUMBER, pesquisa.getTipoVenda());
        cmd.Parameters.add("ocultarprodutossemembalagem", DataParameter.DataType.STRING, pesquisa.isOcultarProdutosSemEmbalagem() ? "S" : "N");
        cmd.Parameters.add("trabalhacomprecoporembalagem", DataParameter.DataType.STRING, pesquisa.isTrabalhaComPrecoPorEmbalagem() ? "S" : "N");

        cmd.Parameters.add("codusur", DataParameter.DataType.NUMBER, user.getRcaId());

        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, pesquisa.getCodcli());
        cmd.Parameters.add("codativ", DataParameter.DataType.NUMBER,  pesquisa.getCodativ());

        cmd.Parameters.add("usaemb", DataParameter.DataType.STRING,
                (App.getPedido() != null && (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() ||
                        (App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())) ? "S" : "N"));

        double supervisor = App.getPedido() != null &&
                App.getPedido().getRepresentante() != null &&
                App.getPedido().getRepresentante().getSupervisor() != null ?
                App.getPedido().getRepresentante().getSupervisor().getCodigo() :
                0;

        cmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, supervisor);
        cmd.Parameters.add(":broker", DataParameter.DataType.STRING, pesquisa.isBroker() ? "S" : "N");

        if (App.getPedido() != null && pesquisaPedido && selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_VALIDARBRINDESCAMPANHA", Boolean.FALSE)) {
            cmd.Parameters.add(":regiao", DataParameter.DataType.NUMBER, App.getPedido().getRegiao().getCodigo());
            cmd.Parameters.add(":rede", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigoRede());
            cmd.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigoPrincipal());
            cmd.Parameters.add(":classe", DataParameter.DataType.STRING, App.getPedido().getCliente().getClasseVenda());
            cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigo());
            cmd.Parameters.add(":filial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
            cmd.Parameters.add(":ramo", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getRamoAtividade().getCodigo());
            cmd.Parameters.add(":praca",DataParameter.DataType.NUMBER,App.getPedido().getCliente().getPraca().getCodigo());
            cmd.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
            cmd.Parameters.add(":supervisor", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getSupervisor().getCodigo());
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "RESTRINGIR_PRODUTOS_391", "N").equals("S") && pesquisaPedido) {
            cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, App.getCliente().getCodigo());
            cmd.Parameters.add("codsupervisor", DataParameter.DataType.NUMBER,App.getRepresentante().getSupervisor().getCodigo());
            cmd.Parameters.add("tipofj", DataParameter.DataType.STRING, App.getPedido().getCliente().getConfiguracoes().getTipoFJ());
            cmd.Parameters.add("origemped", DataParameter.DataType.STRING, App.getPedido().getOrigemPedido());
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial());
            cmd.Parameters.add("fretedespacho", DataParameter.DataType.STRING,  App.getPedido().getFreteDespacho());
            cmd.Parameters.add("codplpag", DataParameter.DataType.STRING, App.getPedido().getPlanoPagamento().getCodigo());
            cmd.Parameters.add("codcob", DataParameter.DataType.STRING, App.getPedido().getCobranca().getCodigo());
        }

        Integer codSupervisor = null;
        try {
            codSupervisor = App.getRepresentante().getSupervisor().getCodigo();
        } catch (Exception ex) {
            //vazio
        }
        cmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codSupervisor);

        if (pesquisa.isAgrupamentoFornecedor()) {
            commandText = commandText.replace("{AGRUPAMENTO_FORNECEDOR}", "AND mxsprodut.codfornec in (SELECT codfornec FROM MXSFORNEC WHERE codfornecprinc = " + pesquisa.getCodFornec() + ")");
        } else {
            commandText = commandText.replace("{AGRUPAMENTO_FORNECEDOR}", "");
        }

        commandText = commandText.replace("{CODITENSCAPITAES}", itensCapitaes);
        commandText = commandText.replace("{VALIDAR_PROD_FORA_DE_LINHA}", SQLProdutos.getQueryValidarProdutoForaDeLinha());

        if (App.getConfiguracoesPedido().isValidaMultDisdal()) {
            if (App.getPedido() != null && App.getPedido().getCliente() != null && App.getPedido().getCliente().getConfiguracoes().isValidarMultiploVenda()) {
                commandText = commandText.replace("{MULTIPLO}", "IFNULL(mxsprodfilial.multiplo, 1) AS multiplo");
            } else {
                commandText = commandText.replace("{MULTIPLO}", "IFNULL(mxsprodut.multiplo, 1) AS multiplo");
            }

        } else {
            commandText = commandText.replace("{MULTIPLO}", "(case when IFNULL (mxsprodfilial.multiplo, mxsprodut.multiplo) = 0 " +
                    "then 1 else IFNULL (IFNULL (mxsprodfilial.multiplo, mxsprodut.multiplo), 1) end) AS multiplo");

        }

        boolean restrincaoEstoque = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_RESTRICAO_ESTOQUE", Boolean.FALSE);

        if (App.getPedido() != null && App.getPedido().getConfiguracoes().isUsaLetraPlPag() &&
                App.getPedido().getPlanoPagamento() != null &&
                App.getPedido().getPlanoPagamento().getLetraPlanodePagamento() !=null &&
                !App.getPedido().getPlanoPagamento().getLetraPlanodePagamento().equals("")) {

            cmd.Parameters.add(":letraplpag", DataParameter.DataType.STRING, App.getPedido().getPlanoPagamento().getLetraPlanodePagamento());
            commandText = commandText.replace("{LETRAPLANO}", "AND letrapagina = :letraplpag");

        } else {
            commandText = commandText.replace("{LETRAPLANO}", "");
        }

        if (pesquisa.isMenuProdutos() || pesquisa.isTodosProdutos()) {
            commandText = commandText.replace("{LIMIT}", "");
        } else {
            commandText = commandText.replace("{LIMIT}", String.format("LIMIT %s, %s", pesquisa.getLimitIniciar(), 50));
        }

        if (pesquisa.getTipoVenda() != 5)
            commandText = commandText.replace("{REVENDA}", "AND ifnull (mxsprodut.revenda, 'S') = 'S'");
        else
            commandText = commandText.replace("{REVENDA}", "");

        if (pesquisa.isUsaPrecoAtacado())
            commandText = commandText.replace("{PRECOATAC}", "ATAC");
        else
            commandText = commandText.replace("{PRECOATAC}", "");

        if(!pesquisaPedido && pesquisa.isOcultarProdFLSemEstoque()){
            StringBuilder somenteest = new StringBuilder(" AND (");
            boolean addor = false;
            if(!pesquisa.isExibirEstoqueProdMaster()){
                somenteest.append(" (estoquedisp > 0) \n");
                addor = true;
            }
            if(utilizaValidarEstqBlqueado){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" ((estoquedisp + mxsest.qtbloqueada) > 0) \n");
                addor = true;
            }
            String filial = pesquisaPedido?App.getPedido().getFilial().getCodigo():pesquisa.getFilial();
            if(selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(filial, "FIL_MONTARKITAUTOMATICAMENTE", Boolean.FALSE)){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" (mxsprodut.tipomerc = 'CB') \n");
                addor = true;
            }
            if(pesquisa.isExibirEstoqueProdMaster()){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" ((estoquedisp + ifnull(mxsest.qtestmaster,0)) > 0)\n");
                addor = true;
            }
            somenteest.append(" ) \n");

            if(addor)
                commandText = commandText.replace("{SOMENTEEST}", somenteest.toString());
            else
                commandText = commandText.replace("{SOMENTEEST}", "");

        }

        if(pesquisaPedido && pesquisa.isSomenteProdComEstoque()){
            StringBuilder somenteest = new StringBuilder(" AND (");
            boolean addor = false;
            if(!pesquisa.isExibirEstoqueProdMaster()){
                somenteest.append(" (estoquedisp > 0) \n");
                addor = true;
            }
            if(utilizaValidarEstqBlqueado){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" ((estoquedisp + mxsest.qtbloqueada) > 0) \n");
                addor = true;
            }
                String filial = pesquisaPedido?App.getPedido().getFilial().getCodigo():pesquisa.getFilial();
            if(selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(filial, "FIL_MONTARKITAUTOMATICAMENTE", Boolean.FALSE)){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" (mxsprodut.tipomerc = 'CB') \n");
                addor = true;
            }
            if(pesquisa.isExibirEstoqueProdMaster()){
                if(addor)
                    somenteest.append("OR ");
                somenteest.append(" ((estoquedisp + ifnull(mxsest.qtestmaster,0)) > 0)\n");
                addor = true;
            }
            somenteest.append(" ) \n");

            if(addor)
                commandText = commandText.replace("{SOMENTEEST}", somenteest.toString());
            else
                commandText = commandText.replace("{SOMENTEEST}", "");

        }

        commandText = commandText.replace("{SOMENTEEST}", "");

        //ENTREGA FUTURA
        String estoqueDisponivel;
        String estoqueDisponivelCont;
        if (pesquisa.getTipoVenda() == 8) {
            commandText = commandText.replace("{ENTREGAFUTURA}"," INNER JOIN mxsestfut ON mxsprodut.codprod = mxsestfut.codprod "
            );

            where.append(String.format(" AND mxsestfut.numped = %d", pesquisa.getNumPedidoTV7()));

            estoqueDisponivel =
                    "mxsestfut.qt - mxsestfut.qtvendido";

            estoqueDisponivelCont =
                    " (max (ifnull (mxsest.qtest, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
        }else {
            commandText = commandText.replace("{ENTREGAFUTURA}","" );

            estoqueDisponivel =
                    " (max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";

            estoqueDisponivelCont =
                    " (max (ifnull (mxsest.qtest, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
        }

        //CALCULAR ESTOQUE COM ESTOQUE LOCAL DA FILIAL
        String codfilialretiraresumo = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        cmd.Parameters.add(":codfilialretira", DataParameter.DataType.STRING, codfilialretiraresumo);

        String filtroFilial;

        if(pesquisa.isTotalizaEstoqueListagemProduto()){
            String filiais;
            if(utilizaEstoqueFilial){
                filiais = SQLFiliais.ObterFiliaisPermitidasEstoque();
            }else {
                filiais = SQLFiliais.ObterFiliaisPermitidas();
            }
            filtroFilial = " AND mxsest.codfilial IN ("+filiais+")";
            estoqueDisponivel = "(select SUM(max(ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
            estoqueDisponivelCont =  "(select SUM(max(ifnull (mxsest.qtest, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
        }else if(!"0".equals(codfilialretiraresumo)){
            String filiais = SQLFiliais.ObterFiliaisPermitidas();
            if(pesquisa.isUtilizaFilialRetira()) {
                if(App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira()) {
                    filiais = SQLFiliais.ObterFiliaisPermitidasEstoque();
                }
                filtroFilial = " AND mxsest.codfilial in (ifnull((" + filiais.toLowerCase() + " AND codfilial = :codfilialretira), (" + filiais.toLowerCase() + ")))";
            }else{
                filtroFilial = " AND mxsest.codfilial in (ifnull((" + filiais.toLowerCase() + " AND codfilial = :codfilial), (" + filiais.toLowerCase() + ")))";
            }
            estoqueDisponivel = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
            estoqueDisponivelCont =  "(select SUM(max (ifnull (mxsest.qtest, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
        }else if(pesquisa.isUtilizaFilialRetira()){
            boolean filialRetiraFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE",
                    String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true);
            if(App.getPedido() != null && !App.getPedido().getFilialRetiraSelecionada().isEmpty()){
                filtroFilial = " AND mxsest.codfilial in (:codfilialretiraselecionada)";
                cmd.Parameters.add(":codfilialretiraselecionada", DataParameter.DataType.STRING, App.getPedido().getFilialRetiraSelecionada());
            }else if(App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira()){
                if(verificafilialretira(pesquisa.getFilial(), filialRetiraFilialEstoque)){
                    if(!filialRetiraFilialEstoque){
                        filtroFilial = " AND mxsest.codfilial = ifnull(mxsprodut.codfilialretira, ifnull({MXSFILIALRETIRA}, {MXSPRODFILIAL}))"
                                .replace("{MXSFILIALRETIRA}",
                                        "(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) )")
                                .replace("{MXSPRODFILIAL}",
                                        "(select codfilialretira from mxsprodfilial where codfilial = :codfilial and codprod = mxsprodut.codprod)");
                    }else{
                        filtroFilial = " AND mxsest.codfilial = ifnull(mxsprodut.codfilialretira, ifnull({MXSFILIALRETIRA}, {MXSPRODFILIAL}))"
                                .replace("{MXSFILIALRETIRA}",
                                        "(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial)")
                                .replace("{MXSPRODFILIAL}",
                                        "(select codfilialretira from mxsprodfilial where codfilial = :codfilial and codprod = mxsprodut.codprod)");
                    }
                }else{
                    filtroFilial = " AND mxsest.codfilial in (ifnull(mxsprodut.codfilialretira, :codfilial))";
                }
            }else if(verificafilialretira(pesquisa.getFilial(), filialRetiraFilialEstoque) && App.getFiltroProdutos() != null
                    && !App.getFiltroProdutos().isPesquisaMenuProdutos()){
                if(!filialRetiraFilialEstoque){
                    filtroFilial = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) )";
                }else{
                    filtroFilial = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial)";
                }
            }else{
                filtroFilial = " AND mxsest.codfilial in (:codfilial)";
            }
            estoqueDisponivel = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
            estoqueDisponivelCont =  "(select SUM(max (ifnull (mxsest.qtest, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) " +
                    "from  mxsest where  mxsest.codprod = mxsprodut.codprod {REPLACE}) ";
        }else{
            filtroFilial = "";
        }

        estoqueDisponivel = estoqueDisponivel.replace("{REPLACE}", filtroFilial );
        estoqueDisponivelCont = estoqueDisponivelCont.replace("{REPLACE}", filtroFilial );

        if (pesquisa.isConsideraEstoquePendente()) {
            estoqueDisponivel = estoqueDisponivel.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ");
            estoqueDisponivelCont = estoqueDisponivelCont.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ");
        } else {
            estoqueDisponivel = estoqueDisponivel.replace("{ESTPEND}", "");
            estoqueDisponivelCont = estoqueDisponivelCont.replace("{ESTPEND}", "");
        }

        String frenteloja = "";
        if (App.getConfiguracoesPedido().isBloqueiaVendaEstLoja()) {
            frenteloja = " - ifnull (mxsest.qtfrenteloja, 0)";
        }
        estoqueDisponivel = estoqueDisponivel.replace("{BLOQUEIA_VENDA_EST_LOJA}", frenteloja);
        estoqueDisponivelCont = estoqueDisponivelCont.replace("{BLOQUEIA_VENDA_EST_LOJA}", frenteloja);

        String commandTextFinal = commandText
                .replace("{ESTOQUEDISP}", estoqueDisponivel)
                .replace("{ESTOQUECONTDISP}", estoqueDisponivelCont + " as estoquecontdisp ");

        if (pesquisa.getCodigo() != null && pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodProduto)) {

            if (pesquisa.isMenuProdutos()) {
                where.append(" AND (MXSPRODUT.CODPROD = :codprod OR MXSPRODUT.CODPRODPRINC = :codprod) ");
            } else {
                where.append(" AND MXSPRODUT.CODPROD = :codprod ");
            }
            cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, pesquisa.getCodigo());

        }

        if (pesquisa.isSomenteProdComPrecoAlterado()) {
            where.append(" AND (date(mxstabpr.dtultaltpvenda) = DATE('now', '-1 day')) \n");
        }

        if (pesquisa.getUsaLimitDistribuicao() && pesquisa.getCodigoDistribuicao() != null) {
            where.append(" AND MXSPRODUT.CODDISTRIB = :coddistrib ");
            cmd.Parameters.add("coddistrib", DataParameter.DataType.STRING, pesquisa.getCodigoDistribuicao());
        }

        if (pesquisa.getDepartamentoProdutoListIDs() != null && pesquisa.getDepartamentoProdutoListIDs().size() > 0) {

            where.append(" AND MXSPRODUT.CODEPTO in (");
            int porcao = 0;
            while (porcao < pesquisa.getDepartamentoProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getDepartamentoProdutoListIDs().get(porcao)));
                porcao++;
                if (porcao < pesquisa.getDepartamentoProdutoListIDs().size()) where.append(",");

            }
            where.append(") ");
        }

        if (pesquisa.getSecaoProdutoListIDs() != null && pesquisa.getSecaoProdutoListIDs().size() > 0) {
            where.append(" AND MXSPRODUT.CODSEC in (");
            int porcao = 0;
            while (porcao < pesquisa.getSecaoProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getSecaoProdutoListIDs().get(porcao)));
                porcao++;
                if (porcao < pesquisa.getSecaoProdutoListIDs().size()) where.append(",");
            }
            where.append(") ");
        }

        if (pesquisa.getCategoriaProdutoListIDs() != null && pesquisa.getCategoriaProdutoListIDs().size() > 0) {
            where.append(" AND MXSPRODUT.CODCATEGORIA in (");
            int i = 0;
            while (i < pesquisa.getCategoriaProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getCategoriaProdutoListIDs().get(i)));
                i++;
                if (i < pesquisa.getCategoriaProdutoListIDs().size()) where.append(",");

            }
            where.append(") ");
        }


        if (pesquisa.getSubcategoriaProdutoListIDs() != null && pesquisa.getSubcategoriaProdutoListIDs().size() > 0) {
            where.append(" AND MXSPRODUT.CODSUBCATEGORIA in (");
            int i = 0;
            while (i < pesquisa.getSubcategoriaProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getSubcategoriaProdutoListIDs().get(i)));
                i++;
                if (i < pesquisa.getSubcategoriaProdutoListIDs().size()) where.append(",");
            }
            where.append(") ");
        }


        if (pesquisa.getMarcasProdutoListIDs() != null && pesquisa.getMarcasProdutoListIDs().size() > 0 && App.getConfiguracoesPedido().isRestPesqMarca()) {
            where.append(" AND MXSPRODUT.codmarca in (");
            int i = 0;
            while (i < pesquisa.getMarcasProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getMarcasProdutoListIDs().get(i)));
                i++;
                if (i < pesquisa.getMarcasProdutoListIDs().size()) where.append(",");
            }
            where.append(") ");
        }

        if (pesquisa.getLinhaProdutoListIDs() != null && pesquisa.getLinhaProdutoListIDs().size() > 0) {
            where.append(" AND MXSPRODUT.codlinhaprod in ( select codlinha from mxslinhaprod where codlinha in ( ");
            int i = 0;
            while (i < pesquisa.getLinhaProdutoListIDs().size()) {
                where.append(String.valueOf(pesquisa.getLinhaProdutoListIDs().get(i)));
                i++;
                if (i < pesquisa.getLinhaProdutoListIDs().size()) where.append(",");
            }
            where.append(")) ");
        }

        commandTextFinal = (pesquisa.getMarca() != null ? commandTextFinal.replace("{ANDMARCA}", "and mxsmarca.marca = :marca") :
                commandTextFinal.replace("{ANDMARCA}", " "));

        if (pesquisa.getCodigos() != null && pesquisa.getCodigos().length > 0) {
            long[] codigosPesquisa = pesquisa.getCodigos();
            StringBuilder codigo = new StringBuilder();
            for (long c : codigosPesquisa) codigo.append(String.format("%s, ", c));
            where.append(String.format(" AND MXSPRODUT.CODPROD IN (%s) ", codigo.substring(0, codigo.length() - 2)));
        }

        // Descrição pela descrição do produto ou pelo nome e-commerce
        if (!pesquisa.isUsaNomeEcommerce())
            commandTextFinal = commandTextFinal.replace("{VDESCRICAO} ", "trim(mxsprodut.descricao)");
        else
            commandTextFinal = commandTextFinal.replace("{VDESCRICAO}", "IFNULL(mxsprodut.nomeecommerce, mxsprodut.descricao)");

        if (pesquisa.getCodigoProdSimilares() != null) {
            if (pesquisa.isUtilizaCodProdPrincBuscaSimilar()) {
                where.append(" AND mxsprodut.codprodprinc = :bcodprod ");
                commandTextFinal = commandTextFinal.replace("{PRODSIMILAR}", " ");
            } else {
                String prodsimilar = " INNER JOIN mxsprodsimil  ON mxsprodut.codprod = mxsprodsimil.codsimil AND mxsprodsimil.codprod = :bcodprod ";
                commandTextFinal = commandTextFinal.replace("{PRODSIMILAR}", prodsimilar);
            }
            cmd.Parameters.add("bcodprod", DataParameter.DataType.NUMBER, pesquisa.getCodigoProdSimilares());
        } else {
            commandTextFinal = commandTextFinal.replace("{PRODSIMILAR}", " ");
        }

        boolean inserirProdGrade = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INSERIR_PROD_GRADE", Boolean.FALSE);

        if (pesquisa.getCodigoProdutoPrincGrade() != null){
            commandTextFinal = commandTextFinal.replace("{GRADE_PRODUT_PRINC}", "   AND mxsprodut.codprodprinc = :codprodprinc AND mxsprodut.codprod not in (" + pesquisa.getCodigoProdutoPrincGrade() + ") \n");
            cmd.Parameters.add(":codprodprinc", DataParameter.DataType.NUMBER, pesquisa.getCodigoProdutoPrincGrade());
            commandTextFinal = commandTextFinal.replace("{ORDERBY}", " ORDER BY  mxsprodut.codprod ");
        }
        else if (inserirProdGrade && pesquisa.getCodigoProdutoPrincGrade() == null) {
            commandTextFinal = commandTextFinal.replace("{GRADE_PRODUT_PRINC}", " AND mxsprodut.CODPRODPRINC in " +
                    "(select distinct codprodprinc from mxsprodut where 1 = 1 {FILTER_GRADE}) ");
        }
        else {
            commandTextFinal = commandTextFinal.replace("{GRADE_PRODUT_PRINC}", "");
        }

        if (!Primitives.IsNullOrEmpty(pesquisa.getDescricao())) {
            final String LIKETODA = " LIKE '%2$s%1$s%%'";

            pesquisa.setDescricao(pesquisa.getDescricao().replace("'", ""));
            String descricao = pesquisa.getDescricao();
            if ((pesquisa.getModoPesquisa() & 1) == 1)
                descricao = descricao.replace(" ", "%");

            String condicaoEhCommerce = "";

            String filtroDescricao = null;

            if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_NOMEECOMMERCE", Boolean.FALSE)) {
                    condicaoEhCommerce =
                    " OR MXSPRODUT.NOMEECOMMERCE" + LIKETODA;
            }

            if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Descricao) &&
                    (pesquisa.getModoPesquisa() & 2) == 2) {

                if(!inserirProdGrade || pesquisa.getCodigoProdutoPrincGrade() != null)
                    filtroDescricao = "((MXSPRODUT.DESCRICAO"+LIKETODA+condicaoEhCommerce+") OR (MXSPRODUT.DESCRICAO2"+LIKETODA+condicaoEhCommerce+"))";
                else{
                    commandTextFinal = commandTextFinal.replace("{FILTER_GRADE}",
                            String.format(" AND " + "((MXSPRODUT.DESCRICAO" + LIKETODA +
                                    "OR MXSPRODUT.DESCRICAO2" + LIKETODA + " OR MXSPRODUT.NOMEECOMMERCE" + LIKETODA + "))",
                                    descricao.toUpperCase(), (pesquisa.getConfiguracoesPesquisaProduto().
                                            get(PesquisaProdutos.PesquisaParcial) &&
                                            (pesquisa.getModoPesquisa() & 1) == 1 ? "%" : "")));
                }
            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Fornecedor) &&
                    (pesquisa.getModoPesquisa() & 4) == 4) {

                filtroDescricao = "(MXSFORNEC.FORNECEDOR" + LIKETODA + " OR MXSFORNEC.FANTASIA" + LIKETODA + ")";

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodFornec) &&
                    (pesquisa.getModoPesquisa() & 4096) == 4096) {

                filtroDescricao = "MXSPRODUT.CODFORNEC" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Departamento) &&
                    (pesquisa.getModoPesquisa() & 8) == 8) {

                filtroDescricao = "MXSDEPTO.DESCRICAO" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Secao) &&
                    (pesquisa.getModoPesquisa() & 16) == 16) {

                filtroDescricao = "MXSSECAO.DESCRICAO" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodBarras) &&
                    (pesquisa.getModoPesquisa() & 32) == 32) {

                filtroDescricao = !pesquisa.isListarProdPorEmbalagens() ?
                        "(MXSPRODUT.CODAUXILIAR" + LIKETODA +
                                " OR MXSPRODUT.CODAUXILIAR2" + LIKETODA + ")" :
                        "MXSEMBALAGEM.CODAUXILIAR" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PrincipioAtivo) &&
                    (pesquisa.getModoPesquisa() & 64) == 64) {

                filtroDescricao = "MXSPRINCIPATIVO.DESCRICAO" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Marca) &&
                    (pesquisa.getModoPesquisa() & 128) == 128) {

                filtroDescricao = "MXSMARCA.MARCA" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodFabrica) &&
                    (pesquisa.getModoPesquisa() & 512) == 512) {

                filtroDescricao = "MXSPRODUT.CODFAB" + LIKETODA;

            } else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.InfTecnicas) &&
                    (pesquisa.getModoPesquisa() & 256) == 256) {

                filtroDescricao = "((MXSPRODUT.DESCRICAO"+LIKETODA+" OR INFORMACOESTECNICAS"+
                        LIKETODA+") OR (MXSPRODUT.DESCRICAO2"+LIKETODA+" OR INFORMACOESTECNICAS"+
                        LIKETODA+"))";
            }
            else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.NumeroOriginal) &&
                    (pesquisa.getModoPesquisa() & 1024) == 1024) {
                filtroDescricao = "MXSPRODUT.NUMORIGINAL" + LIKETODA;
            }
            else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodProdPrincipal) &&
                    (pesquisa.getModoPesquisa() & 2048) == 2048) {
                filtroDescricao = "MXSPRODUT.CODPRODPRINC" + LIKETODA;
            }
            else if (pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.DescricaoMarca) &&
                    (pesquisa.getModoPesquisa() & 8192) == 8192) {
                if(pesquisa.getMarca() == null)
                    filtroDescricao = "((MXSPRODUT.DESCRICAO" + LIKETODA + " OR MXSMARCA.MARCA" +
                            LIKETODA + ") OR (MXSPRODUT.DESCRICAO2" + LIKETODA + " OR MXSMARCA.MARCA" +
                            LIKETODA + "))";
                else
                    filtroDescricao = "((MXSPRODUT.DESCRICAO" + LIKETODA + " OR MXSPRODUT.NOMEECOMMERCE" +
                            LIKETODA + ") OR (MXSPRODUT.DESCRICAO2" + LIKETODA +
                            " OR MXSPRODUT.NOMEECOMMERCE" + LIKETODA + "))";
            }
            else if ((pesquisa.getModoPesquisa() & 16384) == 16384) {
                filtroDescricao = "MXSLINHAPROD.DESCRICAO" + LIKETODA;
            }

            String condicaoDescricaoFinal = String.format(" AND " + filtroDescricao,
                    descricao.toUpperCase(),
                    pesquisa.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PesquisaParcial) &&
                            (pesquisa.getModoPesquisa() & 1) == 1 ? "%" : "");

            // Sem pesquisa contínua os curingas do LIKE são removidos
            if(((pesquisa.getModoPesquisa() & 2048) == 2048) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 4096) == 4096) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 8) == 8) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 16) == 16) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 32) == 32) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 64) == 64) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 128) == 128) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 1024) == 1024) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 2048) == 2048) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }
            if(((pesquisa.getModoPesquisa() & 8192) == 8192) &&
                    ((pesquisa.getModoPesquisa() & 1) != 1)) {
                condicaoDescricaoFinal = condicaoDescricaoFinal.replace("%","");
            }

            where.append(condicaoDescricaoFinal);

        }

        commandTextFinal = commandTextFinal.replace("{FILTER_GRADE}", "");

        if (pesquisa.isVendaBrokerBonificada()) {
            where.append(" AND mxsprodfilial.PERMITIRBROKERTV5 = 'S' ");
        }

        if (pesquisa.getDepartamento() != null) {
            where.append(" AND mxsdepto.CODEPTO = :CODEPTO ");
            cmd.Parameters.add("codepto", DataParameter.DataType.NUMBER, pesquisa.getDepartamento());
        }

        if (pesquisa.getFornecedor() != null) {
            where.append(" AND mxsfornec.CODFORNEC = :CODFORNEC ");
            cmd.Parameters.add("codfornec", DataParameter.DataType.NUMBER, pesquisa.getFornecedor());
        }

        if (pesquisa.getSecao() != null) {
            where.append(" AND mxssecao.CODSEC = :CODSEC ");
            cmd.Parameters.add("CODSEC", DataParameter.DataType.NUMBER, pesquisa.getSecao());
        }

        if (pesquisa.isFiltroPorDeptoAtivo()) {
            where.append(" AND MXSDEPTO.FILTRO = 'S' ");
        }

        if (pesquisa.isFiltroPorSecaoAtivo()) {
            where.append(" AND MXSSECAO.FILTRO = 'S' ");
        }

        if (pesquisa.isFiltroPorFornecedorAtivo()) {
            where.append(" AND MXSFORNEC.FILTRO = 'S' ");
        }

        if (pesquisa.isOcultarProdutosForaLinha()) {
            where.append(" AND (MXSPRODUT.OBS2 is null OR MXSPRODUT.OBS2 <> 'FL' AND IFNULL(MXSPRODFILIAL.foralinha, 'N') <> 'S')");
        }

        boolean mostrarTBMesmoSemEstoque = pesquisa.isMostrarTBMesmoSemEstoque();
        boolean ocultarProdutosSemEstoque = pesquisa.isSomenteProdComEstoque();

        if (ocultarProdutosSemEstoque && !pesquisa.isBroker() && temCliente) {

            boolean ocultarProdutoSemEstoqueCB = App.getConfiguracoesPedido().isOcultarProdutoSemEstoqueCB();

            if (pesquisa.isSomenteProdAcimaGiroMedio() && pesquisa.getTipoVenda() != 14) {
                where.append(" AND (" + estoqueDisponivel + " >= (MXSEST.QTESTGER/MXSPRODUT.QTUNITCX)*2 AND IFNULL(MXSEST.QTGIRODIA,0) >= 1 " );
                where.append("{VALIDARESTRICAOESTOQUE} ");
                where.append("AND " + estoqueDisponivel + " >= 0.1 ");
                if (mostrarTBMesmoSemEstoque) {
                    where.append("OR MXSPRODUT.OBS = 'TB'");
                }

                if(!ocultarProdutoSemEstoqueCB){
                    where.append(" OR mxsprodut.TIPOMERC = 'CB' " );
                }

                if (utilizaValidarEstqBlqueado) {
                    where.append(" OR MXSEST.QTBLOQUEADA > 0.1 ");
                }

                if(pesquisa.isExibirEstoqueProdMaster()){
                    where.append(" OR mxsest.qtestmaster > 0 ");
                }
                where.append(") ");
            }else {
                where.append(" AND ( 1 = 1 ");

                if(!restrincaoEstoque) {
                    where.append(" OR " + estoqueDisponivel + " >= 0.1 ");
                }

                where.append(" {VALIDARESTRICAOESTOQUE} ");
                if (mostrarTBMesmoSemEstoque) {
                    where.append(" OR MXSPRODUT.OBS = 'TB' ");
                }
                if(!ocultarProdutoSemEstoqueCB){
                    where.append(" OR mxsprodut.TIPOMERC = 'CB' ");
                }
                if (utilizaValidarEstqBlqueado) {
                    where.append(" OR MXSEST.QTBLOQUEADA > 0 ");
                }
                if(pesquisa.isExibirEstoqueProdMaster()){
                    where.append(" OR mxsest.qtestmaster > 0 ");
                }

                where.append(") ");

            }

        } else {

            if (restrincaoEstoque) {
                where.append("{VALIDARESTRICAOESTOQUE} ");
            }
        }

        if(pesquisa.isOcultarProdFLSemEstoque()) {
            boolean ocultarProdutoSemEstoqueCB = App.getConfiguracoesPedido().isOcultarProdutoSemEstoqueCB();
            String ESTOQUE_DISP;
            if (pesquisa.isConsideraEstoquePendente()) {
                ESTOQUE_DISP = " (max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {ESTPEND}, 0)) ".replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ");
            } else {
                ESTOQUE_DISP = " (max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {ESTPEND}, 0)) ".replace("{ESTPEND}", "");
            }

            if (pesquisa.isSomenteProdAcimaGiroMedio() && pesquisa.getTipoVenda() != 14) {

                if (ocultarProdutoSemEstoqueCB){
                    where.append(" AND ((" + estoqueDisponivel + " >= IFNULL((case when IFNULL(MXSEST.QTGIRODIA,0) > 0 then MXSEST.QTGIRODIA else 0.1 end), 0.1) "+(mostrarTBMesmoSemEstoque?"OR MXSPRODUT.OBS = 'TB'":"")+(utilizaValidarEstqBlqueado ? " OR MXSEST.QTBLOQUEADA > 0.1 " : "")+") OR (MXSPRODFILIAL.FORALINHA = 'N' OR (MXSPRODFILIAL.FORALINHA is null AND (MXSPRODUT.OBS2 is null OR MXSPRODUT.OBS2 <> 'FL')))) ");
                } else {
                    where.append(" AND ((" + estoqueDisponivel + " >= IFNULL((case when IFNULL(MXSEST.QTGIRODIA,0) > 0 then MXSEST.QTGIRODIA else 0.1 end), 0.1) "+(mostrarTBMesmoSemEstoque?"OR MXSPRODUT.OBS = 'TB'":"")+("  OR mxsprodut.TIPOMERC = 'CB'")+(utilizaValidarEstqBlqueado ? " OR MXSEST.QTBLOQUEADA > 0.1 " : "")+") OR (MXSPRODFILIAL.FORALINHA = 'N' OR (MXSPRODFILIAL.FORALINHA is null AND (MXSPRODUT.OBS2 is null OR MXSPRODUT.OBS2 <> 'FL')))) ");
                }
            } else {

                if (ocultarProdutoSemEstoqueCB) {
                    where.append(" AND ((" + estoqueDisponivel + " >= 0.1 "+(mostrarTBMesmoSemEstoque?"OR MXSPRODUT.OBS = 'TB'":"")+(utilizaValidarEstqBlqueado ? " OR MXSEST.QTBLOQUEADA > 0 " : "")+") OR (MXSPRODFILIAL.FORALINHA = 'N' OR (MXSPRODFILIAL.FORALINHA is null AND (MXSPRODUT.OBS2 is null OR MXSPRODUT.OBS2 <> 'FL')))) ");
                } else {
                    where.append(" AND ((" + estoqueDisponivel + " >= 0.1 "+(mostrarTBMesmoSemEstoque?"OR MXSPRODUT.OBS = 'TB'":"")+" OR mxsprodut.TIPOMERC = 'CB' "+(utilizaValidarEstqBlqueado ? " OR MXSEST.QTBLOQUEADA > 0 " : "")+") OR (MXSPRODFILIAL.FORALINHA = 'N' OR (MXSPRODFILIAL.FORALINHA is null AND (MXSPRODUT.OBS2 is null OR MXSPRODUT.OBS2 <> 'FL')))) ");
                }
            }
        }

        ArrayList<String> condicoesFiltroPersonalizadoProdutos = new ArrayList<>();

        codigoLegenda = validarCodigoDeLegenda(pesquisa);

        if(pesquisa.isSomenteProdBrinde() && pesquisa.getListObjectBrindeex() != null && codigoLegenda != 0){
            if(pesquisa.isFiltroExclusivo()){
                condicoesFiltroPersonalizadoProdutos.add(String.format(" (MSK = %d OR mxsprodut.CODPROD IN ( %s )) \n",
                        codigoLegenda, pesquisa.getListObjectBrindeex().getCodProdConcatenados()));
            }else {
                condicoesFiltroPersonalizadoProdutos.add(String.format(" (MSK & %d != 0 OR mxsprodut.CODPROD IN ( %s )) \n",
                        codigoLegenda, pesquisa.getListObjectBrindeex().getCodProdConcatenados()));
            }
        }
        else if(codigoLegenda != 0){
            if(pesquisa.isFiltroExclusivo()){
                condicoesFiltroPersonalizadoProdutos.add(String.format(" (MSK = %d ) \n", codigoLegenda));
            }else {
                condicoesFiltroPersonalizadoProdutos.add(String.format(" (MSK & %d != 0 ) \n", codigoLegenda));
            }
        }

        if (pesquisa.isRecemCadastrado()) {
            condicoesFiltroPersonalizadoProdutos.add(" (DATE(mxsprodut.dtcadastro) > DATE('now', '-30 days')) \n");
        }

        if (pesquisa.isListarProdPorEmbalagens()) {
            condicoesFiltroPersonalizadoProdutos.add(" (totalembalagensdisponiveis >= 1) \n");
        }

        if (pesquisa.isComCampanhaDescontoProgressivo()) {
            condicoesFiltroPersonalizadoProdutos.add(" (temcampanhadescontoprogressivo == 'S') \n");
        }

        if (pesquisa.isComissaoDiferenciada()) {
            condicoesFiltroPersonalizadoProdutos.add(getCondicaoComissaoFiltroProdutos(pesquisa));
        }

        if(pesquisa.isSomenteProdForaLinha()){
            condicoesFiltroPersonalizadoProdutos.add(" (MXSPRODUT.OBS2 = 'FL' OR fora_de_linha = 'S') \n");
        }

        if(!pesquisaPedido){
            if(pesquisa.isOcultarProdFLSemEstoque() && !restrincaoEstoque && !pesquisa.isExibirEstoqueProdMaster() && App.getUsuario().CheckIfAccessIsGranted(200, 6)){
                if (App.getConfiguracoesPedido().isOcultarProdutoSemEstoqueCB()) {
                    condicoesFiltroPersonalizadoProdutos.add(" (estoquedisp > 0) \n ");
                } else {
                    condicoesFiltroPersonalizadoProdutos.add(" (estoquedisp > 0 or mxsprodut.tipomerc = 'CB') \n ");
                }
            }
        }else{
            if (pesquisa.isSomenteProdComEstoque() && !restrincaoEstoque && !pesquisa.isExibirEstoqueProdMaster() && App.getUsuario().CheckIfAccessIsGranted(200, 6)) {
                if (App.getConfiguracoesPedido().isOcultarProdutoSemEstoqueCB()) {
                    condicoesFiltroPersonalizadoProdutos.add(" (estoquedisp > 0) \n ");
                } else {
                    condicoesFiltroPersonalizadoProdutos.add(" (estoquedisp > 0 or mxsprodut.tipomerc = 'CB') \n ");
                }
            }
        }

        if (pesquisa.isComOferta()) {
            condicoesFiltroPersonalizadoProdutos.add(" (MXSPRODUT.OBS = 'OF') \n");
        }

        if (pesquisa.isSomenteProdItensCapitaes()){
            condicoesFiltroPersonalizadoProdutos.add(" (MXSITENSCAPITAES.codcorhex != '') \n");
        }
        if (pesquisa.isSomenteProdMonitorados()){
            condicoesFiltroPersonalizadoProdutos.add(" (MXSPRODUT.tipomerc = 'M' or MXSFORNEC.ESTRATEGICO= 'S' ) \n");
        }
        if(pesquisa.isPositivadoNoDia()){
            condicoesFiltroPersonalizadoProdutos.add(" (positivacao = 1) \n");
        }
        if(pesquisa.isPositivadoNoPeriodo()){
            condicoesFiltroPersonalizadoProdutos.add(" (positivacao = 2) \n");
        }
        if(pesquisa.isNaoPositivadoNoPeriodo()){
            condicoesFiltroPersonalizadoProdutos.add(" (positivacao <> 2 and positivacao <> 1) \n");
        }

        if(App.getUsuario().CheckIfAccessIsGranted(200, 6) && temCliente) {
            commandTextFinal = commandTextFinal.replace("{FILTRARESTOQUEDISP}", "AND  (max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0)   - IFNULL(mxsest.qtpendente,0) , 0))  >= 0.1 \n");
        } else{
            commandTextFinal = commandTextFinal.replace("{FILTRARESTOQUEDISP}", " ");
        }


        where.append(getFiltroPersonalizadoProdutos(condicoesFiltroPersonalizadoProdutos));
        where.append("\n");

        if (pesquisa.isRestringirFornecedores() && pesquisa.isRestringirFornecedor()) {
            commandTextFinal = commandTextFinal.replace("{PRODUTFORNEC}", " left join mxsusurfornec on mxsusurfornec.codfornec = mxsfornec.codfornec AND mxsusurfornec.codusur = :codusur ");
            where.append(" AND (CASE WHEN MXSUSURFORNEC.codfornec IS NULL THEN 'N' ELSE 'S' END) = 'S' ");
        } else {
            commandTextFinal = commandTextFinal.replace("{PRODUTFORNEC}", " ");
        }

        if (!Primitives.IsNullOrEmpty(pesquisa.getCodigoDistribuicao()) && !App.getRepresentante().isPermiteProdSemDistribuicao()) {
            where.append(" AND IFNULL(MXSFORNEC.CODDISTRIB, MXSPRODUT.CODDISTRIB) = :coddistribfornec ");
            cmd.Parameters.add(":coddistribfornec", DataParameter.DataType.STRING, pesquisa.getCodigoDistribuicao());
        }

        if (pesquisa.isUtilizaRestricaoDeptoSecao()) {
            where.append(" AND MXSUSURDEPSEC.CODEPTO IS NOT NULL AND MXSUSURDEPSEC.CODSEC IS NOT NULL ");
        }

        if (!Primitives.IsNullOrEmpty(pesquisa.getObsPlanoPagamento())) {
            where.append(" AND MXSPRODUT.OBS = :obsplanopagamento ");
            cmd.Parameters.add(":obsplanopagamento", DataParameter.DataType.STRING, pesquisa.getObsPlanoPagamento());
        }

        if (user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ||
                user.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {

            where.append(" AND (");

            if (App.getConfiguracoesPedido().isRestringirAcessosAdmin()) {
                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                    where.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", user.getId()));
                }

                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                    where.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ",
                            user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "AND" : "", user.getId()));
                }

                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                    where.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ",
                            user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                                    user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "AND" : "", user.getId()));
                }

            } else {
                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
                    where.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", user.getId()));
                }

                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
                    where.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ",
                            user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "OR" : "", user.getId()));
                }

                if (user.getAcessoEntidades().contains(User.AcessoEntidade.Secao)) {
                    where.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ",
                            user.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ||
                                    user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "OR" : "", user.getId()));
                }
            }

            where.append(") ");
        }

        if(pesquisa.isValidaRestricaoProdutoPorTipoVenda() && ExisteRestricao(pesquisa.getFilial(),pesquisa.getTipoVenda())){
            where.append("\n AND MXSPRODUT.CODEPTO IN ( ");
            where.append("SELECT R.CODDEPTO FROM MXSRESTRICAOVENDABON R ");
            where.append(" WHERE (R.CODFILIAL = :codfilialrestricao OR R.CODFILIAL = '99') ");
            cmd.Parameters.add(":codfilialrestricao", DataParameter.DataType.STRING, pesquisa.getFilial());
            where.append(String.format(" AND R.CODTIPOVENDA = %s ", pesquisa.getTipoVenda()));
            where.append(" ) ");
        }

        commandTextFinal = commandTextFinal.replace("{VADITIONALPARAMS}", where.toString());

        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        // Injeta campos da meta de previsão de vendas
        if (App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas()) {

            StringBuilder sb = new StringBuilder()
            .append("  LEFT JOIN   (SELECT SUM(volumeprevisto) volumeprevisto, SUM(q.qtdevenda) qtdevenda,  mxsestprevisaovendas.codprod\n")
            .append("                   FROM  mxsestprevisaovendas\n")
            .append("                    LEFT JOIN mxsqtdeprodvendarca q ON (q.codprod = mxsestprevisaovendas.codprod\n")
            .append("                                                        and q.codusuario = :codusuario\n")
            .append("                                                        and q.data = mxsestprevisaovendas.data\n")
            .append("                                                        and ((strftime('%m', q.data) / 2) + strftime('%m', q.data) % 2) =  ((strftime('%m', date('now')) / 2) + strftime('%m', date('now')) % 2)\n")
            .append("                                                        and strftime('%Y', q.data)  = strftime('%Y', date('now')) )\n")
            .append("                    WHERE ((strftime('%m', mxsestprevisaovendas.data) / 2) + strftime('%m', mxsestprevisaovendas.data) % 2) =  ((strftime('%m', date('now')) / 2) + strftime('%m', date('now')) % 2)\n")
            .append("                    GROUP BY mxsestprevisaovendas.codprod\n")
            .append("                )\tdadosMeta on dadosMeta.codprod = mxsprodut.codprod");

            commandTextFinal = commandTextFinal.replace("{CAMPOS_MXSESTPREVISAOVENDAS}", " , IFNULL(dadosMeta.volumeprevisto,0) volumeprevisto, IFNULL(dadosMeta.qtdevenda,0) qtdevendameta");
            commandTextFinal = commandTextFinal.replace("{LEFT_JOIN_MXSESTPREVISAOVENDAS}", sb.toString());
        }
        else {
            commandTextFinal = commandTextFinal.replace("{CAMPOS_MXSESTPREVISAOVENDAS}", "");
            commandTextFinal = commandTextFinal.replace("{LEFT_JOIN_MXSESTPREVISAOVENDAS}", "");
        }

        StringBuilder validacaoFamiliaItem = new StringBuilder();

        if(!pesquisa.isListarProdPorEmbalagens() && pesquisa.getTipoVenda() != 14) {
            String restricaoProg = SQLItensCapitaes.SQLRestricaoCampanhaProgressiva();
            //corfamilia
            validacaoFamiliaItem.append("(select cor from mxsfamilia where codfamilia = (select fi.codfamilia from mxsfamiliaitens fi");
            validacaoFamiliaItem.append(" inner join MXSCAMPROGFAMILIA CF on CF.codfamilia = fi.codfamilia");
            validacaoFamiliaItem.append(" inner join MXSCAMPROG CP on CP.CODCAMPANHA = CF.CODCAMPANHA");
            validacaoFamiliaItem.append(" where fi.codprod = mxsprodut.codprod and fi.codauxiliar = mxsprodut.codauxiliar AND DATE('NOW') BETWEEN CP.DTINICIO AND CP.DTFIM \n");
            validacaoFamiliaItem.append(restricaoProg);
            validacaoFamiliaItem.append(" order by fi.codfamilia desc limit 1)) as codcorfamiliaitem,\n");
            validacaoFamiliaItem.append("    ifnull((select codfamilia from mxsfamilia where codfamilia = (select fi.codfamilia from mxsfamiliaitens fi");
            validacaoFamiliaItem.append(" inner join MXSCAMPROGFAMILIA CF on CF.codfamilia = fi.codfamilia");
            validacaoFamiliaItem.append(" inner join MXSCAMPROG CP on CP.CODCAMPANHA = CF.CODCAMPANHA");
            validacaoFamiliaItem.append(" where fi.codprod = mxsprodut.codprod and fi.codauxiliar = mxsprodut.codauxiliar AND DATE('NOW') BETWEEN CP.DTINICIO AND CP.DTFIM \n");
            validacaoFamiliaItem.append(restricaoProg);
            validacaoFamiliaItem.append(" order by fi.codfamilia desc limit 1) and ordenar = 'S'),0) as ordenacaofamiliaitem, \n");
        }else {
            validacaoFamiliaItem.append("(select cor from mxsfamilia where codfamilia = (select fi.codfamilia from mxsfamiliaitens fi");
            validacaoFamiliaItem.append(" inner join MXSCAMPROGFAMILIA CF on CF.codfamilia = fi.codfamilia");
            validacaoFamiliaItem.append(" inner join MXSCAMPROG CP on CP.CODCAMPANHA = CF.CODCAMPANHA");
            validacaoFamiliaItem.append(" where fi.codprod = mxsprodut.codprod and fi.codauxiliar = mxsembalagem.codauxiliar  AND DATE('NOW') BETWEEN CP.DTINICIO AND CP.DTFIM \n ");
            validacaoFamiliaItem.append(SQLItensCapitaes.SQLRestricaoCampanhaProgressiva());
            validacaoFamiliaItem.append(" order by fi.codfamilia desc limit 1)) as codcorfamiliaitem,\n");
            validacaoFamiliaItem.append("    ifnull((select codfamilia from mxsfamilia where codfamilia = (select fi.codfamilia from mxsfamiliaitens fi");
            validacaoFamiliaItem.append(" inner join MXSCAMPROGFAMILIA CF on CF.codfamilia = fi.codfamilia");
            validacaoFamiliaItem.append(" inner join MXSCAMPROG CP on CP.CODCAMPANHA = CF.CODCAMPANHA");
            validacaoFamiliaItem.append(" where fi.codprod = mxsprodut.codprod and fi.codauxiliar = mxsembalagem.codauxiliar AND DATE('NOW') BETWEEN CP.DTINICIO AND CP.DTFIM \n" + SQLItensCapitaes.SQLRestricaoCampanhaProgressiva());
            validacaoFamiliaItem.append(" order by fi.codfamilia desc limit 1) and ordenar = 'S'),0) as ordenacaofamiliaitem, \n");
        }
        //codregiao

        if (App.getPedido() != null && App.getPedido().getRegiao() != null) {
            cmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, App.getPedido().getRegiao().getCodigo());
        }else {
            cmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, 0);
        }

        commandTextFinal = commandTextFinal.replace("{VALIDACAO_FAMILIA_ITEM}", validacaoFamiliaItem.toString());

        if(App.getConfiguracoesPedido().isOrdenaCorPrePedido() && !pesquisa.isOrdenarPorEstoque()) {
            commandTextFinal = commandTextFinal.replace("{VALIDA_COR_PREPEDIDO}", ", (SELECT\n" +
                    "  pp.cor\n" +
                    "  FROM MXSPREPEDIDOITENS  ppItem\n" +
                    "  INNER join MXSPREPEDIDO pp on pp.codigo = ppItem.codprepedido and date('now') between date(pp.dtinicio) and date(pp.dtfim) and ordenaritens = 'S'\n" +
                    "  left join MXSPREPEDIDORAMO ppra on ppra.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOCLIENT ppcl on ppcl.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOREGIAO ppre on ppre.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOFILIAL ppfi on ppfi.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOSUPERV ppsp on ppsp.codprepedido = pp.codigo\n" +
                    "  WHERE ppItem.codprod = mxsprodut.codprod\n" +
                    "   and (ppra.codramoativ = :codativ OR ppra.codramoativ is null)\n" +
                    "   and (ppcl.codcli = :codcli OR ppcl.codcli is null)\n" +
                    "   and (ppre.codregiao = :numregiao OR ppre.codregiao is null)\n" +
                    "   and (ppfi.codfilial = :codfilial OR ppfi.codfilial is null)\n" +
                    "   and (ppsp.codsupervisor = :codsupervisor  OR ppsp.codsupervisor is null)) as corprepedido" +
                    ", (SELECT\n" +
                    "  pp.codigo\n" +
                    "  FROM MXSPREPEDIDOITENS  ppItem\n" +
                    "  INNER join MXSPREPEDIDO pp on pp.codigo = ppItem.codprepedido and date('now') between date(pp.dtinicio) and date(pp.dtfim) and ordenaritens = 'S'\n" +
                    "  left join MXSPREPEDIDORAMO ppra on ppra.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOCLIENT ppcl on ppcl.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOREGIAO ppre on ppre.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOFILIAL ppfi on ppfi.codprepedido = pp.codigo\n" +
                    "  left join MXSPREPEDIDOSUPERV ppsp on ppsp.codprepedido = pp.codigo\n" +
                    "  WHERE ppItem.codprod = mxsprodut.codprod\n" +
                    "   and (ppra.codramoativ = :codativ OR ppra.codramoativ is null)\n" +
                    "   and (ppcl.codcli = :codcli OR ppcl.codcli is null)\n" +
                    "   and (ppre.codregiao = :numregiao OR ppre.codregiao is null)\n" +
                    "   and (ppfi.codfilial = :codfilial OR ppfi.codfilial is null)\n" +
                    "   and (ppsp.codsupervisor = :codsupervisor  OR ppsp.codsupervisor is null)) as codprepedido");
            commandTextFinal = commandTextFinal.replace("{ORDERBY}", " ORDER BY corprepedido desc, mxsprodut.descricao ");
        }else{
            commandTextFinal = commandTextFinal.replace("{VALIDA_COR_PREPEDIDO}", ",  null as corprepedido");
            if(pesquisa.isOrdenarPorEstoque()) {
                commandTextFinal = commandTextFinal.replace("{ORDERBY}", " ORDER BY estoquedisp DESC ");
            }else if(pesquisa.isOrdenarFamiliaItem()){
                commandTextFinal = commandTextFinal.replace("{ORDERBY}", " ORDER BY  ordenacaofamiliaitem DESC, mxsprodut.descricao ");
            }else{
                commandTextFinal = commandTextFinal.replace("{ORDERBY}", " ORDER BY  mxsprodut.descricao ");
            }
        }


        if (App.getConfiguracoesPedido().isExibePrecoFixoListagem()){
            cmd.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, pesquisa.getCodigoClientePrincipal());
            cmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pesquisa.getCodigoSupervisor());
            cmd.Parameters.add(":origemped", DataParameter.DataType.STRING, pesquisa.getOrigemPedido());
            cmd.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pesquisa.getRamo());
            cmd.Parameters.add(":codrede", DataParameter.DataType.NUMBER, pesquisa.getCodRede());
            cmd.Parameters.add(":classevenda", DataParameter.DataType.STRING, pesquisa.getClasseVenda());
            cmd.Parameters.add(":codplpagmax", DataParameter.DataType.NUMBER, pesquisa.getCodplpagmax());

            //Constroi o left join do MXSPRECOPROM
            StringBuilder leftPreco = new StringBuilder();
            leftPreco.append(" LEFT JOIN MXSPRECOPROM \n");
            leftPreco.append(" ON  {IGNORAREGIAO} \n");
            leftPreco.append(" AND (MXSPRODUT.CODPROD = MXSPRECOPROM.CODPROD \n");
            leftPreco.append("           OR IFNULL(mxsprecoprom.utilizaprecofixofamilia, 'N') = 'S' \n");
            leftPreco.append("               AND mxsprecoprom.codprod = MXSPRODUT.codprodprinc) \n");
            leftPreco.append(" AND {IGNORAREGIAO} \n");
            leftPreco.append(" AND DATE('NOW', 'localtime') BETWEEN DATE(MXSPRECOPROM.DTINICIOVIGENCIA) AND DATE(MXSPRECOPROM.DTFIMVIGENCIA) \n");
            leftPreco.append(" AND (MXSPRECOPROM.CODCLI = :CODCLI OR MXSPRECOPROM.CODCLI IS NULL) \n");


            leftPreco.append("      AND mxsprecoprom.numregiao = :numregiao \n");
            leftPreco.append("      AND ((mxsprecoprom.codcli IS NULL OR mxsprecoprom.codcli = :codcli) OR ((IFNULL(mxsprecoprom.utilizaprecofixorede, 'N') = 'N' \n");
            leftPreco.append("                                              AND mxsprecoprom.codcli = :codcli) OR \n");
            leftPreco.append("                                             (IFNULL(mxsprecoprom.utilizaprecofixorede, 'N') = 'S' \n");
            leftPreco.append("                                              AND (mxsprecoprom.codcli = :cliprinc OR (mxsprecoprom.codrede = :codrede AND mxsprecoprom.codrede != 0))))) \n");

            leftPreco.append("      AND ((mxsprecoprom.codusur IS NULL) OR (mxsprecoprom.codusur = :codusur)) \n");
            leftPreco.append("      AND ((mxsprecoprom.codpraca IS NULL) OR (mxsprecoprom.codpraca = :codpraca)) \n");
            leftPreco.append("      AND ((mxsprecoprom.codsupervisor IS NULL) OR (mxsprecoprom.codsupervisor = :codsupervisor)) \n");
            leftPreco.append("      AND ((IFNULL(mxsprecoprom.origemped, 'O') = 'O') OR (mxsprecoprom.origemped = :origemped)) \n");
            leftPreco.append("      AND ((mxsprecoprom.codativ IS NULL) OR (mxsprecoprom.codativ = :codativ)) \n");

            leftPreco.append("      AND ((mxsprecoprom.codfilial IS NULL) OR (mxsprecoprom.codfilial = :codfilial)) \n");
            leftPreco.append("      AND ((mxsprecoprom.codrede IS NULL) OR (mxsprecoprom.codrede = :codrede)) \n");
            leftPreco.append("      AND ((mxsprecoprom.classevenda IS NULL) OR (mxsprecoprom.classevenda = :classevenda)) \n");
            leftPreco.append("      AND ((mxsprecoprom.codplpagmax IS NULL) OR (mxsprecoprom.codplpagmax = :codplpagmax)) \n");


            leftPreco.append(" {FILTROCODAUXILIAREMB} \n");

            commandTextFinal = commandTextFinal.replace("{LEFT_JOIN_MXSPRECOPROM}", leftPreco.toString());

            if (pesquisa.isListarProdPorEmbalagens() ) {
                commandTextFinal = commandTextFinal.replace("{FILTROCODAUXILIAREMB}", "AND ((mxsprecoprom.codauxiliar IS NULL) OR (mxsprecoprom.codauxiliar = mxsembalagem.codauxiliar))\n").replace("{IGNORAREGIAO}", "MXSPRODUT.CODPROD = MXSPRECOPROM.CODPROD" );
            } else {
                commandTextFinal = commandTextFinal.replace("{FILTROCODAUXILIAREMB}", " " ).replace("{IGNORAREGIAO}", "MXSTABPR.NUMREGIAO = MXSPRECOPROM.NUMREGIAO");

            }

            StringBuilder validacaoPrecoFixo = new StringBuilder();
            if(!pesquisa.isListarProdPorEmbalagens() && pesquisa.getTipoVenda() != 14) {
                validacaoPrecoFixo.append("          WHEN 'S' = 'S' and mxsprecoprom.precofixo is not null THEN \n");
                validacaoPrecoFixo.append("              ifnull (ifnull ( mxstabprcesta.pvenda{INDEXPRECO}, \n");
                validacaoPrecoFixo.append("              ifnull( mxsprecoprom.precofixo, mxstabpr.pvenda{PRECOATAC}{INDEXPRECO} * (1 - :percpolcom))),0) \n");

            }else{
                validacaoPrecoFixo.append("          WHEN 'S' = 'S' and mxsprecoprom.precofixo is not null THEN \n");
                validacaoPrecoFixo.append("          ifnull( mxsprecoprom.precofixo, ifnull(mxsembalagem.pvenda{PRECOATAC}, mxstabpr.pvenda{PRECOATAC}{INDEXPRECO})) \n");
            }
            commandTextFinal = commandTextFinal.replace("{VALIDACAO_PRECO_FIXO}", validacaoPrecoFixo.toString().replace("{INDEXPRECO}", Integer.toString(pesquisa.getIndicePreco())));
            commandTextFinal = commandTextFinal.replace("{precotabelafixo}", "ifnull(mxsprecoprom.precofixo, " + "mxstabpr.pvendasemimposto{INDEXPRECO}".replace("{INDEXPRECO}", Integer.toString(pesquisa.getIndicePreco())) +")");

            if (App.getPedido() != null && App.getPedido().getCliente() != null &&
                    App.getPedido().getCliente() != null && App.getPedido().getCliente().getConfiguracoes().isIsentoIPI())
                commandTextFinal = commandTextFinal.replace("{REMOVERIPI}", " / (CASE WHEN mxsprecoprom.precofixo is not null THEN 1 else (1+(mxsprodut.percipivenda / 100)) end)");
            else
                commandTextFinal = commandTextFinal.replace("{REMOVERIPI}", "");

            if (pesquisa.isUsaPrecoAtacado())
                commandTextFinal = commandTextFinal.replace("{PRECOATAC}", "ATAC");
            else
                commandTextFinal = commandTextFinal.replace("{PRECOATAC}", "");
        } else {

            commandTextFinal = commandTextFinal.replace("{LEFT_JOIN_MXSPRECOPROM}", "");
            commandTextFinal = commandTextFinal.replace("{VALIDACAO_PRECO_FIXO}", "");
            commandTextFinal = commandTextFinal.replace("{REMOVERIPI}", "");
            commandTextFinal =commandTextFinal.replace("{precotabelafixo}", "mxstabpr.pvendasemimposto{INDEXPRECO}".replace("{INDEXPRECO}", Integer.toString(pesquisa.getIndicePreco())));
        }

        boolean considerarApenasProdQueClientePositivouEmPeriodo = App.getConfiguracoesPedido().isConsideraPosCliente();
        if (App.getPedido() != null && App.getPedido().getCliente() != null && considerarApenasProdQueClientePositivouEmPeriodo) {
            String posicionamentoProdutoCliente = " AND CODCLI = " + String.valueOf(App.getPedido().getCliente().getCodigo());
            commandTextFinal = commandTextFinal.replace("{POSITIVACAO_POR_CLIENTE}", posicionamentoProdutoCliente);
        } else {
            commandTextFinal = commandTextFinal.replace("{POSITIVACAO_POR_CLIENTE}", "");
        }

        if(pesquisa.isFiltraEmbDisponivel()) {
            commandTextFinal = commandTextFinal.replace("{EMBDISP}", "AND totalembalagensdisponiveis not null");
        } else {
            commandTextFinal = commandTextFinal.replace("{EMBDISP}", "");
        }

        if(App.getConfiguracoesPedido().isValidarestricaoest())
            cmd.setCommandText(commandTextFinal.replace("{VALIDARESTRICAOESTOQUE}", SQLProdutos.validaRestricaoEstoque()));
        else
            cmd.setCommandText(commandTextFinal.replace("{VALIDARESTRICAOESTOQUE}", ""));

        return cmd;
    }

}
