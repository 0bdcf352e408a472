/*
 * Form for entering claim details, with four edit fields, each paired with a tip view that shows
 * its error. Pressing commit validates the fields in order. Only when all of them pass and a
 * listener is set does it build an ExchangeAddress from the trimmed texts and hand it to
 * OnAddressSubmitListener. Giving a field focus hides that field's error, and the help link opens
 * the exchange help page in BrowserActivity.
 */
package com.mivatec.feature.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.mall.a.ExchangeAddress;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.AccountValidatorUtil;

/**
 用户领取订单时，填写领取信息。
 信息包括姓名、电话、邮箱、地址。
 */
public class FillAddressView extends RelativeLayout {

    private TextView helpView;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText detailEdit;

    private TextView nameTips;
    private TextView phoneTips;
    private TextView emailTips;
    private TextView detailTips;
    private TextView commitView;

    private OnAddressSubmitListener listener;

    public FillAddressView(Context context) {
        this(context, null);
    }

    public FillAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(OnAddressSubmitListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_exchange_fill_address, this);

        helpView = findViewById(R.id.exchange_title_help);

        nameEdit = findViewById(R.id.fill_address_name);
        phoneEdit = findViewById(R.id.fill_address_phone);
        emailEdit = findViewById(R.id.fill_address_email);
        detailEdit = findViewById(R.id.fill_address_detail);

        nameTips = findViewById(R.id.fill_address_name_tips);
        phoneTips = findViewById(R.id.fill_address_phone_tips);
        emailTips = findViewById(R.id.fill_address_email_tips);
        detailTips = findViewById(R.id.fill_address_detail_tips);

        commitView  = findViewById(R.id.fill_address_commit);

        int color = getResources().getColor(R.color.h1_alpha);
        nameEdit.setHintTextColor(color);
        phoneEdit.setHintTextColor(color);
        emailEdit.setHintTextColor(color);
        detailEdit.setHintTextColor(color);

        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs even when no listener is set, so the error tips still appear;
                // only the submit step is skipped.
                if (validateAll()){
                    //验证成功可提交表单
                    if (listener != null) {
                        // The texts are read and trimmed again here rather than reused from
                        // validation, so an input of "  abc " is sent as "abc".
                        ExchangeAddress address = new ExchangeAddress();
                        address.setName(readText(nameEdit))
                                .setMobile(readText(phoneEdit))
                                .setEmail(readText(emailEdit))
                                .setAddress(readText(detailEdit));
                        listener.onSubmit(address);
                    }
                }
            }
        });

        // This local named listener shadows the field for the rest of initView. The commit handler
        // above still reads the field because it is declared before this line. The handler acts
        // only on gaining focus, so an error stays visible after its field loses focus.
        OnFocusChangeListener listener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { //获取焦点时，隐藏错误提示
                    if (v == nameEdit) {
                        hideError(nameEdit, nameTips);
                    } else if (v == phoneEdit) {
                        hideError(phoneEdit, phoneTips);
                    } else if (v == emailEdit) {
                        hideError(emailEdit, emailTips);
                    } else if (v == detailEdit) {
                        hideError(detailEdit, detailTips);
                    }
                }
            }
        };

        nameEdit.setOnFocusChangeListener(listener);
        phoneEdit.setOnFocusChangeListener(listener);
        emailEdit.setOnFocusChangeListener(listener);
        detailEdit.setOnFocusChangeListener(listener);

        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.getExchangeHelpUrl();
                String title = getResources().getString(R.string.exchanged_help);
                BrowserActivity.startBrowserWithTitle(getContext(), url, title);
            }
        });
    }

    /**
     * Trimming makes input of only spaces count as empty in every validator.
     */
    private String readText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Each validator shows or hides its own tip and returns true only for valid input. The name
     * check requires only non-empty text.
     */
    private boolean validateName() {
        boolean result = false;
        String name = readText(nameEdit);
        if (TextUtils.isEmpty(name)) {
            showError(nameEdit, nameTips, R.string.input_empty);
        } else {
            hideError(nameEdit, nameTips);
            result = true;
        }
        return result;
    }

    private boolean validatePhone() {
        boolean result = false;
        String phone = readText(phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            showError(phoneEdit, phoneTips, R.string.input_empty);
        } else if (!AccountValidatorUtil.isMobile(phone)){
            showError(phoneEdit, phoneTips, R.string.input_error);
        } else {
            hideError(phoneEdit, phoneTips);
            result = true;
        }
        return result;
    }

    private boolean validateEmail() {
        boolean result = false;
        String email = readText(emailEdit);
        if (TextUtils.isEmpty(email)) {
            showError(emailEdit, emailTips, R.string.input_empty);
        } else if (!AccountValidatorUtil.isEmail(email)) {
            showError(emailEdit, emailTips, R.string.input_error);
        } else {
            hideError(emailEdit, emailTips);
            result = true;
        }
        return result;
    }

    private boolean validateDetail() {
        boolean result = false;
        String detail = readText(detailEdit);
        if (TextUtils.isEmpty(detail)) {
            showError(detailEdit, detailTips, R.string.input_empty);
        } else if (detail.length() < 12) {
            showError(detailEdit, detailTips, R.string.input_error);
        } else {
            hideError(detailEdit, detailTips);
            result = true;
        }
        return result;
    }

    /**
     * Because && stops at the first failing check, only that field's tip appears. With a blank
     * name and a bad phone, only the name tip shows, and the phone error appears after the name is
     * fixed and commit is pressed again.
     */
    private boolean validateAll() {
        return validateName() && validatePhone() && validateEmail() && validateDetail();
    }

    /**
     * It does not check whether the tip is already showing, so a repeated call only replaces the
     * message text.
     */
    private void showError(EditText editText, TextView textView, int stringRes) {
        setBorder(editText, R.drawable.bg_address_input_e);
        textView.setVisibility(VISIBLE);
        textView.setText(getResources().getString(stringRes));
    }

    private void hideError(EditText editText, TextView textView) {
        // It acts only while the tip is shown, which also requires this view and its parents to be
        // visible. A tip that is already gone leaves the border as it is.
        if (textView.isShown()) {
            setBorder(editText, R.drawable.bg_address_input_n);
            textView.setVisibility(GONE);
        }
    }

    // 换背景后恢复原有的内边距
    private void setBorder(EditText editText, int resId) {
        // Padding is read before the swap because setBackgroundResource can replace it with the
        // new drawable's padding.
        int left = editText.getPaddingLeft();
        int top = editText.getPaddingTop();
        int right = editText.getPaddingRight();
        int bottom = editText.getPaddingBottom();
        editText.setBackgroundResource(resId);
        editText.setPadding(left, top, right, bottom);
    }

    /**
     * Only the four edit fields change. The commit button keeps its handler, so pressing it still
     * validates the current text and may submit.
     */
    public void setEditEnable(boolean isEnable) {
        nameEdit.setEnabled(isEnable);
        phoneEdit.setEnabled(isEnable);
        emailEdit.setEnabled(isEnable);
        detailEdit.setEnabled(isEnable);
    }

    //提交领取信息时回调。
    public interface OnAddressSubmitListener {
        /**
         * Called from the commit click once for each press that passes validation, so pressing
         * again submits again.
         */
        void onSubmit(ExchangeAddress address);
    }
}
