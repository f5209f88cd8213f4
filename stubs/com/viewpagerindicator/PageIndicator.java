// Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator; served only as an apklib).
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/** A view that shows which page of a ViewPager is current. */
public interface PageIndicator {
    void setViewPager(ViewPager view);
}
