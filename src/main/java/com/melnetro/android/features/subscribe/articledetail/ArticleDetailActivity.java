/*
 * Hosts a SlideArticleDetailState that pages through articles, with no action bar and with
 * swipe-to-close. Callers use start, which passes the list controller, start position and
 * mark-read flag through the static DataHolder rather than the intent. In onCreate, checkParams
 * reads them back; if no controller is found, it falls back to a single article id from the intent
 * extra "articleId", and with neither it shows a toast and finishes. Swipe-back comes from
 * SwipeBackActivityHelper, to which the SwipeBackActivityBase methods and failed view lookups are
 * delegated.
 */
package com.melnetro.android.features.subscribe.articledetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.discovery.model.ArticleFeedItem;
import com.melnetro.android.features.discovery.model.FeedItem;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.discovery.view.DiscoveryViewHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.ui.swipeback.SwipeBackActivityBase;
import com.melnetro.android.ui.swipeback.SwipeBackActivityHelper;
import com.melnetro.android.ui.swipeback.SwipeBackLayout;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.cache.DataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏详细页
 */
public class ArticleDetailActivity extends ActionBarActivity implements SwipeBackActivityBase{
    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 适配器的数据的控制类
     */
    private IDataController<FeedItem> mDataController;
    /**
     * Start page index read from DataHolder; it defaults to 0 and stays 0 in the single-article
     * case.
     */
    private int curPosition;
    /**
     * 是否需要标记已读
     */
    private boolean mNeedMarkHasRead = false;

    private SwipeBackActivityHelper swipeBackHelper;
    /**
     * Set only in the fallback branch of checkParams; when it is non-empty, init builds a one-page
     * list from it instead of using articleList.
     */
    private String articleId;

    /**
     * Copy of the controller's items, plus a trailing placeholder with id "-1" while the
     * controller reports more to load.
     */
    private List<FeedItem> articleList;
    private SlideArticleDetailState detailState;

