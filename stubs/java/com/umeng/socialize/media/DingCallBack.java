/*
 * Stand-in for Umeng share's com.umeng.socialize.media.DingCallBack (not served by any registry),
 * the page the DingTalk app returns a share result to. No DingTalk app is present here, so there
 * is never a result: the page closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class DingCallBack extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
