/*
 * Base screen whose content is wrapped by an ActionBarState, which supplies the action bar plus
 * empty, loading and network-error overlays, and whose setup can wait for a login. The superclass
 * field initializer calls createActionBarBaseState during construction, so mActionBarState exists
 * before this class's constructor body runs, and setContentState can replace it later. onCreate
 * sets the window color and lets the superclass build the state. It then either starts a login and
 * leaves handleOnCreate to the login callback, or calls handleOnCreate at once, which may post
 * onDelayedCreate to the main thread. Most overlay methods forward to the state and return without
 * effect once the activity is finishing.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

/**
 * 普通ActionActivity类，继承此activity的类都统一实现了actionBar标题
 * actionbar的公用部分位于ActionBarBaseActivity，可以直接继承ActionBarBaseActivity
 */
public class ActionBarActivity extends ActionBarBaseActivity {
    /**
     * Assigned in createActionBarBaseState while the superclass is still being constructed; it has
     * no initializer, so that assignment is not overwritten when this class's own fields are
     * initialized.
     */
    private ActionBarState mActionBarState;
    private boolean mShowWindowColor = true;
    /**
     * True after a panel slide has hidden the keyboard, so later slide callbacks skip hiding it
     * until the keyboard pops up again.
     */
    private boolean mHasHideKeyboard;
    private boolean mHasNeedLogin;
    private boolean mSystemBarTintEnabled = true;

    /**
     * Both calls reach the state made by the superclass field initializer, which has already run
     * when this body executes.
     */
    public ActionBarActivity() {
        setSlideable(true);
        setWatchKeyboardStatusFlag(true);
    }

    @Override
    @NonNull
    protected final ActionBarBaseState createActionBarBaseState() {
        mActionBarState = new SimpleActionBarState();
        // Full-screen means the content is not shifted by the status bar or the action bar.
        mActionBarState.setContentViewFullScreen(true);
        return mActionBarState;
    }

    @Override
    protected final void setContentState(ActionBarBaseState actionBarBaseState) {
        super.setContentState(actionBarBaseState);
        // A state of another type still replaces the superclass's state, but mActionBarState then
        // keeps the previous ActionBarState, and the overlay methods below keep acting on that
        // one.
        if (actionBarBaseState instanceof ActionBarState) {
            mActionBarState = (ActionBarState) actionBarBaseState;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the color is in place before the superclass builds and
        // sets the content view.
        if (mShowWindowColor) {
            setWindowBackgroundColor(getResources().getColor(R.color.color_window));
        }
        super.onCreate(savedInstanceState);
        // The content state exists from here on.
        if (mContentStateEnabled) {
            onContentStateCreated();
        }

        // checkUserState returns true only when it started a login flow; creation then pauses via
        // dispatchOnLogin, and handleOnCreate runs later from the login success callback.
        if (mHasNeedLogin) {
            if (checkUserState()) {
                dispatchOnLogin();
            } else {
                handleOnCreate();
            }
        } else {
            handleOnCreate();
        }
    }

    // Content-state mode: the content is built from the state given to setContentState.
    private boolean mContentStateEnabled;

    /** Call before onCreate; onContentStateCreated then follows the creation of the content state. */
    protected void setContentStateEnabled(boolean enabled) {
        mContentStateEnabled = enabled;
    }

    /** Called in onCreate once the content state is created, before handleOnCreate. */
    protected void onContentStateCreated() {
    }

    @Override
    public void setContentView(View view) {
        // The superclass stores the view in the state and sets the wrapped root. Its
        // setContentView(int) also ends up here, so the action bar is initialized for layout ids
        // as well.
        super.setContentView(view);
        
        // 初始化一些基础的操作
        mActionBarState.initActionBar();
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // Returns null when tinting is switched off with setSystemBarTintEnabled or when
        // SystemBarUtils reports no support; the superclass's context wrapper passes this value on
        // to the state.
        return mSystemBarTintEnabled && SystemBarUtils.isSupportedSystemBarTint() ? super.getSystemBarTintManager() : null;
    }

    /**
     * Off, the screen has no tint manager, so nothing tints its status bar.
     */
    public void setSystemBarTintEnabled(boolean enabled) {
        mSystemBarTintEnabled = enabled;
    }

    /**
     * view则无网络点击后重试的处理方法
     */
    protected void onRetryClicked(View v) {
    }

    /**
     * 设置EmptyView的参数
     */
    public void setEmptyViewParams(EmptyView.Params params) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.setEmptyViewParams(params);
    }

    /**
     * 显示空数据view
     */
    public void showEmptyView() {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showEmptyView();
    }

    /**
     * 隐藏空数据view
     */
    public void dismissEmptyView() {
        if (isFinishing()) {
            return;
        }
        mActionBarState.dismissEmptyView();
    }

    /**
     * Unlike most methods here, this one and dismissLoadingDialog forward to the state even while
     * the activity is finishing.
     */
    public void showLoadingDialog() {
        mActionBarState.showLoadingDialog();
    }

