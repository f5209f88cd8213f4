/*
 * Loads sales-representative data and related numbers from the local database. obterRepresentante
 * maps a query row into a Representante with a nested Supervisor. The scalar queries turn a null
 * result into zero. obterQuantidadePedidoForaPeriodoAtual builds a date window, either today to
 * tomorrow or the work week, and binds it as text. Every method builds its own command through
 * DBManager(), so the calls are independent.
 */
package selratia.android.DAL;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;

import org.joda.time.DateTime;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Representante;
import selratia.android.Entity.Supervisor;
import selratia.android.sql.SQLRepresentantes;
import selratia.android.utilities.DateUtils;

public class Representantes extends DataAccessLayerBase {

    public String getChaveInstalacao() {
        String chave = "";

        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select chaveinstalacao as chave from mxsconfig;");

        DataReader reader = DBManager().getDbReader(command);

        // Only the first row's first column is used; "" is returned when mxsconfig has no row.
        if (reader.Read()) {
            chave = reader.getString(0);
        }

        reader.close();

        return chave;
    }

    public Representante obterRepresentante(int codigo) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRepresentantes.ObterRepresentante());
        command.Parameters.add("codusur", DataType.NUMBER, codigo);
        DataReader reader = DBManager().getDbReader(command);

        // rep stays null when the code matches no row. If the query returns several rows, each one
        // replaces the previous, so the last row wins.
        Representante rep = null;
        while (reader.Read()) {
            rep = new Representante();

            rep.setCodigo(reader.getInt("codusur"));
            rep.setNome(reader.getString("nome"));
            rep.setCodigoDistribuicao(reader.getStringOrNull("CODDISTRIB"));
            // The constant-first equals makes a null column give false instead of throwing.
            rep.setPermiteProdSemDistribuicao("S".equals(reader.getStringOrNull("permiteprodsemdistribuicao")));
            rep.setPercMaxVenda(reader.getDouble("PERMAXVENDA"));
            rep.setTipoVendedor(reader.getString("TIPOVEND"));
            rep.setPercComissaoVV(reader.getDoubleOrNull("PERCENT"));
            rep.setPercComissaoVP(reader.getDoubleOrNull("PERCENT2"));
            rep.setBloqueado(reader.getString("BLOQUEIO").equals("S"));

            Supervisor supervisor = new Supervisor();
            supervisor.setCodigo(reader.getInt("codsupervisor"));
            supervisor.setNome(reader.getString("supervisor"));

            rep.setSupervisor(supervisor);
            rep.setValorMinimoPedido(reader.getDouble("VLVENDAMINPED"));
            rep.setAreaAtuacao(reader.getStringOrNull("AREAATUACAO"));
            rep.setUsaDebitoCreditoRCA(reader.getString("USADEBCREDRCA").equals("S"));
            // Any positive restriction count marks the representative as restricting suppliers.
            rep.setRestringeFornecedores(reader.getInt("QTRESTRICAO") > 0);
            rep.setSaldoCcRca(reader.getDoubleOrNull("saldo"));
            rep.setSaldoDisponivelCcRca(reader.getDoubleOrNull("saldodisponivel"));
            // The same saldo value fills both the current and the original balance, so the two
            // start out equal at load time.
            rep.setSaldoCcRcaOriginal(reader.getDoubleOrNull("saldo"));
            rep.setLimiteCcRca(reader.getDoubleOrNull("limcred"));
            rep.setEmail(reader.getString("email"));
            rep.setTelefone(reader.getString("telefone1"));
            rep.setAceitaDescontoAcrescimoPrecoFixo(reader.getString("validaracrescdescprecofixo").equals("S"));
            rep.setPercAcrescimoFV(reader.getDouble("PERCACRESFV"));
        }

        reader.close();

        return rep;
    }

    public double ObterSaldoContaCorrente(int codusur) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRepresentantes.ObterSaldoContaCorrente());
        command.Parameters.add("codusur", DataType.NUMBER, codusur);
        Double retorno = command.ExecuteScalarDouble();
        // A null scalar result, for example when the query returns no row, is reported as a
        // balance of 0.0.
        if (retorno == null) {
            retorno = 0.0;
        }
        return retorno.doubleValue();
    }

    public double ObterSaldoDisponivelContaCorrente(int codusur) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRepresentantes.ObterSaldoDisponivelContaCorrente());
        command.Parameters.add("codusur", DataType.NUMBER, codusur);
        Double retorno = command.ExecuteScalarDouble();
        if (retorno == null) {
            retorno = 0.0;
        }
        return retorno.doubleValue();
    }

    public int qtdeLimitePedidosPendentesParaEnvio(int codusur) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRepresentantes.ObterQtdeLimitePedidosPendentesParaEnvio());
        command.Parameters.add("codusur", DataType.NUMBER, codusur);
        Integer retorno = command.ExecuteScalarInteger();
        // A null scalar result gives a limit of 0.
        if (retorno == null) {
            retorno = 0;
        }
        return retorno.intValue();
    }

    public double ObterSaldoCCOffline(int codusur, String tipomovccrca) {

        DataCommand commandCC = DBManager().GetCommand();
        commandCC.setCommandText(SQLRepresentantes.ObterSaldoCCOffline());
        commandCC.Parameters.add("codusur", DataType.NUMBER, codusur);
        commandCC.Parameters.add("tipomovccrca", DataType.STRING, tipomovccrca);
        // The integradora parameter comes from the USAR_INTEGRADORA_PADRAO setting and falls back
        // to "N" when that setting is absent.
        commandCC.Parameters.add("integradora", DataType.STRING, Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N"));

        DataReader readerCC = DBManager().getDbReader(commandCC);
        double saldoCC = 0.0;
        // The last row's Saldo wins; 0.0 is returned when there are no rows.
        while (readerCC.Read()) {
            saldoCC = readerCC.getDouble("Saldo");
        }
        readerCC.close();

        return saldoCC;
    }

    public int obterQuantidadePedidoForaPeriodoAtual(boolean somenteDestaSemana) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLRepresentantes.ObterQtdePedidosForaRotaDisponiveis());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // By default the window runs from today's date to the next day's date, both formatted as
        // yyyy-MM-dd text.
        String dateNowString = sdf.format(DateTime.now().toLocalDate().toDate());
        String datePlusOneDayString = sdf.format(DateTime.now().toLocalDate().plusDays(1).toDate());

        if (somenteDestaSemana) {
            // When limited to this week, both bounds are replaced by the first and last work days
            // that DateUtils reports.
            Calendar firstDayOfWeek = DateUtils.getFirstWorkDayOfWeek();
            dateNowString = sdf.format(firstDayOfWeek.getTime());
            Calendar lastDayOfWeek = DateUtils.getLastWorkDayOfWeek();
            datePlusOneDayString = sdf.format(lastDayOfWeek.getTime());
        }

        // These names include the leading colon, unlike most parameter names bound elsewhere.
        command.Parameters.add(":datainicio", DataType.STRING, dateNowString);
        command.Parameters.add(":datafinal", DataType.STRING, datePlusOneDayString);

        int qtdePedidosforaRota = 0;
        DataReader reader = DBManager().getDbReader(command);
        // The last row's limit wins, and the result stays 0 when the query returns nothing.
        while (reader.Read()) {
            qtdePedidosforaRota = reader.getInt("limitepedidosforarota");
        }

        reader.close();

        return qtdePedidosforaRota;
    }


}
