/*
 * A screen state that wraps the content view from its superclass in a shared root layout holding a
 * custom action bar, its shadow, a status-bar tint view and an optional context action bar.
 * createView places these according to the action bar mode and the full-screen flag, and it reads
 * the mode, the full-screen flag, the keyboard-watch flag and the delegate, so all of them must be
 * set before it runs. Most action bar events are forwarded to an optional ActionBarInterface
 * delegate. Keyboard show and hide are inferred from changes in the window's visible height, and
 * background tasks come from a lazily created TaskScheduler that onDestroy stops.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnetro.android.lib.R;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.task.TaskScheduler;
import com.melnetro.android.task.TaskService;
import com.melnetro.android.ui.LayoutWatchRelativeLayout;
import com.melnetro.android.ui.menu.Menu;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * 此类连接ActionBarInterface接口，扩展了ActivityState的功能
 */
public abstract class ActionBarBaseState extends ActivityState implements ActionBarInterface, TaskService {

    /**
     * Intent extra whose int value is passed unchanged to setActionBarBackgroundColor, so it is
     * treated as a color value. When both color extras are present, this one wins.
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR = "extra_actionbar_color_id";

    /**
     * Intent extra holding a color string for Color.parseColor, such as "#FF0000". It is only
     * consulted when the int extra is absent, and a string that does not parse leaves the
     * background as it was.
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING = "extra_actionbar_color_str";

    /**
     * Intent extra whose non-empty value replaces the default back label shown on the left of the
     * action bar.
     */
    public static final String EXTRA_ACTIONBAR_LEFT_TITLE = "extra_actionbar_left_title";

    /**
     * Optional delegate for action bar events. While it is null, most forwarding hooks do nothing,
     * back falls through to onBackPressed and getDefaultContextActionBar builds its own bar.
     */
    private ActionBarInterface mActionBarInterface;

    /**
     * Starts as the inflated layout and is replaced by the result of onPreHandleRootView whenever
     * that result is a ViewGroup. addCustomView adds its children here.
     */
    private ViewGroup mRootContainer; // 最外层

    /**
     * setActionBarMode moves this view and casts its layout params to RelativeLayout.LayoutParams,
     * so it has to be the child that createView placed in the root layout.
     */
    private View mContentView; // ActionBar以下的视图部分

    private ActionBar mActionBar; // 自定义的ActionBar，实际上是个View

    /**
     * This container also hosts the context action bar, so showActionBar hides both bars together.
     */
    private FrameLayout mActionBarContainer; // ActionBar的容器，方便在上面addView

    private View mActionBarShadow; // ActionBar下面的阴影

    /**
     * Recorded even before the bar exists, so initActionBar can apply a showActionBar call made
     * earlier.
     */
    private boolean mActionBarVisible = true; // 是否显示ActionBar，默认显示

    /**
     * Read once in createView to choose the layout. After that, setActionBarMode can only swap
     * between TOP and HOVER.
     */
    private ActionBarInterface.ActionBarMode mActionBarMode = ActionBarInterface.ActionBarMode.TOP;

    /**
     * Reused on every layout pass instead of allocating a new Rect each time.
     */
    private Rect mLayoutRect = null;

    /**
     * Visible height from the previous layout pass. It is -1 until the first pass, which only
     * records the value and fires nothing.
     */
    private int mCurWindowHeight = -1;

    /**
     * First visible height measured, used as the height with no keyboard. It is never updated
     * afterwards.
     */
    private int mWindowHeight = -1;

    /**
     * -1 until a height drop is first seen, then the baseline height minus the current height.
     */
    private int mKeyboardHeight = -1;

    private boolean mKeyboardShown = false;

    /**
     * Only consulted inside addOnGlobalLayoutListener, which createView calls, so it must be set
     * before createView runs.
     */
    private boolean mWatchKeyboardStatus = false;

    /**
     * Kept together with the listener so that both are removed from the same view tree observer.
     */
    private View mGlobalLayoutView;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private View mContextActionBar; // 上下文ActionBar

    /**
     * Created on the first getTaskManager call and shared by every task manager name.
     */
    private TaskScheduler mTaskScheduler;

    /**
     * Read by initTintView during createView, and later by setActionBarMode when it switches to
     * HOVER.
     */
    private boolean mContentViewFullScreen = true; // 内容区域是否为全屏

