/*
 * Classifies files for the browser, mostly by lower-cased extension and, for the header checks, by
 * the first bytes read from disk. getFileType handles folders first, then known extensions, and
 * sorts everything else into BIG_FIL or OTHER by size. getFileTypeVideo and isImage serve files
 * whose names give no answer; both use readHead, which never throws. copyFile and readHead both
 * release their streams through close.
 */
package com.talnovex.CleanSpirit.utils;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 10 MiB, i.e. 10485760 bytes; only files with an unrecognised extension are measured against
     * it.
     */
    private static final long BIG_FILE_SIZE = 10 * 1024 * 1024;

    public static FileType getFileType(String path) {
        return getFileType(new File(path));
    }

    public static FileType getFileType(File file) {
        if (file.isDirectory())
            return FileType.FOLDER;
        String name = file.getName().toLowerCase();
        // With no dot, lastIndexOf is -1, so the whole name is taken: "readme" yields ext "readme"
        // and falls through, while "Photo.JPG" yields "jpg".
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return FileType.IMAGE;
            case "mp4": case "avi": case "3gp": case "mkv": case "rm": case "rmvb": case "wmv": case "flv": case "mov":
                return FileType.VIDEO;
            case "mp3": case "wav": case "amr": case "aac": case "flac": case "ogg": case "wma": case "m4a": case "ape":
                return FileType.MUSIC;
            case "doc": case "docx":
                return FileType.WORD;
            case "ppt": case "pptx":
                return FileType.PPT;
            case "pdf":
                return FileType.PDF;
            case "xls": case "xlsx":
                return FileType.XLS;
            case "txt":
                return FileType.TXT;
            case "apk":
                return FileType.APK;
        }
        // Reached for any unmatched extension; length() is 0 for a missing file, so that case
        // gives OTHER.
        return file.length() > BIG_FILE_SIZE ? FileType.BIG_FIL : FileType.OTHER;
    }

    /** 按文件头判断视频（ISO 媒体文件的 ftyp 头），否则返回 dflt */
    public static FileType getFileTypeVideo(String path, FileType dflt) {
        byte[] head = readHead(path, 12);
        // Needs a full 12-byte read; the four bytes at offset 4 are compared as text in the
        // platform default charset.
        if (head.length == 12 && new String(head, 4, 4).equals("ftyp"))
            return FileType.VIDEO;
        return dflt;
    }

    /** 按文件头判断图片，用于没有扩展名的图片 */
    public static boolean isImage(String path) {
        byte[] h = readHead(path, 4);
        // Shorter reads count as not an image, even for the signatures checked on two or three
        // bytes; this includes the empty array readHead returns on an I/O error.
        if (h.length < 4)
            return false;
        return (h[0] == (byte) 0xFF && h[1] == (byte) 0xD8)
                || (h[0] == (byte) 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G')
                || (h[0] == 'G' && h[1] == 'I' && h[2] == 'F')
                || (h[0] == 'B' && h[1] == 'M');
    }

    /**
     * Returns at most len bytes from the start of the file, trimmed to what was actually read, so
     * a 3-byte file asked for 12 gives 3 bytes; any IOException, including a missing file, gives
     * an empty array.
     */
    private static byte[] readHead(String path, int len) {
        byte[] head = new byte[len];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int r;
            // read may return fewer bytes than asked, so the loop keeps filling from offset n
            // until len bytes are in or the stream ends.
            while (n < len && (r = in.read(head, n, len - n)) > 0)
                n += r;
        } catch (IOException e) {
            return new byte[0];
        } finally {
            close(in);
        }
        byte[] ret = new byte[n];
        System.arraycopy(head, 0, ret, 0, n);
        return ret;
    }

    /**
     * Copies from into to in 8 KiB chunks, replacing any existing target; the first IOException
     * makes it return false instead of throwing.
     */
    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Tolerates null so the finally blocks still work when a stream never opened; close failures
     * are ignored.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
