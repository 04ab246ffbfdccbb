package ru.brivoria.merc119util;

public final class R {
    private R() {
    }

    public static final class id {
        public static int aboutTextView = 2131296270;
        public static int action_opers = 2131296326;
        public static int action_refresh = 2131296327;
        public static int action_settings = 2131296328;
        public static int addValueImageView = 2131296333;
        public static int add_sale_button = 2131296334;
        public static int apNameTextView = 2131296345;
        public static int app_bar_main = 2131296346;
        public static int apply_button = 2131296347;
        public static int arrowImageView = 2131296349;
        public static int back_button = 2131296357;
        public static int begin_reg_button = 2131296361;
        public static int begin_registration_button = 2131296362;
        public static int bottomHintTextView = 2131296368;
        public static int buttonBeep = 2131296373;
        public static int buttonPrint = 2131296375;
        public static int camImageView = 2131296378;
        public static int cbImageView = 2131296382;
        public static int checkBox = 2131296391;
        public static int check_mark_apply_button = 2131296392;
        public static int check_mark_button = 2131296393;
        public static int check_mark_cancel_button = 2131296394;
        public static int clearValueImageView = 2131296399;
        public static int close_check_button = 2131296404;
        public static int constraintLayout = 2131296410;
        public static int copyrightTextView = 2131296417;
        public static int currDateButton = 2131296421;
        public static int divider = 2131296446;
        public static int divider2 = 2131296447;
        public static int divider3 = 2131296448;
        public static int divider4 = 2131296449;
        public static int divider5 = 2131296450;
        public static int divider6 = 2131296451;
        public static int divider_hv = 2131296452;
        public static int divider_pv = 2131296453;
        public static int docDateEditText = 2131296454;
        public static int docDateImageView = 2131296455;
        public static int docDateTitleTextView = 2131296456;
        public static int drawer_layout = 2131296465;
        public static int exec_button = 2131296482;
        public static int extTextView = 2131296486;
        public static int fileNameTextView = 2131296488;
        public static int hintTextView = 2131296516;
        public static int idEditText = 2131296525;
        public static int idFOIVimageView = 2131296526;
        public static int idTitleTextView = 2131296527;
        public static int imageView = 2131296532;
        public static int imageView2 = 2131296533;
        public static int imageView3 = 2131296534;
        public static int imageView4 = 2131296535;
        public static int itemTextView = 2131296543;
        public static int kktDateTimeEditText = 2131296547;
        public static int kktDateTimeTitleTextView = 2131296548;
        public static int kktMacEditText = 2131296549;
        public static int kktMacTitleTextView = 2131296550;
        public static int kktNumEditText = 2131296551;
        public static int kktNumTitleTextView = 2131296552;
        public static int kkt_check_add_sale_button = 2131296553;
        public static int kkt_check_cancel_button = 2131296554;
        public static int kkt_check_close_button = 2131296555;
        public static int kkt_check_mark_button = 2131296556;
        public static int kkt_check_open_button = 2131296557;
        public static int kkt_check_repeat_button = 2131296558;
        public static int kkt_clear_check_marks_button = 2131296559;
        public static int kkt_registration_reg_mi = 2131296560;
        public static int kkt_registration_save_mi = 2131296561;
        public static int kkt_registration_share_mi = 2131296562;
        public static int kkt_report_fn_crpt = 2131296563;
        public static int kkt_report_fn_crpt_create_mi = 2131296564;
        public static int kkt_report_fn_crpt_delete_mi = 2131296565;
        public static int kkt_report_fn_crpt_save_as_mi = 2131296566;
        public static int kkt_report_fn_current = 2131296567;
        public static int kkt_report_fn_fd = 2131296568;
        public static int kkt_report_fn_print_mi = 2131296569;
        public static int kkt_report_fn_reg = 2131296570;
        public static int kkt_report_fn_save_mi = 2131296571;
        public static int kkt_report_fn_share_mi = 2131296572;
        public static int kkt_report_fn_x = 2131296573;
        public static int kkt_shift_add_sum_button = 2131296574;
        public static int kkt_shift_close_button = 2131296575;
        public static int kkt_shift_open_button = 2131296576;
        public static int kkt_shift_sub_sum_button = 2131296577;
        public static int listView = 2131296587;
        public static int loginEditText = 2131296590;
        public static int loginTextView = 2131296591;
        public static int mobile_navigation = 2131296623;
        public static int nameEditText = 2131296655;
        public static int nameTextView = 2131296656;
        public static int nav_app_setup_page = 2131296657;
        public static int nav_fw_update_kkt = 2131296659;
        public static int nav_host_fragment_content_main = 2131296661;
        public static int nav_kkt_check = 2131296662;
        public static int nav_kkt_check_add_sale = 2131296663;
        public static int nav_kkt_check_close = 2131296664;
        public static int nav_kkt_check_mark = 2131296665;
        public static int nav_kkt_check_open = 2131296666;
        public static int nav_kkt_info = 2131296667;
        public static int nav_kkt_params = 2131296668;
        public static int nav_kkt_params_check = 2131296669;
        public static int nav_kkt_params_intfs = 2131296670;
        public static int nav_kkt_params_options = 2131296671;
        public static int nav_kkt_params_protocols = 2131296672;
        public static int nav_kkt_params_servers = 2131296673;
        public static int nav_kkt_params_users = 2131296674;
        public static int nav_kkt_registration = 2131296675;
        public static int nav_kkt_registration_begin = 2131296676;
        public static int nav_kkt_report_fn = 2131296677;
        public static int nav_kkt_report_fn_crpt = 2131296678;
        public static int nav_kkt_report_fn_current = 2131296679;
        public static int nav_kkt_report_fn_fd = 2131296680;
        public static int nav_kkt_report_fn_reg = 2131296681;
        public static int nav_kkt_report_fn_x = 2131296682;
        public static int nav_kkt_service_fn = 2131296683;
        public static int nav_kkt_service_fn_close_fn = 2131296684;
        public static int nav_kkt_service_kkt = 2131296685;
        public static int nav_kkt_shift = 2131296686;
        public static int nav_kkt_state = 2131296687;
        public static int nav_panel_image_view = 2131296688;
        public static int nav_panel_kkt_ip_port = 2131296689;
        public static int nav_panel_kkt_name = 2131296690;
        public static int nav_panel_kkt_num = 2131296691;
        public static int nav_panel_setup_image_button = 2131296692;
        public static int nav_setup_about = 2131296693;
        public static int nav_start_page = 2131296694;
        public static int nav_view = 2131296695;
        public static int nav_wifi_update_kkt = 2131296696;
        public static int newDateEditText = 2131296707;
        public static int newDateImageView = 2131296708;
        public static int newDateTitleTextView = 2131296709;
        public static int newTimeEditText = 2131296710;
        public static int newTimeImageView = 2131296711;
        public static int newTimeTitleTextView = 2131296712;
        public static int numEditText = 2131296721;
        public static int open_check_button = 2131296725;
        public static int paramHeaderImageView = 2131296745;
        public static int paramHeaderTextView = 2131296746;
        public static int paramNameTextView = 2131296747;
        public static int paramValueCheckBox = 2131296748;
        public static int paramValueSwitch = 2131296749;
        public static int paramValueTextView = 2131296750;
        public static int paramsListView = 2131296751;
        public static int paswEditText = 2131296757;
        public static int paswTextView = 2131296758;
        public static int playingTimeEditText = 2131296764;
        public static int playingTimeTextView = 2131296765;
        public static int printTextEditText = 2131296772;
        public static int proc_image_view = 2131296773;
        public static int proc_text_label = 2131296774;
        public static int progressBar = 2131296775;
        public static int repItemNameTextView = 2131296782;
        public static int repItemValueTextView = 2131296783;
        public static int repeatCountEditText = 2131296784;
        public static int repeatCountTextView = 2131296785;
        public static int reportListView = 2131296786;
        public static int selFileButton = 2131296818;
        public static int silenceTimeEditText = 2131296828;
        public static int silenceTimeTextView = 2131296829;
        public static int textEditText = 2131296883;
        public static int titleTextView = 2131296901;
        public static int toolbar = 2131296904;
        public static int valueEditText = 2131296924;
        public static int valueTitleTextView = 2131296925;
        public static int writeButton = 2131296944;
        public static int writeDateButton = 2131296945;

