/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. The service
 * MusicLibrary.init binds, so the process keeps the player; while it runs, getService gives it to
 * com.lzx.musiclibrary.receiver.PlayerReceiver for the notification's actions.
 */
package com.lzx.musiclibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lzx.musiclibrary.control.PlayControl;
import com.lzx.musiclibrary.manager.MusicManager;

public class MusicService extends Service {
    private static MusicService sService;
    private PlayControl binder;

    public static MusicService getService() {
        return sService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PlayControl(MusicManager.get().getController());
        sService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public PlayControl getBinder() {
        return binder;
    }

    @Override
    public void onDestroy() {
        sService = null;
        super.onDestroy();
    }
}
