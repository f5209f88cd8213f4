/*
 * Builds SQLite statement text for a client visit route, one static method per statement, each
 * returning a fresh string with no shared state. The listing queries take each commitment's start
 * and end from an override row in mxscompromissosalt when one exists, and add flags or counts of
 * that client's orders and visits. Other methods load, insert and delete a client's visit for the
 * current day, list visits with status '0', and run yes/no checks. Callers must bind the :named
 * parameters and replace any {BRACED} token with text before running the statement.
 */
package selratia.android.sql;

public abstract class SQLRoteiroVisitas {
    /**
     * Returns the commitments of the single day in :datavisita, ordered by resolved start, one row
     * per commitment with a 0/1 order flag, a visit count and a 0/1 alteration flag.
     */
    public static String Listar() {
        StringBuilder sql = new StringBuilder();

        // DISTINCT collapses the duplicate rows produced when the order subquery matches a client
        // on both :datavisita and today, since every selected column is then identical.
        sql.append("  SELECT DISTINCT mxscompromissos.codcompromisso, \n");
        sql.append("         mxsclient.codcli, \n");
        sql.append("         mxsclient.cliente, \n");
        // Override dates from mxscompromissosalt win; a commitment with no override row keeps its
        // own dtinicio and dttermino.
        sql.append("         IFNULL(mxscompromissosalt.dtinicio,mxscompromissos.dtinicio) as dtinicio, \n");
        sql.append("         IFNULL(mxscompromissosalt.dttermino,mxscompromissos.dttermino) as dttermino, \n");
        sql.append("         mxscompromissos.observacoes, \n");
        // qtpedidos is a 0/1 flag, not a count: it is 1 when the joined order subquery found any
        // order for the client on a matching day.
        sql.append("         (case when pedidos.codcli is not null then 1 else 0 end) qtpedidos, \n");
        // Counts the client's visits that start on the :datavisita day, plus any visit linked to
        // this commitment when the commitment has no recurrence rule, whatever that visit's date.
        sql.append("         (select count(*) from mxsvisitas where codcli = mxsclient.codcli and (date (mxsvisitas.dtinicio) = date(:datavisita) or (mxsvisitas.codcompromisso = mxscompromissos.codcompromisso and mxscompromissos.recorrenciaregra is null))) qtvisitas, \n");
        // codclialt is 1 whenever an override row exists for the commitment, even if its dates
        // equal the original ones.
        sql.append("         (case when mxscompromissosalt.codcompromisso is not null then 1 else 0 end) codclialt \n");
        sql.append("    FROM mxsclient, mxscompromissos \n");
        // Orders come from the history table, limited to rows whose codusur exists in mxsusuari,
        // and from the local order table; UNION removes repeated client and day pairs.
        sql.append("    LEFT JOIN (SELECT DISTINCT mxshistoricopedc.codcli, date(mxshistoricopedc.data) as data \n");
        sql.append("                 FROM mxshistoricopedc \n");
        sql.append("                   INNER JOIN mxsusuari on mxsusuari.codusur = mxshistoricopedc.codusur \n");
        sql.append("                 UNION \n");
        sql.append("               SELECT DISTINCT codcli, date(mxspedido.data) \n");
        // The order join accepts either the visit day or the current UTC day, so an order placed
        // today also marks a commitment listed for another date.
        sql.append("                 FROM mxspedido) pedidos on pedidos.codcli = mxsclient.codcli and (date(pedidos.data) = date(:datavisita) or pedidos.data = date('now')) \n");
        sql.append("    LEFT JOIN mxscompromissosalt ON  mxscompromissosalt.codcompromisso = mxscompromissos.codcompromisso \n");
        sql.append("    WHERE mxscompromissos.codcli = mxsclient.codcli \n");
        // strftime('%Y-%m-%d', ...) reduces :datavisita to the same day format that date()
        // returns, so a value with a time part still matches the whole day.
        sql.append("         AND date(IFNULL(mxscompromissosalt.dtinicio,mxscompromissos.dtinicio)) = strftime('%Y-%m-%d',:datavisita) \n");
        sql.append("ORDER BY IFNULL(mxscompromissosalt.dtinicio,mxscompromissos.dtinicio)");

        return sql.toString();
    }

