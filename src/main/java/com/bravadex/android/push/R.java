package com.bravadex.android.push;

public final class R {
	public static final class id {
		public static final int notification_bar_image=0x7f0e039b;
		public static final int notification_large_icon1=0x7f0e039d;
		public static final int notification_large_icon2=0x7f0e03a1;
		public static final int notification_text=0x7f0e039f;
		public static final int notification_title=0x7f0e039e;
		public static final int upush_notification1=0x7f0e039c;
		public static final int upush_notification2=0x7f0e03a0;
	}
	public static final class layout {
		public static final int upush_bar_image_notification=0x7f0300ef;
		public static final int upush_notification=0x7f0300f0;
	}
	public static final class string {
		public static final int app_name=0x7f0700c1;
	}
}
