/*
 * Dialog base class that inflates a layout resource itself, so subclasses receive the root view in
 * initViews, and that holds a ResolveListener for subclasses to call.
 */
package com.cyroza.engine.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyroza.engine.core.resolve.listener.ResolveListener;

public abstract class BaseDialog extends Dialog {
    public ResolveListener actionListener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract void initViews(View view);

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here rather than in super.setContentView(int) is what gives initViews the root
        // view; initViews runs only after the view is attached to the dialog.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(view);
        initViews(view);
    }

    public final void setActionListener(ResolveListener listener) {
        this.actionListener = listener;
    }
}
