/*
 * Collects 40 non-zero barometer readings while on screen, one every 50 ms, averages them and
 * hands the result to MainActivity as the float extra averagePressure. The sensor callback keeps
 * overwriting pressureValue, and a background thread copies its latest value into normalAts, so
 * each slot holds whatever reading was current at that tick. onResume starts both sources and
 * onPause stops them.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class initialize extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private float[] normalAts = new float[40]; // 设置数组长度为40
    /**
     * Kept across onPause, so a resumed collection continues filling from where it stopped.
     */
    private int index = 0; // 当前存储数据的索引
    private float pressureValue = 0.0f; // 定义 pressureValue 变量存储当前气压值
    private ScheduledExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialize);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // 创建一个具有固定时间间隔的异步任务，每隔50毫秒将当前的气压值存入数组中
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("test","入队列");
                // 将当前的气压值存入数组
                if (pressureValue != 0) {
                    normalAts[index] = pressureValue;
                    index++;
                }
                if (index == normalAts.length) {
                    // 当数组存满时，停止异步任务，并可以进行后续操作
                    executor.shutdown();
                    Log.d("test","数组已满，跳出循环");
                    nextStep(normalAts);
                }
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        executor.shutdown();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // 获取当前的气压值
            pressureValue = event.values[0];
            Log.d("test","当前气压值：" + pressureValue);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Example: 40 readings of 1013.2 sum to 40528, giving an average of 1013.2.
     */
    public void nextStep(float[] normalsAt) {
        float sum = 0.0f;

        for (float num : normalsAt) {
            sum += num;
        }

        // Every slot is non-zero when this runs.
        float average = sum / normalsAt.length;
        Log.d("test","平均气压值：" + average);

        Intent intent = new Intent(initialize.this, MainActivity.class);
        intent.putExtra("averagePressure", average); // 将平均气压值传递给 MainActivity
        startActivity(intent);
    }
}
