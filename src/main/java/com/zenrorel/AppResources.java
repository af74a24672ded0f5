/*
 * Holds the integer ids of the app's Android resources, with one nested holder per resource type:
 * colors, drawables, launcher mipmaps, view ids, layouts, menus, strings, styles and xml files.
 * Each id follows the platform's 0xPPTTEEEE packing: the top byte 0x7f marks the app's own
 * package, the next byte names the resource type, and the low 16 bits index the entry within that
 * type. For example, color.badge_unread is 0x7f050021, which is package 0x7f, type 0x05 and entry
 * 0x0021. The values must match the resource table packaged with the app, because a changed number
 * here resolves to a different resource or to none.
 */
package com.zenrorel;

/**
 * The class only serves as a namespace: it is final, it is never instantiated, and every value
 * sits in a static field of a nested holder whose lowercase name matches the Android resource type
 * it covers.
 */
public final class AppResources {
    /**
     * The constructor is private so that no instance can be made, and every holder below repeats
     * this pattern.
     */
    private AppResources() {}

    /**
     * Color ids all carry type byte 0x05. In this holder and in each holder below, ids rise in the
     * alphabetical order of their names, but the entry indices jump, here from 0x002a to 0x0063
     * and from 0x006b to 0x0310. A new entry's id therefore cannot be worked out from its
     * neighbours and has to be taken from the resource table.
     */
    public static final class color {
        private color() {}

        /**
         * Fields here and in every holder are static but not final, so they are read at run time
         * instead of being inlined, and Java will not accept them as case labels in a switch. The
         * name badge_unread also exists under string with id 0x7f100025, so picking the wrong
         * holder yields a valid int that belongs to the wrong resource type.
         */
        public static int badge_unread = 0x7f050021;

        /**
         * bg_card is also declared under drawable as 0x7f07007b; the two fields share a name but
         * are separate resources with separate ids.
         */
        public static int bg_card = 0x7f050022;

        public static int bg_default = 0x7f050023;

        public static int bg_subtle = 0x7f050024;

        public static int border = 0x7f050025;

        public static int brand_accent = 0x7f050026;

        public static int brand_danger = 0x7f050027;

        public static int brand_primary = 0x7f050028;

        public static int brand_primary_dark = 0x7f050029;

        public static int brand_warning = 0x7f05002a;

        public static int error_bg = 0x7f050063;

        public static int error_border = 0x7f050064;

        public static int ic_launcher_background = 0x7f05006b;

        /**
         * text_primary and text_secondary hold the highest color entries in this holder, 0x0310
         * and 0x0311.
         */
        public static int text_primary = 0x7f050310;

        public static int text_secondary = 0x7f050311;
    }

    /**
     * Drawable ids carry type byte 0x07, and their entries run from 0x0079 for badge_md to 0x009f
     * for ic_share with gaps between them, so the indices are not sequential.
     */
    public static final class drawable {
        private drawable() {}

        public static int badge_md = 0x7f070079;

        public static int badge_unread_dot = 0x7f07007a;

        public static int bg_card = 0x7f07007b;

        public static int bg_error_banner = 0x7f07007c;

        public static int ic_delete = 0x7f070093;

        /**
         * ic_launcher_foreground is a drawable, while ic_launcher_background is a color
         * (0x7f05006b), so each one must be looked up through its own holder.
         */
        public static int ic_launcher_foreground = 0x7f070095;

        public static int ic_notify = 0x7f07009d;

        public static int ic_share = 0x7f07009f;
    }

