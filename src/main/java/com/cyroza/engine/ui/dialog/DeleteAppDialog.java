/*
 * Shows a confirmation dialog for deleting a flagged file: initViews finds the title, message and
 * two buttons, fills in localized text from I18nHolder and wires both buttons to one
 * DeleteAppClickListener. Callers bind the target with setAppInfo and call show; the listener
 * reads appInfo and deleteButton directly, so both stay package-visible.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.ui.I18nHolder;

/*
 * 删除风险对话框
 */
public final class DeleteAppDialog extends BaseDialog {

    private TextView title;
    private TextView info;
    private Button closeButton;
    /**
     * Read by DeleteAppClickListener when delete is pressed; stays null until setAppInfo receives
     * a non-null value.
     */
    AvAppInfo appInfo;
    Button deleteButton;

    // 关闭，删除按钮的点击监听
    View.OnClickListener clickListener = new DeleteAppClickListener(this);

    public DeleteAppDialog(final Context context) {
        super(context, R.style.AVLCustomDialog);

        this.setContentView(R.layout.avl_delapp_dialog);
    }

    @Override
    protected final void initViews(final View parentView) {
        title = (TextView) parentView.findViewById(R.id.delapp_title);
        info = (TextView) parentView.findViewById(R.id.delapp_info);
        closeButton = (Button) parentView.findViewById(R.id.close_btn);
        deleteButton = (Button) parentView.findViewById(R.id.delapp_btn);

        title.setText(I18nHolder.getInstance().getString(R.string.avl_delete_file));
        info.setText(I18nHolder.getInstance().getString(R.string.avl_is_delete_file));
        deleteButton.setText(I18nHolder.getInstance().getString(R.string.avl_delete_file));
        closeButton.setText(I18nHolder.getInstance().getString(R.string.avl_close));

        // 给删除按钮设置点击监听
        deleteButton.setOnClickListener(clickListener);
        // 给"closeButton"按钮设置点击监听
        closeButton.setOnClickListener(clickListener);
    }

    /*
     * 为删除对话框绑定风险信息，供点击删除按钮时使用
     */
    public final void setAppInfo(final AvAppInfo appInfo) {
        // A null argument is ignored, so an earlier bound app info is kept rather than cleared.
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
    }

}
