/*
 * Draws a bitmap whose paint alpha, or whose replacement drawable, is chosen by the current view
 * state. Callers register state sets with addState, and each set maps to an alpha in [0, 255] or
 * to a Drawable. The entries live in a nested ConstantState whose arrays are shared with drawables
 * built from it. Each addState and each state change runs onStateChange, which takes the first
 * matching entry and either applies its alpha to the bitmap paint or swaps in its drawable; with
 * no match it falls back to the base alpha. While a drawable is current, it is drawn instead of
 * the bitmap, and its callbacks, bounds and visibility are routed through this object.
 */
package com.melnetro.android.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.StateSet;

import com.melnetro.android.utils.ArrayUtils;

/**
 * 不规则View选择态的封装，按状态设置透明度。
 * 同时，也支持StateListDrawable所支持的各种状态，方便改造旧的StateListDrawable。
 */
public class AlphaSelectorDrawable extends BitmapDrawable implements Drawable.Callback {
    /** 完全不透明——即默认透明度 */
    public static final int FULL_ALPHA = 255;
    /** 基准透明度 */
    private int mBaseAlpha = 255;
    /**
     * Alpha last applied to the bitmap paint; onStateChange compares against it so the paint is
     * only reset when the chosen alpha differs.
     */
    private int mCurrentAlpha = 255;
    /**
     * Entry table of state sets and their values, built by each constructor before the first state
     * lookup.
     */
    private StateListState mStateListState;
    /**
     * Drawable from the matched entry, drawn in place of the bitmap; null when the match gave an
     * alpha or nothing matched.
     */
    private Drawable mCurrentDrawable;

    private AlphaSelectorDrawable() {
        this(null, null);
    }