        private id() {
        }
    }

    public static final class drawable {
        public static int arrow_down_24_black = 2131230839;
        public static int arrow_down_24_gray = 2131230840;
        public static int arrow_right_24_black = 2131230841;
        public static int arrow_right_24_gray = 2131230842;
        public static int backspace_24_24_black = 2131230845;
        public static int backspace_24_24_gray = 2131230846;
        public static int baseline_add_24_black = 2131230847;
        public static int baseline_add_24_gray = 2131230848;
        public static int baseline_add_24_white = 2131230849;
        public static int baseline_arrow_back_24 = 2131230850;
        public static int baseline_assignment_24 = 2131230851;
        public static int baseline_autorenew_24 = 2131230852;
        public static int baseline_backup_table_24 = 2131230853;
        public static int baseline_calendar_month_24_black = 2131230854;
        public static int baseline_calendar_month_24_gray = 2131230855;
        public static int baseline_cell_wifi_24 = 2131230856;
        public static int baseline_cell_wifi_24_white = 2131230857;
        public static int baseline_checklist_24 = 2131230858;
        public static int baseline_checklist_24_white = 2131230859;
        public static int baseline_clear_24_black = 2131230860;
        public static int baseline_clear_24_gray = 2131230861;
        public static int baseline_clear_24_white = 2131230862;
        public static int baseline_clear_all_24 = 2131230863;
        public static int baseline_cloud_done_24 = 2131230864;
        public static int baseline_cloud_done_24_white = 2131230865;
        public static int baseline_construction_24 = 2131230866;
        public static int baseline_content_paste_24 = 2131230867;
        public static int baseline_content_paste_go_24 = 2131230868;
        public static int baseline_content_paste_off_24 = 2131230869;
        public static int baseline_control_point_24 = 2131230870;
        public static int baseline_delete_sweep_24 = 2131230871;
        public static int baseline_done_24_black = 2131230872;
        public static int baseline_done_24_white = 2131230873;
        public static int baseline_edit_note_24 = 2131230874;
        public static int baseline_event_24 = 2131230875;
        public static int baseline_event_available_24 = 2131230876;
        public static int baseline_event_busy_24 = 2131230877;
        public static int baseline_event_note_24 = 2131230878;
        public static int baseline_event_repeat_24 = 2131230879;
        public static int baseline_format_align_left_24 = 2131230880;
        public static int baseline_format_list_bulleted_24 = 2131230881;
        public static int baseline_highlight_off_24 = 2131230882;
        public static int baseline_info_24 = 2131230883;
        public static int baseline_keyboard_arrow_left_24 = 2131230884;
        public static int baseline_list_24_black = 2131230885;
        public static int baseline_list_24_gray = 2131230886;
        public static int baseline_local_printshop_24 = 2131230887;
        public static int baseline_manage_accounts_24 = 2131230888;
        public static int baseline_manage_accounts_24_white = 2131230889;
        public static int baseline_miscellaneous_services_24 = 2131230890;
        public static int baseline_more_horiz_24_black = 2131230891;
        public static int baseline_more_horiz_24_white = 2131230892;
        public static int baseline_more_vert_24_black = 2131230893;
        public static int baseline_more_vert_24_white = 2131230894;
        public static int baseline_notes_24 = 2131230895;
        public static int baseline_pending_actions_24 = 2131230896;
        public static int baseline_perm_device_information_24 = 2131230897;
        public static int baseline_person_24_black = 2131230898;
        public static int baseline_person_24_gray = 2131230899;
        public static int baseline_person_24_white = 2131230900;
        public static int baseline_person_add_alt_1_24 = 2131230901;
        public static int baseline_person_add_alt_1_24_gray = 2131230902;
        public static int baseline_playlist_add_24_black = 2131230903;
        public static int baseline_playlist_add_check_24 = 2131230904;
        public static int baseline_playlist_play_24 = 2131230905;
        public static int baseline_playlist_remove_24 = 2131230906;
        public static int baseline_print_24 = 2131230907;
        public static int baseline_qr_code_24 = 2131230908;
        public static int baseline_qr_code_scanner_24 = 2131230909;
        public static int baseline_qr_code_scanner_24_gray = 2131230910;
        public static int baseline_quiz_24 = 2131230911;
        public static int baseline_receipt_24 = 2131230912;
        public static int baseline_receipt_long_24 = 2131230913;
        public static int baseline_receipt_long_24_white = 2131230914;
        public static int baseline_refresh_24_black = 2131230915;
        public static int baseline_refresh_24_white = 2131230916;
        public static int baseline_remove_24 = 2131230917;
        public static int baseline_remove_24_black = 2131230918;
        public static int baseline_remove_24_white = 2131230919;
        public static int baseline_remove_circle_outline_24 = 2131230920;
        public static int baseline_save_24 = 2131230921;
        public static int baseline_save_as_24 = 2131230922;
        public static int baseline_settings_24_black = 2131230923;
        public static int baseline_settings_24_white = 2131230924;
        public static int baseline_settings_applications_24 = 2131230925;
        public static int baseline_settings_ethernet_24 = 2131230926;
        public static int baseline_settings_input_component_24 = 2131230927;
        public static int baseline_settings_input_component_24_white = 2131230928;
        public static int baseline_share_24_black = 2131230929;
        public static int baseline_share_24_white = 2131230930;
        public static int baseline_storage_24 = 2131230931;
        public static int baseline_subject_24 = 2131230932;
        public static int baseline_supervisor_account_24 = 2131230933;
        public static int baseline_sync_24_black = 2131230934;
        public static int baseline_sync_24_white = 2131230935;
        public static int baseline_update_24_black = 2131230936;
        public static int baseline_update_24_dark_gray = 2131230937;
        public static int baseline_update_24_gray = 2131230938;
        public static int baseline_update_24_light_gray = 2131230939;
        public static int baseline_update_24_white = 2131230940;
        public static int baseline_wifi_24_black = 2131230941;
        public static int baseline_wifi_24_gray = 2131230942;
        public static int baseline_wifi_24_white = 2131230943;
        public static int baseline_wysiwyg_24 = 2131230944;
        public static int camera_black = 2131230953;
        public static int camera_gray = 2131230954;
        public static int cash_reg_black = 2131230955;
        public static int cash_reg_gray = 2131230956;
        public static int cash_reg_teal_200 = 2131230957;
        public static int cash_reg_teal_700 = 2131230958;
        public static int cash_reg_white = 2131230959;
        public static int cashreg_1 = 2131230960;
        public static int cashreg_2 = 2131230961;
        public static int cashreg_3 = 2131230962;
        public static int cashreg_4 = 2131230963;
        public static int check_box_black = 2131230964;
        public static int check_box_teal_200 = 2131230965;
        public static int check_box_teal_700 = 2131230966;
        public static int check_box_white = 2131230967;
        public static int check_circle_black = 2131230968;
        public static int check_circle_gray = 2131230969;
        public static int check_circle_teal_200 = 2131230970;
        public static int check_circle_teal_700 = 2131230971;
        public static int check_circle_white = 2131230972;
        public static int clear_black = 2131230973;
        public static int clear_gray = 2131230974;
        public static int clear_white = 2131230975;
        public static int delete_svgrepo_com = 2131230976;
        public static int delete_trash_24_24_black = 2131230977;
        public static int delete_trash_24_24_gray = 2131230978;
        public static int download_1_black = 2131230984;
        public static int download_1_gray = 2131230985;
        public static int download_1_white = 2131230986;
        public static int download_2_black = 2131230987;
        public static int download_2_gray = 2131230988;
        public static int download_2_white = 2131230989;
        public static int ic_launcher_background = 2131231001;
        public static int ic_launcher_foreground = 2131231002;
        public static int ic_launcher_foreground_gray = 2131231003;
        public static int ic_menu_camera = 2131231007;
        public static int ic_menu_gallery = 2131231008;
        public static int ic_menu_slideshow = 2131231009;
        public static int kkt_gear = 2131231016;
        public static int light_gray = 2131231017;
        public static int lock_reset_24_black = 2131231018;
        public static int lock_reset_24_gray = 2131231019;
        public static int lock_reset_24_white = 2131231020;
        public static int logo_black = 2131231021;
        public static int logo_gray = 2131231022;
        public static int logo_white = 2131231023;
        public static int mecury_119_1_small = 2131231045;
        public static int merc119 = 2131231046;
        public static int minus_24_24_black = 2131231047;
        public static int minus_24_24_gray = 2131231048;
        public static int number_circle_black = 2131231100;
        public static int number_circle_white = 2131231101;
        public static int outline_account_circle_24_black = 2131231102;
        public static int outline_account_circle_24_gray = 2131231103;
        public static int outline_account_circle_24_white = 2131231104;
        public static int outline_assignment_24 = 2131231105;
        public static int outline_cloud_done_24 = 2131231106;
        public static int outline_cloud_done_24_white = 2131231107;
        public static int outline_dns_24_black = 2131231108;
        public static int outline_dns_24_gray = 2131231109;
        public static int outline_dns_24_white = 2131231110;
        public static int outline_fact_check_24 = 2131231111;
        public static int outline_info_24 = 2131231112;
        public static int outline_lock_24_black = 2131231113;
        public static int outline_lock_24_gray = 2131231114;
        public static int outline_lock_24_white = 2131231115;
        public static int outline_lock_open_24_black = 2131231116;
        public static int outline_lock_open_24_gray = 2131231117;
        public static int outline_lock_open_24_white = 2131231118;
        public static int outline_print_24 = 2131231119;
        public static int outline_quiz_24 = 2131231120;
        public static int outline_receipt_24 = 2131231121;
        public static int outline_receipt_long_24 = 2131231122;
        public static int outline_receipt_long_24_white = 2131231123;
        public static int outline_save_24 = 2131231124;
        public static int restart_black = 2131231126;
        public static int restart_gray = 2131231127;
        public static int restart_white = 2131231128;
        public static int safe_black = 2131231129;
        public static int safe_gray = 2131231130;
        public static int safe_white = 2131231131;
        public static int scan_black = 2131231132;
        public static int scan_gray = 2131231133;
        public static int scan_white = 2131231134;
        public static int side_nav_bar = 2131231135;
        public static int trash_24_24_black = 2131231139;
        public static int trash_24_24_gray = 2131231140;
        public static int volume_up_24_black = 2131231141;
        public static int volume_up_24_gray = 2131231142;
        public static int volume_up_24_white = 2131231143;
        public static int watch_black = 2131231144;
        public static int watch_gray = 2131231145;
        public static int watch_light_gray = 2131231146;
        public static int watch_white = 2131231147;

