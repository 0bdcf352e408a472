/*
 * Callback that receives the battery charge as a percentage.
 */
package com.melnetro.android.reader.receiver;

public interface BatterChangedListener {
    void onChanged(float percent);
}
