// Stand-in for the StickyHeaders library's StickyHeaderLayoutManager (org.zakariya.stickyheaders; not served here).
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose top section keeps its header drawn at the top edge while its items scroll under it;
 * the next section's header pushes it up. Works with a SectioningAdapter.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private final RecyclerView.ItemDecoration stickyHeader = new RecyclerView.ItemDecoration() {
        private RecyclerView.ViewHolder header;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || parent.getChildCount() == 0) return;
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            View first = parent.getChildAt(0);
            int position = parent.getChildAdapterPosition(first);
            if (position == RecyclerView.NO_POSITION) return;
            int section = adapter.sectionOf(position);
            int sectionHeader = adapter.headerPosition(section);
            if (sectionHeader < 0 || sectionHeader == position && first.getTop() >= 0) return;

            if (header == null) header = adapter.createViewHolder(parent, SectioningAdapter.TYPE_HEADER);
            adapter.bindViewHolder(header, sectionHeader);
            View view = header.itemView;
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            int top = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                if (childPosition != RecyclerView.NO_POSITION && adapter.getItemViewType(childPosition) == SectioningAdapter.TYPE_HEADER) {
                    top = Math.min(0, child.getTop() - view.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }
    };

    public StickyHeaderLayoutManager() {
        super(null, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(stickyHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(stickyHeader);
        super.onDetachedFromWindow(view, recycler);
    }
}
