/*
 * Shows a category list next to a WmListView of the authors in the chosen category, with the data
 * loaded through a CategoryRepository. onCreate builds the views, registers with the event bus and
 * the account manager, and then loads categories on a worker task only if the network is
 * connected; onDestroy undoes both registrations. A follow event for an author in the visible list
 * is applied at once to other categories holding that author when this activity posted it. When it
 * comes from elsewhere it is queued in pendingFollowStates and applied in onResume. An account
 * switch, or an empty list, resets the selected author of every category.
 */
package com.melnetro.android.features.subscribe.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.features.search.SearchBaseActivity;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.features.subscribe.category.wmlist.WmListView;
import com.melnetro.android.features.subscribe.search.WmArticleSearchActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自媒体分类页面
 */
public class WmCategoryActivity extends ActionBarActivity {
    /**
     * Only gates debug logging.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private WmCategoryView categoryView;
    private WmListView wmListView;

    private View gapLine;

    /**
     * Written on the worker thread in loadCategoryData and read on the UI thread; null until a
     * load succeeds, and left unchanged when a load throws.
     */
    private List<CategoryItem> categories;
    private CategoryRepository repository;

    // 延时订阅的作者id和订阅状态
    private Map<String, Boolean> pendingFollowStates = new HashMap<>();

    /**
     * 在回调中清理登录前选择的categories列表
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldInfo, @NonNull Account newInfo) {
            // 账号变化或当前列表为空时，清理之前选中的category列表
            if (!TextUtils.equals(oldInfo.uid, newInfo.uid)
                    || wmListView.isEmpty()) {
                // TextUtils.equals treats two null uids as the same account, so only a real uid
                // change, or an empty list, forces the reset.
                reloadCategories();
            }
        }
    };

    /**
     * 清理登录前选择的categories列表
     */
    @UiThread
    private void reloadCategories() {
        // The list is cleared first and the current category is read afterwards. Other categories
        // lose their selected author, and the current one is reset and fed back below.
        wmListView.clear();
        CategoryItem current = wmListView.getCurrentCategory();

        if (categories != null && !categories.isEmpty()) {
            for (CategoryItem category : categories) {
                if (category == null) {
                    continue;
                }

                // 需要清理的是非当前显示的那屏，当前屏有自己的处理逻辑
                if (!category.isSameCategory(current)) {
                    category.setSelectedWm(null);
                }
            }
        }

        // 把当前选中的列表数据清理初始化，并重新选中当前分类
        if (current != null) {
            current.setSelectedWm(null);
            // The current category's items are pushed back before selectCategory, so the cleared
            // list shows that category again.
            wmListView.setWmItems(current.getWmItems());
            wmListView.selectCategory(current);
        }
    }

    /**
     * 分类列表切换回调
     */
    WmCategoryView.CategoryViewListener categoryViewListener = new WmCategoryView.CategoryViewListener() {

        @Override
        public void onCategorySelected(CategoryItem category) {
            // Null is ignored; WmCategoryView only reports in-range positions, but a null element
            // stored in its list can still arrive here.
            if (category != null) {
                wmListView.selectCategory(category);
            }

        }
    };

