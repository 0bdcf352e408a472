/*
 * A base RecyclerView adapter that attaches shared click and long-click listeners and an optional
 * background selector to each bound item view. It can also forward scroll events from its owning
 * RecyclerView to overridable hooks. onAttachedToRecyclerView records the owner, and
 * getViewHolderAndPosition, getScrollState and the scroll-listener setup all depend on it;
 * detaching clears it. A click goes from an inner listener through getViewHolderAndPosition, which
 * subtracts any ExtendRecyclerView header count, to dispatchOnItemClick or dispatchOnItemLongClick
 * and then to the registered listener. Subclasses that override onBindViewHolder must call super,
 * or the listeners and selector are never applied.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.melnetro.android.utils.OnSingleTapUtils;

/**
 * The adapter's own holder type stays RecyclerView.ViewHolder; VH is used only for the unchecked
 * casts made before the dispatch methods are called.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set on attach and nulled on detach; while it is null, position lookup returns null and no
     * scroll listener can be registered.
     */
    protected RecyclerView mOwnerRecyclerView;

    private OnItemClickListener<RecyclerView.ViewHolder> mOnItemClickListener;
    private OnItemLongClickListener<RecyclerView.ViewHolder> mOnItemLongClickListener;
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * Each flag is checked again at click time by the inner listeners, so turning a flag off stops
     * dispatch even on views that already carry a listener.
     */
    private boolean mDetectItemClick;
    private boolean mDetectItemLongClick;
    private boolean mDetectScrollState;
    /**
     * When false, a click passes only if OnSingleTapUtils.isSingleTap() returns true.
     */
    private boolean mCanQuickClick = false;

    /**
     * A drawable resource id; zero or negative values leave the item background untouched.
     */
    private int mSelector;

    @Override
    @CallSuper
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final View itemView = holder.itemView;

        if (itemView != null) {

            // 注册点击事件
            if (mDetectItemClick) {
                // One listener instance is shared by every item, so binding again just sets the
                // same object again.
                itemView.setOnClickListener(mInnerOnClickListener);
            }
            // 注册长按事件
            if (mDetectItemLongClick) {
                itemView.setOnLongClickListener(mInnerOnLongClickListener);
            }
            // 设置背景选择器
            if (mSelector > 0) {
                // This runs on every bind and replaces any background that the item layout set.
                itemView.setBackgroundResource(mSelector);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mOwnerRecyclerView = recyclerView;
        // Applies a scroll flag that was set before attachment, since trySetOnScrollListener does
        // nothing while the owner is null.
        trySetOnScrollListener(mDetectScrollState); // 尝试设置滑动监听
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the flag here removes the listener while the owner is still known; the flag
        // stays false afterwards, so a later reattach registers no listener until it is set again.
        setDetectScrollState(false); // 尝试取消滑动监听
        mOwnerRecyclerView = null;
    }

    public RecyclerView getOwnerRecyclerView() {
        return mOwnerRecyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener<RecyclerView.ViewHolder> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        // This can only switch detection on: passing null keeps the flag, and clicks are then
        // checked but reach no listener.
        mDetectItemClick = mDetectItemClick || null != onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<RecyclerView.ViewHolder> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
        mDetectItemLongClick = mDetectItemLongClick || null != onItemLongClickListener;
    }

    public void setDetectItemClick(boolean detectItemClick) {
        mDetectItemClick = detectItemClick;
    }

    public void setDetectItemLongClick(boolean detectItemLongClick) {
        mDetectItemLongClick = detectItemLongClick;
    }

    public void setSelector(int selector) {
        mSelector = selector;
    }

    public int getScrollState() {
        // Reports idle while detached.
        return mOwnerRecyclerView != null ? mOwnerRecyclerView.getScrollState() : RecyclerView.SCROLL_STATE_IDLE;
    }

    public void setDetectScrollState(boolean detectScrollState) {
        // Acts only on a real change, so repeated calls with the same value do not register the
        // listener again.
        if (mDetectScrollState != detectScrollState) {
            mDetectScrollState = detectScrollState;
            trySetOnScrollListener(mDetectScrollState);
        }
    }

    /**
     * The listener is created once and reused; when it is enabled again, it is removed first so
     * the owner never holds it twice.
     */
    private void trySetOnScrollListener(boolean detectScrollState) {
        if (null != mOwnerRecyclerView) {
            if (detectScrollState) {
                if (null == mOnScrollListener) {
                    mOnScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            BaseAdapter.this.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            BaseAdapter.this.onScrolled(recyclerView, dx, dy);
                        }
                    };
                } else {
                    mOwnerRecyclerView.removeOnScrollListener(mOnScrollListener);
                }
                mOwnerRecyclerView.addOnScrollListener(mOnScrollListener);
            } else if (null != mOnScrollListener) {
                mOwnerRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
        }
    }

    /**
     * Called only while scroll detection is on and the adapter is attached; the default does
     * nothing.
     */
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Returns null when the view or owner is null or the view is not inside an item. A valid position
     * has the header count subtracted, so with 2 headers, adapter position 5 becomes 3; header
     * items get negative positions.
     */
    protected Pair<RecyclerView.ViewHolder, Integer> getViewHolderAndPosition(View view) {
        Pair<RecyclerView.ViewHolder, Integer> pair = null;
        if (null != view && null != mOwnerRecyclerView) {
            RecyclerView.ViewHolder viewHolder = mOwnerRecyclerView.findContainingViewHolder(view);
            if (viewHolder != null) {
                int position = viewHolder.getAdapterPosition();
                // NO_POSITION is passed through unshifted so callers can still recognise it.
                if (position != RecyclerView.NO_POSITION && mOwnerRecyclerView instanceof ExtendRecyclerView) {
                    position -= ((ExtendRecyclerView) mOwnerRecyclerView).getHeaderViewsCount();
                }
                pair = new Pair<>(viewHolder, position);
            }
        }
        return pair;
    }

    /**
     * Returns false when no listener is set, which leaves the long press unconsumed.
     */
    protected boolean dispatchOnItemLongClick(@NonNull VH holder, int position) {
        return null != mOnItemLongClickListener &&
                mOnItemLongClickListener.onItemLongClick(this, holder, position);
    }

    protected boolean dispatchOnItemClick(@NonNull VH holder, int position) {
        return null != mOnItemClickListener &&
                mOnItemClickListener.onItemClick(this, holder, position);
    }

    private View.OnClickListener mInnerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click dispatches only when detection is on and it is either a permitted quick
            // click or a single tap.
            if (mDetectItemClick && (mCanQuickClick || OnSingleTapUtils.isSingleTap())) {
                Pair<RecyclerView.ViewHolder,  Integer> vhAndPos = getViewHolderAndPosition(v);
                // Holders whose adapter position is NO_POSITION are ignored.
                if (null != vhAndPos && vhAndPos.second != RecyclerView.NO_POSITION) {
                    dispatchOnItemClick((VH)vhAndPos.first, vhAndPos.second);
                }
            }
        }
    };

    private View.OnLongClickListener mInnerOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so the view's default handling
            // still applies.
            if (!mDetectItemLongClick) {
                return false;
            }
            Pair<RecyclerView.ViewHolder, Integer> vhAndPos = getViewHolderAndPosition(v);
            return null != vhAndPos && vhAndPos.second != RecyclerView.NO_POSITION
                    && dispatchOnItemLongClick((VH)vhAndPos.first, vhAndPos.second);
        }
    };

    public void setCanQuickClick(boolean canQuickClick) {
        this.mCanQuickClick = canQuickClick;
    }
}
