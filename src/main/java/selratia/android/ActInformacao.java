/*
 * Shows an information screen with the logged-in user's name, the device install key from the
 * registry configuration and the installed version name of this app. The activity can also look up
 * an installed package's label, package name and version, searching a list built from the package
 * manager.
 */
package selratia.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.Configuracoes;

public class ActInformacao extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacao);

		App.restoreInstanceData(savedInstanceState, this); // RECUPERA O OBJETO
															// USUARIO
		
		TextView textViewVersao;
		TextView textViewResponsavel;  
		TextView textViewChave;
		
		textViewVersao = (TextView) findViewById(R.id.textViewVersao);
		textViewResponsavel = (TextView) findViewById(R.id.textViewResponsavel);
		textViewChave = (TextView) findViewById(R.id.textViewChave);
		
		// Only a missing package is caught; the user name and install key are set before the
		// version lookup, so they stay shown when it fails.
		try {
			textViewResponsavel.setText(App.getUsuario().getName());
			textViewChave.setText(Configuracoes.ObterConfiguracoesRegistro().getDeviceInstallKey());
			
			// ComponentName takes its package from this context and uses "selratia.android" only
			// as the class name, so the version looked up is this app's own.
			ComponentName comp = new ComponentName(this,
					"selratia.android");
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			textViewVersao.setText(pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			textViewVersao
					.setText("Não foi possivel carregar a versão do applicativo");
		}
	}

	/**
	 * Searches getInstalledApps(false) linearly and returns the first entry whose package name
	 * equals appName, or null when none matches.
	 */
	public PInfo getInstallPackageVersionInfo(String appName) {
		ArrayList<PInfo> apps = getInstalledApps(false); /*
														 * false = no system
														 * packages
														 */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			if (apps.get(i).pname.toString().equals(appName.toString())) {
				return apps.get(i);
			}
		}
		return null;
	}

	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// With getSysPackages false, packages without a versionName are skipped; nothing else
			// filters out system packages.
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}
			PInfo newInfo = new PInfo();
			newInfo.appname = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			res.add(newInfo);
		}
		return res;
	}

	public class PInfo {
		public String appname;
		public String pname;
		public int versionCode;
		public String versionName;
	}

	/**
	 * Evento de Salvar o estado da Instancia Recebe como parametro o estado
	 * salvo da instancia
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
