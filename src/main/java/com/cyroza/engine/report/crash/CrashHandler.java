/*
 * Uncaught-exception handler that installs itself as the process default when it is constructed
 * and keeps the previous default. On a crash it renders the stack trace into an ExceptionRecord,
 * which the logger keeps when the trace contains the filter keyword, and passes the throwable on to
 * that previous handler.
 */
package com.cyroza.engine.report.crash;

import android.text.TextUtils;

import com.cyroza.engine.log.Logger;
import com.cyroza.engine.log.entry.ExceptionRecord;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String filterKeyword;

    public CrashHandler() {
        filterKeyword = null;
        // The previous handler is saved before it is replaced, because uncaughtException forwards
        // every crash to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        return CrashHandlerHolder.instance;
    }

    public synchronized void setFilterKeyword(String keyword) {
        // After this call filterKeyword always equals keyword, including when keyword is null.
        if ((filterKeyword == null) || (keyword == null) || (!keyword.equals(filterKeyword))) {
            filterKeyword = keyword;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ExceptionRecord record = new ExceptionRecord();
        record.setTimestamp(System.currentTimeMillis());

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();

        String content = sw.toString();
        record.setStackTrace(content);

        if (!TextUtils.isEmpty(content) && (filterKeyword != null) && content.contains(filterKeyword)) {
            Logger.logRecord(record);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
