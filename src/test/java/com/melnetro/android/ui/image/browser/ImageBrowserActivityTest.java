/*
 * Tests the image browser screen with two local PNG files that the test writes itself. After the
 * storage permissions are granted, ImageBrowserActivity.open builds the launch intent from
 * LaunchParams, and the intent is replayed into MelneTroImageBrowserActivity. The test pages the
 * ViewPager to the second image and checks the "n/count" index label. Once that page's view holds
 * a decoded bitmap and the save action is enabled, it taps save and waits for one file of the same
 * byte length in the download image directory. Loading and saving happen off the test thread, so
 * waitFor idles the main looper and polls until each condition holds or 5 s pass. The image loader
 * is released after each test.
 */
package com.melnetro.android.ui.image.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.activity.MelneTroImageBrowserActivity;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.browser.ui.ImageBrowseView;
import com.melnetro.android.ui.viewpager.PagerAdapterImpl;
import com.melnetro.android.utils.PathUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserActivityTest {

    @After
    public void releaseLoader() {
        // Releases the image loader after each test so its state does not carry into the next
        // test.
        ImageLoader.release();
    }

    @Test
    public void pagesToSecondLocalImageAndSavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions that PermissionHelper lists before launch, since saving writes to
        // shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionHelper.getPhoneStateAndStoragePermissions());
        String first = writePng(app, "first.png", Color.RED);
        String second = writePng(app, "second.png", Color.BLUE);
        LaunchParams params = new LaunchParams();
        // Each ImageInfo gets the file path and two empty strings.
        params.setImageInfos(Arrays.asList(new ImageInfo(first, "", ""), new ImageInfo(second, "", "")));
        params.setCanActionViewShow(true);
        params.setIndexVisible(true);

        ImageBrowserActivity.open(app, MelneTroImageBrowserActivity.class, params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final MelneTroImageBrowserActivity activity =
                Robolectric.buildActivity(MelneTroImageBrowserActivity.class, intent).setup().get();

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.image_browser_viewpager);
        final TextView index = (TextView) activity.findViewById(R.id.image_action_index);
        final TextView save = (TextView) activity.findViewById(R.id.image_action_save);
        // The index reads page position plus one over the image count: the first of two images
        // shows "1/2".
        assertEquals("1/2", index.getText().toString());

        pager.setCurrentItem(1);
        final PagerAdapterImpl adapter = (PagerAdapterImpl) pager.getAdapter();
        // The second page decodes its bitmap off the test thread, so the test waits for both the
        // bitmap and the enabled save action before checking the index.
        waitFor(() -> ((ImageBrowseView) adapter.getCurrentView(1)).hasSetBitmap() && save.isEnabled());
        assertEquals("2/2", index.getText().toString());

        // The directory is looked up before the tap, so the polls below check the same place the
        // save writes to.
        final File saveDir = PathUtils.getDownloadImageDirectory();
        save.performClick();
        // The copy is written on a worker thread: wait until it is whole, not just created.
        waitFor(() -> saveDir.listFiles() != null && saveDir.listFiles().length == 1
                && saveDir.listFiles()[0].length() == new File(second).length());
        // An equal length with exactly one file present shows the save wrote a full copy of the
        // second image.
        assertEquals(new File(second).length(), saveDir.listFiles()[0].length());
    }

    /**
     * Writes a 40 by 30 bitmap filled with one colour as a PNG in the app's files directory and
     * returns its absolute path; PNG is lossless, so the quality value of 100 has no effect.
     */
    private static String writePng(Application app, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Polls for at most about 5 s, idling the main looper before each check and sleeping 20 ms
     * between checks; the last assert checks once more, so a condition met right at the deadline
     * still passes, and a failure reports the message.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
