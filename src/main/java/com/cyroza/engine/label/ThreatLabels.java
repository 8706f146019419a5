/*
 * Turns a detection name into a localized threat category label. The regex takes the bracketed tag
 * list at the end of names shaped like "a/b.c.d[tags]". The first comma-separated tag picks a
 * string resource through the I18nHolder singleton. A name with no tag list gives an empty string,
 * and a tag outside the known set gives the unknown label.
 */
package com.cyroza.engine.label;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.ui.I18nHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThreatLabels {

    public static String getLabel(final String virusName) {
        String group = null;
        if (virusName != null) {
            // The pattern is anchored at both ends, so find() matches at most once. For
            // "A/B.C.D[spy,x]" the lazy groups give "A", "B", "C", "D" and group 5 "spy,x".
            for (Matcher groupMatcher = Pattern.compile("^(.+?)/(.+?)\\.(.+?)\\.(.+?)\\[(.+?)\\]$").matcher(virusName); groupMatcher.find(); ) {
                group = groupMatcher.group(5);
                if (group != null) {
                    break;
                }
            }
        }
        String[] array;
        if (group != null) {
            // For "spy,x" this yields ["spy","x"]. For a group of just "," split drops the
            // trailing empty strings, so the array is empty and the method returns "".
            array = group.split(",");
        } else {
            array = null;
        }
        String s = null;
        if (array != null && array.length > 0) {
            s = array[0];
        }
        // Reached with null only when the name is null, does not match the pattern, or yields an
        // empty split array.
        if (s == null) {
            return "";
        }
        if (s.equals("prv")) {
            return I18nHolder.getInstance().getString(R.string.avl_prv);
        }
        if (s.equals("rmt")) {
            return I18nHolder.getInstance().getString(R.string.avl_rmt);
        }
        if (s.equals("pay")) {
            return I18nHolder.getInstance().getString(R.string.avl_pay);
        }
        if (s.equals("spr")) {
            return I18nHolder.getInstance().getString(R.string.avl_spr);
        }
        if (s.equals("exp")) {
            return I18nHolder.getInstance().getString(R.string.avl_exp);
        }
        if (s.equals("sys")) {
            return I18nHolder.getInstance().getString(R.string.avl_sys);
        }
        if (s.equals("fra")) {
            return I18nHolder.getInstance().getString(R.string.avl_fra);
        }
        if (s.equals("rog")) {
            return I18nHolder.getInstance().getString(R.string.avl_rog);
        }
        if (s.equals("ads")) {
            return I18nHolder.getInstance().getString(R.string.avl_ads);
        }
        if (s.equals("pack")) {
            return I18nHolder.getInstance().getString(R.string.avl_pack);
        }
        if (s.equals("sms")) {
            return I18nHolder.getInstance().getString(R.string.avl_sms);
        }
        if (s.equals("spy")) {
            return I18nHolder.getInstance().getString(R.string.avl_spy);
        }
        if (s.equals("bkd")) {
            return I18nHolder.getInstance().getString(R.string.avl_bkd);
        }
        if (s.equals("rtt")) {
            return I18nHolder.getInstance().getString(R.string.avl_rtt);
        }
        // Tags are compared case-sensitively, so "SPY", or an empty first tag from ",x", also ends
        // here.
        return I18nHolder.getInstance().getString(R.string.avl_unknown);
    }
}
