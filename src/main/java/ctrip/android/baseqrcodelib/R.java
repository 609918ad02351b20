package ctrip.android.baseqrcodelib;

public final class R
{
    public static final class layout
    {
        public static final int activity_base_qrscan = 2131361820;
    }
    
    public static final class id
    {
        public static final int quit = 2131231027;
        public static final int decode_succeeded = 2131230836;
        public static final int decode_failed = 2131230835;
        public static final int decode = 2131230834;
        public static final int restart_preview = 2131231032;
        public static final int return_scan_result = 2131231033;
        public static final int flashlight_ckbox = 2131230881;
        public static final int back_btn = 2131230758;
        public static final int preview_surfaceview = 2131231015;
        public static final int auto_focus = 2131230756;
        public static final int qrfinder_view = 2131231026;
        
    }
    
    public static final class drawable
    {
        public static final int baseqrcode_back_btn = 2131165277;
        public static final int baseqrcode_scanline_ico = 2131165280;
        public static final int baseqrcode_selector_flashlight = 2131165281;
        public static final int baseqrcode_flashlight_off_icon = 2131165278;
        public static final int baseqrcode_flashlight_on_icon = 2131165279;
    }
    
    public static final class string
    {
        public static final int baseqrcode_scan_guide = 2131492915;
        public static final int app_name = 2131492912;
    }
    
    public static final class raw
    {
        public static final int common_voice_1 = 2131427330;
        
    }
    
    public static final class color
    {
        public static final int baseqrcode_ui_bg_divider9 = 2131034164;
        public static final int baseqrcode_blood_red = 2131034161;
        public static final int baseqrcode_possible_result_points = 2131034163;
        public static final int baseqrcode_viewfinder_mask = 2131034165;
        public static final int baseqrcode_blood_red_aaa = 2131034162;
    }
}
