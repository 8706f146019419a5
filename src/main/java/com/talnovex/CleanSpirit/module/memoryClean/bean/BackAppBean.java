/*
 * Holds one running app's summed memory size in bytes, label, icon file path, process names and
 * pids, package name, and two flags (malice and white-listed). It travels between components as a
 * Parcelable: writeToParcel and the private Parcel constructor must handle the fields in the same
 * order. compareTo sorts larger sizes first. Callers build a bean with the public constructor,
 * then grow it with addPids, addProcessNames and addSize as they find more processes for the same
 * app.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BackAppBean implements Comparable<BackAppBean>, Parcelable {

    /**
     * Starts at 0 and only grows through addSize, so it holds the total across every process added
     * to this bean.
     */
    private long size;
    private String name;
    private String iconPath;
    private ArrayList<String> processNames;
    private ArrayList<Integer> pids;
    private String packageName;
    private boolean isMaliceApp;
    private boolean isWhite = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field. Any stored int of 1 or more reads back as true.
     */
    private BackAppBean(Parcel source) {
        size = source.readLong();
        name = source.readString();
        iconPath = source.readString();
        processNames = new ArrayList<>();
        source.readList(processNames, String.class.getClassLoader());
        pids = new ArrayList<>();
        source.readList(pids, Integer.class.getClassLoader());
        packageName = source.readString();
        isMaliceApp = source.readInt() >= 1 ? true : false;
        isWhite = source.readInt() >= 1 ? true : false;
    }

    /**
     * Size starts at 0 and both lists start empty; both flags start false.
     */
    public BackAppBean(String path, String n, String pn) {
        iconPath = path;
        name = n;
        processNames = new ArrayList<>();
        pids = new ArrayList<>();
        packageName = pn;
        isMaliceApp = false;
        isWhite = false;
    }

    /**
     * Gives a positive result when another is larger, so larger apps sort first; for example this
     * at 2 MB and another at 5 MB returns a positive value, placing this after another.
     */
    @Override
    public int compareTo(BackAppBean another) {
        return (int)(another.size - this.size);
    }

    /**
     * Compares size, name, icon path, process names and pids; package name and both flags are
     * ignored. This bean's name and iconPath are dereferenced, so they must be non-null for a
     * BackAppBean argument.
     */
    @Override
    public boolean equals(Object o) {
        boolean as = false;
        if ( o instanceof BackAppBean) {
            as = this.size == ((BackAppBean) o).size
                    && this.name.equals(((BackAppBean) o).name)
                    && this.iconPath.equals(((BackAppBean) o).iconPath)
                    && this.processNames.equals(((BackAppBean) o).processNames)
                    && this.pids.equals(((BackAppBean) o).pids);
        }
        return as;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String path) {
        iconPath = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    /**
     * Returns the bean's own list, so callers that change it change the bean.
     */
    public ArrayList<Integer> getPids() {
        return pids;
    }

    public void addPids(Integer i) {
        pids.add(i);
    }

    public ArrayList<String> getProcessNames() {
        return processNames;
    }

    public void addProcessNames(String n) {
        processNames.add(n);
    }

    public long getSize() {
        return size;
    }

    /**
     * Adds to the running total rather than replacing it.
     */
    public void addSize(long s) {
        size += s;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pn) {
        packageName = pn;
    }

    public boolean isMaliceApp() {
        return isMaliceApp;
    }

    public void setMaliceApp(boolean ml) {
        isMaliceApp = ml;
    }

    public boolean isWhite() {
        return isWhite;
    }

    public void setWhite(boolean iswhite) {
        this.isWhite = iswhite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 ints. The Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(iconPath);
        dest.writeList(processNames);
        dest.writeList(pids);
        dest.writeString(packageName);
        dest.writeInt(isMaliceApp ? 1 : 0);
        dest.writeInt(isWhite ? 1 : 0);
    }

    public static final Parcelable.Creator<BackAppBean> CREATOR = new Creator<BackAppBean>() {
        @Override
        public BackAppBean createFromParcel(Parcel source) {
            return new BackAppBean(source);
        }

        @Override
        public BackAppBean[] newArray(int size) {
            return new BackAppBean[size];
        }
    };

}
