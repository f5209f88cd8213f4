/*
 * Logs in the user already held in App, using either the typed password or a recognised
 * fingerprint, which passes a null password. Each attempt first checks a per-user access status
 * stored in preferences, and then asks Autenticacao to authenticate. A blocked or inactive user is
 * offered a sync that updates their permissions. Other failures are counted, and the fifth one
 * offers a password-recovery sync instead of a field error. Fingerprint listening starts in every
 * onResume and is cancelled in onPause.
 */
package selratia.android.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.Exceptions.DatabaseMismatchException;
import selratia.android.Exceptions.LoginFailedException;
import selratia.android.R;
import selratia.android.fingerprint.FingerPrintAuthCallback;
import selratia.android.fingerprint.FingerPrintUtils;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;

public class ActLogin extends MasterActivity implements View.OnClickListener, FingerPrintAuthCallback {

	private ImageButton btnOk;
	private ImageButton btnCancelar;
	private EditText editTextSenha;

	/**
	 * Counts consecutive ordinary failures. It is reset to zero only when a sync is launched from
	 * one of the dialogs.
	 */
	int vLoginCount = 0;

	/**
	 * Belongs to the fingerprint request started in the latest onResume; onPause cancels it.
	 */
	private CancellationSignal cancelamentoBiometria;

	/**
	 * onResume repeats the fingerprint check after returning from the settings screen, so this
	 * flag keeps the security settings from being opened more than once per instance.
	 */
	private boolean configuracoesSegurancaAbertas = false;

	public void onClick(View v) {
		if (v == btnOk)
			AutenticarUsuario();
		else if (v == btnCancelar)
			FecharSistema();

	}

	private void AutenticarUsuario() {
		AutenticarUsuario(editTextSenha.getText().toString());
	}

	/** A null password: the fingerprint already confirmed the user. */
	private void AutenticarUsuario(String senha) {
		try {
			// The stored status is checked first, so a locally blocked user gets the same code 1
			// or 2 dialog without calling Autenticacao at all.
			VerificarStatusAcesso();
			Autenticacao oAuth = new Autenticacao();
			// A failure arrives as an exception, so the lines after this call run only for an
			// accepted login.
			oAuth.AutenticarRepresentante(App.getUsuario(), senha);
			oAuth.Dispose();
			Intent intent = new Intent(this, ActMenu.class);
			// A menu left below a login reopened with CLEAR_TOP is replaced, not stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();

		} catch (DatabaseMismatchException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Versão Incorreta Servidor");
			builder.setMessage("A versão instalada no servidor parece não estar preparada para trabalhar com essa versão do sistema. Entre em contato com o suporte técnico.");
			builder.setCancelable(true);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("Ok", null);

			AlertDialog alert = builder.create();
			alert.show();
		} catch (LoginFailedException e) {

			// codes 1 and 2: user blocked or inactivated
			if (e.getCodigo() == 1 || e.getCodigo() == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(e.getMessage());
				builder.setMessage("O acesso ao sistema foi bloqueado/inativado pelo Administrador do Sistema. Deseja realizar uma conexão para atualizar suas permissões de acesso?");
				builder.setCancelable(true);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setNegativeButton("Não", null);

				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(ActLogin.this, ActSincronizacao.class);
						intent.putExtra("UPDATE_USER_DATA", true);
						ActLogin.this.startActivity(intent);
						vLoginCount = 0;
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// For example, failures 1 to 4 mark the password field with the error, and the
				// fifth shows the recovery dialog. Every later failure shows it again until a sync
				// resets the count.
				vLoginCount++;

				if (vLoginCount < 5) {
					ErroLogin(e);
					e.printStackTrace();
					editTextSenha.selectAll();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Recuperação de senha");
					builder.setMessage("Você esqueceu sua senha?\r\nCaso tenha esquecido, entre em contato com a empresa, solicite uma nova senha e clique no botão abaixo para realizar uma sincronização.");
					builder.setCancelable(true);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("Sincronizar", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(ActLogin.this, ActSincronizacao.class);
							intent.putExtra("RECOVERY_PWD", true);
							ActLogin.this.startActivity(intent);
							vLoginCount = 0;
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout reads App.getUsuario(), so a screen recreated from saved state
		// restores the user first.
		App.restoreInstanceData(savedInstanceState, this);

		this.setContentView(R.layout.login);
		TextView nmLogin = (TextView) findViewById(R.id.txtViewLogin);
		nmLogin.setText(App.getUsuario().getName());

		try {
			ComponentName comp = new ComponentName(this, "selratia.android");
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);

			((TextView) findViewById(R.id.txtVersao)).setText("Versão " + pinfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			((TextView) findViewById(R.id.txtVersao)).setText("Não foi possivel carregar a versão do applicativo");
		}

		btnOk = (ImageButton) findViewById(R.id.btnOk);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		editTextSenha = (EditText) findViewById(R.id.txtPwd);
		editTextSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action logs in just as the OK button does. Returning false
				// leaves the event unconsumed, so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					AutenticarUsuario();
				}
				return false;
			}

		});

		this.btnCancelar.setOnClickListener(this);
		this.btnOk.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Started on every resume, because onPause cancels any pending fingerprint request.
		AutenticarBiometria();
	}

