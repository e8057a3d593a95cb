/*
 * Shows the discover screen: it sets the layout and a fixed status bar colour, then lays a
 * full-size ContentView over it, built from three flags read from the launching intent. The back
 * key closes the screen.
 */
package com.fenroza.app.features.tabscreen;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenroza.app.ContentView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

public class DiscoverActivity extends HomeTabScreenActivity {
    /**
     * Read from intent extras in onCreate only when the intent carries fromHometown; otherwise all
     * three stay false.
     */
    boolean fromHometown;
    boolean fromCollege;
    boolean fromWorkplace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // Zero clears any system UI visibility flags set earlier, so the system bars show
        // normally.
        getWindow().getDecorView().setSystemUiVisibility(0);
        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#7800c2"));
        }
        if(getIntent().hasExtra("fromHometown")){
            fromCollege = getIntent().getBooleanExtra("fromCollege", false);
            fromHometown = getIntent().getBooleanExtra("fromHometown", false);
            fromWorkplace = getIntent().getBooleanExtra("fromWorkplace", false);
            // ContentView takes the flags as hometown, workplace, college, not in the order they
            // are read above. addContentView layers the view over the existing layout instead of
            // replacing it.
            addContentView(
                    new ContentView(this, true, fromHometown, fromWorkplace, fromCollege),
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            addContentView(
                    new ContentView(this, false,false, false, false),
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
