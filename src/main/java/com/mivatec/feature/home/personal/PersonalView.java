/*
 * Hosts the personal page: a ListView topped by an account header, with rows from ItemInfoProvider
 * drawn through PersonalItemAdapter. A tap position is shifted past the header, then the row's
 * type picks the screen to open and the statistics action to record. Account changes refresh the
 * header, and score_mall red-dot changes reapply the mall data and redraw only that visible row.
 * The account listener is added in onCreate and removed in onDestroy. The red-dot observer is
 * registered in the constructor and removed in onDestroy.
 */
package com.mivatec.feature.home.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mivatec.feature.action.NoticeHistory;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.download.DownloadActivity;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.personal.book.BookCollectedActivity;
import com.mivatec.feature.home.personal.book.BookListCollectedActivity;
import com.mivatec.feature.home.personal.word.WordCollectedActivity;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.activity.SettingsActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.ui.AccountHeaderView;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserParams;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleItemClickListener;
import com.melnetro.android.ui.reddot.IRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeStateObserver;
import com.melnetro.android.utils.ToastUtils;

import java.util.List;

/**
 * “我的”页面
 */
public class PersonalView extends FrameLayout implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private AccountHeaderView headerView;
    private PersonalItemAdapter adapter;
    /**
     * The constructor's Context cast to Activity; a context that is not an Activity throws
     * ClassCastException in init.
     */
    private Activity activity;
    /**
     * True until the first onResume finishes.
     */
    private boolean firstResume = true;
    private ItemInfoProvider itemProvider;
    /**
     * 帐号状态变化监听器
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldAccount,
                                                 @NonNull Account newAccount) {
            // Any account switch, in either direction, redraws the header.
            refreshHeader();
        }
    };

    /**
     * 积分商城红点状态监听器
     */
    private RedDotNodeStateObserver redDotObserver = new RedDotNodeStateObserver() {
        @UiThread
        @Override
        public void onStateChanged(IRedDotNode node, boolean flagVisible) {
            // Events are ignored once the activity is finishing, and for any node other than
            // score_mall.
            if (adapter != null && activity != null && !activity.isFinishing() && "score_mall".equals(node.getKey())) {

                updateStoreMallRedDot(flagVisible);

            }
        }
    };
    /**
     * 更新积分商城的信息
     */
    private void updateStoreMallRedDot(boolean show) {
        List<ItemInfo> items;   // 获取当前的数据源
        ItemInfo item;
        if (adapter == null || itemProvider == null) {
            return;
        }
        items = adapter.getItems();
        // 寻找积分商城的项
        for (int i = 0; i < items.size(); ++i) {
            item = items.get(i);
            if (item.getType() == ItemInfo.ItemType.STORE_MALL) {
                // 找到积分商城的项
                itemProvider.applyScoreMallExtras(item); // 先处理好数据
                refreshItemView(ItemInfo.ItemType.STORE_MALL);  // 让UI重新加载
                return;
            }
        }
    }

    public PersonalView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        activity = (Activity) context;
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_personal, this);
        headerView = new AccountHeaderView(activity);
        itemProvider = new ItemInfoProvider();
        adapter = new PersonalItemAdapter(context);
        mListView = (ListView) findViewById(R.id.list_personal);
        // The header is added before setAdapter. Older Android releases require that order for
        // addHeaderView.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are forwarded to onItemClick, which removes the header offset.
                PersonalView.this.onItemClick(parent, view, position, id);
            }
        });
        mListView.setAdapter(adapter);

        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        // The status bar height is added to the header's top padding so its content sits below the
        // status bar. Left, right and bottom padding become zero.
        headerView.setPadding(0, statusBarHeight + headerView.getPaddingTop(), 0, 0);

        // Rows are loaded only after the adapter is attached, so notifyDataSetChanged reaches the
        // ListView.
        loadItems();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll started by touch calls HomeActivity.attachPlayerIfHome; flings and
                // idle states do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    HomeActivity.attachPlayerIfHome(getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // This key must match the one ItemInfoProvider reads and openScoreMall clears.
        RedDotManager.getInstance().registerStateObserver("score_mall", redDotObserver);
    }

    /**
     * 刷新 header
     */
    private void refreshHeader() {
        if (headerView != null) {
            headerView.refresh(true);
        }
    }

    /**
     * 加载各项 item 项，并通知显示
     */
    private void loadItems() {
        // If buildItems returns null, the adapter gets a null list and shows no rows.
        List<ItemInfo> list = itemProvider.buildItems(activity);

        adapter.setList(list);
        // Needed even though the list object may be unchanged, because the adapter holds it by
        // reference and its contents were refilled.
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击事件，点击之后拿到itemInfo对象，根据item类型跳转到响应页面
     * @param parent 父View，此处为ListView
     * @param view 点击的View
     * @param position listView中的位置
     * @param id 所点击数据的id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with one header, tapping the first row gives position 1, which becomes 0.
        // Tapping the header gives -1 and is skipped.
        position -= mListView.getHeaderViewsCount(); // 需要减去头部的数量

        if (position >= 0) {

            ItemInfo item = (ItemInfo) adapter.getItem(position);
            itemProvider.canNavigate(activity, item); // 检查是是否能跳转

            itemProvider.trackItem(item);

            String action = null;
            // Switching on a null type throws NullPointerException.
            switch (item.getType()) {
                case COLLECTION_BOOK:
                    openBookCollected();
                    action = "wd_bookcollection";
                    break;
                case COLLECTION_BOOK_LIST:
                    openBookListCollected();
                    action = "wd_blistcollection";
                    break;
                case COLLECTION_GOLD_WORD:
                    openWordCollected();
                    action = "wd_sentencecollection";
                    break;
                case DOWNLOAD:
                    openDownload();
                    action = "wd_download";
                    break;
                case RECOMMEND_APP:
                    shareApp();
                    action = "wd_sharefriends";
                    break;
                case SETTINGS:
                    openSettings();
                    action = "wd_setting";
                    break;
                case STORE_MALL:
                    openScoreMall(item);
                    action = "wd_mallstore";
                    break;
                // COMMENT_APP leaves action null, so no statistics record is written for it.
                case COMMENT_APP:
                    openAppMarket();
                    break;
            }

            // Records a Page_Wode event only for the branches that set an action name.
            if (!TextUtils.isEmpty(action)) {

                UTRecordApi.record("Page_Wode", action);

            }
        }
    }

    private void handleFirstResume() {
        if (!firstResume) {
            return;
        }
    }

    public void onResume() {
        handleFirstResume();
        if (headerView != null) {
            headerView.onResume();
        }
        // Cleared after the first call, so handleFirstResume returns at once on later resumes.
        firstResume = false;
    }

    public void onPause() {
    }

    /**
     * Paired with the removal in onDestroy. A second call without onDestroy would add the same
     * listener again.
     */
    public void onCreate() {
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
    }

    public void onDestroy() {
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
        // On teardown, the group_mine node's ignore-read setting is set back to false, and the
        // score_mall observer is released.
        RedDotManager.getInstance().setIgnoreReadState("group_mine", false);
        RedDotManager.getInstance().unregisterStateObserver("score_mall", redDotObserver);
    }

    /**
     * 仅刷新ListView中指定类型View的内容
     */
    private void refreshItemView(ItemInfo.ItemType type) {
        ListView mListView = this.mListView;
        if (mListView == null) {
            return;
        }

        View view;
        PersonalItemView itemView;
        // Only rows currently attached as children are checked. Off-screen rows get fresh data
        // through getView when they scroll back.
        int visibleCount = mListView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            view = mListView.getChildAt(i);
            if (view instanceof PersonalItemView) {
                itemView = (PersonalItemView) view;
                ItemInfo data = itemView.getViewData();
                if (type == data.getType()) {
                    // 刷新显示字段
                    itemView.setData(data);
                    // Stops at the first matching row, since each type appears once.
                    return;
                }
            }
        }
    }

    /**
     * 打开下载页面
     */
    private void openDownload() {
        Intent intent = new Intent(activity, DownloadActivity.class);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    /**
     * 打开已经收藏的书单
     */
    private void openBookListCollected() {
        Intent intent = new Intent(activity, BookListCollectedActivity.class);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    /**
     * 打开已经收藏的电子书界面
     */
    private void openBookCollected() {
        Intent intent = new Intent(activity, BookCollectedActivity.class);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    /**
     * 打开已经收藏的金句界面
     */
    private void openWordCollected() {
        WordCollectedActivity.open(activity);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    /**
     * 打开设置界面
     */
    private void openSettings() {
        Intent intent = new Intent(activity, SettingsActivity.class);
        ActivityUtils.startActivitySafely(activity,intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    /**
     * 打开积分商城界面
     * @param item 该界面的itemInfo
     */
    private void openScoreMall(ItemInfo item) {
        BrowserParams params = new BrowserParams()
                .setTitle(getResources().getString(R.string.score_mall))
                .setUrl(ApiUrls.getScoreMallUrl())
                .setFlags(1);
        // 打开积分商城之后，延迟清除新消息红点
        BrowserActivity.launchWithParams(getContext(), params);

        // Runs 300 ms after the browser launches. It marks this goods id as shown and clears the
        // score_mall new flag. The id is -1 when the row had no goods data.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NoticeHistory.markNoticeShown("_scoremall_", item.getId());
                RedDotManager.getInstance().setNewFlag("score_mall", false);
            }
        }, 300);
    }

    /**
     * 分享App给朋友
     */
    private void shareApp() {
        ShareCustomViewActivity.startDefault(activity);
    }

    /**
     * 通过Intent跳转到应用市场进行评论
     */
    private void openAppMarket() {
        boolean isOpenAppMarketSuccess = false;
        try {
            // A market URI built from this app's package name.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The success flag stays false if startActivitySafely reports failure or if an
            // exception is thrown before it is set.
            isOpenAppMarketSuccess = ActivityUtils.startActivitySafely(activity, intent);
            ActivityUtils.setNonePendingTransition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A toast tells the user no app market could be opened.
        if (!isOpenAppMarketSuccess) {
            // 跳转应用市场失败，没有应用市场
            ToastUtils.showToast(
                    getResources().getString(R.string.no_app_market));
        }
    }
}
