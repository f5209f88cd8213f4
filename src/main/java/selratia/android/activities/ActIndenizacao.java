/*
 * Builds a four-tab screen whose cancel and save actions go through
 * UtilitiesManipulacaoIndenizacao. executar resets the app-wide product filter and fills
 * listaDeAbas, whose order gives each tab its position; back cancels, the finalize menu item
 * saves, and selecting a tab refreshes fragments that implement IReloadableFragment.
 */
package selratia.android.activities;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import selratia.android.App;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.fragments.FragIndenizacaoCabecalho;
import selratia.android.fragments.FragIndenizacaoProduto;
import selratia.android.fragments.FragIndenizacaoTabela;
import selratia.android.fragments.FragIndenizacaoTotal;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.utilities.UtilitiesManipulacaoIndenizacao;

public class ActIndenizacao extends ActTelaComAbas
{

    public UtilitiesManipulacaoIndenizacao oActIndenizacaoUtilities;


    @Override
    public void executar()
    {

        // A fresh Search replaces the app-wide filter so filters set on earlier screens do not
        // carry over; department, section and supplier filtering start switched off.
        App.setFiltroProdutos(new Search());
        Search filtros = App.getFiltroProdutos();

        filtros.setFiltroPorDeptoAtivo(false);
        filtros.setFiltroPorSecaoAtivo(false);
        filtros.setFiltroPorFornecedorAtivo(false);

        oActIndenizacaoUtilities = new UtilitiesManipulacaoIndenizacao(ActIndenizacao.this);

        // CRIA A LISTA PRINCIPAL COM AS ABAS
        listaDeAbas.add(new FragIndenizacaoCabecalho());
        // Tab positions follow this order, since onTabSelected indexes listaDeAbas by tab
        // position.
        listaDeAbas.add(new FragIndenizacaoTabela());
        listaDeAbas.add(new FragIndenizacaoProduto());
        listaDeAbas.add(new FragIndenizacaoTotal());
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back leaves the screen only if CancelarIndenizacao does so.
        oActIndenizacaoUtilities.CancelarIndenizacao();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.indenizacao, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.iAcaoFinalizar)
        {
            oActIndenizacaoUtilities.SalvarIndenizacao();

        }
        // Every item is reported as handled, including ones other than finalize.
        return true;
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {

        super.onTabSelected(tab);
        int posicao = tab.getPosition();

        Fragment objListaAba = listaDeAbas.get(posicao);

        // Fragments that do not implement IReloadableFragment are left as they are on selection.
        if (objListaAba instanceof IReloadableFragment)
            ((IReloadableFragment) objListaAba).reload();
    }
}
