// Stand-in for Android itself, to run the app here with Robolectric as its host: it starts the
// launcher activity that the manifest names, launches each activity that the app starts, runs the
// service on startService and destroys it on stopService, and prints intents that leave the app.
// It plays the steps of a text file, one a line (see README.md), and prints after each one line of
// what the app shows and did.
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Speaker.class, Phone.Motor.class})
public class Launcher {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: Launcher STEPS_FILE");
            System.exit(2);
        }
        System.setProperty("steps", args[0]);
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The app's executors keep running: end them with the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<String> left = new ArrayList<>();
    private ServiceController<? extends Service> service;
    private int startId;

    @Test
    public void run() throws Exception {
        Phone.install();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("start | " + report());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            if (!line.isBlank()) {
                String done;
                try {
                    done = perform(line.trim().split("\\s+"));
                } catch (NumberFormatException e) {
                    done = "not a number: " + e.getMessage();
                }
                shadowOf(Looper.getMainLooper()).idle();
                handOn();
                System.out.println(line.trim() + (done.isEmpty() ? "" : " | " + done) + " | " + report());
            }
        }
    }

    /** Plays one step; says what went wrong, if anything. */
    private String perform(String[] step) throws Exception {
        String argument = step.length > 1 ? step[1] : "";
        switch (step[0]) {
            case "pressure":
                Phone.pressure(Float.parseFloat(argument));
                return "";
            case "wait":
                long millis = Long.parseLong(argument);
                Thread.sleep(millis);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                return "";
            case "screenshot":
                screenshot(argument);
                return "";
            case "touch":
            case "switch":
            case "click":
                break;
            default:
                return "unknown step";
        }
        View view = "overlay".equals(argument) ? overlay() : find(argument);
        if (view == null) {
            return "unknown view " + argument;
        }
        String state = step.length > 2 ? step[2] : "";
        switch (step[0] + " " + state) {
            case "touch down":
            case "touch up":
                long now = SystemClock.uptimeMillis();
                int action = state.equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
                return "";
            case "switch on":
            case "switch off":
                if (!(view instanceof CompoundButton)) {
                    return "not a switch: " + argument;
                }
                if (((CompoundButton) view).isChecked() != state.equals("on")) {
                    view.performClick();
                }
                return "";
            case "click ":
                view.performClick();
                return "";
            default:
                return "unknown step";
        }
    }

    private Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id == 0 ? null : front().findViewById(id);
    }

    /** The service's window: the one window of overlay type. */
    private View overlay() {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    // Unlike Android, the previous activity is only paused and stopped, and nothing ever leaves
    // the list, so an activity that finishes stays in front instead of the one below coming back.
    private void launch(Intent intent) throws ClassNotFoundException {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Does Android's part for what the app asked since the last step. */
    private void handOn() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Unlike Android, which resolves an intent without a component through the package
            // manager, any such intent is only recorded as leaving the app, even one an app
            // activity could take.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else {
                left.add(intent.toString());
            }
        }
        // Stops are handled before starts, whatever order the app called them in; on Android a
        // stopService after startService in one step leaves the service stopped, while here it
        // ends up running.
        while (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private String report() {
        StringBuilder line = new StringBuilder(front().getClass().getSimpleName());
        Bundle extras = front().getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                line.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        texts(front().getWindow().getDecorView(), line);
        View overlay = overlay();
        if (overlay != null) {
            texts(overlay, line);
        }
        line.append(" | torch ").append(Phone.torch() ? "on" : "off");
        line.append(" | toast ").append(ShadowToast.getTextOfLatestToast());
        line.append(" | vibrations ").append(Phone.vibrations);
        line.append(" | sounds ").append(Phone.SOUNDS);
        line.append(" | left the app ").append(left);
        return line.toString();
    }

    private void texts(View view, StringBuilder line) {
        if (view instanceof TextView && !(view instanceof Button) && view.getId() != View.NO_ID) {
            line.append(" | ").append(app.getResources().getResourceEntryName(view.getId()))
                    .append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /** The screen in front, with the overlay at the bottom centre while it shows. */
    private void screenshot(String file) throws Exception {
        View screen = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View overlay = overlay();
        if (overlay != null) {
            // Unlike Android, which places an overlay window by its layout parameters, this always
            // draws the overlay at the bottom centre of the screen.
            canvas.translate((screen.getWidth() - overlay.getWidth()) / 2f, screen.getHeight() - overlay.getHeight());
            overlay.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
