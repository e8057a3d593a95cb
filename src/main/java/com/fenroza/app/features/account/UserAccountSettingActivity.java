/*
 * Hosts the settings fragment and clears the settings-dot flag both in local preferences and on
 * the server. It also marks the chat-settings indicator as shown. The intent's extras become the
 * fragment's arguments. When a LocationRefreshEvent arrives, the activity forwards it to the
 * fragment's showCity.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonElement;
import android.os.Bundle;
import android.view.View;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.LocationRefreshEvent;
import com.fenroza.app.application.FenrozaApp;
import com.google.gson.JsonElement;
import org.greenrobot.eventbus.Subscribe;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAccountSettingActivity extends MainActivity {

    UserAccountSettingFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.init(getApplicationContext());


        setContentView(R.layout.activity_user_account_setting);
        settingsFragment = new UserAccountSettingFragment();

        Bundle fragmentArgs = getIntent().getExtras();
        // Extras are passed on only when present. Without them the fragment gets no arguments.
        if (fragmentArgs != null) {
            settingsFragment.setArguments(fragmentArgs);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, settingsFragment).commit();

        //back button press
        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing zero for both animations right after finish closes the screen with no
                // transition.
                overridePendingTransition(0, 0);
            }
        });

        // The local flag is written synchronously with commit, before the server request and
        // whatever its result.
        AppPrefs.editor.putBoolean("KEY_SHOW_SETTINGS_DOT", false).commit();

        FenrozaApiClient.getApi().resetShowSettingsDotFlag(new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                FenrozaApiClient.isPassResponse(res, response);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        AppPreferences.editor.putBoolean("KEY_IS_CHAT_SETTINGS_INDICATOR_SHOWN", true).commit();
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     * settingsFragment is set in onCreate.
     */
    @Subscribe
    public void readPlaceEvent(LocationRefreshEvent event){
        // A place event makes the fragment reload through its showCity.
        settingsFragment.showCity();
    }
}