	@Override
	public void onPause() {
		if (cancelamentoBiometria != null)
			cancelamentoBiometria.cancel();
		super.onPause();
	}

	/**
	 * With biometrics turned on in the settings (ActFerramentasConfig, "UsaBiometria"), a
	 * recognised fingerprint stands in for the password; the other login checks still apply.
	 */
	private void AutenticarBiometria() {
		// Biometrics stay off unless the preference is set, and without it only the password field
		// works.
		if (!getSharedPreferences("PESalesPrefs", MODE_PRIVATE).getBoolean("UsaBiometria", false))
			return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onBelowMarshmallow();
			return;
		}
		FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
		if (fingerprintManager == null || !FingerPrintUtils.isSupportedHardware(this)) {
			onNoFingerPrintHardwareFound();
			return;
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			onNoFingerPrintRegistered();
			return;
		}
		onFingerPrintHardwareFound();
		cancelamentoBiometria = new CancellationSignal();
		// No crypto object and a null handler are passed, so the callbacks arrive on the main
		// thread and onAuthSuccess receives a null CryptoObject.
		fingerprintManager.authenticate(null, cancelamentoBiometria, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				onAuthSuccess(result.getCryptoObject());
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				// The cancellation sent from onPause arrives here as FINGERPRINT_ERROR_CANCELED
				// and is ignored, so pausing the screen shows no error.
				if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
					onAuthFailed(errorCode, String.valueOf(errString));
			}

			@Override
			public void onAuthenticationFailed() {
				// A finger that is not recognised shows an error, but the sensor keeps listening,
				// so the user can try again without a new request.
				onAuthFailed(0, "Digital não reconhecida");
			}
		}, null);
	}

	public void onNoFingerPrintHardwareFound() {
		Toast.makeText(this, "Este aparelho não tem leitor de digital: entre com a senha", Toast.LENGTH_LONG).show();
	}

	public void onNoFingerPrintRegistered() {
		Toast.makeText(this, "Nenhuma digital cadastrada no aparelho", Toast.LENGTH_LONG).show();
		if (!configuracoesSegurancaAbertas) {
			configuracoesSegurancaAbertas = true;
			FingerPrintUtils.openSecuritySettings(this);
		}
	}

	public void onBelowMarshmallow() {
		onNoFingerPrintHardwareFound();
	}

	public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
		// The crypto object is not used; the null password tells AutenticarUsuario that the
		// fingerprint already confirmed the user.
		AutenticarUsuario(null);
	}

	public void onAuthFailed(int codigo, String mensagem) {
		// The error code is ignored, and only the message is shown on the password field.
		editTextSenha.setError(mensagem);
	}

	public void onFingerPrintHardwareFound() {
		editTextSenha.setHint("Senha ou digital");
	}

	/**
	 * The access status that the server last reported (push message, StatusUsuarioJob or the menu's
	 * sync button) blocks the login as codes 1 and 2 do, until a sync brings the new permissions.
	 */
	private void VerificarStatusAcesso() throws LoginFailedException {
		if (App.getUsuario() == null)
			return;
		// The preference file is named per user, so user id 7 reads "STATUS_DE_ACESSO_DO_RCA7". A
		// missing value matches neither status and lets the login continue.
		String status = new Preferencias(this, "STATUS_DE_ACESSO_DO_RCA" + App.getUsuario().getId()).getString("ALTERAR_STATUS_ACESSO_RCA");
		if ("BLOQUEADO".equals(status))
			throw new LoginFailedException("Usuário Bloqueado", 1);
		if ("INATIVO".equals(status))
			throw new LoginFailedException("Usuário Inativo", 2);
	}

	private void ErroLogin(LoginFailedException e) {
		editTextSenha.setError(e.getMessage());

	}

	private void FecharSistema() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Você deseja sair do sistema?");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// App data is cleared before the screen closes. A login reopened over the menu
				// (push message, end of lunch) closes the screens below it too.
				App.cleanInstanceData();
				App.APP_ABERTO = false;
				ActLogin.this.finishAffinity();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {

		FecharSistema();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// App data is saved into the bundle before super, so onCreate can restore it when the
		// screen is recreated.
		App.saveInstanceData(savedInstanceState);

		super.onSaveInstanceState(savedInstanceState);
	}

}
