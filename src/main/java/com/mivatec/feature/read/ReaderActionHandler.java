/*
 * Handles reader actions: back finishes the activity, catalog and play open other activities for
 * the loaded book, share and buy go to an optional callback, and text size and night mode are
 * posted as setting events. Collection is toggled through CollectHelper and kept in step with
 * CollectState events. Both of those paths update the book info's collected flag and notify the
 * callback.
 */
package com.mivatec.feature.read;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.book.CollectState;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.event.ReadSettingEvent;
import com.mivatec.feature.read.view.ReadActionListener;
import com.mivatec.feature.read.view.ReaderProgressView;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

/**
 * 阅读器Action处理
 */
public class ReaderActionHandler implements ReadActionListener {

    private Activity mActivity;
    private View mRootView;
    private ReadDataManager mDataController;
    private ReaderProgressView mProgressView;
    /**
     * Fully qualified because this is a different ReadActionListener from the view-package
     * interface the class implements; it may stay null, and every use checks it.
     */
    private com.mivatec.feature.read.ReadActionListener mCallback;

    public ReaderActionHandler(@NonNull Activity activity, @NonNull View rootView, 
            @NonNull ReadDataManager controller,
            @NonNull ReaderProgressView progressView) {
        mActivity = activity;
        mRootView = rootView;
        mDataController = controller;
        mProgressView = progressView;
    }

    public void setCallback(com.mivatec.feature.read.ReadActionListener callback) {
        mCallback = callback;
    }

    @Override
    public void onBackClick() {
        mActivity.finish();
    }

    @Override
    public void onCatalogClick() {
        // Navigation is skipped while the book info is still null.
        BookInfo book = mDataController.getBookInfo();
        if (book != null) {
            CatalogActivity.start(mActivity, book.getBookID(), book.getBookName(), mDataController.getBookChapters());
        }
    }

    @Override
    public void onPlayClick() {
        BookInfo book = mDataController.getBookInfo();
        if (book != null) {
            PlayerActivity.open(mActivity, book.getBookID());
        }
    }

    @Override
    public void doShareBook() {
        if (mCallback != null) mCallback.doShareBook();
    }

    @Override
    public void doBuyBook() {
        if (mCallback != null) mCallback.doBuyBook();
    }

    @Override
    public boolean hasBuyBookInfo() {
        // Each link in the chain is checked for null, so false covers a missing controller,
        // missing book data or missing buy info alike.
        return (mDataController != null && mDataController.getBookData() != null 
                && mDataController.getBookData().getBuyBookInfo() != null);
    }

    /**
     * Toggles collection based on the current flag. Does nothing while book info is not loaded,
     * like the other handlers.
     */
    @Override
    public void toggleCollect() {
        BookInfo info = mDataController.getBookInfo();
        if (info == null) {
            return;
        }
        CollectHelper helper = new CollectHelper(mActivity);
        // The current flag decides which request is sent; collectCallback flips the flag only on
        // success. Example: collected true sends a remove, and once that succeeds the flag becomes
        // false.
        if (info.isCollected()) {
            helper.removeBookCollect(info.getBookID(), collectCallback);
        } else {
            helper.addBookCollect(info.getBookID(), collectCallback);
        }
    }

    @Override
    public void onTextSizeLevelChanged(int level) {
        // Only the text size flag is raised, so receivers see isNightModeChanged as false and can
        // ignore the night value.
        ReadSettingEvent settingEvent = new ReadSettingEvent();
        settingEvent.setTextSizeLevel(level);
        EventBusWrapper.post(settingEvent);
    }

    /**
     * The night mode is posted as a setting event and applied to the progress view.
     */
    @Override
    public void onNightModeChanged(boolean nightMode) {
        ReadSettingEvent settingEvent = new ReadSettingEvent();
        settingEvent.setNightMode(nightMode);
        EventBusWrapper.post(settingEvent);

        mProgressView.applyTheme(nightMode);
    }

    /**
     * Updates the flag only when the event's book id matches the loaded book and a callback is
     * set; without a callback, even the local flag stays unchanged.
     */
    @Subscribe
    public void onEventMainThread(CollectState event) {
        if (mDataController == null || mDataController.getBookInfo() == null) {
            return;
        }
        if (mDataController.getBookId() == event.getId() && mCallback != null) {
            mDataController.getBookInfo().setCollected(event.isCollected());
            mCallback.onCollectBookChanged(event.isCollected());
        }
    }

    private CollectHelper.Callback collectCallback = new CollectHelper.Callback() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                BookInfo info = mDataController.getBookInfo();
                // Inverts the stored flag instead of reading the result state, so it assumes the
                // flag has not changed since toggleCollect read it.
                boolean isCollected = !(info.isCollected());
                info.setCollected(isCollected);
                if (mCallback != null) mCallback.onCollectBookChanged(isCollected);
            }
        }
    };

}
