/*
 * Robolectric tests of the rate prompt that the main screen may show at launch. The prompt appears
 * only once both the launch count and the time since the first launch reach their thresholds. Rate
 * opens the store, Later restarts the count and No thanks stops the prompts. A launch is simulated
 * by building the main screen again. Time passes by moving the stored dateFirstLaunch back rather
 * than touching the clock.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // recording is static, so its value would outlive a single test; it is cleared before each
        // one.
        MainRecordVideoBackground.recording = false;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE);
        prefs.edit().putInt("terms", 1).commit();
    }

    /** Opens the main screen; returns the rate dialog it showed, or null. */
    private AlertDialog launch(MainRecordVideoBackground[] screen) {
        // Resetting the shadow first keeps a dialog from an earlier launch from being mistaken for
        // a new one.
        ShadowAlertDialog.reset();
        // The one-element array carries the built screen back to the caller alongside the returned
        // dialog.
        screen[0] = Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
        MainScreenTest.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created but is no longer showing counts as no prompt.
        return d != null && d.isShowing() ? d : null;
    }

    /** Time passes: the first launch the app recorded moves that far into the past. */
    private void pass(Duration d) {
        // Subtracting from dateFirstLaunch makes the first launch look d older. The tests only
        // call this after a launch has stored that date.
        prefs.edit().putLong("dateFirstLaunch", prefs.getLong("dateFirstLaunch", 0) - d.toMillis()).commit();
    }

    private void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        MainScreenTest.idle();
    }

    // rater
    @Test
    public void rateDialogAfterThreeLaunchesAndThreeDaysOpensStore() {
        MainRecordVideoBackground[] a = new MainRecordVideoBackground[1];
        assertNull(launch(a));
        pass(Duration.ofDays(3));
        assertNull(launch(a));
        // Two launches are recorded so far. The third, three days after the first, is the one that
        // prompts.
        assertEquals(2, prefs.getLong("launchCount", 0));
        AlertDialog d = launch(a);
        assertNotNull(d);
        assertNotNull(MainScreenTest.byText(shadowOf(d).getView(), "If you enjoy using Record Video Background, "
                + "please take a moment to rate it. Thanks for your support!"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent store = MainScreenTest.nextScreen(a[0]);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.welvirio.videorecorder", store.getDataString());
        // After Rate, no later launch prompts.
        assertNull(launch(a));
    }

    // rater: three launches within the three days ask nothing; later starts over; never stops asking
    @Test
    public void thresholdsLaterAndNever() {
        MainRecordVideoBackground[] a = new MainRecordVideoBackground[1];
        // Four launches at the same moment pass the count but not the time, so none of them
        // prompts.
        for (int i = 0; i < 4; i++)
            assertNull(launch(a));
        // One minute short of three days still prompts nothing. The extra minute reaches exactly
        // three days, so the sixth launch shows the dialog.
        pass(Duration.ofDays(3).minusMinutes(1));
        assertNull(launch(a));
        pass(Duration.ofMinutes(1));
        press(launch(a), DialogInterface.BUTTON_NEUTRAL);

        // After Later, both thresholds start over: only the third launch after it, three days on,
        // prompts again.
        assertNull(launch(a));
        pass(Duration.ofDays(3));
        assertNull(launch(a));
        press(launch(a), DialogInterface.BUTTON_NEGATIVE);
        // No thanks starts no screen.
        assertNull(MainScreenTest.nextScreen(a[0]));
        pass(Duration.ofDays(30));
        assertNull(launch(a));
    }
}
