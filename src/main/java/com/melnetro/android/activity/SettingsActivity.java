/*
 * Builds a settings list with feedback, clear cache and about entries, and adds a logout footer
 * only for a logged-in user. On create it starts a cache size scan, and the scan's callback
 * enables or disables the clear cache item. Clearing shows a spinner on that item, waits for the
 * clear callback and then resets the item. Logout checks the network and asks for confirmation in
 * a dialog, then stops the current user's downloads and asks the account manager to log out. On
 * success it closes every HomeActivity and opens the login page, and the login result relaunches
 * the main screen.
 */
package com.melnetro.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.history.HistorySyncRequest;
import com.mivatec.feature.home.personal.feedback.FeedBackActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.preference.Preference;
import com.melnetro.android.app.preference.PreferenceActivity;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.ui.drawable.LoadingDrawable;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.WeakReferenceWrapper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity implements View.OnClickListener,
        Preference.OnPreferenceClickListener {

    private static final String ITEM_FEED_BACK = "item_feed_back";
    private static final String ITEM_ABOUT = "item_about";
    private static final String ITEM_CLEAR_CACHE = "item_clear_cache";

    /**
     * True from the start of a clear until its delayed reset runs, and blocks a second clear
     * meanwhile.
     */
    private boolean clearingCache;
    /**
     * Last known cache size, never below zero. It starts at 0, so the clear cache item does
     * nothing until a scan reports a positive size.
     */
    private long cacheSize;
    /**
     * Kept in a field while the scan is given only the wrapped form, so this activity holds a
     * reference to the callback.
     */
    private com.melnetro.android.ui.ResultCallback<Long> cacheSizeCallback;
    private Preference clearCachePreference;

    private boolean enabled = true;

    /**
     * Both logout callbacks are kept in fields so the activity holds them while the account
     * manager works.
     */
    private OnLoginResultListener logoutListener;
    private com.melnetro.android.ui.ResultCallback<Account> logoutCallback;
    /**
     * Null unless the user was logged in when the view was built, and onClick compares the clicked
     * view against it.
     */
    private TextView logoutButton;
    /**
     * Built on the first logout request and reused after that.
     */
    private AlertDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cacheSizeCallback = new com.melnetro.android.ui.ResultCallback<Long>() {
            @Override
            public void onResult(int code, String msg, Long cache) {
                // The scan may finish after the activity is destroyed, or before createPreferences
                // has made the item, and in either case the result is dropped.
                if ((hasDestroy()) || clearCachePreference == null) {
                    return;
                }
                // Only code 1 with a value counts. For example, code 1 with 4096 gives 4096, while
                // any other code or a null value gives 0, which disables the item.
                long cacheSize = (code == 1 && cache != null) ? cache : 0;
                updateCacheSize(cacheSize);
            }
        };

        com.melnetro.android.utils.CacheUtils.scanCacheSize(WeakReferenceWrapper.wrap(cacheSizeCallback));

        setActionBarTitle("");
        setActionBarBackgroundColor(getResources().getColor(R.color.bg_color_default_img));
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container here.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_setting_about, null);
        TextView feedbackTitle = (TextView) headerView.findViewById(R.id.feedback_title);
        TextViewUtils.applyYanSJWFont(feedbackTitle);
        setCustomHeaderView(headerView);

        AccountService accountService = AccountManagerHolder.getAccountManager();
        // The logout footer exists only if the user is logged in at this moment, and logging in
        // later while this screen is open does not add it.
        if (accountService.isLoggedIn()) {
            Resources mResource = getResources();
            logoutButton = new TextView(this);
            logoutButton.setText(mResource.getString(R.string.logout));
            logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // The pixel dimension is truncated to an int for the layout height, so 44.6 becomes
            // 44.
            float buttonHeigh = mResource.getDimension(R.dimen.height_button_setting);
            logoutButton.setTextColor(mResource.getColor(R.color.text_color_dialog_sheet_ok));
            logoutButton.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) buttonHeigh);
            logoutButton.setLayoutParams(layoutParams);
            logoutButton.setOnClickListener(this);
            setCustomFooterView(logoutButton);
        }
    }

    @Override
    protected List<Preference> createPreferences() {
        // Starts an update check every time the list is built, separately from the items.
        com.melnetro.android.features.update.UpdateManager.getInstance().checkUpdate();

        List<Preference> preferences = new ArrayList<Preference>();

        // Items appear in list order: feedback, clear cache, about. Their keys must match the
        // cases in onPreferenceClick.
        preferences.add(new Preference(this, ITEM_FEED_BACK).setClickListener(this)
                .setShowDividers(true).setPrimaryDivider(true).setTitle(getString(R.string.feedback)));

        // Kept in a field so the scan callback and updateCacheSize can switch its click listener,
        // and it shows no right arrow.
        clearCachePreference = new Preference(this, ITEM_CLEAR_CACHE).setClickListener(this)
                .setShowDividers(true).setPrimaryDivider(true).setTitle(getString(R.string.clear_cache))
                .setShowRightArrow(false);
        preferences.add(clearCachePreference);

        preferences.add(new Preference(this, ITEM_ABOUT).setClickListener(this)
                .setShowDividers(true).setPrimaryDivider(true).setTitle(getString(R.string.about)));

        return preferences;
    }

    @Override
    public void onClick(View view) {
        // Returns early when OnSingleTapUtils.isSingleTap reports false, so a rejected tap neither
        // opens the dialog nor records the event.
        if (!OnSingleTapUtils.isSingleTap()) {
            return;
        }

        if (view == logoutButton) {
            showLogoutDialog();
            WaRecordApi.record("379", "2339");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A rejected tap returns false, and any accepted tap returns true, even for an unknown
        // key.
        if (!OnSingleTapUtils.isSingleTap()) {
            return false;
        }

        String action = null;
        String extra = preference.getKey();
        // getKey must not return null, because a switch on a null String throws
        // NullPointerException.
        switch (extra) {
            case ITEM_FEED_BACK:
                action = "2334";
                ActivityUtils.startActivitySafely(this, new Intent(this, FeedBackActivity.class));
                ActivityUtils.setPendingTransitionLeftRight();
                break;
            case ITEM_ABOUT:
                action = "2337";
                ActivityUtils.startActivitySafely(this, new Intent(this, AboutActivity.class));
                ActivityUtils.setPendingTransitionLeftRight();
                break;
            case ITEM_CLEAR_CACHE:
                action = "2336";
                // clearCache ignores the request when the size is zero or a clear is running, but
                // the event below is still recorded.
                clearCache();
                break;
            default:
                break;
        }
        // Only the three known keys set an action, so an unknown key records nothing.
        if (!TextUtils.isEmpty(action)) {
            WaRecordApi.record("379", action);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingView();
    }

    private void updateCacheSize(long cacheSize) {
        // Negative sizes are clamped to 0, so -1 becomes 0.
        this.cacheSize = Math.max(0, cacheSize);

        if (clearCachePreference != null) {
            // A zero size removes this activity as the item's click listener, and a positive size
            // sets it again.
            if (this.cacheSize <= 0) {
                clearCachePreference.setClickListener(null);
            } else {
                clearCachePreference.setClickListener(this);
            }
        }
    }

    /**
     * Switches the item between a busy state and its normal state, and returns the same preference
     * for chaining, or null when given null.
     */
    private Preference updateClearCacheItem(Preference preference, boolean updating) {
        if (preference == null) {
            return null;
        }

        // In the busy state a small loading drawable replaces the red point, the arrow is hidden
        // and clicks are removed. The bind listener starts the drawable's animation each time the
        // row is bound.
        if (updating) {
            preference.setRedPointResId(0)
                    .setRedPointDrawable(LoadingDrawable.getMaterialSmall(this))
                    .setShowRightArrow(false)
                    .setBindListener(new Preference.OnPreferenceBindListener() {
                        @Override
                        public void onPreferenceBind(Preference preference, View view) {
                            UIUtils.startAnimatable(view.findViewById(R.id.preference_content_right_red_point));
                        }
                    })
                    .setClickListener(null);
        } else {
            // In the normal state the drawable and bind listener are cleared and the click
            // listener is restored, while the arrow setting is left as it is.
            preference.setRedPointResId(0)
                    .setRedPointDrawable(null)
                    .setBindListener(null)
                    .setClickListener(this);
        }

        return preference;
    }

    private void clearCache() {
        // Runs only when the known size is positive and no clear is in progress, and otherwise
        // does nothing.
        if (cacheSize > 0 && !clearingCache) {
            clearingCache = true;

            final Preference preference = findPreference(ITEM_CLEAR_CACHE);
            if (preference != null) {
                // Chaining works here because a non-null preference is returned unchanged, and the
                // right text is emptied while the item is busy.
                updateClearCacheItem(preference, true).setRightText("");
            }

            com.melnetro.android.utils.CacheUtils.clearCache(new com.melnetro.android.ui.ResultCallback<Boolean>() {
                // Set when the callback object is built, just before clearCache starts, so it
                // measures how long the clear took.
                private long startTime = System.currentTimeMillis();

                @Override
                public void onResult(int code, String msg, Boolean data) {
                    // After destroy nothing is scheduled, and clearingCache then stays true.
                    if (hasDestroy()) {
                        return;
                    }

                    // A fast result waits a fixed 500 ms and a slow one waits none. A clear that
                    // took 200 ms stays busy about 700 ms, while one that took 800 ms is reset at
                    // once.
                    long delay = System.currentTimeMillis() - startTime > 500 ? 0 : 500;
                    MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restore first and then call updateCacheSize(0). The zero size
                            // removes the click listener that the restore just set, so the item
                            // ends up with no click listener.
                            updateClearCacheItem(findPreference(ITEM_CLEAR_CACHE), false);
                            showToast(getString(R.string.setting_clear_cache_success));
                            updateCacheSize(0);
                            // Cleared last, after the item has been restored.
                            clearingCache = false;
                        }
                    }, delay);
                }
            });
        }
    }

    private void showLogoutDialog() {
        // Without a network the dialog is never shown, and only a toast appears.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.account_logout_no_network));
            return;
        }

        // The first time, the dialog is built and shown in one chain, and later requests reuse it.
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.account_logout_dialog_title))
                    .setMessage(getResources().getString(R.string.account_logout_dialog_confirm))
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                    .setPositiveButton(getResources().getString(R.string.logout),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Logout starts only from the positive button, and the
                                    // negative button just closes the dialog.
                                    performLogout();
                                }
                            }).show();

            // Sync read history before logout.
            new TaskManager("before logout: sync read history task")
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object o) {
                            // Runs on a work thread, and only when the dialog is first built.
                            // Showing the reused dialog again does not sync a second time.
                            new HistorySyncRequest().sync();
                            return null;
                        }
                    })
                    .execute();
        } else {
            logoutDialog.show();
        }
    }

    private void performLogout() {
        // The loading dialog stays until the account callback runs, which returns early if the
        // activity is already destroyed.
        showLoadingDialog();
        // The current user's downloads are stopped before the account changes.
        BookDownloadManager.getInstance().stopAllForCurrentUser();

        logoutListener = new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Any login result code relaunches the main screen and closes settings.
                HomeActivity.launchMain(SettingsActivity.this);
                finish();
            }
        };

        logoutCallback = new com.melnetro.android.ui.ResultCallback<Account>() {
            @Override
            public void onResult(int code, String msg, Account account) {
                if (hasDestroy()) {
                    return;
                }

                dismissLoadingDialog();

                // Code 1 is success. Any other code shows the given message, or the default
                // failure text when the message is empty.
                if (code == 1) {
                    LoginParams params = new LoginParams.Builder2().build();
                    // Every HomeActivity in the stack is finished before the login page opens.
                    for (Activity a : ActivityStackManager.getActivityStack()) {
                        if (a instanceof HomeActivity) {
                            a.finish();
                        }
                    }
                    // The listener is passed directly here, not through WeakReferenceWrapper.
                    AccountManagerHolder.getAccountManager().loginWithListener(SettingsActivity.this, params, logoutListener);
                } else {
                    String message = (TextUtils.isEmpty(msg)) ? getString(R.string.account_logout_fail) : msg;
                    showToast(message);
                }

                if (AppConfig.DEBUG) {
                    LogUtils.d("TR", "logout " + (code == 1 ? "success" : "fail"));
                }
            }
        };
        // Called with a null first argument and the wrapped callback, and the result arrives in
        // logoutCallback.
        AccountManagerHolder.getAccountManager().loginBySource(null, WeakReferenceWrapper.wrap(logoutCallback));
    }
}
