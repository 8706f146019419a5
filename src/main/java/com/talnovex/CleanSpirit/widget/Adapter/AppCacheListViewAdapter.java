/*
 * Draws a sectioned list of cleanable items, with one header per group string and one row per
 * AppData item. bindChildView uses the item's type number as an index into AppType.values(). It
 * casts the item to the matching subclass and passes it to a parse method. That method fills the
 * name, size, advice text and icon views of the row, which may be a recycled one. Residual folders
 * get red must-clean text; every other handled type gets blue recommend-clean text. Icons load
 * through Picasso with its memory cache off, and file icons fall back to bundled images when
 * loading fails.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFoldersData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFilesData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.module.image.bean.SmallImageFilesData;
import com.talnovex.CleanSpirit.module.video.bean.SmallVideoFilesData;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheListViewAdapter extends BaseSectionAdapter<String, AppData> {
    /**
     * Tag for the count messages written through WLog.
     */
    private static final String TAG = "WClean - DepthCleanUpViewAdapter";
    /**
     * Used for string lookups, size formatting and the Picasso loads in the parse methods.
     */
    private Context mContext;

    public AppCacheListViewAdapter(Context context, List<String> group, List<ArrayList<AppData>> child) {
        super(context, group, child);
        mContext = context;
    }


    /**
     * Gives one section per group entry, as the base class does, and also logs the count.
     */
    public int getSectionCount() {
        WLog.d(TAG, "getSectionCount: " + mGroupList.size());
        return mGroupList.size();
    }


    /**
     * A section index past the end of the child list gives 0 rows, so extra groups show only a
     * header.
     */
    public int getCountForSection(int section) {
        int size = 0;
        if (section < mChildList.size()) {
            size = mChildList.get(section).size();
            WLog.d(TAG, "getCountForSection: " + size);
        }
        return size;
    }

    /**
     * 就是拿到groud的view
     */
    protected View bindGroupView(int section, View convertView, ViewGroup parent) {
        // Inflates the header layout only when there is no recycled view; otherwise the old header
        // is filled again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_cache_groud, null);
        }
        // For a section past the end of the group list, the view keeps the text from its last use.
        if (mGroupList.size() > section) {
            TextView ground = (TextView) ViewHolder.get(convertView, R.id.app_cache_type);
            ground.setText(mGroupList.get(section));
        }
        return convertView;
    }

    /**
     * Fills one row from the item at (section, position). Negative or out-of-range indices return
     * the view unchanged, still showing its last item.
     */
    protected View bindChildView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_cache_item, null);
        }
        if (section >= 0 && position >= 0) {
            if (mChildList.size() > section && mChildList.get(section).size() > position) {
                final AppData data = getChildList().get(section).get(position);
                CheckBox checkBox = (CheckBox) ViewHolder.get(convertView, R.id.clean_checkbox);
                // The check state is set on each bind because a recycled row still holds the state
                // of the item it last showed.
                checkBox.setChecked(data.isCheck());
                // The type number is an ordinal, so type 0 picks the first AppType constant. A
                // number outside the enum range throws, and each item's class must match its type
                // or the cast fails. Constants with no case here update only the checkbox.
                switch (AppType.values()[data.getType()]) {
                    case RESIDUAL_FOLDER:
                        parseResidualData((AppResidualData) data, convertView);
                        break;
                    case INSTALLED_APP:
                        parseInstallAppData((AppInstallData) data, convertView);
                        break;
                    case EMPTY_FOLDER:
                        parseEmptyFolderData((EmptyFoldersData) data, convertView);
                        break;
                    case CACHE_FOLDER:
                        parseCacheFolderData((CacheFolderData) data, convertView);
                        break;
                    case LOG_FOLDER:
                        parseLogFolderData((LogFolderData) data, convertView);
                        break;
                    case LOG_FILE:
                        parseLogFileData((LogFilesData) data, convertView);
                        break;
                    case APK_FILE:
                        parseAPKFolder((APKFileData) data, convertView);
                        break;
                    case SMALL_IMAGE:
                        parseSmallImage((SmallImageFilesData) data, convertView);
                        break;
                    case SMALL_VIDEO:
                        parseVideoImage((SmallVideoFilesData) data, convertView);
                        break;

                }
            }
        }
        return convertView;
    }

    /**
     * Shows the folder's last path element, cut by limitStringLength to 16, with its formatted
     * size and a folder icon.
     */
    private void parseLogFolderData(LogFolderData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        // getName returns only the last path element: "/a/b/logs" shows as "logs".
        File dirFile = new File(data.getPath());
        appName.setText(StringUtils.limitStringLength(dirFile.getName(), 16));
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        // NO_CACHE and NO_STORE stop Picasso from reading or writing its memory cache, so the
        // image is decoded again on each bind.
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().into(image);
    }


    /**
     * Shows the installed app's name and size, with its icon file when one is known.
     */
    private void parseInstallAppData(AppInstallData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(data.getAppName());
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        // A null or empty icon path goes straight to the folder image. Otherwise the file is
        // tried, with the folder image used as the error fallback.
        if (data.getIconPath() != null && !data.getIconPath().isEmpty()) {
            Picasso.with(mContext)
                    .load("file://"+data.getIconPath())
                    .error(R.mipmap.ic_folder)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit().into(image);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.ic_folder)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit().into(image);
        }
    }

    private void parseCacheFolderData(CacheFolderData data, View convertView) {
        // The root prefix is cut by length alone, so the path is expected to start with the SD
        // card root. With a root of "/sdcard/" (8 chars), "/sdcard/app/cache" shows as
        // "app/cache". A path no longer than the root shows an empty name.
        String path = "";
        if (data.path.length() > SDCardUtils.getSDCardPath().length()) {
            path = data.path.substring(SDCardUtils.getSDCardPath().length());
        }
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(path);
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().into(image);
    }

    /**
     * Residual rows show the appName field directly and are the only rows marked with red
     * must-clean text.
     */
    private void parseResidualData(AppResidualData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(data.appName);
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.must_clean);
        describe.setTextColor(Color.RED);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().into(image);
    }

    /**
     * The name joins the string R.string.all, the folder count and the string R.string.a. A count
     * of 5 puts "5" between the two strings.
     */
    private void parseEmptyFolderData(EmptyFoldersData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(mContext.getString(R.string.all)
                + data.getNum() + mContext.getString(R.string.a));
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().into(image);
    }

    /**
     * Built like the empty-folder row, but it counts log files and uses the log icon.
     */
    private void parseLogFileData(LogFilesData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(mContext.getString(R.string.all)
                + data.getNum() + mContext.getString(R.string.a));
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_log)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().into(image);
    }

    /**
     * Shows the APK file name cut to 16 chars by limitStringLength. The icon comes from the stored
     * icon path, and the APK image is the error fallback.
     */
    private void parseAPKFolder(APKFileData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        String name=StringUtils.limitStringLength(data.getName(), 16);
        appName.setText(name);
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load("file://" + data.getIconPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .error(R.mipmap.ic_apk)
                .into(image);
    }

    /**
     * The count shown is the size of the file list, not a stored number, so the file list must not
     * be null.
     */
    private void parseSmallImage(SmallImageFilesData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(mContext.getString(R.string.all)
                + data.getFileList().size() + mContext.getString(R.string.a));
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        // If the image file at the icon path cannot be loaded, the bundled image-cache icon is
        // shown instead.
        Picasso.with(mContext)
                .load("file://" + data.getIconPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .error(R.mipmap.ic_image_cache)
                .into(image);
    }

    /**
     * Same as the small-image row but for videos, with the video-cache icon as the fallback.
     */
    private void parseVideoImage(SmallVideoFilesData data, View convertView) {
        TextView appName = (TextView) ViewHolder.get(convertView, R.id.app_name);
        appName.setText(mContext.getString(R.string.all)
                + data.getFileList().size() + mContext.getString(R.string.a));
        TextView cache_folder = (TextView) ViewHolder.get(convertView, R.id.cache_folder);
        cache_folder.setText(Formatter.formatFileSize(mContext, data.getSize()));
        TextView describe = (TextView) ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load("file://" + data.getIconPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .error(R.mipmap.ic_video_cache)
                .into(image);
    }

}
