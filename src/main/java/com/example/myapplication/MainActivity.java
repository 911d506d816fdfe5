/*
 * Turns the barometer into two pressure-operated buttons, and shows the current, highest and
 * lowest readings. While a finger holds one of two images, a reading 0.7 or more above the
 * baseline arms that button. A later reading 0.5 or more below the baseline fires it, but only
 * once the pressure has come back within 0.699 of the baseline. The baseline comes from the
 * launching intent. The first image switches the camera torch on and off in turn; the second
 * starts and stops MyFloatWindow in turn. The touch listeners set flags that the sensor listener
 * reads, and onResume and onPause register and unregister that sensor listener.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Both buttons use the same thresholds and the same baseline, so if both images are held at once,
 * a single pressure swing arms and fires both of them.
 */
public class MainActivity extends AppCompatActivity {

    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private TextView txt;
    private TextView maximumText;
    private TextView minimumText;
    private Vibrator vibrator;
    private ImageView imageView;
    private ImageView imageView2;
    /**
     * These hold the images' scales from onCreate. Every press and pressure animation starts or
     * ends at these values, so each image always returns to this size.
     */
    private float originalScaleX;
    private float originalScaleY;
    private float originalScaleX2;
    private float originalScaleY2;
    /**
     * Holds the latest pressure reading in mbar. A reading of exactly 0 never arms or fires a
     * button.
     */
    private static float pressureValue;

    // 定义缩放因子
    private static final float SCALE_FACTOR = 1.05f;
    /**
     * Index 0 holds the baseline, and indexes 1 and 2 hold the two switches as 1.0 or 0.0. The
     * whole array is sent to MyFloatWindow.
     */
    private double[] settings = {0, 0, 0};
    private MediaPlayer mediaPlayerA;
    private MediaPlayer mediaPlayerB;

    /**
     * These counters start at 1, so the first firing raises them to 2 (even), and the first action
     * is "on" or "start".
     */
    private int matching_A = 1;
    private int matching_B = 1;


    /**
     * Arming or firing clears this flag; a reading within 0.699 of the baseline sets it again.
     * This stops one long swing from firing over and over.
     */
    private boolean execute = true;
    private boolean execute2 = true;
    /**
     * Set when a button is armed and cleared when it fires. A drop below the baseline does nothing
     * unless a rise armed the button first.
     */
    private boolean vMatching = false;
    private boolean vMatching2 = false;
    /**
     * Set by the touch listeners on ACTION_DOWN and cleared on UP or CANCEL. Pressure only counts
     * while the matching image is held.
     */
    private boolean vTouch = false;
    private boolean vTouch2 = false;

