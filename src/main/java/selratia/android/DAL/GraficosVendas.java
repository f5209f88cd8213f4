/*
 * Loads sales-dashboard data for the current user from the local database, each query scoped by
 * the period chosen at construction. The constructor stores a PeriodoGrafico, and every query
 * method sends its ordinal plus one as the numeric period code, so the enum's order fixes the
 * codes the SQL receives. Three methods run SQL text supplied by SQLGraficosVendas and map rows
 * onto ObjetivoVenda or ResumoVendas. The mix method also works out start and end date strings for
 * the period in Java. Two more read the sales calendar table directly, for the current period or
 * the latest few.
 */
package selratia.android.DAL;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Calendario;
import selratia.android.Entity.GraficoVenda.PeriodoGrafico;
import selratia.android.Entity.ObjetivoVenda;
import selratia.android.Entity.ResumoVendas;
import selratia.android.sql.SQLGraficosVendas;

public class GraficosVendas extends DataAccessLayerBase {

    /**
     * Period selected for this instance. Its ordinal() + 1 becomes the tipo code (first constant =
     * 1), so reordering the enum changes the filter of every query.
     */
    public PeriodoGrafico pTipoCarregamento;

    public GraficosVendas(PeriodoGrafico pTipo) {
        pTipoCarregamento = pTipo;
    }

    /**
     * Returns one ObjetivoVenda per row, in the order the SQL yields them. Each carries the day's
     * actual totals and goals plus their _ACM running counterparts. The list is empty when nothing
     * matches.
     */
    public List<ObjetivoVenda> CarregarDadosObjetivosVenda() {
        List<ObjetivoVenda> listaObjetivosVenda = new ArrayList<>();
        DataCommand dbCommand;
        String vSql = SQLGraficosVendas.DadosMetas();
        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(vSql);
        // The user id is read from App when the method runs, not when the instance is built.
        dbCommand.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        dbCommand.Parameters.add("tipo", DataParameter.DataType.NUMBER, pTipoCarregamento.ordinal() + 1);
        DataReader dbReader = DBManager().getDbReader(dbCommand);
        while (dbReader.Read()) {
            ObjetivoVenda objetivoVenda = new ObjetivoVenda();
            objetivoVenda.setData(dbReader.getDate("DATA"));
            // Only an exact "S" marks a working day; any other value yields false.
            objetivoVenda.setDiaUtil(dbReader.getString("DIAUTIL").equals("S"));
            objetivoVenda.setClientes(dbReader.getDouble("CLIENTES"));
            objetivoVenda.setClientesRunning(dbReader.getDouble("CLIENTES_ACM"));
            objetivoVenda.setItens(dbReader.getDouble("ITENS"));
            objetivoVenda.setItensRunning(dbReader.getDouble("ITENS_ACM"));
            objetivoVenda.setPedidos(dbReader.getDouble("PEDIDOS"));
            objetivoVenda.setPedidosRunning(dbReader.getDouble("PEDIDOS_ACM"));
            objetivoVenda.setValor(dbReader.getDouble("VENDA"));
            objetivoVenda.setValorRunning(dbReader.getDouble("VENDA_ACM"));

            objetivoVenda.setMetaClientes(dbReader.getDouble("METACLIENTES"));
            objetivoVenda.setMetaClientesRunning(dbReader.getDouble("METACLIENTES_ACM"));
            objetivoVenda.setMetaItens(dbReader.getDouble("METAITENS"));
            objetivoVenda.setMetaItensRunning(dbReader.getDouble("METAITENS_ACM"));
            objetivoVenda.setMetaPedidos(dbReader.getDouble("METAPEDIDOS"));
            objetivoVenda.setMetaPedidosRunning(dbReader.getDouble("METAPEDIDOS_ACM"));
            objetivoVenda.setMetaValor(dbReader.getDouble("METAVENDA"));
            objetivoVenda.setMetaValorRunning(dbReader.getDouble("METAVENDA_ACM"));
            objetivoVenda.setVendaLiquida(dbReader.getDouble("VENDALIQUIDA"));

            listaObjetivosVenda.add(objetivoVenda);
        }
        dbReader.close();

        return listaObjetivosVenda;
    }

