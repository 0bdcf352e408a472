/*
 * A leaf node whose "new" state is a single boolean flag, with optional extra objects attached
 * while the flag is set. The flag is cached along with the base fields and drives mHasNew through
 * correctState.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagRedDotNode extends BaseRedDotNode implements IFlagRedDotNode {
    public static class Builder extends BaseRedDotNode.Builder {
        Object[] mExtras;

        public Builder(String key) {
            super(key);
        }

        public Builder setExtras(Object[] extras) {
            mExtras = extras;
            return this;
        }

        @Override
        public FlagRedDotNode create() {
            return new FlagRedDotNode(this);
        }
    }

    private static final String KEY_NODE_NEW_FLAG = "newFlag";

    private boolean mNewFlag;
    /**
     * Set only while the flag is true; cleared when the flag goes false.
     */
    private Object[] mExtras;

    public FlagRedDotNode(@NonNull String key) {
        this(new Builder(key));
    }

    public FlagRedDotNode(@NonNull Builder builder) {
        super(builder);
        mExtras = builder.mExtras;
    }

    @Override
    protected void parseFromJson(@NonNull JSONObject jsonObject) {
        super.parseFromJson(jsonObject);
        mNewFlag = jsonObject.optBoolean(KEY_NODE_NEW_FLAG, mNewFlag);
    }

    @Override
    protected void correctState() {
        mHasNew = mNewFlag;
        super.correctState();
    }

    @Override
    public final boolean hasNewFlag() {
        return mNewFlag;
    }

    /**
     * A change from false to true marks the node new and unread and reports new data upward; a
     * change from true to false marks it read. The extras are replaced on every call, even when
     * the flag does not change.
     */
    @Override
    public void setNewFlag(boolean newFlag, Object... extras) {
        if (mNewFlag != newFlag) {
            mNewFlag = newFlag;
            mHasNew = mNewFlag;
            mHasRead = !mNewFlag;
            onStateChanged(mHasNew);
        }
        if (newFlag) {
            mExtras = extras;
        } else {
            mExtras = null;
        }
    }

    @Override
    public Object[] getExtras() {
        return mExtras;
    }

    /**
     * Clears the stored entry, then the flag. If the flag was set, the resulting state change
     * writes the cleared state back under the same key.
     */
    @Override
    public void reset() {
        super.reset();
        setNewFlag(false);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put(KEY_NODE_NEW_FLAG, mNewFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
