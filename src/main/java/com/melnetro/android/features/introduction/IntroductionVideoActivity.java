/*
 * Plays the bundled introduction video full screen in a loop and offers a skip button that leads
 * to loginThenEnter. If the video URI cannot be built, or playback reports an error, the image
 * introduction replaces this screen. onStop saves the position and pauses; the next onStart seeks
 * back to that position and resumes. The skip button fades in and becomes clickable 2000 ms after
 * creation.
 */
package com.melnetro.android.features.introduction;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.LoginVideoRes;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionVideoView;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.ViewUtils;

public class IntroductionVideoActivity extends IntroductionBaseActivity {
    private IntroductionVideoView videoView;
    private View skipButton;
    /**
     * Holds the last playback position in milliseconds; -1 until the first onStop.
     */
    private int savedPosition = -1;
    /**
     * False on the first start so playback is not seeked; set true by each onStop.
     */
    private boolean resumeNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is full screen before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Uri uri = getResourceUri(LoginVideoRes.loginVideo);

        // getResourceUri returns null only when building the URI throws.
        if (uri == null) {
            openImageIntroduction();
        } else {
            setContentView(R.layout.view_introduction_video_page);
            setStatusBarTintEnabled(false);
            skipButton = findViewById(R.id.introduction_page_button);
            videoView = (IntroductionVideoView) findViewById(R.id.introduction_page_videoview);
            videoView.setVideoURI(uri);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the video loop until the user skips.
                    videoView.start();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if(AppConfig.DEBUG) {
                        LogUtils.e("IntroductionVideoActivity", "VideoView.onPrepared(), video prepared");
                    }
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if(AppConfig.DEBUG) {
                        LogUtils.e("IntroductionVideoActivity", "VideoView.onError(), play video error, what = " + what + ", extra = " + extra);
                    }
                    // 播放过程中出现错误就打开图片引导
                    openImageIntroduction();
                    // Returning true marks the error as handled, so MediaPlayer does not then call
                    // the completion listener, which would restart playback.
                    return true;
                }
            });
            videoView.start();

            // The click listener is attached only when the button fades in, so tapping it earlier
            // does nothing.
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.doAlphaAnimation(skipButton, true, null);
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginThenEnter();
                        }
                    });
                }
            }, 2000l);
        }
    }

    @Override
    protected void onStart() {
        if (resumeNeeded) {
            // Restores the position saved in onStop before playback resumes.
            videoView.seekTo(savedPosition);
            videoView.start();
            resumeNeeded = false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        resumeNeeded = true;
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            // Clears any touch listener on the video view while the activity is stopped.
            videoView.setOnTouchListener(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    protected Uri getResourceUri(int resourceId) {
        Uri uri = null;

        try {
            uri = Uri.parse("android.resource://" + getPackageName() + "/" + resourceId);
            if(AppConfig.DEBUG) {
                LogUtils.d("IntroductionVideoActivity", "getSourceUri(), uri = " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    @Override
    public Object getSystemService(String name) {
        // For AUDIO_SERVICE the application context's service is returned instead of this
        // activity's; all other names use the normal lookup.
        return Context.AUDIO_SERVICE.equals(name) ?
                getApplicationContext().getSystemService(name) : super.getSystemService(name);
    }

    protected void openImageIntroduction() {
        ActivityUtils.startActivitySafely(this,
                new Intent(this, IntroductionImageActivity.class));
        overridePendingTransition(0, 0);
        // Finishing after the launch makes the image introduction replace this screen, with no
        // transition animation.
        finish();
    }
}
