/*
 * Maps names to fixed int resource handles, grouped into nested holder classes by kind: array,
 * attr, color, dimen, drawable, id, layout, string, style, styleable and xml. Other code reads
 * them as AppResources.kind.name and passes the int on; no behavior, state or call order lives
 * here. Almost every member is a compile-time constant, which the Java compiler copies into each
 * class that reads it, so a changed value only takes effect once those classes are recompiled. The
 * styleable group is the one place where values depend on each other: its index constants give
 * positions inside its two int arrays, whose entries repeat attr values.
 */
package com.pelsavio.landedor_sdk;

/**
 * Final, with a private constructor, so it serves only as a namespace for the nested holders and
 * can be neither instantiated nor extended.
 */
public final class AppResources {
    /**
     * Private so no instance can be built from outside the class; all members are static and
     * nothing would be gained from an object.
     */
    private AppResources() {
    }

    /**
     * Holds a single handle. The int names an array entry only; the entries themselves are not
     * stored in this class.
     */
    public static final class array {
        /**
         * As a static final int with a literal initializer, this is a constant variable, so code
         * that reads it embeds 2130903054 directly instead of loading this field at run time.
         */
        public static final int start_questions = 2130903054;

        private array() {
        }
    }

    /**
     * Attribute handles. Each of the fifteen values here appears exactly once in one of the two
     * styleable arrays: eight in NiceSpinner and seven in SdLayout. Those arrays repeat the
     * literals rather than referencing these fields, so changing a value here without also
     * changing it in the array leaves the two out of step.
     */
    public static final class attr {
        /**
         * Same value as NiceSpinner[0]. A lookup through the index NiceSpinner_arrowDrawable,
         * which is 0, therefore lands on this attribute.
         */
        public static final int arrowDrawable = 2130968637;
        /**
         * Same value as NiceSpinner[1], reached by the index NiceSpinner_arrowTint, which is 1.
         */
        public static final int arrowTint = 2130968640;
        public static final int backgroundSelector = 2130968659;
        /**
         * First entry of SdLayout, so the index SdLayout_bgColor, which is 0, resolves here. It
         * shares that index with NiceSpinner_arrowDrawable, so an index is only meaningful
         * together with its own array.
         */
        public static final int bgColor = 2130968684;
        public static final int blurRadius = 2130968686;
        public static final int dropDownListPaddingBottom = 2130968921;
        public static final int entries = 2130968942;
        /**
         * Third entry of SdLayout (index SdLayout_hasEffect, which is 2). Its value falls between
         * blurRadius and sdColor, which matches its position in that array.
         */
        public static final int hasEffect = 2130969023;
        /**
         * Sixth entry of NiceSpinner (index NiceSpinner_hideArrow, which is 5). Its value is
         * larger than entries and smaller than popupTextAlignment, which sets its position.
         */
        public static final int hideArrow = 2130969031;
        public static final int popupTextAlignment = 2130969373;
        public static final int sdColor = 2130969423;
        public static final int sdRadius = 2130969424;
        /**
         * Last NiceSpinner entry, index 7, the highest NiceSpinner index constant.
         */
        public static final int textTint = 2130969595;
        /**
         * With yOffset below, this fills the final two SdLayout slots. xOffset is at index 5 and
         * yOffset at index 6, so SdLayout[6] equals 2130969700.
         */
        public static final int xOffset = 2130969699;
        public static final int yOffset = 2130969700;

        private attr() {
        }
    }

