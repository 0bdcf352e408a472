/*
 * Hosts a ListView without dividers, fed by a WmListAdapter. selectCategory swaps in the
 * category's accounts, scrolls to the top and records the category by id in an insertion-ordered
 * map. getCategoryIdsForWm and containsWm search that map, which is kept until onDestroy.
 * setWmItems and clear change only the rows, not the current category or the map.
 */
package com.melnetro.android.features.subscribe.category.wmlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.features.subscribe.category.CategoryItem;
import com.melnetro.android.ui.state.ActivityState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts of the selected category, beside the category list. It remembers every category
 * shown so far, to say which of them hold an account.
 */
public class WmListView extends ActivityState {
    private ListView listView;
    private WmListAdapter adapter;
    private CategoryItem currentCategory;
    /**
     * Keyed by id, so selecting a category again replaces the stored object but keeps its first
     * place in iteration order.
     */
    private final Map<String, CategoryItem> shownCategories = new LinkedHashMap<>();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setDivider(null);
        adapter = new WmListAdapter(listView, getContext());
        listView.setAdapter(adapter);
        return listView;
    }

    public void setWmItems(List<WmItem> items) {
        adapter.setItems(items);
    }

    /**
     * Shows the category's accounts and makes it the current one.
     */
    public void selectCategory(CategoryItem category) {
        currentCategory = category;
        shownCategories.put(category.getId(), category);
        adapter.setItems(category.getWmItems());
        // Each selection starts at the top instead of keeping the previous category's scroll.
        listView.setSelection(0);
    }

    public CategoryItem getCurrentCategory() {
        return currentCategory;
    }

    public boolean containsWm(String wmId) {
        return !getCategoryIdsForWm(wmId).isEmpty();
    }

    public List<String> getCategoryIdsForWm(String wmId) {
        List<String> ids = new ArrayList<>();
        // Reads the accounts each category holds now, so later edits to those lists count. An
        // account in two shown categories yields both ids, in the order the categories were first
        // shown.
        for (CategoryItem category : shownCategories.values()) {
            List<WmItem> items = category.getWmItems();
            if (items == null) {
                continue;
            }
            for (WmItem item : items) {
                if (item != null && TextUtils.equals(item.getWmId(), wmId)) {
                    ids.add(category.getId());
                    // One id per category, even if the account appears twice in it.
                    break;
                }
            }
        }
        return ids;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the list; the current category stays.
     */
    public void clear() {
        adapter.setItems(null);
    }

    public boolean isEmpty() {
        // Also true before the view is created.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shownCategories.clear();
    }
}