    /**
     * Must be set before createView, which asks the delegate for menu items and the context action
     * bar.
     */
    public void setActionBarInterface(ActionBarInterface iface) {
        mActionBarInterface = iface;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 设置state内容区的视图
     *
     * @param view
     */
    public void setContentView(View view) {
        // Only stores the reference; the view is not added to any layout here.
        mContentView = view;
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.action_bar_activity_layout, container, false);
        // Only this container type reports layout passes, so onRootViewLayout is triggered from
        // here only when the container is a LayoutWatchRelativeLayout.
        if (container instanceof LayoutWatchRelativeLayout) {
            ((LayoutWatchRelativeLayout) container).setOnLayoutListener(new LayoutWatchRelativeLayout.OnLayoutListener() {
                @Override
                public void onLayout(boolean changed, int l, int t, int r, int b) {
                    onRootViewLayout(changed, l, t, r, b);
                }
            });
        }
        mRootContainer = rootView;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        View contentView = super.createView(container, savedInstanceState);

        View retRootView = null;
        // NONE removes the title bar and its shadow. mActionBar is never assigned on this path, so
        // the null-checked action bar setters have no effect.
        if (mActionBarMode == ActionBarInterface.ActionBarMode.NONE) {
            rootView.removeView(rootView.findViewById(R.id.title_bar_container));
            rootView.removeView(rootView.findViewById(R.id.title_shadow));
            lp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
            rootView.addView(contentView, lp);
            retRootView = onPreHandleRootView(rootView);
            // In NONE mode a null result falls back to the inflated layout, as in the other branch.
            retRootView = retRootView == null ? rootView : retRootView;
            if (retRootView instanceof ViewGroup) {
                mRootContainer = (ViewGroup) retRootView;
            }
            setRootView(mRootContainer);
            addOnGlobalLayoutListener();

            // 设置状态栏相关属性
            initTintView(rootView);
        } else {

            // TOP anchors the content below the title bar container at index 2. HOVER and BELOW
            // anchor it to the status-bar tint view at index 1, so the action bar does not push
            // the content down.
            if (mActionBarMode == ActionBarInterface.ActionBarMode.TOP) {
                lp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                rootView.addView(contentView, 2, lp);
            } else if (mActionBarMode == ActionBarInterface.ActionBarMode.HOVER) {
                lp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                rootView.addView(contentView, 1, lp);
            } else if (mActionBarMode == ActionBarInterface.ActionBarMode.BELOW) {
                lp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                rootView.addView(contentView, 1, lp);
            } else { // 增加容错处理
                lp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                rootView.addView(contentView, 2, lp);
            }

            initTintView(rootView); // 处理TintView
            // initActionBar must run before initActionBarData and initContextActionBar, because
            // both use mActionBar and mActionBarContainer, which are assigned there.
            initActionBar(rootView);
            initActionBarData();
            initContextActionBar();
            // The root is handed to onPreHandleRootView only after all children are in place.
            retRootView = onPreHandleRootView(rootView);
            retRootView = retRootView == null ? rootView : retRootView;
            if (retRootView instanceof ViewGroup) {
                mRootContainer = (ViewGroup) retRootView;
            }
            setRootView(mRootContainer);
            // The keyboard listener is registered only if mWatchKeyboardStatus is already true at
            // this point.
            addOnGlobalLayoutListener();

            // 设置默认的标题，以与Activity的标题保持一致
            CharSequence title = getActivity().getTitle();
            if (title != null) {
                setActionBarTitle(title.toString());
            }
            // The shadow starts hidden; call showActionBarShadow(true) to show it.
            showActionBarShadow(false);
        }
        return retRootView;
    }

    /**
     * 获取根容器
     *
     * @return 根容器(ViewGroup)
     */
    @Override
    public ViewGroup getRootContainer() {
        return mRootContainer;
    }

    /**
     * Returns null when the underlying Android context is not an Activity.
     */
    public Activity getActivity() {
        Context context = getActivityContext().getAndroidContext();
        context = (context instanceof Activity) ? (Activity) context : null;
        return (Activity) context;
    }

    /**
     * 设置是否检测软键盘的显示和隐藏事件
     *
     * @param isWatch
     */
    public void setWatchKeyboardStatusFlag(boolean isWatch) {
        // Takes effect the next time createView registers the layout listener.
        mWatchKeyboardStatus = isWatch;
    }

