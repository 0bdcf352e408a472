/*
 * Pauses music playback when Android broadcasts that audio is becoming noisy, such as when
 * headphones are unplugged. One lazily created receiver instance is kept in a static field and
 * shared by the register and unregister helpers, so callers should unregister with a context that
 * they registered with.
 */
package com.mivatec.feature.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lzx.musiclibrary.manager.MusicManager;

public class PlayerExtReceiver extends BroadcastReceiver {

    /**
     * Shared by every register and unregister call. It is created on the first registration and
     * never cleared.
     */
    private static PlayerExtReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Pauses only while something is playing, so a broadcast that arrives while playback
            // is stopped changes nothing.
            if (MusicManager.isPlaying()) {
                MusicManager.get().pauseMusic();
            }
        }
    }

    public static void registerNoisyReceiver(Context context) {
        if (instance == null) {
            instance = new PlayerExtReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(instance, intentFilter);
    }

    public static void unregisterNoisyReceiver(Context context) {
        if (instance != null) {
            try {
                context.unregisterReceiver(instance);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
