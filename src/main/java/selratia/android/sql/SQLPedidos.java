/*
 * Builds the SQLite statements for sales orders as plain strings: local orders in mxspedido and
 * their items in MXSITEMPEDIDO, plus the ERP history tables mxshistoricopedc (headers) and
 * mxshistoricopedi (items). Every method makes a fresh StringBuilder and returns its text, so the
 * class keeps no state and calls can come in any order. The caller binds the ":name" parameters by
 * name and must first replace each "{NAME}" token with SQL text, since braces are not valid SQL.
 * Salvar and Atualizar share parameter names, as do InserirItemPedido and AtualizarItemPedido, so
 * one binder can fill both statements of each pair. appendEmbalagem is the one helper that reads
 * application state, the current order and its filial setting, and three item listings use it to
 * build their "emb" column.
 */
package selratia.android.sql;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;

public abstract class SQLPedidos {
	/**
	 * Rewrites every header column of one local order, matched by numped. foraderota,
	 * dtaberturapedpalm and numpedpreposto are not in the SET list, so an update keeps the values
	 * Salvar stored or that AtualizarNovoNumped set.
	 */
	public static String Atualizar() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxspedido \n");
		sql.append("   SET codusuario = :codusuario, \n");
		sql.append("       numped_erp = :numped_erp, \n");
		sql.append("       data = :data, \n");
		sql.append("       dtentrega = :dtentrega, \n");
		sql.append("       codcli = :codcli, \n");
		sql.append("       codusur = :codusur, \n");
		sql.append("       codplpag = :codplpag, \n");
		sql.append("       codcob = :codcob, \n");
		sql.append("       condvenda = :condvenda, \n");
		sql.append("       codfilial = :codfilial, \n");
		sql.append("       status = :status, \n");
		sql.append("       posicao = :posicao, \n");
		sql.append("       pedindenizacao = :pedindenizacao, \n");
		sql.append("       numindenizacao = :numindenizacao, \n");
		sql.append("       vltabela = :vltabela, \n");
		sql.append("       vltotal = :vltotal, \n");
		sql.append("       pesobruto = :pesobruto, \n");
		sql.append("       pesoliquido = :pesoliquido, \n");
		sql.append("       valoripi = :valoripi, \n");
		sql.append("       valorst = :valorst, \n");
		sql.append("       qtitens = :qtitens, \n");
		sql.append("       qtvolumes = :qtvolumes, \n");
		sql.append("       dadospedido = :dadospedido, \n");
		sql.append("       saldo_cc = :saldo_cc, \n");
		// Parameter names differ from column names here: :valorsaldo_cc_credito feeds
		// saldo_cc_credito and :valorsaldo_cc_debito feeds saldo_cc_debito. Salvar uses the same
		// names, so the binder must supply these exact keys.
		sql.append("       saldo_cc_credito = :valorsaldo_cc_credito, \n");
		sql.append("       saldo_cc_debito = :valorsaldo_cc_debito, \n");
		sql.append("       codendent = :codendent, \n");
		sql.append("       num_pedido_tv1 = :num_pedido_tv1, \n");
		// :vtotalreducoes, not :vltotalreducoes, fills vltotalreducoes. This matches the name
		// Salvar binds.
		sql.append("       vltotalreducoes = :vtotalreducoes, \n");
		sql.append("       vendacartaocredito = :vendacartaocredito, \n");
		sql.append("       bloqueado_por_inadimplencia = :bloqueado_por_inadimplencia, \n");
		sql.append("       bloqueado_por_limite_credito = :bloqueado_por_limite_credito, \n");
		sql.append("       combosku = :combosku, totalreducoessuframapiscofins = :totalreducoessuframapiscofins, complementar = :complementar, numeropedorig = :numeropedorig \n");
		sql.append(" WHERE numped = :numped");
		return sql.toString();
	}

    /**
     * Updates one item row identified by order, product code, sequence and tipooperacaotroca.
     * suframabase, codescalonamento, tk_codpromocao and aplicadodescescalonado are not set, so
     * those keep the values InserirItemPedido wrote.
     */
    public static String AtualizarItemPedido() {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE MXSITEMPEDIDO  SET \n");
        sql.append("  codigobarras = :codigobarras, \n");
        sql.append("  quantidade = :quantidade , \n");
        sql.append("  fatorembalagem = :fatorembalagem , \n");
        sql.append("  precovenda = :precovenda , \n");
        sql.append("  precotabela = :precotabela , \n");
        sql.append("  perdesc = :perdesc , \n");
        sql.append("  precobaserca = :precobaserca , \n");
        sql.append("  perccomissao = :perccomissao , \n");
        sql.append("  st = :st , \n");
        sql.append("  ipi = :ipi , \n");
        sql.append("  icms = :icms , \n");
        sql.append("  pis = :pis , \n");
        sql.append("  cofins = :cofins , \n");
        sql.append("  suframa = :suframa, \n");
        sql.append("  custocontabil = :custocontabil, \n");
        sql.append("  custofinanceiro = :custofinanceiro, \n");
        sql.append("  coddescontosimulador = :coddescontosimulador, \n");
        sql.append("  custoreal = :custoreal, \n");
        sql.append("  custoreposicao = :custoreposicao, \n");
        sql.append("  pesobruto = :pesobruto, \n");
        sql.append("  pesoliquido = :pesoliquido, \n");
        sql.append("  valorbasest = :valorbasest, \n");
        sql.append("  volume = :volume, \n");
        sql.append("  valorccitem = :valorccitem, \n");
        sql.append("  produto = :produto, \n");
        sql.append("  autorizacaovenda = :autorizacaovenda, \n");
        sql.append("  tipooperacaotroca = :tipooperacaotroca, \n");
        sql.append("  campanhadesconto = :campanhadesconto, \n");
        sql.append("  proporcionalidade = :proporcionalidade, \n");
        sql.append("  pbonific = :pbonific, \n");
        sql.append("  combocontinuo = :combocontinuo, \n");
        sql.append("  codterceirocombo = :codterceirocombo, \n");
        sql.append("  politicaprecofixo = :politicaprecofixo, \n");
        sql.append("  codigo_motivo = :codigo_motivo, \n");
        sql.append("  utilizaprecovendareducoes = :utilizaprecovendareducoes, \n");
        sql.append("  fecp = :fecp, motocicloDescontoInformadoapk = :motocicloDescontoInformadoapk, mercadoriatipo = :mercadoriatipo, campanhadescontoprogressivo = :campanhadescontoprogressivo, vendacampanhasqp = :vendacampanhasqp, codigokit = :codigokit, aplicardescisencao = :aplicardescisencao , descicmsisencao = :descicmsisencao, vlultcompra = :vlultcompra \n");
        sql.append("WHERE \n");
        sql.append("      numped = :numped \n");
        sql.append("  and codigo = :codigo \n");
        sql.append("  and sequencia = :sequencia \n");
        // :tipooperacaotroca is bound once and used both in SET and here, so the SET never changes
        // that column. The row is found only if it already holds the bound value.
        sql.append("  and tipooperacaotroca = :tipooperacaotroca ");
        return sql.toString();
    }

	/**
	 * Sets numped_erp together with status and posicao. atualizarStatusEhPosicao below is the
	 * variant that leaves numped_erp untouched.
	 */
	public static String AtualizarStatus() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxspedido \n");
		sql.append("   SET numped_erp = :numped_erp, status = :status, posicao = :posicao \n");
		sql.append(" WHERE numped = :numped");
		return sql.toString();
	}

	/**
	 * Changes only status and posicao, so any numped_erp already stored stays as it is.
	 */
	public static String atualizarStatusEhPosicao() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxspedido \n");
		sql.append("   SET status = :status, posicao = :posicao \n");
		sql.append(" WHERE numped = :numped");
		return sql.toString();
	}

	/**
	 * numpedpreposto written here becomes the match key that Listar, ListarValorTotalPedidos and
	 * CarregarInfoAdicionais compare against history when it casts to an integer above 0.
	 */
	public static String AtualizarNovoNumped() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE mxspedido \n");
		sql.append("   SET numpedpreposto = :numpedpreposto \n");
		sql.append(" WHERE numped = :numped");
		return sql.toString();
	}

	/**
	 * Returns the stored dadospedido column of one order. A missing order gives no row rather than
	 * a null value.
	 */
	public static String Carregar() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT mxspedido.DADOSPEDIDO \n");
		sql.append("  FROM mxspedido \n");
		sql.append(" WHERE mxspedido.numped = :numped");
		return sql.toString();
	}

	/**
	 * Lists cut quantities for an order. The LEFT JOIN keeps cuts whose product has no mxsprodut
	 * row and labels them 'DESCONHECIDO'.
	 */
	public static String CarregarCortes() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT mxshistoricopedcorte.codprod, \n");
		sql.append("         ifnull (mxsprodut.descricao, 'DESCONHECIDO') descricao, \n");
		sql.append("         mxshistoricopedcorte.qtcortada \n");
		sql.append("    FROM    mxshistoricopedcorte \n");
		sql.append("         LEFT JOIN \n");
		sql.append("            mxsprodut \n");
		sql.append("         ON mxsprodut.codprod = mxshistoricopedcorte.codprod \n");
		sql.append("   WHERE mxshistoricopedcorte.numped = :numped \n");
		sql.append("ORDER BY mxshistoricopedcorte.codprod");
		return sql.toString();
	}
	/**
	 * Counts history headers for the client whose numpedrca is the given order, whose condvenda is
	 * 5 and whose numpedtv1 is set. The inner column list does not affect the count, so 0 means no
	 * such header.
	 */
	public static String verificarPedidoGerouBrinde() {
		StringBuilder sql = new StringBuilder();
		sql.append("  select count (*) from (select numpedtv1, numped, numpedrca, c.* \n");
		sql.append("    FROM    mxshistoricopedc c  \n");
		sql.append("   WHERE  numpedrca = :numpedido \n");
		sql.append(" and condvenda = 5 \n");
		sql.append("and codcli = :codclient and numpedtv1 is not null)");
		return sql.toString();
	}

	/**
	 * Finds the largest DIASENTREGA of the route linked to the client through MXSPRACA, one row at
	 * most because of the descending order and LIMIT 1.
	 */
	public static String CarregarDiasEnt() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT \n");
		sql.append(" DIASENTREGA \n");
		sql.append(" FROM MXSROTAEXP \n");
		sql.append(" LEFT JOIN MXSPRACA ON MXSPRACA.ROTA = MXSROTAEXP.CODROTA \n");
		sql.append(" LEFT JOIN MXSCLIENT ON MXSCLIENT.CODPRACA = MXSPRACA.CODPRACA \n");
		// Filtering on MXSCLIENT in WHERE drops the rows the LEFT JOINs padded with nulls. A
		// client with no linked praca or route therefore yields no row.
		sql.append(" WHERE MXSCLIENT.CODCLI = :CODCLI \n");
		sql.append(" ORDER BY DIASENTREGA DESC \n");
		sql.append(" LIMIT 1");
		return sql.toString();
	}

	/**
	 * Loads one history header with descriptions from client, payment plan, carrier and cobranca,
	 * each falling back to a default text when the lookup row is absent.
	 */
	public static String CarregarDoHistorico() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT mxshistoricopedc.data, \n");
		sql.append("        mxshistoricopedc.numped, \n");
		sql.append("        mxshistoricopedc.numpedrca, \n");
		sql.append("         mxshistoricopedc.codfilial, \n");
		sql.append("         mxshistoricopedc.condvenda, \n");
		sql.append("         mxshistoricopedc.codcli, \n");
		sql.append("         mxshistoricopedc.codusur, \n");
		sql.append("         mxshistoricopedc.dtentrega as dtentrega, \n");
		sql.append("         IFNULL (mxshistoricopedc.motorista, 'DESCONHECIDO') as motorista, \n");
		sql.append("         IFNULL (mxshistoricopedc.motoristacontato, '') as motoristacontato, \n");
		sql.append("         IFNULL (mxsclient.cliente, 'DESCONHECIDO') as cliente, \n");
		sql.append("         mxshistoricopedc.codplpag, \n");
		sql.append("         IFNULL (mxsplpag.descricao, 'DESCONHECIDO') as plpag, \n");
		sql.append("         mxshistoricopedc.codcob, \n");
		sql.append("         IFNULL (mxscob.cobranca, 'DESCONHECIDO') as cobranca, \n");
		sql.append("         mxshistoricopedc.vltabela, \n");
		sql.append("         mxshistoricopedc.vltotal, \n");
		sql.append("         IFNULL(MXSHISTORICOPEDC.emitente, '') as emitente, \n");
		sql.append("         IFNULL(MXSHISTORICOPEDC.codemitente, 8888) as codemitente, \n");
		// For condvenda 8 the served value is recomputed from the items: items of 2 × 5.00 and 1 ×
		// 3.00 give 13.00. Other condvenda values read the stored vlatend.
		sql.append("         CASE \n");
		sql.append("              WHEN mxshistoricopedc.condvenda = 8 then \n");
		sql.append("                 (select sum(qt * pvenda) as vlatend from mxshistoricopedi where numped = mxshistoricopedc.numped) \n");
		sql.append("              ELSE mxshistoricopedc.vlatend END vlatend, \n");
		sql.append("         mxshistoricopedc.numcar, \n");
		sql.append("         mxshistoricopedc.numnota, \n");
		sql.append("         mxshistoricopedc.dtfat, \n");
		sql.append("         IFNULL (mxsfornec.fornecedor, 'DESCONHECIDO') as transportadora, \n");
		sql.append("         IFNULL (mxshistoricopedc.posicao, 'X') as posicao, \n");
		sql.append("         IFNULL (mxshistoricopedc.obs, '') as obs, \n");
		sql.append("         IFNULL (mxshistoricopedc.obsentrega, '') as obsentrega, \n");
		// broker comes from the header's filial and is 'N' when the filial row or its value is
		// missing.
		sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxshistoricopedc.codfilial),'N') as broker \n");
		sql.append("    FROM mxshistoricopedc \n");
		sql.append("         LEFT JOIN mxsclient \n");
		sql.append("            ON mxsclient.codcli = mxshistoricopedc.codcli \n");
		sql.append("         LEFT JOIN mxsplpag \n");
		sql.append("            ON mxsplpag.codplpag = mxshistoricopedc.codplpag \n");
		sql.append("   LEFT JOIN mxsfornec  \n");
		sql.append("            ON mxsfornec.codfornec = MXSHISTORICOPEDC.CODFORNECFRETE \n");
		sql.append("         LEFT JOIN mxscob \n");
		sql.append("            ON mxscob.codcob = mxshistoricopedc.codcob \n");
		// {VALIDA_CLIENTE} follows the numped test, so the caller must replace it with nothing or
		// with a condition starting with AND.
		sql.append("   WHERE mxshistoricopedc.numped = :numped {VALIDA_CLIENTE} \n");
		return sql.toString();
	}

	/**
	 * Lists shortages (requested against missing quantity) per product of an order, with the same
	 * 'DESCONHECIDO' fallback and codprod ordering as CarregarCortes.
	 */
	public static String CarregarFaltas() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT MXSHISTORICOPEDFALTA.codprod, \n");
		sql.append("         ifnull (mxsprodut.descricao, 'DESCONHECIDO') descricao, \n");
		sql.append("         MXSHISTORICOPEDFALTA.qtpedida, \n");
		sql.append("         MXSHISTORICOPEDFALTA.qtfalta \n");
		sql.append("    FROM    MXSHISTORICOPEDFALTA \n");
		sql.append("         LEFT JOIN \n");
		sql.append("            mxsprodut \n");
		sql.append("         ON mxsprodut.codprod = MXSHISTORICOPEDFALTA.codprod \n");
		sql.append("   WHERE MXSHISTORICOPEDFALTA.numped = :numped \n");
		sql.append("ORDER BY MXSHISTORICOPEDFALTA.codprod");
		return sql.toString();
	}

	/**
	 * Groups the rows of order :numped in MXSITEMPEDIDO. Items whose product or supplier
	 * row is missing are left out by the inner joins. Values are net of suframa, pis and cofins
	 * per unit: precotabela 20 less 1, 0.5 and 1.5, times quantidade 2, gives 34.
	 */
	public static String CarregarFornecedoresIncluidosPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("select f.codfornec codfornec, \n");
		sql.append("    f.fornecedor fornecedor,  \n");
		sql.append("    sum((i.precotabela - i.suframa - i.pis - i.cofins) * i.quantidade) vltabela, \n");
		sql.append("    sum((i.precovenda - i.suframa - i.pis - i.cofins) * i.quantidade) vlvenda, \n");
		// COUNT(i.codigo) counts item rows, not distinct products, so a product entered on two
		// sequences counts twice for its supplier.
		sql.append("    COUNT (i.codigo) quantidadeitens \n");
		sql.append("  from MXSFORNEC f \n");
		sql.append("  INNER JOIN mxsprodut p on p.codfornec = f.codfornec \n");
		sql.append("  INNER JOIN MXSITEMPEDIDO i on i.codigo = p.codprod \n");
		sql.append("  where i.numped = :numped \n");
		sql.append("  group by f.codfornec, f.fornecedor \n");
		sql.append("  order by f.fornecedor");
		return sql.toString();
	}

	/**
	 * Returns the local order's ERP status joined to its matching history header and carrier.
	 * History values win where present and local values fill the gaps; vlatend falls back to 0 and
	 * posicao to 'X'.
	 */
	public static String CarregarInfoAdicionais() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT mxspedido.numped_erp, \n");
		sql.append("       mxspedido.status, \n");
		sql.append("       ifnull(mxshistoricopedc.posicao, 'X') posicao, \n");
		sql.append("       mxshistoricopedc.numcar, \n");
		sql.append("       mxshistoricopedc.numnota, \n");
		sql.append("       mxshistoricopedc.numped, \n");
		// When no history row matched, vltotal and vltabela come from mxspedido. When one matched,
		// its values replace the local ones even if they differ.
		sql.append("       ifnull(mxshistoricopedc.vltotal, mxspedido.vltotal) vltotal, \n");
		sql.append("       ifnull(mxshistoricopedc.vltabela, mxspedido.vltabela) vltabela, \n");
		sql.append("       ifnull(mxshistoricopedc.vlatend, 0) vlatend, \n");
		sql.append("       IFNULL (mxshistoricopedc.motorista, 'DESCONHECIDO') as motorista, \n");
		sql.append("       IFNULL (mxshistoricopedc.motoristacontato, '') as motoristacontato, \n");
		sql.append("       IFNULL (mxsfornec.fornecedor, 'DESCONHECIDO') as transportadora, \n");
		sql.append("       IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') as bloqueado_por_limite_credito, \n");
		sql.append("       IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') as bloqueado_por_inadimplencia, \n");
		sql.append("       CASE \n");
		// SUM over no item rows is NULL, and NULL > 0 is not true, so an order with no history
		// items reports 'N'.
		sql.append("          WHEN (SELECT SUM(mxshistoricopedi.qt_devolvida) FROM mxshistoricopedi WHERE mxshistoricopedi.numped = mxshistoricopedc.numped) > 0 \n");
		sql.append("          THEN 'S' ELSE 'N' END possui_devolucao_erp \n");
		sql.append("  FROM    mxspedido \n");
		sql.append("       LEFT JOIN \n");
		sql.append("          mxshistoricopedc \n");
		// When either config table holds USAR_INTEGRADORA_PADRAO = 'S', history is matched on
		// numpedrca, otherwise on numped. A missing setting gives a NULL subquery and falls
		// through to numped.
		sql.append("            ON  (case WHEN ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S' \n");
		sql.append("                 or (SELECT valor FROM MXSPARAMETRO WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S') \n");
		// {PESQUISARNUMPEDRCA} sits inside the WHEN condition before THEN. The caller must replace
		// it with nothing or with a boolean continuation such as an OR term.
		sql.append(" {PESQUISARNUMPEDRCA} \n");
		sql.append("                      THEN mxshistoricopedc.numpedrca \n");
		sql.append("                 ELSE mxshistoricopedc.numped end) \n");
		// The local key is numpedpreposto when it casts to an integer above 0, otherwise numped. A
		// null or '0' numpedpreposto (cast gives NULL or 0) falls back to numped. The condvenda
		// values must also be equal.
		sql.append("                  = (case when cast(mxspedido.numpedpreposto as integer) > 0 then cast(mxspedido.numpedpreposto as integer) else mxspedido.numped end) and mxspedido.condvenda = MXSHISTORICOPEDC.condvenda \n");
		// Beyond the key match, the history row must carry this order's numped_erp as its numped,
		// or name this order in numpedrca with the same client and filial.
		sql.append("                      and (mxspedido.numped_erp = mxshistoricopedc.numped or ( mxspedido.numped = mxshistoricopedc.numpedrca and (mxspedido.codcli = mxshistoricopedc.codcli and mxspedido.codfilial = mxshistoricopedc.codfilial))) \n");
		sql.append("              LEFT JOIN mxsfornec \n");
		sql.append("                             ON mxsfornec.codfornec = mxshistoricopedc.CODFORNECFRETE \n");
		sql.append(" WHERE mxspedido.numped = :numped \n");
		// {NUMPEDRCA} follows the numped filter, so its replacement must be empty or begin with
		// AND.
		sql.append(" {NUMPEDRCA} \n");
		// Several history rows can match, and each produces a row. The highest history numped
		// comes first.
		sql.append(" ORDER BY mxshistoricopedc.numped desc");
		return sql.toString();
	}

	/**
	 * Reads release, cancel, separation, checkout and billing steps of an ERP order. Null hour and
	 * minute fields come back as 0.
	 */
	public static String CarregarMovimentacao() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT  CODFUNCLIBERA, \n");
		sql.append("        DTLIBERA, \n");
		sql.append("        CODFUNCCANC, \n");
		sql.append("        DATACANC, \n");
		sql.append("        MOTIVO, \n");
		sql.append("        DTEMISSAOMAPA, \n");
		sql.append("        CODFUNCEMISSAOMAPA, \n");
		sql.append("        DTINICIALSEP, \n");
		sql.append("        DTFINALSEP, \n");
		sql.append("        CODFUNCSEP, \n");
		sql.append("        DTINICIALCHECKOUT, \n");
		sql.append("        DTFINALCHECKOUT, \n");
		sql.append("        CODFUNCCONF, \n");
		sql.append("        DTFAT, \n");
		sql.append("        ifnull(HORAFAT, 0) as horafat, \n");
		sql.append("        CODFUNCFAT, \n");
		sql.append("        ifnull(MINUTOFAT, 0) as minutofat, \n");
		sql.append("        ifnull(HORA, 0) as hora, \n");
		sql.append("        ifnull(MINUTO, 0) as minuto, \n");
		sql.append("        DTENTREGA as dtentrega \n");
		sql.append("FROM MXSHISTORICOPEDC \n");
		// {ADITIONALPARAM} is the column compared with :NUMPED. The caller chooses it, for example
		// numped or numpedrca, as a bare column name.
		sql.append("WHERE  {ADITIONALPARAM} = :NUMPED");
		return sql.toString();

	}
	/**
	 * {CODIGOS} is spliced into the IN list, so the caller must supply already formatted,
	 * comma-separated matriculas.
	 */
	public static String CarregarNomesMovimentacao(){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT MATRICULA,NOME  \n");
		sql.append("FROM MXSEMPR  \n");
		sql.append("WHERE MATRICULA IN ({CODIGOS});");
		return  sql.toString();
	}
	/**
	 * Counts every row of mxsusurdepsec with no filter. Any count above 0 only says that some
	 * restriction rows exist.
	 */
	public static String CarregarRestricoesDeptoSecao(){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT (*) FROM mxsusurdepsec");
		return sql.toString();
	}

	/**
	 * Computes all order totals from the items of one order in a single row. SQLite's TOTAL
	 * returns 0.0 instead of NULL, so an order with no items still yields a row of zeros with
	 * quantidadeitens 0.
	 */
	public static String CarregarTotalizadoresPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		sql.append("  TOTAL(precovenda * quantidade) valortotal, \n");
		sql.append("  TOTAL(precotabela * quantidade) valortabela, \n");
		// vlultcompra is summed as stored per item, not multiplied by quantidade as the other
		// money columns are.
		sql.append("  TOTAL(vlultcompra) vlultcompra, \n");
		sql.append("  COUNT(1) quantidadeitens, \n");
		sql.append("  TOTAL(quantidade) quantidadevolumes, \n");
		// Price net of st, ipi and fecp: precovenda 10, st 1, ipi 0.5, fecp 0.2 and quantidade 3
		// give 24.9.
		sql.append("  TOTAL((precovenda - st - ipi - fecp) * quantidade) precosemimpostos, \n");
		// :abaterimpostoscomissao 'S' takes st and ipi off before applying perccomissao, which is
		// used as a fraction. Precovenda 10, st 1, ipi 0.5, quantidade 2, perccomissao 0.05 give
		// 0.85, against 1.00 for any other value.
		sql.append("  CASE :abaterimpostoscomissao \n");
		sql.append("  WHEN  'S' \n");
		sql.append("    THEN TOTAL((precovenda - st - ipi)* quantidade * perccomissao) \n");
		sql.append("    ELSE TOTAL(precovenda * quantidade * perccomissao) \n");
		sql.append("  END valorcomissao, \n");
		sql.append("  TOTAL(ST * quantidade) totalst, \n");
		sql.append("  TOTAL(fecp * quantidade) totalfecp, \n");
		sql.append("  TOTAL(ipi * quantidade) totalipi, \n");
		sql.append("  TOTAL(valorbasest * quantidade) valorbasest, \n");
		sql.append("  TOTAL(custocontabil * quantidade) custocontabil, \n");
		sql.append("  TOTAL(custoFinanceiro * quantidade) custofinanceiro, \n");
		sql.append("  TOTAL(custoreal * quantidade) custoreal, \n");
		sql.append("  TOTAL(custoreposicao * quantidade) custoreposicao, \n");
		sql.append("  TOTAL(pesobruto * quantidade) pesobruto, \n");
		sql.append("  TOTAL(pesoliquido * quantidade) pesoliquido, \n");
		sql.append("  TOTAL(volume * quantidade) totalvolume, \n");
		sql.append("  TOTAL(precobaserca * quantidade) valorprecobaserca, \n");
		sql.append("  TOTAL(valorccitem) totalccpedido, \n");
		sql.append("  TOTAL((suframa + pis + cofins) * quantidade) totalreducoes, \n");
		sql.append("  TOTAL((suframabase + pis + cofins) * quantidade) totalreducoesbase, \n");
		// perdesc is a fraction here: reductions of 3 per unit with perdesc 0.1 and quantidade 2
		// give 5.4. The "base" variants use suframabase in place of suframa.
		sql.append("  TOTAL(((suframa + pis + cofins) * (1 - perdesc)) * quantidade) totalreducoesdesconto, \n");
		sql.append("  TOTAL(((suframabase + pis + cofins) * (1 - perdesc)) * quantidade) totalreducoesdescontobase, \n");
		// Negative valorccitem adds to the debit total and zero or positive to the credit total.
		// Items of -2, 3 and 0 give saldoccdebito -2 and saldocccredito 3.
		sql.append("  TOTAL(CASE WHEN valorccitem < 0 then valorccitem else 0 end) saldoccdebito, \n");
		sql.append("  TOTAL(CASE WHEN valorccitem >= 0 then valorccitem else 0 end) saldocccredito, \n");
		sql.append("  TOTAL(pbonific * quantidade) valortotalbonificacao \n");
		sql.append("FROM MXSITEMPEDIDO \n");
		sql.append("where numped = :numped \n");
		sql.append(" ");
		return sql.toString();
	}

	/**
	 * Inserts one item row. The column list and VALUES list have the same count and order, so
	 * adding a column means adding it in both at the same position.
	 */
	public static String InserirItemPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO MXSITEMPEDIDO ( numped, \n");
		sql.append("                            codigo , \n");
		sql.append("                            codigobarras, \n");
		sql.append("                            sequencia , \n");
		sql.append("                            quantidade , \n");
		sql.append("                            fatorembalagem , \n");
		sql.append("                            precovenda , \n");
		sql.append("                            precotabela , \n");
		sql.append("                            perdesc , \n");
		sql.append("                            precobaserca , \n");
		sql.append("                            perccomissao , \n");
		sql.append("                            st , \n");
		sql.append("                            ipi , \n");
		sql.append("                            icms , \n");
		sql.append("                            pis , \n");
		sql.append("                            cofins , \n");
		sql.append("                            suframa , \n");
        sql.append("                            suframabase , \n");
		sql.append("                            custocontabil, \n");
		sql.append("                            custofinanceiro, \n");
		sql.append("                            custoreal, \n");
		sql.append("                            custoreposicao, \n");
		sql.append("                            pesobruto, \n");
		sql.append("                            pesoliquido, \n");
		sql.append("                            valorbasest, \n");
		sql.append("                            volume, \n");
		sql.append("                            valorccitem, \n");
		sql.append("                            produto, \n");
		sql.append("                            autorizacaovenda, \n");
		sql.append("                            tipooperacaotroca, \n");
		sql.append("                            campanhadesconto, \n");
		sql.append("                            proporcionalidade, \n");
		sql.append("                            pbonific, \n");
		sql.append("                            combocontinuo, \n");
		sql.append("                            codterceirocombo, \n");
		sql.append("                            politicaprecofixo, \n");
		sql.append("                            codigo_motivo, \n");
		// These two appends end without a newline. The trailing comma and the next line's leading
		// spaces still keep the tokens apart.
		sql.append("                            coddescontosimulador,");
		sql.append("                            utilizaprecovendareducoes,");
		sql.append("                            codescalonamento, \n");
		sql.append("                            tk_codpromocao, \n");
		sql.append("                            aplicadodescescalonado, \n");
		sql.append("                            fecp, motocicloDescontoInformadoapk, mercadoriatipo, campanhadescontoprogressivo, vendacampanhasqp, codigokit, aplicardescisencao, descicmsisencao, vlultcompra  )");
		sql.append("     VALUES ( :numped , \n");
		sql.append("              :codigo , \n");
		sql.append("              :codigobarras, \n");
		sql.append("              :sequencia , \n");
		sql.append("              :quantidade , \n");
		sql.append("              :fatorembalagem , \n");
		sql.append("              :precovenda , \n");
		sql.append("              :precotabela , \n");
		sql.append("              :perdesc , \n");
		sql.append("              :precobaserca , \n");
		sql.append("              :perccomissao , \n");
		sql.append("              :st , \n");
		sql.append("              :ipi , \n");
		sql.append("              :icms , \n");
		sql.append("              :pis , \n");
		sql.append("              :cofins , \n");
		sql.append("              :suframa , \n");
        sql.append("              :suframabase , \n");
		sql.append("              :custocontabil, \n");
		sql.append("              :custofinanceiro, \n");
		sql.append("              :custoreal, \n");
		sql.append("              :custoreposicao, \n");
		sql.append("              :pesobruto, \n");
		sql.append("              :pesoliquido, \n");
		sql.append("              :valorbasest, \n");
		sql.append("              :volume, \n");
		sql.append("              :valorccitem, \n");
		sql.append("              :produto, \n");
		sql.append("              :autorizacaovenda, \n");
		sql.append("              :tipooperacaotroca, \n");
		sql.append("              :campanhadesconto, \n");
		sql.append("              :proporcionalidade, \n");
		sql.append("              :pbonific, \n");
		sql.append("              :combocontinuo, \n");
		sql.append("              :codterceirocombo, \n");
		sql.append("              :politicaprecofixo, \n");
		sql.append("              :codigo_motivo, \n");
		sql.append("              :coddescontosimulador,");
		sql.append("              :utilizaprecovendareducoes,");
		// :escalonamento fills codescalonamento and :tkpromocao fills tk_codpromocao, so the
		// binder must use these shorter names.
		sql.append("              :escalonamento, \n");
		sql.append("              :tkpromocao, \n");
		sql.append("              :aplicadodescescalonado, \n");
		sql.append("              :fecp, :motocicloDescontoInformadoapk, :mercadoriatipo, :campanhadescontoprogressivo, :vendacampanhasqp, :codigokit, :aplicardescisencao , :descicmsisencao, :vlultcompra)");
		return sql.toString();
	}

	/**
	 * Counts local orders with condvenda 5 that point to :numped through num_pedido_tv1. COUNT of
	 * the column ignores rows where it is null.
	 */
	public static String isPedidoTV1VinculadoAoPedidoTV5() {
		StringBuilder sql = new StringBuilder();

		sql.append("select count(num_pedido_tv1) from mxspedido where condvenda = 5 and num_pedido_tv1 = :numped");
		return sql.toString();
	}

	/**
	 * Builds the order list screen for the current user and date range: local orders left-joined
	 * to history, critica, client, plan, cobranca, complement groups and cloud delivery status.
	 * DISTINCT collapses identical rows produced by the joins.
	 */
	public static String Listar() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT distinct mxspedido.data, \n");
		// codigo_pedido_nuvem is the delivery status of the entrega row matched by numped_erp, or
		// 0 when there is none.
		sql.append(" ifnull(entrega.status, 0) as codigo_pedido_nuvem, \n");
		sql.append("         strftime('%d/%m/%Y', mxshistoricopedc.data) as datahistorico, \n");
		sql.append("         mxspedido.dtentrega, \n");
		sql.append("         mxspedido.numped, \n");
		// When the order has no numped_erp, the numped_erp of the joined critica row is shown
		// instead.
		sql.append("         ifnull(mxspedido.numped_erp, mxscriticapedido.numped_erp) as numped_erp, \n");
		sql.append("         mxspedido.numpedpreposto, \n");
		sql.append("         mxspedido.codfilial, \n");
		sql.append("         mxspedido.condvenda, \n");
		sql.append("         IFNULL(mxspedido.pedindenizacao, 'N') AS pedindenizacao , \n");
		sql.append("         IFNULL(mxspedido.numindenizacao, 0) AS numindenizacao , \n");
		sql.append("         IFNULL(mxshistoricopedc.codcli, mxspedido.codcli) codcli, \n");
		sql.append("         IFNULL(mxscadclientes.cliente,mxsclient.cliente) cliente, \n");
		sql.append("         mxspedido.codplpag, \n");
		sql.append("         ifnull(mxsplpag.descricao, 'Plano Pgto Indisponível') AS plpag, \n");
		sql.append("         mxspedido.codcob, \n");
		sql.append("         ifnull(mxscob.cartao, 'N') AS cartao, \n");
		sql.append("         ifnull(mxscob.cobranca, 'Cobrança Indisponível') as cobranca, \n");
		sql.append("         mxspedido.pesobruto, \n");
		sql.append("         mxspedido.qtitens, \n");
		sql.append("         mxspedido.status, \n");
		sql.append("         IFNULL(mxspedido.totalreducoessuframapiscofins, 0) as totalreducoessuframapiscofins, \n");
		sql.append("         IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') as bloqueado_por_limite_credito, \n");
		sql.append("         IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') as bloqueado_por_inadimplencia, \n");
		// The history's values are preferred when :MOSTRAR_VALOR_HISTORICO_LISTAGEM is 'S', or
		// when more than one history row names this order in numpedrca while the joined history
		// row has codcob 'BNF'. Otherwise local values come first.
		sql.append("         (case when (:MOSTRAR_VALOR_HISTORICO_LISTAGEM = 'S' \n");
		sql.append("                    OR ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1)) \n");
		sql.append("          THEN ifnull(mxshistoricopedc.vltabela, mxspedido.vltabela) ELSE ifnull(mxspedido.vltabela, mxshistoricopedc.vltabela) end) vltabela, \n");
		sql.append("         (case when (:MOSTRAR_VALOR_HISTORICO_LISTAGEM = 'S' \n");
		sql.append("                    OR ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1)) \n");
		sql.append("          THEN (case when (mxshistoricopedc.vlatend = 0) then \n");
		sql.append("            ifnull(mxshistoricopedc.vltotal, mxspedido.vltotal) ELSE ifnull(mxshistoricopedc.vlatend, mxspedido.vltotal) end) \n");
		// In the history branch vltotal takes vlatend unless it is 0, and then history vltotal. In
		// the local branch a positive vltotalreducoes wins: 90 against a vltotal of 100 shows 90.
		sql.append("          ELSE (case when ifnull(mxspedido.vltotalreducoes,0) > 0 then ifnull(mxspedido.vltotalreducoes,0) else ifnull(mxspedido.vltotal, mxshistoricopedc.vltotal) end) end) vltotal, \n");
		sql.append("         mxshistoricopedc.numcar, \n");
		sql.append("         mxshistoricopedc.numnota, \n");
		// tipocritica is taken from the critica with the highest numcritica for this order, or -1
		// when the order has none.
		sql.append("         ifnull ( (SELECT tipocritica \n");
		sql.append("                     FROM mxscriticapedido \n");
		sql.append("                    WHERE numcritica = (SELECT MAX (numcritica) \n");
		sql.append("                                          FROM mxscriticapedido \n");
		sql.append("                                         WHERE numped = mxspedido.numped)), \n");
		sql.append("                 -1) \n");
		sql.append("            tipocritica, \n");
		// Without a history posicao, the local numeric posicao is mapped 0→P, 1→B, 2→L, 3→M, 4→F,
		// 5→C, and 98 or any other value → X.
		sql.append("         ifnull (mxshistoricopedc.posicao, \n");
		sql.append("                                          CASE mxspedido.posicao \n");
		sql.append("                                          WHEN 0 THEN 'P' \n");
		sql.append("                                          WHEN 1 THEN 'B' \n");
		sql.append("                                          WHEN 2 THEN 'L' \n");
		sql.append("                                          WHEN 3 THEN 'M' \n");
		sql.append("                                          WHEN 4 THEN 'F' \n");
		sql.append("                                          WHEN 5 THEN 'C' \n");
		sql.append("                                          WHEN 98 THEN 'X' \n");
		sql.append("                                          ELSE 'X' \n");
		sql.append("                                          END \n");
		sql.append("                 ) posicao_erp, \n");
		// ped_complementar is 0 for the lowest numped of a group of local orders sharing
		// numped_erp and 1 for the others. Orders 10 and 11 sharing 500 give 0 and 1. Otherwise it
		// is 1 when exactly one other local order shares a positive numped_erp, or one condvenda 1
		// history row under that number names another numpedrca, and 2 otherwise.
		sql.append("           CASE  WHEN (complementar.quante > 0  AND complementar.origem =  mxspedido.numped) THEN 0  \n");
		sql.append("            ELSE (CASE  WHEN (complementar.quante > 0  AND complementar.origem !=  mxspedido.numped) THEN 1 ELSE (CASE WHEN ( (SELECT Count(o.numped_erp) FROM mxspedido o where o.numped_erp = mxspedido.numped_erp and o.numped <> mxspedido.numped and o.numped_erp > 0) = 1 and complementar.origem is null) THEN 1 else (CASE WHEN ( (select count(*) from mxshistoricopedc h where h.numped = mxspedido.numped_erp and h.numpedrca <> mxspedido.numped and h.condvenda = 1 and mxspedido.numped_erp > 0) = 1) THEN 1 else 2 end) end) END) END AS ped_complementar, \n");
		// {FILTERHISTORICO} sits in the select list before another column, so its replacement must
		// be empty or end with a comma.
		sql.append("       {FILTERHISTORICO} \n");
		// brinde uses the same BNF test as the value columns: 'S' when more than one history row
		// names this order and the joined row's codcob is 'BNF'.
		sql.append("         (case when ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1) THEN 'S' ELSE 'N' end) brinde, \n");
		sql.append("         ifnull (mxspedido.codendent, 0) codendent, \n");
		sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxspedido.codfilial),'N') as broker, \n");
		sql.append("         CASE \n");
		sql.append("              WHEN (SELECT SUM(mxshistoricopedi.qt_devolvida) FROM mxshistoricopedi WHERE mxshistoricopedi.numped = mxshistoricopedc.numped) > 0 \n");
		sql.append("              THEN 'S' ELSE 'N' END possui_devolucao_erp, \n");
		sql.append(" mxspedido.dtaberturapedpalm, ");
		// Numped_erp of the most recent critica by data, 0 when that value is null, and NULL when
		// the order has no critica at all.
		sql.append("(select ifnull(mxscriticapedido.numped_erp, 0) from mxscriticapedido where mxscriticapedido.numped = mxspedido.numped order by data desc limit 1) as ultimonumpederpcritica \n");
		sql.append("    FROM mxspedido \n");
		sql.append("         LEFT JOIN mxscriticapedido \n");
		sql.append("            ON (mxscriticapedido.numped = ultimonumpederpcritica and ultimonumpederpcritica <> 0) \n");
		sql.append("         LEFT JOIN mxshistoricopedc \n");
		// The history key switches to numpedrca when USAR_INTEGRADORA_PADRAO is 'S' in either
		// config table, or when the caller's {COD_USUR_USA_INTEGRADORA} text is 'S'.
		sql.append("            ON  (case WHEN ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S' \n");
		sql.append("                 or (SELECT valor FROM MXSPARAMETRO WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S' \n");
		// The caller puts 'S' for {COD_USUR_USA_INTEGRADORA} when the user's id is found in that
		// setting's text, a substring match: user 12 also matches a list holding 112.
		sql.append("                 or {COD_USUR_USA_INTEGRADORA} = 'S' ) \n");
		sql.append("                      THEN mxshistoricopedc.numpedrca \n");
		sql.append("                 ELSE mxshistoricopedc.numped end) \n");
		// Same local key rule as CarregarInfoAdicionais: a positive integer numpedpreposto is
		// used, otherwise numped.
		sql.append("                  = (case when cast(mxspedido.numpedpreposto as integer) > 0 then cast(mxspedido.numpedpreposto as integer) else mxspedido.numped end) \n");
		// History rows with this motivo are never joined, so such an order shows with null history
		// columns.
		sql.append(" and ifnull(MXSHISTORICOPEDC.motivo, '') != 'SUBSTITUIÇÃO DE PEDIDO FORÇA DE VENDAS' \n");
		// {FILTRACODUSUR} and {FILTRARPED} extend the history ON condition, so each must be empty
		// or start with AND.
		sql.append("              {FILTRACODUSUR} \n");
		sql.append("            {FILTRARPED} \n");
		sql.append("                  AND mxspedido.CODCLI = mxshistoricopedc.codcli \n");
		sql.append("         LEFT JOIN mxsclient \n");
		sql.append("            ON (mxsclient.codcli = mxspedido.codcli) \n");
		sql.append("         LEFT JOIN mxscadclientes \n");
		sql.append("            ON (mxscadclientes.codigo = mxspedido.codcli AND mxscadclientes.status = 0) \n");
		sql.append("         LEFT JOIN mxsplpag \n");
		sql.append("            ON mxsplpag.codplpag = mxspedido.codplpag \n");
        // Groups local orders by numped_erp, keeping only numbers used by more than one order.
        // origem is the lowest numped of the group, which ped_complementar compares against.
        sql.append("         LEFT JOIN (SELECT COUNT(numped_erp) quante, MIN(numped) origem,  numped_erp  \n");
		sql.append("                      FROM MXSPEDIDO  \n");
		sql.append("                      GROUP BY numped_erp HAVING COUNT(numped_erp) > 1) AS complementar  \n");
		// The group is attached only when numped_erp is set, not 0, and equals the joined history
		// numped, so an order without that history row sees complementar as null.
		sql.append("                      ON ( complementar.numped_erp = mxspedido.numped_erp AND mxspedido.numped_erp IS NOT NULL AND mxspedido.numped_erp != 0  AND mxspedido.numped_erp = mxshistoricopedc.numped )  \n");
		sql.append("         LEFT JOIN mxscob \n");
		sql.append("            ON mxscob.codcob = mxspedido.codcob \n");
		// {FILTRARNUMPEDERPPEDIDO} falls after the mxscob join condition and before the next join.
		// Its replacement must be empty or SQL valid at that point.
		sql.append("              {FILTRARNUMPEDERPPEDIDO} \n");
		sql.append(" LEFT JOIN mxsdadosentrega_maxpedido entrega ON entrega.id_pedido_nuvem = ifnull(mxspedido.numped_erp, mxscriticapedido.numped_erp)");
		// Only orders whose codusur equals the scalar subquery's value from mxsusuarios are
		// listed; the subquery uses the first row. BETWEEN includes both :pdatainicio and
		// :pdatafim.
		sql.append("   WHERE mxspedido.codusur = (select codusur from mxsusuarios) and mxspedido.data BETWEEN :pdatainicio AND :pdatafim \n");
		sql.append("              {FILTRODATA} \n");
		// A missing USAR_INTEGRADORA_PADRAO counts as 'N', which makes this whole OR group true.
		// Otherwise the row passes when there is no history, the history is not 'C', codfunccanc
		// differs from 8888, a critica numped_erp exists or the motivo differs.
		sql.append("              AND ((ifnull ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO'), 'N') = 'N') \n");
		sql.append("               OR (mxshistoricopedc.posicao is null) \n");
		sql.append("               OR (mxshistoricopedc.posicao <> 'C') \n");
		sql.append("               OR (MXSHISTORICOPEDC.codfunccanc <> 8888) \n");
		sql.append("               or (mxscriticapedido.numped_erp != 0 and mxshistoricopedc.posicao <> 'C' )  \n");
		sql.append("               OR (ifnull(MXSHISTORICOPEDC.motivo, '') != 'SUBSTITUIÇÃO DE PEDIDO FORÇA DE VENDAS')) \n");
		// Drops history rows in posicao 'C' carrying the substitution motivo, unless a non-zero
		// critica numped_erp is joined.
		sql.append("               AND ( ifnull(MXSHISTORICOPEDC.posicao, '') != 'C' OR (ifnull(MXSHISTORICOPEDC.motivo, '') != 'SUBSTITUIÇÃO DE PEDIDO FORÇA DE VENDAS' or (mxscriticapedido.numped_erp != 0 and mxshistoricopedc.posicao <> 'C')) )  \n");
		// {ADITIONALPARAM} ends the statement, so further conditions must start with AND. ORDER BY
		// text may also go here.
		sql.append("   {ADITIONALPARAM} ");
		return sql.toString();
	}

	/**
	 * Wraps a variant of the Listar query and returns the sum of its vltotal and its row count.
	 * With no rows TOTALPEDIDOS is NULL (SUM, not TOTAL) and QTDPEDIDOS is 0.
	 */
	public static String ListarValorTotalPedidos() {
		StringBuilder sql = new StringBuilder();
		// The inner query lacks Listar's codusur filter, entrega join and complement group. Its
		// placeholders sit in the same places and follow the same replacement rules.
		sql.append("  select sum (vltotal) as TOTALPEDIDOS, count (*) as QTDPEDIDOS from ( \n");
		sql.append("         SELECT distinct mxspedido.data, \n");
		sql.append("         strftime('%d/%m/%Y', mxshistoricopedc.data) as datahistorico, \n");
		sql.append("         mxspedido.dtentrega, \n");
		sql.append("         mxspedido.numped, \n");
		sql.append("         mxspedido.numped_erp, \n");
		sql.append("         mxspedido.numpedpreposto, \n");
		sql.append("         mxspedido.codfilial, \n");
		sql.append("         mxspedido.condvenda, \n");
		sql.append("         IFNULL(mxspedido.pedindenizacao, 'N') AS pedindenizacao , \n");
		sql.append("         IFNULL(mxspedido.numindenizacao, 0) AS numindenizacao , \n");
		sql.append("         IFNULL(mxshistoricopedc.codcli, mxspedido.codcli) codcli, \n");
		sql.append("         IFNULL(mxscadclientes.cliente,mxsclient.cliente) cliente, \n");
		sql.append("         mxspedido.codplpag, \n");
		sql.append("         ifnull(mxsplpag.descricao, 'Plano Pgto Indisponível') AS plpag, \n");
		sql.append("         mxspedido.codcob, \n");
		sql.append("         ifnull(mxscob.cartao, 'N') AS cartao, \n");
		sql.append("         ifnull(mxscob.cobranca, 'Cobrança Indisponível') as cobranca, \n");
		sql.append("         mxspedido.pesobruto, \n");
		sql.append("         mxspedido.qtitens, \n");
		sql.append("         mxspedido.status, \n");
		sql.append("         IFNULL(mxspedido.totalreducoessuframapiscofins, 0) as totalreducoessuframapiscofins, \n");
		sql.append("         IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') as bloqueado_por_limite_credito, \n");
		sql.append("         IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') as bloqueado_por_inadimplencia, \n");
		sql.append("         (case when (:MOSTRAR_VALOR_HISTORICO_LISTAGEM = 'S' \n");
		sql.append("                    OR ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1)) \n");
		sql.append("          THEN ifnull(mxshistoricopedc.vltabela, mxspedido.vltabela) ELSE ifnull(mxspedido.vltabela, mxshistoricopedc.vltabela) end) vltabela, \n");
		sql.append("         (case when (:MOSTRAR_VALOR_HISTORICO_LISTAGEM = 'S' \n");
		sql.append("                    OR ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1)) \n");
		sql.append("          THEN (case when (mxshistoricopedc.vlatend = 0) then \n");
		sql.append("            ifnull(mxshistoricopedc.vltotal, mxspedido.vltotal) ELSE ifnull(mxshistoricopedc.vlatend, mxspedido.vltotal) end) \n");
		sql.append("          ELSE (case when ifnull(mxspedido.vltotalreducoes,0) > 0 then ifnull(mxspedido.vltotalreducoes,0) else ifnull(mxspedido.vltotal, mxshistoricopedc.vltotal) end) end) vltotal, \n");
		sql.append("         mxshistoricopedc.numcar, \n");
		sql.append("         mxshistoricopedc.numnota, \n");
		sql.append("         ifnull ( (SELECT tipocritica \n");
		sql.append("                     FROM mxscriticapedido \n");
		sql.append("                    WHERE numcritica = (SELECT MAX (numcritica) \n");
		sql.append("                                          FROM mxscriticapedido \n");
		sql.append("                                         WHERE numped = mxspedido.numped)), \n");
		sql.append("                 -1) \n");
		sql.append("            tipocritica, \n");
		sql.append("         ifnull (mxshistoricopedc.posicao, \n");
		sql.append("                                          CASE mxspedido.posicao \n");
		sql.append("                                          WHEN 0 THEN 'P' \n");
		sql.append("                                          WHEN 1 THEN 'B' \n");
		sql.append("                                          WHEN 2 THEN 'L' \n");
		sql.append("                                          WHEN 3 THEN 'M' \n");
		sql.append("                                          WHEN 4 THEN 'F' \n");
		sql.append("                                          WHEN 5 THEN 'C' \n");
		sql.append("                                          WHEN 98 THEN 'X' \n");
		sql.append("                                          ELSE 'X' \n");
		sql.append("                                          END \n");
		sql.append("                 ) posicao_erp, \n");
		sql.append("       {FILTERHISTORICO} \n");
		// numpedwinthor is the history numped, or the local numped_erp when no history row
		// matched.
		sql.append("         ifnull(mxshistoricopedc.numped, mxspedido.numped_erp) as numpedwinthor, \n");
		sql.append("         (case when ((select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1) THEN 'S' ELSE 'N' end) brinde, \n");
		sql.append("         ifnull (mxspedido.codendent, 0) codendent, \n");
		sql.append("         ifnull((select filial.broker from mxsfilial filial where filial.codigo = mxspedido.codfilial),'N') as broker, \n");
		sql.append("         CASE \n");
		sql.append("              WHEN (SELECT SUM(mxshistoricopedi.qt_devolvida) FROM mxshistoricopedi WHERE mxshistoricopedi.numped = mxshistoricopedc.numped) > 0 \n");
		sql.append("              THEN 'S' ELSE 'N' END possui_devolucao_erp, \n");
		sql.append(" mxspedido.dtaberturapedpalm, ");
		sql.append("(select ifnull(mxscriticapedido.numped_erp, 0) from mxscriticapedido where mxscriticapedido.numped = mxspedido.numped order by data desc limit 1) as ultimonumpederpcritica \n");
		sql.append("    FROM mxspedido \n");
		sql.append("         LEFT JOIN mxscriticapedido \n");
		sql.append("            ON (mxscriticapedido.numped = ultimonumpederpcritica and ultimonumpederpcritica <> 0) \n");
		sql.append("         LEFT JOIN mxshistoricopedc \n");
		sql.append("            ON  (case WHEN ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S' \n");
		sql.append("                 or (SELECT valor FROM MXSPARAMETRO WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S' \n");
		sql.append("                 or {COD_USUR_USA_INTEGRADORA} = 'S' ) \n");
		sql.append("                      THEN mxshistoricopedc.numpedrca \n");
		sql.append("                 ELSE mxshistoricopedc.numped end) \n");
		sql.append("                  = (case when cast(mxspedido.numpedpreposto as integer) > 0 then cast(mxspedido.numpedpreposto as integer) else mxspedido.numped end) \n");
		sql.append("              {FILTRACODUSUR} \n");
		sql.append("            {FILTRARPED} \n");
		sql.append("                  AND mxspedido.CODCLI = mxshistoricopedc.codcli \n");
		// The history row must also match this order's numped through numpedrca or numped with the
		// same codusur and codcli. Otherwise the BNF count test must hold, with AND binding
		// tighter than OR inside the parentheses.
		sql.append("                  AND ((case WHEN ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S'  or (SELECT valor FROM MXSPARAMETRO WHERE NOME = 'USAR_INTEGRADORA_PADRAO') = 'S'\n");
		sql.append("                 or {COD_USUR_USA_INTEGRADORA} = 'S') \n");
		sql.append("                  THEN mxshistoricopedc.numpedrca  \n");
		sql.append("                  else mxshistoricopedc.numped end) = mxspedido.numped  and mxshistoricopedc.codusur = mxspedido.codusur and mxshistoricopedc.codcli = mxspedido.codcli \n");
		sql.append("                   OR (select count(*) from mxshistoricopedc c where c.numpedrca = mxspedido.numped and mxshistoricopedc.codcob = 'BNF') > 1) \n");
		sql.append("         LEFT JOIN mxsclient \n");
		sql.append("            ON (mxsclient.codcli = mxspedido.codcli) \n");
		sql.append("         LEFT JOIN mxscadclientes \n");
		sql.append("            ON (mxscadclientes.codigo = mxspedido.codcli AND mxscadclientes.status = 0) \n");
		sql.append("         LEFT JOIN mxsplpag \n");
		sql.append("            ON mxsplpag.codplpag = mxspedido.codplpag \n");
		sql.append("         LEFT JOIN mxscob \n");
		sql.append("            ON mxscob.codcob = mxspedido.codcob \n");
		sql.append("              {FILTRARNUMPEDERPPEDIDO} \n");
		// Unlike Listar, this WHERE has no codusur restriction, so orders of every user within the
		// date range are counted.
		sql.append("   WHERE mxspedido.data BETWEEN :pdatainicio AND :pdatafim \n");
		sql.append("              {FILTRODATA} \n");
		sql.append("              AND ((ifnull ((SELECT valor FROM MXSCONFIGDATA WHERE NOME = 'USAR_INTEGRADORA_PADRAO'), 'N') = 'N') \n");
		sql.append("               OR (mxshistoricopedc.posicao is null) \n");
		sql.append("               OR (mxshistoricopedc.posicao <> 'C') \n");
		sql.append("               OR (MXSHISTORICOPEDC.codfunccanc <> 8888) \n");
		sql.append("               OR (ifnull(MXSHISTORICOPEDC.motivo, '') != 'SUBSTITUIÇÃO DE PEDIDO FORÇA DE VENDAS')) \n");
		sql.append("               AND ( ifnull(MXSHISTORICOPEDC.posicao, '') != 'C' OR (ifnull(MXSHISTORICOPEDC.motivo, '') != 'SUBSTITUIÇÃO DE PEDIDO FORÇA DE VENDAS'))  \n");
		sql.append("   {ADITIONALPARAM} )");
		return sql.toString();
	}

	/**
	 * Lists bonus-eligible orders of a client, condvenda 1, from local orders and from history.
	 * UNION removes rows identical across both parts.
	 */
	public static String ListarBonificacao() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT  \n");
		sql.append(" numped,  \n");
		sql.append(" data,  \n");
		sql.append(" vltotal as valor, \n");
		sql.append(" status  \n");
		sql.append("FROM  \n");
		sql.append(" mxspedido  \n");
		sql.append("WHERE  \n");
		sql.append(" codcli = :codcli  \n");
		sql.append("AND condvenda = 1 \n");
		// Local orders count when posicao is L, B, P or M, or when :permitepedidospendentes is 'S'
		// and status is '0'.
		sql.append("AND ((posicao in ('L', 'B', 'P', 'M')) OR (:permitepedidospendentes = 'S' AND status = '0')) \n");
		// {VALIDADATA} filters the local part only and must be empty or start with AND.
		sql.append("{VALIDADATA} \n");
		sql.append("UNION \n");
		sql.append("SELECT  \n");
		sql.append(" mxshistoricopedc.numped,  \n");
		sql.append(" mxshistoricopedc.data,  \n");
		// History value is vlatend unless it is null or 0, then vltotal: vlatend 0 and vltotal 120
		// give 120.
		sql.append(" (CASE WHEN vlatend IS NULL OR vlatend == 0 THEN mxshistoricopedc.vltotal ELSE vlatend END) AS valor, \n");
		sql.append(" ifnull(status,'2') \n");
		sql.append("FROM  \n");
		sql.append(" mxshistoricopedc  \n");
		// Joined only to read status. A history order with no local row reports status '2'.
		sql.append("LEFT JOIN mxspedido ped ON mxshistoricopedc.numped = ped.numped ");
		sql.append("WHERE  \n");
		sql.append(" mxshistoricopedc.codcli = :codcli  \n");
		sql.append("AND mxshistoricopedc.condvenda = 1 \n");
		sql.append("AND mxshistoricopedc.posicao in ('L', 'B', 'P', 'M') \n");
		// {PARAM}, {FILIALP} and {VALIDADATAHIST} filter only the history part, each empty or
		// starting with AND.
		sql.append("{PARAM} \n");
		sql.append("{FILIALP} \n");
		sql.append("{VALIDADATAHIST}");
		return sql.toString();
	}

	/**
	 * Returns the value of one condvenda 1 order of the client from local and history tables. It
	 * gives two rows when both exist with a differing data or value, and one when they are
	 * identical.
	 */
	public static String ListarBonificacaoValorLimite() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ( \n");
		sql.append("    SELECT \n");
		sql.append("      numped, \n");
		sql.append("      data, \n");
		sql.append("      vltotal as valor \n");
		sql.append("    FROM \n");
		sql.append("      mxspedido \n");
		sql.append("    WHERE \n");
		sql.append("      codcli = :codcli \n");
		sql.append("    AND condvenda = 1 \n");
		sql.append("    UNION \n");
		sql.append("    SELECT \n");
		sql.append("      numped, \n");
		sql.append("      data, \n");
		sql.append("      (CASE WHEN vlatend IS NULL OR vlatend == 0 THEN vltotal ELSE vlatend END) AS valor \n");
		sql.append("    FROM \n");
		sql.append("      mxshistoricopedc \n");
		sql.append("    WHERE \n");
		sql.append("      codcli = :codcli \n");
		sql.append("    AND condvenda = 1 \n");
		sql.append(") WHERE numped = :numped");
		return sql.toString();
	}

	/**
	 * Sums values of the bonus orders of a client tied to :numpedtv1 in local or history tables.
	 * Duplicate (numped, valor) pairs count once: 50 and 50 for order 20 give 50, while 50 and 45
	 * give 95. No rows give NULL.
	 */
	public static String ListarLimiteBonificPorPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT sum(valor) as limite FROM ( \n");
		// DISTINCT applies to the whole (numped, valor) pair; the parentheses around numped do not
		// restrict it to that column.
		sql.append("    select distinct (numped),  valor from (SELECT \n");
		sql.append("      numped, \n");
		sql.append("      data, \n");
		sql.append("      vltotal as valor \n");
		sql.append("    FROM \n");
		sql.append("      mxspedido \n");
		sql.append("    WHERE \n");
		sql.append("      codcli = :codcli \n");
		sql.append("    AND num_pedido_tv1 = :numpedtv1 \n");
		sql.append("    UNION \n");
		sql.append("    SELECT \n");
		sql.append("      numped, \n");
		sql.append("      data, \n");
		sql.append("      vltotal as valor \n");
		sql.append("    FROM \n");
		sql.append("      mxshistoricopedc \n");
		sql.append("    WHERE \n");
		sql.append("      codcli = :codcli \n");
		sql.append("    AND numpedtv1 = :numpedtv1 ) \n");
		sql.append(" \n");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Sums local orders of the client linked to :num_pedido_tv1. IFNULL turns an empty set into 0,
	 * and a null parameter matches nothing, so it also gives 0.
	 */
	public static String ValorTotalPedidosBonificadoParaTV1() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT IFNULL(SUM(vltotal), 0) AS vltotal ");
		sql.append("FROM mxspedido ");
		sql.append("WHERE num_pedido_tv1 = :num_pedido_tv1 ");
		sql.append("AND codcli = :codcli ");
		sql.append("AND num_pedido_tv1 IS NOT NULL;");
		return  sql.toString();


	}
	/**
	 * Lists history headers with client, plan and cobranca names. A client absent from mxsclient
	 * shows as 'Cliente Fora da Carteira'; origemped defaults to 'F' and totpeso to 0.
	 */
	public static String ListarDoHistorico() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT mxshistoricopedc.data, \n");
		sql.append("         strftime('%d/%m/%Y', mxshistoricopedc.data) as datahistorico, \n");
		sql.append("         mxshistoricopedc.numped, \n");
		sql.append("         mxshistoricopedc.codfilial, \n");
		sql.append("         mxshistoricopedc.condvenda, \n");
		sql.append("         mxshistoricopedc.codcli, \n");
		sql.append("         ifnull(mxscob.cartao, 'N') AS cartao, \n");
		sql.append("         IFNULL (mxsclient.cliente, 'Cliente Fora da Carteira') as cliente, \n");
		sql.append("         mxshistoricopedc.codplpag, \n");
		sql.append("         IFNULL (mxsplpag.descricao, 'DESCONHECIDO') as plpag, \n");
		sql.append("         mxshistoricopedc.codcob, \n");
		sql.append("         IFNULL (mxscob.cobranca, 'DESCONHECIDO') as cobranca, \n");
		sql.append("         mxshistoricopedc.vltabela, \n");
		sql.append("         mxshistoricopedc.vltotal, \n");
		sql.append("         IFNULL(mxshistoricopedc.origemped, 'F') as origemped, \n");
		sql.append("         CASE \n");
		sql.append("             WHEN mxshistoricopedc.condvenda = 8 then \n");
		sql.append("                (select sum(qt * pvenda) as vlatend from mxshistoricopedi where numped = mxshistoricopedc.numped) \n");
		sql.append("             ELSE mxshistoricopedc.vlatend END vlatend, \n");
		sql.append("         IFNULL (mxshistoricopedc.totpeso, 0) AS totpeso, \n");
		sql.append("         mxshistoricopedc.numcar, \n");
		sql.append("         mxshistoricopedc.numnota, \n");
		sql.append("         IFNULL (mxshistoricopedc.posicao, 'X') as posicao, \n");
		sql.append("         CASE \n");
		sql.append("              WHEN (SELECT SUM(mxshistoricopedi.qt_devolvida) FROM mxshistoricopedi WHERE mxshistoricopedi.numped = mxshistoricopedc.numped) > 0 \n");
		sql.append("              THEN 'S' ELSE 'N' END possui_devolucao_erp \n");
		sql.append("    FROM mxshistoricopedc \n");
		sql.append("         LEFT JOIN mxsclient \n");
		sql.append("            ON mxsclient.codcli = mxshistoricopedc.codcli \n");
		sql.append("         LEFT JOIN mxsplpag \n");
		sql.append("            ON mxsplpag.codplpag = mxshistoricopedc.codplpag \n");
		sql.append("         LEFT JOIN mxscob \n");
		sql.append("            ON mxscob.codcob = mxshistoricopedc.codcob \n");
		// The constant true condition lets the caller's {ADITIONALPARAM} begin with AND, or be
		// empty.
		sql.append("   WHERE 1 = 1 \n");
		sql.append("   {ADITIONALPARAM}");
		return sql.toString();
	}

	/**
	 * Lists every local order, highest numped first, for export.
	 */
	public static String listarPedidosParaExportacao() {
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT mxspedido.data, \n");
		sql.append("         mxspedido.dtentrega, \n");
		sql.append("         mxspedido.numped, \n");
		sql.append("         mxspedido.numped_erp, \n");
		sql.append("         mxspedido.codfilial, \n");
		sql.append("         mxspedido.condvenda, \n");
		sql.append("         mxspedido.codcli, \n");
		sql.append("         mxsclient.cliente, \n");
		sql.append("         mxspedido.codplpag, \n");
		sql.append("         mxsplpag.descricao AS plpag, \n");
		sql.append("         mxspedido.codcob, \n");
		sql.append("         mxscob.cobranca, \n");
		sql.append("         mxspedido.pesobruto, \n");
		sql.append("         mxspedido.qtitens, \n");
		sql.append("         mxspedido.status, \n");
		sql.append("         mxspedido.vltabela, \n");
		sql.append("         mxspedido.vltotal, \n");
		sql.append("         mxshistoricopedc.numcar, \n");
		sql.append("         mxshistoricopedc.numnota, \n");
		sql.append("         ifnull ( (SELECT tipocritica \n");
		sql.append("                     FROM mxscriticapedido \n");
		sql.append("                    WHERE numcritica = (SELECT MAX (numcritica) \n");
		sql.append("                                          FROM mxscriticapedido \n");
		sql.append("                                         WHERE numped = mxspedido.numped)), \n");
		sql.append("                 -1) \n");
		sql.append("            tipocritica, \n");
		sql.append("         ifnull (mxshistoricopedc.posicao, 'X') posicao_erp \n");
		sql.append("    FROM mxspedido \n");
		// These are inner joins, so an order whose client, payment plan or cobranca row is missing
		// is left out.
		sql.append("         INNER JOIN mxsclient \n");
		sql.append("            ON mxsclient.codcli = mxspedido.codcli \n");
		sql.append("         INNER JOIN mxsplpag \n");
		sql.append("            ON mxsplpag.codplpag = mxspedido.codplpag \n");
		sql.append("         INNER JOIN mxscob \n");
		sql.append("            ON mxscob.codcob = mxspedido.codcob \n");
		// History is matched on numped only, not numpedrca. Several history rows for one number
		// repeat the order.
		sql.append("         LEFT JOIN mxshistoricopedc \n");
		sql.append("            ON mxshistoricopedc.numped = mxspedido.numped \n");
		sql.append("ORDER BY mxspedido.numped DESC");
		return sql.toString();
	}

	/**
	 * Lists items with product :codigo from all orders, since there is no numped filter.
	 */
	public static String ListarItensMesmoCodigo() {
		StringBuilder sql = new StringBuilder();
		sql.append("select distinct codigo , \n");
		sql.append("  p.descricao, \n");
		sql.append("  codigobarras, \n");
		// In SQLite "is not ''" behaves like "<>" but never yields NULL. An active packaging row
		// with blank embalagem falls back to the product's embalagem.
		sql.append("   case when e.embalagem is not null and e.embalagem is not '' \n");
		sql.append("    THEN  e.embalagem \n");
		sql.append("    else  p.embalagem \n");
		sql.append("  end emb, \n");
		sql.append("  sequencia , \n");
		sql.append("  quantidade , \n");
		sql.append("  fatorembalagem , \n");
		sql.append("  precovenda , \n");
		sql.append("  precotabela, \n");
		sql.append("  perdesc, \n");
		sql.append("  i.politicaprecofixo, \n");
		sql.append("  i.custoFinanceiro as custofinanceiro, \n");
		sql.append("  IFNULL(i.coddescontosimulador, 0) as coddescontosimulador, \n");
		sql.append("  campanhadesconto, \n");
		sql.append("  i.campanhadescontoprogressivo \n");
		sql.append("from MXSITEMPEDIDO i \n");
		sql.append("  join mxsprodut p on i.codigo = p.codprod \n");
		sql.append("  left join mxsembalagem e on (i.codigobarras = e.codauxiliar AND e.dtinativo IS NULL) \n");
		sql.append("where \n");
		sql.append("  p.codprod = :codigo");
		return sql.toString();
	}

	/**
	 * Lists a client's future-delivery orders that still have quantity left, with their full value
	 * and their remaining value.
	 */
	public static String ListarPedidosEntregaFuturaDisponiveis() {
		StringBuilder sql = new StringBuilder();
		sql.append("select \n");
		sql.append("  ped.numped, \n");
		sql.append("  cli.cliente, \n");
		sql.append("  ped.data, \n");
		sql.append("  total.vltotal, \n");
		// Only rows with remaining quantity reach this sum. Rows of 10 × (5 − 2) and 4 × (3 − 3)
		// give vlrestante 30, while vltotal, taken from all rows, is 10 × 5 + 4 × 3 = 62.
		sql.append("  sum(ped.pvenda * (ped.qt - qtvendido)) vlrestante \n");
		sql.append("from mxsestfut ped \n");
		sql.append("  inner join mxsclient cli on cli.codcli = ped.codcli \n");
		sql.append("  inner join (SELECT numped, SUM (pvenda * qt) vltotal from mxsestfut group by numped) total on total.numped = ped.numped \n");
		sql.append("where \n");
		sql.append("  ped.codcli = :codcli \n");
		sql.append("  and (ped.qt - ped.qtvendido) > 0 \n");
		sql.append("GROUP BY ped.numped, cli.cliente, ped.data, total.vltotal");
		return sql.toString();
	}

	/**
	 * Lists the items of an order that carry a discount campaign, meaning campanhadesconto not
	 * null, -1 or 0, with stock in :codfilial, newest sequence first.
	 */
	public static String ListarProdutosBaseCampanhasPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("select  codigo , \n");
		sql.append("  p.descricao, \n");
		sql.append("  codigobarras, \n");
		// appendEmbalagem supplies the "emb" column ending in a comma, and GROUP BY below refers
		// to that alias. Both of its branches must keep the alias emb.
		appendEmbalagem(sql);
		sql.append("  sequencia , \n")
				.append("  quantidade , \n")
				.append("  fatorembalagem , \n")
				.append("  precovenda , \n")
				.append("  precotabela , \n")
				.append("  precobaserca , \n")
				.append("  perccomissao , \n")
				.append("  st , \n")
				.append("  ipi , \n")
				.append("  icms , \n")
				.append("  pis , \n")
				.append("  cofins , \n")
				.append("  suframa, \n")
				.append("  SUM(max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0), 0)) as estoquedisp, \n")
				.append("  perdesc, \n")
				.append("  campanhadesconto, \n")
				.append("  pbonific, \n")
				.append("  i.politicaprecofixo, \n")
				.append("  i.custoFinanceiro as custofinanceiro, \n")
				.append("  IFNULL(i.coddescontosimulador, 0) as coddescontosimulador, \n")
				.append("  IFNULL(est.qtbloqueada,0) qtbloqueada, \n")
				.append("  i.campanhadescontoprogressivo \n")
				.append("from MXSITEMPEDIDO i \n")
				.append("  join mxsprodut p on i.codigo = p.codprod \n")
				.append("  left join mxsest est on est.codprod = p.codprod and est.codfilial = :codfilial \n")
				.append("  left join mxsembalagem e on (i.codigo = e.codprod and i.codigobarras = e.codauxiliar and e.codfilial = :codfilial AND e.dtinativo IS NULL) \n")
				.append("where i.numped = :numped and (campanhadesconto is not null and campanhadesconto <> -1 and campanhadesconto <> 0) \n")
				.append("GROUP BY codigo ,  p.descricao,   codigobarras,  emb, sequencia , quantidade , fatorembalagem , precovenda , precotabela , precobaserca , perccomissao , st ,ipi , icms , pis , cofins , suframa \n")
				.append("Order by sequencia desc ");
		return sql.toString();
	}

	/**
	 * Lists items of :numped whose product belongs to campaign :codigocampanha through
	 * mxsdescontoi. DISTINCT removes repeats when several campaign rows match one product.
	 */
	public static String ListarProdutosBaseInseridosForaCampanha() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		sql.append("  distinct ped.codigo, \n");
		sql.append("  ped.codigobarras, \n");
		sql.append("  prod.descricao, \n");
		sql.append("  ped.fatorembalagem, \n");
		sql.append("  ped.sequencia, \n");
		sql.append("  ped.quantidade, \n");
		sql.append("  ped.precovenda, \n");
		sql.append("  ped.precotabela, \n");
		sql.append("  ped.campanhadesconto, \n");
		sql.append("  ped.politicaprecofixo, \n");
		sql.append("  ped.custoFinanceiro as custofinanceiro, \n");
		sql.append("  IFNULL(ped.coddescontosimulador, 0) as coddescontosimulador, \n");
		sql.append("  ped.campanhadescontoprogressivo \n");
		sql.append("  FROM mxsitempedido ped \n");
		sql.append("  inner join mxsdescontoi des on des.codprod = ped.codigo \n");
		// {PARAMENTS_ITEM_PEDIDO} extends the product join condition and must be empty or start
		// with AND.
		sql.append("  inner join mxsprodut prod on ped.codigo = prod.codprod {PARAMENTS_ITEM_PEDIDO} \n");
		sql.append("WHERE ped.numped = :numped \n");
		sql.append("  and des.codigo = :codigocampanha \n");
		sql.append(" ");
        return sql.toString();
	}

	/**
	 * Lists an order's items with stock limited to :codfilial and packaging from appendEmbalagem,
	 * newest sequence first.
	 */
	public static String ListarProdutosBasePedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("select  codigo , \n");
		sql.append("  p.descricao, \n");
		sql.append("  codigobarras, \n");
		appendEmbalagem(sql);
		// {ESTOQUEDISP} must become a full select expression, because it is followed by a comma.
		// {FILTRO} must be empty or start with AND, and GROUP BY relies on the alias emb.
		sql.append("  sequencia , \n")
				.append("  quantidade , \n")
				.append("  fatorembalagem , \n")
				.append("  precovenda , \n")
				.append("  precotabela , \n")
				.append("  precobaserca , \n")
				.append("  perccomissao , \n")
				.append("  st , \n")
				.append("  ipi , \n")
				.append("  icms , \n")
				.append("  pis , \n")
				.append("  cofins , \n")
				.append("  suframa, \n")
                .append("  suframabase, \n")
				.append("  {ESTOQUEDISP},\n")
				.append("  perdesc, \n")
				.append("  campanhadesconto, \n")
				.append("  pbonific, \n")
				.append("  IFNULL(est.qtbloqueada,0) qtbloqueada, \n")
				.append("  i.politicaprecofixo, \n")
				.append("  i.custoFinanceiro as custofinanceiro, \n")
				.append("  i.codigo_motivo cod_motivo_garantia, \n")
				.append("  IFNULL(utilizaprecovendareducoes,'N') utilizaprecovendareducoes, \n")
				.append("  IFNULL(i.coddescontosimulador, 0) as coddescontosimulador, \n")
				.append("  codescalonamento, \n")
				.append("  tk_codpromocao, \n")
				.append("  ifnull(aplicadodescescalonado, 'N') as aplicadodescescalonado, \n")
				.append("  i.campanhadescontoprogressivo, \n")
				.append("  i.vendacampanhasqp, i.codigokit,  i.aplicardescisencao, i.descicmsisencao  \n")
				.append("from MXSITEMPEDIDO i \n")
				.append("  join mxsprodut p on i.codigo = p.codprod \n")
				.append("  left join mxsest est on est.codprod = p.codprod and est.codfilial = :codfilial \n")
				.append("  left join mxsembalagem e on (i.codigo = e.codprod and i.codigobarras = e.codauxiliar and e.codfilial = :codfilial AND e.dtinativo IS NULL) \n")
				.append("where i.numped = :numped \n")
				.append(" {FILTRO} \n")
				.append("GROUP BY codigo ,  p.descricao,   codigobarras,  emb, sequencia , quantidade , fatorembalagem , precovenda , precotabela , precobaserca , perccomissao , st ,ipi , icms , pis , cofins , suframa \n")
				.append("ORDER BY sequencia desc");
		return sql.toString();
	}

	/**
	 * Appends the "emb" select column for queries aliasing products as p and packaging as e. The
	 * column always ends with a comma so the caller's next column can follow.
	 */
	public static void appendEmbalagem(StringBuilder sql) {

		// A null builder is left alone instead of failing.
		if (sql == null)
			return;

		// The packaging row's embalagem is used only when a current order exists and its filial
		// has FIL_UTILIZAVENDAPOREMBALAGEM set. Otherwise, and always without a current order, the
		// product's embalagem is used.
		if (App.getPedido() != null && Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false)){
			sql.append("  case when e.embalagem is not null and e.embalagem is not '' \n");
			sql.append("    THEN  e.embalagem \n");
			sql.append("  else  p.embalagem \n");
			sql.append("  end emb, \n");
		}else
			sql.append("  p.embalagem as emb,  \n");
	}

	/**
	 * Same as ListarProdutosBasePedido except that mxsest is joined without a filial filter. Stock
	 * rows of every filial join, while packaging still follows :codfilial.
	 */
	public static String ListarProdutosBasePedidoFilialretira() {
		StringBuilder sql = new StringBuilder();
		sql.append("select  codigo , \n");
		sql.append("  p.descricao, \n");
		sql.append("  codigobarras, \n");
		appendEmbalagem(sql);
		sql.append("  sequencia , \n")
				.append("  quantidade , \n")
				.append("  fatorembalagem , \n")
				.append("  precovenda , \n")
				.append("  precotabela , \n")
				.append("  precobaserca , \n")
				.append("  perccomissao , \n")
				.append("  st , \n")
				.append("  ipi , \n")
				.append("  icms , \n")
				.append("  pis , \n")
				.append("  cofins , \n")
				.append("  suframa, \n")
				.append(" {ESTOQUEDISP}, \n")
				.append("  perdesc, \n")
				.append("  campanhadesconto, \n")
				.append("  pbonific, \n")
				.append("  i.politicaprecofixo, \n")
				.append("  i.custoFinanceiro as custofinanceiro, \n")
				.append("  IFNULL(i.coddescontosimulador, 0) as coddescontosimulador, \n")
				.append("  IFNULL(est.qtbloqueada,0) qtbloqueada, \n")
				.append("  IFNULL(utilizaprecovendareducoes,'N') utilizaprecovendareducoes, \n")
				.append("  i.codigo_motivo cod_motivo_garantia, \n")
				.append("  i.codescalonamento, \n")
				.append("  i.tk_codpromocao, \n")
				.append("  ifnull(i.aplicadodescescalonado, 'N') as aplicadodescescalonado, \n")
				.append("  i.campanhadescontoprogressivo, \n")
				.append("  i.vendacampanhasqp, i.codigokit, i.aplicardescisencao, i.descicmsisencao   \n")
				.append("from MXSITEMPEDIDO i \n")
				.append("  join mxsprodut p on i.codigo = p.codprod \n")
				.append("  left join mxsest est on est.codprod = p.codprod  \n")
				.append("  left join mxsembalagem e on (i.codigo = e.codprod and i.codigobarras = e.codauxiliar and e.codfilial = :codfilial AND e.dtinativo IS NULL) \n")
				.append("where i.numped = :numped \n")
				.append(" {FILTRO} \n")
				.append("GROUP BY codigo ,  p.descricao,   codigobarras,  emb, sequencia , quantidade , fatorembalagem , precovenda , precotabela , precobaserca , perccomissao , st ,ipi , icms , pis , cofins , suframa \n")
				.append("ORDER BY sequencia desc");
		return sql.toString();
	}

	/**
	 * Lists the items of a history order with product data and available stock, ordered by numseq
	 * and description.
	 */
	public static String ListarProdutosDoHistorico() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT mxshistoricopedi.codprod, \n");
		sql.append("  IFNULL (mxsprodut.descricao, 'DESCONHECIDO') descricao, \n");
		sql.append("  IFNULL (mxsprodut.embalagem, 'DESCONHECIDO') embalagem, \n");
		sql.append("  IFNULL (mxsprodut.unidade, 'XX') unidade, \n");
		sql.append("  mxshistoricopedi.numseq, \n");
		sql.append("  mxshistoricopedi.qt, \n");
		sql.append("  mxshistoricopedi.pvenda, \n");
		sql.append("  mxshistoricopedi.ptabela, \n");
		sql.append("  mxshistoricopedi.codauxiliar, \n");
		sql.append("  ifnull(mxshistoricopedi.qt_devolvida, 0) qt_devolvida, \n");
		// Each stock row contributes max(qtestger − qtreserv − qtbloqueada, 0), summed over all
		// filiais: 10 − 3 − 2 = 5 and 2 − 4 − 0 → 0 give 5.
		sql.append("  SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0), 0)) as estoquedisp \n");
		sql.append("FROM    mxshistoricopedi \n");
		sql.append("  LEFT JOIN \n");
		sql.append("  mxsprodut \n");
		sql.append("    ON mxsprodut.codprod = mxshistoricopedi.codprod \n");
		sql.append("  LEFT JOIN \n");
		sql.append("  mxsest \n");
		sql.append("    ON mxsest.codprod = mxshistoricopedi.codprod \n");
		sql.append("WHERE mxshistoricopedi.numped = :numped \n");
		// Items with no product row pass this test because the LEFT JOIN leaves dtexclusao null,
		// so the 'DESCONHECIDO' defaults can appear. {DESCRICAO} must be empty or start with AND.
		sql.append("AND mxsprodut.dtexclusao is null {DESCRICAO} \n");
		sql.append("GROUP BY mxshistoricopedi.codprod, descricao, embalagem, unidade, mxshistoricopedi.numseq, mxshistoricopedi.qt, mxshistoricopedi.pvenda, mxshistoricopedi.ptabela \n");
		sql.append("ORDER BY numseq, descricao \n");
		sql.append(" ");
		return sql.toString();
	}

	/**
	 * Returns the next item sequence of an order: 0 for an order with no items, and 5 when the
	 * existing sequences are 0, 1 and 4, since gaps are not reused.
	 */
	public static String ObterProximaSequenciaPedido() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT IFNULL(MAX(SEQUENCIA + 1), 0 ) FROM MXSITEMPEDIDO where numped = :numped");
		return sql.toString();
	}

	/**
	 * Inserts a new order header. It writes foraderota and dtaberturapedpalm, which Atualizar
	 * later leaves as they are.
	 */
	public static String Salvar() {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO mxspedido (codusuario, \n");
		sql.append("                       numped, \n");
		sql.append("                       numped_erp, \n");
		sql.append("                       data, \n");
		sql.append("                       dtentrega, \n");
		sql.append("                       codcli, \n");
		sql.append("                       codusur, \n");
		sql.append("                       codplpag, \n");
		sql.append("                       codcob, \n");
		sql.append("                       condvenda, \n");
		sql.append("                       codfilial, \n");
		sql.append("                       status, \n");
		sql.append("                       posicao, \n");
		sql.append("                       vltabela, \n");
		sql.append("                       vltotal, \n");
		sql.append("                       vltotalreducoes, \n");
		sql.append("                       pesobruto, \n");
		sql.append("                       pesoliquido, \n");
		sql.append("                       valoripi, \n");
		sql.append("                       valorst, \n");
		sql.append("                       qtitens, \n");
		sql.append("                       qtvolumes, \n");
		sql.append("                       dadospedido, \n");
		sql.append("                       pedindenizacao, \n");
		sql.append("                       numindenizacao, \n");
		sql.append("                       num_pedido_tv1, \n");
		sql.append("                       saldo_cc, \n");
		sql.append("                       saldo_cc_credito, \n");
		sql.append("                       saldo_cc_debito, \n");
		sql.append("                       foraderota, \n");
		sql.append("                       codendent, \n");
		sql.append("                       vendacartaocredito, \n");
		sql.append("                       bloqueado_por_inadimplencia, \n");
		sql.append("                       bloqueado_por_limite_credito, \n");
		sql.append("                       combosku, totalreducoessuframapiscofins, dtaberturapedpalm, complementar, numeropedorig) \n");
		sql.append("     VALUES (:codusuario, \n");
		sql.append("             :numped, \n");
		sql.append("             :numped_erp, \n");
		sql.append("             :data, \n");
		sql.append("             :dtentrega, \n");
		sql.append("             :codcli, \n");
		sql.append("             :codusur, \n");
		sql.append("             :codplpag, \n");
		sql.append("             :codcob, \n");
		sql.append("             :condvenda, \n");
		sql.append("             :codfilial, \n");
		sql.append("             :status, \n");
		sql.append("             :posicao, \n");
		sql.append("             :vltabela, \n");
		sql.append("             :vltotal, \n");
		// :vtotalreducoes fills vltotalreducoes, and the two saldo parameters carry the "valor"
		// prefix, matching Atualizar's names.
		sql.append("             :vtotalreducoes, \n");
		sql.append("             :pesobruto, \n");
		sql.append("             :pesoliquido, \n");
		sql.append("             :valoripi, \n");
		sql.append("             :valorst, \n");
		sql.append("             :qtitens, \n");
		sql.append("             :qtvolumes, \n");
		sql.append("             :dadospedido, \n");
		sql.append("             :pedindenizacao, \n");
		sql.append("             :numindenizacao, \n");
		sql.append("             :num_pedido_tv1, \n");
		sql.append("             :saldo_cc, \n");
		sql.append("             :valorsaldo_cc_credito, \n");
		sql.append("             :valorsaldo_cc_debito, \n");
		sql.append("             :foraderota, \n");
		sql.append("             :codendent, \n");
		sql.append("             :vendacartaocredito, \n");
		sql.append("             :bloqueado_por_inadimplencia, \n");
		sql.append("             :bloqueado_por_limite_credito, \n");
		sql.append("             :combosku, :totalreducoessuframapiscofins, :dtaberturapedpalm, :complementar, :numeropedorig \n)");
		return sql.toString();
	}

	/**
	 * Returns the largest remainder of quantidade divided by the product's qtunitcx over an
	 * order's items. Quantities 12 and 7 with qtunitcx 6 give remainders 0 and 1, so the result is
	 * 1; 0 means every item fills whole boxes.
	 */
	public static String ValidarCaixaFechada() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT \n");
		// Without the count check an order with no joined items would return NULL from MAX; the
		// CASE turns it into 0.
		sql.append("  case when count(1) = 0 \n");
		sql.append("    then 0 \n");
		sql.append("  else \n");
		// In SQLite a modulo by a qtunitcx of 0 yields NULL, which MAX skips.
		sql.append("    max(i.quantidade % p.qtunitcx) \n");
		sql.append("  end \n");
		sql.append("FROM MXSITEMPEDIDO i \n");
		sql.append("INNER JOIN MXSPRODUT p on i.codigo = p.codprod \n");
		sql.append("where \n");
		sql.append("  i.numped = :numped");
		return sql.toString();
	}

	/**
	 * Counts items of the order whose product code is the configured "product without
	 * registration" code, from MXSCONFIG or from MXSCONFIGDATA.
	 */
	public static String VerificaExistenciaProdutosSemCadastro() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(1) \n");
		sql.append("FROM MXSITEMPEDIDO i \n");
		sql.append("WHERE \n");
		sql.append("  i.numped = :numped \n");
		sql.append("  and ( \n");
		sql.append("      i.codigo in (SELECT CODPRODSEMCADORCAMENTO FROM MXSCONFIG) \n");
		// When MXSCONFIGDATA has no such row the subquery is NULL, so only the MXSCONFIG list can
		// match.
		sql.append("  OR  i.codigo = (SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = 'CODPRODSEMCADORCAMENTO')); \n");
		sql.append(" ");
		return sql.toString();
	}

	/**
	 * Counts local orders with this numped, so 0 means the order has not been saved yet.
	 */
	public static String VerificarExistencia() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT (*) \n");
		sql.append("  FROM mxspedido \n");
		sql.append(" WHERE mxspedido.numped = :numped");
		return sql.toString();
	}

	/**
	 * Returns the client's most recent history purchase of one product, by header date, as one
	 * row. Total is qt × pvenda: 3 × 2.50 = 7.50.
	 */
	public static String ObterUltimaCompraPedido() {

		StringBuilder sql = new StringBuilder();

		sql.append("Select ped.data, \n");
		sql.append("              item.qt as quantidade, \n");
		sql.append("              item.pvenda as preco, \n");
		sql.append("         (item.qt * item.pvenda) as total \n");
		sql.append("       from mxshistoricopedi item \n");
		sql.append("         inner join  mxshistoricopedc ped on  item.numped =  ped.numped \n");
		// {FILTRO} sits between the join condition and WHERE. Its replacement must extend the
		// join, starting with AND, or add a join, or be empty.
		sql.append("            {FILTRO}\n");
		sql.append("       where item.codprod = :CODPROD \n");
		sql.append("       and ped.codcli = :CODCLI \n");
		sql.append("       order by ped.data desc \n");
		sql.append("       LIMIT 1");

		return sql.toString();
	}

}
