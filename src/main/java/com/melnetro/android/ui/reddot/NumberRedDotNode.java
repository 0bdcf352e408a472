/*
 * A leaf node whose "new" state is a non-negative count; any count above zero means new. The count
 * is cached along with the base fields and drives mHasNew through correctState.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;

import com.melnetro.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberRedDotNode extends BaseRedDotNode implements INumberRedDotNode {
    public static class Builder extends BaseRedDotNode.Builder {

        public Builder(String key) {
            super(key);
        }

        @Override
        public NumberRedDotNode create() {
            return new NumberRedDotNode(this);
        }
    }

    private static final String TAG = "NumberRedDotNode";

    private static final String KEY_NODE_NEW_COUNT = "newCount";

    protected int mNewCount;

    public NumberRedDotNode(@NonNull String key) {
        this(new Builder(key));
    }

    public NumberRedDotNode(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    protected void parseFromJson(@NonNull JSONObject jsonObject) {
        super.parseFromJson(jsonObject);
        mNewCount = jsonObject.optInt(KEY_NODE_NEW_COUNT, mNewCount);
    }

    @Override
    protected void correctState() {
        mHasNew = mNewCount > 0;
        super.correctState();
    }

    @Override
    public final int getNewCount() {
        return mNewCount;
    }

    /**
     * Negative input is clamped, so -2 becomes 0. Example: going from 0 to 4 sets the node new and
     * unread and reports new data upward. Going from 4 to 0 sets it not new and read. Setting the
     * current value again does nothing.
     */
    @Override
    public void setNewCount(int newCount) {
        newCount = Math.max(newCount, 0);
        if (newCount != mNewCount) {
            if (DEBUG) {
                LogUtils.d(TAG, "newdot, old:" + mNewCount + "new:" + newCount);
            }
            mNewCount = newCount;
            mHasNew = mNewCount > 0;
            mHasRead = !mHasNew;
            onStateChanged(mHasNew);
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "newdot, setnewcount same mNewCount, do nothing");
            }
        }
    }

    /**
     * Clears the stored entry, then the count. A non-zero count triggers a state change that saves
     * the zero count again.
     */
    @Override
    public void reset() {
        super.reset();
        setNewCount(0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put(KEY_NODE_NEW_COUNT, mNewCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
