/*
 * Shows a swipeable set of image pages with an underline indicator, one page per integer image ID
 * in a list given by the caller. The caller must call setListImages before the activity is
 * created. onCreateView only finds the pager and indicator; onActivityCreated then binds an
 * adapter to them, so it depends on those views already existing. The list is written to the saved
 * state and read back from it, so a recreated fragment gets its IDs back without the setter.
 */
package selratia.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentPedidoTabelaImagensContent extends Fragment
{
	private PageIndicator mIndicator;
	private ViewPager mPager = null;
	
	private List<Integer> listImages;

	public void setListImages(List<Integer> listImages) {
		this.listImages = listImages;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.pedido_tabela_imagem_fragment_content, null);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);	
		
		// Keeps two pages on each side of the current one alive, so up to five page fragments,
		// with their decoded bitmaps, can exist at once.
		mPager.setOffscreenPageLimit(2);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{		
		super.onActivityCreated(savedInstanceState);
		// A restored list replaces whatever the setter gave, since a recreated fragment instance
		// starts with the field unset.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("PRODUTO_KEY"))
				listImages = savedInstanceState.getIntegerArrayList("PRODUTO_KEY");
		}
		// The list must be an ArrayList, because it is cast here and in onSaveInstanceState.
		mPager.setAdapter(new PagesAdapter(getChildFragmentManager(), (ArrayList<Integer>) listImages));
		mIndicator.setViewPager(mPager);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("PRODUTO_KEY", (ArrayList<Integer>) listImages);
	}
	
	private class PagesAdapter extends FragmentStatePagerAdapter
	{
		ArrayList<Integer> oImagesList;
		
		public PagesAdapter(FragmentManager fm, ArrayList<Integer> oImages)
		{
			super(fm);
			oImagesList = oImages;
		}
		
		@Override
		public int getCount()
		{
			return oImagesList.size();
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// The position indexes straight into the list, so the list order is the page order.
			Integer oImageID = oImagesList.get(position);
			Bundle arguments = new Bundle();
			arguments.putInt("IMAGE_KEY", (Integer) oImageID.intValue());
			// The page currently shown loads its image with higher priority
			arguments.putBoolean("PAGE_LOAD_HI_PRIORITY_KEY", position == mPager.getCurrentItem());

			FragmentPedidoTabelaImagensContentPage oFragment_Content_Page = new FragmentPedidoTabelaImagensContentPage();
			oFragment_Content_Page.setArguments(arguments);
			return oFragment_Content_Page;
		}
		
	}
}
