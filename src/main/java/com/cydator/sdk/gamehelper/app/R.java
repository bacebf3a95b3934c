package com.cydator.sdk.gamehelper.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;
        public static final int gamehelper_colorAccent = 0x7f010003;
        public static final int gamehelper_colorPrimary = 0x7f010004;
        public static final int gamehelper_colorPrimaryDark = 0x7f010005;
        public static final int gamehelper_font_color_f1914 = 0x7f010006;
        public static final int gamehelper_newColor = 0x7f010007;
        public static final int gamehelper_themb_color = 0x7f010008;
        public static final int gamehelper_white = 0x7f010009;
    }

    public static final class drawable {
        private drawable() {}

        public static final int gamehelper_bg_add_button = 0x7f020001;
        public static final int gamehelper_bg_full = 0x7f020002;
        public static final int gamehelper_bg_prompt = 0x7f020003;
        public static final int gamehelper_dialog_register_success = 0x7f020004;
        public static final int gamehelper_ic_progress_bg = 0x7f020005;
        public static final int gamehelper_icon_download = 0x7f020006;
        public static final int gamehelper_icon_play = 0x7f020007;
        public static final int gamehelper_icon_window_status_logo = 0x7f020008;
        public static final int gamehelper_images_accelerate_less = 0x7f020009;
        public static final int gamehelper_images_accelerate_plus = 0x7f02000a;
        public static final int gamehelper_layout_main_accelerate = 0x7f02000b;
        public static final int gamehelper_progress_thumb = 0x7f02000c;
        public static final int gamehelper_seekbar_bg = 0x7f02000d;
        public static final int ic_launcher_background = 0x7f02000e;
        public static final int ic_launcher_foreground = 0x7f02000f;
    }

    public static final class id {
        private id() {}

        public static final int btAuthFail = 0x7f030000;
        public static final int btAuthSuccess = 0x7f030001;
        public static final int btDouble = 0x7f030002;
        public static final int btEnableSpeeder = 0x7f030003;
        public static final int btHookAgain = 0x7f030004;
        public static final int btRegisterTokenFailedNotify = 0x7f030005;
        public static final int btReset = 0x7f030006;
        public static final int btSetSpeed = 0x7f030007;
        public static final int btStartWeb = 0x7f030008;
        public static final int btTest = 0x7f030009;
        public static final int btTestAuth = 0x7f03000a;
        public static final int btTestAuthFailed = 0x7f03000b;
        public static final int gamehelper_id_seekbar_process = 0x7f03000c;
        public static final int gamehelper_images_accelerate_less = 0x7f03000d;
        public static final int gamehelper_images_accelerate_plus = 0x7f03000e;
        public static final int gamehelper_images_play_accelerate = 0x7f03000f;
        public static final int gamehelper_speed_desc_text = 0x7f030010;
        public static final int gamehelper_text_speed_max = 0x7f030011;
        public static final int gamehelper_toplayout = 0x7f030012;
        public static final int mlabel_text = 0x7f030013;
        public static final int multiply_text = 0x7f030014;
        public static final int showBall = 0x7f030015;
        public static final int speed_switch = 0x7f030016;
        public static final int status_text = 0x7f030017;
        public static final int time_text = 0x7f030018;
        public static final int web = 0x7f030019;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f040000;
        public static final int activity_web = 0x7f040001;
        public static final int gamehelper_layout_main_accelerate = 0x7f040002;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f050000;
        public static final int ic_launcher_round = 0x7f050001;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f060000;
        public static final int gamehelper_desctext = 0x7f060001;
    }

    public static final class style {
        private style() {}

        public static final int gamehelper_RegisterSuccessDialog = 0x7f070000;
    }
}