    /**
     * Color handles. Like every plain int here, each one is inlined into the code that reads it.
     * Renaming a field is caught at compile time, but a changed value is invisible to callers that
     * were not rebuilt.
     */
    public static final class color {
        public static final int black = 2131099688;
        public static final int blue = 2131099689;
        public static final int borderLineColor = 2131099690;
        public static final int chatBgWhite = 2131099708;
        public static final int colorBlue = 2131099717;
        public static final int colorDarkText = 2131099718;
        public static final int colorGuideLineLink = 2131099719;
        public static final int colorLineDarkGray = 2131099720;
        public static final int colorLineGray = 2131099721;
        public static final int colorPrimary = 2131099722;
        public static final int colorPrimaryDark = 2131099723;
        public static final int colorSubTitle = 2131099724;
        public static final int confirmNoBtnBorderColor = 2131099792;
        public static final int confirmYesBtnBorderColor = 2131099793;
        public static final int dark_red = 2131099794;
        /**
         * Along with dimen.defaultBlurRadius, dimen.defaultSdRadius and drawable.defaultSdBg, this
         * is one of four defaultSd/defaultBlur handles. Whether anything pairs them with the
         * SdLayout attributes cannot be seen in this class.
         */
        public static final int defaultSdColor = 2131099805;
        public static final int descColor = 2131099806;
        /**
         * The five feedback colors are separate constants with unrelated values, so code must name
         * each one rather than step from one to the next.
         */
        public static final int feedbackBadColor = 2131099867;
        public static final int feedbackGoodColor = 2131099868;
        public static final int feedbackGreatColor = 2131099869;
        public static final int feedbackOkColor = 2131099870;
        public static final int feedbackVeryBadColor = 2131099871;
        public static final int green = 2131099884;
        public static final int grey = 2131099886;
        public static final int highlightTextColor = 2131099899;
        public static final int light_blue = 2131099902;
        public static final int light_gray = 2131099903;
        public static final int light_red = 2131099906;
        public static final int msgSdColor = 2131099942;
        public static final int msgSendBg = 2131099943;
        public static final int msgSendBorder = 2131099944;
        public static final int notification_icon_bg = 2131099997;
        public static final int orange = 2131100004;
        public static final int red = 2131100017;
        public static final int spinnerBorderColor = 2131100041;
        public static final int statusMsgBgColor = 2131100043;
        public static final int textColor = 2131100056;
        public static final int white = 2131100078;

        private color() {
        }
    }

    /**
     * Dimension handles. The int names a dimension entry; the size itself is not stored in this
     * class, whatever a name such as dp_40 suggests.
     */
    public static final class dimen {
        public static final int defaultBlurRadius = 2131165357;
        public static final int defaultSdRadius = 2131165358;
        public static final int dp_40 = 2131165416;
        public static final int one_and_a_half_grid_unit = 2131165728;
        public static final int three_grid_unit = 2131165766;

        private dimen() {
        }
    }

