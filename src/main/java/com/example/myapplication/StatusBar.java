/*
 * Sets the wrapped activity's status bar to the colour held in a colour resource.
 */
package com.example.myapplication;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours an activity's status bar.
 */
public class StatusBar {

    private final Activity activity;

    public StatusBar(Activity activity) {
        this.activity = activity;
    }

    // 用颜色资源设置状态栏颜色
    public void setColor(int colorId) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds itself, or the colour set next has no
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
