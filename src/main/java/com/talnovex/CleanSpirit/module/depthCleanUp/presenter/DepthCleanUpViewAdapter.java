/*
 * Turns grouped deep clean-up scan results into list rows. Each section header shows one string
 * from the group list. Each child row shows one AppData entry: its checkbox state, a display name,
 * a formatted size, a clean-advice label and an icon. bindChildView turns the entry's integer type
 * into an AppType constant and casts the entry to the matching subclass before passing it to a
 * parse method, so the type code and the concrete class must agree or the cast throws. Every parse
 * method writes into the same row views, looked up through ViewHolder, so each one must set every
 * field to overwrite what a recycled row still shows.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp.presenter;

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
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.module.appCache.model.ADFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFoldersData;
import com.talnovex.CleanSpirit.module.appCache.model.ImageCacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.TmpFolderData;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.WeChatImageCacheFolderData;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.WeChatVoiceCacheFolderData;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Section adapter with String headers and AppData rows; the group and child lists are inherited
 * from BaseSectionAdapter and read here by index.
 */
public class DepthCleanUpViewAdapter extends BaseSectionAdapter<String, AppData> {
    private static final String TAG = "WClean - DepthCleanUpViewAdapter";
    /**
     * Kept for size formatting, string lookups and Picasso loads in the parse methods.
     */
    private Context mContext;

    /**
     * groupList and childList are parallel by index: section i gets its header from
     * groupList.get(i) and its rows from childList.get(i).
     */
    public DepthCleanUpViewAdapter(Context context, List<String> groupList, List<ArrayList<AppData>> childList) {
        super(context, groupList, childList);
        mContext = context;
    }

    @Override
    public int getSectionCount() {
        WLog.d(TAG, "getSectionCount: " + mGroupList.size());
        return mGroupList.size();
    }

    @Override
    public int getCountForSection(int section) {
        int totalCount = 0;
        // A section with no matching child list reports zero rows instead of throwing. For
        // example, with three headers and two child lists, section 2 returns 0.
        if (section < mChildList.size()) {
            totalCount = mChildList.get(section).size();
            WLog.d(TAG, "getCountForSection: " + totalCount);
        }
        return totalCount;
    }

    @Override
    protected View bindGroupView(int section, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to recycle; a recycled view is reused and its
        // text is overwritten below.
        if ((convertView) == null) {
            convertView = mInflater.inflate(R.layout.app_cache_groud, null);
        }
        // If section is past the end of the group list, the header keeps whatever text the
        // recycled or freshly inflated view already had.
        if(mGroupList.size() > section) {
            TextView ground = ViewHolder.get(convertView, R.id.app_cache_type);
            ground.setText(mGroupList.get(section));
        }
        return convertView;
    }

    @Override
    protected View bindChildView(int section, int child, View convertView, ViewGroup parent) {

        if ((convertView) == null) {
            convertView = mInflater.inflate(R.layout.app_cache_item, null);
        }
        // Out-of-range indices return the view untouched, so it may still show a previous entry's
        // content.
        if(section >= 0 && child >= 0 && mChildList.size() > section && mChildList.get(section).size() > child){

            AppData data = getChildList().get(section).get(child);

            //check
            CheckBox checkBox = ViewHolder.get(convertView, R.id.clean_checkbox);
            // Set on every bind so a recycled row does not keep another entry's checked state.
            checkBox.setChecked(data.isCheck());

            //update UI
            switch(AppType.values()[data.getType()]){

                // The type code is used as an ordinal index into AppType.values(). A code outside
                // that range throws ArrayIndexOutOfBoundsException. A constant with no case here
                // leaves the row's name, size, label and icon as the recycled view had them.
                case EMPTY_FOLDER:
                    parseEmptyFolderData((EmptyFoldersData)data, convertView);
                    break;
                case WE_CHAT_IMAGE_CACHE_FOLDER:
                    parseWeChatImageFolderData((WeChatImageCacheFolderData)data, convertView);
                    break;
                case WE_CHAT_VOICE_CACHE_FOLDER:
                    parseWeChatVoiceFolderData((WeChatVoiceCacheFolderData)data, convertView);
                    break;
                case CACHE_FOLDER:
                    parseCacheFolderData((CacheFolderData)data, convertView);
                    break;
                case LOG_FOLDER:
                    parseLogFolderData((LogFolderData)data, convertView);
                    break;
                case IMAGE_CACHE_FOLDER:
                    parseImageCacheFileData((ImageCacheFolderData)data, convertView);
                    break;
                case TMP_FOLDER:
                    parseTempCacheFileData((TmpFolderData)data, convertView);
                    break;
                case APK_FILE:
                    parseAPKFolder((APKFileData)data, convertView);
                    break;
                case ADVERTISE_FOLDER:
                    parseADFolder((ADFolderData)data, convertView);
                    break;
            }
        }
        return convertView;
    }

