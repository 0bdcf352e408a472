/*
 * Gives each screen a page name for statistics. A static table, filled once when the class loads,
 * maps activity and action bar state classes to fixed names. The getPageName overloads look up an
 * object's runtime class, and anything unlisted or mapped to an empty name falls back to the
 * class's simple name.
 */
package com.melnetro.android.core.stats;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.service.share.ShareBaseActivity;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.home.BookStoreState;
import com.mivatec.feature.home.DiscoveryState;
import com.mivatec.feature.home.HistoryState;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.PersonalState;
import com.mivatec.feature.home.personal.book.BookCollectedActivity;
import com.mivatec.feature.home.personal.book.BookListCollectedActivity;
import com.mivatec.feature.home.personal.feedback.FeedBackActivity;
import com.mivatec.feature.home.personal.word.WordCollectedActivity;
import com.mivatec.feature.mall.GoodsDetailActivity;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.readfinish.ReadEndActivity;
import com.mivatec.feature.search.SearchActivity;
import com.mivatec.feature.share.ShareContentActivity;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.activity.AboutActivity;
import com.melnetro.android.activity.SettingsActivity;
import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.core.account.LoginActivity;
import com.melnetro.android.core.account.LoginDialogActivity;

import java.util.HashMap;
import java.util.Map;

public class PageNameResolver {
    /**
     * Keys are exact classes and lookups use the runtime class, so an unlisted subclass gets its
     * own simple name rather than its parent's entry. That is why LoginDialogActivity needs its
     * own line.
     */
    private static final Map<Class, String> pageNames;

    static {
        pageNames = new HashMap<>();
        pageNames.put(SplashActivity.class, "page_splash");
        pageNames.put(LoginActivity.class, "page_login");
        pageNames.put(LoginDialogActivity.class, "page_login");
        // An empty name counts as no name, so HomeActivity resolves to "HomeActivity".
        pageNames.put(HomeActivity.class, "");
        pageNames.put(DiscoveryState.class, "Page_Jingtui");
        pageNames.put(BookStoreState.class, "Page_Shuguan");
        pageNames.put(HistoryState.class, "Page_Zuji");
        pageNames.put(PersonalState.class, "Page_Wode");
        pageNames.put(BookActivity.class, "page_book_detail");
        pageNames.put(ReadBookActivity.class, "page_read");
        pageNames.put(ReadEndActivity.class, "page_end");
        pageNames.put(PlayerActivity.class, "page_player");
        pageNames.put(CatalogActivity.class, "page_catalog");
        pageNames.put(SearchActivity.class, "page_search");
        pageNames.put(BookCollectedActivity.class, "page_book_collect");
        pageNames.put(BookListCollectedActivity.class, "page_booklist_detail");
        pageNames.put(GoodsDetailActivity.class, "page_goods");
        pageNames.put(WordCollectedActivity.class, "page_word_collect");
        pageNames.put(SettingsActivity.class, "page_setting");
        pageNames.put(FeedBackActivity.class, "page_feedback");
        pageNames.put(AboutActivity.class, "page_about");
        pageNames.put(ShareBaseActivity.class, "page_share_base");
        pageNames.put(ShareContentActivity.class, "page_share_text");
        pageNames.put(ShareCustomViewActivity.class, "page_share_image");
    }

    /**
     * Resolves by the activity's runtime class; activity must not be null.
     */
    public static String getPageName(Activity activity) {
        return resolvePageName(activity.getClass());
    }

    /**
     * Works the same way for action bar state pages, such as the four home tab states listed
     * above.
     */
    public static String getPageName(ActionBarState state) {
        return resolvePageName(state.getClass());
    }

    /**
     * Falls back to getSimpleName both when the class is absent and when its mapped name is empty
     * or null. For example, LoginDialogActivity gives "page_login", while an unlisted class with
     * simple name FooActivity gives "FooActivity".
     */
    public static String resolvePageName(Class pageClass) {
        if (!pageNames.containsKey(pageClass)) {
            return pageClass.getSimpleName();
        } else {
            String pageName = pageNames.get(pageClass);
            if (TextUtils.isEmpty(pageName)) {
                return pageClass.getSimpleName();
            } else {
                return pageName;
            }
        }
    }

}
