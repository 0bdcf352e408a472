/*
 * Supplies one CategoryPageView per category to a pager. Each page receives the shared controller
 * when it is created and its category when it is configured, and binding the category starts that
 * page's load.
 */
package com.mivatec.feature.home.books.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.ui.viewpager.PagerAdapterImpl;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapterImpl {

    private Context mContext;

    private CategoryDataController dataController;
    /**
     * Holds its own copy of the list; setData replaces the contents, and null yields zero pages.
     */
    private List<BookListItem> categories = new ArrayList<>();

    public CategoryPagerAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<BookListItem> data) {
        categories.clear();

        if(data != null) {
            categories.addAll(data);
        }
    }

    /**
     * Call this before pages are instantiated. A page receives the controller only in
     * onInstantiateItem, so a later change does not reach existing pages.
     */
    public void setDataController(CategoryDataController dataController) {
        this.dataController = dataController;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    protected View onInstantiateItem(ViewGroup container, int position) {
        CategoryPageView itemView = new CategoryPageView(mContext);
        // The category is bound later in onConfigItem, whose setData call starts loading.
        itemView.setDataController(dataController);
        return itemView;
    }

    @Override
    protected void onConfigItem(View view, int position) {
        ((CategoryPageView)view).setData(categories.get(position));
    }

}
