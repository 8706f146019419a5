/*
 * Keeps a built-in table of package names, each with a list of certificate hash strings, and
 * reports whether an app's certificate hash is listed. The table comes from an embedded JSON
 * string and is parsed only when loadWhitelist runs. Until that happens the map is empty and
 * isWhitelisted returns false for every app. The hash being checked comes from AVLA for the app's
 * APK path.
 */
package com.cyroza.engine.security.roots;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CertWhitelist {
    /**
     * A JSON object whose keys are package names and whose values are arrays of hash strings.
     */
    private final String rootJson;
    /**
     * Maps each package name to an ArrayList of its hash strings. Only loadWhitelist fills it.
     */
    private HashMap certMap;

    public CertWhitelist() {
        this.rootJson = "{\t\"hh.root\" : [\"e67fde3c\"],\t\"com.iroot\" : [\"99dd1e0c\"],\t\"com.apkol.root\" : [\"2de7c52e\"],\t\"com.shuame.rootgenius\" : [\"0c92fce2\"],\t\"com.mgyun.shua\" : [\"99dd1e0c\"],\t\"cn.com.opda.android.update\" : [\"8089b565\"],\t\"com.cleanmaster.mguard_cn\" : [\"f16109d1\"],\t\"com.kingroot.RushRoot\" : [\"b946ed65\"],\t\"com.baidu.easyroot\" : [\"c23be155\"],\t\"com.kingroot.master\" : [\"b946ed65\"],\t\"com.qihoo.permroot\" : [\"ad1938b2\"],\t\"com.kingroot.kinguser\" : [\"b946ed65\"],\t\"pj.ishuaji\" : [\"28be8f85\"],\t\"com.baidu.superroot\" : [\"b9b2a22e\"],\t\"com.corner23.universalandroot.root123\" : [\"24338be5\"],\t\"com.baiyi_mobile.easyroot\" : [\"89f79941\"],\t\"com.zhiqupk.root\" : [\"6ed6aad3\"],\t\"com.lsdroid.cerberus\" : [\"518d1698\"],\t\"com.corner23.universalandroot.root123\" : [\"24338be5\"],\t\"com.shuame.sprite\" : [\"0c92fce2\"],\t\"com.kingroot.master\" : [\"b946ed65\"],\t\"org.gtmedia.seekdroid\" : [\"4b70f561\"],\t\"cn.netdroid.shengdiandashi\" : [\"2de7c52e\"],\t\"com.dianxinos.superuser\" : [\"5f40dd7c\"],\t\"com.shuame.mobile\" : [\"0c92fce2\"],\t\"com.whoslooking\" : [\"0dd39801\"],\t\"com.noshufou.android.su\" : [\"bbb90b89\"],\t\"com.hkx.youandme\" : [\"33b72897\"],\t\"com.wangzhuo.onekeyrom\" : [\"2de7c52e\"],\t\"zsj.android.uninstall\" : [\"5c16ddf2\"]}";
        this.certMap = new HashMap();
    }

    /**
     * Being synchronized and checking for an empty map makes the parse run once. If a
     * JSONException stops the parse partway, the entries already put stay in the map, and the
     * non-empty map blocks any retry.
     */
    public final synchronized void loadWhitelist() {
        if (this.certMap.size() == 0) {
            try {
                JSONObject object = new JSONObject(this.rootJson);
                Iterator keys = object.keys();

                while(keys.hasNext()) {
                    String packageName = (String)keys.next();
                    // Throws JSONException if a value is not an array, which ends the loop in the
                    // catch below.
                    JSONArray hashes = object.getJSONArray(packageName);
                    ArrayList list = new ArrayList();

                    for(int i = 0; i < hashes.length(); ++i) {
                        list.add(hashes.getString(i));
                    }

                    this.certMap.put(packageName, list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns false for a null app, an empty map, or a null hash from AVLA. Otherwise the result
     * depends on whether the app has a package name.
     */
    public final boolean isWhitelisted(AvAppInfo info) {
        boolean whitelisted = false;
        if (info != null && this.certMap != null && this.certMap.size() > 0) {
            String certHash;
            if ((certHash = AVLA.getInstance().getCertHash(info.getApkPath())) != null) {
                String packageName;
                // With no package name, the hash matches if it appears under any package in the
                // table.
                if ((packageName = info.getPackageName()) == null) {
                    Iterator iterator = this.certMap.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        if (((List)entry.getValue()).contains(certHash)) {
                            whitelisted = true;
                            break;
                        }
                    }
                } else {
                    List hashes;
                    // A package missing from the table gets null here and is not whitelisted, even
                    // if its hash is listed under another package.
                    if ((hashes = (List)this.certMap.get(packageName)) != null && hashes.contains(certHash)) {
                        whitelisted = true;
                    }
                }
            }
        }

        return whitelisted;
    }
}
