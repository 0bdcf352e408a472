/*
 * Builds the audio player page's top bar (back, collect, share, buy) and bottom action row
 * (catalog, download, read, sleep timer, speed) from one inflated layout. Each tap goes to the
 * PlayerViewCallback set with setActionViewListener, and most taps also record an analytics event.
 * Playback-side changes come back through the PlayerStateCallback methods, which update the timer
 * label, the collect label and the download icon. After construction only the back button is
 * wired; showActions makes collect and share visible, wires the other buttons and asks the handler
 * to load their state. Speed and timer choices come from bottom-sheet dialogs that are built on
 * first use and then reused, while the buy button's red dot follows the red-dot key "buy_book"
 * from construction until onDestroy.
 */
package com.mivatec.feature.player.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.book.view.DownloadAnimLoader;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.player.callback.PlayerStateCallback;
import com.mivatec.feature.player.callback.PlayerViewCallback;
import com.mivatec.feature.player.controller.PlayerAnimHelper;
import com.mivatec.feature.player.timer.SleepTimerManager;
import com.mivatec.feature.player.option.PlayerOption;
import com.mivatec.feature.player.option.SleepOption;
import com.mivatec.feature.player.option.SpeedOption;
import com.mivatec.feature.player.sheet.SheetView;
import com.mivatec.feature.read.ReadDataManager;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.ui.reddot.IRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeStateObserver;
import com.melnetro.android.utils.TimeUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音播放页操作区，底部操作图标及点击事件处理
 * 顶部控制按钮及点击事件处理
 */
