/*
 * A full-size overlay shown when the network is down. It inflates its layout into itself and
 * exposes setters for the message and retry texts. Retry taps go through a double-tap guard and a
 * connectivity check before the caller's listener runs. show and dismiss only toggle this view's
 * visibility.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

/**
 * 网络不通时候显示的视图.
 */

public class NetworkErrorView extends FrameLayout {
    private View mRootView;

    private TextView retryText;
    private TextView errorText;

    private OnClickListener retryListener;

    private boolean mIsNight;

    private ImageView mIconImageView;

    public NetworkErrorView(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent means the root's layout_* attributes from XML are not
        // applied; addView then gives it FrameLayout's default params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_network_error_layout, null, false);

        mRootView.setVisibility(View.VISIBLE);
        addView(mRootView);

        // These lookups work only because the inflated root was added as a child just above.
        mIconImageView = (ImageView) findViewById(R.id.network_icon_image);
        retryText = (TextView) findViewById(R.id.network_retry_text);
        errorText = (TextView) findViewById(R.id.network_msg_text);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    public void setRetryText(String text) {
        retryText.setText(text);
    }

    public void setRetryText(int textId) {
        retryText.setText(textId);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }
    
    public void setErrorText(int textResID){
    	errorText.setText(textResID);
    }

    /**
     * Stores the flag and reapplies the background, icon and text colours from resources, so
     * calling it again picks up the current resource values.
     */
    public void setNight(boolean isNight) {
        mIsNight = isNight;
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_window));

        mIconImageView.setImageResource(R.drawable.img_empty_network);
        errorText.setTextColor(getResources().getColor(R.color.text_color_book_item_content));

        retryText.setTextColor(getResources().getColor(R.color.text_color_button_white));
        retryText.setBackgroundResource(R.drawable.bg_button_white_selector);
    }

    /**
     * The listener is only stored here; clicks go to performRetry, and a repeated tap goes to the
     * empty onDoubleClick of the OnSingleClickListener instead.
     */
    public void setRetryClickListener(OnClickListener listener) {
        retryListener = listener;

        // 防止双击.
        OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performRetry();
            }
        };

        retryText.setOnClickListener(onSingleClickListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * With no connection the listener is skipped and a toast is shown instead; when the listener
     * runs, it receives the retry text view as its argument.
     */
    private void performRetry() {
        TextView view = retryText;
        if (NetworkUtils.isNetworkConnected()) {
            if (retryListener != null) {
                retryListener.onClick(view);
            }
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

}
