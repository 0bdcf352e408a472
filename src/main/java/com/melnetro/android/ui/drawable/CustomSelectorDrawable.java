/*
 * Draws a bitmap whose color filter, alpha or replacement drawable is chosen by the current view
 * state. Entries map a state set to an int or a Drawable, and ints are split by range: 0 to 255 is
 * an alpha for the bitmap paint, anything else a color applied through a SRC_ATOP filter. Every
 * add re-runs onStateChange, which finds the first matching entry, resets whatever the entry does
 * not set to the base color and alpha, and swaps in or drops the replacement drawable. The entry
 * table lives in a nested ConstantState that newDrawable shares with new instances. The current
 * drawable's callbacks, bounds and visibility route through this object.
 */
package com.melnetro.android.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.StateSet;

import com.melnetro.android.utils.ArrayUtils;

/**
 * 控件对不规则图片的选择效果，按状态支持颜色、透明度和Drawable。<br>
 * 同时，也支持StateListDrawable所支持的各种状态，方便改造旧的StateListDrawable。
 */
public class CustomSelectorDrawable extends BitmapDrawable implements Drawable.Callback {
    /** 完全不透明——即默认透明度 */
    public static final int FULL_ALPHA = 255;
    /** 默认颜色 */
    public static final int DEFULT_COLOR = 0;
    /** 基准颜色 */
    private int mBaseColor = DEFULT_COLOR;
    /**
     * Color currently in the filter. It starts at the base, so no filter is set until a color
     * entry matches.
     */
    private int mCurrentColor = DEFULT_COLOR;
    /** 基准透明度 */
    private int mBaseAlpha = FULL_ALPHA;
    /**
     * Alpha currently on the paint, compared by onStateChange so redundant sets are skipped.
     */
    private int mCurrentAlpha = FULL_ALPHA;
    private StateListState mStateListState;
    /**
     * Drawable drawn instead of the bitmap while its entry matches; null otherwise.
     */
    private Drawable mCurrentDrawable;

    private CustomSelectorDrawable() {
        this(null, null);
    }

    /**
     * Constructor.
     * @param res Resources
     * @param bitmap Bitmap
     */
    public CustomSelectorDrawable(Resources res, Bitmap bitmap) {
        // Public construction passes no template state, so the table starts empty.
        this(null, res, bitmap);
    }

    /**
     * Private Constructor.
     * @param state StateListState
     * @param res Resources
     * @param bitmap Bitmap
     */
    private CustomSelectorDrawable(StateListState state, Resources res, Bitmap bitmap) {
        super(res, bitmap);

        init(state, res);
    }

    /**
     * Resets color and alpha to the defaults and builds the table, then applies the entry for the
     * current state. The table must exist first because onStateChange reads it.
     */
    private void init(StateListState state, Resources res) {
        mBaseColor = DEFULT_COLOR;
        mCurrentColor = DEFULT_COLOR;
        mBaseAlpha = FULL_ALPHA;
        mCurrentAlpha = FULL_ALPHA;

        mStateListState = new StateListState(state, this, res);
        onStateChange(getState());
    }

    /**
     * Add color value of corresponding state set.
     * @param stateSet state set
     * @param color color
     */
    public void addColorState(int[] stateSet, int color) {
        // Only values outside [0, 255] are stored. An ARGB color whose alpha byte is 0x80 or more is
        // negative as an int (0xFF000000 is -16777216) and is stored too. A value from 0 to 255
        // would later be read as alpha, not as a color.
        if (color < 0 || color > 255) {
            mStateListState.addState(stateSet, color);
            onStateChange(getState());
        }
    }

    /**
     * Add alpha value of corresponding state set.
     * @param stateSet state
     * @param alpha alpha
     */
    public void addState(int[] stateSet, int alpha) {
        // Accepts only [0, 255], the same range onStateChange reads as alpha, so values passed
        // here are never taken for colors.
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
        // Null drawables are ignored; otherwise the current state is looked up again at once.
        if (drawable != null) {
            mStateListState.addState(stateSet, drawable);
            onStateChange(getState());
        }
    }

    /**
     * Leaves mBaseAlpha alone so a state with no alpha entry returns to it.
     */
    private void setCurrentAlpha(int alpha) {
        mCurrentAlpha = alpha;
        super.setAlpha(mCurrentAlpha);
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets the base alpha, which is used when no entry matches and for drawable entries. It is
        // also recorded as mCurrentAlpha, since it is now the applied alpha.
        mBaseAlpha = alpha;
        mCurrentAlpha = alpha;
        super.setAlpha(mBaseAlpha);
    }

    /**
     * SRC_ATOP paints the color over the bitmap's existing pixels and keeps their alpha, so the
     * tint follows an irregular outline. The default color 0 is fully transparent, and under this
     * mode it leaves the pixels as they are.
     */
    private void setCurrentColor(int color) {
        mCurrentColor = color;
        setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if (mCurrentDrawable != null) {
            mCurrentDrawable.setBounds(bounds);
        }
    }

