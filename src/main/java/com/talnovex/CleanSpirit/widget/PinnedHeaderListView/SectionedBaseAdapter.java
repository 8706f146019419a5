/*
 * Flattens sections into one list in which each section takes one header position followed by its
 * rows, so a section with n rows occupies n+1 positions. getView, getItem and the view type all
 * split a flat position into a section and an index within it, with -1 marking the header.
 * Subclasses supply only the per-section counts, items and views. Every lookup walks the sections
 * from the start.
 */
package com.talnovex.CleanSpirit.widget.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组一个头部，后面跟组内的行
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        // Example: sections with 2 and 3 rows give 3 + 4 = 7 positions, and positions 0 and 3 are
        // the headers.
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the flat positions; the subclass's getItemId(section, position) is not
        // consulted.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSection(position) < 0;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        // Positions past the end fall back to section 0.
        return 0;
    }

    /** 组内的位置，组的头部为 -1 */
    private int getPositionInSection(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Example with rows 2 and 3: position 4 passes section 0 (end 3), then section 1
                // ends at 7, giving 4 - 3 - 1 = 0, its first row. Position 3 gives -1, the header.
                return position - start - 1;
            }
            start = end;
        }
        // Past the end counts as a header, so getView returns section 0's header there.
        return -1;
    }
}
