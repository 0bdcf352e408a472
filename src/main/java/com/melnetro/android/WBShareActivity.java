/*
 * A share callback activity that, as it is destroyed, forwards an OK result with no data Intent to
 * UMShareAPI.
 */
package com.melnetro.android;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).onActivityResult(764 + 1, Activity.RESULT_OK, null);
    }

}
