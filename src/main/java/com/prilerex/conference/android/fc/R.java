package com.prilerex.conference.android.fc;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		
		public static final int ic_menu_upcoming = 2130837647;

		public static final int ic_schedule_new = 2130837655;

		public static final int add_processing = 2130837504;
		public static final int addgroup_processing = 2130837505;
		public static final int addparticipant_processing = 2130837506;
		public static final int call = 2130837528;
		public static final int conflist_processing = 2130837530;
		public static final int copyconf_processing = 2130837531;
		public static final int history = 2130837607;
		public static final int ic_add = 2130837609;
		public static final int ic_add_smart = 2130837610;
		public static final int ic_addgroup = 2130837611;
		public static final int ic_addgroup_smart = 2130837612;
		public static final int ic_addparticipant = 2130837613;
		public static final int ic_addparticipant_smart = 2130837614;
		public static final int ic_background = 2130837616;
		public static final int ic_btn_scheduleconf = 2130837617;
		public static final int ic_btn_scheduleconf_smart = 2130837618;
		public static final int ic_check_on = 2130837619;
		public static final int ic_conflist = 2130837620;
		public static final int ic_conflist_smart = 2130837621;
		public static final int ic_copyconf = 2130837622;
		public static final int ic_copyconf_smart = 2130837623;
		public static final int ic_custom_button = 2130837624;
		public static final int ic_custom_flat_button = 2130837625;
		public static final int ic_custom_flat_button_off = 2130837626;
		public static final int ic_emailinvite_on = 2130837627;
		public static final int ic_hdr_gradient = 2130837629;
		public static final int ic_hdr_logo = 2130837630;
		public static final int ic_icon = 2130837631;
		public static final int ic_iconi = 2130837632;
		public static final int ic_login_bug = 2130837633;
		public static final int ic_managegroup = 2130837634;
		public static final int ic_managegroup_smart = 2130837635;
		public static final int ic_more = 2130837649;
		public static final int ic_more_smart = 2130837650;
		public static final int ic_resendinvites = 2130837651;
		public static final int ic_resendinvites_smart = 2130837652;
		public static final int ic_rounded_table = 2130837653;
		public static final int ic_rounded_table_header = 2130837654;
		public static final int ic_smsinvite_on = 2130837656;
		public static final int ic_splash = 2130837657;
		public static final int ic_startcall = 2130837658;
		public static final int ic_startcall_smart = 2130837659;
		public static final int managegroup_processing = 2130837670;
		public static final int smsinvite_off = 2130837675;
		public static final int startcall_processing = 2130837676;

		public static final int fc_add = 2130837533;
		public static final int fc_add_smart = 2130837534;
		public static final int fc_addgroup = 2130837535;
		public static final int fc_addgroup_smart = 2130837536;
		public static final int fc_addparticipant = 2130837537;
		public static final int fc_addparticipant_smart = 2130837538;
		public static final int fc_btn_scheduleconf = 2130837540;
		public static final int fc_btn_scheduleconf_smart = 2130837541;
		public static final int fc_conflist = 2130837544;
		public static final int fc_conflist_smart = 2130837545;
		public static final int fc_copyconf = 2130837546;
		public static final int fc_copyconf_smart = 2130837547;
		public static final int fc_emailinvite_on = 2130837552;
		public static final int fc_managegroup = 2130837557;
		public static final int fc_more_smart = 2130837560;
		public static final int fc_resendinvites = 2130837562;
		public static final int fc_resendinvites_smart = 2130837563;
		public static final int fc_smsinvite_on = 2130837567;
		public static final int fc_startcall = 2130837569;
		public static final int fc_startcall_smart = 2130837570;
		public static final int fc_background = 2130837539;
		public static final int fc_custom_button = 2130837548;
		public static final int fc_custom_flat_button = 2130837549;
		public static final int fc_custom_flat_button_off = 2130837550;
		public static final int fc_check_on = 2130837542;
		public static final int fc_hdr_gradient = 2130837553;
		public static final int fc_hdr_logo = 2130837554;
		public static final int fc_icon = 2130837555;
		public static final int fc_login_bug = 2130837556;
		public static final int fc_more = 2130837559;
		public static final int fc_rounded_table = 2130837564;
		public static final int fc_rounded_table_header = 2130837565;
		public static final int fc_splash = 2130837568;
		public static final int gc_add = 2130837571;
		public static final int gc_add_smart = 2130837572;
		public static final int gc_addgroup = 2130837573;
		public static final int gc_addgroup_smart = 2130837574;
		public static final int gc_addparticipant = 2130837575;
		public static final int gc_addparticipant_smart = 2130837576;
		public static final int gc_btn_scheduleconf = 2130837578;
		public static final int gc_btn_scheduleconf_smart = 2130837579;
		public static final int gc_conflist = 2130837581;
		public static final int gc_conflist_smart = 2130837582;
		public static final int gc_copyconf = 2130837583;
		public static final int gc_copyconf_smart = 2130837584;
		public static final int gc_emailinvite_on = 2130837588;
		public static final int gc_managegroup = 2130837593;
		public static final int gc_more_smart = 2130837596;
		public static final int gc_resendinvites = 2130837597;
		public static final int gc_resendinvites_smart = 2130837598;
		public static final int gc_smsinvite_on = 2130837601;
		public static final int gc_startcall = 2130837603;
		public static final int gc_startcall_smart = 2130837604;
		public static final int gc_background = 2130837577;
		public static final int gc_custom_button = 2130837585;
		public static final int gc_custom_flat_button = 2130837586;
		public static final int gc_custom_flat_button_off = 2130837587;
		public static final int gc_check_on = 2130837580;
		public static final int gc_hdr_gradient = 2130837589;
		public static final int gc_hdr_logo = 2130837590;
		public static final int gc_icon = 2130837591;
		public static final int gc_login_bug = 2130837592;
		public static final int gc_more = 2130837595;
		public static final int gc_rounded_table = 2130837599;
		public static final int gc_rounded_table_header = 2130837600;
		public static final int gc_splash = 2130837602;
		public static final int gcp_expander = 2130837605;
		public static final int touch_tone_guide = 2130837677;
		public static final int single_select_row_background = 2130837674;
		public static final int resendinvites_processing = 2130837672;
		public static final int emailinvite_off = 2130837532;

		public static final int btn_fast_forward = 2130837507;
		public static final int btn_fast_forward_enabled = 2130837508;
		public static final int btn_img_play = 2130837509;
		public static final int btn_img_playing = 2130837510;
		public static final int btn_img_record = 2130837511;
		public static final int btn_img_recording = 2130837512;
		public static final int btn_img_save = 2130837513;
		public static final int btn_img_saving = 2130837514;
		public static final int btn_img_stop = 2130837515;
		public static final int btn_invite_contact = 2130837516;
		public static final int btn_pause = 2130837517;
		public static final int btn_pause_enabled = 2130837518;
		public static final int btn_play = 2130837519;
		public static final int btn_play_enabled = 2130837520;
		public static final int btn_rewind = 2130837521;
		public static final int btn_rewind_enabled = 2130837522;
		public static final int btn_scheduleconf_processing = 2130837523;
		public static final int btn_search = 2130837524;
		public static final int btn_stop = 2130837525;
		public static final int btn_stop_enabled = 2130837526;
		public static final int btn_stopsearch = 2130837527;
		public static final int check_off = 2130837529;
		public static final int fc_closedialog_smart = 2130837543;
		public static final int fc_email_none = 2130837551;
		public static final int fc_managegroup_smart = 2130837558;
		public static final int fc_note_smart = 2130837561;
		public static final int fc_sms_none = 2130837566;
		public static final int gc_managegroup_smart = 2130837594;
		public static final int help = 2130837606;
		public static final int home = 2130837608;
		public static final int ic_all_conferences = 2130837615;
		public static final int ic_error_message = 2130837628;
		public static final int ic_menu_conference = 2130837636;
		public static final int ic_menu_help = 2130837637;
		public static final int ic_menu_history = 2130837638;
		public static final int ic_menu_home = 2130837639;
		public static final int ic_menu_mystuff = 2130837640;
		public static final int ic_menu_pg = 2130837641;
		public static final int ic_menu_phone_contacts = 2130837642;
		public static final int ic_menu_recordings = 2130837643;
		public static final int ic_menu_schedule = 2130837644;
		public static final int ic_menu_settings = 2130837645;
		public static final int ic_menu_stats = 2130837646;
		public static final int ic_menu_web_contacts = 2130837648;
		public static final int ic_upgrade = 2130837660;
		public static final int icon_android_contact_small = 2130837661;
		public static final int icon_close = 2130837662;
		public static final int icon_close_processing = 2130837663;
		public static final int icon_fc_contact_small = 2130837664;
		public static final int icon_listen = 2130837665;
		public static final int icon_note = 2130837666;
		public static final int icon_note_processing = 2130837667;
		public static final int icon_stop_playback = 2130837668;
		public static final int legend_orange = 2130837669;
		public static final int more_processing = 2130837671;
		public static final int settings = 2130837673;

	}

	public static final class id {
		public static final int group_table_textview = 2131361977;
		public static final int button_line_sep = 2131361993;
		public static final int organizer_only_dot = 2131362015;
		public static final int organizer_only_label = 2131362016;

		public static final int hint = 2131361808;
		public static final int icon = 2131361807;
		public static final int play_saved = 2131361806;
		public static final int playback = 2131361805;
		public static final int save_button = 2131361803;
		public static final int separation_bar = 2131361804;
		public static final int status = 2131361802;
		public static final int stop_button = 2131361801;
		public static final int play_button = 2131361800;
		public static final int record_button = 2131361799;
		public static final int buttons = 2131361797;
		public static final int audio_record_buttons = 2131361798;
		public static final int pg_recording_title = 2131361796;
		public static final int audio_record = 2131361792;
		public static final int home_pg_audio_recording = 2131361795;
		public static final int screenTitle = 2131361793;
		public static final int screenTitleOverlay = 2131361794;

		public static final int past_call_table_manager = 2131361809;
		public static final int previously_scheduled_list = 2131361812;
		public static final int previously_scheduled_textview = 2131361810;

		public static final int upcoming_conference_list = 2131361961;
		public static final int upcoming_schedule_textview = 2131361960;

		public static final int call_bridge_textview = 2131361818;
		public static final int call_code_textview = 2131361819;
		public static final int call_date_textview = 2131361815;
		public static final int call_description_textview = 2131361820;
		public static final int call_history_edit_call_button = 2131361822;
		public static final int call_time_textview = 2131361817;
		public static final int history_line_sep = 2131361816;
		public static final int recording_link_textview = 2131361821;

		public static final int congratulations = 2131361824;
		public static final int congratulations_added_features = 2131361828;
		public static final int features = 2131361829;

		public static final int home = 2131361825;
		public static final int screen = 2131361827;
		public static final int start_conferencing = 2131361830;
		public static final int recording_playback_button = 2131361823;
		public static final int title = 2131361826;

		public static final int credit_card = 2131361832;
		public static final int credit_card_title = 2131361834;
		public static final int home_credit_card = 2131361833;
		public static final int label = 2131361831;

		public static final int first_name_label = 2131362066;
		public static final int first_name_value = 2131361838;
		public static final int last_name_text = 2131361837;
		public static final int first_name_text = 2131361836;
		public static final int last_name_label = 2131362067;
		public static final int last_name_value = 2131361839;

		public static final int address_value = 2131361841;
		public static final int address_text = 2131361840;
		public static final int city_value = 2131361844;
		public static final int city_text = 2131361842;
		public static final int state_value = 2131361845;
		public static final int state_text = 2131361843;
		public static final int country_value = 2131361849;
		public static final int country_text = 2131361847;
		public static final int zip_value = 2131361848;
		public static final int zip_text = 2131361846;

		public static final int scroll = 2131361835;

		public static final int card_text = 2131361854;
		public static final int card_type_text = 2131361851;
		public static final int card_type_value = 2131361853;
		public static final int phone_text = 2131361850;
		public static final int phone_value = 2131361852;

		public static final int expiration_year_value = 2131361860;
		public static final int expiration_text = 2131361857;
		public static final int expiration_month_value = 2131361859;
		public static final int csc_text = 2131361856;
		public static final int csc_value = 2131361858;
		public static final int card_value = 2131361855;

		public static final int add_to_account_button = 2131361861;

		public static final int RelativeLayout01 = 2131361862;

		public static final int accessCodesLabel = 2131361864;
		public static final int phoneNumber = 2131361865;
		public static final int phoneNumberLabel = 2131361863;

		public static final int accessCodes = 2131361866;
		public static final int pinLabel = 2131361867;
		public static final int pinValue = 2131361868;

		public static final int quick_call_button = 2131361869;

		public static final int TableRow00 = 2131361875;

		public static final int callRowSpacer = 2131361870;
		public static final int conference_details_textview = 2131361874;
		public static final int edit_details_main_manager = 2131361871;
		public static final int edit_details_call_table = 2131361873;
		public static final int ScrollView01 = 2131361872;

		public static final int TableRow01 = 2131361880;

		public static final int edit_details_date_label = 2131361881;
		public static final int line_sep01 = 2131361879;
		public static final int TableRow04 = 2131361890;
		public static final int edit_details_duration_label = 2131361886;
		public static final int line_sep02 = 2131361884;
		public static final int TableRow03 = 2131361885;
		public static final int line_sep03 = 2131361889;
		public static final int edit_details_participants_button = 2131361893;
		public static final int edit_details_participants_label = 2131361891;

		public static final int edit_details_edit_date_button = 2131361883;
		public static final int edit_details_date_value = 2131361882;
		public static final int edit_details_duration_value = 2131361887;
		public static final int edit_details_edit_duration_button = 2131361888;
		public static final int edit_details_participants_value = 2131361892;
		public static final int edit_details_edit_participant_button = 2131361895;

		public static final int edit_details_phone_number_label = 2131361876;
		public static final int edit_details_phone_number_value = 2131361877;
		public static final int edit_details_phone_number_button = 2131361878;
		public static final int TableRow05 = 2131361897;
		public static final int line_sep04 = 2131361896;
		public static final int edit_details_recording_button = 2131361900;
		public static final int edit_details_recording_label = 2131361898;
		public static final int edit_details_recording_value = 2131361899;
		public static final int edit_details_invite_label = 2131361894;
		public static final int edit_details_subject_label = 2131361902;
		public static final int edit_details_subject_value = 2131361903;
		public static final int line_sep05 = 2131361901;
		public static final int line_sep07 = 2131361904;
		public static final int edit_details_cancel_delete_button = 2131361905;
		public static final int edit_details_save_button = 2131361906;

		public static final int edit_group_name_table_manager = 2131361908;
		public static final int edit_group_table_textview = 2131361909;
		public static final int edit_group_main_manager = 2131361907;

		public static final int company_id_label = 2131361942;
		public static final int company_id_value = 2131361943;
		public static final int group_name_textview = 2131361910;
		public static final int group_name_edittext = 2131361911;

		public static final int cancelButton = 2131361915;
		public static final int saveButtonManager = 2131361914;
		public static final int group_member_list = 2131361913;
		public static final int NoGroupMembersTextView = 2131361912;
		public static final int group_member_row_name = 2131361924;
		public static final int NoGroupsTextView = 2131362050;

		public static final int manage_groups_main_manager = 2131361975;
		public static final int manage_group_list = 2131361979;

		public static final int continue_button = 2131361920;
		public static final int error_dynamic = 2131361919;
		public static final int error_static = 2131361918;
		public static final int saveButton = 2131361916;
		public static final int error = 2131361917;

		public static final int faq_answer_textview = 2131361922;
		public static final int faq_question_textview = 2131361921;
		public static final int faq_item_list = 2131361930;
		public static final int spinnerTarget = 2131361923;

		public static final int help_about_table_manager = 2131361925;
		public static final int help_about_textview = 2131361926;
		public static final int help_version = 2131361927;
		public static final int help_help_table_manager = 2131361928;
		public static final int help_help_textview = 2131361929;
		public static final int email_support_button = 2131361932;
		public static final int quick_dial_button = 2131361931;
		public static final int list_menu = 2131361933;
		public static final int home_list_menu = 2131361934;
		public static final int list_menu_title = 2131361935;

		public static final int menu = 2131361936;
		public static final int settings_main_manager = 2131361937;
		public static final int login_main_table_manager = 2131361938;
		public static final int LinearLayout08 = 2131361939;
		public static final int loginBugImage = 2131361940;
		public static final int login_intro_message_label = 2131361941;
		public static final int login_name_label = 2131361945;
		public static final int login_password_label = 2131361946;
		public static final int LinearLayout05 = 2131361947;
		public static final int login_name_value = 2131361948;
		public static final int login_password_value = 2131361949;
		public static final int LinearLayout04 = 2131361944;
		public static final int loginButton = 2131361951;
		public static final int login_login_spacer = 2131361950;
		public static final int login_registger_line_sep1 = 2131361953;
		public static final int login_register_table_manager = 2131361952;
		public static final int registerButton = 2131361956;
		public static final int LinearLayout03 = 2131361955;
		public static final int LinearLayout01 = 2131361814;
		public static final int login_registger_info_label = 2131361954;
		public static final int login_registger_line_sep2 = 2131361957;
		public static final int login_application_version_number = 2131361958;

		public static final int home_upcoming_table_manager = 2131361959;
		public static final int LinearLayout02 = 2131361813;

		public static final int NoCallsTextView = 2131361962;
		public static final int NoPastCallsTextView = 2131361811;

		public static final int schedule_buttons = 2131361963;
		public static final int separation_bar0 = 2131361966;
		public static final int schedule_new_img = 2131361965;
		public static final int schedule_new_text = 2131361964;
		public static final int view_all_text = 2131361967;
		public static final int view_all_img = 2131361968;
		public static final int home_dialin_table_manager = 2131361969;
		public static final int conference_dialin_textview = 2131361970;
		public static final int conference_dialin_list = 2131361971;
		public static final int upsell800layout = 2131361972;
		public static final int upsell800_teaser = 2131361973;
		public static final int upsell800 = 2131361974;
		public static final int manage_groups_table_manager = 2131361976;
		public static final int NoManageableGroupsTextView = 2131361978;

		public static final int participants_list_table_manager = 2131361980;
		public static final int participants_list_title_manager = 2131361982;
		public static final int participants_textview = 2131361981;
		public static final int participants_list = 2131361987;

		public static final int participant_name = 2131361995;
		public static final int addParticipantButton = 2131361991;
		public static final int participant_title = 2131361983;
		public static final int participant_line_sep = 2131361986;
		public static final int emailInvitationAllButton = 2131361984;
		public static final int NoParticipantsTextView = 2131361988;
		public static final int participant_line_sep2 = 2131361989;
		public static final int textInvitationAllButton = 2131361985;
		public static final int actionButtonManager = 2131361990;
		public static final int select_participants_table_manager = 2131361992;
		public static final int new_select_participants_row_manager = 2131361994;
		public static final int accept_button = 2131362058;

		public static final int rightButton = 2131361997;
		public static final int leftButton = 2131361996;

		public static final int playback_dialog_topline = 2131361999;
		public static final int playback_dialog_title = 2131362000;
		public static final int playback_dialog_progress_bar = 2131362003;

		public static final int transport_layout = 2131362002;
		public static final int dialog_close_button = 2131362001;
		public static final int playback_dialog_fast_forward = 2131362006;
		public static final int playback_dialog_play = 2131362008;
		public static final int playback_dialog_pause = 2131362009;
		public static final int playback_dialog_stop = 2131362007;
		public static final int playback_dialog_rewind = 2131362005;
		public static final int playback_dialog_transport_controls = 2131362004;

		public static final int playback_dialog = 2131361998;

		public static final int table_manager = 2131362011;
		public static final int quick_dial = 2131362010;
		public static final int quick_dial_title = 2131362012;

		public static final int image = 2131362014;
		public static final int panels = 2131362013;

		public static final int register_main_table_manager = 2131362017;
		public static final int register_intro_message_label = 2131362018;

		public static final int register_name_label_manager = 2131362019;
		public static final int register_first_name_label = 2131362020;
		public static final int register_last_name_label = 2131362021;
		public static final int register_name_value_manager = 2131362022;
		public static final int register_first_name_value = 2131362023;
		public static final int register_last_name_value = 2131362024;
		public static final int register_email_label_manager = 2131362025;
		public static final int register_email_address_label = 2131362026;
		public static final int register_fc_userid_label = 2131362027;
		public static final int register_email_address_value = 2131362028;
		public static final int register_create_user_id_label = 2131362029;
		public static final int register_create_user_id_value = 2131362030;
		public static final int register_password1_label = 2131362031;
		public static final int register_password1_value = 2131362032;
		public static final int register_password2_label = 2131362033;
		public static final int register_password2_value = 2131362034;
		public static final int registger_spacer_label = 2131362036;
		public static final int registerRegisterButton = 2131362037;
		public static final int registger_terms_info_label = 2131362035;
		public static final int review_participant_list_row = 2131362038;
		public static final int review_participant_name = 2131362039;
		public static final int review_invitation_method = 2131362040;

		public static final int CallDialinNumber = 2131362041;
		public static final int CallAccessCode = 2131362042;
		public static final int CallDescription = 2131362043;
		public static final int StartCallButton = 2131362044;

		public static final int scheduled_conference_table_manager = 2131362045;
		public static final int scheduled_conference_list = 2131362048;
		public static final int scheduled_conference_list_textview = 2131362046;
		public static final int mainScheduleCallButton = 2131362047;

		public static final int group_list = 2131362051;
		public static final int select_group_row_manager = 2131362049;
		public static final int selectGroupCheckButton = 2131362052;
		public static final int select_no_of_participants_top = 2131362053;

		public static final int select_no_of_participants_title_textview = 2131362054;
		public static final int down = 2131362057;
		public static final int up = 2131362056;
		public static final int value = 2131362055;
		public static final int select_participant_row_manager = 2131362059;

		public static final int ParticipantInvitationMethodRadioGroup = 2131362060;
		public static final int email_invitation_method_button = 2131362061;
		public static final int EmailInvitationButton = 2131362077;
		public static final int sms_invitation_method_button = 2131362062;
		public static final int SmsInvitationButton = 2131362078;

		public static final int settings_main_table_manager = 2131362063;
		public static final int settings_intro_message_label = 2131362064;
		public static final int settings_name_label_manager = 2131362065;
		public static final int settings_name_value_manager = 2131362068;
		public static final int firstName = 2131362069;
		public static final int lastName = 2131362070;
		public static final int email_address_label = 2131362071;
		public static final int emailAddress = 2131362072;
		public static final int time_zone_label = 2131362073;
		public static final int default_invitation_method_label = 2131362076;
		public static final int time_zone_spinner = 2131362074;
		public static final int default_invite_method_manager = 2131362075;

		public static final int settings_vertical_spacer = 2131362082;
		public static final int assistantButton = 2131362081;
		public static final int executive_assistant_method_manager = 2131362079;
		public static final int logOutButton = 2131362083;
		public static final int executive_assistant_mode_label = 2131362080;

		public static final int single_select_dialog_manager = 2131362084;
		public static final int single_select_dialog_title_textview = 2131362085;
		public static final int single_select_dialog_item_list = 2131362087;
		public static final int single_select_dialog_empty_textview = 2131362086;
		public static final int single_select_row_item_label = 2131362089;
		public static final int single_select_dialog_row_manager = 2131362088;
		public static final int single_select_dialog_row_radiogroup = 2131362090;
		public static final int single_select_dialog_row_is_selected = 2131362091;

		public static final int splash_image = 2131362092;

		public static final int stats = 2131362093;

		public static final int home_stats = 2131362094;

		public static final int stats_title = 2131362095;
		public static final int titles = 2131362096;
		public static final int total_minutes = 2131362099;
		public static final int conferences_upcoming = 2131362098;
		public static final int conferences_conducted = 2131362097;
		public static final int next_conference = 2131362100;
		public static final int average_participants = 2131362101;
		public static final int biggest_conference = 2131362102;
		public static final int user_since = 2131362103;

		public static final int values = 2131362104;
		public static final int conferences_conducted_value = 2131362105;
		public static final int conferences_upcoming_value = 2131362106;
		public static final int total_minutes_value = 2131362107;
		public static final int next_conference_value = 2131362108;
		public static final int average_participants_value = 2131362109;
		public static final int biggest_conference_value = 2131362110;
		public static final int user_since_value = 2131362111;

		public static final int home_upsell800 = 2131362112;

		public static final int upsell800_title = 2131362113;
		public static final int upsell800_header = 2131362114;
		public static final int upsell800_body = 2131362115;
		public static final int separation_bar1 = 2131362116;
		public static final int upsell800_choice_header = 2131362117;
		public static final int upsell800_choice_PG = 2131362118;
		public static final int upsell800_choice_RS = 2131362119;
		public static final int separation_bar2 = 2131362120;
		public static final int small_print = 2131362121;
		public static final int small_print_1 = 2131362122;
		public static final int small_print_2 = 2131362123;
		public static final int small_print_3 = 2131362124;

		public static final int upsell_pg = 2131362125;

		public static final int header = 2131362126;

		public static final int upsell_pg_header1 = 2131362127;
		public static final int upsell_pg_header2 = 2131362128;
		public static final int upsell_pg_header3 = 2131362129;
		public static final int upsell_pg_header4 = 2131362130;
		public static final int upsell_pg_header5 = 2131362131;
		public static final int upsell_pg_body = 2131362132;
		public static final int teaser = 2131362133;
		public static final int upsell_pg_teaser = 2131362134;
		public static final int upsell_pg_footer = 2131362135;
		public static final int upsell_rec = 2131362136;
		public static final int upsell_rec_header = 2131362137;
		public static final int upsell_rec_body = 2131362138;
		public static final int upsell_rec_footer = 2131362139;
		
	}

	public static final class xml {
		public static final int searchable = 2130968576;
	}

	public static final class integer {
		public static final int faq_quantity = 2131099648;
	}

	public static final class string {
		public static final int NoAccessCodes = 2131165365;
		public static final int NoCalls = 2131165214;
		public static final int NoGroupMembers = 2131165272;
		public static final int NoGroups = 2131165266;
		public static final int NoPastCalls = 2131165386;
		public static final int OK = 2131165241;
		public static final int Previous = 2131165374;
		public static final int Upcoming = 2131165373;
		public static final int access = 2131165224;
		public static final int account_not_activated = 2131165405;
		public static final int add_group_label = 2131165256;
		public static final int add_group_member = 2131165269;
		public static final int add_participant_label = 2131165255;
		public static final int add_to_account_button = 2131165506;
		public static final int address_text = 2131165509;
		public static final int api_url = 2131165330;
		public static final int app_name = 2131165326;
		public static final int audio_record_hint_idle = 2131165449;
		public static final int audio_record_hint_playing = 2131165451;
		public static final int audio_record_hint_recording = 2131165450;
		public static final int audio_record_hint_saving = 2131165452;
		public static final int audio_record_status_idle = 2131165448;
		public static final int audio_record_status_playing = 2131165446;
		public static final int audio_record_status_recording = 2131165445;
		public static final int audio_record_status_saving = 2131165447;
		public static final int average_participants = 2131165526;
		public static final int backslash = 2131165342;
		public static final int biggest_conference = 2131165527;
		public static final int bridge_number = 2131165223;
		public static final int browse_help = 2131165315;
		public static final int calendar_item_title = 2131165428;
		public static final int call_button_label = 2131165361;
		public static final int call_duration = 2131165249;
		public static final int call_history = 2131165246;
		public static final int cancel_label = 2131165240;
		public static final int card_text = 2131165518;
		public static final int card_type_text = 2131165516;
		public static final int city_text = 2131165512;
		public static final int click_to_listen = 2131165434;
		public static final int codes = 2131165425;
		public static final int company_id_label = 2131165297;
		public static final int company_id_required = 2131165303;
		public static final int conference_details_label = 2131165279;
		public static final int conference_dialin_label = 2131165284;
		public static final int conference_dialin_number_label = 2131165222;
		public static final int conference_dialin_numbers = 2131165213;
		public static final int conference_home = 2131165212;
		public static final int conference_participants_invitation_label = 2131165280;
		public static final int conferences_conducted = 2131165522;
		public static final int conferences_upcoming = 2131165523;
		public static final int confirm = 2131165285;
		public static final int confirm_discard_prompt = 2131165420;
		public static final int confirm_failed_charges = 2131165341;
		public static final int confirm_failed_no_charges = 2131165414;
		public static final int confirm_invite_failed = 2131165412;
		public static final int conflict_with_scheduled_call = 2131165402;
		public static final int congratulations_added_features = 2131165482;
		public static final int congratulations_title = 2131165481;
		public static final int contacts_filtered_by = 2131165431;
		public static final int contacts_search_hint = 2131165429;
		public static final int contacts_search_instructions = 2131165430;
		public static final int context_menu_label = 2131165389;
		public static final int context_menu_title = 2131165275;
		public static final int continue_button = 2131165490;
		public static final int continue_label = 2131165253;
		public static final int copy_past_conference = 2131165292;
		public static final int copy_past_conference_label = 2131165229;
		public static final int country_text = 2131165515;
		public static final int create_account = 2131165312;
		public static final int create_user_id_label = 2131165309;
		public static final int credit_card_title = 2131165505;
		public static final int csc_text = 2131165508;
		public static final int date_and_time = 2131165248;
		public static final int date_label = 2131165281;
		public static final int date_unknown = 2131165529;
		public static final int default_access_label = 2131165381;
		public static final int default_dialin_label = 2131165235;
		public static final int default_invitation_method_label = 2131165236;
		public static final int delete = 2131165261;
		public static final int delete_prompt = 2131165387;
		public static final int dial_now_label = 2131165227;
		public static final int dialin_access_label = 2131165378;
		public static final int discard = 2131165421;
		public static final int discard_label = 2131165398;
		public static final int duration_label = 2131165283;
		public static final int duration_not_valid = 2131165259;
		public static final int edit_call = 2131165215;
		public static final int edit_details_conference_details_label = 2131165288;
		public static final int edit_details_label = 2131165287;
		public static final int edit_group_label = 2131165268;
		public static final int email_address_label = 2131165233;
		public static final int email_address_required = 2131165244;
		public static final int email_required = 2131165321;
		public static final int email_support = 2131165359;
		public static final int email_validation_regex = 2131165400;
		public static final int error_no_dialin = 2131165392;
		public static final int error_no_participants = 2131165399;
		public static final int error_phone_in_use = 2131165401;
		public static final int error_static = 2131165489;
		public static final int error_title = 2131165488;
		public static final int executive_assistant_mode_label = 2131165537;
		public static final int expiration_text = 2131165507;
		public static final int faq_a1 = 2131165185;
		public static final int faq_a10 = 2131165203;
		public static final int faq_a2 = 2131165187;
		public static final int faq_a3 = 2131165189;
		public static final int faq_a4 = 2131165191;
		public static final int faq_a5 = 2131165193;
		public static final int faq_a6 = 2131165195;
		public static final int faq_a7 = 2131165197;
		public static final int faq_a8 = 2131165199;
		public static final int faq_a9 = 2131165201;
		public static final int faq_q1 = 2131165184;
		public static final int faq_q10 = 2131165202;
		public static final int faq_q2 = 2131165186;
		public static final int faq_q3 = 2131165188;
		public static final int faq_q4 = 2131165190;
		public static final int faq_q5 = 2131165192;
		public static final int faq_q6 = 2131165194;
		public static final int faq_q7 = 2131165196;
		public static final int faq_q8 = 2131165198;
		public static final int faq_q9 = 2131165200;
		public static final int fc_SupportEmailSubject = 2131165417;
		public static final int fc_api_product_key = 2131165336;
		public static final int fc_api_protected_key = 2131165327;
		public static final int fc_app_name = 2131165324;
		public static final int fc_help_about_info = 2131165314;
		public static final int fc_help_url = 2131165396;
		public static final int fc_login_intro_message_label = 2131165295;
		public static final int fc_login_signup_blurb = 2131165350;
		public static final int fc_register_failed = 2131165383;
		public static final int fc_register_failed_no_beta_slots = 2131165296;
		public static final int fc_terms_message = 2131165353;
		public static final int fc_terms_url = 2131165384;
		public static final int fc_toll_call_pattern = 2131165410;
		public static final int fc_tollfree_call_pattern = 2131165411;
		public static final int fc_userid_message = 2131165413;
		public static final int feature_pg = 2131165484;
		public static final int feature_premium800 = 2131165483;
		public static final int feature_recording_storage = 2131165485;
		public static final int first_name_label = 2131165230;
		public static final int first_name_requried = 2131165242;
		public static final int first_name_text = 2131165510;
		public static final int gc_SupportEmailSubject = 2131165416;
		public static final int gc_api_product_key = 2131165335;
		public static final int gc_api_protected_key = 2131165328;
		public static final int gc_app_name = 2131165211;
		public static final int gc_help_about_info = 2131165356;
		public static final int gc_help_url = 2131165317;
		public static final int gc_login_intro_message_label = 2131165370;
		public static final int gc_login_signup_blurb = 2131165352;
		public static final int gc_register_failed = 2131165343;
		public static final int gc_register_failed_no_beta_slots = 2131165423;
		public static final int gc_register_info_message = 2131165310;
		public static final int gc_terms_url = 2131165318;
		public static final int gc_toll_call_pattern = 2131165406;
		public static final int gc_tollfree_call_pattern = 2131165407;
		public static final int gcp_dialstring_postfix = 2131165207;
		public static final int gcp_dialstring_prefix = 2131165205;
		public static final int gcp_dialstring_separator = 2131165206;
		public static final int gcp_dialstring_star = 2131165208;
		public static final int gcp_escape_sequence_mode = 2131165209;
		public static final int gcp_escaped_call_pattern = 2131165204;
		public static final int get_account_failed = 2131165338;
		public static final int get_history_failed = 2131165340;
		public static final int group_is_empty = 2131165274;
		public static final int group_members_label = 2131165270;
		public static final int group_name_invalid = 2131165273;
		public static final int group_name_label = 2131165271;
		public static final int groups_label = 2131165267;
		public static final int help_about_info_header = 2131165357;
		public static final int help_about_label = 2131165313;
		public static final int help_help_label = 2131165358;
		public static final int home = 2131165260;
		public static final int hours_abbrev = 2131165427;
		public static final int ic_SupportEmailSubject = 2131165418;
		public static final int ic_api_product_key = 2131165337;
		public static final int ic_api_protected_key = 2131165329;
		public static final int ic_app_name = 2131165325;
		public static final int ic_help_about_info = 2131165355;
		public static final int ic_help_url = 2131165395;
		public static final int ic_login_intro_message_label = 2131165369;
		public static final int ic_login_signup_blurb = 2131165351;
		public static final int ic_register_failed = 2131165382;
		public static final int ic_register_failed_no_beta_slots = 2131165422;
		public static final int ic_terms_message = 2131165354;
		public static final int ic_terms_url = 2131165385;
		public static final int ic_toll_call_pattern = 2131165408;
		public static final int ic_tollfree_call_pattern = 2131165409;
		public static final int invite_by_email = 2131165237;
		public static final int invite_by_sms = 2131165238;
		public static final int invite_label = 2131165290;
		public static final int last_name_label = 2131165232;
		public static final int last_name_required = 2131165243;
		public static final int last_name_text = 2131165511;
		public static final int login_button_label = 2131165348;
		public static final int login_failed = 2131165334;
		public static final int login_failed_no_beta_slots = 2131165424;
		public static final int login_label = 2131165294;
		public static final int login_name_email_address = 2131165298;
		public static final int login_name_user_id = 2131165299;
		public static final int login_password_label = 2131165300;
		public static final int login_register_info_label = 2131165301;
		public static final int logout_label = 2131165440;
		public static final int manage_groups_label = 2131165257;
		public static final int meeting_invite_email_body = 2131165393;
		public static final int meeting_invite_sms_body = 2131165394;
		public static final int meeting_invite_subject_prefix = 2131165347;
		public static final int menu_add_participant = 2131165461;
		public static final int menu_call = 2131165217;
		public static final int menu_call_now = 2131165366;
		public static final int menu_clone_edit = 2131165538;
		public static final int menu_conferences = 2131165379;
		public static final int menu_delete = 2131165277;
		public static final int menu_delete_call = 2131165367;
		public static final int menu_edit = 2131165276;
		public static final int menu_help = 2131165220;
		public static final int menu_history = 2131165218;
		public static final int menu_home = 2131165305;
		public static final int menu_mystuff = 2131165454;
		public static final int menu_pg = 2131165457;
		public static final int menu_phone_contacts = 2131165460;
		public static final int menu_quick_call = 2131165363;
		public static final int menu_recordings = 2131165456;
		public static final int menu_schedule = 2131165453;
		public static final int menu_select_code = 2131165364;
		public static final int menu_settings = 2131165219;
		public static final int menu_stats = 2131165458;
		public static final int menu_upcoming = 2131165455;
		public static final int menu_view_edit = 2131165368;
		public static final int menu_web_contacts = 2131165459;
		public static final int minutes_abbrev = 2131165426;
		public static final int name_required = 2131165320;
		public static final int network_wait_dialog_text = 2131165339;
		public static final int next_conference = 2131165525;
		public static final int no = 2131165263;
		public static final int no_data_coverage = 2131165403;
		public static final int no_of_participants = 2131165519;
		public static final int no_participants_label = 2131165264;
		public static final int no_past_recordings = 2131165539;
		public static final int no_simultaneous_voice_data = 2131165404;
		public static final int number = 2131165362;
		public static final int organizer_only = 2131165536;
		public static final int participants_label = 2131165289;
		public static final int password_mismatch = 2131165323;
		public static final int password_required = 2131165304;
		public static final int pg_file_access_denied = 2131165465;
		public static final int pg_file_reading_error = 2131165466;
		public static final int pg_file_reading_exception = 2131165467;
		public static final int pg_play_saved = 2131165464;
		public static final int pg_recording_title = 2131165463;
		public static final int pg_send_query_failed = 2131165468;
		public static final int pg_upload_uri = 2131165462;
		public static final int phone_text = 2131165517;
		public static final int pin = 2131165225;
		public static final int play_button = 2131165442;
		public static final int playback_error = 2131165437;
		public static final int playing = 2131165435;
		public static final int previous_recordings = 2131165540;
		public static final int previously_scheduled_conferences = 2131165247;
		public static final int quick_dial = 2131165535;
		public static final int quick_dial_title = 2131165534;
		public static final int ready_to_call = 2131165439;
		public static final int record_button = 2131165441;
		public static final int record_greeting_button = 2131165487;
		public static final int recording = 2131165432;
		public static final int recording_available = 2131165433;
		public static final int recording_label = 2131165291;
		public static final int recording_playback = 2131165436;
		public static final int register_intro_message_label = 2131165308;
		public static final int register_label = 2131165302;
		public static final int register_password1_label = 2131165306;
		public static final int register_password2_label = 2131165307;
		public static final int registration = 2131165311;
		public static final int resend_invitations_prompt = 2131165388;
		public static final int review = 2131165250;
		public static final int review_label = 2131165278;
		public static final int save_button = 2131165444;
		public static final int save_changes_label = 2131165360;
		public static final int save_label = 2131165239;
		public static final int schedule_conference_label = 2131165228;
		public static final int schedule_new_text = 2131165503;
		public static final int scheduled_conference_alert_intent_name = 2131165438;
		public static final int scheduled_conference_list = 2131165372;
		public static final int secure_api_url = 2131165332;
		public static final int secure_short_api_url = 2131165333;
		public static final int select_all_none = 2131165380;
		public static final int select_conference_duration = 2131165252;
		public static final int select_conference_start = 2131165251;
		public static final int select_dialin = 2131165375;
		public static final int select_duration = 2131165376;
		public static final int select_group = 2131165265;
		public static final int select_participants = 2131165254;
		public static final int select_recording = 2131165377;
		public static final int selected_bridge_heading_label = 2131165293;
		public static final int send_email_with = 2131165346;
		public static final int send_invitations = 2131165286;
		public static final int settings_failed = 2131165344;
		public static final int settings_intro_message_label = 2131165371;
		public static final int settings_label = 2131165231;
		public static final int settings_saved = 2131165245;
		public static final int short_api_url = 2131165331;
		public static final int signup_designator = 2131165349;
		public static final int startToday = 2131165319;
		public static final int start_call = 2131165216;
		public static final int start_call_failed = 2131165345;
		public static final int start_call_label = 2131165221;
		public static final int start_conferencing_button = 2131165486;
		public static final int start_time_in_past = 2131165258;
		public static final int start_time_not_set = 2131165390;
		public static final int start_time_to_old = 2131165391;
		public static final int state_text = 2131165513;
		public static final int stats_title = 2131165521;
		public static final int stop_button = 2131165443;
		public static final int subject_label = 2131165226;
		public static final int supportEmailAddress = 2131165415;
		public static final int supportEmailBody = 2131165419;
		public static final int time_label = 2131165282;
		public static final int time_zone_label = 2131165234;
		public static final int toll = 2131165530;
		public static final int toll_free = 2131165531;
		public static final int toll_free_not_available = 2131165532;
		public static final int toll_not_available = 2131165533;
		public static final int total_minutes = 2131165524;
		public static final int unsaved_changes_prompt = 2131165397;
		public static final int upcoming_scheduled_conferences = 2131165210;
		public static final int upsell800_body = 2131165474;
		public static final int upsell800_button = 2131165469;
		public static final int upsell800_choice_PG = 2131165476;
		public static final int upsell800_choice_RS = 2131165477;
		public static final int upsell800_choice_header = 2131165475;
		public static final int upsell800_header = 2131165473;
		public static final int upsell800_teaser = 2131165470;
		public static final int upsell800_title = 2131165471;
		public static final int upsell_add_button = 2131165472;
		public static final int upsell_pg_body = 2131165501;
		public static final int upsell_pg_footer = 2131165502;
		public static final int upsell_pg_header1 = 2131165496;
		public static final int upsell_pg_header2 = 2131165497;
		public static final int upsell_pg_header3 = 2131165498;
		public static final int upsell_pg_header4 = 2131165499;
		public static final int upsell_pg_teaser = 2131165500;
		public static final int upsell_pg_title = 2131165495;
		public static final int upsell_rec_body = 2131165493;
		public static final int upsell_rec_footer = 2131165494;
		public static final int upsell_rec_header = 2131165492;
		public static final int upsell_rec_title = 2131165491;
		public static final int upsell_small_print_1 = 2131165478;
		public static final int upsell_small_print_2 = 2131165479;
		public static final int upsell_small_print_3 = 2131165480;
		public static final int user_id_required = 2131165322;
		public static final int user_since = 2131165528;
		public static final int version = 2131165316;
		public static final int view_all_text = 2131165504;
		public static final int web_contacts_upload_uri = 2131165520;
		public static final int yes = 2131165262;
		public static final int zip_text = 2131165514;
	}

	public static final class layout {
		public static final int audio_record = 2130903040;
		public static final int call_history = 2130903041;
		public static final int call_history_row = 2130903042;
		public static final int conference_row = 2130903043;
		public static final int congratulations = 2130903044;
		public static final int congratulations_row_layout = 2130903045;
		public static final int credit_card = 2130903046;
		public static final int dialin_number_row = 2130903047;

		public static final int edit_details = 2130903048;

		public static final int error = 2130903050;
		public static final int faq_item_row = 2130903051;
		public static final int group_member_row = 2130903054;
		public static final int help = 2130903055;

		public static final int list_menu = 2130903057;
		public static final int list_menu_row_layout = 2130903058;
		public static final int login = 2130903059;
		public static final int main = 2130903060;
		public static final int manage_groups = 2130903061;

		public static final int playback_dialog = 2130903065;
		public static final int quick_dial = 2130903066;
		public static final int register = 2130903067;
		public static final int review_participant_row = 2130903068;
		public static final int rowlayout = 2130903069;
		public static final int scheduled_conferences = 2130903071;

		public static final int select_group_row = 2130903073;
		public static final int select_no_of_participants = 2130903074;
		public static final int select_participant_row = 2130903075;
		public static final int settings = 2130903076;
		public static final int fc_spinner_item_style = 2130903052;
		public static final int splash = 2130903079;
		public static final int stats = 2130903080;
		public static final int upsell800 = 2130903081;
		public static final int upsell_pg = 2130903082;
		public static final int upsell_rec = 2130903083;

		public static final int new_participants_list = 2130903062;
		public static final int new_select_participants = 2130903063;
		public static final int new_select_participants_row = 2130903064;

		public static final int scheduled_call_row_relative = 2130903070;
		public static final int edit_group = 2130903049;
		public static final int gc_spinner_item_style = 2130903053;
		public static final int ic_spinner_item_style = 2130903056;
		public static final int select_group = 2130903072;
		public static final int single_select_dialog = 2130903077;
		public static final int single_select_dialog_row = 2130903078;

	}

	public static final class style {
		public static final int fc_MainTheme = 2131296256;
		public static final int fc_TitleStyle = 2131296257;

		public static final int gc_screen_title_text_appearance = 2131296258;
		public static final int fc_screen_title_text_appearance = 2131296260;
		public static final int ic_screen_title_text_appearance = 2131296259;

		public static final int gc_table_title_text_appearance = 2131296261;
		public static final int fc_table_title_text_appearance = 2131296262;
		public static final int ic_table_title_text_appearance = 2131296263;

		public static final int gc_button_text_appearance = 2131296264;
		public static final int fc_button_text_appearance = 2131296265;
		public static final int ic_button_text_appearance = 2131296266;

		public static final int gc_strong_text_appearance = 2131296267;
		public static final int fc_strong_text_appearance = 2131296268;
		public static final int ic_strong_text_appearance = 2131296269;

		public static final int gc_colored_strong_text_appearance = 2131296270;
		public static final int fc_colored_strong_text_appearance = 2131296271;
		public static final int ic_colored_strong_text_appearance = 2131296272;

		public static final int gc_colored_plain_text_appearance = 2131296273;
		public static final int fc_colored_plain_text_appearance = 2131296274;
		public static final int ic_colored_plain_text_appearance = 2131296275;

		public static final int gc_normal_text_appearance = 2131296276;
		public static final int fc_normal_text_appearance = 2131296277;
		public static final int ic_normal_text_appearance = 2131296278;

		public static final int gc_small_normal_text_appearance = 2131296279;
		public static final int fc_small_normal_text_appearance = 2131296280;
		public static final int ic_small_normal_text_appearance = 2131296281;

		public static final int gc_small_colored_text_appearance = 2131296282;
		public static final int fc_small_colored_text_appearance = 2131296283;
		public static final int ic_small_colored_text_appearance = 2131296284;

		public static final int gc_medium_print_normal_appearance = 2131296285;
		public static final int fc_medium_print_normal_appearance = 2131296286;
		public static final int ic_medium_print_normal_appearance = 2131296287;

		public static final int gc_medium_print_italic_appearance = 2131296288;
		public static final int fc_medium_print_italic_appearance = 2131296289;
		public static final int ic_medium_print_italic_appearance = 2131296290;

		public static final int gc_medium_print_colored_appearance = 2131296291;
		public static final int fc_medium_print_colored_appearance = 2131296292;
		public static final int ic_medium_print_colored_appearance = 2131296293;

		public static final int gc_small_print_normal_appearance = 2131296294;
		public static final int fc_small_print_normal_appearance = 2131296295;
		public static final int ic_small_print_normal_appearance = 2131296296;

		public static final int gc_small_print_colored_appearance = 2131296297;
		public static final int fc_small_print_colored_appearance = 2131296298;
		public static final int ic_small_print_colored_appearance = 2131296299;

		public static final int gc_active_call_text_appearance = 2131296300;
		public static final int fc_active_call_text_appearance = 2131296301;
		public static final int ic_active_call_text_appearance = 2131296302;
	}

	public static final class bool {
		public static final int gcp_toll_send_subscriber_pin = 2131230720;
		public static final int gcp_bypass_access_code = 2131230721;
		public static final int gcp_bypass_subscriber_prompt = 2131230722;
		public static final int gcp_bypass_personalized_greeting = 2131230723;
		public static final int gcp_bypass_namevox = 2131230724;
		public static final int gcp_consent_to_recording = 2131230725;
		public static final int gcp_start_recording = 2131230726;
		public static final int gcp_prepend_star_to_code = 2131230727;

	}

	public static final class color {
		
		public static final int fc_button_background = 2131034139;
		public static final int fc_button_text_foreground = 2131034140;
		public static final int fc_disabled_button_background = 2131034141;
		public static final int fc_button_flat_background_on_start = 2131034142;
		public static final int fc_button_flat_background_on_end = 2131034143;
		public static final int fc_button_flat_background_off_start = 2131034144;
		public static final int fc_button_flat_background_off_end = 2131034145;
		public static final int fc_table_background_gradient_start = 2131034146;
		public static final int fc_table_background_gradient_end = 2131034147;
		public static final int fc_screen_title_header_background = 2131034133;
		public static final int fc_screen_title_header_text = 2131034134;
		public static final int fc_table_title_header_background = 2131034135;
		public static final int fc_table_title_header_text = 2131034138;
		public static final int fc_table_text_foreground = 2131034136;
		public static final int fc_table_cell_background = 2131034137;
		public static final int fc_colored_table_text_foreground = 2131034148;
		public static final int fc_button_background_start = 2131034151;
		public static final int fc_button_background_end = 2131034152;
		public static final int fc_button_border_color = 2131034153;
		public static final int fc_pressed_button_background_start = 2131034149;
		public static final int fc_pressed_button_background_end = 2131034150;
		
		public static final int active_conference_call_font_color = 2131034175;

		public static final int gc_button_background = 2131034118;
		public static final int gc_button_text_foreground = 2131034119;
		public static final int gc_disabled_button_background = 2131034120;
		public static final int gc_button_flat_background_on_start = 2131034121;
		public static final int gc_button_flat_background_on_end = 2131034122;
		public static final int gc_button_flat_background_off_start = 2131034123;
		public static final int gc_button_flat_background_off_end = 2131034124;
		public static final int gc_table_background_gradient_start = 2131034125;
		public static final int gc_table_background_gradient_end = 2131034126;
		public static final int gc_screen_title_header_background = 2131034112;
		public static final int gc_screen_title_header_text = 2131034113;
		public static final int gc_table_title_header_background = 2131034114;
		public static final int gc_table_title_header_text = 2131034117;
		public static final int gc_table_text_foreground = 2131034115;
		public static final int gc_table_cell_background = 2131034116;
		public static final int gc_colored_table_text_foreground = 2131034127;
		public static final int gc_button_background_start = 2131034130;
		public static final int gc_button_background_end = 2131034131;
		public static final int gc_button_border_color = 2131034132;
		public static final int gc_pressed_button_background_start = 2131034128;
		public static final int gc_pressed_button_background_end = 2131034129;

		public static final int ic_button_background = 2131034160;
		public static final int ic_button_text_foreground = 2131034161;
		public static final int ic_disabled_button_background = 2131034162;
		public static final int ic_button_flat_background_on_start = 2131034163;
		public static final int ic_button_flat_background_on_end = 2131034164;
		public static final int ic_button_flat_background_off_start = 2131034165;
		public static final int ic_button_flat_background_off_end = 2131034166;
		public static final int ic_table_background_gradient_start = 2131034167;
		public static final int ic_table_background_gradient_end = 2131034168;
		public static final int ic_screen_title_header_background = 2131034154;
		public static final int ic_screen_title_header_text = 2131034155;
		public static final int ic_table_title_header_background = 2131034156;
		public static final int ic_table_title_header_text = 2131034159;
		public static final int ic_table_text_foreground = 2131034157;
		public static final int ic_table_cell_background = 2131034158;
		public static final int ic_colored_table_text_foreground = 2131034169;
		public static final int ic_button_background_start = 2131034170;
		public static final int ic_button_background_end = 2131034171;
		public static final int ic_button_border_color = 2131034174;
		public static final int ic_pressed_button_background_start = 2131034172;
		public static final int ic_pressed_button_background_end = 2131034173;
		
		public static final int line_separator_color = 2131034176;
		
	}
}
