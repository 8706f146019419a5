/*
 * Shows a dialog whose window type is a system alert, holding a title and a container into which
 * callers add scan-result views through addview; its one button only dismisses it.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.ui.I18nHolder;

public class NewInstallShow extends BaseDialog {

    protected Button installButton;
    protected LinearLayout installScanLayout;

    public NewInstallShow(Context context) {
        super(context, R.style.AVLCustomDialog);
        setContentView(R.layout.avl_install_scan_dialog);
    }

    @Override
    protected final void initViews(View v) {
        // Setting the system-alert window type lets the dialog appear without an activity window
        // beneath it, which needs the matching overlay permission on the device.
        getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        TextView tv = (TextView) findViewById(R.id.install_app_dialog_title);
        tv.setText(I18nHolder.getInstance().getString(R.string.avl_open_avl));

        installButton = (Button) v.findViewById(R.id.show_more);
        installScanLayout = (LinearLayout) v
                .findViewById(R.id.install_scan_dialog);
        installButton.setOnClickListener(clickListener);

    }

    /**
     * Views are appended in call order and nothing here removes earlier ones, so each call adds
     * another row.
     */
    public void addview(View scanResult) {
        installScanLayout.addView(scanResult);
    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.show_more) {
                dismiss();
            }

        }
    };
}
