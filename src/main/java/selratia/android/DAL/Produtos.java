package selratia.android.DAL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.QuantidadeVendaMes;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.HistoricoVendaProduto;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.sql.SQLProdutos;
import selratia.android.utilities.UtilFuncoes;

/**
 * Data access for products. Each method binds its parameters to a query from SQLProdutos, reads
 * the rows into entities and closes the reader before returning.
 */
public class Produtos extends DataAccessLayerBase {

    /**
     * Loads the packagings of a product at a branch, optionally limited by the packaging
     * restrictions of the sale type and by the selected campaign rule. The somenteUnidadeBase
     * argument is not read here.
     */
    public List<EmbalagemProduto> CarregarEmbalagensDisponiveis(Produto produto, String codFilial, boolean somenteUnidadeBase, int codTipoVenda, boolean filtraProdutoCampanha) {
        List<EmbalagemProduto> listaEmbalagens = new ArrayList<EmbalagemProduto>();

        String sql = SQLProdutos.CarregarEmbalagensDisponiveis();


        StringBuilder tipoVenda = new StringBuilder();
        StringBuilder tipoVendaJoin = new StringBuilder();
        StringBuilder tipoVendaRestricao = new StringBuilder();

        DataCommand com = this.DBManager().GetCommand();


       // This check reads the sale type of the order held by App, while the restriction condition
       // added below binds codTipoVenda. Both must refer to the same sale type for the restricted
       // units to line up.
       DataReader datareader = this.DBManager().getDbReader(String.format("SELECT * FROM MXSEMBALAGEMREST WHERE CONDVENDA = %d", App.getPedido().getTipoVenda().getCodigo()));
        // The restriction fragments are added only when the current order's sale type has a row in
        // MXSEMBALAGEMREST. If the reader finds no row, the builders stay empty, so each
        // placeholder is replaced with an empty string and the query runs without the join or the
        // extra condition.
        if (datareader.Read()) {
            if (datareader.getCount() > 0) {
                tipoVenda.append(String.format("%s", "mxsembalagemrest.unidade as unidaderest,"));
                tipoVendaJoin.append(String.format("%s", "LEFT JOIN mxsembalagemrest ON mxsembalagemrest.UNIDADE =  mxsembalagem.UNIDADE"));
                tipoVendaRestricao.append(String.format("%s", " AND mxsembalagemrest.condvenda = :pcondvenda"));
            } else {
                tipoVenda.append(String.format("%s", " "));
                tipoVendaJoin.append(String.format("%s", " "));
                tipoVendaRestricao.append(String.format("%s", " "));
            }
        }
        // The restriction reader is closed before the main query is opened, so only one reader
        // from this method is open at a time.
        datareader.close();
        // All three placeholders must be replaced before the text is set, or their literal braces
        // would reach the database. The join and the condition are added or left out together, so
        // the condition never names mxsembalagemrest without the join.
        com.setCommandText(sql.replace("{EMBALAGEMTIPOVENDA}", tipoVenda.toString()).replace("{EMBALAGEMTIPOVENDAJOIN}", tipoVendaJoin.toString()).replace("{EMBALAGEMTIPOVENDARESTRICAO}", tipoVendaRestricao.toString()));
        com.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        com.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        // :pcondvenda is always bound, even when the restriction condition was left out of the
        // query text.
        com.Parameters.add(":pcondvenda", DataParameter.DataType.NUMBER, codTipoVenda);
        DataReader reader = this.DBManager().getDbReader(com);

        EmbalagemProduto emb;
        while (reader.Read()) {
            emb = new EmbalagemProduto();
            emb.setCodBarras(reader.getLong("CODAUXILIAR"));
            emb.setEmbalagem(reader.getString("EMBALAGEM"));
            // A QTUNIT or FATORPRECO of zero becomes a factor of 1, so a packaging with QTUNIT 0
            // counts as one base unit. QtUnit below keeps the raw value, so it can still be 0.
            emb.setFator(reader.getDouble("QTUNIT") == 0 ? 1 : reader.getDouble("QTUNIT"));
            emb.setFatorPreco(reader.getDouble("FATORPRECO") == 0 ? 1 : reader.getDouble("FATORPRECO"));
            emb.setQtUnit(reader.getDouble("QTUNIT"));
            emb.setPrecoTabela(reader.getDoubleOrNull("PTABELA"));
            emb.setPrecoVenda(reader.getDoubleOrNull("PVENDA"));
            emb.setPrecoOferta(reader.getDoubleOrNull("POFERTA"));
            emb.setPrecoTabelaAtac(reader.getDoubleOrNull("PTABELAATAC"));
            emb.setPrecoVendaAtac(reader.getDoubleOrNull("PVENDAATAC"));
            emb.setPrecoOfertaAtac(reader.getDoubleOrNull("POFERTAATAC"));
            emb.setQtMaximaVenda(reader.getDoubleOrNull("QTMAXVENDA"));
            emb.setQtMinimaAtacado(reader.getDoubleOrNull("QTMINIMAATACADO"));
            emb.setPermiteMultiplicacao(reader.getString("PERMITEMULTIPLICACAO").equals("S"));
            emb.setPermiteVendaAtacado(reader.getString("PERMITEVENDAATACADO").equals("S"));
            emb.setTipoEmbalagem(reader.getString("TIPOEMBALAGEM"));
            emb.setDataOfertaInicio(reader.getDateOrNull("DTOFERTAINI"));
            emb.setDataOfertaFim(reader.getDateOrNull("DTOFERTAFIM"));
            emb.setDataOfertaAtacadoInicio(reader.getDateOrNull("DTOFERTAATACINI"));
            emb.setDataOfertaAtacadoFim(reader.getDateOrNull("DTOFERTAATACFIM"));
            emb.setDataInativo(reader.getDateOrNull("DTINATIVO"));
            emb.setUnidade(reader.getString("UNIDADE"));
            emb.setVolumeEmbalagem(reader.getDoubleOrNull("VOLUME"));
            emb.setAlturaEmbalagem(reader.getDoubleOrNull("ALTURA"));
            emb.setComprimentoEmbalagem(reader.getDoubleOrNull("COMPRIMENTO"));
            emb.setLarguraEmbalagem(reader.getDoubleOrNull("LARGURA"));

            // With the campaign filter on, a packaging is kept only when its unit contains the
            // unit of the selected campaign rule. This is a substring match, so a rule unit of
            // "CX" also keeps a packaging whose unit is "CX12". If the product has no commercial
            // policies, no campaign discount or no selected rule, every packaging is dropped and
            // the list comes back empty.
            if (filtraProdutoCampanha){
                if(produto.getPoliticasComerciais() != null) {
                    if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
                        if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getRegraCampanhaSqpSelecionada() != null) {
                            if (emb.getUnidade().contains(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getRegraCampanhaSqpSelecionada().getUnidade_embalagem())) {
                                listaEmbalagens.add(emb);
                            }
                        }
                    }
                }
            }else{
                listaEmbalagens.add(emb);
            }
        }
        reader.close();
        return listaEmbalagens;
    }

    /**
     * Returns the unit of the first restricted packaging for the current order's sale type, or
     * null when that sale type has no restriction. Any further rows are ignored.
     */
    public String EmbalagemRestricao() {
        Produto emb = null;
        DataCommand com = this.DBManager().GetCommand();
        com.Parameters.add(":condvenda", DataParameter.DataType.NUMBER, App.getPedido().getTipoVenda().getCodigo());
        com.setCommandText("SELECT unidade as unidaderest FROM MXSEMBALAGEMREST WHERE CONDVENDA = :condvenda");
        DataReader reader = this.DBManager().getDbReader(com);

        if (reader.Read()) {
            emb = new Produto();
            emb.setUnidadeRest(reader.getString("unidaderest"));
        }
        reader.close();

        if (emb != null) {
            return emb.getUnidadeRest();

        }
        return null;
    }

    /**
     * Uses the customer and branch of the current order held by App. Only the first row is read,
     * and the method returns null when the customer never bought the product.
     */
    public HistoricoVendaProduto CarregarHistoricoDeVendaProduto(Produto produto) {
        HistoricoVendaProduto historico = null;

        String sql = SQLProdutos.CarregarHistoricoDeVendaProduto();

        DataCommand com = this.DBManager().GetCommand();
        com.setCommandText(sql);
        com.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigo());
        com.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
        com.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        DataReader reader = this.DBManager().getDbReader(com);

        if (reader.Read()) {
            historico = new HistoricoVendaProduto();
            historico.setDtUltimaCompra(reader.getDateOrNull("DATA"));
            PlanoPagamento planoPag = new PlanoPagamento();
            planoPag.setCodigo(reader.getInt("CODPLPAG"));
            planoPag.setDescricao(reader.getString("DESCRICAO"));
            historico.setPlanoPagtoUltimaCompra(planoPag);
            historico.setQtdeUltimaCompra(reader.getDouble("QT"));
            historico.setValorUltimaCompra(reader.getDouble("PVENDA"));
            historico.setPercDescontoUltimaCompra(reader.getDouble("PERDESC"));
            historico.setMediaVendaUltimoTrimestre(reader.getDouble("MEDIAVENDATRI"));
            historico.setMediaPercDescontoUltimoTrimestre(reader.getDouble("MEDIADESCONTOTRI"));
            historico.setMediaCompraUltTrimestre(reader.getDouble("QTVENDATRI"));
            historico.setQtdeCompraMesAtual(reader.getDouble("QTVENDAMES"));
            historico.setFilial(reader.getString("CODFILIAL"));
        }
        reader.close();
        return historico;
    }

    /**
     * Only the first row returned by the query becomes the fixed price. The method returns null
     * when no fixed price policy matches.
     */
    public PrecoFixo CarregarPoliticaPrecoFixo(PoliticasComerciaisProduto politicasComerciais, int regiao, int numDias, int planoPag, int codCliente, int codClientePrincipal, int codProduto, int codProdutoPrincipal, int codUserRca, int codPraca, int codSupervisor, String origemPedido, int codAtividadeCliente, String codFilial, int codRede, String classeVenda, Long codAuxiliar) {
        PrecoFixo p = null;

        String sql = SQLProdutos.CarregarPoliticaPrecoFixo();

        DataCommand com = this.DBManager().GetCommand();
        com.setCommandText(sql);
        com.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, regiao);
        com.Parameters.add(":numdias", DataParameter.DataType.NUMBER, numDias);
        com.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, planoPag);
        com.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCliente);
        com.Parameters.add(":codcliprinc", DataParameter.DataType.NUMBER, codClientePrincipal);
        com.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProduto);
        com.Parameters.add(":codprodprinc", DataParameter.DataType.NUMBER, codProdutoPrincipal);
        com.Parameters.add(":codusur", DataParameter.DataType.NUMBER, codUserRca);
        com.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, codPraca);
        com.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codSupervisor);
        com.Parameters.add(":origemped", DataParameter.DataType.STRING, origemPedido);
        com.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codAtividadeCliente);
        com.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        com.Parameters.add(":codrede", DataParameter.DataType.NUMBER, codRede);
        com.Parameters.add(":classevenda", DataParameter.DataType.STRING, classeVenda);
        com.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, codAuxiliar);

        DataReader rd = this.DBManager().getDbReader(com);
        if (rd.Read()) {
            p = new PrecoFixo();
            p.setCodigoPolitica(rd.getInt("CODPRECOPROM"));
            p.setDataInicioVigencia(rd.getDate("DTINICIOVIGENCIA"));
            p.setDataTerminoVigencia(rd.getDate("DTFIMVIGENCIA"));
            p.setValor(rd.getDouble("PRECOFIXO"));
            p.setAplicaDescontoSimples(rd.getString("aplicadescontosimples").equals("S"));
            p.setAgregarSt(rd.getString("agregarst").equals("S"));
            // When the column is null the setter is not called, and the entity keeps its own
            // default for this flag.
            String consideraPrecoSemImposto = rd.getStringOrNull("consideraprecosemimposto");
            if(consideraPrecoSemImposto != null)
                p.setConsideraPrecoSemImposto(consideraPrecoSemImposto.equals("S"));
            p.setVlst(rd.getDouble("VLST"));
        }
        rd.close();
        return p;
    }

    /**
     * Any key missing from the maps falls back to 0 for numbers and codes, an empty string for
     * text, and "N" for SIMPLES_NACIONAL. Those defaults are bound as real values, so the query
     * compares against 0 or an empty string rather than skipping the filter.
     */
    public List<DescontoOuAcrescimoComercial> CarregarPoliticasDescontoOuAcrescimoComercial (HashMap<String, Integer> numericFieldsMap,
                                                                                             HashMap<String, String> charFieldsMap,
                                                                                             HashMap<String, Long> longFieldsMap) {

        int codDepartamento = UtilFuncoes.getInt(numericFieldsMap, "COD_DEPARTAMENTO", 0);
        int codSecao = UtilFuncoes.getInt(numericFieldsMap, "COD_SECAO", 0);
        int codCategoria = UtilFuncoes.getInt(numericFieldsMap, "COD_CATEGORIA", 0);
        int codProduto = UtilFuncoes.getInt(numericFieldsMap, "COD_PRODUTO", 0);
        int codProdutoPrincipal = UtilFuncoes.getInt(numericFieldsMap, "COD_PRODUTO_PRINCIPAL", 0);
        int codFornecedor = UtilFuncoes.getInt(numericFieldsMap, "COD_FORNECEDOR", 0);
        int codRca = UtilFuncoes.getInt(numericFieldsMap, "COD_RCA", 0);
        int codSupervisor = UtilFuncoes.getInt(numericFieldsMap, "COD_SUPERVISOR", 0);
        int codCliente = UtilFuncoes.getInt(numericFieldsMap, "COD_CLIENTE", 0);
        int codClientePrincipal = UtilFuncoes.getInt(numericFieldsMap, "COD_CLIENTE_PRINCIPAL", 0);
        int codNumRegiao = UtilFuncoes.getInt(numericFieldsMap, "COD_NUM_REGIAO", 0);
        int codAtividade = UtilFuncoes.getInt(numericFieldsMap, "COD_ATIVIDADE", 0);
        int codSubcategoria = UtilFuncoes.getInt(numericFieldsMap, "COD_SUBCATEGORIA", 0);
        int codPraca = UtilFuncoes.getInt(numericFieldsMap, "COD_PRACA", 0);
        int codPlanoPagamento = UtilFuncoes.getInt(numericFieldsMap, "COD_PLANO_PAGAMENTO", 0);
        int codNumDias = UtilFuncoes.getInt(numericFieldsMap, "COD_NUM_DIAS", 0);
        int codRede = UtilFuncoes.getInt(numericFieldsMap, "COD_REDE", 0);
        int codMarca = UtilFuncoes.getInt(numericFieldsMap, "COD_MARCA", 0);

        long codAuxiliar = UtilFuncoes.getLong(longFieldsMap, "COD_CODAUXILIAR", 0);

        String tipoOrigemPedido = UtilFuncoes.getString(charFieldsMap, "ORIGEM_PEDIDO", "");
        String tipoClasseVenda = UtilFuncoes.getString(charFieldsMap, "CLASSE_VENDA", "");
        String tipoAreaAtuacao = UtilFuncoes.getString(charFieldsMap, "AREA_ATUACAO", "");
        String tipoFilial = UtilFuncoes.getString(charFieldsMap, "COD_FILIAL", "");
        String tipoVendedor = UtilFuncoes.getString(charFieldsMap, "TIPO_VENDEDOR", "");
        String simplesNacionalParam = UtilFuncoes.getString(charFieldsMap, "SIMPLES_NACIONAL", "N");
        String tipoPessoa = UtilFuncoes.getString(charFieldsMap, "TIPO_PESSOA", "");
        String classeProd = UtilFuncoes.getString(charFieldsMap, "CLASSE_PROD", "");

        // Only an exact "S" enables the Simples Nacional discount. Any other value, including a
        // lowercase "s", is sent as "N".
        boolean aplicaDescontoSimplesNacional = simplesNacionalParam.equals("S");

        String sql = SQLProdutos.CarregarPoliticasDescontoOuAcrescimoComercial();

        List<DescontoOuAcrescimoComercial> politicasDescontoOuAcrescimo = new ArrayList<DescontoOuAcrescimoComercial>();

        DataCommand com = this.DBManager().GetCommand();
        com.setCommandText(sql);
        com.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codDepartamento);
        com.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSecao);
        com.Parameters.add(":codcategoria", DataParameter.DataType.NUMBER, codCategoria);
        com.Parameters.add(":subcategoria", DataParameter.DataType.NUMBER, codSubcategoria);
        com.Parameters.add(":codprodprinc", DataParameter.DataType.NUMBER, codProdutoPrincipal);
        com.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProduto);
        com.Parameters.add(":codfornec", DataParameter.DataType.NUMBER, codFornecedor);
        com.Parameters.add(":codusur", DataParameter.DataType.NUMBER, codRca);
        com.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codSupervisor);
        com.Parameters.add(":codcliprinc", DataParameter.DataType.NUMBER, codClientePrincipal);
        com.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCliente);
        com.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, codNumRegiao);
        com.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codAtividade);
        com.Parameters.add(":origemped", DataParameter.DataType.STRING, tipoOrigemPedido);
        com.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, codPraca);
        com.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, codPlanoPagamento);
        com.Parameters.add(":numdias", DataParameter.DataType.NUMBER, codNumDias);
        com.Parameters.add(":classevenda", DataParameter.DataType.STRING, tipoClasseVenda);
        com.Parameters.add(":areaatuacao", DataParameter.DataType.STRING, tipoAreaAtuacao);
        com.Parameters.add(":codfilial", DataParameter.DataType.STRING, tipoFilial);
        com.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, tipoVendedor);
        com.Parameters.add(":codrede", DataParameter.DataType.NUMBER, codRede);
        com.Parameters.add(":codmarca", DataParameter.DataType.NUMBER, codMarca);
        com.Parameters.add(":aplicadescsimplesnacional", DataParameter.DataType.STRING,aplicaDescontoSimplesNacional ? "S" : "N");
        com.Parameters.add(":tipofj", DataParameter.DataType.STRING, tipoPessoa);
        com.Parameters.add(":classeprod", DataParameter.DataType.STRING, classeProd);
        com.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, codAuxiliar);

        DataReader rd = this.DBManager().getDbReader(com);

        DescontoOuAcrescimoComercial politica;
        while (rd.Read()) {
            politica = new DescontoOuAcrescimoComercial();

            politica.setPrioritaria(rd.getString("PRIORITARIA").equals("S"));
            politica.setPrioritariaGeral(rd.getString("PRIORITARIAGERAL").equals("S"));
            politica.setAlteraPrecoTabela(rd.getString("ALTERAPTABELA").equals("S"));
            politica.setBaseDebCredRCA(rd.getString("BASECREDDEBRCA").equals("S"));
            politica.setCodigoPolitica(rd.getInt("CODDESCONTO"));
            politica.setCreditaSobrePolitica(rd.getString("CREDITASOBREPOLITICA").equals("S"));
            politica.setDataFim(rd.getDate("DTFIM"));
            politica.setDataInicio(rd.getDate("DTINICIO"));
            // PERCDESC is stored as a percentage and kept as a fraction. For example, 5 becomes
            // 0.05.
            politica.setPercentualDesconto(rd.getDouble("PERCDESC") / 100);
            politica.setAplicacaoAutomatica(rd.getString("APLICADESCONTO").equals("S"));
            // Caso a politica nao aplique desconto automaticamente, não altera o preço da tabela
            if (!politica.isAplicacaoAutomatica())
                politica.setAlteraPrecoTabela(false);
            politica.setPercentualComissao(rd.getDoubleOrNull("PERCCOMISSAO"));
            politica.setQuestionaUsoPrioritaria(rd.getString("QUESTIONAUSOPRIORITARIA"));
            politica.setVlrminimo(rd.getDoubleOrNull("VLRMINIMO"));
            politica.setVlrmaximo(rd.getDoubleOrNull("VLRMAXIMO"));
            politica.setPlPag(rd.getStringOrNull("plpag"));
            politica.setPerComRep(rd.getDoubleOrNull("percomrep"));
            politica.setQtminestparadesc(rd.getDoubleOrNull("qtminestoque"));
            politica.setQtdaplicacoesdesc(rd.getDoubleOrNull("qtprodutos"));

            politicasDescontoOuAcrescimo.add(politica);
        }
        rd.close();

        // The method returns null instead of an empty list when no policy matches, so callers must
        // check for null before iterating.
        return (!politicasDescontoOuAcrescimo.isEmpty() ? politicasDescontoOuAcrescimo : null);
    }

    /**
     * Returns the first matching sale authorization, or null when there is none. The quantity is
     * passed so the query can match it against the authorized range. INICIOINTERVALO and
     * FIMINTERVALO may be null.
     */
    public AutorizacaoVenda CarregarAutorizacaoDeVendaProduto(int cod_cli, int cod_usur, short numdias, int cod_plpag, int cod_prod, String cod_filial, double quantidade, Long nrautorizacao) {
        AutorizacaoVenda autorizacaovenda = null;

        String sql = SQLProdutos.CarregarAutorizacaoDeVendaProduto();

        DataCommand com = this.DBManager().GetCommand();
        com.setCommandText(sql);
        com.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cod_cli);
        com.Parameters.add(":codusur", DataParameter.DataType.NUMBER, cod_usur);
        com.Parameters.add(":numdias", DataParameter.DataType.NUMBER, numdias);
        com.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, cod_plpag);
        com.Parameters.add(":codprod", DataParameter.DataType.NUMBER, cod_prod);
        com.Parameters.add(":codfilial", DataParameter.DataType.STRING, cod_filial);
        com.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, quantidade);
        com.Parameters.add(":nrautorizacao", DataParameter.DataType.NUMBER, nrautorizacao);

        DataReader rd = this.DBManager().getDbReader(com);
        if (rd.Read()) {
            autorizacaovenda = new AutorizacaoVenda();
            autorizacaovenda.setInicioIntervalo(rd.getDoubleOrNull("INICIOINTERVALO"));
            autorizacaovenda.setFimIntervalo(rd.getDoubleOrNull("FIMINTERVALO"));
            autorizacaovenda.setBaseDebCredRCA(rd.getString("BASECREDDEBRCA"));
            autorizacaovenda.setPrecoVendaAtual(rd.getDouble("PVENDAATUAL"));
            autorizacaovenda.setPercComissao(rd.getDoubleOrNull("PERCOM"));
            autorizacaovenda.setPercDescontoAutorizado(rd.getDouble("PERCDESCAUTOR"));
            autorizacaovenda.setNumeroAutorizacao(rd.getLong("NRAUTORIZACAO"));
        }
        rd.close();
        return autorizacaovenda;
    }

    /**
     * Returns the quantity sold per month for a customer and product, with one entry per row. The
     * list is empty when there are no sales.
     */
    public ArrayList<QuantidadeVendaMes> carregarQuantidadeVendidaMes(int codCli, int codProd){
        ArrayList<QuantidadeVendaMes> vendiMes = new ArrayList<QuantidadeVendaMes>();
        DataCommand com = this.DBManager().GetCommand();
        com.setCommandText(SQLProdutos.CarregarQuantidadeVendidaMesesProduto());
        com.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        com.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCli);
        DataReader rd = this.DBManager().getDbReader(com);
        QuantidadeVendaMes qtd;
        while(rd.Read()){
            qtd = new QuantidadeVendaMes();
            // The total is read as a float, so very large or fractional quantities lose precision
            // compared with a double.
            qtd.setTotal(rd.getFloat("qtdevenda"));
            qtd.setCodCli(rd.getInt("codcli"));
            qtd.setCodProd(rd.getInt("codprod"));
            // The date is wrapped in a Joda DateTime for the entity.
            qtd.setData(new DateTime(rd.getDate("data")));
            vendiMes.add(qtd);
        }
        rd.close();

        return vendiMes;
    }
}
