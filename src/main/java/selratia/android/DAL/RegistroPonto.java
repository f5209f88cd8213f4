/*
 * Stores and queries time-clock records in MXSREGISTROPONTO, mapping rows into
 * Jornada.RegistroPonto. Both date columns, datahora and dataaparelho, hold text with the day in
 * characters 1–2, the month in 4–5 and the year in 7–10. Every date filter therefore rebuilds a
 * yyyy-MM-dd string with substr before comparing it with SQLite's date('now', 'localtime'). Most
 * queries come in pairs, one per date column. Single-record loaders return null when nothing
 * matches and otherwise keep the last row read. Both salvar overloads run inside a transaction
 * that is rolled back on failure, and the list overload first deletes every row.
 */
package selratia.android.DAL;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.Log;

import selratia.android.Exceptions.JornadaException;
import selratia.android.Exceptions.JornadaExceptionType;
import selratia.android.sql.SQLJornada;

public class RegistroPonto extends DataAccessLayerBase {

    /**
     * Counts records of one period type on a day. A null data means today, otherwise data must be
     * in yyyy-MM-dd form. "Today" is the device's local day.
     */
    public int carregarQuantidadePontos(String tipoPeriodo, String data) {
        DataCommand dbCommand = DBManager().GetCommand();

        // Only the dated branch binds :data, because the today query compares against the date
        // SQLite computes itself.
        if (data == null) {
            dbCommand.setCommandText("SELECT COUNT(DATAHORA) FROM MXSREGISTROPONTO WHERE DATE(substr(datahora,7,4)  || '-' ||substr(datahora,4,2) || '-'  || substr(datahora,1,2)) = Date('Now', 'localtime') AND TIPOPERIODO = :tipoperiodo");
        } else {
            dbCommand.setCommandText("SELECT COUNT(DATAHORA) FROM MXSREGISTROPONTO WHERE DATE(substr(datahora,7,4)  || '-' ||substr(datahora,4,2) || '-'  || substr(datahora,1,2)) = :data AND TIPOPERIODO = :tipoperiodo");
            // Parameter names here carry the leading colon, as they do throughout this class.
            dbCommand.Parameters.add(":data", DataParameter.DataType.STRING, data);
        }
        dbCommand.Parameters.add(":tipoperiodo", DataParameter.DataType.STRING, tipoPeriodo);

        // Returns the COUNT, which is 0 when no row matches the day and period type.
        return dbCommand.ExecuteScalarInteger();
    }

    /**
     * Same count as carregarQuantidadePontos, but the day is taken from dataaparelho instead of
     * datahora. A null data again means today in local time; otherwise data must be yyyy-MM-dd.
     */
    public int carregarQuantidadePontosDtAparelho(String tipoPeriodo, String data) {
        DataCommand dbCommand = DBManager().GetCommand();
        if (data == null) {
            dbCommand.setCommandText("SELECT COUNT(dataaparelho) FROM MXSREGISTROPONTO WHERE DATE(substr(dataaparelho,7,4)  || '-' ||substr(dataaparelho,4,2) || '-'  || substr(dataaparelho,1,2)) = Date('Now', 'localtime') AND TIPOPERIODO = :tipoperiodo");
        } else {
            dbCommand.setCommandText("SELECT COUNT(dataaparelho) FROM MXSREGISTROPONTO WHERE DATE(substr(dataaparelho,7,4)  || '-' ||substr(dataaparelho,4,2) || '-'  || substr(dataaparelho,1,2)) = :data AND TIPOPERIODO = :tipoperiodo");
            dbCommand.Parameters.add(":data", DataParameter.DataType.STRING, data);
        }
        dbCommand.Parameters.add(":tipoperiodo", DataParameter.DataType.STRING, tipoPeriodo);
        return dbCommand.ExecuteScalarInteger();
    }

