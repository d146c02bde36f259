package com.brineria.wallpaper.homestead.free;

public final class R {
    public static final class array {
        public static final int lightningArray=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int cloudleft=0x7f020001;
        public static final int cloudright=0x7f020002;
        public static final int facebook=0x7f020003;
        public static final int floorislavamini=0x7f020004;
        public static final int galaxybowlmini=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int lightning1=0x7f020007;
        public static final int lightning2=0x7f020008;
        public static final int lightning3=0x7f020009;
        public static final int lightning4=0x7f02000a;
        public static final int nightfallmini=0x7f02000b;
        public static final int smallrain=0x7f02000c;
        public static final int starlightmini=0x7f02000d;
        public static final int twitter=0x7f02000e;
    }
    public static final class id {
        public static final int TextView01=0x7f070001;
        public static final int TextView02=0x7f070005;
        public static final int adView=0x7f070000;
        public static final int facebookButton=0x7f070004;
        public static final int linearLayout1=0x7f070002;
        public static final int twitterButton=0x7f070003;
    }
    public static final class layout {
        public static final int additional_preferences=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050001;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
        public static final int wallpaper_settings=0x7f040001;
    }
}
