/*
 * Builds the SQLite statements that track which orders have had their location sent.
 * ListaPedidosEnviar selects orders that are new to MXSGEOPEDIDOENVIADO, or whose total or status
 * no longer matches what was recorded there. Salvar records an order once it is handled.
 * SelecionarItensInexistentes with ExcluirItensInexistentes, and Excluir, prune that record table.
 * Nothing runs here: the caller binds each :name and executes the text.
 */
package selratia.android.sql;

public abstract class SQLGeoPedidosEnviar {
    public static String ListaPedidosEnviar() {
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("SELECT mxspedido.data, \n");
        sqlBuilder.append("  mxspedido.numped, \n");
        sqlBuilder.append("  mxspedido.codfilial, \n");
        sqlBuilder.append("  mxspedido.condvenda, \n");
        sqlBuilder.append("  mxspedido.codcli, \n");
        sqlBuilder.append("  mxspedido.status, \n");
        sqlBuilder.append("  mxspedido.vltotal, \n");
        sqlBuilder.append("  mxspedido.status, \n");
        // Takes the largest latitude among rows tied to this order number or to a Checkin row of
        // the same customer, so a customer check-in supplies a value when the order has none; with
        // no match at all it yields 0.
        sqlBuilder.append("  (select ifnull(max(latitude),0) from mxslocation where numped = mxspedido.numped or (codcli = mxspedido.codcli and tipo = 'Checkin')) latitude, \n");
        sqlBuilder.append("  (select ifnull(max(longitude),0) from mxslocation where numped = mxspedido.numped or (codcli = mxspedido.codcli and tipo = 'Checkin')) longitude ,\n");
        sqlBuilder.append("  (select agrupador from mxslocation where numped = mxspedido.numped) agrupador \n");
        sqlBuilder.append("FROM mxspedido \n");
        // An order qualifies if it was never recorded, or if its current vltotal or status is
        // absent from the rows recorded for that numped, so a changed order is listed again; NOT
        // IN against an empty set is true.
        sqlBuilder.append("WHERE ((mxspedido.numped) not in (SELECT numped FROM MXSGEOPEDIDOENVIADO) \n");
        sqlBuilder.append("       or (mxspedido.vltotal) not in (SELECT vltotal FROM MXSGEOPEDIDOENVIADO WHERE numped = mxspedido.numped) \n");
        sqlBuilder.append("       or (mxspedido.status) not in (SELECT status FROM MXSGEOPEDIDOENVIADO WHERE numped = mxspedido.numped)) \n");
        // Status 4 orders are never listed, and at most 100 rows come back per run.
        sqlBuilder.append("      and mxspedido.status not in (4) \n");
        sqlBuilder.append("      Limit 100 \n");
        sqlBuilder.append(" ");
        return sqlBuilder.toString();
    }

    public static String Salvar() {
        StringBuilder sqlBuilder = new StringBuilder();

        // Rows are only added, so an order resent after a change gains one more row, and the
        // checks in ListaPedidosEnviar compare against all of them.
        sqlBuilder.append("INSERT INTO MXSGEOPEDIDOENVIADO (numped, vltotal, status, agrupador) \n");
        sqlBuilder.append("VALUES (:numped, :vltotal, :status, :agrupador)");

        return sqlBuilder.toString();
    }

    public static String SelecionarItensInexistentes() {
        StringBuilder sqlBuilder = new StringBuilder();

        // Yields the recorded numped values whose order no longer exists in MXSPEDIDO; each can
        // then be removed with ExcluirItensInexistentes.
        sqlBuilder.append("SELECT numped FROM MXSGEOPEDIDOENVIADO WHERE \n");
        sqlBuilder.append("numped NOT IN (select MXSGEOPEDIDOENVIADO.numped \n");
        sqlBuilder.append("              from MXSGEOPEDIDOENVIADO \n");
        sqlBuilder.append("              inner join MXSPEDIDO ON  mxspedido.numped = MXSGEOPEDIDOENVIADO.numped)");
        return sqlBuilder.toString();
    }

    public static String ExcluirItensInexistentes(){
        return "DELETE FROM MXSGEOPEDIDOENVIADO WHERE numped = :numped";
    }
    public static String Excluir(){
        StringBuilder sqlBuilder = new StringBuilder();

        // Removes records whose order still exists in MXSPEDIDO with status 2 or 4.
        sqlBuilder.append("DELETE FROM MXSGEOPEDIDOENVIADO WHERE \n");
        sqlBuilder.append("numped IN (select MXSGEOPEDIDOENVIADO.numped \n");
        sqlBuilder.append("              from MXSGEOPEDIDOENVIADO \n");
        sqlBuilder.append("              inner join MXSPEDIDO ON mxspedido.status in (2,4) and mxspedido.numped = MXSGEOPEDIDOENVIADO.numped)");
        return sqlBuilder.toString();
    }
}