    /**
     * 进入页面
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, WmCategoryActivity.class);
        // The left-right transition is set right after starting the activity so it applies to this
        // launch, and then a statistics event with the fixed codes shown is recorded.
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();

        WaRecordApi.record("385", "9004");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmcategory);
        // Views are built before the event and account registrations because both callbacks use
        // wmListView; data loading comes last.
        initView();

        EventBusWrapper.register(this);
        registerAccountListener();

        initData();
    }

    private void openSearch() {
        // 跳转搜索页
        SearchBaseActivity.startSearch(this, WmArticleSearchActivity.class, null, "wm_category_page");
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        // Id 1 is matched in onOptionsMenuItemSelected; change both together.
        MenuItem menuSearch = new MenuItem(this, 1, "", R.drawable.icon_writer_label_search);
        menuSearch.setAlwaysShow(true);
        actionBar.addMenuItem(menuSearch);

        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);

        // The superclass has already seen the item; null items are dropped only for the local
        // handling.
        if (item == null) return;
        switch (item.getItemId()) {
            case 1:
                openSearch();
                break;
        }
    }

    private void initView() {
        gapLine = findViewById(R.id.gap_line);

        categoryView = (WmCategoryView) findViewById(R.id.category_list);
        categoryView.setCategoryViewListener(categoryViewListener);

        RelativeLayout wmListSubpage = (RelativeLayout) findViewById(R.id.wmlist_subpage);
        wmListView = new WmListView();
        // Old children are removed so only the WmListView's view fills the container, sized to
        // match it in both directions.
        if (wmListSubpage.getChildCount() > 0) { wmListSubpage.removeAllViews(); }
        wmListSubpage.addView(ActivityState.createViewIfNeed(wmListView, null, this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 自定义EmptyView参数
        setEmptyViewParams(new EmptyView.Params()
                .setTextResId(R.string.empty_view_string)
                .setImageResId(R.drawable.img_wm_empty));
    }

    private void initData() {
        repository = new CategoryRepository();
        // Without a network nothing is loaded; the error view's retry leads to onRetryClicked.
        if (NetworkUtils.isNetworkConnected()) {
            loadCategoryData();
        } else {
            showNetErrorView();
        }
    }

    private void loadCategoryData() {
        // Three chained tasks: a UI step shows loading, a worker step loads, and a UI step hides
        // loading and shows the result. The worker's boolean reaches the last step as param.
        new TaskManager("load_category_data").
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        dismissNetErrorView();
                        showLoadingView();
                        return param;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        boolean result;
                        try {
                            categories = repository.loadCategories();
                            result = true;
                        } catch (Exception e) {
                            // Any exception becomes false, which shows the network error view
                            // rather than crashing.
                            result = false;
                        }
                        return result;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        dismissLoadingView();
                        boolean succeed = (boolean) param;
                        showCategories(succeed);
                        return null;
                    }
                }).execute();
    }

    @UiThread
    private void showCategories(boolean succeed) {
        if (succeed) {
            // A successful load that returns null or nothing shows the empty view instead of the
            // list.
            if (categories == null || categories.isEmpty()) {
                showEmptyView();
            } else {
                gapLine.setVisibility(View.VISIBLE);
                // Selecting index 0 runs WmCategoryView.selectItem, which calls
                // categoryViewListener and so selects the first category in wmListView.
                categoryView.setCategories(categories, 0);
            }
        } else {
            showNetErrorView();
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // Reloads only when connected; otherwise a toast is shown and the error view stays.
        if (NetworkUtils.isNetworkConnected()){
            loadCategoryData();
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    @Subscribe
    public void onEventMainThread(FollowEventObject event) {
        if (DEBUG) {
            LogUtils.d("WmCategoryActivity", "onEventMainThread: context= " + event.context
                    + ", wmId=" + event.wmId + ", isFollowed=" + event.isFollowed);
        }

        // Events arriving while finishing, with no wmId, before categories load, or for an author
        // not in the visible list are dropped.
        if (isFinishing()) return;

        String wmId = event.wmId;
        if (TextUtils.isEmpty(wmId) || categories == null || categories.isEmpty()) return;

        // 如果没有当前wmId，直接跳过
        if (!wmListView.containsWm(wmId)) {
            return;
        }

        // Identity check: only events posted with this activity instance as context apply now.
        // Others are queued, and a later event for the same wmId overwrites the earlier one in the
        // map.
        if (this == event.context) { // 更新集合中的订阅状态
            updateFollowState(wmId, event.isFollowed);
        } else { // 保存事件中的订阅状态（延时生效）
            pendingFollowStates.put(wmId, event.isFollowed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyPendingFollowStates();
    }

    /**
     * 执行延迟的订阅状态更新
     */
    private void applyPendingFollowStates() {
        // Unlike updateFollowState, this also updates the current category, then notifies the list
        // once after the loop. Example: pending {a→true}, a is in c1 and c2, current is c2: both
        // are updated, currentChanged becomes true, and notifyDataChanged runs once.
        if (!pendingFollowStates.isEmpty()) {
            // 记录当前选中列表的Id
            CategoryItem current = wmListView.getCurrentCategory();
            // With no current category the id is "", which matches nothing because empty ids are
            // skipped below.
            String currentId = current != null ? current.getId() : "";

            boolean currentChanged = false;

            for (Map.Entry<String, Boolean> entry : pendingFollowStates.entrySet()) {
                String wmId = entry.getKey();

                List<String> categoryIds = wmListView.getCategoryIdsForWm(wmId);
                if (categoryIds == null || categoryIds.isEmpty()) {
                    continue;
                }

                boolean isFollowed = entry.getValue();
                for (String categoryId : categoryIds) {
                    if (!currentChanged && !TextUtils.isEmpty(categoryId) && categoryId.equals(currentId)) {
                        currentChanged = true;
                    }

                    updateCategoryFollow(wmId, categoryId, isFollowed);
                }
            }

            if (currentChanged) {
                wmListView.notifyDataChanged();
            }

            // Entries for authors with no categories are discarded too.
            pendingFollowStates.clear();
        }
    }

    /**
     * 更新全局中订阅状态
     */
    private void updateFollowState(@NonNull String wmId, boolean isFollowed) {
        // Returns early when the author has no categories or no category is current. The current
        // category is skipped, and no notifyDataChanged is issued here.
        List<String> categoryIds = wmListView.getCategoryIdsForWm(wmId);
        if (categoryIds == null || categoryIds.isEmpty()) {
            return;
        }

        CategoryItem current = wmListView.getCurrentCategory();
        if (current == null) {
            return;
        }

        String currentId = current.getId();
        for (String categoryId : categoryIds) {
            if (!TextUtils.isEmpty(categoryId) && !categoryId.equals(currentId)) {
                updateCategoryFollow(wmId, categoryId, isFollowed);
            }
        }
    }

    /**
     * 更新全局分类列表中的指定的wm订阅状态
     */
    private void updateCategoryFollow(@NonNull String wmId, String categoryId, boolean isFollowed) {
        // The category is looked up in the repository, not in the categories field. The call does
        // nothing if the category is missing or has no items.
        CategoryItem category = repository.findCategory(categoryId);
        if (category == null) {
            return;
        }

        List<WmItem> wmItems = category.getWmItems();
        if (wmItems == null || wmItems.isEmpty()) {
            return;
        }

        // 在当前类别中是否包含当前id的wm作者
        for (WmItem item : wmItems) {
            if (item != null && wmId.equals(item.getWmId())) {
                if (DEBUG) {
                    LogUtils.d("WmCategoryActivity", "updated categoryId==" + categoryId
                            + "==wmName==" + item.getWmName()
                            + "==isFollowed==" + isFollowed);
                }

                // Only the first matching item is updated; the method returns right after, so
                // duplicates of the same author in one category keep their old state.
                item.setFollowed(isFollowed);

                return;
            }
        }
    }

    private void registerAccountListener() {
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
    }

    private void unregisterAccountListener() {
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
    }

    @Override
    protected void onDestroy() {
        // Releases the list view and removes both registrations made in onCreate, so no event or
        // account callback reaches this activity afterwards.
        super.onDestroy();

        wmListView.onDestroy();
        EventBusWrapper.unregister(this);
        unregisterAccountListener();
    }
}
