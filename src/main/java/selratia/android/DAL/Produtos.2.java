package selratia.android.DAL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.sql.SQLCampanhasDesconto;
import selratia.android.sql.SQLProdutos;
import selratia.android.utilities.UtilFuncoes;

/**
 * Data access for product commercial policies: discount or surcharge policies, quantity discounts
 * and discount campaigns.
 */
public class Produtos extends DataAccessLayerBase {

    /**
     * Obtem restrição de desconto comercial
     */
    public DescontoOuAcrescimoComercial.Restricao obterRestricaoDeDescontoComercial(long codigoDesconto) {
        // Restricao is an inner class, so it needs an outer instance. When no row is found, this
        // object is returned with its default values, not null.
        DescontoOuAcrescimoComercial.Restricao descontoComercialRestricao = new DescontoOuAcrescimoComercial().new Restricao();
        String strSql = SQLProdutos.obterRestricaoDescontoComercial();

        // The code is put into the SQL as text; being a long, it can only hold digits and an
        // optional sign.
        strSql = strSql.replace("{CODIGO_DESCONTO}", String.valueOf(codigoDesconto));

        DataManager dataManager = new DataManager();

        DataCommand command = dataManager.GetCommand();
        command.setCommandText(strSql);
        DataReader dataReader = dataManager.getDbReader(command);

        if (dataReader.Read()) {
            descontoComercialRestricao.setCodigoDesconto(dataReader.getInt("codigo_desconto"));

            descontoComercialRestricao.setCodigoDepartamento(dataReader.getInt("codigo_departamento"));
            descontoComercialRestricao.setDescricaoDepartamento(dataReader.getString("descricao_departamento"));

            descontoComercialRestricao.setCodigoSecao(dataReader.getInt("codigo_secao"));
            descontoComercialRestricao.setDescricaoSecao(dataReader.getString("descricao_secao"));

            descontoComercialRestricao.setCodigoCategoria(dataReader.getInt("codigo_categoria"));
            descontoComercialRestricao.setDescricaoCategoria(dataReader.getString("descricao_categoria"));

            descontoComercialRestricao.setCodigoFornecedor(dataReader.getInt("codigo_fornecedor"));
            descontoComercialRestricao.setDescricaoFornecedor(dataReader.getString("descricao_fornecedor"));

            descontoComercialRestricao.setClasseProduto(dataReader.getString("classe_produto"));

            descontoComercialRestricao.setCodigoProdutoPrincipal(dataReader.getInt("codigo_produto_principal"));
            descontoComercialRestricao.setDescricaoProdutoPrincipal(dataReader.getString("descricao_produto_principal"));

            descontoComercialRestricao.setCodigoProduto(dataReader.getInt("codigo_produto"));
            descontoComercialRestricao.setDescricaoProduto(dataReader.getString("descricao_produto"));
        }

        return descontoComercialRestricao;
    }