    /**
     * Drawable handles, the second-largest group after string. Related images, such as the normal,
     * pressed and selected variants of each face, are independent constants and must each be
     * referenced by name.
     */
    public static final class drawable {
        public static final int arrow = 2131230846;
        public static final int bg_btn_download = 2131230874;
        public static final int btn_add = 2131230967;
        public static final int btn_add_grey = 2131230968;
        public static final int btn_close = 2131230998;
        public static final int btn_download = 2131231010;
        public static final int btn_send = 2131231082;
        public static final int btn_send_grey = 2131231083;
        public static final int confirm_no_btn = 2131231148;
        public static final int defaultSdBg = 2131231153;
        public static final int drop_down_shadow = 2131231171;
        public static final int edit_text_background = 2131231172;
        public static final int feedback_bad_btn = 2131231260;
        public static final int feedback_edit_border = 2131231261;
        public static final int feedback_good_btn = 2131231262;
        public static final int feedback_great_btn = 2131231263;
        public static final int feedback_ok_btn = 2131231264;
        public static final int feedback_send_button = 2131231265;
        public static final int feedback_very_bad_btn = 2131231266;
        public static final int ic_arrow_drop_down_black_24dp = 2131231280;
        public static final int ic_btn_chat_album = 2131231284;
        public static final int ic_btn_chat_audio = 2131231285;
        public static final int ic_btn_chat_camera = 2131231286;
        public static final int ic_btn_chat_video = 2131231287;
        public static final int ic_btn_close = 2131231288;
        public static final int ic_chat_hello_header = 2131231289;
        public static final int ic_disable_btn_bg = 2131231291;
        public static final int ic_download = 2131231292;
        public static final int ic_feedback_send_disabled = 2131231293;
        public static final int ic_feedback_send_normal = 2131231294;
        public static final int ic_img_broken = 2131231295;
        public static final int ic_img_face_bad_normal = 2131231296;
        public static final int ic_img_face_bad_pressed = 2131231297;
        public static final int ic_img_face_bad_selected = 2131231298;
        public static final int ic_img_face_good_normal = 2131231299;
        public static final int ic_img_face_good_pressed = 2131231300;
        public static final int ic_img_face_good_selected = 2131231301;
        public static final int ic_img_face_great_normal = 2131231302;
        public static final int ic_img_face_great_pressed = 2131231303;
        public static final int ic_img_face_great_selected = 2131231304;
        public static final int ic_img_face_ok_normal = 2131231305;
        /**
         * Referenced under exactly this spelling. A caller that spells the name differently will
         * not compile, because no other field in this class holds this value.
         */
        public static final int ic_img_face_ok_preesed = 2131231306;
        public static final int ic_img_face_ok_selected = 2131231307;
        public static final int ic_img_face_very_bad_normal = 2131231308;
        public static final int ic_img_face_very_bad_pressed = 2131231309;
        public static final int ic_img_face_very_bad_selected = 2131231310;
        public static final int ic_img_fakedoor = 2131231311;
        public static final int ic_mic_black_off = 2131231316;
        public static final int ic_mic_disable = 2131231317;
        public static final int ic_mic_enable = 2131231318;
        public static final int ic_mic_grey_disable = 2131231319;
        public static final int ic_mic_listening = 2131231320;
        public static final int ic_mic_red_on = 2131231321;
        public static final int ic_msg_send_failed = 2131231322;
        public static final int ic_navi_back_btn = 2131231327;
        public static final int ic_normal_btn_bg = 2131231328;
        public static final int ic_panel_disabled = 2131231329;
        public static final int ic_panel_fold = 2131231330;
        public static final int ic_panel_unfold = 2131231331;
        public static final int ic_remote_connecting_btn = 2131231333;
        public static final int ic_save_failed = 2131231334;
        public static final int ic_save_success = 2131231335;
        public static final int ic_support_avatar = 2131231336;
        public static final int ic_toast_warning = 2131231337;
        public static final int ic_video_play_btn = 2131231338;
        public static final int ic_white_btn_bg = 2131231339;
        public static final int ico_notifi = 2131231389;
        public static final int panel_switch_button = 2131231817;
        public static final int scrollbar_vertical_thumb = 2131231852;
        public static final int selector = 2131231853;
        public static final int single_border = 2131231857;
        public static final int spinner_border = 2131231861;
        public static final int spinner_drawable = 2131231862;
        public static final int start_talk_button = 2131231867;
        public static final int status_msg_bg = 2131231868;
        public static final int text_msg_receive = 2131231876;
        public static final int text_msg_send = 2131231877;
        public static final int toast_background = 2131231884;
        public static final int toast_custom_shape = 2131231886;
        public static final int toast_icon = 2131231887;
        public static final int token_input_border_error = 2131231888;
        public static final int token_input_border_normal = 2131231889;
        public static final int utils_toast_bg = 2131231900;

        private drawable() {
        }
    }

