/*
 * Reads discount campaigns and continuous-combo data for an order from the local database. The
 * three listing methods bind order fields (branch, representative, region, client, payment plan)
 * as named parameters and take an SQL template from SQLCampanhasDesconto. They replace its brace
 * placeholders according to configuration flags, then map each row to a CampanhaDesconto, and they
 * return null instead of an empty list. The first listing relies on getCodigoRegiao and
 * isCampanhaInserida, which both read the global order from App rather than the order passed in,
 * and getCodigoRegiao may store a region on that global order. The remaining methods fetch a
 * single campaign or combo by code, or run a scalar query and turn its numeric result into a
 * boolean.
 */
package selratia.android.DAL;

import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Regioes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.sql.SQLCampanhasDesconto;

/**
 * Each method takes a fresh command from DBManager(), and every method that opens a reader closes
 * it after its read step.
 */
public class CampanhasDesconto extends DataAccessLayerBase
{    
	/**
	 * Lists the campaigns usable by the order, optionally narrowed by code (when above zero) and
	 * by a substring of the description. When the order has no region, no query runs and null is
	 * returned. A query that does return rows still yields null if every returned campaign is
	 * already used by an item of the global order.
	 */
	public List<CampanhaDesconto> listarCampanhasDesconto(long codigo, String descricao, Pedido pedido)
    {
        List<CampanhaDesconto> lista = new ArrayList<CampanhaDesconto>();

        if (pedido.getRegiao() != null) {
            // ERP-side flag that decides whether {FORNECEDORES} receives the supplier restriction
            // further down.
            boolean UtilizaPCUSURFORNEC =
                    Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false);
            String sql = SQLCampanhasDesconto.ListarCampanhasDesconto();

            DataCommand dbCommand = DBManager().GetCommand();

            dbCommand.Parameters.add(":p_codfilial", DataParameter.DataType.STRING,pedido.getFilial().getCodigo());
            dbCommand.Parameters.add(":p_coddistrib", DataParameter.DataType.STRING, pedido.getRepresentante().getCodigoDistribuicao());
            // The region code comes from getCodigoRegiao, which reads App.getPedido() rather than
            // pedido and yields 0 when no region can be resolved.
            dbCommand.Parameters.add(":p_numregiao", DataParameter.DataType.NUMBER, getCodigoRegiao());
            dbCommand.Parameters.add(":p_codativ", DataParameter.DataType.NUMBER,
                    pedido.getCliente().getRamoAtividade().getCodigo());
            dbCommand.Parameters.add(":p_codsupervisor", DataParameter.DataType.NUMBER,
                    pedido.getRepresentante().getSupervisor().getCodigo());
            dbCommand.Parameters.add(":p_codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
            dbCommand.Parameters.add(":p_codcliprinc", DataParameter.DataType.NUMBER,
                    pedido.getCliente().getCodigoPrincipal());
            dbCommand.Parameters.add(":p_codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
            dbCommand.Parameters.add(":p_codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
            dbCommand.Parameters.add(":p_codrede", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoRede());

            // Extra WHERE conditions build up here and replace {ADITIONALPARAMS} last. Example:
            // codigo 15 and descricao "abc" give " and c.codigo = :codigo and c.descricao like
            // :descricao", with :descricao bound to "%abc%" so the text may match anywhere in the
            // description.
            String ADITIONALPARAMS = "";
            if (codigo > 0) {
                ADITIONALPARAMS += " and c.codigo = :codigo";
                dbCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
            }

            if (descricao != null && descricao.length() > 0) {
                String stringSQL = "%" + descricao + "%";
                ADITIONALPARAMS += " and c.descricao like :descricao";
                dbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, stringSQL);
            }

            // These three flags choose the supplier join and the branch filter.
            // FILTRAR_FILIAL_3306 defaults to true and the other two default to false.
            boolean listarAcessoFornecedores = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "LISTAR_ACESSO_FORNECEDORES", false);
            boolean filtrarFilial3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "FILTRAR_FILIAL_3306", true);
            boolean validarFilial3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "VALIDAR_FILIAL_3306", false);

