/*
 * Gathers the queries about one mxsusuari row keyed by :codusur. They cover its full profile with
 * supervisor and account balance, the balance alone, the available balance and the pending-order
 * limit. They also count off-route orders in a date range and estimate an offline balance from
 * local orders.
 */
package selratia.android.sql;

public abstract class SQLRepresentantes {
    public static String ObterRepresentante() {
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT  \n");
	sql.append(" mxsusuari.codusur, \n");
	sql.append(" mxsusuari.nome, \n");
	sql.append(" mxsusuari.coddistrib, \n");
	sql.append(" mxsusuari.permiteprodsemdistribuicao, \n");
	// The division runs before IFNULL, so 10 becomes 0.1 and a null becomes 0; percent and
	// percent2 are scaled the same way but stay null when empty.
	sql.append(" IFNULL (mxsusuari.permaxvenda / 100, 0) AS permaxvenda, \n");
	sql.append(" mxsusuari.tipovend, \n");
	sql.append(" mxsusuari.percent / 100 AS percent, \n");
	sql.append(" mxsusuari.percent2 / 100 AS percent2, \n");
	sql.append(" mxsusuari.codsupervisor, \n");
	sql.append(" mxssuperv.nome AS supervisor, \n");
	sql.append(" IFNULL (mxsusuari.bloqueio, 'N') AS bloqueio, \n");
	sql.append(" IFNULL (mxsusuari.vlvendaminped, 0) AS vlvendaminped, \n");
	sql.append(" areaatuacao, \n");
	sql.append(" IFNULL (mxsusuari.usadebcredrca, 'S') AS usadebcredrca, \n");
	sql.append(" (SELECT  \n");
	sql.append("  COUNT (*) \n");
	sql.append("  FROM  \n");
	sql.append("  mxsusurfornec \n");
	sql.append("  WHERE  \n");
	// The same :codusur feeds this subquery and the outer WHERE.
	sql.append("  codusur = :codusur) AS qtrestricao, \n");
	sql.append(" IFNULL(mxssaldoccrca.SALDOCC,0) as saldo, \n");
	sql.append(" IFNULL(mxssaldoccrca.LIMCREDCC,0) as limcred, \n");
	// Available balance is the balance plus the credit limit, with nulls as 0; for example,
	// saldocc -200 and limcredcc 500 give 300.
	sql.append(" (IFNULL(mxssaldoccrca.SALDOCC,0) + IFNULL(mxssaldoccrca.LIMCREDCC,0)) as saldodisponivel, \n");
	sql.append(" mxsusuari.email, \n");
	sql.append(" mxsusuari.telefone1, \n");
	sql.append(" IFNULL(mxsusuari.percacresfv,0) as percacresfv, \n");
	sql.append(" IFNULL (mxsusuari.validaracrescdescprecofixo,'S') as validaracrescdescprecofixo \n");
	sql.append("FROM  \n");
	sql.append(" mxsusuari \n");
	sql.append(" LEFT JOIN mxssuperv ON mxssuperv.codsupervisor = mxsusuari.codsupervisor \n");
	// Both joins are LEFT, so the user row still comes back without a supervisor or balance row;
	// the supervisor is then null and the balances are 0.
	sql.append(" LEFT JOIN mxssaldoccrca ON mxssaldoccrca.codusur = mxsusuari.codusur \n");
	sql.append("WHERE \n");
	sql.append(" mxsusuari.codusur = :codusur");
	
	return sql.toString();
    }
    
    public static String ObterSaldoContaCorrente() {
	StringBuilder sql = new StringBuilder();
	// With no mxssaldoccrca row for the user, the query returns no row at all rather than 0;
	// IFNULL only covers a null column.
	sql.append("SELECT IFNULL (mxssaldoccrca.saldocc, 0) AS saldo FROM mxssaldoccrca WHERE codusur = :codusur");

	return sql.toString();
    }
    
    public static String ObterSaldoDisponivelContaCorrente() {
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT (IFNULL(mxssaldoccrca.SALDOCC,0) + IFNULL(mxssaldoccrca.LIMCREDCC,0)) AS saldodisponivel FROM mxssaldoccrca WHERE codusur = :codusur");
	
	return sql.toString();
    }
    
    public static String ObterQtdeLimitePedidosPendentesParaEnvio(){
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT  qtpedprev \n");
	sql.append(" FROM   mxsusuari \n");
	sql.append("WHERE   codusur = :codusur");
	
	return sql.toString();
    }
    
    public static String ObterQtdePedidosForaRotaDisponiveis(){
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT \n");
	// Counts distinct off-route order numbers dated between :datainicio and :datafinal inclusive.
	sql.append("    COUNT(DISTINCT ped.numped) limitepedidosforarota \n");
	sql.append("FROM \n");
	sql.append("  MXSUSUARIOS usr ");
	sql.append(",mxspedido ped \n");
	sql.append(" where  ped.foraderota = 'S' ");
	sql.append("AND ped.foraderota = 'S' ");
	sql.append("AND  ped.data between :datainicio and :datafinal");
	
	return sql.toString();
    }

    public static String ObterSaldoCCOffline() {
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT SUM(saldo_item) AS saldo \n");
	sql.append("FROM ( \n");
	sql.append(" SELECT ( \n");
	// Each order contributes by :tipomovccrca: 'FF' adds 0, 'VA' and 'VF' add saldo_cc_debito,
	// 'VV' adds saldo_cc, and any other code adds 0.
	sql.append("  CASE WHEN :tipomovccrca = 'FF' THEN 0 \n");
	sql.append("  WHEN :tipomovccrca = 'VA' THEN saldo_cc_debito \n");
	sql.append("  WHEN :tipomovccrca = 'VF' THEN saldo_cc_debito \n");
	sql.append("  WHEN :tipomovccrca = 'VV' THEN saldo_cc \n");
	sql.append("  ELSE 0 \n");
	sql.append("  END \n");
	sql.append("  ) as saldo_item \n");
	sql.append(" FROM mxspedido \n");
	// When :integradora is 'S', orders are matched to history by numpedrca; otherwise they are
	// matched by numped.
	sql.append(" left join mxshistoricopedc h on (case WHEN (:integradora) = 'S' \n");
	sql.append("                                  THEN h.numpedrca \n");
                       sql.append("                                     ELSE h.numped end) \n");
	sql.append("                                    = mxspedido.numped \n");
	// Keeps orders whose status is neither '2' nor '4' and that have no matching history row. If
	// none remain, SUM returns null instead of 0.
	sql.append("  WHERE (status <> '2' and status <> '4') and h.numped is null \n");
	sql.append(")");

	return sql.toString();
    }

}