        private drawable() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131623936;
        public static int main = 2131623937;

        private menu() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 2131951643;
        public static int app_name = 2131951645;
        public static int app_setup_about = 2131951646;
        public static int app_setup_bc_enabled_title = 2131951647;
        public static int app_setup_bc_header = 2131951648;
        public static int app_setup_cashier_inn_def_val = 2131951649;
        public static int app_setup_cashier_inn_title = 2131951650;
        public static int app_setup_cashier_name_def_val = 2131951651;
        public static int app_setup_cashier_name_title = 2131951652;
        public static int app_setup_kkt_cashier_header = 2131951653;
        public static int app_setup_kkt_conn_pass_def_val = 2131951654;
        public static int app_setup_kkt_conn_pass_title = 2131951655;
        public static int app_setup_kkt_conn_timeout_def_val = 2131951656;
        public static int app_setup_kkt_conn_timeout_title = 2131951657;
        public static int app_setup_kkt_ext = 2131951658;
        public static int app_setup_kkt_ext_header = 2131951659;
        public static int app_setup_kkt_header = 2131951660;
        public static int app_setup_kkt_ip_def_val = 2131951661;
        public static int app_setup_kkt_ip_title = 2131951662;
        public static int app_setup_kkt_name_def_val = 2131951663;
        public static int app_setup_kkt_name_title = 2131951664;
        public static int app_setup_kkt_port_def_val = 2131951665;
        public static int app_setup_kkt_port_title = 2131951666;
        public static int app_setup_kkt_read_timeout_def_val = 2131951667;
        public static int app_setup_kkt_read_timeout_title = 2131951668;
        public static int app_setup_kkt_user_header = 2131951669;
        public static int app_setup_kkt_user_login_def_val = 2131951670;
        public static int app_setup_kkt_user_login_title = 2131951671;
        public static int app_setup_kkt_user_pass_def_val = 2131951672;
        public static int app_setup_kkt_user_pass_title = 2131951673;
        public static int app_setup_page_tittle = 2131951674;
        public static int app_setup_policy = 2131951675;
        public static int app_setup_reserv = 2131951676;
        public static int app_setup_timeouts_header = 2131951677;
        public static int apply_button = 2131951680;
        public static int back_button = 2131951681;
        public static int button_fw_upate = 2131951688;
        public static int check_mark_apply_button = 2131951699;
        public static int check_mark_cancel_button = 2131951700;
        public static int exec_button = 2131951707;
        public static int kkt_begin_registration_button = 2131951715;
        public static int kkt_check_add_sale_button = 2131951716;
        public static int kkt_check_add_sale_title = 2131951717;
        public static int kkt_check_cancel_button = 2131951718;
        public static int kkt_check_close_button = 2131951719;
        public static int kkt_check_close_title = 2131951720;
        public static int kkt_check_mark_button = 2131951721;
        public static int kkt_check_mark_title = 2131951722;
        public static int kkt_check_open_button = 2131951723;
        public static int kkt_check_open_title = 2131951724;
        public static int kkt_check_repeat_button = 2131951725;
        public static int kkt_clear_check_marks_button = 2131951726;
        public static int kkt_shift_add_sum = 2131951727;
        public static int kkt_shift_close_title = 2131951728;
        public static int kkt_shift_open_title = 2131951729;
        public static int kkt_shift_sub_sum = 2131951730;
        public static int menu_kkt_check = 2131951778;
        public static int menu_kkt_info = 2131951779;
        public static int menu_kkt_list = 2131951780;
        public static int menu_kkt_params = 2131951781;
        public static int menu_kkt_params_check = 2131951782;
        public static int menu_kkt_params_interfaces = 2131951783;
        public static int menu_kkt_params_options = 2131951784;
        public static int menu_kkt_params_protocols = 2131951785;
        public static int menu_kkt_params_servers = 2131951786;
        public static int menu_kkt_params_users = 2131951787;
        public static int menu_kkt_registration = 2131951788;
        public static int menu_kkt_report_fn = 2131951789;
        public static int menu_kkt_service_fn = 2131951790;
        public static int menu_kkt_service_fn_close_fn = 2131951791;
        public static int menu_kkt_service_fn_reset_MGM = 2131951792;
        public static int menu_kkt_service_kkt = 2131951793;
        public static int menu_kkt_service_kkt_beep = 2131951794;
        public static int menu_kkt_service_kkt_drawer = 2131951795;
        public static int menu_kkt_service_kkt_num_mac = 2131951796;
        public static int menu_kkt_service_kkt_print_str = 2131951797;
        public static int menu_kkt_service_kkt_restart = 2131951798;
        public static int menu_kkt_service_kkt_set_datetime = 2131951799;
        public static int menu_kkt_service_kkt_update_firmware = 2131951800;
        public static int menu_kkt_service_kkt_update_firmware_wifi = 2131951801;
        public static int menu_kkt_service_kkt_upload_logo = 2131951802;
        public static int menu_kkt_shift = 2131951803;
        public static int menu_kkt_state = 2131951804;
        public static int message_empty_kkt_list = 2131951805;
        public static int message_no_kkt_connection = 2131951806;
        public static int nav_header_desc = 2131951871;
        public static int nav_header_subtitle = 2131951872;
        public static int nav_header_title = 2131951873;
        public static int nav_header_title_num = 2131951874;
        public static int navigation_drawer_close = 2131951875;
        public static int navigation_drawer_open = 2131951876;
        public static int read_from_kkt = 2131951884;
        public static int refresh_button = 2131951885;
        public static int reg_new_reg = 2131951886;
        public static int reg_save = 2131951887;
        public static int reg_share = 2131951888;
        public static int report_create = 2131951889;
        public static int report_delete = 2131951890;
        public static int report_fn_crpt = 2131951891;
        public static int report_fn_current = 2131951892;
        public static int report_fn_fd = 2131951893;
        public static int report_fn_reg = 2131951894;
        public static int report_fn_x = 2131951895;
        public static int report_print = 2131951896;
        public static int report_print_doc = 2131951897;
        public static int report_save = 2131951898;
        public static int report_save_as = 2131951899;
        public static int report_share = 2131951900;
        public static int sel_file = 2131951905;
        public static int set_current_time = 2131951906;
        public static int start_page_tittle = 2131951909;
        public static int title_activity_settings = 2131951912;
        public static int write_to_kkt = 2131951915;

