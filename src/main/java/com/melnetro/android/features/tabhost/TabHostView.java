/*
 * Builds the main screen's four-tab host on top of the base tab host. The constructor styles the
 * tab bar. getTabInfos declares each tab with its view id, tag string, label, icon and text
 * colour. createTabState turns a tag string into that tab's page state. The tag strings link the
 * two methods: a tab declared in getTabInfos with no matching branch in createTabState gets null.
 */
package com.melnetro.android.features.tabhost;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.features.bookstore.BookStoreLayout;
import com.melnetro.android.features.discovery.FeedInfoState;
import com.melnetro.android.features.home.BookshelfTabState;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.ui.tabhost.StateTabInfo;
import com.mivatec.feature.home.PersonalState;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面（MainActivity）的 tab：书馆、书架、精推、我的。书馆是本版的网页书城（BookStoreLayout），书架是本版的
 * BookshelfTabState，精推是本版的推荐 feed（FeedInfoState，类型 1），我的与首页共用同一页面。
 */
public class TabHostView extends com.melnetro.android.ui.tabhost.TabHostView {

    public TabHostView(Context context) {
        super(context);
        Resources res = getResources();
        // The tab bar is white, with a shadow strip in the line colour that is one common line
        // size high.
        setTabWidgetBackground(new ColorDrawable(res.getColor(R.color.common_white)));
        setTabShadowBackground(new ColorDrawable(res.getColor(R.color.line)));
        setTabShadowHeight(res.getDimensionPixelSize(R.dimen.common_line_size));
    }

    @Override
    protected ActivityState createTabState(String tagId) {
        // TextUtils.equals accepts a null tagId, which falls through to null like any unknown tag.
        if (TextUtils.equals(tagId, "tag_bookstore")) {
            // The bookstore has no state class of its own, so an anonymous ActivityState hosts a
            // BookStoreLayout as its root view.
            return new ActivityState() {
                @Override
                protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
                    return new BookStoreLayout(getContext());
                }

                @Override
                public void onDestroy() {
                    // The layout has its own teardown. getRootView is cast back to the
                    // BookStoreLayout that onCreateView returned.
                    super.onDestroy();
                    ((BookStoreLayout) getRootView()).onDestroy();
                }
            };
        } else if (TextUtils.equals(tagId, "tag_bookshelf")) {
            return new BookshelfTabState();
        } else if (TextUtils.equals(tagId, "tag_discovery")) {
            return new FeedInfoState(1);
        } else if (TextUtils.equals(tagId, "tag_personal")) {
            return new PersonalState();
        }
        return null;
    }

    @Override
    protected List<StateTabInfo> getTabInfos() {
        // Each entry pairs a view id with the tag string that createTabState matches.
        List<StateTabInfo> tabs = new ArrayList<>();
        tabs.add(tab(R.id.tab_id_bookstore, "tag_bookstore", R.string.tab_name_bookstore,
                R.drawable.home_tab_bookstore_selector));
        tabs.add(tab(R.id.tab_id_bookshelf, "tag_bookshelf", R.string.tab_name_bookshelf,
                R.drawable.home_tab_bookshelf_selector));
        tabs.add(tab(R.id.tab_id_discovery, "tag_discovery", R.string.tab_name_discovery,
                R.drawable.home_tab_discovery_selector));
        tabs.add(tab(R.id.tab_id_personal, "tag_personal", R.string.tab_name_personal,
                R.drawable.home_tab_me_selector));
        return tabs;
    }

    /**
     * Resolves the label and icon from resources with the current context. Every tab shares the
     * same text colour state list.
     */
    private StateTabInfo tab(int id, String tag, int text, int drawable) {
        Context context = getContext();
        StateTabInfo info = new StateTabInfo();
        info.setId(id).setTag(tag)
                .setText(context.getString(text))
                .setTabDrawable(context.getResources().getDrawable(drawable))
                .setTextColor(context.getResources().getColorStateList(R.color.cl_home_tab_text_color));
        return info;
    }
}
