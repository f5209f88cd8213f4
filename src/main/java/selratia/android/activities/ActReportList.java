/*
 * Shows the reports the user has already requested, read through Reports.listarReportData(false),
 * with the id, name, date and page count on each row. Loading runs on a worker thread and posts
 * back through handler to set the list adapter and dismiss the progress dialog. A tap checks the
 * report's local folder under SD_REPORT_PATH. If the folder holds the expected number of entries,
 * the tap opens ActReportLoad with the request id and page count; otherwise it shows an alert.
 */
package selratia.android.activities;

import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Reports;
import selratia.android.Entity.ReportData;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActReportList extends MasterListActivity implements View.OnClickListener {

	public Context context = this;
	public Handler handler = new Handler();
	public List<ReportData> alReportData = null;
	public ReportAdapter adapterReport;
	
	/**
	 * Base folder for downloaded reports, computed once when the class loads. When App.isApi33()
	 * is true it sits under the app's own external Documents directory; otherwise it sits under
	 * the root of shared external storage. The path ends with a slash, so callers append only the
	 * report id: report 57 gives the folder .../Reports/57.
	 */
	public final static String SD_REPORT_PATH = App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Reports/"
            : Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Reports/";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		
		carregarReports();
	}

	/**
	 * The intent keys here are lower case, totalpage and requestid, and they must match what
	 * ActReportLoad reads.
	 */
	public final void loadReport(int requestId, int totalPage) {
		Intent intent = new Intent(this, ActReportLoad.class);
		intent.putExtra("totalpage", totalPage);
		intent.putExtra("requestid", requestId);
		startActivity(intent);
	}
	
	public final void carregarReports() {
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Reports reports = new Reports();
				// Passes false, while ActReportList800 passes true to the same call; how the flag
				// filters the list is decided inside Reports.
				alReportData = reports.listarReportData(false);
				reports.Dispose();

				handler.post(new Runnable() {
					public void run() {
						adapterReport = new ReportAdapter(context, R.layout.adapter_relatorios_requisitados, alReportData);
						setListAdapter(adapterReport);

						App.ProgressDialogDismiss((Activity) context);
					}
				});
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
	}

	public class ReportAdapter extends ArrayAdapterMaxima<ReportData> {

		public ReportAdapter(Context context, int resource, List<ReportData> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.adapter_relatorios_requisitados, null);
			}
			final ReportData reportData = getItem(position);

			TextView txtIdlv = (TextView)view.findViewById(R.id.txtIdlv);
			txtIdlv.setText(String.valueOf(reportData.getReportId()));

			TextView txtNamelv = (TextView)view.findViewById(R.id.txtNamelv);
			txtNamelv.setText(reportData.getReportName());

			TextView txtDatelv = (TextView)view.findViewById(R.id.txtDatelv);
			// getDate() is converted with toDate() before it is formatted with the shared App date
			// format used by the other report screens.
			txtDatelv.setText(App.dtFormatMediumMedium.format(reportData.getDate().toDate()));

			TextView txtTotalPagelv = (TextView)view.findViewById(R.id.txtTotalPagelv);
			txtTotalPagelv.setText(String.valueOf(reportData.getTotalPages()));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The report folder must hold one file per page
					File folderReportId = new File(SD_REPORT_PATH + alReportData.get(position).getReportId());
					// list() is consulted only after exists() confirms the folder. For a report of
					// 3 pages, a folder with 3 entries opens the report, while a folder with 2
					// entries shows the alert.
					if(folderReportId.exists() && folderReportId.list().length == alReportData.get(position).getTotalPages())
						loadReport(alReportData.get(position).getReportId(), reportData.getTotalPages());
					else {
						// ActReportList.this names the activity, because a plain this inside the
						// listener would be the listener itself.
						AlertDialog.Builder builder = new AlertDialog.Builder(ActReportList.this);
						builder.setTitle(getString(R.string.atencao));
						builder.setMessage("Arquivo de relatório não encontrado");

						builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// Cancelable, so Back or a tap outside closes the alert just as Ok does.
						builder.setCancelable(true);
						builder.setIconAttribute(android.R.attr.alertDialogIcon);
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
			return view;
		}
	}
}
