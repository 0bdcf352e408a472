/*
 * Extends the system seek bar with two floating labels: a "position/duration" label that follows
 * playback, and a bubble shown above the bar while the user drags. Both labels are created in code
 * and added lazily to the seek bar's own parent once the bar has been laid out. Because they are
 * positioned in the parent's coordinates, the parent should let children be placed by X and Y. The
 * bar registers itself as the system change listener and forwards every callback to the caller's
 * listener before updating the bubble.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.TimeUtils;
import com.melnetro.android.utils.Utility;

public class PlayerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

  private Context mContext;
  private int progressTextHeight;
  private int progressTextWidth;
  private int tipsWidth;
  private int tipsHeight;
  private int screenWidth;
  private int tipsOffsetY;
  private boolean mIsNightMode;

  /**
   * This is the caller's listener, and it may be null. Every callback is passed to it before the
   * bar's own bubble handling runs.
   */
  private SeekBar.OnSeekBarChangeListener userSeekListener;
  private TextView progressTextView;
  private TextView tipsTextView;

  public PlayerSeekBar(Context context) {
    this(context, null);
  }

  public PlayerSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    mContext = context;
    tipsOffsetY = Utility.dip2px(mContext, 50);
    progressTextView = createProgressTextView(context);
    tipsTextView = createTipsTextView(context);
    // This must run after both labels exist, because setNightMode styles them. The field is still
    // false here, so construction always starts in day style.
    setNightMode(mIsNightMode);
  }

  private TextView createProgressTextView(Context context) {
    TextView textView = new TextView(context);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
    textView.setGravity(Gravity.CENTER);
    // Both label factories read the screen width; the horizontal positions are computed across it,
    // not across the bar's own width.
    screenWidth = Utility.getScreenWidth(context);
    progressTextHeight = Utility.dip2px(context, 16);
    progressTextWidth = Utility.dip2px(context, 70);
    textView.setLayoutParams(new ViewGroup.LayoutParams(progressTextWidth, progressTextHeight));
    return textView;
  }

  private TextView createTipsTextView(Context context) {
    TextView textView = new TextView(context);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    textView.setGravity(Gravity.CENTER);
    screenWidth = Utility.getScreenWidth(context);
    tipsHeight = Utility.dip2px(context, 25);
    tipsWidth = Utility.dip2px(context, 54);
    textView.setLayoutParams(new ViewGroup.LayoutParams(tipsWidth, tipsHeight));
    return textView;
  }

  public void setNightMode(boolean isNightMode) {
    this.mIsNightMode = isNightMode;
    Drawable progressDrawable = getResources().getDrawable(mIsNightMode ? R.drawable.player_seekbar_progress_night : R.drawable.player_seekbar_progress_day);
    // The old drawable's bounds are copied onto the new one so it keeps the same area instead of
    // waiting for the next layout.
    Rect bounds = getProgressDrawable().getBounds();
    setProgressDrawable(progressDrawable);
    getProgressDrawable().setBounds(bounds);
    progressTextView.setBackgroundResource(mIsNightMode ? R.drawable.player_bg_progress_thumb_night_shape : R.drawable.player_bg_progress_thumb_day_shape);
    progressTextView.setTextColor(getResources().getColor(mIsNightMode ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
    tipsTextView.setBackgroundResource(mIsNightMode ? R.drawable.player_bg_progress_tips_night_shape : R.drawable.player_bg_progress_tips_day_shape);
    tipsTextView.setTextColor(getResources().getColor(mIsNightMode ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
  }

  @Override
  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
    // This also registers the bar itself with the base class, so the drag bubble only works once
    // some listener has been set through this method. A null listener still works.
    userSeekListener = l;
    super.setOnSeekBarChangeListener(this);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    // The label is repositioned on every draw, so it follows each progress change that triggers a
    // redraw.
    super.onDraw(canvas);
    updateProgressView();
  }

  private void updateProgressView() {
    getThumb().setAlpha(0); // 不显示seekbar上的圆点
    // Before the first layout the height is 0, and a label placed then would sit at the wrong Y.
    // Attaching is skipped until the bar has size.
    if (hasHeight()) {
      if(getParent() != null && getParent() instanceof ViewGroup) {
        // Adding the view only when it has no parent keeps it from being added twice across
        // repeated draws.
        if (progressTextView.getParent() == null) {
          ((ViewGroup) getParent()).addView(progressTextView);
        }
      }
      progressTextView.setText(getProgressText());
      progressTextView.setX(progressToX(progressTextWidth));
      progressTextView.setY(getProgressY());
    }
  }

  private boolean hasHeight() {
    return getHeight() > 0;
  }

  /**
   * Maps progress onto the screen width minus the label width, so the label never runs off the
   * right edge. Example: progress 30 of 120, screenWidth 1080 and textWidth 210 give 0.25 × 870 =
   * 217. A max of 0 gives 0/0 = NaN, which casts to 0.
   */
  private int progressToX(int textWidth) {
    return (int) (((float) getProgress() / getMax()) * (screenWidth - textWidth));
  }

  /**
   * This centres the label vertically on the bar. For example, Y 100, height 40 and label height
   * 48 give 100 + 20 − 24 = 96.
   */
  private int getProgressY() {
    return (int) getY() + getHeight() / 2 - progressTextHeight / 2;
  }

  /**
   * The bubble sits a fixed 50 dp (converted to pixels) above the progress label.
   */
  private int getTipsProgressY() {
    return getProgressY() - tipsOffsetY;
  }

  private String getProgressText() {
    return TimeUtils.formatDuration(getProgress()) + "/" + TimeUtils.formatDuration(getMax());
  }

  /**
   * The bubble's text is not set here. It shows whatever it held last until the first user
   * progress change calls updateTips.
   */
  private void showTips() {

    if(getParent() != null && getParent() instanceof ViewGroup) {
      if (tipsTextView.getParent() == null) {
        ((ViewGroup) getParent()).addView(tipsTextView);
      }
    }
    tipsTextView.setY(getTipsProgressY());
    tipsTextView.setX(progressToX(tipsWidth));
    tipsTextView.setAlpha(0);
    tipsTextView.animate().alpha(1).setDuration(200).start();
  }

  private void updateTips(int progress) {
    tipsTextView.setY(getTipsProgressY());
    tipsTextView.setX(progressToX(tipsWidth));
    tipsTextView.setText(TimeUtils.formatDuration(progress));
  }

  private void hideTips() {
    // Only the alpha is faded, so the bubble stays attached to the parent and is reused on the
    // next drag.
    tipsTextView.animate().alpha(0).setDuration(200).start();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (userSeekListener != null) {
      userSeekListener.onProgressChanged(seekBar, progress, fromUser);
    }
    // Only drag-driven changes move the bubble, so progress set by playback updates only the
    // progress label through redraws.
    if(fromUser) {
      updateTips(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (userSeekListener != null) {
      userSeekListener.onStartTrackingTouch(seekBar);
    }
    showTips();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (userSeekListener != null) {
      userSeekListener.onStopTrackingTouch(seekBar);
    }
    hideTips();
  }
}
