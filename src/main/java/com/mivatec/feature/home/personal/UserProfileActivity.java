/*
 * Shows the current account's nickname and gender under an account header, and requires a
 * logged-in user. If isLoggingIn reports true after the base onCreate, the activity finishes
 * before any view or listener is set up. Otherwise it adds an account listener that refreshes the
 * header, and removes it in onDestroy.
 */
package com.mivatec.feature.home.personal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.ui.AccountHeaderView;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.UIUtils;

/**
 * 用户详细信息页
 */
public class UserProfileActivity extends ActionBarActivity implements View.OnClickListener {
    private Account account;
    private TextView nickNameText;
    private EditText nickNameEdit;
    private AccountHeaderView headerView;
    private TextView genderText;
    private ImageView deleteButton;
    private static final String[] genders = {"男","女","保密"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 个人信息页需要先登录才能显示
        setHasNeedLogin(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The early return leaves headerView null, so onResume's null check skips it. The account
        // listener is also never added on this path.
        if (isLoggingIn()) {
            finish();
            return;
        }
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        deleteButton = (ImageView) findViewById(R.id.btn_username_delete);
        genderText = (TextView) findViewById(R.id.gender);
        headerView = (AccountHeaderView) findViewById(R.id.header_view);
        genderText.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ImageView changeGenderBtn = (ImageView) findViewById(R.id.btn_change_gender);
        // 将这两个View设为不可见，并缩小其尺寸、清空内边距
        UIUtils.setViewVisibility(changeGenderBtn, View.INVISIBLE);
        UIUtils.updateSize(changeGenderBtn, 0, -99999);
        UIUtils.updateSize(deleteButton, 0, -99999);
        UIUtils.updatePadding(changeGenderBtn, 0, 0, 0, 0);
        UIUtils.updatePadding(deleteButton, 0, 0, 0, 0);
        // Added only when the activity did not finish early; removed again in onDestroy.
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
        loadAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {

    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {

    }

    private void loadAccountInfo() {
        // 获取账号信息
        account = AccountManagerHolder.getInstance().getCurrentAccount();
        //设置昵称
        String nickName = account.displayName;
        nickNameText.setText(nickName);
        // The nickname fills both the read-only text and the edit field, so the two agree when
        // editing starts.
        nickNameEdit.setText(nickName);
        //设置性别
        String gender = account.gender;
        // The gender string from the account is shown as stored.
        genderText.setText(gender);
        setGenderEditable(false);
    }

    private void setGenderEditable(boolean isEditable) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Created with the activity instance, before onCreate, so it already exists when onCreate
     * registers it.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldAccount,
                                                 @NonNull Account newAccount) {
            // headerView is null if onCreate returned early.
            if (headerView != null) {
                headerView.refresh(true);
            }
        }
    };

}
