package com.melnetro.android.app;

import android.os.Bundle;

import java.util.List;

/**
 * A screen that is one {@link ViewPagerBaseState}: tabs over pages, from
 * {@link #getViewPagerInfos()}.
 */
public abstract class ViewPagerBaseActivity extends ActionBarActivity {

    public abstract List<ViewPagerBaseState.PageInfo> getViewPagerInfos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentState(new ViewPagerBaseState() {
            @Override
            public List<PageInfo> getViewPagerInfos() {
                return ViewPagerBaseActivity.this.getViewPagerInfos();
            }
        });
        super.onCreate(savedInstanceState);
    }
}
