/*
 * Checks ImageContentProvider against a JDK HttpServer that serves a fixed nine-byte body at
 * /pic.png on a free local port. The content URI carries two Base64 path segments: the Uri-encoded
 * image URL and the query "q1". The first openFileDescriptor returns null and sets off a download.
 * The test then waits for one ImageEventObject on the event bus that reports success for "q1". A
 * second open must serve bytes equal to the body. The subscriber and the server are removed in
 * finally, and the image loader is released after each test.
 */
package com.melnetro.android.features.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.melnetro.android.utils.security.Base64;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageContentProviderTest {

    public static class Events {
        /**
         * Collects every ImageEventObject delivered to the registered subscriber, in arrival
         * order.
         */
        final List<ImageEventObject> received = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(ImageEventObject event) {
            received.add(event);
        }
    }

    @After
    public void releaseLoader() {
        // Runs after each test, so loader state is not carried into later tests.
        ImageLoader.release();
    }

    @Test
    public void downloadsOnFirstOpenThenServesTheCachedBytes() throws Exception {
        final byte[] body = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            // The declared length equals the body length, so the client reads exactly these nine
            // bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        Events events = new Events();
        EventBusWrapper.register(events);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            Uri uri = ImageContentProvider.CONTENT_URI.buildUpon()
                    .appendPath(Base64.encodeToString(Uri.encode(url).getBytes(), 8 | 2))
                    .appendPath(Base64.encodeToString("q1".getBytes(), 8 | 2)).build();
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

            // Nothing is cached yet, so the first open returns no descriptor; the download it
            // starts is reported later through the event bus.
            assertNull(resolver.openFileDescriptor(uri, "r"));
            long deadline = System.currentTimeMillis() + 5000;
            // Polls for up to 5 seconds of real time. Each round runs the main looper, so events
            // posted to it are delivered to the subscriber.
            while (events.received.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Exactly one event is expected for the single download.
            assertEquals(1, events.received.size());
            assertEquals(ImageEventObject.STATUS_SUCCEED, events.received.get(0).status);
            assertEquals("q1", events.received.get(0).query);

            ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r");
            assertNotNull(fd);
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                byte[] buffer = new byte[64];
                // Copies 64 bytes at a time until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    served.write(buffer, 0, n);
                }
            }
            assertArrayEquals(body, served.toByteArray());
        } finally {
            EventBusWrapper.unregister(events);
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
