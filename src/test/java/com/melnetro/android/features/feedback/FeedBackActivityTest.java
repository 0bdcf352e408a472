/*
 * Checks the feedback screen with a logged-in account. The test first checks that FeedBackActivity
 * loads the server's /feedback? page and that the page holds a form with a content textarea. It
 * then posts two texts and one blank text to that address as form data. Finally it reads the
 * server's stored feedback and counts only the entries with this account's uid: exactly two must
 * be kept, in posting order, each with pf "145".
 */
package com.melnetro.android.features.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends LocalServerScreenTest {

    @Test
    public void thePageKeepsPostedFeedbackAndRefusesEmptyText() throws Exception {
        // A login is needed so the stored feedback carries this account's uid, which the filter
        // below relies on.
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder()
                .setLoginType(2).setOpenId("feedback-writer").build()).success);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        String url = shadowOf(((BrowserView) activity.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.root() + "/feedback?"));

        // The form has no action: the browser posts it to the page's own address.
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The page is fetched over HTTP because Robolectric's WebView does not load it.
            assertTrue(scanner.useDelimiter("\\A").next().contains("<form method=post><textarea name=content"));
        }
        assertEquals(200, post(url, "书架上的封面太小了"));
        assertEquals(200, post(url, "希望多一些恐龙的书"));
        // Whitespace-only content is answered with 400 and is not stored, as the count of two
        // below confirms.
        assertEquals(400, post(url, "  "));

        // The uid is read back from the account manager after the sync, so it is the id the server
        // saw.
        String uid = AccountManagerHolder.getAccountManager().getAccount().uid;
        List<String> kept = new ArrayList<>();
        // Only entries whose userId equals this account's uid are counted.
        for (JSONObject item : StubServer.state().feedback()) {
            if (uid.equals(item.getString("userId"))) {
                kept.add(item.getString("content"));
                assertEquals("145", item.getString("pf"));
            }
        }
        assertEquals(2, kept.size());
        // Index 1 holds the second text posted, which shows the server keeps the posting order.
        assertEquals("希望多一些恐龙的书", kept.get(1));
    }

    /**
     * Sends "content=" plus the URL-encoded text as a form body and returns the HTTP status.
     * getResponseCode returns a 400 as a number without throwing. URLEncoder turns spaces into
     * "+", so "  " is sent as "++".
     */
    private static int post(String url, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("content=" + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
