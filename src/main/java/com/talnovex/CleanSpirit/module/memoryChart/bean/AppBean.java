/*
 * A mutable record of one app's name, system flag, package name and a running memory size in
 * bytes. The presenter creates it with size zero and then calls addSize once per matched process.
 * equals and hashCode compare all four fields, including the size. So a bean's hash changes as its
 * size grows, and it should not be kept in hash-based collections while it is being updated.
 */
package com.talnovex.CleanSpirit.module.memoryChart.bean;

public class AppBean {
    private String appName;
    private boolean isSystemApp;
    private String packageName;
    private long size;

    public AppBean(String appName, boolean isSystemApp, String packageName, long size){
        this.appName = appName;
        this.isSystemApp = isSystemApp;
        this.packageName = packageName;
        this.size = size;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getSize() {
        return size;
    }

    /**
     * Adds to the running total rather than replacing it, so several processes of one app are
     * summed into one bean.
     */
    public void addSize(long size){
        this.size += size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AppBean) {
            AppBean modelTemp = (AppBean) o;
            // Null names on both sides count as equal. A null on one side only makes the beans
            // unequal.
            return getSize() == modelTemp.getSize() &&
                    isSystemApp() == modelTemp.isSystemApp() &&
                    (getPackageName() != null ? getPackageName().equals(modelTemp.getPackageName()) : modelTemp.getPackageName() == null) &&
                    (getAppName() != null ? getAppName().equals(modelTemp.getAppName()) : modelTemp.getAppName() == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = getPackageName() != null ? getPackageName().hashCode() : 0;
        result = 31 * result + (getAppName() != null ? getAppName().hashCode() : 0);
        // Folds the 64-bit size into 32 bits by XOR-ing its high and low halves, the usual
        // long-hash pattern.
        result = 31 * result + (int) (getSize() ^ (getSize() >>> 32));
        result = 31 * result + (isSystemApp() ? 1 : 0);
        return result;
    }
}
