/*
 * Base of a tree of badge-state nodes: each node keeps a "has new" and a "has read" flag, loads
 * and saves them as JSON under its own key in a shared BaseSettings store, and pushes changes to
 * observers on the main thread and up to its parent group. A node goes live in a fixed order: it
 * is built from a Builder, then assignParent loads the cache and sets mInited, then it gets a
 * manager and a one-time onCreate. State changes made before that load are not saved, observed or
 * passed up. Subclasses decide how mHasNew is derived by overriding correctState.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.app.BaseSettings;
import com.melnetro.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRedDotNode implements IRedDotNode {
    protected static final String TAG = "RedDotNode";
    protected static final boolean DEBUG = AppConfig.DEBUG;

    private static final String SETTINGS_NAME = "red_dot";
    private static final String KEY_NODE_KEY = "key";
    private static final String KEY_NODE_HAS_NEW = "hasNew";
    static final String KEY_NODE_HAS_READ = "hasRead";

    /**
     * When false, the node neither reads nor writes the settings store, and reset leaves the store
     * alone.
     */
    final boolean mUseLocalCache;
    /**
     * When true, this node's changes are not passed to the parent, and the parent's aggregation
     * skips it.
     */
    private final boolean mIgnoreInParent;

    private final String mKey;
    private final RedDotNodeStateObservable mStateObservable = new RedDotNodeStateObservable();
    
    /**
     * Set by assignManager; later calls keep the first manager.
     */
    RedDotManager mManager;
    private BaseRedDotNodeGroup mParentNode;
    private BaseSettings mSettings;

    /**
     * Guards onCreate so it runs at most once per node.
     */
    boolean mCreated;
    /**
     * Set at the end of onInitFromCache; until then onStateChanged does nothing.
     */
    private boolean mInited;

    protected boolean mHasNew;
    protected boolean mHasRead;

    /**
     * 是否不需要显示已读状态
     */
    private boolean mIgnoreReadState;

    /**
     * Starts as "nothing new, already read", the same pair that correctState enforces whenever
     * mHasNew is false.
     */
    public BaseRedDotNode(@NonNull Builder builder) {
        mKey = builder.mKey;
        mUseLocalCache = builder.mUseLocalCache;
        mIgnoreInParent = builder.mIgnoreInParent;

        mHasNew = false;
        mHasRead = true;
    }

    /**
     * Only the first parent is kept, so the cache is loaded when the node is first added to a
     * group.
     */
    final void assignParent(@NonNull BaseRedDotNodeGroup parent) {
        if (mParentNode == null) {
            mParentNode = parent;
            onInitFromCache();
        }
    }

    void onInitFromCache() {
        if (mUseLocalCache) {
            String localData = getSettings().getString(mKey, "");
            if (DEBUG) {
                LogUtils.d(TAG, "BaseRedDotNode.onInitFromCache: key = " + mKey
                        + ", localData = " + localData);
            }
            // An empty or missing entry keeps the constructor defaults; malformed JSON is printed
            // and likewise ignored.
            if (!TextUtils.isEmpty(localData)) {
                try {
                    JSONObject jsonObject = new JSONObject(localData);
                    parseFromJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even without a cache, so subclass rules such as a zero count meaning nothing new
        // are applied before the node is marked initialised.
        correctState();
        mInited = true;
    }

    /**
     * Missing keys fall back to the current values, so a partial cache entry only overwrites what
     * it contains.
     */
    protected void parseFromJson(@NonNull JSONObject jsonObject) {
        mHasNew = jsonObject.optBoolean(KEY_NODE_HAS_NEW, mHasNew);
        mHasRead = jsonObject.optBoolean(KEY_NODE_HAS_READ, mHasRead);
    }

    void assignManager(@NonNull RedDotManager manager) {
        if (mManager == null) {
            mManager = manager;
        }
    }

    void performCreate() {
        if (!mCreated) {
            mCreated = true;
            onCreate();
        }
    }

    protected void onCreate() {

    }

    /**
     * The order matters: state is normalised before saving, so the stored JSON never holds
     * "nothing new but unread". Observers then see the saved value, and only afterwards is the
     * parent asked to re-evaluate, which can climb the whole chain of groups.
     */
    protected final void onStateChanged(boolean triggerByNewData) {
        if (mInited) {
            correctState();
            saveData();
            notifyStateChanged();
            if (DEBUG) {
                LogUtils.d(TAG, "BaseRedDotNode.onStateChanged: triggerByNewData = "
                        + triggerByNewData + ", node = " + this);
            }
            if (mParentNode != null && !mIgnoreInParent) {
                mParentNode.upcastOnStateChanged(triggerByNewData);
            }
        }
    }

    /**
     * Invariant: a node with nothing new reads as read, and so does a node set to ignore read
     * state. Example: mHasNew false with mHasRead false becomes mHasRead true.
     */
    protected void correctState() {
        if (!mHasNew) {
            mHasRead = true;
        }
        if (mIgnoreReadState) {
            mHasRead = true;
        }
    }

    /**
     * Writes toJson() as a string under the node's key, replacing the earlier entry.
     */
    void saveData() {
        if (mUseLocalCache) {
            String newData = toJson().toString();
            getSettings().setString(mKey, newData);
            if (DEBUG) {
                LogUtils.d(TAG, "BaseRedDotNode.saveData: key = " + mKey + ", newData = " + newData);
            }
        }
    }

    @Override
    public final void registerObserver(@NonNull final RedDotNodeStateObserver observer) {
        if (observer != null) {
            mStateObservable.registerObserver(observer);
            // A newly registered observer gets an immediate callback only when there is something
            // new; otherwise it waits for the next change.
            if (mHasNew) {
                BaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onStateChanged(BaseRedDotNode.this, mHasNew);
                    }
                });
            }
        }
    }

    @Override
    public final void unregisterObserver(@NonNull RedDotNodeStateObserver observer) {
        if (observer != null) {
            mStateObservable.unregisterObserver(observer);
        }
    }

    @Override
    public final void unregisterAllObserver() {
        mStateObservable.unregisterAll();
    }

    /**
     * Posted to the main handler, so observers run on the main thread after the current call
     * returns, and they see mHasNew as it is when the Runnable runs. With no observers, nothing is
     * posted.
     */
    @Override
    public final void notifyStateChanged() {
        if (!mStateObservable.isEmpty()) {
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mStateObservable.notifyChanged(BaseRedDotNode.this, mHasNew);
                }
            });
        }
    }

    /**
     * Created lazily; every node opens the same settings name and keeps its data apart by key.
     */
    @Override
    public final BaseSettings getSettings() {
        if (mSettings == null) {
            mSettings = new BaseSettings(SETTINGS_NAME);
        }
        return mSettings;
    }

    @Override
    public final boolean ignoreInParent() {
        return mIgnoreInParent;
    }

    /**
     * Only drops the stored entry; subclasses clear the in-memory state.
     */
    @Override
    public void reset() {
        if (mUseLocalCache) {
            getSettings().removeKey(mKey);
        }
    }

    @Override
    public void onExternalEnvChanged(RedDotExternalEnvType type) {

    }

    @Override
    public IRedDotNode findNodeByKey(@NonNull String key) {
        if (!TextUtils.equals(key, mKey)) {
            return null;
        }
        return this;
    }

    @Override
    public
    @NonNull
    final String getKey() {
        return mKey;
    }

    @Override
    public final boolean hasNew() {
        return mHasNew;
    }

    @Override
    public final boolean hasRead() {
        return mHasRead;
    }

    /**
     * Does nothing when the node is already read, so no repeated save or notification happens.
     */
    @Override
    public final void markHasRead() {
        if (!mHasRead) {
            mHasRead = true;
            onStateChanged(false);
        }
    }

    /**
     * Takes effect the next time correctState runs; the flag is not included in the JSON.
     */
    @Override
    public final void setIgnoreReadState(boolean ignore) {
        mIgnoreReadState = ignore;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_NODE_KEY, mKey);
            jsonObject.put(KEY_NODE_HAS_NEW, mHasNew);
            jsonObject.put(KEY_NODE_HAS_READ, mHasRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    /**
     * Nodes are equal by key alone, against any IRedDotNode implementation, and hashCode uses the
     * same key so the two agree.
     */
    @Override
    public final boolean equals(Object o) {
        boolean equal = false;
        if (o == this) {
            equal = true;
        } else {
            if (o != null && o instanceof IRedDotNode) {
                String key = ((IRedDotNode) o).getKey();
                equal = TextUtils.equals(key, mKey);
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return mKey != null ? mKey.hashCode() : 0;
    }

    public abstract static class Builder {
        String mKey;
        /**
         * Caching is on by default; the setter is package-private, so only code in this package
         * can turn it off.
         */
        boolean mUseLocalCache = true;
        boolean mIgnoreInParent;

        public Builder(String key) {
            mKey = key;
        }

        public Builder setIgnoreInParent(boolean ignoreInParent) {
            mIgnoreInParent = ignoreInParent;
            return this;
        }

        Builder setUseLocalCache(boolean useLocalCache) {
            mUseLocalCache = useLocalCache;
            return this;
        }

        public abstract BaseRedDotNode create();
    }
}