    /**
     * Start values that any real reading replaces. The int limits become floats, such as
     * -2147483648.0 for the maximum.
     */
    private float MaxAt = Integer.MIN_VALUE;
    private float MinAt = Integer.MAX_VALUE;
    /**
     * Baseline pressure, set once in onCreate from the intent extra.
     */
    private float normalAt = 0;
    private ScheduledExecutorService executor;
    /**
     * Each reading runs the same state machine twice, once per button. Example with baseline 1000:
     * a reading of 1000.8 arms the button and clears execute. A reading of 1000.3 sets execute
     * again. A reading of 999.2 then fires, since 1000 - 999.2 = 0.8 >= 0.5.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取气压传感器的数值
            pressureValue = event.values[0];

            // 将气压值显示在TextView上
            txt.setText(String.format("%.3f mbar", pressureValue));

            // The extremes cover every reading since the activity was created. They are not reset
            // on pause.
            if (pressureValue > MaxAt) {
                MaxAt = pressureValue;
            }
            if (pressureValue < MinAt) {
                MinAt = pressureValue;
            }
            maximumText.setText(String.format("%.3f", MaxAt));
            minimumText.setText(String.format("%.3f", MinAt));

            // This check runs before the trigger tests in the same event. So a direct fall from
            // armed to between 0.5 and 0.699 below the baseline still fires at once.
            if (Math.abs(pressureValue - normalAt) <= 0.699) {
                execute = true;
            }
            if (vTouch && execute) {
                // While the button is armed and execute is set again, another rise of 0.7 re-arms
                // it and repeats the vibration, sound and animation.
                if (pressureValue - normalAt >= 0.7 && pressureValue != 0) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A 1 ms pulse at full amplitude, 255. It only plays on API 26 and above;
                        // older devices get no vibration.
                        VibrationEffect effect = VibrationEffect.createOneShot(1, 255);
                        vibrator.vibrate(effect);
                    }
                    Log.d("Light", "true");
                    execute = false;
                    vMatching = true;
                    // 播放提示音
                    if (mediaPlayerA != null && !mediaPlayerA.isPlaying()) {
                        mediaPlayerA.start();
                    }

                    // 创建缩放动画
                    ScaleAnimation scaleInAnimation = new ScaleAnimation(
                            originalScaleX, originalScaleX * 1.5f,
                            originalScaleY, originalScaleY * 1.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleInAnimation.setDuration(110);

                    // 启动缩放动画并设置动画结束后的处理
                    scaleInAnimation.setFillAfter(true);
                    imageView.startAnimation(scaleInAnimation);
                }
                // Fires only if this button was armed. The torch choice depends on the parity of
                // matching_A.
                if (normalAt - pressureValue >= 0.5 && pressureValue != 0 && vMatching) {
                    if (matching_A()) {
                        // 【按键‘打开’】
                        Toast.makeText(getApplicationContext(), "按键‘开’", Toast.LENGTH_SHORT).show();
                        turnOnFlashlight();
                    } else {
                        Toast.makeText(getApplicationContext(), "按键‘关’", Toast.LENGTH_SHORT).show();
                        turnOffFlashlight();
                    }
                    // A weaker pulse, at amplitude 50, sets firing apart from arming.
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(1, 50);
                        vibrator.vibrate(effect);
                    }
                    Log.d("Light", "false");
                    // Clearing both flags makes the button need a new return to the band and a new
                    // rise before it can fire again.
                    execute = false;
                    vMatching = false;

                    if (mediaPlayerB != null && !mediaPlayerB.isPlaying()) {
                        mediaPlayerB.start();
                    }

                    // 创建缩放动画
                    ScaleAnimation scaleOutAnimation = new ScaleAnimation(
                            originalScaleX * 1.5f, originalScaleX,
                            originalScaleY * 1.5f, originalScaleY,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleOutAnimation.setDuration(100);
                    // 启动缩放动画
                    scaleOutAnimation.setFillAfter(true);
                    imageView.startAnimation(scaleOutAnimation);
                }

            }

            // The second button's flags go through the same steps as the first, but they are
            // tracked on their own.
            if (Math.abs(pressureValue - normalAt) <= 0.699) {
                execute2 = true;
            }
            if (vTouch2 && execute2) {
                // Same rise threshold as the first button, but this animates imageView2 with its
                // own stored scale.
                if (pressureValue - normalAt >= 0.7 && pressureValue != 0) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(1, 255);
                        vibrator.vibrate(effect);
                    }
                    Log.d("Light", "true");
                    execute2 = false;
                    vMatching2 = true;

                    if (mediaPlayerA != null && !mediaPlayerA.isPlaying()) {
                        mediaPlayerA.start();
                    }

                    // 创建缩放动画
                    ScaleAnimation scaleInAnimation = new ScaleAnimation(
                            originalScaleX2, originalScaleX2 * 1.5f,
                            originalScaleY2, originalScaleY2 * 1.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleInAnimation.setDuration(110);
                    // 启动缩放动画并设置动画结束后的处理
                    scaleInAnimation.setFillAfter(true);
                    imageView2.startAnimation(scaleInAnimation);
                }
                // Fires the second button; matching_B decides whether to start or stop the
                // service.
                if (normalAt - pressureValue >= 0.5 && pressureValue != 0 && vMatching2) {
                    // Alternates between starting MyFloatWindow with the settings array and
                    // stopping it. settings is read at the moment of the start, so switch changes
                    // made later are not included.
                    if (matching_B()) {
                        // 【按键‘打开’】
                        Intent intent = new Intent(MainActivity.this, MyFloatWindow.class);
                        // settings holds the baseline at index 0 and the two switch states as 1.0
                        // or 0.0 at indexes 1 and 2.
                        intent.putExtra("SS", settings);
                        startService(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, MyFloatWindow.class);
                        stopService(intent);
                    }
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(1, 50);
                        vibrator.vibrate(effect);
                    }
                    Log.d("Light", "false");
                    execute2 = false;
                    vMatching2 = false;

                    if (mediaPlayerB != null && !mediaPlayerB.isPlaying()) {
                        mediaPlayerB.start();
                    }

                    // 创建缩放动画
                    ScaleAnimation scaleOutAnimation = new ScaleAnimation(
                            originalScaleX2 * 1.5f, originalScaleX2,
                            originalScaleY2 * 1.5f, originalScaleY2,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleOutAnimation.setDuration(100);
                    // 启动缩放动画
                    scaleOutAnimation.setFillAfter(true);
                    imageView2.startAnimation(scaleOutAnimation);
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extra is missing, the baseline is 990 mbar.
        normalAt = intent.getFloatExtra("averagePressure", 990);
        settings[0] = normalAt;
        // MediaPlayer.create returns null when it cannot create a player; the isPlaying checks in
        // the listener guard against that.
        mediaPlayerA = MediaPlayer.create(this, R.raw.a);
        mediaPlayerB = MediaPlayer.create(this, R.raw.b);
        StatusBar statusBar = new StatusBar(MainActivity.this);
        statusBar.setColor(R.color.transparent);
        // The layout must be set before any findViewById call, or the lookups would return null.
        setContentView(R.layout.activity_main);

        // 初始化控件
        txt = findViewById(R.id.txt);
        maximumText = findViewById(R.id.Maximum);
        minimumText = findViewById(R.id.Minimum);

        // 获取传感器服务
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 获取气压传感器
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // 获取ImageView控件

        //【按键】开
        imageView = findViewById(R.id.imageView);

        // 初始化原始缩放比例
        originalScaleX = imageView.getScaleX();
        originalScaleY = imageView.getScaleY();

        // 设置触摸监听器
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN holds the button; UP or a cancelled gesture lets it go.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 创建缩放动画
                        ScaleAnimation scaleInAnimation = new ScaleAnimation(
                                originalScaleX, originalScaleX * SCALE_FACTOR,
                                originalScaleY, originalScaleY * SCALE_FACTOR,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleInAnimation.setDuration(200);

                        // 启动缩放动画并设置动画结束后的处理
                        scaleInAnimation.setFillAfter(true);
                        imageView.startAnimation(scaleInAnimation);
                        vTouch = true;
                        break;


                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // 创建缩放动画
                        ScaleAnimation scaleOutAnimation = new ScaleAnimation(
                                originalScaleX * SCALE_FACTOR, originalScaleX,
                                originalScaleY * SCALE_FACTOR, originalScaleY,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleOutAnimation.setDuration(200);
                        // 启动缩放动画
                        scaleOutAnimation.setFillAfter(true);
                        imageView.startAnimation(scaleOutAnimation);
                        vTouch = false;
                        break;
                }
                // Returning true takes the gesture, so this view keeps getting the ACTION_UP or
                // ACTION_CANCEL that clears vTouch.
                return true;
            }
        });

        /*第二个ImageView*/
        //【按键】服
        imageView2 = findViewById(R.id.imageView2);

