package com.elveza.android.lib.attachment;

public final class R {

    public static final class drawable {
        public static final int shape_bg_white_corner_5dp = 2130840142;
        public static final int logo = 2130839388;
        public static final int selector_bg_white = 2130840031;
        public static final int shape_bg_translucent_radius_5dp = 2130840138;
        public static final int ic_bar_back = 2130838666;
    }

    public static final class color {
        public static final int gray_8c8c8c = 2131624936;
        public static final int translucent_black = 2131626140;
        public static final int black_333333 = 2131623995;
        public static final int translucent_white = 2131626142;
        public static final int white_ffffff = 2131626187;
        public static final int black_202020 = 2131623993;
        public static final int gray_cccccc = 2131624937;
        public static final int translucent = 2131626139;
        public static final int orange_ea5504 = 2131625490;
        public static final int blue_2f5895 = 2131624015;
    }

    public static final class id {
        public static final int vs_webview = 2131756239;
        public static final int tv_orientation = 2131756241;
        public static final int v_progress = 2131756243;
        public static final int cb_never_show = 2131756246;
        public static final int iv_cancel = 2131756237;
        public static final int tv_cancel = 2131756247;
        public static final int tv_confirm = 2131756248;
        public static final int tv_index = 2131756240;
        public static final int tv_never_show = 2131756245;
        public static final int tv_progress = 2131756244;
        public static final int vs_pdf = 2131756238;
        public static final int attachment_v_loading = 2131756242;
    }

    public static final class layout {
        public static final int attachment_layout_wifi_not_available_dialog = 2130968815;
        public static final int attachment_layout_loading = 2130968812;
        public static final int attachment_activity_main = 2130968811;
        public static final int attachment_layout_webview = 2130968814;
        public static final int attachment_layout_pdf = 2130968813;
    }

    public static final class style {
        public static final int common_alert_dialog = 2131427884;
    }
}
