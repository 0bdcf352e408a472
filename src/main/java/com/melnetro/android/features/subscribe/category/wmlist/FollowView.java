/*
 * A follow button that shows either a label or a loading image, styled by the bound WmItem's
 * follow state. A click plays a short scale animation, switches to the loading image, marks the
 * item as requesting and sends a follow or unfollow request through FollowRequestHelper. When the
 * result arrives, wmCallback clears the request flag, flips the follow state on success and posts
 * a FollowEventObject. It then redraws only if the result is for the item still bound, and passes
 * the result on to any outside callback. bindWmInfo and updateFollowState set the state from
 * outside, and both keep the loading image while a request is pending.
 */
package com.melnetro.android.features.subscribe.category.wmlist;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.WeakReferenceWrapper;
import com.melnetro.android.utils.event.api.EventBusWrapper;

/**
 * 关注按钮
 */

public class FollowView extends RelativeLayout {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private Context mContext;
    private Resources mResources;
    private ImageView loadingImage;
    private TextView followText;
    private RelativeLayout rootLayout;
    private Animation loadingAnim;
    private ScaleAnimation clickAnimation;
    private WmItem wmInfo;
    /**
     * Set on both the root layout and the view itself in initView, so a tap on either one reaches
     * handleClick.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            handleClick();
        }
    };
    private FollowRequestHelper.FollowCallback followCallback;
    /**
     * Runs for every request result. The item is updated first, then the UI only if the result
     * matches wmInfo, and the outside callback always, so state stays right even if bindWmInfo
     * rebound the view while the request was pending.
     */
    private FollowRequestHelper.FollowCallback wmCallback = new FollowRequestHelper.FollowCallback() {

        @Override
        @UiThread
        public void onResult(@NonNull WmItem info, int errno) {
            if (DEBUG) {
                LogUtils.d("FollowView", "wmInfo======" + info.getDebugInfo() + "    " + wmInfo.getDebugInfo());
            }
            // This runs before the sameness check, so the result item's requesting flag and follow
            // state are corrected even when the view now shows a different item.
            prepareFollowState(info, errno);
            if (info.isSameWm(wmInfo)) {
                updateUI(info, errno);
            }
            if (followCallback != null) {
                if (DEBUG) {
                    LogUtils.d("FollowView", "notifyDataChanged======" + info.getDebugInfo());
                }
                followCallback.onResult(info, errno);
            }
        }
    };

    public FollowView(Context con) {
        this(con, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();
        initData();
        initView(context);
        initAnimations();
    }

    private void initData() {

    }

    private void initAnimations() {
        initClickAnimations();
        // The linear interpolator keeps the loading animation at a constant rate instead of easing
        // in and out.
        loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading_follow);
        loadingAnim.setInterpolator(new LinearInterpolator());
    }

