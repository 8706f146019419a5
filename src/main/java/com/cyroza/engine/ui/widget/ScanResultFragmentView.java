/*
 * Shows one scanned app's threat details: icon, name, threat name and label, a danger badge styled
 * for level 1 or 2, and a description panel split into pay, privacy and behavior lines.
 * setInstallData fills everything; when the app has no stored description it asks a
 * TranslationManager to look up the threat name, and the answer comes back through deliver, which
 * stores it on the same AvAppInfo and redraws the panel. The ignore and uninstall buttons report
 * the current AvAppInfo to the ScanResultListener.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.common.listener.ScanResultListener;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.label.ThreatLabels;
import com.cyroza.engine.security.translation.StringCallback;
import com.cyroza.engine.security.translation.TranslationManager;
import com.cyroza.engine.ui.I18nHolder;

public class ScanResultFragmentView extends LinearLayout implements
        StringCallback {
    /**
     * The app last passed to setInstallData; deliver writes into it and the button handler reports
     * it, so setInstallData must run before either.
     */
    AvAppInfo installData;
    Button ignoreButton, uninstallButton;
    /**
     * 危险程度图示
     */
    private final int[] payIcons = {R.drawable.avl_resolve_pay_icon_red,
            R.drawable.avl_resolve_pay_icon_yellow
    };
    private final int[] privacyIcons = {
            R.drawable.avl_resolve_privacy_icon_red,
            R.drawable.avl_resolve_privacy_icon_yellow
    };
    private final int[] othersIcons = {
            R.drawable.avl_resolve_others_icon_red,
            R.drawable.avl_resolve_others_icon_yellow
    };
    private int riskyColor, blackColor, systemAppColor;
    private ImageView appIcon;
    private TextView virusBehavior, virusName, payVirusDescribe,
            privacyVirusDescribe, behaviorVirusDescribe, handleSuggest,
            officialApp, appName;
    private LinearLayout harmDescribeLayout;
    private Context context;
    private TranslationManager scanner;
    private TextView dangerType;
    /**
     * 安装类扫描结果监听
     */
    ScanResultListener scanResultListener;

    public ScanResultFragmentView(Context context) {
        this(context, null);
    }

    public ScanResultFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        riskyColor = resources.getColor(R.color.avl_risky_color);
        blackColor = resources.getColor(R.color.avl_black_color);
        systemAppColor = resources.getColor(R.color.avl_system_app_color);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.avl_install_scan_view,
                this);

        appIcon = (ImageView) findViewById(R.id.install_app_icon);
        appName = (TextView) findViewById(R.id.install_app_name);
        virusBehavior = (TextView) findViewById(R.id.install_virus_behavior);
        virusName = (TextView) findViewById(R.id.install_virus_name);

        payVirusDescribe = (TextView) findViewById(R.id.install_pay_virus_describe);
        privacyVirusDescribe = (TextView) findViewById(R.id.install_prv_virus_describe);
        behaviorVirusDescribe = (TextView) findViewById(R.id.install_beh_virus_describe);
        handleSuggest = (TextView) findViewById(R.id.install_handle_suggest);
        officialApp = (TextView) findViewById(R.id.install_official_app);

        ignoreButton = (Button) findViewById(R.id.install_ignore_btn);
        uninstallButton = (Button) findViewById(R.id.install_uninstall_btn);
        harmDescribeLayout = (LinearLayout) findViewById(R.id.install_harm_describe_layout);

        dangerType = (TextView) findViewById(R.id.install_danger_type);
        // One manager per view with this view as its callback, so each translate call ends in
        // deliver here.
        scanner = new TranslationManager(context);
        scanner.setCallback(this);
        ignoreButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);
        ignoreButton.setText(I18nHolder.getInstance().getString(
                R.string.avl_ignore));
        officialApp.setText(I18nHolder.getInstance().getString(
                R.string.avl_legitimate));
        uninstallButton.setText(I18nHolder.getInstance().getString(
                R.string.avl_uninstall));
        ((TextView) findViewById(R.id.install_harm_describe_title))
                .setText(I18nHolder.getInstance().getString(
                        R.string.avl_describe));
        ((TextView) findViewById(R.id.install_virus_name_title))
                .setText(I18nHolder.getInstance().getString(
                        R.string.avl_virus_name));
    }

    /**
     * 字符串在指定位置后面的子字符串
     *
     * @param pos 指定位置
     * @param str 指定的字符串
     */
    private static String trimFrom(int pos, String str) {
        // Drops the first pos characters and trims spaces: trimFrom(4, "pay: sends SMS") gives
        // "sends SMS".
        return str.substring(pos, str.length()).trim();
    }

    /**
     * 设置危害描述的图示
     *
     * @param tv        危害描述内容
     */
    private void setDangerIcon(TextView tv, AvAppInfo data, int[] resIDList) {
        Drawable drawable = null;
        // 1: 危险, 2: 风险
        int type = data.getDangerLevel();
        // Only levels 1 and 2 pick a drawable and the bounds call below dereferences it, so data
        // must carry one of those two levels whenever a description line is shown.
        if (type == 1) {
            drawable = context.getResources().getDrawable(resIDList[0]);
        } else if (type == 2) {
            drawable = context.getResources().getDrawable(resIDList[1]);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // Explicit bounds are needed because setCompoundDrawables draws with the drawable's
        // current bounds, unlike the WithIntrinsicBounds variant.
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    private void showDescriptionItems(AvAppInfo data, String originResult) {
        // The description is a list of segments joined by "&&&": "pay:sends
        // SMS&&&prv:&&&behavior:x" shows the pay line with "sends SMS", hides the privacy line
        // because nothing follows its prefix, and shows "x" as behavior. A line whose prefix never
        // appears keeps its earlier visibility.
        String[] deco = originResult.split("&&&");
        for (int i = 0; i < deco.length; i++) {
            if (deco[i].startsWith("pay:")) {
                if (deco[i].equals("pay:")) {
                    payVirusDescribe.setVisibility(View.GONE);
                } else {
                    payVirusDescribe.setVisibility(View.VISIBLE);
                    payVirusDescribe.setText(trimFrom("pay:".length(), deco[i]));
                    setDangerIcon(payVirusDescribe, data, payIcons);

                }

            } else if (deco[i].startsWith("prv:")) {
                if (deco[i].equals("prv:")) {
                    privacyVirusDescribe.setVisibility(View.GONE);
                } else {
                    privacyVirusDescribe.setVisibility(View.VISIBLE);
                    privacyVirusDescribe.setText(trimFrom("prv:".length(),
                            deco[i]));
                    setDangerIcon(privacyVirusDescribe, data, privacyIcons);

                }
            } else if (deco[i].startsWith("behavior:")) {
                if (deco[i].equals("behavior:")) {
                    behaviorVirusDescribe.setVisibility(View.GONE);
                } else {
                    behaviorVirusDescribe.setVisibility(View.VISIBLE);
                    behaviorVirusDescribe.setText(trimFrom(
                            "behavior:".length(), deco[i]));
                    setDangerIcon(behaviorVirusDescribe, data, othersIcons);

                }
            } else {
                // A segment with no known prefix hides the whole panel; whether that sticks
                // depends on the caller, since setDescription shows the panel again afterwards
                // while deliver shows it first.
                setDescribeVisible(false);
            }
        }

    }

    private void setDescribeVisible(boolean isvisible) {
        if (isvisible) {
            harmDescribeLayout.setVisibility(View.VISIBLE);
        } else {
            harmDescribeLayout.setVisibility(View.GONE);
        }

    }

    private void setDescription(AvAppInfo data) {
        String originResult = data.getDescription();
        // Null, empty and the literal "none" all mean no description, and the panel is hidden.
        if (originResult == null || originResult.equals("")
                || originResult.equals("none")) {
            setDescribeVisible(false);
        } else {
            showDescriptionItems(data, originResult);
            setDescribeVisible(true);
        }
    }

    @Override
    public final void deliver(String result) {
        // Same empty test as setDescription; TextUtils.isEmpty also covers null.
        if (TextUtils.isEmpty(result) || result.equals("none")) {
            setDescribeVisible(false);
        } else {
            // Stores the result on the app data, so a later setInstallData with the same object
            // finds a description and skips the lookup.
            installData.setDescription(result);
            setDescribeVisible(true);
            showDescriptionItems(installData, result);
        }
    }

    public void setInstallData(AvAppInfo data) {
        installData = data;
        String originResult = data.getDescription();
        if (originResult == null) {// 描述数据可能不存在,需要重新查询
            final String threatName = data.getVirusName();
            if (!TextUtils.isEmpty(threatName)) {
                // The answer comes back through deliver, which stores it on data; if it has not
                // arrived when setDescription runs below, the panel stays hidden until it does.
                // With no threat name nothing is requested and the panel stays hidden. An answer
                // that arrives once another app has been set is dropped.
                scanner.setCallback(new StringCallback() {
                    @Override
                    public void deliver(String result) {
                        if (data == installData) {
                            ScanResultFragmentView.this.deliver(result);
                        }
                    }
                });
                scanner.translate(threatName);
            }
        } else {
            showDescriptionItems(data, originResult);
        }
        appName.setText(data.getAppName());
        virusName.setText(data.getVirusName());
        appIcon.setImageBitmap(data.getIcon());
        // Level 1 uses black text and the danger badge and hides the legitimate-app note and
        // suggestion; level 2 uses the risky color and badge,
        // and shows the legitimate-app note and suggestion only when isLegitimate holds. Other
        // levels leave these views as they were.
        if (data.getDangerLevel() == 1) {
            virusName.setTextColor(blackColor);
            virusBehavior.setTextColor(blackColor);
            officialApp.setVisibility(View.GONE);
            handleSuggest.setVisibility(View.GONE);
            dangerType.setText(I18nHolder.getInstance().getString(
                    R.string.avl_virus_tip));
            dangerType.setTextColor(getResources().getColorStateList(
                    R.color.avl_black_color));
            dangerType.setBackgroundResource(R.drawable.avl_danger_bg);
        } else if (data.getDangerLevel() == 2) {
            virusName.setTextColor(riskyColor);
            virusBehavior.setTextColor(riskyColor);
            if (data.isLegitimate()) {
                officialApp.setVisibility(View.VISIBLE);
                handleSuggest.setVisibility(View.VISIBLE);
                handleSuggest.setText(I18nHolder.getInstance().getString(
                        R.string.avl_suggestions));
            } else {
                officialApp.setVisibility(View.GONE);
                handleSuggest.setVisibility(View.GONE);
            }
            dangerType.setText(I18nHolder.getInstance().getString(
                    R.string.avl_risky_tip));
            dangerType.setTextColor(getResources().getColorStateList(
                    R.color.avl_risky_color));
            dangerType.setBackgroundResource(R.drawable.avl_risky_bg);
        }
        // Runs after the level styling, so a system app's behavior text and color override
        // whatever the level set.
        if (data.isSystemApp()) {
            virusBehavior.setTextColor(systemAppColor);
            virusBehavior.setText(I18nHolder.getInstance().getString(
                    R.string.avl_system));
        } else {
            virusBehavior.setText(ThreatLabels.getLabel(data.getVirusName()));
        }
        // Settles the panel visibility last; with a stored description the segments are parsed
        // again here and the panel is shown.
        setDescription(data);
    }

    public void setScanResultListener(
            ScanResultListener resultListener) {
        this.scanResultListener = resultListener;
    }

    /**
     * 点击事件
     */
    OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {

            // The listener is called without a null check, so setScanResultListener must be called
            // before the buttons can be pressed. Ignore maps to onItemClick.
            if (v == ignoreButton) {
                scanResultListener.onItemClick(installData);
            } else if (v == uninstallButton) {
                scanResultListener.onUninstallClick(installData);
            }
        }
    };
}
