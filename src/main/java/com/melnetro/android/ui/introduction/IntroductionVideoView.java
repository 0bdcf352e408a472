package com.melnetro.android.ui.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills all the room it is given, whatever the video's own aspect ratio.
 */
public class IntroductionVideoView extends VideoView {
    public IntroductionVideoView(Context context) {
        super(context);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
