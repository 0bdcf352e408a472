package com.bravadex.android.multidex;

public final class R {

    public static final class string {
        public static final int app_name = 2131165377;
        public static final int multidex_install_failed_toast = 2131165632;
    }
}
