/*
 * Drives the phone-number step of registration. On creation it reads an optional RegistParam from
 * the launching intent, binds the views and builds the clickable agreement labels. It then fetches
 * country codes on a background thread and hands the result to afterCountryCode on the main
 * thread. That result fills the region list, letter index and session token fields; the region
 * picker is opened with them, and the picker's result sets mRegionInfo. The confirm button sends
 * the typed number, the chosen region domain and the token to a mobile check; afterCheckCaptcha
 * then opens the registration web page, shows an alert or shows a toast.
 */
package com.ali.user.mobile.register.old;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.base.helper.SDKExceptionHelper;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.exception.RpcException;
import com.ali.user.mobile.log.AppMonitorAdapter;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.MtopCountryCodeContextResult;
import com.ali.user.mobile.model.MtopRegisterInitcontextResponseData;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.register.model.BaseRegistRequest;
import com.ali.user.mobile.register.service.impl.UserRegisterServiceImpl;
import com.ali.user.mobile.register.ui.AliUserRegisterChoiceRegionActivity;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterReturnValue;
import com.ali.user.mobile.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.utils.BackgroundExecutor;
import com.ali.user.mobile.utils.CountryCodeUtil;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.ResourceUtil;
import com.ali.user.mobile.webview.AliUserRegisterWebviewActivity;
import com.ali.user.mobile.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册输入手机号页面
 */
public class AliUserRegisterActivity extends BaseActivity {

    private static final String TAG = "login.AliUserRegisterActivity";

    /**
     * Region row whose right text shows the chosen region's name and number; afterCountryCode
     * disables it when the server supplies a fixed mobile.
     */
    protected AUAbsTableView mChoiceRegion;

    protected View mRegisterView;

    protected Button mBindConfirm;

    protected LinearLayout mBindConfirmLayout;

    protected AUTitleBar mRegisterTitle;

    protected AUInputBox mInputBox;

    /**
     * Created in initData; initViewChain registers the confirm button, the optional padded layout
     * and the phone field with it.
     */
    protected EditTextHasNullChecker mHasNullChecker;

    protected EditText mPhoneInput;

    /**
     * Null until the picker returns or the server sends a default country; while null,
     * checkCaptcha sends "CN" as the country code.
     */
    private RegionInfo mRegionInfo;

    protected TextView mTaobaoProtocolTip;

    protected TextView mTaobaoProtocol;

    protected TextView mTaobaoLawProtocol;

    protected TextView mAlipayProtocol;

    protected TextView mAlibabaProtocolTextView;

    protected TextView mPrivacyProtocolTextView;

    /**
     * Stays null until country codes arrive; canStartRegionChoiceActivity refuses to open the
     * picker while it is null.
     */
    private ArrayList<RegionInfo> mRegionInfoList;

    /**
     * Filled together with mLetterList by CountryCodeUtil.fillData and passed to the picker under
     * "letter".
     */
    private HashMap<String, Integer> mLetterMap = new HashMap<String, Integer>();

    /**
     * An empty list blocks opening the picker, so it doubles as a "codes loaded" flag.
     */
    private ArrayList<String> mLetterList = new ArrayList<String>();

    /**
     * Read from the "registParam" extra and may be null; its registSite picks which agreement
     * labels show, the help page and extra request fields.
     */
    private RegistParam mRegistParam;

    public static final String PAGE_NAME = "Page_Reg";

    /**
     * Session id from the country-code response, replaced by the one from a successful mobile
     * check and sent as sessionId; kept across recreation through the saved bundle.
     */
    private String mToken;

