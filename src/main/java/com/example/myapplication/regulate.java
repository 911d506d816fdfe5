/*
 * Activity whose only behaviour is to show the regulate layout as its content.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;

public class regulate extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulate);

    }
}