    /**
     * Constructor.
     * @param res Resources
     * @param bitmap Bitmap
     */
    public AlphaSelectorDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        // The table must exist before onStateChange runs, because the lookup reads it; the call
        // then applies whatever the empty table gives for the initial state.
        mStateListState = new StateListState(null, this, res);
        onStateChange(getState());
    }

    /**
     * Private Constructor.
     * @param state StateListState
     * @param bitmap Bitmap
     * @param res Resources
     */
    private AlphaSelectorDrawable(StateListState state, Bitmap bitmap, Resources res) {
        super(res, bitmap);

        // Shares the entry arrays of the given state and points their drawables' callbacks at this
        // new object.
        mStateListState = new StateListState(state, this, res);
        onStateChange(getState());
    }

    /**
     * Add alpha value of corresponding state set.
     * @param stateSet state set
     * @param alpha alpha
     */
    public void addState(int[] stateSet, int alpha) {
        // Alphas outside [0, 255] are dropped without error; a stored one takes effect at once
        // because the current state is looked up again.
        if (alpha >= 0 && alpha <= 255) {
            mStateListState.addState(stateSet, alpha);
            onStateChange(getState());
        }
    }

    /**
     * Add a drawable of corresponding state set.
     * @param stateSet state set
     * @param drawable drawable
     */
    public void addState(int[] stateSet, Drawable drawable) {
        // Null drawables are ignored; otherwise the current state is re-evaluated, which may make
        // this drawable current immediately.
        if (drawable != null) {
            mStateListState.addState(stateSet, drawable);
            onStateChange(getState());
        }
    }

    /**
     * Changes only the applied alpha and leaves mBaseAlpha intact, so a later state without an
     * entry restores the base.
     */
    private void setCurrentAlpha(int alpha) {
        mCurrentAlpha = alpha;
        super.setAlpha(mCurrentAlpha);
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets the base alpha, which is used when no entry matches and for drawable entries. It is
        // also recorded as mCurrentAlpha, since it is now the paint alpha.
        mBaseAlpha = alpha;
        mCurrentAlpha = alpha;
        super.setAlpha(mBaseAlpha);
    }

    /**
     * Keeps the current drawable the same size as this one, so switching states does not change
     * the drawn area.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if (mCurrentDrawable != null) {
            mCurrentDrawable.setBounds(bounds);
        }
    }

    /**
     * A matched drawable replaces the bitmap entirely rather than being drawn over it.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mCurrentDrawable != null) {
            mCurrentDrawable.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Picks the entry for stateSet and applies it. Example with the wrapper's table
     * (pressed+enabled, selected+enabled, focused+enabled to 127, wildcard to 255): for {pressed,
     * enabled}, index 0 matches, and because 127 differs from the current 255 the paint alpha
     * becomes 127 and true is returned. For {enabled}, only the wildcard at index 3 matches and
     * alpha returns to 255.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = false;
        int alpha = mBaseAlpha;
        Drawable drawable = null;

        int idx = mStateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
            // Second try against the empty state set, which only entries needing no state can
            // match.
            idx = mStateListState.indexOfStateSet(StateSet.WILD_CARD);
        }
        if (idx >= 0) {
            Object stateValue = mStateListState.mStateValues[idx];
            if (stateValue instanceof Drawable) {
                drawable = (Drawable) stateValue;
            } else if (Integer.class.isInstance(stateValue)){
                alpha = (Integer) stateValue;
            }
        } else {
            alpha = mBaseAlpha;
        }

        if (alpha != mCurrentAlpha) {
            setCurrentAlpha(alpha);
            changed = true;
        }

        // A drawable entry leaves the paint at the base alpha. A non-drawable match passes null,
        // which drops any current drawable so the bitmap is drawn again.
        changed |= changeDrawable(drawable);

        // The superclass call sits before the || so BitmapDrawable's own state handling runs even
        // when this method already found a change.
        return super.onStateChange(stateSet) || changed;
    }

    /**
     * Returns true only when the reference differs. The outgoing drawable is hidden. The incoming
     * one receives the base alpha, visibility, state, level and bounds of this drawable, so it
     * draws correctly from its first frame.
     */
    private boolean changeDrawable(Drawable newDrawable) {
        boolean changed = false;

        Drawable oldDrawable = mCurrentDrawable;
        if (oldDrawable != newDrawable) {
            if (oldDrawable != null) {
                oldDrawable.setVisible(false, false);
            }

            if (newDrawable != null) {
                newDrawable.mutate();
                newDrawable.setAlpha(mBaseAlpha);
                newDrawable.setVisible(isVisible(), true);
                newDrawable.setState(getState());
                newDrawable.setLevel(getLevel());
                newDrawable.setBounds(getBounds());
            }

            mCurrentDrawable = newDrawable;

            changed = true;
        }

        return changed;
    }

    /**
     * Stateful as soon as any entry is stored, so views pass state changes on.
     */
    @Override
    public boolean isStateful() {
        return mStateListState.mNumChildren > 0;
    }

    /**
     * Only the current drawable's requests are forwarded, re-addressed to this object so the host
     * invalidates or schedules the outer drawable; the same filter applies to scheduling below.
     * Requests from inactive entry drawables are dropped.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        if (who == mCurrentDrawable && getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == mCurrentDrawable && getCallback() != null) {
            getCallback().scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == mCurrentDrawable && getCallback() != null) {
            getCallback().unscheduleDrawable(this, what);
        }
    }

    /**
     * The current drawable follows the visibility, but the returned flag reflects only this
     * drawable's own change.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);

        if (mCurrentDrawable != null) {
            mCurrentDrawable.setVisible(visible, restart);
        }

        return changed;
    }


    /**
     * Parallel arrays: mStateSets[i] is matched against the view state, and mStateValues[i] holds
     * either an Integer alpha or a Drawable; mNumChildren counts the used slots.
     */
    static class StateListState extends ConstantState {
        /** 状态数量 */
        private int mNumChildren;
        /** 状态集合 */
        private int[][] mStateSets;
        /** 状态的值 */
        Object[] mStateValues;
        /** 所属的Drawable */
        private AlphaSelectorDrawable mOwner;
        /** Resource */
        private final Resources mRes;

        /**
         * With an orig, the arrays are shared with it rather than copied. Every drawable in them
         * gets this owner as callback and is hidden until it becomes current.
         */
        StateListState(StateListState orig, AlphaSelectorDrawable owner, Resources res) {
            mOwner = owner;
            mRes = res;

            if (orig != null) {
                mStateSets = orig.mStateSets;
                mStateValues = orig.mStateValues;

                final Object[] array = mStateValues;
                final int length = array.length;

                for (int i = 0; i < length; i++) {
                    if (Drawable.class.isInstance(array[i])) {
                        Drawable dr = (Drawable) array[i];
                        dr.setCallback(mOwner);
                        dr.setVisible(false, true);
                    }
                }
            } else {
                // A fresh table starts with four slots.
                mStateValues = new Object[4];
                mStateSets = new int[4][];
            }
        }

        /**
         * Alpha entries keep exact call order with no wildcard reordering. Because lookup returns
         * the first match, an entry placed after a wildcard entry is never reached.
         */
        void addState(int[] stateSet, int alpha) {
            // 添加状态
            final int pos = addChild(alpha);
            mStateSets[pos] = stateSet;
        }

        /**
         * The drawable is hidden and bound to the owner before storing, so it stays inactive until
         * changeDrawable shows it.
         */
        void addState(int[] stateSet, Drawable drawable) {
            if (drawable != null) {
                drawable.setVisible(false, true);
                drawable.setCallback(mOwner);
            }

            final int pos = addChild(drawable);
            mStateSets[pos] = stateSet;
            adjustWildCard();
        }

        /**
         * Moves a wildcard entry one slot back when it sits just before the newest entry. Example:
         * [WILD_CARD→255] plus a drawable for {pressed} gives [WILD_CARD, {pressed}]. After the
         * swap it becomes [{pressed}, WILD_CARD], so the pressed entry is reachable.
         */
        private void adjustWildCard() {
            final int stateCount = mNumChildren;
            if (mNumChildren >= 2) {
                final int lastIdx = stateCount - 1;
                final int nextLastIdx = stateCount - 2;
                // 倒数第二的是通配符，且倒一不是
                if (StateSet.isWildCard(mStateSets[nextLastIdx])
                        && !StateSet.isWildCard(mStateSets[lastIdx])) {
                    ArrayUtils.swap(mStateSets, lastIdx, nextLastIdx);
                    ArrayUtils.swap(mStateValues, lastIdx, nextLastIdx);
                }
            }
        }

        /**
         * 增加一个状态值
         * @param stateVale Object
         * @return 表示当前状态的Index
         */
        private int addChild(Object stateVale) {
            // Appends at index mNumChildren; the caller then fills the state set at the returned
            // index.
            int pos = mNumChildren;
            if (pos >= mStateValues.length) {
                // Grows by two when full: the fifth entry grows the arrays from 4 to 6 slots.
                growArray(pos, pos + 2);
            }
            mStateValues[pos] = stateVale;

            mNumChildren++;
            return pos;
        }

        /**
         * 扩大状态数组
         *
         * @param oldSize 当前数组的长度
         * @param newSize 扩大后数组的长度
         */
        private void growArray(int oldSize, int newSize) {
            // Both arrays are reallocated together so their indexes stay aligned; only the first
            // oldSize slots are copied.
            Object[] newDrawables = new Object[newSize];
            System.arraycopy(mStateValues, 0, newDrawables, 0, oldSize);
            mStateValues = newDrawables;
            int[][] newStateSets = new int[newSize][];
            System.arraycopy(mStateSets, 0, newStateSets, 0, oldSize);
            mStateSets = newStateSets;
        }

        /**
         * 返回输入状态的Index<br>
         * 为null的状态集合会被跳过
         *
         * @param stateSet Input state
         * @return Index of input state
         */
        private int indexOfStateSet(int[] stateSet) {
            // Returns -1 when ArrayUtils reports no sets. Otherwise the first matching slot below
            // mNumChildren wins, so entry order sets priority.
            if (ArrayUtils.isEmpty(mStateSets))  {
                return -1;
            }

            final int[][] stateSets = mStateSets;
            final int count = mNumChildren;
            for (int i = 0; i < count; i++) {
                if (stateSets[i] == null) {
                    continue;
                }
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            // New instances reuse this state and the owner's bitmap, or get no bitmap without an
            // owner.
            return new AlphaSelectorDrawable(this, mOwner != null ? mOwner.getBitmap() : null, mRes);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
