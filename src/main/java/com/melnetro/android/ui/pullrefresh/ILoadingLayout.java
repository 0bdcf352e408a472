package com.melnetro.android.ui.pullrefresh;

/**
 * Contract for header and footer loading views: a settable state, a content size, and pull
 * progress.
 */
public interface ILoadingLayout {

    public enum State {
        /**
         * Initial state, and reset state
         */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh.
         */
        RESET,

        /**
         * When the UI is in a state which means that the user has started Pull-to-Refresh by dragging.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that the user has dragged enough to release. <br>
         * For pull to refresh layout, release to refresh. <br>
         * For pull to load layout, release to load more.
         */
        RELEASE_TO_REFRESH,

        /**
         * Refreshing
         */
        REFRESHING,

        /**
         * Refreshing to load more
         * @deprecated you should use {@link #REFRESHING}
         */
        @Deprecated
        LOADING,

        /**
         * there's no more data
         */
        NO_MORE_DATA,

        /**
         * error in load more, and you can retry
         */
        LOAD_MORE_ERROR;
    }

    /**
     * 拖动时的回调，offsetToScreen为已经拖动的距离和所占空间的比例。
     *
     * @param offsetToScreen: 已拖动距离所占的比例
     */
    public void onPull(float offsetToScreen);

    /**
     * 获取该View的高度
     *
     * @return 该View的高度
     */
    public int getContentSize();

    /**
     * AbsPullToRefreshRecyclerView reads this state back. NO_MORE_DATA and LOAD_MORE_ERROR block
     * automatic load-more.
     */
    public void setState(State state);

    public State getState();
}
