// Stand-in for the Ali user SDK's TaoUrlSpan (not served): a link that opens its page in the SDK's web page.
package com.ali.user.mobile.register.old;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.ali.user.mobile.webview.WebViewActivity;

public class TaoUrlSpan extends URLSpan {

    public TaoUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("UrlKey", getURL()));
    }
}