    /**
     * A matched drawable is drawn in place of the bitmap, not on top of it.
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
     * Starts from the base color and alpha, so whatever the matched entry does not set is reset.
     * Example with {pressed}→0xFFFF0000 and WILD_CARD→200: a pressed state reads -65536, which is
     * outside [0, 255], so the red filter goes on and alpha returns to 255. On release the
     * wildcard gives 200, which sets alpha and resets the color to 0.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = false;
        int newColor = mBaseColor;
        int newAlpha = mBaseAlpha;
        Drawable drawable = null;

        int idx = mStateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
            // Falls back to an entry that matches an empty state set.
            idx = mStateListState.indexOfStateSet(StateSet.WILD_CARD);
        }
        if (idx >= 0) {
            Object stateValue = mStateListState.mStateValues[idx];
            if (stateValue instanceof Drawable) {
                drawable = (Drawable) stateValue;
            } else if (Integer.class.isInstance(stateValue)){
                // [0, 255]内的值视为透明度，其余视为颜色
                int intValue = (Integer) stateValue;
                if (intValue >= 0 && intValue <= 255) {
                    newAlpha = intValue;
                } else {
                    newColor = intValue;
                }
            }
        } else {
            newColor = mBaseColor;
            newAlpha = mBaseAlpha;
        }

        // Color and alpha are applied independently, so one lookup can change both.
        if (newColor != mCurrentColor) {
            setCurrentColor(newColor);
            changed = true;
        }

        if (newAlpha != mCurrentAlpha) {
            setCurrentAlpha(newAlpha);
            changed = true;
        }

        changed |= changeDrawable(drawable);

        // The superclass call is evaluated before the || so BitmapDrawable's own state handling
        // always runs.
        return super.onStateChange(stateSet) || changed;
    }

    /**
     * Returns true when the current drawable is replaced or dropped, or when the same drawable
     * reports a change for the new state. A newcomer is mutated and given the base alpha,
     * visibility, state, level and bounds; the old one is hidden.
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
        } else if (newDrawable != null) {
            // The same drawable is still matched, so the new state is forwarded for its own
            // state-dependent look.
            changed = newDrawable.setState(getState());
        }

        return changed;
    }

    @Override
    public boolean isStateful() {
        return mStateListState.mNumChildren > 0;
    }

    /**
     * Only the current drawable's requests are forwarded, with this object as the source; requests
     * from other entry drawables are dropped.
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
     * The returned flag covers only this drawable's change; the current drawable just follows.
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
     * Parallel arrays of state sets and values, where each value is an Integer (alpha or color) or
     * a Drawable. mNumChildren counts the used slots, and the arrays are shared with instances
     * created through newDrawable.
     */
    static class StateListState extends ConstantState {
        /** 状态数量 */
        private int mNumChildren;
        /** 状态集合 */
        private int[][] mStateSets;
        /** 状态的值 */
        Object[] mStateValues;
        /** 所属的Drawable */
        private CustomSelectorDrawable mOwner;
        /** Resource */
        private final Resources mRes;

        /**
         * A template's arrays and count are shared, not copied. Every drawable in them is
         * re-pointed to call back to this owner and hidden until it becomes current.
         */
        StateListState(StateListState orig, CustomSelectorDrawable owner, Resources res) {
            mOwner = owner;
            mRes = res;

            if (orig != null) {
                mStateSets = orig.mStateSets;
                mStateValues = orig.mStateValues;
                mNumChildren = orig.mNumChildren;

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
                mStateValues = new Object[4];
                mStateSets = new int[4][];
            }
        }

        /**
         * Both int kinds come through here; addColorState and addState filter the range before
         * calling.
         */
        void addState(int[] stateSet, int value) {
            final int pos = addChild(value);
            mStateSets[pos] = stateSet;
            adjustWildCard();
        }

        void addState(int[] stateSet, Drawable drawable) {
            if (drawable != null) {
                // Entry drawables start hidden with the owner as callback.
                drawable.setVisible(false, true);
                drawable.setCallback(mOwner);
            }

            final int pos = addChild(drawable);
            mStateSets[pos] = stateSet;
            adjustWildCard();
        }

        /**
         * 添加状态值及其状态集合，并调整通配状态的位置
         * @param stateSet 状态集合
         * @param stateValue 状态值
         */
        void dealAddState(int[] stateSet, Object stateValue) {
            // Same append-then-reorder path as the typed overloads, for a value of any type.
            final int pos = addChild(stateValue);
            mStateSets[pos] = stateSet;
            adjustWildCard();
        }

        /**
         * 把wild card状态放到最后（wild card是指支持所有输入的状态）
         */
        private void adjustWildCard() {
            // One swap at most per call. Example: [A, WILD_CARD] plus B becomes [A, WILD_CARD, B],
            // then [A, B, WILD_CARD]. Because every add in this class runs the check, a wildcard
            // entry keeps moving behind later entries.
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
            int pos = mNumChildren;
            // Grows by two when full, for example from 4 to 6 slots on the fifth entry.
            if (pos >= mStateValues.length) {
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
            // Reallocates both arrays to the same length so their indexes stay aligned.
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
            // Priority is entry order: the first matching slot below mNumChildren wins, and -1
            // means no match.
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
            // New instances share this state and take the owner's bitmap, or no bitmap without an
            // owner.
            return new CustomSelectorDrawable(this, mRes, mOwner != null ? mOwner.getBitmap() : null);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
