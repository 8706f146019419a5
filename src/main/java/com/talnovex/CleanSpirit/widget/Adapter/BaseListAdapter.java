/*
 * Base ListView adapter that keeps the item list and lets callers register click and long-click
 * handlers for child views by view id. Subclasses build rows in bindView. getView then attaches
 * the registered handlers to the row's matching children on every call, passing the row, the
 * clicked child, the position and the item. setList and remove notify the ListView, but direct
 * edits to the list from getList need notifyDataSetChanged from the caller.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * setList stores the caller's list itself, so later changes to that list show up in the
     * adapter. It must not be null, because getCount reads its size.
     */
    protected List<T> mList;
    protected LayoutInflater mInflater;
    //是否是选择状态
    protected boolean mIsSelectStatus;
    /**
     * Lazily created maps from child view id to handler; registering the same id again replaces
     * the earlier handler.
     */
    private Map<Integer, onInternalClickListener> mCanClickItem;
    private Map<Integer, onInternalLongClickListener> mCanLongClickItem;

    public interface onInternalClickListener {
        void onClickListener(View parentV, View v, Integer position, Object values);
    }

    public interface onInternalLongClickListener {
        void onLongClickListener(View parentV, View v, Integer position, Object values);
    }

    public BaseListAdapter(Context context) {
        mList = new ArrayList<T>();
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag for bindView to read. Nothing redraws until rows are bound again, for
     * example after notifyDataSetChanged.
     */
    public void setSelectStatus(boolean isSelectStatus) {
        mIsSelectStatus = isSelectStatus;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemV = bindView(position, convertView, parent);
        // Listeners are set again on every bind because convertView is reused; without this, a
        // recycled row would report the position and item it was first bound for.
        addInternalListener(itemV, position, getItem(position));
        return itemV;
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * Handlers registered after rows are on screen take effect only as those rows are rebound, and
     * ids not found in a row are skipped.
     */
    private void addInternalListener(final View itemV, final Integer position, final Object values) {
        if (mCanClickItem != null) {
            for (Integer key : mCanClickItem.keySet()) {
                View inView = itemV.findViewById(key);
                final onInternalClickListener listener = mCanClickItem.get(key);
                if (inView != null && listener != null) {
                    inView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onClickListener(itemV, v, position, values);
                        }
                    });
                }
            }
        }
        if (mCanLongClickItem != null) {
            for (Integer key : mCanLongClickItem.keySet()) {
                View inView = itemV.findViewById(key);
                final onInternalLongClickListener listener = mCanLongClickItem.get(key);
                if (inView != null && listener != null) {
                    inView.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            listener.onLongClickListener(itemV, v, position, values);
                            // Returning true consumes the long press, so the child's click handler
                            // does not also fire.
                            return true;
                        }
                    });
                }
            }
        }
    }

    public void setOnInViewClickListener(Integer viewId, onInternalClickListener listener) {
        if (mCanClickItem == null) {
            mCanClickItem = new HashMap<>();
        }
        mCanClickItem.put(viewId, listener);
    }

    public void setOnInViewLongClickListener(Integer viewId, onInternalLongClickListener listener) {
        if (mCanLongClickItem == null) {
            mCanLongClickItem = new HashMap<>();
        }
        mCanLongClickItem.put(viewId, listener);
    }
}
