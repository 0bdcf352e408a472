/*
 * Opens the in-app browser on the contract page, checks that a new intent loads another URL in the
 * same WebView, then calls the "app" JavaScript bridge directly to read the network type and copy
 * text to the clipboard. A connected Wi-Fi network is made active first, because the bridge's
 * network answer is asserted as "wifi".
 */
package com.melnetro.android.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.main.R;
import com.mivatec.feature.ApiUrls;

import com.mivatec.feature.LocalServerScreenTest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends LocalServerScreenTest {

    @Test
    public void loadsThePageAndTheAppBridgeAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        BrowserActivity.startBrowserWithTitle(app, ApiUrls.getContractUrl(), "用户协议");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity activity = controller.get();

        WebView webView = ((BrowserView) activity.findViewById(R.id.browser_view)).getWebView();
        // Only the prefix is checked, so anything appended after the URL does not fail the test.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(ApiUrls.getContractUrl()));
        // the page reused for another link loads that link
        controller.newIntent(new Intent(intent).putExtra("url", ApiUrls.getPrivacyUrl()));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(ApiUrls.getPrivacyUrl()));

        WebBaseJavascriptObject bridge = (WebBaseJavascriptObject) shadowOf(webView).getJavascriptInterface("app");
        // Bridge methods take a JSON string and return a JSON string whose "_result" field carries
        // the outcome.
        JSONObject netType = new JSONObject(bridge.getNetType("{}"));
        assertEquals("success", netType.getString("_result"));
        assertEquals("wifi", netType.getString("netEnv"));

        JSONObject copied = new JSONObject(bridge.copy2Clipboard("{\"content\":\"小熊的故事\"}"));
        assertEquals("success", copied.getString("_result"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the first item of the clipboard's primary clip.
        assertEquals("小熊的故事", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
