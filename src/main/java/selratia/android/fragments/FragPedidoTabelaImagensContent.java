/*
 * Shows a swipeable pager of images, one child page fragment per image path, with an underline
 * indicator that follows the current page. The path list comes from setListImages, or from saved
 * state under "PRODUTO_KEY" when the fragment is recreated. onCreateView finds the pager and
 * indicator. onActivityCreated then builds the adapter from the list and binds the indicator, so
 * both views must exist before the list is used.
 */
package selratia.android.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import selratia.android.R;

public class FragPedidoTabelaImagensContent extends Fragment{

    private ViewPager mPager = null;
    private PageIndicator mIndicator;
    private List<String> listImages;

    public void setListImages(List<String> listImages) {
        this.listImages = listImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pager_with_indicator, null);
        mPager = (ViewPager)v.findViewById(R.id.pager);
        mIndicator = (UnderlinePageIndicator)v.findViewById(R.id.indicator);
        // Keeps up to two pages on each side of the current one alive, so neighbouring images are
        // usually already loading or loaded when swiped to.
        mPager.setOffscreenPageLimit(2);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("PRODUTO_KEY")){
                // A restored list replaces any list given through setListImages, because the
                // setter's value does not survive recreation of the fragment.
                listImages = savedInstanceState.getStringArrayList("PRODUTO_KEY");
            }
        }

        // The cast requires the list to be an ArrayList; any other List implementation throws
        // ClassCastException here.
        mPager.setAdapter(new PagesAdapter(getChildFragmentManager(), (ArrayList<String>) listImages));
        mIndicator.setViewPager(mPager);

    }

    /**
     * Pages that leave the kept range are destroyed and their state saved, so getItem may be
     * called again for the same index later.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> oImagesList;
        public PagesAdapter(FragmentManager fm, ArrayList<String> oImages) {
            super(fm);
            this.oImagesList = oImages;
        }
        @Override
        public int getCount() {
            return oImagesList.size();
        }

        @Override
        public Fragment getItem(int index) {
            // Example: with three paths and the pager on page 0, getItem(0) gets priority true and
            // getItem(1) gets false.
            String oImagePath = oImagesList.get(index);
            Bundle oArguments = new Bundle();
            oArguments.putString("IMAGE_KEY",oImagePath);
            // the page currently shown loads its image with high priority
            oArguments.putBoolean("PAGE_LOAD_HI_PRIORITY_KEY",index == mPager.getCurrentItem());
            FragPedidoTabelaImagensContentPage oFragment_Content_Page = new FragPedidoTabelaImagensContentPage();
            oFragment_Content_Page.setArguments(oArguments);
            return oFragment_Content_Page;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onActivityCreated reads back, with the same ArrayList
        // cast.
        outState.putStringArrayList("PRODUTO_KEY",(ArrayList<String>) listImages );
    }


}
