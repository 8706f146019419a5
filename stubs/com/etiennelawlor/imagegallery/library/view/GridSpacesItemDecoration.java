/* Stand-in for the image-gallery library's GridSpacesItemDecoration (not served by a registry): even gaps in a grid. */
package com.etiennelawlor.imagegallery.library.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mColumns;

    public GridSpacesItemDecoration(int space, int columns) {
        mSpace = space;
        mColumns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mColumns;
        outRect.left = mSpace * column / mColumns;
        outRect.right = mSpace - mSpace * (column + 1) / mColumns;
        if (position >= mColumns) {
            outRect.top = mSpace;
        }
    }
}
