/*
 * Plays a bundled video in a loop as a full-screen introduction. After two seconds it fades in a
 * button that starts the base class's login-then-home flow. If the video URI cannot be built, or
 * playback reports an error, the screen swaps itself for the image introduction. onStop saves the
 * playback position into savedPosition and wasStopped, so the next onStart can resume from there.
 * onDestroy releases the player, and audio service lookups go through the application context.
 */
package com.mivatec.feature.introduction;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
    private View introButton;

    /**
     * Holds -1 until the first onStop; onStart only reads it once wasStopped is true, and onStop
     * always overwrites it before setting that flag.
     */
    private int savedPosition = -1;
    private boolean wasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate, so the window is configured before the
        // base class builds anything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Uri source = getVideoUri(LoginVideoRes.loginVideo);
        // getVideoUri yields null only when Uri.parse throws. In that case the activity finishes
        // before any view is looked up, which is why the lifecycle methods below check videoView
        // for null.
        if (source == null) {
            skipToImages();
            return;
        }

        setContentView(R.layout.view_introduction_video_page);
        setStatusBarTintEnabled(false);

        introButton = findViewById(R.id.introduction_page_button);
        videoView = (IntroductionVideoView) findViewById(R.id.introduction_page_videoview);
        videoView.setVideoURI(source);
        // Restarting from the completion callback makes the video loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                // 循环播放
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                if (AppConfig.DEBUG) {
                    LogUtils.e("IntroductionVideoActivity", "VideoView.onPrepared(), video prepared");
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
                if (AppConfig.DEBUG) {
                    LogUtils.e("IntroductionVideoActivity", "VideoView.onError(), "
                            + "play video error, what = " + what + ", extra = " + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener, which would otherwise restart playback.
                skipToImages();
                // 错误已处理，返回true即可
                return true;
            }
        });
        videoView.start();

        // Runs on the main handler 2000 ms after creation. The button is faded in and only then
        // given its click listener, so taps during the first two seconds do nothing.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.doAlphaAnimation(introButton, true, null);
                introButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLoginThenEnter();
                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        // 从其它页面返回，继续播放
        if (wasStopped) {
            videoView.seekTo(savedPosition);
            videoView.start();
            wasStopped = false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 保存状态
        wasStopped = true;
        // videoView stays null on the skip path, where no layout was ever set.
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setOnTouchListener(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * 获取视频资源的URI。
     *
     * @param rawId 视频资源的ID
     * @return 视频资源的URI，如果获取URI有异常，则返回null
     */
    protected Uri getVideoUri(int rawId) {
        Uri source = null;
        try {
            // An android.resource URI of the form package name plus numeric resource id addresses
            // the raw video inside this app.
            source = Uri.parse("android.resource://" + getPackageName() + "/" + rawId);
            if (AppConfig.DEBUG) {
                LogUtils.d("IntroductionVideoActivity", "getSourceUri(), uri = " + source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return source;
    }

    @Override
    public Object getSystemService(String name) {
        // 音频服务从ApplicationContext获取
        if (!TextUtils.equals(Context.AUDIO_SERVICE, name)) {
            return super.getSystemService(name);
        }

        // Only AUDIO_SERVICE is redirected. The audio manager that the video view fetches through
        // this activity therefore comes from the application context, while every other service
        // resolves as usual.
        return getApplicationContext().getSystemService(name);
    }

    /**
     * Starts the image introduction, cancels the transition animation, and finishes itself so the
     * video screen is not left in the back stack.
     */
    protected void skipToImages() {
        Intent imageIntent = new Intent(this, IntroductionImageActivity.class);
        ActivityUtils.startActivitySafely(this, imageIntent);
        // 无过场动画
        overridePendingTransition(0, 0);
        finish();
    }

}
