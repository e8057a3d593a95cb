/*
 * Shows how many chat requests are pending, starting from the "keyRequestCount" intent extra, and
 * hosts a ChatRequestListFragment in R.id.container. The fragment's count callbacks keep that
 * number current. The header back button and the system back key both go through onBackPressed,
 * which can open the home tab screen before finishing.
 */
package com.fenroza.app.features.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.service.FCMService;
import com.makefriends.status.video.R;

public class ChatRequestListActivty extends MainActivity {

    int requestCount;
    TextView requestCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_request_list);
        FCMService.clearMessageNotification(this);
        requestCount = getIntent().getIntExtra("keyRequestCount", 0);
        requestCountView = (TextView) findViewById(R.id.request_count);
        requestCountView.setText(String.valueOf(requestCount));

        // Reuses the fragment the fragment manager restored after recreation and creates one only
        // when there is none. The listener is assigned on both paths, so a restored fragment
        // reports to this activity instance.
        ChatRequestListFragment fragment =
                (ChatRequestListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new ChatRequestListFragment();
        }
        fragment.listener = new ChatRequestListFragment.RequestCountListener() {
            @Override
            public void onRequestCountChanged(int count) {
                requestCount = count;
                requestCountView.setText(String.valueOf(requestCount));
            }

            @Override
            public void onRequestCountReset() {
                // Never lets the count go below zero: a count of 3 becomes 2, and a count of 0
                // stays 0.
                if (requestCount > 0) {
                    requestCount--;
                    requestCountView.setText(String.valueOf(requestCount));
                }
            }
        };
        // Only a newly created fragment is added, because a restored one is already attached to
        // the container.
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // shouldNavigateBack is inherited. When it is set, the home tab screen opens with
        // "keyWhichTab" 2. The activity finishes in either case.
        if (shouldNavigateBack) {
            Intent intent = new Intent(ChatRequestListActivty.this, HomeTabScreenActivity.class);
            intent.putExtra("keyWhichTab", 2);
            startActivity(intent);
        }
        finish();
    }
}
