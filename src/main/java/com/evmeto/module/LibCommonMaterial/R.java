package com.evmeto.module.LibCommonMaterial;

public final class R {
    public static final class anim {
        public static final int lib_anim_actionsheet_in = 2130772027;
        public static final int lib_anim_actionsheet_out = 2130772028;
    }

    public static final class color {
        public static final int common_alert_negation_txt_bg = 2131099787;
        public static final int common_lib_background = 2131099794;
        public static final int lib_text_color_grey = 2131099949;
        public static final int lib_theme_color = 2131099956;
        public static final int lib_transparent = 2131099959;
        public static final int lib_white = 2131099960;
    }

    public static final class drawable {
        public static final int common_alert_dialog_shape = 2131231034;
        public static final int common_alert_first_negation_btn_bg = 2131231035;
        public static final int common_alert_negation_btn_bg = 2131231036;
        public static final int common_alert_positive_btn_bg = 2131231037;
        public static final int common_bg_actionsheet_item = 2131231038;
        public static final int common_shape_actionsheet_divider = 2131231066;
        public static final int icon_back_white = 2131231172;
    }

    public static final class id {
        public static final int fgx_view = 2131296628;
        public static final int lib_item_view_actionsheet_tv = 2131296850;
        public static final int lib_view_actionsheet_cancel = 2131296851;
        public static final int lib_view_actionsheet_items = 2131296852;
        public static final int lib_view_actionsheet_root = 2131296853;
        public static final int msg_txt = 2131296961;
        public static final int negative_btn = 2131296966;
        public static final int positive_btn = 2131297018;
        public static final int ps_txt = 2131297043;
        public static final int title_txt = 2131297321;
    }

    public static final class layout {
        public static final int common_alert_dialog_view = 2131427435;
        public static final int common_item_view_actionsheet = 2131427436;
        public static final int common_title_view_actionsheet = 2131427438;
        public static final int common_view_actionsheet = 2131427439;
    }

    public static final class style {
        public static final int ActionSheet = 2131689473;
        public static final int ActionSheet_AnimStyle = 2131689474;
        public static final int alert_dialog = 2131689952;
        public static final int common_text_333333_12 = 2131689955;
        public static final int common_text_333333_15 = 2131689956;
        public static final int common_text_333333_17 = 2131689957;
        public static final int common_text_ff6158_12 = 2131689958;
        public static final int common_text_ffffff_12 = 2131689959;
        public static final int common_text_ffffff_13 = 2131689960;
        public static final int common_text_ffffff_14 = 2131689961;
        public static final int common_text_ffffff_14_bold = 2131689962;
        public static final int common_text_ffffff_15 = 2131689963;
        public static final int common_text_ffffff_18_bold = 2131689964;
        public static final int common_text_ffffff_20_bold = 2131689965;
    }
}
