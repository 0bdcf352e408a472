/*
 * Bottom settings panel of the reading page. It inflates its layout, skins every child for day or
 * night from ReaderSettings, forwards menu taps to an ISettingService, and forwards chapter
 * navigation to an ISettingView listener. The chapter seek bar, the previous/next buttons and a
 * jump-back button share two indexes, mJumpLastCatalogIndex and mJumpCurrentCatalogIndex, which
 * remember where reading was before a jump. When both are -1 there is nothing to return to and the
 * jump-back button is disabled. setISettingView should be called once the listener can answer,
 * because the enabled state and the seek bar position are read from it at that moment.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;

/**
 * 阅读页底部设置弹出视图
 */
public class BottomView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds between asking the panel to close and applying the new mode; the mode change
     * runs this long after closeSettingView.
     */
    private static final int NIGHT_MODE_SWITCH_DELAY = 300;
    private RelativeLayout mPrevBtn;
    private RelativeLayout mNextBtn;
    private ImageView mPrevBtnIV;
    private ImageView mNextBtnIV;
    private SettingItemView mCatalogItemView;
    private SettingItemView mStyleItemView;
    private SettingItemView mBrightnessItemView;
    private SettingItemView mMoreSettingItemView;

    private SeekBar mJumpChapterSeekBar;
    private LinearLayout mBottomSettingView;
    private LinearLayout mJumpChapterLL;
    private LinearLayout mResetLL;
    private TextView mChapterNameTV;
    private ImageView mJumpChapterBackIV;

    /**
     * Catalog index held before the latest jump, which is the target of the jump-back button; -1
     * when there is none.
     */
    private int mJumpLastCatalogIndex = -1;
    /**
     * Catalog index reached by the latest jump; when it equals the last index the jump changed
     * nothing and the back button is disabled.
     */
    private int mJumpCurrentCatalogIndex = -1;

    /**
     * 黑夜白天切换
     */
    ImageView mDayNightSwitchImageView;

    /**
     * Catalog menu
     */
    public static final int MENU_CATALOG = 1;
    /**
     * Font style menu
     */
    public static final int MENU_FONTSTYLE = 2;
    /**
     * Brightness menu
     */
    public static final int MENU_BRIGTNESS = 3;
    /**
     * More setting menu
     */
    public static final int MENU_MORE_SETTING = 4;
    /**
     * Book cover menu
     */
    public static final int MENU_BOOK_COVER = 5;
    /**
     * Add a comment menu
     */
    public static final int MENU_ADD_COMMENT = 6;
    /**
     * Share
     */
    public static final int MENU_SHARE = 7;

    private Context mContext;
    private ISettingService mSettingService;

    private ISettingView mSettingViewListener; // 设置视图的监听器

    public BottomView(Context context) {
        this(context, null);
    }

    /**
     * initView must inflate the views before initData attaches listeners and skins them. The
     * listener and the service are still null here, so the seek bar is not positioned until
     * setISettingView.
     */
    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
        initData(context);
    }

    /**
     * Setting the listener re-reads whether chapter jumping is allowed and moves the seek bar to
     * the listener's read percent. With null, jumping is disabled and the bar is left where it
     * was.
     */
    public void setISettingView(ISettingView settingViewListener) {
        mSettingViewListener = settingViewListener;

        // 初始化跳章状态
        boolean enable = false;
        if (mSettingViewListener != null) {
            enable = mSettingViewListener.isJumpChapterEnable();
        }
        setJumpChapterEnable(enable);
        setJumpChapterProgress();
    }

    public void setSettingService(ISettingService settingService) {
        mSettingService = settingService;
    }

    private void initData(Context context) {
        // 初始化跳章状态
        mJumpChapterSeekBar.setMax(1000);
        mJumpChapterSeekBar.setOnSeekBarChangeListener(this);

        // 设置菜单图标
        setComponentSkin();
        mCatalogItemView.setOnClickListener(mSingleClickListener);
        mStyleItemView.setOnClickListener(mSingleClickListener);
        mBrightnessItemView.setOnClickListener(mSingleClickListener);
        mMoreSettingItemView.setOnClickListener(mSingleClickListener);

        // 设置左右按钮
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        // 设置背景
        setBackImage();

        // This runs after setBackImage, which already called setComponentSkin. After construction
        // the tip text therefore uses these progress-tip colors until the next setComponentSkin
        // call replaces them with the reset colors.
        boolean isNightMode = ReaderSettings.getInstance(context).isNightMode();
        if (isNightMode) {
            mChapterNameTV.setTextColor(context.getResources().getColor(R.color.reader_view_menu_progress_tip_night));
        } else {
            mChapterNameTV.setTextColor(context.getResources().getColor(R.color.reader_view_menu_progress_tip_day));
        }
        // Attached here at start; setTipBackViewDisable removes this listener and each new jump or
        // drag attaches it again.
        mJumpChapterBackIV.setOnClickListener(this);

        // 设置夜间模式按钮
        mDayNightSwitchImageView.setOnClickListener(mOnSingleClickListener);

        // 设置背景点击监听，屏蔽穿透
        mResetLL.setClickable(true);
        mJumpChapterLL.setClickable(true);
        mBottomSettingView.setClickable(true);
    }

    /**
     * Single-click listener used only by the day/night switch, separate from the menu listener
     * below.
     */
    private OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mDayNightSwitchImageView) {
                switchDayAndNight();
            }
        }
    };

    private static final String OPERATE_DAY_MODE = "11"; // 切换至白天模式
    private static final String OPERATE_NIGHT_MODE = "12"; // 切换至夜间模式

    /**
     * Records an event chosen by the mode that is current before the switch, then closes the
     * panel. After NIGHT_MODE_SWITCH_DELAY it asks the listener to flip the mode and the service
     * to reskin the views. The flip itself is left to the listener, and this class does not write
     * ReaderSettings.
     */
    private void switchDayAndNight() {
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (isNightMode) {
            WaRecordApi.record("382", OPERATE_NIGHT_MODE);
        } else {
            WaRecordApi.record("382", OPERATE_DAY_MODE);
        }

        // 隐藏设置面板
        if (mSettingService != null) {
            mSettingService.closeSettingView();
        }

        // Posting on the switch view runs the work on the UI thread after the delay. Both
        // references are checked again inside, because they may change before the runnable runs.
        mDayNightSwitchImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更改背景模式，即夜间和白天模式
                if (mSettingViewListener != null) {
                    mSettingViewListener.changeNightMode();
                }

                // 更新各个组件皮肤
                if (mSettingService != null) {
                    mSettingService.updateView();
                }
            }
        }, NIGHT_MODE_SWITCH_DELAY);
    }

    /**
     * 设置组件皮肤
     */
    public void setComponentSkin() {
        // Reads the mode once and picks the day or night drawable or color for each child, so
        // calling this after the mode flips reskins the whole panel.
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        // 阅读页底部设置按钮的皮肤显示
        mCatalogItemView.setViewData(
                isNightMode ? R.drawable.reader_catalog_selector_night
                        : R.drawable.reader_catalog_selector_day, R.string.reader_bottom_setting_catalog);
        mStyleItemView.setViewData(
                isNightMode ? R.drawable.reader_fontstyle_selector_night
                        : R.drawable.reader_fontstyle_selector_day, R.string.reader_bottom_setting_style);
        mBrightnessItemView.setViewData(
                isNightMode ? R.drawable.reader_brightness_selector_night
                        : R.drawable.reader_brightness_selector_day, R.string.reader_bottom_setting_brightness);
        mMoreSettingItemView.setViewData(
                isNightMode ? R.drawable.reader_more_selector_night
                        : R.drawable.reader_more_selector_day, R.string.reader_bottom_setting_more);

        // 阅读页下一章、上一章按钮的皮肤设置
        mPrevBtnIV.setImageDrawable(AlphaSelectorDrawableWrapper.wrap(
                isNightMode ? R.drawable.reader_left_arrow_selector_night
                        : R.drawable.reader_left_arrow_selector_day));
        mNextBtnIV.setImageDrawable(AlphaSelectorDrawableWrapper.wrap(
                isNightMode ? R.drawable.reader_right_arrow_selector_night
                        : R.drawable.reader_right_arrow_selector_day));

        Drawable thumbNail = getResources().getDrawable(
                isNightMode ? R.drawable.reader_icon_progress_thumb_night
                        : R.drawable.reader_icon_progress_thumb_day);
        Drawable progressDrawable = getResources().getDrawable(isNightMode ? R.drawable.reader_seekbar_style_night
                : R.drawable.reader_seekbar_style_day);
        // getDrawable may return null, and then the current thumb stays. Intrinsic-size bounds are
        // set before setThumb so the thumb has a size to draw at.
        if (thumbNail != null) {
            thumbNail.setBounds(new Rect(0, 0, thumbNail.getIntrinsicWidth(), thumbNail.getIntrinsicHeight()));
            mJumpChapterSeekBar.setThumb(thumbNail);
        }
        // The old progress drawable's bounds are copied onto the new one so the track keeps its
        // position and size rather than starting with empty bounds.
        Rect mBounds = mJumpChapterSeekBar.getProgressDrawable().getBounds();
        mJumpChapterSeekBar.setProgressDrawable(progressDrawable);
        mJumpChapterSeekBar.getProgressDrawable().setBounds(mBounds);

        mResetLL.setBackgroundResource(isNightMode ? R.drawable.reader_btn_common_bg_night
                : R.drawable.reader_btn_common_bg_day);
        if (isNightMode) {
            mChapterNameTV.setTextColor(mContext.getResources().getColor(R.color.reader_jumpchapter_reset_txt_dark));
        } else {
            mChapterNameTV.setTextColor(mContext.getResources().getColor(R.color.reader_jumpchapter_reset_txt_day));
        }
        mJumpChapterBackIV
                .setImageResource(isNightMode ? R.drawable.reader_menu_jumpback_night_selector
                        : R.drawable.reader_menu_jumpback_day_selector);
        if (isNightMode) {
            mJumpChapterBackIV
                    .setBackgroundColor(mContext.getResources().getColor(R.color.reader_jumpchapter_reset_btn_dark));
        } else {
            mJumpChapterBackIV
                    .setBackgroundColor(mContext.getResources().getColor(R.color.reader_jumpchapter_reset_btn_day));
        }

        // The switch shows the mode it would turn to: the day icon at night and the dark icon by
        // day.
        mDayNightSwitchImageView.setImageResource(isNightMode ? R.drawable.to_day_0001 : R.drawable.to_dark_0001);

        requestLayout(); // 重新测量布局
    }

    /**
     * 设置背景颜色
     */
    public void setBackImage() {
        // Colors the settings row and the jump row with the title background for the current mode,
        // then reskins all children through setComponentSkin.
        int mBackColor;
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (isNightMode) {// 夜间
            mBackColor = mContext.getResources().getColor(R.color.title_bg_night);
        } else {
            mBackColor = mContext.getResources().getColor(R.color.title_bg_day);
        }

        mBottomSettingView
                .setBackgroundColor(mBackColor);
        mJumpChapterLL
                .setBackgroundColor(mBackColor);

        setComponentSkin();

    }

    /**
     * 设置章节名称
     */
    private void setChapterName(String chapterName) {
        // The reset row holding the chapter tip is hidden whenever the panel goes GONE, so any new
        // tip must show it again.
        if (!mResetLL.isShown()) {
            mResetLL.setVisibility(View.VISIBLE);
        }
        mChapterNameTV.setText(chapterName);
    }

    private void initView(Context context) {
        // Inflates into this view itself, so the ids below are found among its own children. Every
        // field filled here is later used without a null check.
        LayoutInflater.from(context).inflate(R.layout.reader_bottom, this);
        // 获取子视图引用
        mJumpChapterSeekBar = (SeekBar) findViewById(R.id.sb_jumpchapter);

        mBottomSettingView = (LinearLayout) findViewById(R.id.ll_setting);
        mJumpChapterLL = (LinearLayout) findViewById(R.id.ll_chapterJump);

        mPrevBtn = (RelativeLayout) findViewById(R.id.rl_btn_prev);
        mNextBtn = (RelativeLayout) findViewById(R.id.rl_btn_next);

        mResetLL = (LinearLayout) findViewById(R.id.ll_view_menu_bottom_reset);
        mChapterNameTV = (TextView) findViewById(R.id.ll_view_menu_bottom_chapter_name);
        mJumpChapterBackIV = (ImageView) findViewById(R.id.ll_view_menu_bottom_chapter_jumpback);

        mCatalogItemView = (SettingItemView) findViewById(R.id.siv_catalog);
        mStyleItemView = (SettingItemView) findViewById(R.id.siv_fontstyle);
        mBrightnessItemView = (SettingItemView) findViewById(R.id.siv_brightness);
        mMoreSettingItemView = (SettingItemView) findViewById(R.id.siv_more);

        mPrevBtnIV = (ImageView) findViewById(R.id.btn_prev);
        mNextBtnIV = (ImageView) findViewById(R.id.btn_next);

        mDayNightSwitchImageView = (ImageView) findViewById(R.id.reader_day_night_switch);
    }

    /**
     * Event values sent under event id 382 with WaRecordApi, alongside the menu, mode and seek-bar
     * events.
     */
    private static final String CATALOG_ITEM_PREV = "7"; // 上一章按钮
    private static final String CATALOG_ITEM_NEXT = "6"; // 下一章按钮
    private static final String CATALOG_ITEM_REBACK = "9"; // 跳章后返回按钮

    @Override
    public void onClick(View v) { // 上一章、下一章按钮的点击事件
        // The order matters. The index before the jump is saved first, then the jump runs, then
        // the tip and the new index are read. If the index did not change, for example previous at
        // the first chapter, the two match and the back button is disabled again.
        if (mPrevBtn == v) {
            dealBeforeJumpChapterOperation();
            if (mSettingViewListener != null) {
                mSettingViewListener.jumpPreChapter();
            }
            updateProgressTips();
            if (mSettingViewListener != null) {
                mJumpCurrentCatalogIndex = mSettingViewListener.getCurrentCatalogIndex();
            }
            dealLastChapterIndexEqualsCurChapterIndex();

            WaRecordApi.record("382", CATALOG_ITEM_PREV);
        } else if (mNextBtn == v) { // 下一章
            dealBeforeJumpChapterOperation();
            if (mSettingViewListener != null) {
                mSettingViewListener.jumpNextChapter();
            }
            updateProgressTips();
            if (mSettingViewListener != null) {
                mJumpCurrentCatalogIndex = mSettingViewListener.getCurrentCatalogIndex();
            }
            dealLastChapterIndexEqualsCurChapterIndex();

            WaRecordApi.record("382", CATALOG_ITEM_NEXT);
        } else if (mJumpChapterBackIV == v) {
            revertToLastProgress(); // 返回上次调整的章节
            WaRecordApi.record("382", CATALOG_ITEM_REBACK);
        }
    }

    /**
     * 更新进度提示信息
     */
    private void updateProgressTips() {
        // Each step of the getter chain is checked; if any step is null, the tip keeps its old
        // text.
        if (mSettingViewListener != null && mSettingViewListener.getBookInfo() != null
                && mSettingViewListener.getBookInfo().getCurChapter() != null) {
            // 更新提示消息
            String chapterName = mSettingViewListener.getBookInfo().getCurChapter().getName();
            setChapterName(chapterName);
        }
    }

    private void hideDayDarkImage() {
        mDayNightSwitchImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * 返回上次阅读页面的进度
     */
    private void revertToLastProgress() {
        // Runs only when a jump was recorded. After jumping back, the seek bar is set from the
        // listener's read percent; for example, 0.4 gives round(1000 * 0.4) = 400, and negative
        // results are clamped to 0. The back state is then cleared, so a second tap does nothing.
        if (mJumpLastCatalogIndex >= 0 && mSettingViewListener != null) {
            // 调整到上一次阅读的章节
            mSettingViewListener.jumpSpecifiedCatalogIndex(mJumpLastCatalogIndex);
            // 章节比例跳转设置进度条位置
            float percent = mSettingViewListener.getReadPercent();
            int progress = Math.round(mJumpChapterSeekBar.getMax() * percent);
            mJumpChapterSeekBar.setProgress(progress <= 0 ? 0 : progress);
            // 更新进度提示
            updateProgressTips();
            // 设置返回按钮不可用
            setTipBackViewDisable();
        }
    }

    /**
     * Resets both indexes to -1, and both disables the button and detaches its click listener, so
     * it ignores taps until the next jump or drag attaches it again.
     */
    private void setTipBackViewDisable() {
        mJumpLastCatalogIndex = -1;
        mJumpCurrentCatalogIndex = -1;
        mJumpChapterBackIV.setEnabled(false);
        mJumpChapterBackIV.setOnClickListener(null);
    }

    /**
     * Maps each of the four menu items to its MENU_ constant for the setting service; taps on any
     * other view are ignored.
     */
    OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (mMoreSettingItemView == v) {
                if (mSettingService != null) {
                    mSettingService.onMenuItemClick(MENU_MORE_SETTING);
                }
            } else if (mCatalogItemView == v) {
                if (mSettingService != null) {
                    mSettingService.onMenuItemClick(MENU_CATALOG);
                }
            } else if (mStyleItemView == v) {
                if (mSettingService != null) {
                    mSettingService.onMenuItemClick(MENU_FONTSTYLE);
                }
            } else if (mBrightnessItemView == v) {
                if (mSettingService != null) {
                    mSettingService.onMenuItemClick(MENU_BRIGTNESS);
                }
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the tip; setProgress calls from code arrive with fromUser false
        // and leave it alone. With max 1000, progress 730 becomes 0.73.
        if (fromUser) {
            int id = seekBar.getId();
            if (id == R.id.sb_jumpchapter) {
                float percent = (float) progress / seekBar.getMax();
                updateProgressTips(percent);
            }
        }
    }

    public void updateProgressTips(float percent) {
        if (mSettingViewListener != null) {
            String chapterName = mSettingViewListener.getChapterNameByPercent(percent);
            setChapterName(chapterName);
        }
        hideDayDarkImage();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // When a drag starts, the index being read is captured as the current index and the back
        // button is armed, so onStopTrackingTouch can copy that index into the last index.
        if (R.id.sb_jumpchapter == seekBar.getId() && mSettingViewListener != null) {
            mJumpCurrentCatalogIndex = mSettingViewListener.getCurrentCatalogIndex();
            mJumpChapterBackIV.setEnabled(true);
            mJumpChapterBackIV.setOnClickListener(this);
            int progress = seekBar.getProgress();
            float percent = (float) progress / seekBar.getMax();
            updateProgressTips(percent);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (R.id.sb_jumpchapter == seekBar.getId()) {
            // 比例计算
            if (mSettingViewListener != null) {
                int progress = seekBar.getProgress();
                float percent = (float) progress / seekBar.getMax();
                // 比较章节索引，当前章节和最新章节
                int index = mSettingViewListener.getChapterIndexByViewPercent(percent);
                // The index captured when the drag started becomes the return point, and the
                // listener jumps only when the chapter under the bar differs. For example,
                // dragging from chapter 3 into chapter 7 jumps and keeps 3 for the back button. A
                // drag within chapter 3 leaves both indexes at 3, and the check below disables the
                // button.
                mJumpLastCatalogIndex = mJumpCurrentCatalogIndex; // 记录当前章节索引
                if (mJumpLastCatalogIndex != index) {
                    // 跳转比例
                    mJumpCurrentCatalogIndex = mSettingViewListener.jumpSpecifiedChapterPercent(percent);
                }
            }
            dealLastChapterIndexEqualsCurChapterIndex();
            // record
            WaRecordApi.record("382", "8");
        }
    }

    /**
     * 如果上一次章节索引和当前章节索引相等，则将其置为无效
     */
    private void dealLastChapterIndexEqualsCurChapterIndex() {
        // 如果章节索引没有变化，则直接将后退按钮置为无效
        if (mJumpLastCatalogIndex == mJumpCurrentCatalogIndex) {
            setTipBackViewDisable();
        }
    }

    /**
     * 跳章前的操作
     */
    private void dealBeforeJumpChapterOperation() {
        // 隐藏夜间模式切换图标
        hideDayDarkImage();
        // Arms the back button before the jump; dealLastChapterIndexEqualsCurChapterIndex disarms
        // it afterwards if the index did not move.
        mJumpChapterBackIV.setEnabled(true);
        mJumpChapterBackIV.setOnClickListener(this);

        if (mSettingViewListener != null) {
            mJumpLastCatalogIndex = mSettingViewListener.getCurrentCatalogIndex();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going GONE also hides the chapter tip row, so reopening the panel does not show an old
        // tip; INVISIBLE or VISIBLE leave that row as it is.
        if (View.GONE == visibility) {
            mResetLL.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否可以选章
     */
    public void setJumpChapterEnable(boolean enabled) {
        // Covers only the previous, next and seek bar controls; the jump-back button is not
        // touched here.
        mPrevBtn.setEnabled(enabled);
        mNextBtn.setEnabled(enabled);
        mJumpChapterSeekBar.setEnabled(enabled);
    }

    /**
     * 设置跳章进度
     */
    public void setJumpChapterProgress() {
        // 设置跳章进度
        if (mSettingViewListener != null) {
            // Converts the read percent to a bar position between 0 and 1000, rounding it and
            // clamping negatives to 0.
            float percent = mSettingViewListener.getReadPercent();
            int progress = Math.round(mJumpChapterSeekBar.getMax() * percent);
            mJumpChapterSeekBar.setProgress(progress <= 0 ? 0 : progress);
        }
    }

    public void setSubComponentShow() {
        // Brings back the day/night switch that jumps and drags hide with INVISIBLE.
        if (!mDayNightSwitchImageView.isShown()) {
            mDayNightSwitchImageView.setVisibility(VISIBLE);
        }
    }
}
