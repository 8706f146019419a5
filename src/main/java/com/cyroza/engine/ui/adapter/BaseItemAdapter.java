/*
 * Flat list adapter that shows the malicious apps followed by the risk apps, copied into one items
 * list by setData. getView recycles rows through a ViewHolder kept as the view tag and leaves
 * subclasses to create the view and the holder and to do the binding. adapterListener empties all
 * three lists and reports zero counts when a clear arrives.
 */
package com.cyroza.engine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.core.resolve.listener.ResolveListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter extends BaseAdapter {
    public static String TAG = "AVLBaseAdapter";
    protected ResolveListener adapterListener = new ListAdapterListener(this);
    protected Context context;
    /**
     * The same list object is cleared and refilled by setData rather than replaced, so a listener
     * registered with it keeps seeing the current rows.
     */
    protected List items = new ArrayList();
    protected List maliciousApps;
    protected List riskApps;
    protected AVLScanResultCallback scanResultListener;

    public BaseItemAdapter(Context context) {
        this.context = context;
    }

    protected abstract View createView();

    protected abstract View bindView(int position, View view, ViewHolder holder);

    protected abstract ViewHolder createHolder(View view);

    public final void setScanResultListener(AVLScanResultCallback callback) {
        this.scanResultListener = callback;
    }

    /**
     * items is rebuilt on each call, but the two source lists are kept by reference, so a removal
     * has to reach items and the matching source list. Example: 2 malicious and 3 risk apps give 5
     * items, with the malicious apps at positions 0 and 1.
     */
    public final void setData(List maliciousApps, List riskApps) {
        this.maliciousApps = maliciousApps;
        this.riskApps = riskApps;
        this.items.clear();
        this.items.addAll(maliciousApps);
        this.items.addAll(riskApps);
    }

    public int getCount() {
        return this.items == null?0:this.items.size();
    }

    public Object getItem(int position) {
        return this.items == null?null:this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * A new row is created and tagged only when there is nothing to recycle. In both cases the
     * same view object is bound and returned.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = this.createView();
            holder = this.createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        this.bindView(position, convertView, holder);
        return convertView;
    }
}
