/*
 * Measures a QQ data folder with shell du. parseMobileQQ turns the folder's children into du
 * command strings, and startDu runs each one on the thread pool. Each task parses its output into
 * FileBeans stored under its command index in the static sizePaths. A child ending in diskcache
 * gets a command of its own, and other children are batched nine to a command. When the last
 * command's output is stored, a total for the folder's direct children goes to the front of list 0
 * and the listener is called.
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
import java.util.Locale;

public class ScanQQ {
    private static final String TAG = "WClean - ScanQQ";

    /**
     * Command strings in launch order; position is the result index, and the list's size is the
     * completion target.
     */
    private List<String> duList = new LinkedList<>();
    private SparseArray<List<String>> duRetList = new SparseArray<>(200);
    /**
     * Static and shared across instances; also the lock every du task takes.
     */
    private static SparseArray<List<FileBean>> sizePaths = new SparseArray<>(200);
    /**
     * Completed tasks, used only in a log line.
     */
    private int scanCount = 0;
    private ScanListener scanOverListener;
    private String path;
    /**
     * Sum of du sizes of the folder's direct children.
     */
    long totalSize = 0;

    /**
     * Clears commands, results and the total; scanCount and path keep their values.
     */
    public void reset() {
        duList.clear();
        duRetList.clear();
        sizePaths.clear();
        totalSize = 0;
    }

    public int parseMobileQQ(File root) {
        File[] fileList;
        StringBuilder duCmd = new StringBuilder("du -a ");
        fileList = root.listFiles();
        if (fileList != null) {
            path = root.getAbsolutePath();
            // The tenth counted path flushes the nine before it, so twelve children give one
            // command of nine paths and one of three.
            int count = 0, splitNum = 10;//每条du命令最多合并的文件数
            for (File file : fileList) {
                String absPath = file.getAbsolutePath();
                // diskcache is measured alone; its builder always holds a quoted path, so the
                // length check always passes.
                if (absPath.toLowerCase(Locale.CHINA).endsWith("diskcache")) {
                    StringBuilder sb = new StringBuilder("du -a ");
                    sb.append(shellQuote(file.getAbsolutePath()));
                    if (sb.length() > 6) {
                        duList.add(sb.toString());
                    }

                    WLog.d(TAG, "diskcache--> ");
                } else {
                    if (StringUtils.containsChinese(file.getAbsolutePath())) {
                        continue;
                    }
                    ++count;
                    if (count < splitNum) {
                        duCmd.append(shellQuote(file.getAbsolutePath()));
                        duCmd.append(" ");
                    } else {
                        count = 0;
                        if (duCmd.length() > 6) {
                            duList.add(duCmd.toString());
                            duCmd = new StringBuilder("du -a ");
                        }
                        duCmd.append(shellQuote(file.getAbsolutePath()));
                        duCmd.append(" ");
                        count = 1;
                    }
                }
            }
            // Flush the last partial batch; 6 is the length of the bare prefix.
            if (duCmd.length() > 6) {
                duList.add(duCmd.toString());
            }
            return duList.size();
        }

        return 0;
    }

    public void startDu() {
        for (int i = 0; i < duList.size(); i++) {
            WLog.d(TAG, "duList: " + duList.get(i));
        }
        for (int i = 0; i < duList.size(); i++) {
            du(duList.get(i), i);
        }
        // With no commands no task would call back, so the listener is told at once with the
        // current total and lists.
        if (duList.isEmpty() && scanOverListener != null) {
            scanOverListener.onQQScanOver(totalSize, sizePaths);
        }
    }

    //对扫描列表中的每条du命令单独启动一个线程进行扫描
    private void du(final String du, final int index) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                long beginTs = System.currentTimeMillis();
                WLog.d(TAG, "du --> index begin " + index);
                // Runs blocking on a pool thread; null output becomes an empty list so the task
                // still counts.
                List<String> ret = Shell.SH.run(du);
                if (ret == null) ret = new ArrayList<String>();
                // Parsing changes totalSize, the shared lists and the doc list, so it runs inside
                // the shared lock with the result bookkeeping.
                synchronized (sizePaths) {
                    List<FileBean> list = splitList3(ret, index);
                    sizePaths.append(index, list);

                    WLog.d(TAG, "du --> index end " + index + "    " + list.size());
                    //progress
                    ++scanCount;
                    if (scanOverListener != null)
                        scanOverListener.onScanQQCount();

                    WLog.d(TAG, "ScanSDProgress-> " + scanCount + "   " + index + "  " + duList.size());

                    try {
                        // If storing the raw output throws, the task ends without counting toward
                        // completion.
                        duRetList.put(index, ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // The last stored output finishes the scan: a fixed 8 is added to totalSize,
                    // and a FileBean for the whole folder goes to the front of list 0.
                    if (duRetList.size() == duList.size()) {
                        WLog.d(TAG, "du over -->" + duList.size() + " totalSize: " + totalSize  + " path: " + path);
                        totalSize += 8;
                        if (sizePaths.size() > 0 && sizePaths.get(0) != null) {
                            sizePaths.get(0).add(0, new FileBean(totalSize, path));//第一个为总文件夹总值
                        }
                        if (scanOverListener != null)
                            scanOverListener.onQQScanOver(totalSize, sizePaths);
                    }
                }
            }
        });
    }

    /**
     * du lines are size, tab, path: the size comes from the first field and the path from the
     * last. Short lines are skipped, and a non-numeric size is logged and skipped. Only lines that
     * isChildFolder places directly under path add to totalSize, since du's directory lines
     * already include nested sizes.
     */
    private List<FileBean> splitList3(List<String> infoList, int index) {
        List<FileBean> filesList = infoList == null ? null : new ArrayList<FileBean>();
        if (infoList == null) {
            return null;
        } else {
            for (String info : infoList) {
                if (info == null) continue;
                String[] fileInfo = info.split("\t");
                try {
                    if (fileInfo.length >= 2) {
                        Long size = Long.valueOf(fileInfo[0]);
                        String path = fileInfo[fileInfo.length - 1];
                        if (size == null || path == null || path.isEmpty()) {
                            continue;
                        }
                        filesList.add(new FileBean(size, path));

                        if (isChildFolder(this.path, path))
                            totalSize += size;

                        dealWithType(path);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return filesList;
        }
    }

    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Looks only at the part of path past parent's length and returns true when that part has at
     * most one slash. Under /a, /a/b leaves /b (true) and /a/b/c leaves /b/c (false). A remainder
     * with no slash also returns true.
     */
    private boolean isChildFolder(String parent, String path) {
        if (parent == null || path == null || path.length() <= parent.length())
            return false;
        String string = path.substring(parent.length());
        int firstIndex = string.indexOf("/");
        int lastIndex = string.lastIndexOf("/");
        if (firstIndex == lastIndex)
            return true;

        return false;
    }

    /**
     * Anything FileUtils.getFileType doesn't classify as OTHER is added to the application-wide
     * document list.
     */
    private static void dealWithType(String path) {
        FileType type = FileUtils.getFileType(path);
        if (type != FileType.OTHER) {
            WeChatCacheApplication.getDocFileList().add(new DocFileBean(path, type));
        }
    }

    //QQ扫描结果
    public interface ScanListener {
        /**
         * Called once after the last command finishes, or at once from startDu when there are no
         * commands.
         */
        void onQQScanOver(long totalSize, SparseArray<List<FileBean>> sizePaths);
        /**
         * Called once per finished command, inside the lock.
         */
        void onScanQQCount();
    }

    public void setScanOverListener(ScanListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }
}
