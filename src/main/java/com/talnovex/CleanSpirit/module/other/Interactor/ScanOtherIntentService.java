/*
 * Runs a document scan as a background service: it filters the path lists returned by
 * ScanSD.getSizePahts for document, presentation, spreadsheet and PDF suffixes, builds one
 * OtherData record per match, and replaces every stored OtherData row with the result. Each match
 * posts a running-count event. The end posts RefreshOtherFileEvent, which makes
 * OtherActivityInteractorImpl reload from the database, then ScanFileOkEvent. A static flag
 * reports whether a scan is in progress.
 */
package com.talnovex.CleanSpirit.module.other.Interactor;

import android.app.IntentService;
import android.content.Intent;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanFileOkEvent;
import com.talnovex.CleanSpirit.model.bean.FileType;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.model.event.ScanOneOtherEvent;
import com.talnovex.CleanSpirit.module.other.bean.RefreshOtherFileEvent;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanOtherIntentService extends IntentService {
    private static final String TAG = "WClean - ScanOtherIntentService";

    /**
     * Records found by the current scan; recreated at the start of each intent, so results never
     * carry over between runs.
     */
    private ArrayList<OtherData> mArray;
    /**
     * Static so callers can ask without a service instance; set only for the span of
     * onHandleIntent.
     */
    private static boolean isRunning = false;
    private int mScanNum = 0;
    public ScanOtherIntentService() {
        super("ScanOtherIntentService");

    }
    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;
        mArray = new ArrayList<>(3);
        scanOfficeFile();
        // The counter is reset after the scan, so the next run's first event carries 1 again.
        mScanNum = 0;
        // Old rows are removed before the save, so the table holds only this run's matches; if
        // nothing matched, it ends up empty.
        if (CacheDatabase.getLiteOrm().queryCount(OtherData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(OtherData.class);
        }
        CacheDatabase.getLiteOrm().save(mArray);
        // Posted only after the save, so the interactor's reload sees the new rows.
        EventBus.getDefault().post(new RefreshOtherFileEvent());
        EventBus.getDefault().post(new ScanFileOkEvent());
        WLog.d(TAG, "onHandleIntent finish!");
        isRunning = false;
    }

    public static boolean isRunning() {
        WLog.d(TAG, "isRunning -- > ");
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WLog.d(TAG, "onDestroy");
    }

    /**
     * Reads the lists by index 0 to size-1 and checks suffixes with endsWith, which is
     * case-sensitive: a name ending in .PDF is not matched here.
     */
    private synchronized void scanOfficeFile(){
        SparseArray<List<FileBean>> pathList =  ScanSD.getSizePahts();
        // With no path lists the method adds nothing, and the caller still clears the table.
        if(pathList == null){
           return;
        }
        try {
        for(int i =0;i<pathList.size();i++){
            for(int j =0;pathList.get(i) != null && j<pathList.get(i).size();j++) {
                if (pathList.get(i).get(j) != null) {
                    if (pathList.get(i).get(j).getPath().endsWith(".doc") || pathList.get(i).get(j).getPath().endsWith(".docx")
                            || pathList.get(i).get(j).getPath().endsWith(".wps")) {
                        File file = new File(pathList.get(i).get(j).getPath());
                        // Names containing the excluded plugin marker are skipped in each
                        // category.
                        if (!file.getName().contains("com.tencent.qb.plugin")) {
                            addOneItem(file, FileType.Type.DOC);
                        }
                    } else if (pathList.get(i).get(j).getPath().endsWith(".ppt") || pathList.get(i).get(j).getPath().endsWith(".pptx")
                            || pathList.get(i).get(j).getPath().endsWith(".dps")) {
                        File file = new File(pathList.get(i).get(j).getPath());
                        if (!file.getName().contains("com.tencent.qb.plugin")) {
                            addOneItem(file, FileType.Type.PPT);
                        }
                    }else if (pathList.get(i).get(j).getPath().endsWith(".xls") || pathList.get(i).get(j).getPath().endsWith(".xlsx")
                            || pathList.get(i).get(j).getPath().endsWith(".et")) {
                        File file = new File(pathList.get(i).get(j).getPath());
                        if (!file.getName().contains("com.tencent.qb.plugin")) {
                            addOneItem(file, FileType.Type.XLS);
                        }
                    } else if (pathList.get(i).get(j).getPath().endsWith(".pdf")) {
                        File file = new File(pathList.get(i).get(j).getPath());
                        if (!file.getName().contains("com.tencent.qb.plugin")) {
                            addOneItem(file, FileType.Type.PDF);
                        }
                }
                }

            }
        }

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (NullPointerException e2){
            e2.printStackTrace();
        }
    }
    /**
     * Lists only the direct children of each existing root and matches them by lowercased suffix;
     * a root whose listing comes back null ends the loop, so later roots are not visited.
     */
    private void scanOtherFile(ArrayList<String> arr) {
        for (String rootPath : arr) {
            if (!SDCardUtils.fileIsExists(rootPath)) {
                continue;
            }

            File root = new File(rootPath);
            File[] files = root.listFiles();

            if (files == null) {
                return;
            }
            WLog.d(TAG, "files size: " + files.length);
            for (File file : files) {
                if (file != null) {
                    String suffix = getFileType(file.getName());
                    if (suffix.equals(".doc") || suffix.equals(".docx") || suffix.equals(".wps")) {
                        addOneItem(file, FileType.Type.DOC);
                    } else if (suffix.equals(".ppt") || suffix.equals(".pptx") || suffix.equals(".dps")) {
                        addOneItem(file, FileType.Type.PPT);
                    } else if (suffix.equals(".xls") || suffix.equals(".xlsx") || suffix.equals(".et")) {
                        addOneItem(file, FileType.Type.XLS);
                    } else if (suffix.equals(".pdf")) {
                        addOneItem(file, FileType.Type.PDF);
                    } else {
                        continue;
                    }
                }
            }

        }

        WLog.d(TAG, "scanOtherFile ");
    }

    /**
     * Returns the text from the last dot on, lowercased: 'Notes.Final.DOCX' gives '.docx'. A name
     * with no dot gives a string that matches no category.
     */
    private String getFileType(String url) {
        String fName = url;
        int dotIndex = fName.lastIndexOf(".");
        return dotIndex < 0 ? "" :
                fName.substring(dotIndex, fName.length()).toLowerCase();
    }

    /**
     * Stores the modification time as one integer: year times 10000, plus month times 100, plus
     * day. Calendar months start at 0, hence the +1.
     */
    private void addOneItem(File file, FileType.Type type) {
        Date dateObj = new Date(file.lastModified());
        Calendar ca = Calendar.getInstance();
        ca.setTime(dateObj);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DATE);
        OtherData data = new OtherData(type, file.length(), file.getPath(), year * 10000 + (month+1) * 100 + day,
                CommonUtils.getFileName(file.getName()));
        mArray.add(data);
        WLog.d(TAG, "addOneItem: " + type.ordinal());
        // Pre-increment makes the first event carry 1 and the n-th carry n.
        EventBus.getDefault().post(new ScanOneOtherEvent(++mScanNum));
    }


}
