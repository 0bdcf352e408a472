/*
 * A square grid cell that stacks two full-size image layers and slides them past each other to
 * swap which cover is visible. setData colours both layers, then either loads the two cover URLs
 * or, for style 0, adds count and caption labels. show starts an enter slide and schedules an exit
 * slide for later. Both slides run one shared ValueAnimator from 0 to 1, and each update moves the
 * layers according to the cell's style and the entering flag. cancelSlide stops the animator,
 * removes the pending exit and clears entering.
 */
package com.mivatec.feature.home.discovery.view.category;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

/**
 * 九宫格子view
 */
public class CategoryCellView extends RelativeLayout {

    private NetImageView leftImage;
    private NetImageView rightImage;
    private CategoryCell cell;

    /**
     * Fixed child ids let the RelativeLayout rules in addLabels refer to bottomText by id.
     */
    private final int ID_START = 1;
    private final int rightImageId = 2;
    private final int bottomTextId = 3;
    private final int countTextId = 4;
    /**
     * One animator serves both directions; the entering field read in each update decides which
     * way the layers move.
     */
    private ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, 1);
    private boolean entering = true;
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            startSlide(0, false);
        }
    };

    public CategoryCellView(Context context) {
        super(context);
        leftImage = new NetImageView(context);
        leftImage.setId(ID_START);
        rightImage = new NetImageView(context);
        rightImage.setId(rightImageId);
        LayoutParams leftParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams rightParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // rightImage is added first, so leftImage draws on top and is the cover seen before any
        // slide.
        addView(rightImage, rightParams);
        addView(leftImage, leftParams);
        // Clipping keeps layers that have slid outside this cell from drawing over the
        // neighbouring cells.
        setClipChildren(true);

        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float)animation.getAnimatedValue();
                applySlide(entering, progress);
            }
        });
    }

    /**
     * data must not be null. It is stored because applySlide reads its style, so setData has to
     * run before any slide starts.
     */
    public void setData(CategoryCell data) {
        this.cell = data;

        leftImage.setBackgroundColor(data.getLeftColor());
        rightImage.setBackgroundColor(data.getRightColor());

        if (data.getStyle() == 0) {
            // 最后一个格子，查看全部
            leftImage.setBackgroundColor(data.getLeftColor());
            addLabels(data);
        } else {
            // An empty URL leaves that layer showing only its background colour.
            if (!TextUtils.isEmpty(data.getLeftImageUrl())) {
                leftImage.setImageUrl(data.getLeftImageUrl());
            }
            if (!TextUtils.isEmpty(data.getRightImageUrl())) {
                rightImage.setImageUrl(data.getRightImageUrl());
            }
        }
    }

    public void cancelSlide() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        removeCallbacks(hideTask);
        entering = false;
    }

    public void show(final int delay) {
        startSlide(delay, true);
    }

    private void startSlide(final int delay, boolean isEnter) {
        entering = isEnter;
        // Motion starts 100 ms after the call plus the animator's start delay; for example,
        // show(40) moves after about 140 ms and lasts 600 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                slideAnimator.setStartDelay(delay);
                slideAnimator.setDuration(600)
                        .start();
            }
        }, 100);
        if (isEnter) {
            // hideTask calls startSlide(0, false), which waits another 100 ms, so the exit slide
            // starts about 4960 ms after show.
            postDelayed(hideTask, 4860);
        }
    }

    /**
     * Each position is start + (end - start) * progress. For style 1 entering with w = 300, the
     * left layer moves 0→300 and the right layer moves -300→0; at progress 0.5 they sit at 150 and
     * -150. Exiting reverses the motion. Style 2 mirrors style 1, styles 3 and 4 move vertically,
     * and any other style does not move.
     */
    private void applySlide(boolean isEnter, float progress) {
        // Size is read on every frame; before layout it is 0, so the layers stay where they are.
        int w = leftImage.getWidth();
        int h = leftImage.getHeight();
        int style = cell.getStyle();

        if (style == 3) {
            int sy1 = isEnter ? 0 : h;
            int ey1 = isEnter ? h : 0;
            leftImage.setY((ey1 - sy1) * progress + sy1);
            int sy2 = isEnter ? -h : 0;
            int ey2 = isEnter ? 0 : -h;
            rightImage.setY((ey2 - sy2) * progress + sy2);
        } else if (style == 4) {
            int sy1 = isEnter ? 0 : -h;
            int ey1 = isEnter ? -h : 0;
            leftImage.setY((ey1 - sy1) * progress + sy1);
            int sy2 = isEnter ? h : 0;
            int ey2 = isEnter ? 0 : h;
            rightImage.setY((ey2 - sy2) * progress + sy2);
        } else if (style == 1){
            int sx1 = isEnter ? 0 : w;
            int ex1 = isEnter ? w : 0;
            leftImage.setX((ex1 - sx1) * progress + sx1);
            int sx2 = isEnter ? -w : 0;
            int ex2 = isEnter ? 0 : -w;
            rightImage.setX((ex2 - sx2) * progress + sx2);
        } else if (style == 2){
            int sx1 = isEnter ? 0 : -w;
            int ex1 = isEnter ? -w : 0;
            leftImage.setX((ex1 - sx1) * progress + sx1);
            int sx2 = isEnter ? w : 0;
            int ex2 = isEnter ? 0 : w;
            rightImage.setX((ex2 - sx2) * progress + sx2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取宽度，保持格子为正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * dp4 is 4dp in pixels, so the caption gets 12dp right and 8dp bottom padding, and the count
     * gets 8dp right padding.
     */
    private void addLabels(CategoryCell data) {
        int dp4 = Utility.dip2px(getContext(), 4);

        TextView bottomText = new TextView(getContext());
        bottomText.setId(bottomTextId);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        bottomText.setTextColor(0xffffffff);
        bottomText.setPadding(0, 0, dp4*3, dp4*2);
        LayoutParams bottomParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParam.addRule(ALIGN_PARENT_RIGHT, TRUE);
        bottomParam.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(bottomText, bottomParam);

        TextView countText = new TextView(getContext());
        countText.setId(countTextId);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f);
        countText.setTextColor(0xffffffff);
        countText.setPadding(0, 0, dp4*2, 0);
        LayoutParams countParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the count directly above the caption, right-aligned with it; this works because
        // bottomText already has its id.
        countParam.addRule(ABOVE, bottomTextId);
        countParam.addRule(ALIGN_RIGHT, bottomTextId);
        addView(countText, countParam);

        countText.setText(data.getCountText());
        bottomText.setText(data.getBottomText());
        TextViewUtils.applyYanSJWFont(countText);
    }
}
