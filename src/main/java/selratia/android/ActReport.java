/*
 * Lists the available reports with each one's title and the time it was last requested. Tapping a
 * report opens ActReportParams with that report's id, title, description and GUID. carregarReports
 * fetches the list through the Reports business layer on a worker thread and disposes it. It then
 * posts to the handler, so the adapter is created and set on the UI thread and the wait dialog
 * closes. The options menu opens ActReportList.
 */
package selratia.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Reports;
import selratia.android.Entity.Report;

public class ActReport extends  ListActivity implements View.OnClickListener {
	/**
	 * Written by the worker thread, then read on the UI thread by the adapter and the row clicks;
	 * both use this one list, so their positions match.
	 */
	private List<Report> alReport = null;
	private ReportAdapter adapterReport;
	/**
	 * Holds the activity itself and is cast back to Activity for the App dialog helpers.
	 */
	private Context context = this;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		
		carregarReports();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Passes the report's fields as extras keyed "reportId", "reportTitle", "reportDescription"
	 * and "reportGUID".
	 */
	private void abreReportParams(int reportId, String reportTitle, String reportDescription, String reportGUID)
	{
		Intent intent = new Intent(this, ActReportParams.class);
		
		intent.putExtra("reportId", reportId);
		intent.putExtra("reportTitle", reportTitle);
		intent.putExtra("reportDescription", reportDescription);
		intent.putExtra("reportGUID", reportGUID);
		startActivity(intent);
	}
	
	
	private void carregarReports() {
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		new Thread() {
			@Override
			public void run() {
				Reports oReportsBLL = new Reports();
				
				// Runs off the UI thread; the business object is disposed once the list is
				// returned, before the post.
				alReport = oReportsBLL.ListarReports();
				
				oReportsBLL.Dispose();
				// The adapter is built only after the list is loaded, and on the UI thread,
				// because setListAdapter touches views.
				handler.post(new Runnable() {
					public void run() {
						adapterReport = new ReportAdapter((Activity)context, R.layout.report_listagem_row, alReport);
					    setListAdapter( adapterReport );
						
						//fecha o dialog
						App.ProgressDialogDimiss((Activity)context);
					};
				});
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Only listreport starts a screen; the method returns true for every item, including
	        // unmatched ones.
	        case R.id.listreport:
	        	Intent it = new Intent(this, ActReportList.class);
	        	startActivity(it);
	            break;
	        default:
	            break;
	        }
	    return true;
	}
	
	//Classe ArrayAdapter do ActReport
	private class ReportAdapter extends ArrayAdapterMaxima<Report>{

		public ReportAdapter(Context context, int textViewResourceId, List<Report> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.report_listagem_row, null);
			}

			// Reads the entry from the adapter; the click handler reads alReport at the same
			// position, which is the same list the adapter was given.
			final Report oReport = (Report)getItem(position);

			//Reporter Title para preenchimento
			TextView txtReportName = (TextView) v.findViewById(R.id.txtReportName);
			txtReportName.setText(oReport.getReportTitle());
			
			//Ultima Solicitação para Preenchimento
			TextView ultimaSolicitacao = (TextView) v.findViewById(R.id.txtUltimaSolicitacao);
			// With no last request, a fixed "not yet requested" text is shown; otherwise the time
			// is formatted by App.dtFormatMediumMedium.
			if(oReport.getLastRequest() != null) {
				ultimaSolicitacao.setText("Última solicitação em " + App.dtFormatMediumMedium.format(oReport.getLastRequest()));
			} else {
				ultimaSolicitacao.setText("Relatório ainda nao solicitado.");
			}
			
			// Quando o usuario escolhe o relatorio ele irá para este onClick que ira chamar um intent e por ela chamado o Activity ActReportParams
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The values are taken from alReport when the row is clicked, not when it is
					// bound.
					abreReportParams(
						alReport.get(position).getReportId(),
						alReport.get(position).getReportTitle(),
						alReport.get(position).getDescription(),
						alReport.get(position).getReportGuid());
				}
			});
			
			return v;
		}
	}
}
