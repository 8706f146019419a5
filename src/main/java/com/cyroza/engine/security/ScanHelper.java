package com.cyroza.engine.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import com.cyroza.engine.appconfig.AppConfig;
import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.util.ScanResultParser;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.scan.AppInfoBuilder;
import com.cyroza.engine.scan.AppInfoCache;
import com.cyroza.engine.scan.ScanHandler;
import com.cyroza.engine.scan.SignatureMatcher;
import com.cyroza.engine.scan.UiHandler;
import com.cyroza.engine.cloud.CheckResult;
import com.cyroza.engine.cloud.CloudManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanHelper {
    private List flaggedApps = new ArrayList();     // saved to the scan cache when the scan ends
    private String sigLibVersion; //signature library version of the current scan
    private Context appContext = null;
    private CloudManager apkScanner;
    private List scanPaths;
    private HashMap signatureMap;
    private UiHandler uiHandler = null;
    private List whiteList;
    private List threatApps = new ArrayList();
    private final ScanDecider scanDecider;
    private ScanHandler scanHandler = null;
    private SignatureMatcher signatureMatcher;
    private int scanMode = -1;
    private int ignoreFlags = 0;

    public ScanHelper(Context context) {
        this.init(context);
        this.scanDecider = null;
    }

    public ScanHelper(Context context, ScanHandler handler) {
        this.scanHandler = handler;
        this.init(context);
        this.scanDecider = null;
    }

    public ScanHelper(Context context, ScanHandler handler, ScanDecider decider) {
        this.scanHandler = handler;
        this.init(context);
        this.scanDecider = decider;
    }

    public ScanHelper(Context context, ScanDecider decider) {
        this.init(context);
        this.scanDecider = decider;
    }

    /**
     * Adds the apps from the AppInfoCache to the threat list, clears the scan state, stores the results,
     * removes cached results of other library versions and flushes the AppInfoCache.
     */
    private void saveResults() {
        CopyOnWriteArrayList cachedApps = AppInfoCache.getInstance().getAppList();
        if (cachedApps != null && cachedApps.size() > 0) {
            Iterator outer = cachedApps.iterator();

            while(outer.hasNext()) {
                AvAppInfo cachedInfo = (AvAppInfo)outer.next();
                String packageName = cachedInfo.getPackageName();
                if (packageName != null) {
                    Iterator inner = this.threatApps.iterator();
                    boolean present = false;

                    while(inner.hasNext()) {
                        AvAppInfo otherInfo = (AvAppInfo)inner.next();
                        if (TextUtils.equals(otherInfo.getPackageName(), packageName)) {
                            present = true;
                        }
                    }

                    if (!present) {
                        this.threatApps.add(cachedInfo);
                    }
                }
            }
        }

        this.whiteList.clear();
        this.signatureMap.clear();
        this.scanPaths.clear();
        ScanRecordStore store = new ScanRecordStore(this.appContext);
        store.replaceAllScanInfo(this.threatApps);
        store.deleteScanCacheNotLibVer(this.sigLibVersion);
        AppInfoCache.getInstance().flush();
    }

    private void sendMessage(int what, int arg1, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        // -10086 means "no arg1"
        if (arg1 != -10086) {
            message.arg1 = arg1;
        }

        if (obj != null) {
            message.obj = obj;
        }

        if (this.scanHandler != null) {
            this.scanHandler.sendMessage(message);
        }

    }

    private void init(Context context) {
        this.appContext = context.getApplicationContext();
        this.scanPaths = new ArrayList();
    }

    /**
     * Saves all flagged apps to the scan cache.
     */
    private void saveFlagged() {
        new ScanRecordStore(this.appContext).saveScanCache(this.flaggedApps);
    }

    /**
     * Collects the apk paths of all installed packages and, if enabled, starts the cloud scan of those paths
     * with #{CloudManager}.
     * @return the installed packages without any of the ignore flags, or all installed packages if no
     * ignore flags are set
     */
    public List getInstalledPackages() {
        List packages = null;
        if (this.appContext != null) {
            PackageManager packageManager = this.appContext.getPackageManager();
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            int flags = this.ignoreFlags;
            if (installedPackages != null) {
                packages = new ArrayList();
                for (PackageInfo packageInfo : installedPackages) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    this.scanPaths.add(applicationInfo.sourceDir);
                    if ((applicationInfo.flags & flags) <= 0) {
                        packages.add(packageInfo);
                    }
                }
            }
            if (AppConfig.isEnabled()) {
                this.apkScanner = new CloudManager(this.appContext, this.scanPaths);
                this.apkScanner.startScan();
            }

            if (this.ignoreFlags == 0) {
                packages = installedPackages;
            }
        }

        return packages;
    }

    /**
     * Returns null and prints stacktrace if app with input {packageName} does not exist.
     * @param packageName package name of application to check existence
     * @return null if no app found or the #PackageInfo if it exists
     */
    public PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        if (this.appContext != null) {
            PackageManager packageManager = this.appContext.getPackageManager();

            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return packageInfo;
    }

    /**
     * @param packageInfo the model for an android app
     * @return the path of where the apk for {packageInfo} is on disk. null if packageInfo is null
     */
    public String getPackagePath(PackageInfo packageInfo) {
        return packageInfo != null ? packageInfo.applicationInfo.sourceDir : null;
    }

    /**
     * Returns the source directories collected by getInstalledPackages.
     */
    public List getScanPaths() {
        return scanPaths;
    }

    public void installEnd(AvAppInfo appInfo, String virusName) {
        if (this.uiHandler != null) {
            appInfo.setVirusName(virusName);
            int priority = this.scanDecider == null ? ScanResultParser.classifyResult(virusName) : this.scanDecider.decide();
            appInfo.setThreatLevel(priority);
            (new ScanRecordStore(this.appContext)).saveScanInfo(appInfo);
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = appInfo;
            this.uiHandler.sendMessage(msg);
            AppInfoCache cache = AppInfoCache.getInstance();
            if (cache.isCacheEnabled()) {
                cache.addApp(appInfo);
            }
        }
    }

    public AvAppInfo installStart(PackageInfo packageInfo, String path, String installSource, String installDetail) {
        AvAppInfo result = null;
        AvAppInfo appInfo = AppInfoBuilder.buildAppInfo(packageInfo, this.appContext.getPackageManager());
        if (appInfo != null) {
            appInfo.setInstallSource(installSource);
            appInfo.setInstallDetail(installDetail);
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = appInfo;
            this.uiHandler.sendMessage(msg);
            this.whiteList = (new ScanRecordStore(this.appContext)).getWhiteListPaths();
            // if found on whitelist, stop scanning and mark as clean (0)
            if (this.whiteList.contains(appInfo.getPackageName())) {
                msg = Message.obtain();
                msg.what = 5;
                appInfo.setThreatLevel(0);
                msg.obj = appInfo;
                this.uiHandler.sendMessage(msg);
            } else {
                result = appInfo;
            }
        }

        return result;
    }

    public void onCrash() {
        this.sendMessage(6, -10086, null);
    }

    public void scanCount(int count) {
        this.sendMessage(1, count, null);
    }

    /**
     * Signal scan has finished and archive results.
     */
    public void scanFinished() {
        this.saveFlagged();
        this.saveResults();
        this.sendMessage(5, -10086, null);
    }

    /**
     * Classifies {scanResult} and stores the app in the #threatApps list if the threat level is above
     * clean (0). Also sends the results as a message to #scanHandler
     *
     * @param appInfo the package model of the apk being scanned
     * @param scanResult will write result as virusName if {scanResult} is not null and doesn't start with White
     */
    public void scanSingleEnd(AvAppInfo appInfo, String scanResult) {
        if (scanResult != null && !scanResult.startsWith("White")) {
            appInfo.setVirusName(scanResult);
        }

        int threatLevel = this.scanDecider == null ? ScanResultParser.classifyResult(scanResult) : this.scanDecider.decide();
        appInfo.setThreatLevel(threatLevel);
        if (threatLevel > 0) {
            this.threatApps.add(appInfo);
        }

        this.sendMessage(3, -10086, appInfo);
        if (appInfo.isMalicious()) {
            this.flaggedApps.add(appInfo);
        }

    }

    /**
     * Prepares a single app for scanning and reports it to the scan handler. The result is taken from the
     * whitelist, the cloud lookup or the scan cache where possible.
     * @param packageInfo package information, may be null
     * @param packageName the package name of the app
     * @param installSource
     * @param installDetail
     * @return the app info if the app still has to be scanned, otherwise null
     */
    public AvAppInfo scanSingleing(PackageInfo packageInfo, String packageName, String installSource, String installDetail) {
        AvAppInfo appInfo = null;
        if (packageName != null && packageInfo != null) {
            appInfo = AppInfoBuilder.buildAppInfo(packageInfo, this.appContext.getPackageManager());
            packageName = appInfo.getPackageName();
            sendMessage(7, -10086, appInfo);
        } else if (packageName != null) {
            appInfo = new AvAppInfo();
            appInfo.setPackageName(packageName);
            appInfo.setMalicious(true);
            this.sendMessage(7, -10086, appInfo);
        }

        if (appInfo != null) {
            appInfo.setInstallSource(installSource);
            appInfo.setInstallDetail(installDetail);
            appInfo.setLibVersion(this.sigLibVersion);
            appInfo.setScanMode(this.scanMode);
            boolean shouldScan = true;
            if (this.scanDecider != null) {
                shouldScan = this.scanDecider.shouldScan();
            }

            if (!shouldScan) {
                appInfo.setChecked(false);
                this.sendMessage(3, -10086, appInfo);
                appInfo = null;
            } else {
                if (packageName != null && this.whiteList != null) {
                    shouldScan = this.whiteList.contains(packageName);
                } else {
                    shouldScan = false;
                }

                if (shouldScan) {
                    appInfo.setChecked(false);
                    this.sendMessage(3, -10086, appInfo);
                    appInfo = null;
                } else {
                    String signature = appInfo.getSignature();
                    boolean hasCachedRecord = false;
                    AvAppInfo cachedInfo = this.signatureMatcher.match(appInfo);
                    if (cachedInfo != null) {
                        hasCachedRecord = true;
                    }

                    CheckResult checkResult = null;
                    shouldScan = true;
                    if (AppConfig.isEnabled() && EnvironmentCheck.isReady(this.appContext)) {
                        if (this.apkScanner != null) {
                            checkResult = this.apkScanner.getResult(signature);
                        }
                    }

                    String virusName;
                    if (checkResult != null && checkResult.virusName != null) {
                        virusName = checkResult.virusName;
                        String classifiedName = virusName.length() == 0 ? null : virusName;

                        long scanTime = System.currentTimeMillis();
                        appInfo.setVirusName(virusName);
                        appInfo.setThreatLevel(ScanResultParser.classifyResult(classifiedName));
                        appInfo.setCloudName(virusName);
                        appInfo.setScanTime(scanTime);
                        appInfo.setChecked(false);
                        if (!checkResult.malicious) {
                            appInfo.setWhitelisted(hasCachedRecord);
                            this.flaggedApps.add(appInfo);
                            shouldScan = false;
                        } else {
                            shouldScan = false;
                        }
                    } else if (cachedInfo != null) {
                        int currentMode = this.scanMode;
                        String cachedSignature = cachedInfo.getSignature();
                        signature = appInfo.getSignature();
                        if (cachedSignature == null || cachedSignature.length() == 0) {
                            cachedSignature = cachedInfo.getSha1();
                            signature = appInfo.getSha1();
                        }

                        boolean useCached;
                        if (signature != null && signature.equalsIgnoreCase(cachedSignature)) {
                            int cachedMode = cachedInfo.getScanMode();
                            // a cached scan mode of 18932859 is accepted for any current scan mode
                            if (currentMode != cachedMode && cachedMode != 18932859) {
                                appInfo.setChecked(true);
                                useCached = false;
                            } else {
                                appInfo.setVirusName(cachedInfo.getVirusName());
                                appInfo.setChecked(false);
                                useCached = true;
                            }
                        } else {
                            appInfo.setChecked(true);
                            useCached = false;
                        }

                        if (useCached) {
                            appInfo.setChecked(false);
                            virusName = cachedInfo.getVirusName();
                            appInfo.setVirusName(virusName);
                            appInfo.setThreatLevel(ScanResultParser.classifyResult(virusName));
                            shouldScan = false;
                        } else {
                            appInfo.setChecked(true);
                            appInfo.setWhitelisted(hasCachedRecord);
                            shouldScan = true;
                        }
                    } else {
                        appInfo.setWhitelisted(hasCachedRecord);
                        shouldScan = true;
                    }

                    if (shouldScan) {
                        appInfo.setChecked(true);
                    } else {
                        appInfo.setChecked(false);
                        if (appInfo.getThreatLevel() > 0) {
                            this.threatApps.add(appInfo);
                        }

                        this.sendMessage(3, -10086, appInfo);
                        appInfo = null;
                    }
                }
            }
        }

        return appInfo;
    }

    /**
     * Notifies the handler, reloads the AppInfoCache and loads the whitelist and the cached scan results
     * of the current signature library.
     */
    public void scanStart() {
        sendMessage(0, -10086, null);
        AppInfoCache.getInstance().reload();
        sigLibVersion = AVLA.getInstance().getSigLibVersion();
        ScanRecordStore store = new ScanRecordStore(this.appContext);
        whiteList = store.getWhiteListPaths();
        signatureMap = store.getScanCacheByLibVer(sigLibVersion);
        signatureMatcher = new SignatureMatcher(signatureMap);
        flaggedApps.clear();
        threatApps.clear();
    }

    /**
     * Signal scan has stopped and archive results.
     */
    public void scanStop() {
        this.saveFlagged();
        this.saveResults();
        this.sendMessage(4, -10086, null);
    }

    /**
     * Sets the ApplicationInfo flags whose packages getInstalledPackages leaves out. With 0 all installed
     * packages are returned.
     */
    public void setIgnoreFlag(int flag) {
        this.ignoreFlags = flag;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setUIHandler(UiHandler handler) {
        this.uiHandler = handler;
    }

}
