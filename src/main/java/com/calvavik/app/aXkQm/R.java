package com.calvavik.app.aXkQm;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int anqier_android12_splash_icon = 0x7f060059;
        public static int anqier_tv_privacy_focus = 0x7f06005a;
        public static int icon = 0x7f0600c4;
        public static int splash = 0x7f0600ea;
        public static int splash_for_android11 = 0x7f0600eb;
    }

    public static final class id {
        private id() {}

        public static int btn_custom_privacy_cancel = 0x7f070052;
        public static int btn_custom_privacy_sure = 0x7f070053;
        public static int btn_custom_privacy_visitor = 0x7f070054;
        public static int ll_buttons_with_visitor = 0x7f0700e4;
        public static int ll_content_layout = 0x7f0700e5;
        public static int tv_custom_privacy_title = 0x7f07016f;
        public static int tv_privacy_content = 0x7f070176;
    }

    public static final class layout {
        private layout() {}

        public static int dcloud_custom_privacy_dialog_layout = 0x7f0a002b;
        public static int dcloud_custom_privacy_second_dialog_layout = 0x7f0a002c;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0d001c;
    }

    public static final class style {
        private style() {}

        public static int DCloudActivityTheme = 0x7f0e00a4;
        public static int DCloudActivityWithSPlashTheme = 0x7f0e00a5;
        public static int DCloudSplashTheme = 0x7f0e00a6;
        public static int DCloudTranslucentTheme = 0x7f0e00a9;
    }
}
