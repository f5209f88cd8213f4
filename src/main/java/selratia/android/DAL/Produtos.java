package selratia.android.DAL;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.BLL.Carcaca;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.CampanhasPontos;
import selratia.android.Entity.CarcacaSQL;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.CodigosExtra;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.ComissaoProgressivaRCA;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.EstoqueFilial;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.GenericComissaoProssifional;
import selratia.android.Entity.GenericObject;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.Entity.QuantidadeVendaMes;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.Entity.User;
import selratia.android.Entity.ValidadeProdutoWMS;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.FreteProduto;
import selratia.android.Entity.produto.HistoricoVendaProduto;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.PrevisaoEntrega;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.ProdutoGrupoMix;
import selratia.android.Entity.produto.Search;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.UltimaCompra;
import selratia.android.Entity.produto.UltimaEntrada;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.Entity.produto.politicascomerciais.TipoRegra;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.maxformulas.DadosFormula;
import selratia.android.maxformulas.Seguranca;
import selratia.android.sql.ProdutoCestaSql;
import selratia.android.sql.SQLCampanhasDesconto;
import selratia.android.sql.SQLCategoriasProduto;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLItensCapitaes;
import selratia.android.sql.SQLLogs;
import selratia.android.sql.SQLProdutos;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MaxFormulas;
import selratia.android.utilities.UtilFuncoes;

/**
 * Data access for products. Each method binds its parameters to a query from SQLProdutos, reads
 * the rows into entities and closes the reader before returning.
 * <p>
 * Data access for product commercial policies: discount or surcharge policies, quantity discounts
 * and discount campaigns.
 * <p>
 * Data access for product taxation, filled column by column from SQLProdutos queries into
 * TributacaoProduto and its nested parameter groups.
 * <p>
 * Data access for product-related lookups: commission percentages, profitability colors,
 * additional product data, pickup branches and delivery forecasts. Each method builds its own
 * command from DBManager().
 * <p>
 * Data access for products: stock notifications, child products, withdrawal branches, policy
 * details, gift policies, stock per branch, last purchase and product quotas. Every reader opened
 * here is closed before returning.
 * <p>
 * Data access for products: order quotas, pre-order and stock-collection lists, sale restrictions,
 * load-failure reasons, future-delivery items and packagings.
 * <p>
 * Product queries for the sales app. Most methods fill placeholders in a SQL template first and
 * then bind named parameters, so every placeholder must be replaced before setCommandText.
 * <p>
 * Data-access queries about products, commissions, mix suggestions and packing-factor logs. Each
 * method builds its own command and reads the result locally.
 */
@SuppressWarnings("ucd")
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
            // perdesc becomes a fraction, as in carregarIntervalosCampanhaDesconto: 10 becomes 0.10.
            item.setPercDesconto(dataReader.getDouble("perdesc") / 100d);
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
            // perdesc is turned into a fraction here: 10 becomes 0.10.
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

// Método que carrega o produto que está na cesta (componente do pacote)
    public boolean CarregarProdutoCesta(Produto produto, String codFilial, int numRegiao, int indexPreco, int codEst, int codCli, int codCliPrinc, int numCasasDecVenda) {
        boolean ret = false;
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.CarregarProdutoCesta();
        // Placeholders are filled before the command is set: the price column index goes in as
        // text and the extra condition is left empty. Every row read overwrites the same fields,
        // so the last row wins.
        cmd.setCommandText(sql.replace("{INDEXPRECO}", Integer.toString(indexPreco)).replace("{VADITIONALPARAM}", ""));
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("numcasasdecvenda", DataParameter.DataType.NUMBER, numCasasDecVenda);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        // "S" when the order's settings or its branch enable sale by package, otherwise "N"; &&
        // binds tighter than ||, so each side checks the order first. With no current order the
        // value is always "N".
        cmd.Parameters.add("usaemb", DataParameter.DataType.STRING, App.getPedido() != null && App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || (App.getPedido() != null && App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) ? "S" : "N");
        dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            double precoTabelaTemp = dr.getDouble("pvenda");
            produto.setPrecoTabelaIdx(precoTabelaTemp);
            produto.setQtItensCestaBasica(dr.getDouble("qtitens"));

            produto.setPrecoTabela(dr.getDouble("pvenda"));
            produto.setPrecoVenda(dr.getDouble("pvenda"));
            produto.setPrecoVenda1(dr.getDouble("pvenda1"));
            produto.setPrecoMinimo(dr.getDoubleOrNull("PRECOMINIMOVENDA"));
            // Starts equal to the minimum price read just above.
            produto.setPrecoMinimoSemFator(produto.getPrecoMinimo());
            produto.getFrete().setDescontaFrete(dr.getString("DESCONTAFRETE").equals("S"));
            produto.getFrete().setPercDescontoFreteFOB(dr.getDouble("PERDESCFOB"));
            produto.getTributacao().getSt().setValorSTEntrada(dr.getDouble("VLST"));
        }
        dr.close();

        // Verifica se a cesta possui itens com preço cadastrado
        String sqlPreco = "where codprodacab = " + produto.getCodigo() + "\n";
        // Only whether a row exists matters here. The product code is an int concatenated into the
        // text rather than bound as a parameter.
        DataCommand cmdATemPreco = DBManager().GetCommand();
        cmdATemPreco.setCommandText("select * from MXSPRECOCESTAITEM "+sqlPreco+"limit 1 ");
        DataReader drtemPreco = DBManager().getDbReader(cmdATemPreco);
        boolean consulta = false;
        while (drtemPreco.Read()) {
            consulta = true;
        }
        drtemPreco.close();

        // The same command is reused, so the parameters of the first query (including usaemb and
        // numcasasdecvenda) must be cleared before the second query binds its own set.
        cmd.Parameters.clear();
        // The package variant is chosen only when the basket has item prices and sale by package
        // is enabled in the order's settings or its branch; otherwise the plain fixed-price query
        // is used.
        if(consulta && App.getPedido() != null && (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())) {
            cmd.setCommandText(SQLProdutos.CarregarPoliticaPrecoFixoCestaPorEmbalagem());
        } else {
            cmd.setCommandText(SQLProdutos.CarregarPoliticaPrecoFixoCesta());
        }
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCli);
        cmd.Parameters.add("codcliprinc", DataParameter.DataType.NUMBER, codCliPrinc);
        dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            // A fixed basket price replaces every price loaded above. The method returns true only
            // on this path; without a CODPRECOCESTA the prices from the first query stay and it
            // returns false.
            if (dr.getIntOrNull("CODPRECOCESTA") != null) {
                produto.getPoliticasComerciais().setCodigoPoliticaCestaBasica(dr.getInt("CODPRECOCESTA"));
                produto.setPrecoTabelaIdx(dr.getDouble("PrecoFixo"));
                produto.setPrecoTabela(dr.getDouble("PrecoFixo"));
                produto.setPrecoVenda(dr.getDouble("PrecoFixo"));
                produto.setPrecoVenda1(dr.getDouble("PrecoFixo"));
                produto.setPrecoFixoCestaBasica(true);
                ret = true;
            }
        }
        dr.close();

        return ret;
    }

    /**
     * Returns an empty list when the finished product has no components; each component carries
     * only code, barcode, quantity and the open-kit flag.
     */
    public List<Produto> listarProdutosDentroDaCesta(int codigoProdutoAcabado) {
        final String sql = ProdutoCestaSql.Companion.produtosDaCesta();
        final DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprodacab", DataParameter.DataType.NUMBER, codigoProdutoAcabado);
        final DataReader dr = DBManager().getDbReader(cmd);

        List<Produto> listaProdutos = new ArrayList<>();
        while (dr.Read()) {
            Produto produtoMateriaPrima = new Produto();
            produtoMateriaPrima.setCodigo(dr.getInt("codprodmp"));
            produtoMateriaPrima.setCodigoBarras(dr.getLong("codauxiliar"));
            produtoMateriaPrima.setQuantidade(dr.getDouble("qtprodmp"));
            produtoMateriaPrima.setKitOpen(dr.getString("kitaberto").equals("S"));

            listaProdutos.add(produtoMateriaPrima);
        }
        dr.close();
        return listaProdutos;
    }

    // Carrega os custos do produto
	public void CarregarCustosProduto(Produto produto, int numRegiao, String codFil) {
		// A null product is ignored without touching the database.
		if (produto == null)
			return;
        String sql;

        // Packaged-priced products read costs from a separate query; both return the same columns.
        sql = produto.isProdutoPrecificadoEmbalagem() ? SQLProdutos.ObterCustosProdutoEmbalagem() : SQLProdutos.ObterCustosProduto();

		DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        DataReader dr = DBManager().getDbReader(cmd);
		// Each cost is written to its working field and to its "Original" field with the same
		// value, so both start equal. With no row the product keeps its previous costs; with
		// several, the last row wins.
		while (dr.Read()) {
			produto.setCustoContabilOriginal(dr.getDouble("custocont"));
			produto.setCustoContabil(dr.getDouble("custocont"));
			produto.setCustoFinanceiroEstoqueOriginal(dr.getDouble("custofin"));
			produto.setCustoFinanceiroEstoque(dr.getDouble("custofin"));
        	produto.setCustoFinanceiroOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiroOriginalSemSt(dr.getDouble("custofinsemst"));
            produto.setCustoFinanceiro(dr.getDouble("custofin"));
			produto.setCustoRealOriginal(dr.getDouble("custoreal"));
			produto.setCustoReal(dr.getDouble("custoreal"));
			produto.setCustoReposicaoOriginal(dr.getDouble("custorep"));
			produto.setCustoReposicao(dr.getDouble("custorep"));
			produto.setCustoNotaFiscalSemSt(dr.getDouble("custonfsemst"));
			// In this method the value comes from vlultent, the same column as the last entry
			// value below.
			produto.setCustoNotaFiscalSemSt_St(dr.getDouble("vlultent"));
			produto.setValorUltEnt(dr.getDouble("vlultent"));
		    produto.setVlultentcontsemst(dr.getDouble("vlultentcontsemst"));

            // A new UltimaEntrada is built per row, replacing any earlier one on the product.
            UltimaEntrada ultimaEntrada = new UltimaEntrada();
                ultimaEntrada.setValorST(dr.getDouble("VLSTULTENT"));
                    ultimaEntrada.setValorSTGuia(dr.getDouble("VLSTGUIAULTENT"));
                        ultimaEntrada.setCustoNFSemSTGuia(dr.getDouble("CUSTONFSEMSTGUIAULTENT"));
                        ultimaEntrada.setIVA(dr.getDouble("IVAULTENT"));
                        ultimaEntrada.setAliqICMS1(dr.getDouble("ALIQICMS1ULTENT"));
                        ultimaEntrada.setAliqICMS2(dr.getDouble("ALIQICMS2ULTENT"));
                        ultimaEntrada.setReducaoBaseIVA(dr.getDouble("REDBASEIVAULTENT"));
                        ultimaEntrada.setPercICMSFreteFOB(dr.getDouble("PERCICMSFRETEFOBSTULTENT"));
                        ultimaEntrada.setValorFreteConhecimento(dr.getDouble("VLFRETECONHECULTENT"));
                        ultimaEntrada.setPercAliqExternaGuia(dr.getDouble("PERCALIQEXTGUIAULTENT"));
                        ultimaEntrada.setBaseICMS(dr.getDouble("BASEICMSULTENT"));
                        ultimaEntrada.setMVA(dr.getDouble("PERCMVAORIGULTENT"));
             produto.setUltimaEntrada(ultimaEntrada);

        }
        dr.close();
	}
    
    /**
     * Unlike CarregarCustosProduto there is no null check, so produto must not be null; usaemb
     * follows the same rule as in CarregarProdutoCesta.
     */
    public void CarregarCustosProdutoCesta(Produto produto, int numRegiao, String codFil) {
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.ObterCustosProdutoCesta();
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        cmd.Parameters.add("usaemb", DataParameter.DataType.STRING, App.getPedido() != null && App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || (App.getPedido() != null && App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) ? "S" : "N");
        cmd.setCommandText(sql);
        dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setCustoContabilOriginal(dr.getDouble("custocont"));
            produto.setCustoContabil(dr.getDouble("custocont"));
            produto.setCustoFinanceiroEstoqueOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiroEstoque(dr.getDouble("custofin"));
            produto.setCustoFinanceiroOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiro(dr.getDouble("custofin"));
            produto.setCustoRealOriginal(dr.getDouble("custoreal"));
            produto.setCustoReal(dr.getDouble("custoreal"));
            produto.setCustoReposicaoOriginal(dr.getDouble("custorep"));
            produto.setCustoReposicao(dr.getDouble("custorep"));
            produto.setCustoNotaFiscalSemSt(dr.getDouble("custonfsemst"));
            produto.setCustoNotaFiscalSemSt_St(dr.getDouble("custonfsemst_st"));
        }
        dr.close();
    }

// Carrega o estoque
// Carrega o estoque do produto (Estoque Disponível)
    public void CarregarEstoqueDisponivelProduto(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas, final Pedido pedido) {
        // Both settings are read before the null check, so they are queried even when produto is
        // null.
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
		String sql;
        Pedidos pedidos = new Pedidos();
        boolean naoRevalidarEstEdicao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(selratia.android.Entity.OrigemConfiguracoes.SelraTia,"NAO_REVALIDAR_EST_EDICAO", false);

        if (produto == null)
            return;

		sql = SQLProdutos.ObterEstoqueProduto();
		DataCommand cmd = DBManager().GetCommand();

        // Either restricts stock to the branches the user may see, bound by CODUSUARIO, or to the
        // single branch codFil.
        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        // Desconta o estoque pendente conforme a configuração da filial ou o parâmetro recebido
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }

        // Reserved quantity is left out only when the setting is on and an order already sent is
        // being edited; in every other case it is subtracted.
        if (naoRevalidarEstEdicao && (pedido.isEdicaoPedido() && pedidos.identificarPedidoEnviado(pedido.getNumPedido()))) {
            sql = sql.replace("{ESTRESERV}", "");
        } else {
            sql = sql.replace("{ESTRESERV}", " - ifnull (qtreserv, 0)");
        }

        // All three placeholders must be replaced by this point, or the text reaches the database
        // with braces in it.
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
		DataReader dr = DBManager().getDbReader(cmd);
		while (dr.Read()) {
			produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
		}
		dr.close();
	}

    /**
     * Returns 0.0 when no stock row matches. The pending-stock setting is read for
     * codigoFilialConfig, which may differ from codFil used in the filter.
     */
    public double obterEstoqueProduto(int codProd, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas, String codigoFilialConfig) {
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
        String sql;
        double estoqueDisponivel = 0.0;

        sql = SQLProdutos.ObterEstoqueProduto();
        DataCommand cmd = DBManager().GetCommand();

        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        // Desconta o estoque pendente conforme a configuração da filial ou o parâmetro recebido
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(codigoFilialConfig, "BLOQUEIAVENDAESTPENDENTE", false) || estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }
        sql = sql.replace("{ESTRESERV}", " - ifnull (qtreserv, 0)");

        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            estoqueDisponivel = dr.getDouble("estoquedisp");
        }
        dr.close();

        return estoqueDisponivel;
    }

//  Carrega o estoque do produto (Estoque Contábil) Seleção de produtos
    public void CarregarEstoqueContabil(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas) {
      String sql;
		if (produto == null)
			return;
		sql = SQLProdutos.ObterEstoqueContabilProduto();
		DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFil);
		DataReader dr = DBManager().getDbReader(cmd);
		// Fills both the selection and the list field from the same value.
		while (dr.Read()) {
			produto.setEstoqueContabilDisponivel(dr.getDouble("estoquedisp"));
			produto.setEstoqueContabilDisponivelLista(dr.getDouble("estoquedisp"));
		}
		dr.close();

	}

