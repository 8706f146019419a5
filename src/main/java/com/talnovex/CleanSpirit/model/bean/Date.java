/*
 * Wraps an int date so it can be compared, hashed and used as a map or set key; equality, hash and
 * ordering all rely on the int alone.
 */
package com.talnovex.CleanSpirit.model.bean;

public class Date implements Comparable<Date> {


    private int date;

    public Date(int date) {
        this.date = date;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    /**
     * Equal when it is the same object, or another Date holding the same int; null and other types
     * give false.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj ||
                !(obj == null || !(obj instanceof Date)) && ((Date) obj).date == date;
    }

    @Override
    public int hashCode() {
        return date;
    }

    @Override
    public int compareTo(Date date1) {
        int ret;
        if (date > date1.date) {
            ret = 1;
        } else if (date == date1.date) {
            ret = 0;
        } else {
            ret = -1;
        }
        return ret;
    }
}
