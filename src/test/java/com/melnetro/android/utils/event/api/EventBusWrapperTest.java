/*
 * Checks that EventBusWrapper delivers a posted CollectState to a registered subscriber's
 * @Subscribe method. It ignores an event of another type and stops delivery once the subscriber is
 * unregistered.
 */
package com.melnetro.android.utils.event.api;

import static org.junit.Assert.assertEquals;

import com.melnetro.android.utils.event.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusWrapperTest {

    static class CollectState {
        final String id;

        CollectState(String id) {
            this.id = id;
        }
    }

    public static class Screen {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(CollectState state) {
            received.add(state.id);
        }
    }

    @Test
    public void postReachesRegisteredSubscriberUntilUnregistered() {
        Screen screen = new Screen();
        EventBusWrapper.register(screen);

        EventBusWrapper.post(new CollectState("book-1"));
        // A String matches no subscriber method on Screen, so this post must not add to received.
        EventBusWrapper.post("not a CollectState");
        EventBusWrapper.unregister(screen);
        EventBusWrapper.post(new CollectState("book-2"));

        // The asserts follow the posts with no looper idle, so delivery is expected to happen
        // during post itself; one entry, "book-1", rules out both the String and the post made
        // after unregister.
        assertEquals(1, screen.received.size());
        assertEquals("book-1", screen.received.get(0));
    }
}
