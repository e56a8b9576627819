/*
 * Checks the callback order and threads of CoroutineAsyncTask through a subclass that records each
 * callback with the thread it ran on. execute hands the params to doInBackground, whose joined
 * result reaches onPostExecute. A cancel right after execute should leave only onCancelled.
 */
package com.solvavo.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.solvavo.android.KonyTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CoroutineAsyncTaskTest extends KonyTestCase {
    /** Stands for the task's callers: notes each step and the thread it ran on. */
    private static final class Task extends CoroutineAsyncTask<String, Void, String> {
        /**
         * Synchronized because doInBackground adds from a background thread while the test reads
         * on the main one.
         */
        final List<String> steps = Collections.synchronizedList(new ArrayList<>());

        private static String thread() {
            // Anything not on the main looper counts as background, including a thread with no
            // looper at all.
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
        }

        @Override
        protected void onPreExecute() {
            steps.add("pre on " + thread());
        }

        @Override
        protected String doInBackground(String... params) {
            steps.add("work on " + thread());
            return String.join("+", params);
        }

        @Override
        protected void onPostExecute(String result) {
            steps.add(result + " on " + thread());
        }

        @Override
        protected void onCancelled() {
            steps.add("cancelled");
        }
    }

    @Test
    public void theWorkRunsOffTheMainThreadBetweenPreAndPost() throws InterruptedException {
        Task task = new Task();
        task.execute("a", "b");
        assertFalse(task.isCancelled());
        // Polls for about five seconds at most, 500 rounds of 10 ms, until all three steps are in.
        for (int i = 0; i < 500 && task.steps.size() < 3; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("pre on main", "work on background", "a+b on main"), task.steps);
        assertFalse(task.isCancelled());
    }

    @Test
    public void aTaskCancelledBeforeItRunsDoesNothingMore() {
        Task task = new Task();
        assertTrue(task.isCancelled());
        task.execute("a");
        // The cancel comes before any idle, and the test expects no pre or work step to be
        // recorded at all.
        task.cancel();
        idle();
        assertEquals(Arrays.asList("cancelled"), task.steps);
        assertTrue(task.isCancelled());
    }
}
