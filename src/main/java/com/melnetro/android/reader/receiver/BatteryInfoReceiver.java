/*
 * Turns each battery broadcast into a charge percentage and hands it to one listener. After
 * removeListener the broadcasts are still received but nothing is forwarded.
 */
package com.melnetro.android.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryInfoReceiver extends BroadcastReceiver {

    private BatterChangedListener mBatterChangedListener;

    public BatteryInfoReceiver(BatterChangedListener listener) {
        mBatterChangedListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /** 这里进行广播事件的处理 */
        int level = intent.getExtras().getInt("level", 0); // 当前电量
        int scale = intent.getExtras().getInt("scale", 100);   // 总电量
        // Multiplying before dividing keeps the fraction, so level 50 of scale 200 gives 50 * 100
        // / 200 = 25.0. Missing extras default to level 0 and scale 100.
        float percent = (float) (level * 100) / (float) scale;
        if (mBatterChangedListener != null) {
            mBatterChangedListener.onChanged(percent);
        }

    }

    public void removeListener() {
        mBatterChangedListener = null;
    }

}
