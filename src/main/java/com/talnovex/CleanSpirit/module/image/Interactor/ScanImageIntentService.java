/*
 * Runs on the IntentService worker thread to walk file paths from ScanSD, keep the ones that look
 * like images, and store them in the cache database. Each accepted file goes through
 * insertOneImageToResultList, which sorts it into mPhotoList or mSmallImageList by size and age
 * and posts a running count for each photo. onHandleIntent then replaces all Photo and
 * SmallImageFile rows with the new lists and posts refresh and completion events. The static
 * isRunning flag is true while one intent is being handled, so other components can poll it. The
 * directory-based start methods feed the same insertion step.
 */
package com.talnovex.CleanSpirit.module.image.Interactor;

import android.app.IntentService;
import android.content.Intent;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanImageOkEvent;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.event.RefreshFragmentImageFormDBEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneImageEvent;
import com.talnovex.CleanSpirit.module.image.bean.SmallImageFile;
import com.talnovex.CleanSpirit.module.launch.bean.LocalImageCacheTable;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * <p>
 * 功能：从指定扩展卡目录查找图片
 * </p>
 */
public class ScanImageIntentService extends IntentService {

    //Tag
    private static final String TAG = "WClean - ScanImageIntentService";
    //Runing State
    private static boolean isRunning = false;
    //PhotoList;
    private ArrayList<Photo> mPhotoList = new ArrayList<>(500);
    //SmallImageList
    private ArrayList<SmallImageFile> mSmallImageList = new ArrayList<>(50);
    //ImageNum;
    private int mImageNum = 0;

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public ScanImageIntentService() {
        super("ScanImageIntentService");
    }

    //------------------------LiftCycle Menthod-----------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        WLog.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WLog.d(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Static, so isRunning() reports this for any caller in the process while the intent is
        // being handled.
        isRunning = true;

        scanImage();
        // Reset after scanning so the next intent's ScanOneImageEvent count starts again at 1.
        mImageNum = 0;
        //delete old data
        long lastNum = CacheDatabase.getLiteOrm().queryCount(Photo.class);
        // Deleting all old Photo rows before saving leaves the table holding only this scan's
        // results.
        if (lastNum > 0) CacheDatabase.getLiteOrm().delete(Photo.class);

        // Saved before the two events below are posted, so a receiver that queries the Photo table
        // sees this scan's rows.
        CacheDatabase.getLiteOrm().save(mPhotoList);
        //refresh ui;
        EventBus.getDefault().post(new RefreshFragmentImageFormDBEvent());
        //send scan ok event
        EventBus.getDefault().post(new ScanImageOkEvent());

        // Cleared because the same service instance may handle further queued intents, and the
        // list would otherwise carry over.
        mPhotoList.clear();

        //save smallImageList;
        if (CacheDatabase.getLiteOrm().queryCount(SmallImageFile.class) > 0L) {
            // Small files are replaced the same way: old rows removed, then this scan's list saved
            // and cleared.
            CacheDatabase.getLiteOrm().delete(SmallImageFile.class);
        }
        CacheDatabase.getLiteOrm().save(mSmallImageList);
        mSmallImageList.clear();

