/*
 * Static helpers: total memory from /proc/meminfo, opening a file in another app, stripping an
 * extension and formatting seconds.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class CommonUtils {
    /** 总内存，单位kB（/proc/meminfo 的 MemTotal） */
    public static long getmem_TOLAL() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line = reader.readLine();
                // Only the first line is read, and every non-digit is removed, so MemTotal:
                // 2048000 kB gives 2048000. An empty file, an I/O error or a bad number returns 0.
                return line == null ? 0 : Long.parseLong(line.replaceAll("\\D+", ""));
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /** 按MIME类型用其他应用打开文件 */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, a short toast is shown.
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** 去掉扩展名的文件名 */
    public static String getFileName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot, such as .nomedia, whole; a.b.mp3 gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 秒数格式化为 mm:ss 或 hh:mm:ss */
    public static String formatTime(int seconds) {
        // 3725 gives 1:02:05 and 125 gives 02:05; the hours are not zero-padded.
        if (seconds >= 3600)
            return String.format(Locale.CHINA, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
