/*
 * Turns control broadcasts into playback commands on the running music service. It walks from the
 * service to its binder and then to the controller, and returns quietly if any of them is null. It
 * then switches on the action string to toggle play and pause, skip back or forward, or stop
 * playback and remove the notification.
 */
package com.lzx.musiclibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lzx.musiclibrary.MusicService;
import com.lzx.musiclibrary.control.PlayControl;
import com.lzx.musiclibrary.control.PlayControlImpl;

public class PlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        // A null at any step ends handling without effect, and the receiver never starts the
        // service itself.
        MusicService service = MusicService.getService();
        if (service == null) return;

        PlayControl control = service.getBinder();
        if (control == null) return;

        PlayControlImpl playControl = control.getController();
        if (playControl == null) return;

        switch (action) {
            case "com.lzx.nicemusic.play_pause":  // 播放暂停
                // Only two state values act here: 3 pauses and 4 resumes, and any other state
                // leaves the broadcast ignored.
                if (playControl.getState() == 3) {
                    playControl.pauseMusic();
                } else if (playControl.getState() == 4) {
                    playControl.resumeMusic();
                }
                break;

            case "com.lzx.nicemusic.prev":  // 上一首
                playControl.playPre();
                break;
            case "com.lzx.nicemusic.next":  // 下一首
                playControl.playNext();
                break;
            case "com.lzx.nicemusic.close":  // 停止播放并关闭通知
                playControl.stopMusic();
                playControl.stopNotification();
                break;
        }
    }
}
