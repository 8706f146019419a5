/*
 * One row of the scan result list with two roles: an app row, filled by setAvlData with threat
 * text, colors by danger level and an uninstall or block icon, or a section header for malicious
 * or risky apps with a count, set by the title-style methods, which hide the app part. Clicks on
 * the row and its button go to the inherited ScanResultListener with the row's AvAppInfo.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.util.ScanResultParser;
import com.cyroza.engine.label.ThreatLabels;
import com.cyroza.engine.ui.I18nHolder;

public final class ScanResultItemView extends BaseScanItemView {

    private RelativeLayout itemLayout, dangerTypeLayout;
    public ImageView itemIcon;
    public TextView itemAppName;
    private ImageView dangerTypeIcon;
    private TextView virusName, dangerTypeText, virusFamily;
    private ImageView uninstallButton;
    private AvAppInfo appInfo;

    public ScanResultItemView(Context context) {
        super(context);
        // Inflation here calls initViews, so the child views exist once the constructor returns.
        setLayoutAndInit(R.layout.avl_scan_result_item);
    }

    @Override
    public final void initViews(View baseView) {
        uninstallButton = (ImageView) baseView.findViewById(R.id.uninstall_btn);
        itemIcon = (ImageView) baseView.findViewById(R.id.item_app_icon);
        dangerTypeIcon = (ImageView) baseView.findViewById(R.id.danger_type_icon);
        dangerTypeText = (TextView) baseView.findViewById(R.id.danger_type_text);
        itemAppName = (TextView) baseView.findViewById(R.id.item_app_name);
        virusName = (TextView) baseView.findViewById(R.id.item_virus_name);
        virusFamily = (TextView) baseView.findViewById(R.id.item_virus_family);
        itemLayout = (RelativeLayout) baseView.findViewById(R.id.scan_result_item_layout);
        dangerTypeLayout = (RelativeLayout) baseView.findViewById(R.id.danger_type);

        // Only the button is wired now; the row itself becomes clickable once setAvlData has data
        // to report.
        uninstallButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Both branches skip the callback when no listener is set.
        if (v == itemLayout) {
            if (scanResultListener != null) {
                scanResultListener.onItemClick(appInfo);
            }
        } else if (v == uninstallButton) {
            if (scanResultListener != null) {
                scanResultListener.onUninstallClick(appInfo);
            }
        }
    }

    public final void setAvlData(AvAppInfo data) {
        // A null argument changes nothing, leaving the row's previous content.
        if (data != null) {
            appInfo = data;
            setOnClickListener(itemLayout);
            // The uninstall icon is reset on each call so a row earlier given a system app does
            // not keep the block icon.
            uninstallButton.setImageResource(R.drawable.avl_uninstall_icon);
            // A custom label replaces both the threat label and the family tag.
            if (data.hasCustomLabel()) {
                setViewVisibility(virusFamily, View.GONE);
                virusName.setText(data.getCustomLabel());
            } else {
                setViewVisibility(virusFamily, View.VISIBLE);
                virusFamily.setText(" " + ScanResultParser.parseThreatName(data.getVirusName()) + I18nHolder.getInstance().getString(R.string.avl_family));
                virusName.setText(ThreatLabels.getLabel(data.getVirusName()));
            }
            // 1: 危险, 2: 风险
            int type = data.getDangerLevel();
            if (type == 1) {
                virusName.setTextColor(blackColor);
                virusFamily.setTextColor(blackColor);
                virusFamily.setBackgroundResource(R.drawable.avl_danger_bg);
            } else if (type == 2) {
                virusName.setTextColor(riskyColor);
                virusFamily.setTextColor(riskyColor);
                virusFamily.setBackgroundResource(R.drawable.avl_risky_bg);
            }

            // System apps override the styling above: block icon, no family tag, and the system
            // text in its own color.
            if (data.isSystemApp()) {
                uninstallButton.setImageResource(R.drawable.avl_blockup_icon);
                setViewVisibility(virusFamily, View.GONE);
                virusName.setTextColor(systemAppColor);
                virusName.setText(I18nHolder.getInstance().getString(R.string.avl_system));
            }
        }
    }

    /**
     * Casts, so anything other than an AvAppInfo or null throws ClassCastException.
     */
    public final void setAvlData(Object info) {
        setAvlData((AvAppInfo) info);
    }

    /**
     * Turns the row into the malicious section header, e.g. the black-list label followed by "(3)"
     * for three items; the app part is hidden, not removed.
     */
    public final void setMaliciousTitleStyle(int itemCount) {
        setViewVisibility(dangerTypeLayout, View.VISIBLE);
        setViewVisibility(itemLayout, View.GONE);
        dangerTypeText.setText(I18nHolder.getInstance().getString(R.string.avl_black)
                + "(" + itemCount + ")");
        dangerTypeIcon.setBackgroundResource(R.drawable.avl_black_list_icon);
        setBackgroundColor(titleBlackColor);
        dangerTypeText.setTextColor(blackColor);
    }

    /**
     * Same as the malicious header but with the risky label, icon and colors.
     */
    public final void setRiskTitleStyle(int itemCount) {
        setViewVisibility(dangerTypeLayout, View.VISIBLE);
        setViewVisibility(itemLayout, View.GONE);
        dangerTypeText.setText(I18nHolder.getInstance().getString(R.string.avl_risky)
                + "(" + itemCount + ")");
        dangerTypeIcon.setBackgroundResource(R.drawable.avl_risky_list_icon);
        setBackgroundColor(titleRiskyColor);
        dangerTypeText.setTextColor(riskyColor);
    }
}