        // 初始化原始缩放比例
        originalScaleX2 = imageView2.getScaleX();
        originalScaleY2 = imageView2.getScaleY();

        // 设置触摸监听器
        imageView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 创建缩放动画
                        ScaleAnimation scaleInAnimation = new ScaleAnimation(
                                originalScaleX2, originalScaleX2 * SCALE_FACTOR,
                                originalScaleY2, originalScaleY2 * SCALE_FACTOR,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleInAnimation.setDuration(200);

                        // 启动缩放动画并设置动画结束后的处理
                        scaleInAnimation.setFillAfter(true);
                        imageView2.startAnimation(scaleInAnimation);
                        vTouch2 = true;
                        break;


                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // 创建缩放动画
                        ScaleAnimation scaleOutAnimation = new ScaleAnimation(
                                originalScaleX2 * SCALE_FACTOR, originalScaleX2,
                                originalScaleY2 * SCALE_FACTOR, originalScaleY2,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleOutAnimation.setDuration(200);
                        // 启动缩放动画
                        scaleOutAnimation.setFillAfter(true);
                        imageView2.startAnimation(scaleOutAnimation);
                        vTouch2 = false;
                        break;
                }
                return true;
            }
        });

        Button myButton = findViewById(R.id.myButton);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the regulate screen. This activity pauses, which stops the sensor listener
                // until it resumes.
                startActivity(new Intent(MainActivity.this, regulate.class));
            }
        });

        // 获取Switch控件
        Switch switch1 = findViewById(R.id.switch1);
        Switch switch2 = findViewById(R.id.switch2);
        // 设置开关状态改变监听器
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings[1] = 1.0;
                } else {
                    settings[1] = 0.0;
                }
            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings[2] = 1.0;
                } else {
                    settings[2] = 0.0;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Readings arrive at the UI rate, and only between onResume and onPause.
        sensorManager.registerListener(sensorEventListener, pressureSensor, SensorManager.SENSOR_DELAY_UI);
        // A new executor is created on every resume and is shut down in onPause.
        executor = Executors.newSingleThreadScheduledExecutor();

        // 创建一个可执行的任务
        Runnable task = new Runnable() {
            @Override
            public void run() {
            }
        };

        // 将可执行任务添加到定时器中
        executor.scheduleAtFixedRate(task, 0, 1, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销传感器监听器
        sensorManager.unregisterListener(sensorEventListener);
        // Stops the schedule made in onResume, so no more periodic runs start after the pause.
        executor.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the players cannot be used again; the activity does not use them after
        // onDestroy.
        mediaPlayerA.release();
        mediaPlayerB.release();
    }

    //判断A
    public boolean matching_A() {
        // Each call alternates the result: 1→2 gives true, and 2→3 gives false. When the counter
        // passes Integer.MAX_VALUE (odd), it wraps to MIN_VALUE (even) and returns true, so the
        // pattern continues.
        matching_A += 1;
        if (matching_A % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works the same way for the second button: the first call returns true (start the service),
     * and the next returns false (stop it).
     */
    public boolean matching_B() {
        matching_B += 1;
        if (matching_B % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    // 打开闪光灯
    private void turnOnFlashlight() {
        // Uses the first camera id the system lists. Only CameraAccessException is caught and
        // printed, and the torch state then stays as it was.
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // 关闭闪光灯
    private void turnOffFlashlight() {
        // Turns the torch off on the same first-listed camera that turnOnFlashlight uses.
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
