/*
 * Holds a table of named int constants that other code reads by field name; there are no methods,
 * so nothing here computes or changes at run time. Each field is final and gets exactly one value,
 * either at its declaration or in the static block at the end, and the two groups interleave into
 * ascending runs. The split matters: a field given its value at the declaration is a compile-time
 * constant that javac copies into every class that uses it, while a field filled in the static
 * block is read from this class at run time. No two fields share a value.
 */
package f.a;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers use the fields
 * through the class name and never need an instance.
 */
public final class DrawableIds
{
	/**
	 * Blank final whose value, 2131230751, comes from the static block, so it is not a constant
	 * expression: it cannot serve as a switch case label, and each read goes to this class at run
	 * time.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	/**
	 * Constant variable, so javac copies 2131230752 into each class that reads it, and a change
	 * here only reaches those classes once they are recompiled; it sits between two static-block
	 * fields at 2131230751 and 2131230753.
	 */
	public static final int abc_action_bar_item_background_material = 2131230752;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_material_anim;
	/**
	 * The _000 and _015 pair take consecutive values, 2131230756 and 2131230757, directly after
	 * abc_btn_check_material_anim at 2131230755 from the static block.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230764;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230765;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = 2131230769;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230773;
	public static final int abc_ic_clear_material = 2131230774;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = 2131230776;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = 2131230779;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = 2131230783;
	/**
	 * The six star entries, 16dp, 36dp and 48dp in full and half form, hold 2131230784 through
	 * 2131230789 in declaration order.
	 */
	public static final int abc_ic_star_black_16dp = 2131230784;
	public static final int abc_ic_star_black_36dp = 2131230785;
	public static final int abc_ic_star_black_48dp = 2131230786;
	public static final int abc_ic_star_half_black_16dp = 2131230787;
	public static final int abc_ic_star_half_black_36dp = 2131230788;
	public static final int abc_ic_star_half_black_48dp = 2131230789;
	public static final int abc_ic_voice_search_api_material = 2131230790;
	public static final int abc_item_background_holo_dark = 2131230791;
	public static final int abc_item_background_holo_light = 2131230792;
	public static final int abc_list_divider_material = 2131230793;
	/**
	 * Every abc_ field, inline or static-block, falls in one gapless run from 2131230751 to
	 * 2131230836, 86 fields in all, so any new value chosen inside that range would repeat one
	 * already taken.
	 */
	public static final int abc_list_divider_mtrl_alpha;
	public static final int abc_list_focused_holo = 2131230795;
	public static final int abc_list_longpressed_holo = 2131230796;
	public static final int abc_list_pressed_holo_dark = 2131230797;
	public static final int abc_list_pressed_holo_light = 2131230798;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230799;
	public static final int abc_list_selector_background_transition_holo_light = 2131230800;
	public static final int abc_list_selector_disabled_holo_dark = 2131230801;
	public static final int abc_list_selector_disabled_holo_light = 2131230802;
	public static final int abc_list_selector_holo_dark = 2131230803;
	public static final int abc_list_selector_holo_light = 2131230804;
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230810;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230811;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230812;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230813;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230814;
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230823;
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	/**
	 * Last of the abc_ run at 2131230836; the next field starts at 2131230883, so the 46 values
	 * 2131230837 to 2131230882 belong to no field here.
	 */
	public static final int abc_vector_test = 2131230836;
	public static final int btn_checkbox_checked_mtrl = 2131230883;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230884;
	public static final int btn_checkbox_unchecked_mtrl = 2131230885;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230886;
	/**
	 * 2131230887 is skipped just before this field, so the btn_ entries form two runs of four,
	 * 2131230883 to 2131230886 and 2131230888 to 2131230891, rather than one run of nine.
	 */
	public static final int btn_radio_off_mtrl = 2131230888;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230889;
	public static final int btn_radio_on_mtrl = 2131230890;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230891;
	/**
	 * The twelve notification_ and notify_ fields take 2131231193 through 2131231204 with no gap.
	 */
	public static final int notification_action_background = 2131231193;
	public static final int notification_bg = 2131231194;
	public static final int notification_bg_low = 2131231195;
	public static final int notification_bg_low_normal = 2131231196;
	public static final int notification_bg_low_pressed = 2131231197;
	public static final int notification_bg_normal = 2131231198;
	public static final int notification_bg_normal_pressed = 2131231199;
	public static final int notification_icon_background = 2131231200;
	public static final int notification_template_icon_bg = 2131231201;
	public static final int notification_template_icon_low_bg = 2131231202;
	public static final int notification_tile_bg = 2131231203;
	public static final int notify_panel_notification_icon_bg = 2131231204;
	/**
	 * The two tooltip fields, 2131231271 and 2131231272, hold the highest values here; none of the
	 * btn_, notification_ or tooltip_ fields is assigned in the static block.
	 */
	public static final int tooltip_frame_dark = 2131231271;
	public static final int tooltip_frame_light = 2131231272;

