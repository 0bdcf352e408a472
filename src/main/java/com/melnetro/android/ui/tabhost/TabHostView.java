/*
 * Builds a bottom tab bar on top of StateTabHost. Subclasses supply the tab descriptions and a
 * state for each tab. Construction creates the listener maps, inflates the layout, then adds one
 * Indicator view per StateTabInfo. Each tab view is kept by its tag, so badges and dots can be
 * changed later, and each tab change is passed on to the listeners registered by tag. Clicks on a
 * tab view go through OnClickListenerWrapper, which tells single clicks from double clicks and
 * reports them to the OnTabWidgetClickListener registered for that tab's tag. On a single click,
 * onTabClicked can stop the click before any plain click listener runs.
 */
package com.melnetro.android.ui.tabhost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.state.ActivityContext;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public abstract class TabHostView extends StateTabHost {

    /**
     * Tab item views keyed by tag. Tabs with the same tag overwrite each other, and the later view
     * wins.
     */
    private HashMap<Object, View> mTabViewMap;
    /**
     * Keyed by a caller-chosen tag, so each tag holds at most one listener and registering again
     * replaces it.
     */
    private HashMap<String, TabHost.OnTabChangeListener> mOnTabChangedListener;
    private HashMap<String, OnTabWidgetClickListener> mOnTabWidgetClickListener;
    private ImageView mTabShadow;
    private View mTabHostBar;
    private ActivityContext mActivityContext;

    public TabHostView(Context context) {
        this(context, null);
    }

    public TabHostView(Context context, AttributeSet attrs) {
        // init must run before initTabs, because building each tab writes into mTabViewMap.
        // initTabs also calls the abstract getTabInfos and createTabState while the subclass is
        // still being constructed, so subclass field initialisers have not run yet at that point.
        super(context, attrs);
        init();
        inflateLayout();
        initTabs();
    }

    @Override
    protected ActivityContext getActivityContext() {
        // Null until setActivityContext is called, which can only happen after the constructor has
        // already built the tabs.
        return mActivityContext;
    }

    private void init() {
        mTabViewMap = new HashMap<Object, View>();
        mOnTabChangedListener = new HashMap<String, TabHost.OnTabChangeListener>();
        mOnTabWidgetClickListener = new HashMap<String, OnTabWidgetClickListener>();
    }

    public void setActivityContext(ActivityContext activityContext) {
        this.mActivityContext = activityContext;
    }

    /**
     * 初始化所有的Tab
     */
    public void initTabs() {
        setup(getContext(), R.id.home_tab_content);

        List<StateTabInfo> tabList = getTabInfos();
        // create tabSpec
        if (tabList != null) {
            for (StateTabInfo tabInfo : tabList) {
                // Tabs are added in list order. A null list leaves the host with no tabs, but the
                // widget background is still set.
                ActivityState state = createTabState(tabInfo.getTag());
                addTab(state, tabInfo, null);
            }
        }

        TabWidget tabWidget = getTabWidget();
        if (tabWidget != null) {
            tabWidget.setDividerDrawable(null);
            tabWidget.setBackgroundResource(R.drawable.img_tab_bar_bg);
        }
    }

    /**
     * 初始化内部布局
     */
    public void inflateLayout() {
        // The layout is attached to this view itself, so the lookups below only find views inside
        // the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.tabhost_layout, this);
        mTabHostBar = findViewById(R.id.tab_root);
        mTabShadow = (ImageView) findViewById(R.id.home_tab_shadow);
    }

    /**
     * 设置tabWidget的背景
     *
     * @param drawable 背景对应的drawable
     */
    protected void setTabWidgetBackground(Drawable drawable) {
        TabWidget tabWidget = getTabWidget();
        if (tabWidget != null) {
            tabWidget.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置底部导航栏的阴影的高度。
     *
     * @param height 阴影的高度。
     */
    protected void setTabShadowHeight(int height) {
        UIUtils.updateSize(mTabShadow, -99999, height);
    }

    /**
     * 设置底部导航栏的阴影的背景。
     *
     * @param drawable 背景图
     */
    protected void setTabShadowBackground(Drawable drawable) {
        if (mTabShadow != null) {
            mTabShadow.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 统一创建Tab，减少冗余代码
     */
    protected View addTab(ActivityState state, StateTabInfo tabInfo, OnTabClickedListener listener) {
        String tag = tabInfo.getTag();

        TabHost.TabSpec spec = newTabSpec(tag);

        View tabItem = addTabItemView(tabInfo);

        spec.setIndicator(tabItem);
        // The indicator passed to the spec is the same view that is stored in mTabViewMap, so
        // later badge updates change the view that is shown.
        addTab(spec, state, null, listener);

        return tabItem;
    }

    /**
     * @return item
     */
    private View addTabItemView(StateTabInfo info) {
        String tag = info.getTag();
        // Tag and host are given to the indicator before any inflation, so its click wrapper can
        // already find this tab's registered widget listener.
        Indicator indicator = new Indicator(getContext());
        indicator.setCallback(this, tag);
        indicator.setBackgroundDrawable(info.getTabBackground());
        indicator.setGravity(Gravity.CENTER);
        // With the default onCreateTabItemView, the view returned is the indicator itself, so the
        // tag and id below are set on the indicator.
        View view = onCreateTabItemView(info, indicator);
        view.setTag(tag);
        view.setId(info.getId());

        mTabViewMap.put(tag, view);
        return view;
    }

    protected View onCreateTabItemView(StateTabInfo info, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // When attachToRoot is true, inflate returns the container it was given, not the inflated
        // child. The weight of 1 with width 0 therefore applies to the indicator, which gives
        // every tab an equal share of the bar's width.
        View view = inflater.inflate(R.layout.tab_item_layout, container, true);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ((ImageView) view.findViewById(R.id.home_tab_item_imageview)).setImageDrawable(info.getTabDrawable());
        ((TextView) view.findViewById(R.id.home_tab_item_textview)).setText(info.getText());
        ((TextView) view.findViewById(R.id.home_tab_item_textview)).setTextColor(info.getTextColor());
        return view;
    }

    /**
     * 根据tab标签获取对应的tab
     *
     * @param tag tab对应的标签
     * @return tab，没有返回null
     */
    public View findViewByTagName(String tag) {
        return mTabViewMap.get(tag);
    }

    /**
     * @param tag 页面对应的tag
     * @param num 需要显示的数字，如果小于0，就会设置Gone状态。
     */
    public void showTabNewNumber(String tag, int num) {
        // A count of 0 is still shown, and only a negative count hides the badge. For example, 3
        // shows "3" and -1 sets GONE. If the badge view is not a TextView, a count of zero or more
        // leaves it unchanged.
        View view = mTabViewMap.get(tag);
        if (view != null) {
            View newNumView = view.findViewById(R.id.home_tab_item_new_num);
            if (newNumView != null) {
                if (num >= 0) {
                    if (newNumView instanceof TextView) {
                        newNumView.setVisibility(View.VISIBLE);
                        ((TextView) newNumView).setText(String.valueOf(num));
                    }
                } else {
                    newNumView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @param tag      页面对应的tag
     * @param showable 是否支持显示new小圆点
     */
    public void showTabNewDot(String tag, boolean showable) {
        View view = mTabViewMap.get(tag);
        if (view != null) {
            View newView = view.findViewById(R.id.home_tab_item_new);
            if (newView != null) {
                // A tag with no tab view, or a layout without the dot view, is ignored.
                newView.setVisibility(showable ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isTabSelected(String tag) {
        // TextUtils.equals treats two nulls as equal, so a null tag matches while no tab is
        // current.
        return TextUtils.equals(getCurrentTabTag(), tag);
    }

    /**
     * 选中tag对应的tab
     *
     * @param tag tab对应的标签
     */
    public void selectTab(String tag) {
        // Setting the tab that is already current is skipped, so no tab-change callback fires for
        // it.
        if (!isTabSelected(tag)) {
            setCurrentTabByTag(tag);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The base class handles the change first, and only then are the registered listeners
        // told. HashMap iteration means those listeners run in no fixed order.
        super.onTabChanged(tabId);
        for (TabHost.OnTabChangeListener listener : mOnTabChangedListener.values()) {
            listener.onTabChanged(tabId);
        }
    }

    public void registerTabChangedListener(String tag, TabHost.OnTabChangeListener listener) {
        mOnTabChangedListener.put(tag, listener);
    }

    public void unregisterTabChangedListener(String tag) {
        mOnTabChangedListener.remove(tag);
    }

    public void registerOnTabWidgetClickListener(String tag, OnTabWidgetClickListener listener) {
        mOnTabWidgetClickListener.put(tag, listener);
    }

    public void unregisterOnTabWidgetClickListener(String tag) {
        mOnTabWidgetClickListener.remove(tag);
    }

    /**
     * 在各Tab隐藏的过程中，也隐藏底部但Bar
     */
    public void hideTabHostBar() {
        if (mTabHostBar != null) {
            mTabHostBar.setVisibility(View.GONE);
            //内容的底部不再需要腾出该Bar的位置
            View contentContainer = getTabContentContainer();
            if (contentContainer != null) {
                // The bottom padding is cleared, so the content fills the space the bar used.
                contentContainer.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 在各Tab显示的过程中，显示底部的Bar
     */
    public void showTabHostBar() {
        if (mTabHostBar != null) {
            mTabHostBar.setVisibility(View.VISIBLE);
            View contentContainer = getTabContentContainer();
            if (contentContainer != null) {
                // The bottom padding is set to the bar height, so the bar does not cover the end
                // of the content.
                int height = (int) contentContainer.getResources().getDimension(R.dimen.tabhost_bar_height);
                contentContainer.setPadding(0, 0, 0, height);
            }
        }
    }

    protected abstract ActivityState createTabState(String tag);

    protected abstract List<StateTabInfo> getTabInfos();

    /**
     * 在 tab item 上区分单击和双击的点击监听包装
     */
    private static class OnClickListenerWrapper implements View.OnClickListener {
        /**
         * A second click counts as a double click only if it comes within the platform double-tap
         * timeout and hits the same view as the click before it.
         */
        private static final long DOUBLE_CLICK_TIME_DELTA = ViewConfiguration.getDoubleTapTimeout();
        /**
         * Static, so it is shared by the wrappers of every tab and records whichever tab view was
         * clicked last. It is a weak reference, so it does not keep a removed view alive.
         */
        static WeakReference<View> sLastClickView = new WeakReference<View>(null);

        String mFragmentTag;
        TabHostView mHomeTabHostView;
        long mLastClickTime = 0;
        /**
         * The click listener set on the Indicator from outside, such as one a TabWidget attaches
         * to its tab views. It runs only on single clicks that onTabClicked does not intercept.
         */
        OnClickListener mOnClickListener;

        @Override
        public void onClick(View view) {
            long clickTime = System.currentTimeMillis();
            // mLastClickTime belongs to this tab, but the view check uses the shared reference.
            // Clicking A at 0 ms, B at 100 ms, then A at 200 ms gives A a gap of 200 ms, yet the
            // last view clicked was B, so the third click counts as single.
            if (clickTime - mLastClickTime <= DOUBLE_CLICK_TIME_DELTA &&
                    sLastClickView.get() == view) {
                onDoubleClick(view);
            } else {
                onSingleClick(view);
            }
            sLastClickView.clear();
            sLastClickView = new WeakReference<View>(view);
            // The time is recorded even after a double click, so a third quick click on the same
            // tab also counts as a double click.
            mLastClickTime = clickTime;
        }

        /**
         * 单击回调
         *
         * @param view 表示tab的图标
         */
        private void onSingleClick(View view) {
            if (mFragmentTag != null && mHomeTabHostView != null) {
                OnTabWidgetClickListener onWidgetClick = mHomeTabHostView.mOnTabWidgetClickListener.get(mFragmentTag);
                if (onWidgetClick != null) {
                    // currentTag is read before onTabClicked or the plain listener can switch
                    // tabs, so the listener can tell whether the tab clicked was already selected.
                    String tag = mHomeTabHostView.getCurrentTabTag();
                    onWidgetClick.onSingleClick(view, mFragmentTag, tag);
                }
            }
            // 调用OnTabClickedListener回调
            boolean intercepted = false;
            if (mHomeTabHostView != null) {
                // A true return means the click was handled, and the plain click listener is
                // skipped.
                intercepted = mHomeTabHostView.onTabClicked(mFragmentTag);
            }
            // 若OnTabClickedListener未拦截该点击事件,则执行后续的点击处理逻辑。
            if (!intercepted) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        }

        /**
         * 双击回调方法
         *
         * @param view 表示tab的图标
         */
        private void onDoubleClick(View view) {
            // A double click only notifies the widget listener. Neither onTabClicked nor the plain
            // click listener is called, so a double click takes no tab-switching path.
            if (mFragmentTag != null && mHomeTabHostView != null) {
                OnTabWidgetClickListener onWidgetClick = mHomeTabHostView.mOnTabWidgetClickListener.get(mFragmentTag);
                if (onWidgetClick != null) {
                    String tag = mHomeTabHostView.getCurrentTabTag();
                    onWidgetClick.onDoubleClick(view, mFragmentTag, tag);
                }
            }
        }
    }

    private static class Indicator extends RelativeLayout {

        OnClickListenerWrapper mOnClickListener;

        public Indicator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public Indicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Indicator(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mOnClickListener = new OnClickListenerWrapper();
            // super is used so that this class's own setOnClickListener override does not store
            // the wrapper inside itself. Any later setOnClickListener call fills the wrapper's
            // inner listener and leaves the wrapper installed.
            super.setOnClickListener(mOnClickListener);
        }

        public void setCallback(TabHostView homeTabHostView, String fragmentTag) {
            mOnClickListener.mHomeTabHostView = homeTabHostView;
            mOnClickListener.mFragmentTag = fragmentTag;
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            mOnClickListener.mOnClickListener = l;
        }
    }

    public interface OnTabWidgetClickListener {
        /**
         * tag is the tab that was clicked, and currentTag is the tab that was selected when the
         * click arrived.
         */
        void onSingleClick(View v, String tag, String currentTag);

        void onDoubleClick(View v, String tag, String currentTag);
    }
}
