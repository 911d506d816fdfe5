/*
 * Puts a small non-focusable view at the bottom centre of the screen above other apps, shows the
 * barometer reading in it, and acts on how far each reading sits from the baseline. Three
 * callbacks feed shared fields: the touch listener sets isTouchingFloatView, the orientation
 * listener sets isLandscape and isVertical, and the sensor listener writes pressure, which a
 * single background thread copies every 250 ms into a four-slot queue. The sensor listener reads
 * all of these to decide whether to go home, vibrate or launch the camera package. onCreate builds
 * the pieces, onStartCommand loads the settings and attaches the view, and onDestroy takes them
 * down.
 */
package com.example.myapplication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Foreground overlay service that shows live pressure and triggers actions when a reading moves
 * away from the baseline normalAt, which comes from settings[0].
 */
public class MyFloatWindow extends Service {

    /**
     * Counter behind matchingA(); starting at 1 makes the first call return true.
     */
    private int matchingA = 1;
    private boolean isLandscape = false;
    private boolean isVertical = false;
    /**
     * settings[0] is the baseline, and settings[1] and settings[2] turn the touch rule and the
     * drop rule on when equal to 1; the zeros keep both rules off until a start intent arrives.
     */
    private double[] settings = {0, 0, 0};
    /**
     * Starts at 0, so samples taken before the first reading are zeros, which fail the drop rule's
     * steadiness check for any baseline of 0.1 hPa or more until they leave the queue about a
     * second later.
     */
    private float  pressure = 0.0f;  // 全局变量用于存储气压数据
    /**
     * True only between ACTION_DOWN and the next ACTION_UP or ACTION_CANCEL on the overlay; it
     * gates the touch rule.
     */
    private boolean isTouchingFloatView = false;  // 触摸标志位
    private WindowManager mWindowManager;
    private View mFloatView;
    private SensorManager mSensorManager;
    private Sensor mPressureSensor;
    private TextView mPressureTextView;
    /**
     * Baseline in hPa copied from settings[0]; every rule compares pressure minus this value.
     */
    private float normalAt = 0.0f;
    /**
     * Holds the last four samples at most, oldest first, which is about one second of history at
     * 250 ms spacing.
     */
    private ArrayBlockingQueue<Float> queue = new ArrayBlockingQueue<>(4);  // 创建一个容量为4的阻塞队列
    private Vibrator vibrator;
    private ScheduledExecutorService executor;
    private OrientationEventListener orientationEventListener;
    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent because the window manager supplies one when the view is added
        // in showFloatWindow.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.float_window_layout, null);
        mPressureTextView = mFloatView.findViewById(R.id.pressure);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        // 添加触摸事件监听器
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_DOWN, which lets the view receive the later UP or
                // CANCEL that clears the flag; moves leave the flag unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 触摸开始
                        isTouchingFloatView = true;
                        Log.d("test","onTouch");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:// 触摸结束
                        isTouchingFloatView = false;
                        break;
                }
                return true;
            }
        });

        // One thread runs the samples in turn, and it is the only one that adds or removes, so the
        // poll and offer below never interleave.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 每隔250毫秒记录一次当前气压，队列满时丢弃最旧的值
                if(queue.remainingCapacity()==0){
                    queue.poll();
                }
                // After the poll a slot is free here, so each run adds exactly one value and offer
                // never fails.
                if(queue.remainingCapacity()!=0){
                    queue.offer(pressure);
                }
            }
        }, 0, 250, TimeUnit.MILLISECONDS);


        // Angles are degrees clockwise from the device's natural orientation; for in-between
        // angles such as 45 both flags are false.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives when the device lies flat; returning keeps the last
                // flags instead of clearing them.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // 横屏检测
                isLandscape = isLandscapeOrientation(orientation);// 根据方向信息检测是否处于横屏模式
                isVertical =isVerticalOrientation(orientation);
                Log.d("Orientation", "Is landscape: " + isVertical);
            }
        };


        // Without a usable sensor the listener stays disabled and both flags stay false.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a non-empty "SS" array. Each start replaces the baseline and
        // enables flags; a restart by the system passes no intent and keeps them.
        if (intent != null) {
            settings = intent.getDoubleArrayExtra("SS");
            normalAt = (float) settings[0];
        }
        showFloatWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideFloatWindow();
        mSensorManager.unregisterListener(mSensorEventListener);// 取消注册SensorEventListener
        // shutdown stops further samples; a run already in progress still completes.
        executor.shutdown();
        orientationEventListener.disable();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showFloatWindow() {// 显示悬浮窗口的方法

        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath, while touches on the view
        // still reach its listener.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // 根据不同的安卓版本选择悬浮窗的类型
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT

        );


        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;  // 底部居中显示
        // With bottom gravity, y is an offset up from the bottom edge, so 0 sets the view on that
        // edge.
        layoutParams.x = 0;
        layoutParams.y = 0;
        // The view is attached before the listener is registered, so the first reading can update
        // the text view. A second start finds it attached already.
        if (mFloatView.getParent() == null) {
            mWindowManager.addView(mFloatView, layoutParams);
        }

        mSensorManager.registerListener(mSensorEventListener, mPressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Height in pixels of the default display, read through the window manager obtained in
     * onCreate.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    private void hideFloatWindow() {// 隐藏悬浮窗口的方法
        // Called from onDestroy; removeView expects the view to be attached at that point.
        mWindowManager.removeView(mFloatView);
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Only pressure events are handled, matching the single sensor registered in
            // showFloatWindow.
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                pressure = event.values[0];
                mPressureTextView.setText("气压：" + pressure + "hPa");

                // Touch rule: with settings[1] at 1 and the overlay held, a rise of at least 0.2
                // hPa goes home and vibrates; e.g. normalAt 1013.0 and pressure 1013.25 give 0.25,
                // which fires again on every such reading while the finger stays down.
                if (settings[1] ==1 && pressure-normalAt>=0.2 && pressure!=0&& isTouchingFloatView) {
                    returnToHome();
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // One millisecond at amplitude 1 of 255, the faintest short pulse; it is
                        // issued only from Android O on, and older releases get no vibration.
                        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(1, 1);
                        vibrator.vibrate(vibrationEffect);
                    }
                }
                // Drop rule: with settings[2] at 1, a reading at least 0.15 hPa below the baseline
                // acts only if the queued history was steady; e.g. normalAt 1013.0, pressure
                // 1012.8 and a queue of 1013.02, 1012.98, 1013.05, 1013.0 pass both checks below
                // and open the camera package.
                if (settings[2] ==1 && pressure-normalAt<=-0.15 && pressure!=0) {
                    boolean ifAt = true;
                    // ifAt ends false if any queued sample is 0.1 or more from the baseline,
                    // including a sample that already caught the lower value before this reading.
                    for (Float i: queue) {
                        if (Math.abs(i-normalAt)>=0.1){
                            ifAt = false;
                        }
                    }
                    float sum = 0.0f;

                    for (Float i: queue) {
                        sum += i;
                    }
                    // An empty queue gives 0/0, which is NaN, and the comparison below is false
                    // for NaN, so nothing fires.
                    float average = sum / queue.size();

                    Log.d("side","111111111111");
                    if (Math.abs(average-normalAt)<=0.1 &&ifAt){
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 25 ms at full amplitude 255, a stronger pulse than the one the touch
                            // rule gives.
                            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(25, 255);
                            vibrator.vibrate(vibrationEffect);
                        }
                        // Launches the com.android.camera package if it has a launch intent.
                        openApp();
                        Log.d("side","good");
                    }

                }
                // Only logs; it fires on a rise of 2.5 hPa or more while isLandscape is true.
                if (pressure-normalAt>=2.5 && pressure!=0 && isLandscape) {
                    Log.d("two1","good");
                }
                if (pressure-normalAt>=2.5 && pressure!=0 && isLandscape) {
                    Log.d("two1","good");
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context; without it
     * startActivity throws.
     */
    public void returnToHome() {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    public void openApp() {
            String packageName = "com.android.camera";
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity, and then nothing happens.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * Opens the app, or else its store page through a market URI; any exception, such as no
     * activity handling that URI, shows a short toast instead.
     */
    public void openApp(String packageName) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            } else {
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (appStoreIntent != null) {
                    startActivity(appStoreIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "无法启动应用", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "启动应用时出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alternates results: the counter goes 2, 3, 4, so calls return true, false, true; after int
     * overflow a negative odd value gives -1 from %, so it still alternates.
     */
    public boolean matchingA(){
        matchingA++;
        return  matchingA%2 == 0;
    }

    //开启闪光灯
    private void turnOnFlashlight() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        try {
            // Uses the first id in the camera list; only CameraAccessException is caught and
            // logged.
            String cameraId = cameraManager.getCameraIdList()[0]; // 获取摄像头的ID
            cameraManager.setTorchMode(cameraId, true); // 打开闪光灯
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    //关闭闪光灯
    private void turnOffFlashlight() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Same camera choice as turnOnFlashlight, so on and off act on the same torch.
            String cameraId = cameraManager.getCameraIdList()[0]; // 获取摄像头的ID
            cameraManager.setTorchMode(cameraId, false); // 关闭闪光灯
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * 开启静音模式
     */
    private void mute(){
        // 我们将AUDIO_STREAM_MUSIC流的音量调整为最小值，以达到静音效果
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the volume without showing the system volume UI; ring and notification
        // streams keep their levels.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
    }

    // 根据方向信息检测是否处于横屏模式
    private boolean isLandscapeOrientation(int orientation) {
        // Two 40-degree bands around 90 and 270; e.g. 75 counts as landscape and 120 does not.
        return (orientation >= 70 && orientation <= 110) || (orientation >= 250 && orientation <= 290);
    }

    // 根据方向信息检测是否处于竖屏模式
    private boolean isVerticalOrientation(int orientation) {
        // Bands around 0, split across the wrap from 359 to 0, and around 180; e.g. 10 and 185
        // count as vertical, and 30 is neither.
        return (orientation >= 340 && orientation <= 360) || (orientation >= 0 && orientation <= 20) || (orientation >= 160 && orientation <= 200);
    }
}