    /**
     * The intent carries no "registParam" extra, so mRegistParam stays null and every
     * site-dependent branch takes its default path.
     */
    public static Intent getCallingIntent(Context context) {
        return new Intent(context, AliUserRegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so it is already in place for anything the base class
        // does there.
        isLoginObserver = true;
        super.onCreate(savedInstanceState);
        // Must precede afterSetContentView, because init reads mRegistParam and initViewChain uses
        // the checker created here.
        initData();
        setContentView(R.layout.ali_user_register);
        afterSetContentView();
        // Started only after the views exist, since afterCountryCode writes to mInputBox and
        // mChoiceRegion.
        getCountryCode();
    }

    /**
     * Creates a new checker on every call, including the second call from onNewIntent.
     */
    private void initData(){
        mHasNullChecker = new EditTextHasNullChecker();
        Intent intent = getIntent();
        if (intent != null) {
            mRegistParam = intent.getParcelableExtra("registParam");
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent first so that initData reads registParam from the new intent
        // rather than the old one.
        setIntent(intent);
        initData();
        if(mInputBox!=null){
            // Clears any number left over from the previous launch.
            mInputBox.setText("");
        }

    }

    private void afterSetContentView() {
        mChoiceRegion = (AUAbsTableView) findViewById(R.id.choiceRegionTableView);
        mRegisterView = findViewById(R.id.aliuser_register);
        mBindConfirm = (Button) findViewById(R.id.bindConfirm);
        mBindConfirmLayout = (LinearLayout) findViewById(R.id.next_layout);
        // When the provider's app check returns false, the button gets the generic main background
        // and the surrounding layout loses its background.
        if (!DataProviderFactory.getDataProvider().isTaobaoApp()) {
            mBindConfirm.setBackgroundDrawable(ResourceUtil.findDrawableById("aliuser_btn_main_bg"));
            mBindConfirmLayout.setBackgroundResource(0);
        }

        mRegisterTitle = (AUTitleBar) findViewById(R.id.register_title);
        LoginApprearanceExtensions extensions = AliUserLogin.mAppreanceExtentions;
        // With no appearance extensions, the title bar's switch container keeps its layout
        // default.
        if (extensions != null) {
            if (extensions.needHelp()) {
                mRegisterTitle.setSwitchContainerVisiable(true);
            } else {
                mRegisterTitle.setSwitchContainerVisiable(false);
            }
        }
        mInputBox = (AUInputBox) findViewById(R.id.phoneInputBox);
        mTaobaoProtocolTip = (TextView) findViewById(R.id.taobao_protocol_tip);
        mTaobaoProtocol = (TextView) findViewById(R.id.taobao_protocol);
        mTaobaoLawProtocol = (TextView) findViewById(R.id.taobao_protocol_law);
        mAlipayProtocol = (TextView) findViewById(R.id.alipay_protocol);
        mAlibabaProtocolTextView = (TextView) findViewById(R.id.alibaba_protocol);
        mPrivacyProtocolTextView = (TextView) findViewById(R.id.privacy_protocol);
        // Runs last because init and its helpers use every view looked up above.
        init();
    }

    @Override
    protected void onResume() {
        // The page name is updated before the base onResume runs.
        UserTrackAdapter.updatePageName(this, PAGE_NAME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UserTrackAdapter.pageDisAppear(this);
        super.onPause();
    }

    /**
     * The order is fixed: mPhoneInput must be taken from the input box before initViewChain
     * registers it, and the prefilled account is set after the listeners are attached.
     */
    private void init() {
        mRegisterTitle.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        initRegisterTips();
        mPhoneInput = mInputBox.getEtContent();
        initViewListeners();
        initViewChain();
        if (mRegistParam != null) {
            mInputBox.setText(mRegistParam.registAccount);
        }
        showInputMethodPannel(mPhoneInput);

    }

    /**
     * Any failure while hiding the keyboard is printed and ignored, so the back button still
     * finishes the activity.
     */
    private void hideKeyboard() {
        if (mInputBox != null) {
            try {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputBox.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    private void initRegisterTips() {
        // From API 24 the flagged fromHtml overload is used; older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTaobaoProtocolTip.setText(Html.fromHtml(getString(R.string.aliuser_taobao_pro), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTaobaoProtocolTip.setText(Html.fromHtml(getString(R.string.aliuser_taobao_pro)));
        }
        final String taobaoS = getResources().getString(R.string.aliuser_taobao_protocol);
        // Two spans cover the whole string: a TaoUrlSpan holding the agreement address, and a
        // ClickableSpan whose empty onClick only exists to recolor the text and drop the
        // underline.
        final SpannableString sp = new SpannableString(taobaoS);
        sp.setSpan(new TaoUrlSpan("http://terms.alicdn.com/legal-agreement/terms/TD/TD201609301342_19559.html"), 0, taobaoS.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                try {
                    // A failed color lookup is printed and the default link color stays; the
                    // underline is still removed.
                    ds.setColor(getResources().getColor(R.color.aliuser_color_taobao));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ds.setUnderlineText(false);

            }
        }, 0, taobaoS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTaobaoProtocol.setText(sp);
        // Without LinkMovementMethod the spans would be drawn but taps on the label would not
        // reach them.
        mTaobaoProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        // The law label is shown for registSite 0 and hidden for any other site; with no
        // RegistParam it keeps its layout visibility.
        if (mRegistParam != null) {
            if (mRegistParam.registSite == 0) {
                if (mTaobaoLawProtocol != null) {
                    mTaobaoLawProtocol.setVisibility(View.VISIBLE);
                    String taobaoLqwP = getResources().getString(R.string.aliuser_taobao_law_protocol);
                    generateProtocol(taobaoLqwP, mTaobaoLawProtocol, "http://terms.alicdn.com/legal-agreement/terms/suit_bu1_taobao/suit_bu1_taobao201703241622_61002.html");
                }
            } else {
                if (mTaobaoLawProtocol != null) {
                    mTaobaoLawProtocol.setVisibility(View.GONE);
                }
            }
        }
        String aliPayP = getResources().getString(R.string.aliuser_alipay_protocol);
        SpannableString aliPaySp = new SpannableString(aliPayP);
        aliPaySp.setSpan(new TaoUrlSpan("http://ab.alipay.com/agreement/contract.htm"), 0, aliPayP.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        aliPaySp.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.aliuser_color_taobao));
                ds.setUnderlineText(false);
            }
        }, 0, aliPayP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAlipayProtocol.setText(aliPaySp);
        mAlipayProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        // Two extra labels appear when either the provider's site or the parameter's registSite
        // equals 3.
        if (DataProviderFactory.getDataProvider().getSite() == 3
                || mRegistParam != null && mRegistParam.registSite == 3) {
            if (mAlibabaProtocolTextView != null) {
                mAlibabaProtocolTextView.setVisibility(View.VISIBLE);
                String alibabaS = getResources().getString(R.string.aliuser_alibaba_protocol);
                generateProtocol(alibabaS, mAlibabaProtocolTextView, "http://terms.alicdn.com/legal-agreement/terms/suit_bu1_b2b/suit_bu1_b2b201703271338_74297.html");
            }

            if (mPrivacyProtocolTextView != null) {
                mPrivacyProtocolTextView.setVisibility(View.VISIBLE);
                String privacyS = getResources().getString(R.string.aliuser_privacy_protocol);
                generateProtocol(privacyS, mPrivacyProtocolTextView, "http://terms.alicdn.com/legal-agreement/terms/suit_bu1_b2b/suit_bu1_b2b201703271337_94551.html");
            }
        }
    }

    /**
     * Applies the same two-span pattern as the labels above to any label and address, and enables
     * tapping through LinkMovementMethod.
     */
    private void generateProtocol(String content, TextView label, String url) {
        SpannableString sp = new SpannableString(content);
        sp.setSpan(new TaoUrlSpan(url), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            public void onClick(View view) {
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.aliuser_color_taobao));
                ds.setUnderlineText(false);
            }
        }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(sp);
        label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The padding is given in dp and converted to pixels; for example, 6 × density 3.0 gives 18 px
     * on such a screen.
     */
    private void initViewChain() {
        mHasNullChecker.addNeedEnabledButton(mBindConfirm);
        if (DataProviderFactory.getDataProvider().isTaobaoApp()) {
            float imagePaddingTop = 6;
            float density = getResources().getDisplayMetrics().density;
            mHasNullChecker.addNeedChackPaddingLayout(
                    mBindConfirmLayout, (int) (imagePaddingTop * density), ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_shadow2));
        }
        mHasNullChecker.addNeedCheckView(mPhoneInput);
    }

