/*
 * Adds setPageViews, which forwards to setPages, and offers only the context constructor, so the
 * class cannot be inflated from XML.
 */
package com.melnetro.android.ui.introduction;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The other introduction activity's name for {@link IntroductionPagerView}.
 */
public class IntroductionPager extends IntroductionPagerView {
    public IntroductionPager(Context context) {
        super(context);
    }

    public void setPageViews(List<View> pageViews) {
        setPages(pageViews);
    }
}