        isRunning = false;
    }

    /**
     * Static read of the flag, so callers need no service instance.
     */
    public static boolean isRunning() {
        WLog.d(TAG, "isRunning -- > ");
        return isRunning;
    }

    /**
     * Filters the paths returned by ScanSD.getSizePahts; the SparseArray is read with get(i),
     * which looks up key i, and a null list under a key is skipped by the inner loop condition.
     */
    private void scanImage() {
        //查找文件
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();

        if (pathList != null) {
            WLog.d(TAG, "scanImage --> begin");
            try {
                for (int i = 0; i < pathList.size(); i++) {
                    for (int j = 0; pathList.get(i) != null && j < pathList.get(i).size(); j++) {
                        if (pathList.get(i).size() > j && pathList.get(i).get(j).getPath() != null) {
                            //judge whether is img
                            //TODO 这里判断是否为图片的逻辑还存在一点问题，未能找到各种定制机的判断方案
                            boolean isSinaPic = FileUtils.isImage(
                                    pathList.get(i).get(j).getPath());
                            // A path counts as an image if it ends with .jpg or .gif or
                            // FileUtils.isImage accepts it; a path containing .prenew is then
                            // rejected, and so is any path containing DCIM. For example, a path
                            // ending in .png is kept only when FileUtils.isImage returns true.
                            boolean isImage = (pathList.get(i).get(j).getPath().endsWith(".jpg") ||
                                    pathList.get(i).get(j).getPath().endsWith(".gif") || isSinaPic);
                            //排除thumb图片
                            if (pathList.get(i).get(j).getPath().contains(".prenew"))
                                isImage = false;
                            //排除camera底下的图片，防止重复添加
                            if (isImage && !pathList.get(i).get(j).getPath().contains("DCIM")) {
                                File file = new File(pathList.get(i).get(j).getPath());
                                insertOneImageToResultList(file);
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // An index error stops the whole walk, but photos already added stay in the lists
                // and are still saved by onHandleIntent.
                e.printStackTrace();
            }
            WLog.d(TAG, "scanImage --> end");
        }
    }

    /**
     * Paths from getImagesRootPath that end in /image2/ are walked through all subfolders, and
     * every other existing path is read one level deep.
     */
    private void startWeChatImages() {
        List<String> rootPaths = getImagesRootPath();
        for (String rootPath : rootPaths) {
            if (SDCardUtils.fileIsExists(rootPath)) {
                //WXImage2目录采用递归查找
                if (rootPath.endsWith("/image2/")) {
                    File root = new File(rootPath);
                    scanImageByRecursion(root);
                } else {
                    //采用单层遍历
                    scanImageInCurentDirectory(rootPath);
                }
            }
        }
    }

    private void startQQImages() {

        // Each fixed folder under the SD card root is scanned one level deep if it exists, and
        // missing folders are skipped.
        List<String> rootPaths = new ArrayList<>(4);
        //QQ photo
        rootPaths.add(SDCardUtils.getSDCardPath() + "/Tencent/MobileQQ/photo");
        //收藏的图片
        rootPaths.add(SDCardUtils.getSDCardPath() + "/Tencent/QQ_Favorite");
        //中转的图片
        rootPaths.add(SDCardUtils.getSDCardPath() + "/Tencent/QQ_Images");
        //QQ接收的文件
        rootPaths.add(SDCardUtils.getSDCardPath() + "/Tencent/QQfile_recv");
        //QQ空间的图片
        rootPaths.add(SDCardUtils.getSDCardPath() + "/Android/data/com.qzone/cache/imageV2");

        for (String rootPath : rootPaths) {
            if (SDCardUtils.fileIsExists(rootPath)) {
                scanImageInCurentDirectory(rootPath);
            }
        }
    }

    private void startSinaImages() {
        //Sina
        if (SDCardUtils.fileIsExists(SDCardUtils.getSDCardPath() + "/sina/weibo/.weibo_pic_new/")) {
            // Unlike the other scanners, this accepts any file whatever its extension, except
            // names containing .gif anywhere.
            File rootdir = new File(SDCardUtils.getSDCardPath() + "/sina/weibo/.weibo_pic_new/");
            File[] files = rootdir.listFiles();
            if (files != null) {
                for (File file : files) {
                    //排除GIF
                    if (!file.getName().contains(".gif"))
                        insertOneImageToResultList(file);
                }
            }
        }
    }

    private void startScanOtherImage() {
        List<String> rootPaths = new ArrayList<>(10);
        //陌陌
        rootPaths.add(SDCardUtils.getSDCardPath() + "/immomo/cache");
        //酷狗
        rootPaths.add(SDCardUtils.getSDCardPath() + "/图片/KugouImages");
        //贴吧
        rootPaths.add(SDCardUtils.getSDCardPath() + "/tieba/togetherhi/image");
        //搜狐切字
        rootPaths.add(SDCardUtils.getSDCardPath() + "/QieZi/pictures");
        //数据库中记录的图片缓存目录
        List<LocalImageCacheTable> list = CacheDatabase
                .getLiteOrm().query(LocalImageCacheTable.class);
        if (list != null) {
            for (LocalImageCacheTable bean : list) {
                // Stored cache paths are appended directly to the SD card root, so each must
                // supply its own leading separator.
                rootPaths.add(SDCardUtils.getSDCardPath() + bean.getPath());
            }
        }
        for (String rootPath : rootPaths) {
            if (SDCardUtils.fileIsExists(rootPath)) {
                scanImageInCurentDirectory(rootPath);
            }
        }
    }

    /**
     * TODO 或许可以写一个 内部类 专门用来获取各种APP的文件缓存目录
     */
    private List<String> getImagesRootPath() {
        // Returns an empty list when the card is unavailable or the base folder is missing;
        // otherwise it holds the base folder, two fixed subfolders of it, and /image/ and /image2/
        // under every subdirectory whose name is exactly 32 characters long.
        List<String> arr = new ArrayList<>(7);
        String path;

        if (SDCardUtils.isSDCardEnable()) {
            path = SDCardUtils.getSDCardPath() + "/tencent/MicroMsg/";
            if (SDCardUtils.fileIsExists(path)) {
                WLog.d(TAG, SDCardUtils.getSDCardPath() + "/tencent/MicroMsg/");
                arr.add(SDCardUtils.getSDCardPath() + "/tencent/MicroMsg/");
                if (arr.size() >= 1) {
                    arr.add(arr.get(0) + "WeiXin/");
                    arr.add(arr.get(0) + "Camera/");
                    File root = new File(arr.get(0));
                    File[] files = root.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory() && file.getName().length() == 32) {
                                arr.add(file.getPath() + "/image/");
                                arr.add(file.getPath() + "/image2/");
                            }
                        }
                    }
                }
            }
        }
        return arr;
    }

    /**
     * Depth-first walk that collects files from every nested folder; the endsWith("jpg") test has
     * no dot, so a name such as photojpg also matches.
     */
    private void scanImageByRecursion(File root) {

        File[] files = root.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanImageByRecursion(file);
                } else {
                    if (file.getPath().endsWith("jpg")) {
                        insertOneImageToResultList(file);
                    }
                }
            }
        }
    }

    /**
     * Uses the same jpg suffix test as the recursive walk, but ignores subfolders.
     */
    private void scanImageInCurentDirectory(String rootPath) {
        File root = new File(rootPath);
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.getPath().endsWith("jpg")) {
                    insertOneImageToResultList(file);
                }
            }
        }
    }

    private void insertOneImageToResultList(File file) {
        //real-time file info
        long date = file.lastModified();
        String path = "file://" + file.getPath();
        long size = file.length();

        //排除 30KB 以下的文件
        if (size < 30 * 1024) {
            //把五天前的小文件放到未使用文件列表里
            if(System.currentTimeMillis() - file.lastModified() > 60L * 60 * 24 * 5 * 1000){
                // Files under 30 * 1024 = 30720 bytes never become photos; they join the small
                // list only when last modified more than 60*60*24*5*1000 = 432,000,000 ms (five
                // days) ago, and are dropped otherwise.
                mSmallImageList.add(new SmallImageFile(file.getAbsolutePath(), file.length(), file.getName()));
            }
            return;
        }

        Date dateObj = new Date(date);
        Calendar ca = Calendar.getInstance();
        ca.setTime(dateObj);

        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, so month runs 0 to 11; on day 5 of the first month of year
        // Y the code is Y*10000 + 0*100 + 5 = Y*10000 + 5, which ImageActivityInteractorImpl
        // divides by 100 to group photos by month.
        date = year * 10000 + month * 100 + day;

        Photo photo = new Photo(path, date, size);

        mPhotoList.add(photo);
        // The pre-increment makes the first accepted photo post a count of 1, so during a scan the
        // posted count equals the size of mPhotoList.
        EventBus.getDefault().post(new ScanOneImageEvent(++mImageNum));
    }

}
