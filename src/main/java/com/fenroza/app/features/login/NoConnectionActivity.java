/*
 * Shown when there is no network. Tapping the error view checks connectivity: if the network is
 * back, the activity finishes with RESULT_OK for the caller; otherwise it only shows a toast. Back
 * calls finishAffinity, which closes this activity and those beneath it in the task that share its
 * affinity, instead of returning to the caller.
 */
package com.fenroza.app.features.login;

import android.os.Bundle;
import android.view.View;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public class NoConnectionActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        View networkErrorView = findViewById(R.id.network_error_view);
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    FenrozaApp.showToast(getApplicationContext(), "No Network connection.");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
