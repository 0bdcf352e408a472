/*
 * Holds a private list of download state records and binds each one to a BookDownloadItemView row
 * in a RecyclerView. Callers replace the list with setData and read it back through
 * getDownloadItems, which returns a copy, so adding or removing entries in that copy leaves the
 * adapter's own list unchanged.
 */
package com.mivatec.feature.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadListAdapter extends BaseAdapter<BookDownloadListAdapter.ItemHolder> {
	private List<BookDownloadStateInfo> downloadList = new ArrayList<>();
	private Context mContext;

	public BookDownloadListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the contents in place and does not notify the RecyclerView, so the caller must
	 * trigger a refresh; null or empty input leaves an empty list.
	 */
	public void setData(List<BookDownloadStateInfo> downloadItems) {
		downloadList.clear();

		if (downloadItems != null && !downloadItems.isEmpty()) {
			downloadList.addAll(downloadItems);
		}
	}

	/**
	 * Shallow copy: the list is new but its records are the same objects, so setters called on
	 * them change what the adapter shows.
	 */
	public List<BookDownloadStateInfo> getDownloadItems() {
		List<BookDownloadStateInfo> itemsCopy = new ArrayList<>();
		itemsCopy.addAll(this.downloadList);
		return itemsCopy;
	}

	public ItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
		BookDownloadItemView itemView = new BookDownloadItemView(mContext);
		return new ItemHolder(mContext, itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		BookDownloadStateInfo downloadStateInfo = getDownloadItem(position);
		if (downloadStateInfo != null) {
			((ItemHolder) holder).downloadItemView.setData(downloadStateInfo);
		}
	}

	public BookDownloadStateInfo getDownloadItem(int position) {
		return downloadList != null ? downloadList.get(position) : null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return downloadList == null ? 0 : downloadList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the row slot rather than the book.
		return position;
	}

	static class ItemHolder extends RecyclerView.ViewHolder {

		BookDownloadItemView downloadItemView;

		ItemHolder(Context context, BookDownloadItemView view) {
			super(view);
			downloadItemView = view;
		}
	}
}
