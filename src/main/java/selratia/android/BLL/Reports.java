/*
 * Report facade that forwards listing, parameter, spinner and stored-result calls to a data-layer
 * Reports object. updateLastReportRequest is the only method that builds a value itself: it stamps
 * the current device time as text before storing it. Dispose releases the data layer and should be
 * the last call made on an instance.
 */
package selratia.android.BLL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import selratia.android.Entity.Relatorio800;
import selratia.android.Entity.RelatorioParam800;
import selratia.android.Entity.Report;
import selratia.android.Entity.ReportData;
import selratia.android.Entity.ReportParams;
import selratia.android.Entity.ReportSpinnerValue;

public class Reports {
    public selratia.android.DAL.Reports oReportsDAL;

    public Reports() {
        oReportsDAL = new selratia.android.DAL.Reports();
    }

    public List<Report> ListarReports() {
        return oReportsDAL.loadReport();
    }

    public List<ReportParams> ListarReportParams(int codigoRelatorio) {
        return oReportsDAL.loadReportParams(codigoRelatorio);
    }

    public ArrayList<ReportSpinnerValue> conteudoSpinner(String query) {
        return oReportsDAL.loadSpinnerData(query);
    }

    public void updateLastReportRequest(int reportId) {
        // Uses the device default time zone and a 24-hour clock, so 2:05:09 PM gives the time part
        // "14:05:09". SimpleDateFormat is not thread-safe, so a new instance is built on each call
        // instead of being shared.
        String lastReportRequest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        oReportsDAL.updateLastReportRequest(reportId, lastReportRequest);
    }

    /**
     * The unread-only filter is applied by the data layer; true asks only for unread results.
     */
    public List<ReportData> listarReportData(boolean somenteNaoLidos) {
        return oReportsDAL.loadReportData(somenteNaoLidos);
    }

    public void salvaReportData(ReportData reportData) {
        oReportsDAL.saveReportData(reportData);
    }

    public List<ReportData> carregaUltimosTrintaDias() {
        return oReportsDAL.getLastThirtyDays();
    }

    public void deleteReportData(int reportId) {
        oReportsDAL.deleteReportData(reportId);
    }

    public void Dispose() {
        // The null check lets Dispose be called even if the field was cleared.
        if(oReportsDAL != null) {
            oReportsDAL.Dispose();
        }
    }

    public List<Relatorio800> listarRelatorios800() {
            return oReportsDAL.listarRelatorios800();

    }

    public List<RelatorioParam800> listarRelatorioParametros800(int codigo) {
            return oReportsDAL.listarRelatorioParametros800(codigo);

    }

    public String carregarDescricao(String codCampo, String campo) {
        return oReportsDAL.carregarDescricao(codCampo, campo);
    }

    /**
     * Returns whatever parameter names the data layer extracts from the query text.
     */
    public String[] obterParametrosQuery(String query){
        return oReportsDAL.obterParametrosQuery(query);
    }

    public ArrayList<ReportSpinnerValue> carregarListagem(String query, String campoCodigo, String campoNome) {
        return oReportsDAL.carregarListagem(query, campoCodigo, campoNome);
    }

    public void alterarDataSolicitacao(int id) {
        oReportsDAL.alterarDataSolicitacao(id);
    }

    public void alterarDataLeitura(int id) {
        oReportsDAL.alterarDataLeitura(id);
    }
}
