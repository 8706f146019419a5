/*
 * Reads the compressible count, the total size and an example path from the launching intent and
 * shows an estimate of the space to be saved. The compress button posts StartCompressEvent and
 * closes. The back key posts CancelCompressEvent, and PhotoAlbumActivity subscribes to both
 * events. The try button opens PhotoTryCompressActivity with the example path.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.PhotoTryCompress.PhotoTryCompressActivity;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.CancelCompressEvent;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.StartCompressEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells how many photos can be compressed and lets the user start or try the compression.
 */
public class PhotoCompressTipActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys that PhotoAlbumActivity fills when it launches this screen.
     */
    public static final String EXTRA_CAN_COMPRESS_NUM = "can_compress_num";
    public static final String EXTRA_TOTAL_SIZE = "total_size";
    public static final String EXTRA_PATH = "path";
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_compress_tip_activity);
        View preview = findViewById(R.id.try_compress);
        preview.setOnClickListener(this);
        findViewById(R.id.compress).setOnClickListener(this);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_PATH);
        int canCompressNum = intent.getIntExtra(EXTRA_CAN_COMPRESS_NUM, 0);
        long totalSize = intent.getLongExtra(EXTRA_TOTAL_SIZE, 0);
        TextView tip = (TextView) findViewById(R.id.compress_tip);

        // The estimate is half the total size; for example, a total of 10 MB is shown as 5 MB.
        String tipMessage = String.format(getString(R.string.save_tip), canCompressNum, Formatter.formatFileSize(this, totalSize / 2));
        tip.setText("      " + tipMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compress:
                // Posts the event before finishing, so the album screen starts compression as this
                // screen closes.
                EventBus.getDefault().post(new StartCompressEvent());
                finish();
                break;
            case R.id.try_compress:
                Intent intent = new Intent(this, PhotoTryCompressActivity.class);
                // The try screen gets the example photo under the key "path".
                intent.putExtra("path", mPath);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the cancel event so the album screen leaves the select mode it entered for this
        // tip.
        EventBus.getDefault().post(new CancelCompressEvent());
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
