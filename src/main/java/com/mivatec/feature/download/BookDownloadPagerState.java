/*
 * Hosts the two download pages as tabs: in progress first, finished second. Tab order fixes the
 * indexes, so the in-progress page's DataCallback switches to index 1, the finished tab, when its
 * reload comes back empty. createView sets the action bar mode, the tab bar height and the tab bar
 * background before building the base view. It then clears the action bar title, makes the bar
 * transparent, hides the indicator and turns off swiping, so pages change only through the tabs.
 */
package com.mivatec.feature.download;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ViewPagerBaseState;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理View
 */
public class BookDownloadPagerState extends ViewPagerBaseState {
    private static final String TAG = "BookDownloadPagerState";
    private static final String TAB_NAME_DOWNLOADING = "tab_downloading";
    private static final String TAB_NAME_DOWNLOADED = "tab_downloaded";


    @Override
    public List<ViewPagerBaseState.PageInfo> getViewPagerInfos() {
        List<PageInfo> infos = new ArrayList<>();
        BookDownloadingState bookDownloadingState = new BookDownloadingState();
        bookDownloadingState.setDataCallBack(new BookDownloadBaseState.DataCallback() {
            @Override
            public void onDataEmpty() {
                // Index 1 is the finished tab, the second page added below.
                selectTab(1);
            }
        });
        infos.add(new PageInfo(TAB_NAME_DOWNLOADING, getResources().getString(R.string.book_download_downloading), bookDownloadingState));
        infos.add(new ViewPagerBaseState.PageInfo(TAB_NAME_DOWNLOADED, getResources().getString(R.string.book_download_downloaded), new BookDownloadedState()));

        return infos;
    }

    @Override
    public View createView(ViewGroup inflater, Bundle bundle) {
        // These settings come before super.createView, which builds the view that is returned.
        setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
        setContentViewFullScreen(true);
        setTabBarHeight(getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height));
        setTabBarContainerBackground(R.color.common_white);

        View view = super.createView(inflater, bundle);
        ActionBar actionBar = getBdActionBar();
        // getBdActionBar may return null, and the bar tweaks are skipped in that case.
        if (actionBar != null) {
            actionBar.setLeftZoneVisible(true);
            actionBar.setTitle(null);
            actionBar.setBackgroundColor(Color.TRANSPARENT);

            actionBar.setOnTouchListener(null);
        }
        showIndicator(false);

        //ViewPager
        setScrollable(false);

        return view;
    }

    @Override
    protected void onPageSelected(ViewPagerBaseState.PageInfo info) {
        super.onPageSelected(info);
        if (TextUtils.equals(info.id, TAB_NAME_DOWNLOADING)) {
        } else if (TextUtils.equals(info.id, TAB_NAME_DOWNLOADED)) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
