package com.fenroza.app;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base of MainActivity and of the SDK and purchase screens: an AppCompatActivity whose
 * context Calligraphy wraps, so inflated views get the app's fonts.
 */
public class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
