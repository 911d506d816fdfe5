/*
 * Tests the pressure overlay service that MainActivity starts with a baseline of 1000. It checks
 * where the window sits, what it shows and that repeated starts keep one window. It also checks
 * the two switch gestures: a rise while the overlay is touched goes home, and a small drop after a
 * steady reading opens the camera app.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay, started as MainActivity starts it: switches set, then button B. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Speaker.class, Phone.Motor.class})
public class MyFloatWindowTest {

    private ShadowApplication app;
    private ServiceController<MyFloatWindow> overlay;

    @Before
    public void install() throws Exception {
        Phone.install();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    // Follows MainActivity's own path: set the switches, then press 1000.8 and release 999.4 on
    // button B, so the service gets the same intent and extras.
    private void start(boolean home, boolean camera) {
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("averagePressure", 1000f);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(home);
        ((Switch) activity.findViewById(R.id.switch2)).setChecked(camera);
        View button = activity.findViewById(R.id.imageView2);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Phone.pressure(1000.8f);
        Phone.pressure(999.4f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One create and one onStartCommand with flags 0 and start id 1, as on a first start.
        overlay = Robolectric.buildService(MyFloatWindow.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The press and release on button B have already vibrated, so clearing the count leaves
        // only the overlay's vibrations for the assertions.
        Phone.vibrations = 0;
    }

    private ShadowWindowManagerImpl windows() {
        return (ShadowWindowManagerImpl) shadowOf(overlay.get().getSystemService(WindowManager.class));
    }

    /** The overlay's window, beside MainActivity's. */
    private View window() {
        for (View view : windows().getViews()) {
            // The service's window manager also lists MainActivity's window, so the overlay is
            // told apart by its pressure view.
            if (view.findViewById(R.id.pressure) != null) {
                return view;
            }
        }
        return null;
    }

    private void touch(int action) {
        window().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void showsEachReadingAtTheBottomCentreUntilStopped() {
        start(false, false);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                ((WindowManager.LayoutParams) window().getLayoutParams()).gravity);
        Phone.pressure(1000.25f);
        TextView pressure = window().findViewById(R.id.pressure);
        assertEquals("气压：1000.25hPa", pressure.getText().toString());

        overlay.destroy();
        assertNull(window());
        Phone.pressure(1001f);
        // After destroy the window is gone, and a new reading leaves the text view kept from
        // before unchanged.
        assertEquals("气压：1000.25hPa", pressure.getText().toString());
    }

    @Test
    public void aSecondStartOrASystemRestartKeepsOneWindow() {
        start(true, false);
        overlay.startCommand(0, 2);
        // Android hands a restarted sticky service a null intent; the vibration asserted below
        // shows that switch1's setting survives it.
        overlay.get().onStartCommand(null, 0, 3);
        // One is subtracted for MainActivity's window, leaving exactly one overlay window after
        // three starts.
        assertEquals(1, windows().getViews().size() - 1);
        touch(MotionEvent.ACTION_DOWN);
        Phone.pressure(1000.25f);
        assertEquals("气压：1000.25hPa", ((TextView) window().findViewById(R.id.pressure)).getText().toString());
        assertEquals(1, Phone.vibrations);
    }

    @Test
    public void riseWhileTouchedGoesHome() {
        start(true, false);
        touch(MotionEvent.ACTION_DOWN);
        // 1000.25 is 0.25 above the baseline and arrives while the overlay is held.
        Phone.pressure(1000.25f);
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, Phone.vibrations);
    }

    @Test
    public void homeNeedsSwitch1AndATouch() {
        start(false, false);
        touch(MotionEvent.ACTION_DOWN);
        Phone.pressure(1000.25f);
        overlay.destroy();

        start(true, false);
        // This reading comes before the touch and 1000.3 comes after the release, so neither falls
        // within a touch.
        Phone.pressure(1000.25f);
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        Phone.pressure(1000.3f);
        // Started activities are only read here, so null shows that neither part opened anything.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void dropAfterASteadySecondOpensTheCamera() throws Exception {
        start(false, true);
        Phone.pressure(1000f);
        Thread.sleep(1300);
        // 1000 is held for 1.3 s, then drops by 0.2 to 999.8.
        Phone.pressure(999.8f);
        assertEquals(Phone.CAMERA_APP, app.getNextStartedActivity().getPackage());
        assertEquals(1, Phone.vibrations);
    }

    @Test
    public void cameraNeedsSwitch2AndASteadySecond() throws Exception {
        start(false, false);
        Phone.pressure(1000f);
        Thread.sleep(1100);
        Phone.pressure(999.8f);
        overlay.destroy();

        start(false, true);
        // Compared with the passing case, the first reading is 1000.12 rather than 1000 and the
        // wait is 1.1 s rather than 1.3 s.
        Phone.pressure(1000.12f);
        Thread.sleep(1100);
        Phone.pressure(999.8f);
        assertNull(app.getNextStartedActivity());
    }
}
