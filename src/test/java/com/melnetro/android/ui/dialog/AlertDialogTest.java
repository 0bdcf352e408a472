/*
 * Checks that the library AlertDialog built by its Builder shows its title, message and button
 * label in its own layout views, and that each button click reaches its listener with the matching
 * which code. One listener is shared by both buttons, so the recorded codes show which button
 * fired and in what order. A click also dismisses the dialog, and the same instance can be shown
 * again.
 */
package com.melnetro.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the widgets need none of the app's start-up wiring.
@Config(application = Application.class)
public class AlertDialogTest {

    @Test
    public void shownDialogCarriesTextsAndButtonClicksReachListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each listener call's which argument in order, so the test can tell the two
        // buttons apart.
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("退出登录")
                .setMessage("确定要退出当前账号吗？")
                .setNegativeButton("取消", listener)
                .setPositiveButton("确定", listener)
                .show();

        assertTrue(dialog.isShowing());
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("确定要退出当前账号吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        TextView negative = (TextView) dialog.findViewById(R.id.dialog_negative_button);
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals("取消", negative.getText().toString());

        // A button click hides the dialog as well as calling its listener.
        negative.performClick();
        assertFalse(dialog.isShowing());
        // The dismissed instance is shown again so its positive button can be clicked in the same
        // dialog.
        dialog.show();
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        // Exactly two entries, negative then positive, mean each click reached the shared listener
        // once with the right code.
        assertEquals(2, clicks.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
        assertFalse(dialog.isShowing());
    }
}
