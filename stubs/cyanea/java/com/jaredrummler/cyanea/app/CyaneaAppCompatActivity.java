// Local replacement of the Cyanea theme library (not the library itself): written for this
// project from the members its code calls.
package com.jaredrummler.cyanea.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.cyanea.Cyanea;

/**
 * An AppCompatActivity whose subclasses may use {@link Cyanea#getInstance()} from onCreate on:
 * Cyanea is initialised before the activity is created.
 */
public class CyaneaAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Cyanea.init(getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
