/*
 * Adapts a list of Preference rows to a ListView and groups the rows into view types by class name
 * and custom layout id, so recycled views go only to rows of the same kind. viewTypes is kept
 * sorted, and a key's index in it is the view type number. The adapter registers itself as each
 * row's change listener and refreshes the list on any change.
 */
package com.melnetro.android.app.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PreferenceAdapter extends BaseAdapter implements Preference.OnPreferenceChangeListener {

    private final Preference.PreferenceHost host;

    private List<Preference> preferences = new ArrayList<Preference>();
    private List<ViewTypeKey> viewTypes = new ArrayList<ViewTypeKey>();
    /**
     * One key reused for lookups in getView and getItemViewType, so no key is allocated per call.
     */
    private ViewTypeKey probeKey = new ViewTypeKey();

    public PreferenceAdapter(Preference.PreferenceHost host) {
        this.host = host;
    }

    /**
     * A null list is ignored. View types are only ever added, so types from an earlier list stay
     * in use. A ListView reads the type count when the adapter is set, so the list comes first.
     */
    public void setPreferences(List<Preference> list) {
        if (list != null) {
            preferences.clear();
            for (Preference item : list) {
                item.setChangeListener(this);
                item.setHost(host);
                preferences.add(item);
                addViewType(item);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void onPreferenceChanged(Preference preference) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return preferences != null ? preferences.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return i >= 0 && i < getCount() ? preferences.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Preference preference = (Preference) getItem(i);

        probeKey = obtainViewTypeKey(preference, probeKey);
        int viewType = Collections.binarySearch(viewTypes, probeKey);
        // A row whose key was never registered gets no recycled view, so its Preference inflates a
        // new one.
        convertView = viewType < 0 ? null : convertView;

        return preference.getView(convertView, viewGroup);
    }

    @Override
    public int getItemViewType(int position) {
        final Preference preference = (Preference) getItem(position);

        probeKey = obtainViewTypeKey(preference, probeKey);
        int viewType = Collections.binarySearch(viewTypes, probeKey);

        return viewType < 0 ? -1 : viewType;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because a ListView needs a positive type count even for an empty list.
        return Math.max(1, viewTypes.size());
    }

    protected void addViewType(Preference type) {
        ViewTypeKey key = obtainViewTypeKey(type, null);
        int index = Collections.binarySearch(viewTypes, key);

        if (index < 0) {
            // For a missing key, binarySearch returns -(insertion point) - 1, so -index - 1 is the
            // insertion point. For example, index -3 inserts at 2, keeping the list sorted.
            viewTypes.add(index * -1 - 1, key);
        }
    }

    private ViewTypeKey obtainViewTypeKey(Preference type, ViewTypeKey key) {
        key = key != null ? key : new ViewTypeKey();

        key.className = type.getClass().getName();
        key.layoutId = type.getLayoutResId();

        return key;
    }

    private static class ViewTypeKey implements Comparable<ViewTypeKey> {

        private String className;
        private int layoutId;

        @Override
        public int compareTo(ViewTypeKey o) {
            return compareKeys(o);
        }

        /**
         * Orders by class name, then by layout id. Example: same class with layouts 5 and 9 gives
         * 5 - 9 = -4, so layout 5 sorts first.
         */
        public int compareKeys(ViewTypeKey other) {
            int result = className.compareTo(other.className);

            result = result == 0
                    ? layoutId == other.layoutId
                    ? result
                    : layoutId - other.layoutId
                    : result;

            return result;
        }

    }

}
