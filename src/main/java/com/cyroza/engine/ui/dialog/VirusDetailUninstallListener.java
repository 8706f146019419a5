/*
 * Handles the More menu's top entry by opening an IgnoreDialog that carries the detail dialog's
 * resolveListener and current item, then dismisses the menu and the detail dialog so only the
 * ignore confirmation remains.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

final class VirusDetailUninstallListener implements View.OnClickListener {
    final VirusDetailDialog detailDialog;

    VirusDetailUninstallListener(VirusDetailDialog detailDialog) {
        this.detailDialog = detailDialog;
    }

    @Override
    public void onClick(View view) {
        // 点击菜单的忽略命令，弹出忽略对话框
        final IgnoreDialog ignoreDialog = new IgnoreDialog(detailDialog.getContext());
        ignoreDialog.setActionListener(detailDialog.resolveListener);
        ignoreDialog.setAppInfo(detailDialog.appInfo);
        ignoreDialog.show();

        // 隐藏更多菜单
        detailDialog.moreMenu.dismiss();
        // 点击更多菜单按钮时，关闭详细对话框
        detailDialog.dismiss();
    }
}