    /**
     * Loads one of the client's visits whose start falls on the current local day, with the client
     * name; LIMIT 1 keeps the first row SQLite yields, with no ordering.
     */
    public static String VisitaCarregar() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT mxsvisitas.assunto, \n");
        sql.append("       mxsvisitas.codmotivo, \n");
        sql.append("       mxsvisitas.dtinicio, \n");
        sql.append("       mxsvisitas.dttermino, \n");
        sql.append("       mxsvisitas.latitude, \n");
        sql.append("       mxsvisitas.longitude, \n");
        sql.append("       mxsvisitas.status, \n");
        sql.append("       mxsvisitas.codusuario, \n");
        sql.append("       mxsclient.codcli, \n");
        sql.append("       mxsclient.cliente \n");
        sql.append("  FROM mxsvisitas, mxsclient \n");
        sql.append(" WHERE mxsclient.codcli = mxsvisitas.codcli \n");
        // Both sides are truncated to midnight, and 'localtime' makes 'now' the device's local day
        // rather than UTC.
        sql.append("   AND datetime (mxsvisitas.dtinicio, 'start of day') = datetime ('now', 'localtime', 'start of day') \n");
        sql.append("   AND mxsvisitas.codcli = :codcli \n");
        sql.append(" LIMIT 1");

