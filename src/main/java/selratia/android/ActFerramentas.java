/*
 * Runs the tools preference screen. A tap on a preference, matched by its string-resource key,
 * starts one of four actions: wipe the local database, open Live Update or download and install
 * it, choose a Bluetooth printer, or register a ready-delivery invoice. Slow work runs off the UI
 * thread, using a plain Thread with a Handler for the wipe and AsyncTasks for the invoice and the
 * download, and each result comes back as a dialog. The printer choice and the Live Update install
 * both return through onActivityResult, told apart by the two request codes.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.OperationCanceledException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import norvavan.android.Printers.Bluetooth;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.ProntaEntregas;
import selratia.android.BLL.Users;

public class ActFerramentas extends PreferenceActivity {

	/**
	 * Sent with the printer list intent so onActivityResult can tell the chosen device's result
	 * apart from the installer's.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int LIVEUPDATE_INSTALL_OPERATION = 2;
	/**
	 * Holds the running Live Update download so onPause can cancel it. Both onPostExecute and
	 * onCancelled set it back to null, so it is null whenever no download is active.
	 */
	private DownloadFilesTask liveUpdateInstallTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) also interrupts the download thread, and the download loop checks
		// isCancelled on each chunk.
		if (liveUpdateInstallTask != null)
			liveUpdateInstallTask.cancel(true);
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {		
		// Each key is compared with a string resource. A preference with any other key does
		// nothing, and the method returns true in every case, so the click always counts as
		// handled.
		if (preference.getKey().equals(getString(R.string.DELETE_BASE_DADOS))){
			ExcluirBaseDados();
		}else if (preference.getKey().equals(getString(R.string.PESALES_LU))){			
			OpenLiveUpdate();
		}else if (preference.getKey().equals(getString(R.string.CONFIGURA_IMPRESSORA))){					
			ConfiguraImpressora();									
		}else if (preference.getKey().equals(getString(R.string.ADD_NF_PRONTAENTREGA))){
			AdicionarNFProntaEntrega();
		}
		return true;
	}
	
	private void AdicionarNFProntaEntrega()
	{
		Users oUsers = new Users();
		// A null result means no manifest sale invoice is assigned to the logged-in user, so the
		// entry form is never shown.
		Integer vNumCarregamentoManifesto = oUsers.ObterNumCarregamentoManifesto(App.getUsuario().getId());
		oUsers.Dispose();
		if (vNumCarregamentoManifesto == null)
		{
			AlertDialog.Builder oAlert = new AlertDialog.Builder(ActFerramentas.this);
			oAlert.setIcon(android.R.drawable.ic_dialog_alert);
			oAlert.setTitle("Atenção");
			oAlert.setMessage("Não existe nenhuma NF de Venda Manifesto (Tipo de Venda 13) atribuido a esse usuário");
			oAlert.setNeutralButton("OK", null);
			oAlert.create().show();
		}
		else
		{
			final Dialog dialogMain = new Dialog(this);
			dialogMain.setContentView(R.layout.ferramentas_adicionar_nf_prontaentrega);
			dialogMain.setTitle("Lançar NF Pronta Entrega");
			// Not cancelable, so the form closes only through Cancelar or through the buttons of
			// the success dialog.
			dialogMain.setCancelable(false);
			
			final EditText editTextNumcar = (EditText)dialogMain.findViewById(R.id.editTextNumCarga);
			final EditText editTextNumNota = (EditText)dialogMain.findViewById(R.id.editTextNumNF);
			final EditText editTextSerieNota = (EditText)dialogMain.findViewById(R.id.editTextSerieNF);
			Button oButtonProcessar = (Button)dialogMain.findViewById(R.id.buttonProcessar);
			Button oButtonCancelar = (Button)dialogMain.findViewById(R.id.buttonCancelar);
			
			oButtonProcessar.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					// All three fields are checked before vError is tested, so each bad field gets
					// its own error marker. For example, an empty box or "12a" in a number field
					// throws NumberFormatException and flags only that field.
					boolean vError = false;
					int vNumcar = 0; 
					int vNumNota = 0;
					try{
						vNumcar = Integer.parseInt(editTextNumcar.getText().toString());						
					}catch(NumberFormatException e){
						vError = true;
						editTextNumcar.setError("Número de Carregamento Inválido");
					}
					try{
						vNumNota = Integer.parseInt(editTextNumNota.getText().toString());
					}catch(NumberFormatException ex){
						vError = true;
						editTextNumNota.setError("Número na Nota Fiscal Inválido");
					}
					String vSerie = editTextSerieNota.getText().toString();
					if (vSerie == null || vSerie.length() == 0){
						vError = true;
						editTextSerieNota.setError("Série da Nota Fiscal inválida");
					}
					
					if (!vError)
					{
						class ProcessarNFProntaEntregaTask extends AsyncTask<Object, Void, Boolean>
						{
							private ProgressDialog oProgressDialog;						
							private Integer vNumcar;
							private Integer vNotaFiscal;
							private String vSerieNotaFiscal;
							private String vMensagemCancelamento;						
							
							@Override
							protected void onPreExecute() {
								oProgressDialog = ProgressDialog.show(ActFerramentas.this, "", "Validando parametros da Nota Fiscal.\r\nAguarde...", true);
								oProgressDialog.show();
							}
							
							@Override
							protected Boolean doInBackground(Object... params) {
								boolean vReval = true;
								// The positions must match the execute call below: load number,
								// invoice number, then series.
								vNumcar = (Integer)params[0];
								vNotaFiscal  = (Integer)params[1];
								vSerieNotaFiscal = (String)params[2];
								ProntaEntregas oProntaEntregas = new ProntaEntregas();
								try
								{
									oProntaEntregas.ProcessarNotaProntaEntrega(vNumcar, vNotaFiscal, vSerieNotaFiscal);
								}
								catch(Exception e)
								{
									vMensagemCancelamento  = e.getMessage();
									// cancel(false) makes AsyncTask call onCancelled instead of
									// onPostExecute. The exception message is then shown, and the
									// form stays open so the user can correct the input.
									cancel(false);
									vReval = false;
								}
								finally
								{
									oProntaEntregas.Dispose();
								}
								return vReval;
							}
							
							@Override
							protected void onCancelled() {
								doProgressDialogFinalization();
								AlertDialog.Builder oAlert = new AlertDialog.Builder(ActFerramentas.this);
								oAlert.setIcon(android.R.drawable.ic_dialog_alert);
								oAlert.setTitle("Atenção");
								oAlert.setMessage(vMensagemCancelamento);
								oAlert.setNeutralButton("OK", null);
								oAlert.create().show();
							}
							
							@Override
							protected void onPostExecute(Boolean vResult) {
								
								// Reached only when processing did not throw, because the failure
								// path goes through onCancelled.
								doProgressDialogFinalization();
								AlertDialog.Builder oAlert = new AlertDialog.Builder(ActFerramentas.this);
								oAlert.setIcon(android.R.drawable.ic_dialog_info);
								oAlert.setTitle("Pronta Entrega");		
								oAlert.setMessage(String.format("A Nota Fiscal no. %d, Série %s, do carregamento no. %d, foi processada corretamente e encontra-se disponivel para venda em Pronta Entrega.\r\n\r\nDeseja visualizar os dados de NF e estoque disponíveis para venda?", vNotaFiscal, vSerieNotaFiscal, vNumcar));
																
								oAlert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Either answer closes the input form, because the invoice
										// has already been processed.
										dialogMain.dismiss();
										Intent intent = new Intent(ActFerramentas.this, ActConsultaCargaProntaEntrega.class);
										startActivity(intent);
									}
								});
								
								oAlert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialogMain.dismiss();
									}
								});
								
								oAlert.create().show();								
							}
							
							/**
							 * Both result paths call this first, so the progress dialog is gone
							 * before the next alert appears.
							 */
							private void doProgressDialogFinalization()
							{
								oProgressDialog.dismiss();
								oProgressDialog = null;
							}
						}
																		
						new ProcessarNFProntaEntregaTask().execute(vNumcar, vNumNota, vSerie);						
					}					
				}
			});
			
			oButtonCancelar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogMain.dismiss();								
				}
			});
			
			dialogMain.show();
		}
	}
	
	private void ConfiguraImpressora(){
		
		// Bluetooth is turned on before the device list opens, so nearby printers can be found.
		Bluetooth bt = new Bluetooth(this);
		bt.bluetoothEnable();
		
		Intent connectIntent = new Intent(this, ActImpressoraList.class);
		startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);										
	}
	
	private void ExcluirBaseDados(){
        // definir titulo
        // definir message
        // adicionar o botao
        // create diaog box
        // show diaolog box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmção");
		builder.setMessage("Deseja excluir TODOS OS DADOS do sistema? Todos os pedidos, Orçamentos e Cadastros não transmitidos serão perdidos.\r\n\r\nDeseja continuar?");
								
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//chama metodo excluir base de dados.
				if( dialog != null){
				   //Ok button
					dialog.dismiss();
				}
											
				// The Handler is made in this click callback on the main thread. Its post
				// therefore shows the result dialogs on the UI thread, while the wipe runs on the
				// background thread.
				final Handler handler = new Handler();
				App.ProgressDialogShow(ActFerramentas.this, "Excluindo base de dados...");
				
				new Thread() {
					@Override public void run() {
						boolean vOk = true;
						try
						{
							Configuracoes.ExcluirBaseDados(ActFerramentas.this);
						}
						catch(Exception e)
						{
							vOk = false;
						}
						final boolean vSucesso = vOk;
						handler.post( new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder result = new AlertDialog.Builder(ActFerramentas.this).setCancelable(false);
				
								try
								{
									// Throwing here sends a failed wipe into the catch branch, so
									// both outcomes share the finally that closes the progress
									// dialog.
									if (!vSucesso)
										throw new Exception();
								
									result
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle("Sucesso")
										.setMessage("Base de dados excluída com sucesso. O sistema será fechado nesse momento.")
										.setNeutralButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// RESULT_OK tells the activity that started this
												// screen that the data was erased.
												setResult(RESULT_OK);
												finish();									
											}
										}).create().show();
								}
								catch(Exception e)
								{
									result
									.setTitle("Erro")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setNeutralButton("OK", null)
									.setMessage("Ocorreu um erro ao tentar excluir os dados do sistema. Contate o suporte técnico e informe este problema.")
									.create().show();
								}
								finally
								{
									App.ProgressDialogDimiss(ActFerramentas.this);
								}
							}
						});
					}
				}.start();							
			}
		});
				
		builder.setNegativeButton("Não", null);
				
		AlertDialog dialog  = builder.create();
				
		// show alert
		dialog.show();
	}
	
	private void OpenLiveUpdate(){
		
		// launchLiveUpdate returns false when the app could not be started, and only then is a
		// download offered.
		if (!App.launchLiveUpdate(this))
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(ActFerramentas.this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle("Confirmação");
			dialog.setMessage("Portal Executivo Live Update não instalado. Deseja instalá-lo agora?");
			dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task is kept in the field so onPause can cancel it.
					liveUpdateInstallTask = new DownloadFilesTask();
					liveUpdateInstallTask.execute(new Void[] {null});
				}
			});
			dialog.setNegativeButton("Não", null);
			dialog.show();
		}						
	}
	
	@Override
	public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

		switch (mRequestCode) {
		case REQUEST_CONNECT_DEVICE:
			// ADD PRINTER
			if (mResultCode == Activity.RESULT_OK) {
				// DeviceAddress and DeviceName are the extras that the printer list activity puts
				// in its result.
				Bundle mExtra = mDataIntent.getExtras();
				String mDeviceAddress = mExtra.getString("DeviceAddress");
				String mDeviceName = mExtra.getString("DeviceName");
				// Only devices named in SUPPORTED_PRINTERS are saved. Any other device leaves the
				// stored printer as it was and shows a warning.
				if(App.SUPPORTED_PRINTERS.contains(mDeviceName)){
					SharedPreferences pref = getApplicationContext()
							.getSharedPreferences("pesales",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("PRINTER_BLUETOOTH_ADDRES_KEY",
							mDeviceAddress);
					editor.putString("PRINTER_MODEL_KEY", mDeviceName);
					// commit writes synchronously, so the settings are stored before the success
					// message is shown.
					editor.commit();
					// Message 0 makes mHandler show the success dialog.
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					AlertDialog.Builder oAlert = new AlertDialog.Builder(ActFerramentas.this);
					oAlert.setIcon(android.R.drawable.ic_dialog_alert);
					oAlert.setTitle("Atenção");
					oAlert.setIcon(android.R.drawable.ic_dialog_alert);
					oAlert.setMessage("Impressora não suportada.");
					oAlert.setNeutralButton("OK", null);
					oAlert.create().show();										
				}
			}
			break;
		case LIVEUPDATE_INSTALL_OPERATION:
			// The installer's result code is not checked. The app tries to launch Live Update
			// again, and a failed launch is taken to mean the install did not complete.
			if (!App.launchLiveUpdate(this))
			{
				Toast.makeText(this, "Não foi possível inciar o Portal Executivo Live Update. Verifique"
						+ " se ele foi instalado e tente novamente.", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Turns message codes into dialogs on the UI thread: 0 means the printer was configured and 1
	 * means a configuration error. In this file only 0 is sent, from onActivityResult.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
							
				AlertDialog.Builder builderSuccess = new AlertDialog.Builder(ActFerramentas.this);
				builderSuccess.setTitle("Sucesso");
				builderSuccess.setIcon(android.R.drawable.ic_dialog_info);
				builderSuccess.setMessage("Impressora configurada com sucesso!");
				builderSuccess.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				
				AlertDialog alertaSuccess = builderSuccess.create();
				alertaSuccess.show();
				break;			
			case 1:
										
				AlertDialog.Builder builderError = new AlertDialog.Builder(ActFerramentas.this);
				builderError.setTitle("Atenção");
				builderError.setIcon(android.R.drawable.ic_dialog_alert);
				builderError.setMessage("Erro ao configurar impressora. Certifique-se que a impressora esteja ligada e o bluetooth, ativado.");
				builderError.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				
				AlertDialog alertaError = builderError.create();
				alertaError.show();			
				break;		
			}
		}
	};
		
	/**
	 * Downloads the Live Update package to external storage with a horizontal progress bar. On
	 * success it opens the system package installer, and the result comes back to onActivityResult
	 * as LIVEUPDATE_INSTALL_OPERATION.
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {

		private ProgressDialog progressDialog;
		/**
		 * The download writes its file here and onPostExecute opens the file from the same place,
		 * so both must build the same file name under this folder.
		 */
		private final String SD_UPDATE_PATH = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/Example Vendor/LiveUpdate";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ActFerramentas.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Instalação");
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Download do Live Update. Aguarde...");
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			// Cancelling the dialog, for example with Back, cancels the task and interrupts the
			// download.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();			
		}

		@Override
		protected void onCancelled() {					
			super.onCancelled();
			// Clearing the field stops onPause from cancelling a task that has already ended.
			liveUpdateInstallTask = null;
			progressDialog.dismiss();
			Toast.makeText(ActFerramentas.this, "O Download do LiveUpdate foi cancelado.", 0).show();
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			liveUpdateInstallTask = null;
			progressDialog.dismiss();
			
			if (aBoolean)
			{
				//Fazer a instalação da nova aplicação
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The APK's MIME type makes ACTION_VIEW open the package installer for the file
				// just written.
				intent.setDataAndType(Uri.fromFile(new File(SD_UPDATE_PATH, String.format("%s.apk", "LiveUpdate.apk"))), "application/vnd.android.package-archive");
				startActivityForResult(intent, LIVEUPDATE_INSTALL_OPERATION);
			}
			else
			{
				App.showSimpleAlert(ActFerramentas.this, "Atenção", "Ocorreu um erro durante o download do LiveUpdate. Tente novamente dentro de alguns instantes");
			}
		}		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			HttpURLConnection connection = null;				
			OutputStream output = null;
			boolean vError = false;
			
			try
			{
				// mkdirs creates any missing parent folders on first use.
				File f = new File(SD_UPDATE_PATH);
				if (!f.exists())
				{
					f.mkdirs();
				}
				
				File oTempFile = new File(SD_UPDATE_PATH, String.format("%s.apk", "LiveUpdate.apk"));
				URL url = new URL(String.format("https://downloads.example/files/LiveUpdate/%s", "selratia.android.LiveUpdate.apk"));
				connection = (HttpURLConnection) url.openConnection();
				// A read that stalls for 10 seconds throws, and the catch below turns that into a
				// failed download.
				connection.setReadTimeout(10000 /* milliseconds */);
				int contentLength = connection.getContentLength();						
				int downloadedLength = 0;
				output = new FileOutputStream(oTempFile, false);		                 
				// downloading
				connection.connect();
				InputStream input = new BufferedInputStream(connection.getInputStream());
	            byte[] data = new byte[1024];
	            long count;
	            // Reads up to 1024 bytes per pass. read returns -1 only at the end of the stream.
	            while ((count = input.read(data)) != -1){
		            
	            	// Checked on each chunk. The exception falls into the generic catch and marks
	            	// an error, but a cancelled task reports through onCancelled and not
	            	// onPostExecute.
	            	if (isCancelled()){
		            	throw new OperationCanceledException();
		            }
	            	
	            	output.write(data, 0, (int)count);	
	            	downloadedLength += count;
	            	// Progress is sent only when the server gives a length. For example, 512000 of
	            	// 1024000 bytes gives (512000/1024000)*100 = 50.
	            	if (contentLength > 0)
	            		publishProgress((int) (((double)downloadedLength / contentLength) * 100));
	            }
	            
	            // A length of -1 means unknown, and then no size check is made. Otherwise a short
	            // or long body counts as a failed download.
	            if (contentLength >= 0 && downloadedLength != contentLength)
	            {
	            	vError = true;
	            }
			}
			catch(Exception e)
			{
				vError = true;
			}
			finally
			{
				// Both resources are released on success and on failure, and an error while
				// closing is ignored so the result already decided stands.
				try {
					if (output != null)
						output.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException ignored) {}
			}
			
			return !vError;
		}
	}
}
