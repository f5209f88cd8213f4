package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.R;
import selratia.android.adapters.MaxFragmentPageAdapter;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.MasterActivity;

/**
 * Base of the tabbed screens. The subclass fills listaDeAbas in executar, which onCreate runs
 * before the pager is built; each tab takes its title from ITabConfig.getTabName, in list order.
 */
public abstract class ActTelaComAbas extends MasterActivity {

    public Context context;
    public List<Fragment> listaDeAbas = new ArrayList<>();
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public MaxFragmentPageAdapter adapterAbas;
    /** Keeps every tab alive, so a tab keeps what was typed in it while the user works in another one. */
    public boolean carregarTodasAbasParaMemoria;

    /**
     * Fills listaDeAbas. The views of the layout already exist when it runs.
     */
    public abstract void executar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_tela_com_abas);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        executar();
        carregarAbas();
    }

    /**
     * Builds the pager from listaDeAbas.
     */
    public void carregarAbas() {
        adapterAbas = new MaxFragmentPageAdapter(getSupportFragmentManager());
        for (Fragment aba : listaDeAbas)
            adapterAbas.add(aba, ((ITabConfig) aba).getTabName());

        viewPager.setAdapter(adapterAbas);
        if (carregarTodasAbasParaMemoria)
            viewPager.setOffscreenPageLimit(Math.max(1, listaDeAbas.size()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ActTelaComAbas.this.onTabSelected(tab);
            }
        });
    }

    /**
     * Called when the user picks a tab. The keyboard opened for a field of the previous tab is
     * closed.
     */
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        App.HideSoftKeyboard(viewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The tab on screen, or null while the list is empty.
     */
    public Fragment obterFragmentAtual() {
        if (listaDeAbas.isEmpty())
            return null;
        return listaDeAbas.get(viewPager.getCurrentItem());
    }
}
