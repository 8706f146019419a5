/*
 * Downloads one file on the IntentService worker thread, then opens the package installer on it.
 * The URL comes from the extra keyed by TAG. The file is written to the app's external files
 * directory and handed to the installer through a FileProvider content URI.
 */
package com.talnovex.CleanSpirit.module.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.talnovex.CleanSpirit.utils.WLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk并打开安装界面
 */
public class DownloadService extends IntentService {
    private static final String TAG = "WClean - DownloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(TAG);
        // The file name is the part after the last slash: a/b/app.apk gives app.apk, and a URL
        // with no slash is used whole.
        File apk = new File(getExternalFilesDir(null), url.substring(url.lastIndexOf("/") + 1));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The nested finally blocks close the output, then the input, then the connection,
            // even when a read or write throws.
            try {
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            WLog.d(TAG, "download fail: " + e.getMessage());
            // On any I/O failure the method returns without starting the installer.
            return;
        }
        // The authority must match a FileProvider declared for the app. The read grant lets the
        // installer open the URI, and NEW_TASK is needed to start an activity from a service.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
