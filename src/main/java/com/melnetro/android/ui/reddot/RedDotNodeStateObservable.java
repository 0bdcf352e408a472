package com.melnetro.android.ui.reddot;

import android.database.Observable;

/**
 * The observers of one red-dot node. Registering an observer twice is an error, as in
 * {@link Observable}.
 */
public class RedDotNodeStateObservable extends Observable<RedDotNodeStateObserver> {

    public boolean isEmpty() {
        synchronized (mObservers) {
            return mObservers.isEmpty();
        }
    }

    /**
     * Tells every observer, the last registered first, so one may unregister itself meanwhile.
     */
    public void notifyChanged(IRedDotNode node, boolean isNodeOrChildNew) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStateChanged(node, isNodeOrChildNew);
            }
        }
    }
}
