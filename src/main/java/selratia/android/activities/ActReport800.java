/*
 * Lists Relatorio800 entries with their last request date, shows some names in bold, and opens
 * ActReportParams800 for the tapped row. Loading follows the same path as in ActReport. A progress
 * dialog is shown, the list is fetched through Reports on a worker thread, and a post to the main
 * thread installs a new adapter over alReport and closes the dialog. Besides onCreate, every
 * onResume starts that load again, so the list is fetched anew each time the activity returns to
 * the foreground.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import selratia.android.Entity.Relatorio800;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActReport800 extends MasterActivity implements View.OnClickListener {

	public Context context = this;
	public Handler handler = new Handler();
	public List<Relatorio800> alReport = null;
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
				// Each load replaces alReport with a new list, and the posted runnable then builds
				// a new adapter over it, so rows and click handlers read the same list.
				alReport = reports.listarRelatorios800();
				reports.Dispose();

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
			// The history entry here opens ActReportList800, the PDF-based list, rather than
			// ActReportList.
			startActivity(new Intent(this, ActReportList800.class));
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume() {
		// onResume also runs right after onCreate, so the first start calls carregarReports from
		// both places, and every later resume fetches a fresh list.
		carregarReports();
		super.onResume();
	}
	
	public final void abreReportParams(int reportId, String reportTitle, String reportDescription, String reportGuid){
		// Uses the same extra keys as ActReport's version, so ActReportParams800 must read
		// reportId, reportTitle, reportDescription and reportGUID.
		Intent intent = new Intent(this, ActReportParams800.class);
		intent.putExtra("reportId", reportId);
		intent.putExtra("reportTitle", reportTitle);
		intent.putExtra("reportDescription", reportDescription);
		intent.putExtra("reportGUID", reportGuid);
		startActivity(intent);
	}
	
	public class ReportAdapter extends ArrayAdapterMaxima<Relatorio800> {
		
		public ReportAdapter(Context context, int resource, List<Relatorio800> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.adapter_report_listagem, null);
			}
			final Relatorio800 Report = getItem(position);
			
			TextView txtNomeReport = (TextView)view.findViewById(R.id.txtVendedor);
			// Relatorio800 exposes its name through getNome, which goes into the same title view
			// that ActReport uses.
			txtNomeReport.setText(Report.getNome());
	        
	        // The text and the typeface are each set in both branches below because a recycled row
	        // still carries whatever the previous item left on it. For example, an entry with a
	        // report date and no read date is bold, while an entry with a read date, or with no
	        // report date yet, is normal.
	        TextView txtUltimaSolicitacao = (TextView)view.findViewById(R.id.txtUltimaSolicitacao);
	        if(Report.getDataUltimaSolicitacao() != null)
	        	txtUltimaSolicitacao.setText("Dt. Solicitação: " + App.dtFormatMediumMedium.format(Report.getDataUltimaSolicitacao()));
	        else
	        	txtUltimaSolicitacao.setText("Relatório ainda nao solicitado.");
	        
	        // Unread reports are shown in bold
	        if(Report.getDataRelatorio() != null && Report.getDataLeitura() == null)
	        	txtNomeReport.setTypeface(null, Typeface.BOLD);
	        else
	        	txtNomeReport.setTypeface(null, Typeface.NORMAL);
	        
	        view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the code and the name reach the parameter screen; the description and
					// GUID are sent as empty strings.
					abreReportParams(alReport.get(position).getCodigo(), alReport.get(position).getNome(), "", "");
				}
			});

			return view;
		}
		
	}
}
