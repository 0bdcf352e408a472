/*
 * Shows a centred label that tracks the load. setup hands in the listener and the list's data
 * controller. loadMore asks the controller for the next page and, on success, tells the listener
 * so the pager can be rebuilt. mLoading keeps overlapping calls from starting a second request,
 * and canIntercept always returns true.
 */
package com.melnetro.android.features.subscribe.articledetail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.features.discovery.model.FeedItem;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadCallback;
import com.melnetro.android.utils.NetworkUtils;

/**
 * The detail pager's last page while the list has more: pulling past it loads the next articles
 * through the list's data controller, then the pager is rebuilt with them.
 */
public class ArticleLoadMoreState extends ActionBarState implements FixedConflictViewPager.ScrollCallback {

    private TextView mTextView;
    private OnDataRefreshListener mListener;
    private IDataController<FeedItem> mDataController;
    /**
     * True from the request until its callback arrives; this keeps a second load from starting
     * meanwhile.
     */
    private boolean mLoading;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(R.string.article_load_more);
        return mTextView;
    }

    public void setup(OnDataRefreshListener listener, IDataController<FeedItem> dataController) {
        mListener = listener;
        mDataController = dataController;
    }

    /**
     * @return false when there is no network, so nothing could be started
     */
    public boolean loadMore() {
        // With no network it returns false before the flag or label change, so the caller can
        // react itself.
        if (!NetworkUtils.isNetworkConnected()) {
            return false;
        }
        // Returns true for a load already running, or before setup, even though no new request is
        // made.
        if (mLoading || mDataController == null) {
            return true;
        }
        mLoading = true;
        mTextView.setText(R.string.article_loading_more);
        mDataController.loadMore(new LoadCallback<IDataController.LoadResult>() {
            @Override
            public void onResult(int stateCode, String message, IDataController.LoadResult result) {
                mLoading = false;
                // Only state code 1 counts as success. Any other code shows the failure text and
                // skips the listener, so pulling again retries.
                if (stateCode == 1) {
                    mTextView.setText(R.string.article_load_more);
                    if (mListener != null) {
                        mListener.onDataRefreshed();
                    }
                } else {
                    mTextView.setText(R.string.article_load_more_failed);
                }
            }
        });
        return true;
    }

    @Override
    public boolean canIntercept() {
        return true;
    }
}
