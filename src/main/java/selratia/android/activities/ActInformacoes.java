/*
 * Shows a read-only information screen with the signed-in user's name, id and RCA id, the device
 * install key, the app version, the company name, the last synchronization, the last update id,
 * and a support card that appears only when configured. onCreate fills every field once from App,
 * Configuracoes and BLLEmpresa, and onSaveInstanceState hands the app-level data back to App so it
 * can be restored on recreation.
 */
package selratia.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import selratia.android.App;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActInformacoes extends MasterActivity {


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_informacoes);
		// Restoring runs before App.getUsuario is read below, so the fields use the restored data
		// after the activity is recreated.
		App.restoreInstanceData(savedInstanceState, this);
		setupActionBar();

		TextView txtVersao = (TextView) findViewById(R.id.txtVersao);
		TextView txtNome = (TextView) findViewById(R.id.txtNome);
		TextView txtId = (TextView) findViewById(R.id.txtId);
		TextView txtRca = (TextView) findViewById(R.id.txtRca);
		TextView txtNomeEmpresa = (TextView) findViewById(R.id.txtNomeEmpresa);
		TextView txtDeviceKey = (TextView) findViewById(R.id.txtDeviceKey);
		TextView txtUltimaSinc = (TextView) findViewById(R.id.txtUltimaSinc);
		TextView txtUltimoAtualizID = (TextView) findViewById(R.id.txtUltimoAtualizID);
		
		CardView cardSuporte = (CardView) findViewById(R.id.cardSuporte);

		User user = App.getUsuario();
		txtNome.setText(user.getName());
		txtId.setText(String.valueOf(user.getId()));
		txtRca.setText(String.valueOf(user.getRcaId()));

		txtDeviceKey.setText(Configuracoes.ObterConfiguracoesRegistro().getLicenca().getDeviceInstallKey());

		// pegando o versionName
		try {
			// getPackageName returns the string given here, so the version is looked up for the
			// package named "selratia.android". If no package has that name, the catch shows an
			// error text instead.
			ComponentName comp = new ComponentName(this, "selratia.android");
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			String versionName = pinfo.versionName;
			txtVersao.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			txtVersao.setText("Não foi possivel carregar a versão do applicativo");
		}

		String nomeEmpresa = new BLLEmpresa().getNomeDaEmpresa();
		// When no company name is available, the header falls back to the screen title.
		if (nomeEmpresa != null) {
			txtNomeEmpresa.setText(nomeEmpresa);
		} else {
			txtNomeEmpresa.setText("Informações");
		}
		String sinc = Configuracoes.getUltimaSincronizacao();
		// A null or empty value leaves whatever text the layout defines.
		if ((sinc != null) && (sinc.length() > 0)) {
			txtUltimaSinc.setText(sinc);
		}
		txtUltimoAtualizID.setText(String.valueOf(Configuracoes.obterUltimoAtualizID()));

		// The setting defaults to false, so the support card stays hidden unless the setting is
		// explicitly enabled.
		if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
				"EXIBIR_INFO_SUPORTE", Boolean.FALSE)) {
			cardSuporte.setVisibility(View.VISIBLE);
		} else {
			cardSuporte.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// App data is written to the bundle before the superclass saves the view state.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// The base context is wrapped so that view inflation goes through ViewPump.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	public final void setupActionBar() {
		Toolbar toolbar = findViewById(R.id.action_bar);
		toolbar.setTitle("Informações");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon((getResources().getDrawable(
				R.drawable.ic_arrow_back_white_24px)));
		// The back arrow behaves like the system back button.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