	/**
	 * Runs once, when the class is initialized, which the first read of a blank final field
	 * triggers; reads of the inline constants are compiled to literals and do not trigger it. Java
	 * requires each blank final to be assigned here exactly once, so dropping or repeating an
	 * assignment fails compilation.
	 */
	static
	{
		// Each right-hand side is a literal and no assignment reads another field, so the order of
		// these lines does not change any value.
		abc_ab_share_pack_mtrl_alpha = 2131230751;
		abc_btn_borderless_material = 2131230753;
		abc_btn_check_material = 2131230754;
		abc_btn_check_material_anim = 2131230755;
		abc_btn_colored_material = 2131230758;
		abc_btn_default_mtrl_shape = 2131230759;
		abc_btn_radio_material = 2131230760;
		abc_btn_radio_material_anim = 2131230761;
		abc_cab_background_internal_bg = 2131230766;
		abc_cab_background_top_material = 2131230767;
		abc_cab_background_top_mtrl_alpha = 2131230768;
		abc_dialog_material_background = 2131230770;
		abc_edit_text_material = 2131230771;
		abc_ic_ab_back_material = 2131230772;
		abc_ic_commit_search_api_mtrl_alpha = 2131230775;
		abc_ic_menu_copy_mtrl_am_alpha = 2131230777;
		abc_ic_menu_cut_mtrl_alpha = 2131230778;
		abc_ic_menu_paste_mtrl_am_alpha = 2131230780;
		abc_ic_menu_selectall_mtrl_alpha = 2131230781;
		abc_ic_menu_share_mtrl_alpha = 2131230782;
		// 2131230794 fills the slot between the inline abc_list_divider_material at 2131230793 and
		// abc_list_focused_holo at 2131230795.
		abc_list_divider_mtrl_alpha = 2131230794;
		abc_menu_hardkey_panel_mtrl_mult = 2131230805;
		abc_popup_background_mtrl_mult = 2131230806;
		abc_ratingbar_indicator_material = 2131230807;
		abc_ratingbar_material = 2131230808;
		abc_ratingbar_small_material = 2131230809;
		// The eight seekbar, spinner, switch and tab entries take 2131230815 to 2131230822; the
		// inline abc_tab_indicator_mtrl_alpha follows at 2131230823.
		abc_seekbar_thumb_material = 2131230815;
		abc_seekbar_tick_mark_material = 2131230816;
		abc_seekbar_track_material = 2131230817;
		abc_spinner_mtrl_am_alpha = 2131230818;
		abc_spinner_textfield_background_material = 2131230819;
		abc_switch_thumb_material = 2131230820;
		abc_switch_track_mtrl_alpha = 2131230821;
		abc_tab_indicator_material = 2131230822;
		abc_text_cursor_material = 2131230824;
		abc_text_select_handle_left_mtrl_dark = 2131230825;
		abc_text_select_handle_left_mtrl_light = 2131230826;
		abc_text_select_handle_middle_mtrl_dark = 2131230827;
		abc_text_select_handle_middle_mtrl_light = 2131230828;
		abc_text_select_handle_right_mtrl_dark = 2131230829;
		abc_text_select_handle_right_mtrl_light = 2131230830;
		abc_textfield_activated_mtrl_alpha = 2131230831;
		abc_textfield_default_mtrl_alpha = 2131230832;
		abc_textfield_search_activated_mtrl_alpha = 2131230833;
		abc_textfield_search_default_mtrl_alpha = 2131230834;
		// Highest value set in this block, 2131230835, one below the inline abc_vector_test that
		// closes the abc_ run.
		abc_textfield_search_material = 2131230835;
	}
}
