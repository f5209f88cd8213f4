/*
 * Lists report data entries with their id, name, date and page count. It opens ActReportLoad for
 * an entry only when that report's pages are already on external storage. carregarReports loads
 * the entries through the Reports business layer on a worker thread and disposes it. It then posts
 * to the handler, which sets the adapter and closes the wait dialog on the UI thread. Each
 * report's pages are expected in a folder named by its report id under SD_REPORT_PATH. A row click
 * compares that folder's entry count with the total pages before loading.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Reports;
import selratia.android.Entity.ReportData;

public class ActReportList extends ListActivity implements View.OnClickListener{
	/**
	 * Computed once when the class loads, from the external storage root; it ends in a slash so a
	 * report id can be appended directly.
	 */
	public static final String SD_REPORT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Reports/";
	private Context context = this;
	private Handler handler = new Handler();
	/**
	 * Filled on the worker thread; the adapter and the row clicks index this same list.
	 */
	private List<ReportData> alReportData = null;
	private ReportAdapter adapterReport;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		carregarReports();
	}
	
	@Override
	public void onClick(View v) {
	}
		
	/**
	 * Starts ActReportLoad with "totalpage" and "requestid" extras; the row click passes the
	 * report id as the request id.
	 */
	private void loadReport(int requestId, int totalPages){
		Intent it = new Intent(ActReportList.this, ActReportLoad.class);
		it.putExtra("totalpage", totalPages);
		it.putExtra("requestid", requestId);
		startActivity(it);
	}
		
	//Carregar a listview com os relatorios
	private void carregarReports(){
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		new Thread() {
			@Override
			public void run() {
				Reports oReportsBLL = new Reports();
				// Runs off the UI thread; the business object is disposed before the result is
				// posted.
				alReportData = oReportsBLL.listarReportData();
				oReportsBLL.Dispose();
				handler.post(new Runnable() {
					public void run() {
						adapterReport = new ReportAdapter((Activity)context, R.layout.relatorios_requisitados_row, alReportData);
					    setListAdapter( adapterReport );
						
						//fecha o dialog
						App.ProgressDialogDimiss((Activity)context);
					};
				});
			}
		}.start();
	}
	
	//Classe ArrayAdapter do ActReportList
	private class ReportAdapter extends ArrayAdapterMaxima<ReportData>{
		
		public ReportAdapter(Context context, int textViewResourceId, List<ReportData> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.relatorios_requisitados_row, null);
			}

			// The bound entry, used for the row texts and the page count passed on click.
			final ReportData oReportData = (ReportData)getItem(position);
			
			TextView txtReportId = (TextView) v.findViewById(R.id.txtreportid);
			txtReportId.setText(String.valueOf(oReportData.getReportId()));
			
			TextView txtReportTitle = (TextView) v.findViewById(R.id.txtreporttitle);
			txtReportTitle.setText(oReportData.getReportName());
			
			TextView txtReportDate = (TextView) v.findViewById(R.id.txtreportdate);
			// The stored date is converted with toDate before App.dtFormatMediumMedium formats it.
			txtReportDate.setText(App.dtFormatMediumMedium.format(oReportData.getDate().toDate()));
			
			TextView txtReportPage = (TextView) v.findViewById(R.id.txtreportpages);
			txtReportPage.setText(String.valueOf(oReportData.getTotalPages()));
			
			v.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            		// Abre o relatorio somente se todas as paginas ja estiverem no diretorio local
	            		File directory = new File(SD_REPORT_PATH+alReportData.get(position).getReportId());
	            		// Loads only when the folder exists and holds exactly as many entries as
	            		// the report has pages; a 3-page report with 2 files present shows the
	            		// alert. The exists check comes first, so list is not called on a missing
	            		// folder.
	            		if( (directory.exists()) && (directory.list().length == alReportData.get(position).getTotalPages())) { 
	            			// The report id is taken from alReportData and the page count from the
	            			// bound entry; both name the entry at this position.
	            			loadReport(alReportData.get(position).getReportId(),oReportData.getTotalPages());						
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ActReportList.this);
							//Titulo do Dialog
							builder.setTitle("Atenção");
							//Mensagem do Dialog
							builder.setMessage("Arquivo de relatório não encontrado");
							//Botão neutro do Dialog
							builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
	        						dialog.dismiss();
	        					}
	        				});
							// Cancelable, so the back key also closes the alert, besides the Ok
							// button.
							builder.setCancelable(true);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.create().show();
						}
	             }
	         });
			return v;
		}
	}
}
