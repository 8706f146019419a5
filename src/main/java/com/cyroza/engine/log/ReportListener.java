/*
 * Callback that receives each log record as it is produced.
 */
package com.cyroza.engine.log;

import com.cyroza.engine.log.entry.Record;

public interface ReportListener
{
    /**
     * 接收一条日志记录
     * @param record 日志记录
     */
    void onRecord(Record record);
}
