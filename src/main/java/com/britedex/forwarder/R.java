package com.britedex.forwarder;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f060022;
    public static int britedex_black = 0x7f0603ca;
    public static int britedex_orange = 0x7f0603cb;
    public static int white = 0x7f0603d0;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f0800ac;
    public static int ic_launcher_foreground = 0x7f0800ad;
    public static int ic_splash_mark = 0x7f0800b7;
    public static int logo_mark = 0x7f0800b8;
    public static int logo_mark_on_dark = 0x7f0800b9;
    public static int logo_britedex = 0x7f0800ba;
    public static int logo_britedex_on_dark = 0x7f0800bb;

    private drawable() {}
  }

  public static final class font {
    public static int estedad_black = 0x7f090000;
    public static int estedad_bold = 0x7f090001;
    public static int estedad_extrabold = 0x7f090002;
    public static int estedad_medium = 0x7f090003;
    public static int estedad_regular = 0x7f090004;
    public static int estedad_semibold = 0x7f090005;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_round = 0x7f0f0001;

    private mipmap() {}
  }

  public static final class plurals {
    public static int history_parts = 0x7f100000;
    public static int home_stat_active_forwards = 0x7f100001;

    private plurals() {}
  }

  public static final class string {
    public static int account_about = 0x7f12001b;
    public static int account_battery = 0x7f12001c;
    public static int account_battery_body = 0x7f12001d;
    public static int account_language = 0x7f12001e;
    public static int account_privacy = 0x7f12001f;
    public static int account_purchases = 0x7f120020;
    public static int account_restore = 0x7f120021;
    public static int account_restore_body = 0x7f120022;
    public static int account_setup = 0x7f120023;
    public static int account_sms_access = 0x7f120024;
    public static int account_sms_allowed = 0x7f120025;
    public static int account_sms_off = 0x7f120026;
    public static int account_theme = 0x7f120027;
    public static int account_version = 0x7f120028;
    public static int acct_add_family = 0x7f120029;
    public static int acct_add_family_body = 0x7f12002a;
    public static int acct_cancel = 0x7f12002b;
    public static int acct_code_body = 0x7f12002c;
    public static int acct_code_title = 0x7f12002d;
    public static int acct_enter_code = 0x7f12002e;
    public static int acct_err_code = 0x7f12002f;
    public static int acct_err_family_google = 0x7f120030;
    public static int acct_err_full = 0x7f120031;
    public static int acct_err_leave_first = 0x7f120032;
    public static int acct_err_owner = 0x7f120033;
    public static int acct_error = 0x7f120034;
    public static int acct_family_note = 0x7f120035;
    public static int acct_family_tag = 0x7f120036;
    public static int acct_google = 0x7f120037;
    public static int acct_google_failed = 0x7f120038;
    public static int acct_google_link = 0x7f120039;
    public static int acct_google_link_body = 0x7f12003a;
    public static int acct_google_linked = 0x7f12003b;
    public static int acct_google_unavailable = 0x7f12003c;
    public static int acct_google_unlink = 0x7f12003d;
    public static int acct_have_code = 0x7f12003e;
    public static int acct_have_code_body = 0x7f12003f;
    public static int acct_intro = 0x7f120040;
    public static int acct_join = 0x7f120041;
    public static int acct_joined = 0x7f120042;
    public static int acct_last_seen = 0x7f120043;
    public static int acct_leave = 0x7f120044;
    public static int acct_leave_body = 0x7f120045;
    public static int acct_leave_title = 0x7f120046;
    public static int acct_load_failed = 0x7f120047;
    public static int acct_no_seat = 0x7f120048;
    public static int acct_offline = 0x7f120049;
    public static int acct_phones = 0x7f12004a;
    public static int acct_phones_row = 0x7f12004b;
    public static int acct_phones_title = 0x7f12004c;
    public static int acct_remove = 0x7f12004d;
    public static int acct_remove_body = 0x7f12004e;
    public static int acct_remove_title = 0x7f12004f;
    public static int acct_rename = 0x7f120050;
    public static int acct_rename_title = 0x7f120051;
    public static int acct_save = 0x7f120052;
    public static int acct_scan = 0x7f120053;
    public static int acct_scan_unavailable = 0x7f120054;
    public static int acct_seats = 0x7f120055;
    public static int acct_section = 0x7f120056;
    public static int acct_share = 0x7f120057;
    public static int acct_share_text = 0x7f120058;
    public static int acct_this_phone = 0x7f120059;
    public static int acct_type_code = 0x7f12005a;
    public static int acct_web = 0x7f12005b;
    public static int acct_web_body = 0x7f12005c;
    public static int acct_web_code = 0x7f12005d;
    public static int acct_web_done = 0x7f12005e;
    public static int acct_web_premium = 0x7f12005f;
    public static int app_name = 0x7f120065;
    public static int billing_failed = 0x7f120067;
    public static int billing_none = 0x7f120068;
    public static int billing_pending = 0x7f120069;
    public static int billing_restored = 0x7f12006a;
    public static int billing_unavailable = 0x7f12006b;
    public static int billing_welcome = 0x7f12006c;
    public static int brand_forwarder = 0x7f120078;
    public static int cd_back = 0x7f120080;
    public static int cd_close = 0x7f120081;
    public static int channel_chip_intl = 0x7f120082;
    public static int channel_chip_sms = 0x7f120083;
    public static int channel_discord = 0x7f120084;
    public static int channel_discord_desc = 0x7f120085;
    public static int channel_email = 0x7f120086;
    public static int channel_email_desc = 0x7f120087;
    public static int channel_integration = 0x7f120088;
    public static int channel_integration_desc = 0x7f120089;
    public static int channel_intl_sms = 0x7f12008a;
    public static int channel_intl_sms_desc = 0x7f12008b;
    public static int channel_slack = 0x7f12008c;
    public static int channel_slack_desc = 0x7f12008d;
    public static int channel_sms = 0x7f12008e;
    public static int channel_sms_desc = 0x7f12008f;
    public static int channel_telegram = 0x7f120090;
    public static int channel_telegram_desc = 0x7f120091;
    public static int channel_webhook = 0x7f120092;
    public static int channel_webhook_desc = 0x7f120093;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12009a;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7f12009b;
    public static int dispatch_free_limit = 0x7f120102;
    public static int err_bot_token = 0x7f120104;
    public static int err_chat_id = 0x7f120105;
    public static int err_email = 0x7f120106;
    public static int err_https = 0x7f120107;
    public static int err_intl_phone = 0x7f120108;
    public static int err_phone = 0x7f120109;
    public static int err_sender = 0x7f12010a;
    public static int err_user_id = 0x7f12010b;
    public static int err_user_id_format = 0x7f12010c;
    public static int err_word = 0x7f12010d;
    public static int field_bot_token = 0x7f120114;
    public static int field_chat_id = 0x7f120115;
    public static int field_discord_hint = 0x7f120116;
    public static int field_discord_url = 0x7f120117;
    public static int field_email = 0x7f120118;
    public static int field_email_hint = 0x7f120119;
    public static int field_intl_phone = 0x7f12011a;
    public static int field_intl_phone_hint = 0x7f12011b;
    public static int field_phone = 0x7f12011c;
    public static int field_phone_hint = 0x7f12011d;
    public static int field_slack_hint = 0x7f12011e;
    public static int field_slack_url = 0x7f12011f;
    public static int field_webhook_hint = 0x7f120120;
    public static int field_webhook_url = 0x7f120121;
    public static int forwarded_message = 0x7f120129;
    public static int fwd_country_code = 0x7f12012a;
    public static int fwd_email_failed = 0x7f12012b;
    public static int fwd_email_limit = 0x7f12012c;
    public static int fwd_email_subject = 0x7f12012d;
    public static int fwd_integration_bad_id = 0x7f12012e;
    public static int fwd_integration_failed = 0x7f12012f;
    public static int fwd_integration_gone = 0x7f120130;
    public static int fwd_integration_premium = 0x7f120131;
    public static int fwd_intl_failed = 0x7f120132;
    public static int fwd_intl_limit = 0x7f120133;
    public static int fwd_intl_premium = 0x7f120134;
    public static int fwd_invalid_url = 0x7f120135;
    public static int fwd_network = 0x7f120136;
    public static int fwd_no_email = 0x7f120137;
    public static int fwd_no_phone = 0x7f120138;
    public static int fwd_no_sms_permission = 0x7f120139;
    public static int fwd_server_replied = 0x7f12013a;
    public static int fwd_sim_missing = 0x7f12013b;
    public static int gcm_defaultSenderId = 0x7f12013c;
    public static int google_api_key = 0x7f120140;
    public static int google_app_id = 0x7f120141;
    public static int google_crash_reporting_api_key = 0x7f120142;
    public static int google_storage_bucket = 0x7f120143;
    public static int help_how_setup = 0x7f120144;
    public static int help_offline_body = 0x7f120145;
    public static int help_offline_title = 0x7f120146;
    public static int help_row_body = 0x7f120147;
    public static int help_section = 0x7f120148;
    public static int help_title = 0x7f120149;
    public static int history_cd_clear = 0x7f12014b;
    public static int history_empty_body = 0x7f12014c;
    public static int history_empty_title = 0x7f12014d;
    public static int history_failed = 0x7f12014e;
    public static int history_filter_all = 0x7f12014f;
    public static int history_filter_failed = 0x7f120150;
    public static int history_filter_sent = 0x7f120151;
    public static int history_sent_via = 0x7f120152;
    public static int history_subtitle = 0x7f120153;
    public static int history_today = 0x7f120154;
    public static int history_yesterday = 0x7f120155;
    public static int home_allow = 0x7f120156;
    public static int home_cd_pause = 0x7f120157;
    public static int home_cd_resume = 0x7f120158;
    public static int home_empty_body = 0x7f120159;
    public static int home_empty_title = 0x7f12015a;
    public static int home_filter_all = 0x7f12015b;
    public static int home_filter_from = 0x7f12015c;
    public static int home_filter_with = 0x7f12015d;
    public static int home_forwarding_on = 0x7f12015e;
    public static int home_forwarding_paused = 0x7f12015f;
    public static int home_free_usage = 0x7f120160;
    public static int home_new_forward = 0x7f120161;
    public static int home_sms_off_body = 0x7f120162;
    public static int home_sms_off_title = 0x7f120163;
    public static int home_stat_forwarded_today = 0x7f120164;
    public static int home_status_active = 0x7f120165;
    public static int home_status_paused = 0x7f120166;
    public static int home_upgrade = 0x7f120167;
    public static int home_your_forwards = 0x7f120168;
    public static int integration_gone = 0x7f12016c;
    public static int integration_id_note = 0x7f12016d;
    public static int integrations_empty = 0x7f12016e;
    public static int integrations_offline = 0x7f12016f;
    public static int integrations_retry = 0x7f120170;
    public static int integrations_subtitle = 0x7f120171;
    public static int language_system = 0x7f120173;
    public static int onb1_body = 0x7f120237;
    public static int onb1_title = 0x7f120238;
    public static int onb2_body = 0x7f120239;
    public static int onb2_title = 0x7f12023a;
    public static int onb3_title = 0x7f12023b;
    public static int onb_allow_start = 0x7f12023c;
    public static int onb_lang_body = 0x7f12023d;
    public static int onb_lang_title = 0x7f12023e;
    public static int onb_next = 0x7f12023f;
    public static int onb_promise_1 = 0x7f120240;
    public static int onb_promise_2 = 0x7f120241;
    public static int onb_skip = 0x7f120242;
    public static int plan_chip_go = 0x7f120248;
    public static int plan_chip_premium = 0x7f120249;
    public static int plan_current = 0x7f12024a;
    public static int plan_free = 0x7f12024b;
    public static int plan_free_body = 0x7f12024c;
    public static int plan_manage = 0x7f12024d;
    public static int plan_premium = 0x7f12024e;
    public static int plan_premium_body = 0x7f12024f;
    public static int plan_source_family = 0x7f120250;
    public static int plan_source_grant = 0x7f120251;
    public static int plan_source_web = 0x7f120252;
    public static int plan_upgrade = 0x7f120253;
    public static int premium_all_n = 0x7f120254;
    public static int premium_apps_all = 0x7f120255;
    public static int premium_apps_free = 0x7f120256;
    public static int premium_best_value = 0x7f120257;
    public static int premium_col_free = 0x7f120258;
    public static int premium_col_premium = 0x7f120259;
    public static int premium_continue = 0x7f12025a;
    public static int premium_loading = 0x7f12025b;
    public static int premium_monthly = 0x7f12025c;
    public static int premium_pay_note = 0x7f12025d;
    public static int premium_per_month = 0x7f12025e;
    public static int premium_per_month_n = 0x7f12025f;
    public static int premium_per_year = 0x7f120260;
    public static int premium_redeem = 0x7f120261;
    public static int premium_row_destinations = 0x7f120262;
    public static int premium_row_emails = 0x7f120263;
    public static int premium_row_forwards = 0x7f120264;
    public static int premium_row_intl = 0x7f120265;
    public static int premium_row_messages = 0x7f120266;
    public static int premium_start_trial = 0x7f120267;
    public static int premium_subtitle = 0x7f120268;
    public static int premium_title = 0x7f120269;
    public static int premium_title_on = 0x7f12026a;
    public static int premium_trial_included = 0x7f12026b;
    public static int premium_unlimited = 0x7f12026c;
    public static int premium_yearly = 0x7f12026d;
    public static int pro_tag = 0x7f12026e;
    public static int project_id = 0x7f12026f;
    public static int rule_cd_delete = 0x7f120272;
    public static int rule_change = 0x7f120273;
    public static int rule_filter_all = 0x7f120274;
    public static int rule_filter_all_body = 0x7f120275;
    public static int rule_filter_containing = 0x7f120276;
    public static int rule_filter_from = 0x7f120277;
    public static int rule_find_chat_id = 0x7f120278;
    public static int rule_free_limit = 0x7f120279;
    public static int rule_intl_note = 0x7f12027a;
    public static int rule_intl_tile_body = 0x7f12027b;
    public static int rule_name = 0x7f12027c;
    public static int rule_name_optional = 0x7f12027d;
    public static int rule_not_now = 0x7f12027e;
    public static int rule_pick_title = 0x7f12027f;
    public static int rule_premium_channel = 0x7f120280;
    public static int rule_premium_intl = 0x7f120281;
    public static int rule_receive_on = 0x7f120282;
    public static int rule_save = 0x7f120283;
    public static int rule_save_forward = 0x7f120284;
    public static int rule_see_plans = 0x7f120285;
    public static int rule_send_test = 0x7f120286;
    public static int rule_send_to = 0x7f120287;
    public static int rule_send_with = 0x7f120288;
    public static int rule_senders = 0x7f120289;
    public static int rule_senders_hint = 0x7f12028a;
    public static int rule_sim_any = 0x7f12028b;
    public static int rule_sim_default = 0x7f12028c;
    public static int rule_sim_names = 0x7f12028d;
    public static int rule_sim_section = 0x7f12028e;
    public static int rule_step1 = 0x7f12028f;
    public static int rule_step2 = 0x7f120290;
    public static int rule_telegram_note = 0x7f120291;
    public static int rule_title_edit = 0x7f120292;
    public static int rule_title_new = 0x7f120293;
    public static int rule_unlock_title = 0x7f120294;
    public static int rule_which_messages = 0x7f120295;
    public static int rule_words = 0x7f120296;
    public static int rule_words_hint = 0x7f120297;
    public static int rule_words_placeholder = 0x7f120298;
    public static int sim_n = 0x7f1202a0;
    public static int tab_account = 0x7f1202a8;
    public static int tab_activity = 0x7f1202a9;
    public static int tab_forwards = 0x7f1202aa;
    public static int test_failed = 0x7f1202ac;
    public static int test_message = 0x7f1202ad;
    public static int test_sent = 0x7f1202ae;
    public static int tg_chat_found = 0x7f1202af;
    public static int tg_no_chat = 0x7f1202b0;
    public static int tg_paste_token_first = 0x7f1202b1;
    public static int theme_dark = 0x7f1202b2;
    public static int theme_light = 0x7f1202b3;
    public static int theme_system = 0x7f1202b4;

    private string() {}
  }

  public static final class style {
    public static int Theme_BriteDexForwarder = 0x7f130355;

    private style() {}
  }

  public static final class xml {
    public static int _generated_res_locale_config = 0x7f150000;
    public static int backup_rules = 0x7f150001;
    public static int data_extraction_rules = 0x7f150003;
    public static int network_security_config = 0x7f150009;

    private xml() {}
  }
}
