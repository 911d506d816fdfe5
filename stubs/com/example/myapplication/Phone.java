// Stand-in for the phone's parts that the app uses, set in Robolectric's shadows before the app
// starts: a barometer, a camera with a torch, an installed camera app, a speaker that knows the
// raw sounds and a vibration motor. Speaker and Motor count what the app starts; a run or test
// names them in @Config(shadows = ...).
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Phone {

    public static final String TORCH = "0";
    public static final String CAMERA_APP = "com.android.camera";
    /** How often each raw sound has started playing, by its name. */
    public static final Map<String, Integer> SOUNDS = new TreeMap<>();
    public static int vibrations;

    private static Sensor barometer;

    private Phone() {}

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(barometer);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera(TORCH, ShadowCameraCharacteristics.newCameraCharacteristics());

        ComponentName camera = new ComponentName(CAMERA_APP, CAMERA_APP + ".Camera");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, launcher);

        app.getSystemService(CameraManager.class).setTorchMode(TORCH, false);

        SOUNDS.clear();
        vibrations = 0;
        for (int id : new int[] {R.raw.a, R.raw.b}) {
            AudioFileFormat wav = AudioSystem.getAudioFileFormat(app.getResources().openRawResource(id));
            int millis = (int) (1000 * wav.getFrameLength() / wav.getFormat().getFrameRate());
            // MediaPlayer.create(context, id) names its source so under Robolectric.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    /** One barometer reading, handed to the listeners registered for the barometer. */
    public static void pressure(float hPa) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The reading reaches the listeners at once, on the calling thread; Android delivers
        // sensor events later, on the looper the listener registered with.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(barometer, new float[] {hPa}).build(), barometer);
    }

    public static boolean torch() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .getTorchMode(TORCH);
    }

    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void start() {
            super.start();
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId());
            SOUNDS.merge(name, 1, Integer::sum);
        }
    }

    @Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
    public static class Motor extends ShadowSystemVibrator {
        @Implementation(minSdk = 33)
        protected void vibrate(int uid, String opPackageName, VibrationEffect effect, String reason,
                VibrationAttributes attributes) {
            vibrations++;
            super.vibrate(uid, opPackageName, (Object) effect, reason, (Object) attributes);
        }
    }
}
