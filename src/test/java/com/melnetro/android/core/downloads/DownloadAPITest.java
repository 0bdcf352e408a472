/*
 * Exercises the download service end to end. enqueue builds a request the way the book downloads
 * do and returns the Uri that identifies the download to listeners, queries and cancellation. One
 * test waits for the DOWNLOADED notification and compares the file on disk with bytes fetched
 * again from the local server; the other cancels at once and expects the record and the file to be
 * gone.
 */
package com.melnetro.android.core.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.melnetro.android.core.downloads.api.DownloadAPI;
import com.melnetro.android.core.downloads.api.DownloadListener;
import com.melnetro.android.core.downloads.api.DownloadRequest;
import com.melnetro.android.core.downloads.api.DownloadState;

import com.mivatec.feature.LocalServerScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAPITest extends LocalServerScreenTest {

    /**
     * Runs the main looper and sleeps 10 ms between checks until the condition holds or five
     * seconds pass; it does not fail by itself, leaving that to the following assertions.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Enqueues the way BookDownloadTask does. */
    private static Uri enqueue(String url, File dir, String name) {
        DownloadRequest request = new DownloadRequest(DownloadRequest.toUri(url));
        // The directory goes in with a trailing slash and the name separately; the tests look for
        // the result as new File(dir, name).
        request.setDestinationDir(dir.getPath() + "/", name);
        request.setShowRunningNotification(false);
        return DownloadAPI.getInstance().doDownload(request);
    }

    @Test
    public void enqueuedDownloadFinishesWithItsBytesOnDisk() throws Exception {
        String url = StubServer.root() + "/audio/1001.wav";
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book/1");
        Uri uri = enqueue(url, dir, "1001.wav");
        final DownloadState[] heard = {null};
        DownloadAPI.getInstance().registerListener(uri, new DownloadListener() {
            @Override
            public void onChanged(DownloadState state) {
                // Only the final DOWNLOADED state is kept, so progress updates leave heard[0] null
                // and the wait goes on.
                if (state.getState() == DownloadState.State.DOWNLOADED) {
                    heard[0] = state;
                }
            }
        });

        waitFor(() -> heard[0] != null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The expected bytes are read straight from the server instead of being written into the
        // test, so the comparison holds whatever the stub serves.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] served = bytes.toByteArray();
        File file = new File(dir, "1001.wav");
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        DownloadState state = DownloadAPI.getInstance().query(uri);
        assertEquals(DownloadState.State.DOWNLOADED, state.getState());
        assertEquals(served.length, state.getTotalBytes());
        assertEquals(file.getPath(), state.getPath());
    }

    @Test
    public void cancelRemovesTheDownloadAndItsFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book/2");
        Uri uri = enqueue(StubServer.root() + "/download/book?bookId=2", dir, "2.zip");

        DownloadAPI.getInstance().cancelDownload(uri, true);
        // A fixed pause followed by a looper run gives the cancellation's background and
        // main-thread work time to finish before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DownloadAPI.getInstance().query(uri));
        assertFalse(new File(dir, "2.zip").exists());
    }
}
