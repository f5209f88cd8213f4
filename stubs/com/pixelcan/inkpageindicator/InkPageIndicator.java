// Stand-in for the InkPageIndicator library (com.pixelcan.inkpageindicator; not served here).
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots, one per page of a ViewPager; the current page's dot is filled and follows the swipe. */
public class InkPageIndicator extends View {

    private ViewPager pager;
    private float position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page + offset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(dot + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (pages == 0) return;
        float radius = 4 * getResources().getDisplayMetrics().density, gap = 4 * radius;
        float left = (getWidth() - (pages - 1) * gap) / 2, y = getHeight() / 2f;
        paint.setColor(0xffbdbdbd);
        for (int i = 0; i < pages; i++) canvas.drawCircle(left + i * gap, y, radius, paint);
        paint.setColor(0xff3f51b5);
        canvas.drawCircle(left + position * gap, y, radius, paint);
    }
}
