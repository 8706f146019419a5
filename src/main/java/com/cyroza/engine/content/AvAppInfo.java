/*
 * Holds what the scanner knows about one app or APK file: identity, install data, the verdict,
 * hashes, and engine and library versions. Many accessors are aliases over a smaller set of
 * fields. The six level getters and two level setters share one field, as do the scan mode, cloud
 * name, scan time and hash pairs, so a change made through one name shows through all of them. No
 * field is derived from another.
 */
package com.cyroza.engine.content;

import android.graphics.Bitmap;

import java.io.File;

public class AvAppInfo {
    private String packageName;
    /**
     * Path of the APK; getPath and getApkPath both return it, and getFileName takes its last
     * segment.
     */
    private String path;
    private String appName;
    private Bitmap icon;
    private String appVersion;
    private int versionCode;
    private long createTime;
    private long lastUpdateTime;
    /**
     * Also returned by isFile and isApkFile, so those report this same flag; IconLoader and
     * AppActionManager choose their file branch on isFile.
     */
    private boolean inSdcard;
    /**
     * Read by both isSystemApp and isSystem; AppActionManager skips the uninstall screen when it
     * is set.
     */
    private boolean systemApp;
    private String customLabel;
    private String installSource;
    private String installDetail;
    private String virusName;
    // 0 safe, 1 malicious, 2 risky
    private int level;
    /**
     * Stored apart from level, so setting one leaves the other as it was.
     */
    private boolean malicious;
    private String description;
    private boolean checked;
    /**
     * Also returned by getSignature.
     */
    private String fastHash;
    /**
     * Also returned by getSha1.
     */
    private String hash;
    private String libVersion;
    private String engineVersion;
    /**
     * Shared by the scanModel and scanMode accessor pairs.
     */
    private int scanModel;
    /**
     * Written by both setCloudVirusName and setCloudName.
     */
    private String cloudVirusName;
    /**
     * Written by both setCloudScanTime and setScanTime.
     */
    private long cloudScanTime;
    /**
     * Written only by setWhitelisted and read by hasCacheRecord.
     */
    private boolean cacheRecord;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getApkPath() {
        return path;
    }

    /**
     * The name after the last separator, so /data/app/x/base.apk gives base.apk; null when no path
     * is set.
     */
    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isInSdcard() {
        return inSdcard;
    }

    public void setInSdcard(boolean inSdcard) {
        this.inSdcard = inSdcard;
    }

    public boolean isFile() {
        return inSdcard;
    }

    public boolean isApkFile() {
        return inSdcard;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public boolean isSystem() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * Always false, and isLegitimate returns this, so no app counts as official here.
     */
    public boolean isOfficial() {
        return false;
    }

    public boolean isLegitimate() {
        return isOfficial();
    }

    public boolean hasCustomLabel() {
        return customLabel != null;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    public void setInstallDetail(String installDetail) {
        this.installDetail = installDetail;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThreatLevel() {
        return level;
    }

    public void setThreatLevel(int level) {
        this.level = level;
    }

    public int getRiskLevel() {
        return level;
    }

    public int getRiskType() {
        return level;
    }

    public int getDangerLevel() {
        return level;
    }

    public int getResult() {
        return level;
    }

    public boolean isMalicious() {
        return malicious;
    }

    public void setMalicious(boolean malicious) {
        this.malicious = malicious;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFastHash() {
        return fastHash;
    }

    public void setFastHash(String fastHash) {
        this.fastHash = fastHash;
    }

    public String getSignature() {
        return fastHash;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSha1() {
        return hash;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public int getScanModel() {
        return scanModel;
    }

    public void setScanModel(int scanModel) {
        this.scanModel = scanModel;
    }

    public int getScanMode() {
        return scanModel;
    }

    public void setScanMode(int scanMode) {
        this.scanModel = scanMode;
    }

    public String getCloudVirusName() {
        return cloudVirusName;
    }

    public void setCloudVirusName(String cloudVirusName) {
        this.cloudVirusName = cloudVirusName;
    }

    public void setCloudName(String cloudName) {
        this.cloudVirusName = cloudName;
    }

    public long getCloudScanTime() {
        return cloudScanTime;
    }

    public void setCloudScanTime(long cloudScanTime) {
        this.cloudScanTime = cloudScanTime;
    }

    public void setScanTime(long scanTime) {
        this.cloudScanTime = scanTime;
    }

    public boolean hasCacheRecord() {
        return cacheRecord;
    }

    public void setWhitelisted(boolean cacheRecord) {
        this.cacheRecord = cacheRecord;
    }
}
