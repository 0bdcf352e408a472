/*
 * A full-screen login start page: a looping introduction video behind the login buttons, a skip
 * button, links to the user and privacy policies, and an agreement checkbox. Every click goes
 * through onClick. It either passes the button's login-type number or a skip to LoginListener,
 * opens a policy in BrowserActivity, or toggles the agreement, and then records a page_login
 * event. The agreed flag enables or disables every login and skip button through
 * updateAgreementState. The host forwards Lifecycle calls, so onPause saves the playback position
 * and onStart resumes from it.
 */
package com.melnetro.android.core.account.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.IntroductionVideoHelper;
import com.mivatec.feature.ScreenLayout;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionVideoView;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.Utility;

/**
 * 登陆启动页界面
 */
public class LoginPageView extends RelativeLayout implements View.OnClickListener, Lifecycle {

    private IntroductionVideoView videoView;
    private View agreementCheckbox;
    private TextView taobaoLoginButton; // 淘宝登录
    private TextView weixinLoginButton; // 微信登录
    private TextView alipayLoginButton; // 支付宝登录
    private TextView weiboLoginButton; // 微博登录
    private TextView jumpLoginButton;  // 跳过登录
    /**
     * Starts as true, so the page opens with the checkbox selected and all buttons usable.
     */
    private boolean agreed = true;
    private LoginListener listener;
    /**
     * paused and savedPosition connect onPause to onStart. onStart seeks only after onPause has
     * set paused, so the initial -1 is not used for seeking.
     */
    private boolean paused = false;
    private int savedPosition = -1;

    public LoginPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LoginPageView(Context context) {
        this(context, null);
    }

    public LoginPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.activity_login, this);

        videoView = (IntroductionVideoView) findViewById(R.id.video_view);

        taobaoLoginButton = (TextView) findViewById(R.id.taobao_login);
        weixinLoginButton = (TextView) findViewById(R.id.weixin_login);
        alipayLoginButton = (TextView) findViewById(R.id.alipay_login);
        weiboLoginButton = (TextView) findViewById(R.id.weibo_login);
        jumpLoginButton = (TextView) findViewById(R.id.jump_login);
        /* 顶部内边距加上状态栏高度 */
        jumpLoginButton.setPadding(jumpLoginButton.getPaddingLeft(),
                jumpLoginButton.getPaddingTop() + SystemBarUtils.getStatusBarHeight(),
                jumpLoginButton.getPaddingRight(),
                jumpLoginButton.getPaddingBottom());

        agreementCheckbox = findViewById(R.id.login_read_checkbox);
        TextView userProtocolTextView = (TextView) findViewById(R.id.login_user_protocol);
        TextView privateProtocolTextView = (TextView) findViewById(R.id.login_private_protocol);
        View titleView = findViewById(R.id.login_title);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).topMargin = (ScreenLayout.isTallScreen()
                ? Utility.dip2px(context, 20) : 0)
                +(int) (120f * Utility.getScreenHeight(context) / 670f);

        /* 设置监听 */
        taobaoLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        alipayLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        jumpLoginButton.setOnClickListener(this);
        userProtocolTextView.setOnClickListener(this);
        privateProtocolTextView.setOnClickListener(this);
        agreementCheckbox.setOnClickListener(this);

        // Applied once here so the checkbox and button states match agreed before any click
        // arrives.
        updateAgreementState(agreed);

        // Needs videoView, which was looked up above, because initVideo uses it straight away.
        initVideo();

        jumpLoginButton.setVisibility(VISIBLE);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    private void initVideo() {

        Uri uri = IntroductionVideoHelper
                .getVideoResourceUri(IntroductionVideoHelper.loginVideoResId);
        videoView.setVideoURI(uri);
        // Restarting on completion is what makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.start();
        // Alpha is set to 0 after start and then animated to 1 over 200 ms, so the video fades in.
        videoView.setAlpha(0f);
        videoView.animate().alpha(1f).setDuration(200).start();

    }

    private void toggleAgreement() {
        agreed = !agreed;
        updateAgreementState(agreed);
    }

    /**
     * Disabled login buttons show at half alpha. The skip button is dimmer in both states: 0.4
     * when enabled and 0.2 when disabled. The checkbox's selected state follows the same flag.
     */
    private void updateAgreementState(boolean state) {
        agreementCheckbox.setSelected(state);

        taobaoLoginButton.setEnabled(state);
        taobaoLoginButton.setAlpha(state ? 1f : 0.5f);
        weixinLoginButton.setEnabled(state);
        weixinLoginButton.setAlpha(state ? 1f : 0.5f);
        alipayLoginButton.setEnabled(state);
        alipayLoginButton.setAlpha(state ? 1f : 0.5f);
        weiboLoginButton.setEnabled(state);
        weiboLoginButton.setAlpha(state ? 1f : 0.5f);
        jumpLoginButton.setEnabled(state);
        jumpLoginButton.setAlpha(state ? 0.4f : 0.2f);
    }

    @Override
    public void onClick(View v) {
        // Ignores null views, and clicks for which OnSingleTapUtils.isSingleTap returns false.
        if (null == v || !OnSingleTapUtils.isSingleTap()) {
            return;
        }
        String EVENT_NAME_KEY = null;
        int id = v.getId();
        // Dispatch is by view id, with the same type numbers as LoginDialogView: taobao 1, alipay
        // 2, weibo 3, weixin 4. The policy links and the checkbox set no event name.
        if (id == R.id.taobao_login) {
            EVENT_NAME_KEY = "login_tb";
            listener.onLoginTypeSelected(1);
        } else if (id == R.id.weixin_login) {
            EVENT_NAME_KEY = "login_wx";
            listener.onLoginTypeSelected(4);
        } else if (id == R.id.alipay_login) {
            EVENT_NAME_KEY = "login_zfb";
            listener.onLoginTypeSelected(2);
        } else if (id == R.id.weibo_login) {
            EVENT_NAME_KEY = "login_wb";
            listener.onLoginTypeSelected(3);
        } else if (id == R.id.login_user_protocol) {
            BrowserActivity.startBrowserWithTitle(getContext(), ApiUrls.getContractUrl(), getContext()
                    .getString(R.string.user_policy));
        } else if (id == R.id.login_private_protocol) {
            BrowserActivity.startBrowserWithTitle(
                    getContext(), ApiUrls.getPrivacyUrl(), getContext()
                            .getString(R.string.privacy_policy));
        } else if (id == R.id.login_read_checkbox) {
            toggleAgreement();
        } else if (id == R.id.jump_login) {
            listener.onSkipLogin();
            EVENT_NAME_KEY = "login_jump";
        }

        // Runs for every click that passed the guard, including policy links and the checkbox,
        // where the key is still null.
        UTRecordApi.record("page_login", EVENT_NAME_KEY);
    }

    @Override
    public void onStart() {
        // Resumes only after a pause, seeking back to the position that onPause saved before
        // starting playback again.
        if (paused) {
            videoView.seekTo(savedPosition);
            videoView.start();
            paused = false;
        }
    }

    @Override
    public void onPause() {
        paused = true;
        if (videoView != null) {
            // The position is saved before pausing so that onStart can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setOnTouchListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback when the host is destroyed.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