    /**
     * View id handles. Within this class the values strictly increase in the order listed, so no
     * two id names share a value, and code that compares ids by value can tell any two of them
     * apart.
     */
    public static final class id {
        public static final int appBar = 2131361917;
        public static final int back_btn = 2131361950;
        public static final int bivPic = 2131361965;
        public static final int bivPlayBtn = 2131361966;
        public static final int bottom_layout = 2131361975;
        public static final int btn_close = 2131362021;
        public static final int btn_download = 2131362030;
        public static final int center = 2131362139;
        public static final int chat_add = 2131362145;
        public static final int chat_enter = 2131362146;
        public static final int chat_item_content_text = 2131362147;
        public static final int chat_item_fail = 2131362148;
        public static final int chat_item_layout_content = 2131362149;
        public static final int chat_item_progress = 2131362150;
        public static final int chat_item_support = 2131362151;
        public static final int chat_mic = 2131362152;
        public static final int desc = 2131362235;
        public static final int dialog_content = 2131362249;
        public static final int dialog_title = 2131362250;
        public static final int disconnect_btn = 2131362257;
        public static final int disconnect_dialog_cancel = 2131362258;
        public static final int disconnect_dialog_sure = 2131362259;
        public static final int edit_support_code = 2131362290;
        public static final int end = 2131362302;
        public static final int et_content = 2131362314;
        public static final int failed_close = 2131362382;
        public static final int feedback_content = 2131362421;
        public static final int feedback_selected_text = 2131362422;
        public static final int feedback_send_btn = 2131362423;
        public static final int full_size_pic_view = 2131362475;
        public static final int icon = 2131362523;
        public static final int imageView = 2131362547;
        public static final int ivAlbum = 2131362707;
        public static final int ivAudio = 2131362709;
        public static final int ivCamera = 2131362710;
        public static final int ivVideo = 2131362714;
        public static final int kps_bottom = 2131362816;
        public static final int llAdd = 2131362906;
        public static final int llContent = 2131362907;
        public static final int ll_feedback_text = 2131362946;
        public static final int ll_remote_assistance = 2131362982;
        public static final int ll_seperate_line = 2131363006;
        public static final int ll_status_receive = 2131363010;
        public static final int ll_talk_to_expert = 2131363013;
        public static final int ll_text_receive = 2131363015;
        public static final int ll_text_send = 2131363016;
        /**
         * motion_text0 through motion_text4 hold consecutive values, 2131363198 to 2131363202, and
         * the next field, msg_date, is 2131363203. Adding 5 to motion_text0 therefore yields
         * msg_date, not a sixth motion text.
         */
        public static final int motion_text0 = 2131363198;
        public static final int motion_text1 = 2131363199;
        public static final int motion_text2 = 2131363200;
        public static final int motion_text3 = 2131363201;
        public static final int motion_text4 = 2131363202;
        public static final int msg_date = 2131363203;
        public static final int player_view = 2131363336;
        public static final int question_spinner = 2131363379;
        public static final int receive_img_progressbar = 2131363400;
        public static final int remote_assist_bar = 2131363417;
        public static final int remote_no_btn = 2131363421;
        public static final int remote_no_view = 2131363422;
        public static final int remote_view = 2131363423;
        public static final int remote_yes_btn = 2131363424;
        public static final int remote_yes_view = 2131363425;
        public static final int rlAlbum = 2131363437;
        public static final int rlAudio = 2131363438;
        public static final int rlCamera = 2131363439;
        public static final int rlVideo = 2131363444;
        public static final int rv_chat_list = 2131363571;
        public static final int sdLayout = 2131363609;
        public static final int spinner_view = 2131363686;
        /**
         * star0 through star4 are consecutive, 2131363700 to 2131363704, and start follows at
         * 2131363705. As a worked case, star0 + 5 equals start, so arithmetic over the series runs
         * straight into an unrelated id. Reference each star by name.
         */
        public static final int star0 = 2131363700;
        public static final int star1 = 2131363701;
        public static final int star2 = 2131363702;
        public static final int star3 = 2131363703;
        public static final int star4 = 2131363704;
        public static final int start = 2131363705;
        public static final int status_content_text = 2131363716;
        public static final int status_date_text = 2131363717;
        public static final int swipe_chat = 2131363733;
        public static final int talk_btn = 2131363758;
        public static final int text_error_token = 2131363776;
        public static final int text_offduty = 2131363782;
        public static final int text_view_spinner = 2131363784;
        public static final int title = 2131363845;
        public static final int toast_image = 2131363854;
        public static final int toolbar = 2131363856;
        public static final int tv_typing = 2131364292;
        /**
         * The four utv*IconView ids are consecutive, 2131364369 to 2131364372, but each is still a
         * separate constant with no declared link to the others.
         */
        public static final int utvBottomIconView = 2131364369;
        public static final int utvLeftIconView = 2131364370;
        public static final int utvRightIconView = 2131364371;
        public static final int utvTopIconView = 2131364372;
        public static final int videoView = 2131364381;
        public static final int video_loading_hint = 2131364383;

