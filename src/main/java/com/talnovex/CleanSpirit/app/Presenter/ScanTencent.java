/*
 * Sizes a Tencent data folder by handing its MicroMsg and MobileQQ subfolders to ScanMicromsg and
 * ScanQQ and running one background `du -a` shell command over its other subfolders. Call
 * parseTencent first, to build the du command and count the progress units, then call startDu,
 * which launches both kinds of work. Each finished du task and each child scanner's completion
 * callback adds into the size lists and running total while holding this object's monitor.
 * Whichever side finishes last calls scanAllOver, which merges the results, stores the list count
 * in ScanSD and reports to the listener.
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

public class ScanTencent implements ScanMicromsg.ScanListener, ScanQQ.ScanListener {
    private static final String TAG = "WClean - ScanTencent";
    /**
     * du command strings built by parseTencent; each command's position is the index its results
     * are stored under.
     */
    private List<String> duList = new LinkedList<>();
    /**
     * Raw du output per command index; once it holds as many entries as duList, the du side is
     * done.
     */
    private SparseArray<List<String>> duRetList = new SparseArray<>(200);
    /**
     * Parsed size lists keyed by index; the field is static, so every instance shares it and reset
     * clears it for all of them.
     */
    private static SparseArray<List<FileBean>> sizePaths = new SparseArray<>(200);
    private ScanQQ scanQQ = new ScanQQ();
    private ScanMicromsg scanMicromsg = new ScanMicromsg();
    private ScanListener scanOverListener;
    /**
     * Set when every du command has returned, or at startDu when there were none; child callbacks
     * finish the scan only while it is true.
     */
    private boolean isTencentCanOver = false;
    private String path;

    /**
     * Clears the du commands, their outputs, the shared size lists and the total; the child-folder
     * count and the collected child lists are left as they are.
     */
    public void reset() {
        duList.clear();
        duRetList.clear();
        sizePaths.clear();
        mTotalSize = 0;
    }

    /**
     * Child scanners started by parseTencent that have not yet reported; scanAllOver does nothing
     * while this is above zero.
     */
    private int mScanChildFolderCount = 0;
    /**
     * Size lists reported by the child scanners, kept apart until scanAllOver appends them after
     * the du lists.
     */
    private SparseArray<List<FileBean>> mTmpSizePath = new SparseArray<>();
    /**
     * Sum of the du sizes of the direct children of path plus the totals reported by the child
     * scanners.
     */
    private long mTotalSize = 0;


    /**
     * Returns the number of progress units to expect: each child scanner's count plus the number
     * of pending du commands. For a folder holding MicroMsg, MobileQQ and two other folders, that
     * is the two child counts plus 1, because both other folders share one command.
     */
    public int parseTencent(File file) {
        StringBuilder duCmd = new StringBuilder("du -a ");
        int size = 0;
        path = file.getPath();
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                // Matching is on the end of the lower-cased path, so MicroMsg in any casing
                // qualifies.
                if (file1.getAbsolutePath().toLowerCase(Locale.CHINA).endsWith("micromsg")) {
                    scanMicromsg.reset();
                    size += scanMicromsg.parseMicromsg(file1);
                    scanMicromsg.setScanOverListener(this);
                    mScanChildFolderCount++;
                    WLog.d(TAG, "micromsg--> ");
                } else if (file1.getAbsolutePath().toLowerCase(Locale.CHINA).endsWith("mobileqq")) {
                    WLog.d(TAG, "mobileqq--> ");
                    scanQQ.reset();
                    size += scanQQ.parseMobileQQ(file1);
                    scanQQ.setScanOverListener(this);
                    mScanChildFolderCount++;
                } else {
                    // Paths that contain Chinese characters are left out of the du command.
                    if (!StringUtils.containsChinese(file1.getAbsolutePath())) {
                        // Single-quoting keeps spaces and shell characters in a folder name from
                        // splitting or altering the command.
                        duCmd.append(shellQuote(file1.getAbsolutePath())).append(" ");
                    }
                }
            }

            //如果有需要du的文件夹那么开启一个线程去du
            if (duCmd.length() > 6) {
                // Added only when the builder is longer than "du -a " (6 characters), that is,
                // when at least one folder was appended.
                duList.add(duCmd.toString());
            }
            //最后增加du扫描任务的size
            size += duList.size();
        }
        return size;
    }

    /**
     * With no du command and no child scanner, the scan completes at once; otherwise each du
     * command goes to the thread pool under its list index, and then the child scanners start
     * their own work.
     */
    public void startDu() {
        isTencentCanOver = duList.isEmpty();
        if (isTencentCanOver && mScanChildFolderCount <= 0) {
            scanAllOver();
        }
        for (int i = 0; i < duList.size(); i++) {
            du(duList.get(i), i);
        }
        scanQQ.startDu();
        scanMicromsg.startDu();
    }

    private void du(final String du, final int index) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                WLog.d(TAG, "du --> index begin " + index);
                List<String> string = Shell.SH.run(du);
                // A null shell result is treated as empty output, so the task still counts as
                // finished.
                if (string == null) {
                    string = new ArrayList<>();
                }
                // Takes the same monitor as the synchronized child callbacks, so the total and the
                // size lists are updated by one thread at a time.
                synchronized (ScanTencent.this) {
                    List<FileBean> files = splitList3(string, index);
                    sizePaths.append(index, files);
                    WLog.d(TAG, "du --> index end " + index + "    " + files.size());
                    if (scanOverListener != null) {
                        scanOverListener.onScanCount();
                    }

                    try {
                        duRetList.put(index, string);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Completion is judged by count, so whichever du task arrives last, in any
                    // order, closes the du side.
                    if (duRetList.size() == duList.size()) {
                        isTencentCanOver = true;
                        scanAllOver();
                    }
                }
            }
        });

    }


    /**
     * Finishes only when no child scanner is outstanding. Child lists go under the keys that
     * follow the du lists: with du keys 0 and 1, the child lists land at 2, 3 and onward. A
     * FileBean that carries the overall total and the Tencent folder path is then inserted at the
     * head of the list under key 0.
     */
    private void scanAllOver() {
        if (mScanChildFolderCount <= 0) {
            for (int i = 0; i < mTmpSizePath.size(); i++) {
                sizePaths.put(sizePaths.size(), mTmpSizePath.get(i));
            }
            if (sizePaths.size() > 0) {
                sizePaths.get(0).add(0, new FileBean(mTotalSize, path));
            }
            ScanSD.tencentNum = sizePaths.size();
            if (scanOverListener != null) {
                scanOverListener.onTencentScanOver(mTotalSize, sizePaths);
            }
        }
        WLog.d(TAG, "scanAllOver: " + mTotalSize + "  " + sizePaths.size());
    }

    @Override
    public synchronized void onMicromsgScanOver(long totalSize, SparseArray<List<FileBean>> tSizePaths) {
        childScanOver(totalSize, tSizePaths);
    }

    @Override
    public synchronized void onQQScanOver(long totalSize, SparseArray<List<FileBean>> tSizePaths) {
        childScanOver(totalSize, tSizePaths);
    }

    /**
     * Adds one child scanner's total and lists, then finishes the scan if the du side is already
     * done; otherwise the last du task finishes it.
     */
    private void childScanOver(long totalSize, SparseArray<List<FileBean>> tSizePaths) {
        mTotalSize += totalSize;
        for (int i = 0; i < tSizePaths.size(); i++) {
            mTmpSizePath.put(mTmpSizePath.size(), tSizePaths.get(i));
        }
        mScanChildFolderCount--;
        if (isTencentCanOver) {
            scanAllOver();
        }
    }

    /**
     * Forwards a child scanner's progress tick to this object's listener.
     */
    @Override
    public void onScanQQCount() {
        if (scanOverListener != null) {
            scanOverListener.onScanCount();
        }
    }

    @Override
    public void onScanCount() {
        if (scanOverListener != null) {
            scanOverListener.onScanCount();
        }
    }

    /**
     * Parses du output, one "size<TAB>path" line each, into FileBeans, taking the first field as
     * the size and the last field as the path. Lines with fewer than two fields or a non-numeric
     * size are skipped. Each parsed path is also passed to dealWithType.
     */
    private List<FileBean> splitList3(List<String> strList, int index) {
        if (strList == null) {
            return null;
        }
        List<FileBean> list = new ArrayList<>();
        for (String str : strList) {
            if (str != null) {
                String[] strs = str.split("\t");
                Long size = null;
                String path = null;
                try {
                    if (strs.length >= 2) {
                        size = Long.valueOf(strs[0]);
                        path = strs[strs.length - 1];

                        if (size != null && path != null && !path.isEmpty()) {
                            list.add(new FileBean(size, path));
                            // du -a reports each folder's size including everything below it, so
                            // only entries directly under the Tencent folder are summed, which
                            // avoids counting the same bytes twice.
                            if (isChildFolder(this.path, path)) {
                                mTotalSize += size;
                            }
                            dealWithType(path);
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\''; for example,
     * it's becomes 'it'\''s'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * True when child is longer than parent and the remainder holds at most one slash. For parent
     * /a/t, the child /a/t/x leaves /x and counts, while /a/t/x/y leaves /x/y and does not. Only
     * lengths are compared, so child is not checked to start with parent.
     */
    private boolean isChildFolder(String parent, String child) {
        boolean ret = false;
        if (parent != null && child != null && child.length() > parent.length()) {
            String tmp = child.substring(parent.length());
            if (tmp.indexOf("/") == tmp.lastIndexOf("/")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Adds the path with its type to the application's document list when FileUtils classifies it
     * as anything other than OTHER.
     */
    private static void dealWithType(String path) {
        FileType fileType = FileUtils.getFileType(path);
        if (fileType != FileType.OTHER) {
            WeChatCacheApplication.getDocFileList().add(new DocFileBean(path, fileType));
        }
    }

    public void setScanOverListener(ScanListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    /**
     * Receives onScanCount for each finished unit of work and onTencentScanOver with the total and
     * the merged size lists.
     */
    public interface ScanListener {
        void onTencentScanOver(long totalSize, SparseArray<List<FileBean>> sizePaths);

        void onScanCount();
    }

}
