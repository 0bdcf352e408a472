/*
 * Shows the current account in a header: a circular avatar, plus either the user's name and title
 * or a login prompt. refresh reads the account from AccountManagerHolder. updateUserInfo then
 * chooses which text views show, and updateAvatar picks a cached, loaded or default portrait, each
 * path ending in setAvatarBitmap. onResume runs a non-forced refresh, so an already cached
 * portrait stops any reload. A tap anywhere on the inflated layout asks AccountActions to make
 * sure the user is logged in.
 */
package com.melnetro.android.core.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.PortraitManager;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.RoundedBitmapDrawable;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.TextViewUtils;

public class AccountHeaderView extends FrameLayout
        implements View.OnClickListener {
    private ImageView avatarView;
    private TextView userNameView;
    private TextView userTitleView;
    private TextView loginTitleView;

    public AccountHeaderView(Context context) {
        super(context);
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this FrameLayout as the attaching parent, so the returned root is this view
     * itself. All three constructors route here, so every inflation path gets the fonts and the
     * click handler.
     */
    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_account_header, this);

        avatarView = (ImageView) findViewById(R.id.account_portrait_imageview);
        userNameView = (TextView) findViewById(R.id.user_name);
        userTitleView = (TextView)findViewById(R.id.user_title);
        loginTitleView = (TextView) findViewById(R.id.user_login_title);

        TextViewUtils.applyYanSJWFont(userTitleView);
        TextViewUtils.applyYanSJWFont(userNameView);
        TextViewUtils.applyYanSJWFont(loginTitleView);

        rootView.setOnClickListener(this);
    }

    private View rootView;

    /**
     * Passing true makes updateAvatar request the portrait from the account's URI again, even when
     * a cached bitmap is already on screen.
     */
    public void refresh(boolean force) {
        Account account = AccountManagerHolder.getInstance().getCurrentAccount();
        updateUserInfo(account);
        updateAvatar(account, force);
    }

    public void onResume() {
        refresh(false);
    }

    private void updateUserInfo(Account account) {
        // Only a non-null third-party account counts as logged in. A null account or any other
        // kind shows the login title and hides the name and title views.
        boolean isLogin = account != null && account.isThirdPartyAccount();
        loginTitleView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        userNameView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        userTitleView.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        if (isLogin) {
            // A null or empty displayName becomes "", so the name view is cleared rather than
            // keeping an earlier user's text.
            String userName = TextUtils.isEmpty(account.displayName)
                ? "" : account.displayName;
            userNameView.setText(userName);
        }
    }

    private void updateAvatar(Account account, boolean force) {
        // The cached portrait is drawn at once. Without force the method stops here, so a load
        // from the URI happens only when nothing is cached or a refresh is forced.
        Bitmap portrait = PortraitManager.getInstance().getPortrait();
        if (portrait != null){
            setAvatarBitmap(portrait);
            if (!force) {
                return;
            }
        }

        // With no account, or with both URIs empty, portrait is either the cached bitmap or null,
        // and null falls back to the default head icon.
        if (account == null || (TextUtils.isEmpty(account.portraitUri)
                && TextUtils.isEmpty(account.portraitUri2))) {
            setAvatarBitmap(portrait);
            return;
        }

        // portraitUri wins whenever it is non-empty. For example, with portraitUri "" and
        // portraitUri2 "b", the load uses "b".
        String portraitUri = TextUtils.isEmpty(account.portraitUri)
                ? account.portraitUri2 : account.portraitUri;
        PortraitManager.getInstance().loadPortrait(portraitUri, new PortraitManager.PortraitCallback() {
            @Override
            public void onPortraitLoaded(Bitmap bitmap) {
                setAvatarBitmap(bitmap);
            }
        }, force);
    }

    /**
     * Any non-null bitmap is wrapped in a circular RoundedBitmapDrawable. A null bitmap, including
     * one handed to the load callback, shows icon_account_head instead.
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            RoundedBitmapDrawable rbd = new RoundedBitmapDrawable(getResources(), bitmap);
            rbd.setCircular(true);
            avatarView.setImageDrawable(rbd);
        } else {
            avatarView.setImageResource(R.drawable.icon_account_head);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only when OnSingleTapUtils.isSingleTap returns true for this click; otherwise the
        // tap is ignored.
        if (OnSingleTapUtils.isSingleTap()) {
            AccountActions.ensureLoggedIn(getContext());
        }
    }
}
