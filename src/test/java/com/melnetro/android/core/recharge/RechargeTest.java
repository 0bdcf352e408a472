package com.melnetro.android.core.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.melnetro.android.activity.RechargeHistoryActivity;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.buy.balance.BalanceUtils;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.recharge.activity.RechargeModeActivity;
import com.melnetro.android.core.recharge.activity.RechargePriceActivity;
import com.melnetro.android.core.recharge.flow.RechargeResult;
import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.core.recharge.pay.OnRechargeResultListener;
import com.melnetro.android.core.recharge.pay.RechargeManager;
import com.melnetro.android.core.recharge.remote.PayInfoFetcher;
import com.melnetro.android.main.R;

import com.mivatec.feature.LocalServerScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Walks the recharge flow across its screens against the local server with request encryption off,
 * then checks that the recharge history page lists an order the test creates. Each screen is built
 * from the intent its predecessor started, and waitFor watches for the server data that fills each
 * grid before any tap. The first test ends in a cancelled payment and checks the result code and
 * the unchanged balance. The second opens the history while signed in and follows its bottom bar
 * back into recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends LocalServerScreenTest {

    @After
    public void encryptAgain() {
        // setEncryptOn is a static switch, so it is restored after every test, passed or failed,
        // to keep later tests encrypting.
        RequestParamBuilder.setEncryptOn(true);
    }

    /**
     * Polls every 10 ms for up to five seconds, running the main looper between checks, then
     * asserts the condition so a timeout fails right here.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Taps an item after a pause, as the grids drop taps that follow too closely. */
    private static void clickItem(GridView grid, int position) {
        // Advancing the looper clock by one second puts the tap past the grids' minimum gap
        // between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt counts visible children, so position equals the adapter position only while
        // the grid shows its first item at the top, as a freshly built grid does.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void alipayRechargeEndsUnpaidAndTheBalanceStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder()
                .setLoginType(2).setOpenId("alipay-openid-5").build());
        float balance = BalanceUtils.getBalance();
        // The AES key is hidden in the absent native library: requests go out plain, as the
        // developer screen's encryption switch sends them.
        RequestParamBuilder.setEncryptOn(false);
        final float[] requested = {-1};
        // -1 means no answer yet and -2 a failed request; the wait passes only once the server
        // reports the same balance the app already holds.
        BalanceUtils.requestBalance((success, value) -> requested[0] = success ? value : -2);
        waitFor(() -> requested[0] == balance);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final RechargeResult[] result = {null};
        // The listener is read only at the end, after both recharge screens have been backed out
        // of.
        RechargeManager.getInstance().recharge(caller, new OnRechargeResultListener() {
            @Override
            public void onResult(RechargeResult rechargeResult) {
                result[0] = rechargeResult;
            }
        });
        Intent modeIntent = shadowOf(caller).getNextStartedActivity();
        RechargeModeActivity modeActivity = Robolectric.buildActivity(RechargeModeActivity.class, modeIntent).setup().get();
        final GridView modeGrid = modeActivity.findViewById(R.id.recharge_mode_gridview);
        // The server's modes and prices (recharge.json) replace the preset ones: Alipay gives 10% more.
        waitFor(() -> modeGrid.getAdapter() != null
                && "多送10%".equals(((PayMode) modeGrid.getAdapter().getItem(0)).getPrompt()));
        // The first mode is the one carrying the server's prompt waited for above.
        clickItem(modeGrid, 0);

        Intent priceIntent = shadowOf(modeActivity).getNextStartedActivity();
        assertEquals(RechargePriceActivity.class.getName(), priceIntent.getComponent().getClassName());
        RechargePriceActivity priceActivity = Robolectric.buildActivity(RechargePriceActivity.class, priceIntent).setup().get();
        final GridView priceGrid = priceActivity.findViewById(R.id.recharge_price_gridview);
        // Waits until the server's price list fills the grid, then taps its first item.
        waitFor(() -> priceGrid.getAdapter() != null
                && "660".equals(((RechargeItem) priceGrid.getAdapter().getItem(0)).getPpDou()));
        clickItem(priceGrid, 0);
        // The server makes the order; the Alipay stand-in answers that the user cancelled.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(app.getString(R.string.pay_cancel), toastText.getText().toString());
        // The cancelled payment does not close the price screen.
        assertFalse(priceActivity.isFinishing());
        priceActivity.onBackPressed();
        modeActivity.onBackPressed();
        waitFor(() -> result[0] != null);
        // Result code 0 is what the listener gets once the cancelled recharge is backed out of,
        // and the balance must equal the one read at the start.
        assertEquals(0, result[0].getResultCode());
        assertEquals(balance, BalanceUtils.getBalance(), 0f);
    }

    @Test
    public void signedInTheRechargeHistoryListsTheUsersOrderAndItsBarOpensRecharge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder()
                .setLoginType(2).setOpenId("alipay-openid-6").build());
        RequestParamBuilder.setEncryptOn(false);
        // Creates an order at the server directly so its id can be looked for in the history page.
        String orderId = new PayInfoFetcher().fetchPayInfo(app, "1", "6").getResult().getOrderId();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeHistoryActivity.start(caller);
        // The history intent is taken from the caller's queue of started activities.
        RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Signed in, no login page is opened over the history.
        assertNull(shadowOf(app).getNextStartedActivity());
        String url = shadowOf(((BrowserView) history.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl();
        // The "\A" delimiter matches only the start of input, so next() returns the whole page as
        // one string.
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            assertTrue(scanner.useDelimiter("\\A").next().contains("订单 " + orderId));
        }

        // Tapping the bottom bar is expected to start RechargeModeActivity from the history
        // screen.
        history.findViewById(R.id.bottom_view_container).performClick();
        assertEquals(RechargeModeActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
