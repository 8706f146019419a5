/*
 * Exception log record that stores a time, a process name and a stack trace. It serializes them as
 * one semicolon-separated line whose trace field is gzip-compressed and Base64-encoded. Values are
 * set through the setters, and serialize and toString return the same text.
 */
package com.cyroza.engine.log.entry;

import android.util.Base64;

import com.cyroza.engine.device.GzipUtil;
import com.cyroza.engine.device.TextUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 *
 * 异常日志类型
 */
public final class ExceptionRecord implements Record
{
    private long timestamp;
    private String processName ;
    private String stackTrace;
    
    public ExceptionRecord()
    {
    }
    
    public String serialize()
    {
        return toString();
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final void setProcessName(String processName)
    {
        this.processName = processName;
    }

    /**
     * Renders the full stack trace, including causes, as printStackTrace writes it. This replaces
     * any trace given earlier to setStackTrace.
     */
    public final void setThrowable(Throwable ta)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ta.printStackTrace(pw);
        pw.close();
        stackTrace = sw.toString();
    }

    public final void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    public final String toString()
    {
        StringBuffer buff = new StringBuffer();

        // 日志类型（#EXCEPTION）
        buff.append("#EXCEPTION").append(';');

        // 日志时间（秒）
        buff.append(timestamp / 1000L).append(';');

        // 引擎进程名称
        buff.append(TextUtil.nullToEmpty(processName)).append(';');

        // 堆栈内容（GZIP＋Base64步骤）
        String trace = stackTrace;
        // A null or empty trace leaves the last field empty. Otherwise the trace bytes, in the
        // default charset, are gzipped and Base64-encoded without line breaks, so the encoded
        // field contains no newline.
        do
        {
            if (trace == null || trace.length() == 0)
            {
                break;
            }

            final Charset charset = Charset.defaultCharset();
            byte[] data = GzipUtil.gzip(trace.getBytes(charset));
            if (data == null)
            {
                trace = null;
                break;
            }

            trace = Base64.encodeToString(data, Base64.NO_WRAP);
        }
        while (false);
        buff.append(TextUtil.nullToEmpty(trace));

        return buff.toString();
    }
}
