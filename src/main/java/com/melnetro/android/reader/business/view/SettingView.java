/*
 * Runs the reader's overlay menu, made of a title bar, a bottom menu bar, a brightness panel and a
 * font-style panel that are inflated into this layout and start hidden. Showing and closing play
 * enter and exit animations on the children that are visible. When the bottom exit animation ends,
 * every child and this view are hidden. mCanClickMenu stays false from the start of a show or
 * close until that step's animation ends. Choices from the bottom bar arrive in onMenuItemClick,
 * which either swaps in a sub-panel or closes the overlay and then asks the ISettingView listener
 * to open another page. A main-looper Handler carries the delayed "top menu hidden" notices and
 * puts child updates on the main thread.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melnetro.android.core.statistics.ReaderStatisticsUtils;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.Utility;

public class SettingView extends RelativeLayout implements ISettingService {

    private TitleView mTitleView;
    private BottomView mBottomView;
    private SettingBrightView mSettingBrightView;
    private FontStyleSetting mFontStyleSetting;
    /**
     * The single listener set by addSettingListener. Every call on it is guarded for null, so
     * notices and page requests made before a listener is set are dropped.
     */
    ISettingView mSettingView;
    private Animation mTopInAnimation;
    private Animation mTopOutAnimation;
    private Animation mBottomInAnimation;
    private Animation mBottomOutAnimation;
    private View mRootView;
    Context mContext;
    /**
     * Set to false at the start of showSettingView and closeSettingView. It is set back to true by
     * the end of mTopInAnimation or mBottomOutAnimation, and it is read through canClickMenu.
     */
    private boolean mCanClickMenu = true;

    /**
     * Delay, in milliseconds, between a close and the listener being told the top menu is hidden.
     * The catalog path uses the shorter 200 ms constant below.
     */
    private static final long CLOSE_STATUSBAR_DURATION = 600;

    private static final long OPEN_CATALOG_CLOSE_STATUSBAR_DURATION = 200;
    /**
     * Delay passed with the page-opening runnable in openNewPage, and the notice delay used when a
     * sub-panel replaces the bars.
     */
    private static final long OPEN_NEW_PAGE_DURATION = 300;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initData must come after initView, because updateView dereferences the child views. The
        // animation listeners only touch the children when they fire, so loading the animations
        // first is fine.
        initAnimation();
        initView(context);
        initData(context);
    }

    /**
     * The null checks make each animation load once, so repeated calls reuse the same objects.
     * Each Animation instance is shared between views: mBottomOutAnimation is started on the
     * bottom bar and on whichever panel is showing, and mBottomInAnimation on the bottom bar and
     * on both panels.
     */
    private void initAnimation() {
        if (mTopInAnimation == null) {
            mTopInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_bottom_in);
        }
        if (mTopOutAnimation == null) {
            mTopOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_bottom_out);
        }

        if (mBottomInAnimation == null) {
            mBottomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_in);
        }
        if (mBottomOutAnimation == null) {
            mBottomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_out);
        }

        mTopInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the title bar's enter animation re-enables the menu clicks that
                // showSettingView turned off.
                mCanClickMenu = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mBottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only place the overlay actually becomes hidden. The title's exit
                // animation has no listener, so the title stays visible until this handler runs.
                dealOnSettingViewClosed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Hides the children as well as this view, so that the next showSettingView finds the bars not
     * shown and plays their enter animations again.
     */
    private void dealOnSettingViewClosed() {
        mBottomView.setVisibility(View.GONE);
        mTitleView.setVisibility(View.GONE);
        mSettingBrightView.setVisibility(View.GONE);
        mFontStyleSetting.setVisibility(View.GONE);
        setVisibility(View.GONE);
        mCanClickMenu = true;
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views into this RelativeLayout,
        // so the lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.reader_setting, this);
        mRootView = view.findViewById(R.id.reader_setting_root);
        mTitleView = (TitleView) view.findViewById(R.id.reader_title);
        mBottomView = (BottomView) view.findViewById(R.id.reader_bottom);
        mSettingBrightView = (SettingBrightView) view.findViewById(R.id.reader_bright);
        mFontStyleSetting = (FontStyleSetting) view.findViewById(R.id.reader_fontstyle);

        // A tap on the root background, outside the bars and panels, closes the overlay through
        // mOnSingleClickListener.
        mRootView.setOnClickListener(mOnSingleClickListener);
        mBottomView.setSettingService(SettingView.this);
        mFontStyleSetting.setSettingService(SettingView.this);
        // Starts hidden, so isShown is false and switchSettingView opens the overlay on its first
        // call.
        setVisibility(View.GONE);
    }

    private void initData(Context context) {
        // In Android, setting even a null click listener marks the view clickable, so this view
        // consumes taps that reach it.
        setOnClickListener(null);
        updateView();
    }

    /**
     * Reapplies day or night colours to every child. It also reports the top menu as shown, but
     * only while the title bar is showing.
     */
    @Override
    public void updateView() {
        int bgColor;
        Resources resources = mContext.getResources();
        bgColor = ReaderSettings.getInstance(mContext).isNightMode() ?
                resources.getColor(R.color.title_bg_night) :
                resources.getColor(R.color.title_bg_day);
        mTitleView.setBackgroundColor(bgColor);
        mTitleView.setComponentSkin();

        mSettingBrightView.setBackgroundColor(bgColor);
        mSettingBrightView.setComponentSkin();
        mFontStyleSetting.setBackgroundColor(bgColor);
        mFontStyleSetting.setComponentSkin();
        mBottomView.setBackImage();

        if (mSettingView != null && mTitleView.isShown()) {
            mSettingView.onMenuTopShowStateChanged(true);
        }
    }

    /**
     * A second call replaces the earlier listener and hands the new one to all four children.
     */
    public void addSettingListener(ISettingView listener) {
        mSettingView = listener;
        mTitleView.setSettingViewListener(mSettingView);
        mBottomView.setISettingView(mSettingView);
        mSettingBrightView.setISettingView(mSettingView);
        mFontStyleSetting.setSettingViewListener(mSettingView);
    }

    @Override
    public void switchSettingView() {
        // isShown is false if this view or any ancestor is not visible, and in that case the
        // toggle opens the overlay.
        if (!isShown()) {
            showSettingView();
        } else {
            closeSettingView();
        }
    }

    public void showSettingView() {
        mCanClickMenu = false;
        // Drops any pending "hidden" notice from an earlier close. For example, if the menu is
        // reopened 400 ms after a close, the 600 ms notice would otherwise report it hidden while
        // it is on screen.
        mHandler.removeMessages(MSG_CLOSE_STATUSBAR);
        // A bar that is already visible is left as it is and gets no second enter animation.
        if (!mBottomView.isShown()) {
            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.setSubComponentShow();
            mBottomView.startAnimation(mBottomInAnimation);
        }
        if (!mTitleView.isShown()) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.startAnimation(mTopInAnimation);
        }
        setVisibility(View.VISIBLE);
        if (mSettingView != null) {
            mSettingView.onMenuTopShowStateChanged(true);
        }
    }

    /**
     * Only starts exit animations and hides nothing itself. The visibility change comes from the
     * end listener of mBottomOutAnimation.
     */
    private void closeView() {
        if (mBottomView.isShown()) {
            mBottomView.startAnimation(mBottomOutAnimation);
        }
        if (mTitleView.isShown()) {
            mTitleView.startAnimation(mTopOutAnimation);
        }
        if (mSettingBrightView.isShown()) {
            mSettingBrightView.startAnimation(mBottomOutAnimation);
        }
        if (mFontStyleSetting.isShown()) {
            mFontStyleSetting.startAnimation(mBottomOutAnimation);
        }
    }

    @Override
    public void closeSettingView() {
        mCanClickMenu = false;
        closeView();
        // The notice is timed on its own and is not tied to the end of the animation.
        closeStatusBar(CLOSE_STATUSBAR_DURATION);
    }

    @Override
    public void onMenuItemClick(int item) {
        // Does nothing while the overlay is not shown. The catalog and more-settings items close
        // the overlay. The font and brightness items swap a panel in place of the bars. Any other
        // item value is only passed to the statistics call.
        if (isShown()) {
            ReaderStatisticsUtils.menuClick(item);
            switch (item) {
                case BottomView.MENU_CATALOG:
                    closeAndOpenCatalog();
                    break;
                case BottomView.MENU_FONTSTYLE:
                    showFontStyleSetting();
                    break;
                case BottomView.MENU_BRIGTNESS:
                    showBrightSetting();
                    break;
                case BottomView.MENU_MORE_SETTING:
                    closeAndOpenMoreSetting();
                    break;
            }
        }
    }

    private void closeAndOpenMoreSetting() {
        openNewPage(BottomView.MENU_MORE_SETTING, CLOSE_STATUSBAR_DURATION);
    }

    private void closeAndOpenCatalog() {
        openNewPage(BottomView.MENU_CATALOG, OPEN_CATALOG_CLOSE_STATUSBAR_DURATION);
    }

    @Override
    public void closeAndOpenAddCommentPage(BookInfo bookInfo) {
        openNewPage(BottomView.MENU_ADD_COMMENT, CLOSE_STATUSBAR_DURATION, bookInfo);
    }

    @Override
    public void closeAndOpenBookCoverPage(BookInfo bookInfo) {
        openNewPage(BottomView.MENU_BOOK_COVER, CLOSE_STATUSBAR_DURATION, bookInfo);
    }

    @Override
    public void closeAndOpenShare(BookInfo bookInfo) {
        openNewPage(BottomView.MENU_SHARE, CLOSE_STATUSBAR_DURATION, bookInfo);
    }

    @Override
    public boolean canClickMenu() {
        return mCanClickMenu;
    }

    @Override
    public void changeScreen(boolean toVertical) {
        if (mFontStyleSetting != null) {
            mFontStyleSetting.refreshViewAfterChangeScreen(toVertical);
        }
    }

    private OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == mRootView) {
                closeSettingView();
            }
        }
    };

    /**
     * Used by the catalog and more-settings paths, so the page callback receives a null bookInfo.
     */
    private void openNewPage(final int what, long duration) {
        openNewPage(what, duration, null);
    }

    /**
     * Closes the overlay and schedules the "hidden" notice after duration. It then hands
     * Utility.runOnUiThread a runnable, with OPEN_NEW_PAGE_DURATION, that calls the listener
     * method matching what. For the catalog, the notice is due at 200 ms, against the 300 ms
     * passed with the runnable. For the other pages, the notice is due at 600 ms.
     */
    private void openNewPage(final int what, long duration, final BookInfo bookInfo) {
        closeView();
        closeStatusBar(duration);
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case BottomView.MENU_CATALOG:
                        if (mSettingView != null) {
                            mSettingView.openCatalogView();
                        }
                        break;
                    case BottomView.MENU_MORE_SETTING:
                        if (mSettingView != null) {
                            mSettingView.openMoreSettings();
                        }
                        break;
                    case BottomView.MENU_BOOK_COVER:
                        if (mSettingView != null) {
                            mSettingView.openBookCoverPage(bookInfo);
                        }
                        break;
                    case BottomView.MENU_ADD_COMMENT:
                        if (mSettingView != null) {
                            mSettingView.openAddCommentPage(bookInfo);
                        }
                        break;
                    case BottomView.MENU_SHARE:
                        if (mSettingView != null) {
                            mSettingView.doShare(bookInfo);
                        }
                        break;
                }
            }
        }, OPEN_NEW_PAGE_DURATION);
    }

    /**
     * The bars are hidden at once with no exit animation while the panel slides in. The overlay
     * itself stays visible, so a later closeView plays the panel's exit animation. The notice at
     * 300 ms reports the top menu as hidden because the title is gone.
     */
    private void showBrightSetting() {
        closeStatusBar(OPEN_NEW_PAGE_DURATION);
        mTitleView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mSettingBrightView.setVisibility(View.VISIBLE);
        mSettingBrightView.startAnimation(mBottomInAnimation);
    }

    public void showFontStyleSetting() {
        closeStatusBar(OPEN_NEW_PAGE_DURATION);
        mTitleView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mFontStyleSetting.setVisibility(View.VISIBLE);
        mFontStyleSetting.startAnimation(mBottomInAnimation);
    }

    private void closeStatusBar(long duration) {
        Message m = Message.obtain();
        m.what = MSG_CLOSE_STATUSBAR;
        // The message is posted to mHandler, so the notice runs on the main looper after the given
        // number of milliseconds.
        mHandler.sendMessageDelayed(m, duration);
    }

    @Override
    public void changeSettingsViewStatus(boolean isSettingsViewOpen) {
        // Posting through mHandler moves the font panel update onto the main thread, whatever
        // thread calls this. The boolean is boxed into msg.obj and unboxed in handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.what = MENU_MSG_UPDATE_VIEW_STATUS_FONT_SIZE;
        msg.obj = isSettingsViewOpen;
        mHandler.sendMessage(msg);
    }

    /**
     * Refreshes the bottom bar's chapter progress and the font panel's selected theme. It is
     * reached through onSettingViewStatusChanged by way of the handler.
     */
    private void setViewStatus() {
        if (mBottomView != null) {
            mBottomView.setJumpChapterProgress();
        }
        if (mFontStyleSetting != null) {
            mFontStyleSetting.updateSelectTheme();
        }
    }

    @Override
    public void setJumpChapterEnable(boolean isChapterLoaded) {
        Message msg = mHandler.obtainMessage();
        msg.what = MENU_MSG_UPDATE_VIEW_STATUS_JUMP_CHAPTER;
        msg.obj = isChapterLoaded;
        mHandler.sendMessage(msg);
    }

    /**
     * Message codes for mHandler. All four values are distinct, so each switch case in
     * handleMessage matches exactly one code.
     */
    private final int MENU_MSG_UPDATE_VIEW_STATUS_JUMP_CHAPTER = 0x10000;
    private final int MENU_MSG_UPDATE_VIEW_STATUS_FONT_SIZE = 0x10001;
    private final int MENU_MSG_UPDATE_VIEWS_STATUS = 0x10002;
    private final int MSG_CLOSE_STATUSBAR = 0x10003;

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MENU_MSG_UPDATE_VIEW_STATUS_JUMP_CHAPTER:
                    if (mBottomView != null) {
                        // Only setJumpChapterEnable sends this code, and it always sets a Boolean
                        // in msg.obj, so the cast unboxes safely.
                        boolean isChapterLoaded = (boolean) msg.obj;
                        mBottomView.setJumpChapterEnable(isChapterLoaded);
                    }
                    break;
                case MENU_MSG_UPDATE_VIEW_STATUS_FONT_SIZE:
                    if (mFontStyleSetting != null) {
                        boolean isSettingOpen = (boolean) msg.obj;
                        mFontStyleSetting.setFontSizeChanged(isSettingOpen);
                    }
                    break;
                case MENU_MSG_UPDATE_VIEWS_STATUS:
                    setViewStatus();
                    break;
                case MSG_CLOSE_STATUSBAR:
                    if (mSettingView != null) {
                        mSettingView.onMenuTopShowStateChanged(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending message on this handler, including a delayed
            // MSG_CLOSE_STATUSBAR that would otherwise reach the listener after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSettingViewStatusChanged() {
        Message msg = mHandler.obtainMessage();
        msg.what = MENU_MSG_UPDATE_VIEWS_STATUS;
        mHandler.sendMessage(msg);
    }

    /**
     * The book is also stored in the title bar, whose menu button passes it on to the listener's
     * toggerMenu.
     */
    public void setTitleData(@NonNull BookInfo bookInfo) {
        mTitleView.setTitle(StringUtils.optVal(bookInfo.getBookName(), ""));
        mTitleView.setTitleMenuData(bookInfo);
    }
}
