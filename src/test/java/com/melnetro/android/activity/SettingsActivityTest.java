/*
 * Opens SettingsActivity against the local stub server and taps its list rows by their shown text.
 * Clearing the cache must delete a planted image cache file and show the success toast. The
 * feedback row opens FeedBackActivity, which has two outcomes. A filled-in submit posts the text
 * to StubServer with type 2, shows success and finishes. An empty submit shows the fail toast,
 * stays open and stores nothing. runLooperUntil drives the looper until toasts or server state
 * reach the expected value.
 */
package com.melnetro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.PathUtils;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.home.personal.feedback.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.StubServer;

/** Settings as the personal tab opens it: clear cache, and feedback sent to the local server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends LocalServerScreenTest {

    /** The app's toast is a custom view; its text view holds the message. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A missing toast, or one without a TextView, gives null, so a comparison against the
        // expected string fails instead of throwing.
        View text = toast == null ? null : find(toast.getView(), TextView.class);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Depth-first search, starting with view itself, for the first view in child order that is an
     * instance of type; null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // One second of looper time lets the screen's posted start-up work run before a test
        // touches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return settings;
    }

    /** Clicks the row that shows the text (the view itself or the nearest clickable parent). */
    private static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        // Climbs from the text to the first ancestor with a click listener, or to the row whose
        // parent is an AdapterView. List rows take clicks through the adapter view, not through a
        // listener of their own.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // performItemClick passes the row's position and id, as a real tap on a list row
            // would, so the list's item click listener receives it.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View findText(View view, String text) {
        // contentEquals compares the CharSequence by its characters, whatever its type. The search
        // is depth-first, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        // A 4096-byte file in the image cache directory gives the clear something to count and
        // delete.
        File cached = new File(PathUtils.getImageCacheDirectory(), "cover");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = openSettings();
        // A tap clears only once the screen has scanned a size (earlier tests may have cached covers too).
        Field size = SettingsActivity.class.getDeclaredField("cacheSize");
        size.setAccessible(true);
        // cacheSize is private, so it is read by reflection; the tap waits until the value turns
        // positive.
        assertTrue(runLooperUntil(() -> size.getLong(settings) > 0));

        tapText(settings.findViewById(R.id.preference_listview), settings.getString(R.string.clear_cache));
        assertTrue(runLooperUntil(() -> settings.getString(R.string.setting_clear_cache_success)
                .equals(toastText())));
        // The planted file is gone, so the clear reached the disk.
        assertFalse(cached.exists());
    }

    private static FeedBackActivity openFeedbackFromSettings() {
        Activity settings = openSettings();
        tapText(settings.findViewById(R.id.preference_listview), settings.getString(R.string.feedback));
        // The feedback row's captured intent starts FeedBackActivity as the app would.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackIsSent() throws Exception {
        FeedBackActivity feedback = openFeedbackFromSettings();
        // Ticks the need-book option; the stored entry's type is checked as 2 below.
        feedback.findViewById(R.id.feedback_check_need_book).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("想听更多恐龙的书");
        tapText(feedback.getWindow().getDecorView(), feedback.getString(R.string.submit));

        assertTrue(runLooperUntil(() -> !StubServer.state().feedback().isEmpty()));
        // The first stored entry must carry the entered text and type 2.
        assertEquals("想听更多恐龙的书", StubServer.state().feedback().get(0).getString("content"));
        assertEquals(2, StubServer.state().feedback().get(0).getIntValue("type"));
        assertTrue(runLooperUntil(() -> feedback.getString(R.string.feedback_success)
                .equals(toastText())));
        // A further second of looper time lets the screen close itself after the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity feedback = openFeedbackFromSettings();
        // The count before the submit, so the last check catches any entry added by it.
        int stored = StubServer.state().feedback().size();
        tapText(feedback.getWindow().getDecorView(), feedback.getString(R.string.submit));

        assertTrue(runLooperUntil(() -> feedback.getString(R.string.feedback_fail).equals(toastText())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A refused submit leaves the screen open.
        assertFalse(feedback.isFinishing());
        assertEquals(stored, StubServer.state().feedback().size());
    }
}
