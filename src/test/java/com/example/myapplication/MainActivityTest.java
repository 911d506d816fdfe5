/*
 * Drives MainActivity under Robolectric with a baseline pressure of 1000 and barometer readings
 * fed through Phone. While an image is held, a rise above the baseline counts as a press and a
 * later drop as a release. The tests check the results through the torch, toasts, sounds,
 * vibrations and started services.
 */
package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Speaker.class, Phone.Motor.class})
public class MainActivityTest {

    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void start() throws Exception {
        // Install clears those counters and adds the barometer before the activity is built, so
        // each test counts from zero.
        Phone.install();
        app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("averagePressure", 1000f);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void touch(int id, int action) {
        // Only the action matters here; times and position are zero.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds the image while the readings come in. */
    private void gesture(int id, float... readings) {
        touch(id, MotionEvent.ACTION_DOWN);
        for (float reading : readings) {
            Phone.pressure(reading);
        }
        touch(id, MotionEvent.ACTION_UP);
        // Runs what the touches and readings posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachReadingWithMaximumAndMinimum() {
        Phone.pressure(1000.25f);
        Phone.pressure(1001.5f);
        Phone.pressure(999.75f);
        // Each reading replaces the text, printed with three decimals, so the last one, 999.75,
        // shows; the extremes of the three are 1001.5 and 999.75.
        assertEquals("999.750 mbar", text(R.id.txt));
        assertEquals("1001.500", text(R.id.Maximum));
        assertEquals("999.750", text(R.id.Minimum));
    }

    @Test
    public void baselineIs990WithoutTheExtra() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 990.8 and 989.4 lie 0.8 above and 0.6 below 990, the same offsets that toggle the torch
        // against 1000 elsewhere.
        gesture(R.id.imageView, 990.8f, 989.4f);
        assertTrue(Phone.torch());
    }

    @Test
    public void pausingEndsTheThreadThatResumingStarts() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup().pause();
        Thread.sleep(200);
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            screen.resume().pause();
        }
        Thread.sleep(200);
        // Five resume and pause cycles must leave fewer than five extra live threads, so pausing
        // has to end the thread each resume started.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void buttonATurnsTheTorchOnThenOff() {
        gesture(R.id.imageView, 1000.8f, 999.4f);
        assertTrue(Phone.torch());
        assertEquals("按键‘开’", ShadowToast.getTextOfLatestToast());
        // Two vibrations, one each for the press and the release, as the next test shows, and each
        // sound played once.
        assertEquals(2, Phone.vibrations);
        assertEquals(Integer.valueOf(1), Phone.SOUNDS.get("a"));
        assertEquals(Integer.valueOf(1), Phone.SOUNDS.get("b"));

        // The leading 1000 re-arms the button before the next press, as the next test requires.
        gesture(R.id.imageView, 1000f, 1000.8f, 999.4f);
        assertFalse(Phone.torch());
        assertEquals("按键‘关’", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonAReArmsOnlyNearTheBaseline() {
        touch(R.id.imageView, MotionEvent.ACTION_DOWN);
        Phone.pressure(1000.8f); // press
        // 998.5 is below the baseline, but with no reading back at 1000 after the press it is not
        // taken as a release.
        Phone.pressure(998.5f); // not yet re-armed: no release
        assertEquals(1, Phone.vibrations);
        assertNull(ShadowToast.getTextOfLatestToast());
        Phone.pressure(1000f);
        Phone.pressure(998.5f); // release
        assertTrue(Phone.torch());
        // After the release, 1001 is likewise no press until a 1000 comes in between.
        Phone.pressure(1001f); // not yet re-armed: no press
        assertEquals(2, Phone.vibrations);
        Phone.pressure(1000f);
        Phone.pressure(1001f); // press
        assertEquals(3, Phone.vibrations);
    }

    @Test
    public void buttonAIgnoresADropWithoutPressAndReadingsWhileNotHeld() {
        // 999 is a drop with no press before it, and the readings after the release arrive while
        // nothing is held.
        gesture(R.id.imageView, 999f);
        Phone.pressure(1000.8f);
        Phone.pressure(999.4f);
        assertEquals(0, Phone.vibrations);
        assertFalse(Phone.torch());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonBStartsTheOverlayWithTheSwitchesThenStopsIt() {
        activity.findViewById(R.id.switch1).performClick();
        gesture(R.id.imageView2, 1000.8f, 999.4f);
        Intent started = app.getNextStartedService();
        assertEquals(MyFloatWindow.class.getName(), started.getComponent().getClassName());
        // The extra holds the baseline, then 1 or 0 for switch1 and switch2: here switch1 is on
        // and switch2 is off.
        assertArrayEquals(new double[] {1000, 1, 0}, started.getDoubleArrayExtra("SS"), 0);

        gesture(R.id.imageView2, 1000f, 1000.8f, 999.4f);
        assertEquals(MyFloatWindow.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchesSetTheOverlayGestures() {
        activity.findViewById(R.id.switch1).performClick();
        activity.findViewById(R.id.switch1).performClick();
        // Two clicks leave switch1 off and one turns switch2 on, giving {1000, 0, 1}.
        activity.findViewById(R.id.switch2).performClick();
        gesture(R.id.imageView2, 1000.8f, 999.4f);
        assertArrayEquals(new double[] {1000, 0, 1}, app.getNextStartedService().getDoubleArrayExtra("SS"), 0);
    }

    @Test
    public void myButtonOpensRegulate() {
        activity.findViewById(R.id.myButton).performClick();
        Intent started = app.getNextStartedActivity();
        assertEquals(regulate.class.getName(), started.getComponent().getClassName());
        regulate screen = Robolectric.buildActivity(regulate.class, started).setup().get();
        // Regulate, started with MainActivity's intent, is expected to put exactly one view in its
        // content frame.
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
