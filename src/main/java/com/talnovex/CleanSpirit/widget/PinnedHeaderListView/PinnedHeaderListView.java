/*
 * Draws the section header of the first visible row over the top of the list and keeps it there
 * while its section scrolls. onScroll asks a SectionedBaseAdapter for that header, measures and
 * lays it out outside the row hierarchy, and shifts it up when the next section's header overlaps
 * it. dispatchDraw then paints it over the rows. The two methods share mCurrentHeader and
 * mHeaderOffset, and nothing is pinned while the adapter is of another type.
 */
package com.talnovex.CleanSpirit.widget.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 当前组的头部固定在列表顶部的 ListView，下一组的头部到达时把它推上去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private View mCurrentHeader;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each scroll callback recomputes the pinned header.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cleared first so that every early return below leaves nothing pinned.
        mCurrentHeader = null;
        // A zero width means the list is not laid out yet, so the header could not be measured to
        // fit it.
        if (!(getAdapter() instanceof SectionedBaseAdapter) || getAdapter().getCount() == 0 || getWidth() == 0) {
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        View header = adapter.getSectionHeaderView(adapter.getSectionForPosition(firstVisibleItem), null, this);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        mHeaderOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            if (adapter.isSectionHeader(firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next == null) {
                    break;
                }
                float top = next.getTop();
                // Example: with a 40 px header and the next header's top at 25, the offset is -15,
                // which pushes the pinned header up by 15 px.
                if (top < header.getMeasuredHeight()) {
                    mHeaderOffset = top - header.getMeasuredHeight();
                }
                break;
            }
        }
        mCurrentHeader = header;
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentHeader != null) {
            canvas.save();
            canvas.translate(0, mHeaderOffset);
            mCurrentHeader.draw(canvas);
            canvas.restore();
        }
    }
}
