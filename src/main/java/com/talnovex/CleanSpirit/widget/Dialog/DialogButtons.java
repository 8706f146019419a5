/*
 * Binds one dialog button: with null text it is hidden and gets no click handler; otherwise it
 * shows the text and forwards each click with the dialog and the caller's button index.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 对话框按钮：没有设置的按钮隐藏，点击交给 DialogInterface.OnClickListener
 */
class DialogButtons {
    static void bind(final DialogInterface dialog, Button button, String text,
                     final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button stays visible but clicks do nothing.
                if (listener != null)
                    listener.onClick(dialog, which);
            }
        });
    }
}
