/*
 * Shows the details of one scan hit and the actions on it. initViews caches colors, finds every
 * view, localizes the fixed labels, builds the More menu and wires the buttons; bindAppInfo then
 * fills icon, names, path, colors, suggestion text, behavior and family for the given item. The
 * harm descriptions come from the item when present; otherwise the virus name is handed to
 * TranslationManager and the answer arrives later through deliver, which stores it on the item and
 * renders it with applyDescriptions. The listener classes read the package-visible fields to reset
 * views and open follow-up dialogs.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.util.ScanResultParser;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.listener.ResolveListener;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.label.ThreatLabels;
import com.cyroza.engine.security.translation.StringCallback;
import com.cyroza.engine.security.translation.TranslationManager;
import com.cyroza.engine.ui.I18nHolder;
import com.cyroza.engine.ui.widget.MoreMenu;

public final class VirusDetailDialog extends BaseDialog implements StringCallback {
    private TextView appName;
    private ImageView appIcon;
    /**
     * Two-entry popup built in initViews: its top entry opens the ignore dialog and its bottom
     * entry the feedback dialog, and both listeners dismiss it.
     */
    MoreMenu moreMenu;
    private TextView filePath;
    private TextView virusName;
    private TextView virusFamily;
    private TextView virusBehavior;
    private LinearLayout filePathLayout;
    private LinearLayout harmDescribeLayout;
    private TextView suggestText;
    /**
     * These three sections are filled by applyDescriptions and cleared by VirusDetailClickListener
     * on close.
     */
    TextView payDescribe;
    TextView privacyDescribe;
    TextView behaviorDescribe;
    private TextView officialAppText;
    private TextView handleSuggestTitle;
    Button closeButton;
    Button uninstallButton;
    Button moreButton;
    /**
     * The item currently shown; bindAppInfo replaces it and the translation callback compares
     * against it to detect stale results.
     */
    AvAppInfo appInfo;

    /**
     * Read once from resources in initViews: black for level 1, risky for level 2, system for the
     * behavior line of system apps.
     */
    private int riskyColor;
    private int blackColor;
    private int systemColor;

    /**
     * Set through setResolveListener and handed to the IgnoreDialog opened from the More menu; the
     * uninstall and delete paths use the inherited actionListener instead.
     */
    ResolveListener resolveListener;

    /**
     * Created in initViews, so bindAppInfo must not be called before the views are initialized.
     */
    private TranslationManager resolveManager;

    View.OnClickListener clickListener = new VirusDetailClickListener(this);

    public VirusDetailDialog(final Context context) {
        this(context, R.style.AVLCustomDialog);
    }

    private VirusDetailDialog(final Context context, int defStyle) {
        super(context, defStyle);

        setContentView(R.layout.avl_detail_dialog);
    }

    @Override
    protected final void initViews(final View parentView) {
        // The dialog itself is the first callback; bindAppInfo later swaps in a wrapper that
        // filters stale answers before forwarding to deliver.
        resolveManager = new TranslationManager(getContext());
        resolveManager.setCallback(this);

        final Resources resources = getContext().getResources();
        riskyColor = resources.getColor(R.color.avl_risky_color);
        blackColor = resources.getColor(R.color.avl_black_color);
        systemColor = resources.getColor(R.color.avl_system_app_color);

        appIcon = (ImageView) parentView.findViewById(R.id.app_icon);
        appName = (TextView) parentView.findViewById(R.id.app_name);
        virusName = (TextView) parentView.findViewById(R.id.virus_name);
        virusBehavior = (TextView) parentView.findViewById(R.id.virus_behavior);
        virusFamily = (TextView) parentView.findViewById(R.id.virus_family);
        payDescribe = (TextView) parentView.findViewById(R.id.pay_virus_describe);
        privacyDescribe = (TextView) parentView.findViewById(R.id.prv_virus_describe);
        behaviorDescribe = (TextView) parentView.findViewById(R.id.beh_virus_describe);

        suggestText = (TextView) parentView.findViewById(R.id.show_handle_suggest);
        officialAppText = (TextView) parentView.findViewById(R.id.official_app_text);
        handleSuggestTitle = (TextView) parentView.findViewById(R.id.handle_suggest_title);

        filePath = (TextView) parentView.findViewById(R.id.file_path);
        filePathLayout = (LinearLayout) parentView.findViewById(R.id.file_path_layout);

        harmDescribeLayout = (LinearLayout) parentView.findViewById(R.id.harm_describe_layout);
        closeButton = (Button) parentView.findViewById(R.id.dialog_close_btn);
        uninstallButton = (Button) parentView.findViewById(R.id.dialog_uninstall_btn);
        moreButton = (Button) parentView.findViewById(R.id.more_btn);

        closeButton.setText(I18nHolder.getInstance().getString(R.string.avl_close));
        handleSuggestTitle.setText(I18nHolder.getInstance().getString(R.string.avl_suggest));

        // 设置各标题文字
        final TextView virusNameTitle = (TextView) parentView.findViewById(R.id.virus_name_title);
        virusNameTitle.setText(I18nHolder.getInstance().getString(R.string.avl_virus_name));

        final TextView harmDescribeTitle = (TextView) parentView.findViewById(R.id.harm_describe_title);
        harmDescribeTitle.setText(I18nHolder.getInstance().getString(R.string.avl_describe));

        final TextView filePathTitle = (TextView) parentView.findViewById(R.id.file_path_title);
        filePathTitle.setText(I18nHolder.getInstance().getString(R.string.avl_file_path));

        moreMenu = new MoreMenu(getContext());
        moreMenu.setTopClickListener(new VirusDetailUninstallListener(this));
        moreMenu.setBottomClickListener(new VirusDetailFeedbackListener(this));

        closeButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    /*
     * 为详细信息对话框绑定风险信息，以显示对应风险的详细信息和对应的建议
     */
    public final void bindAppInfo(final AvAppInfo appInfo) {
        // A null item leaves every view as it was, including the previous item's content.
        if (appInfo == null) {
            return;
        }

        this.appInfo = appInfo;

        // 设置软件图标/软件名称
        appIcon.setImageBitmap(appInfo.getIcon());
        appName.setText(appInfo.getAppName());
        // 设置病毒名称
        virusName.setText(appInfo.getVirusName());

        // Files show their path row and a delete label; installed apps hide the path and offer
        // uninstall, and VirusDetailClickListener branches on the same isFile test.
        if (appInfo.isFile()) {
            filePathLayout.setVisibility(View.VISIBLE);
            filePath.setText(appInfo.getPath());
            uninstallButton.setText(I18nHolder.getInstance().getString(R.string.avl_delete_file));
        } else {
            filePathLayout.setVisibility(View.GONE);
            uninstallButton.setText(I18nHolder.getInstance().getString(R.string.avl_uninstall));
        }

        // 区分风险等级，黑恶意，风险，需要用不同颜色进行区分
        int riskLevel = appInfo.getRiskLevel();
        // Level 1 paints name, behavior, family and path black and shows the suggestion title;
        // level 2 uses the risky color and, for official items, shows the official note and hides
        // the title. Any other level keeps the colors and texts set by the previous bind.
        if (riskLevel == 1) {
            this.virusFamily.setTextColor(blackColor);
            this.virusBehavior.setTextColor(blackColor);
            this.virusName.setTextColor(blackColor);
            this.filePath.setTextColor(blackColor);
            this.officialAppText.setVisibility(View.GONE);
            this.handleSuggestTitle.setVisibility(View.VISIBLE);
            if (!appInfo.isFile()) {
                // 软件，不是文件
                this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_or_suggestions));
            } else {
                this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_file_sugges));
            }
        } else if (riskLevel == 2) {
            this.virusFamily.setTextColor(riskyColor);
            this.virusBehavior.setTextColor(riskyColor);
            this.virusName.setTextColor(riskyColor);
            this.filePath.setTextColor(riskyColor);

            // Only risky items check isOfficial; a level-1 item always hides the official note.
            if (appInfo.isOfficial()) {
                this.officialAppText.setVisibility(View.VISIBLE);
                this.handleSuggestTitle.setVisibility(View.GONE);

                if (!appInfo.isFile()) {
                    // 是一款官方apk
                    this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_suggestions));
                } else {
                    this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_is_apk));
                }
            } else {
                this.officialAppText.setVisibility(View.GONE);
                this.handleSuggestTitle.setVisibility(View.VISIBLE);
                if (!appInfo.isFile()) {
                    // 软件，不是文件
                    this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_or_suggestions));
                } else {
                    this.suggestText.setText(I18nHolder.getInstance().getString(R.string.avl_file_sugges));
                }
            }
        }

        // 设置病毒行为和家族
        if (appInfo.isSystem()) {
            // System apps replace the behavior line with the system text and color and hide the
            // family; this color is set after the level colors, so it wins.
            this.virusFamily.setVisibility(View.GONE);

            // 系统软件中有病毒，单独区分
            this.virusBehavior.setTextColor(systemColor);
            this.virusBehavior.setText(I18nHolder.getInstance().getString(R.string.avl_system));
        } else {
            this.virusFamily.setVisibility(View.VISIBLE);
            String virusname = appInfo.getVirusName();
            // 正常情况
            String perVirusBehavior = ThreatLabels.getLabel(virusname);
            // The family line is the name parsed from the virus name with the localized family
            // word appended directly, no separator added.
            String perVirusFamily = ScanResultParser.parseThreatName(virusname) + I18nHolder.getInstance().getString(R.string.avl_family);
            this.virusBehavior.setText(perVirusBehavior);
            this.virusFamily.setText(perVirusFamily);
        }

        // 没有描述时按病毒名查询描述
        String description = appInfo.getDescription();
        // A null description triggers a lookup; an empty string is not null, so it goes to
        // applyDescriptions, where its single empty segment matches no prefix and hides the harm
        // layout again.
        if (description == null) {
            String threatname = appInfo.getVirusName();
            // With no virus name nothing is requested, and the harm layout keeps whatever
            // visibility it had.
            if (!TextUtils.isEmpty(threatname)) {
                // 结果到达时已换成别的软件则丢弃
                resolveManager.setCallback(new StringCallback() {
                    @Override
                    public void deliver(String message) {
                        // Compared by reference, so rebinding the very same AvAppInfo object still
                        // accepts a late answer.
                        if (appInfo == VirusDetailDialog.this.appInfo) {
                            VirusDetailDialog.this.deliver(message);
                        }
                    }
                });
                // The answer goes to the wrapper set just above, not to deliver directly; each
                // bind replaces the previous wrapper.
                resolveManager.translate(threatname);
            }
        } else {
            // Shown before parsing because applyDescriptions can only hide the layout, when a
            // segment has no known prefix.
            setHarmLayoutVisible(true);
            applyDescriptions(appInfo, description);
        }
    }

    // 描述以"&&&"分段，每段以pay:、prv:或behavior:开头
    private void applyDescriptions(AvAppInfo appInfo, String data) {
        // Example: "pay:sends SMS&&&prv:reads contacts" splits into two segments; the first sets
        // payDescribe to "sends SMS", the second privacyDescribe to "reads contacts", and
        // behaviorDescribe is left untouched.
        final String[] splitDescribe = data.split("&&&");
        final Resources resources = getContext().getResources();
        int riskLevel = appInfo.getRiskLevel();

        // Segments are handled in order and each one only touches its own section, so a later
        // segment with the same prefix overwrites an earlier one.
        for (int i = 0; i < splitDescribe.length; i++) {
            if (splitDescribe[i].startsWith("pay:")) {
                // A bare prefix with nothing after it hides just that section.
                if (splitDescribe[i].equals("pay:")) {
                     this.payDescribe.setVisibility(View.GONE);
                } else {
                    this.payDescribe.setVisibility(View.VISIBLE);
                    // 在TextView前面加上图标
                    payDescribe.setText(stripPrefix(4, splitDescribe[i]));
                    // Icon color follows the risk level, red for 1 and yellow for 2; other levels
                    // leave any earlier icon in place.
                    if (riskLevel == 1) {
                        setDrawableStart(payDescribe, resources.getDrawable(R.drawable.avl_resolve_pay_icon_red));
                    } else if (riskLevel == 2) {
                        setDrawableStart(payDescribe, resources.getDrawable(R.drawable.avl_resolve_pay_icon_yellow));
                    }
                }
            } else if (splitDescribe[i].startsWith("prv:")) {
                if (splitDescribe[i].equals("prv:")) {
                    privacyDescribe.setVisibility(View.GONE);
                } else {
                    privacyDescribe.setVisibility(View.VISIBLE);
                    // 在TextView前面加上图标
                    privacyDescribe.setText(stripPrefix(4, splitDescribe[i]));
                    if (riskLevel == 1) {
                        setDrawableStart(privacyDescribe, resources.getDrawable(R.drawable.avl_resolve_privacy_icon_red));
                    } else if (riskLevel == 2) {
                        setDrawableStart(privacyDescribe, resources.getDrawable(R.drawable.avl_resolve_privacy_icon_yellow));
                    }
                }
            } else if (splitDescribe[i].startsWith("behavior:")) {
                if (splitDescribe[i].equals("behavior:")) {
                   behaviorDescribe.setVisibility(View.GONE);
                } else {
                    behaviorDescribe.setVisibility(View.VISIBLE);
                    // 在TextView前面加上图标
                    behaviorDescribe.setText(stripPrefix(9, splitDescribe[i]));
                    if (riskLevel == 1) {
                        setDrawableStart(behaviorDescribe, resources.getDrawable(R.drawable.avl_resolve_others_icon_red));
                    } else if (riskLevel == 2) {
                        setDrawableStart(behaviorDescribe, resources.getDrawable(R.drawable.avl_resolve_others_icon_yellow));
                    }
                }
            } else {
                // Any segment without a known prefix hides the whole harm layout, even if other
                // segments already filled sections; e.g. "pay:x&&&junk" shows no descriptions.
                setHarmLayoutVisible(false);
            }
        }
    }

    private void setHarmLayoutVisible(boolean visible) {
        if (visible) {
            harmDescribeLayout.setVisibility(View.VISIBLE);
        } else {
            harmDescribeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void deliver(String message) {
        boolean isvisible = false;
        // Null, empty or the literal "none" counts as no description and hides the harm section.
        if (!TextUtils.isEmpty(message) && !message.equals("none")) {
            isvisible = true;
        }

        if (isvisible) {
            // Caching the text on the item means a later bindAppInfo with the same object takes
            // the description branch and skips the lookup.
            appInfo.setDescription(message);
            setHarmLayoutVisible(true);
            applyDescriptions(appInfo, message);
        } else {
            setHarmLayoutVisible(false);
        }
    }

    /**
     * Callers only pass segments already known to start with the prefix, so the substring never
     * runs past the end; the rest is trimmed, e.g. stripPrefix(4, "pay: sends SMS ") gives "sends
     * SMS".
     */
    private static String stripPrefix(int prefix, String text) {
        String strip = text;
        if (text != null) {
            strip = text.substring(prefix, text.length()).trim();
        }
        return strip;
    }

    private static void setDrawableStart(TextView view, Drawable start) {
        if (start != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; a null drawable leaves the view's existing icons.
            start.setBounds(0, 0, start.getMinimumWidth(),
                    start.getMinimumHeight());
            view.setCompoundDrawables(start, null, null, null);
        }
    }

    /**
     * The IgnoreDialog opened from the More menu receives whatever value this holds at that
     * moment, null if never set.
     */
    public final void setResolveListener(ResolveListener resolveListener) {
        this.resolveListener = resolveListener;
    }
}
