/*
 * Lists requested reports read through Reports.listarReportData(true) and opens each one as a PDF
 * in an external viewer app. Loading matches ActReportList: a worker thread fetches the list into
 * relatorios, then a post to the main thread sets the adapter and dismisses the dialog. On a tap,
 * the report is first marked through Reports.alterarDataLeitura. The PDF for that report and the
 * current user is then looked up under SD_REPORT_PATH; if it exists it goes to loadReport,
 * otherwise an alert is shown.
 */
package selratia.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Reports;
import selratia.android.Entity.ReportData;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActReportList800 extends MasterListActivity implements View.OnClickListener {

	public Context context = this;
	public Handler handler = new Handler();
	public List<ReportData> relatorios = null;
	public ReportAdapter adapterReport;
	
	/**
	 * Follows the same base folder rule as ActReportList: the app-specific Documents directory
	 * when App.isApi33() is true, the shared external storage root otherwise.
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
	 * Wraps the file in a content URI from FileProvider whose authority is the package name plus
	 * .provider. That authority must match a provider declared for the app, and the file must lie
	 * under one of the provider's configured paths, or getUriForFile throws.
	 */
	public final void loadReport(File relatorio) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(context,context.getPackageName() + ".provider", relatorio);
		viewIntent.setDataAndType(uri, "application/pdf");
		// The read grant lets the chosen viewer open the content URI, and NO_HISTORY keeps the
		// viewer out of the back stack once the user leaves it.
		viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

		// Wrapping the intent in a chooser makes the user pick a viewer on every open, even when a
		// default app exists.
		Intent chooser = Intent.createChooser(viewIntent, "Selecione o aplicativo que deseja utilizar para lê o relatório");

		try {
			// Only ActivityNotFoundException is caught, and in that case the tap produces nothing
			// visible.
			startActivity(chooser);
		} catch (ActivityNotFoundException ex) {
			// No app available to open the PDF
		}
	}
	
	public final void carregarReports() {
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Reports reports = new Reports();

				relatorios = reports.listarReportData(true);

				reports.Dispose();

				handler.post(new Runnable() {
					public void run() {
						adapterReport = new ReportAdapter(context, R.layout.adapter_relatorios_requisitados, relatorios);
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
            txtDatelv.setText(App.dtFormatMediumMedium.format(reportData.getDate().toDate()));

            TextView txtTotalPagelv = (TextView)view.findViewById(R.id.txtTotalPagelv);
            txtTotalPagelv.setText(String.valueOf(reportData.getTotalPages()));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This local reportData shadows the captured one with the entry from
                    // relatorios at this position; both are the same row.
                    ReportData reportData = relatorios.get(position);
                    // The read date is updated on the main thread before the file check, so the
                    // entry is marked even when its PDF is not found.
                    new Reports().alterarDataLeitura(reportData.getReportId());
                    // The path is the base folder, then a folder named by the report id, then
                    // id_userId_Rel.pdf. For report 57 and user 12, the file is 57_12_Rel.pdf
                    // inside folder 57.
                    File f = new File(SD_REPORT_PATH + "/" + reportData.getReportId() + "/" + reportData.getReportId() + "_" + App.getUsuario().getId()+ "_Rel.pdf");
                    if(f.exists())
                        loadReport(f);
                    else {
                        // ActReportList800.this names the activity, because this inside the
                        // listener is the listener; this screen builds android.app.AlertDialog
                        // rather than the AndroidX dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActReportList800.this);
                        builder.setTitle("Atenção");
                        builder.setMessage("Arquivo de relatório não encontrado");

                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
			return view;
		}
	}
}
