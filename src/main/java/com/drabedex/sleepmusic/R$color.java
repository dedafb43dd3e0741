/*
 * Holds the integer identifiers of color resources as public static final fields in a final class,
 * so code can pass a symbolic name such as black or colorPrimary to Android's resource lookups
 * instead of a raw number. There are no methods, no instance state and no call order to respect:
 * each field is a compile-time constant that is read directly. An identifier names a resource but
 * is not a color. A caller must resolve it through the resource system, for example
 * Resources.getColor or ContextCompat.getColor, to get the packed ARGB integer the resource holds.
 */
package com.drabedex.sleepmusic;

/**
 * Declared final and holding only static members, so it is never instantiated or subclassed. A
 * lookup such as getResources().getColor(R$color.white) takes the int as a key and returns the
 * color stored under it. Handing the field straight to something like setBackgroundColor would
 * paint the identifier's own bit pattern instead of the intended color.
 */
public final class R$color {
    /**
     * Each field is static final with a constant initializer, so Java copies its value into every
     * class that reads it at compile time. If a number here is edited without recompiling those
     * readers, they keep using the old identifier. A value should therefore change only together
     * with the resource table it indexes.
     */
    public static final int abc_color_highlight_material = 2131558569;
    public static final int abc_input_method_navigation_guard = 2131558400;
    public static final int abc_search_url_text_normal = 2131558401;
    public static final int abc_search_url_text_pressed = 2131558402;
    public static final int abc_search_url_text_selected = 2131558403;
    public static final int accent_material_dark = 2131558404;
    /**
     * The entries from here down to the wxtribe title color share one prefix, but the constants
     * themselves carry no grouping. Each identifier is resolved on its own, so renaming or
     * removing one breaks only the code that names that particular field.
     */
    public static final int ali_feedback_black = 2131558406;
    public static final int ali_feedback_color_white = 2131558407;
    public static final int ali_feedback_default_title_color = 2131558408;
    public static final int ali_feedback_grey_btn_default = 2131558409;
    public static final int ali_feedback_halftransparentwhite = 2131558410;
    public static final int ali_feedback_normal_title_bg = 2131558411;
    public static final int ali_feedback_red = 2131558412;
    public static final int ali_feedback_white = 2131558413;
    public static final int ali_feedback_wxtribe_title_color = 2131558414;
    /**
     * Names such as audio_color or circle_color suggest where a color is used, but the code shows
     * no link to any view or feature. The only thing that ties a field to its resource is the
     * integer on the right.
     */
    public static final int audio_color = 2131558415;
    public static final int background_floating_material_light = 2131558417;
    public static final int background_material_light = 2131558419;
    public static final int banner_bg = 2131558420;
    public static final int banner_bg_gone = 2131558421;
    /**
     * Digits in names such as black10 and black30 belong to the identifier only. Nothing here
     * gives them a numeric meaning, and the shade each one resolves to comes entirely from the
     * resource behind the number.
     */
    public static final int black = 2131558422;
    public static final int black10 = 2131558423;
    public static final int black30 = 2131558424;
    public static final int bright_foreground_disabled_material_light = 2131558426;
    public static final int bright_foreground_material_dark = 2131558429;
    public static final int bright_foreground_material_light = 2131558430;
    public static final int button_material_light = 2131558432;
    public static final int circle_color = 2131558433;
    public static final int colorAccent = 2131558434;
    public static final int colorPrimary = 2131558435;
    public static final int colorPrimaryDark = 2131558436;
    public static final int com_bg1 = 2131558437;
    public static final int com_bg2 = 2131558438;
    public static final int common_divider_narrow = 2131558439;
    public static final int common_divider_wide = 2131558440;
    /**
     * The count_down_time entries are five independent identifiers. Any relation between the time,
     * background, line, option and other colors exists only where callers use them together, not
     * in this class.
     */
    public static final int count_down_time = 2131558441;
    public static final int count_down_time_background = 2131558442;
    public static final int count_down_time_line = 2131558443;
    public static final int count_down_time_option = 2131558444;
    public static final int count_down_time_other = 2131558445;
    public static final int dark_red = 2131558446;
    public static final int default_circle_indicator_fill_color = 2131558447;
    public static final int default_circle_indicator_page_color = 2131558448;
    public static final int design_fab_shadow_end_color = 2131558450;
    public static final int design_fab_stroke_top_inner_color = 2131558455;
    public static final int design_fab_stroke_top_outer_color = 2131558456;
    public static final int design_textinput_error_color_dark = 2131558458;
    public static final int design_textinput_error_color_light = 2131558459;
    public static final int dim_foreground_disabled_material_light = 2131558461;
    public static final int dim_foreground_material_dark = 2131558462;
    public static final int dim_foreground_material_light = 2131558463;
    public static final int download_manager_text_color_false = 2131558464;
    public static final int download_manger = 2131558465;
    public static final int font_color_toast = 2131558466;
    public static final int foreground_material_dark = 2131558467;
    public static final int foreground_material_light = 2131558468;
    public static final int gray = 2131558469;
    public static final int header_bg_common = 2131558470;
    public static final int highlighted_text_material_light = 2131558472;
    public static final int hint_foreground_material_dark = 2131558473;
    public static final int hint_foreground_material_light = 2131558474;
    public static final int holo_blue = 2131558475;
    public static final int homepage_time = 2131558476;
    public static final int item_slide_line_color = 2131558477;
    public static final int light_black = 2131558478;
    public static final int light_blue = 2131558479;
    public static final int light_coffee = 2131558480;
    public static final int light_gray = 2131558481;
    public static final int light_pink = 2131558482;
    public static final int light_red = 2131558483;
    public static final int light_white = 2131558484;
    public static final int linear_item_bg_color_normal = 2131558485;
    /**
     * A numeric suffix such as pressed1 makes a separate field with its own identifier, not a
     * variant of linear_item_bg_color_pressed. Both can be looked up independently, and either can
     * be changed without touching the other.
     */
    public static final int linear_item_bg_color_pressed = 2131558486;
    public static final int linear_item_bg_color_pressed1 = 2131558487;
    public static final int list_txt_bg = 2131558488;
    public static final int main_item_line = 2131558489;
    public static final int main_text = 2131558490;
    public static final int manager_background = 2131558491;
    public static final int manager_item_line = 2131558492;
    public static final int manager_option_delete_background = 2131558493;
    public static final int manager_option_line = 2131558494;
    public static final int manager_option_select = 2131558495;
    public static final int manager_option_select_no = 2131558496;
    public static final int manager_titlebar_background = 2131558497;
    public static final int material_blue_grey_800 = 2131558498;
    public static final int material_blue_grey_900 = 2131558499;
    public static final int material_blue_grey_950 = 2131558500;
    public static final int material_deep_teal_200 = 2131558501;
    public static final int material_deep_teal_500 = 2131558502;
    public static final int material_grey_100 = 2131558503;
    public static final int material_grey_300 = 2131558504;
    public static final int material_grey_50 = 2131558505;
    public static final int material_grey_600 = 2131558506;
    public static final int material_grey_800 = 2131558507;
    public static final int material_grey_850 = 2131558508;
    /**
     * Normal/pressed pairs such as this one and mediacontroller_bg_pressed are plain separate
     * constants. Any switching between them on touch happens wherever they are used, for example
     * in a state list or a listener.
     */
    public static final int mediacontroller_bg = 2131558510;
    public static final int mediacontroller_bg_pressed = 2131558511;
    public static final int music_list = 2131558512;
    public static final int music_name = 2131558513;
    public static final int music_set = 2131558514;
    public static final int music_set_name = 2131558515;
    public static final int notification_music_name = 2131558516;
    public static final int orange = 2131558517;
    public static final int play_list_color_normal = 2131558518;
    public static final int play_list_color_pressed = 2131558519;
    public static final int play_list_color_pressed1 = 2131558520;
    public static final int popwindow_color = 2131558521;
    public static final int press_color = 2131558522;
    public static final int primary_color = 2131558523;
    public static final int primary_dark_material_light = 2131558525;
    public static final int primary_material_dark = 2131558526;
    public static final int primary_material_light = 2131558527;
    public static final int primary_text_default_material_light = 2131558529;
    public static final int red = 2131558532;
    public static final int register_bg = 2131558533;
    public static final int ring_color = 2131558534;
    public static final int ripple_material_dark = 2131558535;
    public static final int ripple_material_light = 2131558536;
    public static final int secondary_text_default_material_light = 2131558538;
    public static final int secondary_text_disabled_material_light = 2131558540;
    public static final int seekbar_bg = 2131558541;
    public static final int seekbar_secondary_bg = 2131558542;
    public static final int sign_txt_color = 2131558543;
    public static final int slide_background = 2131558544;
    public static final int slide_item_line = 2131558545;
    public static final int slide_music_name = 2131558546;
    public static final int slide_music_number = 2131558547;
    public static final int slide_music_progress = 2131558548;
    public static final int slide_song_background = 2131558549;
    public static final int switch_thumb_disabled_material_light = 2131558551;
    public static final int switch_thumb_normal_material_light = 2131558553;
    /**
     * Field order does not follow numeric order. This identifier is larger than those of its
     * neighbours, and that is harmless because every field is read by name and never by position.
     */
    public static final int switch_thumb_material_light = 2131558578;
    public static final int tab_select_color = 2131558554;
    public static final int tab_text_color = 2131558555;
    public static final int text_download_process = 2131558556;
    public static final int title_click_color = 2131558557;
    public static final int title_color = 2131558558;
    public static final int title_txt_color = 2131558559;
    public static final int titlebar_backgroud_color = 2131558560;
    public static final int toast_background_color = 2131558561;
    public static final int top_title_color = 2131558562;
    /**
     * The transparent identifier is a nonzero int like the others. Only the color it resolves to
     * can carry a zero alpha, so the field must still be resolved before it is used as a color.
     */
    public static final int transparent = 2131558563;
    public static final int txt_bg1 = 2131558564;
    public static final int txt_bg2 = 2131558565;
    public static final int white = 2131558566;
    /**
     * From here on the entries are no longer alphabetical. Position has no effect on lookups, so a
     * new field may go anywhere as long as its identifier does not collide with one already
     * listed.
     */
    public static final int abc_secondary_text_material_light = 2131558576;
    public static final int abc_primary_text_material_light = 2131558573;
    public static final int abc_background_cache_hint_selector_material_light = 2131558568;
    public static final int abc_primary_text_disable_only_material_light = 2131558571;
    public static final int primary_text_disabled_material_light = 2131558531;
    public static final int abc_secondary_text_material_dark = 2131558575;
    public static final int abc_primary_text_disable_only_material_dark = 2131558570;
    public static final int abc_primary_text_material_dark = 2131558572;
    public static final int abc_background_cache_hint_selector_material_dark = 2131558567;
    public static final int highlighted_text_material_dark = 2131558471;
    public static final int secondary_text_disabled_material_dark = 2131558539;
    public static final int primary_text_disabled_material_dark = 2131558530;
    public static final int switch_thumb_disabled_material_dark = 2131558550;
    public static final int switch_thumb_material_dark = 2131558577;
    public static final int switch_thumb_normal_material_dark = 2131558552;
    public static final int secondary_text_default_material_dark = 2131558537;
    public static final int primary_text_default_material_dark = 2131558528;
    public static final int bright_foreground_inverse_material_light = 2131558428;
    public static final int bright_foreground_disabled_material_dark = 2131558425;
    public static final int background_floating_material_dark = 2131558416;
    public static final int bright_foreground_inverse_material_dark = 2131558427;
    public static final int primary_dark_material_dark = 2131558524;
    public static final int background_material_dark = 2131558418;
    public static final int button_material_dark = 2131558431;
    public static final int dim_foreground_disabled_material_dark = 2131558460;
    public static final int material_grey_900 = 2131558509;
    public static final int accent_material_light = 2131558405;
    public static final int default_circle_indicator_stroke_color = 2131558449;
    public static final int design_fab_shadow_mid_color = 2131558451;
    public static final int design_snackbar_background_color = 2131558457;
    public static final int design_fab_stroke_end_outer_color = 2131558454;
    /**
     * This identifier is separate from the abc_search_url_text_normal, _pressed and _selected
     * fields above. Resolving it with getColor returns a single color, while getColorStateList
     * returns whatever per-state colors the resource itself defines.
     */
    public static final int abc_search_url_text = 2131558574;
    public static final int design_fab_shadow_start_color = 2131558452;
    /**
     * Every field in the class is an int constant. Code that needs a color it can't find here has
     * no fallback in this class, so a missing field surfaces as a compile error at the caller
     * rather than at run time.
     */
    public static final int design_fab_stroke_end_inner_color = 2131558453;
}