    /**
     * Picks today's record with the highest codigo, judged by datahora, and returns null when none
     * exists today. Unlike the other loaders, it also maps endereco.
     */
    public selratia.android.Jornada.RegistroPonto carregarUltimo() {
        DataCommand dbCommand = DBManager().GetCommand();
        // With no rows today, the subquery yields NULL, and codigo = NULL matches nothing, so the
        // loop never runs.
        dbCommand.setCommandText("SELECT * FROM MXSREGISTROPONTO WHERE codigo = (SELECT MAX(codigo) from MXSREGISTROPONTO WHERE DATE(substr(datahora,7,4)  || '-' ||substr(datahora,4,2) || '-'  || substr(datahora,1,2)) = Date('Now', 'localtime'))");

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        selratia.android.Jornada.RegistroPonto registroPonto = null;
        while (dbReader.Read()) {
            registroPonto = new selratia.android.Jornada.RegistroPonto();
            registroPonto.Codigo = dbReader.getLong("codigo");
            registroPonto.Descricao = dbReader.getString("descricao");
            registroPonto.TipoPeriodo = dbReader.getLong("tipoperiodo");
            registroPonto.DataHora = dbReader.getString("datahora");
            registroPonto.CodigoUsuario = dbReader.getLong("codigousuario");
            registroPonto.CodUsuarioERP = dbReader.getLong("codusuarioerp");
            registroPonto.Longitude = dbReader.getDouble("longitude");
            registroPonto.Latitude = dbReader.getDouble("latitude");
            registroPonto.SerialAparelho = dbReader.getString("serialaparelho");
            registroPonto.Justificativa = dbReader.getLong("justificativa");
            registroPonto.DataExportacao = dbReader.getLong("dataexportacao");
            registroPonto.DataAparelho = dbReader.getString("dataaparelho");
            registroPonto.CodigoRCA = dbReader.getLong("codigorca");
            registroPonto.endereco = dbReader.getString("endereco");
        }
        return registroPonto;
    }

    /**
     * The query has no ORDER BY, so among today's rows by dataaparelho the one kept is whichever
     * SQLite returns last. endereco is left unset, and the result is null when no row has today's
     * date.
     */
    public selratia.android.Jornada.RegistroPonto carregarUltimoDataAparelho() {
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText("SELECT * FROM MXSREGISTROPONTO WHERE DATE(substr(dataaparelho,7,4)  || '-' ||substr(dataaparelho,4,2) || '-'  || substr(dataaparelho,1,2)) = Date('Now', 'localtime')");

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        selratia.android.Jornada.RegistroPonto registroPonto = null;
        while (dbReader.Read()) {
            registroPonto = new selratia.android.Jornada.RegistroPonto();
            registroPonto.Codigo = dbReader.getLong("codigo");
            registroPonto.Descricao = dbReader.getString("descricao");
            registroPonto.TipoPeriodo = dbReader.getLong("tipoperiodo");
            registroPonto.DataHora = dbReader.getString("datahora");
            registroPonto.CodigoUsuario = dbReader.getLong("codigousuario");
            registroPonto.CodUsuarioERP = dbReader.getLong("codusuarioerp");
            registroPonto.Longitude = dbReader.getDouble("longitude");
            registroPonto.Latitude = dbReader.getDouble("latitude");
            registroPonto.SerialAparelho = dbReader.getString("serialaparelho");
            registroPonto.Justificativa = dbReader.getLong("justificativa");
            registroPonto.DataExportacao = dbReader.getLong("dataexportacao");
            registroPonto.DataAparelho = dbReader.getString("dataaparelho");
            registroPonto.CodigoRCA = dbReader.getLong("codigorca");
        }
        return registroPonto;
    }

    /**
     * Same as carregarUltimoDataAparelho but filters on datahora. With no ORDER BY, the last row
     * returned is kept, and null means there is no record today.
     */
    public selratia.android.Jornada.RegistroPonto carregarUltimoData() {
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText("SELECT * FROM MXSREGISTROPONTO WHERE DATE(substr(datahora,7,4)  || '-' ||substr(datahora,4,2) || '-'  || substr(datahora,1,2)) = Date('Now', 'localtime')");

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        selratia.android.Jornada.RegistroPonto registroPonto = null;
        while (dbReader.Read()) {
            registroPonto = new selratia.android.Jornada.RegistroPonto();
            registroPonto.Codigo = dbReader.getLong("codigo");
            registroPonto.Descricao = dbReader.getString("descricao");
            registroPonto.TipoPeriodo = dbReader.getLong("tipoperiodo");
            registroPonto.DataHora = dbReader.getString("datahora");
            registroPonto.CodigoUsuario = dbReader.getLong("codigousuario");
            registroPonto.CodUsuarioERP = dbReader.getLong("codusuarioerp");
            registroPonto.Longitude = dbReader.getDouble("longitude");
            registroPonto.Latitude = dbReader.getDouble("latitude");
            registroPonto.SerialAparelho = dbReader.getString("serialaparelho");
            registroPonto.Justificativa = dbReader.getLong("justificativa");
            registroPonto.DataExportacao = dbReader.getLong("dataexportacao");
            registroPonto.DataAparelho = dbReader.getString("dataaparelho");
            registroPonto.CodigoRCA = dbReader.getLong("codigorca");
        }
        return registroPonto;
    }

