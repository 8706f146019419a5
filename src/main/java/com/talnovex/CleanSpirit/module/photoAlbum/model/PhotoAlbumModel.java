/*
 * Scans the device's JPEG and PNG images on a background thread and groups them under date titles
 * for the photo album screen. scanPhoto loads the localized titles into static fields, then starts
 * ScanPhoto. ScanPhoto walks a MediaStore cursor newest first and skips small files. It files each
 * remaining photo under the first title whose check matches, trying isToday, then isThisWeek, then
 * isThisMonth, and preselects large photos not yet recorded as compressed. The parallel title and
 * photo lists, the compressible count, a sample path and the total byte size go back to the
 * presenter, called from the scan thread.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.HasCompressImageBean;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.PhotoChildData;
import com.talnovex.CleanSpirit.module.photoAlbum.presenter.PhotoAlbumPresenter;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoAlbumModel {


    private static final String TAG = "WClean - PhotoAlbumModel";

    /**
     * Localized group titles, shared by all instances; scanPhoto fills them before starting the
     * thread that reads them.
     */
    private static String TODAY;

    private static String LAST_WEEK;

    private static String LAST_MONTH;

    /**
     * Receives the scan result; onScanPhoto is invoked on the scan thread, not the UI thread.
     */
    private PhotoAlbumPresenter mPresenter;

    public PhotoAlbumModel(PhotoAlbumPresenter presenter) {
        super();

        mPresenter = presenter;

    }

    /**
     * The titles are loaded before start() so the scan thread sees them; each call starts a new,
     * independent scan thread.
     */
    public void scanPhoto(Context context) {
        TODAY = context.getString(R.string.today);
        LAST_WEEK = context.getString(R.string.last_week);
        LAST_MONTH = context.getString(R.string.last_month);
        new ScanPhoto(context).start();
    }

    /**
     * 该日期是否在当前日期
     *
     * @param date
     * @return
     */
    private boolean isToday(Date date) {

        boolean ret = false;

        // Builds midnight of the current day (milliseconds are left as they were) and returns true
        // for any date strictly after it: 09:15 today is true, 23:59 yesterday is false.
        Calendar current = Calendar.getInstance();
        Calendar today = Calendar.getInstance(); //今天

        today.set(Calendar.YEAR, current.get(Calendar.YEAR));//得到是哪一年
        today.set(Calendar.MONTH, current.get(Calendar.MONTH));//月份
        today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
        today.set(Calendar.HOUR_OF_DAY, 0);//小时
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        current.setTime(date);

        if (current.after(today)) {
            ret = true;
        } else ret = false;

        return ret;
    }

    /**
     * 该日期是否在当前星期
     *
     * @param date
     * @return
     */
    private boolean isThisWeek(Date date) {
        boolean ret = false;

        Calendar current = Calendar.getInstance();
        // The reference point is now moved back one week-of-month, set to midnight; any date after
        // it counts. It is only reached for dates that failed isToday.
        Calendar lastWeek = Calendar.getInstance(); //前一周

        lastWeek.set(Calendar.YEAR, current.get(Calendar.YEAR));//得到是哪一年
        lastWeek.set(Calendar.MONTH, current.get(Calendar.MONTH));//月份
        lastWeek.set(Calendar.WEEK_OF_MONTH, current.get(Calendar.WEEK_OF_MONTH) - 1);
        lastWeek.set(Calendar.HOUR_OF_DAY, 0);//一天的哪一个小时
        lastWeek.set(Calendar.MINUTE, 0);
        lastWeek.set(Calendar.SECOND, 0);

        current.setTime(date);

        if (current.after(lastWeek)) {
            ret = true;
        } else ret = false;

        return ret;
    }

    /**
     * 该日期是否在当前月份
     *
     * @param date
     * @return
     */
    private boolean isThisMonth(Date date) {
        boolean ret = false;

        Calendar current = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.YEAR, current.get(Calendar.YEAR));//得到是哪一年
        // Goes back one month keeping today's day number, so on the 20th the reference is the 20th
        // of the previous month at midnight; in January the month becomes -1, which the lenient
        // Calendar rolls into December of the previous year.
        lastMonth.set(Calendar.MONTH, current.get(Calendar.MONTH) - 1);//前一个月
        lastMonth.set(Calendar.HOUR_OF_DAY, 0);
        lastMonth.set(Calendar.MINUTE, 0);
        lastMonth.set(Calendar.SECOND, 0);

        current.setTime(date);


        if (current.after(lastMonth)) {
            ret = true;
        } else ret = false;

        return ret;

    }

    private class ScanPhoto extends Thread {

        /**
         * Opened by initCursor and closed by unInitCursor; stays null when the query returns null.
         */
        private Cursor mCursor;

        /**
         * Parallel to mChildList: the photos at index i of mChildList belong to the title at index
         * i here.
         */
        private ArrayList<String> mGroupList;

        private ArrayList<ArrayList<PhotoChildData>> mChildList;

        private Context mContext;

        /**
         * Sums the sizes of grouped photos only; skipped or unparsed files are not counted.
         */
        private long mTotalSize;

        public ScanPhoto(Context context) {
            mContext = context;
        }


        @Override
        public void run() {
            super.run();

            initCursor();

            // When the query returns null, the scan ends without calling the presenter; the
            // finally block closes the cursor even if scanImage throws.
            if (mCursor != null) {

                try {
                    scanImage();
                } finally {
                    unInitCursor();
                }

            }
        }

        private void initCursor() {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = mContext.getContentResolver();

            // All columns, restricted to the two MIME types and ordered by DATE_MODIFIED
            // descending, so newer photos are met first and their titles become the earlier
            // groups.
            mCursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        private void unInitCursor() {
            mCursor.close();
        }

        private void scanImage() {

            mGroupList = new ArrayList<>();

            mChildList = new ArrayList<>();

            // Stays empty when no photo qualifies for compression.
            String examplePath = "";
            int canCompressNum = 0;

            while (mCursor.moveToNext()) {

                //获取图片的路径
                String path = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));

                File file = new File(path);

                // 100 * 2 * 1024 = 204800 bytes; files of that size or less, including missing
                // files whose length is 0, are neither listed nor counted.
                if (file.length() <= 100 * 2 * 1024) {
                    continue;
                }

                PhotoChildData data = new PhotoChildData(file.lastModified(), "file:///" + path, file.length());

                // Formats the modification time with the resource pattern and parses it back with
                // the fixed pattern below, truncating to minutes; if the resource text does not
                // parse, date stays null and the photo is left out of every list.
                String convertDate = new SimpleDateFormat(
                        mContext.getString(R.string.date_format), Locale.CANADA).format(file.lastModified());

                Date date = null;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                        Locale.CANADA);
                try {
                    date = sdf.parse(convertDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    String title;
                    // Checks run from narrowest to broadest, so a photo from today gets TODAY even
                    // though it would also pass the week and month checks.
                    if (isToday(date)) {
                        title = TODAY;  //当天更改的显示今天
                    } else if (isThisWeek(date)) {
                        title = LAST_WEEK; //如果是当前星期
                    } else if (isThisMonth(date)) {
                        title = LAST_MONTH; //如果是当前月
                    } else {
                        title = new SimpleDateFormat(
                                mContext.getString(R.string.date_format2), Locale.CANADA).format(file.lastModified());
                    }

                    // Linear lookup by title; a new title appends an empty child list at the same
                    // index to keep both lists parallel.
                    if (!mGroupList.contains(title)) {
                        mGroupList.add(title);
                        mChildList.add(new ArrayList<PhotoChildData>(10));
                    }

                    mChildList.get(mGroupList.indexOf(title)).add(data);

                    // One database lookup per photo; any row with this path means the presenter
                    // already compressed it.
                    List<HasCompressImageBean> list = CacheDatabase.getLiteOrm().
                            query(new QueryBuilder(HasCompressImageBean.class)
                                    .where("_path=?", new String[]{file.getPath()}));

                    boolean hasCompress = false;
                    if (list != null) {
                        if (list.size() > 0) {
                            hasCompress = true;
                        }
                    }

                    // 1024 * 500 = 512000 bytes; larger photos not yet compressed are preselected,
                    // while photos between 204800 and 512000 bytes are listed but left unselected.
                    if (file.length() > 1024 * 500 && !hasCompress) {
                        canCompressNum++;
                        data.setSelect(true);

                        if (examplePath.isEmpty()) {
                            examplePath = file.getPath();
                            WLog.d(TAG, "scanImage: " + examplePath);
                        }
                    }

                    mTotalSize += file.length();
                }

            }

            // Runs on the scan thread; the presenter moves the result to the main thread.
            mPresenter.onScanPhoto(mGroupList, mChildList, canCompressNum, examplePath, mTotalSize);
        }
    }
}
