/*
 * Groups several voice-cache folder paths into a single AppData entry that starts unchecked. Its
 * size is built up by repeated setTotalSize calls.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp.bean;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

import java.util.List;

public class WeChatVoiceCacheFolderData extends AppData{
    private List<String> paths;
    private int num;

    /**
     * paths must not be null, since its size is read here; isCheck starts false, unlike the image
     * variant.
     */
    public WeChatVoiceCacheFolderData(List<String> paths) {
        this.paths = paths;
        num = paths.size();
        type = AppType.WE_CHAT_VOICE_CACHE_FOLDER.ordinal();
        isCheck=false;
    }

    @Override
    public String getPath() {
        return null;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Reads the size of the current list, so the count follows setPaths.
     */
    public int getNum() {
        return paths.size();
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getTotalSize() {
        return size;
    }

    /**
     * Accumulates into the inherited size, so two calls with 200 and 30 leave getTotalSize at 230.
     */
    public void setTotalSize(long totalSize) {
        this.size += totalSize;
    }
}
