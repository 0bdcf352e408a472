/*
 * Second WeChat callback activity; behaves exactly like WXBaseEntryActivity.
 */
package com.melnetro.android.wxapi;

import android.os.Bundle;

public class WXPayEntryActivity extends WXBaseEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
