/*
 * Device identifier record. collect fills five identifier fields from DeviceIdCache and returns
 * the serialized line, which starts with #ID and lists the fields separated by semicolons.
 */
package com.cyroza.engine.log.entry;

import android.content.Context;

import com.cyroza.engine.identity.DeviceIdCache;
import com.cyroza.engine.device.TextUtil;

/**
 *
 * 设备唯一ID类型
 */
public class DeviceIdRecord implements Record
{
    private String imei;
    private String uid;
    private String androidId;
    private String serialNumber;
    private String hardwareToken;

    public DeviceIdRecord()
    {
    }

    @Override
    public final String serialize()
    {
        return toString();
    }

    /**
     * Each field takes the value of the DeviceIdCache call assigned to it here. The serialized
     * order comes from toString, not from the order of these calls.
     */
    public final String collect(Context context)
    {
        this.androidId = DeviceIdCache.getQuaternaryDeviceId(context);
        this.uid = DeviceIdCache.getTertiaryDeviceId();
        this.imei = DeviceIdCache.getAndroidIdCached(context);
        this.hardwareToken = DeviceIdCache.getSecondaryDeviceId(context);
        this.serialNumber = DeviceIdCache.getPrimaryDeviceId();
        return toString();
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // 日志类型（#ID）
        buffer.append("#ID").append(';');

        // Every slot is written even when its value is null or empty, so the line always has six
        // fields.
        buffer.append(TextUtil.nullToEmpty(imei)).append(';');

        buffer.append(TextUtil.nullToEmpty(uid)).append(';');

        buffer.append(TextUtil.nullToEmpty(androidId)).append(';');

        buffer.append(TextUtil.nullToEmpty(hardwareToken)).append(';');

        buffer.append(TextUtil.nullToEmpty(serialNumber));

        return buffer.toString();
    }
}
