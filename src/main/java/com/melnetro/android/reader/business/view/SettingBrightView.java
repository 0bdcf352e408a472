/*
 * Brightness panel with a seek bar and a follow-system toggle, which reports each chosen level to
 * an ISettingView through changeBrightness. At construction it inflates its layout, sets the bar's
 * range and starting level from either the system brightness or the stored value, and skins itself
 * for day or night. Dragging selects the toggle only when the new level equals the current system
 * brightness. Tapping the toggle switches between the bar's own level and the system level. Drag
 * ends and toggle taps are recorded through WaRecordApi.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;

/**
 * 阅读器更多选项里的亮度View
 */
public class SettingBrightView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar mSeekBar;

    private TextView mSystemBrightnessTV;

    private TextView mBrightnessTitle;

    /**
     * May stay null. Every call on it is guarded, so without it no level is applied.
     */
    private ISettingView mSettingViewListener;

    public SettingBrightView(Context context) {
        this(context, null);
    }

    public SettingBrightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because initData uses the views it looks up.
        initView(context);
        initData(context);
    }

    private void initData(Context context) {
        // 设置监听器
        mSystemBrightnessTV.setOnClickListener(this);

        // The same scale is used for the system reading.
        mSeekBar.setMax(ReaderConstant.MAX_BRIGHTNESS);

        boolean systemScreenBrightness = ReaderSettings.getInstance(context).getSystemScreenBrightness();
        int bright = 0;
        if (systemScreenBrightness) {
            // 当跟随系统时，得到系统亮度
            bright = ReaderUtils.getScreenBrightness(context);
            mSystemBrightnessTV.setSelected(true);
        } else {
            bright = ReaderStorage.getBrightness(context);
            mSystemBrightnessTV.setSelected(false);
        }

        // Set before the listener is attached, so the starting level triggers no changeBrightness
        // call.
        mSeekBar.setProgress(bright);
        mSeekBar.setOnSeekBarChangeListener(this);

        setComponentSkin();

        // A clickable view consumes touches, so taps on empty parts of the panel do not reach
        // views behind it.
        setClickable(true);
    }

    public void setISettingView(ISettingView view) {
        mSettingViewListener = view;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_setting_brightness, this, true);
        mSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        mSystemBrightnessTV = (TextView) findViewById(R.id.tv_system_brightness);
        mBrightnessTitle = (TextView) findViewById(R.id.brightness_title);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // 只处理用户拖动引起的进度变化
        if (R.id.sb_brightness == seekBar.getId() && fromUser) {
            // Example: with a system brightness of 120, dragging to 120 selects the toggle and
            // dragging on to 121 deselects it. The level is forwarded either way.
            if (progress == ReaderUtils.getScreenBrightness(getContext())) {
                if (!mSystemBrightnessTV.isSelected()) {
                    mSystemBrightnessTV.setSelected(true);
                }
            } else if (mSystemBrightnessTV.isSelected()) {
                mSystemBrightnessTV.setSelected(false);
            }

            if (mSettingViewListener != null) {
                mSettingViewListener.changeBrightness(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fires once when the finger lifts, so one drag is recorded once rather than at each
        // progress step.
        if (R.id.sb_brightness == seekBar.getId()) {
            // 手动调整亮度上报
            WaRecordApi.record("382", "16");
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_system_brightness == v.getId()) {
            // Turning follow-system off re-applies the level already shown on the bar.
            if (mSystemBrightnessTV.isSelected()) {
                mSystemBrightnessTV.setSelected(false);
                if (mSettingViewListener != null) {
                    mSettingViewListener.changeBrightness(mSeekBar.getProgress());
                }
            } else {
                mSystemBrightnessTV.setSelected(true);
                if (mSettingViewListener != null) {
                    int screenBrightness = ReaderUtils.getScreenBrightness(getContext());
                    // setProgress from code reports fromUser as false, so onProgressChanged does
                    // not forward this level a second time.
                    mSeekBar.setProgress(screenBrightness);
                    mSettingViewListener.changeBrightness(screenBrightness);
                }
            }
            // 使用系统亮度跟随上报
            WaRecordApi.record("382", "17");
        }
    }

    /**
     * Reads night mode from ReaderSettings on each call, so calling it again re-skins the panel
     * for the current mode.
     */
    public void setComponentSkin() {
        boolean isNightMode = ReaderSettings.getInstance(getContext()).isNightMode();

        // 标题text color 颜色状态定义
        mBrightnessTitle.setTextColor(isNightMode ?
                getContext().getResources().getColor(R.color.reader_fontstyle_night) :
                getContext().getResources().getColor(R.color.reader_fontstyle_day));

        // 复选框背景和字体颜色状态定义
        mSystemBrightnessTV.setBackgroundResource(isNightMode ?
                R.drawable.reader_btn_common_yellow_checked_selector_night :
                R.drawable.reader_btn_common_yellow_checked_selector_day);
        mSystemBrightnessTV.setTextColor(isNightMode ?
                getContext().getResources().getColorStateList(R.color.night_cl_bottom_btn_checked_text_color) :
                getContext().getResources().getColorStateList(R.color.day_cl_bottom_btn_checked_text_color));

        // 进度条定义
        Drawable thumbDrawable = this.getResources().getDrawable(isNightMode ?
                R.drawable.reader_icon_progress_thumb_night : R.drawable.reader_icon_progress_thumb_day);
        Drawable progressDrawable = this.getResources().getDrawable(isNightMode ?
                R.drawable.reader_seekbar_style_night : R.drawable.reader_seekbar_style_day);
        thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(),
                thumbDrawable.getIntrinsicHeight()));
        mSeekBar.setThumb(thumbDrawable);
        // The bounds are read from the old progress drawable before the swap and given to the new
        // one, so the new track takes the old track's size.
        Rect drawableBound = mSeekBar.getProgressDrawable().getBounds();
        mSeekBar.setProgressDrawable(progressDrawable);
        mSeekBar.getProgressDrawable().setBounds(drawableBound);
    }
}
