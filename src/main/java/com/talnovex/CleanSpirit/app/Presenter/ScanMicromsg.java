/*
 * Measures a MicroMsg folder: 32-character account folders go to ScanMicromsg32 one after another,
 * while every other entry is sized by a single du -a command on the thread pool. Results are
 * merged under this object's lock into sizePaths and totalSize, and the listener gets
 * onMicromsgScanOver once both the du command and every account scan have reported. Call reset,
 * then parseMicromsg, then startDu; parseMicromsg returns the account units plus du commands, as a
 * progress total.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.DocFileBean;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 扫描微信MicroMsg文件夹：32位的账号文件夹依次交给ScanMicromsg32（其结果为静态数组，不能同时扫描），其余子文件夹du扫描
 **/
public class ScanMicromsg implements ScanMicromsg32.ScanListener {
    private static final String TAG = "WClean - ScanMicromsg";
    private String path;
    private List<String> duList = new LinkedList<>();
    private int duOverNum = 0;
    /**
     * Lists of du entries keyed 0, 1, 2 and so on in arrival order; the list at key 0 later gets
     * the folder total at its head.
     */
    private SparseArray<List<FileBean>> sizePaths = new SparseArray<>(200);
    private List<ScanMicromsg32> micromsg32List = new ArrayList<>();
    private int micromsg32OverNum = 0;
    private long totalSize = 0;
    private ScanListener listener;

    /**
     * Clears counters and results but keeps path and listener; needed before reuse because
     * parseMicromsg appends to duList and micromsg32List.
     */
    public void reset() {
        duList.clear();
        duOverNum = 0;
        sizePaths.clear();
        micromsg32List.clear();
        micromsg32OverNum = 0;
        totalSize = 0L;
    }

    public void setScanOverListener(ScanListener listener) {
        this.listener = listener;
    }

