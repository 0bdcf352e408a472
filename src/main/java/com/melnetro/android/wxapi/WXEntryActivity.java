/*
 * WeChat callback activity; all response handling is inherited from WXBaseEntryActivity.
 */
package com.melnetro.android.wxapi;

import android.os.Bundle;

public class WXEntryActivity extends WXBaseEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
