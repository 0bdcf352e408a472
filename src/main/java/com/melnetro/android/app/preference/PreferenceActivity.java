/*
 * Base screen that shows Preference rows in a ListView, with optional header and footer views.
 * onCreate builds the adapter, asks the subclass for its rows through createPreferences (by
 * default the list from onCreatePreferenceItems), and then sets the adapter. A click on an item
 * goes first to the onPreferenceClick hook; only if that returns false does the row's own
 * performClick run. Subclasses look rows up by key with findPreference.
 */
package com.melnetro.android.app.preference;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceActivity extends ActionBarActivity implements Preference.PreferenceHost {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private PreferenceAdapter adapter;
    private ListView mListView;
    private List<Preference> preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preference_root);

        adapter = new PreferenceAdapter(this);
        mListView = (ListView) findViewById(R.id.preference_listview);
        // A transparent selector and a zero-height divider leave pressed state and separators to
        // each row's own background and divider views.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for positions outside the list, hence the check below.
                Preference preference = (Preference) adapter.getItem(position);
                if (preference != null) {
                    if (!onPreferenceClick(preference)) {
                        preference.performClick(view);
                    }

                    if (DEBUG) Log.d("PreferenceActivity", "onItemClick, preference = " + preference.getKey());
                }
            }
        });

        // Runs after setContentView, so a subclass can already reach the layout's views while
        // building its rows.
        preferences = createPreferences();
        adapter.setPreferences(preferences);
        // Set once the view types are known: the list reads their count only here.
        mListView.setAdapter(adapter);
    }

    /**
     * 以View的形式设置自定义Header
     */
    public void setCustomHeaderView(View view) {
        FrameLayout container = (FrameLayout) findViewById(R.id.preference_header_container);
        attachView(container, view);
    }

    /**
     * 以View的形式设置自定义Footer
     */
    public void setCustomFooterView(View view) {
        FrameLayout container = (FrameLayout) findViewById(R.id.preference_footer_container);
        attachView(container, view);
    }

    /**
     * A null view or missing container does nothing. A view that still has a parent is detached
     * first, since addView rejects a view that already has one. A MATCH_PARENT height becomes
     * WRAP_CONTENT; other heights are kept, e.g. 200 stays 200.
     */
    private void attachView(FrameLayout container, View view) {
        if (view == null || container == null) {
            return;
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height));
    }

    protected boolean onPreferenceClick(Preference preference) {
        // 子类返回true时拦截该项的点击
        return false;
    }

    /**
     * Linear scan; with duplicate keys the first row wins. A null or empty key, or no list yet,
     * gives null.
     */
    protected Preference findPreference(String key) {
        if (TextUtils.isEmpty(key) || preferences == null) {
            return null;
        }

        for (Preference preference : preferences) {
            if (TextUtils.equals(key, preference.getKey())) {
                return preference;
            }
        }

        return null;
    }

    /**
     * The rows of the list; by default the items of {@link #onCreatePreferenceItems()}.
     */
    protected List<Preference> createPreferences() {
        List<PreferenceItem> items = onCreatePreferenceItems();
        // Copies into a new list, so a null result becomes an empty list. The copy compiles only
        // because PreferenceItem is a Preference.
        return items != null ? new ArrayList<Preference>(items) : new ArrayList<Preference>();
    }

    /**
     * The rows, for screens built from {@link PreferenceItem}s.
     */
    protected List<PreferenceItem> onCreatePreferenceItems() {
        return null;
    }

    protected PreferenceItem findPreferenceItem(String key) {
        Preference preference = findPreference(key);
        // Null both when no row has the key and when the row is a plain Preference.
        return preference instanceof PreferenceItem ? (PreferenceItem) preference : null;
    }

}
