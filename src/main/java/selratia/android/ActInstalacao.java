/*
 * Collects two server addresses, their ports and a four-part install key, checks them, then runs a
 * first connection through a SocketEngine built from a new DeviceConfig. The engine reports
 * progress through listeners, and these post messages and percentages to a shared ProgressDialog
 * on the UI thread. When the engine finishes, the settings are saved only on success. The result
 * appears as a dialog if the screen is in the foreground, and otherwise as a notification. The
 * engine, dialog and current instance are static fields, and the engine is also retained across
 * configuration changes, so a recreated screen picks up a connection that is still running.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.DeviceConfig;
import selratia.android.Events.ProgressUpdateFinish;
import selratia.android.Events.ProgressUpdateFinishListener;
import selratia.android.Events.ProgressUpdateMessage;
import selratia.android.Events.ProgressUpdateMessageListener;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.Sync.SocketEngine;

public class ActInstalacao extends Activity implements View.OnClickListener {

	private ImageButton btnOk;
	private ImageButton btnCancelar;

	private EditText txtServer1;
	private EditText txtPorta1;
	private EditText txtServer2;
	private EditText txtPorta2;
	private EditText txtChave1;
	private EditText txtChave2;
	private EditText txtChave3;
	private EditText txtChave4;

	/**
	 * Set in onResume and cleared in onPause; the finish handler reads it to choose between an
	 * in-screen dialog and a notification.
	 */
	private static Boolean isActivityActive;
	/**
	 * Non-null from the moment a connection starts until FinalizarConexaoAtualizacao clears it, so
	 * onRetainNonConfigurationInstance hands a running engine to the next instance.
	 */
	private static SocketEngine oSocketEngine;
	/**
	 * Shared by every instance. It is created when a connection starts or is resumed, and released
	 * in onDestroy and after the finish, which is why the update methods check it for null.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Reassigned on every onCreate so that the finish listener, which may have been registered by
	 * an earlier instance, reports to the newest one.
	 */
	private static ActInstalacao currentInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.instalacao);
		currentInstance = this;

		// Holds the engine that the previous instance returned from
		// onRetainNonConfigurationInstance, or null on a fresh start or after a finished
		// connection.
		oSocketEngine = (SocketEngine) this.getLastNonConfigurationInstance();
		if (oSocketEngine != null && !oSocketEngine.isConnectionFinished()) {
			// the previous dialog was released in onDestroy, so a new one is needed
			progressDialog = new ProgressDialog(this);
			ShowProgressDialog();
		}

		try {
			// ComponentName(Context, String) takes its package from the context, so this looks up
			// the running app's own package; the class-name string plays no part in the lookup.
			ComponentName comp = new ComponentName(this, "selratia.android");
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);

			((TextView) findViewById(R.id.txtVersao)).setText("Versão " + pinfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			((TextView) findViewById(R.id.txtVersao)).setText("Não foi possivel carregar a versão do applicativo");
		}

		btnOk = (ImageButton) findViewById(R.id.btnOk);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);

		txtServer1 = (EditText) findViewById(R.id.txtServer1);
		txtServer2 = (EditText) findViewById(R.id.txtServer2);
		txtPorta1 = (EditText) findViewById(R.id.txtPorta1);
		txtPorta2 = (EditText) findViewById(R.id.txtPorta2);
		txtChave1 = (EditText) findViewById(R.id.txtChave1);
		txtChave2 = (EditText) findViewById(R.id.txtChave2);
		txtChave3 = (EditText) findViewById(R.id.txtChave3);
		txtChave4 = (EditText) findViewById(R.id.txtChave4);

		// Prefills the form from the saved settings, if there are any, so a repeated install only
		// needs corrections.
		DeviceConfig oConfig = Configuracoes.ObterConfiguracoesRegistro();
		if (oConfig != null) {
			txtServer1.setText(oConfig.getServer1Address());
			txtServer2.setText(oConfig.getServer2Address());
			txtPorta1.setText(Integer.toString(oConfig.getServer1Port()));
			txtPorta2.setText(Integer.toString(oConfig.getServer2Port()));

			// The key is stored as four hyphen-joined groups, in the format built in
			// btnOk_onClick, so "AB12-CD34-EF56-GH78" fills the four boxes in order.
			String[] vKey = oConfig.getDeviceInstallKey().split("\\-");
			txtChave1.setText(vKey[0]);
			txtChave2.setText(vKey[1]);
			txtChave3.setText(vKey[2]);
			txtChave4.setText(vKey[3]);
		}

		btnOk.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);

		// Each watcher checks the full field length after the change, not the inserted count, so
		// pasting or typing the fourth character both move focus to the next box.
		txtChave1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtChave1.getText().toString().length() == 4)
					txtChave2.requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		txtChave2.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtChave2.getText().toString().length() == 4)
					txtChave3.requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		txtChave3.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtChave3.getText().toString().length() == 4)
					txtChave4.requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The last box has no next field, so a complete group hides the keyboard instead of moving
		// focus.
		txtChave4.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtChave4.getText().toString().length() == 4)
					App.HideSoftKeyboard(txtChave4);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		txtServer1.selectAll();

		// An error text under this key, like the one the background failure notification attaches,
		// is shown in a dialog as soon as the screen opens.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("NotficationSyncError")) {
			ShowErrorAlertDialog(extras.getString("NotficationSyncError"));
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		// onCreate builds a new dialog if the engine is still running.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isActivityActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isActivityActive = true;
		super.onResume();
	}

	/**
	 * Hands the engine to the instance recreated after a configuration change; it is null once a
	 * connection has finished.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return oSocketEngine;
	}

	private void btnCancelar_onClick(View v) {

		FecharSistema();
	}

	private void btnOk_onClick(View v) {

		txtServer1 = (EditText) findViewById(R.id.txtServer1);
		txtServer2 = (EditText) findViewById(R.id.txtServer2);

		txtPorta1 = (EditText) findViewById(R.id.txtPorta1);
		txtPorta2 = (EditText) findViewById(R.id.txtPorta2);

		txtChave1 = (EditText) findViewById(R.id.txtChave1);
		txtChave2 = (EditText) findViewById(R.id.txtChave2);
		txtChave3 = (EditText) findViewById(R.id.txtChave3);
		txtChave4 = (EditText) findViewById(R.id.txtChave4);

		// Requires all eight fields to be non-empty and the four key groups to total at least 16
		// characters. For example, 4+4+4+4=16 passes, but 4+4+4+3=15 falls through to the "fill in
		// everything" alert.
		if (!Primitives.IsNullOrEmpty(txtServer1.getText().toString()) && !Primitives.IsNullOrEmpty(txtServer2.getText().toString())
				&& !Primitives.IsNullOrEmpty(txtPorta1.getText().toString()) && !Primitives.IsNullOrEmpty(txtPorta2.getText().toString())
				&& !Primitives.IsNullOrEmpty(txtChave1.getText().toString()) && !Primitives.IsNullOrEmpty(txtChave2.getText().toString())
				&& !Primitives.IsNullOrEmpty(txtChave3.getText().toString()) && !Primitives.IsNullOrEmpty(txtChave4.getText().toString())
				&& (txtChave1.getText().toString().length() + txtChave2.getText().toString().length() + txtChave3.getText().toString().length() + txtChave4
						.getText().toString().length()) >= 16) {

			int iPorta1;
			int iPorta2;
			// Ports are parsed before any dialog or engine exists, so non-numeric text shows an
			// error and returns with nothing started. The numeric range is not checked.
			try {
				iPorta1 = Integer.parseInt(txtPorta1.getText().toString());
				iPorta2 = Integer.parseInt(txtPorta2.getText().toString());
			} catch (NumberFormatException e) {
				ShowErrorAlertDialog("Porta inválida.");
				return;
			}

			// Created before the engine starts so that the first progress events already have a
			// dialog to update.
			progressDialog = new ProgressDialog(this);

			ShowProgressDialog();

			final DeviceConfig oDeviceConfig = new DeviceConfig();

			oDeviceConfig.setServer1Address(txtServer1.getText().toString());
			oDeviceConfig.setServer1Port(iPorta1);
			oDeviceConfig.setServer2Address(txtServer2.getText().toString());
			oDeviceConfig.setServer2Port(iPorta2);

			// Upper-cases and joins the groups, so "ab12", "cd34", "ef56", "gh78" becomes
			// "AB12-CD34-EF56-GH78", the format that onCreate splits.
			oDeviceConfig.setDeviceInstallKey(String.format("%s-%s-%s-%s", txtChave1.getText().toString().toUpperCase(), txtChave2.getText().toString()
					.toUpperCase(), txtChave3.getText().toString().toUpperCase(), txtChave4.getText().toString().toUpperCase()));

			oDeviceConfig.setDeviceFirstConnection(true);

			oSocketEngine = new SocketEngine();
			// AtualizarMsg and AtualizarPercent post to the UI thread, so these listeners can be
			// called from any thread.
			oSocketEngine.addProgressUpdateMessageListener(new ProgressUpdateMessageListener() {

				@Override
				public void ProgressUpdateMessageOccurred(ProgressUpdateMessage evt) {
					Log.v("PESALES_COMM", evt.getArgs().getMessage());
					AtualizarMsg(evt.getArgs().getMessage());
				}
			});

			oSocketEngine.addProgressUpdatePercentListener(new ProgressUpdatePercentListener() {

				public void ProgressUpdatePercentOccurred(ProgressUpdatePercent evt) {
					Log.v("PESALES_COMM", Integer.toString(evt.getArgs().getPercent()));
					AtualizarPercent(evt.getArgs().getPercent());
				}
			});

			// On success the settings are saved before the screen is told, so the login that
			// follows sees them. The call goes through currentInstance because this listener can
			// outlive the instance that registered it.
			oSocketEngine.addProgressUpdateFinishListener(new ProgressUpdateFinishListener() {

				public void ProgressUpdateFinishOccurred(ProgressUpdateFinish evt) {
					Log.v("PESALES_COMM", String.format("Termino de comunicacao. Retorno: %s, Mensagem: %s", evt.getArgs().getResult(), evt.getArgs()
							.getMessage()));
					if (evt.getArgs().getResult()) {
						Configuracoes.SalvarConfiguracoesDispositivo(oDeviceConfig);
					}
					if (oSocketEngine != null)
						oSocketEngine.Dispose();
					currentInstance.FinalizarConexaoAtualizacao(evt.getArgs().getResult(), evt);
				}

			});

			// Once started, all further progress and the final result arrive only through the
			// three listeners above.
			oSocketEngine.StartCommunication(oDeviceConfig);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("Atenção");
			builder.setMessage("Preencha todas as informações antes de continuar.");
			builder.setNeutralButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Shared by a new connection and by a recreated screen reattaching to a running one. Setting
	 * it not cancelable keeps the user from dismissing it while the connection is still in
	 * progress.
	 */
	private void ShowProgressDialog() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Instalação");
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Aguarde...");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.show();
	}

	/**
	 * Clearing the engine means a later configuration change retains null, so a recreated screen
	 * no longer reopens the progress dialog. All UI work is then posted to the UI thread.
	 */
	protected void FinalizarConexaoAtualizacao(final Boolean pResult, final ProgressUpdateFinish evt) {
		if (oSocketEngine != null)
			oSocketEngine.Dispose();

		oSocketEngine = null;

		runOnUiThread(new Runnable() {
			public void run() {

				if (pResult) {
					// In the foreground the result is a dialog. Otherwise the screen finishes and
					// a notification that opens SelraTia carries the result.
					if (isActivityActive) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActInstalacao.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle("Sincronização");
						builder.setMessage("O processo de sincronização inicial foi concluído com sucesso.");
						// The OK button finishes this screen and then opens the login with the
						// freshly loaded user.
						builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								ActInstalacao.this.finish();
								LoadLoginActivity();

							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						ActInstalacao.this.finish();
						NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification noti = new Notification(R.drawable.ic_stat_maxima, "Portal Executivo Sales", System.currentTimeMillis());
						Intent notificationIntent = new Intent(ActInstalacao.this, SelraTia.class);
						notificationIntent.setAction(Intent.ACTION_MAIN);
						notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

						// The request code 0 and notification id 0 are also used by the failure
						// path, so a newer result notification replaces an older one.
						PendingIntent intent = PendingIntent.getActivity(ActInstalacao.this, 0, notificationIntent, 0);
						noti.setLatestEventInfo(ActInstalacao.this, "Portal Executivo Sales",
								"O processo de sincronização inicial foi concluído com sucesso!", intent);
						noti.flags |= Notification.FLAG_AUTO_CANCEL;
						notifManager.notify(0, noti);
					}

				} else {

					// The fixed heading is followed by a blank line and then either the engine's
					// message or a retry hint when the engine sent none.
					StringBuilder stb = new StringBuilder();
					stb.append("Ocorreu algum problema durante o processo de sincronização.");

					if (evt.getArgs().getMessage() != null) {
						stb.append("\n\n");
						stb.append(evt.getArgs().getMessage());
					} else {
						stb.append("\n\n");
						stb.append("Tente novamente dentro de alguns instantes.");
					}

					if (isActivityActive) {
						ShowErrorAlertDialog(stb.toString());
					} else {
						ActInstalacao.this.finish();
						NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification noti = new Notification(R.drawable.ic_stat_maxima, "Portal Executivo Sales", System.currentTimeMillis());
						Intent notificationIntent = new Intent(ActInstalacao.this, SelraTia.class);
						notificationIntent.putExtra("NotficationSyncError", stb.toString());
						notificationIntent.setAction(Intent.ACTION_MAIN);
						notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

						// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
						// with the same request code. Without it, a previous intent would keep its
						// old error text.
						PendingIntent intent = PendingIntent.getActivity(ActInstalacao.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						noti.setLatestEventInfo(ActInstalacao.this, "Portal Executivo Sales", stb.toString(), intent);
						noti.flags |= Notification.FLAG_AUTO_CANCEL;
						notifManager.notify(0, noti);
					}

				}
				// Runs after either outcome, so the progress dialog closes whether the result is
				// shown as a dialog or as a notification.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			// Loads the stored user into App before starting ActLogin, so the login screen has a
			// user to display.
			private void LoadLoginActivity() {
				Autenticacao oAuth = new Autenticacao();
				App.setUsuario(oAuth.CarregarUsuario(false));
				oAuth.Dispose();
				Intent intent = new Intent(ActInstalacao.this, ActLogin.class);
				ActInstalacao.this.startActivity(intent);
			}
		});
	}

	private void ShowErrorAlertDialog(String pErrorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Erro");
		builder.setMessage(pErrorMessage);
		builder.setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The dialog may already have been released by onDestroy or by the finish handler, so updates
	 * arriving then are dropped.
	 */
	protected void AtualizarMsg(final String pMsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null)
					progressDialog.setMessage(pMsg);
			}
		});
	}

	protected void AtualizarPercent(final int pPercent) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null)
					progressDialog.setProgress(pPercent);
			}
		});
	}

	/**
	 * The buttons are told apart by identity against the fields set in onCreate.
	 */
	public void onClick(View v) {
		if (v == btnOk)
			btnOk_onClick(v);
		else if (v == btnCancelar)
			btnCancelar_onClick(v);

	}

	/**
	 * "Yes" clears the App instance data and closes the screen, while "No" leaves the form as it
	 * is. Setting the dialog not cancelable forces the user to choose.
	 */
	private void FecharSistema() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja cancelar a configuração inicial desse dispositivo e sair do sistema?");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				App.cleanInstanceData();
				ActInstalacao.this.finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The back key asks for the same confirmation instead of closing the screen directly.
	 */
	@Override
	public void onBackPressed() {
		FecharSistema();
	}

}
