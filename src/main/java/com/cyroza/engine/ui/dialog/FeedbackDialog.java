/*
 * Asks the user to confirm a false-positive report for one flagged item. initViews looks up the
 * title, explanation text, checkbox and buttons, localizes them and routes all three controls to a
 * shared FeedbackClickListener; bindAppInfo then stores the item and words the checkbox by risk
 * level and by whether it is a file. The listener and SubmitFeedbackTask read checkInfo,
 * submitButton and appInfo straight from this object.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.ui.I18nHolder;

/**
 * 误报提交对话框
 *
 */
public final class FeedbackDialog extends BaseDialog {
    private TextView feedbackTitle;
    Button closeButton;
    Button submitButton;
    CheckBox checkInfo;
    /**
     * Supplies the path and virus name that SubmitFeedbackTask sends; null until bindAppInfo gets
     * a non-null item.
     */
    AvAppInfo appInfo;

    // 关闭，提交按钮的点击监听
    View.OnClickListener clickListener = new FeedbackClickListener(this);

    /**
     * Constructor
     *
     * @param context The Context this dialog is running in, through which it can access the current theme, resources, etc...
     */
    public FeedbackDialog(final Context context) {
        super(context, R.style.AVLCustomDialog);

        this.setContentView(R.layout.avl_feedback_dialog);
    }

    @Override
    protected final void initViews(View parentView) {
        feedbackTitle = (TextView) parentView.findViewById(R.id.feedback_title);
        checkInfo = (CheckBox) parentView.findViewById(R.id.check_info);
        closeButton = (Button) parentView.findViewById(R.id.close_btn);
        submitButton = (Button) parentView.findViewById(R.id.submit_btn);

        closeButton.setText(I18nHolder.getInstance().getString(R.string.avl_close));
        feedbackTitle.setText(I18nHolder.getInstance().getString(R.string.avl_misinformation));
        // 误报提交
        submitButton.setText(I18nHolder.getInstance().getString(R.string.avl_misinformation));

        final TextView feedbackText = (TextView) findViewById(R.id.feedback_text);
        feedbackText.setText(I18nHolder.getInstance().getString(R.string.avl_feedback));

        // The checkbox shares the listener so ticking or unticking it can toggle whether submit is
        // clickable.
        checkInfo.setOnClickListener(clickListener);
        // 给"submitButton"按钮设置点击监听
        submitButton.setOnClickListener(clickListener);
        // 给"closeButton"按钮设置点击监听
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Uses checkInfo, so initViews must already have run. Level 1 picks the black wording and
     * level 2 the risky wording, each with a file or app variant; any other level keeps the
     * checkbox's existing text, and a null argument changes nothing.
     */
    public void bindAppInfo(final AvAppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
            int riskLevel = appInfo.getRiskLevel();
            if (riskLevel == 1) {
                if (appInfo.isFile()) {
                    this.checkInfo.setText(I18nHolder.getInstance().getString(R.string.avl_app_black_file));
                } else {
                    this.checkInfo.setText(I18nHolder.getInstance().getString(R.string.avl_app_black));
                }
            } else if (riskLevel == 2) {
                if (appInfo.isFile()) {
                    this.checkInfo.setText(I18nHolder.getInstance().getString(R.string.avl_app_risky_file));
                } else {
                    this.checkInfo.setText(I18nHolder.getInstance().getString(R.string.avl_app_risky));
                }
            }
        }
    }
}
