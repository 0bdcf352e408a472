/*
 * Checks that MessageCenterActivity loads the server's messages into its ListView, newest first.
 * The test polls for up to 100 rounds of 50 ms, about 5 seconds, until the adapter holds three
 * rows. It then checks the first row's title and time and the action bar title.
 */
package com.melnetro.android.features.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends LocalServerScreenTest {

    @Test
    public void listsTheServersMessagesNewestFirst() throws Exception {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        // The loop stops as soon as the adapter has 3 items; otherwise it gives up after 100
        // rounds, and the assertion below reports the count.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, so its text views can be read
        // without the list being laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("积分规则更新", ((TextView) first.findViewById(R.id.msg_center_item_title)).getText().toString());
        assertEquals("2026-12-01 10:00", ((TextView) first.findViewById(R.id.msg_center_item_time)).getText().toString());
        assertEquals("消息中心", activity.getBdActionBar().getTitle());
    }

    /**
     * Returns the first ListView found depth-first, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
