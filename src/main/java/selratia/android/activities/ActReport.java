/*
 * Lists the available reports and opens the parameter screen for whichever one the user taps.
 * onCreate sets up the toolbar and list and then calls carregarReports. carregarReports shows a
 * progress dialog, fetches the reports through Reports on a worker thread, and posts back through
 * handler to fill the list and close the dialog. alReport is shared state: the worker writes it,
 * and both the adapter and the row click handlers read it by position. The toolbar menu's history
 * entry opens ActReportList.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Reports;
import selratia.android.Entity.Report;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActReport extends MasterActivity implements View.OnClickListener {

	public Context context = this;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread, where views may be changed.
	 */
	public Handler handler = new Handler();
	public List<Report> alReport = null;
	public ReportAdapter adapterReport;
	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		
		listView = (ListView) findViewById(R.id.listView);
		
		carregarReports();
	}

	public final void carregarReports() {
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Reports reports = new Reports();
				alReport = reports.ListarReports();
				// Reports is disposed right after the fetch and before any UI work, so it lives
				// only on the worker thread.
				reports.Dispose();

				// The adapter and the dialog are touched only inside this posted runnable, because
				// views must not be changed from the worker thread.
				handler.post(new Runnable() {
					public void run() {
						adapterReport = new ReportAdapter(context, R.layout.adapter_report_listagem, alReport);
						listView.setAdapter(adapterReport);

						App.ProgressDialogDismiss((Activity) context);
					}
				});
			}
		};
		thread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_historico:
			startActivity(new Intent(this, ActReportList.class));
			break;
		}
		// Returns true for every item, so the event counts as handled even for ids the switch does
		// not list.
		return true;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Extras use the keys reportId, reportTitle, reportDescription and reportGUID, and the
	 * receiving screen must read these exact keys, including the upper-case GUID.
	 */
	public final void abreReportParams(int reportId, String reportTitle, String reportDescription, String reportGuid){
		Intent intent = new Intent(this, ActReportParams.class);
		intent.putExtra("reportId", reportId);
		intent.putExtra("reportTitle", reportTitle);
		intent.putExtra("reportDescription", reportDescription);
		intent.putExtra("reportGUID", reportGuid);
		startActivity(intent);
	}
	
	public class ReportAdapter extends ArrayAdapterMaxima<Report> {
		
		public ReportAdapter(Context context, int resource, List<Report> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.adapter_report_listagem, null);
			}
			final Report Report = getItem(position);
			
			TextView txtNameReport = (TextView)view.findViewById(R.id.txtVendedor);
	        txtNameReport.setText(Report.getReportTitle());
	        
	        TextView txtUltimaSolicitacao = (TextView)view.findViewById(R.id.txtUltimaSolicitacao);
	        // Reports that were never requested show a fixed placeholder instead of a formatted
	        // date.
	        if(Report.getLastRequest() != null)
	        	txtUltimaSolicitacao.setText("Última solicitação em " + App.dtFormatMediumMedium.format(Report.getLastRequest()));
	        else
	        	txtUltimaSolicitacao.setText("Relatório ainda nao solicitado.");
	        
	        // A fresh listener is set on every bind and replaces the one left on a recycled row,
	        // so a tap always targets the current position.
	        view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the entry from alReport by position; it matches the bound item because
					// the adapter was built over this same list.
					abreReportParams(alReport.get(position).getReportId(), alReport.get(position).getReportTitle(), alReport.get(position).getDescription(), alReport.get(position).getReportGuid());
				}
			});

			return view;
		}
		
	}
}
