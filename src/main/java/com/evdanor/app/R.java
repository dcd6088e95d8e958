package com.evdanor.app;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int widget_prayer = 2131427374;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        private mipmap() {}
    }

    public static final class drawable {
        public static int widget_bg = 2131165302;
        public static int splash = 2131165298;
        public static int sc_times = 2131165297;
        public static int sc_morning = 2131165295;
        public static int sc_evening = 2131165294;
        public static int sc_qibla = 2131165296;
        private drawable() {}
    }

    public static final class color {
        public static int colorPrimary = 2131034156;
        public static int colorPrimaryDark = 2131034157;
        public static int colorAccent = 2131034155;
        public static int ic_launcher_background = 2131034168;
        private color() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int title_activity_main = 2131558449;
        public static int package_name = 2131558438;
        public static int custom_url_scheme = 2131558436;
        public static int widget_description = 2131558450;
        public static int sc_times_short = 2131558446;
        public static int sc_times_long = 2131558445;
        public static int sc_morning_short = 2131558442;
        public static int sc_morning_long = 2131558441;
        public static int sc_evening_short = 2131558440;
        public static int sc_evening_long = 2131558439;
        public static int sc_qibla_short = 2131558444;
        public static int sc_qibla_long = 2131558443;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;
        private style() {}
    }

    public static final class xml {
        public static int widget_prayer_info = 2131755011;
        public static int config = 2131755008;
        public static int file_paths = 2131755009;
        public static int shortcuts = 2131755010;
        private xml() {}
    }

    public static final class id {
        public static int w_root = 2131230914;
        public static int w_label = 2131230911;
        public static int w_name = 2131230912;
        public static int w_time = 2131230915;
        public static int w_place = 2131230913;
        private id() {}
    }

}