//  Carrega o estoque do produto (Estoque Contábil) Lista de produtos
    public void CarregarEstoqueContabilLista(Produto produto, String codFil) {
      String sql;
      if (produto == null)
          return;
        sql = SQLProdutos.ObterEstoqueContabilProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFil);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueContabilDisponivelLista(dr.getDouble("estoquedisp"));
        }
        dr.close();

    }

	public boolean isExistemProdutosBonificaveisBroker(String codFilial) {
	    boolean existemProduto = false;
        int quantidadeProdutos = 0;

		DataCommand cmd = DBManager().GetCommand();
		final String sql = SQLProdutos.QuantidadeProdutosBonificafeisBroker();
		cmd.Parameters.add("codigofilial", DataParameter.DataType.STRING, codFilial);
		cmd.setCommandText(sql);
		DataReader dr = DBManager().getDbReader(cmd);
		// Zero when the query returns no row, so the method returns false.
		while (dr.Read()) {
            quantidadeProdutos = dr.getInt("quantidade");
		}
		if (quantidadeProdutos > 0) {
		    existemProduto = true;
        }
		return existemProduto;
	}

	//Carrega estoque do produto da cesta
    public void CarregarEstoqueDisponivelProdutoCesta(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas) {
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.ObterEstoqueProdutoCesta();
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);

        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        if (estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }
        cmd.setCommandText(sql);
        dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
        }
        dr.close();
    }


    // Carrega o estoque do produto (Estoque Disponível) para a Entrega Futura
    public void carregarEstoqueDisponivelProdutoEntregaFutura(Produto produto, long numPed) {
        String sql;
        if (produto == null)
            return;
        sql = SQLProdutos.ObterEstoqueProdutoEntregaFutura();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
        }
        dr.close();
    }

    public int defineCodStPrecificacao(int codProd, int numRegi, String codFil, String uf) {
        int codSt = 0;
        // The UF of the current order's region wins when it is present and not empty; otherwise
        // the caller's uf is used.
        String ufCliente = (App.getPedido() != null &&
                App.getPedido().getRegiao() != null &&
                !App.getPedido().getRegiao().toString().isEmpty() &&
                !"".equals(App.getPedido().getRegiao().getUf()) &&
                App.getPedido().getRegiao().getUf() != null) ? App.getPedido().getRegiao().getUf() : uf;

        String sql = "";
        sql = SQLProdutos.defineCodStPrecificacao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegi);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        cmd.Parameters.add("ufcliente", DataParameter.DataType.STRING, ufCliente);
        DataReader dr = DBManager().getDbReader(cmd);
        // Only the first column of the first row is used; 0 is returned when nothing matches.
        if (dr.Read()) {
            codSt = dr.getInt(0);
        }
        dr.close();

        return codSt;
    }

    public TributacaoProduto CarregarTributacaoProdutoPorEstado(Produto produto, String codFilial, int regiao, String uf, String codFilialRetira) {
        String SQL = SQLProdutos.CarregarTributacaoProdutoPorEstado();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(SQL);

        cmd.Parameters.add("numregiao",  DataParameter.DataType.NUMBER, regiao);
        cmd.Parameters.add("codprod",    DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilialretira", DataParameter.DataType.STRING, codFilialRetira);
        cmd.Parameters.add("codfilialnf", DataParameter.DataType.STRING, codFilial);
        cmd.Parameters.add("uf",         DataParameter.DataType.STRING, uf);
        // Sends "S" when the current order uses sale by packaging, either in its settings or on
        // its branch. Sends "N" when there is no current order.
        cmd.Parameters.add("usaemb",      DataParameter.DataType.STRING,
                (App.getPedido() != null && (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() ||
                        (App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())
                )) ? "S" : "N");

        // Every branch below rewrites the command text and replaces all three placeholders. Any
        // new placeholder in the template must be replaced in all three branches, or it stays in
        // the SQL. The parameter defaults to false, and the current user must be set.
        if (selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true).booleanValue()) {
            // When the parameter is on, codFilial must not be null, because equals is called on
            // it.
            if (!codFilial.equals(codFilialRetira)) {
                // The pickup branch differs from the invoicing branch, so stock is left-joined on
                // the pickup branch. The ifnull falls back to the regular stock row when the
                // pickup branch has no row for this product.
                cmd.setCommandText(
                    SQL.replace("{ MXSESTFILIAL }", " LEFT JOIN mxsestfilial on mxsestfilial.codprod  = mxsprodut.codprod and mxsestfilial.codfilial = :codfilialretira")
                            .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " ifnull (mxsestfilial.codfilial, mxsest.codfilial)")
                            .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " ifnull (mxsestfilial.codprod, mxsest.codprod)")
                );
            }
            else {
                cmd.setCommandText(SQL.replace("{ MXSESTFILIAL }", "")
                        .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " mxsest.codfilial")
                        .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " mxsest.codprod"));
            }
        }
        else {
            cmd.setCommandText(SQL.replace("{ MXSESTFILIAL }", "")
                    .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL }", " mxsest.codfilial")
                    .replace("{ ESTOQUE FILIAL NORMAL OU RETIRA CODPROD }", " mxsest.codprod"));
        }

        DataReader reader = DBManager().getDbReader(cmd);
        TributacaoProduto trib = null;
        // Only the first row is read. When the query returns no row, the method returns null.
        if (reader.Read()) {
            trib = new TributacaoProduto();

            // IPI
            TributacaoProduto.ParamIPI ipi = trib.new ParamIPI();

            ipi.setValorPauta(reader.getDoubleOrNull("vlpauta"));
            ipi.setValorKg(reader.getDoubleOrNull("vlipiporkg"));
            ipi.setPerc(reader.getDoubleOrNull("percipi"));
            // These flags use getString().equals("S"), so the column must not be null.
            // APLICAACRESPFJURIDICA is read with getStringOrNull, so for that column null simply
            // means false.
            ipi.setMostrarPrecoVendaSemIPI(reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
            ipi.setValorIPIEntrada(reader.getDoubleOrNull("VLIPI"));

            trib.setIpi(ipi);

            //CODST
            int codSTPrecificacao = defineCodStPrecificacao(produto.getCodigo(), regiao, codFilialRetira, uf);
            // A result of zero means no pricing ST was found for this product, region, pickup
            // branch and state. In that case the query's own codstoriginal is used.
            if (codSTPrecificacao == 0) {
                trib.setCodSTPrecificacao(reader.getInt("codstoriginal"));
            } else {
                trib.setCodSTPrecificacao(codSTPrecificacao);
            }

            trib.setCodST(reader.getInt("CODST"));
            trib.setCodFiscal(reader.getIntOrNull("CODFISCAL"));
            trib.setCodFiscalInterestadual(reader.getIntOrNull("CODFISCALINTER"));

            trib.setCodIcmPF(reader.getDoubleOrNull("CODICMPF"));
            trib.setCodIcmPJ(reader.getDoubleOrNull("CODICM"));
            trib.setCodIcmRural(reader.getDoubleOrNull("CODICMPRODRURAL"));
            trib.setPercDiferencaAliquotas(reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
            trib.setCodIcmSimplesNacional(reader.getDoubleOrNull("CODICMSIMPLESNAC"));
            trib.setCodIcmTabSimpNasc(reader.getDoubleOrNull("CODICMTABSIMPNASC"));
            trib.setCodIcmTAB(reader.getDoubleOrNull("CODICMTAB"));
            trib.setCodIcmTABPF(reader.getDoubleOrNull("CODICMTABPF"));
            trib.setCodIcmDifer(reader.getDoubleOrNull("CODICMDIFER"));
            trib.setCodIcmTABBonif(reader.getDoubleOrNull("CODICMTABBONIF"));
            trib.setCodIcmTABPFBonif(reader.getDoubleOrNull("CODICMTABPFBONIF"));

            trib.setSitTributaria(reader.getString("SITTRIBUT"));

            trib.setPercDescontoCusto(reader.getDouble("PERDESCCUSTO"));
            trib.setPercDescontoIsentoICMS(reader.getDouble("PERDESCICMISENCAO"));

            trib.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            trib.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));
            trib.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            trib.setTipoCalculoGNRE(reader.getString("TIPOCALCULOGNRE"));
            trib.setPercDescRepasse(reader.getDouble("PERDESCREPASSE"));
            trib.setPercReducaoBase(reader.getDouble("PERCBASERED"));
            trib.setAplicaAcresPFJuridica("S".equals(reader.getStringOrNull("APLICAACRESPFJURIDICA")));
            trib.setUsaIsencaoICMSVP(reader.getString("usaisencaoicmsvp").equals("S"));
            trib.setPercAcrescimoFUNCEP(reader.getDouble("PERACRESCIMOFUNCEP"));

            // ST
            TributacaoProduto.ParamST st = trib.new ParamST();
            st.setAliquotaICMS1(reader.getDouble("ALIQICMS1"));
            st.setAliquotaICMS2(reader.getDouble("ALIQICMS2"));
            st.setValorPauta(reader.getDouble("PAUTA"));
            st.setPercReducaoBaseCalculo(reader.getDouble("PERCBASEREDST"));
            st.setPercIVA(reader.getDouble("PERCIVA"));
            // The IVA and its original copy start from the same column. This keeps the loaded
            // value available even if the working IVA is changed later.
            st.setPercIVAOriginal(reader.getDouble("PERCIVA"));
            st.setValorUltimaEntrada(reader.getDouble("VALORULTENT"));
            st.setUsarValorUltEntradaBaseST(reader.getString("USAVALORULTENTBASEST").equals("S"));
            st.setUsarValorUltEntradaBaseST2(reader.getString("USAVALORULTENTBASEST2").equals("S"));
            st.setUsarValorUltimaEntradaMediaBaseST(reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
            st.setMostrarPrecoVendaSemST(reader.getString("MOSTRARPVENDASEMST").equals("S"));
            st.setValorSTEntrada(reader.getDouble("VLST"));
            st.setPercCreditoVendasSimplesNacional(reader.getDouble("PERCREDPVENDASIMPLESNAC"));
            st.setPercDescontoSimplesNacional(reader.getDouble("PERCDESCSIMPLESNAC"));
            st.setPercBaseSTRJ(reader.getDouble("PERCBASESTRJ"));
            st.setPercAcresICMSPFPI(reader.getDouble("PERCACRESICMSPF_PI"));
            st.setIsentoStRioLog(reader.getString("RIOLOGISENTOST").equals("S"));
            st.setPercAcrescimoSimplesNacional(reader.getDouble("PERACRESCISMOSIMPNAC"));
            st.setPercBaseRedICMS(reader.getDouble("PERCBASERED"));
            st.setCompararPautaComST(reader.getString("COMPARARPAUTACOMST").equals("S"));

            st.setIndicecompbasestmg(reader.getDouble("indicecompbasestmg"));
            st.setPercredbcstclisn(reader.getDouble("percredbcstclisn"));
            st.setAliquotaFECP(reader.getDouble("aliqicmsfecp"));
            st.setIndicecompbasestmt(reader.getDouble("indicecompbasestmt"));
            st.setFormulapvenda(reader.getString("formulapvenda"));
            st.setUtilizamotorcalculo(reader.getString("utilizamotorcalculo").equals("S"));
            st.setValorFECPEntrada(reader.getDouble("vlfcpst"));
            st.setAlteraFatorAjusteIvaSN(reader.getString("alterafatorajusteivasn").equals("S"));
            st.setUsaBaseIcmsReduzida(reader.getString("usabaseicmsreduzida").equals("S"));
            st.setCalcularFECP_STVenda(reader.getString("calcularfecpstvenda").equals("S"));

            // With the calculation engine enabled, a product is usable only if the main, ST base,
            // ST, IPI and FECP formulas are all non-empty. If any is missing, the reader is closed
            // and null is returned, just as when no row is found.
            if (st.isUtilizamotorcalculo()) {
                carregarVariaveisMotor(trib, reader, produto, false, null);
                // Verificar se fórmula foi preenchida
                if ((trib.getFormula() != null && !trib.getFormula().isEmpty()) &&
                        (!trib.getFormulabasest().isEmpty()) &&
                        (!trib.getFormulast().isEmpty()) &&
                        (!trib.getFormulaipi().isEmpty()) &&
                        (!trib.getFormulafecp().isEmpty())) {
                } else {
                    reader.close();
                    return null;
                }

            }

            st.setUsaPMCBaseEstado(reader.getString("USAPMCBASEST").equals("S"));

            //ST FONTE
            st.setPercReducaoBaseCalculoOriginal(reader.getDouble("PERCBASEREDST"));
            st.setPercReducaoBaseCalculoFonteOriginal(reader.getDouble("PERCBASEREDSTFONTE"));
            st.setPercReducaoBaseCalculoFonte(reader.getDouble("PERCBASEREDSTFONTE"));
            st.setPercIVAFonte(reader.getDouble("IVAFONTE"));
            st.setAliquotaICMS1Fonte(reader.getDouble("ALIQICMS1FONTE"));
            st.setAliquotaICMS2Fonte(reader.getDouble("ALIQICMS2FONTE"));
            st.setPercReducaoBaseNRPA(reader.getDouble("PERBASEREDNRPA"));
            st.setPercReducaoBaseConsumidor(reader.getDouble("PERCBASEREDCONSUMIDOR"));
            st.setUtilizaPercBaseReducaoPF(reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
            st.setUtilizavalorstfonte(reader.getString("usavalorstfonte").equals("S"));
            st.setTv9IsentoST(reader.getString("TV9ISENTOST").equals("S"));
            trib.setSt(st);

            // PIS COFINS
            TributacaoProduto.ParamPISCofins pis = trib.new ParamPISCofins();

            // PIS and COFINS discounts reuse the same columns already stored directly on trib. The
            // two copies hold the same values.
            pis.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            pis.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));

            trib.setPisCofins(pis);

            // SUFRAMA
            TributacaoProduto.ParamSUFRAMA suframa = trib.new ParamSUFRAMA();

            suframa.setPercDescontoSuframa(reader.getDouble("PERDESCSUFRAMA"));
            suframa.setPercDescontoPISSuframa(reader.getDouble("PERDESCPISSUFRAMA"));

            trib.setSuframa(suframa);

            trib.setPercAcrescimoPessoaFisica(reader.getDouble("PERACRESCISMOPF"));
            trib.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            trib.setAplicaAcrescimoPessoaJuridicaIsenta(reader.getString("APLICAACRESCPJISENTA").equals("S"));
        }
        // Also reached with trib still null when the query returns no row.
        reader.close();

        return trib;
    }

        /**
         * Loads the product's taxation for one region and branch. Only the first row returned is
         * used. The result is null when no row matches, or when the row uses the calculation
         * engine and any of its formulas is missing.
         */
        public TributacaoProduto CarregarTributacaoProdutoPorRegiao(Produto produto, String codFilial, int pNumRegiao)
        {
            TributacaoProduto tributacaoProduto = null;
            String qsSql = SQLProdutos.CarregarTributacaoProdutoPorRegiao();
            DataReader Reader = null;
            DataCommand cmd = DBManager().GetCommand();
            cmd.setCommandText(qsSql);
            cmd.Parameters.add("numregiao", DataType.NUMBER, pNumRegiao);
            cmd.Parameters.add("codprod", DataType.NUMBER, produto.getCodigo());
            cmd.Parameters.add("codfilial", DataType.STRING, codFilial);

            Reader = DBManager().getDbReader(cmd);

            // One row per product, region and branch is expected here. Any extra rows are ignored.
            if (Reader.Read())
            {
                tributacaoProduto = new TributacaoProduto();
                TributacaoProduto.ParamIPI ipi = tributacaoProduto.new ParamIPI();
                ipi.setValorPauta(Reader.getDoubleOrNull("vlpauta"));
                ipi.setValorKg(Reader.getDoubleOrNull("vlipiporkg"));
                ipi.setPerc(Reader.getDoubleOrNull("percipi"));
                // Flag columns count as true only for the exact value "S". Any other value counts
                // as false.
                ipi.setMostrarPrecoVendaSemIPI(Reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
                ipi.setValorIPIEntrada(Reader.getDoubleOrNull("VLIPI"));
                tributacaoProduto.setIpi(ipi);
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                // The original ST code is kept apart from CODST as the code used for pricing.
                tributacaoProduto.setCodSTPrecificacao(Reader.getInt("codstoriginal"));
                tributacaoProduto.setCodFiscal(Reader.getIntOrNull("CODFISCAL"));
                tributacaoProduto.setCodFiscalInterestadual(Reader.getIntOrNull("CODFISCALINTER"));
                tributacaoProduto.setCodIcmPF(Reader.getDoubleOrNull("CODICMPF"));
                tributacaoProduto.setCodIcmPJ(Reader.getDoubleOrNull("CODICM"));
                tributacaoProduto.setCodIcmRural(Reader.getDoubleOrNull("CODICMPRODRURAL"));
                tributacaoProduto.setPercDiferencaAliquotas(Reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
                tributacaoProduto.setCodIcmSimplesNacional(Reader.getDoubleOrNull("CODICMSIMPLESNAC"));
                tributacaoProduto.setCodIcmTabSimpNasc(Reader.getDoubleOrNull("CODICMTABSIMPNASC"));
                tributacaoProduto.setCodIcmTAB(Reader.getDoubleOrNull("CODICMTAB"));
                tributacaoProduto.setCodIcmTABPF(Reader.getDoubleOrNull("CODICMTABPF"));
                tributacaoProduto.setCodIcmDifer(Reader.getDoubleOrNull("CODICMDIFER"));
                tributacaoProduto.setCodIcmTABBonif(Reader.getDoubleOrNull("CODICMTABBONIF"));
                tributacaoProduto.setCodIcmTABPFBonif(Reader.getDoubleOrNull("CODICMTABPFBONIF"));
                tributacaoProduto.setSitTributaria(Reader.getString("SITTRIBUT"));
                tributacaoProduto.setPercDescontoCusto(Reader.getDouble("PERDESCCUSTO"));
                tributacaoProduto.setPercDescontoIsentoICMS(Reader.getDouble("PERDESCICMISENCAO"));
                tributacaoProduto.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                tributacaoProduto.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPercacrescbenffis(Reader.getDouble("PERCACRESCBENFFIS"));
                tributacaoProduto.setTipoCalculoGNRE(Reader.getString("TIPOCALCULOGNRE"));
                tributacaoProduto.setPercDescRepasse(Reader.getDouble("PERDESCREPASSE"));
                tributacaoProduto.setPercReducaoBase(Reader.getDouble("PERCBASERED"));
                // This column is read with the null-tolerant getter and compared as "S".equals, so
                // a null value becomes false.
                tributacaoProduto.setAplicaAcresPFJuridica("S".equals(Reader.getStringOrNull("APLICAACRESPFJURIDICA")));
                tributacaoProduto.setUsaIsencaoICMSVP(Reader.getString("usaisencaoicmsvp").equals("S"));
                tributacaoProduto.setPercAcrescimoFUNCEP(Reader.getDouble("PERACRESCIMOFUNCEP"));
                // The ST group is built in full before the engine check, but it is attached to the
                // product only after that check passes.
                TributacaoProduto.ParamST ST = tributacaoProduto.new ParamST();
                ST.setAliquotaICMS1(Reader.getDouble("ALIQICMS1"));
                ST.setAliquotaICMS2(Reader.getDouble("ALIQICMS2"));
                ST.setValorPauta(Reader.getDouble("PAUTA"));
                ST.setPercReducaoBaseCalculo(Reader.getDouble("PERCBASEREDST"));
                ST.setPercIVA(Reader.getDouble("PERCIVA"));
                // PERCIVA fills both the working IVA and its Original copy, so both start equal.
                // The same applies to PERCBASEREDST and PERCBASEREDSTFONTE below.
                ST.setPercIVAOriginal(Reader.getDouble("PERCIVA"));
                ST.setValorUltimaEntrada(Reader.getDouble("VALORULTENT"));
                ST.setUsarValorUltEntradaBaseST(Reader.getString("USAVALORULTENTBASEST").equals("S"));
                ST.setUsarValorUltEntradaBaseST2(Reader.getString("USAVALORULTENTBASEST2").equals("S"));
                ST.setUsarValorUltimaEntradaMediaBaseST(Reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
                ST.setMostrarPrecoVendaSemST(Reader.getString("MOSTRARPVENDASEMST").equals("S"));
                ST.setValorSTEntrada(Reader.getDouble("VLST"));
                ST.setPercCreditoVendasSimplesNacional(Reader.getDouble("PERCREDPVENDASIMPLESNAC"));
                ST.setPercDescontoSimplesNacional(Reader.getDouble("PERCDESCSIMPLESNAC"));
                ST.setPercBaseSTRJ(Reader.getDouble("PERCBASESTRJ"));
                ST.setPercAcresICMSPFPI(Reader.getDouble("PERCACRESICMSPF_PI"));
                ST.setIsentoStRioLog(Reader.getString("RIOLOGISENTOST").equals("S"));
                ST.setPercAcrescimoSimplesNacional(Reader.getDouble("PERACRESCISMOSIMPNAC"));
                // PERCBASERED feeds both the product-level base reduction and the ST ICMS base
                // reduction, so both start with the same value.
                ST.setPercBaseRedICMS(Reader.getDouble("PERCBASERED"));
                ST.setCompararPautaComST(Reader.getString("COMPARARPAUTACOMST").equals("S"));
                ST.setUsaPMCBaseEstado(Reader.getString("USAPMCBASEST").equals("S"));
                ST.setTv9IsentoST(Reader.getString("TV9ISENTOST").equals("S"));
                ST.setPercReducaoBaseCalculoOriginal(Reader.getDouble("PERCBASEREDST"));
                ST.setPercReducaoBaseCalculoFonteOriginal(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercReducaoBaseCalculoFonte(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercIVAFonte(Reader.getDouble("IVAFONTE"));
                ST.setAliquotaICMS1Fonte(Reader.getDouble("ALIQICMS1FONTE"));
                ST.setAliquotaICMS2Fonte(Reader.getDouble("ALIQICMS2FONTE"));
                ST.setPercReducaoBaseNRPA(Reader.getDouble("PERBASEREDNRPA"));
                ST.setPercReducaoBaseConsumidor(Reader.getDouble("PERCBASEREDCONSUMIDOR"));
                ST.setUtilizaPercBaseReducaoPF(Reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
                ST.setUtilizavalorstfonte(Reader.getString("usavalorstfonte").equals("S"));
                // These MG and MT base indices and the FECP rate are read as plain doubles. Their
                // use depends on the formulas and calculations that consume this object.
                ST.setIndicecompbasestmg(Reader.getDouble("indicecompbasestmg"));
                ST.setPercredbcstclisn(Reader.getDouble("percredbcstclisn"));
                ST.setAliquotaFECP(Reader.getDouble("aliqicmsfecp"));
                ST.setIndicecompbasestmt(Reader.getDouble("indicecompbasestmt"));
                ST.setFormulapvenda(Reader.getString("formulapvenda"));
                ST.setUtilizamotorcalculo(Reader.getString("utilizamotorcalculo").equals("S"));
                ST.setValorFECPEntrada(Reader.getDouble("vlfcpst"));
                ST.setCalcularFECP_STVenda(Reader.getString("calcularfecpstvenda").equals("S"));
                ST.setAlteraFatorAjusteIvaSN(Reader.getString("alterafatorajusteivasn").equals("S"));
                ST.setUsaBaseIcmsReduzida(Reader.getString("usabaseicmsreduzida").equals("S"));

                // The engine path is taken only when utilizamotorcalculo is "S". Otherwise the
                // fixed ST fields above are used without formulas.
                if (ST.isUtilizamotorcalculo())
                {
                    carregarVariaveisMotor(tributacaoProduto, Reader, produto, false, null);
                    try
                    {
                        // The stored formula is decrypted with Seguranca, then its variables are
                        // substituted using the reverse variable map. carregarVariaveisMotor runs
                        // first because both values are read from tributacaoProduto after that
                        // call. If decryption throws, only the stack trace is printed,
                        // formulaSubstituida stays unset and loading continues.
                        tributacaoProduto.setFormulaSubstituida(MaxFormulas.Companion.getFormulaImpostos(new Seguranca().descriptografar(tributacaoProduto.getFormula()),tributacaoProduto.getVariaveisTributacaoReverso()));
                    }
                    catch (Seguranca.SegurancaException e)
                    {
                        e.printStackTrace();
                    }
                    // A row that uses the calculation engine is rejected as a whole when the main
                    // formula is null or empty, or when the base ST, ST, IPI or FECP formula is
                    // empty. The partly filled object is dropped and the caller gets null, the
                    // same result as when no row is found.
                    if (tributacaoProduto.getFormula() == null || tributacaoProduto.getFormula().isEmpty()
                            || tributacaoProduto.getFormulabasest().isEmpty()
                            || tributacaoProduto.getFormulast().isEmpty()
                            || tributacaoProduto.getFormulaipi().isEmpty()
                            || tributacaoProduto.getFormulafecp().isEmpty())
                    {
                        return null;
                    }
                }

                // ST, PIS/Cofins and SUFRAMA are attached only after the engine check passes. When
                // the check fails, the object is discarded anyway.
                tributacaoProduto.setSt(ST);
                TributacaoProduto.ParamPISCofins PISCofins = tributacaoProduto.new ParamPISCofins();
                // The PIS and Cofins discounts are read again from the same columns used above, so
                // the product and its ParamPISCofins hold equal values.
                PISCofins.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                PISCofins.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPisCofins(PISCofins);
                TributacaoProduto.ParamSUFRAMA Suframa = tributacaoProduto.new ParamSUFRAMA();
                Suframa.setPercDescontoSuframa(Reader.getDouble("PERDESCSUFRAMA"));
                Suframa.setPercDescontoPISSuframa(Reader.getDouble("PERDESCPISSUFRAMA"));
                tributacaoProduto.setSuframa(Suframa);
                tributacaoProduto.setPercAcrescimoPessoaFisica(Reader.getDouble("PERACRESCISMOPF"));
                tributacaoProduto.setPercacrescbenffis(Reader.getDouble("PERCACRESCBENFFIS"));
                tributacaoProduto.setAplicaAcrescimoPessoaJuridicaIsenta(Reader.getString("APLICAACRESCPJISENTA").equals("S"));
            }
            Reader.close();

            return tributacaoProduto;
        }

        /**
         * Returns true only when mxsest has at least one row for this branch and product. Any
         * exception during the count is logged and treated as false.
         */
        public boolean validarFilialNfTrib(Produto produto, String codFilialNf)
        {
            DataCommand cmd = DBManager().GetCommand();
            cmd.Parameters.add("codfilial", DataType.STRING, codFilialNf);
            cmd.Parameters.add("codprod", DataType.STRING, produto.getCodigo());
            String qsSql = "select count(*) from mxsest where codfilial = :codfilial and codprod = :codprod";
            cmd.setCommandText(qsSql);
            try
            {
                // A count of zero means the branch holds no stock record for this product, so the
                // method returns false.
                int count = cmd.ExecuteScalarInteger();
                if (count > 0)
                    return true;
            }
            catch (Exception ex)
            {
                Log.e("Produtos", "Erro ao carregar filial", ex);
            }

            return false;
        }

        /**
         * Loads the taxation used for pricing, with the ST code chosen by pCodStPrecificacao. It
         * returns null when no row is found, or when the row uses the calculation engine and a
         * formula is missing. When the engine flag is set, tributacaoBase must be non-null because
         * its ST is read, and it may be modified.
         */
        public TributacaoProduto CarregarTributacaoProdutoPrecificacao(TributacaoProduto tributacaoBase, Produto produto, String codFilial, int pNumRegiao, int pCodStPrecificacao)
        {
            TributacaoProduto tributacaoProduto = null;
            String qsSql = SQLProdutos.CarregarTributacaoProdutoPrecificacao();
            DataReader Reader = null;
            DataCommand cmd = DBManager().GetCommand();
            cmd.setCommandText(qsSql);
            cmd.Parameters.add("numregiao", DataType.STRING, pNumRegiao);
            cmd.Parameters.add("codprod", DataType.STRING, produto.getCodigo());
            cmd.Parameters.add("codstprecificacao", DataType.NUMBER, pCodStPrecificacao);
            cmd.Parameters.add("codfilial", DataType.STRING, codFilial);

            Reader = DBManager().getDbReader(cmd);

            // As in the regional load, only the first row is read, and null is returned when there
            // is none.
            if (Reader.Read())
            {
                tributacaoProduto = new TributacaoProduto();
                // The IPI values use the null-tolerant getters, so a missing pauta, per-kg value
                // or percentage stays null instead of becoming zero.
                TributacaoProduto.ParamIPI ipi = tributacaoProduto.new ParamIPI();
                ipi.setValorPauta(Reader.getDoubleOrNull("vlpauta"));
                ipi.setValorKg(Reader.getDoubleOrNull("vlipiporkg"));
                ipi.setPerc(Reader.getDoubleOrNull("percipi"));
                ipi.setMostrarPrecoVendaSemIPI(Reader.getString("MOSTRARPVENDASEMIPI").equals("S"));
                ipi.setValorIPIEntrada(Reader.getDoubleOrNull("VLIPI"));
                tributacaoProduto.setIpi(ipi);
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                tributacaoProduto.setCodST(Reader.getInt("CODST"));
                tributacaoProduto.setCodFiscal(Reader.getIntOrNull("CODFISCAL"));
                tributacaoProduto.setCodFiscalInterestadual(Reader.getIntOrNull("CODFISCALINTER"));
                tributacaoProduto.setCodIcmPF(Reader.getDoubleOrNull("CODICMPF"));
                tributacaoProduto.setCodIcmPJ(Reader.getDoubleOrNull("CODICM"));
                tributacaoProduto.setCodIcmRural(Reader.getDoubleOrNull("CODICMPRODRURAL"));
                tributacaoProduto.setPercDiferencaAliquotas(Reader.getDoubleOrNull("PERCDIFALIQUOTAS"));
                tributacaoProduto.setCodIcmSimplesNacional(Reader.getDoubleOrNull("CODICMSIMPLESNAC"));
                tributacaoProduto.setCodIcmTabSimpNasc(Reader.getDoubleOrNull("CODICMTABSIMPNASC"));
                tributacaoProduto.setCodIcmTAB(Reader.getDoubleOrNull("CODICMTAB"));
                tributacaoProduto.setCodIcmTABPF(Reader.getDoubleOrNull("CODICMTABPF"));
                tributacaoProduto.setCodIcmDifer(Reader.getDoubleOrNull("CODICMDIFER"));
                tributacaoProduto.setCodIcmTABBonif(Reader.getDoubleOrNull("CODICMTABBONIF"));
                tributacaoProduto.setCodIcmTABPFBonif(Reader.getDoubleOrNull("CODICMTABPFBONIF"));
                tributacaoProduto.setSitTributaria(Reader.getString("SITTRIBUT"));
                tributacaoProduto.setPercDescontoCusto(Reader.getDouble("PERDESCCUSTO"));
                tributacaoProduto.setPercDescontoIsentoICMS(Reader.getDouble("PERDESCICMISENCAO"));
                tributacaoProduto.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                tributacaoProduto.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setTipoCalculoGNRE(Reader.getString("TIPOCALCULOGNRE"));
                tributacaoProduto.setPercDescRepasse(Reader.getDouble("PERDESCREPASSE"));
                tributacaoProduto.setPercReducaoBase(Reader.getDouble("PERCBASERED"));
                tributacaoProduto.setAplicaAcresPFJuridica("S".equals(Reader.getStringOrNull("APLICAACRESPFJURIDICA")));
                tributacaoProduto.setUsaIsencaoICMSVP(Reader.getString("usaisencaoicmsvp").equals("S"));

                TributacaoProduto.ParamST ST = tributacaoProduto.new ParamST();
                ST.setAliquotaICMS1(Reader.getDouble("ALIQICMS1"));
                ST.setAliquotaICMS2(Reader.getDouble("ALIQICMS2"));
                ST.setValorPauta(Reader.getDouble("PAUTA"));
                ST.setPercReducaoBaseCalculo(Reader.getDouble("PERCBASEREDST"));
                ST.setPercIVA(Reader.getDouble("PERCIVA"));
                ST.setPercIVAOriginal(Reader.getDouble("PERCIVA"));
                ST.setValorUltimaEntrada(Reader.getDouble("VALORULTENT"));
                ST.setUsarValorUltEntradaBaseST(Reader.getString("USAVALORULTENTBASEST").equals("S"));
                ST.setUsarValorUltEntradaBaseST2(Reader.getString("USAVALORULTENTBASEST2").equals("S"));
                ST.setUsarValorUltimaEntradaMediaBaseST(Reader.getString("USAVLULTENTMEDIOBASEST").equals("S"));
                ST.setMostrarPrecoVendaSemST(Reader.getString("MOSTRARPVENDASEMST").equals("S"));
                ST.setValorSTEntrada(Reader.getDouble("VLST"));
                ST.setPercCreditoVendasSimplesNacional(Reader.getDouble("PERCREDPVENDASIMPLESNAC"));
                ST.setPercDescontoSimplesNacional(Reader.getDouble("PERCDESCSIMPLESNAC"));
                ST.setPercBaseSTRJ(Reader.getDouble("PERCBASESTRJ"));
                ST.setPercAcresICMSPFPI(Reader.getDouble("PERCACRESICMSPF_PI"));
                ST.setIsentoStRioLog(Reader.getString("RIOLOGISENTOST").equals("S"));
                ST.setPercAcrescimoSimplesNacional(Reader.getDouble("PERACRESCISMOSIMPNAC"));
                ST.setPercBaseRedICMS(Reader.getDouble("PERCBASERED"));
                ST.setCompararPautaComST(Reader.getString("COMPARARPAUTACOMST").equals("S"));
                ST.setIndicecompbasestmg(Reader.getDouble("indicecompbasestmg"));
                ST.setPercredbcstclisn(Reader.getDouble("percredbcstclisn"));
                ST.setAliquotaFECP(Reader.getDouble("aliqicmsfecp"));
                ST.setIndicecompbasestmt(Reader.getDouble("indicecompbasestmt"));
                ST.setFormulapvenda(Reader.getString("formulapvenda"));
                ST.setUtilizamotorcalculo(Reader.getString("utilizamotorcalculo").equals("S"));
                ST.setValorFECPEntrada(Reader.getDouble("vlfcpst"));
                ST.setCalcularFECP_STVenda(Reader.getString("calcularfecpstvenda").equals("S"));

                if (ST.isUtilizamotorcalculo())
                {
                    // Unlike the regional load, this call passes true and the base taxation. It
                    // runs before the base is inspected, so the formula and variables copied into
                    // the base come from this pricing row.
                    carregarVariaveisMotor(tributacaoProduto, Reader, produto, true, tributacaoBase);

                    // When the base does not use the calculation engine, the pricing row's engine
                    // formula, variables, price formula and ST base reduction are copied into
                    // tributacaoBase, and its substituted formula is rebuilt. This mutates the
                    // caller's object before the empty-formula check below, so the base keeps
                    // these values even when this method returns null.
                    if (!tributacaoBase.getSt().isUtilizamotorcalculo())
                    {
                        tributacaoBase.getSt().setFormulapvenda(ST.getFormulapvenda());
                        tributacaoBase.setVariaveisTributacao(tributacaoProduto.getVariaveisTributacao());
                        tributacaoBase.setVariaveisTributacaoReverso(tributacaoBase.getVariaveisTributacaoReverso());
                        tributacaoBase.setFormula(tributacaoProduto.getFormula());
                        tributacaoBase.getSt().setPercReducaoBaseCalculo(ST.getPercReducaoBaseCalculo());
                        try
                        {
                            tributacaoBase.setFormulaSubstituida(MaxFormulas.Companion.getFormulaImpostos(new Seguranca().descriptografar(tributacaoBase.getFormula()),tributacaoBase.getVariaveisTributacaoReverso()));
                        }
                        catch (Seguranca.SegurancaException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (tributacaoProduto.getFormula() == null || tributacaoProduto.getFormula().isEmpty()
                            || tributacaoProduto.getFormulabasest().isEmpty()
                            || tributacaoProduto.getFormulast().isEmpty()
                            || tributacaoProduto.getFormulaipi().isEmpty()
                            || tributacaoProduto.getFormulafecp().isEmpty())
                    {
                        return null;
                    }
                }

                // In this method these source, consumer and PMC fields are read after the engine
                // step. Rows rejected by the formula check never reach them.
                ST.setUsaPMCBaseEstado(Reader.getString("USAPMCBASEST").equals("S"));
                ST.setPercReducaoBaseCalculoFonte(Reader.getDouble("PERCBASEREDSTFONTE"));
                ST.setPercIVAFonte(Reader.getDouble("IVAFONTE"));
                ST.setAliquotaICMS1Fonte(Reader.getDouble("ALIQICMS1FONTE"));
                ST.setAliquotaICMS2Fonte(Reader.getDouble("ALIQICMS2FONTE"));
                ST.setPercReducaoBaseNRPA(Reader.getDouble("PERBASEREDNRPA"));
                ST.setPercReducaoBaseConsumidor(Reader.getDouble("PERCBASEREDCONSUMIDOR"));
                ST.setUtilizaPercBaseReducaoPF(Reader.getString("UTILIZAPERCBASEREDPF").equals("S"));
                ST.setUtilizavalorstfonte(Reader.getString("usavalorstfonte").equals("S"));
                ST.setTv9IsentoST(Reader.getString("TV9ISENTOST").equals("S"));
                tributacaoProduto.setSt(ST);
                TributacaoProduto.ParamPISCofins PISCofins = tributacaoProduto.new ParamPISCofins();
                PISCofins.setPercDescontoPIS(Reader.getDouble("PERCDESCPIS"));
                PISCofins.setPercDescontoCofins(Reader.getDouble("PERCDESCCOFINS"));
                tributacaoProduto.setPisCofins(PISCofins);
                TributacaoProduto.ParamSUFRAMA Suframa = tributacaoProduto.new ParamSUFRAMA();
                Suframa.setPercDescontoSuframa(Reader.getDouble("PERDESCSUFRAMA"));
                Suframa.setPercDescontoPISSuframa(Reader.getDouble("PERDESCPISSUFRAMA"));
                tributacaoProduto.setSuframa(Suframa);
                tributacaoProduto.setPercAcrescimoPessoaFisica(Reader.getDouble("PERACRESCISMOPF"));
                tributacaoProduto.setAplicaAcrescimoPessoaJuridicaIsenta(Reader.getString("APLICAACRESCPJISENTA").equals("S"));
            }
            Reader.close();

            return tributacaoProduto;
        }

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
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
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

	/**
	 * True only when more than one product has this code as its main product; a single match
	 * returns false.
	 */
	public boolean verificaProdutoGrade(int codProdutoPrincipal) {
		String sql = "SELECT count(codprod) FROM MXSPRODUT WHERE CODPRODPRINC = " + String.valueOf(codProdutoPrincipal) + " limit 1";
		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);
		Integer aux = cmd.ExecuteScalarInteger();
		return aux > 1;
	}

	/**
	 * Counts by wrapping the full listing query as a subquery, so the count matches what
	 * ListarProdutos would return. Returns 0 when no row is read.
	 */
	public Integer countListagemProdutos(Search search, boolean usar23Digitos) {
		DataCommand cmd = getCommandListarProdutos(search, usar23Digitos);

		String sqlFinal = " SELECT COUNT(*) AS countnumber FROM ( " + cmd.getCommandText() + " )";
		cmd.setCommandText(sqlFinal);
		DataReader dr = DBManager().getDbReader(cmd);
		if (dr.Read()) {
			return dr.getIntOrNull("countnumber");
		}
		return 0;
	}

	public List<Produto> ListarProdutos(Search search, boolean usar23Digitos) {

		boolean metaPrevisao = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();

		// The family ordering must be set on the search before the command is built from it.
		search.setOrdenarFamiliaItem(ListarOrdenarFamiliaItem());

		DataCommand cmd = getCommandListarProdutos(search, usar23Digitos);

		List<Produto> list = new ArrayList<>();

		DataReader dr = DBManager().getDbReader(cmd);

		while (dr.Read()) {
			Produto prod = new Produto();
			prod.setCodigo(dr.getInt("codprod"));
			prod.setProdutoPrecificadoEmbalagem(dr.getInt("precificadoembalagem") == 1);
			prod.setCodigoPrincipal(dr.getInt("codprodprinc"));
			prod.setDescricao(dr.getString("descricao"));
			prod.setDescricao2(dr.getString("descricao2"));
			prod.setEmbalagem(dr.getString("embalagem"));
			prod.setEmbalagemMaster(dr.getString("embalagemmaster"));
			prod.setUnidade(dr.getString("unidade"));
			prod.setMarca(dr.getString("marca"));
			prod.setPrecoTabela(dr.getDouble("pvenda"));
			prod.setProdutoUltimaCompra(dr.getDouble("vlultpcompra"));
			// When listing against a historical order, the stored historical price replaces the
			// table price, and the surcharges below still apply to it.
			if (search.getNumPedHistInden() != 0) {
				prod.setPrecoTabela(dr.getDouble("hist_pvenda"));
			}

			prod.setPrecoColunaPVenda(dr.getDouble("colunapvenda"));
			prod.setPrecoColunaPVendaSemImposto(dr.getDoubleOrNull("colunapsemimposto"));
			prod.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
			prod.setQtUnit(dr.getDouble("qtunit"));
			prod.setNumeroOriginal(dr.getString("numoriginal"));
			prod.setPercentualComissaoInterna(dr.getDouble("pcomint1"));
			prod.setPercentualComissaoExterna(dr.getDouble("pcomext1"));
			prod.setPercentualComissaoRepresentante(dr.getDouble("pcomrep1"));
			prod.setCodProdMaster(dr.getInt("codprodmaster"));
			prod.setFornecedorEstrategico(dr.getString("fornecestrategico").equals("S"));

			if (search.isListarProdPorEmbalagens()) {
				// Listing by package shows stock in packages, not units. Example: 25 units with
				// qtunit 6 and 2 stock decimals gives 4.17.
				prod.setEstoqueDisponivel(norvavan.android.Data.Utilities.Math.round(prod.getEstoqueDisponivel() / prod.getQtUnit(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
			} else {
				prod.setEstoqueDisponivel(norvavan.android.Data.Utilities.Math.round(prod.getEstoqueDisponivel(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
			}

			prod.setEstoqueBloqueado(dr.getDouble("qtbloqueada"));
			prod.setEstoqueContabilDisponivel(dr.getDouble("estoquecontdisp"));
			prod.setObs(dr.getString("obs"));
			prod.setAceitaTrocaInservivel(dr.getString("aceitatrocainservivel").equals("S"));
			prod.setCodInservivel(dr.getInt("codinservivel"));
			// The core value is only looked up when exchange is accepted and a core code exists.
			// This runs one extra lookup per such row.
			if(prod.isAceitaTrocaInservivel() && prod.getCodInservivel() != 0) {
				Carcaca bll = new Carcaca();
				prod.setPrecoCarcaca(bll.pegarValorCarcaca(prod.getCodInservivel()));
			}
			prod.setObs2(dr.getString("obs2"));
			prod.setForaDeLinha("S".equals(dr.getString("fora_de_linha")));
			prod.setMskPoliticasComm(dr.getInt("msk"));
			prod.setTipoMercadoria(dr.getString("tipomerc"));
			prod.setPrecoFabrica(dr.getDoubleOrNull("precofab"));

			prod.setPrecoMaximoConsumidor(dr.getDoubleOrNull("precomaxconsum"));
			prod.setCodigoBarras(dr.getLong("codauxiliar"));
			prod.setCodFabrica(dr.getString("codfab"));
			// The supplier is only filled in when supplier grouping is enabled; otherwise the
			// product keeps no supplier.
			if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_AGRUPAMENTO_FORNECEDOR", false)) {
				Fornecedor fornecedor = new Fornecedor();
				fornecedor.setCodigo(dr.getIntOrNull("codfornec"));
				fornecedor.setNome(dr.getStringOrNull("fornecedor"));
				// If the result has no "codfornecprinc" column, the supplier counts as its own
				// main supplier.
				try {
					fornecedor.setCodigoFornecedorPrincipal(dr.getIntOrNull("codfornecprinc"));
				} catch (Exception exception) {
					fornecedor.setCodigoFornecedorPrincipal(fornecedor.getCodigo());
				}
				prod.setFornecedor(fornecedor);
			}
			prod.setComCampanhaDescontoProgressivo(dr.getStringOrNull("temcampanhadescontoprogressivo").equals("S"));
			prod.setPositivacao(dr.getInt("positivacao"));
			prod.setPossuiMedia(dr.getString("possuimedia").equals("S"));
			prod.setMultiplo(dr.getDouble("multiplo"));
			// A null box quantity defaults to 1.
			prod.setQtUnitCX(dr.getDoubleOrNull("qtunitcx") != null ? dr.getDoubleOrNull("qtunitcx") : 1);

			prod.setPrecoRevista(dr.getDouble("precorevista"));
			prod.setValorUltimaEntradaMes(dr.getDouble("vlultentmes"));

			// Goal columns are only read when sales-forecast goals are in use, as the query is
			// expected to include them only then.
			if (metaPrevisao) {
				prod.setVolumePrevistoMeta(dr.getDouble("volumeprevisto"));
				prod.setQuantidadeAtingidaMeta(dr.getDouble("qtdevendameta"));
			}
			
			double precoFixo = 0;

			// If the result has no "precofixo" column, the fixed price stays 0, so surcharges are
			// always applied.
			try {
				precoFixo = dr.getDouble("precofixo");
			} catch (Exception exception) { 
			}

			// A missing or unreadable registration date is stored as null rather than failing the
			// whole listing.
			try {
				prod.setDataCadastro(dr.getDateOrNull("dtcadastro"));
			} catch (Exception exception) {
				prod.setDataCadastro(null);
			}

			prod.setTipoEstoque(dr.getString("tipoestoque"));
			prod.setTotalEmbalagensDisponiveis(dr.getInt("totalembalagensdisponiveis"));

			prod.setCorItemCapitao(dr.getString("codcorhex"));
			prod.setCorFamiliaItens(dr.getString("codcorfamiliaitem"));

			prod.setInformacoesTecnicas(dr.getStringOrNull("informacoestecnicas"));
			// Surcharges apply to every product except type "CB" with a positive fixed price.
			// Telemarketing and counter-reserve surcharges are exclusive, with telemarketing
			// winning; the FV percentage is applied on top of either. Example: price 10.00,
			// telemarketing 5 and FV 10 gives 10.50, then 11.55.
			if (!prod.getTipoMercadoria().equals("CB") || !(precoFixo > 0)) {
				if (search.getAcrescimoTelemarketing() != 0) {
					prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getAcrescimoTelemarketing() / 100) + 1d));
				} else if (search.getAcrescimoBalcaoReserva() != 0) {
					prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getAcrescimoBalcaoReserva() / 100) + 1d));
				}
				// The price is rounded to two decimals only when an FV percentage will be applied;
				// a zero FV leaves the earlier result unrounded.
				if (search.getPercAcrescimoFV() != 0) {
					prod.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(prod.getPrecoTabela(), 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
				}
				prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getPercAcrescimoFV() / 100) + 1d));
			}

			prod.setCorPrePedido(dr.getString("corprepedido"));
			list.add(prod);
		}
		dr.close();

		return list;
	}

	/**
	 * Joins conditions into one AND group, e.g. [a, b] gives "AND (a AND b) \n". An empty list
	 * gives an empty string, so nothing is added to the query.
	 */
	public final String getFiltroPersonalizadoProdutos(ArrayList<String> listCondicoes) {
		StringBuilder str = new StringBuilder("");

		for (int i = 0; i < listCondicoes.size(); i++) {
			String condicao = listCondicoes.get(i);

			if (i == 0) {
				str.append("AND (");
				str.append(condicao);
			} else {
				str.append(" AND ").append(condicao);
			}
			if (i + 1 == listCondicoes.size()) {
				str.append(") \n");
			}
		}
		return str.toString();
	}

	/**
	 * Builds a SQL condition comparing the seller's commission column with a threshold. Operator
	 * and threshold come from configuration when both settings exist, otherwise from
	 * MXSCOMISSAODIFERENCIADA. An unknown operator yields 0, so no row passes.
	 */
	public final String getCondicaoComissaoFiltroProdutos(Search search) {

		String tempComissao;

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OPERADOR_COMISSAO_DIFERENCIADA", null) != null &&
				selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERCENTUAL_COMISSAO_DIFERENCIADA", null) != null) {

			String operadorComissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OPERADOR_COMISSAO_DIFERENCIADA", null);
			String percentualComissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERCENTUAL_COMISSAO_DIFERENCIADA", null);

			tempComissao = "(CASE ('" + operadorComissao + "')\n";
			tempComissao += "    WHEN '>' THEN {COLUNA_COMISSAO} > (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '<' THEN {COLUNA_COMISSAO} < (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '>=' THEN {COLUNA_COMISSAO} >= (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '<=' THEN {COLUNA_COMISSAO} <= (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '==' THEN {COLUNA_COMISSAO} == (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '=' THEN {COLUNA_COMISSAO} == (" + percentualComissao + ")\n";
			tempComissao += "    ELSE 0\n";
			tempComissao += "END)\n";
		} else {
			tempComissao = "";
			tempComissao += "(CASE (SELECT MXSCOMISSAODIFERENCIADA.operador FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '>' THEN {COLUNA_COMISSAO} > (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '<' THEN {COLUNA_COMISSAO} < (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '>=' THEN {COLUNA_COMISSAO} >= (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '<=' THEN {COLUNA_COMISSAO} <= (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '==' THEN {COLUNA_COMISSAO} == (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '=' THEN {COLUNA_COMISSAO} == (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    ELSE 0\n";
			tempComissao += "END)\n";
		}

		// The placeholder is replaced last, so both branches share the same column choice.
		String colunaComissao = getColunaComissaoPorTipoVendedor(search);
		return tempComissao.replace("{COLUNA_COMISSAO}", colunaComissao);
	}

	/**
	 * A null seller type is treated as "I". Any type other than "I" or "E" uses the representative
	 * commission column.
	 */
	public final String getColunaComissaoPorTipoVendedor(Search search) {
		String tipoVendedor;
		//Comissão que será verificada no banco de dados
		if(search.getTipoVendedor() != null) {
			tipoVendedor = search.getTipoVendedor();
		} else {
			tipoVendedor = "I";
		}

		switch (tipoVendedor) {
			case "I":
				return "mxsprodut.pcomint1";
			case "E":
				return "mxsprodut.pcomext1";
			default:
				return "mxsprodut.pcomrep1";
		}
	}

	/**
	 * Each selected filter sets one bit of the legend code. Example: promotion plus gift gives 2 |
	 * 4 = 6; none gives 0.
	 */
	public final int validarCodigoDeLegenda(Search search) {

		int codigoLegenda = 0;
		if (search.isSomenteProdDescQtde())
			codigoLegenda = codigoLegenda | 1;
		if (search.isSomenteProdPromocao())
			codigoLegenda = codigoLegenda | 2;
		if (search.isSomenteProdBrinde())
			codigoLegenda = codigoLegenda | 4;
		if (search.isComCampanha())
			codigoLegenda = codigoLegenda | 32;
		if (search.isCampanhaPorPontuacao())
			codigoLegenda = codigoLegenda | 64;
		if ( search.isPossuiSimilares())
			codigoLegenda = codigoLegenda | 4096;
		return codigoLegenda;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoLucratividade(int codigoProduto, Pedido pedido,
			double descontoRateado) {

		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoLucratividade();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
		// The discount fraction goes to the query as a percentage, so 0.125 is sent as 12.5.
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Restrictions registered for branch '99' match every branch.
	 */
	public final boolean ExisteRestricao(String codFilial, int codTipoVenda) {
		String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R ";
		sql += " WHERE (R.CODFILIAL = :codfilial OR R.CODFILIAL = '99') ";
		sql += String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda);

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, String.valueOf(codFilial));

		Integer aux = cmd.ExecuteScalarInteger();
		return aux > 0;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoPlanoPagamento(Pedido pedido, int codEpto, int codSec,
			int codProd, String classeProduto, double descontoRateado) {
		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoPlanoPagamento();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
		cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":classeproduto", DataParameter.DataType.STRING, classeProduto);
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Returns one entry per commission range; an empty list means no ranges are configured.
	 */
	public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento(Pedido pedido, int codEpto, int codSec,
			int codProd, String classeProduto) {

		String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
		cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":classeproduto", DataParameter.DataType.STRING, classeProduto);
		cmd.setCommandText(sql);

		DataReader dr = DBManager().getDbReader(cmd);
		List<ComissaoProgressivaProduto> ret = new LinkedList<>();
		while(dr.Read()) {
			ComissaoProgressivaProduto comissaoProgressiva = new ComissaoProgressivaProduto();
			comissaoProgressiva.setPercom(dr.getDouble("percom"));
			comissaoProgressiva.setPerdescini(dr.getDouble("percdescini"));
			comissaoProgressiva.setPerdescfim(dr.getDouble("percdescfim"));
			ret.add(comissaoProgressiva);
		}
		dr.close();
		return ret;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoRCA(Pedido pedido, int codEpto, int codSec, int codProd,
			double descontoRateado) {
		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoRCA();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		// The discount is turned into a percentage, rounded to the sale's decimal places, then
		// truncated to two decimals. Example: 0.123456 with 4 decimal places gives 12.3456, then
		// 1234.56, then 1234, then 12.34.
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, norvavan.android.Data.Utilities.Math.truncate((norvavan.android.Data.Utilities.Math.round(descontoRateado * 100, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * 100)) / 100.0);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Same ranges as above, filtered through the RCA's own settings and the discount sent as a
	 * percentage.
	 */
	public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoRCA(Pedido pedido, int codEpto, int codSec,
			int codProd, double descontoRateado) {
		String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoRCA();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		cmd.setCommandText(sql);

		DataReader dr = DBManager().getDbReader(cmd);
		List<ComissaoProgressivaProduto> ret = new LinkedList<>();
		while(dr.Read()) {
			ComissaoProgressivaProduto comissaoProgressiva = new ComissaoProgressivaProduto();
			comissaoProgressiva.setPercom(dr.getDouble("percom"));
			comissaoProgressiva.setPerdescini(dr.getDouble("percdescini"));
			comissaoProgressiva.setPerdescfim(dr.getDouble("percdescfim"));
			ret.add(comissaoProgressiva);
		}
		dr.close();
		return ret;
	}

    /**
     * Obtem o percentual de comissao de acordo com a faixa de desconto utilizado
     *
     * @param pedido
     * @param codepto
     * @param codsec
     * @param codprod
     * @param perdesc
     * @return
     */
    public Double ObterPercentualComissaoFaixaDeDescontoRegiao(Pedido pedido, int codepto, int codsec, int codprod, double perdesc) {
        // When GRAVAR_FILIAL_NF_NULO is on, the commission band is looked up by the region of the
        // invoicing branch, falling back to the order branch if no invoicing branch is set. If
        // that lookup finds no region, the order's own region is kept.
        boolean gravarFilialNFNulo = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVAR_FILIAL_NF_NULO", false);
        int regiao = pedido.getRegiao().getCodigo();
        if (gravarFilialNFNulo) {
            selratia.android.BLL.Regioes regioesBLL = new selratia.android.BLL.Regioes();
            Filial filialNF = pedido.getFilialNF() != null ? pedido.getFilialNF() : pedido.getFilial();
            Regiao regiaoFilialNF = regioesBLL.CarregarRegiaoFilialNF(pedido.getCliente().getCodigo(), filialNF.getCodigo());
            if (regiaoFilialNF != null) {
                regiao = regiaoFilialNF.getCodigo();
            }
        }
        String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoRegiao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        cmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, regiao);
        cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codepto);
        cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codsec);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        // The discount arrives as a fraction and is bound as a percentage. For example, 0.05
        // becomes 500 and then 5.0. The multiply and divide pair nets a factor of 100.
        double perdesc2 = (perdesc * 100) * 100;
        perdesc2 = perdesc2 / 100;
        cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, perdesc2);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem a lista de todas comissoes de acordo com faixa de desconto
     *
     * @param pedido
     * @param codepto
     * @param codsec
     * @param codprod
     * @return
     */
    public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoRegiao(Pedido pedido, int codepto, int codsec, int codprod) {
        String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoRegiao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        // This list always uses the order's region. It does not apply the invoicing-branch
        // override used by ObterPercentualComissaoFaixaDeDescontoRegiao.
        cmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codepto);
        cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codsec);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cmd);
        List<ComissaoProgressivaProduto> lista = new LinkedList<>();

        // Each row is one discount band with its start and end discount and the commission paid
        // inside that band.
        while (reader.Read()) {
            ComissaoProgressivaProduto comissao = new ComissaoProgressivaProduto();
            comissao.setPercom(reader.getDouble("percom"));
            comissao.setPerdescini(reader.getDouble("perdescini"));
            comissao.setPerdescfim(reader.getDouble("perdescfim"));
            lista.add(comissao);
        }
        reader.close();
        return lista;
    }

    /**
     * Obtem o percentual de comissao por linha de produto
     *
     * @param codprod
     * @param codplpag
     */
    public Double ObterPercentualComissaoLinhaDeProduto(int codprod, int codplpag) {
        String sql = SQLProdutos.ObterPercentualComissaoLinhaDeProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, codplpag);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem o percentual de comissao de um produto
     *
     * @param codigoProduto produto de referencia
     * @return percentual de comissao do produto
     */
    public Double ObterPercentualComissaoProduto(int codigoProduto, String strtipovent, String strfilial) {
        String sql = SQLProdutos.ObterPercentualComissaoProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, strtipovent);
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, strfilial);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem o percentual de comissao de um produto na venda por embalagem
     *
     * @param codigoProduto produto de referencia
     * @return percentual de comissao do produto
     */
    public Double ObterPercentualComissaoProdutoVendaEmbalagem(int codigoProduto, String strtipovent, String strfilial) {
        String sql = SQLProdutos.ObterPercentualComissaoProdutoVendaEmbalagem();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, strtipovent);
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, strfilial);
        return cmd.ExecuteScalarDouble();
    }

    public int getCorLucratividade(String tipo, double lucra) {
        DataCommand dbCmd = DBManager().GetCommand();
        dbCmd.setCommandText("select * from mxslegendas where tipo = :tipo and :lucra <= faixafim and  :lucra >= faixainicio");
        // Profitability is matched as a percentage rounded to two decimals, half away from zero.
        // For example, 0.123456 becomes 12.3456 and then 12.35. Both band limits are inclusive, so
        // on overlapping bands the first row returned wins.
        lucra = norvavan.android.Data.Utilities.Math.round((lucra * 100), 2,
                norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
        dbCmd.Parameters.add(":tipo", DataParameter.DataType.STRING, tipo);
        dbCmd.Parameters.add(":lucra", DataParameter.DataType.NUMBER, lucra);
        try {
            Cursor cursor = dbCmd.ExecuteQuery();
            if (cursor.moveToFirst()) {
                return Color.parseColor(cursor.getString(cursor.getColumnIndex("cor")));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Produtos", "Erro ao carregar cor", e);
        }
        // Returned when no band matches or the query fails. As an Android color int, 0 is fully
        // transparent.
        return 0;
    }

    public boolean getExisteLucratividade() {
        DataCommand dbCmd = DBManager().GetCommand();
        dbCmd.setCommandText("select count(*) from mxslegendas where tipo like '%LUCRA%'");
        try {
            // Any legend whose type contains LUCRA counts. Errors are logged and reported as
            // false.
            if (dbCmd.ExecuteScalarInteger() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Produtos", "Erro ao carregar cor", e);
        }
        return false;
    }

    public DadosAdicionaisProduto CarregarDadosAdicionaisProduto(int codprod) {
        String sql = SQLProdutos.CarregarDadosAdicionaisProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);

        DataReader reader = DBManager().getDbReader(cmd);
        DadosAdicionaisProduto produto = null;
        String dirfotoprod = null;

        if (reader.Read()) {
            produto = new DadosAdicionaisProduto();
            produto.setInformacoesTecnicas(reader.getString("informacoestecnicas"));
            produto.setDadosTecnicos(reader.getString("dadostecnicos"));
            // Built as "codprod - descricao, embalagem" with both texts trimmed. For example, code
            // 10 gives "10 - <descricao>, <embalagem>".
            produto.setDescricao(String.format("%d - %s, %s", reader.getInt("codprod"), reader.getString("descricao").trim(), reader.getString("embalagem").trim()));
            produto.setCodProd(reader.getInt("codprod"));
            produto.setCodFabrica(reader.getString("CodFab"));
            produto.setCodBarras(reader.getString("codbarras"));
            produto.setPrincipioAtivo(reader.getString("principativo"));
            produto.setMarca(reader.getString("marca"));
            produto.setDataVencimento(reader.getDateOrNull("dtvenc"));
            produto.setEmbalagem(reader.getString("embalagem"));
            produto.setEmbalagemMaster(reader.getStringOrNull("embalagemmaster"));
            produto.setPesoBruto(reader.getDouble("pesobruto"));
            produto.setPesoLiquido(reader.getDouble("pesoliq"));
            produto.setAltura(reader.getDouble("altura"));
            produto.setClassificacaoFiscal(reader.getInt("classificfiscal"));
            produto.setNumOriginal(reader.getStringOrNull("numoriginal"));
            produto.setNBM(reader.getStringOrNull("nbm"));
            dirfotoprod = reader.getString("dirfotoprod");
        }
        reader.close();
        // dirfotoprod is only non-null after a row was read, so produto is never null inside this
        // block. With no row, the method returns null.
        if (!Primitives.IsNullOrEmpty(dirfotoprod)) {
            try {
                // Stores the bytes of the stored text itself, in the platform default charset. Any
                // exception is swallowed, so the product is still returned without image data.
                produto.setDadosImagem(dirfotoprod.getBytes());
            } catch (Exception ex) {
            }
        }
        return produto;
    }

    public List<FilialRetira> ListarFiliaisRetira(int codusuario, String codfilial, int codprod, double qtunitemb, boolean desconsiderarQtPendente) {
        // This flag switches every query below to the per-branch stock variants and decides which
        // stock table the pending quantity is subtracted from.
        boolean utilizarFiliaisEstoque = selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);

        boolean existeFilialVenda = true;

        List<FilialRetira> lista = new ArrayList<>();
        DataCommand cmd = DBManager().GetCommand();
        String sql = "SELECT COUNT(*) FROM MXSFILIALRETIRA WHERE CODFILIALVENDA = :CODFILIAL";
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codfilial);

        // When the sale branch has its own pickup mapping, only the branches mapped to it are
        // listed. Otherwise the generic available-branch queries are used.
        if (cmd.ExecuteScalarInteger() > 0) {
            existeFilialVenda = true;
        } else {
            existeFilialVenda = false;
        }

        // Drops the :CODFILIAL binding from the count query. It is re-added only for the queries
        // keyed by the sale branch.
        cmd.Parameters.clear();

        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codusuario);

        if (existeFilialVenda) {
            if (utilizarFiliaisEstoque) {
                sql = SQLProdutos.CarregarFiliaisRetiraFilialVendaFiliaisEstoque();
            } else {
                sql = SQLProdutos.CarregarFiliaisRetiraFilialVenda();
            }
            cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codfilial);
        } else {
            if (utilizarFiliaisEstoque) {
                sql = SQLProdutos.CarregarFiliaisRetiraDisponiveisFiliaisEstoque();
            } else {
                sql = SQLProdutos.CarregarFiliaisRetiraDisponiveis();
            }
        }

        // Every query variant carries an {ESTPEND} placeholder that must be replaced on all paths.
        // The subtracted column has to come from the same stock table that the chosen variant
        // reads.
        if (desconsiderarQtPendente) {
            if (utilizarFiliaisEstoque) {
                sql = sql.replace("{ESTPEND}", " - IFNULL(mxsestfilial.qtpendente, 0) ");
            } else {
                sql = sql.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente, 0) ");
            }
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }

        // Guards the division below. Stock is shown in packaging units, so 120 units with 12 per
        // package shows 10, and a zero packaging size is treated as 1.
        if (qtunitemb == 0) {
            qtunitemb = 1;
        }

        cmd.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cmd);

        while (reader.Read()) {
            FilialRetira item = new FilialRetira();
            item.setCodigo(reader.getString("codigo"));
            item.setDescricao(reader.getString("razaosocial"));
            double estoquedisp = reader.getDouble("estoquedisp");
            item.setEstoqueDisp(estoquedisp / qtunitemb);
            lista.add(item);
        }
        reader.close();

        Filiais filiaisBLL = new Filiais();

        List<String> listafiliaisretira = filiaisBLL.obterCodigoFiliaisRetiraPermitidasRca(codusuario);
        List<FilialRetira> listaValidada = new ArrayList<>();
        // Filtering by the branches allowed for the user only happens when an order is open and
        // its configuration asks for admin validation. Otherwise every branch read is returned.
        if (App.getPedido() != null && App.getPedido().getConfiguracoes().isValidarRetiraAdmin()) {
            for (FilialRetira fr : lista) {
                if (listafiliaisretira.contains(fr.getCodigo())) {
                    listaValidada.add(fr);
                }
            }
        } else {
            listaValidada.addAll(lista);
        }

        return listaValidada;
    }

   /**
    * Restrictions apply as soon as any row exists in MXSRESTRICAOVENDA.
    */
   public boolean UsarRestricoesVenda() {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSRESTRICAOVENDA");
        return (cmd.ExecuteScalarInteger() > 0);
    }

    /**
     * Carrega as datas e quantidades previstas para atendimento de um produto
     *
     * @param produto Produto que se deseja carregar as datas de entrega
     */
    public void CarregarPrevisoesEntrega(Produto produto, Boolean incluirFiliais) {
        String sql = SQLProdutos.CarregarPrevisoesEntrega();
        DataCommand cmd = DBManager().GetCommand();

        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        // A LEFT JOIN keeps pending entries whose branch has no matching row. An INNER JOIN drops
        // them. incluirFiliais is unboxed here, so it must not be null.
        if (incluirFiliais)
            sql = sql.replace("{EXIBIR_FILIAIS}", " LEFT JOIN mxsfilial on mxsestpend.codfilial = mxsfilial.codigo ");
        else
            sql = sql.replace("{EXIBIR_FILIAIS}", " INNER JOIN mxsfilial on mxsestpend.codfilial = mxsfilial.codigo ");

        cmd.setCommandText(sql);
        // Replaces any previous list, so repeated calls do not accumulate entries. The list is
        // left empty when nothing is pending.
        produto.setEntregas(new ArrayList<PrevisaoEntrega>());
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            PrevisaoEntrega previsao = new PrevisaoEntrega();
            previsao.setCodigoFilial(reader.getString("codfilial"));
            previsao.setDataPrevisao(reader.getDate("dtprevent"));
            previsao.setQuantidade(reader.getDouble("qtpendente"));
            previsao.setTipoPedido(reader.getString("tipopedido"));
            produto.getEntregas().add(previsao);
        }
        reader.close();
    }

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
                    search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PesquisaParcial) && (search.getModoPesquisa() & 1) == 1 ? "%" : ""));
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

   public List<Produto> CarregarNotificacoesEstoque(Date dtinicio, Date dtfim, String tipo, List<String> filiaisDisponiveis) {

      List<Produto> produtos = new ArrayList<>();

      String sql = SQLProdutos.CarregarNotificacoesEstoque();
      String filiais = "";
      StringBuilder filiaisPermitidas = new StringBuilder();

      for (String filial : filiaisDisponiveis) {
         filiaisPermitidas.append("','").append(filial);
      }

      if (filiaisPermitidas.length() > 0) {
         // Each branch is prefixed with "','", so the first two characters are dropped and the
         // closing "')" is added afterwards. For branches 1 and 2 the builder holds "','1','2",
         // becomes "'1','2", and the clause reads "IN ('1','2') ".
         filiaisPermitidas.delete(0, 2);
         filiais = " AND mxsestnotificacao.codfilial IN (" + filiaisPermitidas.toString() + "') ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      } else {
         // With no branches passed, the clause falls back to the permitted-branch query instead of
         // an empty IN list.
         filiais = " AND mxsestnotificacao.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      }

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText(sql);
      cmd.Parameters.add(":dataInicio", DataParameter.DataType.DATETIME, dtinicio);
      cmd.Parameters.add(":dataFim", DataParameter.DataType.DATETIME, dtfim);
      cmd.Parameters.add(":operacao", DataParameter.DataType.STRING, tipo);
      // Notifications are scoped to the logged-in user's id.
      cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         Produto obj = new Produto();

         obj.setCodigo(dr.getInt("CODPROD"));
         obj.setDescricao(dr.getString("DESCRICAO"));
         obj.setQuantidade(dr.getDouble("QUANTIDADE"));
         obj.setFilial(dr.getString("FILIAL"));

         produtos.add(obj);
      }

      dr.close();
      return produtos;
   }

   public List<Produto> carregarMaisNotificacoesEstoque(Date dtinicio, Date dtfim, String tipo,
                                                        List<String> filiaisDisponiveis, int ultimoCodigo) {
      List<Produto> produtos = new ArrayList<>();

      String sql = SQLProdutos.CarregarMaisNotificacoesEstoque();
      String filiais = "";
      StringBuilder filiaisPermitidas = new StringBuilder();

      for (String filial : filiaisDisponiveis) {
         filiaisPermitidas.append("','").append(filial);
      }

      if (filiaisPermitidas.length() > 0) {
         // Same quoting as the first notification method: "','" per branch, the first two
         // characters dropped, and "')" closing the list.
         filiaisPermitidas.delete(0, 2);
         filiais = " AND mxsestnotificacao.codfilial IN (" + filiaisPermitidas.toString() + "') ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      } else {
         filiais = " AND mxsestnotificacao.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      }
      // The last code is written into the SQL as plain decimal text rather than bound as a
      // parameter.
      sql = sql.replace("{PARAM_ULTIMO_COD}", String.valueOf(ultimoCodigo));

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText(sql);
      cmd.Parameters.add(":dataInicio", DataParameter.DataType.DATETIME, dtinicio);
      cmd.Parameters.add(":dataFim", DataParameter.DataType.DATETIME, dtfim);
      cmd.Parameters.add(":operacao", DataParameter.DataType.STRING, tipo);
      cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         Produto obj = new Produto();

         obj.setCodigo(dr.getInt("CODPROD"));
         obj.setDescricao(dr.getString("DESCRICAO"));
         obj.setQuantidade(dr.getDouble("QUANTIDADE"));
         obj.setFilial(dr.getString("FILIAL"));

         produtos.add(obj);
      }

      dr.close();
      return produtos;
   }



   /**
    * Método que pesquisar produtos filhos.
    *
    * @return List<ProdutoFilho> - Objeto ProdutoFilho.
    */
   public List<ProdutoFilho> CarregarProdutosFilhos(Produto prodPadrao) {
      ProdutoFilho objProdutoFilho;
      List<ProdutoFilho> lstProdutosFilhos = new ArrayList<ProdutoFilho>();

      String strSql = SQLProdutos.ListarProdutosFilhos();

      DataCommand cmd = DBManager().GetCommand();
      cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, prodPadrao.getCodigo());
      cmd.setCommandText(strSql);
      DataReader dr = DBManager().getDbReader(cmd);
      while (dr.Read()) {
         objProdutoFilho = new ProdutoFilho();
         objProdutoFilho.setCodigo(dr.getInt("CODPROD"));
         objProdutoFilho.setDescricao(dr.getString("DESCRICAO"));
         objProdutoFilho.setEmbalagem(dr.getString("EMBALAGEM"));
         lstProdutosFilhos.add(objProdutoFilho);
      }
      dr.close();

      // Returns null rather than an empty list, so callers must check for null.
      if (!lstProdutosFilhos.isEmpty()) {
         return lstProdutosFilhos;
      } else {
         return null;
      }
   }

   public boolean verificafilialretira(String codfilial, boolean liberarfiliaisacesso) {
      DataCommand cmd = DBManager().GetCommand();

      StringBuilder strSql = new StringBuilder();
      strSql.append("select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial ");
      // When access is not released, both halves of the union are restricted by the same
      // access-data subquery.
      if (!liberarfiliaisacesso) {
         strSql.append("and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12)\n");
      }

      strSql.append("union all select codfilialretira from mxsprodfilial where codfilial = :codfilial and codfilialretira is not null ");
      if (!liberarfiliaisacesso) {
         strSql.append("and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12)\n");
      }

      cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);

      cmd.setCommandText(strSql.toString());
      // True only when the scalar from either half of the union is non-null.
      return cmd.ExecuteScalarInteger() != null;
   }

   public String getInfoBasicaProd(int codigo)
   {
      DataCommand cmd = DBManager().GetCommand();
      String format = "SELECT DESCRICAO FROM MXSPRODUT WHERE CODPROD = :CODPROD";
      cmd.setCommandText(format);
      cmd.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, codigo);

      DataReader dr = DBManager().getDbReader(cmd);
      // Formato "codigo - descricao"
      String result = codigo + " - %s";
      if (dr.Read())
        result = String.format(result, dr.getString(0));
      else
        result = String.valueOf(codigo);

      dr.close();
      return result;
   }

   public ArrayList<String> ListarDetalhesPolitica(PoliticaComercial tipo, long codigo) {

      ArrayList<String> retorno = new ArrayList<String>();
      String tabela = "";

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText("SELECT DESCRIPTION,FIELDNAME,REFNAME FROM MXSCONFIGFORM WHERE FORMNAME = :POLITICA "
              + " ORDER BY REFNAME");
      // DescAcrescComercial and DescAcrescQtde keep this default column. Only AutzVenda and
      // PrecoFixo override it, and the default case clears it.
      String campoCodigoPolitica = "CODDESCONTO";

      switch (tipo) {
         case AutzVenda:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLAUTORI");
            tabela = "MXSAUTORI";
            campoCodigoPolitica = "NRAUTORIZACAO";
            break;
         case DescAcrescComercial:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLDESCONTO");
            tabela = "MXSDESCONTO";
            break;
         case DescAcrescQtde:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLDESCQUANT");
            tabela = "MXSDESCQUANT";
            break;
         case PrecoFixo:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLPRECOPROM");
            tabela = "MXSPRECOPROM";
            campoCodigoPolitica = "CODPRECOPROM";
            break;
         default:
            campoCodigoPolitica = "";
            break;
      }

      DataReader dr = DBManager().getDbReader(cmd);

      List<String> lDescription = new ArrayList<String>();
      List<String> lFieldName = new ArrayList<String>();
      List<String> lRefName = new ArrayList<String>();

      while (dr.Read()) {
         lDescription.add(dr.getString("DESCRIPTION"));
         lFieldName.add(dr.getString("FIELDNAME"));
         lRefName.add(dr.getString("REFNAME"));
      }

      dr.close();

      int i = 0;

      if (lDescription.size() > 0) {
         String select = "SELECT ";

         // The loop stops one short, so every field but the last gets a trailing comma, and i ends
         // at the last index. For fields A, B and C this gives "SELECT A,B,C FROM table WHERE
         // field = code".
         for (i = 0; i < lFieldName.size() - 1; i++) {
            select += lFieldName.get(i) + ",";
         }

         select += lFieldName.get(i) + " FROM %s WHERE %s = %s";

         // The table, the code column and the code are written into the text. In the default case
         // both table and column are empty strings.
         select = String.format(select, tabela, campoCodigoPolitica, codigo);

         DataCommand cmdSelect = DBManager().GetCommand();
         cmdSelect.setCommandText(select);
         DataReader drSelect = DBManager().getDbReader(cmdSelect);

         while (drSelect.Read()) {
            String[] sRefName;
            // Each result row adds one "description;value" entry per configured field, in REFNAME
            // order.
            for (i = 0; i < lFieldName.size(); i++) {
               // REFNAME: posição 1 indica atributo simples ("S"), posição 2 o tipo ou a sigla
               sRefName = lRefName.get(i).split(";");

               if (sRefName[1].equals("S")) {

                  retorno.add(lDescription.get(i)
                          + ";"
                          + GetAtributoSimples(drSelect.getString(lFieldName.get(i)),
                          sRefName[2].charAt(0)));
               } else {
                  retorno.add(lDescription.get(i) + ";"
                          + GetAtributoComposto(drSelect.getString(lFieldName.get(i)), sRefName[2]));
               }
            }
         }

         drSelect.close();
      }
      return retorno;
   }

   public final String GetAtributoSimples(String strValor, char sTipo) {
      String strRetorno;
      // An empty value shows as "-". A null value throws before the try block.
      if (strValor.equals(""))
         return "-";

      try {
         switch (sTipo) {
            case 'B':
               // Only "S" counts as yes, and every other value shows as "Não".
               strRetorno = strValor.equals("S") ? "Sim" : "Não";
               break;
            case 'D':
               // Dates must arrive as yyyy-MM-dd. Anything else is reported as a type error by the
               // catch.
               SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd");
               Date date = sdfFrom.parse(strValor);
               strRetorno = App.dtFormatMediumNone.format(date);
               break;
            case 'N':
               // Grouping follows the default locale. For example "1234567" becomes "1,234,567" in
               // an English locale, and a non-integer text falls into the catch.
               strRetorno = String.format("%,d", Long.parseLong(strValor));
               break;
            case 'C': // CURRENCY
               strRetorno = App.currencyFormat.format(Double.parseDouble(strValor));
               break;
            case 'P':
               // For example "12.5" becomes "12.50%", using the default locale's decimal
               // separator.
               strRetorno = String.format("%.2f",Double.parseDouble(strValor)) + "%";
               break;
            default:
               strRetorno = strValor;
         }
      } catch (Exception e) {
         strRetorno = "Error of type!";
      }
      return strRetorno;
   }
   public final String GetAtributoComposto(String codigo,String sigla)
   {
      if (codigo.equals(""))
         return "-";

      String strRetorno="";
      int result = -1;

      try
      {
         // The acronym is mapped to an index and then dispatched on that index. An unknown acronym
         // keeps -1 and reaches the "No such type" message.
         switch (sigla)
         {
            case "CLI":
               result = 0;
               break;
            case "DPTO":
               result = 1;
               break;
            case "SEC":
               result = 2;
               break;
            case "PRA":
               result = 3;
               break;
            case "PLPAG":
               result = 4;
               break;
            case "FORN":
               result = 5;
               break;
            case "PROD":
               result = 6;
               break;
            case "FIL":
               result = 7;
               break;
            case "REG":
               result = 8;
               break;
            default:
               break;
         }
         switch (result) {
            case 0:
               strRetorno = new Clientes().getInfoBasicaCliente(Integer.parseInt(codigo));
               break;
            case 7:
               // The branch code is passed as text. Every other lookup parses the code as int, and
               // a parse failure ends in the catch.
               strRetorno = new Filiais().getInfoBasicaFilial(codigo);
               break;
            case 8:
               strRetorno = new Regioes().getInfoBasicaRegiao(Integer.parseInt(codigo));
               break;
            case 5:
               strRetorno = new Fornecedores().getInfoBasicaFornec(Integer.parseInt(codigo));
               break;
            case 6:
               strRetorno = getInfoBasicaProd(Integer.parseInt(codigo));
               break;
            case 2:
               strRetorno = new SecoesProduto().getInfoBasicaSecao(Integer.parseInt(codigo));
               break;
            case 1:
               strRetorno = new DepartamentosProduto().getInfoBasicaDepto(Integer.parseInt(codigo));
               break;
            case 3:
               strRetorno = new Pracas().getInfoBasicaPraca(Integer.parseInt(codigo));
               break;
            case 4:
               strRetorno = new PlanosPagamento().getInfoBasicaPLPag(Integer.parseInt(codigo));
               break;
            default:
               strRetorno = "No such type \"" + sigla + "\"";
               break;
         }
      }catch (Exception e) { strRetorno = "Error of type!"; }
      return strRetorno;
   }
   public List<PoliticaBrinde> CarregarPoliticasBrinde(int codProd, int codAtiv, int codRegiao, int codSuperv) {

      List<PoliticaBrinde> listPoliticas = new ArrayList<PoliticaBrinde>();
      String sql = SQLProdutos.CarregarPoliticasBrinde();

      DataCommand cmd = DBManager().GetCommand();
      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codAtiv);
      cmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, codRegiao);
      cmd.Parameters.add(":codsuperv", DataParameter.DataType.NUMBER, codSuperv);

      Iterator<Filial> it = App.getPedido().getFiliaisDisponiveis().iterator();
      String paramFilial = "";

      while (it.hasNext()) {
         // Builds " 'A', 'B',". After trimming, the trailing comma is cut below, leaving "'A',
         // 'B'".
         paramFilial += " '" + it.next().getCodigo() + "',";
      }

      paramFilial = paramFilial.trim();

      if (paramFilial != "" && paramFilial.charAt(paramFilial.length() - 1) == ',') {
         paramFilial = paramFilial.substring(0, paramFilial.length() - 1);
      }

      sql = sql.replace("{PARAMFILIAL}", paramFilial);
      cmd.setCommandText(sql);

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         PoliticaBrinde politicaBrinde = new PoliticaBrinde();

         politicaBrinde.setCodigo(dr.getInt("CODIGO"));
         politicaBrinde.setDescricao(dr.getString("DESCRICAO"));
         politicaBrinde.setDataInicio(dr.getDateOrNull("DTINICIO"));
         politicaBrinde.setDataFim(dr.getDateOrNull("DTFIM"));
         politicaBrinde.setObs1(dr.getString("OBS1"));
         politicaBrinde.setObs2(dr.getString("OBS2"));

         listPoliticas.add(politicaBrinde);
      }

      dr.close();

      // Returns null rather than an empty list when no policy matches.
      if (!listPoliticas.isEmpty()) {
         return listPoliticas;
      } else {
         return null;
      }
   }


   /**
    * Estoque total do produto em todas as filiais
    *
    * @return List<Produto>
    */
   public List<Produto> CarregarEstoqueTotal(Produto produto, boolean estoqueCPendentes) {
      List<Produto> produtosEstoqueFilial = new ArrayList<>();
      Produto produtoEstoqueFilial = null;

      String sql = SQLProdutos.CarregarEstoqueTotalProduto();

      DataCommand cmd = DBManager().GetCommand();

      if (estoqueCPendentes) {
         // When pending quantities count, they are subtracted from stock, with a null pending
         // quantity treated as 0.
         sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
      } else {
         sql = sql.replace("{ESTPEND}", "");
      }

      cmd.setCommandText(sql);

      cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         produtoEstoqueFilial = new Produto();
         produtoEstoqueFilial.setCodigo(dr.getInt("CODPROD"));
         produtoEstoqueFilial.setFilial(dr.getString("CODFILIAL"));
         produtoEstoqueFilial.setQuantidade(dr.getDouble("QUANTIDADE"));
         produtosEstoqueFilial.add(produtoEstoqueFilial);
      }

      dr.close();
      return produtosEstoqueFilial;
   }

   /**
    * Ultima compra do produto pelo cliente
    *
    * @return UltimaCompra
    */
   public UltimaCompra obterUltimaCompra(int codProd, int codCli) {
      UltimaCompra ultimaCompra = null;

      String sql = SQLProdutos.ObterUltimaCompra();

      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);

      // The join on mxsusuarios is added only when an order exists and its settings ask to filter
      // by RCA.
      if (App.getPedido() != null && App.getPedido().getConfiguracoes().isFilrarDadosRCA()) {
         sql = sql.replace("{FILTRO}", " inner join mxsusuarios on mxsusuarios.codusur = ped.codusur");
      } else {
         sql = sql.replace("{FILTRO}", "");
      }

      cmd.setCommandText(sql);

      DataReader dr = DBManager().getDbReader(cmd);

      // Each row overwrites the previous one, so the last row read wins. The result is null when
      // there are no rows.
      while (dr.Read()) {
         ultimaCompra = new UltimaCompra();
         ultimaCompra.setData(dr.getDate("data"));
         ultimaCompra.setPreco(dr.getDouble("preco"));
         ultimaCompra.setQuantidade(dr.getDouble("quantidade"));
         ultimaCompra.setTotal(dr.getDouble("total"));
      }

      dr.close();

      return ultimaCompra;
   }

   /**
    * Retorna lista de cotas por produto
    * @return List<CotaProduto>
    */
   public List<CotaProduto> obterListaCotaProduto(long codProd, long codCli) {
      List<CotaProduto> listCota = new ArrayList<CotaProduto>();
      // The quota user is the current representative's code, not the logged-in user id.
      Integer codusur = App.getRepresentante().getCodigo();
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":CODUSUR", DataParameter.DataType.NUMBER, codusur);

      // Only quotas whose period contains the current local time are returned. A null CODCLI or
      // CODUSUR row applies to every client or every user.
      cmd.setCommandText("SELECT CODCLI,CODUSUR,CODPROD,DATAINICIO,DATAFIM,QTMAXVENDA FROM MXSPRODUSUR WHERE " +
              " datetime ('Now', 'localtime') BETWEEN DATAINICIO AND DATAFIM " +
              " AND CODPROD=:CODPROD AND (CODCLI=:CODCLI OR CODCLI IS NULL) AND (CODUSUR=:CODUSUR OR CODUSUR IS NULL)");

      DataReader dr = DBManager().getDbReader(cmd);
      while (dr.Read()) {
         CotaProduto cotaProd = new CotaProduto();

         cotaProd.setCodCli(dr.getLong("CODCLI"));
         cotaProd.setCodProd(dr.getLong("CODPROD"));
         cotaProd.setCodUsur(dr.getLong("CODUSUR"));
         cotaProd.setDataFim(dr.getDate("DATAFIM"));
         cotaProd.setDataInicio(dr.getDate("DATAINICIO"));
         cotaProd.setQtMaxVenda(dr.getInt("QTMAXVENDA"));

         listCota.add(cotaProd);
      }

      dr.close();

      return listCota;
   }

   /**
    * Método que grava a quantidade do produto vendido no pedido para cota.
    */
   public void salvarQuantidadeProdutoCota(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // SQLite replaces any existing row that conflicts on a unique constraint instead of failing.
      cmd.setCommandText("INSERT OR REPLACE INTO MXSQTDEPRODCOTA (CODCLI,CODPROD,QTDE,NUMPED) " +
              "VALUES (:CODCLI,:CODPROD,:QTDE,:NUMPED)");
      cmd.ExecuteNonQuery();
   }

   public boolean isUpdateOuInsert(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // A row exists for this client, product and order when the count is above 0.
      cmd.setCommandText("Select Count(*) FROM MXSQTDEPRODCOTA WHERE CODCLI = :CODCLI AND CODPROD = :CODPROD AND NUMPED = :NUMPED");


      return cmd.ExecuteScalarInteger() > 0;
   }
   public void updateQuantidadeProdutoCota(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // Matches on the same client, product and order triple used by the existence check.
      cmd.setCommandText("UPDATE MXSQTDEPRODCOTA SET QTDE = :QTDE WHERE CODCLI = :CODCLI AND CODPROD = :CODPROD AND NUMPED = :NUMPED");

      cmd.ExecuteNonQuery();
   }

    /**
     * Sums the quota quantity already used for a product by a representative. Returns 0 when no
     * row matches, because of ifnull around SUM.
     */
    public double obterQuantidadeProdutoCotaVendida(long codigoProduto, long codigoCliente, int codigoRepresentante, Pedido pedido) {

        DataCommand dataCommand = DBManager().GetCommand();

        // First branch: local quota rows of other orders. Second branch: history orders not in
        // position 'C'. Both only count while today falls inside the mxsprodusur period for this
        // user and product.
        String sText = "SELECT ifnull (SUM (qtde), 0) FROM (\n" +
                " SELECT cota.qtde FROM mxsqtdeprodcota cota \n" +
                " left join mxshistoricopedc pc on pc.numpedrca = cota.numped \n" +
                " inner join mxspedido mp on mp.numped = cota.numped  \n" +
                " inner join mxsprodusur pu on pu.codusur = :codusur and pu.codprod = :codprod and date('now') BETWEEN date(pu.datainicio) and date(pu.datafim)\n" +
                " where  cota.codprod = :codprod [[[codclicota]]] and cota.numped <> :numped and pc.numped is null and pc.data between pu.datainicio and pu.datafim \n" +
                " UNION ALL\n" +
                " select pi.qt as qtde from mxshistoricopedc pc \n" +
                " inner join mxshistoricopedi pi on pc.numped = pi.numped \n" +
                " inner join mxsprodusur pu on pc.codusur = pu.codusur and pi.codprod = pu.codprod and date('now') BETWEEN date(pu.datainicio) and date(pu.datafim)  \n" +
                " where pc.codusur = :codusur and pi.codprod = :codprod [[[codclicota]]] and pc.data between pu.datainicio and pu.datafim and pc.posicao <> 'C')\n";

        // String.replace swaps every occurrence, so both branches get the same client filter. A
        // client code of 0 means no client filter, counting the quota across all clients.
        if (codigoCliente == 0) {
            sText = sText.replace("[[[codclicota]]]", "");
        } else {
            sText = sText.replace("[[[codclicota]]]", "and pc.codcli = :codcli");
            dataCommand.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codigoCliente);
        }

        dataCommand.Parameters.add(":CODCLIPED", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, pedido.getNumPedido());
        dataCommand.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codigoProduto);
        dataCommand.Parameters.add(":CODUSUR", DataParameter.DataType.NUMBER, codigoRepresentante);

        dataCommand.setCommandText(sText);

        return dataCommand.ExecuteScalarDouble();
    }

    /**
     * Deletes the quota rows of a single product within one order. Other products of the order
     * keep their rows.
     */
    public void removerProdutoQuantidadeCota(long numeroPedido, long codigoProduto) {
        DataCommand dataCommand = DBManager().GetCommand();

        dataCommand.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codigoProduto);
        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
        dataCommand.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE CODPROD=:CODPROD AND NUMPED=:NUMPED");
        dataCommand.ExecuteNonQuery();
    }

    /**
     * Deletes every quota row of the order, whatever the product.
     */
    public void removerProdutoQtdeCota(long numPedido) {
        DataCommand dataCommand = DBManager().GetCommand();

        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPedido);
        dataCommand.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE NUMPED=:NUMPED");
        dataCommand.ExecuteNonQuery();
    }

    /**
     * Lists the pre-order products for the given branch, client, segment, region and supervisor.
     * Needs App.getPedido() to be set, since the branch setting and the representative are read
     * from it.
     */
    public List<Produto> listarProdutosPrePedido(String codigoFilial, int codigoCliente, int codigoRamo, int codigoRegiao, int codigoSupervisor) {

        List<Produto> listaProdutosPrePedido = new ArrayList<>();

        String strSql;
        boolean listarNaoVendaveisEstoque0 = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
        boolean aplicaPcUsurFornec = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false);
        // A false branch setting uses the default query; true uses the packaging variant.
        if (!listarNaoVendaveisEstoque0) {
            strSql = SQLProdutos.ListarProdutosPrePedido();
        } else {
            strSql = SQLProdutos.ListarProdutosPrePedidoEmbalagem();
        }
        // The {USURFORNCEC} placeholder must always be replaced, with either the supplier filter
        // or an empty string, so no braces reach the SQL.
        if (aplicaPcUsurFornec) {
            strSql = strSql.replace("{USURFORNCEC}", "AND (CASE WHEN MXSUSURFORNEC.codfornec IS NULL THEN 'N' ELSE 'S' END) = 'S'");
        } else {
            strSql = strSql.replace("{USURFORNCEC}", "");
        }

        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilial);        //Filial do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codigoCliente);          //Cliente do Pedido
        dtCmd.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, codigoRamo);        //Ramo do Cliente
        dtCmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, codigoRegiao);        //Região do Pedido
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codigoSupervisor); //Supervisor do Representante
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getCodigo());  //Representante do Pedido
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        while (dr.Read()) {
            Produto p = new Produto();
            // Every pre-order product starts checked.
            p.setCheckedPrePedido(true);
            p.setCodigoPrePedido(dr.getInt("codigo"));
            p.setCodigo(dr.getInt("codprod"));
            p.setCodigoBarras(dr.getLong("codauxiliar"));
            p.setDescricao(dr.getStringOrNull("descricao"));
            p.setQuantidade(dr.getDouble("quantidade"));
            p.setEmbalagem(dr.getStringOrNull("embalagem"));

            // Runs one extra supplier lookup for each row read.
            selratia.android.BLL.Fornecedores fornecedores = new selratia.android.BLL.Fornecedores();
            p.setFornecedor(fornecedores.ObterFornecedorDoProduto(p.getCodigo()));

            listaProdutosPrePedido.add(p);
        }

        return listaProdutosPrePedido;
    }

    /**
     * Lists the products for a stock collection of the given product code. Each one starts with
     * quantity 0 and unchecked.
     */
    public List<Produto> listarProdutosColetaEstoque(Produto prod) {

        List<Produto> listaProdutosPrePedido = new ArrayList<>();

        String strSql;

        // Without a current order, the default query is used instead of the packaging variant.
        if (App.getPedido() != null) {
            boolean listarNaoVendaveisEstoque0 = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
            if (!listarNaoVendaveisEstoque0) {
                strSql = SQLProdutos.ListarProdutosColetaEstoque(prod.getCodigo());
            } else {
                strSql = SQLProdutos.ListarProdutosColetaEstoqueEmbalagem(prod.getCodigo());
            }
        } else {
            strSql = SQLProdutos.ListarProdutosColetaEstoque(prod.getCodigo());
        }

        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getRepresentante().getCodigo());  //Representante do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigo()); //Cliente do Pedido
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        while (dr.Read()) {
            Produto p = new Produto();
            p.setCodigoColetaEstoque(dr.getInt("codcli"));
            p.setCodigo(dr.getInt("codprod"));
            p.setDescricao(dr.getStringOrNull("descricao"));
            p.setQuantidade(0);
            p.setEmbalagem(dr.getStringOrNull("embalagem"));

            selratia.android.BLL.Fornecedores fornecedores = new selratia.android.BLL.Fornecedores();
            p.setFornecedor(fornecedores.ObterFornecedorDoProduto(p.getCodigo()));
            p.setCheckedPrePedido(false);

            listaProdutosPrePedido.add(p);
        }

        return listaProdutosPrePedido;
    }

    /**
     * True when at least one pre-order matches the order's branch, client, segment, region and
     * supervisor.
     */
    public boolean verificarExistenciaPrePedidoValido(Pedido pedido) {


        String strSql = SQLProdutos.VerificarExistenciaPrePedidoValido();
        DataCommand dtCmd = DBManager().GetCommand();

        dtCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());       //Filial do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());         //Cliente do Pedido
        dtCmd.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());       //Ramo do Cliente
        dtCmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());       //Região do Pedido
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo()); //Supervisor do Representante
        // With supplier access on, products are limited to suppliers listed under entity code 2.
        // If no entity-2 rows exist at all, every supplier passes. Both placeholders are replaced
        // in either case.
        boolean acessoTotalFornecedores = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_ACESSO_FORNECEDORES", false);
        strSql = acessoTotalFornecedores ? strSql.replace("{INNERS_JOIN_FORNEC}", "INNER join MXSFORNEC fornec on fornec.codfornec = p.codfornec ")
                .replace("{WHERE_FORNEC}", "and ((p.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CHAVEENTIDADE = fornec.codfornec AND codentidade = 2) OR (SELECT count(1) FROM MXSACESSOENTIDADES WHERE codentidade = 2) = 0))")
                : strSql.replace("{INNERS_JOIN_FORNEC}", "")
                .replace("{WHERE_FORNEC}", "");
        dtCmd.setCommandText(strSql);

        // Any count above zero means a valid pre-order exists.
        int qtde = dtCmd.ExecuteScalarInteger();

        return qtde > 0;
    }

    /**
     * Returns the first matching sale restriction, or null when none applies.
     */
    public PoliticasComerciaisProduto obterRestricaoVendaProduto(int codProd, long codAux, Pedido pedido, boolean validarCodProd, double valorMinimoVenda, boolean validarItensJaIncluidos) {

        PoliticasComerciaisProduto prodRestricao = null;

        String strSql = SQLProdutos.ObterRestricaoVenda();
        DataCommand dtCmd = DBManager().GetCommand();

        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
        dtCmd.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, codAux);
        dtCmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getNumRegiao());
        dtCmd.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
        dtCmd.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());
        dtCmd.Parameters.add(":tipofj", DataParameter.DataType.STRING, pedido.getCliente().getConfiguracoes().getTipoFJ());
        dtCmd.Parameters.add(":ORIGEMPED", DataParameter.DataType.STRING, pedido.getOrigemPedido());
        dtCmd.Parameters.add(":fretedespacho", DataParameter.DataType.STRING, pedido.getFreteDespacho());
        dtCmd.Parameters.add(":CONDVENDA", DataParameter.DataType.NUMBER, pedido.getTipoVenda().getCodigo());
        dtCmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        dtCmd.Parameters.add(":CODPLPAG", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
        dtCmd.Parameters.add(":CODCOB", DataParameter.DataType.STRING, pedido.getCobranca().getCodigo());
        // The sale-value check flag is sent as "S" or "N".
        dtCmd.Parameters.add(":VALIDARVALORVENDA", DataParameter.DataType.STRING, validarCodProd ? "S" : "N");
        dtCmd.Parameters.add(":valorminimovenda", DataParameter.DataType.NUMBER, valorMinimoVenda);
        // True matches only restrictions that have a product code. False matches only those
        // without one.
        strSql = validarItensJaIncluidos ? strSql.replace("{VALIDARCODPROD}", " AND r.codprod is not null ") : strSql.replace("{VALIDARCODPROD}", " AND r.codprod is null ");
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        // Only the first row is read. Any further matches are ignored.
        if (dr.Read()) {
            prodRestricao = new PoliticasComerciaisProduto();
            prodRestricao.setCodigoRestricaoVenda(dr.getInt("codrestricao"));
            prodRestricao.setMotivoRestricaoVenda(dr.getStringOrNull("motivo"));
        }

        return prodRestricao;
    }

    /**
     * Returns the text explaining why a product cannot be loaded into the order. Returns null when
     * the query yields no row.
     */
    public String obterMotivoNaoCarregamentoProduto(Produto prod, Pedido ped) {
        String strSql = SQLProdutos.ObterMotivoNaoCarregamentoProduto();
        String usaListarProdutosPorEmbalagens = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N");
        // Only the exact value "S" selects the packaging query. Any other value keeps the default.
        if (usaListarProdutosPorEmbalagens.equals("S")) {
            strSql = SQLProdutos.ObterMotivoNaoCarregamentoProdutoEmbalagem();
        }

        DataCommand dtCmd = DBManager().GetCommand();

        // Checked before any parameter is bound, because the supplier code is needed as :fornec.
        if (prod.getFornecedor() == null) {
            return "Não foi possivel carregar o fornecedor desse produto, Favor verificar cadastro!";
        }

        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, prod.getCodigo());
        dtCmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, ped.getNumRegiao());
        dtCmd.Parameters.add(":qtd", DataParameter.DataType.NUMBER, prod.getQuantidade());
        dtCmd.Parameters.add(":fornec", DataParameter.DataType.NUMBER, prod.getFornecedor().getCodigo());
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());

        // Fills {USA505} for the four combinations of multi-selection and per-user supplier
        // restriction. The restriction adds "or codfornec in (mxsusurfornec)". Multi-selection
        // contributes the ">= 0" comparison.
        if (ped.isMultSelecao() && ped.getConfiguracoes().isRestringirFornecedoresPorUsuario()) {
            strSql = strSql.replace("{USA505}", " >= 0 or codfornec in(select codfornec from mxsusurfornec)");
        } else if (ped.isMultSelecao()) {
            strSql = strSql.replace("{USA505}", " >= 0");
        } else if (ped.getConfiguracoes().isRestringirFornecedoresPorUsuario()) {
            strSql = strSql.replace("{USA505}", "or codfornec in(select codfornec from mxsusurfornec)");
        } else {
            strSql = strSql.replace("{USA505}", " >= 0 ");
        }

        // Appends a union row holding "ZZZZZZ" when the representative has access to the product's
        // department and section, or the no-access message otherwise.
        if (ped.getConfiguracoes().getUtilizaRestricaoDeptoSecao()) {
            StringBuilder restricaoSql = new StringBuilder();

            restricaoSql.append(" UNION \n");
            restricaoSql.append("select \n");
            restricaoSql.append("case when count(1) > 0  then \"ZZZZZZ\" \n");
            restricaoSql.append("else \"rca não possui acesso ao departamento e secão desse produto.\"  end valor\n");
            restricaoSql.append("from mxsprodut\n");
            restricaoSql.append("where mxsprodut.codprod =  :codprod\n");
            restricaoSql.append("and exists (select 'x' from mxsusurdepsec where codsec = mxsprodut.codsec and codepto = mxsprodut.codepto and codusur = :codusur ) \n");

            strSql = strSql.replace("{RESTRICAO_USUR_DEP_SEC}", restricaoSql.toString());
        } else {
            strSql = strSql.replace("{RESTRICAO_USUR_DEP_SEC}", "");
        }

        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        String descricao = null;

        // Only the first column of the first row is returned, so row order decides which message
        // wins.
        if (dr.Read()) {
            descricao = dr.getStringOrNull(0);
        }

        dr.close();

        return descricao;

    }

    /**
     * Lists the items of an order for future delivery. Quantity comes from "disponivel" and the
     * Tv7 quantity from "qt".
     */
    public ArrayList<Produto> listarProdutosEntregaFutura(long numPed) {
        ArrayList<Produto> itens = new ArrayList<>();

        String sql = SQLProdutos.ListarProdutosEntregaFutura();


        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numped", DataParameter.DataType.STRING, numPed);
        command.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()) {
            Produto prod = new Produto();
            prod.setCodigo(dr.getInt("codprod"));
            prod.setCodigoBarras(dr.getLong("codauxiliar"));
            prod.setDescricao(dr.getStringOrNull("descricao"));
            prod.setQuantidade(dr.getDouble("disponivel"));
            prod.setQuantidadeTv7(dr.getDouble("qt"));
            itens.add(prod);
        }

        return itens;
    }

    /**
     * Lists every packaging of the product for the given branches.
     */
    public List<EmbalagemProduto> ListarTodasEmbalagensDoProduto(Produto produto, String codigoFilial) {
        List<EmbalagemProduto> embalagensPortal = new ArrayList<>();

        // The branch text is pasted into :filiais as literal SQL, not bound. It is wrapped in
        // single quotes when missing: 1 becomes '1', while '1','2' stays as it is. A null branch
        // throws here.
        if (!codigoFilial.startsWith("'")) {
            codigoFilial = "'" + codigoFilial;
        }


        if (!codigoFilial.endsWith("'")) {
            codigoFilial = codigoFilial + "'";
        }


        String sql = SQLProdutos.ListarTodasEmbalagensDoProduto().replace(":filiais", codigoFilial);
        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.setCommandText(sql);
        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        DataReader myReader = DBManager().getDbReader(dtCmd);

        while (myReader.Read()) {
            EmbalagemProduto item = new EmbalagemProduto();

            item.setCodBarras(myReader.getLong("CODAUXILIAR"));
            item.setEmbalagem(myReader.getString("EMBALAGEM"));
            // A QTUNIT of 0 gives a factor of 1, keeping factor-based math from collapsing to
            // zero. The same applies to FATORPRECO.
            item.setFator(myReader.getDouble("QTUNIT") == 0 ? 1 : myReader.getDouble("QTUNIT"));
            item.setFatorPreco(myReader.getDouble("FATORPRECO") == 0 ? 1 : myReader.getDouble("FATORPRECO"));
            // Keeps the raw QTUNIT. With 0 stored, the factor is 1 but qtUnit stays 0; with 12,
            // both are 12.
            item.setQtUnit(myReader.getDouble("QTUNIT"));
            item.setPrecoTabela(myReader.getDoubleOrNull("PTABELA"));
            item.setPrecoVenda(myReader.getDoubleOrNull("PVENDA"));
            item.setPrecoOferta(myReader.getDoubleOrNull("POFERTA"));
            item.setPrecoTabelaAtac(myReader.getDoubleOrNull("PTABELAATAC"));
            item.setPrecoVendaAtac(myReader.getDoubleOrNull("PVENDAATAC"));
            item.setPrecoOfertaAtac(myReader.getDoubleOrNull("POFERTAATAC"));
            item.setQtMaximaVenda(myReader.getDoubleOrNull("QTMAXVENDA"));
            item.setQtMinimaAtacado(myReader.getDoubleOrNull("QTMINIMAATACADO"));
            // Only "S" counts as true. These columns must not be null, or equals is called on
            // null.
            item.setPermiteMultiplicacao(myReader.getString("PERMITEMULTIPLICACAO").equals("S"));
            item.setPermiteVendaAtacado(myReader.getString("PERMITEVENDAATACADO").equals("S"));
            item.setTipoEmbalagem(myReader.getString("TIPOEMBALAGEM"));
            item.setDataOfertaInicio(myReader.getDateOrNull("DTOFERTAINI"));
            item.setDataOfertaFim(myReader.getDateOrNull("DTOFERTAFIM"));
            item.setDataOfertaAtacadoInicio(myReader.getDateOrNull("DTOFERTAATACINI"));
            item.setDataOfertaAtacadoFim(myReader.getDateOrNull("DTOFERTAATACFIM"));
            item.setDataInativo(myReader.getDateOrNull("DTINATIVO"));
            item.setUnidade(myReader.getString("UNIDADE"));

            embalagensPortal.add(item);
        }

        myReader.close();

        return embalagensPortal;
    }

	/**
	 * Lista os produtos da campanha de desconto, agrupados por produto
	 * 
	 * @param campanhaDesconto
	 *            campanha a ser filtrada
	 * @param codFilial
	 *            filial de estoque selecionada, vazia para usar a filial de retira
	 * @return Map com os produtos encontrados
	 */
	public Map<Long, List<Produto>> listarProdutosCampanhaDesconto(CampanhaDesconto campanhaDesconto, String codFilial)
			throws CarregarCampanhaException {
		// LinkedHashMap keeps groups in the order the query returns rows, so callers see products
		// in query order.
		Map<Long, List<Produto>> lista = new LinkedHashMap<Long, List<Produto>>();
		// Lista que percorrida para guardar os cod prod principais que nao estao na base
		Set<Integer> listaCodProdPrincNmaoEncontrados = new HashSet<>();
		// A null result means the filial has no retira list. The query then falls back to the
		// product's retira filial or the order filial.
		List<String> listaFiliaisRetira = new Filiais().ObterFiliaisRetiraFilial(App.getPedido().getFilial().getCodigo());
		String strFiliaisRetira = SQLProdutos.ListarProdutosCampanhaDesconto();
		String strCodFilial;
		String strSubQuery;
		String qEstoqDisp;
		String qEstoqDispFinal;


		if(listaFiliaisRetira == null)
			strCodFilial = "ifnull(prod.codfilialretira, :codfilial)";
		else{
			StringBuilder stringBuilder = new StringBuilder();
			for (String obj : listaFiliaisRetira) {
				stringBuilder.append("'"+obj+"',");
			}
			// Drops the trailing comma, so ["1","2"] becomes '1','2'. A non-null list needs at
			// least one entry here.
			strCodFilial = stringBuilder.substring(0, stringBuilder.length()-1);
		}

		strFiliaisRetira = strFiliaisRetira.replace("{FILIALRETIRA}", strCodFilial);

		DataCommand cmd = DBManager().GetCommand();
		Log.e("PRINT_GET_VARIAVEIS",Integer.toString(campanhaDesconto.getCodigo())+" "+ App.getPedido().getFilial().getCodigo()+" "+App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado());
		cmd.Parameters.add(":codigocampanha", DataType.NUMBER, campanhaDesconto.getCodigo());
		cmd.Parameters.add(":codfilial", DataType.STRING, App.getPedido().getFilial().getCodigo());
		cmd.Parameters.add(":utilizafilialretira", DataType.STRING, App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado() ? "S" : "N");

		boolean utilizaEmbalagemCampanha = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false);
		boolean utilizaEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false)
				|| App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem();
		boolean isUtilizaMultFaixa = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_MULT_FAIXA", false);
		boolean utilizarProdFilhoEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_EMB_PROD_FILHO", false);

		if (utilizaEmbalagemCampanha && utilizaEmbalagem && !utilizarProdFilhoEmbalagem) {
			// This swaps in a different template and replaces the whole text built so far.
			strFiliaisRetira = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto();
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_EMBALAGEM}", SQLProdutos.CarregarEmbalagem());
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_INNER_EMBALAGEM}", "LEFT JOIN mxsembalagem emb on (emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null) AND emb.dtinativo IS NULL)");
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
		}

		// This and the block above are mutually exclusive, since one requires USA_EMB_PROD_FILHO
		// and the other forbids it.
		if (utilizaEmbalagemCampanha && (utilizaEmbalagem || isUtilizaMultFaixa) && utilizarProdFilhoEmbalagem) {
			strFiliaisRetira = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto();
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_EMBALAGEM}", SQLProdutos.CarregarEmbalagemFilhos());
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_INNER_EMBALAGEM}", "INNER JOIN mxsembalagem emb on (emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null) AND emb.dtinativo IS NULL)");
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
		}

		// Campaigns keyed by principal product do not restrict items to the auxiliary code of the
		// packaging.
		if (campanhaDesconto.isUtilizaCodProdPrincipal()) {
			strFiliaisRetira = strFiliaisRetira.replace("{USAVENDAEMBALAGEM}", " ");
		} else {
			strFiliaisRetira = strFiliaisRetira.replace("{USAVENDAEMBALAGEM}", " AND item.codauxiliar = embaux.codauxiliar ");
		}

		// The extra quantity columns are selected only for campaign packaging without sale by
		// packaging.
		if (!utilizaEmbalagem && utilizaEmbalagemCampanha) {
			strFiliaisRetira = strFiliaisRetira.replace("{CAMPANHA_3306}", ",  qtminima, qtmaxima");
		} else {
			strFiliaisRetira = strFiliaisRetira.replace("{CAMPANHA_3306}", " ");
		}

		// configurações de estoque
		String qtFrenteLoja = "";
		boolean possuiControleEstoqueLoja;
		possuiControleEstoqueLoja = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false);
		if (possuiControleEstoqueLoja) {
			qtFrenteLoja = " - ifnull (mxsest.qtfrenteloja, 0)";
		}

		// The configured default retira filial is used only when the order filial works with a
		// closed deposit. Otherwise the order filial itself is used.
		String dadosEstoque = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
		if (App.getPedido() != null && App.getPedido().getFilial() != null && !App.getPedido()
				.getFilial().isUtilizaEstoqueDepositoFechado()) {
			dadosEstoque = App.getPedido().getFilial().getCodigo();
		}

		cmd.Parameters.add(":codfilialretira", DataType.STRING, dadosEstoque);
		cmd.Parameters.add(":codusuario", DataType.NUMBER, App.getUsuario().getId());
		cmd.Parameters.add(":regiao", DataType.NUMBER, App.getPedido().getNumRegiao());

		boolean validaEstoque;
		String validaEstoqueDeposito;

		validaEstoqueDeposito = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N");
		// Only an exact "S" enables totalizing. Any other value counts as off.
		validaEstoque = validaEstoqueDeposito.equals("S");

		// Adds up each filial's free stock, floored at zero per row. For example, filial A with 10
		// total, 3 reserved and 0 blocked gives 7; filial B with 2 total and 5 reserved gives 0,
		// not -3. The sum is 7.
		strSubQuery = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  mxsest.codprod = prod.codprod {REPLACE}) ";

		// When totalizing, stock is summed over every permitted filial, or over the permitted
		// stock filiais if VALIDA_ESTOQUE_FILIAL_ESTOQUE is set.
		if (App.getFiltroProdutos().isTotalizaEstoqueListagemProduto() || validaEstoque) {
			boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE",
					String.valueOf(App.getUsuario().getId()), false, true);
			if (validaEstoqueFilialEstoque) {
				qEstoqDisp = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque()
						+ ") ";
			} else {
				qEstoqDisp = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
			}
			validaEstoque = true;
		} else {
			// A "0" retira filial means none is defined. Otherwise the retira filial is used when
			// the permitted list yields it, falling back to the permitted-filial query.
			if (!"0".equals(dadosEstoque)) {
				qEstoqDisp = SQLFiliais.ObterFiliaisPermitidas();
				qEstoqDisp = " AND mxsest.codfilial in (ifnull((" + qEstoqDisp.toLowerCase()
						+ " AND codfilial = :codfilialretira), (" + qEstoqDisp.toLowerCase() + ")))";
				validaEstoque = true;
			} else {
				if (!App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
					// Without a filial filter, the stock comes from the main query's est row
					// instead of a sum over mxsest. That is why validaEstoque is false here.
					strSubQuery = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
					validaEstoque = false;
					qEstoqDisp = "";
				} else {
					validaEstoque = true;
					// An empty codFilial means no stock filial was chosen, so the retira filiais
					// of the order filial are used.
					if (codFilial.isEmpty()) {
						if(listaFiliaisRetira == null)
							qEstoqDisp = " AND mxsest.codfilial in (ifnull(prod.codfilialretira, :codfilial)) ";
						else{
							qEstoqDisp = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira INNER JOIN MXSACESSODADOS a on a.chavedados = codfilialretira and a.codusuario = :codusuario where codfilialvenda = :codfilial) ";
						}
					} else {
						qEstoqDisp = " AND mxsest.codfilial = :codfilialestoque ";
						cmd.Parameters.add(":codfilialestoque", DataType.STRING, codFilial);
					}
				}
			}
		}

		// {REPLACE} is filled before {ESTPEND} and {BLOQUEIA_VENDA_EST_LOJA}, so the fragments
		// placed in it must not contain those placeholders.
		qEstoqDispFinal = strSubQuery.replace("{REPLACE}", qEstoqDisp);

		if (App.getFiltroProdutos().isConsideraEstoquePendente()) {
			// The pending-stock term must use the same table alias as the chosen stock expression:
			// mxsest for the subquery, est for the main-query row.
			if (validaEstoque) {
				qEstoqDispFinal = qEstoqDispFinal.replace("{ESTPEND}",
						" - IFNULL(mxsest.qtpendente,0) ");
			} else {
				qEstoqDispFinal = qEstoqDispFinal
						.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
			}
		} else {
			qEstoqDispFinal = qEstoqDispFinal.replace("{ESTPEND}", "");
		}

		qEstoqDispFinal = qEstoqDispFinal.replace("{BLOQUEIA_VENDA_EST_LOJA}", qtFrenteLoja);
		strFiliaisRetira = strFiliaisRetira.replace("{ESTOQUEDISP}", qEstoqDispFinal + " as estoquedisp ");

		cmd.setCommandText(strFiliaisRetira);

		DataReader dr = DBManager().getDbReader(cmd);
		// Indica se o produto principal ja foi encontrado na base
		int CheckProdPrincipal = 0;

		while (dr.Read()) {
			int codprodPrinc = dr.getInt("codprodprinc");
			boolean checkPorduProd = dr.getString("prodprincipal").equals("S");
			Produto produto = new Produto();
			produto.setCodigo(dr.getInt("codprod"));
			produto.setCodigoPrincipal(codprodPrinc);
			produto.setCodigoBarras(dr.getLong("codauxiliar"));
			// Child packaging text is read only when all three packaging settings are on and the
			// row has an auxiliary code.
			if (utilizaEmbalagemCampanha && utilizaEmbalagem && utilizarProdFilhoEmbalagem && dr.getLong("CODAUXILIAR") != 0) {
				produto.setEmbalagem(dr.getString("embalagemfilho"));
				produto.setEmbalagemfilho(dr.getString("embalagemfilho"));
			} else {
				produto.setEmbalagem(dr.getString("embalagem"));
			}
			produto.setDescricao(dr.getStringOrNull("descricao"));
			produto.setPercDescontoCalculado(dr.getDouble("perdesc"));
			produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
			produto.setTipoDesconto(dr.getString("tipodesconto"));
			produto.setPercDescontoFlexivel(dr.getDouble("perdescmax"));
			if (utilizaEmbalagemCampanha && utilizaEmbalagem && dr.getLong("CODAUXILIAR") != 0) {
				EmbalagemProduto embalagemSelecionada = new EmbalagemProduto();
				embalagemSelecionada.setCodBarras(dr.getLong("CODAUXILIAR"));
				embalagemSelecionada.setEmbalagem(dr.getString("EMBALAGEM"));
				// A zero QTUNIT or FATORPRECO is treated as 1, while setQtUnit keeps the raw
				// value.
				embalagemSelecionada.setFator(dr.getDouble("QTUNIT") == 0 ? 1 : dr.getDouble("QTUNIT"));
				embalagemSelecionada.setFatorPreco(dr.getDouble("FATORPRECO") == 0 ? 1 : dr.getDouble("FATORPRECO"));
				embalagemSelecionada.setQtUnit(dr.getDouble("QTUNIT"));
				embalagemSelecionada.setPrecoTabela(dr.getDoubleOrNull("PTABELA"));
				embalagemSelecionada.setPrecoVenda(dr.getDoubleOrNull("PVENDA"));
				embalagemSelecionada.setPrecoOferta(dr.getDoubleOrNull("POFERTA"));
				embalagemSelecionada.setPrecoTabelaAtac(dr.getDoubleOrNull("PTABELAATAC"));
				embalagemSelecionada.setPrecoVendaAtac(dr.getDoubleOrNull("PVENDAATAC"));
				embalagemSelecionada.setPrecoOfertaAtac(dr.getDoubleOrNull("POFERTAATAC"));
				embalagemSelecionada.setQtMaximaVenda(dr.getDoubleOrNull("QTMAXVENDA"));
				embalagemSelecionada.setQtMinimaAtacado(dr.getDoubleOrNull("QTMINIMAATACADO"));
				embalagemSelecionada.setPermiteMultiplicacao(dr.getString("PERMITEMULTIPLICACAO").equals("S"));
				embalagemSelecionada.setPermiteVendaAtacado(dr.getString("PERMITEVENDAATACADO").equals("S"));
				embalagemSelecionada.setTipoEmbalagem(dr.getString("TIPOEMBALAGEM"));
				embalagemSelecionada.setDataOfertaInicio(dr.getDateOrNull("DTOFERTAINI"));
				embalagemSelecionada.setDataOfertaFim(dr.getDateOrNull("DTOFERTAFIM"));
				embalagemSelecionada.setDataOfertaAtacadoInicio(dr.getDateOrNull("DTOFERTAATACINI"));
				embalagemSelecionada.setDataOfertaAtacadoFim(dr.getDateOrNull("DTOFERTAATACFIM"));
				embalagemSelecionada.setDataInativo(dr.getDateOrNull("DTINATIVO"));
				embalagemSelecionada.setUnidade(dr.getString("UNIDADE"));
				produto.setEmbalagemSelecionada(embalagemSelecionada);
			}

			// A cada loop do produto, eu pego a campanha principal e adiciono o
			// produto nela
			// O objetivo de pegar a campanha a cada loop e poder manter um
			// objeto da campanha com uma lista diferente de produto
			CampanhaDesconto auxCampanha = null;
			try {
				// Each row gets its own copy of the campaign, so the row-specific quantities,
				// discount and sequence set below do not leak between products.
				auxCampanha = (CampanhaDesconto) campanhaDesconto.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			if (!auxCampanha.isUtilizaCodProdPrincipal())
				produto.setQuantidade(dr.getDouble("qtminima"));
			Double qtInseridaAtual = dr.getDoubleOrNull("qtinserida");
			// CheckProdPrincipal stops the search after the first row whose product is its own
			// principal.
			if (auxCampanha.isUtilizaCodProdPrincipal() && CheckProdPrincipal == 0) {
				if (produto.getCodigo() == codprodPrinc) {
					campanhaDesconto.setExisteOprodutoPrincipalNaBase(true);
					auxCampanha.setExisteOprodutoPrincipalNaBase(true);
					CheckProdPrincipal = 1;
				}
			}
			if (qtInseridaAtual != null && qtInseridaAtual > 0) {
				if (utilizaEmbalagem && produto.getEmbalagemSelecionada() != null) {
					// Inserted quantities are in units and become packages here. For example, 24
					// units with a factor of 12 gives 2.
					qtInseridaAtual = qtInseridaAtual / produto.getFatorEmabalagem();
				}
				produto.setQuantidade(qtInseridaAtual);
			}

			auxCampanha.setQtMinima(dr.getDouble("qtminima"));
			auxCampanha.setQtMaxima(dr.getDouble("qtmaxima"));
			auxCampanha.setPercDesconto(dr.getDouble("perdesc"));
			auxCampanha.setProporcionalidade(dr.getString("proporcional").equals("S"));
			auxCampanha.setCodigoProduto(produto.getCodigo());
			auxCampanha.setSequencia(dr.getInt("sequencia"));
			auxCampanha.setQtunit(dr.getDouble("qtunit"));

			if ("MIQ".equals(auxCampanha.getTipoCampanha())) {
				adicionarIntervalos(auxCampanha);
			}

			auxCampanha.setProporcao(dr.getInt("proporcionalidade"));
			// A proportion of 0 becomes 1, so the proportion is never zero.
			if(auxCampanha.getProporcao() == 0){
				auxCampanha.setProporcao(1);
			}
			produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(auxCampanha);

			// Condição exclusiva para campanha PUXADOR
			if (campanhaDesconto.isUtilizaCodProdPrincipal()) {
				// Tratamento para guardar no Map com chave no codigo do
				// produto principal e seus respectivos produtos
				if (checkPorduProd) {
					// Rows flagged as principal open the group keyed by the principal code. Later
					// rows with the same codprodprinc join that group.
					if (lista.get((long) codprodPrinc) == null) {
						lista.put((long) codprodPrinc, new ArrayList<>());
						lista.get((long) codprodPrinc).add(produto);
					} else {
						lista.get((long) codprodPrinc).add(produto);
					}

				} else {
					// A non-principal row only joins a group that already exists. If its principal
					// has not been read yet, the code is recorded as missing, so the query's row
					// order matters.
					if (lista.get((long) codprodPrinc) != null) {
						lista.get((long) codprodPrinc).add(produto);
					} else {
						if ("MIQ".equals(auxCampanha.getTipoCampanha()) && (produto.getCodigoPrincipal() == codprodPrinc)) {
							lista.put((long) produto.getCodigo(), new ArrayList<>());
							lista.get((long) produto.getCodigo()).add(produto);
						} else {
							listaCodProdPrincNmaoEncontrados.add(codprodPrinc);
						}
					}

				}
			} else if (!"MIQ".equals(auxCampanha.getTipoCampanha()) || (lista.get(produto.getCodigoBarras()) == null)) {
				// Tratamento para campanha normal e MIQ, chave sendo o codigo do produto
				lista.put((long) produto.getCodigo(), new ArrayList<>());
				// put replaces any earlier list under the same code, so a repeated codprod keeps
				// only its last row.
				lista.get((long) produto.getCodigo()).add(produto);
			}

		}

		// All rows are read before failing, so the exception carries every principal code that had
		// no group.
		if (!listaCodProdPrincNmaoEncontrados.isEmpty()) {
			throw new CarregarCampanhaException(listaCodProdPrincNmaoEncontrados);
		}

		dr.close();

		return lista;

	}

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
                if (!"MIQ".equals(campanhaDescontoTemp.getTipoCampanha()) || map.get(produto.getCodigoBarras()) == null) {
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

    /**
     * Lists the products that a discount campaign rule applies to. Each product gets its own copy
     * of the campaign, carrying the rule's quantity range and percentage. {FILIALRETIRA},
     * {ESTOQUEDISP} and {FILTRO_SQP} are all filled in before the command runs.
     */
    public List<Produto> listarProdutosCampanhaDescontoSqp(CampanhaDesconto desconto, TipoRegra regra)
            throws CarregarCampanhaException {
        List<Produto> produtos = new ArrayList<>();
        Set<Integer> produtosFaltantes = new HashSet<>();
        List<String> listFiliaisRetira = new Filiais().ObterFiliaisRetiraFilial(App.getFiltroProdutos().getFilial());
        String defineFilialRetiraPadrao = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        boolean bloqueiaVendaEstLoja = selratia.android.BLL.Configuracoes
                .ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false);
        String sql = SQLProdutos.ListarProdutosCampanhaDescontoSqp();

        // Necessario o replace, porque não tem como passar uma lista de String como
        // parametro para a query.
        String filiaisRetira;
        StringBuilder sb;
        List<String> filiaisRetiraValores = new ArrayList<>();
        if (listFiliaisRetira == null) {
            // With no pickup list, the product's own pickup branch is used, falling back to the
            // branch in the product filter.
            filiaisRetira = "ifnull(prod.codfilialretira, :codfilial)";
        } else {
            sb = new StringBuilder();
            for (String p : listFiliaisRetira) {
                // Each pickup branch gets its own parameter named ":codfilretira" + index + "x".
                // The index is the branch's position in filiaisRetiraValores, and the loop further
                // down binds it under the same name. For example, ["1","3"] becomes
                // ":codfilretira0x,:codfilretira1x,".
                sb.append(":codfilretira" + filiaisRetiraValores.size() + "x,");
                filiaisRetiraValores.add(p);
            }
            // Drops the trailing comma. The list must not be empty: with no entries, sb.length() -
            // 1 is -1 and substring throws.
            filiaisRetira = sb.substring(0, sb.length() - 1);
        }
        sql = sql.replace("{FILIALRETIRA}", filiaisRetira);
        // Filtro de filiais aplicado no lugar de {REPLACE}
        String filiaisPermitidas = "";
        int tipoLogica = 0;

        // When BLOQUEIA_VENDA_EST_LOJA is on, the store-front quantity is also subtracted from
        // available stock.
        String replace = bloqueiaVendaEstLoja ? " - ifnull (mxsest.qtfrenteloja, 0)" : "";

        // Each branch sets how available stock is computed. The subquery forms read mxsest and set
        // tipoLogica to 1. The direct form reads the est alias of the main query and leaves
        // tipoLogica at 0.
        if (App.getConfiguracoesPedido().isTotalizaEstoqueListagemProduto()) {
            filiaisPermitidas = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", //$NON-NLS-1$
                    String.valueOf(App.getUsuario().getId()), false, true)
                    ? " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") "
                    : " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
            // Inside this subquery the product table is aliased p, so prod. references in the
            // pickup expression are rewritten. The outer prod.codprod is appended after this
            // replace and stays as it is.
            filiaisRetira = filiaisRetira.replace("prod.", "p.");
            // max(..., 0) clamps each branch row at zero before summing. For example, qtestger 10,
            // qtreserv 4 and qtbloqueada 8 give max(-2, 0) = 0, so a branch never lowers the
            // total.
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from mxsest "
                    + "inner join mxsprodut p on p.codprod = mxsest.codprod "
                    + "where  mxsest.codprod = prod.codprod "
                    + "and mxsest.codfilial in (" + filiaisRetira + " ))";
            tipoLogica = 1;
        } else if (!"0".equals(defineFilialRetiraPadrao)) {
            filiaisPermitidas = SQLFiliais.ObterFiliaisPermitidas();
            filiaisPermitidas = " AND mxsest.codfilial in " +
                    "(ifnull((" + filiaisPermitidas.toLowerCase() +
                    " AND codfilial = :filialretira), (" + filiaisPermitidas.toLowerCase() + ")))";
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest "
                    + "where  mxsest.codprod = prod.codprod "
                    + "and mxsest.codfilial = :codfilial) ";
            tipoLogica = 1;
        } else if (!App.getFiltroProdutos().isUtilizaFilialRetira()) {
            filiaisPermitidas = " ";
            filiaisRetira = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
        } else {
            // Uses the pickup branch mapped to the selling branch, or the selling branch itself
            // when no mapping exists.
            filiaisPermitidas = " AND mxsest.codfilial in (ifnull((select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial), :codfilial)) ";
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest "
                    + "where  mxsest.codprod = prod.codprod {REPLACE}) ";
            tipoLogica = 1;
        }
        // {REPLACE} and {BLOQUEIA_VENDA_EST_LOJA} are filled here and {ESTPEND} just below, so no
        // placeholder is left when the expression goes into the SQL.
        filiaisRetira = filiaisRetira.replace("{REPLACE}", filiaisPermitidas).replace("{BLOQUEIA_VENDA_EST_LOJA}",
                replace);
        String tipoEstoque = " ";
        if (App.getFiltroProdutos().isConsideraEstoquePendente()) {
            // tipoLogica picks the table alias for the pending quantity: mxsest inside the
            // subquery forms, est in the direct form.
            tipoEstoque = tipoLogica != 0 ? filiaisRetira.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ")
                    : filiaisRetira.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
        } else {
            tipoEstoque = filiaisRetira.replace("{ESTPEND}", "");
        }
        // The estoquedisp alias is the column read into setEstoqueDisponivel.
        sql = sql.replace("{ESTOQUEDISP}", tipoEstoque + " as estoquedisp ");
        if (regra != null) {
            sb = new StringBuilder();
            // The part of the rule type before the first "-" selects the filtered column. For
            // example, "F - x" gives "F".
            String referencia = regra.getTipo().split("[-]")[0].trim();

            switch (referencia) {
                case "GP":
                    sb.append(" gru.codgrupo = ");
                    sb.append(":tipovalor");
                    break;
                case "F":
                    sb.append(" prod.codfornec = ");
                    sb.append(":tipovalor");
                    break;
                case "D":
                    sb.append(" prod.codepto = ");
                    sb.append(":tipovalor");
                    break;
                case "S":
                    sb.append(" prod.codsec = ");
                    sb.append(":tipovalor");
                    break;
                case "C":
                    sb.append(" prod.codcategoria = ");
                    sb.append(":tipovalor");
                    break;
                case "SC":
                    sb.append(" prod.codsubcategoria = ");
                    sb.append(":tipovalor");
                    break;
                case "P":
                    sb.append(" prod.codprod = ");
                    sb.append(":tipovalor");
                    break;
                case "LP":
                    sb.append(" prod.codlinhaprod = ");
                    sb.append(":tipovalor");
                    break;
                default:
                    // An unknown prefix does not narrow by rule value. :tipovalor is still bound
                    // below, but this text does not use it.
                    sb.append(" prod.codprod > 0 ");
                    break;
            }
            sb.append("\n");
            sql = sql.replace("{FILTRO_SQP}", sb.toString());
        } else {
            sql = sql.replace("{FILTRO_SQP}", "");
        }

        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, desconto.getCodigo());
        cm.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getFiltroProdutos().getFilial());
        cm.Parameters.add(":utilizafilialretira", DataParameter.DataType.STRING,
                App.getFiltroProdutos().isUtilizaFilialRetira() ? "S" : "N");
        cm.Parameters.add(":filialretira", DataParameter.DataType.STRING, defineFilialRetiraPadrao);
        cm.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        cm.Parameters.add(":regiao", DataParameter.DataType.NUMBER, App.getPedido().getNumRegiao());
        for (int i = 0; i < filiaisRetiraValores.size(); i++) {
            cm.Parameters.add(":codfilretira" + i + "x", DataParameter.DataType.STRING, filiaisRetiraValores.get(i));
        }
        if (regra != null) {
            cm.Parameters.add(":tipovalor", DataParameter.DataType.STRING, String.valueOf(regra.getTipoValor()));
        }
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setCodigoPrincipal(0);
            produto.setCodigoBarras(reader.getLong("codauxiliar"));
            produto.setEmbalagem(reader.getString("embalagem"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            // The percentage is stored as a fraction, so a rule discount of 5 becomes 0.05.
            produto.setPercDescontoCalculado(regra.getDesconto() / 100.0);
            produto.setEstoqueDisponivel(reader.getDouble("estoquedisp"));
            produto.setTipoDesconto(regra.getSiglaTipo());
            produto.setPercDescontoFlexivel(reader.getDouble("perdescmax"));
            // A per-product copy lets the range, product code and intervals set below differ per
            // product without changing the shared desconto.
            CampanhaDesconto camp = UtilFuncoes.clonar(desconto, CampanhaDesconto.class);
            Double qtembmax = reader.getDoubleOrNull("qtinserida");
            // Only a positive qtinserida sets the quantity. Null or zero leaves the product's
            // default.
            if (qtembmax != null && qtembmax > 0) {
                produto.setQuantidade(qtembmax);
            }
            camp.setQtMinima(regra.getFaixaInicio());
            camp.setQtMaxima(regra.getFaixaFim());
            camp.setPercDesconto(regra.getDesconto() / 100.0);
            camp.setProporcionalidade(reader.getString("proporcional").equals("S"));
            camp.setCodigoProduto(produto.getCodigo());
            camp.setQtunit(reader.getDouble("qtunit"));
            camp.setRegraCampanhaSqpSelecionada(regra);
            // adicionarIntervalos filters by the campaign code and the product code, so it must
            // run after setCodigoProduto above.
            if ("MIQ".equals(camp.getTipoCampanha())) {
                adicionarIntervalos(camp);
            }

            camp.setProporcao(reader.getInt("proporcionalidade"));
            // A zero proportion is stored as 1.
            if (camp.getProporcao() == 0) {
                camp.setProporcao(1);
            }

            produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(camp);
            produtos.add(produto);
        }
        if (!produtosFaltantes.isEmpty()) {
            throw new CarregarCampanhaException(produtosFaltantes);
        }
        return produtos;
    }

    /**
     * Loads the destination-state tax settings for an origin tax code. Returns null when no row
     * matches. Only the first row is read.
     */
    public TributacaoProduto carregarTributacaoPartilhaDestino(String ufDestino, int codTribOrigem) {
        TributacaoProduto tp = new TributacaoProduto();

        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(SQLProdutos.CarregarTributacaoPartilhaDestino());
        cm.Parameters.add(":triborig", DataParameter.DataType.NUMBER, codTribOrigem);
        cm.Parameters.add(":ufdestino", DataParameter.DataType.STRING, ufDestino);

        DataReader reader = DBManager().getDbReader(cm);

        if (reader.Read()) {
            tp.setCodST(reader.getInt("CODST"));
            tp.setCodFiscal(reader.getIntOrNull("CODFISCAL"));
            tp.setCodFiscalInterestadual(reader.getIntOrNull("CODFISCALINTER"));
            tp.setCodIcmPF(reader.getDoubleOrNull("CODICMPF"));
            tp.setCodIcmPJ(reader.getDoubleOrNull("CODICM"));
            tp.setCodIcmRural(reader.getDoubleOrNull("CODICMPRODRURAL"));
            tp.setCodIcmTAB(reader.getDoubleOrNull("CODICMTAB"));
            tp.setCodIcmTABPF(reader.getDoubleOrNull("CODICMTABPF"));
            tp.setCodIcmDifer(reader.getDoubleOrNull("CODICMDIFER"));
            tp.setSitTributaria(reader.getString("SITTRIBUT"));
            tp.setPercDescontoCusto(reader.getDouble("PERDESCCUSTO"));
            tp.setPercDescontoIsentoICMS(reader.getDouble("PERDESCICMISENCAO"));
            tp.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            tp.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));
            tp.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            tp.setTipoCalculoGNRE(reader.getString("TIPOCALCULOGNRE"));
            tp.setPercDescRepasse(reader.getDouble("PERDESCREPASSE"));
            tp.setPercReducaoBase(reader.getDouble("PERCBASERED"));
            tp.setPercAcrescimoFUNCEP(reader.getDouble("PERACRESCIMOFUNCEP"));

            tp.setAplicaAcresPFJuridica("S".equals(reader.getStringOrNull("APLICAACRESPFJURIDICA")));

            return tp;
        }

        return null;
    }

    public List<EstoqueFilial> obterEstoqueFiliais(long codProd, int codUsuario) {
        String sql = SQLFiliais.EstoqueFiliais();
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
        cm.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codUsuario);
        String estoque = "";

        // When this setting is on for branch "99", the pending quantity joins the reserved and
        // blocked amounts in the stock expression.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_BLOQUEIAVENDAESTPENDENTE", false)) {
            estoque = " (IFNULL (qtreserv, 0) + IFNULL (qtbloqueada, 0) {ESTPEND}) "
                    .replace("{ESTPEND}", " + IFNULL(qtpendente,0) ");
        } else {
            estoque = " (IFNULL (qtreserv, 0) + IFNULL (qtbloqueada, 0) {ESTPEND}) "
                    .replace("{ESTPEND}", "");
        }

        sql = sql.replace("{ESTOQUE}", estoque);

        cm.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cm);
        List<EstoqueFilial> lstEstoque = new ArrayList<>();
        while (reader.Read()) {
            EstoqueFilial est = new EstoqueFilial();
            est.setFilial(String.format("%s - %s",
                    reader.getInt("codfilial"),
                    reader.getString("razaosocial")));
            est.setQuantidade(reader.getDouble("qt"));
            lstEstoque.add(est);
        }
        return lstEstoque;
    }

    public List<ValidadeProdutoWMS> obterValidadeProdutoWMS(long codProd) {
        StringBuilder sql = new StringBuilder();
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBIR_VALIDADE_WMS_VENCIDA", false)) {
            sql.append("SELECT * FROM MXSVALIDADEWMS WHERE CODPROD =" + codProd + " \n");
        } else {
            sql.append("SELECT * FROM MXSVALIDADEWMS WHERE CODPROD =" + codProd
                    + " AND DATA >= DATE('now') ORDER BY DATA ASC\n");
        }
        // Caso a configuração EXIBIR_VALIDADE_WMS_VENCIDA seja true, irá exibir as
        // validades já vencidas. Mantém, caso contrário, o comportamento antigo.
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql.toString());

        DataReader reader = DBManager().getDbReader(cm);
        List<ValidadeProdutoWMS> validades = new ArrayList<>();

        while (reader.Read()) {
            ValidadeProdutoWMS validade = new ValidadeProdutoWMS();
            validade.setFilial(reader.getString("codfilial"));
            // The stored date is turned into a dd/MM/yyyy string for display.
            validade.setData(DateUtils.formatDate(reader.getString("data"), "dd/MM/yyyy"));
            validade.setQuantidade(reader.getDouble("qtde"));
            validades.add(validade);
        }
        reader.close();
        return validades;
    }

    /**
     * Returns the nearest validity date from today onward, or null when there is none.
     * EXIBE_VALIDADE_PRODUTO_WMS (default "S") chooses between WMS validity rows and the product's
     * own expiry date.
     */
    public Date obterValidadeMaisProxima(long codProd) {
        String sql;
        String confExibirValidadeProdutoWMS = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "EXIBE_VALIDADE_PRODUTO_WMS", "S");

        if ("S".equals(confExibirValidadeProdutoWMS)) {
            sql = "SELECT DATA AS data FROM MXSVALIDADEWMS WHERE CODPROD = "
                    + codProd + " AND DATA >= DATE('now') ORDER BY DATA ASC LIMIT 1";
        } else {
            sql = "SELECT DTVENC AS data FROM MXSPRODUT WHERE CODPROD = "
                    + codProd + " AND DTVENC >= DATE('now') LIMIT 1";
        }
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cm);
        Date validade = null;
        // LIMIT 1 means this loop reads at most one row.
        while (reader.Read()) {
            validade = reader.getDateOrNull("data");
        }
        reader.close();
        return validade;
    }

    /**
     * Lists only point campaigns for the product that end today or later, with the soonest end
     * first.
     */
    public List<CampanhasPontos> obterCampanhasPontuacao(long codProd) {
        String sql = "SELECT DISTINCT mxspromoi.codpromocao,\n" +
                "                dtinicio,\n" +
                "                dtfim,\n" +
                "                qtpontosvalor AS qtde\n" +
                "FROM MXSPROMOI\n" +
                "INNER JOIN mxspromoc ON mxspromoc.codpromocao = mxspromoi.codpromocao\n" +
                "WHERE CODPROD = \n" + codProd + "  AND MXSPROMOC.DTFIM >= DATE('now')\n" +
                "ORDER BY MXSPROMOC.DTFIM ASC";

        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        List<CampanhasPontos> listCampanhasPontos = new ArrayList<>();
        while (reader.Read()) {
            CampanhasPontos campanhasPontos = new CampanhasPontos();
            campanhasPontos.setQuantidadepontos(reader.getDouble("qtde"));
            campanhasPontos.setCodigocampanha(reader.getDouble("codpromocao"));
            campanhasPontos.setDtinicio(reader.getDateOrNull("dtinicio"));
            campanhasPontos.setDtfim(reader.getDateOrNull("dtfim"));
            listCampanhasPontos.add(campanhasPontos);
        }

        return listCampanhasPontos;
    }

    /**
     * Returns 1 both when the package unit is null (ifnull in the SQL) and when no active package
     * row exists (null scalar).
     */
    public double getQtUnitEmbalagem(long codPrecoFixo) {
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codprecofixo", DataParameter.DataType.NUMBER, codPrecoFixo);
        cm.setCommandText(
                "select * from (select ifnull(qtunit, 1) as qtunit from mxsembalagem where codauxiliar in (select codauxiliar from mxsprecoprom where codprecoprom = :codprecofixo ) and dtinativo IS NULL)");

        Double qtunit = cm.ExecuteScalarDouble();
        if (qtunit == null)
            qtunit = 1d;
        return qtunit;
    }

    /**
     * Binds each available branch of the order as ":filbrinde" + index + "x" and places the list
     * at {PARAMFILIAL}. For example, two branches give ":filbrinde0x, :filbrinde1x".
     */
    public List<BrindeInfo> carregarInformacaoBrinde(Produto produto, Pedido pedido) {
        List<BrindeInfo> brindeInfos = new ArrayList<>();
        String sql = SQLProdutos.CarregarInformacaoBrinde();
        DataCommand cm = DBManager().GetCommand();

        cm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cm.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        cm.Parameters.add(":codsuperv", DataParameter.DataType.NUMBER,
                pedido.getRepresentante().getSupervisor().getCodigo());

        String codFilial = "";
        int indiceFilial = 0;
        for (Filial f : pedido.getFiliaisDisponiveis()) {
            String nomeParametro = ":filbrinde" + indiceFilial + "x";
            cm.Parameters.add(nomeParametro, DataParameter.DataType.STRING, String.valueOf(f.getCodigo()));
            codFilial += " " + nomeParametro + ",";
            indiceFilial++;
        }
        // After trimming, only the trailing comma is left to remove. With no branches the string
        // stays empty.
        codFilial = codFilial.trim(); // Remove espaços em branco do início e do final da string.

        if (codFilial != "" && codFilial.charAt(codFilial.length() - 1) == ',') {
            // verifica se o ultimo caracter é a vírgula
            codFilial = codFilial.substring(0, codFilial.length() - 1);
        }
        sql = sql.replace("{PARAMFILIAL}", codFilial.toString());

        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        while (reader.Read()) {
            BrindeInfo brinde = new BrindeInfo();
            brinde.setCodBrinde(reader.getInt("codigo"));
            brinde.setTipoBrinde(reader.getInt("tipo"));
            brinde.setDescricao(reader.getString("descricao"));
            brindeInfos.add(brinde);
        }
        reader.close();

        return brindeInfos;
    }

    /**
     * Builds a label "code - description" with the sum of price times quantity over the order
     * items tied to this campaign. If no row is read, the result is null.
     */
    public GenericObject calcularCampanhaDesconto(int codigoCampanha) {
        String sql = "SELECT SUM(PRECOVENDA * QUANTIDADE) as total, C.DESCRICAO as descricao " +
                "FROM MXSITEMPEDIDO I " +
                "INNER JOIN MXSDESCONTOC C " +
                "ON I.CAMPANHADESCONTO = C.CODIGO " +
                "WHERE CAMPANHADESCONTO = '" + String.valueOf(codigoCampanha) + "'";
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);
        GenericObject campanha = null;
        while (reader.Read()) {
            campanha = new GenericObject(
                    String.valueOf(codigoCampanha) + " - " + reader.getString("descricao"),
                    reader.getDouble("total"));
        }
        reader.close();
        return campanha;
    }

    /**
     * Adds the campaign's quantity intervals for one product. Rows come by tipodesconto
     * descending, then perdesc ascending.
     */
    public void adicionarIntervalos(CampanhaDesconto campanha) {
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":CODIGO", DataParameter.DataType.NUMBER, campanha.getCodigo());
        cm.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, campanha.getCodigoProduto());
        cm.setCommandText(
                "SELECT * FROM MXSDESCONTOI WHERE CODIGO = :CODIGO AND CODPROD = :CODPROD order by tipodesconto desc, perdesc asc");
        DataReader reader = DBManager().getDbReader(cm);
        boolean modificar = false;
        while (reader.Read()) {
            // Once an "F" row has been read, only "F" rows are added. Rows read before the first
            // "F" are kept.
            if (!modificar)
                modificar = reader.getString("tipodesconto").equals("F");
            if (!modificar || (modificar && reader.getString("tipodesconto").equals("F"))) {
                campanha.adicionarIntervalo(reader.getDouble("qtminima"), reader.getDouble("qtmaxima"),
                        reader.getDouble("perdesc"));
            }
        }
        reader.close();
    }

    public List<selratia.android.Entity.ComissaoProgressivaRCA> listarComissaoProgressiva() {
        String sql;
        DataCommand command = DBManager().GetCommand();
        sql = SQLProdutos.ListarComissoesProgressivaRca();
        command.setCommandText(sql);
        // Progressive commission bands are limited to the logged-in user's RCA.
        command.Parameters.add("codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());

        DataReader reader;
        reader = DBManager().getDbReader(command);

        List<selratia.android.Entity.ComissaoProgressivaRCA> rcas = null;
        rcas = new ArrayList<selratia.android.Entity.ComissaoProgressivaRCA>();

        while (reader.Read()) {

            rcas.add(new ComissaoProgressivaRCA(reader.getStringOrNull("PRODUTO"),
                    reader.getStringOrNull("DEPTO"),
                    reader.getStringOrNull("SECAO"),
                    reader.getDouble("PERCDESCINI"),
                    reader.getDouble("PERCDESCFIM"),
                    reader.getDouble("PERCOM")));
        }

        reader.close();
        return rcas;
    }

    public Double[] ObterPercentualProfissional(int seq) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, seq);
        command.setCommandText("SELECT percent, percent2 FROM mxsnomeprofissional WHERE dttermino IS NULL AND codusur = :codusur AND tipovend = 'P'");
        Double[] retorno = null;
        DataReader reader = DBManager().getDbReader(command);
        // Only active entries (no dttermino) of type 'P' for this codusur are read. The last row
        // wins, and null means no active entry.
        while (reader.Read()) {
            retorno = new Double[]{
                    reader.getDouble("percent"),
                    reader.getDouble("percent2")
            };
        }

        reader.close();
        return retorno;
    }

    public GenericComissaoProssifional ObterPercentualProfissional(String tipo, String filial, int codProd, int codTerceiro, int codCli) {
        String sql = "";

        // Only P, TC and TCP choose a query. Any other tipo leaves the command text empty and
        // binds no parameters.
        switch (tipo) {
            case "P":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalProduto();
                break;
            case "TC":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalTerceiroCliente();
                break;
            case "TCP":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalTerceiroClienteProduto();
                break;
        }

        DataCommand command = DBManager().GetCommand();

        command.setCommandText(sql);
        // Each tipo binds exactly the placeholders its query uses. A query that gains a
        // placeholder needs a matching add here.
        switch (tipo) {
            case "P":
                command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                break;
            case "TC":
                command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCli);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                command.Parameters.add(":codterceiro", DataParameter.DataType.NUMBER, codTerceiro);
                break;
            case "TCP":
                command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCli);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                command.Parameters.add(":codterceiro", DataParameter.DataType.NUMBER, codTerceiro);
                command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
                break;
        }

        DataReader reader = DBManager().getDbReader(command);
        GenericComissaoProssifional result = null;

        // With several matching rows the last one wins. With none, null is returned.
        while (reader.Read()) {
            result = new GenericComissaoProssifional(
                    reader.getDouble("prioridade"), reader.getDouble("percom"), tipo
            );
        }
        reader.close();
        return result;
    }

    public List<Produto> ListarProdMixIdeal(String depto, String regiao, String codAtiv, String codcategoria, int codsec) {

        DataCommand command = DBManager().GetCommand();

        // Removing {PARAMS} runs the query with no extra filter clause.
        command.setCommandText(SQLProdutos.ListarProdutosMixIdeal().replace("{PARAMS}", ""));
        command.Parameters.add("codepto", DataParameter.DataType.STRING, depto);
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codAtiv);
        command.Parameters.add("codcategoria", DataParameter.DataType.STRING, codcategoria);
        command.Parameters.add("codsec", DataParameter.DataType.STRING, codsec);
        DataReader reader = DBManager().getDbReader(command);
        List<Produto> retorno = new ArrayList<Produto>();

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));

            retorno.add(produto);

        }
        return retorno;
    }

    public List<Produto> ListarProdMixIdealSemFiltro(String regiao, String codativ) {

        DataCommand command = DBManager().GetCommand();

        // Removing {PARAMS} runs the query with no extra filter clause.
        command.setCommandText(SQLProdutos.ListarProdutosMixIdealSemFiltro().replace("{PARAMS}", ""));
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codativ);
        DataReader reader = DBManager().getDbReader(command);
        List<Produto> retorno = new ArrayList<Produto>();

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            retorno.add(produto);

        }
        reader.close();
        return retorno;
    }

    public List<Produto> listarMixIdealSugest(String codativ, String regiao, String codcli) {
        String sql;

        List<Produto> prods = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();


        sql = SQLCategoriasProduto.ListarMixIdealSugestao();
        command.setCommandText(sql);
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codativ);
        command.Parameters.add("codcli", DataParameter.DataType.STRING, codcli);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            prods.add(produto);

        }
        reader.close();
        return prods;
    }

    public List<ComissaoProgressivaProduto> listarComissaoProgressivaProduto(Pedido pedido, Produto produto) {
        DataCommand command = DBManager().GetCommand();
        String sql = SQLProdutos.ListarComissoesProgressivaProduto();

        sql = sql.replace("{PARAMS}", "");

        DataCommand commandInformacoesProduto = DBManager().GetCommand();
        commandInformacoesProduto.setCommandText("SELECT CODEPTO as departamento, CODSEC as secao FROM MXSPRODUT" +
                " WHERE CODPROD = :CODPROD");
        commandInformacoesProduto.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, produto.getCodigo());
        DataReader informacaoProdutoReader = DBManager().getDbReader(commandInformacoesProduto);
        String departamentoProduto = null;
        String secaoProduto = null;
        // If the product is not in MXSPRODUT, both values stay null, no RD or RS row can match,
        // and only RP rows survive. If several rows come back, the last one wins.
        while (informacaoProdutoReader.Read()) {
            // Converted to text so it can be compared with the codepto and codsec strings read
            // from the commission rows.
            departamentoProduto = String.valueOf(informacaoProdutoReader.getIntOrNull("departamento"));
            secaoProduto = String.valueOf(informacaoProdutoReader.getIntOrNull("secao"));
        }
        informacaoProdutoReader.close();

        command.setCommandText(sql);

        command.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        command.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, produto.getCodigo());
        command.Parameters.add("CODUSUR", DataParameter.DataType.STRING, App.getRepresentante().getCodigo());

        DataReader reader = DBManager().getDbReader(command);

        List<ComissaoProgressivaProduto> comissaoProgressiva = new ArrayList<>();


        while (reader.Read()) {
            reader.getIntOrNull("codprod");
            String tipo = reader.getString("tipo");
            // RD and RS rows cover a whole department or section, so their codprod is taken from
            // the product passed in rather than from the row (see obterCodigoProduto).
            boolean isNaoUsaProdutoInformado = (tipo.equals("RD") || tipo.equals("RS"));

            ComissaoProgressivaProduto comissaoProgressivaProduto = new ComissaoProgressivaProduto();


            comissaoProgressivaProduto.setCodprod(obterCodigoProduto(isNaoUsaProdutoInformado, reader, produto));
            comissaoProgressivaProduto.setDtfim(reader.getDateOrNull("dtfim"));
            comissaoProgressivaProduto.setDtinicio(reader.getDateOrNull("dtinicio"));
            comissaoProgressivaProduto.setPerdescini(reader.getDouble("perdescini"));
            comissaoProgressivaProduto.setPerdescfim(reader.getDouble("perdescfim"));
            comissaoProgressivaProduto.setPercom(reader.getDouble("percom"));
            comissaoProgressivaProduto.setPercomext(reader.getDouble("percomext"));
            comissaoProgressivaProduto.setPercomint(reader.getDouble("percomint"));
            comissaoProgressivaProduto.setTipo(tipo);
            comissaoProgressivaProduto.setCodigoDepartamento(reader.getStringOrNull("codepto"));
            comissaoProgressivaProduto.setCodigoSecao(reader.getStringOrNull("codsec"));

            // Only RD rows whose department matches the product's, RS rows whose section matches
            // it, and every RP row are kept. Any other tipo is dropped. The match compares
            // strings, so codepto must read exactly like the decimal form of the product's
            // department (12 matches "12", not "012").
            if ((tipo.equals("RD") && departamentoProduto != null && comissaoProgressivaProduto.getCodigoDepartamento() != null &&
                    comissaoProgressivaProduto.getCodigoDepartamento().equals(departamentoProduto)) ||
                    (tipo.equals("RS") && secaoProduto != null && comissaoProgressivaProduto.getCodigoSecao() != null &&
                            comissaoProgressivaProduto.getCodigoSecao().equals(secaoProduto)) ||
                    (tipo.equals("RP"))) {
                comissaoProgressiva.add(comissaoProgressivaProduto);
            }
        }

        reader.close();
        return comissaoProgressiva;

    }

    /**
     * RD and RS rows take the requested product's code, while other types take the code stored on
     * the row.
     */
    public final int obterCodigoProduto(boolean isNaoUsaProdutoInformado, DataReader reader, Produto produto) {
        return isNaoUsaProdutoInformado ? produto.getCodigo() : reader.getInt("codprod");
    }

    public double getNumItensProdutosNoPedido(int numRegiao) {

        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, numRegiao);
        // Sum of the basket quantities for order items that belong to a basket of this region,
        // plus one for each item outside those baskets. Two basket items with QT_PROD_CESTA 3 and
        // 2 and four loose items give 3 + 2 + 4 = 9.
        command.setCommandText("select ifnull(sum(c.QT_PROD_CESTA), 0) + (select count(codigo) from mxsitempedido ii where codigo not in(select cc.codprod from mxstabprcesta cc where cc.numregiao = :numregiao)) from mxsitempedido i left join mxstabprcesta c on i.codigo = c.codprod where c.numregiao = :numregiao");
        Double val = command.ExecuteScalarDouble();
        if (val == null)
            return 0d;
        else
            return val;
    }

    public void gravarLogFatorEmb(Produto produto, StackTraceElement[] trace, boolean insercao, boolean usarFator, double quantidade) {

        try {
            DBManager().TransactionBegin();

            // Serialized before any write, so a serialization failure rolls back a transaction
            // that has written nothing.
            byte[] stacktrace = JSONSerializationManager.SerializeAndGZipObject(trace, null);

            DataCommand command = DBManager().GetCommand();
            command.Parameters.clear();
            // The insert and the later stack trace update run in one transaction. On an empty
            // table ifnull yields 0, so the first codlog is 1.
            command.setCommandText("select ifnull(max(codlog),0) from mxslogfatorembalagem");
            Integer max = command.ExecuteScalarInteger();
            int codlog = max + 1;
            command.setCommandText(SQLLogs.SalvarLogFatorEmbalagem());
            command.Parameters.add(":codlog", DataParameter.DataType.NUMBER, codlog);
            command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            command.Parameters.add(":pvenda", DataParameter.DataType.NUMBER, produto.getPrecoVenda());
            command.Parameters.add(":ptabela", DataParameter.DataType.NUMBER, produto.getPrecoTabela());
            command.Parameters.add(":fator", DataParameter.DataType.NUMBER, quantidade);
            command.Parameters.add(":insercaoped", DataParameter.DataType.STRING, insercao ? "S" : "N");
            command.Parameters.add(":permitefatorqtde", DataParameter.DataType.STRING, !usarFator ? "N" : "S");
            command.Parameters.add(":data", DataParameter.DataType.DATETIME, Calendar.getInstance().getTime());
            // Without a current order the log records order number 0.
            command.Parameters.add(":numped", DataParameter.DataType.NUMBER, App.getPedido() != null ? App.getPedido().getNumPedido() : 0L);
            // The row is inserted with placeholder text. The compressed bytes replace it in the
            // UPDATE below, keyed on the same codlog, so both statements must keep using that
            // value.
            command.Parameters.add(":stacktrace", DataParameter.DataType.STRING, "X");

            command.ExecuteNonQuery();

            command.Parameters.clear();

            // grava o stacktrace compactado como blob no registro recém-inserido
            DBManager().GetConnection().execSQL("UPDATE mxslogfatorembalagem SET stacktrace = ? WHERE codlog = ?", new Object[]{stacktrace, codlog});
            DBManager().TransactionCommit();

        } catch (Exception ex) {
            DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }

    }

    /**
     * True as soon as at least one row has this codprod.
     */
    public boolean ExisteProdutoNaBase(int codprod) {
        DataManager manager = new DataManager();
        DataCommand command = manager.GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM mxsprodut WHERE CODPROD = " + codprod);
        Integer ret = null;
        ret = command.ExecuteScalarInteger();
        return ret > 0;
    }

    public List<ProdutoAlteracaoPreco> getAlteracaoPreco(Integer numregiao) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, numregiao);
        command.setCommandText("select a.codprod, b.descricao \n" +
                "from mxstabpr a, mxsprodut b\n" +
                "where a.codprod=b.codprod \n" +
                "and DATE(a.dtultaltpvenda) = DATE('now', 'start of day', '-1 day')\n" +
                "and a.numregiao = :numregiao order by b.descricao;");
        DataReader reader = DBManager().getDbReader(command);
        List<ProdutoAlteracaoPreco> produtoAlteracaoPrecos = new ArrayList<>();
        ProdutoAlteracaoPreco produtoAlteracaoPreco;
        while (reader.Read()) {
            produtoAlteracaoPreco = new ProdutoAlteracaoPreco(
                    reader.getLong("codprod"), reader.getString("descricao")
            );
            produtoAlteracaoPrecos.add(produtoAlteracaoPreco);
        }

        return produtoAlteracaoPrecos;
    }


    public Double CarregarPMCporUF(int idproduto, String estadoCliente) {
        DataCommand command = DBManager().GetCommand();
        String sql = SQLProdutos.CarregarPMCporUF();
        command.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, idproduto);
        command.Parameters.add(":UF", DataParameter.DataType.STRING, estadoCliente);
        command.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(command);

        // Returns 0.0, not null, when the product has no PMC for the state. With several rows the
        // last one wins.
        Double result = 0.0d;
        while (reader.Read()) {
            result = reader.getDouble(0);
        }
        return result;
    }

    /**
     * A null agrupprodutfornec counts as 'N'. One flagged pre-order is enough to return true.
     */
    public boolean isPrePedidoAgrupadoPorFornecedor() {
        DataManager manager = new DataManager();
        DataCommand command = manager.GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM MXSPREPEDIDO WHERE IFNULL(agrupprodutfornec, 'N') = 'S'");
        Integer ret = null;
        ret = command.ExecuteScalarInteger();
        return ret > 0;
    }

    public double PegarPrecoCarcaca(int codInservivel) {
        DataCommand command = DBManager().GetCommand();
        // The price is weight times unit sale value: peso 2.5 and vlvenda 4.0 give 10.0. An
        // unknown codinservivel gives 0.0.
        command.setCommandText("SELECT (peso * vlvenda) as result FROM MXSINSERVIVEL WHERE codinservivel = :codinservivel");
        command.Parameters.add(":codinservivel", DataParameter.DataType.NUMBER, codInservivel);
        DataReader reader = DBManager().getDbReader(command);
        double result = 0.0;
        while (reader.Read()) {
            result = reader.getDouble("result");
        }
        reader.close();
        return result;
    }

    public selratia.android.Entity.Carcaca listarMovimentacaoCarcaca(int codcli) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(CarcacaSQL.INSTANCE.SQL());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli);
        DataReader reader = DBManager().getDbReader(command);

        selratia.android.Entity.Carcaca carcaca = null;
        // With several rows the last one wins. With none, null is returned.
        while (reader.Read()) {
            carcaca = new selratia.android.Entity.Carcaca();
            carcaca.setCodigoCliente(reader.getInt("codcli"));
            carcaca.setNomeCliente(reader.getString("cliente"));
            // Only an exact "S" marks overdue movement. Any other value, including null, counts as
            // none.
            carcaca.setTemMovimentacaoVencida("S".equals(reader.getString("temmovvencido")));
        }

        reader.close();
        return carcaca;
    }

    public int obterLegenda(Pedido pedido, Produto produto) {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.obterLegenda());

        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getNumRegiao());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        command.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        command.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());

        command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());

        return command.ExecuteScalarInteger();
    }

    public CodigosExtra obterCodigosExtra(int idproduto) {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.obterCodigosExtra());
        command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, idproduto);
        DataReader reader = new DataManager().getDbReader(command);

        // Only the first row is used. A product with no row yields an empty CodigosExtra instead
        // of null.
        if (reader.Read()) {
            return new CodigosExtra(
                    reader.getInt("codprod"),
                    reader.getInt("codfornec"),
                    reader.getInt("codsec"),
                    reader.getInt("codepto"),
                    reader.getInt("codprodprinc"),
                    reader.getDouble("pesobruto")
            );
        }
        return new CodigosExtra();
    }

    public void carregarVariaveisMotor(TributacaoProduto tributacao, DataReader reader, Produto p, boolean PerformRefresh, TributacaoProduto tributcaoReverso) {
        tributacao.setFormula(reader.getString("formula"));
        tributacao.setFormulabasest(reader.getString("formulabasest"));
        tributacao.setFormulafecp(reader.getString("formulafecp"));
        tributacao.setFormulaBaseFecp(reader.getString("formulabasefecp"));
        tributacao.setFormulaipi(reader.getString("formulaipi"));
        tributacao.setFormulast(reader.getString("formulast"));

        // On a first load, the direct, reverse and sale variable sets start as separate copies of
        // the same values. Changing one later does not touch the others.
        if (!PerformRefresh) {
            HashMap<String, String> vars = getParametrosFormula(reader, p, PerformRefresh);
            // A shallow clone is enough because the keys and values are immutable strings.
            HashMap<String, String> varsReverso = (HashMap<String, String>) vars.clone();

            HashMap<String, String> varsVenda = (HashMap<String, String>) vars.clone();
            tributacao.setVariaveisTributacao(vars);
            tributacao.setVariaveisTributacaoReverso(varsReverso);
            tributacao.setVariaveisTributacaoVenda(varsVenda);
        } else {
            HashMap<String, String> vars = getParametrosFormula(reader, p, PerformRefresh);
            HashMap<String, String> varsReverso = (HashMap<String, String>) vars.clone();

            if (!tributcaoReverso.getSt().isUtilizamotorcalculo()) {
                tributacao.setVariaveisTributacao(vars);
            }

            tributcaoReverso.setVariaveisTributacaoReverso(varsReverso);
        }
    }

    public String getValorPercentualFormulas(Double valor) {
        // valor must not be null, because the comparison unboxes it. Zero becomes "100.0" and any
        // other value is scaled by 100: 0.18 gives "18.0", and 0.07 gives "7.000000000000001"
        // because of binary rounding.
        return valor == 0.0 ? String.valueOf(100.) : String.valueOf(valor * 100);
    }

    public String getValorNVLFormulas(Double valor) {
        // Unlike getValorPercentualFormulas, both null and zero map to "0.0". Other values are
        // scaled by 100.
        return valor == null || valor == 0.0 ? String.valueOf(0.0) : String.valueOf(valor * 100);
    }

    /**
     * Builds the placeholder map consumed by the formula engine. Every value is a string, and a
     * later put on the same key replaces the earlier one. App.getPedido() with its filial,
     * cliente, endereço and ramo de atividade is dereferenced directly, so an order must be loaded
     * before this is called.
     */
    public HashMap<String, String> getParametrosFormula(DataReader dbReader, Produto produto, boolean usarMotorCalculo) {
        HashMap<String, String> input = new HashMap<>();

        input.put("[PAUTATAB]", String.valueOf(dbReader.getDouble("PAUTA")));
        // Rates are read as fractions and passed as percentages, so 0.18 becomes "18.0" and 0
        // becomes "0.0".
        input.put("[ALIQICMS1TAB]", String.valueOf(dbReader.getDouble("ALIQICMS1") * 100));
        input.put("[ALIQICMS2TAB]", String.valueOf(dbReader.getDouble("ALIQICMS2") * 100));
        input.put("[IVATAB]", String.valueOf(dbReader.getDouble("PERCIVA") * 100.0));
        input.put("[PERCBASEREDST]", getValorPercentualFormulas(dbReader.getDouble("PERCBASEREDST")));
        input.put("[PERCBASERED]", getValorPercentualFormulas(dbReader.getDouble("PERCBASERED")));
        input.put("[PERCBASEREDST2TRANSF]", "100.0");
        input.put("[VLULTENTMES]", String.valueOf(produto.getValorUltimaEntradaMes()));
        input.put("[PERACRESCIMOFUNCEP]", getValorNVLFormulas(dbReader.getDouble("PERACRESCIMOFUNCEP")));
        input.put("[VLFRETEIPI]", "0.0");
        input.put("[VLFRETE]", "0.0");
        input.put("[VLOUTRASDESP]", "0.0");

        if (App.getPedido().getFilial().getEndereco().getUf() != App.getPedido().getCliente().getEndereco().getUf()) {
            input.put("[PAUTAICMS]", "0.0");
        } else {
            input.put("[PAUTAICMS]", "0.0");
        }

        input.put("[VLIPIPORKGVENDATAB]", dbReader.getDoubleOrNull("vlipiporkg") == null ? "0" : String.valueOf(dbReader.getDoubleOrNull("vlipiporkg")));
        input.put("[PESOBRUTO]", String.valueOf(produto.getPesoBruto()));
        input.put("[VLPAUTAIPIVENDATAB]", String.valueOf(dbReader.getDoubleOrNull("vlpauta") == null ? 0.0 : dbReader.getDoubleOrNull("vlpauta")));
        input.put("[PERCIPIVENDATAB]", String.valueOf(getValorNVLFormulas(dbReader.getDoubleOrNull("percipi"))));
        input.put("[CONDVENDA]", String.valueOf(App.getPedido().getTipoVenda().getCodigo()));
        input.put("[VLIPIPAUTATV10TAB]", "0.0");
        input.put("[APLICAPERCREDALIQIPI]", "N");
        input.put("[VLIPIPAUTATV10TAB]", "0.0");
        input.put("[PERCREDALIQIPI]", "0.0");
        input.put("[PERACRESBASEIPI]", "0.0");
        input.put("[UFCLIENTE]", App.getPedido().getCliente().getEndereco().getUf());
        input.put("[MARGEMMVA]", getValorNVLFormulas(App.getPedido().getCliente().getRamoAtividade().getCnae().getMva()));
        input.put("[PERCARGATRIBMEDIA]", getValorNVLFormulas(App.getPedido().getCliente().getRamoAtividade().getCnae().getPercCargaTributariaMedia()));
        input.put("[UFFILIAL]", App.getPedido().getFilial().getEndereco().getUf());
        input.put("[VLDESCICMISENCAO]", "0.0");
        input.put("[VLDESCREDUCAOPIS]", "0.0");
        input.put("[VLDESCREDUCAOCOFINS]", "0.0");
        input.put("[VLDESCSUFRAMA]", "0.0");
        input.put("[INDICECOMPBASESTMT]", getValorNVLFormulas(dbReader.getDouble("indicecompbasestmt")));
        input.put("[INDICECOMPBASESTMG]", getValorNVLFormulas(dbReader.getDouble("indicecompbasestmg")));
        input.put("[PRECOMAXCONSUM]", String.valueOf(produto.getPrecoMaxConsum()));
        input.put("[PERCBASESTRJ]", getValorNVLFormulas(dbReader.getDouble("PERCBASESTRJ")));

        String cod = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialString(App.getPedido().getFilial().getCodigo(), "VALORMEDIOSTPRECIFIC", "");

        // usarContSemSt ends up true when VALORMEDIOSTPRECIFIC is "C", or whenever precificação
        // validation is off, whatever the setting.
        Boolean maximaValidarPrecific = (App.getPedido() != null && App.getPedido().getConfiguracoes().isMaximaValidarprecific());
        Boolean usarContSemSt = "C".equals(cod);
        if (!maximaValidarPrecific) {
            usarContSemSt = true;
        }

        // VLULTENT source: with the calculation engine, the product's own last entry is used only
        // when the row has utilizamotorcalculo = "S" and usarContSemSt is false; otherwise the
        // month-entry rule in getValorUltimaEntradaMes applies. Without the engine, usarContSemSt
        // picks the cost without ST.
        if (usarMotorCalculo) {

            if ("S".equals(dbReader.getString("utilizamotorcalculo")) && !usarContSemSt) {
                input.put("[VLULTENT]", String.valueOf(produto.getValorUltEnt()));
            } else {
                input.put("[VLULTENT]", String.valueOf(getValorUltimaEntradaMes(produto, cod)));
            }
        } else {
            if (usarContSemSt) {
                input.put("[VLULTENT]", String.valueOf(produto.getVlultentcontsemst()));

            } else {
                input.put("[VLULTENT]", String.valueOf(produto.getValorUltEnt()));

            }
        }

        input.put("[ALIQICMSFECP]", getValorNVLFormulas(dbReader.getDouble("aliqicmsfecp")));

        input.put("[VLFRETE]", "0.0");
        input.put("[VLFRETEIPI]", "0.0");
        input.put("[VLOUTRASDESP]", "0.0");
        input.put("[TAXA0]", "0.0");

        input.put("[VLACRESFRETEKG]", "0.0");

        input.put("[PERCACRESCIMOFRETE]", "0.0");
        input.put("[PERFRETE]", "0.0");

        input.put("[VALORULTENT]", String.valueOf(produto.getValorUltEnt()));

        input.put("[CUSTONFSEMST]", String.valueOf(produto.getValorUltEnt()));

        input.put("[VLICMSPARTREM]", "0.0");
        input.put("[CONSUMIDORFINAL]", App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() ? "S" : "N");
        input.put("[CONSUMIDORFINAL]", App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() ? "S" : "N");
        input.put("[CONTRIBUINTE]", App.getPedido().getCliente().getConfiguracoes().isContribuinte() ? "S" : "N");
        input.put("[VLDESCONTO]", dbReader.getString("PTABELA"));

        /**
         * Para cliente do Simples Nacional, a redução de base de cálculo ST do cliente
         * sobrepõe a do produto quando informada.
         */
        if (App.getCliente().getConfiguracoes().isSimplesNacional()) {
            double redBaseSt = dbReader.getDouble("PERCREDBCSTCLISN");
            if (redBaseSt > 0) {
                // A positive client reduction overrides the product's PERCBASEREDST set earlier;
                // zero or negative keeps the product value.
                input.put("[PERCBASEREDST]", getValorPercentualFormulas(redBaseSt));
            }

            /**
             * Percentual de redução do valor de venda para o Simples Nacional.
             */
            input.put("[PERCREDBCSTCLISN]", getValorPercentualFormulas(dbReader.getDouble("PERCREDPVENDASIMPLESNAC")));
        } else {
            // Non-Simples clients always get "100.0" here.
            input.put("[PERCREDBCSTCLISN]", "100.0");
        }

        // This only matches when both ICMS rates were exactly zero, because any nonzero fraction
        // times 100 prints as something other than "0.0".
        if ("0.0".equals(input.get("[ALIQICMS1TAB]")) && "0.0".equals(input.get("[ALIQICMS2TAB]")) && input.containsKey("[ALIQICMSFECP]")) {
            input.put("[ALIQICMSFECP]", getValorNVLFormulas(dbReader.getDouble("aliqicmsfecp")));
        }

        return input;
    }

    /**
     * Returns the month's last entry value when it is positive and any of the ST last-entry flags
     * is set, or cod is "V". For example, 12.5 with cod "V" returns 12.5. A value of 0 always
     * falls back to the cost without ST.
     */
    public final Double getValorUltimaEntradaMes(Produto produto, String cod) {
        boolean condUltent = produto.getValorUltimaEntradaMes() > 0 && (produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || produto.getTributacao().getSt().isUsarValorUltEntradaBaseST() || "V".equals(cod));
        if (condUltent) {
            return produto.getValorUltimaEntradaMes();
        }
        return produto.getCustoNotaFiscalSemSt_St();
    }

    /**
     * All commands run in order inside one transaction, and it is committed only after the last
     * command has executed.
     */
    public void atualizarFormulas(DadosFormula formulas) {
        DBManager().TransactionBegin();
        DataCommand command = DBManager().GetCommand(true);
        for (String comando : formulas.getComandos()) {
            command.setCommandText(comando);
            command.ExecuteNonQuery();
        }
        DBManager().TransactionCommit();
    }

    public List<ProdutoGrupoMix> listarProdutosGrupoMix(int codcliente, int codramo, String codfilial) {
        List<ProdutoGrupoMix> itens = new ArrayList<>();
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.listarProdutosGrupoMix());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcliente);
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        command.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, codramo);
        command.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, App.getUsuario().getCodigoSupervisor());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);

        DataReader dbReader = DBManager().getDbReader(command);
        while (dbReader.Read()) {
            ProdutoGrupoMix item = new ProdutoGrupoMix();
            item.setCodmix(dbReader.getInt("codmix"));
            item.setDescricao(dbReader.getString("descricao"));
            item.setCodprod(dbReader.getInt("codprod"));
            item.setCodaux(dbReader.getLong("codauxiliar"));
            itens.add(item);
        }
        dbReader.close();
        return itens;
    }

    /**
     * Returns true as soon as any family row has ordenar = "S". The reader is closed on both exit
     * paths.
     */
    public boolean ListarOrdenarFamiliaItem() {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.listarFamiliaProdutos());
        DataReader dbReader = DBManager().getDbReader(command);
        while (dbReader.Read()) {
            if ("S".equals(dbReader.getString("ordenar"))) {
                dbReader.close();
                return true;
            }
        }
        dbReader.close();
        return false;
    }

    public int getQuantidadeFotosProduto() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select count(*) from mxsfotoatualiz");
        return command.ExecuteScalarInteger();
    }

    /**
     * setTransactionSuccessful is reached only if every insert completes. endTransaction in
     * finally then commits, or rolls back all rows if any insert threw.
     */
    public void importarDatasFotoProduto(ExportacaoDataAtualizacaoFotos mapProdutos) {
        try {
            DBManager().GetConnection().beginTransaction();
            HashMap<Long, Date> produtos = mapProdutos.getProdutos();
            for (Map.Entry<Long, Date> pair : produtos.entrySet()) {
                insertLastModified(pair.getKey(), pair.getValue());
            }
            DBManager().GetConnection().setTransactionSuccessful();
        } finally {
            DBManager().GetConnection().endTransaction();
        }
    }

    /**
     * Keeps the max(data) per product. The date pattern must match insertLastModified. A row whose
     * date fails to parse is skipped and does not abort the loop.
     */
    public HashMap<Long, Date> getLastModified() {
        HashMap<Long, Date> mapProduto = new HashMap<>();
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText("select codprod, max(data) as data from MXSFOTOATUALIZ group by codprod");
        DataReader dbReader = DBManager().getDbReader(command);
        Date dateLastModified;
        DateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        while (dbReader.Read()) {
            try {
                dateLastModified = sdfDate.parse(dbReader.getString("data"));
                Long codigoProduto = dbReader.getLong("codprod");
                mapProduto.put(codigoProduto, dateLastModified);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbReader.close();
        return mapProduto;
    }

    public void insertLastModified(long codprod, Date data) {
        // Stored as text in the same dd/MM/yyyy HH:mm:ss pattern that getLastModified parses.
        String dtIn = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select count(*) from mxsfotoatualiz where codprod = :codprod");
        command.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codprod);
        command.Parameters.add(":DATA", DataParameter.DataType.STRING, dtIn);
        int count = command.ExecuteScalarInteger();
        // The same command and its bound parameters are reused for the write, so :DATA is bound
        // before the count query even runs.
        if (count > 0) {
            //update
            command.setCommandText("UPDATE MXSFOTOATUALIZ SET data = :DATA WHERE codprod = :CODPROD");
        } else {
            //insert
            command.setCommandText("INSERT OR REPLACE INTO MXSFOTOATUALIZ (codprod, data) VALUES (:CODPROD,:DATA)");
        }
        command.ExecuteNonQuery();
    }

    public void cleanLastModified() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("DELETE FROM MXSFOTOATUALIZ");
        command.ExecuteNonQuery();
    }


    /**
     * With no rows for this filial and tipo de venda there is no restriction at all. With rows
     * present, the department is restricted unless it appears among them. Filial '99' matches any
     * filial.
     */
    public boolean existeRestricao(String codFilial, int codTipoVenda, int codDepto){

        if(!existeRestricaoBonif(codFilial,codTipoVenda,codDepto))
            return false;

        // Há restrição quando o departamento não consta entre os liberados para a filial e o tipo de venda
        String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R " +
                      " WHERE (R.CODFILIAL = :CODFILIAL OR R.CODFILIAL = '99') " +
                      String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda) +
                      String.format(" AND R.CODDEPTO = %s ", codDepto);

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codFilial);
        return  cmd.ExecuteScalarInteger() <= 0;
    }

    /**
     * True when at least one row exists for the filial, or for '99', with this tipo de venda,
     * whatever the department.
     */
    public boolean existeRestricaoBonif(String codFilial, int codTipoVenda, int codDepto){

        String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R " +
                " WHERE (R.CODFILIAL = :CODFILIAL OR R.CODFILIAL = '99') " +
                String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda);

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codFilial);

        return cmd.ExecuteScalarInteger() > 0;
    }
}
