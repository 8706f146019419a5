/*
 * Checked exception with a message plus a separate detail string that stays null until setDetail
 * is called.
 */
package com.cyroza.engine.report.error;

public final class ReportException extends Exception
{
    private String detail;

    public ReportException(String detailMessage)
    {
        super(detailMessage);
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }
}
