package com.melnetro.android.features.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.AppConfig;
import com.melnetro.android.features.search.SearchLayout;
import com.melnetro.android.main.R;
import com.mivatec.feature.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevelopMainActivityTest {

    @After
    public void debugOff() {
        // Runs after each test even when it fails, so a debug mode switched on here does not reach
        // later tests.
        DevelopUtils.setDebugMode(false);
    }

    @Test
    public void debugUrlInSearchOpensDeveloperScreenListingAppFacts() {
        AppConfig.DEBUG = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionHelper.getPhoneStateAndStoragePermissions());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchLayout layout = (SearchLayout) search.findViewById(R.id.search_layout);

        layout.onSearchSubmitted("setting://debug");

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DevelopMainActivity.class.getName(), next.getComponent().getClassName());
        DevelopMainActivity developer = Robolectric.buildActivity(DevelopMainActivity.class, next).setup().get();
        // Runs the posted main-looper work, so the adapter is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView facts = findListView(developer.getWindow().getDecorView());
        assertNotNull(facts);
        DeveloperAdapter adapter = (DeveloperAdapter) facts.getAdapter();
        assertEquals("应用包名", adapter.getItemAt(0).title);
        // The content of the first row must equal the running app's own package name.
        assertEquals(developer.getPackageName(), adapter.getItemAt(0).content);
        assertTrue(adapter.getCount() > 20);
    }

    private static ListView findListView(View view) {
        // Matches only a ListView backed by a DeveloperAdapter, so other lists on the screen are
        // skipped. The search is depth-first, the first match wins, and null means none was found.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof DeveloperAdapter) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
