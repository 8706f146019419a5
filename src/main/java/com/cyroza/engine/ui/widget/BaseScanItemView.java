/*
 * Base for scan-list rows: it inflates a layout into itself, loads the shared risk colors, then
 * hands the inflated view to the subclass's initViews, and routes clicks of any registered child
 * to the subclass's onClick, which can report to the ScanResultListener.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.common.listener.ScanResultListener;

public abstract class BaseScanItemView extends FrameLayout implements
        View.OnClickListener {
    protected Context context;
    protected int riskyColor, blackColor, systemAppColor, titleRiskyColor,
            titleBlackColor;

    public BaseScanItemView(Context context) {
        super(context);
        this.context = context;
    }

    protected static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected abstract void initViews(View baseView);

    /**
     * Colors are read before initViews so a subclass can use them while wiring views; subclasses
     * call this once from their constructor.
     */
    protected final void setLayoutAndInit(int layout) {
        View baseView = LayoutInflater.from(context).inflate(layout, this);

        Resources resources = context.getResources();
        riskyColor = resources.getColor(R.color.avl_risky_color);
        blackColor = resources.getColor(R.color.avl_black_color);
        systemAppColor = resources.getColor(R.color.avl_system_app_color);
        titleRiskyColor = resources
                .getColor(R.color.avl_result_title_risky_color);
        titleBlackColor = resources
                .getColor(R.color.avl_result_title_black_color);
        initViews(baseView);

    }

    /**
     * Null views are skipped, and every registered view shares this one listener, so onClick must
     * tell them apart.
     */
    protected void setOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setScanResultListener(
            ScanResultListener resultListener) {
        this.scanResultListener = resultListener;
    }

    /**
     * 监听器设置
     */
    protected ScanResultListener scanResultListener;
}
