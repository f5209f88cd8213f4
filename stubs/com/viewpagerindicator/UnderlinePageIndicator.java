// Stand-in for ViewPagerIndicator's UnderlinePageIndicator (com.viewpagerindicator; served only as an apklib).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A bar one page wide under the current page, following the swipe. */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private ViewPager pager;
    private float position;
    private final Paint paint = new Paint();

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff33b5e5);
    }

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        position = view.getCurrentItem();
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page + offset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (pages == 0) return;
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) pages;
        float left = getPaddingLeft() + position * width;
        canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), paint);
    }
}