        private id() {
        }
    }

    /**
     * Layout handles. Each int names a layout entry; nothing about the view tree is stored here.
     */
    public static final class layout {
        public static final int activity_chat_main = 2131558440;
        public static final int activity_exo_video_view = 2131558447;
        public static final int activity_image_viewer = 2131558457;
        public static final int activity_video_view = 2131558492;
        public static final int chat_hello_header = 2131558549;
        public static final int disconnect_confirm_view = 2131558587;
        /**
         * Referenced under exactly this spelling; the field name is the only way to reach this
         * value.
         */
        public static final int failed_dailog_view = 2131558605;
        public static final int fakedoor_dialog_view = 2131558606;
        public static final int feedback_dialog_view = 2131558610;
        public static final int function_panel = 2131558630;
        public static final int icon_toast_without_min_width = 2131558645;
        public static final int item_image_receive = 2131558652;
        public static final int item_image_send = 2131558653;
        public static final int item_remote_assistance = 2131558658;
        public static final int item_seperate_line = 2131558660;
        public static final int item_start_question = 2131558663;
        public static final int item_status_receive = 2131558664;
        public static final int item_text_receive = 2131558665;
        public static final int item_text_send = 2131558666;
        public static final int item_video_receive = 2131558667;
        public static final int item_video_send = 2131558668;
        public static final int navigationbar = 2131558734;
        public static final int spinner_list_item = 2131558876;
        public static final int toast_custom_view = 2131558911;
        public static final int utils_toast_view = 2131558922;

        private layout() {
        }
    }

