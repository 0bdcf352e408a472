/*
 * Feeds PushClickActivity push messages and checks where a click leads. A custom payload with a
 * product schema must open GoodsDetailActivity with the id extra. A payload whose minVer is "99.0"
 * must start no screen at all. The phone-state and storage permissions are granted before any
 * click.
 */
package com.melnetro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melnetro.android.app.PermissionHelper;
import com.mivatec.feature.mall.GoodsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushClickActivityTest {

    @Test
    public void miPushClickOpensTheMessageLinkOrHomeWhenTheVersionDoesNotMatch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());

        Intent screen = click("{\"schema\":\"mivatec://nav/product?id=101\"}");
        assertEquals(GoodsDetailActivity.class.getName(), screen.getComponent().getClassName());
        // The schema's query parameter id=101 arrives as the string extra "id".
        assertEquals("101", screen.getStringExtra("id"));

        // A message for newer versions only falls back to the default link, which opens nothing.
        assertEquals(null, click("{\"data\":{\"schema\":\"mivatec://nav/product?id=101\"},\"minVer\":\"99.0\"}"));
    }

    /** The MiPush channel opens the click screen with the whole message under "body". */
    private static Intent click(String custom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushClickActivity.class);
        // The custom payload is nested as a JSON string, quoted by JSONObject.quote, inside the
        // notification body. That body in turn goes into the "body" extra as one string.
        intent.putExtra("body", "{\"display_type\":\"notification\",\"body\":{\"title\":\"积分商城\",\"custom\":"
                + org.json.JSONObject.quote(custom) + "}}");
        Activity activity = Robolectric.buildActivity(PushClickActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click screen must finish itself whether or not it opens anything.
        assertTrue(activity.isFinishing());
        // Null when nothing was started, which the second case asserts.
        return shadowOf(activity).getNextStartedActivity();
    }
}
