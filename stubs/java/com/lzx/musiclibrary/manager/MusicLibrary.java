/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. Sets the player up once
 * per process: its settings, and the MusicService it binds.
 */
package com.lzx.musiclibrary.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lzx.musiclibrary.MusicService;
import com.lzx.musiclibrary.cache.CacheConfig;
import com.lzx.musiclibrary.notification.NotificationCreater;

/**
 * Configures the in-process player directly, then binds MusicService with empty connection
 * callbacks, so the binder it hands back is never used.
 */
public class MusicLibrary {
    private final Builder builder;

    private MusicLibrary(Builder builder) {
        this.builder = builder;
    }

    public void init() {
        Context context = builder.context;
        MusicManager.get().getController().configure(context, builder.autoPlayNext,
                builder.notificationCreater, builder.cacheConfig);
        context.bindService(new Intent(context, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static class Builder {
        private final Context context;
        private boolean autoPlayNext = true;
        private NotificationCreater notificationCreater;
        private CacheConfig cacheConfig;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAutoPlayNext(boolean autoPlayNext) {
            this.autoPlayNext = autoPlayNext;
            return this;
        }

        public Builder setNotificationCreater(NotificationCreater notificationCreater) {
            this.notificationCreater = notificationCreater;
            return this;
        }

        public Builder setCacheConfig(CacheConfig cacheConfig) {
            this.cacheConfig = cacheConfig;
            return this;
        }

        public MusicLibrary build() {
            return new MusicLibrary(this);
        }
    }
}
