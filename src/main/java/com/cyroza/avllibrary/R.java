package com.cyroza.avllibrary;

public final class R {
    public static final class attr {
        public static final int max = 2130772281;
        public static final int numberProgressBarStyle = 2130772345;
        public static final int progress = 2130772280;
        public static final int progress_reached_bar_height = 2130772284;
        public static final int progress_reached_color = 2130772283;
        public static final int progress_text_color = 2130772287;
        public static final int progress_text_offset = 2130772288;
        public static final int progress_text_size = 2130772286;
        public static final int progress_text_visibility = 2130772289;
        public static final int progress_unreached_bar_height = 2130772285;
        public static final int progress_unreached_color = 2130772282;
    }
    public static final class array {
        public static final int avl_extbtn_one_backgroud = 2131558401;
        public static final int avl_extbtn_one_listener = 2131558402;
        public static final int avl_extbtn_one_show = 2131558403;
        public static final int avl_extbtn_one_text = 2131558404;
        public static final int avl_extview_title_backgroud = 2131558405;
        public static final int avl_extview_title_content = 2131558406;
        public static final int avl_extview_title_icon = 2131558407;
    }
    public static final class bool {
        public static final int avl_actionbar_isalpha = 2131230731;
        public static final int avl_extbtn_four_isfinish = 2131230732;
        public static final int avl_extbtn_four_isshow = 2131230733;
        public static final int avl_extbtn_one_isfinish = 2131230734;
        public static final int avl_extbtn_three_isfinish = 2131230735;
        public static final int avl_extbtn_three_isshow = 2131230736;
        public static final int avl_extbtn_two_isfinish = 2131230737;
        public static final int avl_extemptylayout_isshow = 2131230738;
        public static final int avl_exttitlelayout_isshow = 2131230739;
    }
    public static final class color {
        public static final int avl_action_bar_color = 2131492886;
        public static final int avl_black_color = 2131492887;
        public static final int avl_description_color = 2131492888;
        public static final int avl_green = 2131492889;
        public static final int avl_result_activity_color = 2131492890;
        public static final int avl_result_title_black_color = 2131492891;
        public static final int avl_result_title_risky_color = 2131492892;
        public static final int avl_risky_color = 2131492893;
        public static final int avl_system_app_color = 2131492894;
        public static final int avl_white = 2131492895;
        public static final int touming = 2131493560;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296312;
        public static final int activity_vertical_margin = 2131296387;
    }
    public static final class drawable {
        public static final int avl_arrow_right = 2130837579;
        public static final int avl_back_normal = 2130837580;
        public static final int avl_back_pressed = 2130837581;
        public static final int avl_bg_1 = 2130837582;
        public static final int avl_black_list_icon = 2130837583;
        public static final int avl_blockup_icon = 2130837584;
        public static final int avl_btn_back = 2130837585;
        public static final int avl_btn_clear = 2130837586;
        public static final int avl_btn_clear_normal = 2130837587;
        public static final int avl_btn_clear_pressed = 2130837588;
        public static final int avl_btn_close = 2130837589;
        public static final int avl_btn_confim = 2130837590;
        public static final int avl_btn_deepscan = 2130837591;
        public static final int avl_btn_deepscan_normal = 2130837592;
        public static final int avl_btn_deepscan_pressed = 2130837593;
        public static final int avl_btn_feedback_noselected = 2130837594;
        public static final int avl_btn_feedback_selected = 2130837595;
        public static final int avl_btn_info = 2130837596;
        public static final int avl_btn_more = 2130837597;
        public static final int avl_btn_others_normal = 2130837598;
        public static final int avl_btn_others_pressed = 2130837599;
        public static final int avl_btn_popup = 2130837600;
        public static final int avl_btn_rescan = 2130837601;
        public static final int avl_btn_rescan_normal = 2130837602;
        public static final int avl_btn_rescan_pressed = 2130837603;
        public static final int avl_button_confirm_normal = 2130837604;
        public static final int avl_button_confirm_pressed = 2130837605;
        public static final int avl_button_pressed = 2130837606;
        public static final int avl_check_box = 2130837607;
        public static final int avl_custom_tab_indicator_malware_unselected = 2130837608;
        public static final int avl_custom_tab_indicator_risky_unselected = 2130837609;
        public static final int avl_damage_icon = 2130837610;
        public static final int avl_danger_bg = 2130837611;
        public static final int avl_dialog_box_bg = 2130837612;
        public static final int avl_dialog_box_bg_01 = 2130837613;
        public static final int avl_dialog_btn_1_normal = 2130837614;
        public static final int avl_dialog_btn_1_pressed = 2130837615;
        public static final int avl_dialog_title_bg_malware = 2130837616;
        public static final int avl_dialog_title_bg_warning = 2130837617;
        public static final int avl_dialog_uninstall_icon = 2130837618;
        public static final int avl_false_icon = 2130837619;
        public static final int avl_fengexian = 2130837620;
        public static final int avl_home_expanding_bg = 2130837621;
        public static final int avl_home_expanding_button_normal = 2130837622;
        public static final int avl_home_expanding_button_pressed = 2130837623;
        public static final int avl_ic_launcher = 2130837624;
        public static final int avl_icon_malicious = 2130837625;
        public static final int avl_icon_risky = 2130837626;
        public static final int avl_icon_safe = 2130837627;
        public static final int avl_ignore_icon = 2130837628;
        public static final int avl_info_normal = 2130837629;
        public static final int avl_info_pressed = 2130837630;
        public static final int avl_inputbox_title = 2130837631;
        public static final int avl_loading = 2130837632;
        public static final int avl_logo_1 = 2130837633;
        public static final int avl_lv_divider = 2130837634;
        public static final int avl_main_menu_btn_normal = 2130837635;
        public static final int avl_main_menu_btn_pressed = 2130837636;
        public static final int avl_page_no_data = 2130837637;
        public static final int avl_pro_rotate = 2130837638;
        public static final int avl_progressbar = 2130837639;
        public static final int avl_resolve_btn_press = 2130837640;
        public static final int avl_resolve_item = 2130837641;
        public static final int avl_resolve_item_btn = 2130837642;
        public static final int avl_resolve_others_icon_red = 2130837643;
        public static final int avl_resolve_others_icon_yellow = 2130837644;
        public static final int avl_resolve_pay_icon_red = 2130837645;
        public static final int avl_resolve_pay_icon_yellow = 2130837646;
        public static final int avl_resolve_privacy_icon_red = 2130837647;
        public static final int avl_resolve_privacy_icon_yellow = 2130837648;
        public static final int avl_result_button_normal1 = 2130837649;
        public static final int avl_risky_app_icon = 2130837650;
        public static final int avl_risky_bg = 2130837651;
        public static final int avl_risky_list_icon = 2130837652;
        public static final int avl_sdcard_app = 2130837653;
        public static final int avl_table_dialog_box_title = 2130837654;
        public static final int avl_title_bg = 2130837655;
        public static final int avl_unignore_icon = 2130837656;
        public static final int avl_uninstall_icon = 2130837657;
        public static final int avl_update_progress = 2130837658;
        public static final int avl_white_bg = 2130837659;
        public static final int avl_whitelist_mark = 2130837660;
        public static final int back = 2130837661;
        public static final int menu_more = 2130837713;
    }
    public static final class id {
        public static final int action_settings = 2131624476;
        public static final int app_icon = 2131624088;
        public static final int app_name = 2131624089;
        public static final int avl_but_cancel = 2131624189;
        public static final int avl_but_update = 2131624190;
        public static final int avl_content_e = 2131624185;
        public static final int avl_content_e_t = 2131624186;
        public static final int avl_content_v = 2131624182;
        public static final int avl_content_v_t = 2131624184;
        public static final int avl_loading_progressbar = 2131624191;
        public static final int avl_logo = 2131624160;
        public static final int avl_text_prompt = 2131624192;
        public static final int avl_title = 2131624181;
        public static final int beh_virus_describe = 2131624109;
        public static final int bottom_layout = 2131624121;
        public static final int btn_layout = 2131624188;
        public static final int center_configure_area = 2131624164;
        public static final int check_info = 2131624117;
        public static final int clear_all_btn = 2131624162;
        public static final int close_btn = 2131624095;
        public static final int danger_type = 2131624169;
        public static final int danger_type_icon = 2131624170;
        public static final int danger_type_text = 2131624171;
        public static final int delapp_btn = 2131624096;
        public static final int delapp_info = 2131624094;
        public static final int delapp_title = 2131624093;
        public static final int dialog_close_btn = 2131624113;
        public static final int dialog_uninstall_btn = 2131624114;
        public static final int feedback_text = 2131624116;
        public static final int feedback_title = 2131624115;
        public static final int file_path = 2131624104;
        public static final int file_path_layout = 2131624102;
        public static final int file_path_title = 2131624103;
        public static final int handle_suggest_title = 2131624110;
        public static final int harm_describe_layout = 2131624105;
        public static final int harm_describe_title = 2131624106;
        public static final int head_safe_icon = 2131624156;
        public static final int head_safe_text = 2131624157;
        public static final int ignore_app_icon = 2131624127;
        public static final int ignore_app_name = 2131624128;
        public static final int ignore_btn = 2131624126;
        public static final int ignore_center_prompt_area = 2131624122;
        public static final int ignore_info = 2131624125;
        public static final int ignore_listfragment = 2131624120;
        public static final int ignore_listview = 2131624130;
        public static final int ignore_remove_btn = 2131624129;
        public static final int ignore_title = 2131624124;
        public static final int install_app_dialog_title = 2131624132;
        public static final int install_app_icon = 2131624134;
        public static final int install_app_name = 2131624135;
        public static final int install_beh_virus_describe = 2131624144;
        public static final int install_danger_type = 2131624136;
        public static final int install_handle_suggest = 2131624146;
        public static final int install_harm_describe_layout = 2131624141;
        public static final int install_harm_describe_title = 2131624140;
        public static final int install_ignore_btn = 2131624147;
        public static final int install_notify_content = 2131624151;
        public static final int install_notify_icon = 2131624149;
        public static final int install_notify_title = 2131624150;
        public static final int install_official_app = 2131624145;
        public static final int install_pay_virus_describe = 2131624142;
        public static final int install_prv_virus_describe = 2131624143;
        public static final int install_scan_dialog = 2131624131;
        public static final int install_uninstall_btn = 2131624148;
        public static final int install_virus_behavior = 2131624137;
        public static final int install_virus_name = 2131624139;
        public static final int install_virus_name_title = 2131624138;
        public static final int item_app_icon = 2131624173;
        public static final int item_app_name = 2131624175;
        public static final int item_virus_family = 2131624177;
        public static final int item_virus_name = 2131624176;
        public static final int layout_f = 2131624183;
        public static final int line = 2131624161;
        public static final int loading = 2131624123;
        public static final int loading_layout = 2131624043;
        public static final int mobile_safe = 2131624167;
        public static final int more_btn = 2131624097;
        public static final int number_progress_bar = 2131624187;
        public static final int official_app_text = 2131624111;
        public static final int pay_virus_describe = 2131624107;
        public static final int popup_bottom_text = 2131624153;
        public static final int popup_top_text = 2131624152;
        public static final int prv_virus_describe = 2131624108;
        public static final int remove_btn = 2131624041;
        public static final int result_fragment = 2131624159;
        public static final int result_listview = 2131624168;
        public static final int scalable_btn_four = 2131624163;
        public static final int scalable_btn_one = 2131624158;
        public static final int scalable_btn_three = 2131624166;
        public static final int scalable_btn_two = 2131624165;
        public static final int scan_result_item_layout = 2131624172;
        public static final int show_handle_suggest = 2131624112;
        public static final int show_more = 2131624133;
        public static final int submit_btn = 2131624118;
        public static final int textView = 2131624241;
        public static final int title_bar = 2131624119;
        public static final int title_bar_back = 2131624178;
        public static final int title_bar_more = 2131624180;
        public static final int title_bar_text = 2131624179;
        public static final int top_configure_area = 2131624154;
        public static final int top_configure_area_head = 2131624155;
        public static final int uninstall_btn = 2131624174;
        public static final int virus_behavior = 2131624098;
        public static final int virus_family = 2131624099;
        public static final int virus_name = 2131624101;
        public static final int virus_name_title = 2131624100;
        public static final int visible = 2131623987;
        public static final int invisible=2131623986;
    }
    public static final class layout {
        public static final int activity_main = 2130968611;
        public static final int avl_delapp_dialog = 2130968625;
        public static final int avl_detail_dialog = 2130968626;
        public static final int avl_feedback_dialog = 2130968627;
        public static final int avl_ignore_activity = 2130968628;
        public static final int avl_ignore_dialog = 2130968629;
        public static final int avl_ignore_item = 2130968630;
        public static final int avl_ignore_listfragment = 2130968631;
        public static final int avl_install_scan_dialog = 2130968632;
        public static final int avl_install_scan_view = 2130968633;
        public static final int avl_notification_bar = 2130968634;
        public static final int avl_popup_window = 2130968635;
        public static final int avl_result_activity = 2130968636;
        public static final int avl_result_listfragment = 2130968637;
        public static final int avl_scan_result_item = 2130968638;
        public static final int avl_title_bar = 2130968639;
        public static final int avl_update_dialog = 2130968640;
    }
    public static final class menu {
        public static final int main = 2131689476;
    }
    public static final class string {
        public static final int action_settings = 2131165595;
        public static final int app_name = 2131165341;
        public static final int avl_ads = 2131165216;
        public static final int avl_analyze = 2131165217;
        public static final int avl_app_black = 2131165218;
        public static final int avl_app_black_file = 2131165219;
        public static final int avl_app_risky = 2131165220;
        public static final int avl_app_risky_file = 2131165221;
        public static final int avl_bkd = 2131165222;
        public static final int avl_black = 2131165223;
        public static final int avl_check = 2131165224;
        public static final int avl_check_update_fail = 2131165225;
        public static final int avl_clear_all = 2131165226;
        public static final int avl_close = 2131165227;
        public static final int avl_confirm_clear = 2131165228;
        public static final int avl_confirm_remove = 2131165229;
        public static final int avl_delete_file = 2131165230;
        public static final int avl_delete_file_failed = 2131165231;
        public static final int avl_describe = 2131165232;
        public static final int avl_dialog_cancel = 2131165233;
        public static final int avl_dialog_e_version = 2131165234;
        public static final int avl_dialog_title = 2131165235;
        public static final int avl_dialog_update = 2131165236;
        public static final int avl_dialog_updateing = 2131165237;
        public static final int avl_dialog_v_version = 2131165238;
        public static final int avl_dialog_version = 2131165239;
        public static final int avl_empty_risky = 2131165240;
        public static final int avl_empty_whitelist = 2131165241;
        public static final int avl_engine_not_update = 2131165242;
        public static final int avl_engine_v = 2131165243;
        public static final int avl_exp = 2131165244;
        public static final int avl_extbtn_four_listener = 2131165597;
        public static final int avl_extbtn_three_listener = 2131165598;
        public static final int avl_extbtn_two_listener = 2131165599;
        public static final int avl_family = 2131165245;
        public static final int avl_feedback = 2131165246;
        public static final int avl_file_install = 2131165247;
        public static final int avl_file_not_install = 2131165248;
        public static final int avl_file_path = 2131165249;
        public static final int avl_file_state = 2131165250;
        public static final int avl_file_sugges = 2131165251;
        public static final int avl_forbidden = 2131165252;
        public static final int avl_fra = 2131165253;
        public static final int avl_ignore = 2131165254;
        public static final int avl_ignore_content = 2131165255;
        public static final int avl_ignore_text = 2131165256;
        public static final int avl_ingore_info_toast = 2131165257;
        public static final int avl_install = 2131165258;
        public static final int avl_is_apk = 2131165259;
        public static final int avl_is_delete_file = 2131165260;
        public static final int avl_is_legitimate = 2131165261;
        public static final int avl_is_malware = 2131165262;
        public static final int avl_is_safe = 2131165263;
        public static final int avl_is_warning = 2131165264;
        public static final int avl_lable_loading = 2131165265;
        public static final int avl_legitimate = 2131165266;
        public static final int avl_load_appname_Fail = 2131165267;
        public static final int avl_misinformation = 2131165268;
        public static final int avl_misinformation_content = 2131165269;
        public static final int avl_new_version = 2131165270;
        public static final int avl_no_network = 2131165271;
        public static final int avl_no_select = 2131165272;
        public static final int avl_no_update = 2131165273;
        public static final int avl_not_update = 2131165274;
        public static final int avl_now_version = 2131165275;
        public static final int avl_open_avl = 2131165276;
        public static final int avl_or_suggestions = 2131165277;
        public static final int avl_pack = 2131165278;
        public static final int avl_pay = 2131165279;
        public static final int avl_permissionDescription = 2131165280;
        public static final int avl_permissionGroup = 2131165281;
        public static final int avl_permissionLabel = 2131165282;
        public static final int avl_prv = 2131165283;
        public static final int avl_remove = 2131165284;
        public static final int avl_remove_all = 2131165285;
        public static final int avl_risky = 2131165286;
        public static final int avl_risky_miaoshu = 2131165287;
        public static final int avl_risky_tip = 2131165288;
        public static final int avl_riskyapp = 2131165289;
        public static final int avl_rmt = 2131165290;
        public static final int avl_rog = 2131165291;
        public static final int avl_rtt = 2131165292;
        public static final int avl_scan_is_black = 2131165293;
        public static final int avl_scan_is_risky = 2131165294;
        public static final int avl_scan_is_safe = 2131165295;
        public static final int avl_scan_result = 2131165296;
        public static final int avl_scan_white = 2131165297;
        public static final int avl_scaning = 2131165298;
        public static final int avl_scaning_t = 2131165299;
        public static final int avl_sms = 2131165300;
        public static final int avl_spr = 2131165301;
        public static final int avl_spy = 2131165302;
        public static final int avl_submission = 2131165303;
        public static final int avl_submit = 2131165304;
        public static final int avl_submit_empty = 2131165305;
        public static final int avl_submit_no = 2131165306;
        public static final int avl_submit_ok = 2131165307;
        public static final int avl_suggest = 2131165308;
        public static final int avl_suggestions = 2131165309;
        public static final int avl_sys = 2131165310;
        public static final int avl_sysapp = 2131165311;
        public static final int avl_system = 2131165312;
        public static final int avl_try_again = 2131165313;
        public static final int avl_uninstall = 2131165314;
        public static final int avl_unknown = 2131165315;
        public static final int avl_update_def = 2131165316;
        public static final int avl_update_detection = 2131165317;
        public static final int avl_update_over = 2131165318;
        public static final int avl_upgrade = 2131165319;
        public static final int avl_virus_name = 2131165320;
        public static final int avl_virus_tip = 2131165321;
        public static final int avl_virus_v = 2131165322;
        public static final int hello_world = 2131165606;
    }
    public static final class style {
        public static final int AVLCustomDialog = 2131361939;
        public static final int AppBaseTheme = 2131361803;
        /**
            Application theme.
         */
        public static final int AppTheme = 2131361944;
        public static final int NumberProgressBar_Default = 2131361999;
        public static final int avl_text_11_1377D2 = 2131362145;
        public static final int avl_text_13 = 2131362146;
        public static final int avl_text_13_ffffff = 2131362147;
        public static final int avl_text_14_1377D2 = 2131362148;
        public static final int avl_text_14_646a72 = 2131362149;
        public static final int avl_text_14_ffffff = 2131362150;
        public static final int avl_text_15_646a72 = 2131362151;
        public static final int avl_text_16_646a72 = 2131362152;
        public static final int avl_text_17_aeaeaf = 2131362153;
        public static final int avl_text_18_1377D2 = 2131362154;
        public static final int avl_text_20_ffffff = 2131362155;
        public static final int avl_text_22_ffffff = 2131362156;
        public static final int avl_text_646a72 = 2131362157;
        public static final int avl_text_ffffff = 2131362158;
        public static final int avl_theme_blue = 2131362159;
    }
    public static final class styleable {
        public static final int NumberProgressBar_max = 1;
        public static final int NumberProgressBar_progress = 0;
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        public static final int Themes_numberProgressBarStyle = 3;
        /**
           Attributes that can be used with a NumberProgressBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #NumberProgressBar_max com.cyroza.avllibrary:max}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress com.cyroza.avllibrary:progress}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.cyroza.avllibrary:progress_reached_bar_height}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.cyroza.avllibrary:progress_reached_color}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_color com.cyroza.avllibrary:progress_text_color}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.cyroza.avllibrary:progress_text_offset}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_size com.cyroza.avllibrary:progress_text_size}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.cyroza.avllibrary:progress_text_visibility}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.cyroza.avllibrary:progress_unreached_bar_height}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.cyroza.avllibrary:progress_unreached_color}</code></td><td></td></tr>
           </table>
           @see #NumberProgressBar_max
           @see #NumberProgressBar_progress
           @see #NumberProgressBar_progress_reached_bar_height
           @see #NumberProgressBar_progress_reached_color
           @see #NumberProgressBar_progress_text_color
           @see #NumberProgressBar_progress_text_offset
           @see #NumberProgressBar_progress_text_size
           @see #NumberProgressBar_progress_text_visibility
           @see #NumberProgressBar_progress_unreached_bar_height
           @see #NumberProgressBar_progress_unreached_color
         */
        public static final int[] NumberProgressBar = { 2130772280, 2130772281, 2130772282, 2130772283, 2130772284, 2130772285, 2130772286, 2130772287, 2130772288, 2130772289, 2130772290, 2130772291, };
        /**
           Attributes that can be used with a Themes.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Themes_numberProgressBarStyle com.cyroza.avllibrary:numberProgressBarStyle}</code></td><td></td></tr>
           </table>
           @see #Themes_numberProgressBarStyle
         */
        public static final int[] Themes = { 2130772342, 2130772343, 2130772344, 2130772345, };
    }
}
