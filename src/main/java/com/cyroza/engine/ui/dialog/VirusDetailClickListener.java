/*
 * Handles the detail dialog's close, uninstall and More buttons. Close wipes the three description
 * sections before dismissing; uninstall either starts an app uninstall or, for a file, opens a
 * DeleteAppDialog carrying the same app info and action listener, and closes the detail dialog
 * either way; More pops up the menu that leads to ignore and feedback.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.device.DensityUtil;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;

final class VirusDetailClickListener implements View.OnClickListener {
    final VirusDetailDialog detailDialog;

    VirusDetailClickListener(VirusDetailDialog detailDialog) {
        this.detailDialog = detailDialog;
    }

    @Override
    public void onClick(View view) {
        if (view == detailDialog.closeButton) {
            /* 点击关闭按钮时 ，关闭当前详细对话框 */
            // 保证每次打开不残留上次的信息
            detailDialog.payDescribe.setText("");
            detailDialog.privacyDescribe.setText("");
            detailDialog.behaviorDescribe.setText("");

            // applyDescriptions only changes sections present in the next description, so hiding
            // them here keeps a section from a previous item from showing.
            detailDialog.payDescribe.setVisibility(View.GONE);
            detailDialog.privacyDescribe.setVisibility(View.GONE);
            detailDialog.behaviorDescribe.setVisibility(View.GONE);

            detailDialog.dismiss();
        } else if (view == detailDialog.uninstallButton) {
            /* 点击卸载/删除按钮，需要判断是软件还是文件 */
            if (!detailDialog.appInfo.isFile()) {
                // 软件信息，调用软件流程进行删除
                AppActionManager.getInstance().uninstallApp(detailDialog.appInfo, detailDialog.actionListener);
            } else {
                // 文件信息，显示文件确认对话框
                DeleteAppDialog deleteDialog = new DeleteAppDialog(detailDialog.getContext());
                deleteDialog.setActionListener(detailDialog.actionListener);
                deleteDialog.setAppInfo(detailDialog.appInfo);
                deleteDialog.show();
            }

            detailDialog.dismiss();

        } else if (view == detailDialog.moreButton) {
            /* 点击更多按钮时,弹出风险列表菜单 */
            detailDialog.moreMenu.showAtTopRight(view, DensityUtil.dpToPx(detailDialog.getContext(), 25.0F));
        }
    }
}
