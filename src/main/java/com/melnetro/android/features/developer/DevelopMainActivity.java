/*
 * Hosts the developer screens as a two-page view pager, with an info page and a functions page. It
 * persists DeveloperConfig whenever the activity pauses, so settings changed in either page are
 * written out.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.ViewPagerBaseActivity;
import com.melnetro.android.app.ViewPagerBaseState;

import java.util.ArrayList;
import java.util.List;

public class DevelopMainActivity extends ViewPagerBaseActivity {
    public static void start(Context context) {
        // Launches through ActivityUtils.startActivitySafely, then applies the left-right
        // transition to this launch.
        ActivityUtils.startActivitySafely(context, new Intent(context, DevelopMainActivity.class));
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle saveState) {
        super.onCreate(saveState);
    }

    @Override
    public List<ViewPagerBaseState.PageInfo> getViewPagerInfos() {
        List<ViewPagerBaseState.PageInfo> pageInfoList = new ArrayList<>();
        pageInfoList.add(new ViewPagerBaseState.PageInfo(null, "信息", new AppInfoState()));
        pageInfoList.add(new ViewPagerBaseState.PageInfo(null, "功能", new AppFuncState()));
        return pageInfoList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saveData writes only when a setter has marked the config dirty, so a pause without
        // changes touches no file.
        DeveloperConfig.getInstance().saveData();
    }
}