        private string() {
        }
    }

    public static final class style {
        public static int MenuItemTextAppearance = 2132017463;
        public static int Theme_Merc119ServiceUtil = 2132017818;
        public static int Theme_Merc119ServiceUtil_AppBarOverlay = 2132017819;
        public static int Theme_Merc119ServiceUtil_NoActionBar = 2132017820;
        public static int Theme_Merc119ServiceUtil_PopupOverlay = 2132017821;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int fab_margin = 2131165330;
        public static int nav_header_height = 2131165967;
        public static int nav_header_vertical_spacing = 2131165968;

        private dimen() {
        }
    }

    public static final class layout {
        public static int activity_about = 2131492892;
        public static int activity_kkt_params_ap = 2131492893;
        public static int activity_kkt_params_aps = 2131492894;
        public static int activity_kkt_prop = 2131492895;
        public static int activity_main = 2131492896;
        public static int app_bar_main = 2131492897;
        public static int beep_dialog = 2131492898;
        public static int content_main = 2131492899;
        public static int decimal_input_dialog = 2131492901;
        public static int fragm_kkt_check = 2131492918;
        public static int fragm_kkt_check_add_sale = 2131492919;
        public static int fragm_kkt_check_close = 2131492920;
        public static int fragm_kkt_check_mark = 2131492921;
        public static int fragm_kkt_check_open = 2131492922;
        public static int fragm_kkt_info = 2131492923;
        public static int fragm_kkt_params = 2131492924;
        public static int fragm_kkt_params_check = 2131492925;
        public static int fragm_kkt_params_intfs = 2131492926;
        public static int fragm_kkt_params_options = 2131492927;
        public static int fragm_kkt_params_protocols = 2131492928;
        public static int fragm_kkt_params_servers = 2131492929;
        public static int fragm_kkt_params_users = 2131492930;
        public static int fragm_kkt_registration = 2131492931;
        public static int fragm_kkt_registration_begin = 2131492932;
        public static int fragm_kkt_report_fn = 2131492933;
        public static int fragm_kkt_report_fn_crpt = 2131492934;
        public static int fragm_kkt_report_fn_current = 2131492935;
        public static int fragm_kkt_report_fn_fd = 2131492936;
        public static int fragm_kkt_report_fn_reg = 2131492937;
        public static int fragm_kkt_report_fn_x = 2131492938;
        public static int fragm_kkt_service_fn = 2131492939;
        public static int fragm_kkt_service_fn_close_fn = 2131492940;
        public static int fragm_kkt_service_fw_update = 2131492941;
        public static int fragm_kkt_service_kkt = 2131492942;
        public static int fragm_kkt_service_wifi_update = 2131492943;
        public static int fragm_kkt_shift = 2131492944;
        public static int fragm_kkt_state = 2131492945;
        public static int fragm_start_page = 2131492946;
        public static int ind_addr_input_dialog = 2131492950;
        public static int ip_input_dialog = 2131492951;
        public static int kkt_check_bottom_menu = 2131492952;
        public static int kkt_check_mark_bottom_menu = 2131492953;
        public static int kkt_list_item = 2131492954;
        public static int kkt_registration_bottom_menu = 2131492955;
        public static int kkt_report_fn_bottom_menu = 2131492956;
        public static int kkt_report_fn_crpt_bottom_menu_1 = 2131492957;
        public static int kkt_report_fn_crpt_bottom_menu_2 = 2131492958;
        public static int kkt_report_fn_opers_bottom_menu = 2131492959;
        public static int kkt_shift_bottom_menu = 2131492960;
        public static int nav_header_main = 2131493012;
        public static int num_input_dialog = 2131493028;
        public static int param_header = 2131493029;
        public static int param_value_c = 2131493030;
        public static int param_value_empty = 2131493031;
        public static int param_value_h = 2131493032;
        public static int param_value_s = 2131493033;
        public static int param_value_v = 2131493034;
        public static int param_value_v_cam = 2131493035;
        public static int params_kkt_ap = 2131493036;
        public static int params_kkt_item = 2131493037;
        public static int params_kkt_user = 2131493038;
        public static int preferences_category = 2131493055;
        public static int preferences_edit_text = 2131493056;
        public static int preferences_edit_text_ext = 2131493057;
        public static int print_str_dialog = 2131493058;
        public static int report_item = 2131493059;
        public static int report_item_simple = 2131493060;
        public static int service_fn_item = 2131493064;
        public static int service_kkt_item = 2131493065;
        public static int set_datetime_dialog = 2131493066;
        public static int set_logo_dialog = 2131493067;
        public static int set_mac_num_dialog = 2131493068;
        public static int text_input_dialog = 2131493070;
        public static int user_edit_dialog = 2131493071;

        private layout() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int divider_silver = 2131099738;
        public static int ic_launcher_background = 2131099745;
        public static int purple_200 = 2131100412;
        public static int purple_500 = 2131100413;
        public static int purple_700 = 2131100414;
        public static int silver = 2131100421;
        public static int silver1 = 2131100422;
        public static int teal_200 = 2131100429;
        public static int teal_700 = 2131100430;
        public static int text_color_black = 2131100431;
        public static int white = 2131100434;

        private color() {
        }
    }

    public static final class xml {
        public static int root_preferences = 2132148224;

        private xml() {
        }
    }

    public static final class array {
        public static int app_theme_names = 2130903040;
        public static int app_theme_values = 2130903041;
        public static int reply_entries = 2130903042;
        public static int reply_values = 2130903043;

        private array() {
        }
    }
}
