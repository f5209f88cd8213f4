package selratia.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;
import selratia.android.adapters.MaxFragmentPageAdapter;
import selratia.android.fragments.FragCondicoesBrindeex;
import selratia.android.fragments.FragPremiosBrindeex;
import selratia.android.fragments.FragRestricoesBrindeex;
import selratia.android.utilities.MasterActivity;

/**
 * Shows one brindeex policy, chosen by the "COD_POLITICA_BRINDE" extra. The header shows the code
 * followed by "DESCRICAO_POLITICA_BRINDE" (sent with its " - " prefix) and "VIGENCIA_POLITICA_BRINDE",
 * as the list that opened the screen showed them. The policy is loaded with its conditions, prizes
 * and restrictions on a worker thread, and each list gets its own tab.
 */
public class ActConsultaPoliticasComBrindeexItens extends MasterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_politicascom_brindeex_itens);

		Bundle extras = getIntent().getExtras();
		final int codPolitica = extras.getInt("COD_POLITICA_BRINDE");
		((TextView) findViewById(R.id.txtPolitica)).setText(String.format("%,d%s", codPolitica, extras.getString("DESCRICAO_POLITICA_BRINDE", "")));
		((TextView) findViewById(R.id.txtVigencia)).setText(extras.getString("VIGENCIA_POLITICA_BRINDE"));

		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		new Thread() {
			public void run() {
				Consultas oConsultas = new Consultas();
				final PoliticaBrindeex politica = oConsultas.carregarPoliticaBrindeex(codPolitica);
				oConsultas.Dispose();

				runOnUiThread(new Runnable() {
					public void run() {
						MaxFragmentPageAdapter adapter = new MaxFragmentPageAdapter(getSupportFragmentManager());
						adapter.add(FragCondicoesBrindeex.newInstance(politica), "Condições");
						adapter.add(FragPremiosBrindeex.newInstance(politica), "Prêmios");
						adapter.add(FragRestricoesBrindeex.newInstance(politica), "Restrições");
						ViewPager pager = (ViewPager) findViewById(R.id.pager);
						pager.setAdapter(adapter);
						((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
						App.ProgressDialogDismiss(ActConsultaPoliticasComBrindeexItens.this);
					}
				});
			}
		}.start();
	}
}
