package com.branotra.navigatora;

public final class R {
    public static final class anim {
        public static final int blink=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent=0x7f060002;
        public static final int colorPrimary=0x7f060000;
        public static final int colorPrimaryDark=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int align_reset=0x7f020000;
        public static final int bar=0x7f020001;
        public static final int bar1=0x7f020002;
        public static final int bar_red=0x7f020003;
        public static final int battery_disconnected=0x7f020004;
        public static final int battery_empty=0x7f020005;
        public static final int battery_high=0x7f020006;
        public static final int battery_low=0x7f020007;
        public static final int battery_medium=0x7f020008;
        public static final int blocky=0x7f020009;
        public static final int blue_align_close=0x7f02000a;
        public static final int bluetooth_connected=0x7f02000b;
        public static final int bluetooth_disconnected=0x7f02000c;
        public static final int brake=0x7f02000d;
        public static final int circular=0x7f02000e;
        public static final int connected=0x7f02000f;
        public static final int cruise=0x7f020010;
        public static final int cruise_pressed=0x7f020011;
        public static final int disable_bar=0x7f020012;
        public static final int disconnected=0x7f020013;
        public static final int forward=0x7f020014;
        public static final int forward_selected=0x7f020015;
        public static final int forward_unselected=0x7f020016;
        public static final int forward_up=0x7f020017;
        public static final int horn=0x7f020018;
        public static final int horn_pressed=0x7f020019;
        public static final int ic_launcher=0x7f02001a;
        public static final int ledmatrix=0x7f02001b;
        public static final int leftspin=0x7f02001c;
        public static final int minus=0x7f02001d;
        public static final int play=0x7f02001e;
        public static final int play_pause=0x7f02001f;
        public static final int play_paused_pressed=0x7f020020;
        public static final int play_pressed=0x7f020021;
        public static final int plus=0x7f020022;
        public static final int record=0x7f020023;
        public static final int record_pause=0x7f020024;
        public static final int record_paused_pressed=0x7f020025;
        public static final int record_pressed=0x7f020026;
        public static final int red_align_shape=0x7f020027;
        public static final int retrace=0x7f020028;
        public static final int retrace_disabled=0x7f020029;
        public static final int reverse=0x7f02002a;
        public static final int reverse_selected=0x7f02002b;
        public static final int reverse_unselected=0x7f02002c;
        public static final int rewind=0x7f02002d;
        public static final int rewind_pressed=0x7f02002e;
        public static final int rightspin=0x7f02002f;
        public static final int round_corner=0x7f020030;
        public static final int rounded_corner=0x7f020031;
        public static final int rounded_corner_popup=0x7f020032;
        public static final int search=0x7f020033;
        public static final int spin=0x7f020034;
        public static final int spin_pressed=0x7f020035;
        public static final int start=0x7f020036;
        public static final int start1=0x7f020037;
        public static final int start_pressed=0x7f020038;
        public static final int stop=0x7f020039;
        public static final int trace=0x7f02003a;
        public static final int trace_disabled=0x7f02003b;
    }
    public static final class id {
        public static final int FirstText=0x7f0b0030;
        public static final int FourthText=0x7f0b0033;
        public static final int LinearLayout1=0x7f0b0002;
        public static final int SecondText=0x7f0b0031;
        public static final int ThirdText=0x7f0b0032;
        public static final int action_settings=0x7f0b0034;
        public static final int align_align=0x7f0b001f;
        public static final int align_label=0x7f0b0013;
        public static final int align_result=0x7f0b0014;
        public static final int battery_level=0x7f0b0001;
        public static final int bluetoothStatus=0x7f0b0007;
        public static final int body=0x7f0b0020;
        public static final int circularProgressbar=0x7f0b001e;
        public static final int close=0x7f0b0027;
        public static final int cruise=0x7f0b000f;
        public static final int debug=0x7f0b0006;
        public static final int delta=0x7f0b001a;
        public static final int deviceImage=0x7f0b0028;
        public static final int deviceName=0x7f0b0029;
        public static final int devices_layout=0x7f0b002f;
        public static final int displayArea=0x7f0b0004;
        public static final int do_back=0x7f0b001d;
        public static final int enable_debug=0x7f0b0000;
        public static final int first=0x7f0b002c;
        public static final int footer=0x7f0b0025;
        public static final int forward=0x7f0b0011;
        public static final int forward_delta=0x7f0b0021;
        public static final int frames=0x7f0b001c;
        public static final int gyro=0x7f0b0005;
        public static final int horn=0x7f0b000d;
        public static final int max=0x7f0b0018;
        public static final int play=0x7f0b000e;
        public static final int progress=0x7f0b0022;
        public static final int progressBtn=0x7f0b0023;
        public static final int record=0x7f0b000c;
        public static final int reset=0x7f0b0026;
        public static final int reverse=0x7f0b0012;
        public static final int reverse_delta=0x7f0b0024;
        public static final int rewind=0x7f0b000b;
        public static final int scrollView1=0x7f0b002e;
        public static final int search_status=0x7f0b002b;
        public static final int speed=0x7f0b0016;
        public static final int speedControl=0x7f0b0003;
        public static final int spinLeft=0x7f0b000a;
        public static final int spinRight=0x7f0b0010;
        public static final int start=0x7f0b0008;
        public static final int start_search=0x7f0b002d;
        public static final int stop=0x7f0b0009;
        public static final int text=0x7f0b002a;
        public static final int tv_delta=0x7f0b0019;
        public static final int tv_frame=0x7f0b001b;
        public static final int tv_max=0x7f0b0017;
        public static final int tv_speed=0x7f0b0015;
    }
    public static final class layout {
        public static final int actionbar_layout=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int align_activity=0x7f030002;
        public static final int align_layout=0x7f030003;
        public static final int device=0x7f030004;
        public static final int device_pairing=0x7f030005;
        public static final int device_selection=0x7f030006;
        public static final int listrow=0x7f030007;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int alarm=0x7f050000;
        public static final int alarm1=0x7f050001;
        public static final int car_brake=0x7f050002;
        public static final int car_horn=0x7f050003;
        public static final int car_moves=0x7f050004;
        public static final int car_trying_to_start=0x7f050005;
        public static final int car_turning=0x7f050006;
        public static final int clock_buzzer=0x7f050007;
        public static final int clock_buzzer_short=0x7f050008;
        public static final int vehicle=0x7f050009;
    }
    public static final class string {
        public static final int action_settings=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f080000;

 
        public static final int AppTheme=0x7f080001;
    }
}
