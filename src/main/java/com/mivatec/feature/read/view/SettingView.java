/*
 * Builds the reader's settings overlay: a top bar, a bottom tab row, and a font-size slider panel.
 * show() brings in both bars at full height. showForEndPage() shows only the top bar at
 * wrap-content height and sets fullScreen, so dismiss() does nothing until hide() clears it.
 * Animation end listeners hide the panels, and each show or hide toggles the host window's
 * full-screen flag, so the context must be a BaseActivity. Choices go to ReaderSettings where
 * relevant and to a ReadActionListener, and the buy red dot follows RedDotManager for one key.
 */
package com.mivatec.feature.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivatec.feature.EditableInterface;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.util.ScreenshotFader;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.reddot.IRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeStateObserver;
import com.melnetro.android.utils.DeviceUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingView extends RelativeLayout implements RedDotNodeStateObserver {

    private View mRootView;
    private View topContainer, topLine, sizeContainer, sizeContainerBg, bottomContainer, bottomTabContainer,
            topShadow, buyContainer, buyLine, buyRedPoint;

    private ImageView backView;
    private ImageView sizeSmall;
    private ImageView sizeBig;

    private TextView shareView;
    private TextView titleView;
    private TextView catalogTab;
    private TextView nightTab;
    private TextView playTab;
    private TextView collectView;
    private TextView buyView;

    private SeekBar seekBar;

    private Context mContext;

    /**
     * Null-checked at every use, so the overlay works without it, but then the buy entry stays
     * hidden and only the size and night tabs take effect.
     */
    private ReadActionListener listener;
    private Animation topInAnim;
    private Animation bottomOutAnim;
    private Animation topOutAnim;
    private Animation topOutEndAnim;
    private Animation bottomInAnim;
    private TextView sizeTab;
    /**
     * True only between showForEndPage() and hide(). While set, dismiss() is ignored and collect
     * taps are recorded as the end-page event.
     */
    private boolean fullScreen = false;
    /**
     * Text size level captured in show() and compared on dismiss() to decide whether a font-size
     * change event is recorded.
     */
    private int fontSizeOnShow;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAnimations();
        initView();
        setupDefaults();
    }

    /**
     * Each field holds its own Animation instance, so a listener fires only for the view that
     * instance runs on. topOutEndAnim loads the same resource as topOutAnim but carries the
     * size-panel hide listener, which keeps the bottom container's exit from also hiding the size
     * panel.
     */
    private void initAnimations() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_bottom_in);
        }
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_bottom_out);
        }

        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_in);
        }
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_out);
        }
        if (topOutEndAnim == null) {
            topOutEndAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.setting_anim_top_out);
        }

        bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top bar's exit is what finally hides all panels and the overlay. This also
                // hides the bottom container, whose exit animation has no listener.
                hideAll();
            }
        });

        topOutEndAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Completes the size panel's exit by removing it from layout once its animation
                // ends.
                hideSizePanel();
            }
        });
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.md_view_reader_setting, this);
        mRootView = findViewById(R.id.reader_setting_root);
        topContainer = findViewById(R.id.top_container);
        bottomContainer = findViewById(R.id.bottom_container);
        backView = (ImageView) findViewById(R.id.top_left_back);
        collectView = (TextView) findViewById(R.id.top_collect);
        shareView = (TextView) findViewById(R.id.top_share);
        buyView = (TextView) findViewById(R.id.top_buy);
        titleView = (TextView) findViewById(R.id.top_title);
        buyRedPoint = findViewById(R.id.top_buy_red_point);
        buyContainer = findViewById(R.id.top_buy_container);
        topLine = findViewById(R.id.top_line);
        buyLine = findViewById(R.id.top_buy_line);

        bottomTabContainer = findViewById(R.id.bottom_tab_container);
        catalogTab = (TextView) findViewById(R.id.bottom_tab_catalog);
        sizeTab = (TextView) findViewById(R.id.bottom_tab_size);
        nightTab = (TextView) findViewById(R.id.bottom_tab_night);

        playTab = (TextView) findViewById(R.id.bottom_tab_play);

        sizeContainer = findViewById(R.id.bottom_size_container);
        sizeContainerBg = findViewById(R.id.bottom_size_container_bg);
        sizeSmall = (ImageView) findViewById(R.id.bottom_size_small);
        sizeBig = (ImageView) findViewById(R.id.bottom_size_big);
        seekBar = (SeekBar) findViewById(R.id.bottom_seek_bar);
        topShadow = findViewById(R.id.bottom_top_shadow);

        // A tap that lands on the root view itself goes through clickListener to dismiss().
        mRootView.setOnClickListener(clickListener);

        // Starts hidden; show() or showForEndPage() makes it visible.
        setVisibility(GONE);

        bindClickListeners();

        // The top bar grows by the status bar height, both as top padding and in its layout
        // height, so its content sits below the status bar without losing room. For example, 144
        // px plus a 72 px status bar gives 216 px.
        int statusBarHeight = ActionBar.getStatusBarHeight(mContext);
        topContainer.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams topLp = topContainer.getLayoutParams();
        topLp.height += statusBarHeight;

        // Paired with the unregister call in onDestroy().
        registerRedDot();
    }

    private void bindClickListeners() {
        backView.setOnClickListener(clickListener);
        collectView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        buyView.setOnClickListener(clickListener);
        catalogTab.setOnClickListener(clickListener);
        sizeTab.setOnClickListener(clickListener);
        nightTab.setOnClickListener(clickListener);
        playTab.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The SeekBar is zero-based while text size levels start at 1, so progress 2 is
                // saved as level 3; applyTheme() applies the reverse offset. Saving only on
                // release means intermediate drag positions are never persisted.
                int fontLevel = seekBar.getProgress();
                fontLevel++;
                LogUtils.e("SettingView", "size level changed: " + fontLevel);

                // Persisted before the listener is told, so a listener that reads ReaderSettings
                // sees the new level.
                ReaderSettings.getInstance(mContext).setTextSizeLevel(fontLevel);
                if (listener != null) {
                    listener.onTextSizeLevelChanged(fontLevel);
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView() binds it.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mRootView) {
                dismiss();
            } else {
                handleClick(v);
            }

        }
    };

    /**
     * The framework marks a view clickable even when the click listener is null, so touches on the
     * overlay are consumed rather than reaching views underneath.
     */
    private void setupDefaults() {
        setOnClickListener(null);
        applyTheme();
    }

    /**
     * Reads night mode and text size level from ReaderSettings and reapplies every colour, icon
     * and the slider position. It can therefore be called again after either setting changes, as
     * toggleNightMode() does.
     */
    public void applyTheme() {
        Resources resources = mContext.getResources();
        boolean isNight = ReaderSettings.getInstance(mContext).isNightMode();
        int textSize = ReaderSettings.getInstance(mContext).getTextSizeLevel();
        int bgColor = resources.getColor(isNight ? R.color.reader_bg_color_night : R.color.reader_bg_color_day);

        ColorStateList textColorSelector = getResources().getColorStateList(isNight ? R.color
                .text_color_read_setting_night_selector : R.color.text_color_read_setting_day_selector);
        ColorStateList textColorTitleSelector = getResources().getColorStateList(isNight ? R.color
                .text_color_read_setting_night_selector : R.color.common_text_black_color);

        topContainer.setBackgroundColor(bgColor);
        sizeContainerBg.setBackgroundColor(bgColor);
        bottomTabContainer.setBackgroundColor(bgColor);

        backView.setImageResource(isNight ? R.drawable.img_action_bar_back_night : R.drawable.img_action_bar_back_n);

        collectView.setTextColor(textColorSelector);
        shareView.setTextColor(textColorSelector);
        buyView.setTextColor(textColorSelector);
        titleView.setTextColor(textColorTitleSelector);

        int lineColor = resources.getColor(isNight ? R.color.reader_line_color_setting_night : R.color
                .reader_line_color_setting_day);
        topLine.setBackgroundColor(lineColor);
        buyLine.setBackgroundColor(lineColor);
        buyRedPoint.setAlpha(isNight ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);

        int tabCatalogResIcon = isNight ? R.drawable.reader_icon_tab_catalog_night : R.drawable.reader_icon_tab_catalog_day;
        catalogTab.setTextColor(textColorSelector);
        catalogTab.setCompoundDrawablesWithIntrinsicBounds(0, tabCatalogResIcon, 0, 0);

        int tabSizeResIcon = isNight ? R.drawable.reader_icon_tab_size_night : R.drawable.reader_icon_tab_size_day;
        sizeTab.setTextColor(textColorSelector);
        sizeTab.setCompoundDrawablesWithIntrinsicBounds(0, tabSizeResIcon, 0, 0);

        int tabNightResIcon = isNight ? R.drawable.reader_icon_tab_day_night : R.drawable.reader_icon_tab_night_day;
        nightTab.setTextColor(textColorSelector);
        // The night tab names the mode it switches to: it reads day while in night mode and night
        // while in day mode.
        nightTab.setText(resources.getString(isNight ? R.string.day : R.string.night));
        nightTab.setCompoundDrawablesWithIntrinsicBounds(0, tabNightResIcon, 0, 0);

        int tabPlayResIcon = isNight ? R.drawable.reader_icon_tab_play_night : R.drawable.reader_icon_tab_play_day;
        playTab.setTextColor(textColorSelector);
        playTab.setCompoundDrawablesWithIntrinsicBounds(0, tabPlayResIcon, 0, 0);

        // The small and big size markers beside the slider reuse the size tab icon.
        sizeSmall.setImageResource(tabSizeResIcon);
        sizeBig.setImageResource(tabSizeResIcon);
        // Levels are 1-based and the slider 0-based, so level 3 puts the thumb at position 2.
        seekBar.setProgress(textSize - 1);
        int seekbarBgResId = isNight ? R.drawable.reader_bg_setting_seekbar_night : R.drawable
                .reader_bg_setting_seekbar_day;
        int seekbarThumbResId = isNight ? R.drawable.reader_bg_setting_seekbar_thumb_night : R.drawable
                .reader_bg_setting_seekbar_thumb_day;
        seekBar.setProgressDrawable(resources.getDrawable(seekbarBgResId));
        seekBar.setThumb(resources.getDrawable(seekbarThumbResId));
        topShadow.setBackgroundResource(isNight ? R.drawable.shadow_setting_top_night_shape : R.drawable.shadow_setting_top_shape);
        applyStatusBarTheme();
    }

    private void hideAll() {
        topContainer.setVisibility(View.GONE);
        sizeContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        setVisibility(GONE);
    }

    private void hideSizePanel() {
        sizeContainer.setVisibility(View.GONE);
    }

    public void setSettingListener(ReadActionListener settingListener) {
        listener = settingListener;
    }

    /**
     * Each bar animates in only if it is not already on screen, so repeated calls do not replay
     * the entrance. The bottom bar uses topInAnim and the top bar uses bottomInAnim.
     */
    public void show() {
        if (!bottomContainer.isShown()) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(topInAnim);
        }
        if (!topContainer.isShown()) {
            topContainer.setVisibility(View.VISIBLE);
            topContainer.startAnimation(bottomInAnim);
        }
        setStatusBarVisible(true);
        setVisibility(VISIBLE);

        // Resets everything showForEndPage() changes: size panel closed, share visible, title
        // hidden, separator shown, and root clickable again.
        sizeContainer.setVisibility(GONE);
        shareView.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
        topLine.setVisibility(VISIBLE);

        mRootView.setClickable(true);
        // Restores full height after showForEndPage switched the root and the overlay to wrap content.
        mRootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Layout params can be null before the view is attached, hence the check; showForEndPage()
        // dereferences them without one.
        ViewGroup.LayoutParams combineLayoutParams = getLayoutParams();
        if (combineLayoutParams != null) {
            combineLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(combineLayoutParams);
        }

        // The buy entry appears only when a listener reports buy info, and making it visible
        // refreshes the red dot.
        setBuyVisible(listener != null && listener.hasBuyBookInfo());

        // 记录初始字体大小
        fontSizeOnShow = ReaderSettings.getInstance(mContext).getTextSizeLevel();
    }

    /**
     * 上报字体大小的改变
     */
    private void reportFontSizeChange() {
        // An event is recorded only when the level differs from the one captured in show(). For
        // example, level 2 on show and 4 on dismiss records level 4, while returning to 2 records
        // nothing.
        int fontSize = ReaderSettings.getInstance(mContext).getTextSizeLevel();
        if (fontSizeOnShow != fontSize) {
            Map<String, String> args = new HashMap<>();
            args.put("level", String.valueOf(fontSize));
            UTRecordApi.record("page_read", "readingpage_panel_fontsize_level", args);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Requires layout params on this view, since they are used without a null check. Switches to
     * top-bar-only mode: both heights wrap content and the bottom bar is gone. The root stops
     * being clickable, so taps on it no longer dismiss. Share, separator and buy are hidden and
     * the title is shown, and fullScreen makes dismiss() a no-op.
     */
    public void showForEndPage() {
        ViewGroup.LayoutParams rootLayoutParams = mRootView.getLayoutParams();
        mRootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRootView.setLayoutParams(rootLayoutParams);
        ViewGroup.LayoutParams combineLayoutParams = getLayoutParams();
        combineLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(combineLayoutParams);
        if (!topContainer.isShown()) {
            topContainer.setVisibility(View.VISIBLE);
            topContainer.startAnimation(bottomInAnim);
        }
        setStatusBarVisible(true);
        setVisibility(VISIBLE);
        bottomContainer.setVisibility(GONE);
        mRootView.setClickable(false);
        shareView.setVisibility(GONE);
        topLine.setVisibility(GONE);
        buyContainer.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        fullScreen = true;
    }

    /**
     * Unlike dismiss(), this works in either mode and clears fullScreen. Only the top bar is
     * animated out, and its end listener hides everything else; no font-size event is recorded
     * here.
     */
    public void hide() {
        fullScreen = false;
        if (topContainer.isShown()) {
            topContainer.startAnimation(bottomOutAnim);
        }
        hideDelayed(false, 200);
    }

    /**
     * Opening makes the panel visible before its entrance runs. Closing leaves it visible until
     * topOutEndAnim ends and hideSizePanel() removes it.
     */
    private void toggleSizePanel() {
        if (sizeContainer.isShown()) {
            sizeContainer.startAnimation(topOutEndAnim);
        } else {
            sizeContainer.setVisibility(VISIBLE);
            sizeContainer.startAnimation(topInAnim);
        }
    }

    /**
     * Flips and persists the mode first so applyTheme() reads the new value, then notifies the
     * listener.
     */
    private void toggleNightMode() {
        boolean isNightMode = !ReaderSettings.getInstance(mContext).isNightMode();
        ReaderSettings.getInstance(mContext).setNightMode(isNightMode);
        applyTheme();
        if (listener != null) {
            listener.onNightModeChanged(isNightMode);
        }

    }

    /**
     * Only containers currently on screen are animated; hideAll() is triggered by the end of the
     * top bar's exit animation.
     */
    private void hidePanels() {
        if (topContainer.isShown()) {
            topContainer.startAnimation(bottomOutAnim);
        }
        if (bottomContainer.isShown()) {
            bottomContainer.startAnimation(topOutAnim);
        }
    }

    /**
     * Ignored in end-page mode. Otherwise it animates the bars out, hides the status bar after 200
     * ms and records a font-size event if the level changed since show().
     */
    public void dismiss() {
        if (!fullScreen) {
            hidePanels();
            hideDelayed(false, 200);
            reportFontSizeChange();
        }
    }

    /**
     * The selected state feeds the colour state list set on this view in applyTheme().
     */
    public void setCollected(boolean favor) {
        int strId = favor ? R.string.collected : R.string.collect;
        collectView.setText(strId);
        collectView.setSelected(favor);
    }

    public void setBuyVisible(boolean visible) {
        buyContainer.setVisibility(visible ? VISIBLE : GONE);

        if (visible) {
            updateRedDot();
        } else {
            buyContainer.setVisibility(GONE);
        }
    }

    /**
     * The size and night tabs work without a listener; every other target needs one. The night
     * toggle first fades a screenshot over 280 ms, which requires the context to be an Activity.
     */
    private void handleClick(View target) {
        if (target == sizeTab) {
            toggleSizePanel();
            UTRecordApi.record("page_read", "readingpage_panel_fontsize");
        } else if (target == nightTab) {
            ScreenshotFader.fadeOutScreenshot((Activity) mContext, 280);
            toggleNightMode();
            UTRecordApi.record("page_read", "readingpage_panel_night");
        }
        if (listener != null) {
            if (target == backView) {
                listener.onBackClick();
            } else if (target == collectView) {
                listener.toggleCollect();
                // The same collect tap is counted as an end-page or a panel event depending on the
                // current mode.
                if(isFullScreen()){
                    UTRecordApi.record("page_read", "readingpage_end_collection");
                }else{
                    UTRecordApi.record("page_read", "readingpage_panel_collection");
                }
            } else if (target == shareView) {
                listener.doShareBook();
                UTRecordApi.record("page_read", "readingpage_panel_share");
            } else if (target == catalogTab) {
                listener.onCatalogClick();
                UTRecordApi.record("page_read", "readingpage_panel_catalog");
            } else if (target == playTab) {
                listener.onPlayClick();
                UTRecordApi.record("page_read", "readingpage_panel_player");
            } else if (target == buyView) {
                listener.doBuyBook();
            }
        }
    }

    /**
     * The status bar colour matches the reader background in both modes. The night status bar
     * style is applied only on devices without a navigation bar.
     */
    private void applyStatusBarTheme() {
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        Resources resources = mContext.getResources();
        int statusBarColor = resources.getColor(isNightMode ? R.color.reader_bg_color_night : R.color
                .reader_bg_color_day);
        BaseActivity activity = (BaseActivity) mContext;
        if (isNightMode) {
            if (!DeviceUtils.checkDeviceHasNavigationBar(activity)) {
                EditableInterface.setNightStatusBar(activity);
            }
            EditableInterface.setStatusBarColor(activity, statusBarColor, 0);
        } else {
            EditableInterface.setDayStatusBar(activity);
            EditableInterface.setStatusBarColor(activity, statusBarColor, 0);
        }
    }

    /**
     * Posted to the main handler, so the window change runs on the UI thread after the delay. The
     * posted call is not cancelled by a later show().
     */
    private void hideDelayed(final boolean show, long delay) {
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setStatusBarVisible(show);
            }
        }, delay);
    }

    private void setStatusBarVisible(boolean visible) {
        if (visible) {
            showStatusBar();
        } else {
            hideStatusBar();
        }
    }

    private void hideStatusBar() {
        BaseActivity activity = (BaseActivity) mContext;
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // OR sets only the full-screen bit and leaves the other window flags intact. The change
        // takes effect only through setAttributes().
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
    }

    private void showStatusBar() {
        BaseActivity activity = (BaseActivity) mContext;
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // AND with the complement clears only the full-screen bit, leaving the other window flags
        // as they were.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * Unregisters the observer added during construction for the buy red dot key; call it when the
     * host is being destroyed.
     */
    public void onDestroy() {
        RedDotManager.getInstance().unregisterStateObserver(REDDOT_KEY_FOR_READ_BOOK_PURCHASE, this);
    }


    /**
     * --------------------------小红点-------------------------
     */
    private final static String REDDOT_KEY_FOR_READ_BOOK_PURCHASE = "buy_book";

    private void registerRedDot() {
        RedDotManager.getInstance().registerStateObserver(REDDOT_KEY_FOR_READ_BOOK_PURCHASE, this);
    }

    /**
     * Shows the buy red dot only while RedDotManager reports a new flag for the buy key, and
     * returns that flag.
     */
    private boolean updateRedDot() {

        boolean isNewFlag = RedDotManager.getInstance().hasNewFlag(REDDOT_KEY_FOR_READ_BOOK_PURCHASE, false);
        buyRedPoint.setVisibility(isNewFlag ? VISIBLE : GONE);

        return isNewFlag;

    }

    @Override
    public void onStateChanged(IRedDotNode node, boolean isNewNode) {
        // Changes for other keys are ignored, so only buy red dot updates refresh this view.
        if (REDDOT_KEY_FOR_READ_BOOK_PURCHASE.equals(node.getKey())) {
            updateRedDot();
        }
    }
}
