/*
 * Checks CheckingDialog's timeout: a dialog opened with showChecking gets its listener called once
 * the set time has passed, while one dismissed before then never gets its listener called. The
 * listeners are set after setTimeout, and the shown one still fires. Time is moved forward only by
 * idling Robolectric's main looper.
 */
package com.landalia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each listener adds a label here, so the list shows which timeouts fired and in what order.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void timeoutFiresOnlyForAShowingDialog() {
        CheckingDialog shown = new CheckingDialog(activity);
        shown.showChecking();
        shown.setTimeout(1000L);
        shown.setOnTimeoutListener(() -> calls.add("shown"));
        CheckingDialog closed = new CheckingDialog(activity);
        closed.show();
        closed.setTimeout(1000L);
        closed.setTimeoutListener(() -> calls.add("closed"));
        closed.dismiss();

        // At 999 ms the timeout is 1 ms short and nothing may fire yet.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());
        // The last millisecond reaches 1000 ms: only the showing dialog's listener runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("shown"), calls);
        // Firing the timeout calls the listener but leaves the checking dialog showing.
        assertTrue(shown.isCheckingShowing());
    }
}
