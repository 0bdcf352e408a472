/*
 * Builds a horizontally paged article reader from a list of FeedItems, one PageItem per item. An
 * item with id "-1" becomes a load-more page (ArticleLoadMoreState) and any other item becomes an
 * article page (ArticleContentState). The nested ArticlePagerAdapter creates these page states
 * lazily and stores each in its PageItem.component. The outer state reads that component to route
 * the pager's touch decisions and to react to dragging past the last page. Selecting a page can
 * mark its article read, onDataRefreshed rebuilds the pages from the IDataController, and swipe
 * direction is recorded as a statistics event.
 */
package com.melnetro.android.features.subscribe.articledetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.discovery.data.DiscoveryDataManager;
import com.melnetro.android.features.discovery.model.ArticleFeedItem;
import com.melnetro.android.features.discovery.model.FeedItem;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.ui.viewpager.MultiTypePageAdapterImpl;
import com.melnetro.android.ui.viewpager.ViewPagerComponentView;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专栏内容状态类
 */
public class SlideArticleDetailState extends ActionBarState implements ViewPager.OnPageChangeListener, OnDataRefreshListener {
    private FixedConflictViewPager viewPager;
    private List<PageItem> pageItems;
    private ArticlePagerAdapter pagerAdapter;
    private boolean isLastPage = false;
    /**
     * True only while the scroll state is SCROLL_STATE_DRAGGING.
     */
    private boolean isDragging = false;
    private IDataController<FeedItem>mDataController;
    /**
     * Start index set by the activity; it is not updated by paging, which currentPage tracks
     * instead.
     */
    private int currentPosition;
    private boolean mNeedMarkHasRead = false;
    private int currentPage = 0;
    /**
     * currentPage as of the last scroll-state change; recordSwipeStats compares it with the
     * scrolled position to tell direction.
     */
    private int lastPage = 0;
    /**
     * Limits the swipe statistic to one record per settle; it is reset when the offset returns to
     * 0.
     */
    private boolean swipeStatsRecorded = false;
    private List<FeedItem> articles;
    private Context mContext;
    private int scrollState;

    /**
     * 专栏侧滑页状态类
     * @param articles :用于填充每个页面的数据，最后一个元素的id为-1时，显示加载更多的UI，否则显示专栏详情UI
     */
    public SlideArticleDetailState(List<FeedItem> articles){
        // The list is kept by reference, and onDataRefreshed clears and refills it in place, so
        // the caller's list changes as well.
        this.articles = articles;
    }

