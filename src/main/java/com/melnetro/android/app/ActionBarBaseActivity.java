/*
 * Activity that hands its action bar, content layout, keyboard tracking and status bar tinting to
 * an ActionBarBaseState. The state comes from the overridable createActionBarBaseState, called in
 * a field initializer, so a subclass override runs before that subclass's own fields are
 * initialized. onCreate requests a window without a title and initializes the state with a context
 * wrapper, with this activity as its interface and with the intent. It then builds the root view
 * if automatic content setting is on. setContentView stores the given view in the state and sets
 * the wrapped root; most other methods forward to the state, and start, stop and destroy are
 * mirrored to it.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * ActionActivity类
 * 提取了actionbar的公用部分，需要使用actionBar的Activity可以继承此抽象类
 */
public abstract class ActionBarBaseActivity extends BaseActivity implements ActionBarInterface {
    /**
     * Turned on by setContentState and also settable through setAutoSetContentView, so whichever
     * call comes later decides.
     */
    private boolean mAutoSetContentView;
    /**
     * Runs during construction, before any subclass field initializer or constructor body.
     */
    private ActionBarBaseState mActionBarBaseState = createActionBarBaseState();

    /**
     * 设置内容显示逻辑层
     */
    protected void setContentState(ActionBarBaseState actionBarBaseState) {
        mActionBarBaseState = actionBarBaseState;
        mAutoSetContentView = true;
    }

    /**
     * 设置onCreate时是否自动调用setContentView
     */
    protected final void setAutoSetContentView(boolean isSet) {
        mAutoSetContentView = isSet;
    }

    @NonNull
    protected ActionBarBaseState createActionBarBaseState() {
        return new SimpleActionBarState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this step comes before the
        // realSetContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mActionBarBaseState.initialize(new SimpleActivityContext(this), null);
        mActionBarBaseState.setActionBarInterface(this);
        mActionBarBaseState.setIntent(getIntent());
        mActionBarBaseState.onCreate(null, null);

        // Off unless setContentState or setAutoSetContentView enabled it before onCreate; in that
        // case nothing is shown until the subclass calls setContentView.
        if (mAutoSetContentView) {
            realSetContentView();
        }
    }

    private static class SimpleActivityContext extends ActivityState.ActivityContextImpl{
        SimpleActivityContext(Context androidContext) {
            super(androidContext);
        }

        @Override
        public SystemBarTintManager getSystemBarTintManager() {
            // The wrapper is built only around this activity, which implements
            // SystemBarTintInterface through ActionBarInterface. The activity's
            // getSystemBarTintManager, including overrides such as ActionBarActivity's, therefore
            // decides the tint manager.
            Context activity = getAndroidContext();
            return (activity instanceof SystemBarTintInterface) ? ((SystemBarTintInterface) activity).getSystemBarTintManager()
                    : super.getSystemBarTintManager();
        }
    }

    private static class SimpleActionBarState extends ActionBarBaseState {
        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getContentView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied;
        // the view then goes through setContentView(View), including any subclass override.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        mActionBarBaseState.setContentView(view);
        realSetContentView();
    }

    protected final void realSetContentView() {
        // A new context wrapper is made on each call. super.setContentView is used because this
        // class's setContentView(View) would store the view again and call back here in a loop.
        View rootView = ActivityState.createViewIfNeed(mActionBarBaseState, null, new SimpleActivityContext(this));
        super.setContentView(rootView);
    }

    /**
     *设置内容区域是否为全屏
     *
     * @param isFullScreen true 不受状态栏、ActionBar等位移
     *        false 受状态栏、ActionBar等位移
     */
    public void setContentViewFullScreen(boolean isFullScreen) {
        mActionBarBaseState.setContentViewFullScreen(isFullScreen);
    }

    @Override
    public ViewGroup getRootContainer() {
        return mActionBarBaseState.getRootContainer();
    }

    @Override
    public void setActionBarMode(ActionBarMode actionBarMode) {
        mActionBarBaseState.setActionBarMode(actionBarMode);
    }

    @Override
    public View onPreHandleRootView(View rootView) {
        return null;
    }

