/*
 * Keeps its own list of items and shows each one as a zoomable ImageBrowseView page.
 * onInstantiateItem builds a page view and wires its tap and load-finish events, and onConfigItem
 * fills a view with the item at its position. Subclasses take part through three empty or simple
 * hooks: onClickBrowseImageView for taps, loadFinish for finished loads, and
 * onConfigImageBrowseView for binding items that are not String URIs.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.ui.viewpager.PagerAdapterImpl;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ImagePagerAdapter<T> extends PagerAdapterImpl {

    /**
     * Starts empty and is never reassigned; setDatas copies into it, so later changes to the
     * caller's list don't reach the pager.
     */
    private ArrayList<T> mDatas = new ArrayList<>();
    private final Context mContext;
    private ImageLoader mImageLoader;

    public ImagePagerAdapter(Context context) {
        mContext = context;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * A null list is ignored and the old items stay shown, while an empty list clears the pager
     * and still notifies.
     */
    public void setDatas(List<T> datas) {
        if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);

            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions give null instead of throwing: with 3 items, position 3 or -1 returns
     * null.
     */
    protected T getData(int position) {
        return mDatas != null && (position >= 0 && position < mDatas.size()) ? mDatas.get(position) : null;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    protected View onInstantiateItem(ViewGroup container, final int position) {
        ImageBrowseView imageBrowseView = new ImageBrowseView(mContext);
        imageBrowseView.setImageLoader(mImageLoader);
        imageBrowseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the page is created, so the tap reports that
                // page's index.
                onClickBrowseImageView(v, position);
            }
        });
        imageBrowseView.addImageLoadFinishListener(new ImageBrowseView.ImageLoadFinishListener() {
            @Override
            public void onFinish(boolean isSucceed) {
                // The success flag is dropped, so loadFinish runs after both successful and failed
                // loads.
                loadFinish();
            }
        });
        return imageBrowseView;
    }

    protected void loadFinish(){
    }

    @Override
    protected void onConfigItem(View convertView, int position) {
        T data = getData(position);
        // The cast holds because every page view comes from onInstantiateItem.
        ImageBrowseView imageBrowseView = (ImageBrowseView)convertView;
        onConfigImageBrowseView(imageBrowseView, data, position);
    }

    protected void onClickBrowseImageView(View view, int position) {
    }

    protected void onConfigImageBrowseView(ImageBrowseView imageBrowseView, T data, int position) {
        // Only String items are bound, as the image URI; other types leave the page empty unless a
        // subclass overrides this.
        if (data instanceof String) {
            imageBrowseView.setData((String) data, null);
        }
    }
}
