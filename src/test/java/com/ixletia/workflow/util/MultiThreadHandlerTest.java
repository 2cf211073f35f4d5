/*
 * Tests MultiThreadHandler.executeMultiThread: the results of all tasks are returned, and failures
 * from several tasks are reported together in one exception.
 */
package com.ixletia.workflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MultiThreadHandlerTest {

    @Test
    public void givesTheResultsOfAllTasks() throws Exception {
        List<Callable<Integer>> tasks = Arrays.asList(() -> 1, () -> 2, () -> 3);
        // Compared as sets, so the test does not depend on the order in which the results come
        // back.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), new HashSet<>(MultiThreadHandler.executeMultiThread(2, tasks)));
    }

    @Test
    public void failuresAreJoinedAfterEveryTaskRan() {
        List<Callable<Integer>> tasks = Arrays.asList(() -> {
            throw new IllegalStateException("first");
        }, () -> 2, () -> {
            throw new IllegalStateException("second");
        });
        try {
            MultiThreadHandler.executeMultiThread(3, tasks);
            fail();
        } catch (Exception e) {
            // Both messages must be present, so the handler cannot stop at the first failing task;
            // the middle task's result is not checked.
            assertTrue(e.getMessage(), e.getMessage().contains("first") && e.getMessage().contains("second"));
        }
    }
}
