/*
 * Device and app information record. collect gathers the UID, the channel, the app key, the OS
 * build strings, the model and a hex timestamp, then returns the line from toString. That line is
 * #INFO followed by eight semicolon-separated fields, with null or the text null written as empty.
 */
package com.cyroza.engine.log.entry;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyroza.engine.appconfig.AppConfig;
import com.cyroza.engine.device.TextUtil;
import com.cyroza.engine.security.AVLA;

/**
 *
 * 设备信息类型
 */
public class InfoRecord implements Record
{
    private static String cachedUid = "";
    private String uid;
    private String timeHex;
    private String channel;
    private String appInfo;
    private String osVersion;
    private String deviceModel;
    private String sdkVersion;
    private String extra;

    public InfoRecord()
    {
    }

    /**
     * Uses cachedUid when it holds a real value; otherwise it asks AVLA for the local UID. An
     * empty answer becomes errUID_Java, so the result is never null or empty.
     */
    public static String getUid()
    {
        String result = null;
        do
        {
            if (!TextUtils.isEmpty(cachedUid) && !"errUID_Java".equals(cachedUid))
            {
                result = cachedUid;
            }
            else
            {
                result = AVLA.getInstance().getLocalUID();
                if (TextUtils.isEmpty(result))
                {
                    result = "errUID_Java";
                }
            }
        }
        while (false);

        return result;
    }

    public final String serialize()
    {
        return toString();
    }

    public final String collect(Context context, String channel)
    {
        this.uid = getUid();
        // Milliseconds are turned into rounded seconds and written as lowercase hex without a
        // prefix; for example, 4096 seconds gives 1000.
        this.timeHex = Long.toHexString(Math.round(System.currentTimeMillis() / 1000d));
        this.channel = channel;
        this.appInfo = AppConfig.getAppKey(context);
        
        StringBuffer buffer = new StringBuffer();
        // osVersion has the form release/brand/display, with slashes rather than semicolons
        // between its parts.
        buffer.append(Build.VERSION.RELEASE).append('/');
        buffer.append(Build.BRAND).append('/');
        buffer.append(Build.DISPLAY);
        this.osVersion = buffer.toString();

        this.deviceModel = Build.MODEL;
        this.sdkVersion = "1.6.6";
        this.extra = "";

        return toString();
    }

    @Override
    public String toString()
    {
        String rt = "#INFO";
        rt += ";" + TextUtil.nullToEmpty(uid);
        rt += ";" + TextUtil.nullToEmpty(this.channel);
        rt += ";" + TextUtil.nullToEmpty(this.osVersion);
        rt += ";" + TextUtil.nullToEmpty(this.deviceModel);
        rt += ";" + TextUtil.nullToEmpty(this.appInfo);
        rt += ";" + TextUtil.nullToEmpty(this.timeHex);
        rt += ";" + TextUtil.nullToEmpty(this.sdkVersion);
        rt += ";" + TextUtil.nullToEmpty(this.extra);

        return rt;
    }
}
