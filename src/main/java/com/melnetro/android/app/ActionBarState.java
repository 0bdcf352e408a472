/*
 * Adds action-bar styling, status-bar tint handling and four kinds of overlay UI (a loading
 * dialog, a loading view, an empty view and a network error view) on top of ActionBarBaseState.
 * createView lets the superclass build the container, then initActionBar styles the main action
 * bar and any context action bar, pads both for the status bar, and finally sets up the tint.
 * Overlay views are created lazily on first show and attached with addCustomView. The empty and
 * error views are shown and dismissed inside Utility.runOnUiThread. The loading view is driven by
 * one reused LoadingShowTask that can be posted with a delay and is cancelled on dismiss and in
 * onDestroy. onResume and onPause report page visits to UTRecordApi unless ActivityFilter skips
 * the class.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.core.stats.PageNameResolver;
import com.melnetro.android.core.stats.ut.ActivityFilter;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.utils.Utility;

/**
 * 带ActionBar的State。
 */
public abstract class ActionBarState extends ActionBarBaseState implements
        NoProGuard {

    private static final String TAG = "ActionBarState";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private LoadingDialog mLoadingDialog;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;
    private EmptyView mEmptyView;
    /**
     * Holds params set before the empty view exists; createEmptyViewIfNeed hands them over once
     * and clears this field.
     */
    private EmptyView.Params mEmptyViewParams;
    /**
     * One instance is reused, because removeCallbacks matches by instance and can then cancel a
     * still pending delayed post.
     */
    private LoadingShowTask mLoadingShowTask;

    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        // initActionBar runs only after the superclass has built the container, and before it is
        // returned to the caller.
        View container = super.createView(parent, savedInstanceState);
        initActionBar();
        return container;
    }

    public void initActionBar() {
        // With no main action bar the styling is skipped, but the context action bar and the tint
        // are still configured below.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            setActionBarBackgroundColor(SystemBarUtils.WHITE_COLOR);
            actionBar.setLeftTitle(null);
            actionBar.setBackImageViewVisible(true);
            actionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
            actionBar.setTitleColor(SystemBarUtils.TEXT_DARK_COLOR);
            showActionBarShadow(false);
            configActionBar(actionBar);
        }
        View contextActionBar = getContextActionBar();
        // Only a context bar that is an ActionBar gets the status-bar padding; other view types
        // are left as they are.
        if (contextActionBar instanceof ActionBar) {
            configActionBar((ActionBar) contextActionBar);
        }
        onSetStatusBarColor();
    }

    /**
     * The bar gets top padding equal to ActionBar's status-bar height, and its height becomes that
     * value plus action_bar_height. It is then shifted by the difference to SystemBarUtils'
     * height. Example: system 72 px, real 63 px, bar dimen 144 px gives padding 63, height 207 and
     * topMargin 9. If the params are not MarginLayoutParams, only the padding is applied.
     */
    private void configActionBar(ActionBar actionBar) {
        int realStatusBarHeight = ActionBar.getStatusBarHeight(getContext());
        int sysStatusBarHeight = SystemBarUtils.getStatusBarHeight();
        actionBar.setPadding(0, realStatusBarHeight, 0, 0);
        // Negative when the real height is larger than the system one, which pulls the bar up with
        // a negative top margin.
        int diff = sysStatusBarHeight - realStatusBarHeight;
        ViewGroup.LayoutParams lp = actionBar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).height = realStatusBarHeight + (int) getResources().getDimension(R.dimen.action_bar_height);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = diff;
            actionBar.setLayoutParams(lp);
        }
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        ActionBar actionbar = super.getDefaultContextActionBar();
        // The default context bar gets the same padding and height as the main bar.
        configActionBar(actionbar);
        return actionbar;
    }

    /**
     * 设置沉浸式
     */
    public void onSetStatusBarColor() {
        // Tint is switched on only where supported, but the scrim color is set in either case.
        setStatusBarTintEnabled(SystemBarUtils.isSupportedSystemBarTint());
        setStatusBarTintColor(SystemBarUtils.SCRIM_COLOR);
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // Returns null on unsupported devices, so onProcessTintView treats the tint as absent
        // there.
        if (!SystemBarUtils.isSupportedSystemBarTint()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    @Override
    public void onProcessTintView(View tintView) {
        super.onProcessTintView(tintView);
        if (tintView != null) {
            // When tint is active, the tint view is sized to exactly the status-bar height and
            // painted white; otherwise it is hidden and detached from its parent.
            if (SystemBarUtils.isSupportedSystemBarTint() && getSystemBarTintManager() != null) {
                tintView.setVisibility(View.VISIBLE);
                int statusBarHeight = SystemBarUtils.getStatusBarHeight();
                ViewGroup.LayoutParams params = tintView.getLayoutParams();
                // A tint view with no params yet gets full width; the height is overwritten on the
                // next line anyway.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                }
                params.height = statusBarHeight;
                tintView.setLayoutParams(params);
                tintView.setBackgroundColor(SystemBarUtils.WHITE_COLOR);
            } else {
                tintView.setVisibility(View.GONE);
                ViewParent parent = tintView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(tintView);
                }
            }
        }
    }

    @Override
    protected void onSetActionBarPadding() {
        super.onSetActionBarPadding();
    }

    /***********************生命周期相关******************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes the key; per ActivityKeyEventCallbacks, false lets the event pass on.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void finish() {
    }

    /**
     * Called by the network error view's retry listener; it does nothing unless a subclass
     * overrides it.
     */
    protected void onRetryClicked(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a delayed loading-view post, so it cannot run after the state is destroyed.
        removeShowLoadingViewTask();
    }

    /**
     * 展示用来让用户等待的ProgressDialog
     */
    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * Does nothing once destroyed. Otherwise it builds the dialog on the current activity the
     * first time and then reuses it; a null text is passed straight to setText.
     */
    public void showLoadingDialog(String text) {
        if (!isDestroyed()) {
            if (mLoadingDialog == null) {
                Activity activity = getActivity();
                mLoadingDialog = new LoadingDialog(activity);
            }
            mLoadingDialog.setText(text);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShown() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * dismiss等待的ProgressDialog
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示加载界面,不带任何文字
     */
    @UiThread
    public void showLoadingView() {
        showLoadingView(null);
    }

    /**
     * 显示加载界面,不带任何文字
     */
    @UiThread
    public void showNightLoadingView() {
        // night and background on, not immediate, so the view appears only after the 100 ms delay.
        showLoadingView(null, true, true, false);
    }

    @UiThread
    public void showLoadingView(boolean showBg) {
        // Always immediate, with no text.
        showLoadingView(null, showBg, true);
    }

    /**
     * 显示加载界面
     *
     * @param msg 加载的提示文本，可以为空
     */
    @UiThread
    public void showLoadingView(String msg) {
        // Not immediate, so it goes through the 100 ms delayed post.
        showLoadingView(msg, true, false);
    }

    /**
     * 显示加载界面
     *
     * @param msg       加载的提示文本，可以为空
     * @param showBg    是否显示loading动画的背景
     * @param immediate 是否立即显示
     */
    @UiThread
    public void showLoadingView(String msg, boolean showBg, boolean immediate) {
        showLoadingView(msg, false, showBg, immediate);
    }

    /**
     * 显示加载界面
     *
     * @param msg       加载的提示文本，可以为空
     * @param night     是否显示夜间模式
     * @param showBg    是否显示loading动画的背景
     * @param immediate 是否立即显示
     */
    @UiThread
    public void showLoadingView(String msg, boolean night, boolean showBg, boolean immediate) {
        // Later calls first cancel any pending post of the same task and then overwrite its
        // fields. Only the newest arguments are shown, and at most one post is pending.
        if (mLoadingShowTask == null) {
            mLoadingShowTask = new LoadingShowTask();
        } else {
            removeShowLoadingViewTask();
        }
        mLoadingShowTask.msg = msg;
        mLoadingShowTask.showBg = showBg;
        mLoadingShowTask.night = night;
        // With the delay, a dismissLoadingView within 100 ms removes the post before it runs, so
        // the view never appears. With immediate, the task runs synchronously on the calling
        // thread.
        if (!immediate) {
            // 100ms触发
            MelneTroApplication.getMainHandler().postDelayed(mLoadingShowTask, 100L);
        } else {
            mLoadingShowTask.run();
        }
    }

    private void removeShowLoadingViewTask() {
        if (mLoadingShowTask != null) {
            MelneTroApplication.getMainHandler().removeCallbacks(mLoadingShowTask);
        }
    }

    /**
     * dismiss加载界面
     */
    public void dismissLoadingView() {
        // The pending show is cancelled first, so a delayed show that has not fired yet is dropped
        // rather than shown after the dismiss.
        removeShowLoadingViewTask();
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing after destroy. Otherwise it creates the view once, passes on any stashed params
     * and attaches it.
     */
    private void createEmptyViewIfNeed() {
        if (!isDestroyed()) {
            if (mEmptyView == null) {
                mEmptyView = new EmptyView(getContext());
                mEmptyView.setParams(mEmptyViewParams);
                mEmptyViewParams = null;
                addCustomView(mEmptyView);
            }
        }
    }

    /**
     * Params apply at once if the view exists; otherwise they are stashed until creation. Calls
     * after destroy are ignored.
     */
    public void setEmptyViewParams(EmptyView.Params params) {
        if (!isDestroyed()) {
            if (mEmptyView != null) {
                mEmptyView.setParams(params);
            } else {
                mEmptyViewParams = params;
            }
        }
    }

    /**
     * 显示空数据View
     */
    public void showEmptyView() {
        if (!isDestroyed()) {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Creation happens inside the runnable, so addCustomView also runs on the UI
                    // thread.
                    createEmptyViewIfNeed();
                    mEmptyView.show();
                }
            });
        }
    }

    /**
     * dismiss空数据View
     */
    public void dismissEmptyView() {
        if (!isDestroyed()) {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEmptyView != null) {
                        mEmptyView.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Returns null when no activity is attached.
     */
    public String getString(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getString(resId);
        }
        return null;
    }

    /**
     * Returns null when no activity is attached, so callers such as configActionBar depend on an
     * attached activity.
     */
    public Resources getResources() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources();
        }
        return null;
    }

    /**
     * 加载界面是否显示
     */
    public boolean isLoadingViewShown() {
        return mLoadingView != null && mLoadingView.isShown();
    }

    /**
     * 空数据视图是否显示
     */
    public boolean isEmptyViewShown() {
        return mEmptyView != null && mEmptyView.isShown();
    }

    /**
     * 显示没有网络的错误界面
     */
    public void showNetErrorView() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * 显示没有网络的错误界面
     *
     * @param errorText 错误文本提示
     */
    public void showNetErrorView(final String errorText) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                // A null or empty errorText keeps whatever text the view already shows.
                if (!TextUtils.isEmpty(errorText)) {
                    mNetworkErrorView.setErrorText(errorText);
                }
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * 显示没有网络的错误界面
     *
     * @param errorText 错误文本提示
     * @param retryText 重试文本提示
     */
    public void showNetErrorView(final String errorText, final String retryText) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                // Unlike the one-argument overload, both texts are applied as given, even when
                // empty.
                mNetworkErrorView.setErrorText(errorText);
                mNetworkErrorView.setRetryText(retryText);
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * dismiss网络错误界面
     */
    public void dismissNetErrorView() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }
        });
    }

    /**
     * 网络错误界面是否显示
     */
    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    /**
     * Builds the view only once; its retry button forwards to onRetryClicked. Making it clickable
     * lets the overlay take taps, so they do not fall through to the views beneath.
     */
    public void createErrorViewIfNeed() {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = new NetworkErrorView(getContext());
            mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked(v);
                }
            });
            addCustomView(mNetworkErrorView);
            mNetworkErrorView.setClickable(true);
        }
    }

    private void createLoadingViewIfNeed() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
            addCustomView(mLoadingView);
        }
    }

    /**
     * 当前页面显示
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped page classes are not reported; the others are reported with the name that
        // PageNameResolver gives.
        if (!ActivityFilter.isSkippedPage(getClass())) {
            UTRecordApi.onStateResume(ActionBarState.this, PageNameResolver.getPageName(ActionBarState.this));
        }
    }

    /**
     * 当前页面停止
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!ActivityFilter.isSkippedPage(getClass())) {
            UTRecordApi.onStatePause(ActionBarState.this);
        }
    }

    /**
     * Holds the arguments of the latest showLoadingView call. run creates the view if needed and
     * applies text, background and night mode before showing it.
     */
    private class LoadingShowTask implements Runnable {
        public String msg;
        public boolean night;
        public boolean showBg;

        @Override
        public void run() {
            createLoadingViewIfNeed();
            mLoadingView.setText(msg);
            mLoadingView.setShowBg(showBg);
            mLoadingView.setNight(night);
            mLoadingView.show();
        }
    }
}
