/*
 * Checks that a TaskManager chain runs a WORK_THREAD task off the main thread, passes its return
 * value as the input of the next, UI_THREAD task, and runs that task on the main looper's thread.
 * The test thread drives the paused Robolectric main looper until the UI task has run, then checks
 * both threads, the handed-over value and the manager's finished flag.
 */
package com.melnetro.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void workerResultIsHandedToUiTask() throws Exception {
        // The task bodies write these from other threads and the test thread reads them, so atomic
        // references carry the values across.
        final AtomicReference<Thread> workerThread = new AtomicReference<>();
        final AtomicReference<Thread> uiThread = new AtomicReference<>();
        final AtomicReference<Object> uiInput = new AtomicReference<>();

        TaskManager manager = new TaskManager("test chain");
        manager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                workerThread.set(Thread.currentThread());
                return "loaded";
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                uiThread.set(Thread.currentThread());
                uiInput.set(input);
                return null;
            }
        }).execute();

        // The UI task can only run while the main looper is idled, and the worker may not have
        // returned yet, so this loop idles and sleeps in turns for at most 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (uiThread.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Identity checks on the Thread objects: the worker step must not be the main thread, and
        // the UI step must be.
        assertNotSame(Looper.getMainLooper().getThread(), workerThread.get());
        assertSame(Looper.getMainLooper().getThread(), uiThread.get());
        assertEquals("loaded", uiInput.get());
        assertTrue(manager.isFinished());
    }
}
