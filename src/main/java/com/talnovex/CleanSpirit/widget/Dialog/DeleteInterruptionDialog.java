/*
 * Builds the prompt shown for a single possibly useful file during cleaning: a title, a message, a
 * preview image, clean and skip buttons and a back control. The public create overloads differ
 * only in how they fill the preview: an image file through Picasso, a video thumbnail, or an icon
 * resource. Each starts from the private create, which inflates delete_interruption_dialog and
 * wires the listeners. Dialogs are returned unshown.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;

import java.io.File;

/**
 * 清理时遇到可能有用的单个文件：预览，清理或跳过，返回重新选择处理方式
 */
public class DeleteInterruptionDialog extends Dialog {

    public DeleteInterruptionDialog(Context context) {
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
        /**
         * Read when back is clicked, after the dialog is dismissed, so it can be set after create.
         */
        private View.OnClickListener backListener;
        /**
         * Passed to the preview image at create time; if left null, the image has no click
         * handler.
         */
        private View.OnClickListener imageListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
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

        public Builder setBackListener(View.OnClickListener listener) {
            backListener = listener;
            return this;
        }

        public Builder setImageListener(View.OnClickListener listener) {
            imageListener = listener;
            return this;
        }

        /** 预览图片 */
        public DeleteInterruptionDialog create(String imagePath) {
            // Picasso loads off the calling thread, and fit waits until the ImageView is measured,
            // so the preview appears after the dialog lays out; centerInside keeps the whole image
            // visible.
            DeleteInterruptionDialog dialog = create();
            Picasso.with(context).load(new File(imagePath)).fit().centerInside()
                    .into((ImageView) dialog.findViewById(R.id.dialog_image));
            return dialog;
        }

        /** 预览视频缩略图 */
        public DeleteInterruptionDialog createForVideo(String videoPath) {
            // The thumbnail is decoded synchronously on the calling thread; when
            // createVideoThumbnail returns null, the preview stays empty.
            DeleteInterruptionDialog dialog = create();
            ((ImageView) dialog.findViewById(R.id.dialog_image)).setImageBitmap(
                    ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
            return dialog;
        }

        /** 显示文件类型图标 */
        public DeleteInterruptionDialog create(int iconRes) {
            // iconRes must be a drawable resource id; it replaces whatever the layout put in the
            // preview.
            DeleteInterruptionDialog dialog = create();
            ((ImageView) dialog.findViewById(R.id.dialog_image)).setImageResource(iconRes);
            return dialog;
        }

        /**
         * Shares the overload name; this private no-argument form does the common setup, and each
         * public create calls it before setting the image.
         */
        private DeleteInterruptionDialog create() {
            final DeleteInterruptionDialog dialog = new DeleteInterruptionDialog(context);
            // Must come before setContentView, or Dialog throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_interruption_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            dialog.findViewById(R.id.dialog_image).setOnClickListener(imageListener);
            dialog.findViewById(R.id.dialog_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before backListener runs, and back still closes the
                    // dialog when no listener is set.
                    dialog.dismiss();
                    if (backListener != null)
                        backListener.onClick(v);
                }
            });
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.positive_button), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (Button) dialog.findViewById(R.id.negative_button), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
