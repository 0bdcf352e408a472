/*
 * The process-wide entry point to the badge tree. A single lazily built manager owns a root group
 * with caching off, lets a registered IHook add nodes during init, and then creates the tree.
 * Callers address nodes by key. Each helper looks the node up through the root and does nothing,
 * or returns the caller's default, when the key is empty or unknown.
 */
package com.melnetro.android.ui.reddot;

import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.AppServiceManager;
import com.melnetro.android.utils.LogUtils;

public class RedDotManager {
    public interface IHook {
        void onInit(RedDotManager redDotManager);
    }

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "RedDotManager";

    private static volatile RedDotManager sInstance;

    /**
     * Double-checked locking on a volatile field. init runs inside the lock before sInstance is
     * assigned, so other threads only ever see an initialised manager.
     */
    public static RedDotManager getInstance() {
        if (sInstance == null) {
            synchronized (RedDotManager.class) {
                if (sInstance == null) {
                    RedDotManager instance = new RedDotManager();
                    instance.init();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * With local caching off, the root is never read from or written to settings.
     */
    private final BaseRedDotNodeGroup mRootNode
            = new RedDotNodeGroup((RedDotNodeGroup.Builder) new RedDotNodeGroup.Builder("RootRedDotNode")
            .setUseLocalCache(false));

    private RedDotManager() {
    }

    /**
     * The hook runs first, so the nodes it adds are reached by the recursive assignManager and
     * performCreate calls that follow. Nodes added later get both through addNode.
     */
    private void init() {
        IHook hook = AppServiceManager.get(IHook.class);
        if (hook != null) {
            hook.onInit(this);
        }
        mRootNode.assignManager(this);
        mRootNode.performCreate();
    }

    public void addNode(BaseRedDotNode node) {
        if (node != null) {
            mRootNode.addNode(node);
            if (DEBUG) {
                LogUtils.d(TAG, "RedDotManager.addNode:" + node);
            }
        }
    }

    /**
     * The cast is unchecked and takes effect at the call site, so asking for a number or flag node
     * under a key whose node is of another type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends IRedDotNode> T findNodeByKey(String key) {
        return TextUtils.isEmpty(key) ? null : (T) mRootNode.findNodeByKey(key);
    }

    public void registerStateObserver(String key, RedDotNodeStateObserver observer) {
        if (!TextUtils.isEmpty(key) && observer != null) {
            IRedDotNode node = findNodeByKey(key);
            if (node != null) {
                node.registerObserver(observer);
            }
        }
    }

    public void unregisterStateObserver(String key, RedDotNodeStateObserver observer) {
        if (!TextUtils.isEmpty(key) && observer != null) {
            IRedDotNode node = findNodeByKey(key);
            if (node != null) {
                node.unregisterObserver(observer);
            }
        }
    }

    public void unregisterAllStateObserver(String key) {
        if (!TextUtils.isEmpty(key)) {
            IRedDotNode node = findNodeByKey(key);
            if (node != null) {
                node.unregisterAllObserver();
            }
        }
    }

    /**
     * Handed to the root group, which in BaseRedDotNodeGroup forwards it to each child.
     */
    public void notifyExternalEnvChanged(RedDotExternalEnvType type) {
        mRootNode.onExternalEnvChanged(type);
    }

    public boolean hasNew(String key, boolean defValue) {
        IRedDotNode node = findNodeByKey(key);
        return node != null ? node.hasNew() : defValue;
    }

    /**
     * The node stores counts below zero as zero.
     */
    public void setNewCount(String key, int count) {
        INumberRedDotNode node = findNodeByKey(key);
        if (node != null) {
            node.setNewCount(count);
        }
    }

    public int getNewCount(String key, int defValue) {
        INumberRedDotNode node = findNodeByKey(key);
        return node != null ? node.getNewCount() : defValue;
    }

    public void setNewFlag(String key, boolean newFlag, Object... extras) {
        IFlagRedDotNode node = findNodeByKey(key);
        if (node != null) {
            node.setNewFlag(newFlag, extras);
        }
    }

    public boolean hasNewFlag(String key, boolean defValue) {
        IFlagRedDotNode node = findNodeByKey(key);
        return node != null ? node.hasNewFlag() : defValue;
    }

    public boolean hasRead(String key, boolean defValue) {
        IRedDotNode node = findNodeByKey(key);
        return node != null ? node.hasRead() : defValue;
    }

    public void markHasRead(String key) {
        IRedDotNode node = findNodeByKey(key);
        if (node != null) {
            node.markHasRead();
        }
    }

    /**
     * The ignore flag is set before marking read, so the correctState run by the resulting state
     * change keeps the node read. If the node was already read, nothing is saved or notified.
     */
    public void markHasReadAndIgnoreReadState(String key) {
        IRedDotNode node = findNodeByKey(key);
        if (node != null) {
            node.setIgnoreReadState(true);
            node.markHasRead();
        }
    }

    /**
     * Only sets the flag; it applies at the node's next state change.
     */
    public void setIgnoreReadState(String key, boolean ignoreState) {
        IRedDotNode node = findNodeByKey(key);
        if (node != null) {
            node.setIgnoreReadState(ignoreState);
        }
    }
}