    /**
     * Obtem uma coleção com políticas de descontos comerciais que se aplicam para um determinado pedido
     *
     * @param codigosFiltros códigos utilizados como filtro para as políticas de desconto.
     * @param valoresFiltros OBSERVAÇÃO: nesse método, obrigatoriamente já deve estar preenchido valores para as seguintes chaves:
     *                       ORIGEM_PEDIDO - representante deve ser a origem para algum desses valores: 'O' - todos ou 'R' - representante
     *                       TIPO_PESSOA - pessoa deve ser um desses valores: 'A' - ambos, 'J' - pessoa jurídica ou 'F' - pessoa física
     * @return desconto
     */
    public ArrayList<DescontoOuAcrescimoComercial> listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(HashMap<String, Integer> codigosFiltros, HashMap<String, String> valoresFiltros) {

        // Verificando se foram enviados filtros
        int codCliente = UtilFuncoes.getInt(codigosFiltros, "COD_CLIENTE", 0);
        int codRca = UtilFuncoes.getInt(codigosFiltros, "COD_RCA", 0);
        int codSupervisor = UtilFuncoes.getInt(codigosFiltros, "COD_SUPERVISOR", 0);
        int codNumRegiao = UtilFuncoes.getInt(codigosFiltros, "COD_NUM_REGIAO", 0);
        int codAtividade = UtilFuncoes.getInt(codigosFiltros, "COD_ATIVIDADE", 0);
        int codPlanoPagamento = UtilFuncoes.getInt(codigosFiltros, "COD_PLANO_PAGAMENTO", 0);
        int codRede = UtilFuncoes.getInt(codigosFiltros, "COD_REDE", 0);
        String origemPedido = UtilFuncoes.getString(valoresFiltros, "ORIGEM_PEDIDO", "");
        String classeVenda = UtilFuncoes.getString(valoresFiltros, "CLASSE_VENDA", "");
        String codFilial = UtilFuncoes.getString(valoresFiltros, "COD_FILIAL", "");
        String tipoPessoa = UtilFuncoes.getString(valoresFiltros, "TIPO_PESSOA", "");

        ArrayList<DescontoOuAcrescimoComercial> listaDescontos = new ArrayList<>();

        String strSql = SQLProdutos.listarPoliticasDescontoOuAcrescimoComercial();
        StringBuilder restricao = new StringBuilder();

        // Only policies with tipo 'S' are ever listed. The optional filters below are added after
        // this fixed condition.
        restricao.append("AND mxsdesconto.tipo = 'S'\n");

        // Adicionando os filtros de códigos na query
        // caso o parâmetro seja 0 ou nulo a verificação da políca é genérica
        if (codCliente > 0) {
            // A policy matches when it names this client or leaves the column null, which makes it
            // generic. When the code is 0 or absent, no condition is added, so policies for every
            // client are returned. The same pattern follows for each code below.
            restricao.append("AND (mxsdesconto.codcli = ").append(codCliente).append(" OR mxsdesconto.codcli IS NULL) ").append("\n");
        }

        if (codRca > 0) {
            restricao.append("AND (mxsdesconto.codusur = ").append(codRca).append(" OR mxsdesconto.codusur IS NULL) ").append("\n");
        }

        if (codPlanoPagamento > 0) {
            restricao.append("AND (mxsdesconto.codplpag = ").append(codPlanoPagamento).append(" OR mxsdesconto.codplpag IS NULL) ").append("\n");
        }

        if (codSupervisor > 0) {
            restricao.append("AND (mxsdesconto.codsupervisor = ").append(codSupervisor).append(" OR mxsdesconto.codsupervisor IS NULL) ").append("\n");
        }

        if (codNumRegiao > 0) {
            restricao.append("AND (mxsdesconto.numregiao = ").append(codNumRegiao).append(" OR mxsdesconto.numregiao IS NULL) ").append("\n");
        }

        if (codAtividade > 0) {
            restricao.append("AND (mxsdesconto.codativ = ").append(codAtividade).append(" OR mxsdesconto.codativ IS NULL) ").append("\n");
        }

        if (codRede > 0) {
            restricao.append("AND (mxsdesconto.codrede = ").append(codRede).append(" OR mxsdesconto.codrede IS NULL) ").append("\n");
        }

        // Adicionando os filtros de valor na query (aspas simples escapadas)
        if (!origemPedido.isEmpty()) {
            // Single quotes are doubled so the value stays inside the SQL literal. Origin 'O'
            // matches any origin, so "R" matches policies with 'R', 'O' or null.
            restricao.append("AND (mxsdesconto.origemped = '").append(origemPedido.replace("'", "''")).append("' OR mxsdesconto.origemped = 'O' OR mxsdesconto.origemped IS NULL) ").append("\n");
        }

        if (classeVenda != null && !classeVenda.isEmpty()) {
            restricao.append("AND (mxsdesconto.classevenda = '").append(classeVenda.replace("'", "''")).append("' OR mxsdesconto.classevenda IS NULL) ").append("\n");
        }

        if (!codFilial.isEmpty()) {
            restricao.append("AND (mxsdesconto.codfilial = '").append(codFilial.replace("'", "''")).append("' OR mxsdesconto.codfilial IS NULL) ").append("\n");
        }

        if (tipoPessoa != null && !tipoPessoa.isEmpty()) {
            // Person type 'A' matches both kinds, so "J" matches policies with 'J', 'A' or null.
            restricao.append("AND (mxsdesconto.tipofj = '").append(tipoPessoa.replace("'", "''")).append("' OR mxsdesconto.tipofj = 'A' OR mxsdesconto.tipofj IS NULL) ").append("\n");
        }

        // The built conditions go in as literal SQL text, not as bound parameters.
        strSql = strSql.replace("{RESTRICAO}", restricao.toString());

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);
        DataReader dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            DescontoOuAcrescimoComercial desconto = new DescontoOuAcrescimoComercial();
            // Each flag is true only when the column is exactly "S". Any other value, including
            // lowercase, reads as false.
            desconto.setPrioritaria(dataReader.getString("PRIORITARIA").equals("S"));
            desconto.setPrioritariaGeral(dataReader.getString("PRIORITARIAGERAL").equals("S"));
            desconto.setAlteraPrecoTabela(dataReader.getString("ALTERAPTABELA").equals("S"));
            desconto.setBaseDebCredRCA(dataReader.getString("BASECREDDEBRCA").equals("S"));
            desconto.setCodigoPolitica(dataReader.getInt("CODDESCONTO"));
            desconto.setCreditaSobrePolitica(dataReader.getString("CREDITASOBREPOLITICA").equals("S"));
            desconto.setDataFim(dataReader.getDate("DTFIM"));
            desconto.setDataInicio(dataReader.getDate("DTINICIO"));
            // PERCDESC is stored as a percentage and kept here as a fraction: 12.5 becomes 0.125.
            desconto.setPercentualDesconto(dataReader.getDouble("PERCDESC") / 100.0);
            desconto.setAplicacaoAutomatica(dataReader.getString("APLICADESCONTO").equals("S"));
            // Corrigindo o alterarp caso a política não seja de planicação automática
            if (!desconto.isAplicacaoAutomatica()) {
                desconto.setAlteraPrecoTabela(false);
            }
            desconto.setPercentualComissao(dataReader.getDoubleOrNull("PERCCOMISSAO"));
            desconto.setQuestionaUsoPrioritaria(dataReader.getString("QUESTIONAUSOPRIORITARIA"));

