/*
 * Forwards each broadcast it receives to one TimeChangedListener, whatever the intent's action or
 * extras.
 */
package com.melnetro.android.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间广播接收
 */
public class TimeReceiver extends BroadcastReceiver {

    private TimeChangedListener mTimeChangedListener;

    public TimeReceiver(TimeChangedListener timeChangedListener) {
        mTimeChangedListener = timeChangedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check lets the receiver stay registered after removeListener without failing.
        if (mTimeChangedListener != null) {
            mTimeChangedListener.onTimeChanged();
        }
    }

    public void removeListener() {
        mTimeChangedListener = null;
    }
}
