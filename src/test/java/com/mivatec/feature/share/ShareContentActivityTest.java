/*
 * Builds share images and checks what gets saved. A bare Activity starts the quote editor or the
 * share page, and the test reads the intent it started. Style and colour list items are tapped
 * through tap(), which resets the static last-click time so that the taps are not dropped. The
 * share panel is opened as ShareBaseActivity, and its dialog is taken from ShadowDialog. clickSave
 * presses the panel's save entry, and assertOneImageSaved expects a single non-empty .jpg in the
 * share directory. The first test also decodes that JPEG to compare its colour.
 */
package com.mivatec.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.ShareAgent;
import com.bravadex.android.service.share.ShareBaseActivity;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.Utility;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.share.bean.ShareImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareContentActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quoteCardInAChosenStyleIsSavedToAFileInTheChosenColour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saving an image needs the phone-state and storage permissions granted.
        shadowOf(app).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        // A bare Activity starts the editor, so the intent can be read from its shadow.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ShareImageInfo info = new ShareImageInfo();
        info.setType(ShareImageInfo.TYPE_TEXT);
        info.setID(1);
        info.setCid(2);
        info.setPage("read");
        info.setBookName("小熊找月亮");
        info.setAuthor("林小溪");
        info.setJumpUrl("http://web.example/share/book/1");
        info.setContent("月亮一直都在，只是有时候躲进了云里。");
        ShareContentActivity.start(reader, info);
        Activity editor = Robolectric.buildActivity(ShareContentActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().visible().get();

        RecyclerView styles = editor.findViewById(R.id.select_style_list);
        RecyclerView colors = editor.findViewById(R.id.select_color_list);
        // Six card styles and five colours are offered.
        assertEquals(6, styles.getAdapter().getItemCount());
        assertEquals(5, colors.getAdapter().getItemCount());
        // The 6dp interval is split between neighbours, not given to each side in full.
        assertEquals(Utility.dip2px(editor, 6), colors.getChildAt(1).getLeft() - colors.getChildAt(0).getRight());
        // Picks the third style and the fourth colour, index 3, whose colour is checked in the
        // saved file.
        tap(styles.getChildAt(2));
        tap(colors.getChildAt(3));
        editor.findViewById(R.id.select_share).performClick();

        Intent panel = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareBaseActivity.class.getName(), panel.getComponent().getClassName());
        // Building the panel activity shows its dialog; the 100 ms idle lets it appear.
        Robolectric.buildActivity(ShareBaseActivity.class, panel).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickSave(dialog.findViewById(R.id.share_mode_adapter));
        File saved = assertOneImageSaved();
        // The fourth colour's background, kept through the JPEG's loss.
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Pixel (4, 4) sits near the corner, on the card's background.
        int corner = picture.getPixel(4, 4);
        int chosen = editor.getResources().getColor(R.color.share_4_bg);
        // Each channel may differ by less than 8, which allows for JPEG compression loss.
        assertTrue(Math.abs(Color.red(corner) - Color.red(chosen)) < 8
                && Math.abs(Color.green(corner) - Color.green(chosen)) < 8
                && Math.abs(Color.blue(corner) - Color.blue(chosen)) < 8);
    }

    @Test
    public void appImageFromTheShareLinkIsSavedToAFile() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Routes the scheme link to the share-app page.
        SchemeRouter.route(home, Uri.parse("mivatec://nav/shareapp"));
        Activity page = Robolectric.buildActivity(ShareCustomViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickSave(page.findViewById(R.id.share_mode_adapter));
        assertOneImageSaved();
    }

    @Test
    public void panelShowsTheDisplayListItWasGiven() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareAgent(page).withContent("小熊找月亮")
                .setDisplayList(PlatformConfig.PLATFORM.WEIXIN, PlatformConfig.PLATFORM.SINA).share();
        Robolectric.buildActivity(ShareBaseActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_mode_adapter);
        assertEquals(2, platforms.getAdapter().getItemCount());
    }

    /**
     * Scans only the entries currently laid out. If several match, the last one wins, and the test
     * fails if the save entry is not among them.
     */
    private static void clickSave(RecyclerView platforms) {
        String save = RuntimeEnvironment.getApplication().getString(R.string.umeng_socialize_text_save_key);
        View item = null;
        for (int i = 0; i < platforms.getChildCount(); i++) {
            TextView name = platforms.getChildAt(i).findViewById(R.id.share_mode);
            if (name.getText().toString().equals(save)) {
                item = platforms.getChildAt(i);
            }
        }
        assertNotNull(item);
        tap(item);
    }

    /**
     * A tap a while after the last one: list items drop taps that come too close together. The
     * last tap's time is static and the test clock starts again with each test, so it is cleared.
     */
    private static void tap(View view) {
        try {
            Field lastClick = OnSingleTapUtils.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Lets a full second pass on the test clock, so the tap is far enough from the cleared
        // last click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails if a save in the same test left a second file, or if the file is not a non-empty .jpg.
     */
    private static File assertOneImageSaved() {
        File[] saved = PathUtils.getShareDirectory().listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        return saved[0];
    }
}
