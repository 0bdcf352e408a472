/*
 * Runs its own stub server instead of the shared base class. The server uses a temporary copy of
 * the default data, in which the goods entry matching the replaced text has its stock lowered to
 * 1. One ordered test signs in with reading time, then exchanges 103 and fills in the address. It
 * exchanges 103 again to get the out-of-stock failure. Next it exchanges 101 but dismisses the
 * address dialog, so the following exchange fails and leads to the exchange history, where the
 * open order's address is filled in. Server state carries from step to step, and dialogs are read
 * through ShadowDialog.getLatestDialog, polled by waitFor.
 */
package com.mivatec.feature.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.main.R;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.mall.view.FillAddressView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsExchangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's goods with one bookmark (103) left, so a second exchange finds it sold out.
        Path data = Files.createTempDirectory("mall-data");
        // The default data is copied so that the stock edit below changes only this class's
        // server.
        Path origin = new File(StubServer.DEFAULT_DATA_DIR).toPath();
        try (Stream<Path> files = Files.walk(origin)) {
            // Files.walk lists a directory before its contents, so each subdirectory is created,
            // empty, before its files are copied into it; REPLACE_EXISTING overwrites anything
            // already there.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(origin.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path goods = data.resolve("goods.json");
        // replace changes every exact occurrence of the text. If the text is absent, the file is
        // written back unchanged and the sold-out assertions later fail.
        Files.write(goods, new String(Files.readAllBytes(goods), "UTF-8")
                .replace("\"delivery\": \"包邮寄送\", \"stock\": 20", "\"delivery\": \"包邮寄送\", \"stock\": 1").getBytes("UTF-8"));
        // Port 0 lets the system choose a free port, and StubServer.root() then gives the base
        // that both the API and web roots are set to through system properties.
        StubServer.start(0, data.toFile());
        System.setProperty("mivatec.api.root", StubServer.root());
        System.setProperty("mivatec.web.root", StubServer.root());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void exchangeThenSoldOutThenAddressNeeded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signing in with reading time comes first, because every exchange below is made by this
        // account.
        logInWithScore();

        // 103 (30 points, the last one): exchanged, then the address filled in the dialog.
        GoodsDetailActivity page = openProduct(app, "103");
        page.findViewById(R.id.goods_button_exchange).performClick();
        // The exchange opens the address dialog, and fillAddress waits for it, commits the form
        // and waits for the success dialog.
        fillAddress(app);

        // 103 again: the server answers out of stock; the button turns to "sold out".
        TextView exchange = page.findViewById(R.id.goods_button_exchange);
        exchange.performClick();
        // The title is compared on each poll, and latestText yields an empty string until a
        // showing dialog has that title.
        waitFor(() -> latestTitle().equals(app.getString(R.string.exchange_fail)));
        assertEquals("库存不足", latestText(R.id.dialog_message));
        // After the failure the button must be disabled and its text replaced by the sold-out
        // string.
        assertFalse(exchange.isEnabled());
        assertEquals(app.getString(R.string.goods_sale_out), exchange.getText().toString());

        // 101 exchanged but its address left open; the next exchange sends to the history.
        GoodsDetailActivity signed = openProduct(app, "101");
        signed.findViewById(R.id.goods_button_exchange).performClick();
        // The address dialog appearing shows the exchange went through, and dismissing it leaves
        // that order without an address.
        waitFor(() -> findAddressView() != null);
        ShadowDialog.getLatestDialog().dismiss();
        signed.findViewById(R.id.goods_button_exchange).performClick();
        waitFor(() -> latestTitle().equals(app.getString(R.string.exchange_fail)));
        // On this failure the dialog's positive button must start ExchangedHistoryActivity, which
        // is built below from the recorded intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent next = shadowOf(signed).getNextStartedActivity();
        assertEquals(ExchangedHistoryActivity.class.getName(), next.getComponent().getClassName());

        // The history lists both orders, newest first; the open one takes its address there.
        ListView orders = Robolectric.buildActivity(ExchangedHistoryActivity.class, next).setup().visible().get()
                .findViewById(R.id.exchanged_history_listview);
        waitFor(() -> orders.getChildCount() == 2);
        // The first row is the 101 order left open and must show its fill-address control, while
        // the 103 order, already filled in, must hide it.
        View open = orders.getChildAt(0).findViewById(R.id.exchange_item_fill_address);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.GONE, orders.getChildAt(1).findViewById(R.id.exchange_item_fill_address).getVisibility());
        open.performClick();
        fillAddress(app);
        // Once the address is committed from the history, the row's fill-address control must be
        // gone.
        assertEquals(View.GONE, open.getVisibility());
    }

    private static void fillAddress(Application app) throws Exception {
        // A one-element array holds the view found inside the lambda, because a lambda cannot
        // assign a local variable.
        final FillAddressView[] editor = new FillAddressView[1];
        waitFor(() -> (editor[0] = findAddressView()) != null);
        ((EditText) editor[0].findViewById(R.id.fill_address_name)).setText("王小明");
        ((EditText) editor[0].findViewById(R.id.fill_address_phone)).setText("13800138000");
        ((EditText) editor[0].findViewById(R.id.fill_address_email)).setText("xm@example.com");
        ((EditText) editor[0].findViewById(R.id.fill_address_detail)).setText("北京市海淀区中关村大街一号");
        // Committing is checked by waiting for the success dialog's title and not by reading the
        // form back.
        editor[0].findViewById(R.id.fill_address_commit).performClick();
        waitFor(() -> latestTitle().equals(app.getString(R.string.address_commit_success)));
    }

    private static GoodsDetailActivity openProduct(Application app, String id) throws Exception {
        // The product page is reached through the same scheme link SchemeRouter handles from
        // outside, and the test builds the activity it started.
        SchemeRouter.route(app, Uri.parse("mivatec://nav/product?id=" + id));
        Intent intent = shadowOf(app).getNextStartedActivity();
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // The page is returned only once its bottom container is visible, so the exchange button
        // can be clicked straight away.
        waitFor(() -> page.findViewById(R.id.goods_bottom_container).getVisibility() == View.VISIBLE);
        return page;
    }

    /** A third-party account signed in on the server, with three days of reading (198 points). */
    private static void logInWithScore() throws Exception {
        Account account = new Account.AccountBuilder().setLoginType(2).setOpenId("mall-reader")
                .setDisplayName("小明").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
        // Times are epoch seconds: start is three days before now, and the three records begin one
        // day apart and each last 3600 seconds. For example, with now at 1,000,000 s, they start
        // at 740,800, 827,200 and 913,600.
        long day = 24 * 3600;
        long start = System.currentTimeMillis() / 1000 - 3 * day;
        Map<String, String> params = new HashMap<>();
        params.put("data", "[{\"bookId\":1,\"records\":["
                + "{\"type\":1,\"startTime\":" + start + ",\"duration\":3600},"
                + "{\"type\":1,\"startTime\":" + (start + day) + ",\"duration\":3600},"
                + "{\"type\":1,\"startTime\":" + (start + 2 * day) + ",\"duration\":3600}]}]");
        // The records are posted to the duration sync URL with the signed-in account, and the
        // request must report success.
        assertTrue(NetworkRequest.fetchSyncWithParams(ApiUrls.getDurationSyncUrl(), params).isSuccess());
    }

    private static FillAddressView findAddressView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog exists or the latest one is not showing, which keeps
        // waitFor polling.
        return dialog == null || !dialog.isShowing() ? null : findAddress(dialog.getWindow().getDecorView());
    }

    private static FillAddressView findAddress(View view) {
        if (view instanceof FillAddressView) {
            return (FillAddressView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FillAddressView found = findAddress(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String latestTitle() {
        return latestText(R.id.dialog_title);
    }

    private static String latestText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as absent, so an old dialog's text is not read after it
        // closes.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Checks the condition before each wait. While it is false, the loop fails with "timed out"
     * once five seconds have passed, then idles the main looper and sleeps 20 ms. Exceptions
     * thrown by the condition end the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
