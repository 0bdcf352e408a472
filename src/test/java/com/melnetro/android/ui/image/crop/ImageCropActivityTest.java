/*
 * Tests ImageCropActivity end to end. A 300 by 300 all-green bitmap is handed to
 * ImageCropActivity.open with an output size of 160 by 120 and a callback. The test replays the
 * launch intent into a real activity and selects the "选取" menu item. It expects the callback to
 * get a bitmap of exactly that size, green at its centre, and the activity to be finishing.
 */
package com.melnetro.android.ui.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.ui.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Test
    public void choosingCropsTheWindowOfTheGivenSize() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionHelper.getPhoneStateAndStoragePermissions());
        // A source of one solid colour means any crop window must come out green, so the pixel
        // check does not depend on where the window sits.
        Bitmap source = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        final Bitmap[] result = new Bitmap[1];

        // The callback stores the cropped bitmap in a one-element array the lambda can write to;
        // 160 and 120 are the output width and height that the asserts below expect.
        ImageCropActivity.open(app, source, false, 160, 120, bitmap -> result[0] = bitmap);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        // The menu item is built by hand and passed straight to the handler, so no options menu
        // has to be inflated.
        activity.onOptionsMenuItemSelected(new MenuItem(activity, 0, "选取"));

        assertNotNull(result[0]);
        assertEquals(160, result[0].getWidth());
        assertEquals(120, result[0].getHeight());
        // Pixel (80, 60) is the centre of the 160 by 120 result.
        assertEquals(Color.GREEN, result[0].getPixel(80, 60));
        assertTrue(activity.isFinishing());
    }
}