    /**
     * 专栏侧滑页跳转接口
     *
     * @param activity       ：Activity对象
     * @param dataController ：当前专栏列表的列表数据
     * @param current        ：当前位置
     * @param needMark       ：是否需要标记已读
     */
    public static void start(Activity activity, IDataController<FeedItem> dataController, int current, boolean needMark) {
        // Nothing is put into the intent itself; every parameter travels under fixed DataHolder
        // keys that checkParams reads back.
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        DataHolder.put("param_article_detail_cur_position", current);
        DataHolder.put("param_article_detail_need_mark_has_read", needMark);
        DataHolder.put("param_article_detail_data_controller", dataController);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        // checkParams fills the fields that init relies on, so it must run first. On failure init
        // never runs and swipeBackHelper and detailState stay null, which the overrides below
        // check for.
        if (!checkParams()) {
            showToast(getString(R.string.params_invalid));
            finish();
        } else {
            init();
            DiscoveryViewHelper.attach(this);
            WaRecordApi.record("385", "9001");
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Guards against an invalid launch, where onCreate returned without creating the helper.
        if (swipeBackHelper != null) {
            swipeBackHelper.onPostCreate();
        }
    }

    @Override
    public View findViewById(int resId) {
        // Falls back to the helper's lookup when the activity's own lookup fails, and returns null
        // if neither finds the view.
        View v = super.findViewById(resId);
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(resId);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        if(swipeBackHelper!=null) {
            return swipeBackHelper.getSwipeBackLayout();
        }
        return null;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        if (swipeBackLayout != null){
            swipeBackLayout.setEnableGesture(enable);
        }
    }

    @Override
    public void scrollToFinishActivity() {
        // The activity is made translucent before the layout scrolls away, so the screen
        // underneath can show during the finishing animation.
        ActivityUtils.convertActivityToTranslucent(this);
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        if(swipeBackLayout!=null){
            swipeBackLayout.scrollToFinishActivity();
        }
    }

    /**
     * 初始化实例
     */
    private void init() {
        swipeBackHelper = new SwipeBackActivityHelper(this);
        // onActivityCreate runs before setContentView below, and the helper's onPostCreate follows
        // later from this activity's onPostCreate.
        swipeBackHelper.onActivityCreate();

        Context mContext = MelneTroApplication.getAppContext();
        // Edge size is screen height minus status bar minus 56 dp. For example, 1920 - 72 - 168 =
        // 1680 px at density 3, so with bottom-edge tracking nearly the whole height counts as the
        // gesture edge.
        swipeBackHelper.getSwipeBackLayout().setEdgeSize(DensityUtils.getDisplayHeight(mContext) - Utility.getStatusBarHeight(mContext) - Utility.dip2px(mContext, 56.0F));

        // This branch is only reached through the checkParams fallback, so the controller here is
        // null, the position is 0 and mark-read keeps its default of false.
        if(!TextUtils.isEmpty(articleId)){
            ArticleFeedItem item = new ArticleFeedItem();
            item.articleId = articleId;
            List<FeedItem> articles = new ArrayList<FeedItem>();
            articles.add(item);
            detailState = new SlideArticleDetailState(articles);
        }else{
            detailState = new SlideArticleDetailState(articleList);
            detailState.setNeedMarkHasRead(mNeedMarkHasRead);
        }

        detailState.setDataController(mDataController);
        detailState.setCurrentPosition(curPosition);

        View view = ActivityState.createViewIfNeed(detailState, null, this);
        setContentView(view);

        View rootContainer  = getRootContainer();
        if(rootContainer !=null){
            rootContainer.setBackgroundColor(getResources().getColor(R.color.color_window));
        }

        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        if(swipeBackLayout!=null){
            swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
                @Override
                public void onScrollStateChange(int state, float scrollPercent) {

                }

                @Override
                public void onEdgeTouch(int edgeFlag) {
                    // Turns the activity translucent as soon as an edge is touched, before any
                    // drag completes.
                    ActivityUtils.convertActivityToTranslucent(ArticleDetailActivity.this);
                }

                @Override
                public void onScrollOverThreshold() {

                }

                @Override
                public void onActivityFinish() {
                    WaRecordApi.record("385", "9008");
                }
            });
            setSwipeBackEnable(true);
            // Only the bottom edge starts the swipe-back gesture.
            swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
        }
    }

    /**
     * 校验参数
     */
    private boolean checkParams() {
        // Any IDataController found in DataHolder takes precedence over the intent. A controller
        // whose items are null or empty fails the check, and in that case the intent extra is not
        // consulted.
        Object object = DataHolder.get("param_article_detail_data_controller");
        if (object instanceof IDataController) {
            mDataController = (IDataController<FeedItem>) object;
            curPosition = DataHolder.getInt("param_article_detail_cur_position", 0);
            mNeedMarkHasRead = DataHolder.getBoolean("param_article_detail_need_mark_has_read", false);
            List<FeedItem> items = mDataController.getItems();
            boolean params = items != null && !items.isEmpty();
            if (params) {
                // The list is reused and refilled, so calling this again does not accumulate
                // items.
                if (articleList == null) {
                    articleList = new ArrayList<FeedItem>();
                }
                articleList.clear();
                articleList.addAll(items);
                // For example, 10 items with more to load give 11 entries, the last with id "-1",
                // which SlideArticleDetailState shows as a load-more page.
                if(mDataController.hasMore()){
                    ArticleFeedItem articleData = new ArticleFeedItem();
                    articleData.articleId = "-1";
                    articleList.add(articleData);
                }
            }
            return params;
        }else{
            articleId = getIntent().getStringExtra("articleId");
            return !TextUtils.isEmpty(articleId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detailState is null when the parameters were invalid.
        if(detailState!=null) {
            detailState.onDestroy();
        }
    }
}
