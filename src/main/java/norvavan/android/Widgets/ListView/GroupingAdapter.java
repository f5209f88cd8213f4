package norvavan.android.Widgets.ListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a GroupingListView: a flat list of rows split into sections. Each row is made by
 * getGroupingView and then told by bindSectionHeader whether it starts its section, so it can show
 * the section's header inline. The list keeps the header of the section at its top pinned, filled
 * by configurePinnedHeader, and pushes it up when the next section arrives.
 */
public abstract class GroupingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * For adapters that load their rows a page at a time; the list itself asks for no pages.
     */
    public abstract void onNextPageRequested(int page);

    public abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getGroupingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getGroupingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
        return view;
    }

    /**
     * PUSHED_UP when the row at position is the last of its section, so the next section's row
     * pushes the pinned header out.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0)
            return PINNED_HEADER_GONE;
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != getPositionForSection(section) && position == nextSectionPosition - 1)
            return PINNED_HEADER_PUSHED_UP;
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof GroupingListView)
            ((GroupingListView) view).configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