    /**
     * String handles, the largest group. The int is a key for text held elsewhere; the text itself
     * never appears in this class, so a caller needs whatever lookup the rest of the program uses
     * to get the words.
     */
    public static final class string {
        public static final int NotificationChannelName = 2131886084;
        public static final int NotificationName = 2131886085;
        public static final int album = 2131886262;
        public static final int audio = 2131886367;
        public static final int camera = 2131886628;
        public static final int capture_screen = 2131886633;
        public static final int capture_screen_deny = 2131886634;
        public static final int capture_screen_fail = 2131886635;
        public static final int capture_screen_success = 2131886636;
        public static final int case_created_reply = 2131886637;
        public static final int chat_hello_header = 2131886646;
        public static final int chat_session_restored = 2131886649;
        public static final int chat_tips_error = 2131886651;
        public static final int chat_tips_fail = 2131886652;
        public static final int chat_wait_msg = 2131886653;
        public static final int collect_crash_log = 2131886670;
        public static final int collect_debug_log = 2131886671;
        public static final int confirm_no = 2131886701;
        public static final int confirm_yes = 2131886709;
        public static final int connect_error = 2131886714;
        public static final int connect_error_already_closed = 2131886715;
        public static final int connect_failed_close = 2131886716;
        public static final int connect_failed_detail = 2131886717;
        public static final int connect_failed_title = 2131886718;
        /**
         * The device_info_* keys run in listed order with consecutive values, 2131886782 to
         * 2131886795. They are still declared one by one, so a new key added elsewhere in the
         * table can break any offset arithmetic.
         */
        public static final int device_info_androidversion = 2131886782;
        public static final int device_info_availMem = 2131886783;
        public static final int device_info_avail_storage_external = 2131886784;
        public static final int device_info_avail_storage_internal = 2131886785;
        public static final int device_info_brand = 2131886786;
        public static final int device_info_cpu = 2131886787;
        public static final int device_info_device = 2131886788;
        public static final int device_info_manufacturer = 2131886789;
        public static final int device_info_model = 2131886790;
        public static final int device_info_osversion = 2131886791;
        public static final int device_info_product = 2131886792;
        public static final int device_info_totalMem = 2131886793;
        public static final int device_info_total_storage_external = 2131886794;
        public static final int device_info_total_storage_internal = 2131886795;
        public static final int disconnect_by_support = 2131886818;
        public static final int disconnect_confirm_detail = 2131886819;
        public static final int disconnect_confirm_title = 2131886820;
        public static final int disconnect_no = 2131886821;
        public static final int disconnect_remote_assistance = 2131886822;
        public static final int disconnect_yes = 2131886823;
        public static final int edittext_normal_placeholder = 2131886837;
        public static final int enable_debug_log = 2131886845;
        public static final int end_chat = 2131886855;
        public static final int end_chat_confirm = 2131886856;
        public static final int fakedoor_desc = 2131886958;
        public static final int fakedoor_title = 2131886959;
        public static final int farewell = 2131886963;
        public static final int feedback_bad = 2131887008;
        public static final int feedback_edit_placeholder = 2131887009;
        public static final int feedback_good = 2131887010;
        public static final int feedback_great = 2131887011;
        public static final int feedback_ok = 2131887012;
        public static final int feedback_send = 2131887013;
        public static final int feedback_title = 2131887014;
        public static final int feedback_very_bad = 2131887015;
        public static final int get_info = 2131887097;
        public static final int get_installed_apps = 2131887098;
        public static final int get_tmms_settings = 2131887102;
        public static final int is_typing = 2131887242;
        public static final int make_sure_your_code = 2131887358;
        public static final int my_support_code = 2131887454;
        public static final int network_error = 2131887458;
        public static final int no_network_connection = 2131887469;
        public static final int notify_support_new_image = 2131887559;
        public static final int notify_support_new_video = 2131887560;
        public static final int open = 2131887581;
        public static final int permission_camera_denied = 2131887767;
        public static final int permission_camera_never_askagain = 2131887768;
        public static final int permission_storage_denied = 2131887807;
        public static final int question_pick = 2131888042;
        public static final int remote_assistance_connected = 2131888064;
        public static final int remote_assistance_connecting = 2131888065;
        public static final int remote_assistance_decline_hint = 2131888066;
        public static final int remote_assistance_disconnected = 2131888067;
        public static final int remote_assistance_msg_notification = 2131888068;
        public static final int remote_assistance_msg_title = 2131888069;
        public static final int remote_assistant_timeout = 2131888070;
        public static final int remote_assistant_title = 2131888071;
        public static final int save_error = 2131888221;
        public static final int save_to_album = 2131888222;
        public static final int send_error_confirm = 2131888289;
        public static final int send_error_content = 2131888290;
        public static final int send_error_title = 2131888291;
        public static final int session_disconnect = 2131888308;
        public static final int speech_to_text_tooltips = 2131888388;
        public static final int start_questions_non_premium = 2131888423;
        public static final int support_code_btn_ok = 2131888478;
        public static final int support_code_desc = 2131888479;
        public static final int support_code_hint = 2131888480;
        /**
         * The seven system_switch_* keys are consecutive, 2131888489 to 2131888495, and
         * talk_briefy_placeholder follows at 2131888498, so a range check over them must stop at
         * 2131888495.
         */
        public static final int system_switch_airplane_mode = 2131888489;
        public static final int system_switch_auto_rotate = 2131888490;
        public static final int system_switch_auto_sync_data = 2131888491;
        public static final int system_switch_bluetooth = 2131888492;
        public static final int system_switch_location = 2131888493;
        public static final int system_switch_mobile_data = 2131888494;
        public static final int system_switch_wifi = 2131888495;
        public static final int talk_briefy_placeholder = 2131888498;
        public static final int talk_to_expert = 2131888499;
        public static final int thanks_feedback = 2131888503;
        /**
         * tmms_setting_* runs consecutively from 2131888524 to 2131888530. Its names are used as
         * they stand.
         */
        public static final int tmms_setting_app_lock = 2131888524;
        public static final int tmms_setting_fraud_buster = 2131888525;
        public static final int tmms_setting_real_time_scan = 2131888526;
        public static final int tmms_setting_web_guard_accessibility = 2131888527;
        public static final int tmms_setting_web_guard_vpn = 2131888528;
        public static final int tmms_setting_website_filter = 2131888529;
        public static final int tmms_setting_wifi_checker = 2131888530;
        public static final int token_error = 2131888535;
        public static final int tool_title = 2131888538;
        public static final int tst_capture_success = 2131888552;
        public static final int video = 2131888700;
        public static final int video_oversized_confirm = 2131888701;
        public static final int video_oversized_content = 2131888702;
        public static final int video_oversized_title = 2131888703;

