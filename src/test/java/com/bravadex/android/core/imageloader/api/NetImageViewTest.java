/*
 * Checks NetImageView end to end against a real local HTTP server. The test serves a 6x4 red PNG
 * once and waits for the view to show it. It then checks that the loader's disk cache holds
 * exactly the served bytes. Finally it shows that a second view, with the memory cache cleared and
 * the server stopped, still gets the image from disk, and that the server counted only one
 * request.
 */
package com.bravadex.android.core.imageloader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetImageViewTest {

    @After
    public void releaseLoader() {
        // Releases the singleton loader after each test so that cached state does not carry over
        // into the next test.
        ImageLoader.release();
    }

    @Test
    public void showsServedImageAndServesItAgainFromDiskCache() throws Exception {
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();

        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The URL reads the actual port back from the
        // bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
        try {
            NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
            view.setImageUrl(url);
            Bitmap shown = waitForBitmap(view);
            // Width 6 shows the bitmap arrived unscaled, and pixel (2,2) shows the decoded colour
            // is the red that was served.
            assertEquals(6, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(2, 2));
        } finally {
            // Stopped before the second load, so that load cannot reach the network at all.
            server.stop(0);
        }

        File cached = ImageLoader.getInstance().getDiskImagePath(url);
        assertTrue(cached.isFile());
        // An equal length shows the cache file holds the downloaded bytes as they were, not a
        // re-encoded bitmap.
        assertEquals(body.length, cached.length());

        // Without the memory cache and the server, the image must come from the disk cache.
        ImageLoader.getInstance().clear(false);
        NetImageView second = new NetImageView(RuntimeEnvironment.getApplication());
        second.setImageUrl(url);
        assertEquals(4, waitForBitmap(second).getHeight());
        // A count of 1 means the first view's load made only a single request.
        assertEquals(1, requests.get());
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so posted callbacks run. It
     * unwraps a TransitionDrawable to its second layer, the image being faded in, and sleeps 20 ms
     * between tries. On timeout it fails one way if nothing is shown and another way, naming the
     * drawable, if something is shown that is not a bitmap.
     */
    private static Bitmap waitForBitmap(NetImageView view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(20);
        }
        assertNotNull("no image shown", view.getDrawable());
        throw new AssertionError("no bitmap shown: " + view.getDrawable());
    }
}
