/*
 * Shows the introduction as a row of swipeable full-screen images with the page indicator hidden.
 * It picks one of two three-image sets depending on whether the screen is tall, and builds one
 * page view per image. Only the final page gets an enter control, and that control runs the base
 * class's login-then-home flow.
 */
package com.mivatec.feature.introduction;

import android.os.Bundle;
import android.view.View;

import com.mivatec.feature.ScreenLayout;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionPageView;
import com.melnetro.android.ui.introduction.IntroductionPagerView;

import java.util.ArrayList;

/**
 * 默认首屏，以图片的形式进行展现。
 */
public class IntroductionImageActivity extends IntroductionBaseActivity {

    /**
     * Normal-screen set; buildPages reads whichever array it picks in full, so page count and
     * order come straight from the array.
     */
    private static int[] imageResIds = new int[]{
            R.drawable.img_introduction_image01,
            R.drawable.img_introduction_image02,
            R.drawable.img_introduction_image03
    };
    // 极高屏下使用的资源
    private static int[] bigImageResIds = new int[]{
            R.drawable.img_introduction_big_image01,
            R.drawable.img_introduction_big_image02,
            R.drawable.img_introduction_big_image03
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the action bar is already hidden when the pager becomes
        // the content view.
        super.onCreate(savedInstanceState);

        IntroductionPagerView introduction = new IntroductionPagerView(this);
        introduction.setPages(buildPages());
        introduction.setIndicatorVisible(false);
        setContentView(introduction);
    }

    private ArrayList<View> buildPages() {
        ArrayList<View> pages = new ArrayList<View>();

        // 根据屏幕情况，确定使用哪套资源
        int[] targetIds = null;
        if (ScreenLayout.isTallScreen()) {
            targetIds = bigImageResIds;
        } else {
            targetIds = imageResIds;
        }

        // With three ids, i runs 0, 1 and 2, and only i == 2 counts as the last page.
        for (int i = 0; i < targetIds.length; i++) {
            // 只有最后一页响应进入点击
            boolean isLast = (i == targetIds.length - 1);
            IntroductionPageView pageView = new IntroductionPageView(this);
            // 设置背景
            pageView.setPageImage(targetIds[i]);
            pageView.setLastPage(isLast);
            if (isLast) {
                // Earlier pages get no enter listener, so only the last page can leave the
                // introduction.
                pageView.setEnterClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLoginThenEnter();
                    }
                });
            }
            pages.add(pageView);
        }

        return pages;
    }

}
