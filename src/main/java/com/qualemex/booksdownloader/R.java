package com.qualemex.booksdownloader;

public final class R {
    public static final class array {
        public static final int resolutionarrconst=0x7f060000;
    }

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;

        public static final int activity_vertical_margin=0x7f040001;

    }

    public static final class drawable {
        public static final int booknone=0x7f020000;

        public static final int ic_launcher=0x7f020001;

    }

    public static final class id {
        public static final int action_settings=0x7f09000b;

        public static final int button1=0x7f090003;

        public static final int button2=0x7f090004;

        public static final int editText1=0x7f090001;

        public static final int imageView1=0x7f09000a;

        public static final int listView1=0x7f090009;

        public static final int spinner1=0x7f090006;

        public static final int textView1=0x7f090000;

        public static final int textView2=0x7f090002;

        public static final int textView3=0x7f090005;

        public static final int textView4=0x7f090008;

        public static final int textView5=0x7f090007;

    }

    public static final class layout {
        public static final int activity_main_activity1=0x7f030000;

        public static final int activity_main_activity2=0x7f030001;

        public static final int activity_main_activity3=0x7f030002;

        public static final int activity_main_activity4=0x7f030003;

    }

    public static final class menu {
        public static final int main_activity1=0x7f080000;

        public static final int main_activity2=0x7f080001;

        public static final int main_activity3=0x7f080002;

        public static final int main_activity4=0x7f080003;

    }

    public static final class string {
        public static final int action_settings=0x7f050001;

        public static final int app_name=0x7f050000;

        public static final int title_activity_main_activity2=0x7f050002;

        public static final int title_activity_main_activity3=0x7f050003;

        public static final int title_activity_main_activity4=0x7f050004;

    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;

        public static final int AppTheme=0x7f070001;

    }
}
