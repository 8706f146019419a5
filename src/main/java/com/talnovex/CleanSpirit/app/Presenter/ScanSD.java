/*
 * Scans the whole SD card. getDuList builds shell du commands for the card's top-level entries,
 * launches each on the thread pool, and starts a separate ScanTencent scan for the tencent folder.
 * Root tasks and Tencent callbacks synchronize on this instance, update shared counters and post a
 * ScanSDProgressEvent as commands finish. isRootCanOver marks that the root commands are done, and
 * mScanChildFolderCount counts pending Tencent scans. Whichever side finishes last merges the
 * Tencent lists into sizePaths and posts ScanSDCardOKEvent. Results, progress and flags are
 * static, so other classes read them without an instance.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.DocFileBean;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.app.bean.ScanSDProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

//SD卡扫描,存储空间扫描
public class ScanSD implements ScanTencent.ScanListener {
    private static final String TAG = "WClean - ScanSD";

    /**
     * Root du commands; position is the result index, and the list's size is both the completion
     * target and part of the progress denominator.
     */
    private List<String> duList = new LinkedList<>();
    private SparseArray<List<String>> duRetList = new SparseArray<>(200);
    /**
     * Root lists are stored under their command index, and Tencent lists are appended after them
     * once everything finishes.
     */
    private static SparseArray<List<FileBean>> sizePaths = new SparseArray<>(200);
    private static boolean isScanOver = false;
    /**
     * True from getDuList until scanOver or reset.
     */
    private static boolean isScanning = false;
    /**
     * Written by ScanMicromsg32 when its scan finishes.
     */
    public static int micromsg32Num = 0;
    public static int tencentNum = 0;
    //微信子文件记录
    public static List<String> micromsg32Paths = new ArrayList<>();
    private ScanTencent scanTencent = new ScanTencent();
    /**
     * Count of parsed FileBeans over root and Tencent lists.
     */
    private static long totalFileNum;
    private static float progress;
    /**
     * Sum of command counts returned by parseTencent; added to duList.size() to form the progress
     * denominator.
     */
    private int tencentSize = 0;
    /**
     * Tencent scans started and not yet reported: incremented per tencent folder, decremented in
     * onTencentScanOver.
     */
    private int mScanChildFolderCount = 0;
    /**
     * Set once every root command has stored its output, or at once when there are none.
     */
    private boolean isRootCanOver = false;
    /**
     * Tencent lists held until both sides are done, keyed 0, 1, 2 in arrival order.
     */
    private SparseArray<List<FileBean>> mTmpSizePath = new SparseArray<>();

    private int tencentScanCount = 0;
    private int scanCount = 0;
    private long starTime = 0L;

    public static boolean isScanning() {
        WLog.d(TAG, "isScanning " + ScanSD.isScanning);
        return isScanning;
    }

    public static void reset() {
        isScanning = false;
    }

    /**
     * parseRoot must run before scanTencent.startDu, because parseRoot is what hands ScanTencent
     * its folder and registers this class as its listener.
     */
    public void getDuList() {
        isScanOver = false;
        progress = 0;
        totalFileNum = 0;
        isScanning = true;
        scanTencent.reset();

        duList.clear();
        sizePaths.clear();
        duList.addAll(parseRoot());
        starTime = System.currentTimeMillis();
        //SD首个目录扫描
        for (int i = 0; i < duList.size(); i++) {
            du(duList.get(i), i);
        }
        // With no root commands no task will set isRootCanOver, so it is set here; if no Tencent
        // scan is pending, the scan finishes immediately.
        if (duList.isEmpty()) {
            isRootCanOver = true;
            if (mScanChildFolderCount <= 0) {
                scanAllOver();
                scanOver(starTime);
            }
        }

        //Tencent目录扫描
        scanTencent.startDu();
    }

    public static SparseArray<List<FileBean>> getSizePahts() {
        return sizePaths;
    }

    /**
     * For the SD card root's children: a path ending in tencent (any case) goes to ScanTencent,
     * and paths with Chinese characters are skipped. The rest are batched nineteen per command,
     * since the twentieth counted path flushes the batch.
     */
    private List<String> parseRoot() {
        File root = new File(SDCardUtils.getSDCardPath());
        File[] fileList;
        fileList = root.listFiles();
        List<String> retList = new ArrayList<>();
        if (fileList != null) {
            StringBuilder duCmd = new StringBuilder("du -a ");
            int count = 0, splitNum = 20;
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                if (file.getAbsolutePath().toLowerCase(Locale.CHINA).endsWith("tencent")) {
                    tencentSize += scanTencent.parseTencent(file);
                    scanTencent.setScanOverListener(this);
                    ++mScanChildFolderCount;
                } else {
                    if (StringUtils.containsChinese(fileList[i].getAbsolutePath())) {
                        continue;
                    }
                    // A path containing any of these names is appended to the pending batch, which
                    // is emitted right away: with a and b pending, DCIM yields du -a a b DCIM.
                    // count is not reset, so the next batch is shorter by the paths already
                    // counted, e.g. 17 instead of 19.
                    if (fileList[i].getAbsolutePath().contains("alipay") || fileList[i].getAbsolutePath().contains("Android")
                            || fileList[i].getAbsolutePath().contains("sina") || fileList[i].getAbsolutePath().contains("QQBrowser")
                            || fileList[i].getAbsolutePath().contains("netease") || fileList[i].getAbsolutePath().contains("DCIM")
                            || fileList[i].getAbsolutePath().contains("ColorOS") || fileList[i].getAbsolutePath().contains("UCDownload")) {
                        duCmd.append(shellQuote(fileList[i].getAbsolutePath()));
                        if (duCmd.length() > 6) {
                            retList.add(duCmd.toString());
                        }
                        duCmd = new StringBuilder("du -a ");
                        continue;
                    }
                    ++count;
                    if (count < splitNum) {
                        duCmd.append(shellQuote(fileList[i].getAbsolutePath()));
                        duCmd.append(" ");
                    } else {
                        count = 0;
                        if (duCmd.length() > 6) {
                            retList.add(duCmd.toString());
                            duCmd = new StringBuilder("du -a ");
                        }
                        duCmd.append(shellQuote(fileList[i].getAbsolutePath()));
                        duCmd.append(" ");
                        count = 1;
                    }
                }
            }
            if (duCmd.length() > 6) {
                retList.add(duCmd.toString());
            }
        }
        return retList;
    }

    /**
     * Single-quotes the path and rewrites embedded quotes as '\'' so the shell treats it as one
     * argument.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    @Override
    public synchronized void onTencentScanOver(long totalSize, SparseArray<List<FileBean>> sizePaths) {
        for (int i = 0; i < sizePaths.size(); i++) {
            mTmpSizePath.put(mTmpSizePath.size(), sizePaths.get(i));
        }
        --mScanChildFolderCount;
        if (isRootCanOver) {
            scanAllOver();//根目录的所有扫描都结束，复制到sizePaths
            scanOver(starTime);
        }
    }

    /**
     * Merges only when no Tencent scan is pending. Each held list is put into sizePaths under key
     * sizePaths.size(), and its length is added to totalFileNum.
     */
    private void scanAllOver() {
        if (mScanChildFolderCount <= 0) {
            for (int i = 0; i < mTmpSizePath.size(); i++) {
                if (mTmpSizePath.get(i) != null) {
                    totalFileNum += mTmpSizePath.get(i).size();
                    sizePaths.put(sizePaths.size(), mTmpSizePath.get(i));
                }
            }
        }
        WLog.d(TAG, "scanAllOver: " + sizePaths.size());
    }

    @Override
    public synchronized void onScanCount() {
        ++tencentScanCount;
        progress = ((float) scanCount + tencentScanCount) / (((float) duList.size()) + tencentSize);
        progress *= 100;
        EventBus.getDefault().post(new ScanSDProgressEvent((int) progress));
    }

    public static long getTotalFileNum() {
        return totalFileNum;
    }

    public static float getProgress() {
        return progress;
    }

    private void du(final String du, final int index) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                WLog.d(TAG, "du --> index begin " + index);
                // Null output is passed on; splitList3 here returns an empty list for it.
                List<String> ret = Shell.SH.run(du);
                WLog.d(TAG, "du --> index end " + index);
                // Same monitor as the synchronized callbacks, so root results, Tencent callbacks
                // and the shared counters are never updated concurrently.
                synchronized (ScanSD.this) {
                    List<FileBean> list = splitList3(ret, index);

                    totalFileNum += list.size();//计算扫描文件数量
                    sizePaths.append(index, list); //根目录节点保存

                    //progress
                    ++scanCount;
                    progress = ((float) scanCount + tencentScanCount) / (((float) duList.size()) + tencentSize);
                    progress *= 100;
                    EventBus.getDefault().post(new ScanSDProgressEvent((int) progress));

                    try {
                        // On failure the scan is reported finished straight away.
                        duRetList.put(index, ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                        scanOver(starTime);
                        return;
                    }

                    //扫描结束
                    if (duRetList.size() == duList.size()) {
                        WLog.d(TAG, "du over ~~~~~~~~~~~~~" + duList.size());
                        isRootCanOver = true;
                        if (mScanChildFolderCount <= 0) {
                            scanAllOver();
                            scanOver(starTime);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports whole elapsed seconds: a start at 10,000 ms and an end at 14,500 ms gives 4.
     */
    private void scanOver(long begin) {
        long costTime = (System.currentTimeMillis() - begin) / 1000;
        EventBus.getDefault().post(new ScanSDCardOKEvent(costTime));
        WLog.d(TAG, "costTime: " + costTime);
        ScanSD.isScanOver = true;
        ScanSD.isScanning = false;
    }

    public static boolean isSCanOver() {
        return isScanOver;
    }

    /**
     * Turns size-tab-path lines into FileBeans without totalling. Null input yields an empty list,
     * short lines are skipped, and a non-numeric size is logged and skipped.
     */
    private List<FileBean> splitList3(List<String> infoList, int index) {
        List<FileBean> filesList = infoList == null ? null : new ArrayList<FileBean>();
        if (infoList == null) {
            return new ArrayList<FileBean>();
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
     * Anything FileUtils.getFileType doesn't classify as OTHER is added to the application-wide
     * document list.
     */
    private static void dealWithType(String path) {
        FileType type = FileUtils.getFileType(path);
        if (type != FileType.OTHER) {
            WeChatCacheApplication.getDocFileList().add(new DocFileBean(path, type));
        }
    }
}
