/*
 * RecyclerView adapter that lays out store modules. Each module's template value is used as its
 * view type, and that type picks the view class to create. Binding passes the module to any
 * StoreModuleView, and recycling calls its onDestroy. An unknown template gets an empty
 * LinearLayout, which is never bound or released.
 */
package com.mivatec.feature.home.books.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.view.BannerView;
import com.mivatec.feature.home.store.view.BookListModuleView;
import com.mivatec.feature.home.store.view.BookModuleView;
import com.mivatec.feature.home.store.view.EntryView;
import com.mivatec.feature.home.store.view.GridBookView;
import com.mivatec.feature.home.store.view.GridCategoryView;
import com.mivatec.feature.home.store.view.ImageBannerView;
import com.mivatec.feature.home.store.view.ItemListModuleView;
import com.mivatec.feature.home.store.view.StoreModuleView;
import com.melnetro.android.ui.recyclerview.BaseAdapter;
import com.melnetro.android.ui.recyclerview.SimpleViewHolder;

import java.util.List;

public class StoreModuleAdapter extends BaseAdapter<SimpleViewHolder> {
    private Context mContext;
    /**
     * This stays null until setData is called, and getItemCount treats null as zero rows.
     */
    private List<BaseStoreModuleInfo> data;

    public StoreModuleAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the list by reference and does not notify, so the caller must trigger a refresh.
     */
    public void setData(List<BaseStoreModuleInfo> list) {
        this.data = list;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter's bind logic runs before the module data is applied.
        super.onBindViewHolder(holder, position);
        SimpleViewHolder simpleViewHolder = (SimpleViewHolder) holder;
        View itemView = simpleViewHolder.getView();
        if (itemView instanceof StoreModuleView) {
            ((StoreModuleView) itemView).setData(data.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The template's integer value is the view type, so rows with the same template share
        // recycled views and createItemView can map the value back to a class.
        return data.get(position).getTemplate().getValue();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(viewType);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only StoreModuleView rows are released; a LinearLayout from an unknown template is
        // skipped.
        View recycledView = ((SimpleViewHolder) holder).getView();
        if (recycledView instanceof StoreModuleView) {
            ((StoreModuleView) recycledView).onDestroy();
        }
    }

    private View createItemView(int type) {
        ViewGroup view = null;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The branches compare the view type against each template's value. Each template gets a
        // new view, and some templates share a class.
        if (type == BaseStoreModuleInfo.Template.BANNER.getValue()) {
            view = new BannerView(mContext);
            // A banner's height is fixed by the ScreenLayout value, while every other row wraps
            // its content.
            layoutParams.height = ScreenLayout.getWidth32Percent();
        } else if (type == BaseStoreModuleInfo.Template.ENTRY.getValue()) {
            view = new EntryView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.SLIDE_GRID_BOOK.getValue()) {
            view = new GridBookView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.GRID_BOOK.getValue()) {
            view = new GridBookView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.LIST_BOOK.getValue()) {
            view = new BookModuleView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.LABEL_LIST_BOOK.getValue()) {
            view = new BookModuleView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.GRID_CATEGORY.getValue()) {
            view = new GridCategoryView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.LIST_BOOK_LIST.getValue()) {
            view = new BookListModuleView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.TOPIC.getValue()) {
            view = new ItemListModuleView(mContext);
        } else if (type == BaseStoreModuleInfo.Template.HISTORY.getValue()) {
            view = new ImageBannerView(mContext);
        } else {
            view = new LinearLayout(mContext);
        }
        // Every row fills the parent's width. Only the banner branch changes the height.
        view.setLayoutParams(layoutParams);
        return view;
    }


}
