/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. The binder MusicService
 * hands out; it gives the in-process player.
 */
package com.lzx.musiclibrary.control;

import android.os.Binder;

public class PlayControl extends Binder {
    private final PlayControlImpl controller;

    public PlayControl(PlayControlImpl controller) {
        this.controller = controller;
    }

    public PlayControlImpl getController() {
        return controller;
    }
}
