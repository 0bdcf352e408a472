/*
 * Shows a feed list of the type number given at construction, which picks the data controller from
 * FeedDataFactory and is passed to UserGuideHelper. After the base list view is built, it hides
 * the action bar, adds a snackbar, sets up the empty view, starts listening for account changes
 * and bus events, and loads local data. A change of account uid marks the data dirty; the cache is
 * then cleared and reloaded, at once if resumed or else at the next onResume. Refresh results show
 * their messages in the snackbar, and the listeners added in initView are removed in onDestroy.
 */
package com.melnetro.android.features.discovery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.features.bookshelf.ui.BookShelfSnackbar;
import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.FeedDataFactory;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.discovery.view.BaseFeedState;
import com.melnetro.android.features.discovery.view.UserGuideHelper;
import com.melnetro.android.features.subscribe.articledetail.RefreshEventObject;
import com.melnetro.android.features.subscribe.category.WmCategoryActivity;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.recyclerview.SmoothScrollListener;
import com.melnetro.android.ui.tabhost.OnTabClickListener;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

public class FeedInfoState extends BaseFeedState implements OnAccountStatusChangedListener, OnTabClickListener {

    private static final String TAG = "FeedInfoState";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Type number. Values 1 and 2 select snackbar and empty-view behaviour here, and the value
     * also goes to FeedDataFactory and UserGuideHelper.
     */
    private int mType;
    private BookShelfSnackbar mSnackbar;
    /**
     * Set when the account uid changes. checkDataDirty clears it before posting the reload, so a
     * second resume does not queue another reload.
     */
    private boolean mDataDirty;

    public FeedInfoState(int type) {
        mType = type;
    }


    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        View result = super.createView(container, savedInstanceState);
        // Runs after super.createView because doLoadLocal needs mDataController, which
        // BaseFeedState.init creates inside that call.
        initView();
        return result;
    }

    protected void initView() {
        initSnackBar();
        EmptyView.Builder2 builder = new EmptyView.Builder2()
                .setEmptyText(R.string.disocvery_feed_emtpy)
                .setEmptyImage(R.drawable.img_wm_empty);
        // Only type 2 gets a button on the empty view.
        if (mType == 2) {
            builder.setButtonText(R.string.feed_search_subs_empty_add)
                    .setButtonClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            WmCategoryActivity.open(v.getContext());
                        }
                    });
        }
        setEmptyViewParams(builder);
        // Paired with the removals in onDestroy. Without them, the account manager and the event
        // bus keep calling this object after it is gone.
        AccountManagerHolder.getInstance().addAccountStatusListener(this);
        EventBusWrapper.register(this);
        // The base doLoadLocal schedules an autoRefresh 300 ms after any local result whose state
        // code is not 3.
        doLoadLocal();
    }

    private void initSnackBar() {
        mSnackbar = new BookShelfSnackbar(getContext());
        mContentRootView.addView(mSnackbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onTabSingleClicked() {
        // The adapter is null until the view exists, so a tab click before then does nothing.
        if (mAdapter != null) {
            // Scrolls to the top first and refreshes only when the scroll stops, so the refresh
            // starts from the head of the list.
            mRecyclerView.smoothScrollToPosition(0, new SmoothScrollListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    autoRefresh();
                }
            });
        }
    }

    @Override
    public void onTabDoubleClicked() {

    }

    @Override
    protected void onRefreshFinish(int state, String errMsg, IDataController.LoadResult result) {
        super.onRefreshFinish(state, errMsg, result);
        String text = null;
        // For state 2, the network-error text appears only over an existing list. With an empty
        // list, the base updateUI has already shown the net-error view.
        if (state == 2) {
            if (!mDataController.isEmpty()) {
                text = mContext.getString(R.string.network_error);
            }
        } else if (result != null && result.count <= 0) {
            text = mContext.getString(R.string.discovery_tips_refresh_empty);
        }
        if (!TextUtils.isEmpty(text)) {
            // Type 1 always shows the text. Type 2 shows it only when items remain, so its empty
            // view is not covered. Other types show nothing.
            if (mType == 1) {
                mSnackbar.withText(text)
                        .show();
            } else if (mType == 2) {
                if (!mDataController.isEmpty()) {
                    mSnackbar.withText(text)
                            .show();
                }
            }
        }
    }

    @Override
    protected IDataController<DiscoveryItem> onCreateDataController() {
        return FeedDataFactory.create(mType);
    }

    @Override
    protected void showOwnEmpty() {
        showEmptyView();
    }

    @Override
    protected void dissmissOwnEmpty() {
        dismissEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a pending account-change reload on every resume.
        checkDataDirty();
        checkUserGuideShow();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkUserGuideShow() {
        UserGuideHelper.show(getActivity(), mType);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before super.onDestroy, which unregisters the data observer.
        AccountManagerHolder.getInstance().removeAccountStatusListener(this);
        EventBusWrapper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAccountChanged(@NonNull Account oldAccount, @NonNull Account newAccount) {
        // Only a different uid counts. Updates to the same account do not reload.
        if (!TextUtils.equals(oldAccount.uid, newAccount.uid)) {
            // Before the view is created there is no controller. The flag stays unset, because
            // initView will load from scratch anyway.
            if (mDataController != null) {
                mDataDirty = true;
                // When not resumed, the reload waits for onResume to call checkDataDirty.
                if (isResumed()) {
                    checkDataDirty();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(Object eventObj) {
        // Follow events refresh only type 2. RefreshEventObject just rebinds the current items
        // without loading.
        if (eventObj instanceof FollowEventObject) {
            if (mType == 2) {
                autoRefresh();
            }
        } else if (eventObj instanceof RefreshEventObject) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void checkDataDirty() {
        if (mDataDirty) {
            mDataDirty = false;
            // The reload is posted to the main handler, so it runs after the current callback
            // returns.
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Clearing first makes isEmpty true, so doLoadLocal shows the loading view
                    // instead of stale items from the old account.
                    mDataController.clearCache();
                    //加载本地列表
                    doLoadLocal();
                }
            });
        }
    }

    @Override
    protected void updateUI(UI_STATE state) {
        // The base switch runs first. With items in the net-error state, this also turns scroll
        // loading back on, which the base leaves as it was.
        super.updateUI(state);
        switch (state) {
            case STATE_STOP_LOADING_NET_ERROR:
                if (mDataController.isEmpty()) {
                    setExtraViewVisible(false);
                    dismissLoadingView();
                    showNetErrorView();
                } else {
                    mPullToRefreshRecyclerView.setPullRefreshEnabled(true);
                    mPullToRefreshRecyclerView.setScrollLoadEnabled(true);
                    dismissLoadingView();
                }
                break;
            default:
                break;
        }
    }
}
