/*
 * Builds a tabbed summary screen with a fixed "Resumo" tab, followed by optional goal tabs. Each
 * optional tab is switched on by a boolean setting that defaults to false. Tabs 0 to 3 open
 * ActRepresentanteObjetivo and tabs 4 to 7 open ActRepresentanteObjetivoFDS. Each of these tabs
 * receives, as the "aba" extra, the same index it has in vMetas. Instance data is handed to App
 * for restoring in onCreate and for saving in onSaveInstanceState. Every tab is then given a fixed
 * width.
 */
package selratia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TabHost;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

public class ActRepresentante extends TabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restoration runs before the layout and settings are used, so whatever App restores is in
		// place when the tabs are built.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.representante);

		// The indices of this array are the "aba" codes passed to the tabs. 0 is sales value, 1
		// mix, 2 clients, 3 order count, 4 suppliers, 5 departments, 6 sections and 7 main
		// supplier. A missing setting reads as false, which hides its tab.
		Boolean[] vMetas = {
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_VLVENDA", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_MIX", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_CLIPOS", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_QTPROD", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FOR", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_DEP", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_SEC", false),
			Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP", false)
		};

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;

		// Cria tab Resumo
		intent = new Intent().setClass(this, ActRepresentanteResumo.class);
		// The summary tab is always added first, so the screen has between 1 and 9 tabs.
		spec = tabHost.newTabSpec("resumo")
                              .setIndicator("Resumo", res.getDrawable(R.drawable.ic_totalgeral))
                              .setContent(intent);
		tabHost.addTab(spec);

		// Cria tab Meta Valor Venda
		if(vMetas[0])
		{
			// Every tab builds a fresh Intent. Tabs reuse the same activity class, so they are
			// told apart only by the "aba" extra and by their distinct tab tags.
			intent = new Intent().setClass(this, ActRepresentanteObjetivo.class);
			intent.putExtra("aba", 0);
			spec = tabHost.newTabSpec("valor_venda")
					.setIndicator("Venda", res.getDrawable(R.drawable.ic_totalvenda))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Meta MIX
		if(vMetas[1])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivo.class);
			intent.putExtra("aba", 1);
			spec = tabHost.newTabSpec("positivacao_mix")
					.setIndicator("MIX", res.getDrawable(R.drawable.ic_totalprodutos))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Meta Clientes
		if(vMetas[2])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivo.class);
			intent.putExtra("aba", 2);
			spec = tabHost.newTabSpec("positivacao_clientes")
					.setIndicator("Clientes", res.getDrawable(R.drawable.ic_totalcliente))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Meta Quantidade de pedidos
		if(vMetas[3])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivo.class);
			intent.putExtra("aba", 3);
			spec = tabHost.newTabSpec("quantidade")
					.setIndicator("Pedidos", res.getDrawable(R.drawable.ic_totalvalor))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Fornecedor
		if(vMetas[4])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivoFDS.class);
			intent.putExtra("aba", 4);
			spec = tabHost.newTabSpec("fornecedor")
					.setIndicator("Fornecedores", res.getDrawable(R.drawable.ic_tab_resumofornecedor))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Fornecedor Principal
		if(vMetas[7])
		{
			// Index 7 is added here, between 4 and 5. The visible order is therefore suppliers,
			// main supplier, departments, sections, which differs from the index order.
			intent = new Intent().setClass(this, ActRepresentanteObjetivoFDS.class);
			intent.putExtra("aba", 7);
			spec = tabHost.newTabSpec("fornecedorprincipal")
					.setIndicator("For. Principal", res.getDrawable(R.drawable.ic_tab_fornecedor))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Departamento
		if(vMetas[5])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivoFDS.class);
			intent.putExtra("aba", 5);
			spec = tabHost.newTabSpec("departamento")
					.setIndicator("Deptos", res.getDrawable(R.drawable.ic_tab_resumodepartamento))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Cria tab Section
		if(vMetas[6])
		{
			intent = new Intent().setClass(this, ActRepresentanteObjetivoFDS.class);
			intent.putExtra("aba", 6);
			spec = tabHost.newTabSpec("secao")
					.setIndicator("Seções", res.getDrawable(R.drawable.ic_tab_resumosecao))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Largura fixa de 100dp para cada aba
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics());
		// The loop runs over the tabs actually added, so hidden goal tabs are never touched.
		for( int i = 0; i < tabHost.getTabWidget().getTabCount(); i++ )
		{
			// The width is written straight into each indicator's existing layout params.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = px;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// App's data is put into the bundle before the superclass saves its own state.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
}