    /**
     * Counts tipoperiodo '1' rows whose dataexportacao, in epoch milliseconds, lies between
     * today's midnight and horarioAlmoco, with both bounds inclusive. Returns whether there is at
     * least one.
     */
    public boolean marcouPontoHojeAntesAlmoco(Calendar horarioAlmoco) {
        // Hour, minute and second are zeroed but the millisecond is not, so the lower bound keeps
        // the current millisecond, up to 999 ms after midnight.
        Calendar dataHoraInicio = Calendar.getInstance();
        dataHoraInicio.set(Calendar.HOUR_OF_DAY, 0);
        dataHoraInicio.set(Calendar.MINUTE, 0);
        dataHoraInicio.set(Calendar.SECOND, 0);

        DataCommand dbCommand = DBManager().GetCommand();
        // Both bounds are concatenated into the SQL text as plain numbers. When horarioAlmoco is
        // noon today, the range covers the first twelve hours of the device's day.
        dbCommand.setCommandText("SELECT count(*) FROM MXSREGISTROPONTO WHERE tipoperiodo = '1' and dataexportacao BETWEEN "
                + dataHoraInicio.getTimeInMillis() + " AND " + horarioAlmoco.getTimeInMillis());

        Integer count = dbCommand.ExecuteScalarInteger();

        return count > 0;
    }

    /**
     * Returns this month's records up to today, ordered by codigo, both bounds in local time.
     */
    public ArrayList<selratia.android.Jornada.RegistroPonto> Carregar() {

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText("SELECT * FROM MXSREGISTROPONTO WHERE DATE(substr(datahora,7,4)  || '-' ||substr(datahora,4,2) || '-'  || substr(datahora,1,2)) BETWEEN DATE('now', 'localtime', 'start of month') AND DATE('now', 'localtime') ORDER BY CODIGO ASC");

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        // Stays empty when the current month has no records yet.
        ArrayList<selratia.android.Jornada.RegistroPonto> pontoList = new ArrayList<>();

        while (dbReader.Read()) {
            selratia.android.Jornada.RegistroPonto ponto = new selratia.android.Jornada.RegistroPonto();

            ponto.Codigo = dbReader.getLong("codigo");
            ponto.Descricao = dbReader.getString("descricao");
            ponto.TipoPeriodo = dbReader.getLong("tipoperiodo");
            ponto.DataHora = dbReader.getString("datahora");
            ponto.CodigoUsuario = dbReader.getLong("codigousuario");
            ponto.CodUsuarioERP = dbReader.getLong("codusuarioerp");
            ponto.Longitude = dbReader.getDouble("longitude");
            ponto.Latitude = dbReader.getDouble("latitude");
            ponto.SerialAparelho = dbReader.getString("serialaparelho");
            ponto.Justificativa = dbReader.getLong("justificativa");
            ponto.DataExportacao = dbReader.getLong("dataexportacao");
            ponto.DataAparelho = dbReader.getString("dataaparelho");
            ponto.CodigoRCA = dbReader.getLong("codigorca");

            pontoList.add(ponto);
        }

        return pontoList;
    }

    /**
     * Changes only DATAHORA and Justificativa of the row with the given codigo. Any failure is
     * logged and not rethrown, so callers get no signal that the update did not happen.
     */
    public void updateRegistroPonto(selratia.android.Jornada.RegistroPonto registroPonto) {
        try {
            DataCommand comando = DBManager().GetCommand();
            comando.setCommandText("UPDATE MXSREGISTROPONTO SET DATAHORA = :datahora, Justificativa = :justificativa  WHERE codigo = :codigo");
            comando.Parameters.add(":datahora", DataParameter.DataType.STRING, registroPonto.DataHora);
            comando.Parameters.add(":justificativa", DataParameter.DataType.NUMBER, registroPonto.Justificativa);
            comando.Parameters.add(":codigo", DataParameter.DataType.NUMBER, registroPonto.Codigo);
            comando.ExecuteNonQuery();
        } catch (Exception e) {
            // The method name is logged instead when the exception carries no message.
            Log.e("RegistroPonto.DAL", e.getMessage() != null ? e.getMessage() : "updateRegistroPonto");
        }
    }