            // With supplier-access listing on, campaigns are inner-joined through their items and
            // products to suppliers present in mxsacessoentidades, so a campaign with no such item
            // drops out. Otherwise the placeholder is simply removed.
            if (listarAcessoFornecedores)
                sql = sql.replace("{INNERS_JOIN_FORNEC}", "INNER JOIN mxsdescontoi item on item.codigo = c.codigo "
                        + " INNER join mxsprodut prod on prod.codprod = item.codprod "
                        + " INNER join MXSFORNEC fornec on fornec.codfornec = prod.codfornec "
                        + " INNER JOIN mxsacessoentidades acesso on acesso.codentidade = 2 and acesso.chaveentidade = fornec.codfornec ");
            else
                sql = sql.replace("{INNERS_JOIN_FORNEC}", "");

            // Three-way branch filter in which VALIDAR wins over FILTRAR. The first case keeps the
            // order's own branch, bound as :dfilial. The second keeps branches listed in
            // mxsacessodados. With both flags false, no branch condition is added. Campaigns with
            // a null codfilial pass in the first two cases.
            if (validarFilial3306) {
                sql = sql.replace("{FILTROFILIAL}", " and (c.codfilial = :dfilial OR c.codfilial is null)");
                dbCommand.Parameters.add(":dfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
            }
            else if (filtrarFilial3306) {
                sql = sql.replace("{FILTROFILIAL}", " and (c.codfilial in (select chavedados from mxsacessodados where coddados = 6) OR c.codfilial is null)");
            } else {
                sql = sql.replace("{FILTROFILIAL}", "");
            }

            // When the order configuration reports isPowerPEG, the template gains a condition that
            // keeps only rows whose ii.perdesc is above zero.
            if (App.getConfiguracoesPedido().isPowerPEG()) {
                sql = sql.replace("{MEGADESCONTOZERADO}", "and ii.perdesc > 0 ");
            }
            else {
                sql = sql.replace("{MEGADESCONTOZERADO}", "");
            }

            if (UtilizaPCUSURFORNEC)
            {
                // Keeps a campaign when none of its products belongs to a supplier missing from
                // the representative's mxsusurfornec rows, or when the representative has no
                // mxsusurfornec rows at all. The snippet reuses :p_codusur, already bound above,
                // so no new parameter is added.
                String SQLFORNECEDORES =
                        "AND (NOT exists\n" +
                        "       (SELECT 1\n" +
                        "        FROM mxsprodut p\n" +
                        "        WHERE exists\n" +
                        "            (SELECT 1\n" +
                        "             FROM mxsdescontoi i\n" +
                        "             WHERE i.codprod = p.codprod\n" +
                        "               AND i.codigo = c.codigo)\n" +
                        "          AND NOT EXISTS\n" +
                        "            (SELECT 1\n" +
                        "             FROM mxsusurfornec f\n" +
                        "             WHERE f.codfornec = p.codfornec\n" +
                        "               AND f.codusur = :p_codusur))\n" +
                        "     OR\n" +
                        "       (SELECT count(*)\n" +
                        "        FROM mxsusurfornec f\n" +
                        "        WHERE codusur = :p_codusur) = 0)";

                sql = sql.replace("{FORNECEDORES}", SQLFORNECEDORES);
            }
            else
            {
                sql = sql.replace("{FORNECEDORES}", "");
            }

            // String.replace swaps every occurrence and leaves sql unchanged when a placeholder is
            // absent, so the order of these replacements does not alter the outcome.
            sql = sql.replace("{ADITIONALPARAMS}", ADITIONALPARAMS);

            dbCommand.setCommandText(sql);
            DataReader reader = DBManager().getDbReader(dbCommand);
            
            // Each row becomes a CampanhaDesconto. The utilizacodprodprinc flag is true only for
            // the exact value "S".
            while (reader.Read()) {
            	CampanhaDesconto item = new CampanhaDesconto();
            	item.setCodigo(reader.getInt("codigo"));
            	item.setDescricao(reader.getString("descricao"));
            	item.setDataInicio(reader.getDate("dtinicio"));
            	item.setDataTermino(reader.getDate("dtfim"));
            	item.setTipoPatrocinio(reader.getString("tipopatrocinio"));
            	item.setTipoCampanha(reader.getString("tipocampanha"));
            	item.setUtilizaCodProdPrincipal(reader.getString("utilizacodprodprinc").equals("S"));
            	item.setQtdProdutos(reader.getInt("qtitens"));
            	item.setQtdProdutosUnicos(reader.getInt("qtitensunicos"));

                // Drops campaigns whose code already appears on an item of the global order, so
                // the same campaign is not offered twice.
                if (isCampanhaInserida(item.getCodigo()) == false)
                {
                    lista.add(item);
                }
            }

            reader.close();
        }

