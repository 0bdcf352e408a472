/*
 * Screen-size helpers that size views as fractions of the display width or height and switch title
 * height and pager padding on tall screens. Every fraction result is cast to int, dropping the
 * fractional part.
 */
package com.mivatec.feature;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public class ScreenLayout {

    public static int getWidth64Percent(Context context) {
        return (int) (Utility.getScreenWidth(context) * 0.64F);
    }

    public static int getWidthPercent(Context context, float p) {
        return (int) (Utility.getScreenWidth(context) * p);
    }

    public static boolean isTallScreen() {
        Context context = MelneTroApplication.getAppContext();
        float height = Utility.getScreenHeight(context);
        float width = Utility.getScreenWidth(context);
        // Tall means a width of at least 720 and height/width above 16/9. 1080x2340 gives about
        // 2.17, which is tall; 720x1280 equals 16/9, which is not. A width under 720 is never
        // tall.
        return !(width < 720) && height / width > 16F / 9F;
    }

    public static void applyTitleHeight(TextView mHeaderTitleView) {
        int mTitleHeightResId = isTallScreen() ?
                R.dimen.home_header_title_height_big : R.dimen.home_header_title_height;

        // Edits the current LayoutParams in place, so the view must already have them.
        mHeaderTitleView.getLayoutParams().height = mHeaderTitleView.getContext().getResources().
                getDimensionPixelSize(mTitleHeightResId);
    }

    public static void applyPagerPadding(ViewPager mViewPager) {
        boolean isTall = ScreenLayout.isTallScreen();
        Context context = mViewPager.getContext();
        // Left and top padding are kept. Tall screens get 30dp right and 20dp bottom; others get
        // 50dp right and no bottom padding.
        mViewPager.setPadding(mViewPager.getPaddingLeft(), mViewPager.getPaddingTop(),
                Utility.dip2px(context, isTall ? 30 : 50),
                Utility.dip2px(context, isTall ? 20 : 0));
    }

    public static int getWidth32Percent() {
        return (int) (Utility.getScreenWidth(MelneTroApplication.getAppContext()) * 0.32F);
    }

    public static int getHeight46Percent() {
        // A 2000 px height gives 914.
        return (int) (Utility.getScreenHeight(MelneTroApplication.getAppContext()) * 0.45727137F);
    }

    public static int getHeight9Percent() {
        return (int) (Utility.getScreenHeight(MelneTroApplication.getAppContext()) * 0.08545727F);
    }

    public static int getWidth56Percent() {
        // A 1080 px width gives 607.
        return (int) (Utility.getScreenWidth(MelneTroApplication.getAppContext()) * 0.56266665F);
    }

}
