/*
 * Drives the login screen and the logout call in Robolectric against the local server of
 * LocalServerScreenTest, checking both the app's account state and the server's answers
 * afterwards. Asynchronous callbacks write into one-element arrays, and waitFor runs the main
 * looper until they do. One test skips login to get an anonymous account; the other ends a synced
 * account's session and replays its old token.
 */
package com.melnetro.android.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.ResultCallback;
import com.mivatec.feature.ApiUrls;

import com.mivatec.feature.LocalServerScreenTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LocalServerScreenTest {

    @Before
    public void startWithoutAccount() {
        // The manager outlives a test (a static), its stored account does not.
        AccountManagerHolder.getAccountManager().updateAccount(null);
    }

    /**
     * Polls the condition for up to five seconds, running queued main-looper work and sleeping 10
     * ms between checks so callbacks posted to the main thread can run. At the deadline it returns
     * even if the condition is still false, leaving the assertions after it to report the timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean serverKnowsSession() {
        // The map is empty, so the test itself adds no session to this request.
        return NetworkRequest.fetchSyncWithParams(ApiUrls.getUserBriefDataUrl(), new HashMap<String, String>()).isSuccess();
    }

    @Test
    public void skipActivatesAnAnonymousAccountWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous listener can only write into an array it captures; Integer.MIN_VALUE marks
        // that it has not been called yet.
        final int[] result = {Integer.MIN_VALUE};
        AccountManagerHolder.getAccountManager().login(app, null, new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                result[0] = resultCode;
            }
        });
        // login starts LoginActivity instead of building it, so the test takes the started intent
        // and builds the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        activity.findViewById(R.id.jump_login).performClick();
        // The result code and listener checks below depend on the activity having finished.
        waitFor(() -> activity.isFinishing());

        assertEquals(OnLoginResultListener.SUCCESS, result[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BaseAccountManager manager = AccountManagerHolder.getInstance();
        assertTrue(manager.isActivated());
        assertFalse(manager.isLoggedIn());
        assertTrue(serverKnowsSession());
    }

    @Test
    public void logoutEndsTheSessionAndLeavesAnInvalidAccount() throws Exception {
        AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder()
                .setLoginType(3).setOpenId("weibo-openid-9").build());
        assertTrue(AccountManagerHolder.getInstance().isLoggedIn());
        final String oldSession = AccountManagerHolder.getInstance().getAccount().session;

        // Zero means no callback yet; the wait ends on any value the callback writes.
        final int[] status = {0};
        AccountManagerHolder.getAccountManager().loginBySource(null, new ResultCallback<Account>() {
            @Override
            public void onResult(int what, String message, Account data) {
                status[0] = what;
            }
        });
        waitFor(() -> status[0] != 0);

        // 1 is the value the callback reports here, after which the account is neither logged in
        // nor activated.
        assertEquals(1, status[0]);
        assertFalse(AccountManagerHolder.getInstance().isLoggedIn());
        assertFalse(AccountManagerHolder.getInstance().isActivated());
        // The old token no longer opens a session at the server.
        HashMap<String, String> params = new HashMap<>();
        params.put("tk", oldSession);
        assertEquals("103001", NetworkRequest.fetchSyncWithParams(ApiUrls.getUserBriefDataUrl(), params).getCode());
    }
}