public class PlayerActionView extends RelativeLayout implements View.OnClickListener,
        PlayerStateCallback, RedDotNodeStateObserver {

    /**
     * Host activity, used to inflate the tip popup, build the dialogs and sheets, and convert dp
     * sizes.
     */
    private Activity mActivity;
    private ReadDataManager mDataController;
    /**
     * Starts false, so a first applyNightMode(false) changes nothing and the day resources from
     * the layout stay in place.
     */
    private boolean mIsNightMode;

    private View catalogContainer;                // 目录按钮容器
    private View downloadContainer;                // 下载按钮容器
    private View readContainer;                    // 阅读按钮容器
    private View timerContainer;                   // 定时按钮容器
    private View speedContainer;                   // 倍速按钮容器

    private ImageView catalogIcon;                 // 目录按钮图标
    private ImageView readIcon;                    // 阅读按钮图标
    private TextView catalogText;                 // 目录按钮文字
    private TextView downloadText;                 // 下载按钮文字
    private TextView readText;                    // 阅读按钮文字

    /**
     * Created lazily by showTimerDialog together with timerOptionView; while it is null, neither
     * of them exists.
     */
    private AlertDialog timerDialog;
    private SheetView timerOptionView;       // 定时选项菜单
    private AlertDialog speedDialog;                 // 倍速选择对话框
    private SheetView speedOptionView;       // 倍速选项菜单
    private LottieAnimationView timerIcon;
    private TextView timerText;
    private LottieAnimationView speedIcon;
    private TextView speedText;
    private LottieAnimationView downloadIcon;
    private DownloadAnimLoader downloadAnimFactory; // 下载动画控制

    /**
     * Shared reader settings that hold the persisted speed and timer option indices and the
     * night-mode flag read by the dialogs.
     */
    private ReaderSettings settings;

    private TextView collectText;                 // 收藏按钮
    private ImageView backIcon;                    // 返回按钮
    private TextView shareText;                    // 分享按钮
    private PlayerViewCallback actionHandler;        // 所有按钮点击动作的处理类
    private TextView buyBookText;                 // 购买按钮
    private View buyBookRedPoint;              // 购买按钮红点

    public PlayerActionView(Activity activity) {
        // Delegates with no attributes, for creation from code.
        this(activity, null);
    }

    public PlayerActionView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        // Settings are loaded before initViews because initViews reads the saved speed for the
        // speed label.
        settings = ReaderSettings.getInstance(activity);
        initViews(activity);
    }

    /**
     * Supplies the book id for analytics params and the collected state used by applyNightMode;
     * both code paths also work while it is unset.
     */
    public void setDataController(ReadDataManager dataController) {
        this.mDataController = dataController;
    }

    /**
     * Must be set before showActions and before any tap, because onClick and the dialog listeners
     * call it without a null check.
     */
    public void setActionViewListener(PlayerViewCallback handler) {
        this.actionHandler = handler;
    }

    /**
     * Inflates the layout into this view and looks up every child. It hides the collect, share and
     * buy buttons and the buy red dot, and wires only the back button; the remaining listeners
     * wait for showActions.
     */
    private void initViews(Activity activity) {
        this.mActivity = activity;
        LayoutInflater.from(activity).inflate(R.layout.md_view_audio_action, this, true);

        backIcon = findViewById(R.id.player_back);
        collectText = findViewById(R.id.player_collect);
        buyBookText = findViewById(R.id.player_buy_book);
        buyBookRedPoint = findViewById(R.id.player_buy_book_red_point);
        shareText = findViewById(R.id.player_share);

        catalogIcon = findViewById(R.id.player_bottom_catalog_icon);
        catalogText = findViewById(R.id.player_bottom_catalog_text);
        catalogContainer = findViewById(R.id.player_bottom_catalog_container);

        speedIcon = findViewById(R.id.player_bottom_speed_icon);
        speedText = findViewById(R.id.player_bottom_speed_text);
        speedContainer = findViewById(R.id.player_bottom_speed_container);

        timerIcon = findViewById(R.id.player_bottom_timer_icon);
        timerText = findViewById(R.id.player_bottom_timer_text);
        timerContainer = findViewById(R.id.player_bottom_timer_container);

        downloadIcon = findViewById(R.id.player_bottom_download_icon);
        downloadText = findViewById(R.id.player_bottom_download_text);
        downloadContainer = findViewById(R.id.player_bottom_download_container);

        readIcon = findViewById(R.id.player_bottom_read_icon);
        readText = findViewById(R.id.player_bottom_read_text);
        readContainer = findViewById(R.id.player_bottom_read_container);

        // 顶部区域为状态栏留出空间
        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        // The height grows by the status bar height and the same amount is added as top padding,
        // so the buttons keep their size and sit below the status bar.
        findViewById(R.id.player_top_container).getLayoutParams().height += statusBarHeight;
        findViewById(R.id.player_top_container).setPadding(0, statusBarHeight, 0, 0);

        collectText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        buyBookText.setVisibility(View.GONE);
        buyBookRedPoint.setVisibility(View.GONE);

        backIcon.setOnClickListener(this);
        downloadAnimFactory = new DownloadAnimLoader();

        // 不支持倍速时隐藏倍速按钮
        if (!PlayerHelper.isKitKatSupported()) {
            speedContainer.setVisibility(View.GONE);
        } else {
            float speed = settings.getSpeed();
            speedText.setText(getResources().getString(R.string.play_speed, String.valueOf(speed)));
        }
        // Registered here and removed again in onDestroy.
        registerRedDotObserver();
    }

    public void applyNightMode(boolean nightMode) {
        // Returns early when the mode is unchanged. Otherwise it dims the top buttons to 0.3 alpha
        // at night and swaps the icons, text colours and Lottie animations.
        if (mIsNightMode != nightMode) {
            mIsNightMode = nightMode;

            backIcon.setAlpha(mIsNightMode ? 0.3F : 1.0F);
            shareText.setAlpha(mIsNightMode ? 0.3F : 1.0F);
            buyBookText.setAlpha(mIsNightMode ? 0.3F : 1.0F);
            buyBookRedPoint.setAlpha(mIsNightMode ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);
            // The collect label's alpha depends on both the mode and the collected state, so it is
            // recomputed through onCollectedChanged when book info is available.
            if (mDataController != null && mDataController.getBookInfo() != null) {
                onCollectedChanged(mDataController.getBookInfo().isCollected());
            } else {
                collectText.setAlpha(nightMode ? 0.3F : 1.0F);
            }

            catalogIcon.setImageResource(mIsNightMode ? R.drawable.player_icon_catalog_night : R.drawable.player_icon_catalog_day);
            downloadIcon.setImageResource(mIsNightMode ? R.drawable.player_icon_download_night : R.drawable.player_icon_download_day);
            readIcon.setImageResource(mIsNightMode ? R.drawable.player_icon_read_night : R.drawable.player_icon_read_day);

            // 更新文字的颜色
            ColorStateList textColor = getResources().getColorStateList(
                    mIsNightMode ? R.color.text_color_book_action_button_night_selector : R.color.text_color_book_action_button_day_selector);
            catalogText.setTextColor(textColor);
            downloadText.setTextColor(textColor);
            readText.setTextColor(textColor);

            // The speed icon and label are restyled only when speed is supported, which matches
            // initViews hiding the speed container otherwise.
            if (PlayerHelper.isKitKatSupported()) {
                //更换倍速的动画
                speedIcon.setAnimation(PlayerAnimHelper.getChangeSpeedAnimPath(mIsNightMode));
                speedText.setTextColor(textColor);
            }
            //更换定时器的动画和文字颜色
            timerIcon.setAnimation(PlayerAnimHelper.getTimerAnimPath(mIsNightMode));
            timerText.setTextColor(textColor);
        }
    }


    public void showActions() {
        // The buy button gets its listener here but stays hidden until setBuyBookVisible shows it.
        // Calling this again only reassigns the same listeners and asks for the state once more.
        collectText.setVisibility(VISIBLE);
        shareText.setVisibility(VISIBLE);

        collectText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        buyBookText.setOnClickListener(this);

        catalogContainer.setOnClickListener(this);
        downloadContainer.setOnClickListener(this);
        readContainer.setOnClickListener(this);
        timerContainer.setOnClickListener(this);
        speedContainer.setOnClickListener(this);

        if (actionHandler != null) {
            actionHandler.loadActionState();
        }
    }

    /**
     * State 0 resets the label and replays the timer icon after 300 ms, 1 shows the remaining time,
     * 2 resets and shows the tip, 3 only resets. Other values are ignored.
     */
    @Override
    public void onSleepTimerChanged(int state, int remaining) {
        String timer = getResources().getString(R.string.play_timer);
        if (state == 0) {
            timerText.setText(timer);
            // The delay is 1000 * 3 / 10 = 300 ms.
            postDelayed(new Runnable() {//延迟播放定时图标动画
                @Override
                public void run() {
                    timerIcon.playAnimation();
                }
            }, DateUtils.SECOND_IN_MILLIS * 3 / 10);
        } else if (state == 1) {
            // The remaining time is in seconds and converted to milliseconds, for example 90
            // becomes 90000.
            timerText.setText(TimeUtils.formatMinuteDuration(remaining * 1000));
        } else if (state == 2) {
            timerText.setText(timer);
            showTimerTips();
        } else if (state == 3) {
            timerText.setText(timer);
        }
    }

    /**
     * Shows a one-off tip bubble above the timer icon, assuming the bubble measures 112x54 dp.
     * Because it is focusable and outside-touchable, a touch outside dismisses it.
     */
    private void showTimerTips() {
        int width = Utility.dip2px(mActivity, 112f);
        int height = Utility.dip2px(mActivity, 54f);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.md_view_timer_tips, null);
        TextView textView = contentView.findViewById(R.id.title_name);
        textView.setBackgroundResource(mIsNightMode ? R.drawable.bg_popup_night : R.drawable.bg_popup_day);
        textView.setTextColor(getResources().getColor(mIsNightMode ? R.color.color_toast_text_night : R.color.color_toast_text));

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // Centres the bubble horizontally on the icon; for example, a 112 dp bubble over a 48 dp
        // icon shifts 32 dp to the left. The y offset of minus (54 dp plus icon height) moves the
        // bubble from below the icon to directly above it.
        int offX = (width - timerIcon.getWidth()) / 2;
        popupWindow.showAsDropDown(timerIcon, -offX, -height - timerIcon.getHeight());
    }

    /**
     * Collected shows a dimmed label at 0.5, or 0.1 at night; not collected uses the normal alpha.
     */
    @Override
    public void onCollectedChanged(boolean collected) {
        collectText.setText(getResources().getString(collected ? R.string.collected : R.string.collect));
        float enableAlpha = mIsNightMode ? 0.3F : 1.0F;
        float disableAlpha = mIsNightMode ? 0.1F : 0.5F;
        collectText.setAlpha(collected ? disableAlpha : enableAlpha);
    }


    /**
     * 设置购买书籍按钮可见
     */
    public void setBuyBookVisible(boolean visible) {
        // The red dot is re-evaluated against the new visibility, so hiding the button also hides
        // its dot.
        buyBookText.setVisibility(visible ? VISIBLE : GONE);
        updateBuyBookRedPoint();
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one handler call. Every branch except buy records a page_player
        // event, and collect and share add the book id. Speed and timer open local dialogs, and
        // the handler is called only after an option is picked.
        if (v == backIcon) {
            actionHandler.onBackClick();
            UTRecordApi.record("page_player", "player_back");
        } else if (v == collectText) {
            actionHandler.toggleCollect();
            UTRecordApi.record("page_player", "player_collection", getParams());
        } else if (v == shareText) {
            actionHandler.shareBook();
            UTRecordApi.record("page_player", "player_share", getParams());
        } else if (v == catalogContainer) {
            actionHandler.showPlayList();
            UTRecordApi.record("page_player", "player_catalog");
        } else if (v == downloadContainer) {
            actionHandler.downloadBook();
            UTRecordApi.record("page_player", "player_download");
        } else if (v == readContainer) {
            actionHandler.openReader();
            UTRecordApi.record("page_player", "player_reading");
        } else if (v == speedContainer) {
            showSpeedDialog();
            UTRecordApi.record("page_player", "player_speed_click");
        } else if (v == timerContainer) {
            showTimerDialog();
            UTRecordApi.record("page_player", "player_timing_click");
        } else if (v == buyBookText) {
            actionHandler.showBuyDialog();
        }
    }

    private void showSpeedDialog() {
        // The sheet and dialog are built on the first tap and reused afterwards. Night mode is
        // applied only here at creation, and every show reselects the saved speed index.
        if (speedDialog == null) {
            speedOptionView = new SheetView(mActivity);
            List<SpeedOption> options = ReaderSettings.getSpeedOptions(mActivity);
            speedOptionView.setData(options);
            speedOptionView.setNightMode(settings.isNightMode());
            speedOptionView.setButtonText(mActivity.getString(R.string.dialog_cancel));

            speedDialog = new AlertDialog.Builder(mActivity)
                    .setGravity(Gravity.BOTTOM)
                    .setShowContentBtnLine(false)
                    .setShowTitle(false)
                    .setContentView(speedOptionView)
                    .create();

            speedOptionView.setOnActionListener(new SheetView.SheetActionListener() {
                @Override
                public void onOptionClick(int position, PlayerOption option) {
                    // The sheet's options come from getSpeedOptions, so each option passed back is
                    // a SpeedOption.
                    float speed = ((SpeedOption) option).getSpeed();
                    // The index is saved first so the next show reselects it. The icon then plays
                    // once after 300 ms, and the label shows the new speed.
                    settings.setSpeedIndex(position);
                    actionHandler.setSpeed(speed);
                    speedDialog.dismiss();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speedIcon.loop(false);
                            speedIcon.playAnimation();
                        }
                    }, DateUtils.SECOND_IN_MILLIS * 3 / 10);

                    speedText.setText(getResources().getString(R.string.play_speed, String.valueOf(speed)));
                }

                @Override
                public void onButtonClick() {
                    speedDialog.dismiss();
                }
            });
        }
        int position = settings.getSpeedIndex();
        speedOptionView.setSelected(position);
        speedDialog.show();
    }

    private void showTimerDialog() {
        // Built lazily like the speed dialog. The night mode and list contents are refreshed on
        // every show, not only at creation.
        if (timerDialog == null) {
            timerOptionView = new SheetView(mActivity);
            List<SleepOption> timerOpetions = ReaderSettings.getTimerOptions(mActivity);
            timerOptionView.setData(timerOpetions);
            timerOptionView.setButtonText(mActivity.getString(R.string.dialog_cancel));

            timerDialog = new AlertDialog.Builder(mActivity)
                    .setGravity(Gravity.BOTTOM)
                    .setShowContentBtnLine(false)
                    .setShowTitle(false)
                    .setContentView(timerOptionView)
                    .create();

            timerOptionView.setOnActionListener(new SheetView.SheetActionListener() {
                @Override
                public void onOptionClick(int position, PlayerOption option) {
                    timerDialog.dismiss();
                    // Records the chosen minutes; for example, a 30-minute option sends value
                    // "30".
                    int minutes = ((SleepOption) option).getMinutes();
                    settings.setTimerIndex(position);
                    // Marks the picked row in the sheet right away, and settings keeps the index
                    // for later shows.
                    timerOptionView.setSelected(position);
                    actionHandler.setSleepTimer(minutes);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("value", String.valueOf(minutes));
                    UTRecordApi.record("page_player", "player_timing", params);
                }

                @Override
                public void onButtonClick() {
                    timerDialog.dismiss();
                }
            });
        }
        //定时未运行时选中第一项
        if (!SleepTimerManager.getInstance().isRunning()) {
            timerOptionView.setSelected(0);
        }else{
            // While the timer runs, the index saved by the last pick is reselected.
            int selectIndex = settings.getTimerIndex();
            timerOptionView.setSelected(selectIndex);
        }

        timerOptionView.setNightMode(ReaderSettings.getInstance(mActivity).isNightMode());
        timerOptionView.updateList();
        timerDialog.show();
    }

    /**
     * Returns an empty map when no data controller is set, so the event is recorded without an id.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (mDataController != null) {
            params.put("id", String.valueOf(mDataController.getBookId()));
        }
        return params;
    }

    /**
     * 更新书籍下载状态
     */
    @Override
    public void onDownloadStateChanged(int status, boolean isFinish) {
        // Statuses 1 to 3 show the looping in-progress animation and 6 shows done. Every other
        // value, including 0, 4, 5 and unknown ones, falls back to idle. For 6, isFinish true
        // jumps straight to the finished frame, while false plays the finish animation.
        switch (status) {
            case 1:
            case 2:
            case 3:
                setDownloadInProgress();
                break;
            case 6:
                setDownloadDone(!isFinish);
                break;
            case 4:
            case 5:
            case 0:
            default:
                setDownloadIdle();
                break;
        }
    }

    private void setDownloadIdle() {
        // Re-enables the container so a tap can start a download again.
        downloadContainer.setEnabled(true);
        downloadText.setText(getResources().getString(R.string.download));
        downloadText.setSelected(false);
        downloadIcon.setImageResource(mIsNightMode ? R.drawable.icon_download_night : R.drawable.player_icon_download_day);
    }

    private void setDownloadInProgress() {
        // The container is disabled so it cannot be tapped again. The animation loops until
        // another state replaces the composition.
        downloadContainer.setEnabled(false);
        downloadText.setText(getResources().getString(R.string.downloading, ""));
        downloadText.setSelected(false);
        downloadIcon.setComposition(downloadAnimFactory.getDownloadingAnim(downloadIcon, mIsNightMode));
        downloadIcon.loop(true);
        downloadIcon.playAnimation();
    }

    /**
     * @param isPlayAnim 是否播放完成动画
     */
    private void setDownloadDone(boolean isPlayAnim) {
        downloadContainer.setEnabled(false);
        downloadText.setText(getResources().getString(R.string.downloaded));
        downloadText.setSelected(true);
        downloadIcon.setComposition(downloadAnimFactory.getFinishAnim(mIsNightMode));
        downloadIcon.loop(false);
        if (isPlayAnim) {
            downloadIcon.playAnimation();
        } else {
            // Progress 1 jumps to the last frame, showing the finished icon without animating.
            downloadIcon.setProgress(1f);
        }
    }

    private void registerRedDotObserver() {
        RedDotManager.getInstance().registerStateObserver("buy_book", this);
    }

    /**
     * The dot shows only while the buy button is actually on screen, since isShown also checks
     * ancestors. If the button itself is not VISIBLE the dot is hidden; if the button is VISIBLE
     * but an ancestor is hidden, the dot is left unchanged. The returned flag is ignored by both
     * callers here.
     */
    private boolean updateBuyBookRedPoint() {
        boolean flag = RedDotManager.getInstance().hasNewFlag("buy_book", false);
        if (buyBookText.isShown()) {
            buyBookRedPoint.setVisibility(flag ? VISIBLE : GONE);
        } else if (buyBookText.getVisibility() != VISIBLE) {
            buyBookRedPoint.setVisibility(GONE);
        }
        return flag;
    }

    public void onDestroy() {
        // Forwards destruction to the handler, if one is set, and stops red-dot updates for this
        // view.
        if (actionHandler != null) {
            actionHandler.onDestroy();
        }
        RedDotManager.getInstance().unregisterStateObserver("buy_book", this);
    }

    @Override
    public void onStateChanged(IRedDotNode node, boolean hasNotify) {
        // Only the buy_book key is handled; all other nodes are ignored.
        if ("buy_book".equals(node.getKey())) {
            updateBuyBookRedPoint();
        }
    }
}
