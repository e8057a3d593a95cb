/*
 * Launch screen that starts the app's first requests and leaves navigation to their callbacks.
 * onCreate clears notifications and launch flags. When offline, it sends the user to
 * NoConnectionActivity and relaunches itself once that screen returns RESULT_OK. Otherwise it
 * fires the ad-config request (ConfigCallback), counts seconds for ad logging, checks the stored
 * force-update flag, and runs the maintenance and version check (VersionCallback). Those
 * callbacks, together with RedirectRunnable and SplashAdListener, read and set canProceed and
 * elapsedSeconds on this instance and decide when it finishes.
 */
package com.fenroza.app.features.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenroza.app.AppComponent;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CrashReporter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.application.FenrozaApp;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.makefriends.status.video.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends MainActivity {
    /**
     * Sent to checkAuthentication, compared by VersionCallback with the server's min and latest
     * values, and used as the default for the stored latest version.
     */
    int currentAppVersion = 324;
    public static int launchTimeout = 99;
    static final int REQUEST_NETWORK = 41;
    /**
     * Shared with the callbacks: the home screen opens only once this is true, and a force-update
     * redirect sets it false.
     */
    boolean canProceed=false;
    private AppComponent appComponent;
    private ImageView logoView;
    private ImageView backgroundView;



    /**
     * Ticks once a second from the moment it is scheduled. onPause cancels it and onResume does
     * not reschedule it, so counting stops after the first pause.
     */
    private Timer redirectTimer = new Timer();
    /**
     * Written on the Timer thread and read by SplashAdListener for its log events. The first tick
     * runs at once, so the value is 1 almost immediately and about 3 after 2.5 s.
     */
    int elapsedSeconds = 0;
    String screenName;

    Context activityContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        try {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }
        catch (Exception e){}

        AppPrefs.clearLaunchFlags();

        // Without a network the launch waits on the no-connection screen, and starts over once it
        // reports the network back.
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            startActivityForResult(new Intent(this, NoConnectionActivity.class), REQUEST_NETWORK);
            return;
        }

        // Started before the force-update check, so the config reply is still stored even when
        // this launch leaves for ForceUpdateActivity.
        FenrozaApiClient.getApi().getAdConfigs(new ConfigCallback(this));

        MobileAds.initialize(this, appAdId);

        redirectTimer.schedule(new TimerTask() {
            @Override
            public void run() {

               elapsedSeconds++;
            }
        }, 0, 1000);

        logoView = findViewById(R.id.imageview_splash_logo);
        backgroundView = findViewById(R.id.imageview_splash_background);

        ImageUtils.loadResourceNoAnimation(this, R.drawable.bg_image_particles, backgroundView);
        ImageUtils.loadResourceNoAnimation(this, R.drawable.splash_logo_image, logoView);


        activityContext=this;

        // The flag is the one VersionCallback stored on an earlier launch; checkAppVersion still
        // runs before leaving, so the flag is refreshed for the next launch.
        if(AppPrefs.getPreferences().getBoolean("key_force_update",false)) {
            checkAppVersion();
            canProceed = false;
            Intent intent = new Intent(this,ForceUpdateActivity.class);

            startActivity(intent);
            finish();
            return;
        }

        appComponent = ((FenrozaApp) getApplication()).getAppComponent();

        Bundle bundle = this.getIntent().getExtras();

       // The extra only has to exist for shouldNavigateBack to be set; notification state is
       // cleared only when the extra is true.
       if(bundle != null && bundle.get("launched_from_notification") != null) {
            if(bundle.getBoolean("launched_from_notification")) {
                FenrozaApp.resetNotificationState();
                AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF",false).commit();
            }
           this.shouldNavigateBack = true;
        }

        checkAppVersion();

        if(AppPrefs.isLoggedIn()) {
            AppPrefs.restoreSession();
        }
        else {
            FirebaseAuth.getInstance().signOut();
            AppPrefs.clearSession();
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(appComponent, Thread.getDefaultUncaughtExceptionHandler(),getApplicationContext()));
    }

    @Override
    public void onStop() {
        super.onStop();
        UserDropHelper.saveUserDropScreen(this,"LOGIN",screenName);

    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public final void checkAppVersion() {
        checkServerMaintenance();

        FenrozaApiClient.getApi().checkAuthentication(this.currentAppVersion,new VersionCallback(this));
    }

    /** The no-connection screen answers with RESULT_OK once the network is back: launch again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the splash open as it is.
        if (requestCode == REQUEST_NETWORK && resultCode == RESULT_OK) {
            // Relaunches with the same intent, so extras such as launched_from_notification carry
            // over to the new run.
            startActivity(getIntent());
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (redirectTimer != null) {
            redirectTimer.cancel();
            redirectTimer.purge();
        }
    }


}
