/*
 * Aggregates child nodes into one badge. A group has something new when any child not marked
 * ignoreInParent has something new, and its read state follows whether all such children are read.
 * When a child's state changes, the child calls upcastOnStateChanged and the group recomputes.
 * Only if something changed does the group save, notify and pass the change further up. Manager
 * assignment and creation go to the children before the group itself.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRedDotNodeGroup extends BaseRedDotNode {
    private static final String KEY_NODE_CHILDS = "childs";
    private static final String KEY_NODE_CHILD_HAS_READ = "childHasRead";

    /**
     * Keyed by child key; adding a node whose key is already present replaces the earlier entry.
     */
    final Map<String, BaseRedDotNode> mNodes = new HashMap<String, BaseRedDotNode>();

    /**
     * Result of the last evaluateChildHasRead, kept to detect read-state changes.
     */
    private boolean mChildHasRead;

    public BaseRedDotNodeGroup(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    void assignManager(@NonNull RedDotManager manager) {
        for (BaseRedDotNode node : mNodes.values()) {
            node.assignManager(manager);
        }
        super.assignManager(manager);
    }

    @Override
    void performCreate() {
        if (!mCreated) {
            for (BaseRedDotNode node : mNodes.values()) {
                node.performCreate();
            }
            super.performCreate();
        }
    }

    /**
     * Attaching the child loads its cache. The child then takes the group's manager and, if the
     * group is already created, is created at once. When DEBUG is false, a node with an empty key
     * is dropped without error.
     */
    public void addNode(BaseRedDotNode node) {
        if (node != null) {
            if (TextUtils.isEmpty(node.getKey())) {
                if (DEBUG) {
                    throw new IllegalArgumentException("RedDotNode key is empty.");
                }
            } else {
                mNodes.put(node.getKey(), node);
                node.assignParent(this);
                if (mManager != null) {
                    node.assignManager(mManager);
                }
                if (mCreated) {
                    node.performCreate();
                }
            }
        }
    }

    /**
     * Child state is aggregated first, so the cached read flag and correctState apply on top of a
     * freshly computed mHasNew.
     */
    @Override
    void onInitFromCache() {
        evaluateGroupState(false);
        super.onInitFromCache();
    }

    /**
     * Only the read flag comes from the cache; mHasNew is always recomputed from the children.
     */
    @Override
    protected final void parseFromJson(@NonNull JSONObject jsonObject) {
        mHasRead = jsonObject.optBoolean(KEY_NODE_HAS_READ, mHasRead);
    }

    @Override
    protected final void saveData() {
        if (mUseLocalCache) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_NODE_HAS_READ, mHasRead);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String newData = jsonObject.toString();
            getSettings().setString(getKey(), newData);
            if (DEBUG) {
                LogUtils.d(TAG, "BaseRedDotNodeGroup.saveData: key = " + getKey()
                        + ", newData = " + newData);
            }
        }
    }

    /**
     * Searches direct children first, then this group's own key, then recurses into child groups.
     * If a key repeats at nested levels, HashMap iteration order decides which match is returned.
     */
    @Override
    public IRedDotNode findNodeByKey(@NonNull String key) {
        IRedDotNode result = mNodes.get(key);
        if (result == null) {
            result = super.findNodeByKey(key);
            if (result == null) {
                for (BaseRedDotNode node : mNodes.values()) {
                    if (BaseRedDotNodeGroup.class.isInstance(node)) {
                        result = node.findNodeByKey(key);
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final boolean childHasRead() {
        return mChildHasRead;
    }

    void upcastOnStateChanged(boolean triggerByNewData) {
        if (evaluateGroupState(triggerByNewData)) {
            onStateChanged(triggerByNewData);
        }
    }

    private boolean evaluateChildHasNew() {
        boolean hasNew = false;
        for (IRedDotNode node : mNodes.values()) {
            hasNew = !node.ignoreInParent() && node.hasNew();
            if (hasNew) {
                break;
            }
        }
        return hasNew;
    }

    /**
     * A group with no children, or only ignored ones, counts as read.
     */
    private boolean evaluateChildHasRead() {
        boolean hasRead = true;
        for (IRedDotNode node : mNodes.values()) {
            if (!node.ignoreInParent()) {
                hasRead = node.hasRead();
                if (!hasRead) {
                    break;
                }
            }
        }
        return hasRead;
    }

    /**
     * Example: all children are read and a child's count goes from 0 to 3, with triggerByNewData
     * true. mHasNew turns true and the child's read state turns false, so mChildHasRead and
     * mHasRead become false and true is returned. If instead the count goes from 3 to 5 while that
     * child is still unread, the read state is unchanged, but the new data forces mHasRead to
     * false.
     */
    private boolean evaluateGroupState(boolean triggerByNewData) {
        boolean dataHasChanged = evaluateGroupDataState();
        boolean lastChildHasRead = mChildHasRead;
        boolean childHasRead = evaluateChildHasRead();
        boolean readStateHasChanged = false;
        if (lastChildHasRead != childHasRead) {
            mChildHasRead = childHasRead;
            mHasRead = mChildHasRead;
            readStateHasChanged = true;
        } else {
            if (triggerByNewData) {
                mHasRead = false;
                dataHasChanged = true;
            }
        }
        return dataHasChanged || readStateHasChanged;
    }

    protected boolean evaluateGroupDataState() {
        boolean lastHasNew = hasNew();
        boolean hasNew = evaluateChildHasNew();
        boolean hasChanged = false;
        if (lastHasNew != hasNew) {
            mHasNew = hasNew;
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * With nothing new, the children are treated as read too, keeping mChildHasRead consistent
     * with mHasRead.
     */
    @Override
    protected void correctState() {
        if (!mHasNew) {
            mChildHasRead = true;
        }
        super.correctState();
    }

    @Override
    public void onExternalEnvChanged(RedDotExternalEnvType type) {
        for (IRedDotNode node : mNodes.values()) {
            node.onExternalEnvChanged(type);
        }
    }

    /**
     * Adds childHasRead and each child's full JSON. toString uses this form, while saveData stores
     * only hasRead.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put(KEY_NODE_CHILD_HAS_READ, mChildHasRead);
            JSONArray jsonArray = new JSONArray();
            for (IRedDotNode node : mNodes.values()) {
                jsonArray.put(((BaseRedDotNode) node).toJson());
            }
            jsonObject.put(KEY_NODE_CHILDS, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