        private string() {
        }
    }

    /**
     * A single style handle; it is inlined into readers like the other constants.
     */
    public static final class style {
        public static final int MyAppTheme = 2131951911;

        private style() {
        }
    }

    /**
     * Pairs two int arrays of attribute values with index constants that give each attribute's
     * position in its array. NiceSpinner_* indexes run 0 to 7 into NiceSpinner, and SdLayout_*
     * indexes run 0 to 6 into SdLayout. Reordering an array, or inserting into it, without
     * renumbering every index that follows makes lookups return the wrong attribute.
     */
    public static final class styleable {
        /**
         * Written in hex like the other indexes, but these are small positions, not handles;
         * 0x00000000 is just index 0 into NiceSpinner.
         */
        public static final int NiceSpinner_arrowDrawable = 0x00000000;
        public static final int NiceSpinner_arrowTint = 0x00000001;
        public static final int NiceSpinner_backgroundSelector = 0x00000002;
        public static final int NiceSpinner_dropDownListPaddingBottom = 0x00000003;
        public static final int NiceSpinner_entries = 0x00000004;
        public static final int NiceSpinner_hideArrow = 0x00000005;
        public static final int NiceSpinner_popupTextAlignment = 0x00000006;
        /**
         * The highest NiceSpinner index, 7, matching that array's eight entries. An index of 8
         * would fall outside the array.
         */
        public static final int NiceSpinner_textTint = 0x00000007;
        /**
         * The SdLayout indexes restart at 0 rather than continuing after NiceSpinner's 7.
         * SdLayout_bgColor and NiceSpinner_arrowDrawable are both 0, and SdLayout_yOffset and
         * NiceSpinner_popupTextAlignment are both 6, so pairing an index with the wrong array
         * silently picks a different attribute.
         */
        public static final int SdLayout_bgColor = 0x00000000;
        public static final int SdLayout_blurRadius = 0x00000001;
        public static final int SdLayout_hasEffect = 0x00000002;
        public static final int SdLayout_sdColor = 0x00000003;
        public static final int SdLayout_sdRadius = 0x00000004;
        public static final int SdLayout_xOffset = 0x00000005;
        /**
         * The highest SdLayout index, 6, matching that array's seven entries.
         */
        public static final int SdLayout_yOffset = 0x00000006;
        /**
         * Entries are the attr values for arrowDrawable, arrowTint, backgroundSelector,
         * dropDownListPaddingBottom, entries, hideArrow, popupTextAlignment and textTint, in
         * ascending numeric order. The NiceSpinner_* indexes follow that same order, so a new
         * attribute placed by value shifts the indexes after it. Unlike the int fields, an array
         * is not a compile-time constant, so readers load this field at run time.
         */
        public static final int[] NiceSpinner = {
                2130968637, 2130968640, 2130968659,
                2130968921, 2130968942, 2130969031,
                2130969373, 2130969595
        };
        /**
         * Entries are the attr values for bgColor, blurRadius, hasEffect, sdColor, sdRadius,
         * xOffset and yOffset, in ascending numeric order, at positions 0 through 6. For example,
         * SdLayout[SdLayout_sdRadius] is SdLayout[4], which is 2130969424, the same as
         * attr.sdRadius.
         */
        public static final int[] SdLayout = {
                2130968684, 2130968686, 2130969023, 2130969423, 2130969424,
                2130969699, 2130969700
        };

        /**
         * Private for the same reason as the outer constructor: the holder exists only for its
         * static members.
         */
        private styleable() {
        }
    }

    /**
     * Holds a single handle. The int names an xml entry; the file's content is not stored in this
     * class.
     */
    public static final class xml {
        public static final int file_paths = 2132082699;

        private xml() {
        }
    }
}
