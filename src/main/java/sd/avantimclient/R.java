package sd.avantimclient;

public final class R {
    public static final class anim {
        public static final int slide_in_bottom=0x7f040000;
        public static final int slide_in_top=0x7f040003;
        public static final int slide_out_bottom=0x7f040004;
        public static final int slide_out_top=0x7f040007;
    }
    public static final class array {
        public static final int info_context_menu=0x7f090000;
    }
    public static final class attr {
        public static final int angle=0x7f01000e;
    }
    public static final class color {
        public static final int analogwatch_background=0x7f06000a;
        public static final int analogwatch_disc_background=0x7f06000c;
        public static final int analogwatch_disc_dot=0x7f06000b;
        public static final int analogwatch_number_background=0x7f06000d;
        public static final int analogwatch_number_background_touched=0x7f06000e;
        public static final int analogwatch_number_textcolor=0x7f06000f;
        public static final int analogwatch_toogle_inner_disc=0x7f060010;
        public static final int analogwatch_watchhand=0x7f060011;
        public static final int analogwatch_watchhand_disc=0x7f060012;
        public static final int background_adapter=0x7f060016;
        public static final int background_customer=0x7f060017;
        public static final int background_document=0x7f060015;
        public static final int background_formula=0x7f06001b;
        public static final int background_listview=0x7f06001a;
        public static final int background_position=0x7f060018;
        public static final int background_section=0x7f060019;
        public static final int background_toast=0x7f06001c;
        public static final int dark_gray=0x7f06001d;
        public static final int darker_gray=0x7f06001e;
        public static final int gray=0x7f06001f;
        public static final int infotext_color=0x7f060013;
        public static final int light_grey=0x7f060020;
        public static final int preferences_backgroundcolor=0x7f060022;
        public static final int preferences_header_textcolor_white=0x7f060021;
        public static final int preferences_laserdevice_device_textcolor_darkblue=0x7f060023;
        public static final int preferences_laserdevice_header_textcolor_darkgrey=0x7f060024;
        public static final int preferences_layout_background_white=0x7f060025;
        public static final int preferences_layout_border_grey=0x7f060026;
        public static final int textcolor_adapter=0x7f060028;
        public static final int textcolor_header=0x7f060027;
        public static final int textcolor_light=0x7f060029;
        public static final int toasttext_color=0x7f060014;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int adapter_bottom_padding=0x7f08000c;
        public static final int adapter_height=0x7f080009;
        public static final int adapter_top_padding=0x7f08000b;
        public static final int adapter_with_lines_height=0x7f08000a;
        public static final int border_margin=0x7f08003f;
        public static final int checkbox_offset=0x7f08003c;
        public static final int custom_keyboard_button_margin=0x7f08000d;
        public static final int divider_height=0x7f08003e;
        public static final int element_margin=0x7f080010;
        public static final int floating_icon_height=0x7f080011;
        public static final int floating_icon_width=0x7f080012;
        public static final int header_height=0x7f080007;
        public static final int header_icon_height=0x7f080013;
        public static final int header_icon_margin=0x7f080014;
        public static final int header_icon_width=0x7f080015;
        public static final int header_text_margin=0x7f08003b;
        public static final int header_with_line_height=0x7f080008;
        public static final int icon_frame_width=0x7f080016;
        public static final int icon_frame_width_right=0x7f080017;
        public static final int icon_height=0x7f08000e;
        public static final int icon_width=0x7f08000f;
        public static final int infotext_height=0x7f080018;
        public static final int infotext_linespacing=0x7f080019;
        public static final int infotext_margin_bottom=0x7f08001a;
        public static final int infotext_paddingleft=0x7f08001b;
        public static final int key_height=0x7f080005;
        public static final int key_symbols_height=0x7f080006;
        public static final int line_height=0x7f08003d;
        public static final int listitem_title_textsize_large=0x7f08001c;
        public static final int listitem_title_textsize_medium=0x7f08001d;
        public static final int listitem_title_textsize_small=0x7f08001e;
        public static final int popover_size_and_settings_divider_height=0x7f08001f;
        public static final int popover_size_and_settings_layout_margin=0x7f080020;
        public static final int popover_size_and_settings_placeholder_width=0x7f080021;
        public static final int popover_size_and_settings_settings_margin=0x7f080022;
        public static final int popover_size_and_settings_size_option_1_margin=0x7f080023;
        public static final int popover_size_and_settings_size_option_1_margin_left=0x7f080024;
        public static final int popover_size_and_settings_size_option_2_margin=0x7f080025;
        public static final int popover_size_and_settings_size_option_2_margin_left=0x7f080026;
        public static final int popover_size_and_settings_size_option_3_margin=0x7f080027;
        public static final int popover_size_and_settings_size_option_3_margin_left=0x7f080028;
        public static final int popover_size_and_settings_size_title_margin_left=0x7f080029;
        public static final int preferences_arrow_margin_left_right=0x7f08002a;
        public static final int preferences_checkbox_margin_right=0x7f08002b;
        public static final int preferences_connection_type_description_linearlayout_height=0x7f08002c;
        public static final int preferences_connection_type_description_textview_margin_top=0x7f08002d;
        public static final int preferences_developer_linearlayout_margin_top=0x7f08002e;
        public static final int preferences_header_title_margin_left=0x7f08002f;
        public static final int preferences_laserdevice_deviceidentifier_margin_left=0x7f080030;
        public static final int preferences_laserdevice_header_margin_left=0x7f080031;
        public static final int preferences_laserdevice_linearlayout_margin_left_right=0x7f080032;
        public static final int preferences_laserdevice_linearlayout_margin_right=0x7f080033;
        public static final int preferences_laserdevice_linearlayout_margin_top=0x7f080034;
        public static final int preferences_onlineconnectivity_header_margin_left=0x7f080035;
        public static final int preferences_onlineconnectivity_userid_margin_left=0x7f080036;
        public static final int preferences_screenshot_linearlayout_margin_left_right=0x7f080038;
        public static final int preferences_screenshot_margin=0x7f08003a;
        public static final int preferences_screenshot_scrollview_margin_left_right=0x7f080039;
        public static final int preferences_section_element_height=0x7f080037;
        public static final int screenshot_linearlayout_margin_left_right=0x7f080002;
        public static final int screenshot_margin=0x7f080004;
        public static final int screenshot_scrollview_margin_left_right=0x7f080003;
    }
    public static final class drawable {
        public static final int button_reset_rot=0x7f02000f;
        public static final int checkmark_black=0x7f02001a;
        public static final int ic_launcher=0x7f02004f;
        public static final int info_screenshot_activation=0x7f020050;
        public static final int info_screenshot_username=0x7f020051;
        public static final int layer_signature_gesture_line=0x7f0200a3;
        public static final int preferences_section_element_background_selector=0x7f0200b6;
        public static final int preferences_section_element_linearlayout_border_shape=0x7f0200b7;
        public static final int preferences_section_element_linearlayout_border_shape_pressed=0x7f0200b8;
        public static final int progresscircle=0x7f0200bc;
        public static final int shape_rounded_dark_grey=0x7f0200da;
        public static final int shape_rounded_dark_grey_bottom=0x7f0200db;
        public static final int shape_rounded_darker_grey_bottom=0x7f0200dc;
        public static final int shape_rounded_grey=0x7f0200dd;
        public static final int signature_line=0x7f0200de;
        public static final int spinner0_wait=0x7f0200e5;
        public static final int spinner10_wait=0x7f0200ea;
        public static final int spinner11_wait=0x7f0200ee;
        public static final int spinner1_wait=0x7f0200f1;
        public static final int spinner2_wait=0x7f0200f5;
        public static final int spinner3_wait=0x7f0200f9;
        public static final int spinner4_wait=0x7f0200fd;
        public static final int spinner5_wait=0x7f020101;
        public static final int spinner6_wait=0x7f020105;
        public static final int spinner7_wait=0x7f020109;
        public static final int spinner8_wait=0x7f02010d;
        public static final int spinner9_wait=0x7f020111;
    }
    public static final class id {
        public static final int action_settings=0x7f0c010b;
        public static final int booking_gesture_framelayout=0x7f0c00c9;
        public static final int booking_gesture_linearlayout=0x7f0c00ca;
        public static final int booking_gestureoverlayview=0x7f0c00cd;
        public static final int booking_signature_clear_imageview=0x7f0c00ce;
        public static final int root=0x7f0c009b;
        public static final int root_inner=0x7f0c009c;
        public static final int separator=0x7f0c00cc;
        public static final int settings=0x7f0c00ab;
        public static final int settings_halfround=0x7f0c00ac;
        public static final int settings_text=0x7f0c00ad;
        public static final int signature_description=0x7f0c00cb;
        public static final int size=0x7f0c009e;
        public static final int size_option_1=0x7f0c009f;
        public static final int size_option_1_checkmark=0x7f0c00a1;
        public static final int size_option_1_text=0x7f0c00a0;
        public static final int size_option_2=0x7f0c00a2;
        public static final int size_option_2_checkmark=0x7f0c00a4;
        public static final int size_option_2_text=0x7f0c00a3;
        public static final int size_option_3=0x7f0c00a5;
        public static final int size_option_3_checkmark=0x7f0c00a7;
        public static final int size_option_3_text=0x7f0c00a6;
        public static final int size_title=0x7f0c009d;
        public static final int synchronization=0x7f0c00a8;
        public static final int synchronization_halfround=0x7f0c00a9;
        public static final int synchronization_text=0x7f0c00aa;
        public static final int toast_text=0x7f0c00fb;
        public static final int wait_animation=0x7f0c0102;
        public static final int wait_animation_above_textview=0x7f0c0104;
        public static final int wait_animation_below_textview=0x7f0c0105;
        public static final int wait_animation_progress=0x7f0c0103;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int popover_size_and_settings=0x7f030017;
        public static final int signature_gesture_area=0x7f030021;
        public static final int toastview=0x7f03002a;
        public static final int wait_animation=0x7f03002c;
    }
    public static final class menu {
        public static final int main=0x7f0b0003;
    }
    public static final class string {
        public static final int action_settings=0x7f070016;
        public static final int activation_connection_type_description_short=0x7f070020;
        public static final int analogwatch_toggle_hour=0x7f070017;
        public static final int analogwatch_toggle_minute=0x7f070018;
        public static final int app_name=0x7f070015;
        public static final int backup=0x7f070019;
        public static final int content_description_image=0x7f07001a;
        public static final int hello_world=0x7f07001b;
        public static final int missing_client_id_message=0x7f07001c;
        public static final int missing_program_name_message=0x7f07001d;
        public static final int mobile_devices_centre_description=0x7f070021;
        public static final int popover_size_and_settings_image_content_settings=0x7f070022;
        public static final int popover_size_and_settings_image_content_size_option_1=0x7f070023;
        public static final int popover_size_and_settings_image_content_size_option_2=0x7f070024;
        public static final int popover_size_and_settings_image_content_size_option_3=0x7f070025;
        public static final int popover_size_and_settings_settings=0x7f07002a;
        public static final int popover_size_and_settings_size_option_1=0x7f070027;
        public static final int popover_size_and_settings_size_option_2=0x7f070028;
        public static final int popover_size_and_settings_size_option_3=0x7f070029;
        public static final int popover_size_and_settings_size_title=0x7f070026;
        public static final int popover_size_and_settings_synchronization=0x7f07002b;
        public static final int preferences_arrow_contentdescription=0x7f07002c;
        public static final int preferences_connection_type_description=0x7f07002d;
        public static final int preferences_connection_type_description_short=0x7f07002e;
        public static final int preferences_connection_type_question=0x7f07002f;
        public static final int preferences_developer=0x7f070030;
        public static final int preferences_developer_error_authentification_failed=0x7f070031;
        public static final int preferences_developer_error_unknown_host=0x7f070032;
        public static final int preferences_developer_error_wifi_ip_not_in_sales_network=0x7f070035;
        public static final int preferences_developer_error_wifi_no_sales_network=0x7f070033;
        public static final int preferences_developer_error_wifi_not_activated=0x7f070034;
        public static final int preferences_error_io=0x7f070036;
        public static final int preferences_header_title=0x7f070037;
        public static final int preferences_icon_contentdescription=0x7f070038;
        public static final int preferences_info_title=0x7f070039;
        public static final int preferences_onlineconnectivity=0x7f07003b;
        public static final int preferences_screenshot_contentdescription=0x7f07003c;
        public static final int preferences_user=0x7f07003d;
        public static final int preferences_useridentification=0x7f07003e;
        public static final int preferences_watch=0x7f07003a;
        public static final int salesforce_network_prefix_ssid=0x7f07003f;
        public static final int salesforce_network_prefix_ssid_with_quot=0x7f070040;
        public static final int screenshot_contentdescription=0x7f07001e;
        public static final int signature_sign_here=0x7f070041;
        public static final int software_info_company_name=0x7f070042;
        public static final int software_info_copyright_from=0x7f070043;
        public static final int software_info_copyright_symbol=0x7f070044;
        public static final int software_info_version_abbreviation=0x7f070045;
        public static final int support=0x7f070046;
        public static final int user_connection_type_description_short=0x7f07001f;
        public static final int wait_animation=0x7f070047;
    }
    public static final class style {
        public static final int adapter_icon=0x7f0a0005;
        public static final int default_edit=0x7f0a0006;
        public static final int default_icon=0x7f0a0003;
        public static final int default_row=0x7f0a000a;
        public static final int floating_icon=0x7f0a0004;
        public static final int infoText=0x7f0a0001;
        public static final int line=0x7f0a0000;
        public static final int listView=0x7f0a000c;
        public static final int number_edit=0x7f0a0009;
        public static final int row_lable=0x7f0a000b;
        public static final int text_edit=0x7f0a0007;
        public static final int textmultiline_edit=0x7f0a0008;
        public static final int toastText=0x7f0a0002;
    }
    public static final class styleable {
        public static final int[] RotatableImageView={
            0x7f01000e
        };
        public static final int RotatableImageView_angle=0;
    }
}
