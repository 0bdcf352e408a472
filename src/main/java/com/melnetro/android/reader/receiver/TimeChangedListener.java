/*
 * Callback that TimeReceiver invokes for every broadcast it gets.
 */
package com.melnetro.android.reader.receiver;

public interface TimeChangedListener {

    void onTimeChanged();
}
