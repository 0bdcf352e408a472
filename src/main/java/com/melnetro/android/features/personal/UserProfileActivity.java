/*
 * Screen for completing the signed-in user's profile, showing nickname, gender and an account
 * header. onCreate first marks the screen as needing login and finishes early if a login is still
 * in progress. Otherwise it binds the views, hides the gender button, applies the same size and
 * zero padding to both image buttons, and registers an account listener. It then fills the fields
 * from the current account. The listener and onResume both refresh the header view, and onDestroy
 * removes the listener that onCreate added.
 */
package com.melnetro.android.features.personal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.ui.AccountHeaderView;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.UIUtils;

/**
 * 完善用户资料的界面
 */
public class UserProfileActivity extends ActionBarActivity implements
        View.OnClickListener {
    // 0：男生， 1：女生， 2：保密
    private static final String[] genderOptions = new String[]{"男", "女", "保密"};

    // accountInfo
    private Account account;
    private AccountHeaderView headerView;

    // 昵称
    private TextView nickNameText;
    private EditText nickNameEdit;
    private ImageView deleteButton;

    // 性别
    private TextView genderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        setHasNeedLogin(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Returning here skips view binding, listener registration and loadUserInfo, so headerView
        // and the other view fields stay null.
        if (isLoggingIn()) {
            finish();
            return;
        }

        nickNameText = (TextView) this.findViewById(R.id.nick_name_text);
        nickNameEdit = (EditText) this.findViewById(R.id.nick_name_edit);
        deleteButton = (ImageView) this.findViewById(R.id.btn_username_delete);
        genderText = (TextView) this.findViewById(R.id.gender);

        headerView = (AccountHeaderView) this.findViewById(R.id.header_view);

        genderText.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        ImageView changeGenderButton = (ImageView) this
                .findViewById(R.id.btn_change_gender);
        UIUtils.setViewVisibility(changeGenderButton, View.INVISIBLE);

        // Both buttons get the same size values and, below, zero padding, so they are laid out
        // alike.
        UIUtils.updateSize(changeGenderButton, 0, -99999);
        UIUtils.updateSize(deleteButton, 0, -99999);
        UIUtils.updatePadding(changeGenderButton, 0, 0, 0, 0);
        UIUtils.updatePadding(deleteButton, 0, 0, 0, 0);

        // Registered only after headerView is bound, because the listener refreshes it; onDestroy
        // unregisters it to stop the manager calling back into a destroyed activity.
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);

        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null check covers the early-finish path in onCreate, where headerView was never
        // assigned.
        if (headerView != null) {
            headerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
    }

    /**
     * Field initializer, so the listener object exists before onCreate registers it and before
     * onDestroy removes it.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldAccountInfo,
                                     @NonNull Account newAccountInfo) {
            if (headerView != null) {
                headerView.refresh(true);
            }
        }
    };

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {
    }

    private void loadUserInfo() {
        // Reached only after isLoggingIn() returned false; the lines below read fields of the
        // account without a null check.
        account = AccountManagerHolder.getInstance().getCurrentAccount();

        nickNameText.setText(account.displayName);
        // The label and the edit box start with the same display name.
        nickNameEdit.setText(account.displayName);
        genderText.setText(account.gender);

        setEditMode(false);
    }

    private void setEditMode(boolean isEditMode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
    }
}