    /**
     * Fills a single ResumoVendas from the summary query. Each row overwrites every field, so when
     * several rows come back the last one wins. With no rows the freshly constructed object is
     * returned unchanged.
     */
    public ResumoVendas CarregarDadosResumoVenda() {
        ResumoVendas objResumoRca = new ResumoVendas();

        DataCommand dbCommand;
        String vSql = SQLGraficosVendas.Resumo();
        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(vSql);
        dbCommand.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        dbCommand.Parameters.add("tipo", DataParameter.DataType.NUMBER, pTipoCarregamento.ordinal() + 1);
        DataReader dbReader = DBManager().getDbReader(dbCommand);
        while (dbReader.Read()) {
            objResumoRca.setCodUsuario(dbReader.getInt("CODUSUARIO"));
            objResumoRca.setVlVendaTransmitida(dbReader.getDouble("VLVENDATRANSMITIDA"));
            objResumoRca.setVlVendaPf(dbReader.getDouble("VLVENDAPF"));
            objResumoRca.setVlVendaFaturada(dbReader.getDouble("VLVENDAFATURADA"));
            objResumoRca.setVlDevolucao(dbReader.getDouble("VLDEVOL"));
            objResumoRca.setVlPedidosNaoFaturados(dbReader.getDouble("VLPEDIDOSNAOFATURADOS"));
            objResumoRca.setVlPedidosBloqueados(dbReader.getDouble("VLPEDIDOSBLOQUEADOS"));
            objResumoRca.setValorIPI(dbReader.getDouble("VLIPI"));
            objResumoRca.setValorST(dbReader.getDouble("VLST"));
            objResumoRca.setPrazoMedioVendas(dbReader.getInt("VLPRAZOMEDIO"));
            objResumoRca.setPercMargemContribuicao(dbReader.getDouble("VLMARGEMCONTRIBUICAO"));
            objResumoRca.setPercDescontoGeral(dbReader.getDouble("VLDESCONTO"));
            objResumoRca.setPositivacaoClientes(dbReader.getInt("VLPOSITIVACAO"));
            objResumoRca.setSaldoCCRca(dbReader.getDouble("ULTIMOSALDO"));
            objResumoRca.setPrevisaoComissaoVenda(dbReader.getDouble("VLCOMISSAOVENDA"));
            objResumoRca.setPesoGeral(dbReader.getDouble("PESOGERAL"));
            objResumoRca.setQtdeDiasUteis(dbReader.getInt("DIASUTEIS"));
            objResumoRca.setQtdeDiasUteisDecorridos(dbReader.getInt("DIASUTEISDECORRIDOS"));
            objResumoRca.setMediaItensPedido(dbReader.getDouble("MEDIAITENSPEDIDO"));
            objResumoRca.setMediaItensCliente(dbReader.getDouble("MEDIAITENSCLIENTE"));
            objResumoRca.setValorMedioVenda(dbReader.getDouble("VLMEDIOVENDA"));
            objResumoRca.setQuantidadePedidos(dbReader.getDouble("QTDEPEDIDOS"));
            objResumoRca.setQuantidadeMixVendido(dbReader.getDouble("QTMIXVENDIDO"));
        }
        dbReader.close();

        return objResumoRca;
    }

