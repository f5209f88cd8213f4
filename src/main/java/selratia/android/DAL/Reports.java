/*
 * Reads and writes report data: report definitions and their prompt parameters, generated report
 * files, and the "800" report catalogue with its own parameters. Each method takes a fresh command
 * from DBManager(), sets SQL text from SQLReports, from an inline statement or from the caller,
 * and binds named parameters. It then either runs ExecuteNonQuery or walks a DataReader, maps each
 * row column by column into an entity, and closes the reader. The class declares no fields, so
 * calls share nothing beyond what DBManager() provides and can be made in any order.
 */
package selratia.android.DAL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;

import org.joda.time.DateTime;

import selratia.android.Entity.Relatorio800;
import selratia.android.Entity.RelatorioParam800;
import selratia.android.Entity.Report;
import selratia.android.Entity.ReportData;
import selratia.android.Entity.ReportParams;
import selratia.android.Entity.ReportSpinnerValue;
import selratia.android.sql.SQLReports;

public class Reports extends DataAccessLayerBase {

    // Obter Relatórios
    public List<Report> loadReport() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLReports.loadReports());
        // The reader is consumed fully by the loop below and closed only afterwards, so the rows
        // come back in the order the query produces.
        DataReader reader = DBManager().getDbReader(command);

        List<Report> reports = new ArrayList<>();

        while (reader.Read()) {
            Report report = new Report();

            report.setReportId(reader.getInt("REPORTID"));
            report.setReportGuid(reader.getString("REPORTGUID"));
            report.setReportTitle(reader.getString("REPORTTITLE"));
            report.setReportFont(reader.getString("REPORTFONT"));
            report.setIncludeTotal(reader.getString("INCLUDETOTAL"));
            report.setQuery(reader.getString("QUERY"));
            report.setDescription(reader.getString("DESCRIPTION"));
            // getDateOrNull keeps a null LASTREQUEST as null instead of turning it into a date.
            report.setLastRequest(reader.getDateOrNull("LASTREQUEST"));
            reports.add(report);
        }
        reader.close();

        return reports;
    }

    // Monta os parâmetros que os Reports solicitam ao usuário
    public List<ReportParams> loadReportParams(int reportId) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLReports.loadReportParams());
        // Binding REPORTID as a NUMBER limits the rows to the parameters of that single report.
        command.Parameters.add("REPORTID", DataType.NUMBER, reportId);
        DataReader reader = DBManager().getDbReader(command);

        List<ReportParams> reportsParam = new ArrayList<>();

        while (reader.Read()) {
            ReportParams reportParams = new ReportParams();

            reportParams.setReportId(reader.getInt("REPORTID"));
            reportParams.setMaxLenght(reader.getInt("MAXLENGHT"));
            reportParams.setMinLenght(reader.getInt("MINLENGHT"));
            reportParams.setMaxValue(reader.getDouble("MAXVALUE"));
            reportParams.setMinValue(reader.getDouble("MINVALUE"));
            reportParams.setMultiselection(reader.getString("ISMULTISELECTION"));
            reportParams.setAllowWildcard(reader.getString("ALLOWWILDCARD"));
            reportParams.setParameterName(reader.getString("PARAMETERNAME"));
            reportParams.setParameterType(reader.getString("PARAMETERTYPE"));
            // Only the exact text "S" marks a parameter as required; any other value, including
            // lowercase "s", gives false.
            reportParams.setRequired(reader.getString("ISREQUIRED").equals("S"));
            reportParams.setParameterQuery(reader.getString("PARAMETERQUERY"));
            reportParams.setParameterTitle(reader.getString("PARAMETERTITLE"));
            reportParams.setParameterErrmsg(reader.getString("PARAMETERERRMSG"));

            reportsParam.add(reportParams);
        }
        reader.close();

        return reportsParam;
    }

    // Carrega os dados das spinners da dialog dos parâmetros
    public ArrayList<ReportSpinnerValue> loadSpinnerData(String query) {
        DataCommand command = DBManager().GetCommand();
        // String.replace is case-sensitive and replaces every occurrence, so "SELECT ID AS KEY,
        // NAME AS DESCRIPTION" becomes "SELECT ID AS key, NAME AS description", which matches the
        // lowercase names read below. The same happens to any other uppercase "KEY" or
        // "DESCRIPTION" text inside the query.
        query = query.replace("DESCRIPTION", "description");
        query = query.replace("KEY", "key");
        command.setCommandText(query);
        DataReader reader = DBManager().getDbReader(command);

        ArrayList<ReportSpinnerValue> itensSpinner = new ArrayList<>();

        while (reader.Read()) {
            ReportSpinnerValue reportSpinner = new ReportSpinnerValue();

            reportSpinner.setDescription(reader.getString("description"));
            reportSpinner.setKey(reader.getString("key"));

            itensSpinner.add(reportSpinner);
        }
        reader.close();

        return itensSpinner;
    }

    public void updateLastReportRequest(int reportId, String lastRequestDate) {
        DataCommand command = DBManager().GetCommand();
        // The date is bound as a STRING, so the caller controls its text format. The filter column
        // here is REPORT_ID, while the read queries use REPORTID.
        command.setCommandText("UPDATE MXSREPORT SET LASTREQUEST = :LASTREQUEST WHERE REPORT_ID = :REPORTID");
        command.Parameters.add("LASTREQUEST", DataType.STRING, lastRequestDate);
        command.Parameters.add("REPORTID", DataType.NUMBER, reportId);
        command.ExecuteNonQuery();
    }

    // Carrega os dados do gerenciador de relatórios
    public List<ReportData> loadReportData(boolean usarRelatorios800) {
        DataCommand command = DBManager().GetCommand();
        // Both queries must expose the same lowercase columns, because the mapping loop below
        // reads them by name whichever query ran.
        if (usarRelatorios800) {
            command.setCommandText(SQLReports.loadReportData800());
        } else {
            command.setCommandText(SQLReports.loadReportData());
        }
        DataReader reader = DBManager().getDbReader(command);
        List<ReportData> reportData = new ArrayList<>();

        while (reader.Read()) {
            ReportData reportDatas = new ReportData();
            reportDatas.setReportId(reader.getInt("reportid"));
            reportDatas.setFileName(reader.getString("filename"));
            reportDatas.setReportName(reader.getString("reportname"));
            reportDatas.setTotalPages(reader.getInt("totalpages"));
            // The stored date is wrapped in a Joda DateTime for the entity.
            reportDatas.setDate(new DateTime(reader.getDate("date")));
            // Only an isread value of 1 counts as read; 0 or any other number gives false.
            reportDatas.setRead(reader.getInt("isread") == 1);
            reportDatas.setReportDataId(reader.getInt("reportdataid"));
            reportData.add(reportDatas);
        }
        reader.close();

        return reportData;
    }

    // Salva o report gerado
    public void saveReportData(ReportData reportData) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLReports.saveReportData());
        command.Parameters.add("reportid", DataType.NUMBER, reportData.getReportId());
        command.Parameters.add("filename", DataType.STRING, reportData.getFileName());
        command.Parameters.add("reportname", DataType.STRING, reportData.getReportName());
        command.Parameters.add("totalpages", DataType.NUMBER, reportData.getTotalPages());
        // The saved timestamp is always the current moment, not a value taken from reportData.
        // isread is fixed at 0, so every newly saved report starts unread. The argument's
        // reportDataId is not bound.
        command.Parameters.add("date", DataType.DATETIME, DateTime.now().toDate());
        command.Parameters.add("isread", DataType.NUMBER, 0);
        command.ExecuteNonQuery();
    }

    // Pega os relatórios gerados nos últimos trinta dias
    public List<ReportData> getLastThirtyDays() {

        DataCommand command = DBManager().GetCommand();
        String query = SQLReports.loadLastThirtyDays();

        // The start of the window is thirty calendar days before now, and the current time of day
        // is kept.
        Calendar dataMenosTrintaDias = (Calendar) Calendar.getInstance().clone();
        dataMenosTrintaDias.add(Calendar.DATE, -30);

        // The bound value is text with minute precision, formatted in the device's default time
        // zone by SimpleDateFormat.
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dataInicio = sdf.format(dataMenosTrintaDias.getTime());

        // datainicio is the only parameter, so the query receives the lower bound as a string.
        command.Parameters.add("datainicio", DataType.STRING, dataInicio);

        command.setCommandText(query);
        DataReader reader = DBManager().getDbReader(command);
        List<ReportData> reportData = new ArrayList<>();

        while (reader.Read()) {

            ReportData reportDatas = new ReportData();
            reportDatas.setReportId(reader.getInt("reportid"));
            reportDatas.setFileName(reader.getString("filename"));
            reportDatas.setReportName(reader.getString("reportname"));
            reportDatas.setTotalPages(reader.getInt("totalpages"));
            reportDatas.setDate(new DateTime(reader.getDate("date")));
            // Uses the same row mapping as loadReportData: isread equal to 1 means read.
            reportDatas.setRead(reader.getInt("isread") == 1);
            reportDatas.setReportDataId(reader.getInt("reportdataid"));

            reportData.add(reportDatas);

        }

        reader.close();

        return reportData;
    }

    public void deleteReportData(int iReportDataId) {
        DataCommand command = DBManager().GetCommand();
        // Removes a single generated report row, identified by its reportdataid.
        command.setCommandText("DELETE FROM MXSREPORTDATA WHERE REPORTDATAID = :reportdataid");
        command.Parameters.add("reportdataid", DataType.NUMBER, iReportDataId);
        command.ExecuteNonQuery();
    }

    public List<Relatorio800> listarRelatorios800() {

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLReports.listarRelatorios800());
        DataReader dbReader = DBManager().getDbReader(dbCommand);

        List<Relatorio800> relatorios = new ArrayList<Relatorio800>();
        while (dbReader.Read()) {
            Relatorio800 relatorio = new Relatorio800();
            relatorio.setCodigo(dbReader.getInt("codigo"));
            relatorio.setNome(dbReader.getString("nome"));
            // All three dates may be null, and getDateOrNull passes a null through rather than
            // converting it.
            relatorio.setDataUltimaSolicitacao(dbReader.getDateOrNull("datasolicitacao"));
            relatorio.setDataRelatorio(dbReader.getDateOrNull("datarelatorio"));
            relatorio.setDataLeitura(dbReader.getDateOrNull("dataleitura"));
            // codigoarquivo is read as a long. alterarDataSolicitacao sets this column to NULL
            // when a new request is made.
            relatorio.setCodigoArquivo(dbReader.getLong("codigoarquivo"));

            relatorios.add(relatorio);
        }
        dbReader.close();

        return relatorios;
    }

    public List<RelatorioParam800> listarRelatorioParametros800(int codigoRelatorio) {

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLReports.listarRelatorioParametros800());
        // Only the parameters whose codrelatorio matches the given report code are returned.
        dbCommand.Parameters.add("codrelatorio", DataType.NUMBER ,codigoRelatorio);
        DataReader dbReader = DBManager().getDbReader(dbCommand);

        List<RelatorioParam800> relatorioParametros = new ArrayList<RelatorioParam800>();
        while (dbReader.Read()) {
            RelatorioParam800 relatorioParametro = new RelatorioParam800();

            relatorioParametro.setNome(dbReader.getString("nome"));
            relatorioParametro.setComponente(dbReader.getString("componente"));
            relatorioParametro.setLegenda(dbReader.getString("legenda"));
            relatorioParametro.setValor(dbReader.getString("valor"));
            relatorioParametro.setItens(dbReader.getString("itens"));
            relatorioParametro.setConsulta(dbReader.getString("consulta"));
            // A parameter is mandatory only when obrigatorio is exactly "S".
            relatorioParametro.setObrigatorio(dbReader.getString("obrigatorio").equals("S"));
            relatorioParametro.setOrdem(dbReader.getInt("ordem"));

            relatorioParametros.add(relatorioParametro);
        }
        dbReader.close();

        return relatorioParametros;
    }

    /**
     * Runs caller-supplied SQL and returns the first column of the first row as text. It returns
     * "" when there is no row, and also when any exception is thrown, because the catch below
     * swallows it.
     */
    public String carregarDescricao(String query, String parametroDescricao){
        String descricao = "";
        try {
            DataCommand command = DBManager().GetCommand();
            command.setCommandText(query);

            // Only the first placeholder the command finds in the script gets bound, and it gets
            // parametroDescricao. Any further placeholders are left unbound. A query with no
            // placeholders runs as it is.
            ArrayList<String> parametros = command.getParametersInScript();
            if (parametros != null && parametros.size() > 0){
                command.Parameters.add(parametros.get(0), DataType.STRING, parametroDescricao);
            }

            DataReader dbReader = DBManager().getDbReader(command);
            if (dbReader.Read()){
                descricao = dbReader.getString(0);
            }
            dbReader.close();
        }catch(Exception ex){ }

        return descricao;
    }

    public String[] obterParametrosQuery(String query){
        // The empty array is the result both when the query has no placeholders and when anything
        // in the try block throws.
        String[] parametrosGerais = new String[0];
        try {
            DataCommand command = DBManager().GetCommand();
            command.setCommandText(query);

            // If getParametersInScript returns null, the size() call throws, and the catch below
            // turns that into an empty array.
            ArrayList<String> parametros = command.getParametersInScript();
            parametrosGerais = new String[parametros.size()];
            int indice = 0;
            for (String parametro : parametros) {
                if (parametro.startsWith(":")){
                    // replace strips every ":" in the name, not only the leading one. For example,
                    // ":codcli" becomes "codcli".
                    parametro = parametro.replace(":", "");
                }
                parametrosGerais[indice] = parametro;
                indice++;
            }

        }catch(Exception ex){ return new String[0]; }

        return parametrosGerais;
    }

    /**
     * Runs caller-supplied SQL and builds key/description pairs: column 0 supplies the key and
     * column 1 the description.
     */
    public ArrayList<ReportSpinnerValue> carregarListagem(String SQL, String propertyName, String parametroValor) {

        ArrayList<ReportSpinnerValue> itensSpinner = new ArrayList<>();
        try {

            DataCommand command = DBManager().GetCommand();
            command.setCommandText(SQL);
            // Unlike the other methods, this one adds the colon prefix to the parameter name
            // itself, so propertyName is expected without it.
            command.Parameters.add(":" + propertyName, DataType.STRING, parametroValor);
            DataReader dbReader = DBManager().getDbReader(command);

            try {
                while (dbReader.Read()) {
                    ReportSpinnerValue reportSpinner = new ReportSpinnerValue();
                    reportSpinner.setDescription(dbReader.getString(1));
                    reportSpinner.setKey(dbReader.getString(0));
                    itensSpinner.add(reportSpinner);
                }
            } finally {
                dbReader.close();
            }
        }
        catch(Exception ex){ }

        return itensSpinner;
    }

    public void alterarDataSolicitacao(int codigo){
        DataCommand command = DBManager().GetCommand();
        // datetime('Now', 'localtime') is evaluated by SQLite, so both dates take the database's
        // local time. CODIGOARQUIVO is cleared so the report no longer points to a previously
        // generated file.
        command.setCommandText("UPDATE MXSRELATORIO SET DATASOLICITACAO = datetime('Now', 'localtime')," +
                "DATARELATORIO = datetime('Now', 'localtime'),CODIGOARQUIVO = NULL WHERE codigo = :codigo");
        command.Parameters.add("codigo", DataType.NUMBER, codigo);
        command.ExecuteNonQuery();
    }

    public void alterarDataLeitura(int codigo){
        DataCommand command = DBManager().GetCommand();
        // Only the read date changes; the request date and the file code are left as they are.
        command.setCommandText("UPDATE MXSRELATORIO SET DATALEITURA = datetime('Now', 'localtime') WHERE codigo = :codigo");
        command.Parameters.add("codigo", DataType.NUMBER, codigo);
        command.ExecuteNonQuery();
    }

}
