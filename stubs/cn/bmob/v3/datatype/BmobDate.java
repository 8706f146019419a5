/*
 * Stand-in for Bmob's BmobDate: a date in Bmob's "yyyy-MM-dd HH:mm:ss" form, the form in which rows
 * keep createdAt and updatedAt, so that such strings compare in time order.
 */
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate {
    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String getDate() {
        return date;
    }
}
