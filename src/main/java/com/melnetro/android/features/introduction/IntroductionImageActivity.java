/*
 * Shows the introduction as a swipeable pager of full-screen images with its page indicator
 * hidden. FeatureSwitch.useBigImage chooses between two image sets of equal length. Only the last
 * page shows a button, and that button calls loginThenEnter from the base class to leave the
 * introduction.
 */
package com.melnetro.android.features.introduction;

import android.os.Bundle;
import android.view.View;

import com.mivatec.feature.FeatureSwitch;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionPageView;
import com.melnetro.android.ui.introduction.IntroductionPager;

import java.util.ArrayList;

public class IntroductionImageActivity extends IntroductionBaseActivity {

    private static int[] pageImages = {
            R.drawable.img_introduction_image01,
            R.drawable.img_introduction_image02,
            R.drawable.img_introduction_image03
    };

    private static int[] bigPageImages = {
            R.drawable.img_introduction_big_image01,
            R.drawable.img_introduction_big_image02,
            R.drawable.img_introduction_big_image03
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntroductionPager introductionPager = new IntroductionPager(this);
        introductionPager.setPageViews(buildPageViews());
        introductionPager.setIndicatorVisible(false);

        setContentView(introductionPager);
    }

    private ArrayList<View> buildPageViews() {
        ArrayList<View> pageViews = new ArrayList<View>();

        boolean isLastPage;
        IntroductionPageView pageView;

        int[] imgArr;

        // Both arrays hold three images, so the page count is the same with either set.
        if (FeatureSwitch.useBigImage()) {
            imgArr = bigPageImages;
        } else {
            imgArr = pageImages;
        }

        for (int i = 0; i < imgArr.length; i++) {
            // With three images only i == 2 is true, so just the third page gets a visible button.
            isLastPage = i == imgArr.length - 1;
            pageView = new IntroductionPageView(this);
            pageView.setImageResource(imgArr[i]);
            pageView.setButtonVisible(isLastPage);
            // The other pages get no listener because their button is hidden.
            if (isLastPage) {
                pageView.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginThenEnter();
                    }
                });
            }

            pageViews.add(pageView);
        }

        return pageViews;
    }
}
