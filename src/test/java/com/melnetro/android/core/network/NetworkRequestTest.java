/*
 * Checks how NetworkRequest reads the server's response envelope. A success carries code "200" and
 * a JSON data payload; code "103001" for a logged-in user starts AccountInvalidTipActivity; status
 * "999" shows the envelope's message in the app's toast layout. The last case runs its own HTTP
 * server on a free port, so the response body is exactly the one the test writes.
 */
package com.melnetro.android.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.account.ui.AccountInvalidTipActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.LocalServerScreenTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest extends LocalServerScreenTest {

    @Test
    public void fetchReturnsTheEnvelopeData() throws Exception {
        StringResponseInfo info = NetworkRequest.fetchSyncWithParams(ApiUrls.getLoginUrl(),
                new HashMap<>(java.util.Collections.singletonMap("source", "0")));

        assertTrue(info.isSuccess());
        assertEquals("200", info.getCode());
        // getData returns the payload as a JSON string, parsed here to check its fields.
        JSONObject data = new JSONObject(info.getData());
        assertFalse(data.getString("token").isEmpty());
        assertEquals(0, data.getInt("source"));
    }

    @Test
    public void invalidSessionOfALoggedInUserOpensTheAccountTip() {
        // A third-party account synced with the server, whose session then ends at the server.
        AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder()
                .setLoginType(2).setOpenId("alipay-openid-7").build());
        Account account = AccountManagerHolder.getInstance().getAccount();
        HashMap<String, String> session = new HashMap<>();
        // The logout request carries the account's uid and session explicitly, ending that session
        // at the server while the app still holds the account locally.
        session.put("userId", account.uid);
        session.put("token", account.session);
        assertTrue(NetworkRequest.fetchSyncWithParams(ApiUrls.getLogoutUrl(), session).isSuccess());

        StringResponseInfo info = NetworkRequest.fetchSyncWithParams(ApiUrls.getUserBriefDataUrl(), new HashMap<String, String>());

        assertEquals("103001", info.getCode());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountInvalidTipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void status999ShowsItsMessageAsAToast() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer alertServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context on "/" answers every path, so the /v1/notice path only needs to lie under
        // it.
        alertServer.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"999\",\"message\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front; closing the response stream in try-with-resources
            // completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        alertServer.start();
        try {
            String url = "http://127.0.0.1:" + alertServer.getAddress().getPort() + "/v1/notice";
            StringResponseInfo info = NetworkRequest.fetchSyncWithParams(url, new HashMap<String, String>());

            assertEquals("999", info.getCode());
            // Runs the main looper so a toast posted to it is shown before the latest toast's text
            // view is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals("系统维护中", toastText.getText().toString());
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion fails.
            alertServer.stop(0);
        }
    }
}
