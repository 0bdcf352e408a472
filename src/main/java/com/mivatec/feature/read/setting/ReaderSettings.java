/*
 * Keeps reader settings in one shared instance. Text size level and night mode are loaded from the
 * reader_setting preferences on first access and written back on each set. The first-read flag is
 * read from and written to those preferences directly, while the playback speed and sleep timer
 * indexes live only in memory. The static option lists turn array indexes into labelled speed and
 * timer entries.
 */
package com.mivatec.feature.read.setting;

import android.content.Context;

import com.mivatec.feature.player.option.SleepOption;
import com.mivatec.feature.player.option.SpeedOption;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.PreferenceCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器设置
 *
 */
public class ReaderSettings {
    public static final int DEFAULT_TEXT_SIZE_LEVEL = 4;

    private static final String READER_SETTING_SHARED_PREFERENCE = "reader_setting";
    private static final String READER_SETTING_TEXT_SIZE_LEVEL = "textSizeLevel";
    private static final String READER_SETTING_IS_NIGHT_MODE = "isNightMode";
    private static final String READER_SETTING_IS_FIRST_READ = "isFirstRead";

    public static float sPlaySpeed = 1.0f;
    private static float SPEED_OPTIONS[] = {0.8f, 1.0f, 1.2f, 1.5f, 2.0f};
    private static final int TIMER_OPTIONS[] = {0, 10, 20, 30, 45, 60};

    private static ReaderSettings sInstance = null;
    private Context mContext;
    private int mTextSizeLevel;
    private boolean mIsNightMode;
    /**
     * Index into SPEED_OPTIONS; the default of 1 selects 1.0f.
     */
    private int mSpeedIndex = 1;
    private int mTimerIndex = 0;

    private ReaderSettings(Context context) {
        init(context);
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static ReaderSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReaderSettings.class) {
                if (sInstance == null) {
                    sInstance = new ReaderSettings(context);
                }
            }
        }
        return sInstance;
    }

    private void init(Context context) {
        if (context != null) {
            // Keeps the application context; with a null context, mContext stays null and the text
            // size and night mode fields keep 0 and false.
            mContext = context.getApplicationContext();
            
            mTextSizeLevel = PreferenceCustomUtils.getInt(READER_SETTING_SHARED_PREFERENCE,
                    READER_SETTING_TEXT_SIZE_LEVEL, DEFAULT_TEXT_SIZE_LEVEL);
            mIsNightMode = PreferenceCustomUtils.getBoolean(READER_SETTING_SHARED_PREFERENCE,
                    READER_SETTING_IS_NIGHT_MODE, false);
        }
    }

    public boolean isNightMode() {
        return mIsNightMode;
    }

    public int getTextSizeLevel() {
        return mTextSizeLevel;
    }

    public void setNightMode(boolean nightMode) {
        mIsNightMode = nightMode;
        PreferenceCustomUtils.setBoolean(READER_SETTING_SHARED_PREFERENCE,
                READER_SETTING_IS_NIGHT_MODE, nightMode);
    }

    public void setTextSizeLevel(int level) {
        // Clamps to the range 1..7 before saving: 0 becomes 1, 9 becomes 7, and 4 is kept.
        if (isMinTextSize(level)) {
            level = 1;
        } else if (isMaxTextSize(level)) {
            level = 7;
        }
        mTextSizeLevel = level;
        PreferenceCustomUtils.setInt(READER_SETTING_SHARED_PREFERENCE,
                READER_SETTING_TEXT_SIZE_LEVEL, level);
    }

    public boolean isMinTextSize(int level) {
        return level <= 1;
    }

    public boolean isMaxTextSize(int level) {
        return level >= 7;
    }

    //获取背景色
    public int getBackgroundColor() {
        int color;
        if (mIsNightMode) {
            color = mContext.getResources()
                    .getColor(R.color.reader_bg_color_night);
        } else {
            color = mContext.getResources()
                    .getColor(R.color.reader_bg_color_day);
        }
        return color;
    }
    
    //首次阅读？
    public boolean isFirstRead() {
        // Returns true until setNotFirstRead stores false.
        return PreferenceCustomUtils.getBoolean(READER_SETTING_SHARED_PREFERENCE, 
                READER_SETTING_IS_FIRST_READ, true);
    }

    public void setNotFirstRead() {
        PreferenceCustomUtils.setBoolean(READER_SETTING_SHARED_PREFERENCE, READER_SETTING_IS_FIRST_READ, false);
    }

    public void setSpeedIndex(int index) {
        // Clamps to the five speed options: 7 becomes 4 (2.0f), and -1 becomes 0 (0.8f).
        if (index >= SPEED_OPTIONS.length) index = SPEED_OPTIONS.length -1;
        else if (index < 0) index = 0;
        mSpeedIndex = index;
    }

    public int getSpeedIndex() {
        return mSpeedIndex;
    }

    public float getSpeed() {
        return SPEED_OPTIONS[mSpeedIndex];
    }

    public static List<SpeedOption> getSpeedOptions(Context context) {
        List<SpeedOption> options = new ArrayList<>();
        for (int i=0; i<SPEED_OPTIONS.length; i++) {
            // Each option's index i is the value that setSpeedIndex and getSpeed expect.
            String name = context.getString(R.string.play_speed, String.valueOf(SPEED_OPTIONS[i]));
            options.add(new SpeedOption(i, name, SPEED_OPTIONS[i]));
        }
        return options;
    }

    public void setTimerIndex(int index) {
        // Clamps to 0..5; index 0 is the zero entry.
        if (index >= TIMER_OPTIONS.length) index = TIMER_OPTIONS.length -1;
        else if (index < 0) index = 0;
        mTimerIndex = index;
    }

    public int getTimerIndex() {
        return mTimerIndex;
    }

    public static List<SleepOption> getTimerOptions(Context context) {
        List<SleepOption> options = new ArrayList<>();
        for (int i=0; i<TIMER_OPTIONS.length; i++) {
            String name;
            // The zero entry gets the close label; the other entries pass their value times 60 to
            // SleepOption, so 45 gives 2700.
            if (TIMER_OPTIONS[i] <= 0) {
                name = context.getString(R.string.play_timer_close);
            } else {
                name = context.getString(R.string.time_second, TIMER_OPTIONS[i]);
            }
            options.add(new SleepOption(i, name, TIMER_OPTIONS[i] * 60));
        }
        return options;
    }

}