    // Click feedback: shrink, then overshoot, then settle back to normal size
    private void initClickAnimations() {
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // Last of three chained 70 ms steps that scale around the center: 1.0 to 0.95, 0.95 to
        // 1.05, 1.05 to 1.0, for 210 ms in total.
        final ScaleAnimation settleAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        settleAnimation.setInterpolator(interpolator);
        settleAnimation.setDuration(70);
        ScaleAnimation overshootAnimation = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        overshootAnimation.setInterpolator(interpolator);
        overshootAnimation.setDuration(70);
        overshootAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.startAnimation(settleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // First step: shrink to 0.95; its end listener starts overshootAnimation, which in turn
        // starts settleAnimation.
        clickAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        clickAnimation.setInterpolator(interpolator);
        clickAnimation.setDuration(70);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.startAnimation(overshootAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView(Context context) {
        // Minimum size is 60 by 28 dp, converted to pixels for the current screen.
        setMinimumWidth(Utility.dip2px(context, 60));
        setMinimumHeight(Utility.dip2px(context, 28));
        LayoutInflater.from(context).inflate(R.layout.view_follow, this);
        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        rootLayout.setOnClickListener(clickListener);
        followText = (TextView) findViewById(R.id.follow_text);
        loadingImage = (ImageView) findViewById(R.id.follow_loading);
        setOnClickListener(clickListener);
    }

    public void setFollowCallBack(FollowRequestHelper.FollowCallback callBack) {
        followCallback = callBack;
    }

    /**
     * Clicks with no bound item are ignored. The animation still plays while a request is pending
     * or the device is offline, but only one request can be in flight per item. The action code is
     * 0 when the item is followed (unfollow) and 1 when it is not (follow).
     */
    private void handleClick() {
        if (wmInfo != null) {
            rootLayout.startAnimation(clickAnimation);
            if (!wmInfo.isRequesting()) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(R.string.no_network);
                } else {
                    showLoadingState(false);
                    wmInfo.setRequesting(true);
                    FollowRequestHelper.requestFollow(wmInfo, wmInfo.isFollowed() ? 0 : 1, WeakReferenceWrapper.wrap(wmCallback));
                }
            }
        }
    }

    /**
     * The loading image matches the action under way: the cancel image while followed, the add
     * image otherwise.
     */
    private void setProgressBarShow(boolean isShow) {
        loadingImage.setVisibility(isShow ? VISIBLE : INVISIBLE);
        if (isShow) {
            if (wmInfo.isFollowed()) {
                loadingImage.setImageResource(R.drawable.img_cancel_follow_loading);
            } else {
                loadingImage.setImageResource(R.drawable.img_add_follow_loading);
            }
            startAnimationIfIdle(loadingImage, loadingAnim);
        } else {
            clearLoadingAnim(loadingImage);
        }
    }

    public static void startAnimationIfIdle(@NonNull View view, @NonNull Animation animation) {
        // The animation starts only if none is set or the previous one has ended, so repeated
        // calls don't restart a running loading animation.
        if (view.getAnimation() == null || view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.startAnimation(animation);
        }
    }

    public static void clearLoadingAnim(@NonNull View view) {
        view.clearAnimation();
    }

    @UiThread
    private void updateUI(@NonNull WmItem info, int errNo) {
        // Despite the flag, passing true hides the loading image and shows the label again. This
        // is needed on failure too, or the button would keep spinning.
        showLoadingState(true);
        if (FollowRequestHelper.isSuccessCode(errNo)) {
            if (DEBUG) {
                LogUtils.d("FollowView", "updateUI========" + info.getDebugInfo());
            }
            // On success the view is rebound to the result item, whose follow state
            // prepareFollowState has already flipped. On failure the old label stays, and a toast
            // appears only when the error code maps to a valid string resource.
            bindWmInfo(info);
        } else {
            //需要明确提示的错误
            int errorStringResId = FollowRequestHelper.getErrorMessageRes(errNo);
            if (FollowRequestHelper.isValidRes(errorStringResId)) {
                ToastUtils.show(errorStringResId);
            }
        }
    }

    private void prepareFollowState(@NonNull WmItem info, int errNo) {
        // The request flag is cleared whatever the outcome, so the next click can send a new
        // request.
        info.setRequesting(false);
        if (FollowRequestHelper.isSuccessCode(errNo)) {
            // Example: an item not followed was sent action 1. On success it becomes followed, and
            // the event carries true.
            info.setFollowed(!info.isFollowed());
            // 通知关注反馈界面更新
            postFollowEvent(info.getWmId(), info.isFollowed());
        }
    }

    private void postFollowEvent(String wmId, boolean isFollowed) {
        FollowEventObject eo = new FollowEventObject();
        eo.wmId = wmId;
        eo.isFollowed = isFollowed;
        // FollowActivity compares this context with itself to skip events from buttons it hosts.
        eo.context = mContext;
        EventBusWrapper.post(eo);
    }

    public FollowView bindWmInfo(@NonNull WmItem info) {
        wmInfo = info;
        return updateFollowState(wmInfo.getWmId(), info.isFollowed());
    }

    /**
     * Creates an empty WmItem if nothing is bound yet. While a request is pending, the loading
     * image stays and the label is left alone, but the background and text color still follow
     * isFollowed.
     */
    public FollowView updateFollowState(String wmId, boolean isFollowed) {
        if (wmInfo == null) {
            wmInfo = new WmItem();
        }
        wmInfo.setWmId(wmId);
        wmInfo.setFollowed(isFollowed);

        if (wmInfo.isRequesting()) {
            showLoadingState(false);
        } else {
            showLoadingState(true);
            followText.setText(isFollowed ? mResources.getText(
                    R.string.wmcategory_followed) : mResources
                    .getText(R.string.wmcategory_notfollowed));
        }
        // Followed items get the filled yellow background with white text; other items get the
        // hollow one with yellow text.
        rootLayout.setBackgroundResource(isFollowed ? R.drawable.btn_common_yellow_selector
                : R.drawable.btn_common_yellow_hollow_selector);
        followText.setTextColor(isFollowed ? mResources.getColor(R.color.common_white)
                : mResources.getColor(R.color.common_yellow));
        return this;
    }

    private void showLoadingState(boolean isShow) {
        if (isShow) {
            setProgressBarShow(false);
            followText.setVisibility(VISIBLE);
        } else {
            followText.setVisibility(GONE);
            setProgressBarShow(true);
        }
    }

    // Don't take over the pressed state while the parent view is pressed
    @Override
    public void setPressed(boolean pressed) {

        ViewParent parent = getParent();
        // A press is skipped while the parent view is already pressed, so pressing the parent
        // doesn't also show this button as pressed. Un-pressing always goes through.
        if (pressed && (parent instanceof View)) {
            if (((View) parent).isPressed()) {
                return;
            }
        }
        super.setPressed(pressed);
    }
}
