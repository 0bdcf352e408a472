// Stand-in for the Ali user SDK's AliUserRegisterWebviewActivity (not served): the web registration page of
// the "UrlKey" extra.
package com.ali.user.mobile.webview;

public class AliUserRegisterWebviewActivity extends WebViewActivity {
}
