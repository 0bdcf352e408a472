/*
 * WeChat callback entry that keeps all behaviour of the base class.
 */
package com.mivatec.reader.wxapi;

import android.os.Bundle;

public class WXEntryActivity extends WXBaseEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
