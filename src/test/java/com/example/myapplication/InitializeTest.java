/*
 * Checks under Robolectric that the initialize screen turns barometer readings into an average,
 * hands it to MainActivity, and holds its calibration while paused.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void averagesFortyNonZeroReadingsAndStartsMainActivity() throws Exception {
        Phone.install();
        Robolectric.buildActivity(initialize.class).setup();

        Phone.pressure(0);
        Thread.sleep(3000);
        assertNull("zero readings are not stored",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Only one non-zero reading is sent, so the expected average of 1000.5 holds only if every
        // sample counted during the wait equals that reading.
        Phone.pressure(1000.5f);
        Thread.sleep(3000);
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1000.5f, started.getFloatExtra("averagePressure", 0), 0.0001f);
    }

    @Test
    public void leavingTheScreenStopsTheCalibrationUntilItIsBack() throws Exception {
        Phone.install();
        ActivityController<initialize> screen = Robolectric.buildActivity(initialize.class).setup();
        Phone.pressure(1000.5f);
        // The reading goes in before the pause, and no new reading follows the resume, yet the
        // test expects the screen to finish from it.
        screen.pause();
        Thread.sleep(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        screen.resume();
        Thread.sleep(2500);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