    /**
     * Mipmap ids carry type byte 0x0e, and the two launcher entries take indices 0 and 1, so
     * ic_launcher_round equals ic_launcher plus one.
     */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_round = 0x7f0e0001;
    }

    /**
     * View ids carry type byte 0x08. Each field name copies the id name exactly as declared, which
     * is why camelCase names such as actorText and snake_case names such as action_clear_all stand
     * side by side. A field whose name differs from its resource name no longer identifies that
     * resource.
     */
    public static final class id {
        private id() {}

        public static int actionBadge = 0x7f080030;

        public static int action_clear_all = 0x7f08003b;

        public static int action_clear_read = 0x7f08003c;

        public static int action_delete = 0x7f08003f;

        public static int action_keys = 0x7f080042;

        public static int action_logout = 0x7f080043;

        public static int action_mark_all_read = 0x7f080044;

        public static int action_open_external = 0x7f08004a;

        public static int action_settings = 0x7f08004b;

        public static int action_share = 0x7f08004c;

        public static int actorText = 0x7f080050;

        public static int autostartButton = 0x7f080062;

        public static int batteryOptButton = 0x7f080065;

        public static int bodyText = 0x7f08006a;

        public static int changePasswordButton = 0x7f08007d;

        public static int checkUpdateButton = 0x7f08007e;

        public static int codeInput = 0x7f080088;

        public static int codeLayout = 0x7f080089;

        public static int confirmButton = 0x7f08008c;

        public static int copyButton = 0x7f080095;

        public static int createButton = 0x7f080099;

        public static int deleteButton = 0x7f0800a3;

        public static int detailsText = 0x7f0800ab;

        public static int emailInput = 0x7f0800c5;

        public static int emptyText = 0x7f0800c7;

        public static int errorBanner = 0x7f0800cc;

        public static int exportLogButton = 0x7f0800d1;

        public static int htmlView = 0x7f0800f2;

        public static int identifierInput = 0x7f0800f5;

        public static int loginButton = 0x7f08010f;

        public static int metaText = 0x7f08012e;

        public static int mqttBrokerText = 0x7f080138;

        public static int openLinkButton = 0x7f080166;

        public static int pager = 0x7f080179;

        public static int passwordAgainInput = 0x7f08017f;

        public static int passwordInput = 0x7f080180;

        public static int prefixText = 0x7f08018a;

        public static int progress = 0x7f08018c;

        public static int progressBar = 0x7f08018d;

        public static int qrImageView = 0x7f080190;

        public static int quotaText = 0x7f080191;

        public static int recyclerView = 0x7f080195;

        public static int refetchConfigButton = 0x7f080196;

        public static int registerButton = 0x7f080197;

        public static int resetButton = 0x7f080199;

        public static int revokeButton = 0x7f08019b;

        public static int roleSpinner = 0x7f0801a0;

        public static int scrollContent = 0x7f0801a9;

        public static int searchInput = 0x7f0801ae;

        public static int secretText = 0x7f0801b9;

        public static int selectionIndicator = 0x7f0801bc;

        public static int serverUrlText = 0x7f0801be;

        public static int setupCodeInput = 0x7f0801bf;

        public static int setupCodeLayout = 0x7f0801c0;

        public static int setupProgress = 0x7f0801c1;

        public static int swipeRefresh = 0x7f0801e8;

        public static int tabs = 0x7f0801ea;

        public static int tierSpinner = 0x7f080208;

        public static int timeText = 0x7f08020a;

        public static int titleText = 0x7f08020d;

        public static int toolbar = 0x7f080210;

        public static int twoFaButton = 0x7f08021f;

        public static int typeBadge = 0x7f080220;

        public static int unreadDot = 0x7f080224;

        public static int uploadLogButton = 0x7f080226;

        public static int userText = 0x7f080228;

        public static int usernameInput = 0x7f080229;

        public static int usernameText = 0x7f08022a;

        public static int verifyButton = 0x7f08022b;

        public static int webView = 0x7f080235;
    }

    /**
     * Layout ids carry type byte 0x0b. The activity layouts take entries 0x001c to 0x0025, the
     * fragment layout takes 0x0036, and the item layouts take 0x0039 to 0x003c.
     */
    public static final class layout {
        private layout() {}

        public static int activity_keys = 0x7f0b001c;

        public static int activity_login = 0x7f0b001d;

        public static int activity_message_detail = 0x7f0b001e;

        public static int activity_messages = 0x7f0b001f;

        public static int activity_register = 0x7f0b0020;

        public static int activity_settings = 0x7f0b0021;

        public static int activity_splash = 0x7f0b0022;

        public static int activity_two_factor = 0x7f0b0023;

        public static int activity_twofactor_setup = 0x7f0b0024;

        public static int activity_webview = 0x7f0b0025;

        public static int fragment_message_list = 0x7f0b0036;

        public static int item_admin_user = 0x7f0b0039;

        public static int item_api_key = 0x7f0b003a;

        public static int item_audit = 0x7f0b003b;

        public static int item_message = 0x7f0b003c;
    }

    /**
     * Menu ids carry type byte 0x0d and take entries 0 to 3 in the alphabetical order of their
     * names.
     */
    public static final class menu {
        private menu() {}

        public static int menu_message_detail = 0x7f0d0000;

        public static int menu_messages = 0x7f0d0001;

        public static int menu_multi_select = 0x7f0d0002;

        public static int menu_webview = 0x7f0d0003;
    }

    /**
     * String ids carry type byte 0x10. With 108 fields whose entries run from 0x001b to 0x0111,
     * this is the largest holder.
     */
    public static final class string {
        private string() {}

        public static int action_cancel = 0x7f10001b;

        public static int action_login = 0x7f10001c;

        public static int action_logout = 0x7f10001d;

        public static int action_mark_read = 0x7f10001e;

        public static int action_register = 0x7f10001f;

        public static int action_retry = 0x7f100020;

        /**
         * action_share here (0x7f100021) is a different resource from id.action_share
         * (0x7f08004c). Passing one where the other type is expected resolves to a different
         * resource or fails the lookup with Resources.NotFoundException.
         */
        public static int action_share = 0x7f100021;

        public static int app_name = 0x7f100023;

        public static int badge_unread = 0x7f100025;

        public static int change_password_failed = 0x7f100033;

        public static int change_password_new = 0x7f100034;

        public static int change_password_old = 0x7f100035;

        public static int change_password_success = 0x7f100036;

        public static int confirm_batch_delete_message = 0x7f10003b;

        public static int confirm_batch_delete_title = 0x7f10003c;

        public static int confirm_clear_all_message = 0x7f10003d;

        public static int confirm_clear_all_title = 0x7f10003e;

        public static int confirm_delete_message = 0x7f10003f;

        public static int confirm_delete_title = 0x7f100040;

        public static int empty_messages = 0x7f100041;

        public static int error_account_locked = 0x7f100043;

        public static int error_login_failed = 0x7f100045;

        public static int error_network = 0x7f100046;

        public static int error_rate_limited = 0x7f100047;

        public static int hint_email_optional = 0x7f10004c;

        public static int hint_password = 0x7f10004d;

        public static int hint_password_again = 0x7f10004e;

        public static int hint_register_username = 0x7f10004f;

        public static int hint_username = 0x7f100050;

        public static int keys_copy = 0x7f100053;

        public static int keys_create = 0x7f100054;

        public static int keys_hint_label = 0x7f100055;

        public static int keys_plaintext_warn = 0x7f100056;

        public static int keys_reset = 0x7f100057;

        public static int keys_revoke = 0x7f100058;

        public static int keys_title = 0x7f100059;

        public static int loading = 0x7f10005a;

        public static int mark_read_toast = 0x7f10006b;

        public static int message_clear_all = 0x7f100082;

        public static int message_clear_read = 0x7f100083;

        public static int message_delete = 0x7f100084;

        public static int message_mark_all_read = 0x7f100085;

        public static int message_open_link = 0x7f100086;

        public static int message_type_html = 0x7f100087;

        public static int message_type_link = 0x7f100088;

        public static int message_type_md = 0x7f100089;

        public static int message_type_text = 0x7f10008a;

        public static int multi_select_title = 0x7f1000c9;

        public static int notification_channel_push_desc = 0x7f1000ca;

        public static int notification_channel_push_name = 0x7f1000cb;

        public static int notification_fgs_text = 0x7f1000cc;

        public static int notification_fgs_title = 0x7f1000cd;

        public static int register_help = 0x7f1000d3;

        public static int settings = 0x7f1000d8;

        public static int settings_2fa_enable = 0x7f1000d9;

        public static int settings_2fa_enabled = 0x7f1000da;

        public static int settings_about = 0x7f1000db;

        public static int settings_admin = 0x7f1000dc;

        public static int settings_audit = 0x7f1000dd;

        public static int settings_autostart = 0x7f1000de;

        public static int settings_battery_opt = 0x7f1000df;

        public static int settings_change_password = 0x7f1000e0;

        public static int settings_check_update = 0x7f1000e1;

        public static int settings_current = 0x7f1000e2;

        public static int settings_export_log = 0x7f1000e3;

        public static int settings_keepalive_desc = 0x7f1000e4;

        public static int settings_keepalive_title = 0x7f1000e5;

        public static int settings_log_desc = 0x7f1000e6;

        public static int settings_log_export_no_app = 0x7f1000e7;

        public static int settings_log_title = 0x7f1000e8;

        public static int settings_log_upload_empty = 0x7f1000e9;

        public static int settings_log_upload_fail = 0x7f1000ea;

        public static int settings_log_upload_ok = 0x7f1000eb;

        public static int settings_log_upload_stats = 0x7f1000ec;

        public static int settings_refetch = 0x7f1000ed;

        public static int settings_update_available = 0x7f1000ee;

        public static int settings_upload_log = 0x7f1000ef;

        public static int share_link_fallback = 0x7f1000f0;

        public static int share_link_fallback_unknown = 0x7f1000f1;

        public static int tab_all = 0x7f1000f5;

        public static int tab_read = 0x7f1000f6;

        public static int tab_unread = 0x7f1000f7;

        public static int twofa_code_hint = 0x7f1000f8;

        public static int twofa_desc = 0x7f1000f9;

        public static int twofa_setup_confirm = 0x7f1000fa;

        public static int twofa_setup_copied = 0x7f1000fb;

        public static int twofa_setup_copy = 0x7f1000fc;

        public static int twofa_setup_desc = 0x7f1000fd;

        public static int twofa_setup_fail = 0x7f1000fe;

        public static int twofa_setup_secret_label = 0x7f1000ff;

        public static int twofa_setup_success = 0x7f100100;

        public static int twofa_setup_title = 0x7f100101;

        public static int twofa_title = 0x7f100102;

        public static int twofa_verify = 0x7f100103;

        public static int update_bad_url = 0x7f100104;

        public static int update_check_failed = 0x7f100105;

        public static int update_dialog_title = 0x7f100106;

        public static int update_download = 0x7f100107;

        public static int update_downloading = 0x7f100108;

        public static int update_install_failed = 0x7f100109;

        public static int update_no_version = 0x7f10010a;

        public static int update_sha256_mismatch = 0x7f10010b;

        public static int update_sha256_missing = 0x7f10010c;

        public static int webview_download_failed = 0x7f10010d;

        public static int webview_no_app = 0x7f10010e;

        public static int webview_open_external = 0x7f10010f;

        public static int webview_share = 0x7f100110;

        public static int webview_title = 0x7f100111;
    }

    /**
     * Style ids carry type byte 0x11. Dots in a style name become underscores in the field, so
     * Theme_ZenroRel_Splash refers to Theme.ZenroRel.Splash.
     */
    public static final class style {
        private style() {}

        /**
         * The two style entries are consecutive, 0x020b and 0x020c, and they follow the same
         * dot-to-underscore naming described above.
         */
        public static int Theme_ZenroRel = 0x7f11020b;

        public static int Theme_ZenroRel_Splash = 0x7f11020c;
    }

    /**
     * Xml ids carry type byte 0x13 and start at entry 0, so network_security_config equals
     * file_paths plus one.
     */
    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f130000;

        public static int network_security_config = 0x7f130001;
    }

}
