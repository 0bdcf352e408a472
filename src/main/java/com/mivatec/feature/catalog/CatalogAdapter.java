/*
 * Supplies the catalog rows: it holds the chapter list, the id of the highlighted chapter and the
 * night-mode flag, and applies all three to a reused CatalogItemView in each getView.
 * setSelectedChapterId and setNightMode don't redraw; they take effect on the next getView, so
 * they should be called before setChapters, which notifies.
 */
package com.mivatec.feature.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.bean.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录适配器类
 */
public class CatalogAdapter extends BaseAdapter {
    private List<Chapter> chapters = new ArrayList<>();
    private Context mContext;
    private boolean mIsNightMode;
    /**
     * -1 until set, so no row is highlighted unless a chapter id matches.
     */
    private int selectedChapterId = -1;

    public CatalogAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setChapters(List<Chapter> chapters) {
        // Keeps the caller's list itself. getCount and findPositionById both allow null.
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first matching index. It returns 0 for an empty list, a null
     * list or an id it can't find, so callers can't tell the first row from a miss.
     */
    public int findPositionById(int id) {
        if (chapters == null || chapters.isEmpty()) {
            return 0;
        }
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            if (chapters.get(i).getId()  == id) {
                return i;
            }
        }
        return 0;
    }

    public void setSelectedChapterId(int selectedChapterId) {
        this.selectedChapterId = selectedChapterId;
    }

    public void setNightMode(boolean nightMode) {
        this.mIsNightMode = nightMode;
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public Chapter getChapter(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogItemView itemView;
        if (convertView == null) {
            itemView = new CatalogItemView(mContext);
            convertView = itemView;
        } else {
            itemView = (CatalogItemView) convertView;
        }
        Chapter chapter = chapters.get(position);
        // setSelected and setNightMode must come before bind, because bind chooses colors and
        // background from both.
        itemView.setSelected(selectedChapterId == chapter.getId());
        itemView.setNightMode(mIsNightMode);
        // Display numbers start at 1, as bind's @IntRange requires: row 0 shows "1.".
        itemView.bind(chapter, position + 1);
        return convertView;
    }
}
