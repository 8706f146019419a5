/*
 * Measures a MicroMsg-style chat folder by running shell du commands in parallel, then reports
 * per-file sizes and a folder total. parseMicromsg32 must run first. It turns the folder's
 * children into du command strings: the image2 folder is split into up to four commands and other
 * children are batched four to a command. It returns how many commands it built. startDu then
 * hands each command to the thread pool, and each task parses its output into FileBeans stored
 * under the command's index in the static sizePaths, which is also the lock. When every command
 * has reported, the image2 and folder totals are prepended to list 0 and the listener receives the
 * results.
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

/**
 * 遍历微信文件夹下的以MicroMsg的文件夹，并分子文件夹进行扫描
 **/

public class ScanMicromsg32 {
    private static final String TAG = "WClean - ScanMicromsg32";
    /**
     * Folder given to parseMicromsg32; du lines for its direct children count toward totalSize,
     * and it labels the total FileBean.
     */
    private String path;
    /**
     * du command strings in launch order; a command's position is the index its results are stored
     * under, and the list's size is the count that completion is judged against.
     */
    private List<String> duList = new LinkedList<>();
    /**
     * Raw du output keyed by command index; once it holds as many entries as duList, the scan is
     * complete.
     */
    private SparseArray<List<String>> duRetList = new SparseArray<>(200);
    /**
     * Static, so every instance shares it; the du tasks also synchronize on it, so totals and
     * lists are updated one task at a time.
     */
    private static SparseArray<List<FileBean>> sizePaths = new SparseArray<>(200);
    private long totalSize = 0;
    /**
     * Sum of du sizes for direct children of image2Path; it is folded into totalSize and reported
     * as its own FileBean when the scan ends.
     */
    private long image2Size = 0;
    private ScanListener listener;
    private String image2Path;

    /**
     * Clears commands, shared results and totals so a new parse starts empty; path, image2Path and
     * the listener keep their values.
     */
    public void reset() {
        duList.clear();
        duRetList.clear();
        sizePaths.clear();
        totalSize = 0L;
        image2Size = 0L;
    }

    public void setOnScanOverListener(ScanListener listener) {
        this.listener = listener;
    }

