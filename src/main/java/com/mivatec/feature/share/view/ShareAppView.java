/*
 * Shows an app-recommendation card whose title greets the current account, and exposes its content
 * view as the view to share. It has nothing to load: parseData returns null, and onDataLoaded
 * ignores its argument, refreshes the title and reports completion through prepareListener. The
 * shared text is always empty.
 */
package com.mivatec.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;

public class ShareAppView extends ShareBaseView {

    private Context mContext;
    private TextView titleView;

    public ShareAppView(Context context) {
        this(context, null);
    }

    public ShareAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected Object parseData(Intent data) {
        return null;
    }

    @Override
    protected void onDataLoaded(Object Data) {
        updateTitle();
        prepareListener.onLoadFinish();
    }

    @Override
    public View getShareView() {
        return getContentView();
    }

    @Override
    public String getShareContent() {
        return "";
    }

    private void initView() {
        // Inflates into this view itself, so findViewById on this finds the title and content
        // views.
        LayoutInflater.from(mContext).inflate(R.layout.md_share_app, this);
        titleView = (TextView) findViewById(R.id.title_name);
        TextViewUtils.applyYanSJWFont(titleView);
    }

    public void updateTitle() {
        Account account = AccountManagerHolder.getInstance().getCurrentAccount();
        String userName = StringUtils.optVal(account.displayName, account.username);
        // Falls back to the generic title both when no name is available and for any account that
        // is not third-party, even if that account has a name.
        if (TextUtils.isEmpty(userName) || !account.isThirdPartyAccount()) {
            titleView.setText(getResources().getString(R.string.recommend_app_empty));
        } else {
            titleView.setText(getResources().getString(R.string.recommend_app, userName));
        }
    }

    public View getContentView() {
        return findViewById(R.id.share_book_scroll_content_view);
    }
}