    /**
     * Returns a ResumoVendas in which only the mix positivity count is set here. Besides the user
     * and the period code, it binds :dtinicio and :dtfim strings worked out below from the device
     * clock.
     */
    public ResumoVendas CarregarDadosmix() {
        ResumoVendas objResumoRca = new ResumoVendas();
        DataCommand dbCommand;
        String vSql = SQLGraficosVendas.MixPos();
        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(vSql);
        dbCommand.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        dbCommand.Parameters.add("tipo", DataParameter.DataType.NUMBER, pTipoCarregamento.ordinal() + 1);
        // Calendar.getInstance uses the device's default time zone, so every bound follows the
        // local clock.
        Calendar cal = Calendar.getInstance();       // creates calendar
        new Date();
        // Bounds are sent as formatted text rather than as dates, so the SQL receives them in
        // exactly this pattern, time of day included.
        DateFormat formatoDestino = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        Date todayAsFixedDate;
        Date firstDayOfMonth;
        Date firstDayOfLastMonth;
        Date lastDayOfCurrentMonth;

        // todayAsFixedDate holds today. From here on cal is on day 1 of the current month.
        todayAsFixedDate = cal.getTime();           // saves today
        // Only the day field is changed in all the branches, so every bound keeps the current time
        // of day rather than midnight.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH)); // set date to 1st of month
        // Code 1 covers the whole current month, from day 1 through getActualMaximum, for example
        // day 30 in a 30-day month.
        if ((pTipoCarregamento.ordinal() + 1) == 1) {
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(cal.getTime()));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to last day of month
            lastDayOfCurrentMonth = cal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(lastDayOfCurrentMonth));
        } else if ((pTipoCarregamento.ordinal() + 1) == 2) {
            // Code 2 is the whole previous month. Going back one month from day 1 always lands
            // inside that month, and its first and last days become the bounds.
            cal.add(Calendar.MONTH, -1);        // add -1 month to get last month
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH)); // set date to 1st of month
            firstDayOfMonth = cal.getTime();           // saves the first day of that month
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfMonth));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to last day of month
            firstDayOfLastMonth = cal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfLastMonth));

        } else if ((pTipoCarregamento.ordinal() + 1) == 3) {
            // Code 3 is the single calendar month two before the current one, not a two-month
            // span: only that month's first and last days are bound.
            cal.add(Calendar.MONTH, -2);        // go back two months
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH)); // set date to 1st of month
            firstDayOfMonth = cal.getTime();           // saves the first day of that month
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfMonth));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to last day of month
            firstDayOfLastMonth = cal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfLastMonth));
        } else if ((pTipoCarregamento.ordinal() + 1) == 4) {
            // Code 4 likewise covers only the single month three back from the current one.
            cal.add(Calendar.MONTH, -3);        // go back three months
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH)); // set date to 1st of month
            firstDayOfMonth = cal.getTime();           // saves the first day of that month
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfMonth));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to last day of month
            firstDayOfLastMonth = cal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfLastMonth));
        } else if ((pTipoCarregamento.ordinal() + 1) == 5) {
            // Starts from today and moves the day back by 7. A lenient GregorianCalendar carries
            // that into the previous month when needed.
            Calendar scal = new GregorianCalendar();
            scal.setTime(todayAsFixedDate);
            // On the 3rd, for example, day 3 - 7 = -4 becomes four days before the last day of the
            // previous month, the 26th after a 30-day month.
            scal.set(Calendar.DAY_OF_MONTH, scal.get(Calendar.DAY_OF_MONTH) - 7);
            Date data1 = scal.getTime();
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(data1));
            scal.setTime(todayAsFixedDate);
            // :dtfim is today, so the range runs from the start above up to today.
            scal.set(Calendar.DAY_OF_MONTH, scal.get(Calendar.DAY_OF_MONTH));
            Date data2 = scal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(data2));
        } else if ((pTipoCarregamento.ordinal() + 1) == 6) {
            // Code 6 yields the same range as code 1. The day-1 reset repeats the one done before
            // the branches.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH)); // set date to 1st of month
            firstDayOfMonth = cal.getTime();           // saves the first day of the month
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(firstDayOfMonth));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to last day of month
            lastDayOfCurrentMonth = cal.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(lastDayOfCurrentMonth));
        } else if ((pTipoCarregamento.ordinal() + 1) == 7) {
            // Both bounds are today at the current time of day.
            Calendar cal1 = new GregorianCalendar();
            cal1.setTime(todayAsFixedDate);
            // Setting the day to its own value leaves the date unchanged.
            cal1.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH));
            Date data11 = cal1.getTime();
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(data11));
            cal1.setTime(data11);
            cal1.set(Calendar.DAY_OF_MONTH, cal1.get(Calendar.DAY_OF_MONTH));
            Date data22 = cal1.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(data22));
        } else if ((pTipoCarregamento.ordinal() + 1) == 8) {
            // Both bounds are yesterday. On the 1st, day 0 normalizes to the last day of the
            // previous month.
            Calendar cal2 = new GregorianCalendar();
            cal2.setTime(todayAsFixedDate);
            cal2.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH) - 1);
            Date data12 = cal2.getTime();
            dbCommand.Parameters.add(":dtinicio", DataParameter.DataType.STRING, formatoDestino.format(data12));
            // The end bound is derived from the start bound, so the two strings are identical.
            cal2.setTime(data12);
            cal2.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH));
            Date data23 = cal2.getTime();
            dbCommand.Parameters.add(":dtfim", DataParameter.DataType.STRING, formatoDestino.format(data23));
        }
        // A code outside 1 to 8 binds no date parameters, and the query runs with only the user
        // and the period code.
        DataReader dbReader = DBManager().getDbReader(dbCommand);
        // Only the first row is read. With no rows the mix count keeps its default.
        if (dbReader.Read()) {
            objResumoRca.setPositivacaomix(dbReader.getInt("valor"));
        }
        dbReader.close();
        return objResumoRca;
    }

    /**
     * Returns the calendar period whose start and end surround the current date, comparing only
     * the date part of each column. Returns null when no period covers today, and the first row
     * returned when several do.
     */
    public Calendario obterCalendario(){
        DataCommand dbCommand;
        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText("SELECT * FROM MXSCALENDARIO WHERE DATE('NOW') BETWEEN DATE(DTINICIO) AND DATE(DTTERMINO)");

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        Calendario calendario = null;
        if (dbReader.Read()) {
            calendario = new Calendario();
            calendario.setDescricao(dbReader.getString("nomeperiodo"));
            calendario.setDtInicio(dbReader.getDate("dtinicio"));
            calendario.setDtFim(dbReader.getDate("dttermino"));
        }
        dbReader.close();

        return calendario;
    }

    /**
     * Lists up to four periods that have already started, newest start first, including ones that
     * have already ended. Because DISTINCT includes codfilial, the same dates and name repeated
     * for different branches count as separate rows, yet the branch code is not copied into
     * Calendario.
     */
    public ArrayList<Calendario> obterCalendarios(){
        DataCommand dbCommand;
        dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText("SELECT DISTINCT dtinicio, dttermino , nomeperiodo , codfilial" +
                " FROM MXSCALENDARIO" +
                " where date('now') >= dtinicio ORDER BY DTINICIO DESC limit 4");
        ArrayList<Calendario> calendarios = new ArrayList<>();
        DataReader dbReader = DBManager().getDbReader(dbCommand);

        Calendario calendario;
        while (dbReader.Read()) {
            calendario = new Calendario();
            calendario.setDescricao(dbReader.getString("nomeperiodo"));
            calendario.setDtInicio(dbReader.getDate("dtinicio"));
            calendario.setDtFim(dbReader.getDate("dttermino"));
            calendarios.add(calendario);
        }
        dbReader.close();

        return calendarios;
    }
}
