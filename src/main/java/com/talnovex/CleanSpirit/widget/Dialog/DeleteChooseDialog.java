/*
 * Builds the dialog that asks how to handle a folder holding possibly useful files, and reports
 * the chosen radio option to RadioIndexListener as a child index. create inflates
 * delete_choose_dialog, wires the group listener, preselects the delete option and binds the two
 * buttons through DialogButtons.bind. The dialog is returned unshown.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

/**
 * 清理时文件夹中有可能有用的文件：选择全部删除(0)、跳过并加入白名单(1)或让我逐个选择(2)
 */
public class DeleteChooseDialog extends Dialog {

    public DeleteChooseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Read when the selection changes rather than at create time, so setting it after create
         * still takes effect.
         */
        private RadioIndexListener radioIndexListener;

        public interface RadioIndexListener {
            /**
             * Called on each selection change, including the default selection made in create.
             */
            void onRadioIndex(int index);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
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

        public Builder setRadioIndexListener(RadioIndexListener listener) {
            radioIndexListener = listener;
            return this;
        }

        public DeleteChooseDialog create() {
            DeleteChooseDialog dialog = new DeleteChooseDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_choose_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.choose_group);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The index is the checked button's position among all of the group's
                    // children, so any non-radio child before it shifts the numbers. A cleared
                    // check passes -1, because findViewById(NO_ID) gives null and
                    // indexOfChild(null) gives -1.
                    if (radioIndexListener != null)
                        radioIndexListener.onRadioIndex(group.indexOfChild(group.findViewById(checkedId)));
                }
            });
            // Set after the listener, so the default choice is reported at once, provided the
            // layout has not already checked this button.
            group.check(R.id.choose_delete);
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.positive_button), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.negative_button), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