    /**
     * The name is the last segment of the entry's path, passed through
     * StringUtils.limitStringLength with a limit of 16. For a path "/sdcard/x/ads", File.getName
     * gives "ads".
     */
    private void parseADFolder(ADFolderData data, View convertView) {
        //name
        TextView name = ViewHolder.get(convertView, R.id.app_name);
        File file = new File(data.getPath());
        name.setText(StringUtils.limitStringLength(file.getName(), 16));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        // Formatter.formatFileSize turns the byte count into a locale-aware string with a unit,
        // using the context's resources.
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        // NO_CACHE and NO_STORE keep this bundled icon out of Picasso's memory cache for both
        // reads and writes. fit() scales it to the ImageView's measured size, so the load waits
        // until the view is laid out.
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * Same layout as the ad folder row: trimmed last path segment, path size, blue recommend
     * label, folder icon.
     */
    private void parseLogFolderData(LogFolderData data, View convertView) {
        //name
        TextView name = ViewHolder.get(convertView, R.id.app_name);
        File file = new File(data.getPath());
        name.setText(StringUtils.limitStringLength(file.getName(), 16));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * Image cache row, filled the same way as the log folder row.
     */
    private void parseImageCacheFileData(ImageCacheFolderData data, View convertView) {
        //name
        TextView name = ViewHolder.get(convertView, R.id.app_name);
        File file = new File(data.getPath());
        name.setText(StringUtils.limitStringLength(file.getName(), 16));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * Temp folder row, filled the same way as the log folder row.
     */
    private void parseTempCacheFileData(TmpFolderData data, View convertView) {
        //name
        TextView name = ViewHolder.get(convertView, R.id.app_name);
        File file = new File(data.getPath());
        name.setText(StringUtils.limitStringLength(file.getName(), 16));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    private void parseCacheFolderData(CacheFolderData data, View convertView) {
        String name = "";
        // The SD card root is removed by length only. With a root of "/storage/emulated/0" (19
        // characters), "/storage/emulated/0/app/cache" becomes "/app/cache". A path no longer than
        // the root leaves the name empty. Unlike the other rows, this name is not length-limited.
        if(data.path.length() > SDCardUtils.getSDCardPath().length()){
            name = data.path.substring(SDCardUtils.getSDCardPath().length());
        }
        //name
        TextView text = ViewHolder.get(convertView, R.id.app_name);
        text.setText(name);

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * One row stands for a whole set of empty folders. The name is the "all" string, then the
     * folder count, then the "a" string. With 5 paths this is getString(all) + "5" + getString(a).
     */
    private void parseEmptyFolderData(EmptyFoldersData data, View convertView) {
        //name
        TextView text = ViewHolder.get(convertView, R.id.app_name);
        text.setText(mContext.getString(R.string.all) + data.getPaths().size() + mContext.getString(R.string.a));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        // The size is fixed at zero bytes rather than read from the entry.
        size.setText(Formatter.formatFileSize(mContext, 0));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * Shows a count of paths like the empty-folder row, but the size comes from getTotalSize
     * across all of them.
     */
    private void parseWeChatImageFolderData(WeChatImageCacheFolderData data, View convertView) {
        //name
        TextView text = ViewHolder.get(convertView, R.id.app_name);
        text.setText(mContext.getString(R.string.all) + data.getPaths().size() + mContext.getString(R.string.a));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getTotalSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.can_clean);
        // This is the only row type that uses the can_clean text and red colour; every other
        // branch uses the blue recommend_clean label.
        describe.setTextColor(Color.RED);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * Same count and total-size layout as the WeChat image row, but with the blue recommend_clean
     * label.
     */
    private void parseWeChatVoiceFolderData(WeChatVoiceCacheFolderData data, View convertView) {
        //name
        TextView text = ViewHolder.get(convertView, R.id.app_name);
        text.setText(mContext.getString(R.string.all) + data.getPaths().size() + mContext.getString(R.string.a));

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getTotalSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        Picasso.with(mContext)
                .load(R.mipmap.ic_folder)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }

    /**
     * The name comes from the entry's own getName, not from a file path, and is limited to 16
     * through StringUtils.limitStringLength.
     */
    private void parseAPKFolder(APKFileData data, View convertView) {
        //name
        TextView name = ViewHolder.get(convertView, R.id.app_name);
        String appName = StringUtils.limitStringLength(data.getName(), 16);
        name.setText(appName);

        //size
        TextView size = ViewHolder.get(convertView, R.id.cache_folder);
        size.setText(Formatter.formatFileSize(mContext, data.getSize()));

        //describe
        TextView describe = ViewHolder.get(convertView, R.id.clean_describe);
        describe.setText(R.string.recommend_clean);
        describe.setTextColor(Color.BLUE);

        //icon
        ImageView iv = ViewHolder.get(convertView, R.id.app_icon);
        // This is the only branch that loads ic_apk instead of the folder icon.
        Picasso.with(mContext)
                .load(R.mipmap.ic_apk)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .into(iv);
    }
}