    /**
     * Inserts one record through SQLJornada.SalvarRegistroPonto() inside its own transaction,
     * which is committed only after the insert succeeds.
     */
    public void salvar(selratia.android.Jornada.RegistroPonto registroPonto, long dataPadrao) {
        try {
            DBManager().TransactionBegin();
            DataCommand dbCommand = DBManager().GetCommand();
            // Clearing first ensures that only the bindings set below are sent with this insert.
            dbCommand.Parameters.clear();
            dbCommand.setCommandText(SQLJornada.SalvarRegistroPonto());
            dbCommand.Parameters.add(":codigousuario", DataParameter.DataType.NUMBER, registroPonto.CodigoUsuario);
            dbCommand.Parameters.add(":datahora", DataParameter.DataType.STRING, registroPonto.DataHora);
            dbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, registroPonto.Descricao);
            dbCommand.Parameters.add(":tipoperiodo", DataParameter.DataType.NUMBER, registroPonto.TipoPeriodo);
            dbCommand.Parameters.add(":latitude", DataParameter.DataType.NUMBER, (registroPonto.Latitude));
            dbCommand.Parameters.add(":longitude", DataParameter.DataType.NUMBER, (registroPonto.Longitude));
            // A DataExportacao of 0 is treated as unset and replaced by dataPadrao. With 0 and a
            // dataPadrao of 1000, the row gets 1000; any non-zero value is kept as is.
            dbCommand.Parameters.add(":dataexportacao", DataParameter.DataType.NUMBER, registroPonto.DataExportacao != 0 ? registroPonto.DataExportacao : dataPadrao);
            dbCommand.Parameters.add(":justificativa", DataParameter.DataType.NUMBER, registroPonto.Justificativa);
            dbCommand.Parameters.add(":serialaparelho", DataParameter.DataType.STRING, registroPonto.SerialAparelho);
            dbCommand.Parameters.add(":codusuarioerp", DataParameter.DataType.NUMBER, registroPonto.CodUsuarioERP);
            dbCommand.Parameters.add(":dataaparelho", DataParameter.DataType.STRING, registroPonto.DataAparelho);
            dbCommand.Parameters.add(":codigorca", DataParameter.DataType.NUMBER, registroPonto.CodigoRCA);
            dbCommand.Parameters.add(":endereco", DataParameter.DataType.STRING, registroPonto.endereco);
            dbCommand.ExecuteNonQuery();
            DBManager().TransactionCommit();
        } catch (SQLiteConstraintException e) {
            DBManager().TransactionRollback();
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            DBManager().TransactionRollback();
            throw e;
        }
    }

    /**
     * Replaces the table's whole contents with the given list. Every existing row is deleted, then
     * each non-null record is inserted through SQLJornada.SalvarRegistroPontos() without binding
     * endereco, all in one transaction.
     */
    public void salvar(List<selratia.android.Jornada.RegistroPonto> registroPontoList, long dataPadrao) throws JornadaException {
        try {
            DBManager().TransactionBegin();
            DataCommand command = DBManager().GetCommand();
            // A failed delete is only logged. The inserts still run in the same transaction and
            // add to whatever rows remain.
            try {
                command.setCommandText("DELETE FROM MXSREGISTROPONTO");
                command.ExecuteNonQuery();
            } catch (Exception e) {
                Log.e("Erro ao deletar dados MXSREGISTROPONTO", e.getMessage());
            }
            for (selratia.android.Jornada.RegistroPonto registroPonto : registroPontoList) {
                // Null entries are skipped, so a list holding only nulls leaves an empty table
                // once the delete has succeeded.
                if (registroPonto == null) continue;
                // One command is reused for every record, so its parameters are cleared before
                // each new set is bound.
                command.Parameters.clear();
                command.setCommandText(SQLJornada.SalvarRegistroPontos());
                command.Parameters.add(":codigousuario", DataParameter.DataType.NUMBER, registroPonto.CodigoUsuario);
                command.Parameters.add(":datahora", DataParameter.DataType.STRING, registroPonto.DataHora);
                command.Parameters.add(":descricao", DataParameter.DataType.STRING, registroPonto.Descricao);
                command.Parameters.add(":tipoperiodo", DataParameter.DataType.NUMBER, registroPonto.TipoPeriodo);
                command.Parameters.add(":latitude", DataParameter.DataType.NUMBER, (registroPonto.Latitude));
                command.Parameters.add(":longitude", DataParameter.DataType.NUMBER, (registroPonto.Longitude));
                // Same fallback as the single salvar: a zero DataExportacao is stored as
                // dataPadrao.
                command.Parameters.add(":dataexportacao", DataParameter.DataType.NUMBER, registroPonto.DataExportacao != 0 ? registroPonto.DataExportacao : dataPadrao);
                command.Parameters.add(":justificativa", DataParameter.DataType.NUMBER, registroPonto.Justificativa);
                command.Parameters.add(":serialaparelho", DataParameter.DataType.STRING, registroPonto.SerialAparelho);
                command.Parameters.add(":codusuarioerp", DataParameter.DataType.NUMBER, registroPonto.CodUsuarioERP);
                command.Parameters.add(":dataaparelho", DataParameter.DataType.STRING, registroPonto.DataAparelho);
                command.Parameters.add(":codigorca", DataParameter.DataType.NUMBER, registroPonto.CodigoRCA);
                command.ExecuteNonQuery();
            }
            DBManager().TransactionCommit();
        } catch (SQLiteException e) {
            DBManager().TransactionRollback();
            throw new JornadaException("Erro ao salvar Jornada", JornadaExceptionType.SALVAR);
        }
    }
}
