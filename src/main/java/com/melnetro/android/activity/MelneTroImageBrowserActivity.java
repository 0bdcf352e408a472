/*
 * Extends the image browser so the status bar tint is enabled and made transparent only where the
 * system supports it. It records a statistics event when an image is saved, and every action is
 * still passed to the parent.
 */
package com.melnetro.android.activity;

import android.os.Bundle;

import com.melnetro.android.app.SystemBarTintManager;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.image.browser.ImageBrowserActivity;
import com.melnetro.android.ui.image.browser.ui.ImageActionView;

/**
 * 图片阅读器。
 */
public class MelneTroImageBrowserActivity extends ImageBrowserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTintEnabled(SystemBarUtils.isSupportedSystemBarTint());
        setStatusBarTintColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // Returns null on systems without tint support, so callers get no manager there, even
        // though onCreate still passes the color.
        return !SystemBarUtils.isSupportedSystemBarTint() ? null : super.getSystemBarTintManager();
    }

    @Override
    protected boolean onHandleAction(ImageActionView.Action action) {
        switch (action) {
            case SAVE_IMAGE:
                // Only SAVE_IMAGE is recorded, and every action, recorded or not, still reaches
                // the parent handler.
                WaRecordApi.record("386", "10000");
                break;
            default:
                break;
        }
        return super.onHandleAction(action);
    }
}
