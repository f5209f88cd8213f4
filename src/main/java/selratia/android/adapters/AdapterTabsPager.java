/*
 * Serves a fixed list of fragments to a ViewPager: page n is the list's n-th fragment, and the
 * page count is the list size, read on each call.
 */
package selratia.android.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class AdapterTabsPager extends FragmentPagerAdapter {

    public List<Fragment> listaDeAbas;

    public AdapterTabsPager(List<Fragment> listaDeAbas, FragmentManager fragmentManager){
        super(fragmentManager);
        this.listaDeAbas = listaDeAbas;
    }
    @Override
    public Fragment getItem(int position) {
        return listaDeAbas.get(position);
    }

    @Override
    public int getCount() {
        return listaDeAbas.size();
    }
}