    /**
     * When the codes are not loaded yet, another background fetch is started. The picker only
     * opens if the data is already present at the second check, and it uses request code 1, which
     * onActivityResult matches.
     */
    private void goChocieRegion() {
        Intent intent = new Intent(AliUserRegisterActivity.this, AliUserRegisterChoiceRegionActivity.class);
        if(!canStartRegionChoiceActivity()){
            getCountryCode();
        }
        if(canStartRegionChoiceActivity()){
            intent.putParcelableArrayListExtra("region", mRegionInfoList);
            intent.putExtra("letter", mLetterMap);
            intent.putStringArrayListExtra("letter_str", mLetterList);
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Returns true only when the region list is non-null and the letter list is non-empty.
     */
    private boolean canStartRegionChoiceActivity(){
        if(mRegionInfoList==null||mLetterMap==null||mLetterList.isEmpty()){
            return false;
        }else{
            return true;
        }
    }

    private void initViewListeners() {
        mChoiceRegion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackAdapter.sendControlUT(PAGE_NAME, "ChooseCountry");
                goChocieRegion();
            }
        });

        mBindConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackAdapter.sendControlUT(PAGE_NAME, "Button-Regist");
                // The progress dialog shown here is dismissed by afterCheckCaptcha, or by the
                // RpcException handler in checkCaptcha.
                if (checkRegionPhone()) {
                    showProgress("");
                    checkCaptcha();
                }
            }
        });

        mRegisterTitle.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserTrackAdapter.sendControlUT(PAGE_NAME, "Button-Help");
                String registHelpUrl = "https://ihelp.taobao.com/pocket/visitorServicePortal.htm?from=n_registration_inputphone";
                // registSite 3 replaces the default help page with a different one; a null
                // RegistParam keeps the default.
                if (mRegistParam != null && mRegistParam.registSite == 3) {
                    registHelpUrl = "https://gcx.1688.com/cbu/aniuwireless/portal.htm?pageId=244585&_param_digest_=c799a11f30d42adb7117001321218160";
                }
                Intent infoIntent = new Intent(AliUserRegisterActivity.this, WebViewActivity.class);
                infoIntent.putExtra("UrlKey", registHelpUrl);
                startActivity(infoIntent);
            }
        });
    }

    private boolean checkRegionPhone() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker's request code 1 with data are used; a null intent, such as
        // when no region was chosen, keeps the previous region.
        if (requestCode == 1 && data != null) {
            mRegionInfo = data.getParcelableExtra("region");
            if (mRegionInfo != null) {
                mChoiceRegion.setRightText(mRegionInfo.regionName + " " + mRegionInfo.regionNumber);
            }
        }
    }

    /**
     * Shorthand for a one-button dialog; it passes an empty title, an empty second label and a
     * null second listener to the full alert overload.
     */
    private void alert(String message, String neg,
                       DialogInterface.OnClickListener listener) {
        alert("", message, neg, listener, "", null);
    }

    /**
     * Hands the background result to the main thread, because afterCountryCode changes views.
     */
    private void getCountryCodeReq(final MtopRegisterInitcontextResponseData regMixRes){
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                afterCountryCode(regMixRes);
            }
        });
    }

    /**
     * Runs the country-code RPC off the main thread. The token extra is added only when non-empty,
     * and registSite 3 also sets regFrom to "CBU". An RpcException closes the progress dialog and
     * goes to SDKExceptionHelper; any other exception type is not caught here.
     */
    void getCountryCode() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    startAnimation();
                    Map<String, String> ext = new HashMap<String, String>();

                    if(mRegistParam!=null&&!TextUtils.isEmpty(mRegistParam.token)){
                        ext.put("token", mRegistParam.token);
                    }
                    BaseRegistRequest request = new BaseRegistRequest();
                    request.ext = ext;
                    if(mRegistParam!=null){
                        request.registSite = mRegistParam.registSite;
                        if(mRegistParam.registSite == 3){
                            request.regFrom = "CBU";
                        }
                    }
                    MtopRegisterInitcontextResponseData regMixRes =  UserRegisterServiceImpl.getInstance().countryCodeRes(request);
                    getCountryCodeReq(regMixRes);
                }catch (RpcException e) {
                    stopAnimation();
                    SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
                }

            }
        });
    }

    void startAnimation() {
        showProgress("");
    }

    /**
     * Posts the dismissal to the main thread so callers on a background thread can use it.
     */
    void stopAnimation() {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });

    }

    /**
     * A null response or a null returnValue only closes the dialog. Otherwise returnValue is cast
     * to MtopCountryCodeContextResult, so any other type there would throw ClassCastException.
     */
    void afterCountryCode(MtopRegisterInitcontextResponseData codeRes) {
        dismissProgressDialog();
        if (codeRes == null || codeRes.returnValue == null) {
            return;
        }
        if (((MtopCountryCodeContextResult) codeRes.returnValue).countrycodes != null) {
            mToken = ((MtopCountryCodeContextResult) codeRes.returnValue).sessionId;
            mRegionInfoList = CountryCodeUtil.fillData(getResources().getString(R.string.aliuser_common_region), ((MtopCountryCodeContextResult) codeRes.returnValue).countrycodes, mLetterMap, mLetterList);
            // A mobile sent by the server is shown and then locked, together with the region row;
            // afterCheckCaptcha unlocks them again.
            if (!TextUtils.isEmpty(((MtopCountryCodeContextResult) codeRes.returnValue).mobile)) {
                mInputBox.setText(((MtopCountryCodeContextResult) codeRes.returnValue).mobile);
                mInputBox.setEnabled(false);
                mInputBox.setEditable(false);
                mChoiceRegion.setEnabled(false);
            }else{
                // Without a server mobile, the default country preselects the region, which
                // checkCaptcha later sends as its domain.
                if (((MtopCountryCodeContextResult) codeRes.returnValue).defaultCountry!=null){
                    mRegionInfo = CountryCodeUtil.convertDefaultCountryToRegionInfo(((MtopCountryCodeContextResult) codeRes.returnValue).defaultCountry);
                    if (mRegionInfo != null) {
                        mChoiceRegion.setRightText(mRegionInfo.regionName + " " + mRegionInfo.regionNumber);
                    }
                }
            }
        }else {
            // No country codes means an error path: the server message is shown for 3000 ms and
            // the region fields stay unset.
            toast(codeRes.message, 3000);

        }
    }

    private void checkCaptcha() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Falls back to "CN" when no region was chosen or defaulted.
                    String countryCode = "CN";
                    if (mRegionInfo != null) {
                        countryCode = mRegionInfo.domain;
                    }
                    BaseRegistRequest request = new BaseRegistRequest();
                    request.mobileNo = mInputBox.getInputedText();
                    request.countryCode=countryCode;
                    // Sends the token from the country-code step; it is null if that step failed
                    // or has not finished.
                    request.sessionId=mToken;
                    if(mRegistParam!=null){
                        request.registSite = mRegistParam.registSite;
                        if(mRegistParam.registSite == 3){
                            request.regFrom = "CBU";
                        }
                    }
                    // The response is passed to afterCheckCaptcha on the main thread.
                    final MtopRegisterCheckMobileResponseData captchaResponse = UserRegisterServiceImpl.getInstance().verifyMobileAndCaptcha(request);
                    MainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            afterCheckCaptcha(captchaResponse);
                        }
                    });
                } catch (RpcException e) {
                    dismissProgressDialog();
                    SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
                }
            }
        });

    }

    private void afterCheckCaptcha(MtopRegisterCheckMobileResponseData checkResponse) {
        dismissProgressDialog();
        // Re-enables the input and the region row first, which undoes the lock from
        // afterCountryCode whatever the outcome.
        mInputBox.setEnabled(true);
        mChoiceRegion.setEnabled(true);
        mInputBox.setEditable(true);
        if (checkResponse != null) {
            // On "SUCCESS" with a URL, the token is refreshed and the registration web page opens
            // with request code 13 and the site. Success without a URL records a monitor failure
            // and shows any message.
            if (TextUtils.equals(checkResponse.actionType, "SUCCESS")) {
                MtopRegisterReturnValue registerReturn = checkResponse.returnValue;
                if (registerReturn != null) {
                    mToken = checkResponse.returnValue.sessionId;
                    if (!TextUtils.isEmpty(registerReturn.url)) {
                        AppMonitorAdapter.commitSuccess("Page_Member_Register", "Register_GetRegURL");
                        Intent intent = new Intent(this, AliUserRegisterWebviewActivity.class);
                        intent.putExtra("UrlKey", registerReturn.url);
                        if (mRegistParam != null) {
                            intent.putExtra("site", mRegistParam.registSite);
                        }
                        startActivityForResult(intent, 13);
                    } else {
                        AppMonitorAdapter.commitFail("Page_Member_Register", "Register_GetRegURL", "0", "null");
                        if (!TextUtils.isEmpty(checkResponse.message)) {
                            toast(checkResponse.message, 3000);
                        }
                    }
                }
            } else if (TextUtils.equals(checkResponse.actionType, "ALERT")) {
                // On "ALERT", the dialog's button clears the number so another one can be entered.
                alert(checkResponse.message, getResources().getString(R.string.aliuser_change_mobile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        mInputBox.setText("");
                    }
                });
            } else if (!TextUtils.isEmpty(checkResponse.message)) {
                toast(checkResponse.message, 3000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when non-null. It is stored as a Serializable String, which is why
        // onRestoreInstanceState can read it back with getString.
        if (mToken != null) {
            outState.putSerializable("aliusersdk_register_token", mToken);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mToken = savedInstanceState.getString("aliusersdk_register_token");
        }
    }

}