    /**
     * 初始化ActionBar的相关属性设置
     *
     * @param root
     */
    private void initActionBar(View root) {
        // Finds the bar views in the inflated layout, then applies the default styling: black
        // background, white title, back label and the default icons and selectors.
        mActionBarShadow = root.findViewById(R.id.title_shadow);
        mActionBarContainer = (FrameLayout) root.findViewById(R.id.title_bar_container);
        mActionBar = (ActionBar) root.findViewById(R.id.common_title_bar);
        mActionBar.setLeftTitleInvalidate(false);
        mActionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        mActionBar.setBackImageViewVisible(true);
        mActionBar.setBackgroundColor(Color.BLACK);
        mActionBar.setLeftSecondViewVisibility(View.GONE);
        mActionBar.setTitleColor(Color.WHITE);
        mActionBar.setImgZoneBackgroundResource(R.drawable.actionbar_zones_bg_selector);
        mActionBar.setLeftZoneImageSrc(R.drawable.img_action_bar_back_n);
        mActionBar.setRightMenuImageSrc(R.drawable.img_action_bar_menu);
        mActionBar.setMenuZonesItemBackground(R.drawable.actionbar_zones_bg_selector);
        // The back zone, menu clicks, menu updates and double clicks are all routed to this
        // class's overridable hooks, which forward them to the delegate.
        mActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionBarBackPressed();
            }
        });
        mActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                onOptionsMenuItemSelected(item);
            }
        });
        mActionBar.setOnMenuItemsUpdateListener(new Menu.OnMenuItemsUpdateListener() {
            @Override
            public void onMenuItemUpdated(List<MenuItem> list) {
                onUpdateOptionsMenuItems(list);
            }
        });
        mActionBar.setOnDoubleClickListener(new ActionBar.OnDoubleClickListener() {

            @Override
            public void onDoubleClick(View view) {
                onActionBarDoubleClick();
            }
        });
        // Menu items are requested from the delegate once the listeners are in place. Then the
        // visibility recorded by any earlier showActionBar call is applied.
        onCreateOptionsMenuItems(mActionBar);
        showActionBar(mActionBarVisible);
    }

    /**
     * 初始化上下文ActionBar
     */
    private void initContextActionBar() {
        // A null context bar turns the feature off, and openContextActionBar and
        // closeContextActionBar then do nothing.
        mContextActionBar = onCreateContextActionBar();
        if (mContextActionBar != null) {
            ViewGroup.LayoutParams lp = mContextActionBar.getLayoutParams();
            FrameLayout.LayoutParams flp;
            // Keeps the margins from the view's existing MarginLayoutParams. Otherwise the bar is
            // laid out at full width and content height.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                flp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
            } else {
                flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Added to the same container as the action bar and hidden until openContextActionBar
            // is called.
            mActionBarContainer.addView(mContextActionBar, flp);
            mContextActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * 处理ActionBar初始化时的一些数据，如添加背景颜色等
     */
    private void initActionBarData() {
        if (getIntent() != null) {
            // 获取actionbar颜色类型的数据
            if (getIntent().hasExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR)) {
                // The default of 0 is never used, because hasExtra has just confirmed the key is
                // present.
                int colorId = getIntent().getIntExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR, 0);
                setActionBarBackgroundColor(colorId);
            } else if (getIntent().hasExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING)) {
                String colorStr = getIntent().getStringExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING);
                if (!TextUtils.isEmpty(colorStr)) {
                    try {
                        int color = Color.parseColor(colorStr);
                        setActionBarBackgroundColor(color);
                    } catch (IllegalArgumentException exception) {
                        // A string that does not parse, such as "notacolor", throws here. The
                        // exception is only printed, so the background keeps its current color.
                        exception.printStackTrace();
                    }
                }
            }

            // 设置ActionBar左边的标题
            if (getIntent().hasExtra(EXTRA_ACTIONBAR_LEFT_TITLE)) {
                String title = getIntent().getStringExtra(EXTRA_ACTIONBAR_LEFT_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    mActionBar.setLeftTitle(title);
                }
            }
        }
    }

    /**
     * In full-screen mode the tint view is removed so the content can reach the top of the window,
     * and the padding hook runs. Otherwise the tint view goes to onProcessTintView for
     * customisation.
     */
    private void initTintView(ViewGroup root) {
        View tintView = root.findViewById(R.id.id_system_tint_status_bar_view);
        if (mContentViewFullScreen) {
            root.removeView(tintView);
            onSetActionBarPadding();
        } else {
            onProcessTintView(tintView);
        }
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        // Prefers a bar supplied by the delegate. Otherwise it builds a new bar with the same
        // styling as initActionBar, so the two look alike.
        ActionBar actionBar = null;
        if (mActionBarInterface != null) {
            actionBar = mActionBarInterface.getDefaultContextActionBar();
            if (actionBar != null)
                return actionBar;
        }
        actionBar = new ActionBar(getContext());
        // 下面的属性设置保持和ActionBar一致
        actionBar.setLeftTitleInvalidate(false);
        actionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        actionBar.setBackImageViewVisible(true);
        actionBar.setBackgroundColor(Color.BLACK);
        actionBar.setLeftSecondViewVisibility(View.GONE);
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setImgZoneBackgroundResource(R.drawable.actionbar_zones_bg_selector);
        actionBar.setLeftZoneImageSrc(R.drawable.img_action_bar_back_n);
        actionBar.setRightMenuImageSrc(R.drawable.img_action_bar_menu);
        actionBar.setMenuZonesItemBackground(R.drawable.actionbar_zones_bg_selector);
        return actionBar;
    }

    @Override
    public View onPreHandleRootView(View rootView) {
        // When no tint manager is available, the root is returned unchanged.
        SystemBarTintManager tintManager = getSystemBarTintManager();
        return tintManager != null ? tintManager.setFitSystemWindows(rootView) : rootView;
    }

    /**
     * Empty hook called when the tint view is kept; subclasses override it to style that view.
     */
    public void onProcessTintView(View tintView) {

    }

    /**
     * Empty hook called after the tint view is removed in full-screen mode.
     */
    protected void onSetActionBarPadding() {

    }

    public View getContextActionBar() {
        return mContextActionBar;
    }

    private void addOnGlobalLayoutListener() {
        // Removing any earlier listener first keeps at most one registered, even if createView
        // runs more than once.
        removeOnGlobalLayoutListener();
        if (mWatchKeyboardStatus) {
            // The listener watches the window's decor view, whose visible frame shrinks when a
            // keyboard covers part of the window.
            final View rootView = ((Activity) getContext()).getWindow().getDecorView();
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Example: the first pass measures 1920, which becomes both the baseline and
                    // the previous height, and nothing fires. If the keyboard then leaves 1120
                    // visible, the height dropped, so the keyboard height becomes 800 and
                    // onKeyboardPopup(true) fires. A later pass at 1920 is taller, so
                    // onKeyboardPopup(false) fires.
                    if (mLayoutRect == null) {
                        mLayoutRect = new Rect();
                    }
                    rootView.getWindowVisibleDisplayFrame(mLayoutRect);
                    int curHeight = mLayoutRect.height();
                    // If the keyboard is already open on the first pass, the baseline is that
                    // smaller height.
                    if (mWindowHeight < 0) {
                        mWindowHeight = curHeight;
                    }
                    // A pass with an unchanged height fires nothing. Any drop in height is
                    // reported as a keyboard popup.
                    if (mCurWindowHeight > 0) { // 可见区域高度变化时判断软键盘的弹出或收起
                        if (curHeight != mCurWindowHeight) {
                            if (curHeight > mCurWindowHeight) {
                                onKeyboardPopup(false);
                            } else {
                                if (mKeyboardHeight < 0) {
                                    mKeyboardHeight = mWindowHeight - curHeight;
                                }
                                // Recomputed on every drop, so switching to a taller or shorter
                                // keyboard updates the stored height.
                                int curKeyboardHeight = mWindowHeight - curHeight;
                                if (mKeyboardHeight != curKeyboardHeight) {
                                    // 软键盘高度有变化时，更新记录的高度
                                    mKeyboardHeight = curKeyboardHeight;
                                }
                                // 输入法弹出
                                onKeyboardPopup(true);
                            }
                        }
                    }
                    mCurWindowHeight = curHeight;
                }
            };
            mGlobalLayoutView = rootView;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    private void removeOnGlobalLayoutListener() {
        // Clears both references afterwards, so calling this again is a no-op.
        if (mGlobalLayoutView != null && mGlobalLayoutListener != null) {
            mGlobalLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        mGlobalLayoutView = null;
        mGlobalLayoutListener = null;
    }

    /**
     * 设置ActionBar的背景色，以资源id的方式
     *
     * @param resid 资源id
     */
    @Override
    public void setActionBarBackground(int resid) {
        // Has no effect before createView or in NONE mode, because the bar does not exist then.
        if (mActionBar != null) {
            mActionBar.setBackgroundResource(resid);
        }
    }

    /**
     * 设置ActionBar的背景色，以颜色值的方式
     *
     * @param color 颜色值
     */
    public void setActionBarBackgroundColor(int color) {
        if (mActionBar != null) {
            mActionBar.setBackgroundColor(color);
        }
    }

    /**
     * 获取ActionBar，用于扩展属性
     */
    public ActionBar getBdActionBar() {
        return mActionBar;
    }

    /**
     * @return 阴影对象
     */
    public View getActionBarShadow() {
        return mActionBarShadow;
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean isVisible) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onContextActionBarVisibleChanged(isVisible);
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        // Unlike most setters here, this has no null check, so it needs createView to have run in
        // a mode other than NONE.
        mActionBar.setTitle(title);
    }

    @Override
    public void setActionBarTitle(int resid) {
        mActionBar.setTitle(resid);
    }

    @Override
    public void showActionBar(boolean show) {
        // The flag is stored first. The container exists only after createView in a mode other
        // than NONE.
        mActionBarVisible = show;
        if (mActionBarContainer != null) {
            mActionBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 打开上下文ActionBar
     */
    public void openContextActionBar() {
        // Animated by default.
        openContextActionBar(true);
    }

    /**
     * 打开上下文ActionBar
     *
     * @param animate 是否需要动画效果
     */
    public void openContextActionBar(boolean animate) {
        // Without animation, the two bars swap visibility at once. With animation, the action bar
        // fades out over the system short animation time and only becomes GONE when the fade ends,
        // while the context bar is shown at once and plays its appear animation. In both cases the
        // callback fires immediately, not when the animation ends.
        if (mContextActionBar != null) {
            if (!animate) {
                mContextActionBar.setVisibility(View.VISIBLE); // 显示上下文ActionBar
                mActionBar.setVisibility(View.GONE); // 隐藏普通态的ActionBar
                onContextActionBarVisibleChanged(true); // 触发回调接口
            } else {
                Context context = getContext();
                int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                Animation animActionBar;

                // 标准ActionBar动画
                animActionBar = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                animActionBar.setInterpolator(new AccelerateInterpolator());
                animActionBar.setDuration(duration);
                animActionBar.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mActionBar.setVisibility(View.GONE);
                    }
                });
                mActionBar.startAnimation(animActionBar);

                Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_appear);
                anim.setDuration(duration);
                mContextActionBar.setVisibility(View.VISIBLE);
                mContextActionBar.startAnimation(anim);
                onContextActionBarVisibleChanged(true);
            }
        }
    }

    /**
     * 关闭上下文ActionBar
     */
    public void closeContextActionBar() {
        closeContextActionBar(true);
    }

    /**
     * 关闭上下文ActionBar
     *
     * @param animate 是否需要动画效果
     */
    public void closeContextActionBar(boolean animate) {
        if (mContextActionBar != null) {
            if (!animate) {
                // Mirrors openContextActionBar. The action bar becomes visible before its fade-in
                // starts, and the context bar becomes GONE only when its disappear animation ends.
                // The callback fires immediately.
                mActionBar.setVisibility(View.VISIBLE); // 显示普通ActionBar
                mContextActionBar.setVisibility(View.GONE);
                onContextActionBarVisibleChanged(false);
            } else {
                // 打开动画与关闭动画是匹配的
                Context context = getContext();
                int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                Animation animActionBar;

                // 标准ActionBar动画
                animActionBar = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                animActionBar.setInterpolator(new AccelerateInterpolator());
                animActionBar.setDuration(duration);
                mActionBar.setVisibility(View.VISIBLE);
                mActionBar.startAnimation(animActionBar);

                // 上下文ActionBar的消失动画
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_disappear);
                anim.setDuration(duration);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mContextActionBar.setVisibility(View.GONE);
                    }
                });
                mContextActionBar.startAnimation(anim);
                onContextActionBarVisibleChanged(false);
            }
        }
    }

    @Override
    public View onCreateContextActionBar() {
        // Returns null without a delegate, which disables the context action bar.
        return (mActionBarInterface != null) ? mActionBarInterface.onCreateContextActionBar() : null;
    }

    @Override
    public void onActionBarBackPressed() {
        // Without a delegate, the back zone behaves like the system back action of the state.
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarBackPressed();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onCreateOptionsMenuItems(actionBar);
        }
    }

    @Override
    public void onUpdateOptionsMenuItems(List<com.melnetro.android.ui.menu.MenuItem> items) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onUpdateOptionsMenuItems(items);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onOptionsMenuItemSelected(item);
        }
    }

    @Override
    public void updateMenuItem(MenuItem item) {
        // Does nothing for a null item or a missing bar.
        if (mActionBar != null && item != null) {
            mActionBar.notifyMenuItemUpdated(item);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 处理菜单键, 打开关闭菜单
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mActionBar != null && mActionBar.toggleMenu()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActionBar != null) {
            // Closes any open menu so it does not remain open after the state pauses.
            mActionBar.dismissMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops scheduled tasks, then unregisters the keyboard listener from the decor view.
        stopTasks();
        removeOnGlobalLayoutListener();
    }

    public void setActionBarTitleColorResource(int resid) {
        if (mActionBar != null) {
            // Resolves the color resource to a color value before applying it.
            mActionBar.setTitleColor(getContext().getResources().getColor(resid));
        }
    }

    public void setActionBarLeftZoneImageSrc(int resid) {
        if (mActionBar != null) {
            mActionBar.setLeftZoneImageSrc(resid);
        }
    }

    public void setActionBarRightMenuImageSrc(int resid) {
        if (mActionBar != null) {
            mActionBar.setRightMenuImageSrc(resid);
        }
    }

    @Override
    public void showActionBarShadow(boolean show) {
        if (mActionBarShadow != null) {
            mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onKeyboardPopup(boolean isPopup) {
        // The flag is updated before forwarding, so isKeyboardShown already returns the new value
        // inside the delegate callback.
        mKeyboardShown = isPopup;
        if (mActionBarInterface != null) {
            mActionBarInterface.onKeyboardPopup(isPopup);
        }
    }

    @Override
    public boolean isKeyboardShown() {
        return mKeyboardShown;
    }

    @Override
    public void setActionBarMode(ActionBarInterface.ActionBarMode mode) {
        // Before the bar exists, any mode is recorded as is. Afterwards, only a swap between TOP
        // and HOVER is applied; any other change leaves mMode unchanged.
        if (mActionBarMode != mode) {
            ActionBarInterface.ActionBarMode oldMode = mActionBarMode;
            boolean bChange = (oldMode == ActionBarInterface.ActionBarMode.TOP && mode == ActionBarInterface.ActionBarMode.HOVER)
                    || (oldMode == ActionBarInterface.ActionBarMode.HOVER && mode == ActionBarInterface.ActionBarMode.TOP);
            if (mActionBar == null) { // ActionBar尚未创建时只记录模式
                mActionBarMode = mode;
            } else if (bChange) {
                mActionBarMode = mode;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
                if (mActionBarMode == ActionBarInterface.ActionBarMode.TOP) {
                    lp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                    // Adding the rule with anchor 0 clears ALIGN_PARENT_TOP, which an earlier
                    // switch to HOVER may have set.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    ViewGroup parent = (ViewGroup) mContentView.getParent();
                    // Removing and re-adding the view applies the new params and puts it back at
                    // the same index that createView uses for TOP.
                    parent.removeView(mContentView);
                    parent.addView(mContentView, 2, lp); // 注意位置
                } else if (mActionBarMode == ActionBarInterface.ActionBarMode.HOVER) {
                    if (mContentViewFullScreen) {
                        // In full-screen mode the content is pinned to the parent's top. Otherwise
                        // it sits below the tint view.
                        lp.addRule(RelativeLayout.BELOW, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    } else {
                        lp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                    }
                    ViewGroup parent = (ViewGroup) mContentView.getParent();
                    parent.removeView(mContentView);
                    // Index 0 makes the content the first child drawn, so later children such as
                    // the action bar are drawn over it.
                    parent.addView(mContentView, 0, lp); // 注意位置
                }
            }
        }
    }

    public ActionBarInterface.ActionBarMode getActionBarMode() {
        return mActionBarMode;
    }

    /**
     * 设置contentView是否为全屏的
     * 
     * @param isFullScreen true 为全屏，false 为半屏
     */
    public void setContentViewFullScreen(boolean isFullScreen) {
        // Only affects a later createView call, or a later switch to HOVER through
        // setActionBarMode.
        mContentViewFullScreen = isFullScreen;
    }

    /**
     * 内容区域是否取满全屏
     * 
     * @return True全屏，False为除状态栏以外的剩余区域
     */
    public boolean isContentViewFullScreen() {
        return mContentViewFullScreen;
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        return getActivityContext().getSystemBarTintManager();
    }

    @Override
    public void setStatusBarTintEnabled(boolean enable) {
        // Forced to false when SystemBarTintManager reports that tinting is not supported.
        enable = SystemBarTintManager.isSupportedSystemBarTint() ? enable : false;
        SystemBarTintManager tintManager = getSystemBarTintManager();
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(enable);
        }
        if (mRootContainer != null) {
            // In full-screen mode initTintView removed this view, so it is not found and only the
            // tint manager is updated.
            View v = mRootContainer.findViewById(R.id.id_system_tint_status_bar_view);
            if (v != null) {
                if (enable) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void setStatusBarTintColor(int color) {
        SystemBarTintManager tintManager = getSystemBarTintManager();
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(color);
        }
    }

    @Override
    public void onActionBarDoubleClick() {
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarDoubleClick();
        }
    }

    public void setActionBarShadowColor(int color) {
        if (mActionBarShadow != null) {
            mActionBarShadow.setBackgroundColor(color);
        }
    }

    /**
     * 在ActionBar下方的固定位置添加自定义视图
     * 
     * @param view
     */
    public void addCustomView(View view) {
        // Moves the view out of its current parent, then adds it as the last child of the root,
        // full size and below the title bar container. The top margin is half a dip, converted by
        // Utility.dip2px, plus getCustomViewTopMargin, which is 0 without a delegate.
        if (mRootContainer != null && view != null) {
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
            lp.topMargin = Utility.dip2px(getContext(), 0.5f) + getCustomViewTopMargin();
            mRootContainer.addView(view, lp);
        }
    }

    @Override
    public int getCustomViewTopMargin() {
        // Without a delegate, custom views get no extra top margin.
        return (mActionBarInterface != null) ? mActionBarInterface.getCustomViewTopMargin() : 0;
    }

    public int getKeyboardHeight() {
        // Returns -1 until a keyboard has been detected, and only if keyboard watching was enabled
        // before createView.
        return mKeyboardHeight;
    }

    /**
     *  rootView发生变化的回调
     *  可以重写此方法增加相关处理逻辑.
     */
    @Override
    public void onRootViewLayout(boolean changed, int left, int top,
                                 int right, int bottom) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onRootViewLayout(changed, left, top, right, bottom);
        }
    }

    public TaskManager getTaskManager() {
        // Uses a name per subclass, so a class FooState gets "TaskManager_FooState", with autoQuit
        // enabled.
        String name = getClass().getSimpleName();
        return getTaskManager("TaskManager_" + name);
    }

    public TaskManager getTaskManager(String name) {
        return getTaskManager(name, true);
    }

    @Override
    public TaskManager getTaskManager(String name, boolean autoQuit) {
        // Created lazily, so only states that actually request a task manager allocate a
        // scheduler.
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskScheduler();
        }
        return mTaskScheduler.getTaskManager(name, autoQuit);
    }

    @Override
    public boolean isTaskRunning() {
        // Reports false when no scheduler has been created yet.
        return (mTaskScheduler != null) ? mTaskScheduler.isTaskRunning() : false;
    }

    @Override
    public void stopTasks() {
        // Called from onDestroy, and a no-op if no task manager was ever requested.
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

    @Override
    public void quit() {
        // Not called by onDestroy, which only stops tasks, so it runs only when called explicitly.
        if (mTaskScheduler != null) {
            mTaskScheduler.quit();
        }
    }
}
