/*
 * On devices older than Android Oreo only, checkPlayStateOnResume remembers in a static flag
 * whether music was playing. recoverPlayState resumes the music if that flag is set and the player
 * is now paused. The flag is cleared only after a resume, so check should run before recover.
 */
package com.mivatec.feature.home.discovery.view;

import com.lzx.musiclibrary.manager.MusicManager;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.LogUtils;

public class MusicPlayStateHelper {

    private static boolean isPreOreo;
    private static boolean shouldResumePlay;

    static {
        // Computed once when the class loads; on Oreo and later both methods do nothing.
        isPreOreo = !APIUtils.hasOreo();
    }

    public static void checkPlayStateOnResume() {
        if (isPreOreo) {
            // The OR keeps a true from an earlier check even if playback has since stopped.
            shouldResumePlay = shouldResumePlay || MusicManager.isPlaying();
            LogUtils.e("VideoHelper", "checkPlayStateOnResume: " + shouldResumePlay);
        }
    }

    public static void recoverPlayState() {
        if (isPreOreo) {
            boolean isPaused = MusicManager.isPaused();
            LogUtils.e("VideoHelper", "recoveryPlayState() mIsShouldPlay= " + shouldResumePlay
                    + ", isPaused: " + isPaused);
            if (shouldResumePlay && isPaused) {
                MusicManager.get().resumeMusic();
                shouldResumePlay = false;
            }
        }
    }

}
