/*
 * Shows discovery cards in a ViewPager and keeps each card view told about paging and lifecycle.
 * Page data loads in a three-step task chain: a UI step shows loading, a worker step fetches
 * remote data when online and falls back to the cache, and a final UI step renders the cards or
 * shows the network error view. For video cards, the worker step looks for a finished local
 * download of the item's URL; if one exists the item's URI is pointed at the local file, and if
 * not a download is started and this state listens for it. When a download finishes, the same
 * check runs again over the adapter's cards and the listener is removed. mPendingDownloads is read
 * and written both from the worker step and from download callbacks.
 */
package com.mivatec.feature.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.cache.SimpleDataCache;
import com.mivatec.feature.home.discovery.DiscoveryAdapter;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.mivatec.feature.home.discovery.DiscoveryPageData;
import com.mivatec.feature.home.discovery.DiscoveryRepository;
import com.mivatec.feature.home.discovery.view.DiscoveryCardView;
import com.mivatec.feature.search.SearchActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.downloads.api.DownloadAPI;
import com.melnetro.android.core.downloads.api.DownloadListener;
import com.melnetro.android.core.downloads.api.DownloadRequest;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.ui.viewpager.ViewPagerComponentView;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.TextViewUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryState extends ActionBarState implements DownloadListener {

    private static final String TAG = "DiscoveryState";
    private ViewPager mViewPager;
    private DiscoveryAdapter mAdapter;
    private NetworkErrorView mNetworkErrorView;
    // Source URL to download URI for downloads started here and still listened to.
    private final Map<String, Uri> mPendingDownloads = new ConcurrentHashMap<String, Uri>();

    /**
     * The action bar mode is set before delegating to the base createView, which then builds the
     * view.
     */
    @Override public View createView(ViewGroup parent, Bundle args) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_home_discovery, null);
        // Top padding equal to the status bar height keeps the content below the status bar.
        view.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        initView(view);
        // initView must run first, because loadData's UI steps use mNetworkErrorView and mAdapter;
        // data reloads each time the view is created.
        loadData();
        return view;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.card_viewpager);
        mNetworkErrorView = (NetworkErrorView) view.findViewById(R.id.net_error_view);
        initNetErrorView();
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextViewUtils.applyYanSJWFont(titleTv);
        mViewPager.setPageMargin(0);
        // The ViewPager keeps up to three pages on each side of the current one alive, so
        // neighbouring card views usually exist when the listeners below look them up.
        mViewPager.setOffscreenPageLimit(3);
        mAdapter = new DiscoveryAdapter(getContext());
        mViewPager.setAdapter(mAdapter);
        View searchView = view.findViewById(R.id.search_icon);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SearchActivity.startSearch(getContext(), SearchActivity.class, null, "");
                UTRecordApi.record("Page_Jingtui", "jt_search");
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override public void onPageScrollStateChanged(int state) {
                // When a drag starts, HomeActivity hides its recent-read player; the call does
                // nothing if the context is not a HomeActivity.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    HomeActivity.attachPlayerIfHome(getContext());
                }
            }

            @Override public void onPageSelected(int position) {
                // Every other page is told it is unselected before the new page is told it is
                // selected. Pages whose view has not been created come back null and are skipped.
                // The cast assumes every pager item's view is a DiscoveryCardView.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ViewPagerComponentView otherView = mAdapter.getViewPagerItem(i);
                    if (i != position && otherView != null) {
                        ((DiscoveryCardView) otherView.view).onPageUnselected();
                    }
                }
                ViewPagerComponentView itemView = mAdapter.getViewPagerItem(position);
                if (itemView != null) {
                    DiscoveryCardView view = (DiscoveryCardView) itemView.view;
                    view.onPageSelected(position);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // position is the page on the left of the scroll, so the page sliding in is
                // position + 1 and it receives the offset. The bound check skips the last page:
                // with 5 cards and position 4, 5 < 5 fails and nothing is called.
                if (position + 1 < mAdapter.getCount()) {
                    ViewPagerComponentView itemView = mAdapter.getViewPagerItem(position + 1);
                    if (itemView != null) {
                        DiscoveryCardView view = (DiscoveryCardView) itemView.view;
                        view.onPageScrolled(positionOffset, positionOffsetPixels);
                    }
                }
            }
        });

        ScreenLayout.applyTitleHeight(titleTv);
        ScreenLayout.applyPagerPadding(mViewPager);
    }

    /**
     * setCards does not fire onPageSelected for page 0, so the first card is told by hand. The
     * view may not exist yet, in which case nothing is called.
     */
    private void updatePageData(DiscoveryPageData data) {
        mAdapter.setCards(data.getCards());
        ViewPagerComponentView itemView = mAdapter.getViewPagerItem(0);
        if (itemView != null) {
            DiscoveryCardView view = (DiscoveryCardView) itemView.view;
            view.onPageSelected(0);
        }
    }

    @Override public void onResume() {
        super.onResume();
        notifyResume();
    }

    @Override public void onPause() {
        super.onPause();
        notifyPause();
    }

    private void notifyResume() {
        // mAdapter is null until initView runs, so a resume or pause before the view exists does
        // nothing.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                ViewPagerComponentView itemView = mAdapter.getViewPagerItem(i);
                if (itemView != null && itemView.view != null) {
                    ((DiscoveryCardView) itemView.view).onResume();
                    LogUtils.e(TAG, "notifyResume: " + i + ", name: " + itemView.view
                            .getClass().getSimpleName());
                }
            }
        }
    }

    private void notifyPause() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                ViewPagerComponentView itemView = mAdapter.getViewPagerItem(i);
                if (itemView != null && itemView.view != null) {
                    ((DiscoveryCardView) itemView.view).onPause();
                    LogUtils.e(TAG, "notifyPause: " + i + ", name: " + itemView.view
                            .getClass().getSimpleName());
                }
            }
        }
    }

    @Override public void onDestroy() {
        // Every download still pending has its listener removed so callbacks stop reaching this
        // destroyed state; the map is then emptied.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        for (Uri uri : mPendingDownloads.values()) {
            DownloadAPI.getInstance().unregisterListener(uri, this);
        }
        mPendingDownloads.clear();
        super.onDestroy();
    }

    @Override protected void onRetryClicked(View v) {
        dismissNetErrorView();
        loadData();
    }

    private void loadData() {
        // Each task's return value is passed as data to the next one, so the worker step's
        // pageData reaches the final UI step.
        new TaskManager("loadDiscoveryInfoTask").next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override public Object onExecute(TaskManager host, Object data) {
                dismissNetErrorView();
                showLoadingView(true);
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager host, Object data) {
                DiscoveryPageData pageData = null;
                // Remote data is tried only when connected. A null result from fetchRemote, or no
                // network at all, falls back to loadCached, and if that is also null the last step
                // shows the error view.
                if (NetworkUtils.isNetworkConnected()) {
                    pageData = DiscoveryRepository.fetchRemote();
                }
                if (pageData == null) {
                    pageData = DiscoveryRepository.loadCached();
                }

                //检查缓存视频资源
                if(pageData != null && !pageData.isEmpty()){
                    checkListMediaData(pageData.getCards());
                }
                return pageData;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override public Object onExecute(TaskManager host, Object data) {
                dismissLoadingView();
                // Only null shows the error view; a non-null page with no cards still goes to
                // updatePageData.
                if (data != null) {
                    DiscoveryPageData pageData = (DiscoveryPageData) data;
                    updatePageData(pageData);
                } else {
                    DiscoveryState.this.showNetErrorView();
                }
                return null;
            }
        }).execute();
    }

    private void initNetErrorView() {
        // The cast requires the error view's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mNetworkErrorView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int marginTop = getResources().getDimensionPixelSize(R.dimen.empty_view_padding_top);
        mNetworkErrorView.setPadding(0, marginTop, 0, 0);
        mNetworkErrorView.setLayoutParams(layoutParams);
        // The retry listener calls loadData directly, and loadData's first step dismisses the
        // error view itself.
        mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void showNetErrorView() {
        mNetworkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissNetErrorView() {
        mNetworkErrorView.setVisibility(View.GONE);
    }

    /**
     * needRefreshList is set when any item gets a local URI. The refresh is posted to the UI
     * thread because this method is called from the worker step and from download callbacks.
     */
    private void checkListMediaData(List<DiscoveryItem> list) {
        boolean needRefreshList = false;
        for (DiscoveryItem item: list) {
            if(item.isVideo()){
                // The item's image URL serves as the video source and as the key for the saved
                // download URI.
                String videoPath = getVideoPath(item.getImageUrl());
                if(TextUtils.isEmpty(videoPath)){
                    //还没有对应的视频
                    downloadVideo(item.getImageUrl());
                }else{
                    //已有本地视频
                    //该条目刷新视频路径
                    LogUtils.e(TAG,"   更新视频路径： "+ item.getImageUrl() + "， "+videoPath);
                    item.setUri(Uri.fromFile(new File(videoPath)));
                    needRefreshList = true;
                }
            }
        }
        if(needRefreshList){
            LogUtils.e(TAG,"   刷新列表");
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns a path only when a download URI was saved for this URL, that download's state is
     * DOWNLOADED, and the file still exists. Otherwise it returns an empty string, so a DOWNLOADED
     * entry whose file was deleted leads the caller to start a new download.
     */
    private String getVideoPath(String url) {
        LogUtils.e(TAG,"   有视频： "+ url);
        Uri uri = SimpleDataCache.getVideoDownloadUri(url);
        if(uri != null){
            DownloadState state = DownloadAPI.getInstance().query(uri);
            if(state.getState() == DownloadState.State.DOWNLOADED){
                File file = new File(state.getPath());
                if(file.exists()){
                    return state.getPath();
                }
            }
        }
        return "";
    }

    private void downloadVideo(String url) {
        // A URL already being downloaded by this state is not requested a second time. This is
        // also what stops onChanged's re-check from restarting downloads that are still running.
        if (mPendingDownloads.containsKey(url)) {
            return;
        }
        LogUtils.e(TAG,"   下载视频： "+ url);
        DownloadRequest mDownloadRequest = new DownloadRequest(Uri.parse(url));
        mDownloadRequest.setShowRunningNotification(false);
        Uri uri = DownloadAPI.getInstance().doDownload(mDownloadRequest);
        DownloadAPI.getInstance().registerListener(uri, this);
        mPendingDownloads.put(url, uri);
        // Saving the download URI under the source URL lets a later getVideoPath query this
        // download's state.
        SimpleDataCache.saveVideoDownloadUri(url, uri);
    }

    @Override
    public void onChanged(DownloadState downloadState) {
        downloadState.logInfo();
        LogUtils.e(TAG,"   下载视频： "+ downloadState.getState());
        // Only the finished state is acted on; other states are just logged and the listener stays
        // registered.
        if (downloadState.getState() == DownloadState.State.DOWNLOADED) {
            if(mAdapter != null){
                // The whole card list is checked again, so the finished video's item gets its
                // local URI. Its map entry is still present at this point, which keeps the check
                // from starting the same download again.
                checkListMediaData(mAdapter.getCards());
            }

            DownloadAPI.getInstance().unregisterListener(downloadState.getUri(), this);
            // Removing through values() drops the entry whose value is this URI, which frees its
            // source URL for future download requests.
            mPendingDownloads.values().remove(downloadState.getUri());
        }
    }
}