    public void showLoadingDialog(String text) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showLoadingDialog(text);
    }

    public boolean isLoadingDialogShown() {
        return mActionBarState.isLoadingDialogShown();
    }

    public void dismissLoadingDialog() {
        mActionBarState.dismissLoadingDialog();
    }

    @UiThread
    public void showLoadingView() {
        mActionBarState.showLoadingView();
    }

    @UiThread
    public void showNightLoadingView() {
        mActionBarState.showNightLoadingView();
    }

    @UiThread
    public void showLoadingView(String tips) {
        mActionBarState.showLoadingView(tips);
    }

    @UiThread
    public void showLoadingView(String tips, boolean isLargePadding, boolean isNightMode) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showLoadingView(tips, isLargePadding, isNightMode);
    }

    @UiThread
    public void showLoadingView(
        String tips, boolean isLargePadding, boolean isNightMode, boolean forceUpdateMode) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showLoadingView(tips, isLargePadding, isNightMode, forceUpdateMode);
    }

    public void dismissLoadingView() {
        if (isFinishing()) {
            return;
        }
        mActionBarState.dismissLoadingView();
    }

    public boolean isLoadingViewShown() {
        return mActionBarState.isLoadingViewShown();
    }

    /**
     * 显示网络错误提示view
     */
    public void showNetErrorView() {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showNetErrorView();
    }

    /**
     * 显示网络错误提示view
     * @param text 页面显示的提示文案
     */
    public void showNetErrorView(String text) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showNetErrorView(text);
    }

    /**
     * 显示网络错误提示view
     * @param text 页面显示的提示文案
     */
    public void showNetErrorView(String text, String buttonText) {
        if (isFinishing()) {
            return;
        }
        mActionBarState.showNetErrorView(text, buttonText);
    }

    /**
     * 移除网络错误提示图
     */
    public void dismissNetErrorView() {
        if (isFinishing()) {
            return;
        }
        mActionBarState.dismissNetErrorView();
    }

    /**
     * 网络错误提示view是否已展示
     */
    public boolean isNetErrorViewShown() {
        return mActionBarState.isNetErrorViewShown();
    }

    /**
     * 设置activity是否绘制背景色
     * @param showWindowColor true：使用窗口背景色，false：不绘制
     */
    protected void setShowWindowColor(boolean showWindowColor) {
        mShowWindowColor = showWindowColor;
    }

    /**
     * 检查用户登录状态
     */
    protected boolean checkUserState() {
        // Returns false when the user is already logged in, so onCreate continues directly;
        // otherwise it opens login with a result listener and returns true.
        boolean needBeforeLogin = false;
        AccountService accountService = AccountManagerHolder.getAccountManager();
        if (!accountService.isLoggedIn()) {
            accountService.loginWithListener(this, new LoginParams.Builder2().setTransitionType(2).build(),
                new OnLoginResultListener(){
                    @Override
                    public void onResult(int resultCode) {
                        // Any other code finishes the activity, so it never shows without a login.
                        if (resultCode == OnLoginResultListener.SUCCESS){
                            // On success the flag is cleared and handleOnCreate is posted to the
                            // UI thread after 10 ms, so the deferred setup runs only after a
                            // successful login.
                            Utility.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    mIsLoggingIn = false;
                                    handleOnCreate();
                                }
                            }, 10L);
                        } else {
                            finish();
                        }

                    }
                });

            // The need-login toast appears 500 ms later on the main handler, whatever the login
            // result turns out to be.
            MelneTroApplication.getMainHandler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    showToast(getString(R.string.view_need_login));
                }
            }, 500L);
            needBeforeLogin = true;
        }
        return needBeforeLogin;
    }

    /**
     * 重载需要在此方法中进行创建操作，而不是{@link #onCreate(Bundle)}
     */
    protected void handleOnCreate() {
        // An override that skips super never reaches dispatchDelayedCreate, so onDelayedCreate is
        // then never called.
        dispatchDelayedCreate();
    }

    /**
     * 需要先登录时做的处理
     */
    protected void dispatchOnLogin() {
        // Only sets the flag read by isLoggingIn; it stays true until the login success callback
        // clears it.
        mIsLoggingIn = true;
    }

    public final boolean isLoggingIn() {
        return mIsLoggingIn;
    }

    private boolean mIsLoggingIn;

    /**
     * 设置是否需要登录
     */
    public void setHasNeedLogin(boolean hasNeedLogin) {
        mHasNeedLogin = hasNeedLogin;
    }

    @Override
    public void showToast(String toast) {
        ToastUtils.showToast(toast);
    }

    private class SimpleActionBarState extends ActionBarState {

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returns the view stored by setContentView, so the state wraps the activity's own
            // content instead of inflating a layout.
            return getContentView();
        }

        @Override
        protected void onRetryClicked(View view) {
            super.onRetryClicked(view);
            // The state's own retry handling runs first, then the activity's hook.
            ActionBarActivity.this.onRetryClicked(view);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);

        // Hides the input method only on the first slide callback after the keyboard last popped
        // up, not on every offset change.
        if (mHasHideKeyboard) {
            return;
        }
        mHasHideKeyboard = true;
        ViewGroup container = getRootContainer();
        if (container != null) {
            Utility.hideInputMethod(this, container);
        }
    }

    @Override
    public void onKeyboardPopup(boolean isPopUp) {
        super.onKeyboardPopup(isPopUp);
        // Closing the keyboard leaves the flag as it is; only showing it again re-arms the hide in
        // onPanelSlide.
        if (isPopUp) {
            mHasHideKeyboard = false;
        }
    }

    // ---- delayed create: a screen may build its views after onCreate, once the main thread is free ----
    private boolean mDelayedCreate;

    /**
     * true: onDelayedCreate 在 onCreate 之后由主线程调用，须在 super.onCreate 之前设置
     */
    protected void setDelayedCreate(boolean delayedCreate) {
        mDelayedCreate = delayedCreate;
    }

    /**
     * 延迟创建：setDelayedCreate(true) 的页面在此创建界面
     */
    protected void onDelayedCreate() {
    }

    private void dispatchDelayedCreate() {
        if (mDelayedCreate) {
            // Posting puts onDelayedCreate behind the current main-thread message, so when called
            // from onCreate it runs after onCreate returns; if the activity is finishing by then,
            // the call is skipped.
            MelneTroApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onDelayedCreate();
                    }
                }
            });
        }
    }
}
