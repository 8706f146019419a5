/*
 * Builds a titled message dialog with up to two buttons. The Builder gathers the text and
 * listeners, and create inflates custom_dialog, fills the title and message, and passes each
 * button with its text, listener and which-constant to DialogButtons.bind. create returns the
 * dialog without showing it, and each call makes a new dialog from the Builder's current values.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

/**
 * 标题、内容和一到两个按钮的提示框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes a string resource id and resolves it at once through the builder's context.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The no-title feature must be requested before setContentView; otherwise Dialog
            // throws.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // The title and message views are filled right after this; an unset value reaches
            // setText as null, which TextView shows as empty.
            dialog.setContentView(R.layout.custom_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.positive_button), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.negative_button), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
