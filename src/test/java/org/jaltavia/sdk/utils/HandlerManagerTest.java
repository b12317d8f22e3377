/*
 * Checks HandlerManager's API task thread. Posted tasks run in order, and a task posted from that
 * thread waits behind the tasks already queued. runTaskUntilFinished blocks for the task's value
 * and runs the task inline when called on that thread. A task's exception reaches the waiting
 * caller. The last test also checks that the thread is still alive afterwards.
 */
package org.jaltavia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandlerManagerTest {
    private final HandlerManager manager = HandlerManager.instance();

    @Test
    public void postsRunInOrderAndAPostFromTheThreadRunsAfterTheCurrentTask() throws Exception {
        List<String> order = new ArrayList<>();
        // The gate holds the first task until all three posts below are queued, which fixes their
        // order. done signals that the last queued task has run.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        manager.runTaskOnApiTaskThread(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Posted while "second" and done::countDown are already queued, so it runs after both
            // of them.
            manager.runTaskOnApiTaskThread(() -> order.add("posted during first"));
            order.add("first");
        });
        manager.runTaskOnApiTaskThread(() -> order.add("second"));
        manager.runTaskOnApiTaskThread(done::countDown);
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // done is counted down before "posted during first" runs. This empty blocking task queues
        // behind it, so the list is complete when it returns.
        manager.runTaskUntilFinished(() -> { });
        assertEquals(List.of("first", "second", "posted during first"), order);
    }

    @Test
    public void runTaskUntilFinishedBlocksForTheValueAndRunsInlineOnTheApiThread() {
        String outer = manager.runTaskUntilFinished(() -> {
            // A blocking wait from the API thread itself would deadlock: it must run inline.
            Integer inner = manager.runTaskUntilFinished(() -> {
                return 41 + 1;
            });
            // The thread name shows that the outer task ran on the thread named "BRTC-API-Thread",
            // and 42 comes from the inline inner call.
            return Thread.currentThread().getName() + ":" + inner;
        });
        assertEquals("BRTC-API-Thread:42", outer);
        // A null value from the task comes back to the caller as null.
        assertEquals(null, manager.runTaskUntilFinished(() -> {
            return null;
        }));
    }

    @Test
    public void taskErrorsReachTheWaitingCallerAndOffThreadChecksThrowOnlyWhenAsked() {
        // The task's exception is thrown again in the waiting caller with its type kept.
        assertThrows(IllegalArgumentException.class, () -> manager.runTaskUntilFinished(() -> {
            throw new IllegalArgumentException("boom");
        }));
        // Off the API thread, true makes the check throw IllegalStateException, while false
        // returns without throwing.
        assertThrows(IllegalStateException.class, () -> manager.checkIsOnApiTaskThread(true));
        manager.checkIsOnApiTaskThread(false);
        // On the API thread the check passes even with true.
        manager.runTaskUntilFinished(() -> manager.checkIsOnApiTaskThread(true));
        assertTrue(manager.isAlive());
    }
}
