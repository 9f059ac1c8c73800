package com.rennoren.penaltyshootout;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int green=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int ad3=0x7f020000;
        public static final int ad4=0x7f020001;
        public static final int bigad=0x7f020002;
        public static final int bigad2=0x7f020003;
        public static final int blackwindow=0x7f020004;
        public static final int boxtenback=0x7f020005;
        public static final int boxtenlogo=0x7f020006;
        public static final int closebutton=0x7f020007;
        public static final int gradient=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int moregames=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int screen=0x7f02000c;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f060001;
        public static final int adHolder1=0x7f060002;
        public static final int adHolder2=0x7f060004;
        public static final int adslot1=0x7f060003;
        public static final int adslot2=0x7f060005;
        public static final int adwhirl_layout=0x7f06000d;
        public static final int bigAdHolder=0x7f06000e;
        public static final int imageView1=0x7f060012;
        public static final int linearLayout1=0x7f060010;
        public static final int linearLayout4=0x7f060006;
        public static final int linearLayout5=0x7f06000c;
        public static final int linearLayout6=0x7f060009;
        public static final int linearLayout7=0x7f06000a;
        public static final int linearLayout8=0x7f060007;
        public static final int moreBtn=0x7f060008;
        public static final int playBtn=0x7f06000b;
        public static final int root=0x7f060000;
        public static final int webView=0x7f060011;
        public static final int webView1=0x7f06000f;
    }
    public static final class layout {
        public static final int intro=0x7f030000;
        public static final int main=0x7f030001;
        public static final int moregames=0x7f030002;
        public static final int preloader=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
