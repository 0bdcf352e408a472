/*
 * Replaces the base dex install screen's content with the splash layout, right after the parent
 * has set its own content view.
 */
package com.melnetro.android.activity;

import com.bravadex.android.multidex.DexInstallActivity;
import com.melnetro.android.main.R;

/**
 * dex安装activity。
 */
public class MelneTroDexInstallActivity extends DexInstallActivity {
    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        setContentView(R.layout.view_splash);
    }
}
