/*
 * A dialog panel with a close button and four login buttons whose clicks become LoginListener
 * calls. initViews inflates dialog_login into this layout and wires all five buttons to onClick.
 * onClick compares the clicked view with the stored fields and passes a fixed login-type number to
 * the listener. LoginDialog calls setNightMode and setCustomTitle while building its content, to
 * restyle the inflated views. The Lifecycle callbacks do nothing here.
 */
package com.melnetro.android.core.account.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

public class LoginDialogView extends RelativeLayout implements View.OnClickListener, Lifecycle {

    private View container;
    private ImageView closeButton;
    private TextView titleText;
    private TextView descText;
    private TextView taobaoLoginButton;
    private TextView weixinLoginButton;
    private TextView alipayLoginButton;
    private TextView weiboLoginButton;
    private View loginLine;

    public LoginDialogView(Context context) {
        this(context, null);
    }

    public LoginDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_login, this);
        container = findViewById(R.id.login_dialog_container);
        closeButton = (ImageView) findViewById(R.id.login_close);
        titleText = (TextView) findViewById(R.id.login_title_text);
        descText = (TextView) findViewById(R.id.login_desc);
        taobaoLoginButton = (TextView) findViewById(R.id.taobao_login);
        weixinLoginButton = (TextView) findViewById(R.id.weixin_login);
        alipayLoginButton = (TextView) findViewById(R.id.alipay_login);
        weiboLoginButton = (TextView) findViewById(R.id.weibo_login);
        loginLine = findViewById(R.id.login_line);

        /* 设置字体 */
        TextViewUtils.applyYouHJWFont(descText);
        TextViewUtils.applyYouHJWFont(titleText);

        // This view is the click handler for all five buttons, so onClick must recognise each of
        // them; any new button needs its own branch there too.
        closeButton.setOnClickListener(this);
        taobaoLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        alipayLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
    }

    /**
     * Each line picks a night or a day resource: the panel background, one shared colour for title
     * and description, a blue background and matching text colour for the first button, and a
     * white background for the second. The last two buttons change only their text colour, and the
     * divider changes its colour.
     */
    public void setNightMode(boolean isNightMode) {
        container.setBackgroundResource(isNightMode ? R.drawable.bg_login_dialog_night_shape : R.drawable.bg_login_dialog_day_shape);
        int color = getResources().getColor(isNightMode ? R.color.dialog_login_title_text_color_night : R.color.dialog_login_title_text_color_day);
        titleText.setTextColor(color);
        descText.setTextColor(color);
        int buttonResId = isNightMode ? R.drawable.bg_button_blue_night_selector : R.drawable.bg_button_blue_selector;
        taobaoLoginButton.setBackgroundResource(buttonResId);

        // color now holds a colour resource id rather than a resolved colour value; getColor
        // resolves it on the next line.
        color = isNightMode ? R.color.dialog_login_button_text_color_night : R.color.dialog_login_button_text_color_day;
        taobaoLoginButton.setTextColor(getResources().getColor(color));

        buttonResId = isNightMode ? R.drawable.bg_button_white_night_selector : R.drawable.bg_button_white_selector;
        weixinLoginButton.setBackgroundResource(buttonResId);
        // In day mode this button's text uses the common black colour, not the dialog's day button
        // colour.
        color = isNightMode ? R.color.dialog_login_button_text_color_night : R.color.common_text_black_color;
        weixinLoginButton.setTextColor(getResources().getColor(color));

        color = isNightMode ? R.color.dialog_login_text_color_night : R.color.dialog_login_text_color_day;
        alipayLoginButton.setTextColor(getResources().getColor(color));
        weiboLoginButton.setTextColor(getResources().getColor(color));

        loginLine.setBackgroundResource(isNightMode ? R.color.dialog_login_text_line_color_night : R.color.dialog_login_text_line_color_day);
    }

    /**
     * A null or empty title keeps whatever text the layout already gives titleText.
     */
    public void setCustomTitle(String customTitle) {
        if (!TextUtils.isEmpty(customTitle)) {
            titleText.setText(customTitle);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Views are matched by identity. The types sent are: taobao 1, alipay 2, weibo 3, weixin 4;
     * any other view is ignored. setListener needs to have run before the first click.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            listener.onCloseClick();
        } else if (v == taobaoLoginButton) {
            listener.onLoginTypeSelected(1);
        } else if (v == weixinLoginButton) {
            listener.onLoginTypeSelected(4);
        } else if (v == alipayLoginButton) {
            listener.onLoginTypeSelected(2);
        } else if (v == weiboLoginButton) {
            listener.onLoginTypeSelected(3);
        }
    }

    /**
     * Set through setListener; LoginDialog forwards its own listener here.
     */
    private LoginListener listener;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
