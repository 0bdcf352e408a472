/*
 * Shows an author's profile for an id read from the intent extra "wmId". openAuthorProfile is the
 * entry point: it starts this activity with a left-right transition and records a statistics event
 * that carries the same id under the key "wmid".
 */
package com.melnetro.android.features.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.discovery.view.DiscoveryViewHelper;

import java.util.HashMap;
import java.util.Map;

public class AuthorProfileActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives a null id, which is passed on to AuthorProfileState as is.
        String wmId = getIntent().getStringExtra("wmId");
        AuthorProfileState authorProfileState = new AuthorProfileState(wmId);
        authorProfileState.setContentViewFullScreen(false);

        // The state is handed over before super.onCreate, and the discovery helper is attached
        // only after it.
        setContentState(authorProfileState);
        super.onCreate(savedInstanceState);

        DiscoveryViewHelper.attach(this);
    }

    /**
     * 打开作者主页
     */
    public static void openAuthorProfile(Context context, String wmId) {
        Intent intent = new Intent(context, AuthorProfileActivity.class);
        intent.putExtra("wmId", wmId);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();

        Map<String, String> map = new HashMap<String, String>();
        map.put("wmid", wmId);
        WaRecordApi.record("385", "9000", map);
    }
}
