/*
 * Hosts the download pager as a full-screen content state; the state is built and installed before
 * super.onCreate runs.
 */
package com.mivatec.feature.download;

import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;

public class DownloadActivity extends ActionBarActivity  {

    private BookDownloadPagerState pagerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pagerState = new BookDownloadPagerState();
        pagerState.setContentViewFullScreen(true);
        setContentState(pagerState);
        super.onCreate(savedInstanceState);
    }
}
