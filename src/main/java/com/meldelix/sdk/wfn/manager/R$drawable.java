/*
 * Holds named int constants, one per public static final field, that identify drawable images and
 * state lists for lookup by name. The class has no methods and no instance state, so a caller
 * reads a field and uses its value as the identifier. Every value shares the high bits 0x7F02,
 * which in the Android resource ID layout are the app package (0x7F) and the resource type (0x02);
 * the low bits hold the entry index. Fields are listed alphabetically by name, so related names
 * such as animation frames sit together, and in the shown values they number consecutively.
 */
package com.meldelix.sdk.wfn.manager;

/**
 * Being final, the class cannot be subclassed, and every field is static, so no instance is
 * needed. Each field is a static final int with a constant initializer, so Java inlines its value
 * into any class that reads it. A value changed here reaches such a class only once that class is
 * recompiled.
 */
public final class R$drawable {
    /**
     * Worked example of the ID layout: 2130837628 is 0x7F020000 (2130837504) plus 124, so this
     * entry's index is 0x7C.
     */
    public static final int add_friend = 2130837628;
    public static final int add_friend_cell_background_states = 2130837629;
    public static final int add_friend_fb_btn = 2130837630;
    public static final int add_friend_gray_btn = 2130837631;
    /**
     * Values are not dense: add_friend_gray_btn is 2130837631 and this field is 2130837633. Adding
     * one to a constant therefore does not reliably give the next name's value, so refer to each
     * field by name.
     */
    public static final int android_icon = 2130837633;
    /**
     * Twelve spinner frames run consecutively from 2130837634 to 2130837645, so frame n equals
     * 2130837633 + n in the shown values. For example, n = 12 gives 2130837645, which matches
     * anim_spinner_med_12.
     */
    public static final int anim_spinner_med_01 = 2130837634;
    public static final int anim_spinner_med_02 = 2130837635;
    public static final int anim_spinner_med_03 = 2130837636;
    public static final int anim_spinner_med_04 = 2130837637;
    public static final int anim_spinner_med_05 = 2130837638;
    public static final int anim_spinner_med_06 = 2130837639;
    public static final int anim_spinner_med_07 = 2130837640;
    public static final int anim_spinner_med_08 = 2130837641;
    public static final int anim_spinner_med_09 = 2130837642;
    public static final int anim_spinner_med_10 = 2130837643;
    public static final int anim_spinner_med_11 = 2130837644;
    public static final int anim_spinner_med_12 = 2130837645;
    /**
     * A name ending in _prs is paired with the same name without the suffix, and here the pair has
     * adjacent values, 2130837648 and 2130837649. Alphabetical order puts the base name first,
     * which is why the base value is one lower.
     */
    public static final int back_btn = 2130837648;
    public static final int back_btn_prs = 2130837649;
    public static final int background = 2130837650;
    public static final int background_profile_completion = 2130837651;
    public static final int background_tile = 2130837652;
    public static final int background_tile2 = 2130837653;
    public static final int background_tooltip = 2130837654;
    public static final int badge_bg = 2130837655;
    public static final int bg_complete_profile_module = 2130837656;
    public static final int bg_module_lobby_dark = 2130837657;
    public static final int bg_module_lobby_dark_pressed = 2130837658;
    /**
     * The value jumps from 2130837658 (bg_module_lobby_dark_pressed) to 2130837664. Neighbouring
     * names therefore can differ by more than one even inside the same prefix family.
     */
    public static final int bg_tile = 2130837664;
    public static final int bg_tooltip = 2130837665;
    public static final int bg_wfn_pattern_1 = 2130837666;
    public static final int blue_btn = 2130837667;
    public static final int btn_back_phone = 2130837668;
    public static final int btn_back_phone_prs = 2130837669;
    public static final int btn_back_tablet = 2130837670;
    public static final int btn_back_tablet_prs = 2130837671;
    public static final int btn_email = 2130837677;
    public static final int btn_email_prs = 2130837678;
    public static final int btn_fb = 2130837679;
    public static final int btn_fb_prs = 2130837680;
    public static final int busy_progress = 2130837681;
    public static final int busy_progress_dark = 2130837682;
    /**
     * This value is 101 above busy_progress_dark (2130837682). Its entry index is 2130837783 -
     * 2130837504 = 279, or 0x117, which shows how large the gaps between alphabetical neighbours
     * can be.
     */
    public static final int check_btn = 2130837783;
    public static final int click_friend_cell_background_states = 2130837789;
    public static final int close_btn = 2130837790;
    public static final int close_btn_dark = 2130837791;
    public static final int close_btn_light = 2130837792;
    /**
     * The com_facebook_ prefixed group holds 31 constants with contiguous values from 2130837793
     * to 2130837823. Their order is alphabetical, so a _check_off variant comes before _check_on.
     */
    public static final int com_facebook_button_check = 2130837793;
    public static final int com_facebook_button_check_off = 2130837794;
    public static final int com_facebook_button_check_on = 2130837795;
    public static final int com_facebook_button_grey_focused = 2130837796;
    public static final int com_facebook_button_grey_normal = 2130837797;
    public static final int com_facebook_button_grey_pressed = 2130837798;
    public static final int com_facebook_close = 2130837799;
    public static final int com_facebook_icon = 2130837800;
    public static final int com_facebook_list_divider = 2130837801;
    public static final int com_facebook_list_section_header_background = 2130837802;
    /**
     * The blue login button comes as a base name plus _focused, _normal and _pressed variants,
     * with values 2130837803 through 2130837806. In this group, as elsewhere, alphabetical order
     * sets the value order, not state order.
     */
    public static final int com_facebook_loginbutton_blue = 2130837803;
    public static final int com_facebook_loginbutton_blue_focused = 2130837804;
    public static final int com_facebook_loginbutton_blue_normal = 2130837805;
    public static final int com_facebook_loginbutton_blue_pressed = 2130837806;
    public static final int com_facebook_loginbutton_silver = 2130837807;
    public static final int com_facebook_logo = 2130837808;
    public static final int com_facebook_picker_item_background = 2130837809;
    public static final int com_facebook_picker_list_focused = 2130837810;
    public static final int com_facebook_picker_list_longpressed = 2130837811;
    public static final int com_facebook_picker_list_pressed = 2130837812;
    public static final int com_facebook_picker_list_selector = 2130837813;
    public static final int com_facebook_picker_list_selector_background_transition = 2130837814;
    public static final int com_facebook_picker_list_selector_disabled = 2130837815;
    public static final int com_facebook_picker_top_button = 2130837816;
    public static final int com_facebook_place_default_icon = 2130837817;
    public static final int com_facebook_profile_default_icon = 2130837818;
    public static final int com_facebook_profile_picture_blank_portrait = 2130837819;
    public static final int com_facebook_profile_picture_blank_square = 2130837820;
    public static final int com_facebook_top_background = 2130837821;
    public static final int com_facebook_top_button = 2130837822;
    public static final int com_facebook_usersettingsfragment_background_gradient = 2130837823;
    /**
     * The dark spinner mirrors the light one: twelve frames from 2130837852 to 2130837863, with
     * frame n equal to 2130837851 + n. Each dark frame is exactly 218 above its light counterpart;
     * for example, 2130837852 - 2130837634 = 218.
     */
    public static final int dark_anim_spinner_med_01 = 2130837852;
    public static final int dark_anim_spinner_med_02 = 2130837853;
    public static final int dark_anim_spinner_med_03 = 2130837854;
    public static final int dark_anim_spinner_med_04 = 2130837855;
    public static final int dark_anim_spinner_med_05 = 2130837856;
    public static final int dark_anim_spinner_med_06 = 2130837857;
    public static final int dark_anim_spinner_med_07 = 2130837858;
    public static final int dark_anim_spinner_med_08 = 2130837859;
    public static final int dark_anim_spinner_med_09 = 2130837860;
    public static final int dark_anim_spinner_med_10 = 2130837861;
    public static final int dark_anim_spinner_med_11 = 2130837862;
    public static final int dark_anim_spinner_med_12 = 2130837863;
    public static final int dark_gray_btn = 2130837864;
    public static final int dark_gray_btn_disabled = 2130837865;
    public static final int divider_line = 2130837868;
    /**
     * Twenty-two numbered frames run from 2130837869 to 2130837890, so frame n equals 2130837868 +
     * n. The zero-padded suffix keeps alphabetical order the same as numeric order; for example,
     * dog_0010 (2130837878) comes after dog_0009 (2130837877).
     */
    public static final int dog_0001 = 2130837869;
    public static final int dog_0002 = 2130837870;
    public static final int dog_0003 = 2130837871;
    public static final int dog_0004 = 2130837872;
    public static final int dog_0005 = 2130837873;
    public static final int dog_0006 = 2130837874;
    public static final int dog_0007 = 2130837875;
    public static final int dog_0008 = 2130837876;
    public static final int dog_0009 = 2130837877;
    public static final int dog_0010 = 2130837878;
    public static final int dog_0011 = 2130837879;
    public static final int dog_0012 = 2130837880;
    public static final int dog_0013 = 2130837881;
    public static final int dog_0014 = 2130837882;
    public static final int dog_0015 = 2130837883;
    public static final int dog_0016 = 2130837884;
    public static final int dog_0017 = 2130837885;
    public static final int dog_0018 = 2130837886;
    public static final int dog_0019 = 2130837887;
    public static final int dog_0020 = 2130837888;
    public static final int dog_0021 = 2130837889;
    public static final int dog_0022 = 2130837890;
    /**
     * dog_animation gets the next value after the last frame (2130837891 versus 2130837890). It is
     * a separate identifier of its own and is not one of the numbered frames.
     */
    public static final int dog_animation = 2130837891;
    public static final int ds2_logo = 2130837893;
    public static final int email_login_nrml = 2130837911;
    public static final int email_login_overlay_nrml = 2130837912;
    public static final int email_login_overlay_prs = 2130837913;
    public static final int email_login_prs = 2130837914;
    public static final int facebook_null_img = 2130837916;
    public static final int fb_btn = 2130837917;
    public static final int fb_btn_prs = 2130837918;
    public static final int fb_login_nrml = 2130837919;
    public static final int fb_login_overlay_nrml = 2130837920;
    public static final int fb_login_overlay_prs = 2130837921;
    public static final int fb_login_prs = 2130837922;
    public static final int fb_logo = 2130837923;
    public static final int friends_icon_btn = 2130837930;
    public static final int full_width_blue_btn = 2130837931;
    public static final int full_width_light_gray_btn = 2130837932;
    public static final int game_stats_img = 2130837936;
    public static final int games_xpromo_close_btn = 2130837937;
    public static final int grab_handles = 2130837938;
    public static final int green_btn = 2130837940;
    public static final int green_check = 2130837941;
    public static final int header_bar = 2130837942;
    public static final int header_nav_bar = 2130837943;
    public static final int ic_action_search = 2130837946;
    public static final int ic_launcher = 2130837947;
    public static final int icon_check = 2130837976;
    public static final int icon_checkmark = 2130837977;
    public static final int icon_checkmark_medium = 2130837978;
    /**
     * The icon_ family is sparse, with values jumping between names. icon_error is 2130837988,
     * while the icon_checkmark_medium just above it is 2130837978.
     */
    public static final int icon_error = 2130837988;
    public static final int icon_friends_w70 = 2130837991;
    public static final int icon_game_friend_option_gray = 2130837994;
    public static final int icon_game_friend_option_gray_tapped = 2130837995;
    public static final int icon_game_friend_options_gray = 2130837996;
    public static final int icon_game_friend_options_gray_tapped = 2130837997;
    public static final int icon_games_w70 = 2130837998;
    public static final int icon_gray_questiomark_medium = 2130838000;
    public static final int icon_ios_action_dark_small = 2130838002;
    public static final int icon_ios_location_light_small = 2130838003;
    public static final int icon_lock_in_text_field = 2130838008;
    public static final int icon_pink_circle_medium = 2130838017;
    public static final int icon_red_checkmark_medium = 2130838021;
    public static final int icon_red_info = 2130838022;
    public static final int icon_red_info_medium = 2130838023;
    public static final int icon_settings_gray = 2130838026;
    public static final int icon_settings_gray_tapped = 2130838027;
    /**
     * Alphabetical order puts digits before letters, so input_field_1 to _3 (2130838051 to
     * 2130838053) come ahead of _bottom, _center and _top (2130838054 to 2130838056). The
     * top-to-bottom layout order is not reflected in the values.
     */
    public static final int input_field_1 = 2130838051;
    public static final int input_field_2 = 2130838052;
    public static final int input_field_3 = 2130838053;
    public static final int input_field_bottom = 2130838054;
    public static final int input_field_center = 2130838055;
    public static final int input_field_top = 2130838056;
    public static final int invite_btn = 2130838057;
    public static final int invite_icon = 2130838058;
    public static final int light_gray_btn = 2130838059;
    public static final int light_gray_btn_disabled = 2130838060;
    public static final int logo_cwf = 2130838068;
    public static final int logo_cwf_h35 = 2130838069;
    public static final int logo_ds2_temp = 2130838070;
    public static final int logo_game = 2130838071;
    public static final int logo_game_pl = 2130838072;
    public static final int logo_meldelix_horizontal = 2130838073;
    public static final int logo_meldelix_phone = 2130838074;
    public static final int logo_meldelix_tablet = 2130838075;
    public static final int main_close_btn = 2130838076;
    public static final int main_close_btn_prs = 2130838077;
    public static final int med_gray_btn = 2130838094;
    public static final int menupanel_first_row_right_tab = 2130838095;
    public static final int menupanel_last_row = 2130838096;
    public static final int menupanel_middle_row = 2130838097;
    public static final int menupanel_only_row_left = 2130838098;
    /**
     * The fifteen msc_ names that end in _states run contiguously from 2130838117 to 2130838131.
     * msc_background (2130838120) and msc_default_icon (2130838122) fall within that range because
     * they sort among them.
     */
    public static final int msc_add_friend_green_btn_states = 2130838117;
    public static final int msc_arrow_button_profile_complete_states = 2130838118;
    public static final int msc_back_button_states = 2130838119;
    public static final int msc_background = 2130838120;
    public static final int msc_close_button_states = 2130838121;
    public static final int msc_default_icon = 2130838122;
    public static final int msc_facebook_login_button_states = 2130838123;
    public static final int msc_fbfriends_toggle_button_states = 2130838124;
    public static final int msc_friend_option_button_states = 2130838125;
    public static final int msc_gamefriends_toggle_button_states = 2130838126;
    public static final int msc_general_gray_button_states = 2130838127;
    public static final int msc_general_red_button_states = 2130838128;
    public static final int msc_general_top_skip_button_states = 2130838129;
    public static final int msc_lobby_cell_background_states = 2130838130;
    public static final int msc_settings_button_states = 2130838131;
    public static final int nav_back_btn = 2130838132;
    public static final int nav_back_btn_prs = 2130838133;
    public static final int nav_bar = 2130838134;
    public static final int nav_bar_bg = 2130838137;
    public static final int nav_close_btn = 2130838138;
    public static final int nav_close_btn_prs = 2130838139;
    public static final int notification_bar_left = 2130838147;
    public static final int notification_bar_right = 2130838148;
    public static final int options_icon_account_settings = 2130838152;
    public static final int options_icon_options = 2130838153;
    public static final int options_icon_privacy = 2130838154;
    public static final int panel_bg = 2130838155;
    /**
     * The poe_ group takes six consecutive values, 2130838158 to 2130838163. poe_btn_prs directly
     * follows poe_btn.
     */
    public static final int poe_badge = 2130838158;
    public static final int poe_bg = 2130838159;
    public static final int poe_btn = 2130838160;
    public static final int poe_btn_prs = 2130838161;
    public static final int poe_dog_button_overlay = 2130838162;
    public static final int poe_notification = 2130838163;
    /**
     * Size suffixes sort as lrg, med, sml, which is not small-to-large order. The values follow
     * the alphabetical order, so popup_sml (2130838169) has the highest value of the three.
     */
    public static final int popup_lrg = 2130838167;
    public static final int popup_med = 2130838168;
    public static final int popup_sml = 2130838169;
    public static final int primary_btn_nrml = 2130838172;
    public static final int primary_btn_prs = 2130838173;
    public static final int profile_pic_default = 2130838174;
    /**
     * The twelve premade chess-piece pictures run from 2130838175 to 2130838186. Pieces are sorted
     * alphabetically, and black comes before white for each piece. With k as the piece's
     * zero-based position, black equals 2130838175 + 2k and white equals black + 1. For queen, k =
     * 4 gives 2130838183 and 2130838184, which match the fields.
     */
    public static final int profile_pic_premade_cwf_bishop_black = 2130838175;
    public static final int profile_pic_premade_cwf_bishop_white = 2130838176;
    public static final int profile_pic_premade_cwf_king_black = 2130838177;
    public static final int profile_pic_premade_cwf_king_white = 2130838178;
    public static final int profile_pic_premade_cwf_knight_black = 2130838179;
    public static final int profile_pic_premade_cwf_knight_white = 2130838180;
    public static final int profile_pic_premade_cwf_pawn_black = 2130838181;
    public static final int profile_pic_premade_cwf_pawn_white = 2130838182;
    public static final int profile_pic_premade_cwf_queen_black = 2130838183;
    public static final int profile_pic_premade_cwf_queen_white = 2130838184;
    public static final int profile_pic_premade_cwf_rook_black = 2130838185;
    public static final int profile_pic_premade_cwf_rook_white = 2130838186;
    /**
     * Five premade avatar pictures follow on directly from the rook pair, at 2130838187 to
     * 2130838191. Each name ends in _02, and they are ordered by the name segment before it.
     */
    public static final int profile_pic_premade_hwf_avatar_amy_02 = 2130838187;
    public static final int profile_pic_premade_hwf_avatar_bob_02 = 2130838188;
    public static final int profile_pic_premade_hwf_avatar_dax_02 = 2130838189;
    public static final int profile_pic_premade_hwf_avatar_liz_02 = 2130838190;
    public static final int profile_pic_premade_hwf_avatar_ned_02 = 2130838191;
    public static final int profile_progress_bar = 2130838192;
    public static final int profiles_add_friend_cell_background_states = 2130838193;
    public static final int red_btn = 2130838197;
    public static final int red_error = 2130838198;
    public static final int rounded_edittext_email_states = 2130838205;
    public static final int rounded_edittext_states = 2130838206;
    public static final int search_field = 2130838209;
    public static final int search_icon = 2130838210;
    public static final int search_icon2 = 2130838211;
    public static final int secondary_btn_nrml = 2130838212;
    public static final int secondary_btn_prs = 2130838213;
    public static final int skip_btn = 2130838246;
    public static final int skip_btn_prs = 2130838247;
    public static final int slice_arrow_complete_profile = 2130838248;
    public static final int slice_arrow_complete_profile_tapped = 2130838249;
    public static final int slice_badge_w35 = 2130838250;
    public static final int slice_btn_special_logo_meldelix_box_large = 2130838251;
    public static final int slice_btn_special_logo_meldelix_box_medium = 2130838252;
    public static final int slice_caret_right = 2130838253;
    /**
     * The pixel sizes in these names are only text. The frame values 2130838255 to 2130838257 rise
     * with the size only because 40, 50 and 80 also sort alphabetically in that order.
     */
    public static final int slice_profile_pic_default_100x100 = 2130838254;
    public static final int slice_profile_pic_frame_40x40 = 2130838255;
    public static final int slice_profile_pic_frame_50x50 = 2130838256;
    public static final int slice_profile_pic_frame_80x80 = 2130838257;
    public static final int slice_tooltip = 2130838258;
    public static final int slice_tooltip_arrow_down = 2130838259;
    /**
     * spinner_med is 2130838260, exactly one below spinner_white_01. Its value sits directly
     * before the white frame run that follows.
     */
    public static final int spinner_med = 2130838260;
    /**
     * Twelve white spinner frames run from 2130838261 to 2130838272, so frame n equals 2130838260
     * + n. For example, n = 12 gives 2130838272.
     */
    public static final int spinner_white_01 = 2130838261;
    public static final int spinner_white_02 = 2130838262;
    public static final int spinner_white_03 = 2130838263;
    public static final int spinner_white_04 = 2130838264;
    public static final int spinner_white_05 = 2130838265;
    public static final int spinner_white_06 = 2130838266;
    public static final int spinner_white_07 = 2130838267;
    public static final int spinner_white_08 = 2130838268;
    public static final int spinner_white_09 = 2130838269;
    public static final int spinner_white_10 = 2130838270;
    public static final int spinner_white_11 = 2130838271;
    public static final int spinner_white_12 = 2130838272;
    public static final int suggested_icon = 2130838276;
    public static final int suggested_null_img = 2130838277;
    public static final int tab_left_corner = 2130838281;
    public static final int tab_right_corner = 2130838282;
    public static final int temp_dog_0001 = 2130838284;
    public static final int temp_new_notif = 2130838285;
    public static final int text_popup = 2130838286;
    /**
     * For each toggle, off sorts before on, so off takes the lower value: 2130838288 and
     * 2130838289 for fbfriends, and 2130838290 and 2130838291 for gamefriends.
     */
    public static final int toggle_fbfriends_off = 2130838288;
    public static final int toggle_fbfriends_on = 2130838289;
    public static final int toggle_gamefriends_off = 2130838290;
    public static final int toggle_gamefriends_on = 2130838291;
    public static final int top_lock_blue_btn = 2130838296;
    public static final int top_lock_gray_btn = 2130838297;
    public static final int wheel_bg = 2130838326;
    public static final int wheel_layout_bg = 2130838327;
    public static final int wheel_val = 2130838328;
    /**
     * Thirty-six zauth_ constants run contiguously from 2130838329 to 2130838364, one value per
     * field in name order.
     */
    public static final int zauth_bg = 2130838329;
    public static final int zauth_button = 2130838330;
    public static final int zauth_button_back = 2130838331;
    public static final int zauth_button_skip = 2130838332;
    public static final int zauth_content_bg = 2130838333;
    public static final int zauth_dark_gray_btn_states = 2130838334;
    public static final int zauth_dialog_bg = 2130838335;
    public static final int zauth_edittext_bg = 2130838336;
    public static final int zauth_edittext_bottom_bg = 2130838337;
    /**
     * Each edit-text position (bottom, default, middle, top) has three consecutive values in the
     * order _bg, _error_bg, _states. For top these are 2130838346, 2130838347 and 2130838348.
     */
    public static final int zauth_edittext_bottom_error_bg = 2130838338;
    public static final int zauth_edittext_bottom_states = 2130838339;
    public static final int zauth_edittext_default_bg = 2130838340;
    public static final int zauth_edittext_default_error_bg = 2130838341;
    public static final int zauth_edittext_default_states = 2130838342;
    public static final int zauth_edittext_middle_bg = 2130838343;
    public static final int zauth_edittext_middle_error_bg = 2130838344;
    public static final int zauth_edittext_middle_states = 2130838345;
    public static final int zauth_edittext_top_bg = 2130838346;
    public static final int zauth_edittext_top_error_bg = 2130838347;
    public static final int zauth_edittext_top_states = 2130838348;
    public static final int zauth_email_button = 2130838349;
    public static final int zauth_email_button_default = 2130838350;
    public static final int zauth_email_button_pressed = 2130838351;
    public static final int zauth_error_tooltip_bg = 2130838352;
    public static final int zauth_facebook_button = 2130838353;
    public static final int zauth_fb_button_nrml = 2130838354;
    public static final int zauth_horizontal_divider = 2130838355;
    /**
     * Each primary and secondary button has a base name followed by _default, _disabled and
     * _pressed variants. The primary set is 2130838356 to 2130838359, and the secondary set is
     * 2130838361 to 2130838364.
     */
    public static final int zauth_primary_button = 2130838356;
    public static final int zauth_primary_button_default = 2130838357;
    public static final int zauth_primary_button_disabled = 2130838358;
    public static final int zauth_primary_button_pressed = 2130838359;
    public static final int zauth_rounded_button_busy = 2130838360;
    public static final int zauth_secondary_button = 2130838361;
    public static final int zauth_secondary_button_default = 2130838362;
    public static final int zauth_secondary_button_disabled = 2130838363;
    public static final int zauth_secondary_button_pressed = 2130838364;
    /**
     * meldelix_logo has the highest value, 2130838365, one above zauth_secondary_button_pressed.
     * It is placed after the z names, which breaks the otherwise alphabetical field order, so code
     * that scans these fields should not assume they are sorted by name.
     */
    public static final int meldelix_logo = 2130838365;
}
