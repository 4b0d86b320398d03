package jp.wellavio.notifylib;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099736;
        public static final int colorPrimary = 2131099743;
        public static final int colorPrimaryDark = 2131099746;

        private color() {
        }
    }

    public static final class id {
        public static final int layout = 2131296643;
        public static final int webView = 2131297298;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_webview = 2131492910;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820599;
        public static final int cannot_connect_internet = 2131820644;

        private string() {
        }
    }

    public static final class style {
        public static final int AppThemeNotify = 2131886100;

        private style() {
        }
    }
}
