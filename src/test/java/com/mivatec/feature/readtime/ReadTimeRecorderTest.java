/*
 * Exercises ReadTimeManager's counting and ReadStateManager's chapter record directly, without a
 * server, with time moved by idling the paused main looper. The first two tests check the idle
 * rule: time before an idle gap is kept, the gap adds at most 30 seconds, and a gap already
 * counted is not counted again. The third test checks how read chapter ids are stored.
 */
package com.mivatec.feature.readtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivatec.feature.read.FreshAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReadTimeRecorderTest {

    @Before
    public void freshApp() throws Exception {
        FreshAppState.reset();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void touchAfterIdleGapKeepsTimeReadBeforeAndCapsTheGap() {
        // Start after 10 seconds so that the recorder does not take the start as elapsed time 0,
        // which it treats as "not started".
        pass(10);
        ReadTimeManager.getInstance().startReading(4);
        pass(20);
        ReadTimeManager.getInstance().onUserTouch();
        // 100 idle seconds: only the 30 second idle cap counts, on top of the 20 read before.
        pass(100);
        ReadTimeManager.getInstance().onUserTouch();
        // 20 seconds read plus the 30-second cap for the 100-second gap gives 50.
        assertEquals(50, ReadTimeManager.getInstance().getUnsavedDuration(4));
    }

    @Test
    public void aSecondIdleCalculationAddsNothing() {
        pass(10);
        ReadTimeManager.getInstance().startReading(4);
        pass(20);
        ReadTimeManager.getInstance().onUserTouch();
        pass(100);
        ReadTimeManager.getInstance().calculateReadingTime();
        pass(100);
        // The second calculation finds the gap already counted, so the total stays at 50 instead
        // of adding another 30.
        ReadTimeManager.getInstance().calculateReadingTime();
        assertEquals(50, ReadTimeManager.getInstance().getUnsavedDuration(4));
    }

    @Test
    public void aChapterWhoseIdEndsAnotherStoredOneIsRecordedToo() {
        ReadStateManager.getInstance().updateReadState(4, 0, Collections.singletonList(12));
        ReadStateManager.getInstance().updateReadState(4, 0, Collections.singletonList(2));
        // Ids are stored as id plus underscore. The stored "12_" already contains "2_", yet
        // chapter 2 is still appended, giving "12_2_".
        assertEquals("12_2_", ReadStateManager.getInstance().getOrCreateBookState(4).getReadCids());
    }
}
