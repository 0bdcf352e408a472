/*
 * Second WeChat callback entry, also relying entirely on base-class handling.
 */
package com.mivatec.reader.wxapi;

import android.os.Bundle;

public class WXPayEntryActivity extends WXBaseEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