        // An empty result, including the no-region case, comes back as null, so callers must
        // null-check rather than test isEmpty.
        if (lista.isEmpty())
        {
        	return null;
        }

        return lista;
    }

    /**
     * Resolves the region code of the global order. An existing region is returned as is. Without
     * a region, it tries the branch settings only when the order configuration is present with
     * processing mode 'R'. FIL_NUMREGIAOBALCAOINTER must be above zero and
     * FIL_USAREGIAOFILIALVENDAINTEREST true; the region loaded for that number is then stored on
     * the order and marked as default. Every other path returns 0.
     */
    public final int getCodigoRegiao() {

        int codigoRegiao = 0;

        if (App.getPedido().getRegiao() == null) {
            Regioes MyRegioes = new Regioes();
            if (App.getPedido().getConfiguracoes() != null &&
                    App.getPedido().getConfiguracoes().getModoProcessamentoPedido() == 'R') {
                int iInteger = Configuracoes.ObterConfiguracaoFilialInteger(App.getPedido().getFilial().getCodigo(),
                        "FIL_NUMREGIAOBALCAOINTER", 0);

                boolean usaregiaofilial = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(),
                        "FIL_USAREGIAOFILIALVENDAINTEREST", false);

                // Example: a setting of 0, a false flag or a null result from CarregarRegiao each
                // leave the order unchanged and return 0.
                if (iInteger > 0 && usaregiaofilial) {
                    Regiao result = MyRegioes.CarregarRegiao(iInteger);
                    if (result != null) {
                        // Storing the region here means later calls take the else branch and skip
                        // the configuration lookups.
                        App.getPedido().setRegiao(result);
                        App.getPedido().setUtilizaRegiaoDefault(true);
                        codigoRegiao = App.getPedido().getRegiao().getCodigo();
                    }
                }
            }
        }
        else {
            codigoRegiao = App.getPedido().getRegiao().getCodigo();
        }

        return codigoRegiao;
    }

    /**
     * Linear scan of the global order's items. It returns true at the first item whose campaign
     * code equals codigoCampanha, and false for an empty item list.
     */
    public final boolean isCampanhaInserida(int codigoCampanha)
    {
        boolean inserida = false;
        List<ProdutoBase> listaItens = App.getPedido().getListProdutoBase();

        for(ProdutoBase item : listaItens)
        {
            if (item.getCodigoCampanhaDesconto() == codigoCampanha)
            {
                inserida = true;
                break;
            }
        }

        return inserida;
    }
    
    /**
     * Variant that uses the Sqp SQL template. Unlike the first listing, it has no region guard and
     * reads pedido.getRegiao() directly. It binds the client network as :p_redecliente, keeps
     * campaigns already on the order and also maps naodebitccrca. It returns null on an empty
     * result.
     */
    public List<CampanhaDesconto> listarCampanhasDescontoSqp(long codigo, String descricao, Pedido pedido)
    {
    	List<CampanhaDesconto> lista = new ArrayList<CampanhaDesconto>();

        String sql = SQLCampanhasDesconto.ListarCampanhasDescontoSqp();

        DataCommand dbCommand = DBManager().GetCommand();


        dbCommand.Parameters.add(":p_codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        dbCommand.Parameters.add(":p_coddistrib", DataParameter.DataType.STRING, pedido.getRepresentante().getCodigoDistribuicao());
        dbCommand.Parameters.add(":p_numregiao", DataParameter.DataType.NUMBER,pedido.getRegiao().getCodigo());
        dbCommand.Parameters.add(":p_codativ",DataParameter.DataType.NUMBER,pedido.getCliente().getRamoAtividade().getCodigo());
        dbCommand.Parameters.add(":p_codsupervisor",DataParameter.DataType.NUMBER,pedido.getRepresentante().getSupervisor().getCodigo());
        dbCommand.Parameters.add(":p_codusur",DataParameter.DataType.NUMBER,pedido.getRepresentante().getCodigo());
        dbCommand.Parameters.add(":p_codcliprinc",DataParameter.DataType.NUMBER,pedido.getCliente().getCodigoPrincipal());
        dbCommand.Parameters.add(":p_codcli",DataParameter.DataType.NUMBER,pedido.getCliente().getCodigo());
        dbCommand.Parameters.add(":p_codplpag",DataParameter.DataType.NUMBER,pedido.getPlanoPagamento().getCodigo());
        dbCommand.Parameters.add(":p_redecliente",DataParameter.DataType.NUMBER,pedido.getCliente().getCodigoRede());

        String ADITIONALPARAMS = "";
        if (codigo > 0) {
            ADITIONALPARAMS += " and c.codigo = :codigo";
            dbCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
        }
        
        if (descricao != null && descricao.length() > 0) {
        	String stringSQL = "%" + descricao + "%"; 
            ADITIONALPARAMS += " and c.descricao like :descricao";
            dbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, stringSQL);
        }

        boolean listarAcessoFornecedores = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "LISTAR_ACESSO_FORNECEDORES", false);
        boolean filtrarFilial3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "FILTRAR_FILIAL_3306", true);
        // This variant reads VALIDAR_FILIAL_CAMPANHA_SQP, which defaults to true. By default the
        // branch filter therefore binds the order's branch as :dfilial, and FILTRAR_FILIAL_3306
        // matters only when this setting is false.
        boolean validarFilial3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "VALIDAR_FILIAL_CAMPANHA_SQP", true);

        if (listarAcessoFornecedores)
            sql = sql.replace("{INNERS_JOIN_FORNEC}", "INNER JOIN mxsdescontoi item on item.codigo = c.codigo "
                    + " INNER join mxsprodut prod on prod.codprod = item.codprod "
                    + " INNER join MXSFORNEC fornec on fornec.codfornec = prod.codfornec "
                    + " INNER JOIN mxsacessoentidades acesso on acesso.codentidade = 2 and acesso.chaveentidade = fornec.codfornec ");
        else
            sql = sql.replace("{INNERS_JOIN_FORNEC}", "");

        if (validarFilial3306) {
            sql = sql.replace("{FILTROFILIAL}", " and (c.codfilial = :dfilial OR c.codfilial is null)");
            dbCommand.Parameters.add(":dfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        }
        else if (filtrarFilial3306) {
            sql = sql.replace("{FILTROFILIAL}", " and (c.codfilial in (select chavedados from mxsacessodados where coddados = 6) OR c.codfilial is null)");
        } else {
            sql = sql.replace("{FILTROFILIAL}", "");
        }

        sql = sql.replace("{ADITIONALPARAMS}",ADITIONALPARAMS);

        dbCommand.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(dbCommand);
        
        while (reader.Read()) {
        	CampanhaDesconto item = new CampanhaDesconto();
        	item.setCodigo(reader.getInt("codigo"));
        	item.setDescricao(reader.getString("descricao"));
        	item.setDataInicio(reader.getDate("dtinicio"));
        	item.setDataTermino(reader.getDate("dtfim"));
        	item.setTipoPatrocinio(reader.getString("tipopatrocinio"));
        	item.setTipoCampanha(reader.getString("tipocampanha"));
        	item.setUtilizaCodProdPrincipal(reader.getString("utilizacodprodprinc").equals("S"));
        	item.setQtdProdutos(reader.getInt("qtitens"));
        	item.setQtdProdutosUnicos(reader.getInt("qtitensunicos"));
        	// True only when the column holds exactly "S".
        	item.setNaoDebitCCRCA(reader.getString("naodebitccrca").equals("S"));

        	lista.add(item);
        }

        reader.close();

        if (lista.isEmpty())
        {
        	return null;
        }

        return lista;
    }
    
    /**
     * Lists campaigns for one product code, bound as a string to :codprod. Only the mxsacessodados
     * branch filter is configurable here, and the extra conditions name codigo and descricao
     * without the c. prefix. It returns null when no row matches.
     */
    public List<CampanhaDesconto> listarCampanhasDesconto(long codigo, String descricao, Pedido pedido, String codigoProduto)
    {
        List<CampanhaDesconto> lista = new ArrayList<CampanhaDesconto>();
        String sql = SQLCampanhasDesconto.ListarCampanhasDescontoProduto();

        DataCommand dbCommand = DBManager().GetCommand();

        dbCommand.Parameters.add(":p_codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        dbCommand.Parameters.add(":p_coddistrib", DataParameter.DataType.STRING, pedido.getRepresentante().getCodigoDistribuicao());
        dbCommand.Parameters.add(":p_numregiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        dbCommand.Parameters.add(":p_codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        dbCommand.Parameters.add(":p_codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());
        dbCommand.Parameters.add(":p_codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
        dbCommand.Parameters.add(":p_codcliprinc", DataParameter.DataType.NUMBER,pedido.getCliente().getCodigoPrincipal());
        dbCommand.Parameters.add(":p_codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        dbCommand.Parameters.add(":p_codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
        dbCommand.Parameters.add(":codprod", DataParameter.DataType.STRING, codigoProduto);

        boolean filtrarFilial3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "FILTRAR_FILIAL_3306", true);

        if (filtrarFilial3306) {
            sql = sql.replace("{FILTROFILIAL}", " and (c.codfilial in (select chavedados from mxsacessodados where coddados = 6) OR c.codfilial is null)");
        } else {
            sql = sql.replace("{FILTROFILIAL}", "");
        }

        String ADITIONALPARAMS="";
        if (codigo > 0) {
            ADITIONALPARAMS += " and codigo = :codigo";
            dbCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
        }
        
        if (descricao != null && descricao.length() > 0) {
        	String stringSQL = "%" + descricao + "%";  
            ADITIONALPARAMS += " and descricao like :descricao";
            dbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, stringSQL);
        }

        sql = sql.replace("{ADITIONALPARAMS}",ADITIONALPARAMS);

        dbCommand.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(dbCommand);

        while (reader.Read()) {
        	CampanhaDesconto item = new CampanhaDesconto();
        	item.setCodigo(reader.getInt("codigo"));
        	item.setDescricao(reader.getString("descricao"));
        	item.setDataInicio(reader.getDate("dtinicio"));
        	item.setDataTermino(reader.getDate("dtfim"));
        	item.setTipoPatrocinio(reader.getString("tipopatrocinio"));
        	item.setTipoCampanha(reader.getString("tipocampanha"));
        	// Only these seven fields are mapped; the item counts and the debit flag keep whatever
        	// a new CampanhaDesconto holds.
        	item.setUtilizaCodProdPrincipal(reader.getString("utilizacodprodprinc").equals("S"));
        	
        	lista.add(item);
        }

        reader.close();
        if (lista.isEmpty())
        {
        	return null;
        }

        return lista;
    }
    
    /**
     * Loads one campaign by code straight from mxsdescontoc. It never returns null: when no row
     * matches, the result is the CampanhaDesconto as constructed, with none of the fields below
     * set.
     */
    public CampanhaDesconto obterCampanha(int codigoCampanha) 
    {
    	CampanhaDesconto item = new CampanhaDesconto();
        String strSelect = "SELECT * FROM mxsdescontoc WHERE codigo = :codigo";

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigoCampanha);
        dbCommand.setCommandText(strSelect);
        DataReader reader = DBManager().getDbReader(dbCommand);
        
        // The finally block closes the reader even if a getter throws partway through a row.
        try {
        while(reader.Read()) 
        {
            item.setCodigo(reader.getInt("codigo"));
            item.setDescricao(reader.getString("descricao"));
            item.setDataInicio(reader.getDate("dtinicio"));
            item.setDataTermino(reader.getDate("dtfim"));
            item.setTipoPatrocinio(reader.getString("tipopatrocinio"));
            item.setTipoCampanha(reader.getString("tipocampanha"));
            item.setUtilizaCodProdPrincipal(reader.getString("utilizacodprodprinc").equals("S"));
            // The combocontinuo, naodebitccrca and creditapolitica flags are true only for the
            // exact value "S".
            item.setComboContinuo(reader.getString("combocontinuo").equals("S"));
            item.setNaoDebitCCRCA(reader.getString("naodebitccrca").equals("S"));
            item.setCreditaPolitica(reader.getString("creditapolitica").equals("S"));


        }

        } finally {
            reader.close();
        }

        return item;
    }
  
    /**
     * Runs the same lookup as obterCampanha but fills only the two credit-related flags.
     * "S".equals makes a null column read as false. With no matching row, the object is returned
     * as constructed.
     */
    public CampanhaDesconto obterCampanhaDescontoNaoDebita(int codigoCampanha)
    {
        String sql;
        CampanhaDesconto retorno = new CampanhaDesconto();

        sql = "SELECT * FROM mxsdescontoc WHERE codigo = :codigo";

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigoCampanha);
        dbCommand.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(dbCommand);
        while (reader.Read())
        {
            retorno.setNaoDebitCCRCA("S".equals(reader.getString("naodebitccrca")));
            retorno.setCreditaPolitica("S".equals(reader.getString("creditapolitica")));
        }

        reader.close();

        return retorno;
    }
    
	/**
	 * Reads only the first row of the continuous-combo query for a product and client; any further
	 * rows are ignored. It returns null when there is no row.
	 */
	public ComboContinuo carregarComboContinuo(int codigoCliente, int codigoProduto) 
	{
		ComboContinuo item = null;
		
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLCampanhasDesconto.CarregarComboContinuo());
        dbCommand.Parameters.add(":produto", DataParameter.DataType.NUMBER, codigoProduto);
        dbCommand.Parameters.add(":cliente", DataParameter.DataType.NUMBER, codigoCliente);
        
        DataReader reader = DBManager().getDbReader(dbCommand);
        
		if (reader.Read()) 
		{
			item = new ComboContinuo();
			item.setCodigoCampanha(reader.getInt("codigocampanha"));
			item.setPercDesconto(reader.getDouble("perdesc"));
			item.setCodProd(reader.getInt("codprod"));
			item.setCodAuxiliar(reader.getLong("codauxiliar"));
			item.setCodigoGrupoCampanha(reader.getInt("codigogrupocombo"));
		}
		
		reader.close();
		
		return item;
	}
	
	/**
	 * Looks up a type "C" third combo for a branch and a campaign code, the latter passed as item
	 * and bound to :campanhadesconto. The row's codigo fills both the third-combo campaign code
	 * and the group code. It returns null when there is no row.
	 */
	public ComboContinuo carregarTerceiroCombo(String codigoFilial, int item) 
	{
		ComboContinuo comboContinuo = null;
		
        DataCommand dbCommand = DBManager().GetCommand();

        dbCommand.setCommandText(SQLCampanhasDesconto.CarregarTerceiroCombo());
        dbCommand.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilial);
        dbCommand.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, item);
            
        DataReader reader = DBManager().getDbReader(dbCommand);
        
		if (reader.Read()) 
		{
			comboContinuo = new ComboContinuo();
			comboContinuo.setCodCampanhaTerceiroCombo(reader.getInt("codigo"));
			comboContinuo.setPercDesconto(reader.getDouble("perdesc"));
			comboContinuo.setQtMinCombo(reader.getInt("qtmincombo"));
			comboContinuo.setTerceiroCombo(true);
			comboContinuo.setCodigoGrupoCampanha(reader.getInt("codigo"));
			comboContinuo.setTipo("C");
		}
		
		reader.close();
		
		return comboContinuo;
	}
	
	/**
	 * Same mapping as carregarTerceiroCombo, but keyed by product code instead of campaign code
	 * and tagged with type "L".
	 */
	public ComboContinuo carregarTerceiroComboTipoL(String codigoFilial, int codigoProduto)
	{
		ComboContinuo comboContinuo = null;

		DataCommand dbCommand = DBManager().GetCommand();

		dbCommand.setCommandText(SQLCampanhasDesconto.CarregarTerceiroComboTipoL());
		dbCommand.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilial);
		dbCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);

		DataReader reader = DBManager().getDbReader(dbCommand);

		if (reader.Read())
		{
			comboContinuo = new ComboContinuo();
			comboContinuo.setCodCampanhaTerceiroCombo(reader.getInt("codigo"));
			comboContinuo.setPercDesconto(reader.getDouble("perdesc"));
			comboContinuo.setQtMinCombo(reader.getInt("qtmincombo"));
			comboContinuo.setTerceiroCombo(true);
			comboContinuo.setCodigoGrupoCampanha(reader.getInt("codigo"));
			comboContinuo.setTipo("L");
		}

		reader.close();

		return comboContinuo;
	}

	/**
	 * Runs the CalculaSaldoCCTerceiroCombo query for the campaign. It returns true only when the
	 * scalar is non-null and exactly zero; a null scalar gives false.
	 */
	public boolean terceiroComboMovimentaCC(int campanha) 
	{
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLCampanhasDesconto.CalculaSaldoCCTerceiroCombo());
        dbCommand.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, campanha);
        return (dbCommand.ExecuteScalarDouble() != null &&  dbCommand.ExecuteScalarDouble() == 0);
	}

	/**
	 * The SQL yields 1 when naodebitccrca is "S" or null, and 0 otherwise. Example: "N" gives 0
	 * and the method returns true, while null gives 1 and it returns false. A null scalar also
	 * gives false.
	 */
	public boolean comboContinuoMovimentaCC(int gruposcampanhas)
    {
        DataCommand dbCommand = DBManager().GetCommand();
        String sql = "select (case when ifnull(naodebitccrca, 'S') = 'S' then 1 else 0 end) as naodebita from mxsdescontoc where codigo = :campanhadesconto";
        dbCommand.setCommandText(sql);
        dbCommand.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, gruposcampanhas);
        return (dbCommand.ExecuteScalarDouble() != null &&  dbCommand.ExecuteScalarDouble() == 0);
    }

    /**
     * A null creditapolitica counts as "N", so only "S" yields 1 and a true result. Example: "N"
     * or null gives 0 and false.
     */
    public boolean comboContinuoCredita(int gruposcampanhas)
    {
        DataCommand dbCommand = DBManager().GetCommand();
        String sql = "select (case when ifnull(creditapolitica, 'N') = 'S' then 1 else 0 end) as creditapolitica from mxsdescontoc where codigo = :campanhadesconto";
        dbCommand.setCommandText(sql);
        dbCommand.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, gruposcampanhas);
        return (dbCommand.ExecuteScalarDouble() != null &&  dbCommand.ExecuteScalarDouble() > 0);
    }

    /**
     * Runs the TerceiroComboMovimentaCC query for the campaign. It returns true only when the
     * scalar is non-null and equal to zero, unlike comboContinuoCredita, which tests for a value
     * above zero.
     */
    public boolean terceiroComboCredita(int gruposcampanhas)
    {
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLCampanhasDesconto.TerceiroComboMovimentaCC());
        dbCommand.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, gruposcampanhas);
        return (dbCommand.ExecuteScalarDouble() != null &&  dbCommand.ExecuteScalarDouble() == 0);
    }
}
