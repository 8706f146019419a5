/*
 * Holds the core log settings: output tags, log directory, file limit, upload policy and upload
 * URL. create derives these values from a Context, and toLogSettings copies every field into a
 * DefaultLogConfig for the logging code to use.
 */
package com.cyroza.engine.log;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.util.UrlConfig;

import java.io.File;

/**
 *
 * 核心日志模块（新）基本配置项
 */
public final class CoreLogConfig
{
    /**
     * AVLog性能日志的输出TAG
     */
    private String profileLogTag;

    /**
     * AVLog异常日志的输出Tag
     * 默认为 EXCEPTION_AVL_LOG
     */
    private String exceptionLogTag;

    /**
     * 核心日志所在目录路径
     */
    private String logDir;

    /**
     * 核心日志保留的最大文件数量
     * 默认为100
     */
    private int maxFileSize;

    /**
     * 核心日志上传的控制策略
     */
    private SendPolicy sink;

    /**
     * 核心日志上传的URL（附带渠道号与包名参数）
     */
    private String uploadUrl;

    /**
     * 核心日志上传的渠道号
     */
    private String channel;

    private String packageName;

    private Class profileClass;

    private Class exceptionClass;

    public CoreLogConfig()
    {

    }

    /**
     * Each field is assigned to the new DefaultLogConfig one at a time, so a field added to this
     * class must also be added here or it is dropped. profileClass and exceptionClass stay null
     * for configs built by create.
     */
    public final DefaultLogConfig toLogSettings()
    {
        DefaultLogConfig settings = new DefaultLogConfig();

        settings.fileKeyword = exceptionLogTag;
        settings.defaultTag = profileLogTag;
        settings.logDir = logDir;
        settings.maxFiles = maxFileSize;
        settings.sendPolicy = sink;
        settings.registryKey = packageName;
        settings.reportKey = uploadUrl;
        settings.deviceTag = channel;
        settings.versionInfoClass = profileClass;
        settings.deviceInfoClass = exceptionClass;
        return settings;
    }

    public static CoreLogConfig create(Context context)
    {
        // getDir creates the private app directory if it does not exist yet. The log path is that
        // directory plus a native_log subfolder.
        final String logDir = context.getDir("avl", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "native_log";
        final String channel = UrlConfig.getLogUploadChannel(context);
        final String uploadBaseUrl = UrlConfig.getLogUploadUrl(context);
        String uplaodUrl = null;
        // The URL is built only when a base URL exists; otherwise uploadUrl stays null. For base
        // B, channel c1 and package p the result is B?channel=c1&pkg=p. A null channel or package
        // leaves that value empty.
        if (!TextUtils.isEmpty(uploadBaseUrl))
        {
            final String pkgName = context.getPackageName();
            StringBuffer buffer = new StringBuffer();
            buffer.append(uploadBaseUrl).append("?channel=");
            buffer.append(channel == null ? "" : channel).append("&pkg=");
            buffer.append(pkgName == null ? "" : pkgName);

            uplaodUrl = buffer.toString();
        }

        CoreLogConfig rt = new CoreLogConfig();
        rt.profileLogTag = "PROFILE_AVL_LOG";
        rt.exceptionLogTag = "EXCEPTION_AVL_LOG";
        rt.packageName = "com.cyroza.engine";
        rt.logDir = logDir;
        rt.maxFileSize = 100;
        rt.sink = new SendQuota();
        rt.uploadUrl = uplaodUrl;
        rt.channel = channel;

        return rt;
    }
}
