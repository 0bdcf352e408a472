/*
 * Event posted after a successful collect change, holding the affected id and whether it is now
 * collected.
 */
package com.mivatec.feature.book;

public class CollectState {

    private int mId;
    private boolean mIsCollected;

    public CollectState(int id, boolean isCollected) {
        mId = id;
        mIsCollected = isCollected;
    }

    public int getId() {
        return mId;
    }

    public boolean isCollected() {
        return mIsCollected;
    }

}
