/*
 * Decodes the image named by the path extra and re-encodes it in memory as JPEG at QUALITY. It
 * then shows the decoded original, the decoded re-encoded bytes and both sizes; nothing is written
 * to storage.
 */
package com.talnovex.CleanSpirit.module.PhotoTryCompress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shows one photo next to the same photo compressed, with both sizes.
 */
public class PhotoTryCompressActivity extends Activity {
    /**
     * JPEG quality passed to Bitmap.compress on its 0 to 100 scale; lower values give smaller
     * output.
     */
    public static final int QUALITY = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_try_compress_activity);
        String path = getIntent().getStringExtra("path");
        // The screen closes at once when the extra is missing or the file cannot be decoded,
        // because decodeFile returns null in that case.
        Bitmap before = path == null ? null : BitmapFactory.decodeFile(path);
        if (before == null) {
            finish();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        before.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] bytes = out.toByteArray();
        ((ImageView) findViewById(R.id.before_img)).setImageBitmap(before);
        ((ImageView) findViewById(R.id.after_img)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        ((TextView) findViewById(R.id.compress_size)).setText(getString(R.string.try_compress_size,
                Formatter.formatFileSize(this, new File(path).length()), Formatter.formatFileSize(this, bytes.length)));
    }
}
