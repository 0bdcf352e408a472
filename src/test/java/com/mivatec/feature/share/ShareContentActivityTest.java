package com.mivatec.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.service.share.ShareBaseActivity;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.PathUtils;
import com.mivatec.feature.share.bean.ShareImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareContentActivityTest {

    @Test
    public void quoteCardInAChosenStyleIsSavedToAFile() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ShareImageInfo info = new ShareImageInfo();
        info.setType(ShareImageInfo.TYPE_TEXT);
        info.setID(1);
        info.setCid(2);
        info.setPage("read");
        info.setBookName("小熊找月亮");
        info.setAuthor("林小溪");
        info.setContent("月亮一直都在，只是有时候躲进了云里。");
        ShareContentActivity.start(reader, info);
        Activity editor = Robolectric.buildActivity(ShareContentActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().visible().get();

        RecyclerView styles = editor.findViewById(R.id.select_style_list);
        RecyclerView colors = editor.findViewById(R.id.select_color_list);
        assertEquals(6, styles.getAdapter().getItemCount());
        assertEquals(5, colors.getAdapter().getItemCount());
        styles.getChildAt(2).performClick();
        colors.getChildAt(3).performClick();
        editor.findViewById(R.id.select_share).performClick();

        Intent panel = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareBaseActivity.class.getName(), panel.getComponent().getClassName());
        Robolectric.buildActivity(ShareBaseActivity.class, panel).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView platforms = dialog.findViewById(R.id.share_mode_adapter);
        View save = null;
        for (int i = 0; i < platforms.getChildCount(); i++) {
            TextView name = platforms.getChildAt(i).findViewById(R.id.share_mode);
            if (name.getText().toString().equals(app.getString(R.string.umeng_socialize_text_save_key))) {
                save = platforms.getChildAt(i);
            }
        }
        assertNotNull(save);
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = PathUtils.getShareDirectory().listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