    /**
     * 重载用来控制是否监听软键盘是否被弹起，因为监听keyboard的时候，会监听rootcontainer
     * 重新layout内容，如果你的activity深层布局或者一其他原因导致你会感觉到页面卡顿的话，
     * 可以选择在{@link #onCreate} 之前设为false
     */
    public void setWatchKeyboardStatusFlag(boolean show) {
        mActionBarBaseState.setWatchKeyboardStatusFlag(show);
    }

    public void setActionBarBackgroundColor(int color) {
        mActionBarBaseState.setActionBarBackgroundColor(color);
    }

    public ActionBar getBdActionBar() {
        return mActionBarBaseState.getBdActionBar();
    }

    @Override
    public void showActionBar(boolean needActionBar) {
        mActionBarBaseState.showActionBar(needActionBar);
    }

    @Override
    public void showActionBarShadow(boolean needActionBar) {
        mActionBarBaseState.showActionBarShadow(needActionBar);
    }

    public void openContextActionBar() {
        mActionBarBaseState.openContextActionBar();
    }

    public void openContextActionBar(boolean needAnimated) {
        mActionBarBaseState.openContextActionBar(needAnimated);
    }

    public void closeContextActionBar() {
        mActionBarBaseState.closeContextActionBar();
    }

    public void closeContextActionBar(boolean needAnimated) {
        mActionBarBaseState.closeContextActionBar(needAnimated);
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
    }

    @Override
    public void setActionBarTitle(String title) {
        mActionBarBaseState.setActionBarTitle(title);
    }

    @Override
    public void setActionBarTitle(int titleResId) {
        mActionBarBaseState.setActionBarTitle(titleResId);
    }

    @Override
    public void setActionBarBackground(int drawableResId) {
        mActionBarBaseState.setActionBarBackground(drawableResId);
    }

    @Override
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    @Override
    public View onCreateContextActionBar() {
        return null;
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
    }

    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> items) {
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
    }

    @Override
    public void updateMenuItem(MenuItem item) {
        mActionBarBaseState.updateMenuItem(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The state sees the key first; only keys it does not handle reach the framework.
        if (mActionBarBaseState.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The state pauses on onStop and resumes on onStart, so it stays active while the activity
        // is visible, even when it is not in front.
        mActionBarBaseState.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarBaseState.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The framework's onDestroy runs before the state is destroyed.
        mActionBarBaseState.onDestroy();
    }

    public void setActionBarTitleColorResource(int colorResid) {
        mActionBarBaseState.setActionBarTitleColorResource(colorResid);
    }

    public void setActionBarLeftZoneImageSrc(int drawableResId) {
        mActionBarBaseState.setActionBarLeftZoneImageSrc(drawableResId);
    }

    public void setActionBarRightMenuImageSrc(int drawableResId) {
        mActionBarBaseState.setActionBarRightMenuImageSrc(drawableResId);
    }

    @Override
    public void onKeyboardPopup(boolean isPopUp) {
    }

    @Override
    public boolean isKeyboardShown() {
        return mActionBarBaseState.isKeyboardShown();
    }

    protected void onBackPressedWithKeyboard() {
        // With the keyboard up, it is hidden first and the back press is replayed 300 ms later.
        // The replay calls super.onBackPressed, which skips any onBackPressed override, and is
        // dropped if the activity is finishing by then.
        final boolean keyboardShown = isKeyboardShown();
        if (keyboardShown) {
            Utility.hideInputMethod(this, findViewById(android.R.id.content));
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ActionBarBaseActivity.super.onBackPressed();
                    }
                }
                // 需要等待输入法隐藏结束后再返回上级页面.
            }, 300L);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setStatusBarTintEnabled(boolean enabled) {
        mActionBarBaseState.setStatusBarTintEnabled(enabled);
    }

    @Override
    public void setStatusBarTintColor(int color) {
        mActionBarBaseState.setStatusBarTintColor(color);
    }

    @Override
    public void onActionBarDoubleClick() {
    }

    public void addCustomView(View customView) {
        mActionBarBaseState.addCustomView(customView);
    }

    @Override
    public int getCustomViewTopMargin() {
        return 0;
    }

    public int getKeyboardHeight() {
        return mActionBarBaseState.getKeyboardHeight();
    }

    /**
     * 设置ActionBar下方的阴影颜色
     */
    public void setActionBarShadowColor(int color) {
        mActionBarBaseState.setActionBarShadowColor(color);
    }

    @Override
    public void onRootViewLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
