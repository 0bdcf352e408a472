/*
 * The common contract for badge nodes: observer registration, lookup by key, new and read flags,
 * reset, settings access and handling of external environment changes, which lets the manager work
 * without concrete node types.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;

import com.melnetro.android.app.BaseSettings;

public interface IRedDotNode {
    void registerObserver(@NonNull RedDotNodeStateObserver observer);

    void unregisterObserver(@NonNull RedDotNodeStateObserver observer);

    void unregisterAllObserver();

    void notifyStateChanged();

    BaseSettings getSettings();

    boolean ignoreInParent();

    void reset();

    void onExternalEnvChanged(RedDotExternalEnvType type);

    IRedDotNode findNodeByKey(@NonNull String key);

    @NonNull
    String getKey();

    boolean hasNew();

    boolean hasRead();

    void markHasRead();

    void setIgnoreReadState(boolean ignore);
}
