/*
 * Handles the More menu's bottom entry: opens a FeedbackDialog bound to the detail dialog's item,
 * then closes both the menu and the detail dialog, leaving the feedback dialog on screen.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

final class VirusDetailFeedbackListener implements View.OnClickListener {
    final VirusDetailDialog detailDialog;

    VirusDetailFeedbackListener(VirusDetailDialog detailDialog) {
        this.detailDialog = detailDialog;
    }

    @Override
    public void onClick(View view) {
        final FeedbackDialog feedbackDialog = new FeedbackDialog(detailDialog.getContext());
        feedbackDialog.bindAppInfo(detailDialog.appInfo);
        feedbackDialog.show();

        // 隐藏更多菜单
        detailDialog.moreMenu.dismiss();
        // 点击更多菜单按钮时，关闭详细对话框
        detailDialog.dismiss();
    }
}