    public int parseMicromsg32(File path) {
        File[] files;
        StringBuilder duCmd = new StringBuilder("du -a ");
        this.path = path.getPath();
        files = path.listFiles();
        if (files != null) {
            // The fifth counted path flushes the four before it and starts a new batch, so
            // children a to f give du -a a b c d, then du -a e f.
            int count = 0, splitNum = 5;//一个文件没几个文件夹，因此每个线程的遍历的文件设为较小的5.
            for (File file : files) {
                String absPath = file.getAbsolutePath();
                // image2 gets commands of its own. When it has children, they are inserted at the
                // head of duList, so their output lands at the lowest indices, including index 0
                // where the totals are later prepended.
                if (absPath.toLowerCase(Locale.CHINA).endsWith("image2")) {
                    image2Path = absPath;
                    List<String> list = getDuCmd5(file);//因为image2文件夹很大，开4个线程扫描
                    duList.addAll(0, list);
                } else {
                    if (absPath.toLowerCase(Locale.CHINA).endsWith("voice2") || StringUtils.containsChinese(file.getAbsolutePath())) {
                        //不扫描voice2目录及含中文的路径
                    } else {
                        ++count;
                        if (count < splitNum) {
                            duCmd.append(shellQuote(file.getAbsolutePath()));
                            duCmd.append(" ");
                        } else {
                            count = 0;
                            // 6 is the length of the bare "du -a " prefix, so only builders
                            // holding at least one path are kept.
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
            }
            // Flush the last, partly filled batch.
            if (duCmd.length() > 6) {
                duList.add(duCmd.toString());
            }
            // The result is the size of duList, which is the number of tasks startDu will launch;
            // it is 0 when the folder can't be listed.
            return duList.size();
        }

        return 0;
    }

    /**
     * Splits the children into four ranges using integer quarters of the array length. For 10
     * entries the bounds are 2, 5 and 7, giving 2, 3, 2 and 3 paths. For 3 entries the first range
     * is empty and is dropped. Paths containing Chinese characters are skipped.
     */
    private List<String> getDuCmd5(File dir) {
        List<String> retList = new ArrayList<>();
        StringBuilder duCmd1 = new StringBuilder("du -a ");
        StringBuilder duCmd2 = new StringBuilder("du -a ");
        StringBuilder duCmd3 = new StringBuilder("du -a ");
        StringBuilder duCmd4 = new StringBuilder("du -a ");

        File[] imgF = dir.listFiles();
        if (imgF != null) {
            for (int i = 0; i < imgF.length; i++) {
                if (!StringUtils.containsChinese(imgF[i].getAbsolutePath())) {
                    if (i < imgF.length / 4) {
                        duCmd1.append(shellQuote(imgF[i].getAbsolutePath()));
                        duCmd1.append(" ");
                    } else if (i < imgF.length * 2 / 4) {
                        duCmd2.append(shellQuote(imgF[i].getAbsolutePath()));
                        duCmd2.append(" ");
                    } else if (i < imgF.length * 3 / 4) {
                        duCmd3.append(shellQuote(imgF[i].getAbsolutePath()));
                        duCmd3.append(" ");
                    } else {
                        duCmd4.append(shellQuote(imgF[i].getAbsolutePath()));
                        duCmd4.append(" ");
                    }
                }
            }
            if (duCmd1.length() > 6) {
                retList.add(duCmd1.toString());
            }
            if (duCmd2.length() > 6) {
                retList.add(duCmd2.toString());
            }
            if (duCmd3.length() > 6) {
                retList.add(duCmd3.toString());
            }
            if (duCmd4.length() > 6) {
                retList.add(duCmd4.toString());
            }
        }
        return retList;
    }

    /**
     * Wraps the path in single quotes and turns each embedded quote into '\'' so the shell sees
     * one literal argument; a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 对MicroMsg文件夹下的每条du命令启动扫描
     */
    public void startDu() {
        // An empty duList launches nothing, so the listener is not called.
        for (int i = 0; i < duList.size(); i++) {
            du(duList.get(i), i);
        }
    }

    //对MicroMsg/的分子文件夹进行扫描
    private void du(final String du, final int index) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                WLog.d(TAG, "du --> index begin " + index);
                // Blocking shell run on a pool thread; a null result becomes empty output so the
                // task still counts toward completion.
                List<String> ret = Shell.SH.run(du);
                if (ret == null) {
                    ret = new ArrayList<>();
                }
                // Parsing updates totalSize, image2Size and the application doc list, so it runs
                // inside the lock together with storing the results.
                synchronized (sizePaths) {
                    List<FileBean> list = splitList3(ret, index);
                    sizePaths.append(index, list);

                    WLog.d(TAG, "du --> index end " + index + "    " + list.size());
                    if (listener != null)
                        listener.onScanCount();

                    try {
                        // If storing the raw output throws, the task ends here without counting
                        // toward completion.
                        duRetList.put(index, ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    //扫描结束
                    if (duRetList.size() == duList.size()) {
                        addImage2();
                        totalSize += 8;
                        if (sizePaths.size() > 0 && sizePaths.get(0) != null) {
                            sizePaths.get(0).add(0, new FileBean(totalSize, path));
                        }
                        if (listener != null)
                            listener.onMicromsg32ScanOver(totalSize, sizePaths);
                    }
                }
            }
        });
    }

    /**
     * Only acts when image2 was found and list 0 exists; it also publishes the number of result
     * lists to ScanSD.micromsg32Num.
     */
    private void addImage2() {
        if (image2Path != null && !image2Path.isEmpty()) {
            if (sizePaths.size() > 0 && sizePaths.get(0) != null) {
                image2Size += 8;
                totalSize += image2Size;
                sizePaths.get(0).add(0, new FileBean(image2Size, image2Path));

                ScanSD.micromsg32Num = sizePaths.size();
            }
        }
    }

    /**
     * Each du line is size, tab, path: the first field becomes the size and the last becomes the
     * path. Lines with fewer than two fields are skipped, and a non-numeric size is logged and
     * skipped. Only direct children add to the totals, because du -a also lists nested entries
     * whose sizes are already inside their parent directory's line.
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
                        if (isChildFolder(image2Path, path))
                            image2Size += size;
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

    /**
     * True when path is exactly one level below parent, i.e. the remainder after parent has a
     * single slash. Under /a, /a/b leaves /b (true) and /a/b/c leaves /b/c (false). The prefix
     * check rejects /ab.
     */
    private boolean isChildFolder(String parent, String path) {
        if (parent == null || path == null || !path.startsWith(parent + "/"))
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
     * document list, so each scan adds entries there.
     */
    private static void dealWithType(String path) {
        FileType type = FileUtils.getFileType(path);
        if (type != FileType.OTHER) {
            WeChatCacheApplication.getDocFileList().add(new DocFileBean(path, type));
        }
    }

    /**
     * onScanCount fires once per finished command, inside the lock. onMicromsg32ScanOver fires
     * once after all commands finish and receives the shared static sizePaths.
     */
    public interface ScanListener {
        void onMicromsg32ScanOver(long totalSize, SparseArray<List<FileBean>> sizePaths);

        void onScanCount();

    }
}
