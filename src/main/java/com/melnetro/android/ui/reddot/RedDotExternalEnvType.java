/*
 * Carries an integer type code, such as BASE or ACCOUNT, plus extras; BaseRedDotNodeGroup forwards
 * it to every child, and the base node ignores it.
 */
package com.melnetro.android.ui.reddot;

public class RedDotExternalEnvType {
    public final static int BASE = 1;
    public final static int ACCOUNT = 2;

    private int mType;
    private Object[] mExtras;

    public RedDotExternalEnvType(int type, Object... extras) {
        mType = type;
        mExtras = extras;
    }

    public int getType() {
        return mType;
    }

    public Object[] getExtras() {
        return mExtras;
    }
}
