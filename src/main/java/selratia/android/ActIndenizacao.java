/*
 * Hosts an indemnity editor as four tabs: header, table, products and totals. Each tab is its own
 * activity, started from an Intent that carries its tab index in the "aba" extra. Each tab is set
 * to a fixed width of 100 dp. Back and the save menu item are handed to
 * IndenizacaoManipulacaoUtilities.
 */
package selratia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class ActIndenizacao extends TabActivity {

	private IndenizacaoManipulacaoUtilities oActIndenizacaoUtilities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.indenizacao);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, ActIndenizacaoCabecalho.class);
        // The "aba" extra is the tab's index, 0 to 3, in the same order the tabs are added.
        intent.putExtra("aba", 0);
        spec = tabHost.newTabSpec("cabecalho").setIndicator("Cabeçalho",
                          res.getDrawable(R.drawable.ic_cabecalho))
                          .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, ActIndenizacaoTabela.class);
        intent.putExtra("aba", 1);
        spec = tabHost.newTabSpec("tabela").setIndicator("Tabela",
                          res.getDrawable(R.drawable.ic_tabela))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, ActIndenizacaoProduto.class);
        intent.putExtra("aba", 2);
        spec = tabHost.newTabSpec("produtos").setIndicator("Produtos",
                          res.getDrawable(R.drawable.ic_produto))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, ActIndenizacaoTotal.class);
        intent.putExtra("aba", 3);
        spec = tabHost.newTabSpec("totais").setIndicator("Totais",
                          res.getDrawable(R.drawable.ic_total))
                      .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        // Converts 100 dp to pixels for the current screen. For example, at density 2.0 it gives
        // 200 px; the cast drops any fraction.
        final int tabPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics());
        
        // Applies the fixed width to each tab indicator, so all four tabs have the same width.
        for (int i=0; i < tabHost.getTabWidget().getTabCount(); i++) {
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabPx;
        }
        
        oActIndenizacaoUtilities = new IndenizacaoManipulacaoUtilities(this);
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed is not called, so the activity closes only if CancelarIndenizacao
    	// closes it.
    	oActIndenizacaoUtilities.CancelarIndenizacao();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.indenizacao, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.salvar_indenizacao:
            	oActIndenizacaoUtilities.SalvarIndenizacao();
                break;
            default:
            	break;
        }

        // Every item counts as handled, including ones without a case.
        return true;
    }
}