    public int parseMicromsg(File dir) {
        int size = 0;
        StringBuilder duCmd = new StringBuilder("du -a ");
        path = dir.getPath();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Account folders are recognised only by a 32-character name; those whose parse
                // returns 0 are dropped and never scanned.
                if (file.isDirectory() && file.getName().length() == 32) {
                    //账号文件夹
                    ScanMicromsg32 scanMicromsg32 = new ScanMicromsg32();
                    int num = scanMicromsg32.parseMicromsg32(file);
                    if (num > 0) {
                        scanMicromsg32.setOnScanOverListener(this);
                        micromsg32List.add(scanMicromsg32);
                        size += num;
                    }
                } else if (!StringUtils.containsChinese(file.getAbsolutePath())) {
                    duCmd.append(shellQuote(file.getAbsolutePath())).append(" ");
                }
            }
            // "du -a " is 6 characters, so the command is stored only if a path was appended. Two
            // accounts parsed as 3 and 2 plus loose files return 3 + 2 + 1 = 6.
            if (duCmd.length() > 6) {
                duList.add(duCmd.toString());
            }
            size += duList.size();
        }
        return size;
    }

    public void startDu() {
        for (int i = 0; i < duList.size(); i++) {
            du(duList.get(i), i);
        }
        // du commands run concurrently, but only the first account scan starts here; the rest are
        // chained from onMicromsg32ScanOver. With nothing to scan, the result is delivered at
        // once.
        if (!micromsg32List.isEmpty()) {
            micromsg32List.get(0).startDu();
        } else if (duList.isEmpty()) {
            scanOver();
        }
    }

    private void du(final String du, final int index) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                WLog.d(TAG, "du --> index begin " + index);
                // splitList treats a null shell result as no lines.
                List<FileBean> list = splitList(Shell.SH.run(du));
                WLog.d(TAG, "du --> index end " + index + "    " + list.size());
                if (listener != null)
                    listener.onScanCount();
                duOver(list);
            }
        });
    }

    /**
     * Synchronized with onMicromsg32ScanOver because du threads and account callbacks update the
     * same counters and array.
     */
    private synchronized void duOver(List<FileBean> list) {
        for (FileBean bean : list) {
            // Only direct children of path are summed, since du -a also lists nested entries whose
            // sizes are already inside their parent's line.
            if (isChildFolder(path, bean.getPath()))
                totalSize += bean.getSize();
        }
        sizePaths.put(sizePaths.size(), list);
        ++duOverNum;
        // Finishes only when every du command and every account scan has reported, whichever comes
        // last.
        if (duOverNum == duList.size() && micromsg32OverNum == micromsg32List.size()) {
            scanOver();
        }
    }

    @Override
    public synchronized void onMicromsg32ScanOver(long size, SparseArray<List<FileBean>> tSizePaths) {
        totalSize += size;
        for (int i = 0; i < tSizePaths.size(); i++) {
            sizePaths.put(sizePaths.size(), tSizePaths.valueAt(i));
        }
        // Empties the passed array after its lists are copied, so the next account scan starts
        // with nothing in it.
        tSizePaths.clear();
        ++micromsg32OverNum;
        // Starts the next account folder in turn; after the last one, the scan ends only if every
        // du command is done.
        if (micromsg32OverNum < micromsg32List.size()) {
            micromsg32List.get(micromsg32OverNum).startDu();
        } else if (duOverNum == duList.size()) {
            scanOver();
        }
    }

    @Override
    public void onScanCount() {
        if (listener != null)
            listener.onScanCount();
    }

    private void scanOver() {
        totalSize += 8;
        // The folder total goes at the head of the first list: a sum of 1000 becomes 1008 and
        // FileBean(1008, path) is inserted at index 0. With no lists, nothing is inserted.
        if (sizePaths.size() > 0) {
            sizePaths.get(0).add(0, new FileBean(totalSize, path));//第一个为总文件夹总值
        }
        WLog.d(TAG, "scan over --> totalSize: " + totalSize + " path: " + path);
        if (listener != null)
            listener.onMicromsgScanOver(totalSize, sizePaths);
    }

    private List<FileBean> splitList(List<String> infoList) {
        List<FileBean> filesList = new ArrayList<>();
        if (infoList != null) {
            for (String info : infoList) {
                // du -a prints size, a tab, then the path; limit 2 keeps tabs inside the path.
                // "12\t/x/a.jpg" gives FileBean(12, /x/a.jpg), while lines with no path or a
                // non-numeric size are skipped.
                String[] fileInfo = info.split("\t", 2);
                try {
                    if (fileInfo.length == 2 && !fileInfo[1].isEmpty()) {
                        filesList.add(new FileBean(Long.parseLong(fileInfo[0]), fileInfo[1]));
                        // Each parsed path is also typed, and types other than OTHER are added to
                        // the shared document list from getDocFileList.
                        dealWithType(fileInfo[1]);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return filesList;
    }

    private static String shellQuote(String arg) {
        // Wraps the path in single quotes and turns each ' into '\'' so the shell sees one literal
        // word; it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private boolean isChildFolder(String parent, String path) {
        // With parent /m: /m/a leaves /a with one slash, so true; /m/a/b leaves /a/b, so false;
        // /mx/a fails the prefix test.
        if (!path.startsWith(parent + "/"))
            return false;
        String string = path.substring(parent.length());
        return string.indexOf("/") == string.lastIndexOf("/");
    }

    private static void dealWithType(String path) {
        FileType type = FileUtils.getFileType(path);
        if (type != FileType.OTHER) {
            WeChatCacheApplication.getDocFileList().add(new DocFileBean(path, type));
        }
    }

    /**
     * onScanCount fires once per finished du command and again for each count forwarded from the
     * account scans.
     */
    public interface ScanListener {
        void onMicromsgScanOver(long totalSize, SparseArray<List<FileBean>> sizePaths);

        void onScanCount();
    }
}