        return sql.toString();
    }

    public static String VisitaExcluir() {
        StringBuilder sql = new StringBuilder();

        // Removes every visit of :codcli on the current local day, using the same day test as
        // VisitaCarregar, so the row that query loads is among those deleted.
        sql.append("delete from mxsvisitas where codcli = :codcli and  datetime (mxsvisitas.dtinicio, 'start of day') = datetime ('now', 'localtime', 'start of day')");

        return sql.toString();
    }

    /**
     * Returns the same columns as Listar for every day from :datainicio to :datafim inclusive,
     * merging current commitments with those in mxshistoricocompromissos.
     */
    public static String ListarEntreDatas() {
        StringBuilder sql = new StringBuilder();

        // The outer SELECT wraps both branches so ORDER BY dtinicio sorts the merged rows; UNION
        // also drops rows that are identical in both branches.
        sql.append("SELECT * FROM ( \n");
        sql.append("  SELECT DISTINCT mxscompromissos.codcompromisso, \n");
        sql.append("         mxsclient.codcli, \n");
        sql.append("         mxsclient.cliente, \n");
        sql.append("         IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio) as dtinicio, \n");
        sql.append("         IFNULL(MXSCOMPROMISSOSALT.dttermino,mxscompromissos.dttermino) as dttermino, \n");
        sql.append("         mxscompromissos.observacoes, \n");
        sql.append("         (case when pedidos.codcli is not null then 1 else 0 end) qtpedidos, \n");
        // AND binds tighter than OR here, so a visit counts when it starts on the commitment's
        // resolved day, or when it is in the date range and either belongs to this commitment or
        // the commitment has no recurrence rule.
        sql.append("         (select count(*) from mxsvisitas where codcli = mxsclient.codcli and (date (MXSVISITAS.dtinicio) = date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) or (mxsvisitas.codcompromisso = mxscompromissos.codcompromisso or mxscompromissos.recorrenciaregra is null) and date(IFNULL(MXSVISITAS.dtinicio,mxscompromissos.dtinicio)) BETWEEN  date(:datainicio) AND date(:datafim))) qtvisitas, \n");
        sql.append("          (case when MXSCOMPROMISSOSALT.codcompromisso is not null then 1 else 0 end) codclialt \n");
        sql.append("    FROM mxsclient, mxscompromissos \n");
        // The range test sits in the ON clause, so an override whose resolved day lies outside the
        // range is not joined and the row falls back to the original commitment dates.
        sql.append("     LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso and date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) BETWEEN  date(:datainicio) AND date(:datafim)\n");
        sql.append("    LEFT JOIN (SELECT DISTINCT MXSHISTORICOPEDC.codcli, date(MXSHISTORICOPEDC.data) as data \n");
        sql.append("                 FROM MXSHISTORICOPEDC \n");
        sql.append("                   INNER JOIN MXSUSUARI on MXSUSUARI.codusur = MXSHISTORICOPEDC.codusur \n");
        sql.append("                 UNION \n");
        sql.append("               SELECT DISTINCT codcli, date(mxspedido.data) \n");
        // Here an order counts only on the commitment's resolved day, not also on today as in
        // Listar.
        sql.append("                 FROM MXSPEDIDO) pedidos on pedidos.codcli = MXSCLIENT.codcli and date(pedidos.data) = date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) \n");
        sql.append("   WHERE mxscompromissos.codcli = mxsclient.codcli \n");
        sql.append("     AND date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) BETWEEN date(:datainicio) AND date(:datafim) \n");
        sql.append("UNION \n");
        // Second branch repeats the first against the history table, with the same override and
        // order joins.
        sql.append("  SELECT DISTINCT mxshistoricocompromissos.codcompromisso, \n");
        sql.append("         mxsclient.codcli, \n");
        sql.append("         mxsclient.cliente, \n");
        sql.append("         IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio) as dtinicio, \n");
        sql.append("         IFNULL(MXSCOMPROMISSOSALT.dttermino,mxshistoricocompromissos.dttermino) as dttermino, \n");
        sql.append("         mxshistoricocompromissos.observacoes, \n");
        sql.append("         (case when pedidos.codcli is not null then 1 else 0 end) qtpedidos, \n");
        // Same grouping as the first branch, but the range test uses the visit's own start date
        // with no fallback to the commitment date.
        sql.append("         (select count(*) from mxsvisitas where codcli = mxsclient.codcli and (date(MXSVISITAS.dtinicio) = date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) or (mxsvisitas.codcompromisso = mxshistoricocompromissos.codcompromisso or mxshistoricocompromissos.recorrenciaregra is null) and date(MXSVISITAS.dtinicio) BETWEEN  date(:datainicio) AND date(:datafim))) qtvisitas, \n");
        sql.append("          (case when MXSCOMPROMISSOSALT.codcompromisso is not null then 1 else 0 end) codclialt \n");
        sql.append("    FROM mxsclient, mxshistoricocompromissos \n");
        sql.append("    LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxshistoricocompromissos.codcompromisso and date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) BETWEEN  date(:datainicio) AND date(:datafim)\n");
        sql.append("    LEFT JOIN (SELECT DISTINCT MXSHISTORICOPEDC.codcli, date(MXSHISTORICOPEDC.data) as data \n");
        sql.append("                 FROM MXSHISTORICOPEDC \n");
        sql.append("                   INNER JOIN MXSUSUARI on MXSUSUARI.codusur = MXSHISTORICOPEDC.codusur \n");
        sql.append("                 UNION \n");
        sql.append("               SELECT DISTINCT codcli, date(mxspedido.data) \n");
        sql.append("                 FROM MXSPEDIDO) pedidos on pedidos.codcli = MXSCLIENT.codcli and date(pedidos.data) = date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) \n");
        sql.append("   WHERE mxshistoricocompromissos.codcli = mxsclient.codcli \n");
        sql.append("     AND date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) BETWEEN date(:datainicio) AND date(:datafim) \n");
        sql.append(") ORDER BY dtinicio");

        return sql.toString();
    }

    public static String ListarMotivosNaoCompra() {
        StringBuilder sql = new StringBuilder();

        sql.append("select codmotivo, descricao from mxsmotnaocompra order by descricao");

        return sql.toString();
    }

    /**
     * Inserts one visit, so all eleven named parameters must be bound; codcompromisso links the
     * visit to the commitment whose visits the listing queries count, and roteirovisitaalt is read
     * back by ListarVisitasPendentes.
     */
    public static String VisitaSalvar() {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO mxsvisitas (codusuario, \n");
        sql.append("                        codcli, \n");
        sql.append("                        dtinicio, \n");
        sql.append("                        dttermino, \n");
        sql.append("                        latitude, \n");
        sql.append("                        longitude, \n");
        sql.append("                        codmotivo, \n");
        sql.append("                        assunto, \n");
        sql.append("                        status, \n");
        sql.append("                        roteirovisitaalt, codcompromisso) \n");
        sql.append("     VALUES (:codusuario, \n");
        sql.append("             :codcli, \n");
        sql.append("             :dtinicio, \n");
        sql.append("             :dttermino, \n");
        sql.append("             :latitude, \n");
        sql.append("             :longitude, \n");
        sql.append("             :codmotivo, \n");
        sql.append("             :assunto, \n");
        sql.append("             :status, \n");
        sql.append("             :roteirovisitaalt, :codcompromisso)");

        return sql.toString();
    }

    public static String ListarVisitasPendentes() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT mxsvisitas.codmotivo, \n");
        sql.append("       mxsvisitas.dtinicio, \n");
        sql.append("       mxsvisitas.dttermino, \n");
        sql.append("       mxsvisitas.assunto, \n");
        sql.append("       mxsclient.cgcent, \n");
        sql.append("       mxsclient.codcli, \n");
        sql.append("       mxsusuarios.codusur, \n");
        sql.append("       mxsusuarios.codusuario, \n");
        sql.append("       mxsvisitas.latitude, \n");
        sql.append("       mxsvisitas.longitude, \n");
        sql.append("       mxsvisitas.roteirovisitaalt \n");
        sql.append("  FROM mxsvisitas \n");
        // The LEFT JOINs keep a pending visit even when its client or user row is missing, leaving
        // cgcent, the client codcli, codusur and codusuario null.
        sql.append("       LEFT JOIN mxsclient \n");
        sql.append("          ON mxsclient.codcli = mxsvisitas.codcli \n");
        sql.append("       LEFT JOIN mxsusuarios \n");
        sql.append("          ON mxsusuarios.codusuario = mxsvisitas.codusuario \n");
        // status is compared with the text '0'; visits saved with any other status are left out.
        sql.append(" WHERE mxsvisitas.status = '0'");

        return sql.toString();
    }

    public static String VerificaVisitaExistente() {
        StringBuilder sql = new StringBuilder();

        sql.append("select count(*) from mxsvisitas where mxsvisitas.codcli = :codcli \n");
        // With no 'localtime' modifier 'now' is the UTC day, so near midnight this day can differ
        // from the local day used by VisitaCarregar.
        sql.append("and date(mxsvisitas.dtinicio) = date('now','start of day')");

        return sql.toString();
    }

    public static String VerificaVisitaExistenteForaRota() {
        StringBuilder sql = new StringBuilder();

        // Counts every visit starting on the current UTC day for any client, under the column name
        // result.
        sql.append("select count(*) as result from mxsvisitas where  \n");
        sql.append("date(mxsvisitas.dtinicio) = date('now','start of day')");

        return sql.toString();
    }

    //Verifica se o cliente do roteiro do dia possui pedido ou visita registrados na data do dia
    public static String VerificaAtendidoOuJustificadoHoje() {
        // Yields one row with the client code when :codcli has a commitment resolved to today and
        // at least one order in mxspedido, visit or history order dated today; otherwise it yields
        // no row.
        StringBuilder sql = new StringBuilder();

        sql.append("select c.codcli codcli \n");
        sql.append("from mxscompromissos c \n");
        sql.append("LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = c.codcompromisso \n");
        sql.append("where date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,c.dtinicio)) = date('now') \n");
        sql.append("      and c.codcli = :codcli \n");
        sql.append("group by c.codcli \n");
        sql.append("having (select count(c.codcli) \n");
        sql.append("        from mxspedido p \n");
        sql.append("        where date(p.data) = \n");
        sql.append("              date('now') \n");
        sql.append("              and p.codcli = c.codcli) > 0 \n");
        sql.append("       or (select count(v.codcli) \n");
        sql.append("            from mxsvisitas v \n");
        sql.append("            where date(v.dtinicio) = \n");
        sql.append("                  date('now') \n");
        sql.append("                  and v.codcli = c.codcli) > 0 \n");
        sql.append("       or (select count(h.codcli) \n");
        sql.append("            from MXSHISTORICOPEDC h \n");
        sql.append("            where date(h.data) = \n");
        sql.append("                  date('now') \n");
        sql.append("                  and h.codcli = c.codcli) > 0 ");

        return sql.toString();
    }

    /**
     * Lists today's commitments, for every client, whose resolved start time has already passed in
     * local time and whose client has neither an order nor a visit on the local day.
     */
    public static String VerificaRoteiroClientePendente() {
        StringBuilder sql = new StringBuilder();

        sql.append("    SELECT mxscompromissos.codcompromisso, \n");
        sql.append("             mxsclient.codcli, \n");
        sql.append("             mxsclient.cliente, \n");
        sql.append("            IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio) as dtinicio, \n");
        sql.append("             IFNULL(MXSCOMPROMISSOSALT.dttermino,mxscompromissos.dttermino) as dttermino, \n");
        sql.append("             mxscompromissos.observacoes, \n");
        // Unlike Listar, qtpedidos here is a real count of today's orders from mxspedido only,
        // ignoring the history table.
        sql.append("             (select count(*) from mxspedido where codcli = mxsclient.codcli and datetime (mxspedido.data, 'start of day') =datetime ('now', \n");
        sql.append("                                            'localtime', \n");
        sql.append("                                            'start of day')) qtpedidos, \n");
        sql.append("             (select count(*) from mxsvisitas where codcli = mxsclient.codcli and datetime (MXSVISITAS.dtinicio, 'start of day') = datetime ('now', \n");
        sql.append("                                            'localtime', \n");
        sql.append("                                            'start of day')) qtvisitas \n");
        sql.append("        FROM mxsclient, mxscompromissos \n");
        sql.append("    LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso \n");
        sql.append("       WHERE mxscompromissos.codcli = mxsclient.codcli \n");
        sql.append("         AND datetime (IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio), 'start of day') = datetime ('now', \n");
        sql.append("                                            'localtime', \n");
        sql.append("                                            'start of day') \n");
        // time() keeps only the clock part, so a commitment becomes pending once its start time is
        // earlier than the current local time.
        sql.append("         AND time(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) < time('now', 'localtime')");
        // qtvisitas and qtpedidos are result-column aliases, which SQLite resolves in WHERE; both
        // counts are non-negative, so the sum is zero only when both are zero.
        sql.append("         AND (qtvisitas+qtpedidos) = 0 ");

        return sql.toString();
    }

    //{DIASATRAS} limita o período de dias retrocedidos a partir da última data de roteiro anterior a hoje
    public static String VerificaAtendimentoRotasAnteriores() {
        StringBuilder sql = new StringBuilder();

        // Because of the :codcli filter, the count is 1 when that client exists and has a history
        // commitment inside the window, and 0 otherwise.
        sql.append("select count(DISTINCT codcli) from ( \n");
        // dataAnterior holds the latest resolved history commitment day before today; when none
        // exists it is null and no row passes the window test, giving 0.
        sql.append("select  MXSCLIENT.codcli FROM   MXSCLIENT, (select max(date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio))) as data from mxshistoricocompromissos   LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxshistoricocompromissos.codcompromisso  where date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) < date('now')) dataAnterior \n");
        sql.append("  INNER  JOIN mxshistoricocompromissos ON (mxshistoricocompromissos.CODCLI = MXSCLIENT.CODCLI AND \n");
        sql.append("                                  date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) <= dataAnterior.data AND \n");
        // The window runs from after date(data, {DIASATRAS}) up to and including data; the token
        // is inserted as a date modifier, so for example '-7 days' covers the seven days ending at
        // that date.
        sql.append("                                  date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxshistoricocompromissos.dtinicio)) > date(dataAnterior.data, {DIASATRAS} ) ) \n");
        sql.append("  LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxshistoricocompromissos.codcompromisso \n");
        sql.append("  WHERE MXSCLIENT.codcli = :codcli \n");
        sql.append(")");

        return sql.toString();
    }

    public static String VerificaPedidosHoje() {
        StringBuilder sql = new StringBuilder();

        sql.append("select  \n");
        sql.append(" count(*)  \n");
        sql.append("from  \n");
        sql.append(" mxspedido  \n");
        sql.append("where  \n");
        sql.append(" codcli = :codcli  \n");
        // Counts the client's mxspedido orders dated on the current UTC day; history orders are
        // not included.
        sql.append("and date('now') = date(DATA)");

        return sql.toString();
    }
}
