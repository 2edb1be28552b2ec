package com.branotra.robot;

public final class R {
    public static final class color {
        public static final int colorAccent=0x7f060002;
        public static final int colorPrimary=0x7f060000;
        public static final int colorPrimaryDark=0x7f060001;
    }
    public static final class drawable {
        public static final int align_reset=0x7f020000;
        public static final int blue_align_close=0x7f02000a;
        public static final int circular=0x7f02000e;
        public static final int ic_launcher=0x7f02001a;
        public static final int red_align_shape=0x7f020027;
        public static final int rounded_corner=0x7f020031;
        public static final int rounded_corner_popup=0x7f020032;
    }
    public static final class id {
        public static final int align_align=0x7f0b001f;
        public static final int align_label=0x7f0b0013;
        public static final int align_result=0x7f0b0014;
        public static final int body=0x7f0b0020;
        public static final int circularProgressbar=0x7f0b001e;
        public static final int close=0x7f0b0027;
        public static final int delta=0x7f0b001a;
        public static final int do_back=0x7f0b001d;
        public static final int footer=0x7f0b0025;
        public static final int forward=0x7f0b0011;
        public static final int forward_delta=0x7f0b0021;
        public static final int frames=0x7f0b001c;
        public static final int max=0x7f0b0018;
        public static final int progress=0x7f0b0022;
        public static final int progressBtn=0x7f0b0023;
        public static final int reset=0x7f0b0026;
        public static final int reverse=0x7f0b0012;
        public static final int reverse_delta=0x7f0b0024;
        public static final int speed=0x7f0b0016;
        public static final int start=0x7f0b0008;
        public static final int stop=0x7f0b0009;
        public static final int tv_delta=0x7f0b0019;
        public static final int tv_frame=0x7f0b001b;
        public static final int tv_max=0x7f0b0017;
        public static final int tv_speed=0x7f0b0015;
    }
    public static final class layout {
        public static final int align_activity=0x7f030002;
        public static final int align_layout=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
