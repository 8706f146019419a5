/*
 * Server communication record. The caller fills in request details, timings and the response
 * through setters, may call encodeCurrentTime, and then serializes. toString writes #SERVERSTATUS
 * and the values as one semicolon-separated line, with unset numbers shown as 0 and unset strings
 * as empty fields.
 */
package com.cyroza.engine.log.entry;

import android.text.TextUtils;

import com.cyroza.engine.device.Md5Util;
import com.cyroza.engine.device.TextUtil;

/**
 *
 * 服务器通讯日志类型
 */
public final class ServerStatusRecord implements Record
{
    /**
     * HTTP status code; it is the only value that also has a getter.
     */
    private int statusCode;

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    private long timestamp;

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    private String processName ;

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    private int retryCount ;

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    private long dnsTime;

    public void setDnsTime(long dnsTime)
    {
        this.dnsTime = dnsTime;
    }

    private String resultCode ;

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * 加密算法时间参数
     */
    private String encodedTime;

    /**
     * 加密当前时间
     */
    public String encodeCurrentTime()
    {
        // Takes the current milliseconds as a decimal string and keeps the middle 16 hex
        // characters of its MD5. The value is stored for toString and also returned, and until
        // this is called the last field stays empty.
        String t = String.valueOf(System.currentTimeMillis());
        encodedTime = Md5Util.md5Half(t);
        return encodedTime;
    }

    private long connectTime;

    public void setConnectTime(long connectTime)
    {
        this.connectTime = connectTime;
    }

    private String url;

    public void setUrl(String url)
    {
        this.url = url;
    }

    private long sendTime ;

    public void setSendTime(long sendTime)
    {
        this.sendTime = sendTime;
    }

    private String host;

    public void setHost(String host)
    {
        this.host = host;
    }

    private long receiveTime ;

    public void setReceiveTime(long receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    private String message;

    public void setMessage(String message)
    {
        this.message = message;
    }

    private long totalTime;

    public void setTotalTime(long totalTime)
    {
        this.totalTime = totalTime;
    }

    private String netType;

    public void setNetType(String netType)
    {
        this.netType = netType;
    }

    private String response;

    public void setResponse(String response)
    {
        // Each carriage return, each line feed and also each '|' is replaced by -hh- separately,
        // so a CRLF pair becomes -hh--hh-. Null and empty values are stored unchanged.
        if (!TextUtils.isEmpty(response))
        {
            this.response = response.replaceAll("[\\r|\\n]", "-hh-");
        }
        else
        {
            this.response = response;
        }
    }

    private String detail;

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public ServerStatusRecord()
    {
    }

    public String serialize()
    {
        return toString();
    }

    public final String toString()
    {
        // timestamp is divided as milliseconds into whole seconds; for example, 61999 becomes 61.
        StringBuffer buff = new StringBuffer();

        // 日志类型（#SERVERSTATUS）
        buff.append("#SERVERSTATUS").append(';');

        // 日志时间（秒）
        buff.append(timestamp / 1000L).append(';');

        // 引擎进程名称
        buff.append(TextUtil.nullToEmpty(processName)).append(';');

        // 错误代码
        buff.append(TextUtil.nullToEmpty(resultCode)).append(';');

        // HTTP Status Code
        buff.append(statusCode).append(';');

        // 重试次数
        buff.append(retryCount).append(';');

        // 请求 URL
        buff.append(TextUtil.nullToEmpty(url)).append(';');

        // 服务器域名
        buff.append(TextUtil.nullToEmpty(host)).append(';');

        buff.append(TextUtil.nullToEmpty(message)).append(';');

        // 网络类型
        buff.append(TextUtil.nullToEmpty(netType)).append(';');

        // DNS耗时
        buff.append(dnsTime).append(';');

        // 连接时长
        buff.append(connectTime).append(';');

        // 发送时长
        buff.append(sendTime).append(';');

        // 接收时长
        buff.append(receiveTime).append(';');

        // 总时长
        buff.append(totalTime).append(';');

        // Response text, already cleaned of line breaks by setResponse.
        buff.append(TextUtil.nullToEmpty(response)).append(';');

        // 错误信息/栈
        if ((resultCode == null) || !resultCode.equals("00000"))
        {
            // detail is written only when resultCode is null or differs from 00000. With 00000
            // this field is empty, but its slot remains.
            buff.append(TextUtil.nullToEmpty(detail));
        }

        // 服务通讯信息加密时间
        buff.append(';').append(TextUtil.nullToEmpty(encodedTime));
        // The separator before encodedTime is always appended, so every record has the same field
        // count whether or not detail was written.
        return buff.toString();
    }
}
