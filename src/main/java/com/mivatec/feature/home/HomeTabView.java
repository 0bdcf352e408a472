/*
 * Defines the four home tabs and builds a page state for each one from its tag. getTabInfos
 * supplies the tab list and its order, and createTabState returns a new state for a given tag
 * while keeping the latest one in a per-tab field. The view also styles the tab strip, resets a
 * red-dot read setting whenever a tab other than personal is selected, and records a statistics
 * event on tab clicks it receives as listener.
 */
package com.mivatec.feature.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.ui.tabhost.StateTabInfo;
import com.melnetro.android.ui.tabhost.TabHostView;

import java.util.ArrayList;
import java.util.List;

public class HomeTabView extends TabHostView implements TabHostView.OnTabWidgetClickListener {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private BookStoreState bookStoreState;
    // 书架
    private HistoryState historyState;
    // 我的
    private PersonalState personalState;
    private DiscoveryState discoveryState;

    private boolean tabChangeSuppressed = false;

    public HomeTabView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Only the history and discovery tags register this view as their click listener;
        // bookstore and personal have no registration here.
        registerOnTabWidgetClickListener("tag_history", this);
        registerOnTabWidgetClickListener("tag_discovery", this);


        Resources res = getResources();
        // The tab strip is white, with a line-colored shadow whose height is the common line size
        // dimension.
        setTabWidgetBackground(new ColorDrawable(res.getColor(R.color.common_white)));
        setTabShadowBackground(new ColorDrawable(res.getColor(R.color.line)));
        setTabShadowHeight(res.getDimensionPixelSize(R.dimen.common_line_size));


    }

    @Override
    protected ActivityState createTabState(String tagId) {
        ActionBarState activityState = null;

        if (TextUtils.equals(tagId, "tag_discovery")) {
            discoveryState = new DiscoveryState();
            activityState = discoveryState;
        } else if (TextUtils.equals(tagId, "tag_bookstore")) {
            bookStoreState = new BookStoreState();
            activityState = bookStoreState;
        } else if (TextUtils.equals(tagId, "tag_history")) {
            historyState = new HistoryState();
            activityState = historyState;
        } else if (TextUtils.equals(tagId, "tag_personal")) {
            personalState = new PersonalState();
            activityState = personalState;
        }

        return activityState;
    }

    @Override
    protected List<StateTabInfo> getTabInfos() {
        StateTabInfo history = new StateTabInfo();
        StateTabInfo homePage = new StateTabInfo();
        StateTabInfo discovery = new StateTabInfo();
        StateTabInfo person = new StateTabInfo();

        Context context = getContext();
        discovery.setId(R.id.tab_id_discovery).setTag("tag_discovery")
                .setText(context.getString(R.string.tab_name_discovery))
                .setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_discovery_selector))
                .setTextColor(context.getResources().getColorStateList(R.color.cl_home_tab_text_color));

        homePage.setId(R.id.tab_id_bookstore).setTag("tag_bookstore")
                .setText(context.getString(R.string.tab_name_bookstore))
                .setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_bookstore_selector))
                .setTextColor(context.getResources().getColorStateList(R.color.cl_home_tab_text_color));

        history.setId(R.id.tab_id_bookshelf).setTag("tag_history")
                .setText(context.getString(R.string.tab_name_history))
                .setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_bookshelf_selector))
                .setTextColor(context.getResources().getColorStateList(R.color.cl_home_tab_text_color));

        person.setId(R.id.tab_id_personal).setTag("tag_personal")
                .setText(context.getString(R.string.tab_name_personal))
                .setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_me_selector))
                .setTextColor(context.getResources().getColorStateList(R.color.cl_home_tab_text_color));

        // List order is the tab order: discovery, bookstore, history, personal. The history tab
        // carries the bookshelf id.
        List<StateTabInfo> tabs = new ArrayList<>();
        tabs.add(discovery);
        tabs.add(homePage);
        tabs.add(history);
        tabs.add(person);
        return tabs;
    }

    @Override
    public void onTabChanged(String tagId) {
        super.onTabChanged(tagId);

        // Any selection other than the personal tab sets the group_mine red dot's ignore-read flag
        // back to false.
        if (!"tag_personal".equals(tagId)) {
            RedDotManager.getInstance().setIgnoreReadState("group_mine", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void suppressTabChange() {
        tabChangeSuppressed = true;
    }

    @Override
    public void onSingleClick(View v, String oldTagId, String currentTagId) {
        // Clicking the tab that is already selected records nothing.
        if (TextUtils.equals(oldTagId, currentTagId)) {
            return;
        }

        String UTKey = null;
        // The key comes from the tab being left, not the one clicked: going from tag_bookstore to
        // tag_history records tab_sg. A tag with no case leaves the key null, and that null is
        // still passed to record.
        switch (oldTagId) {
            case "tag_bookstore":
                UTKey = "tab_sg";
                break;
            case "tag_history":
                UTKey = "tab_zj";
                break;
            case "tag_personal":
                UTKey = "tab_wd";
                break;
            case "tag_discovery":
                UTKey = "tab_jt";
            default:
                break;
        }

        UTRecordApi.record("", UTKey);
    }

    @Override
    public void onDoubleClick(View v, String oldTagId, String currentTagId) {

    }
}