            desconto.setVlrminimo(dataReader.getDoubleOrNull("VLRMINIMO"));
            desconto.setVlrmaximo(dataReader.getDoubleOrNull("VLRMAXIMO"));
            desconto.setPlPag(dataReader.getStringOrNull("plpag"));
            desconto.setPerComRep(dataReader.getDoubleOrNull("percomrep"));

            // Runs one more query for each policy row, while this reader is still open, and
            // attaches the restriction of that policy.
            desconto.setRestricao(obterRestricaoDeDescontoComercial(desconto.getCodigoPolitica()));

            listaDescontos.add(desconto);
        }
        dataReader.close();

        return listaDescontos;
    }

    /**
     * Loads the quantity-discount policies for a product. Every filter is bound as a named
     * parameter.
     */
    public List<DescontoOuAcrescimoPorQuantidade> CarregarPoliticasDescontoPorQuantidade( int codProd, int codProdPrinc,  int numDias,  int numRegiao,  int codPraca,  String codFilial,  int codPlpag,  String tipoVendedor,  int codCli,  String tipoFj,  int codCliPrinc,  String classeVenda,  int codCategoria,  int subcategoria,  int codRede,  int codAtiv,  Boolean aplicaDescSimplesNacional,  String classeProd,  int codFornec,  int codSec,  int codEpto,  String origemPed) {
        List<DescontoOuAcrescimoPorQuantidade> lst = new ArrayList<>();

        String strSql = SQLProdutos.CarregarPoliticasDescontoPorQuantidade();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);

        command.Parameters.add(":codprodprinc", DataParameter.DataType.NUMBER, codProdPrinc);

        command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);

        command.Parameters.add(":numdias", DataParameter.DataType.NUMBER, numDias);

        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, numRegiao);

        command.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, codPraca);

        command.Parameters.add(":subcategoria", DataParameter.DataType.NUMBER, subcategoria);

        command.Parameters.add(":codcategoria", DataParameter.DataType.NUMBER, codCategoria);

        command.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codAtiv);

        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);

        command.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, codPlpag);

        command.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, tipoVendedor);

        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCli);

        command.Parameters.add(":tipofj", DataParameter.DataType.STRING, tipoFj);

        command.Parameters.add(":codcliprinc", DataParameter.DataType.NUMBER, codCliPrinc);

        command.Parameters.add(":classevenda", DataParameter.DataType.STRING, classeVenda);

        command.Parameters.add(":codrede", DataParameter.DataType.NUMBER, codRede);

        // The seller code comes from the current order in App, not from an argument, so an order
        // with a representative must be loaded before this call.
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getCodigo());

        // The Boolean is unboxed here, so a null argument throws NullPointerException. It is bound
        // as "S" or "N".
        command.Parameters.add(":aplicadescsimplesnacional", DataParameter.DataType.STRING, aplicaDescSimplesNacional ? "S": "N");

        command.Parameters.add(":classeprod", DataParameter.DataType.STRING, classeProd);

        command.Parameters.add(":codfornec", DataParameter.DataType.NUMBER, codFornec);

        command.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);

        command.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
        command.Parameters.add(":origemped", DataParameter.DataType.STRING, origemPed);

        DataReader dataReader;

        dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            DescontoOuAcrescimoPorQuantidade item = new DescontoOuAcrescimoPorQuantidade();

		    item.setCodigoPolitica(dataReader.getInt("coddesconto"));
		    item.setBaseDebCredRCA(dataReader.getString("basecreddebrca").equals("S"));
		    item.setDataInicio(dataReader.getDateOrNull("dtinicio"));
		    item.setDataTermino(dataReader.getDateOrNull("dtfim"));
		    item.setQuantidadeInicial(dataReader.getDouble("iniciointervalo"));
		    item.setQuantidadeFinal(dataReader.getDouble("fimintervalo"));
		    // percdesc is kept as read, with no division by 100 as the commercial policies do.
		    item.setPercentualDesconto(dataReader.getDouble("percdesc"));
		    item.setPercentualComissao(dataReader.getDoubleOrNull("percentualcomissao"));
		    item.setPercentualDescontoMaximo(dataReader.getDoubleOrNull("perdescmax"));


            item.setAplicacaoAutomatica(dataReader.getString("tipodesconto").equals("A"));
            item.setPrioritaria(dataReader.getString("prioritaria").equals("S"));
            item.setCreditaSobrePrecoTabela(dataReader.getString("creditasobreptabela").equals("S"));
            item.setAlteraPrecoTabela(dataReader.getString("alteraptabela").equals("S"));

            // Corrigindo o alterarp caso a política não seja de planicação automática
            if (!item.isAplicacaoAutomatica()) {
                item.setAlteraPrecoTabela(false);
            }

            item.setCreditaSobrePolitica(dataReader.getString("creditasobrepolitica").equals("S"));
            item.setPrioritariaGeral(dataReader.getString("prioritariageral").equals("S"));

            item.setPlPag(dataReader.getStringOrNull("plpag"));
            item.setPerComRep(dataReader.getDoubleOrNull("percomrep"));
            item.setQuestionaUsoPrioritaria(dataReader.getString("questionausoprioritaria"));
            item.setCodAuxiliar(dataReader.getString("codauxiliar"));
            item.setEscalonamento(dataReader.getInt("codescalonamento"));
            item.setTkpromocao(dataReader.getInt("tk_codpromocao"));

		    lst.add(item);
        }
        dataReader.close();

        // Returns null, not an empty list, when no policy matches, so callers must check for null.
        return (!lst.isEmpty() ? lst : null);
    }


    /**
     * Loads the discount campaigns that apply to a product under the given client, seller and
     * region codes.
     */
    public List<CampanhaDesconto> CarregarCampanhasDeDesconto( PoliticasComerciaisProduto politicasDeDescontoDoProduto,  int codProd,  int codProdPrinc,  String codFilial,  String codDistrib,  int numRegiao,  int codAtiv,  int codSupervisor,  int codUsur,  int codCli,  int codCliPrinc,  int codPlpag,  int codRede)  {
        List<CampanhaDesconto> lst = new ArrayList<CampanhaDesconto>();

        String strSql = SQLProdutos.CarregarCampanhasDesconto();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);

        command.Parameters.add(":p_codprodprinc", DataParameter.DataType.NUMBER, codProdPrinc);

        command.Parameters.add(":p_codprod", DataParameter.DataType.NUMBER, codProd);

        command.Parameters.add(":p_codfilial", DataParameter.DataType.STRING, codFilial);

        command.Parameters.add(":p_coddistrib", DataParameter.DataType.STRING, codDistrib);

        command.Parameters.add(":p_numregiao", DataParameter.DataType.NUMBER, numRegiao);

        command.Parameters.add(":p_codativ", DataParameter.DataType.NUMBER, codAtiv);

        command.Parameters.add(":p_codsupervisor", DataParameter.DataType.NUMBER, codSupervisor);

        command.Parameters.add(":p_codusur", DataParameter.DataType.NUMBER, codUsur);

        command.Parameters.add(":p_codcliprinc", DataParameter.DataType.NUMBER, codCliPrinc);

        command.Parameters.add(":p_codcli", DataParameter.DataType.NUMBER, codCli);

        command.Parameters.add(":p_codplpag", DataParameter.DataType.NUMBER, codPlpag);

        command.Parameters.add(":p_codrede", DataParameter.DataType.NUMBER, codRede);

        DataReader dataReader;

        dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            CampanhaDesconto item = new CampanhaDesconto();
            item.setCodigo((dataReader.getInt("codigo")));
            item.setDescricao(dataReader.getString("descricao"));
            item.setTipoPatrocinio(dataReader.getString("tipopatrocinio"));
            item.setTipoCampanha(dataReader.getString("tipocampanha"));
            item.setDataInicio(dataReader.getDate("dtinicio"));
            item.setDataTermino(dataReader.getDate("dtfim"));
            item.setCodigoProduto(dataReader.getInt("codprod"));
            item.setQtMinima(dataReader.getDouble("qtminima"));
            item.setQtMaxima(dataReader.getDouble("qtmaxima"));
            // perdesc is kept as read, with no division by 100 as
            // carregarIntervalosCampanhaDesconto does.
            item.setPercDesconto(dataReader.getDouble("perdesc"));
            item.setUtilizaCodProdPrincipal(dataReader.getString("utilizacodprodprinc").equals("S"));
            item.setProporcionalidade(dataReader.getString("proporcional").equals("S"));
            // Every campaign starts with a proportion of 1.
            item.setProporcao(1);
            item.setSequencia(dataReader.getInt("sequencia"));
            item.setAlterarPtabela(dataReader.getString("alterarptabela").equals("S"));

            lst.add(item);
        }
        dataReader.close();

        // Returns null when no campaign matches, so callers must check for null.
        return (!lst.isEmpty() ? lst : null);
    }


    /**
     * Tells whether the query returns at least one row for the product. The loop reads all rows
     * but only records that one existed.
     */
    public Boolean carregarCampanhaDeDescontoSQP(int codProd) {
        Boolean existeSQP = false;

        String strSql = SQLProdutos.carregarCampanhasDescontoSQP();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);

        command.Parameters.add(":p_codprod", DataParameter.DataType.NUMBER, codProd);

        DataReader dataReader = DBManager().getDbReader(command);
        // Each row sets the same flag, so extra rows change nothing.
        while (dataReader.Read()) {
            existeSQP = true;
        }

        return existeSQP;
    }


    /**
     * Loads every interval row of one campaign, one CampanhaDesconto per row.
     */
    public List<CampanhaDesconto> carregarIntervalosCampanhaDesconto(int codCampanha) {
        List<CampanhaDesconto> listaCampanhas = new ArrayList<>();

        String strSql = SQLProdutos.carregarIntervalosCampanhaDesconto();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);

        command.Parameters.add(":codcampanha", DataParameter.DataType.NUMBER, codCampanha);

        DataReader dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            CampanhaDesconto campanha = new CampanhaDesconto();

            campanha.setCodigo(dataReader.getInt("codigo"));
            campanha.setDescricao(dataReader.getString("descricao"));
            campanha.setTipoPatrocinio(dataReader.getString("tipopatrocinio"));
            campanha.setTipoCampanha(dataReader.getString("tipocampanha"));
            campanha.setDataInicio(dataReader.getDate("dtinicio"));
            campanha.setDataTermino(dataReader.getDate("dtfim"));
            campanha.setCodigoProduto(dataReader.getInt("codprod"));
            campanha.setQtMinima(dataReader.getDouble("qtminima"));
            campanha.setQtMaxima(dataReader.getDouble("qtmaxima"));
            // perdesc is turned into a fraction here: 10 becomes 0.10. In
            // CarregarCampanhasDeDesconto the same column is kept as read.
            campanha.setPercDesconto(dataReader.getDouble("perdesc") / 100d);
            campanha.setUtilizaCodProdPrincipal(dataReader.getString("utilizacodprodprinc").equals("S"));
            campanha.setProporcionalidade(dataReader.getString("proporcional").equals("S"));
            campanha.setProporcao(1);
            campanha.setSequencia(dataReader.getInt("sequencia"));

            listaCampanhas.add(campanha);
        }
        dataReader.close();

        // Returns an empty list, never null, when the campaign has no intervals.
        return listaCampanhas;
    }

    /**
     * Loads the items of a campaign, keeping only the chosen sequences for the given products.
     * When usaEmbalagem is set, quantities are converted to packaging units.
     */
    public List<CampanhaDesconto> ListarDetalhesCampanhaDesconto(int codCampanha, List<Produto> produtos, List<Integer> sequencias, boolean usaEmbalagem) {
        List<CampanhaDesconto> listaCampanhas = new ArrayList<>();

        String strSql = SQLCampanhasDesconto.ListarDetalhesCampanhaDesconto();

        StringBuilder codigosBuilder = new StringBuilder();

        for( Produto p : produtos ) {
            codigosBuilder.append(p.getCodigo() + ", ");
        }
        // Cuts the trailing ", " left by the loop, so produtos must not be empty. For example,
        // codes 10 and 20 build "10, 20, ", which becomes "10, 20".
        String codigos = codigosBuilder.toString().substring(0, codigosBuilder.length() - 2);

        StringBuilder sequenciaBuilder = new StringBuilder();

        for( Integer s : sequencias ) {
            sequenciaBuilder.append(s + ", ");
        }
        // Same trim as the product codes, so sequencias must not be empty either. Sequences 1 and
        // 3 give "1, 3".
        String equenciaBilder = sequenciaBuilder.toString().substring(0, sequenciaBuilder.length() - 2);

        // For the products in the list, only the chosen sequences are kept. Items of any other
        // product in the campaign are kept whatever their sequence.
        String parametroPromocao = " AND (mxsdescontoi.sequencia in ("+equenciaBilder+") OR mxsdescontoi.codprod not in ("+codigos+"))";

        // With packaging, the minimum and maximum quantities are multiplied by the packaging unit
        // found through codauxiliar. When no packaging row matches, the factor is 1. For example,
        // qtminima 2 with qtunit 12 gives 24. Without packaging, the placeholders become the raw
        // columns and the join becomes a blank.
        strSql = usaEmbalagem ? strSql.replace("{QTMINIMA}", "mxsdescontoi.qtminima * ifnull (emb.qtunit, 1) as qtminima, ").replace("{QTMAXIMA}", "mxsdescontoi.qtmaxima * ifnull (emb.qtunit, 1) as qtmaxima, ").replace("{EMBALAGEMCAMAPANHA}", "LEFT JOIN MXSEMBALAGEM EMB ON EMB.codauxiliar = mxsdescontoi.codauxiliar ") : strSql.replace("{QTMINIMA}", "mxsdescontoi.qtminima as qtminima, ").replace("{QTMAXIMA}", "mxsdescontoi.qtmaxima as qtmaxima, ").replace("{EMBALAGEMCAMAPANHA}", " ");

        strSql = strSql.replace("{PARAMS}", parametroPromocao);


        DataCommand command = DBManager().GetCommand();
        command.setCommandText(strSql);

        command.Parameters.add(":codCampanha", DataParameter.DataType.NUMBER, codCampanha);

        DataReader dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            CampanhaDesconto campanha = new CampanhaDesconto();

            campanha.setCodigo(dataReader.getInt("codigo"));
            campanha.setDescricao(dataReader.getString("descricao"));
            campanha.setTipoPatrocinio(dataReader.getString("tipopatrocinio"));
            campanha.setTipoCampanha(dataReader.getString("tipocampanha"));
            campanha.setUtilizaCodProdPrincipal(dataReader.getString("utilizacodprodprinc").equals("S"));
            campanha.setCodigoProduto(dataReader.getInt("codprod"));
            campanha.setDescricaoProduto(dataReader.getString("descricaoproduto"));
            campanha.setQtMinima(dataReader.getDouble("qtminima"));
            campanha.setQtMaxima(dataReader.getDouble("qtmaxima"));
            campanha.setSequencia(dataReader.getInt("sequencia"));
            campanha.setAlterarPtabela(dataReader.getString("alterarptabela").equals("S"));

            // MIQ campaigns record their own quantity range as an interval of the campaign.
            if ("MIQ".equals(campanha.getTipoCampanha())) {
                campanha.adicionarIntervalo(campanha.getQtMinima(), campanha.getQtMaxima(), campanha.getPercDesconto());
            }

            listaCampanhas.add(campanha);
        }
        dataReader.close();

        return listaCampanhas;
    }

}