    @Override
    public void onCreate(Bundle intent, Bundle savedInstanceState) {
        super.onCreate(intent, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        return buildView();
    }

    /**
     * 创建视图
     */
    private View buildView() {
        View viewPager;
        // With no articles, no pager is created and null is returned as the view.
        if(articles == null || articles.isEmpty()){
            return null;
        }
        if(pageItems==null){
            pageItems = new ArrayList<PageItem>();
        }else{
            pageItems.clear();
        }
        buildPageItems(articles);
        viewPager = createViewPager(pageItems);
        return viewPager;
    }

    /**
     * pageItem数据构建
     */
    private void buildPageItems(@NonNull List<FeedItem> list){
        // Each PageItem gets the same index as its FeedItem, which markArticleRead relies on when
        // it indexes articles by page.
        for (FeedItem data : list) {
            PageItem pageData = new PageItem(data.articleId);
            pageItems.add(pageData);
        }
    }

    /**
     * 生成ViewPager
     */
    private View createViewPager(List<PageItem> pageList) {
        if (pageList == null || pageList.isEmpty()) {
            return null;
        }

        viewPager = new FixedConflictViewPager(mContext);

        // Keeps the current page and one neighbour on each side instantiated.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);

        // The adapter gets this state so that it can bind the scroll callback for the start page
        // once that page is instantiated.
        pagerAdapter = new ArticlePagerAdapter(mContext, mDataController, this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItems(pageList);

        // setCurrentItem(0) on a new pager fires no onPageSelected, so page 0 is selected here
        // directly.
        if(currentPosition==0){
            onPageSelected(currentPosition);
        }
        viewPager.setCurrentItem(currentPosition);

        return viewPager;
    }

    /**
     * @param position :
     * @param positionOffset:当前位置滑动占比
     * @param positionOffsetPixels:当前位置滑动距离
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This case is reached when the user drags on the last page and the offset is at 0, which
        // means trying to swipe past the end. A load-more page starts loading and shows a
        // no-network toast if loadMore returns false; an article page shows the already-last
        // toast.
        if (isLastPage && isDragging && positionOffsetPixels == 0) {
            PageItem pageItem = pageItems.get(position);
            if(null!=pageItem){
                if(pageItem.component instanceof ArticleLoadMoreState){
                    ArticleLoadMoreState component = (ArticleLoadMoreState) pageItem.component;
                    if(!component.loadMore()){
                        ToastUtils.show(R.string.no_network);
                    }
                }else if(pageItem.component instanceof ArticleContentState){
                    ToastUtils.show(R.string.already_last_article);
                }
            }
        }
        recordSwipeStats(position, positionOffset, positionOffsetPixels);
    }

    /**
     * 统计侧滑行为及方向
     */
    private void recordSwipeStats(int position, float positionOffset, int positionOffsetPixels) {
        // Only callbacks during SCROLL_STATE_SETTLING are counted. The direction is "1" when the
        // scrolled position equals lastPage and "2" otherwise; for example, with lastPage 3,
        // position 3 gives "1" and position 2 gives "2".
        if(scrollState == ViewPager.SCROLL_STATE_SETTLING){//发生滑动才统计
            if(positionOffsetPixels == 0){
               swipeStatsRecorded = false;
            }else{
                if(!swipeStatsRecorded){
                    String direction = lastPage == position ?"1" : "2";
                    Map<String, String> lMap = new HashMap<String, String>();
                    lMap.put("d", direction);
                    WaRecordApi.record("385", "9007", lMap);
                    //统计完成
                    swipeStatsRecorded = true;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // For example, with 11 page items, selecting index 10 sets isLastPage.
        isLastPage = currentPage == pageItems.size() - 1;
        // Every selection re-routes the pager's touch callback to the newly selected page's state.
        bindScrollListener(currentPage);

        markArticleRead(currentPage);
    }

    /**
     * 标注已读
     */
    private void markArticleRead(int position) {
        // Only a real article (id not "-1") that is not yet read is marked. The item is updated in
        // both DiscoveryDataManager instances, and a RefreshEventObject is posted through the
        // event bus.
        if (mNeedMarkHasRead && articles != null && !articles.isEmpty()) {
            if (position >= 0 || position < articles.size()) {
                FeedItem articleData = articles.get(position);
                if (!articleData.read && !"-1".equals(articleData.articleId)) {
                    articleData.read = true;
                    DiscoveryDataManager.getInstance(1).update(articleData);
                    DiscoveryDataManager.getInstance(2).update(articleData);
                    EventBusWrapper.post(new RefreshEventObject());
                }
            }
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDataController(IDataController<FeedItem> dataController){
        this.mDataController = dataController;
    }

    /**
     * The component is null for a page that is not yet instantiated or was already destroyed. The
     * pager then has a null callback, which it treats as canIntercept false.
     */
    public void bindScrollListener(int position){
        if(pageItems != null){
            PageItem pageItem = pageItems.get(position);
            if(null!=pageItem){
                if ("-1".equals(pageItem.id)) {
                    viewPager.setOnScrollListener((ArticleLoadMoreState) pageItem.component);
                }else{
                    viewPager.setOnScrollListener((ArticleContentState) pageItem.component);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        isDragging = (state == ViewPager.SCROLL_STATE_DRAGGING);
        scrollState = state;
        // lastPage snapshots currentPage on every state change, including the change to SETTLING
        // that recordSwipeStats reads.
        lastPage = currentPage;
    }

    @Override
    public void onDataRefreshed() {
        // special is true when the visible page is the load-more placeholder; in that case the
        // adapter's current item is not updated before the new items are set.
        int item = viewPager.getCurrentItem();
        boolean special = false;
        if(item>=0 && item<pageItems.size()){
            PageItem pageData = pageItems.get(item);
           special = "-1".equals(pageData.id);
        }

        if(mDataController!=null){
            List<FeedItem> items = mDataController.getItems();
            if(articles == null){
                articles = new ArrayList<FeedItem>();
            }
            // Rebuilt the same way as in ArticleDetailActivity.checkParams: the controller's items
            // plus a "-1" placeholder while hasMore is true.
            articles.clear();
            articles.addAll(items);
            // pageItems is emptied first because buildPageItems only appends.
            pageItems.clear();
            if(mDataController.hasMore()){
                ArticleFeedItem articleData = new ArticleFeedItem();
                articleData.articleId = "-1";
                articles.add(articleData);
            }
            buildPageItems(articles);
            if (pagerAdapter != null) {
                if(!special){
                    pagerAdapter.setCurrentItem(viewPager.getCurrentItem());
                }
                pagerAdapter.setItems(pageItems);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Forces no action bar for this state before the base class creates its view.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container,savedInstanceState);
    }

    public void setNeedMarkHasRead(boolean mNeedMarkHasRead) {
        this.mNeedMarkHasRead = mNeedMarkHasRead;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pagerAdapter!=null){
            pagerAdapter.onDestroy();
        }
    }

    /**
     * 多布局Adapter
     */
    private static class ArticlePagerAdapter extends MultiTypePageAdapterImpl{

        private Context mContext;
        private IDataController<FeedItem> mDataController;
        /**
         * The adapter's own list, so later changes to the outer pageItems take effect only through
         * another setItems call.
         */
        private final List<PageItem> pageItems = new ArrayList<PageItem>();
        private SlideArticleDetailState detailState;

        ArticlePagerAdapter(Context context, IDataController<FeedItem> dataController, SlideArticleDetailState state ){
            mContext = context;
            mDataController = dataController;
            detailState = state;
            setUseRecycler(true);
        }

        /**
         * 初始化ViewPager各个page
         */
        public void setItems(List<PageItem> list) {
            pageItems.clear();
            if (list != null && !list.isEmpty()) {
                pageItems.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        /**
         * Returns 2 for the "-1" placeholder and 1 otherwise, and an out-of-range position
         * defaults to 1. A view whose component is of the other kind overrides this, so a position
         * with an article id whose view holds an ArticleLoadMoreState reports 2.
         */
        @Override
        public int getItemViewType(ViewPagerComponentView viewPagerComponentView,int position) {
            PageItem pageData;
            int viewType = 1;
           if(position >= 0 && position <pageItems.size()){
               pageData = pageItems.get(position);
               if(null!=pageData){
                   if ("-1".equals(pageData.id)) {
                       viewType =2;
                   }else{
                       viewType =1;
                   }
               }
           }

            if(1==viewType && viewPagerComponentView!=null && (viewPagerComponentView.component instanceof ArticleLoadMoreState)){
                viewType = 2;
            }else if(2==viewType && viewPagerComponentView!=null && (viewPagerComponentView.component instanceof ArticleContentState)){
                viewType = 1;
            }
            return  viewType;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container,position,object);
            // Clears the stored state so that bindScrollListener and onPageScrolled no longer see
            // a destroyed page.
            if(position >=0 && position < pageItems.size()){
                PageItem pageData = pageItems.get(position);
                if(pageData!=null){
                    pageData.component = null;
                }
            }
        }

        @Override
        protected ViewPagerComponentView onInstantiateItem(ViewGroup container, int position) {
            // The new state is stored in the PageItem before binding so that bindScrollListener
            // can find it. The start page is bound here because onPageSelected may have run before
            // its component existed.
            PageItem pageData = pageItems.get(position);
            ActionBarState component = null;
            if(pageData!=null){
                if ("-1".equals(pageData.id)) {
                    component = new ArticleLoadMoreState();
                } else {
                    component = new ArticleContentState();
                }
                pageData.component = component;
            }
            ViewPagerComponentView viewPagerComponentView = null;
            if (component == null) {
                return null;
            }else{
                //当前显示页
                if (detailState.getCurrentPosition() == position) {
                    detailState.bindScrollListener(position);
                }
                viewPagerComponentView = new ViewPagerComponentView();
                viewPagerComponentView.view = ActivityState.createViewIfNeed(component,null,mContext);
                viewPagerComponentView.component = component;
            }
            return viewPagerComponentView;
        }

        @Override
        protected void onConfigItem(ViewPagerComponentView vpView, int position) {
            if(position >= 0 &&  position < pageItems.size()){
                PageItem pageData = pageItems.get(position);
                if(pageData!=null) {
                    if ("-1".equals(pageData.id)) {
                        if (vpView.component instanceof ArticleLoadMoreState) {
                            ArticleLoadMoreState recommendState = (ArticleLoadMoreState) vpView.component;
                            recommendState.setup(detailState, mDataController);
                            pageData.component = recommendState;
                        }
                    } else {
                        if (vpView.component instanceof ArticleContentState) {
                            ArticleContentState articleState = (ArticleContentState) vpView.component;
                            pageData.component = articleState;
                            articleState.loadArticle(pageData.id);
                        }
                    }
                }
            }
        }
    }

    /**
     * 页面数据通用类
     */
    public static class PageItem{
        public String id;
        public ActionBarState component;

        public PageItem(String id) {
            this.id = id;
        }
    }
}
