package jp.co.velralio.advop.helpservice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back_gray=0x7f020000;
        public static final int bt_com_01_n=0x7f020001;
        public static final int bt_com_01_w=0x7f020002;
        public static final int com_back_black01=0x7f020003;
        public static final int com_back_dialog_bluemiddle=0x7f020004;
        public static final int com_bt_close_hint_n=0x7f020005;
        public static final int com_bt_close_hint_w=0x7f020006;
        public static final int com_bt_dialogdone_n=0x7f020007;
        public static final int com_bt_dialogdone_w=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int icon_dialog_01=0x7f02000a;
        public static final int icon_title_check02_n=0x7f02000b;
        public static final int icon_title_check02_w=0x7f02000c;
        public static final int sa_back_header=0x7f02000d;
        public static final int sa_bt_01_n=0x7f02000e;
        public static final int sa_bt_01_w=0x7f02000f;
        public static final int sa_bt_x_n=0x7f020010;
        public static final int sa_bt_x_w=0x7f020011;
        public static final int sa_icon_solution=0x7f020012;
        public static final int sa_icon_x=0x7f020013;
        public static final int scroll_bar=0x7f020014;
        public static final int selector_bt_close_hint=0x7f020015;
        public static final int selector_bt_com_01=0x7f020016;
        public static final int selector_bt_sa_bt_01=0x7f020017;
        public static final int selector_dialog_button=0x7f020018;
        public static final int selector_icon_title_check02=0x7f020019;
    }
    public static final class id {
        public static final int back_key=0x7f080000;
        public static final int blue_dialog_button1=0x7f080002;
        public static final int blue_dialog_button2=0x7f080003;
        public static final int blue_dialog_button3=0x7f080004;
        public static final int blue_dialog_guidance30dot1=0x7f080006;
        public static final int blue_dialog_guidance30dot2=0x7f080007;
        public static final int check_box=0x7f080009;
        public static final int dialog_check_button=0x7f080008;
        public static final int dialog_check_button_title=0x7f08000a;
        public static final int dialog_message_content=0x7f080005;
        public static final int smartapp_bluedialog_container=0x7f080001;
    }
    public static final class layout {
        public static final int floating_back_key=0x7f030000;
        public static final int smartapp_dialog_blue=0x7f030001;
        public static final int smartapp_dialog_blue_network_error=0x7f030002;
    }
    public static final class string {
        public static final int txid_fax_dialg_btn_confirm=0x7f050000;
        public static final int txid_fax_dialg_msg_check_network=0x7f050001;
        public static final int txid_help_t_help=0x7f050002;
        public static final int txid_hlp_b_cancel=0x7f050003;
        public static final int txid_hlp_b_check_agreement=0x7f050004;
        public static final int txid_hlp_b_confirm=0x7f050005;
        public static final int txid_hlp_b_continue=0x7f050006;
        public static final int txid_hlp_b_guidance_setting=0x7f050007;
        public static final int txid_hlp_b_help_close=0x7f050008;
        public static final int txid_hlp_b_help_func=0x7f050009;
        public static final int txid_hlp_b_help_func_off=0x7f05000a;
        public static final int txid_hlp_b_help_func_on=0x7f05000b;
        public static final int txid_hlp_b_help_open=0x7f05000c;
        public static final int txid_hlp_b_not_redisplay=0x7f05000d;
        public static final int txid_hlp_b_setting_cancel=0x7f05000e;
        public static final int txid_hlp_b_setting_done=0x7f05000f;
        public static final int txid_hlp_dialog_agreement_machine_info_send=0x7f050010;
        public static final int txid_hlp_dialog_internet_guidance=0x7f050011;
        public static final int txid_hlp_dialog_internet_guidance_annotation=0x7f050012;
        public static final int txid_hlp_dialog_redisplay_setting=0x7f050013;
        public static final int txid_hlp_f_help_func_off=0x7f050014;
        public static final int txid_hlp_f_help_func_on=0x7f050015;
        public static final int txid_hlp_t_configuration_title=0x7f050016;
        public static final int txid_hlp_t_help_func_select=0x7f050017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppDialogTheme=0x7f070001;
        public static final int AppTheme=0x7f070002;
        public static final int shadow01=0x7f070003;
        public static final int shadow02=0x7f070004;
        public static final int shadow03=0x7f070005;
        public static final int shadow04=0x7f070006;
        public static final int shadow05=0x7f070007;
        public static final int shadow06=0x7f070008;
    }
    public static final class xml {
        public static final int configuration=0x7f040000;
        public static final int servicesettintg=0x7f040001;
    }
    public static final class color {
    	public static final int white_transparency45=0x7f06000a;
    	public static final int white_transparency50=0x7f06000b;
    	public static final int white_transparency80=0x7f06000c;
    	public static final int black_transparency45=0x7f060001;
    	public static final int black_transparency50=0x7f060002;
    	public static final int black_transparency70=0x7f060003;
    	public static final int black_transparency80=0x7f060004;
    	public static final int darkgray=0x7f060005;
    	public static final int gray=0x7f060006;
    	public static final int black=0x7f060000;
    	public static final int white=0x7f060009;
    	public static final int none=0x7f060008;
    	public static final int lightgreen=0x7f060007;
    }
}
